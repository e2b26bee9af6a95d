/*
 * Fetches update metadata from a URL on a background thread and parses its JSON fields into an
 * UpdateInfo. On the UI thread it then shows a ForceUpdateDialog when the server's version name is
 * newer than the installed one. The dialog is kept in a static field, so other code can reach its
 * ApkDownloader through getCurrApkDownLoader, which returns null until a dialog exists. Request
 * failures trigger no action, and exceptions thrown by the doGet call itself are only logged.
 */
package com.drarorex.zjd300Android.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.http.OkHttpUtil;
import com.daltedex.network.utils.JsonUtil;

import java.util.Map;

public class ForceUpdateManager {
    private static final String TAG = "ForceUpdateManager";
    /**
     * Holds the most recently shown dialog, and each showUpdateDialog call replaces it.
     */
    private static ForceUpdateDialog dialog = null;
    /**
     * 检查更新
     */
    public static void checkUpdate(Activity activity,  String url) {
        new Thread(() -> {
            try {
                OkHttpUtil.getInstance().doGet(activity, url, null, new HandleResultListener() {
                    @Override
                    public void onSuccess(String responseString) {
                        // 解析服务器返回的更新信息
                        Map<String, String> param = JsonUtil.getMapForJson(responseString);
                        String verName = param.get("verName");
                        // verCode and force must be integer strings, because a missing or
                        // non-numeric value makes parseInt throw inside this callback.
                        int verCode = Integer.parseInt(param.get("verCode"));
                        String downUrl = param.get("url");
                        String desc = param.get("desc");
                        String force = param.get("force");

                        // Only the value 1 marks a forced update, and any other number leaves the
                        // update optional.
                        boolean isForce = Integer.parseInt(force) == 1;
                        UpdateInfo updateInfo = new UpdateInfo(verCode, verName, downUrl, desc, isForce);

                        // 在主线程更新UI
                        activity.runOnUiThread(() -> {
                            // The decision uses verName, not verCode, which is only carried into
                            // UpdateInfo.
                            if (needUpdate(activity, updateInfo.getVersionName())) {
                                showUpdateDialog(activity, updateInfo);
                            }
                        });

                    }

                    @Override
                    public void onFailure(int errorCode, Object response) {

                    }
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "检查更新失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 判断是否需要更新
     */
    private static boolean needUpdate(Context context, String newVersion) {
        // Only the first two dot-separated parts are compared, as integers. With installed 1.2.9
        // and server 1.3.0, 3 > 2 gives true. With 1.2.0 and 1.2.5 the minor parts tie and the
        // third part is ignored, so the result is false. Both names need at least two numeric
        // parts, or the split, index or parse fails.
        String currentVersion = getCurrentVersionName(context);
        String[] current_ver = currentVersion.split("\\.");
        String[] new_ver = newVersion.split("\\.");

        Log.i("-------needUpdate---------",currentVersion+":"+newVersion);
        if( Integer.parseInt(new_ver[0]) > Integer.parseInt(current_ver[0])
                || (Integer.parseInt(new_ver[0]) == Integer.parseInt(current_ver[0])
                    && Integer.parseInt(new_ver[1]) > Integer.parseInt(current_ver[1])))
            return true;
        return false;
    }

    /**
     * 显示更新对话框
     */
    private static void showUpdateDialog(Activity activity, UpdateInfo updateInfo) {
        // Window attributes are set after construction and before show, giving full width, content
        // height and centred placement.
        dialog = new ForceUpdateDialog(activity, updateInfo);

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

    /**
     * 获取当前应用版本名称
     */
    public static String getCurrentVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A fallback name with two numeric parts keeps needUpdate able to compare when the
            // package lookup fails.
            return "1.0.0";
        }
    }

    /**
     * 获取当前应用版本号
     */
    public static int getCurrentVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Returns the integer versionCode from PackageInfo, or 1 when the package lookup
            // fails.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public static ApkDownloader getCurrApkDownLoader(){
        if(dialog != null)
            return dialog.getApkDownloader();
        return null;

    }
}
