/*
 * Sends a common-activity request to the platform host and port that PTController supplies, then
 * reports the outcome. The constructor sets the endpoint through init on the StateDataLoader base.
 * sendActivityRequest builds the query parameters, shows a loading indicator on the stored
 * PTActivity and passes the parameters to requestData. The base later calls notifyCallback, which
 * either shows the server's error code on that activity or hands the return code to the registered
 * callback with a null result.
 */
package com.caltanix.sdk.facebook;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.StateDataLoader;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivityRequest extends StateDataLoader implements PTConstants {

    private PTActivity activity;

    public CommonActivityRequest(PTActivity activity) {
        String host = PTController.instance().getmCaltanixHost();
        int port = PTController.instance().getmCaltanixPort();
        this.activity = activity;

        // Host and port are read from PTController here, so they must be set there before this
        // object is built.
        super.init(activity, host, port, "/platform/activity/commonacitvity");
    }

    public void sendActivityRequest(String app, String activityId, String pakcageId, String userId, String gameUserId, String serverId) {

        Map<String, String> aParams = new HashMap<String, String>();
        aParams.put("app", app);
        // Only app and userId go in unencoded; the other four values pass through
        // MOUtil.urlEncode.
        aParams.put("activityId", MOUtil.urlEncode(activityId));
        aParams.put("package", MOUtil.urlEncode(pakcageId));
        aParams.put("userId", userId);
        aParams.put("gameUserId", MOUtil.urlEncode(gameUserId));
        aParams.put("serverId", MOUtil.urlEncode(serverId));
        activity.showLoading("");
        super.requestData(aParams);
    }

    @Override
    protected void notifyCallback(int aRet, Object aResultObj) throws JSONException {
        // On a server error reply the server's error code is shown and the callback is skipped.
        if (PTError.MOERROR_SERVER_RET_ERROR == aRet) {
            @SuppressWarnings("unchecked")
            Map<String, Object> aObj = (Map<String, Object>) aResultObj;
            Integer code = (Integer) aObj.get("code");
            String message = (String) aObj.get("message");
            PTLog.info("mosdk:FacebookOnshareHttp code = %d | message = %s", code, message);
            MOUtil.showErrorCode(activity, code);
            return;
        }
        PTLog.info("protected void onParseJson(int aRet, Object aObj) throws JSONException ");
        JSONObject json = (JSONObject) aResultObj;
        // On any return code other than a server error, the callback receives aRet and a null
        // result object.
        getCallback().onResult(aRet, null);
    }

}
