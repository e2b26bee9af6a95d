/*
 * Receives the intents WeChat sends back to the app and passes them to the shared API object,
 * which then calls onReq or onResp on this activity. Sign-in responses go on to
 * WeChatSSOProxy.authComplete, share responses are dropped, and the activity finishes after any
 * response.
 */
package com.daltedex.gamesdk.sso.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.daltedex.gamesdk.WJGameSDK;

// IMPORTANT : This activity must be added to your game's AndroidManifest.xml file
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        IWXAPI wxapi =WeChat.getIWXAPIInstance(this,WJGameSDK.getInstance().getWechatAppId());
        if (wxapi != null) {
            wxapi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the intent the
        // activity was created with.
        setIntent(intent);
        IWXAPI wxapi =WeChat.getIWXAPIInstance(this,WJGameSDK.getInstance().getWechatAppId());
        if (wxapi != null) {
            wxapi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req){

    }

    @Override
    public void onResp(BaseResp resp){

        if(resp instanceof SendAuth.Resp) {

            //登录回应
            WeChatSSOProxy.authComplete((SendAuth.Resp) resp);
        } else if(resp instanceof SendMessageToWX.Resp){

            // 分享回应
        }

        // Runs for every response type, so the activity closes once WeChat's answer has been
        // handled.
        finish();
    }
}
