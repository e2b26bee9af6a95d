package com.daltedex.gamesdk.callback;

/**
 * Login result. A user cancel arrives through onCancel, separate from failure.
 */
public interface OnLoginCallBack {
    void onLoginSuccess(String openId, String token,String bindMobile,String nickname, boolean done);

    void onLoginFail(int code, String msg);

    void onCancel();
}
