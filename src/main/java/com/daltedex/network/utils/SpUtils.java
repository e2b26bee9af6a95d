/*
 * Reads and writes boolean and string values in one named private SharedPreferences file; every
 * call reopens it by name from the given context, so this class keeps no state between calls.
 */
package com.daltedex.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {

    // 保存值的key配置文件名和保存方式.应用内全局
    private static final String name = "daltedex_config_spmode";
    private static final int mode = Context.MODE_PRIVATE;

    public static final void putBoolean(Context context, String key,
                                        boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putBoolean(key, value);
        // commit saves synchronously on the calling thread and its boolean result is dropped.
        editor.commit();
    }

    public static final void putString(Context context, String key,String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * defValue is returned when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static final boolean getBoolean(Context context, String key,
                                           boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(name, mode);
        return sp.getBoolean(key, defValue);
    }

    public static final String getString(Context context, String key,String defValue){
        SharedPreferences sp = context.getSharedPreferences(name, mode);
        return sp.getString(key, defValue);
    }

}
