/*
 * Lists three server environments, each with an int code and a display label.
 */
package com.daltedex.network.utils;

import com.daltedex.network.error.ResultCode;

public enum ServiceType {

    RELEASE(0,"正式服"),
    DEBUG(1, "测试服"),
    WETEST(2,"wetest服");

    private int code;
    private String message;

    ServiceType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Searches ResultCode rather than this enum and returns the first match's message; a code that
     * no ResultCode carries returns RELEASE's label.
     */
    public static String getResponseMsg(int code) {
        for (ResultCode resultCode : ResultCode.values()) {
            if (code == resultCode.getCode()) {
                return resultCode.getMessage();
            }
        }
        return RELEASE.getMessage();
    }
}
