/*
 * Asks the server to start password recovery for one email. The button trims the field and passes
 * the retrievePassword call and this dialog's handler to the inherited startRequest. The handler
 * toasts the inherited server message whatever the outcome, and the back icon returns to the email
 * login dialog.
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

import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.ControlUI.DIALOG_TYPE;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;

// 找回密码界面
public class RetrievePasswordDialog extends BaseDialog implements View.OnClickListener {

    private EditText emailInput;
    private ImageView backView;
    private Button retrieveButton;

    /**
     * Written on each click just before the request, so the lambda sends the value read for that
     * click.
     */
    private String email = "";

    public RetrievePasswordDialog(Context context) {

        super(BaseDialog.TYPE.LOGIN_DIALOG, context);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 成功与否都显示服务器的提示
            PlatformSdk.getInstance().toast(message);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_retrieve_password", "layout"));
        initViews();
    }

    private void initViews() {
        emailInput = (EditText) findViewById(ResourceUtil.getResourceId("et_retrieve_email", "id"));
        backView = (ImageView) findViewById(ResourceUtil.getResourceId("iv_retrieve_password_back", "id"));
        retrieveButton = (Button) findViewById(ResourceUtil.getResourceId("btn_retrieve", "id"));
        backView.setOnClickListener(this);
        retrieveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Back only switches dialogs; it makes no request.
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == retrieveButton) {
            // No local check is made: an empty or malformed address is sent as is, and the
            // server's reply decides what the user sees.
            email = emailInput.getText().toString().trim();
            startRequest(() -> PlatformSdk.getInstance().getApiClient().retrievePassword(email), handler);
        }
    }

}
