/*
 * Email login dialog that prefills its form from locally saved accounts and leads to the other
 * account screens. onCreate loads the saved accounts into the shared UserSession and makes the
 * last listed one current. initViews then copies that account's email and password into the
 * inputs. The login button checks the password format and hands the pair to
 * ControlUI.loginWithEmail. The text links open the retrieve-password, email-registration or
 * modify-password dialogs through ControlUI, and both the back icon and the system back key return
 * to the main login dialog.
 */
package com.bratevio.sdk.inner.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.ControlUI.DIALOG_TYPE;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

// 通过邮箱登录界面
public class LoginEmailDialog extends BaseDialog implements View.OnClickListener {

    private EditText emailInput;
    private EditText passwordInput;
    private ImageView backView;
    private Button loginButton;
    private TextView retrieveView;
    private TextView registerView;
    private TextView modifyView;
    private TextView customView;

    private Context context;
    private UserSession gameState;

    final boolean[] enabled = { true };
    private Boolean autoLogin = true;
    private boolean visitorMode = false;
    /**
     * Opened through an ACTION_VIEW intent when the custom-service link is tapped.
     */
    private String chatUrl="http://www.sdk.example/public/chatdialog.html?websiteid=YOUR_WEBSITE_ID";

    public LoginEmailDialog(Context context) {

        super(BaseDialog.TYPE.LOGIN_DIALOG, context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_login_email", "layout"));

        // Reloaded every time the dialog is created, replacing whatever list the session held
        // before.
        gameState = PlatformSdk.getInstance().getGameState();
        gameState.savedAccounts = AccountUtils.loadAccounts(context);
        // The last entry becomes current; with a null or empty list the session keeps its previous
        // currentAccount, which initViews reads unconditionally, so one must already be set.
        if (gameState.savedAccounts != null && gameState.savedAccounts.size() > 0) {
            gameState.currentAccount = gameState.savedAccounts.get(gameState.savedAccounts.size() - 1);
        }
        
        
        
        initViews();
    }

    private void initViews() {
        emailInput = (EditText) findViewById(ResourceUtil.getResourceId("et_login_email", "id"));
        passwordInput = (EditText) findViewById(ResourceUtil.getResourceId("et_login_password", "id"));
        backView = (ImageView) findViewById(ResourceUtil.getResourceId("iv_login_email_back", "id"));
        loginButton = (Button) findViewById(ResourceUtil.getResourceId("btn_login_email", "id"));
        retrieveView = (TextView) findViewById(ResourceUtil.getResourceId("tv_retrieve_password", "id"));
        registerView = (TextView) findViewById(ResourceUtil.getResourceId("tv_reg_email", "id"));
        modifyView = (TextView) findViewById(ResourceUtil.getResourceId("tv_modify_password", "id"));
        customView=(TextView) findViewById(ResourceUtil.getResourceId("tv_custom", "id"));
        // Prefilled from the account chosen in onCreate, which is why initViews runs only after
        // that selection.
        emailInput.setText(gameState.currentAccount.getEmail());
        passwordInput.setText(gameState.currentAccount.getPassword());
        backView.setOnClickListener(this);
        // No branch in onClick matches these inputs, so tapping them does nothing beyond normal
        // editing.
        emailInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        retrieveView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        modifyView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        customView.setOnClickListener(this);
        setPasswordVisibilityToggle(passwordInput);

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the main login dialog is shown, the same destination as
        // the back icon.
        super.onBackPressed();
        ControlUI.getInstance().showDialog(context, DIALOG_TYPE.LOGIN_MAIN, "");
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            // Only the password format is checked; an empty or malformed email is passed on
            // unchanged to loginWithEmail.
            if (!AccountUtils.isValidPassword(password)) {
                PlatformSdk.getInstance().toast(context.getString(context.getResources().getIdentifier("com_bratevio_sdk_tip_psd", "string", context.getPackageName())));
            } else {
                ControlUI.getInstance().loginWithEmail(email, password);
            }
        }

        else if (v == retrieveView) {
            
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.RETRIEVE_PASSWORD, "");
        }

        else if (v == registerView) {
            
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.REG_EMAIL, "");
        } else if (v == modifyView) {
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.MODIFY_PASSWORD, "");
        } else if (v == backView) {
            ControlUI.getInstance().showDialog(context, DIALOG_TYPE.LOGIN_MAIN, "");
        }else if (v==customView) {
            Uri uri = Uri.parse(chatUrl);  
            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
            // Hands the chat link to whichever app on the device handles ACTION_VIEW for that URI.
            context.startActivity(it);
            
            
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Same focus handling as the other SDK dialogs: sticky immersive on API 19 and up when
        // focused, otherwise the FULLSCREEN window flag.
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

}
