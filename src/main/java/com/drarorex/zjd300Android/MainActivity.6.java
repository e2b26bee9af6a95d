package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorex.zjd300Android.update.ForceUpdateManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.daltedex.gamesdk.WJGameSDK;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static MainActivity sInstance = null;
    private android.webkit.WebView webView;
    private View loadingGroup; // 加载页群组
    /**
     * This is static, so it outlives a recreated activity and is reset only when the process is
     * recreated.
     */
    private static boolean isWebViewLoaded = false;
    private ValueCallback<Uri[]> uploadMessage;
    private WebAppInterface webAppInterface;

    // 顶部安全区域白色填充View，用于刘海屏安全区域填充
    private View safeAreaTopFill;

    private boolean isFirstPageLoad = true;

    /**
     * This handler uses the looper of the thread that creates the activity, so delayed back-key
     * work runs on the UI thread.
     */
    private Handler handler = new Handler();

    private boolean isBackButtonHandledByH5 = false;
    private Runnable backButtonTimeoutRunnable = null;

    // 记录 WebView Activity 关闭时间
    private long lastWebViewActivityCloseTime = 0;

    // 统计数据
    private long lastPauseTime = 0;
    private long appStartTime = 0;

    // 广播接收器
    private BroadcastReceiver shanYanInitReceiver;

    private void initConversionSDK(String channelCode) {
        Log.d("MainActivity", "initConversionSDK: 开始初始化巨量转化SDK, channelCode: " + channelCode);
        
        // A null or empty channel code skips everything, including configuration and the device
        // report.
        if (channelCode == null || channelCode.length() == 0) {
            Log.d("MainActivity", "initConversionSDK: channelCode 为空，跳过初始化");
            return;
        }
        // 创建配置并初始化
        ConfigManager configManager = ConfigManager.getInstance();
        // The reset happens before initConfig, so the whitelist check reads configuration built
        // for this channel code.
        configManager.reset(); // 重置配置
        configManager.initConfig(this,0, "1.5.26013", channelCode);

        // 检查渠道是否在转化SDK白名单中，不在白名单中则跳过
        if (!configManager.isChannelInConversionSdkWhitelist(channelCode)) {
            Log.d("MainActivity", "initConversionSDK: 渠道 " + channelCode + " 不在转化SDK白名单中，跳过初始化");
            return;
        }
        //WJGame设备上报
        WJGameSDK.getInstance().onReportDevice(configManager.getDidReportDomain());
        Log.d("MainActivity", "initConversionSDK: 渠道 " + channelCode + " 在白名单中，开始初始化转化SDK");

        // 初始化巨量转化SDK
        try {
            // 避免在主线程执行耗时操作
            if (!ConversionSDKManager.getInstance().isInitialized()) {
                // init runs on a worker thread, and its callbacks are only logged.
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
            // This catch only covers creating and starting the thread. Exceptions thrown inside
            // init on the worker thread do not reach it.
            Log.e("MainActivity", "Failed to initialize ConversionSDK", e);
        }
    }
    
    /**
     * 检查网络权限并获取网络状态
     * @return true表示网络可用，false表示网络不可用
     */
    private boolean checkNetworkPermission() {
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = 
                    connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities != null) {
                    // Only the transport type is checked, so a Wi-Fi, cellular or Ethernet network
                    // that cannot reach the internet still counts as available.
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
        // Every unavailable result also shows the dialog.
        showNetworkPermissionDialog();
        return false;
    }
    
    /**
     * 显示网络权限提示弹窗
     */
    private void showNetworkPermissionDialog() {
        // The dialog is posted to the UI thread, so this method can be called from any thread.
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
        Log.d("MainActivity", "准备重启应用");
        
        // 创建重启应用的Intent
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts a fresh task whose only activity is the new
        // MainActivity.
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
                    // Exiting the process gives the restarted activity fresh static state, such as
                    // sInstance and isWebViewLoaded.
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

    private Set<String> cacheList = new HashSet<>();

    /**
     * Only one WebView permission request can wait at a time.
     */
    private PermissionRequest pendingWebViewPermissionRequest = null; // 记录待授权的WebView权限请求

    // 隐私权限对话框
    private AlertDialog privacyPermissionDialog;
    
    private boolean isUMengInitialized = false;

    /**
     * 检查并初始化UMengSdk
     */
    public void checkAndInitUMengSdk(){
        // The flag is set at the start of InitUMengSdk, so a repeated call does not initialize
        // twice. Only a successful disable clears it.
        if(!isUMengInitialized){
            InitUMengSdk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions,
                                         @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // WebView权限请求处理
        if (requestCode == 2001 || requestCode == 2002) {
            if (pendingWebViewPermissionRequest != null) {
                // An empty grantResults array leaves allGranted true, so the request is granted.
                boolean allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                if (allGranted) {
                    pendingWebViewPermissionRequest.grant(pendingWebViewPermissionRequest.getResources());
                    Log.d("MainActivity", "系统权限已授予，WebView权限已授予: " +
                          java.util.Arrays.toString(pendingWebViewPermissionRequest.getResources()));
                } else {
                    pendingWebViewPermissionRequest.deny();
                    Log.w("MainActivity", "系统权限被拒绝，WebView权限已拒绝");

                    // 记录权限拒绝状态
                    if (permissions.length > 0) {
                        recordPermissionDenied(permissions[0]);
                    }
                }

                // The slot is cleared, so each pending WebView request is answered exactly once.
                pendingWebViewPermissionRequest = null;
            }
            return;
        }

        // 常规权限请求处理
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // 权限被拒绝，记录权限状态
            if (permissions.length > 0) {
                recordPermissionDenied(permissions[0]);
            }
        }

        if (webAppInterface != null) {
            webAppInterface.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        
        // 如果 WebView Activity 刚刚关闭（300毫秒内），忽略这次返回按钮事件
        if (lastWebViewActivityCloseTime > 0 && currentTime - lastWebViewActivityCloseTime < 300) {
            Log.d("MainActivity", "Ignoring back button press, WebViewActivity just closed " + (currentTime - lastWebViewActivityCloseTime) + "ms ago");
            return;
        }

        if (webView != null && isWebViewLoaded) {
            // Dropping the pending fallback means rapid presses never run the default back action
            // more than once.
            if (backButtonTimeoutRunnable != null) {
                handler.removeCallbacks(backButtonTimeoutRunnable);
            }

            // The flag is cleared before the script runs, so a true left over from an earlier
            // press cannot suppress this press's fallback.
            isBackButtonHandledByH5 = false;

            // Asks the page to handle the back key first. The page must reply through
            // AndroidInterface.onBackButtonHandled, and a thrown error counts as not handled.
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
                if (!isBackButtonHandledByH5) {
                    Log.d("MainActivity", "H5 did not handle back button, executing default behavior");
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // Inside the lambda, super still refers to the activity's superclass, so
                        // this runs the default back handling and does not re-enter this override.
                        super.onBackPressed();
                    }
                }
            };

            // If the page has not reported handling within 100 ms, the WebView goes back in its
            // history, or the activity performs its default back action.
            handler.postDelayed(backButtonTimeoutRunnable, 100);
        } else {
            super.onBackPressed();
        }


    }


    public void disableUMengSdk() {
        PushAgent pushAgent = PushAgent.getInstance(this);

        pushAgent.disable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                Log.d("Push", "Push service disabled successfully.");
                isUMengInitialized = false;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("Push", "Failed to disable push service: " + s + " - " + s1);
            }
        });
    }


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
                        // JSONObject.quote turns the token into an escaped, quoted JS string
                        // literal, so its characters cannot break the script. The call is posted
                        // to the UI thread because evaluateJavascript must run there.
                        String jsCode = String.format("window.receiveDeviceToken(%s);", JSONObject.quote(deviceToken));
                        webView.evaluateJavascript(jsCode, null);
                    }
                });
            }

            @Override
            public void onFailure(String s, String s1) {
                // 注册失败
                Log.e("Push", "Registration failed: " + s + " - " + s1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the file chooser. When no callback is waiting, the method returns
        // before super and before the install-permission check below.
        if (requestCode == 2) { // FileChooser
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // The file-chooser callback is cleared after it is delivered, so it fires at most
            // once.
            uploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on, and the current downloader decides which codes it
        // handles.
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

        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses JavaScript timers for all WebViews in the process, so it must be
            // paired with resumeTimers in onResume.
            webView.pauseTimers();
        }

        // 注意：按照隐私合规要求，不再启动保活服务
        Log.d("MainActivity", "onPause: 不再启动保活服务，符合隐私合规要求");
    }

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

        // The page may finish loading while the activity is paused, so the splash is hidden here
        // as well.
        if (isWebViewLoaded) {
            // 如果页面已加载完成，确保隐藏闪屏
            if (loadingGroup != null && loadingGroup.getVisibility() == View.VISIBLE) {
                Log.d("MainActivity", "onResume: 页面已加载，隐藏闪屏");
                loadingGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MainActivity", "onConfigurationChanged: orientation=" + newConfig.orientation);
        // 配置更改时重新设置全屏模式
        setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void setupImmersiveFullscreen() {
        Window window = getWindow();
        // 允许内容延伸到刘海区域
        WindowManager.LayoutParams attributes = window.getAttributes();
        // SHORT_EDGES lets the window draw into the display cutout on the short edges of the
        // screen.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30+ the decor stops fitting system windows. Older versions use a translucent
            // navigation bar instead.
            window.setDecorFitsSystemWindows(false);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void applyImmersiveFullscreen(View decor) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.navigationBars());
                // The navigation bar stays hidden while the status bar stays visible. A swipe
                // reveals the hidden bar temporarily.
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
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                // The value is in pixels. It is 0 when the view has no insets yet or there is no
                // cutout.
                int safeInsetTop = cutout.getSafeInsetTop();
                if (safeInsetTop > 0) {
                    return safeInsetTop;
                }
            }
        }
        return 0;
    }

    /**
     * The fill view and the WebView's top margin always receive the same value. For example, an 88
     * px cutout gives an 88 px fill and an 88 px margin, and 0 hides the fill and resets the
     * margin. The cast requires the WebView's parent to be a RelativeLayout.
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

    private void setFullscreen(boolean fullscreen) {
        Window window = getWindow();
        View decor = window.getDecorView();
        if (fullscreen) {
            if (Build.VERSION.SDK_INT >= 30) {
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
            if (Build.VERSION.SDK_INT >= 30) {
                window.setDecorFitsSystemWindows(true);
                WindowInsetsController controller = decor.getWindowInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                }
            } else {
                decor.setSystemUiVisibility(0);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color, getTheme()));
            if (Build.VERSION.SDK_INT < 30) {
                // Below API 30 this call replaces the earlier flags, leaving only
                // LIGHT_STATUS_BAR, which gives dark icons on the status bar color.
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
                // Focus also returns after dialogs and swipe-revealed bars, so the immersive state
                // is applied again on every focus gain.
                applyImmersiveFullscreen(decor);


                // The safe-area fill is updated only after the page has loaded and the loading
                // group is no longer visible.
                if (loadingGroup != null && loadingGroup.getVisibility() != View.VISIBLE && isWebViewLoaded) {
                    updateSafeAreaTopFill();
                }
            }
        }
    }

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

        if (WJGameSDK.getInstance() != null) {
            try {
                org.json.JSONObject exitParams = new org.json.JSONObject();
                exitParams.put("session_duration", sessionDuration);
                exitParams.put("exit_type", "normal");
                exitParams.put("last_page", "");
                exitParams.put("crash_type", "");
                WJGameSDK.getInstance().eventReport("app_exit", exitParams);
            } catch (Exception e) {
                Log.e("MainActivity", "Error constructing app_exit JSON", e);
                // If building the parameters fails, the exit event is still reported, with null
                // parameters.
                WJGameSDK.getInstance().eventReport("app_exit", null);
            }
        }

        Log.d("MainActivity", "onDestroy");

        // 停止保活服务
        ProcessKeepAliveService.stop(this);

        // 销毁 WebView
        webView.destroy();
        webView = null;

        cacheList.clear();

        CancelTimer();

        // 清除静态引用
        if (sInstance == this) {
            sInstance = null;
        }

        super.onDestroy();
    }
}
