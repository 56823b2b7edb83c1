/*
 * Main login screen that offers visitor, email, Facebook and Google sign-in and a terms link. Each
 * view only forwards its tap: visitor login and the email dialog go through ControlUI, the two
 * third-party logins through PlatformSdk, and the terms text to BaseDialog's showTreaty. The class
 * keeps no login state of its own.
 */
package com.bratevio.sdk.inner.ui.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.ControlUI.DIALOG_TYPE;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;

// 主登录界面
public class LoginMainDialog extends BaseDialog implements View.OnClickListener {
    private ImageView visitorView;
    private ImageView emailView;
    private ImageView facebookView;
    private ImageView googleView;
    private TextView treatyView;

    public LoginMainDialog(Context context) {

        // Unlike the other login dialogs, no context is stored here; onClick relies on the context
        // field kept by BaseDialog.
        super(BaseDialog.TYPE.LOGIN_DIALOG, context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_login_main", "layout"));
        initViews();
    }

    private void initViews() {
        visitorView = (ImageView) findViewById(ResourceUtil.getResourceId("bratevio_login_visitor", "id"));
        emailView = (ImageView) findViewById(ResourceUtil.getResourceId("login_email", "id"));
        facebookView = (ImageView) findViewById(ResourceUtil.getResourceId("bratevio_login_facebook", "id"));
        googleView = (ImageView) findViewById(ResourceUtil.getResourceId("bratevio_login_google", "id"));
        treatyView = (TextView) findViewById(ResourceUtil.getResourceId("bratevio_treaty_tv", "id"));

        visitorView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        treatyView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == visitorView) {
            ControlUI.getInstance().loginVisitor();
        } else if (v == emailView) {
            // this.context is inherited from BaseDialog, since this class declares no context
            // field of its own.
            ControlUI.getInstance().showDialog(this.context, DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == facebookView) {
            // Facebook and Google logins are started through PlatformSdk rather than ControlUI,
            // and this dialog stays open when they start.
            PlatformSdk.getInstance().facebookLogin();
        } else if (v == googleView) {
            PlatformSdk.getInstance().googleLogin();
        } else if (v == treatyView) {
            showTreaty();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 19 and up, regaining focus reapplies the sticky immersive flags; older versions,
        // or losing focus, set the window's FULLSCREEN flag instead.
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
