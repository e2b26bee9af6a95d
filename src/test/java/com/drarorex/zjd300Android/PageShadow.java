package com.drarorex.zjd300Android;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Plays the page: records every URL and script the app sends to any WebView. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    public static final List<String> SENT = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        synchronized (SENT) { SENT.add(url); }
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (SENT) { SENT.add(script); }
        super.evaluateJavascript(script, callback);
    }

    /** Plays the device's system WebView package at the given version. */
    public static void useSystemWebView(String version) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = version;
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** The first recorded URL or script that contains the text, or null. */
    public static String find(String text) {
        synchronized (SENT) {
            for (String s : SENT) {
                if (s != null && s.contains(text)) return s;
            }
        }
        return null;
    }
}
