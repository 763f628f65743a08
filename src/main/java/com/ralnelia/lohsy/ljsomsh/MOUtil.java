package com.ralnelia.lohsy.ljsomsh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK helpers: resources looked up by name, messages to the user, input checks, hashing, device and
 * package facts, and the HTTP calls to the platform.
 */
public class MOUtil implements PTConstants
{
    /**
     * Ids count up from 0x00FF0000; incrementAndGet makes the first one 0x00FF0001 and keeps them
     * unique across threads.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(0x00FF0000);

    /* 资源 */

    public static int getResId(Context context, String name, String type)
    {
        // A null context or an empty name gives 0, the same value getIdentifier returns when
        // nothing matches.
        if (context == null || name == null || name.isEmpty())
            return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The string resource of that name, or null when there is none. */
    public static String getStringByName(Context context, String name)
    {
        int id = getResId(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static String formatString(Context context, String name, Object... args)
    {
        String format = getStringByName(context, name);
        // Null when the resource is missing, so callers can tell a missing format from an empty
        // one.
        return format == null ? null : String.format(format, args);
    }

    public static int getIntegerByName(Context context, String name)
    {
        int id = getResId(context, name, "integer");
        // A missing integer resource gives -1, so a stored -1 looks the same as a missing one.
        return id == 0 ? -1 : context.getResources().getInteger(id);
    }

    public static int getColorByName(Context context, String name)
    {
        int id = getResId(context, name, "color");
        // A missing color gives 0, which is fully transparent.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public static int getDrawableResId(Context context, String name)
    {
        return getResId(context, name, "drawable");
    }

    public static int getIdResId(Context context, String name)
    {
        return getResId(context, name, "id");
    }

    public static int getLayoutResId(Context context, String name)
    {
        return getResId(context, name, "layout");
    }

    public static int getStyleResId(Context context, String name)
    {
        return getResId(context, name, "style");
    }

    public static int dpToPx(Context context, float dp)
    {
        // Rounded to the nearest pixel: 10dp at density 1.5 gives 15px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void measureView(View view)
    {
        // UNSPECIFIED lets the view take the size it wants, so its measured width and height can
        // be read before layout.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /** An id for a view made in code, outside the range aapt gives. */
    public static int nextId()
    {
        return sNextId.incrementAndGet();
    }

    /* 提示 */

    /** Shown on the main thread, whichever thread asks. */
    public static void showToast(final Context context, String title, String message)
    {
        if (context == null)
            return;
        // The text is "title: message"; an empty title leaves just the message, which is how
        // showInfo and showError call it.
        final String text = (title == null || title.isEmpty()) ? message : title + ": " + message;
        // Nothing is shown for empty text, such as when a key has no string resource.
        if (text == null || text.isEmpty())
            return;
        PTLog.info("mosdk: toast - " + text);
        // Off the main thread, the toast is posted to the main looper instead of shown directly.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showInfo(Context context, String message)
    {
        showToast(context, "", message);
    }

    public static void showError(Context context, String message)
    {
        showToast(context, "", message);
    }

    public static void showInfoByKey(Context context, String key)
    {
        showInfo(context, getStringByName(context, key));
    }

    public static void showErrorByKey(Context context, String key)
    {
        showError(context, getStringByName(context, key));
    }

    /** The text for a server error code: the string mosdk_str_e_<code>, else the generic one with the code. */
    public static String getErrorMessage(Context context, int code)
    {
        // Negative codes use "n" and the absolute value: -3 looks up mosdk_str_e_n3, while 12
        // looks up mosdk_str_e_12.
        String message = getStringByName(context, "mosdk_str_e_" + (code < 0 ? "n" + (-code) : code));
        if (message == null)
            message = formatString(context, "mosdk_str_e_unknown", code);
        return message;
    }

    public static void showErrorCode(Context context, int code)
    {
        showError(context, getErrorMessage(context, code));
    }

    /* 校验 */

    public static boolean isAlphanumeric(String text)
    {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    public static boolean isValidAccount(String text)
    {
        return isAlphanumeric(text);
    }

    public static boolean isHex32(String text)
    {
        return text != null && text.matches("[0-9A-Fa-f]{32}");
    }

    public static boolean isAlnum32(String text)
    {
        // From 1 to 32 characters, unlike isHex32, which needs exactly 32.
        return text != null && text.matches("[A-Za-z0-9]{1,32}");
    }

    public static boolean isValidEmail(String text)
    {
        return text != null && text.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** A password has at least six characters. */
    public static boolean isValidPassword(String text)
    {
        return text != null && text.length() >= 6;
    }

    public static boolean isDigits(String text)
    {
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isNonEmpty(String text)
    {
        return text != null && !text.trim().isEmpty();
    }

    public static int parseIntOrDefault(String text, int defVal)
    {
        try
        {
            // Null text throws NullPointerException, which is caught like a NumberFormatException
            // and gives defVal; " 42 " gives 42.
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException e)
        {
            return defVal;
        }
    }

    /* 编码 */

    public static String toHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static String md5(String text)
    {
        if (text == null)
            return null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Gives 32 lowercase hex characters for any input, including an empty string.
            return toHexString(md.digest(text.getBytes("UTF-8")));
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            return null;
        }
    }

    public static String hashPassword(String password)
    {
        return md5(password);
    }

    public static String urlEncode(String text)
    {
        // Null becomes an empty value, so the pair is sent as "key=".
        if (text == null)
            return "";
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * The parameters as k=v&..., sorted by key and URL-encoded, then sign_type and sign: the md5 of
     * the query followed by &secret=<secret>.
     */
    public static String buildSignedQuery(Map<String, String> params, String secret)
    {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, so both sides build the same string. For {b=2, a="x y"} the query
        // starts "a=x+y&b=2", because URLEncoder turns the space into '+'.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
        {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
        }
        String query = sb.append('&').append(PARAM_SIGN_TYPE).append('=').append(SIGN_TYPE_MD5).toString();
        // The secret goes into the hash but is never sent itself; a null secret is hashed as
        // empty.
        String sign = md5(query + "&" + PARAM_SECRET + "=" + (secret == null ? "" : secret));
        return query + "&" + PARAM_SIGN + "=" + sign;
    }

    /* 设备 */

    /** A random id made on first use and kept in the SDK's preferences, so it stays the same. */
    public static String getDeviceIdentifier(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", 0);
        String device = prefs.getString("mosdk.device.id", "");
        // An empty stored value means this is the first call or the preferences were cleared, so a
        // new id is made.
        if (device.isEmpty())
        {
            // 32 hex characters, with the dashes removed.
            device = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background; this call returns the new id at once.
            prefs.edit().putString("mosdk.device.id", device).apply();
        }
        return device;
    }

    public static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            // GET_SIGNATURES is what fills info.signatures.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /** The md5 of each signing certificate, one entry per certificate. */
    public static String[] getSignatureHashes(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.signatures == null)
            return null;
        Signature[] signatures = info.signatures;
        String[] hashes = new String[signatures.length];
        for (int i = 0; i < signatures.length; ++i)
            hashes[i] = md5(signatures[i].toCharsString());
        return hashes;
    }

    public static <T> T newInstanceOf(String className, Class<T> type)
    {
        try
        {
            // Any failure, such as a missing class, no public no-argument constructor or the wrong
            // type, is logged and gives null.
            return type.cast(Class.forName(className).newInstance());
        }
        catch (Exception e)
        {
            PTLog.error("mosdk: newInstanceOf " + className + " - " + e);
            return null;
        }
    }

    public static void openUrlInBrowser(Context context, String url)
    {
        if (context == null || url == null || url.isEmpty())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A bound account shows its bound name, a guest its guest label, others their own name. */
    public static String getAccountDisplayName(Context context, PTUser user)
    {
        // The bound check comes first, so a bound guest shows its bound name.
        if (user.isThirdAccountBounded())
            return user.getBindAccount();
        if (user.isGuestAccount())
            return formatString(context, "mosdk_str_guest_name", user.getID());
        return user.getName();
    }

    /* HTTP */

    /**
     * Sends a request to http(s)://host[:port]path (port -1 is the scheme's default). heads holds
     * "Name: value" lines. Returns the response body, or null on any failure.
     */
    public static String sendHttpRequest(String method, boolean https, String host, int port, String path, String heads, String body)
    {
        try
        {
            URL url = new URL(https ? "https" : "http", host, port, path);
            HttpURLConnection conn = openConnection(url, method, heads);
            // Only a non-empty body switches the request to output with the form content type; the
            // body is sent as it stands.
            if (body != null && !body.isEmpty())
            {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            return readBody(conn);
        }
        catch (IOException e)
        {
            PTLog.error("mosdk: http " + host + ":" + port + path + " - " + e);
            return null;
        }
    }

    public static String doHttpRequest(URL url, String method, String heads, boolean followRedirects) throws MOException
    {
        try
        {
            HttpURLConnection conn = openConnection(url, method, heads);
            conn.setInstanceFollowRedirects(followRedirects);
            return readBody(conn);
        }
        catch (IOException e)
        {
            throw new MOException(e);
        }
    }

    public static InputStream openHttpStream(URL url, String method, String heads)
    {
        try
        {
            HttpURLConnection conn = openConnection(url, method, heads);
            // The caller owns the returned stream and must close it; any status other than 200
            // gives null.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
        }
        catch (IOException e)
        {
            PTLog.error("mosdk: http " + url + " - " + e);
            return null;
        }
    }

    private static HttpURLConnection openConnection(URL url, String method, String heads) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // Waits 15 s to connect and 30 s for each read.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (heads != null)
        {
            // Each line splits at its first colon, so values may hold colons ("Host: a:80"); lines
            // with no colon or starting with one are skipped.
            for (String line : heads.split("\n"))
            {
                int colon = line.indexOf(':');
                if (colon > 0)
                    conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException
    {
        // Every status but 200 is an error, including other 2xx codes and redirects that were not
        // followed.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        // The bytes are gathered first and decoded once, so a UTF-8 character split across reads
        // stays whole.
        return out.toString("UTF-8");
    }
}
