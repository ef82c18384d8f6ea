/*
 * Groups a list of MallPropType categories, the selected category's integer type and a list of
 * MallProp items. Getters return the stored references, and setters return this for chaining.
 */
package com.quavovo.hsing.model;

import java.util.ArrayList;
import java.util.List;

public class MallPersonalityProps {
    private List<MallPropType> item_type_list;
    private int selected_item_type;
    private List<MallProp> item_list;


    public List<MallProp> getItem_list() {
        return item_list;
    }

    public List<MallPropType> getItem_type_list() {
        return item_type_list;
    }

    public int getSelected_item_type() {
        return selected_item_type;
    }

    /**
     * This setter accepts only an ArrayList although the field and getter use List, so a caller
     * holding another List type must copy it into an ArrayList first.
     */
    public MallPersonalityProps setItem_list(ArrayList<MallProp> item_list) {
        this.item_list = item_list;
        return this;
    }

    public MallPersonalityProps setItem_type_list(List<MallPropType> item_type_list) {
        this.item_type_list = item_type_list;
        return this;
    }

    public MallPersonalityProps setSelected_item_type(int selected_item_type) {
        this.selected_item_type = selected_item_type;
        return this;
    }
}
