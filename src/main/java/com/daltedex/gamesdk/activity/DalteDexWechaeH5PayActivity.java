package com.daltedex.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.dialog.DalteDexTipsDialog;
import com.daltedex.gamesdk.utils.AndroidUtils;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.ResourseIdUtils;
import com.daltedex.network.utils.DalteDexSDkLoger;

public class DalteDexWechaeH5PayActivity extends Activity {

    private final String TAG = "WJGame_" + DalteDexWechaeH5PayActivity.class.getSimpleName();
    private WebView mWebView;
    private Dialog progressdialog;
    /**
     * Matched with startsWith in shouldOverrideUrlLoading, so only links that carry the '?' match
     * there, while onPageStarted tests a literal prefix without the '?'.
     */
    private final String WECHATURL = "weixin://wap/pay?";
    private final String QQMURL = "mqqapi://";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so runnables posted from the JavaScript bridge thread run on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable delayedShowTipsRunnable; // 延迟显示tips的Runnable引用
    /**
     * Written by MyWebViewClient just before WeChat is started, and read by onResume and
     * onDestroy; both stay unset if the pay link never appears.
     */
    private boolean hasLaunchedWeChat = false; // 标记是否已启动微信支付
    private long weChatLaunchTime = 0; // 记录启动微信的时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the page to portrait, so rotation does not recreate the activity and reload the
        // pay URL.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = null;
        // A failure reading the extras, missing extras or a failing getString all finish quietly
        // without any WJGameSDK callback, unlike the empty-URL case below.
        try {
            extras = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }

        if (extras == null) {
            finish();
            return;
        }

        String payUrl;
        try {
            payUrl = extras.getString("PAY_URL");
        } catch (Exception e) {
            finish();
            return;
        }

        // isEmpty is true for both null and "", so either one reports code 1000 before finishing.
        if (TextUtils.isEmpty(payUrl)) {
            DalteDexSDkLoger.e(TAG, "充值订单url为null");
            WJGameSDK.getInstance().onPayFail(1000,"支付参数错误");
            finish();
            return;
        }

        // Must run before setContentView below, because requesting a window feature after content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // This spinner is closed when a pay link is detected, when the page calls WebErrToast, or
        // in onDestroy.
        AndroidUtils.showCicleProgress(this, "正在加载中...");

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        setContentView(layout, layoutParams);

        mWebView = new WebView(getApplicationContext());
        // The WebView is the only child of the vertical layout, so weight 1 with MATCH_PARENT
        // makes it fill the whole screen.
        layoutParams.weight = 1;
         mWebView.setBackgroundColor(0xffffffff);
        mWebView.setVisibility(View.VISIBLE);
        layout.addView(mWebView, layoutParams);

        // WebView设置
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the floor by 8 above whatever minimum the settings report at this point, so small
        // page text is enlarged.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Pages reach the bridge as window.JumpSDKJS; only the methods annotated with
        // @JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new JavaScriptObject(), "JumpSDKJS");

        // 解决混合内容问题（HTTPS页面加载HTTP资源）
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // 加载支付URL
        mWebView.loadUrl(payUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 检测是否从微信返回
        if (hasLaunchedWeChat && weChatLaunchTime > 0) {
            // Wall-clock gap since the intent was fired in MyWebViewClient.
            long timeSinceLaunch = System.currentTimeMillis() - weChatLaunchTime;
            // 如果从启动微信到返回，时间超过1秒，可能是支付完成后返回
            // 注意：这只是一个辅助判断，不能完全依赖，因为用户可能取消支付
            if (timeSinceLaunch > 1000) {
                // Example: launched at t=10000 ms and resumed at t=10600 ms gives 600, which fails
                // the 1000 ms test, so the flag stays set and a later resume tests again.
                DalteDexSDkLoger.d(TAG, "检测到从微信返回，时间间隔: " + timeSinceLaunch + "ms");
                WJGameSDK.getInstance().onPaySuccess();
                // Cleared before finish so that a further onResume arriving before destruction
                // cannot report success a second time.
                hasLaunchedWeChat = false;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清理Handler中的所有延迟任务，避免内存泄漏
        if (handler != null) {
            if (delayedShowTipsRunnable != null) {
                handler.removeCallbacks(delayedShowTipsRunnable);
                delayedShowTipsRunnable = null;
            }
            // A null token removes every pending callback and message on this handler, so no tips
            // runnable can fire into a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }

        // 清理进度对话框，避免窗口泄漏
        try {
            // Wrapped because the spinner may already be closed or its window gone by the time the
            // activity is destroyed.
            AndroidUtils.closeCiclePorgress(this);
        } catch (Exception e) {
            DalteDexSDkLoger.w(TAG, "关闭进度对话框失败");
        }

        // 如果已启动微信后很快销毁，可能是用户取消了支付，这里只记录日志
        if (hasLaunchedWeChat && weChatLaunchTime > 0) {
            long timeSinceLaunch = System.currentTimeMillis() - weChatLaunchTime;
            // Example: destroyed 1500 ms after launch logs this line, and destroyed 2500 ms after
            // launch logs nothing; neither case sends a callback.
            if (timeSinceLaunch < 2000) {
                DalteDexSDkLoger.d(TAG, "Activity销毁时检测到可能取消支付，时间间隔: " + timeSinceLaunch + "ms");
            }
        }

        // 清理WebView资源
        if (mWebView != null) {
            // Child views are removed before destroy, and the field is nulled afterwards so that
            // later code sees no WebView; any Throwable from destroy is swallowed.
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ignored) {
            }
            mWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Reports code 1011 before the default back handling finishes the activity; the WebView's
        // own page history is not stepped back.
        WJGameSDK.getInstance().onPayFail(1011, "用户取消支付");
        super.onBackPressed();
    }

    /**
     * Bridge object registered under the name JumpSDKJS; its method is invoked on a WebView worker
     * thread, not the UI thread.
     */
    private class JavaScriptObject {
        /**
         * 页面显示 系统错误信息的toast
         */
        @JavascriptInterface
        public void WebErrToast(final String content) {
            // 在JavaScript接口调用时，也关闭进度对话框，避免一直显示"正在加载中"
            AndroidUtils.closeCiclePorgress(DalteDexWechaeH5PayActivity.this);
            
            // 取消之前可能还未执行的延迟任务，避免重复显示
            if (delayedShowTipsRunnable != null) {
                // Cancelling the earlier runnable merges bursts: two calls 50 ms apart show only
                // the second message.
                handler.removeCallbacks(delayedShowTipsRunnable);
            }
            
            // 检查Activity是否还存活，避免在销毁后显示对话框
            delayedShowTipsRunnable = new Runnable() {
                @Override
                public void run() {
                    // 双重检查：确保Activity仍然存活
                    if (!DalteDexWechaeH5PayActivity.this.isFinishing() && !DalteDexWechaeH5PayActivity.this.isDestroyed()) {
                        // Runs on the main thread via the handler, so showTips can build UI here.
                        showTips(content);
                    } else {
                        DalteDexSDkLoger.w(TAG, "Activity已销毁，取消显示提示对话框");
                    }
                }
            };
            // The 100 ms delay is what lets a quick follow-up call replace this one before any
            // dialog appears.
            handler.postDelayed(delayedShowTipsRunnable, 100);
        }
    }


    /**
     * Shows a one-button dialog with the page's message; pressing the button reports code 1001
     * with that message, dismisses the dialog and finishes the activity.
     */
    public void showTips(final String content) {
        // 防止Activity已销毁后还尝试显示对话框
        if (!isFinishing() && !isDestroyed()) {
            try {
                // The dialog style is looked up by resource name at runtime through
                // ResourseIdUtils.
                final DalteDexTipsDialog dialog = new DalteDexTipsDialog(this,ResourseIdUtils.getStyleByName(this, "daltedex_dialog"), content, new DalteDexTipsDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        // 在关闭对话框前先调用支付回调，确保回调能被执行
                        WJGameSDK.getInstance().onPayFail(1001,"支付异常:"+content);
                        
                        // 关闭对话框
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        
                        // 关闭Activity
                        if (!DalteDexWechaeH5PayActivity.this.isFinishing() && !DalteDexWechaeH5PayActivity.this.isDestroyed()) {
                            // Guarded so that finish is not repeated when back press or another
                            // path has already begun closing the activity.
                            finish();
                        }
                    }
                });
                // Sets the label of the single button that runs the close listener above.
                dialog.setCommomButton("我知道了");
                dialog.show();
            } catch (Exception e) {
                DalteDexSDkLoger.e(TAG, "显示提示对话框失败");
            }
        } else {
            DalteDexSDkLoger.w(TAG, "Activity已销毁，无法显示提示对话框");
        }
    }

    /**
     * Both hooks handle the pay link because a URL passed to loadUrl does not go through
     * shouldOverrideUrlLoading, so a PAY_URL that is itself a weixin link is seen only by
     * onPageStarted.
     */
    private class MyWebViewClient extends WebViewClient {

        // 在页面开始加载时检测微信URL，立即启动微信
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DalteDexSDkLoger.d(TAG, "onPageStarted: " + url);
            
            // 检测到微信URL立即启动微信
            if (url != null && url.startsWith("weixin://wap/pay")) {
                DalteDexSDkLoger.d(TAG, "onPageStarted: 检测到微信支付 URL，准备启动微信");
                // 在启动微信前关闭进度对话框
                AndroidUtils.closeCiclePorgress(DalteDexWechaeH5PayActivity.this);
                
                // Missing WeChat reports code 1000 and finishes without any intent being tried.
                if (CommUtil.isWXAppInstalled(DalteDexWechaeH5PayActivity.this)) {
                    try {
                        // 标记已启动微信，记录启动时间
                        hasLaunchedWeChat = true;
                        // Set before the launch attempt, so the flags stay set even when a later
                        // step below fails and finishes the activity.
                        weChatLaunchTime = System.currentTimeMillis();
                        
                        DalteDexSDkLoger.d(TAG, "onPageStarted: 准备启动微信支付，URL: " + url);
                        
                        // 直接使用URL启动微信
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        
                        // 显式指定微信包名，确保能启动微信而不是其他应用
                        intent.setPackage("com.tencent.mm");
                        // Needed so the external app opens in its own task rather than stacking on
                        // this payment screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        // 检查是否可以处理
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            // Each success branch here stops the WebView so it does not try to
                            // render the weixin scheme as a page.
                            startActivity(intent);
                            DalteDexSDkLoger.d(TAG, "onPageStarted: 已启动微信支付，等待用户返回");
                            
                            // 停止WebView加载
                            view.stopLoading();
                        } else {
                            DalteDexSDkLoger.w(TAG, "onPageStarted: 指定包名无法启动，尝试通用方式启动");
                            // 如果指定包名无法启动，尝试不限制包名
                            Intent fallbackIntent = new Intent();
                            fallbackIntent.setAction(Intent.ACTION_VIEW);
                            fallbackIntent.setData(uri);
                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            
                            if (fallbackIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(fallbackIntent);
                                DalteDexSDkLoger.d(TAG, "onPageStarted: 已通过通用方式启动微信支付");
                                view.stopLoading();
                            } else {
                                DalteDexSDkLoger.e(TAG, "onPageStarted: 无法找到处理微信支付的应用");
                                WJGameSDK.getInstance().onPayFail(1000, "无法启动微信客户端，请确保已安装微信");
                                finish();
                            }
                        }
                    } catch (android.content.ActivityNotFoundException e) {
                        DalteDexSDkLoger.e(TAG, "onPageStarted: 启动微信支付失败，ActivityNotFoundException: " + e.getMessage());
                        e.printStackTrace();
                        WJGameSDK.getInstance().onPayFail(1000, "无法启动微信客户端，请确保已安装微信");
                        finish();
                    } catch (Exception e) {
                        DalteDexSDkLoger.e(TAG, "onPageStarted: 启动微信支付失败，Exception: " + e.getMessage());
                        e.printStackTrace();
                        WJGameSDK.getInstance().onPayFail(1000, "启动微信支付失败:" + e.getMessage());
                        finish();
                    }
                } else {
                    DalteDexSDkLoger.e(TAG, "onPageStarted: 微信未安装");
                    WJGameSDK.getInstance().onPayFail(1000, "未安装微信客户端");
                    finish();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String wxPayUrl) {
            try {
                // 如果是微信协议,那么在这里处理
                if (wxPayUrl.startsWith(WECHATURL)) {
                    // 先关闭loading
                    AndroidUtils.closeCiclePorgress(DalteDexWechaeH5PayActivity.this);
                    
                    // 检查微信是否安装
                    if (!CommUtil.isWXAppInstalled(DalteDexWechaeH5PayActivity.this)) {
                        DalteDexSDkLoger.e(TAG, "微信未安装");
                        WJGameSDK.getInstance().onPayFail(1000, "未安装微信客户端");
                        finish();
                        // Returning true tells the WebView the link was handled, so it never
                        // attempts to load the weixin scheme itself.
                        return true;
                    }

                    try {
                        // 标记已启动微信，记录启动时间
                        hasLaunchedWeChat = true;
                        weChatLaunchTime = System.currentTimeMillis();
                        DalteDexSDkLoger.d(TAG, "准备启动微信支付，URL: " + wxPayUrl);

                        // 直接使用URL启动微信
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(wxPayUrl);
                        intent.setData(uri);
                        
                        // 显式指定微信包名，确保能启动微信而不是其他应用
                        // 微信的包名是 com.tencent.mm
                        intent.setPackage("com.tencent.mm");
                        
                        // 使用 FLAG_ACTIVITY_NEW_TASK 确保从新任务启动
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        // 检查是否可以处理
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            DalteDexSDkLoger.d(TAG, "已启动微信支付，等待用户返回");
                        } else {
                            // 如果指定包名无法启动，尝试不限制包名
                            DalteDexSDkLoger.w(TAG, "指定包名无法启动，尝试通用方式启动");
                            Intent fallbackIntent = new Intent();
                            fallbackIntent.setAction(Intent.ACTION_VIEW);
                            fallbackIntent.setData(uri);
                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            
                            if (fallbackIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(fallbackIntent);
                                DalteDexSDkLoger.d(TAG, "已通过通用方式启动微信支付");
                                return true;
                            } else {
                                // Caught by the generic catch below, which reports code 1000 with
                                // this message appended.
                                throw new Exception("无法找到处理微信支付的应用");
                            }
                        }
                        // Reached only after the package-targeted intent was started.
                        return true;
                    } catch (android.content.ActivityNotFoundException e) {
                        DalteDexSDkLoger.e(TAG, "启动微信支付失败，ActivityNotFoundException: " + e.getMessage());
                        e.printStackTrace();
                        WJGameSDK.getInstance().onPayFail(1000, "无法启动微信客户端，请确保已安装微信");
                        finish();
                        return true;
                    } catch (Exception e) {
                        DalteDexSDkLoger.e(TAG, "启动微信支付失败，Exception: " + e.getMessage());
                        e.printStackTrace();
                        WJGameSDK.getInstance().onPayFail(1000, "启动微信支付失败:" + e.getMessage());
                        finish();
                        return true;
                    }
                }
            } catch (Exception e) {
                // Also catches a null URL: startsWith then throws NullPointerException, which ends
                // here as a code 1000 failure.
                e.printStackTrace();
                WJGameSDK.getInstance().onPayFail(1000, "支付异常:" + e.getMessage());
                finish();
                return true;
            }

            // Every other URL, such as http or https pages, loads normally in the WebView.
            return false;
        }

        /**
         * The parameter named handler hides the activity's Handler field inside this method;
         * cancel aborts the load and sends no WJGameSDK callback.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书校验失败时停止加载
            handler.cancel();
        }
    }

}
