/*
 * Robolectric tests of the SDK's payment paths after a visitor login: the web pay page, refusals
 * by the SDK and by the server, Google Play purchases through a bound fake billing service,
 * re-verification of stored purchased orders, and BillingHelper's own result handling. Each test
 * sets SdkServer's state, calls CallPayItem with the ITEM JSON and checks the callback lines in
 * heard(), the saved order store and the count of verify log lines. The order created here is O1,
 * which the pay URL, the purchase payload and the expected results all refer to.
 */
package com.bratevio.sdk.inner.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.PlayStoreBillingService;
import com.bratevio.sdk.inner.base.OrderInfo;
import com.bratevio.sdk.inner.base.OrderStore;
import com.bratevio.sdk.inner.ui.pay.PayDialog;
import com.bratevio.sdk.inner.util.BillingHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;
import testsupport.SdkTestBase;

public class PaymentTest extends SdkTestBase {

    /**
     * The product id travels in extension and the game's order id in orderID; paid() expects them
     * back as productId=gem_30 and extension=game-1.
     */
    private static final String ITEM = "{\"price\":\"30\",\"extension\":\"gem_30\",\"productName\":\"30 gems\","
            + "\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"10\",\"orderID\":\"game-1\"}";
    /**
     * developerPayload O1 ties the purchase to the order O1.
     */
    private static final String PURCHASE_DATA =
            "{\"productId\":\"gem_30\",\"purchaseToken\":\"t1\",\"developerPayload\":\"O1\"}";

    @Test
    public void webPayOpensTheOrdersPayPageAndReportsItPaid() {
        launch();
        login();
        pay(ITEM);
        WebView page = dialog().findViewById(id("bratevio_pay_webview"));
        // The pay page loads the server's pay URL for the new order.
        assertEquals("http://qd.sdk.example/pay?order_id=O1", shadowOf(page).getLastLoadedUrl());
        SdkServer.markPaid("O1");
        long closing = System.currentTimeMillis();
        click("bratevio_pay_webview_close");
        // Closing must return within a second; the paid result arrives afterwards, with payType 2
        // for the web page.
        assertTrue("the UI thread waits for the order query", System.currentTimeMillis() - closing < 1000);
        waitFor(() -> !heard().isEmpty());
        assertEquals(Arrays.asList(paid("2")), heard());
    }

    @Test
    public void payWithoutLoginIsRefusedAndASecondPayWithin10SecondsIsTooOften() {
        launch();
        pay(ITEM);
        // The first pay is refused for no login; the second, sent right after, is refused as too
        // frequent.
        pay(ITEM);
        assertEquals(Arrays.asList("onResult code=-300 msg=Please log in first",
                "onResult code=-600 msg=Too many requests, please try again later"), heard());
    }

    @Test
    public void payWithoutProductIdIsRefused() {
        launch();
        login();
        // An empty extension leaves productId empty.
        pay(ITEM.replace("gem_30", ""));
        assertEquals(Arrays.asList("onResult code=-300 msg=productIdmust not be empty"), heard());
    }

    @Test
    public void payIsRefusedWithTheServersMessageWhenItRefusesThePayState() {
        launch();
        login();
        // Resetting the server after login makes it refuse the pay state, and its message is
        // passed through as -300.
        SdkServer.reset();
        pay(ITEM);
        assertEquals(Arrays.asList("onResult code=-300 msg=not logged in"), heard());
    }

    @Test
    public void payIsRefusedWithTheServersMessageWhenItRefusesTheOrder() {
        launch();
        login();
        // A non-numeric price is refused by the server when it creates the order.
        pay(ITEM.replace("\"30\"", "\"thirty\""));
        assertEquals(Arrays.asList("onResult code=-300 msg=invalid price"), heard());
    }

    @Test
    public void googlePlayPayFailsWhenBillingIsUnavailable() {
        // Pay state "1" selects Google Play; without bindBilling no billing service is bound, so
        // pay answers -600.
        SdkServer.setPayState("1");
        launch();
        login();
        pay(ITEM);
        assertEquals(Arrays.asList("onResult code=-600 msg=Google Play billing is not ready"), heard());
    }

    @Test
    public void googlePlayPurchaseCarriesTheOrderIdAndAnUnverifiedResultPaysNothing() {
        bindBilling();
        SdkServer.setPayState("1");
        launch();
        login();
        pay(ITEM);
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, buy.requestCode);
        // The buy intent carries the product id as sku and the order id as developerPayload.
        Intent screen = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals("gem_30", screen.getStringExtra("sku"));
        assertEquals("O1", screen.getStringExtra("developerPayload"));
        // A signature that fails verification leaves the order unpurchased and sends no callback.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, purchase("bWFkZS11cA=="));
        idle();
        assertFalse(OrderStore.getInstance().getOrder("O1").isPurchased());
        assertEquals("[]", heard().toString());
    }

    @Test
    public void storedPurchasedOrderIsVerifiedAgainUntilTheServerHasItPaid() throws Exception {
        bindBilling();
        SdkServer.setPayState("1");
        launch();
        login();
        pay(ITEM);
        PlatformSdk sdk = PlatformSdk.getInstance();
        // With nothing stored as purchased, an inventory query reports nothing.
        sdk.billingHelper.queryInventory(sdk.inventoryListener);
        assertEquals("[]", heard().toString());

        // saved as launchPurchase saves it; the store's memory is lost, as on a restart
        OrderInfo order = OrderStore.getInstance().getOrder("O1");
        order.setCallbackInfo(new JSONObject().put("inapp_purchase_data", new JSONObject(PURCHASE_DATA))
                .put("inapp_data_signature", "c2ln").put("message", "Success"));
        order.setPurchased(true);
        OrderStore.getInstance().save(activity);
        Field store = OrderStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);

        sdk.billingHelper.queryInventory(sdk.inventoryListener);
        // The server has not marked O1 paid, so verification answers -300, and the order stays
        // purchased and saved for the next query.
        assertEquals(Arrays.asList("onResult code=-300 msg=order not paid"), heard());
        assertEquals(5, verifyRequests());
        assertTrue(OrderStore.getInstance().getOrder("O1").isPurchased());
        assertTrue(savedOrders().contains("\"O1\""));

        SdkServer.markPaid("O1");
        sdk.billingHelper.queryInventory(sdk.inventoryListener);
        assertEquals(Arrays.asList("onResult code=-300 msg=order not paid", paid("1")), heard());
        // The count is cumulative; going from 5 to 6 shows this query verified once more.
        assertEquals(6, verifyRequests());
        // Once paid, O1 is removed from the store and from the saved list.
        assertNull(OrderStore.getInstance().getOrder("O1"));
        assertEquals("[]", savedOrders());
    }

    @Test
    public void billingHelperAnswersOnlyItsOwnPendingFlowAndRefusesUnsignedOrFailedPurchases() {
        bindBilling();
        launch();
        BillingHelper helper = PlatformSdk.getInstance().billingHelper;
        List<String> results = new ArrayList<>();
        BillingHelper.PurchaseListener listener = (result, purchase) -> results.add(result.getMessage() + " " + purchase);
        // No flow is pending, so the result is not claimed.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, purchase("")));
        helper.launchPurchaseFlow(activity, "gem_30", 7, listener, "O1");
        // A different request code is not claimed either.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, purchase("")));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, purchase("")));
        // The first matching result ends the flow, so the same result again is not claimed.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, purchase("")));
        helper.launchPurchaseFlow(activity, "gem_30", 7, listener, "O1");
        // RESPONSE_CODE 7 makes the result a failure, reported as a purchase problem.
        helper.handleActivityResult(7, Activity.RESULT_OK, purchase("c2ln").putExtra("RESPONSE_CODE", 7));
        helper.launchPurchaseFlow(activity, "gem_30", 7, listener, "O1");
        helper.handleActivityResult(7, PlayStoreBillingService.buyScreenResult().getResultCode(),
                PlayStoreBillingService.buyScreenResult().getResultData());
        // Results in order: an empty signature fails verification, the non-zero code fails the
        // purchase, and the buy screen's own result counts as cancelled; no purchase is passed in
        // any case.
        assertEquals(Arrays.asList("Signature verification failed. null", "Problem purchasing item. null",
                "User cancelled. null"), results);
    }

    @Test
    public void closedPayPageReportsTheServersMessageOrThePayFailedOrCancelText() {
        launch();
        login();
        pay(ITEM);
        click("bratevio_pay_webview_close");
        waitFor(() -> heard().size() == 1);
        // O9 reports Payment failed; after logout, closing a page for O1 reports Payment
        // cancelled.
        closePayPage("O9");
        activity.CallLogout();
        idle();
        closePayPage("O1");
        assertEquals(Arrays.asList("onResult code=-300 msg=order not paid", "onResult code=-300 msg=Payment failed",
                "onResult code=-300 msg=Payment cancelled"), heard());
    }

    private void login() {
        activity.CallLogin(false);
        idle();
        click("bratevio_login_visitor");
        // Visitor login completes asynchronously, hence the wait.
        waitFor(() -> PlatformSdk.getInstance().isLoggedIn());
    }

    private void pay(String item) {
        activity.CallPayItem(item);
        idle();
    }

    private void closePayPage(String orderId) {
        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        PayDialog page = new PayDialog(activity, order, "about:blank");
        page.show();
        // Counts callbacks before dismissing, so the wait ends on the one the dismissal produces.
        int before = heard().size();
        page.dismiss();
        waitFor(() -> heard().size() > before);
    }

    private static void bindBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // Routes the billing bind intent to the fake PlayStoreBillingService, so billing becomes
        // available.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreBillingService(app));
    }

    private static Intent purchase(String signature) {
        // A buy screen result: response code 0, the fixed purchase data and the given signature.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE_DATA)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static String paid(String payType) {
        // Reads the uid from the current session, so call it while the visitor is logged in.
        return "onPayResult payResult=PayResult{uid=" + PlatformSdk.getInstance().getGameState().user.getUid()
                + ", price=30, productId=gem_30, orderId=O1, payType=" + payType
                + ", currencyType=TWD, extension=game-1, isSend=true}";
    }

    private static long verifyRequests() {
        // Counts log lines from every request in the test, not only the latest query.
        return ShadowLog.getLogsForTag("BratevioSDK").stream()
                .filter(item -> item.msg.startsWith("verifyGooglePay result")).count();
    }

    private String savedOrders() {
        // The saved order list as stored text; "[]" once it has been emptied.
        return activity.getSharedPreferences("com_bratevio_sdk", 0).getString("orders", "");
    }
}
