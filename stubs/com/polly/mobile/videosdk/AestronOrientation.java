// Stand-in for the video SDK's (com.polly.mobile) capture orientation.
package com.polly.mobile.videosdk;

public enum AestronOrientation {
    PORTRAIT,
    LANDSCAPE,
    ADAPTIVE
}
