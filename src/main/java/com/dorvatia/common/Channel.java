/*
 * Connects the PTController singleton to a Unity game: Unity calls the start* and lifecycle
 * methods, this class forwards them to the controller, and the controller's listener callbacks are
 * turned into UnitySendMessage calls through ChannelBase1. Init uses a two-sided handshake, so the
 * result reaches Unity whether the SDK or Unity's initSdk call comes first. A successful login
 * triggers a product request whose results fill mProducts, which startPay later reads by product
 * id. roleName and serverId, set when the player enters a server, gate the float window and feed
 * sharing.
 */
package com.dorvatia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTInitCallBack;
import com.ralnelia.lohsy.ljsomsh.PTLoginCallBack;
import com.ralnelia.lohsy.ljsomsh.PTLogoutCallBack;
import com.ralnelia.lohsy.ljsomsh.PTShare;
import com.ralnelia.lohsy.ljsomsh.PTShareCallBack;
import com.ralnelia.lohsy.ljsomsh.PTShareType;
import com.ralnelia.lohsy.ljsomsh.PTTradeCallBack;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.gamecontrol.PTGameControlCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends ChannelBase1 implements PTInitCallBack,
        PTLoginCallBack, PTGameControlCallBack, PTLogoutCallBack,
        PTTradeCallBack, PTShareCallBack {
    /**
     * Static, so the anonymous permission callback and every instance share the same activity; it
     * is set by the constructor and cleared in onDestroy, after which controller calls receive
     * null.
     */
    private static Activity activity;
    private final String TAG = "Channel";
    /**
     * hasInit becomes true once Unity has called initSdk and the target object and method are
     * known; waitInit becomes true once the SDK result arrived first and was parked in initResult.
     */
    private boolean hasInit = false;
    private boolean waitInit = false;
    private String initResult;
    private String objName;
    private String callback;

    public Channel(Activity activity) {
        Channel.activity = activity;
    }

    private void log(String message) {
        Log.v(TAG, message);
    }

    /** 生命周期 start */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this one object for every controller callback, so all the listener methods
        // below are delivered here.
        PTController platform = PTController.instance();
        platform.setInitListener(this);
        platform.setLoginListener(this);
        platform.setmGameControlListener(this);
        platform.setLogoutListener(this);
        platform.setTradeListener(this);
        platform.setShareListener(this);
    }

    /**
     * Unity side of the init handshake. If the SDK has already reported (waitInit), the stored "1"
     * or "0" is sent straight to the given object and method and the target is not kept; otherwise
     * the target is stored for _init to use later.
     */
    @Override
    public void initSdk(String objName, String callback) {
        log("initSdk");
        if(waitInit)
        {
            UnitySendMessageChangeInit(objName, callback, initResult);
        }
        else
        {
            this.objName = objName;
            this.callback = callback;
            hasInit = true;
        }
    }

    @Override
    public void initSuccess(PTController platform) {
        log("public void initSuccess(PTController platform)");
        _init(objName, callback, "1");
        PTController.instance().customEventStatistics(activity,"SDKstart-2");
    }

    @Override
    public void initFailure(PTError error) {
        log("public void initFailure(PTError error)" + error);
        _init(objName, callback, "0");
    }

    /**
     * SDK side of the handshake, called with "1" on success and "0" on failure. Example: the SDK
     * fails before Unity is ready, so initResult="0" and waitInit=true; a later
     * initSdk("Obj","Cb") then sends "0" to Obj.Cb.
     */
    private void _init(String objName, String callback, String str) {
        if(hasInit) {
            UnitySendMessageChangeInit(objName, callback, str);
        } else {
            initResult = str;
            waitInit = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PTController.instance().onDestroy(activity);
        // Cleared only after the controller's own onDestroy, which still receives the activity.
        activity = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        PTController.instance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PTController controller = PTController.instance();
        // A true return means the controller consumed the result; only otherwise is it passed to
        // the base class.
        if (controller.onActivityResult(activity, requestCode, resultCode, data)) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /** 生命周期 end */

    @Override
    public void onStop() {
        super.onStop();
        PTController controller = PTController.instance();
        // Hides the float window and marks the controller inactive while stopped; onResume shows
        // the window again and calls active, so the two stay paired.
        controller.dismisFloatWindow(activity);
        controller.inactive(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        showFloatWindow();
        PTController controller = PTController.instance();
        controller.active(activity);
    }

    private void showFloatWindow() {
        PTController controller = PTController.instance();
        // The window is shown only when logged in and after uploadPlayerInfo with type EnterServer
        // has set a non-empty roleName; before that roleName holds its empty initial value.
        if (controller.logined() && !roleName.equals("")) {
            log("showFloatWindow" + roleName + serverId);
            String locale = PTController.instance().getLocale();
            PTGameUser user = new PTGameUser(roleName, serverId, locale);
            controller.showFloatWindow(activity, user);// 显示悬浮窗
            PTController.instance().customEventStatistics(activity,"Suspension-10");
        }
    }

    /** 登录 start */
    @Override
    public void startLogin(String json) {
        PTController controller = PTController.instance();
        // Ignored when already logged in, so Unity gets no Login message in that case.
        if (!controller.logined()) {
            controller.login(activity);
        }
    }

    @Override
    public void loginCancelled() {
        log("public void loginCancelled");
        // An empty string to ChannelManager.Login reports no login, for both cancel and failure.
        UnitySendMessageLogin("");
    }

    @Override
    public void loginSuccess(PTUser user) {
        log("public void loginSuccess" + user);
        _loginSuccess(user, false);
    }

    @Override
    public void loginFailure(PTError error) {
        log("public void loginFailure(PTError aError)" + error);
        UnitySendMessageLogin("");
    }

    @Override
    public void shouldGoToTestServer(PTUser user) {
        log("public void shouldGoToTestServer" + user);
        _loginSuccess(user, true);
    }

    @Override
    public void shouldGoToOfficialServer(PTUser user) {
        log("public void shouldGoToOfficialServer" + user);
        _loginSuccess(user, false);
    }

    /**
     * Shared by normal login and the test/official server callbacks; Unity receives
     * {"user_id","login_token","isTest"}, where isTest is "1" only from shouldGoToTestServer.
     * Products are requested after every successful login so that startPay can find them in
     * mProducts.
     */
    private void _loginSuccess(PTUser user, boolean bTestServer) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", user.getID());
            jo.put("login_token", user.getToken());
            jo.put("isTest", bTestServer ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnitySendMessageLogin(jo.toString());

        startRequestProducts();
    }

    /** 登录 end */

    /** 登出 start */
    @Override
    public void startLogout() {
        PTController controller = PTController.instance();
        if (controller.logined()) {
            // Logout is not performed directly: the user center is opened, and the outcome arrives
            // through logoutSuccess or logoutFailure.
            controller.showUserCenter(activity);// 显示个人中心
        }
    }

    @Override
    public void logoutSuccess(String msg) {
        log("public void logoutSuccess(String aUser) " + msg);
        PTController.instance().dismisFloatWindow(activity);
        // Reports the logout to Unity as an empty ChangeAccountFromChannel message, after the
        // float window has been hidden.
        UnitySendMessageChangeAccount("");
    }

    @Override
    public void logoutFailure(PTError error) {
        log("public void logoutFailure(MOError aError)" + error);

    }

    /** 登出 end */

    private HashMap<String, PTGoods> mProducts = new HashMap<String, PTGoods>();

    /** 商品请求 start */
    private void startRequestProducts() {
        PTController.instance().requestProducts(activity);
    }

    @Override
    public void requestProductsSuccess(PTGoods[] goodsList) {
        log("requestProductsSuccess" + goodsList.length);
        // An empty list sends nothing to Unity and leaves mProducts unchanged. Each goods is
        // stored by identifier, a repeated identifier overwriting the earlier entry, and listed as
        // {"id","price"}; two goods, for example, give a two-element JSON array.
        if(goodsList.length > 0) {
            try {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < goodsList.length; i++) {
                    PTGoods goods = goodsList[i];
                    mProducts.put(goods.getIdentifier(), goods);

                    JSONObject jo = new JSONObject();
                    jo.put("id", goods.getIdentifier());
                    jo.put("price", goods.getPrice());
                    ja.put(jo);
                }
                UnitySendMessageRequestProducts(ja.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void requestProductsFailure(PTError error) {
        log("public void requestProductsFailure(MOError aError)" + error);

    }

    @Override
    public void consumeSuccess(Map<String, Object> consume) {
        log("consumeSuccess" + consume);

    }

    @Override
    public void consumeFailure(PTError error) {
        log("consumeFailure" + error);

    }

    /** 商品请求 end */

    /** 支付 start */

    @Override
    public void startPay(String json) {
        // Expects JSON with productId, serverId, gameUsername, extra1 and extra2; optString turns
        // a missing key into "". Nothing happens when not logged in.
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PTController controller = PTController.instance();
        if (controller.logined()) {
            HashMap<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("server", jo.optString("serverId"));
            extraInfo.put("role", jo.optString("gameUsername"));
            extraInfo.put("extra1", jo.optString("extra1"));
            extraInfo.put("extra2", jo.optString("extra2"));
            // The goods object comes from mProducts, so productId must match an identifier loaded
            // by requestProductsSuccess after login.
            controller.buyProduct(activity, mProducts.get(jo.optString("productId")), extraInfo);// 打开支付窗口
        }
    }

    @Override
    public void buyProductSuccess(Map<String, Object> aGoodsItem) {
        log("public void buyProductSuccess" + aGoodsItem);
        // Unity's Pay method receives "1" on success and "" on failure.
        UnitySendMessagePay("1");
    }

    @Override
    public void buyProductFailure(PTError aError) {
        log("public void buyProductFailure(MOError aError)" + aError);
        UnitySendMessagePay("");
    }

    /** 支付 end */

    /** 分享 start */
    @Override
    public void startShare() {
        PTController controller = PTController.instance();
        if (controller.logined()) {
            log("startShare");
            PTUser user = controller.getUser();
            // Always uses the Facebook share type and passes the current roleName and serverId;
            // the share results are only logged.
            PTShare share = controller.getShare(PTShareType.Facebook);
            String locale = PTController.instance().getLocale();
            PTGameUser gameuser = new PTGameUser(roleName, serverId, locale);
            share.showSnsView(activity, user, gameuser, null);// 打开分享窗口
        }
    }

    @Override
    public void onShareSuccess() {
        log("public void onShareSuccess()");
    }

    @Override
    public void onShareError() {
        log("public void onShareError()");

    }

    @Override
    public void onShareCancel() {
        log("public void onShareCancel()");

    }

    /** 分享 end */
    private String roleName = "";
    /**
     * Both start empty and are set only by uploadPlayerInfo with type EnterServer; showFloatWindow
     * and startShare read them.
     */
    private String serverId = "";

    /** SDK统计 start */
    @Override
    public void uploadPlayerInfo(String json) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dispatches on the type field: CreateRole, EnterServer and Novice map to dedicated
        // controller calls, and any other value is forwarded unchanged as a custom event name.
        String type = jo.optString("type");
        if(type.equals("CreateRole")) { // 创角
            PTController.instance().createRole(activity);
        } else if(type.equals("EnterServer")) {
            PTController.instance().selectGameServer(activity);

            // Stored before showFloatWindow, whose non-empty roleName check lets the window appear
            // right after entering a server.
            this.roleName = jo.optString("gameUsername");
            this.serverId = jo.optString("serverId");

            showFloatWindow();
        } else if(type.equals("Novice")) {
            PTController.instance().throughTheNoviceTutorial(activity);
        } else {
            PTController.instance().customEventStatistics(activity, type);
        }
    }

    @Override
    public void showFAQs() {
        PTController.instance().showFAQs(activity);
    }

    @Override
    public void showConversation() {
        PTController.instance().showConversation(activity);
    }
    /** SDK统计 end */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Delegates the permission result to PermissionUtils, supplying only the grant callback.
        PermissionUtils.requestPermissionsResult(Channel.activity, requestCode, permissions, grantResults, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The multi-permission request restarts the app once it is granted; the cast
                // assumes the activity is a MainActivityPublic.
                if (requestCode == PermissionUtils.CODE_MULTI_PERMISSION) {//重启application
                    ((MainActivityPublic)Channel.activity).restartApp();
                }
            }
        });
    }
}
