/*
 * Base for the SDK's dialogs: a title-less window that outside touches do not close, and that is
 * made fullscreen whenever it gains focus. Subclasses get a long-press password reveal and a user
 * agreement popup. startRequest runs a server call on a new thread and hands only the result code
 * to a handler, leaving the full answer in result and the server text in message for the handler
 * to read.
 */
package com.bratevio.sdk.inner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.model.ApiResult;

import java.util.concurrent.Callable;

public class BaseDialog extends Dialog {

    public enum TYPE {
        PAY, LOGIN_DIALOG
    }

    protected Context context;
    /**
     * Written by the request thread before the handler message is sent, so the handler reads the
     * latest request's answer.
     */
    protected ApiResult result;
    protected String message = "";

    public BaseDialog(TYPE type, Context context) {
        super(context);
        this.context = context;
        // requestWindowFeature must come before any content is set, which is why it is called here
        // in the constructor.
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
                // Returning true consumes the long press, so no further long-click handling
                // follows the toggle.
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
        // With focus on KitKat or later, the sticky immersive flags also hide the navigation bar;
        // without focus, or below KitKat, only the plain fullscreen window flag is set.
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

    // 子线程请求服务器, 结果码 (1 成功) 交给 handler, 服务器的提示存入 message
    protected void startRequest(final Callable<ApiResult> request, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // Stays 0, the failure code, when the call throws, returns null or has no state;
                // otherwise the server's state.code is passed on unchanged.
                int what = 0;
                try {
                    result = request.call();
                    if (result != null && result.state != null) {
                        what = result.state.optInt("code", 0);
                        message = result.state.optString("msg");
                    }
                } catch (Exception e) {
                    // On an exception, message becomes the local request-failure text, and result
                    // keeps its earlier value because the assignment never happened.
                    message = ResourceUtil.getStringRes("com_bratevio_sdk_tip_request_exception");
                    LogUtil.e(message);
                    e.printStackTrace();
                }
                // The handler gets only the code as what; the answer and text must be read from
                // this dialog's result and message fields.
                handler.sendEmptyMessage(what);
            }
        }.start();
    }
}
