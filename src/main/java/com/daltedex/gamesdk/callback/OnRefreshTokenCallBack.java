package com.daltedex.gamesdk.callback;

/**
 * Success passes a token and a done flag. Failure passes a code and a message.
 */
public interface OnRefreshTokenCallBack {
    void onRefreshSuccess(String token,boolean done);
    void onRefreshFail(int code, String msg);
}
