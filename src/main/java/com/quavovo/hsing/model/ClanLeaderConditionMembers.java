/*
 * Holds a list of ClanPeople in users, which stays null until it is set.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class ClanLeaderConditionMembers {
    private List<ClanPeople> users;

    public List<ClanPeople> getUsers() {
        return users;
    }

    public void setUsers(List<ClanPeople> users) {
        this.users = users;
    }
}
