package com.daltedex.gamesdk.callback;

/**
 * Successful verification hands back a ticket and uid along with the message.
 */
public interface OnUpdatePhoneVerificationCallBack {
    void onVerificationSuccess(String tempToken,int targetAccountId,String ciphertext);

    void onVerificationFail(int code, String msg);
}
