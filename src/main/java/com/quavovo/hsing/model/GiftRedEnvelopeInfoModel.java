/*
 * Describes a red envelope in a room: its id, owner uid and user info, count, status and opened
 * state, start and end times, server and local times, a packet password, and type codes. Apart
 * from accessors, it derives two values: a display name built from the uid, and whether the
 * envelope counts as opened. toString prints most of the fields for logging.
 */
package com.quavovo.hsing.model;

public class GiftRedEnvelopeInfoModel {

    /**
     * btime, etime, svrtime and loctime are longs whose units are not fixed by this class.
     */
    private long btime;

    private long etime;

    private int ftype;

    private int gptype;

    private String id;

    private long loctime;

    private int num;

    private int opened;

    private String packet_passwd;

    private int rid;

    private int status;

    private long svrtime;

    private int timecost;

    private int type;

    private int uid;

    private UserInfo uinfo;

    public long getBtime() {
        return btime;
    }

    public long getEtime() {
        return etime;
    }

    public int getFtype() {
        return ftype;
    }

    public int getGptype() {
        return gptype;
    }

    public String getId() {
        return id;
    }

    public long getLoctime() {
        return loctime;
    }

    public int getNum() {
        return num;
    }

    public int getOpened() {
        return opened;
    }

    public String getPacket_passwd() {
        return packet_passwd;
    }

    public int getRid() {
        return rid;
    }

    public int getStatus() {
        return status;
    }

    public long getSvrtime() {
        return svrtime;
    }

    public int getTimecost() {
        return timecost;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Builds a display label from the raw uid, e.g. uid 42 gives "UID42"; uid 0 still gives
     * "UID0".
     */
    public String getUidName() {
        return "UID" + uid;
    }

    public UserInfo getUinfo() {
        return uinfo;
    }

    /**
     * 是否打开过这个红包
     **/
    public boolean isOpended() {
        // True when opened is 1 or status is any non-zero value. For example, opened 0 with status
        // 2 counts as opened, while opened 0 with status 0 does not.
        return opened == 1 || status != 0;
    }

    public void setBtime(long btime) {
        this.btime = btime;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public void setGptype(int gptype) {
        this.gptype = gptype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoctime(long loctime) {
        this.loctime = loctime;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public void setPacket_passwd(String packet_passwd) {
        this.packet_passwd = packet_passwd;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSvrtime(long svrtime) {
        this.svrtime = svrtime;
    }

    public void setTimecost(int timecost) {
        this.timecost = timecost;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUinfo(UserInfo uinfo) {
        this.uinfo = uinfo;
    }


    /**
     * Leaves out ftype and packet_passwd; uinfo is printed through its own toString, or as "null"
     * when unset.
     */
    @Override
    public String toString() {
        return "GiftRedEnvelopeInfoModel{" +
                "gptype=" + gptype +
                ", id='" + id + '\'' +
                ", num=" + num +
                ", btime=" + btime +
                ", etime=" + etime +
                ", rid=" + rid +
                ", uid=" + uid +
                ", type=" + type +
                ", timecost=" + timecost +
                ", status=" + status +
                ", opened=" + opened +
                ", uinfo=" + uinfo +
                ", svrtime=" + svrtime +
                ", loctime=" + loctime +
                '}';
    }

}
