package com.drarorex.zjd300Android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Figures of this device and this process for the page (ShellAPI) and the performance log.
 * Memory is in MB, CPU usage and battery in percent, temperature in degrees Celsius.
 */
public class PerformanceMonitor {
    private static final String TAG = "PerformanceMonitor";
    private static final float MB = 1024f * 1024f;

    private final Context context;
    /** Process CPU time and wall time (ms) at the last getAppCpuUsage call. */
    private long lastCpuTime;
    private long lastWallTime;

    public PerformanceMonitor(Context context) {
        this.context = context.getApplicationContext();
        // The first reading covers the time since the process started.
        lastCpuTime = 0;
        lastWallTime = Process.getStartElapsedRealtime();
    }

    /**
     * The device as JSON text: maker, model, system, ABIs, cores, screen and memory size.
     */
    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            info.put("product", Build.PRODUCT);
            info.put("hardware", Build.HARDWARE);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("abis", new JSONArray(Build.SUPPORTED_ABIS));
            info.put("cpuCores", Runtime.getRuntime().availableProcessors());
            info.put("screenWidth", dm.widthPixels);
            info.put("screenHeight", dm.heightPixels);
            info.put("density", dm.density);
            info.put("totalMemory", getTotalMemory());
        } catch (JSONException e) {
            Log.e(TAG, "getDeviceInfo: " + e.getMessage());
        }
        return info.toString();
    }

    /**
     * Memory this process uses: the Java heap in use plus the native heap allocated, in MB.
     */
    public int getAppAllMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
        return Math.round(used / MB);
    }

    /**
     * The device's RAM in MB.
     */
    public float getTotalMemory() {
        return getMemoryInfo().totalMem / MB;
    }

    /**
     * The device's RAM still available, in MB.
     */
    public float getAvailableMemory() {
        return getMemoryInfo().availMem / MB;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    /**
     * This process's share of all CPU cores since the previous call (since the process started
     * on the first call), 0 to 100.
     */
    public synchronized float getAppCpuUsage() {
        long cpuTime = Process.getElapsedCpuTime();
        long wallTime = SystemClock.elapsedRealtime();
        long cpuDelta = cpuTime - lastCpuTime;
        long wallDelta = wallTime - lastWallTime;
        lastCpuTime = cpuTime;
        lastWallTime = wallTime;
        if (wallDelta <= 0) {
            return 0f;
        }
        float usage = cpuDelta * 100f / wallDelta / Runtime.getRuntime().availableProcessors();
        return Math.max(0f, Math.min(100f, usage));
    }

    /**
     * Battery level in percent from the sticky ACTION_BATTERY_CHANGED broadcast, else from
     * BatteryManager; -1 when neither gives one.
     */
    public int getBatteryLevel() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                return level * 100 / scale;
            }
        }
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (capacity > 0 && capacity <= 100) {
                return capacity;
            }
        }
        return -1;
    }

    /**
     * CPU temperature from /sys/class/thermal: the first zone whose type names the CPU, else the
     * first readable zone; -1 when none can be read (many systems do not let apps read them).
     */
    public float getCpuTemperature() {
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones == null) {
            return -1f;
        }
        float fallback = -1f;
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            String temp = readLine(new File(zone, "temp"));
            if (temp == null) {
                continue;
            }
            float celsius;
            try {
                celsius = Float.parseFloat(temp);
            } catch (NumberFormatException e) {
                continue;
            }
            // Most kernels report millidegrees.
            if (Math.abs(celsius) >= 1000) {
                celsius /= 1000f;
            }
            String type = readLine(new File(zone, "type"));
            if (type != null && type.toLowerCase().contains("cpu")) {
                return celsius;
            }
            if (fallback == -1f) {
                fallback = celsius;
            }
        }
        return fallback;
    }

    private static String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * All current figures in one JSON object, for the performance log.
     */
    public JSONObject getPerformanceSummary() {
        JSONObject summary = new JSONObject();
        try {
            summary.put("appMemoryMB", getAppAllMemoryUsage());
            summary.put("totalMemoryMB", getTotalMemory());
            summary.put("availableMemoryMB", getAvailableMemory());
            summary.put("appCpuUsage", getAppCpuUsage());
            summary.put("batteryLevel", getBatteryLevel());
            summary.put("cpuTemperature", getCpuTemperature());
        } catch (JSONException e) {
            Log.e(TAG, "getPerformanceSummary: " + e.getMessage());
        }
        return summary;
    }
}
