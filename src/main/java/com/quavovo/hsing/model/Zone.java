package com.quavovo.hsing.model;

/**
 * A zone of the zone list. Top-level zones have mIsParent set and count their sub-zones;
 * sub-zones carry their parent's name.
 */
public class Zone {
    public int id;
    public String name;
    public boolean mIsParent;
    public int mChildrenCount;
    public String mParentName;
    /** The zone picked in the zone list (one at a time). */
    public boolean mIsCheck;
}
