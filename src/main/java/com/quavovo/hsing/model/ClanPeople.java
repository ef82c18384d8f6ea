/*
 * A clan member record that extends UserInfo with a role type, a status and a join time.
 * parseFromJson lets Gson map the whole JSON text onto the class, including inherited UserInfo
 * fields, and then sets fGuardLv from guard_level. The getters and setters expose the inherited
 * fields alongside the member's own.
 */
package com.quavovo.hsing.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class ClanPeople extends UserInfo implements Serializable {

    /**
     * Same codes as Clan.ROLE_LEADER, ROLE_SECOND_LEADER and ROLE_MEMBER.
     */
    private int type; // 2 会长 1 副会长 0 成员
    private int status;
    private long add_time;//成员的加入时间；

    /**
     * Gson matches JSON keys to field names, so type, status and add_time must arrive under
     * exactly those keys. guard_level is applied after Gson runs and overwrites whatever Gson
     * placed in fGuardLv; a missing guard_level sets it to 0.
     */
    public static ClanPeople parseFromJson(JSONObject json) {
        Gson gson = new Gson();
        ClanPeople item = gson.fromJson(json.toString(), ClanPeople.class);
        item.fGuardLv = json.optInt("guard_level");
        return item;
    }

    public int getFid() {
        return fid;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNick() {
        return nick;
    }

    public int getUid() {
        return uid;
    }

    public int getSingerExp() {
        return singerExp;
    }

    public int getSingerLv() {
        return singerLv;
    }

    public String getSingerTitle() {
        return singerTitle;
    }

    public int getSingerTitleLv() {
        return singerTitleLv;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSingerExp(int singerExp) {
        this.singerExp = singerExp;
    }

    public void setSingerLv(int singerLv) {
        this.singerLv = singerLv;
    }

    public void setSingerTitle(String singerTitle) {
        this.singerTitle = singerTitle;
    }

    public void setSingerTitleLv(int singerTitleLv) {
        this.singerTitleLv = singerTitleLv;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }
}
