/*
 * Hands the selected Song to the listener.
 */
package com.quavovo.hsing.callback;

import com.quavovo.hsing.model.Song;

public interface SongCallback {
    void onSongSelected(Song song);
}
