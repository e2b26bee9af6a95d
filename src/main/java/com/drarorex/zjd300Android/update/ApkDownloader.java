/*
 * Downloads an update APK with the system DownloadManager into the app's external Downloads folder
 * as update.apk, shows progress in the given layout, then starts installing it. startDownload
 * queues the request and starts a worker thread that polls the download once a second and sends
 * percentages to progressHandler. On failure, or when the record is gone, the worker hides the
 * progress layout and shows btn_update again. On success it installs if the app may install
 * packages; otherwise it opens the unknown-sources settings with request code 10086, whose result
 * the host activity passes to handleInstallPermissionResult. The nested ShanYanInitService and
 * ShanYanInitHelper start the one-tap login SDK at most once per process and broadcast its init
 * and number-prefetch results.
 */
package com.drarorex.zjd300Android.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daltedex.network.utils.ServiceType;
import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.listener.ShanYanInitListener;
import com.drarorex.zjd300Android.R;

import java.io.File;

public class ApkDownloader {

    /**
     * The permission request and the finish-on-deny path act only when this is an Activity;
     * installApk works with any context because it adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    private LinearLayout layout;
    private ProgressBar progressBar;
    private TextView tvProgress;

    private DownloadManager downloadManager;

    /**
     * The worker thread reads this field on every pass, so a later startDownload changes which
     * download an earlier thread is watching.
     */
    public long downloadId;

    private static final int UPDATE_PROGRESS = 1;

    // 处理进度更新的 Handler
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATE_PROGRESS) {
                int progress = msg.arg1;
                progressBar.setProgress(progress);
                tvProgress.setText(progress + "%");
            }
            return true;
        }
    });

    public ApkDownloader(Context context, LinearLayout layout, ProgressBar progressBar, TextView tvProgress) {
        this.context = context;
        this.layout = layout;
        this.progressBar = progressBar;
        progressBar.setProgress(0);
        this.tvProgress = tvProgress;
        tvProgress.setText("0%");
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void startDownload(String apkUrl)
    {
        // The old file is deleted first so DownloadManager writes a fresh copy to the same path
        // that installApk reads later.
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // 设置下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle("下载");
        request.setDescription("下载中，请稍后...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // 设置 APK 存储位置
        request.setDestinationUri(Uri.fromFile(apkFile));

        // 将下载任务加入 DownloadManager 队列
        downloadId = downloadManager.enqueue(request);
        layout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDownloading = true;
                boolean downloadSucceeded = false;
                while (isDownloading) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    try (Cursor cursor = downloadManager.query(query)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            int downloadedBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));

                            // The total size stays unknown (non-positive) until the server reports
                            // it, so no progress is sent before then.
                            if (totalBytes > 0) {
                                // The multiplication is done in long so downloadedBytes * 100
                                // cannot overflow int; for example, 5,000,000 of 20,000,000 bytes
                                // gives 25.
                                int progress = (int) (downloadedBytes * 100L / totalBytes);
                                Message message = progressHandler.obtainMessage();
                                message.what = UPDATE_PROGRESS;
                                message.arg1 = progress;
                                progressHandler.sendMessage(message);
                            }

                            // Pending, running and paused statuses match no case, so the loop
                            // keeps polling.
                            switch (status) {
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    isDownloading = false;
                                    downloadSucceeded = true;
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    isDownloading = false;
                                    // View and Toast calls are posted to the main-thread handler
                                    // because this code runs on the worker thread; btn_update is
                                    // looked up from the layout's root view, so it must sit in the
                                    // same view hierarchy.
                                    progressHandler.post(() -> {
                                        layout.setVisibility(View.GONE);
                                        // 重新显示更新按钮，以便重试
                                        layout.getRootView().findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
                                        Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                                    });
                                    break;
                            }
                        } else {
                            // 下载记录已不存在（如用户在通知栏取消了下载），按失败处理
                            isDownloading = false;
                            // Unlike STATUS_FAILED, this path shows no toast.
                            progressHandler.post(() -> {
                                layout.setVisibility(View.GONE);
                                layout.getRootView().findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
                            });
                        }
                    } catch (Exception e) {
                        // A failed query is only printed; isDownloading stays true and polling
                        // goes on.
                        e.printStackTrace();
                    }

                    try {
                        // The sleep also runs after the final status is seen, so completion is
                        // handled up to one second later.
                        Thread.sleep(1000);  // 每秒查询一次
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Success is handled only after the loop ends, so the install starts from a single
                // place on the main thread.
                if (downloadSucceeded) {
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            layout.setVisibility(View.GONE);
                            Toast.makeText(context, "下载完成.", Toast.LENGTH_SHORT).show();
                            if (hasInstallPermission()) {
                                installApk();
                            } else {
                                requestInstallPermission();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 检查安装未知应用权限
    public boolean hasInstallPermission() {
        PackageManager packageManager = context.getPackageManager();
        // canRequestPackageInstalls reflects the per-app "install unknown apps" setting introduced
        // in Android 8.0.
        return packageManager.canRequestPackageInstalls();
    }

    // 请求安装未知应用权限
    public void requestInstallPermission() {
        // Only an Activity can receive the settings result; with any other context nothing happens
        // and the install does not go ahead.
        if (context instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 10086);
        }
    }

    // 启动安装
    public void installApk() {
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // The second argument, false, makes the file readable by all users, not only the owner.
        apkFile.setReadable(true, false);

        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());

        if (apkFile.exists() && apkFile.canRead()) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.drarorex.zjd300Android.provider", apkFile);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(installIntent);
                // The process exits right after the installer is launched, so nothing in this app
                // runs after this call.
                System.exit(0);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "下载文件不存在或无法读取", Toast.LENGTH_SHORT).show();
        }
    }

    public void handleInstallPermissionResult(int requestCode, int resultCode) {
        // Other request codes are ignored, so the host can forward every activity result here;
        // resultCode is not used and the permission is checked again instead.
        if (requestCode == 10086) {
            if (hasInstallPermission()) {
                installApk();
            } else {
                // If the user declines, the host activity is finished when the context is one.
                Toast.makeText(context, "未授权安装权限，应用即将退出", Toast.LENGTH_SHORT).show();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    // 闪验 SDK 初始化服务
    public static class ShanYanInitService extends Service {

        private static final String TAG = "ShanYanInitService";

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Started through the application context; an IllegalStateException from startService is
         * logged and the start is dropped.
         */
        public static void requestInit(Context context) {
            Intent intent = new Intent(context.getApplicationContext(), ShanYanInitService.class);
            try {
                context.getApplicationContext().startService(intent);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Failed to start ShanYanInitService", e);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // When init already happened, success 1022 is broadcast at once without calling the
            // SDK.
            if (ShanYanInitHelper.isInitialized()) {
                Log.d(TAG, "ShanYan already initialized");
                notifyResult(true, 1022, "already initialized");
                stopSelf(startId);
                return START_NOT_STICKY;
            }
            // Both init callbacks stop this start request; the prefetch callbacks only broadcast,
            // because the helper may report them separately from init.
            ShanYanInitHelper.init(getApplicationContext(), ServiceType.DEBUG, new ShanYanInitListener() {
                @Override
                public void onInitSuccess() {
                    notifyResult(true, 1022, "success");
                    stopSelf(startId);
                }

                @Override
                public void onInitFail(int code, String msg) {
                    notifyResult(false, code, msg);
                    stopSelf(startId);
                }

                @Override
                public void onPreFetchNumberSuccess() {
                    notifyPreFetch(true, 1022, "prefetch success");
                }

                @Override
                public void onPreFetchNumberFail(int code, String msg) {
                    notifyPreFetch(false, code, msg);
                }
            });
            // START_NOT_STICKY keeps the system from restarting the service if it is killed while
            // init is still pending.
            return START_NOT_STICKY;
        }

        private void notifyResult(boolean success, int code, String message) {
            // Results are broadcast as intents with this action; receivers must register for it to
            // see them.
            Intent result = new Intent("com.drarorex.zjd300Android.action.SHANYAN_INIT_RESULT");
            result.putExtra("success", success);
            result.putExtra("code", code);
            result.putExtra("message", message);
            sendBroadcast(result);
        }

        private void notifyPreFetch(boolean success, int code, String message) {
            Intent result = new Intent("com.drarorex.zjd300Android.action.SHANYAN_PREFETCH_RESULT");
            result.putExtra("success", success);
            result.putExtra("code", code);
            result.putExtra("message", message);
            sendBroadcast(result);
        }
    }

    public static final class ShanYanInitHelper {

        private static final String TAG = "ShanYanInitHelper";
        private static final String APP_ID = "YOUR_SHANYAN_APP_ID";

        /**
         * volatile because the flags are written in SDK callbacks and read from whatever thread
         * calls init or isInitialized.
         */
        private static volatile boolean initialized = false;
        private static volatile boolean initializing = false;

        private ShanYanInitHelper() {}

        public static boolean isInitialized() {
            return initialized;
        }

        public static void init(Context context, ServiceType serviceType, ShanYanInitListener listener) {
            final Context applicationContext = context.getApplicationContext();
            // A finished init answers at once on the caller's thread with onInitSuccess.
            if (initialized) {
                if (listener != null) listener.onInitSuccess();
                return;
            }
            // A call made while init is running returns without ever invoking its listener; only
            // the first caller's listener gets results.
            if (initializing) {
                Log.d(TAG, "ShanYan init is already running");
                return;
            }

            // Set before posting, so calls that arrive before performInit runs are turned away
            // too.
            initializing = true;
            new Handler(Looper.getMainLooper()).post(() ->
                    performInit(applicationContext, serviceType, listener));
        }

        private static void performInit(Context context, ServiceType serviceType, ShanYanInitListener listener) {
            // The agreement URLs are static fields on ShanYanLoginManager and are set before init
            // so the SDK has them at startup.
            ShanYanLoginManager.USER_AGREEMENT = "https://passport.gamehost.example/views/serviceprotocol.html";
            ShanYanLoginManager.PRIVACY_AGREEMENT_URL = "https://passport.gamehost.example/views/privacypolicy.html";
            ShanYanLoginManager.getInstance().setDebug(false);
            ShanYanLoginManager.getInstance().init(context, APP_ID, serviceType, new ShanYanInitListener() {
                @Override
                public void onInitSuccess() {
                    // initialized is set before the listener runs, so the listener already sees
                    // isInitialized() return true.
                    initialized = true;
                    initializing = false;
                    if (listener != null) listener.onInitSuccess();
                }

                @Override
                public void onInitFail(int code, String msg) {
                    // Failure clears only initializing, so a later init call tries again.
                    initializing = false;
                    if (listener != null) listener.onInitFail(code, msg);
                }

                @Override
                public void onPreFetchNumberSuccess() {
                    if (listener != null) listener.onPreFetchNumberSuccess();
                }

                @Override
                public void onPreFetchNumberFail(int code, String msg) {
                    if (listener != null) listener.onPreFetchNumberFail(code, msg);
                }
            });
        }
    }
}
