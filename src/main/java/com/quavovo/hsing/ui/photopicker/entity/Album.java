package com.quavovo.hsing.ui.photopicker.entity;

import android.net.Uri;

/**
 * A media album (bucket) of the device: its id, cover, name and how many items it holds.
 * ALL is the id of the album of every item.
 */
public class Album {
    public static final String ALL = "-1";

    private final String id;
    private final Uri coverUri;
    private final String displayName;
    private final long count;

    public Album(String id, Uri coverUri, String displayName, long count) {
        this.id = id;
        this.coverUri = coverUri;
        this.displayName = displayName;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public boolean isAll() {
        return ALL.equals(id);
    }
}
