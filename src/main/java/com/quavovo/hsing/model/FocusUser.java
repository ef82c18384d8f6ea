package com.quavovo.hsing.model;

/**
 * A row of a follow or fans list: the uid, its UserInfo, and whether the viewer follows the user
 * (isFocus) and the user follows back (isEachFocus).
 */
public class FocusUser extends UserItem {
    public boolean isFocus;
    public boolean isEachFocus;
}
