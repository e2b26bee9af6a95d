/*
 * Covers push registration, local notifications and permission checks, all started through the
 * main activity's bridge after the privacy agreement. Answers to the page are read from
 * PageShadow's static record, which clearPage empties before each test so that count starts from
 * zero. Push is checked by the number of device-token scripts and by the view built by the in-app
 * handler taken from PushAgent. Notifications are checked by posting through the bridge, taking
 * the PendingIntent's saved intent and delivering it to the running activity as a tap would.
 * Permission answers come from permissions granted or denied on the application, plus a request
 * result the test delivers itself.
 */
package com.drarorex.zjd300Android;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushInAppMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 push, J11 local notification, J12 permissions, through AndroidInterface after the privacy agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PushNoticePermissionTest {

    @Before
    public void clearPage() {
        // SENT is static and outlives each test, so without clearing, count would include token
        // scripts from earlier tests.
        synchronized (PageShadow.SENT) { PageShadow.SENT.clear(); }
    }

    /**
     * Counts recorded URLs and scripts containing the text, holding the same lock PageShadow takes
     * when it adds to the list.
     */
    private static int count(String text) {
        synchronized (PageShadow.SENT) {
            return (int) PageShadow.SENT.stream().filter(s -> s != null && s.contains(text)).count();
        }
    }

    @Test
    public void pushRegistersAgainAfterDisableAndItsInAppViewShowsThePush() throws Exception {
        MainActivity activity = TestApp.startAgreed().get();
        TestApp.bridge(activity).InitPushSdk();
        assertTrue(TestApp.waitFor(() -> count("window.receiveDeviceToken(") == 1));
        // The token must be exactly 32 lowercase hexadecimal characters in quotes, with nothing
        // else in the script.
        assertTrue(PageShadow.find("window.receiveDeviceToken(").matches("window\\.receiveDeviceToken\\(\"[0-9a-f]{32}\"\\);"));

        TestApp.bridge(activity).DisablePushSdk();
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.bridge(activity).InitPushSdk();
        // A second token script after disable and init shows that init registers again instead of
        // treating the push service as already set up.
        assertTrue(TestApp.waitFor(() -> count("window.receiveDeviceToken(") == 2));

        // An incoming in-app push, played through the handler PushHelper.setting gave the push service.
        Field f = PushAgent.class.getDeclaredField("inAppHandler");
        // inAppHandler is private in PushAgent, so reflection is the only way to get the handler
        // the app gave the push service.
        f.setAccessible(true);
        UMessage msg = new UMessage(new JSONObject("{\"body\":{\"title\":\"Gift\",\"text\":\"Come back\"}}"));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the check on lp.height below shows that
        // getView replaced the wrap-content height with a fixed size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        View view = ((UPushInAppMessageHandler) f.get(PushAgent.getInstance(activity))).getView(activity, msg, lp);
        assertEquals("Gift", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Come back", ((TextView) view.findViewById(R.id.notification_content)).getText().toString());
        assertTrue(lp.height > 0);
    }

    @Test
    public void pushAnswerAfterTheGameClosedIsDropped() {
        ActivityController<MainActivity> controller = TestApp.startAgreed();
        TestApp.bridge(controller.get()).InitPushSdk();
        // The activity is destroyed before the looper runs the registration's answer, and idle
        // then runs anything still pending.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Zero token scripts means that an answer arriving after destroy is dropped and not sent
        // to the page.
        assertEquals(0, count("window.receiveDeviceToken("));
    }

    @Test
    public void tappedNotificationBringsItsParamToThePage() {
        ActivityController<MainActivity> controller = TestApp.startAgreed();
        MainActivity activity = controller.get();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // POST_NOTIFICATIONS is not granted yet, so the bridge reports false and the notice below
        // posts nothing.
        assertFalse(TestApp.bridge(activity).isNotificationPermissionGranted());
        TestApp.bridge(activity).ShowNoticeByString(7, "{\"param\":\"quest\"}", "Your energy is full");
        assertEquals(0, shadowOf(nm).size());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(TestApp.bridge(activity).isNotificationPermissionGranted());
        TestApp.bridge(activity).ShowNoticeByString(7, "{\"param\":\"quest\"}", "Your energy is full");
        // The notice is posted under the id passed to ShowNoticeByString, here 7.
        Notification n = shadowOf(nm).getNotification(7);
        assertNotNull(n);
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());

        // getSavedIntent returns the intent inside the notice's PendingIntent; delivering it with
        // newIntent plays a tap while MainActivity is still running.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        controller.newIntent(opened);
        // The value of the param field in the notice's JSON, quest, is what reaches
        // window.FromApp.
        assertTrue(TestApp.waitFor(() -> PageShadow.find("window.FromApp(\"quest\");") != null));
    }

    @Test
    public void eachTappedNotificationBringsItsOwnParam() {
        ActivityController<MainActivity> controller = TestApp.startAgreed();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Two notices with different ids and params are posted before either is tapped.
        TestApp.bridge(controller.get()).ShowNoticeByString(31, "{\"param\":\"stamina_full\"}", "Stamina is full");
        TestApp.bridge(controller.get()).ShowNoticeByString(32, "{\"param\":\"mail\"}", "New mail");
        Notification first = shadowOf(controller.get().getSystemService(NotificationManager.class)).getNotification(31);
        // Tapping the first notice must still give its own param; if the second notice's
        // PendingIntent had replaced the first one's extras, the page would get mail instead.
        controller.newIntent(shadowOf(first.contentIntent).getSavedIntent());
        assertTrue(TestApp.waitFor(() -> PageShadow.find("window.FromApp(\"stamina_full\");") != null));
    }

    @Test
    public void grantedAndDeniedCameraAnswerTheirState() {
        MainActivity activity = TestApp.startAgreed().get();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestApp.bridge(activity).checkCameraPermission();
        // A granted camera is answered at once with request code 1001 and state 0, without any
        // permission request.
        assertTrue(TestApp.waitFor(() -> PageShadow.find("window.onPermissionCheckResult(1001,0);") != null));

        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        TestApp.bridge(activity).checkCameraPermission();
        // The wait result is not asserted here; the next line fails anyway if no request was made.
        TestApp.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The test plays the system's answer to the request by calling onRequestPermissionsResult
        // itself with a denial.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied request is answered with state 2 under the same request code 1001.
        assertTrue(TestApp.waitFor(() -> PageShadow.find("window.onPermissionCheckResult(1001,2);") != null));
    }
}
