/*
 * Payment outcome: onPaySuccess without data, or onPayFail with code and message.
 */
package com.daltedex.gamesdk.callback;

public interface OnPayProcessCallBack {
    void onPaySuccess();

    void onPayFail(int code, String msg);
}
