/*
 * Pairs an option id with its display name; CharmOptionAdapter selects options by this id.
 */
package com.quavovo.hsing.room.kroom.bean;

public class MRSettingOptionBean {
    public int id;
    public String name;

    public MRSettingOptionBean(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
