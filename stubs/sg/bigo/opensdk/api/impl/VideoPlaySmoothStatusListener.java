// Stand-in for the RTC open SDK's (sg.bigo.opensdk) listener for smooth or stalled remote video.
package sg.bigo.opensdk.api.impl;

public interface VideoPlaySmoothStatusListener {
    void onStateChanged(boolean smooth);
}
