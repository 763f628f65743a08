/*
 * Stand-in for the Play store's billing service (the device's store is not rebuilt). It sells the
 * products of stubs/platform-data.json, signs each purchase with its own key pair, and answers
 * every purchase unpaid (the user cancels) unless a test's own call approves the next one.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
    private static final KeyPair keys;
    private static PlayStore instance;
    private static boolean approveNext;
    private static int nextOrder = 1;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    private PlayStore(String dataFile) {
        try {
            JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getJSONArray("products");
            for (int i = 0; i < products.length(); ++i)
                catalogue.put(products.getJSONObject(i).getString("productName"), products.getJSONObject(i));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the store's catalogue " + dataFile, e);
        }
    }

    public static synchronized PlayStore instance() {
        if (instance == null)
            instance = new PlayStore(System.getProperty("stubs.data", "stubs/platform-data.json"));
        return instance;
    }

    /** The key that the app checks the store's signatures with, X.509 in base64. */
    public static String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(keys.getPublic());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** For a test's own call only: the next purchase is paid. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    public static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle r = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject p = catalogue.get(sku);
                if (p != null)
                    details.add(new JSONObject().put("productId", sku).put("type", "inapp").put("price", p.getString("currencySymbol") + p.getString("price"))
                            .put("price_amount_micros", p.getLong("priceMillion")).put("price_currency_code", p.getString("currencyCode"))
                            .put("title", p.getString("title")).put("description", p.getString("description")).toString());
            }
        } catch (JSONException e) {
            r.putInt("RESPONSE_CODE", 6);
            return r;
        }
        r.putInt("RESPONSE_CODE", 0);
        r.putStringArrayList("DETAILS_LIST", details);
        return r;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle r = new Bundle();
        if (!catalogue.containsKey(sku)) {
            r.putInt("RESPONSE_CODE", 4);
        } else if (ownedToken(sku) != null) {
            r.putInt("RESPONSE_CODE", 7);
        } else {
            r.putInt("RESPONSE_CODE", 0);
            // An Intent, where the store gives a PendingIntent, so the app starts it directly.
            r.putParcelable("BUY_INTENT", new Intent().setClassName(packageName, StoreBuyActivity.class.getName())
                    .putExtra("sku", sku).putExtra("payload", developerPayload).putExtra("package", packageName));
        }
        return r;
    }

    /** Called by the purchase screen: a paid purchase (data, signature, sku), owned until it is consumed. */
    public synchronized String[] purchase(String packageName, String sku, String payload) throws JSONException {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + (1000 + nextOrder++)).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        String[] purchase = {data, sign(data), sku};
        owned.put(token, purchase);
        return purchase;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle r = new Bundle();
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            skus.add(p[2]);
            data.add(p[0]);
            signatures.add(p[1]);
        }
        r.putInt("RESPONSE_CODE", 0);
        r.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        r.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        r.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return r;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private String ownedToken(String sku) {
        for (Map.Entry<String, String[]> e : owned.entrySet())
            if (e.getValue()[2].equals(sku))
                return e.getKey();
        return null;
    }

    private static String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
