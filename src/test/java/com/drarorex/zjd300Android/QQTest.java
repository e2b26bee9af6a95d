/*
 * Plays QQ login and QQ share from the page: each test calls the bridge, opens the QQ activity the
 * bridge started through Platform, and answers that activity's request to QQ with qqAnswers. start
 * runs before every test, clears PageShadow's record, starts the main activity after the privacy
 * agreement and waits for the QQ SDK init to report code 1000. Results are then awaited with
 * Platform.pageGot, which needs a single recorded script to contain every given part. The QQ
 * package is installed only by the tests or steps that need it, so a login can first run with QQ
 * missing.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J7 QQ login and J8 QQ share from the page; a test plays the QQ app by returning its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class QQTest {
    /**
     * The application whose package manager installQQ writes to.
     */
    private Application app;
    /**
     * The main activity's bridge; every test calls QQ login and share through it.
     */
    private MainActivity.WebAppInterface page;

    @Before
    public void start() {
        // Clearing first stops pageGot from matching init or result scripts recorded by earlier
        // tests.
        synchronized (PageShadow.SENT) { PageShadow.SENT.clear(); }
        app = RuntimeEnvironment.getApplication();
        page = TestApp.bridge(TestApp.startAgreed().get());
        page.initQQSdk();
        assertNotNull(Platform.pageGot("onQQSdkInitResult(", "\"code\":1000"));
    }

    @Test
    public void loginWithoutQQThenCancelThenSuccessReachThePage() {
        page.qqLogin();
        Platform.open(QQLoginActivity.class);
        // With no QQ package installed, the login activity answers fail with code 2005 on its own
        // and starts nothing for QQ to answer.
        assertNotNull(Platform.pageGot("onQQLoginResult(", "\"status\":\"fail\"", "\"code\":2005"));

        installQQ();
        page.qqLogin();
        // A canceled result from QQ becomes status cancel with code 1011 on the page.
        qqAnswers(Platform.open(QQLoginActivity.class), Activity.RESULT_CANCELED, null);
        assertNotNull(Platform.pageGot("onQQLoginResult(", "\"status\":\"cancel\"", "\"code\":1011"));

        String openId = "openid-" + UUID.randomUUID();
        String token = "token-" + UUID.randomUUID();
        page.qqLogin();
        // QQ's result extras are openid, access_token and expires_in; the page gets the token and
        // the openId taken from them.
        Intent result = new Intent().putExtra("openid", openId).putExtra("access_token", token)
                .putExtra("expires_in", "7776000");
        Intent request = qqAnswers(Platform.open(QQLoginActivity.class), Activity.RESULT_OK, result);
        // The login request the activity sent to QQ asks for the get_simple_userinfo scope.
        assertEquals("get_simple_userinfo", request.getStringExtra("scope"));
        assertNotNull(Platform.pageGot("onQQLoginResult(", "\"code\":1000", "\"token\":\"" + token + "\"",
                "\"openId\":\"" + openId + "\""));
    }

    @Test
    public void textAndWebPageSharesReachThePage() {
        installQQ();
        String text = "text-" + UUID.randomUUID();
        page.qqShareText(text);
        Intent request = qqAnswers(Platform.open(QQShareActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals(text, request.getStringExtra("summary"));
        assertNotNull(Platform.pageGot("onQQShareResult(", "\"success\":true", "\"code\":0"));

        // Both shares produce the same success script, so the record is cleared to keep the first
        // share's answer from satisfying the second wait.
        synchronized (PageShadow.SENT) { PageShadow.SENT.clear(); }
        String url = "https://h5.example/share/" + UUID.randomUUID();
        page.qqShareWebpage("title", "desc", url, "https://h5.example/icon.png");
        request = qqAnswers(Platform.open(QQShareActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals(url, request.getStringExtra("targetUrl"));
        assertEquals("title", request.getStringExtra("title"));
        assertNotNull(Platform.pageGot("onQQShareResult(", "\"success\":true", "\"code\":0"));
    }

    @Test
    public void shareAnswerAfterSecondsInQQReachesThePage() {
        installQQ();
        page.qqShareWebpage("title", "desc", "https://h5.example/share/" + UUID.randomUUID(), "");
        ActivityController<QQShareActivity> share = Platform.start(QQShareActivity.class);
        // Pausing plays QQ coming to the front, and the three seconds on the main looper let any
        // timer the activity started while paused run.
        share.pause(); // QQ is in front for 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // If the activity finished itself during that time, the platform's stop and destroy are
        // played before QQ's late answer is delivered.
        if (share.get().isFinishing()) share.stop().destroy(); // as the platform ends a finished activity
        qqAnswers(share.get(), Activity.RESULT_OK, new Intent());
        assertNotNull(Platform.pageGot("onQQShareResult(", "\"success\":true", "\"code\":0"));
        // No script holds code 2004, so the delay in QQ did not produce a second, failing answer
        // alongside the success.
        assertNull(PageShadow.find("\"code\":2004"));
    }

    private void installQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The ApplicationInfo carries the same package name as the PackageInfo.
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /** Plays the QQ app: takes the activity's request to QQ and returns QQ's result to it. */
    private Intent qqAnswers(Activity activity, int resultCode, Intent data) {
        // Takes the request the activity started for a result; the assertion below requires that
        // it targets the QQ package.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        // receiveResult hands the result to the activity for the request's intent, as QQ returning
        // would.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }
}
