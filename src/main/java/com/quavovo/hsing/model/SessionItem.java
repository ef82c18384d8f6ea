package com.quavovo.hsing.model;

/**
 * A conversation of the message centre: one row of the session table. mUid is the other party
 * (or the group), mSpeakUid who sent the last message, mBody and mTime that message.
 */
public class SessionItem {
    public int mId;
    public int mType;
    public String mName;
    public int mUid;
    public int mSpeakUid;
    public int mUnReadCount;
    public boolean mIsHi;
    public long mTime;
    public String mBody;
}
