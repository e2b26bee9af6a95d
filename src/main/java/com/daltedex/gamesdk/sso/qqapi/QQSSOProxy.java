/*
 * Wraps the Tencent QQ SDK for login and sharing through static methods that share one lazily
 * created Tencent instance. init builds that instance once per process from the appId and a
 * "<package>.provider" authority, then sets SDK flags by reflection; later calls only repeat the
 * reflective setup. login and shareToQQ get the instance through getTencentInstance, check that
 * the QQ app is installed, and then start the SDK flow. They report results through IQQCallback or
 * IQQShareCallback, using -1 when the SDK is not initialized and -2 when QQ is missing. login
 * returns the stored token at once when the session is still valid, and shareToQQ builds its
 * request Bundle according to shareType.
 */
package com.daltedex.gamesdk.sso.qqapi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.ToastUtils;
import com.daltedex.network.utils.DalteDexSDkLoger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * QQ SDK 代理类，提供QQ登录和分享功能
 */
public class QQSSOProxy {
    private static final String TAG = "QQSSOProxy";
    /**
     * Created once and kept for the life of the process. A later init with a different appId does
     * not replace it.
     */
    private static Tencent tencent;
    private static IQQCallback loginCallback;
    /**
     * Read by the share listener when QQ responds, so results go to the callback stored by the
     * most recent shareToQQ call.
     */
    private static IQQShareCallback shareCallback;
    
    // 分享类型
    public static final int SHARE_TYPE_TEXT = 1;
    public static final int SHARE_TYPE_WEBPAGE = 2;
    
    /**
     * 初始化QQ SDK
     * @param context 上下文
     * @param appId QQ开放平台申请的AppID
     */
    public static void init(Context context, String appId) {
        // When no instance exists and appId is null or empty, nothing is created, so login and
        // shareToQQ later report -1.
        if (tencent == null && !TextUtils.isEmpty(appId)) {
            // For example, package "com.example.game" gives the authority
            // "com.example.game.provider", which is passed to createInstance.
            String authorities = context.getPackageName() + ".provider";
            DalteDexSDkLoger.d(TAG, "Initializing QQ SDK with appId: " + appId + ", authorities: " + authorities);
            try {
                // Passing the application context keeps the caller's Activity out of the static
                // field.
                tencent = Tencent.createInstance(appId, context.getApplicationContext(), authorities);
                if (tencent != null) {
                    DalteDexSDkLoger.d(TAG, "QQ SDK initialized successfully with appId: " + appId);
                    // 初始化后立即设置敏感权限
                    setupSensitivePermission();
                } else {
                    DalteDexSDkLoger.e(TAG, "QQ SDK initialization failed: Tencent.createInstance returned null");
                }
            } catch (Exception e) {
                // Exceptions are only logged, so tencent stays null and callers see the
                // uninitialized case.
                DalteDexSDkLoger.e(TAG, "QQ SDK initialization exception: " + e.getMessage() + ", exception: " + e.toString());
                e.printStackTrace();
            }
        } else if (tencent != null) {
            // appId is ignored on this path; only the reflective setup runs again.
            DalteDexSDkLoger.d(TAG, "QQ SDK already initialized, skipping");
            // 每次调用都重新设置敏感权限
            setupSensitivePermission();
        } else {
            DalteDexSDkLoger.w(TAG, "QQ SDK init skipped: appId is empty");
        }
    }
    
    /**
     * 通过反射设置敏感权限和设备信息（不同SDK版本方法名不同）
     */
    private static void setupSensitivePermission() {
        if (tencent == null) {
            DalteDexSDkLoger.w(TAG, "setupSensitivePermission: Tencent instance is null, skipping");
            return;
        }
        
        // This outer catch takes failures from invoke itself, such as IllegalAccessException or
        // InvocationTargetException, so none reach init, login or share.
        try {
            // 设置敏感权限为true（允许收集信息）
            try {
                // getMethod only sees public methods. setCouldCollectSensitiveInfo is tried first,
                // and setIsPermissionGranted only when the first is absent.
                java.lang.reflect.Method method = tencent.getClass().getMethod("setCouldCollectSensitiveInfo", boolean.class);
                method.invoke(tencent, true);
                DalteDexSDkLoger.d(TAG, "setCouldCollectSensitiveInfo(true) called successfully");
            } catch (NoSuchMethodException e) {
                // 方法不存在，尝试另一方法名
                try {
                    // If neither method exists, only a warning is logged and the model step below
                    // still runs.
                    java.lang.reflect.Method method = tencent.getClass().getMethod("setIsPermissionGranted", boolean.class);
                    method.invoke(tencent, true);
                    DalteDexSDkLoger.d(TAG, "setIsPermissionGranted(true) called successfully");
                } catch (NoSuchMethodException e2) {
                    DalteDexSDkLoger.w(TAG, "Neither setCouldCollectSensitiveInfo nor setIsPermissionGranted method found, may be using older SDK version");
                }
            }
            
            // 手动设置设备型号
            String deviceModel = Build.MODEL != null ? Build.MODEL : "Unknown";
            // Build.MODEL is replaced by "Unknown" when null. If invoking either permission method
            // throws, the outer catch is reached and this step is skipped.
            try {
                java.lang.reflect.Method setSensitiveInfoMethod = tencent.getClass().getMethod("setSensitiveInfo", String.class, String.class);
                // The value is passed under the key "Model".
                setSensitiveInfoMethod.invoke(tencent, "Model", deviceModel);
                DalteDexSDkLoger.d(TAG, "setSensitiveInfo(Model, " + deviceModel + ") called successfully");
            } catch (NoSuchMethodException e) {
                DalteDexSDkLoger.w(TAG, "setSensitiveInfo method not found, may be using older SDK version");
            }
            
            DalteDexSDkLoger.d(TAG, "Sensitive permission setup completed");
        } catch (Exception e) {
            DalteDexSDkLoger.e(TAG, "Failed to setup sensitive permission: " + e.getMessage() + ", exception: " + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * 获取Tencent实例
     */
    public static Tencent getTencentInstance(Context context, String appId) {
        // May still return null afterwards, if appId is empty or createInstance failed.
        if (tencent == null) {
            DalteDexSDkLoger.d(TAG, "Tencent instance is null, initializing with appId: " + appId);
            init(context, appId);
        } else {
            DalteDexSDkLoger.d(TAG, "Tencent instance already exists");
            // 每次获取实例时都重新设置敏感权限
            setupSensitivePermission();
        }
        return tencent;
    }
    
    /**
     * QQ登录
     */
    public static void login(Activity activity, String appId, IQQCallback callback) {
        loginCallback = callback;
        Tencent tencent = getTencentInstance(activity, appId);
        
        // callback is used without a null check on this path, unlike in shareToQQ.
        if (tencent == null) {
            DalteDexSDkLoger.e(TAG, "QQ SDK not initialized");
            callback.onFailure(-1, "QQ SDK未初始化");
            return;
        }
        
        // 检查是否已安装QQ
        if (!CommUtil.isQQInstalled(activity)) {
            // The user sees a toast, and the caller gets code -2.
            ToastUtils.showHint(activity, "您还未安装QQ客户端");
            callback.onFailure(-2, "QQ未安装");
            return;
        }
        
        // 检查是否已经登录
        if (tencent.isSessionValid()) {
            // A valid session returns the cached token and openid without opening the QQ UI, so no
            // listener is registered.
            String accessToken = tencent.getAccessToken();
            String openId = tencent.getOpenId();
            DalteDexSDkLoger.d(TAG, "QQ already logged in, openId=" + openId);
            callback.onGetCodeSuccess(accessToken, openId);
            return;
        }
        
        // 执行登录
        DalteDexSDkLoger.d(TAG, "Calling tencent.login() with scope: get_simple_userinfo");
        
        // Only the get_simple_userinfo scope is requested.
        tencent.login(activity, "get_simple_userinfo", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                DalteDexSDkLoger.d(TAG, "QQ login onComplete");
                try {
                    // A response that is not a JSONObject throws ClassCastException, which the
                    // catch below turns into onFailure(-1). Missing fields become "" or 0 through
                    // optString and optLong.
                    JSONObject jsonResponse = (JSONObject) response;
                    String accessToken = jsonResponse.optString("access_token");
                    String openId = jsonResponse.optString("openid");
                    // expires_in is stored as a string, so 3600 becomes "3600", and a missing
                    // value becomes "0".
                    long expiresIn = jsonResponse.optLong("expires_in");
                    
                    // 保存登录信息到Tencent实例
                    tencent.setAccessToken(accessToken, String.valueOf(expiresIn));
                    // Stores the token and openid on the shared instance, whose getAccessToken and
                    // getOpenId the session shortcut above returns.
                    tencent.setOpenId(openId);
                    
                    callback.onGetCodeSuccess(accessToken, openId);
                } catch (Exception e) {
                    DalteDexSDkLoger.e(TAG, "QQ login parse response error: " + e.getMessage());
                    callback.onFailure(-1, "解析登录结果失败: " + e.getMessage());
                }
            }
            
            @Override
            public void onError(UiError uiError) {
                DalteDexSDkLoger.e(TAG, "QQ login onError: code=" + uiError.errorCode + ", msg=" + uiError.errorMessage);
                // errorCode -4 goes to onCancel; every other code is passed unchanged to
                // onFailure.
                if (uiError.errorCode == -4) {
                    callback.onCancel();
                } else {
                    callback.onFailure(uiError.errorCode, uiError.errorMessage);
                }
            }
            
            @Override
            public void onCancel() {
                DalteDexSDkLoger.d(TAG, "QQ login onCancel");
                callback.onCancel();
            }
            
            @Override
            public void onWarning(int warningCode) {
                // Warnings are only logged and never reach the callback.
                DalteDexSDkLoger.w(TAG, "QQ login onWarning: code=" + warningCode);
            }
        });
    }
    
    /**
     * 分享到QQ
     * @param activity Activity上下文
     * @param appId QQ AppID
     * @param shareType 分享类型：SHARE_TYPE_TEXT 或 SHARE_TYPE_WEBPAGE
     * @param shareTitle 分享标题
     * @param shareDesc 分享描述
     * @param shareUrl 分享链接
     * @param imgUrl 缩略图URL
     * @param callback 分享回调
     * @return 是否成功启动分享
     */
    public static boolean shareToQQ(Activity activity, String appId, int shareType, 
                                   String shareTitle, String shareDesc, String shareUrl, String imgUrl,
                                   IQQShareCallback callback) {
        // Saved statically for the listener below, which reads this field rather than the
        // parameter.
        shareCallback = callback;
        Tencent tencent = getTencentInstance(activity, appId);
        
        if (tencent == null) {
            DalteDexSDkLoger.e(TAG, "QQ SDK not initialized");
            // A null callback is allowed here; failures are then only logged and reported through
            // the false return.
            if (callback != null) {
                callback.onFailure(-1, "QQ SDK未初始化");
            }
            return false;
        }
        
        // 检查是否已安装QQ
        if (!CommUtil.isQQInstalled(activity)) {
            ToastUtils.showHint(activity, "您还未安装QQ客户端");
            if (callback != null) {
                callback.onFailure(-2, "QQ未安装");
            }
            return false;
        }
        
        Bundle params = new Bundle();
        
        // Any shareType other than SHARE_TYPE_WEBPAGE, including unknown values, takes the text
        // branch.
        if (shareType == SHARE_TYPE_WEBPAGE) {
            // 网页分享：标题、描述、链接
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            
            // 设置缩略图
            if (!TextUtils.isEmpty(imgUrl)) {
                // The thumbnail is only considered for webpage shares with a non-empty imgUrl.
                DalteDexSDkLoger.d(TAG, "shareToQQ: 开始加载缩略图, thumbUrl=" + imgUrl);
                try {
                    // 使用CountDownLatch等待后台线程完成
                    CountDownLatch latch = new CountDownLatch(1);
                    // The references carry the result and any error from the worker thread back to
                    // the waiting thread.
                    final AtomicReference<String> processedUrlRef = new AtomicReference<>();
                    final AtomicReference<Throwable> errorRef = new AtomicReference<>();
                    
                    // ====== 后台线程处理缩略图地址 ======
                    new Thread(() -> {
                        // The worker only copies imgUrl into processedUrlRef, so on success the
                        // image URL equals the imgUrl argument.
                        try {
                            DalteDexSDkLoger.d(TAG, "shareToQQ: 后台线程开始下载缩略图");
                            processedUrlRef.set(imgUrl);
                            DalteDexSDkLoger.d(TAG, "shareToQQ: 后台线程下载完成");
                        } catch (Exception e) {
                            DalteDexSDkLoger.e(TAG, "shareToQQ: 后台线程下载缩略图失败: " + e.getMessage());
                            errorRef.set(e);
                        } finally {
                            // Counting down in finally releases the waiting thread even when the
                            // worker fails.
                            latch.countDown(); // 通知主线程
                        }
                    }).start();
                    
                    // ====== 主线程等待，最多 5 秒 ======
                    if (latch.await(5, TimeUnit.SECONDS) && errorRef.get() == null) {
                        // This runs only when the latch opened within 5 seconds and no error was
                        // recorded. On timeout, await returns false and no image URL is set. The
                        // calling thread blocks for up to that long.
                        String thumbPath = processedUrlRef.get();
                        if (thumbPath != null) {
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumbPath);
                            DalteDexSDkLoger.d(TAG, "shareToQQ: 缩略图设置成功");
                        }
                    } else {
                        DalteDexSDkLoger.w(TAG, "shareToQQ: 缩略图加载失败或超时");
                        // 不设置缩略图
                    }
                } catch (Exception e) {
                    // InterruptedException from await is caught here, and the share continues
                    // without a thumbnail.
                    DalteDexSDkLoger.e(TAG, "Failed to load thumb image: " + e.getMessage());
                    // 不设置缩略图
                }
            }
        } else {
            // 文本分享：只传summary参数（描述为空时用标题）
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            // The title is used only when shareDesc is null. An empty shareDesc "" is still sent
            // as the summary.
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc != null ? shareDesc : shareTitle);
        }
        
        // 创建分享回调
        IUiListener qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                DalteDexSDkLoger.d(TAG, "QQ share onComplete: " + response.toString());
                // A null shareCallback means results are only logged.
                if (shareCallback != null) {
                    shareCallback.onSuccess();
                }
            }
            
            @Override
            public void onError(UiError uiError) {
                DalteDexSDkLoger.e(TAG, "QQ share onError: code=" + uiError.errorCode + ", msg=" + uiError.errorMessage);
                if (shareCallback != null) {
                    // As in login, code -4 is reported as a cancel.
                    if (uiError.errorCode == -4) {
                        shareCallback.onCancel();
                    } else {
                        shareCallback.onFailure(uiError.errorCode, uiError.errorMessage);
                    }
                }
            }
            
            @Override
            public void onCancel() {
                DalteDexSDkLoger.d(TAG, "QQ share onCancel");
                if (shareCallback != null) {
                    shareCallback.onCancel();
                }
            }
            
            @Override
            public void onWarning(int warningCode) {
                DalteDexSDkLoger.w(TAG, "QQ share onWarning: code=" + warningCode);
            }
        };
        
        // 执行分享
        QQShare qqShare = new QQShare(activity, tencent.getQQToken());
        // The share uses the QQToken of the shared instance, which holds any session set by login.
        qqShare.shareToQQ(activity, params, qqShareListener);
        
        // true only means the share request was handed to QQ; the outcome arrives later through
        // shareCallback.
        return true;
    }
    
    /**
     * 检查QQ是否已安装
     */
    public static boolean isQQInstalled(Context context) {
        // Uses the same check that login and shareToQQ run before starting the SDK.
        return CommUtil.isQQInstalled(context);
    }
}
