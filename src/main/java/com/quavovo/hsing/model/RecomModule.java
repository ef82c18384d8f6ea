/*
 * Parses recommendation modules from JSON. getSongs builds a uid-to-user map and a song list, and
 * parseModuleFromJson and parseMoreSongFromJson add module metadata on top of it. Users from the
 * "user" array are keyed by uid, pushed to UserInfoManager, and attached to songs; songs whose uid
 * has no matching user are dropped. All three parsers return null when no song survives, so
 * callers must handle null.
 */
package com.quavovo.hsing.model;

import android.util.SparseArray;

import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：推荐模块的内容
 */
public class RecomModule {
    /**
     * Fixed module ids; the parsers in this class do not use them.
     */
    public static final int ID_HOT = 10198;
    public static final int ID_MV = 7000;
    public static final int ID_K = 6465;
    public static final int ID_CHORUS = 6888;

    /**
     * perline and pagenum start at 1 and keep that value when the JSON lacks those keys.
     */
    private int perline = 1;
    public int pageIndex;
    private int moduleId;//模块ID
    private String url;//模块URL
    private String moduleName;//模块name
    private String issue_name;//模块子标题
    private int issue_id;//模块子标识ID
    private int status;
    private int pagenum = 1;
    /**
     * rankItem and kroomList are filled only through their setters; none of the parsers here sets
     * them.
     */
    private GoodVoicePastRankItem rankItem;
    private ArrayList<KRoom> kroomList;
    private ArrayList<SongFriendsCircleItem> songList;
    public RecomModule moreData;
    public boolean firstlogin;
    public boolean newuser;
    public int mPosLive;//live所在位置
    public LiveRoomAnchorInfo mLiveInfo;

    /**
     * 解析用户和歌曲列表，没有歌曲时返回null
     */
    public static RecomModule getSongs(JSONObject jsonObj) throws JSONException {
        RecomModule recomModule = new RecomModule();
        ArrayList<SongFriendsCircleItem> songList = new ArrayList<>();

        // A user whose uid repeats an earlier one replaces it, since SparseArray.put overwrites
        // the existing entry.
        SparseArray<UserInfo> userSparseArray = new SparseArray<>();
        if (jsonObj.has("user")) {
            JSONArray jsonUsers = jsonObj.getJSONArray("user");
            for (int i = 0; i < jsonUsers.length(); i++) {
                JSONObject jsonObject = jsonUsers.getJSONObject(i);
                UserInfo userInfo = UserInfo.parseFromJson(jsonObject);
                userSparseArray.put(userInfo.uid, userInfo);
            }
            // The whole user map goes to UserInfoManager before the songs are read, even if no
            // song ends up using it.
            UserInfoManager.getInstance().refreshUserInfos(userSparseArray);
        }
        if (jsonObj.has("song")) {
            final JSONArray jsonItems = jsonObj.getJSONArray("song");
            if (jsonItems != null)
                for (int i = 0; i < jsonItems.length(); i++) {
                    final SongFriendsCircleItem songItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(jsonItems.getJSONObject(i));
                    // A song is kept only if it parsed to non-null and a user with the same uid
                    // was listed. For example, a song with mUid 42 and no user 42 in the array is
                    // skipped.
                    if (songItem != null && userSparseArray.get(songItem.mUid) != null) {
                        songItem.mUserInfo = userSparseArray.get(songItem.mUid);
                        songList.add(songItem);
                    }
                }
        }

        // pagenum is set before the empty check, but an empty result discards it along with the
        // module.
        if (jsonObj.has("pagenum")){
            recomModule.setPagenum(jsonObj.getInt("pagenum"));
        }
        if (songList.size() == 0) {
            return null;
        }
        recomModule.setSongList(songList);
        return recomModule;
    }

    /**
     * 解析推荐模块json
     */
    public static RecomModule parseModuleFromJson(JSONObject jsonItem) throws JSONException {
        RecomModule recomModule = null;
        recomModule = RecomModule.getSongs(jsonItem);
        if (recomModule == null) {
            return null;
        }
        if (jsonItem.has("name")) {
            String moduleName = jsonItem.getString("name");
            recomModule.setModuleName(moduleName);
        }
        if (jsonItem.has("id")) {
            int moduleId = jsonItem.getInt("id");
            recomModule.setModuleId(moduleId);
        }
        if (jsonItem.has("url")) {
            String url = jsonItem.getString("url");
            recomModule.setUrl(url);
        }
        if (jsonItem.has("issue_id")) {
            int issue_id = jsonItem.getInt("issue_id");
            recomModule.setIssue_id(issue_id);
        }
        if (jsonItem.has("issue_name")) {
            String issue_name = jsonItem.getString("issue_name");
            recomModule.setIssue_name(issue_name);
        }
        if (jsonItem.has("status")) {
            int status = jsonItem.getInt("status");
            recomModule.setStatus(status);
        }
        if (jsonItem.has("perline")) {
            int perline = jsonItem.getInt("perline");
            recomModule.setPerline(perline);
        }
        // Sets pagenum again to the same value getSongs already stored from this object.
        if (jsonItem.has("pagenum")) {
            int pagenum = jsonItem.getInt("pagenum");
            recomModule.setPagenum(pagenum);
        }
        // optBoolean gives false for a missing key, so both flags default to false.
        boolean firstlogin = jsonItem.optBoolean("firstlogin");
        recomModule.firstlogin = firstlogin;
        boolean newuser = jsonItem.optBoolean("newuser");
        recomModule.newuser = newuser;

        return recomModule;
    }


    /**
     * 更多歌曲页的数据
     */
    public static RecomModule parseMoreSongFromJson(JSONObject jsonObj) throws JSONException {
        RecomModule recomModule = null;
        recomModule = RecomModule.getSongs(jsonObj);
        if (recomModule != null) {
            if (jsonObj.has("id")) {
                String id = jsonObj.getString("id");
                recomModule.setModuleName(id);
            }
        }
        return recomModule;
    }

    public int getIssue_id() {
        return issue_id;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public ArrayList<KRoom> getKroomList() {
        return kroomList;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getPagenum() {
        return pagenum;
    }

    public int getPerline() {
        return perline;
    }

    public GoodVoicePastRankItem getRankItem() {
        return rankItem;
    }

    public ArrayList<SongFriendsCircleItem> getSongList() {
        return songList;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    public void setKroomList(ArrayList<KRoom> kroomList) {
        this.kroomList = kroomList;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void setPerline(int perline) {
        this.perline = perline;
    }

    public void setRankItem(GoodVoicePastRankItem rankItem) {
        this.rankItem = rankItem;
    }

    public void setSongList(ArrayList<SongFriendsCircleItem> songList) {
        this.songList = songList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
