package com.daltedex.gamesdk.callback;

/**
 * Success passes a token and an active flag. Failure passes a code and a message.
 */
public interface OnRefreshTokenCallBack {
    void onRefreshSuccess(String token,boolean active);
    void onRefreshFail(int code, String msg);
}
