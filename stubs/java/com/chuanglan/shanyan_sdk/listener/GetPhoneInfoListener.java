// Stand-in for the ShanYan one-key login SDK (Chuanglan): answer to the number prefetch (1022 = success).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
