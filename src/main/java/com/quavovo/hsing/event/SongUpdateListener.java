package com.quavovo.hsing.event;

/**
 * SongEventListener under the name that some listeners implement.
 */
public interface SongUpdateListener extends SongEventListener {
}
