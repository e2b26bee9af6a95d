// Stand-in for the ByteDance conversion SDK: records each reported event (name + params) in
// REPORTED and logs it.
package com.bytedance.ads.convert.event;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConvertReportHelper {
    public static final List<JSONObject> REPORTED = Collections.synchronizedList(new ArrayList<>());

    /**
     * The stub sends nothing over the network: each event only goes into REPORTED and the log,
     * while the real conversion SDK reports events to the ad platform.
     */
    public static void onEventV3(String eventName, JSONObject params) {
        try {
            JSONObject event = new JSONObject().put("event", eventName).put("params", params);
            REPORTED.add(event);
            Log.d("BDConvert", "report " + event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void onEventRegister(String method, boolean isSuccess, JSONObject params) throws JSONException {
        onEventV3("register", copy(params).put("method", method).put("is_success", isSuccess));
    }

    public static void onLoginEvent(String method, boolean isNewLogin, JSONObject params) throws JSONException {
        onEventV3("login", copy(params).put("method", method).put("is_new_login", isNewLogin));
    }

    public static void onEventPurchase(String contentId, String contentName, String contentType, int contentNumber,
                                       String currency, String orderId, boolean isSuccess, int currencyAmount) throws JSONException {
        onEventV3("purchase", new JSONObject().put("content_id", contentId).put("content_name", contentName)
                .put("content_type", contentType).put("content_number", contentNumber).put("currency", currency)
                .put("order_id", orderId).put("is_success", isSuccess).put("currency_amount", currencyAmount));
    }

    private static JSONObject copy(JSONObject params) throws JSONException {
        return params == null ? new JSONObject() : new JSONObject(params.toString());
    }
}
