/*
 * Builds a signed ad-event report: game id, event type, payment amount, device identifiers and a
 * timestamp go into a map, and an MD5 signature over those values plus a fixed key is added as
 * sign before the map is wrapped in a JSONObject.
 */
package com.daltedex.gamesdk.verify.ads;

import android.content.Context;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.utils.DataConstants;
import com.daltedex.network.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告信息监测
 *
 */
public class AdsProxy {

    public static void onAdsEvents(Context context,int event_type,int pay_amount,String imei,String oaid,String caid) {

        // Whole seconds, so 12345678 ms becomes 12345.
        long timestamp = System.currentTimeMillis()/1000;

        int device = 0;
        String idfa = "";

        Map<String, Object> requestParam = new HashMap<>();
        requestParam.put("game_id",WJGameSDK.getInstance().getGameId());
        requestParam.put("event_type",event_type);
        requestParam.put("pay_amount",pay_amount);
        requestParam.put("device",device);
        requestParam.put("idfa",idfa);
        requestParam.put("imei",imei);
        requestParam.put("oaid",oaid);
        requestParam.put("caid",caid);
        requestParam.put("timestamp",timestamp);


        // Changing this field order changes the signature; idfa is placed in the map but is not
        // part of the signed string.
        String sigInStr = ""+ WJGameSDK.getInstance().getGameId()+event_type+pay_amount+device+imei+oaid+caid+timestamp+DataConstants.ADS_PRIVATEKE;

        String sig = MD5Utils.MD52String(sigInStr);

        requestParam.put("sign",sig);

        JSONObject requestObject = new JSONObject(requestParam);

    }


}
