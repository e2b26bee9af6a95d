/*
 * Hosts an H5 page full screen in a WebView and exposes a native bridge to it under the JavaScript
 * name ShellAPI. start() launches the activity with a URL extra and a keep-alive service. onCreate
 * builds the window, the layout, the WebView clients and the bridge in that order, then loads the
 * URL; onDestroy reports an exit event, stops the service and destroys the WebView. The nested
 * WebAppInterface answers device, memory, cutout-inset, channel and ID queries, drives a native
 * text-input overlay, and turns payOrder JSON into an Alipay or WeChat H5 pay activity whose
 * result goes back through window.onPayResult. Payment callbacks find the page through the static
 * currentInstance, and page progress, load timing and timeout checks share lastProgress,
 * lastProgressTime and timeoutHandler.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.activity.DalteDexAliH5PayActivity;
import com.daltedex.gamesdk.activity.DalteDexWechaeH5PayActivity;
import com.daltedex.gamesdk.callback.OnPayProcessCallBack;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.Utils;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView Activity
 * H5 页面容器
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    
    // WebView 加载超时时间：1分钟（60000毫秒）
    private static final int PAGE_LOAD_TIMEOUT = 60000; // 1分钟
    
    // 隐私同意权限跟踪相关常量
    private static final String PRIVACY_POLICY_PREFS = "PrivacyPrefs";
    /**
     * Read by WebAppInterface.isPrivacyPermissionAgreed from the PRIVACY_POLICY_PREFS file. An
     * absent key counts as not agreed, so getDeviceId returns an empty string until true is stored
     * under this key.
     */
    private static final String PRIVACY_PERMISSION_AGREED_KEY = "PrivacyPermissionAgreed";
    
    // Intent extras
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    // 当前激活的 WebViewActivity 实例（用于在进程没死但 Activity 被销毁后，仍能通知 H5 支付结果）
    private static WebViewActivity currentInstance = null;

    /**
     * Created in initWebView and registered as ShellAPI. onTrimMemory and startInput call into it,
     * so both rely on initWebView having run.
     */
    private WebAppInterface webAppInterface;
    /**
     * Built at the end of onCreate. The bridge's device-info, memory, CPU, battery and temperature
     * getters all read through it.
     */
    private PerformanceMonitor performanceMonitor;

    /**
     * Root container whose children stack in the order they are added: the WebView, the progress
     * bar, the close button and, once startInput runs, the input overlay. Later children draw on
     * top of earlier ones.
     */
    FrameLayout rootLayout;
    /**
     * Full-screen overlay that holds editText. The first startInput call creates it; after that it
     * is only shown or hidden.
     */
    RelativeLayout inputLayout;
    EditText editText;
    /**
     * Set to false when an input session opens and to true when it ends. It keeps the focus-loss
     * and IME-action listeners from both reporting the same session, and toggleSoftInput reads it
     * to decide whether to show or hide the keyboard.
     */
    boolean inputFinished;
    WebView webView;

    /**
     * Taken from the EXTRA_URL extra. onCreate finishes the activity when it is null or empty.
     */
    private String targetUrl;
    private ProgressBar progressBar;
    private ImageButton closeButton;

    /**
     * Last progress value seen by onProgressChanged. The same value arriving again in the 70 to 99
     * range is what triggers the stuck-progress check.
     */
    private int lastProgress = 0;
    /**
     * Wall-clock milliseconds of the latest load start or progress change. It is the baseline for
     * the 10-second stuck check and for load_duration and stay_duration in the reported events.
     */
    private long lastProgressTime = 0;

    /**
     * Main-looper handler for the page timeout and stuck checks. onPageStarted replaces it on each
     * load after clearing the old one's queue, and removeCallbacksAndMessages(null) drops every
     * pending check at once.
     */
    private Handler timeoutHandler;
    
    // WebView 超时检测相关字段
    private boolean isPageLoading = false; // 标记页面是否正在加载

    /**
     * JavaScript 接口类
     * 提供 H5 与原生交互的方法供SHELL端H5使用
     */
    public static class WebAppInterface {
        /**
         * The activity the bridge was built with. It supplies the Context, the SharedPreferences
         * and runOnUiThread.
         */
        private final Activity mActivity;
        /**
         * Same object as mActivity when that is a WebViewActivity, otherwise null. payOrder
         * null-checks it before touching the WebView.
         */
        private final WebViewActivity mWebViewActivity;
        
        WebAppInterface(Activity activity) {
            mActivity = activity;
            if (activity instanceof WebViewActivity) {
                mWebViewActivity = (WebViewActivity) activity;
            } else {
                mWebViewActivity = null;
            }
        }

        /**
         * Wraps PerformanceMonitor.getDeviceInfo() in a JSONObject and returns its text. If
         * building it throws, the stack trace is printed and an empty string is returned instead
         * of JSON.
         */
        @JavascriptInterface
        public String getDeviceParams() {
            JSONObject result = null;
            try {
                result = new JSONObject(mWebViewActivity.performanceMonitor.getDeviceInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result !=null ? result.toString():"";
        }

        // 动作：文本输入结束
        void onInputFinish(String text) {
            // text is inserted into the call exactly as given, so the caller must pass it already
            // quoted and escaped as a JavaScript string literal, as startInput does.
            String js = String.format("ShellAPI.onInputFinish(%s)", text);
            mWebViewActivity.webView.evaluateJavascript(js,null);
        }

        // 动作：文本输入取消
        void onInputCancel() {
            // Tells the page the overlay closed without a value. startInput's listener sends this
            // when it receives null.
            String js = "ShellAPI.onInputCancel()";
            mWebViewActivity.webView.evaluateJavascript(js,null);
        }

        // 通知：系统的内存警告 TRIM_MEMORY_RUNNING_MODERATE（尽力去释放额外使用内存） TRIM_MEMORY_RUNNING_LOW（需要小心管理使用内存）
        void onTrimMemory(int level) {
            // level is the 1, 2 or 3 code chosen by the activity's onTrimMemory, not the Android
            // trim constant. For example, 2 produces the call ShellAPI.onTrimMemory(2).
            String js = String.format("ShellAPI.onTrimMemory(%s)", level);
            mWebViewActivity.webView.evaluateJavascript(js,null);
        }

        /**
         * These getters forward straight to PerformanceMonitor. They run on the WebView's
         * JavaScript bridge thread, not the UI thread, so they must not touch views.
         */
        @JavascriptInterface
        public int getAppMemoryUsage() {
            return mWebViewActivity.performanceMonitor.getAppAllMemoryUsage();
        }

        @JavascriptInterface
        public float getTotalMemory() {
            return mWebViewActivity.performanceMonitor.getTotalMemory();
        }

        @JavascriptInterface
        public float getAvailableMemory() {
            return mWebViewActivity.performanceMonitor.getAvailableMemory();
        }

        @JavascriptInterface
        public float getAppCpuUsage() {
            return mWebViewActivity.performanceMonitor.getAppCpuUsage();
        }

        @JavascriptInterface
        public int getBatteryLevel() {
            return mWebViewActivity.performanceMonitor.getBatteryLevel();
        }

        @JavascriptInterface
        public float getCpuTemperature() {
            return mWebViewActivity.performanceMonitor.getCpuTemperature();
        }

        /**
         * Bridge calls arrive off the UI thread, so the overlay work is posted with runOnUiThread.
         * The result comes back later through onInputFinish or onInputCancel rather than as a
         * return value.
         */
        @JavascriptInterface
        public void startInput(final String text, final String type) {
            mWebViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebViewActivity.startInput(text, type, new OnInputEndListener() {
                        @Override
                        public void onFinish(String input) {
                            if (input == null) {
                                onInputCancel();
                            }
                            else {
                                // Escapes the text for a single-quoted JavaScript literal.
                                // Backslashes are doubled first so that the backslashes added for
                                // quotes and newlines are not doubled again. Then each apostrophe
                                // becomes backslash-apostrophe and each newline becomes
                                // backslash-n. For example, it's followed by a newline and ok
                                // becomes 'it\'s\nok'.
                                String textString = input
                                        .replaceAll("\\\\", "\\\\\\\\")
                                        .replaceAll("\\'", "\\\\'")
                                        .replaceAll("\\n", "\\\\n")
                                        ;
                                onInputFinish("'" + textString + "'");
                            }
                        }
                    });
                }
            });
        }

        /**
         * Returns the display cutout's insets in pixels as a JSON object with left, top, right and
         * bottom. Every path falls back to zeros, so the page always receives parseable JSON, e.g.
         * {"left":0,"top":0,"right":0,"bottom":0} when there is no cutout.
         */
        @JavascriptInterface
        public String getSafeAreaHost() {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            View decorView = mActivity.getWindow().getDecorView();
            if (decorView == null) {
                String json = "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
                Log.d(TAG, "getSafeAreaHost() called: " + json);
                return json;
            }

            try {
                // getRootWindowInsets is null until the decor view is attached to a window, which
                // is why that case returns the all-zero object.
                WindowInsets rootInsets = decorView.getRootWindowInsets();
                if (rootInsets == null) {
                    String json = "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
                    Log.d(TAG, "getSafeAreaHost() called: " + json);
                    return json;
                }

                DisplayCutout displayCutout = rootInsets.getDisplayCutout();
                // With no cutout the insets stay at zero.
                if (displayCutout != null) {
                    left = displayCutout.getSafeInsetLeft();
                    top = displayCutout.getSafeInsetTop();
                    right = displayCutout.getSafeInsetRight();
                    bottom = displayCutout.getSafeInsetBottom();
                }
            } catch (Exception e) {
                Log.w(TAG, "getSafeAreaHost: get safe insets error", e);
            }

            String json = "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
            Log.d(TAG, "getSafeAreaHost() called: " + json);
            return json;
        }

        /**
         * 获取设备ID
         * 优先调用SDK的getAndroidId方法获取设备ID
         * 注意：获取设备ID需要用户先同意隐私权限
         * @return 设备ID字符串，未同意隐私权限时返回空字符串
         */
        @JavascriptInterface
        public String getDeviceId() {
            // 检查隐私权限是否同意
            if (!isPrivacyPermissionAgreed()) {
                // Without stored privacy consent nothing is read from the device, and the page
                // gets an empty string rather than null.
                Log.w(TAG, "隐私权限未同意，无法获取设备ID");
                return "";
            }

            // 设备ID通过Settings.Secure.ANDROID_ID获取，不需要READ_PHONE_STATE等系统权限

            // 使用 WebViewActivity 自己的缓存 key
            final String WEBVIEW_DEVICE_ID_CACHE_KEY = "deviceid_key_32";
            
            // Lookup order is the SDK's getAndroidId, then Settings.Secure.ANDROID_ID, then a
            // random 32-character hex value from Utils. Whichever value is produced is written
            // under WEBVIEW_DEVICE_ID_CACHE_KEY. If the outer block itself throws, a fresh random
            // value is returned without being stored.
            try {
                // 首先尝试从 WebViewActivity 自己的缓存中获取设备ID
                SharedPreferences prefs = mActivity.getSharedPreferences("daltedex_config_spmode", Context.MODE_PRIVATE);
                // The cached value is only logged; the value returned comes from the lookups
                // below, which refresh this cache.
                String cachedDeviceId = prefs.getString(WEBVIEW_DEVICE_ID_CACHE_KEY, null);
                if (!TextUtils.isEmpty(cachedDeviceId)) {
                    Log.d(TAG, "getDeviceId() called (from cache): " + cachedDeviceId);
                }

                try {
                    // 尝试使用 WJGameSDK.getAndroidId() 获取设备ID
                    if (WJGameSDK.getInstance() != null) {
                        // 使用 ApplicationContext 确保 Context 有效性
                        Context appContext = mActivity.getApplicationContext();
                        // The application context outlives this activity, so it is the one handed
                        // to the SDK.
                        Log.d(TAG, "getDeviceId: Using ApplicationContext: " + appContext.getClass().getName());
                        String deviceId = WJGameSDK.getInstance().getAndroidId(appContext);
                        // A null or empty SDK result falls through to the Settings lookup, just as
                        // an exception does.
                        if (deviceId != null && !deviceId.isEmpty()) {
                            // 获取成功，保存到 WebViewActivity 的缓存中
                            prefs.edit().putString(WEBVIEW_DEVICE_ID_CACHE_KEY, deviceId).apply();
                            Log.d(TAG, "getDeviceId() called (from WJGameSDK, saved to cache): " + deviceId);
                            return deviceId;
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "getDeviceId: Failed to get device ID from WJGameSDK, will generate new one", e);
                    // 获取失败，继续执行生成逻辑
                }

                // 如果 WJGameSDK 获取失败，使用默认方法生成设备ID
                String deviceId;
                try {
                    // 尝试获取Android ID
                    deviceId = Settings.Secure.getString(
                        mActivity.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                    );

                    // 如果Android ID为空，生成一个随机ID
                    if (deviceId == null || deviceId.isEmpty()) {
                        // Used when ANDROID_ID comes back null or empty. It is cached like any
                        // other result.
                        deviceId = Utils.getRandomHEXValue(32);
                    }

                    // 保存到 WebViewActivity 自己的缓存中
                    prefs.edit().putString(WEBVIEW_DEVICE_ID_CACHE_KEY, deviceId).apply();
                    Log.d(TAG, "getDeviceId() called (generated and saved to cache): " + deviceId);
                } catch (Exception e) {
                    Log.e(TAG, "getDeviceId: Failed to generate device ID", e);
                    // 如果生成失败，使用随机ID作为最后的备用方案
                    deviceId = Utils.getRandomHEXValue(32);
                    // Saving is attempted separately so that a storage failure still lets the
                    // generated ID be returned.
                    try {
                        prefs.edit().putString(WEBVIEW_DEVICE_ID_CACHE_KEY, deviceId).apply();
                    } catch (Exception saveError) {
                        Log.e(TAG, "getDeviceId: Failed to save device ID to cache", saveError);
                    }
                }

                return deviceId;
            } catch (Exception e) {
                Log.e(TAG, "getDeviceId error", e);
                // 如果所有方法都失败，返回随机ID作为最后的备用方案
                return Utils.getRandomHEXValue(32);
            }
        }

        /**
         * 检查隐私同意权限是否已同意
         * 只负责读取SharedPreferences
         * @return true表示已同意，false表示未同意
         */
        private boolean isPrivacyPermissionAgreed() {
            // Reads the flag on every call, so consent stored after the activity starts is seen by
            // the next getDeviceId.
            SharedPreferences prefs = mActivity.getSharedPreferences(PRIVACY_POLICY_PREFS, Context.MODE_PRIVATE);
            return prefs.getBoolean(PRIVACY_PERMISSION_AGREED_KEY, false);
        }

        /**
         * 获取渠道信息
         * 调用SDK的getAppChannelInfo方法获取渠道信息JSON
         * H5只需要json，不需要解析成对象
         * @return 渠道信息JSON字符串
         */
        @JavascriptInterface
        public String getChannelInfo() {
            // Every failure path returns the literal {} rather than an empty string, so the page
            // can always parse the result as JSON.
            try {
                if (WJGameSDK.getInstance() != null) {
                    JSONObject channelInfo = WJGameSDK.getInstance().getAppChannelInfo();
                    if (channelInfo != null) {
                        String result = channelInfo.toString();
                        Log.d(TAG, "getChannelInfo() called: " + result);
                        return result;
                    } else {
                        Log.w(TAG, "getChannelInfo: WJGameSDK.getAppChannelInfo() returned null");
                        return "{}";
                    }
                } else {
                    Log.w(TAG, "getChannelInfo: WJGameSDK.getInstance() is null");
                    return "{}";
                }
            } catch (Exception e) {
                Log.e(TAG, "getChannelInfo error", e);
                return "{}";
            }
        }

        /**
         * 获取 YX 应用ID
         * 调用SDK的getYXAppId方法
         * @return YX 应用ID字符串
         */
        @JavascriptInterface
        public String getYXAppId() {
            try {
                if (WJGameSDK.getInstance() != null) {
                    String yxAppId = WJGameSDK.getInstance().getYXAppId();
                    Log.d(TAG, "getYXAppId() called: " + yxAppId);
                    // A null app ID becomes an empty string, so this method never returns null to
                    // the page.
                    return yxAppId != null ? yxAppId : "";
                } else {
                    Log.w(TAG, "getYXAppId: WJGameSDK.getInstance() is null");
                    return "";
                }
            } catch (Exception e) {
                Log.e(TAG, "getYXAppId error", e);
                return "";
            }
        }

        @JavascriptInterface
        public void close() {
            Log.d(TAG, "H5 called close()");
            // finish() is posted to the UI thread because bridge calls arrive on the WebView's
            // JavaScript thread.
            mActivity.runOnUiThread(() -> mActivity.finish());
        }

        @JavascriptInterface
        public void openUrl(String url) {
            // The URI goes to whichever app resolves ACTION_VIEW for it, e.g. a browser for https
            // links. When none resolves, a toast is shown instead of letting
            // ActivityNotFoundException escape.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            } else {
                Toast.makeText(mActivity, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void payOrder(String orderJsonStr) {
            // Expects JSON with outTradeNo, paymentMethod and prepayLink. Parsing, validation and
            // launching all happen on the UI thread. Each rejection is reported to
            // window.onPayResult with success false and code -2, -3 or -4, when the WebView is
            // available, rather than thrown back to the page.
            Log.d(TAG, "H5 called payOrder: " + orderJsonStr);
            mActivity.runOnUiThread(() -> {
                try {
                    // 解析订单信息JSON（prepayLink模式）
                    if (orderJsonStr == null || orderJsonStr.isEmpty()) {
                        Log.e(TAG, "payOrder: orderJsonStr is empty");
                        if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                            mWebViewActivity.webView.evaluateJavascript(
                                "window.onPayResult && window.onPayResult({success: false, code: -2, error: '订单信息为空'});",
                                null
                            );
                        }
                        return;
                    }

                    JSONObject orderJson = new JSONObject(orderJsonStr);
                    YzPayInfo payInfo = new YzPayInfo();
                    // optString turns missing fields into empty strings, so the checks below never
                    // see null.
                    payInfo.setOutTradeNo(orderJson.optString("outTradeNo", ""));
                    payInfo.setPaymentMethod(orderJson.optString("paymentMethod", ""));
                    payInfo.setPrepayLink(orderJson.optString("prepayLink", ""));

                    // 保存 outTradeNo 供回调使用
                    final String outTradeNo = payInfo.getOutTradeNo();

                    // 验证必要字段
                    if (payInfo.getPrepayLink().isEmpty()) {
                        // Reached when prepayLink is absent or empty; no activity is launched.
                        Log.e(TAG, "payOrder: prepayLink is required");
                        if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                            mWebViewActivity.webView.evaluateJavascript(
                                "window.onPayResult && window.onPayResult({success: false, code: -2, error: 'prepayLink字段必填'});",
                                null
                            );
                        }
                        return;
                    }

                    String paymentMethod = payInfo.getPaymentMethod();
                    // The comparison ignores case, so WeChat or ALIPAY pass. Any other value, such
                    // as card, is rejected before the SDK is touched.
                    if (!"alipay".equalsIgnoreCase(paymentMethod) && !"wechat".equalsIgnoreCase(paymentMethod)) {
                        Log.e(TAG, "payOrder: paymentMethod is invalid, must be 'alipay' or 'wechat', got: " + paymentMethod);
                        if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                            mWebViewActivity.webView.evaluateJavascript(
                                "window.onPayResult && window.onPayResult({success: false, code: -2, error: 'paymentMethod必须是alipay或wechat'});",
                                null
                            );
                        }
                        return;
                    }

                    Log.d(TAG, "payOrder: YzPayInfo created - " + payInfo.toString());

                    // 支付回调，支付完成后通知 H5
                    OnPayProcessCallBack payCallback = new OnPayProcessCallBack() {
                        // Invoked by the SDK when payment succeeds. The page is looked up at
                        // callback time, not at order time, so a WebViewActivity created after
                        // this order still receives the result.
                        @Override
                        public void onPaySuccess() {
                            Log.d(TAG, "payOrder: Payment success, outTradeNo: " + outTradeNo);
                            // 获取当前活动的 WebViewActivity 实例（优先使用单例，为空时使用创建时的实例）
                            final WebViewActivity targetActivity = currentInstance != null ? currentInstance : mWebViewActivity;
                            
                            // Posted through the ordering activity's runOnUiThread, so the WebView
                            // work runs on the main thread whichever instance is targeted.
                            mActivity.runOnUiThread(() -> {
                                Log.d(TAG, "payOrder: onPaySuccess callback, checking webView...");
                                Log.d(TAG, "payOrder: targetActivity = " + targetActivity);
                                if (targetActivity != null) {
                                    Log.d(TAG, "payOrder: webView = " + targetActivity.webView);
                                    // The result script runs 300 ms later on the WebView's message
                                    // queue. It returns true when window.onPayResult exists and
                                    // false otherwise, and that value is logged.
                                    if (targetActivity.webView != null) {
                                        // 延迟执行回调
                                        targetActivity.webView.postDelayed(() -> {
                                            // outTradeNo is placed between double quotes as it is.
                                            // For T100 the object passed is {"success": true,
                                            // "outTradeNo": "T100"}.
                                            String resultJson = "{\"success\": true, \"outTradeNo\": \"" + outTradeNo + "\"}";
                                            String jsCode = "(function(){if(typeof window.onPayResult === 'function'){window.onPayResult(" + resultJson + ");return true;}else{console.warn('onPayResult callback not defined');return false;}})();";
                                            Log.d(TAG, "payOrder: Executing JavaScript (delayed): " + jsCode);
                                            try {
                                                targetActivity.webView.evaluateJavascript(jsCode, result -> {
                                                    Log.d(TAG, "payOrder: JavaScript execution result: " + result);
                                                });

                                                // 上报归因统计 - 支付成功
                                                String productId = "pid_" + orderJson.optString("outTradeNo", "");
                                                String productName = "pname_" + orderJson.optString("outTradeNo", "");
                                                ConversionSDKManager.getInstance().reportPurchaseEvent(
                                                    productId,
                                                    productName,
                                                    "",  // productTag
                                                    1,   // productCount
                                                    orderJson.optString("paymentMethod", ""),
                                                    "CNY",
                                                    true,  // isPaySuccess
                                                    1      // paySource
                                                );
                                            } catch (Exception e) {
                                                Log.e(TAG, "payOrder: Failed to execute JavaScript", e);
                                            }
                                        }, 300); // 延迟 300ms
                                    } else {
                                        Log.e(TAG, "payOrder: webView is null, cannot notify H5");
                                    }
                                } else {
                                    Log.e(TAG, "payOrder: targetActivity is null, cannot notify H5");
                                }
                            });
                        }

                        // Mirrors onPaySuccess, but runs without the 300 ms delay and passes on
                        // the SDK's code and message.
                        @Override
                        public void onPayFail(int code, String error) {
                            Log.e(TAG, "payOrder: Payment failed - code: " + code + ", error: " + error + ", outTradeNo: " + outTradeNo);
                            // 获取当前活动的 WebViewActivity 实例（优先使用单例，为空时使用创建时的实例）
                            final WebViewActivity targetActivity = currentInstance != null ? currentInstance : mWebViewActivity;
                            
                            mActivity.runOnUiThread(() -> {
                                Log.d(TAG, "payOrder: onPayFail callback, checking webView...");
                                Log.d(TAG, "payOrder: targetActivity = " + targetActivity);
                                if (targetActivity != null) {
                                    Log.d(TAG, "payOrder: webView = " + targetActivity.webView);
                                    if (targetActivity.webView != null) {
                                        // Backslashes are escaped first, then double quotes,
                                        // newlines and carriage returns, so the message stays
                                        // inside the double-quoted JSON string. For example, a"b
                                        // becomes a\"b.
                                        String escapedError = error.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
                                        String resultJson = "{\"success\": false, \"code\": " + code + ", \"error\": \"" + escapedError + "\", \"outTradeNo\": \"" + outTradeNo + "\"}";
                                        String jsCode = "(function(){if(typeof window.onPayResult === 'function'){window.onPayResult(" + resultJson + ");}else{console.warn('onPayResult callback not defined, error: " + escapedError + "');}})();";
                                        Log.d(TAG, "payOrder: Executing JavaScript: " + jsCode);
                                        try {
                                            targetActivity.webView.evaluateJavascript(jsCode, result -> {
                                                Log.d(TAG, "payOrder: JavaScript execution result: " + result);
                                            });

                                            // 上报归因统计 - 支付失败
                                            String productId = "pid_" + orderJson.optString("outTradeNo", "");
                                            String productName = "pname_" + orderJson.optString("outTradeNo", "");
                                            // Same attribution report as on success, but with
                                            // isPaySuccess set to false.
                                            ConversionSDKManager.getInstance().reportPurchaseEvent(
                                                productId,
                                                productName,
                                                "",  // productTag
                                                1,   // productCount
                                                orderJson.optString("paymentMethod", ""),
                                                "CNY",
                                                false,  // isPaySuccess
                                                1       // paySource
                                            );
                                        } catch (Exception e) {
                                            Log.e(TAG, "payOrder: Failed to execute JavaScript", e);
                                        }
                                    } else {
                                        Log.e(TAG, "payOrder: webView is null, cannot notify H5");
                                    }
                                } else {
                                    Log.e(TAG, "payOrder: targetActivity is null, cannot notify H5");
                                }
                            });
                        }
                    };

                    // 通过反射设置 SDK 内部的支付回调
                    if (WJGameSDK.getInstance() != null) {
                        // The SDK keeps its pay callback in a private field named
                        // mOnPayProcessCallBack. Overwriting it here means whatever the SDK later
                        // invokes through that field is this order's callback, and each payOrder
                        // replaces the previous one. A reflection failure is only logged, and the
                        // pay page still opens.
                        try {
                            Field field = WJGameSDK.getInstance().getClass()
                                .getDeclaredField("mOnPayProcessCallBack");
                            field.setAccessible(true);
                            field.set(WJGameSDK.getInstance(), payCallback);
                            Log.d(TAG, "payOrder: Payment callback set via reflection");
                        } catch (Exception e) {
                            Log.w(TAG, "payOrder: Failed to set payment callback via reflection", e);
                        }
                    }

                    // 根据支付方式选择相应的H5支付Activity（使用prepayLink）
                    int payMethod = payInfo.getPayType();
                    String prepayLink = payInfo.getPrepayLink();

                    // payInfo.getPayType() picks the screen: 0 opens the Alipay H5 pay activity
                    // and 6 the WeChat one, each given prepayLink as the PAY_URL extra. Any other
                    // value is reported as unsupported with code -2.
                    if (payMethod == 0) {
                        // 支付宝支付：使用prepayLink
                        Intent aliPayIntent = new Intent(mActivity, DalteDexAliH5PayActivity.class);
                        aliPayIntent.putExtra("PAY_URL", prepayLink);
                        mActivity.startActivity(aliPayIntent);
                        Log.d(TAG, "payOrder: Started Alipay payment with prepayLink");
                    } else if (payMethod == 6) {
                        // 微信支付：使用prepayLink
                        // 检查微信是否已安装
                        if (!CommUtil.isWXAppInstalled(mActivity)) {
                            // Checked before the WeChat pay activity starts. A missing client is
                            // reported to the page with code -4, and nothing is launched.
                            Log.w(TAG, "payOrder: WeChat app not installed");
                            if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                                mWebViewActivity.webView.evaluateJavascript(
                                    "window.onPayResult && window.onPayResult({success: false, code: -4, error: '您还未安装微信客户端'});",
                                    null
                                );
                            }
                            return;
                        }
                        Intent wxPayIntent = new Intent(mActivity, DalteDexWechaeH5PayActivity.class);
                        wxPayIntent.putExtra("PAY_URL", prepayLink);
                        mActivity.startActivity(wxPayIntent);
                        Log.d(TAG, "payOrder: Started WeChat payment with prepayLink");
                    } else {
                        Log.e(TAG, "payOrder: Unknown payment method: " + paymentMethod);
                        if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                            mWebViewActivity.webView.evaluateJavascript(
                                "window.onPayResult && window.onPayResult({success: false, code: -2, error: '不支持的支付方式'});",
                                null
                            );
                        }
                    }
                } catch (JSONException e) {
                    // new JSONObject throws this for malformed order text. It is reported as code
                    // -2 with the parser's message appended.
                    Log.e(TAG, "payOrder: Failed to parse order JSON", e);
                    if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                        mWebViewActivity.webView.evaluateJavascript(
                            "window.onPayResult && window.onPayResult({success: false, code: -2, error: '订单信息格式错误: " + e.getMessage() + "'});",
                            null
                        );
                    }
                } catch (Exception e) {
                    // Any other failure, such as ActivityNotFoundException from startActivity, is
                    // reported as code -3.
                    Log.e(TAG, "payOrder: Unexpected error", e);
                    if (mWebViewActivity != null && mWebViewActivity.webView != null) {
                        mWebViewActivity.webView.evaluateJavascript(
                            "window.onPayResult && window.onPayResult({success: false, code: -3, error: '支付调用失败: " + e.getMessage() + "'});",
                            null
                        );
                    }
                }
            });
        }
    }

    /**
     * Top margin for the close button: the cutout's top inset plus 16 dp, or just 16 dp when there
     * is no cutout or its top inset is zero. At density 2.75, a 100 px inset gives 100 + 44 = 144
     * px.
     */
    private int getSafeAreaTop() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowInsets rootInsets = decorView.getRootWindowInsets();
        if (rootInsets != null) {
            DisplayCutout displayCutout = rootInsets.getDisplayCutout();
            if (displayCutout != null) {
                int safeInsetTop = displayCutout.getSafeInsetTop();
                if (safeInsetTop > 0) {
                    return safeInsetTop + (int)(16 * getResources().getDisplayMetrics().density);
                }
            }
        }

        return (int)(16 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in a fixed order. currentInstance is published first so payment callbacks can
        // find this instance. setupImmersiveFullscreen calls requestWindowFeature, which Android
        // accepts only before setContentView in createLayout. createLayout creates the WebView
        // that initWebView configures. loadUrl runs only after the clients and the ShellAPI bridge
        // are attached, so the first page already sees them.
        super.onCreate(savedInstanceState);

        // 将当前实例保存为单例，这样在进程没死但 Activity 被销毁后，静态调用仍能通知 H5
        currentInstance = this;

        // WebView 数据目录（仅记录日志）
        ensureWebViewDataDirectory();

        // 获取传入的参数
        targetUrl = getIntent().getStringExtra(EXTRA_URL);

        // With no URL the activity finishes before any view, bridge or monitor exists, so those
        // fields stay null and onDestroy skips the WebView teardown.
        if (targetUrl == null || targetUrl.isEmpty()) {
            Log.e(TAG, "URL is empty, finishing activity");
            finish();
            return;
        }

        // 设置全面屏沉浸式全屏模式
        setupImmersiveFullscreen();

        // 创建布局
        createLayout();

        // 初始化 WebView
        initWebView();

        // 加载 URL（确保在初始化完成后立即加载）
        loadUrl();

        // 初始化性能监控器
        performanceMonitor = new PerformanceMonitor(this);
    }

    /**
     * 加载 URL
     * 确保在 WebView 初始化完成后立即加载页面
     */
    private void loadUrl() {
        // Repeats the onCreate checks, so nothing happens if this runs before initWebView or
        // without a URL.
        if (webView != null && targetUrl != null && !targetUrl.isEmpty()) {
            Log.d(TAG, "Loading URL: " + targetUrl);
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * 设置全面屏沉浸式全屏模式
     * 允许内容延伸到刘海区与底部手势区域
     */
    private void setupImmersiveFullscreen() {
        // Prepares the window before content is set. It removes the title, allows content under
        // short-edge cutouts, and lets content draw behind the system bars:
        // setDecorFitsSystemWindows(false) on API 30+, translucent status and navigation flags on
        // older releases. The bars themselves are hidden in applyImmersiveFullscreen.
        Window window = getWindow();

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 支持刘海屏/挖孔屏（Android 9.0+ / API 28+）
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets the layout extend into a cutout on the short edges, which is why the
        // close button and the input overlay consult the cutout insets.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);

        // Android 11+ (API 30+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 允许内容延伸到刘海区与底部手势区域
            window.setDecorFitsSystemWindows(false);
        } else {
            // 旧版本兼容
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 应用沉浸式全屏模式（在 onResume 中调用，确保状态正确）
     */
    private void applyImmersiveFullscreen(View decorView) {
        // Called from onResume and whenever the window regains focus, because the system can show
        // the bars again after dialogs, the keyboard or a swipe. On API 30+ it hides the status
        // and navigation bars and lets a swipe reveal them only for a moment. Older releases get
        // the equivalent sticky-immersive visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API 30+) 使用 WindowInsetsController
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // 隐藏状态栏和导航栏
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // 设置系统栏行为：仅瞬时显示（保持 IMMERSIVE 风格）
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

            // 监听 WindowInsets 变化，排除全屏手势区域
            decorView.setOnApplyWindowInsetsListener((view, insets) -> {
                // Android 10+ (API 29+) 支持排除全屏手势区域
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Each time insets are applied, the whole decor view is requested as a
                    // gesture-exclusion area, so edge swipes go to the page rather than to system
                    // navigation wherever the system allows it.
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                    view.setSystemGestureExclusionRects(Collections.singletonList(rect));
                }
                // Insets are passed through unchanged; the listener only updates the exclusion
                // rectangle.
                return insets;
            });
        } else {
            // 旧版本兼容
            decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION          // 隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN             // 隐藏状态栏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY       // 沉浸式粘性，滑动会临时显示系统栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN      // 内容布局延伸到状态栏区域
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 内容布局延伸到导航栏区域
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE          // 布局稳定
            );
        }
    }

    /**
     * 创建布局
     */
    private void createLayout() {
        // 根布局（用于显示进度条和 WebView）
        rootLayout = new FrameLayout(this);
        // Builds the view tree in code: a black full-screen FrameLayout holding the WebView, a top
        // progress bar and a 48 dp close button. The tree is installed with setContentView at the
        // end.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(rootParams);

        rootLayout.setBackgroundColor(0xFF000000); // 黑色背景

        // Neither the root nor the WebView is padded for system bars. Content runs edge to edge,
        // and only the close button and input overlay are offset by cutout insets.
        rootLayout.setFitsSystemWindows(false);

        // 创建进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Horizontal bar from 0 to 100, matching WebView progress percentages. It stays hidden
        // until onPageStarted.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressParams.gravity = Gravity.TOP;
        progressBar.setLayoutParams(progressParams);

        // 创建 WebView
        webView = new WebView(this);
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(webViewParams);

        webView.setFitsSystemWindows(false);
        webView.setPadding(0, 0, 0, 0);

        // 创建关闭按钮（X按钮）
        closeButton = new ImageButton(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0x80000000);
        closeButton.setBackground(shape);
        // Padding is in raw pixels, unlike the button size and margins, which are scaled by
        // display density.
        closeButton.setPadding(16, 16, 16, 16);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Closing finishes the activity, which leads to onDestroy's web_exit report with exit type
        // close.
        closeButton.setOnClickListener(v -> {
            Log.d(TAG, "Close button clicked");
            finish();
        });
        // A 48 dp square; at density 3.0 that is 144 px on each side.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
            (int)(48 * getResources().getDisplayMetrics().density),
            (int)(48 * getResources().getDisplayMetrics().density)
        );
        buttonParams.gravity = Gravity.TOP | Gravity.END;
        int marginTop = (int)(16 * getResources().getDisplayMetrics().density);
        int marginRight = (int)(16 * getResources().getDisplayMetrics().density);
        buttonParams.setMargins(0, marginTop, marginRight, 0);
        closeButton.setLayoutParams(buttonParams);
        
        // 处理刘海屏/挖孔屏适配
        rootLayout.post(() -> {
            // Runs after the first layout pass, because cutout insets are available only once the
            // decor view is attached. The top margin is then replaced with getSafeAreaTop, and the
            // right margin stays 16 dp.
            int safeAreaTop = getSafeAreaTop();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            params.setMargins(0, safeAreaTop, marginRight, 0);
            closeButton.setLayoutParams(params);
        });
        
        closeButton.setVisibility(View.GONE);

        // 添加 WebView、进度条和关闭按钮到根布局
        rootLayout.addView(webView);
        rootLayout.addView(progressBar);
        rootLayout.addView(closeButton);

        setContentView(rootLayout);
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {
        // Configures the settings, the navigation client, the chrome client and the ShellAPI
        // bridge. JavaScript must be enabled because both the page and the bridge depend on it.
        // window.open, DOM storage and the database API are also switched on.
        WebSettings webSettings = webView.getSettings();

        // 启用 JavaScript
        webSettings.setJavaScriptEnabled(true);

        // 启用 window.open 支持
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 启用 DOM Storage
        webSettings.setDomStorageEnabled(true);

        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);

        // 启用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 启用图片加载
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        // 允许媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // 不允许混合内容（HTTPS 页面不加载 HTTP 资源）
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 启用缩放
        webSettings.setSupportZoom(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // 启用文件访问
        webSettings.setAllowFileAccess(true);
        // File and content URLs can be loaded, but the next two settings stop scripts on file
        // pages from reaching other files or origins.
        webSettings.setAllowContentAccess(true);

        // file URL 中的脚本不能读取其他文件或任意来源
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 设置 WebViewClient，确保页面在 WebView 内加载
        webView.setWebViewClient(new WebViewClient() {
            // Runs for each page load. It shows the bar at 0, restarts the timing baseline, and
            // replaces the timeout handler so that only the newest page's 60-second check is
            // pending.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " + url);
                isPageLoading = true; // 标记页面正在加载

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                lastProgressTime = System.currentTimeMillis();

                // 取消之前的超时检测
                if (timeoutHandler != null) {
                    // Clearing the old queue also drops any 10-second stuck logs that
                    // onProgressChanged posted for the previous page.
                    timeoutHandler.removeCallbacksAndMessages(null);
                }

                // 设置加载超时检测
                timeoutHandler = new Handler(Looper.getMainLooper());
                // After 60 seconds, a bar that is still visible is hidden only if progress has
                // reached 70 or more. A page stuck at 40 keeps the bar, while one at 85 loses it.
                timeoutHandler.postDelayed(() -> {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        int currentProgress = webView != null ? webView.getProgress() : 0;
                        Log.w(TAG, "页面加载超时: " + url + ", 当前进度: " + currentProgress + "%");

                        // 如果进度已经达到较高水平（>=70%），页面可能已经加载完成但网络连接未关闭
                        // 直接隐藏进度条
                        if (currentProgress >= 70) {
                            Log.w(TAG, "进度已达到 " + currentProgress + "%，可能是页面有长连接，隐藏进度条");
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, PAGE_LOAD_TIMEOUT);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports a web_view event, clears pending checks, hides the bar, logs a DOM
                // summary and, in debuggable builds, sends a test pay result.
                Log.d(TAG, "onPageFinished: " + url + ", 当前进度: " + view.getProgress() + "%");

                isPageLoading = false; // 标记页面加载完成

                // 上报页面加载完成事件
                try {
                    String webTitle = view.getTitle();
                    webTitle = webTitle != null ? webTitle : "";
                    String currentUrl = view.getUrl();
                    currentUrl = currentUrl != null ? currentUrl : "";
                    // lastProgressTime is reset by onPageStarted but moved forward by every
                    // progress change, including 100. load_duration is therefore the time since
                    // the latest of those events: progress 100 at 5000 ms and finish at 5040 ms
                    // gives 40.
                    long loadDuration = System.currentTimeMillis() - lastProgressTime;
                    
                    JSONObject eventParams = new JSONObject();
                    eventParams.put("web_title", webTitle);
                    eventParams.put("currenturl", currentUrl);
                    eventParams.put("load_duration", loadDuration);
                    
                    // 通过 WJGameSDK 上报事件
                    if (WJGameSDK.getInstance() != null) {
                        // Sent only when the SDK instance exists; the JSON is logged either way.
                        WJGameSDK.getInstance().eventReport("web_view", eventParams);
                    }
                    Log.d(TAG, "上报webview_page_loaded事件: " + eventParams.toString());
                } catch (Exception e) {
                    Log.e(TAG, "上报webview_page_loaded事件异常", e);
                }

                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                progressBar.setVisibility(View.GONE);

                // 页面加载完成后，检查页面内容是否正常
                String checkResourcesJs =
                    "(function() {" +
                    "  try {" +
                    "    var result = {" +
                    "      images: document.getElementsByTagName('img').length," +
                    "      scripts: document.getElementsByTagName('script').length," +
                    "      links: document.getElementsByTagName('link').length," +
                    "      bodyContent: document.body ? document.body.innerHTML.length : 0," +
                    "      title: document.title || ''" +
                    "    };" +
                    "    return JSON.stringify(result);" +
                    "  } catch(e) {" +
                    "    return JSON.stringify({error: e.toString()});" +
                    "  }" +
                    "})();";

                // The summary of element counts and body length is only logged; it does not change
                // what the user sees.
                view.evaluateJavascript(checkResourcesJs, result -> {
                    Log.d(TAG, "页面内容检查结果: " + result);
                });

                // 可调试构建中通知 H5 一个测试用的支付失败结果（错误码 987654321）
                // 错误码定义：
                // 987654321 = H5调用错误
                // -2 = H5调用支付参数异常
                // -3 = 调用支付失败，捕获异常
                // -4 = 您还未安装微信客户端
                final int ERROR_CODE_H5_CALL_ERROR = 987654321;
                String failJs = "(function(){if(typeof window.onPayResult === 'function'){window.onPayResult({\"success\": false, \"code\": " + ERROR_CODE_H5_CALL_ERROR + ", \"error\": \"" + ERROR_CODE_H5_CALL_ERROR + "\"});}else{console.warn('onPayResult callback not defined, error: " + ERROR_CODE_H5_CALL_ERROR + "');}})();";
                // Only debuggable builds send this, and they send it after every page finish. In
                // such builds the page's onPayResult handler sees code 987654321 on each load.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.d(TAG, "payOrder: Executing JavaScript: " + failJs);
                    view.evaluateJavascript(failJs, result -> {
                        Log.d(TAG, "payOrder: JavaScript execution result: " + result);
                    });
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String requestUrl = (request != null && request.getUrl() != null) ? request.getUrl().toString() : "unknown";
                String errorDescription = (error != null) ? error.getDescription().toString() : "unknown";
                int errorCode = (error != null) ? error.getErrorCode() : -1;

                // 详细记录 WebView 错误信息
                Log.e(TAG, "onReceivedError - URL: " + requestUrl);
                Log.e(TAG, "onReceivedError - ErrorCode: " + errorCode);
                Log.e(TAG, "onReceivedError - Description: " + errorDescription);

                // 如果是支付相关的 URL 错误，尝试再次处理
                if (requestUrl != null && !requestUrl.equals("unknown")) {
                    if (requestUrl.startsWith("weixin://") || requestUrl.startsWith("alipays://") || requestUrl.startsWith("alipay://")) {
                        Log.d(TAG, "onReceivedError: 检测到支付 URL 错误，尝试处理: " + requestUrl);
                        view.post(() -> handleUrlLoading(view, requestUrl));
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Logging only; whatever the server returned is still handed to the page.
                String requestUrl = (request != null) ? request.getUrl().toString() : "unknown";
                int statusCode = (errorResponse != null) ? errorResponse.getStatusCode() : -1;

                // 详细记录 HTTP 错误信息
                Log.e(TAG, "onReceivedHttpError - URL: " + requestUrl);
                Log.e(TAG, "onReceivedHttpError - StatusCode: " + statusCode);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w(TAG, "onReceivedSslError: " + (error != null ? error.toString() : "unknown"));
                // 证书校验失败时取消加载
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 返回 false 表示在 WebView 内加载
                // 返回 true 表示已由应用自行处理
                if (request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    return handleUrlLoading(view, url);
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回 false 表示在 WebView 内加载
                // 返回 true 表示已由应用自行处理
                return handleUrlLoading(view, url);
            }

            /**
             * URL 加载处理
             * @param view WebView
             * @param url 要加载的 URL
             * @return true 表示已由应用处理，false 表示在 WebView 内加载
             */
            private boolean handleUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                Log.d(TAG, "handleUrlLoading: " + url);

                // 微信支付：处理 weixin://wap/pay 开头的 URL
                if (url.startsWith("weixin://wap/pay")) {
                    Log.d(TAG, "检测到微信支付 URL，直接启动微信: " + url);

                    try {
                        // 先检查微信是否已安装
                        if (!CommUtil.isWXAppInstalled(WebViewActivity.this)) {
                            Log.w(TAG, "微信未安装");
                            runOnUiThread(() -> {
                                Toast.makeText(WebViewActivity.this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                            });
                            return true; // 阻止跳转
                        }

                        // 方式1: 指定微信包名启动
                        Intent wxIntent = new Intent();
                        wxIntent.setAction(Intent.ACTION_VIEW);
                        wxIntent.setData(Uri.parse(url));
                        // Pinned to the com.tencent.mm package first. If nothing in that package
                        // resolves the URL, the generic intent below lets the system choose.
                        wxIntent.setPackage("com.tencent.mm");
                        wxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // 检查是否有应用可以处理这个 Intent
                        if (wxIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(wxIntent);
                            Log.d(TAG, "已直接启动微信支付");
                        } else {
                            // 方式2: 如果指定包名无法启动，尝试不指定包名（让系统处理）
                            Log.w(TAG, "指定包名无法启动，尝试通用方式启动");
                            Intent genericWxIntent = new Intent();
                            genericWxIntent.setAction(Intent.ACTION_VIEW);
                            genericWxIntent.setData(Uri.parse(url));
                            genericWxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (genericWxIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(genericWxIntent);
                                Log.d(TAG, "已通过通用方式启动微信支付");
                            } else {
                                // Thrown into the generic catch below, so the user gets a toast
                                // that names the failure.
                                throw new Exception("无法找到处理微信支付的应用");
                            }
                        }
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // resolveActivity can succeed while startActivity still fails, so launch
                        // errors are caught separately.
                        Log.e(TAG, "启动微信支付失败，ActivityNotFoundException: " + e.getMessage());
                        runOnUiThread(() -> {
                            Toast.makeText(WebViewActivity.this, "无法启动微信客户端，请确保已安装微信", Toast.LENGTH_SHORT).show();
                        });
                        return true; // 阻止跳转，避免重复尝试
                    } catch (Exception e) {
                        Log.e(TAG, "启动微信支付失败: " + e.getMessage(), e);
                        runOnUiThread(() -> {
                            Toast.makeText(WebViewActivity.this, "启动微信支付失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                        return true; // 阻止跳转，避免重复尝试
                    }
                }

                // 支付宝支付：处理 alipays:// 和 alipay:// 开头的 URL
                if (url != null && (url.startsWith("alipays://") || url.startsWith("alipay://"))) {
                    Log.d(TAG, "检测到支付宝支付 URL，直接启动支付宝: " + url);

                    try {
                        // 尝试直接启动支付宝
                        Intent aliIntent = new Intent();
                        aliIntent.setAction(Intent.ACTION_VIEW);
                        aliIntent.setData(Uri.parse(url));
                        aliIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // 检查是否有应用可以处理这个 Intent
                        if (aliIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(aliIntent);
                            Log.d(TAG, "已直接启动支付宝支付");
                        } else {
                            // The Alipay path has no installed-app check and no generic retry.
                            // When nothing resolves, the user sees a toast and the URL is still
                            // consumed.
                            Log.e(TAG, "无法找到处理支付宝支付的应用");
                            runOnUiThread(() -> {
                                Toast.makeText(WebViewActivity.this, "无法启动支付宝客户端，请确保已安装支付宝", Toast.LENGTH_SHORT).show();
                            });
                        }
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "启动支付宝支付失败，ActivityNotFoundException: " + e.getMessage());
                        runOnUiThread(() -> {
                            Toast.makeText(WebViewActivity.this, "无法启动支付宝客户端，请确保已安装支付宝", Toast.LENGTH_SHORT).show();
                        });
                        return true; // 阻止跳转，避免重复尝试
                    } catch (Exception e) {
                        Log.e(TAG, "启动支付宝支付失败: " + e.getMessage(), e);
                        runOnUiThread(() -> {
                            Toast.makeText(WebViewActivity.this, "启动支付宝支付失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                        return true; // 阻止跳转，避免重复尝试
                    }
                }

                // 其他 URL 在 WebView 内加载
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // 记录资源加载请求，帮助排查问题
                String url = (request != null) ? request.getUrl().toString() : "";
                // Logging only: every path returns null, so the WebView fetches each resource
                // itself. This callback runs on a background thread, not the UI thread.
                String method = (request != null && request.getMethod() != null) ? request.getMethod() : "GET";
                boolean isForMainFrame = (request != null && request.isForMainFrame());
                boolean hasGesture = (request != null && request.hasGesture());

                Log.d(TAG, "Resource request: " + method + " " + url +
                    (isForMainFrame ? " [MAIN_FRAME]" : "") +
                    (hasGesture ? " [HAS_GESTURE]" : ""));

                // 不拦截 weixin:// 和 alipays:// 等支付协议
                // 这些协议通过 shouldOverrideUrlLoading 来处理
                if (url != null && (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://"))) {
                    Log.d(TAG, "shouldInterceptRequest: 检测到支付 URL，不拦截，交由 shouldOverrideUrlLoading 处理: " + url);
                    return null; // 不拦截
                }

                // 默认不拦截，让 WebView 正常加载资源
                return null;
            }

            // 旧版本的 shouldInterceptRequest 方法（兼容性）
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Callback for the older URL-only signature, also logging only.
                Log.d(TAG, "Resource request (deprecated): " + url);
                return null;
            }

            // 旧版本的 onReceivedError 方法（兼容性）
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Same payment-URL retry as the request-based onReceivedError, for WebView
                // versions that report errors through this older signature.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError (deprecated) - ErrorCode: " + errorCode +
                    ", Description: " + description + ", URL: " + failingUrl);

                // 如果是支付相关的 URL 错误，尝试再次处理
                if (failingUrl != null) {
                    if (failingUrl.startsWith("weixin://") || failingUrl.startsWith("alipays://") || failingUrl.startsWith("alipay://")) {
                        Log.d(TAG, "onReceivedError: 检测到支付 URL 错误，尝试处理: " + failingUrl);
                        view.post(() -> handleUrlLoading(view, failingUrl));
                    }
                }
            }
        });

        // 设置 WebChromeClient（处理 JavaScript 对话框、控制台消息和加载进度）
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Drives the bar and the stuck detection. Below 100 the bar shows the value. In
                // the 70 to 99 range, an unchanged value for over 10 s hides the bar. In the 50 to
                // 69 range, a 10-second log check is posted. At 100 the bar is hidden and pending
                // checks are cleared.
                super.onProgressChanged(view, newProgress);

                Log.d(TAG, "onProgressChanged: " + newProgress + "%");

                long currentTime = System.currentTimeMillis();

                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);

                    if (newProgress >= 70 && newProgress < 100) {
                        // A repeat of the last value counts as stuck. If 85 is recorded at t=0 and
                        // 85 arrives again at t=12 s, the bar is hidden. If 86 arrives instead, 86
                        // and t=12 s simply become the new baseline.
                        if (WebViewActivity.this.lastProgress == newProgress) {
                            if (lastProgressTime > 0 && (currentTime - lastProgressTime) > 10000) {
                                Log.w(TAG, "页面进度卡在 " + newProgress + "% 超过10秒，强制隐藏进度条让用户看到页面");

                                // Only the bar is hidden; the load itself continues, and the
                                // readyState probe below writes the page state to the log.
                                progressBar.setVisibility(View.GONE);

                                // Clearing the handler also cancels this page's 60-second timeout.
                                if (timeoutHandler != null) {
                                    timeoutHandler.removeCallbacksAndMessages(null);
                                }

                                String checkReadyStateJs =
                                    "(function() {" +
                                    "  try {" +
                                    "    var result = {" +
                                    "      readyState: document.readyState," +
                                    "      bodyContent: document.body ? document.body.innerHTML.length : 0," +
                                    "      title: document.title || ''" +
                                    "    };" +
                                    "    return JSON.stringify(result);" +
                                    "  } catch(e) {" +
                                    "    return JSON.stringify({error: e.toString()});" +
                                    "  }" +
                                    "})();";

                                view.evaluateJavascript(checkReadyStateJs, result -> {
                                    Log.d(TAG, "页面状态检查（进度卡住时）: " + result);
                                });
                            }
                        } else {
                            WebViewActivity.this.lastProgress = newProgress;
                            lastProgressTime = currentTime;
                        }
                    }
                    else if (newProgress >= 50 && newProgress < 70) {
                        if (timeoutHandler != null) {
                            // The delayed check compares against the value captured now. If the
                            // page is still at exactly that value and below 100 after 10 s, it
                            // only logs a warning. It is posted on timeoutHandler so that
                            // onPageFinished and the 100 branch can cancel it.
                            timeoutHandler.postDelayed(() -> {
                                int currentProgress = view.getProgress();
                                if (currentProgress == newProgress && currentProgress < 100) {
                                    Log.w(TAG, "页面加载可能卡住，当前进度: " + currentProgress + "%, URL: " + view.getUrl());
                                }
                            }, 10000);
                        }

                        WebViewActivity.this.lastProgress = newProgress;
                        lastProgressTime = currentTime;
                    }
                    else {
                        WebViewActivity.this.lastProgress = newProgress;
                        lastProgressTime = currentTime;
                    }
                } else {
                    // At 100 the bar is hidden even if onPageFinished has not arrived yet.
                    progressBar.setVisibility(View.GONE);

                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);
                    }

                    Log.d(TAG, "页面加载完成: 100%");
                    WebViewActivity.this.lastProgress = 100;
                    lastProgressTime = currentTime;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                String levelStr = level == ConsoleMessage.MessageLevel.ERROR ? "ERROR" : 
                                 level == ConsoleMessage.MessageLevel.WARNING ? "WARNING" : "LOG";
                
                Log.d(TAG, "Console [" + levelStr + "]: " + message + 
                         " -- From line " + consoleMessage.lineNumber() + 
                         " of " + consoleMessage.sourceId());
                
                // 如果是错误级别，特别记录
                if (level == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e(TAG, "JavaScript Error: " + message);
                }
                
                // Returning true marks the message as handled, so WebView's default console
                // logging is skipped and these lines are the only log output.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true means the app owns the dialog, so the page's script stays blocked
                // until result.confirm or result.cancel is called. The dialogs cannot be dismissed
                // by touching outside, so one of their buttons always settles the result.
                new AlertDialog.Builder(WebViewActivity.this)
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                    .setCancelable(false)
                    .create()
                    .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(WebViewActivity.this)
                    .setTitle("Confirm")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                    .setCancelable(false)
                    .create()
                    .show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The prompt starts with the page's default value. OK returns the edited text, and
                // Cancel makes prompt() return null in the page.
                EditText input = new EditText(WebViewActivity.this);
                input.setText(defaultValue);
                new AlertDialog.Builder(WebViewActivity.this)
                    .setTitle("Prompt")
                    .setMessage(message)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm(input.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                    .setCancelable(false)
                    .create()
                    .show();
                return true;
            }
        });

        // Created after the clients are set and before loadUrl, so ShellAPI exists from the first
        // page. addJavascriptInterface exposes to scripts only the methods marked
        // @JavascriptInterface.
        webAppInterface = new WebAppInterface(this);

        // 设置 JavaScript 接口（供 H5 调用原生接口）
        webView.addJavascriptInterface(webAppInterface, "ShellAPI");
    }

    /**
     * 内存警告具体实现,MEMORY_HANDLE :1 低内存 2 警报内存 3 临界内存
     */
    @Override
    public void onTrimMemory(int level) {
        // Maps Android trim levels to the codes the page expects: RUNNING_MODERATE to 1,
        // RUNNING_LOW to 2, and RUNNING_CRITICAL or any higher level to 3. TRIM_MEMORY_UI_HIDDEN
        // and the background levels therefore also send 3.
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            webAppInterface.onTrimMemory(1);
        }
        else if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW){
            webAppInterface.onTrimMemory(2);
        }
        else if(level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL){
            webAppInterface.onTrimMemory(3);
        }
        Log.e("-------onTrimMemory-------","level:"+level);
    }

    /**
     * Callback for startInput; the bridge treats a null text as a cancelled input.
     */
    public interface OnInputEndListener {
        void onFinish(String text);
    }

    void startInput(String text, String type, final OnInputEndListener listener) {
        // Shows a native EditText overlay at the bottom of the screen, set up by type: multiline,
        // password, number, date, time, datetime, or plain text for anything else. The text is
        // reported once through listener when the field loses focus or the keyboard's done or send
        // action fires.
        Log.d(TAG, "startInput");

        // The overlay is built on first use and reused afterwards. Its side margins come from the
        // cutout insets reported by getSafeAreaHost, so with a 90 px left inset the field starts
        // 90 px from the edge.
        if (editText == null) {
            inputLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(inputLayout, params);
            inputLayout.setFocusable(true);
            inputLayout.setFocusableInTouchMode(true); //设置可触摸
            inputLayout.setClickable(true);

            editText = new EditText(this);
            editText.setBackgroundResource(R.drawable.editext_bg);
            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            String safeAreaHost = webAppInterface.getSafeAreaHost();
            // If the inset JSON cannot be read, the margins simply stay at zero.
            try {
                JSONObject safeAreaJson = new JSONObject(safeAreaHost);
                editTextParams.setMargins(safeAreaJson.getInt("left"),0,safeAreaJson.getInt("right"),0);
            } catch (JSONException e) {
            }
            editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            inputLayout.addView(editText, editTextParams);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);//touching can Open the soft keyboard
        }

        // type is compared ignoring case. Multiline input wraps and shows up to 16 lines.
        if (type.equalsIgnoreCase("multiline")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setSingleLine(false);
            editText.setMaxLines(16);
            editText.setBackgroundResource(R.drawable.editext_bg);
        }
        else {
            // Set before the input type: setSingleLine replaces the password masking.
            editText.setSingleLine(true);
            if (type.equalsIgnoreCase("password")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else if (type.equalsIgnoreCase("number")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            else if (type.equalsIgnoreCase("date")) {
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            }
            else if (type.equalsIgnoreCase("time")) {
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
            }
            else if (type.equalsIgnoreCase("datetime")) {
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL);
            }
            else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // IME_FLAG_NO_FULLSCREEN keeps the keyboard from taking over the screen in landscape,
            // so the overlay stays visible.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        // The field starts with the page's text and the cursor at its end: text abc puts the
        // cursor at index 3. A null text leaves the field empty and skips the selection.
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }

        inputLayout.setVisibility(FrameLayout.VISIBLE);
        editText.requestFocus();
        editText.requestFocusFromTouch(); // Pointer up event should make the input get focus.
        // inputFinished must be false before toggleSoftInput runs, because that flag decides
        // whether the keyboard is shown or hidden.
        inputFinished = false;
        toggleSoftInput(editText);

        // Listeners are replaced on every call so they use the current listener. Whichever of
        // focus loss or the editor action fires first sets inputFinished, and the other then
        // returns without reporting.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (inputFinished) {
                    return;
                }
                if (!hasFocus) {
                    // The flag is set before the keyboard is hidden and focus is cleared, so the
                    // later calls see a finished session and the text is reported only once.
                    inputFinished = true;
                    String text = ((TextView)v).getText().toString();

                    toggleSoftInput(editText);
                    editText.clearFocus();
                    inputLayout.setVisibility(FrameLayout.GONE);

                    listener.onFinish(text);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputFinished) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    // Done and send both end the input. clearFocus then fires the focus listener,
                    // which sees inputFinished and stops. Returning false also lets the default
                    // action handling run.
                    inputFinished = true;
                    String text = v.getText().toString();

                    toggleSoftInput(editText);
                    editText.clearFocus();
                    inputLayout.setVisibility(FrameLayout.GONE);

                    listener.onFinish(text);
                }
                return false;
            }
        });
    }

    void toggleSoftInput(View targetView) {
        // Shows or hides rather than toggling: it hides the keyboard when inputFinished is true
        // and shows it otherwise, so callers set the flag first.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏键盘
        if (inputFinished) {
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
        //显示键盘
        } else {
            imm.showSoftInput(targetView, 0);
        }
    }

    /**
     * Back closes the whole container. WebView history is not navigated, so earlier pages cannot
     * be reached with the back key.
     */
    @Override
    public void onBackPressed() {
        // 返回键也关闭Activity
        finish();
    }

    /**
     * Teardown order: release currentInstance, stop the keep-alive service started by start(),
     * report web_exit while the WebView can still give its title and URL, cancel pending checks,
     * then destroy the WebView before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        // 清理单例引用
        if (currentInstance == this) {
            // Cleared only if it still points here, so destroying an older instance does not erase
            // a newer one. If A and then B are created, destroying A leaves B in place.
            currentInstance = null;
        }

        ProcessKeepAliveService.stop(getApplicationContext());
        
        // 上报web_exit事件（用户关闭）
        try {
            String webTitle = "";
            String currentUrl = "";
            if (webView != null) {
                webTitle = webView.getTitle() != null ? webView.getTitle() : "";
                currentUrl = webView.getUrl() != null ? webView.getUrl() : "";
            }
            // stay_duration is measured from lastProgressTime, the latest load start or progress
            // change, not from onCreate.
            long stayDuration = System.currentTimeMillis() - lastProgressTime;
            
            JSONObject eventParams = new JSONObject();
            eventParams.put("web_title", webTitle);
            eventParams.put("currenturl", currentUrl);
            eventParams.put("stay_duration", stayDuration);
            eventParams.put("web_exit_type", "close");
            
            // 通过 WJGameSDK 上报事件
            if (WJGameSDK.getInstance() != null) {
                WJGameSDK.getInstance().eventReport("web_exit", eventParams);
            }
            Log.d(TAG, "上报web_exit事件: " + eventParams.toString());
        } catch (Exception e) {
            Log.e(TAG, "上报web_exit事件异常", e);
        }
        
        // 取消超时检测
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        
        if (webView != null) {
            // Releases the WebView's native resources; it must not be used after this.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 通知 H5 应用进入后台
        Log.d(TAG, "onPause: isPageLoading=" + isPageLoading);
        if (webView != null) {
            // The page is told it went to the background before webView.onPause runs, while it is
            // still active.
            webView.evaluateJavascript("ShellAPI.onBackground()", null);
            webView.onPause();
            
            // isPageLoading only feeds log output in onPause, onResume and onStop.
            if (isPageLoading) {
                Log.d(TAG, "页面正在加载，暂停 WebView 定时器但保持加载");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // 记录恢复时的状态
        Log.d(TAG, "onResume: isPageLoading=" + isPageLoading);

        // 重新应用沉浸式全屏模式（确保状态正确）
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // The bars are hidden again on every resume, because returning from another activity
            // can bring them back.
            applyImmersiveFullscreen(decorView);
        }

        // Order: notify the page, resume this WebView, then resume the JavaScript timers. WebView
        // pauses and resumes those timers for all WebViews in the process at once.
        if (webView != null) {
            // 通知 H5 应用恢复到前台
            webView.evaluateJavascript("ShellAPI.onForeground()", null);

            // 恢复 WebView
            webView.onResume();

            // 恢复定时器
            webView.resumeTimers();
            
            if (isPageLoading) {
                Log.d(TAG, "页面正在加载，恢复 WebView 定时器");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: isPageLoading=" + isPageLoading);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Dialogs and the keyboard take window focus; when it comes back, the immersive mode is
        // applied again.
        super.onWindowFocusChanged(hasFocus);
        // 窗口重新获得焦点时，重新设置全屏模式
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                applyImmersiveFullscreen(decorView);
            }
        }
    }

    /**
     * WebView 数据目录
     * 使用默认数据目录，这里只做日志记录
     */
    private void ensureWebViewDataDirectory() {
        // Only logs; this activity uses WebView's default data directory.
        Log.d(TAG, "WebViewActivity: Using default WebView data directory (may share with MainActivity)");
    }

    /**
     * 启动 WebViewActivity
     */
    public static void start(Activity activity, String url) {
        // 启动进程保活服务 - 使用 ApplicationContext 避免内存泄漏
        ProcessKeepAliveService.start(activity.getApplicationContext());

        // ProcessKeepAliveService is started with the application context before the launch, and
        // onDestroy stops it. url travels as the EXTRA_URL extra, which onCreate requires to be
        // non-empty.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }
}
