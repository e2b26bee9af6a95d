/*
 * Wraps the BDConvert conversion SDK in one lazily created shared object. It offers two
 * initialisation paths: init, which uses an Activity and turns logging on, and
 * initWithoutActivity, which uses only the Application and turns off logging and the automatic
 * launch event. Both set the shared isInitialized flag only after BDConvert.init returns normally.
 * Every report method checks that flag first and drops the event with a warning while it is false,
 * so events sent before initialisation are lost, not queued. Exceptions thrown by the SDK are
 * caught and logged and are never passed back to the caller.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import org.json.JSONObject;

/**
 * 转化SDK管理类
 * 单例模式，统一管理转化SDK的初始化和事件上报
 *
 * 初始化方式：
 * 方式A：在Activity中初始化（如MainActivity）
 * 方式B：在Application中初始化，不依赖Activity
 *        - 禁用自动上报启动事件，可通过 sendLaunchEvent 手动上报
 */
public class ConversionSDKManager {
    
    private static final String TAG = "ConversionSDKManager";
    
    // 单例实例
    private static ConversionSDKManager instance;
    
    // 初始化状态
    private boolean isInitialized = false;
    
    // 上下文
    private Context appContext;
    
    /**
     * Private, so getInstance is the only way to get the object and all callers share one
     * isInitialized flag.
     */
    private ConversionSDKManager() {
        // 私有构造函数
    }
    
    /**
     * 获取单例实例
     */
    public static ConversionSDKManager getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ConversionSDKManager.class) {
                if (instance == null) {
                    instance = new ConversionSDKManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 转化SDK初始化回调接口
     */
    public interface ConversionSDKInitCallback {
        /**
         * Also called when either init method runs again after a success, so it can fire more than
         * once per process.
         */
        void onSuccess();
        /**
         * Receives the exception's message, which can be null.
         */
        void onFail(String message);
    }
    
    /**
     * 方式A：初始化转化SDK（在Activity中调用）
     * @param activity Activity上下文
     * @param callback 初始化回调
     */
    public void init(Context context, Activity activity, ConversionSDKInitCallback callback) {
        // A repeated call through either init method reports success without initialising again.
        // Whichever of the two paths succeeds first therefore fixes the SDK configuration.
        if (isInitialized) {
            Log.d(TAG, "ConversionSDK already initialized");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        
        try {
            // A null context throws NullPointerException here, and the catch below reports it
            // through onFail.
            this.appContext = context.getApplicationContext();
            
            // 初始化配置
            BDConvertConfig config = new BDConvertConfig();
            
            // 开启日志
            config.setEnableLog(true);
            
            // 初始化转化SDK（方式A：使用Context和Activity）
            BDConvert.INSTANCE.init(context, config, activity);
            // Set only after BDConvert.init returns normally. If it throws, the flag stays false
            // and a later call can try again.
            isInitialized = true;
            
            Log.d(TAG, "ConversionSDK init success (方式A)");
            
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize ConversionSDK", e);
            if (callback != null) {
                callback.onFail(e.getMessage());
            }
        }
    }
    
    /**
     * 方式B：初始化转化SDK（在Application中调用，不依赖Activity）
     * 
     * @param context Application上下文
     * @param callback 初始化回调
     */
    public void initWithoutActivity(Context context, ConversionSDKInitCallback callback) {
        // Same early return as init: if path A already succeeded, A's configuration stays in force
        // and this call still reports success.
        if (isInitialized) {
            Log.d(TAG, "ConversionSDK already initialized");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        
        try {
            this.appContext = context.getApplicationContext();
            // 获取Application实例
            Application application = null;
            // An Application is used directly; any other context is resolved to its application
            // context. If that is not an Application, the cast throws ClassCastException, which
            // the catch turns into onFail.
            if (context instanceof Application) {
                application = (Application) context;
            } else {
                application = (Application) context.getApplicationContext();
            }
            
            // Covers getApplicationContext returning null, so the failure reaches onFail with a
            // clear message.
            if (application == null) {
                throw new IllegalArgumentException("Cannot get Application instance from context");
            }
            
            // 初始化配置
            BDConvertConfig config = new BDConvertConfig();
            
            // 禁用自动上报启动事件，由调用方手动控制上报时机
            config.setAutoSendLaunchEvent(false);
            // With the automatic launch event off, nothing reports a launch on this path until the
            // caller uses sendLaunchEvent.
            config.setEnableLog(false);
            
            // 初始化转化SDK（方式B：只使用Application）
            BDConvert.INSTANCE.init(application, config);
            isInitialized = true;
            
            Log.d(TAG, "ConversionSDK init success (方式B)");
            
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize ConversionSDK", e);
            if (callback != null) {
                callback.onFail(e.getMessage());
            }
        }
    }
    
    /**
     * 手动上报启动应用事件（可选）
     * 用于方式B初始化后，在需要时手动上报启动事件
     * 
     * @param context 上下文
     */
    public void sendLaunchEvent(Context context) {
        // Before either init succeeds, the launch event is dropped with a warning and not sent
        // later.
        if (!isInitialized) {
            Log.w(TAG, "ConversionSDK not initialized, cannot send launch event");
            return;
        }
        try {
            // Intended to pair with initWithoutActivity, whose config turns off the automatic
            // launch event, so the caller decides when the launch is reported.
            BDConvert.INSTANCE.sendLaunchEvent(context);
            Log.d(TAG, "Launch event sent");
        } catch (Exception e) {
            Log.e(TAG, "Failed to send launch event", e);
        }
    }
    
    /**
     * 检查SDK是否已初始化
     */
    public boolean isInitialized() {
        // Reflects only whether BDConvert.init succeeded, not whether any later report went
        // through.
        return isInitialized;
    }
    
    /**
     * 上报自定义事件
     * 
     * @param eventName 事件名称
     * @param eventParams 事件参数（JSONObject）
     */
    public void reportEvent(String eventName, JSONObject eventParams) {
        if (!isInitialized) {
            Log.w(TAG, "ConversionSDK not initialized, cannot report event: " + eventName);
            return;
        }
        
        try {
            // eventParams may be null; the log line below prints "null" in that case.
            ConvertReportHelper.onEventV3(eventName, eventParams);
            Log.d(TAG, "Report event: " + eventName + ", params: " + (eventParams != null ? eventParams.toString() : "null"));
        } catch (Exception e) {
            Log.e(TAG, "Failed to report event: " + eventName, e);
        }
    }
    
    /**
     * 上报注册事件
     * 
     * @param loginType 登录方式
     * @param isSuccess 是否创建成功
     * @param eventParams 事件参数（JSONObject）
     */
    public void reportRegisterEvent(String loginType, boolean isSuccess, JSONObject eventParams) {
        if (!isInitialized) {
            Log.w(TAG, "ConversionSDK not initialized, cannot report register event");
            return;
        }
        
        try {
            // loginType and isSuccess reach the SDK unchanged; unlike the login report,
            // eventParams is sent but not logged.
            ConvertReportHelper.onEventRegister(loginType, isSuccess, eventParams);
            Log.d(TAG, "Report register event: loginType=" + loginType + ", isNewUser=" + isSuccess);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report register event", e);
        }
    }
    
    /**
     * 上报onLoginEvent事件
     * isNewLogin遊戲內自訂義狀態 isNewLogin=true 新資料建立,否則載入舊資料
     */
    public void reportLoginEvent(String loginType, boolean isNewLogin, JSONObject eventParams) {
        if (!isInitialized) {
            Log.w(TAG, "ConversionSDK not initialized, cannot report onLoginEvent event");
            return;
        }
        
        try {
            ConvertReportHelper.onLoginEvent(loginType, isNewLogin, eventParams);
            // String concatenation prints eventParams through its toString, or as "null" when it
            // is null.
            Log.d(TAG, "Report onLoginEvent event: loginType=" + loginType + ", isSuccess=" + isNewLogin + ", extData:" +eventParams);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report onLoginEvent event", e);
        }
    }
    
    /**
     * 上报付费事件
     * 调用onEventPurchase
     *
     * @param productId 商品ID
     * @param productName 商品名称
     * @param productCategory 商品类别
     * @param quantity 商品数量
     * @param currency 货币类型
     * @param orderId 订单号
     * @param isSuccess 是否成功
     * @param orderFee 订单金额
     */
    public void reportPurchaseEvent(String productId, String productName, String productCategory, int quantity, String currency, String orderId, boolean isSuccess, int orderFee) {
        if (!isInitialized) {
            Log.w(TAG, "ConversionSDK not initialized, cannot report purchase event");
            return;
        }
        
        try {
            // All values go to the SDK unchanged, with no unit conversion here. For example,
            // quantity 2 and orderFee 600 arrive as exactly 2 and 600, and the log shows
            // amount=600.
            ConvertReportHelper.onEventPurchase(productId, productName, productCategory, quantity, currency, orderId, isSuccess, orderFee);
            Log.d(TAG, "Report purchase event: productId=" + productId + ", amount=" + orderFee);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report purchase event", e);
        }
    }
}
