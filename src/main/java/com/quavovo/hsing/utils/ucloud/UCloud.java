package com.quavovo.hsing.utils.ucloud;

/**
 * The saved state of a work's upload, so an interrupted upload goes on where it stopped: the
 * tokens, the stage (1 video, 2 audio, 3 cover, 4 chorus lyric) and the percentage done.
 */
public class UCloud {

    public UCloudTokenBean bean;
    private int stage = 1;
    private int percent;

    public UCloudTokenBean getBean() {
        return bean;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** The file of the current stage. */
    public UCloudTokenBean.FileInfo currFileInfo() {
        switch (stage) {
            case 1:
                return bean.getUcloud_mv_File();
            case 2:
                return bean.getUcloud_mv_audio_File();
            case 3:
                return bean.getUcloud_mv_cover_File();
            default:
                return bean.getUcloud_mv_chorus_lyric_File();
        }
    }
}
