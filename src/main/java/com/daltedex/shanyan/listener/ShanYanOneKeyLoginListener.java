package com.daltedex.shanyan.listener;

/**
 * @功能描述 一键登录监听
 */
public interface ShanYanOneKeyLoginListener {
    /**
     * 一键登录成功
     * @param token token
     * @param phone phone
     * @param active active
     */
    void onLoginSuccess(String token, String phone, boolean active);
    /**
     * 一键登录失败
     */
    void onLoginFail(int code,String msg);
    /**
     * 选择其他登录方式
     */
    void onOtherLoginMethods();
    /**
     * 一键登录页面被关闭
     */
    void onLoginAuthClose();
}
