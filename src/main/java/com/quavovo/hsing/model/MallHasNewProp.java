/*
 * Holds a single integer flag, has_new_item, behind a plain getter and setter.
 */
package com.quavovo.hsing.model;

public class MallHasNewProp {

    private int has_new_item;

    public int getHas_new_item() {
        return has_new_item;
    }

    public void setHas_new_item(int has_new_item) {
        this.has_new_item = has_new_item;
    }
}
