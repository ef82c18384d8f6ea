/*
 * Playback control surface: play, pause, time queries and camera switching.
 */
package com.quavovo.hsing.callback;

public interface PlayerControl {
    void play();

    void pause();

    long getCurPlayTime();

    long getDuration();

    void switchCamera();
}
