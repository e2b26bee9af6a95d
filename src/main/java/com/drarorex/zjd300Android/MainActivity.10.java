package com.drarorex.zjd300Android;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.daltedex.gamesdk.WJGameSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    String currentUrl = "";
    private String initialDomain = "";

    private String channel_code = "300yz_jump_android";

    public class WebAppInterface {
        MainActivity mActivity;

        @JavascriptInterface
        public void Show4399Login() {
        }

        /**
         * 统一归因上报接口：供 H5 通过 JavaScriptInterface 调用
         * @param jsonStr 归因数据JSON字符串
         */
        @JavascriptInterface
        public void reportConversionData(final String jsonStr) {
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
                            case "log_in":
                                JSONObject loginDataJson = new JSONObject(dataContent);
                                String loginAccountType = loginDataJson.optString("account_type", "phone");
                                ConversionSDKManager.getInstance().reportLoginEvent(loginAccountType, true, loginDataJson);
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
            return 112;
        }

        // 比较当前版本和最新版本
        private boolean isNewVersionAvailable(int currentVersionCode, int latestVersionCode) {
            return latestVersionCode > currentVersionCode;
        }

        /**
         * 异步保存图片的 AsyncTask
         */
        private class SaveImageTask extends AsyncTask<String, Void, Boolean> {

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
     * 文本输入完成后的回调接口
     */
    public interface OnInputEndListener {
        void onFinish(String str);
    }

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

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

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

        @Override
        protected void onPostExecute(JSONArray result) {

            String current_versionName = getCurrentVersion();
            Log.i("MainActivity", "获取到的 当前版本: " + current_versionName);

            // 检查当前版本名称是否有效
            if (current_versionName.length() > 0) {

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

                            if (version.equals(current_versionName)) { // 版本号一致

                                // 验证URL格式
                                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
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
                    String showMsg = "当前版本：" + current_versionName + "," + errorMsg;
                    PopErrAlert("提示", showMsg, true);
                }

            } else {
                String showMsg = "网络连接失败，请 检查后重试。";
                PopErrAlert("提示", showMsg, true);
            }
        }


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
            StartTimer();
        }

    }
}
