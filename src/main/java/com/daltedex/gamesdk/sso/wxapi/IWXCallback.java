/*
 * Receives WeChat sign-in results: cancellation, failure with a code and message, or success at
 * each stage from auth code to token.
 */
package com.daltedex.gamesdk.sso.wxapi;

public interface IWXCallback {

    void onCancel();

    void onFailure(int errorCode, String errorMsg);

    void onGetCodeSuccess(String code);

    void onGetTokenSuccess(String token,String openId);
    
    void onGetUserInfoSuccess(String result);

    void onGetDalteDexTokenSuccess(String result,String openId);
}
