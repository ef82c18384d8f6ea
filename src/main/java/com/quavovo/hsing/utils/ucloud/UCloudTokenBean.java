package com.quavovo.hsing.utils.ucloud;

/**
 * The upload tokens that the server hands out for one work: its sequence id, until when they
 * hold, and the multipart-upload details of each file (video, audio, cover, chorus lyric).
 */
public class UCloudTokenBean {

    /** One file's multipart-upload state. */
    public static class FileInfo extends com.quavovo.hsing.model.FileInfo {
    }

    private int seqId;
    private long outTime;
    private FileInfo ucloud_mv_File;
    private FileInfo ucloud_mv_audio_File;
    private FileInfo ucloud_mv_cover_File;
    private FileInfo ucloud_mv_chorus_lyric_File;

    public int getSeqId() {
        return seqId;
    }

    public long getOutTime() {
        return outTime;
    }

    public void setOutTime(long outTime) {
        this.outTime = outTime;
    }

    public FileInfo getUcloud_mv_File() {
        return ucloud_mv_File;
    }

    public FileInfo getUcloud_mv_audio_File() {
        return ucloud_mv_audio_File;
    }

    public FileInfo getUcloud_mv_cover_File() {
        return ucloud_mv_cover_File;
    }

    public FileInfo getUcloud_mv_chorus_lyric_File() {
        return ucloud_mv_chorus_lyric_File;
    }
}
