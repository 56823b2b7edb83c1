/*
 * Runs the SDK's init and login round trips and tracks its login dialogs. Each request runs on a
 * new thread that posts its answer to uiHandler, which is bound to the main looper, so
 * onInitAnswer and onLoginAnswer always run on the UI thread and can touch dialogs and the
 * session. One dialog and one loading spinner are tracked at a time, and showing another replaces
 * them. A successful login updates UserSession, stores the login type and any email account
 * through AccountUtils, and ends in PlatformSdk.onLoginSuccess.
 */
package com.bratevio.sdk.inner.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratevio.sdk.inner.base.AccountInfo;
import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.OrderInfo;
import com.bratevio.sdk.inner.base.UserInfo;
import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.model.ApiResult;
import com.bratevio.sdk.inner.service.ApiClient;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.ui.UiConfig;
import com.bratevio.sdk.inner.ui.login.BindEmailDialog;
import com.bratevio.sdk.inner.ui.login.LoginEmailDialog;
import com.bratevio.sdk.inner.ui.login.LoginMainDialog;
import com.bratevio.sdk.inner.ui.login.ModifyPasswordDialog;
import com.bratevio.sdk.inner.ui.login.RegisterEmailDialog;
import com.bratevio.sdk.inner.ui.login.RetrievePasswordDialog;
import com.bratevio.sdk.inner.ui.pay.PayDialog;
import com.bratevio.sdk.inner.ui.tip.FacebookTipDialog;
import com.bratevio.sdk.inner.ui.tip.GoogleTipDialog;
import com.bratevio.sdk.inner.utils.AccountUtils;

import org.json.JSONObject;

/**
 * Shows the SDK's dialogs one at a time and runs the init and login requests off the main thread.
 */
public class ControlUI {

    public enum DIALOG_TYPE {
        LOGIN_MAIN, LOGIN_EMAIL, REG_EMAIL, RETRIEVE_PASSWORD, MODIFY_PASSWORD, BIND_EMAIL
    }

    /**
     * What codes for uiHandler: msg.obj carries the ApiResult for MSG_INIT and the finished
     * LoginThread for MSG_LOGIN.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_LOGIN = 2;

    private static ControlUI instance;
    // 倒计时提示框的 Handler
    private static Handler handler;

    /**
     * Only dialogs shown through show are tracked; the PayDialog from showWebPay is not, so
     * dismissDialog never closes it.
     */
    private Dialog currentDialog;
    private ProgressDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INIT) {
                onInitAnswer((ApiResult) msg.obj);
            } else if (msg.what == MSG_LOGIN) {
                // The thread object itself is the payload, so its fields give both the request
                // inputs and the result, which run had finished writing before it posted.
                LoginThread login = (LoginThread) msg.obj;
                onLoginAnswer(login.loginType, login.result, login.email, login.password, login.fbId, login.accessToken);
            }
        }
    };

    private ControlUI() {
    }

    public static synchronized ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * LOGIN_MAIN and any other type fall through to LoginMainDialog; msg plays no part in choosing
     * or building the dialog.
     */
    public void showDialog(Context context, DIALOG_TYPE type, String msg) {
        Dialog dialog;
        switch (type) {
            case LOGIN_EMAIL:
                dialog = new LoginEmailDialog(context);
                break;
            case REG_EMAIL:
                dialog = new RegisterEmailDialog(context);
                break;
            case RETRIEVE_PASSWORD:
                dialog = new RetrievePasswordDialog(context);
                break;
            case MODIFY_PASSWORD:
                dialog = new ModifyPasswordDialog(context);
                break;
            case BIND_EMAIL:
                dialog = new BindEmailDialog(context);
                break;
            default:
                dialog = new LoginMainDialog(context);
                break;
        }
        show(dialog);
    }

    private void show(Dialog dialog) {
        // The tracked dialog is closed first, so this path never leaves two SDK dialogs stacked.
        dismissDialog();
        currentDialog = dialog;
        currentDialog.show();
    }

    public void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a second call does nothing.
        currentDialog = null;
    }

    private void showLoading() {
        dismissLoading();
        // A new spinner is built on PlatformSdk's context each time and cannot be cancelled, so it
        // stays up until dismissLoading, which onLoginAnswer calls first thing.
        loadingDialog = new ProgressDialog(PlatformSdk.getInstance().getContext());
        loadingDialog.setMessage(ResourceUtil.getStringRes("com_bratevio_sdk_loading"));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Stores the ids and channel in the session and picks the most recently saved account. It then
     * calls the server on a worker thread, and the answer reaches onInitAnswer on the main thread
     * even when the request threw.
     */
    public void init(UserSession session, Context context, String productId, String channelId) {
        session.appId = productId;
        session.appKey = channelId;
        String channel = AccountUtils.getMetaData(context, "CHANNEL");
        // A missing CHANNEL meta-data entry becomes an empty string, so requests never put a null
        // channel into data.
        session.channel = channel == null ? "" : channel;
        // 自动邮箱登录用最近一次保存的账号
        session.savedAccounts = AccountUtils.loadAccounts(context);
        // With a null or empty list, currentAccount keeps the value it already held.
        if (session.savedAccounts != null && session.savedAccounts.size() > 0) {
            session.currentAccount = session.savedAccounts.get(session.savedAccounts.size() - 1);
        }
        new Thread() {
            @Override
            public void run() {
                ApiResult result = null;
                try {
                    result = PlatformSdk.getInstance().getApiClient().init();
                } catch (Exception e) {
                    LogUtil.e("init: " + e);
                }
                // Sent even after an exception, with a null result, so onInitAnswer always runs
                // and reports the failure.
                uiHandler.obtainMessage(MSG_INIT, result).sendToTarget();
            }
        }.start();
    }

    private void onInitAnswer(ApiResult result) {
        String msg = "";
        // Success needs state.code equal to 1: then UiConfig.state takes data.state (0 when
        // absent), setInitialized and notifyInit run, and the method returns. A null result, a
        // missing state or any other code calls onError2 with -100 and the server msg, or with an
        // empty string when there was no state.
        if (result != null && result.state != null) {
            if (result.state.optInt("code", 0) == 1) {
                UiConfig.state = result.data.optInt("state", 0);
                PlatformSdk.getInstance().setInitialized();
                PlatformSdk.getInstance().notifyInit();
                return;
            }
            msg = result.state.optString("msg");
        }
        PlatformSdk.getInstance().onError2(-100, msg);
    }

    public void loginVisitor() {
        startLogin(new LoginThread("visitor"));
    }

    public void loginWithEmail(String email, String password) {
        LoginThread login = new LoginThread("email");
        login.email = email;
        login.password = password;
        startLogin(login);
    }

    public void loginWithFacebookToken(String fbId, String token) {
        LoginThread login = new LoginThread("facebook");
        login.fbId = fbId;
        login.accessToken = token;
        startLogin(login);
    }

    public void loginWithGoogleAccount(UserInfo userInfo) {
        LoginThread login = new LoginThread("google");
        login.userInfo = userInfo;
        startLogin(login);
    }

    /**
     * showLoading runs on the calling thread before the worker starts, so the spinner is up before
     * any answer can arrive.
     */
    private void startLogin(LoginThread login) {
        showLoading();
        login.start();
    }

    /**
     * The one answer path of every login, register included; runs on the main thread. fbId and
     * accessToken are kept for Facebook, email and password saved for "email".
     */
    public void onLoginAnswer(String loginType, ApiResult result, String email, String password,
                              String fbId, String accessToken) {
        dismissLoading();
        // A null result, a missing state or a code other than 1 ends here with onError2(-200,
        // msg); the spinner is already gone, the tracked dialog stays open and the session is left
        // as it was.
        if (result == null || result.state == null || result.state.optInt("code", 0) != 1) {
            String msg = (result != null && result.state != null) ? result.state.optString("msg") : "";
            PlatformSdk.getInstance().onError2(-200, msg);
            return;
        }
        Context context = PlatformSdk.getInstance().getContext();
        UserSession session = PlatformSdk.getInstance().getGameState();
        JSONObject data = result.data;
        LoginResult loginResult = new LoginResult();
        loginResult.setUid(data.optString("uid"));
        loginResult.setSid(data.optString("sid"));
        if ("facebook".equals(loginType)) {
            loginResult.setFbId(fbId);
            loginResult.setAccessToken(accessToken);
        }
        session.user = loginResult;
        AccountUtils.putString(context, "loginType", loginType);
        // isBindEmail is true when the answer carries a non-empty email, whatever the login type;
        // optString gives an empty string when email is absent, so that case stores false.
        AccountUtils.putBoolean(context, "isBindEmail", !data.optString("email").isEmpty());
        if ("email".equals(loginType)) {
            AccountUtils.saveAccount(context, session.savedAccounts, email, password);
            session.currentAccount = new AccountInfo(email, password);
        }
        // 绑定邮箱时保留绑定界面 (只这一次登录)
        if (session.bindPending) {
            session.bindPending = false;
        } else {
            dismissDialog();
        }
        // Called last, after the session, the stored preferences and the dialog are updated, so
        // the listener already finds the new user in the session.
        PlatformSdk.getInstance().onLoginSuccess(loginResult);
    }

    // 自动登录: 先显示倒计时提示
    public void facebookLogin() {
        // Goes through show, so it replaces any tracked dialog and is itself closed by the next
        // dismissDialog or showDialog.
        show(new FacebookTipDialog(PlatformSdk.getInstance().getContext()));
    }

    public void googleLogin() {
        show(new GoogleTipDialog(PlatformSdk.getInstance().getContext()));
    }

    public void showWebPay(Activity activity, OrderInfo orderInfo, String payUrl) {
        // Shown directly on the given activity instead of through show, so it neither replaces the
        // tracked dialog nor counts as it.
        new PayDialog(activity, orderInfo, payUrl).show();
    }

    /**
     * One login attempt: its fields are set on the main thread before start, run fills result, and
     * the same object is posted back to uiHandler. Being a Thread, each instance can be started
     * only once.
     */
    private class LoginThread extends Thread {
        String loginType;
        String email;
        String password;
        String fbId;
        String accessToken;
        UserInfo userInfo;
        ApiResult result;

        LoginThread(String loginType) {
            this.loginType = loginType;
        }

        @Override
        public void run() {
            ApiClient apiClient = PlatformSdk.getInstance().getApiClient();
            try {
                // Any type not listed, "visitor" included, calls visitorLogin; an exception leaves
                // result null, which onLoginAnswer treats as a failure.
                switch (loginType) {
                    case "email":
                        result = apiClient.emailLogin(email, password);
                        break;
                    case "facebook":
                        result = apiClient.facebookLogin(fbId, accessToken);
                        break;
                    case "google":
                        result = apiClient.googleLogin(userInfo);
                        break;
                    default:
                        result = apiClient.visitorLogin();
                        break;
                }
            } catch (Exception e) {
                LogUtil.e("login " + loginType + ": " + e);
            }
            // Posted in every case, so onLoginAnswer always runs and the spinner always goes away.
            uiHandler.obtainMessage(MSG_LOGIN, this).sendToTarget();
        }
    }
}
