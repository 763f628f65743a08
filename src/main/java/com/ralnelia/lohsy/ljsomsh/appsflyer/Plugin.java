/*
 * Connects the SDK's controller events to AppsFlyer. pluginInit reads the app id and key from
 * controller values, starts AppsFlyerLib with this object as its conversion listener, and
 * registers the plugin with the controller. accept then turns billing-end events into
 * "af_purchase" events and statistics events into named events, and ignores all other events. The
 * conversion callbacks only log what they receive, and pluginDestory removes the plugin from the
 * controller's listeners.
 */
package com.ralnelia.lohsy.ljsomsh.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;

import java.util.HashMap;
import java.util.Map;

public class Plugin implements AppsFlyerConversionListener, PTConstants, PTModule, ParamFilter {

	/**
	 * Set only after AppsFlyer has been started, and checked by accept before it reports any
	 * event.
	 */
	private boolean initialized;

	private String appId;

	private String appKey;

	@Override
	public String pluginName() {
		return "AppsFlyer SDK";
	}

	@Override
	public String pluginId() {

		return "com.ralnelia.lohsy.ljsomsh.appsflyer.Plugin";
	}

	@Override
	public String pluginInVersion() {

		return "1.0.10003";
	}

	@Override
	public String pluginVersion() {

		return "1.13.0";
	}

	@Override
	public boolean pluginInit(Context context) {

		// A second call returns true at once, so AppsFlyer is started at most once per instance.
		if (initialized) {
			PTLog.info("AppsFlyer: re-inited");
			return true;
		}
		if (context == null) {
			PTLog.info("AppsFlyer: invalid context");
			return false;
		}
		PTController controller = PTController.instance();
		String id = controller.getValue("mosdk_appsflyer_app_id");
		if (id == null || id.isEmpty()) {
			PTLog.info("AppsFlyer: app id is not setup");
			// A missing app id returns true but leaves initialized false, so the plugin loads yet
			// accept ignores every event.
			return true;
		}
		String key = controller.getValue("mosdk_appsflyer_app_key");
		if (key == null || key.isEmpty()) {
			PTLog.info("AppsFlyer: invalid app key");
			// A missing key, once an app id is present, returns false because the setup is
			// incomplete.
			return false;
		}
		Application application = (Application)context.getApplicationContext();

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };

        AppsFlyerLib afl = AppsFlyerLib.getInstance();
        // This instance, not the local listener above, is passed as the conversion listener, so
        // the overridden methods at the end of the class receive the callbacks.
        afl.init(key, this, application);
        afl.startTracking(application);
		// The id, key and flag are stored only after tracking has started.
		appId = id;
		appKey = key;
		initialized = true;
		PTLog.info("AppsFlyer: inited");
		// registerListener always returns true, so a full initialization reports true.
		return registerListener();
	}

	@Override
	public boolean pluginInactived(Context context) {

		return false;
	}

	@Override
	public boolean pluginActived(Context context) {

		return false;
	}

	@Override
	public void pluginOnDestroy(Context context) {

	}

	@Override
	public boolean pluginNewIntent(Activity activity, Intent intent) {

		return false;
	}

	@Override
	public boolean pluginActivityResult(Activity activity, int request, int result, Intent data) {

		return false;
	}

	@Override
	public void pluginDestory() {
		PTController.instance().removeListener(this);
	}

	/**
	 * Returns false on every path, including the two handled event names and all others.
	 */
	@Override
	public boolean accept(NamedParams params) {
		if (!initialized || params == null) {
			return false;
		}
		String name = params.getName();
		if (name == null || name.isEmpty()) {
			return false;
		}
		switch (name) {
			case "event.platform.billing.end":
				Object channel = params.get("arg.channel");
				// Each required argument that is missing or of the wrong type ends the case with a
				// break, so no event is tracked.
				if (channel == null || !(channel instanceof String)) {
					break;
				}
				Object product = params.get("arg.product");
				if (product == null || !(product instanceof PTGoods)) {
					break;
				}
				PTGoods goods = (PTGoods)product;
				Object context = params.get("arg.context");
				if (context == null || !(context instanceof Context)) {
					break;
				}
				Context ctx = (Context)context;
				String chn = (String)channel;
				String type = goods.getType();
				String currency = goods.getCurrencyCode();
				float price = goods.getFloatPrice();
				if ("mycard".equals(type)) {
					// MyCard prices are converted to USD at a fixed rate
					currency = "USD";
					// For "mycard" goods the revenue is derived from the micros amount, not the
					// float price: 1,000,000 micros × 0.032 gives 0.032 USD.
					price = goods.getPriceAmountMicros() / 1000000f * PTGoods.EX_MC_PT_USD;
				}
				// Currency and price are joined with no separator, so 4.99 in USD logs as
				// "USD4.99".
				PTLog.info("mosdk: appsflyer " + currency + price);
				AppsFlyerLib afl = AppsFlyerLib.getInstance();
				// The revenue is reported in the currency chosen above, under AppsFlyer's standard
				// purchase keys.
				Map<String, Object> eventValue = new HashMap<>();
				eventValue.put("af_revenue", price);
				eventValue.put("af_content_type", chn);
				eventValue.put("af_content_id", goods.getIdentifier());
				eventValue.put("af_currency", currency);
				afl.trackEvent((Context)context, "af_purchase", eventValue);
				break;

			case "event.platform.event.statistics":
				Object context1 = params.get("arg.context");
				if (context1 == null || !(context1 instanceof Context)) {
					break;
				}

				// The event name is cast without a check, and the event is sent with null event
				// values.
				String eventName = (String) params.get("arg.event.statistics.name");
				PTLog.info("mosdk: af EVENT_PLATFORM_EVENT_STATISTICS eventName = " + eventName);
				AppsFlyerLib.getInstance().trackEvent((Context)context1, eventName, null);
				PTLog.info("mosdk: EVENT_PLATFORM_EVENT_STATISTICS");
				break;
		}
		return false;
	}

	/**
	 * Adds the plugin to the controller's listeners so accept receives its events, and always
	 * reports success.
	 */
	private boolean registerListener() {

		PTController.instance().addListener(this);
		return true;
	}

	@Override
	public void onInstallConversionDataLoaded(Map<String, String> map) {
		PTLog.info("mosdk: af onInstallConversionDataLoaded map = "+map.toString());
	}

	@Override
	public void onInstallConversionFailure(String s) {
		PTLog.info("mosdk: af onInstallConversionFailure map = "+s);
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> map) {
		PTLog.info("mosdk: af onAppOpenAttribution map = "+map.toString());
	}

	@Override
	public void onAttributionFailure(String s) {
		PTLog.info("mosdk: af onAttributionFailure map = "+s);
	}
}
