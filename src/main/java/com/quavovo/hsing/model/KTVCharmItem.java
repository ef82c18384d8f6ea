package com.quavovo.hsing.model;

/**
 * A card of the KTV charm rankings: the ranking's name and type and the images of its top three.
 */
public class KTVCharmItem {
    public String charmName;
    public String type;
    public int sub_type;
    public String firstImgUrl;
    public String secondImgUrl;
    public String thirdImgUrl;
    public boolean firstIsVip;
    public boolean secondIsVip;
    public boolean thirdIsVip;
    public int firstVipLevel;
    public int secondVipLevel;
    public int thirdVipLevel;
}
