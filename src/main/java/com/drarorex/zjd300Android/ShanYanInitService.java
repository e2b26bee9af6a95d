/*
 * A started Android Service that runs SDK initialization through ShanYanInitHelper and reports
 * results two ways: a broadcast limited to this app's package, and an optional ResultReceiver
 * passed in the start Intent. requestInit builds the start Intent. onStartCommand chooses a
 * receiver, then either answers at once when the SDK is already initialized or starts init and
 * forwards the init and number-prefetch callbacks. Every start returns START_NOT_STICKY, so after
 * being killed the service is not recreated unless new starts are pending.
 */
package com.drarorex.zjd300Android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.daltedex.network.utils.ServiceType;
import com.daltedex.shanyan.listener.ShanYanInitListener;

public class ShanYanInitService extends Service {
    private static final String TAG = "ShanYanInitService";
    private static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    private static final String KEY_EVENT = "event";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    // 缓存最后的 ResultReceiver，后续启动未携带时沿用
    private ResultReceiver lastResultReceiver;

    /**
     * The service is started from the application context. If startService throws
     * IllegalStateException, for example when the app may not start a background service, the
     * error is only logged and the receiver never hears back.
     */
    public static void requestInit(Context context, ResultReceiver resultReceiver) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, ShanYanInitService.class);
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        try {
            Log.d(TAG, "requestInit -> startService");
            appContext.startService(intent);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to start ShanYanInitService", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand received, startId=" + startId);
        ResultReceiver resultReceiver = null;
        // Android can pass a null Intent to onStartCommand, so the receiver is read only when an
        // Intent is present.
        if (intent != null) {
            resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        }
        
        // 保存最后的 ResultReceiver
        if (resultReceiver != null) {
            lastResultReceiver = resultReceiver;
        } else {
            // A start without a receiver falls back to the last one this service instance saw.
            // That receiver lives only in memory, so a freshly created instance has none to fall
            // back on.
            resultReceiver = lastResultReceiver;
        }

        // In this fast path, code 1022 with "already initialized" goes out on both channels, and
        // only this startId is stopped.
        if (ShanYanInitHelper.isInitialized()) {
            Log.d(TAG, "ShanYan already initialized");
            notifyResult(true, 1022, "already initialized");
            deliverInitResult(resultReceiver, true, 1022, "already initialized");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Copying the receiver into a final local lets the anonymous listener capture it. A later
        // start that replaces lastResultReceiver does not change where this run's callbacks go.
        final ResultReceiver callback = resultReceiver;
        Log.d(TAG, "Begin ShanYanInitHelper.init");
        // If another init is already running, the helper returns without calling this listener. In
        // that case the earlier run's stopSelf is what ends the service.
        ShanYanInitHelper.init(getApplicationContext(), ServiceType.DEBUG, new ShanYanInitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "ShanYan init success");
                notifyResult(true, 1022, "success");
                deliverInitResult(callback, true, 1022, "success");
                // Not stopSelf(startId): a start that came while this init ran joined it and
                // would keep the service alive.
                stopSelf();
            }

            @Override
            public void onInitFail(int code, String error) {
                Log.e(TAG, "ShanYan init fail code=" + code + " error=" + error);
                notifyResult(false, code, error);
                deliverInitResult(callback, false, code, error);
                stopSelf();
            }

            // Prefetch callbacks only report results. They do not stop the service; the init
            // callbacks handle stopping.
            @Override
            public void onPreFetchNumberSuccess() {
                Log.d(TAG, "ShanYan prefetch success");
                notifyPreFetch(true, 1022, "prefetch success");
                deliverPrefetchResult(callback, true, 1022, "prefetch success");
            }

            @Override
            public void onPreFetchNumberFail(int code, String error) {
                Log.e(TAG, "ShanYan prefetch fail code=" + code + " error=" + error);
                notifyPreFetch(false, code, error);
                deliverPrefetchResult(callback, false, code, error);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * The broadcast carries success, code and message extras. setPackage limits delivery to
     * receivers inside this app.
     */
    private void notifyResult(boolean success, int code, String message) {
        Log.d(TAG, "notifyResult success=" + success + " code=" + code + " message=" + message);
        Intent broadcast = new Intent("com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT");
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(KEY_SUCCESS, success);
        broadcast.putExtra(KEY_CODE, code);
        broadcast.putExtra(KEY_MESSAGE, message);
        sendBroadcast(broadcast);
    }

    private void notifyPreFetch(boolean success, int code, String message) {
        Log.d(TAG, "notifyPreFetch success=" + success + " code=" + code + " message=" + message);
        Intent broadcast = new Intent("com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT");
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(KEY_SUCCESS, success);
        broadcast.putExtra(KEY_CODE, code);
        broadcast.putExtra(KEY_MESSAGE, message);
        sendBroadcast(broadcast);
    }

    private void deliverInitResult(ResultReceiver receiver, boolean success, int code, String message) {
        deliverResult(receiver, "com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT", success, code, message);
    }

    private void deliverPrefetchResult(ResultReceiver receiver, boolean success, int code, String message) {
        deliverResult(receiver, "com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT", success, code, message);
    }

    /**
     * The Bundle also carries an event key holding the same action string as the matching
     * broadcast, so one receiver can tell init results from prefetch results. The resultCode is
     * always 0, and the outcome is read from the Bundle.
     */
    private void deliverResult(ResultReceiver receiver, String event, boolean success, int code, String message) {
        if (receiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null for event=" + event);
            return;
        }
        Bundle payload = new Bundle();
        payload.putString(KEY_EVENT, event);
        payload.putBoolean(KEY_SUCCESS, success);
        payload.putInt(KEY_CODE, code);
        payload.putString(KEY_MESSAGE, message);
        receiver.send(0, payload);
    }
}
