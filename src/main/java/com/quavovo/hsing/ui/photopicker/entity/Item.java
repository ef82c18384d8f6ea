/*
 * valueOf reads the row's id, MIME type, size and optional duration by column name. The
 * constructor builds the content uri from those values, with the base chosen by MIME prefix and
 * the id appended. The fields are final, so each Item stays as it was read.
 */
package com.quavovo.hsing.ui.photopicker.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A photo or video of the device, read from a MediaStore cursor row; uri is its content uri.
 */
public class Item {
    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final long duration;

    private Item(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        Uri base;
        // The uri base depends on the MIME prefix: "image/jpeg" with id 42 gives the images uri
        // ending in "/42", "video/..." gives the video uri, and a null or other type gives the
        // external files uri.
        if (mimeType != null && mimeType.startsWith("image")) {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType != null && mimeType.startsWith("video")) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Files.getContentUri("external");
        }
        uri = ContentUris.withAppendedId(base, id);
    }

    /**
     * The item of the cursor's current row.
     */
    public static Item valueOf(Cursor cursor) {
        // getColumnIndex returns -1 when the projection has no duration column, and the duration
        // is then 0; the other three columns are read without such a check.
        int durationColumn = cursor.getColumnIndex("duration");
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
                durationColumn >= 0 ? cursor.getLong(durationColumn) : 0);
    }

    public Uri getContentUri() {
        return uri;
    }
}
