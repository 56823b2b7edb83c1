/*
 * Keeps purchase orders in an insertion-ordered in-memory map keyed by orderId and mirrors them to
 * private SharedPreferences. addOrder, removeOrder and getOrder change memory only; nothing
 * reaches disk until save, which rewrites the whole list. processStoredOrders first merges the
 * saved list into memory, then passes each purchased order to PlatformSdk.verifyOrder. Every map
 * access is synchronized on the single instance.
 */
package com.bratevio.sdk.inner.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.PlatformSdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders by orderId. save writes them all to SharedPreferences as one JSON array; a purchased
 * order stays here until the server has verified it.
 */
public class OrderStore {

    private static final String PREFS = "com_bratevio_sdk";
    private static final String KEY_ORDERS = "orders";

    private static OrderStore instance;
    /**
     * LinkedHashMap keeps insertion order, so save writes and processStoredOrders verifies orders
     * in the order they were added; adding again under an existing orderId replaces the entry but
     * keeps its position.
     */
    private final Map<String, OrderInfo> orders = new LinkedHashMap<>();

    private OrderStore() {
    }

    public static synchronized OrderStore getInstance() {
        if (instance == null) {
            instance = new OrderStore();
        }
        return instance;
    }

    public synchronized OrderInfo getOrder(String orderId) {
        return orders.get(orderId);
    }

    public synchronized void addOrder(OrderInfo order) {
        // The key is taken from getOrderId(), so orderId must be set before the order is added;
        // adding two orders with one id keeps only the second.
        orders.put(order.getOrderId(), order);
    }

    public synchronized void removeOrder(String orderId) {
        orders.remove(orderId);
    }

    public synchronized void save(Context context) {
        JSONArray array = new JSONArray();
        // A JSONException on any put leaves the loop early, but the orders already put into the
        // array are still written below.
        try {
            for (OrderInfo order : orders.values()) {
                JSONObject obj = new JSONObject();
                obj.put("uid", order.getUid());
                obj.put("price", order.getPrice());
                obj.put("currencyType", order.getCurrencyType());
                obj.put("productId", order.getProductId());
                obj.put("orderId", order.getOrderId());
                obj.put("payType", order.getPayType());
                obj.put("extension", order.getExtension());
                obj.put("callbackInfo", order.getCallbackInfo());
                obj.put("purchased", order.isPurchased());
                array.put(obj);
            }
        } catch (JSONException e) {
            LogUtil.e("save orders: " + e);
        }
        // apply writes in the background and replaces the stored array in full; an empty map saves
        // an empty JSON array.
        prefs(context).edit().putString(KEY_ORDERS, array.toString()).apply();
    }

    /**
     * Orders already in memory win over saved ones with the same orderId. Each purchased order
     * goes to the server again; verifyOrder removes it from the store on success.
     */
    public void processStoredOrders(Activity activity) {
        // Purchased orders are copied to a list under the lock and verified after it is released,
        // so verifyOrder can remove entries from the map without disturbing this iteration, and
        // the lock is not held during those calls.
        List<OrderInfo> purchased = new ArrayList<>();
        synchronized (this) {
            load(activity);
            for (OrderInfo order : orders.values()) {
                if (order.isPurchased()) {
                    purchased.add(order);
                }
            }
        }
        for (OrderInfo order : purchased) {
            LogUtil.d("verify stored order: " + order.getOrderId());
            PlatformSdk.getInstance().verifyOrder(order);
        }
    }

    private void load(Context context) {
        try {
            // A missing key loads as an empty array, so nothing is added on the first run; an
            // entry that is not an object throws, which ends the loop at that index and keeps the
            // entries read before it.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_ORDERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                OrderInfo order = new OrderInfo();
                // optString with a null fallback keeps absent fields null rather than empty,
                // matching save, where a null field was left out.
                order.setUid(obj.optString("uid", null));
                order.setPrice(obj.optString("price", null));
                order.setCurrencyType(obj.optString("currencyType", null));
                order.setProductId(obj.optString("productId", null));
                order.setOrderId(obj.optString("orderId", null));
                order.setPayType(obj.optString("payType", null));
                order.setExtension(obj.optString("extension", null));
                order.setCallbackInfo(obj.optJSONObject("callbackInfo"));
                order.setPurchased(obj.optBoolean("purchased", false));
                if (!orders.containsKey(order.getOrderId())) {
                    orders.put(order.getOrderId(), order);
                }
            }
        } catch (JSONException e) {
            LogUtil.e("load orders: " + e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
