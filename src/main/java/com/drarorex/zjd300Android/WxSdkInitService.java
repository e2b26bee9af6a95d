/*
 * Reports whether WeChat SDK setup is done by checking for a non-empty WeChat app id from
 * WJGameSDK. Callers use requestInit, which puts a ResultReceiver into the intent and starts the
 * service through the application context. onStartCommand keeps the latest non-null receiver, so a
 * later start with no receiver still reports to the earlier one. When the app id is present, it
 * sends a success bundle with code 1000 and stops this start request; otherwise it returns
 * START_NOT_STICKY and sends nothing.
 */
package com.drarorex.zjd300Android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.daltedex.gamesdk.WJGameSDK;

/**
 * 微信SDK初始化服务
 */
public class WxSdkInitService extends Service {

    private static final String TAG = "WxSdkInitService";
    private static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    private static final String KEY_EVENT = "event";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    /**
     * Receiver from the most recent start intent that carried one; it is reused when a later
     * intent is null or has no receiver.
     */
    private ResultReceiver lastResultReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * startService can throw IllegalStateException when the app may not start services from its
     * current state; the exception is logged and swallowed, so the receiver then gets no result.
     */
    public static void requestInit(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context.getApplicationContext(), WxSdkInitService.class);
        intent.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        try {
            Log.d(TAG, "requestInit -> startService");
            context.getApplicationContext().startService(intent);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to start WxSdkInitService", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand received, startId=" + startId);

        ResultReceiver receiver = null;
        if (intent != null) {
            receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        }
        if (receiver != null) {
            lastResultReceiver = receiver;
        } else {
            receiver = lastResultReceiver;
        }

        // 检查微信SDK是否已初始化
        String wechatAppId = WJGameSDK.getInstance().getWechatAppId();
        if (wechatAppId != null && !wechatAppId.isEmpty()) {
            Log.d(TAG, "WxSDK already initialized, appId=" + wechatAppId);
            // SDK已初始化，立即回调并停止
            deliverResult(receiver, true, 1000, "微信SDK已初始化");
            // stopSelf(startId) stops the service only if this is still the newest start request.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }

    private void deliverResult(ResultReceiver receiver, boolean success, int code, String message) {
        if (receiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null");
            return;
        }
        Bundle result = new Bundle();
        result.putString(KEY_EVENT, "com.drarorex.zjd300Android.action.WX_SDK_INIT_RESULT");
        result.putBoolean(KEY_SUCCESS, success);
        result.putInt(KEY_CODE, code);
        result.putString(KEY_MESSAGE, message);
        Log.d(TAG, "deliverResult success=" + success + " code=" + code + " message=" + message);
        // The result code is always 0; the outcome travels in the bundle's success, code and
        // message keys.
        receiver.send(0, result);
    }
}
