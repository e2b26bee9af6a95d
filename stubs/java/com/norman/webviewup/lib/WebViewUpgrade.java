// Stand-in for the WebView upgrade SDK: reports the system WebView as the platform does and, for
// upgrade, downloads the package of the source (via the cache dir into the source's file, unless
// it is already there), reporting progress and then completion. The renderer itself is never
// swapped. Work runs on a background thread; callbacks come on the main thread.
package com.norman.webviewup.lib;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.norman.webviewup.lib.source.download.UpgradeDownloadSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewUpgrade {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<UpgradeCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    private static boolean running, completed;

    public static String getSystemWebViewPackageName() {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null ? null : info.packageName;
    }

    public static String getSystemWebViewPackageVersion() {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null ? null : info.versionName;
    }

    public static void addUpgradeCallback(UpgradeCallback callback) {
        CALLBACKS.add(callback);
    }

    public static boolean isCompleted() {
        return completed;
    }

    /** Runs once per process; a call while running or after completion does nothing. */
    public static void upgrade(final UpgradeDownloadSource source) {
        if (running || completed) return;
        running = true;
        new Thread(() -> {
            try {
                if (!source.getFile().exists()) download(source);
                MAIN.post(() -> {
                    running = false;
                    completed = true;
                    for (UpgradeCallback c : CALLBACKS) {
                        c.onUpgradeProcess(1f);
                        c.onUpgradeComplete();
                    }
                });
            } catch (Throwable e) {
                MAIN.post(() -> {
                    running = false;
                    for (UpgradeCallback c : CALLBACKS) c.onUpgradeError(e);
                });
            }
        }, "WebViewUpgrade").start();
    }

    private static void download(UpgradeDownloadSource source) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(source.getUrl()).openConnection();
        File tmp = File.createTempFile("webviewup", ".part", source.getContext().getCacheDir());
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + source.getUrl());
            }
            long total = conn.getContentLengthLong(), done = 0;
            int last = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > last && percent < 100) {
                        last = percent;
                        final float p = percent / 100f;
                        MAIN.post(() -> { for (UpgradeCallback c : CALLBACKS) c.onUpgradeProcess(p); });
                    }
                }
            }
            File file = source.getFile();
            file.getParentFile().mkdirs();
            if (!tmp.renameTo(file)) throw new IOException("cannot move download to " + file);
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }
}
