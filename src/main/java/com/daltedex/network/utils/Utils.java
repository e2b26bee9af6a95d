/*
 * Static helpers for an Android SDK: a phone-number format check, string emptiness, app meta-data
 * lookup, a device id that falls back to a random hex string and is persisted, reading a text file
 * from the assets root, Bundle-to-JSON conversion and a network check. The methods keep no state
 * beyond the static pattern and file-name strings. Two call chains matter: getAndroid_Id reads a
 * stored value through SpUtils and otherwise goes through getAndroidId and getRandomHEXValue, and
 * getHttpConfig goes through getFromAssets, which first asks isAssetFileExistsAtRoot before
 * opening the file.
 */
package com.daltedex.network.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    static String regPhone = "^(0|86|17951)?(13[0-9]|15[0-9]|16[0-9]|17[0-9]|18[0-9]|14[0-9])[0-9]{8}$";
    /**
     * Requires a leading 1, then a digit from 3 to 9, then nine more digits, for eleven digits in
     * total.
     */
    static String regPhones = "^1(3|4|5|6|7|8|9)[0-9]{9}$";

    static String configFileName = "wjsdk_config.json";

    /**
     * 检查手机号码是否是合法的手机格式
     *
     * @param phone String 电话号码字符串
     * @return 电话号码格式是否正确
     */
    public static boolean checkTelNum(String phone) {
        // Null and "" both return false here, before any regex work.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // The length test and the anchored pattern agree on 11 characters, so "13812345678"
        // passes, while "12345678901" fails because its second digit is 2.
        return phone.length() == 11 && phone.matches(regPhones);
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isStrEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 获取应用的 meta-data，取不到时返回空 Bundle
     */
    public static Bundle getMetaData(Context context) {
        // Callers never get null: a missing package or an app without meta-data both fall through
        // to a new empty Bundle.
        PackageManager pm = context.getPackageManager();
        Bundle metaData = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }

    public static String GetDeletePointAndColon(String str) {
        // Removes every '.' and ':', so "12:30.5" becomes "12305"; a null argument throws.
        return str.replace(".", "").replace(":", "");
    }

    public static String getfetchUdid(Context context) {
        // Reads the system value on every call, with no caching, unlike getAndroid_Id.
        return getAndroidId(context);
    }

    /**
     * 获取设备的ANDROID_ID
     *
     * @param context 上下文
     * @return
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取随机的hex值
     *
     * @return
     */
    public static String getRandomHEXValue(int length) {
        // Each position is a digit half the time and a letter a to f half the time; the cast
        // truncates, so '0' + 0..9.99 lands on '0'..'9'. A length of zero or less gives "".
        StringBuilder val = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char ch;
            switch ((int) (Math.random() * 2)) {
                case 0:
                    ch = (char) ('0' + Math.random() * 10);
                    break;
                case 1:
                    ch = (char) ('a' + Math.random() * 6);
                    break;
                default:
                    ch = 0;
            }
            val.append(ch);
        }
        return val.toString();
    }

    /**
     * 获取设备的android id
     *
     * @param context 上下文
     * @return
     */
    public static String getAndroid_Id(Context context) {
        // A previously stored id wins, so the value stays stable across calls once saved.
        String deviceId = SpUtils.getString(context, "deviceid_key", null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getRandomHEXValue(16);
            }
            // An id that parses as the integer 0, such as "0000", is replaced with random hex.
            // Letters or values outside the int range make parseInt throw, and the id is then kept
            // as is.
            try {
                if (Integer.parseInt(deviceId) == 0) {
                    deviceId = getRandomHEXValue(16);
                }
            } catch (Exception e) {
            }
            // Whichever id was chosen is written back under the same key, so the next call returns
            // it directly.
            SpUtils.putString(context, "deviceid_key", deviceId);
        }
        return deviceId;
    }
    
    /**
     * 获取配置
     *
     * @param context 上下文
     * @return
     */
    @SuppressLint("SdCardPath")
    public static String getHttpConfig(Context context,String configFileName) {
        // The argument, not the static configFileName field, names the asset that is read.
        return getFromAssets(context,configFileName);
    }


    public static String getFromAssets(@NonNull Context context, @NonNull String fileName) {
        // Checking the root listing first makes an absent file return null without opening a
        // stream.
        if (!isAssetFileExistsAtRoot(context.getResources().getAssets(), fileName)) {
            return null;
        }
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "",result="";
            while ((line = bufReader.readLine()) != null) result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure also yields null, so null means either a missing file or an
            // unreadable one.
            return null;
        }
    }


    /**
     * 检测 assets 根目录是否存在指定文件
     *
     * @param assets       AssetManager 对象
     * @param fileToCheck  要检查的文件名
     * @return true 如果文件存在，false 否则
     */
    private static boolean isAssetFileExistsAtRoot(@NonNull AssetManager assets, @NonNull String fileToCheck) {
        try {
            // 列出 assets 根目录的所有文件和目录
            String[] assetList = assets.list("");
            if (assetList == null) {
                DalteDexSDkLoger.e("AssetsCheck", "无法读取根目录:");
                return false;
            }
            // 遍历并检查是否存在指定文件
            for (String name : assetList) {
                // The comparison is exact and case-sensitive.
                if (name.equals(fileToCheck)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            DalteDexSDkLoger.e("AssetsCheck", "发生错误: " + e);
            return false;
        }
    }


    /**
     * Builds a JSONObject from a Bundle's keys and returns null for a null bundle.
     */
    private static JSONObject bundleToJSON(Bundle bundle) throws JSONException {
        if (bundle != null) {
            JSONObject json = new JSONObject();
            if (bundle != null) {
                String key;
                Iterator iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    Object obj = bundle.get(key);
                    if (obj instanceof String) {
                        json.put(key, obj);
                    } else if (obj instanceof Integer) {
                        // Int, boolean and float values are unboxed. Nested Bundles recurse into
                        // nested objects, String arrays become a JSONArray, and any other type is
                        // stored as its toString text.
                        json.put(key, (int) obj);
                    } else if (obj instanceof Boolean) {
                        json.put(key, (boolean) obj);
                    } else if (obj instanceof Float) {
                        json.put(key, (float) obj);
                    } else if (obj instanceof Double) {
                        json.put(key, obj);
                    } else if (obj instanceof Bundle) {
                        json.put(key, bundleToJSON((Bundle) obj));
                    } else if (obj instanceof String[]) {
                        json.put(key, new JSONArray(Arrays.asList((String[]) obj)));
                    } else {
                        json.put(key, obj.toString());
                    }
                }
                return json;
            }
        }
        return null;
    }


    /**
     * 检查网络状态
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            // Any exception, including a SecurityException when the network-state permission is
            // missing, turns into false.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

}
