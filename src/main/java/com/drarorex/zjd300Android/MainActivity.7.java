package com.drarorex.zjd300Android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.network.utils.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static boolean isWebViewInitialized;
    private static boolean isWebViewLoaded;
    private WebView webView;
    private boolean isFirstPageLoad = true;
    String currentUrl = "";
    private boolean shanYanInitialized = false;
    private boolean qqSdkInitialized = false;

    public class WebAppInterface {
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
                    } catch (Exception e2) {
                        Log.e("MainActivity", "getDeviceId: Failed to save device ID to cache", e2);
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

        @JavascriptInterface
        public String getYXAppId() {
            try {
                if (WJGameSDK.getInstance() != null) {
                    String yxAppId = WJGameSDK.getInstance().getYXAppId();
                    Log.d("MainActivity", "getYXAppId() called: " + yxAppId);
                    String result = yxAppId != null ? yxAppId : "";
                    return result;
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
            Log.d("MainActivity", "H5 called initOneKeyLogin");
            mActivity.runOnUiThread(() -> requestShanYanInit());
        }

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
                    int savedVersion = mActivity.getSavedVersion(imgGroup);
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

        private String imageUrl;
        private String imageName;

        @JavascriptInterface
        public void SaveImageToGallery(String imageUrl, String imageName) {
            this.imageUrl = imageUrl;
            this.imageName = imageName;
            if (android.os.Build.VERSION.SDK_INT < 33) {
                CheckFromAll = false;
                downloadAndSaveImage();
            } else {
                downloadAndSaveImageByMediaStore();
            }
        }

        private void downloadAndSaveImageByMediaStore() {
            if (imageUrl!=null&&imageUrl.length()>0) {
                new SaveImageTask().execute(imageUrl, imageName);
            }
        }

        private boolean isHttpUrl(String filePathUrl){
            return (filePathUrl.startsWith("http://") || filePathUrl.startsWith("https://")) ;
        }

        private boolean isInsideFolder(File folder, File target) throws IOException {
            String base = folder.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        }


        private void downloadAndSaveImage() {
            if (imageUrl!=null&&imageUrl.length()>0) {
                String url = imageUrl;
                String name = imageName!=null && imageName.length()>0 ? imageName:"zjd_image.png";
                new Thread(() -> {
                    try {
                        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File imageFile = new File(file, name);
                        if (!isInsideFolder(file, imageFile)) {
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

        MainActivity mActivity;

        WebAppInterface(MainActivity activity) {
            mActivity = activity;
        }

        void onInputFinish(String text) {
            String jsFunction = String.format("AndroidInterface.onInputFinish(%s)", text);
            webView.evaluateJavascript(jsFunction, null);
        }

        void onInputCancel() {
            String jsFunction = String.format("AndroidInterface.onInputCancel()");
            webView.evaluateJavascript(jsFunction, null);
        }

    }
    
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
        super.onStop();
        
        // 如果应用被关闭，停止所有保活服务
        if (isFinishing()) {
            Log.d("MainActivity", "onStop: Activity正在被销毁，停止所有保活服务");
            stopAllKeepAliveServices();
        }
    }
    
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
                isFirstPageLoad = false;
            }
            
            Log.d("MainActivity", "onRestoreInstanceState: restored isWebViewLoaded=" + isWebViewLoaded + 
                  ", isWebViewInitialized=" + isWebViewInitialized + 
                  ", isFirstPageLoad=" + isFirstPageLoad);
        }
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("MainActivity", "onTrimMemory: level=" + level);
        
                // 内存不足时，清理WebView缓存
                if (level >= 5) { // 5 对应 TRIM_MEMORY_RUNNING_MODERATE
                    if (webView != null) {
                        webView.clearCache(true);
                        Log.d("MainActivity", "onTrimMemory: cleared WebView cache (moderate pressure)");
                    }
                }
                
                if (level >= 10) { // 10 对应 TRIM_MEMORY_RUNNING_LOW
                    if (webView != null) {
                        webView.clearCache(true);
                        Log.d("MainActivity", "onTrimMemory: cleared WebView cache (low memory)");
                    }
                }
                
                if (level >= 15) { // 15 对应 TRIM_MEMORY_RUNNING_CRITICAL
                    Log.w("MainActivity", "onTrimMemory: CRITICAL memory pressure, stopping keep-alive service");
                    ProcessKeepAliveService.stop(this);
                }
    }
    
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

    private void openInExternalBrowser() {
        try {
            String open = TextUtils.isEmpty(currentUrl) ? "about:blank" : currentUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法在外部浏览器打开", Toast.LENGTH_SHORT).show();
        }
    }
}
