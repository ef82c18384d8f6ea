/*
 * Receives an onNoAccomData error code and play-time updates during playback.
 */
package com.quavovo.hsing.agora;

public interface PlaybackEventListener {
    void onNoAccomData(int errorCode);
    void onPlayTimeCallBack(int time);
}
