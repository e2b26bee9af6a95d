/*
 * Receives the results WeChat sends back to the app after login, share or other requests, and
 * routes each one onward before closing. Both onCreate and onNewIntent pass the incoming intent to
 * handleIntent. That method reads the app id from WJGameSDK, gets an IWXAPI for it, and lets the
 * SDK call back onReq or onResp on this activity. onResp dispatches by response class: auth
 * responses go to WeChatSSOProxy, share responses are mapped to result codes for MainActivity, and
 * any other type is treated as a payment outcome.
 */
package com.drarorex.zjd300Android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drarorex.zjd300Android.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.sso.wxapi.WeChat;
import com.daltedex.gamesdk.sso.wxapi.WeChatSSOProxy;

/**
 * 微信回调Activity，接收登录、分享和支付回调
 * 实现IWXAPIEventHandler接口来接收微信的返回信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate - 收到微信回调");
        // 处理微信回调Intent
        handleIntent(getIntent());
    }

    /**
     * 处理微信回调Intent
     * 将Intent传给IWXAPI的handleIntent()方法和IWXAPIEventHandler，
     * AppId未初始化或IWXAPI实例为空时直接关闭
     */
    private void handleIntent(Intent intent) {
        // No IWXAPI can be built without an app id, so the activity closes at once and no listener
        // is told anything.
        String appId = WJGameSDK.getInstance().getWechatAppId();
        if (appId == null || appId.isEmpty()) {
            Log.e(TAG, "微信AppId未初始化");
            finish();
            return;
        }

        IWXAPI api = WeChat.getIWXAPIInstance(this, appId);
        if (api != null) {
            Log.d(TAG, "处理微信回调Intent");
            // 将Intent传给IWXAPI的handleIntent方法
            // 这个方法会解析Intent并回调onReq或onResp方法
            api.handleIntent(intent, this);
        } else {
            Log.e(TAG, "IWXAPI实例为空，无法处理回调");
            // On this path nothing is forwarded, so the caller that started the login or share
            // gets no result.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity would otherwise keep returning the first launch intent from getIntent.
        setIntent(intent);
        Log.d(TAG, "onNewIntent - 收到新的微信回调");
        // 处理新的微信回调Intent
        handleIntent(intent);
    }

    /**
     * 微信请求回调
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged and the activity is not finished here, unlike every path
        // through onResp.
        Log.d(TAG, "onReq: " + baseReq.getType());
    }

    /**
     * 微信响应回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp: type=" + baseResp.getType() + ", errCode=" + baseResp.errCode + ", errStr=" + baseResp.errStr);
        
        try {
            // 检查是否是授权登录回调
            if (baseResp instanceof SendAuth.Resp) {
                Log.d(TAG, "收到微信登录回调");
                // The empty-code checks below only log. Every auth response, including cancels and
                // denials, still reaches WeChatSSOProxy.authComplete, which must cope with a null
                // code.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                
                // 检查code是否为空
                if (authResp.code == null || authResp.code.isEmpty()) {
                    Log.e(TAG, "微信登录回调：code为空，errCode=" + authResp.errCode);
                    // 如果errCode是0但code为空，可能是配置问题
                    if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                        Log.e(TAG, "微信登录成功但code为空，可能是配置问题");
                    }
                }
                
                // 调用WeChatSSOProxy处理授权回调
                WeChatSSOProxy.authComplete(authResp);
            } 
            else if (baseResp instanceof SendMessageToWX.Resp) {
                // 这是分享回调，不是支付回调
                Log.d(TAG, "收到微信分享回调: errCode=" + baseResp.errCode + ", errStr=" + baseResp.errStr);
                handleShareResult((SendMessageToWX.Resp) baseResp);
            } else {
                // 其他类型的回调按支付结果处理：0=成功，-2=取消，其他=失败
                Log.d(TAG, "收到其他类型的微信回调: type=" + baseResp.getType() + ", errCode=" + baseResp.errCode);
                
                // 如果errCode是0，可能是支付成功
                if (baseResp.errCode == 0) {
                    // A zero code on an unrecognised response reports nothing to WJGameSDK; only
                    // cancel and failure reach onPayFail.
                    Log.d(TAG, "微信操作成功，可能是支付成功");
                    // 这里不调用onPaySuccess，只关闭Activity
                } else if (baseResp.errCode == -2) {
                    // -2 maps to pay code 1011. Any other nonzero code, for example -1, maps to
                    // 1000 with errStr, or a fixed fallback text when errStr is null.
                    Log.d(TAG, "用户取消操作，可能是取消支付");
                    // 支付取消
                    WJGameSDK.getInstance().onPayFail(1011, "用户取消支付");
                } else {
                    Log.d(TAG, "微信操作失败: errCode=" + baseResp.errCode + ", errStr=" + baseResp.errStr);
                    // 支付失败
                    WJGameSDK.getInstance().onPayFail(1000, 
                        "支付失败: " + (baseResp.errStr != null ? baseResp.errStr : "未知错误"));
                }
            }
        } catch (Exception e) {
            // Exceptions from the handlers are logged and swallowed, and the finally block still
            // closes the activity after any response.
            Log.e(TAG, "处理微信回调时发生异常", e);
        } finally {
            // 关闭Activity
            finish();
        }
    }

    /**
     * 处理分享结果
     */
    private void handleShareResult(SendMessageToWX.Resp resp) {
        // Only the ERR_OK branch sets success to true. Every branch, including default, assigns
        // resultCode and message, which keeps them definitely assigned for the call below.
        boolean success = false;
        int resultCode;
        String message;

        // For example, ERR_USER_CANCEL yields 1011 with a cancel message. A code that is not
        // listed, such as ERR_SENT_FAILED, falls to default and yields 2010.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: // 成功
                Log.d(TAG, "微信分享成功");
                success = true;
                resultCode = 1000;
                message = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                Log.d(TAG, "用户取消微信分享");
                resultCode = 1011;
                message = "用户取消分享";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 授权失败
                Log.e(TAG, "微信分享授权失败");
                resultCode = 2008;
                message = "分享授权失败";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT: // 版本不支持
                Log.e(TAG, "微信版本不支持分享");
                resultCode = 2009;
                message = "微信版本不支持";
                break;
            default:
                Log.e(TAG, "微信分享失败: errCode=" + resp.errCode + ", errStr=" + resp.errStr);
                resultCode = 2010;
                // errStr is appended when present. Otherwise a fixed text stands in, so the
                // message is never null.
                message = "分享失败: " + (resp.errStr != null ? resp.errStr : "未知错误");
                break;
        }

        // 通知MainActivity
        MainActivity.notifyWxShareResult(success, resultCode, message);
    }
}
