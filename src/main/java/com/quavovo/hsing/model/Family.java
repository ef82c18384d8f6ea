/*
 * Holds a single family id; the setter returns this so calls can be chained.
 */
package com.quavovo.hsing.model;

public class Family {

    private int fid;

    public int getFid() {
        return fid;
    }

    public Family setFid(int fid) {
        this.fid = fid;
        return this;
    }
}
