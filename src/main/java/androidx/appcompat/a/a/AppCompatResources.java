/*
 * Reads color state lists and drawables from resources in a way that works across API levels. On
 * API 23 and above, color state lists come straight from the Context. Below that, complex color
 * state lists are inflated from XML with the Context's theme and cached per Context and resource
 * id. Each cache entry is tagged with the Configuration it was built under and dropped once that
 * no longer matches. Single-color resources and failed inflations are not cached and fall through
 * to ContextCompat, while all drawables are handed to ResourceManagerInternal.
 */
package androidx.appcompat.a.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

/**
 * Helper for accessing {@link android.content.res.ColorStateList} and {@link
 * android.graphics.drawable.Drawable} from resources in a backward-compatible fashion.
 */
@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

    /**
     * Gives each thread one reusable TypedValue for isColorResource, so lookups need neither a
     * fresh allocation nor a lock.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Contexts are held as weak keys, so a cached entry does not keep its Context alive; once a
     * Context is collected, its whole SparseArray goes with it.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>>
            colorStateListCache = new WeakHashMap<>(0);
    /**
     * Guards every read and write of colorStateListCache, because neither WeakHashMap nor
     * SparseArray is thread-safe on its own.
     */
    private static final Object cacheLock = new Object();

    private static void cacheColorStateList(Context context, int resId, ColorStateList list) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }

            // The configuration current at caching time is stored beside the list, so
            // getCachedColorStateList can later spot a changed configuration; SparseArray.append
            // behaves like put when the id is not larger than every existing key.
            entries.append(resId, new ColorStateListEntry(list, context.getResources()
                    .getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorStateListEntry entry = entries.get(resId);
                if (entry != null) {
                    // On a mismatch, for example after a locale or orientation change, the stale
                    // entry is removed and null is returned, so the caller inflates and caches the
                    // list again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        // The configuration doesn't match, remove the entry
                        entries.remove(resId);
                    }
                }
            }
            return null;
        }
    }

    /** Reads a {@link ColorStateList} from resources in a backward-compatible fashion. */
    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 the platform resolves themed color state lists itself, so the cache is
        // skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        // Null here means either a single-color resource or an inflation failure; neither case is
        // cached.
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }

        return ContextCompat.getColorStateList(context, resId);
    }

    /** Reads a {@link Drawable} from resources in a backward-compatible fashion. */
    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Single colors are left to ContextCompat, which handles them without XML inflation.
        if (isColorResource(context, resId)) {
            // Null return means that the resource is a single color.
            return null;
        }

        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resId);
        try {
            return androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources",
                    "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            // The parser is closed on every path, including after an inflation failure.
            parser.close();
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = obtainTypedValue();
        // May return a color or a file path if the resource is XML
        r.getValue(resId, value, true);

        // Single color resources, as opposed to complex color resources, will be within the
        // color type range
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Pairs a cached list with the Configuration it was inflated under.
     */
    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
