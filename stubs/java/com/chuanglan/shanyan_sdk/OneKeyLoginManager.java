/*
 * Stand-in for the ShanYan one-key login SDK (Chuanglan): carrier sign-in without a page.
 * init answers 1022 for a non-empty app id (1023 otherwise), getPhoneInfo answers 1022, and
 * openLoginAuth answers 1000 (page opened) and then 1000 with {"token":"<new UUID>"}.
 * Every answer is posted to the main looper.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private Context context;
    private String appId;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private PricacyOnClickListener privacyOnClickListener;
    private ActionListener actionListener;
    private boolean authPageOpen;
    private boolean loadingVisible;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context;
        this.appId = appId;
        final boolean ok = !TextUtils.isEmpty(appId);
        mainHandler.post(() -> listener.getInitStatus(ok ? 1022 : 1023, ok ? "init success: " + appId : "appId is empty"));
    }

    /**
     * No carrier request is made here, so the prefetch always answers success, while the real SDK
     * asks the carrier network and can fail.
     */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        mainHandler.post(() -> listener.getPhoneInfoStatus(1022, "prefetch success"));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public void setPrivacyOnClickListener(PricacyOnClickListener listener) {
        privacyOnClickListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * The stub shows no page and waits for no tap: it answers opened and then success with a
     * random UUID at once. The real SDK shows the auth page and returns a carrier token only after
     * the user taps login.
     */
    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        mainHandler.post(() -> {
            authPageOpen = true;
            openListener.getOpenLoginAuthStatus(1000, "auth page opened");
            String result;
            try {
                result = new JSONObject().put("token", UUID.randomUUID().toString()).toString();
            } catch (JSONException e) {
                loginListener.getOneKeyLoginStatus(1023, e.getMessage());
                return;
            }
            if (finishOnLogin) {
                finishAuthActivity();
            }
            loginListener.getOneKeyLoginStatus(1000, result);
        });
    }

    public void finishAuthActivity() {
        authPageOpen = false;
    }

    public void setLoadingVisibility(boolean visible) {
        loadingVisible = visible;
    }
}
