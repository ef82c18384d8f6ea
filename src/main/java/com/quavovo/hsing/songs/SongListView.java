/*
 * Receives the loaded songs together with the position the load was requested for.
 */
package com.quavovo.hsing.songs;

import com.quavovo.hsing.base.BaseView;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

public interface SongListView extends BaseView {
    void showSongs(ArrayList<Song> songs, int position);
}
