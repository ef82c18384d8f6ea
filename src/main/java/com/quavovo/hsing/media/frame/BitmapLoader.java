package com.quavovo.hsing.media.frame;

import android.graphics.Bitmap;

import com.quavovo.hsing.utils.image.loader.ImageLoader;
import kotlin.jvm.internal.Intrinsics;

/**
 * Eager singleton; loadBitmap returns ImageLoader's loadSync result and throws if that result is
 * null.
 */
public final class BitmapLoader {
    public static final BitmapLoader instance;

    public static Bitmap loadBitmap(int resourceId) {

        Bitmap result = ImageLoader.getInstance().loadSync(resourceId);
        Intrinsics.checkNotNullExpressionValue(result, "ImageLoader.getInstance().loadSync(image)");
        return result;
    }

    private BitmapLoader() {
    }

    static {
        BitmapLoader loader = new BitmapLoader();
        instance = loader;
    }
}
