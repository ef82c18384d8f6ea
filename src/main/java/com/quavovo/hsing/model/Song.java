/*
 * Serializable, cloneable model of a song used both for catalog tracks and for other users'
 * recordings. Two static JSON parsers build instances: parseSongFromSongFriendsJson reads the
 * recording-style layout, and parseToSong reads the catalog layout. Each parser has an overload
 * taking a Class so a Song subclass can be instantiated and filled the same way. Both parsers fill
 * a playback URL, a backup URL with fallbacks, and the owner uid from the application. Identity is
 * the SongId alone, which drives both equals and hashCode.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Serializable, Cloneable {

    /**
     * Values for DownloadState; toSongList sets UNDOWNLOAD on every converted song.
     */
    public static final int DOWNLOADED = 1;
    public static final int DOWNLOADING = 2;
    public static final int UNDOWNLOAD = 0;
    public static final int HIDE_TAG = 0;
    public static final int SHOW_TAG = 1;

    /**
     * Values for the type field; the recording-style parser always sets TYPE_OTHERS.
     */
    public static final int TYPE_MINE = 0;
    public static final int TYPE_OTHERS = 1;

    private int type;//0为自己的歌  1为别人的歌
    private int songType;
    /**
     * Public and mutable, yet it is the only input to equals and hashCode. Changing it while the
     * song sits in a hash-based collection makes it unfindable there.
     */
    public int SongId;
    private int mMusicId;
    /**
     * 歌曲存储地址
     */
    private String SongUrl;
    public String playPath;
    public String score_file;

    /**
     * Filled from the same "id" as SongId by the recording-style parser, and left at 0 by
     * parseToSong.
     */
    public int mChorusId;

    public int mChorusUid;
    public boolean isBgm;
    /**
     * Both parsers fall back to the song URL when no backup entry exists, so this is null only
     * when the song URL is null too.
     */
    public String pathBackup;
    public String lyricUrl;
    public String songName;
    protected String singer;
    public int headset;
    public long timestamp;
    public String desc;
    public int vip;
    public String music_cover;//歌曲封面
    public String music_orig;
    public int copyright;
    public int erlo;
    public int area;
    public int volume;
    public int chorusVer;
    private long songSize;
    private int DownloadState;
    private int DownloadProgress;
    public long SongTime;
    private int belong_uid;

    public int showTag;
    public String tag;
    public String tagUrl;
    public int count;
    public int reqNum;
    public int reqType;
    public String tagName;
    public long access;
    public boolean isSelectedRadio;
    public long selectedRadioTimeStamp;

    /**
     * Resolves Song by its fully qualified name and delegates to the Class overload. A failed
     * lookup is printed and gives null rather than an exception.
     */
    public static Song parseSongFromSongFriendsJson(JSONObject jsonobj) throws JSONException {
        try {
            Class clazz = Class.forName("com.quavovo.hsing.model.Song");
            return parseSongFromSongFriendsJson(jsonobj, clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both parsers fill music_orig with optString("music_guide"), which yields "" when the key is
     * absent, so this is false for such songs.
     */
    public boolean hasOrig() {
        return !TextUtils.isEmpty(music_orig);
    }

    /**
     * The class must be Song or a subclass with an accessible no-arg constructor; failed
     * instantiation returns null. A class that is not a Song fails the cast with
     * ClassCastException. Keys that are present but have the wrong type make getInt or getString
     * throw a JSONException, which propagates to the caller.
     */
    public static Song parseSongFromSongFriendsJson(JSONObject jsonobj, Class clazz) throws JSONException {
        Song song = null;
        try {
            song = (Song) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (song == null) {
            return null;
        }
        if (jsonobj.has("id")) {
            // One id feeds both the chorus id and the song id, so equality here is by the
            // recording's id.
            song.mChorusId = song.SongId = jsonobj.getInt("id");
        }
        if (jsonobj.has("music_id")) {
            song.setMusicId(jsonobj.getInt("music_id"));
        }
        if (jsonobj.has("path")) {
            song.SongUrl = jsonobj.getString("path");
        }

        // An empty or malformed path_backup array is swallowed and leaves the backup empty, so the
        // next step falls back to the path.
        if(jsonobj.has("path_backup")) {
            try {
                song.pathBackup = jsonobj.getJSONArray("path_backup").getString(0);
            } catch(JSONException e) {}
        }
        if(TextUtils.isEmpty(song.pathBackup))
            song.pathBackup = song.SongUrl;

        if (jsonobj.has("lyric")) {
            song.lyricUrl = jsonobj.getString("lyric");
        }
        if (jsonobj.has("name")) {
            song.songName = jsonobj.getString("name");
        }
        if (jsonobj.has("desc")) {
            song.desc = jsonobj.getString("desc");
        }

        // Stored even when empty; unlike parseToSong, this parser leaves SongUrl from "path" and
        // never uses the guide as the playback URL.
        song.music_orig = jsonobj.optString("music_guide");

        song.vip = jsonobj.optInt("vip");

        song.setBelongUid(HSingApplication.getInstance().getUid());

        // Set unconditionally, regardless of any "type" key in the JSON.
        song.type = TYPE_OTHERS;

        if (jsonobj.has("tag")) {
            song.tag = jsonobj.getString("tag");
        }
        if (jsonobj.has("copyright")) {
            song.copyright = jsonobj.getInt("copyright");
        }
        if (jsonobj.has("showTag")) {
            song.showTag = jsonobj.getInt("showTag");
        }
        if (jsonobj.has("tagUrl")) {
            song.tagUrl = jsonobj.getString("tagUrl");
        }
        if (jsonobj.has("count")) {
            song.count = jsonobj.getInt("count");
        }

        if (jsonobj.has("music_cover")) {
            song.music_cover = jsonobj.getString("music_cover");
        }

        // Checked after music_cover, so when both keys exist song_cover wins.
        if (jsonobj.has("song_cover")) {
            song.music_cover = jsonobj.getString("song_cover");
        }

        if (jsonobj.has("score_file")) {
            song.score_file = jsonobj.getString("score_file");
        }

        if(jsonobj.has("chorusVer")) {
            song.chorusVer = jsonobj.getInt("chorusVer");
        }
        return song;
    }

    /**
     * Same class lookup and null-on-failure behaviour as the recording-style entry point,
     * delegating to the catalog-layout parser.
     */
    public static Song parseToSong(JSONObject jsonobj) throws JSONException {
        try {
            Class clazz = Class.forName("com.quavovo.hsing.model.Song");
            return parseToSong(jsonobj, clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the catalog layout, in which "type" goes to songType rather than type. The single "id"
     * sets both SongId and the music id.
     */
    public static Song parseToSong(JSONObject jsonobj, Class clazz) throws JSONException {
        Song song = null;
        try {
            song = (Song) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (song == null) {
            return null;
        }
        if (jsonobj.has("type")) {
            song.songType = jsonobj.getInt("type");
        }

        if (jsonobj.has("id")) {
            song.SongId = jsonobj.getInt("id");
            song.setMusicId(song.SongId);
        }

        if (jsonobj.has("lyric")) {
            song.lyricUrl = jsonobj.getString("lyric");
        }
        if (jsonobj.has("name")) {
            song.songName = jsonobj.getString("name");
        }
        if (jsonobj.has("artist")) {
            song.singer = jsonobj.getString("artist");
        }
        if (jsonobj.has("music_size")) {
            song.songSize = jsonobj.getLong("music_size");
        }
        if (jsonobj.has("erlo")) {
            song.erlo = jsonobj.getInt("erlo");
        }

        // The guide track is preferred for playback. For example, music_guide "g.mp3" gives
        // SongUrl "g.mp3", while a missing or empty guide switches SongUrl to "music", which is ""
        // if that key is absent too.
        song.music_orig = jsonobj.optString("music_guide");
        song.SongUrl = song.music_orig;

        if(TextUtils.isEmpty(song.music_orig)){
            song.SongUrl = jsonobj.optString("music");
        }

        // The backup is resolved in priority order: first element of music_guide_backup, then
        // first element of path_backup, then SongUrl. For example, an empty guide backup with
        // path_backup ["p.mp3"] yields "p.mp3". Array errors at either step are swallowed so the
        // next fallback applies.
        if(jsonobj.has("music_guide_backup")) {
            try {
                song.pathBackup = jsonobj.getJSONArray("music_guide_backup").getString(0);
            } catch(JSONException e) {}
        }
        if(TextUtils.isEmpty(song.pathBackup) && jsonobj.has("path_backup")) {
            try {
                song.pathBackup = jsonobj.getJSONArray("path_backup").getString(0);
            } catch(JSONException e) {}
        }
        if(TextUtils.isEmpty(song.pathBackup))
            song.pathBackup = song.SongUrl;

        song.vip = jsonobj.optInt("vip");

        song.setBelongUid(HSingApplication.getInstance().getUid());

        if (jsonobj.has("tag")) {
            song.tag = jsonobj.getString("tag");
        }
        if (jsonobj.has("copyright")) {
            song.copyright = jsonobj.getInt("copyright");
        }
        if (jsonobj.has("showTag")) {
            song.showTag = jsonobj.getInt("showTag");
        }
        // The keys here are "mTagName" and "mTagUrl", while the recording-style parser reads
        // "tagUrl" and no tag name.
        if (jsonobj.has("mTagName")) {
            song.tagName = jsonobj.getString("mTagName");
        }
        if (jsonobj.has("mTagUrl")) {
            song.tagUrl = jsonobj.getString("mTagUrl");
        }
        if (jsonobj.has("count")) {
            song.count = jsonobj.getInt("count");
        }

        // optInt gives 0 for absent or non-numeric values, so these never throw.
        song.area = jsonobj.optInt("area");
        song.reqNum = jsonobj.optInt("reqNum");
        song.reqType = jsonobj.optInt("reqType");

        if (jsonobj.has("music_cover")) {
            song.music_cover = jsonobj.getString("music_cover");
        }

        if (jsonobj.has("score_file")) {
            song.score_file = jsonobj.getString("score_file");
        }

        if(jsonobj.has("chorusVer")) {
            song.chorusVer = jsonobj.getInt("chorusVer");
        }

        return song;
    }


    /**
     * Shallow copy from Object.clone: primitive fields are duplicated and reference fields are
     * shared. The catch is unreachable because the class implements Cloneable, so the result is
     * never null.
     */
    @Override
    public Object clone() {
        Song o = null;
        try {
            o = (Song) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Compares only SongId, so songs with different names or URLs but equal ids are equal, and a
     * subclass instance can equal a plain Song.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Song) {
            Song song = (Song) o;
            if (this.getSongId() == song.getSongId()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Derived only from SongId, which keeps it consistent with equals. For example, id 3 gives 9 -
     * 3 = 6. Ids 0 and 1 both give 0, and large ids wrap on int overflow without breaking
     * consistency.
     */
    @Override
    public int hashCode() {
        return getSongId() * getSongId() - getSongId();
    }


    public int getBelongUid() {
        return belong_uid;
    }

    public int getCopyright() {
        return copyright;
    }

    public int getCount() {
        return count;
    }

    public int getDownloadProgress() {
        return DownloadProgress;
    }


    public int getDownloadState() {
        return DownloadState;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public int getMusicId() {
        return mMusicId;
    }

    public String getMusic_cover() {
        return music_cover;
    }


    public int getReqNum() {
        return reqNum;
    }

    public int getReqType() {
        return reqType;
    }

    public String getScore_file() {
        return score_file;
    }

    public int getShowTag() {
        return showTag;
    }


    public String getSinger() {
        return singer;
    }


    public int getSongId() {
        return SongId;
    }

    public String getSongName() {
        return songName;
    }

    public long getSongSize() {
        return songSize;
    }

    public int getSongType() {
        return songType;
    }

    public String getSongUrl() {
        return SongUrl;
    }


    public String getTag() {
        return tag;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Returns the stored tag URL; the argument does not affect the result.
     */
    public String getTagUrl(final String bg) {
        return tagUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Only the exact value 1 counts as VIP; 0 or any other value does not.
     */
    public boolean isVipSong() {
        return vip == 1;
    }

    public void setBelongUid(int uid) {
        this.belong_uid = uid;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDownloadProgress(int downloadProgress) {
        DownloadProgress = downloadProgress;
    }


    public void setDownloadState(int downloadState) {
        DownloadState = downloadState;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }
    public void setMusicId(int id){
        mMusicId = id;
    }

    public void setMusic_cover(String music_cover) {
        this.music_cover = music_cover;
    }


    public void setReqNum(int reqNum) {
        this.reqNum = reqNum;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public void setScore_file(String score_file) {
        this.score_file = score_file;
    }

    public void setShowTag(int showTag) {
        this.showTag = showTag;
    }

    public void setSinger(String singer) {
        this.singer = singer;

    }

    public void setSongId(int songId) {
        SongId = songId;
    }


    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongSize(long songSize) {
        this.songSize = songSize;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

}
