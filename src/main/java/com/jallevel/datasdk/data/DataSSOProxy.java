/*
 * Posts one event JSON to the fixed data endpoint through the shared OkHttpUtil and only logs the
 * outcome. Nothing is retried, and nothing is handed back to the caller.
 */
package com.jallevel.datasdk.data;

import android.content.Context;

import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.http.OkHttpUtil;
import com.jallevel.datasdk.uitls.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报到数据服务器
 */
public class DataSSOProxy {
    private static final String TAG = "DataSSOProxy";
    private static final String DATA_URL = "https://data.example/api/event";

    public static void onDataAuthRreport(Context context, final JSONObject eventJSON) throws JSONException {
        // getString throws JSONException when event_name is missing, before any request is made,
        // and that exception reaches the caller.
        final String eventName = eventJSON.getString("event_name");
        OkHttpUtil.getInstance().doPost(context, DATA_URL, eventJSON, new HandleResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String target) {
                // The event name, captured before the call, tags both the success and the failure
                // log lines.
                YXLog.d(TAG, eventName + " report success:" + target);
            }

            @Override
            public void onFailure(int err_code, Object err_msg) {
                YXLog.d(TAG, eventName + " report failed:" + err_code + " " + err_msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
