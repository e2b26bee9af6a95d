package com.daltedex.network.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

public class CommUtil {

    /**
     * A Chinese name: Chinese characters, parts joined by the middle dot of minority names
     * (e.g. 阿卜杜拉·买买提).
     */
    static String regName = "^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$";

    /**
     * 微信客户端是否安装
     */
    public static boolean isWXAppInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * QQ客户端是否安装
     */
    public static boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the query string "?k1=v1&k2=v2" with URL-encoded (UTF-8) values; an empty map gives "".
     */
    public static String parametersFormat(Map<String, Object> parameters) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            sb.append(sb.length() == 0 ? "?" : "&");
            Object value = entry.getValue();
            sb.append(entry.getKey()).append("=")
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 随机数: a six-digit decimal number as text.
     */
    public static String random() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /**
     * 姓名是否合法: 2 to 20 Chinese characters, see regName.
     */
    public static boolean isLegalName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 20 && name.matches(regName);
    }
}
