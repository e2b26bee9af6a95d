/*
 * Runs the game's account and pay calls through WJGameSDK and checks the answer each call gives
 * its callback. Every call goes through call, which hands the SDK one Answer object that
 * implements all the callback interfaces, waits for its first answer and returns it as text such
 * as "ok", "ok <value>" or "fail <code>". Verification codes are not seen by the app, so lastCode
 * asks the account host over HTTP for the code it last sent to a phone. Each test makes new random
 * phone numbers with newPhone so that accounts made by other tests do not clash. The SDK is a
 * shared singleton, set up before every test by initSdk.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.activity.DalteDexAliH5PayActivity;
import com.daltedex.gamesdk.activity.DalteDexWechaeH5PayActivity;
import com.daltedex.gamesdk.bean.JPayInfo;
import com.daltedex.gamesdk.callback.*;
import com.daltedex.network.utils.ServiceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23, J24: the game's account and pay calls through WJGameSDK, against the stand-in account host. */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest {
    /**
     * The identity number the host accepts; the one in the bad-ID case differs only in its last
     * digit and is refused with 8008.
     */
    private static final String ID_CARD = "110105199003071239";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WJGameSDK sdk = WJGameSDK.getInstance();

    @Before
    public void initSdk() {
        // Sets the SDK up the way the app does once privacy is agreed, before every test.
        MyApplication.initSDKAfterPrivacyAgreed(app);
    }

    @Test
    public void captchaPhoneLoginRefusesBadInputThenTokenLoginAndActivation() {
        // A five-digit number is refused with 8000 instead of getting a code.
        assertEquals("fail 8000", call(a -> sdk.getMobileVerificationCode(app, "12345", a)));
        String phone = newPhone();
        assertEquals("ok", call(a -> sdk.getMobileVerificationCode(app, phone, a)));
        // Appending 9 to the real code makes it wrong, and the login is refused with 811.
        assertEquals("fail 811", call(a -> sdk.onPhoneLogin(app, phone, lastCode(phone) + "9", a)));
        String token = login(phone);
        // Refreshing returns the same token that the login gave.
        assertEquals("ok " + token, call(a -> sdk.onRefreshToken(app, token, a)));
        assertEquals("ok", call(a -> sdk.onActivation(app, "CDK-" + phone, token, 0, a)));
    }

    @Test
    public void guestLoginThenTokenLogin() {
        String guest = call(a -> sdk.onGuestLogin(app, 1, a));
        assertTrue(guest, guest.matches("ok \\w+"));
        // substring(3) drops the "ok " prefix to get the guest token, and refreshing it must give
        // back the same answer.
        assertEquals(guest, call(a -> sdk.onRefreshToken(app, guest.substring(3), a)));
    }

    @Test
    public void withoutChannelCodeLoginsAndPayStillReachTheHost() {
        // The internal mutable package info lets the test change the app's metadata in place for
        // the SDK to read.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String channel = meta.getString("APP_CHANNEL_CODE");
        meta.remove("APP_CHANNEL_CODE");
        // The SDK is set up again after the key is removed, so it runs without the channel code.
        sdk.init(app, ServiceType.DEBUG, true, new Answer());
        try {
            String token = login(newPhone());
            assertEquals("ok " + token, call(a -> sdk.onRefreshToken(app, token, a)));
            assertTrue(call(a -> sdk.onGuestLogin(app, 1, a)).matches("ok \\w+"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            sdk.JPay(game, payInfo("T" + newPhone(), 0), new Answer());
            // Pay without a channel code still starts a pay activity.
            assertNotNull(shadowOf(game).getNextStartedActivity());
        } finally {
            // The finally block puts the code back and sets the SDK up again, so later tests run
            // with the channel code even when this one fails.
            meta.putString("APP_CHANNEL_CODE", channel);
            sdk.init(app, ServiceType.DEBUG, true, new Answer());
        }
    }

    @Test
    public void changeOfLoginPhone() {
        String old = newPhone(), now = newPhone();
        String token = login(old);
        assertEquals("ok", call(a -> sdk.getUpdatePhoneVerificationCode(app, token, now, a)));
        // The code for the change is read from the old phone, and the answer is a temporary token.
        String temp = call(a -> sdk.onUpdatePhoneVerification(app, token, now, lastCode(old), a));
        assertTrue(temp, temp.matches("ok \\w+"));
        // Completing the change with the temporary token keeps the login token unchanged.
        assertEquals("ok " + token, call(a -> sdk.onUpdatePhoneAccount(app, token, now, temp.substring(3), a)));
        assertTrue(call(a -> sdk.getThirdBindPhoneNumber(app, token, a)).contains(now));
    }

    @Test
    public void realNameAuthInEachFormAndBadNameOrIdCardFail() {
        String phone = newPhone(), other = newPhone(), third = newPhone();
        String token = login(phone);
        // The auth info is "ok <resultId> <phone>"; a result id of 0 shows that no real-name auth
        // has been done yet.
        assertEquals("ok 0 " + phone, call(a -> sdk.onGetAuthInfo(app, token, 1, a)));
        // A name in Latin letters is refused with 8007.
        assertEquals("fail 8007", call(a -> sdk.onRealNameAuth(app, token, 1, "Zhang San", ID_CARD, a)));
        assertEquals("fail 8008", call(a -> sdk.onRealNameAuth(app, token, 1, "张三", "110105199003071238", a)));
        assertEquals("ok", call(a -> sdk.onRealNameAuth(app, token, 1, "张三", ID_CARD, a)));
        // After a valid auth the result id becomes nonzero.
        assertTrue(call(a -> sdk.onGetAuthInfo(app, token, 1, a)).matches("ok [1-9]\\d* " + phone));

        assertEquals("ok", call(a -> sdk.doGetIdentityVerifCode(app, token, a)));
        // The three forms of onRealNameAuth use a code sent to the logged-in phone, a code sent to
        // another phone, and a third phone with its code; after the last one the auth info shows
        // the third phone.
        assertEquals("ok", call(a -> sdk.onRealNameAuth(app, token, "1", lastCode(phone), "李四", ID_CARD, a)));
        assertEquals("ok", call(a -> sdk.doGetIdentityVerifCode(app, token, other, a)));
        assertEquals("ok", call(a -> sdk.onRealNameAuth(app, token, "1", other, lastCode(other), "王五", ID_CARD, a)));
        assertEquals("ok", call(a -> sdk.doGetIdentityVerifCode(app, token, third, a)));
        assertEquals("ok", call(a -> sdk.onRealNameAuth(app, token, third, lastCode(third), a)));
        assertTrue(call(a -> sdk.onGetAuthInfo(app, token, 1, a)).endsWith(" " + third));
    }

    @Test
    public void thirdAccountPhoneUnbindBindAndQuery() {
        String phone = newPhone(), other = newPhone();
        String token = login(phone);
        assertEquals("ok", call(a -> sdk.getDeleteAccountVerification(app, token, a)));
        assertEquals("ok", call(a -> sdk.onDeleteAccountByPhoneVerification(app, token, lastCode(phone), a)));
        // Once the phone is removed by code, asking for the bound phone fails with 813.
        assertEquals("fail 813", call(a -> sdk.getThirdBindPhoneNumber(app, token, a)));
        assertEquals("ok", call(a -> sdk.getThirdBindPhoneVerificationByPhone(app, token, other, a)));
        assertEquals("ok", call(a -> sdk.onThirdBindPhoneVerification(app, token, other, lastCode(other), a)));
        assertTrue(call(a -> sdk.getThirdBindPhoneNumber(app, token, a)).contains(other));
    }

    @Test
    public void jPayOpensTheH5PayActivityAndTheResultReachesTheCallback() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String order = "T" + newPhone();
        Answer ali = new Answer();
        sdk.JPay(game, payInfo(order, 0), ali);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DalteDexAliH5PayActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("PAY_URL");
        // The pay URL must carry the order number, the pay type and InnerSource=zjd300 as query
        // parameters.
        assertTrue(url, url.startsWith("https://pt.service-two.example/wjdsdk/sdk/pay/v2.jump?"));
        assertTrue(url, url.contains("OrderSN=" + order) && url.contains("PayType=0") && url.contains("InnerSource=zjd300"));
        // onPaySuccess on the SDK reports to the callback given to the latest JPay, so ali gets
        // "ok".
        sdk.onPaySuccess();
        assertEquals("ok", ali.value.get());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm lets pay type 6 open the WeChat pay activity.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Answer wx = new Answer();
        sdk.JPay(game, payInfo(order, 6), wx);
        intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DalteDexWechaeH5PayActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("PAY_URL").contains("PayType=6"));
        // The failure code given to onPayFail reaches the latest callback as "fail 6001".
        sdk.onPayFail(6001, "cancelled");
        assertEquals("fail 6001", wx.value.get());

        // An empty order number is refused with 8010.
        assertEquals("fail 8010", call(a -> sdk.JPay(game, payInfo("", 0), a)));
    }

    private static JPayInfo payInfo(String order, int payType) {
        // Only the account, product, order number and pay type are set; the account name is built
        // from the order number.
        JPayInfo info = new JPayInfo();
        info.setAccountName("player-" + order);
        info.setProductName("60 gems");
        info.setOrderSN(order);
        info.setPayType(payType);
        return info;
    }

    private String login(String phone) {
        assertEquals("ok", call(a -> sdk.getMobileVerificationCode(app, phone, a)));
        String login = call(a -> sdk.onPhoneLogin(app, phone, lastCode(phone), a));
        assertTrue(login, login.matches("ok \\w+"));
        // Drops the "ok " prefix to return the bare token.
        return login.substring(3);
    }

    private static String newPhone() {
        // Pads a number from 0 to 999,999,999 to nine digits after "13", giving eleven digits;
        // nextInt 42 gives 13000000042.
        return "13" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }

    /** The code the stand-in account host last sent to the phone. */
    private static String lastCode(String phone) {
        // Reads the whole response body at once through the \A delimiter; the regex then replaces
        // the body with the digits of its code field.
        try (Scanner in = new Scanner(new URL("https://pt.service-two.example/stub/last-code?phone=" + phone).openStream())) {
            // The pattern's dots do not cross line breaks, so it yields the bare code only when
            // the body is on one line; with no match, replaceAll returns the body unchanged.
            return in.useDelimiter("\\A").next().replaceAll(".*\"code\": \"(\\d+)\".*", "$1");
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError that names the phone, so the test fails
            // instead of throwing an unchecked exception.
            throw new AssertionError("no code sent to " + phone, e);
        }
    }

    /** Runs an SDK call and waits for its callback's first answer: "ok[ value]" or "fail code". */
    private static String call(Consumer<Answer> sdkCall) {
        Answer answer = new Answer();
        sdkCall.accept(answer);
        // Callbacks may come from another thread, so the answer is polled, and a call that never
        // answers fails with "no answer".
        assertTrue("no answer", TestApp.waitFor(() -> answer.value.get() != null));
        return answer.value.get();
    }

    /** Every SDK callback in one: records the first answer. */
    static class Answer implements OnVerificationCodeCallBack, OnLoginCallBack, OnRefreshTokenCallBack,
            OnActivationCallBack, OnUpdatePhoneVerificationCallBack, OnUpdatePhoneAccountCallBack, OnAuthInfoCallBack,
            OnRealNameAuthCallBack, OnThirdAccountBindPhoneCallBack, OnPayProcessCallBack, InitCallBack {
        /**
         * compareAndSet from null keeps only the first answer; any later callback on the same
         * object is ignored.
         */
        final AtomicReference<String> value = new AtomicReference<>();

        /**
         * ok(null) gives "ok", and any other value gives "ok " followed by that value.
         */
        private void ok(Object v) { value.compareAndSet(null, v == null ? "ok" : "ok " + v); }
        private void fail(int code) { value.compareAndSet(null, "fail " + code); }

        public void onVerificationCodeSuccess() { ok(null); }
        public void onVerificationCodeFail(int code, String msg) { fail(code); }
        public void onLoginSuccess(String token, String account, String type, String openId, boolean active) { ok(token); }
        public void onLoginFail(int code, String msg) { fail(code); }
        /**
         * A cancel is recorded as "cancel", with no code.
         */
        public void onCancel() { value.compareAndSet(null, "cancel"); }
        public void onRefreshSuccess(String token, boolean active) { ok(token); }
        public void onRefreshFail(int code, String msg) { fail(code); }
        public void onSuccess() { ok(null); }
        public void onFailed(int code, String msg) { fail(code); }
        public void onVerificationSuccess(String tempToken, int accountId, String cipher) { ok(tempToken); }
        public void onVerificationFail(int code, String msg) { fail(code); }
        public void onUpdatePhoneAccountSuccess(String token) { ok(token); }
        public void onUpdatePhoneAccountFail(int code, String msg) { fail(code); }
        /**
         * The auth info answer drops state and keeps the result id and the phone, as "ok
         * <resultId> <phone>".
         */
        public void onSuccess(int state, int resultId, String phone) { ok(resultId + " " + phone); }
        public void onRealNameAuthSuccess() { ok(null); }
        public void onRealNameAuthFail(int code, String msg) { fail(code); }
        /**
         * A query answer records its message, which holds the bound phone number.
         */
        public void onQuerySuccess(int state, String msg) { ok(msg); }
        public void onPaySuccess() { ok(null); }
        public void onPayFail(int code, String msg) { fail(code); }
        /**
         * This failure carries no code, so it is recorded as plain "fail".
         */
        public void onFail(String msg) { value.compareAndSet(null, "fail"); }
    }
}
