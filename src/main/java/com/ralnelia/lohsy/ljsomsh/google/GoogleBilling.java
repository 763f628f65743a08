/*
 * Connects the app's payment layer to Google in-app billing through an IabHelper. init builds the
 * helper and starts an asynchronous setup, and onIabSetupFinished marks it usable and registers a
 * receiver for purchase changes made outside the app. queryGoods and onReceived start inventory
 * queries; their results arrive in onQueryInventoryFinished, which turns SKU details into PTGoods
 * and passes owned in-app purchases to completeOrder. pay launches the purchase flow, whose
 * activity result must be forwarded through handleActivityResult so onPurchaseFinished runs, and
 * the purchase kept as pendingPurchase is later consumed by release. The purchasing flag and the
 * pending order and purchase are shared across these steps, and each step reports to the
 * PTTradeCallBack and, when set, to a PayListener.
 */
package com.ralnelia.lohsy.ljsomsh.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTTradeCallBack;
import com.ralnelia.lohsy.ljsomsh.PayManager;
import com.ralnelia.lohsy.ljsomsh.OrderInfo;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabBroadcastReceiver;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabHelper;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabInventory;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabPurchase;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabSkuDetails;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * pay google way
 */
public class GoogleBilling implements PTConstants, PayManager,
                                      IabBroadcastReceiver.BroadcastListener,
                                      IabHelper.OnIabSetupFinishedListener,
                                      IabHelper.OnPurchaseFinishedListener,
                                      IabHelper.OnQueryInventoryListener,
                                      IabHelper.OnConsumeFinishedListener{

    //--------------------------------------------------------------------------------
    // Members

    private Context context;
    /**
     * Created once by init and cleared by destroy. Every operation checks it together with
     * setupFinished before use, because the helper exists before its setup has finished.
     */
    private IabHelper iabHelper;
    /**
     * Set only in onIabSetupFinished after a successful setup, and unregistered and cleared in
     * destroy.
     */
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Order passed to pay. It is set just before the purchase flow launches and cleared on every
     * outcome: the pay catch block, each onPurchaseFinished branch, succeedPurchase and
     * failPurchase.
     */
    private OrderInfo pendingOrder;
    /**
     * Last purchase handed to completeOrder, from either a finished purchase or an inventory
     * query; release consumes it. It is only replaced, never cleared here, so release always works
     * on the most recent one seen.
     */
    private IabPurchase pendingPurchase;
    /**
     * Maps each SKU to the PTGoods built for it in the latest successful inventory query; the map
     * is emptied and refilled on every such query.
     */
    private HashMap<String,PTGoods> goodsCache = new HashMap<String, PTGoods>();
    /**
     * Receives all request, purchase and consume results. Most paths that find it null only log
     * and return.
     */
    private PTTradeCallBack tradeCallBack;
    /**
     * Optional listener. The calls come in pairs: onInit then onLogin for product queries, onPay
     * then onExit for purchases, and onLogout then onSwitch for consumes.
     */
    private PayListener channelListener;
    /**
     * Stored on every valid init call, including a repeated one, but the helper keeps the key it
     * was built with on the first call.
     */
    private String publicKey;
    /**
     * Becomes true only after a successful setup result while a helper exists. destroy leaves it
     * set but nulls iabHelper, so the combined checks still fail afterwards.
     */
    private boolean setupFinished;
    /**
     * True from the launch of a purchase flow until that purchase resolves; while it is set, pay
     * rejects new purchases.
     */
    private boolean purchasing;

    //--------------------------------------------------------------------------------
    // Public Methods

    @SuppressWarnings("SpellCheckingInspection")
    public boolean init(Map<String,Object> params) {
        // Parameters
        //  arg.context                 Context
        //  mosdk_google_iab_public_key String

        if(params == null){
            // A null map fails without logging. A missing or wrongly typed context or key fails
            // with an error log.
            return false;
        }
        // context
        Object arg = params.get("arg.context");
        if(arg == null || !(arg instanceof Context)){
            PTLog.error("GoogleBilling: Invalid context");
            return false;
        }
        Context context = (Context)arg;
        // publicKey
        arg = params.get("mosdk_google_iab_public_key");
        if(arg == null || !(arg instanceof String)){
            PTLog.error("GoogleBilling: Invalid public key");
            return false;
        }
        // The key is stored before the re-init check, so a second call updates this field without
        // touching the existing helper.
        String publicKey = this.publicKey = (String)arg;
        // already init?
        if(this.iabHelper != null){
            PTLog.info("GoogleBilling: Re-inited");
            // A repeated call keeps the existing context and setup and reports success.
            return true;
        }
        // init
        this.context = context;
        // Setup runs asynchronously, so returning true means only that it has started; isReady
        // stays false until onIabSetupFinished accepts a successful result.
        IabHelper iabHelper = new IabHelper(context, publicKey);
        this.iabHelper = iabHelper;
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(this);
        PTLog.info("GoogleBilling: inited");
        return true;
    }

    /**
     * Unregisters the receiver before disposing the helper. Both fields are nulled, so a second
     * call does nothing, and later operations fail their helper checks.
     */
    public void destroy(Map<String,Object> params){
        if(this.broadcastReceiver != null){
            this.context.unregisterReceiver(this.broadcastReceiver);
            this.broadcastReceiver = null;
        }
        if(this.iabHelper != null){
            this.iabHelper.dispose();
            this.iabHelper = null;
        }
    }

    /**
     * The caller must forward purchase activity results here. Returns false while the helper is
     * not ready, so the caller can treat the result as not handled; otherwise it returns the
     * helper's own answer.
     */
    public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data){
        PTLog.info("GoogleBilling: billingActivityResult");
        if(this.iabHelper == null || !this.setupFinished){
            PTLog.info("IabHelper is not setup");
            return false;
        }
        return this.iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setListener(PayListener listener){
        this.channelListener = listener;
    }

    @Override
    public void setTradeCallBack(PTTradeCallBack tradeCallBack){
        this.tradeCallBack = tradeCallBack;
    }

    @Override
    public boolean isReady(){
        return this.isSetupFinished();
    }

    @Override
    public boolean isBusy(){
        // Busy only while setup is done and a purchase is in flight. Before setup it reports not
        // busy, even though isReady is false.
        return this.isSetupFinished() && this.isPurchasing();
    }

    public boolean isSetupFinished(){
        return this.setupFinished;
    }

    public boolean isPurchasing(){
        return this.purchasing;
    }

    @Override
    public void queryGoods(Activity activity, PTGoods[] goods) {
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        if(tradeCallBack == null) {
            PTLog.error("GBilling.requestProducts: invalid trade listener");
            return;
        }
        // check arg
        boolean valid = goods!=null && goods.length>0;
        String[] ids = null;
        if(valid){
            int count = goods.length;
            ids = new String[count];
            for(int i=0;i<count;++i){
                PTGoods g = goods[i];
                if(g==null){
                    valid = false;
                    break;
                }
                String id = g.getIdentifier();
                if(id == null || id.isEmpty()){
                    valid = false;
                    break;
                }
                ids[i] = id;
            }
        }
        if(!valid){
            PTLog.error("GBilling.requestProducts: invalid products");
            tradeCallBack.requestProductsFailure(
                    new PTError(PTError.MOERROR_PRODUCT_INVALID, "Invalid product id"));
            return;
        }
        // iabHelper
        IabHelper iabHelper = this.iabHelper;
        // Validation runs before the helper check, so bad input gets PRODUCT_INVALID even when
        // billing is not connected.
        if(iabHelper == null || !this.setupFinished) {
            PTLog.info("GBilling.requestProducts: IabHelper is not setup");
            tradeCallBack.requestProductsFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, "Google is not connect"));
            return;
        }
        PayListener listener = this.channelListener;
        if(listener != null){
            // onInit is matched by onLogin, either in the catch below or when
            // onQueryInventoryFinished runs.
            listener.onInit(this);
        }
        // query
        PTLog.info("GBilling.requestProducts: " + Arrays.toString(ids));
        try {
            // The validated ids go in as the list to look up. The answer, success or failure,
            // comes back through onQueryInventoryFinished.
            iabHelper.queryInventoryAsync(true, Arrays.asList(ids), null, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            PTLog.info("GBilling.requestProducts:" + e);
            if(listener != null){
                listener.onLogin(this);
            }
            tradeCallBack.requestProductsFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, e.toString()));
        }
    }

    @Override
    public void pay(Activity activity, OrderInfo order){
        PTLog.info("GBilling.purchase");
        // check params
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        if(tradeCallBack == null) {
            PTLog.info("GBilling.purchase: invalid trade listener");
            return;
        }
        if(activity == null) {
            PTLog.info("GBilling.purchase: invalid activity");
            tradeCallBack.buyProductFailure(
                    new PTError(PTError.MOERROR_ARGS_ERROR, "Invalid activity"));
            return;
        }
        if(order == null) {
            PTLog.info("GBilling.purchase: invalid order");
            tradeCallBack.buyProductFailure(
                    new PTError(PTError.MOERROR_ARGS_ERROR, "Invalid order"));
            return;
        }
        // check state
        if(this.purchasing){
            PTLog.info("GBilling.purchase: purchasing");
            tradeCallBack.buyProductFailure(
                    new PTError(PTError.MOERROR_PROCESSING_PAYMENTS, "Purchasing"));
            return;
        }
        // get iabHelper
        IabHelper iabHelper = this.iabHelper;
        if(iabHelper == null || !this.setupFinished){
            PTLog.info("GBilling.purchase: IabHelper is not setup");
            tradeCallBack.buyProductFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_DISCONNECTED, "Invalid IabHelper"));
            return;
        }
        PayListener listener = this.channelListener;
        if(listener != null) {
            listener.onPay(this);
        }
        // Both values are set before launch so the outcome handlers can find them. The catch below
        // restores them when the launch is refused.
        this.purchasing = true;
        this.pendingOrder = order;
        try {
            // The purchase request code is the one that handleActivityResult passes back to the
            // helper. The session token is handed over as the purchase payload and comes back in
            // onConsumeFinished and succeedPurchase through getDeveloperPayload.
            iabHelper.launchPurchaseFlow(activity, order.getGoods().getIdentifier(), mosdk_google_PURCHASE_REQUEST_CODE, this, order.getSessionToken());
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Undo the state set above; the failure is reported with onExit and buyProductFailure.
            this.purchasing = false;
            this.pendingOrder = null;
            String s = e.toString();
            PTLog.info("GBilling.purchase: " + s);
            if(listener != null) {
                listener.onExit(this);
            }
            tradeCallBack.buyProductFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, s));
        }
    }

    @Override
    public void release() {
        // Consumes the purchase kept by completeOrder. onLogout is sent first, and every early
        // exit sends onSwitch; on success, onSwitch comes later from onConsumeFinished.
        PTLog.info("GBilling.consume");
        // check
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        PayListener channelListener = this.channelListener;
        if(channelListener!=null) {
            channelListener.onLogout(this);
        }
        // With no trade callback, nothing is consumed and no result is reported beyond the
        // listener calls.
        if(tradeCallBack == null) {
            PTLog.info("GBilling.consume: invalid trade listener");
            if(channelListener!=null) {
                channelListener.onSwitch(this);
            }
            return;
        }
        IabHelper iabHelper = this.iabHelper;
        if(iabHelper == null || !this.setupFinished){
            PTLog.info("GBilling.consume: invalid IabHelper");
            if(channelListener!=null) {
                channelListener.onSwitch(this);
            }
            tradeCallBack.consumeFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_DISCONNECTED, "Invalid IabHelper"));
            return;
        }
        IabPurchase pendingPurchase = this.pendingPurchase;
        // No purchase has reached completeOrder yet, so there is nothing to consume.
        if(pendingPurchase == null){
            PTLog.info("GBilling.consume: invalid purchase");
            if(channelListener!=null) {
                channelListener.onSwitch(this);
            }
            tradeCallBack.consumeFailure(
                    new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid purchase"));
            return;
        }
        // do consume
        try {
            // The outcome arrives in onConsumeFinished. pendingPurchase is not cleared here, so
            // calling release again targets the same purchase.
            iabHelper.consumeAsync(pendingPurchase, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            String s = e.toString();
            PTLog.info("GBilling.consume: " + s);
            if(channelListener!=null) {
                channelListener.onSwitch(this);
            }
            tradeCallBack.consumeFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, s));
        }
    }

    //--------------------------------------------------------------------------------
    // OnIabSetupFinishedListener

    @Override
    public void onIabSetupFinished(IabResult result) {
        // On failure, setupFinished stays false and no receiver is registered, so every later
        // operation reports that billing is not set up. Nothing here retries.
        if (!result.isSuccess()) {
            PTLog.info("GBilling.onISF: result is failure - " + result);
            return;
        }
        // The context was stored by init before startSetup, so it is the one this callback
        // registers against.
        Context context = this.context;
        IabHelper iabHelper = this.iabHelper;
        // iabBroadcastReceiver
        IabBroadcastReceiver iabBroadcastReceiver = new IabBroadcastReceiver(this);
        // The receiver is built once per successful setup. Purchases that change outside the app
        // trigger onReceived, which starts a fresh inventory query.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Registration happens before the helper check, so the receiver is stored even when the
        // helper has been cleared in the meantime; onReceived then returns early.
        context.registerReceiver(iabBroadcastReceiver, intentFilter);
        this.broadcastReceiver = iabBroadcastReceiver;
        if(iabHelper == null){
            PTLog.info("GBilling.onISF: IabHelper is null");
            return;
        }
        // setupFinished
        this.setupFinished = true;
        PTLog.info("GBilling.onISF: IAB setup success");
    }

    //--------------------------------------------------------------------------------
    // BroadcastListener

    @Override
    public void onReceived(){
        PTLog.info("GBilling.receivedBroadcast");
        // iabHelper
        IabHelper iabHelper = this.iabHelper;
        // A broadcast that arrives before setup has finished is dropped.
        if(iabHelper == null || !this.setupFinished){
            PTLog.info("GBilling.receivedBroadcast: IabHelper is not setup");
            return;
        }
        try {
            // This query passes no SKU list, but its result still goes through
            // onQueryInventoryFinished. That reports requestProductsSuccess and onLogin and
            // completes owned in-app purchases. A query already in progress makes this call only
            // log.
            iabHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            PTLog.info("GBilling.receivedBroadcast: " + e);
        }
    }

    //--------------------------------------------------------------------------------
    // OnQueryInventoryListener

    @Override
    public void onQueryInventoryFinished(IabResult result, IabInventory info) {
        PTLog.info("GBilling.onQIF");
        // check
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        PayListener listener = this.channelListener;
        // Without a trade callback, only onLogin is sent, and the inventory is neither parsed nor
        // completed.
        if(tradeCallBack == null) {
            PTLog.error("GBilling.onQIF: invalid trade listener");
            if(listener!=null) {
                listener.onLogin(this);
            }
            return;
        }
        IabHelper iabHelper = this.iabHelper;
        if(iabHelper == null || !this.setupFinished){
            PTLog.info("GBilling.onQIF: IabHelper is not setup");
            if(listener != null) {
                listener.onLogin(this);
            }
            tradeCallBack.requestProductsFailure(new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, "Google is not connect"));
            return;
        }
        // fail
        if (result.isFailure()) {
            PTLog.info("GBilling.onQIF: result is failure - " + result.toString());
            if(listener != null) {
                listener.onLogin(this);
            }
            tradeCallBack.requestProductsFailure(new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, result.toString()));
            return;
        }
        // parse products
        HashMap<String, PTGoods> goodsCache = this.goodsCache;
        // The cache is emptied first, so SKUs missing from this result do not survive from an
        // earlier query.
        goodsCache.clear();
        Map<String,IabSkuDetails> skuDetails = info.getSkuDetails();
        PTGoods[] goods;
        if(skuDetails.isEmpty()){
            goods = new PTGoods[0];
            PTLog.info("GBilling.onQIF: SkuDetails are empty");
        }else {
            Set<Map.Entry<String, IabSkuDetails>> entries = skuDetails.entrySet();
            // The array is sized from the entry set and filled in the map's iteration order, which
            // need not match the order of the requested ids.
            goods = new PTGoods[entries.size()];
            int i = 0;
            // The locale comes from the controller's stored value and is the same for every
            // product in this result.
            String locale = PTController.instance().getValue("mosdk_locale");
            for (Map.Entry<String, IabSkuDetails> entry : entries) {
                String sku = entry.getKey();
                IabSkuDetails skuDetail = entry.getValue();
                // Each PTGoods carries this class's tag and the SKU's title, description,
                // formatted price, currency code and micro-unit price; two other fields are filled
                // with empty strings.
                PTGoods g = new PTGoods(sku, getTag(),
                        locale, skuDetail.getTitle(), skuDetail.getDescription(), skuDetail.getPrice(), skuDetail.getPriceCurrencyCode(),
                        "", skuDetail.getPriceAmountMicros(), "");
                goods[i] = g;
                goodsCache.put(sku,g);
                i++;
            }
        }
        // parse purchases
        List<IabPurchase> purchases = info.getAllPurchases();
        if(purchases.isEmpty()){
            PTLog.info("GBilling.onQIF: purchases are empty");
        }else {
            for (IabPurchase purchase : purchases) {
                String type = purchase.getItemType();
                // Only purchases of type "inapp" go to completeOrder; other types are skipped.
                // Each call replaces pendingPurchase and reports its own buy result, so with two
                // owned items the second one ends up as pendingPurchase.
                if(type.equals("inapp")) {
                    completeOrder(purchase);
                }
            }
        }
        if(listener != null) {
            listener.onLogin(this);
        }
        // Reported even when no SKU details came back, with an empty array in that case.
        tradeCallBack.requestProductsSuccess(goods);
    }

    //--------------------------------------------------------------------------------
    // OnPurchaseFinishedListener

    @Override
    public void onPurchaseFinished(IabResult result, IabPurchase info) {
        PTLog.info("GBilling.onIPF: " + result + ", Info: " + info);
        // The result code picks the branch. Only the OK branch reaches completeOrder; the others
        // reset the state here.
        int code = result.getCode();
        // check
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        PayListener listener = this.channelListener;
        switch (code){
            // A user cancel resets the state here. It yields MOERROR_BILLING_CANCELLED, while other
            // failures yield MOERROR_BILLING_ERROR.
            case IabHelper.IABHELPER_USER_CANCELLED: {
                this.purchasing = false;
                this.pendingOrder = null;
                PTLog.info("GBilling.onIPF: cancelled - " + result);
                if(listener != null) {
                    listener.onExit(this);
                }
                if(tradeCallBack != null) {
                    tradeCallBack.buyProductFailure(
                            new PTError(PTError.MOERROR_BILLING_CANCELLED, result.toString()));
                }
                break;
            }
            case IabHelper.BILLING_RESPONSE_RESULT_OK: {
                // Whether this counts as bought depends on the purchase state, which completeOrder
                // checks; purchasing and pendingOrder are reset there.
                completeOrder(info);
                break;
            }
            case 7: { // item already owned
                this.purchasing = false;
                OrderInfo order = this.pendingOrder;
                this.pendingOrder = null;
                // The order's SKU is queried again, so the owned purchase comes back through
                // onQueryInventoryFinished to completeOrder and can then be consumed by release.
                // pendingOrder has already been cleared, so succeedPurchase will find no order.
                if (this.iabHelper != null && this.setupFinished) {
                    if(order == null){
                        PTLog.info("GBilling.onIPF: invalid order");
                    }else {
                        List<String> ary = new ArrayList<String>();
                        ary.add(order.getGoods().getIdentifier());
                        try {
                            // If another operation is in progress, this query is skipped without a
                            // log, and only the failure below is reported.
                            this.iabHelper.queryInventoryAsync(true, ary, null, this);
                        } catch (IabHelper.IabAsyncInProgressException ignored) {
                        }
                    }
                } else {
                    PTLog.info("GBilling.onIPF: IabHelper is not setup");
                }
                if(listener != null) {
                    listener.onExit(this);
                }
                if(tradeCallBack != null) {
                    tradeCallBack.buyProductFailure(
                            new PTError(PTError.MOERROR_BILLING_ERROR, result.toString()));
                }
                break;
            }
            default: {
                this.purchasing = false;
                this.pendingOrder = null;
                if(listener != null) {
                    listener.onExit(this);
                }
                if(tradeCallBack != null) {
                    tradeCallBack.buyProductFailure(
                            new PTError(PTError.MOERROR_BILLING_ERROR, result.toString()));
                }
                break;
            }
        }
    }

    //--------------------------------------------------------------------------------
    // ConsumeFinishedListener

    @Override
    public void onConsumeFinished(IabPurchase info, IabResult result) {
        // Called by the helper after the consumeAsync started in release. onSwitch closes the
        // onLogout sent there.
        PTLog.info("GBilling.onCF: " + result + info);
        // check
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        PayListener channelListener = this.channelListener;
        if(channelListener != null) {
            channelListener.onSwitch(this);
        }
        // callBack
        if (result.isSuccess()) {
            HashMap<String, Object> dict = new HashMap<String, Object>();
            dict.put("arg.channel", getTag());
            // On success, the consumed purchase's developer payload is returned under the same key
            // that succeedPurchase uses.
            dict.put("arg.order", info.getDeveloperPayload());
            tradeCallBack.consumeSuccess(dict);
        } else if(tradeCallBack != null) {
            tradeCallBack.consumeFailure(
                    new PTError(PTError.MOERROR_GOOGLE_IAB_ERROR, "Result: " + result));
        }
    }

    //--------------------------------------------------------------------------------
    // Private Methods

    private void completeOrder(IabPurchase info){
        PTLog.info("GBilling.completeOrder: " + info);
        // done
        this.pendingPurchase = info;
        // Only state 0 counts as bought. Any other value, known or not, ends as a
        // buyProductFailure with MOERROR_COMPLETE_ORDER_FAIL.
        int state = info.getPurchaseState();
        switch (state){
            case 0: // Purchased
                succeedPurchase();
                break;
            case 1:
                failPurchase("Unprocessed purchase state 1");
                break;
            case 2:
                failPurchase("Unprocessed purchase state 2");
                break;
            default:
                failPurchase("Unprocessed purchase state " + state);
                break;
        }
    }

    private void succeedPurchase(){
        // check
        this.purchasing = false;
        OrderInfo order = this.pendingOrder;
        if(order != null){
            order.isSandbox();
        }
        this.pendingOrder = null;
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        PayListener channelListener = this.channelListener;
        if(channelListener != null) {
            channelListener.onExit(this);
        }
        if(tradeCallBack == null) {
            PTLog.info("GBilling.choSuccess: invalid trade listener");
            return;
        }
        // Holds the purchase that completeOrder has just stored.
        IabPurchase info = this.pendingPurchase;
        if(info == null){
            PTLog.info("GBilling.choSuccess: invalid purchase");
            tradeCallBack.buyProductFailure(
                    new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid purchase"));
            return;
        }
        // The result map holds the channel tag, the purchase payload, the store's order id, and
        // the raw purchase JSON with its signature, for checking elsewhere.
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("arg.channel", getTag());
        dict.put("arg.order", info.getDeveloperPayload());
        dict.put("gpOrder", info.getOrderId());
        dict.put("gpJson", info.getOriginalJson());
        dict.put("gpSign", info.getSignature());
        // "isSandbox" is present only when the pending order is known and flagged as sandbox;
        // otherwise the key is absent, with no "0" value.
        if(null!=order && order.isSandbox()) {
            dict.put("isSandbox", "1");
        }
        tradeCallBack.buyProductSuccess(dict);
    }

    /**
     * Ends any purchase state and reports MOERROR_COMPLETE_ORDER_FAIL, with the description as the
     * message; the description is also logged.
     */
    private void failPurchase(String description){
        PTLog.info(description);
        // check
        this.purchasing = false;
        this.pendingOrder = null;
        PTTradeCallBack tradeCallBack = this.tradeCallBack;
        PayListener channelListener = this.channelListener;
        if(channelListener != null) {
            channelListener.onExit(this);
        }
        if(tradeCallBack == null) {
            PTLog.info("GBilling.choFailure: invalid trade listener");
            return;
        }
        // callBack
        tradeCallBack.buyProductFailure(
            new PTError(PTError.MOERROR_COMPLETE_ORDER_FAIL, description));
    }

    /**
     * "gp" is used as the channel tag in every result map and in each PTGoods built from an
     * inventory query.
     */
    @Override
    public String getTag() {
        return "gp";
    }
}
