package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * A user of a list row: the uid, and its UserInfo once that has been loaded. Picked users travel
 * in intents (the chorus invite list), so it is Serializable.
 */
public class UserItem implements Serializable {
    public int mUid;
    public UserInfo mUserInfo;
}
