package com.quavovo.hsing;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Finds drawables by name, for images whose name is built at run time ("vip" + level,
 * "rank_" + position, ...). An unknown name gives 0 or null.
 */
public class ResourceLookup {

    public static int getDrawableId(String name) {
        HSingApplication app = HSingApplication.getInstance();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    public static int getResourceId(String name) {
        return getDrawableId(name);
    }

    public static int getIdByName(String name) {
        return getDrawableId(name);
    }

    public static int getResId(String name) {
        return getDrawableId(name);
    }

    public static int lookup(String name) {
        return getDrawableId(name);
    }

    public static Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : ContextCompat.getDrawable(HSingApplication.getInstance(), id);
    }

    /** The drawable as an android.resource URI, which the image loader takes like a web URL. */
    public static String getResUrl(String name) {
        return "android.resource://" + HSingApplication.getInstance().getPackageName() + "/drawable/" + name;
    }
}
