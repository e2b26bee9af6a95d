// Stand-in for the WebView upgrade SDK: compares versions number by number ("122.0.6261.64",
// "118-5993-tv.5993.155.51"); text between numbers is a separator, a missing or null version
// counts as 0.
package com.norman.webviewup.lib.util;

public class VersionUtils {
    public static int compareVersion(String v1, String v2) {
        String[] a = numbers(v1), b = numbers(v2);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = Long.compare(i < a.length ? Long.parseLong(a[i]) : 0, i < b.length ? Long.parseLong(b[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static String[] numbers(String v) {
        String s = v == null ? "" : v.replaceAll("^\\D+|\\D+$", "");
        return s.isEmpty() ? new String[0] : s.split("\\D+");
    }
}
