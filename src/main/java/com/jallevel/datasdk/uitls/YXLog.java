/*
 * Debug logging behind one static switch: d forwards to Log.d only after setEnableLog(true), and
 * every message before that is dropped.
 */
package com.jallevel.datasdk.uitls;

import android.util.Log;

/**
 * 数数日志，默认关闭，由 YXDataSDK.enableTrackLog 打开
 */
public class YXLog {
    private static boolean enableLog = false;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            Log.d(tag, msg);
        }
    }
}
