/*
 * Mutable, serializable record for a song or recording. It mixes song metadata, upload state and
 * progress, chorus mix settings, playback values and a row-kind code used when songs are listed in
 * sections.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class MySong implements Serializable{
    public String SongName = "";
    public String Singer;
    public String LyricUrl;
    public String section;
    public String desc;
    public String mMusicCover;
    public String playTime;
    public int viewType;
    /**
     * SongID is the only private field and is reached through getSongID and setSongID.
     */
    private int SongID;
    /**
     * Takes UNUPLOAD, UPLOADED or UPLOADING, codes 0 to 2, and starts at UNUPLOAD.
     */
    public int isUpLoad = UNUPLOAD;
    public int recordType;
    public int mMusicId;
    public int UploadId;
    public int tid = 0;
    public boolean isPlaying;
    public boolean isTitle;
    public boolean isClick;
    public String mMusicOrig;
    public String mSizeType;
    /**同唱混音比例*/
    public float mHumanVolumn;
    /**同唱伴奏音量比例*/
    public float mMusicVolumn;
    public int mVoiceOffset;
    public boolean mShowScore;
    public String mScore;
    /**同唱好友id*/
    public int mChorusUid;
    public int mSoundEffect;

    public int progress;
    public int volume;
    public int headset;

    public long timeSpan;
    public long songTime;
    public long mvOffset;
    public int uploadProgress;//上传进度
    public int chorusId;
    public static final int UNUPLOAD = 0;
    public static final int UPLOADED = 1;
    public static final int UPLOADING= 2;
    public int privacy;//可见类型
    //作品类型
    public int mode;
    /**
     * Row-kind codes 100 to 102; they are distinct from the upload codes 0 to 2.
     */
    public static final int HEAD = 100;
    public static final int SECTION = 101;
    public static final int ITEM = 102;
    public int type;

    public int getSongID() {
        return SongID;
    }

    public void setSongID(int songID) {
        this.SongID = songID;
    }

}
