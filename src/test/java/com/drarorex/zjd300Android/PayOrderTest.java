package com.drarorex.zjd300Android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltedex.gamesdk.activity.DalteDexAliH5PayActivity;
import com.daltedex.gamesdk.activity.DalteDexWechaeH5PayActivity;
import com.daltedex.gamesdk.dialog.DalteDexTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: pay from the page (AndroidInterface and ShellAPI payOrder, the H5 pay activities). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PayOrderTest {
    /**
     * Each test appends its order number, so every prepay link is distinct and can be compared
     * exactly.
     */
    private static final String LINK = "https://pay.example/h5pay?order=";

    /**
     * Builds the order JSON by plain concatenation with no escaping, so the values must not
     * contain quotes or backslashes; order("n2", "wechat", LINK + "n2") gives
     * {"outTradeNo":"n2","paymentMethod":"wechat","prepayLink":"<LINK>n2"}.
     */
    private static String order(String no, String method, String link) {
        return "{\"outTradeNo\":\"" + no + "\",\"paymentMethod\":\"" + method + "\",\"prepayLink\":\"" + link + "\"}";
    }

    /** The pay activity the order started from the given activity, set up with the started intent. */
    static Activity payActivity(Activity from, String link) {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it once the wait succeeds.
        assertTrue(TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the Alipay activity class is accepted, so this helper suits alipay orders only; the
        // WeChat case builds its activity directly.
        assertEquals(DalteDexAliH5PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("PAY_URL"));
        // setup runs create, start and resume, and the checks below rely on the activity having
        // loaded PAY_URL and shown its loading dialog by then.
        Activity pay = Robolectric.buildActivity(DalteDexAliH5PayActivity.class, intent).setup().get();
        assertEquals(link, shadowOf(TestViews.find(pay, WebView.class)).getLastLoadedUrl());
        return pay;
    }

    /**
     * Resolves the view id from its name in the app package at run time and looks it up inside the
     * dialog's own view tree.
     */
    private static View find(Dialog dialog, String name) {
        return dialog.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The pay page redirects to alipays://; without Alipay the page gets the failed order. */
    static void redirectToAlipay(Activity pay) {
        // The redirect is played by calling the pay WebView's client directly; a true result means
        // the client handled the alipays URL itself instead of letting the WebView load it.
        WebView payView = TestViews.find(pay, WebView.class);
        assertTrue(shadowOf(payView).getWebViewClient()
                .shouldOverrideUrlLoading(payView, "alipays://platformapi/startapp?appId=20000067"));
    }

    /** What reached the page for the order, or null. */
    private static String result(String no) {
        // Quoting the key with a space after the colon matches only the result script; the pay
        // link, which PageShadow also records and which holds the same order number, never
        // contains it.
        return PageShadow.find("\"outTradeNo\": \"" + no + "\"");
    }

    @Test
    public void aliOrderOpensThePayPageAndAlipayRedirectWithoutAlipayFails() {
        // startAgreed gives the main activity after the privacy agreement, so payOrder is allowed
        // to run.
        MainActivity main = TestApp.startAgreed().get();
        String no = "ali-" + System.nanoTime();
        TestApp.bridge(main).payOrder(order(no, "alipay", LINK + no));
        Activity pay = payActivity(main, LINK + no);
        // The latest dialog at this point is the loading dialog the pay activity opened during
        // setup.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在加载中...", ((TextView) find(loading, "daltedex_define_tips")).getText().toString());

        redirectToAlipay(pay);
        // The answer may arrive after the redirect call returns, so it is polled before it is
        // read.
        assertTrue(TestApp.waitFor(() -> result(no) != null));
        String result = result(no);
        // Passing the script as the assertion message shows the full answer when the expected
        // failure prefix is missing.
        assertTrue(result, result.contains("window.onPayResult({\"success\": false, \"code\": 1000"));
        assertTrue(pay.isFinishing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void webErrToastButtonFailsThePayWith1001() throws Exception {
        MainActivity main = TestApp.startAgreed().get();
        String no = "err-" + System.nanoTime();
        TestApp.bridge(main).payOrder(order(no, "alipay", LINK + no));
        Activity pay = payActivity(main, LINK + no);

        // The page's JavaScript interface is fetched by its registered name and WebErrToast is
        // called through reflection, as a script in the pay page would call it; setAccessible lets
        // the call go through even if the interface class is not public.
        Object js = shadowOf(TestViews.find(pay, WebView.class)).getJavascriptInterface("JumpSDKJS");
        Method toast = js.getClass().getMethod("WebErrToast", String.class);
        toast.setAccessible(true);
        toast.invoke(js, "订单已失效");
        // Running the main looper for 200 ms lets the work the interface posted show the tips
        // dialog before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof DalteDexTipsDialog && tips.isShowing());
        assertEquals("订单已失效", ((TextView) find(tips, "daltedex_tips_content")).getText().toString());
        // The error tip alone sends nothing to the page; the answer only goes out when the button
        // is pressed.
        assertNull(result(no));

        find(tips, "daltedex_tips_bt").performClick();
        assertTrue(TestApp.waitFor(() -> result(no) != null));
        // The page receives code 1001 with the toast's own message appended to a fixed prefix.
        assertTrue(result(no).contains("\"code\": 1001, \"error\": \"支付异常:订单已失效\""));
        assertTrue(pay.isFinishing());
        assertFalse(tips.isShowing());
    }

    @Test
    public void backOnTheFirstPayPageCancelsThePayWith1011() {
        MainActivity main = TestApp.startAgreed().get();
        String ali = "back-" + System.nanoTime(), wx = "back-wx-" + System.nanoTime();
        TestApp.bridge(main).payOrder(order(ali, "alipay", LINK + ali));
        // Back on the first pay page cancels the pay, and the page gets code 1011.
        payActivity(main, LINK + ali).onBackPressed();
        assertTrue(TestApp.waitFor(() -> result(ali) != null));
        assertTrue(result(ali), result(ali).contains("\"code\": 1011"));

        // Installing a package named com.tencent.mm makes the WeChat order take the pay path; the
        // test that follows shows that without it the same order is refused with -4.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        TestApp.bridge(main).payOrder(order(wx, "wechat", LINK + wx));
        assertTrue(TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        // Built straight from the started intent because payActivity only accepts the Alipay
        // class.
        Robolectric.buildActivity(DalteDexWechaeH5PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().onBackPressed();
        assertTrue(TestApp.waitFor(() -> result(wx) != null));
        assertTrue(result(wx), result(wx).contains("\"code\": 1011"));
    }

    @Test
    public void ordersThatCannotPayAnswerThePageAndOpenNothing() {
        MainActivity main = TestApp.startAgreed().get();
        WebView page = TestApp.webView(main);
        // The order has no prepayLink, and the page is answered with code -2 instead of a pay
        // activity starting.
        TestApp.bridge(main).payOrder("{\"outTradeNo\":\"n1\",\"paymentMethod\":\"alipay\"}");
        // These refusals are read from the main page's last evaluated script, and their text has
        // no quotes around the key, unlike the answers that come back from the pay activities.
        assertTrue(TestApp.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("code: -2")));
        // No WeChat app on this device.
        TestApp.bridge(main).payOrder(order("n2", "wechat", LINK + "n2"));
        assertTrue(TestApp.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("code: -4")));
        // Neither refused order queued any activity start.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shellApiPayOrderReachesTheBrowserPage() {
        // The browser activity needs the privacy agreement but not the main activity, so the
        // agreement is stored directly.
        TestApp.agreePrivacy();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, "https://h5.example/shop.html");
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // ShellAPI is the interface the browser activity registers on its WebView; the cast fixes
        // its type to WebViewActivity.WebAppInterface.
        WebViewActivity.WebAppInterface shell =
                (WebViewActivity.WebAppInterface) shadowOf(browser.webView).getJavascriptInterface("ShellAPI");
        String no = "shell-" + System.nanoTime();
        shell.payOrder(order(no, "alipay", LINK + no));
        redirectToAlipay(payActivity(browser, LINK + no));
        // The failed-pay answer goes back to the browser's own WebView, the one that placed the
        // order, so its last evaluated script is checked instead of the main page.
        assertTrue(TestApp.waitFor(() -> String.valueOf(shadowOf(browser.webView).getLastEvaluatedJavascript())
                .contains("window.onPayResult({\"success\": false, \"code\": 1000")));
        assertTrue(shadowOf(browser.webView).getLastEvaluatedJavascript().contains(no));
    }
}
