/*
 * Runs the account and in-app purchase side of the SDK as one plugin object: it answers platform
 * events from the controller, opens login, terms, account and payment screens through PTActivity,
 * and keeps a saved list of local accounts that the login handlers cap at five new ids. Most
 * server calls run on a new thread and post their result as a named slot message, which
 * slotHandled routes to a matching on...Result handler on the controller's side. A purchase moves
 * from handlePurchase through order creation, the billing manager's pay call, server confirmation
 * and onPurchaseComplete, sharing the purchasing, purchaseActivity and currentOrder fields along
 * the way. pluginInit must succeed first, because it reads config and registers every listener and
 * slot.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralnelia.lohsy.ljsomsh.AuthCallBack;
import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.MOBillingType;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.OrderInfo;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTLoginCallBack;
import com.ralnelia.lohsy.ljsomsh.PTLogoutCallBack;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.PTTradeCallBack;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.PayManager;
import com.ralnelia.lohsy.ljsomsh.SlotListener;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.AccountForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.BindForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.JoinForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.LoginForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.PaymentListForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.TermsForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One instance fills every listener role it implements, so this same object is what
 * registerListeners hands to the controller, to PTActivity and to each billing manager, and what
 * pluginDestory takes back off them.
 */
public class Plugin implements PayManager.PayListener, PTTradeCallBack, PTModule, ParamFilter,
        SlotListener, PTActivity.Listener, PTConstants {
    /**
     * Set by the constructor to the newest Plugin; getInstance returns null until one is built,
     * and the payment-list worker thread reaches payParams through it.
     */
    private static Plugin instance = null;

    /**
     * Built in the constructor from the controller's host and port; pluginInit sets the app id on
     * it, and every worker thread below calls it for its server request.
     */
    private PlatformApi accountService; // 账号服务
    private boolean initialized; // 是否初始化成功
    /**
     * Both are emptied by pluginInit and then saved, along with the app id and key, into the app
     * config the first time handleLogin runs.
     */
    private String sessionId;
    private String sessionKey;
    /**
     * Parsed from mosdk_app_screen_modifiers in pluginInit; init fails when that value is missing,
     * empty or rejected by MOUtil.isDigits.
     */
    private int screenModifiers;
    private boolean iconVisible; // 是否显示图标
    private boolean appIconHidden;
    /**
     * Read from the mosdk_setting_invisible key in pluginInit and returned unchanged by
     * isSettingVisible.
     */
    private boolean settingVisible; // 是否显示设置选项
    /**
     * Saved accounts in display order. Index 0 is where firstItem additions and setCurrentUser
     * place a user, and saveUsers writes the accounts in exactly this order.
     */
    private Vector<PTUser> users; // 用户列表
    private UserComparator userComparator; // 用户排序比较器
    /**
     * Guards the one-time setup in handleLogin, so the saved account list is loaded from storage
     * only on the first login request of this object.
     */
    private boolean sdkConfigured; // SDK是否已经配置过
    /**
     * The logged-in account or null. Set by loadUsers from the saved last user, by addUser with
     * changeAsCurrent and by setCurrentUser; cleared by handleLogout.
     */
    private PTUser currentUser; // 当前用户
    /**
     * Sent with every product request and replaced by the server's modified value after a
     * successful result; the initial text is what the very first request carries.
     */
    private String lastProductsModified; // 上次请求商品的修改时间
    private Vector<PTGoods> products; // 内购商品列表
    /**
     * These three fields describe the single purchase in progress. handlePurchase sets them
     * together, and every failure path and onPurchaseComplete clear them together, so a new
     * purchase is refused until one of those runs.
     */
    private boolean purchasing; // 是否正在购买
    private Activity purchaseActivity; // 购买发起的界面
    private OrderInfo currentOrder; // 当前订单

    /**
     * Filled by the payment-list worker thread and read by onHostCreate when the case.payment.list
     * screen starts; each new fetch clears it first.
     */
    private HashMap<String, Object> payParams; // 支付参数

    /**
     * Latest pay-record request. Its result handler reads arg.activity from it and re-triggers it
     * under a new name, so a second request made before the first result arrives replaces it.
     */
    private NamedParams payRecordEvent; // 支付记录查询事件

    /**
     * Registers this object as the static instance and seeds the product timestamp; the account
     * service has its servers set here but gets no app id until pluginInit.
     */
    public Plugin() {
        instance = this;
        PlatformApi svc = new PlatformApi();
        String host = PTController.instance().getmCaltanixHost();
        int port = PTController.instance().getmCaltanixPort();
        // The same host and port fill both server pairs of the service.
        svc.setServers(host, port, host, port);
        accountService = svc;
        users = new Vector<>();
        userComparator = new Plugin.UserComparator();
        lastProductsModified = "2000-01-01 00:00:00";
        products = new Vector<>();
        payParams = new HashMap<>();
    }

    /**
     * Returns the most recently constructed Plugin, or null if none exists yet.
     */
    static public Plugin getInstance() {
        return instance;
    }

    /**
     * Reads the app id, screen modifiers and three display flags from controller config, then
     * registers listeners. A second call after success returns true at once without re-reading
     * config. A null context, an empty app id, or a modifiers value that is empty or fails the
     * digit check returns false and leaves initialized false, so a later call tries again from the
     * start.
     */
    @Override
    public boolean pluginInit(Context context) {
        if (initialized) {
            PTLog.info("Appin: re-inited");
            return true;
        }

        if (context == null) {
            PTLog.info("Appin: invalid context");
            return false;
        }

        // 获取应用参数
        PTController controller = PTController.instance();
        String appName = controller.getValue("mosdk_caltanix_app_id");
        if (appName == null || appName.isEmpty()) {
            PTLog.info("Appin: invalid app name");
            return false;
        }
        String modifiers = controller.getValue("mosdk_app_screen_modifiers");
        if (modifiers == null || modifiers.isEmpty()) {
            PTLog.info("Appin: invalid screen modifiers");
            return false;
        }

        if (!MOUtil.isDigits(modifiers)) {
            PTLog.info("Appin: invalid screen modifiers");
            return false;
        }
        // Only reached after the digit check, so the 0 fallback covers text that parseIntOrDefault
        // still cannot turn into an int.
        int screenModifiers = MOUtil.parseIntOrDefault(modifiers, 0);
        String value = controller.getValue("mosdk_mo_icon_visible");
        // Each of the three flags becomes true unless its config value is exactly N; for example N
        // gives false, while Y, any other text or a missing key (null) all give true.
        iconVisible = !"N".equals(value);
        value = controller.getValue("mosdk_app_icon_invisible");
        appIconHidden = !"N".equals(value);
        value = controller.getValue("mosdk_setting_invisible");
        settingVisible = !"N".equals(value);

        // 初始化服务
        accountService.setAppCredentials(appName, "");
        // 清空session密钥
        sessionId = "";
        sessionKey = "";
        this.screenModifiers = screenModifiers;
        // initialized is set before registering listeners; registerListeners always returns true,
        // so any call that reaches this point reports success.
        initialized = true;
        PTLog.info("Appin: inited");
        return registerListeners();
    }

    /**
     * Undoes registerListeners: detaches from the default billing manager returned by
     * getBilling(), unregisters all eleven result slots and removes this object as controller and
     * PTActivity listener.
     */
    @Override
    public void pluginDestory() {
        PTController controller = PTController.instance();
        PayManager pm = controller.getBilling();
        if (pm == null) {
            PTLog.info("Caltanix.init: invalid billing");
        } else {
            pm.setListener(null);
            pm.setTradeCallBack(null);
        }

        controller.slotUnregister("slot.appin.cho");
        controller.slotUnregister("slot.appin.co");
        controller.slotUnregister("slot.appin.rp");
        controller.slotUnregister("slot.appin.token");
        controller.slotUnregister("slot.appin.google");
        controller.slotUnregister("slot.appin.facebook");
        controller.slotUnregister("slot.appin.guest");
        controller.slotUnregister("slot.appin.login");
        controller.slotUnregister("slot.appin.bind");
        controller.slotUnregister("slot.appin.join");
        controller.slotUnregister("slot.appin.pay.record");
        PTActivity.removeListener(this);
        controller.removeListener(this);
    }

    /**
     * Routes controller events by name and returns true for the nine names handled here, false for
     * any other, so the controller can tell a handled event from one meant for another module.
     * Most handlers only validate arguments before opening a screen or starting a worker thread.
     */
    @Override
    public boolean accept(NamedParams event) {
        String name = event.getName();
        switch (name) {
            case "event.platform.login": {
                handleLogin(event);
                break;
            }
            case "event.platform.logout": {
                handleLogout(event);
                break;
            }
            case "event.platform.user": {
                // Answers by writing the current user, which may be null, into the event itself
                // for the caller to read back.
                event.put("arg.user", currentUser);
                break;
            }
            case "event.platform.uc": {
                handleUserCenter(event);
                break;
            }
            case "event.platform.uc.logo": {
                handleUserCenterLogo(event);
                break;
            }
            case "event.platform.products": {
                handleRequestProducts(event);
                break;
            }
            case "event.platform.purcharse": {
                handlePurchase(event);
                break;
            }
            case "event.platform.paymentlist": {
                handlePaymentList(event);
                break;
            }
            case "event.platform.purcharse.record": {
                handlePayRecord(event);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }


    @Override
    public void slotHandled(String slot, Map<String, Object> arguments) {
        switch (slot) {
            case "slot.appin.join": {
                onJoinResult(arguments);
                break;
            }
            case "slot.appin.bind": {
                onBindResult(arguments);
                break;
            }
            case "slot.appin.login": {
                onLoginResult(arguments);
                break;
            }
            case "slot.appin.guest": {
                onGuestResult(arguments);
                break;
            }
            case "slot.appin.facebook": {
                onFacebookResult(arguments);
                break;
            }
            case "slot.appin.google": {
                onGoogleResult(arguments);
                break;
            }
            case "slot.appin.token": {
                onTokenResult(arguments);
                break;
            }
            case "slot.appin.rp": {
                onRequestProductsResult(arguments);
                break;
            }
            case "slot.appin.co": {
                onCreateOrderResult(arguments);
                break;
            }
            case "slot.appin.cho": {
                onCompleteOrderResult(arguments);
                break;
            }
            case "slot.appin.pay.record": {
                onPayRecordResult(arguments);
            }
        }
    }

    @Override
    public void onInit(PayManager payment) {

    }

    /**
     * Called by a billing manager during a purchase; with no purchase in progress it only logs.
     * Otherwise it triggers the billing start event with the manager's tag, the order's session
     * token, the product and the activity that began the purchase.
     */
    @Override
    public void onPay(PayManager payment) {
        if (!purchasing) {
            PTLog.error("Caltanix.startBuyProduct: is not purchasing");
            return;
        }
        Activity activity = purchaseActivity;

        OrderInfo order = currentOrder;
        String sn = order.getSessionToken();
        PTGoods product = order.getGoods();
        PTController controller = PTController.instance();
        NamedParams event = new NamedParams(this, "event.platform.billing.start");
        event.put("arg.channel", payment.getTag());
        event.put("arg.order", sn);
        event.put("arg.product", product);
        event.put("arg.context", activity);
        controller.trigger(event);
    }

    @Override
    public void onLogin(PayManager payment) {

    }

    @Override
    public void onExit(PayManager payment) {

    }

    @Override
    public void onLogout(PayManager payment) {

    }

    @Override
    public void onSwitch(PayManager payment) {

    }

    /**
     * Forwards the billing manager's product query result to the game's trade listener; with no
     * listener the result is dropped after logging. requestProductsFailure below does the same for
     * errors.
     */
    @Override
    public void requestProductsSuccess(PTGoods[] skus) {
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.requestProductsSuccess: invalid trade listener");
            return;
        }
        listener.requestProductsSuccess(skus);
    }

    @Override
    public void requestProductsFailure(PTError error) {
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.requestProductsFailure: invalid trade listener");
            return;
        }
        listener.requestProductsFailure(error);
    }

    /**
     * A successful payment is not yet reported to the game here: the extras go to the server
     * through consumePurchase, and the listener's buyProductSuccess is called only from
     * onPurchaseComplete once the server accepts them. Without a default billing manager the
     * purchase is ended and reported as an internal error instead.
     */
    @Override
    public void buyProductSuccess(Map<String, Object> extras) {
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.buyProductSuccess: invalid trade listener");
            return;
        }
        PayManager bs = controller.getBilling();
        if (bs == null) {
            PTLog.info("Caltanix.buyProductSuccess: invalid billing");
            purchasing = false;
            purchaseActivity = null;
            currentOrder = null;
            listener.buyProductFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
            return;
        }

        consumePurchase(bs, extras);
    }

    /**
     * Clears the purchase state before looking up the listener, so even with no listener the next
     * purchase is no longer refused as already running.
     */
    @Override
    public void buyProductFailure(PTError error) {
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        purchasing = false;
        purchaseActivity = null;
        currentOrder = null;
        if (listener == null) {
            PTLog.error("Caltanix.buyProductFailure: invalid trade listener");
            return;
        }
        listener.buyProductFailure(error);
    }

    /**
     * Passes consume results straight to the trade listener; purchase state is left as it is.
     */
    @Override
    public void consumeSuccess(Map<String, Object> extras) {
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.consumeSuccess: invalid trade listener");
            return;
        }
        listener.consumeSuccess(extras);
    }

    @Override
    public void consumeFailure(PTError error) {
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.consumeFailure: invalid trade listener");
            return;
        }
        listener.consumeFailure(error);
    }

    // 处理PTActivity的onCreate事件
    @Override
    public boolean onHostCreate(PTActivity activity, Bundle savedInstanceState) {
        // 根据要求切换到对应的界面
        String type = activity.getIntent().getStringExtra("case");
        // A missing or empty case extra returns false, as does an unknown case, which tells the
        // caller this plugin did not set up the screen.
        if (type == null || type.isEmpty()) {
            PTLog.info("Caltanix.onCreate: invalid type");
            return false;
        }

        PTLog.info("Caltanix.onCreate: " + type);
        switch (type) {
            case "case.user.login": {
                showLogin(activity);
                break;
            }
            case "case.user.terms": {
                // 跳转到接受协议界面
                activity.state(TermsForm.class);
                break;
            }
            case "case.payment.list": {
                // The form receives the shared payParams map as filled by handlePaymentList's
                // worker, holding the context, the fetched products and the caller's extra params.
                activity.state(PaymentListForm.class, payParams);
                break;
            }
            case "case.user.center": {
                // Uses the controller's user rather than currentUser; with none it logs and still
                // returns true, with no form set here.
                PTUser user = PTController.instance().getUser();
                if (user == null) {
                    PTLog.info("HYActivity.onCreate: invalid user");
                    break;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("arg.user", user);
                // 跳转到用户中心界面
                activity.state(AccountForm.class, params);
                break;
            }
            default: {
                // 未知的启动界面
                return false;
            }
        }
        return true;
    }

    /**
     * Both the login case and afterTermsAgreed go through this method, so changing which form
     * opens first changes both paths.
     */
    public void showLogin(PTActivity activity) {
        // 跳转到登录界面
        activity.state(LoginForm.class);
    }

    // 同意协议后继续登录
    public void afterTermsAgreed(PTActivity activity) {
        // Only switches to the login form; nothing here records that the terms were agreed.
        showLogin(activity);
    }

    // 处理PTActivity的onActivityResult事件
    @Override
    public boolean onHostActivityResult(PTActivity activity, int requestCode, int resultCode, Intent data) {
        // Activity results from PTActivity go to the controller, whose answer decides whether the
        // result counts as handled.
        PTController controller = PTController.instance();
        return controller.onActivityResult(activity, requestCode, resultCode, data);
    }

    // 处理PTActivity的onConfigChanged事件
    @Override
    public void onHostConfigChanged(PTActivity activity, Configuration newConfig) {
    }

    // 处理PTActivity的onDestroy事件
    @Override
    public void onHostDestroy(PTActivity activity) {
    }

    // 处理PTActivity的onNewIntent事件
    @Override
    public boolean onHostNewIntent(PTActivity activity, Intent intent) {
        return false;
    }

    // 处理PTActivity的onPause事件
    @Override
    public void onHostPause(PTActivity activity) {
    }

    // 处理PTActivity的onResume事件
    @Override
    public void onHostResume(PTActivity activity) {
    }

    // 加载保存的用户数据
    public void loadUsers(Context context) {
        // 准备数据
        MosdkPrefs.restoreAccounts(context);
        String data = MosdkPrefs.getUserList(context);
        String lastUser = MosdkPrefs.getLastUser(context);
        // 读取用户列表
        Vector<PTUser> uses = users;
        // The in-memory list is cleared and rebuilt from storage, so changes not yet saved, such
        // as a removeUser call without a following saveUsers, are lost.
        uses.clear();
        PTUser user = null;
        // Each line is one account; blank lines are skipped.
        String[] lines = data.split("\n");
        for (String line : lines) {
            if (line == null || line.isEmpty()) {
                continue;
            }
            // The positive limit keeps trailing empty fields, so a line written by saveUsers, with
            // nineteen tabs, splits into exactly twenty values. Example: id, tab, name, tab, token
            // followed by seventeen more tabs gives length 20. A line with fewer tabs gives a
            // shorter array and is skipped, while extra tabs stay inside the twentieth value.
            String[] values = line.split("\t", 20);
            if (20 != values.length) {
                continue;
            }
            String id = values[0];
            // Field 10 holds the modifiers; empty or non-numeric text becomes 0, so a damaged
            // value never stops the load.
            String modifiersText = values[10];
            int modifiers;
            if (modifiersText == null || modifiersText.isEmpty()) {
                modifiers = 0;
            } else {
                try {
                    modifiers = Integer.parseInt(modifiersText);
                } catch (NumberFormatException e) {
                    modifiers = 0;
                }
            }
            String bindAccount = values[7];
            if (bindAccount == null || bindAccount.isEmpty()) {
                bindAccount = "";
            }
            // Field order matches saveUsers: 0 id, 1 name, 2 token, 3 device, 4 guest flag, 5
            // Facebook id, 6 Google id, 7 bound account; only the exact text Y marks a guest.
            PTUser u = new PTUser(id, values[1], bindAccount, values[2],
                    values[3], "Y".equals(values[4]), values[5], values[6], modifiers);
            uses.addElement(u);
            // If several lines share the last user's id, the last of them becomes current; if none
            // matches, currentUser ends up null.
            if (id.equals(lastUser)) {
                user = u;
            }
        }
        currentUser = user;
        // 调试数据
        PTLog.info("loadUsers " + uses.size());
    }

    // 保存用户数据
    public void saveUsers(Context context) {
        // 记录用户列表
        Vector<PTUser> uses = users;
        // Every account becomes one line of twenty tab-separated fields, lines joined by newlines
        // with none at the end; fields 8, 9 and 11 to 19 are written empty so the length check of
        // 20 in loadUsers passes.
        StringBuilder data = new StringBuilder();
        int count = uses.size();
        for (int i = 0; i < count; ++i) {
            PTUser user = uses.elementAt(i);
            if (data.length() > 0) {
                data.append('\n');
            }
            // 防止空指针
            String bindAccount = user.getBindAccount();
            if (bindAccount == null || bindAccount.isEmpty()) {
                bindAccount = "";
            }
            data.append(user.getID()); // 0
            data.append('\t');
            data.append(user.getName()); // 1
            data.append('\t');
            data.append(user.getToken()); // 2
            data.append('\t');
            data.append(user.getDevice()); // 3
            data.append('\t');
            data.append(user.isGuestAccount() ? 'Y' : 'N'); // 4
            data.append('\t');
            data.append(user.getFacebookID()); // 5
            data.append('\t');
            data.append(user.getGoogleID()); // 6
            data.append('\t');
            data.append(bindAccount); // 7
            data.append("\t");
            data.append("");// 8
            data.append("\t");
            data.append("");// 9
            data.append("\t");
            data.append(user.getModifiers());// 10
            data.append("\t");
            data.append("");// 11
            data.append("\t");
            data.append("");// 12
            data.append("\t");
            data.append("");// 13
            data.append("\t");
            data.append("");// 14
            data.append("\t");
            data.append("");// 15
            data.append("\t");
            data.append("");// 16
            data.append("\t");
            data.append("");// 17
            data.append("\t");
            data.append("");// 18
            data.append("\t");
            data.append("");// 19
        }
        // 保存用户列表和上次登录用户
        MosdkPrefs.saveUserList(context, data.toString());

        // The last-user entry is the current user's id, or empty text when nobody is logged in, as
        // after handleLogout.
        PTUser user = currentUser;
        MosdkPrefs.saveLastUser(context, user != null ? user.getID() : "");
        PTLog.info("saveUsers " + uses.size());
    }

    // 添加或更新用户数据到用户列表
    public PTUser addUser(Context context, String userId, String userName, String token, String device,
                          boolean guestAccount, String facebookId, String googleId, int modifiers,
                          boolean changeAsCurrent, boolean autoSort, boolean firstItem) {
        // Builds a full account record including device, guest flag, third-party ids and
        // modifiers, then defers to the PTUser overload for the merge into the list.
        PTUser user = new PTUser(userId, userName, token, device, guestAccount,
                facebookId, googleId, modifiers);
        return addUser(context, user, changeAsCurrent, autoSort, firstItem);
    }

    // 添加或更新用户数据到用户列表
    public PTUser addUser(Context context, String userId, String userName, String token,
                          boolean changeAsCurrent, boolean autoSort, boolean firstItem) {
        // Shorter form for an account with only id, name and token; the next overload also carries
        // a bound account.
        PTUser user = new PTUser(userId, userName, token);
        return addUser(context, user, changeAsCurrent, autoSort, firstItem);
    }

    // 添加或更新用户数据到用户列表
    public PTUser addUser(Context context, String userId, String userName, String bindAccount, String token,
                          boolean changeAsCurrent, boolean autoSort, boolean firstItem) {
        PTUser user = new PTUser(userId, userName, bindAccount, token);
        return addUser(context, user, changeAsCurrent, autoSort, firstItem);
    }

    // 添加或更新用户数据到用户列表
    public PTUser addUser(Context context, PTUser user, boolean changeAsCurrent,
                          boolean autoSort, boolean firstItem) {
        // A null user is ignored and returns null, which every result handler turns into the
        // internal-error message.
        if (user == null) {
            return null;
        }
        String userId = user.getID();

        Vector<PTUser> uses = users;
        int added = uses.size();
        boolean exists = false;
        // An entry with the same id is replaced by the new object, which first takes over the
        // stored modifiers, so flags such as the guest-risk bit survive a fresh login. Example:
        // list [A, B, C] and a new B with firstItem false gives [A, B', C]; with firstItem true it
        // gives [B', A, C].
        for (int i = 0; i < added; ++i) {
            PTUser addedOne = uses.elementAt(i);
            if (!userId.equals(addedOne.getID())) {
                continue;
            }
            // 更新用户信息
            user.setModifiers(addedOne.getModifiers());
            if (firstItem) {
                uses.removeElementAt(i);
                uses.insertElementAt(user, 0);
            } else {
                // Inserting before removing keeps index i on the replacement: inserting B' at 1
                // gives [A, B', B, C], then removing index 2 drops the old B.
                uses.insertElementAt(user, i);
                uses.removeElementAt(i + 1);
            }
            exists = true;
            break;
        }

        // A new id goes to the front with firstItem, otherwise to the end; no limit is enforced
        // here, so callers check the five-account limit first.
        if (!exists) {
            if (firstItem) {
                uses.insertElementAt(user, 0);
            } else {
                uses.insertElementAt(user, added);
            }
        }

        if (changeAsCurrent) {
            currentUser = user;
        }

        // autoSort only decides whether the list and last user are written to storage now; no
        // sorting happens in this method.
        if (autoSort) {
            saveUsers(context);
        }
        return user;
    }

    // 修改用户顺序，新增的用户如果没有在第一位将会不保存
    public void setCurrentUser(Context context, PTUser user) {
        // Moves or inserts the user at index 0, keeping stored modifiers, makes it current, saves
        // and then reloads. After the reload the list and currentUser hold objects parsed back
        // from storage, so the object passed in is no longer the one held as current.
        if (user == null) {
            return;
        }
        // 更新上次登录和位置
        String userId = user.getID();
        Vector<PTUser> uses = users;
        int count = uses.size();
        boolean exists = false;
        for (int i = 0; i < count; ++i) {
            PTUser use = uses.elementAt(i);
            if (!userId.equals(use.getID())) {
                continue;
            }
            user.setModifiers(use.getModifiers());
            uses.removeElementAt(i);
            uses.insertElementAt(user, 0);
            exists = true;
            break;
        }

        if (!exists) {
            uses.insertElementAt(user, 0);
        }

        currentUser = user;
        saveUsers(context);
        loadUsers(context);
    }

    // 根据用户ID删除用户数据
    public boolean removeUser(String userId) {
        // Removes only the first entry with the id and does not save; a later loadUsers brings it
        // back unless saveUsers runs first. Null or empty ids return false.
        if (userId == null || userId.isEmpty()) {
            return false;
        }

        Vector<PTUser> uses = users;
        int count = uses.size();
        for (int i = 0; i < count; ++i) {
            PTUser su = uses.elementAt(i);
            String id = su.getID();
            if (!userId.equals(id)) {
                continue;
            }
            uses.removeElementAt(i);
            return true;
        }

        return false;
    }

    // 检查指定的用户是否存在
    public boolean hasUser(String userId) {
        // Null or empty ids count as absent, so the login handlers' limit check treats such a
        // result as a new account.
        if (userId == null || userId.isEmpty()) {
            return false;
        }

        Vector<PTUser> uses = users;
        int count = uses.size();
        for (int i = 0; i < count; ++i) {
            PTUser user = uses.elementAt(i);
            String id = user.getID();
            if (userId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    // 获取用户数据个数
    public int getUserCount() {
        return users.size();
    }

    // 获取用户数据
    public PTUser getUser(int index) {
        // Out-of-range indexes, negative or past the end, return null instead of throwing.
        if (index < 0) {
            return null;
        }

        Vector<PTUser> uses = users;
        if (index >= uses.size()) {
            return null;
        }

        return uses.elementAt(index);
    }

    // 查找匹配用户数据
    public PTUser findUser(String userId) {
        // Linear search by id returning the first match; a null or empty id returns null without
        // searching.
        if (userId == null || userId.isEmpty()) {
            return null;
        }

        Vector<PTUser> uses = users;
        int count = uses.size();
        for (int i = 0; i < count; ++i) {
            PTUser user = uses.elementAt(i);
            String id = user.getID();
            if (userId.equals(id)) {
                return user;
            }
        }

        return null;
    }

    // 获取当前用户
    public PTUser getCurrentUser() {
        return currentUser;
    }

    // 检查是否已登录
    public PTUser getLoggedInUser() {
        // Returns the same field as getCurrentUser; null means nobody is logged in.
        return currentUser;
    }

    // 获取Session ID
    public String getSessionId() {
        return sessionId;
    }

    // 获取Session密钥
    public String getSessionKey() {
        return sessionKey;
    }

    // 控制设置项是否显示
    public boolean isSettingVisible() {
        return settingVisible;
    }

    // 进行授权登录
    public void runAuthorization(PTActivity activity, AuthCallBack callback) {
        // Does nothing without a callback or without auth ids from the controller. One params map,
        // with the activity under three keys, is shared by every provider's login call.
        if (callback == null) {
            return;
        }

        PTController controller = PTController.instance();
        String[] ids = controller.getAuthIds();
        if (ids == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("arg.fragment.activity", activity);
        params.put("arg.activity", activity);
        params.put("arg.context", activity);

        // Each provider in id order gets the callback attached, even one already logged in; a
        // provider not logged in is asked to log in, and the first login() returning false stops
        // the loop, so later providers neither get the callback nor log in.
        for (String id : ids) {
            MOAuth auth = controller.getAuth(id);
            auth.addAuthListener(callback);
            if (!auth.isLoggedIn()) {
                if (!auth.login(params)) {
                    break;
                }
            }
        }
    }

    // 取消登录
    public void cancelLogin() {
        // Only reports the cancel to the game's login listener; the account list and current user
        // stay as they are.
        PTLog.info("Login cancelled");

        PTController controller = PTController.instance();
        PTLoginCallBack listener = controller.getLoginListener();
        if (listener == null) {
            PTLog.info("cancelLogin.cancelLogin: invalid listener");
            return;
        }

        listener.loginCancelled();
    }

    // 注册账号
    public void joinAccount(final PTActivity activity, final String id, final String pass, final String name) {
        // Shows the loading indicator, then registers on a new thread; the result, with the return
        // code and activity added, comes back through slot.appin.join to onJoinResult, which
        // re-enables the join buttons and hides the indicator.
        activity.showLoading("");
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                Context context = activity.getApplicationContext();
                HashMap<String, Object> args = new HashMap<>();
                // The service call writes into args; onJoinResult later reads user.id, user.name
                // and user.token, or code and message, from this same map.
                int error = svc.register(args, id, pass, name, MOUtil.getDeviceIdentifier(context));
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                PTController.instance().slotMessage("slot.appin.join", args);
            }
        }.start();
    }

    // 绑定用户
    public void bindAccount(final PTActivity activity, final String id, final String pass, final String name, final String token) {
        // Same pattern as joinAccount, sending id, password, name, token and device identifier,
        // with the result posted to slot.appin.bind for onBindResult.
        activity.showLoading("");
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                Context context = activity.getApplicationContext();
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.bindAccount(args, id, pass, name, token, MOUtil.getDeviceIdentifier(context));
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                PTController.instance().slotMessage("slot.appin.bind", args);
            }
        }.start();
    }

    // 登录
    public void loginAccount(final PTActivity activity, final String id, final String pass) {
        // Same pattern again for a plain login, with the result posted to slot.appin.login for
        // onLoginResult.
        activity.showLoading("");
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                Context context = activity.getApplicationContext();
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.login(args, id, pass, MOUtil.getDeviceIdentifier(context));
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                PTController.instance().slotMessage("slot.appin.login", args);
            }
        }.start();
    }

    /**
     * Shows loading and logs in a guest on a new thread, with the result posted to
     * slot.appin.guest.
     */
    public void guestLogin(final PTActivity activity) {
        activity.showLoading("");
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                Context context = activity;
                // The saved guest id is reused so the same guest account comes back; only without
                // one is the device identifier used. The chosen id travels in the slot args so
                // onGuestResult can store it.
                String accountId = MosdkPrefs.getGuestAccountId(context);
                if (accountId == null || accountId.isEmpty()) {
                    accountId = MOUtil.getDeviceIdentifier(context);
                }
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.loginVisitor(args, accountId);
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                args.put("arg.guest.account.id", accountId);
                PTController.instance().slotMessage("slot.appin.guest", args);
            }
        }.start();
    }

    /**
     * Looks up the provider by id and passes it on; a null or empty id is only logged.
     */
    public void authLogin(PTActivity activity, String id) {
        if (id == null || id.isEmpty()) {
            PTLog.info("Caltanix.authLogin: invalid id");
            return;
        }

        authLogin(activity, PTController.instance().getAuth(id));
    }

    /**
     * Acts only on a provider that reports isLoggedIn(), and then calls its logout with the
     * activity under three keys and a null permissions entry; a provider that is not logged in is
     * only logged.
     */
    public void authLogin(PTActivity activity, MOAuth auth) {
        if (auth == null) {
            PTLog.info("Caltanix.authLogin: invalid auth");
            return;
        }

        if (!auth.isLoggedIn()) {
            PTLog.info("HYActivity.authLogin: invalid auth - " + auth.getToken());
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("arg.fragment.activity", activity);
        params.put("arg.activity", activity);
        params.put("arg.context", activity);
        params.put("arg.permissions", null);

        auth.logout(params);
    }

    /**
     * Called once a provider has authenticated. The provider's getToken() value picks the server
     * login: auth.facebook sends nickname and email, auth.google sends the nickname as the user
     * id, and any other value starts no server login.
     */
    public void loginWithAuth(PTActivity activity, MOAuth auth) {
        activity.showLoading("");
        enableLoginButtons(activity);

        String token = auth.getToken();

        switch (token) {
            case "auth.facebook": {
                facebookLogin(activity, auth.getNickname(), auth.getEmail());
                break;
            }
            case "auth.google": {
                googleLogin(activity, auth.getNickname());
                break;
            }
        }
    }

    /**
     * Shows no loading indicator itself, since loginWithAuth does that before calling. The device
     * identifier goes with the name and email, and the result arrives at onFacebookResult through
     * slot.appin.facebook.
     */
    public void facebookLogin(final PTActivity activity, final String userName, final String email) {
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                String deviceId = MOUtil.getDeviceIdentifier(activity);
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.loginFacebook(args, deviceId, userName, email);
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                PTController.instance().slotMessage("slot.appin.facebook", args);
            }
        }.start();
    }

    /**
     * The result arrives at onGoogleResult through slot.appin.google.
     */
    public void googleLogin(final PTActivity activity, final String userId) {
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.loginGoogle(args, userId);
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                PTController.instance().slotMessage("slot.appin.google", args);
            }
        }.start();
    }

    /**
     * Logs in a saved account from its stored data; a null user does nothing. The user id goes
     * under svc.user so onTokenResult can find the account again if the server rejects it.
     */
    public void tokenLogin(final PTActivity activity, final PTUser user) {
        if (user == null) {
            return;
        }

        activity.showLoading("");

        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.loginWithUser(args, user);
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                args.put("svc.user", user.getID());
                PTController.instance().slotMessage("slot.appin.token", args);
            }
        }.start();
    }

    /**
     * Login handlers refuse an id that is not already saved once this many accounts are stored.
     * Example: with five saved, a sixth new id gets the limit message while any of the five can
     * still log in.
     */
    public int getMaxAccounts() {
        return 5;
    }

    /**
     * The form is looked up on the activity and may be null when another form is showing, in which
     * case nothing is enabled; the bind and join variants below work the same way.
     */
    public void enableLoginButtons(PTActivity activity) {
        LoginForm lv = activity.getLogingForm();
        if (lv != null) {
            lv.setAllBtnSendersEnable();
        }
    }

    // 启用绑定按钮
    public void enableBindButtons(PTActivity activity) {
        BindForm bv = activity.getBindForm();
        if (bv != null) {
            bv.setAllBtnSendersEnable();
        }
    }

    public void enableJoinButtons(PTActivity activity) {
        JoinForm jv = activity.getJoinForm();
        if (jv != null) {
            jv.setAllBtnSendersEnable();
        }
    }

    // 请求产品
    private void requestProducts(final Activity activity, final String[] channelTags, final String locale,
                                 final String[] names, final String modified) {
        // Runs the product config fetch on a new thread with this plugin, the channel tags, locale
        // and last modified time, then posts the result with the activity attached to
        // slot.appin.rp.
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.fetchProductConfig(Plugin.this, args, channelTags, locale, null,
                        modified);
                args.put("arg.return", error);
                args.put("arg.activity", activity);
                PTController.instance().slotMessage("slot.appin.rp", args);
            }
        }.start();
    }

    // 创建订单
    private void createOrder(final OrderInfo order) {
        // No activity is attached to these args, so onCreateOrderResult takes the activity from
        // purchaseActivity instead.
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.createGooglePlayOrder(args, order);
                args.put("arg.return", error);
                PTController.instance().slotMessage("slot.appin.co", args);
            }
        }.start();
    }

    // 消耗购买
    private void consumePurchase(final PayManager bs, final Map<String, Object> purchase) {
        // Sends the billing extras to the server on a new thread, then writes the return code into
        // that same extras map and posts it as the slot.appin.cho arguments, so
        // onCompleteOrderResult sees both the extras and the result.
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                int error = svc.notifyGooglePlayCallback(purchase);
                purchase.put("arg.return", error);
                PTController.instance().slotMessage("slot.appin.cho", purchase);
            }
        }.start();
    }

    // 注册相关的应用内消息
    private boolean registerListeners() {
        // Registers for controller events, PTActivity lifecycle callbacks and the eleven result
        // slots, then becomes listener and trade callback on the default billing manager and on
        // every manager in getBillings(); a missing default manager is only logged. Always returns
        // true.
        PTController controller = PTController.instance();

        controller.addListener(this);
        PTActivity.addListener(this);

        controller.slotRegister("slot.appin.join", this);
        controller.slotRegister("slot.appin.bind", this);
        controller.slotRegister("slot.appin.login", this);
        controller.slotRegister("slot.appin.guest", this);
        controller.slotRegister("slot.appin.facebook", this);
        controller.slotRegister("slot.appin.google", this);
        controller.slotRegister("slot.appin.token", this);
        controller.slotRegister("slot.appin.rp", this);
        controller.slotRegister("slot.appin.co", this);
        controller.slotRegister("slot.appin.cho", this);
        controller.slotRegister("slot.appin.pay.record", this);

        PayManager pm = controller.getBilling();
        if (pm == null) {
            PTLog.info("Caltanix.init: invalid billing");
        } else {
            pm.setListener(this);
            pm.setTradeCallBack(this);
        }
        Map<MOBillingType, PayManager> billings = controller.getBillings();
        for (Map.Entry<MOBillingType, PayManager> entry : billings.entrySet()) {
            MOBillingType billingType = entry.getKey();
            PayManager billing = entry.getValue();
            PTLog.info("key==================================" + billingType + ":" + billingType.getMOBillingType());
            billing.setListener(this);
            billing.setTradeCallBack(this);
        }
        return true;
    }

    // 处理登录事件
    private void handleLogin(NamedParams event) {
        // Needs a Context under arg.context, otherwise it only logs. On the first call only, the
        // app id, key and session values are saved and the account list is loaded from storage.
        Object ca = event.get("arg.context");
        if (ca == null || !(ca instanceof Context)) {
            PTLog.info("Caltanix.login: invalid context");
            return;
        }


        Context context = (Context) ca;
        if (!sdkConfigured) {
            // 配置SDK
            sdkConfigured = true;

            // 保存应用信息
            PlatformApi svc = accountService;
            MosdkPrefs.saveAppConfig(context, svc.getAppId(), svc.getAppKey(),
                    getSessionId(), getSessionKey(), 0);

            // 加载保存的用户数据
            loadUsers(context);
        }

        // Terms are shown only when they are not yet agreed and both terms URLs are non-empty;
        // otherwise the login screen opens directly. Example: not agreed, url1 set, url2 empty
        // gives case.user.login.
        if (MosdkPrefs.isTermsAgreed(context)) {
            // 跳转到用户登录界面
            PTActivity.start(context, "case.user.login");
        } else {
            // 读取使用须知和隐私协议
            String url1 = MOUtil.getStringByName(context, "mosdk_terms_url1");
            String url2 = MOUtil.getStringByName(context, "mosdk_terms_url2");
            if (url1 == null || url1.isEmpty() || url2 == null || url2.isEmpty()) {
                // 跳转到用户登录界面
                PTActivity.start(context, "case.user.login");
            } else {
                // 跳转到接受协议界面
                PTActivity.start(context, "case.user.terms");
            }
        }
    }

    // 处理登出事件
    private void handleLogout(NamedParams event) {
        // Needs a Context; with no current user it returns quietly and no logout is reported.
        Object ca = event.get("arg.context");
        if (ca == null || !(ca instanceof Context)) {
            PTLog.info("Caltanix.logout: invalid context");
            return;
        }

        Context context = (Context) ca;
        // 获取当前用户
        PTUser user = currentUser;
        if (user == null) {
            // 当前未登录
            return;
        }
        // The id is taken before currentUser is cleared so the logout event and listener still get
        // it; saveUsers then stores an empty last user, so the next loadUsers starts with nobody
        // current.
        String userId = user.getID();
        currentUser = null;
        if (context != null) {
            saveUsers(context); // 保存登录过的用户列表
        }
        notifyLogoutSuccess(userId);
    }

    // 处理查看用户中心事件
    private void handleUserCenter(NamedParams event) {
        PTLog.info("Caltanix.showUserCenter");
        // With nobody logged in the same event goes to handleLogin, which reads arg.context, so
        // callers must set that key too for the login screen to open.
        Object ca = event.get("arg.activity");
        if (ca == null || !(ca instanceof Activity)) {
            PTLog.info("Caltanix.showUserCenter: invalid activity");
            return;
        }
        Activity activity = (Activity) ca;
        if (currentUser == null) {
            handleLogin(event);
            return;
        }
        PTActivity.start(activity, "case.user.center");
    }

    // 显示用户中心logo事件
    private void handleUserCenterLogo(NamedParams event) {
        PTLog.info("Caltanix.showUserCenterLogo");
        Object ca = event.get("arg.activity");
        if (ca == null || !(ca instanceof Activity)) {
            PTLog.info("Caltanix.showUserCenterLogo: invalid activity");
            return;
        }
    }

    // 处理请求产品事件
    private void handleRequestProducts(NamedParams event) {
        // Needs an Activity and a trade listener; a missing default billing manager is reported to
        // the listener. The manager is re-bound to this plugin, and its tag becomes the single
        // channel tag sent with the locale and last modified time.
        PTLog.info("Caltanix.requestProducts");
        Object ca = event.get("arg.activity");
        if (ca == null || !(ca instanceof Activity)) {
            PTLog.info("Caltanix.requestProducts: invalid activity");
            return;
        }

        Activity activity = (Activity) ca;
        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.info("Caltanix.requestProducts: invalid trade listener");
            return;
        }

        PayManager bs = controller.getBilling();
        if (bs == null) {
            PTLog.info("Caltanix.requestProducts: invalid billing");
            listener.requestProductsFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
            return;
        }
        bs.setListener(this);
        bs.setTradeCallBack(this);
        String[] channelTags = new String[]{bs.getTag()};
        requestProducts(activity, channelTags, controller.getValue("mosdk_locale"),
                null, lastProductsModified);
    }

    // 处理购买产品
    private void handlePurchase(NamedParams event) {
        PTLog.info("Caltanix.purchase");
        // Each argument must be present with the right type; a gap is only logged and the trade
        // listener hears nothing. The later checks, for device id, a purchase already running and
        // a logged-in user, do report failure to the listener.
        Object ca = event.get("arg.activity");
        if (ca == null || !(ca instanceof Activity)) {
            PTLog.info("Caltanix.purchase: invalid activity");
            return;
        }

        Activity activity = (Activity) ca;
        ca = event.get("arg.product");
        if (ca == null || !(ca instanceof PTGoods)) {
            PTLog.info("Caltanix.purchase: invalid product");
            return;
        }

        PTGoods product = (PTGoods) ca;
        ca = event.get("arg.server");
        if (ca == null || !(ca instanceof String)) {
            PTLog.info("Caltanix.purchase: invalid server");
            return;
        }
        String server = (String) ca;
        ca = event.get("arg.role");
        if (ca == null || !(ca instanceof String)) {
            PTLog.info("Caltanix.purchase: invalid role");
            return;
        }
        String role = (String) ca;
        ca = event.get("arg.extra.1");
        if (ca == null || !(ca instanceof String)) {
            PTLog.info("Caltanix.purchase: invalid extra 1");
            return;
        }
        String extra1 = (String) ca;
        ca = event.get("arg.extra.2");
        if (ca == null || !(ca instanceof String)) {
            PTLog.info("Caltanix.purchase: invalid extra 2");
            return;
        }
        String extra2 = (String) ca;

        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.purchase: invalid trade listener");
            return;
        }

        String id = MOUtil.getDeviceIdentifier(activity);
        if (id == null || id.isEmpty()) {
            listener.buyProductFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "invalid device id"));
            return;
        }
        // Only one purchase at a time: purchasing stays set until a failure path or
        // onPurchaseComplete clears it.
        if (purchasing) {
            PTLog.error("Caltanix.purchase: purchasing");
            listener.buyProductFailure(new PTError(PTError.MOERROR_PROCESSING_PAYMENTS, "Purchasing"));
            return;
        }

        // 创建订单
        PTUser user = currentUser;
        if (user == null) {
            listener.buyProductFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "invalid user"));
            return;
        }
        PlatformApi svc = accountService;
        // The order carries the current user's id, the device identifier, the service's app id,
        // server, role, product and both extras; the first and last fields start empty.
        OrderInfo order = new OrderInfo("", user.getID(), id, svc.getAppId(),
                server, role, product, extra1, extra2, "");
        // State is set before the worker starts so the result handler and the billing callbacks
        // can find the activity and order.
        purchasing = true;
        purchaseActivity = activity;
        currentOrder = order;
        createOrder(order);
    }

    /**
     * Fetches the product's price list on a new thread and, on success, stores the context, the
     * returned products and the caller's extra params in payParams before opening
     * case.payment.list. arg.product must be a PTGoods and arg.params a HashMap, since both are
     * cast before the activity check.
     */
    private void handlePaymentList(final NamedParams event) {
        PTLog.info("Caltanix.purchase");
        Object ca = event.get("arg.activity");

        final PTGoods product = (PTGoods) event.get("arg.product");

        final HashMap<String, Object> extraParams = (HashMap<String, Object>) event.get("arg.params");

        if (ca == null || !(ca instanceof Activity)) {
            PTLog.info("Caltanix.purchase: invalid activity");
            return;
        }

        final Activity activity = (Activity) ca;

        new Thread() {
            @Override
            public void run() {
                // Cleared first so entries from an earlier list never mix with this one; it is
                // filled only on success, so a failed fetch leaves it empty.
                instance.payParams.clear();

                PlatformApi svc = accountService;
                HashMap<String, Object> args = new HashMap<>();
                int error = svc.fetchProducts(args, product.getIdentifier(), product.getLocale());
                args.put("arg.return", error);
                if (error == 0) {
                    instance.payParams.put("arg.context", activity);
                    instance.payParams.put("arg.product", args.get("products"));
                    instance.payParams.put("arg.params", extraParams);
                    PTActivity.start(activity, "case.payment.list");
                } else {
                    // Any non-zero return code is shown as a network error.
                    PTLog.info("token failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                }
            }
        }.start();
    }

    /**
     * Saves the event for onPayRecordResult, then asks the server on a new thread with the current
     * user's id; the answer comes back through slot.appin.pay.record.
     */
    private void handlePayRecord(NamedParams event) {
        this.payRecordEvent = event;
        new Thread() {
            @Override
            public void run() {
                PlatformApi svc = accountService;
                HashMap<String, Object> args = new HashMap<>();
                HashMap<String, String> params = new HashMap<>();
                // Without a logged-in user the server is asked for nobody, and refuses.
                params.put("userid", currentUser == null ? "" : currentUser.getID());
                int error = svc.checkQualification(args, params);
                args.put("arg.return", error);
                PTController.instance().slotMessage("slot.appin.pay.record", args);
            }
        }.start();
    }

    // 已经完成加入账号
    private void onJoinResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // A missing return code or activity ends the join as failed for statistics without
        // touching the UI. Otherwise the join buttons are re-enabled and loading hidden before the
        // outcome is shown.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("HYActivity.onJoin: invalid return");
            PTController.instance().customEventStatistics("joinfail");
            return;
        }

        int error = (Integer) bb;

        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("HYActivity.onJoin: invalid activity");
            PTController.instance().customEventStatistics("joinfail");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableJoinButtons(activity);
        PTActivity.hideLoading();
        if (error != 0) {
            // Each error code maps to a localized message; for a server error the response code is
            // shown and its message only logged. Every failure counts as joinfail.
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("join failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    PTController.instance().customEventStatistics("joinfail");
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid join data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    PTController.instance().customEventStatistics("joinfail");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("join failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    PTController.instance().customEventStatistics("joinfail");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("join failed - %s|%s", code, msg);
                    MOUtil.showErrorCode(activity, code);
                    PTController.instance().customEventStatistics("joinfail");
                    break;
                }
                default: {
                    PTLog.info("join failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    PTController.instance().customEventStatistics("joinfail");
                    break;
                }
            }
        } else {
            // 处理注册结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");

            // A new id is refused when the list is full, while an id already saved can always come
            // back. The account then goes to the front, becomes current and is saved.
            if (!hasUser(id) && getUserCount() >= getMaxAccounts()) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
                PTController.instance().customEventStatistics("joinfail");
                return;
            }

            PTUser user = addUser(activity, id, name, token, true, true, true);
            if (user == null) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                PTController.instance().customEventStatistics("joinfail");
                return;
            }
            onLoginSuccess(activity, user);
            PTController.instance().customEventStatistics("joinok");
        }
    }

    // 绑定结果
    private void onBindResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // Same structure and error mapping as onJoinResult, but without statistics.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onJoin: invalid return");
            return;
        }

        int error = (Integer) bb;

        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("MyaActivity.onJoin: invalid activity");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableBindButtons(activity);
        PTActivity.hideLoading();
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("bind failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");

                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid bind data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("bind failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("bind failed - %s|%s", code, msg);
                    MOUtil.showErrorCode(activity, code);
                    break;
                }
                default: {
                    PTLog.info("bind failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    break;
                }
            }
        } else {
            // 处理绑定结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");
            String facebookId = (String) data.get("user.facebook");
            String googleId = (String) data.get("user.google");

            // No account-limit check is made here. The bound account is stored as a non-guest with
            // the returned Facebook and Google ids, empty device and modifiers 0, though an
            // existing entry keeps its stored modifiers.
            PTUser user = addUser(activity, id, name, token, "",
                    false, facebookId, googleId, 0, true, true, true);
            if (user == null) {
                // 处理错误
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                return;
            }

            onLoginSuccess(activity, user);
        }
    }

    // 登录账号结果
    private void onLoginResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // Same checks and error mapping as the join handler, without statistics; success adds the
        // account at the front as current and saves it.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onJoin: invalid return");
            return;
        }

        int error = (Integer) bb;

        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("MyaActivity.onJoin: invalid activity");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableLoginButtons(activity);
        PTActivity.hideLoading();
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("login failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid login data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("login failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("login failed - %s|%s", code, msg);
                    MOUtil.showErrorCode(activity, code);
                    break;
                }
                default: {
                    PTLog.info("login failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    break;
                }
            }
        } else {
            // 处理登录结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");

            if (!hasUser(id) && getUserCount() >= getMaxAccounts()) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
                return;
            }


            PTUser user = addUser(activity, id, name, token, true, true, true);
            if (user == null) {
                // 处理错误
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                return;
            }

            onLoginSuccess(activity, user);
        }
    }

    // 处理游客登录的结果事件
    private void onGuestResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // The return-code and activity checks fail without statistics; each error code after them
        // records guestloginfail.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onJoin: invalid return");
            return;
        }

        int error = (Integer) bb;

        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("MyaActivity.onJoin: invalid activity");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableLoginButtons(activity);
        PTActivity.hideLoading();
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("guest failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    PTController.instance().customEventStatistics("guestloginfail");

                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid guest data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    PTController.instance().customEventStatistics("guestloginfail");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("guest failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    PTController.instance().customEventStatistics("guestloginfail");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("guest failed - %s|%s", code, msg);
                    MOUtil.showErrorCode(activity, code);
                    PTController.instance().customEventStatistics("guestloginfail");
                    break;
                }
                default: {
                    PTLog.info("guest failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    PTController.instance().customEventStatistics("guestloginfail");
                    break;
                }
            }
        } else {
            // 处理登录结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");
            String accountId = (String) data.get("arg.guest.account.id");
            String bindAccount = (String) data.get("arg.user.bindaccount");

            // 记录游客帐号
            MosdkPrefs.saveGuestAccountId(activity, accountId);

            if (!hasUser(id) && getUserCount() >= getMaxAccounts()) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
                PTController.instance().customEventStatistics("guestloginfail");
                return;
            }

            // guestloginok is counted once the limit check passes, before the account is added.
            PTController.instance().customEventStatistics("guestloginok");
            PTUser user = addUser(activity, id, name, bindAccount, token, true, true, true);
            if (user == null) {
                // 处理错误
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                return;
            }


            // 首次游客登录时提示风险
            int modifiers = user.getModifiers();
            // Bit 1 of modifiers marks that the guest risk notice was shown. Example: modifiers 0
            // gives 0 & 1 = 0, so it becomes 1, is saved and the notice appears; on the next login
            // addUser copies the stored 1 onto the new object and the notice is skipped.
            if ((modifiers & 1) == 0) {
                user.setModifiers(modifiers | 1);
                saveUsers(activity);
                MOUtil.showInfoByKey(activity, "mosdk_str_i_guest_risks");
            }

            onLoginSuccess(activity, user);
        }
    }

    // 处理Facebook登录的结果事件
    private void onFacebookResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // Counts fbloginfail on every failure, including a missing return code or activity, and
        // fbloginok only after onLoginSuccess has run.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onJoin: invalid return");
            PTController.instance().customEventStatistics("fbloginfail");
            return;
        }

        int error = (Integer) bb;

        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("MyaActivity.onJoin: invalid activity");
            PTController.instance().customEventStatistics("fbloginfail");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableLoginButtons(activity);
        PTActivity.hideLoading();
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("facebook failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    PTController.instance().customEventStatistics("fbloginfail");
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid facebook data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    PTController.instance().customEventStatistics("fbloginfail");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("facebook failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    PTController.instance().customEventStatistics("fbloginfail");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("facebook failed - %s|%s", code, msg);
                    MOUtil.showErrorCode(activity, code);
                    PTController.instance().customEventStatistics("fbloginfail");
                    break;
                }
                default: {
                    PTLog.info("facebook failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    PTController.instance().customEventStatistics("fbloginfail");
                    break;
                }
            }
        } else {
            // 处理登录结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");
            String bindAccount = (String) data.get("arg.user.bindaccount");

            if (!hasUser(id) && getUserCount() >= getMaxAccounts()) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
                PTController.instance().customEventStatistics("fbloginfail");
                return;
            }

            PTUser user = addUser(activity, id, name, bindAccount, token, true, true, true);
            if (user == null) {
                // 处理错误
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                PTController.instance().customEventStatistics("fbloginfail");
                return;
            }

            onLoginSuccess(activity, user);
            PTController.instance().customEventStatistics("fbloginok");
        }
    }

    // 处理Google登录的结果事件
    private void onGoogleResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // Mirrors the Facebook handler with gploginfail and gploginok, except that a missing
        // return code or activity is not counted.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onJoin: invalid return");
            return;
        }

        int error = (Integer) bb;

        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("MyaActivity.onJoin: invalid activity");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableLoginButtons(activity);
        PTActivity.hideLoading();
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("goolge failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    PTController.instance().customEventStatistics("gploginfail");
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid goolge data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    PTController.instance().customEventStatistics("gploginfail");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("goolge failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    PTController.instance().customEventStatistics("gploginfail");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("goolge failed - %s|%s", code, msg);
                    MOUtil.showErrorCode(activity, code);
                    PTController.instance().customEventStatistics("gploginfail");
                    break;
                }
                default: {
                    PTLog.info("goolge failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    PTController.instance().customEventStatistics("gploginfail");
                    break;
                }
            }
        } else {
            // 处理登录结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");
            String bindAccount = (String) data.get("arg.user.bindaccount");

            if (!hasUser(id) && getUserCount() >= getMaxAccounts()) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
                PTController.instance().customEventStatistics("gploginfail");
                return;
            }

            PTUser user = addUser(activity, id, name, bindAccount, token, true, true, true);
            if (user == null) {
                // 处理错误
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                PTController.instance().customEventStatistics("gploginfail");
                return;
            }

            onLoginSuccess(activity, user);
            PTController.instance().customEventStatistics("gploginok");
        }
    }

    // 处理令牌登录的结果事件
    private void onTokenResult(Map<String, Object> data) {
        // 检查结果
        Object bb = data.get("arg.return");
        // Handles the result of tokenLogin; only a server error gets account-specific recovery,
        // chosen by the kind of saved account.
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onJoin: invalid return");
            return;
        }

        int error = (Integer) bb;
        // 判断是否处理成功
        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof PTActivity)) {
            PTLog.info("MyaActivity.onJoin: invalid activity");
            return;
        }

        PTActivity activity = (PTActivity) ba;
        enableLoginButtons(activity);
        PTActivity.hideLoading();

        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    PTLog.info("token failed - args.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    PTLog.info("invalid token data");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    PTLog.info("token failed - network.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    PTLog.info("token failed - %s|%s", code, msg);

                    // 检查失败的用户
                    String userId = (String) data.get("svc.user");
                    PTUser user = findUser(userId);
                    if (user == null) {
                        // 显示错误信息
                        MOUtil.showErrorCode(activity, code);
                        return;
                    }

                    // A guest starts a fresh guest login; a quick account goes through authLogin
                    // for Facebook first, then Google, and one bound to neither gets no further
                    // action; any other account is sent to the login form with its name filled in
                    // and the repeat-login message.
                    if (user.isGuestAccount()) {
                        // 重新登录游客账号
                        guestLogin(activity);
                    } else if (user.isQuickAccount()) {
                        // 重新登录第三方账号
                        if (user.isFacebookBound()) { // 已绑定facebook账号
                            authLogin(activity, "auth.facebook");
                        } else if (user.isGoogleBound()) { // 已绑定google账号
                            authLogin(activity, "auth.google");
                        }
                    } else {
                        // 切换到普通用户登录界面
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("arg.user.name", user.getName());
                        activity.state(LoginForm.class, args);
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_repeat");
                    }
                    break;
                }
                default: {
                    PTLog.info("token failed - unknown.");
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    break;
                }
            }
        } else {
            // 处理登录结果
            String id = (String) data.get("user.id");
            String name = (String) data.get("user.name");
            String token = (String) data.get("user.token");

            if (!hasUser(id) && getUserCount() >= getMaxAccounts()) {
                MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
                return;
            }

            String bindAccount = (String) data.get("arg.user.bindaccount");
            PTUser user = null;
            // The shorter addUser form is used when no bound account came back, so a null or empty
            // value is never stored as a bound account.
            if (bindAccount == null || 0 >= bindAccount.length()) {
                user = addUser(activity, id, name, token, true, true, true);
            } else {
                user = addUser(activity, id, name, bindAccount, token, true, true,
                        true);
            }

            if (user == null) {
                // 处理错误
                MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
                return;
            }

            onLoginSuccess(activity, user);
        }
    }

    // 请求产品结果
    private void onRequestProductsResult(Map<String, Object> data) {
        // A missing return code is reported to the trade listener, but a missing activity is only
        // logged.
        Object bb = data.get("arg.return");
        if (bb == null || !(bb instanceof Integer)) {
            notifyProductsFailure("RP: failed - return.");
            return;
        }

        Object ba = data.get("arg.activity");
        if (ba == null || !(ba instanceof Activity)) {
            PTLog.info("MyaActivity.onRequestProducts: invalid activity");
            return;
        }

        Activity activity = (Activity) ba;
        int error = (Integer) bb;
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    notifyProductsFailure("RP: failed - args.");
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    notifyProductsFailure("RP: failed - data");
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    notifyProductsFailure("RP: failed - network.");
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    // Only the server-error case also shows a message on screen; the other
                    // failures reach the game only through requestProductsFailure.
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    String reason = "RP: failed - " + code + "|" + msg;
                    MOUtil.showErrorCode(activity, code);
                    notifyProductsFailure(reason);
                    break;
                }
                default: {
                    notifyProductsFailure("RP: failed - unknown.");
                    break;
                }
            }
        } else {
            Vector<PTGoods> goods = products;
            // On success the cached list is replaced, a null product array becomes an empty one,
            // and the server's modified value is kept for the next request before the list goes to
            // the billing manager for store details.
            String modified = (String) data.get("modified");
            goods.clear();
            PTGoods[] items = (PTGoods[]) data.get("products");
            if (items != null) {
                for (PTGoods item : items) {
                    goods.addElement(item);
                }
            } else {
                items = new PTGoods[0];
            }
            String lastModified = lastProductsModified;
            lastProductsModified = modified;
            PTLog.info("RP: " + modified + "/" + lastModified + "/" + items.length);
            requestBillingProducts(activity, items);
        }
    }

    // 执行请求产品事件
    private void requestBillingProducts(Activity activity, PTGoods[] products) {
        // queryGoods is the last step here; this plugin is the manager's trade callback, and its
        // requestProducts methods forward the outcome to the game.
        PTController controller = PTController.instance();
        PayManager bs = controller.getBilling();
        if (bs == null) {
            notifyProductsFailure("Caltanix.rpSuccess: invalid billing");
            return;
        }

        bs.queryGoods(activity, products);
    }

    // 结束购买，并通知客户端
    private void notifyPurchaseFailure(String reason) {
        // Ends the purchase before notifying, so the flag never stays set after this call;
        // reported with the create-order failure code, also when called from the pay-record
        // handler.
        PTLog.info(reason);
        purchasing = false;
        purchaseActivity = null;
        currentOrder = null;

        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.coFailure: invalid trade listener");
            return;
        }

        listener.buyProductFailure(new PTError(PTError.MOERROR_CREATE_ORDER_FAIL, reason));
    }

    // 创建订单成功
    private void onOrderCreated() {
        // Hands the saved activity and order to the default billing manager's pay call; from there
        // the PayListener and trade callbacks on this plugin carry the purchase on.
        PTLog.info("Caltanix.coSuccess");

        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.coFailure: invalid trade listener");
            return;
        }

        Activity activity = purchaseActivity;
        OrderInfo order = currentOrder;
        if (order == null) {
            PTLog.error("Caltanix.coSuccess: invalid order");
            listener.buyProductFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "MOOrder is null"));
            return;
        }

        PayManager bs = controller.getBilling();
        if (bs == null) {
            PTLog.info("Caltanix.coSuccess: invalid billing");
            purchasing = false;
            purchaseActivity = null;
            currentOrder = null;
            listener.buyProductFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
            return;
        }

        bs.pay(activity, order);
    }

    // 创建订单结果
    private void onCreateOrderResult(Map<String, Object> data) {
        // Every failure, including a missing return code or a purchase whose activity is already
        // gone, ends through notifyPurchaseFailure with a reason text; success moves on to
        // onOrderCreated.
        Object bb = data.get("arg.return");
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onCreateOrder: invalid return");
            notifyPurchaseFailure("CO: failed - return");
            return;
        }

        int error = (Integer) bb;
        Activity activity = purchaseActivity;
        if (activity == null) {
            PTLog.info("MyaActivity.onCreateOrder: invalid activity");
            notifyPurchaseFailure("CO: failed - activity");
            return;
        }

        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    String reason = "CO: failed - args.";
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    notifyPurchaseFailure(reason);
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    String reason = "CO: failed - data";
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    notifyPurchaseFailure(reason);
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    String reason = "CO: failed - network.";
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    notifyPurchaseFailure(reason);
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    String reason = "CO: failed - " + code + "|" + msg;
                    MOUtil.showErrorCode(activity, code);
                    notifyPurchaseFailure(reason);
                    break;
                }
                default: {
                    String reason = "CO: failed - unknown.";
                    MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    notifyPurchaseFailure(reason);
                    break;
                }
            }
        } else {
            onOrderCreated();
        }
    }

    // 支付记录查询结果
    private void onPayRecordResult(Map<String, Object> data) {
        // Runs after handlePayRecord and re-triggers the saved event rather than building a new
        // one, so the next handler receives the caller's original arguments.
        Object bb = data.get("arg.return");
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onCompleteOrder: invalid return");
            notifyConsumeFailure("CHO: failed - return");
            return;
        }

        int error = (Integer) bb;
        Activity activity = (Activity) payRecordEvent.get("arg.activity");
        if (activity == null) {
            PTLog.info("MyaActivity.onCompleteOrder: invalid activity");
        }

        // Errors show a message when the event carried an activity, then always end with
        // notifyPurchaseFailure, whose reason is PR: failed - followed by the raw error number.
        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    }
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    }
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    }
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    String reason = "CHO: failed - " + code + "|" + msg;
                    if (activity != null) {
                        MOUtil.showError(activity, code + "|" + msg);
                    }
                    break;
                }
                default: {
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    }
                    break;
                }
            }
            notifyPurchaseFailure("PR: failed - " + error);
        } else {

            Integer hasRecord = (Integer) data.get("hasRecord");


            // hasRecord 0 renames the event to the normal purchase event, which accept routes to
            // handlePurchase; any other value renames it to the web-pay start event and saves
            // false for the current user's pay-record flag, which needs a logged-in user and an
            // Activity in the event.
            if (hasRecord == 0) {// 没有支付记录，按原流程支付
                payRecordEvent.setName("event.platform.purcharse");
            } else {// 有支付记录，开始WEB支付
                payRecordEvent.setName("event.platform.webpay.start");
                MosdkPrefs.saveShouldGetPayRecord(((Activity) payRecordEvent.get("arg.activity")).getApplicationContext(),false,this.currentUser.getID());
            }

            PTController.instance().trigger(payRecordEvent);
        }
    }

    // 完成订单结果
    private void onCompleteOrderResult(Map<String, Object> data) {
        // A missing activity is only logged here and the result is still processed, with messages
        // skipped; every failure ends the purchase through notifyConsumeFailure.
        Object bb = data.get("arg.return");
        if (bb == null || !(bb instanceof Integer)) {
            PTLog.info("MyaActivity.onCompleteOrder: invalid return");
            notifyConsumeFailure("CHO: failed - return");
            return;
        }

        int error = (Integer) bb;
        Activity activity = purchaseActivity;
        if (activity == null) {
            PTLog.info("MyaActivity.onCompleteOrder: invalid activity");
        }

        if (error != 0) {
            switch (error) {
                case PTError.MOERROR_ARGS_ERROR: {
                    String reason = "CHO: failed - args.";
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                    }
                    notifyConsumeFailure(reason);
                    break;
                }
                case PTError.MOERROR_DATA_ERROR: {
                    String reason = "CHO: failed - data";
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    }
                    notifyConsumeFailure(reason);
                    break;
                }
                case PTError.MOERROR_NETWORK_ERROR: {
                    String reason = "CHO: failed - network.";
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                    }
                    notifyConsumeFailure(reason);
                    break;
                }
                case PTError.MOERROR_SERVER_RET_ERROR: {
                    int code = (Integer) data.get("code");
                    String msg = (String) data.get("message");
                    String reason = "CHO: failed - " + code + "|" + msg;
                    if (activity != null) {
                        MOUtil.showErrorCode(activity, code);
                    }

                    notifyConsumeFailure(reason);
                    break;
                }
                default: {
                    String reason = "CHO: failed - unknown.";
                    if (activity != null) {
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                    }
                    notifyConsumeFailure(reason);
                    break;
                }
            }
        } else {
            onPurchaseComplete();
        }
    }

    // 请求产品失败，并通知客户端
    private void notifyProductsFailure(String reason) {
        // Leaves purchase state untouched; only the trade listener hears, with the
        // request-products failure code and the reason text.
        PTLog.info(reason);

        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.rpFailure: invalid trade listener");
            return;
        }

        listener.requestProductsFailure(new PTError(PTError.MOERROR_REQUEST_PRODUCTS_FAIL, reason));
    }

    // 结束购买，并通知客户端
    private void notifyConsumeFailure(String reason) {
        // Same clearing as notifyPurchaseFailure, but reported with the complete-order failure
        // code.
        PTLog.info("Caltanix.choFailure: " + reason);
        purchasing = false;
        purchaseActivity = null;
        currentOrder = null;

        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        if (listener == null) {
            PTLog.error("Caltanix.choFailure: invalid trade listener");
            return;
        }

        listener.buyProductFailure(new PTError(PTError.MOERROR_COMPLETE_ORDER_FAIL, reason));
    }

    // 执行购买完成事件
    private void onPurchaseComplete() {
        // With a purchase in progress the game is told of success, then the billing end event
        // fires and the manager is released; with none in progress the manager is only released.
        PTLog.info("Caltanix.choSuccess");

        PTController controller = PTController.instance();
        PTTradeCallBack listener = controller.getTradeListener();
        PayManager bs = controller.getBilling();
        if (purchasing) {
            Activity activity = purchaseActivity;
            if (activity == null) {
                PTLog.error("Caltanix.choSuccess: invalid activity");
                return;
            }

            OrderInfo order = currentOrder;
            if (order == null) {
                PTLog.error("Caltanix.choSuccess: invalid order");
                return;
            }

            // The order token and product are read before the state is cleared, and clearing
            // happens before the listener runs, so a purchase started inside buyProductSuccess is
            // not refused as already running.
            String sn = order.getSessionToken();
            PTGoods product = order.getGoods();
            purchasing = false;
            purchaseActivity = null;
            currentOrder = null;

            if (listener == null) {
                PTLog.error("Caltanix.choSuccess: invalid trade listener");
                return;
            }

            // The success args carry only the product, not the billing extras.
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("arg.product", product);
            listener.buyProductSuccess(args);

            // A missing billing manager here is reported as a consume failure after success was
            // already sent, and release is skipped.
            if (bs == null) {
                PTLog.info("Caltanix.choSuccess: invalid billing");
                listener.consumeFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
                return;
            }

            NamedParams e = new NamedParams(this, "event.platform.billing.end");
            e.put("arg.channel", bs.getTag());
            e.put("arg.order", sn);
            e.put("arg.product", product);
            e.put("arg.context", activity);
            controller.trigger(e);
        } else {
            if (bs == null) {
                PTLog.info("Caltanix.choSuccess: invalid billing");
                if (listener != null) {
                    listener.consumeFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
                }
                return;
            }
        }

        // Reached only when a billing manager exists, after the end event in the purchasing case.
        bs.release();
    }

    // 登录成功
    public void onLoginSuccess(PTActivity activity, PTUser user) {
        // Every successful login path ends here; it runs onUserChanged and then triggers the
        // logined event with the user and activity for other modules.
        if (user == null) {
            PTLog.info("Caltanix.loginSuccess: invalid user");
            return;
        }

        this.onUserChanged(user);
        PTController controller = PTController.instance();
        NamedParams event = new NamedParams(this, "event.platform.billing.logined");
        event.put("arg.user", user);
        event.put("arg.activity", activity);
        controller.trigger(event);
    }

    // 退出操作成功
    private void notifyLogoutSuccess(String userId) {
        // The logouted event goes out before the logout listener is called; both are skipped for a
        // null or empty id.
        if (userId == null || userId.isEmpty()) {
            PTLog.info("Caltanix.logoutSuccess: invalid user id");
            return;
        }

        PTController controller = PTController.instance();
        NamedParams event = new NamedParams(this, "event.platform.billing.logouted");
        event.put("arg.user.id", userId);
        controller.trigger(event);

        PTLogoutCallBack listener = controller.getLogoutListener();
        if (listener == null) {
            PTLog.info("Caltanix.logoutSuccess: invalid logout listener");
            return;
        }

        listener.logoutSuccess(userId);
    }

    /**
     * Orders accounts by kind: guests first, then quick accounts without Facebook, then
     * Facebook-bound quick accounts, then all others; accounts of the same kind compare as 0.
     */
    class UserComparator implements Comparator {
        boolean preferCurrent;
        PTUser currentUser;

        @Override
        public int compare(Object o1, Object o2) {
            return compareUsers((PTUser) o1, (PTUser) o2);
        }

        public UserComparator() {
        }

        /**
         * With preferCurrent set, the current user on the left gives 0 and on the right gives -1,
         * before the kind rules apply. Example without it: guest against plain gives -1, plain
         * against a Facebook quick account gives 1.
         */
        public int compareUsers(PTUser lu, PTUser ru) {
            PTUser cu = currentUser;
            if (preferCurrent) {
                if (lu == cu) {
                    return 0;
                } else if (ru == cu) {
                    return -1;
                }
            }
            if (lu.isGuestAccount()) {
                return ru.isGuestAccount() ? 0 : -1;
            }
            if (lu.isQuickAccount()) {
                if (ru.isGuestAccount()) {
                    return 1;
                } else if (ru.isQuickAccount()) {
                    if (lu.isFacebookBound()) {
                        return ru.isFacebookBound() ? 0 : 1;
                    } else {
                        return ru.isFacebookBound() ? -1 : 0;
                    }
                }
                return -1;
            }

            return ru.isGuestAccount() || ru.isQuickAccount() ? 1 : 0;
        }
    }

    /**
     * These module hooks report false, so the host treats the call as not handled by this plugin.
     */
    @Override
    public boolean pluginActived(Context context) {
        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.ptkj.Plugin";
    }

    @Override
    public String pluginInVersion() {
        return "1.0.10011";
    }

    @Override
    public boolean pluginInactived(Context context) {
        return false;
    }

    @Override
    public String pluginName() {
        return "Base Services";
    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) {
        return false;
    }

    @Override
    public void pluginOnDestroy(Context context) {
    }

    @Override
    public String pluginVersion() {
        return "1.0.10001";
    }

    /**
     * Called from onLoginSuccess before the logined event is triggered.
     */
    public void onUserChanged(PTUser user) {

    }
}
