package com.taltedex.calculation.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taltedex.calculation.R;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hash.ByteDigest;

public class DownLoadManagerService extends Service {

    private List downloadUrls = null;
    private List positions;
    private List notificationIds;
    private List taskIds;
    private List eventUrls;
    private boolean downloading;
    private Intent downloadIntent;
    private int downloadCount = 0;
    private NotificationManager notificationManager;
    private DownLoadManagerReceiver receiver;

    public static String channelId = "com.doudou.weather.server";
    public static String channelName = "天气";

    /**
     * 检测指定URL的APK是否已下载，存在则返回路径，否则返回空字符串
     */
    public static String findDownloadedApk(Context context, String downloadUrl) {
        // The name is the digest of the URL's UTF-8 bytes, then "$#&", then today's date as
        // yyyy-MM-dd, then ".apk". A file saved on an earlier day never matches, so an APK is
        // reused only on the day it was downloaded.
        String fileName = ByteDigest.digest(downloadUrl.getBytes(Charset.forName("UTF-8")))
                + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".apk";
        File[] list = getApkDir(context).listFiles();
        if (list != null) {
            for (File i_file : list) {
                if (fileName.equals(i_file.getName())) {
                    return i_file.getAbsolutePath();
                }
            }
        }
        // Returns an empty string, not null, when there is no match or the directory cannot be
        // listed.
        return "";
    }

    public static File getApkDir(Context context) {
        String apkPath;
        // Uses app-specific external storage when it is mounted, otherwise internal files. The
        // same URL can therefore resolve to different folders as storage state changes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            apkPath = context.getExternalFilesDir(null) + "/apk";
        } else {
            apkPath = context.getFilesDir() + "/apk";
        }
        File apkFile = new File(apkPath);
        // Creates the folder on every call, so callers may list or write into it directly.
        if (!apkFile.exists() || !apkFile.isDirectory()) {
            apkFile.mkdirs();
        }
        return apkFile;
    }

    /**
     * 清理非当天的全部apk
     */
    public static void clearStaleApks(Context context) {
        String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        File[] list = getApkDir(context).listFiles();
        // Keeps only files named "<digest>$#&<today>.apk". Any other file in the folder is
        // deleted, including files without the separator.
        if (list != null && list.length > 0) {
            for (File iFile : list) {
                try {
                    String fileName = iFile.getName();
                    if (fileName.contains("$#&") && fileName.endsWith(".apk")) {
                        // For "X$#&D.apk" this takes D: it starts 3 characters after the last
                        // separator and stops before the 4-character ".apk".
                        String dateTag = fileName.substring(fileName.lastIndexOf("$#&") + 3, fileName.length() - 4);
                        if (!todayStr.equals(dateTag)) {
                            iFile.delete();
                        }
                    } else {
                        iFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shown for a download that has to wait. notificationId is the same counter value stored in
     * notificationIds, so stop and remove can later cancel this entry.
     */
    public void showDownloadNotification(Context context, String url, int notificationId) {
        Notification notification;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_wait) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_wait_ing));
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.logo1);
        remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou_ing) + "...");
        // On O and later the channel must exist before a notification can be posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(this, channelId)
                    .setChannelId(channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.logo1)
                    .setCustomContentView(remoteViews)
                    .setTicker(getString(R.string.download_wait)+"...")
                    .build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setOngoing(true);
            builder.setSmallIcon(R.mipmap.logo1);
            builder.setContent(remoteViews);
            builder.setTicker(getString(R.string.download_wait) + "...");
            notification = builder.build();
        }
        // Adds auto-cancel to the flags set by the builder, which keep it ongoing.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onCreate() {
        // One intent object is reused for every dispatch. Its extras are overwritten each time,
        // and keys not set again keep their earlier values.
        downloadIntent = new Intent(this, DownLoadService.class);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setChannelId(channelId)
                    .setSmallIcon(R.mipmap.logo1)
                    .setContentText("下载服务")
                    .build();
            // From TIRAMISU on, a foreground service type is passed with the call.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                startForeground(506, notification);
            } else {
                startForeground(506, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        } else {
            // Before O, GrayInnerService is started with the same notification id 506. It cancels
            // id 506 shortly afterwards, which removes the notification this service posted.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.logo1);
            startForeground(506, builder.build());
            startService(new Intent(this, DownLoadManagerService.GrayInnerService.class));
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The receiver is always unregistered. While the queue is not empty the service restarts
        // itself instead of tearing down, and super.onDestroy runs only when the queue is empty.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (downloadUrls != null && downloadUrls.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, DownLoadManagerService.class));
            } else {
                startService(new Intent(this, DownLoadManagerService.class));
            }
        } else {
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // downloadUrls being null marks the first start. The lists and the receiver are created
        // and registered once; later start commands only return START_STICKY.
        if (downloadUrls == null) {
            downloadUrls = new ArrayList();
            positions = new ArrayList();
            notificationIds = new ArrayList();
            taskIds = new ArrayList();
            eventUrls = new ArrayList();
            receiver = new DownLoadManagerReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.taltedex.calculation.download.start");
            intentFilter.addAction("com.taltedex.calculation.download.complete");
            intentFilter.addAction("DouDouDownloadUrl.com.taltedex.calculation.remove");
            intentFilter.addAction("com.taltedex.calculation.download.stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED keeps these actions from being delivered by other apps.
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before TIRAMISU the flag is ignored; a signature permission does the same.
                registerReceiver(receiver, intentFilter,
                        "com.taltedex.calculation.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * downloadUrls, positions, notificationIds, taskIds and eventUrls are parallel queues. Index 0
     * is the download handed to DownLoadService.
     */
    public class DownLoadManagerReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.taltedex.calculation.download.start")) {

                String url = intent.getStringExtra("downloadUrl");
                String eventUrl = "";

                if (intent.hasExtra("eventUrl")) {
                    eventUrl = intent.getStringExtra("eventUrl");
                }

                downloadUrls.add(url);
                eventUrls.add(eventUrl);
                // Without a position extra the entry is queued with 10.
                int position = intent.getIntExtra("position", 10);
                positions.add(position);

                // Without a task_id extra the entry is queued with "".
                String taskId = "";
                if (intent.hasExtra("task_id")) {
                    taskId = intent.getStringExtra("task_id");
                }
                taskIds.add(taskId);
                // Notification ids start at 1 and increase with every start request, even after
                // earlier entries are removed.
                downloadCount = downloadCount + 1;
                notificationIds.add(downloadCount);

                // The head is dispatched only when this receiver is not already downloading and
                // the static flag is set. Otherwise the new entry just waits behind the head.
                if (!downloading && DownLoadService.downloadRunning) {

                    downloading = true;

                    downloadIntent.putExtra("downloadUrl", (String) downloadUrls.get(0));
                    downloadIntent.putExtra("NOTIFICATION_ID", (Serializable) notificationIds.get(0));
                    downloadIntent.putExtra("position", (Serializable) positions.get(0));
                    downloadIntent.putExtra("eventUrl", (String) eventUrls.get(0));

                    if (taskIds != null && taskIds.size() > 0) {
                        downloadIntent.putExtra("task_id", (String) taskIds.get(0));
                    }

                    DownLoadService.downloadRunning = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(downloadIntent);
                    } else {
                        startService(downloadIntent);
                    }

                } else {
                    // 弹出提示
                    showDownloadNotification(DownLoadManagerService.this, url, downloadCount);
                }

            } else if (action.equals("com.taltedex.calculation.download.complete")) {

                String stopService = intent.getStringExtra("stopService");
                // Only "false" or "over" pops the head, and only when there is one. Any other
                // value, or a missing extra, leaves the queue and the downloading flag unchanged.
                if (("false".equals(stopService) || "over".equals(stopService)) && downloadUrls.size() > 0) {

                    downloadUrls.remove(0);
                    notificationIds.remove(0);
                    positions.remove(0);
                    if (taskIds != null && taskIds.size() > 0) {
                        taskIds.remove(0);
                    }
                    eventUrls.remove(0);

                    if (downloadUrls != null && downloadUrls.size() > 0) {

                        downloading = true;

                        downloadIntent.putExtra("downloadUrl", (String) downloadUrls.get(0));
                        downloadIntent.putExtra("NOTIFICATION_ID", (Serializable) notificationIds.get(0));
                        downloadIntent.putExtra("position", (Serializable) positions.get(0));
                        downloadIntent.putExtra("eventUrl", (String) eventUrls.get(0));

                        if (taskIds != null && taskIds.size() > 0) {
                            downloadIntent.putExtra("task_id", (String) taskIds.get(0));
                        }

                        DownLoadService.downloadRunning = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(downloadIntent);
                        } else {
                            startService(downloadIntent);
                        }
                    } else {
                        downloading = false;
                    }

                }

            } else if (action.equals("com.taltedex.calculation.download.stop")) {

                // Stop drops the head and cancels its notification, then moves on to the next
                // entry, if any.
                if (downloadUrls != null && downloadUrls.size() > 0) {
                    downloadUrls.remove(0);
                    Integer notID = (Integer) notificationIds.remove(0);
                    notificationManager.cancel(notID);
                    positions.remove(0);
                    if (taskIds != null && taskIds.size() > 0) {
                        taskIds.remove(0);
                    }
                    eventUrls.remove(0);
                }

                if (downloadUrls != null && downloadUrls.size() > 0) {

                    downloading = true;

                    downloadIntent.putExtra("downloadUrl", (String) downloadUrls.get(0));
                    downloadIntent.putExtra("NOTIFICATION_ID", (Serializable) notificationIds.get(0));
                    downloadIntent.putExtra("position", (Serializable) positions.get(0));
                    downloadIntent.putExtra("eventUrl", (String) eventUrls.get(0));

                    if (taskIds != null && taskIds.size() > 0) {
                        downloadIntent.putExtra("task_id", (String) taskIds.get(0));
                    }

                    DownLoadService.downloadRunning = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(downloadIntent);
                    } else {
                        startService(downloadIntent);
                    }

                } else {
                    // With the queue empty, the flag is left true and downloading false. The next
                    // start request is then dispatched at once.
                    DownLoadService.downloadRunning = true;
                    downloading = false;
                }

            } else if (action.equals("DouDouDownloadUrl.com.taltedex.calculation.remove")) {

                if (null != downloadUrls && downloadUrls.size() > 0) {

                    String url = intent.getStringExtra("downloadUrl");
                    if (downloadUrls.contains(url)) {

                        // Removing the head only clears the static flag. The entry stays queued
                        // until a complete or stop broadcast pops it.
                        String firstUrl = (String) downloadUrls.get(0);
                        if (firstUrl.equals(url)) {
                            // 如果是第一个，需要停止服务
                            DownLoadService.downloadRunning = false;
                            return;
                        } else {
                            int index = downloadUrls.indexOf(url);
                            // Removal is by index in the parallel lists, so all of them must
                            // stay aligned with downloadUrls.
                            downloadUrls.remove(index);
                            Integer notID = (Integer) notificationIds.remove(index);
                            notificationManager.cancel(notID);
                            Integer pos = (Integer) positions.remove(index);
                            taskIds.remove(index);
                            eventUrls.remove(index);
                            Intent openIntent = new Intent("DOWNLOAD_CANCELL.XIAOMI.calculation");
                            openIntent.putExtra("position", pos);
                            sendBroadcast(openIntent);
                            return;
                        }

                    }

                }

                // Reached when the URL is not queued or the queue is empty. The cancel broadcast
                // then carries the caller's position, or 0 if none was given.
                int position = intent.getIntExtra("position", 0);
                Intent openIntent = new Intent("DOWNLOAD_CANCELL.XIAOMI.calculation");
                openIntent.putExtra("position", position);
                sendBroadcast(openIntent);
            }
        }
    }

    public static class GrayInnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(this,channelId)
                        .setChannelId(channelId)
                        .setSmallIcon(R.mipmap.logo1).setContentText("下载服务")
                        .build();
                // Uses the same id 506 as the outer service, so cancelling it below also clears
                // that shared entry.
                startForeground(506, notification);
            } else {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(R.mipmap.logo1);
                startForeground(506, builder.build());
            }
            final Handler handler = new Handler();
            // After 100 ms this service leaves the foreground, cancels id 506 and stops itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownLoadManagerService.GrayInnerService.this.stopForeground(true);
                    NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (mManager != null) {
                        mManager.cancel(506);
                    }
                    DownLoadManagerService.GrayInnerService.this.stopSelf();
                }
            }, 100);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
