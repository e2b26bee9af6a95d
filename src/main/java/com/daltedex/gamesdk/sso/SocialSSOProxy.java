/*
 * Wraps the SDK's account operations as static methods: phone codes, phone-code, token and guest
 * login, WeChat and QQ authorization, activation, phone-number change, real-name queries and
 * binding, and third-party phone bind and unbind. Each hands its request to UserProxy,
 * WeChatSSOProxy or QQSSOProxy together with an anonymous listener. Most listeners turn the reply
 * into a JsonMsg with JsonUtil, treat the ResultCode.SUCCESS state as success, log an analytics
 * event through WJGameSDK and notify the caller's callback. Transport failures reach onFailure and
 * are passed on with the same error code and a message prefixed by the method's name. The class
 * keeps no state of its own beyond a log tag, so it imposes no call order; any sequence between
 * related steps is up to the caller.
 */
package com.daltedex.gamesdk.sso;

import android.app.Activity;
import android.content.Context;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.bean.ConfigInfo;
import com.daltedex.gamesdk.callback.OnActivationCallBack;
import com.daltedex.gamesdk.callback.OnAuthInfoCallBack;
import com.daltedex.gamesdk.callback.OnLoginCallBack;
import com.daltedex.gamesdk.callback.OnRealNameAuthCallBack;
import com.daltedex.gamesdk.callback.OnRefreshTokenCallBack;
import com.daltedex.gamesdk.callback.OnThirdAccountBindPhoneCallBack;
import com.daltedex.gamesdk.callback.OnUpdatePhoneAccountCallBack;
import com.daltedex.gamesdk.callback.OnUpdatePhoneVerificationCallBack;
import com.daltedex.gamesdk.callback.OnVerificationCodeCallBack;
import com.daltedex.gamesdk.sso.qqapi.IQQCallback;
import com.daltedex.gamesdk.sso.qqapi.QQSSOProxy;
import com.daltedex.gamesdk.sso.wxapi.IWXCallback;
import com.daltedex.gamesdk.sso.wxapi.WeChatSSOProxy;
import com.daltedex.gamesdk.verify.UserProxy;
import com.daltedex.network.bean.JsonMsg;
import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.error.ResultCode;
import com.daltedex.network.utils.JsonUtil;
import com.daltedex.network.utils.DalteDexSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is never instantiated; the callbacks supplied by the caller
 * are the only way results leave it, since every method returns void.
 */
public class SocialSSOProxy {
	/**
	 * Tag used by the debug and info log lines in the phone login, guest login, WeChat and QQ
	 * flows.
	 */
	private static final String TAG = "SocialSSOProxy";

	/**
	 * 获取手机验证码
	 *
	 * @param mobileNum        手机号码
	 * @param verificationType 验证类型
	 */
	public static void getMobileVerificationCode(Context context, final String mobileNum, final String verificationType,
			final OnVerificationCodeCallBack codeCallBack) {
		// Asks UserProxy for a verification code of the given verificationType for mobileNum. On
		// success the callback runs before the analytics event is logged, while both failure paths
		// log the event first and then call back.
		UserProxy.doPhoneCode(context, mobileNum, verificationType, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				// Only the SUCCESS code counts; any other state, together with the server's error
				// text, goes unchanged to onVerificationCodeFail.
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					codeCallBack.onVerificationCodeSuccess();
					WJGameSDK.getInstance().onCustomEvents("SDK_手机登录获取验证码成功", null);
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_手机登录获取验证码失败", objectMsg.getState(), objectMsg.getError());
					codeCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				// Transport failure: errorCode is forwarded as is and the text gets the method
				// name as prefix, so code 5 with error "x" reaches the caller as (5,
				// "getMobileVerificationCode===>>onFailure:x").
				WJGameSDK.getInstance().onFailCustomEvents("SDK_手机登录获取验证码失败", errorCode, error.toString());
				codeCallBack.onVerificationCodeFail(errorCode,"getMobileVerificationCode===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 手机验证码登录
	 * @param context
	 * @param phone
	 * @param code
	 * @param onLoginCallBack
	 */
	public static void doPhoneVerifCodeLogin(final Context context, final String phone, String code,
			final OnLoginCallBack onLoginCallBack) {
		// Logs in with a phone number and code. On success the caller gets the AccessToken, the
		// phone as account name, the type "PHONE", a null openId and the Data flag.
		UserProxy.doPhoneVerifCodeLogin(context, phone, code, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				// Writes the whole raw reply to the debug log before any parsing.
				DalteDexSDkLoger.d(TAG, "-----------response:" + response);
				// The try covers both parsing and the callback calls, so any exception in this
				// block, including one thrown from inside onLoginSuccess, ends in onLoginFail with
				// FAILED_8999.
				try {
					JsonMsg objectMsg = JsonUtil.getJson(response);
					if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
						// getMsg must hold JSON object text; anything else throws here and is
						// handled by the catch below.
						JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
						// optString and optBoolean fall back to an empty string and false when a
						// key is missing, so a success reply without these keys still reaches
						// onLoginSuccess.
						String accessToken = jsonObject.optString("AccessToken");
						// Data is read as a boolean here, while guest login reads Data as an
						// object holding Active, so the same key carries different shapes in the
						// two replies.
						boolean dataFlag = jsonObject.optBoolean("Data");
						WJGameSDK.getInstance().onCustomEvents("SDK_手机验证码登录成功", null);
						onLoginCallBack.onLoginSuccess(accessToken, phone, "PHONE", null, dataFlag);
					} else {
						// On a server-side failure the callback runs before the failure event is
						// logged.
						onLoginCallBack.onLoginFail(  objectMsg.getState(), objectMsg.getError());
						WJGameSDK.getInstance().onFailCustomEvents("SDK_手机验证码登录失败", objectMsg.getState(), objectMsg.getError());
					}
				} catch (Exception e) {
					// The analytics event gets the fixed code 1000, while the callback gets
					// FAILED_8999's code with the exception message appended to its text.
					WJGameSDK.getInstance().onFailCustomEvents("SDK_手机验证码登录失败",
							1000, e.getMessage());
					onLoginCallBack.onLoginFail( ResultCode.FAILED_8999.getCode(),ResultCode.FAILED_8999.getMessage() + e.getMessage());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_手机验证码登录失败", errorCode, error.toString());
				onLoginCallBack.onLoginFail(errorCode,"doPhoneVerifCodeLogin====>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * token自动登录
	 * @param context
	 * @param token
	 * @param onRefreshTokenCallBack
	 */
	public static void onTokenLogin(final Context context, String token,
			final OnRefreshTokenCallBack onRefreshTokenCallBack) {

		// Logs in with an existing token and hands the reply's AccessToken and Data flag to
		// onRefreshSuccess; the reply is read the same way as in doPhoneVerifCodeLogin.
		UserProxy.doTokenLogin(context, token, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				try {
					JsonMsg objectMsg = JsonUtil.getJson(response);
					// Any state other than SUCCESS goes to onRefreshFail with the server's state
					// and error; a msg that is not JSON object text ends in the catch with
					// FAILED_8999.
					if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
						JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
						String accessToken = jsonObject.optString("AccessToken");
						boolean dataFlag = jsonObject.optBoolean("Data");
						WJGameSDK.getInstance().onCustomEvents("SDK_刷新Token登录成功", null);
						onRefreshTokenCallBack.onRefreshSuccess(accessToken, dataFlag);
					} else {
						WJGameSDK.getInstance().onFailCustomEvents("SDK_刷新Token登录失败", objectMsg.getState(), objectMsg.getError());
						onRefreshTokenCallBack.onRefreshFail(objectMsg.getState(), objectMsg.getError());
					}
				} catch (Exception e) {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_刷新Token登录失败", 1000, e.getMessage());
					onRefreshTokenCallBack.onRefreshFail( ResultCode.FAILED_8999.getCode(),ResultCode.FAILED_8999.getMessage() + e.getMessage());
				}
			}

			// Transport failures keep their error code; only the text gets a prefix.
			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_刷新Token登录失败", errorCode, error.toString());
				onRefreshTokenCallBack.onRefreshFail(errorCode, "doPhoneVerifCodeLogin====>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * 游客登录
	 * @param context
	 * @param channelId
	 * @param accountName 游客账号名
	 */

	public static void doGuestLogin(final Context context, final int channelId, final String accountName,
			final OnLoginCallBack onLoginCallBack) {
		// Guest login with a channelId and the guest account name. On success onLoginSuccess
		// receives the token, the accountName passed in, type "GUEST", a null openId and
		// Data.Active.
		UserProxy.doGuestLogin(context, channelId, accountName, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				DalteDexSDkLoger.d(TAG, "-----------response:" + response);
				try {
					JsonMsg objectMsg = JsonUtil.getJson(response);
					if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
						JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
						String accessToken = jsonObject.optString("AccessToken");
						// optJSONObject returns null when Data is absent or not an object; the
						// next line then throws NullPointerException, which the catch(Exception)
						// turns into onLoginFail with FAILED_8999.
						JSONObject dataObject = jsonObject.optJSONObject("Data");
				        boolean active = dataObject.optBoolean("Active");
						WJGameSDK.getInstance().onCustomEvents("SDK_游客登录成功", null);
						// Prints to standard output in addition to the analytics event.
						System.out.println("=============SDK_游客登录成功");
				        // For guests, the generated guest name serves as the account name.
				        onLoginCallBack.onLoginSuccess(accessToken, accountName, "GUEST", null, active);
					} else {
						// Callback first, then the failure event, the reverse of the order used in
						// the transport-failure branch.
						onLoginCallBack.onLoginFail( objectMsg.getState(), objectMsg.getError());
						WJGameSDK.getInstance().onFailCustomEvents("SDK_游客登录失败", objectMsg.getState(), objectMsg.getError());
					}

				} catch (Exception e) {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_游客登录失败",  1000, e.getMessage());
					onLoginCallBack.onLoginFail( ResultCode.FAILED_8999.getCode(),ResultCode.FAILED_8999.getMessage() + e.getMessage());
				}

			}

			@Override
			public void onFailure(int errorCode, Object error) {
				// Transport failures are forwarded with their code unchanged and a "doGuestLogin"
				// prefix on the text.
				WJGameSDK.getInstance().onFailCustomEvents("SDK_游客登录失败", errorCode, error.toString());
				onLoginCallBack.onLoginFail(errorCode, "doGuestLogin====>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 微信授权登录
	 * @param context
	 * @param configInfo
	 * @param onLoginCallBack
	 */
	public static void loginWeChat(final Context context, final ConfigInfo configInfo,final OnLoginCallBack onLoginCallBack) {
		// WeChatSSOProxy.login drives the authorization and reports each stage through
		// IWXCallback; configInfo is passed through to it untouched. The caller's onLoginSuccess
		// can be reached from two listener methods, onGetCodeSuccess and
		// onGetDalteDexTokenSuccess, with different arguments, so the caller must handle both
		// forms.
		DalteDexSDkLoger.d(TAG, "SocialSSOProxy.loginWeChat");
		WeChatSSOProxy.login(context, new IWXCallback() {
			@Override
			public void onGetCodeSuccess(String code) {
				DalteDexSDkLoger.d(TAG, "SocialSSOProxy.loginWeChat onGetCodeSuccess");
				WJGameSDK.getInstance().onCustomEvents("SDK_微信授权code成功", null);
				// This success passes the WeChat authorization code as the token, with the active
				// flag fixed at false. It differs from the success in onGetDalteDexTokenSuccess by
				// its null account name and null openId.
				onLoginCallBack.onLoginSuccess(code, null, "WECHAT", null, false);
			}

			// Receives the WeChat access token and openId and only asks WeChatSSOProxy for the
			// user's details; nothing reaches the caller's callback from here.
			@Override
			public void onGetTokenSuccess(String accessToken,String openId) {
				WJGameSDK.getInstance().onCustomEvents("SDK_微信授权token及openid成功", null);
				DalteDexSDkLoger.i(TAG, "SocialSSOProxy.loginWeChat onGetTokenSuccess");
				WeChatSSOProxy.getWeChatUserMsg(accessToken,openId);
			}

			// Left empty, so user info reported through this method is not passed on.
			@Override
			public void onGetUserInfoSuccess(String userInfo) {
			}
			
			// Takes a raw reply plus the WeChat openId. Unlike the other listeners it reads the
			// message without comparing the state with SUCCESS first, so a reply of another shape
			// ends in the JSONException branch.
			@Override
			public void onGetDalteDexTokenSuccess(String response,String weChatOpenId) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				try {
					JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
					String accessToken = jsonObject.optString("AccessToken");
					// Data is read as text and parsed a second time into an object. For example
					// {"AccessToken":"t","Data":{"AccountName":"a","Active":true}} yields
					// onLoginSuccess("t", "a", "WECHAT", openId, true); a missing or non-object
					// Data makes new JSONObject throw, which leads to FAILED_8011.
					String data =jsonObject.optString("Data");
					JSONObject dataObject = new JSONObject(data);
					String accountName = dataObject.optString("AccountName");
					boolean active = dataObject.optBoolean("Active");
					WJGameSDK.getInstance().onCustomEvents("SDK_微信授权平台登录成功", null);
					onLoginCallBack.onLoginSuccess(accessToken, accountName, "WECHAT", weChatOpenId,active);
				} catch (JSONException e) {
					e.printStackTrace();
					// The failure event records the reply's own state and error, while the
					// callback receives FAILED_8011's code and message with the exception text
					// appended.
					WJGameSDK.getInstance().onFailCustomEvents("SDK_微信授权平台登录失败", objectMsg.getState(), objectMsg.getError());
					onLoginCallBack.onLoginFail(ResultCode.FAILED_8011.getCode(), ResultCode.FAILED_8011.getMessage()+e.getMessage());
				}
			}

			// WeChat failures pass their code and text through unchanged; a user cancel goes to
			// onCancel instead of onLoginFail.
			@Override
			public void onFailure(int errorCode, String error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_微信授权登录失败", errorCode, error);
				DalteDexSDkLoger.i(TAG, "SocialSSOProxy.loginWeChat onFailure");
				onLoginCallBack.onLoginFail(errorCode, error);
			}

			@Override
			public void onCancel() {
				WJGameSDK.getInstance().onCustomEvents("SDK_微信授权登录取消", null);
				DalteDexSDkLoger.i(TAG, "SocialSSOProxy.loginWeChat onCancel");
				onLoginCallBack.onCancel();
			}
		}, configInfo);
	}

	/**
	 * QQ授权登录
	 * @param activity
	 * @param configInfo
	 * @param onLoginCallBack
	 */
	public static void loginQQ(final Activity activity, final ConfigInfo configInfo,final OnLoginCallBack onLoginCallBack) {
		DalteDexSDkLoger.d(TAG, "SocialSSOProxy.loginQQ");
		// configInfo.getQQAppId() is called before the QQ flow starts, so configInfo must not be
		// null here. QQ reports success once, with both token and openId.
		QQSSOProxy.login(activity, configInfo.getQQAppId(), new IQQCallback() {
			@Override
			public void onGetCodeSuccess(String accessToken,String openId) {
				DalteDexSDkLoger.d(TAG, "SocialSSOProxy.loginQQ onGetCodeSuccess, openId="+openId);
				WJGameSDK.getInstance().onCustomEvents("SDK_QQ授权成功", null);
				// The QQ access token becomes the login token, with a null account name, type
				// "QQLOGIN", the openId and the active flag fixed at false.
				onLoginCallBack.onLoginSuccess(accessToken, null, "QQLOGIN",openId,false);
			}

			@Override
			public void onCancel() {
				WJGameSDK.getInstance().onCustomEvents("SDK_QQ授权登录取消", null);
				DalteDexSDkLoger.i(TAG, "SocialSSOProxy.loginQQ onCancel");
				onLoginCallBack.onCancel();
			}

			// QQ failures keep their code and text; the failure is logged both as an analytics
			// event and at info level before the callback.
			@Override
			public void onFailure(int errorCode, String error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_QQ授权登录失败", errorCode, error);
				DalteDexSDkLoger.i(TAG, "SocialSSOProxy.loginQQ onFailure: code=" + errorCode + ", error=" + error);
				onLoginCallBack.onLoginFail(errorCode, error);

			}
		});
	}

	/**
	 * 账号激活
	 * @param context
	 * @param cdk
	 * @param accountName
	 * @param guestFlag
	 * @param onActivationCallBack
	 */
	public static void onActivation(Context context,final String cdk, final String accountName ,
			final int guestFlag, final OnActivationCallBack onActivationCallBack) {
		// Activates an account with cdk, accountName and guestFlag, passed to UserProxy unchanged;
		// a successful reply carries no data and only triggers onSuccess.
		UserProxy.doActivation( context, cdk, accountName ,  guestFlag  , new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				try {
					JsonMsg objectMsg = JsonUtil.getJson(response);
					if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
						WJGameSDK.getInstance().onCustomEvents("SDK_账号激活成功", null);
						onActivationCallBack.onSuccess();
					} else {
						// Server-side failures call back before logging. The catch below reports
						// FAILED_8999 to the caller, while the analytics event gets the code 1000.
						onActivationCallBack.onFailed( objectMsg.getState(), objectMsg.getError());
						WJGameSDK.getInstance().onFailCustomEvents("SDK_账号激活失败", objectMsg.getState(), objectMsg.getError());
					}
				} catch (Exception e) {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_账号激活失败", 1000, e.getMessage());
					onActivationCallBack.onFailed( ResultCode.FAILED_8999.getCode(), ResultCode.FAILED_8999.getMessage()+e.getMessage());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_账号激活失败", errorCode, error.toString());
				onActivationCallBack.onFailed( errorCode,"onActivation====>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 *修改手机账号下的验证码获取
	 * @param context
	 * @param token
	 * @param mobileNum 手机号码

	 */
	public static void getUpdatePhoneVerifCode(Context context,final String token, final String mobileNum,
			final OnVerificationCodeCallBack codeCallBack) {
		// Requests a code for changing the phone number; unlike getMobileVerificationCode it sends
		// the token and no verification type.
		UserProxy.doUpdatePhoneNumberCode(context, token, mobileNum, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					codeCallBack.onVerificationCodeSuccess();
					WJGameSDK.getInstance().onCustomEvents("SDK_修改手机账号获取验证码成功", null);
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_修改手机账号获取验证码失败", objectMsg.getState(), objectMsg.getError());
					codeCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_修改手机账号获取验证码失败", errorCode, error.toString());
				codeCallBack.onVerificationCodeFail(errorCode,"getUpdatePhoneVerifCode===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 修改手机账号下的验证
	 *
	 * @param context
	 * @param token
	 * @param mobileNum        手机号码
	 * @param verificationCode 验证码
	 */
	public static void doUpdatePhoneVerification(Context context, final String token, final String mobileNum,
			final String verificationCode, final OnUpdatePhoneVerificationCallBack verificationCallBack) {

		// Checks the code for the phone change. On success, temp_token, target_account_id and
		// ciphertext from the reply go to onVerificationSuccess; missing keys become an empty
		// string and 0 through optString and optInt.
		UserProxy.doUpdatePhoneNumberVerification(context, token, mobileNum, verificationCode,
				new HandleResultListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						JsonMsg objectMsg = JsonUtil.getJson(response);
						if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
							try {
								JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
								String tempToken = jsonObject.optString("temp_token");
								int targetAccountId = jsonObject.optInt("target_account_id");
								String ciphertext = jsonObject.optString("ciphertext");
								// The callback runs before the success event, so an exception
								// thrown from it stops the event from being logged.
								verificationCallBack.onVerificationSuccess(tempToken, targetAccountId, ciphertext);
								WJGameSDK.getInstance().onCustomEvents("SDK_修改登录手机账号验证成功", null);
							} catch (JSONException e) {
								e.printStackTrace();
								verificationCallBack.onVerificationFail(ResultCode.FAILED_8999.getCode(), ResultCode.FAILED_8999.getMessage() + e.getMessage());
							}

						} else {
							// Any state other than SUCCESS forwards the server's state and error
							// after logging the failure event.
							WJGameSDK.getInstance().onFailCustomEvents("SDK_修改登录手机账号验证失败", objectMsg.getState(), objectMsg.getError());
							verificationCallBack.onVerificationFail(objectMsg.getState(), objectMsg.getError());
						}
					}

					@Override
					public void onFailure(int errorCode, Object error) {
						WJGameSDK.getInstance().onFailCustomEvents("SDK_修改登录手机账号验证失败", errorCode, error.toString());
						verificationCallBack.onVerificationFail(errorCode,"doUpdatePhoneVerification===>>onFailure:" + error.toString());
					}

					@Override
					public void onFinish() {
					}
				});

	}

	/**
	 * 修改手机账号
	 *
	 * @param context
	 * @param token
	 * @param mobileNum 手机号码
	 * @param tempToken 临时token
	 */

	public static void doUpdatePhoneAccount(Context context, final String token, final String mobileNum,
			final String tempToken, final OnUpdatePhoneAccountCallBack callBack) {
		// Changes the phone number using the token, the new number and tempToken; on success the
		// reply's AccessToken goes to onUpdatePhoneAccountSuccess.
		UserProxy.doUpdatePhoneAccount(context, token, mobileNum, tempToken, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					try {
						JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
						String accessToken = jsonObject.optString("AccessToken");
						callBack.onUpdatePhoneAccountSuccess(accessToken);
						WJGameSDK.getInstance().onCustomEvents("SDK_修改登录手机号成功", null);
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.onUpdatePhoneAccountFail(ResultCode.FAILED_8999.getCode(), ResultCode.FAILED_8999.getMessage() + e.getMessage());
					}
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_修改登录手机号失败", objectMsg.getState(), objectMsg.getError());
					callBack.onUpdatePhoneAccountFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_修改登录手机号失败", errorCode, error.toString());
				callBack.onUpdatePhoneAccountFail(errorCode,"doUpdatePhoneAccountNumber===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 获取当前用户的认证信息
	 * @param context
	 * @param token
	 * @param type
	 * @param onAuthInfoCallBack
	 */
	public static void onGetAuthInfo(Context context,String token,int type,final OnAuthInfoCallBack onAuthInfoCallBack) {
		// Queries the account's real-name information through UserProxy.onCheckoutpaylimit with
		// the token and type. Here success is a set of states rather than SUCCESS alone.
		UserProxy.onCheckoutpaylimit(context, token,type, new HandleResultListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String t) {
				try {
					JsonMsg objectMsg = JsonUtil.getJson(t);
					// Each listed state counts as a result, not an error. The state itself is
					// passed to onSuccess with ResultId and Phone from the message, so a reply
					// with state 830 and msg {"ResultId":2,"Phone":"p"} gives onSuccess(830, 2,
					// "p"). A state such as 840 falls to default and reaches onFailed(840, error).
					switch (objectMsg.getState()) {
					case 0:
					case 838:
					case 828:
					case 829:
					case 830:
					case 831:
					case 832:
						JSONObject jsonObject = new JSONObject(objectMsg.getMsg());
						int resultId = jsonObject.optInt("ResultId");
						String phone = jsonObject.optString("Phone");
						onAuthInfoCallBack.onSuccess(objectMsg.getState(), resultId, phone);
						break;

					// Only unlisted states log a failure event; the listed states log no analytics
					// event at all.
					default:
						WJGameSDK.getInstance().onFailCustomEvents("SDK_查询用户实名信息失败", objectMsg.getState(), objectMsg.getError());
						onAuthInfoCallBack.onFailed(objectMsg.getState(), objectMsg.getError());
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onAuthInfoCallBack.onFailed( ResultCode.FAILED_8999.getCode(),ResultCode.FAILED_8999.getMessage() + e.getMessage());
				}
			}

			@Override
			public void onFailure(int errorCode, Object e) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_查询用户实名信息失败", errorCode, e.toString());
				onAuthInfoCallBack.onFailed( errorCode,"onGetAuthInfo===>>onFailure:" + e.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 实名认证
	 * @param context
	 * @param token
	 * @param type
	 * @param realName
	 * @param idCard
	 * @param onRealNameAuthCallBack
	 */
	public static void onRealNameAuth(Context context,String token,int type,final String realName,final String idCard,final OnRealNameAuthCallBack onRealNameAuthCallBack) {
		// Submits realName and idCard with a type for the token's account. Java picks among the
		// four onRealNameAuth overloads by argument count and type alone: this one takes an int,
		// the others take five, six or three strings after the context. Adding or removing a
		// parameter can therefore send existing calls to a different request.
		UserProxy.doCertification( context,token, type, realName, idCard, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String json) {
				JsonMsg objectMsg = JsonUtil.getJson(json);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("SDK_实名认证信息成功", null);
					onRealNameAuthCallBack.onRealNameAuthSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_实名认证信息失败", objectMsg.getState(), objectMsg.getError());
					onRealNameAuthCallBack.onRealNameAuthFail(objectMsg.getState(), objectMsg.getError());
				}

			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_实名认证信息失败", errorCode, error.toString());
				// The "1.0" prefix here, and "1.1", "1.2" and "1.3" in the other overloads, tell
				// apart failures from methods that share the name onRealNameAuth.
				onRealNameAuthCallBack.onRealNameAuthFail(errorCode,"1.0==>onRealNameAuth===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 发送绑定身份信息验证码
	 *
	 * @param accountName
	 */
	public static void doGetIdentityVerifCode(Context context,final String accountName, final OnVerificationCodeCallBack codeCallBack) {
		// Requests an identity-binding code for accountName alone; the overload further down also
		// sends a mobile number and calls doChkmobileVerifCode instead.
		UserProxy.doSendBindIdentityMsg(context, accountName, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				// Success calls back before the event is logged; failure logs first, then forwards
				// the server's state and error.
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					codeCallBack.onVerificationCodeSuccess();
					WJGameSDK.getInstance().onCustomEvents("SDK_有密保手机实名认证获取验证码成功", null);
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_有密保手机实名认证获取验证码失败", objectMsg.getState(), objectMsg.getError());
					codeCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_有密保手机实名认证获取验证码失败", errorCode, error.toString());
				codeCallBack.onVerificationCodeFail( errorCode,"doGetIdentityVerifCode===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 有密保手机实名认证
	 * @param context
	 * @param token
	 * @param accountName
	 * @param mobileMsg
	 * @param fullName
	 * @param identity
	 * @param onRealNameAuthCallBack
	 */
	public static void onRealNameAuth(Context context,String token,final String accountName,final String mobileMsg, final String fullName,final String identity,final OnRealNameAuthCallBack onRealNameAuthCallBack) {
		// Arguments are reordered for UserProxy: fullName and identity come before mobileMsg.
		UserProxy.doBindUserIdentity(context,token, accountName, fullName, identity, mobileMsg, new HandleResultListener() {
			// Binds the name and identity number, checked with mobileMsg, to accountName; a
			// successful reply carries no data.
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("SDK_有密保手机实名认证成功", null);
					onRealNameAuthCallBack.onRealNameAuthSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_有密保手机实名认证失败", objectMsg.getState(), objectMsg.getError());
					onRealNameAuthCallBack.onRealNameAuthFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_有密保手机实名认证失败", errorCode, error.toString());
				// The "1.1" prefix is also used by the second doGetIdentityVerifCode, so the
				// prefix alone does not identify which method failed.
				onRealNameAuthCallBack.onRealNameAuthFail(errorCode,"1.1==>>onRealNameAuth===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 获取验证码
	 *
	 * @param accountName
	 * @param mobileNumber
	 */
	public static void doGetIdentityVerifCode(Context context,final String accountName, final String mobileNumber,
			final OnVerificationCodeCallBack codeCallBack) {
		// Same name as the overload above, but this one calls doChkmobileVerifCode with the
		// mobile number as well.
		UserProxy.doChkmobileVerifCode(context, accountName, mobileNumber, new HandleResultListener() {
			// Same handling as the first overload: SUCCESS leads to onVerificationCodeSuccess,
			// anything else leads to onVerificationCodeFail with the server's values.
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					codeCallBack.onVerificationCodeSuccess();
					WJGameSDK.getInstance().onCustomEvents("SDK_绑定手机号码实名获取验证码成功", null);
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_绑定手机号码实名获取验证码失败", objectMsg.getState(), objectMsg.getError());
					codeCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_绑定手机号码实名获取验证码失败", errorCode, error.toString());
				codeCallBack.onVerificationCodeFail(errorCode,"1.1==>>doGetIdentityVerifCode===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 绑定手机号实名
	 * @param context
	 * @param token
	 * @param accountName
	 * @param mobileNumber
	 * @param mobileMsg
	 * @param fullName
	 * @param identity
	 * @param onRealNameAuthCallBack
	 */
	public static void onRealNameAuth(Context context, String token, final String accountName, final String mobileNumber,
			final String mobileMsg, final String fullName, final String identity, final OnRealNameAuthCallBack onRealNameAuthCallBack) {
		// Reordered for UserProxy: mobileNumber, fullName and identity come before mobileMsg, which
		// comes last.
		UserProxy.doBindIdentityPhone(context,token, accountName, mobileNumber, fullName, identity, mobileMsg, new HandleResultListener() {
			// Binds mobileNumber and the identity data in one request; success triggers only
			// onRealNameAuthSuccess and carries no data.
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("SDK_绑定手机号码并实名认证成功", null);
					onRealNameAuthCallBack.onRealNameAuthSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_绑定手机号码并实名认证失败", objectMsg.getState(), objectMsg.getError());
					onRealNameAuthCallBack.onRealNameAuthFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_绑定手机号码并实名认证失败", errorCode, error.toString());
				// Prefix "1.2" marks this overload in the failure text.
				onRealNameAuthCallBack.onRealNameAuthFail( errorCode,"1.2==>>onRealNameAuth===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 已实名绑定手机号
	 * @param context
	 * @param token
	 * @param phone
	 * @param iSecurityCode
	 * @param onRealNameAuthCallBack
	 */
	public static void onRealNameAuth(Context context, String token, final String phone, final String iSecurityCode, final OnRealNameAuthCallBack onRealNameAuthCallBack) {
		// Binds phone with iSecurityCode to the token's account. It shares the onRealNameAuth name
		// and callback type, though it sends no name or identity number.
		UserProxy.doBindMobile(context,token, phone, iSecurityCode, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("SDK_已实名绑定手机号码成功", null);
					onRealNameAuthCallBack.onRealNameAuthSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("SDK_已实名绑定手机号码失败", objectMsg.getState(), objectMsg.getError());
					onRealNameAuthCallBack.onRealNameAuthFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("SDK_已实名绑定手机号码失败", errorCode, error.toString());
				onRealNameAuthCallBack.onRealNameAuthFail(errorCode,"1.3==>onRealNameAuth===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 第三方账号登录绑定手机发送验证码
	 * @param context
	 * @param token
	 * @param phone
	 * @param onThirdAccountBindPhoneCallBack
	 */
	public static void getThirdBindPhoneVerificationByPhone(Context context, String token, String phone, final OnThirdAccountBindPhoneCallBack onThirdAccountBindPhoneCallBack) {
		// This method and the four below all report through OnThirdAccountBindPhoneCallBack.
		// Sending a code and verifying a bind or an unbind all end in the same
		// onVerificationCodeSuccess and onVerificationCodeFail, so the caller has to track which
		// request it made. Failure texts carry the prefixes 2.1 to 2.5.
		UserProxy.getThirdBindPhoneVerificationByPhone( context,token, phone, new HandleResultListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("第三方账号绑定手机验证码发送成功", null);
					onThirdAccountBindPhoneCallBack.onVerificationCodeSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("第三方账号绑定手机验证码发送失败", objectMsg.getState(), objectMsg.getError());
					onThirdAccountBindPhoneCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("第三方账号绑定手机验证码发送失败", errorCode, error.toString());
				onThirdAccountBindPhoneCallBack.onVerificationCodeFail(errorCode,"2.1==>getThirdBindPhoneVerificationByPhone===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 第三方账号解绑手机发送验证码
	 * @param context
	 * @param token
	 * @param onThirdAccountBindPhoneCallBack
	 */
	public static void getDeleteAccountVerification(Context context, String token, final OnThirdAccountBindPhoneCallBack onThirdAccountBindPhoneCallBack) {
		// Requests a code for unbinding using only the token; no phone number is sent.
		UserProxy.getDeleteAccountVerification( context,token, new HandleResultListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("第三方账号解绑手机验证码发送成功", null);
					onThirdAccountBindPhoneCallBack.onVerificationCodeSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("第三方账号解绑手机验证码发送失败", objectMsg.getState(), objectMsg.getError());
					onThirdAccountBindPhoneCallBack.onVerificationCodeFail( objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("第三方账号解绑手机验证码发送失败", errorCode, error.toString());
				onThirdAccountBindPhoneCallBack.onVerificationCodeFail(errorCode,"2.2==>getDeleteAccountVerification===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 *第三方账号解绑手机验证。
	 * @param context
	 * @param token
	 * @param iSecurityCode
	 * @param onThirdAccountBindPhoneCallBack
	 */
	public static void onDeleteAccountByPhoneVerification(Context context,String token,String iSecurityCode, final OnThirdAccountBindPhoneCallBack onThirdAccountBindPhoneCallBack) {
		// Verifies iSecurityCode to unbind. Success is reported through onVerificationCodeSuccess
		// even though no code is sent by this request.
		UserProxy.onDeleteAccountByPhoneVerification(context,token, iSecurityCode, new HandleResultListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("解绑手机号码成功", null);
					onThirdAccountBindPhoneCallBack.onVerificationCodeSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("解绑手机号码失败", objectMsg.getState(), objectMsg.getError());
					onThirdAccountBindPhoneCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("解绑手机号码失败", errorCode, error.toString());
				onThirdAccountBindPhoneCallBack.onVerificationCodeFail(errorCode,"2.3==>onDeleteAccountByPhoneVerification===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 第三方账号登录绑定手机验证
	 * @param context
	 * @param token
	 * @param phone
	 * @param iSecurityCode
	 * @param onThirdAccountBindPhoneCallBack
	 */
	public static void onThirdBindPhoneVerification(Context context,String token, String phone, String iSecurityCode, final OnThirdAccountBindPhoneCallBack onThirdAccountBindPhoneCallBack) {
		// Verifies the bind code for phone; success and failure use the same callback methods as
		// the code request in getThirdBindPhoneVerificationByPhone.
		UserProxy.onThirdBindPhoneVerification(context, token, phone, iSecurityCode, new HandleResultListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("第三方账号绑定手机号码成功", null);
					onThirdAccountBindPhoneCallBack.onVerificationCodeSuccess();
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("第三方账号绑定手机号码失败", objectMsg.getState(), objectMsg.getError());
					onThirdAccountBindPhoneCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}
			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("第三方账号绑定手机号码失败", errorCode, error.toString());
				onThirdAccountBindPhoneCallBack.onVerificationCodeFail(errorCode,"2.4==>onThirdBindPhoneVerification===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 第三方账号登录获取绑定手机号码
	 * @param context
	 * @param token
	 * @param onThirdAccountBindPhoneCallBack
	 */
	public static void getThirdBindPhoneNumber(Context context,String token, final OnThirdAccountBindPhoneCallBack onThirdAccountBindPhoneCallBack) {
		// Queries the bound phone number. On success the state and the raw, unparsed msg text go
		// to onQuerySuccess; failures still go to onVerificationCodeFail.
		UserProxy.getThirdBindPhoneNumber( context,token, new HandleResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				JsonMsg objectMsg = JsonUtil.getJson(response);
				if (objectMsg.getState() == ResultCode.SUCCESS.getCode()) {
					WJGameSDK.getInstance().onCustomEvents("第三方账号绑定手机号码查询成功", null);
					onThirdAccountBindPhoneCallBack.onQuerySuccess( objectMsg.getState(), objectMsg.getMsg());
				} else {
					WJGameSDK.getInstance().onFailCustomEvents("第三方账号绑定手机号码查询失败", objectMsg.getState(), objectMsg.getError());
					onThirdAccountBindPhoneCallBack.onVerificationCodeFail(objectMsg.getState(), objectMsg.getError());
				}
			}

			@Override
			public void onFailure(int errorCode, Object error) {
				WJGameSDK.getInstance().onFailCustomEvents("第三方账号绑定手机号码查询失败", errorCode, error.toString());
				// Prefix "2.5" marks this query in the failure text passed to the caller.
				onThirdAccountBindPhoneCallBack.onVerificationCodeFail(errorCode,"2.5==>onThirdBindPhoneVerification===>>onFailure:" + error.toString());
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
