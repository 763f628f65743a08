/*
 * Holds product details and purchases in two maps keyed by SKU. Package-private add methods fill
 * the maps and public getters read them. A later entry with the same SKU replaces the earlier one.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabInventory {

    Map<String, IabSkuDetails> skuDetails;
    Map<String, IabPurchase> purchases;

    IabInventory() {
        skuDetails = new HashMap<String, IabSkuDetails>();
        purchases = new HashMap<String, IabPurchase>();
    }

    public Map<String, IabSkuDetails> getSkuDetails() {
        return skuDetails;
    }

    /**
     * Matches the item type exactly, so a null purchase type would throw. The order of the
     * returned SKUs follows HashMap iteration and is unspecified.
     */
    List<String> getSkusOfType( final String aIabItemType ) {
        List<String> result = new ArrayList<String>();
        for (IabPurchase p : purchases.values()) {
            if (p.getItemType().equals(aIabItemType))
                result.add(p.getSku());
        }
        return result;
    }

    public List<IabPurchase> getAllPurchases() {
        // Returns a fresh copy of the purchases, whereas getSkuDetails returns the live map.
        return new ArrayList<IabPurchase>(purchases.values());
    }

    void addSkuDetails( IabSkuDetails d ) {
        skuDetails.put(d.getSku(), d);
    }

    void addPurchase( IabPurchase p ) {
        purchases.put(p.getSku(), p);
    }
}
