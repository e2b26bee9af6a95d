/*
 * Singleton wrapper around the one-key login SDK's OneKeyLoginManager that turns its numeric
 * status callbacks into calls on this module's listener interfaces. init stores the context, app
 * id and service type and initialises the SDK; only on code 1022 does it set isInit and start
 * number pre-fetching. openLoginAuth stores the two result listeners in fields, applies the UI
 * config and opens the auth page; later SDK callbacks reach those listeners through
 * onLoginSuccess, onLoginFail and the related methods. Because the listeners are plain fields,
 * each openLoginAuth call replaces the previous caller's listeners. A separate path sends an SDK
 * token to the server through AuthProxy and parses the reply in onShanYanLoginResult.
 */
package com.daltedex.shanyan;

import android.content.Context;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.error.ResultCode;
import com.daltedex.network.utils.ServiceType;
import com.daltedex.network.utils.Utils;
import com.daltedex.network.utils.DalteDexSDkLoger;
import com.daltedex.shanyan.listener.OtherLoginClicksListener;
import com.daltedex.shanyan.listener.ShanYanActionListener;
import com.daltedex.shanyan.listener.ShanYanInitListener;
import com.daltedex.shanyan.listener.ShanYanOneKeyLoginListener;
import com.daltedex.shanyan.listener.ShanYanOpenLoginAuthListener;
import com.daltedex.shanyan.listener.ShanYanPricacyOnClickListener;
import com.daltedex.shanyan.utils.ConfigUtils;
import com.daltedex.shanyan.verify.AuthProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪验登录管理器
 */
public class ShanYanLoginManager {
    private final String TAG = "ShanYanLoginManager";
    /**
     * Both agreement addresses are public, static and non-final, so other code can reassign them.
     */
    public static String USER_AGREEMENT = "https://account.example/views/serviceprotocol.html";
    public static String PRIVACY_AGREEMENT_URL = "https://account.example/views/privacypolicy.html";
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ShanYanLoginManager mInstance;
    /**
     * channelInfo, gameId, merid and secretKey are exposed only through getters and hold Java
     * defaults, null or 0, until assigned.
     */
    private String channelInfo;
    private int gameId;
    /**
     * Set to true only inside the SDK init callback on code 1022.
     */
    private boolean isInit;
    private int merid;
    private String secretKey;
    /**
     * Stays null until a caller sets one or setAuthThemeConfig fills in the default;
     * setShanYanUIConfig ignores null, so once set it cannot be cleared.
     */
    private ShanYanUIConfig shanYanUIConfig;
    private Context mContext;
    private String syAppId;
    private ShanYanOpenLoginAuthListener openLoginAuthListener;
    private ShanYanOneKeyLoginListener oneKeyLoginListener;
    private OtherLoginClicksListener otherLoginClicksListener;


    private ShanYanLoginManager() {
    }

    public static ShanYanLoginManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (ShanYanLoginManager.class) {
                if (mInstance == null) {
                    mInstance = new ShanYanLoginManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * 设置调试模式
     *
     * @param isDebug
     */
    public void setDebug(boolean isDebug) {
        // Affects only the SDK's own logging, not DalteDexSDkLoger.
        OneKeyLoginManager.getInstance().setDebug(isDebug);
    }


    public String getFlashLoginUrl() {
        // Code 0 selects the production host and any other code selects the test host.
        // mServiceType is null until init runs, so calling this earlier throws.
        if (mServiceType.getCode() == 0) {
            return "https://login.example/sdk/v2/flash.login";
        } else {
            return "http://203.0.113.10:8280/sdk/v2/flash.login";
        }
    }

   private ServiceType mServiceType;

    public void init(Context context, String appId, ServiceType serviceType, ShanYanInitListener initListener) {
        DalteDexSDkLoger.d(TAG, "============== initShanYan begin ======================");
        // These are stored before the SDK call so that later flows, such as the AuthProxy login,
        // can read the context and app id.
        mContext = context;
        syAppId = appId;
        mServiceType = serviceType;
        // initSDKParams returns true unconditionally, so this early return is never taken.
        if (!initSDKParams(context, serviceType, initListener)) {
            return;
        }
        OneKeyLoginManager.getInstance().init(context.getApplicationContext(), syAppId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // 1022: 初始化成功
                if (code == 1022) {
                    DalteDexSDkLoger.d(TAG, "============== initShanYan inited ======================");
                    // isInit is set before the listener hears of success, and pre-fetching starts
                    // only afterwards. onPreFetchNumberSuccess or onPreFetchNumberFail therefore
                    // always follows onInitSuccess, and a failed init never pre-fetches.
                    isInit = true;
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                    onPreFetchNumber(initListener);
                } else {
                    if (initListener != null) {
                        initListener.onInitFail(code, result);
                    }
                }
            }
        });
    }

    private boolean initSDKParams(Context context, ServiceType serviceType, ShanYanInitListener initListener) {
        DalteDexSDkLoger.d(TAG, " initSDKParams");
        Utils.getMetaData(context);

        DalteDexSDkLoger.d(TAG, " initSDKParams----->end");
        return true;
    }

    private void onPreFetchNumber(ShanYanInitListener initListener) {
        // Only code 1022 counts as success; every other code and its message go unchanged to
        // onPreFetchNumberFail.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                // 1022: 预取号成功
                if (code == 1022) {
                    DalteDexSDkLoger.d(TAG, "================code:" + code + "========result:" + result);
                    if (initListener != null) {
                        initListener.onPreFetchNumberSuccess();
                    }
                } else {
                    if (initListener != null) {
                        initListener.onPreFetchNumberFail(code, result);
                    }
                }
            }
        });
    }

    /**
     * 请求授权页
     */
    public void openLoginAuth(Context context, ShanYanOpenLoginAuthListener openLoginAuthListener, final ShanYanOneKeyLoginListener oneKeyLoginListener) {
        // Stored so that the route methods below can reach them when the SDK calls back later.
        this.openLoginAuthListener = openLoginAuthListener;
        this.oneKeyLoginListener = oneKeyLoginListener;
        // Must run before the SDK opens the page so that the page uses the chosen or default
        // config.
        setAuthThemeConfig(context);
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // 1000: 授权页拉起成功
                if (code == 1000) {
                    onOpenLoginAuthSuccess();
                } else {
                    onOpenLoginAuthFail(code, result);
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                DalteDexSDkLoger.d(TAG, "==========code:" + code);
                DalteDexSDkLoger.d(TAG, "==========result:" + result);
                // 1000: 获取token成功，1011: 用户关闭授权页
                if (code == 1000) {
                    String token;
                    try {
                        JSONObject object = new JSONObject(result);
                        // optString returns "" instead of throwing when "token" is absent. The
                        // phone is passed as "" and active as true. A body that is not JSON
                        // becomes failure code 10000.
                        token = object.optString("token");
                        onLoginSuccess(token, "", true);
                    } catch (JSONException e) {
                        onLoginFail(10000, e.getMessage());
                    }
                } else if (code == 1011) {
                    // The page is not finished here, unlike the success and failure routes.
                    onLoginAuthClose();
                } else {
                    onLoginFail(code, result);
                }
            }
        });
    }

    /**
     * 登录成功
     *
     * @param token
     * @param phone
     * @param active 是否正常状态
     */
    public void onLoginSuccess(String token, String phone, boolean active) {
        // The auth page and loading indicator are closed before the listener runs, so listener
        // code starts with the page already gone.
        finishAuthActivityAndLoading();
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.onLoginSuccess(token, phone, active);
        }
    }

    public void onLoginFail(int code, String errMsg) {
        finishAuthActivityAndLoading();
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.onLoginFail(code, errMsg);
        }
    }

    public void onLoginAuthClose() {
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.onLoginAuthClose();
        }
    }

    public void onOtherLoginMethods() {
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.onOtherLoginMethods();
        }
    }

    /**
     * Pulls "token" from the SDK result and sends it with the app id to the server. A successful
     * HTTP reply is parsed by onShanYanLoginResult, and a failure's error text goes to onLoginFail
     * with 10000.
     */
    private void getShanYanAccessToken(String result) {
        String token;
        try {
            JSONObject object = new JSONObject(result);
            token = object.optString("token");
            AuthProxy.doShanYanLogin(mContext, syAppId, token, new HandleResultListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String response) {
                    onShanYanLoginResult(response);
                }

                @Override
                public void onFailure(int status, Object error) {
                    onLoginFail(10000, error.toString());
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            // onLoginFail also hides the loading view, so this hides it once more before
            // reporting.
            OneKeyLoginManager.getInstance().setLoadingVisibility(false);
            onLoginFail(10000, e.getMessage());
            e.printStackTrace();
        }
    }

    public void onShanYanLoginResult(String result) {
        try {
            // Expects RES as a number and MSG as a string that is itself JSON holding AccessToken
            // and Data, where Data is again a JSON string holding Phone and Active. For example, a
            // success RES with MSG holding AccessToken "t" and Data holding Phone "13812345678"
            // and Active true produces onLoginSuccess("t", "13812345678", true).
            JSONObject resultJSON = new JSONObject(result);
            // optInt gives 0 when RES is missing, so the branch then depends on whether the
            // success code is 0.
            int resultCode = resultJSON.optInt("RES");
            if (resultCode == ResultCode.SUCCESS.getCode()) {
                JSONObject msgJSON = new JSONObject(resultJSON.optString("MSG"));
                // getString and getBoolean throw on a missing key; the catch below reports that as
                // 10000 with the exception message.
                String accessToken = msgJSON.getString("AccessToken");
                String data = msgJSON.getString("Data");
                JSONObject dataJSON = new JSONObject(data);
                String phone = dataJSON.getString("Phone");
                boolean active = dataJSON.getBoolean("Active");
                onLoginSuccess(accessToken, phone, active);
            } else {
                String msg = resultJSON.optString("ERR");
                onLoginFail(resultCode, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            onLoginFail(10000, e.getMessage());
        }
    }

    /**
     * 授权页拉起成功
     */
    public void onOpenLoginAuthSuccess() {
        if (openLoginAuthListener != null) {
            openLoginAuthListener.onOpenLoginAuthSuccess();
        }
    }

    public void onOpenLoginAuthFail(int code, String errMsg) {
        if (openLoginAuthListener != null) {
            openLoginAuthListener.onOpenLoginAuthFail(code, errMsg);
        }
    }

    /**
     * 授权页设置相关
     *
     * @param sc
     */
    public void setShanYanUIConfig(ShanYanUIConfig sc) {
        // Null is ignored, so a previously set config stays in place.
        if (sc != null) {
            shanYanUIConfig = sc;
        }
    }

    /**
     * 其它登录设置相关
     *
     * @param otherLoginClicksListener
     */
    public void setOtherLoginClicksListener(OtherLoginClicksListener otherLoginClicksListener) {
        this.otherLoginClicksListener = otherLoginClicksListener;
    }

    /**
     * 授权页设置相关
     *
     * @param context 上下文
     */
    private void setAuthThemeConfig(Context context) {
        if (shanYanUIConfig == null) {
            // The default is built lazily, only on the first openLoginAuth with no config set.
            shanYanUIConfig = ConfigUtils.getDialogUiConfig(context);
        }
        // The same config object is passed for both arguments.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(shanYanUIConfig, shanYanUIConfig);
    }

    public void setPrivacyOnClickListener(final ShanYanPricacyOnClickListener shanYanPricacyOnClickListener) {
        // A wrapper is registered even for a null listener; it then ignores clicks.
        OneKeyLoginManager.getInstance().setPrivacyOnClickListener(new PricacyOnClickListener() {
            @Override
            public void onClick(String name, String url) {
                if (shanYanPricacyOnClickListener != null) {
                    shanYanPricacyOnClickListener.onClick(name, url);
                }
            }
        });
    }

    public void setActionListener(final ShanYanActionListener shanYanActionListener) {
        // A null listener still replaces any earlier SDK action listener with one that does
        // nothing.
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int action, int time, String msg) {
                if (shanYanActionListener != null) {
                    shanYanActionListener.ActionListner(action, time, msg);
                }
            }
        });
    }

    public void onOtherLogin(Context context, View view) {
        // The three click routes below each do nothing when no OtherLoginClicksListener has been
        // set.
        if (otherLoginClicksListener != null) {
            otherLoginClicksListener.onOtherLogin(context, view);
        }
    }

    public void onWeixinLogin(Context context, View view) {
        if (otherLoginClicksListener != null) {
            otherLoginClicksListener.onWeixinLogin(context, view);
        }
    }

    public void onDouYinLogin(Context context, View view) {
        if (otherLoginClicksListener != null) {
            otherLoginClicksListener.onDouYinLogin(context, view);
        }
    }

    /**
     * 关闭授权页
     */
    public void finishAuthActivity() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    /**
     * 隐藏加载框
     *
     * @param show 是否显示
     */
    private void setLoadingVisibility(boolean show) {
        OneKeyLoginManager.getInstance().setLoadingVisibility(show);
    }

    /**
     * 关闭授权页和加载框
     */
    public void finishAuthActivityAndLoading() {
        finishAuthActivity();
        // Both are called together on success and failure so that neither the page nor the loading
        // view is left open.
        setLoadingVisibility(false);
    }

    public int getGameId() {
        return gameId;
    }

    public int getMerid() {
        return merid;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public String getSecretKey() {
        return secretKey;
    }


    /**
     * 获取设备的android id
     *
     * @param context 上下文
     * @return
     */
    public String getAndroidId(Context context) {
        // Uses the persisted id from Utils.getAndroid_Id, so repeated calls return the same stored
        // value.
        return Utils.getAndroid_Id(context);
    }

}
