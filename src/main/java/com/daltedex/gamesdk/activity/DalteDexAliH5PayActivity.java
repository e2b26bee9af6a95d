package com.daltedex.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.dialog.DalteDexTipsDialog;
import com.daltedex.gamesdk.utils.AndroidUtils;
import com.daltedex.network.utils.ResourseIdUtils;
import com.daltedex.network.utils.DalteDexSDkLoger;

/**
 * 万聚渠道SDK，支付宝H5支付Activity
 * 用于使用内嵌WebView方式处理支付宝支付
 */
public class DalteDexAliH5PayActivity extends Activity {
    private final String TAG = "JGame_DalteDexAliH5PayActivity";

    /**
     * Stays null if onCreate finishes before the URL check passes, and is reset to null in
     * onDestroy.
     */
    private WebView mWebView;



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle;
        // A bundle that fails to read ends the activity without any pay callback. Only an empty
        // PAY_URL reports onPayFail.
        try {
            bundle = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }

        if (null == bundle) {
            finish();
            return;
        }

        String url;
        try {
            url = bundle.getString("PAY_URL");
        } catch (Exception e) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(url)) {
            DalteDexSDkLoger.e(TAG, "充值订单url为null");
            // Codes passed to onPayFail here: 1000 is a general failure, 1001 comes from a page
            // error shown in the tips dialog, 8000 means the result is still being confirmed, and
            // 1011 means the user pressed back on the first page.
            WJGameSDK.getInstance().onPayFail(1000, "支付参数错误");
            finish();
            return;
        }

        // Must stay before setContentView; requesting a window feature after content is set
        // throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        // The spinner is closed only by WebErrToast, by onPageStarted on an Alipay scheme URL, and
        // at the start of every shouldOverrideUrlLoading call.
        AndroidUtils.showCicleProgress(this, "正在加载中...");

        LinearLayout layout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        this.setContentView(layout, layoutParams);

        mWebView = new WebView(getApplicationContext());
        // The same params object was already passed to setContentView; setting weight 1 before
        // reusing it makes the WebView take all remaining vertical space.
        layoutParams.weight = 1.0f;
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setVisibility(View.VISIBLE);
        layout.addView(mWebView, layoutParams);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView's default, so a default of 8 becomes
        // 16.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setVerticalScrollbarOverlay(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        // Page scripts reach JavaScriptObject under the global name JumpSDKJS, for example
        // JumpSDKJS.WebErrToast(message).
        mWebView.addJavascriptInterface(new JavaScriptObject(), "JumpSDKJS");

        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // removeAllViews runs before destroy. Any Throwable from destroy is swallowed so it cannot
        // escape the lifecycle callback.
        if (null != mWebView) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable e) {

            }
            mWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only when there is no page to return to does it
        // report cancellation and close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            WJGameSDK.getInstance().onPayFail(1011, "用户取消支付");
            this.finish();
        }
    }



    private class JavaScriptObject {
        @JavascriptInterface
        public void WebErrToast(final String content) {
            // The spinner is closed at once. The dialog follows 100 ms later through a Handler.
            AndroidUtils.closeCiclePorgress(DalteDexAliH5PayActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTips(content);
                }
            }, 100);
        }
    }

    /**
     * Shows a one-button dialog with the page's message. Pressing the button appends that message
     * to the failure text, so "余额不足" becomes "支付异常:余额不足". It then dismisses the dialog and
     * finishes.
     */
    public void showTips(final String content) {
        new DalteDexTipsDialog(DalteDexAliH5PayActivity.this, ResourseIdUtils.getStyleByName(this, "daltedex_dialog"), content, new DalteDexTipsDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog) {
                WJGameSDK.getInstance().onPayFail(1001, "支付异常:" + content);
                dialog.dismiss();
                DalteDexAliH5PayActivity.this.finish();
            }
        }).setCommomButton("我知道了").show();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            DalteDexSDkLoger.d(TAG, "onPageStarted: " + url);

            // 处理支付宝scheme跳转
            if (url != null && (url.startsWith("alipays://") || url.startsWith("alipay://"))) {
                DalteDexSDkLoger.d(TAG, "onPageStarted: 检测到支付宝支付 URL，准备启动支付宝: " + url);
                
                AndroidUtils.closeCiclePorgress(DalteDexAliH5PayActivity.this);
                
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // NEW_TASK lets the external app open in its own task instead of on top of
                    // this activity's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // 检查是否有应用可以处理该Intent
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // On a successful launch the activity stays open and no pay callback is
                        // sent here.
                        startActivity(intent);
                        DalteDexSDkLoger.d(TAG, "onPageStarted: 已启动支付宝支付");
                        // 停止WebView加载
                        view.stopLoading();
                    } else {
                        // resolveActivity returning null means no installed app handles the
                        // scheme. That case is reported as a failure and the activity closes.
                        DalteDexSDkLoger.e(TAG, "onPageStarted: 无法找到处理支付宝支付的应用");
                        WJGameSDK.getInstance().onPayFail(1000, "无法启动支付宝客户端，请确保已安装支付宝");
                        DalteDexAliH5PayActivity.this.finish();
                    }
                } catch (Exception e) {
                    DalteDexSDkLoger.e(TAG, "onPageStarted: 启动支付宝支付失败: " + e.getMessage());
                    e.printStackTrace();
                    WJGameSDK.getInstance().onPayFail(1000, "启动支付宝支付失败:" + e.getMessage());
                    DalteDexAliH5PayActivity.this.finish();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                AndroidUtils.closeCiclePorgress(DalteDexAliH5PayActivity.this);
                // 处理支付宝scheme跳转
                if (url != null && (url.startsWith("alipays://") || url.startsWith("alipay://"))) {
                    DalteDexSDkLoger.d(TAG, "shouldOverrideUrlLoading: 检测到支付宝支付 URL，准备启动支付宝: " + url);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        // 检查是否有应用可以处理该Intent
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            DalteDexSDkLoger.d(TAG, "shouldOverrideUrlLoading: 已启动支付宝支付");
                            return true;
                        } else {
                            DalteDexSDkLoger.e(TAG, "shouldOverrideUrlLoading: 无法找到处理支付宝支付的应用");
                            WJGameSDK.getInstance().onPayFail(1000, "无法启动支付宝客户端，请确保已安装支付宝");
                            DalteDexAliH5PayActivity.this.finish();
                            return true;
                        }
                    } catch (Exception e) {
                        DalteDexSDkLoger.e(TAG, "shouldOverrideUrlLoading: 启动支付宝支付失败: " + e.getMessage());
                        e.printStackTrace();
                        WJGameSDK.getInstance().onPayFail(1000, "启动支付宝支付失败:" + e.getMessage());
                        DalteDexAliH5PayActivity.this.finish();
                        return true;
                    }
                }
                
                // Any remaining non-http scheme, such as tel:123, is swallowed: it returns true
                // and loads nothing.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }


                // A new PayTask is built for each http(s) URL, so every navigation is checked by
                // the Alipay SDK before it loads.
                PayTask task = new PayTask(DalteDexAliH5PayActivity.this);
                // If the Alipay SDK takes this URL over, the result comes through the callback.
                // Otherwise the page loads normally.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        result.getReturnUrl();
                        // The result callback may arrive off the UI thread, so reporting and
                        // finish are posted to the UI thread. "9000" maps to onPaySuccess and
                        // "8000" to failure code 8000. Any other code, for example "6001", becomes
                        // failure 1000 with message "支付失败:6001".
                        DalteDexAliH5PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String resultCode = result.getResultCode();
                                if (TextUtils.equals(resultCode, "9000")) {
                                    WJGameSDK.getInstance().onPaySuccess();
                                } else {
                                    // “8000”代表支付结果确认中
                                    if (TextUtils.equals(resultCode, "8000")) {

                                        WJGameSDK.getInstance().onPayFail(8000, "支付确认中");
                                    } else {
                                        // 其他值判断为支付失败

                                        DalteDexSDkLoger.e(TAG, "error code: " + resultCode);
                                        WJGameSDK.getInstance().onPayFail(1000, "支付失败:" + resultCode);
                                    }
                                }
                                // Runs after every result code, so each intercepted payment closes
                                // the activity exactly once from this callback.
                                DalteDexAliH5PayActivity.this.finish();
                            }
                        });

                    }
                });

                if (!isIntercepted) {
                    // URLs the SDK does not take over are loaded in this same WebView. That is the
                    // only way ordinary pages advance, since this method always returns true.
                    webView.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while routing a URL, including one thrown by PayTask, ends the
                // payment with code 1000 and closes the activity.
                DalteDexAliH5PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WJGameSDK.getInstance().onPayFail(1000, "支付异常");
                        DalteDexAliH5PayActivity.this.finish();
                    }
                });
            }

            // Always true, so the WebView never navigates on its own. Plain http(s) pages load
            // only through loadUrl.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load. The page stays blank, and no pay callback comes
            // from this path.
            handler.cancel();
        }

    }
}
