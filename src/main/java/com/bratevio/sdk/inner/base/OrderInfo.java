/*
 * Mutable record of one purchase order, which OrderStore keys by orderId. OrderStore.save writes
 * every field, with callbackInfo as a nested JSON object. load reads them back as null for missing
 * strings and false for a missing purchased flag. Only orders whose purchased flag is true are
 * passed to PlatformSdk.verifyOrder by processStoredOrders.
 */
package com.bratevio.sdk.inner.base;

import org.json.JSONObject;

public class OrderInfo {

    private String uid;
    private String price;
    private String currencyType;
    private String productId;
    private String orderId;
    private String payType;
    private String extension;
    /**
     * Saved as an object, not a string, so load reads it with optJSONObject; a null value is
     * dropped by JSONObject.put and loads back as null.
     */
    private JSONObject callbackInfo;
    /**
     * Defaults to false, which keeps an order out of the verification pass in processStoredOrders.
     */
    private boolean purchased;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public JSONObject getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(JSONObject callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
