/*
 * Acts as one process-wide entry point for a game SDK. init reads manifest meta-data into the
 * shared static ConfigInfo, keeps the context, sets up QQ and the YXDataSDK analytics, and picks
 * the server type. The login, phone-binding, real-name and account methods all follow one pattern:
 * they check their arguments, and on the first bad one they report a ResultCode through the
 * caller's callback and return; otherwise they record an analytics event and hand off to
 * SocialSSOProxy. JPay builds a pay URL with PayProxy, opens a payment activity and keeps the
 * callback, so onPaySuccess and onPayFail can reach it later. The share helpers, device-id lookup
 * and attribution reports use the context stored by init, so init must run first.
 */
package com.daltedex.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daltedex.gamesdk.activity.DalteDexAliH5PayActivity;
import com.daltedex.gamesdk.activity.DalteDexWechaeH5PayActivity;
import com.daltedex.gamesdk.api.BaseUrlManager;
import com.daltedex.gamesdk.bean.ConfigInfo;
import com.daltedex.gamesdk.bean.JPayInfo;
import com.daltedex.gamesdk.callback.InitCallBack;
import com.daltedex.gamesdk.callback.OnActivationCallBack;
import com.daltedex.gamesdk.callback.OnAuthInfoCallBack;
import com.daltedex.gamesdk.callback.OnLoginCallBack;
import com.daltedex.gamesdk.callback.OnPayProcessCallBack;
import com.daltedex.gamesdk.callback.OnRealNameAuthCallBack;
import com.daltedex.gamesdk.callback.OnRefreshTokenCallBack;
import com.daltedex.gamesdk.callback.OnThirdAccountBindPhoneCallBack;
import com.daltedex.gamesdk.callback.OnUpdatePhoneAccountCallBack;
import com.daltedex.gamesdk.callback.OnUpdatePhoneVerificationCallBack;
import com.daltedex.gamesdk.callback.OnVerificationCodeCallBack;
import com.daltedex.gamesdk.sso.SocialSSOProxy;
import com.daltedex.gamesdk.sso.qqapi.QQSSOProxy;
import com.daltedex.gamesdk.sso.wxapi.WeChatSSOProxy;
import com.daltedex.gamesdk.verify.PayProxy;
import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.error.ResultCode;
import com.daltedex.network.http.OkHttpUtil;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.IdcardUtils;
import com.daltedex.network.utils.MD5Utils;
import com.daltedex.network.utils.ServiceType;
import com.daltedex.network.utils.SpUtils;
import com.daltedex.network.utils.ToastUtils;
import com.daltedex.network.utils.Utils;
import com.daltedex.network.utils.DalteDexSDkLoger;
import com.jallevel.datasdk.YXDataSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WJGameSDK {
    private static final String TAG = "WJGameSDK";
    private Context mContext;
    private String channelInfo;
    /**
     * Cached device id, overwritten on each getAndroidId call. Because it is static, every caller
     * in the process sees the last value that getAndroidId read or created.
     */
    private static String ANDROID_ID = "";
    /**
     * Callback from the most recent JPay call. A later JPay replaces it, so onPaySuccess and
     * onPayFail reach only the latest payer. It stays null until the first JPay.
     */
    private OnPayProcessCallBack mOnPayProcessCallBack;
    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile WJGameSDK mInstance;
    /**
     * Prefix placed in front of the 16-character digest slice when onGuestLogin makes a new guest
     * name, giving a 22-character name.
     */
    private  String guestNamePrefix="JGuest";
    /**
     * Static configuration shared by the singleton. The static block creates it, init fills it,
     * and the login, share and report methods read app ids, channel values, game id and merchant
     * id from it.
     */
    private static ConfigInfo info;
    private Application mApplication;
    private String secretKey;
    /**
     * Analytics app id from the YX_APPID meta-data. It stays null until init runs or when the key
     * is missing, and getYXAppId turns that null into an empty string.
     */
    private String yxDataAppId;

    static {
        // Created at class load, so info is non-null before getInstance or init is ever called.
        info = new ConfigInfo();
    }

    /**
     * Returns the context passed to init, or null before init.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Mirrors APP_CHANNEL_CODE exactly, even when it is null or empty. info's channel code is set
     * only when the value is non-empty, so the two can differ.
     */
    public String getChannelInfo() {
        return channelInfo;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 获取实例化对象的方法
     *
     * @return mInstance 实例化对象
     */
    public static WJGameSDK getInstance() {
        //如果对象为空,就创建对象
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (WJGameSDK.class) {
                //为空再进具体操作
                if (mInstance == null) {
                    mInstance = new WJGameSDK();
                }
            }
        }
        //直接返回对象
        return mInstance;
    }


    /**
     * 不能在构造方法中初始化
     */
    private WJGameSDK() {
    }


    /**
     * 初始化SDK
     *
     * @param type   服务类型
     * @param logger 是否开启调试日志
     * @param back   初始化回调
     */
    public void init(Context mContext, ServiceType type, boolean logger, InitCallBack back) {
        DalteDexSDkLoger.d(TAG, " initSDK");
        this.mContext = mContext;
        // The application context is kept as an Application because YXDataSDK.init, called later
        // in initSDKParams, takes it.
        mApplication = (Application) mContext.getApplicationContext();
        // The debug flag reaches the logger, the analytics library and info before initSDKParams
        // runs, so the meta-data logs that follow obey it.
        DalteDexSDkLoger.setDebug(logger);
        YXDataSDK.getInstance().enableTrackLog(logger);
        info.setDebugMode(logger);
        initSDKParams(this.mContext, type, back);
    }


    /**
     * 初始化SDK部分参数配置
     * @param context  上下文
     * @param type  服务类型
     * @param back 是否成功回调
     */
    private void initSDKParams(Context context, ServiceType type, InitCallBack back) {

        DalteDexSDkLoger.d(TAG, " initSDKParams:");
        // Every later read is a bundle.getString lookup. A key missing from the manifest yields
        // null, which the checks below treat the same as an empty value.
        Bundle bundle = Utils.getMetaData(context);
        // 初始化微信参数
        String wechatAppId = bundle.getString("WX_APP_ID");
        String wxAppSecret = bundle.getString("WX_APP_SECRET");
        // Only the presence of the WeChat secret is logged, as "***", so the value itself never
        // reaches the log.
        DalteDexSDkLoger.d(TAG, " initSDKParams: WX_APP_ID=" + (wechatAppId != null ? wechatAppId : "null") +
                ", WX_APP_SECRET=" + (wxAppSecret != null && !wxAppSecret.isEmpty() ? "***" : "null"));
        
        // 检查AppId是否为空
        if (wechatAppId == null || wechatAppId.isEmpty()) {
            DalteDexSDkLoger.e(TAG, " initSDKParams: WX_APP_ID 为空，请检查 AndroidManifest.xml 中的 meta-data 配置");
        }
        // Stored even when null or empty. onWxLogin later sees the empty id or secret and fails
        // with FAILED_8002, rather than init failing.
        initWeChat(wechatAppId, wxAppSecret);
        // 初始化QQ参数
        String qqAppId = bundle.getString("QQ_APP_ID");
        DalteDexSDkLoger.d(TAG, " initSDKParams: QQ_APP_ID=" + (qqAppId != null ? qqAppId : "null"));
        
        // 检查QQ AppId是否为空
        if (qqAppId == null || qqAppId.isEmpty()) {
            DalteDexSDkLoger.e(TAG, " initSDKParams: QQ_APP_ID 为空，请检查 AndroidManifest.xml 中的 meta-data 配置");
        } else {
            info.setQQAppId(qqAppId);
            // QQ is set up only when an id exists. Without it, onQQLogin reports FAILED_8002 and
            // onQQShare returns false.
            QQSSOProxy.init(context,qqAppId);
        }
        // 初始化渠道包名
        String channelName = bundle.getString("APP_CHANNEL_NAME");
        String channelCode = bundle.getString("APP_CHANNEL_CODE");
        DalteDexSDkLoger.d(TAG, " initSDKParams: APP_CHANNEL_NAME=" + (channelName != null ? channelName : "null") +
                ", APP_CHANNEL_CODE=" + (channelCode != null ? channelCode : "null"));
        
        // 检查渠道信息是否为空
        if (channelName == null || channelName.isEmpty()) {
            DalteDexSDkLoger.e(TAG, " initSDKParams: APP_CHANNEL_NAME 为空，请检查 AndroidManifest.xml 中的 meta-data 配置");
        } else {
            info.setChannelName(channelName);
        }
        if (channelCode == null || channelCode.isEmpty()) {
            DalteDexSDkLoger.e(TAG, " initSDKParams: APP_CHANNEL_CODE 为空，请检查 AndroidManifest.xml 中的 meta-data 配置");
        } else {
            info.setChannelCode(channelCode);
        }
        // channelInfo is assigned outside both checks, so getChannelInfo can return null or an
        // empty string.
        channelInfo = channelCode;
        
        if(wechatAppId == null || wechatAppId.isEmpty()){
            DalteDexSDkLoger.e(TAG, " initSDKParams: WX_APP_ID 为空，请检查 AndroidManifest.xml 中的 meta-data 配置");
        }
        this.yxDataAppId = bundle.getString("YX_APPID");
        DalteDexSDkLoger.d(TAG, " initSDKParams: YX_APPID=" + (yxDataAppId != null ? yxDataAppId : "null"));
        if (this.yxDataAppId == null || this.yxDataAppId.isEmpty()) {
            DalteDexSDkLoger.e(TAG, " initSDKParams: YX_APPID 为空，请检查 AndroidManifest.xml 中的 meta-data 配置");
        } else {
            // Analytics starts only with a non-empty id. The enableTrackLog call in init already
            // happened before this point.
            YXDataSDK.getInstance().init(mApplication, this.yxDataAppId);
        }
        //初始化uuid
        getAndroidId(context);
        DalteDexSDkLoger.d(TAG, " initSDKParams----->end");
        // The server type is set before back.onSuccess, so a caller that sends requests from
        // inside the callback already uses the chosen type.
        BaseUrlManager.setServiceType(type);
        // init has no failure path: missing meta-data is only logged, and onSuccess is called at
        // once on the calling thread. back must be non-null.
        back.onSuccess();
    }

    private void initGame(int gameId, int merId) {
        // Game and merchant ids are read back by getGameId and getMerId, and getGameId feeds into
        // the guest-name digest.
        info.setGameId(gameId);
        info.setMerId(merId);
    }

    public String getWechatAppId(){
        return info.getWechatAppId();
    }
    public boolean isDebugModel(){
        return info.isDebugMode();
    }

    public int getMerId() {
        return info.getMerId();
    }

    public int getGameId() {
        return info.getGameId();
    }
    public String getYXAppId() {
        // Maps an unset or missing id to an empty string, so callers can concatenate or compare it
        // without a null check.
        return yxDataAppId == null? "":yxDataAppId;
    }
    /**
     * 获取渠道包信息的对象Json串
     */
    public JSONObject getAppChannelInfo() {
        try {
            // Android's JSONObject.put removes the key when the value is null. A channel name or
            // code that init never stored can therefore be absent from the result instead of
            // appearing as null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelname", info.getChannelName());
            jsonObject.put("channelcode", info.getChannelCode());
            return jsonObject;
        } catch (JSONException e) {
            DalteDexSDkLoger.e(TAG, "getAppChannelInfo error" + e.getMessage());
            // A failure yields an empty object rather than null, so callers can read from the
            // result without a null check.
            return new JSONObject();
        }
    }

    /**
     * @param appId     Wechat AppId
     * @param appSecret Wechat AppSecret
     */
    private void initWeChat(String appId, String appSecret) {
        // Both values are written as given, null included. Login and share both test them with
        // TextUtils.isEmpty before use.
        info.setWechatAppId(appId);
        info.setWeChatAppSecret(appSecret);
    }

    /**
     * @param clientkey clientkey
     */
    private void initDouYin(String clientkey) {
        // Only a non-empty key overwrites the stored value, so an earlier key survives an empty
        // argument.
        if (!TextUtils.isEmpty(clientkey)) {
            info.setDouYinClientkey(clientkey);
        }
    }

    /**
     * 通过手机号获取验证码
     *
     * @param phoneNumber 手机号
     */
    public void getMobileVerificationCode(Context mContext, String phoneNumber, OnVerificationCodeCallBack back) {
        // An empty number and a number that fails Utils.checkTelNum both report FAILED_8000. The
        // analytics event is sent only after both checks pass.
        if (TextUtils.isEmpty(phoneNumber)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        boolean ret = Utils.checkTelNum(phoneNumber);
        if (!ret) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_手机登录获取验证码开始", null);
        oauthMobileVerificationCode(mContext, phoneNumber, back);
    }

    /**
     * 通过手机号获取验证码
     *
     * @param phoneNumber 手机号码
     */
    private void oauthMobileVerificationCode(Context mContext, String phoneNumber, OnVerificationCodeCallBack back) {
        // The fixed purpose string PHONELOGIN tells SocialSSOProxy which kind of code to request.
        // The update-phone flow uses its own proxy method instead.
        SocialSSOProxy.getMobileVerificationCode(mContext, phoneNumber, "PHONELOGIN", back);
    }

    /**
     * 手机号验证码登录
     *
     * @param phoneNumber 手机号
     * @param code        验证码
     */
    public void onPhoneLogin(Context mContext, String phoneNumber, String code, OnLoginCallBack back) {
        // There is no separate empty check here. The phone goes straight to Utils.checkTelNum,
        // and a rejection reports FAILED_8000.
        if (!Utils.checkTelNum(phoneNumber)) {
            back.onLoginFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        // The code is checked only after the number passes, so a call with both bad reports
        // FAILED_8000.
        if (TextUtils.isEmpty(code)) {
            back.onLoginFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_手机取验证码登录开始", null);
        oauthPhoneLogin(mContext, phoneNumber, code, back);
    }

    /**
     * 手机验证码登录
     * @param phoneNumber 手机号码
     * @param code 验证码
     */
    private void oauthPhoneLogin(Context mContext, String phoneNumber, String code, OnLoginCallBack back) {
        SocialSSOProxy.doPhoneVerifCodeLogin(mContext, phoneNumber, code, back);
    }


    /**
     * 微信登录
     */
    public void onWxLogin(Context mContext,OnLoginCallBack back) {
        // Both the app id and the secret from the manifest are needed. If either is missing the
        // call fails at once with FAILED_8002, before the client check.
        if (TextUtils.isEmpty(info.getWechatAppId()) || TextUtils.isEmpty(info.getWeChatAppSecret())  ) {
            back.onLoginFail(ResultCode.FAILED_8002.getCode(), ResultCode.FAILED_8002.getMessage());
            return;
        }
        boolean wxInstalled = CommUtil.isWXAppInstalled(mContext);
        if (!wxInstalled) {
            // When the WeChat client is absent, only a toast is shown and the method returns
            // without calling back, so the caller gets neither success nor failure.
            ToastUtils.showHint(mContext, "您还未安装微信客户端");
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_微信授权登录开始", null);
        oauthWeChat(mContext,back);
    }

    /**
     * 微信授权登录
     */
    private void oauthWeChat(Context mContext,OnLoginCallBack back) {
        // Repeats the id and secret test, so this path starts nothing when either is empty and,
        // again, calls no callback.
        if (!TextUtils.isEmpty(info.getWechatAppId()) && !TextUtils.isEmpty(info.getWeChatAppSecret()) ) {
            SocialSSOProxy.loginWeChat(mContext, info,back);
        }
    }

    /**
     * QQ登录
     */
    public void onQQLogin(Activity mContext, OnLoginCallBack back) {
        if (TextUtils.isEmpty(getQQAppId())) {
            // Uses the FAILED_8002 code but with a QQ-specific message instead of the ResultCode
            // text.
            back.onLoginFail(ResultCode.FAILED_8002.getCode(), "QQ AppId未配置");
            return;
        }
        boolean qqInstalled = CommUtil.isQQInstalled(mContext);
        if (!qqInstalled) {
            // As with WeChat, a missing QQ client yields a toast only, and the callback is not
            // called.
            ToastUtils.showHint(mContext, "您还未安装QQ客户端");
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_QQ授权登录开始", null);
        oauthQQ(mContext, back);
    }

    /**
     * QQ授权登录
     */
    private void oauthQQ(Activity mContext,OnLoginCallBack back) {
        // Passes the shared info to the proxy, which reads the QQ id from it.
        if (!TextUtils.isEmpty(info.getQQAppId())) {
            SocialSSOProxy.loginQQ(mContext, info, back);
        }
    }

    /**
     * 获取QQ AppId
     */
    public String getQQAppId() {
        // info is assigned in the static block, so this returns whatever ConfigInfo holds, which
        // may be null when QQ_APP_ID was missing at init.
        if (info != null) {
            return info.getQQAppId();
        }
        return "";
    }

    /**
     * QQ分享：只校验 QQ AppId 并记录日志
     *
     * @return AppId 为空时返回 false，否则返回 true
     */
    public boolean onQQShare(int shareType, String title, String description, String content, String thumbUrl) {
        DalteDexSDkLoger.d(TAG, "onQQShare called: shareType=" + shareType + ", title=" + title +
                ", description=" + description + ", content=" + content + ", thumbUrl=" + thumbUrl);
        // Returns true only when a QQ AppId is configured. No share request is sent from this
        // method.
        String qqAppId = getQQAppId();
        if (TextUtils.isEmpty(qqAppId)) {
            DalteDexSDkLoger.e(TAG, "QQ share failed: appId is empty");
            return false;
        }
        DalteDexSDkLoger.d(TAG, "onQQShare: appId=" + qqAppId + ", 准备调用 QQSSOProxy.shareToQQ");
        return true;
    }

    /**
     * 游客登录
     *
     */
    public void onGuestLogin(Context mContext, int merId, OnLoginCallBack back) {
        try {
            WJGameSDK.getInstance().onCustomEvents("游客登录开始", null);
            // A name stored earlier under quick_accountname_key is reused as is. This method reads
            // that key but does not write it.
            String storedName = SpUtils.getString(mContext, "quick_accountname_key", null);
            String guestName;

            if(storedName != null){
                guestName=SpUtils.getString(mContext, "quick_accountname_key", null);
            }else{
                // With no stored name, the name is derived from the device id, so the same device
                // and game id give the same guest name on each call.
                String androidId=getAndroidId(mContext);
                // The digest input is the device id followed by the game id in decimal. For
                // example, device id "abc" and game id 12 hash "abc12".
                final String md5 = MD5Utils.MD52String(androidId + WJGameSDK.getInstance().getGameId());
                // Takes characters 8 to 23 of the hex digest, 16 in all. A digest shorter than 24
                // characters throws here, and the catch reports it as FAILED_8005.
                String digestPart = md5.substring(8, 24);
                guestName=guestNamePrefix+digestPart;
            }
            DalteDexSDkLoger.d("doAccountGeneration","----------------quick_name:"+guestName);
            SocialSSOProxy.doGuestLogin(mContext, merId, guestName, back);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in lookup, hashing or the proxy call is reported as FAILED_8005, with
            // the exception text added to the message.
            back.onLoginFail(ResultCode.FAILED_8005.getCode(),
                    ResultCode.FAILED_8005.getMessage() + e.toString());
        }
    }


    /**
     * TOKEN登录
     */
    public void onRefreshToken(Context mContext,String token, OnRefreshTokenCallBack back) {
        // Only emptiness is checked. Any non-empty token goes to SocialSSOProxy, which decides
        // whether it is valid.
        if (TextUtils.isEmpty(token)) {
            back.onRefreshFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_刷新Token登录开始", null);
        onTokenLogin(mContext,token, back);
    }

    private void onTokenLogin(Context mContext,String token, OnRefreshTokenCallBack back) {
        SocialSSOProxy.onTokenLogin(mContext, token, back);
    }

    /**
     * 账号激活
     *
     * @param invitation 邀请码 或者邀请的用户ID
     * @param token      token
     */
    public void onActivation(Context mContext, String invitation, String token, int type, OnActivationCallBack back) {
        // The invitation is checked before the token, so a call with both empty reports
        // FAILED_8012, not FAILED_8009.
        if (TextUtils.isEmpty(invitation)) {
            back.onFailed(ResultCode.FAILED_8012.getCode(), ResultCode.FAILED_8012.getMessage());
            return;
        }
        if (TextUtils.isEmpty(token)) {
            back.onFailed(ResultCode.FAILED_8009.getCode(), ResultCode.FAILED_8009.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_账号激活开始", null);
        SocialSSOProxy.onActivation(mContext, invitation, token, type, back);
    }


    /**
     * 获取修改登录手机账号的验证码
     *
     * @param phone 手机号
     * @param token token
     */
    public void getUpdatePhoneVerificationCode(Context mContext, String token, String phone, OnVerificationCodeCallBack back) {
        // Checks run in the order phone present, phone format, token, and the first failure wins.
        // A missing token reports FAILED_8004.
        if (TextUtils.isEmpty(phone)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        boolean ret = Utils.checkTelNum(phone);
        if (!ret) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_修改手机账号获取验证码开始", null);
        oauthUpdatePhoneVerificationCode(mContext, token, phone, back);
    }

    /**
     * 修改手机账号的验证码
     *
     * @param phoneNumber 手机号码
     * @param token       token
     */
    private void oauthUpdatePhoneVerificationCode(Context mContext, String token, String phoneNumber, OnVerificationCodeCallBack back) {
        SocialSSOProxy.getUpdatePhoneVerifCode(mContext, token, phoneNumber, back);
    }

    /**
     * 修改登录手机验证
     *
     * @param phone 手机号
     * @param token token
     * @param code  验证码
     */
    public void onUpdatePhoneVerification(Context mContext, String token, String phone, String code, OnUpdatePhoneVerificationCallBack back) {
        // Checks run in the order phone, format, token, code. For example, an empty token with an
        // empty code reports FAILED_8004 and never reaches the code check.
        if (TextUtils.isEmpty(phone)) {
            back.onVerificationFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        boolean ret = Utils.checkTelNum(phone);
        if (!ret) {
            back.onVerificationFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        if (TextUtils.isEmpty(token)) {
            back.onVerificationFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (TextUtils.isEmpty(code)) {
            back.onVerificationFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_修改登录手机账号验证开始", null);
        oauthUpdatePhoneVerification(mContext, token, phone, code, back);
    }

    private void oauthUpdatePhoneVerification(Context mContext, String token, String phoneNumber, String code, OnUpdatePhoneVerificationCallBack back) {
        // Sends the token, phone and code for verification. The temporary token used by
        // onUpdatePhoneAccount is a separate argument there.
        SocialSSOProxy.doUpdatePhoneVerification(mContext, token, phoneNumber, code, back);
    }

    /**
     * 修改手机账号 解绑
     *
     * @param phone 手机号
     * @param token Token
     * @param tempToken 临时凭证
     */
    public void onUpdatePhoneAccount(Context mContext, String token, String phone, String tempToken, OnUpdatePhoneAccountCallBack back) {
        // The phone checks come before both token checks, so a bad number reports FAILED_8000 even
        // when the tokens are missing too.
        if (TextUtils.isEmpty(phone)) {
            back.onUpdatePhoneAccountFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        boolean ret = Utils.checkTelNum(phone);
        if (!ret) {
            back.onUpdatePhoneAccountFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        // Empty token and empty tempToken both report FAILED_8015, so the caller cannot tell them
        // apart by code.
        if (TextUtils.isEmpty(token)) {
            back.onUpdatePhoneAccountFail(ResultCode.FAILED_8015.getCode(), ResultCode.FAILED_8015.getMessage());
            return;
        }
        if (TextUtils.isEmpty(tempToken)) {
            back.onUpdatePhoneAccountFail(ResultCode.FAILED_8015.getCode(), ResultCode.FAILED_8015.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_修改手机号开始", null);
        oauthUpdatePhoneAccount(mContext, token, phone, tempToken, back);
    }

    /**
     * 修改手机账号
     *
     * @param phoneNumber 手机号码
     * @param token       token
     */
    private void oauthUpdatePhoneAccount(Context mContext, String token, String phoneNumber, String tempToken, OnUpdatePhoneAccountCallBack back) {
        SocialSSOProxy.doUpdatePhoneAccount(mContext, token, phoneNumber, tempToken, back);
    }

    /**
     * 查询用户实名信息
     *
     * @param token Token
     *
     */
    public void onGetAuthInfo(Context mContext, String token,  int  merId,OnAuthInfoCallBack back) {
        // No argument is checked here. An empty token or a zero merId is passed to the proxy
        // unchanged.
        WJGameSDK.getInstance().onCustomEvents("SDK_查询用户实名信息开始", null);
        SocialSSOProxy.onGetAuthInfo(mContext, token,merId, back);
    }

    /**
     * 实名认证信息 (有密保)
     *
     * @param token Token
     * @param name  真实姓名
     * @param idNo  身份证号码
     */
    public void onRealNameAuth(Context mContext, String token, int merId, String name, String idNo, OnRealNameAuthCallBack back) {
        // This overload takes merId as an int and rejects zero or negative values with
        // FAILED_8006. The String-merId overloads report FAILED_8009 for an empty merId.
        if (TextUtils.isEmpty(token)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (merId <= 0) {
            back.onRealNameAuthFail(ResultCode.FAILED_8006.getCode(), ResultCode.FAILED_8006.getMessage());
            return;
        }
        // Emptiness checks run before the format checks, so an empty name reports FAILED_8007
        // without calling CommUtil.isLegalName.
        if (TextUtils.isEmpty(name)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8007.getCode(), ResultCode.FAILED_8007.getMessage());
            return;
        }
        if (TextUtils.isEmpty(idNo)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8008.getCode(), ResultCode.FAILED_8008.getMessage());
            return;
        }
        // A name that is present but fails CommUtil.isLegalName reuses FAILED_8007, so the code
        // alone does not say whether the name was missing or malformed.
        if (!CommUtil.isLegalName(name)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8007.getCode(), ResultCode.FAILED_8007.getMessage());
            return;
        }
        // The ID number gets the same treatment: IdcardUtils.validateCard rejects a present but
        // invalid number with FAILED_8008.
        if (!IdcardUtils.validateCard(idNo)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8008.getCode(), ResultCode.FAILED_8008.getMessage());
            return;
        }

        WJGameSDK.getInstance().onCustomEvents("SDK_实名认证信息开始",null);
        SocialSSOProxy.onRealNameAuth(mContext,token,merId,name,idNo,back);
    }



    /**
     * 有密保手机实名认证获取验证码
     *
     * @param token Token
     */
    public void doGetIdentityVerifCode(Context mContext, String token, OnVerificationCodeCallBack back) {
        // An empty token reports FAILED_8009 here. The phone-change and third-party methods report
        // FAILED_8004 for an empty token.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8009.getCode(), ResultCode.FAILED_8009.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_有密保手机实名认证获取验证码开始", null);
        SocialSSOProxy.doGetIdentityVerifCode(mContext, token, back);
    }


    /**
     * * 有密保手机实名认证
     *
     * @param token        Token
     * @param phone        手机号码
     * @param merId        账号类型
     * @param name         真实姓名
     * @param identityCard 身份证号码

     */
    public void onRealNameAuth(Context mContext, String token, String merId, String phone, String name, String identityCard, OnRealNameAuthCallBack back) {
        // Chosen over the other onRealNameAuth overloads by its parameter list: token, String
        // merId, phone, name, ID card. Here an empty phone reports FAILED_8001 and the phone
        // format is not checked.
        if (TextUtils.isEmpty(token)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (TextUtils.isEmpty(merId)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8009.getCode(), ResultCode.FAILED_8009.getMessage());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }
        if (TextUtils.isEmpty(name)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8007.getCode(), ResultCode.FAILED_8007.getMessage());
            return;
        }
        if (TextUtils.isEmpty(identityCard)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8008.getCode(), ResultCode.FAILED_8008.getMessage());
            return;
        }
        if (!CommUtil.isLegalName(name)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8007.getCode(), ResultCode.FAILED_8007.getMessage());
            return;
        }
        if (!IdcardUtils.validateCard(identityCard)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8008.getCode(), ResultCode.FAILED_8008.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_有密保手机实名认证开始", null);
        SocialSSOProxy.onRealNameAuth(mContext, token, merId, phone, name, identityCard, back);
    }


    /**
     * 绑定手机号码实名获取验证码
     *
     * @param token Token
     * @param phone 手机号
     */
    public void doGetIdentityVerifCode(Context mContext, String token, String phone, OnVerificationCodeCallBack back) {
        // An overload of the no-phone version. The phone is checked only for emptiness, not with
        // Utils.checkTelNum.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8009.getCode(), ResultCode.FAILED_8009.getMessage());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_绑定手机号码实名获取验证码开始", null);
        SocialSSOProxy.doGetIdentityVerifCode(mContext, token, phone, back);
    }


    /**
     * 绑定手机并实名
     *
     * @param token        Token
     * @param merId        账号类型
     * @param phone        手机号码
     * @param code         验证码
     * @param name         姓名
     * @param identityCard 身份证号码

     */
    public void onRealNameAuth(Context mContext, String token, String merId, String phone, String code, String name, String identityCard, OnRealNameAuthCallBack back) {
        // The seven-argument overload adds a verification code. An empty phone reports FAILED_8000
        // and an empty code FAILED_8001, and the order runs token, merId, phone, code, name, ID
        // card.
        if (TextUtils.isEmpty(token)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (TextUtils.isEmpty(merId)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8009.getCode(), ResultCode.FAILED_8009.getMessage());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        if (TextUtils.isEmpty(code)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }
        if (TextUtils.isEmpty(name)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8007.getCode(), ResultCode.FAILED_8007.getMessage());
            return;
        }
        if (TextUtils.isEmpty(identityCard)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8008.getCode(), ResultCode.FAILED_8008.getMessage());
            return;
        }
        if (!CommUtil.isLegalName(name)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8007.getCode(), ResultCode.FAILED_8007.getMessage());
            return;
        }
        if (!IdcardUtils.validateCard(identityCard)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8008.getCode(), ResultCode.FAILED_8008.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_绑定手机号码并实名认证开始", null);
        SocialSSOProxy.onRealNameAuth(mContext, token, merId, phone, code, name, identityCard, back);
    }


    /**
     * 已实名认证手机绑定
     *
     * @param token Token
     * @param phone 手机号码
     * @param code  验证码
     */
    public void onRealNameAuth(Context mContext, String token, String phone, String code, OnRealNameAuthCallBack back) {
        // The four-argument overload, for an account already verified. An empty token reports
        // FAILED_8009, and no name or ID checks apply.
        if (TextUtils.isEmpty(token)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8009.getCode(), ResultCode.FAILED_8009.getMessage());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        if (TextUtils.isEmpty(code)) {
            back.onRealNameAuthFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("SDK_已实名绑定手机号码开始", null);
        SocialSSOProxy.onRealNameAuth(mContext, token, phone, code, back);
    }


    /**
     * 绑定第三方账号手机 发送验证码
     *
     * @param phone 手机号码
     * @param token Token
     */
    public void getThirdBindPhoneVerificationByPhone(Context mContext, String token, String phone, OnThirdAccountBindPhoneCallBack back) {
        // Failures for this flow go through onVerificationCodeFail on the third-account callback,
        // as they do in the unbind and lookup methods below.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("发送验证码开始", null);
        SocialSSOProxy.getThirdBindPhoneVerificationByPhone(mContext, token, phone, back);
    }

    /**
     * 已绑定手机号码 发送验证码
     *
     * @param token Token
     */
    public void getDeleteAccountVerification(Context mContext, String token, OnThirdAccountBindPhoneCallBack back) {
        // Only the token is needed; the proxy sends the code to the phone already bound to the
        // account.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("获取解绑验证码开始", null);
        SocialSSOProxy.getDeleteAccountVerification(mContext, token, back);
    }


    /**
     * 验证码解绑
     *
     * @param token Token
     * @param code  验证码
     */
    public void onDeleteAccountByPhoneVerification(Context mContext, String token, String code, OnThirdAccountBindPhoneCallBack back) {
        // Token is checked before code, so a call missing both reports FAILED_8004.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (TextUtils.isEmpty(code)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }

        WJGameSDK.getInstance().onCustomEvents("解绑账号开始", null);
        SocialSSOProxy.onDeleteAccountByPhoneVerification(mContext, token, code, back);
    }


    /**
     * 绑定第三方出账号手机验证
     *
     * @param phone 手机号码
     * @param code  验证码
     * @param token Token
     */
    public void onThirdBindPhoneVerification(Context mContext, String token, String phone, String code, OnThirdAccountBindPhoneCallBack back) {
        // Checks run in the order token, code, phone. This differs from the send-code method
        // above, which checks token then phone.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        if (TextUtils.isEmpty(code)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8001.getCode(), ResultCode.FAILED_8001.getMessage());
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8000.getCode(), ResultCode.FAILED_8000.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("发送验证码开始", null);
        SocialSSOProxy.onThirdBindPhoneVerification(mContext, token, phone, code, back);

    }

    /**
     * 查询第三方账号绑定的手机号码
     *
     * @param token Token
     */
    public void getThirdBindPhoneNumber(Context mContext, String token, OnThirdAccountBindPhoneCallBack back) {
        // A read-only lookup that checks only the token. Its result arrives through the same
        // third-account callback type.
        if (TextUtils.isEmpty(token)) {
            back.onVerificationCodeFail(ResultCode.FAILED_8004.getCode(), ResultCode.FAILED_8004.getMessage());
            return;
        }
        WJGameSDK.getInstance().onCustomEvents("查询第三方账号绑定的手机号码开始", null);
        SocialSSOProxy.getThirdBindPhoneNumber(mContext, token, back);
    }

    /**
     * 进行支付 H5
     */
    public void JPay(Context mContext,JPayInfo payInfo,OnPayProcessCallBack mOnPayProcessCallBack) {
        // The callback is stored before the URL check, so the FAILED_8010 report below reaches
        // this caller through onPayFail.
        this.mOnPayProcessCallBack = mOnPayProcessCallBack;
        String payUrl = PayProxy.getPayWebCash(payInfo);
        // An empty URL from PayProxy reports FAILED_8010, and no activity is started.
        if(TextUtils.isEmpty(payUrl)){
            onPayFail(ResultCode.FAILED_8010.getCode(), ResultCode.FAILED_8010.getMessage());
            return;
        }
        // Pay type 0 opens DalteDexAliH5PayActivity and 6 opens DalteDexWechaeH5PayActivity. Any other
        // type starts nothing and calls no callback.
        if (payInfo.getPayType() == 0) {
            JPay(mContext,payUrl, DalteDexAliH5PayActivity.class);
        }else if (payInfo.getPayType() == 6) {
            // The WeChat pay path checks for the client, shows a toast and returns when it is
            // absent. The stored callback then receives nothing.
            boolean wxInstalled = CommUtil.isWXAppInstalled(mContext);
            if (!wxInstalled) {
                ToastUtils.showHint(mContext, "您还未安装微信客户端");
                return;
            }
            JPay(mContext,payUrl, DalteDexWechaeH5PayActivity.class);
        }
    }

    /**
     * 支付跳转
     */
    private void JPay(Context mContext,String payUrl,Class<?> cls) {
        // The intent's component is resolved against the context stored by init, while the
        // caller's context starts it. The activity reads the page address from the PAY_URL extra.
        Intent intent = new Intent(this.mContext, cls);
        intent.putExtra("PAY_URL", payUrl);
        mContext.startActivity(intent);
    }

    /**
     * 支付成功
     */
    public void onPaySuccess() {
        // Does nothing when no JPay has run, because the callback field is still null.
        if (mOnPayProcessCallBack != null) mOnPayProcessCallBack.onPaySuccess();
    }

    /**
     * 支付失败
     *
     * @param code :errorCode
     * @param msg  :错误信息
     */
    public void onPayFail(int code, String msg) {
        // Also used inside JPay for the empty-URL case, so a pay failure reported before any
        // activity opens arrives through the same callback.
        if (mOnPayProcessCallBack != null) mOnPayProcessCallBack.onPayFail(code, msg);
    }

    /**
     * 获取 唯一标识
     */
    public String getAndroidId(Context mContext) {
        // Reads the persisted id through the context stored by init on each call. Only a null or
        // empty stored value leads to getDeviceId, which creates and saves one.
        ANDROID_ID = SpUtils.getString(this.mContext, "deviceid_key", null);
        if ("".equals(ANDROID_ID) || ANDROID_ID == null) {
            ANDROID_ID = getDeviceId();
        }
        return ANDROID_ID;
    }

    /**
     * 获取 DeviceId
     */
    private String getDeviceId() {
        String yxDeviceId = YXDataSDK.getInstance().getDeviceId();
        // Prefers the analytics library's device id and falls back to the platform Android id when
        // it is empty. For example, an empty analytics id on first run stores the Android id.
        String androidId = TextUtils.isEmpty(yxDeviceId)?Utils.getAndroid_Id(this.mContext):yxDeviceId;
        // Persisting the chosen id means later calls return it even if the analytics id later
        // becomes available or changes.
        SpUtils.putString(this.mContext, "deviceid_key", androidId);
        return androidId;
    }

    /**
     * 设置事件的常用属性，会在所有子事件上带上该事件
     */
    public void setSuperProperties(JSONObject superProperties) {
        try {
            // Exceptions from the analytics library are printed and swallowed, so the caller
            // cannot tell whether the properties were set.
            YXDataSDK.getInstance().setSuperProperties(superProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取已经设置的事件的常用属性
     */
    public JSONObject getSuperProperties() {
        // No try block here or in clearSuperProperties, so any exception from the analytics
        // library reaches the caller.
        return YXDataSDK.getInstance().getSuperProperties();
    }

    /**
     * 清除单个的公共事件属性。
     *
     * @param property 事件属性名称。
     */
    public void delSuperPropertyByName(String property) {
        // A null name returns early before the library is called. An empty name is still passed
        // on.
        if (property == null) {
            return;
        }
        try {
            YXDataSDK.getInstance().delSuperPropertyByName(property);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除公共事件属性。
     */
    public void clearSuperProperties() {
        YXDataSDK.getInstance().clearSuperProperties();
    }

    /**
     * 更改 YX ID
     */
    public void YXLogin(String accountID) {
        try {
            // Any exception is printed and swallowed, like the other analytics wrappers below.
            YXDataSDK.getInstance().login(accountID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户行为事件分析
     *
     * @param eventName  自定义事件名称
     * @param properties 自定义事件的属性
     */
    public void eventReport(String eventName, JSONObject properties) {
        try {
            YXDataSDK.getInstance().eventReport(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激活上报
     *
     * @param eventName  自定义事件名称
     * @param properties 自定义事件的属性，属性应规范，参照命名规范 以条件过滤数据
     */
    public void eventFirst(String eventName, JSONObject properties) {
        try {
            YXDataSDK.getInstance().eventFirst(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户属性分析
     *
     * @param properties 属性应规范，参照命名规范 以条件过滤数据
     */
    public void setAccountProperty(JSONObject properties) {
        try {
            YXDataSDK.getInstance().setAccountProperty(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户属性累加
     *
     * @param properties 属性应规范，参照命名规范 以条件过滤数据
     */
    public void changeAccountProperty(JSONObject properties) {
        try {
            YXDataSDK.getInstance().changeAccountProperty(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户属性设置只在首次访问时生效
     *
     * @param properties 属性应规范，参照命名规范 以条件过滤数据
     */
    public void setAccountOnce(JSONObject properties) {
        try {
            YXDataSDK.getInstance().setAccountOnce(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装失败事件的属性（当前不上报）
     *
     * @param eventName 自定义事件名称
     */
    public void onFailCustomEvents(String eventName, int code, String error) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("code", code);
            properties.put("error", error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCustomEvents(String eventName, JSONObject properties) {
        // Each flow's start event passes through here with null properties, so reporting errors
        // are swallowed in eventReport and never interrupt the login or binding call.
        eventReport(eventName, properties);
    }

  
    /**
     * 分享到微信
     * 
     * @param shareType 分享类型 1-消息分享（文本/图片），2-网页分享
     * @param scene 分享场景 0-分享到朋友会话（好友），1-分享到朋友圈
     * @param title 标题（网页分享时使用）
     * @param description 描述（网页分享时使用）
     * @param content 分享内容（消息分享时为文本/图片内容，网页分享时为网页URL）
     * @param imagePath 图片路径或URL（缩略图）
     * @return 是否分享成功
     */
    public boolean onWeChatShare(int shareType, int scene, String title, String description, String content, String imagePath) {
        DalteDexSDkLoger.d(TAG, "onWeChatShare called: shareType=" + shareType + ", scene=" + scene + 
                ", title=" + title + ", description=" + description + 
                ", content=" + content + ", thumbUrl=" + imagePath);
        
        String wechatAppId = info.getWechatAppId();
        // Fails fast, returning false, when init found no WeChat id. The secret is not needed for
        // sharing.
        if (TextUtils.isEmpty(wechatAppId)) {
            DalteDexSDkLoger.e(TAG, "WeChat share failed: appId is empty");
            return false;
        }
        DalteDexSDkLoger.d(TAG, "onWeChatShare: appId=" + wechatAppId + ", 准备调用 WeChatSSOProxy.share");
        
        // Passes the context stored by init, not a caller's, so sharing depends on init having
        // run.
        boolean result = WeChatSSOProxy.share(mContext, wechatAppId, shareType, scene, title, description, content, imagePath);
        DalteDexSDkLoger.d(TAG, "onWeChatShare: WeChatSSOProxy.share 返回结果=" + result);
        return result;
    }

    /**
     * 分享文本到微信好友（消息分享）
     * 
     * @param text 文本内容
     * @return 是否分享成功
     */
    public boolean shareTextToSession(String text) {
        DalteDexSDkLoger.d(TAG, "shareTextToSession called: text=" + text);
        // Text sharing passes empty title, description and image strings and puts the text in the
        // content slot, which onWeChatShare forwards as given.
        boolean result = onWeChatShare(WeChatSSOProxy.SHARE_TYPE_TEXT, WeChatSSOProxy.SHARE_TO_SESSION, "", "", text, "");
        DalteDexSDkLoger.d(TAG, "shareTextToSession: 返回结果=" + result);
        return result;
    }

    /**
     * 分享文本到微信朋友圈（消息分享）
     * 
     * @param text 文本内容
     * @return 是否分享成功
     */
    public boolean shareTextToTimeline(String text) {
        DalteDexSDkLoger.d(TAG, "shareTextToTimeline called: text=" + text);
        boolean result = onWeChatShare(WeChatSSOProxy.SHARE_TYPE_TEXT, WeChatSSOProxy.SHARE_TO_TIMELINE, "", "", text, "");
        DalteDexSDkLoger.d(TAG, "shareTextToTimeline: 返回结果=" + result);
        return result;
    }

    /**
     * 分享网页到微信好友（网页分享）
     * 
     * @param title 标题
     * @param description 描述
     * @param url 网页URL
     * @param thumbUrl 缩略图URL
     * @return 是否分享成功
     */
    public boolean shareWebpageToSession(String title, String description, String url, String thumbUrl) {
        DalteDexSDkLoger.d(TAG, "shareWebpageToSession called: title=" + title + ", description=" + description + ", webpageUrl=" + url + ", thumbUrl=" + thumbUrl);
        // For webpage sharing the URL goes in the content slot and the thumbnail in the image
        // slot.
        boolean result = onWeChatShare(WeChatSSOProxy.SHARE_TYPE_WEBPAGE, WeChatSSOProxy.SHARE_TO_SESSION, title, description, url, thumbUrl);
        DalteDexSDkLoger.d(TAG, "shareWebpageToSession: 返回结果=" + result);
        return result;
    }

    /**
     * 分享网页到微信朋友圈（网页分享）
     * 
     * @param title 标题
     * @param description 描述
     * @param url 网页URL
     * @param thumbUrl 缩略图URL
     * @return 是否分享成功
     */
    public boolean shareWebpageToTimeline(String title, String description, String url, String thumbUrl) {
        DalteDexSDkLoger.d(TAG, "[DEBUG] shareWebpageToTimeline called: title=" + title + ", description=" + description + ", webpageUrl=" + url + ", thumbUrl=" + thumbUrl);
        boolean result = onWeChatShare(WeChatSSOProxy.SHARE_TYPE_WEBPAGE, WeChatSSOProxy.SHARE_TO_TIMELINE, title, description, url, thumbUrl);
        DalteDexSDkLoger.d(TAG, "[DEBUG] shareWebpageToTimeline: 返回结果=" + result);
        return result;
    }


    /**
     * 设备激活信息上报
     * 上报设备信息，包括did、os、timestamp、state
     * 
     * 注意：使用缓存机制，一台设备只上报一次激活信息，不需要重复上报
     */
    public void onReportDevice(String reportDomain) {
        try {
            // 检查是否已经上报过设备激活信息
            boolean hasReported = SpUtils.getBoolean(this.mContext, "device_activation_reported", false);
            // The once-per-device flag is checked first, so after a report the server accepted,
            // later calls return before any other work.
            if (hasReported) {
                DalteDexSDkLoger.d(TAG, "设备激活信息已上报，跳过本次上报");
                return;
            }

            // 获取设备ID（did）
            if (mContext == null) {
                DalteDexSDkLoger.e(TAG, "onReportDevice: mContext is null, cannot report device");
                return;
            }
            // The did comes from getAndroidId, which may create and persist one on this call.
            String did = getAndroidId(mContext);
            
            // 获取系统类型
            String os = "android";
            
            // 获取当前时间戳（秒）
            long timestamp = System.currentTimeMillis() / 1000;
            
            // 获取状态（固定为activated）
            String state = "activated";
            
            // 从info中获取channelcode
            String channelcode = info.getChannelCode();

            // 确保域名以"/"结尾，如果没有则添加
            if (TextUtils.isEmpty(reportDomain)) {
                // An empty domain is checked only after the id lookup, so that lookup still runs
                // and may save an id even when no request is sent.
                DalteDexSDkLoger.e(TAG, "onReportDevice: didreport_domain is empty, cannot report device");
                return;
            }
            String baseUrl = reportDomain;
            // Adds a single slash when the domain lacks one, so the path joins correctly. A domain
            // that already ends in a slash is left as is.
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            
            // 构建上报URL：{didreport_domain}api/attribution/device-activation
            String reportUrl = baseUrl + "api/attribution/device-activation";
            
            DalteDexSDkLoger.d(TAG, "onReportDevice: 上报URL=" + reportUrl);

            // 构建请求参数
            Map<String, String> params = new HashMap<>();
            // An empty did or channel code is left out of the parameters rather than sent empty.
            // os, timestamp and state are always included.
            if (!TextUtils.isEmpty(did)) {
                params.put("did", did);
            }
            params.put("os", os);
            params.put("timestamp", String.valueOf(timestamp));
            params.put("state", state);
            if (!TextUtils.isEmpty(channelcode)) {
                params.put("channelcode", channelcode);
            }
            DalteDexSDkLoger.d(TAG, "onReportDevice: 上报参数=" + params.toString());

            // 使用 OkHttpUtil 发起请求
            OkHttpUtil.getInstance().doGet(this.mContext, reportUrl, params, new HandleResultListener() {
                @Override
                public void onStart() {
                    DalteDexSDkLoger.d(TAG, "onReportDevice: 开始上报设备激活信息");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        DalteDexSDkLoger.d(TAG, "onReportDevice: 上报成功，响应=" + result);
                        // 解析响应
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or non-numeric code field counts as -1, a failure, so the flag
                        // stays unset.
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            // 上报成功，标记为已上报
                            SpUtils.putBoolean(mContext, "device_activation_reported", true);
                            DalteDexSDkLoger.d(TAG, "onReportDevice: 设备激活信息上报成功，已标记为已上报");
                        } else {
                            String message = jsonObject.optString("message", "unknown error");
                            DalteDexSDkLoger.w(TAG, "onReportDevice: 上报返回失败，code=" + code + ", message=" + message);
                        }
                    } catch (JSONException e) {
                        DalteDexSDkLoger.e(TAG, "onReportDevice: 解析响应失败" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int code, Object error) {
                    DalteDexSDkLoger.e(TAG, "onReportDevice: 上报失败，code=" + code + ", error=" + (error != null ? error.toString() : "unknown error"));
                }

                @Override
                public void onFinish() {
                    DalteDexSDkLoger.d(TAG, "onReportDevice: 上报请求完成");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the request are logged only. Nothing is reported
            // back to the caller.
            DalteDexSDkLoger.e(TAG, "onReportDevice: 发生异常" + e.getMessage());
        }
    }

    /**
     * 用户登录上报
     * 上报用户登录信息，包括did、account、timestamp
     * 
     * @param reportDomain 上报域名
     * @param account 用户登录账号
     */
    public void onReportLogin(String reportDomain, String account) {
        try {
            // Unlike the device report, login reports have no once flag, so each call with a
            // context, domain and account sends a request.
            if (mContext == null) {
                DalteDexSDkLoger.e(TAG, "onReportLogin: mContext is null, cannot report login");
                return;
            }

            if (TextUtils.isEmpty(reportDomain)) {
                DalteDexSDkLoger.e(TAG, "onReportLogin: report_domain is empty, cannot report login");
                return;
            }

            // An empty account stops the report, because the account is the key piece of the login
            // record.
            if (TextUtils.isEmpty(account)) {
                DalteDexSDkLoger.e(TAG, "onReportLogin: account is empty, cannot report login");
                return;
            }

            // 获取设备ID（did）
            String did = getAndroidId(mContext);
            
            // 获取当前时间戳（秒）
            long timestamp = System.currentTimeMillis() / 1000;

            // 确保域名以"/"结尾，如果没有则添加
            String baseUrl = reportDomain;
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            
            // 构建上报URL：{report_domain}api/attribution/report-login
            String reportUrl = baseUrl + "api/attribution/report-login";
            
            DalteDexSDkLoger.d(TAG, "onReportLogin: 上报URL=" + reportUrl);

            // 构建请求参数
            Map<String, String> params = new HashMap<>();
            // As in the device report, an empty did is omitted. account and timestamp are always
            // sent.
            if (!TextUtils.isEmpty(did)) {
                params.put("did", did);
            }
            params.put("account", account);
            params.put("timestamp", String.valueOf(timestamp));
            DalteDexSDkLoger.d(TAG, "onReportLogin: 上报参数=" + params.toString());

            // 使用 OkHttpUtil 发起请求
            OkHttpUtil.getInstance().doGet(mContext, reportUrl, params, new HandleResultListener() {
                @Override
                public void onStart() {
                    DalteDexSDkLoger.d(TAG, "onReportLogin: 开始上报登录信息");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        DalteDexSDkLoger.d(TAG, "onReportLogin: 上报成功，响应=" + result);
                        // 解析响应
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code", -1);
                        // Success and failure are only logged here. No state changes, whatever the
                        // server answers.
                        if (code == 0) {
                            DalteDexSDkLoger.d(TAG, "onReportLogin: 登录信息上报成功");
                        } else {
                            String message = jsonObject.optString("message", "unknown error");
                            DalteDexSDkLoger.w(TAG, "onReportLogin: 上报返回失败，code=" + code + ", message=" + message);
                        }
                    } catch (JSONException e) {
                        DalteDexSDkLoger.e(TAG, "onReportLogin: 解析响应失败" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int code, Object error) {
                    DalteDexSDkLoger.e(TAG, "onReportLogin: 上报失败，code=" + code + ", error=" + (error != null ? error.toString() : "unknown error"));
                }

                @Override
                public void onFinish() {
                    DalteDexSDkLoger.d(TAG, "onReportLogin: 上报请求完成");
                }
            });
        } catch (Exception e) {
            DalteDexSDkLoger.e(TAG, "onReportLogin: 发生异常" + e.getMessage());
        }
    }

    /**
     * 用户注册上报
     * 上报用户注册信息，包括did、account、timestamp
     * 
     * @param reportDomain 上报域名
     * @param account 用户注册账号
     */
    public void onReportRegister(String reportDomain, String account) {
        try {
            // Mirrors onReportLogin step for step, including the seconds timestamp and slash
            // handling, and differs only in the endpoint path and log text.
            if (mContext == null) {
                DalteDexSDkLoger.e(TAG, "onReportRegister: mContext is null, cannot report register");
                return;
            }

            if (TextUtils.isEmpty(reportDomain)) {
                DalteDexSDkLoger.e(TAG, "onReportRegister: report_domain is empty, cannot report register");
                return;
            }

            // An empty account skips the report, so a registration with no account leaves no
            // record.
            if (TextUtils.isEmpty(account)) {
                DalteDexSDkLoger.e(TAG, "onReportRegister: account is empty, cannot report register");
                return;
            }

            // 获取设备ID（did）
            String did = getAndroidId(mContext);
            
            // 获取当前时间戳（秒）
            long timestamp = System.currentTimeMillis() / 1000;

            // 确保域名以"/"结尾，如果没有则添加
            String baseUrl = reportDomain;
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            
            // 构建上报URL：{report_domain}api/attribution/report-register
            String reportUrl = baseUrl + "api/attribution/report-register";
            
            DalteDexSDkLoger.d(TAG, "onReportRegister: 上报URL=" + reportUrl);

            // 构建请求参数
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(did)) {
                params.put("did", did);
            }
            params.put("account", account);
            params.put("timestamp", String.valueOf(timestamp));
            DalteDexSDkLoger.d(TAG, "onReportRegister: 上报参数=" + params.toString());

            // 使用 OkHttpUtil 发起请求
            OkHttpUtil.getInstance().doGet(mContext, reportUrl, params, new HandleResultListener() {
                @Override
                public void onStart() {
                    DalteDexSDkLoger.d(TAG, "onReportRegister: 开始上报注册信息");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        DalteDexSDkLoger.d(TAG, "onReportRegister: 上报成功，响应=" + result);
                        // 解析响应
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code", -1);
                        // Code 0 is only logged. There is no flag, so calling this again sends the
                        // registration again.
                        if (code == 0) {
                            DalteDexSDkLoger.d(TAG, "onReportRegister: 注册信息上报成功");
                        } else {
                            String message = jsonObject.optString("message", "unknown error");
                            DalteDexSDkLoger.w(TAG, "onReportRegister: 上报返回失败，code=" + code + ", message=" + message);
                        }
                    } catch (JSONException e) {
                        DalteDexSDkLoger.e(TAG, "onReportRegister: 解析响应失败" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int code, Object error) {
                    DalteDexSDkLoger.e(TAG, "onReportRegister: 上报失败，code=" + code + ", error=" + (error != null ? error.toString() : "unknown error"));
                }

                @Override
                public void onFinish() {
                    DalteDexSDkLoger.d(TAG, "onReportRegister: 上报请求完成");
                }
            });
        } catch (Exception e) {
            DalteDexSDkLoger.e(TAG, "onReportRegister: 发生异常" + e.getMessage());
        }
    }

}
