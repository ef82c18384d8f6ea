package com.quavovo.hsing.model;

/**
 * A user of a list row: the uid, and its UserInfo once that has been loaded.
 */
public class UserItem {
    public int mUid;
    public UserInfo mUserInfo;
}
