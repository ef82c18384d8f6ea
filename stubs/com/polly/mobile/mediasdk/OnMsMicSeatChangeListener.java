// Stand-in for the media SDK's (com.polly.mobile) mic seat listener of the audio server.
package com.polly.mobile.mediasdk;

public interface OnMsMicSeatChangeListener {
    void onEnableMicRes(MsEnableMicRes res);

    void onMicSeatsUpdate(MsMicSeats seats);
}
