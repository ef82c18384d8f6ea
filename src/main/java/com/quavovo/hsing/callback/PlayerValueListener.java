/*
 * Receives player position, volume and speed updates plus a reset signal.
 */
package com.quavovo.hsing.callback;

public interface PlayerValueListener {
    void onPosition(int position);

    void onVolume(float volume);

    void onSpeed(float speed);

    void onReset();
}
