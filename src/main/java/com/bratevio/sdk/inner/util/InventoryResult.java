/*
 * Maps sku to verified purchase in insertion order; a second purchase of the same sku replaces the
 * first but keeps its place.
 */
package com.bratevio.sdk.inner.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases Play reports as owned, by sku.
 */
public class InventoryResult {

    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public List<String> getOwnedSkus() {
        // Returns a copy, so changing the list leaves the inventory alone.
        return new ArrayList<>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
