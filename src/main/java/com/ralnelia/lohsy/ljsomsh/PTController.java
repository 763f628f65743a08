/*
 * Central singleton that ties the SDK together. It records the application and main activity,
 * loads plugin modules by short name, and passes game requests (login, purchase, sharing,
 * statistics, float window) to registered listeners by building a NamedParams event and handing it
 * to trigger. Startup takes two steps, in order: init(Application) stores the application and
 * registers slots and lifecycle callbacks, then the package-private init(AasConfig, ProgressModel)
 * reads that stored application to set the locale, load the configured plugin list and initialise
 * each module. Maps keyed by string or enum hold plugins, auth extensions, shares and billing
 * managers. Named slots let callers post a map to a listener that runs later on the handler's
 * thread.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ralnelia.lohsy.ljsomsh.ads.AasConfig;
import com.ralnelia.lohsy.ljsomsh.base.MosdkPrefs;
import com.ralnelia.lohsy.ljsomsh.gamecontrol.PTGameControlCallBack;
import com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class PTController implements PTConstants
{
    // 语种
    private String[] mLocales = new String[] {"en", "zh-Hans", "zh-Hant"};

    /**
     * Canonical code of the locale last applied by setLocale. It starts empty, so the first valid
     * call after init(Application) always applies.
     */
    private String mLocale = "";

    // Application 实例
    private Application app;

    /**
     * Written only by setLogStatus, from the mosdk_log_enable version list.
     */
    public boolean isSdkLogEnable;
    /**
     * 获取游戏资源
     */
    AasConfig aasClient;
    /**
     * 全局事件监听器
     */
    private Vector<ParamFilter> mEventListeners = new Vector<ParamFilter>();
    /**
     * 槽接口处理器
     */
    private SlotHandler mSlotHandler = new SlotHandler();
    /**
     * 槽接口
     */
    private HashMap<String, Slot> mSlots = new HashMap<String, Slot>();

    /**
     * Second index over the same Slot objects, keyed by the numeric id that SlotHandler receives
     * in Message.what.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Slot> mSlotsById = new HashMap<Integer, Slot>();

    /**
     * Next slot id to hand out. Ids start at 1000 and rise by one per new slot name.
     * slotUnregister does not give them back, so an id is never reused.
     */
    private int mSlotIndex = 1000;

    /**
     * 组件列表
     */
    private HashMap<String, PTModule> mPlugins = new HashMap<String, PTModule>();

    /**
     * 认证扩展列表
     */
    private HashMap<String, MOAuth> mAuths = new HashMap<String, MOAuth>();

    /**
     * 分享列表
     */
    private HashMap<PTShareType, PTShare> mShares = new HashMap<PTShareType, PTShare>();

    /**
     * 支付接口
     */
    private PayManager mBilling;

    /**
     * 多支付接口
     */
    private HashMap<MOBillingType, PayManager> mBillings = new HashMap<MOBillingType, PayManager>();

    /**
     * 主Activity类名
     */
    private String activityName = "";

    /* Activites相关　*/
    private LifecycleHandler alCallbacks = new LifecycleHandler();

    // 用户信息
    private HashMap<String, String> playerInfo = new HashMap<String, String>();

    // 数据传递的控制
    private TransferManager transfer = new TransferManager();

    /**
     * floatWindowExpaned reads this inverted; only the disable and enable methods change it.
     */
    private boolean floatwindowItemCanBeShown = true;

    public boolean isAuthorize = false;

    /**
     * Read from a string resource during init(Application) and only exposed through
     * getmCaltanixHost.
     */
    private String mCaltanixHost;

    /**
     * Read from an integer resource during init(Application) and only exposed through
     * getmCaltanixPort.
     */
    private int mCaltanixPort;

    // SDK 初始化回调接口
    private PTInitCallBack mInitListener;

    // SDK 登录回调接口
    private PTLoginCallBack mLoginListener;

    //　SDK 注销回调接口
    private PTLogoutCallBack mLogoutListener;

    // SDK 交易回调接口
    private PTTradeCallBack mTradeListener;

    // SDK 分享回调接口
    private PTShareCallBack mShareListener;

    private PTGameControlCallBack mGameControlListener;
    /**
     * Created when the class loads, so its SlotHandler is bound to the Looper of the thread that
     * first loads this class.
     */
    private static PTController gInstance = new PTController();

    private PTController()
    {
    }

    public static PTController instance()
    {
        return gInstance;
    }

    public boolean isMOInstalled(Context context)
    {
        if (context == null)
            return false;

        try
        {
            // The result is whether the package is installed, via NameNotFoundException.
            context.getPackageManager().getApplicationInfo("com.caltanix.mo", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private String getSystemlanguage(Context context)
    {
        String lang;
        // Worked cases: a default locale of zh_CN gives "zh-Hans". Any English locale such as
        // en_US gives "en", because only the language is compared. zh_TW gives "zh-Hant". zh_HK or
        // fr_FR fall to the mosdk_default_locale string resource, and then to "en" if that
        // resource is absent.
        Locale locale = Locale.getDefault();
        if (locale == null)
        {
            lang = MOUtil.getStringByName(context, "mosdk_default_locale");
            if (lang == null)
                lang = "en";

            return lang;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && country.equals(Locale.SIMPLIFIED_CHINESE.getCountry()))
        {
            lang = "zh-Hans";
        }
        else if (language.equals(Locale.ENGLISH.getLanguage()))
        {
            lang = "en";
        }
        else if (language.equals(Locale.TRADITIONAL_CHINESE.getLanguage()) && country.equals(Locale.TRADITIONAL_CHINESE.getCountry()))
        {
            lang = "zh-Hant";
        }
        else
        {
            lang = MOUtil.getStringByName(context, "mosdk_default_locale");
        }

        if (lang == null)
            lang = "en";

        return lang;
    }

    public void setLocale(String language)
    {
        // A null or empty code leaves the current locale untouched.
        if (language == null || language.isEmpty())
            return;

        Locale locale;
        // Region codes are folded into the three canonical codes held in mLocales, and anything
        // unrecognised becomes "en". For example, "zh-TW" stores "zh-Hant" with
        // Locale.TRADITIONAL_CHINESE, and "ja" stores "en" with Locale.ENGLISH.
        if (language.equals("zh-Hans"))
        {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        else if (language.equals("en"))
        {
            locale = Locale.ENGLISH;
        }
        else if (language.equals("zh-Hant"))
        {
            locale = Locale.TRADITIONAL_CHINESE;
        }
        else if (language.equals("zh-CN"))
        {
            language = "zh-Hans";
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        else if (language.equals("zh-HK")
                || language.equals("zh-MO")
                || language.equals("zh-TW")
                || language.equals("zh-SG"))
        {
            language = "zh-Hant";
            locale = Locale.TRADITIONAL_CHINESE;
        }
        else
        {
            language = "en";
            locale = Locale.ENGLISH;
        }

        if (locale == null)
        {
            PTLog.info("CentralController.setLocale: invalid - " + language);
            return;
        }

        // Before init(Application) has stored the application there are no resources to update.
        // The call is then dropped without recording the code, so a later call will still apply
        // it.
        if (app == null)
            return;

        // The comparison uses canonical codes, so "zh-CN" right after "zh-Hans" does nothing.
        if (mLocale != null && mLocale.equals(language))
            return;

        Locale current = Locale.getDefault();
        String name = current.getLanguage() + "-" + current.getCountry();
        PTLog.info("CentralController.setLocale: " + name + " > " + language);

        // Changes both the JVM default locale and the application Resources configuration, so
        // later Locale.getDefault() calls and lookups through the application's resources see the
        // new language.
        Locale.setDefault(locale);
        mLocale = language;

        Resources res = app.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }
    public String getLocale(){
    	// Reads the mosdk_locale config value, not mLocale, so it can differ from what setLocale
    	// last applied. It gives "en" when the key is missing or no config client is set.
    	String lang = getValue("mosdk_locale");
    	
    	if (lang == null)
    		lang = "en";
    	
    	return lang;

    }
    public String getSDKSetUpLocale(Context context){
    	// Prefers the language saved in preferences, which the first config init writes. It
    	// derives one from the device locale only when nothing has been saved.
    	String locale = MosdkPrefs.getLanguage(context);
    	if(locale == null || locale.length() == 0){
    		locale = getSystemlanguage(context);
    	}
    	return locale;
    }
    public String[] getLocales()
    {
        // Returns the internal array itself, so a caller that writes into it changes what later
        // callers see.
        return this.mLocales;
    }

    /**
     * 取Application 内存实例
     *
     * @return Application
     */
    public Application getApplication()
    {
        return this.app;
    }

    /**
     * 初始化
     *
     * @param application Application
     */

    public void init(Application application)
    {
        PTLog.info("CentralController.init");
        // Each failed check reports through initFailure and returns before app is stored. The
        // controller then stays uninitialised, and setLocale and the config init cannot use it.
        // The listener only hears about the failure if setInitListener ran before this method.
        if (application == null)
        {
            initFailure("Invalid application");
            return;
        }

        Context context = application.getApplicationContext();
        if (context == null)
        {
            initFailure("Invalid application context");
            return;
        }

        PackageManager pm = application.getPackageManager();
        // The main activity is taken from the launcher intent's component, so a package with no
        // launcher activity cannot be initialised.
        Intent intent = pm.getLaunchIntentForPackage(application.getPackageName());
        if (intent == null)
        {
            initFailure("Failed to get the launch intent");
            return;
        }

        ComponentName cn = intent.getComponent();
        if (cn == null)
        {
            initFailure("Failed to get the intent component name");
            return;
        }

        String mainActivity = cn.getClassName();
        if (mainActivity == null || mainActivity.isEmpty())
        {
            initFailure("Invalid main activity name");
            return;
        }

        this.activityName = mainActivity;
        PTLog.info("Main activity: " + mainActivity);

        // Stored only after every check passes. init(AasConfig, ProgressModel) and
        // customEventStatistics(String) take their context from it and need this method to have
        // succeeded first.
        this.app = application;

        // destroy undoes these two registrations in reverse order.
        transfer.registerSlots(this);

        alCallbacks.register(this);

        DeviceInfo info = DeviceInfo.getInstance();
        info.packageName = application.getPackageName();
        info.device = MOUtil.getDeviceIdentifier(application.getApplicationContext());

        // If the package lookup throws, the exception is swallowed and buildNo and versionNo stay
        // unset.
        PackageInfo packageInfo = null;
        // 获取包信息
        try
        {
            packageInfo = pm.getPackageInfo(info.packageName, 0);
        }
        catch (Exception e)
        {
            packageInfo = null;
        }
        if (packageInfo != null)
        {
            info.buildNo = String.valueOf(packageInfo.versionCode);
            info.versionNo = packageInfo.versionName;
        }
        // gamecontrol is loaded and initialised here, ahead of the configured list. addPlugin
        // refuses duplicate ids, so naming gamecontrol again in mosdk_plugins would make
        // loadPlugins fail. This module also receives pluginInit a second time from initPlugins.
        // The getPlugin key is the full class name, so the lookup finds the module only when its
        // pluginId() returns that name.
        if (loadPlugin("gamecontrol"))
			getPlugin("com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin").pluginInit(context);
		else 
			PTLog.info("mosdk:PLUGIN_ID_GameControl 加载失败");
		
		PTLog.info("mosdk:httpheader = " +info.toString());
        
        // Host and port come from app resources by name, not from the AAS config, so they are
        // available before config init runs.
        mCaltanixHost = MOUtil.getStringByName(application.getApplicationContext(), "mosdk_caltanix_host");
        mCaltanixPort = MOUtil.getIntegerByName(application.getApplicationContext(), "mosdk_caltanix_port");

        PTLog.info("mosdk: host - %s", mCaltanixHost);
        PTLog.info("mosdk: prot - %s", mCaltanixPort);
    }
    public void getStatusInforFromServer(Activity activity){
    	// This method and the three below only broadcast an event carrying the activity under
    	// arg.activity. Any outcome comes back through whichever listener accepts it.
    	NamedParams params = new NamedParams(this, "event.platform.get.server.status");
		params.put("arg.activity", activity);
		trigger(params);
    }
    public void applicationShouldGoToServer0(Activity activity){
    	NamedParams params = new NamedParams(this, "event.platform.should.goto.server0");
		params.put("arg.activity", activity);
		trigger(params);
    }
    public void gameFlowIsUnderControl(Activity activity){
    	NamedParams params = new NamedParams(this, "event.platform.game.flow.under.control");
		params.put("arg.activity", activity);
		trigger(params);
    	
    }
    public void gameFlowIsWithoutControl(Activity activity){
    	NamedParams params = new NamedParams(this, "event.platform.game.flow.without.control");
		params.put("arg.activity", activity);
		trigger(params);
    }
    public void gameFlowHasError(Activity activity){
    	// Only logs; no event is sent and no listener is told.
    	PTLog.error("mosdk:gameFlowHasError");
    }
    public void startSyncRequest(Activity activity){
    	// Passes the activity straight to the lifecycle handler registered in init(Application).
    	alCallbacks.startSync(activity);
    }

    /**
     * 注销组件
     */
    public void destroy()
    {
        alCallbacks.unregister(this);

        transfer.unregisterSlots(this);
    }

    /**
     * 添加全局事件监听器
     *
     * @param listener ParamFilter
     */
    public void addListener(ParamFilter listener)
    {
        if (listener == null)
            return;

        // Listeners are kept in registration order, which is the order trigger offers events. The
        // Vector allows the same listener to be added more than once.
        this.mEventListeners.addElement(listener);
    }

    /**
     * 移除全局事件监听器
     *
     * @param listener ParamFilter
     */
    public void removeListener(ParamFilter listener)
    {
        if (listener == null)
            return;

        this.mEventListeners.removeElement(listener);
    }

    /**
     * 触发全局消息
     *
     * @param params NamedParams
     */
    public void trigger(NamedParams params)
    {
        if (params == null)
            return;

        // Dispatch is synchronous on the caller's thread and stops at the first listener whose
        // accept returns true, so later listeners never see an event an earlier one claimed. With
        // no listeners the event is dropped silently. Callers such as getUser read results that
        // the accepting listener writes back into the same params.
        Vector<ParamFilter> listeners = this.mEventListeners;
        int l = listeners.size();
        for (int i = 0; i < l; ++i)
        {
            boolean accept = listeners.elementAt(i).accept(params);
            if (accept)
                break;
        }
    }

    /**
     * 添加槽口回调
     *
     * @param slotId   String
     * @param callback SlotListener
     */
    public boolean slotRegister(String slotId, SlotListener callback)
    {
        boolean ok = false;
        // Returns false only for an empty name or a null callback. Any other call registers or
        // updates the slot.
        if (slotId == null || slotId.isEmpty() || callback == null)
            return ok;

        HashMap<String, Slot> slots = this.mSlots;
        // Re-registering a known name keeps its numeric id and only swaps the callback, so
        // messages already queued for it reach the new callback. Example: "a" gets 1000, "b" gets
        // 1001, and registering "a" again still uses 1000.
        if (slots.containsKey(slotId))
        {
            Slot slot = slots.get(slotId);
            slot.callback = callback;
        }
        else
        {
            int id = this.mSlotIndex++;
            Slot slot = new Slot();
            slot.slotId = id;
            slot.slotName = slotId;
            slot.callback = callback;
            slots.put(slotId, slot);
            this.mSlotsById.put(id, slot);
        }

        ok = true;

        return ok;
    }

    public void slotUnregister(String slotId)
    {
        if (slotId == null || slotId.isEmpty())
            return;
        HashMap<String, Slot> slots = this.mSlots;
        Slot slot = slots.get(slotId);
        if (slot == null)
            return;

        HashMap<Integer, Slot> slotsById = this.mSlotsById;
        // Both indexes are cleared. Messages already queued for the old id are then dropped in
        // handleMessage, because the id lookup finds nothing.
        slots.remove(slot.slotName);
        slotsById.remove(slot.slotId);
    }

    /**
     * 槽口发送消息
     *
     * @param name String
     * @param obj  Map<String, Object>
     */
    public boolean slotMessage(String name, Map<String, Object> obj)
    {
        if (name == null || name.isEmpty())
            return false;

        // Delivery is asynchronous. The map goes to mSlotHandler with the slot id in what and is
        // handled later on that handler's Looper thread, so true only means the name was known
        // when the message was posted. The map is passed by reference, so later changes by the
        // caller are visible to the callback.
        boolean ok = false;
        Slot slot = this.mSlots.get(name);
        if (slot != null)
        {
            Message msg = Message.obtain(this.mSlotHandler);
            msg.what = slot.slotId;
            msg.obj = obj;
            msg.sendToTarget();
            ok = true;
        }
        else
        {
            PTLog.info("CentralController.slotSend: invalid slot id - "
                    + name);
        }

        return ok;
    }

    public boolean slotExists(String slotName)
    {
        if (slotName == null || slotName.isEmpty())
            return false;

        return this.mSlots.containsKey(slotName);
    }

    /**
     * 游戏资源
     *
     * @param code String
     * @return String
     */
    public String getValue(String code)
    {
        // Returns null for an empty code or while aasClient is unset. The typed getters below
        // treat null as missing.
        if (code == null || code.isEmpty())
            return null;

        AasConfig c = this.aasClient;
        if (c == null)
            return null;

        return c.getAppVar(code);
    }

    /*
        Get value of boolean from AAS
     */
    public boolean getBoolean(String varName, boolean defVal)
    {
        boolean val = defVal;
        String ss = getValue(varName);
        if (ss != null && !ss.isEmpty())
        {
            // Only these six exact spellings count as true. Any other non-empty value, such as
            // "True" or "1", gives false rather than defVal. defVal is used only when the value is
            // null or empty.
            val = ss.equals("Y") ||
                    ss.equals("y") ||
                    ss.equals("YES") ||
                    ss.equals("yes") ||
                    ss.equals("TRUE") ||
                    ss.equals("true");
        }

        return val;
    }

    public int getInt(String varName, int defVal)
    {
        int val = defVal;
        String ss = getValue(varName);
        if (ss != null && !ss.isEmpty())
        {
            // Non-empty text goes to MOUtil.parseIntOrDefault with defVal as its fallback
            // argument.
            val = MOUtil.parseIntOrDefault(ss, defVal);
        }

        return val;
    }

    /**
     * 添加组件
     *
     * @param module PTModule
     * @return boolean
     */
    public boolean addPlugin(PTModule module)
    {
        boolean ok = false;

        if (module == null)
            return ok;

        HashMap<String, PTModule> modules = this.mPlugins;
        String pluginId = module.pluginId();
        // The first module with a given pluginId wins. A later one is refused with false, which
        // makes loadPlugins fail.
        if (modules.containsKey(pluginId))
        {
            PTLog.info("CentralController.addPlugin: plugin exists - "
                    + pluginId);
            return ok;
        }

        modules.put(pluginId, module);
        ok = true;

        return ok;
    }

    /**
     * 移除组件
     *
     * @param module PTModule
     */
    public void removePlugin(PTModule module)
    {
        if (module == null)
            return;

        String pluginId = module.pluginId();
        removePlugin(pluginId);
    }

    /**
     * 移除组件
     *
     * @param pluginId String
     */
    public void removePlugin(String pluginId)
    {
        if (pluginId == null || pluginId.isEmpty())
            return;

        this.mPlugins.remove(pluginId);
    }

    /**
     * 取得某个PluginId的组件实例
     *
     * @param pluginId String
     * @return PTModule
     */
    public PTModule getPlugin(String pluginId)
    {
        HashMap<String, PTModule> modules = this.mPlugins;
        // Returns null for an unknown id, so callers that cast and call the result need the module
        // registered.
        return modules.get(pluginId);
    }

    /**
     * 查询某个组件是否存在
     *
     * @param pluginId String
     * @return boolean
     */
    public boolean hasPlugin(String pluginId)
    {
        HashMap<String, PTModule> modules = this.mPlugins;
        return modules.containsKey(pluginId);
    }

    /**
     * 取得组件数量
     *
     * @return int
     */
    public int getPluginsCount()
    {
        return this.mPlugins.size();
    }

    /**
     * 取得所有组件Id
     *
     * @return String[]
     */
    public String[] getPluginIds()
    {
        HashMap<String, PTModule> modules = this.mPlugins;
        String[] keys = new String[modules.size()];
        // Returns a new array whose order follows HashMap iteration, not the order in which
        // plugins were loaded.
        return modules.keySet().toArray(keys);
    }

    /**
     * 添加认证扩展
     *
     * @param auth MOAuth
     * @return boolean
     */
    public boolean addAuth(MOAuth auth)
    {
        if (auth == null)
            return false;

        // 覆盖相同的扩展
        String code = auth.getToken();
        this.mAuths.put(code, auth);

        return true;
    }

    /**
     * 移除认证扩展
     *
     * @param auth MOAuth
     */
    public void removeAuth(MOAuth auth)
    {
        if (auth == null)
            return;

        // Removes by the token the auth returns now, so the entry is found only while getToken
        // still returns the value it had at addAuth.
        String code = auth.getToken();
        removeAuth(code);
    }

    /**
     * 移除认证扩展
     *
     * @param code String
     */
    public void removeAuth(String code)
    {
        if (code == null || code.isEmpty())
            return;

        this.mAuths.remove(code);
    }

    /**
     * 取得认证扩展实例
     *
     * @param code String
     * @return MOAuth
     */
    public MOAuth getAuth(String code)
    {
        MOAuth auth = null;

        if (code == null || code.isEmpty())
            return auth;

        auth = this.mAuths.get(code);
        return auth;
    }

    /**
     * 查询认证扩展是否存在
     *
     * @param code String
     * @return boolean
     */
    public boolean hasAuth(String code)
    {
        boolean ok = false;

        if (code == null || code.isEmpty())
            return ok;

        ok = this.mAuths.containsKey(code);
        return ok;
    }

    /**
     * 取得认证扩展数量
     */
    public int getAuthsCount()
    {
        return this.mAuths.size();
    }

    /**
     * 取得所有认证扩展标识符
     *
     * @return String[]
     */
    public String[] getAuthIds()
    {
        HashMap<String, MOAuth> auths = this.mAuths;
        String[] keys = new String[auths.size()];
        return auths.keySet().toArray(keys);
    }

    /**
     * 设置支付扩展
     *
     * @param billing PayManager
     */
    public void setBilling(PayManager billing)
    {
        // This single billing slot is separate from mBillings. canProcessPayments and
        // isProcessPayments consult only this one.
        this.mBilling = billing;
    }

    /**
     * 取得支付扩展
     *
     * @return PayManager
     */
    public PayManager getBilling()
    {
        return this.mBilling;
    }

    /**
     * 支付模块已经设置
     */
    public boolean isBillingSet()
    {
        boolean ok = false;
        if (this.mBilling != null)
            ok = true;

        return ok;
    }

    public void setBillings(MOBillingType t, PayManager manager)
    {
        // A second manager for the same type replaces the first.
        this.mBillings.put(t, manager);
    }

    public PayManager getBilling(MOBillingType t)
    {
        PayManager billing = null;
        if (this.mBillings.containsKey(t))
        {
            billing = this.mBillings.get(t);
        }

        return billing;
    }

    public HashMap<MOBillingType, PayManager> getBillings()
    {
        // Returns the live map, so changes by callers alter this controller's registry.
        return this.mBillings;
    }

    /**
     * 组件销毁
     *
     * @param context Context
     */
    public void onDestroy(Context context)
    {
        HashMap<String, PTModule> modules = this.mPlugins;
        // Every module receives the call, unlike active and inactive, which can stop early.
        for (Object obj : modules.keySet())
        {
            PTModule module = modules.get(obj);
            module.pluginOnDestroy(context);
        }
    }

    /**
     * 组件激活
     *
     * @param context Context
     */
    public void active(Context context)
    {
        // 顺序激活组件
        HashMap<String, PTModule> modules = this.mPlugins;
        // Stops at the first module whose pluginActived returns true, and the rest are not told.
        // HashMap order decides which modules come before that one, not load order.
        for (Object obj : modules.keySet())
        {
            PTModule module = modules.get(obj);
            if (module.pluginActived(context))
                break;
        }
    }

    /**
     * 组件挂起
     *
     * @param context Context
     */
    public void inactive(Context context)
    {
        // 顺序挂起组件
        HashMap<String, PTModule> modules = this.mPlugins;
        // Same early stop as active: the first module returning true from pluginInactived ends the
        // walk.
        for (Object obj : modules.keySet())
        {
            PTModule module = modules.get(obj);
            if (module.pluginInactived(context))
                break;
        }
    }

    /**
     * onActivityResult 回调
     *
     * @param activity    Activity
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     * @return boolean
     */
    public boolean onActivityResult(Activity activity, int requestCode,
                                    int resultCode, Intent data)
    {
        // 顺序回调组件
        Iterator it = this.mPlugins.entrySet().iterator();
        // The first module to return true claims the result and ends the walk. false means no
        // module handled it.
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();
            PTModule module = (PTModule) pairs.getValue();
            boolean v = module.pluginActivityResult(activity, requestCode,
                    resultCode, data);
            if (v)
                return v;
        }

        return false;
    }

    /**
     * onNewIntent 回调
     *
     * @param activity Activity
     * @param intent   Intent
     * @return boolean
     */
    public boolean onNewIntent(Activity activity, Intent intent)
    {
        // 顺序回调组件
        Iterator it = this.mPlugins.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();
            PTModule module = (PTModule) pairs.getValue();
            // Same first-claim rule as onActivityResult, applied to new intents.
            boolean v = module.pluginNewIntent(activity, intent);
            if (v)
                return v;
        }

        return false;
    }

    /**
     * 设置初始化回调
     *
     * @param listener PTInitCallBack
     */
    public void setInitListener(PTInitCallBack listener)
    {
        this.mInitListener = listener;
    }

    /**
     * 取得初始化回调
     *
     * @return PTInitCallBack
     */
    public PTInitCallBack getInitListener()
    {
        return this.mInitListener;
    }

    /**
     * 设置登录回调
     *
     * @param listener PTLoginCallBack
     */
    public void setLoginListener(PTLoginCallBack listener)
    {
        this.mLoginListener = listener;
    }

    /**
     * 取得登录回调
     *
     * @return PTLoginCallBack
     */
    public PTLoginCallBack getLoginListener()
    {
        return this.mLoginListener;
    }

    public void setLogoutListener(PTLogoutCallBack listener)
    {
        this.mLogoutListener = listener;
    }

    public PTLogoutCallBack getLogoutListener()
    {
        return this.mLogoutListener;
    }

    /**
     * 设置交易回调
     *
     * @param listener PTTradeCallBack
     */
    public void setTradeListener(PTTradeCallBack listener)
    {
        this.mTradeListener = listener;
    }

    /**
     * 取得交易回调
     *
     * @return PTTradeCallBack
     */
    public PTTradeCallBack getTradeListener()
    {
        return this.mTradeListener;
    }

    /**
     * 设置分享回调
     *
     * @param listener PTShareCallBack
     */
    public void setShareListener(PTShareCallBack listener)
    {
        this.mShareListener = listener;
    }

    /**
     * 取得分享回调
     *
     * @return PTShareCallBack
     */
    public PTShareCallBack getShareListener()
    {
        return this.mShareListener;
    }

    public void setmGameControlListener(PTGameControlCallBack listener)
    {
        this.mGameControlListener = listener;
    }

    public PTGameControlCallBack getmGameControlListener()
    {
        return this.mGameControlListener;
    }

    /**
     * 异步登录
     *
     * @param context Context
     */
    public void login(Context context)
    {
        String desc;

        // Without a login listener the call is dropped with only a log, since there is nowhere to
        // report the failure. A null context is reported through loginFailure. Otherwise the
        // outcome arrives later through the listener, from whichever module accepts
        // event.platform.login.
        PTLoginCallBack listener = this.mLoginListener;
        if (listener == null)
        {
            PTLog.info("CentralController.login: invalid listener");
            return;
        }

        if (context == null)
        {
            desc = "Invalid context";
            PTLog.info("CentralController.login: invalid context");
            listener.loginFailure(new PTError(PTError.MOERROR_ARGS_ERROR, desc));
            return;
        }

        NamedParams params = new NamedParams(this,
                "event.platform.login");
        params.put("arg.context", context);
        trigger(params);
    }

    public void logout(Context context)
    {
        String desc;

        // A login listener is required here too. An argument error goes to its loginFailure before
        // event.platform.logout is sent.
        PTLoginCallBack listener = this.mLoginListener;
        if (listener == null)
        {
            PTLog.info("CentralController.logout: invalid listener");
            return;
        }

        if (context == null)
        {
            desc = "Invalid context";
            PTLog.info("CentralController.logout: invalid context");
            listener.loginFailure(new PTError(PTError.MOERROR_ARGS_ERROR, desc));
            return;
        }

        NamedParams params = new NamedParams(this,
                "event.platform.logout");
        params.put("arg.context", context);
        trigger(params);

        return;
    }

    /**
     * 是否已经登录
     *
     * @return boolean
     */
    public boolean logined()
    {
        // Each call makes a full event round trip through getUser. It is true only when some
        // listener supplies a PTUser.
        PTUser user = getUser();
        boolean ok = user != null;
        return ok;
    }

    /**
     * 显示会员中心按钮
     *
     * @param activity Activity
     */
    public void showUserCenterLogo(Activity activity, MOLogoPlace place)
    {
        NamedParams params = null;
        params = new NamedParams(this,
                "event.platform.uc.logo");
        // place is passed through unchecked; listeners read it from arg.place.
        params.put("arg.activity", activity);
        params.put("arg.place", place);
        trigger(params);
    }

    /**
     * 显示会员中心
     *
     * @param activity Activity
     */
    public void showUserCenter(Activity activity)
    {
        NamedParams params = null;
        params = new NamedParams(this, "event.platform.uc");
        params.put("arg.activity", activity);
        // The activity goes under both keys, so listeners reading either key find it.
        params.put("arg.context", activity);
        trigger(params);
    }

    /**
     * 用户对象同步
     */
    public PTUser getUser()
    {
        NamedParams params = new NamedParams(this,
                "event.platform.user");
        // The accepting listener must write the user into arg.user of this same params object. If
        // none does, or it writes another type, the result is null.
        trigger(params);
        Object obj = params.get("arg.user");
        if (obj != null && obj instanceof PTUser)
        {
            return (PTUser) obj;
        }
        else
        {
            return null;
        }
    }
    /**
     * Request products
     *
     */
    public void requestProducts(Activity activity)
    {
    	NamedParams params = null;
        params = new NamedParams(this, "event.platform.products");
        
        // Only the activity is sent. Product results arrive through whichever listener accepts
        // event.platform.products.
        params.put("arg.activity", activity);
        
        trigger(params);
    }

    /**
     * Show PaymentList
     *
     * @param activity Activity
     * @param product PTGoods
     */

    public void showPaymentList(Activity activity, PTGoods product, Map<String, String> mpParam)
    {
    	NamedParams params = null;
        params = new NamedParams(this, "event.platform.paymentlist");
        
        // The product and the caller's map go through unchanged; buyProduct, by contrast, splits
        // the map into separate keys.
        params.put("arg.activity", activity);
        params.put("arg.product", product);
        params.put("arg.params", mpParam);
        
        trigger(params);
    }
    
    /**
     * 内购
     *
     * @param activity Activity
     * @param product  PTGoods
     * @param mpParam  Map<String, String>
     */
    public void buyProduct(Activity activity, PTGoods product, Map<String, String> mpParam)
    {
        PTTradeCallBack listener = this.mTradeListener;
        String desc;

        // Checks run in a fixed order. A missing trade listener only logs. A null activity and
        // then a null product are each reported through buyProductFailure, with different error
        // codes.
        if (listener == null)
        {
            PTLog.info("CentralController.buyProduct: invalid trade listener");
            return;
        }
        if (activity == null)
        {
            desc = "Activity is null";
            listener.buyProductFailure(new PTError(PTError.MOERROR_ARGS_ERROR, desc));
            return;
        }

        if (product == null)
        {
            desc = "MOProduct is null";
            listener.buyProductFailure(new PTError(PTError.MOERROR_PRODUCT_INVALID, desc));
            return;
        }

        String server = "";
        String role = "";
        String extra1 = "";
        String extra2 = "";
        String productNum = "";

        // Each optional field stays "" unless the map holds a non-empty value. For example,
        // {"server":"s1","number":""} gives server "s1" and product number "". Other map keys are
        // ignored.
        if (mpParam != null)
        {
            String tempStr = null;

            tempStr = mpParam.get("server");
            if (!(tempStr == null || tempStr.isEmpty()))
            {
                server = tempStr;
            }
            
            tempStr = mpParam.get("role");
            if (!(tempStr == null || tempStr.isEmpty()))
            {
                role = tempStr;
            }

            tempStr = mpParam.get("extra1");
            if (!(tempStr == null || tempStr.isEmpty()))
            {
                extra1 = tempStr;
            }
            
            tempStr = mpParam.get("extra2");
            if (!(tempStr == null || tempStr.isEmpty()))
            {
                extra2 = tempStr;
            }

            tempStr = mpParam.get("number");
            if (!(tempStr == null || tempStr.isEmpty()))
            {
            	productNum = tempStr;
            }
        }
        
        NamedParams params;
        // The first matching case picks the event. A test server gives event.platform.purcharse.
        // Otherwise, mosdk_gppackage_thirdpay_enable equal to "Y" gives webpay start. Otherwise,
        // when mosdk_platform_should_get_pay_record_from_server is "Y", the stored preference for
        // the current user chooses between the record fetch and webpay. Every other case gives
        // event.platform.purcharse.
        String mosdk_pay_location = getValue("mosdk_gppackage_thirdpay_enable");
        
        // The cast needs the gamecontrol module that init(Application) registered under its class
        // name.
        if (((Plugin) getPlugin("com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin"))
                .isTestServer())
        {
        	params = new NamedParams(this, "event.platform.purcharse");
        }
        else if (mosdk_pay_location != null
                && mosdk_pay_location.equals("Y"))
        {
            params = new NamedParams(this, "event.platform.webpay.start");
            
        }
        else
        {
        	String shouldGetPayRecordFromServer = getValue("mosdk_platform_should_get_pay_record_from_server");
        	if(shouldGetPayRecordFromServer != null && "Y".equals(shouldGetPayRecordFromServer)){
        		// Needs the caltanix module (base.Plugin) registered under this class name and
        		// holding a current user. loadPlugins loads caltanix before anything else.
        		String userId = ((com.ralnelia.lohsy.ljsomsh.base.Plugin) getPlugin("com.ralnelia.lohsy.ljsomsh.ptkj.Plugin"))
        				.getCurrentUser().getID();
        		
        		if(MosdkPrefs.shouldGetPayRecordFromServer(activity.getApplicationContext(), userId)){
        			params = new NamedParams(this, "event.platform.purcharse.record");	
        			
        		}else{
        			
        			params = new NamedParams(this, "event.platform.webpay.start");
        			
        		}
        		
        	}else{
        		params = new NamedParams(this, "event.platform.purcharse");
        		
            }
        }
        
        // Every branch sends the same argument keys, so listeners for any of the four events read
        // the same fields.
        params.put("arg.activity", activity);
        params.put("arg.product", product);
        params.put("arg.product.number", productNum);
        
        params.put("arg.server", server);
        params.put("arg.role", role);
        params.put("arg.extra.1", extra1);
        params.put("arg.extra.2", extra2);

        trigger(params);
    }

    /**
     * 支付模块是否可用
     *
     * @return boolean
     */
    public boolean canProcessPayments()
    {
        PayManager billing = this.mBilling;
        if (billing == null)
        {
            PTLog.info("canProcessPayments: invalid billing");
            return false;
        }

        // Also false when no billing manager is set, so callers cannot tell "busy or unready" from
        // "absent".
        return billing.isReady();
    }

    /**
     * 支付是否处理中
     *
     * @return boolean
     */
    public boolean isProcessPayments()
    {
        PayManager billing = this.mBilling;
        if (billing == null)
        {
            PTLog.info("isProcessPayments: invalid billing");
            return false;
        }

        // Same rule as canProcessPayments: no billing manager reads as not busy.
        return billing.isBusy();
    }

    public PTShare getShare(PTShareType type)
    {
        PTShare share = null;
        HashMap<PTShareType, PTShare> shares = this.mShares;

        if (shares.containsKey(type))
        {
            // Returns null when no share is registered for the type.
            share = shares.get(type);
        }

        return share;
    }

    public boolean setShare(PTShareType type, PTShare share)
    {
        boolean ok = false;
        HashMap<PTShareType, PTShare> shares = this.mShares;

        // Does not replace an existing share. The type keeps its first share and false is
        // returned; a null share also returns false.
        if (shares.containsKey(type))
        {
            PTLog.info("CentralController.setShare: share exists - "
                    + type);
        }
        else if (share == null)
        {
            PTLog.info(
                    "CentralController.setShare: share object is null");
        }
        else
        {
            shares.put(type, share);
            ok = true;
        }

        return ok;
    }

    public void share(Activity activity, PTShareType type, Bundle params)
    {
        HashMap<PTShareType, PTShare> shares = this.mShares;
        if (shares.containsKey(type))
        {
            PTShare share = shares.get(type);
            // Unknown types only log, and the caller gets no failure signal.
            share.share(activity, params);
        }
        else
        {
            PTLog.info("CentralController.share: share not exists - "
                    + type);
        }
    }

    /**
     * 主Activity名称
     *
     * @return String
     */
    public String getMainActivityName()
    {
        return this.activityName;
    }

    public TransferManager getTransfer()
    {
        return this.transfer;
    }

    // * INTERNAL
    /**
     * 组件配置
     *
     * @param client AasConfig
     * @param p      ProgressModel
     * @return boolean
     */
    boolean init(AasConfig client, ProgressModel p)
    {
        // Must run after init(Application), because the first step reads app. The steps are
        // locale, log flag, loading the plugin list, the IP status event, then init of each
        // module. The method returns false at the first failing step, and the ProgressModel label
        // names that step.
        boolean ok = true;
        // 初始化 多语种 依赖 context
        Context context = this.app.getApplicationContext();

        p.addProgress(1);

        // 未设置时存储系统语言
        p.setLabel("set locale");
        // The language is taken from the device locale on every run. The saved preference is
        // written only when empty, so setLocale below applies the device language even if the
        // saved one differs.
        String lang = this.getSystemlanguage(context);
        String savedLanguage = MosdkPrefs.getLanguage(context);
        if(savedLanguage == null || savedLanguage.length() == 0){
        	MosdkPrefs.saveLanguage(context, lang);
        }


        PTLog.info("client.getValue(ARG_MOSDK_LOCALE)"+lang);
        // The zh-Hant branch runs only when getSystemlanguage yields an empty string, for example
        // from an empty mosdk_default_locale resource.
        if (lang != null && !lang.isEmpty())
        {
            PTLog.info("CentralController.init: locale - " + lang);
            this.setLocale(lang);
        }
        else
        {
            PTLog.info("CentralController.init: default locale");
            this.setLocale("zh-Hant");
        }

        p.addSecondaryProgress(1);

        //debug信息开关
        this.setLogStatus(client);

        // 组件列表
        String plugins = client.getAppVar("mosdk_plugins");
        // wyzf and floatwindow are always appended, so "google;appsflyer" becomes
        // "google;appsflyer;wyzf;floatwindow". The configured list must not name them again, since
        // duplicate ids fail the load.
        plugins += ";wyzf;floatwindow";
        PTLog.info("client.getValue(ARG_MOSDK_PLUGINS) = "+plugins);
        if (plugins == null || plugins.isEmpty())
        {
            p.setLabel("Invalid plugins");
            return false;
        }
        // 载入组件
        ok = loadPlugins(plugins, p);
        if (!ok)
            return false;

        // Sent after loading and before initPlugins, so only listeners already registered at this
        // point receive it.
        getIpStatus(this.app.getApplicationContext());
        
        ok = initPlugins(context, p);
        return ok;
    }
    private void setLogStatus(AasConfig client){
    	// The value is a comma-separated list of versionName values, and entries are not trimmed.
    	// For example, "1.2,1.3" enables logging only for versions exactly "1.2" or "1.3", while
    	// "1.2, 1.3" would not match "1.3". A missing or empty value disables logging. A list with
    	// no match leaves the flag as it was.
    	String strDebugAble = client.getAppVar("mosdk_log_enable");
    	DeviceInfo info = DeviceInfo.getInstance();
        String currVersionName = info.versionNo;
        
    	if (strDebugAble == null || strDebugAble.isEmpty()){
            isSdkLogEnable = false;
        }
    	else{
    		String[] version = strDebugAble.split("\\,");
            int versionCount = version.length;
            for(int i = 0; i< versionCount; i++){
            	if (currVersionName.equals(version[i])) {
                    isSdkLogEnable = true;
                    break;
                }
            }
    	}
    }
    private void getIpStatus(Context context){
    	NamedParams params = new NamedParams(this,
                "event.platform.ip.status");
		params.put("arg.context", context);
		trigger(params);
    }

    /**
     * 初始化成功
     */
    void initSuccess()
    {
        PTLog.info("CentralController.initSuccess");

        // The listener receives this controller. Without a listener, success is only logged.
        PTInitCallBack listener = this.mInitListener;
        if (listener == null)
            return;

        listener.initSuccess(this);
    }

    /**
     * 初始化失败
     *
     * @param desc String
     */
    void initFailure(String desc)
    {
        // A null description is reported as an empty string. A failure before any init listener is
        // set is only logged.
        if (desc == null)
            desc = "";
        PTLog.info("CentralController.initFailure: " + desc);

        PTInitCallBack listener = this.mInitListener;
        if (listener == null)
            return;

        listener.initFailure(new PTError(PTError.MOERROR_INTERNAL_ERROR, desc));
    }

    public boolean loadPlugins(String ids, ProgressModel p)
    {
    	// Each addProgress(n) is matched by n addSecondaryProgress(1) calls on success, so a full
    	// run ends with completed steps equal to the added total. The first entry that fails stops
    	// the load, and modules loaded before it stay registered.
    	p.addProgress(1);
    	p.setLabel("Load plugin: "+ "caltanix");
    	// caltanix is loaded first on its own and then skipped in the list loop, so it is always
    	// present even if it is missing from the configured list, and it is never added twice.
    	if(!loadPlugin("caltanix")){
    		p.setLabel("Invalid plugin: "+ "caltanix");
    		return false;
    	}
    	p.addSecondaryProgress(1);

    	// String.split drops trailing empty strings, so "a;b;" gives two entries. An empty middle
    	// entry, as in "a;;b", stays, maps to no class and fails the load.
    	String[] ss = ids.split(";");
    	int count = ss.length;
    	// Progress is enlarged by one step per entry; a caltanix entry is skipped below and counts
    	// as done.
    	p.addProgress(count);
    	for(String plugin : ss){
    		if("caltanix".equals(plugin)) {
    			p.addSecondaryProgress(1);
    			continue;
    		}
    		p.setLabel("Load plugin: "+plugin);
    		if(!loadPlugin(plugin)){
    			p.setLabel("Invalid plugin: "+plugin);
    			return false;
    		}
    		p.addSecondaryProgress(1);
    	}
    	p.setLabel("");

        return true;
    }

    private boolean loadPlugin(String id)
    {
        // 取得组件Id
        String pluginId = getPluginIdWithPluginName(id);

        if (pluginId == null || pluginId.isEmpty())
        {
            return false;
        }
        PTModule module = MOUtil.newInstanceOf(pluginId,
                PTModule.class);
        if (module == null)
            return false;

        return addPlugin(module);
    }

    private String getPluginIdWithPluginName(String plugin)
    {
        // Names must match exactly and case-sensitively, spelled as in these cases. Anything else,
        // including null or empty, maps to "", which loadPlugin treats as failure.
        if (plugin == null || plugin.isEmpty())
            return "";
        switch (plugin)
        {
            case "facebook":
                plugin = "com.ralnelia.lohsy.ljsomsh.facebook.Plugin";
                break;
            case "google":
                plugin = "com.ralnelia.lohsy.ljsomsh.google.Plugin";
                break;
            case "talkingdata":
                plugin = "com.ralnelia.lohsy.ljsomsh.talkingdata.Plugin";
                break;
            case "kakao":
                plugin = "com.ralnelia.lohsy.ljsomsh.kakao.Plugin";
                break;
            case "cafe":
                plugin = "com.ralnelia.lohsy.ljsomsh.cafe.Plugin";
                break;
            case "onestore":
                plugin = "com.ralnelia.lohsy.ljsomsh.onestore.Plugin";
                break;
            case "mol":
                plugin = "com.ralnelia.lohsy.ljsomsh.mol.Plugin";
                break;
            case "mycard":
                plugin = "com.ralnelia.lohsy.ljsomsh.mycard.Plugin";
                break;
            case "igaworks":
                plugin = "com.ralnelia.lohsy.ljsomsh.igaworks.Plugin";
                break;
            case "caltanix": // 自有帐号系统
                plugin = "com.ralnelia.lohsy.ljsomsh.base.Plugin";
                break;
            case "appsflyer": // 数据统计
                plugin = "com.ralnelia.lohsy.ljsomsh.appsflyer.Plugin";
                break;
            case "partytrack":
                plugin = "com.ralnelia.lohsy.ljsomsh.partytrack.Plugin";
                break;
            case "helpshft": // Helpshift
                plugin = "com.ralnelia.lohsy.ljsomsh.helpshft.Plugin";
                break;
            case "test": // test
                plugin = "com.ralnelia.lohsy.ljsomsh.test.Plugin";
                break;
           case "paypal":
                plugin = "com.ralnelia.lohsy.ljsomsh.paypal.Plugin";
                break;
            case "bugly": //bugly bug监控
                plugin = "com.ralnelia.lohsy.ljsomsh.bugly.Plugin";
                break;
           case "wyzf":
                plugin = "com.ralnelia.lohsy.ljsomsh.wyzf.Plugin";
                break;
            case "floatwindow": // 悬浮窗
                plugin = "com.ralnelia.lohsy.ljsomsh.floatwindow.Plugin";
                break;
            case "gamecontrol": // 游戏版本控制
                plugin = "com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin";
                break;
             case "alipay":
				plugin = "com.ralnelia.lohsy.ljsomsh.chinaPay.alipay.Plugin";
				break;
			case "wechatpay":
				plugin = "com.ralnelia.lohsy.ljsomsh.chinaPay.wechatpay.Plugin";
				break;  
			case "chinaPay":
				plugin = "com.ralnelia.lohsy.ljsomsh.chinaPay.Plugin";
				break;                   
            default:
                plugin = "";
                break;
        }

        return plugin;
    }

    private boolean initPlugins(Context context, ProgressModel p)
    {
        // Every registered module gets pluginInit in HashMap order, including gamecontrol and the
        // two appended modules. The first false stops the walk, so later modules are never
        // initialised, and the label keeps the failing id.
        boolean ok = false;

        HashMap<String, PTModule> modules = this.mPlugins;
        Iterator<String> iter = modules.keySet().iterator();

        int count = modules.size();
        p.addProgress(count);
        while (iter.hasNext())
        {
            String pluginId = iter.next();

            p.setLabel("Init plugin: " + pluginId);

            PTModule module = modules.get(pluginId);
            ok = module.pluginInit(context);
            if (!ok)
            {
                p.setLabel("Init plugin failed: " + pluginId);
                return false;
            }

            p.addSecondaryProgress(1);
            
        }
        p.setLabel("");

        return true;
    }

    public void showFAQs(Activity activity)
    {
        NamedParams params = null;
        params = new NamedParams(this, "event.platform.helpshdt.showFAQs");
        // These events use underscore keys such as arg_helpshft_activity rather than the dotted
        // arg.* keys, so listeners must read exactly these names.
        params.put("arg_helpshft_activity", activity);
        trigger(params);
    }

    public void showConversation(Activity activity)
    {
        NamedParams params = null;
        params = new NamedParams(this,
                "event.platform.helpshft.showConversation");
        params.put("arg_helpshft_activity", activity);
        trigger(params);
    }

    public void showFloatWindow(Activity activity, PTGameUser user)
    {
        // Nothing is sent unless the config value mosdk_fw_enable is exactly "Y". A missing config
        // counts as disabled.
        if (!"Y".equals(getValue("mosdk_fw_enable"))) return;

        NamedParams params = null;
        params = new NamedParams(this,
                "event.platform.floatwindow.showfloatwindow");
        params.put("arg_floatwindow_activity", activity);
        params.put("arg_floatwindow_gameuser", user);
        trigger(params);
    }

    public void dismisFloatWindow(Activity activity)
    {
        NamedParams params = null;
        // The event name and key use a different style from the other float window event, so a
        // listener must match this exact string.
        params = new NamedParams(this,
                "EVENT_floatwindow_dismissfloatwindow");

        params.put("arg_floatwindow_activity", activity);
        trigger(params);
    }

    public void showAnnouncement(Activity activity)
    {
        // Shown directly on the given activity; no event goes through trigger.
        AnnouncementDialog dialog = new AnnouncementDialog(activity);
        dialog.show();
    }

    public boolean floatWindowExpaned(Context context)
    {
        // The context argument is ignored. The result only reflects the last enable or disable
        // call, and it starts false.
        return !this.floatwindowItemCanBeShown;
    }

    public void disableFloatWondowToShow(Context context)
    {
        this.floatwindowItemCanBeShown = false;
    }

    public void enableFloatWondowToShow(Context context)
    {
        this.floatwindowItemCanBeShown = true;
    }
    public void customEventStatistics(String eventName){
    	// The context comes from the application stored by init(Application), so that method must
    	// have run first.
    	Context context = this.app.getApplicationContext();
    	if (context == null) {
			PTLog.info("mosdk: customEventStatistics context == null");
			return;
		}
    	
    	NamedParams params = new NamedParams(this,"event.platform.event.statistics");
    	params.put( "arg.context", context);
    	params.put( "arg.event.statistics.name", eventName);
    	trigger(params);
    }
    public void customEventStatistics(Context context,String eventName) {
    	if (context == null) {
			PTLog.info("mosdk: customEventStatistics context == null");
			return;
		}
		// Same event and keys as the overload above, but it uses the caller's context instead of
		// the stored application's.
		NamedParams params = new NamedParams(this,"event.platform.event.statistics");
    	params.put( "arg.context", context);
    	params.put( "arg.event.statistics.name", eventName);
    	trigger(params);
    }
    public void selectGameServer(Context context){
    	// This helper and the two below send fixed statistics names through the context-taking
    	// overload.
    	customEventStatistics(context, "gameserver");
    }
    public void createRole(Context context){
    	customEventStatistics(context, "role");
    }
    public void throughTheNoviceTutorial(Context context){
    	customEventStatistics(context, "novicetutorial");
    }
    
    public int getmCaltanixPort() {
        return mCaltanixPort;
    }
    
    public String getmCaltanixHost() {
        return mCaltanixHost;
    }
    
    public String getVersion(){
    	// Returns a fixed SDK version string, independent of the host app's versionName.
    	return "1.0.20021";
    }
    public void submitPlayerInfo(Map<String, String> playerInfo){
    	if(playerInfo == null){
    		return;
    	}
    }
    /**
     * One record is shared by both slot maps. Re-registration swaps its callback in place, so both
     * indexes see the change.
     */
    private class Slot
    {
        public int slotId;
        public String slotName;
        public SlotListener callback;

        Slot()
        {

        }
    }

    /**
     * Static, so it keeps no reference to an outer instance. It finds the slot through the
     * singleton when each message is handled.
     */
    private static class SlotHandler extends Handler
    {
        SlotHandler()
        {
            super();
        }

        @Override
        public void handleMessage(Message msg)
        {
            int slotId = msg.what;

            PTController controller = PTController.instance();

            // The lookup happens when the message is handled, not when it is sent. A slot
            // unregistered in between receives nothing, and a re-registered name's new callback
            // receives it.
            Slot slot = controller.mSlotsById.get(slotId);
            if (slot != null)
            {
                // msg.obj is cast without a check. It is whatever map was given to slotMessage,
                // possibly null.
                slot.callback.slotHandled(slot.slotName, (Map<String, Object>) msg.obj);
            }

            super.handleMessage(msg);
        }
    }
}
