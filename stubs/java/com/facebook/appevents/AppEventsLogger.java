// Stand-in for the Facebook SDK's AppEventsLogger (for this plug-in's build and tests).
// Sends nothing: logs each call and what it was given under tag "Facebook".
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static void activateApp(Activity activity) {
        Log.i("Facebook", "activateApp: " + activity.getClass().getName());
    }

    public static void deactivateApp(Activity activity) {
        Log.i("Facebook", "deactivateApp: " + activity.getClass().getName());
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        Log.i("Facebook", "newLogger: " + appId);
        return new AppEventsLogger(appId);
    }

    /**
     * The SDK records the event and sends it to Facebook; this stub only logs it.
     */
    public void logEvent(String eventName) {
        Log.i("Facebook", "logEvent(" + appId + "): " + eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("Facebook", "logPurchase(" + appId + "): " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
