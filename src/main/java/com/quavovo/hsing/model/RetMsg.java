package com.quavovo.hsing.model;

/**
 * A plain server answer: a result code and its message.
 */
public class RetMsg {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
