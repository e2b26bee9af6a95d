// Stand-in for the Umeng push SDK: answer to PushAgent.disable.
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
