/*
 * Models one mic item as Gson maps it from JSON: top-level id, uid, song and time, plus a nested
 * Propers object that holds song, lyric, stream, chorus and state details. The item-level
 * accessors for lyric URL, song name, start, length, video kind and readiness all go through
 * getPropers, so they read and write the one stored Propers. equals and hashCode depend only on
 * id, so two items with the same id but different content count as equal in sets and lists.
 * isMyMic ties an item to the running app by comparing uid with the application's uid.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KMicItem implements Serializable {

    /**
     * Starts as a new Propers; Gson builds the object through the no-arg constructor, so this
     * instance stays when the JSON has no propers key, and setPropers ignores null.
     */
    private Propers propers = new Propers();

    /**
     * Compared with HSingApplication's uid in isMyMic.
     */
    private int uid;

    private int id;

    private int song;

    /**
     * Separate from Propers.timeLong, which getTimeLong reads; nothing in this class links the two
     * values.
     */
    private int time;

    public KRoomUserInfo userInfo;

    /**
     * Kinds are numbered 0 to 4; isVideo and isLiveShow compare Propers.video with the literals 1
     * and 2, which equal TYPE_VIDEO and TYPE_LIVE, rather than with these constants.
     */
    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_LIVE = 2;
    public static final int TYPE_RING = 3;
    public static final int TYPE_CHOURS = 4; // 合唱

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        KMicItem item = (KMicItem) obj;

        // Only id is compared; uid, song, time and propers play no part.
        if (this.getId() == item.getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Derived from id alone, so equal ids give equal hashes as equals requires; for example id
        // 4 gives 4*4-4 = 12, while ids 0 and 1 both give 0.
        return (this.getId() * this.getId() - this.getId());
    }

    public KMicItem() {

    }

    public int getId() {
        return id;
    }

    public String getLyricUrl() {
        return getPropers().getLyricUrl();
    }

    public Propers getPropers() {
        // A null propers is replaced by a new instance that is kept, so setLyricUrl, setSongName
        // and setStart write to the stored object.
        if (propers == null) {
            propers = new Propers();
        }
        return propers;
    }

    public int getSong() {
        return song;
    }

    public String getSongName() {
        Propers propers2 = getPropers();

        return propers2.getSongName();
    }

    public int getStart() {
        return getPropers().getStart();
    }

    public int getTime() {
        return time;
    }

    public int getTimeLong() {
        return getPropers().getTimeLong();
    }

    public int getUid() {
        return uid;
    }

    public boolean isLiveShow() {
        return getPropers().getVideo() == 2;// 为直播
    }

    public boolean isMyMic() {
        return getUid() == HSingApplication.getInstance().getUid();
    }

    public boolean isReady() {
        Propers propers2 = getPropers();
        if (propers2 == null) {
            return false;
        }

        // Ready unless either flag parses to exactly 1: empty delete and finish read as 0, so a
        // fresh Propers is ready, delete "1" or finish "1" makes it not ready, and another number
        // such as 2 still counts as ready.
        return !(propers2.getDelete() == 1 || propers2.getFinish() == 1);
    }

    public boolean isVideo() {
        return getPropers().getVideo() == 1;// 为视频
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLyricUrl(String lyricUrl) {
        getPropers().setLyricUrl(lyricUrl);
    }

    /**
     * Null is ignored and the current Propers kept, so this setter cannot clear it.
     */
    public void setPropers(Propers propers) {
        if (propers == null) {
            return;
        }

        this.propers = propers;
    }

    /**
     * @param song
     *            the song to set
     */
    public void setSong(int song) {
        this.song = song;
    }

    public void setSongName(String songName) {
        getPropers().setSongName(songName);
    }

    public void setStart(int startTime) {
        getPropers().setStart(startTime);
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Removes every occurrence of the four escaped characters from the whole text, inside string
     * values too, before Gson maps it; a null json throws NullPointerException at the first
     * replaceAll.
     */
    public static KMicItem praseFromJson(String json) {
        Gson gson = new Gson();
        String target = json.replaceAll("\\u200E", "")
                .replaceAll("\\u202E", "").replaceAll("\\u3000", "")
                .replaceAll("\\u2003", "");
        return gson.fromJson(target, KMicItem.class);
    }

    /**
     * Same character stripping as praseFromJson; the TypeToken gives Gson the element type, and
     * the cast to ArrayList holds because Gson's default for a List type is ArrayList.
     */
    public static ArrayList<KMicItem> praseListFromJson(String json) {
        Gson gson = new Gson();
        String target = json.replaceAll("\\u200E", "")
                .replaceAll("\\u202E", "").replaceAll("\\u3000", "")
                .replaceAll("\\u2003", "");
        return (ArrayList<KMicItem>) gson.fromJson(target,
                new TypeToken<List<KMicItem>>() {
                }.getType());
    }

    /**
     * Filled by Gson from the item's propers object, with field names matching the JSON keys;
     * delete, finish, ticket and rid are kept as strings and read back as ints.
     */
    public static class Propers implements Serializable {

        private String lyricUrl;

        private String music_artist;

        private String music_orig;

        private String music_url;

        public String getLyricUrl() {
            return lyricUrl;
        }

        public String getMusic_artist() {
            return music_artist;
        }

        public String getMusic_orig() {
            return music_orig;
        }

        public String getMusic_url() {
            return music_url;
        }

        public void setLyricUrl(String lyricUrl) {
            this.lyricUrl = lyricUrl;
        }

        public void setMusic_artist(String music_artist) {
            this.music_artist = music_artist;
        }

        public void setMusic_orig(String music_orig) {
            this.music_orig = music_orig;
        }

        public void setMusic_url(String music_url) {
            this.music_url = music_url;
        }

        public int getChorus() {
            return chorus;
        }

        public int getChorus_reqnum() {
            return chorus_reqnum;
        }

        /**
         * Read and written through KMicItem.getStart and setStart.
         */
        private int start;

        /**
         * rtmp播放地址
         */
        private String rtmpPull;
        /**
         * rtmp推流地址
         */
        private String rtmpPush;
        /**
         * videolive房间地址
         */
        private String videoLiveUrl;
        /**
         * 直播视频地址
         */
        private String videoUrl;

        /**
         * 歌曲名
         */
        private String songName;

        private String ticket;

        /**
         * 房间id
         */
        private String rid;

        /**
         * 是否已经被删除
         */
        private String delete;

        /**
         * Numeric string that getFinish turns into an int, empty meaning 0.
         */
        private String finish;

        /**
         * 是否是视频：1为视频，2为直播
         */
        private int video;

        private int partner;

        public int getChorus_applied() {
            return chorus_applied;
        }

        public String getChorus_lyric_id() {
            return chorus_lyric_id;
        }

        public String getChorus_lyric_url() {
            return chorus_lyric_url;
        }

        /**
         * 申请合唱
         */
        private int chorus_applied;

        /**
         * 是否开放合唱
         */
        private int chorus;

        /**
         * 合唱的歌词id
         */
        private String chorus_lyric_id;

        /**
         * 合唱的歌词URL
         */
        private String chorus_lyric_url;

        /**
         * 申请合唱的人数
         */
        private int chorus_reqnum;

        /**
         * 歌曲时长
         */
        private int timeLong;

        /**
         * Null or empty reads as 0 through TextUtils.isEmpty; otherwise Integer.valueOf parses it,
         * so "1" gives 1, and a non-numeric value throws NumberFormatException to the caller.
         */
        public int getDelete() {
            if (TextUtils.isEmpty(delete)) {
                return 0;
            }
            return Integer.valueOf(delete);
        }

        public void setDelete(String delete) {
            this.delete = delete;
        }

        /**
         * Same rules as getDelete: empty gives 0, digits parse, anything else throws
         * NumberFormatException.
         */
        public int getFinish() {
            if (TextUtils.isEmpty(finish)) {
                return 0;
            }
            return Integer.valueOf(finish);
        }

        public void setFinish(String finish) {
            this.finish = finish;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        /**
         * ticket and rid follow the same parsing, empty or null giving 0.
         */
        public int getTicket() {
            if (TextUtils.isEmpty(ticket)) {
                return 0;
            }
            return Integer.valueOf(ticket);
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public int getRid() {
            if (TextUtils.isEmpty(rid)) {
                return 0;
            }
            return Integer.valueOf(rid);
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public int getPartner() {
            return partner;
        }

        public void setPartner(int partner) {
            this.partner = partner;
        }

        public void setRtmpPull(String rtmpPull) {
            this.rtmpPull = rtmpPull;
        }

        public String getRtmpPull() {
            return rtmpPull;
        }

        public void setRtmpPush(String rtmpPush) {
            this.rtmpPush = rtmpPush;
        }

        public String getRtmpPush() {
            return rtmpPush;
        }

        public void setVideoLiveUrl(String videoLiveUrl) {
            this.videoLiveUrl = videoLiveUrl;
        }

        public String getVideoLiveUrl() {
            return videoLiveUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setChorus(int chorus) {
            this.chorus = chorus;
        }

        public void setChorus_lyric_id(String chorus_lyric_id) {
            this.chorus_lyric_id = chorus_lyric_id;
        }

        public void setChorus_lyric_url(String chorus_lyric_url) {
            this.chorus_lyric_url = chorus_lyric_url;
        }

        public void setChorus_applied(int chorus_applied) {
            this.chorus_applied = chorus_applied;
        }

        public void setChorus_reqnum(int chorus_reqnum) {
            this.chorus_reqnum = chorus_reqnum;
        }

        public int getTimeLong() {
            return timeLong;
        }

        public void setTimeLong(int timeLong) {
            this.timeLong = timeLong;
        }
    }

}
