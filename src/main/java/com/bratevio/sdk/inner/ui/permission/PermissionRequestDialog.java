/*
 * Explains a runtime permission request before the system prompt appears. Confirm closes the
 * dialog and asks the Activity for the given permissions. Cancel records a denial flag in the SDK
 * preferences and closes it without asking.
 */
package com.bratevio.sdk.inner.ui.permission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

// 申请权限说明界面
public class PermissionRequestDialog extends BaseDialog {
    /**
     * Passed to requestPermissions, so the Activity's onRequestPermissionsResult sees this code
     * for the answer.
     */
    public static final int REQUEST_CODE = 0x0042;
    private TextView cancelView;
    private TextView confirmView;
    private Activity activity;
    /**
     * Held as given and passed unchanged to requestPermissions.
     */
    private String[] permissions;

    public PermissionRequestDialog(Activity activity, String[] permissions) {
        super(TYPE.LOGIN_DIALOG, activity);
        this.activity = activity;
        this.permissions = permissions;
    }

    private void initViews() {
        cancelView = (TextView) findViewById(ResourceUtil.getResourceId("com_bratevio_sdk_permission_request_cancel", "id"));
        // The cancel path stores the flag under the key exactly as spelled, "pemissionDenied";
        // anything reading the flag must use the same string.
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
                // The dialog is dismissed first, so it is gone before the system permission prompt
                // appears.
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
}
