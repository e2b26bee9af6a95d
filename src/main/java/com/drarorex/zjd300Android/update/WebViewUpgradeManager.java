/*
 * Decides whether to upgrade the system WebView by matching the current instruction set and
 * WebView package against a static table of candidates. It then reports no upgrade, shows a
 * WebViewUpdateDialog to download one, or reapplies a previously downloaded APK without UI.
 * Outcomes reach the caller through UpgradeCallback.end, which receives true only when the library
 * reports the upgrade complete. State between runs lives in the "webviewup" SharedPreferences: a
 * failure flag that blocks further attempts, and the last upgraded version name.
 */
package com.drarorex.zjd300Android.update;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norman.webviewup.lib.WebViewUpgrade;
import com.norman.webviewup.lib.source.download.UpgradeDownloadSource;
import com.norman.webviewup.lib.util.ProcessUtils;
import com.norman.webviewup.lib.util.VersionUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewUpgradeManager {
    /**
     * end receives true when an upgrade completed, and false when none was needed, it failed or it
     * was declined.
     */
    public interface UpgradeCallback {
        void end(boolean upgrade);
    }
    private static WebViewUpdateDialog dialog = null;
    /**
     * The map is keyed by the instruction-set name from ProcessUtils, and any other key yields
     * null and an immediate end(false). Each entry's minVersionName is the threshold below which
     * the installed WebView is upgraded.
     */
    private static final Map<String, List<UpgradeInfo>> UPGRADE_PACKAGE_MAP = new HashMap<>();

    static {
        UPGRADE_PACKAGE_MAP.put("arm", Arrays.asList(
                new UpgradeInfo("com.google.android.webview", "122.0.6261.64", "100.0.0.0", "https://cdn.example/static/webview/com.google.android.webview_122.0.6261.64_armeabi-v7a.zip", "网络"),
                new UpgradeInfo("com.android.webview", "113.0.5672.136", "100.0.0.0", "https://cdn.example/static/webview/com.android.webview_113.0.5672.13_armeabi-v7a.zip", "网络"),
                new UpgradeInfo("com.huawei.webview", "14.0.0.331", "11.0.0.0", "https://cdn.example/static/webview/com.huawei.webview_14.0.0.331_arm64-v8a_armeabi-v7a.zip", "网络"),
                new UpgradeInfo("com.android.chrome", "122.0.6261.43", "100.0.0.0","https://cdn.example/static/webview/com.android.chrome_122.0.6261.64_armeabi-v7a.zip", "网络"),
                new UpgradeInfo("com.amazon.webview.chromium", "118-5993-tv.5993.155.51", "118-5993-tv.5993.155.51","https://cdn.example/static/webview/com.amazon.webview.chromium_118-5993-tv.5993.155.51_armeabi-v7a.zip", "网络")
        ));
        UPGRADE_PACKAGE_MAP.put("arm64", Arrays.asList(
            new UpgradeInfo("com.google.android.webview","122.0.6261.64", "100.0.0.0", "https://cdn.example/static/webview/com.google.android.webview_122.0.6261.64_arm64-v8a.zip", "网络"),
            new UpgradeInfo("com.huawei.webview", "14.0.0.331", "11.0.0.0", "https://cdn.example/static/webview/com.huawei.webview_14.0.0.331_arm64-v8a_armeabi-v7a.zip", "网络")
        ));
    }
    public static void checkUpdate(Activity activity, UpgradeCallback callback ) {

        String currWebViewVersion = WebViewUpgrade.getSystemWebViewPackageVersion();
        String currWebViewPkg = WebViewUpgrade.getSystemWebViewPackageName();
        Log.i("WebViewUpgrade", currWebViewVersion + ":" + currWebViewPkg);

        List<UpgradeInfo> list = UPGRADE_PACKAGE_MAP.get(ProcessUtils.getCurrentInstruction());
        if(list == null) {
            callback.end(false);
            return;
        }

        // 未匹配到当前包名时使用列表最后一项
        UpgradeInfo item = null;
        // The loop stops at the first entry whose package matches the installed WebView's package.
        for(int x = 0; x < list.size(); x++){
            item = list.get(x);
            if(item.packageName.equals(currWebViewPkg)){
                break;
            }
        }
        // This writes into the shared static entry, so the dialog can show the installed version.
        item.currVersionName = currWebViewVersion;
        int upgradeFail = activity.getSharedPreferences("webviewup",Context.MODE_PRIVATE).getInt("upgrade_fail",0);
        // Skips when compareVersion ranks the installed version at or above the entry's minimum,
        // or when an earlier dialog upgrade stored the failure flag.
        if(VersionUtils.compareVersion(currWebViewVersion, item.minVersionName) >= 0 || upgradeFail == 1) {
            if (upgradeFail == 1) {
                Log.i("WebViewUpgrade", "升级失败，不再升级");
            } else {
                Log.i("WebViewUpgrade", "当前系统WebView版本已满足要求，无需升级");
            }

            callback.end(false);
            return;
        }

        String lastUpgradeVer = activity.getSharedPreferences("webviewup",Context.MODE_PRIVATE).getString("upgrade_ver","");

        File pre_download = new File(activity.getApplicationContext().getFilesDir(),item.packageName + "/" +  item.versionName + ".apk");
        // The dialog appears when no upgraded version is recorded or the saved APK file is
        // missing, and otherwise the earlier download is reused.
        if("".equals(lastUpgradeVer)
                || !pre_download.exists()) {

            showUpdateDialog(activity,item, callback);

            return;
        }
        UpgradeDownloadSource source = new UpgradeDownloadSource(
                activity.getApplicationContext(),
                item.url,
                pre_download);

        // Reapplies the upgrade from the stored file, and unlike the dialog path, an error here
        // does not set the failure flag.
        WebViewUpgrade.upgrade(source);

        WebViewUpgrade.addUpgradeCallback(new com.norman.webviewup.lib.UpgradeCallback() {
            @Override
            public void onUpgradeProcess(float percent) {
                Log.d("WebViewUpgrade", "升级进度: " + percent * 100 + "%");

            }

            @Override
            public void onUpgradeComplete() {
                Log.i("WebViewUpgrade", "WebView内核升级成功！");
                callback.end(true);
            }

            @Override
            public void onUpgradeError(Throwable error) {
                Log.e("WebViewUpgrade", "升级失败", error);
                callback.end(false);
            }
        });
        // As in the dialog, if the library already reports completion, end(true) is called here
        // directly.
        if(WebViewUpgrade.isCompleted()){

            callback.end(true);
        }
    }
    /**
     * 显示更新对话框
     */
    private static void showUpdateDialog(Activity activity, UpgradeInfo upgradeInfo, UpgradeCallback callback) {
        // Replaces the static dialog reference, and the window is sized to full width, content
        // height and centred before show.
        dialog = new WebViewUpdateDialog(activity, upgradeInfo, callback);

        // 设置对话框大小
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        dialog.show();
    }
}
