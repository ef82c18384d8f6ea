package com.quavovo.hsing.model;

/**
 * A row of the Facebook friends list. type 1 is a section header (section holds its text),
 * type 2 an app user not yet followed, type 3 the invite row.
 */
public class ContactsUser {
    public int type;
    public String section;
    public String name;
    public int uid;
    public boolean isFocus;
    public UserInfo userInfo;
}
