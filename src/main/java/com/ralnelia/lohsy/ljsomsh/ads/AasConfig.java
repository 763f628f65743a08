/*
 * Fetches and caches a server-side app configuration and requests single ad records over HTTP.
 * initialize reads a link and a cached JSON string from the "mosdk" SharedPreferences. With a
 * cache it rebuilds the object through fromJson and calls syncAas with the stored modification
 * time; without one, authorize posts to the same endpoint with time "0". Both paths pass the
 * response to parseAasData, which fills modified, initResult and appVars, and then store toJson
 * back in preferences, so later launches start from the cache. loadAd works apart from this state:
 * it builds a signed GET query and turns the reply's "record" object into an AdInfo.
 */
package com.ralnelia.lohsy.ljsomsh.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralnelia.lohsy.ljsomsh.MOException;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AasConfig extends ConfigBase implements PTConstants {
    /**
     * Key/value pairs from the server's "appVars" object. parseAasData adds into this table
     * without clearing it, so a key the server stops sending stays here, and in the saved JSON,
     * until a fresh object is built.
     */
    private Hashtable<String, String> appVars;
    /**
     * -1 until a response or the cache sets it.
     */
    private int initResult;
    /**
     * The server's "modified" string, sent back as "time" by syncAas; null means nothing has been
     * loaded yet.
     */
    private String modified = null;

    /* Requests an ad record from the ad server; returns null on any failure. */
    public static AdInfo loadAd(Context context, String position, int mode, int width, int height) {
        AdInfo adInfo;
        try {
            URL url;
            try {
                // The string resource mosdk_ad_url, when given, names the ad server instead.
                String adUrl = MOUtil.getStringByName(context, "mosdk_ad_url");
                url = new URL(adUrl != null ? adUrl : "https://ad.sdkhost.example/api/");
            } catch (MalformedURLException e) {
                throw new MOException(e);
            }
            // Building the URL first means a bad mosdk_ad_url value fails as an MOException and
            // ends in the same log-and-null path as network or server errors.
            adInfo = fetchAdRecord(context, url, position, mode, width, height);
        } catch (MOException e) {
            PTLog.error(e.toString());
            adInfo = null;
        }
        return adInfo;
    }

    /* Uses the cached config when present and syncs it, otherwise authorizes; keeps the cached config on sync failure. */
    public static AasConfig initialize(Context context) {
        AasConfig config = null;
        try {
            boolean initialized = false;
            // Resolving also writes the link back to preferences; an MOException from here on is
            // only logged, so config is null unless the cache was already parsed.
            String strUrl = resolveAasUrl(context);
            String strJson = getSavedAasJson(context);
            // getSavedAasJson returns "" rather than null when nothing is stored, so the empty
            // check is the one that matters.
            if (strJson != null && !strJson.isEmpty()) {
                // The cache counts as initialized even if it was partly unreadable, because
                // parseAasData logs field errors instead of throwing.
                config = fromJson(strJson);
                initialized = true;
            }
            URL url;
            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e) {
                throw new MOException(e);
            }
            if (initialized) {
                config.syncAas(context, url);
                PTLog.info("mosdk: aasSync");
            } else {
                config = authorize(context, url);
                PTLog.info("mosdk: authorize");
            }
            // Reached only when sync or authorize succeeded, so config is non-null here.
            PTLog.info("mosdk: result.getInitResult() = " + config.getInitResult());
        } catch (MOException e) {
            PTLog.error(e.toString());
        }
        return config;
    }

    public static String resolveAasUrl(Context context) throws MOException {
        String strAasUrl = getSavedAasLink(context);
        if (strAasUrl == null || strAasUrl.isEmpty()) {
            strAasUrl = PTController.instance().getValue("mosdk.aas.link");
            if (strAasUrl == null || strAasUrl.isEmpty()) {
                strAasUrl = "https://" + PTController.instance().getmCaltanixHost() + ":" + PTController.instance().getmCaltanixPort();
            }
        }
        saveAasLink(context, strAasUrl);
        return strAasUrl;
    }

    /**
     * A missing or empty resource gives channel 0; any other text goes through parseIntOrDefault
     * with 0 as the fallback.
     */
    public static int getAasChannel(Context context) {
        String strAasChan = MOUtil.getStringByName(context, "mosdk_aas_channel");
        if (strAasChan == null || strAasChan.isEmpty()) {
            return 0;
        }
        return MOUtil.parseIntOrDefault(strAasChan, 0);
    }

    /**
     * Needs a non-empty device identifier, package info and exactly one signature hash before any
     * request is made. Each check throws MOException, which initialize logs.
     */
    private static AasConfig authorize(Context context, URL uri) throws MOException {
        String device = MOUtil.getDeviceIdentifier(context);
        if (device == null || device.isEmpty()) {
            throw new MOException("Invalid device id");
        }
        StringBuilder builder = new StringBuilder();
        String strBrand = Build.BRAND;
        if (strBrand == null) {
            strBrand = "";
        }
        builder.append(strBrand).append(',');
        String strModel = Build.MODEL;
        builder.append(strModel == null ? "" : strModel).append(',');
        String strReleases = Build.VERSION.RELEASE;
        builder.append(strReleases == null ? "" : strReleases).append(',');
        Locale locale = Locale.getDefault();
        // The model string is "brand,model,release,language-COUNTRY"; Build values b, m and 13
        // under locale en_US give "b,m,13,en-US". A null Build field leaves its slot empty but
        // keeps the commas.
        String model = builder.append(locale.getLanguage()).append('-').append(locale.getCountry()).toString();
        PackageInfo info = MOUtil.getPackageInfo(context);
        if (info == null) {
            throw new MOException("Invalid package info");
        }
        String[] saSigHashes = MOUtil.getSignatureHashes(context);
        // Apps signed with more than one certificate, or with none, are rejected here.
        if (saSigHashes == null || 1 != saSigHashes.length) {
            throw new MOException("Invalid app signature");
        }
        // The MD5 of the single signature hash is the key passed to buildSignedQuery for this
        // request.
        String signHash = MOUtil.md5(saSigHashes[0]);
        Hashtable<String, String> query = new Hashtable<>();
        query.put("model", model);
        // Time "0" asks for the full configuration, since no modification time is known yet.
        query.put("time", "0");
        String strResult = postRequest(uri, "/platform/config/zzzinit", query, signHash, "");
        if (strResult == null || strResult.isEmpty()) {
            throw new MOException("Can't connect to AAS.");
        }
        AasConfig config = null;
        try {
            JSONObject response = new JSONObject(strResult);
            // getInt and getString throw if "ret" or "error" is absent, which becomes an
            // MOException below.
            int ret = response.getInt("ret");
            String desc = response.getString("error");
            if (0 != ret) {
                throw new MOException(ret + ":" + desc);
            }
            config = parseAasData(null, response);
            if (config != null) {
                // Persisting here is what makes the next initialize take the sync path instead of
                // authorizing again.
                saveAasJson(context, config.toJson());
            }
            return config;
        } catch (JSONException e) {
            throw new MOException(e);
        }
    }

    private static AdInfo fetchAdRecord(Context context, URL uri, String position, int mode, int width, int height) throws MOException {
        AdInfo adInfo;
        String device = MOUtil.getDeviceIdentifier(context);
        if (device == null || device.isEmpty()) {
            throw new MOException("Invalid device id");
        }
        StringBuilder builder = new StringBuilder();
        String strBrand = Build.BRAND;
        if (strBrand == null) {
            strBrand = "";
        }
        builder.append(strBrand).append(',');
        String strModel = Build.MODEL;
        builder.append(strModel == null ? "" : strModel).append(',');
        String strReleases = Build.VERSION.RELEASE;
        builder.append(strReleases == null ? "" : strReleases).append(',');
        Locale locale = Locale.getDefault();
        String model = builder.append(locale.getLanguage()).append('-').append(locale.getCountry()).toString();
        // A null slot name is sent as an empty "s" parameter.
        if (position == null) {
            position = "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        PackageInfo info = MOUtil.getPackageInfo(context);
        if (info == null) {
            throw new MOException("Invalid package info");
        }
        String[] saSigHashes = MOUtil.getSignatureHashes(context);
        if (saSigHashes == null || 1 != saSigHashes.length) {
            throw new MOException("Invalid app signature");
        }
        String signHash = MOUtil.md5(saSigHashes[0]);
        int channel = getAasChannel(context);
        Hashtable<String, String> query = new Hashtable<>();
        query.put("c", "info");
        query.put("dt", "json");
        query.put("platform", "android");
        query.put("package", info.packageName);
        query.put("ver_code", Integer.toString(info.versionCode));
        query.put("ver_name", info.versionName);
        query.put("device", device);
        query.put("model", model);
        query.put("channel", Integer.toString(channel));
        query.put("s", position);
        query.put("m", Integer.toString(mode));
        query.put("w", Integer.toString(width));
        query.put("h", Integer.toString(height));
        query.put("sw", Integer.toString(metrics.widthPixels));
        query.put("sh", Integer.toString(metrics.heightPixels));
        query.put("dpi", Integer.toString(metrics.densityDpi));
        // The query goes on a GET request to the ad URL's own path; see getRequest.
        String strResult = getRequest(uri, query, signHash, "");
        if (strResult == null || strResult.isEmpty()) {
            throw new MOException("Can't connect to ADS.");
        }
        try {
            JSONObject response = new JSONObject(strResult);
            // This endpoint reports status in "result" and "desc", unlike the config endpoint's
            // "ret" and "error".
            int ret = response.getInt("result");
            String msg = response.getString("desc");
            if (0 != ret) {
                throw new MOException(ret + ":" + msg);
            }
            // Every record field is required: one missing or mistyped key throws, and loadAd then
            // returns null instead of a partial AdInfo.
            JSONObject part = response.getJSONObject("record");
            int effect = part.getInt("modifiers");
            int duration = part.getInt("duration");
            String image = part.getString("image");
            String link = part.getString("link");
            String title = part.getString("title");
            String text = part.getString("desc");
            int adWidth = part.getInt("width");
            int adHeight = part.getInt("height");
            int bgColor = part.getInt("bgcolor");
            String digest = part.getString("digest");
            adInfo = new AdInfo(effect, duration, image, link, title, text, adWidth, adHeight, bgColor, digest);
        } catch (JSONException e) {
            throw new MOException(e);
        }
        return adInfo;
    }

    private void syncAas(Context context, URL url) throws MOException {
        String device = MOUtil.getDeviceIdentifier(context);
        if (device == null || device.isEmpty()) {
            throw new MOException("Invalid device id");
        }
        StringBuilder builder = new StringBuilder();
        String strBrand = Build.BRAND;
        if (strBrand == null) {
            strBrand = "";
        }
        builder.append(strBrand).append(',');
        String strModel = Build.MODEL;
        builder.append(strModel == null ? "" : strModel).append(',');
        String strReleases = Build.VERSION.RELEASE;
        builder.append(strReleases == null ? "" : strReleases).append(',');
        Locale locale = Locale.getDefault();
        String model = builder.append(locale.getLanguage()).append('-').append(locale.getCountry()).toString();
        // A null URL skips the whole request and leaves the cached values unchanged.
        if (url != null) {
            PackageInfo info = MOUtil.getPackageInfo(context);
            if (info == null) {
                throw new MOException("Invalid package info");
            }
            Hashtable<String, String> query = new Hashtable<>();
            query.put("model", model);
            // A cache without its modification time asks for everything, as authorize does.
            query.put("time", this.modified == null ? "0" : this.modified);
            // Unlike authorize, the sync request passes an empty signing hash.
            String strResult = postRequest(url, "/platform/config/zzzinit", query, "", "");
            if (strResult == null || strResult.isEmpty()) {
                throw new MOException("Can't connect to AAS.");
            }
            try {
                JSONObject response = new JSONObject(strResult);
                int ret = response.getInt("ret");
                String desc = response.getString("error");
                // -12: the server reports no change since the cached modification time
                if (-12 == ret) {
                    return;
                }
                if (0 != ret) {
                    throw new MOException(ret + ":" + desc);
                }
                // Updates this object in place, so new appVars are merged into the existing table.
                parseAasData(this, response);
                saveAasJson(context, toJson());
            } catch (JSONException e) {
                throw new MOException(e);
            }
        }
    }

    /**
     * Null and empty keys return null before the lookup; Hashtable.get would throw
     * NullPointerException on a null key.
     */
    public String getAppVar(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        return this.appVars.get(key);
    }

    /**
     * Starts with no variables and initResult -1; parseAasData fills it in.
     */
    protected AasConfig() {
        this.initResult = -1;
        this.appVars = new Hashtable<>();
    }

    /**
     * Only a string that is not a JSON object throws here; missing fields are handled inside
     * parseAasData.
     */
    private static AasConfig fromJson(String json) throws MOException {
        try {
            JSONObject response = new JSONObject(json);
            return parseAasData(null, response);
        } catch (JSONException e) {
            throw new MOException(e);
        }
    }

    /**
     * When result is null a new object is built; otherwise the given object is updated. Fields are
     * read in order, and the first missing or mistyped key stops reading and is only logged. For
     * example, a reply with "modified" but no "initResult" keeps the new modified value, leaves
     * initResult as before (-1 for a new object) and reads no appVars. The partly filled object is
     * still returned.
     */
    private static AasConfig parseAasData(AasConfig result, JSONObject response) throws MOException {
        if (response == null) {
            throw new MOException("Invalid aas data");
        }
        try {
            if (result == null) {
                result = new AasConfig();
            }
            result.modified = response.getString("modified");
            result.initResult = response.getInt("initResult");
            JSONObject appVar = response.getJSONObject("appVars");
            Iterator<String> keys = appVar.keys();
            Hashtable<String, String> appVars = result.appVars;
            while (keys.hasNext()) {
                String key = keys.next();
                String val = appVar.getString(key);
                appVars.put(key, val);
            }
        } catch (JSONException e) {
            PTLog.error("mosdk: " + e.toString());
        }
        return result;
    }

    /**
     * The request goes to command as its path on the URL's host and port, so any path in uri is
     * ignored. java.net.URL returns -1 for a URL without an explicit port, and that value is
     * passed on unchanged.
     */
    private static String postRequest(URL uri, String command, Map<String, String> params, String strAppSignHash, String heads) throws MOException {
        String data = MOUtil.buildSignedQuery(params, strAppSignHash);
        String host = uri.getHost();
        int port = uri.getPort();
        PTLog.info("mosdk: " + data);
        PTLog.info("mosdk: " + host);
        PTLog.info("mosdk: " + port);
        PTLog.info("mosdk: " + command);
        // HTTPS is used only when the protocol is exactly "https".
        return MOUtil.sendHttpRequest("POST", "https".equals(uri.getProtocol()), host, port, command, "", data);
    }

    private static String getRequest(URL uri, Map<String, String> params, String strAppSignHash, String heads) throws MOException {
        String command = uri.getPath();
        // If the path already holds a query, the signed parameters are joined with '&' instead of
        // starting a new query.
        StringBuilder builder = new StringBuilder().append(command).append(-1 < command.indexOf('?') ? '&' : '?');
        String data = MOUtil.buildSignedQuery(params, strAppSignHash);
        String strCmd = builder.append(data).toString();
        try {
            // Protocol, host and port are kept; a port of -1 makes the URL constructor use the
            // protocol's default.
            URL url = new URL(uri.getProtocol(), uri.getHost(), uri.getPort(), strCmd);
            return MOUtil.doHttpRequest(url, "GET", heads, true);
        } catch (MalformedURLException e) {
            throw new MOException(e);
        }
    }

    /**
     * Null is stored as "", which the readers treat the same as no saved link.
     */
    private static void saveAasLink(Context context, String link) {
        SharedPreferences settings = context.getSharedPreferences("mosdk", 0);
        SharedPreferences.Editor edit = settings.edit();
        if (link == null) {
            link = "";
        }
        edit.putString("mosdk.aas.link", link);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        edit.apply();
    }

    /**
     * Never returns null, so callers only need the empty check.
     */
    private static String getSavedAasLink(Context context) {
        SharedPreferences settings = context.getSharedPreferences("mosdk", 0);
        String strAasLink = settings.getString("mosdk.aas.link", "");
        return (strAasLink == null || strAasLink.isEmpty()) ? "" : strAasLink;
    }

    private static void saveAasJson(Context context, String json) {
        SharedPreferences settings = context.getSharedPreferences("mosdk", 0);
        SharedPreferences.Editor edit = settings.edit();
        if (json == null) {
            json = "";
        }
        edit.putString("mosdk.aas.json", json);
        edit.apply();
    }

    /**
     * True for any non-empty cached string, even one that fromJson could not fully parse.
     */
    public static boolean hasSavedAas(Context context) {
        String strSavedJson = getSavedAasJson(context);
        return strSavedJson != null && strSavedJson.length() > 0;
    }

    private static String getSavedAasJson(Context context) {
        SharedPreferences settings = context.getSharedPreferences("mosdk", 0);
        String strJson = settings.getString("mosdk.aas.json", "");
        return (strJson == null || strJson.isEmpty()) ? "" : strJson;
    }

    /**
     * Writes the same three keys that parseAasData reads, so the saved string can be read back
     * through fromJson.
     */
    private String toJson() throws MOException {
        try {
            JSONObject result = new JSONObject();
            Hashtable<String, String> appVars = this.appVars;
            JSONObject appVar = new JSONObject();
            for (Map.Entry<String, String> entry : appVars.entrySet()) {
                appVar.put(entry.getKey(), entry.getValue());
            }
            result.put("appVars", appVar);
            result.put("modified", this.modified);
            result.put("initResult", this.initResult);
            return result.toString();
        } catch (JSONException e) {
            PTLog.error("mosdk:" + e.toString());
            throw new MOException(e);
        }
    }

    public int getInitResult() {
        return this.initResult;
    }
}
