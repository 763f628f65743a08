/*
 * Starts PartyTrack tracking from controller settings and reports completed purchases to it.
 * pluginInit reads a debug flag, a numeric app id and an app key, starts Track, stores the values
 * and registers as a controller listener. The initialized flag then makes any further init call
 * return true at once. accept acts only after a full init. On a billing end event that carries a
 * PTGoods product, it sends one Track.payment with the product name, price and currency. The other
 * lifecycle hooks do nothing and return false.
 */
package com.ralnelia.lohsy.ljsomsh.partytrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;

import it.partytrack.sdk.Track;

public class Plugin implements PTModule, PTConstants, ParamFilter {

    private boolean debug;
    private int appId;
    private String appKey = "";

    /**
     * Set only after Track.start has been called. It guards against both re-init and early events
     * in accept.
     */
    private boolean initialized;

    @Override
    public boolean pluginInit( Context aContext ) {

        if (initialized) {
            PTLog.info("PartyTrack: re-inited");
            return true;
        }
        if (null == aContext) {
            PTLog.info("PartyTrack: invalid context");
            return false;
        }

        PTController ctrl = PTController.instance();

        String dbg = ctrl.getValue("mosdk_partytrack_debug");
        // Debug is on only for the exact value "Y". Null, empty, "y" or anything else turns it
        // off.
        boolean _bDebug = (!(null == dbg || dbg.isEmpty()) && "Y".equals(dbg));

        int _iAppid = 0;
        String aid = ctrl.getValue("mosdk_partytrack_app_id");
        // A missing or non-numeric app id returns true without starting Track or registering. The
        // module counts as loaded, but accept ignores every event because initialized stays false.
        if (null == aid || aid.isEmpty() || ! MOUtil.isDigits(aid)) {
            PTLog.info("PartyTrack: app id is not setup");

            return true;
        }
        else {
            _iAppid = MOUtil.parseIntOrDefault(aid, 0);
        }

        String _sAppkey = ctrl.getValue("mosdk_partytrack_app_key");
        // A missing key, unlike a missing app id, makes init fail. This check runs after the app
        // id is already known to be valid.
        if (null == _sAppkey || _sAppkey.isEmpty() ) {
            PTLog.info("PartyTrack: invalid app key");
            return false;
        }

        Track.setDebugMode(_bDebug);
        Track.start(aContext, _iAppid, _sAppkey);
        debug = _bDebug;
        appId = _iAppid;
        appKey = _sAppkey;

        initialized = true;

        PTLog.info("PartyTrack: inited");

        // Registration runs only on the first full init, because later calls return early, so the
        // listener is not added twice.
        return registerListener();
    }

    @Override
    public boolean pluginInactived( Context aContext ) {

        return false;
    }

    @Override
    public boolean pluginActived( Context aContext ) {

        return false;
    }

    @Override
    public void pluginOnDestroy( Context aContext ) {

    }

    @Override
    public void pluginDestory() {
        PTController.instance().removeListener(this);
    }

    @Override
    public boolean pluginNewIntent( Activity aActivity, Intent aIntent ) {

        return false;
    }

    @Override
    public String pluginName() {

        return "PartyTrack SDK";
    }

    @Override
    public String pluginId() {

        return "com.ralnelia.lohsy.ljsomsh.partytrack.Plugin";
    }

    @Override
    public String pluginVersion() {

        return "1.13.0";
    }

    @Override
    public String pluginInVersion() {

        return "1.0.10003";
    }

    @Override
    public boolean pluginActivityResult( Activity aActivity, int aRequestCode, int aResultCode, Intent aIntent ) {

        return false;
    }

    @Override
    public boolean accept( NamedParams aParams ) {

        if (!initialized) {
            return false;
        }
        if (null == aParams) {
            return false;
        }
        String eventname = aParams.getName();
        if (null == eventname || eventname.isEmpty()) {

            return false;
        }
        switch (eventname) {
            // billing.start is matched but does nothing, so only billing.end reports anything.
            case "event.platform.billing.start":
                break;
            case "event.platform.billing.end": {
                Object o = aParams.get("arg.product");
                // Events without a PTGoods under arg.product are ignored, and null fails the
                // instanceof check anyway.
                if (null != o && o instanceof PTGoods) {
                    PTGoods goods = (PTGoods)o;
                    String paytype = goods.getType();
                    String productId = goods.getName();
                    String currencyCode = goods.getCurrencyCode();
                    float price = goods.getFloatPrice();
                    // MyCard purchases are reported in USD with a fixed conversion factor
                    if ("mycard".equals(paytype)) {
                        currencyCode = "USD";
                        // Here the price comes from micros, not from getFloatPrice. For example,
                        // 1,000,000 micros gives 0.032.
                        price = goods.getPriceAmountMicros() / 1000000F * PTGoods.EX_MC_PT_USD;
                    }
                    // Currency and price are joined with no separator, so the mycard example logs
                    // "USD0.032".
                    PTLog.info("mosdk: partytrack " + currencyCode + price);
                    // The quantity is fixed at 1, so each event reports a single purchase.
                    Track.payment(productId, price, currencyCode, 1);
                }
            }
            break;
        }
        // Returns false for every event, including the ones it reported.
        return false;
    }

    private boolean registerListener() {
        PTController.instance().addListener(this);
        return true;
    }
}
