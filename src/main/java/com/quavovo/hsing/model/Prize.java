package com.quavovo.hsing.model;

/**
 * A prize of the turntable: its type, the image (info) shown for it and the amount.
 */
public class Prize {
    private int type;
    private String info;
    private int num;

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public int getNum() {
        return num;
    }
}
