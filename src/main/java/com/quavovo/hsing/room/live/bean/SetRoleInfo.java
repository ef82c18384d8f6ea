/*
 * Immutable request describing one user setting another user's admin role; all three values are
 * fixed at construction and exposed only through getters.
 */
package com.quavovo.hsing.room.live.bean;

public final class SetRoleInfo {

    /**
     * 操作的用户id
     */
    private final int uid;

    /**
     * 被操作的用户id
     */
    private final int to_uid;

    /**
     * 期望设置的管理员权限
     */
    private final int to_role;

    public SetRoleInfo(int uid, int to_uid, int to_role) {
        this.uid = uid;
        this.to_uid = to_uid;
        this.to_role = to_role;
    }

    public final int getUid() {
        return uid;
    }

    public final int getTo_uid() {
        return to_uid;
    }

    public final int getTo_role() {
        return to_role;
    }
}
