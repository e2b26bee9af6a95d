/*
 * Sends a flash-login verification request. It gathers merchant, device and channel data from the
 * ShanYanLoginManager singleton, signs them with an MD5 digest, and adds the caller's app id and
 * access token. It then POSTs the JSON to the manager's flash-login URL, and the result goes to
 * the given listener.
 */
package com.daltedex.shanyan.verify;

import android.content.Context;

import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.http.OkHttpUtil;
import com.daltedex.network.utils.MD5Utils;
import com.daltedex.network.utils.DalteDexSDkLoger;
import com.daltedex.shanyan.ShanYanLoginManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthProxy {


    public static void doShanYanLogin(Context context, String appId, String accessToken, HandleResultListener shanYanLoginResultListener) {
        String deviceCode = ShanYanLoginManager.getInstance().getAndroidId(context);
        Map<String, String> params = new HashMap<>();
        params.put("MerId", ShanYanLoginManager.getInstance().getMerid() + "");
        params.put("DeviceCode", deviceCode);
        // The signature is the MD5 of MerId, device code, game id and secret key, joined in that
        // order with no separators; the secret key is only hashed in and is never sent as its own
        // field.
        params.put("Sign", MD5Utils.MD52String(ShanYanLoginManager.getInstance().getMerid() + deviceCode + ShanYanLoginManager.getInstance().getGameId() + ShanYanLoginManager.getInstance().getSecretKey()));
        params.put("InnerSource", URLEncoder.encode(ShanYanLoginManager.getInstance().getChannelInfo()));

        params.put("AppID", appId);
        params.put("AccessToken", accessToken);
        // The request body is built from the map here, so removing the token later affects only
        // the separate log copy.
        JSONObject jsonObject = new JSONObject(params);
        // Log the request without the access token
        JSONObject logObject = new JSONObject(params);
        logObject.remove("AccessToken");
        DalteDexSDkLoger.e("======", "------" + logObject.toString());
        OkHttpUtil.getInstance().doPost(context, ShanYanLoginManager.getInstance().getFlashLoginUrl(), jsonObject, shanYanLoginResultListener);
    }

}
