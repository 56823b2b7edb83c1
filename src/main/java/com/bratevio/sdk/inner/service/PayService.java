/*
 * Builds, signs and sends the SDK's payment requests: Google purchase verification, order query,
 * pay-state lookup and order creation. Each method reads the app key, app id, channel and udid
 * from the shared UserSession held by PlatformSdk. It packs the request fields into a JSON data
 * object and signs that object with the service name, app id and app key through
 * AccountUtils.sign. It then posts the data string, signature and service name as form parameters
 * to one endpoint through HttpClient and waits for the response string. The response's state and
 * data objects are copied into a new ApiResult, whose fields this method leaves unset when a step
 * fails.
 */
package com.bratevio.sdk.inner.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratevio.sdk.inner.model.ApiResult;
import com.bratevio.sdk.inner.base.OrderInfo;
import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.utils.AccountUtils;
import com.bratevio.sdk.inner.utils.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {
    
    private int payMessageCode = 120;
    private int queryMessageCode = 121;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            
            if (msg.what == payMessageCode) {
                
            } else if (msg.what == queryMessageCode) {
                
            }
            
        }
    };
    /*
     * 验证谷歌商城
     */
    public ApiResult verifyGooglePay(OrderInfo orderInfo) {
        // Created before the try so the caller still gets an ApiResult object when building,
        // sending or parsing fails; state and data are then simply not assigned here.
        ApiResult apiResult = new ApiResult();
        try {
            // A session without a user makes getUid throw; the catch below turns that into an
            // empty result instead of an exception.
            UserSession gameState = PlatformSdk.getInstance().getGameState();
            String appKey = gameState.appKey;
            String appId = gameState.appId;
            String channel = gameState.channel;
            String udid = gameState.udid;
            String uid = gameState.user.getUid();
            
            String currencytype = orderInfo.getCurrencyType();
            
            // Only these five fields go into the signed data; extension, productId, gameOrderId
            // and callbackInfo travel as plain parameters outside it.
            JSONObject data = new JSONObject();
            data.put("channel", channel);
            data.put("udid", udid);
            data.put("uid", uid);
            data.put("price", orderInfo.getPrice());
            data.put("currencytype", currencytype);
            
            // The service name given to sign matches the service parameter put below; changing one
            // without the other makes the signed request differ from the one sent.
            String sign = AccountUtils.sign("sdk.pay.google", appId, appKey, data);
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("service", "sdk.pay.google"); // 接口名
            parames.put("appid", appId);
            parames.put("extension", orderInfo.getExtension());
            parames.put("productId", orderInfo.getProductId());
            parames.put("price", orderInfo.getPrice());
            parames.put("gameOrderId", orderInfo.getOrderId());
            // getCallbackInfo() is dereferenced directly, so a null callback info throws here and
            // the method returns an empty result.
            parames.put("callbackInfo", orderInfo.getCallbackInfo().toString());
            parames.put("appsFlyerId", gameState.appsFlyerId);
            parames.put("data", data.toString());
            parames.put("sign", sign);
            
            String result = HttpClient.getInstance().post("http://qd.sdk.example/", parames);
            LogUtil.e("verifyGooglePay result: " + result);
            // A response that isn't a JSON object throws JSONException, which the catch below
            // handles.
            JSONObject jobj = new JSONObject(result);
            
            // state is stored before msg is decoded; if the response has no state object,
            // optString is called on null and throws, the catch runs, and data is left unset while
            // state stays null.
            apiResult.state = jobj.optJSONObject("state");
            LogUtil.e("msg: " + URLDecoder.decode(apiResult.state.optString("msg")));
            apiResult.data = jobj.optJSONObject("data");
        } catch (Exception e) {
            LogUtil.e("verifyGooglePay result:Exception " + e);
            e.printStackTrace();
        }
        
        return apiResult;
    }
    
    /*
     * 支付查询接口
     */
    public ApiResult queryPay(String gameOrderId) {
        
        // Same shape as verifyGooglePay: the result is returned even when the request fails, with
        // only the fields reached before the failure filled in.
        ApiResult apiResult = new ApiResult();
        try {
            
            UserSession gameState = PlatformSdk.getInstance().getGameState();
            String appKey = gameState.appKey;
            String appId = gameState.appId;
            String channel = gameState.channel;
            String udid = gameState.udid;
            String uid = gameState.user.getUid();
            
            // The order id travels only inside the signed data, whereas verifyGooglePay sends its
            // gameOrderId as an unsigned parameter.
            JSONObject data = new JSONObject();
            data.put("channel", channel);
            data.put("udid", udid);
            data.put("uid", uid);
            data.put("orderId", gameOrderId);
            
            String sign = AccountUtils.sign("sdk.pay.query", appId, appKey, data);
            
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("service", "sdk.pay.query");
            parames.put("appid", appId);
            parames.put("data", data.toString());
            parames.put("appsFlyerId", gameState.appsFlyerId);
            parames.put("sign", sign);
            
            String result = HttpClient.getInstance().post("http://qd.sdk.example/", parames);
            LogUtil.e("queryPay result: " + result);
            JSONObject jobj = new JSONObject(result);
            
            // As in verifyGooglePay, a missing state object makes the msg decode throw, so data is
            // only filled when state is present.
            apiResult.state = jobj.optJSONObject("state");
            LogUtil.e("msg: " + URLDecoder.decode(apiResult.state.optString("msg")));
            apiResult.data = jobj.optJSONObject("data");
        } catch (Exception e) {
            
            LogUtil.e("queryPay result:Exception " + e);
            e.printStackTrace();
        }
        return apiResult;
    }
    
    /*
     *   支付状态查询
     *
     */
    public ApiResult getPayState(String uid,
                                 String price,
                                 String serverId,
                                 String serverName,
                                 String roleId,
                                 String roleName,
                                 String roleLevel,
                                 String productId,
                                 String productName,
                                 String currencytype,
                                 String extension) {
        
        // Unlike the first two methods, the session reads sit outside the try and only
        // JSONException is caught, so any other exception from the session, signing or post leaves
        // this method to the caller.
        ApiResult result = new ApiResult();
        UserSession gameState = PlatformSdk.getInstance().getGameState();
        String channel = gameState.channel;
        String appKey = gameState.appKey;
        String appId = gameState.appId;
        String udid = gameState.udid;
        
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            // uid comes from the caller rather than the session user, so it may differ from
            // gameState.user.
            data.put("uid", uid);
            data.put("udid", udid);
            data.put("price", price);
            data.put("serverId", serverId);
            data.put("serverName", serverName);
            data.put("roleId", roleId);
            data.put("roleName", roleName);
            data.put("roleLevel", roleLevel);
            data.put("productId", productId);
            data.put("productName", productName);
            data.put("currencytype", currencytype);
            
            String sign = AccountUtils.sign("sdk.pay.getPayState", appId, appKey, data);
            
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("service", "sdk.pay.getPayState");
            parames.put("appid", appId);
            parames.put("appsFlyerId", gameState.appsFlyerId);
            // extension is sent unsigned, outside the data object that the signature covers.
            parames.put("extension", extension);
            parames.put("data", data.toString());
            parames.put("sign", sign);
            
            String ret = HttpClient.getInstance().post("http://qd.sdk.example/", parames);
            // The response is URL-decoded only for the log line; the JSON parse below uses the
            // raw, undecoded string.
            try {
                LogUtil.e("getPayState result: " + URLDecoder.decode(ret, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject jobj = new JSONObject(ret);
            
            // No msg decoding follows, so a response without state yields a null state rather than
            // an exception.
            result.state = jobj.optJSONObject("state");
            result.data = jobj.optJSONObject("data");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    //    获取订单号
    public ApiResult getOrder(String uid,
                              String price,
                              String serverId,
                              String serverName,
                              String roleId,
                              String roleName,
                              String roleLevel,
                              String productId,
                              String productName,
                              String currencytype,
                              String notifyURL,
                              String extension) {
        
        // Same flow and exception handling as getPayState, with notifyURL added to the signed data
        // and a different service name.
        ApiResult result = new ApiResult();
        UserSession gameState = PlatformSdk.getInstance().getGameState();
        String channel = gameState.channel;
        String appKey = gameState.appKey;
        String appId = gameState.appId;
        String udid = gameState.udid;
        
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("uid", uid);
            data.put("udid", udid);
            data.put("price", price);
            data.put("serverId", serverId);
            data.put("serverName", serverName);
            data.put("roleId", roleId);
            data.put("roleName", roleName);
            data.put("roleLevel", roleLevel);
            data.put("productId", productId);
            data.put("productName", productName);
            data.put("currencytype", currencytype);
            data.put("notifyURL", notifyURL);
            
            String sign = AccountUtils.sign("sdk.pay.getOrder", appId, appKey, data);
            
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("service", "sdk.pay.getOrder");
            parames.put("appid", appId);
            parames.put("extension", extension);
            parames.put("data", data.toString());
            parames.put("appsFlyerId", gameState.appsFlyerId);
            parames.put("sign", sign);
            
            String ret = HttpClient.getInstance().post("http://qd.sdk.example/", parames);
            // Only JSONException is caught below; the raw response is logged undecoded, unlike
            // getPayState.
            LogUtil.e("getOrderId result: " + ret);
            JSONObject jobj = new JSONObject(ret);
            
            result.state = jobj.optJSONObject("state");
            result.data = jobj.optJSONObject("data");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
}
