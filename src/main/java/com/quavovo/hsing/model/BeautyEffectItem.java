/*
 * Describes one beauty effect by an int type, a name, two icon resource ids and a VIP flag, and
 * maps effect types to their default strength. The int type is compared with EFFECT_TYPE ordinals,
 * so reordering the enum changes which effect each stored type means.
 */
package com.quavovo.hsing.model;

public class BeautyEffectItem {
    public int type;
    public String name;
    public int iconId1;
    public int iconId2;
    public boolean isVip;

    public BeautyEffectItem(int t, String n, int i1, int i2, boolean v) {
        type = t;
        name = n;
        iconId1 = i1;
        iconId2 = i2;
        isVip = v;
    }

    //各美颜效果的默认强度
    public static float getBeautyDefaultValue(int type) {
        // Matches type against enum ordinals: e.g. 3 is TYPE_FACE1 and gives 0.45; types with no
        // listed default, such as TYPE_RESET or TYPE_NOSE, give 0.
        if (type == BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal()) {
            return 0.5f; //美白
        } else if (type == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal()) {
            return 0.5f; //磨皮
        } else if (type == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE1.ordinal()) { //瘦脸
            return 0.45f;
        } else if (type == BeautyEffectItem.EFFECT_TYPE.TYPE_BIG_EYE.ordinal()) {//大眼
            return 0.3f;
        } else if (type == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE3.ordinal()) {//瘦头、V脸
            return 0.1f;
        }else {
            return 0;
        }
    }

    /**
     * Order matters: ordinals are the int type values, with TYPE_RESET as 0.
     */
    public  enum EFFECT_TYPE {
        TYPE_RESET,
        TYPE_WHITE,
        TYPE_SMOOTH,
        TYPE_FACE1,
        TYPE_BIG_EYE,
        TYPE_FACE2,
        TYPE_FACE3,
        TYPE_RED,
        TYPE_TOOTH,
        TYPE_LIGHT_EYE,
        TYPE_JAW,
        TYPE_NOSE,
        TYPE_MOUTH
    }
}
