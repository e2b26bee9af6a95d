/*
 * Verification-code outcome: success without data, or failure with code and message.
 */
package com.daltedex.gamesdk.callback;

public interface OnVerificationCodeCallBack {
    void onVerificationCodeSuccess();
    void onVerificationCodeFail(int code, String msg);
}
