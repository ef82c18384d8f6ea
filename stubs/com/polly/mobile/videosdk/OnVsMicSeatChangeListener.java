// Stand-in for the video SDK's (com.polly.mobile) mic seat listener of the video server.
package com.polly.mobile.videosdk;

public interface OnVsMicSeatChangeListener {
    void onEnableMicRes(VsEnableMicRes res);

    void onMicSeatsUpdate(VsMicSeats seats);
}
