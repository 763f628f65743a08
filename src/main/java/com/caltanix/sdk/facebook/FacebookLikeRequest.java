/*
 * Reports a Facebook like count to the server and passes the number list from the reply to the
 * loader's callback. requestLike sends the game user's ids, locale, extra data and the like count
 * through the ActivityDataLoader base. Unlike the invite request, notifyCallback catches every
 * parse failure: it logs and returns without calling back, so a missing, malformed or empty list
 * ends in silence.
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

public class FacebookLikeRequest extends ActivityDataLoader implements PTConstants {

    private Activity activity = null;

    public FacebookLikeRequest(PTActivity activity) {
        super.init(activity, PTController.instance().getmCaltanixHost(), PTController.instance().getmCaltanixPort(), "/platform/activity/facebook/onlike");
        this.activity = activity;
    }

    public void requestLike(String appId, String activityId, PTGameUser gameUser, int likeNum) {

        Map<String, String> params = new HashMap<String, String>();


        params.put("userid", appId);
        // The role id goes under the lowercase key "gameuserid".
        params.put("gameuserid", MOUtil.urlEncode(gameUser.getRoleId()));
        params.put("serverid", MOUtil.urlEncode(gameUser.getServerId()));
        params.put("locale", MOUtil.urlEncode(gameUser.getLocale()));
        params.put("extra", MOUtil.urlEncode(gameUser.getExtra()));

        // The count is sent as its decimal text, so 3 becomes "3".
        params.put("likenum", ""+likeNum);


        super.requestData(params);
    }

    @Override
    protected void notifyCallback(int errorID, Object result) throws JSONException {

        if (errorID == PTError.MOERROR_SERVER_RET_ERROR) {
            Map map = (Map) result;
            // Server error path: "code" must be an Integer for the cast; the code is shown to the
            // user and no callback fires.
            int errCode = (int) map.get("code");
            //获取异常信息
            String error = (String) map.get("message");
            //提示
            PTLog.info ("mosdk:FacebookActivityHttp code = %d | message = %s",errCode,error);
            MOUtil.showErrorCode(activity, errCode);
            return;
        }



        JSONObject json = null;
        JSONArray fLists = null;
        try {
            json = (JSONObject) result;
            Object list = null;
            //解析相应的数据
            try{
                // json.get throws when "list" is missing; the exception is swallowed, so list
                // stays null and the next check logs and returns.
                list = json.get("list");
            }catch(Exception e1){}

            if(list==null){
                PTLog.info("FacebookOnlikeHttp  onParseJson list == null");
                return;
            }

            // A "list" value that is not a JSONArray throws ClassCastException here, which the
            // outer catch only logs.
            fLists = (JSONArray)list;

            // An empty list returns without calling back, so callers hear nothing when there are
            // no entries.
            if(fLists == null || fLists.length() == 0){
                return;
            }

            List<Integer> mOrders = new ArrayList<Integer>();

            for(int i=0;i<fLists.length();i++){
                mOrders.add(fLists.getInt(i));
            }

            // Only a non-empty list of ints reaches the callback; a bad entry makes getInt throw
            // and the outer catch logs it.
            getCallback().onResult(errorID, mOrders);

        } catch (Exception e) {
            PTLog.info(" FacebookOnlikeHttp  onParseJson " + e);
        }

    }

}
