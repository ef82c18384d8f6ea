/*
 * Bean holding a type code, an image URL and a list of FUTool entries.
 */
package com.quavovo.hsing.model;

import java.util.ArrayList;
import java.util.List;

public class HandTool {
    /**
     * Starts as an empty list, so getList returns non-null until setList replaces the reference,
     * which may be null.
     */
    public List<FUTool> list=new ArrayList<>();
    public long type;
    public String   img_url;

    public String getImg_url() {
        return img_url;
    }

    public List<FUTool> getList() {
        return list;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setList(List<FUTool> list) {
        this.list = list;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getType() {
        return type;
    }
}
