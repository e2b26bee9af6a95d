/*
 * A foreground service that keeps the app process at foreground priority while it runs, by showing
 * a low-importance ongoing notification. The static start method launches it with
 * startForegroundService, so onCreate has to reach startForeground promptly. onCreate first
 * creates the channel the notification is posted to and then calls startForeground. On API 34 and
 * later it declares the data-sync type, and it retries without a type if that call throws anything
 * other than SecurityException. The static stop method ends the service through stopService. The
 * service cannot be bound and is not restarted after the system kills it.
 */
package com.drarorex.zjd300Android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * 进程保活服务
 * 以前台服务方式运行，保持主进程活跃
 */
public class ProcessKeepAliveService extends Service {
    private static final String TAG = "ProcessKeepAliveService";
    /**
     * Used by both createNotificationChannel and createNotification; the two must match, or the
     * notification has no channel to post to.
     */
    private static final String CHANNEL_ID = "process_keep_alive_channel";
    /**
     * startForeground needs a non-zero id; the same id keeps the same notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "ProcessKeepAliveService onCreate");
        
        // Must run before startForeground, because the notification is built on CHANNEL_ID.
        createNotificationChannel();
        
        try {
            // Android 14 (API 34) 起在 startForeground 时指定服务类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION_ID, createNotification(), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                Log.d(TAG, "Foreground service started with DATA_SYNC type");
            } else {
            startForeground(NOTIFICATION_ID, createNotification());
            Log.d(TAG, "Foreground service started");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to start foreground service: missing permission", e);
            // A missing permission, for example the data-sync foreground permission on API 34 and
            // later, is not retried; the service stops itself instead.
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG, "Failed to start foreground service", e);
            try {
                // 回退：不指定服务类型重试
                startForeground(NOTIFICATION_ID, createNotification());
                Log.d(TAG, "Foreground service started (fallback)");
            } catch (Exception fallbackError) {
                Log.e(TAG, "Failed to start foreground service (fallback)", fallbackError);
                stopSelf();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens once in onCreate, so repeated start calls only reach this log line.
        Log.d(TAG, "ProcessKeepAliveService onStartCommand");
        // 返回 START_NOT_STICKY，被系统杀死后不自动重启
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start and stop the service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ProcessKeepAliveService onDestroy");
    }

    private void createNotificationChannel() {
            // No version check is made here, so this relies on API 26 or later, like
            // startForegroundService in start. Creating a channel whose id already exists leaves
            // the existing channel in place, so repeated onCreate calls are harmless.
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                    "进程保活服务",
                NotificationManager.IMPORTANCE_LOW  // 低重要性
            );
        channel.setDescription("保持 MainActivity 进程活跃");
        channel.setShowBadge(false);
        
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        
    private Notification createNotification() {
        // 使用应用的默认图标，如果不存在则使用系统默认图标
        int iconResId = getApplicationInfo().icon;
        if (iconResId == 0) {
            iconResId = android.R.drawable.ic_menu_info_details;
        }
        
        // On API 26 and later the channel's IMPORTANCE_LOW decides how the notification is shown;
        // setPriority matters only on older versions.
        return new Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("游戏运行中")
            .setContentText("保持游戏进程活跃")
            .setSmallIcon(iconResId)
            .setPriority(Notification.PRIORITY_LOW)
            .setOngoing(true)
            .setShowWhen(false)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();
    }
    
    /**
     * 启动保活服务
     */
    public static void start(Context context) {
        Intent serviceIntent = new Intent(context, ProcessKeepAliveService.class);
        // The started service must call startForeground within the system's time limit, which its
        // onCreate does.
        context.startForegroundService(serviceIntent);
        Log.d(TAG, "ProcessKeepAliveService started");
    }
    
    /**
     * 停止保活服务
     */
    public static void stop(Context context) {
        Intent serviceIntent = new Intent(context, ProcessKeepAliveService.class);
        // onDestroy runs if the service was running; if it was not, stopService does nothing.
        context.stopService(serviceIntent);
        Log.d(TAG, "ProcessKeepAliveService stopped");
    }
}
