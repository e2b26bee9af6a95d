/*
 * An Application subclass that does not initialise WJGameSDK at startup. onCreate only records the
 * cold-start time, turns off the SDK's debug logging and registers memory callbacks that just log.
 * After the user agrees to the privacy policy, a caller runs the static initSDKAfterPrivacyAgreed.
 * It works only in the main process and starts WJGameSDK. On success it sets the channel info plus
 * the device id as super properties and reports an app_launch event whose duration is measured
 * from the stored start time. The static isSDKInitialized flag, set in the success callback, makes
 * later calls return early.
 */
package com.drarorex.zjd300Android;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.callback.InitCallBack;
import com.daltedex.network.utils.ServiceType;
import com.daltedex.network.utils.DalteDexSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Static so the static init method can read it. It is set only in the success callback, so a
     * second call made before that callback runs is not blocked.
     */
    private static boolean isSDKInitialized = false;
    /**
     * Wall-clock milliseconds taken in onCreate. It is read by initSDKAfterPrivacyAgreed only when
     * that method receives this instance as its context.
     */
    private long appStartTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // 记录应用启动时间（冷启动）
        appStartTime = System.currentTimeMillis();
        
        // 关闭 SDK 内部调试日志
        DalteDexSDkLoger.setDebug(false);
        Log.d(TAG, "Application onCreate: SDK 调试日志 " + "已禁用" + " (BuildConfig.DEBUG=false)");
        
        Log.d(TAG, "Application onCreate, process: " + getCurrentProcessName());

        ensureWebViewDataDirectory();

        // 这里不初始化 SDK，等待用户同意隐私政策后再调用 initSDKAfterPrivacyAgreed
        Log.d(TAG, "SDK初始化已延迟，等待用户同意隐私政策");
        
        // These callbacks only log; they free no memory and do nothing on configuration changes.
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // 内存回收
                Log.d(TAG, "Application onTrimMemory: level=" + level);
            }

            @Override
            public void onLowMemory() {
                // 系统内存低
                Log.w(TAG, "Application onLowMemory: system is running low on memory");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        });
    }

    private void ensureWebViewDataDirectory() {
        try {
            Log.d(TAG, "Main process, MainActivity WebView will use default data directory");
        } catch (Exception e) {
            Log.w(TAG, "Failed to configure WebView data directory", e);
        }
    }


    /**
     * 在用户同意隐私政策后初始化 SDK
     * 只在主进程中初始化，名称含 ":" 的子进程不初始化
     * 
     * @param context 上下文（可以是 Application 实例或 Activity 实例）
     */
    public static void initSDKAfterPrivacyAgreed(Context context) {
        if (isSDKInitialized) {
            Log.d(TAG, "SDK已经初始化，跳过重复初始化");
            return;
        }
        
        // 获取当前进程名
        String processName = getCurrentProcessName(context);
        
        // 只有主进程才能初始化 SDK
        if (processName == null || processName.contains(":")) {
            // A null process name is treated like a sub-process, so init is skipped when the name
            // cannot be read. For example, a name ending in ":push" contains ":" and is skipped,
            // while the main process name has no colon.
            Log.d(TAG, "Sub-process detected (" + processName + "), WJGameSDK will not be initialized");
            return;
        }
        
        try {
            Log.d(TAG, "Initializing WJGameSDK after privacy agreed in process: " + processName);
            // 传递 Application Context
            Context appContext = context.getApplicationContext();
            Log.d(TAG, "Begin WJGameSDK.init with context: " + appContext.getClass().getName());
            // 获取应用启动时间（传入 Application 时使用其保存的时间，否则使用当前时间）
            long appStartTime = (context instanceof MyApplication) ? ((MyApplication) context).appStartTime : 0;
            // Only the MyApplication instance itself supplies the stored onCreate time. An
            // Activity or any other context yields 0, which is replaced by the current time, so
            // launch_duration then measures only from this call to the success callback.
            if (appStartTime == 0) {
                appStartTime = System.currentTimeMillis();
            }
            // Copied into a final local so the anonymous callback below can capture it.
            final long finalAppStartTime = appStartTime;
            // The result arrives through InitCallBack. The surrounding try catches only exceptions
            // thrown while init is being called, not failures reported later to onFail.
            WJGameSDK.getInstance().init(appContext, ServiceType.DEBUG, true,new InitCallBack() {
                @Override
                public void onSuccess() {
                    // Set at the start of the success path, so any later initSDKAfterPrivacyAgreed
                    // call returns early.
                    isSDKInitialized = true;
                    Log.d(TAG, "WJGameSDK init success in process: " + processName +" did:" +WJGameSDK.getInstance().getAndroidId(appContext));
                    
                    // 将渠道信息设置为 super properties
                    JSONObject channelInfo = WJGameSDK.getInstance().getAppChannelInfo();
                    try {
                        // Adds the device id under source_did before the object is registered as
                        // super properties. A JSONException only prints a stack trace, and the
                        // properties are still set without that key.
                        channelInfo.put("source_did", WJGameSDK.getInstance().getAndroidId(appContext));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WJGameSDK.getInstance().setSuperProperties(channelInfo);
                    
                    // 上报启动应用事件（冷启动）
                    JSONObject startupParams = new JSONObject();
                    try {
                        // 计算启动时长（毫秒）
                        long startupDuration = 0;
                        // Example: a start time of 10,000 and success at 12,500 give a
                        // launch_duration of "2500", sent as a string.
                        if (finalAppStartTime > 0) {
                            startupDuration = System.currentTimeMillis() - finalAppStartTime;
                        }
                        startupParams.put("launch_type", "cold");
                        startupParams.put("launch_duration", String.valueOf(startupDuration));
                        Log.d(TAG, "App launch duration: " + startupDuration + "ms");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WJGameSDK.getInstance().eventReport("app_launch", startupParams);
                }

                @Override
                public void onFail(String msg) {
                    // The flag stays false on failure, so a later call retries the whole
                    // initialisation.
                    Log.e(TAG, "WJGameSDK init fail in process: " + processName + ", error=" + msg);
                }
            });
            Log.d(TAG, "End WJGameSDK.init");
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize WJGameSDK after privacy agreed, process: " + processName, e);
        }
    }
    
    /**
     * 静态方法：获取当前进程名（使用 Application.getProcessName）
     * 
     * @param context 上下文（未使用）
     * @return 进程名
     */
    private static String getCurrentProcessName(Context context) {
        // Application.getProcessName is a platform method added in API 28; the context argument is
        // ignored.
        return Application.getProcessName();
    }
    
    /**
     * 实例方法：获取当前进程名（使用 Application.getProcessName）
     */
    private String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
