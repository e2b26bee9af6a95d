package com.daltedex.gamesdk.callback;

/**
 * Successful verification hands back a ticket and uid along with the message.
 */
public interface OnUpdatePhoneVerificationCallBack {
    void onVerificationSuccess(String msg,int ticket,String uid);

    void onVerificationFail(int code, String msg);
}
