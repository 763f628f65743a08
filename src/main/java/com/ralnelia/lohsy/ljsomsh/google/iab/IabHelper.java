package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.ralnelia.lohsy.ljsomsh.PTLog;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (API 3, in-app items): setup, inventory, purchase and
 * consume. One asynchronous operation runs at a time, and every listener is called on the main
 * thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Indexed by billing response code, 0 to 8.
     */
    private static final String[] RESPONSES = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned"};
    /**
     * Indexed by -1001 - code: -1001 is index 0 and -1007 is index 6.
     */
    private static final String[] HELPER_RESPONSES = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, IabInventory inv);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, IabPurchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Work finishes on worker threads; this handler brings every listener call back to the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private String mAsyncOperation;
    private int mRequestCode;
    private OnPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the binding from depending on the caller's activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public static String getResponseString(int code) {
        if (code >= 0 && code < RESPONSES.length)
            return RESPONSES[code];
        // For example, -1003 gives i = 2, "Purchase signature verification failed"; codes such as
        // 9 or -1000 give "9:Unknown" and "-1000:Unknown".
        int i = -1001 - code;
        if (i >= 0 && i < HELPER_RESPONSES.length)
            return HELPER_RESPONSES[i];
        return code + ":Unknown";
    }

    /** Binds the store's billing service and checks that it sells in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // mService is set only once the bind completes, so calls made before this point
                // find it null.
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // 3 is the billing API version, passed in every call to the service.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported");
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // When the service drops, later calls throw NullPointerException, which the
                // RuntimeException catches report as IABHELPER_REMOTE_EXCEPTION.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When the bind fails, the listener is called at once, on the caller's thread.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinds only when a bind was made; a second call unbinds nothing.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(OnQueryInventoryListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final OnQueryInventoryListener listener)
            throws IabAsyncInProgressException {
        // Throws if another operation is running; the flag is cleared on the main thread just
        // before the listener runs.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                IabInventory inv = new IabInventory();
                try {
                    queryPurchases(inv);
                    if (querySkuDetails)
                        querySkuDetails(inv, moreItemSkus);
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult fResult = result;
                // The listener gets the inventory only on success, and null otherwise.
                final IabInventory fInv = result.isSuccess() ? inv : null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(fResult, fInv);
                    }
                });
            }
        }).start();
    }

    /** Opens the store's purchase screen for the sku; the answer comes through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The flag stays set while the store's screen is open; handleActivityResult clears it, or
        // the failure path below does.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            Intent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Needs both a zero response and an intent; either one missing counts as failure.
            if (response == BILLING_RESPONSE_RESULT_OK && buyIntent != null) {
                // The request code and listener are kept so handleActivityResult can match the
                // answer.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startActivityForResult(buyIntent, requestCode);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (RemoteException | RuntimeException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Cleared before the listener runs, so the listener can start another operation.
        flagEndAsync();
        listener.onPurchaseFinished(failure, null);
    }

    /** Answers only the purchase flow's own request code; a cancel is reported as -1005. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or no pending purchase, returns false so the caller handles the
        // result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before calling out, so a repeated result with the same code is ignored.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            IabResult result;
            IabPurchase purchase = null;
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new IabPurchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
            listener.onPurchaseFinished(result, purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Consumes the purchase by its token, so the item can be bought again. */
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                if (token == null || token.isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException | RuntimeException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult fResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, fResult);
                    }
                });
            }
        }).start();
    }

    private void queryPurchases(IabInventory inv) throws RemoteException, IabException {
        String continueToken = null;
        do {
            // Owned items come in pages; a non-empty continuation token asks for the next page.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists run in parallel: entry i of each goes together. One bad signature
            // fails the whole query.
            for (int i = 0; i < data.size(); ++i) {
                if (!verifyPurchase(data.get(i), signatures.get(i)))
                    throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                try {
                    inv.addPurchase(new IabPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.", e);
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
    }

    private void querySkuDetails(IabInventory inv, List<String> moreSkus) throws RemoteException, IabException {
        // Owned skus come first, then the extra ones in their order, with no duplicates.
        ArrayList<String> skus = new ArrayList<String>(inv.getSkusOfType(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku))
                    skus.add(sku);
            }
        }
        // With no skus, the service is not called.
        if (skus.isEmpty())
            return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            try {
                inv.addSkuDetails(new IabSkuDetails(ITEM_TYPE_INAPP, json));
            } catch (JSONException e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing sku details.", e);
            }
        }
    }

    /** The store signs each purchase's data (SHA1withRSA); it must verify with the app's public key. */
    private boolean verifyPurchase(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            PTLog.error("IabHelper: signature check failed - " + e);
            return false;
        }
    }

    /**
     * synchronized so the check and the set cannot interleave between the caller's thread and the
     * main thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        if (mDebugLog)
            PTLog.info("IabHelper: starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        // Clearing when no operation is running has no effect.
        mAsyncOperation = null;
    }
}
