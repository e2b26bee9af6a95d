/*
 * Builds, once per process, a map of fixed device and app fields plus the device id. The first
 * getInstance call's context and appId fix every value, and arguments to later calls are ignored.
 */
package com.jallevel.datasdk.data;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.daltedex.network.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 每个事件都带上的设备固定信息
 */
public class SystemInformation {
    private static volatile SystemInformation mInstance;
    private final String mDeviceId;
    private final Map<String, Object> mDeviceInfo = new HashMap<>();

    /**
     * Double-checked locking on the volatile field. A later call with a different appId still gets
     * the first instance and its app_id.
     */
    public static SystemInformation getInstance(Context context, String appId) {
        if (mInstance == null) {
            synchronized (SystemInformation.class) {
                if (mInstance == null) {
                    mInstance = new SystemInformation(context, appId);
                }
            }
        }
        return mInstance;
    }

    private SystemInformation(Context context, String appId) {
        // Same stored id as WJGameSDK falls back to, so both report one device id.
        mDeviceId = Utils.getAndroid_Id(context);
        // Stays empty when the package lookup throws. The error is printed and construction
        // carries on.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Screen size is in pixels and is read once here, so a later rotation or resize is not
        // reflected.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDeviceInfo.put("app_id", appId);
        mDeviceInfo.put("device_id", mDeviceId);
        mDeviceInfo.put("os", "Android");
        mDeviceInfo.put("os_version", Build.VERSION.RELEASE);
        mDeviceInfo.put("manufacturer", Build.MANUFACTURER);
        mDeviceInfo.put("device_model", Build.MODEL);
        mDeviceInfo.put("app_version", appVersion);
        mDeviceInfo.put("screen_width", dm.widthPixels);
        mDeviceInfo.put("screen_height", dm.heightPixels);
        // Language code only, e.g. "zh" or "en", without the country.
        mDeviceInfo.put("system_language", Locale.getDefault().getLanguage());
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Map<String, Object> getDeviceInfo() {
        // Returns the stored map itself, so any change a caller makes is seen by every later
        // reader.
        return mDeviceInfo;
    }
}
