/*
 * Hosts the one-key-login flow in its own Activity and reports each step to a ResultReceiver taken
 * from the start Intent. onCreate stops early unless ShanYanInitHelper reports the SDK
 * initialized. Otherwise it sets a portrait UI config and opens the auth page with two listeners:
 * one for opening the page and one for the login outcome. Each outcome becomes a Bundle with
 * status, code and message, plus token, account and isActivation on success, and every terminal
 * outcome ends the activity through finishSafely.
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

import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.listener.ShanYanOneKeyLoginListener;
import com.daltedex.shanyan.listener.ShanYanOpenLoginAuthListener;
import com.daltedex.shanyan.ui.ZjdCosmosUIConfig;

public class ShanYanLoginActivity extends Activity {
    private static final String TAG = "ShanYanLoginActivity";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    private ResultReceiver resultReceiver;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed so this can be started from a non-Activity context such as
     * a service or the application context.
     */
    public static void start(Context context, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, ShanYanLoginActivity.class);
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // 从 intent 中获取 ResultReceiver
        resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

        // 检查 SDK 是否已初始化
        if (!ShanYanInitHelper.isInitialized()) {
            Log.w(TAG, "ShanYan not initialized in main process");
            // The receiver gets status "fail" with code -1 before the activity finishes. If the
            // receiver is null, nothing is sent.
            deliverResult("fail", -1, "ShanYan SDK not initialized", null, null, null);
            finish();
            return;
        }

        // The UI config is set before openLoginAuth so that the auth page opened next uses it.
        ShanYanLoginManager.getInstance().setShanYanUIConfig(ZjdCosmosUIConfig.getPortraitUiConfig(this));

        // 直接打开登录授权页面
        ShanYanLoginManager.getInstance().openLoginAuth(this, new ShanYanOpenLoginAuthListener() {
            @Override
            public void onOpenLoginAuthSuccess() {
                // Opening the page is not a terminal outcome: the activity stays alive and the
                // final result comes from the login listener. One login can therefore send two
                // Bundles, "auth_open" and then the outcome.
                deliverResult("auth_open", 1000, "auth page opened", null, null, null);
            }

            @Override
            public void onOpenLoginAuthFail(int code, String error) {
                deliverResult("auth_open_fail", code, error, null, null, null);
                finishSafely();
            }
        }, new ShanYanOneKeyLoginListener() {
            @Override
            public void onLoginSuccess(String token, String account, boolean isActivation) {
                deliverResult("success", 1000, "login success", token, account, isActivation);
                finishSafely();
            }

            @Override
            public void onLoginAuthClose() {
                deliverResult("cancel", 1011, "user closed auth page", null, null, null);
                finishSafely();
            }

            @Override
            public void onOtherLoginMethods() {
                deliverResult("other_login", 1012, "user chose other login", null, null, null);
                finishSafely();
            }

            @Override
            public void onLoginFail(int code, String error) {
                deliverResult("fail", code, error, null, null, null);
                finishSafely();
            }
        });
    }

    /**
     * finish is posted to the main looper instead of being called directly, so the SDK callback
     * that triggered it returns first. The isFinishing check makes a repeated post harmless.
     */
    private void finishSafely() {
        // 投递到主线程消息队列后再 finish
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (!isFinishing()) {
                finish();
            }
        });
    }

    /**
     * isActivation is a boxed Boolean so that null can mean absent. Optional keys are added only
     * when non-null, so readers must treat a missing key as absent; for example, a cancel gives
     * status "cancel", code 1011 and no token key.
     */
    private void deliverResult(String status, int code, String message, String token, String account, Boolean isActivation) {
        if (resultReceiver == null) {
            Log.w(TAG, "deliverResult skipped, receiver is null");
            return;
        }
        Bundle payload = new Bundle();
        payload.putString("status", status);
        payload.putInt("code", code);
        payload.putString("message", message);
        if (token != null) payload.putString("token", token);
        if (account != null) payload.putString("account", account);
        if (isActivation != null) payload.putBoolean("isActivation", isActivation);
        resultReceiver.send(0, payload);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
