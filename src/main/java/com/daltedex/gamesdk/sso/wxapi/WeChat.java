/*
 * Keeps one lazily built WeChat API object per process and registers the app id when that object
 * is first created.
 */
package com.daltedex.gamesdk.sso.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.daltedex.network.utils.DalteDexSDkLoger;

public class WeChat {

    private static IWXAPI api;

    public static IWXAPI getIWXAPIInstance(Context context,String appid) {
        // Only the first call's context and appid are used; later calls return the same object
        // whatever arguments they pass.
        if (api == null) {
            DalteDexSDkLoger.d("getIWXAPIInstance", "----------------appId:"+appid);
            api = WXAPIFactory.createWXAPI(context, appid, true);
            api.registerApp(appid);
        }
        return api;
    }
}
