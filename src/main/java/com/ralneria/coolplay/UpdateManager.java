/*
 * Compares a version code from the server with the installed app's versionCode and, when the
 * server's is higher, takes the user through an update: a confirm dialog, a background download
 * thread, a progress bar with a custom-layout notification, then a signature check and an install
 * intent. Control runs from checkUpdate to showNoticeDialog, showDownloadDialog and downloadApk,
 * then into the download thread. That thread posts DOWNLOADING and DOWNLOAD_FINISH messages to
 * mHandler, so progress display and installApk run on the handler's thread. The thread and handler
 * share progress, cancelUpdate, mSavePath and downloadCount. showDownloadDialog must run before
 * the thread starts because it creates manager and notif, which the handler uses.
 */
package com.ralneria.coolplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 类名称: 软件升级处理类
 */
public class UpdateManager {
    private Context mContext;

    private static String TAG = "UpdateManager";

    /* 下载中 */
    private static final int DOWNLOADING = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Version code from the server; isUpdate offers an update only when this is strictly greater
     * than the installed versionCode.
     */
    private int serviceVersionCode;
    private String apkUrl;
    private String notes;
    /**
     * Boxed flag that showNoticeDialog negates, so it must be non-null by then or unboxing throws
     * NullPointerException.
     */
    private Boolean forceUpdate;
    private ProgressBar mProgress;
    /**
     * Static marker shared by every instance: it starts as "1", becomes "3" when the user confirms
     * the update and "2" when the download finishes.
     */
    public static String tag = "1";
    private Dialog mDownloadDialog;
    /* 更新保存的名称 */
    private static String apkName = "cool_play.apk";// 保存安装包名称
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;
    /**
     * Directory path ending in a separator; the download thread sets it and installApk reads it
     * after DOWNLOAD_FINISH.
     */
    private String mSavePath;

    private InteractionInterface interactionInterface;
    /**
     * Created in showDownloadDialog; the handler, downloadNotif and normalNotif all use it, so
     * they depend on that method having run first.
     */
    private NotificationManager manager;
    private Notification notif;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DOWNLOADING:

                    // The percentage is read from the shared field when the message is handled, so
                    // several queued messages may all show the latest value.
                    mProgress.setProgress(progress);
                    notif.contentView.setTextViewText(R.id.content_view_text1, progress + "%");
                    notif.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
                    // Reposting under the same id, DOWNLOADING (1), updates the existing
                    // notification instead of adding a second one.
                    manager.notify(DOWNLOADING, notif);

                    break;
                case DOWNLOAD_FINISH:
                    // Removes the progress notification before handing off to installation.
                    manager.cancel(DOWNLOADING);
                    tag = "2";
                    installApk();
                    break;
            }
        }
    };

    public UpdateManager(int serviceVersionCode, String apkUrl, String notes, Boolean forceUpdate, Context mContext) {

        this.mContext = mContext;
        this.serviceVersionCode = serviceVersionCode;
        this.apkUrl = apkUrl;
        this.notes = notes;
        this.forceUpdate = forceUpdate;
    }

    /* 检测软件更新 */
    public void checkUpdate() {
        if (isUpdate()) {
            showNoticeDialog();
        } else {
            // The up-to-date message goes only through the interface; if none is set, nothing is
            // shown.
            if (interactionInterface != null) {
                interactionInterface.showToast("当前版本已经是最新版本");
            }
        }
    }

    /* 判断版本号是否一致，调用不同方法显示界面 */
    private boolean isUpdate() {

        int versionCode = getVersionCode(mContext);
        // Strictly greater: an equal server code, for example 12 against an installed 12, reports
        // no update.
        if (serviceVersionCode > versionCode) {
            return true;
        }
        return false;
    }

    private int getVersionCode(Context context) {
        // Stays 0 if the app's own package cannot be found, so any positive server code would then
        // count as newer.
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;//版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;

    }


    private void showNoticeDialog() {
        // The last argument is the negation of forceUpdate, matching the outside-touch setting
        // below; only the confirm listener continues the update.
        ConfirmDialog dialog = new ConfirmDialog(mContext, "版本更新", notes, "更新", "取消", !forceUpdate);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                dialog.dismiss();
                if (interactionInterface != null) {
                    // Uses the interface when one is set and otherwise falls back to ToastUtil,
                    // unlike checkUpdate, which shows nothing without the interface.
                    interactionInterface.showToast("后台更新中,请稍后...");
                } else {
                    ToastUtil.show("后台更新中,请稍后...");
                }
                tag = "3";
                // The download starts right away, with no further confirmation.
                showDownloadDialog();
            }
        });
        dialog.setCanceledOnTouchOutside(!forceUpdate);
        dialog.show();

    }


    /* 2、下载apk */

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载中");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        // Kept in a field so that the handler can move this bar on each DOWNLOADING message.
        mProgress = v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only raises the flag. The download thread checks it at the loop condition after
                // each chunk, so the current chunk is written first, and DOWNLOAD_FINISH is never
                // sent for a cancelled download.
                dialog.dismiss();
                // 设置取消状态
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.softupdate_notify_layout);
        // Starts the notification bar at 0 of 100, before the first progress message.
        views.setProgressBar(R.id.content_view_progress, 100, 0, false);
        // Android O and later require a channel before a notification can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "update";
            String name = "版本更新";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            // Creating the "update" channel again on a later run reuses the existing id instead of
            // adding a second channel.
            manager.createNotificationChannel(channel);
            notif = new Notification.Builder(mContext, id)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setCustomContentView(views)
                    .setAutoCancel(false)
                    .build();
            manager.notify(DOWNLOADING, notif);
        } else {
            // Before O the channel id given here has no effect; the notification is built through
            // the compat builder.
            notif = new NotificationCompat.Builder(mContext, "update")
                    .setChannelId("update")
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setCustomContentView(views)
                    .setAutoCancel(false)
                    .build();
            manager.notify(DOWNLOADING, notif);
        }
        // The download begins only after manager and notif exist, because the first DOWNLOADING
        // message uses both.
        downloadApk();

    }


    private void downloadApk() {
        // 启动新线程下载软件
        new downloadApkThread().start();
    }


    /**
     * 下载apk的线程
     */
    private class downloadApkThread extends Thread {

        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    mSavePath = mContext.getExternalCacheDir().getAbsolutePath() + File.separator;

                    URL url = new URL(apkUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, apkName);
                    // The stream truncates the file on opening, so a leftover file from an earlier
                    // download is overwritten.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        if (downloadCount == 0) {
                            downloadCount++;
                            mHandler.sendEmptyMessage(DOWNLOADING);
                        } else {
                            if (progress - 1 > downloadCount) {
                                downloadCount++;
                                mHandler.sendEmptyMessage(DOWNLOADING);
                            }
                        }
                        // A read of 0 or -1 ends the loop and posts DOWNLOAD_FINISH.
                        if (numread <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            Log.i(TAG, "下载完成");
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    // Reached both when the download finishes and when it is cancelled; an
                    // exception skips these closes.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                // Both failures are only printed; no message is posted, so the notification stays
                // at its last progress.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds a standard ongoing progress notification from the current progress value; manager
     * must already exist from showDownloadDialog.
     */
    public void downloadNotif() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "mytx_update");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(false);
        builder.setShowWhen(false);
        builder.setOngoing(true);
        // Maximum 100 and determinate, with the shared progress field as the value.
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        // The same id as the download progress notification, so this replaces it.
        manager.notify(DOWNLOADING, notification);
    }

    /**
     * Posts a fixed-text notification that opens MainActivity when tapped. Its id, 1, equals
     * DOWNLOADING, so it takes the place of any download notification.
     */
    public void normalNotif() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "mytx_update");
        builder.setTicker("提示");
        builder.setContentTitle("标题");
        builder.setSubText("摘要");
        builder.setContentText("内容");
        builder.setContentInfo("显示于通知时间的下面");
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setNumber(1);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.ic_launcher));
        PendingIntent pi = PendingIntent.getActivity(mContext, 1, new Intent(mContext, MainActivity.class), 0);
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        manager.notify(1, notification);
    }


    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException; the long
     * Snackbar attaches to the window's decor view.
     */
    protected void showToast(Context context, String string) {
        Snackbar.make(((Activity) context).getWindow().getDecorView(), string, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Throttle counter for DOWNLOADING posts from the download thread; the shown code never resets
     * it, so it carries over if another download runs on the same instance.
     */
    int downloadCount = 0;
    public boolean isShowToast = true;

    /* 3、安装apk */
    private void installApk() {
        Log.d(TAG, "准备安装apk");
        File apkfile = new File(mSavePath + File.separator + apkName);
        // Nothing happens when no file was written, for example after a failed connection.
        if (!apkfile.exists()) {
            return;
        }
        // A package that fails the signature check is deleted and never offered for install.
        if (!hasInstalledAppSignature(apkfile)) {
            Log.e(TAG, "安装包签名与当前应用不一致");
            apkfile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because mContext may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //兼容android最新版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apkfile);
            // setFlags replaces the NEW_TASK flag set above, so on N and later the intent carries
            // only the read-grant flag.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before N a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);

    }

    /**
     * Accepts the archive only if it parses, declares this app's package name, has at least one
     * signature, and has a signature set equal to the installed app's; every other path returns
     * false.
     */
    private boolean hasInstalledAppSignature(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates don't matter: one identical key on each
            // side matches, while an extra key on either side fails.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setInteractionInterface(InteractionInterface interactionInterface) {
        this.interactionInterface = interactionInterface;
    }

    /**
     * Callback that lets the host show text messages for checkUpdate and the confirm step.
     */
    public interface InteractionInterface {
        void showToast(String message);
    }
}
