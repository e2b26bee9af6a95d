/*
 * Initializes the ShanYanLoginManager one-key-login SDK once per process and reports the outcome
 * through a ShanYanInitListener. Two volatile flags hold the shared state: initializing is set
 * when a run is queued and cleared by either init callback, and initialized is set only on
 * success. init uses those flags to decide whether to answer at once, ignore the call, or post
 * performInit to the main looper. performInit sets the agreement URLs and starts the SDK with
 * callbacks that update the flags before forwarding.
 */
package com.drarorex.zjd300Android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltedex.network.utils.ServiceType;
import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.listener.ShanYanInitListener;

public final class ShanYanInitHelper {
    private static final String TAG = "ShanYanInitHelper";

    private static final String APP_ID = "YOUR_SHANYAN_APP_ID";

    private static volatile boolean initialized = false;
    private static volatile boolean initializing = false;

    private ShanYanInitHelper() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The posted task captures the application context rather than the passed one. A caller that
     * arrives while a run is queued or running gets no callback from that run, because its
     * listener is dropped.
     */
    public static void init(Context applicationContext, ServiceType serviceType, final ShanYanInitListener listener) {
        Context context = applicationContext.getApplicationContext();
        if (initialized) {
            if (listener != null) {
                listener.onInitSuccess();
            }
            return;
        }
        if (initializing) {
            Log.d(TAG, "ShanYan init is already running");
            return;
        }
        initializing = true;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The SDK init always runs on the main thread, whatever thread calls init.
        mainHandler.post(() -> performInit(context, serviceType, listener));
    }

    private static void performInit(Context context, ServiceType serviceType, final ShanYanInitListener listener) {
        // 配置协议 URL
        ShanYanLoginManager.USER_AGREEMENT = "https://passport.example/views/serviceprotocol.html";
        ShanYanLoginManager.PRIVACY_AGREEMENT_URL = "https://passport.example/views/privacypolicy.html";

        ShanYanLoginManager.getInstance().setDebug(false);
        ShanYanLoginManager.getInstance().init(context, APP_ID, serviceType, new ShanYanInitListener() {
            @Override
            public void onInitSuccess() {
                // initialized is set before initializing is cleared, so isInitialized already
                // reports true when the caller's listener runs.
                initialized = true;
                initializing = false;
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }

            @Override
            public void onInitFail(int code, String msg) {
                // Only initializing is cleared on failure, so a later init call can try again.
                initializing = false;
                if (listener != null) {
                    listener.onInitFail(code, msg);
                }
            }

            @Override
            public void onPreFetchNumberSuccess() {
                if (listener != null) {
                    listener.onPreFetchNumberSuccess();
                }
            }

            @Override
            public void onPreFetchNumberFail(int code, String error) {
                if (listener != null) {
                    listener.onPreFetchNumberFail(code, error);
                }
            }
        });
    }
}
