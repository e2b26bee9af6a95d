/*
 * Robolectric tests checking that the game SDK's analytics events and conversion and attribution
 * reports reach the HTTP servers, which record what they receive. Each test inits the SDK with a
 * channel written into the app package's APP_CHANNEL_CODE meta-data. It then drives the SDK or the
 * page bridge and polls the server's /stub/records list through waitForRecord, or takes one
 * snapshot with count. The random id is appended to every account, event and channel name, so a
 * test matches only records carrying its own names. After each test the SDK is re-initialised with
 * the zjd300 channel.
 */
package com.drarorex.zjd300Android;

import android.app.Application;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.callback.InitCallBack;
import com.daltedex.network.utils.ServiceType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 analytics, J19 conversion and attribution. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AnalyticsConversionTest {
    /**
     * Eight characters of a random UUID; appended to names so a query cannot match records that
     * another test sent.
     */
    private final String id = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Runs after every test, so channels that whitelist tests put into the package meta-data do
     * not carry over to later tests.
     */
    @After
    public void appChannel() {
        initSdk("zjd300");
    }

    @Test
    public void eventCarriesDeviceSuperPropertiesAndAccount() throws Exception {
        initSdk("zjd300");
        WJGameSDK sdk = WJGameSDK.getInstance();
        sdk.setSuperProperties(new JSONObject().put("sp_" + id, "s"));
        sdk.YXLogin("acc_" + id);
        // The event is sent after setSuperProperties and YXLogin, and the checks below expect both
        // the super property and the account merged into it, next to the event's own property k.
        sdk.eventReport("ev_" + id, new JSONObject().put("k", "v"));

        // Polls data.example's /api/event records until one has this test's event_name, then
        // returns the newest such record.
        JSONObject event = waitForRecord("data.example", "/api/event", "event_name", "ev_" + id);
        JSONObject props = event.getJSONObject("properties");
        assertEquals("s", props.getString("sp_" + id));
        assertEquals("v", props.getString("k"));
        assertEquals(0, props.getInt("first_event"));
        assertEquals("acc_" + id, event.getString("account_id"));
        assertEquals("100001", event.getString("app_id"));
        // Device id, client time and zone offset vary with the host, so only their presence is
        // checked.
        assertTrue(event.has("device_id") && event.has("client_time") && event.has("zone_offset"));
    }

    @Test
    public void uncaughtExceptionBecomesAppCrash() throws Exception {
        initSdk("zjd300");
        // The exception escapes run(), so it goes to the thread's uncaught-exception handling,
        // which the test expects the SDK to report as an app_crash event.
        Thread thread = new Thread(() -> { throw new IllegalStateException("crash_" + id); });
        thread.start();
        // join makes the crash complete before polling starts.
        thread.join();
        // Every crash shares the event_name app_crash, so the extra "crash_"+id text selects this
        // test's crash.
        String extend = waitForRecord("data.example", "/api/event", "event_name", "app_crash", "crash_" + id)
                .getJSONObject("properties").getString("extend");
        assertTrue(extend.contains("IllegalStateException"));
    }

    @Test
    public void whitelistedChannelReportsDeviceOnceAndLoginWithRegister() throws Exception {
        String channel = "ch_" + id;
        // The config file is read from the stubs folder and the channel is added to the
        // conversion_sdk_whitelist of the "1.5.26013" entry.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/files/config.example/conf/0.json")), StandardCharsets.UTF_8));
        config.getJSONObject("1.5.26013").getJSONObject("config").put("conversion_sdk_whitelist", new JSONArray().put(channel));
        // The PUT serves the edited config at this channel's own path, so only init with this
        // channel sees the whitelist entry.
        http("PUT", "https://config.example/conf/" + channel + "/0.json", config.toString());
        initSdk(channel);
        TestApp.startAgreed();
        waitForRecord("attribution.example", "/api/attribution/device-activation", "channelcode", channel);
        // Waits until the flag is stored, so the second start below can find the activation
        // already reported.
        TestApp.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("daltedex_config_spmode", 0)
                .getBoolean("device_activation_reported", false));

        MainActivity second = TestApp.startAgreed().get();
        // The data field is itself a JSON string inside the JSON payload, hence the doubled
        // escaping; is_register true should produce both a login report and a register report.
        TestApp.bridge(second).reportConversionData("{\"data_type\":\"log_in\",\"data\":\"{\\\"app_account\\\":\\\"acc_"
                + id + "\\\",\\\"is_register\\\":true}\"}");
        waitForRecord("attribution.example", "/api/attribution/report-login", "account", "acc_" + id);
        waitForRecord("attribution.example", "/api/attribution/report-register", "account", "acc_" + id);
        // Exactly one activation record, although the app started twice: the second start must not
        // report the device again.
        assertEquals(1, count("attribution.example", "/api/attribution/device-activation", "channelcode", channel));
        // REPORTED collects the conversion events the helper was given; its text must hold a
        // register event for this account.
        assertTrue(ConvertReportHelper.REPORTED.toString().contains("\"event\":\"register\",\"params\":{\"app_account\":\"acc_" + id));
        // A returning player's login is no new login.
        TestApp.bridge(second).reportConversionData("{\"data_type\":\"log_in\",\"data\":\"{\\\"app_account\\\":\\\"old_"
                + id + "\\\"}\"}");
        waitForRecord("attribution.example", "/api/attribution/report-login", "account", "old_" + id);
        // The returning account's login carries is_new_login false and the method phone.
        assertTrue(ConvertReportHelper.REPORTED.toString().contains("\"app_account\":\"old_" + id + "\",\"method\":\"phone\",\"is_new_login\":false"));

        // A pay that fails (no Alipay on the device) is reported as a failed purchase.
        String link = "https://pay.example/h5pay?order=" + id;
        // The order id also serves as the suffix of the expected content_id pid_ + id below.
        TestApp.bridge(second).payOrder("{\"outTradeNo\":\"" + id + "\",\"paymentMethod\":\"alipay\",\"prepayLink\":\"" + link + "\"}");
        PayOrderTest.redirectToAlipay(PayOrderTest.payActivity(second, link));
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the match back.
        JSONObject[] purchase = new JSONObject[1];
        assertTrue(TestApp.waitFor(() -> {
            // Reads REPORTED under its own lock; if several events match, the last one in the list
            // is kept.
            synchronized (ConvertReportHelper.REPORTED) {
                for (JSONObject event : ConvertReportHelper.REPORTED) {
                    if (event.toString().contains("\"content_id\":\"pid_" + id + "\"")) purchase[0] = event;
                }
            }
            return purchase[0] != null;
        }));
        // The failed payment must be reported with is_success false.
        assertFalse(purchase[0].getJSONObject("params").getBoolean("is_success"));
    }

    @Test
    public void channelOutsideWhitelistReportsNothing() throws Exception {
        String channel = "other_" + id;
        initSdk(channel);
        MainActivity activity = TestApp.startAgreed().get();
        TestApp.bridge(activity).reportConversionData("{\"data_type\":\"log_in\",\"data\":\"{\\\"app_account\\\":\\\"acc_"
                + id + "\\\",\\\"is_register\\\":true}\"}");
        // A later report through the same client marks when the earlier ones would have arrived.
        WJGameSDK.getInstance().onReportLogin("https://attribution.example", "mark_" + id);
        waitForRecord("attribution.example", "/api/attribution/report-login", "account", "mark_" + id);
        // Neither an activation nor the login for acc_ may have arrived for a channel outside the
        // whitelist.
        assertEquals(0, count("attribution.example", "/api/attribution/device-activation", "channelcode", channel));
        assertEquals(0, count("attribution.example", "/api/attribution/report-login", "account", "acc_" + id));
    }

    /** Inits the SDK as the game does, with the channel the app package carries. */
    private static void initSdk(String channel) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APP_CHANNEL_CODE", channel);
        WJGameSDK.getInstance().init(app, ServiceType.DEBUG, true, new InitCallBack() {
            @Override public void onSuccess() {}
            @Override public void onFail(String msg) {}
        });
    }

    /** The latest record of the stand-in server at path whose key has the value (and whose text has the extra). */
    static JSONObject waitForRecord(String host, String path, String key, String value, String... extra) throws Exception {
        for (int i = 0; i < 100; i++) {
            JSONArray records = new JSONArray(http("GET", "https://" + host + "/stub/records?path=" + path, null));
            for (int r = records.length() - 1; r >= 0; r--) {
                JSONObject record = records.optJSONObject(r);
                // optString gives an empty string for a missing key, so records without the key
                // never equal a non-empty value.
                if (record != null && value.equals(record.optString(key))
                        && (extra.length == 0 || record.toString().contains(extra[0]))) return record;
            }
            TestApp.waitFor(() -> true);
            Thread.sleep(100);
        }
        throw new AssertionError("no record at " + path + " with " + key + "=" + value);
    }

    /**
     * A single fetch with no polling: it counts only what has already arrived, so callers first
     * wait for a later record that marks delivery.
     */
    static int count(String host, String path, String key, String value) throws Exception {
        JSONArray records = new JSONArray(http("GET", "https://" + host + "/stub/records?path=" + path, null));
        int n = 0;
        for (int r = 0; r < records.length(); r++) {
            JSONObject record = records.optJSONObject(r);
            if (record != null && value.equals(record.optString(key))) n++;
        }
        return n;
    }

    /**
     * Sends an optional UTF-8 body and returns the response as a string. HttpURLConnection throws
     * IOException for error statuses, and any IOException comes back as an IllegalStateException
     * carrying the URL.
     */
    static String http(String method, String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                // Copies the response in 8 KB chunks until read returns -1.
                for (int n; (n = in.read(buf)) != -1; ) data.write(buf, 0, n);
            }
            return data.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(url, e);
        }
    }
}
