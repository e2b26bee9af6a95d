/*
 * Phone-account update outcome: success passes a message; failure passes code and message.
 */
package com.daltedex.gamesdk.callback;

public interface OnUpdatePhoneAccountCallBack {
    void onUpdatePhoneAccountSuccess(String msg);
    void onUpdatePhoneAccountFail(int code, String msg);
}
