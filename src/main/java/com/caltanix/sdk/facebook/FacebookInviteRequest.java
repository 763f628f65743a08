/*
 * Reports Facebook friend invites to the server and returns the list of numbers the server sends
 * back. requestInvite gathers the game user's role, server, locale and extra data plus a
 * comma-joined friend list and passes them to the ActivityDataLoader base. The reply comes back
 * through notifyCallback, which either shows a server error code or gives the loader's callback a
 * List of Integer.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteRequest  extends ActivityDataLoader implements PTConstants {

    private Activity activity = null;
    public FacebookInviteRequest(PTActivity activity) {
        // Same host and port as the other Facebook requests, with the invite endpoint path.
        super.init(activity, PTController.instance().getmCaltanixHost(), PTController.instance().getmCaltanixPort(), "/platform/activity/facebook/oninvite");
        this.activity = activity;
    }

    public void requestInvite(String appId, String activityId, PTGameUser gameUser,List<String> friendIds) {

        Map<String, String> params = new HashMap<String, String>();


        params.put("userid", appId);
        params.put("gameUserid", MOUtil.urlEncode(gameUser.getRoleId()));
        params.put("serverid", MOUtil.urlEncode(gameUser.getServerId()));
        params.put("locale", MOUtil.urlEncode(gameUser.getLocale()));
        params.put("extra", MOUtil.urlEncode(gameUser.getExtra()));
        // Each friend id is encoded on its own and then joined with commas, so ids "a" and "b"
        // give "a,b"; an empty list sends an empty string.
        String inviteto="";
        for (int i = 0; i < friendIds.size(); i++) {
            if(inviteto!=""){
                inviteto=inviteto+",";
            }

            inviteto=inviteto+MOUtil.urlEncode(friendIds.get(i));
        }

        params.put("inviteto", inviteto);

        super.requestData(params);
    }

    @Override
    protected void notifyCallback(int errorID, Object result) throws JSONException {
        if (errorID == PTError.MOERROR_SERVER_RET_ERROR) {
            Map map = (Map) result;
            // The server error map must hold "code" as an Integer for the unboxing cast; the code
            // is logged and shown, and no callback fires.
            int errCode = (int) map.get("code");
            //获取异常信息
            String error = (String) map.get("message");
            //提示
            PTLog.info ("mosdk:FacebookOninviteHttp code = %d | message = %s",errCode,error);
            MOUtil.showErrorCode(activity, errCode);
            return;
        }

        // A success reply must contain a "list" array whose entries convert to int; otherwise a
        // JSONException leaves this method before the callback.
        JSONObject json = (JSONObject) result;
        //解析相应的数据
        JSONArray fLists = (JSONArray) json.get("list");
        List<Integer> mOrders = new ArrayList<Integer>();

        for(int i=0;i<fLists.length();i++){
            mOrders.add(fLists.getInt(i));
        }

        // The callback receives the ints in the same order as the server array.
        getCallback().onResult(errorID, mOrders);

    }

}
