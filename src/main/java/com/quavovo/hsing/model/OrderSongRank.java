/*
 * Plain holder for one user's entry in a song-request gift ranking. It stores the user id and
 * profile, the coin total as a long, and the win count, each with a getter and setter.
 */
package com.quavovo.hsing.model;

/**
 * 描述：点播送礼归属信息
 */

public class OrderSongRank {
    private int uid;//用户id
    private UserInfo uinfo;
    private long coin;//送礼多少
    private int win;//点播中奖

    public long getCoin() {
        return coin;
    }

    public int getUid() {
        return uid;
    }

    public UserInfo getUinfo() {
        return uinfo;
    }

    public int getWin() {
        return win;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUinfo(UserInfo uinfo) {
        this.uinfo = uinfo;
    }

    public void setWin(int win) {
        this.win = win;
    }
}
