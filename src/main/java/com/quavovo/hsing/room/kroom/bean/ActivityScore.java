/*
 * Plain data holder with an id, the giving user's uid and a resource URL.
 */
package com.quavovo.hsing.room.kroom.bean;

public class ActivityScore {
    public int id;
    public int from_uid;    //赠送者uid
    public String resource_url;
}
