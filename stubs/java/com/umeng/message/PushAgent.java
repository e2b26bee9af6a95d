// Stand-in for the Umeng push SDK: keeps the push settings and handlers, registers with a device
// token made from ANDROID_ID + package name. Answers come on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushInAppMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private UPushThirdTokenCallback thirdTokenCallback;
    private UPushInAppMessageCallback inAppCallback;
    private UPushInAppMessageHandler inAppHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart " + context.getPackageName());
    }

    /**
     * The token is computed locally with no network request, while Umeng's register gets its
     * device token from its push service.
     */
    public void register(final UPushRegisterCallback callback) {
        final String token;
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] md5 = MessageDigest.getInstance("MD5").digest((androidId + context.getPackageName()).getBytes("UTF-8"));
            token = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            main.post(() -> callback.onFailure("-1", String.valueOf(e)));
            return;
        }
        enabled = true;
        main.post(() -> callback.onSuccess(token));
    }

    public void disable(final UPushSettingCallback callback) {
        enabled = false;
        main.post(callback::onSuccess);
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    /**
     * The handler is only stored; this stub never receives pushes, so it is never called, unlike
     * Umeng, which passes each arriving message to it.
     */
    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        thirdTokenCallback = callback;
    }

    public void setInAppMessageCallback(UPushInAppMessageCallback callback) {
        inAppCallback = callback;
    }

    public void setInAppMessageHandler(UPushInAppMessageHandler handler) {
        inAppHandler = handler;
    }
}
