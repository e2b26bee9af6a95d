/*
 * Holds one WebView package candidate: its download URL, package name, target and minimum version
 * names, a display title and extra text. Neither constructor sets currVersionName, which
 * WebViewUpgradeManager fills in.
 */
package com.drarorex.zjd300Android.update;

import android.text.TextUtils;

public class UpgradeInfo {
    String url;
    String packageName;
    String title;
    String extraInfo;
    String minVersionName;
    String versionName;
    String currVersionName;
    public UpgradeInfo(String pkgName, String versionName, String minVersionName, String url, String permissions) {
        // The title puts the package and version on separate lines, and permissions get a third
        // line only when non-empty.
        this.title = pkgName +"\n" + versionName;
        this.extraInfo = TextUtils.isEmpty(permissions) ? "" : permissions;
        if(!TextUtils.isEmpty(permissions))
            this.title += "\n" + permissions;
        this.url = url;
        this.packageName = pkgName;
        this.versionName = versionName;
        this.minVersionName = minVersionName;
    }

    public UpgradeInfo(String packageName, String  versionName, String minVersionName, String url) {
        this(packageName,versionName,minVersionName,url,"");
    }



}
