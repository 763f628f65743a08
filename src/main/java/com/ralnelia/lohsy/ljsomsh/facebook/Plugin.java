/*
 * Connects the Facebook SDK to the PTController for login, sharing, purchase logging and app
 * activation events. pluginInit validates a set of config values, initialises the SDK and a Share
 * helper, and registers this object as auth provider, Facebook share provider and controller
 * listener. login creates a CallbackManager and hooks it to LoginManager; logout then starts a
 * read-permission login on an Activity. Activity results go to pluginActivityResult, which feeds
 * the Share and the CallbackManager; the SDK then calls onSuccess, onCancel or onError, and each
 * relays to the single AuthCallBack. accept logs completed purchases to AppEventsLogger.
 */
package com.ralnelia.lohsy.ljsomsh.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.caltanix.sdk.facebook.Share;
import com.ralnelia.lohsy.ljsomsh.AuthCallBack;
import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.PTShareType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Plugin
		implements
		FacebookCallback, MOAuth, PTModule, PTConstants, ParamFilter {
	/**
	 * Each construction overwrites the static instance, so getInstance returns the newest object.
	 * Share is created here rather than in pluginInit, so pluginOnDestroy and pluginActivityResult
	 * can reach it even before init.
	 */
	public Plugin() {
		instance = this;
		permissions = new Vector<String>();
		permissions.addElement("public_profile");
		share = new Share();
	}

	/**
	 * Auth is added to the controller before any config check, so a later missing value returns
	 * false with the auth still registered. inited is set before the Share step, so if that step
	 * fails, later calls still return true at once.
	 */
	public boolean pluginInit(Context ctx) {
		if (inited) {
			PTLog.info("FBClient.pluginInit: re-inited");
			return true;
		}

		if (ctx == null) {
			PTLog.info("FBClient.pluginInit: invalid context");
			return false;
		}

		String v;
		PTController pc = PTController.instance();

		// DisableAuth is the constant "N", so addAuth is always called, and a false result aborts
		// init.
		String DisableAuth = "N";
		if (!DisableAuth.equals("Y")
				&& !PTController.instance().addAuth(this)) {
			PTLog.info("FBClient.pluginInit: can not add auth");
			return false;
		}

		String id = pc.getValue("mosdk_facebook_app_id");
		if (id == null || id.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid app id");
			return false;
		}

		String name = pc.getValue("mosdk_facebook_app_name");
		if (name == null || name.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid app name");
			return false;
		}

		// The do/while(false) lets break skip the merge when no extra permissions are configured.
		// For example "email;;public_profile;user_friends" adds "email" and "user_friends", drops
		// the empty piece and skips the duplicate "public_profile".
		do {
			v = pc.getValue("mosdk_facebook_permissions");
			if (v == null || v.isEmpty()) {
				break;
			}
			String[] perms = v.split(";");
			Vector<String> ps = permissions;
			for (String p : perms) {
				if (p == null || p.isEmpty()) {
					continue;
				}

				if (!ps.contains(p)) {
					ps.addElement(p);
				}
			}
		} while (false);

		String link = pc.getValue("mosdk_facebook_app_link");
		if (link == null || link.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid app link");
			return false;
		}

		v = pc.getValue("mosdk_facebook_share_title");
		if (v == null || v.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid share title");
			return false;
		}

		shareTitle = v;

		v = pc.getValue("mosdk_facebook_share_msg");
		if (v == null || v.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid share message");
			return false;
		}

		shareMsg = v;

		v = pc.getValue("mosdk_facebook_share_img");
		if (v == null || v.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid share image");
			return false;
		}

		shareImg = v;

		v = pc.getValue("mosdk_facebook_share_url");
		if (v == null || v.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid share url");
			return false;
		}

		shareUrl = v;

		v = pc.getValue("mosdk_facebook_invite_msg");
		if (v == null || v.isEmpty()) {
			PTLog.info("FBClient.pluginInit: invalid invite message");
			return false;
		}

		inviteMsg = v;

		// Id and name are set before sdkInitialize so the SDK starts with them.
		FacebookSdk.setApplicationId(id);
		FacebookSdk.setApplicationName(name);
		FacebookSdk.sdkInitialize(ctx);

		appId = id;
		appName = name;
		appLink = link;

		inited = true;
		PTLog.info("FBClient.pluginInit: inited");

		// init share
		Share facebook_share = this.share;
		// Share.init gets the context under "arg.context"; only after that succeeds is it
		// registered for PTShareType.Facebook.
		Map<String, Object> share_param = new HashMap<String, Object>();
		share_param.put("arg.context", ctx);
		if (!facebook_share.init(share_param))
			return false;
		if (!PTController.instance().setShare(PTShareType.Facebook,
				facebook_share)) {
			PTLog.info("facebook share.pluginInit: invalid context");
			return false;
		}

		return registerListener();
	}

	/**
	 * Dropping callbackManager makes isLoggedIn return false and stops pluginActivityResult from
	 * forwarding to it.
	 */
	public void pluginDestory() {
		if (callbackManager != null) {
			callbackManager = null;
		}

		PTController c = PTController.instance();
		c.removeAuth(this);
		c.removeListener(this);
	}

	public void pluginOnDestroy(Context ctx) {
		if (share != null)
			share.dismissSnsView();
	}

	/**
	 * Both hooks act only after a successful init and always return false.
	 */
	public boolean pluginActived(Context ctx) {
		if (!inited)
			return false;

		PTLog.info("Facebook: actived");
		AppEventsLogger.activateApp(ctx);
		return false;
	}

	public boolean pluginInactived(Context ctx) {
		if (!inited)
			return false;

		AppEventsLogger.deactivateApp(ctx);
		PTLog.info("Facebook: inactived");
		return false;
	}

	public boolean pluginNewIntent(Activity act, Intent data) {
		return false;
	}

	public boolean pluginActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
		PTLog.info("Facebook: ===================================pluginActivityResult");
		// request codes handled elsewhere are ignored
		if (mosdk_google_PURCHASE_REQUEST_CODE == requestCode || mosdk_google_plugin_paymentAvtivityReturnCode == requestCode
				|| mosdk_google_REQUEST_GOOGLE_SIGN_IN == requestCode)
			return false;
		// Results are OR-ed, so the method reports handled if either the Share or the
		// CallbackManager consumed the result.
		boolean result = false;
		CallbackManager cm = callbackManager;
		Share facebook_share = share;
		if (facebook_share != null) {
			// Share sees every other result first; then a login callback manager, if one exists.
			result = facebook_share.onActivityResult(requestCode, resultCode, data);
		}
		if (cm != null)
			result |= cm.onActivityResult(requestCode, resultCode, data);
		return result;
	}

	// auth
	public boolean login(Map<String, Object> params) {
		if (params == null) {
			PTLog.info("FBClient.tpInit: invalid params");
			return false;
		}

		// Each call replaces any earlier CallbackManager with a new one registered on
		// LoginManager. isLoggedIn only tells whether one exists, not whether a Facebook session
		// is open.
		CallbackManager cm = CallbackManager.Factory.create();
		callbackManager = cm;
		LoginManager.getInstance().registerCallback(cm, this);
		PTLog.info("FBClient.authInit: inited");
		return true;

	}

	public boolean isLoggedIn() {
		return callbackManager != null;
	}

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void addAuthListener(AuthCallBack l) {
		authListener = l;
	}

	public void logout(Map<String, Object> params) {
		Collection<String> coll = new Vector<String>();

		AuthCallBack l = authListener;
		if (l == null) {
			PTLog.info("FBClient.authLogin: invalid listener");
			return;
		}

		Object arg = params.get("arg.activity");
		// Needs a listener and an Activity; with no listener it returns silently, with no Activity
		// it reports MOERROR_ARGS_ERROR.
		if (arg == null || !(arg instanceof Activity)) {
			PTLog.info("FBClient.authLogin: invalid activity");
			l.authLoginFailure(this, new PTError(PTError.MOERROR_ARGS_ERROR,
					"Invalid activity"));
			return;
		}

		Activity act = (Activity) arg;
		boolean invalid = true;

		// The inner loop sets invalid to false when permissions are absent, which uses the
		// configured list, or when a String[] yields at least one non-empty entry. For example
		// {"", "email"} becomes ["email"]. Any other type, or an array of only empty or null
		// entries, falls through to the MOERROR_ARGS_ERROR report.
		do {
			do {
				arg = params.get("arg.permissions");
				if (arg == null) {
					coll.addAll(permissions);
					invalid = false;
					break;
				}

				if (!(arg instanceof String[])) {
					break;
				}

				for (String p : (String[]) arg) {
					if (p == null || p.isEmpty()) {
						continue;
					}
					coll.add(p);
				}

				if (!coll.isEmpty()) {
					invalid = false;
				}
			} while (false);

			if (!invalid) {
				break;
			}

			PTLog.info("FBClient.authLogin: invalid permissions");
			if (l != null) {
				l.authLoginFailure(this, new PTError(PTError.MOERROR_ARGS_ERROR,
						"Invalid permissions"));
			}
			return;
		} while (false);

		PTLog.info("FBClient.authLogin: permissions - " + coll);
		LoginManager.getInstance().logInWithReadPermissions(act, coll);
	}

	/**
	 * Both values come from handleLoginResult. getNickname gives the Facebook user id and getEmail
	 * the access token, and each is null until a login succeeds with a listener set.
	 */
	public String getNickname() {
		return userId;
	}

	public String getEmail() {
		return token;
	}

	/**
	 * The cast relies on this object being registered with LoginManager, which delivers a
	 * LoginResult.
	 */
	public void onSuccess(Object obj) {
		handleLoginResult((LoginResult) obj);
	}

	/**
	 * With no listener set, the result is dropped and userId and token keep their old values.
	 */
	public void handleLoginResult(LoginResult result) {
		PTLog.info("FBClient.onSuccess");
		AuthCallBack l = authListener;
		if (l == null) {
			PTLog.info("FBClient.onSuccess: invalid listener");
			return;
		}

		AccessToken accessToken = result.getAccessToken();
		userId = accessToken.getUserId();
		token = accessToken.getToken();
		loginExtra = "";
		l.authLoginSuccess(this);
	}

	public void onCancel() {
		PTLog.info("FBClient.onCancel");
		AuthCallBack l = authListener;
		if (l == null) {
			PTLog.info("FBClient.onCancel: invalid listener");
			return;
		}
		l.authLoginCancelled(this);
	}

	public void onError(FacebookException ex) {
		String info = "";
		if (ex != null) {
			info = ex.toString();
		}
		PTLog.info("FBClient.onError: " + info);

		AuthCallBack l = authListener;
		if (l == null) {
			PTLog.info("FBClient.onError: invalid listener");
			return;
		}
		// A null exception is reported with an empty message and MOERROR_INTERNAL_ERROR.
		l.authLoginFailure(this, new PTError(PTError.MOERROR_INTERNAL_ERROR, info));
	}

	// tracking
	public boolean accept(NamedParams params) {
		// Always returns false, so the params are not claimed. Only "event.platform.billing.end"
		// with a PTGoods under "arg.product" and a Context under "arg.context" logs anything.
		// "event.platform.billing.start" and other names do nothing.
		if (!inited || params == null) {
			return false;
		}

		String name = params.getName();
		if (name == null || name.isEmpty()) {
			return false;
		}

		switch (name) {
		case "event.platform.billing.start":
			break;
		case "event.platform.billing.end": {
			Object arg = params.get("arg.product");
			if (arg == null || !(arg instanceof PTGoods)) {
				break;
			}

			PTGoods goods = (PTGoods) arg;

			arg = params.get("arg.context");
			if (arg == null || !(arg instanceof Context)) {
				break;
			}

			Context ctx = (Context) arg;
			String type = goods.getType();
			String cc = goods.getCurrencyCode();
			// Other goods use their own float price and currency code; Currency.getInstance throws
			// IllegalArgumentException if the code is not a supported ISO 4217 code.
			float price = goods.getFloatPrice();

			if ("mycard".equals(type)) {
				cc = "USD";
				// For "mycard" goods the micros amount is multiplied by 0.032 and logged as USD;
				// for example 1,000,000 micros logs 0.032.
				price = goods.getPriceAmountMicros() / 1000000f * PTGoods.EX_MC_PT_USD;
			}
			PTLog.info("FBClient.eventTriggered:" + price + ":" + cc);
			AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
			logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(cc));
			break;
		}
		}
		return false;
	}

	/**
	 * Returns one of three fixed key strings picked by size; it stays empty only if none of the
	 * three cases match.
	 */
	public String getPictureUrl(SIZE s) {
		String url = "";
		switch (s) {
		case SMALL:
			url = "mosdk_facebook_icon_48";
			break;
		case MIDDLE:
			url = "mosdk_facebook_icon_96";
			break;
		case LARGE:
			url = "mosdk_facebook_icon_120";
			break;
		}
		return url;
	}

	/**
	 * The values here are fixed strings; the real token and user id from a login are returned by
	 * getEmail and getNickname.
	 */
	public String getToken() {
		return "auth.facebook";
	}

	public String getUserId() {
		return "mosdk_facebook_str_title";
	}

	public String pluginId() {
		return "com.ralnelia.lohsy.ljsomsh.facebook.Plugin";
	}

	public String pluginName() {
		return "Facebook SDK";
	}

	public String pluginVersion() {
		return "4.5.1";
	}

	public String pluginInVersion() {
		return "1.0.10005";
	}

	public String getAppLink() {
		return appLink;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareMsg() {
		return shareMsg;
	}

	public String getShareImg() {
		return shareImg;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getInviteMsg() {
		return inviteMsg;
	}

	/**
	 * Null until a Plugin has been constructed.
	 */
	public static Plugin getInstance() {
		return instance;
	}

	private boolean registerListener() {
		PTController c = PTController.instance();
		c.addListener(this);
		return true;
	}

	private static Plugin instance;
	/**
	 * Starts as ["public_profile"] and grows with configured permissions; logout uses it when no
	 * permissions are passed.
	 */
	private Vector<String> permissions;
	private String userId;
	private String token;
	private String loginExtra;
	private String appId;
	private String appName;
	private String appLink;
	/**
	 * Receives every login outcome; when null, the success, cancel and error callbacks only log.
	 */
	private AuthCallBack authListener;
	private String shareTitle;
	private String shareMsg;
	private String shareImg;
	private String shareUrl;
	private String inviteMsg;
	private boolean inited;
	/**
	 * Non-null from login until pluginDestory.
	 */
	private CallbackManager callbackManager;
	private Share share;
}
