/*
 * Starts an asynchronous Glide load of an image URI as soon as it is constructed and lets a caller
 * collect the result later. Glide's target callbacks store the bitmap or a failure flag in
 * volatile fields. Depending on waitForLoad, awaitBitmap either polls those fields or returns at
 * once with the bitmap or the placeholder. cancel clears the Glide target to stop the request.
 */
package com.quavovo.hsing.media.frame;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class ImageLoadTask {
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> target;
    /**
     * Volatile because Glide writes these from its callbacks while awaitBitmap reads them on the
     * calling thread.
     */
    private volatile Bitmap loadedBitmap;
    private volatile boolean loadFailed;
    private final Uri imageUri;
    private final Bitmap placeholder;
    private final boolean waitForLoad;
    private Job loadJob;

    public final void cancel() {
        com.bumptech.glide.Glide.with(HSingApplication.getInstance()).clear(target);
    }

    public final Bitmap awaitBitmap() {

        Bitmap result;
        // With waitForLoad false, this polls every 10 ms until a bitmap arrives, the load fails, or loadJob's
        // isCompleted() is true.
        if(!waitForLoad) {
            // On failure the loop ends with loadedBitmap still null, so null is returned rather
            // than the placeholder.
            while(loadedBitmap == null) {

                Job job = loadJob;
                if(loadFailed || (job != null && job.isCompleted()))
                    break;

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }
            result = loadedBitmap;
        } else {
            // This branch does not wait: if the load has not finished at this moment, the
            // placeholder is returned.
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
        // The target asks for 360x640 dp converted to pixels, and centerInside scales the image to
        // fit within that box while keeping its aspect ratio.
        target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>(ScreenUtil.dpToPx(360f), ScreenUtil.dpToPx(640f)) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                Intrinsics.checkNotNullParameter(resource, "resource");
                loadedBitmap = resource;
            }

            // Left empty, so a bitmap already stored in loadedBitmap stays there after cancel
            // clears the target.
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                loadFailed = true;
            }
        };

        com.bumptech.glide.RequestBuilder requestBuilder = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(HSingApplication.getInstance()).asBitmap().load(imageUri).centerInside();
        com.bumptech.glide.request.target.CustomTarget<Bitmap> target = this.target;
        Intrinsics.checkNotNull(target);
        // The request starts here, inside the constructor, so loading is under way before
        // awaitBitmap is first called.
        requestBuilder.into(target);

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
