/*
 * Reports activation outcome: onSuccess without data, or onFailed with code and message.
 */
package com.daltedex.gamesdk.callback;

public interface OnActivationCallBack {
    void onSuccess();
    void onFailed(int code, String msg);
}
