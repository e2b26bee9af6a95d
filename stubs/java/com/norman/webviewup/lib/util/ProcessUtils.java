// Stand-in for the WebView upgrade SDK: the device's instruction set ("arm", "arm64", "x86",
// "x86_64"), taken from the first of Build.SUPPORTED_ABIS.
package com.norman.webviewup.lib.util;

import android.os.Build;

public class ProcessUtils {
    public static String getCurrentInstruction() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) return "arm64";
        if (abi.startsWith("armeabi")) return "arm";
        return abi;
    }
}
