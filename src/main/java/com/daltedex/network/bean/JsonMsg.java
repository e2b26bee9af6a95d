package com.daltedex.network.bean;

/**
 * A server answer of the form {"RES":0,"MSG":...,"ERR":""}, as JsonUtil.getJson reads it.
 */
public class JsonMsg {
    /** RES: 0 is success. */
    private int state;
    /** MSG: the payload, often a JSON object as text. */
    private String msg;
    /** ERR: the server's error text. */
    private String error;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
