package com.daltedex.gamesdk.callback;

/**
 * Successful verification hands back the temp token, the target account id and the ciphertext.
 */
public interface OnUpdatePhoneVerificationCallBack {
    void onVerificationSuccess(String tempToken,int targetAccountId,String ciphertext);

    void onVerificationFail(int code, String msg);
}
