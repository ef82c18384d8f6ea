package com.quavovo.hsing.history;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.LiveSongDbHelper;
import com.quavovo.hsing.model.Song;

/**
 * The history of songs the user ordered in rooms: each ordered song is saved (or its access time
 * updated) in the live_song table, newest access first.
 */
public class SongHistoryManager {
    private static final SongHistoryManager INSTANCE = new SongHistoryManager();

    public static SongHistoryManager getInstance() {
        return INSTANCE;
    }

    public void addSong(final Song song) {
        ThreadPoolManager.getInstance().executeShort(() -> LiveSongDbHelper.getInstance().saveSong(song));
    }
}
