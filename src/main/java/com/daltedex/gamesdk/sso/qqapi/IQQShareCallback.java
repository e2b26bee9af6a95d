/*
 * Callbacks for a QQ share result: success, cancel, or failure with a code and message.
 */
package com.daltedex.gamesdk.sso.qqapi;

public interface IQQShareCallback {
    /**
     * 分享成功
     */
    void onSuccess();
    
    /**
     * 分享取消
     */
    void onCancel();
    
    /**
     * 分享失败
     */
    void onFailure(int errorCode, String errorMsg);
}
