/*
 * Holds two lists of MallProp, a main list and a recommended list, with getters and setters that
 * return this for chaining. Each list is stored by reference as given.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class MallCenterProps {
    private List<MallProp> item_list;
    private List<MallProp> recommend_item_list;

    public List<MallProp> getItem_list() {
        return item_list;
    }

    public List<MallProp> getRecommend_item_list() {
        return recommend_item_list;
    }

    public MallCenterProps setItem_list(List<MallProp> item_list) {
        this.item_list = item_list;
        return this;
    }

    public MallCenterProps setRecommend_item_list(List<MallProp> recommend_item_list) {
        this.recommend_item_list = recommend_item_list;
        return this;
    }
}
