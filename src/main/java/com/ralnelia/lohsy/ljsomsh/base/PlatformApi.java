/*
 * Client for an account, product-catalog and payment HTTP service. Each public request method
 * checks its arguments, builds a form-style parameter string, POSTs it with MOUtil.sendHttpRequest
 * and decodes the JSON reply into the caller's map. All share one result contract: 0 on success;
 * PTError.MOERROR_ARGS_ERROR for rejected input; MOERROR_NETWORK_ERROR for a null or empty reply;
 * MOERROR_SERVER_RET_ERROR for a non-zero status, with "code" and "message" put into the map; and
 * MOERROR_DATA_ERROR when a required JSON key is missing or mistyped. setAppCredentials and
 * setServers must run before any request, because appId is copied into request bodies and the
 * stored hosts pick the destination.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.OrderInfo;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the endpoints and credentials that every request reads at call time, so
 * changing them affects only later requests.
 */
public class PlatformApi implements PTConstants {
    /**
     * An empty host and a zero port are what requests see if they run before setServers.
     */
    private String host = "";
    private int port;
    private String productHost = "";
    private int productPort;

    /**
     * appId is sent under different parameter names depending on the endpoint: appid, app_name,
     * app or appId.
     */
    private String appId = "";
    /**
     * appKey is placed in the body only by register (as sign) and bindAccount (as app_key); the
     * other requests do not send it.
     */
    private String appKey = "";

    public void setAppCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * The first pair serves the passport and qualification calls. The second pair serves product
     * lists, product config, order creation and the purchase callback.
     */
    public void setServers(String host, int port, String productHost, int productPort) {
        this.host = host;
        this.port = port;
        this.productHost = productHost;
        this.productPort = productPort;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * On success, resps gains "user.id", "user.name" and "user.token". The password must pass
     * MOUtil.isHex32, so callers pass the already-hashed form, not the raw text.
     */
    public int register(final Map<String, Object> resps, final String account, final String password, final String email, final String device) {
        // Account and password are not URL-encoded below. The alphanumeric and 32-hex-digit checks
        // keep them free of characters such as & or = that would split the parameter string.
        // Device is not validated, only encoded.
        if (resps == null || !MOUtil.isAlphanumeric(account) || !MOUtil.isHex32(password) || !MOUtil.isValidEmail(email)) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/passport/register";

        // params
        String params = "account=" + account + "&password=" + password + "&email=" + MOUtil.urlEncode(email) + "&appid=" + appId + "&device=" + MOUtil.urlEncode(device) + "&sign=" + appKey;

        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        // Null and an empty body both count as a network failure, so a server that answers with no
        // content looks the same as an unreachable one.
        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            // "error" is read before the status is tested. A failure reply that lacks "error"
            // therefore lands in the JSONException handler and yields MOERROR_DATA_ERROR instead
            // of MOERROR_SERVER_RET_ERROR.
            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }

            // On success the user fields come from the nested "data" object, and the name is taken
            // from its "account" key.
            JSONObject data = jsonObject.getJSONObject("data");
            String uid = data.getString("uid");
            String name = data.getString("account");
            String token = data.getString("token");

            // resps is written only after all three values have parsed, so a partial data object
            // leaves the map untouched.
            resps.put("user.id", uid);
            resps.put("user.name", name);
            resps.put("user.token", token);
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }
    public int bindAccount(final Map<String, Object> resps, final String uid, final String user, final String password, final String email,
                           final String device) {
        // Same validation as register, plus a non-empty uid. User and password are sent unencoded
        // for the same reason as in register.
        if (resps == null || !MOUtil.isNonEmpty(uid) || !MOUtil.isAlphanumeric(user) || !MOUtil.isHex32(password)
                || !MOUtil.isValidEmail(email)) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/passport/bind";

        // Unlike register, this body names the app with app_name and app_key, and sign is sent
        // with an empty value.
        String params = "app_name=" + appId + "&app_key=" + appKey + "&uid=" + uid + "&user=" + user + "&password=" + password + "&email=" + MOUtil.urlEncode(email) + "&device=" + MOUtil.urlEncode(device) + "&sign=";
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }

            JSONObject data = jsonObject.getJSONObject("data");
            String id = data.getString("uid");
            // Here the name comes from "name" rather than "account", and "facebook" and "google"
            // are also required. A reply missing any of the five keys returns MOERROR_DATA_ERROR
            // with nothing written to resps.
            String name = data.getString("name");
            String token = data.getString("token");

            String facebook = data.getString("facebook");
            String google = data.getString("google");

            resps.put("user.id", id);
            resps.put("user.name", name);
            resps.put("user.token", token);
            resps.put("user.facebook", facebook);
            resps.put("user.google", google);
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    /**
     * No email is needed here. Device may be any text, since it is encoded.
     */
    public int login(final Map<String, Object> resps, final String account, final String password, final String device) {
        if (resps == null || !MOUtil.isAlphanumeric(account) || !MOUtil.isHex32(password)) {
            return PTError.MOERROR_ARGS_ERROR;
        }
        // URL
        String url = "/platform/passport/login";

        // loginWithUser uses the same passport path; this variant authenticates with the hashed
        // password, the other with a stored token.
        String params = "account=" + account + "&password=" + password + "&appid=" + appId + "&device=" + MOUtil.urlEncode(device);
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }

            JSONObject data = jsonObject.getJSONObject("data");
            String uid = data.getString("uid");
            String name = data.getString("account");
            String token = data.getString("token");
            // The log line includes code, message, uid and name, but not the token.
            PTLog.info("login success - %d|%s|%s,%s", code, message, uid, name);
            resps.put("user.id", uid);
            resps.put("user.name", name);
            resps.put("user.token", token);
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

     /**
      * Login keyed by a device serial. A non-empty sn is the only content check, and sn goes into
      * the body unencoded.
      */
     public int loginVisitor(final Map<String, Object> resps, final String sn) {
        if (resps == null || sn == null || sn.isEmpty()) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/passport/visitor";
        // The os value is fixed, so every visitor request reports android.
        String device_os = "android";
        String params = "devicesn=" + sn  + "&appid=" + appId + "&os="+device_os;
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

		// parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }
            // "account" is read from the top level of the reply, not from data. It is required, so
            // a reply without it returns MOERROR_DATA_ERROR before anything is written to resps.
            String bindAccount = jsonObject.getString("account");


             JSONObject data = jsonObject.getJSONObject("data");
            String uid = data.getString("uid");
            String name = data.getString("account");
            String token = data.getString("token");

            resps.put("user.id", uid);
            resps.put("user.name", name);
            resps.put("user.token", token);

            // The bind entry is added only for a non-empty value, so callers test for the key's
            // presence. For example, a reply with "account":"" leaves just the three user.* keys.
            if (bindAccount!=null&&bindAccount.length()>0){
                resps.put("arg.user.bindaccount",bindAccount);
            }

        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }
    /**
     * All three string arguments must be non-empty. thirdLibId and accessToken go into the body
     * unencoded.
     */
    public int loginFacebook(final Map<String, Object> resps, final String userId,
                             final String thirdLibId, final String accessToken) {
        if (resps == null || userId == null || userId.isEmpty() || thirdLibId == null
                || thirdLibId.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/passport/thirdlogin";

        // Both third-party logins share the thirdlogin path and are told apart by the type
        // parameter: facebook here, google in loginGoogle.
        String params = "&appid=" + appId + "&type=facebook" + "&thirdlibid=" + thirdLibId + "&accesstoken=" + accessToken;
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }
            // Same top-level "account" rule as in loginVisitor: it is required and is stored only
            // when non-empty.
            String bindAccount = jsonObject.getString("account");


            JSONObject data = jsonObject.getJSONObject("data");
            String uid = data.getString("uid");
            String name = data.getString("account");
            String token = data.getString("token");

            resps.put("user.id", uid);
            resps.put("user.name", name);
            resps.put("user.token", token);
            if (bindAccount!=null&&bindAccount.length()>0){
                resps.put("arg.user.bindaccount",bindAccount);
            }
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    /**
     * Only thirdLibId identifies the Google user; no access token is sent.
     */
    public int loginGoogle(final Map<String, Object> resps,
                           final String thirdLibId) {
        if (resps == null || thirdLibId == null || thirdLibId.isEmpty()) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/passport/thirdlogin";

        String params = "&appid=" + appId + "&type=google" + "&thirdlibid=" + thirdLibId;
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }
            String bindAccount = jsonObject.getString("account");


            JSONObject data = jsonObject.getJSONObject("data");
            String uid = data.getString("uid");
            String name = data.getString("account");
            String token = data.getString("token");

            resps.put("user.id", uid);
            resps.put("user.name", name);
            resps.put("user.token", token);
            if (bindAccount!=null&&bindAccount.length()>0){
                resps.put("arg.user.bindaccount",bindAccount);
            }
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    public int loginWithUser(final Map<String, Object> resps, final PTUser user) {
        if (resps == null || user == null) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/passport/login";

        // Re-authenticates a saved session. The name and token come from the PTUser instead of a
        // password.
        String params = "account=" + user.getName() + "&token=" + user.getToken() + "&appid=" + appId;
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, host, port, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            String uid = data.getString("uid");
            String name = data.getString("account");
            String token = data.getString("token");


            resps.put("user.id", uid);
            resps.put("user.name", name);
            resps.put("user.token", token);

            // Unlike the other logins, "account" is read after the user.* entries are stored. A
            // reply missing it returns MOERROR_DATA_ERROR with user.id, user.name and user.token
            // already in resps.
            String bindAccount = jsonObject.getString("account");
            if (bindAccount!=null&&bindAccount.length()>0){
                resps.put("arg.user.bindaccount",bindAccount);
            }

        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    public int fetchProducts(final Map<String, Object> resps, final String productName, final String locale) {
        // An empty productName passes this check; only locale must be non-empty.
        if (resps == null || productName == null || locale == null || locale.isEmpty()) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/mproduct/plist";

        String params = "app=" + appId + "&locale=" + locale + "&name=" + productName;
        // Logs the full parameter string: appId, locale and product name.
        PTLog.info("RP>%s", params);
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, productHost, productPort, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            // This endpoint uses short keys: "r" for the status and "d" for the message, instead
            // of "ret" and "error".
            int code = jsonObject.getInt("r");
            String message = jsonObject.getString("d");
            // The products array is fetched before the status test, so a failure reply without
            // "products" ends as MOERROR_DATA_ERROR.
            JSONArray products = jsonObject.getJSONArray("products");
            int count = -1;
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                PTLog.info("RP failed - %d|%s", code, message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }
            if (products != null) {
                count = products.length();
                // The array is sized from the reply and filled in order, so goods[i] matches
                // products[i]. An empty array yields a zero-length PTGoods[] under "products".
                PTGoods[] goods = new PTGoods[count];
                for (int i = 0; i < count; ++i) {
                    JSONObject product = products.getJSONObject(i);
                    String id = product.getString("id");
                    String name = product.getString("name");
                    String channel = product.getString("channel");
                    String productLocale = product.getString("locale");
                    String title = product.getString("title");
                    String desc = product.getString("desc");
                    String price = product.getString("price");
                    String currencyCode = product.getString("curCode");
                    String currencySymbol = product.getString("curSym");
                    // priceAM is read as a long and passed as the ninth PTGoods argument. The id
                    // goes last, even though it is read first.
                    long priceam = product.getLong("priceAM");
                    goods[i] = new PTGoods(name, channel, productLocale, title, desc, price, currencyCode, currencySymbol, priceam, id);
                }
                resps.put("products", goods);
            }
            PTLog.info("RP success - %d|%s|%s", code, message, products == null ? "" : products.toString());
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }



    public int fetchProductConfig(Plugin pt, final Map<String, Object> resps, final String [] channelArr, final String localcode, final String [] names, final String modifiedCfgVersion) {
        // A logged-in user on pt is also required: with none, the method returns
        // MOERROR_ARGS_ERROR before any request. channelArr may be empty and names may be null.
        if (resps == null || channelArr == null || localcode == null || localcode.isEmpty() ) {
            return PTError.MOERROR_ARGS_ERROR;
        }
        PTUser user = pt.getLoggedInUser();

        StringBuilder sb = new StringBuilder();

        if (user == null){
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/config/getproduct";

        // Channel names are joined with commas and no encoding. For example, {"gp","web"} gives
        // "&channel=gp,web", and an empty array gives "&channel=".
        sb.append("appId=").append(appId).append("&locale=").append(localcode).append("&channel=");
        int arrSize = channelArr.length;
        for (int index = 0; index<arrSize; index++)
        {
            if (index > 0)
                sb.append(',');
            sb.append(channelArr[index]);
        }
        // A null names array still sends the key, as "&names=", so the server gets an empty value
        // rather than a missing parameter.
        sb.append("&names=");
        if(names != null) {
            arrSize = names.length;
            for (int index = 0; index < arrSize; index++) {
                if (index > 0)
                    sb.append(',');
                sb.append(names[index]);
            }
        }

        String params = sb.toString();
        // send request
        String response = MOUtil.sendHttpRequest("POST", true, productHost, productPort, url, "", params);

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            // "ret", "error", "modified" and data.products are all read before the status test, so
            // each is required even in a failure reply.
            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            String modified = jsonObject.getString("modified");
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray products = data.getJSONArray("products");
            int count = -1;
            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                PTLog.info("RP failed - %d|%s", code, message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            }
            if (products != null) {
                count = products.length();
                PTGoods[] goods = new PTGoods[count];
                for (int i = 0; i < count; ++i) {
                    JSONObject product = products.getJSONObject(i);
                    // The keys differ from fetchProducts (productId, productName, priceMillion and
                    // so on) but fill the same PTGoods constructor slots.
                    String id = product.getString("productId");
                    String name = product.getString("productName");
                    String channel = product.getString("productChannelName");
                    String productLocale = product.getString("localeCode");
                    String title = product.getString("title");
                    String desc = product.getString("description");
                    String currencyCode = product.getString("currencyCode");
                    String price = product.getString("price");
                    String currencySymbol = product.getString("currencySymbol");
                    long priceam = product.getLong("priceMillion");
                    goods[i] = new PTGoods(name, channel, productLocale, title, desc, price, currencyCode, currencySymbol, priceam, id);
                }

                // "modified" is stored only together with the products, never on its own.
                resps.put("modified", modified);
                resps.put("products", goods);
            }
            PTLog.info("RP success - %d|%s|%s|%s", code, message, modified, products == null ? "" : products.toString());
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    public int checkQualification(Map<String,Object> resps, Map<String, String> params) {
        if (resps == null || params == null) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/config/checkUserQualification";

        // Only the "userid" entry of params is used. If it is absent, StringBuffer.append writes
        // the text null into the body.
        String userid = params.get("userid");

        StringBuffer sb = new StringBuffer();
        sb.append("appid=").append(appId).append("&userid=").append(userid);
        // send request
        String response = MOUtil.sendHttpRequest("POST",true, host, port, url, "", sb.toString());

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            // "isHaveQualification" is required in every reply, including failures.
            int isHQ = jsonObject.getInt("isHaveQualification");
            String message = jsonObject.getString("error");

            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                PTLog.info("CO failed - %d|%s", code, message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            } else {
                // On success the integer flag is stored as "hasRecord", and "code" is also set, so
                // callers read 0 there.
                resps.put("hasRecord", isHQ);
                resps.put("code", code);
                PTLog.info("CO success - %d|%s", code, message);
            }
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    /**
     * The request body is exactly what orderinfo.toQueryString() produces; appId is not added
     * here.
     */
    public int createGooglePlayOrder(Map<String,Object> resps, OrderInfo orderinfo) {
        if (resps == null || orderinfo == null) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/pay/googlePlayCreateOrder";

        // send request
        String response = MOUtil.sendHttpRequest("POST",true, productHost, productPort, url, "", orderinfo.toQueryString());

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The whole reply is logged through PTLog.error, even on success.
            PTLog.error("JSONObject = " + jsonObject.toString());
            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            // orderId and isTest are required in every reply, so a failure reply that lacks them
            // ends as MOERROR_DATA_ERROR.
            String orderId = jsonObject.getString("orderId");
            int isTest = jsonObject.getInt("isTest");

            if (code != 0) {
                resps.put("code", code);
                resps.put("message", message);
                // The failure log shows the orderId, while the server message goes only into
                // resps.
                PTLog.info("CO failed - %d|%s", code, orderId);

                return PTError.MOERROR_SERVER_RET_ERROR;
            } else {
                // orderinfo is updated in place, so the caller sees the server's orderId as the
                // session token through its own reference.
                orderinfo.setSessionToken(orderId);
                // An isTest value of 1 marks the order paid at once. Any other value leaves the
                // paid flag as it was.
                if (1 == isTest)
                    orderinfo.setPaid(true);
                PTLog.info("CO success - %d|%s", code, orderId);
            }
        } catch (JSONException exp) {
            PTLog.error("MyaError.MOERROR_DATA_ERROR");
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    /**
     * resps is both input and output. It must hold String values under "arg.channel" and
     * "arg.order", and any other String entries become extra parameters.
     */
    public int notifyGooglePlayCallback(Map<String,Object> resps) {
        if (resps == null) {
            return PTError.MOERROR_ARGS_ERROR;
        }

        Object sch = resps.get("arg.channel");
        String ch = null;
        // A missing key, a null value or a non-String value each return MOERROR_ARGS_ERROR before
        // any network call.
        if(null != sch && sch instanceof String) {
            ch = (String)sch;
        } else {
            return PTError.MOERROR_ARGS_ERROR;
        }
        Object soid = resps.get("arg.order");
        String oid = null;
        if(null != soid && soid instanceof String) {
            oid = (String)soid;
        } else {
            return PTError.MOERROR_ARGS_ERROR;
        }

        // URL
        String url = "/platform/pay/googlePlayCallback";

        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(appId).append("&channel=").append(ch).append("&orderId=").append(oid);
        // These two keys are already sent as channel and orderId, so the loop skips them rather
        // than sending them again under their map names.
        String skip0 = "arg.channel";
        String skip1 = "arg.order";
        String k = null;
        // forward every other string entry as an URL-encoded parameter
        for(Map.Entry<String,Object> e : resps.entrySet()) {
            k = e.getKey();
            if (skip0.equals(k) || skip1.equals(k))
                continue;
            Object v = e.getValue();
            // Non-String values are dropped, so Integer entries such as "code" from an earlier
            // call are not forwarded. A String "message" would be forwarded.
            if(null == v || !(v instanceof String))
                continue;
            // Only values are URL-encoded; keys are appended as they are. For example,
            // {"arg.channel":"gp","arg.order":"o1","sig":"x"} with appId "a" gives
            // "appId=a&channel=gp&orderId=o1&sig=x". Extra keys appear in the map's iteration
            // order.
            sb.append('&').append(k).append('=').append(MOUtil.urlEncode((String)v));
        }

        // send request
        String response = MOUtil.sendHttpRequest("POST",true, productHost, productPort, url, "", sb.toString());

        if (response == null || response.isEmpty()) {
            return PTError.MOERROR_NETWORK_ERROR;
        }

        // parse JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            String message = jsonObject.getString("error");
            // orderId is required in every reply, but it is used only in the success log.
            String orderId = jsonObject.getString("orderId");

            if (code != 0) {
                // These entries go into the same map that supplied the parameters, so a retry with
                // this map forwards "message" as an extra parameter.
                resps.put("code", code);
                resps.put("message", message);
                PTLog.info("CHO failed - %d|%s", code, message);
                return PTError.MOERROR_SERVER_RET_ERROR;
            } else {
                PTLog.info("CHO success - %d|%s|%s", code, message, orderId);
            }
        } catch (JSONException exp) {
            return PTError.MOERROR_DATA_ERROR;
        }

        return 0;
    }
}
