/*
 * Remembers the class name of the most recently resumed activity. It adds that name as screen_name
 * to two events sent through YXDataSDK: first app_crash with the caller's properties, then app_end
 * carrying the name alone.
 */
package com.jallevel.datasdk.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jallevel.datasdk.YXDataSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录当前展示的 Activity，崩溃时随 app_crash / app_end 事件上报
 */
public class DataActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until an activity resumes. JSONObject.put with a null value removes the key, so
     * screen_name is then left out of both events.
     */
    private String mCurrentActivity;

    public DataActivityLifecycleCallbacks(Context context) {
    }

    public void trackAppCrashAndEndEvent(JSONObject properties) throws JSONException {
        // Changes the caller's object, so screen_name stays in it after this returns.
        properties.put("screen_name", mCurrentActivity);
        YXDataSDK.getInstance().eventReport("app_crash", properties);
        JSONObject endJSON = new JSONObject();
        endJSON.put("screen_name", mCurrentActivity);
        YXDataSDK.getInstance().eventReport("app_end", endJSON);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pausing or stopping does not clear this, so after the last activity leaves it still
        // names that activity.
        mCurrentActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
