/*
 * Links a gift resource id to the sender and receiver uids and to where its file lives: a URL, a
 * local path and a file name. It is a plain serializable holder with no checks between the fields.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class GiftResInfo implements Serializable {

    private int resId;

    private int fromUid;

    private int toUid;

    private String url;

    /**
     * path and fileName are stored separately; nothing here joins them into one file location.
     */
    private String path;

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public int getFromUid() {
        return fromUid;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }

    public int getToUid() {
        return toUid;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
