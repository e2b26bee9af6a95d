/*
 * Tests the in-app browser WebViewActivity and the ShellAPI object it gives its page. open()
 * starts the browser on a fixed URL, shell() takes ShellAPI from its WebView, and lastScript()
 * reads the last JavaScript the activity evaluated, which is how the tests see what the page was
 * told. One test follows MainActivity's bridge through the start intent, the keep-alive foreground
 * service and close. The others check device and memory figures and the native text input.
 */
package com.drarorex.zjd300Android;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the in-app browser WebViewActivity and its ShellAPI. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class WebViewActivityTest {
    private static final String URL = "https://h5.example/activity.html";

    private static ActivityController<WebViewActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, URL);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebViewActivity.WebAppInterface shell(WebViewActivity browser) {
        return (WebViewActivity.WebAppInterface) shadowOf(browser.webView).getJavascriptInterface("ShellAPI");
    }

    private static String lastScript(WebViewActivity browser) {
        return shadowOf(browser.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void openWebViewRunsTheBrowserWithTheKeepAliveServiceUntilClose() {
        MainActivity main = TestApp.startAgreed().get();
        TestApp.bridge(main).openWebView(URL);
        // The test waits on the looper for the start intent and then builds the browser from that
        // intent.
        assertTrue(TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        WebViewActivity browser = controller.get();
        assertEquals(URL, shadowOf(browser.webView).getLastLoadedUrl());
        WebSettings settings = browser.webView.getSettings();
        // The browser must block mixed content and any cross access from file URLs.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        // A finished page load tells the page nothing about a pay.
        shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, URL);
        assertFalse(lastScript(browser).contains("onPayResult"));

        Application app = RuntimeEnvironment.getApplication();
        // Opening the browser started the keep-alive service, which must run in the foreground as
        // a data-sync service with a notification on an existing channel.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ProcessKeepAliveService.class.getName(), service.getComponent().getClassName());
        ProcessKeepAliveService keepAlive = Robolectric.buildService(ProcessKeepAliveService.class, service).create().get();
        assertNotNull(shadowOf(keepAlive).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, keepAlive.getForegroundServiceType());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(shadowOf(keepAlive).getLastForegroundNotification().getChannelId()));
        // Sending the app to the background keeps the service.
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // A null here means that no service stop was recorded.
        assertNull(shadowOf(app).getNextStoppedService());

        // After close finishes the activity, pausing it must evaluate ShellAPI.onBackground(), and
        // the service stop is checked after destroy.
        shell(browser).close();
        assertTrue(TestApp.waitFor(browser::isFinishing));
        controller.pause();
        assertEquals("ShellAPI.onBackground()", lastScript(browser));
        controller.stop().destroy();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ProcessKeepAliveService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void deviceParamsAndMemoryFigures() throws Exception {
        // The device: 4 GB of RAM, 1 GB available.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns megabytes into bytes: 4096 << 20 is 4 GB and 1024 << 20 is 1 GB,
        // and the shell reports them back as 4096 and 1024 megabytes.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        WebViewActivity.WebAppInterface shell = shell(open().get());

        JSONObject device = new JSONObject(shell.getDeviceParams());
        assertEquals(35, device.getInt("sdkInt"));
        assertTrue(device.getString("model").length() > 0);
        assertTrue(device.getJSONArray("abis").length() > 0);
        assertEquals(4096f, (float) device.getDouble("totalMemory"), 0.01f);
        assertEquals(4096f, shell.getTotalMemory(), 0.01f);
        assertEquals(1024f, shell.getAvailableMemory(), 0.01f);
        assertTrue(shell.getAppMemoryUsage() > 0);
    }

    @Test
    public void startInputFinishReachesThePage() {
        WebViewActivity browser = open().get();
        // The second argument picks the input type: text here, and password further down.
        shell(browser).startInput("", "text");
        // The input view appears only after work on the main looper runs, so the test waits for
        // it.
        assertTrue(TestApp.waitFor(() -> TestViews.find(browser, EditText.class) != null));
        EditText input = TestViews.find(browser, EditText.class);
        assertEquals(View.VISIBLE, ((View) input.getParent()).getVisibility());

        input.setText("it's");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The typed apostrophe is escaped inside the script's single-quoted string, so it's
        // becomes 'it\'s', and Done also hides the input's parent.
        assertEquals("ShellAPI.onInputFinish('it\\'s')", lastScript(browser));
        assertEquals(View.GONE, ((View) input.getParent()).getVisibility());

        shell(browser).startInput("", "password");
        // The same EditText is reused and gets a password transformation.
        assertTrue(TestApp.waitFor(() -> input.getTransformationMethod() instanceof PasswordTransformationMethod));
    }
}
