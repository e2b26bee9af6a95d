/*
 * Success passes gender, ageRange and azimBirthDate; failure passes code and message.
 */
package com.daltedex.gamesdk.callback;

public interface OnAuthInfoCallBack {
    void onSuccess(int gender, int ageRange, String azimBirthDate);
    void onFailed(int code, String msg);
}
