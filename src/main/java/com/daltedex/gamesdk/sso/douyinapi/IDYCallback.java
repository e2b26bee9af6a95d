package com.daltedex.gamesdk.sso.douyinapi;

/**
 * Receives a Douyin auth code, a DalteDex token, a cancel or a failure.
 */
public interface IDYCallback {
    /**
     * 抖音登录成功，返回授权码code
     */
    void onGetCodeSuccess(String code);
    /**
     * 获取WanJu token成功
     * */
    void onGetDalteDexTokenSuccess(String userToken);

    /**
     * 登录取消
     */
    void onCancel();
    /**
     * 登录失败
     */
    void onFailure(int errorCode, String errorMsg);
}
