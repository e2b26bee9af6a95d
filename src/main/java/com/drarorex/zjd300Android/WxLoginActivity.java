/*
 * Runs WeChat login through WJGameSDK.onWxLogin inside a short-lived Activity and sends at most
 * one result Bundle to a ResultReceiver from the start Intent. Several paths can try to report:
 * the SDK callbacks, a 30-second timeout, checks in onResume, a back press and onDestroy. The
 * resultDelivered flag makes only the first of these count. finishSafely cancels the timeout and
 * posts finish to the main looper. Codes used here: 1000 success, 1011 or 1012 cancel, 2001 SDK
 * not set up, 2003 timeout, 2004 destroyed without a result, 2005 no callback received.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.callback.OnLoginCallBack;

public class WxLoginActivity extends Activity {
    private static final String TAG = "WxLoginActivity";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    private ResultReceiver resultReceiver;
    /**
     * Set only once a Bundle has actually been sent; after that, every deliverResult call returns
     * early.
     */
    private boolean resultDelivered = false;
    private boolean hasPaused = false; // 标记Activity是否曾经暂停过
    private long createTime; // 记录Activity创建时间
    private static final long TIMEOUT_DURATION = 30000; // 30秒超时
    private static final long RESUME_CHECK_DURATION = 3000; // 创建后超过3秒仍未收到回调时，onResume视为失败
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    public static void start(Context context, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, WxLoginActivity.class);
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // 记录创建时间
        createTime = System.currentTimeMillis();

        // 从 intent 中获取 ResultReceiver
        resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

        // 初始化超时处理
        timeoutHandler = new Handler(Looper.getMainLooper());
        // Runs on the main looper 30000 ms after onCreate, unless finishSafely or onDestroy has
        // already removed it.
        timeoutRunnable = () -> {
            if (!resultDelivered) {
                Log.w(TAG, "WxLogin timeout, finishing activity");
                deliverResult("fail", 2003, "微信登录超时", null, null, null, null, null);
                finishSafely();
            }
        };
        // The timeout is armed before the app-id check, so it exists on the early-exit path too;
        // finishSafely there removes it again.
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);

        // 检查微信SDK是否已初始化
        String wechatAppId = WJGameSDK.getInstance().getWechatAppId();
        // A null or empty app id is taken to mean the WeChat SDK was not set up in this process.
        if (wechatAppId == null || wechatAppId.isEmpty()) {
            Log.w(TAG, "WxSDK not initialized in main process, wechatAppId is empty");
            deliverResult("fail", 2001, "微信SDK未初始化", null, null, null, null, null);
            finishSafely();
            return;
        }

        Log.d(TAG, "Starting WeChat login with appId: " + wechatAppId);

        // 调用微信登录
        WJGameSDK.getInstance().onWxLogin(this, new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(String token, String accountName, String loginType, String openId, boolean isActivation) {
                Log.d(TAG, "wxLogin success: loginType=" + loginType + ", openId=" + openId);
                deliverResult("success", 1000, "微信登录成功", token, accountName, loginType, openId, isActivation);
                finishSafely();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "wxLogin cancelled by user");
                deliverResult("cancel", 1011, "用户取消微信登录", null, null, null, null, null);
                finishSafely();
            }

            @Override
            public void onLoginFail(int code, String error) {
                Log.e(TAG, "wxLogin failed: code=" + code + ", error=" + error);
                deliverResult("fail", code, error, null, null, null, null, null);
                finishSafely();
            }
        });
    }

    /**
     * The timeout is removed first so it cannot fire after a result has gone out. The posted
     * finish checks isFinishing and isDestroyed, so several calls, for example from deliverResult
     * and then the callback, still end in a single finish.
     */
    private void finishSafely() {
        // 移除超时回调
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        // 投递到主线程消息队列后再 finish
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });
    }

    /**
     * With no receiver, this only finishes the activity and leaves resultDelivered false, so the
     * timeout and lifecycle paths may call it again. With a receiver, delivery is marked before
     * the Bundle is built and sent.
     */
    private void deliverResult(String status, int code, String message, String token,
                               String accountName, String loginType, String openId, Boolean isActivation) {
        if (resultDelivered) {
            Log.w(TAG, "deliverResult skipped, result already delivered");
            return;
        }
        if (resultReceiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null");
            finishSafely();
            return;
        }
        resultDelivered = true;
        Bundle payload = new Bundle();
        payload.putString("status", status);
        payload.putInt("code", code);
        payload.putString("message", message);
        if (token != null) payload.putString("token", token);
        if (accountName != null) payload.putString("accountName", accountName);
        if (loginType != null) payload.putString("loginType", loginType);
        if (openId != null) payload.putString("openId", openId);
        if (isActivation != null) payload.putBoolean("isActivation", isActivation);
        resultReceiver.send(0, payload);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause - Activity paused, user may have switched to WeChat");
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume, hasPaused=" + hasPaused);

        // 如果结果已经投递，完成Activity
        if (resultDelivered && !isFinishing()) {
            Log.d(TAG, "Result already delivered, finishing activity");
            finishSafely();
            return;
        }

        // 检测用户从微信返回但没有收到回调的情况
        if (!resultDelivered && hasPaused) {
            Log.w(TAG, "onResume: User returned from WeChat (hasPaused=true) but no callback received after " +
                    (System.currentTimeMillis() - createTime) + "ms");
            // 延迟500ms再检查一次，给微信SDK回调一些时间
            timeoutHandler.postDelayed(() -> {
                if (!resultDelivered && !isFinishing()) {
                    Log.w(TAG, "onResume: Still no callback after delay, treating as failure");
                    deliverResult("fail", 2005, "微信登录失败，未收到回调", null, null, null, null, null);
                    finishSafely();
                }
            }, 500);
        } else if (!resultDelivered && createTime > 0) {
            long elapsedTime = System.currentTimeMillis() - createTime;
            if (elapsedTime > RESUME_CHECK_DURATION) {
                Log.w(TAG, "onResume: No callback received after " + elapsedTime + "ms, treating as failure");
                deliverResult("fail", 2005, "微信登录失败，未收到回调", null, null, null, null, null);
                finishSafely();
            } else {
                Log.d(TAG, "onResume: Activity resumed, elapsed time: " + elapsedTime + "ms, waiting for callback");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and, for a plain Activity, starts finishing it. The
        // cancel here uses code 1012, while the SDK's onCancel path uses 1011.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        // 如果用户按返回键，标记为取消
        if (!resultDelivered) {
            Log.d(TAG, "User pressed back, delivering cancel result");
            deliverResult("cancel", 1012, "用户取消微信登录", null, null, null, null, null);
            finishSafely();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // 确保移除超时回调
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        // 如果Activity被销毁但结果还没投递，投递一个失败结果
        if (!resultDelivered && resultReceiver != null) {
            Log.w(TAG, "Activity destroyed without result, delivering fail result");
            deliverResult("fail", 2004, "微信登录被中断", null, null, null, null, null);
        }
    }
}
