/*
 * Wraps Play's in-app billing service for one app. startSetup binds the service and checks v3
 * "inapp" support; after that, queryInventory, launchPurchaseFlow and consume call the bound
 * service directly. A purchase spans calls: launchPurchaseFlow stores the request code and
 * listener, and the Activity's onActivityResult must pass the result to handleActivityResult,
 * which clears the stored listener and reports once. Every outcome, failures included, reaches a
 * listener as a BillingResult rather than an exception. dispose unbinds and forgets both the
 * service and any pending purchase.
 */
package com.bratevio.sdk.inner.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.bratevio.sdk.inner.log.LogUtil;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app Billing v3 over Google Play's IInAppBillingService. Listeners hear the result before each
 * call returns; only setup waits for the service connection. Purchases whose signature does not
 * verify against the app's public key are refused.
 */
public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context, so the binding does not hold the Activity passed to the
     * constructor; dispose unbinds through the same context that bound.
     */
    private final Context context;
    private final String publicKey;
    private boolean debugLog;
    /**
     * Set when the service connects and cleared on disconnect or dispose; launchPurchaseFlow and
     * consume report "not set up" while it is null.
     */
    private IInAppBillingService service;
    /**
     * Stored only when bindService succeeds, so dispose unbinds only a binding that was made.
     */
    private ServiceConnection serviceConn;

    /**
     * Pending purchase state: a non-null purchaseListener means one flow is awaiting its Activity
     * result under purchaseRequestCode.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, InventoryResult inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    // Without Play's billing service (bindService fails, or no binder comes back): "unavailable".
    public void startSetup(final SetupListener listener) {
        // Code 3, the same code notSetUp reports, so callers see one value for a missing service.
        final BillingResult unavailable = new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Android calls this on the main thread once the binding is made, so the listener
                // hears the setup result there and not inside startSetup.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(unavailable);
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // For example, a response of 0 gives "Setup successful."; any other code is
                    // passed on with "Billing v3 not supported.".
                    listener.onSetupFinished(new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Billing v3 not supported."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(error("RemoteException while setting up in-app billing: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later purchase and consume calls then fail with notSetUp until the service
                // connects again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            serviceConn = conn;
        } else {
            // bindService returned false, so no callback will come; the listener is told here,
            // synchronously.
            listener.onSetupFinished(unavailable);
        }
    }

    public void queryInventory(QueryInventoryListener listener) {
        InventoryResult inventory = new InventoryResult();
        try {
            // A null continuation token asks for the first batch of owned items.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = responseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onQueryInventoryFinished(new BillingResult(response, "Error querying owned items."), inventory);
                return;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A missing data list leaves the inventory empty but still reports success; entries
            // whose signature fails verify are dropped without notice.
            for (int i = 0; dataList != null && i < dataList.size(); i++) {
                if (verify(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                }
            }
            listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        } catch (RemoteException | JSONException e) {
            // The inventory passed on error holds whatever was added before the exception, for
            // example the purchases before an entry whose JSON does not parse.
            listener.onQueryInventoryFinished(error("Error refreshing inventory: " + e), inventory);
        }
    }

    // The result comes back through handleActivityResult with the same requestCode.
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseListener listener, String payload) {
        if (service == null) {
            listener.onPurchaseFinished(notSetUp(), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = responseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after a buy intent is obtained, so a failed getBuyIntent leaves no
            // pending flow.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Clearing it means a later result with this request code returns false from
            // handleActivityResult.
            purchaseListener = null;
            listener.onPurchaseFinished(error("Failed to send purchase intent: " + e), null);
        }
    }

    // false unless this is the result of the pending purchase flow
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before the listener runs, so each flow is reported once and a repeated delivery
        // returns false.
        purchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // With data null this becomes code 6, so a RESULT_OK without data reports "Problem
        // purchasing item.".
        int response = responseCode(data == null ? null : data.getExtras());
        if (debugLog) {
            LogUtil.d("Purchase response " + response + ", data: " + purchaseData);
        }
        // Checks run in order: cancel first, then any non-OK result code, then the response code,
        // then the signature. A cancelled flow therefore reports code 1 whatever the extras say.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled."), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(error("Unknown purchase result code " + resultCode), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (!verify(purchaseData, signature)) {
            LogUtil.e("Purchase signature verification FAILED: " + purchaseData);
            listener.onPurchaseFinished(error("Signature verification failed."), null);
        } else {
            try {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData, signature));
            } catch (JSONException e) {
                // Data that verified but is not a JSON object still ends as code 6 with no
                // purchase.
                listener.onPurchaseFinished(error("Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consume(Purchase purchase, ConsumeListener listener) {
        if (service == null) {
            listener.onConsumeFinished(purchase, notSetUp());
            return;
        }
        try {
            // Consumption is by purchase token; a Purchase whose JSON had no token sends "".
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            listener.onConsumeFinished(purchase, new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
        } catch (RemoteException e) {
            listener.onConsumeFinished(purchase, error("Remote exception while consuming: " + e));
        }
    }

    public void dispose() {
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        serviceConn = null;
        service = null;
        // Dropping the pending listener means a purchase result arriving after dispose returns
        // false and reaches no one.
        purchaseListener = null;
    }

    // SHA1withRSA against the base64 X.509 public key; a key that does not decode fails the check.
    private boolean verify(String data, String signature) {
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the purchase JSON, which is why
            // Purchase keeps that string verbatim.
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure here, such as bad base64 in the key or signature, counts as not
            // verified.
            return false;
        }
    }

    // Play leaves RESPONSE_CODE out on success at times.
    private static int responseCode(Bundle bundle) {
        // Trace: a null bundle gives 6, a bundle without the key gives 0, an Integer or Long 3
        // gives 3, and a value of any other type gives 6.
        Object code = bundle == null ? BILLING_RESPONSE_RESULT_ERROR : bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_ERROR;
    }

    private static BillingResult error(String message) {
        return new BillingResult(BILLING_RESPONSE_RESULT_ERROR, message);
    }

    private static BillingResult notSetUp() {
        return new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not set up.");
    }
}
