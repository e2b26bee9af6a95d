package com.daltedex.network.utils;

import android.util.Log;

/**
 * 控制Log的类
 * 内部使用
 */
public final class DalteDexSDkLoger
{
    /** * @param debug 是否需要打印 */
    public static void setDebug(boolean debug)
    {
        DalteDexSDkLoger.debug = debug;
    }

    /**
     * Off by default, so every method here is a no-op until setDebug(true) is called. The flag is
     * static and shared by all callers.
     */
    private static boolean debug = false;

    /** * @param tag 打印Tag * @param msg 打印内容 */
    public static void v(final String tag, final String msg)
    {
        // When debug is off, messages are dropped at every level, including e().
        if (debug)
        {
            Log.v(tag, msg);
        }
    }

    /** * @param tag 打印Tag * @param msg 打印内容 */
    public static void d(final String tag, final String msg)
    {
        if (debug)
        {
            Log.d(tag, msg);
        }
    }

    /** * @param tag 打印Tag * @param msg 打印内容 */
    public static void i(final String tag, final String msg)
    {
        if (debug)
        {
            Log.i(tag, msg);
        }
    }

    /** * @param tag 打印Tag * @param msg 打印内容 */
    public static void w(final String tag, final String msg)
    {
        if (debug)
        {
            Log.w(tag, msg);
        }
    }

    /** * @param tag 打印Tag * @param msg 打印内容 */
    public static void e(final String tag, final String msg)
    {
        if (debug)
        {
            Log.e(tag, msg);
        }
    }


}
