package com.ralnelia.lohsy.ljsomsh.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON data and the store's signature of that data.
 */
public class IabPurchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    /**
     * productId and purchaseToken are required: if either is missing, or the text is not JSON,
     * this throws JSONException. The other fields fall back to "" or 0.
     */
    public IabPurchase(String aItemType, String aJsonPurchaseInfo, String aSignature) throws JSONException {
        itemType = aItemType;
        // Kept exactly as received, because the signature covers this text and not a re-serialized
        // copy.
        originalJson = aJsonPurchaseInfo;
        signature = aSignature;
        JSONObject o = new JSONObject(aJsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.getString("productId");
        // When the key is absent this is 0, which reads as purchased.
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        token = o.getString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "IabPurchase(" + itemType + "): " + originalJson;
    }
}
