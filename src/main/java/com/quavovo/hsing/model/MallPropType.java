/*
 * Describes one mall item category: a display name, an integer type and an integer new-item flag.
 * The name and type setters return this for chaining, while setHas_new returns void.
 */
package com.quavovo.hsing.model;

public class MallPropType {
    private String item_type_name;
    private int has_new;

    private int item_type;

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public String getItem_type_name() {
        return item_type_name;
    }

    public MallPropType setItem_type_name(String item_type_name) {
        this.item_type_name = item_type_name;
        return this;
    }

    public int getItem_type() {
        return item_type;
    }

    public MallPropType setItem_type(int item_type) {
        this.item_type = item_type;
        return this;
    }

}
