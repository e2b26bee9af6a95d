package com.daltedex.gamesdk.callback;

/**
 * Query success reports an int state. Sending the code has its own success/failure pair.
 */
public interface OnThirdAccountBindPhoneCallBack {
    void onQuerySuccess(int state, String msg);

    void onVerificationCodeSuccess();
    void onVerificationCodeFail(int code, String msg);
}
