package com.ralnelia.lohsy.ljsomsh.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the store lists them (a JSON object per SKU).
 */
public class IabSkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Only productId is required; a missing one throws JSONException. Every other field falls back
     * to "" or 0.
     */
    public IabSkuDetails(String aItemType, String aJson) throws JSONException {
        itemType = aItemType;
        json = aJson;
        JSONObject o = new JSONObject(aJson);
        sku = o.getString("productId");
        title = o.optString("title");
        description = o.optString("description");
        price = o.optString("price");
        // The price in millionths of the currency unit, so a price of 0.99 is 990000. It is 0 when
        // the key is absent.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Boxed from the primitive field, so this is never null.
     */
    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "IabSkuDetails(" + itemType + "): " + json;
    }
}
