package com.drarorex.zjd300Android;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.activity.DalteDexAliH5PayActivity;
import com.daltedex.gamesdk.activity.DalteDexWechaeH5PayActivity;
import com.daltedex.gamesdk.callback.OnPayProcessCallBack;
import com.daltedex.network.utils.CommUtil;
import java.io.File;
import java.lang.reflect.Field;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    private boolean wxSdkInitialized = false;  // 微信SDK是否已初始化

    public interface OnInputEndListener {
        void onFinish(String text);
    }

    public class WebAppInterface {

        MainActivity mActivity;



        @JavascriptInterface
        public void wxShareTextToTimeline(String text) {
            Log.d("MainActivity", "H5 called wxShareTextToTimeline: " + text);

            // WebView methods must be called on the UI thread, so the check, the result callback
            // and the share launch all run inside this post.
            mActivity.runOnUiThread(() -> {
                try {
                    if (!mActivity.wxSdkInitialized) {
                        Log.w("MainActivity", "wxShareTextToTimeline called before WxSDK initialized");
                        // This starts SDK initialization but does not wait for it. The call still
                        // fails with code 2002, and the page has to call the share method again.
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
                    // String.valueOf turns a null exception message into the text "null".
                    // JSONObject.quote wraps it in double quotes with escaping, so the result is a
                    // valid JS string literal.
                    webView.evaluateJavascript("window.onWxShareResult && window.onWxShareResult({success: false, code: 2004, message: " + JSONObject.quote(String.valueOf(e.getMessage())) + "});", null);
                }
            });
        }

        /**
         * Shares a web page to a single chat (type 2, scene 0). Only url is required; title,
         * description and thumb pass through unchecked.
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
         * Same as wxShareWebpageToSession except scene 1, which posts to the timeline.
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
         * Generic share. type and scene are passed through with no range check, so values other
         * than 1/2 and 0/1 reach WxShareActivity as given. For type 2, content carries the page
         * URL.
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
         * Runs off the UI thread because a recursive delete of large cache trees can take long.
         * Errors are only logged, and the page gets no result.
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
         * Deletes depth-first and stops at the first child that cannot be deleted. That leaves a
         * partly deleted tree and returns false. A plain file skips the loop and goes straight to
         * delete().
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
            // A directory is only removed once it is empty, which is why the children are deleted
            // first.
            return dir.delete();
        }

        @JavascriptInterface
        public boolean isNotificationPermissionGranted() {
            // Level 33 is where POST_NOTIFICATIONS became a runtime permission. Below it there is
            // nothing to ask for, so true is returned.
            if (Build.VERSION.SDK_INT >= 33) { // Android 13+
                return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
            return true; // Below Android 13, assume permission is granted
        }
        /**
         * Accepts orientation names case-insensitively; "auto" is an alias for "sensor". Landscape
         * variants also switch to full screen and every other choice leaves it.
         */
        @JavascriptInterface
        public void setScreenOrientation(String orientation) {
            Log.d("MainActivity", "H5 called setScreenOrientation: " + orientation);

            mActivity.runOnUiThread(() -> {
                try {
                    int requestedOrientation;

                    // A null orientation throws here. The catch below logs it and leaves the
                    // current orientation unchanged.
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
                        // Unknown names fall back to landscape, so they also turn full screen on.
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
                    // "sensor" and "unspecified" exit full screen even when the device is held
                    // sideways, because only the requested value is checked.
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
                    // Without the permission the notification is dropped silently, and the page is
                    // not told.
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
            channel.setDescription("渠道描述");
            NotificationManager nm = mActivity.getSystemService(NotificationManager.class);
            // Creating a channel with an existing id is allowed, so calling this on every
            // notification is harmless.
            nm.createNotificationChannel(channel);

            // 创建打开APP的Intent
            Intent openAppIntent = new Intent(mActivity, MainActivity.class);
            // 传递参数（可选）
            Bundle bundle = new Bundle();
            bundle.putString("param", param);
            openAppIntent.putExtras(bundle);
            // REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a new
            // one.
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Request code 0 plus FLAG_UPDATE_CURRENT means all notifications share one
            // PendingIntent. Each new notification overwrites the "param" extra, so tapping an
            // older one delivers the newest param. FLAG_IMMUTABLE is needed because Android 12+
            // requires a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    mActivity,
                    0,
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
            // Reusing a notificationId replaces the notification already shown with that id.
            manager.notify(notificationId, builder.build());
        }

        /*********************************************************************************************
         * 输入 操作
         *********************************************************************************************/
        @JavascriptInterface
        public void startInput(final String text, String buttonText) {
            // The outer startInput shows UI, so it must run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.startInput(text, buttonText, new OnInputEndListener() {
                        @Override
                        public void onFinish(String s) {
                            // A null result means the user cancelled. Otherwise the text becomes a
                            // single-quoted JS literal. The backslash is escaped first so the
                            // backslashes added for quotes and newlines are not doubled again.
                            // Example: a'b\c followed by a newline becomes 'a\'b\\c\n'.
                            if (s == null) {
                                onInputCancel();
                            } else {
                                // 转义字符串中的特殊字符
                                String processedString = s;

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
            // Error replies use codes -2 for bad input, -3 for unexpected failures and -4 when
            // WeChat is missing. They are JS object literals with unquoted keys and single-quoted
            // strings, so they only work through evaluateJavascript, not as JSON.
            Log.d("MainActivity", "H5 called payOrder: " + orderJsonStr);

            mActivity.runOnUiThread(() -> {
                try {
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
                    // optString defaults keep every field non-null, so the isEmpty and
                    // equalsIgnoreCase checks below never see null.
                    payInfo.setPaymentMethod(orderJson.optString("paymentMethod", ""));
                    payInfo.setPrepayLink(orderJson.optString("prepayLink", ""));      // 支付链接

                    // 保存outTradeNo用于后续追踪
                    final String outTradeNo = payInfo.getOutTradeNo();

                    // 验证必填字段
                    if (payInfo.getPrepayLink().isEmpty()) {
                        Log.e("MainActivity", "payOrder: prepayLink is required");
                        if (webView != null) {
                            String errorJson = "{success: false, code: -2, error: 'prepayLink字段必填'}";
                            webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                        }
                        return;
                    }

                    // 验证paymentMethod (标记支付类型)
                    String paymentMethod = payInfo.getPaymentMethod();
                    // The method is matched case-insensitively, so "AliPay" and "WECHAT" are
                    // accepted.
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
                        @Override
                        public void onPaySuccess() {
                            // outTradeNo is captured once so the callbacks report the order this
                            // call started.
                            Log.d("MainActivity", "payOrder: Payment success, outTradeNo: " + outTradeNo);
                            mActivity.runOnUiThread(() -> {
                                if (webView != null) {
                                    String jsCallback = "{\"success\": true, \"outTradeNo\": " + JSONObject.quote(outTradeNo) + "}";
                                    String jsCode = "(function(){if(typeof window.onPayResult === 'function'){window.onPayResult(" +
                                            jsCallback + ");return true;}else{console.warn('onPayResult callback not defined');return false;}})();";
                                    Log.d("MainActivity", "payOrder: Executing JavaScript: " + jsCode);
                                    // The wrapper returns true or false depending on whether
                                    // window.onPayResult exists. That value arrives here as a
                                    // string and is only logged.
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
                                        true,
                                            1
                                    );
                                }
                            });
                        }
                    };

                    // 通过反射设置SDK内部的支付回调
                    if (WJGameSDK.getInstance() != null) {
                        try {
                            // The SDK keeps its pay callback in the private field
                            // mOnPayProcessCallBack. This name must match the SDK exactly, or the
                            // lookup throws.
                            Field field = WJGameSDK.getInstance().getClass().getDeclaredField("mOnPayProcessCallBack");
                            field.setAccessible(true);
                            // The field holds one callback, so each payOrder replaces the previous
                            // one. If two payments overlap, results from the earlier one are
                            // reported under the later outTradeNo.
                            field.set(WJGameSDK.getInstance(), payCallback);
                            Log.d("MainActivity", "payOrder: Payment callback set via reflection");
                        } catch (Exception e) {
                            // Failure only logs a warning. The payment still launches, but no
                            // onPayResult will reach the page for it.
                            Log.w("MainActivity", "payOrder: Failed to set payment callback via reflection", e);
                        }
                    }

                    // 根据支付方式决定启动哪个支付活动
                    int payType = payInfo.getPayType();
                    String payLink = payInfo.getPrepayLink();

                    // getPayType 0 launches the Alipay H5 page and 6 launches the WeChat H5 page.
                    // Both pages receive the link under the "PAY_URL" extra.
                    if (payType == 0) {
                        // 支付宝支付 - 启动 DalteDexAliH5PayActivity
                        Intent intent = new Intent(mActivity, DalteDexAliH5PayActivity.class);
                        intent.putExtra("PAY_URL", payLink);
                        mActivity.startActivity(intent);
                        Log.d("MainActivity", "payOrder: Started Alipay payment with prepayLink");
                    } else if (payType == 6) {
                        // 微信支付 - 首先检查是否安装了微信
                        if (!CommUtil.isWXAppInstalled(mActivity)) {
                            // WeChat is checked before launch because its H5 payment needs the
                            // client installed. In that case the page gets -4 and no activity
                            // starts.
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
                        // Reached when getPayType returns neither 0 nor 6 for a method that passed
                        // the check above.
                        if (webView != null) {
                            String errorJson = "{success: false, code: -2, error: '不支持的支付方式'}";
                            webView.evaluateJavascript("window.onPayResult && window.onPayResult(" + errorJson + ");", null);
                        }
                    }

                } catch (JSONException e) {
                    // Bad JSON lands here with code -2; other failures land in the next catch with
                    // code -3.
                    Log.e("MainActivity", "payOrder: Failed to parse order JSON", e);
                    if (webView != null) {
                        // 转义错误信息，避免破坏JS字符串
                        String message = String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // The message is escaped for a single-quoted JS string, backslash first so
                        // later escapes are not doubled. Example: it's becomes it\'s.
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

    }
}
