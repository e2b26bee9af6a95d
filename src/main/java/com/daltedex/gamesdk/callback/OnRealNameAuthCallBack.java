/*
 * Real-name authentication outcome: success without data, or failure with code and message.
 */
package com.daltedex.gamesdk.callback;

public interface OnRealNameAuthCallBack {
    void onRealNameAuthSuccess();
    void onRealNameAuthFail(int code, String msg);
}
