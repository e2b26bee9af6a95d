// Stand-in for the ShanYan one-key login SDK (Chuanglan): answer to the login (1000 = token in the JSON result, 1011 = page closed).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
