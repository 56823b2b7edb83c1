package com.bratevio.sdk.inner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class BaseDialog extends Dialog {

    public enum TYPE {
        PAY, LOGIN_DIALOG
    }

    protected Context context;

    public BaseDialog(TYPE type, Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // 登录类界面不能用返回键关闭
        setCancelable(type == TYPE.PAY);
    }

    // 密码默认隐藏，长按切换显示/隐藏
    protected void setPasswordVisibilityToggle(final EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editText.setSelection(editText.getText().length());
                return true;
            }
        });
    }

    // 用户协议
    protected void showTreaty() {
        new AlertDialog.Builder(context)
                .setTitle(ResourceUtil.getStringRes("com_bratevio_sdk_treaty_title"))
                .setMessage(ResourceUtil.getStringRes("com_bratevio_sdk_treaty"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // 全屏沉浸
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
