package com.daltedex.shanyan.listener;

/**
 * @功能描述 拉起授权页结果监听
 */

public interface ShanYanOpenLoginAuthListener {

    /**
     * 拉起授权页成功
     */
    void onOpenLoginAuthSuccess();

    /**
     * 拉起授权页失败
     */
    void onOpenLoginAuthFail(int code, String msg);
}
