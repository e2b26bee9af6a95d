// Stand-in for the ShanYan one-key login SDK (Chuanglan): answer to init (1022 = success).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
