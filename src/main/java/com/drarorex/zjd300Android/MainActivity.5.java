package com.drarorex.zjd300Android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.drarorex.zjd300Android.update.WebViewUpgradeManager;
import com.daltedex.gamesdk.WJGameSDK;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity {

    //-------------WebView--------------
    private WebView webView;
    private ImageView staticImage;
    private static boolean isWebViewLoaded = false;
    private AlertDialog privacyPermissionDialog;

    private List<String> cachedDomainList = new  ArrayList<>();
    private Handler handler = new Handler();
    private long lastWebViewActivityCloseTime = 0;
    private long appStartTime = 0; // 记录APP启动时间
    private String channel_code = "300yz_jump_android";  //默认渠道号
    /**
    * @Description: 下载远程图片到本地并更新显示，同时记录版本号
    */
    private void downloadImage(String urlStr, String fileName, int version) {
        new Thread(() -> {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode; compress then throws, the
                // catch swallows it, and neither the file contents nor the version are updated.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                //保存到本地文件
                File file = new File(getFilesDir(), fileName);
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG files are saved at quality 90. Everything else is saved as PNG, where the
                // quality value has no effect.
                if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                fos.close();
                is.close();
                // 记录版本号
                SharedPreferences prefs = getSharedPreferences("ResourcePrefs", MODE_PRIVATE);
                // The version is stored only after the file is written, so a failed download keeps
                // the previous version number.
                prefs.edit().putInt(fileName + "_version", version).apply();
                // 更新界面显示
                runOnUiThread(() -> {
                    // Only bg.jpg refreshes the screen. Other files are saved and versioned
                    // without a UI update.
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
        // Runs first so that a matrix task still queued from an earlier image cannot apply after
        // the new one.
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
                        // Scales to fit the view's height and centres horizontally. A 1080x1920
                        // image in a 1080x2400 view gives scale 1.25, scaledWidth 1350 and dx
                        // -135, so 135 px are cropped on each side. An intrinsic height of 0 makes
                        // the scale infinite.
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
        if (staticImage != null) {
            Handler handler = staticImage.getHandler();
            if (handler != null) {
                // A null token removes every pending callback and message on the view's handler,
                // not only earlier matrix tasks.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
    * @Description: 后台拉取配置数据
    */
    private void fetchData() {
        String url = "https://images.game.example/conf/AndroidVersion.json";
        new FetchJsonDataTask().execute(url);
    }

    /**
     * 获取当前版本号
     */
    private String getCurrentVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the package is not found. Passing it to
            // isVersionGreaterThan would throw.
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
    private void PopErrAlert(String strAlert, String strMsg, Boolean bQuit) {
        new AlertDialog.Builder(this)
                .setTitle(strAlert)  // 提示框标题
                .setMessage(strMsg)  // 提示框的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  // 确定按钮点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // 关闭对话框
                        if (bQuit) {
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
                // versionName is read by reflection. Any failure is logged and leaves the name
                // null, which selects the default branch below.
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
        // Both buttons dismiss the dialog and call fetchData, so the user's choice does not change
        // the flow.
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
        SharedPreferences prefs = getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
        return prefs.getBoolean("PrivacyPermissionAgreed", false);
    }
    
        /**
         * 检查权限是否在今日已被拒绝
         */
    private boolean isPermissionDeniedToday(String permission) {
        SharedPreferences prefs = getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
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
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());
        
        SharedPreferences prefs = getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
        String key = "permission_denied_date_" + permission;
        prefs.edit().putString(key, today).apply();
        
        Log.d("MainActivity", "权限 " + permission + " 被拒绝，记录日期: " + today);
    }
    

    /**
     * 保存隐私权限同意状态
     */
    private void savePrivacyPermissionAgreed(boolean agreed) {
        SharedPreferences prefs = getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
        prefs.edit().putBoolean("PrivacyPermissionAgreed", agreed).apply();
    }

    /**
     * 显示隐私权限说明对话框
     */
    private void showPrivacyPermissionDialog() {
        // 如果对话框已经在显示，不要重复显示
        if (privacyPermissionDialog != null && privacyPermissionDialog.isShowing()) {
            return;
        }
        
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
            // The search starts at offset 43, so a title before that offset is never linked. Only
            // the first match from there gets a span.
            int start = spannableString.toString().indexOf(title, 43);
            if (start != -1) {
                int end = start + title.length();
                final String currentUrl = entry.getValue();
                
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 在系统默认浏览器中打开URL
                        openUrlInSystemBrowser(currentUrl);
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

        // The dialog is not cancelable, so it closes only through its two buttons. Each button
        // clears privacyPermissionDialog so the dialog can be built again.
        privacyPermissionDialog = new AlertDialog.Builder(this)
                .setTitle("隐私权限说明")
                .setView(textView)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户同意隐私权限
                        savePrivacyPermissionAgreed(true);
                        dialog.dismiss();
                        // The agreement is saved before the network check. If
                        // checkNetworkPermission returns false, initialization does not continue
                        // from this click.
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
        SharedPreferences prefs = getSharedPreferences("PrivacyPrefs", MODE_PRIVATE);
        // This is a separate key from PrivacyPermissionAgreed and is reset to false on every pass
        // through here.
        prefs.edit().putBoolean("PrivacyPolicyAgreed", false).apply();
        
        // The flag is static, so the reset applies to every instance of this activity.
        isWebViewLoaded = false;
        
        // 用户同意后再初始化SDK
        MyApplication.initSDKAfterPrivacyAgreed(this);
        
        // 初始化后立即获取渠道信息
        WJGameSDK gameSDK = WJGameSDK.getInstance();
        // When the SDK instance is null, channel setup and the start event are skipped, but start
        // time and WebView init still run.
        if (gameSDK != null) {
            // 获取渠道信息
            JSONObject channelInfo = gameSDK.getAppChannelInfo();
            // Falls back to the default channel code when the SDK reports none.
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
             public void end(boolean ret) {
                 Log.d("MainActivity", "WebViewUpgradeManager.checkUpdate完成，开始初始化WebView");
                 // initWebView runs whatever result the upgrade check returns.
                 initWebView();
             }
         });
    }


    public void CheckFirstLoad() {
        // 处理启动时的Intent
        Intent startIntent = getIntent();
        handleIntent(startIntent);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);  // 更新Intent
        Log.d("MainActivity", "onNewIntent called");
        
        // 检查intent是否包含param参数，判断是否是从WebViewActivity返回的
        String param = intent != null ? intent.getStringExtra("param") : null;
        // A missing or empty param is treated as a return from WebViewActivity. Only the close
        // time is recorded and the WebView resumed; handleIntent is not called.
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
            // 处理新的Intent
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String param = intent.getStringExtra("param");  // 获取传入的参数
            if (param != null) {
                // 设置返回参数
                String dataString = param;
                // Decoding runs only when a percent sign is present, and a failed decode leaves
                // the raw text to be parsed as is. URLDecoder also turns '+' into a space.
                if (dataString.contains("%")) {
                    //参数需要解码
                    try {
                        String decodedData = URLDecoder.decode(dataString, "UTF-8");
                        dataString = decodedData;  // 将解码后的字符串赋值给 dataString
                    } catch (Exception e) {
                        // 捕获可能的异常，解码失败的情况
                        Log.d("ParamType", "Not a valid encoded JSON or invalid JSON format.");
                    }
                }
                try {
                    // The text must parse as a JSON object; an array or plain text throws
                    // JSONException, which is logged, and nothing is sent to the page.
                    JSONObject paramJson = new JSONObject(dataString);
                    // When the outer object has a param field, only that field's value reaches the
                    // page, converted by toScriptArgument, and every other field is dropped.
                    if(paramJson.has("param")) {
                        dataString = toScriptArgument(paramJson.getString("param"));
                    } else {
                        // 使用重新序列化的严格JSON，避免宽松解析的文本直接进入脚本
                        dataString = paramJson.toString();
                    }

                    // 将接收到的数据传递给 Web 应用
                    String jsCode = String.format("window.FromApp(%s);", dataString);
                    // Requires webView to have been assigned by initWebView. The script's return
                    // value is ignored.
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
        // Objects, arrays, numbers and booleans are re-serialized as strict JSON; anything else,
        // including plain text, JSON null and text the tokener rejects, is sent as a quoted JSON
        // string. For example "42" becomes 42, "abc" becomes "\"abc\"" and "null" becomes
        // "\"null\"".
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
}
