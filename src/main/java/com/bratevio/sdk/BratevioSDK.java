/*
 * Puts PlatformSdk behind one object that the game uses, with the game-facing method names. Each
 * wd* call and each activity hook calls one PlatformSdk method with its arguments unchanged, so
 * this class holds no state beyond its own instance. Results come back only through the
 * BratevioListener that wdSetListener registers.
 */
package com.bratevio.sdk;

import android.content.Context;
import android.content.Intent;

import com.bratevio.sdk.inner.platform.PlatformSdk;

import org.json.JSONObject;

/**
 * Public entry of the SDK; every call is forwarded to PlatformSdk.
 */
public class BratevioSDK {

    private static BratevioSDK instance;

    private BratevioSDK() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; because the
     * constructor is private, this is the only way to get one.
     */
    public static BratevioSDK getInstance() {
        if (instance == null) {
            instance = new BratevioSDK();
        }
        return instance;
    }

    /**
     * appId goes to PlatformSdk as the product id and appKey as the channel id.
     */
    public void wdInital(Context context, String appId, String appKey) {
        PlatformSdk.getInstance().init2(context, appId, appKey);
    }

    public void wdSetListener(BratevioListener listener) {
        PlatformSdk.getInstance().addListener(listener);
    }

    public void wdLogin() {
        PlatformSdk.getInstance().login();
    }

    public void wdLogout() {
        PlatformSdk.getInstance().logoutAccounts();
    }

    public void wdPay(JSONObject payParams) {
        PlatformSdk.getInstance().pay(payParams);
    }

    public void wdSubmitExtraData(JSONObject extraData) {
        PlatformSdk.getInstance().submitRoleData(extraData);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the three arguments to PlatformSdk.handleBillingResult and returns its answer as is,
     * while onActivityResult sends the same arguments to a different PlatformSdk method.
     */
    public boolean isHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return PlatformSdk.getInstance().handleBillingResult(requestCode, resultCode, data);
    }

    public void onActivityResume() {
        PlatformSdk.getInstance().onActivityResume();
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
        PlatformSdk.getInstance().destroy();
    }
}
