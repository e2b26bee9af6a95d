/*
 * Gives the default time zone's UTC offset at an instant in hours, daylight saving included; e.g.
 * 19800000 ms gives 5.5.
 */
package com.jallevel.datasdk.uitls;

import java.util.TimeZone;

public class DeviceUtils {

    /**
     * 本地时区在 time 时刻相对 UTC 的偏移（小时），含夏令时
     */
    public static double getZoneOffset(long time) {
        return TimeZone.getDefault().getOffset(time) / (60 * 60 * 1000.0);
    }
}
