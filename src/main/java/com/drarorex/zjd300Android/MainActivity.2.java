package com.drarorex.zjd300Android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.daltedex.gamesdk.WJGameSDK;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static boolean isWebViewLoaded = false;  // 静态变量，记录WebView是否已经加载过，用于区分首次加载和内部导航

    private TextView loadingProgressText;  // 进度条文字显示
    private WebView webView;  // WebView控件，用于显示H5页面
    private ValueCallback<Uri[]> uploadMessage;  // 文件上传回调
    private ProgressBar loadingProgressBar;
    private String cacheDirPath;
    private ImageView staticImage;
    private ImageView spinningImage;
    private View safeAreaTopFill;  // 顶部安全区填充view
    private View loadingGroup;  // 启动界面布局（包含背景图、动画图、进度条、文字）

    private WebAppInterface webAppInterface;  // JavaScript接口，供 H5 调用原生方法
    private PerformanceMonitor performanceMonitor;  // WebView性能监控器
    private boolean isFirstPageLoad = true;  // 标记是否是首次页面加载（用于区分首次加载和内部导航/刷新）
    private boolean FirstLoad = false;
    private List<String> cachedDomainList = new ArrayList<>();
    private PermissionRequest pendingWebViewPermissionRequest = null;
    String currentUrl = "";
    boolean b_showserverlist = false;
    boolean b_showdebuglog = false;



    private Set<String> cacheList = new HashSet<>();  // 缓存文件列表，用于快速判断文件是否已缓存
    private Set<String> downloadingFiles = Collections.synchronizedSet(new HashSet<>());  // 正在下载的文件列表，线程安全
    private boolean isPageLoading = false;
    private int errTimes = 0;
    private Handler handler = new Handler();
    private long pageLoadStartTime = 0; // 记录页面加载开始时间
    private String channel_code = "300yz_jump_android";
    private boolean isUMengInitialized = false;



    @SuppressLint({"SetJavaScriptEnabled", "InvalidWakeLockTag", "ClickableViewAccessibility"})
    private void initWebView() {
        // 检查布局是否已设置
        // 这里只检查，不重复设置布局，避免覆盖已设置的布局
        if (findViewById(R.id.activity_main) == null) {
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
        
        // 设置WebView布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setVisibility(View.VISIBLE);  // 确保WebView可见
        
        // 将WebView添加到布局中的第一个位置
        if (mainLayout != null) {
            mainLayout.addView(webView, 0);  // 添加到第一个位置，确保在loadingGroup下面
            Log.d("MainActivity", "initWebView: WebView已添加到布局，visibility=" + webView.getVisibility());
        }
        
        // 显示启动界面（loadingGroup），在页面加载完成后再隐藏
        loadingGroup = findViewById(R.id.loadingGroup);
        loadingGroup.setVisibility(View.VISIBLE);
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
                            int textTopMargin = progressBarTopMargin - textHeight - (int)(20 * getResources().getDisplayMetrics().density); // 进度条上方20dp
                            textParams.topMargin = textTopMargin;
                            loadingProgressText.setLayoutParams(textParams);
                            Log.d("MainActivity", "进度条文字位置设置完成: width=" + textParams.width + ", topMargin=" + textParams.topMargin);
                        }
                    }
                }
            });
        }

        getWindow().getDecorView().post(() -> {
            // 设置全屏模式（在 decorView 准备好后）
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                applyImmersiveFullscreen(decorView);
            }
        });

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
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  // 允许混合内容（HTTP和HTTPS）

        // 可调试构建中启用WebView调试功能
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
        // 使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        cacheDirPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/webview_cache/";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        webAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(webAppInterface, "AndroidInterface");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        FirstLoad = false;
        
        loadCacheList();

        // 设置WebViewClient：资源缓存拦截、错误日志和页面加载状态处理
        webView.setWebViewClient(new WebViewClient() {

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
                        return super.shouldInterceptRequest(view, request);
                    }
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
                    
                    if (isCached) {
                        // 验证文件大小是否大于100字节
                        long fileSize = cacheFile.length();
                        if (fileSize > 0 && fileSize > 100) {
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

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("MainActivity", "onPageStarted - URL: " + url + ", isFirstPageLoad: " + isFirstPageLoad + ", isWebViewLoaded: " + isWebViewLoaded);
                
                // 检查是否是首次页面加载
                if (isFirstPageLoad || !isWebViewLoaded) {
                    isPageLoading = true;
                    errTimes = 0;
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, 100000);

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

            @Override
            public void onPageFinished(WebView view, String url1) {
                super.onPageFinished(view, url1);
                Log.d("MainActivity", "onPageFinished - URL: " + url1 + ", isFirstPageLoad: " + isFirstPageLoad + ", isWebViewLoaded: " + isWebViewLoaded);
                
                // 检查页面内容是否真的加载了（用于诊断白屏问题）
                view.evaluateJavascript("(function(){return document.body?document.body.innerHTML.length:0;})()", 
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d("MainActivity", "onPageFinished: 页面内容长度检查结果: " + value);
                            if (value != null && (value.equals("0") || value.equals("\"0\""))) {
                                Log.e("MainActivity", "警告：页面内容为空，可能是白屏问题！");
                            }
                        }
                    });
                
                // 检查是否是首次页面加载完成，或者是内部导航
                if (!isFirstPageLoad && isWebViewLoaded) {
                    // 内部导航完成，不需要闪屏的剩余操作
                    Log.d("MainActivity", "检测到 H5 内部导航/刷新完成，跳过首次加载的后续操作");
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

                if (!FirstLoad) {
                    FirstLoad = true;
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
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                super.onConsoleMessage(consoleMessage);
                Log.e("WebViewJS", consoleMessage.message());
                return true;
            }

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




            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessage = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2);
                return true;
            }

            // 网页加载进度回调
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                
                // 更新进度条
                Log.d("MainActivity", "onProgressChanged: " + newProgress + "%");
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
                boolean hasCameraPermission = !needCamera || ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean hasAudioPermission = !needAudio || ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                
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
                    
                    if (!hasCameraPermission && !hasAudioPermission) {
                        // 相机和音频权限都未授予
                        permissionsToRequest = new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO
                        };
                        requestCode = 2001;
                    } else if (!hasCameraPermission) {
                        // 只缺相机权限
                        permissionsToRequest = new String[]{android.Manifest.permission.CAMERA};
                        requestCode = 2001;
                    } else {
                        // 只缺音频权限
                        permissionsToRequest = new String[]{android.Manifest.permission.RECORD_AUDIO};
                        requestCode = 2002;
                    }
                    
                    Log.d("MainActivity", "需要先申请系统权限，延迟授予WebView权限: " + Arrays.toString(permissionsToRequest));
                    ActivityCompat.requestPermissions(MainActivity.this, permissionsToRequest, requestCode);
                }
            }


        });

        isUMengInitialized = false;

        // 无论是否显示服务器选择列表，都先初始化配置
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.reset();
        // 使用服务器选择列表中的默认服务器索引0作为初始值
        int selectedServerIndex = 0;
        boolean b_init_success = configManager.initConfig(this, selectedServerIndex, "1.5.26013", channel_code);
        if (b_init_success) {
            b_showserverlist = configManager.b_showServerList();
            b_showdebuglog = configManager.b_showDebugLog();
        }
        
        // 如果显示服务器选择列表，显示选择对话框；否则直接加载URL
        if (b_showserverlist) {
            showServerSelectionDialog();
        } else {
            initConfigAndLoadUrl(0);
        }
        registerShanYanReceivers();
        
        // 初始化性能监控器
        performanceMonitor = new PerformanceMonitor(this);
    }

}
