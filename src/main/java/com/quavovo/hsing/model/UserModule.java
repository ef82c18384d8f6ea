package com.quavovo.hsing.model;

import java.util.ArrayList;

/**
 * A block of users, shown as one entry of a mixed list.
 */
public class UserModule {
    private ArrayList<UserItem> userList;

    public ArrayList<UserItem> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserItem> userList) {
        this.userList = userList;
    }
}
