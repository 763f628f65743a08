/*
 * Acts as a payment module: on a web-pay start event it stores the buyer's server, role, product
 * and extras, then shows a dialog for choosing a pay style. Most choices either re-trigger a
 * controller event with the stored fields or open WebViewActivity with them as extras. The
 * extra-plugin choice first checks that the configured plugin package is installed; if it is not,
 * it opens the store page and waits for a package broadcast. Once the plugin is ready, a
 * background thread posts a create-order request and reports to a controller slot, whose handler
 * launches the plugin's PaymentActivity for a result. That result starts a second background
 * complete-order request, whose slot handler reports success or failure to the trade listener;
 * every step reads the fields set in accept, so accept must run first.
 */
package com.ralnelia.lohsy.ljsomsh.wyzf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.OrderInfo;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.PTTradeCallBack;
import com.ralnelia.lohsy.ljsomsh.PayManager;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;
import com.ralnelia.lohsy.ljsomsh.SlotListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin implements
		PTModule,
		PTConstants,
		PayManager,
		ParamFilter,
		SlotListener,
		PluginInstallListener.InstallCallback,
		PayStyleAdapter.PayStyleListener {
	
	/**
	 * Tag returned by getTag; queryGoods accepts only goods whose type equals this same string.
	 */
	private static final String TRADE_CHANNEL = "mol";
	/**
	 * Channel name sent in both order requests and placed in the billing-end event to mark the
	 * extra-plugin route.
	 */
	private static final String EXT_CHANNEL = "gpextra";

	/**
	 * Purchase context copied from the latest start event in accept; the selection callbacks,
	 * startWebPay and the order requests read these fields, so they stay null until that event
	 * arrives.
	 */
	private String serverId = null;
	private String roleName = null;
	private String extra1 = null;
	private String extra2 = null;

	private PTGoods product = null;

	/**
	 * Only startWebPay reads this, passing it as the number extra.
	 */
	private String productNumber = null;

	/**
	 * Activity from the start event, used to launch intents, to reach the application context for
	 * the install receiver, and to show error dialogs.
	 */
	private Activity activity = null;

	private String appId = null;
	private String locale = null;

	/**
	 * Set from config in onGpExtraSelected; it names both the package and the PaymentActivity
	 * class to launch, and is sent to the server on completion.
	 */
	private String pluginPackage = null;

	/**
	 * Non-null only while waiting for the plugin install; it prevents registering a second
	 * receiver and tells pluginDestory and onPackageAdded there is one to unregister.
	 */
	private PluginInstallListener installListener = null;

	/**
	 * Rebuilt on each queryGoods call from the goods whose type matched.
	 */
	private Vector<PTGoods> products = new Vector<PTGoods>();

	@Override
	public boolean accept(NamedParams params) {
		String anEvent = params.getName();

		boolean handled = false;
		// A missing or empty event name returns false, as does any name other than the web-pay
		// start event.
		if (anEvent == null || anEvent.isEmpty()) {
			return handled;
		}
		switch (anEvent) {
		case "event.platform.webpay.start":

			PTController ctrl = PTController.instance();
			String appId = ctrl
					.getValue("mosdk_caltanix_app_id");
			String locale = ctrl
					.getValue("mosdk_locale");

			String serverId = (String) params
					.get("arg.server");
			String roleName = (String) params
					.get("arg.role");
			PTGoods product = (PTGoods) params
					.get("arg.product");
			String productNum = (String) params
					.get("arg.product.number");
			String extra1 = (String) params
					.get("arg.extra.1");
			String extra2 = (String) params
					.get("arg.extra.2");
			String title = ctrl
					.getValue("mosdk_gppackage_thirdpay_form_title");
			Activity activity = (Activity) params
					.get("arg.activity");
			// The dialog is shown before the fields below are assigned; its callbacks read those
			// fields, so they must fire after accept returns, as they do on a later user choice.
			SelectPayStyleDialog dlg = new SelectPayStyleDialog(activity, this,
					title);
			dlg.show();
			// Overwrites any earlier purchase context, so only the latest start event's values
			// reach the order requests.
			this.appId = appId;
			this.activity = activity;
			this.serverId = serverId;
			this.roleName = roleName;
			this.productNumber = productNum;
			this.product = product;
			this.extra1 = extra1;
			this.extra2 = extra2;
			this.locale = locale;
			handled = true;
			break;
		}

		return handled;
	}

	public boolean pluginInit(Context context) {
		// The background threads post to these two slot ids, so slotHandled receives their results
		// only once this registration has run.
		PTController controller = PTController.instance();

		// register mo listener
		controller.addListener(this);

		// register slots ------------------------------
		controller.slotRegister("slot_id_create_order_for_extral_plugin", this);
		controller.slotRegister("slot_id_complete_order_for_extral_plugin", this);			 

		PTLog.info("mosdk: wyzf inited");
		return true;
	}

	public void pluginDestory() {
		// Undoes pluginInit's registrations and unregisters a pending install receiver through the
		// same application context it was registered on.
		PTController controller = PTController.instance();
		controller.removeListener(this);

		controller.slotUnregister("slot_id_complete_order_for_extral_plugin");
		controller.slotUnregister("slot_id_create_order_for_extral_plugin");

		if (installListener != null) {
			activity.getApplicationContext().unregisterReceiver(installListener);
			installListener = null;
		}
		return;
	}

	@Override
	public boolean pluginActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// handleBillingResult never reads its resultCode parameter, so only requestCode and data
		// decide the outcome here.
		return handleBillingResult(activity, requestCode,
				requestCode, data);
	}

	/**
	 * 处理扩展支付插件返回的支付结果 requestCode = 38484, 数据完整则发起完成订单请求
	 */
	public boolean handleBillingResult(Context context, int requestCode,
			int resultCode, Intent data) {
		// Only results carrying the request code used in startGooglePayActivity are handled; all
		// four extras are required, and a missing one returns false without starting completion.
		if (requestCode == mosdk_google_plugin_paymentAvtivityReturnCode) {
			if (data == null) {
				return false;
			}
			Bundle bd = data.getExtras();
			PTLog.info("mosdk:extral plugin billingActivityResult");
			if (bd != null) {
				String myOrder = bd.getString("DeveloperPayload");
				String googlePlayOrder = bd.getString("gp_order");
				String googlePlayJson = bd.getString("gp_json");
				String googlePlaySign = bd.getString("gp_sign");
				PTLog.info("DeveloperPayload = " + myOrder);
				PTLog.info("DeveloperPayload = " + googlePlayJson);
				PTLog.info("gp_order = " + googlePlayOrder);
				PTLog.info("gp_sign = " + googlePlaySign);

				if (myOrder == null) {
					return false;
				}
				if (googlePlayOrder == null) {
					return false;
				}
				if (googlePlayJson == null) {
					return false;
				}
				if (googlePlaySign == null) {
					return false;
				}
				// arg.channel and arg.order fill checked fields in completeExtralPluginOrder; the
				// three gp keys are appended there as extra form fields.
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("arg.channel", EXT_CHANNEL); // 说明是走这个渠道
				hashMap.put("arg.order", myOrder);
				hashMap.put("gpOrder", googlePlayOrder);
				hashMap.put("gpJson", googlePlayJson);
				hashMap.put("gpSign", googlePlaySign);

				completeOrderAsync(hashMap);
			}
		}

		// Returns false on every path, including after completion has been started.
		return false;
	}

	@Override
	public void queryGoods(Activity activity, PTGoods[] goodsList) {
		PTLog.info("webpay.requestProducts: " + Arrays.toString(goodsList));

		PTController controller = PTController.instance();
		PTTradeCallBack tradeListener = controller.getTradeListener();
		if (tradeListener == null) {
			PTLog.error("webpay.requestProducts: invalid trade listener");
			return;
		}

		// Stops at the first goods whose type is not the trade channel, reports one failure and
		// skips the success callback; products then holds the matches seen before it. When all
		// match, the input array itself is reported, and an empty array reports success.
		boolean valid = true;
		products.clear();
		for (PTGoods product : goodsList) {
			String type = product.getType();
			switch (type) {
			case "mol":
				products.addElement(product);
				break;
			default:
				PTLog.error("webpay.requestProducts: invalid product type "
						+ type);
				PTError error = new PTError(PTError.MOERROR_PRODUCT_INVALID, "Invalid proudct type");
				tradeListener.requestProductsFailure(error);
				valid = false;
				break;
			}

			if (!valid)
				break;
		}

		if (valid) {
			tradeListener.requestProductsSuccess(goodsList);
		}
	}

	/**
	 * The lifecycle and PayManager methods from here through isBusy do nothing or return fixed
	 * values; pay and setTradeCallBack ignore their arguments.
	 */
	@Override
	public boolean pluginInactived(Context context) {
		return false;
	}

	@Override
	public boolean pluginActived(Context context) {
		return false;
	}

	@Override
	public void release() {
	}

	@Override
	public String getTag() {
		return TRADE_CHANNEL;
	}

	@Override
	public void pay(Activity activity, OrderInfo order) {
	}

	@Override
	public void setTradeCallBack(PTTradeCallBack listener) {
	}

	@Override
	public void setListener(PayListener listener) {
	}

	@Override
	public void onPackageRemoved(String packageName) {
	}

	@Override
	public String pluginName() {
		return "Web Pay";
	}

	@Override
	public String pluginVersion() {
		return null;
	}

	@Override
	public String pluginInVersion() {
		return null;
	}

	@Override
	public String pluginId() {
		return "com.ralnelia.lohsy.ljsomsh.wyzf.Plugin";
	}

	@Override
	public boolean pluginNewIntent(Activity activity, Intent intent) {
		return false;
	}

	@Override
	public void pluginOnDestroy(Context context) {
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	// Pay style selection callbacks

	@Override
	public void onAliSelected() {
		PTLog.info("select_GP_pay()");

		PTController controller = PTController.instance();
		// Re-dispatches the stored context under another start event; the product number and
		// locale are not included.
		NamedParams params = new NamedParams(controller,
				"event.platform.alipay.start");

		params.put("arg.activity", activity);
		params.put("arg.product", product);
		params.put("arg.server", serverId);
		params.put("arg.role", roleName);
		params.put("arg.extra.1", extra1);
		params.put("arg.extra.2", extra2);

		controller.trigger(params);
	}

	@Override
	public void onGpSelected() {
		PTLog.info("select_GP_pay()");

		PTController controller = PTController.instance();
		// Same fields as onAliSelected, under the purchase event name.
		NamedParams params = new NamedParams(controller,
				"event.platform.purcharse");

		params.put("arg.activity", activity);
		params.put("arg.product", product);
		params.put("arg.server", serverId);
		params.put("arg.role", roleName);
		params.put("arg.extra.1", extra1);
		params.put("arg.extra.2", extra2);

		controller.trigger(params);
	}

	@Override
	public void onMolSelected() {
		PTLog.info("select_mol_pay()");
		startWebPay("mol");
	}

	@Override
	public void onPaypalSelected() {
		PTLog.info("select_paypal_pay()");
		startWebPay("paypal");
	}

	@Override
	public void onMycardSelected() {
		PTLog.info("select_mycard_pay()");
		startWebPay("mycard");
	}

	@Override
	public void onDefaultSelected() {
		// The default choice only logs; no flow starts and no callback fires.
		PTLog.info("select_unkown_pay()");
	}

	@Override
	public void onPaymentwallSelected() {
		PTLog.info("select_paymentWall_pay()");
		startWebPay("paymentwall");
	}

	@Override
	public void onOthersSelected() {
		PTLog.info("select_others_pay()");
		startWebPay("others");
	}
	/**
	 * Opens WebViewActivity with the stored context plus the chosen channel string as extras;
	 * product must be set, since its identifier is read here.
	 */
	private void startWebPay(String channel) {
		
		PTLog.info("mo appid = " + appId );
		PTLog.info("language = " + locale );
		PTLog.info("gameRole = " + roleName );
		PTLog.info("gameServer = " + serverId );
		PTLog.info("channel = " + channel );	
		
		Intent intent = new Intent(activity, WebViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("moappid", appId);
		extras.putString("language", locale);
		extras.putString("gameRole", roleName);
		extras.putString("gameServer", serverId);
		extras.putString("channel", channel);  
		extras.putString("productid", product.getIdentifier()); 
		extras.putString("number", productNumber);
		intent.putExtras(extras);
	        
		activity.startActivity(intent);    	
	}

	@Override
	public void onGpExtraSelected() {
		PTLog.info("select_gpextra_pay()");
		PTController controller = PTController.instance();
		String pluginPK = controller
				.getValue("mosdk_gp_extral_pay_plugin_package_name");
		pluginPackage = pluginPK;
		// When the plugin is missing, a package receiver is registered once (repeat taps reuse
		// it), a configured tip is shown and the store page opened; the flow resumes in
		// onPackageAdded after the install broadcast.
		if (!isPackageInstalled(activity.getApplicationContext(), pluginPK)) {
			if (installListener == null) {
				PluginInstallListener listener = new PluginInstallListener(
						this, pluginPK);

				IntentFilter packageFilter = new IntentFilter();
				packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				// Package broadcasts carry the name in a package: URI, and a filter without this
				// data scheme would match none of them.
				packageFilter.addDataScheme("package");

				installListener = listener;
				// Registered on the application context, which both unregister calls also use.
				activity.getApplicationContext().registerReceiver(installListener, packageFilter);
			}
			String str = controller
					.getValue("mosdk_gp_extral_install_plugin_tip");
			Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();

			openGooglePlay(pluginPK);
			return;
		}
		onPluginReady();
	}

	/**
	 * Both the already-installed path and the install broadcast lead here.
	 */
	private void onPluginReady() {
		createOrderInBackground();
	}

	private void startGooglePayActivity(String orderid) {
		PTController controller = PTController.instance();

		// The SKU suffix is the last dot-separated part of the product identifier, e.g. a.b.gem100
		// gives gem100.
		String skuSuffix = getSkuSuffix();

		String google_pay_scheme = controller
				.getValue("mosdk_gp_extral_pay_scheme");
		String google_pay_Base64EncodedPublicKey = controller
				.getValue("mosdk_gp_extral_pay_base64EncodedPublicKey");

		Intent intent = new Intent();
		Bundle params = new Bundle();
		params.putString(
				"mosdk_gp_extral_pay_base64EncodedPublicKey",
				google_pay_Base64EncodedPublicKey);
		params.putString("mosdk_gp_extral_pay_customOrderId",
				orderid);
		params.putBoolean(
				"mosdk_gp_extral_pay_enableDebugLogging", true);
		params.putString(
				"mosdk_gp_extral_pay_SkuSuffix",
				skuSuffix);
		// The same request code is passed to startActivityForResult, and handleBillingResult
		// matches it to pick up the plugin's result.
		params.putInt(
				"mosdk_gp_extral_pay_paymentAvtivityReturnCode",
				mosdk_google_plugin_paymentAvtivityReturnCode);
		params.putString("mosdk_gp_extral_pay_scheme", google_pay_scheme);
		intent.putExtras(params);
		// The plugin must have PaymentActivity directly under its package, e.g. package x.y
		// launches x.y.PaymentActivity.
		String classname = pluginPackage + ".PaymentActivity";
		intent.setClassName(pluginPackage, classname);
		activity.startActivityForResult(intent,
				mosdk_google_plugin_paymentAvtivityReturnCode);
	}

	private void openGooglePlay(String pluginPK) {
		// A null or empty package name only logs; otherwise the store listing is opened through a
		// market: URI.
		if (pluginPK == null || pluginPK.isEmpty()) {
			PTLog.info("mosdk: openGooglePlay pluginPK == null");
			return;
		}
		String url = "market://details?id=" + pluginPK;
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * 判断指定包名的应用是否已安装
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		// Scans every installed package and compares names ignoring case; an empty list or no
		// match gives false.
		PackageManager packageManager = context.getPackageManager();
		// 获取设备上所装的程序包信息集
		List<PackageInfo> infos = packageManager.getInstalledPackages(0);
		// 遍历所有程序包
		for (int i = 0; i < infos.size(); i++) {
			PackageInfo p = infos.get(i);
			if ((p.packageName).equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPackageAdded(String packageName) {
		// The receiver calls this only for the awaited package; it is removed first, so a later
		// install broadcast does not start a second order.
		if (installListener != null) {
			activity.getApplicationContext().unregisterReceiver(installListener);
			installListener = null;
		}
		onPluginReady();
	}

	private void createOrderInBackground() {
		// Runs the request off the calling thread; the result code is added to the same map under
		// arg.return, and the map is posted to the create-order slot for slotHandled.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				int ret = createExtralPluginOrder(params);
				params.put("arg.return", ret);
				PTController.instance().slotMessage(
						"slot_id_create_order_for_extral_plugin", params);
			}
		});

		thread.start();
	}

	/**
	 * 发起创建谷歌订单请求
	 */
	private int createExtralPluginOrder(Map<String, Object> params) {
		if (null == params)
			return PTError.MOERROR_ARGS_ERROR;

		String trade_channel = EXT_CHANNEL;
		// Without a device id the method returns an args error before any request is sent.
		String device_id = MOUtil.getDeviceIdentifier(activity);
		if (null == device_id) {
			PTLog.info("mosdk: createExtralPluginOrder() mDevice === nul");
			return PTError.MOERROR_ARGS_ERROR;
		}
		String productId = product.getIdentifier();
		// Device, app, user, channel, product id, locale and server are appended raw; role and
		// extras are URL-encoded after String.valueOf, so a null becomes the text null. cburl is
		// sent empty.
		StringBuilder sb = new StringBuilder();
		sb.append("device=");
		sb.append(device_id);
		sb.append("&appId=");
		sb.append(appId);
		sb.append("&userId=");
		PTController ctrl = PTController.instance();
		String userId = ctrl.getUser().getID();
		sb.append(userId);
		sb.append("&channel=");
		sb.append(trade_channel);
		sb.append("&productName=");
		sb.append(productId);
		sb.append("&locale=");
		sb.append(locale);
		sb.append("&serverId=");
		sb.append(serverId);
		sb.append("&roleName=");
		sb.append(MOUtil.urlEncode(String.valueOf(roleName)));
		sb.append("&extra1=");
		sb.append(MOUtil.urlEncode(String.valueOf(extra1)));
		sb.append("&extra2=");
		sb.append(MOUtil.urlEncode(String.valueOf(extra2)));
		sb.append("&cburl=");

		final String command = "/platform/pay/googlePlayCreateOrder";
		final String body = sb.toString();
		final String meth = "POST";

		String caltanix = ctrl.getmCaltanixHost();
		int port = ctrl.getmCaltanixPort();

		String jsonres = MOUtil.sendHttpRequest(meth, true, caltanix, port,
				command, "", body);
		// A null or empty response counts as a network error.
		if (null == jsonres || jsonres.isEmpty()) {
			return PTError.MOERROR_NETWORK_ERROR;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(jsonres);
			PTLog.error("JSONObject = " + json.toString());
			// All four keys must be present, or the JSONException gives a data error even when ret
			// is nonzero. A nonzero ret stores code and message for slotHandled; on success
			// orderid is stored, plus isSandbox only when isTest is 1.
			int ret = json.getInt("ret");
			String error = json.getString("error");
			String orderId = json.getString("orderId");
			int isSandbox = json.getInt("isTest");
			if (ret != 0) {
				params.put("code", ret);
				params.put("message", error);
				PTLog.info("CO failed - %d|%s|%s", ret, error, orderId);
				return PTError.MOERROR_SERVER_RET_ERROR;
			}
			params.put("orderid", orderId);
			if (1 == isSandbox) {
				params.put("isSandbox", isSandbox);
			}
			PTLog.info("CO success - %d|%s|%s", ret, error, orderId);
		} catch (JSONException e1) {
			return PTError.MOERROR_DATA_ERROR;
		}
		return 0;
	}

	public void completeOrderAsync(final Map<String, Object> params) {
		// Same pattern as createOrderInBackground, but for the completion slot; the caller's map
		// is changed on the worker thread before it is posted.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int code = completeExtralPluginOrder(params);
				params.put("arg.return", code);
				PTController.instance().slotMessage(
						"slot_id_complete_order_for_extral_plugin", params);
			}
		});
		thread.start();
	}

	/**
	 * 发起完成订单请求，将支付流程中的订单发送给服务器
	 */
	public int completeExtralPluginOrder(final Map<String, Object> params) {
		if (null == params) {
			return PTError.MOERROR_ARGS_ERROR;
		}

		Object channelObj = params
				.get("arg.channel");
		// channel must be a non-null String, but it is only checked; the body always sends
		// EXT_CHANNEL.
		if (null == channelObj || false == channelObj instanceof String) {
			return PTError.MOERROR_ARGS_ERROR;
		}
		final String channel = (String) channelObj;

		Object orderidObj = params.get("arg.order");
		if (null == orderidObj || false == orderidObj instanceof String) {
			return PTError.MOERROR_ARGS_ERROR;
		}
		final String orderid = (String) orderidObj;
		final String appId = this.appId;
		final String command = "/platform/pay/googlePlayCallback";
		final String meth = "POST";

		StringBuilder sbParams = new StringBuilder();
		sbParams.append("appId=");
		sbParams.append(appId);
		sbParams.append("&channel=");
		sbParams.append(EXT_CHANNEL);
		sbParams.append("&orderId=");
		sbParams.append(orderid);
		sbParams.append("&pluginpackagename=");
		sbParams.append(pluginPackage);
		sbParams.append("&gpExtra=");
		sbParams.append("gpextra");
		{
			// Every other String entry is appended URL-encoded under its own key, so
			// handleBillingResult's map adds gpOrder, gpJson and gpSign. Non-String values are
			// skipped, and HashMap gives these fields no fixed order.
			Set<Entry<String, Object>> entrySet = params.entrySet();
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator
						.next();

				String key = entry.getKey();
				if ("arg.channel".equals(key)
						|| "arg.order".equals(key)) {
					continue;
				}

				Object value = entry.getValue();
				if (null == value || false == value instanceof String) {
					continue;
				}

				String param = (String) value;
				sbParams.append('&');
				sbParams.append(key);
				sbParams.append('=');
				sbParams.append(MOUtil.urlEncode(param));
			}
		}
		final String body = sbParams.toString();

		PTController controller = PTController.instance();
		String caltanix = controller.getmCaltanixHost();
		int port = controller.getmCaltanixPort();
		final String data = MOUtil.sendHttpRequest(meth, true, caltanix, port,
				command, "", body);
		// A null or empty response counts as a network error.
		if (null == data || data.isEmpty()) {
			return PTError.MOERROR_NETWORK_ERROR;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(data);
			// A nonzero ret stores code, message and the server's orderId for onCompleteOrder; any
			// missing key gives a data error.
			int ret = json.getInt("ret");
			String error = json.getString("error");
			String order = json.getString("orderId");

			if (ret != 0) {
				params.put("code", ret);
				params.put("message", error);
				params.put("order", order);
				PTLog.info("CHO failed - %d|%s", ret, error);
				return PTError.MOERROR_SERVER_RET_ERROR;
			}
			PTLog.info("CHO success - %d|%s|%s", ret, error, order);

		} catch (JSONException e1) {
			return PTError.MOERROR_DATA_ERROR;
		}
		return 0;
	}

	private String getSkuSuffix() {
		String productId = product.getIdentifier();
		// The argument is a regex, so the dot is escaped to split on literal dots; an id with no
		// dot gives the whole id. An id made only of dots splits to an empty array, and the catch
		// then returns null.
		String[] split = productId.split("\\.");
		String skuSuffix = null;
		try {
			skuSuffix = split[split.length - 1];
		} catch (Exception e) {
			skuSuffix = null;
		}
		return skuSuffix;
	}

	@Override
	public void slotHandled(String slot, Map<String, Object> params) {
		// slot_id_create_order_for_extral_plugin: 创建订单返回，成功则用订单号调起谷歌支付
		// slot_id_complete_order_for_extral_plugin: 完成订单请求返回
		switch (slot) {

		case "slot_id_create_order_for_extral_plugin":
			// The worker threads always set arg.return before posting. code is present only for a
			// server-side error, so an error is shown only in that case.
			if (0 != (Integer) params.get("arg.return")) {
				Integer code = ((Integer) params.get("code"));
				if (code != null) {
					MOUtil.showErrorCode(activity, code);
				}
				PTLog.info("mosdk:mosdk:create order failed. code = %s", String.valueOf(code));
				onChoFailure("CO: failed - " + code);
				return;
			}
			String orderId = (String) params.get("orderid");
			PTLog.info("mosdk:create order orderId " + orderId);
			try {
				// isSandbox is absent unless isTest was 1; unboxing the null throws and the catch
				// absorbs it, so this affects only logging.
				if (1 == (Integer) params.get("isSandbox")) {
					PTLog.info("mosdk: isSandbox test");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success the server's order id goes to the plugin as its custom order id.
			startGooglePayActivity(orderId);
			break;
		case "slot_id_complete_order_for_extral_plugin":
			onCompleteOrder(params);
			break;
		}
	}

	private void onCompleteOrder(Map<String, Object> params) {
		Object retObj = params.get("arg.return");
		// A missing or non-Integer return is reported as a failure.
		if ((null == retObj) || (false == retObj instanceof Integer)) {
			PTLog.info("MOActivity.onCompleteOrder: invalid return");
			onChoFailure("CHO: failed - return");
			return;
		}

		int code = (int) retObj;
		Activity activity = this.activity;
		// A null activity only skips the error dialogs; the trade listener is still told the
		// outcome.
		if (activity == null) {
			PTLog.info("MOActivity.onCompleteOrder: invalid activity");
		}

		switch (code) {
		case 0: {
			// The order reported is the request's arg.order, which handleBillingResult took from
			// DeveloperPayload.
			String order = (String) params.get("arg.order");
			onChoSuccess(order);
		}
			break;

		case PTError.MOERROR_ARGS_ERROR: {
			if (activity != null) {
				MOUtil.showErrorByKey(activity,
						"mosdk_str_i_args_error");
			}
			String errorInfo = "CHO: failed - args.";
			onChoFailure(errorInfo);
		}
			break;

		case PTError.MOERROR_NETWORK_ERROR: {
			if (activity != null) {
				MOUtil.showErrorByKey(activity,
						"mosdk_str_i_network_error");
			}
			String errorInfo = "CHO: failed - network.";
			onChoFailure(errorInfo);
		}
			break;

		case PTError.MOERROR_DATA_ERROR: {
			if (activity != null) {
				MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
			}
			String errorInfo = "CHO: failed - data";
			onChoFailure(errorInfo);
		}
			break;

		case PTError.MOERROR_SERVER_RET_ERROR: {
			// completeExtralPluginOrder stored code and message on this path, e.g. ret 5 with
			// error x gives "CHO: failed - 5|x".
			code = (int) params.get("code");
			String message = (String) params.get("message");

			String errorInfo = code + "|" + message;
			String description = "CHO: failed - " + errorInfo;
			if (activity != null) {
				MOUtil.showErrorCode(activity, code);
			}
			onChoFailure(description);
		}
			break;

		default: {
			if (activity != null) {
				MOUtil.showErrorByKey(activity,
						"mosdk_str_i_unknown_error");
			}
			String errorInfo = "CHO: failed - unknown.";
			onChoFailure(errorInfo);
		}
			break;
		}

		return;
	}

	private void onChoSuccess(String orderid) {
		PTLog.info("Caltanix.choSuccess");

		PTController controller = PTController.instance();
		PTTradeCallBack tradeCallback = controller.getTradeListener();
		// Without a trade listener, neither the success callback nor the billing-end event is
		// sent.
		if (tradeCallback == null) {
			PTLog.error("Caltanix.choSuccess: invalid trade listener");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		PTGoods product = this.product;
		params.put("arg.product", product);
		tradeCallback.buyProductSuccess(params);

		// Triggered on the controller with the extra channel, order, product and activity after
		// the buyer is told of success.
		NamedParams event = new NamedParams(this,
				"event.platform.billing.end");

		event.put("arg.channel", EXT_CHANNEL);
		event.put("arg.order", orderid);
		event.put("arg.product", product);
		event.put("arg.context", activity);

		controller.trigger(event);
	}

	private void onChoFailure(String message) {
		PTLog.info("Caltanix.choFailure: " + message);

		PTController controller = PTController.instance();
		PTTradeCallBack tradeCallback = controller.getTradeListener();
		if (tradeCallback == null) {
			PTLog.error("Caltanix.choFailure: invalid trade listener");
			return;
		}

		// Failures from both the create and the complete step are reported under the
		// complete-order error code, with the message telling them apart.
		PTError error = new PTError(PTError.MOERROR_COMPLETE_ORDER_FAIL, message);
		tradeCallback.buyProductFailure(error);

		return;
	}
}
