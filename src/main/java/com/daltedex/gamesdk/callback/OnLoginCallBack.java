/*
 * Login outcomes: success with token, account name, type, openId and active flag; failure; cancel.
 */
package com.daltedex.gamesdk.callback;

public interface OnLoginCallBack {
    void onLoginSuccess(String token, String accountName,String loginType,String openId, boolean active);

    void onLoginFail(int code, String msg);

    void onCancel();
}
