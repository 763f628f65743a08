/*
 * Connects the platform's share interface to the Facebook SDK for link posts, photo posts, game
 * request invites and the SDK's own activity screens. share and invite first call setupShare,
 * which builds a new CallbackManager and binds the login callback, the share dialog and the game
 * request dialog to it; results from the dialogs come back through onActivityResult or
 * onHostActivityResult into that manager. Share results go to the controller's share listener and
 * to an optional FacebookShareListener, while invite results go only to the latter. The show
 * methods store the user and game user and start a PTActivity with a case string, and onHostCreate
 * reads that case to build the matching form. A post that cannot be made yet is recorded in
 * pendingAction and replayed by runPendingAction when the login callback reports success.
 */
package com.caltanix.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.ralnelia.lohsy.ljsomsh.DLActivityDialog;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTShare;
import com.ralnelia.lohsy.ljsomsh.PTShareCallBack;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.activitymodes.ActivityMode1;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Share implements PTShare, PTActivity.Listener {

    /**
     * Set by share and used when runPendingAction replays a photo post.
     */
    private Activity activity;
    private Context context;

    private ShareDialog shareDialog;
    /**
     * Both flags are refreshed on each setupShare and decide between the share dialog and a direct
     * ShareApi post.
     */
    private boolean canShowLinkDialog;
    private boolean canShowPhotoDialog;
    /**
     * The args of the latest share or invite call; shareLink, sharePhoto and inviteFriends read
     * their values from here, including when replayed later.
     */
    private Bundle args = new Bundle();
    /**
     * Work held back until login succeeds; runPendingAction resets it to NONE before replaying.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private boolean pendingFlag = false;
    private CallbackManager callbackManager;

    private PTUser user;
    private PTGameUser gameUser;

    private PTShareCallBack shareListener;

    private FacebookShareListener callback;
    private SnsViewForm snsViewForm;
    private GameRequestDialog gameRequestDialog;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE
    }

    @Override
    public boolean init(Map<String, Object> extras) {

        if (extras == null)  { return false; }

        // Only the context is taken from extras; a missing or non-Context value logs an error and
        // returns false.
        Object object = extras.get("arg.context");
        if (object != null && object instanceof Context) {
            context = (Context) object;
            return true;
        } else {
            PTLog.error("facebook Share: Invalid context");
        }

        return false;
    }


    /**
     * Rebuilt on every share, invite and host create, so each call gets a new CallbackManager with
     * new dialogs bound to the given activity. Results must go to this latest manager through
     * onActivityResult.
     */
    public void setupShare(Activity activity) {
        shareListener = PTController.instance().getShareListener();
        // Without the controller's share listener nothing is rebuilt, so the previous manager and
        // dialogs, if any, stay in place.
        if (shareListener == null) {
           PTLog.error("Nimbus.facebook share: invalid share listener");
            return;
        }

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            public void handleSuccess(LoginResult loginResult) {
                runPendingAction();
            }

            @Override
            public void onSuccess(LoginResult loginResult){
                handleSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled login drops any pending post so it is not replayed by a later login.
                if (pendingAction != PendingAction.NONE) {
                    pendingAction = PendingAction.NONE;
                }
                shareListener.onShareCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                // Only authorization errors drop the pending post; other errors keep it for a
                // later successful login.
                if (pendingAction != PendingAction.NONE
                        && exception instanceof FacebookAuthorizationException) {
                    pendingAction = PendingAction.NONE;
                }
                shareListener.onShareError();
            }

        });

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Checked once per setup; shareLink and sharePhoto use these flags instead of asking the
        // SDK again.
        canShowLinkDialog = ShareDialog.canShow(ShareLinkContent.class);
        canShowPhotoDialog = ShareDialog.canShow(SharePhotoContent.class);

        gameRequestDialog = new GameRequestDialog(activity);
        // The invite dialog shares the same manager, so a single onActivityResult route serves
        // login, share and invite results.
        gameRequestDialog.registerCallback(callbackManager, inviteCallback);


    }

    public void setListener(FacebookShareListener listener) {
        callback = listener;
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        public void handleSuccess(Sharer.Result result) {
            PTLog.info("HelloFacebook===Success!" + result.getPostId());
            // The controller's listener is always told first, then the optional
            // FacebookShareListener if one was set.
            shareListener.onShareSuccess();
            if (callback != null){
                callback.onShareSuccess();
            }
        }

        @Override
        public void onSuccess(Sharer.Result result){
            handleSuccess(result);
        }

        @Override
        public void onCancel() {
            PTLog.info( "HelloFacebook=====Canceled");
            shareListener.onShareCancel();
            if (callback != null){
                callback.onShareCancel();
            }
        }

        @Override
        public void onError(FacebookException e) {
            PTLog.info("HelloFacebook====" + String.format("Error: %s", e.toString()));
            shareListener.onShareError();
            if (callback != null){
                callback.onShareError();
            }
        }
    };


    /**
     * Invite results skip the controller's share listener; only the FacebookShareListener hears
     * them.
     */
    FacebookCallback<GameRequestDialog.Result> inviteCallback = new FacebookCallback<GameRequestDialog.Result>() {

        public void handleSuccess(GameRequestDialog.Result result) {
            PTLog.info("GameRequestDialog=============onSuccess====!"+ result.toString() + result.getRequestRecipients());
            if (callback != null){
                // The callback gets the recipient ids that the dialog reports.
                callback.onInviteSuccess(result.getRequestRecipients());
            }
        }

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            handleSuccess(result);
        }

        @Override
        public void onCancel() {
            PTLog.info("GameRequestDialog=============onCancel====!");
            if (callback != null){
                callback.onInviteCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            PTLog.info("GameRequestDialog=============onError====!" + error.toString());
            if (callback != null){
                callback.onInviteError(error);
            }
        }
    };

    private void shareLink() {
        String title = args.getString("title");
        String desc = args.getString("desc");
        String img = args.getString("img");
        String url = args.getString("url");

        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent content = null;

        // The image is optional: without "img" the link post is built with title, description and
        // URL only.
        if ( img != null ) {
            content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(desc)
                .setImageUrl(Uri.parse(img))
                .setContentUrl(Uri.parse(url)).build();
        }else{
            content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(desc)
                    .setContentUrl(Uri.parse(url)).build();
        }
        // When the dialog can show, publish permission picks the mode: the default mode with
        // permission, FEED mode without it.
        if (canShowLinkDialog) {
            if (hasPublishPermission()) {
                shareDialog.show(content);
            } else {
                shareDialog.show(content, ShareDialog.Mode.FEED);
            }
        } else {
            // Without a dialog, a direct post needs both a current profile and publish permission;
            // otherwise the link post waits for login as POST_STATUS_UPDATE.
            if (profile != null && hasPublishPermission()) {
                ShareApi.share(content, shareCallback);
            } else {
                pendingAction = PendingAction.POST_STATUS_UPDATE;
            }
        }
    }

    private void sharePhoto(Activity activity) {

        // The photo comes from a drawable resource whose id the caller puts under "iconId"; it is
        // posted as a single photo.
        int resID = args.getInt("iconId");
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), resID);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(photo);

        SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();

        // Unlike shareLink, the dialog branch here does not look at publish permission.
        if (canShowPhotoDialog) {
            shareDialog.show(content);
        } else if (hasPublishPermission()) {
            ShareApi.share(content, shareCallback);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    @Override
    public void share(Activity activity, Bundle args) {

        this.activity = activity;

        setupShare(activity);

        // args must carry "action"; a missing one makes equalsIgnoreCase throw
        // NullPointerException, and values other than "update" or "photo" do nothing.
        String action = args.getString("action");
        // Stored before dispatch because shareLink and sharePhoto read this.args rather than the
        // parameter.
        this.args = args;

        if (action.equalsIgnoreCase("update")) {
            shareLink();
        } else if (action.equalsIgnoreCase("photo")) {
            sharePhoto(activity);
        }



    }

    /**
     * Reads "invite_msg" from the stored args, so it uses the args of the latest share or invite
     * call.
     */
    public void inviteFriends(){
        String invite_msg = args.getString("invite_msg");

        PTLog.info("invite  - JSONException.==================start");
        // 获取可邀请的好友列表
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // With no current access token nothing is requested and no callback fires.
        if (accessToken != null) {

            Bundle parameters = new Bundle();
            // At most 50 invitable friends are fetched, so the request is addressed to those 50 at
            // most.
            parameters.putInt("limit",50);
            new GraphRequest(
                    accessToken,
                    "/me/invitable_friends",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        // Runs after the Graph request finishes asynchronously; any parse or
                        // dialog failure is turned into onInviteError.
                        public void onCompleted(GraphResponse response) {
                            try{
                                String inviteTo = "";

                                JSONObject jsonObject = new JSONObject(response.getRawResponse());
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for(int i=0;i<jsonArray.length();i++){
                                    PTLog.info("invite  - .==================" + jsonArray.getJSONObject(i).getString("id") + ":" +jsonArray.getJSONObject(i).getString("name"));
                                    // Ids are joined with commas in response order, so ids "a",
                                    // "b", "c" give "a,b,c".
                                    if(inviteTo == ""){
                                        inviteTo = jsonArray.getJSONObject(i).getString("id");
                                    }else{
                                        inviteTo = inviteTo + "," + jsonArray.getJSONObject(i).getString("id");
                                    }
                                }

                                PTLog.info("invite  - JSONException.==================" + inviteTo);


                                GameRequestContent content = new GameRequestContent.Builder()
                                        .setTitle(invite_msg)
                                        .setMessage(invite_msg)
                                        .setTo(inviteTo)
                                        .build();
                                gameRequestDialog.show(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null){
                                callback.onInviteError(new FacebookException(e.toString()));
                            }
                        }
                        }
                    }
            ).executeAsync();
        }
    }

    // 调用facebook的邀请 弹出游戏的邀请界面
    @Override
    public void invite(Activity activity, Bundle args) {
        // Rebuilt first so the game request dialog is bound to this activity and its result
        // reaches inviteCallback.
        setupShare(activity);

        this.args = args;

        String invite_title = args.getString("invite_title");
        String invite_msg = args.getString("invite_msg");

        PTLog.info("invite  - JSONException.==================start");
        PTLog.info("invite  - JSONException.===========================" + invite_msg);

        // No recipients are set, so the dialog lets the user pick friends; title and message come
        // from "invite_title" and "invite_msg".
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(invite_title)
                .setMessage(invite_msg)
                .build();
        gameRequestDialog.show(content);
    }

    @Override
    public void showSnsView(Activity activity, PTUser user, PTGameUser gameUser, Bundle args) {
        PTLog.info("showSnsView  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
        // Registered before the start so onHostCreate is called with "case.facebook.snsview" and
        // builds the SNS form.
        PTActivity.addListener(this);
        PTActivity.start(activity, "case.facebook.snsview");

        // onHostCreate passes these stored values to the form, so they must be set before the host
        // activity is created.
        this.user = user;
        this.gameUser = gameUser;
    }

    /**
     * activity填写模板2
     */
    @Override
    public void showModel2View(Activity activity, PTUser user, PTGameUser gameUser, Bundle args) {
        PTLog.info("showModel2View  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
        // The case string must match a branch in onHostCreate; model 2 leads to DLActivityDialog.
        PTActivity.addListener(this);
        PTActivity.start(activity, "case.activity.model2");

        this.user = user;
        this.gameUser = gameUser;
    }

    /**
     * activity填写模板3
     */
    @Override
    public void showModel3View(Activity activity, PTUser user, PTGameUser gameUser, Bundle args) {
        PTLog.info("showModel3View  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
        // Model 3 uses the same DLActivityDialog as model 2 and differs only in the activity type
        // it passes.
        PTActivity.addListener(this);
        PTActivity.start(activity, "case.activity.model3");

        this.user = user;
        this.gameUser = gameUser;
    }

    @Override
    public void showActivityMode1View(Activity activity, PTUser user, PTGameUser gameUser, Bundle args) {
        PTLog.info("showActivityMode1View  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
        PTActivity.addListener(this);
        // Leads to the ActivityMode1 form in onHostCreate.
        PTActivity.start(activity, "CASE_ACTIVITY_MODE1");

        this.user = user;
        this.gameUser = gameUser;
    }

    @Override
    public boolean checkSnsView() {
        // True only after onHostCreate built the SNS form and before closeSnsView or
        // dismissSnsView cleared it.
        return snsViewForm != null;
    }

    @Override
    public void closeSnsView() {
        // Closing twice is harmless because the field is cleared after the first close.
        if (snsViewForm != null) {
            snsViewForm.close();
            snsViewForm = null;
        }
    }


    /**
     * True while the "caltanix_facebook_red" cache entry fails FacebookCache.checkRed with the value
     * 7.
     */
    @Override
    public boolean havRedDot(Activity activity)
    {
        String cache_name = "caltanix_facebook_red";
        return !FacebookCache.checkRed(activity, cache_name, 7);
    }

    private void runPendingAction() {
        final PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending.
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                sharePhoto(activity);
                break;
            case POST_STATUS_UPDATE:
                shareLink();
                break;
            case INVITE:
                inviteFriends();
                break;
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a current token exists and its permissions include "publish_actions".
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Same steps as closeSnsView; afterwards checkSnsView reports false.
     */
    public void dismissSnsView() {
        if (snsViewForm != null) {
            snsViewForm.close();
            snsViewForm = null;
        }
    }

    /**
     * Results go to the manager from the latest setupShare; before any setup this returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
           return callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    // PTActivity.Listener
    @Override
    public boolean onHostCreate(PTActivity activity, Bundle savedInstanceState) {
        // Rebuilt for the host activity so its dialogs and callbacks are bound to it.
        setupShare(activity);

        Intent intent = activity.getIntent();
        String sub = intent.getStringExtra("case");
        // A host started without a "case" extra is refused by returning false.
        if (sub == null || sub.isEmpty()) {
            PTLog.info( "Facebook.onCreate: invalid type");
            return false;
        } else {
            PTLog.info( "Facebook.onCreate: " + sub);
        }

        switch (sub) {
            case "case.facebook.snsview":
                HashMap<String, Object> params = new HashMap<>();
                params.put("arg.sns.share", this);
                params.put("arg.sns.user", this.user);
                params.put("arg.sns.gameuser", this.gameUser);
                // Only the SNS branch keeps the created form, which lets closeSnsView and
                // checkSnsView work; the other forms are not kept.
                activity.state(SnsViewForm.class, params);
                snsViewForm = (SnsViewForm) activity.getForm();
                break;

            case "case.activity.model2":
                params = new HashMap<>();
                params.put("arg.sns.share", this);
                params.put("arg.sns.user", this.user);
                params.put("arg.sns.gameuser", this.gameUser);
                // Model 2 and model 3 share one dialog class, told apart by this activity type
                // value.
                params.put("arg.sns.ARG_Activity_type", "Activity_type_model2");
                activity.state(DLActivityDialog.class, params);
                break;
            case "case.activity.model3":
                params = new HashMap<>();
                params.put("arg.sns.share", this);
                params.put("arg.sns.user", this.user);
                params.put("arg.sns.gameuser", this.gameUser);
                params.put("arg.sns.ARG_Activity_type", "Activity_type_model3");
                activity.state(DLActivityDialog.class, params);
                break;
            case "CASE_ACTIVITY_MODE1":
                params = new HashMap<>();
                params.put("arg.sns.share", this);
                params.put("arg.sns.user", this.user);
                params.put("arg.sns.gameuser", this.gameUser);
                activity.state(ActivityMode1.class, params);
                break;

            default:
                // Unknown cases return false and build no form.
                return false;
        }
        return true;
    }
    // PTActivity.Listener
    @Override
    public void onHostDestroy(PTActivity activity) {
        // Undoes the addListener call from the show methods once the host activity is destroyed.
        PTActivity.removeListener(this);
    }
    // PTActivity.Listener
    @Override
    public void onHostConfigChanged(PTActivity activity, Configuration newConfig) {}
    // PTActivity.Listener
    @Override
    public boolean onHostNewIntent(PTActivity activity, Intent intent) { return false; }
    // PTActivity.Listener
    @Override
    public boolean onHostActivityResult(PTActivity activity, int requestCode, int resultCode, Intent data) {
        // Host activity results go to the Facebook manager so login, share and invite callbacks
        // fire.
        return onActivityResult(requestCode, resultCode, data);
    }
    // PTActivity.Listener
    @Override
    public void onHostPause(PTActivity activity) {}
    // PTActivity.Listener
    @Override
    public void onHostResume(PTActivity activity) {}
}
