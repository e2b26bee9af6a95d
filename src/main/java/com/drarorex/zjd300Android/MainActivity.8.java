package com.drarorex.zjd300Android;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    private boolean wxSdkInitialized = false;
    private WebView webView;
    private View loadingGroup;
    
    /**
     * Handler() with no Looper binds to the thread constructing the activity, the main thread, so
     * the back-button timeout runs on the UI thread.
     */
    private Handler handler = new Handler(); // 在主线程中创建Handler
    
    // 标志位：标记H5是否已处理返回按钮事件
    private boolean isBackButtonHandledByH5 = false;
    
    // 超时任务：如果超过一定时间没有收到H5响应，则执行原生逻辑
    private Runnable backButtonTimeoutRunnable = null;

    /**
     * Folder whose size is reported by getCacheSize and which clearCache deletes.
     */
    private String cacheDirPath;
    private Set<String> cacheList = new HashSet<>();

    public class WebAppInterface {
        MainActivity mActivity;
        private String imageUrl;
        private boolean CheckFromAll = false;

        @JavascriptInterface
        public void onScrollChanged(int scrollY) {
            Log.d("MainActivity", "onScrollChanged called: scrollY=" + scrollY);
            mActivity.runOnUiThread(() -> {
                // 检测 safeAreaTopFill 是否存在
                int safeAreaTop = mActivity.getSafeAreaTop();
                Log.d("MainActivity", "onScrollChanged: safeAreaTop=" + safeAreaTop + ", scrollY=" + scrollY);
                // A top inset of 0 or less means there is no cutout area to fill, so scroll
                // position is ignored.
                if (safeAreaTop <= 0 || mActivity.safeAreaTopFill == null) {
                    Log.d("MainActivity", "onScrollChanged: 无安全区域或 safeAreaTopFill 为 null");
                    return;
                }

                // Only a change of visibility triggers a relayout, so repeated scroll events in
                // the same direction do nothing. The WebView top margin is kept equal to the
                // fill's height whenever the fill is shown, and 0 when it is hidden.
                if (scrollY > 0) {
                    // 向上滚动，隐藏安全区域
                    if (mActivity.safeAreaTopFill.getVisibility() == View.VISIBLE) {
                        mActivity.safeAreaTopFill.setVisibility(View.GONE);

                        // 同时移动 WebView 向上
                        if (mActivity.webView != null) {
                            // Assumes the WebView's parent is a RelativeLayout. Any other parent
                            // makes this cast throw.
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

        @JavascriptInterface
        public String getSafeAreaHost() {
            // 获取系统安全区（避开挖孔/刘海）
            int left = 0, top = 0, right = 0, bottom = 0;
            View decor = mActivity.getWindow().getDecorView();
            if (decor != null) {
                try {
                    // API 28+
                    android.view.WindowInsets insets = decor.getRootWindowInsets();
                    if (insets != null) {
                        android.view.DisplayCutout cutout = insets.getDisplayCutout();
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
            // Only ints go into this string, so no escaping is needed, e.g.
            // {"left":0,"top":80,"right":0,"bottom":0}. All four stay 0 when insets are not
            // attached yet or there is no cutout.
            String json = "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
            Log.d("MainActivity", "getSafeAreaHost() called: " + json);
            return json;
        }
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

        @JavascriptInterface
        public void exitApp()
        {
            //退出app
            if(mActivity != null)
            {
                mActivity.finish();
            }

            // Runs even when mActivity is null. finish() only schedules the activity to close,
            // while System.exit ends the process at once.
            System.exit(0);
        }

        @JavascriptInterface
        public void checkForUpdate(final int latestVersion,final boolean forceUpdate,final String androidDownloadUrl) {
            CancelTimer();
            int currentVersionCode = getCurrentVersionCode();
            // 比较版本号，结果未使用
            isNewVersionAvailable(currentVersionCode, latestVersion);
        }
        @JavascriptInterface
        public void notifyPageLoaded() {
            Log.d("MainActivity", "notifyPageLoaded");
            // loadingGroup is a view, so hiding it must happen on the UI thread.
            runOnUiThread(() -> {
                if (loadingGroup != null) {
                    loadingGroup.setVisibility(View.GONE);
                }
            });
        }

        // 静态常量定义权限请求码
        public static final int PERMISSION_REQUEST_CAMERA = 1001;
        public static final int PERMISSION_REQUEST_STORAGE = 1002;
        public static final int PERMISSION_REQUEST_NOTIFICATION = 1003; // 通知权限请求码
        public static final int PERMISSION_REQUEST_WRITE_STORAGE = 1004;


        /**
         * On missing privacy consent the page gets status 1 at once and no system dialog is shown.
         * The same holds for the other check methods.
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
            // From API 33 image access is granted through READ_MEDIA_IMAGES; READ_EXTERNAL_STORAGE
            // is checked only below that.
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
         * Re-checks privacy consent even though every public caller already did, so a new caller
         * can't bypass it. Requests go to the main thread and are skipped with status 1 if the
         * activity is finishing or destroyed.
         */
        private void checkPermission(String permission,int req_code) {
            // 检查隐私权限是否同意，如果没有同意则不进行权限申请
            if (!isPrivacyPermissionAgreed()) {
                Log.w("MainActivity", "隐私权限未同意，无法申请权限: " + permission);
                returnPermissionResult(req_code, 1);
                return;
            }

            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，直接返回成功状态给JavaScript
                returnPermissionResult(req_code,0);
            } else {
                // 权限未授予，先检查是否之前已经被拒绝过
                SharedPreferences prefs = mActivity.getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
                String permissionKey = "permission_denied_date_" + permission;
                // Presence of this key alone means the permission was denied at some point. Its
                // value is a yyyy-MM-dd string that is compared against today's date below.
                boolean hasBeenDeniedBefore = prefs.contains(permissionKey);
                
                // 检查今天是否已经被拒绝过
                if (hasBeenDeniedBefore && isPermissionDeniedToday(permission)) {
                    Log.d("MainActivity", "权限 " + permission + " 今天已被拒绝，不再申请");
                    returnPermissionResult(req_code, 1);
                    return;
                }
                
                // shouldShowRequestPermissionRationale is false both for a permission never asked
                // and for one denied with "don't ask again", so the stored key in
                // hasBeenDeniedBefore is what tells those two cases apart in the else branch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                    // 之前拒绝过，但是可以再次弹出系统默认权限请求框
                    Log.d("MainActivity", "权限 " + permission + " 之前被拒绝过，但可以再次请求");
                    // 在主线程中执行权限请求
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 检查Activity是否仍然有效
                            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                Log.d("MainActivity", "执行权限请求: " + permission + ", requestCode: " + req_code);
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{permission}, req_code);
                            } else {
                                Log.w("MainActivity", "Activity 已销毁或正在销毁，无法请求权限: " + permission);
                                returnPermissionResult(req_code,1);
                            }
                        }
                    });
                } else {
                    // 检查是否之前保存了拒绝状态
                    if (hasBeenDeniedBefore) {
                        // 之前已经被永久拒绝过，不再申请系统权限框
                        Log.d("MainActivity", "权限 " + permission + " 已被永久拒绝");
                    returnPermissionResult(req_code, 1);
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
                                Log.d("MainActivity", "执行权限请求: " + permission + ", requestCode: " + req_code);
                                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, req_code);
                            } else {
                                Log.w("MainActivity", "Activity 已销毁或正在销毁，无法请求权限: " + permission);
                                returnPermissionResult(req_code,1);
                            }
                        }
                    });
                }
            }
        }



        // 检查今天是否已经拒绝过某个权限（同一天只弹一次）
        private boolean isPermissionDeniedToday(String permission) {
            SharedPreferences prefs = mActivity.getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
            String permissionKey = "permission_denied_date_" + permission;
            String deniedDate = prefs.getString(permissionKey, "");
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String todayDate = sdf.format(new Date());
            
            // Plain string equality: a value stored on an earlier day no longer matches, so the
            // request is allowed again the next day. At most one prompt per permission per
            // calendar day.
            return todayDate.equals(deniedDate);
        }

        // 检查权限是否未授予且不再显示申请说明（视为永久拒绝）
        private boolean hasPermanentlyDeniedPermission(String permission) {
            // Also true for a permission never requested, since the rationale flag is false in
            // that case as well.
            return !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission) &&
                    ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED;
        }



        /**
         * Camera, storage, notification and write-storage results map the same way: granted gives
         * 0, anything else gives 2. Request codes outside these four produce no callback to the
         * page.
         */
        public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST_CAMERA || requestCode == PERMISSION_REQUEST_STORAGE) {
                // An empty grantResults (the request was interrupted) counts as a denial and
                // reports status 2.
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
                    // The image is saved only after a fresh grant of the write permission and only
                    // if imageUrl is non-empty. A grant that was already in place returns status 0
                    // from checkPermission without reaching this path.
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
                    // Status sent to the page: 0 granted, 1 not asked (privacy not agreed, denied
                    // today, permanently denied, or activity finishing), 2 denied in the system
                    // dialog. The request code tells the page which permission the answer is for.
                    webView.evaluateJavascript("window.onPermissionCheckResult(" + requestCode + "," + status + ");", null);
                }
            });
        }
        
        /**
         * 打开应用设置页面
         */
        @JavascriptInterface
        public void openAppSettings() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Falls back to the general settings screen if the app details screen
                        // cannot be opened.
                        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(android.net.Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivity(intent);
                        Log.d("MainActivity", "已打开应用设置页面");
                    } catch (Exception e) {
                        Log.e("MainActivity", "打开应用设置页面失败", e);
                        // 如果无法打开设置页面，尝试打开系统设置
                        try {
                            android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_SETTINGS);
                            mActivity.startActivity(intent);
                        } catch (Exception ex) {
                            Log.e("MainActivity", "打开系统设置页面失败", ex);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void onBackButtonPressed() {
            // H5 请求关闭页面
            mActivity.runOnUiThread(() -> {
                // Closes the activity directly without checking WebView history.
                mActivity.finish();
            });
        }

        @JavascriptInterface
        public void onBackButtonHandled(boolean handled) {
            mActivity.runOnUiThread(() -> {
                Log.d("MainActivity", "H5 back button handled: " + handled);
                isBackButtonHandledByH5 = handled;
                
                // Both branches remove the pending timeout so the native back logic can't run a
                // second time after the page has answered.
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
                    // Not handled by the page: go back in WebView history if possible, otherwise
                    // close the activity.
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
            // and the cacheDirPath folder, both in bytes despite the method name.
            long dirSize = getDirSize(cacheDir);
            //2.webView缓存大小
            final long finalSize = getCacheSizeInMB() + dirSize;

            Log.d("WebView", "Cache size: " + dirSize); // 记录日志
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
                    webView.evaluateJavascript("window.receiveVersion('" + "1.5.26013" + "'," + 112 + ");", null);
                }
            });
        }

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
         * Returns bytes, not megabytes, and 0 when the folder does not exist.
         */
        private long getCacheSizeInMB()
        {
            File cacheDir = new File(cacheDirPath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                return getFolderSize(cacheDir);
            } else {
                return 0;
            }
        }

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


        @JavascriptInterface
        public void clearCache() {
            Log.d("WebView", "clearCache called");

            clearWebViewCache();
            // 清除WebView缓存（WebView 方法须在主线程调用）
            runOnUiThread(() -> {
                webView.clearCache(true); // 清除Cache
                webView.clearHistory();   // 清除历史记录
            });
            // 删除cache目录下的所有文件
            clearCache2();

            cacheList.clear();
            // The main-thread queue runs in posting order, so the page is told the cache is
            // cleared only after the WebView clearCache/clearHistory task has run. The file
            // deletion in clearCache2 runs on the calling thread and may finish before either
            // task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("WebView", "Executing JavaScript: receiveClearCacheResult");
                    webView.loadUrl("javascript:receiveClearCacheResult()");
                }
            });
        }

        private void clearCache2() {
            // 构造缓存目录路径
            File cacheDir = new File(cacheDirPath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                deleteFolderRecursively(cacheDir);
            }
        }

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
            // getCacheSizeInMB reports 0 until something recreates it.
            folder.delete();
        }

        @JavascriptInterface
        public void wxShareTextToSession(String text) {
            Log.d("MainActivity", "H5 called wxShareTextToSession: " + text);
            mActivity.runOnUiThread(() -> {
                try {
                    // Starts SDK initialization but still fails this call with code 2002. The page
                    // must call again once initialization has completed.
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShareTextToSession called before WxSDK initialized");
                        mActivity.initWeiXinSdk();
                        // 立即回调给H5
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2002, message: '微信SDK未初始化，请先调用initWxSdk'});", null);
                        return;
                    }
                    // Code 2003: a null or empty text is rejected before the share activity is
                    // started.
                    if (text == null || text.isEmpty()) {
                        Log.e("MainActivity", "wxShareTextToSession: text is empty");
                        // 立即回调给H5
                        webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2003, message: '分享内容不能为空'});", null);
                        return;
                    }
                    // 调用通用分享Activity，分享到微信会话
                    com.drarorex.zjd300Android.WxShareActivity.start(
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
                    // Code 2004 carries the exception message as the message field.
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: '" + msg + "'});", null);
                }
            });
        }
    }

}
