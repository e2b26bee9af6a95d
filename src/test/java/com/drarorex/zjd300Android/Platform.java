package com.drarorex.zjd300Android;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Plays the platform for activities the app starts, and waits for the page's answers. */
public final class Platform {
    private Platform() {}

    /** Builds the next started activity of the class, as the platform would start it. */
    public static <T extends Activity> T open(Class<T> cls) {
        return start(cls).get();
    }

    /** The next started activity of the class, set up (resumed), with its controller. */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for a script sent to the page that contains all parts; null if none came. */
    public static String pageGot(String... parts) {
        String[] found = new String[1];
        TestApp.waitFor(() -> {
            synchronized (PageShadow.SENT) {
                for (String s : PageShadow.SENT) {
                    boolean all = s != null;
                    for (String p : parts) all = all && s.contains(p);
                    if (all) found[0] = s;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
