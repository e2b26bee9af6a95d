/*
 * Runs one QQ login on behalf of a caller that launches it through start() with a ResultReceiver,
 * and sends that receiver at most one result Bundle. onCreate takes the QQ app id from the
 * manifest meta-data QQ_APP_ID, or else from WJGameSDK. It then checks that QQ is installed and
 * gets a Tencent instance. After that it either returns a still-valid session at once or calls
 * tencent.login with a listener, which onActivityResult feeds. The 30-second timer, the listener
 * and the lifecycle hooks (onResume after a pause, back press, onDestroy) all end in
 * deliverResult, whose resultDelivered flag makes the first outcome win. finishSafely cancels the
 * timer and posts finish() to the main thread.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.sso.qqapi.QQSSOProxy;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Result codes used here: 1000 success, 1011 cancel from QQ, 1012 back press, 2001 no app id, 2003
 * timeout, 2004 destroyed early, 2005 QQ not installed or no callback after returning, 2006 no
 * Tencent instance, 2007 login call threw, -1 unparsable response, and otherwise the SDK's own
 * error code.
 */
public class QQLoginActivity extends Activity {
    private static final String TAG = "QQLoginActivity";
    /**
     * Computed in int arithmetic as 30000 and widened to long; it is the only delay given to
     * timeoutRunnable.
     */
    private static final long TIMEOUT_DURATION = 30 * 1000; // 30秒超时
    /**
     * start() writes the receiver under this key and onCreate reads it back, so both must use the
     * same key.
     */
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    private ResultReceiver resultReceiver;
    private IUiListener qqLoginListener;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    private long createTime;  // 记录创建时间
    /**
     * Set only inside deliverResult, and only once a receiver exists; the timer, listener and
     * lifecycle fallbacks all test it so that later outcomes are dropped.
     */
    private boolean resultDelivered = false; // 防止重复回调
    /**
     * Becomes true on the first onPause, for example when QQ comes to the front, so that onResume
     * can tell a return from QQ apart from the first resume after onCreate.
     */
    private boolean hasPaused = false; // 标记是否已经pause过

    public static void start(Context context, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, QQLoginActivity.class);
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        // NEW_TASK lets callers start this from a non-Activity Context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        createTime = System.currentTimeMillis();
        // Null when the intent lacks the extra; deliverResult then sends nothing and only
        // finishes.
        resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

        // 初始化超时处理，超时后保底返回失败
        timeoutHandler = new Handler(Looper.getMainLooper());
        // The runnable checks resultDelivered itself, so if it runs after an outcome was already
        // sent it does nothing.
        timeoutRunnable = () -> {
            if (!resultDelivered) {
                Log.w(TAG, "QQLogin timeout, finishing activity");
                deliverResult("fail", 2003, "QQ登录超时", null, null, null, null, null);
                finishSafely();
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);

        // 获取QQ AppId
        // 优先从 AndroidManifest.xml 的 meta-data 中读取
        String qqAppId = null;
        try {
            // A lookup failure is caught and logged, which leaves qqAppId null so the WJGameSDK
            // fallback below is tried.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                qqAppId = app.metaData.getString("QQ_APP_ID");
                Log.d(TAG, "Read QQ_APP_ID from meta-data: " + (qqAppId != null ? qqAppId : "null"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read QQ_APP_ID from meta-data", e);
        }

        // 如果 meta-data 中没有，尝试从 WJGameSDK 获取
        if ((qqAppId == null || qqAppId.isEmpty()) && WJGameSDK.getInstance() != null) {
            qqAppId = WJGameSDK.getInstance().getQQAppId();
            Log.d(TAG, "Fallback to WJGameSDK.getQQAppId(): " + (qqAppId != null ? qqAppId : "null"));
        }

        // 检查AppId是否有效
        if (qqAppId == null || qqAppId.isEmpty()) {
            Log.e(TAG, "QQ AppId is empty, cannot start QQ login. Please check AndroidManifest.xml meta-data QQ_APP_ID");
            deliverResult("fail", 2001, "QQ SDK未初始化，请检查配置", null, null, null, null, null);
            finishSafely();
            return;
        }

        Log.d(TAG, "Starting QQ login with appId: " + qqAppId);

        // 检查QQ是否安装
        if (!CommUtil.isQQInstalled(this)) {
            ToastUtils.showHint(this, "您还未安装QQ客户端");
            deliverResult("fail", 2005, "QQ未安装", null, null, null, null, null);
            finishSafely();
            return;
        }

        Log.d(TAG, "Getting Tencent instance with appId: " + qqAppId);
        Log.d(TAG, "Current package name: " + getPackageName());
        Log.d(TAG, "Current application info: " + getApplicationInfo().packageName);
        Log.d(TAG, "Device model: " + Build.MODEL);
        
        Tencent tencent = QQSSOProxy.getTencentInstance(this, qqAppId);
        if (tencent == null) {
            Log.e(TAG, "QQ SDK not initialized: Tencent instance is null");
            deliverResult("fail", 2006, "QQ SDK未初始化", null, null, null, null, null);
            finishSafely();
            return;
        }
        
        Log.d(TAG, "Tencent instance obtained successfully");
        Log.d(TAG, "Tencent instance appId: " + tencent.getAppId());
        Log.d(TAG, "Sensitive permission should be set up in QQSSOProxy.getTencentInstance");

        // 检查是否已经登录
        boolean isSessionValid = tencent.isSessionValid();
        Log.d(TAG, "Checking session validity: " + isSessionValid);
        
        // A valid stored session short-circuits login: the cached token and openid go out with
        // code 1000 without opening QQ, and qqLoginListener is left unset.
        if (isSessionValid) {
            String token = tencent.getAccessToken();
            String openid = tencent.getOpenId();
            Log.d(TAG, "QQ already logged in, openId=" + openid);
            deliverResult("success", 1000, "QQ登录成功", token, null, "QQLOGIN", openid, null);
            finishSafely();
        } else {
            // 未登录，发起登录
            String finalQqAppId = qqAppId;
            qqLoginListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    Log.d(TAG, "QQ login onComplete");
                    try {
                        // A response that is not a JSONObject throws ClassCastException, which the
                        // catch reports as code -1; optString returns "" and optLong returns 0 for
                        // keys that are absent.
                        JSONObject json = (JSONObject) response;
                        String accessToken = json.optString("access_token");
                        String openId = json.optString("openid");
                        long expiresIn = json.optLong("expires_in");
                        
                        // 设置Token
                        Tencent t = QQSSOProxy.getTencentInstance(QQLoginActivity.this, finalQqAppId);
                        // Writes the new token, its expiry as a string, and the openid onto the
                        // Tencent instance for this app id; if no instance comes back, the result
                        // is still delivered.
                        if (t != null) {
                            t.setAccessToken(accessToken, String.valueOf(expiresIn));
                            t.setOpenId(openId);
                        }
                        
                        deliverResult("success", 1000, "QQ登录成功", accessToken, null, "QQLOGIN", openId, null);
                        finishSafely();
                    } catch (Exception e) {
                        Log.e(TAG, "QQ login parse response error: " + e.getMessage());
                        deliverResult("fail", -1, "解析登录结果失败: " + e.getMessage(), null, null, null, null, null);
                        finishSafely();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    // A -4 is reported as cancel 1011, the same as onCancel. A -6 keeps its own
                    // code with a fixed explanatory message, and any other code passes the SDK's
                    // code and message through.
                    Log.e(TAG, "QQ login onError: code=" + uiError.errorCode + ", msg=" + uiError.errorMessage);
                    // 根据错误码提供更详细的错误信息
                    if (uiError.errorCode == -4) {
                        // 用户取消
                        deliverResult("cancel", 1011, "用户取消QQ登录", null, null, null, null, null);
                    } else if (uiError.errorCode == -6) {
                        // 用户未授权
                        Log.e(TAG, "QQ login error -6: 用户未授权。可能原因：1. QQ账号未完成实名认证 2. 应用权限配置问题 3. QQ开放平台应用配置问题（签名、包名）");
                        deliverResult("fail", uiError.errorCode, "QQ登录失败：用户未授权。请检查QQ账号是否完成实名认证，或联系开发者检查应用配置", null, null, null, null, null);
                    } else {
                        deliverResult("fail", uiError.errorCode, uiError.errorMessage, null, null, null, null, null);
                    }
                    finishSafely();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "QQ login onCancel");
                    deliverResult("cancel", 1011, "用户取消QQ登录", null, null, null, null, null);
                    finishSafely();
                }

                @Override
                public void onWarning(int code) {
                    // Warnings are only logged; the activity keeps waiting for a real callback or
                    // for the timeout.
                    Log.w(TAG, "QQ login onWarning: code=" + code);
                }
            };

            // 发起登录
            Log.d(TAG, "Calling tencent.login() with scope: get_simple_userinfo");
            
            try {
                // The scope string is passed straight to the SDK; if this call throws, the outcome
                // is fail 2007 with the exception message.
                tencent.login(QQLoginActivity.this, "get_simple_userinfo", qqLoginListener);
                Log.d(TAG, "tencent.login() called successfully, waiting for QQ response");
            } catch (Exception e) {
                Log.e(TAG, "Failed to call tencent.login(): " + e.getMessage(), e);
                // 如果调用 login 时发生异常，立即返回失败
                deliverResult("fail", 2007, "调用QQ登录失败: " + e.getMessage(), null, null, null, null, null);
                finishSafely();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // QQ登录回调：使用 Tencent.onActivityResultData 处理
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the pending timeout first so it cannot fire during teardown, then posts finish() to
     * the main looper. The isFinishing/isDestroyed guard makes repeated calls from several paths
     * harmless.
     */
    private void finishSafely() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        // 使用 Handler 确保在主线程中执行 finish()
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });
    }

    /**
     * status is "success", "fail" or "cancel". The optional keys are added only when their value
     * is non-null; every call here passes null for accountName and isActivation, so those keys
     * never appear.
     */
    private void deliverResult(String status, int code, String message, String token, String accountName, String loginType, String openId, Boolean isActivation) {
        if (resultDelivered) {
            Log.w(TAG, "deliverResult skipped, result already delivered");
            return;
        }
        // With no receiver the outcome is dropped and resultDelivered stays false, so every later
        // fallback also comes here and only finishes.
        if (resultReceiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null");
            finishSafely();
            return;
        }
        resultDelivered = true;
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putInt("code", code);
        bundle.putString("message", message);
        if (token != null) {
            bundle.putString("token", token);
        }
        if (accountName != null) {
            bundle.putString("accountName", accountName);
        }
        if (loginType != null) {
            bundle.putString("loginType", loginType);
        }
        if (openId != null) {
            bundle.putString("openId", openId);
        }
        if (isActivation != null) {
            bundle.putBoolean("isActivation", isActivation);
        }
        // The result code is always 0, so receivers must read status and code from the Bundle.
        resultReceiver.send(0, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume, hasPaused=" + hasPaused);

        // 如果结果已经交付，处理收尾
        if (resultDelivered && !isFinishing()) {
            finishSafely();
            return;
        }

        // 从QQ返回后若回调在短时间内（500ms）未到达，再标记为 fail
        if (!resultDelivered && hasPaused) {
            // 延迟检查，给回调一些时间
            timeoutHandler.postDelayed(() -> {
                if (!resultDelivered && !isFinishing()) {
                    deliverResult("fail", 2005, "QQ登录失败，未收到回调", null, null, null, null, null);
                    finishSafely();
                }
            }, 500); // 延迟500ms，给回调时间
        }
    }

    @Override
    public void onBackPressed() {
        // For a plain Activity, super finishes first; the cancel 1012 is still sent because
        // deliverResult needs only the receiver.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        if (!resultDelivered) {
            deliverResult("cancel", 1012, "用户取消QQ登录", null, null, null, null, null);
            finishSafely();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        // 如果Activity被销毁但结果还未交付，返回失败
        if (!resultDelivered && resultReceiver != null) {
            Log.w(TAG, "Activity destroyed without result, delivering fail result");
            deliverResult("fail", 2004, "QQ登录被中断", null, null, null, null, null);
        }
    }
}
