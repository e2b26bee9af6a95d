/*
 * Copies every top-level key of one JSONObject into another, so matching keys in dest get source's
 * values while dest's other keys stay untouched.
 */
package com.jallevel.datasdk.uitls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class YXUtils {

    /**
     * 把 source 的全部属性写入 dest，同名属性以 source 为准
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }
}
