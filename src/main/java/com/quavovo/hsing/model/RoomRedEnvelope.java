package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * A red envelope sent in a K-room, as the room server sends it ("red_packet"). btime is when it
 * may be opened and svrtime the server's time when it arrived, both in seconds; loctime is the
 * device time in milliseconds when it arrived, so the countdown is
 * btime - svrtime - (now - loctime) / 1000. userInfo is the sender, filled in from the room.
 * In the room's chat list an envelope is itself the message, of subType 11.
 */
public class RoomRedEnvelope extends MsgItem implements Serializable {
    private String id;
    private String uid_name;
    private int type;
    private int gptype;
    private int num;
    private long btime;
    private long etime;
    private long svrtime;
    private long loctime;
    private boolean opened;
    private String authtoken;
    private KRoomUserInfo userInfo;

    public RoomRedEnvelope() {
        subType = 11;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUidName() {
        return uid_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGptype() {
        return gptype;
    }

    public void setGptype(int gptype) {
        this.gptype = gptype;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getBtime() {
        return btime;
    }

    public void setBtime(long btime) {
        this.btime = btime;
    }

    public long getEtime() {
        return etime;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public long getSvrtime() {
        return svrtime;
    }

    public void setSvrtime(long svrtime) {
        this.svrtime = svrtime;
    }

    public long getLoctime() {
        return loctime;
    }

    public void setLoctime(long loctime) {
        this.loctime = loctime;
    }

    public boolean getOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }

    public KRoomUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(KRoomUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
