package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.bratevio.sdk.BratevioSDK;
import com.bratevio.sdk.inner.base.OrderStore;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.UiConfig;
import com.elnetec.sdk.android.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Starts each test as a new process would: fresh SDK singletons, the server stand-in reached through
 * the JVM proxy setting, a device id and signing certificate as a device has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected MainActivity activity;

    @Before
    public void freshProcess() throws Exception {
        // Each listed class must declare a static field named instance; setting it to null drops
        // the object left by the previous test. A class without that field makes getDeclaredField
        // throw, failing every test.
        for (Class<?> c : new Class<?>[] {PlatformSdk.class, BratevioSDK.class, ControlUI.class, OrderStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        UiConfig.state = -1;
        // reset() comes before start(), and start() returns the port that becomes the proxy port.
        SdkServer.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SdkServer.start()));
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
    }

    /** Launches MainActivity as Unity does and waits for the server's init answer. */
    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> PlatformSdk.getInstance().isInit());
        return activity;
    }

    /** Runs the main looper until the condition holds (the SDK's requests run on threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s, running queued main-looper work before each check, so a condition
        // that is already true costs one idle pass; past the deadline it fails with an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected void click(String idName) {
        dialog().findViewById(id(idName)).performClick();
        // Idling after the click delivers what the click posted to the main looper before the test
        // goes on.
        idle();
    }

    /**
     * Unlike click(), this sets the text without running the looper.
     */
    protected void type(String idName, String text) {
        ((TextView) dialog().findViewById(id(idName))).setText(text);
    }

    /** What Unity received through UnitySendMessage. */
    protected static List<String> unity() {
        return messages("Unity");
    }

    /** What ELNETECBonjour's SDK listener logged (onResult, onPayResult). */
    protected static List<String> heard() {
        return messages("U8SDKBaseBonjour");
    }

    /**
     * Returns every message ShadowLog holds for the tag.
     */
    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }
}
