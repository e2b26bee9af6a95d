// Stand-in for the WebView upgrade SDK: a WebView package to download from url into file.
package com.norman.webviewup.lib.source.download;

import android.content.Context;

import java.io.File;

public class UpgradeDownloadSource {
    private final Context context;
    private final String url;
    private final File file;

    public UpgradeDownloadSource(Context context, String url, File file) {
        this.context = context;
        this.url = url;
        this.file = file;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
