/*
 * Wraps the account server calls: login by WeChat, DouYin, phone code, one-tap token or guest;
 * phone binding and rebinding; identity checks; gift codes; limits; and account deletion. Each
 * method puts caller arguments and values from the WJGameSDK singleton (MerId, GameId, secret key,
 * channel info, Android ID) into a HashMap. It adds a Sign hashed by MD5Utils.MD52String from a
 * fixed, separator-free concatenation that always ends with the secret key, and POSTs the map as
 * JSON to the OAuth base URL plus an endpoint path. Results reach the caller only through the
 * HandleResultListener. The class keeps no state of its own.
 */
package com.daltedex.gamesdk.verify;

import android.content.Context;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.api.ApiEndpoints;
import com.daltedex.gamesdk.api.BaseUrlManager;
import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.http.OkHttpUtil;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.MD5Utils;
import com.daltedex.network.utils.DalteDexSDkLoger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class UserProxy {
    public static final String TAG = "WJGameSDK_UserProxy";

    /**
     * The only unsigned call: the caller's URL is sent as a GET unchanged, with no parameters. It
     * uses the SDK's own context, since no Context is passed in.
     */
    public static void doWeChatAccessToken(String url,HandleResultListener resultListener) {
        OkHttpUtil.getInstance().doGet(WJGameSDK.getInstance().getContext(), url,null,resultListener);
    }

    /// 微信登录
    public static void doWeChatLogin( Context context, String accessToken, String openID,  HandleResultListener resultListener){
        // The Android ID is read once, so the DeviceCode field and the signature use the same
        // text.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
        parameters.put("AccessToken", accessToken);
        parameters.put("OpenID", openID);
        parameters.put("DeviceCode", deviceCode);
        String channelInfo = WJGameSDK.getInstance().getChannelInfo();
        // Null channel info is replaced by an empty string before encoding.
        if (channelInfo == null) {
            channelInfo = "";
        }
        // If encoding fails, the request still goes out, with an empty InnerSource and a logged
        // error.
        try {
            parameters.put("InnerSource", URLEncoder.encode(channelInfo));
        } catch (Exception ex) {
            DalteDexSDkLoger.e(TAG, "URLEncoder.encode channelInfo failed: " + ex.getMessage());
            parameters.put("InnerSource", "");
        }
        // Signed as MerId + device code + GameId + secret key; AccessToken and OpenID are sent but
        // are not part of the signed text.
        String signStr = WJGameSDK.getInstance().getMerId() + deviceCode + WJGameSDK.getInstance().getGameId() + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));
        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_WECHAT_SERVER_PATH), jsonObject, resultListener);
    }

    /// 抖音登录
    ///
    /// - Parameters:
    ///   - context: 设备上下文
    ///   - code: 抖音授权码
    ///   - resultListener: 结果回调
    public static void doDouYinAccessToken(Context context, String code, HandleResultListener resultListener) {
        // MerId is turned into a string once, so the field and the signature start with identical
        // text.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        String merId = WJGameSDK.getInstance().getMerId() + "";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", merId); /// 商户ID
        parameters.put("Code", code); /// 授权码
        parameters.put("DeviceCode", deviceCode); /// 设备码
        // Objects.toString turns null channel info into an empty string, so URLEncoder never
        // receives null.
        parameters.put("InnerSource", URLEncoder.encode(Objects.toString(WJGameSDK.getInstance().getChannelInfo(), ""))); /// 渠道信息
        /// 签名 MD5(MerId+Code+DeviceCode+GameId+SecretKey)
        String signStr = merId + code + deviceCode + WJGameSDK.getInstance().getGameId() + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));

        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_DOUYIN_SERVER_PATH), jsonObject, resultListener);
    }

    // 发送短信验证码
    public static void doPhoneCode(Context context, String phone, String type, HandleResultListener resultListener){
        // This request carries no DeviceCode or InnerSource. It is signed as MerId + phone + type
        // + secret key. Any exception while building is printed and swallowed, so no request is
        // sent and the listener is never called.
        try{ 
            Map<String, Object> parameters = new HashMap<>();
                    parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
                    parameters.put("MobileStr", phone);
                    parameters.put("SType", type);
                    String signStr = WJGameSDK.getInstance().getMerId() + phone
                    + type
                    + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            // Logs the whole request map, including Sign, at debug level before posting.
            DalteDexSDkLoger.d(TAG, "----------------json:"+parameters.toString());
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_PHONE_CODE_SERVER_PATH), jsonObject, resultListener);

        }catch ( Exception e){
            e.printStackTrace();
        }

    }

    // 手机验证码登陆
    public static void doPhoneVerifCodeLogin(Context context, String phone, String captcha, HandleResultListener resultListener){
        // The captcha is sent but not signed; the signature is MerId + phone + device code +
        // GameId + secret key.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
        parameters.put("Phone", phone);
        parameters.put("Captcha", captcha);
        parameters.put("DeviceCode", deviceCode);
        parameters.put("InnerSource", URLEncoder.encode(Objects.toString(WJGameSDK.getInstance().getChannelInfo(), "")));
        String signStr = WJGameSDK.getInstance().getMerId() + phone
                        + deviceCode +WJGameSDK.getInstance().getGameId()
                        + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));
        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_PHONE_LOGIN_SERVER_PATH), jsonObject, resultListener);
    }

    // 手机号一键登陆
    public static void doTokenLogin(Context context,String token, HandleResultListener resultListener){
        // Signed as MerId + token + device code + GameId + secret key, in that order.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
        parameters.put("AccessToken", token);
        parameters.put("DeviceCode", deviceCode);
        parameters.put("InnerSource", URLEncoder.encode(Objects.toString(WJGameSDK.getInstance().getChannelInfo(), "")));
        String signStr = WJGameSDK.getInstance().getMerId() + token
                + deviceCode + WJGameSDK.getInstance().getGameId()
                + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));
        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_TOKEN_LOGIN_SERVER_PATH), jsonObject, resultListener);
    }

    // 游客账号登陆
    public static void doGuestLogin(Context context, int channelId, String accountName, HandleResultListener resultListener){
        // Unlike the other calls, this one sends no MerId; it identifies the game with GameID and
        // ChannelID, written exactly as in these keys.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("GameID", WJGameSDK.getInstance().getGameId());
        parameters.put("ChannelID", channelId);
        parameters.put("GuestAccountName", accountName);
        parameters.put("InnerSource", URLEncoder.encode(Objects.toString(WJGameSDK.getInstance().getChannelInfo(), "")));
        parameters.put("DeviceCode",WJGameSDK.getInstance().getAndroidId(context));
        // Starting with channelId + "" makes the whole expression string concatenation. A channel
        // 7 and a game id 20 become "720…", never a numeric sum.
        String signStr = channelId+""+ WJGameSDK.getInstance().getGameId() + accountName
                +WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));
        // Hashes the same input a second time only for the log, so the logged value equals the
        // Sign field.
        DalteDexSDkLoger.d(TAG, "====sing:"+MD5Utils.MD52String(signStr));
        JSONObject jsonObject = new JSONObject(parameters);
        DalteDexSDkLoger.d(TAG, "===jsonObject:"+jsonObject);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_GUEST_LOGIN_SERVER_PATH), jsonObject, resultListener);
    }

    /**
     * 礼包激活
     */
    public static void doActivation(Context context, String cdk,
                                    String accountName,int guId, HandleResultListener resultListener){
        // GameId and GuId are sent but not signed; the signature is MerId + account name + CDK +
        // secret key. Exceptions while building are logged and swallowed, and then no request is
        // made.
        try{

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName", accountName);
            parameters.put("GameId", WJGameSDK.getInstance().getGameId());
            parameters.put("GuId", guId);
            parameters.put("CDK", cdk);

            String signStr = WJGameSDK.getInstance().getMerId()+accountName+cdk
                    +WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_ACTIVATION_SERVER_PATH), jsonObject, resultListener);

        }catch ( Exception e){
            DalteDexSDkLoger.e(TAG, "---------onActivation------"+ e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 查询登陆与支付限制
     */
    public static void onCheckoutpaylimit(Context context, String accountName,int qs, HandleResultListener resultListener){

        // The signature here is only account name + secret key, with no MerId in front.
        try{

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName", accountName);
            parameters.put("InnerSource", URLEncoder.encode(WJGameSDK.getInstance().getChannelInfo()));
            String SignStr = accountName
                    +WJGameSDK.getInstance().getSecretKey();
            String Sign = MD5Utils.MD52String(SignStr);
            parameters.put("Sign", Sign);
            // Qs 1 maps to "login" and 2 to "payment". Any other value omits Qs entirely, and
            // because Qs is not signed, Sign is unchanged. The path is a literal string, not an
            // ApiEndpoints constant.
            if(qs==1){
                parameters.put("Qs", "login");
            }else if(qs == 2){
                parameters.put("Qs", "payment");
            }
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl("/sdk/checkoutpaylimit"), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更换手机验证码（在绑定的手机号中发验证码给绑定的手机号）
     */
    public static void doUpdatePhoneNumberCode(Context context, String authorization, String mobile, HandleResultListener resultListener){
        // Sends the new phone number and the player token. The signature is MerId + token + device
        // code + secret key and does not include the new number. No InnerSource is sent.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
        parameters.put("AccessToken", authorization);//玩家通行证
        parameters.put("NewLoginPhone", mobile);//新登录手机号
        parameters.put("DeviceCode", deviceCode);
        String signStr = WJGameSDK.getInstance().getMerId() + authorization + deviceCode + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));

        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_UPDATE_PHONE_CODE_SERVER_PATH), jsonObject, resultListener);
    }

    /**
     * 更换手机验证旧手机验证码
     */
    public static void doUpdatePhoneNumberVerification(Context context, String authorization, String mobile,String smsCode, HandleResultListener resultListener){
        // In the signature the SMS code comes after the device code (MerId + token + device code +
        // code + secret key), although its field is put before DeviceCode. The signed order is
        // what counts.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
        parameters.put("AccessToken", authorization);//玩家通行证
        parameters.put("NewLoginPhone", mobile);//新登录手机号
        parameters.put("VerificationCode", smsCode);
        parameters.put("DeviceCode", deviceCode);
        String signStr = WJGameSDK.getInstance().getMerId() + authorization + deviceCode+ smsCode + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));

        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_UPDATE_PHONE_VERIFICATION_SERVER_PATH), jsonObject, resultListener);
    }

    /**
     * 更换手机
     */
    public static void doUpdatePhoneAccount(Context context, String authorization, String mobile, String tempToken, HandleResultListener resultListener){
        // Same layout as the verification step, with the temporary token in the code's place in
        // the signature: MerId + token + device code + temp token + secret key.
        String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
        parameters.put("AccessToken", authorization);//玩家通行证
        parameters.put("NewLoginPhone", mobile);//新登录手机号
        parameters.put("TempToken", tempToken);
        parameters.put("DeviceCode", deviceCode);
        String signStr = WJGameSDK.getInstance().getMerId() + authorization + deviceCode+ tempToken + WJGameSDK.getInstance().getSecretKey();
        parameters.put("Sign", MD5Utils.MD52String(signStr));
        JSONObject jsonObject = new JSONObject(parameters);
        OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_UPDATE_PHONE_ACCOUNT_SERVER_PATH), jsonObject, resultListener);
    }

    /**
     * 实名认证
     */
    public static void doCertification(Context context, String authorization, int resultID, String fullName, String identity, HandleResultListener resultListener){

        // Only MerId and ResultId are signed; the token, full name and identity number are sent
        // outside the signature.
        try{

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccessToken", authorization);
            parameters.put("ResultId", resultID);
            parameters.put("FullName", fullName);//用户全名
            parameters.put("Identity", identity);//身份证号码
            // The leading "" forces string joining, so a numeric MerId and ResultId are written as
            // digits side by side: 100 and 5 give "1005", not 105.
            String signStr = ""+WJGameSDK.getInstance().getMerId()+resultID+WJGameSDK.getInstance().getSecretKey();//MD5(MerId+ResultId+SecretKey)
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_CERTIFICATION_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 开除验证短信
     */
    public static void doChkmobileVerifCode(Context context, String accountName, String mobileNumber, HandleResultListener resultListener){
        try {
            // CommUtil.random() must return digits. If parsing fails, the NumberFormatException is
            // caught below, logged, and nothing is posted.
            int key = Integer.parseInt(CommUtil.random());

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId",WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName",accountName);//账号
            parameters.put("MobileNumber",mobileNumber);//手机号码
            parameters.put("RegistSource",0);
            parameters.put("key",key);
            // The key is followed by the literal 0, which matches RegistSource. A key of 4821
            // gives "…48210" before the secret key.
            String signStr = WJGameSDK.getInstance().getMerId()+accountName+mobileNumber+key+0
                    +WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);

            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_CHK_MOBILE_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            DalteDexSDkLoger.e(TAG, "---------doChkmobileVerifCode------"+ e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机
     */
    public static void doBindMobile(Context context, String accountName, String mobileNumber,String mobileMsg, HandleResultListener resultListener){
        // Signed as MerId + account + mobile number + SMS code + secret key. Build errors are
        // logged and swallowed.
        try {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId",WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName",accountName);//账号
            parameters.put("MobileNumber",mobileNumber);//手机号码
            parameters.put("MobileMsg",mobileMsg);//短信验证码
            String signStr = WJGameSDK.getInstance().getMerId() + accountName + mobileNumber + mobileMsg
                    +WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);

            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_BIND_MOBILE_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            DalteDexSDkLoger.e(TAG, "---------doChkmobileVerifCode------"+ e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 补录身份绑定手机
     */
    public static void doBindIdentityPhone(Context context,String authorization, String accountName, String mobileNumber,String fullName,String identity, String mobileMsg, HandleResultListener resultListener){
        // Only MerId + account name + secret key are signed; the token, name, identity, mobile and
        // SMS code travel unsigned.
        try {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId",WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName",accountName);//账号
            parameters.put("AccessToken",authorization);
            parameters.put("FullName",fullName);
            parameters.put("Identity",identity);
            parameters.put("MobileNumber",mobileNumber);//手机号码
            parameters.put("MobileMsg",mobileMsg);//短信验证码
            String signStr = WJGameSDK.getInstance().getMerId() + accountName
                    +WJGameSDK.getInstance().getSecretKey();//MD5(MerId+AccountName+SecretKey
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);

            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_BIND_IDENTITY_PHONE_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            DalteDexSDkLoger.e(TAG, "---------doBindIdentityPhone------"+ e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 发送补录身份短信
     */
    public static void doSendBindIdentityMsg(Context context, String accountName, HandleResultListener resultListener){
        // Sends only MerId and account name, and signs account name + secret key without MerId.
        try{

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName", accountName);//账号
            String signStr = accountName
                    +WJGameSDK.getInstance().getSecretKey();//MD5(AccountName+SecretKey
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);

            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_SEND_BIND_IDENTITY_MSG_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 补录身份
     */
    public static void doBindUserIdentity(Context context,String authorization, String accountName,String fullName,String identity, String mobileMsg, HandleResultListener resultListener){
        // Same fields as doBindIdentityPhone minus MobileNumber, with the same MerId + account +
        // secret key signature. It posts to a different endpoint.
        try{

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccountName", accountName);//账号
            parameters.put("AccessToken", authorization);
            parameters.put("FullName", fullName);
            parameters.put("Identity", identity);
            parameters.put("MobileMsg", mobileMsg);//短信验证码
            String signStr = WJGameSDK.getInstance().getMerId()+ accountName+ WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);

            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_BIND_USER_IDENTITY_V2_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 第三方，绑定手机号需要提交的验证码
     */
    public static void getThirdBindPhoneVerificationByPhone(Context context, String authorization,String mobile, HandleResultListener resultListener){
        // Signed as MerId + token + device code + phone number + secret key.
        try{

            Map<String, Object> parameters = new HashMap<>();
            String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccessToken", authorization);
            parameters.put("DeviceCode", deviceCode);
            parameters.put("PhoneNumber", mobile);
            String signStr = WJGameSDK.getInstance().getMerId() + authorization+deviceCode+ mobile + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_SEND_THIRDACCOUNT_PHONE_VCODE_V2_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注销时，手机验证码
     */
    public static void getDeleteAccountVerification(Context context, String authorization, HandleResultListener resultListener){
        // Signed as MerId + token + device code + secret key. The same inputs give the same Sign
        // as the deletion and bound-phone calls below.
        try{
            Map<String, Object> parameters = new HashMap<>();
            String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccessToken", authorization);
            parameters.put("DeviceCode", deviceCode);
            String signStr = WJGameSDK.getInstance().getMerId() + authorization+deviceCode
                    + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_UNBIND_SEND_THIRDACCOUNT_PHONE_V2_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注销，手机号验证登录账号
     */
    public static void onDeleteAccountByPhoneVerification(Context context, String authorization,String verificationCode, HandleResultListener resultListener){
        // The verification code is sent but not signed, so the signature matches
        // getDeleteAccountVerification for the same token and device.
        try{

            Map<String, Object> parameters = new HashMap<>();
            String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccessToken", authorization);
            parameters.put("DeviceCode", deviceCode);
            parameters.put("VerificationCode", verificationCode);
            String signStr = WJGameSDK.getInstance().getMerId() + authorization+deviceCode
                    + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_UNBIND_THIRDACCOUNT_PHONE_V2_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 第三方，绑定手机号码
     */
    public static void onThirdBindPhoneVerification(Context context, String authorization,String phoneNumber, String verificationCode, HandleResultListener resultListener){
        // Signed as MerId + token + device code + phone number + verification code + secret key;
        // phone comes before code, as in the field list.
        try{

            Map<String, Object> parameters = new HashMap<>();
            String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccessToken", authorization);
            parameters.put("DeviceCode", deviceCode);
            parameters.put("VerificationCode", verificationCode);
            parameters.put("PhoneNumber", phoneNumber);
            String signStr = WJGameSDK.getInstance().getMerId() + authorization+deviceCode+ phoneNumber+ verificationCode
                    + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_BIND_THIRDACCOUNT_PHONE_V2_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 第三方，查询已绑定手机号
     */
    public static void getThirdBindPhoneNumber(Context context, String authorization, HandleResultListener resultListener){
        // Uses the same three-part signature as the deletion calls and posts to the bound-phone
        // lookup endpoint.
        try{

            Map<String, Object> parameters = new HashMap<>();
            String deviceCode = WJGameSDK.getInstance().getAndroidId(context);
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +"");
            parameters.put("AccessToken", authorization);
            parameters.put("DeviceCode", deviceCode);
            String signStr = WJGameSDK.getInstance().getMerId() + authorization+deviceCode
                    + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(signStr));
            JSONObject jsonObject = new JSONObject(parameters);
            OkHttpUtil.getInstance().doPost(context, BaseUrlManager.getOAuthFullUrl(ApiEndpoints.OAUTH_SERVICE_QUERY_THIRDACCOUNT_BINDEDPHONENUMBER_V2_PATH), jsonObject, resultListener);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

}
