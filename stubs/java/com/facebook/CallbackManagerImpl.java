// Stand-in for the Facebook SDK's CallbackManager implementation (for this plug-in's build and tests).
// Hands the sign-in's activity result (request code 0x4642) to the callback LoginManager registered for
// this manager. Extras: "user_id", "access_token"; "error" (optional) is the message of a failure.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token, userId)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            loginCallback.onError(new FacebookAuthorizationException(errorMessage(data, "login answer without user id or access token")));
        } else {
            loginCallback.onError(new FacebookException(errorMessage(data, "login failed, result code " + resultCode)));
        }
        return true;
    }

    private static String errorMessage(Intent data, String fallback) {
        String error = data == null ? null : data.getStringExtra("error");
        return error != null ? error : fallback;
    }
}
