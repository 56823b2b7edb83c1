package com.elnetec.sdk.android.Xdd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bratevio.sdk.BratevioListener;
import com.bratevio.sdk.BratevioSDK;
import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.log.LogUtil;
import com.elnetec.sdk.android.ELNETECBaseBonjour;
import com.elnetec.sdk.android.ELNETECData;
import com.elnetec.sdk.android.ELNETECLogger;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the ELNETECBaseBonjour entry points to BratevioSDK; lifecycle and activity results are
 * forwarded to it.
 */
public class ELNETECBonjour extends ELNETECBaseBonjour {
    /**
     * Set by initSDK. Both fields point to the same object, and they stay null until
     * initialisation, which ShowShare depends on.
     */
    public Context appContext;
    public Activity appActivity;
    public boolean isLoginFinished = false;
    public boolean isInitFinished = false;

    protected static boolean isAccessTokenValid = true;
    protected String mAccessToken = null;


    /**
     * Obtained once when the object is built; every SDK call in this class goes through this
     * reference.
     */
    private final BratevioSDK sdkInstance = BratevioSDK.getInstance();
    private String Tag = "U8SDKBaseBonjour";
    /**
     * Stores this object in the inherited mInstance field.
     */
    public ELNETECBonjour() {
        mInstance = this;
    }


    @Override
    public void initSDK(Context _in_context,String _in_data) {
        // When isInitFinished is already true, the Bratevio SDK is not set up again; only a new ELNETECNotify
        // is created and initialised.
        if(isInitFinished)
        {
            ELNETECLogger.i("error init do again");
            new ELNETECNotify().Init();
        }
        else
        {
            ELNETECLogger.d("initSDK");

            appContext = _in_context;
            // The context must be an Activity; otherwise ClassCastException is thrown before
            // isInitFinished is set, so a later call attempts full initialisation again.
            appActivity = (Activity)appContext;

            isInitFinished = true;
            //初始化游戏信息
            String wd_appId = "YOUR_APP_ID";
            String wd_appKey = "YOUR_APP_KEY";
            sdkInstance.wdInital(appContext, wd_appId, wd_appKey);
            // Registered right after wdInital. Only onLoginResult passes data on; the other
            // callbacks log or do nothing.
            sdkInstance.wdSetListener(new BratevioListener() {
                @Override
                public void onInit() {
                }

                @Override
                public void onLoginResult(LoginResult result) {
                    // The uid is given as both the first and second argument, with the session id
                    // third.
                    ELNETECNotify.sendToken(result.getUid(),result.getUid(),result.getSid());
                }

                @Override
                public void onPayResult(PayResult payResult) {
                    Log.e(Tag, "onPayResult payResult=" + payResult.toString());
                }


                @Override
                public void onResult(int code, String msg) {
                    Log.e(Tag, "onResult code=" + code + " msg=" + msg);
                    switch (code) {
                        default:
                            break;
                    }

                }

                @Override
                public void onLogout() {
                }

                @Override
                public void onSubmitExtraDataResult() {
                    //扩展数据传输成功后的回调
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the SDK first; the check below only decides whether the base class
        // also receives it.
        sdkInstance.onActivityResult(requestCode, resultCode, data);

        if (sdkInstance.isHandleActivityResult(requestCode, resultCode, data)) {
            LogUtil.d("onActivityResult handled by brateVio.");
        } else {
            LogUtil.d("onActivityResult not handled by brateVio.");
            // Only results the SDK reports as unhandled reach the base implementation.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    private int counter = 0;

    @Override
    public void ShowLogin(Context _in_context,boolean isAutoLogin) {
        ELNETECLogger.d("ShowLogin" + isAutoLogin);

        // Posting to the main looper lets callers use any thread; the method returns before login
        // starts, and isAutoLogin is only logged.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // An exception here is printed and dropped, so the caller gets no failure
                    // signal; the outcome arrives later through onLoginResult.
                    sdkInstance.wdLogin();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void ShowLogout(Context _in_context) {
        ELNETECLogger.d("ShowLogout");
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sdkInstance.wdLogout();
                ELNETECLogger.d("sdk_logout");
            }
        });
    }

    @Override
    public void SwitchAccount(Context _in_context) {
        // Switching accounts only logs out; a new login needs a later ShowLogin call.
        ShowLogout(_in_context);
    }

    @Override
    public String PayItem(Context _in_context,String _in_data) {
        ELNETECData.PayInfoData _in_pay = new ELNETECData.PayInfoData();
        // Input keys are remapped: input extension becomes productId and input orderID becomes
        // extension. For example, extension=p1 and orderID=o9 give productId p1 and extension o9.
        _in_pay.StringToData(_in_data);

        String wd_price = _in_pay.GetData("price");
        String wd_productId = _in_pay.GetData("extension");
        String wd_productName =  _in_pay.GetData("productName");
        String wd_serverId = _in_pay.GetData("serverId");
        String wd_serverName = _in_pay.GetData("serverName");
        String wd_roleId = _in_pay.GetData("roleId");
        String wd_roleName = _in_pay.GetData("roleName");
        String wd_roleLevel = _in_pay.GetData("roleLevel");
        // Currency is fixed to TWD and notifyURL to an empty string, whatever the input holds.
        String wd_currencyType = "TWD";
        String wd_notifyURL = "";
        String wd_extension = _in_pay.GetData("orderID");

        JSONObject payParams = new JSONObject();
        try {
            payParams.put("serverId", wd_serverId);
            payParams.put("serverName",wd_serverName);
            payParams.put("roleId", wd_roleId);
            payParams.put("roleName",wd_roleName);
            payParams.put("roleLevel", wd_roleLevel);
            payParams.put("price", wd_price);
            payParams.put("productId", wd_productId);
            payParams.put("productName", wd_productName);
            payParams.put("currencyType",wd_currencyType);
            payParams.put("notifyURL", wd_notifyURL);
            payParams.put("extension", wd_extension);

            // wdPay is inside the try block, so it is skipped if any put throws.
            sdkInstance.wdPay(payParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, "PayItem error.");
        }

        // Returns success in every case, including after a JSONException, so the value says
        // nothing about payment; SDK results arrive through onPayResult, which only logs them.
        return "success";
    }


    @Override
    public void SetPlayerInfo(Context _in_context,String _in_data) {
        ELNETECData.BaseData mBaseData = new ELNETECData.BaseData();
        mBaseData.StringToData(_in_data);

        // Submitted player data always carries an empty extension and payLevel 1.
        String wd_extension = "";
        int wd_type = mBaseData.GetInt("dataType");
        String wd_serverId = mBaseData.GetData("serverId");
        String wd_serverName = mBaseData.GetData("serverName");
        String wd_roleId = mBaseData.GetData("roleId");
        String wd_roleName = mBaseData.GetData("roleName");
        String wd_roleLevel = mBaseData.GetData("roleLevel");
        String wd_payLevel = "1";

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("serverId", wd_serverId);
            extraData.put("serverName", wd_serverName);
            extraData.put("roleId", wd_roleId);
            extraData.put("roleName", wd_roleName);
            extraData.put("roleLevel", wd_roleLevel);
            extraData.put("payLevel", wd_payLevel);
            extraData.put("extension", wd_extension);
            // Only dataType values 2 to 5 add a type key, holding the same number as a string. For
            // example, 3 gives type "3", while 1 or 0 submits the data with no type key.
            if (wd_type == 2){
                extraData.put("type", "2");
            }else if(wd_type == 4){
                extraData.put("type", "4");
            }else if(wd_type == 3){
                extraData.put("type", "3");
            }else if(wd_type == 5){
                extraData.put("type", "5");
            }
            sdkInstance.wdSubmitExtraData(extraData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ShowShare(Context _in_context,String _in_data) {
        ELNETECData.BaseData mShareData = new ELNETECData.BaseData();

        mShareData.StringToData(_in_data);

        // share_type 1 selects the text share below; any other value is treated as a link share
        // that uses the uri key.
        String share_type = mShareData.GetData("share_type");

        if(share_type.equals("1")){
            String title = mShareData.GetData("title");
            String content =    mShareData.GetData("content");

            try {
                // Title and content are joined by a newline and encoded as UTF-8, a space as %20
                // (e.g. "a b" becomes "a%20b"). If no app handles the URI, the exception is caught here.
                Uri shareUri = Uri.parse("line://msg/text/" + URLEncoder.encode(title + "\n" + content, "UTF-8").replace("+", "%20"));
                Intent lineShareIntent = new Intent(Intent.ACTION_VIEW, shareUri);
                // appContext comes from initSDK; before that it is null, and the resulting
                // exception is caught below.
                appContext.startActivity(lineShareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            String uri = mShareData.GetData("uri");
            try {
                // When the dialog cannot show link content, the request is dropped without any
                // callback or log.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareDialog shareDialog = new ShareDialog(appActivity); // appActivity: 當前的頁面 activity
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(uri))
                            .build();
                    shareDialog.show(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean ExitGame(Context _in_context) {
        // Returns false unconditionally; nothing is shown and the SDK is not called.
        return false;
    }

    /**
     * Only logs the data and returns success; no SDK call is made.
     */
    public String OnEnterGame(final Context _in_context,final String _in_data) {
        Log.v("OneGameSDK", "OnEnterGame  " + _in_data);
        return "success";
    }

    /**
     * The data is parsed only to log event_name; nothing is passed to the SDK.
     */
    public String onCustomEvent(final Context _in_context,final String _in_data) {
        ELNETECData.BaseData mBaseData = new ELNETECData.BaseData();
        mBaseData.StringToData(_in_data);
        Log.v("OneGameSDK", "onCustomEvent  " + mBaseData.GetData("event_name"));
        return "success";
    }


    /**
     * Each lifecycle callback forwards to the matching SDK activity method and does not call the
     * base class.
     */
    @Override
    public void onResume() {
        sdkInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        sdkInstance.onActivityPause();
    }

    @Override
    public void onDestroy() {
        sdkInstance.onActivityDestroy();
    }




}
