// Stand-in for the Umeng push SDK: receives vendor push channel tokens (none in the stand-in).
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
