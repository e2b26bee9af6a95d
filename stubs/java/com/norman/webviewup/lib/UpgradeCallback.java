// Stand-in for the WebView upgrade SDK: progress and outcome of WebViewUpgrade.upgrade.
package com.norman.webviewup.lib;

public interface UpgradeCallback {
    void onUpgradeProcess(float percent);

    void onUpgradeComplete();

    void onUpgradeError(Throwable error);
}
