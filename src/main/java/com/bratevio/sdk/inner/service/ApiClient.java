/*
 * Builds one signed request per server operation and returns the parsed answer. Every public
 * method goes through request. request reads appId, appKey, channel and udid from the current
 * UserSession and packs the extra key/value pairs into a data object. It signs with
 * AccountUtils.sign and posts the form through HttpClient. The calls block, so ControlUI and the
 * dialogs make them on worker threads. Only submitRoleData reads the answer itself and reports to
 * PlatformSdk; the other methods return it to the caller.
 */
package com.bratevio.sdk.inner.service;

import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.RoleInfo;
import com.bratevio.sdk.inner.base.UserInfo;
import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.model.ApiResult;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.utils.AccountUtils;
import com.bratevio.sdk.inner.utils.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 账号接口; each call is one synchronous request to the SDK server
public class ApiClient {

    /*
     * 初始化
     */
    public ApiResult init() {
        return request("sdk.init");
    }

    /*
     * 游客登录
     */
    public ApiResult visitorLogin() {
        return request("sdk.login.visitor");
    }

    /*
     * 邮箱登录
     */
    public ApiResult emailLogin(String email, String password) {
        return request("sdk.login.email", "email", email, "password", password);
    }

    /*
     * facebook登录
     */
    public ApiResult facebookLogin(String fbId, String token) {
        return request("sdk.login.facebook", "fbId", fbId, "token", token);
    }

    /*
     * google登录
     */
    public ApiResult googleLogin(UserInfo userInfo) {
        return request("sdk.login.google", "id", userInfo.getId(), "email", userInfo.getEmail(),
                "displayName", userInfo.getDisplayName(), "idToken", userInfo.getIdToken());
    }

    /*
     * 邮箱注册
     */
    public ApiResult register(String email, String password) {
        return request("sdk.user.register", "email", email, "password", password);
    }

    /*
     * 找回密码
     */
    public ApiResult retrievePassword(String email) {
        return request("sdk.user.retrievePassword", "email", email);
    }

    /*
     * 修改密码
     */
    public ApiResult modifyPassword(String email, String oldPassword, String newPassword) {
        return request("sdk.user.modifyPassword", "email", email, "oldPassword", oldPassword,
                "newPassword", newPassword);
    }

    /*
     * 绑定邮箱 (当前登录的用户)
     */
    public ApiResult bindEmail(String email, String password) {
        // Must be called only after a successful login, since uid and sid are read from
        // session.user, which ControlUI.onLoginAnswer sets.
        LoginResult user = PlatformSdk.getInstance().getGameState().user;
        return request("sdk.user.bindEmail", "uid", user.getUid(), "sid", user.getSid(),
                "email", email, "password", password);
    }

    /*
     * 提交角色数据
     */
    public void submitRoleData(RoleInfo roleInfo) {
        ApiResult result = request("sdk.role.submit", "uid", roleInfo.getUid(),
                "serverId", roleInfo.getServerId(), "serverName", roleInfo.getServerName(),
                "roleId", roleInfo.getRoleId(), "roleName", roleInfo.getRoleName(),
                "roleLevel", roleInfo.getRoleLevel(), "payLevel", roleInfo.getPayLevel(),
                "extension", roleInfo.getExtension());
        int code = 0;
        String msg = "";
        // An answer that failed to parse leaves state null, so code stays 0 and the failure path
        // calls onError2(-500) with an empty msg.
        if (result.state != null) {
            code = result.state.optInt("code", 0);
            msg = result.state.optString("msg");
        }
        if (code == 1) {
            PlatformSdk.getInstance().notifyExtraDataResult();
        } else {
            PlatformSdk.getInstance().onError2(-500, msg);
        }
    }

    // Built as PayService builds its requests; data holds channel, udid and the key/value pairs.
    private ApiResult request(String service, String... fields) {
        ApiResult apiResult = new ApiResult();
        try {
            UserSession gameState = PlatformSdk.getInstance().getGameState();
            String appId = gameState.appId;
            String appKey = gameState.appKey;

            JSONObject data = new JSONObject();
            data.put("channel", gameState.channel);
            data.put("udid", gameState.udid);
            // The condition walks key/value pairs and drops a trailing key that has no value: with
            // 3 fields, i=0 puts fields[0]:fields[1], then i=2 stops because 3 < 3 is false. A key
            // named channel or udid would overwrite the values put above.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                data.put(fields[i], fields[i + 1]);
            }

            // data is not changed after this call, so the contents that were signed are the ones
            // sent; appKey goes into the signature only and is never put in the form.
            String sign = AccountUtils.sign(service, appId, appKey, data);
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("service", service);
            parames.put("appid", appId);
            parames.put("data", data.toString());
            parames.put("sign", sign);

            String result = HttpClient.getInstance().post("http://qd.sdk.example/", parames);
            LogUtil.e(service + " result: " + result);
            // A body that is not JSON throws JSONException, caught below, so the caller gets an
            // ApiResult whose state and data are null instead of an exception.
            JSONObject jobj = new JSONObject(result);
            // optJSONObject gives null when the key is missing or not an object, which is why
            // callers test state before reading it.
            apiResult.state = jobj.optJSONObject("state");
            apiResult.data = jobj.optJSONObject("data");
        } catch (JSONException e) {
            LogUtil.e(service + " result:Exception " + e);
        }
        return apiResult;
    }
}
