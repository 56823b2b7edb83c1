package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.elnetec.sdk.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Does Unity's part: launches MainActivity, logs in as a visitor, sends the player info, pays and
 * closes the pay page, then prints what Unity received and what the SDK's listener heard.
 * Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // The SDK's server is the stand-in; its host name reaches it through the JVM proxy setting.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // SdkServer.start() gives back the port it listens on, which becomes the proxy port for
        // HTTP.
        System.setProperty("http.proxyPort", String.valueOf(SdkServer.start()));
        // A device has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        // ...and a signing certificate, which Robolectric's package manager leaves out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);

        activity.CallLogin(false);
        settle(300);
        // The latest dialog is the login dialog only if CallLogin showed it within the 300 ms
        // pause.
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(activity.getResources().getIdentifier("bratevio_login_visitor", "id",
                activity.getPackageName())).performClick();
        settle(1500);

        activity.CallSetPlayerInfo("{\"dataType\":3,\"serverId\":\"1\",\"serverName\":\"S1\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\"}");
        settle(1000);

        activity.CallPayItem("{\"price\":\"30\",\"extension\":\"gem_30\",\"productName\":\"30 gems\","
                + "\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"10\",\"orderID\":\"game-1\"}");
        settle(1500);
        // After 1500 ms the latest dialog is expected to be the pay page opened by CallPayItem.
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(activity.getResources().getIdentifier("bratevio_pay_webview_close", "id",
                activity.getPackageName())).performClick();
        settle(3000);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received  " + item.msg);
        }
        System.out.println("server has role r1  " + SdkServer.role("r1"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDKBaseBonjour")) {
            System.out.println("listener heard  " + item.msg);
        }
    }

    /**
     * Runs queued main-looper work every 50 ms for the whole period, even if all is done early;
     * settle(300) gives about six passes.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
