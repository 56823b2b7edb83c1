/*
 * Modal prompt that sends the user to the system settings to grant permissions. Back presses and
 * outside touches can't dismiss it, so the user must choose one of its two text buttons. Cancel
 * closes it and ends the app process. Confirm closes it, sets permissionCheckPending on the shared
 * session and opens the permission settings through AccountUtils.
 */
package com.bratevio.sdk.inner.ui.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

public class PermissionSettingTipDialog extends Dialog {
    private TextView cancelView;
    private TextView confirmView;
    private Context context;
    public PermissionSettingTipDialog(Context context) {
        super(context);
        // requestFeature has to run before any content is added, so it is called in the
        // constructor, ahead of onCreate's setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
    }

    private void initViews() {
        cancelView = (TextView)findViewById(ResourceUtil.getResourceId("com_bratevio_sdk_permission_setting_tip_concel", "id"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // System.exit(0) ends the whole app process, not just the dialog.
                System.exit(0);
            }
        });

        confirmView = (TextView) findViewById(ResourceUtil.getResourceId("com_bratevio_sdk_permission_setting_tip_confirm", "id"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag is set on the shared session before the settings screen opens, so it is
                // already true once the user leaves the app.
                PlatformSdk.getInstance().getGameState().permissionCheckPending = true;
                AccountUtils.goToPermissionSettings();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_permission_setting_tip", "layout"));
        initViews();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e("PermissionSettingTipDialog:onStop()");
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sticky immersive on API 19 and up when focused; otherwise the FULLSCREEN window flag,
        // matching the login dialogs.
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
