/*
 * Models one page of a song-list response: a start offset, an end flag, a length, and the raw
 * ListEntity rows. The static toSongList converts those rows into Song objects ready for the rest
 * of the app. It parses numeric text fields through NumberParser and picks a playback URL and a
 * backup URL through fallbacks. It also stamps each song with the current application user id and
 * marks it as not downloaded. ListEntity mirrors the row's fields one-to-one with getters and
 * setters, and only a subset of them is read during conversion.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.NumberParser;

import java.util.ArrayList;
import java.util.List;

public class SingleMusicList {

    private int start;
    private int isEnd;
    private int length;

    /**
     * May be null when never set; toSongList accepts that and returns null in turn.
     */
    private List<ListEntity> list;

    /**
     * A null input yields null, while an empty list yields an empty ArrayList, so callers must
     * handle both. Entity order is kept in the output.
     */
    public static ArrayList<Song> toSongList(List<ListEntity> list) {
        if (null == list) {
            // Returning null here, rather than an empty list, lets callers tell an absent list
            // apart from an empty one.
            return null;
        }
        ArrayList<Song> songArrayList = new ArrayList<>();
        for (ListEntity entity : list) {
            Song song = new Song();
            song.setType(entity.type);
            // The same id text feeds both the song id and the music id, so the two always match
            // for songs built here. Song.equals and hashCode depend on this id.
            song.setSongId(NumberParser.parseIntOrZero(entity.id));
            song.setMusicId(NumberParser.parseIntOrZero(entity.id));
            song.setLyricUrl(entity.lyric);
            song.setSongName(entity.name);
            song.setSinger(entity.artist);
            // The size arrives as text and is parsed to a long, so sizes beyond the int range
            // survive.
            song.setSongSize(NumberParser.parseLongOrZero(entity.music_size));
            song.erlo = entity.erlo;
            // The guide track is preferred as the playback URL, and music_orig always mirrors
            // music_guide even when that is empty. For example, music_guide "" with music "m.mp3"
            // gives a song URL of "m.mp3" and an empty music_orig, so hasOrig() is false.
            song.setSongUrl(entity.music_guide);
            song.music_orig = entity.music_guide;
            if (TextUtils.isEmpty(song.getSongUrl())) {
                song.setSongUrl(entity.music);
            }
            // Only the first element of path_backup is used. A null or empty list, or an empty
            // first element, makes the backup fall back to the song URL chosen above.
            List<String> pathBackupList = entity.getPath_backup();
            song.pathBackup = pathBackupList == null || pathBackupList.isEmpty() ? null : pathBackupList.get(0);
            if (TextUtils.isEmpty(song.pathBackup)) {
                song.pathBackup = song.getSongUrl();
            }
            song.vip = entity.vip;
            // The owner is the user logged in at conversion time, not anything from the row, so
            // converting the same rows under another account gives a different belong uid.
            song.setBelongUid(HSingApplication.getInstance().getUid());
            song.setTag(entity.tag);
            song.copyright = NumberParser.parseIntOrZero(entity.copyright);
            song.showTag = entity.showTag;
            song.tagName = entity.mTagName;
            song.tagUrl = entity.mTagUrl;
            song.count = NumberParser.parseIntOrZero(entity.count);
            song.area = entity.area;
            song.reqNum = entity.reqNum;
            song.reqType = entity.reqType;
            song.music_cover = entity.music_cover;
            song.score_file = entity.score_file;
            // Every converted song starts as UNDOWNLOAD regardless of any local file; download
            // state is tracked separately afterwards.
            song.setDownloadState(Song.UNDOWNLOAD);
            songArrayList.add(song);
        }
        return songArrayList;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public int getLength() {
        return length;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public int getStart() {
        return start;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Declared as a non-static inner class, so any code constructing it directly needs an
     * enclosing SingleMusicList instance. toSongList only reads existing rows.
     */
    public class ListEntity {
        private int own;
        private String copyright;
        private String lyric;
        private String path;
        private String music_guide;
        private List<String> music_guide_backup;
        private String size;
        private String md5;
        private String mp3;
        private String music;
        private String music_cover;
        private String srcfrom;
        private String score_file;
        private String name;
        private int type;
        private String music_size;
        private int area;
        private String addtime;
        private String volume;
        private String id;
        private String music_orig;
        private String artist_cn;
        private String name_cn;
        private String artist;
        private int vip;
        private String count;
        private int erlo;
        private int showTag;
        private String tag;
        private int pay_type;
        private int pay_value;
        /**
         * Only the first entry is consulted by toSongList; further entries are carried along
         * unused by the conversion.
         */
        private List<String> path_backup;
        private String mTagName;
        private String mTagUrl;
        private int reqNum;
        private int reqType;

        public String getAddtime() {
            return addtime;
        }

        public int getArea() {
            return area;
        }

        public String getArtist() {
            return artist;
        }

        public String getArtist_cn() {
            return artist_cn;
        }

        public String getCopyright() {
            return copyright;
        }

        public String getCount() {
            return count;
        }

        public int getErlo() {
            return erlo;
        }

        public String getId() {
            return id;
        }

        public String getLyric() {
            return lyric;
        }

        public String getMd5() {
            return md5;
        }

        public String getMp3() {
            return mp3;
        }

        public String getMusic() {
            return music;
        }

        public String getMusic_cover() {
            return music_cover;
        }

        public String getMusic_guide() {
            return music_guide;
        }

        public List<String> getMusic_guide_backup() {
            return music_guide_backup;
        }

        public String getMusic_orig() {return music_orig;}

        public String getMusic_size() {
            return music_size;
        }

        public String getName() {
            return name;
        }

        public String getName_cn() {
            return name_cn;
        }

        public int getOwn() {
            return own;
        }

        public String getPath() {
            return path;
        }

        public List<String> getPath_backup() {
            return path_backup;
        }

        public int getPay_type() {
            return pay_type;
        }

        public int getPay_value() {
            return pay_value;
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

        public String getSize() {
            return size;
        }

        public String getSrcfrom() {
            return srcfrom;
        }

        public String getTag() {
            return tag;
        }

        public String getTagName() {
            return mTagName;
        }

        public String getTagUrl() {
            return mTagUrl;
        }

        public int getType() {
            return type;
        }

        public int getVip() {
            return vip;
        }

        public String getVolume() {
            return volume;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setArtist_cn(String artist_cn) {
            this.artist_cn = artist_cn;
        }

        public void setCopyright(String copyright) {
            this.copyright = copyright;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setErlo(int erlo) {
            this.erlo = erlo;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLyric(String lyric) {
            this.lyric = lyric;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setMp3(String mp3) {
            this.mp3 = mp3;
        }

        public void setMusic(String music) {
            this.music = music;
        }

        public void setMusic_cover(String music_cover) {
            this.music_cover = music_cover;
        }

        public void setMusic_guide(String music_guide) {
            this.music_guide = music_guide;
        }

        public void setMusic_guide_backup(List<String> music_guide_backup) {
            this.music_guide_backup = music_guide_backup;
        }

        public void setMusic_orig(String music_orig) {this.music_orig = music_orig;}

        public void setMusic_size(String music_size) {
            this.music_size = music_size;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_cn(String name_cn) {
            this.name_cn = name_cn;
        }

        public void setOwn(int own) {
            this.own = own;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPath_backup(List<String> path_backup) {
            this.path_backup = path_backup;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }

        public void setPay_value(int pay_value) {
            this.pay_value = pay_value;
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

        public void setSize(String size) {
            this.size = size;
        }

        public void setSrcfrom(String srcfrom) {
            this.srcfrom = srcfrom;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTagName(String tagName) {
            this.mTagName = tagName;
        }

        public void setTagUrl(String tagUrl) {
            this.mTagUrl = tagUrl;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }
    }
}
