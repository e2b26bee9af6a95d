package com.drarorex.zjd300Android;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user who agreed to the privacy terms, and waits on the main looper. */
public final class TestApp {
    private TestApp() {}

    /** Runs the main looper until the condition holds (the app's background work posts back to it). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void agreePrivacy() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrivacyPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("PrivacyPermissionAgreed", true).commit();
    }

    /** MainActivity after the privacy agreement, with a new system WebView and the page loaded. */
    public static ActivityController<MainActivity> startAgreed() {
        agreePrivacy();
        PageShadow.useSystemWebView("122.0.6261.64");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> webView(controller.get()) != null && shadowOf(webView(controller.get())).getLastLoadedUrl() != null);
        return controller;
    }

    public static WebView webView(MainActivity activity) {
        return TestViews.find(activity, WebView.class);
    }

    /** The page's AndroidInterface object of MainActivity. */
    public static MainActivity.WebAppInterface bridge(MainActivity activity) {
        return (MainActivity.WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("AndroidInterface");
    }
}
