/*
 * Shows a Google login tip with a countdown, after which login continues through
 * PlatformSdk.googleLogin unless the player picks another option. onCreate inflates the layout,
 * registers countdownHandler with ControlUI, reads the session, wires the buttons and schedules
 * the inherited countdown task. Message 101 updates the seconds label and, at zero, stops the
 * timer, dismisses the dialog through ControlUI and continues login. The switch and bind buttons
 * stop the countdown first. Switch returns to the main login dialog, while bind starts Google
 * login and opens the email-binding dialog with session.bindPending left true.
 */
package com.bratevio.sdk.inner.ui.tip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.ResourceUtil;

public class GoogleTipDialog extends TipDialog implements View.OnClickListener {
    private ImageView backButton;
    private Button bindButton;
    private Button switchButton;
    private TextView timeText;
    /**
     * Shared game state from PlatformSdk; initViews and continueLogin both read it, so it must be
     * set before initViews runs.
     */
    private UserSession session;

    /**
     * When true, reaching zero dismisses the dialog without continuing login.
     */
    private boolean skipped = false;

    /**
     * Built with no Looper, so it handles messages on the thread that constructs the dialog, and
     * it sets timeText directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void handleMessage(Message message) {
            switch (message.what) {
                default:
                    break;
                // Message 101 carries the remaining countdown seconds
                case 101:
                    // obj must be a Long, since any other type throws ClassCastException here; for
                    // example, 5 shows "(5)s".
                    long seconds = (Long) message.obj;
                    timeText.setText("(" + seconds + ")s");
                    // Zero or a negative value ends the countdown: the counter is cleared, the
                    // timer stopped and the dialog dismissed, and then login continues.
                    if (seconds <= 0L) {
                        remainingSeconds = 0L;
                        stopCountdown();
                        ControlUI.getInstance().dismissDialog();
                        if (!skipped) {
                            continueLogin();
                        }
                    }
                    break;
            }
        }
    };

    public GoogleTipDialog(Context context) {
        super(context);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(ResourceUtil.getResourceId("iv_login_google_tip_back", "id"));
        timeText = (TextView) findViewById(ResourceUtil.getResourceId("tv_login_google_tip_time", "id"));
        switchButton = (Button) findViewById(ResourceUtil.getResourceId("btn_login_google_tip_switch", "id"));
        bindButton = (Button) findViewById(ResourceUtil.getResourceId("btn_login_google_tip_bind", "id"));
        // Bind is hidden when the session disables binding, which leaves only the switch option to
        // press.
        if(session.bindDisabled) {
            bindButton.setVisibility(View.GONE);
        }
        // Back stays hidden but keeps its listener, so its logout branch in onClick runs only if
        // something makes it visible.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    private void continueLogin() {
        // Called both at timeout and from the bind button; it always clears bindPending, which the
        // bind path then sets again.
        session.bindPending = false;
        PlatformSdk.getInstance().googleLogin();
    }

    @Override
    public void onClick(View view) {
        // Back logs out all accounts before reopening the main login dialog, while switch below
        // reopens it without logging out.
        if (view == backButton) {
            stopCountdown();
            PlatformSdk.getInstance().logoutAccounts();
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
            return;
        }
        if (view == switchButton) {
            stopCountdown();
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
            return;
        }
        if (view == bindButton) {
            // Order matters: continueLogin clears bindPending, and it is set true only after the
            // bind-email dialog is shown, so the flag ends up true.
            stopCountdown();
            continueLogin();
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.BIND_EMAIL, "");
            session.bindPending = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_login_google_tip", "layout"));
        // The session must be read before initViews, which reads session.bindDisabled, and the
        // handler is registered before the timer is scheduled.
        ControlUI.setHandler(countdownHandler);
        this.session = PlatformSdk.getInstance().getGameState();
        initViews();
        initDialog();
        // The first run comes with no delay and later runs follow every 1000 ms, so the label
        // updates once per second.
        countdownTimer.schedule(this.countdownTask, 0L, 1000L);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // With focus on API 19 and above, system bars are hidden in sticky immersive mode each
        // time focus returns.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            return;
        }
        // Reached only without focus or below API 19; the focused API 19+ path returns before
        // setting it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
