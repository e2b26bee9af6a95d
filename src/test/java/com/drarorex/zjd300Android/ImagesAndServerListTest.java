/*
 * Robolectric tests for images sent from the page and for the server list. Gallery saves are
 * checked through output streams registered on the content resolver's shadow for the MediaStore
 * rows it inserts. Loading-image updates are checked through the bg.jpg_version value in
 * ResourcePrefs, the bg.jpg file in the files directory, and the server's count of downloads.
 * ImageUriShadow records the URI the next start gives the static image, because that file URI
 * cannot be decoded here. The server-list test edits the shared config on the server and puts it
 * back before its assertions.
 */
package com.drarorex.zjd300Android;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J14 images (gallery save, loading image update) and J2 server list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadow.class, ImagesAndServerListTest.ImageUriShadow.class})
public class ImagesAndServerListTest {

    /** Keeps the URI an ImageView is given (decoding a file URI needs java.io opened to Robolectric). */
    @Implements(ImageView.class)
    public static class ImageUriShadow extends ShadowView {
        /**
         * The last URI given to setImageURI; null if it was never called.
         */
        Uri uri;

        /**
         * Replaces ImageView.setImageURI, so the image is only recorded and never decoded.
         */
        @Implementation
        protected void setImageURI(Uri uri) {
            this.uri = uri;
        }
    }

    @Test
    public void saveImageToGalleryFromUrlAndBase64() {
        MainActivity activity = TestApp.startAgreed().get();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream fromUrl = new ByteArrayOutputStream();
        ByteArrayOutputStream fromBase64 = new ByteArrayOutputStream();
        // The resolver shadow numbers inserted rows 1, 2, ... in order, so the URL save writes
        // into fromUrl and the base64 save into fromBase64.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), fromUrl);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), fromBase64);

        TestApp.bridge(activity).SaveImageToGallery("https://images.game.example/x.png", "x.png");
        assertTrue(TestApp.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast())));
        // The first four bytes must be the PNG signature, showing the downloaded file itself was
        // written.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(fromUrl.toByteArray(), 4));
        // The given file name becomes the display name of the first inserted row.
        assertEquals("x.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        // NO_WRAP keeps the base64 text on one line, so the data URL contains no line breaks; the
        // name is left empty.
        TestApp.bridge(activity).SaveImageToGallery("data:image/png;base64," + Base64.encodeToString(picture, Base64.NO_WRAP), "");
        // The second toast marks the end of the base64 save; the first came from the URL save.
        assertTrue(TestApp.waitFor(() -> fromBase64.size() > 0 && ShadowToast.shownToastCount() == 2));
        assertArrayEquals(picture, fromBase64.toByteArray());
    }

    @Test
    public void newerLoadingImageIsDownloadedAndShownAtTheNextStart() throws Exception {
        MainActivity first = TestApp.startAgreed().get();
        // A random file name, so this download is new to the image server.
        TestApp.bridge(first).CheckLoadingImgUpdate(loadingImage("bg" + UUID.randomUUID() + ".jpg", 2));
        assertTrue(TestApp.waitFor(() -> savedVersion(first) == 2));
        assertTrue(new File(first.getFilesDir(), "bg.jpg").length() > 0);

        MainActivity next = TestApp.startAgreed().get();
        // Shadow.extract returns this class's ImageUriShadow for the view, because the config
        // registers it for ImageView.
        ImageUriShadow shown = Shadow.extract(next.findViewById(R.id.staticImage));
        assertEquals(Uri.fromFile(new File(next.getFilesDir(), "bg.jpg")), shown.uri);
    }

    @Test
    public void theSameVersionIsDownloadedOnlyOnce() throws Exception {
        MainActivity activity = TestApp.startAgreed().get();
        String image = "bg" + UUID.randomUUID() + ".jpg";
        TestApp.bridge(activity).CheckLoadingImgUpdate(loadingImage(image, 3));
        assertTrue(TestApp.waitFor(() -> savedVersion(activity) == 3));
        TestApp.bridge(activity).CheckLoadingImgUpdate(loadingImage(image, 3));
        // Leaves 1.5 s for a second, unwanted download to reach the server before the count is
        // taken.
        Thread.sleep(1500);
        TestApp.waitFor(() -> true);
        // The server's records for this image path must hold a single download even though the
        // check ran twice.
        assertEquals(1, new JSONArray(http("GET", "https://images.game.example/stub/records?path=/loading/" + image, null)).length());
    }

    @Test
    public void anUnparsableLoadingImagePayloadChangesNothing() {
        MainActivity activity = TestApp.startAgreed().get();
        // Truncated JSON must leave ResourcePrefs empty and write no bg.jpg.
        TestApp.bridge(activity).CheckLoadingImgUpdate("[{\"name\":\"bg\",\"version\":");
        TestApp.waitFor(() -> true);
        assertTrue(activity.getSharedPreferences("ResourcePrefs", 0).getAll().isEmpty());
        assertFalse(new File(activity.getFilesDir(), "bg.jpg").exists());
    }

    @Test
    public void serverListLoadsTheChosenEnvironment() throws Exception {
        String path = "https://config.example/conf/zjd300/0.json";
        String original = http("GET", path, null);
        // The regex allows whitespace around the colon; if the config does not contain
        // show_serverlist false, the PUT leaves it unchanged.
        http("PUT", path, original.replaceAll("\"show_serverlist\"\\s*:\\s*false", "\"show_serverlist\": true"));
        MainActivity activity;
        // The original config is restored in finally, once the dialog has appeared or setup has
        // failed, so an assertion failure below cannot leave other tests reading the edited
        // config.
        try {
            // Privacy is agreed beforehand, so the latest alert dialog is the server list, not the
            // privacy prompt.
            TestApp.agreePrivacy();
            PageShadow.useSystemWebView("122.0.6261.64");
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            http("PUT", path, original);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3-开发环境", shadowOf(dialog).getItems()[3].toString());
        // No page loads until an environment is picked.
        assertNull(shadowOf(TestApp.webView(activity)).getLastLoadedUrl());

        shadowOf(dialog).clickOnItem(3);
        assertTrue(TestApp.waitFor(() -> shadowOf(TestApp.webView(activity)).getLastLoadedUrl() != null));
        // Item 3 must load the env3 page with a t query parameter.
        assertTrue(shadowOf(TestApp.webView(activity)).getLastLoadedUrl().startsWith("https://h5.example/env3/?t="));
    }

    private static String loadingImage(String image, int version) {
        return "[{\"name\":\"bg\",\"extraName\":\"jpg\",\"url\":\"https://images.game.example/loading/" + image
                + "\",\"version\":" + version + "}]";
    }

    // 0 when no version has been stored yet.
    private static int savedVersion(MainActivity activity) {
        return activity.getSharedPreferences("ResourcePrefs", 0).getInt("bg.jpg_version", 0);
    }

    /** A request to the stand-in server from the test. */
    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
