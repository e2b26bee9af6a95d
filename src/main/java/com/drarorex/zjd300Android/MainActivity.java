package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.drarorex.zjd300Android.update.WebViewUpgradeManager;
import com.daltedex.gamesdk.WJGameSDK;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    public static final String ACTION_SHANYAN_INIT_RESULT = "com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT";
    public static final String ACTION_SHANYAN_PREFETCH_RESULT = "com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT";
    public static final String ACTION_WX_SDK_INIT_RESULT = "com.drarorex.zjd300Android.action.WX_SDK_INIT_RESULT";
    /**
     * Milliseconds, so 100 * 1000 = 100 s per timeout period.
     */
    private static final int TIMEOUT_DURATION = 100 * 1000;
    private static final int BACK_BUTTON_HANDLE_TIMEOUT = 100;
    private static final long WEBVIEW_ACTIVITY_CLOSE_COOLDOWN = 300L;

    // 权限请求码常量
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    private static final int REQUEST_GALLERY_PERMISSION = 1002;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1003;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;

    private static final int REQUEST_WEBVIEW_CAMERA_PERMISSION = 2001;
    private static final int REQUEST_WEBVIEW_MICROPHONE_PERMISSION = 2002;

    private static final String JSON_URL = "https://img.game.example/conf/AndroidVersion.json";
    private static final String PRIVACY_POLICY_PREFS = "PrivacyPrefs";
    private static final String PRIVACY_POLICY_KEY = "PrivacyPolicyAgreed";
    private static final String PRIVACY_PERMISSION_AGREED_KEY = "PrivacyPermissionAgreed";
    private PerformanceMonitor performanceMonitor;

    private WebAppInterface webAppInterface;

    private String cacheDirPath;

    private WebView webView;
    EditText editText;
    boolean _inputFinished;
    private boolean isFirstPageLoad = true;

    private ImageView spinningImage;
    private ImageView staticImage;
    private FrameLayout downloadProgressFrame;
    RelativeLayout frameLayout;
    private View loadingGroup;
    private ProgressBar loadingProgressBar;
    private TextView loadingProgressText;
    private View safeAreaTopFill;

    private AlertDialog privacyPermissionDialog;

    private boolean FirstLoad = false;
    private List<String> cachedDomainList = new ArrayList<>();
    private PermissionRequest pendingWebViewPermissionRequest = null;

    String currentUrl = "";

    String checkUpdateUrl = "";

    boolean b_showserverlist = false;
    boolean b_showdebuglog = false;

    private String initialDomain = "";

    private static boolean isWebViewLoaded = false; // 标记WebView是否已经加载过

    private static MainActivity sInstance; // 静态实例

    private Set<String> cacheList = new HashSet<>(); // 使用HashSet提高查找性能
    /**
     * Single add, remove and contains calls are synchronized, but iterating needs a lock on the
     * set itself.
     */
    private Set<String> downloadingFiles = Collections.synchronizedSet(new HashSet<>()); // 正在下载的文件列表
    private boolean isPageLoading = false;
    private int errTimes = 0;

    private ValueCallback<Uri[]> uploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2;

    private Handler handler = new Handler();
    private boolean isBackButtonHandledByH5 = false;
    private Runnable backButtonTimeoutRunnable = null;
    private long lastWebViewActivityCloseTime = 0L;
    private long lastPauseTime = 0L;
    private long pageLoadStartTime = 0L;
    private long appStartTime = 0L;
    private String channel_code = "300yz_jump_android";
    // 页面加载超时后执行
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while a load is still marked in progress. CancelTimer clears that flag, so
            // a run that slips through after a cancel does nothing.
            if (isPageLoading) {
                errTimes++;

                // The first expiry re-posts this runnable once, so the error dialog appears only
                // after two full periods of one continuous load: 2 × 100 s = 200 s.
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


    private BroadcastReceiver shanYanInitReceiver;
    private boolean shanYanInitialized = false;
    private boolean wxSdkInitialized = false;
    private boolean qqSdkInitialized = false;
    /**
     * Every receiver here is bound to the main looper, so results arrive on the UI thread and may
     * touch the WebView and these flags directly.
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
            // Absent keys read as success=false and code=-1.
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
            // Null rather than false when the sender left the key out, so "not reported" stays
            // distinct from "not activated".
            Boolean isActivation = resultData.containsKey("isActivation")
                    ? resultData.getBoolean("isActivation")
                    : null;
            emitOneKeyLoginResult(status, code, message, token, account, isActivation);
        }
    };

    private final ResultReceiver qqLoginResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                Log.w(TAG, "qqLoginResultReceiver received null bundle");
                return;
            }
            String status = resultData.getString("status");
            // Here an absent code reads as 0 and an absent isActivation as false, so isActivation
            // is never null.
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
            // The message sits inside a single-quoted JavaScript string, so single quotes are
            // escaped and null becomes ''. The window.onWxShareResult guard makes the call do
            // nothing when the page has not defined the handler.
            webView.evaluateJavascript(jsCode, null);
        }
    };
    private boolean isUMengInitialized = false;

    /**
     * 静态方法：通知JavaScript微信分享结果
     */
    public static void notifyWxShareResult(boolean success, int code, String message) {
        // May be called from any thread. The script is built here and run on the UI thread. When
        // there is no instance or WebView, it only logs.
        if (sInstance != null && sInstance.webView != null) {
            String jsCode = "window.onWxShareResult && window.onWxShareResult({success: " + success + 
                    ", code: " + code + ", message: '" + (message != null ? message.replace("'", "\\'") : "") + "'});";
            sInstance.runOnUiThread(() -> {
                // Checked again because the WebView can be gone by the time the posted task runs.
                if (sInstance.webView != null) {
                    sInstance.webView.evaluateJavascript(jsCode, null);
                    Log.d(TAG, "notifyWxShareResult: success=" + success + ", code=" + code + ", message=" + message);
                }
            });
        } else {
            Log.w(TAG, "notifyWxShareResult: MainActivity instance or webView is null");
        }
    }

    private void CancelTimer() {
        errTimes = 0;
        isPageLoading = false;
        // Also removes the retry that timeoutRunnable re-posted for itself.
        handler.removeCallbacks(timeoutRunnable);
    }

    private void StartTimer() {
        // Resetting here gives each new load its own two periods, however many expiries an earlier
        // load used.
        errTimes = 0;
        isPageLoading = true;
        // With FirstLoad set, the load is still marked in progress and errTimes is still reset,
        // but no timeout is posted, so this load can never raise the error dialog.
        if (FirstLoad) {
            return;
        }
        handler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveFullscreen();
        setContentView(R.layout.activity_main);

        // 首先检查用户是否已经同意隐私协议
        if (!isPrivacyPermissionAgreed()) {
            // 显示自定义隐私政策对话框
            showPrivacyPermissionDialog();
            // Everything below is skipped until the agreement is stored, including SDK setup, the
            // domain list and WebView init. This activity then stays on the dialog.
            return; // 等待用户同意后再继续
        }

        // 用户已同意隐私协议，初始化SDK
        MyApplication.initSDKAfterPrivacyAgreed(this);
        // Static, so it is shared by every instance of this activity. It is reset on each create
        // that passes the privacy check.
        isWebViewLoaded = false;

        // 初始化依赖 SDK 的逻辑
        if (WJGameSDK.getInstance() != null) {
            WJGameSDK.getInstance().eventReport("appstart_begin", null);
            // Falls back to the default channel when the SDK's channel info has no channelcode.
            // The result feeds the conversion SDK below.
            channel_code = WJGameSDK.getInstance().getAppChannelInfo().optString("channelcode", "300yz_jump_android");
            initConversionSDK(channel_code);
        }
        appStartTime = System.currentTimeMillis();

        cachedDomainList.add("client.game.example");
        cachedDomainList.add("portal.game.example");
        cachedDomainList.add("test.game.example");
        cachedDomainList.add("img.game.example");

        // 先检查WebView内核版本并尝试升级
        WebViewUpgradeManager.checkUpdate(this, new WebViewUpgradeManager.UpgradeCallback() {
            // Called whether the upgrade worked, failed or needs a restart. WebView setup waits
            // for the kernel check to finish.
            @Override
            public void end(boolean needRestart) {
                // 无论成功失败都继续，确保H5正常显示
                initWebView();
            }
        });
    }
}
