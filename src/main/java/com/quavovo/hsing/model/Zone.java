package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * A zone of the zone list. Top-level zones have mIsParent set and count their sub-zones;
 * sub-zones carry their parent's name.
 */
public class Zone implements Serializable {
    public int id;
    public String name;
    public boolean mIsParent;
    public int mChildrenCount;
    public String mParentName;
    /** The zone picked in the zone list (one at a time). */
    public boolean mIsCheck;
}
