/*
 * Shows an update prompt and downloads the new APK from within the dialog. The Builder picks
 * cancellability, and build() makes the dialog. show(info) is the entry point: it stores the
 * UpdateInfo that startDownload reads and fills the texts. Pressing update disables the button and
 * hands the file URL to DirectApkDownload, with this dialog as callback. The download reports back
 * through onProgress and onFailure, and a failure re-enables the button for another try.
 */
package com.zalrilio.hotel.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.setting.DirectApkDownload;
import com.zalrilio.hotel.update.callback.UpdateCallback;
import com.zalrilio.hotel.update.model.UpdateInfo;

/**
 * 版本更新弹窗：显示新版本并下载安装包，下载进度显示在进度条上，完成后打开系统安装界面。
 * The callers fill UpdateInfo as: version = app name, filePath = download URL, url = version
 * code, md5 = version name, fileName = update text. A dialog built not cancellable has no
 * "later" button and cannot be dismissed.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener, UpdateCallback {

    private final Context context;
    private final boolean cancelable;
    private UpdateInfo updateInfo;
    private TextView titleView, versionView, contentView, progressView;
    private ProgressBar progressBar;
    private Button laterButton, updateButton;

    /**
     * The style is fixed. context is kept for strings and is cast to Activity when the download
     * starts, so the builder must be given an Activity.
     */
    private UpdateDialog(Builder builder) {
        super(builder.context, R.style.dialog_order_merge);
        this.context = builder.context;
        this.cancelable = builder.cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_layout);
        titleView = (TextView) findViewById(R.id.tv_update_title);
        versionView = (TextView) findViewById(R.id.tv_update_version);
        contentView = (TextView) findViewById(R.id.tv_update_content);
        progressView = (TextView) findViewById(R.id.tv_update_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_update);
        laterButton = (Button) findViewById(R.id.btn_update_later);
        updateButton = (Button) findViewById(R.id.btn_update_now);
        laterButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        laterButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);

        setCancelable(cancelable);
        // Touches outside never close the dialog, even a cancellable one. Then only the later
        // button or back does.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Shows the dialog with the version's name and text.
     */
    public void show(UpdateInfo info) {
        this.updateInfo = info;
        // show() runs first because the views are only found in onCreate, which the first show()
        // triggers. Setting the texts before it would hit null views.
        show();
        titleView.setText(info.getVersion());
        versionView.setText(context.getString(R.string.update_version, info.getMd5()));
        contentView.setText(info.getFileName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_later:
                dismiss();
                break;
            case R.id.btn_update_now:
                startDownload();
                break;
        }
    }

    private void startDownload() {
        updateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        // Sets the bar and label to 0 before the download reports, so a retry after a failure does
        // not start from the old percent.
        onProgress(0);
        DirectApkDownload.download((Activity) context, updateInfo.getFilePath(), this);
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        progressView.setText(context.getString(R.string.update_progress, progress));
    }

    @Override
    public void onFailure() {
        progressView.setVisibility(View.VISIBLE);
        // The progress label turns into the failure text, while the bar keeps its last value.
        // Enabling the button lets the user start the download again.
        progressView.setText(R.string.update_failure);
        updateButton.setEnabled(true);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UpdateDialog build() {
            return new UpdateDialog(this);
        }
    }
}
