/*
 * Sends an HTTP POST to a configured server and reports a status reply to a DataCallback on the
 * thread that called init. init stores the activity, host, port and path and creates the Handler.
 * requestData runs fetchData on a new thread, which parses "state" and "message" from the reply
 * into a map. handleResult hides loading and then calls the callback on success, shows an error by
 * code on a non-zero state, or shows a localized message for other failures.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.os.Handler;
import android.os.Message;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类的作用:专用于查询数据 --状态返回值
 */

public class StateDataLoader {
    /**
     * Created in init and bound to the calling thread's Looper, so handleResult runs on that
     * thread.
     */
    private StateHandler handler;
    private PTActivity activity;
    private DataCallback callback;

    /**
     * Used as the request host by fetchData, despite the name.
     */
    private String url;
    private int port;
    /**
     * Request path on the server, passed to sendHttpRequest as its resource argument.
     */
    private String path;

    private static class StateHandler extends Handler {

        StateDataLoader loader;
        StateHandler(StateDataLoader l) {
            loader = l;
        }
        public void handleMessage(Message m) {
            loader.handleResult(m.what, m.obj);
        }
    }
    public StateDataLoader() {

    }
    /**
     * Must be called before requestData, on a thread with a Looper, because the Handler binds to
     * the current thread's Looper and requestData uses the activity.
     */
    public void init(PTActivity activity, String url, int port, String path) {
        this.activity = activity;
        this.url = url;
        this.port = port;
        this.path = path;
        this.handler = new StateHandler(this);
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public DataCallback getCallback() {
        return callback;
    }

    public void requestData(Map<String, String> params) {
        // Shown before the worker starts; handleResult hides it for every result code.
        activity.showLoading("");
        // execute the call in an new thread, so the main thread won't be blocked
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> json = new HashMap<String, Object>();
                int result = fetchData(json, params);
                // Message.obtain(handler) sets the target, so sendToTarget queues the result to
                // handleResult.
                Message msg = Message.obtain(handler);
                msg.what = result;
                msg.obj = json;
                msg.sendToTarget();
            }
        }.start();
    }



    /**
     * Unlike ActivityDataLoader, it adds no appid and stores no "data". It returns 0 when "state"
     * is 0, MOERROR_SERVER_RET_ERROR with "code" and "message" stored otherwise,
     * MOERROR_DATA_ERROR on bad JSON and MOERROR_NETWORK_ERROR on a null or empty reply.
     */
    private int fetchData(Map<String, Object> json, Map<String, String> params) {

        PTController def = PTController.instance();

        String host = this.url;
        int port = this.port;
        String url = this.path;

        // 构造http请求的body
        StringBuilder param = new StringBuilder();
        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // Example: {k=v, n=1} gives a body such as "&k=v&n=1", in map order and unencoded;
                // an empty or null map sends an empty body.
                param.append("&" + key + "=");
                param.append(val);
            }
        }

        String strResult = param.toString();
        PTLog.info("http_request=======================" + host + ":" + port + ":" + url + ":" + strResult);
        String result = MOUtil.sendHttpRequest("POST", true, host, port, url, "", strResult);
        if (result != null && !result.isEmpty()) {
            // request success
            try {
                PTLog.info("get =======================" + result);
                JSONObject resultJson = new JSONObject(result);
                // A missing "state" makes org.json throw, which ends the request as
                // MOERROR_DATA_ERROR.
                int state = resultJson.getInt("state");
                json.put("code", state);

                if (state != 0) {
                    // "message" is required only for a non-zero state; without it the request also
                    // ends as MOERROR_DATA_ERROR.
                    String message = resultJson.getString("message");
                    json.put("code", state);
                    json.put("message", message);
                    return PTError.MOERROR_SERVER_RET_ERROR;
                }

                return 0;
            } catch (JSONException e) {
                PTLog.info("==JSONException=====================" + e.toString());
                return PTError.MOERROR_DATA_ERROR;
            }
        } else {
            // request failed
            return PTError.MOERROR_NETWORK_ERROR;
        }
    }

    /**
     * Runs on the Handler's thread. Success reaches the callback, while every failure is shown to
     * the user and never reaches the callback.
     */
    public void handleResult(int result, Object obj) {
        this.activity.hideLoading();

        switch (result) {
            case 0:
                // success
                if (callback != null) {
                    HashMap<String,Object> json = (HashMap<String,Object>)obj;
                    try {
                        // fetchData stores no "data" key, so on success the callback receives code
                        // 0 with a null payload.
                        if (json.containsKey("data")) {
                            notifyCallback(result, json.get("data"));
                        } else {
                            notifyCallback(result, null);
                        }
                    } catch (JSONException e) {
                        PTLog.info("getActivityData==JSONException=====================" + e.toString());
                        MOUtil.showErrorByKey(this.activity, "mosdk_str_i_data_error");
                    }
                }
                break;
            case PTError.MOERROR_NETWORK_ERROR:
                PTLog.info("requestActivityData failed - network.");
                MOUtil.showErrorByKey(this.activity, "mosdk_str_i_network_error");
                break;
            case PTError.MOERROR_DATA_ERROR:
                PTLog.info("invalid requestActivityData data");
                MOUtil.showErrorByKey(this.activity, "mosdk_str_i_data_error");
                break;
            case PTError.MOERROR_ARGS_ERROR:
                PTLog.info("requestActivityData failed - args.");
                MOUtil.showErrorByKey(this.activity, "mosdk_str_i_args_error");
                break;
            case PTError.MOERROR_SERVER_RET_ERROR:
                // server returned an error state, show it by its code
                HashMap<String,Object> str = (HashMap<String,Object>)obj;
                // "code" was stored as an autoboxed int, so this cast holds; the value is the
                // non-zero state from the server.
                Integer ret = (Integer)str.get("code");
                MOUtil.showErrorCode(this.activity, ret);
                break;
            default:
                PTLog.info("requestActivityData failed - unknown.");
                MOUtil.showErrorByKey(this.activity, "mosdk_str_i_unknown_error");
                break;
        }
    }

    protected void notifyCallback(int result, Object obj) throws JSONException {
        callback.onResult(result, obj);
    }

}
