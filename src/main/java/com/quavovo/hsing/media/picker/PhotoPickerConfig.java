package com.quavovo.hsing.media.picker;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Set;

/**
 * The one shared setting of the local photo grid: columns, how many photos may be picked, which
 * types and sizes are listed. A screen sets it up before it loads the grid.
 */
public final class PhotoPickerConfig {
    private static final PhotoPickerConfig INSTANCE = new PhotoPickerConfig();

    public boolean showCamera;
    /** Columns of the grid. */
    public int columnCount = 3;
    /** Largest listed file in KB; 0 lists every size. */
    public int maxFileSize;
    /** Shown while a thumbnail loads or when it cannot be read. */
    public Drawable fallbackDrawable;
    /** Listed types; empty lists every picture. */
    public Set<MimeType> mimeTypes = Collections.emptySet();
    public int maxSelectable = 9;
    /** Thumbnails are requested at this fraction of the cell size. */
    public float ratio = 1.0f;

    private PhotoPickerConfig() {
    }

    public static PhotoPickerConfig getInstance() {
        return INSTANCE;
    }

    public static PhotoPickerConfig getConfig() {
        return INSTANCE;
    }

    public int getSpanCount() {
        return columnCount;
    }

    public void setSpanCount(int spanCount) {
        this.columnCount = Math.max(1, spanCount);
    }

    public Drawable getPlaceholder() {
        return fallbackDrawable;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.fallbackDrawable = placeholder;
    }
}
