/*
 * Stand-in for the QQ SDK (Tencent Open SDK): sign-in and share hand-over to the QQ app.
 *
 * login and QQShare.shareToQQ start an activity for result in the QQ app (package
 * com.tencent.mobileqq, action ACTION_LOGIN / ACTION_SHARE) with request code REQUEST_LOGIN (11101)
 * or REQUEST_SHARE (10103); without the QQ app they answer onError(ERROR_QQ_NOT_INSTALLED) at once.
 * Extras sent: "client_id" (app id), "pkg_name" (caller package), "scope" for login; the share Bundle
 * (QQShare keys) for share.
 * The QQ app's answer comes back through onActivityResult into onActivityResultData:
 * - extras "error_code" (int, non-zero), "error_msg", "error_detail": onError(UiError);
 * - otherwise RESULT_OK: onComplete(JSONObject) with the extras "openid", "access_token",
 *   "expires_in" (seconds) that are present;
 * - otherwise: onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    public static final int ERROR_QQ_NOT_INSTALLED = -2;
    private static final String[] RESULT_KEYS = {"openid", "access_token", "expires_in"};

    private final QQToken qqToken;
    private boolean permissionGranted;
    private final Bundle sensitiveInfo = new Bundle();

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void setSensitiveInfo(String key, String value) {
        sensitiveInfo.putString(key, value);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", qqToken.getAppId());
        intent.putExtra("pkg_name", activity.getPackageName());
        intent.putExtra("scope", scope);
        startQQ(activity, intent, REQUEST_LOGIN, listener);
    }

    /** Hands the request to the QQ app, or answers onError at once when it is not installed. */
    public static void startQQ(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ app not installed", QQ_PACKAGE));
            return;
        }
        intent.setPackage(QQ_PACKAGE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) || listener == null) {
            return false;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        int errorCode = extras != null ? extras.getInt("error_code", 0) : 0;
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, extras.getString("error_msg"), extras.getString("error_detail")));
        } else if (resultCode == Activity.RESULT_OK) {
            JSONObject json = new JSONObject();
            try {
                for (String key : RESULT_KEYS) {
                    if (extras != null && extras.containsKey(key)) {
                        json.put(key, extras.get(key));
                    }
                }
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return true;
            }
            listener.onComplete(json);
        } else {
            listener.onCancel();
        }
        return true;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public String getAppId() {
        return qqToken.getAppId();
    }
}
