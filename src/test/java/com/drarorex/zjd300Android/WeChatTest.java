/*
 * Tests the page's WeChat login and share calls with WeChat installed on the device. Setup clears
 * PageShadow.SENT, installs a com.tencent.mm package signed with the certificate read from the
 * SDK's private field, and takes the page bridge from a started MainActivity. Each test calls the
 * bridge, opens the activity the app started, replays a WeChat response through weChatAnswers, and
 * checks the callback script the page got through Platform.pageGot.
 */
package com.drarorex.zjd300Android;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.drarorex.zjd300Android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 WeChat login and J6 WeChat share from the page, with the WeChat app on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class WeChatTest {
    private Application app;
    private MainActivity.WebAppInterface page;

    @Before
    public void startWithWeChat() throws Exception {
        // It is cleared under its own lock so that checks only see scripts from this test.
        synchronized (PageShadow.SENT) { PageShadow.SENT.clear(); }
        app = RuntimeEnvironment.getApplication();
        // WeChat as the SDK checks it: package com.tencent.mm signed with WeChat's certificate.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        page = TestApp.bridge(TestApp.startAgreed().get());
    }

    @Test
    public void loginBeforeInitThenSuccessAndCancelReachThePage() {
        // Called before initWxSdk, login answers with code 2002.
        page.wxLogin();
        assertNotNull(Platform.pageGot("onWxLoginResult(", "\"code\":2002"));
        initWxSdk();

        // A unique code proves that the token on the page came from this response.
        String code = "wxcode-" + UUID.randomUUID();
        page.wxLogin();
        Platform.open(WxLoginActivity.class);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = code;
        weChatAnswers(ok);
        assertNotNull(Platform.pageGot("onWxLoginResult(", "\"code\":1000", "\"token\":\"" + code + "\"",
                "\"loginType\":\"WECHAT\""));

        page.wxLogin();
        Platform.open(WxLoginActivity.class);
        SendAuth.Resp cancel = new SendAuth.Resp();
        // A user cancel reaches the page as status cancel with code 1011, while the send failure
        // below reaches it as status fail with code -3.
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(cancel);
        assertNotNull(Platform.pageGot("onWxLoginResult(", "\"status\":\"cancel\"", "\"code\":1011"));

        page.wxLogin();
        Platform.open(WxLoginActivity.class);
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        weChatAnswers(failed);
        assertNotNull(Platform.pageGot("onWxLoginResult(", "\"status\":\"fail\"", "\"code\":-3"));
    }

    @Test
    public void textShareAnswerReachesThePage() {
        initWxSdk();
        page.wxShareTextToSession("share-" + UUID.randomUUID());
        Platform.open(WxShareActivity.class);
        weChatAnswers(new SendMessageToWX.Resp());
        assertNotNull(Platform.pageGot("onWxShareResult(", "success: true, code: 1000"));
        // A 2005 answer would mean the app found no WeChat, so it must not appear alongside the
        // success.
        assertNull("the request did not reach WeChat", PageShadow.find("code: 2005"));
    }

    @Test
    public void shareAnswerAfterSecondsInWeChatIsTheOnlyAnswer() {
        initWxSdk();
        page.wxShareTextToSession("share-" + UUID.randomUUID());
        ActivityController<WxShareActivity> share = Platform.start(WxShareActivity.class);
        // Idling 3 s of main-looper time lets delayed work in the paused share activity run before
        // the answer arrives.
        share.pause(); // WeChat is in front for 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        if (share.get().isFinishing()) share.stop().destroy(); // as the platform ends a finished activity
        weChatAnswers(new SendMessageToWX.Resp());
        assertNotNull(Platform.pageGot("onWxShareResult(", "success: true, code: 1000"));
        // Another 10 s of looper time must bring no failure answer, so the success is the only
        // answer the page gets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(PageShadow.find("onWxShareResult({success: false"));
    }

    @Test
    public void shareWithoutWeChatShowsHintAndAnswers2005() {
        initWxSdk();
        // The package is removed after init, so the share finds no WeChat.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        page.wxShareTextToSession("share-" + UUID.randomUUID());
        Platform.open(WxShareActivity.class);
        assertNotNull(Platform.pageGot("onWxShareResult(", "code: 2005"));
        // This is the hint toast the app shows when WeChat is missing.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The page's initWxSdk; the platform runs the service it starts. */
    private void initWxSdk() {
        page.initWxSdk();
        Intent intent;
        // Every service intent queued by initWxSdk is built and run with start ids 1, 2 and so on,
        // and the loop ends when none is left.
        for (int id = 1; (intent = shadowOf(app).getNextStartedService()) != null; id++) {
            Robolectric.buildService(WxSdkInitService.class, intent).create().startCommand(0, id);
        }
        assertNotNull(Platform.pageGot("onWxSdkInitResult(", "\"code\":1000"));
    }

    /** Plays WeChat answering: it starts the app's wxapi.WXEntryActivity through the SDK's channel. */
    private void weChatAnswers(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = extras;
        // This context reports WeChat's package name, so the message reads as sent by WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must succeed, and then WXEntryActivity is opened so that the app handles the
        // response.
        assertTrue(MMessageActV2.send(weChat, args));
        Platform.open(WXEntryActivity.class);
    }
}
