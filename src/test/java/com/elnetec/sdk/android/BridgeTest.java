/*
 * Drives MainActivity through the Call* entry points Unity uses and checks each effect where it
 * lands. Unity messages and listener results are read from log tags, Facebook calls are parsed by
 * facebook(), and roles are looked up in SdkServer. Alarms, notifications and storage values are
 * read from Robolectric's shadows. Each test starts from SdkTestBase's reset, and most call
 * launch() first so that init has finished. Anything the activity posts or runs on threads is only
 * seen after idle() or waitFor() has run the main looper.
 */
package com.elnetec.sdk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;

import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.permission.PermissionRequestDialog;
import com.dorvafen.sdcard.MFAssetsHelp;
import com.elnetec.sdk.android.Xdd.ELNETECBonjour;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import sdkserver.SdkServer;
import testsupport.SdkTestBase;

public class BridgeTest extends SdkTestBase {

    @Test
    public void launchInitsSdkOnceAndSecondInitSendsOnInitCB() {
        launch();
        assertTrue(ELNETECBaseBonjour.Instance() instanceof ELNETECBonjour);
        Object billing = PlatformSdk.getInstance().billingHelper;
        assertNotNull(billing);
        assertTrue(unity().isEmpty());
        ELNETECBaseBonjour.Instance().initSDK(activity, "");
        assertEquals(Arrays.asList("SDKCallBack.OnInitCB: "), unity());
        // assertSame: the repeated init must keep the billing helper object made at launch, not
        // build another.
        assertSame(billing, PlatformSdk.getInstance().billingHelper);
    }

    @Test
    public void shareOpensLineForType1AndFacebookOtherwise() {
        launch();
        activity.CallShare("{\"share_type\":\"1\",\"title\":\"Join me\",\"content\":\"a&b c\"}");
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        // Title and content are joined by a newline and percent-encoded: "Join me", newline, "a&b
        // c" becomes Join%20me%0Aa%26b%20c, with spaces as %20.
        assertEquals("line://msg/text/Join%20me%0Aa%26b%20c", line.getDataString());
        // Share type "2" and a missing share_type both go to Facebook, so no further activity
        // starts and each uri appears after "show: " in the Facebook log.
        activity.CallShare("{\"share_type\":\"2\",\"uri\":\"https://game.example/a\"}");
        activity.CallShare("{\"title\":\"x\",\"uri\":\"https://game.example/b\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("https://game.example/a", "https://game.example/b"), facebook("show: "));
    }

    @Test
    public void setPlayerInfoReachesServerAfterLogin() throws Exception {
        launch();
        // The login dialog needs idle() to appear before its visitor button is clicked, and
        // waitFor() is needed because the login request runs off the main thread.
        activity.CallLogin(false);
        idle();
        click("bratevio_login_visitor");
        waitFor(() -> PlatformSdk.getInstance().isLoggedIn());
        activity.CallSetPlayerInfo("{\"dataType\":3,\"serverId\":\"1\",\"serverName\":\"S1\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\"}");
        waitFor(() -> SdkServer.role("r1") != null);
        assertEquals(PlatformSdk.getInstance().getGameState().user.getUid(), SdkServer.role("r1").getString("uid"));
        assertEquals("S1", SdkServer.role("r1").getString("serverName"));
        assertEquals("Hero", SdkServer.role("r1").getString("roleName"));
    }

    @Test
    public void setPlayerInfoBeforeLoginSendsOnlyType5OrNoType() {
        launch();
        for (int type = 1; type <= 6; type++) {
            activity.CallSetPlayerInfo("{\"dataType\":" + type + ",\"roleId\":\"r" + type + "\"}");
        }
        idle();
        for (int type = 1; type <= 6; type++) {
            // A role must reach the server for types 1, 5 and 6 only; e.g. type 3 gives 3 < 2 and
            // 3 > 4 both false, so r3 must be absent.
            assertEquals("dataType " + type, type < 2 || type > 4, SdkServer.role("r" + type) != null);
        }
        String notLogin = activity.getString(activity.getResources()
                .getIdentifier("com_bratevio_sdk_tip_not_login", "string", activity.getPackageName()));
        // There is one refusal each for types 2, 3 and 4, given to the listener as code -500 with
        // the not-logged-in text, which is looked up by resource name.
        assertEquals(3, Collections.frequency(heard(), "onResult code=-500 msg=" + notLogin));
    }

    @Test
    public void anyFunctionExitDestroyAndLifecycleReachSdk() {
        // With the camera permission set before setup, the launch is expected to show
        // PermissionRequestDialog; this test builds the activity itself and does not wait for
        // init.
        PlatformSdk.getInstance().setPermissions(new String[] {Manifest.permission.CAMERA});
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(dialog() instanceof PermissionRequestDialog);
        assertEquals("success", activity.CallAnyFunction("OnEnterGame", "{}"));
        assertEquals("success", activity.CallAnyFunction("onCustomEvent", "{\"event_name\":\"lv\"}"));
        assertEquals("error", activity.CallAnyFunction("NoSuchFunction", "{}"));
        assertFalse(activity.CallExitGame());
        assertNotNull(PlatformSdk.getInstance().billingHelper);
        // CallDestory drops the billing helper and logs one deactivateApp; the lifecycle's destroy
        // logs a second, so both paths reach the SDK.
        activity.CallDestory();
        assertNull(PlatformSdk.getInstance().billingHelper);
        assertEquals(1, facebook("deactivateApp").size());
        controller.pause().stop().destroy();
        assertEquals(2, facebook("deactivateApp").size());
    }

    @Test
    public void localPushSchedulesPostsAndCancels() {
        launch();
        activity.AddLocalPush("{\"id\":7,\"title\":\"Energy full\",\"content\":\"Come back\",\"time\":60}");
        activity.AddLocalPush("{\"id\":8,\"title\":\"B\",\"content\":\"b\",\"time\":120}");
        activity.AddLocalPush("{\"id\":9,\"title\":\"C\",\"content\":\"c\",\"time\":180}");
        activity.RemoveLocalPush("{\"id\":8}");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(9, shadowOf(scheduled.get(1).operation).getSavedIntent().getIntExtra("id", 0));
        ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0);
        // time is in seconds: 60 gives a trigger about 60000 ms ahead, with 1 s allowed for the
        // test's own run time.
        assertEquals(60000, first.triggerAtTime - System.currentTimeMillis(), 1000);
        alarms.fireAlarm(first);
        idle();
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        activity.RemoveAllLocalPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void assetsHelpersAnswerAsUnityAsks() {
        launch();
        ShadowBuild.setModel("Pixel Test");
        assertEquals("Pixel Test", MFAssetsHelp.getProductModel());
        ShadowWebSettings.setDefaultUserAgent("TestAgent/1");
        assertEquals("TestAgent/1", MFAssetsHelp.getUserAgent(activity));
        MFAssetsHelp.setPasteboard(activity, "invite-42");
        // The pasteboard text comes back as a Unity message, not a return value, and only after
        // the looper runs.
        MFAssetsHelp.getPasteboard(activity);
        idle();
        assertEquals(Arrays.asList("SDKCallBack.OnPasteboardCB: invite-42"), unity());
        // Battery percent is level times 100 over scale: 45 of 50 gives 90.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        assertEquals(90, MFAssetsHelp.getBatteryLeftQuantity(activity));
        // 100 blocks in all, 50 free, 40 available: free memory counts the 40 available blocks,
        // not the 50 free ones.
        ShadowStatFs.registerStats("/vol", 100, 50, 40);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, MFAssetsHelp.getDirFreeMemory("/vol"));
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, MFAssetsHelp.getDirTotalMemory("/vol"));
        assertEquals(0, MFAssetsHelp.getDirFreeMemory(null) + MFAssetsHelp.getDirTotalMemory(null));
        assertEquals(0, MFAssetsHelp.getDirTotalMemory("/not/mounted"));
        assertNull(MFAssetsHelp.getExternalStorageDir());
    }

    @Test
    public void sdCardNamePicksLargestVolumeEarlierOnTieSkippingNulls() {
        launch();
        File a = new File("/storage/a"), b = new File("/storage/b");
        Context device = new ContextWrapper(activity) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {null, a, b};
            }
        };
        String env = System.getenv("EXTERNAL_STORAGE");
        assertEquals(env, MFAssetsHelp.getSDCardName(device));
        assertEquals(env, MFAssetsHelp.getSDCardName());
        ShadowStatFs.registerStats(a, 100, 0, 0);
        ShadowStatFs.registerStats(b, 100, 0, 0);
        // Both volumes have 100 blocks: the earlier one, a, wins the tie, and the null entry is
        // skipped.
        assertEquals(a.getPath(), MFAssetsHelp.getSDCardName(device));
        ShadowStatFs.registerStats(b, 200, 0, 0);
        assertEquals(b.getPath(), MFAssetsHelp.getSDCardName(device));
    }

    @Test
    public void expansionFileIsFirstExistingForVersionCode() throws Exception {
        launch();
        assertSame(activity, UnityPlayer.currentActivity);
        ShadowEnvironment.addExternalDir("sdcard");
        assertEquals("", ObbFileHelper.getExpansionFile());
        // For versionCode N and package P the candidates are main.N.P.obb and patch.N.P.obb in the
        // activity's OBB directory.
        String name = "." + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
                + "." + activity.getPackageName() + ".obb";
        File obb = activity.getObbDir();
        obb.mkdirs();
        File patch = new File(obb, "patch" + name), main = new File(obb, "main" + name);
        assertTrue(patch.createNewFile());
        assertEquals(patch.getAbsolutePath(), ObbFileHelper.getExpansionFile());
        assertTrue(main.createNewFile());
        // A patch file alone is returned, but once the main file exists it is preferred.
        assertEquals(main.getAbsolutePath(), ObbFileHelper.getExpansionFile());
    }

    @Test
    public void dataReadsMissingKeysAndBadJsonAsEmpty() {
        ELNETECData.BaseData data = new ELNETECData.PayInfoData();
        data.StringToData("{\"title\":\"t\",\"dataType\":\"3\"}");
        assertEquals("t", data.GetData("title"));
        assertEquals(3, data.GetInt("dataType"));
        assertEquals("", data.GetData("content"));
        assertEquals(0, data.GetInt("id"));
        // Plain text, a JSON array and an empty string must each also clear the earlier "t" and 3,
        // so a failed parse leaves no old data behind.
        for (String bad : new String[] {"not json", "[1]", ""}) {
            data.StringToData(bad);
            assertEquals("", data.GetData("title"));
            assertEquals(0, data.GetInt("dataType"));
        }
    }

    /**
     * Collects, from Facebook-tagged log lines starting with prefix, the first space-separated
     * word after it: a line "show: X more" gives X.
     */
    private static List<String> facebook(String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
            if (item.msg.startsWith(prefix)) out.add(item.msg.substring(prefix.length()).split(" ")[0]);
        }
        return out;
    }
}
