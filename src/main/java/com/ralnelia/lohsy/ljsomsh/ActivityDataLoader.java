/*
 * Sends an HTTP POST to a configured server and delivers the parsed reply to a DataCallback on the
 * thread that called init. init stores the activity, host, port and path, and creates the Handler.
 * requestData shows a loading indicator, runs fetchData on a new thread and posts the result code
 * and a result map back as a Message. handleResult hides the loading indicator and then acts on
 * the code: it passes the reply's "data" to the callback, passes the server's code and message on
 * a server error, or shows a localized error. init must run before requestData, on a thread that
 * has a Looper.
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

public class ActivityDataLoader {
    /**
     * Created in init and bound to the calling thread's Looper, so every worker result reaches
     * handleResult on that thread.
     */
    private ResultHandler handler;
    private PTActivity activity;
    private DataCallback callback;
    private String host;
    private int port;
    /**
     * Resource path on the server; together with host and port it is handed to
     * MOUtil.sendHttpRequest as its own argument.
     */
    private String url;

    private static class ResultHandler extends Handler {
        ActivityDataLoader loader;
        ResultHandler(ActivityDataLoader loader) {
            this.loader = loader;
        }
        @Override
        public void handleMessage(Message msg) {
            // what holds the result code from fetchData (0 or a PTError constant), and obj holds
            // the map that fetchData filled.
            loader.handleResult(msg.what, msg.obj);
        }
    }

    public ActivityDataLoader() {}

    /**
     * 在使用的activity中调用此方法初始化
     * @param activity 在该activity中使用
     * @param host 服务器ip
     * @param port 服务器端口
     * @param url 服务器资源
     */
    public void init(PTActivity activity, String host, int port, String url) {
        this.activity = activity;
        this.host = host;
        this.port = port;
        this.url = url;

        // The no-argument Handler constructor binds to the Looper of the current thread, so init
        // has to be called on a looper thread, normally the main one.
        this.handler = new ResultHandler(this);
    }

    /**
     * 设置数据结果回调
     * @param callback 结果回调对象
     */
    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }


    public DataCallback getCallback() {
        return callback;
    }

    /**
     * Runs on the Handler's thread once per request, and hides the loading indicator first,
     * whatever the result code. Only code 0 and the server-error code reach the callback. Network,
     * data, argument and unknown failures only log and show a localized message chosen by resource
     * key.
     */
    private void handleResult(int result, Object obj) {
        PTActivity.hideLoading();

        switch (result) {
            case 0:
                // success
                if (callback != null) {
                    // obj is always the HashMap built in requestData, so this cast holds for
                    // messages sent by this class.
                    HashMap<String,Object> json = (HashMap<String,Object>)obj;
                    try {
                        // On success fetchData always stores a "data" key, possibly with a null
                        // value, so the callback receives either the reply's JSONObject or null.
                        if (json.containsKey("data")) {
                            if (json.get("data") != null) {
                                notifyCallback(result, json.get("data"));
                            } else {
                                notifyCallback(result, null);
                            }
                        } else {
                            notifyCallback(result, null);
                        }
                    } catch (JSONException e) {
                        PTLog.info("getActivityData==JSONException=====================" + e.toString());
                        MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                    }
                }
                break;
            case PTError.MOERROR_NETWORK_ERROR:
                PTLog.info("requestActivityData failed - network.");
                MOUtil.showErrorByKey(activity, "mosdk_str_i_network_error");
                break;
            case PTError.MOERROR_DATA_ERROR:
                PTLog.info("invalid requestActivityData data");
                MOUtil.showErrorByKey(activity, "mosdk_str_i_data_error");
                break;

            case PTError.MOERROR_ARGS_ERROR:
                PTLog.info("requestActivityData failed - args.");
                MOUtil.showErrorByKey(activity, "mosdk_str_i_args_error");
                break;
            // Here obj is the map holding "code" (the non-zero "ret") and "message" (the server's
            // "error" text), handed to the callback unchanged and with no error shown.
            case PTError.MOERROR_SERVER_RET_ERROR:
                // server returned an error code, pass it to the callback
                try {
                    notifyCallback(result, obj);
                } catch (JSONException e) {
                    PTLog.info("mosdk: " + e.toString());
                }
                break;
            default:
                PTLog.info("requestActivityData failed - unknown.");
                MOUtil.showErrorByKey(activity, "mosdk_str_i_unknown_error");
                break;

        }
    }

    /**
     * Protected so that a subclass can change how results are delivered; callback must be set
     * before a result arrives here.
     */
    protected void notifyCallback(int result, Object obj) throws JSONException {
        callback.onResult(result, obj);
    }

    /**
     * 发出http请求获取后台数据, 使用默认appId
     * @param params 协议中定义的请求参数
     */
    public void requestData(Map<String, String> params) {
        // Shown on the caller's thread before the worker starts; handleResult hides it again for
        // every outcome.
        activity.showLoading("");
        // execute the call in an new thread, so the main thread won't be blocked
        new Thread() {
            @Override
            public void run() {
                // Filled by fetchData on the worker thread and handed over only through the
                // Message, so no other thread touches it.
                HashMap<String, Object> json = new HashMap<>();
                int result = fetchData(json, params);
                // Message.obtain(handler) sets the target, so sendToTarget queues the message to
                // handleResult on the Handler's thread.
                Message msg = Message.obtain(handler);
                msg.what = result;
                msg.obj = json;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * 发出http请求获取后台数据
     * @param params 协议中定义的请求参数
     * @param appIdRequired 是否需要添加默认的appId
     */
    public void requestData(Map<String, String> params, boolean appIdRequired) {
        // Same flow as the single-argument form, except that passing false leaves the "appid" pair
        // out of the body.
        activity.showLoading("");
        // execute the call in an new thread, so the main thread won't be blocked
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> json = new HashMap<>();
                int result = fetchData(json, params, appIdRequired);
                Message msg = Message.obtain(handler);
                msg.what = result;
                msg.obj = json;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Builds the body, sends it synchronously and fills json. It returns 0 with "data" stored,
     * MOERROR_SERVER_RET_ERROR with "code" and "message" stored, MOERROR_DATA_ERROR on unparsable
     * JSON, or MOERROR_NETWORK_ERROR on a null or empty reply.
     */
    private int fetchData(Map<String, Object> json, Map<String, String> params, boolean appIdRequired) {
        PTController def = PTController.instance();

        String host = this.host;
        int port = this.port;
        String url = this.url;
        // Read fresh from PTController's configuration on every request, not cached in this
        // loader.
        String appId = def.getValue("mosdk_caltanix_app_id");

        // 构造http请求的body
        StringBuilder param = new StringBuilder();
        // Example: app id "A" and params {k=v} give the body "&appid=A&k=v". The body always
        // starts with "&" when it has any pair, and is empty when there are none.
        if (appIdRequired) {
            param.append("&appid=");
            param.append(appId);
        }
        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // Keys and values are appended without URL encoding, in the map's iteration order.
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
                PTLog.info("getActivityData=======================" + result);
                JSONObject resultJson = new JSONObject(result);
                // Both "ret" and "error" must be present even on success; a missing key makes
                // org.json throw, and the request ends as MOERROR_DATA_ERROR.
                int ret = resultJson.getInt("ret");
                String err = resultJson.getString("error");
                if (ret != 0) {
                    json.put("code", ret);
                    json.put("message", err);
                    return PTError.MOERROR_SERVER_RET_ERROR;
                }
                if (resultJson.has("data")) {
                    // getJSONObject throws when "data" is not an object (an array or a string,
                    // say), which also gives MOERROR_DATA_ERROR.
                    json.put("data", resultJson.getJSONObject("data"));
                } else {
                    // Stores the key with a null value, which HashMap allows; handleResult then
                    // passes null to the callback.
                    json.put("data", null);
                }
                return 0;
            } catch (JSONException e) {
                PTLog.info("getActivityData==JSONException=====================" + e.toString());
                return PTError.MOERROR_DATA_ERROR;
            }
        } else {
            // request failed
            return PTError.MOERROR_NETWORK_ERROR;
        }
    }

    private int fetchData(Map<String, Object> json, Map<String, String> params) {
        // The single-argument requestData comes here, so it always adds the configured appid.
        return fetchData(json, params, true);
    }
}
