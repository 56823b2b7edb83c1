// Stand-in for the Facebook SDK's LoginManager (for this plug-in's build and tests).
// logInWithReadPermissions starts new Intent("com.facebook.LOGIN") for result with REQUEST_CODE (0x4642),
// extras "permissions" (String list), "default_audience", "login_behavior" (enum names). The answer comes
// back through CallbackManager.onActivityResult to the callback registered here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0x4642;

    private static LoginManager instance;

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * A CallbackManager of another class fails here with a ClassCastException, where the SDK
     * throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).setLoginCallback(callback);
    }

    /**
     * Only logs here, whereas the SDK's logOut also clears the current access token and profile.
     */
    public void logOut() {
        Log.i("Facebook", "logOut");
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        intent.putExtra("default_audience", defaultAudience.name());
        intent.putExtra("login_behavior", loginBehavior.name());
        Log.i("Facebook", "logInWithReadPermissions: " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
