/*
 * Holds the string keys, event identifiers, plugin names, plugin ids shaped like class names,
 * tracking event names and integer request codes, grouped by the region comments. As interface
 * fields every value is implicitly public static final, and each String or int here is a
 * compile-time constant that the compiler copies into the code that uses it. So a changed value
 * reaches another module only after that module is recompiled. Code on two sides of an exchange
 * agrees only through these exact strings, so refer to the constant rather than retyping the text.
 * Where values in different groups are equal, that is noted at the spot.
 */
package com.ralnelia.lohsy.ljsomsh;

/**
 * 
 * SDK常量,通用常亮字段定义在此处
 * 
 *
 */
public interface PTConstants {
    
    /**
     * A dotted package-style name; MO_SCHEME below is its middle segment alone, with no colon or
     * slashes.
     */
    String MO_PACKAGE_NAME = "com.caltanix.mo";
    String MO_SCHEME = "caltanix";
    
    /**
     * The two sign-type values below are lower-case tokens, and plain String equality against them
     * is case-sensitive.
     */
    String PARAM_SIGN_TYPE = "sign_type";
    String SIGN_TYPE_MD5 = "md5";
    String SIGN_TYPE_RSA = "rsa";
    
    /**
     * These parameter names, like sign_type, are lowercase with no prefix, unlike the mosdk_ and
     * arg. keys elsewhere, which keeps them apart from both families.
     */
    String PARAM_SECRET = "secret";
    String PARAM_SIGN = "sign";
    
    /**
     * Three distinct lowercase tokens; any branch that compares against them must use these
     * constants, since APP_UPGRADE_TYPE further down is a key and not one of these values.
     */
    String UPGRADE_TYPE_WEB = "web";
    String UPGRADE_TYPE_MARKET = "market";
    String UPGRADE_TYPE_PACKAGE = "package";
    
    /**
     * Hyphenated language tags: the two Chinese ones carry a script subtag (Hans, Hant) instead of
     * a region, and LOCALE_EN has no region at all, so matching on the language part alone cannot
     * tell the Chinese variants apart.
     */
    String LOCALE_KO_KR = "ko-KR";
    String LOCALE_ZH_HANS = "zh-Hans";
    String LOCALE_ZH_HANT = "zh-Hant";
    String LOCALE_JA_JP = "ja-JP";
    String LOCALE_EN = "en";


    /**
     * Most ARG_ keys use the dotted arg. prefix, while the next two keys use the mosdk_ underscore
     * form; the two families share no prefix, so they never collide.
     */
    String ARG_URL = "arg.url";
    String ARG_MOSDK_LOCALE = "mosdk_locale";
    String ARG_MOSDK_PLUGINS = "mosdk_plugins";

    String ARG_ACTIVITY = "arg.activity";
    String ARG_APPLICATION = "arg.application";
    String ARG_AUTH_LISTENER = "arg.auth.listener";
    String ARG_AUTO = "arg.auto";
    String ARG_CHANNEL = "arg.channel";
    String ARG_CLASS = "arg.class";
    String ARG_CLOSABLE = "arg.closable";
    String ARG_CONTEXT = "arg.context";
    String ARG_EVENT_STATISTICS_NAME = "arg.event.statistics.name";
    String ARG_EVENT_STATISTICS_PARAM = "arg.event.statistics.param";
    String ARG_EXTRA_1 = "arg.extra.1";
    String ARG_EXTRA_2 = "arg.extra.2";
    String ARG_FRAGMENT_ACTIVITY = "arg.fragment.activity";
    String ARG_GUEST_ACCONT_ID = "arg.guest.account.id";
    String ARG_HOST = "arg.host";
    String ARG_I0 = "arg.i0";
    String ARG_I1 = "arg.i1";
    String ARG_I2 = "arg.i2";
    String ARG_I3 = "arg.i3";
    String ARG_I4 = "arg.i4";
    String ARG_I5 = "arg.i5";
    String ARG_I6 = "arg.i6";
    String ARG_I7 = "arg.i7";
    String ARG_I8 = "arg.i8";
    String ARG_I9 = "arg.i9";
    String ARG_INFO = "arg.info";
    String ARG_LISTENER = "arg.listener";
    String ARG_ORDER = "arg.order";
    String ARG_PARAMS = "arg.params";
    String ARG_PERMISSIONS = "arg.permissions";
    String ARG_PLACE = "arg.place";
    String ARG_PLUGIN = "arg.plugin";
    String ARG_PLUGINS = "arg.plugins";
    String ARG_PORT = "arg.port";
    String ARG_PRODUCT = "arg.product";
    String ARG_PRODUCT_NUMBER = "arg.product.number";
    String ARG_PROGRESS = "arg.progress";
    String ARG_RETURN = "arg.return";
    String ARG_ROLE = "arg.role";
    String ARG_SERVER = "arg.server";
    String ARG_USER = "arg.user";
    String ARG_USER_ID = "arg.user.id";
    String ARG_USER_NAME = "arg.user.name";
    String ARG_USER_bind_account = "arg.user.bindaccount";
    String ARG_VALUE = "arg.value";

    /**
     * Each auth id is auth. followed by a segment equal to the matching PLUGIN_Name_ value further
     * down, e.g. auth.google ends with PLUGIN_Name_GOOGLE.
     */
    String AUTH_ID_FACEBOOK = "auth.facebook";
    String AUTH_ID_GOOGLE = "auth.google";
    String AUTH_ID_CALTANIX = "auth.caltanix";

    /**
     * Despite the ARG_ prefix in the name, these values use the mosdk_ underscore form of the
     * configuration keys, not the dotted arg. form.
     */
    String ARG_MOSDK_PAY_HOST = "mosdk_pay_host";
    String ARG_MOSDK_PAY_PORT = "mosdk_pay_port";

    /**
     * 商店条款的链接1
     */
    String ARG_MOSDK_TERMS_URL1 = "mosdk_terms_url1";
    /**
     * 商店条款的链接2
     */
    String ARG_MOSDK_TERMS_URL2 = "mosdk_terms_url2";

    /**
     * Android包, AAS渠道号
     */
    String ARG_MOSDK_AAS_CHANNEL = "mosdk_aas_channel";
    /**
     * Android包, AAS跳转链接
     */
    String ARG_MOSDK_AAS_LINK = "mosdk_aas_link";

    String FACEBOOK_APP_LINK = "mosdk_facebook_app_link";

    /**
     * The six tip keys share the mosdk_tip_logic_ prefix and differ only in the final words, so
     * they must be looked up exactly as written here.
     */
    String mosdk_tip_logic_type = "mosdk_tip_logic_type";
    String mosdk_tip_logic_title = "mosdk_tip_logic_title";
    String mosdk_tip_logic_content = "mosdk_tip_logic_content";
    String mosdk_tip_logic_link = "mosdk_tip_logic_link";
    String mosdk_tip_logic_cancle_btn_title = "mosdk_tip_logic_cancle_btn_title";
    String mosdk_tip_logic_ok_btn_title = "mosdk_tip_logic_ok_btn_title";

    String mosdk_ip_check_enabled = "mosdk_ip_check_enabled";
    String mosdk_lan_check_enabled = "mosdk_lan_check_enabled";
    String mosdk_country_limits = "mosdk_country_limits";
    String mosdk_ip_limt_unkown_location_goto_offical = "mosdk_ip_limt_unkown_location_goto_offical";

    String mosdk_announcement_enable = "mosdk_announcement_enable";
    String mosdk_announcement_items = "mosdk_announcement_items";
    String mosdk_announcement_title = "mosdk_announcement_title";
    /**
     * Unlike its siblings, this value ends with an underscore; any key built from it or compared
     * with it must keep that underscore.
     */
    String mosdk_announcement_content = "mosdk_announcement_content_";

    /**
     * Values do not always follow the constant names: APP_NAME maps to a key ending in _app_id.
     * Look keys up through these constants instead of deriving them from the names.
     */
    String BILLING_CHANNEL = "mosdk_billing_channel";
    String APP_NAME = "mosdk_caltanix_app_id";
    String APP_KEY = "mosdk_app_key";
    String APPSFLYER_APP_ID = "mosdk_appsflyer_app_id";
    String APPSFLYER_APP_KEY = "mosdk_appsflyer_app_key";
    String PARTYTRACK_APP_ID = "mosdk_partytrack_app_id";
    String PARTYTRACK_APP_KEY = "mosdk_partytrack_app_key";
    String PARTYTRACK_DEBUG = "mosdk_partytrack_debug";
    String FACEBOOK_APP_ID = "mosdk_facebook_app_id";
    String FACEBOOK_APP_NAME = "mosdk_facebook_app_name";
    String FACEBOOK_AUTH_ENABLED = "mosdk_facebook_auth_enabled";
    String FACEBOOK_APP_SCHEME = "mosdk_facebook_app_scheme";
    String FACEBOOK_PERMISSIONS = "mosdk_facebook_permissions";
    String APP_SCREEN_MODIFIERS = "mosdk_app_screen_modifiers";
    String GOOGLE_IAB_PUBLIC_KEY = "mosdk_google_iab_public_key";
    String GOOGLE_AUTH_ENABLED = "mosdk_google_auth_enabled";
    String TALKINGDATA_APP_ID = "mosdk_talkingdata_app_id";

    /**
     * APP_UPGRADE_TYPE here is a key; the UPGRADE_TYPE_ constants near the top are the values, a
     * separate set of strings.
     */
    String SETTING_INVISIBLE = "mosdk_setting_invisible";
    String APP_UPGRADE_FORCED = "mosdk_app_upgrade_forced";
    String APP_UPGRADE_TYPE = "mosdk_app_upgrade_type";
    String APP_UPGRADE_LINK = "mosdk_app_upgrade_link";

    String MOL_APP_ID        = "mosdk_mol_app_id";
    String MOL_APP_KEY       = "mosdk_mol_app_key";
    String APP_ICON_INVISIBLE = "mosdk_app_icon_invisible";
    String MO_ICON_VISIBLE  = "mosdk_mo_icon_visible";
    //bugly
    String Bugly_app_id = "mosdk_bugly_app_id";
    String Bugly_app_key =  "mosdk_bugly_app_key";


    //是否从服务器获取支付记录
    String mosdk_platform_should_get_pay_record_from_server = "mosdk_platform_should_get_pay_record_from_server";

    //region 调试设置

    /**
     * 日志输出开关的配置键
     */
    String mosdk_Log_Enable = "mosdk_log_enable";

    //endregion

    //region 插件名

    String PLUGIN_Name_TEST = "test";
    /**
     * Plugin names are short tokens, all lowercase except chinaPay, so case-sensitive comparisons
     * must use chinaPay exactly.
     */
    String PLUGIN_Name_CALTANIX = "caltanix";
    String PLUGIN_Name_TALKING_DATA = "talkingdata";
    String PLUGIN_Name_APPS_FLYER = "appsflyer";
    String PLUGIN_Name_FACEBOOK = "facebook";
    String PLUGIN_Name_GOOGLE = "google";
    String PLUGIN_Name_MYCARD = "mycard";
    String PLUGIN_Name_PARTY_TRACE = "partytrack";
    String PLUGIN_Name_ONESTORE = "onestore";
    String PLUGIN_Name_MOL = "mol";
    String PLUGIN_Name_CAFE = "cafe";
    String PLUGIN_Name_China = "chinaPay";
    String PLUGIN_Name_Aliay = "alipay";
    String PLUGIN_Name_WeChatPay = "wechatpay";
    String PLUGIN_Name_KAKAO = "kakao";
    String PLUGIN_Name_PAYPAL = "paypal";
    String PLUGIN_Name_GameControl = "gamecontrol";
    String PLUGIN_Name_FoaltWindow = "floatwindow";
    String PLUGIN_Name_Helpshft = "helpshft";
    String PLUGIN_Name_Bugly = "bugly";

    String PLUGIN_Name_IGAWORKS="igaworks";
    String PLUGIN_Name_wyzf="wyzf";
    //endregion

    //region 插件ID

    String PLUGIN_ID_TEST = "com.ralnelia.lohsy.ljsomsh.test.Plugin";
    /**
     * Each id is a string shaped like a fully qualified class name ending in .Plugin under a
     * subpackage of this package. The id for PLUGIN_Name_CALTANIX uses the segment ptkj, so an id
     * cannot be built from a name by plain substitution.
     */
    String PLUGIN_ID_CALTANIX = "com.ralnelia.lohsy.ljsomsh.ptkj.Plugin";
    String PLUGIN_ID_TALKING_DATA = "com.ralnelia.lohsy.ljsomsh.talkingdata.Plugin";
    String PLUGIN_ID_APPS_FLYER = "com.ralnelia.lohsy.ljsomsh.appsflyer.Plugin";
    String PLUGIN_ID_FACEBOOK = "com.ralnelia.lohsy.ljsomsh.facebook.Plugin";
    String PLUGIN_ID_GOOGLE = "com.ralnelia.lohsy.ljsomsh.google.Plugin";
    String PLUGIN_ID_MYCARD = "com.ralnelia.lohsy.ljsomsh.mycard.Plugin";
    String PLUGIN_ID_PARTY_TRACE = "com.ralnelia.lohsy.ljsomsh.partytrack.Plugin";
    String PLUGIN_ID_ONESTORE = "com.ralnelia.lohsy.ljsomsh.onestore.Plugin";
    String PLUGIN_ID_MOL = "com.ralnelia.lohsy.ljsomsh.mol.Plugin";
    String PLUGIN_ID_CAFE = "com.ralnelia.lohsy.ljsomsh.cafe.Plugin";
    String PLUGIN_ID_China = "com.ralnelia.lohsy.ljsomsh.chinaPay.Plugin";
    /**
     * These two ids extend the chinaPay path of PLUGIN_ID_China by one more segment, so a prefix
     * test on that path matches all three ids.
     */
    String PLUGIN_ID_Aliay = "com.ralnelia.lohsy.ljsomsh.chinaPay.alipay.Plugin";
    String PLUGIN_ID_WeChatPay = "com.ralnelia.lohsy.ljsomsh.chinaPay.wechatpay.Plugin";
    String PLUGIN_ID_KAKAO = "com.ralnelia.lohsy.ljsomsh.kakao.Plugin";
    String PLUGIN_ID_PAYPAL = "com.ralnelia.lohsy.ljsomsh.paypal.Plugin";
    String PLUGIN_ID_GameControl = "com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin";
    String PLUGIN_ID_FoaltWindow = "com.ralnelia.lohsy.ljsomsh.floatwindow.Plugin";
    String PLUGIN_ID_Helpshft = "com.ralnelia.lohsy.ljsomsh.helpshft.Plugin";
    String PLUGIN_ID_Bugly = "com.ralnelia.lohsy.ljsomsh.bugly.Plugin";
    String PLUGIN_ID_IGAWORKS="com.ralnelia.lohsy.ljsomsh.igaworks.Plugin";
    String PLUGIN_ID_wyzf="com.ralnelia.lohsy.ljsomsh.wyzf.Plugin";
    //endregion

    //region 插件特有字段, 各种自定义事件的参数, 只存在于部分插件中

    /** [Plugin.FACEBOOK] 分享时的titile */
    String FACEBOOK_SHARE_TITLE = "mosdk_facebook_share_title";
    /** [Plugin.FACEBOOK] 分享时的内容 */
    String FACEBOOK_SHARE_MSG = "mosdk_facebook_share_msg";
    /** [Plugin.FACEBOOK] 分享时的图片url */
    String FACEBOOK_SHARE_IMG = "mosdk_facebook_share_img";
    /** [Plugin.FACEBOOK] 分享时的内容链接 */
    String FACEBOOK_SHARE_URL = "mosdk_facebook_share_url";
    /** [Plugin.FACEBOOK] 邀请好友时的标题 */
    String FACEBOOK_INVITE_TITLE = "mosdk_facebook_invite_title";
    /** [Plugin.FACEBOOK] 邀请好友时的内容 */
    String FACEBOOK_INVITE_MSG = "mosdk_facebook_invite_msg";

    /**
     * Request code 300 stands apart from the 100–110 block and the hex codes below, and every int
     * request code in this interface is distinct.
     */
    int    mosdk_float_window_alter_window_request_code = 300;

    /**
     * These keys use underscores after an arg_ prefix, unlike the dotted ARG_ keys, so the two
     * families cannot share a value.
     */
    String arg_floatwindow_activity = "arg_floatwindow_activity";
    String arg_floatwindow_gameuser = "arg_floatwindow_gameuser";
    String arg_helpshft_activity = "arg_helpshft_activity";

   //endregion


    /**
     * 新用户玩家的自定义事件打点
     */
    String mosdk_appflayer_custom_dot_auth_success = "first chushihua"; // 1.鉴权成功
    /**
     * The values are exact event names, kept with their inner spaces (e.g. login success, small
     * games); anything that compares with or reports on these names needs the same spelling and
     * spacing.
     */
    String mosdk_appflayer_custom_dot_guest_loin_success = "guestloginok"; // 2.游客登录成功
    String mosdk_appflayer_custom_dot_guest_login_failed = "guestloginfail"; // 3.游客登录失败
    String mosdk_appflayer_custom_dot_clicked_guest_login_btn = "guestlogin"; // 4.点击游客登录按钮
    String mosdk_appflayer_custom_dot_selecet_gameserver = "gameserver"; // 5.选择了服务器
    String mosdk_appflayer_custom_dot_login_success = "login success"; // 6.登录成功
    String mosdk_appflayer_custom_dot_create_role = "role"; // 7.创建角色成功
    String mosdk_appflayer_custom_dot_throughTheNoviceTutorial = "novicetutorial"; // 8.完成游戏新手教程
    String mosdk_appflayer_custom_dot_clicked_register_btn_in_login_page = "signip"; // 9.点击了登录页面的注册按钮
    String mosdk_appflayer_custom_dot_clicked_register_btn_in_register_page = "join"; // 10.点击了注册页的注册按钮
    String mosdk_appflayer_custom_dot_register_success = "joinok"; // 11.注册成功
    String mosdk_appflayer_custom_dot_register_failed = "joinfail"; // 12.注册失败
    String mosdk_appflayer_custom_dot_ip_unlimited = "nchushihua ok"; // 13.ip ok
    String mosdk_appflayer_custom_dot_ip_limited = "chushihua black"; // 14.IP限制
    String mosdk_appflayer_custom_dot_facebook_login_success = "fbloginok"; // FB登录成功
    String mosdk_appflayer_custom_dot_facebook_login_failed = "fbloginfail"; // FB登录失败
    String mosdk_appflayer_custom_dot_google_login_success = "gploginok"; // GP登录成功
    String mosdk_appflayer_custom_dot_google_login_failed = "gploginfail"; // GP登錄失敗
    String mosdk_appflayer_custom_dot_clicked_google_login_btn = "gplogin"; // 点击gp登录按钮
    String mosdk_appflayer_custom_dot_clicked_facebook_btn = "fblogin"; // 点击fb登录按钮
    String mosdk_appflayer_custom_dot_load_small_game = "small games";
    String mosdk_appflayer_custom_dot_load_official_game = "normal games";
    String mosdk_appflayer_custom_dot_login_page_appear = "login SDK";
    /**
     * Although it sits among the event names, this value is a mosdk_ key of the configuration
     * kind, not an event name.
     */
    String mosdk_login_page_find_pw_btn_visible = "mosdk_login_page_find_pw_btn_visible";



    /**
     * Both game-control keys share the mosdk_game_control_small_game_ prefix and differ only in
     * url versus enable.
     */
    String mosdk_game_control_small_game_url = "mosdk_game_control_small_game_url";
    String mosdk_game_control_small_game_enable = "mosdk_game_control_small_game_enable";

    //region 插件自定义事件

    /** 用户登录相关事件 */
    String EVENT_PLATFORM_USER = "event.platform.user";
    /**调用登录*/
    String EVENT_PLATFORM_LOGIN              = "event.platform.login";
    /**登录后*/
    String EVENT_PLATFORM_LOGINED            = "event.platform.billing.logined";
    /**调用登出*/
    String EVENT_PLATFORM_LOGOUT             = "event.platform.logout";
    /**登出后*/
    String EVENT_PLATFORM_LOGOUTED           = "event.platform.billing.logouted";


    /** 用户支付相关事件 */
    String EVENT_PLATFORM_BILLING_START      = "event.platform.billing.start";
    /**
     * The billing start and end ids share the event.platform.billing. prefix with the values of
     * EVENT_PLATFORM_LOGINED and EVENT_PLATFORM_LOGOUTED, so matching events by that prefix also
     * catches those two.
     */
    String EVENT_PLATFORM_BILLING_END        = "event.platform.billing.end";
    /**请求商品*/
    String EVENT_PLATFORM_PRODUCTS           = "event.platform.products";
    /**拉取支付记录*/
    String EVENT_PLATFORM_PAYMENTLIST        = "event.platform.paymentlist";
    /**调用购买*/
    String EVENT_PLATFORM_PURCHASE           = "event.platform.purcharse";
    /**购买后 接口回调调用后激活*/
    String EVENT_PLATFORM_PURCHASE_RECORD    = "event.platform.purcharse.record";
    /**显示浮动框*/
    String EVENT_floatwindow_showfloatwindow = "event.platform.floatwindow.showfloatwindow";
    /**隐藏浮动框*/
    String EVENT_floatwindow_dismissfloatwindow = "EVENT_floatwindow_dismissfloatwindow";
    /**帮助与反馈 - 显示会话列表*/
    String EVENT_helpshft_showConversation   = "event.platform.helpshft.showConversation";
    /**帮助与反馈 - 显示常见问题*/
    String EVENT_helpshft_showFAQs           = "event.platform.helpshdt.showFAQs";
    /**事件统计*/
    String EVENT_PLATFORM_EVENT_STATISTICS 		= "event.platform.event.statistics";


    /**
     * 弹窗提示, 展示logo
     */
    String EVENT_PLATFORM_UC_LOGO = "event.platform.uc.logo";
    /**
     * 打开指定的链接, 会先校验登录态
     */
    String EVENT_PLATFORM_UC = "event.platform.uc";


    /** 微信支付事件 */
    /**接口调用进行微信支付*/
    String EVENT_wechat_pay = "event.platform.wechat.pay";
    /**由渠道传给mo的，用户通过微信把钱打到微信账号中取得的成功回调事件id*/
    String EVENT_wechat_pay_money_to_wx_success = "event.platform.wechat.pay.money.to.wx.success";

    /** 支付宝支付事件 */
    String EVENT_alipay_start = "event.platform.alipay.start";

    /** IP 获取事件 */
    /**获取IP*/
    String EVENT_PLATFORM_get_ip_status = "event.platform.ip.status";

    /**打开游戏流程控制的游戏页面事件*/
    String EVENT_PLATFORM_game_flow_without_control = "event.platform.game.flow.without.control";
    /**请求游戏流程的过度页面事件*/
    String EVENT_PLATFORM_game_flow_under_control = "event.platform.game.flow.under.control";

    String EVENT_PLATFORM_should_goto_server0 = "event.platform.should.goto.server0";

    String EVENT_PLATFORM_request_permission = "event.platform.request.permission";

    String EVENT_PLATFORM_request_multiply_permissions = "event.platform.request.multiply.permissions";

    String EVENT_PLATFORM_GET_server_Status = "event.platform.get.server.status";

    //region webpay mostore welcome activity

    String arg_platform_reuqest_permission_permission = "arg_platform_reuqest_permission_permission";
    String arg_platform_reuqest_permission_activity = "arg_platform_reuqest_permission_activity";

    String arg_webpay_mo_locale = "arg_webpay_mo_locale";
    String EVENT_webpay_start = "event.platform.webpay.start";
    /**
     * These two keys repeat the exact values of ARG_SERVER and ARG_ROLE, so a map filled under
     * either pair of constants reads the same under the other pair.
     */
    String arg_webpay_mo_gameserver = "arg.server";
    String arg_webpay_mo_gamerole = "arg.role";
    String arg_webpay_mo_appid = "arg_webpay_mo_appid";
    String arg_webpay_mo_activity = "arg_webpay_mo_activity";

    /**
     * The five webpay result keys share webpay_buy_product_success_ and have no arg prefix, so
     * they cannot collide with the arg_webpay_ keys above.
     */
    String arg_webpay_buy_product_success_channel = "webpay_buy_product_success_channel";
    String arg_webpay_buy_product_success_orderId = "webpay_buy_product_success_orderId";
    String arg_webpay_buy_product_success_productId = "webpay_buy_product_success_productId";
    String arg_webpay_buy_product_success_state = "webpay_buy_product_success_state";
    String arg_webpay_buy_product_success_message = "webpay_buy_product_success_message";

    String mosdk_third_libs_login = "mosdk_third_libs_login";
    String mosdk_third_login_gl_title = "mosdk_third_login_gl_title";
    String mosdk_third_login_fb_title = "mosdk_third_login_fb_title";
    String mosdk_third_login_gt_title = "mosdk_third_login_gt_title";
    /**
     * The gp extra keys all start with mosdk_gp_extral_pay_ and end in mixed-case words such as
     * SkuSuffix and customOrderId, which a case-sensitive lookup must match exactly.
     */
    String mosdk_gp_extral_pay_plugin_package_name = "mosdk_gp_extral_pay_plugin_package_name";
    String mosdk_gp_extral_pay_SkuSuffix = "mosdk_gp_extral_pay_SkuSuffix";
    String mosdk_gp_extral_pay_scheme = "mosdk_gp_extral_pay_scheme";
    String mosdk_gp_extral_pay_enableDebugLogging = "mosdk_gp_extral_pay_enableDebugLogging";
    String mosdk_gp_extral_pay_customOrderId = "mosdk_gp_extral_pay_customOrderId";
    String mosdk_gp_extral_pay_base64EncodedPublicKey = "mosdk_gp_extral_pay_base64EncodedPublicKey";
    String mosdk_gp_extral_pay_paymentAvtivityReturnCode = "mosdk_gp_extral_pay_paymentAvtivityReturnCode";




    /**
     * The name says third_pay_styles but the value is mosdk_gppackage_thirdpay_options; the same
     * gppackage form appears in the form-title and enable keys below.
     */
    String mosdk_third_pay_styles = "mosdk_gppackage_thirdpay_options";
    /**
     * The style tokens mycard, mol and paypal equal PLUGIN_Name_MYCARD, PLUGIN_Name_MOL and
     * PLUGIN_Name_PAYPAL. gp, gpextra, ali, paymentwall and others match no plugin name.
     */
    String mosdk_third_pay_style_gpextra    = "gpextra";
    String mosdk_third_pay_style_gp         = "gp";
    String mosdk_third_pay_style_mycard     = "mycard";
    String mosdk_third_pay_style_mol        = "mol";
    String mosdk_third_pay_style_ali        = "ali";
    String mosdk_third_pay_style_paymentwall= "paymentwall";
    String mosdk_third_pay_style_paypal     = "paypal";
    String mosdk_third_pay_style_others     = "others";

    String mosdk_third_pay_form_title = "mosdk_gppackage_thirdpay_form_title";

    /**
     * google play 打包, 第三方支付开关
     */
    String mosdk_third_pay_enable =  "mosdk_gppackage_thirdpay_enable";




    /**
     * This fallback token contains spaces, so it can never equal any of the single-word style
     * tokens above.
     */
    String mosdk_third_pay_style_unkown_pay = "unkown pay style";


    //region caltanix activity启动请求码

    int mosdk_caltanix_CODE_RECORD_AUDIO = 100;
    /**
     * Request codes continue from 100 one by one in declaration order up to 108, then 109 and 110;
     * a new code must avoid this block and 300.
     */
    int mosdk_caltanix_CODE_GET_ACCOUNTS = 101;
    int mosdk_caltanix_CODE_READ_PHONE_STATE = 102;
    int mosdk_caltanix_CODE_CALL_PHONE = 103;
    int mosdk_caltanix_CODE_CAMERA = 104;
    int mosdk_caltanix_CODE_ACCESS_FINE_LOCATION = 105;
    int mosdk_caltanix_CODE_ACCESS_COARSE_LOCATION = 106;
    int mosdk_caltanix_CODE_READ_EXTERNAL_STORAGE = 107;
    int mosdk_caltanix_CODE_WRITE_EXTERNAL_STORAGE = 108;

    int mosdk_caltanix_CODE_MULTI_PERMISSION = 109;

    int mosdk_caltanix_CODE_settings_page = 110;



    /**
     * In decimal these hex codes are 4660, 22136 and 38484; each fits in 16 bits, and none
     * overlaps the 100–110 block or 300.
     */
    int mosdk_google_REQUEST_GOOGLE_SIGN_IN = 0x1234;
    int mosdk_google_PURCHASE_REQUEST_CODE = 0x5678;

    int mosdk_google_plugin_paymentAvtivityReturnCode = 0x9654;

    //endregion

    String ONESTORE_APP_ID = "mosdk_onestore_app_id";
    /**
     * These keys follow the mosdk_ underscore form of the other configuration keys; the values a
     * mode may take are not listed in this interface.
     */
    String ONESTORE_MODE = "mosdk_onestore_mode";
    String PAYPAL_CLIENT_ID = "mosdk_paypal_client_id";
    String PAYPAL_MERCHANT= "mosdk_paypal_merchant";
}
