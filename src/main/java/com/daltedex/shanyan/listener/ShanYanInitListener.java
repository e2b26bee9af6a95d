package com.daltedex.shanyan.listener;

/**
 * @功能描述 SDK初始化注册监听
 */
public interface ShanYanInitListener {
    /**
     * SDK初始化成功
     */
    void onInitSuccess();
    /**
     * SDK初始化失败
     */
    void onInitFail(int code, String msg);
    /**
     * 获取本机号码接口回调成功
     */
    void onPreFetchNumberSuccess();
    /**
     * 获取本机号码接口失败
     */
    void onPreFetchNumberFail(int code, String msg);
}
