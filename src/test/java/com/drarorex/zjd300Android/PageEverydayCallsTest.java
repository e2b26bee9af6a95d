/*
 * Robolectric tests for the calls the page makes through MainActivity's AndroidInterface bridge.
 * They cover device, channel and version info; cached file serving, sizing and clearing; the
 * native input overlay; orientation and system bars; and back and exit handling. Answers to the
 * page are checked in PageShadow.SENT through PageShadow.find. That list is cleared before each
 * test, so a match can only come from the current test.
 */
package com.drarorex.zjd300Android;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J3 info, J13 cache, J15 input, J16 screen, J17 back and exit: the page's AndroidInterface calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PageEverydayCallsTest {

    @Before
    public void clearPage() {
        synchronized (PageShadow.SENT) { PageShadow.SENT.clear(); }
    }

    @Test
    public void infoCallsAnswerThePage() throws Exception {
        MainActivity activity = TestApp.startAgreed().get();
        MainActivity.WebAppInterface page = TestApp.bridge(activity);
        // getDeviceId both returns the id and pushes it to the page as a ReceiveDeviceId script.
        String id = page.getDeviceId();
        assertFalse(id.isEmpty());
        assertNotNull(PageShadow.find("window.ReceiveDeviceId('" + id + "');"));
        // A second call returns the same id.
        assertEquals(id, page.getDeviceId());
        assertEquals("zjd300", new JSONObject(page.getChannelInfo()).getString("channelcode"));
        assertEquals("100001", page.getYXAppId());
        page.GetVersion();
        assertNotNull(PageShadow.find("window.receiveVersion('1.5.26013',112);"));
        assertEquals(0, new JSONObject(page.getSafeAreaHost()).getInt("top"));
        // Scroll position 0 must leave the top safe-area fill hidden.
        page.onScrollChanged(0);
        TestApp.waitFor(() -> true);
        assertEquals(View.GONE, activity.findViewById(R.id.safeAreaTopFill).getVisibility());

        View loading = activity.findViewById(R.id.loadingGroup);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // notifyPageLoaded must hide the loading group, which is visible until then.
        page.notifyPageLoaded();
        TestApp.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void cachedFilesAreServedAndTheCacheIsSizedAndCleared() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webview_cache/img.game.example/js/app.js");
        cached.getParentFile().mkdirs();
        byte[] body = "a".repeat(4321).getBytes();
        Files.write(cached.toPath(), body);
        MainActivity activity = TestApp.startAgreed().get();
        WebView webView = TestApp.webView(activity);

        WebResourceResponse served = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, request("https://img.game.example/js/app.js"));
        // The .js file is served as application/javascript with its exact bytes.
        assertEquals("application/javascript", served.getMimeType());
        assertArrayEquals(body, served.getData().readAllBytes());
        // No cached copy exists for h5.example, so null lets the WebView fetch it normally.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("https://h5.example/js/app.js")));

        TestApp.bridge(activity).getCacheSize();
        TestApp.waitFor(() -> PageShadow.find("javascript:receiveCacheSize(") != null);
        // All non-digits are stripped from the script to leave the size; it is checked as at least
        // 4321 because other files may also be in the cache.
        String size = PageShadow.find("javascript:receiveCacheSize(").replaceAll("\\D", "");
        assertTrue(Long.parseLong(size) >= 4321);

        TestApp.bridge(activity).clearCache();
        assertTrue(TestApp.waitFor(() -> PageShadow.find("javascript:receiveClearCacheResult()") != null));
        // Clearing must delete the cached file and also clear the WebView's own cache.
        assertFalse(cached.exists());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void nativeInputSendsFinishAndCancelToThePage() {
        MainActivity activity = TestApp.startAgreed().get();
        TestApp.bridge(activity).startInput("hi", "text");
        TestApp.waitFor(() -> TestViews.find(activity, EditText.class) != null);
        EditText input = TestViews.find(activity, EditText.class);
        // The overlay is the EditText's parent, and its visibility shows whether input is open.
        View overlay = (View) input.getParent();
        assertEquals("hi", input.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        input.setText("it's");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The apostrophe is escaped in the script, so "it's" arrives as 'it\'s' inside the
        // single-quoted argument.
        assertNotNull(PageShadow.find("AndroidInterface.onInputFinish('it\\'s')"));
        assertEquals(View.GONE, overlay.getVisibility());

        TestApp.bridge(activity).startInput("x", "password");
        TestApp.waitFor(() -> input.hasFocus());
        // Only the class and variation bits are compared, masking out flags, and they must be
        // plain text with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                input.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Moving focus away from the input to the overlay must send onInputCancel.
        overlay.requestFocus();
        assertNotNull(PageShadow.find("AndroidInterface.onInputCancel()"));
    }

    @Test
    public void orientationAndFullScreen() {
        MainActivity activity = TestApp.startAgreed().get();
        View decor = activity.getWindow().getDecorView();
        // At start the navigation bar is hidden and the status bar is shown.
        assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
        assertTrue(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));

        TestApp.bridge(activity).setScreenOrientation("landscape");
        TestApp.waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Landscape also hides the status bar, and portrait brings it back.
        assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));

        TestApp.bridge(activity).setScreenOrientation("portrait");
        TestApp.waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
    }

    @Test
    public void backKeyAsksThePageThenGoesBackOrFinishes() {
        MainActivity activity = TestApp.startAgreed().get();
        WebView webView = TestApp.webView(activity);
        // The page is marked finished and given two history entries, so the WebView has somewhere
        // to go back to.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        shadowOf(webView).pushEntryToHistory("https://h5.example/shop");

        activity.onBackPressed();
        assertNotNull(PageShadow.find("window.handleAndroidBackButton()"));
        // The page answers that it handled back, so after 300 ms the WebView must not have gone
        // back.
        TestApp.bridge(activity).onBackButtonHandled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        activity.onBackPressed(); // the page does not answer in time: the WebView goes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed(); // not handled and no history left: the activity finishes
        // The answer comes after the activity already finished; goBack stays at the one earlier
        // call.
        TestApp.bridge(activity).onBackButtonHandled(false);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onBackButtonPressedAndExitAppFinish() {
        MainActivity first = TestApp.startAgreed().get();
        TestApp.bridge(first).onBackButtonPressed();
        TestApp.waitFor(first::isFinishing);
        assertTrue(first.isFinishing());

        MainActivity second = TestApp.startAgreed().get();
        SecurityManager before = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException so the test JVM keeps running;
        // checkPermission allows every other action.
        System.setSecurityManager(new SecurityManager() { // exitApp ends the process after finish()
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            TestApp.bridge(second).exitApp();
            fail("exitApp did not exit");
        } catch (SecurityException expected) {
            // exitApp must exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous security manager is put back even when the assertions fail.
            System.setSecurityManager(before);
        }
        assertTrue(second.isFinishing());
    }

    /**
     * A minimal GET request for a sub-resource, with no redirect, no gesture and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
