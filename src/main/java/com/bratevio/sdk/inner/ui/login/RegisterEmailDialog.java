/*
 * Registers an account by email. The button reads email, password and confirmation, and rejects a
 * bad length or a mismatch with a toast; otherwise it passes the register call and this dialog's
 * handler to the inherited startRequest. On what == 1 the handler passes the inherited result,
 * with the stored email and password, to ControlUI.onLoginAnswer, so a new account is signed in at
 * once. Any other code toasts the failure text joined to the server message. The back icon returns
 * to the email login dialog and the terms text calls showTreaty.
 */
package com.bratevio.sdk.inner.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.ControlUI.DIALOG_TYPE;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

// 邮箱注册界面
public class RegisterEmailDialog extends BaseDialog implements View.OnClickListener {

    private TextView treatyView;

    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private ImageView backView;
    private Button registerButton;

    /**
     * Kept after onClick so the handler, which runs once the request completes, can pass the same
     * credentials on to onLoginAnswer.
     */
    private String email = "";
    private String password = "";

    public RegisterEmailDialog(Context context) {

        super(BaseDialog.TYPE.LOGIN_DIALOG, context);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 注册成功即登录
                ControlUI.getInstance().onLoginAnswer("email", result, email, password, null, null);
            } else {
                // For example, a server message "exists" shows as the reg_failed string, a colon,
                // then "exists".
                PlatformSdk.getInstance().toast(ResourceUtil.getStringRes("com_bratevio_sdk_reg_failed") + ":" + message);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_reg_email", "layout"));
        initViews();
    }

    private void initViews() {
        emailInput = (EditText) findViewById(ResourceUtil.getResourceId("et_reg_email", "id"));
        passwordInput = (EditText) findViewById(ResourceUtil.getResourceId("et_reg_password", "id"));
        confirmInput = (EditText) findViewById(ResourceUtil.getResourceId("et_reg_confirm", "id"));
        backView = (ImageView) findViewById(ResourceUtil.getResourceId("iv_reg_email_back", "id"));
        treatyView = (TextView) findViewById(ResourceUtil.getResourceId("tv_reg_treaty", "id"));
        registerButton = (Button) findViewById(ResourceUtil.getResourceId("btn_reg", "id"));
        backView.setOnClickListener(this);
        treatyView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        setPasswordVisibilityToggle(passwordInput);
        setPasswordVisibilityToggle(confirmInput);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == treatyView) {
            showTreaty();
        } else if (v == registerButton) {

            email = emailInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            // The confirmation is trimmed like the password, so "abc123 " matches "abc123".
            String confirmPassword = confirmInput.getText().toString().trim();

            // Length is checked before equality: "abc" fails with tip_psd even when the
            // confirmation matches, while "abcdef" against "abcdeg" reaches tip_no_equal.
            if (!AccountUtils.isValidPassword(password)) {
                PlatformSdk.getInstance().toast(ResourceUtil.getStringRes("com_bratevio_sdk_tip_psd"));
            } else if (!confirmPassword.equals(password)) {
                PlatformSdk.getInstance().toast(ResourceUtil.getStringRes("com_bratevio_sdk_tip_no_equal"));
            } else {
                startRequest(() -> PlatformSdk.getInstance().getApiClient().register(email, password), handler);
            }
        }
    }

}
