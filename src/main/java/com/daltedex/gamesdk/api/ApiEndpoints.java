/*
 * Defines the service key, the base URLs and the relative endpoint paths for the login, pay and
 * account requests. Every value is a compile-time constant, and nothing here holds state or runs
 * code. BaseUrlManager registers the base URLs under LOGIN_OAUTH_SERVICE_NAME and picks one by the
 * current ServiceType. getOAuthFullUrl then appends one of these paths to it by plain string
 * concatenation.
 */
package com.daltedex.gamesdk.api;

public class ApiEndpoints {

    //登录鉴权服务名
    public static final String LOGIN_OAUTH_SERVICE_NAME = "LOGIN_PAY";

    //基本url地址
    public static final String OAUTH_DEV_BASE_PATH = "https://sdk.service-one.example";
    /**
     * BaseUrlManager maps both ServiceType.DEBUG and ServiceType.WETEST to this value, while
     * OAUTH_DEV_BASE_PATH is what ServiceType.RELEASE resolves to.
     */
    public static final String OAUTH_WETEST_BASE_PATH = "https://pt.service-two.example/wjdsdk";
    public static final String OAUTH_DEBUG_BASE_PATH = "https://pt.service-two.example/wjdsdk";

    //账号登录
    public static final String OAUTH_LOGIN_SERVER_PATH = "/sdk/v2/normal.login";
    //游客登录
    public static final String OAUTH_GUEST_LOGIN_SERVER_PATH = "/sdk/v2/guest.login";
    //游客绑定账号
    public static final String OAUTH_GUEST_BIND_ACCOUNT_SERVER_PATH = "/sdk/v2/guestbind.login";
    //游客转换手机号
    public static final String OAUTH_GUEST_BIND_PHONE_SERVER_PATH ="/sdk/v2/guestexchange.login";
    //抖音登陆
    public static final String OAUTH_DOUYIN_SERVER_PATH = "/sdk/v2/douyin.login";
    //微信登录
    public static final String OAUTH_WECHAT_SERVER_PATH = "/sdk/v2/wechat.login";
    //手机号验证码登录
    public static final String OAUTH_PHONE_LOGIN_SERVER_PATH = "/sdk/v2/captcha.login";
    //闪验登录
    public static final String OAUTH_SHANYAN_LOGIN_SERVER_PATH ="/sdk/v2/flash.login";
    //token登录
    public static final String OAUTH_TOKEN_LOGIN_SERVER_PATH ="/sdk/v2/token.login";
    //检测协议
    public static final String OAUTH_CHECKOUT_PROTOCOL_PATH ="/sdk/checkoutprotocol";
    //检测实名认证
    public static final String OAUTH_IS_CERTIFICATION_PATH ="/sdk/checkoutidentity";
    //提交实名认证
    public static final String OAUTH_CERTIFICATION_PATH ="/sdk/binduseridentity";
    //激活用户
    public static final String OAUTH_ACTIVATION_SERVER_PATH ="/sdk/gAAtc1e";
    //提交协议
    public static final String OAUTH_SUBMIT_PROTOCOL_PATH ="/sdk/setprotocol";
    //获取手机号验证码
    public static final String OAUTH_PHONE_CODE_SERVER_PATH ="/sdk/MeXg2bp";
    //获取支付连接
    public static final String OAUTH_PAY_SERVER_PATH = "/sdk/pay/v2.jump";
    /**
     * Like every path here, this is appended unchanged to the selected base URL, so it keeps its
     * leading slash.
     */
    public static final String OAUTH_USER_CENTER_SERVER_PATH = "/plt/index.j";

    public static final String OAUTH_SERVICE_CHECKOUT_PAY_LIMIT_PATH = "/sdk/checkoutpaylimit";
    public static final String OAUTH_SERVICE_CHK_MOBILE_PATH = "/sdk/chkmobile.jump";
    public static final String OAUTH_SERVICE_BIND_MOBILE_PATH = "/sdk/bindmobile.jump";
    public static final String OAUTH_SERVICE_SEND_BIND_IDENTITY_MSG_PATH = "/sdk/sendbindidentitymsg";
    public static final String OAUTH_SERVICE_BIND_IDENTITY_PHONE_PATH = "/sdk/bindidentityphone";

    /**
     * Third-account phone V2 paths for sending the bind code, binding, querying the bound number,
     * sending the unbind code and unbinding.
     */
    public static final String OAUTH_SERVICE_BIND_USER_IDENTITY_V2_PATH = "/sdk/binduseridentityv2";
    public static final String OAUTH_SERVICE_SEND_THIRDACCOUNT_PHONE_VCODE_V2_PATH = "/sdk/v2/send/abp/vc/sms";
    public static final String OAUTH_SERVICE_BIND_THIRDACCOUNT_PHONE_V2_PATH = "/sdk/v2/bind/account/with/phone";
    public static final String OAUTH_SERVICE_QUERY_THIRDACCOUNT_BINDEDPHONENUMBER_V2_PATH = "/sdk/v2//query/account/bound/phone";
    public static final String OAUTH_SERVICE_UNBIND_SEND_THIRDACCOUNT_PHONE_V2_PATH = "/sdk/v2/send/ubp/vc/sms";
    public static final String OAUTH_SERVICE_UNBIND_THIRDACCOUNT_PHONE_V2_PATH = "/sdk/v2/unbind/account/with/phone";

    /**
     * Phone-change paths for the modify request, sending its SMS code and verifying that code,
     * built the same way as the others.
     */
    public static final String OAUTH_UPDATE_PHONE_ACCOUNT_SERVER_PATH = "/sdk/v2//modify/phone";
    public static final String OAUTH_UPDATE_PHONE_CODE_SERVER_PATH = "/sdk/v2/send/modify/phone/sms";
    public static final String OAUTH_UPDATE_PHONE_VERIFICATION_SERVER_PATH = "/sdk/v2/verify/modify/phone/sms";

}
