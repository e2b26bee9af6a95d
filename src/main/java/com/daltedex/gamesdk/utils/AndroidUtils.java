package com.daltedex.gamesdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.network.utils.ResourseIdUtils;

/**
 * The SDK's loading dialog (layout daltedex_progress_dialog). Both calls may come from any thread
 * (e.g. a JavaScript interface); the work is posted to the main thread.
 */
public class AndroidUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Dialog progressDialog;

    /**
     * Shows the loading dialog with the given tips, replacing one that is still showing.
     */
    public static void showCicleProgress(final Context context, final String tips) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Dialog dialog = new Dialog(context, ResourseIdUtils.getStyleByName(context, "daltedex_dialog"));
                dialog.setContentView(ResourseIdUtils.getLayoutId(context, "daltedex_progress_dialog"));
                dialog.setCanceledOnTouchOutside(false);
                TextView tvTips = dialog.findViewById(ResourseIdUtils.getId(context, "daltedex_define_tips"));
                if (tvTips != null) {
                    tvTips.setText(tips);
                }
                // A ProgressBar spins by itself; any other view (an image) is turned here.
                View circle = dialog.findViewById(ResourseIdUtils.getId(context, "daltedex_define_circle"));
                if (circle != null && !(circle instanceof ProgressBar)) {
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(1000);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setInterpolator(new LinearInterpolator());
                    circle.startAnimation(rotate);
                }
                progressDialog = dialog;
                dialog.show();
            }
        });
    }

    /**
     * Closes the loading dialog if one is showing.
     */
    public static void closeCiclePorgress(Context context) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
