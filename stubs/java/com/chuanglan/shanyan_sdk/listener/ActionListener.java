// Stand-in for the ShanYan one-key login SDK (Chuanglan): events of the login page.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int action, int time, String msg);
}
