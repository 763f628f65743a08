/*
 * Asks the server for a Facebook reward activity's three tiers and turns the reply into RewardData
 * objects. requestActivity sends the user and server ids through the ActivityDataLoader base, and
 * the base later hands the reply to notifyCallback. A successful reply is delivered to the
 * loader's callback as a map keyed "1", "2" and "3".
 */
package com.caltanix.sdk.facebook;

import android.app.Activity;

import com.ralnelia.lohsy.ljsomsh.ActivityDataLoader;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivityRequest  extends ActivityDataLoader implements PTConstants {

    private Activity activity = null;

    public FacebookActivityRequest(PTActivity activity) {
        // The loader gets the controller's host and port and this activity endpoint path; the
        // activity is kept for showing error codes.
        super.init(activity, PTController.instance().getmCaltanixHost(), PTController.instance().getmCaltanixPort(), "/platform/activity/facebook/activity");
        this.activity = activity;
    }

    public void requestActivity(String appId, String activityId, PTGameUser gameUser) {

        Map<String, String> params = new HashMap<String, String>();


        // Only two parameters go out: appId as "userid" without encoding, and the game user's
        // server id encoded with MOUtil.urlEncode.
        params.put("userid", appId);
        params.put("serverid", MOUtil.urlEncode(gameUser.getServerId()));

        super.requestData(params);
    }

    @Override
    protected void notifyCallback(int errorID, Object result) throws JSONException {
        // A server error reply carries a map with "code" and "message" instead of JSON; the code is
        // shown to the user and no callback fires.
        if (errorID == PTError.MOERROR_SERVER_RET_ERROR) {
            Map map = (Map) result;
            // The cast unboxes, so "code" must be stored as an Integer or a ClassCastException is
            // thrown.
            int errCode = (int) map.get("code");
            //获取异常信息
            String error = (String) map.get("message");
            //提示
            PTLog.info ("mosdk:FacebookActivityHttp code = %d | message = %s",errCode,error);
            MOUtil.showErrorCode(activity, errCode);
            return;
        }



        // A success reply must hold objects "1", "2" and "3" and an integer "fblike"; a missing
        // key makes json.get throw a JSONException, which leaves this method and no callback
        // fires.
        JSONObject json = (JSONObject) result;
        //解析相应的数据
        JSONObject tier1 = (JSONObject) json.get("1");
        JSONObject tier2 = (JSONObject) json.get("2");
        JSONObject tier3 = (JSONObject) json.get("3");
        int fblike = (int) json.get("fblike");


        HashMap<String,RewardData> map = new HashMap<String,RewardData>();

        RewardData rdata1 =new RewardData();
        rdata1.parseFromJson(tier1);
        // Only tier 1 carries the like flag; tiers 2 and 3 keep RewardData's default of 0.
        rdata1.setFblike(fblike);


        RewardData rdata2 =new RewardData();
        rdata2.parseFromJson(tier2);

        RewardData rdata3 =new RewardData();
        rdata3.parseFromJson(tier3);


        // The map keys match the JSON tier keys, so callers look tiers up as "1" to "3".
        map.put("1", rdata1);
        map.put("2", rdata2);
        map.put("3", rdata3);

        getCallback().onResult(errorID, map);


    }

}
