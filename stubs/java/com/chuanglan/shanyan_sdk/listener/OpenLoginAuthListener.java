// Stand-in for the ShanYan one-key login SDK (Chuanglan): answer to opening the login page (1000 = opened).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
