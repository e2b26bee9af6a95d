/*
 * Converts between JSON text and Java values with org.json. getJson reads RES, MSG and ERR into a
 * JsonMsg, and getResponse replaces the MSG.Data object with its Active boolean. getJsonBean and
 * setConditionMap turn a bean into a map by calling a public getter for each declared field.
 * getMapForJson flattens a top-level JSON object into a string map. Parse failures are printed and
 * give a partial or fallback result rather than an exception.
 */
package com.daltedex.network.utils;

import com.daltedex.network.bean.JsonMsg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{

    /**
     * Missing keys become 0 or an empty string through optInt and optString; unparseable text
     * returns the JsonMsg without any setter called.
     */
    public static JsonMsg getJson(String message) {
        JsonMsg jsonMsg = new JsonMsg();
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonMsg.setState(jsonObject.optInt("RES"));
            jsonMsg.setMsg(jsonObject.optString("MSG"));
            jsonMsg.setError(jsonObject.optString("ERR"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonMsg;
    }

    /**
     * For example {"MSG":{"Data":{"Active":true}}} becomes {"MSG":{"Data":true}}, and a Data
     * object without Active gives false.
     */
    public static String getResponse(String resultData){
        JSONObject jsonObject  = null;
        try {
            // jsonObject is assigned before MSG and Data are read, so if either is missing the
            // unchanged parsed object is re-serialized; only text that fails to parse comes back
            // as resultData.
            jsonObject = new JSONObject(resultData);
            JSONObject msgObject = jsonObject.getJSONObject("MSG");
            JSONObject dataObject = msgObject.getJSONObject("Data");
            boolean active = dataObject.optBoolean("Active");
            msgObject.put("Data",active);
            jsonObject.put("MSG",msgObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject == null ? resultData : jsonObject.toString();

    }

    public static String getJsonBean(Object o) {
        Map<String, Object> map = setConditionMap(o);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * Reads only fields declared on the bean's own class, not inherited ones; a field whose getter
     * is missing, throws or returns null is left out. A null bean gives null, not an empty map.
     */
    public static Map<String, Object> setConditionMap(Object bean) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (bean == null)
            return null;
        Field[] fields = bean.getClass().getDeclaredFields();
        for (Field f : fields) {
            String fieldName = f.getName();
            // The getter runs twice per field, once for the null test and once for the stored
            // value.
            if (null != getValueByFieldName(fieldName, bean)) {
                params.put(fieldName, getValueByFieldName(fieldName, bean));
            }
        }
        return params;
    }

    private static Object getValueByFieldName(String fieldName, Object bean) {
        fieldName = fieldName.substring(0, 1).toUpperCase()
                + fieldName.substring(1);
        // Field userName maps to getUserName; only a public no-argument get-prefixed method is
        // found, so a field exposed only through isX is skipped.
        String methodName = "get" + fieldName;
        try {
            Method method = bean.getClass().getMethod(methodName);
            return method.invoke(bean);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null if the text can't be parsed or a value can't be read by getString; otherwise
     * each top-level key maps to its value as a string.
     */
    public static Map<String, String> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            Map<String, String> valueMap = new HashMap<String, String>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.getString(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
