package com.drarorex.zjd300Android;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: one-key login from the page. Only the first test inits ShanYan (a process-wide flag); the
 * second works on a fresh MainActivity, whose own flag starts unset, so each passes alone and in the suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class OneKeyLoginTest {

    @Before
    public void clearPage() {
        synchronized (PageShadow.SENT) { PageShadow.SENT.clear(); }
    }

    @Test
    public void initBringsInitAndPrefetchResultsThenLoginBringsTheToken() {
        MainActivity activity = TestApp.startAgreed().get();
        TestApp.bridge(activity).initOneKeyLogin();
        Intent start = startedInitService();
        assertNotNull(start);
        // The platform runs the started service: here its start command is driven as the platform would.
        Robolectric.buildService(ShanYanInitService.class, start).create().startCommand(0, 1);
        assertTrue(TestApp.waitFor(() -> PageShadow.find("onOneKeyLoginPrefetchResult(") != null));
        assertTrue(PageShadow.find("onOneKeyLoginInitResult(").contains("{\"success\":true,\"code\":1022"));
        assertTrue(PageShadow.find("onOneKeyLoginPrefetchResult(").contains("{\"success\":true,\"code\":1022"));

        TestApp.bridge(activity).startOneKeyLogin();
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShanYanLoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(ShanYanLoginActivity.class, login).setup();
        assertTrue(TestApp.waitFor(() -> PageShadow.find("\"status\":\"success\"") != null));
        assertTrue(PageShadow.find("\"status\":\"success\"").matches(
                "window.onOneKeyLoginResult && window.onOneKeyLoginResult\\(\\{.*\"token\":\"[0-9a-f-]{36}\".*"));
    }

    @Test
    public void loginBeforeInitAnswersFailure2001() {
        MainActivity activity = TestApp.startAgreed().get();
        TestApp.bridge(activity).startOneKeyLogin();
        assertTrue(TestApp.waitFor(() -> PageShadow.find("onOneKeyLoginResult(") != null));
        assertTrue(PageShadow.find("onOneKeyLoginResult(").contains("{\"status\":\"fail\",\"code\":2001"));
    }

    /** The start of ShanYanInitService among the services the app asked to start, or null. */
    private static Intent startedInitService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ShanYanInitService.class.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }
}
