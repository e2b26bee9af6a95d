/*
 * Shows short messages on screen. showHint posts its toast to the main looper. showDefaultToast,
 * showCenterToast and showTopToast cast the context to Activity and use runOnUiThread, so they
 * accept only an Activity. showShort, showLong and show reuse one static Toast through initToast,
 * changing its text and duration so that repeated calls update one toast instead of building new
 * ones.
 */
package com.daltedex.network.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Any context will do; posting to the main looper lets it be called from any thread.
     */
    public static void showHint(final Context context, final String hint) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, hint, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * A context that is not an Activity throws ClassCastException before anything is posted.
     */
    public static void showDefaultToast(final Context context, final String hint) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static void showCenterToast(final Context context, final String hint) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    /**
     * The offset is a quarter of the display height, read when run executes; on a display 1920
     * pixels tall the toast sits 480 pixels below the top.
     */
    public static void showTopToast(final Context context, final String hint) {
        final Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int y = activity.getWindowManager().getDefaultDisplay().getHeight();
                Toast toast = Toast.makeText(activity, hint, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, y / 4);
                toast.show();
            }
        });
    }

    /**
     * Builds and shows the dialog on the calling thread, so it needs the UI thread and a context
     * that can host a dialog; both buttons have empty listeners, so either one only closes it.
     */
    public static void showNormalDialog(final Context context, String hint) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(hint);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        normalDialog.show();
    }

    /**
     * Created with the context of the first call and kept for the life of the class; contexts
     * passed in later calls are ignored.
     */
    private static Toast toast;

    /**
     * Not synchronized and runs on the caller's thread, so calls are expected on the UI thread;
     * new text replaces whatever message the shared toast is currently showing.
     */
    private static Toast initToast(Context context, CharSequence text,
                                   int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }

    public static void showShort(Context context, CharSequence text) {
        initToast(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
        initToast(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * duration goes straight to makeText or setDuration without any check.
     */
    public static void show(Context context, CharSequence text, int duration) {
        initToast(context, text, duration).show();
    }
}
