/*
 * Six callbacks a registered listener must implement: one each for init, login, payment, role-data
 * submission and logout, plus onResult for a numeric code with a message.
 */
package com.bratevio.sdk.inner.platform;

import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayResult;

/**
 * Results PlatformSdk passes to the game.
 */
public interface IListener {

    void onInit();

    void onLoginResult(LoginResult result);

    void onPayResult(PayResult payResult);

    void onResult(int code, String msg);

    void onLogout();

    void onSubmitExtraDataResult();
}
