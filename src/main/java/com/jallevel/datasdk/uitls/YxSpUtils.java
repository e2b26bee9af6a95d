/*
 * Reads and writes strings in one private SharedPreferences file; putString uses commit, so the
 * write is synchronous and done when it returns, and getString yields defValue for an absent key.
 */
package com.jallevel.datasdk.uitls;

import android.content.Context;

/**
 * 数数本地存储（SharedPreferences）
 */
public class YxSpUtils {
    private static final String SP_NAME = "yx_data_sdk_sp";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
