package com.zalrilio.hotel.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

/**
 * Direct APK download from the About page.
 */
final class DirectApkDownload {

    private static final String APK_URL = "https://res.download.example/dl2668/TSM-POS.apk";

    private DirectApkDownload() {
    }

    /**
     * The download only starts after the user confirms in this dialog; Cancel does nothing.
     */
    static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("直接下载")
                .setMessage("下载云帆智能POS安装包？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity);
                    }
                })
                .show();
    }

    private static void download(Activity activity) {
        Uri uri = Uri.parse(APK_URL);
        DownloadManager downloadManager =
                (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // From API 19, writing to the app's external files directory needs no storage permission.
        if (downloadManager != null && Build.VERSION.SDK_INT >= 19) {
            try {
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setTitle("云帆智能POS安装包")
                        .setMimeType("application/vnd.android.package-archive")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalFilesDir(activity,
                                Environment.DIRECTORY_DOWNLOADS,
                                "TSM-POS-" + System.currentTimeMillis() + ".apk");
                downloadManager.enqueue(request);
                Toast.makeText(activity, "已开始下载，请查看系统下载通知", Toast.LENGTH_SHORT).show();
                return;
            } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                Log.w("DirectApkDownload", "Could not start system download", e);
            }
        }

        try {
            // Hands the URL to any app that can view it; if none exists, only a toast is shown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(activity, "无法启动下载，请检查系统下载服务", Toast.LENGTH_LONG).show();
        }
    }
}
