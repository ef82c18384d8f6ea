/*
 * Resolves a Uri to a file-system path by its scheme. File Uris and Uris with no scheme return
 * their path part, and other non-content schemes give null. Documents Uris are decoded by their
 * authority, and any other content Uri is queried directly. Every database lookup goes through
 * queryData, which reads the _data column of the first matching row.
 */
package com.quavovo.hsing.media.picker.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a picture Uri: a file Uri gives its path, a MediaStore Uri (also one handed out
 * by the documents picker) the _data column of its row. Null when the Uri has no file behind it.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme, such as one parsed from "/sdcard/a.jpg", is taken as a plain
        // path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:123" -> row 123 of the images table
                String[] parts = docId.split(":");
                // A document id without a colon has no row number and yields null.
                if (parts.length < 2) {
                    return null;
                }
                Uri table;
                switch (parts[0]) {
                    case "image":
                        table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                return queryData(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{parts[1]});
            }
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" -> <external storage>/DCIM/a.jpg
                String[] parts = docId.split(":", 2);
                // The limit of 2 keeps any further colons inside the path part. Only the primary
                // volume is mapped; other volumes give null.
                if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // raw: ids carry the path itself after the four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads Uri, and that row's _data
                    // is read. A non-numeric id throws NumberFormatException and yields null.
                    Uri content = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, content, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, and any exception from the query or
        // the read becomes null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            // Only the first row is read; a null cursor, no rows or no _data column give null.
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
