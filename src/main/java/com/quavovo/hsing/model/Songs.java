/*
 * Plain data holder for a page of songs. length and start describe the page, and list holds one
 * ListEntity per song. Nothing here parses or validates, and getters return the stored values and
 * references as they are, including null before a setter has run.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class Songs {

    /**
     * Stored as given; nothing checks them against the size of list.
     */
    private int length;
    private int start;

    /**
     * Null until setList runs. getList returns this same list object, so changes made through it
     * show up here.
     */
    private List<ListEntity> list;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * An inner (non-static) class, so each instance holds a reference to an enclosing Songs and
     * can only be created through one.
     */
    public class ListEntity {
        /**
         * Values are kept as text here, including numeric-looking ones such as count, volume,
         * music_size and size; callers must parse them.
         */
        private String addtime;
        private String artist;
        private String artist_cn;
        private String copyright;
        private String count;
        private String id;
        private String lyric;
        private String mp3;
        private String music;
        private String tag;
        private String volume;
        private String music_size;
        private String md5;
        private String music_orig;
        private String music_guide;
        /**
         * Held by reference, like path_backup: the getter returns the same list the setter
         * received, and it may be null.
         */
        private List<String> music_guide_backup;
        private String path;
        private List<String> path_backup;
        private String name;
        private String music_cover;
        private String name_cn;
        /**
         * Unlike most fields here, own, vip, showTag, pay_value and pay_type are stored as ints
         * and default to 0.
         */
        private int own;
        private String srcfrom;
        private int vip;
        private int showTag;
        private int pay_value;
        private String size;
        private int pay_type;

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getArtist_cn() {
            return artist_cn;
        }

        public void setArtist_cn(String artist_cn) {
            this.artist_cn = artist_cn;
        }

        public String getCopyright() {
            return copyright;
        }

        public void setCopyright(String copyright) {
            this.copyright = copyright;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLyric() {
            return lyric;
        }

        public void setLyric(String lyric) {
            this.lyric = lyric;
        }

        public String getMp3() {
            return mp3;
        }

        public void setMp3(String mp3) {
            this.mp3 = mp3;
        }

        public String getMusic() {
            return music;
        }

        public void setMusic(String music) {
            this.music = music;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getMusic_size() {
            return music_size;
        }

        public void setMusic_size(String music_size) {
            this.music_size = music_size;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getMusic_orig() {
            return music_orig;
        }

        public void setMusic_orig(String music_orig) {
            this.music_orig = music_orig;
        }

        public String getMusic_guide() {
            return music_guide;
        }

        public void setMusic_guide(String music_guide) {
            this.music_guide = music_guide;
        }

        public List<String> getMusic_guide_backup() {
            return music_guide_backup;
        }

        public void setMusic_guide_backup(List<String> music_guide_backup) {
            this.music_guide_backup = music_guide_backup;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public List<String> getPath_backup() {
            return path_backup;
        }

        public void setPath_backup(List<String> path_backup) {
            this.path_backup = path_backup;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMusic_cover() {
            return music_cover;
        }

        public void setMusic_cover(String music_cover) {
            this.music_cover = music_cover;
        }

        public String getName_cn() {
            return name_cn;
        }

        public void setName_cn(String name_cn) {
            this.name_cn = name_cn;
        }

        public int getOwn() {
            return own;
        }

        public void setOwn(int own) {
            this.own = own;
        }

        public String getSrcfrom() {
            return srcfrom;
        }

        public void setSrcfrom(String srcfrom) {
            this.srcfrom = srcfrom;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public int getShowTag() {
            return showTag;
        }

        public void setShowTag(int showTag) {
            this.showTag = showTag;
        }

        public int getPay_value() {
            return pay_value;
        }

        public void setPay_value(int pay_value) {
            this.pay_value = pay_value;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public int getPay_type() {
            return pay_type;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }
    }
}
