package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.drarorex.zjd300Android.update.ForceUpdateManager;
import com.daltedex.gamesdk.WJGameSDK;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private WebAppInterface webAppInterface;
    String currentUrl = "";
    String checkUpdateUrl = "";
    boolean b_showserverlist = false;
    boolean b_showdebuglog = false;
    
    // 存储原始域名
    private String initialDomain = "";
    
    // 静态标记：防止WebView重复加载URL
    private static boolean isWebViewLoaded = false;

    // 缓存目录
    private String cacheDirPath;
    // 缓存列表（相对路径）
    private Set<String> cacheList = new HashSet<>();

    RelativeLayout frameLayout;
    EditText editText;
    boolean _inputFinished;
    private View loadingGroup;
    private long pageLoadStartTime = 0;
    
    // 性能监控器
    private PerformanceMonitor performanceMonitor;

    private BroadcastReceiver shanYanInitReceiver;
    private String channel_code = "300yz_jump_android";
    private boolean shanYanInitialized = false;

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
        
        // The dialog cannot be cancelled. Choosing an entry is what calls initConfigAndLoadUrl, so
        // the page does not load until a server is picked.
        new AlertDialog.Builder(this)
            .setTitle("选择服务器版本")
            .setItems(serverList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped entry in serverList. envValues must stay in
                    // the same order and have the same length as serverList.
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
    
    private void initConfigAndLoadUrl(int selectedEnv) {
        // This version string is what initConfig receives, and it is logged with the selected
        // environment.
        String version = "1.5.26013";
        
        Log.d("MainActivity", "初始化配置 - 环境值 ENV = " + selectedEnv + ", 应用版本号 = " + version);
        
        ConfigManager configManager = ConfigManager.getInstance();
        
        // 非正式环境时先重置配置
        if (selectedEnv != 0) {
            // Only non-production environments reset the ConfigManager before initConfig.
            // Environment 0 keeps whatever state it already holds.
            configManager.reset();
        }
        
        // 初始化配置（传入环境值和版本号）
        boolean configLoaded = configManager.initConfig(this, selectedEnv, version, channel_code);
        
        if (configLoaded) {
            // 从配置管理器获取URL
            String h5Url = configManager.getCurrentUrl();
            String checkUrl = configManager.getCheckUpdateUrl();
            b_showserverlist = configManager.b_showServerList();
            b_showdebuglog = configManager.b_showDebugLog();
            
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
        // isWebViewLoaded is static, so it outlives this activity instance for the life of the
        // process. Once it is true, the URL check below is skipped and the page is not loaded
        // again.
        if (shouldLoad) {
            // 额外检查：如果WebView已经有内容且不是空白页，可能已经加载过
            try {
                String currentWebViewUrl = webView.getUrl();
                // The match is a substring test on the current WebView URL. Any URL containing the
                // host text counts as already loaded, and then loadUrl is skipped.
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
            // The start time is taken just before loadUrl, so the elapsed time measured from it
            // covers only the page load.
            pageLoadStartTime = System.currentTimeMillis(); // 记录加载开始时间
            
            // 添加appstart_web_begin事件
            if (WJGameSDK.getInstance() != null) {
                WJGameSDK.getInstance().eventReport("appstart_web_begin", null);
            }
            
            webView.loadUrl(currentUrl);
        } else {
            // WebView已经加载过相同URL，需要隐藏loading界面
            Log.d("MainActivity", "Skipping loadUrl, WebView already loaded with valid content");
            if (loadingGroup != null) {
                // No new page load happens on this path, so the loading view is hidden here.
                loadingGroup.setVisibility(View.GONE);
            }
        }

        // 检查版本更新
        if (checkUpdateUrl != null && !checkUpdateUrl.isEmpty()) {
            Log.d("MainActivity", "开始检查更新，URL: " + checkUpdateUrl);
            // The update check runs whether or not the page was reloaded above.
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
        // The runnable reposts itself, so a summary is logged every 5 s while the handler's looper
        // runs. The first run is posted at once, so performanceMonitor must already be set.
        Runnable performanceReporter = new Runnable() {
            @Override
            public void run() {
                Log.d("Performance", performanceMonitor.getPerformanceSummary().toString());
                handler.postDelayed(this, 5000); // 每5秒输出一次
            }
        };
        
        handler.post(performanceReporter);
    }


    public interface OnInputEndListener {
        void onFinish(String text);
    }

    /**
     * The overlay and EditText are built only on the first call and reused afterwards. Each call
     * installs new listeners, so only the latest listener receives the result. type must not be
     * null.
     */
    void startInput(String msg, String type, MainActivity.OnInputEndListener listener) {
        Log.d("MainActivity", "startInput");
        if (editText == null) {
            ViewGroup rootLayout = findViewById(R.id.activity_main);
            frameLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rootLayout.addView(frameLayout, params);

            // The full-screen overlay can take focus on touch. A tap outside the EditText moves
            // focus to the overlay, which fires the focus-loss path and reports onFinish(null).
            frameLayout.setFocusable(true);
            frameLayout.setFocusableInTouchMode(true);
            frameLayout.setClickable(true);

            editText = new EditText(this);
            editText.setBackgroundResource(R.drawable.editext_bg);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The safe-area JSON supplies the left and right margins. Missing keys or invalid JSON
            // leave both margins at 0. They are set only when the overlay is first built.
            String strSafeHost = webAppInterface.getSafeAreaHost();
            try {
                JSONObject json = new JSONObject(strSafeHost);
                int left = json.getInt("left");
                int right = json.getInt("right");
                params2.setMargins(left, 0, right, 0);
            } catch (JSONException e) {
                // 安全区域信息无效时不设置边距
            }

            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            frameLayout.addView(editText, params2);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
        if (type.equalsIgnoreCase("multiline")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setSingleLine(false);
            // Allows up to 16 visible lines in multiline mode.
            editText.setMaxLines(8 * 2);
            editText.setBackgroundResource(R.drawable.editext_bg);
        } else {
            if (type.equalsIgnoreCase("password"))
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            else if (type.equalsIgnoreCase("number"))
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else if (type.equalsIgnoreCase("date"))
                editText.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
            else if (type.equalsIgnoreCase("time"))
                editText.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
            else if (type.equalsIgnoreCase("datetime"))
                editText.setInputType(InputType.TYPE_CLASS_DATETIME);
            else
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // NO_FULLSCREEN stops the landscape keyboard from replacing the page with a
            // full-screen editor. ACTION_DONE makes the enter key send the DONE action handled
            // below. The multiline branch sets no IME options, so a reused EditText keeps the
            // options from an earlier call.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            editText.setSingleLine(true);
        }
        editText.setText(msg);
        frameLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        editText.requestFocusFromTouch();
        // The flag must be false before toggleSoftInput, which shows the keyboard only while input
        // is unfinished.
        _inputFinished = false;
        toggleSoftInput(editText);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // After a DONE or SEND, clearFocus triggers this listener too. The flag makes it
                // return so onFinish runs once per input.
                if (_inputFinished)
                    return;
                if (!hasFocus) {
                    // The flag is set before toggleSoftInput so that the call hides the keyboard.
                    _inputFinished = true;
                    toggleSoftInput(editText);
                    editText.clearFocus();
                    frameLayout.setVisibility(View.GONE);
                    // null means the input was abandoned, while the editor-action path passes the
                    // text.
                    listener.onFinish(null);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (_inputFinished)
                    return false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    _inputFinished = true;
                    String text = v.getText().toString();
                    toggleSoftInput(editText);
                    editText.clearFocus();
                    frameLayout.setVisibility(View.GONE);
                    listener.onFinish(text);
                }
                // Returning false lets the default handling of the editor action still run.
                return false;
            }
        });
    }

    /**
     * The direction comes from _inputFinished rather than the keyboard's current state: true
     * hides, false shows.
     */
    void toggleSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (_inputFinished)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        else
            imm.showSoftInput(view, 0);
    }

    @Nullable
    private WebResourceResponse getAssetResource(String path) {
        String assetPath = path;
        try {
            InputStream is = getApplicationContext().getAssets().open(assetPath);
            // The MIME type is always "font/otf", whatever asset path is given.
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
        File cacheDir = new File(cacheDirPath);
        // A missing cache directory returns before clear, so the previous list is kept.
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
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                // 转换为相对路径
                String absolutePath = file.getAbsolutePath();
                // Relative paths are cut at cacheDirPath's length, so cacheDirPath must match the
                // start of getAbsolutePath exactly. With "/data/c", the file "/data/c/img/a.png"
                // becomes "/img/a.png". With "/data/c/", it becomes "img/a.png".
                String relativePath = absolutePath.substring(basePathLength);
                // 统一使用 / 作为分隔符
                relativePath = relativePath.replace("\\", "/");
                // The set ignores duplicate paths.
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
        try {
            if (!cachedFile.exists() || !cachedFile.isFile()) {
                Log.w("MainActivity", "缓存文件不存在或不是文件: " + cachedFile.getAbsolutePath());
                return null;
            }

            // 确保文件大小 > 0
            long fileSize = cachedFile.length();
            // Zero-length files are refused, so an empty body is never returned as a cached
            // resource.
            if (fileSize <= 0) {
                Log.w("MainActivity", "缓存文件大小为0: " + cachedFile.getAbsolutePath());
                return null;
            }

            // The open stream passes to the WebResourceResponse and is not closed here.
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
        // Extensions are matched case-sensitively, so ".PNG" falls through to
        // application/octet-stream. ".woff" does not match ".woff2" names, so their order does not
        // matter.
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
        requestShanYanInit();
    }

    public void initWeiXinSdk(){
        requestWxSdkInit();
    }

    private void requestWxSdkInit() {
        Log.d("MainActivity", "requestWxSdkInit invoked");
        WxSdkInitService.requestInit(this, wxSdkInitResultReceiver);
    }

    private void emitWxSdkInitResult(boolean success, int code, @Nullable String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("success", success);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            // The "window.fn &&" guard skips the call without a JS error when the page has not
            // defined the callback. JSONObject.toString yields a literal that JS can embed.
            String js = "window.onWxSdkInitResult && window.onWxSdkInitResult(" + payload.toString() + ");";
            // evaluateJavascript is posted to the UI thread because this can be called from other
            // threads.
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitWxSdkInitResult error", e);
        }
    }

    private void requestShanYanInit() {
        Log.d("MainActivity", "requestShanYanInit invoked");
        registerShanYanReceivers();
        ShanYanInitService.requestInit(this, shanYanInitResultReceiver);
    }

    private void registerShanYanReceivers() {
        // The receiver is registered only once. Later init requests reuse it.
        if (shanYanInitReceiver != null) {
            return;
        }
        Log.d("MainActivity", "registerShanYanReceivers");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT");
        filter.addAction("com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT");

        shanYanInitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                Log.d("MainActivity", "received action: " + action);
                if ("com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT".equals(action)) {
                    boolean success = intent.getBooleanExtra("success", false);
                    // Missing extras read as success false and code -1.
                    int code = intent.getIntExtra("code", -1);
                    String message = intent.getStringExtra("message");
                    emitShanYanInitResult(success, code, message);
                } else if ("com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT".equals(action)) {
                    boolean success = intent.getBooleanExtra("success", false);
                    int code = intent.getIntExtra("code", -1);
                    String message = intent.getStringExtra("message");
                    emitShanYanPrefetchResult(success, code, message);
                }
            }
        };
        // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shanYanInitReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shanYanInitReceiver, filter);
        }
    }

    private void emitShanYanInitResult(boolean success, int code, @Nullable String message) {
        Log.d("MainActivity", "emitShanYanInitResult success=" + success + ", code=" + code + ", message=" + message);
        // This flag holds the last reported result, so a failed init sets it back to false.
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
                // isActivation is left out of the payload when null, unlike false, which is
                // written.
                payload.put("isActivation", isActivation.booleanValue());
            }
            String js = "window.onOneKeyLoginResult && window.onOneKeyLoginResult(" + payload.toString() + ");";
            runOnUiThread(() -> webView.evaluateJavascript(js, null));
        } catch (JSONException e) {
            Log.e("MainActivity", "emitOneKeyLoginResult error", e);
        }
    }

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
}
