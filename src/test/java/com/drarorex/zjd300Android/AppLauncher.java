/*
 * Launches MainActivity with a fresh system WebView and runs the main looper. If the privacy
 * dialog is showing, it prints the dialog's title, texts and button labels, then taps the positive
 * button. It then polls for a WebView that has loaded a URL and reports whether the
 * AndroidInterface bridge is registered. It fires the page-load callbacks by hand and finally
 * prints every script PageShadow collected and whether the activity is finishing.
 */
package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (./run.sh start): launches MainActivity, the launcher, under Robolectric,
 * agrees to the privacy dialog and prints what the app shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        PageShadow.useSystemWebView("122.0.6261.64");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs work the activity posted during setup, so a dialog it shows exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog, or one already dismissed, the launcher goes straight to waiting for the
        // WebView.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle());
            printTexts(dialog.getWindow().getDecorView());
            System.out.println("[dialog] buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + " / " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            System.out.println("[user] taps " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        WebView webView = null;
        // Up to 100 rounds of 100 ms, stopping once a WebView exists and has a last loaded URL;
        // webView can still be null after the loop.
        for (int i = 0; i < 100 && (webView == null || shadowOf(webView).getLastLoadedUrl() == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            webView = TestViews.find(activity, WebView.class);
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("[dialog] " + ShadowDialog.getLatestDialog().getClass().getSimpleName() + " is showing");
        }
        if (webView != null) {
            System.out.println("[webview] bridges: AndroidInterface=" + (shadowOf(webView).getJavascriptInterface("AndroidInterface") != null));
            // Robolectric's WebView loads nothing, so the client's page-started and page-finished
            // callbacks are fired here as a successful load would fire them.
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second plus an idle lets scripts queued by the load callbacks reach
        // PageShadow.SENT before printing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (PageShadow.SENT) {
            for (String sent : PageShadow.SENT) {
                System.out.println("[page] " + sent);
            }
        }
        System.out.println("[activity] finishing=" + activity.isFinishing());
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView's text. Buttons are
     * skipped because Button extends TextView and their labels are printed separately.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).length() > 0) {
            System.out.println("[dialog] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
