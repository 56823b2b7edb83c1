/*
 * Parses the sku, token and payload from the purchase JSON once, in the constructor, and keeps the
 * raw JSON and signature alongside. Text that is not a JSON object throws JSONException.
 */
package com.bratevio.sdk.inner.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play reports it: INAPP_PURCHASE_DATA and its INAPP_DATA_SIGNATURE.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject obj = new JSONObject(originalJson);
        sku = obj.optString("productId");
        // Reads "token" and falls back to "purchaseToken"; optString yields "" when a key is
        // missing, so absent fields never come back null.
        token = obj.optString("token", obj.optString("purchaseToken"));
        developerPayload = obj.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
