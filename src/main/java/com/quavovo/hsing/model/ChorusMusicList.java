/*
 * Holds one page of chorus songs and turns its SongEntity records into RecomChorusSong objects for
 * the rest of the app. isEnd and lastId describe paging, and each entity keeps its numbers as
 * strings until toSongList parses them. Both toSongList overloads apply the same field mapping in
 * input order and differ only in how the cover image is picked.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.NumberParser;

import java.util.ArrayList;
import java.util.List;

public class ChorusMusicList {

    private int isEnd;//是否为最后一页
    private String lastId;//最后一页加上此id即可获取下一页的歌曲列表
    private List<SongEntity> song;//相应的分页的歌曲列表

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public List<SongEntity> getSong() {
        return song;
    }

    public void setSong(List<SongEntity> song) {
        this.song = song;
    }

    public class SongEntity {

        private String chorusCount;//合唱作品的数量
        private String copyright;//是否有版权
        private String count;//该等级此歌曲的收藏量
        private String createAt;//创建歌曲时间
        private String id;//歌曲或作品的id
        private String lyric;//歌词url
        private String music_cover;//musiccover
        private String music_guide;//原唱
        private String music_id;//musicid
        private String name;//歌曲名字
        private String path;//歌曲信息url
        private List<String> path_backup;//备份url
        private String score_file;//等级对应的scorefile
        private String size;//歌曲或作品文件大小
        private String song_cover;
        private String type;
        private String tag;
        /**
         * toSongList reads user.nick and user.uid directly, so each entity handed to it must carry
         * a user.
         */
        private UserEntity user;
        private String mTagName;
        private String mTagUrl;
        private int showTag;
        private int vip;

        public String getChorusCount() {
            return chorusCount;
        }

        public void setChorusCount(String chorusCount) {
            this.chorusCount = chorusCount;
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

        public String getCreateAt() {
            return createAt;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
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

        public String getMusic_cover() {
            return music_cover;
        }

        public void setMusic_cover(String music_cover) {
            this.music_cover = music_cover;
        }

        public String getMusic_guide() {
            return music_guide;
        }

        public void setMusic_guide(String music_guide) {
            this.music_guide = music_guide;
        }

        public String getMusic_id() {
            return music_id;
        }

        public void setMusic_id(String music_id) {
            this.music_id = music_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getScore_file() {
            return score_file;
        }

        public void setScore_file(String score_file) {
            this.score_file = score_file;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getSong_cover() {
            return song_cover;
        }

        public void setSong_cover(String song_cover) {
            this.song_cover = song_cover;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public String getTagName() {
            return mTagName;
        }

        public void setTagName(String tagName) {
            mTagName = tagName;
        }

        public String getTagUrl() {
            return mTagUrl;
        }

        public void setTagUrl(String tagUrl) {
            mTagUrl = tagUrl;
        }

        public int getShowTag() {
            return showTag;
        }

        public void setShowTag(int showTag) {
            this.showTag = showTag;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        /**
         * Publisher of the song; conversion copies nick into the singer and parses uid into the
         * user uid.
         */
        public class UserEntity {

            private String nick;
            private String uid;

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }
        }
    }

    /**
     * Builds one RecomChorusSong per entity, keeping input order; the input list must not be null.
     * For the cover it prefers music_cover and falls back to song_cover when music_cover is null
     * or empty.
     */
    public static ArrayList<Song> toSongList(List<SongEntity> ChorusEntity){
        ArrayList<Song> songList = new ArrayList<Song>();
        for (SongEntity mSong:ChorusEntity) {
            RecomChorusSong song = new RecomChorusSong();
            // Type 1 and download state 0 are set on every converted song, whatever the input
            // holds.
            song.setType(1);
            song.setSongId(NumberParser.parseIntOrZero(mSong.id));
            // The entity id serves as both the song id and the chorus id.
            song.mChorusId = NumberParser.parseIntOrZero(mSong.id);
            song.setMusicId(NumberParser.parseIntOrZero(mSong.music_id));
            song.setSongUrl(mSong.path);
            song.setLyricUrl(mSong.lyric);
            song.setSongName(mSong.name);
            song.music_orig = mSong.music_guide;
            // Only the first backup path is read, so a non-null list must hold at least one entry.
            // A null or empty first entry falls back to the primary URL: path_backup [""] with
            // path "a.mp3" gives pathBackup "a.mp3". A null list leaves pathBackup at its default.
            if (mSong.getPath_backup() != null) {
                String pathBackup = mSong.getPath_backup().get(0);
                if (TextUtils.isEmpty(pathBackup)) {
                    pathBackup = song.getSongUrl();
                }
                song.pathBackup = pathBackup;
            }
            song.vip = mSong.vip;
            // The owner uid is the app's current user at conversion time, not the author, who goes
            // into the user uid below.
            song.setBelongUid(HSingApplication.getInstance().getUid());
            song.setTag(mSong.tag);
            song.copyright = NumberParser.parseIntOrZero(mSong.copyright);
            song.showTag = mSong.showTag;
            song.tagName = mSong.mTagName;
            song.tagUrl = mSong.mTagUrl;
            // An empty or null count skips parsing and leaves the song's existing count as it is.
            if (!TextUtils.isEmpty(mSong.count)) {
                song.count = NumberParser.parseIntOrZero(mSong.count);
            }

            // Example: music_cover "" with song_cover "c.jpg" gives cover "c.jpg"; a non-empty
            // music_cover always wins.
            if (TextUtils.isEmpty(mSong.music_cover)) {
                song.music_cover = mSong.song_cover;
            } else {
                song.music_cover = mSong.music_cover;
            }
            song.score_file = mSong.score_file;
            song.setSinger(mSong.user.nick);
            song.setUserUid(NumberParser.parseIntOrZero(mSong.user.uid));
            // Server type values of 3 or more map to song type 1 and lower values map to 0; for
            // example, "4" gives 1 and "2" gives 0.
            song.setSongType(NumberParser.parseIntOrZero(mSong.type) >= 3 ? 1 : 0);
            // Size is parsed as a long, unlike the other numeric fields, which are parsed as ints.
            song.setSongSize(NumberParser.parseLongOrZero(mSong.size));
            song.setChorusTimes(NumberParser.parseIntOrZero(mSong.chorusCount));
            song.setDownloadState(0);
            songList.add(song);
        }
        return songList;
    }

    /**
     * Same mapping as the one-argument overload except for the cover. isCover picks song_cover,
     * otherwise music_cover is used, and neither choice falls back to the other field.
     */
    public static ArrayList<Song> toSongList(List<SongEntity> ChorusEntity,boolean isCover){
        ArrayList<Song> songList = new ArrayList<Song>();
        for (SongEntity mSong:ChorusEntity) {
            RecomChorusSong song = new RecomChorusSong();
            song.setType(1);
            song.setSongId(NumberParser.parseIntOrZero(mSong.id));
            song.mChorusId = NumberParser.parseIntOrZero(mSong.id);
            song.setMusicId(NumberParser.parseIntOrZero(mSong.music_id));
            song.setSongUrl(mSong.path);
            song.setLyricUrl(mSong.lyric);
            song.setSongName(mSong.name);
            song.music_orig = mSong.music_guide;
            if (mSong.getPath_backup() != null) {
                String pathBackup = mSong.getPath_backup().get(0);
                if (TextUtils.isEmpty(pathBackup)) {
                    pathBackup = song.getSongUrl();
                }
                song.pathBackup = pathBackup;
            }
            song.vip = mSong.vip;
            song.setBelongUid(HSingApplication.getInstance().getUid());
            song.setTag(mSong.tag);
            song.copyright = NumberParser.parseIntOrZero(mSong.copyright);
            song.showTag = mSong.showTag;
            song.tagName = mSong.mTagName;
            song.tagUrl = mSong.mTagUrl;
            if (!TextUtils.isEmpty(mSong.count)) {
                song.count = NumberParser.parseIntOrZero(mSong.count);
            }
            // With isCover true and an empty song_cover, the cover stays empty even when
            // music_cover is set.
            if (isCover) {
                song.music_cover = mSong.song_cover;
            } else {
                song.music_cover = mSong.music_cover;
            }
            song.score_file = mSong.score_file;
            song.setSinger(mSong.user.nick);
            song.setUserUid(NumberParser.parseIntOrZero(mSong.user.uid));
            song.setSongType(NumberParser.parseIntOrZero(mSong.type) >= 3 ? 1 : 0);
            song.setSongSize(NumberParser.parseLongOrZero(mSong.size));
            song.setChorusTimes(NumberParser.parseIntOrZero(mSong.chorusCount));
            song.setDownloadState(0);
            songList.add(song);
        }
        return songList;
    }

}
