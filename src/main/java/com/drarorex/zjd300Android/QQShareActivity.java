/*
 * Runs one share to QQ for a caller that launches it through start() with a ResultReceiver and the
 * share fields, and reports at most one Bundle of success, code and message. onCreate reads the
 * app id from WJGameSDK, checks that QQ is installed and gets a Tencent instance. It builds share
 * params from shareType and hands them to QQShare.shareToQQ with a listener, which
 * onActivityResult feeds. As in the login activity, a 30-second timer, a short check after
 * returning from QQ, back press and onDestroy are fallbacks, and the resultDelivered flag in
 * deliverResult keeps only the first outcome.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.sso.qqapi.QQSSOProxy;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.ToastUtils;

/**
 * Result codes used here: 0 success, 1011 cancel from QQ, 1012 back press, 2004 interrupted, 2005
 * QQ not installed, 2006 no app id or Tencent instance, 2007 timeout, and otherwise the SDK's own
 * code. Timeout is 2007 here but 2003 in the login activity.
 */
public class QQShareActivity extends Activity {

    private static final String TAG = "QQShareActivity";
    private static final long TIMEOUT_DURATION = 30 * 1000L;

    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    /**
     * Read with getIntExtra and a default of 0, so a missing type takes the summary-only branch in
     * onCreate.
     */
    public static final String EXTRA_SHARE_TYPE = "extra_share_type";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    public static final String EXTRA_CONTENT = "extra_content";
    /**
     * Used only when shareType is 2, and only when non-empty.
     */
    public static final String EXTRA_THUMB_URL = "extra_thumb_url"; // 缩略图URL

    private ResultReceiver resultReceiver;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private IUiListener qqShareListener;
    /**
     * Set only inside deliverResult once a receiver exists; every fallback checks it.
     */
    private boolean resultDelivered = false;
    /**
     * Becomes true on the first onPause, so the check in onResume runs only after the activity has
     * been in the background.
     */
    private boolean hasPaused = false;

    public static void start(Context context,
                             ResultReceiver resultReceiver,
                             int shareType,
                             String title,
                             String description,
                             String content,
                             String thumbUrl) {
        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        intent.putExtra(EXTRA_SHARE_TYPE, shareType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_THUMB_URL, thumbUrl); // 添加缩略图URL参数
        // NEW_TASK allows start() to be called with a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        timeoutHandler = new Handler(Looper.getMainLooper());
        // This timeout is reported as code 2007.
        timeoutRunnable = () -> {
            if (!resultDelivered) {
                Log.w(TAG, "QQShare timeout, finishing activity");
                deliverResult(false, 2007, "QQ分享超时");
                finishSafely();
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);

        // 获取QQ AppId
        String qqAppId = WJGameSDK.getInstance().getQQAppId();
        if (qqAppId == null || qqAppId.isEmpty()) {
            Log.e(TAG, "QQ SDK not initialized, qqAppId is empty");
            deliverResult(false, 2006, "QQ SDK未初始化完成");
            finishSafely();
            return;
        }

        // 获取分享参数
        int shareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, 0);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        String thumbUrl = getIntent().getStringExtra(EXTRA_THUMB_URL);

        Log.d(TAG, "Starting QQ share: shareType=" + shareType + ", title=" + title + ", description=" + description + ", content=" + content + ", thumbUrl=" + thumbUrl);

        // 检查QQ是否安装
        if (!CommUtil.isQQInstalled(QQShareActivity.this)) {
            ToastUtils.showHint(QQShareActivity.this, "您还未安装QQ客户端");
            deliverResult(false, 2005, "分享失败，请检查QQ是否已安装");
            finishSafely();
            return;
        }

        // 获取Tencent实例
        Tencent tencent = QQSSOProxy.getTencentInstance(QQShareActivity.this, qqAppId);
        if (tencent == null) {
            Log.e(TAG, "QQ SDK not initialized");
            deliverResult(false, 2006, "QQ SDK未初始化");
            finishSafely();
            return;
        }

        Bundle params = new Bundle();

        // Example: shareType 2, title "A", description "B", content a URL and a thumbUrl give
        // title A, summary B, target URL content and the image. Any other shareType gives a
        // summary only.
        if (shareType == 2) {
            // 链接分享 -> shareToQQ 的图文模式（带标题、描述、链接）
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT); // 1为图文模式
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title); // 摘要标题
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description); // 摘要描述
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content); // 目标链接

            // 有缩略图时附带图片
            if (!TextUtils.isEmpty(thumbUrl)) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumbUrl);
                Log.d(TAG, "QQ share: thumbUrl=" + thumbUrl);
            }
        } else {
            // 其他类型：仅传递摘要文字
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            // Here the title is used only when description is null, and content and thumbUrl are
            // ignored.
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description != null ? description : title); // 摘要描述
        }

        // Kept in a field so that onActivityResult can pass the QQ result back to it.
        qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Any completion counts as success with code 0; the response is only logged.
                Log.d(TAG, "QQ share onComplete: " + response.toString());
                deliverResult(true, 0, "QQ分享成功");
                finishSafely();
            }

            @Override
            public void onError(UiError uiError) {
                Log.e(TAG, "QQ share onError: code=" + uiError.errorCode + ", msg=" + uiError.errorMessage);
                // 根据错误码提供更详细的错误信息
                if (uiError.errorCode == -4) {
                    // 用户取消
                    deliverResult(false, 1011, "用户取消QQ分享");
                } else {
                    deliverResult(false, uiError.errorCode, uiError.errorMessage);
                }
                finishSafely();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "QQ share onCancel");
                deliverResult(false, 1011, "用户取消QQ分享");
                finishSafely();
            }

            @Override
            public void onWarning(int code) {
                // Warnings are only logged; the activity keeps waiting for a callback, the
                // post-return check or the timeout.
                Log.w(TAG, "QQ share onWarning: code=" + code);
            }
        };

        // 创建QQShare实例并调用shareToQQ
        new QQShare(QQShareActivity.this, tencent.getQQToken()).shareToQQ(QQShareActivity.this, params, qqShareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only results with request code 10103 reach the listener; every result still goes on to
        // super.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels the timeout, then posts finish() to the main looper; the guard makes repeated calls
     * from several paths harmless.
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
     * The Bundle always carries exactly success, code and message, and the result code is always
     * 0.
     */
    private void deliverResult(boolean success, int code, String message) {
        if (resultDelivered) {
            Log.w(TAG, "deliverResult skipped, result already delivered");
            return;
        }
        // With no receiver nothing is sent and the flag stays false, so later fallbacks, onDestroy
        // included, only finish or skip.
        if (resultReceiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null");
            finishSafely();
            return;
        }
        resultDelivered = true;
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putInt("code", code);
        bundle.putString("message", message);
        resultReceiver.send(0, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Finishes an activity whose outcome was delivered while it was in the background.
        if (resultDelivered && !isFinishing()) {
            finishSafely();
            return;
        }

        // Armed only on a return from QQ, not on the first resume after onCreate. If nothing has
        // been delivered within 500 ms, it finishes without sending, and onDestroy then reports
        // fail 2004.
        if (hasPaused) {
            timeoutHandler.postDelayed(() -> {
                if (!resultDelivered && !isFinishing()) {
                    finishSafely();
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        hasPaused = true;
    }

    @Override
    public void onBackPressed() {
        // For a plain Activity, super finishes first; the cancel 1012 still goes out because
        // deliverResult needs only the receiver.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        if (!resultDelivered) {
            deliverResult(false, 1012, "用户取消分享");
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
        // This is the final report for any exit that sent nothing, including the silent finish
        // from the check in onResume.
        if (!resultDelivered && resultReceiver != null) {
            Log.w(TAG, "Activity destroyed without result, delivering fail result");
            deliverResult(false, 2004, "QQ分享被中断");
        }
    }
}
