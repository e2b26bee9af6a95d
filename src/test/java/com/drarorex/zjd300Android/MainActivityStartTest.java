/*
 * Robolectric tests for the first start and the privacy dialog. The first test agrees, checks the
 * WebView is set up, then fires onPageFinished by hand and expects a notification parameter that
 * arrived during the dialog to be delivered to the page. It then restarts and expects no dialog.
 * The second test declines and expects the activity to finish with consent left unset.
 */
package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: start and privacy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class MainActivityStartTest {

    /**
     * Every test starts from a fresh system WebView setting.
     */
    @Before
    public void newWebView() {
        PageShadow.useSystemWebView("122.0.6261.64");
    }

    @Test
    public void agreeLoadsThePageAndTheNextStartSkipsTheDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No WebView exists before consent.
        assertNull(TestApp.webView(first));
        // A tapped notification that arrives while the dialog shows reaches the page once it has loaded.
        controller.newIntent(new Intent(first, MainActivity.class).putExtra("param", "{\"param\":\"early\"}"));

        // Agreeing is what creates the WebView and loads the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.webView(first) != null
                && shadowOf(TestApp.webView(first)).getLastLoadedUrl() != null));
        WebView webView = TestApp.webView(first);
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidInterface"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://h5.example/"));
        // The page's WebView must refuse mixed HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Robolectric loads no page, so onPageFinished is called directly; that is when the early
        // parameter must reach the page as a FromApp call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertNotNull(PageShadow.find("window.FromApp(\"early\");"));

        // Cleared, so the null check below sees only dialogs from the second start.
        ShadowAlertDialog.reset();
        ActivityController<MainActivity> second = TestApp.startAgreed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(TestApp.webView(second.get()));
        assertTrue(shadowOf(TestApp.webView(second.get())).getLastLoadedUrl().startsWith("https://h5.example/"));
    }

    @Test
    public void exitFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Declining must finish the activity and store no consent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("PrivacyPrefs", 0).getBoolean("PrivacyPermissionAgreed", false));
        // The activity ends without a WebView ever being made.
        controller.pause().stop().destroy();
    }
}
