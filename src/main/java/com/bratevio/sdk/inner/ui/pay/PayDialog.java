/*
 * Shows the payment page for one order in a full-screen WebView dialog, then checks the order's
 * outcome with the server whenever the dialog is dismissed. onCreate inflates the layout, and
 * setupWebView wires the views, loads payUrl and makes the close button call dismiss. The dismiss
 * listener starts the queryOrder runnable on a new thread. That runnable asks PayService for the
 * order's status and reports through the PlatformSdk singleton, either onPaySuccess with a
 * PayResult built from orderInfo or onError2 with code -300. A progress bar shows from each page
 * start until that page finishes.
 */
package com.bratevio.sdk.inner.ui.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bratevio.sdk.inner.model.ApiResult;
import com.bratevio.sdk.inner.base.OrderInfo;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.PlatformSdk;
import com.bratevio.sdk.inner.service.PayService;
import com.bratevio.sdk.inner.ui.BaseDialog;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.utils.AccountUtils;

public class PayDialog extends BaseDialog implements View.OnClickListener {

    private WebView webView;
    private ImageView closeButton;
    /**
     * Supplies the order id for the status query and every field copied into the PayResult; it is
     * read on the query thread, so a null order makes that thread throw.
     */
    private OrderInfo orderInfo;
    /**
     * First page the WebView loads; links followed from it open inside the same view.
     */
    private String payUrl;
    private ProgressBar progressBar;
    // Queries the order status once the pay page is closed
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Each dismissal starts its own thread, and the runnable keeps no state between runs,
            // so each run queries the server afresh.
            new Thread(queryOrder).start();
        }
    };
    // Runs on its own thread, so the UI thread neither waits nor makes the request
    private final Runnable queryOrder = new Runnable() {
        @Override
        public void run() {
            try {
                // Waits 1.5 s before querying.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the query still runs right away.
                e.printStackTrace();
            }
            PayService payService = new PayService();
            ApiResult result = payService.queryPay(orderInfo.getOrderId());
            // These defaults make a missing result or missing data count as failure: code 0 with
            // an empty msg leads to the cancel text below.
            int code = 0;
            String msg = "";
            if(result != null && result.data != null) {
                code = result.data.optInt("code", 0);
                // If data has no msg key, the pay-failed text is used; a msg key holding an empty
                // string still falls through to the cancel text.
                msg = result.data.optString("msg", ResourceUtil.getStringRes("com_bratevio_sdk_tip_pay_failed"));
            }
            // Only code 1 counts as paid, and code can be 1 only when result.data is non-null, so
            // the data read below cannot hit a null.
            if(code == 1) {
                PayResult payResult = new PayResult();
                payResult.setUid(orderInfo.getUid());
                payResult.setPrice(orderInfo.getPrice());
                payResult.setProductId(orderInfo.getProductId());
                payResult.setOrderId(orderInfo.getOrderId());
                payResult.setPayType(orderInfo.getPayType());
                payResult.setCurrencyType(orderInfo.getCurrencyType());
                payResult.setExtension(orderInfo.getExtension());
                // isSend is read from data, and only the value 1 marks the result as sent.
                if(result.data.optInt("isSend", 0) == 1) {
                    payResult.setSend(true);
                }
                // This runs on the background query thread, not the UI thread.
                PlatformSdk.getInstance().onPaySuccess(payResult);
            } else {
                if(TextUtils.isEmpty(msg)) {
                    msg = ResourceUtil.getStringRes("com_bratevio_sdk_tip_pay_cancel");
                }
                // Example: a null response leaves code 0 and msg empty, so this reports -300 with
                // the pay-cancel text.
                PlatformSdk.getInstance().onError2(-300, msg);
            }

        }
    };

    /**
     * Only stores the order and URL and applies the dialog style; views are looked up later in
     * onCreate, after the layout exists.
     */
    public PayDialog(Context context, OrderInfo orderInfo, String payUrl) {
        super(TYPE.PAY, context);
        this.orderInfo = orderInfo;
        this.payUrl = payUrl;
        AccountUtils.applyDialogStyle(this);
    }

    /**
     * Must run after setContentView, since each findViewById here reads the inflated pay layout.
     */
    private void setupWebView() {
        progressBar = (ProgressBar) findViewById(ResourceUtil.getResourceId("bratevio_pay_webview_progress", "id"));
        webView = (WebView) findViewById(ResourceUtil.getResourceId("bratevio_pay_webview", "id"));

        WebSettings webSettings = webView.getSettings();
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Picks the default zoom from screen density: high uses FAR and low uses CLOSE, while
        // medium or any other density, such as 320 dpi, keeps MEDIUM.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultZoom(zoomDensity);
        // This later call replaces the true set above, so overview mode ends up off.
        webSettings.setLoadWithOverviewMode(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                LogUtil.e("onPageCommitVisible");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.e("onPageFinished");
                super.onPageFinished(view, url);
                // Hides the bar that onPageStarted showed, so it is visible only while a page
                // loads.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.e("onPageStarted");
                showProgress();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                LogUtil.e("onRenderProcessGone");
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LogUtil.e("onScaleChanged");
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21 and above, every navigation, whatever its scheme, is loaded in this
                // same WebView.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("shouldOverrideUrlLoading");
                // On the older callback, only http and https URLs are reloaded here; other schemes
                // return false, which leaves the load to the WebView itself.
                if(url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Loading starts only after both clients are set, so the first page already triggers the
        // progress callbacks.
        webView.loadUrl(this.payUrl);

        closeButton = (ImageView) findViewById(ResourceUtil.getResourceId("bratevio_pay_webview_close", "id"));
        closeButton.setOnClickListener(this);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Closing goes through dismiss, which fires dismissListener and so starts the order query.
        if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourceId("com_bratevio_sdk_pay_web", "layout"));

        setupWebView();
        // Without this listener, closing the dialog would never report a payment result to
        // PlatformSdk.
        setOnDismissListener(dismissListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flag is applied on every focus change, whether focus was gained or lost.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (hasFocus) {
            // On API 19 and above with focus, system bars are hidden in sticky immersive mode, and
            // this is reapplied each time focus returns.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
