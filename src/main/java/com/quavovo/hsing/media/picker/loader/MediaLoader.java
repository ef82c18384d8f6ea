/*
 * Runs a single MediaStore query through the activity's LoaderManager. initLoader must come first
 * to store the context, manager and callbacks; load then restarts the loader with the album id in
 * a Bundle. onCreateLoader builds the CursorLoader from selection and the shared
 * PhotoPickerConfig, and the finished or reset cursor is passed on to Callbacks. destroyLoader
 * stops the loader and drops the callbacks, so later results are ignored. The config is read in
 * onCreateLoader, so a change to it takes effect only on the next load.
 */
package com.quavovo.hsing.media.picker.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavovo.hsing.media.picker.MimeType;
import com.quavovo.hsing.media.picker.PhotoPickerConfig;
import com.quavovo.hsing.ui.photopicker.entity.Album;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Loads the device pictures of one album (or of all albums) from MediaStore, newest first, limited
 * to the types and size of {@link PhotoPickerConfig}. The cursor arrives through
 * {@link Callbacks#onCursorLoaded}; it belongs to the loader and stays open until the next load or
 * until the activity is gone.
 */
public final class MediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * A fixed loader id, so each load call replaces the previous query instead of adding another
     * one.
     */
    private static final int LOADER_ID = 2;
    private static final String ARG_ALBUM_ID = "album_id";

    static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            "duration",
    };
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    public interface Callbacks {
        void onCursorLoaded(Cursor cursor);

        void onLoaderReset();
    }

    /**
     * Held weakly so the loader does not keep a finished activity alive; onCreateLoader reads it
     * when the loader is created.
     */
    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private Callbacks callbacks;

    public void initLoader(@NonNull FragmentActivity activity, @NonNull Callbacks callbacks) {
        this.context = new WeakReference<>(activity);
        this.loaderManager = LoaderManager.getInstance(activity);
        this.callbacks = callbacks;
    }

    /** Starts (or restarts) loading the album; captureEnabled is kept for the camera cell. */
    public void load(Album album, boolean captureEnabled) {
        // Before initLoader, load does nothing.
        if (loaderManager == null) {
            return;
        }
        Bundle args = new Bundle();
        // A null album means every album and is stored as Album.ALL.
        args.putString(ARG_ALBUM_ID, album == null ? Album.ALL : album.getId());
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    public void destroyLoader() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        callbacks = null;
    }

    /**
     * The WHERE clause and its arguments: pictures only, of the configured types, not larger than
     * maxFileSize KB, and of one bucket unless the album is ALL.
     */
    static String[] selection(String albumId, PhotoPickerConfig config, List<String> argsOut) {
        // Example: types {JPEG, PNG}, maxFileSize 500 and album "42" give "media_type=? AND
        // mime_type IN (?,?) AND _size<=? AND _size>0 AND bucket_id=?" with the args 1,
        // image/jpeg, image/png, 512000, 42. Each ? is appended together with its argument, so the
        // placeholders and the arguments stay in the same order, including the set's iteration
        // order for the types.
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
        argsOut.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        Set<MimeType> types = config.mimeTypes;
        if (types != null && !types.isEmpty()) {
            where.append(" AND ").append(MediaStore.MediaColumns.MIME_TYPE).append(" IN (");
            boolean first = true;
            for (MimeType type : types) {
                where.append(first ? "?" : ",?");
                argsOut.add(type.getMimeTypeName());
                first = false;
            }
            where.append(")");
        }
        if (config.maxFileSize > 0) {
            where.append(" AND ").append(MediaStore.MediaColumns.SIZE).append("<=?");
            // The KB limit is widened to long before multiplying, so a large limit cannot overflow
            // int.
            argsOut.add(String.valueOf(config.maxFileSize * 1024L));
        }
        where.append(" AND ").append(MediaStore.MediaColumns.SIZE).append(">0");
        if (albumId != null && !Album.ALL.equals(albumId)) {
            where.append(" AND bucket_id=?");
            argsOut.add(albumId);
        }
        return new String[]{where.toString()};
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context ctx = context == null ? null : context.get();
        String albumId = args == null ? Album.ALL : args.getString(ARG_ALBUM_ID, Album.ALL);
        List<String> selectionArgs = new ArrayList<>();
        String where = selection(albumId, PhotoPickerConfig.getConfig(), selectionArgs)[0];
        return new CursorLoader(ctx, QUERY_URI, PROJECTION, where,
                selectionArgs.toArray(new String[0]), ORDER_BY);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // After destroyLoader the callbacks are null, and a late result is dropped.
        if (callbacks != null) {
            callbacks.onCursorLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onLoaderReset();
        }
    }
}
