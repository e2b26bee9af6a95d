/*
 * Public entry point of an analytics client, kept as a lazily created singleton. init must succeed
 * first: it stores the context and app id, gets the SystemInformation and TrackTaskManager
 * instances, registers activity lifecycle callbacks and sets up the crash handler. Super
 * properties are stored as one JSON string in preferences under "superProperties", and the account
 * id under "account_id". Each reporting method tags its properties with first_event or oper_type
 * and hands them to trackEvent. trackEvent builds one JSON payload from device info, event name,
 * merged properties, time and account id, and queues its upload on the task manager.
 */
package com.jallevel.datasdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jallevel.datasdk.crash.JavaCrashHandler;
import com.jallevel.datasdk.data.DataActivityLifecycleCallbacks;
import com.jallevel.datasdk.data.DataSSOProxy;
import com.jallevel.datasdk.data.SystemInformation;
import com.jallevel.datasdk.tasks.TrackTaskManager;
import com.jallevel.datasdk.uitls.DeviceUtils;
import com.jallevel.datasdk.uitls.YXLog;
import com.jallevel.datasdk.uitls.YXUtils;
import com.jallevel.datasdk.uitls.YxSpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: AnalyticsSDK
 * 数数接口　对外开放
 */

public class YXDataSDK {
    private static final String TAG = "YXDataSDK";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile YXDataSDK mInstance = null;
    /**
     * 数数上下文
     */
    private Context mContext;
    /**
     * 应用
     */
    private String mAppId;
    /**
     * Application 全局获取Context等
     */
    private Application mApplication;
    /**
     * 生命周期相关类
     */
    private DataActivityLifecycleCallbacks dataActivityLifecycleCallbacks;
    /**
     * 系统信息类
     */
    private SystemInformation systemInformation;
    /**
     * 异步线程池
     */
    private TrackTaskManager trackTaskManager;

    /**
     * The unsynchronized null check is the fast path; the second check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static YXDataSDK getInstance() {
        if (mInstance == null) {
            synchronized (YXDataSDK.class) {
                if (mInstance == null) {
                    mInstance = new YXDataSDK();
                }
            }
        }
        return mInstance;
    }

    private YXDataSDK() {
    }

    /**
     * 数数初始化
     *
     * @param application
     * @param appId
     */
    public void init(Context application, String appId) {
        try {
            // Either invalid argument returns before any field is assigned, so a rejected init
            // leaves the SDK uninitialized.
            if (application == null) {
                YXLog.d(TAG, "The initialization parameter application  is empty");
                return;
            }
            if (TextUtils.isEmpty(appId)) {
                YXLog.d(TAG, "The initialization parameter appid  is empty");
                return;
            }
            // mApplication holds the application context, while mContext keeps the passed context
            // as given; a failed cast is caught below and stops init part-way.
            mApplication = ((Application) application.getApplicationContext());
            mContext = application;
            mAppId = appId;
            systemInformation = SystemInformation.getInstance(mContext, mAppId);
            trackTaskManager = TrackTaskManager.getInstance();
            dataActivityLifecycleCallbacks = new DataActivityLifecycleCallbacks(mContext);
            //注册生命周期，获取当前展示Activity
            mApplication.registerActivityLifecycleCallbacks(dataActivityLifecycleCallbacks);

            // 获取数数app_crash 事件
            JavaCrashHandler.getInstance(mContext);
            // 测试日志
            YXLog.d(TAG, "=============systemInformation:" + new JSONObject(systemInformation.getDeviceInfo()).toString());
        } catch (Exception e) {
            // Any setup exception is swallowed, so init never throws; fields assigned before the
            // failure stay set.
            e.printStackTrace();
            YXLog.d(TAG, "=============YXDATA init Exception" + e.getMessage());
        }
    }

    /**
     * 设置Log日志打印
     *
     * @param enable
     */
    public void enableTrackLog(boolean enable) {
        YXLog.setEnableLog(enable);
    }


    /**
     * 获取设备id
     *
     * @return
     */
    public String getDeviceId() {
        String deviceId = null;
        try {
            // SystemInformation is created lazily if init did not do it, using whatever mContext
            // and mAppId hold; any exception is swallowed and null is returned.
            if (systemInformation == null) {
                systemInformation = SystemInformation.getInstance(mContext, mAppId);
            }
            deviceId = systemInformation.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 设置总体属性值
     *
     * @param properties
     */
    public void setSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        try {
            // A missing or empty stored value starts from an empty object, so the first call
            // creates the set.
            String superString = YxSpUtils.getString(mContext, "superProperties", null);
            JSONObject superJSON;
            if (TextUtils.isEmpty(superString)) {
                superJSON = new JSONObject();
            } else {
                superJSON = new JSONObject(superString);
            }
            // superJSON is what gets saved afterwards, so the outcome of merging the new
            // properties into it becomes the new stored set.
            YXUtils.mergeJSONObject(properties, superJSON);
            YxSpUtils.putString(mContext, "superProperties", superJSON.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取总体属性值
     *
     * @return
     */
    public JSONObject getSuperProperties() {
        JSONObject superJSON = null;
        try {
            // Each call parses the stored string afresh, so the caller gets its own object. The
            // result is an empty object when nothing is stored, and null only if the stored text
            // fails to parse.
            String superString = YxSpUtils.getString(mContext, "superProperties", null);
            if (TextUtils.isEmpty(superString)) {
                superJSON = new JSONObject();
            } else {
                superJSON = new JSONObject(superString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return superJSON;
    }

    /**
     * 删除总体属性值中的某个属性
     */
    public void delSuperPropertyByName(String name) {
        if (name == null) {
            return;
        }
        try {
            String superString = YxSpUtils.getString(mContext, "superProperties", null);
            // With nothing stored there is nothing to remove, so no write happens.
            if (!TextUtils.isEmpty(superString)) {
                JSONObject superJSON = new JSONObject(superString);
                superJSON.remove(name);
                YxSpUtils.putString(mContext, "superProperties", superJSON.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除总体属性值中的全部属性
     */
    public void clearSuperProperties() {
        try {
            // An empty string is treated like a missing value by every reader here via
            // TextUtils.isEmpty, so this clears the set without removing the key.
            YxSpUtils.putString(mContext, "superProperties", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 用户注册或者登录，手动调用
     *
     * @param account_id
     */
    public void login(String account_id) {
        try {
            if (TextUtils.isEmpty(account_id)) {
                YXLog.d(TAG, "parameter accountId  is empty");
                return;
            }
            // account_id is saved before the event is built, so trackEvent stamps this login event
            // with the new id.
            YxSpUtils.putString(mContext, "account_id", account_id);
            JSONObject propertiesJSON = new JSONObject();
            // oper_type tells the server how to apply a BI_ACCOUNT_PROPERTY event: 0 here for
            // login, 1 in setAccountProperty, 2 in changeAccountProperty and 3 in setAccountOnce.
            propertiesJSON.put("oper_type", 0);
            trackEvent("BI_ACCOUNT_PROPERTY", propertiesJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件上报
     *
     * @param eventName
     * @param eventPropertiesJSON
     */
    public void eventReport(String eventName, JSONObject eventPropertiesJSON) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                YXLog.d(TAG, "parameter eventName is empty");
                return;
            }
            if (eventPropertiesJSON == null) {
                eventPropertiesJSON = new JSONObject();
            }

            // The caller's object is modified in place; first_event is 0 here and 1 in eventFirst,
            // and the two methods are otherwise the same.
            eventPropertiesJSON.put("first_event", 0);
            trackEvent(eventName, eventPropertiesJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次上报
     *
     * @param eventName
     * @param eventPropertiesJSON
     */
    public void eventFirst(String eventName, JSONObject eventPropertiesJSON) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                YXLog.d(TAG, "parameter eventName is empty");
                return;
            }
            if (eventPropertiesJSON == null) {
                eventPropertiesJSON = new JSONObject();
            }
            eventPropertiesJSON.put("first_event", 1);
            trackEvent(eventName, eventPropertiesJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户属性覆盖：属性名不存在则新增，相应值覆盖原值。
     *
     * @param properties
     */
    public void setAccountProperty(JSONObject properties) {
        try {
            if (properties == null) {
                YXLog.d(TAG, "parameter properties is empty");
                return;
            }
            // This overwrites any oper_type the caller already put in the object, which is then
            // sent as given.
            properties.put("oper_type", 1);
            trackEvent("BI_ACCOUNT_PROPERTY", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户属性增量：属性名不存在则新值生效，相应值累加原值
     *
     * @param properties
     */
    public void changeAccountProperty(JSONObject properties) {
        try {
            if (properties == null) {
                YXLog.d(TAG, "parameter properties is empty");
                return;
            }
            properties.put("oper_type", 2);
            trackEvent("BI_ACCOUNT_PROPERTY", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户属性唯一
     *
     * @param properties
     */
    public void setAccountOnce(JSONObject properties) {
        try {
            if (properties == null) {
                YXLog.d(TAG, "parameter properties is empty");
                return;
            }
            properties.put("oper_type", 3);
            trackEvent("BI_ACCOUNT_PROPERTY", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * eventpush
     * 数据组装上报
     *
     * @param eventName
     * @param properties
     */
    private void trackEvent(final String eventName, JSONObject properties) throws JSONException {
        // 设备事件固定信息
        final JSONObject systemInfo = new JSONObject(systemInformation.getDeviceInfo());
        // eventName
        systemInfo.put("event_name", eventName);
        //总体属性
        JSONObject superJSON = getSuperProperties();
        YXLog.d(TAG, eventName + ":" + superJSON.toString());
        YXLog.d(TAG, properties.toString());

        if (properties == null) {
            properties = new JSONObject();
        }
        // properties is attached first so the payload still carries it when superJSON is null.
        systemInfo.put("properties", properties);


        if (superJSON != null) {
            // superJSON is a fresh parse from getSuperProperties, so merging event properties into
            // it never changes the stored super properties; the merged object then replaces
            // properties in the payload.
            YXUtils.mergeJSONObject(properties, superJSON);
            systemInfo.put("properties", superJSON);
        }

        // One timestamp feeds both client_time and the zone offset so they describe the same
        // instant.
        long time = System.currentTimeMillis();
        // 客户端时间
        systemInfo.put("client_time", time);
        // 渠道标识
        systemInfo.put("channel", "");
        // 账号id
        systemInfo.put("account_id", YxSpUtils.getString(mContext,
                "account_id", ""));
        // 时区偏移
        systemInfo.put("zone_offset", DeviceUtils.getZoneOffset(time));

        // The payload is fully built on the caller's thread; only the upload runs on the task
        // manager, which is why systemInfo is final and captured by the Runnable.
        trackTaskManager.addTrackEventTask(new Runnable() {
            @Override
            public void run() {
                // JSON errors during upload are caught inside the task so they do not reach the
                // thread that runs it.
                try {
                    // 上报数据服务器
                    DataSSOProxy.onDataAuthRreport(mContext, systemInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 崩溃事件监听
     *
     * @param extend
     */
    public void onCrashEvents(String extend) {
        try {
            // The crash text is wrapped as {"extend": extend} and passed to the lifecycle
            // callbacks. Before init succeeds, dataActivityLifecycleCallbacks is null, and the
            // resulting exception is caught below.
            JSONObject propertiesJSON = new JSONObject();
            propertiesJSON.put("extend", extend);
            dataActivityLifecycleCallbacks.trackAppCrashAndEndEvent(propertiesJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
