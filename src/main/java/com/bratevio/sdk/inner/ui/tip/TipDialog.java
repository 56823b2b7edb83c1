/*
 * Builds a countdown for the auto-login tip. initDialog creates a Timer and a task that posts the
 * remaining seconds to ControlUI's handler without scheduling it, and stopCountdown cancels the
 * Timer.
 */
package com.bratevio.sdk.inner.ui.tip;

import android.content.Context;
import android.os.Message;

import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

// 自动登录倒计时提示
public class TipDialog extends BaseDialog {

    protected long remainingSeconds;
    protected Timer countdownTimer;
    protected TimerTask countdownTask;

    public TipDialog(Context context) {
        super(BaseDialog.TYPE.LOGIN_DIALOG, context);
    }

    protected void initDialog() {
        remainingSeconds = 3;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // 101: 剩余秒数
                Message.obtain(ControlUI.getHandler(), 101, remainingSeconds).sendToTarget();
                remainingSeconds--;
                if (remainingSeconds < 0) {
                    cancel();
                }
            }
        };
    }

    protected void stopCountdown() {
        if (countdownTimer != null) {
            // Cancelling the whole Timer means it can never schedule again, so initDialog must run
            // anew for another countdown.
            countdownTimer.cancel();
        }
    }
}
