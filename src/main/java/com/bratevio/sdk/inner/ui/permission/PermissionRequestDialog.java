package com.bratevio.sdk.inner.ui.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

// 申请权限说明界面
public class PermissionRequestDialog extends Dialog {
    public static final int REQUEST_CODE = 0x0042;
    private TextView cancelView;
    private TextView confirmView;
    private Activity activity;
    private String[] permissions;

    public PermissionRequestDialog(Activity activity, String[] permissions) {
        super(activity);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.activity = activity;
        this.permissions = permissions;
    }

    private void initViews() {
        cancelView = (TextView) findViewById(ResourceUtil.getResourceId("com_bratevio_sdk_permission_request_cancel", "id"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拒绝后下次改为提示去设置页开启
                AccountUtils.putBoolean(activity, "pemissionDenied", true);
                dismiss();
            }
        });

        confirmView = (TextView) findViewById(ResourceUtil.getResourceId("com_bratevio_sdk_permission_request_confirm", "id"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.requestPermissions(permissions, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_permission_request", "layout"));
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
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
