/*
 * Reports initialization outcome: onSuccess without data, or onFail with a message.
 */
package com.daltedex.gamesdk.callback;

public interface InitCallBack {
    void onSuccess();
    void onFail(String msg);
}
