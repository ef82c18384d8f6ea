package com.quavovo.hsing.model;

/**
 * Beans the user can still earn from tasks; ret 0 means the count is valid.
 */
public class LeftTaskBean {
    private int ret;
    private String bean;

    public int getRet() {
        return ret;
    }

    public String getBean() {
        return bean;
    }
}
