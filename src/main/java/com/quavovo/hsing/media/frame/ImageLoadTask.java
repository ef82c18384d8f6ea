package com.quavovo.hsing.media.frame;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.t1;

/**
 * The image load starts in the constructor; awaitBitmap reads whatever the load callback has
 * stored.
 */
public final class ImageLoadTask {
    private com.bumptech.glide.o.l.c<Bitmap> target;
    private Bitmap loadedBitmap;
    private final Uri imageUri;
    private final Bitmap placeholder;
    private final boolean waitForLoad;
    private t1 loadJob;

    public final void cancel() {
        com.bumptech.glide.c.u(HSingApplication.getInstance()).l(target);
    }

    public final Bitmap awaitBitmap() {

        Bitmap result;
        // With waitForLoad false, this polls every 10 ms until a bitmap arrives or loadJob's a()
        // is true; with a null loadJob only a loaded bitmap ends the wait.
        if(!waitForLoad) {
            while(loadedBitmap == null) {

                t1 job = loadJob;
                if(job != null && job.a())
                    break;

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, which ends the wait instead of retrying.
                    throw sneakyThrow(e);
                }
            }
            result = loadedBitmap;
        } else {
            Log.e("ImageHelper", "bitmap = "+(loadedBitmap == null)+" " + imageUri + " ");
            if(loadedBitmap != null)
                result = loadedBitmap;
            else
                result = placeholder;
        }
        return result;
   }

    public final Bitmap getPlaceholder() {
        return placeholder;
    }

    public ImageLoadTask(Uri imageRes, Bitmap placeholder, boolean waitForLoad) {
        Intrinsics.checkNotNullParameter(imageRes, "imageRes");
        imageUri = imageRes;
        this.placeholder = placeholder;
        this.waitForLoad = waitForLoad;
        // The load target is 360x640 dp, converted to pixels.
        target = new com.bumptech.glide.o.l.c<Bitmap>(ScreenUtil.dpToPx(360f), ScreenUtil.dpToPx(640f)) {
            @Override
            public void b(Bitmap resource, com.bumptech.glide.o.m.f<? super Bitmap> transition) {
                Intrinsics.checkNotNullParameter(resource, "resource");
                // This is the only place loadedBitmap is set, and awaitBitmap depends on it.
                loadedBitmap = resource;
            }

            public void i(Drawable placeholder) {

            }
        };

        com.bumptech.glide.i_2 requestBuilder = (com.bumptech.glide.i_2) com.bumptech.glide.c.u(HSingApplication.getInstance()).f().L0(imageUri).e();
        com.bumptech.glide.o.l.c<Bitmap> target = this.target;
        Intrinsics.checkNotNull(target);
        requestBuilder.D0(target);

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
