package com.quavovo.hsing.model;

/**
 * A car (ride prop) a user owns, shown as an icon on the profile.
 */
public class UserCatItem {
    private String picture;

    public String getPicture() {
        return picture;
    }
}
