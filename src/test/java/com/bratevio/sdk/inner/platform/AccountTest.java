/*
 * Robolectric tests that drive MainActivity through the SDK's account flows: initialisation,
 * visitor, email, Google and Facebook login, logout and account switching, binding an email, and
 * runtime permission prompts. Each test calls the activity's Call* methods or clicks views by
 * resource name, lets queued work run with idle or waitFor, and then checks toasts, the topmost
 * dialog, log lines per tag, the callback lines in heard() and the messages in unity(). Session
 * state is read from PlatformSdk's UserSession and saved values through AccountUtils.
 */
package com.bratevio.sdk.inner.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.ui.login.BindEmailDialog;
import com.bratevio.sdk.inner.ui.login.LoginMainDialog;
import com.bratevio.sdk.inner.ui.permission.PermissionRequestDialog;
import com.bratevio.sdk.inner.ui.permission.PermissionSettingTipDialog;
import com.bratevio.sdk.inner.ui.tip.FacebookTipDialog;
import com.bratevio.sdk.inner.utils.AccountUtils;
import com.elnetec.sdk.android.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import testsupport.SdkTestBase;

public class AccountTest extends SdkTestBase {

    /** A build whose facebook_app_id string is left empty. */
    public static class NoFacebookAppId extends MainActivity {
        /**
         * Built once and cached, so every getResources call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources r = super.getResources();
                // A Resources over the same assets, metrics and configuration that overrides only
                // getString(int).
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Looks the id up by entry name, so only facebook_app_id reads as "" and
                        // every other string is unchanged.
                        return "facebook_app_id".equals(getResourceEntryName(id)) ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void launchInitializesAgainstTheServer() {
        launch();
        UserSession session = session();
        // A launch that completes init shows this toast, fills the session from the app's
        // configuration and creates billingHelper.
        assertEquals("Initialized", toast());
        assertEquals("YOUR_APP_ID YOUR_APP_KEY googleplay device-1",
                session.appId + " " + session.appKey + " " + session.channel + " " + session.udid);
        assertTrue(logs("AppsFlyer").contains("init: YOUR_APPSFLYER_KEY"));
        assertTrue(logs("Facebook").contains("newLogger: YOUR_FACEBOOK_APP_ID"));
        assertNotNull(PlatformSdk.getInstance().billingHelper);
    }

    @Test
    public void missingConfigStringStopsInit() {
        // setup() runs create, start and resume, so init has already failed when the toast is
        // read.
        activity = Robolectric.buildActivity(NoFacebookAppId.class).setup().get();
        assertTrue(toast(), toast().startsWith("facebook_app_id") && toast().endsWith("must not be empty"));
        // No billing helper means init stopped before that step.
        assertNull(PlatformSdk.getInstance().billingHelper);
        activity.CallLogin(false);
        activity.CallSetPlayerInfo("{\"dataType\":5,\"roleId\":\"r1\"}");
        // Login answers -200 and player info -500, both refused as not initialized, so the role
        // never reaches SdkServer.
        waitFor(() -> heard().size() == 2);
        assertEquals(List.of("onResult code=-200 msg=The SDK is not initialized",
                "onResult code=-500 msg=The SDK is not initialized"), heard());
        assertNull(SdkServer.role("r1"));
    }

    @Test
    public void visitorLoginLogoutAndAutoLogin() {
        launch();
        callLogin();
        // With no earlier login, CallLogin(false) shows the login screen.
        assertTrue(dialog() instanceof LoginMainDialog);
        click("bratevio_login_visitor");
        waitForLogin();
        assertLoggedInAs("visitor");
        assertNull(dialog());
        // A second login while signed in only shows the already-logged-in toast.
        callLogin();
        assertEquals("您已登錄！", toast());

        activity.CallLogout();
        idle();
        assertNull(session().user);
        assertEquals("Logged out", toast());
        // Logging out with no user answers -400.
        activity.CallLogout();
        idle();
        assertEquals("onResult code=-400 msg=Please log in first", last(heard()));
        // After the logout, CallLogin(false) signs in again without showing a dialog.
        activity.CallLogin(false);
        waitForLogin();
        assertNull(dialog());
    }

    @Test
    public void emailScreensRegisterLoginPasswordsAndLinks() {
        launch();
        callLogin();
        // The treaty link opens the terms dialog, which must be dismissed before continuing.
        click("bratevio_treaty_tv");
        assertTreatyShown();
        click("login_email");
        click("tv_custom");
        // The customer-service link opens a URL carrying the website id.
        assertEquals("http://www.sdk.example/public/chatdialog.html?websiteid=YOUR_WEBSITE_ID",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click("tv_reg_email");
        type("et_reg_email", "ann@mail.example");
        type("et_reg_password", "secret1");
        // A confirmation that differs from the password is refused locally with a toast.
        type("et_reg_confirm", "secret2");
        click("btn_reg");
        assertEquals("The two passwords do not match", toast());
        type("et_reg_confirm", "secret1");
        click("btn_reg");
        waitForLogin();
        assertLoggedInAs("email");

        // Opening the account center signs the user out and returns to the login screen.
        PlatformSdk.getInstance().showAccountCenter();
        idle();
        assertNull(session().user);
        click("login_email");
        type("et_login_password", "12345");
        click("btn_login_email");
        // Five characters fail the 6 to 20 rule, and the check happens before any progress dialog
        // appears.
        assertEquals("The password must be 6 to 20 characters", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        type("et_login_password", "wrong-pw");
        click("btn_login_email");
        // A wrong password comes back from the server as a -200 callback.
        waitFor(() -> heard().contains("onResult code=-200 msg=wrong password"));
        click("tv_retrieve_password");
        type("et_retrieve_email", "ann@mail.example");
        click("btn_retrieve");
        waitFor(() -> "a password reset mail was sent to ann@mail.example".equals(toast()));
        click("iv_retrieve_password_back");
        click("tv_modify_password");
        type("et_modify_email", "ann@mail.example");
        type("et_modify_old_password", "secret1");
        type("et_modify_new_password", "secret22");
        click("btn_modify");
        waitFor(() -> "password changed".equals(toast()));
        click("iv_modify_password_back");
        click("btn_login_email");
        waitForLogin();
        activity.CallLogout();
        activity.CallLogin(false);
        waitForLogin();
        assertLoggedInAs("email");
        // Logout then CallLogin(false) logs in again by itself, and the saved account now holds
        // the changed password.
        assertEquals("secret22", AccountUtils.loadAccounts(activity).get(0).getPassword());
    }

    @Test
    public void googleButtonLogoutThenTipCountdown() {
        launch();
        callLogin();
        click("bratevio_login_google");
        // Google sign-in uses request code 3222; a cancelled result answers -200 and clears
        // googleLoginActive.
        answerSignIn(3222, Activity.RESULT_CANCELED, new Intent());
        assertEquals("onResult code=-200 msg=google login fail", last(heard()));
        assertFalse(session().googleLoginActive);
        click("bratevio_login_google");
        answerSignIn(3222, Activity.RESULT_OK, new Intent().putExtra("id", "g-9"));
        waitForLogin();
        assertLoggedInAs("google");
        activity.CallLogout();
        idle();
        assertFalse(session().user != null || session().googleLoginActive);
        // Logout also signs out of Google, logged with the app's package name.
        assertEquals("signOut: com.elnetec.com", last(logs("GoogleSignIn")));

        callLogin();
        // After a Google logout, login shows a tip dialog with a countdown.
        Dialog tip = dialog();
        TextView time = tip.findViewById(id("tv_login_google_tip_time"));
        waitFor(() -> "(3)s".equals(time.getText().toString()));
        // While the countdown runs no sign-in has started; when it reaches (0)s the tip closes and
        // Google sign-in starts by itself.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("(0)s", time.getText().toString());
        assertFalse(tip.isShowing());
        answerSignIn(3222, Activity.RESULT_OK, new Intent().putExtra("id", "g-9"));
        waitForLogin();
        assertLoggedInAs("google");
    }

    @Test
    public void facebookButtonLogoutThenTipSwitchOrBind() throws Exception {
        Intent answer = new Intent().putExtra("user_id", "fb-7").putExtra("access_token", "fb-token");
        launch();
        callLogin();
        click("bratevio_login_facebook");
        // Facebook uses request code 0x4642; a cancelled result answers -200.
        answerSignIn(0x4642, Activity.RESULT_CANCELED, null);
        assertEquals("onResult code=-200 msg=facebooklogin cancelled", last(heard()));
        click("bratevio_login_facebook");
        answerSignIn(0x4642, Activity.RESULT_OK, answer);
        waitForLogin();
        assertLoggedInAs("facebook");
        assertEquals("fb-7", session().user.getFbId());
        // Switching account clears the user and the Facebook login flag and logs Facebook out.
        activity.CallSwitchAccount();
        idle();
        assertFalse(session().user != null || session().facebookLoginActive);
        assertTrue(logs("Facebook").contains("logOut"));

        callLogin();
        assertTrue(dialog() instanceof FacebookTipDialog);
        // After a Facebook logout, login shows FacebookTipDialog, whose switch button goes back to
        // the main login screen.
        click("btn_login_facebook_tip_switch");
        assertTrue(dialog() instanceof LoginMainDialog);
        callLogin();
        click("btn_login_facebook_tip_bind");
        answerSignIn(0x4642, Activity.RESULT_OK, answer);
        waitForLogin();
        // The bind button signs in through Facebook and then opens the email binding screen.
        assertTrue(dialog() instanceof BindEmailDialog);
        // neither stopped countdown starts another sign-in
        Thread.sleep(3500);
        idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        click("tv_bind_treaty");
        assertTreatyShown();
        type("et_bind_email", "fb@mail.example");
        type("et_bind_password", "secret1");
        type("reset_psd", "secret9");
        click("btn_bind");
        // Mismatched passwords on the bind screen are refused locally.
        assertEquals("The two passwords do not match", toast());
        type("reset_psd", "secret1");
        click("btn_bind");
        waitFor(() -> "Email bound".equals(toast()));
        // The bound email is saved with the account.
        assertEquals("fb@mail.example", AccountUtils.loadAccounts(activity).get(0).getEmail());
        // a later login closes its screen again
        click("iv_bind_email_back");
        PlatformSdk.getInstance().showAccountCenter();
        idle();
        click("bratevio_login_visitor");
        waitForLogin();
        assertNull(dialog());
    }

    @Test
    public void firstResumeAsksForMissingPermissions() {
        // Set before launch, since the permission check runs on the first resume.
        PlatformSdk.getInstance().setPermissions(new String[] {Manifest.permission.CAMERA});
        launch();
        assertTrue(dialog() instanceof PermissionRequestDialog);
        // Confirming the prompt requests exactly the configured permission.
        click("com_bratevio_sdk_permission_request_confirm");
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedPermissionsLeadToTheSettings() {
        PlatformSdk.getInstance().setPermissions(new String[] {Manifest.permission.CAMERA});
        // The stored denied flag makes the SDK show the settings tip instead of the request
        // prompt.
        AccountUtils.putBoolean(RuntimeEnvironment.getApplication(), "pemissionDenied", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(dialog() instanceof PermissionSettingTipDialog);
        click("com_bratevio_sdk_permission_setting_tip_confirm");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page.
        assertEquals("package:com.elnetec.com", settings.getDataString());
        // Coming back from settings with the permission still missing shows the tip again.
        controller.pause().resume();
        assertTrue(dialog() instanceof PermissionSettingTipDialog);
    }

    @Test
    public void passwordRuleAndRequestSign() throws Exception {
        // Bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        assertFalse(AccountUtils.isValidPassword("12345"));
        assertTrue(AccountUtils.isValidPassword("123456"));
        assertTrue(AccountUtils.isValidPassword("12345678901234567890"));
        assertFalse(AccountUtils.isValidPassword("123456789012345678901"));
        // Pins the signature for fixed inputs, so any change in how sign builds it fails here.
        assertEquals("9a86f1fee019617483fdc29606a64150",
                AccountUtils.sign("sdk.init", "app", "key", new JSONObject().put("a", 1)));
    }

    /** The latest dialog still showing, the loading spinner left out; null when none shows. */
    @Override
    protected Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog; dismissed ones stay in the shown list, so isShowing
        // filters them out.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void callLogin() {
        activity.CallLogin(false);
        // idle runs the posted UI work so the dialog or toast is in place afterwards.
        idle();
    }

    private static void waitForLogin() {
        // Login finishes asynchronously, so this waits until the session holds a user.
        waitFor(() -> session().user != null);
    }

    private static UserSession session() {
        return PlatformSdk.getInstance().getGameState();
    }

    private void assertLoggedInAs(String loginType) {
        String uid = session().user.getUid();
        String sid = session().user.getSid();
        // The session id, handed to Unity as the token, is 32 characters long.
        assertEquals(32, sid.length());
        // Unity's last message must be the login callback, with the uid used as both id and name.
        assertEquals("SDKCallBack.OnLoginCB: {\"userId\":\"" + uid + "\",\"userName\":\"" + uid
                + "\",\"token\":\"" + sid + "\"}", last(unity()));
        // The login type is saved under loginType.
        assertEquals(loginType, AccountUtils.getString(activity, "loginType"));
    }

    private void assertTreatyShown() {
        AlertDialog treaty = (AlertDialog) dialog();
        assertTrue(shadowOf(treaty).getMessage().toString().startsWith("By using this game"));
        treaty.dismiss();
    }

    /** Answers the sign-in the SDK started, through MainActivity.onActivityResult. */
    private void answerSignIn(int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checks the request code, so a result meant for another sign-in provider fails here.
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // Lets the work posted by onActivityResult run.
        idle();
    }

    private static List<String> logs(String tag) {
        // Messages only, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    private static String last(List<String> list) {
        // Throws on an empty list rather than returning null.
        return list.get(list.size() - 1);
    }
}
