/*
 * Holds one integer, need_guide, with a plain getter and setter.
 */
package com.quavovo.hsing.model;

public class MallNeedGuide {

    private int need_guide;

    public int getNeed_guide() {
        return need_guide;
    }

    public void setNeed_guide(int need_guide) {
        this.need_guide = need_guide;
    }
}
