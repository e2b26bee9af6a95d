/*
 * Declares only int constants, with no state or methods, that name status and error codes; callers
 * compare a received int against them. The names and inline comments group them into areas such as
 * init, login, payment, binding, SMS verification, HTTP errors and server-side account and order
 * errors. Values are not unique across groups: for example, three names are bound to 500. Two
 * constants with one value can't both be case labels in the same switch.
 */
package com.daltedex.network.utils;

public class UserWrapper {

    // all state types
    public final static int InitSuccess = 100;
    /**
     * Init results use 100 and 101, apart from the quick-register codes in the 1000 range.
     */
    public final static int InitFalied = 101;
    public final static int QuickRegisterSuccess = 1000;
    public final static int QuickRegisterFailed = 1001;

    /**
     * The tourist binding codes 1002 and 1003 follow the quick-register pair 1000 and 1001.
     */
    public final static int TOURIST_BIND_ACCOUNT_SUCCESS = 1002;

    public final static int TOURIST_BIND_ACCOUNT_FAILED = 1003;
    public final static int LoginSuccess = 200;
    public final static int LoginFailed = 201;
    public final static int LoginCancel = 202;
    /**
     * LogoutSuccess is 300, the same value as HTTP_ERROR_300 further down.
     */
    public final static int LogoutSuccess = 300;
    public final static int LogoutFailed = 301;
    public final static int notLogin = 302;
    /**
     * Pay codes 400, 401, 403 and 404 equal HTTP_ERROR_400, FILE_NOT_EXIST_ERROE,
     * SERVER_DISCONNECTED and ADDRESS_NOT_EXIST_ERROE, so a received 401 matches two names.
     */
    public final static int PaySuccess = 400;
    public final static int PayFailed = 401;
    public final static int PayCancel = 402;
    public final static int PayOrderSubmitted = 403;
    public final static int PayArgsError = 404;

    /**
     * 500 and 501 are also HTTP_ERROR_500, SYSTEM_INTERNAL_ERROR and SYSTEM_ERROR.
     */
    public final static int RegisterSuccess = 500;
    public final static int RegisterFailed = 501;

    /**
     * UPDATE_PWD_FALIED and APP_NOT_AUTHORIZED are both 801.
     */
    public final static int UPDATE_PWD_SUCCES = 800;
    public final static int UPDATE_PWD_FALIED = 801;
    public final static int RESET_PWD_SUCCES = 900;
    public final static int RESET_PWD_FALIED = 901;

    /**
     * The codes 9000 to 9003 sit apart from the 800-range server errors below.
     */
    public final static int ACCESS_TOKEN_INVALID = 9000;
    public final static int QT_INVALID = 9001;
    public final static int LOGIN_AGAIN = 9002;
    public final static int EXIT_SUCCESS = 9003;
    public final static int CACHE_FAILED = 806;
    /**
     * 405 is also NOT_ACCESS_AUTHORITY_ERROR.
     */
    public final static int PAYRESULT_NETWORK_ERROR = 405;
    public static final int PAYRESULT_NOW_PAYING = 407;

    /**
     * In these pairs success ends in 0 and failure in 1, for example 12000 and 12001, except
     * OVERSEAS_PAY, where 10001 is success and 10002 failure.
     */
    public static final int ALIPAY_ORDER_FALIED = 12001;
    public static final int ALIPAY_ORDER_SUCCES = 12000;

    public static final int FACEBOOK_LOGIN_FALIED = 11001;
    public static final int FACEBOOK_LOGIN_SUCCES = 11000;
    public static final int OVERSEAS_PAY_FALIED = 10002;
    public static final int GOOGLEPAY_SUCCES = 10010;
    public static final int OVERSEAS_PAY_SUCCES = 10001;
    public static final int GOOGLEPAY_FALIED = 10011;

    public static final int QUERY_BALANCE_SUCCESS = 410;
    public static final int QUERY_BALANCE_FALIED = 411;

    /**
     * OUT_LOGIN at 10000 and NETWORK_CONNECTION_UNAVAILABLE at 10012 share the 10000 range with
     * the overseas and Google pay codes without colliding.
     */
    public static final int OUT_LOGIN = 10000;
    public static final int NETWORK_CONNECTION_UNAVAILABLE = 10012;
    public static final int PAY_URL = 412;
    public static final int ORDER_SUCCESS = 413;
    public static final int ORDER_FAILED = 414;

    /**
     * BIND_PHONE_SUCCESS equals HTTP_ERROR_600; its failure code here is 601, while
     * BIND_PHONE_FAILED below is a separate value, 812.
     */
    public static final int BIND_PHONE_SUCCESS = 600;
    public static final int BIND_PHONEFALIED = 601;

    public final static int GET_CODE_SUCCES = 700;
    public final static int GET_CODE_FALIED = 701;

    public final static int DATABASE_ERROR = 607;
    public final static int SIGN_ERROR = 803;
    /**
     * RESPONSEERRER, 100000, exceeds every other code except the six-digit 403004, 404001 and
     * 404002.
     */
    public final static int RESPONSEERRER = 100000;

    /**
     * The 800-range server codes run from 801 to 827 with gaps, and 806 and 807 are CACHE_FAILED
     * and ACCOUNT_IS_BOUND above.
     */
    public static final int APP_NOT_AUTHORIZED = 801;
    public static final int REQUEST_FREQUENTLY = 802;
    public static final int DATA_CONVERT_ERROR = 804;
    public static final int REMOTE_SERVICE_CONNECTION_FAILED = 805;
    public static final int SMS_FAILURE = 809;
    public static final int SMS_VERIFICATION_EXPIRED = 810;
    public static final int SMS_VERIFICATION_ERROR = 811;

    public static final int BIND_PHONE_FAILED = 812;//绑定手机失败
    public static final int NOT_BIND_PHONE = 813;//未绑定手机
    public static final int UNCULTIVATED = 815;//未登录，未充值
    public static final int TOKEN_NOT_EXISTENCE = 816;//token失效
    public static final int DEVICE_NUMBER_DOES_NOT_MATCH = 817;//设备号不匹配
    public static final int ACCOUNT_IS_BOUND = 807;//账号已绑定
    public static final int ACTIVATION_ERROR = 821;//激活失败
    public static final int LOGIN_OUT_TIME = 826;//登陆超时
    public static final int SERVICE_IP_RESTRICTION = 824;//IP限制
    public static final int TOKEN_LOGIN_OUT_TIME = 827;//Token超时

    // 全局请求错误码
    public final static int HTTP_ERROR_300 = 300;
    public final static int HTTP_ERROR_307 = 307;
    /**
     * These equal HTTP status numbers by value; 300, 400, 500 and 600 also name the logout, pay,
     * register and bind-phone results above.
     */
    public final static int HTTP_ERROR_500 = 500;
    public final static int HTTP_ERROR_400 = 400;
    public final static int HTTP_ERROR_600 = 600;

    // 未发生错误,请求执行效果
    public final static int RESPONSE_STATE = 0;
    // 文件没有写入成功
    public final static int SERVICE_WRITE_FAILURE = 1;

    // 数据格式有问题
    public final static int DATA_FORMAT_ERROR = 2;
    // 登录服务器用户已经存在
    public final static int USER_ALREADY_EXISTS_ERROR = 3;

    // 用户名已存在
    public static final int SERVICE_MAIL_ALREADY_EXISTS = 4;
    //用户名为手机或邮箱等
    public final static  int USERNAME_FORMAT_ERROR = 506;
    // 其他错误
    public final static int UNDEFINED_ERROR = 5;
    // 用户不存在
    public final static int USER_NOT_EXIST_ERROR = 6;
    // 用户旧密码错误
    public final static int SERVICE_OLD_PASSWORD_ERROR = 8;
    /**
     * 10 and 7 are declared out of numeric order; the low server codes span 0 to 16 and leave 15
     * unnamed.
     */
    public final static int SERVICE_SECRET_SECURITY_IS_INVALID = 10;
    public final static int PASSWORD_ERROR = 7;
    // 文件不存在
    public final static int FILE_NOT_EXIST_ERROE = 401;
    // 地址不存在
    public final static int ADDRESS_NOT_EXIST_ERROE = 404;
    // 服务器断开连接
    public final static int SERVER_DISCONNECTED = 403;
    // 用户已被封,存在提示框
    public final static int SERVICE_USER_IP_SEGMENT_BLOCKED = 12;
    //多次登录保护
    public final static int GAME_ID_BANNED = 11;
    public final static int SERVICE_LOGIN_COOLING_PROTECTION = 13;
    public final static int GAME_ACCOUNT_IS_NOT_ACTIVE = 14;
    //激活账号
    public final static int SERVICE_ACCOUNT_HAS_BEEN_ACTIVATED = 16;
    // 验证失败，访问数据库
    public final static int SERVICE_AUTHENTICATION_FAILED = 67;
    //发送游戏验证username和password	未通过验证
    public static final int GAME_PASSWORD_ERROR = 403004;

    //	游戏服务器账号验证锁定时间	游戏服务器账号验证锁定天数
    public static final int SERVICE_CONTINUOUS_ERROR_LOCKING_TIME = 404001;
    /**
     * 403004, 404001 and 404002 begin with 403 and 404 but are separate ints from the three-digit
     * codes.
     */
    public static final int SERVICE_CONTINUOUS_ERROR_LOCKING_DAY = 404002;

    //充值相关
    public static final int SERVICE_PAYMENT_OF_ORDERS = 26;
    /**
     * The payment group uses 24 to 27 and 32, with the order codes 21 to 23 declared near the end
     * of the class.
     */
    public static final int SERVICE_DUPLICATE_PAYMENT = 24;
    public static final int SERVICE_BALANCE_INSUFFICIENT = 25;
    public static final int SERVICE_ERROR_UPLOADING_PARAMETERS = 27;
    public static final int SERVICE_ORDER_REPEATED_NOTIFICATION = 32;


    // 绑定账号
    public final static int SERVICE_CERTIFIED = 66;
    public final static int SERVICE_ACCOUNT_IS_BOUND = 52;
    public final static int SERVICE_MAIL_DOES_NOT_EXIST = 31;

    // 免费服不输出
    public final static int SERVICE_FREE_SERVICE = 68;
    // 身份证格式非法
    public final static int SERVICE_INCORRECT_IDENTITY_FORMAT = 69;
    // 验证用户权限失败
    public final static int NOT_ACCESS_AUTHORITY_ERROR = 405;

    // 一次申诉
    public final static int SERVICE_NO_COMPLAINT_ON_ACCOUNT = 54;
    // 申诉期间不允许登陆
    public final static int SERVICE_PERIOD_OF_COMPLAINT = 53;
    public final static int SERVICE_PAYMENT_UNSEALING = 55;

    // 系统内部错误
    public final static int SYSTEM_INTERNAL_ERROR = 500;
    /**
     * DATABASE_CONNECTION_FAILED_ERROR is 9, in the low range, while DATABASE_ERROR above is 607.
     */
    public final static int SYSTEM_ERROR = 501;
    public final static int DATABASE_CONNECTION_FAILED_ERROR = 9;
    // 服务数据处理异常
    public final static int SERVICE_DATA_PARSING_ERROR = 60;
    // 参数异常
    public final static int SERVICE_FORMATTING_FAILURE = 59;
    // 服务器解密失败
    public final static int SERVICE_DATA_ENCRYPTION_FAILURE = 58;
    public final static int SERVICE_UPDATE_ORDER_AMOUNT_ERROR = 57;
    public final static int SERVICE_ACCOUNT_NO_BINDING = 61;
    // 单笔充值金额未达到要求
    public final static int SERVICE_PAY_LEVEL_8 = 63;
    public final static int SERVICE_PAY_LEVEL_8_16 = 64;
    public final static int SERVICE_PAY_LEVEL_16_18 = 65;
    // 账户余额上限
    public final static int SERVICE_UPPER_LIMIT_OF_CASH_TRANSFER = 56;
    // 申诉成功,有待后台审核
    public final static int CODE_PROCLAMATION_SUCCESS = 36;
    /**
     * 36 to 39 form two success and failure pairs, with success even and failure odd.
     */
    public final static int CODE_PROCLAMATION_FAILED = 37;
    public final static int CODE_SUBMITDATA_SUCCESS = 38;
    public final static int CODE_SUBMITDATA_FAILED = 39;
    // 第三方平台与支付平台金额不匹配
    public final static int SERVICE_ORDER_AMOUNTS_ARE_NOT_EQUAL = 23;
    // 查询订单状态异常
    public final static int SERVICE_ORDER_STATUS_EXCEPTION = 22;
    // 服务不存在订单信息
    public final static int SERVICE_ORDER_DOES_NOT_EXIST = 21;
    // 服务器请求参数无效
    public final static int SERVICE_USER_ILLEGALITY = 28;
    /**
     * 43 is the only value between 40 and 50 used in this class.
     */
    public final static int ACCOUNT_GM_HOSTING = 43;

}
