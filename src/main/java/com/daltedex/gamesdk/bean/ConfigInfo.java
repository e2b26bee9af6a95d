/*
 * Holds the SDK settings as a plain mutable bean with no checks. Each setter stores its argument
 * as given. Every field except the WeChat scope keeps its Java default (false, 0 or null) until a
 * caller sets it.
 */
package com.daltedex.gamesdk.bean;

/**
 * The SDK's settings: debug flag, game and merchant ids, WeChat, QQ and DouYin app keys and the
 * channel from the manifest meta-data.
 */
public class ConfigInfo {
    /**
     * Starts false, so debug behaviour is off unless a caller turns it on.
     */
    private boolean debugMode;
    /**
     * Both ids stay 0 until set, so a reader cannot tell an unset id from a real id of 0.
     */
    private int gameId;
    private int merId;
    private String wechatAppId;
    private String weChatAppSecret;
    /** WeChat login asks for the user's profile. */
    private String weChatScope = "snsapi_userinfo";
    private String QQAppId;
    private String douYinClientkey;
    private String channelName;
    private String channelCode;

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getMerId() {
        return merId;
    }

    public void setMerId(int merId) {
        this.merId = merId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

    /**
     * There is no setter, so this always returns the value given where the field is declared.
     */
    public String getWeChatScope() {
        return weChatScope;
    }

    public String getQQAppId() {
        return QQAppId;
    }

    public void setQQAppId(String QQAppId) {
        this.QQAppId = QQAppId;
    }

    public void setDouYinClientkey(String douYinClientkey) {
        this.douYinClientkey = douYinClientkey;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
}
