package com.drarorex.zjd300Android;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.sso.qqapi.QQSSOProxy;
import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.listener.ShanYanOneKeyLoginListener;
import com.daltedex.shanyan.listener.ShanYanOpenLoginAuthListener;
import com.daltedex.shanyan.ui.ZjdCosmosUIConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 容器。
 * <p>
 * 负责展示启动闪屏、管理 JS 与原生交互，
 * 以及登录、分享、QQ SDK 初始化与资源下载。
 */
public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private ImageView spinningImage; // 闪屏ImageView
    private ImageView staticImage; // 开屏ImageView

    
    private Set<String> cacheList = new HashSet<>();
    /**
     * Synchronized because downloads may run on several threads at once.
     */
    private Set<String> downloadingFiles = Collections
            .synchronizedSet(new HashSet<String>());
    private boolean qqSdkInitialized = false; // QQ SDK 初始化状态

    private void emitQQLoginResult(String status, int code, String message, String token,
            String accountName, String loginType, String openId, Boolean isActivation) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("code", code);
            // Null arguments are left out of the payload. isActivation is a Boolean so that
            // "absent" can be told apart from false.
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
            // evaluateJavascript must run on the UI thread, so callers on any thread are
            // marshalled here.
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitQQLoginResult error", e);
        }
    }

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
        // Repeat calls report success (1000) again without re-running QQSSOProxy.init.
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
                // Bundle.getString returns null for non-string values, such as a purely numeric
                // android:value. In that case it falls back to WJGameSDK.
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
            QQSSOProxy.init(this, appId);
            // Set only after init returns normally, so a failed init (2002) can be retried on a
            // later call.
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
            // The JSON text is embedded as a JS object literal. The "&&" guard makes this a no-op
            // when the page has not defined the handler.
            String js = "window.onQQSdkInitResult && window.onQQSdkInitResult(" + data.toString() + ");";
            runOnUiThread(() -> {
                // webView is read when the UI-thread task runs, so a call made before the view
                // exists only logs.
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

    public void openLoginAuth() {
        // The portrait UI config is set on the shared manager before the auth page is opened.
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

            // Login results are only logged here and are not forwarded to the page.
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

    private void loadImages() {
        // 检查本地闪屏图片（优先使用本地，不使用网络图片）
        File imageFile = new File(getFilesDir(), "bg.jpg");

        // 隐藏闪屏
        ImageView spinningImage = this.spinningImage;
        if (spinningImage != null) {
            spinningImage.setVisibility(View.GONE);
        }

        // 加载开屏图片（优先使用本地图片）
        if (imageFile.exists()) {
            try {
                // If the local file cannot be loaded, the bundled image is used instead.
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

            // 检查文件是否正在下载
            if (downloadingFiles.contains(saveName)) {
                Log.d("MainActivity", "文件正在下载中，跳过: " + saveName);
                return false; // 文件正在下载中，直接返回失败
            }

            // 标记文件为下载中状态
            downloadingFiles.add(saveName);
            cacheKey = saveName;

            // 创建本地保存路径
            File outputFile = new File(localDirPath, saveName);
            // Canonical paths resolve ".." and symbolic links, so a URL path that climbs out of
            // localDirPath is rejected here. The early return still clears the downloading mark in
            // finally, because cacheKey is already set.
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
                    // Only keys whose rename succeeded are recorded.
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

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "res2" from matching base "res". A target
        // equal to the base itself is rejected, which covers an empty saveName.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private int getSavedVersion(String assetPath) {
        SharedPreferences prefs = getSharedPreferences("ResourcePrefs", MODE_PRIVATE);
        // 使用路径作为key保存版本
        return prefs.getInt(assetPath + "_version", 0);
    }

}
