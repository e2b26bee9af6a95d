/*
 * Holds string constants, implicitly public static final as interface fields: a release and a test
 * login endpoint, six parameter key names, and a signature key.
 */
package com.daltedex.shanyan.utils;

public interface Constants {
    String LOGIN_RELEASE_URL = "https://sdk.login-service.example/sdk/v2/flash.login";
    String LOGIN_TEST_URL = "http://203.0.113.10:8280/sdk/v2/flash.login";

    String MERID = "MerId";
    String APPID = "AppID";
    String INNERSOURCE = "InnerSource";
    String ACCESSTOKEN = "AccessToken";
    String DEVICECODE = "DeviceCode";
    String CODE = "Code";

    String SIGN = "Sign";

}
