/*
 * Dialog that binds an email and password to the current account. A tap on the bind button checks
 * the password and its confirmation on the UI thread. BindThread then calls the API client's
 * bindEmail in the background and posts the server's state code to the handler. On code 1 the
 * handler updates the session's current account, stores the credentials locally and shows a
 * success toast; any other code shows a failure toast with the server message. The one-element
 * enabled array blocks repeat submits from the click until the reply arrives.
 */
package com.bratevio.sdk.inner.ui.login;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.sdk.inner.model.ApiResult;
import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

// 绑定邮箱界面
public class BindEmailDialog extends BaseDialog implements View.OnClickListener {

    private TextView treatyView;

    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private ImageView backView;
    private Button bindButton;

    /**
     * Filled by BindThread from the server's msg or from the exception string, then read by the
     * handler when it builds the failure toast.
     */
    private String message = "";
    /**
     * Captured from the inputs at click time; BindThread sends these values and the handler stores
     * the same ones, so edits typed after the click don't change the request.
     */
    private String email = "";
    private String password = "";
    private String confirmPassword = "";

    /**
     * Kept in a final array so the click listener and the handler share one flag; it is false from
     * submit until a reply message arrives.
     */
    final boolean[] enabled = { true };
    private Context context;

    public BindEmailDialog(Context context) {

        super(BaseDialog.TYPE.LOGIN_DIALOG, context);
        this.context = context;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void handleMessage(Message msg) {
            // Re-enabled on every reply, success or failure, so the user can submit again.
            enabled[0] = true;
            // 1 is the success code; BindThread sends 0 when the call throws or returns no state.
            if (msg.what == 1) {
                UserSession gameState = PlatformSdk.getInstance().getGameState();
                ControlUI.getInstance().dismissLoading();
                gameState.currentAccount.setEmail(email);
                gameState.currentAccount.setPassword(password);
                PlatformSdk.getInstance().toast(context.getString(
                        context.getResources().getIdentifier("com_bratevio_sdk_bind_success", "string", context.getPackageName())));
                // Hands the saved-accounts list and the new email and password to AccountUtils for
                // local storage after the session copy is updated.
                AccountUtils.saveAccount(context, gameState.savedAccounts, email, password);
            } else {
                PlatformSdk.getInstance().toast(context.getString(
                        context.getResources().getIdentifier("com_bratevio_sdk_bind_failed", "string", context.getPackageName())) + ":" + message);
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_bind_email", "layout"));
        initViews();
    }

    private void initViews() {
        emailInput = (EditText) findViewById(ResourceUtil.getResourceId("et_bind_email", "id"));
        passwordInput = (EditText) findViewById(ResourceUtil.getResourceId("et_bind_password", "id"));
        confirmInput = (EditText) findViewById(ResourceUtil.getResourceId("reset_psd", "id"));
        backView = (ImageView) findViewById(ResourceUtil.getResourceId("iv_bind_email_back", "id"));
        treatyView = (TextView) findViewById(ResourceUtil.getResourceId("tv_bind_treaty", "id"));
        bindButton = (Button) findViewById(ResourceUtil.getResourceId("btn_bind", "id"));
        enabled[0] = true;
        backView.setOnClickListener(this);
        treatyView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        setPasswordVisibilityToggle(passwordInput);
        setPasswordVisibilityToggle(confirmInput);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismiss();
        } else if (v == treatyView) {
            showTreaty();
        } else if (v == bindButton && enabled[0]) {

            // Inputs are trimmed, so leading or trailing spaces never reach the password check or
            // the request.
            email = emailInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            confirmPassword = confirmInput.getText().toString().trim();

            // Only the password is validated; the email is sent as typed after trimming.
            if (!AccountUtils.isValidPassword(password)) {
                PlatformSdk.getInstance().toast(context.getString(
                        context.getResources().getIdentifier("com_bratevio_sdk_tip_psd", "string", context.getPackageName())));
            } else if (!confirmPassword.equals(password)) {
                PlatformSdk.getInstance().toast(context.getString(
                        context.getResources().getIdentifier("com_bratevio_sdk_tip_no_equal", "string", context.getPackageName())));
            } else {
                // Disabled before the thread starts, so a second tap can't launch another bind
                // while this one is pending.
                enabled[0] = false;
                new BindThread().start();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 19 and up, regaining focus reapplies the sticky immersive flags, since system UI
        // visibility can be reset while focus is elsewhere; older versions, or losing focus, set
        // the window's FULLSCREEN flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private class BindThread extends Thread {
        @Override
        public void run() {
            // Stays 0 unless the server returns a state, so a null result or an exception lands in
            // the handler's failure branch.
            int what = 0;
            try {
                ApiResult result = PlatformSdk.getInstance().getApiClient().bindEmail(email, password);
                if (result != null && result.state != null) {
                    // A state without a numeric code also gives 0, and therefore failure.
                    what = result.state.optInt("code", 0);
                    message = result.state.optString("msg");
                }
            } catch (Exception e) {
                message = context.getString(context.getResources().getIdentifier("com_bratevio_sdk_bind_exception", "string", context.getPackageName()));
                LogUtil.e(message);
                e.printStackTrace();
            }
            // Sent on every path, including after an exception, so the handler always runs and
            // enabled is restored.
            handler.sendEmptyMessage(what);
        }

    }

}
