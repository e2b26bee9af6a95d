package com.drarorex.zjd300Android.update;

/**
 * The app update the update host announces (verCode, verName, url, desc, force).
 * Not the same as UpgradeInfo, which describes a WebView kernel package.
 */
public class UpdateInfo {
    private final int versionCode;
    private final String versionName;
    private final String downloadUrl;
    private final String updateDescription;
    private final boolean forceUpdate;

    public UpdateInfo(int versionCode, String versionName, String downloadUrl, String updateDescription, boolean forceUpdate) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.updateDescription = updateDescription;
        this.forceUpdate = forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
