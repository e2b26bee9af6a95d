/*
 * A process-wide uncaught-exception hook, installed by the first getInstance call. On a crash it
 * sends the stack trace text to YXDataSDK, then passes the throwable to the handler that was
 * installed before it.
 */
package com.jallevel.datasdk.crash;

import android.content.Context;

import com.jallevel.datasdk.YXDataSDK;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获 Java 崩溃，上报 app_crash 后交给原来的默认处理器
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile JavaCrashHandler mInstance;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Double-checked locking on the volatile field means the constructor, and so the install, runs
     * once.
     */
    public static JavaCrashHandler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (JavaCrashHandler.class) {
                if (mInstance == null) {
                    mInstance = new JavaCrashHandler();
                }
            }
        }
        return mInstance;
    }

    private JavaCrashHandler() {
        // Saved before being replaced, so the earlier handler still runs after the report.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        YXDataSDK.getInstance().onCrashEvents(sw.toString());
        // With no earlier handler, nothing further happens after the report.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
