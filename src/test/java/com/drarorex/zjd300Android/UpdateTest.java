/*
 * Drives the app's update checks against an HTTP server whose version files the tests rewrite with
 * PUT, then inspects the dialogs the app shows. App-update tests write a JSON built by update(),
 * trigger a check at startup or through ForceUpdateManager.checkUpdate, wait on the main looper
 * for a ForceUpdateDialog, and check its texts, whether it can be cancelled, and its download
 * requests. WebView tests pick the system WebView version before MainActivity starts and look for
 * a WebViewUpdateDialog.
 */
package com.drarorex.zjd300Android;

import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarorex.zjd300Android.update.ForceUpdateDialog;
import com.drarorex.zjd300Android.update.ForceUpdateManager;
import com.drarorex.zjd300Android.update.WebViewUpdateDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import static com.drarorex.zjd300Android.AnalyticsConversionTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 app update, J21 WebView kernel upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class UpdateTest {
    private static final String APK = "https://update.example/apk/zjd300.apk";
    /**
     * JUnit builds a new instance for each test, so each test gets its own id for file names and
     * description text.
     */
    private final String id = UUID.randomUUID().toString().substring(0, 8);

    @Test
    public void newerVersionAtStartShowsDialogAndUpdateDownloadsTheApk() throws Exception {
        // The startup check fetches the shared version.json, so its content on disk is saved here
        // and PUT back in the finally block, and later tests see it unchanged.
        String original = new String(Files.readAllBytes(Paths.get("stubs/server/files/update.example/apk/version.json")),
                StandardCharsets.UTF_8);
        ForceUpdateDialog dialog;
        try {
            http("PUT", "https://update.example/apk/version.json", update("1.6.0", 0));
            TestApp.startAgreed();
            // This only waits; the dialog is asserted after the file is restored.
            TestApp.waitFor(() -> shown(ForceUpdateDialog.class) != null);
        } finally {
            http("PUT", "https://update.example/apk/version.json", original);
        }
        dialog = shown(ForceUpdateDialog.class);
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version)).getText().toString().contains("1.6.0"));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString().contains("text_" + id));
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_update).performClick();
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // The dialog's downloader keeps the id of the DownloadManager request it enqueued, and the
        // shadow looks up that request by id.
        DownloadManager.Request request = shadowOf(downloads).getRequest(dialog.getApkDownloader().downloadId);
        assertEquals(APK, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/update.apk"));
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        MainActivity activity = TestApp.startAgreed().get();
        // A per-test file with force 1 is checked directly, so the shared version.json is left
        // alone.
        http("PUT", "https://update.example/apk/" + id + ".json", update("2.0.0", 1));
        ForceUpdateManager.checkUpdate(activity, "https://update.example/apk/" + id + ".json");
        assertTrue(TestApp.waitFor(() -> shown(ForceUpdateDialog.class) != null));
        ForceUpdateDialog dialog = shown(ForceUpdateDialog.class);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A failed download, and one the user cancels from the notification, give the update button back.
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        View button = dialog.findViewById(R.id.btn_update);
        View progress = dialog.findViewById(R.id.layout_progress);
        button.performClick();
        // Marking the request failed makes DownloadManager report a failure, and the test then
        // waits until the button is visible and the progress layout is gone.
        shadowOf(shadowOf(downloads).getRequest(dialog.getApkDownloader().downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        assertTrue(TestApp.waitFor(() -> button.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, progress.getVisibility());
        button.performClick();
        // Removing the download by id is what a cancel from the notification does.
        downloads.remove(dialog.getApkDownloader().downloadId);
        assertTrue(TestApp.waitFor(() -> button.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void olderVersionsShowNothing() throws Exception {
        MainActivity activity = TestApp.startAgreed().get();
        for (String older : new String[] {"1.4.0", "0.7.0"}) {
            String file = id + "-" + older + ".json";
            http("PUT", "https://update.example/apk/" + file, update(older, 1));
            ForceUpdateManager.checkUpdate(activity, "https://update.example/apk/" + file);
            // The server's record of requests for this path is a JSON array, and a length over 2
            // means more than "[]", so the app has fetched the file.
            assertTrue(TestApp.waitFor(() -> http("GET", "https://update.example/stub/records?path=/apk/" + file, null).length() > 2));
            // The fetch is recorded before the app handles the answer, so the looper runs ten more
            // rounds with pauses to give any dialog time to appear.
            for (int i = 0; i < 10; i++) {
                TestApp.waitFor(() -> true);
                Thread.sleep(50);
            }
            assertNull(older, shown(ForceUpdateDialog.class));
        }
    }

    @Test
    public void oldSystemWebViewIsUpgradedBeforeThePageLoads() {
        TestApp.agreePrivacy();
        // This is older than the 122 WebView that startAgreed sets.
        PageShadow.useSystemWebView("90.0.0.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewUpdateDialog dialog = shown(WebViewUpdateDialog.class);
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version)).getText().toString().contains("90.0.0.0"));
        assertNull(TestApp.webView(activity));

        dialog.findViewById(R.id.btn_update).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.webView(activity) != null
                && shadowOf(TestApp.webView(activity)).getLastLoadedUrl() != null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoredActivityBehindTheUpgradeDialogStillLoadsThePage() {
        TestApp.agreePrivacy();
        PageShadow.useSystemWebView("90.0.0.0");
        Bundle saved = new Bundle();
        // Saved state says the WebView was already loaded, as after a restore, but the page must
        // still load once the dialog's button is clicked.
        saved.putBoolean("isWebViewLoaded", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        shown(WebViewUpdateDialog.class).findViewById(R.id.btn_update).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.webView(activity) != null
                && shadowOf(TestApp.webView(activity)).getLastLoadedUrl() != null));
    }

    @Test
    public void newSystemWebViewLoadsThePageWithoutUpgrade() {
        MainActivity activity = TestApp.startAgreed().get();
        assertNotNull(shadowOf(TestApp.webView(activity)).getLastLoadedUrl());
        assertNull(shown(WebViewUpdateDialog.class));
    }

    /**
     * verCode is always 99999, so verName decides whether a dialog shows: 1.6.0 and 2.0.0 do,
     * while 1.4.0 and 0.7.0 don't. A force value of 1 makes the dialog impossible to cancel.
     */
    private String update(String verName, int force) throws Exception {
        return new JSONObject().put("verName", verName).put("verCode", 99999).put("url", APK)
                .put("desc", "text_" + id).put("force", force).toString();
    }

    /**
     * Returns the first dialog of this type that is still showing, or null. Dialogs that were
     * shown and later dismissed are skipped.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) return type.cast(dialog);
        }
        return null;
    }
}
