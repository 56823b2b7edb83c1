/*
 * Lets a user change an account password. The button reads and trims the three fields and checks
 * only the new password, then hands the server call and this dialog's handler to the inherited
 * startRequest. The handler treats what == 1 as success and writes the new password into the saved
 * accounts, and into the session account when the email matches. It shows the inherited message in
 * every case.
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

import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.ControlUI.DIALOG_TYPE;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

// 修改密码界面
public class ModifyPasswordDialog extends BaseDialog implements View.OnClickListener {

    private EditText emailInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private ImageView backView;
    private Button modifyButton;

    /**
     * Set in onClick before the request starts and read later by the handler, so they hold the
     * values that were actually sent.
     */
    private String email = "";
    private String oldPassword = "";
    private String newPassword = "";

    public ModifyPasswordDialog(Context context) {

        super(BaseDialog.TYPE.LOGIN_DIALOG, context);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                UserSession gameState = PlatformSdk.getInstance().getGameState();
                // saveAccount drops every saved entry with this email and appends the new pair at
                // the end, changing gameState.savedAccounts in place as well as the stored copy.
                AccountUtils.saveAccount(context, gameState.savedAccounts, email, newPassword);
                // Only the signed-in account is updated; changing another saved account's password
                // leaves the session untouched.
                if (email.equals(gameState.currentAccount.getEmail())) {
                    gameState.currentAccount.setPassword(newPassword);
                }
            }
            PlatformSdk.getInstance().toast(message);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_modify_password", "layout"));
        initViews();
    }

    private void initViews() {
        emailInput = (EditText) findViewById(ResourceUtil.getResourceId("et_modify_email", "id"));
        oldPasswordInput = (EditText) findViewById(ResourceUtil.getResourceId("et_modify_old_password", "id"));
        newPasswordInput = (EditText) findViewById(ResourceUtil.getResourceId("et_modify_new_password", "id"));
        backView = (ImageView) findViewById(ResourceUtil.getResourceId("iv_modify_password_back", "id"));
        modifyButton = (Button) findViewById(ResourceUtil.getResourceId("btn_modify", "id"));
        backView.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        // Both password fields get setPasswordVisibilityToggle; the email field does not.
        setPasswordVisibilityToggle(oldPasswordInput);
        setPasswordVisibilityToggle(newPasswordInput);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == modifyButton) {
            // Trimmed, so surrounding spaces never reach the server or the length check: " abc123
            // " counts as 6 characters.
            email = emailInput.getText().toString().trim();
            oldPassword = oldPasswordInput.getText().toString().trim();
            newPassword = newPasswordInput.getText().toString().trim();

            // Only the new password is checked here, for 6 to 20 characters; email and old
            // password go to the server as entered.
            if (!AccountUtils.isValidPassword(newPassword)) {
                PlatformSdk.getInstance().toast(ResourceUtil.getStringRes("com_bratevio_sdk_tip_psd"));
            } else {
                startRequest(() -> PlatformSdk.getInstance().getApiClient().modifyPassword(email, oldPassword, newPassword), handler);
            }
        }
    }

}
