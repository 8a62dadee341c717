/*
 * Starts an installer-package download through the system DownloadManager. show asks for
 * confirmation and then calls the private download. That method enqueues a request into the app's
 * external Downloads folder. It opens the URL with an ACTION_VIEW intent instead when the manager
 * is missing, the API level is below 19 or the request is rejected. The public download variant
 * takes a URL and an UpdateCallback, then checks the enqueued download on the main thread every
 * 500 ms, reporting progress and opening the installer once it succeeds.
 */
package com.zalrilio.hotel.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.hotel.update.callback.UpdateCallback;

/**
 * Direct APK download from the About page.
 */
public final class DirectApkDownload {

    /**
     * Fixed source used by the confirmation flow in show.
     */
    private static final String APK_URL = "https://res.download.example/dl2668/TSM-POS.apk";

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private DirectApkDownload() {
    }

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
        // The manager path needs a non-null service and API level 19 or later. Otherwise, or if
        // building or enqueuing the request throws one of the caught exceptions, control falls
        // through to the ACTION_VIEW intent below.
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
                // Returning here skips the intent fallback once the download is queued.
                return;
            } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                Log.w("DirectApkDownload", "Could not start system download", e);
            }
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException | SecurityException e) {
            // Reached when no activity can open the URL or opening it is refused.
            Toast.makeText(activity, "无法启动下载，请检查系统下载服务", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the APK at url with the system download service, reports its progress (0-100)
     * every half second and, once it is complete, opens the installer. A download that cannot
     * start or fails ends with onFailure.
     */
    public static void download(final Activity activity, String url, final UpdateCallback callback) {
        final DownloadManager downloadManager =
                (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Final so the polling runnable can read the download id.
        final long id;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle("星辰智能POS安装包")
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(activity,
                            Environment.DIRECTORY_DOWNLOADS,
                            "TSM-POS-" + System.currentTimeMillis() + ".apk");
            id = downloadManager.enqueue(request);
        } catch (RuntimeException e) {
            Log.w("DirectApkDownload", "Could not start system download", e);
            callback.onFailure();
            return;
        }
        // The handler runs on the main looper, so every callback fires on the main thread. The
        // runnable reposts itself while the download is unfinished.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                // A download that the query no longer finds, such as one that was removed, counts
                // as a failure.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    callback.onFailure();
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                cursor.close();
                // Failure and success post nothing further, so polling stops on either status.
                if (status == DownloadManager.STATUS_FAILED) {
                    callback.onFailure();
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    callback.onProgress(100);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(downloadManager.getUriForDownloadedFile(id),
                            "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI, and NEW_TASK allows
                    // the start from this context.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        callback.onFailure();
                    }
                } else {
                    // Pending, running and paused downloads land here. For example, 3,000,000 of
                    // 12,000,000 bytes gives 25. A size of zero or less, which means the total is
                    // not yet known, reports 0.
                    callback.onProgress(total > 0 ? (int) (done * 100 / total) : 0);
                    handler.postDelayed(this, 500);
                }
            }
        });
    }
}
