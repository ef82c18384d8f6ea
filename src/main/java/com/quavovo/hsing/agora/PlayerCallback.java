/*
 * Notified of song selection, playback start, and the current play time.
 */
package com.quavovo.hsing.agora;

import com.quavovo.hsing.model.Song;

public interface PlayerCallback {

    void onSongSelected(Song song);

    void onPlayStarted();

    void onPlayTimeCallBack(int msNow);
}
