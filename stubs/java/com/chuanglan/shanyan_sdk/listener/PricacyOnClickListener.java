// Stand-in for the ShanYan one-key login SDK (Chuanglan): click on a privacy link of the login page.
package com.chuanglan.shanyan_sdk.listener;

public interface PricacyOnClickListener {
    void onClick(String name, String url);
}
