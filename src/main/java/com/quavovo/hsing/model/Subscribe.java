/*
 * Record of a friend or group request and its outcome. type holds one of the TYPE_ constants and
 * result one of the RESULT_ constants, but nothing here enforces either range. The full
 * constructor takes its arguments in the same order that toString prints them.
 */
package com.quavovo.hsing.model;

public class Subscribe {
	public static final int TYPE_APPLY           = 1;
    public static final int TYPE_APPLY_RESULT    = 2;
    public static final int TYPE_GROUP_INVITE    = 3;
    public static final int TYPE_GROUP_INVITE_RESULT  = 4;
    public static final int TYPE_GROUP_APPLY     = 5;
    public static final int TYPE_GROUP_APPLY_RESULT   = 6;

    public static final int RESULT_WAIT          = 0;
    public static final int RESULT_ACCEPT        = 1;
    public static final int RESULT_REJECT        = 2;
    public static final int RESULT_FAIL_FULL     = 3;
    public static final int RESULT_FAIL_LIMIT    = 4;
    public static final int RESULT_FAIL_NOT_EXISTS = 5;

    public long _id;
    public int type;
    public int id;
    public String name;
    public String nick;
    public String word;
    public int result;
    public long timestamp;
    public int deprecated;
    public int mIsNew;
    public int mUid;

    /**
     * Every type other than the two personal apply types counts as a group request. Types 3–6 give
     * true, and so does an unknown value such as 0 or 7.
     */
    public boolean isGroupSub() {
        return type != TYPE_APPLY && type != TYPE_APPLY_RESULT;
    }

    @Override
    public String toString() {
        return "Subscribe [_id=" + _id + ", type=" + type + ", id=" + id
                + ", name=" + name + ", nick=" + nick + ", word=" + word
                + ", result=" + result + ", timestamp=" + timestamp
                + ", deprecated=" + deprecated + ", isnew=" + mIsNew + ", uid=" + mUid + "]";
    }

    public Subscribe(long _id, int type, int id, String name, String nick,
            String word, int result, long timestamp, int deprecated, int isNew,
            int uid) {
        super();
        this._id = _id;
        this.type = type;
        this.id = id;
        this.name = name;
        this.nick = nick;
        this.word = word;
        this.result = result;
        this.timestamp = timestamp;
        this.deprecated = deprecated;
        this.mIsNew = isNew;
        this.mUid = uid;
    }

    /**
     * Leaves every field at its default of zero or null.
     */
    public Subscribe() {
        super();
    }
}
