/*
 * Stand-in for the game platform's own server (sign-in, config, products, orders, activity rewards
 * and ads), which cannot be had here. It serves HTTPS on this machine with the build's key pair.
 * Its config and catalogue come from stubs/platform-data.json; accounts, tokens, mail codes,
 * orders and rewards live in memory, and every answer is computed from the request. With keepIn,
 * its accounts, tokens and orders are kept in a folder between runs.
 * Run alone: java standin.platform.PlatformServer [port]
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    // error codes (ret / state); the app's strings mosdk_str_e_<code> tell them to the user
    static final int REFUSED = 1, NO_ACCOUNT = 2, WRONG_PASSWORD = 3, ACCOUNT_TAKEN = 4, WRONG_CODE = 5,
            BAD_TOKEN = 6, NO_ORDER = 7, ORDER_DONE = 8;

    static class Account {
        String uid, account, password = "", email = "", token = "", facebook = "", google = "", bindAccount = "";
    }

    static class Order {
        String orderId, userId, productName;
        boolean test, done;
    }

    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<String, Boolean> codeChecked = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, int[]> counts = new HashMap<>();
    private final Map<String, List<Integer>> rewarded = new HashMap<>();
    private final byte[] adImage;
    private int nextUid = 10001;
    private int nextOrder = 1;
    private HttpsServer server;
    private File stateFile;

    public PlatformServer(String dataFile, String adImageFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        adImage = Files.readAllBytes(Paths.get(adImageFile));
    }

    public static void main(String[] args) throws Exception {
        PlatformServer s = new PlatformServer("stubs/platform-data.json", "stubs/ad.png");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18443, "target/srv.p12", "changeit");
        System.out.println("Platform stand-in listening on https://localhost:" + s.server.getAddress().getPort());
    }

    /** A config value that the server hands out, changed for what comes next (a test's setting). */
    public synchronized void setAppVar(String key, String value) throws JSONException {
        data.getJSONObject("appVars").put(key, value);
        data.put("modified", String.valueOf(System.currentTimeMillis()));
    }

    public synchronized void setInitResult(int initResult) throws JSONException {
        data.put("initResult", initResult);
        data.put("modified", String.valueOf(System.currentTimeMillis()));
    }

    /** The last code mailed to an account: what the user reads in the mail. */
    public synchronized String mailedCode(String account) {
        return mailCodes.get(account);
    }

    /** Keeps the accounts, tokens and orders in that folder: loads what an earlier run saved there, and saves after each call. */
    public synchronized void keepIn(String folder) throws Exception {
        stateFile = new File(folder, "platform-state.json");
        stateFile.getParentFile().mkdirs();
        if (!stateFile.exists())
            return;
        JSONObject s = new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8));
        nextUid = s.getInt("nextUid");
        nextOrder = s.getInt("nextOrder");
        JSONObject users = s.getJSONObject("users"), names = s.getJSONObject("accounts"), devices = s.getJSONObject("guests");
        Map<String, Account> byUid = new HashMap<>();
        for (String uid : keys(users))
            byUid.put(uid, fill(new Account(), users.getJSONObject(uid)));
        for (String name : keys(names))
            accounts.put(name, byUid.get(names.getString(name)));
        for (String device : keys(devices))
            guests.put(device, byUid.get(devices.getString(device)));
        JSONObject saved = s.getJSONObject("orders");
        for (String id : keys(saved))
            orders.put(id, fill(new Order(), saved.getJSONObject(id)));
    }

    private synchronized void save() throws Exception {
        if (stateFile == null)
            return;
        JSONObject users = new JSONObject(), names = new JSONObject(), devices = new JSONObject(), saved = new JSONObject();
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            names.put(e.getKey(), e.getValue().uid);
            users.put(e.getValue().uid, fields(e.getValue()));
        }
        for (Map.Entry<String, Account> e : guests.entrySet())
            devices.put(e.getKey(), e.getValue().uid);
        for (Order o : orders.values())
            saved.put(o.orderId, fields(o));
        JSONObject s = new JSONObject().put("nextUid", nextUid).put("nextOrder", nextOrder).put("users", users)
                .put("accounts", names).put("guests", devices).put("orders", saved);
        Files.write(stateFile.toPath(), s.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    public void start(int port, String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/ads/")) {
                body = adImage;
                type = "image/png";
            } else if (path.startsWith("/terms/")) {
                body = ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
                p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                System.out.println("Platform: " + path + " " + p);
                body = answer(path, p).toString().getBytes(StandardCharsets.UTF_8);
                save();
            }
        } catch (Exception e) {
            System.out.println("Platform: " + path + " failed - " + e);
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to a call, as the HTTPS handler gives it; a test may call it to set up accounts. */
    public synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/platform/config/zzzinit": return config(p);
            case "/api/": return ad(p);
            case "/platform/passport/register": return register(p);
            case "/platform/passport/bind": return bind(p);
            case "/platform/passport/login": return login(p);
            case "/platform/passport/visitor": return visitor(p);
            case "/platform/passport/thirdlogin": return thirdLogin(p);
            case "/platform/passport/sendmail": return sendMail(p);
            case "/platform/passport/checkverificationcode": return checkCode(p);
            case "/platform/passport/resetpassword": return resetPassword(p);
            case "/platform/config/getproduct":
            case "/mproduct/plist": return products(p);
            case "/platform/config/checkUserQualification": return qualification(p);
            case "/platform/pay/googlePlayCreateOrder": return createOrder(p);
            case "/platform/pay/googlePlayCallback": return completeOrder(p);
            case "/platform/activity/facebook/activity": return activity(p);
            case "/platform/activity/facebook/onlike": return onLike(p);
            case "/platform/activity/facebook/onshare": return count(p.get("userid"), 2, 1);
            case "/platform/activity/facebook/oninvite": return onInvite(p);
            case "/platform/activity/commonacitvity":
                return p.getOrDefault("userId", "").isEmpty() ? error(REFUSED, "no user") : ok().put("data", new JSONObject());
            default: return error(REFUSED, "unknown call " + path);
        }
    }

    // ---- config and ads

    private JSONObject config(Map<String, String> p) throws JSONException {
        if (!p.containsKey("sign") || !p.containsKey("model"))
            return error(REFUSED, "unsigned request");
        if (data.getString("modified").equals(p.get("time")))
            return error(-12, "not modified");
        JSONObject r = ok().put("modified", data.getString("modified")).put("initResult", data.getInt("initResult"));
        JSONObject appVars = new JSONObject(data.getJSONObject("appVars").toString());
        appVars.put("mosdk_google_iab_public_key", com.android.vending.billing.PlayStore.publicKey());
        return r.put("appVars", appVars);
    }

    private JSONObject ad(Map<String, String> p) throws Exception {
        JSONObject ad = new JSONObject(data.getJSONObject("ad").toString());
        if (!"info".equals(p.get("c")) || !p.containsKey("sign"))
            return new JSONObject().put("result", REFUSED).put("desc", "bad request");
        ad.put("image", "https://localhost:" + server.getAddress().getPort() + "/ads/" + p.get("s") + ".png");
        ad.put("digest", hex(MessageDigest.getInstance("MD5").digest(adImage)));
        return new JSONObject().put("result", 0).put("desc", "").put("record", ad);
    }

    // ---- passport

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = p.get("account");
        if (!isName(name) || !isHash(p.get("password")))
            return error(REFUSED, "invalid account or password");
        if (accounts.containsKey(name))
            return error(ACCOUNT_TAKEN, "account taken");
        Account a = newAccount(name);
        a.password = p.get("password");
        a.email = p.getOrDefault("email", "");
        return session(a);
    }

    private JSONObject bind(Map<String, String> p) throws JSONException {
        Account a = byUid(p.get("uid"));
        String name = p.get("user");
        if (a == null)
            return error(NO_ACCOUNT, "no such user");
        if (!isName(name) || !isHash(p.get("password")) || !a.bindAccount.isEmpty())
            return error(REFUSED, "cannot bind");
        if (accounts.containsKey(name))
            return error(ACCOUNT_TAKEN, "account taken");
        a.bindAccount = name;
        a.account = name; // every later reply names it so; its guest name still finds it
        a.password = p.get("password");
        a.email = p.getOrDefault("email", "");
        a.token = token();
        accounts.put(name, a);
        return ok().put("data", new JSONObject().put("uid", a.uid).put("name", name).put("token", a.token)
                .put("facebook", a.facebook).put("google", a.google));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account a = accounts.get(p.get("account"));
        if (a == null)
            return error(NO_ACCOUNT, "no such account");
        if (p.containsKey("token")) {
            if (a.token.isEmpty() || !a.token.equals(p.get("token")))
                return error(BAD_TOKEN, "token expired");
            return session(a).put("account", a.bindAccount);
        }
        if (a.password.isEmpty() || !a.password.equalsIgnoreCase(p.get("password")))
            return error(WRONG_PASSWORD, "wrong password");
        a.token = token();
        return session(a);
    }

    private JSONObject visitor(Map<String, String> p) throws JSONException {
        String device = p.get("devicesn");
        if (device == null || device.isEmpty())
            return error(REFUSED, "no device");
        Account a = guests.get(device);
        if (a == null) {
            a = newAccount(null);
            a.account = "g" + a.uid + "@yk";
            accounts.put(a.account, a);
            guests.put(device, a);
        }
        a.token = token();
        return session(a).put("account", a.bindAccount);
    }

    private JSONObject thirdLogin(Map<String, String> p) throws JSONException {
        String type = p.get("type"), id = p.get("thirdlibid");
        if (!("facebook".equals(type) || "google".equals(type)) || id == null || id.isEmpty()
                || ("facebook".equals(type) && p.getOrDefault("accesstoken", "").isEmpty()))
            return error(REFUSED, "invalid third-party login");
        String name = id + "@" + type;
        Account a = accounts.get(name);
        if (a == null) {
            a = newAccount(name);
            if ("facebook".equals(type)) a.facebook = id; else a.google = id;
        }
        a.token = token();
        return session(a).put("account", a.bindAccount);
    }

    private JSONObject sendMail(Map<String, String> p) throws JSONException {
        Account a = accounts.get(p.get("account"));
        if (a == null)
            return error(NO_ACCOUNT, "no such account");
        if (a.email.isEmpty() || !a.email.equalsIgnoreCase(p.get("email")))
            return error(REFUSED, "e-mail does not match");
        String code = String.valueOf(100000 + random.nextInt(900000));
        mailCodes.put(a.account, code);
        codeChecked.put(a.account, false);
        System.out.println("Platform: mail to " + a.email + ": your verification code is " + code);
        return ok();
    }

    private JSONObject checkCode(Map<String, String> p) throws JSONException {
        String account = p.get("account");
        String code = mailCodes.get(account);
        if (code == null || !code.equals(p.get("verificationcode")))
            return error(WRONG_CODE, "wrong code");
        codeChecked.put(account, true);
        return ok();
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        Account a = accounts.get(p.get("account"));
        if (a == null)
            return error(NO_ACCOUNT, "no such account");
        if (!Boolean.TRUE.equals(codeChecked.get(a.account)))
            return error(WRONG_CODE, "code not checked");
        if (!isHash(p.get("newpassword")))
            return error(REFUSED, "invalid password");
        a.password = p.get("newpassword");
        a.token = token();
        mailCodes.remove(a.account);
        codeChecked.remove(a.account);
        return session(a);
    }

    // ---- products and orders

    private JSONObject products(Map<String, String> p) throws JSONException {
        String locale = p.get("locale");
        String names = p.containsKey("names") ? p.get("names") : p.getOrDefault("name", "");
        String channels = p.getOrDefault("channel", "gp");
        JSONArray list = new JSONArray(), plist = new JSONArray();
        JSONArray catalogue = data.getJSONArray("products");
        for (int i = 0; i < catalogue.length(); ++i) {
            JSONObject c = catalogue.getJSONObject(i);
            if (!names.isEmpty() && !("," + names + ",").contains("," + c.getString("productName") + ","))
                continue;
            for (String channel : channels.split(",")) {
                list.put(new JSONObject().put("productId", c.getString("productId")).put("productName", c.getString("productName"))
                        .put("productChannelName", channel).put("localeCode", locale).put("title", c.getString("title"))
                        .put("description", c.getString("description")).put("currencyCode", c.getString("currencyCode"))
                        .put("price", c.getString("price")).put("currencySymbol", c.getString("currencySymbol"))
                        .put("priceMillion", c.getLong("priceMillion")));
                plist.put(new JSONObject().put("id", c.getString("productId")).put("name", c.getString("productName"))
                        .put("channel", channel).put("locale", locale).put("title", c.getString("title"))
                        .put("desc", c.getString("description")).put("price", c.getString("price"))
                        .put("curCode", c.getString("currencyCode")).put("curSym", c.getString("currencySymbol"))
                        .put("priceAM", c.getLong("priceMillion")));
            }
        }
        return ok().put("r", 0).put("d", "").put("modified", data.getString("modified"))
                .put("data", new JSONObject().put("products", list)).put("products", plist);
    }

    private JSONObject qualification(Map<String, String> p) throws JSONException {
        if (byUid(p.get("userid")) == null)
            return error(NO_ACCOUNT, "no such user");
        boolean paid = false;
        for (Order o : orders.values())
            paid |= o.done && o.userId.equals(p.get("userid"));
        return ok().put("isHaveQualification", paid ? 1 : 0);
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        if (byUid(p.get("userId")) == null)
            return error(NO_ACCOUNT, "no such user");
        if (product(p.get("productName")) == null || p.getOrDefault("serverId", "").isEmpty())
            return error(REFUSED, "no such product, or no game server");
        Order o = new Order();
        o.orderId = "PT" + (1000000 + nextOrder++);
        o.userId = p.get("userId");
        o.productName = p.get("productName");
        JSONArray testServers = data.getJSONArray("testServers");
        for (int i = 0; i < testServers.length(); ++i)
            o.test |= testServers.getString(i).equals(p.get("serverId"));
        orders.put(o.orderId, o);
        return ok().put("orderId", o.orderId).put("isTest", o.test ? 1 : 0);
    }

    private JSONObject completeOrder(Map<String, String> p) throws JSONException {
        Order o = orders.get(p.get("orderId"));
        if (o == null)
            return error(NO_ORDER, "no such order");
        if (o.done)
            return error(ORDER_DONE, "order completed already");
        if (!o.test || p.containsKey("gpJson")) {
            JSONObject purchase = new JSONObject(p.getOrDefault("gpJson", "{}"));
            if (!o.orderId.equals(purchase.optString("developerPayload")) || !o.productName.equals(purchase.optString("productId"))
                    || !com.android.vending.billing.PlayStore.verify(p.get("gpJson"), p.get("gpSign")))
                return error(REFUSED, "purchase does not match the order");
        }
        o.done = true;
        return ok().put("orderId", o.orderId);
    }

    // ---- Facebook activities

    private JSONObject activity(Map<String, String> p) throws JSONException {
        String user = p.get("userid");
        if (user == null || user.isEmpty())
            return error(REFUSED, "no user");
        JSONObject d = new JSONObject();
        JSONObject rewards = data.getJSONObject("rewards");
        int[] c = counts(user);
        for (int tier = 1; tier <= 3; ++tier) {
            d.put(String.valueOf(tier), new JSONObject().put("reward", rewards.getJSONArray(String.valueOf(tier)))
                    .put("ureward", new JSONArray(rewarded(user, tier))).put("num", c[tier])
                    .put("nmax", max(rewards.getJSONArray(String.valueOf(tier)))));
        }
        return ok().put("data", d.put("fblike", c[1] > 0 ? 1 : 0));
    }

    private JSONObject onLike(Map<String, String> p) throws JSONException {
        int likes = Integer.parseInt(p.getOrDefault("likenum", "0"));
        int[] c = counts(p.get("userid"));
        c[1] = Math.max(Math.max(c[1], 1), likes);
        return reward(p.get("userid"), 1);
    }

    private JSONObject onInvite(Map<String, String> p) throws JSONException {
        String to = p.getOrDefault("inviteto", "");
        return count(p.get("userid"), 3, to.isEmpty() ? 0 : to.split(",").length);
    }

    private JSONObject count(String user, int tier, int n) throws JSONException {
        if (user == null || user.isEmpty())
            return error(REFUSED, "no user");
        counts(user)[tier] += n;
        return reward(user, tier);
    }

    /** Rewards each threshold of the tier that the user's count reaches, once; lists the new ones. */
    private JSONObject reward(String user, int tier) throws JSONException {
        JSONArray thresholds = data.getJSONObject("rewards").getJSONArray(String.valueOf(tier));
        List<Integer> done = rewarded(user, tier);
        JSONArray fresh = new JSONArray();
        for (int i = 0; i < thresholds.length(); ++i) {
            if (counts(user)[tier] >= thresholds.getJSONObject(i).getInt("num") && !done.contains(i + 1)) {
                done.add(i + 1);
                fresh.put(i + 1);
            }
        }
        return ok().put("data", new JSONObject().put("list", fresh));
    }

    // ---- helpers

    private int[] counts(String user) {
        return counts.computeIfAbsent(user, k -> new int[4]);
    }

    private List<Integer> rewarded(String user, int tier) {
        return rewarded.computeIfAbsent(user + "/" + tier, k -> new ArrayList<>());
    }

    private static int max(JSONArray thresholds) throws JSONException {
        return thresholds.length() == 0 ? 0 : thresholds.getJSONObject(thresholds.length() - 1).getInt("num");
    }

    private JSONObject product(String name) throws JSONException {
        JSONArray catalogue = data.getJSONArray("products");
        for (int i = 0; i < catalogue.length(); ++i)
            if (catalogue.getJSONObject(i).getString("productName").equals(name))
                return catalogue.getJSONObject(i);
        return null;
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = name;
        a.token = token();
        if (name != null)
            accounts.put(name, a);
        return a;
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values())
            if (a.uid.equals(uid))
                return a;
        return null;
    }

    private JSONObject session(Account a) throws JSONException {
        return ok().put("data", new JSONObject().put("uid", a.uid).put("account", a.account).put("token", a.token));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static boolean isName(String s) {
        return s != null && s.matches("[A-Za-z0-9]+");
    }

    private static boolean isHash(String s) {
        return s != null && s.matches("[0-9a-fA-F]{32}");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 0).put("error", "").put("state", 0).put("message", "");
    }

    /** Every field that a client reads before it looks at the code is there, empty. */
    private JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("ret", code).put("error", message).put("state", code).put("message", message)
                .put("r", code).put("d", message).put("modified", "").put("account", "").put("orderId", "")
                .put("isTest", 0).put("isHaveQualification", 0).put("products", new JSONArray())
                .put("data", new JSONObject().put("products", new JSONArray()).put("list", new JSONArray()));
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static JSONObject fields(Object o) throws Exception {
        JSONObject j = new JSONObject();
        for (Field f : o.getClass().getDeclaredFields())
            j.put(f.getName(), f.get(o));
        return j;
    }

    private static <T> T fill(T o, JSONObject j) throws Exception {
        for (Field f : o.getClass().getDeclaredFields())
            f.set(o, j.get(f.getName()));
        return o;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null)
            return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
