// Stand-in for the video SDK's (com.polly.mobile) description of a pushed video frame.
package com.polly.mobile.videosdk;

public class AestronVideoFrameParam {
    public int width;
    public int height;
    public int format;
    public int rotation;
    public long timestamp;
}
