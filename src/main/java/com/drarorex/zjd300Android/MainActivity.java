/*
 * Hosts one full-screen WebView that runs the H5 app. It shows a splash image with a progress bar
 * until the first page finishes, and it gives the page native features through the WebAppInterface
 * object registered as AndroidInterface. Startup waits for a stored privacy-consent flag, then
 * runs SDK setup, a WebView upgrade check, WebView creation and URL selection from ConfigManager,
 * in that order. Sub-resources from a fixed list of hosts are served from a mirror under
 * files/webview_cache keyed host/path, and a miss starts a background download into that mirror.
 * Login, share, payment, permission and SDK-init outcomes arrive through ResultReceivers, a
 * broadcast receiver and SDK callbacks, and each reaches the page as a window callback script
 * evaluated on the main thread.
 */
package com.drarorex.zjd300Android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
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
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.activity.DalteDexAliH5PayActivity;
import com.daltedex.gamesdk.activity.DalteDexWechaeH5PayActivity;
import com.daltedex.gamesdk.callback.OnPayProcessCallBack;
import com.daltedex.gamesdk.sso.qqapi.QQSSOProxy;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.Utils;
import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.listener.ShanYanOneKeyLoginListener;
import com.daltedex.shanyan.listener.ShanYanOpenLoginAuthListener;
import com.daltedex.shanyan.ui.ZjdCosmosUIConfig;
import com.drarorex.zjd300Android.update.ForceUpdateManager;
import com.drarorex.zjd300Android.update.WebViewUpgradeManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * WebView 容器。
 * <p>
 * 负责展示启动闪屏、管理 JS 与原生交互，
 * 以及登录、分享、QQ SDK 初始化与资源下载。
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * These event names serve as broadcast actions in registerShanYanReceivers and also as the
     * "event" string inside ResultReceiver bundles. Either transport therefore ends in the same
     * emitShanYan* or emitWxSdk* method.
     */
    public static final String ACTION_SHANYAN_INIT_RESULT = "com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT";
    public static final String ACTION_SHANYAN_PREFETCH_RESULT = "com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT";
    public static final String ACTION_WX_SDK_INIT_RESULT = "com.drarorex.zjd300Android.action.WX_SDK_INIT_RESULT";
    /**
     * 100,000 ms per timeout period. timeoutRunnable needs two expiries before it shows the error
     * dialog, so a stalled first load raises the dialog about 200 seconds after onPageStarted
     * armed the timer.
     */
    private static final int TIMEOUT_DURATION = 100 * 1000;
    /**
     * Milliseconds onBackPressed waits for the page to answer through
     * AndroidInterface.onBackButtonHandled before it runs the native fallback itself.
     */
    private static final int BACK_BUTTON_HANDLE_TIMEOUT = 100;
    /**
     * onBackPressed drops any press that comes less than 300 ms after onNewIntent recorded a
     * return from WebViewActivity. lastWebViewActivityCloseTime is the reference point.
     */
    private static final long WEBVIEW_ACTIVITY_CLOSE_COOLDOWN = 300L;

    // 权限请求码常量
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    /**
     * The values 1001–1004 match WebAppInterface.PERMISSION_REQUEST_*. onRequestPermissionsResult
     * forwards every result whose code is not 2001/2002 to webAppInterface, and that method tells
     * the requests apart by these same numbers.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 1002;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1003;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;

    /**
     * These codes mark system permission requests made for a page's media PermissionRequest.
     * onRequestPermissionsResult answers pendingWebViewPermissionRequest for them and returns
     * before the regular bridge path runs.
     */
    private static final int REQUEST_WEBVIEW_CAMERA_PERMISSION = 2001;
    private static final int REQUEST_WEBVIEW_MICROPHONE_PERMISSION = 2002;

    private static final String JSON_URL = "https://img.game.example/conf/AndroidVersion.json";
    /**
     * Shared preference file for consent state. PRIVACY_PERMISSION_AGREED_KEY gates startup,
     * WebView media grants and every bridge permission request. PRIVACY_POLICY_KEY is written
     * false after consent. The same file also holds permission_denied_date_<permission> entries
     * with yyyy-MM-dd strings.
     */
    private static final String PRIVACY_POLICY_PREFS = "PrivacyPrefs";
    private static final String PRIVACY_POLICY_KEY = "PrivacyPolicyAgreed";
    private static final String PRIVACY_PERMISSION_AGREED_KEY = "PrivacyPermissionAgreed";
    // 性能监控器
    private PerformanceMonitor performanceMonitor;

    /**
     * The bridge instance registered under the name AndroidInterface. Native code also uses it to
     * read cutout insets in startInput and to receive regular permission results.
     */
    private WebAppInterface webAppInterface;

    /**
     * Absolute path of files/webview_cache/ with a trailing slash. Request interception,
     * downloadFile and loadCacheList all key files relative to it, so cacheList entries look like
     * host/path with no leading slash.
     */
    private String cacheDirPath;

    private WebView webView;
    /**
     * A native text field overlay, created on the first startInput call and reused afterwards.
     */
    EditText editText;
    /**
     * True once the current input session has ended. It stops the focus and editor listeners from
     * reporting twice, and it also tells toggleSoftInput whether to hide or show the keyboard.
     */
    boolean inputFinished;
    /**
     * Stays true until the first onPageFinished of this activity. It controls the splash and
     * progress updates, and together with isWebViewLoaded it decides whether a later load counts
     * as internal navigation.
     */
    private boolean isFirstPageLoad = true;

    private ImageView spinningImage;
    private ImageView staticImage;
    private FrameLayout downloadProgressFrame;
    RelativeLayout inputLayout;
    /**
     * The splash container drawn over the WebView. Most of the load logic keys on whether it is
     * VISIBLE.
     */
    private View loadingGroup;
    private ProgressBar loadingProgressBar;
    private TextView loadingProgressText;
    // 顶部安全区域白色填充View，用于刘海屏安全区域填充
    private View safeAreaTopFill;

    // 隐私权限对话框
    private AlertDialog privacyPermissionDialog;

    /**
     * Set on the first onPageFinished of the current WebView. It makes CheckFirstLoad run once and
     * stops StartTimer from posting further timeouts.
     */
    private boolean firstLoadFinished = false;
    /**
     * Hosts whose sub-resources may be served from or downloaded into the local mirror. onCreate
     * fills it, or continueInitAfterPrivacyAgreed does when it is still empty.
     */
    private List<String> cachedDomainList = new ArrayList<>();
    /**
     * A page media request parked while the matching system permissions are requested. It is
     * answered and cleared in onRequestPermissionsResult. A single slot means a newer request
     * replaces an older unanswered one.
     */
    private PermissionRequest pendingWebViewPermissionRequest = null;

    /**
     * The main H5 URL with a t= timestamp appended. shouldOverrideUrlLoading compares against it
     * to detect same-path reloads, and it is saved and restored with the instance state.
     */
    String currentUrl = "";

    /**
     * The forced-update manifest URL, built with the same timestamp suffix scheme as currentUrl
     * and passed to ForceUpdateManager after the page load starts.
     */
    String checkUpdateUrl = "";

    /**
     * Both values are read from ConfigManager. showServerList decides whether initWebView shows
     * the environment picker before loading anything.
     */
    boolean showServerList = false;
    boolean showDebugLog = false;

    // 存储原始域名
    private String initialDomain = "";

    /**
     * Static, so it outlives one activity instance. initWebView and the consent paths reset it for
     * each new WebView, onPageFinished sets it, and onRestoreInstanceState may put back a saved
     * true value.
     */
    private static boolean isWebViewLoaded = false; // 标记WebView是否已经加载过

    /**
     * The most recently created instance, so the static notifyWxShareResult can reach a WebView.
     * onDestroy clears it only when it still points at the instance being destroyed, so a newer
     * instance keeps its reference.
     */
    private static MainActivity sInstance; // 静态实例

    // 缓存列表（相对路径）
    private Set<String> cacheList = new HashSet<>(); // 使用HashSet提高查找性能
    /**
     * A synchronized set of host/path keys currently being fetched. downloadFile claims a key with
     * add(), which fails when the key is already present, and removes it in finally whether the
     * download succeeded or not.
     */
    private Set<String> downloadingFiles = Collections.synchronizedSet(new HashSet<>()); // 正在下载的文件列表
    /**
     * Set when a tracked load starts. timeoutRunnable checks it before counting an expiry.
     */
    private boolean isPageLoading = false;
    /**
     * Counts expired timeout periods during one load. StartTimer, CancelTimer and onPageStarted
     * reset it to 0.
     */
    private int errTimes = 0;

    /**
     * Callback from the latest onShowFileChooser. onActivityResult passes the picked URIs or null
     * to it and then sets it to null.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code for the image picker started in onShowFileChooser. onActivityResult matches on
     * it.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * Created while the activity is constructed on the main thread, so its runnables run there. It
     * carries the page-load timeout and the back-button fallback.
     */
    private Handler handler = new Handler();
    // 标志位：标记H5是否已处理返回按钮事件
    private boolean isBackButtonHandledByH5 = false;
    // 超时任务：如果超过一定时间没有收到H5响应，则执行原生逻辑
    private Runnable backButtonTimeoutRunnable = null;
    // 记录 WebView Activity 关闭时间
    private long lastWebViewActivityCloseTime = 0L;
    // 统计数据
    private long lastPauseTime = 0L;
    /**
     * Time at which loadUrl was last issued from initConfigAndLoadUrl. onPageFinished subtracts it
     * to get the appstart_web_end duration.
     */
    private long pageLoadStartTime = 0L;
    /**
     * Set once consent-gated startup runs. onDestroy reports the time since then as
     * session_duration.
     */
    private long appStartTime = 0L;
    /**
     * Fallback channel code. It is used when WJGameSDK is missing or its channel info has no
     * channelcode, and it feeds ConfigManager and the conversion whitelist check.
     */
    private String channel_code = "300yz_jump_android";
    // 页面加载超时后执行
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per TIMEOUT_DURATION while a load is marked in progress. Example: armed at
            // 0 s; at 100 s errTimes becomes 1 and the runnable reposts itself; at 200 s errTimes
            // becomes 2, the dialog shows and CancelTimer stops further retries.
            if (isPageLoading) {
                errTimes++;

                if (errTimes >= 2) {
                    if (isPageLoading) {
                        PopErrAlert("提示", "网络问题，请稍后再试。", true);
                        CancelTimer();
                    }
                } else {
                    // 重试
                    handler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);
                }
            }
        }
    };


    private static boolean isWebViewInitialized; // 标记WebView是否已经初始化


    // 广播接收器
    private BroadcastReceiver shanYanInitReceiver;
    /**
     * Set from SDK init results. The bridge's login and share methods check these flags, and when
     * one is false they start init and report a failure code to the page instead of going ahead.
     */
    private boolean shanYanInitialized = false;
    private boolean wxSdkInitialized = false;
    private boolean qqSdkInitialized = false;
    /**
     * Receives ShanYanInitService outcomes on the main looper. The bundle's event string chooses
     * between the init and prefetch emitters, and a missing code or success falls back to -1 and
     * false.
     */
    private final ResultReceiver shanYanInitResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "shanYanInitResultReceiver received null bundle");
                return;
            }
            String event = resultData.getString("event");
            boolean success = resultData.getBoolean("success", false);
            int code = resultData.getInt("code", -1);
            String message = resultData.getString("message");

            if (ACTION_SHANYAN_INIT_RESULT.equals(event)) {
                emitShanYanInitResult(success, code, message);
            } else if (ACTION_SHANYAN_PREFETCH_RESULT.equals(event)) {
                emitShanYanPrefetchResult(success, code, message);
            } else {
                Log.w(TAG, "shanYanInitResultReceiver unknown event: " + event);
            }
        }
    };

    /**
     * wxSdkInitialized is updated before the page is told. Any bridge call the page makes in reply
     * to onWxSdkInitResult therefore sees the new value.
     */
    private final ResultReceiver wxSdkInitResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "wxSdkInitResultReceiver received null bundle");
                return;
            }
            String event = resultData.getString("event");
            boolean success = resultData.getBoolean("success", false);
            int code = resultData.getInt("code", -1);
            String message = resultData.getString("message");

            if (ACTION_WX_SDK_INIT_RESULT.equals(event)) {
                wxSdkInitialized = success;
                emitWxSdkInitResult(success, code, message);
            } else {
                Log.w(TAG, "wxSdkInitResultReceiver unknown event: " + event);
            }
        }
    };

    /**
     * isActivation becomes null when the key is absent, and emitOneKeyLoginResult then leaves it
     * out of the payload entirely.
     */
    private final ResultReceiver shanYanLoginResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "shanYanLoginResultReceiver received null bundle");
                return;
            }
            String status = resultData.getString("status");
            int code = resultData.getInt("code", -1);
            String message = resultData.getString("message");
            String token = resultData.getString("token");
            String account = resultData.getString("account");
            Boolean isActivation = resultData.containsKey("isActivation")
                    ? resultData.getBoolean("isActivation")
                    : null;
            emitOneKeyLoginResult(status, code, message, token, account, isActivation);
        }
    };

    /**
     * getInt and getBoolean are called here without defaults, so a missing code reads as 0 and a
     * missing isActivation as false. Both fields are therefore always present in the QQ login
     * payload.
     */
    private final ResultReceiver qqLoginResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "qqLoginResultReceiver received null bundle");
                return;
            }
            String status = resultData.getString("status");
            int code = resultData.getInt("code");
            String message = resultData.getString("message");
            String token = resultData.getString("token");
            String accountName = resultData.getString("accountName");
            String loginType = resultData.getString("loginType");
            String openId = resultData.getString("openId");
            Boolean isActivation = resultData.getBoolean("isActivation");

            emitQQLoginResult(status, code, message, token, accountName, loginType, openId, isActivation);
        }
    };

    /**
     * Missing success and code read as false and 0. emitQQShareResult then sends them to
     * window.onQQShareResult.
     */
    private final ResultReceiver qqShareResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "qqShareResultReceiver received null bundle");
                return;
            }
            boolean success = resultData.getBoolean("success");
            int code = resultData.getInt("code");
            String message = resultData.getString("message");

            emitQQShareResult(success, code, message);
        }
    };

    /**
     * Same decoding as the ShanYan receiver, plus loginType and openId. Every field that is absent
     * stays null and is left out of the JSON sent to onWxLoginResult.
     */
    private final ResultReceiver wxLoginResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "wxLoginResultReceiver received null bundle");
                return;
            }
            String status = resultData.getString("status");
            int code = resultData.getInt("code", -1);
            String message = resultData.getString("message");
            String token = resultData.getString("token");
            String accountName = resultData.getString("accountName");
            String loginType = resultData.getString("loginType");
            String openId = resultData.getString("openId");
            Boolean isActivation = resultData.containsKey("isActivation")
                    ? resultData.getBoolean("isActivation")
                    : null;

            emitWxLoginResult(status, code, message, token, accountName, loginType, openId, isActivation);
        }
    };

    /**
     * Builds the script by hand rather than with JSONObject. The message is wrapped in single
     * quotes with only ' escaped, so a message of it's fine becomes 'it\'s fine' in the script.
     */
    private final ResultReceiver wxShareResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "wxShareResultReceiver received null bundle");
                return;
            }
            boolean success = resultData.getBoolean("success", false);
            int code = resultData.getInt("code", -1);
            String message = resultData.getString("message");
            Log.d(TAG, "wxShareResultReceiver: success=" + success + ", code=" + code + ", message=" + message);

            // 发送事件到H5
            String jsCode = "window.onWxShareResult && window.onWxShareResult({success: " + success + 
                    ", code: " + code + ", message: '" + (message != null ? message.replace("'", "\\'") : "") + "'});";
            webView.evaluateJavascript(jsCode, null);
        }
    };
    /**
     * Set true as soon as InitUMengSdk starts, cleared when disable succeeds, and reset whenever
     * initWebView builds a WebView. checkAndInitUMengSdk reads it to avoid a second init.
     */
    private boolean isUMengInitialized = false;

    /**
     * 静态方法：通知JavaScript微信分享结果
     */
    public static void notifyWxShareResult(boolean success, int code, String message) {
        // Lets share results that arrive outside this activity reach the page through the static
        // instance. The script is built on the caller's thread, and the WebView is checked again
        // on the UI thread because onDestroy may null it in between.
        if (sInstance != null && sInstance.webView != null) {
            String jsCode = "window.onWxShareResult && window.onWxShareResult({success: " + success + 
                    ", code: " + code + ", message: '" + (message != null ? message.replace("'", "\\'") : "") + "'});";
            sInstance.runOnUiThread(() -> {
                if (sInstance.webView != null) {
                    sInstance.webView.evaluateJavascript(jsCode, null);
                    Log.d(TAG, "notifyWxShareResult: success=" + success + ", code=" + code + ", message=" + message);
                }
            });
        } else {
            Log.w(TAG, "notifyWxShareResult: MainActivity instance or webView is null");
        }
    }

    /**
     * Ends a tracked load: resets the retry count, clears the loading flag and removes any queued
     * timeout. onPageFinished, onDestroy and the bridge's checkForUpdate call it.
     */
    private void CancelTimer() {
        errTimes = 0;
        isPageLoading = false;
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Starts tracking a load and arms one timeout period. It is called after loadUrlInWebView
     * issues a load.
     */
    private void StartTimer() {
        errTimes = 0;
        isPageLoading = true;
        // With firstLoadFinished set, the load is still marked in progress and errTimes is still reset,
        // but no timeout is posted, so this load can never raise the error dialog.
        if (firstLoadFinished) {
            return;
        }
        handler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);
    }

    /**
     * Sets sInstance and the window flags before setContentView. Without consent it stops after
     * showing the privacy dialog, and the dialog's Agree button resumes through
     * continueInitAfterPrivacyAgreed. With consent it starts the SDKs, reads the channel, fills
     * the host list and runs the WebView upgrade check, whose callback calls initWebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // Cutout mode and decor-fit flags are window attributes. They are set here before the
        // content view is attached to the window.
        setupImmersiveFullscreen();
        setContentView(R.layout.activity_main);

        // 首先检查用户是否已经同意隐私协议
        if (!isPrivacyPermissionAgreed()) {
            // 显示自定义隐私政策对话框
            showPrivacyPermissionDialog();
            return; // 等待用户同意后再继续
        }

        // 用户已同意隐私协议，初始化SDK
        MyApplication.initSDKAfterPrivacyAgreed(this);
        isWebViewLoaded = false;

        // 初始化依赖 SDK 的逻辑
        if (WJGameSDK.getInstance() != null) {
            WJGameSDK.getInstance().eventReport("appstart_begin", null);
            // optString supplies the default when channel info has no channelcode. The result
            // decides the conversion-SDK whitelist outcome in initConversionSDK.
            channel_code = WJGameSDK.getInstance().getAppChannelInfo().optString("channelcode", "300yz_jump_android");
            initConversionSDK(channel_code);
        }
        appStartTime = System.currentTimeMillis();

        // Only sub-resources whose host is exactly one of these entries go through the local
        // mirror in shouldInterceptRequest. Subdomains or other hosts load from the network.
        cachedDomainList.add("client.game.example");
        cachedDomainList.add("portal.game.example");
        cachedDomainList.add("test.game.example");
        cachedDomainList.add("img.game.example");

        // 先检查WebView内核版本并尝试升级
        WebViewUpgradeManager.checkUpdate(this, new WebViewUpgradeManager.UpgradeCallback() {
            // needRestart is ignored. The WebView is built whether or not the upgrade succeeded.
            @Override
            public void end(boolean needRestart) {
                // 无论成功失败都继续，确保H5正常显示
                initWebView();
            }
        });
    }



    /**
     * Builds a new WebView in code, removing and destroying any previous one. It then wires the
     * splash views, the settings, the bridge and both clients, picks the server config and loads
     * the page. If the layout is not attached yet it retries once after 100 ms. It ends by
     * registering the ShanYan receiver and creating the PerformanceMonitor.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InvalidWakeLockTag", "ClickableViewAccessibility"})
    private void initWebView() {
        // 检查布局是否已设置
        // 这里只检查，不重复设置布局，避免覆盖已设置的布局
        if (findViewById(R.id.activity_main) == null) {
            // The 100 ms retry below is tried once; a second miss only logs and leaves the
            // activity without a WebView.
            Log.e("MainActivity", "initWebView: 布局未设置，无法初始化WebView");
            // 如果布局未设置，延迟重试
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (findViewById(R.id.activity_main) != null) {
                        initWebView();  // 重试初始化
                    } else {
                        Log.e("MainActivity", "initWebView: 布局仍未设置，初始化失败");
                    }
                }
            }, 100);
            return;
        }
        
        // 在代码中动态创建WebView，而不是在XML中定义
        RelativeLayout mainLayout = findViewById(R.id.activity_main);
        if (mainLayout == null) {
            Log.e("MainActivity", "initWebView: mainLayout为null，无法初始化WebView");
            return;
        }
        
        // 如果WebView已存在，先移除
        if (webView != null) {
            // The old WebView is detached before destroy() so it is no longer in the layout when
            // it is torn down. Errors here only log, so the new WebView is still created.
            try {
                mainLayout.removeView(webView);
                webView.destroy();
            } catch (Exception ex) {
                Log.w("MainActivity", "移除旧WebView时出错", ex);
            }
            webView = null;
        }
        
        Log.d("MainActivity", "initWebView: 开始创建WebView");
        
        // 创建WebView实例
        webView = new WebView(this);
        // 新的WebView尚未加载任何页面（恢复的状态属于旧的WebView）
        isWebViewLoaded = false;
        
        // 设置WebView布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setVisibility(View.VISIBLE);  // 确保WebView可见
        
        // 将WebView添加到布局中的第一个位置
        if (mainLayout != null) {
            // Index 0 places the WebView first in the RelativeLayout's child order, so
            // loadingGroup and later overlays draw above it until onPageFinished brings it to the
            // front.
            mainLayout.addView(webView, 0);  // 添加到第一个位置，确保在loadingGroup下面
            Log.d("MainActivity", "initWebView: WebView已添加到布局，visibility=" + webView.getVisibility());
        }
        
        // 显示启动界面（loadingGroup），在页面加载完成后再隐藏
        loadingGroup = findViewById(R.id.loadingGroup);
        loadingGroup.setVisibility(View.VISIBLE);
        // The splash ignores system-window insets, so the image can extend under the status bar
        // and the cutout set up by setupImmersiveFullscreen.
        loadingGroup.setFitsSystemWindows(false);
        
        staticImage = findViewById(R.id.staticImage);
        spinningImage = findViewById(R.id.spinningImage);
        staticImage.setFitsSystemWindows(false);
        
        // 初始化并隐藏顶部安全区填充view
        safeAreaTopFill = findViewById(R.id.safeAreaTopFill);
        if (safeAreaTopFill != null) {
            safeAreaTopFill.setVisibility(View.GONE);
        }
        
        // 加载启动界面图片
        loadImages();
        
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        if (loadingProgressBar != null) {
            loadingProgressBar.setMax(100);
            loadingProgressBar.setProgress(0);
            // 设置进度条可见性与loadingGroup同步
            loadingProgressBar.setVisibility(loadingGroup.getVisibility());
            Log.d("MainActivity", "进度条初始化完成");
        }
        
        // 设置进度条文字可见性
        loadingProgressText = findViewById(R.id.loadingProgressText);
        if (loadingProgressText != null) {
            loadingProgressText.setVisibility(loadingGroup.getVisibility());
            Log.d("MainActivity", "进度条文字初始化完成");
        }
        
        // 计算进度条和文字的位置：放在loadingGroup高度的65%位置
        if (loadingGroup != null && loadingProgressBar != null) {
            // Posted so it runs after layout, when getHeight and getWidth hold real sizes.
            // Example: a 1080×2000 px group gives the bar width 864 px and topMargin 1300 px. A
            // zero size skips the repositioning and keeps the XML placement.
            loadingGroup.post(() -> {
                int loadingGroupHeight = loadingGroup.getHeight();
                int loadingGroupWidth = loadingGroup.getWidth();
                if (loadingGroupHeight > 0 && loadingGroupWidth > 0) {
                    // 计算loadingGroup高度的65%位置
                    int progressBarTopMargin = (int)(loadingGroupHeight * 0.65f);
                    
                    // 设置进度条位置：水平居中，距离顶部65%
                    FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) loadingProgressBar.getLayoutParams();
                    if (progressParams != null) {
                        // 设置宽度为loadingGroup宽度的80%
                        progressParams.width = (int)(loadingGroupWidth * 0.80f);
                        // 设置为水平居中
                        progressParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        progressParams.topMargin = progressBarTopMargin;
                        loadingProgressBar.setLayoutParams(progressParams);
                        Log.d("MainActivity", "进度条位置和大小设置完成: width=" + progressParams.width + ", topMargin=" + progressParams.topMargin);
                    }
                    
                    // 设置进度条文字位置：在进度条正上方，水平居中
                    if (loadingProgressText != null) {
                        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) loadingProgressText.getLayoutParams();
                        if (textParams != null) {
                            // 文字宽度也设置为80%，与进度条一致
                            textParams.width = (int)(loadingGroupWidth * 0.80f);
                            textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            // 文字高度根据字体大小计算
                            int textHeight = (int)loadingProgressText.getTextSize(); // 估算文字高度
                            // The text sits its text size plus 20 dp above the bar. Example:
                            // topMargin 1300, text size 42 px, density 3 → 1300 − 42 − 60 = 1198
                            // px.
                            int textTopMargin = progressBarTopMargin - textHeight - (int)(20 * getResources().getDisplayMetrics().density); // 进度条上方20dp
                            textParams.topMargin = textTopMargin;
                            loadingProgressText.setLayoutParams(textParams);
                            Log.d("MainActivity", "进度条文字位置设置完成: width=" + textParams.width + ", topMargin=" + textParams.topMargin);
                        }
                    }
                }
            });
        }

        // Deferred to the decor's next message so the insets controller exists by the time the
        // bars are hidden.
        getWindow().getDecorView().post(() -> {
            // 设置全屏模式（在 decorView 准备好后）
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                applyImmersiveFullscreen(decorView);
            }
        });

        // JavaScript, DOM storage and file access are needed by the page and the bridge. File URLs
        // may not read other file URLs, and mixed HTTP content on HTTPS pages is blocked.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSupportZoom(false);  // 禁用缩放
        
        // 性能优化：启用缓存和DOM存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  // 启用缓存
        webSettings.setDomStorageEnabled(true);  // 启用DOM存储API
        webSettings.setLoadsImagesAutomatically(true);  // 自动加载图片
        webSettings.setDatabaseEnabled(true);  // 启用数据库存储API
        webSettings.setAllowFileAccess(true);  // 允许访问文件
        webSettings.setAllowContentAccess(true);  // 允许访问内容提供者
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);  // file URL中的脚本不能读取其他file URL
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  // 不允许混合内容（HTTPS页面不加载HTTP资源）

        // 可调试构建中启用WebView调试功能
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        // IMPORTANT priority keeps the renderer process favoured, and waivedWhenNotVisible=true
        // drops that priority while the WebView is not visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
        // 使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // This must be set before loadCacheList and before any intercepted request, because both
        // build file paths from it.
        cacheDirPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/webview_cache/";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        webAppInterface = new WebAppInterface(this);
        // The page and the scripts built in this class, such as the back-button probe and
        // onInputFinish, reach native code under this name.
        webView.addJavascriptInterface(webAppInterface, "AndroidInterface");
        // Hardware acceleration stays on for the window as a whole. The software layer type set on
        // the WebView applies to that one view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // A new WebView starts untracked, so the first onPageFinished runs the first-load steps
        // again, including CheckFirstLoad.
        firstLoadFinished = false;
        
        // Rebuilds the in-memory index from files already on disk, so resources mirrored in an
        // earlier run are served from the first request onward.
        loadCacheList();

        // 设置WebViewClient：资源缓存拦截、错误日志和页面加载状态处理
        webView.setWebViewClient(new WebViewClient() {

            // Called on a WebView worker thread, not the UI thread. Returning super's null lets
            // the network serve the request, while a non-null response replaces it. The checks run
            // in this order: main frame, explicit non-default port, host not listed, excluded path
            // shapes, html2canvas requests, then the mirror lookup. A mirror miss starts a
            // background download so a later request can hit.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    String urlStr = request.getUrl().toString();
                    boolean isMainFrame = request.isForMainFrame();
                    
                    Log.d("MainActivity", "资源请求: " + urlStr + (isMainFrame ? " [MAIN_FRAME]" : ""));
                    
                    // 如果是主框架请求（主页面），使用网络加载，不拦截
                    if (isMainFrame) {
                        Log.d("MainActivity", "主页面请求，使用网络加载: " + urlStr);
                        return super.shouldInterceptRequest(view, request);
                    }
                    
                    // 如果URL是域名或IP加非标准端口的地址，使用系统默认处理
                    try {
                        URI uri = new URI(urlStr);
                        String host = uri.getHost();
                        int port = uri.getPort();
                        
                        // 非主页面请求：如果是域名或IP加端口的地址，不拦截，使用系统默认处理（让系统和H5进行交互）
                        if (host != null && port > 0 && port != 80 && port != 443) {
                            // 有主机名和非标准端口，可能是域名或IP加端口，使用系统默认处理
                            Log.d("MainActivity", "请求为域名或IP加端口的地址，交由系统处理: " + urlStr);
                            return super.shouldInterceptRequest(view, request);
                        }
                    } catch (Exception ex) {
                        // URI解析失败，可能是格式问题，不拦截
                        return super.shouldInterceptRequest(view, request);
                    }
                    
                    // 处理子资源请求（CSS、JS等），检查缓存
                    URL url = new URL(urlStr);
                    String host = url.getHost();
                    String path = url.getPath();
                    
                    if (path != null && path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    
                    // 构造资源路径：domain/path
                    String fileName = (host != null ? host : "") + (path != null && !path.isEmpty() ? "/" + path : "");
                    File cacheFile = new File(cacheDirPath + fileName);
                    
                    // 检查域名是否在缓存域名列表中
                    boolean domainMatched = (cachedDomainList != null && host != null)
                            && cachedDomainList.contains(host);

                    // Host matching is exact string equality against cachedDomainList. A null host
                    // counts as unmatched.
                    if(!domainMatched) {
                        // 域名不在缓存列表中，直接使用系统处理
                        Log.d("MainActivity", "域名不在缓存列表中，使用系统下载: " + host);
                        return super.shouldInterceptRequest(view, request);
                    }

                    // 过滤掉不应该拦截的特殊URL
                   if (fileName.isEmpty() || fileName.startsWith("@") || fileName.startsWith("node_modules/") ||
                        fileName.contains("?timestamp=") || fileName.contains(":") || fileName.contains("index.html") ||
                        fileName.lastIndexOf("/") == fileName.length() - 1 || fileName.contains("/?") ||
                        fileName.endsWith(".json")) {
                        // Empty keys, keys starting with @ or node_modules/, keys containing ':'
                        // or index.html, directory keys ending in '/' and .json files all stay on
                        // the network and are never downloaded into the mirror.
                        return super.shouldInterceptRequest(view, request);
                    }
                    // html2canvas requests get a 200 with CORS headers straight from the mirror
                    // file. This skips cacheList and the size check, and guessContentTypeFromName
                    // falls back to image/png. If the file cannot be opened the error is logged
                    // and the normal path below continues.
                    if(urlStr.contains("?source=html2canvas")){

                        try {
                            FileInputStream inputStream = new FileInputStream(cacheFile);
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Access-Control-Allow-Origin", "*");
                            headers.put("Access-Control-Allow-Headers", "X-Request-Source");

                            // 动态获取MIME类型
                            String mimeType = URLConnection.guessContentTypeFromName(urlStr);
                            if (mimeType == null) {
                                mimeType = "image/png"; // 防止MIME类型为空导致渲染失败
                            }
                            return new WebResourceResponse(
                                    mimeType,
                                    "UTF-8",
                                    200,
                                    "OK",
                                    headers,
                                    inputStream
                            );
                        } catch (Exception e) {
                            Log.e("WebView", "Intercept error: " + e.getMessage());
                        }
                    }

                    // 检查缓存列表中是否有该资源，且文件实际存在
                    boolean isCached = cacheList.contains(fileName) && cacheFile.exists();
                    
                    // A hit needs both a key in cacheList and a file still present on disk, so
                    // files removed by clearCache stop matching even before cacheList is cleared.
                    if (isCached) {
                        // 验证文件大小是否大于100字节
                        long fileSize = cacheFile.length();
                        // Files of 100 bytes or fewer are treated as invalid and fetched again,
                        // which matches downloadFile's own minimum of more than 100 bytes.
                        if (fileSize > 100) {
                            // 从本地缓存读取资源
                            try {
                                WebResourceResponse response = getLocalResource(cacheFile);
                                if (response != null) {
                                    Log.d("MainActivity", "使用本地缓存资源: " + fileName + " (大小: " + fileSize + " bytes)");
                                    return response;
                                } else {
                                    Log.w("MainActivity", "缓存文件读取失败，回退到网络: " + fileName);
                                }
                            } catch (Exception e) {
                                Log.e("MainActivity", "读取缓存文件出错，回退到网络: " + fileName, e);
                            }
                        } else {
                            Log.w("MainActivity", "缓存文件无效（大小: " + fileSize + " bytes），回退到网络: " + fileName);
                            // 文件无效，不删除，继续使用网络资源，保留无效缓存文件
                        }
                    }
                    
                    // 资源未缓存或缓存文件无效，触发下载到本地
                    Log.d("MainActivity", "资源未缓存或缓存无效，触发下载: " + fileName);
                    
                    // 使用子线程下载资源文件，不阻塞WebView加载
                    if (!downloadingFiles.contains(fileName)) {
                        // The contains check only skips obvious duplicates. downloadFile's add()
                        // on the synchronized set is what stops two threads fetching one key. Each
                        // miss otherwise starts a new thread.
                        new Thread(() -> {
                            downloadFile(urlStr, cacheDirPath);
                        }).start();
                    } else {
                        Log.d("MainActivity", "文件正在下载中，跳过重复下载: " + fileName);
                    }
                } catch (Exception e) {
                    // 出现异常时回退到网络加载
                }

                // 回退到网络加载原始资源
                return super.shouldInterceptRequest(view, request);
            }

            // Only logs. No loading flag, timer or splash state changes here; those stay with
            // onPageFinished and timeoutRunnable.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String errorDescription = error.getDescription().toString();
                int errorCode = error.getErrorCode();
                String errorUrl = request != null ? request.getUrl().toString() : "unknown";
                boolean isMainFrame = request != null && request.isForMainFrame();
                
                Log.e("MainActivity", "onReceivedError - URL: " + errorUrl);
                Log.e("MainActivity", "onReceivedError - ErrorCode: " + errorCode);
                Log.e("MainActivity", "onReceivedError - Description: " + errorDescription);
                Log.e("MainActivity", "onReceivedError - isMainFrame: " + isMainFrame);
                
                // 如果是主页面加载失败，需要特别处理
                if (isMainFrame) {
                    Log.e("MainActivity", "⚠️ 主页面加载失败，这可能是白屏问题的原因！");
                }
                
                Log.e("WebViewError", error.getDescription().toString());

            }
            
            // Logs HTTP status errors for main and sub-resources alike and changes no state.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                String errorUrl = request != null ? request.getUrl().toString() : "unknown";
                boolean isMainFrame = request != null && request.isForMainFrame();
                
                Log.e("MainActivity", "onReceivedHttpError - URL: " + errorUrl);
                Log.e("MainActivity", "onReceivedHttpError - StatusCode: " + statusCode);
                Log.e("MainActivity", "onReceivedHttpError - isMainFrame: " + isMainFrame);
                
                Log.e("WebViewHttpError", "HTTP Error: " + statusCode + ", URL: " + errorUrl);
            }

            // cancel() makes the request fail like a network error, with no prompt shown to the
            // user.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时拒绝加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebView内部跳转拦截：判断是否为首次页面加载
                if (!isFirstPageLoad && isWebViewLoaded && currentUrl != null && !currentUrl.isEmpty()) {
                    // 已经完成首次加载，检查是否只是H5刷新当前页面

                    String newUrl = request.getUrl().toString();
                    // 获取URL路径（去掉查询参数和fragment）进行比较
                    String currentBasePath = currentUrl.split("\\?")[0].split("#")[0];
                    String newBasePath = newUrl.split("\\?")[0].split("#")[0];
                    
                    // 如果URL基础路径相同，说明是H5主动刷新（只是时间戳变化），不需要重新加载
                    // 这个检查只针对主页面
                    if (newBasePath.equals(currentBasePath) && request.isForMainFrame()) {
                        Log.d("MainActivity", "检测到H5主动刷新（仅时间戳变化），阻止主页面重新加载: " + newUrl);
                        return true;  // 阻止主页面重新加载
                    }
                }
                
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Only a first load, or any load while isWebViewLoaded is false, is timed. Any queued
            // timeout is removed before reposting so two timers never overlap. Later navigations
            // leave timers and the splash untouched.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("MainActivity", "onPageStarted - URL: " + url + ", isFirstPageLoad: " + isFirstPageLoad + ", isWebViewLoaded: " + isWebViewLoaded);
                
                // 检查是否是首次页面加载
                if (isFirstPageLoad || !isWebViewLoaded) {
                    isPageLoading = true;
                    errTimes = 0;
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);

                    if (isFirstPageLoad && loadingGroup != null) {
                        // 首次页面加载，显示闪屏
                        loadingGroup.setVisibility(View.VISIBLE);
                        Log.d("MainActivity", "首次页面加载，显示闪屏");
                        // 首次加载时也隐藏安全区填充view
                        if (safeAreaTopFill != null) {
                            safeAreaTopFill.setVisibility(View.GONE);
                        }
                        // 首次加载时重置并显示进度条
                        if (loadingProgressBar != null) {
                            loadingProgressBar.setProgress(0);
                            loadingProgressBar.setVisibility(View.VISIBLE);
                            Log.d("MainActivity", "页面开始加载，重置进度条为0%");
                        }
                        // 显示进度条文字
                        if (loadingProgressText != null) {
                            loadingProgressText.setVisibility(View.VISIBLE);
                            Log.d("MainActivity", "显示进度条文字");
                        }
                    } else {
                        Log.d("MainActivity", "非首次页面加载，不显示闪屏");
                    }
                } else {
                    // 内部导航或刷新，不显示闪屏，保持当前状态
                    Log.d("MainActivity", "检测到 H5 内部导航/刷新，不显示闪屏，保持当前状态");
                }
            }

            // For a first load this reports appstart_web_end with the elapsed time since
            // pageLoadStartTime, stops the timer, hides the splash, reapplies immersive mode and
            // runs CheckFirstLoad once. It then sets isWebViewLoaded and clears isFirstPageLoad,
            // so later finishes take the short branch at the top.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("MainActivity", "onPageFinished - URL: " + url + ", isFirstPageLoad: " + isFirstPageLoad + ", isWebViewLoaded: " + isWebViewLoaded);
                
                // 检查页面内容是否真的加载了（用于诊断白屏问题）
                view.evaluateJavascript("(function(){return document.body?document.body.innerHTML.length:0;})()", 
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d("MainActivity", "onPageFinished: 页面内容长度检查结果: " + value);
                            // evaluateJavascript returns its result as JSON text, so the length
                            // can arrive as 0 or as a quoted "0"; both forms count as an empty
                            // body.
                            if (value != null && (value.equals("0") || value.equals("\"0\""))) {
                                Log.e("MainActivity", "警告：页面内容为空，可能是白屏问题！");
                            }
                        }
                    });
                
                // 检查是否是首次页面加载完成，或者是内部导航
                if (!isFirstPageLoad && isWebViewLoaded) {
                    // 内部导航完成，不需要闪屏的剩余操作
                    Log.d("MainActivity", "检测到 H5 内部导航/刷新完成，跳过首次加载的后续操作");
                    // Internal navigation still clears the loading flag and any timeout that
                    // onPageStarted may have posted while isWebViewLoaded was false.
                    isPageLoading = false;
                    handler.removeCallbacks(timeoutRunnable);
                    // 确保loadingGroup已隐藏
                    if (loadingGroup != null) {
                        loadingGroup.setVisibility(View.GONE);
                    }
                    return;
                }
                
                // 计算页面加载完成时间
                long pageLoadDuration = System.currentTimeMillis() - pageLoadStartTime;
                Log.d("MainActivity", "网页加载完成时间: " + pageLoadDuration + "ms");
                if (WJGameSDK.getInstance() != null){
                    JSONObject eventData;
                    try {
                        eventData = new JSONObject().put("duration", pageLoadDuration);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    WJGameSDK.getInstance().eventReport("appstart_web_end", eventData);
                }

                isPageLoading = false;
                handler.removeCallbacks(timeoutRunnable);
                
                // 确保WebView设置为可见
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    Log.d("MainActivity", "onPageFinished: 设置WebView可见，当前visibility=" + webView.getVisibility());
                }
                
                // 页面加载完成，将进度条设置为100%
                if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setProgress(100);
                    Log.d("MainActivity", "页面加载完成，进度条设置为100%");
                }
                
                // 隐藏整个闪屏布局和进度条
                if (loadingGroup != null) {
                    if (loadingProgressBar != null) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    if (loadingProgressText != null) {
                        loadingProgressText.setVisibility(View.GONE);
                    }
                    loadingGroup.setVisibility(View.GONE);
                    Log.d("MainActivity", "onPageFinished: 隐藏闪屏、进度条和文字");
                }
                
                // 重新应用沉浸式全屏（页面加载完成后可能需要重新应用）
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    applyImmersiveFullscreen(decorView);
                }

                // CheckFirstLoad needs the page's scripts loaded, because handleIntent calls
                // window.FromApp. Guarding on firstLoadFinished limits it to the first finish of
                // this WebView.
                if (!firstLoadFinished) {
                    firstLoadFinished = true;
                    CheckFirstLoad();
                }
                
                // 标记 WebView 已加载过，后续的 URL 跳转视为内部导航
                isWebViewLoaded = true;
                // 标记首次页面加载已完成
                if (isFirstPageLoad) {
                    isFirstPageLoad = false;
                    Log.d("MainActivity", "首次页面加载完成，后续不再显示闪屏");
                }
                
                // 当loadingGroup隐藏时，更新安全区填充view
                if (loadingGroup != null && loadingGroup.getVisibility() != View.VISIBLE) {
                    updateSafeAreaTopFill();
                }

                CancelTimer();// 页面加载完成后，取消超时定时器
                
                // 强制刷新WebView，确保内容显示
                if (webView != null) {
                    // Runs on a later message, after the current layout pass. bringChildToFront
                    // moves the WebView above siblings added before it, reversing the index-0
                    // placement from initWebView, and loadingGroup is hidden again in the same
                    // step.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            webView.setAlpha(1.0f);  // 确保不透明
                            // 确保WebView在父容器的最前面
                            ViewGroup parent = (ViewGroup) webView.getParent();
                            if (parent != null) {
                                parent.bringChildToFront(webView);
                            }
                            webView.invalidate();
                            Log.d("MainActivity", "onPageFinished: 强制刷新WebView，visibility=" + webView.getVisibility() + ", alpha=" + webView.getAlpha());
                            // 确保loadingGroup被隐藏
                            if (loadingGroup != null) {
                                loadingGroup.setVisibility(View.GONE);
                                Log.d("MainActivity", "onPageFinished: 确保loadingGroup隐藏，visibility=" + loadingGroup.getVisibility());
                            }
                        }
                    });
                }
            }
        });


        // 设置 WebChromeClient，处理 JavaScript 弹框和网页加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true marks the message as handled. Every console line is logged at error
            // level under WebViewJS, whatever its real level.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                super.onConsoleMessage(consoleMessage);
                Log.e("WebViewJS", consoleMessage.message());
                return true;
            }

            // Returning true tells WebView the dialog is handled natively. The dialog cannot be
            // cancelled, so its button is the only way out, and that button confirms the JsResult.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            // OK maps to confirm() true and Cancel to false in the page's confirm(). The dialog
            // cannot be dismissed any other way.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Confirm")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            // OK returns the edited text to the page's prompt(), while Cancel makes prompt()
            // return null.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                final EditText editText = new EditText(MainActivity.this);
                editText.setText(defaultValue);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Prompt")
                        .setMessage(message)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm(editText.getText().toString()))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }




            // Opens a system picker limited to images and ignores fileChooserParams. The callback
            // is kept in uploadMessage and answered in onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessage = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            // 网页加载进度回调
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                
                // 更新进度条
                Log.d("MainActivity", "onProgressChanged: " + newProgress + "%");
                // The bar follows page progress only while the splash is visible during the first
                // load. Later navigations report progress but leave the bar alone.
                if (loadingProgressBar != null && loadingGroup != null && loadingGroup.getVisibility() == View.VISIBLE) {
                    // 只在首次页面加载时更新进度条
                    if (isFirstPageLoad) {
                        loadingProgressBar.setProgress(newProgress);
                        // 如果进度达到100%，确保进度条显示完整
                        if (newProgress >= 100) {
                            loadingProgressBar.setProgress(100);
                            Log.d("MainActivity", "页面加载进度达到100%");
                        }
                    }
                }
            }

            // Page camera or microphone requests are granted only after consent and the matching
            // system permissions. Example: VIDEO and AUDIO requested, CAMERA held, RECORD_AUDIO
            // missing → only RECORD_AUDIO is requested under 2002 and the decision waits for the
            // result. Resources other than video or audio capture do not affect the check and are
            // granted along with the rest.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 首先检查隐私权限是否已同意
                if (!isPrivacyPermissionAgreed()) {
                    request.deny();
                    Log.w("MainActivity", "隐私权限未同意，拒绝WebView权限请求: " + Arrays.toString(request.getResources()));
                    return;
                }
                
                // 检查需要哪些系统权限
                String[] resources = request.getResources();
                boolean needCamera = false;
                boolean needAudio = false;
                for (String resource : resources) {
                    if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        needCamera = true;
                    } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        needAudio = true;
                    }
                }
                
                // 检查系统权限是否已授予
                boolean hasCameraPermission = !needCamera || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean hasAudioPermission = !needAudio || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                
                if (hasCameraPermission && hasAudioPermission) {
                    // 系统权限已授予，直接授予WebView权限
                    request.grant(request.getResources());
                    Log.d("MainActivity", "WebView权限请求已授予（系统权限已存在）: " + Arrays.toString(request.getResources()));
                } else {
                    // 系统权限未授予，需要先请求系统权限，然后再授予WebView权限
                    // 保存待处理的权限请求
                    pendingWebViewPermissionRequest = request;
                    
                    // 只申请尚未授予的系统权限
                    String[] permissionsToRequest;
                    int requestCode;
                    
                    // Both missing share code 2001 with camera-only, so the result handler treats
                    // them alike. Any denial in grantResults denies the whole page request.
                    if (!hasCameraPermission && !hasAudioPermission) {
                        // 相机和音频权限都未授予
                        permissionsToRequest = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                        };
                        requestCode = REQUEST_WEBVIEW_CAMERA_PERMISSION;
                    } else if (!hasCameraPermission) {
                        // 只缺相机权限
                        permissionsToRequest = new String[]{Manifest.permission.CAMERA};
                        requestCode = REQUEST_WEBVIEW_CAMERA_PERMISSION;
                    } else {
                        // 只缺音频权限
                        permissionsToRequest = new String[]{Manifest.permission.RECORD_AUDIO};
                        requestCode = REQUEST_WEBVIEW_MICROPHONE_PERMISSION;
                    }
                    
                    Log.d("MainActivity", "需要先申请系统权限，延迟授予WebView权限: " + Arrays.toString(permissionsToRequest));
                    ActivityCompat.requestPermissions(MainActivity.this, permissionsToRequest, requestCode);
                }
            }


        });

        // The new WebView has no page to deliver a push token to yet, so the flag is cleared and a
        // later InitPushSdk call will register again.
        isUMengInitialized = false;

        // 无论是否显示服务器选择列表，都先初始化配置
        ConfigManager configManager = ConfigManager.getInstance();
        // Initializing with environment 0 here only reads showServerList and showDebugLog.
        // initConfigAndLoadUrl calls initConfig again with the chosen environment.
        configManager.reset();
        // 使用服务器选择列表中的默认服务器索引0作为初始值
        int selectedServerIndex = 0;
        boolean configLoaded = configManager.initConfig(this, selectedServerIndex, BuildConfig.VERSION_NAME, channel_code);
        if (configLoaded) {
            showServerList = configManager.showServerList();
            showDebugLog = configManager.showDebugLog();
        }
        
        // 如果显示服务器选择列表，显示选择对话框；否则直接加载URL
        if (showServerList) {
            showServerSelectionDialog();
        } else {
            initConfigAndLoadUrl(0);
        }
        registerShanYanReceivers();
        
        // 初始化性能监控器
        performanceMonitor = new PerformanceMonitor(this);
    }

    /**
     * A picker that cannot be cancelled. The tapped row index maps through envValues to an
     * environment number for initConfigAndLoadUrl, so nothing loads until a row is chosen.
     */
    private void showServerSelectionDialog() {
        // 服务器环境列表
        String[] serverList = {
            "0-正式服",
            "1-外网测试服", 
            "2-内网测试服",
            "3-开发环境",
            "4-wetest"
        };
        
        // 对应的环境值
        final int[] envValues = {0, 1, 2, 3, 4};
        
        new AlertDialog.Builder(this)
            .setTitle("选择服务器版本")
            .setItems(serverList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectedEnv = envValues[which];
                    Log.d("MainActivity", "用户选择了服务器环境: " + selectedEnv + " (" + serverList[which] + ")");
                    
                    // 初始化配置并开始加载URL
                    initConfigAndLoadUrl(selectedEnv);
                    dialog.dismiss();
                }
            })
            .setCancelable(false)
            .create()
            .show();
    }
    
    /**
     * Resolves the H5 and update URLs from ConfigManager, or falls back to the defaults, and
     * appends a millisecond timestamp. It loads the page unless this WebView already shows the
     * same host, then starts the forced-update check.
     */
    private void initConfigAndLoadUrl(int selectedEnv) {
        String version = BuildConfig.VERSION_NAME;
        
        Log.d("MainActivity", "初始化配置 - 环境值 ENV = " + selectedEnv + ", 应用版本号 = " + version);
        
        ConfigManager configManager = ConfigManager.getInstance();
        
        // 非正式环境时先重置配置
        if (selectedEnv != 0) {
            // Environment 0 keeps the config that initWebView already loaded. Any other
            // environment resets first so initConfig starts from a clean state.
            configManager.reset();
        }
        
        // 初始化配置（传入环境值和版本号）
        boolean configLoaded = configManager.initConfig(this, selectedEnv, version, channel_code);
        
        if (configLoaded) {
            // 从配置管理器获取URL
            String h5Url = configManager.getCurrentUrl();
            String checkUrl = configManager.getCheckUpdateUrl();
            showServerList = configManager.showServerList();
            showDebugLog = configManager.showDebugLog();
            
            // 如果配置中有有效的 URL，则使用它；否则使用默认值
            if (h5Url != null && !h5Url.isEmpty()) {
                // 根据 h5_url 的形式为两个 URL 添加时间戳参数
                if (h5Url.contains("?t=")) {
                    currentUrl = h5Url + System.currentTimeMillis();
                    checkUpdateUrl = checkUrl + System.currentTimeMillis();
                } else if (h5Url.contains("?")) {
                    currentUrl = h5Url + "&t=" + System.currentTimeMillis();
                    checkUpdateUrl = checkUrl + "&t=" + System.currentTimeMillis();
                } else {
                    currentUrl = h5Url + "?t=" + System.currentTimeMillis();
                    checkUpdateUrl = checkUrl + "?t=" + System.currentTimeMillis();
                }

                Log.d("MainActivity", "从配置管理器获取 H5 URL: " + currentUrl);
                Log.d("MainActivity", "从配置管理器获取 更新配置 URL: " + checkUpdateUrl);
            } else {
                // 配置中没有 h5_url，使用默认值并添加时间戳参数
                currentUrl = "https://h5.example/?t="+System.currentTimeMillis();
                Log.w("MainActivity", "配置中没有 h5_url，使用默认 URL: " + currentUrl);

                checkUpdateUrl = "https://update.example/apk/version.json?t="+System.currentTimeMillis();
                Log.w("MainActivity", "配置中没有 更新配置，使用默认更新配置 URL: " + checkUpdateUrl);
            }
        } else {
            // 配置加载失败，使用默认值并添加时间戳参数
            currentUrl = "https://h5.example/?t="+System.currentTimeMillis();
            Log.e("MainActivity", "配置加载失败，使用默认 URL: " + currentUrl);

            checkUpdateUrl = "https://update.example/apk/version.json?t="+System.currentTimeMillis();
            Log.w("MainActivity", "配置加载失败，使用默认更新配置 URL: " + checkUpdateUrl);
        }

        Log.e("MainActivity", "loadUrlInWebView init webView URL = " + currentUrl);
        
        // 设置原始域名
        try {
            // initialDomain is the host of currentUrl, used by the check below to decide whether
            // the WebView already shows this site.
            if (!currentUrl.isEmpty()) {
                URL url = new URL(currentUrl);
                initialDomain = url.getHost();
                Log.d("MainActivity", "设置原始域名: " + initialDomain);
            }
        } catch (Exception e) {
            Log.w("MainActivity", "Failed to set initialDomain", e);
        }
        
        // 检查WebView是否已经加载了相同的URL（防止重复加载）
        boolean shouldLoad = !isWebViewLoaded;
        // isWebViewLoaded is static, but initWebView resets it for each new WebView. Once it is
        // true, the URL check below is skipped and the page is not loaded again.
        if (shouldLoad) {
            // 额外检查：如果WebView已经有内容且不是空白页，可能已经加载过
            try {
                // getUrl returns the last committed URL of this WebView. A substring match on the
                // host counts as already loaded and skips loadUrl.
                String currentWebViewUrl = webView.getUrl();
                if (currentWebViewUrl != null && !currentWebViewUrl.isEmpty() && 
                    currentWebViewUrl.contains(initialDomain)) {
                    // WebView已经加载了相同域名的URL，跳过重复加载
                    Log.d("MainActivity", "WebView already has content for domain " + initialDomain + ", skipping reload");
                    isWebViewLoaded = true;
                    shouldLoad = false;
                } else {
                    Log.d("MainActivity", "WebView content not found or from different domain, will reload");
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error checking WebView URL, will reload", e);
            }
        }
        
        if (shouldLoad) {
            Log.d("MainActivity", "Loading URL: " + currentUrl);
            // pageLoadStartTime is only set when a load is actually issued. onPageFinished reports
            // the difference as the web start duration.
            pageLoadStartTime = System.currentTimeMillis(); // 记录加载开始时间
            
            // 添加appstart_web_begin事件
            if (WJGameSDK.getInstance() != null) {
                WJGameSDK.getInstance().eventReport("appstart_web_begin", null);
            }
            
            webView.loadUrl(currentUrl);
        } else {
            // WebView已经加载过相同URL，需要隐藏loading界面
            Log.d("MainActivity", "Skipping loadUrl, WebView already loaded with valid content");
            // With no load issued, onPageStarted and onPageFinished will not hide the splash, so
            // it is hidden here directly.
            if (loadingGroup != null) {
                loadingGroup.setVisibility(View.GONE);
            }
        }

        // 检查版本更新
        if (checkUpdateUrl != null && !checkUpdateUrl.isEmpty()) {
            Log.d("MainActivity", "开始检查更新，URL: " + checkUpdateUrl);
            // The update check runs after the page load was issued, so both proceed in parallel.
            ForceUpdateManager.checkUpdate(this, checkUpdateUrl);
        } else {
            Log.w("MainActivity", "checkUpdateUrl 为空，跳过更新检查");
        }
    }

    /**
     * 启动性能监控
     */
    private void startPerformanceMonitoring() {
        // 定期打印性能报告
        Handler handler = new Handler();
        // Reposts itself every 5000 ms on a handler bound to the calling thread's looper, logging
        // the PerformanceMonitor summary each time.
        Runnable performanceReporter = new Runnable() {
            @Override
            public void run() {
                Log.d("Performance", performanceMonitor.getPerformanceSummary().toString());
                handler.postDelayed(this, 5000); // 每5秒输出一次
            }
        };
        
        handler.post(performanceReporter);
    }

    /**
     * Shows a native EditText for page text entry, building the overlay on first use. 'multiline'
     * allows up to 16 lines; password, number, date, time and datetime map to their input types,
     * and anything else is plain text. The listener gets the text on IME Done or Send, or null
     * when focus leaves first.
     */
    void startInput(String msg, String type, OnInputEndListener listener) {
        Log.d("MainActivity", "startInput");
        if (editText == null) {
            ViewGroup rootLayout = findViewById(R.id.activity_main);
            inputLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The layer fills the root and is clickable and focusable in touch mode, so a tap
            // outside the field lands on it instead of the WebView. Taking focus from the EditText
            // ends the session through the focus listener.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rootLayout.addView(inputLayout, params);

            inputLayout.setFocusable(true);
            inputLayout.setFocusableInTouchMode(true);
            inputLayout.setClickable(true);

            editText = new EditText(this);
            editText.setBackgroundResource(R.drawable.editext_bg);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The left and right cutout insets become horizontal margins so a side cutout does not
            // hide the field. A missing key or bad JSON leaves the margins at 0.
            String safeAreaJson = webAppInterface.getSafeAreaHost();
            try {
                JSONObject json = new JSONObject(safeAreaJson);
                int left = json.getInt("left");
                int right = json.getInt("right");
                params2.setMargins(left, 0, right, 0);
            } catch (JSONException e) {
                // 安全区域信息无效时不设置边距
            }

            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            inputLayout.addView(editText, params2);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
        // type is compared case-insensitively. Multi-line mode keeps whatever IME options were set
        // by an earlier single-line session.
        if (type.equalsIgnoreCase("multiline")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setSingleLine(false);
            editText.setMaxLines(16);
            editText.setBackgroundResource(R.drawable.editext_bg);
        } else {
            // Set before the input type: setSingleLine replaces the password masking.
            editText.setSingleLine(true);
            if (type.equalsIgnoreCase("password"))
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            else if (type.equalsIgnoreCase("number"))
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else if (type.equalsIgnoreCase("date"))
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            else if (type.equalsIgnoreCase("time"))
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
            else if (type.equalsIgnoreCase("datetime"))
                editText.setInputType(InputType.TYPE_CLASS_DATETIME);
            else
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // IME_ACTION_DONE makes the keyboard's action key report Done to onEditorAction, and
            // NO_FULLSCREEN keeps the extracted fullscreen editor from covering the game.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        }
        // inputFinished must be false before toggleSoftInput runs, because that flag, not the
        // keyboard state, chooses between showing and hiding.
        editText.setText(msg);
        inputLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        editText.requestFocusFromTouch();
        inputFinished = false;
        toggleSoftInput(editText);
        // Both listeners are set again on every call, replacing the previous ones, so each session
        // reports to its own OnInputEndListener.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (inputFinished)
                    return;
                if (!hasFocus) {
                    inputFinished = true;
                    toggleSoftInput(editText);
                    editText.clearFocus();
                    inputLayout.setVisibility(View.GONE);
                    listener.onFinish(null);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputFinished)
                    return false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    inputFinished = true;
                    String text = v.getText().toString();
                    toggleSoftInput(editText);
                    editText.clearFocus();
                    inputLayout.setVisibility(View.GONE);
                    listener.onFinish(text);
                }
                // Returning false lets the default editor action run as well; the session has
                // already been closed above for Done or Send.
                return false;
            }
        });
    }

    /**
     * The direction comes from inputFinished rather than the keyboard's current state: true
     * hides, false shows.
     */
    void toggleSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (inputFinished)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        else
            imm.showSoftInput(view, 0);
    }

    /**
     * Wraps an asset stream with a fixed font/otf MIME type whatever the file is. Returns null
     * when the asset cannot be opened.
     */
    @Nullable
    private WebResourceResponse getAssetResource(String path) {
        try {
            InputStream is = getApplicationContext().getAssets().open(path);
            return new WebResourceResponse("font/otf", "utf-8", is);
        } catch (IOException e) {
            Log.e("MainActivity", "读取 Assets 资源失败: " + path, e);
            return null;
        }
    }

    /**
     * 加载缓存列表（递归扫描缓存目录）
     */
    private void loadCacheList() {
        // Scans the mirror folder once per WebView creation. Keys are paths relative to
        // cacheDirPath, for example .../webview_cache/h.example/a.png → h.example/a.png. A missing
        // folder leaves cacheList as it was.
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }

        // 清空当前缓存列表
        cacheList.clear();
        
        loadFilesRecursively(cacheDir, cacheDirPath.length());
        
        Log.d("MainActivity", "缓存列表加载完成，共 " + cacheList.size() + " 个文件");
    }

    /**
     * 递归加载目录下的所有文件到缓存列表
     */
    private void loadFilesRecursively(File dir, int basePathLength) {
        // listFiles returns null for unreadable directories, and such branches are skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                // 转换为相对路径
                String absolutePath = file.getAbsolutePath();
                // basePathLength is the length of cacheDirPath including its trailing slash, so
                // the substring starts at the host segment.
                String relativePath = absolutePath.substring(basePathLength);
                // 统一使用 / 作为分隔符
                relativePath = relativePath.replace("\\", "/");
                cacheList.add(relativePath);
            } else if (file.isDirectory()) {
                loadFilesRecursively(file, basePathLength);
            }
        }
    }

    /**
     * 读取本地缓存文件并返回 WebResourceResponse
     * @param cachedFile 缓存文件
     * @return WebResourceResponse，读取失败时返回 null
     */
    @Nullable
    private WebResourceResponse getLocalResource(File cachedFile) {
        // Returns a response backed by an open FileInputStream, with the MIME type from
        // getMimeType and a fixed utf-8 charset. A missing or empty file, or any exception,
        // returns null so the caller falls back to the network.
        try {
            if (!cachedFile.exists() || !cachedFile.isFile()) {
                Log.w("MainActivity", "缓存文件不存在或不是文件: " + cachedFile.getAbsolutePath());
                return null;
            }

            // 确保文件大小 > 0
            long fileSize = cachedFile.length();
            if (fileSize <= 0) {
                Log.w("MainActivity", "缓存文件大小为0: " + cachedFile.getAbsolutePath());
                return null;
            }

            FileInputStream fis = new FileInputStream(cachedFile);
            String mimeType = getMimeType(cachedFile.getName());
            WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", fis);
            Log.d("MainActivity", "成功读取缓存文件: " + cachedFile.getAbsolutePath() + " (大小: " + fileSize + " bytes)");
            return response;
        } catch (IOException e) {
            Log.e("MainActivity", "读取本地文件失败: " + cachedFile.getAbsolutePath(), e);
            return null;
        } catch (Exception e) {
            Log.e("MainActivity", "创建 WebResourceResponse 失败: " + cachedFile.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * 根据文件名获取 MIME 类型
     *
     * @param fileName 文件名
     * @return MIME 类型字符串
     */
    private String getMimeType(String fileName) {
        // Suffix match in order of the branches. .woff2 needs its own test because x.woff2 does
        // not end with .woff. Unknown suffixes give application/octet-stream.
        if (fileName.endsWith(".otf")) {
            return "font/otf";
        } else if (fileName.endsWith(".ttf")) {
            return "font/ttf";
        } else if (fileName.endsWith(".woff")) {
            return "font/woff";
        } else if (fileName.endsWith(".woff2")) {
            return "font/woff2";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else if (fileName.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (fileName.endsWith(".js")) {
            return "application/javascript";
        } else if (fileName.endsWith(".css")) {
            return "text/css";
        } else if (fileName.endsWith(".html")) {
            return "text/html";
        } else if (fileName.endsWith(".json")) {
            return "application/json";
        } else {
            return "application/octet-stream";
        }
    }

    /**
     * 请求初始化一键登录
     */
    public void initShanYan() {
        // Public entry for native callers. It registers the receiver and asks the init service to
        // start.
        requestShanYanInit();
    }

    public void initWeiXinSdk(){
        requestWxSdkInit();
    }

    /**
     * The service reports through wxSdkInitResultReceiver, which updates wxSdkInitialized and
     * notifies the page.
     */
    private void requestWxSdkInit() {
        Log.d("MainActivity", "requestWxSdkInit invoked");
        WxSdkInitService.requestInit(this, wxSdkInitResultReceiver);
    }

    /**
     * Built with JSONObject so the message text is escaped. The && guard turns a page without
     * onWxSdkInitResult into a no-op instead of a script error.
     */
    private void emitWxSdkInitResult(boolean success, int code, @Nullable String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("success", success);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            String js = "window.onWxSdkInitResult && window.onWxSdkInitResult(" + payload.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitWxSdkInitResult error", e);
        }
    }

    private void requestShanYanInit() {
        Log.d("MainActivity", "requestShanYanInit invoked");
        // Registering first means a broadcast sent by the service finds the receiver already in
        // place. The ResultReceiver is a second path for the same events.
        registerShanYanReceivers();
        ShanYanInitService.requestInit(this, shanYanInitResultReceiver);
    }

    /**
     * Idempotent: a second call returns while the receiver exists, and onDestroy unregisters it
     * and clears the field. On API 33+ RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts
     * sent by other apps.
     */
    private void registerShanYanReceivers() {
        if (shanYanInitReceiver != null) {
            return;
        }
        Log.d("MainActivity", "registerShanYanReceivers");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHANYAN_INIT_RESULT);
        filter.addAction(ACTION_SHANYAN_PREFETCH_RESULT);

        shanYanInitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                Log.d("MainActivity", "received action: " + action);
                if (ACTION_SHANYAN_INIT_RESULT.equals(action)) {
                    boolean success = intent.getBooleanExtra("success", false);
                    int code = intent.getIntExtra("code", -1);
                    String message = intent.getStringExtra("message");
                    emitShanYanInitResult(success, code, message);
                } else if (ACTION_SHANYAN_PREFETCH_RESULT.equals(action)) {
                    boolean success = intent.getBooleanExtra("success", false);
                    int code = intent.getIntExtra("code", -1);
                    String message = intent.getStringExtra("message");
                    emitShanYanPrefetchResult(success, code, message);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shanYanInitReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shanYanInitReceiver, filter);
        }
    }

    /**
     * shanYanInitialized follows the latest init result, so a failed re-init makes
     * startOneKeyLogin refuse again.
     */
    private void emitShanYanInitResult(boolean success, int code, @Nullable String message) {
        Log.d("MainActivity", "emitShanYanInitResult success=" + success + ", code=" + code + ", message=" + message);
        shanYanInitialized = success;
        try {
            JSONObject payload = new JSONObject();
            payload.put("success", success);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            String js = "window.onOneKeyLoginInitResult && window.onOneKeyLoginInitResult(" + payload.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitShanYanInitResult error", e);
        }
    }

    private void emitShanYanPrefetchResult(boolean success, int code, @Nullable String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("success", success);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            String js = "window.onOneKeyLoginPrefetchResult && window.onOneKeyLoginPrefetchResult(" + payload.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitShanYanPrefetchResult error", e);
        }
    }

    /**
     * Null optional fields are left out of the payload rather than sent as JSON null. status and
     * code are always present.
     */
    private void emitOneKeyLoginResult(String status, int code, @Nullable String message,
                                       @Nullable String token, @Nullable String accountName,
                                       @Nullable Boolean isActivation) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("status", status);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            if (token != null) {
                payload.put("token", token);
            }
            if (accountName != null) {
                payload.put("accountName", accountName);
            }
            if (isActivation != null) {
                payload.put("isActivation", isActivation.booleanValue());
            }
            String js = "window.onOneKeyLoginResult && window.onOneKeyLoginResult(" + payload.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitOneKeyLoginResult error", e);
        }
    }

    /**
     * Same payload rules as emitOneKeyLoginResult, plus loginType and openId. It is also used for
     * the fail 2002 reply in wxLogin.
     */
    private void emitWxLoginResult(String status, int code, @Nullable String message,
                                       @Nullable String token, @Nullable String accountName,
                                       @Nullable String loginType, @Nullable String openId, @Nullable Boolean isActivation) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("status", status);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            if (token != null) {
                payload.put("token", token);
            }
            if (accountName != null) {
                payload.put("accountName", accountName);
            }
            if (loginType != null) {
                payload.put("loginType", loginType);
            }
            if (openId != null) {
                payload.put("openId", openId);
            }
            if (isActivation != null) {
                payload.put("isActivation", isActivation.booleanValue());
            }
            Log.e("MainActivity", "emitWxLoginResult status=" + status + ", code=" + code);

            String js = "window.onWxLoginResult && window.onWxLoginResult(" + payload.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitWxLoginResult error", e);
        }
    }

    /**
     * The payload goes to window.onQQLoginResult. qqLogin also calls this directly with codes 2002
     * and 2008 when login cannot start.
     */
    private void emitQQLoginResult(String status, int code, String message, String token,
            String accountName, String loginType, String openId, Boolean isActivation) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("code", code);
            if (message != null)
                data.put("message", message);
            if (token != null)
                data.put("token", token);
            if (accountName != null)
                data.put("accountName", accountName);
            if (loginType != null)
                data.put("loginType", loginType);
            if (openId != null)
                data.put("openId", openId);
            if (isActivation != null)
                data.put("isActivation", isActivation);

            Log.e("MainActivity", "emitQQLoginResult info=" + data.toString());
            String js = "window.onQQLoginResult && window.onQQLoginResult(" + data.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitQQLoginResult error", e);
        }
    }

    /**
     * Called from qqShareResultReceiver. The share bridge methods send their early failures as
     * hand-written scripts instead.
     */
    private void emitQQShareResult(boolean success, int code, String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("success", success);
            data.put("code", code);
            if (message != null)
                data.put("message", message);

            Log.d("MainActivity", "emitQQShareResult: " + data.toString());
            String js = "window.onQQShareResult && window.onQQShareResult(" + data.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitQQShareResult error", e);
        }
    }

    /**
     * QQ SDK 初始化。
     * <p>
     * 优先从 AndroidManifest.xml 的 meta-data 中读取 QQ 应用 ID，
     * 未找到时再从 WJGameSDK 获取。
     * appId 为空时会回调失败结果，提醒检查清单配置。
     */
    public void initQQSdk() {
        // Codes sent to onQQSdkInitResult: 1000 success (also on repeat calls, without touching
        // the SDK again), 2001 no app id found, 2002 init threw.
        if (qqSdkInitialized) {
            Log.d("MainActivity", "QQ SDK already initialized");
            emitQQSdkInitResult(true, 1000, "QQ SDK已初始化");
            return;
        }

        String appId = null;

        // 优先从 AndroidManifest.xml 的 meta-data 中读取
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                appId = appInfo.metaData.getString("QQ_APP_ID");
                Log.d("MainActivity", "Read QQ_APP_ID from meta-data: " + (appId != null ? appId : "null"));
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to read QQ_APP_ID from meta-data", e);
        }

        // 备选方案：如果 meta-data 中未找到，再尝试从 WJGameSDK 获取
        if ((appId == null || appId.isEmpty()) && WJGameSDK.getInstance() != null) {
            appId = WJGameSDK.getInstance().getQQAppId();
            Log.d("MainActivity", "Fallback to WJGameSDK.getQQAppId(): "
                    + (appId != null ? appId : "null"));
        }

        // 如果 AppId 为空，记录日志并回调失败结果
        if (appId == null || appId.isEmpty()) {
            Log.w("MainActivity", "QQ AppId is empty, cannot initialize QQ SDK. Please check AndroidManifest.xml meta-data QQ_APP_ID");
            emitQQSdkInitResult(false, 2001, "QQ AppId未配置，请检查AndroidManifest.xml");
            return;
        }

        try {
            // The flag is set only when QQSSOProxy.init returns normally. qqLogin reads it right
            // after calling this method synchronously on the UI thread.
            QQSSOProxy.init(this, appId);
            qqSdkInitialized = true;
            Log.d("MainActivity", "QQ SDK initialized with appId: " + appId);
            emitQQSdkInitResult(true, 1000, "QQ SDK初始化成功");
        } catch (Exception e) {
            Log.e("MainActivity", "QQ SDK initialization failed: " + e.getMessage(), e);
            emitQQSdkInitResult(false, 2002, "QQ SDK初始化失败: " + e.getMessage());
        }
    }

    private void emitQQSdkInitResult(boolean success, int code, String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("success", success);
            data.put("code", code);
            if (message != null)
                data.put("message", message);

            Log.d("MainActivity", "emitQQSdkInitResult: success=" + success + ", code=" + code + ", message=" + message);
            String js = "window.onQQSdkInitResult && window.onQQSdkInitResult(" + data.toString() + ");";
            // This emitter checks webView on the UI thread and logs instead of calling a null
            // WebView.
            runOnUiThread(() -> {
                WebView view = webView;
                if (view != null) {
                    view.evaluateJavascript(js, null);
                } else {
                    Log.w("MainActivity", "emitQQSdkInitResult: webView is null, cannot send callback to H5");
                }
            });
        } catch (JSONException e) {
            Log.e("MainActivity", "emitQQSdkInitResult error", e);
        }
    }

    /**
     * Opens the ShanYan authorization page with the portrait UI config. Its listeners only log, so
     * none of these results reach the page; the bridge's startOneKeyLogin path reports through
     * shanYanLoginResultReceiver.
     */
    public void openLoginAuth() {
        ShanYanLoginManager.getInstance().setShanYanUIConfig(ZjdCosmosUIConfig.getPortraitUiConfig(MainActivity.this));
        ShanYanLoginManager.getInstance().openLoginAuth(MainActivity.this, new ShanYanOpenLoginAuthListener() {

            @Override
            public void onOpenLoginAuthSuccess() {
                Log.d("MainActivity", "===========onOpenLoginAuthSuccess");
            }

            @Override
            public void onOpenLoginAuthFail(int code, String result) {
                Log.d("MainActivity", "===========onOpenLoginAuthFail==" + "code:" + code + "=====error:" + result);
            }
        }, new ShanYanOneKeyLoginListener() {

            @Override
            public void onLoginSuccess(String accessToken, String openId, boolean isNewUser) {
                Log.d("MainActivity", "===========onLoginSuccess====token:" + accessToken);
                Log.d("MainActivity", "===========onLoginSuccess====accountName:" + openId);

            }

            @Override
            public void onLoginFail(int code, String result) {
                Log.d("MainActivity", "===========onLoginFail==" + "code:" + code + "=====error:" + result);

            }

            @Override
            public void onLoginAuthClose() {
                Log.d("MainActivity", "===========onLoginAuthClose");
            }

            @Override
            public void onOtherLoginMethods() {

            }
        });
    }

    /**
     * Prefers files/bg.jpg, which downloadImage writes when the page reports a newer splash, over
     * the bundled drawable. An exception falls back to the drawable. CENTER_CROP here is later
     * replaced by the matrix scaling from adjustImageMatrixWithFlag after a download.
     */
    private void loadImages() {
        // 检查本地闪屏图片（优先使用本地，不使用网络图片）
        File imageFile = new File(getFilesDir(), "bg.jpg");

        // 隐藏闪屏
        if (spinningImage != null) {
            spinningImage.setVisibility(View.GONE);
        }

        // 加载开屏图片（优先使用本地图片）
        if (imageFile.exists()) {
            try {
                staticImage.setImageURI(Uri.fromFile(imageFile));
                Log.d("MainActivity", "加载本地闪屏图片: " + imageFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("MainActivity", "加载本地闪屏图片失败，使用资源图片", e);
                // 如果本地图片加载失败，使用资源图片
                staticImage.setImageResource(R.drawable.bg);
            }
        } else {
            // 本地图片不存在，使用资源图片
            staticImage.setImageResource(R.drawable.bg);
            Log.d("MainActivity", "使用资源闪屏图片: R.drawable.bg");
        }

        // 设置图片缩放类型为 CENTER_CROP，保持比例并填充整个父容器，可能裁剪图片
        staticImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 文件下载方法
     * 
     * @param urlString    文件URL
     * @param localDirPath 本地目录路径
     * @return 是否下载成功，true=成功，false=失败
     */
    private boolean downloadFile(String urlString, String localDirPath) {
        File tempFile = null;

        String cacheKey = null;
        try {
            // 使用 URL 类解析出 host 与 path
            URL url = new URL(urlString);
            String host = url.getHost();
            String urlPath = url.getPath();

            if (urlPath != null && urlPath.startsWith("/")) {
                urlPath = urlPath.substring(1);
            }

            // 构建保存路径结构：host/path
            String saveName = (host != null ? host : "") +
                    ((urlPath != null && !urlPath.isEmpty()) ? "/" + urlPath : "");

            // 检查文件是否正在下载，并标记为下载中状态（add 一步完成检查与标记，已在集合中时返回 false）
            if (!downloadingFiles.add(saveName)) {
                Log.d("MainActivity", "文件正在下载中，跳过: " + saveName);
                return false; // 文件正在下载中，直接返回失败
            }
            cacheKey = saveName;

            // 创建本地保存路径
            File outputFile = new File(localDirPath, saveName);
            // Rejects keys whose canonical path leaves cacheDirPath, for example
            // h.example/../../x. The key is still released in finally.
            if (!isInsideDir(new File(localDirPath, ""), outputFile)) {
                Log.e("MainActivity", "保存路径超出目标目录，跳过: " + saveName);
                return false;
            }
            File parentDir = outputFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            // 先下载到临时文件
            tempFile = new File(outputFile.getAbsolutePath() + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000); // 较长的读取超时，支持大文件下载

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获取文件大小（如果服务器提供了Content-Length）
                long expectedSize = connection.getContentLength();
                if (expectedSize > 0) {
                    Log.d("MainActivity", "服务器返回的文件大小: " + expectedSize + " 字节");
                }

                long totalBytesRead = 0;
                try (InputStream in = connection.getInputStream();
                        FileOutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                    }
                    out.flush();
                }

                // 验证下载的文件大小
                if (expectedSize > 0 && totalBytesRead != expectedSize) {
                    // Example: Content-Length 5000 with 4096 bytes read → mismatch, the temp file
                    // is deleted and false is returned.
                    Log.e("MainActivity", "文件大小不匹配: 期望 " + expectedSize + " 字节, 实际 " + totalBytesRead + " 字节, URL: "
                            + urlString);
                    tempFile.delete();
                    return false;
                }

                // 验证文件大小不能太小（必须大于100字节，避免空文件或错误页面）
                if (totalBytesRead <= 100) {
                    Log.e("MainActivity", "下载的文件太小，可能不完整: " + totalBytesRead + " 字节, URL: " + urlString);
                    tempFile.delete();
                    return false;
                }

                // 下载成功后，重命名为最终文件
                if (tempFile.renameTo(outputFile)) {
                    // The key is added only after the rename, so shouldInterceptRequest serves
                    // this file from the next matching request onward.
                    cacheList.add(cacheKey);
                    Log.d("MainActivity", "资源下载完成: " + cacheKey + " (大小: " + totalBytesRead + " 字节, 路径: "
                            + outputFile.getAbsolutePath() + ")");
                    return true;
                } else {
                    Log.e("MainActivity", "重命名临时文件失败: " + tempFile.getAbsolutePath() + " -> " + outputFile.getAbsolutePath());
                    tempFile.delete();
                    return false;
                }
            } else {
                Log.e("MainActivity", "资源下载失败: " + urlString + " (HTTP状态码: " + connection.getResponseCode() + ")");
                return false;
            }
        } catch (IOException e) {
            Log.e("MainActivity", "资源下载失败: " + urlString + " (错误: " + e.getMessage() + ")", e);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "资源下载异常: " + urlString + " (错误: " + e.getMessage() + ")", e);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        } finally {
            // 无论成功失败，都要从下载中集合中移除
            if (cacheKey != null) {
                downloadingFiles.remove(cacheKey);
            }
        }
    }

    /**
     * The trailing separator stops /a/cache2 from counting as inside /a/cache. Canonical paths
     * resolve .. segments and symlinks before the compare.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Reads the version that downloadImage stored under <name>_version. 0 when nothing was stored,
     * so any positive version from the page starts a download.
     */
    private int getSavedVersion(String assetPath) {
        SharedPreferences prefs = getSharedPreferences("ResourcePrefs", MODE_PRIVATE);
        // 使用路径作为key保存版本
        return prefs.getInt(assetPath + "_version", 0);
    }
    /**
    * @Description: 下载远程图片到本地并更新显示，同时记录版本号
    */
    private void downloadImage(String urlStr, String fileName, int version) {
        // Decodes the download into a Bitmap and re-encodes it: JPEG at quality 90 for .jpg/.jpeg
        // names, PNG otherwise. The version is recorded only after the file is written, so on any
        // error it stays unchanged and a later check retries. Only bg.jpg refreshes the splash on
        // screen.
        new Thread(() -> {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                //保存到本地文件
                File file = new File(getFilesDir(), fileName);
                FileOutputStream fos = new FileOutputStream(file);
                if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                fos.close();
                is.close();
                // 记录版本号
                SharedPreferences prefs = getSharedPreferences("ResourcePrefs", MODE_PRIVATE);
                prefs.edit().putInt(fileName + "_version", version).apply();
                // 更新界面显示
                runOnUiThread(() -> {
                    if (fileName.equals("bg.jpg")) {
                        staticImage.setImageURI(Uri.fromFile(file));
                        adjustImageMatrixWithFlag();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
    * @Description: 适配图片大小
    */
    private void adjustImageMatrixWithFlag() {
        // Scales the drawable to the view height and centers it horizontally. Pending callbacks on
        // the view's handler are dropped first, and nothing runs when the view is not attached.
        stopMatrixTask(); // 清除之前的任务

        if (staticImage != null) {
            // 确保在主线程执行
            staticImage.post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = staticImage.getDrawable();
                    if (drawable != null) {
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        int viewHeight = staticImage.getHeight();

                        Matrix matrix = new Matrix();
                        // Example: a 1000×2000 image in a 1080×1920 view gives scale 0.96, scaled
                        // width 960, dx = (1080 − 960) / 2 = 60.
                        float scale = (float) viewHeight / (float) height;
                        matrix.postScale(scale, scale);

                        int viewWidth = staticImage.getWidth();
                        int scaledWidth = (int) (width * scale);
                        float dx = (viewWidth - scaledWidth) / 2f;

                        matrix.postTranslate(dx, 0);
                        staticImage.setImageMatrix(matrix);
                        staticImage.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                }
            });
        }
    }

    /**
    * @Description: 停止适配图片大小任务
    */
    private void stopMatrixTask() {
        // getHandler is null while the view is detached, and then nothing is removed.
        if (staticImage != null) {
            Handler handler = staticImage.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
    * @Description: 后台拉取配置数据
    */
    private void fetchData() {
        // The version manifest is fetched by FetchJsonDataTask. Its result loads the matching H5
        // URL or shows an error dialog.
        String url = "https://images.game.example/conf/AndroidVersion.json";
        new FetchJsonDataTask().execute(url);
    }

    /**
     * 获取当前版本号
     */
    private String getCurrentVersion() {
        // Returns "" when the package lookup fails. FetchJsonDataTask treats an empty name as a
        // failure and shows the network dialog.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 比较版本号的方法
     */
    public boolean isVersionGreaterThan(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
            int part1 = Integer.parseInt(parts1[i]);
            int part2 = Integer.parseInt(parts2[i]);
            if (part1 > part2) {
                return true;
            } else if (part1 < part2) {
                return false;
            }
        }
        return parts1.length > parts2.length;
    }

    /**
     * @Description: 弹出提示框
     */
    private void PopErrAlert(String title, String message, Boolean quit) {
        // A dismiss-only dialog for load timeouts and version-fetch errors. The quit argument does
        // not change what the button does.
        new AlertDialog.Builder(this)
                .setTitle(title)  // 提示框标题
                .setMessage(message)  // 提示框的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  // 确定按钮点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // 关闭对话框
                        if (quit) {
                            // 仅关闭对话框，不退出
                        }
                    }
                })
                .show();  // 显示对话框
    }

    private void checkWebViewVersion() {
        String webViewVersionName = null;
        try {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo != null) {
                webViewVersionName = (String) webViewPackageInfo.getClass().getField("versionName").get(webViewPackageInfo);
                Log.d("WebView", "Current system WebView version: " + webViewVersionName);
            }
        } catch (Exception e) {
            Log.w("WebView", "Failed to get WebView package: " + e.getMessage());
        }

        try {
            // WebView版本检查逻辑
            if (webViewVersionName != null && !webViewVersionName.isEmpty()) {
                if (isVersionGreaterThan(webViewVersionName, "100.0.0.0")) {
                    // WebView版本较新
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    fetchData();
                } else {
                    // WebView版本较低
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    fetchData();
                }
            } else {
                // 无法获取版本信息，使用默认设置
                Log.d("WebView", "WebView version not available, using default behavior");
                // 默认设置为ADJUST_RESIZE
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                fetchData();
            }
        } catch (Exception e) {
            Log.e("WebView", "Error checking WebView version: " + e.getMessage());
            // 发生错误时，使用默认设置
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            fetchData();
        }
    }

    /**
     * @Description: 弹出WebView更新对话框
     */
    private void showUpdateDialog() {
        // Both buttons dismiss the dialog and continue with fetchData; the user's choice does not
        // change what happens next.
        new AlertDialog.Builder(this)
                .setTitle("WebView 更新")  // 提示框标题
                .setMessage("当前的 WebView 版本过低。为了您的流畅体验，请先进行更新?") // 提示框的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  // 确定按钮点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // 关闭对话框
                        fetchData();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  // 取消按钮点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // 关闭对话框
                        fetchData();
                    }
                })
                .show();  // 显示对话框
    }


    /**
     * 检查隐私权限是否已同意
     */
    private boolean isPrivacyPermissionAgreed() {
        // Missing key reads as false, so a fresh install shows the privacy dialog before anything
        // else starts.
        SharedPreferences prefs = getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
        return prefs.getBoolean(PRIVACY_PERMISSION_AGREED_KEY, false);
    }
    
        /**
         * 检查权限是否在今日已被拒绝
         */
    private boolean isPermissionDeniedToday(String permission) {
        // Compares today's yyyy-MM-dd string in the default locale with the stored one. An absent
        // key gives "", which never equals a date, so the result is false.
        SharedPreferences prefs = getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
        String key = "permission_denied_date_" + permission;
        String deniedDate = prefs.getString(key, "");
        
        // 获取今天的日期字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());
        
        // 比较日期
        return today.equals(deniedDate);
    }
    
    /**
     * 记录权限被拒绝的日期
     */
    private void recordPermissionDenied(String permission) {
        // Stores today's date under permission_denied_date_<permission>. Once the key exists,
        // checkPermission also treats the permission as denied before.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());
        
        SharedPreferences prefs = getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
        String key = "permission_denied_date_" + permission;
        prefs.edit().putString(key, today).apply();
        
        Log.d("MainActivity", "权限 " + permission + " 被拒绝，记录日期: " + today);
    }
    

    /**
     * 保存隐私权限同意状态
     */
    private void savePrivacyPermissionAgreed(boolean agreed) {
        // apply() writes asynchronously, but the in-memory preferences update at once, so
        // isPrivacyPermissionAgreed sees the new value immediately.
        SharedPreferences prefs = getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
        prefs.edit().putBoolean(PRIVACY_PERMISSION_AGREED_KEY, agreed).apply();
    }

    /**
     * 显示隐私权限说明对话框
     */
    private void showPrivacyPermissionDialog() {
        // 如果对话框已经在显示，不要重复显示
        if (privacyPermissionDialog != null && privacyPermissionDialog.isShowing()) {
            return;
        }
        
        // The dialog shows this text with the four bracketed titles turned into links to the
        // system browser. Agree stores consent and continues when a network is present; Quit
        // finishes the activity. It is kept in privacyPermissionDialog so onResume can show it
        // again.
        String message = "亲爱的用户，在开始使用《300宇宙》前为保护您的合法权益和个人信息，请认真阅读本平台的《隐私政策协议》、《用户服务协议》、《儿童个人信息保护规则》和《第三方信息共享清单》的全部条款，并在接受全部条款后再正常使用，感谢您的理解和支持，祝您使用愉快!\n\n为确保您的使用体验，我们将在您使用的过程中申请以下权限。你可以选择同意或者不同意，如果选择不同意会影响到部分应用功能的使用:\n\n" +
                "·获取网络权限，该权限属于基础联网权限\n" +
                "·电话的状态的权限，该权限用于获取设备号进行用户数据统计\n" +
                "·写入外部存储的权限，该权限用于应用数据的储存\n" +
                "·精确定位的权限，该权限用于显示用户ip地址\n" +
                "·相机设备和相册的权限，该权限用于用户拍照上传、扫码等功能使用\n" +
                "·通知的权限，该权限用于推送用户设定的通知提醒\n\n";


        SpannableString spannableString = new SpannableString(message);
        
        // 定义书名号内容和对应的URL
        Map<String, String> bookTitles = new HashMap<>();
        bookTitles.put("隐私政策协议", "https://site.game.example/protocal/privacy.html");
        bookTitles.put("用户服务协议", "https://site.game.example/protocal/serviceprotocol.html");
        bookTitles.put("儿童个人信息保护规则", "https://site.game.example/protocal/protectionofchildren.html");
        bookTitles.put("第三方信息共享清单", "https://site.game.example/protocal/thirdservicelist_yz.html");

        // 遍历出现的书名号，使其可点击
        for (Map.Entry<String, String> entry : bookTitles.entrySet()) {
            String title = "《" + entry.getKey() + "》";
            // Each title is searched from index 43, and only the first occurrence from there
            // becomes a link.
            int start = spannableString.toString().indexOf(title, 43);
            if (start != -1) {
                int end = start + title.length();
                final String linkUrl = entry.getValue();
                
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 在系统默认浏览器中打开URL
                        openUrlInSystemBrowser(linkUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFF34B6FF);
                        ds.setUnderlineText(false); // 不显示下划线
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        // 创建TextView
        TextView textView = new TextView(this);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setPadding(50, 40, 50, 10);
        textView.setTextSize(14); // 设置字体大小为14sp
        textView.setTextColor(0xFF333333); // 设置默认文本颜色为深灰色 #333333

        privacyPermissionDialog = new AlertDialog.Builder(this)
                .setTitle("隐私权限说明")
                .setView(textView)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户同意隐私权限
                        savePrivacyPermissionAgreed(true);
                        dialog.dismiss();
                        // Consent is saved before the network check. With no network this instance
                        // does not continue, but the next launch skips the dialog because the flag
                        // is already set.
                        privacyPermissionDialog = null;
                        
                        // 确保网络权限已获取后再继续初始化
                        if (checkNetworkPermission()) {
                            // 继续初始化流程
                            continueInitAfterPrivacyAgreed();
                        }
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户拒绝隐私权限，退出应用
                        privacyPermissionDialog = null;
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        
        privacyPermissionDialog.show();
    }


    /**
     * 在系统默认浏览器中打开URL
     * @param url 要打开的URL
     */
    private void openUrlInSystemBrowser(String url) {
        // Used by the policy links. If no app handles ACTION_VIEW a toast appears and the dialog
        // stays up.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            Log.d("MainActivity", "在系统浏览器中打开URL: " + url);
        } catch (Exception e) {
            Log.e("MainActivity", "无法在系统浏览器中打开URL: " + url, e);
            Toast.makeText(this, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 隐私权限同意后继续初始化流程
     */
    private void continueInitAfterPrivacyAgreed() {
        // Repeats onCreate's post-consent steps for consent given in the dialog: re-checks the
        // flag, makes sure the layout is set, fills cachedDomainList when empty, starts the SDKs,
        // reads the channel, runs the conversion init and appstart_begin, then runs the WebView
        // upgrade check and initWebView.
        Log.d("MainActivity", "continueInitAfterPrivacyAgreed: 开始继续初始化");
        
        // 检查隐私权限是否已同意
        if (!isPrivacyPermissionAgreed()) {
            Log.w("MainActivity", "隐私权限未同意，无法继续初始化");
            return;
        }
        
        // 确保布局已加载
        if (findViewById(R.id.activity_main) == null) {
            Log.e("MainActivity", "布局未设置，重新设置布局");
            setContentView(R.layout.activity_main);
        }
        
        // 初始化基本参数
        if (cachedDomainList.isEmpty()) {
            cachedDomainList.add("client.game.example");
            cachedDomainList.add("portal.game.example");
            cachedDomainList.add("test.game.example");
            cachedDomainList.add("images.game.example");
        }
        // 初始化key为PrivacyPolicyAgreed为false
        SharedPreferences prefs = getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
        // PRIVACY_POLICY_KEY is written false here, separate from the consent flag that gates
        // startup.
        prefs.edit().putBoolean(PRIVACY_POLICY_KEY, false).apply();
        
        isWebViewLoaded = false;
        
        // 用户同意后再初始化SDK
        MyApplication.initSDKAfterPrivacyAgreed(this);
        
        // 初始化后立即获取渠道信息
        WJGameSDK gameSDK = WJGameSDK.getInstance();
        if (gameSDK != null) {
            // 获取渠道信息
            JSONObject channelInfo = gameSDK.getAppChannelInfo();
            channel_code = channelInfo.optString("channelcode","300yz_jump_android");

            // 需要event来适配部分投放
            initConversionSDK(channel_code);

            // 优先上报
            gameSDK.eventReport("appstart_begin",null);
        }

        //记录appstart的时间戳
        appStartTime = System.currentTimeMillis();
         
        // 执行WebView版本检查和初始化
        WebViewUpgradeManager.checkUpdate(this,new WebViewUpgradeManager.UpgradeCallback() {
             @Override
             public void end(boolean needRestart) {
                 Log.d("MainActivity", "WebViewUpgradeManager.checkUpdate完成，开始初始化WebView");
                 initWebView();
             }
         });
    }


    /**
     * Delivers the launching intent's param to the page after the first page has loaded, because
     * handleIntent calls window.FromApp.
     */
    public void CheckFirstLoad() {
        // 处理启动时的Intent
        Intent startIntent = getIntent();
        handleIntent(startIntent);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent stores the new intent so getIntent in CheckFirstLoad sees it. An intent
        // without a param counts as a return from WebViewActivity and starts the back-press
        // cooldown. An intent with a param, such as a tap on a ShowNoticeByString notification, is
        // forwarded to the page.
        super.onNewIntent(intent);
        setIntent(intent);  // 更新Intent
        Log.d("MainActivity", "onNewIntent called");
        
        // 检查intent是否包含param参数，判断是否是从WebViewActivity返回的
        String param = intent != null ? intent.getStringExtra("param") : null;
        boolean isFromWebViewActivity = (param == null || param.isEmpty());
        
        if (isFromWebViewActivity) {
            // 这是从WebViewActivity返回的，只resume WebView，不处理intent
            lastWebViewActivityCloseTime = System.currentTimeMillis();
            Log.d("MainActivity", "Returned from WebViewActivity, resuming WebView only, closeTime: " + lastWebViewActivityCloseTime);
            
            // 只resume WebView，不处理intent
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
                Log.d("MainActivity", "WebView resumed after returning from WebViewActivity");
            }
        } else {
            // 正常处理新的intent
            Log.d("MainActivity", "onNewIntent with param, handling intent");
            // 恢复WebView的活动状态（即使WebView已存在）
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
            // 处理新的Intent；WebView尚未创建时由首次加载完成后的CheckFirstLoad处理（setIntent已保存）
            if (webView != null) {
                handleIntent(intent);
            }
        }
    }

    /**
     * Decodes a %-encoded param, parses it as a JSON object and calls window.FromApp. Examples:
     * {"param":"{\"a\":1}"} → FromApp({"a":1}); {"param":"hi"} → FromApp("hi"); {"b":2} →
     * FromApp({"b":2}). A param that is not a JSON object only logs.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String param = intent.getStringExtra("param");  // 获取传入的参数
            if (param != null) {
                // 设置返回参数
                String dataString = param;
                if (dataString.contains("%")) {
                    //参数需要解码
                    try {
                        dataString = URLDecoder.decode(dataString, "UTF-8");  // 将解码后的字符串赋值给 dataString
                    } catch (Exception e) {
                        // 捕获可能的异常，解码失败的情况
                        Log.d("ParamType", "Not a valid encoded JSON or invalid JSON format.");
                    }
                }
                try {
                    // Re-serializing through JSONObject means the script receives org.json's
                    // strict output rather than the raw intent text.
                    JSONObject paramJson = new JSONObject(dataString);
                    if(paramJson.has("param")) {
                        dataString = toScriptArgument(paramJson.getString("param"));
                    } else {
                        // 使用重新序列化的严格JSON，避免宽松解析的文本直接进入脚本
                        dataString = paramJson.toString();
                    }

                    // 将接收到的数据传递给 Web 应用
                    String jsCode = String.format("window.FromApp(%s);", dataString);
                    webView.evaluateJavascript(jsCode, null);
                } catch (JSONException e) {
                    Log.e("handleIntent", "JSON parsing error", e);
                }
            }
        }
    }

    /**
     * 将参数文本转换为可作为脚本参数的严格JSON文本
     */
    private static String toScriptArgument(String value) {
        // Objects, arrays, numbers and booleans pass through in org.json's serialization, and
        // everything else becomes a quoted JSON string. Examples: 12 → 12, true → true, abc →
        // "abc", and the text null → "null", since JSONObject.NULL is not one of the listed types.
        try {
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof JSONObject || parsed instanceof JSONArray
                    || parsed instanceof Number || parsed instanceof Boolean) {
                return parsed.toString();
            }
        } catch (JSONException e) {
            Log.d("ParamType", "Inner param is not JSON, passing as string.");
        }
        return JSONObject.quote(value);
    }

    /**
     * Empty channel codes stop before ConfigManager is touched. Otherwise ConfigManager is reset
     * and loaded for environment 0 with this channel. Only whitelisted channels go on to report
     * the device to WJGameSDK and start ConversionSDKManager.init on a new thread, unless it is
     * already initialized.
     */
    private void initConversionSDK(String channelCode) {
        Log.d("MainActivity", "initConversionSDK: 开始初始化巨量转化SDK, channelCode: " + channelCode);
        
        if (channelCode == null || channelCode.length() == 0) {
            Log.d("MainActivity", "initConversionSDK: channelCode 为空，跳过初始化");
            return;
        }
        // 创建配置并初始化
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.reset(); // 重置配置
        configManager.initConfig(this,0, BuildConfig.VERSION_NAME, channelCode);

        // 检查渠道是否在转化SDK白名单中，不在白名单中则跳过
        if (!configManager.isChannelInConversionSdkWhitelist(channelCode)) {
            // Non-whitelisted channels stop here, so ConversionSDKManager stays uninitialized and
            // reportConversionData returns early for them.
            Log.d("MainActivity", "initConversionSDK: 渠道 " + channelCode + " 不在转化SDK白名单中，跳过初始化");
            return;
        }
        //WJGame设备上报
        WJGameSDK.getInstance().onReportDevice(configManager.getDidReportDomain());
        // Device reporting happens before the conversion SDK starts and uses the domain from the
        // config loaded just above.
        Log.d("MainActivity", "initConversionSDK: 渠道 " + channelCode + " 在白名单中，开始初始化转化SDK");

        // 初始化巨量转化SDK
        try {
            // 避免在主线程执行耗时操作
            if (!ConversionSDKManager.getInstance().isInitialized()) {
                // init runs on a worker thread, and its callbacks only log. The page is not told
                // about the outcome.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 方式A：完整初始化
                        ConversionSDKManager.getInstance().init(
                            MainActivity.this,
                            MainActivity.this,
                            new ConversionSDKManager.ConversionSDKInitCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("MainActivity", "ConversionSDK init success (方式A) - 启动事件已自动发送");
                                }

                                @Override
                                public void onFail(String msg) {
                                    Log.e("MainActivity", "ConversionSDK init fail: " + msg);
                                }
                            }
                        );
                    }
                }).start();
            } else {
                Log.d("MainActivity", "ConversionSDK already initialized");
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to initialize ConversionSDK", e);
        }
    }
    
    /**
     * 检查网络权限并获取网络状态
     * @return true表示网络可用，false表示网络不可用
     */
    private boolean checkNetworkPermission() {
        // Checks connectivity rather than a permission: true when the active network has a Wi-Fi,
        // cellular or Ethernet transport. Otherwise it shows the network dialog and returns false.
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = 
                    connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities != null) {
                    boolean hasInternet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                       capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                       capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    if (hasInternet) {
                        Log.d("MainActivity", "网络权限检查通过，网络可用");
                        return true;
                    }
                }
            }
        }
        
        Log.w("MainActivity", "网络权限检查：网络不可用，显示提示弹窗");
        showNetworkPermissionDialog();
        return false;
    }
    
    /**
     * 显示网络权限提示弹窗
     */
    private void showNetworkPermissionDialog() {
        // Posted to the UI thread so callers on any thread can show it. The dialog only dismisses
        // and does not retry initialization.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("网络权限提示");
            builder.setMessage("应用需要网络权限才能正常使用，请检查网络连接。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Log.d("MainActivity", "网络权限提示已显示，等待用户手动重启应用");
                }
            });
            
            builder.setCancelable(true);
            
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }
    
    /**
     * 重启应用
     */
    private void restartApp() {
        // After 500 ms it sends a one-shot PendingIntent that starts this activity in a fresh
        // task, then finishes and exits the process. If the PendingIntent was cancelled it starts
        // the intent directly instead.
        Log.d("MainActivity", "准备重启应用");
        
        // 创建重启应用的Intent
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // 使用PendingIntent确保重启操作在当前Activity结束后执行
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 启动重启操作
                    pendingIntent.send();
                    // 结束当前应用
                    finish();
                    System.exit(0);
                } catch (PendingIntent.CanceledException e) {
                    Log.e("MainActivity", "重启应用失败", e);
                    // 如果PendingIntent发送失败，直接启动新Activity
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            }
        }, 500); // 延迟500ms确保UI操作完成
    }

    /**
     * 检查并初始化UMengSdk
     */
    public void checkAndInitUMengSdk(){
        // The flag guards against running UMConfigure.init and push registration twice for one
        // WebView.
        if(!isUMengInitialized){
            InitUMengSdk();
        }
    }

    /**
     * WebView media codes resolve pendingWebViewPermissionRequest and return. Every other code
     * records a denial of the first permission when it was refused and is forwarded to the bridge,
     * which sends the status to the page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions,
                                         @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // WebView权限请求处理
        if (requestCode == REQUEST_WEBVIEW_CAMERA_PERMISSION || requestCode == REQUEST_WEBVIEW_MICROPHONE_PERMISSION) {
            if (pendingWebViewPermissionRequest != null) {
                boolean allGranted = true;
                // With an empty grantResults the loop finds no denial, so allGranted stays true
                // and the page request is granted.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                if (allGranted) {
                    pendingWebViewPermissionRequest.grant(pendingWebViewPermissionRequest.getResources());
                    Log.d("MainActivity", "系统权限已授予，WebView权限已授予: " +
                          Arrays.toString(pendingWebViewPermissionRequest.getResources()));
                } else {
                    pendingWebViewPermissionRequest.deny();
                    Log.w("MainActivity", "系统权限被拒绝，WebView权限已拒绝");

                    // 记录权限拒绝状态
                    if (permissions.length > 0) {
                        // Only the first requested permission gets a denial date, so with camera
                        // and audio both denied only CAMERA is recorded.
                        recordPermissionDenied(permissions[0]);
                    }
                }

                pendingWebViewPermissionRequest = null;
            }
            return;
        }

        // 常规权限请求处理
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // 权限被拒绝，记录权限状态
            if (permissions.length > 0) {
                // The denial date feeds checkPermission's same-day rule, which answers 1 without a
                // dialog for the rest of the day.
                recordPermissionDenied(permissions[0]);
            }
        }

        // The bridge turns the result into status 0 or 2 for window.onPermissionCheckResult.
        if (webAppInterface != null) {
            webAppInterface.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * Asks the page first. The injected script calls window.handleAndroidBackButton and reports
     * through AndroidInterface.onBackButtonHandled. If no answer of true arrives within 100 ms,
     * the fallback goes back in WebView history or runs default back handling. Before the first
     * page loads, the default runs at once.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        
        // 如果 WebView Activity 刚刚关闭（300毫秒内），忽略这次返回按钮事件
        if (lastWebViewActivityCloseTime > 0 && currentTime - lastWebViewActivityCloseTime < WEBVIEW_ACTIVITY_CLOSE_COOLDOWN) {
            Log.d("MainActivity", "Ignoring back button press, WebViewActivity just closed " + (currentTime - lastWebViewActivityCloseTime) + "ms ago");
            return;
        }

        if (webView != null && isWebViewLoaded) {
            // Removing the previous fallback keeps rapid presses from stacking several goBack
            // calls.
            if (backButtonTimeoutRunnable != null) {
                handler.removeCallbacks(backButtonTimeoutRunnable);
            }

            isBackButtonHandledByH5 = false;

            // The script answers false when the page has no handler, returns anything other than
            // true, or throws, so the native side always gets a reply.
            String jsCode = "(function() { " +
                    "  try { " +
                    "    if (typeof window.handleAndroidBackButton === 'function') { " +
                    "      var handled = window.handleAndroidBackButton(); " +
                    "      if (handled === true) { " +
                    "        AndroidInterface.onBackButtonHandled(true); " +
                    "        return; " +
                    "      } " +
                    "    } " +
                    "    AndroidInterface.onBackButtonHandled(false); " +
                    "  } catch(e) { " +
                    "    AndroidInterface.onBackButtonHandled(false); " +
                    "  } " +
                    "})();";

            webView.evaluateJavascript(jsCode, null);

            // H5 未在100ms内处理返回键时执行默认行为
            backButtonTimeoutRunnable = () -> {
                // onBackButtonHandled(false) already acts and removes this runnable, so this
                // branch mainly covers a page whose reply does not arrive within the timeout.
                if (!isBackButtonHandledByH5) {
                    Log.d("MainActivity", "H5 did not handle back button, executing default behavior");
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        super.onBackPressed();
                    }
                }
            };

            handler.postDelayed(backButtonTimeoutRunnable, BACK_BUTTON_HANDLE_TIMEOUT);
        } else {
            super.onBackPressed();
        }


    }


    /**
     * Disables push through PushAgent. isUMengInitialized is cleared only when the disable
     * succeeds, so a failure keeps InitPushSdk from initializing again.
     */
    public void disableUMengSdk() {
        PushAgent pushAgent = PushAgent.getInstance(this);

        pushAgent.disable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                Log.d("Push", "Push service disabled successfully.");
                isUMengInitialized = false;
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e("Push", "Failed to disable push service: " + code + " - " + message);
            }
        });
    }


    /**
     * Marks itself initialized first, then configures the SDK, starts push, applies PushHelper
     * settings and registers. The device token reaches the page through window.receiveDeviceToken.
     */
    public void InitUMengSdk(){
        isUMengInitialized = true;
        UMConfigure.setLogEnabled(true); // 调试模式，发布时设为false
        // 初始化SDK（在合适的地方调用，比如隐私协议同意之后）
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY", // Umeng后台的AppKey
                "Test",    // 渠道名称
                UMConfigure.DEVICE_TYPE_PHONE, // 设备类型
                "YOUR_UMENG_MESSAGE_SECRET"  // Umeng Message Secret
        );

        // 启动推送服务（在应用启动时调用）
        PushAgent.getInstance(this).onAppStart();

        // 获取PushAgent实例
        PushAgent pushAgent = PushAgent.getInstance(this);

        // 设置推送选项（可选）
        PushHelper.setting(pushAgent);

        // 注册推送服务
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功，获取设备令牌并传给H5
                Log.d("Push", "Device Token: " + deviceToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote escapes the token into a JavaScript string literal.
                        String jsCode = String.format("window.receiveDeviceToken(%s);", JSONObject.quote(deviceToken));
                        // The WebView is gone when the activity was destroyed before the answer came.
                        if (webView != null) {
                            webView.evaluateJavascript(jsCode, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
                // 注册失败
                Log.e("Push", "Registration failed: " + code + " - " + message);
            }
        });
    }

    /**
     * Picker results go to the stored WebView callback once. parseResult gives null when the user
     * cancelled, which tells WebView no file was chosen. Every result is also offered to the
     * current APK downloader for its install-permission flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) { // FileChooser
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if( ForceUpdateManager.getCurrApkDownLoader()!=null){
            ForceUpdateManager.getCurrApkDownLoader().handleInstallPermissionResult(requestCode,resultCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");

        // 记录暂停时间
        lastPauseTime = System.currentTimeMillis();

        // pauseTimers pauses JavaScript timers for every WebView in the process. onResume and
        // onNewIntent call resumeTimers to undo it.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }

        // 注意：按照隐私合规要求，不再启动保活服务
        Log.d("MainActivity", "onPause: 不再启动保活服务，符合隐私合规要求");
    }

    /**
     * Shows the privacy dialog again if it is no longer showing while consent is still missing,
     * for example after returning from a policy page in the browser. If show fails, a new dialog
     * is built.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume - isWebViewLoaded: " + isWebViewLoaded + ", isFirstPageLoad: " + isFirstPageLoad);

        // 如果隐私权限对话框被取消，重新显示
        if (privacyPermissionDialog != null && !privacyPermissionDialog.isShowing() && 
            !isPrivacyPermissionAgreed()) {
            try {
                privacyPermissionDialog.show();
                Log.d("MainActivity", "从浏览器返回，重新显示隐私权限弹窗");
            } catch (Exception e) {
                Log.e("MainActivity", "重新显示隐私权限弹窗失败", e);
                // 如果重新显示失败，重新创建对话框
                privacyPermissionDialog = null;
                showPrivacyPermissionDialog();
            }
        }

        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
            // 确保 WebView 可见
            if (webView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
                Log.d("MainActivity", "onResume: 设置WebView可见");
            }
        }

        if (isWebViewLoaded) {
            // 如果页面已加载完成，确保隐藏闪屏
            if (loadingGroup != null && loadingGroup.getVisibility() == View.VISIBLE) {
                Log.d("MainActivity", "onResume: 页面已加载，隐藏闪屏");
                loadingGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes the status bar state from the new orientation: landscape hides it, anything else
     * shows it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MainActivity", "onConfigurationChanged: orientation=" + newConfig.orientation);
        // 配置更改时重新设置全屏模式
        setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * SHORT_EDGES lets content draw into a cutout on the short screen edges. On API 30+ the decor
     * stops fitting system windows so the layout extends under the bars; older versions get a
     * translucent navigation bar instead.
     */
    private void setupImmersiveFullscreen() {
        Window window = getWindow();
        // 允许内容延伸到刘海区域
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Hides the navigation bar and keeps the status bar, with swiped-in bars staying transient.
     * Called again on focus gain and after page loads.
     */
    private void applyImmersiveFullscreen(View decor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.navigationBars());
                controller.show(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * 获取顶部安全区域（刘海）高度
     * @return 顶部安全区域高度（px），无刘海时返回0
     */
    public int getSafeAreaTop() {
        // Returns the cutout's top inset in pixels. It is 0 before the window has insets, on
        // screens without a cutout, or when the inset is 0.
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                int safeInsetTop = cutout.getSafeInsetTop();
                if (safeInsetTop > 0) {
                    return safeInsetTop;
                }
            }
        }
        return 0;
    }

    /**
     * With a top cutout the fill view takes its height and the WebView is pushed down by the same
     * margin; without one the fill is hidden and the margin reset. Example: top inset 96 px → fill
     * height 96, WebView topMargin 96.
     */
    private void updateSafeAreaTopFill() {
        if (safeAreaTopFill == null) {
            return;
        }
        int safeAreaTop = getSafeAreaTop();
        if (safeAreaTop > 0) {
            ViewGroup.LayoutParams fillParams = safeAreaTopFill.getLayoutParams();
            fillParams.height = safeAreaTop;
            safeAreaTopFill.setLayoutParams(fillParams);
            safeAreaTopFill.setVisibility(View.VISIBLE);
            Log.d("MainActivity", "设置顶部安全区域白色填充，高度: " + safeAreaTop + "px");

            // WebView 下移，避开顶部安全区域
            if (webView != null) {
                RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                if (webParams != null) {
                    webParams.topMargin = safeAreaTop;
                    webParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    webView.setLayoutParams(webParams);
                    Log.d("MainActivity", "WebView 向下移动 " + safeAreaTop + "px，避开顶部安全区域");
                }
            }
        } else {
            safeAreaTopFill.setVisibility(View.GONE);
            Log.d("MainActivity", "无顶部安全区域，隐藏填充View");
            if (webView != null) {
                RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                if (webParams != null) {
                    webParams.topMargin = 0;
                    webParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    webView.setLayoutParams(webParams);
                    Log.d("MainActivity", "恢复 WebView 位置（无顶部安全区域）");
                }
            }
        }
    }

    /**
     * On API 30+ visibility goes through the insets controller. Older versions set
     * systemUiVisibility flags. In the non-fullscreen branch the second setSystemUiVisibility
     * replaces the first, leaving only the light-status-bar flag.
     */
    private void setFullscreen(boolean fullscreen) {
        Window window = getWindow();
        View decor = window.getDecorView();
        if (fullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                WindowInsetsController controller = decor.getWindowInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            Log.d("MainActivity", "已设置为全屏模式（隐藏状态栏）");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(true);
                WindowInsetsController controller = decor.getWindowInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                }
            } else {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            // DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect, and
            // clearing TRANSLUCENT_STATUS lets the solid color show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color, getTheme()));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            Log.d("MainActivity", "已恢复显示状态栏");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decor = getWindow().getDecorView();
            if (decor != null) {
                applyImmersiveFullscreen(decor);


                // The fill and WebView margin are updated only after the page has loaded and the
                // splash is gone, matching the rule in onPageFinished.
                if (loadingGroup != null && loadingGroup.getVisibility() != View.VISIBLE && isWebViewLoaded) {
                    updateSafeAreaTopFill();
                }
            }
        }
    }

    /**
     * Unregisters the receiver, reports app_exit with the session length since appStartTime, stops
     * the keep-alive service, destroys the WebView, clears the cache index and timers, and
     * releases sInstance, in that order.
     */
    @Override
    protected void onDestroy() {

        // 取消注册闪验SDK初始化广播接收器
        if (shanYanInitReceiver != null) {
            Log.d("MainActivity", "unregisterShanYanReceivers");
            unregisterReceiver(shanYanInitReceiver);
            shanYanInitReceiver = null;
        }


        // 记录应用退出事件
        long sessionDuration = System.currentTimeMillis() - appStartTime;

        // exit_type is always "normal" and last_page and crash_type are empty. If JSON building
        // throws, the event is still reported without parameters.
        if (WJGameSDK.getInstance() != null) {
            try {
                JSONObject exitParams = new JSONObject();
                exitParams.put("session_duration", sessionDuration);
                exitParams.put("exit_type", "normal");
                exitParams.put("last_page", "");
                exitParams.put("crash_type", "");
                WJGameSDK.getInstance().eventReport("app_exit", exitParams);
            } catch (Exception e) {
                Log.e("MainActivity", "Error constructing app_exit JSON", e);
                WJGameSDK.getInstance().eventReport("app_exit", null);
            }
        }

        Log.d("MainActivity", "onDestroy");

        // 停止保活服务
        ProcessKeepAliveService.stop(this);

        // 销毁 WebView（隐私对话框期间尚未创建）
        if (webView != null) {
            // The WebView can be null when the activity is destroyed while the privacy dialog is
            // still showing.
            webView.destroy();
        }
        webView = null;

        cacheList.clear();

        CancelTimer();

        // 清除静态引用
        if (sInstance == this) {
            // A newer instance may already have replaced sInstance, and it must keep its
            // reference.
            sInstance = null;
        }

        super.onDestroy();
    }

    public class WebAppInterface {
        /**
         * Returns an id and also pushes it to window.ReceiveDeviceId. Sources in order: cached
         * deviceid_key_32, WJGameSDK.getAndroidId, Settings.Secure.ANDROID_ID, then 32 random hex
         * characters. Each new value is cached so later calls return the same id. It returns ""
         * when consent is missing.
         */
        @JavascriptInterface
        public String getDeviceId() {
            // 检查隐私权限是否已同意
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法获取设备ID");
                return "";
            }
            
            try {
                // 首先尝试从缓存SharedPreferences中获取设备ID
                SharedPreferences spmode = mActivity.getSharedPreferences("daltedex_config_spmode", Context.MODE_PRIVATE);
                // A non-empty cached value wins over every other source, so the id stays fixed
                // after the first successful call.
                String deviceid = spmode.getString("deviceid_key_32", null);
                
                if (!TextUtils.isEmpty(deviceid)) {
                    Log.d("MainActivity", "getDeviceId() called (from cache): " + deviceid);
                    final String finalDeviceid = deviceid;
                    mActivity.runOnUiThread(() -> {
                        if (webView != null) {
                            webView.evaluateJavascript("window.ReceiveDeviceId('" + finalDeviceid + "');", null);
                        }
                    });
                    return deviceid;
                }
                
                // 缓存中不存在，则尝试通过WJGameSDK获取设备ID
                try {
                    if (WJGameSDK.getInstance() != null) {
                        Context appContext = mActivity.getApplicationContext();
                        Log.d("MainActivity", "getDeviceId: Using ApplicationContext: " + appContext.getClass().getName());
                        
                        // An exception from the SDK is caught separately, so the ANDROID_ID step
                        // below still runs.
                        String androidId = WJGameSDK.getInstance().getAndroidId(appContext);
                        if (androidId != null && !androidId.isEmpty()) {
                            deviceid = androidId;
                            // 保存到缓存
                            spmode.edit().putString("deviceid_key_32", deviceid).apply();
                            Log.d("MainActivity", "getDeviceId() called (from WJGameSDK, saved to cache): " + deviceid);
                            final String finalDeviceid = deviceid;
                            mActivity.runOnUiThread(() -> {
                                if (webView != null) {
                                    webView.evaluateJavascript("window.ReceiveDeviceId('" + finalDeviceid + "');", null);
                                }
                            });
                            return deviceid;
                        }
                    }
                } catch (Exception e) {
                    // WJGameSDK获取失败时，记录错误但不抛出异常，继续使用fallback方案
                    Log.w("MainActivity", "getDeviceId: Failed to get device ID from WJGameSDK, will generate new one", e);
                }
                
                // 如果WJGameSDK获取失败，尝试生成新的设备ID
                try {
                    // 尝试从系统获取
                    deviceid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A null or empty ANDROID_ID is replaced by a random 32-character hex value,
                    // which is then cached like any other id.
                    if (deviceid == null || deviceid.isEmpty()) {
                        deviceid = Utils.getRandomHEXValue(32);
                    }
                    // 保存到缓存
                    spmode.edit().putString("deviceid_key_32", deviceid).apply();
                    Log.d("MainActivity", "getDeviceId() called (generated and saved to cache): " + deviceid);
                } catch (Exception e) {
                    Log.e("MainActivity", "getDeviceId: Failed to generate device ID", e);
                    deviceid = Utils.getRandomHEXValue(32);
                    try {
                        spmode.edit().putString("deviceid_key_32", deviceid).apply();
                    } catch (Exception saveError) {
                        Log.e("MainActivity", "getDeviceId: Failed to save device ID to cache", saveError);
                    }
                }
                final String finalDeviceid = deviceid;
                mActivity.runOnUiThread(() -> {
                    if (webView != null) {
                        webView.evaluateJavascript("window.ReceiveDeviceId('" + finalDeviceid + "');", null);
                    }
                });
                return deviceid;
            } catch (Exception e) {
                Log.e("MainActivity", "getDeviceId error", e);
                return Utils.getRandomHEXValue(32);
            }
        }

        /**
         * Returns the SDK's channel JSON as text, or {} when the SDK, its channel info or the call
         * is missing or fails.
         */
        @JavascriptInterface
        public String getChannelInfo() {
            try {
                if (WJGameSDK.getInstance() != null) {
                    JSONObject channelInfo = WJGameSDK.getInstance().getAppChannelInfo();
                    if (channelInfo != null) {
                        String result = channelInfo.toString();
                        Log.d("MainActivity", "getChannelInfo() called: " + result);
                        return result;
                    } else {
                        Log.w("MainActivity", "getChannelInfo: WJGameSDK.getAppChannelInfo() returned null");
                        return "{}";
                    }
                } else {
                    Log.w("MainActivity", "getChannelInfo: WJGameSDK.getInstance() is null");
                    return "{}";
                }
            } catch (Exception e) {
                Log.e("MainActivity", "getChannelInfo error", e);
                return "{}";
            }
        }

        /**
         * Returns "" instead of null so the page always receives a string.
         */
        @JavascriptInterface
        public String getYXAppId() {
            try {
                if (WJGameSDK.getInstance() != null) {
                    String yxAppId = WJGameSDK.getInstance().getYXAppId();
                    Log.d("MainActivity", "getYXAppId() called: " + yxAppId);
                    return yxAppId != null ? yxAppId : "";
                } else {
                    Log.w("MainActivity", "getYXAppId: WJGameSDK.getInstance() is null");
                    return "";
                }
            } catch (Exception e) {
                Log.e("MainActivity", "getYXAppId error", e);
                return "";
            }
        }

        // ==================== OneKeyLogin (ShanYan) ====================

        @JavascriptInterface
        public void initOneKeyLogin() {
            // Posted to the UI thread because requestShanYanInit registers a receiver and starts a
            // service from the activity.
            Log.d("MainActivity", "H5 called initOneKeyLogin");
            mActivity.runOnUiThread(() -> requestShanYanInit());
        }

        /**
         * When ShanYan is not ready it starts init and reports fail 2001 at once; the page can
         * retry after onOneKeyLoginInitResult. Otherwise ShanYanLoginActivity reports through
         * shanYanLoginResultReceiver.
         */
        @JavascriptInterface
        public void startOneKeyLogin() {
            Log.d("MainActivity", "startOneKeyLogin");
            mActivity.runOnUiThread(() -> {
                if (!shanYanInitialized) {
                    Log.w("MainActivity", "startOneKeyLogin called before ShanYan initialized");
                    requestShanYanInit();
                    emitOneKeyLoginResult("fail", 2001, "ShanYan SDK not initialized", null, null, null);
                    return;
                }
                ShanYanLoginActivity.start(MainActivity.this, shanYanLoginResultReceiver);
            });
        }

        // ==================== WxSdk (WeChat) ====================

        @JavascriptInterface
        public void initWxSdk() {
            Log.d("MainActivity", "H5 called initWxSdk");
            mActivity.runOnUiThread(() -> mActivity.initWeiXinSdk());
        }

        /**
         * When the SDK is not ready it starts init and reports fail 2002 immediately. The login
         * activity starts from the application context and reports through wxLoginResultReceiver.
         */
        @JavascriptInterface
        public void wxLogin() {
            Log.d("MainActivity", "H5 called wxLogin");
            mActivity.runOnUiThread(() -> {
                if (!mActivity.wxSdkInitialized) {
                    Log.w("MainActivity", "wxLogin called before WxSDK initialized");
                    mActivity.initWeiXinSdk();
                    mActivity.emitWxLoginResult("fail", 2002, "微信SDK未初始化，请先调用initWxSdk", null, null, null, null, null);
                    return;
                }
                WxLoginActivity.start(mActivity.getApplicationContext(), mActivity.wxLoginResultReceiver);
            });
        }

        // ==================== QQSdk (QQ) ====================

        @JavascriptInterface
        public void initQQSdk() {
            Log.d("MainActivity", "H5 called initQQSdk");
            mActivity.runOnUiThread(() -> mActivity.initQQSdk());
        }

        /**
         * Tries a synchronous QQ init first and continues to login in the same call when that sets
         * qqSdkInitialized. Otherwise it reports 2002. A failure to start the login activity
         * reports 2008.
         */
        @JavascriptInterface
        public void qqLogin() {
            Log.d("MainActivity", "H5 called qqLogin, qqSdkInitialized=" + mActivity.qqSdkInitialized);
            mActivity.runOnUiThread(() -> {
                if (!mActivity.qqSdkInitialized) {
                    Log.w("MainActivity", "qqLogin called before QQ SDK initialized, attempting to initialize...");
                    mActivity.initQQSdk();
                    if (!mActivity.qqSdkInitialized) {
                        Log.e("MainActivity", "QQ SDK initialization failed, cannot proceed with login");
                        mActivity.emitQQLoginResult("fail", 2002, "QQ SDK未初始化，请先调用initQQSdk", null, null, null, null, null);
                        return;
                    }
                }
                Log.d("MainActivity", "Starting QQLoginActivity...");
                try {
                    QQLoginActivity.start(mActivity.getApplicationContext(), mActivity.qqLoginResultReceiver);
                    Log.d("MainActivity", "QQLoginActivity.start() called successfully");
                } catch (Exception e) {
                    Log.e("MainActivity", "Failed to start QQLoginActivity: " + e.getMessage(), e);
                    mActivity.emitQQLoginResult("fail", 2008, "启动QQ登录失败: " + e.getMessage(), null, null, null, null, null);
                }
            });
        }

        /**
         * Share type 1 with only the text filled. Early failures use codes 2002 (not initialized),
         * 2003 (empty text) and 2004 (exception), and the real result arrives through
         * qqShareResultReceiver.
         */
        @JavascriptInterface
        public void qqShareText(String text) {
            Log.d("MainActivity", "H5 called qqShareText: " + text);
            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.qqSdkInitialized) {
                        Log.w("MainActivity", "qqShareText called before QQ SDK initialized");
                        mActivity.initQQSdk();
                        webView.evaluateJavascript("window.onQQShareResult && window.onQQShareResult({success: false, code: 2002, message: 'QQ SDK未初始化，请先调用initQQSdk'});", null);
                        return;
                    }
                    
                    if (text == null || text.isEmpty()) {
                        Log.e("MainActivity", "qqShareText: text is empty");
                        webView.evaluateJavascript("window.onQQShareResult && window.onQQShareResult({success: false, code: 2003, message: '分享内容不能为空'});", null);
                        return;
                    }
                    
                    QQShareActivity.start(
                        mActivity.getApplicationContext(),
                        mActivity.qqShareResultReceiver,
                        1, // 1=Text
                        "", // title (text分享不需要title)
                        text, // desc
                        "", // url
                        ""  // imageUrl
                    );
                } catch (Exception e) {
                    Log.e("MainActivity", "qqShareText error: " + e.getMessage(), e);
                    webView.evaluateJavascript("window.onQQShareResult && window.onQQShareResult({success: false, code: 2004, message: '" + e.getMessage() + "'});", null);
                }
            });
        }

        /**
         * Share type 2. Only url is required; title, desc and imageUrl pass through as given,
         * nulls included.
         */
        @JavascriptInterface
        public void qqShareWebpage(String title, String desc, String url, String imageUrl) {
            Log.d("MainActivity", "H5 called qqShareWebpage: " + title + ", " + desc + ", " + url + ", " + imageUrl);
            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.qqSdkInitialized) {
                        Log.w("MainActivity", "qqShareWebpage called before QQ SDK initialized");
                        mActivity.initQQSdk();
                        webView.evaluateJavascript("window.onQQShareResult && window.onQQShareResult({success: false, code: 2002, message: 'QQ SDK未初始化，请先调用initQQSdk'});", null);
                        return;
                    }
                    
                    if (url == null || url.isEmpty()) {
                        Log.e("MainActivity", "qqShareWebpage: url is empty");
                        webView.evaluateJavascript("window.onQQShareResult && window.onQQShareResult({success: false, code: 2003, message: '分享URL不能为空'});", null);
                        return;
                    }
                    
                    QQShareActivity.start(
                        mActivity.getApplicationContext(),
                        mActivity.qqShareResultReceiver,
                        2, // 2=WebPage
                        title,
                        desc,
                        url,
                        imageUrl
                    );
                } catch (Exception e) {
                    Log.e("MainActivity", "qqShareWebpage error: " + e.getMessage(), e);
                    webView.evaluateJavascript("window.onQQShareResult && window.onQQShareResult({success: false, code: 2004, message: '" + e.getMessage() + "'});", null);
                }
            });
        }

        private boolean CheckFromAll = false;

        /**
         * Reports open_game_activity with the URL and opens WebViewActivity. When that activity
         * returns here without a param, onNewIntent starts the back-press cooldown.
         */
        @JavascriptInterface
        public void openWebView(String url) {
            Log.d("MainActivity", "H5 called openWebView: " + url);
            mActivity.runOnUiThread(() -> {
                if (url != null && !url.isEmpty()) {
                    try {
                        if (WJGameSDK.getInstance() != null) {
                            JSONObject data = new JSONObject();
                            data.put("game_url", url);
                            WJGameSDK.getInstance().eventReport("open_game_activity", data);
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", "上报 open_game_activity 事件出错", e);
                    }
                    WebViewActivity.start(mActivity, url);
                } else {
                    Log.e("MainActivity", "openWebView: URL is empty");
                }
            });
        }

        /**
         * Expects an array of {name, extraName, url, version}, with file name name.extraName.
         * Example: {name:"bg", extraName:"jpg", version:3} with saved version 2 → downloads
         * bg.jpg. One malformed entry throws and ends the loop for the entries after it.
         */
        @JavascriptInterface
        public void CheckLoadingImgUpdate(String data) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String imgGroup = jsonObject.getString("name");
                    String imageUrl = jsonObject.getString("url");
                    int version = jsonObject.getInt("version");
                    String imgName = String.format("%s.%s", imgGroup, jsonObject.getString("extraName"));
                    int savedVersion = mActivity.getSavedVersion(imgName);
                    Log.d("MainActivity", "check img:" + imgName + ", with version:" + version + ", saved version:" + savedVersion + ", url:" + imageUrl);
                    if (savedVersion < version) {
                        mActivity.downloadImage(imageUrl, imgName, version);
                    }
                }
            } catch (Exception e) {
                Log.e("MainActivity", "checkForUpdates error:" + data);
                e.printStackTrace();
            }
        }

        /**
         * The last requested image URL and name. onRequestPermissionsResult reads them to retry
         * the legacy save after a write-permission grant.
         */
        private String imageUrl;
        private String imageName;

        /**
         * Below API 33 it writes a file into public Pictures on a worker thread. On 33+ it inserts
         * through MediaStore with SaveImageTask, which also accepts base64 and data: URLs.
         */
        @JavascriptInterface
        public void SaveImageToGallery(String imageUrl, String imageName) {
            this.imageUrl = imageUrl;
            this.imageName = imageName;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                CheckFromAll = false;
                downloadAndSaveImage();
            } else {
                downloadAndSaveImageByMediaStore();
            }
        }

        /**
         * Empty or null URLs do nothing, and no toast is shown.
         */
        private void downloadAndSaveImageByMediaStore() {
            if (imageUrl!=null&&imageUrl.length()>0) {
                new SaveImageTask().execute(imageUrl, imageName);
            }
        }

        /**
         * Decides between streaming from the network and decoding base64 in SaveImageTask.
         */
        private boolean isHttpUrl(String filePathUrl){
            return (filePathUrl.startsWith("http://") || filePathUrl.startsWith("https://")) ;
        }

        /**
         * Canonical paths with a trailing separator, the same rule as the activity's isInsideDir.
         */
        private boolean isInsideFolder(File folder, File target) throws IOException {
            String base = folder.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        }


        /**
         * Defaults the name to zjd_image.png and rejects names that resolve outside Pictures, such
         * as ../x.png. Bytes are copied as received, and a toast confirms success; errors are only
         * printed.
         */
        private void downloadAndSaveImage() {
            if (imageUrl!=null&&imageUrl.length()>0) {
                String url = imageUrl;
                String name = imageName!=null && imageName.length()>0 ? imageName:"zjd_image.png";
                new Thread(() -> {
                    try {
                        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File imageFile = new File(picturesDir, name);
                        if (!isInsideFolder(picturesDir, imageFile)) {
                            Log.e("MainActivity", "SaveImageToGallery: invalid image name: " + name);
                            return;
                        }
                        URL imageUrl = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        FileOutputStream output = new FileOutputStream(imageFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = input.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                        output.close();
                        input.close();
                        // Toast 只能在主线程显示
                        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "图片已保存到相册", Toast.LENGTH_SHORT).show());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }

        /**
         * Used for activity calls from bridge threads; the outer class's fields are also reached
         * directly.
         */
        MainActivity mActivity;

        WebAppInterface(MainActivity activity) {
            mActivity = activity;
        }

        /**
         * text must already be a JavaScript literal. startInput's listener escapes and
         * single-quotes it before calling this on the UI thread.
         */
        void onInputFinish(String text) {
            String jsFunction = String.format("AndroidInterface.onInputFinish(%s)", text);
            webView.evaluateJavascript(jsFunction, null);
        }

        void onInputCancel() {
            String jsFunction = "AndroidInterface.onInputCancel()";
            webView.evaluateJavascript(jsFunction, null);
        }

        /**
         * Scrolling away from the top hides the fill view and removes the WebView margin, and
         * scrollY 0 restores both. The visibility checks make repeated calls in the same direction
         * no-ops.
         */
        @JavascriptInterface
        public void onScrollChanged(int scrollY) {
            Log.d("MainActivity", "onScrollChanged called: scrollY=" + scrollY);
            mActivity.runOnUiThread(() -> {
                // 检测 safeAreaTopFill 是否存在
                int safeAreaTop = mActivity.getSafeAreaTop();
                Log.d("MainActivity", "onScrollChanged: safeAreaTop=" + safeAreaTop + ", scrollY=" + scrollY);
                if (safeAreaTop <= 0 || mActivity.safeAreaTopFill == null) {
                    Log.d("MainActivity", "onScrollChanged: 无安全区域或 safeAreaTopFill 为 null");
                    return;
                }

                if (scrollY > 0) {
                    // 向上滚动，隐藏安全区域
                    if (mActivity.safeAreaTopFill.getVisibility() == View.VISIBLE) {
                        mActivity.safeAreaTopFill.setVisibility(View.GONE);

                        // 同时移动 WebView 向上
                        if (mActivity.webView != null) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActivity.webView.getLayoutParams();
                            if (params != null) {
                                params.topMargin = 0;
                                mActivity.webView.setLayoutParams(params);
                                Log.d("MainActivity", "向上滚动，隐藏安全区域，WebView 向上移动");
                            }
                        }
                    }
                } else {
                    // 回到顶部，显示安全区域
                    if (mActivity.safeAreaTopFill.getVisibility() != View.VISIBLE) {
                        mActivity.safeAreaTopFill.setVisibility(View.VISIBLE);

                        // 同时移动 WebView 向下，为安全区域留出空间
                        if (mActivity.webView != null) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActivity.webView.getLayoutParams();
                            if (params != null) {
                                params.topMargin = safeAreaTop;
                                mActivity.webView.setLayoutParams(params);
                                Log.d("MainActivity", "回到顶部，显示安全区域，WebView 向下移动");
                            }
                        }
                    }
                }
            });
        }

        /**
         * Cutout insets in pixels as JSON, for example {"left":0,"top":96,"right":0,"bottom":0}.
         * All values are 0 when insets are unavailable. startInput also reads it natively.
         */
        @JavascriptInterface
        public String getSafeAreaHost() {
            // 获取系统安全区（避开挖孔/刘海）
            int left = 0, top = 0, right = 0, bottom = 0;
            View decor = mActivity.getWindow().getDecorView();
            if (decor != null) {
                try {
                    // API 28+
                    WindowInsets insets = decor.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            left = cutout.getSafeInsetLeft();
                            top = cutout.getSafeInsetTop();
                            right = cutout.getSafeInsetRight();
                            bottom = cutout.getSafeInsetBottom();
                        }
                    }
                } catch (Exception e) {
                    Log.w("MainActivity", "getSafeAreaHost: get safe insets error", e);
                }
            }
            String json = "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
            Log.d("MainActivity", "getSafeAreaHost() called: " + json);
            return json;
        }
        /**
         * Runs on the bridge thread. checkAndInitUMengSdk skips when push is already initialized.
         */
        @JavascriptInterface
        public void InitPushSdk()
        {
            //初始化推送sdk
            if(mActivity != null)
            {
                mActivity.checkAndInitUMengSdk();
            }
        }

        @JavascriptInterface
        public void DisablePushSdk()
        {
            //关闭推送sdk
            if(mActivity != null)
            {
                mActivity.disableUMengSdk();
            }
        }

        /**
         * System.exit(0) runs right after finish() on the bridge thread and ends the whole
         * process.
         */
        @JavascriptInterface
        public void exitApp()
        {
            //退出app
            if(mActivity != null)
            {
                mActivity.finish();
            }

            System.exit(0);
        }

        /**
         * The visible effect is CancelTimer, which clears the loading flag and removes any pending
         * page-load timeout.
         */
        @JavascriptInterface
        public void checkForUpdate(final int latestVersion,final boolean forceUpdate,final String androidDownloadUrl) {
            CancelTimer();
            int currentVersionCode = getCurrentVersionCode();
            // 比较版本号，结果未使用
            isNewVersionAvailable(currentVersionCode, latestVersion);
        }
        /**
         * Lets the page hide the splash before onPageFinished, for example once its own loading
         * screen is ready.
         */
        @JavascriptInterface
        public void notifyPageLoaded() {
            Log.d("MainActivity", "notifyPageLoaded");
            runOnUiThread(() -> {
                if (loadingGroup != null) {
                    loadingGroup.setVisibility(View.GONE);
                }
            });
        }

        // 静态常量定义权限请求码
        public static final int PERMISSION_REQUEST_CAMERA = 1001;
        /**
         * Same numbers as the activity's REQUEST_* constants. These codes reach the page in
         * window.onPermissionCheckResult, which tells results apart by them.
         */
        public static final int PERMISSION_REQUEST_STORAGE = 1002;
        public static final int PERMISSION_REQUEST_NOTIFICATION = 1003; // 通知权限请求码
        public static final int PERMISSION_REQUEST_WRITE_STORAGE = 1004;


        /**
         * Status values sent to window.onPermissionCheckResult: 0 granted, 1 not asked (no
         * consent, denied today, stored denial without rationale, or activity finishing), 2 denied
         * in the system dialog.
         */
        @JavascriptInterface
        public void checkCameraPermission() {
            // 首先检查隐私权限是否同意
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法申请摄像头权限");
                returnPermissionResult(PERMISSION_REQUEST_CAMERA,1);
                return;
            }

            CheckFromAll = false;
            checkPermission(Manifest.permission.CAMERA, PERMISSION_REQUEST_CAMERA);
        }

        @JavascriptInterface
        public void checkStoragePermission() {
            // 首先检查隐私权限是否同意
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法申请存储权限");
                returnPermissionResult(PERMISSION_REQUEST_STORAGE, 1);
                return;
            }
            CheckFromAll = false;
            
            // Android 13+ 使用 READ_MEDIA_IMAGES 权限
            // Android 12 及以下使用 READ_EXTERNAL_STORAGE 权限
            String storagePermission;
            // On 33+ READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE for reading images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ (API 33+)
                Log.d("MainActivity", "Android 13+，使用 READ_MEDIA_IMAGES 权限");
                storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                // Android 12 及以下
                Log.d("MainActivity", "Android 12 及以下，使用 READ_EXTERNAL_STORAGE 权限");
                storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            
            checkPermission(storagePermission, PERMISSION_REQUEST_STORAGE);
        }

        /**
         * Requests POST_NOTIFICATIONS through the same checkPermission rules, with code 1003.
         */
        @JavascriptInterface
        public void checkNotificationPermission() {
            // 首先检查隐私权限是否同意
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法申请通知权限");
                returnPermissionResult(PERMISSION_REQUEST_NOTIFICATION,1);
                return;
            }
            CheckFromAll = false;
            checkPermission(Manifest.permission.POST_NOTIFICATIONS, PERMISSION_REQUEST_NOTIFICATION);
        }
        /**
         * The permission asked depends on the API level, and a grant under code 1004 also retries
         * a pending gallery save.
         */
        @JavascriptInterface
        public void checkWriteStoragePermission() {
            // 首先检查隐私权限是否同意
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法申请写入存储权限");
                returnPermissionResult(PERMISSION_REQUEST_WRITE_STORAGE, 1);
                return;
            }
            CheckFromAll = false;
            
            // Android 13+ 使用 READ_MEDIA_IMAGES 权限写入图片
            // Android 12 及以下使用 WRITE_EXTERNAL_STORAGE 权限
            String writePermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ (API 33+)
                Log.d("MainActivity", "Android 13+，使用 READ_MEDIA_IMAGES 权限写入图片");
                writePermission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                // Android 12 及以下
                Log.d("MainActivity", "Android 12 及以下，使用 WRITE_EXTERNAL_STORAGE 权限写入图片");
                writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            
            checkPermission(writePermission, PERMISSION_REQUEST_WRITE_STORAGE);
        }


        /**
         * Decision order: consent → already granted (0) → denied today (1) → rationale shown (ask
         * again) → stored denial without rationale (1) → never asked (ask). Example: denied
         * yesterday and the system shows a rationale → asks again; denied yesterday with no
         * rationale → 1 with no dialog.
         */
        private void checkPermission(String permission,int requestCode) {
            // 检查隐私权限是否同意，如果没有同意则不进行权限申请
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法申请权限: " + permission);
                returnPermissionResult(requestCode, 1);
                return;
            }

            // checkSelfPermission works from any thread, so this part runs directly on the bridge
            // thread.
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，直接返回成功状态给JavaScript
                returnPermissionResult(requestCode,0);
            } else {
                // 权限未授予，先检查是否之前已经被拒绝过
                SharedPreferences prefs = mActivity.getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
                String permissionKey = "permission_denied_date_" + permission;
                // Any stored date counts as an earlier denial, whatever day it was.
                boolean hasBeenDeniedBefore = prefs.contains(permissionKey);
                
                // 检查今天是否已经被拒绝过
                if (hasBeenDeniedBefore && isPermissionDeniedToday(permission)) {
                    // The page is answered at once and no system dialog appears until the date
                    // changes.
                    Log.d("MainActivity", "权限 " + permission + " 今天已被拒绝，不再申请");
                    returnPermissionResult(requestCode, 1);
                    return;
                }
                
                // The rationale is true after an earlier denial the system still allows asking
                // about, so the dialog is shown again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                    // 之前拒绝过，但是可以再次弹出系统默认权限请求框
                    Log.d("MainActivity", "权限 " + permission + " 之前被拒绝过，但可以再次请求");
                    // 在主线程中执行权限请求
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 检查Activity是否仍然有效
                            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                Log.d("MainActivity", "执行权限请求: " + permission + ", requestCode: " + requestCode);
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{permission}, requestCode);
                            } else {
                                Log.w("MainActivity", "Activity 已销毁或正在销毁，无法请求权限: " + permission);
                                returnPermissionResult(requestCode,1);
                            }
                        }
                    });
                } else {
                    // 检查是否之前保存了拒绝状态
                    if (hasBeenDeniedBefore) {
                        // 之前已经被永久拒绝过，不再申请系统权限框
                        Log.d("MainActivity", "权限 " + permission + " 已被永久拒绝");
                    // A stored denial without a rationale is treated as permanent. The page can
                    // send the user to openAppSettings instead.
                    returnPermissionResult(requestCode, 1);
                        return;
                    }
                    
                    // 之前从未请求过，可以弹出系统权限请求框
                    Log.d("MainActivity", "权限 " + permission + " 从未请求过，开始请求");
                    // 在主线程中执行权限请求
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 检查Activity是否仍然有效
                            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                Log.d("MainActivity", "执行权限请求: " + permission + ", requestCode: " + requestCode);
                                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
                            } else {
                                Log.w("MainActivity", "Activity 已销毁或正在销毁，无法请求权限: " + permission);
                                returnPermissionResult(requestCode,1);
                            }
                        }
                    });
                }
            }
        }



        // 检查今天是否已经拒绝过某个权限（同一天只弹一次）
        private boolean isPermissionDeniedToday(String permission) {
            // Same rule as the activity's isPermissionDeniedToday: today's date string in the
            // default locale against the stored one.
            SharedPreferences prefs = mActivity.getSharedPreferences(PRIVACY_POLICY_PREFS, MODE_PRIVATE);
            String permissionKey = "permission_denied_date_" + permission;
            String deniedDate = prefs.getString(permissionKey, "");
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String todayDate = sdf.format(new Date());
            
            return todayDate.equals(deniedDate);
        }

        // 检查权限是否未授予且不再显示申请说明（视为永久拒绝）
        private boolean hasPermanentlyDeniedPermission(String permission) {
            // True when the permission is not granted and no rationale would be shown. This also
            // holds before the first request has ever been made.
            return !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission) &&
                    ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED;
        }



        /**
         * Maps a grant to 0 and anything else, including an empty result, to 2. A write-storage
         * grant also retries the legacy image save with the stored imageUrl.
         */
        public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST_CAMERA || requestCode == PERMISSION_REQUEST_STORAGE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功
                    returnPermissionResult(requestCode,0);
                } else {
                    // 授权失败
                    returnPermissionResult(requestCode,2);
                }
            }

            // 通知权限回调处理
            if (requestCode == PERMISSION_REQUEST_NOTIFICATION) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功
                    returnPermissionResult(requestCode,0);
                } else {
                    // 授权失败
                    returnPermissionResult(requestCode,2);
                }
            }
            
            // 存储权限写入图片回调处理
            if (requestCode == PERMISSION_REQUEST_WRITE_STORAGE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功，将imageUrl保存到本地
                    returnPermissionResult(requestCode,0);
                    if(imageUrl!= null && imageUrl.length()>0)
                    {
                        downloadAndSaveImage();
                    }

                } else {
                    // 授权失败
                    returnPermissionResult(requestCode,2);
                }
            }

        }


        // 使用evaluateJavascript直接调用JavaScript函数
        public void returnPermissionResult(final int requestCode, final int status) {
            // 确保在主线程中执行
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends window.onPermissionCheckResult(code,status), for example (1001,0)
                    // after a camera grant. It is posted because callers run on both bridge and UI
                    // threads.
                    webView.evaluateJavascript("window.onPermissionCheckResult(" + requestCode + "," + status + ");", null);
                }
            });
        }
        
        /**
         * 打开应用设置页面
         */
        @JavascriptInterface
        public void openAppSettings() {
            // Opens this app's details page. If that intent fails it opens general settings, and a
            // second failure only logs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivity(intent);
                        Log.d("MainActivity", "已打开应用设置页面");
                    } catch (Exception e) {
                        Log.e("MainActivity", "打开应用设置页面失败", e);
                        // 如果无法打开设置页面，尝试打开系统设置
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            mActivity.startActivity(intent);
                        } catch (Exception ex) {
                            Log.e("MainActivity", "打开系统设置页面失败", ex);
                        }
                    }
                }
            });
        }

        /**
         * The page closes this activity itself, skipping the back-button probe.
         */
        @JavascriptInterface
        public void onBackButtonPressed() {
            // H5 请求关闭页面
            mActivity.runOnUiThread(() -> {
                mActivity.finish();
            });
        }

        /**
         * The answer to the probe script from onBackPressed. true cancels and forgets the
         * fallback. false cancels it and immediately goes back in history or finishes the
         * activity.
         */
        @JavascriptInterface
        public void onBackButtonHandled(boolean handled) {
            mActivity.runOnUiThread(() -> {
                Log.d("MainActivity", "H5 back button handled: " + handled);
                isBackButtonHandledByH5 = handled;
                
                if (handled) {
                    // H5已处理，取消超时任务
                    if (backButtonTimeoutRunnable != null) {
                        handler.removeCallbacks(backButtonTimeoutRunnable);
                        backButtonTimeoutRunnable = null;
                    }
                } else {
                    // H5表示未处理，取消超时任务并执行原生逻辑
                    if (backButtonTimeoutRunnable != null) {
                        handler.removeCallbacks(backButtonTimeoutRunnable);
                    }
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getCacheSize() {
            // 获取缓存大小
            //1.原生cache大小
            File cacheDir = getCacheDir();
            // Sizes are byte totals of file lengths. The sum below adds the app cache directory
            // and the cacheDirPath folder, both in bytes.
            long dirSize = getDirSize(cacheDir);
            //2.webView缓存大小
            final long finalSize = getWebViewCacheSize() + dirSize;

            Log.d("WebView", "Cache size: " + dirSize); // 记录日志
            // loadUrl with a javascript: URL runs the script in the current page. The total is
            // passed to receiveCacheSize as a plain number of bytes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 通过JS将缓存大小传递回前端
                    webView.loadUrl("javascript:receiveCacheSize(" + finalSize+ ")");
                }
            });
        }
        @JavascriptInterface
        public void GetVersion() {
            // 使用evaluateJavascript直接调用JavaScript函数
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("window.receiveVersion('" + BuildConfig.VERSION_NAME + "'," + BuildConfig.VERSION_CODE + ");", null);
                }
            });
        }

        /**
         * Recursive byte total of regular files.
         */
        private long getDirSize(File dir) {
            long size = 0;
            if (dir != null && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        size += getDirSize(file);
                    }
                }
            }
            return size;
        }

        /**
         * Returns bytes, and 0 when the folder does not exist.
         */
        private long getWebViewCacheSize()
        {
            // Measures the mirror folder. cacheList is not consulted, so temp files and unlisted
            // files count too.
            File cacheDir = new File(cacheDirPath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                return getFolderSize(cacheDir);
            } else {
                return 0;
            }
        }

        /**
         * Null listings, from unreadable or vanished folders, count as 0 bytes.
         */
        private long getFolderSize(File folder) {
            long size = 0;
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        size += getFolderSize(file);
                    }
                }
            }
            return size;
        }


        /**
         * Clears the app cache and WebView data, the WebView's HTTP cache and history, and the
         * mirror folder, then tells the page through receiveClearCacheResult.
         */
        @JavascriptInterface
        public void clearCache() {
            Log.d("WebView", "clearCache called");

            // Deletes the app cache directory and app_webview on a new thread, so this call
            // returns before that work ends.
            clearWebViewCache();
            // 清除WebView缓存（WebView 方法须在主线程调用）
            runOnUiThread(() -> {
                webView.clearCache(true); // 清除Cache
                webView.clearHistory();   // 清除历史记录
            });
            // 删除cache目录下的所有文件
            deleteCacheDirFolder();

            // With cacheList empty, intercepted requests miss the mirror and start downloads again
            // as the page loads resources.
            cacheList.clear();
            // The main-thread queue runs in posting order, so the page is told the cache is
            // cleared only after the WebView clearCache/clearHistory task has run. The file
            // deletion in deleteCacheDirFolder runs on the calling thread and may finish before either
            // task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("WebView", "Executing JavaScript: receiveClearCacheResult");
                    webView.loadUrl("javascript:receiveClearCacheResult()");
                }
            });
        }

        /**
         * The mirror folder is deleted on the calling bridge thread. A missing folder is skipped.
         */
        private void deleteCacheDirFolder() {
            // 构造缓存目录路径
            File cacheDir = new File(cacheDirPath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                deleteFolderRecursively(cacheDir);
            }
        }

        /**
         * Files are deleted before their folder; File.delete only removes empty directories.
         */
        private void deleteFolderRecursively(File folder) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteFolderRecursively(file);
                    }
                }
            }
            // The cacheDirPath folder itself is removed too, not just its contents.
            // getWebViewCacheSize reports 0 until something recreates it.
            folder.delete();
        }

        /**
         * Shares plain text to a WeChat chat. Its arguments sit in the positions wxShare uses for
         * type and scene, here 1 and 0. Early failures are 2002 (not initialized), 2003 (empty
         * text) and 2004 (exception), and the real result arrives through wxShareResultReceiver.
         */
        @JavascriptInterface
        public void wxShareTextToSession(String text) {
            Log.d("MainActivity", "H5 called wxShareTextToSession: " + text);
            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShareTextToSession called before WxSDK initialized");
                        mActivity.initWeiXinSdk();
                        // 立即回调给H5
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2002, message: '微信SDK未初始化，请先调用initWxSdk'});", null);
                        return;
                    }
                    if (text == null || text.isEmpty()) {
                        Log.e("MainActivity", "wxShareTextToSession: text is empty");
                        // 立即回调给H5
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2003, message: '分享内容不能为空'});", null);
                        return;
                    }
                    // 调用通用分享Activity，分享到微信会话
                    WxShareActivity.start(
                        mActivity.getApplicationContext(),
                        mActivity.wxShareResultReceiver,
                        1,   // sceneType: 1=会话
                        0,   // shareType: 0=文本
                        "",  // title
                        "",  // description
                        text,// text
                        ""   // input
                    );
                } catch (Exception e) {
                    Log.e("MainActivity", "wxShareTextToSession error: " + e.getMessage(), e);
                    String msg = e.getMessage();
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: '" + msg + "'});", null);
                }
            });
        }



        /**
         * Same checks as wxShareTextToSession with 1 and 1 in the type and scene positions. The
         * exception message goes through JSONObject.quote.
         */
        @JavascriptInterface
        public void wxShareTextToTimeline(String text) {
            Log.d("MainActivity", "H5 called wxShareTextToTimeline: " + text);

            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShareTextToTimeline called before WxSDK initialized");
                        mActivity.initWeiXinSdk();
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2002, message: '微信SDK未初始化，请先调用initWxSdk'});", null);
                        return;
                    }

                    if (text == null || text.isEmpty()) {
                        Log.e("MainActivity", "wxShareTextToTimeline: text is empty");
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2003, message: '分享内容不能为空'});", null);
                        return;
                    }

                    // 启动WxShareActivity进行分享（1=文本分享，1=朋友圈）
                    WxShareActivity.start(mActivity.getApplicationContext(),mActivity.wxShareResultReceiver, 1, 1, "", "", text, "");

                } catch (Exception e) {
                    Log.e("MainActivity", "wxShareTextToTimeline error: " + e.getMessage(), e);
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: " + JSONObject.quote(String.valueOf(e.getMessage())) + "});", null);
                }
            });
        }

        /**
         * Web page share with 2 and 0 in the type and scene positions. url must be non-empty, and
         * title, description and thumb are passed as given.
         */
        @JavascriptInterface
        public void wxShareWebpageToSession(String title, String description, String url, String thumb) {
            Log.d("MainActivity", "H5 called wxShareWebpageToSession: " + title + ", " + description + ", " + url + "," + thumb);

            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShareWebpageToSession called before WxSDK initialized");
                        mActivity.initWeiXinSdk();
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2002, message: '微信SDK未初始化，请先调用initWxSdk'});", null);
                        return;
                    }

                    if (url == null || url.isEmpty()) {
                        Log.e("MainActivity", "wxShareWebpageToSession: url is empty");
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2003, message: '分享URL不能为空'});", null);
                        return;
                    }

                    // 启动WxShareActivity进行分享（2=网页分享，0=微信好友）
                    WxShareActivity.start(mActivity.getApplicationContext(),mActivity.wxShareResultReceiver, 2, 0, title, description, url, thumb);

                } catch (Exception e) {
                    Log.e("MainActivity", "wxShareWebpageToSession error: " + e.getMessage(), e);
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: " + JSONObject.quote(String.valueOf(e.getMessage())) + "});", null);
                }
            });
        }

        /**
         * Same as wxShareWebpageToSession but with scene 1.
         */
        @JavascriptInterface
        public void wxShareWebpageToTimeline(String title, String description, String url, String thumb) {
            Log.d("MainActivity", "H5 called wxShareWebpageToTimeline: " + title + ", " + description + ", " + url + "," + thumb);

            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShareWebpageToTimeline called before WxSDK initialized");
                        mActivity.initWeiXinSdk();
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2002, message: '微信SDK未初始化，请先调用initWxSdk'});", null);
                        return;
                    }

                    if (url == null || url.isEmpty()) {
                        Log.e("MainActivity", "wxShareWebpageToTimeline: url is empty");
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2003, message: '分享URL不能为空'});", null);
                        return;
                    }

                    // 启动WxShareActivity进行分享（2=网页分享，1=朋友圈）
                    WxShareActivity.start(mActivity.getApplicationContext(),mActivity.wxShareResultReceiver, 2, 1, title, description, url, thumb);

                } catch (Exception e) {
                    Log.e("MainActivity", "wxShareWebpageToTimeline error: " + e.getMessage(), e);
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: " + JSONObject.quote(String.valueOf(e.getMessage())) + "});", null);
                }
            });
        }

        /**
         * Generic form: type and scene come straight from the page, and only content is checked
         * for emptiness before WxShareActivity starts.
         */
        @JavascriptInterface
        public void wxShare(int type, int scene, String title, String description, String content, String thumb) {
            Log.d("MainActivity", "H5 called wxShare: type=" + type + ", scene=" + scene + ", content=" + content);

            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShare called before WxSDK initialized");
                        mActivity.initWeiXinSdk();
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2002, message: '微信SDK未初始化，请先调用initWxSdk'});", null);
                        return;
                    }

                    // type: 1=文本分享, 2=网页分享 with thumb
                    // scene: 0=微信好友, 1=朋友圈

                    if (content == null || content.isEmpty()) {
                        Log.e("MainActivity", "wxShare: content is empty");
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2003, message: '分享内容不能为空'});", null);
                        return;
                    }

                    // 启动WxShareActivity进行分享
                    WxShareActivity.start(mActivity.getApplicationContext(),mActivity.wxShareResultReceiver, type, scene, title, description, content, thumb);

                } catch (Exception e) {
                    Log.e("MainActivity", "wxShare error: " + e.getMessage(), e);
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: " + JSONObject.quote(String.valueOf(e.getMessage())) + "});", null);
                }
            });
        }



        /**
         * app_webview is built from the parent of the files directory. Failures only log, and the
         * page is not told about them.
         */
        private void clearWebViewCache() {
            // 使用后台线程异步执行，避免阻塞主线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 清除应用缓存目录
                        File cacheDir = mActivity.getApplicationContext().getCacheDir();
                        if (cacheDir != null && cacheDir.isDirectory()) {
                            deleteDir(cacheDir);
                        }

                        // 清除WebView的本地存储
                        File dir = new File(mActivity.getApplicationContext().getFilesDir().getParent() + "/app_webview");
                        if (dir.exists()) {
                            deleteDir(dir);
                        }

                    } catch (Exception e) {
                        Log.e("WebView", "Error clearing cache", e);
                    }
                }
            }).start();
        }


        /**
         * Removes children depth-first and stops at the first entry that cannot be deleted,
         * leaving the rest in place.
         */
        private boolean deleteDir(File dir) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }

        /**
         * Below API 33 there is no runtime notification permission, so it returns true there.
         */
        @JavascriptInterface
        public boolean isNotificationPermissionGranted() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
                return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
            return true; // Below Android 13, assume permission is granted
        }
        /**
         * Names are matched case-insensitively, and unknown names fall back to landscape. The
         * three landscape variants hide the status bar through setFullscreen; every other value
         * shows it.
         */
        @JavascriptInterface
        public void setScreenOrientation(String orientation) {
            Log.d("MainActivity", "H5 called setScreenOrientation: " + orientation);

            mActivity.runOnUiThread(() -> {
                try {
                    int requestedOrientation;

                    switch (orientation.toLowerCase()) {
                        case "portrait":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case "landscape":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case "sensor":
                        case "auto":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                            break;
                        case "sensorportrait":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                            break;
                        case "sensorlandscape":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                            break;
                        case "reverseportrait":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        case "reverselandscape":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        case "unspecified":
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                            break;
                        default:
                            Log.w("MainActivity", "Unknown orientation: " + orientation + ", using landscape");
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                    }

                    // 设置屏幕方向
                    mActivity.setRequestedOrientation(requestedOrientation);
                    Log.d("MainActivity", "Screen orientation set to: " + orientation + " (value: " + requestedOrientation + ")");

                    // 只有在设置为横向时才应用全屏
                    boolean shouldFullscreen = (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    mActivity.setFullscreen(shouldFullscreen);
                } catch (Exception e) {
                    Log.e("MainActivity", "Error setting screen orientation", e);
                }
            });
        }


        //弹出通知
        @JavascriptInterface
        public void ShowNoticeByString(int notificationId, String param, String msg) {
            // 检查API级别是否 >= 33，并检查通知权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 权限未被授予，不创建通知
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // On API 33+ nothing is posted without POST_NOTIFICATIONS, and the page is not
                    // told that the notification was skipped.
                    Log.d("ShowNoticeByString", "用户未授予通知权限，通知创建被跳过");
                    return;
                }
            }

            // 创建通知渠道（Android 8.0+需要）
            NotificationChannel channel = new NotificationChannel(
                    "default_channel",
                    "通知渠道名称",
                    NotificationManager.IMPORTANCE_HIGH
            );
            // createNotificationChannel with an existing id does not create a duplicate, so
            // repeating it on every call is fine.
            channel.setDescription("渠道描述");
            NotificationManager nm = mActivity.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);

            // 创建打开APP的Intent
            Intent openAppIntent = new Intent(mActivity, MainActivity.class);
            // 传递参数（可选）
            Bundle bundle = new Bundle();
            // The param travels as the "param" extra. REORDER_TO_FRONT brings an existing
            // MainActivity forward, whose onNewIntent passes the param to the page through
            // handleIntent.
            bundle.putString("param", param);
            openAppIntent.putExtras(bundle);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // The notification id as request code gives each notification its own PendingIntent,
            // so tapping one delivers its own param. FLAG_IMMUTABLE is needed because Android 12+
            // requires a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    mActivity,
                    notificationId,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // 构建通知
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity, "default_channel")
                    .setSmallIcon(R.mipmap.ic_launcher) // 设置图标
                    .setContentTitle("通知")
                    .setContentText(msg)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true) // 点击后自动消失
                    .setContentIntent(pendingIntent); // 设置点击事件

            // 显示通知
            NotificationManagerCompat manager = NotificationManagerCompat.from(mActivity);
            // A later call with the same notificationId replaces the notification already shown
            // with that id.
            manager.notify(notificationId, builder.build());
        }

        /*********************************************************************************************
         * 输入 操作
         *********************************************************************************************/
        @JavascriptInterface
        public void startInput(final String text, String type) {
            // Posted to the UI thread because startInput builds and shows views. Each call starts
            // a new input session.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.startInput(text, type, new OnInputEndListener() {
                        @Override
                        public void onFinish(String input) {
                            // Backslashes are doubled first so the escapes added for quotes and
                            // newlines are not doubled again. Example: It's a\b plus a newline →
                            // 'It\'s a\\b\n' before onInputFinish.
                            if (input == null) {
                                onInputCancel();
                            } else {
                                // 转义字符串中的特殊字符
                                String processedString = input;

                                // 转义反斜杠
                                processedString = processedString.replaceAll("\\\\", "\\\\\\\\");
                                // 转义单引号
                                processedString = processedString.replaceAll("\\'", "\\\\'");
                                // 转义换行符
                                processedString = processedString.replaceAll("\\n", "\\\\n");

                                // 添加引号并返回
                                onInputFinish("'" + processedString + "'");
                            }
                        }
                    });
                }
            });
        }

        //********************************************支付*************************************************************************
        /**
         * H5调用payOrder方法支付 - 根据 YzPayInfo 类实现
         * @param orderJsonStr 订单信息JSON字符串
         *                      格式: {"outTradeNo": "订单号", "paymentMethod": "alipay|wechat", "prepayLink": "支付链接"}
         */
        @JavascriptInterface
        public void payOrder(String orderJsonStr) {
            // Validates the order JSON and puts payCallback into WJGameSDK's private
            // mOnPayProcessCallBack by reflection. It then opens the H5 pay activity with
            // prepayLink as PAY_URL: payType 0 → DalteDexAliH5PayActivity, 6 →
            // DalteDexWechaeH5PayActivity. Validation fails with -2, a missing WeChat app with -4,
            // unexpected errors with -3.
            Log.d("MainActivity", "H5 called payOrder: " + orderJsonStr);

            mActivity.runOnUiThread(() -> {
                try {
                    // These early replies are JavaScript object literals with unquoted keys and
                    // single-quoted text, built by hand.
                    if (orderJsonStr == null || orderJsonStr.isEmpty()) {
                        Log.e("MainActivity", "payOrder: orderJsonStr is empty");
                        if (webView != null) {
                            String errorJson = "{success: false, code: -2, error: '订单信息为空'}";
                            webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                        }
                        return;
                    }

                    // 解析订单JSON
                    JSONObject orderJson = new JSONObject(orderJsonStr);

                    // 创建 YzPayInfo 对象
                    YzPayInfo payInfo = new YzPayInfo();

                    // 从JSON中获取各个字段并设置到payInfo中
                    payInfo.setOutTradeNo(orderJson.optString("outTradeNo", ""));      // 商户订单号
                    // paymentMethod is case-insensitive; only alipay and wechat pass the check
                    // below.
                    payInfo.setPaymentMethod(orderJson.optString("paymentMethod", ""));
                    payInfo.setPrepayLink(orderJson.optString("prepayLink", ""));      // 支付链接

                    // 保存outTradeNo用于后续追踪
                    final String outTradeNo = payInfo.getOutTradeNo();

                    // 验证必填字段
                    if (payInfo.getPrepayLink().isEmpty()) {
                        // Only prepayLink is required; an empty outTradeNo still proceeds and
                        // shows up as "" in the callbacks.
                        Log.e("MainActivity", "payOrder: prepayLink is required");
                        if (webView != null) {
                            String errorJson = "{success: false, code: -2, error: 'prepayLink字段必填'}";
                            webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                        }
                        return;
                    }

                    // 验证paymentMethod (标记支付类型)
                    String paymentMethod = payInfo.getPaymentMethod();
                    // The pay activity is chosen from payInfo.getPayType below, not from this
                    // string directly.
                    if (!"alipay".equalsIgnoreCase(paymentMethod) && !"wechat".equalsIgnoreCase(paymentMethod)) {
                        Log.e("MainActivity", "payOrder: paymentMethod is invalid, must be 'alipay' or 'wechat', got: " + paymentMethod);
                        if (webView != null) {
                            String errorJson = "{success: false, code: -2, error: 'paymentMethod必须是alipay或wechat'}";
                            webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                        }
                        return;
                    }

                    Log.d("MainActivity", "payOrder: YzPayInfo created - " + payInfo.toString());

                    // 设置支付回调
                    OnPayProcessCallBack payCallback = new OnPayProcessCallBack() {
                        // Success and failure both call the page and then report a purchase event
                        // to ConversionSDKManager, with the success flag differing between them.
                        @Override
                        public void onPaySuccess() {
                            Log.d("MainActivity", "payOrder: Payment success, outTradeNo: " + outTradeNo);
                            mActivity.runOnUiThread(() -> {
                                if (webView != null) {
                                    // JSONObject.quote makes outTradeNo a valid JavaScript string
                                    // whatever it contains.
                                    String jsCallback = "{\"success\": true, \"outTradeNo\": " + JSONObject.quote(outTradeNo) + "}";
                                    String jsCode = "(function(){if(typeof window.onPayResult === 'function'){window.onPayResult(" +
                                            jsCallback + ");return true;}else{console.warn('onPayResult callback not defined');return false;}})();";
                                    Log.d("MainActivity", "payOrder: Executing JavaScript: " + jsCode);
                                    webView.evaluateJavascript(jsCode, result -> {
                                        Log.d("MainActivity", "payOrder: JavaScript execution result: " + result);
                                    });

                                    // 上报购买事件
                                    ConversionSDKManager.getInstance().reportPurchaseEvent(
                                        "pid_" + orderJson.optString("outTradeNo", ""),
                                            "pname_" + orderJson.optString("outTradeNo", ""),
                                            "",
                                            1,
                                        orderJson.optString("paymentMethod", ""),
                                        "CNY",
                                        true,
                                            1
                                    );
                                }
                            });
                        }

                        @Override
                        public void onPayFail(int errorCode, String errorMsg) {
                            Log.e("MainActivity", "payOrder: Payment failed - code: " + errorCode + ", error: " + errorMsg + ", outTradeNo: " + outTradeNo);
                            mActivity.runOnUiThread(() -> {
                                if (webView != null) {
                                    String quotedErrorMsg = JSONObject.quote(errorMsg);
                                    String jsCallback = "{\"success\": false, \"code\": " + errorCode + ", \"error\": " + quotedErrorMsg + ", \"outTradeNo\": " + JSONObject.quote(outTradeNo) + "}";
                                    String jsCode = "(function(){if(typeof window.onPayResult === 'function'){window.onPayResult(" +
                                            jsCallback + ");return true;}else{console.warn('onPayResult callback not defined, error: ' + " + quotedErrorMsg + ");return false;}})();";
                                    Log.d("MainActivity", "payOrder: Executing JavaScript: " + jsCode);
                                    webView.evaluateJavascript(jsCode, result -> {
                                        Log.d("MainActivity", "payOrder: JavaScript execution result: " + result);
                                    });

                                    // 上报购买事件
                                    ConversionSDKManager.getInstance().reportPurchaseEvent(
                                        "pid_" + orderJson.optString("outTradeNo", ""),
                                            "pname_" + orderJson.optString("outTradeNo", ""),
                                            "",
                                            1,
                                        orderJson.optString("paymentMethod", ""),
                                        "CNY",
                                        false,
                                            1
                                    );
                                }
                            });
                        }
                    };

                    // 通过反射设置SDK内部的支付回调
                    if (WJGameSDK.getInstance() != null) {
                        try {
                            // Replaces whatever callback the SDK held, so the latest payOrder call
                            // receives the result. A reflection failure only logs and the pay page
                            // still opens.
                            Field field = WJGameSDK.getInstance().getClass().getDeclaredField("mOnPayProcessCallBack");
                            field.setAccessible(true);
                            field.set(WJGameSDK.getInstance(), payCallback);
                            Log.d("MainActivity", "payOrder: Payment callback set via reflection");
                        } catch (Exception e) {
                            Log.w("MainActivity", "payOrder: Failed to set payment callback via reflection", e);
                        }
                    }

                    // 根据支付方式决定启动哪个支付活动
                    int payType = payInfo.getPayType();
                    String payLink = payInfo.getPrepayLink();

                    // Any payType other than 0 or 6 reports -2 without opening a pay page.
                    if (payType == 0) {
                        // 支付宝支付 - 启动 DalteDexAliH5PayActivity
                        Intent intent = new Intent(mActivity, DalteDexAliH5PayActivity.class);
                        intent.putExtra("PAY_URL", payLink);
                        mActivity.startActivity(intent);
                        Log.d("MainActivity", "payOrder: Started Alipay payment with prepayLink");
                    } else if (payType == 6) {
                        // 微信支付 - 首先检查是否安装了微信
                        if (!CommUtil.isWXAppInstalled(mActivity)) {
                            // The WeChat check happens after the callback was installed, so a
                            // missing app leaves payCallback in the SDK.
                            Log.w("MainActivity", "payOrder: WeChat app not installed");
                            if (webView != null) {
                                String errorJson = "{success: false, code: -4, error: '您还未安装微信客户端'}";
                                webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                            }
                            return;
                        }
                        Intent intent = new Intent(mActivity, DalteDexWechaeH5PayActivity.class);
                        intent.putExtra("PAY_URL", payLink);
                        mActivity.startActivity(intent);
                        Log.d("MainActivity", "payOrder: Started WeChat payment with prepayLink");
                    } else {
                        // 无效的支付类型
                        Log.e("MainActivity", "payOrder: Unknown payment method: " + paymentMethod);
                        if (webView != null) {
                            String errorJson = "{success: false, code: -2, error: '不支持的支付方式'}";
                            webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                        }
                    }

                } catch (JSONException e) {
                    Log.e("MainActivity", "payOrder: Failed to parse order JSON", e);
                    if (webView != null) {
                        // 转义错误信息，避免破坏JS字符串
                        String message = String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // The escaped message is placed inside single quotes in the literal, so
                        // quotes, backslashes and line breaks in the parser's message keep the
                        // script valid.
                        String errorJson = "{success: false, code: -2, error: '订单信息格式错误: " + message + "'}";
                        webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "payOrder: Unexpected error", e);
                    if (webView != null) {
                        // 转义错误信息，避免破坏JS字符串
                        String message = String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        String errorJson = "{success: false, code: -3, error: '支付调用失败: " + message + "'}";
                        webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                    }
                }
            });
        }

        @JavascriptInterface
        public void Show4399Login() {
        }

        /**
         * 统一归因上报接口：供 H5 通过 JavaScriptInterface 调用
         * @param jsonStr 归因数据JSON字符串
         */
        @JavascriptInterface
        public void reportConversionData(final String jsonStr) {
            // Ignored for channels outside the whitelist. On a new thread it parses {data_type,
            // data}, where data is itself JSON text. log_in reports a login, plus a register when
            // is_register is true. Example: data_type log_in with data {"is_register":true} →
            // login and register events.
            Log.d("MainActivity", "H5 called reportConversionData: " + jsonStr);
            if (!ConfigManager.getInstance().isChannelInConversionSdkWhitelist(channel_code)) {
                Log.d("MainActivity", "非归因渠道包，无需上报数据。");
                return;
            }
            // 在子线程中处理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 校验 jsonStr 是否为空
                        if (jsonStr == null || jsonStr.isEmpty()) {
                            Log.e("MainActivity", "reportConversionData: jsonStr is empty");
                            return;
                        }

                        // 解析外层 JSON
                        JSONObject json = new JSONObject(jsonStr);
                        // optString gives "" for missing keys, and the checks below end the call
                        // with a log for those.
                        String dataType = json.optString("data_type", "");
                        String dataContent = json.optString("data", "");

                        if (dataType.isEmpty()) {
                            Log.e("MainActivity", "reportConversionData: data_type is empty");
                            return;
                        }

                        if (dataContent.isEmpty()) {
                            Log.e("MainActivity", "reportConversionData: data is empty");
                            return;
                        }

                        // 确保 ConversionSDKManager 已初始化
                        if (!ConversionSDKManager.getInstance().isInitialized()) {
                            Log.w("MainActivity", "reportConversionData: ConversionSDK not initialized");
                            return;
                        }

                        // 根据 data_type 解析 data 并调用相应的上报接口
                        switch (dataType.toLowerCase()) {
                            // account_type defaults to phone. The login report to WJGameSDK runs
                            // only when a device-report domain is configured.
                            case "log_in":
                                JSONObject loginDataJson = new JSONObject(dataContent);
                                String loginAccountType = loginDataJson.optString("account_type", "phone");
                                ConversionSDKManager.getInstance().reportLoginEvent(loginAccountType, loginDataJson.optBoolean("is_register", false), loginDataJson);
                                boolean isRegister = loginDataJson.optBoolean("is_register", false);
                                ConfigManager configManager = ConfigManager.getInstance();
                                if (!configManager.getDidReportDomain().isEmpty()) {
                                    WJGameSDK.getInstance().onReportLogin(configManager.getDidReportDomain(), loginDataJson.optString("app_account", ""));
                                }
                                if (isRegister) {
                                    // 如果是首次登录，同时上报注册事件
                                    ConversionSDKManager.getInstance().reportRegisterEvent(loginAccountType, true, loginDataJson);
                                    WJGameSDK.getInstance().onReportRegister(configManager.getDidReportDomain(), loginDataJson.optString("app_account", ""));
                                }
                                break;
                            default:
                                Log.e("MainActivity", "reportConversionData: unknown data_type: " + dataType);
                                break;
                        }

                    } catch (JSONException e) {
                        Log.e("MainActivity", "reportConversionData: JSON parsing error", e);
                    } catch (Exception e) {
                        Log.e("MainActivity", "reportConversionData: unexpected error", e);
                    }
                }
            }).start();
        }

        // 获取当前版本
        private int getCurrentVersionCode() {
            // The build's version code, compared with the page's latest version in checkForUpdate.
            return BuildConfig.VERSION_CODE;
        }

        // 比较当前版本和最新版本
        private boolean isNewVersionAvailable(int currentVersionCode, int latestVersionCode) {
            // Strictly greater: equal codes mean no newer version.
            return latestVersionCode > currentVersionCode;
        }

        /**
         * 异步保存图片的 AsyncTask
         */
        private class SaveImageTask extends AsyncTask<String, Void, Boolean> {

            /**
             * Inserts a DCIM entry with MIME image/jpeg whatever the source format, then fills it
             * from an http(s) URL or from base64 text; a data:image prefix up to the comma is
             * stripped. A failed insert, a null stream or a read/decode error returns false.
             */
            @Override
            protected Boolean doInBackground(String... params) {
                String imageUrlOrBase64 = params[0];
                String fileName = (params[1] != null && params[1].length() > 0) ? params[1] : "zjd_image.png";

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

                Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                if (uri == null) {
                    return false;
                }

                try (OutputStream fos = mActivity.getContentResolver().openOutputStream(uri)) {
                    if (fos == null) {
                        return false;
                    }

                    if (isHttpUrl(imageUrlOrBase64)) {
                        // 从 URL 读取
                        try (InputStream in = new URL(imageUrlOrBase64).openStream()) {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = in.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        }
                    } else {
                        // 处理 base64 数据
                        String base64Image = imageUrlOrBase64;
                        if (imageUrlOrBase64.startsWith("data:image")) {
                            base64Image = imageUrlOrBase64.substring(imageUrlOrBase64.indexOf(",") + 1);
                        }
                        byte[] imageData = Base64.decode(base64Image, Base64.DEFAULT);
                        fos.write(imageData);
                    }
                    fos.flush();
                    return true;
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            /**
             * Runs on the UI thread after doInBackground and shows a toast for the result; the
             * page is not notified.
             */
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    Toast.makeText(mActivity, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "保存图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Stops the keep-alive service and both SDK init services. Errors stopping them only log.
     */
    private void stopAllKeepAliveServices() {
        Log.d("MainActivity", "stopAllKeepAliveServices: 停止所有保活服务");
        
        // 停止进程保活服务
        ProcessKeepAliveService.stop(this);
        
        // 停止所有初始化任务
        try {
            Intent shanYanIntent = new Intent(this, ShanYanInitService.class);
            stopService(shanYanIntent);
            
            Intent wxIntent = new Intent(this, WxSdkInitService.class);
            stopService(wxIntent);
        } catch (Exception e) {
            Log.e("MainActivity", "停止服务时出错", e);
        }
    }
    
    /**
     * 当Activity停止时调用（可能应用被关闭）
     */
    @Override
    protected void onStop() {
        // isFinishing distinguishes a real close from the activity merely going to the background.
        super.onStop();
        
        // 如果应用被关闭，停止所有保活服务
        if (isFinishing()) {
            Log.d("MainActivity", "onStop: Activity正在被销毁，停止所有保活服务");
            stopAllKeepAliveServices();
        }
    }
    
    /**
     * Saves WebView history, currentUrl and the load flags. onRestoreInstanceState reads them back
     * after onCreate has run for the new instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("MainActivity", "onSaveInstanceState: saving state");
        
        // 保存WebView的状态
        if (webView != null) {
            webView.saveState(outState);
            Log.d("MainActivity", "onSaveInstanceState: saved WebView state");
        }
        
        // 保存当前URL（如果currentUrl已设置）
        if (currentUrl != null && !currentUrl.isEmpty()) {
            outState.putString("currentUrl", currentUrl);
            Log.d("MainActivity", "onSaveInstanceState: saved currentUrl=" + currentUrl);
        }
        
        // 保存加载状态
        outState.putBoolean("isWebViewLoaded", isWebViewLoaded);
        outState.putBoolean("isWebViewInitialized", isWebViewInitialized);
        outState.putBoolean("isFirstPageLoad", isFirstPageLoad);
    }
    
    /**
     * restoreState applies only when a WebView already exists at this point. Restored flags still
     * steer the next page finish.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("MainActivity", "onRestoreInstanceState: restoring state");
        
        if (savedInstanceState != null) {
            // 恢复WebView状态
            if (webView != null) {
                webView.restoreState(savedInstanceState);
                Log.d("MainActivity", "onRestoreInstanceState: restored WebView state");
            }
            
            // 恢复URL
            String savedUrl = savedInstanceState.getString("currentUrl");
            if (savedUrl != null && !savedUrl.isEmpty()) {
                currentUrl = savedUrl;
                Log.d("MainActivity", "onRestoreInstanceState: restored currentUrl=" + currentUrl);
            }
            
            // 恢复加载状态
            isWebViewLoaded = savedInstanceState.getBoolean("isWebViewLoaded", false);
            isWebViewInitialized = savedInstanceState.getBoolean("isWebViewInitialized", false);
            isFirstPageLoad = savedInstanceState.getBoolean("isFirstPageLoad", true);
            
            // 如果已经加载过，标记为页面加载完成
            if (isWebViewLoaded) {
                // A restored isWebViewLoaded of true means the next page finish takes the
                // internal-navigation branch without the first-load steps.
                isFirstPageLoad = false;
            }
            
            Log.d("MainActivity", "onRestoreInstanceState: restored isWebViewLoaded=" + isWebViewLoaded + 
                  ", isWebViewInitialized=" + isWebViewInitialized + 
                  ", isFirstPageLoad=" + isFirstPageLoad);
        }
    }
    
    /**
     * The checks are cumulative: any level at or above RUNNING_LOW passes both cache blocks. The
     * keep-alive service stops only from RUNNING_CRITICAL up to, but not including, UI_HIDDEN.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("MainActivity", "onTrimMemory: level=" + level);
        
                // 内存不足时，清理WebView缓存
                if (level >= TRIM_MEMORY_RUNNING_MODERATE) {
                    if (webView != null) {
                        webView.clearCache(true);
                        Log.d("MainActivity", "onTrimMemory: cleared WebView cache (moderate pressure)");
                    }
                }
                
                if (level >= TRIM_MEMORY_RUNNING_LOW) {
                    if (webView != null) {
                        webView.clearCache(true);
                        Log.d("MainActivity", "onTrimMemory: cleared WebView cache (low memory)");
                    }
                }
                
                if (level >= TRIM_MEMORY_RUNNING_CRITICAL && level < TRIM_MEMORY_UI_HIDDEN) { // UI_HIDDEN 起是界面隐藏与后台级别
                    Log.w("MainActivity", "onTrimMemory: CRITICAL memory pressure, stopping keep-alive service");
                    ProcessKeepAliveService.stop(this);
                }
    }
    
    /**
     * Clears the WebView's HTTP cache. The local mirror and cacheList are not affected.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 内存严重不足时，清理WebView缓存
        if (webView != null) {
            webView.clearCache(true);
        }
    }
    
    /**
     * 确保 WebView 数据目录已正确配置
     * 使用主进程时，WebView 使用默认数据目录，不需要特殊配置
     */
    private void ensureWebViewDataDirectory() {
        // 主进程使用默认的 WebView 数据目录
        Log.d("MainActivity", "Main process, WebView data directory will use default");
    }

    /**
     * Falls back to about:blank when no page URL has been chosen yet. A missing browser shows a
     * toast.
     */
    private void openInExternalBrowser() {
        try {
            String url = TextUtils.isEmpty(currentUrl) ? "about:blank" : currentUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法在外部浏览器打开", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 文本输入完成后的回调接口
     */
    public interface OnInputEndListener {
        /**
         * text is null when the user left the field without pressing Done or Send, and the bridge
         * then calls onInputCancel.
         */
        void onFinish(String text);
    }

    /**
     * Downloads a JSON array of {version, url} and loads the url whose version equals this app's
     * versionName. Any failure or missing match shows PopErrAlert with the current version in the
     * message. errorMsg is written in doInBackground and read in onPostExecute, which AsyncTask
     * runs after it.
     */
    private class FetchJsonDataTask extends AsyncTask<String, Void, JSONArray> {
        private String errorMsg = ""; // 用于存储错误消息

        @Override
        protected JSONArray doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5000); // 设置连接超时时间
                urlConnection.setReadTimeout(5000);    // 设置读取超时时间

                // The stream is decoded with the platform default charset, and readLine drops line
                // breaks, which JSON parsing does not need.
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                // A body that is not a JSON array throws here and ends in the generic error
                // message.
                return new JSONArray(builder.toString());

            } catch (SocketTimeoutException e) {
                errorMsg = "网络 连接超时，请检查网络后重试。"; // 超时错误信息
                Log.e("MainActivity", "网络连接超时", e);
            } catch (IOException e) {
                errorMsg = "网络请求 失败，请检查网络后重试。"; // 请求失败错误信息
                Log.e("MainActivity", "网络请求失败", e);
            } catch (Exception e) {
                errorMsg = "发生错误，请稍后再试。"; // 其他异常错误信息
                Log.e("MainActivity", "获取数据失败", e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so loadUrlInWebView and PopErrAlert can touch views directly.
         */
        @Override
        protected void onPostExecute(JSONArray result) {

            String currentVersionName = getCurrentVersion();
            Log.i("MainActivity", "获取到的 当前版本: " + currentVersionName);

            // 检查当前版本名称是否有效
            if (currentVersionName.length() > 0) {

                if (result != null) {
                    Log.i("MainActivity", "获取到的 JSON 数据: " + result.toString());
                    boolean foundUrl = false;
                    try {
                        // 版本判断
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jsonObject = result.getJSONObject(i);
                            String version = jsonObject.getString("version");
                            String url = jsonObject.getString("url");

                            Log.i("MainActivity", "版本: " + version + ", URL: " + url);

                            // Exact string equality: 1.2 and 1.2.0 do not match.
                            if (version.equals(currentVersionName)) { // 版本号一致

                                // 验证URL格式
                                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                    // The first entry with a matching version decides, whether its
                                    // URL is accepted or rejected.
                                    loadUrlInWebView(url); // 加载WebView
                                    foundUrl = true;
                                    break; // 找到后退出循环
                                } else {
                                    errorMsg = "URL 格式不正确，请检查后重试。"; // URL格式错误信息
                                    Log.e("MainActivity", "URL 格式不正确: " + url);
                                    break;
                                }
                            }
                        }
                        // Reached as well after an invalid URL, in which case this message
                        // replaces the URL-format one.
                        if (!foundUrl) {
                            errorMsg = "网络连接失败，请检查 后重试。"; // 未找到URL时的错误信息
                            Log.e("MainActivity", "未找到有效的 URL");
                        }
                    } catch (Exception e) {
                        errorMsg = "网络连接失败，请检查后 重试。"; // JSON解析错误信息
                        e.printStackTrace();
                    }
                }

                // 如果有错误信息，显示错误弹窗
                if (!errorMsg.isEmpty()) {
                    String showMsg = "当前版本：" + currentVersionName + "," + errorMsg;
                    PopErrAlert("提示", showMsg, true);
                }

            } else {
                String showMsg = "网络连接失败，请 检查后重试。";
                PopErrAlert("提示", showMsg, true);
            }
        }


        /**
         * Sets currentUrl and initialDomain from the given URL and loads it into the existing
         * WebView. Null WebViews and empty URLs only log.
         */
        private void loadUrlInWebView(String url) {
            if (webView != null && url != null && !url.isEmpty()) {
                currentUrl = url;
                Log.e("MainActivity", "loadUrlInWebView webView URL = " + currentUrl);
                try {
                    URL parsed = new URL(currentUrl);
                    initialDomain = parsed.getHost();
                    Log.d("MainActivity", "设置原始域名: " + initialDomain);
                } catch (Exception e) {
                    Log.w("MainActivity", "Failed to set initialDomain", e);
                }
                webView.loadUrl(currentUrl);

            } else {
                Log.e("MainActivity", "URL 无效");
            }
            // Runs after either branch. Once firstLoadFinished is set it marks a load in progress
            // without posting a timeout.
            StartTimer();
        }

    }
}
