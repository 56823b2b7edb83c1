// Stand-in for the AppsFlyer SDK's AppsFlyerLib (for this plug-in's build and tests).
// Sends nothing: logs each call and what it was given under tag "AppsFlyer". getAppsFlyerUID makes an id
// once and keeps it in SharedPreferences "appsflyer" under "uid".
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setAndroidIdData(String androidId) {
        Log.i("AppsFlyer", "setAndroidIdData: " + androidId);
    }

    public void setDebugLog(boolean debug) {
        Log.i("AppsFlyer", "setDebugLog: " + debug);
    }

    /**
     * The listener is dropped here, unlike AppsFlyer, which later reports conversion data to it.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener) {
        Log.i("AppsFlyer", "init: " + key);
        return this;
    }

    public void startTracking(Application application, String key) {
        Log.i("AppsFlyer", "startTracking: " + application.getPackageName() + " " + key);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i("AppsFlyer", "sendDeepLinkData: " + activity.getIntent().getData());
    }

    public void sendPushNotificationData(Activity activity) {
        Log.i("AppsFlyer", "sendPushNotificationData: " + activity.getIntent().getExtras());
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "trackEvent: " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i("AppsFlyer", "setCustomerUserId: " + customerUserId);
    }
}
