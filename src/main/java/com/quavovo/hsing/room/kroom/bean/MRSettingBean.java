/*
 * Data holder for a setting entry: an id compared against the constants below, a drawable resource
 * id and a display name, as shown by SettingAdapter.
 */
package com.quavovo.hsing.room.kroom.bean;

public class MRSettingBean {
    public static final int SETTING_CHARM = 0;
    public static final int SETTING_GROUP_PK = 1;
    public static final int SETTING_VOTE = 2;
    //全麦pk设置
    public static final int MELEE_SETTINGS = 3;
    //规则说明
    public static final int MELEE_RULE = 4;

    public int id;
    public int resId;
    public String name;

    public MRSettingBean(int id, int resId, String name) {
        this.id = id;
        this.resId = resId;
        this.name = name;
    }
}
