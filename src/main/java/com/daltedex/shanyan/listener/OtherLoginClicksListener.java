/*
 * Callback contract for the three alternative-login entry points, each receiving the Context and
 * the View that was tapped.
 */
package com.daltedex.shanyan.listener;

import android.content.Context;
import android.view.View;

public interface OtherLoginClicksListener {

    // 微信登录
    void onWeixinLogin(Context context, View view);
    // 抖音登录
    void onDouYinLogin(Context context, View view);
    // 其它登录方式
    void onOtherLogin(Context context, View view);
}
