package com.quavovo.hsing.model;

/**
 * A member of a chat group.
 */
public class GroupMember {
    public int uid;
    public String name;
}
