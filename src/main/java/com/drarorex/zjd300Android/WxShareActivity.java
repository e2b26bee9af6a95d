/*
 * Launches a WeChat share through WJGameSDK and reports the outcome once to a ResultReceiver taken
 * from the intent. start() packs the share parameters into extras. onCreate arms a 10-second
 * timeout, rejects the request if the SDK has no WeChat app id, then calls onWeChatShare. Failures
 * before sending report 2005, 2006 or 2007. After the request is sent the receiver is cleared, so
 * the timeout, back and destroy paths only finish the activity. The lifecycle callbacks share
 * resultDelivered and the main-looper handler to keep to a single result and to close the screen
 * when the user comes back.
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

/**
 * 微信分享Activity
 * 委托WJGameSDK处理微信分享，结果通过ResultReceiver回调
 */
public class WxShareActivity extends Activity {

    private static final String TAG = "WxShareActivity";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    public static final String EXTRA_SHARE_TYPE = "extra_share_type";
    public static final String EXTRA_SCENE = "extra_scene";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_THUMB_URL = "extra_thumb_url";

    // 10秒超时
    private static final long TIMEOUT_DURATION = 10000;

    /**
     * Set to null once the share request is sent; from then on deliverResult finds no receiver and
     * only finishes the activity.
     */
    private ResultReceiver resultReceiver;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    // 标记是否已经收到过结果，避免重复回调
    private boolean resultDelivered = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as the application
     * context.
     */
    public static void start(Context context, ResultReceiver receiver, int shareType, int scene,
                             String title, String description, String content, String thumbUrl) {
        Intent starter = new Intent(context, WxShareActivity.class);
        starter.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        starter.putExtra(EXTRA_SHARE_TYPE, shareType);
        starter.putExtra(EXTRA_SCENE, scene);
        starter.putExtra(EXTRA_TITLE, title);
        starter.putExtra(EXTRA_DESCRIPTION, description);
        starter.putExtra(EXTRA_CONTENT, content);
        starter.putExtra(EXTRA_THUMB_URL, thumbUrl);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

        // 初始化超时定时器
        timeoutHandler = new Handler(Looper.getMainLooper());
        // Runs on the main looper 10000 ms after onCreate; the resultDelivered check keeps it from
        // sending a second result after an earlier one.
        timeoutRunnable = () -> {
            if (!resultDelivered) {
                Log.w(TAG, "WxShare timeout, finishing activity");
                deliverResult(false, 2007, "微信分享超时");
                finishSafely();
            }
        };
        // Posted before the app id check, so each early exit relies on finishSafely to remove it
        // again.
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);

        // 检查微信SDK是否已初始化
        String wechatAppId = WJGameSDK.getInstance().getWechatAppId();
        // A null or empty app id counts as not initialised and is reported as 2006 before any
        // share is attempted.
        if (wechatAppId == null || wechatAppId.isEmpty()) {
            Log.e(TAG, "WxSDK not initialized, wechatAppId is empty");
            deliverResult(false, 2006, "微信SDK未初始化完成");
            finishSafely();
            return;
        }

        // 发起微信分享
        int shareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, 0);
        // Missing int extras default to 0 and missing string extras to null; both are passed to
        // the SDK unchanged.
        int scene = getIntent().getIntExtra(EXTRA_SCENE, 0);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        String thumbUrl = getIntent().getStringExtra(EXTRA_THUMB_URL);

        Log.d(TAG, "Starting WeChat share: shareType=" + shareType + ", scene=" + scene
                + ", title=" + title + ", description=" + description
                + ", content=" + content + ", thumbUrl=" + thumbUrl);

        // A false return means the request was not handed off (for example, WeChat is missing) and
        // is reported as 2005.
        boolean shareResult = WJGameSDK.getInstance().onWeChatShare(
                shareType, scene, title, description, content, thumbUrl);

        Log.d(TAG, "WeChat share sendReq result: " + shareResult);

        // 如果分享请求发送失败（如微信未安装），立即回调结果并结束
        if (!shareResult) {
            deliverResult(false, 2005, "分享失败，请检查微信是否已安装");
            finishSafely();
            return;
        }

        // 分享请求已发送，等待回调
        // WeChat answers through wxapi.WXEntryActivity, so from here on this activity reports no
        // result of its own (no 2004 or 2007).
        resultReceiver = null;
        Log.d(TAG, "WeChat share request sent, waiting for callback");
    }

    /**
     * Removes the pending timeout first so it cannot fire after finishing. finish is posted rather
     * than called directly, and the isFinishing/isDestroyed check makes repeated calls harmless;
     * deliverResult and its callers can both call this for the same event.
     */
    private void finishSafely() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });
    }

    /**
     * 投递分享结果给ResultReceiver
     * code: 1012=用户取消分享, 2004=微信分享被中断, 2005=分享失败,
     * 2006=微信SDK未初始化完成, 2007=微信分享超时
     */
    private void deliverResult(boolean success, int code, String message) {
        // 避免重复回调
        if (resultDelivered) {
            Log.w(TAG, "deliverResult skipped, result already delivered");
            return;
        }
        // With no receiver, resultDelivered stays false and the activity is still finished; this
        // is the path taken after the request has been sent.
        if (resultReceiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null");
            finishSafely();
            return;
        }
        // Set only when a receiver exists and before sending, so the timeout, back and destroy
        // paths cannot send again.
        resultDelivered = true;

        Bundle result = new Bundle();
        result.putBoolean("success", success);
        result.putInt("code", code);
        result.putString("message", message);
        resultReceiver.send(0, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // 用户从微信返回，如果已经收到回调则立即结束
        if (resultDelivered && !isFinishing()) {
            Log.d(TAG, "Result already delivered, finishing activity");
            finishSafely();
            return;
        }

        // 如果没有收到回调结果，延迟500ms后结束Activity
        timeoutHandler.postDelayed(() -> {
            // onResume also follows onCreate, so this check runs 500 ms after the first display as
            // well. It finishes the activity unless a result was delivered or it is already
            // finishing. This runnable is separate from timeoutRunnable and finishSafely does not
            // remove it.
            if (!resultDelivered && !isFinishing()) {
                Log.d(TAG, "User returned from WeChat, finishing activity");
                finishSafely();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity, so the finish posted later by
        // finishSafely is skipped by its isFinishing check.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");

        if (!resultDelivered) {
            Log.d(TAG, "User pressed back, delivering cancel result");
            // Code 1012 reaches the caller only while the receiver is still set, that is, before
            // the share request went out.
            deliverResult(false, 1012, "用户取消分享");
            finishSafely();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // 清理超时定时器
        if (timeoutHandler != null && timeoutRunnable != null) {
            // Without this removal the timeout could run against a destroyed activity.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        // 如果还没收到结果，标记为被中断
        if (!resultDelivered && resultReceiver != null) {
            // Because the receiver is cleared after sending, 2004 is sent only if the activity
            // dies before the request went out and before any other result.
            Log.w(TAG, "Activity destroyed without result, delivering fail result");
            deliverResult(false, 2004, "微信分享被中断");
        }
    }
}
