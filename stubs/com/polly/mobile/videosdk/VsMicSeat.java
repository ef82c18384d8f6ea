// Stand-in for the video SDK's (com.polly.mobile) mic seat of the video server.
package com.polly.mobile.videosdk;

/**
 * Holds each seat field exactly as passed to the constructor, storing null when given null.
 */
public class VsMicSeat {
    private final long uid;
    private final int micNum;
    private final boolean videoMuted;
    private final boolean audioMuted;
    private final long timestamp;
    private final String extraInfo;

    public VsMicSeat(long uid, int micNum, boolean videoMuted, boolean audioMuted, long timestamp, String extraInfo) {
        this.uid = uid;
        this.micNum = micNum;
        this.videoMuted = videoMuted;
        this.audioMuted = audioMuted;
        this.timestamp = timestamp;
        this.extraInfo = extraInfo;
    }

    public long getUid() {
        return uid;
    }

    public int getMicNum() {
        return micNum;
    }

    public boolean getVideoMuted() {
        return videoMuted;
    }

    public boolean getAudioMuted() {
        return audioMuted;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
