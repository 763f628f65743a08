/*
 * Registers itself with the shared controller as a Google auth provider and as the owner of a
 * billing helper. pluginInit has to succeed before the controller can reach billing, and
 * pluginDestory undoes both registrations. Sign-in is split across calls: login only builds a
 * GoogleApiClient that is auto-managed by a FragmentActivity. logout then launches the Google
 * sign-in activity, but only once that client is connected. pluginActivityResult parses the
 * returned intent, stores the account fields and reports to the listener set by addAuthListener.
 * onResult passes a Status to that listener as a logout outcome.
 */
package com.ralnelia.lohsy.ljsomsh.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ralnelia.lohsy.ljsomsh.AuthCallBack;
import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;

import java.util.HashMap;
import java.util.Map;

public class Plugin implements GoogleApiClient.OnConnectionFailedListener, ResultCallback, MOAuth, PTConstants, PTModule
{

    /**
     * Set only after billing init succeeds, so a repeat pluginInit returns true at once without
     * doing the work again.
     */
    private boolean initialized;
    private GoogleApiClient apiClient;
    /**
     * userId, idToken and email start empty and are only filled from a successful sign-in in
     * pluginActivityResult.
     */
    private String userId = "";
    private String idToken = "";
    private String email = "";
    /**
     * addAuthListener must be called before any sign-in result or Status arrives, because those
     * paths call this listener without checking it.
     */
    private AuthCallBack listener;
    /**
     * Records whether controller.addAuth succeeded, so pluginDestory removes the auth only when it
     * was added.
     */
    private boolean authAdded;


    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.google.Plugin";
    }

    @Override
    public String pluginName() {
        return "Google Play Services";
    }

    @Override
    public String pluginVersion() {
        return "29";
    }

    @Override
    public String pluginInVersion() {
        return "1.0.10004";
    }

    @Override
    public boolean pluginInit(Context context) {
        if (initialized) {
            PTLog.info("GoogleClient: re-inited");
            return true;
        }

        if (context == null) {
            PTLog.info("GoogleClient: invalid context");
            return false;
        }

        PTController controller = PTController.instance();
        // the auth module flag is fixed to "Y", so the auth provider is always registered
        if (!"N".equals("Y")) {
            // If the controller refuses the auth, init fails before billing is touched.
            if (!controller.addAuth(this)) {
                PTLog.info("GoogleClient: can not add auth");
                return false;
            }
            authAdded = true;
        }
        String googleIAPPublicKey = controller.getValue("mosdk_google_iab_public_key");
        // A missing or empty key fails init, but the auth added above stays registered and
        // authAdded stays true.
        if (googleIAPPublicKey == null || googleIAPPublicKey.isEmpty()) {
            PTLog.info("GoogleClient: invalid iab public key");
            return false;
        }

        GoogleBilling billingHelper = this.billingHelper;
        // The helper reads the context and the public key from this map under these two keys.
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("arg.context", context);
        p.put("mosdk_google_iab_public_key", googleIAPPublicKey);
        if (!billingHelper.init(p)) {
            return false;
        }
        controller.setBilling(billingHelper);

        // Any earlier failure leaves this false, so a later pluginInit call runs the whole
        // sequence again.
        initialized = true;
        PTLog.info("GoogleClient: inited");
        return true;
    }

    @Override
    public boolean pluginActived(Context context) {
        return false;
    }

    @Override
    public boolean pluginInactived(Context context) {
        return false;
    }

    @Override
    public void pluginOnDestroy(Context context) {
    }
    /**
     * Created together with the plugin, so both pluginInit and pluginDestory can use it whether or
     * not init ever succeeded.
     */
    private GoogleBilling billingHelper = new GoogleBilling();

    @Override
    public void pluginDestory() {
        // The controller is detached from billing before the helper is destroyed with an empty
        // parameter map; the auth is removed last.
        PTController controller = PTController.instance();
        controller.setBilling(null);
        billingHelper.destroy(new HashMap<String, Object>());
        if (authAdded) {
            controller.removeAuth(this);
        }
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Billing gets the first chance at every result, so its request codes take precedence over
        // the sign-in request code.
        if (billingHelper.handleActivityResult(activity, requestCode, resultCode, data)) {
            return true;
        }

        // request code of the Google sign-in activity
        if (mosdk_google_REQUEST_GOOGLE_SIGN_IN != requestCode) {
            return false;
        }

        // A sign-in result with no intent is reported as not handled, and the listener is not
        // called.
        if (data == null) {
            return false;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // The listener is read once here, and every outcome below goes to this one reference.
        AuthCallBack l = listener;
        PTLog.info("google sign in result:" + result.isSuccess() + " r:" + resultCode + " d:" + data);
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                // getNickname later returns this id, and getEmail returns the idToken rather than
                // the email.
                userId = acct.getId();
                idToken = acct.getIdToken();
                email = acct.getEmail();
                PTLog.info("GoogleSignInAccount = " + userId);
                l.authLoginSuccess(this);
            } else {
                l.authLoginFailure(this, new PTError(PTError.MOERROR_INTERNAL_ERROR, "GoogleSignInAccount is null"));
            }
        } else {
            l.authLoginFailure(this, new PTError(PTError.MOERROR_INTERNAL_ERROR, "GoogleSignInResult is not success"));
        }
        // Any sign-in result with non-null data is consumed, success or failure, so no other
        // handler sees it.
        return true;
    }


    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) {
        return false;
    }

    @Override
    public String getToken() {
        return "auth.google";
    }

    @Override
    public String getPictureUrl(SIZE s) {
        // Maps each size to a fixed icon name; any other value gives an empty string.
        switch (s) {
            case SMALL:
                return "mosdk_google_icon_48";
            case MIDDLE:
                return "mosdk_google_icon_96";
            case LARGE:
                return "mosdk_google_icon_120";
            default:
                return "";
        }
    }

    @Override
    public boolean login(Map<String, Object> params) {
        if (params == null) {
            PTLog.info("GoogleClient.authInit: invalid params");
            return false;
        }
        Object activityObj = params.get("arg.fragment.activity");
        // A FragmentActivity is required because enableAutoManage below needs one; a null value
        // also fails the instanceof test.
        if (activityObj == null || !(activityObj instanceof FragmentActivity)) {
            PTLog.info("GoogleClient.authInit: invalid activity");
            return false;
        }

        FragmentActivity activity = (FragmentActivity) activityObj;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();
        // enableAutoManage links the client's connection to the activity's lifecycle and routes
        // connection failures to onConnectionFailed on this object.
        GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Only the client is stored here; no sign-in takes place until logout starts the sign-in
        // intent.
        apiClient = client;
        PTLog.info("GoogleClient.authInit: inited");
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        // Becomes true as soon as login has built a client, whether or not a sign-in has
        // completed.
        return apiClient != null;
    }

    @Override
    public void addAuthListener(AuthCallBack cb) {
        listener = cb;
    }

    @Override
    public String getUserId() {
        // Returns a fixed string rather than the stored account id.
        return "mosdk_google_str_title";
    }

    @Override
    public String getNickname() {
        return userId;
    }

    @Override
    public void logout(Map<String, Object> params) {
        AuthCallBack l = listener;
        // Without a listener, the call only logs and returns, because there would be nowhere to
        // report failures.
        if (l == null) {
            PTLog.info("GoogleClient.authLogin: invalid listener");
            return;
        }
        // Unlike login, this method does not check params for null before reading from it.
        Object activityObj = params.get("arg.fragment.activity");
        // Any Activity is accepted here, while login requires a FragmentActivity.
        if (activityObj == null || !(activityObj instanceof Activity)) {
            PTLog.info("FBClient.authLogin: invalid activity");
            l.authLoginFailure(this, new PTError(PTError.MOERROR_ARGS_ERROR, "Invalid activity"));
            return;
        }

        Activity activity = (Activity) activityObj;
        GoogleApiClient client = apiClient;
        if (client == null) {
            l.authLoginFailure(this, new PTError(PTError.MOERROR_INTERNAL_ERROR, "GoogleClient is not inited"));
            return;
        }
        // The auto-managed client connects as its activity starts, so calling this earlier reports
        // a failure instead of opening sign-in.
        if (!client.isConnected()) {
            l.authLoginFailure(this, new PTError(PTError.MOERROR_INTERNAL_ERROR, "GoogleClient is not connected"));
            return;
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
        // The request code must match the one checked in pluginActivityResult, or the result is
        // never parsed.
        activity.startActivityForResult(signInIntent, mosdk_google_REQUEST_GOOGLE_SIGN_IN);
    }

    @Override
    public String getEmail() {
        return idToken;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection problems are only logged; the listener is never told about them.
        if (connectionResult.isSuccess()) {
            PTLog.info("google sign in ready");
        } else {
            PTLog.info(connectionResult.getErrorMessage());
        }
    }


    @Override
    public void onResult(Result result) {
        // The Result is cast to Status, so this callback expects only Status results.
        onLogoutStatus((Status) result);
    }

    public void onLogoutStatus(Status status ) {
        AuthCallBack l = listener;
        // A successful status is reported as a logout success; otherwise the status message is
        // wrapped in an internal-error PTError.
        if (status.isSuccess()) {
            l.authLogoutSuccess(this);
        } else {
            l.authLogoutFailure(this, new PTError(PTError.MOERROR_INTERNAL_ERROR, "GoogleClient: " + status.getStatusMessage()));
        }
    }



}
