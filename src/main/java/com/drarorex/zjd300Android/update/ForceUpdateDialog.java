/*
 * Shows a full-screen dialog describing a new app version. When its button is pressed, the dialog
 * hides the button, reveals the progress area and passes the download URL to an ApkDownloader
 * bound to that area's views. The force flag from UpdateInfo is copied at construction and decides
 * whether cancel and the back key work, while touching outside never dismisses the dialog. The
 * downloader is created in onCreate, so getApkDownloader returns null until the dialog has been
 * created.
 */
package com.drarorex.zjd300Android.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorex.zjd300Android.R;

/**
 * 强制更新对话框
 */
public class ForceUpdateDialog extends Dialog {

    private Context context;
    /**
     * The default of true is overwritten by the constructor, so the value in use always comes from
     * UpdateInfo.
     */
    private boolean isForceUpdate = true;

    // UI组件
    private LinearLayout layoutProgress;
    private TextView tvProgressText;
    private ProgressBar progressBar;
    private TextView tvVersion;
    private TextView tvUpdateContent;
    private Button btnUpdate;

    private UpdateInfo updateInfo;
    private ApkDownloader apkDownloader;

    public ForceUpdateDialog(Context context, UpdateInfo updateInfo) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        this.updateInfo = updateInfo;
        this.isForceUpdate = updateInfo.isForceUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_force_update);

        initView();
        initData();
        setListener();

        // A forced update ignores cancel and back, while an optional one can be cancelled.
        setCancelable(!isForceUpdate);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        tvUpdateContent = findViewById(R.id.tv_update_content);
        layoutProgress = findViewById(R.id.layout_progress);
        tvProgressText = findViewById(R.id.tv_progress_text);
        progressBar = findViewById(R.id.progress_bar);
        tvVersion = findViewById(R.id.tv_version);
        btnUpdate = findViewById(R.id.btn_update);
        // The downloader receives the same progress layout, bar and text views shown here, so it
        // drives their updates directly.
        apkDownloader = new ApkDownloader(context, findViewById(R.id.layout_progress), progressBar, tvProgressText);
    }

    private void initData() {

        tvVersion.setText(String.format("新版本：v%s",  updateInfo.getVersionName()));
        tvUpdateContent.setText(String.format("更新内容：\n%s",  updateInfo.getUpdateDescription()));
    }

    private void setListener() {
        btnUpdate.setOnClickListener(v -> startDownload());
    }



    

    /**
     * 开始下载APK
     */
    private void startDownload() {
        // 读取渠道信息（结果未使用）
        context.getString(R.string.drarorex_channel_info);

        // 显示进度条
        btnUpdate.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        apkDownloader.startDownload(updateInfo.getDownloadUrl());
    }

    @Override
    public void onBackPressed() {
        // Swallowing back when the update is forced keeps the user on this dialog.
        if(!isForceUpdate)
            super.onBackPressed();
    }
    public ApkDownloader getApkDownloader() {
        return apkDownloader;
    }
}
