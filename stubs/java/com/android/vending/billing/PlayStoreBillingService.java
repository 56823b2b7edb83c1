// Stands in for the Play Store's billing service (the binder bound with action
// com.android.vending.billing.InAppBillingService.BIND, package com.android.vending). A test binds it with
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent. It answers unpaid: billing
// supported, nothing owned, and a buy screen (an activity intent with BUY_ACTION, the sku in extra
// "sku", the developer payload in extra "developerPayload") that ends cancelled, as buyScreenResult()
// gives it back. It signs nothing.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final Context context;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /** What the buy screen returns: the player backs out. */
    public static Instrumentation.ActivityResult buyScreenResult() {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" counts as supported here, while Play also reports "subs" as supported where
        // subscriptions are available.
        return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent buy = new Intent(BUY_ACTION).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESPONSE_OK);
        bundle.putParcelable("BUY_INTENT", pendingIntent);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESPONSE_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Any token, even one never bought, is consumed with OK here; Play answers ITEM_NOT_OWNED
        // for a purchase the user does not own.
        return RESPONSE_OK;
    }
}
