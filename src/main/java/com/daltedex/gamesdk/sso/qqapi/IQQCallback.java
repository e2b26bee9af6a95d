package com.daltedex.gamesdk.sso.qqapi;

/**
 * QQSSOProxy.login reports failure -1 (no SDK or unparsable result) and -2 (QQ missing).
 */
public interface IQQCallback {
    /**
     * QQ登录成功
     * @param accessToken access_token
     * @param openId openid
     */
    void onGetCodeSuccess(String accessToken, String openId);
    
    /**
     * 登录取消
     */
    void onCancel();
    
    /**
     * 登录失败
     */
    void onFailure(int errorCode, String errorMsg);
}
