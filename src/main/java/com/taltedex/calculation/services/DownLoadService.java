package com.taltedex.calculation.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.taltedex.calculation.App;
import com.taltedex.calculation.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import hash.ByteDigest;

import app.adid.AppUtils;
import app.adid.StringUtils;
import app.adid.AdIdHelper;

public class DownLoadService extends Service {

    private NotificationManager notificationManager;
    private Notification notification;
    private File apkFile;
    private String totalSizeText;
    private String downloadUrl;
    public static boolean downloadRunning = true;

    private int position;
    private RemoteViews remoteViews;
    private int notificationId;
    private UserEntryGuideBroadcastReceiver stopReceiver;
    public static String eventUrl = "";

    public int requestCode = 3537;
    private int activeTaskCount = 0;
    String taskId = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apkName = ByteDigest.digest(
                        downloadUrl.getBytes(Charset.forName("UTF-8")))
                        + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

                try {
                    DownLoadManagerService.clearStaleApks(DownLoadService.this);
                    File apkDir = DownLoadManagerService.getApkDir(DownLoadService.this);
                    apkFile = new File(apkDir, apkName + ".apk");
                    File tmpFile = new File(apkDir, apkName + "_false.apk");
                    try {
                        if (!tmpFile.exists()) {
                            tmpFile.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showDownloadNotification(DownLoadService.this);

                    URL url = new URL(downloadUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(70000);
                    con.setDoInput(true);
                    remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou) + "...");
                    int contentLength = con.getContentLength();
                    totalSizeText = formatSize(contentLength);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        InputStream is = con.getInputStream();
                        FileOutputStream fileOutputStream = new FileOutputStream(tmpFile, false);
                        int len = 0;

                        byte[] buffer = new byte[90 * 1024];
                        int index = 0;
                        int totalProgress = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            totalProgress += len;
                            if (index % 50 == 0) {
                                updateProgress(contentLength, totalProgress);
                                index = 1;
                            }
                            index++;

                            if (!downloadRunning) {
                                int position1 = position;
                                String taskId1 = taskId;
                                try {
                                    con.disconnect();
                                    fileOutputStream.flush();
                                    is.close();
                                    fileOutputStream.close();
                                    if (tmpFile.exists()) {
                                        tmpFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cancelNotification();
                                Intent intentStop = new Intent("com.taltedex.calculation.download.stop");
                                sendBroadcast(intentStop);
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent("DOWNLOAD_CANCELL.XIAOMI.calculation");
                                intent.putExtra("position", position1);
                                intent.putExtra("task_id", taskId1);
                                sendBroadcast(intent);
                                return;
                            }
                        }

                        con.disconnect();
                        fileOutputStream.flush();
                        is.close();
                        fileOutputStream.close();
                        updateProgress(contentLength, contentLength);
                        try {
                            Thread.sleep(400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (tmpFile.renameTo(apkFile)) {
                            showInstallNotification(totalProgress);
                            Intent intentComplete = new Intent("com.taltedex.calculation.download.complete");
                            intentComplete.putExtra("downLoadPath", apkFile.toString());
                            intentComplete.putExtra("stopService", "false");
                            intentComplete.putExtra("position", position);
                            intentComplete.putExtra("eventUrl", eventUrl);
                            intentComplete.putExtra("task_id", taskId);
                            sendBroadcast(intentComplete);
                            return;
                        } else {
                            tmpFile.delete();
                            onDownloadFailed();
                        }
                    } else {
                        onDownloadFailed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (apkFile != null && apkFile.exists()) {
                        apkFile.delete();
                    }
                    try {
                        Thread.sleep(400);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    onDownloadFailed();
                }
            }
        }).start();
    }

    private void onDownloadFailed() {
        // The complete below lets the manager start the next download, which sets these fields.
        int position1 = position;
        String taskId1 = taskId;
        remoteViews.setViewVisibility(R.id.bt, View.VISIBLE);
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_retry));
        Intent intent1 = new Intent("com.taltedex.calculation.download.start");
        intent1.putExtra("downloadUrl", downloadUrl);
        intent1.putExtra("new", "no");
        intent1.putExtra("eventUrl", eventUrl);
        intent1.putExtra("position", position);
        intent1.putExtra("NOTIFICATION_ID", notificationId);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, ++requestCode, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bt, pendingIntent1);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_fail));
        if (notification != null) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
        }
        Intent intentComplete = new Intent("com.taltedex.calculation.download.complete");
        intentComplete.putExtra("stopService", "over");
        sendBroadcast(intentComplete);
        Intent intent = new Intent("com.taltedex.calculation.download.fail");
        intent.putExtra("position", position1);
        intent.putExtra("task_id", taskId1);
        sendBroadcast(intent);
    }

    private void showInstallNotification(int progress) {
        Intent intent = new Intent("com.taltedex.calculation.download.complete");
        intent.putExtra("NOTIFICATION_ID", notificationId);
        intent.putExtra("stopService", "true");
        intent.putExtra("position", position);
        intent.putExtra("downLoadPath", apkFile.toString());
        intent.putExtra("task_id", taskId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ++requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bt, pendingIntent);
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_install));
        remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_complete_doudou));
        if (totalSizeText.equals("-1b")) {
            remoteViews.setTextViewText(R.id.tv_size, formatSize(progress));
        } else {
            remoteViews.setTextViewText(R.id.tv_size, totalSizeText + "/" + totalSizeText);
        }
        remoteViews.setTextViewText(R.id.tv_progress, "100%");
        remoteViews.setProgressBar(R.id.pb, 100, 100, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_complete));
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    private String formatSize(int totalProgress) {
        if (totalProgress >= 1 * 1024 * 1024) {
            return toMegabytes(totalProgress) + "M";
        } else if (totalProgress >= 1 * 1024) {
            return toKilobytes(totalProgress) + "kb";
        } else {
            return totalProgress + "b";
        }
    }

    public class UserEntryGuideBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.taltedex.calculation.download.complete")) {
                App.ready = false;
                String stopService = intent.getStringExtra("stopService");

                if ("true".equals(stopService)) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    activeTaskCount--;
                } else if ("over".equals(stopService)) {
                    return;
                }
                if (!StringUtils.isEmpty(eventUrl)) {
                    AdIdHelper.requestAdId(context, "down",
                            eventUrl, System.currentTimeMillis(), 0);
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String downLoadPath = intent.getStringExtra("downLoadPath");

                AppUtils.installApk(context, new File(downLoadPath).getPath());

                if ("true".equals(stopService)) {
                    stopService(new Intent(DownLoadService.this, DownLoadManagerService.class));
                    stopSelf();
                }
            } else if (action.equals("com.taltedex.calculation.download.stop.service")) {
                activeTaskCount--;
            } else if (action.equals("com.taltedex.calculation.download.start")) {
                String new_ = intent.getStringExtra("new");
                if ("no".equals(new_)) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    activeTaskCount--;
                }
            }
        }
    }

    private void registerStopReceiver() {
        stopReceiver = new UserEntryGuideBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltedex.calculation.download.stop.service");
        intentFilter.addAction("com.taltedex.calculation.download.start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, intentFilter,
                    "com.taltedex.calculation.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification1 = new NotificationCompat.Builder(this, DownLoadManagerService.channelId)
                        .setChannelId(DownLoadManagerService.channelId)
                        .setSmallIcon(R.mipmap.logo1)
                        .setContentText("下载服务")
                        .build();
                startForeground(106, notification1);
            } else {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(R.mipmap.logo1);
                Notification notification1 = builder.build();
                // 这里开始启动前台服务
                startForeground(106, notification1);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 结束自身前台服务
                    stopForeground(true);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(106);
                    stopSelf();
                }
            }, 100);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(DownLoadManagerService.channelId, DownLoadManagerService.channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification1 = new NotificationCompat.Builder(this, DownLoadManagerService.channelId)
                    .setChannelId(DownLoadManagerService.channelId)
                    .setSmallIcon(R.mipmap.logo1)
                    .setContentText("下载服务")
                    .build();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(106, notification1);
            } else {
                startForeground(106, notification1, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.logo1);
            Notification notification1 = builder.build();
            // 这里开始启动前台服务
            startForeground(106, notification1);
            Intent intent = new Intent(this, GrayInnerService.class);
            startService(intent);
        }
        registerStopReceiver();
    }

    @Override
    public void onDestroy() {
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                downloadUrl = intent.getStringExtra("downloadUrl");
                if (downloadUrl == null) return super.onStartCommand(intent, flags, startId);
                if (intent.hasExtra("eventUrl")) {
                    eventUrl = intent.getStringExtra("eventUrl");
                }
                position = intent.getIntExtra("position", 10);
                notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
                if (intent.hasExtra("task_id")) {
                    taskId = intent.getStringExtra("task_id");
                }
                startDownload();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notificationManager.cancelAll();
        }
        return START_STICKY;
    }

    public void showDownloadNotification(Context context) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_ing) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_ing));
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.logo1);
        Intent intent1 = new Intent("com.taltedex.calculation.download.stop.service");
        ++requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(DownLoadManagerService.channelId, DownLoadManagerService.channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new NotificationCompat.Builder(this, DownLoadManagerService.channelId)
                    .setChannelId(DownLoadManagerService.channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.logo1)
                    .setCustomContentView(remoteViews)
                    .setTicker(getString(R.string.download_start) + "...")
                    .setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, intent1,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
        } else {
            //创建通知构造器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setOngoing(true);
            builder.setSmallIcon(R.mipmap.logo1);
            builder.setContent(remoteViews);
            builder.setTicker(getString(R.string.download_start) + "...");
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, intent1,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notification = builder.build();
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
        activeTaskCount++;
    }

    public void updateProgress(int contentLength, int totalProgress) {
        int result = 0;
        if (contentLength == -1) {
            remoteViews.setTextViewText(R.id.tv_size, formatSize(totalProgress));
            remoteViews.setTextViewText(R.id.tv_progress, "");
            remoteViews.setViewVisibility(R.id.pb, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.tv_size, formatSize(totalProgress) + "/" + totalSizeText);
            result = Math.round((float) totalProgress / contentLength * 100);
            remoteViews.setTextViewText(R.id.tv_progress, result + "%");
            remoteViews.setProgressBar(R.id.pb, 100, result, false);
            remoteViews.setViewVisibility(R.id.pb, View.VISIBLE);
        }
        Intent intent = new Intent("com.taltedex.calculation.download.update");
        intent.putExtra("position", position);
        intent.putExtra("result", result);
        intent.putExtra("task_id", taskId);
        sendBroadcast(intent);
        notificationManager.notify(notificationId, notification);
    }

    private int toKilobytes(int bytes) {
        return Math.round(bytes / 1024);
    }

    private float toMegabytes(int value) {
        // fixed symbols so the formatted text always parses back as a float
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        double megaByte = value / (1024.0 * 1024);
        float ma = Float.valueOf(decimalFormat.format(megaByte));
        return ma;
    }

    private void cancelNotification() {
        notificationManager.cancel(notificationId);
    }


}
