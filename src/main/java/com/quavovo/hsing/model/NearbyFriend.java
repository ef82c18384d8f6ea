package com.quavovo.hsing.model;

/**
 * A user near the viewer: the distance text shown, the seconds since the user's location was
 * refreshed, and the user's info once loaded.
 */
public class NearbyFriend {
    public int uid;
    public String distance;
    public int refresh_time;
    public UserInfo userInfo;
}
