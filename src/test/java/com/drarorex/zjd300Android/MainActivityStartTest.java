package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: start and privacy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class MainActivityStartTest {

    @Before
    public void newWebView() {
        PageShadow.useSystemWebView("122.0.6261.64");
    }

    @Test
    public void agreeLoadsThePageAndTheNextStartSkipsTheDialog() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(TestApp.webView(first));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.webView(first) != null
                && shadowOf(TestApp.webView(first)).getLastLoadedUrl() != null));
        WebView webView = TestApp.webView(first);
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidInterface"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://h5.example/"));

        ShadowAlertDialog.reset();
        ActivityController<MainActivity> second = TestApp.startAgreed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(TestApp.webView(second.get()));
        assertTrue(shadowOf(TestApp.webView(second.get())).getLastLoadedUrl().startsWith("https://h5.example/"));
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("PrivacyPrefs", 0).getBoolean("PrivacyPermissionAgreed", false));
    }
}
