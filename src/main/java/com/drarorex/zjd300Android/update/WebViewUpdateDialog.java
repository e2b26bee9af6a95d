/*
 * Shows a non-cancelable dialog that offers a WebView engine upgrade. Pressing its button starts a
 * library-driven download and install of the APK into the app's files directory, and progress is
 * mirrored in the bar and text. The outcome is reported through the manager's callback, after
 * which the dialog dismisses itself. On success the upgraded version is stored in the "webviewup"
 * preferences, and on failure a flag is stored there instead. WebViewUpgradeManager reads these
 * values on later checks.
 */
package com.drarorex.zjd300Android.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorex.zjd300Android.R;
import com.norman.webviewup.lib.UpgradeCallback;
import com.norman.webviewup.lib.WebViewUpgrade;
import com.norman.webviewup.lib.source.download.UpgradeDownloadSource;

import java.io.File;

/**
 * WebView内核升级对话框
 */
public class WebViewUpdateDialog extends Dialog {

    private Context context;

    // UI组件
    private LinearLayout layoutProgress;
    private TextView tvProgressText;
    private ProgressBar progressBar;
    private TextView tvVersion;
    private Button btnUpdate;

    private UpgradeInfo upgradeInfo;

    private WebViewUpgradeManager.UpgradeCallback callback;
    /**
     * Set just before WebViewUpgrade.upgrade is called, and once true, the back key no longer
     * closes the dialog.
     */
    private boolean upgradeStarted;

    public WebViewUpdateDialog(Context context, UpgradeInfo upgradeInfo, WebViewUpgradeManager.UpgradeCallback callback) {
        super(context,  R.style.FullScreenDialog);
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.upgradeStarted = false;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview_update);

        initView();
        initData();
        setListener();

        // With cancel disabled, super.onBackPressed does not close the dialog, so the dismissal on
        // back comes from closeSelf.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        layoutProgress = findViewById(R.id.layout_progress);
        tvProgressText = findViewById(R.id.tv_progress_text);
        progressBar = findViewById(R.id.progress_bar);
        tvVersion = findViewById(R.id.tv_version);
        btnUpdate = findViewById(R.id.btn_update);
    }

    private void initData() {
        tvVersion.setText(String.format("当前版本：v%s\n升级版本：v%s",  upgradeInfo.currVersionName, upgradeInfo.versionName));
    }

    private void setListener() {
        btnUpdate.setOnClickListener(v -> startDownload());
    }



    

    /**
     * 开始下载APK
     */
    private void startDownload() {

        btnUpdate.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        // The target path is files/<packageName>/<versionName>.apk, the same file the manager
        // checks before deciding to skip this dialog.
        UpgradeDownloadSource source = new UpgradeDownloadSource(
                context.getApplicationContext(),
                upgradeInfo.url,
                new File(context.getApplicationContext().getFilesDir(),upgradeInfo.packageName + "/" +  upgradeInfo.versionName + ".apk"));
        upgradeStarted = true;
        WebViewUpgrade.upgrade(source);
        // The listener is added after upgrade starts, so the isCompleted check below handles an
        // upgrade already reported complete by that time.
        WebViewUpgrade.addUpgradeCallback(new UpgradeCallback() {
            @Override
            public void onUpgradeProcess(float percent) {
                Log.d("WebViewUpgrade", "升级进度: " + percent * 100 + "%");
                // percent is a fraction, so 0.456 shows as 45% because the int cast truncates
                // 45.6.
                tvProgressText.setText("升级进度: " + (int)(percent * 100) + "%");
                progressBar.setProgress((int)(percent * 100));
            }

            @Override
            public void onUpgradeComplete() {
                Log.i("WebViewUpgrade", "WebView内核升级成功！");
                Toast.makeText(context,"升级完成！",Toast.LENGTH_SHORT).show();
                tvProgressText.setText("升级完成！");
                progressBar.setProgress(100);

                // commit writes synchronously, so the version is stored before the callback runs.
                context.getSharedPreferences("webviewup",Context.MODE_PRIVATE).edit().putString("upgrade_ver",upgradeInfo.versionName).commit();
                callback.end(true);
                closeSelf();
            }

            @Override
            public void onUpgradeError(Throwable error) {
                Log.e("WebViewUpgrade", "升级失败", error);
                tvProgressText.setText("升级失败！");
                Toast.makeText(context,"升级失败！",Toast.LENGTH_SHORT).show();
                // The stored failure flag makes later checkUpdate calls skip upgrading.
                context.getSharedPreferences("webviewup",Context.MODE_PRIVATE).edit().putInt("upgrade_fail",1).commit();
                callback.end(false);
                closeSelf();
            }
        });
        if(WebViewUpgrade.isCompleted()){
            callback.end(true);
            closeSelf();
        }
    }
    public void closeSelf(){
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back works only before the button is pressed, and it then dismisses the dialog and
        // reports that no upgrade happened.
        if(!upgradeStarted) {
            super.onBackPressed();
            closeSelf();
            callback.end(false);
        }
    }

}
