/*
 * Implements ImageStrategy on top of Glide, with every Glide call made with the context from
 * HSingApplication.getContext. buildRequest turns an ImageRequest into a Bitmap RequestBuilder: it
 * picks one source, then sets caching, placeholders, size, cross-fade, scaling, priority, decode
 * format, a chain of transformations and an optional thumbnail. display, loadInto and
 * loadBitmapSync all go through it. loadBitmap and downloadFile build their own requests from a
 * URL and read few or none of the ImageRequest options. Results reach callers through the
 * ImageStrategy callbacks, and loadInto hands back its target so that cancel can clear it.
 */
package com.quavovo.hsing.utils.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.transform.CornerTransformation;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.imageloader.glide.CenterCropBlurTransformation;
import com.quavovo.hsing.utils.imageloader.glide.RoundCorners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GlideImageStrategy implements ImageStrategy {
    private static final String TAG = "a";

    private Context getContext() {
        return HSingApplication.getContext();
    }

    /**
     * The source is picked by fixed rank: uri, then file, then a positive resourceId, then a
     * non-empty url, then bitmap, then drawable. The first one set wins and the rest are ignored,
     * and with none set an empty string is loaded. For example, a request holding both a url and
     * resourceId 5 loads the resource. Picking a file, resource, bitmap or drawable writes
     * localSource = true back into the request itself, so a reused request keeps that flag.
     */
    private RequestBuilder<Bitmap> buildRequest(final ImageRequest request) {
        RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(getContext()).asBitmap();

        com.bumptech.glide.request.BaseRequestOptions builder;
        if (request.uri != null) {
            builder = glideRequest.load(request.uri);
        } else if (request.file != null) {
            builder = glideRequest.load(request.file);
            request.localSource = true;
        } else if (request.resourceId  > 0) {
            builder = glideRequest.load(request.resourceId);
            request.localSource = true;
        } else if (!TextUtils.isEmpty(request.url)) {
            builder = glideRequest.load(request.url);
        } else if (request.bitmap != null) {
            builder = glideRequest.load(request.bitmap);
            request.localSource = true;
        } else if (request.drawable != null) {
            builder = glideRequest.load(request.drawable);
            request.localSource = true;
        } else {
            builder = glideRequest.load("");
        }

        // localSource picks between the two DiskCacheStrategy values, so the source branches above must run
        // first because they can set it.
        glideRequest = ((RequestBuilder<Bitmap>) builder.skipMemoryCache(request.skipMemoryCache))
                .diskCacheStrategy(request.localSource ? DiskCacheStrategy.ALL : DiskCacheStrategy.DATA);

        // fallbackRes is shown while loading, but not when thumbnail is set, because then it is
        // loaded as the thumbnail further down.
        if (request.fallbackRes > 0 && !request.thumbnail) {
            glideRequest = glideRequest.placeholder(request.fallbackRes);
        }

        // A drawable placeholder given after the resource id replaces it in Glide, so
        // fallbackDrawable wins when both are set.
        if (request.fallbackDrawable != null && !request.thumbnail) {
            glideRequest = glideRequest.placeholder(request.fallbackDrawable);
        }

        // placeholderRes becomes Glide's error drawable, shown when the load fails. errorRes
        // becomes Glide's fallback, shown when the model is null.
        if (request.placeholderRes > 0) {
            glideRequest = glideRequest.error(request.placeholderRes);
        }

        if (request.errorRes > 0) {
            glideRequest = glideRequest.fallback(request.errorRes);
        }

        // The decode is resized only when both sizes are positive; size(100, 0) leaves the size to
        // Glide.
        if (request.width > 0 && request.height > 0) {
            glideRequest = glideRequest.override(request.width, request.height);
        }

        // timeout is the cross-fade length in milliseconds; with zero or less no cross-fade
        // transition is set.
        if (request.timeout > 0) {
            glideRequest = glideRequest.transition(BitmapTransitionOptions.withCrossFade(request.timeout));
        }

        // Only these three scale types map to Glide options; any other, or null, adds no scaling
        // here.
        if (request.scaleType == ImageView.ScaleType.FIT_CENTER) {
            glideRequest = glideRequest.fitCenter();
        } else if (request.scaleType == ImageView.ScaleType.CENTER_CROP) {
            glideRequest = glideRequest.centerCrop();
        } else if (request.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            glideRequest = glideRequest.centerInside();
        }

        // listener holds a Glide Priority and signature holds a DecodeFormat, and both go to Glide
        // as they are.
        if (request.listener != null) {
            glideRequest = glideRequest.priority(request.listener);
        }

        if (request.signature != null) {

            glideRequest = glideRequest.format(request.signature);
        }

        // MultiTransformation runs these in the order added: blur first, then the crop and corners
        // for radius, then roundCorners.
        List transList = new ArrayList<>();

        RequestOptions requestOptions = new RequestOptions();

        // With CENTER_CROP the blur is CenterCropBlurTransformation, which also takes the context;
        // any other scale type uses BlurTransformation. Both get blurRadius and blurSampling.
        if (request.blur) {
            if (request.scaleType == ImageView.ScaleType.CENTER_CROP) {
                transList.add(new CenterCropBlurTransformation(getContext(), request.blurRadius, request.blurSampling));
            } else {
                transList.add(new jp.wasabeef.glide.transformations.BlurTransformation( request.blurRadius, request.blurSampling));
            }
        }

        // In both branches CenterCrop is added before CornerTransformation. Without a positive
        // cornerMargin, every corner is rounded with margin 0. cornerMargin is shared with
        // roundCorners, so radius and round corners can both be added.
        if (request.radius > 0) {
            if (request.cornerMargin > 0) {
                transList.add(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
                transList.add(new CornerTransformation(request.radius, request.cornerMargin, request.cornerType));
            } else {
                transList.add(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
                transList.add(new CornerTransformation(request.radius, 0, CornerTransformation.CornerType.ALL));
            }
        }

        // With no positive cornerMargin, CircleCrop is used and cornerType is ignored.
        if (request.roundCorners) {
            if (request.cornerMargin > 0) {
                transList.add(new RoundCorners(request.cornerMargin, request.cornerType));
            } else {
                transList.add(new CircleCrop());
            }
        }

        // With an empty list, requestOptions holds no transformation, so the apply below adds
        // none.
        if (transList.size() > 0) {
            requestOptions = requestOptions.transform(new com.bumptech.glide.load.MultiTransformation<>(transList));
        }

        glideRequest = glideRequest.apply(requestOptions);
        // The thumbnail loads fallbackRes, or else fallbackDrawable, with all options of the main
        // request applied, so it gets the same size, scaling and transformations. With neither
        // set, no thumbnail is added.
        if (request.thumbnail) {
            RequestBuilder<Bitmap> thumbnailRequest = null;
            if (request.fallbackRes > 0) {
                thumbnailRequest = com.bumptech.glide.Glide.with(getContext())
                        .asBitmap()
                        .load(request.fallbackRes)
                        .apply(glideRequest);
            } else if (request.fallbackDrawable != null) {
                thumbnailRequest = com.bumptech.glide.Glide.with(getContext())
                        .asBitmap()
                        .load(request.fallbackDrawable)
                        .apply(glideRequest);
            }
            if (thumbnailRequest != null) {
                glideRequest = glideRequest.thumbnail(thumbnailRequest);
            }
        }

        return glideRequest;
    }

    /**
     * Returns only a bitmap already in Glide's caches: onlyRetrieveFromCache turns a miss into a
     * failure, and any failure reports null. A null or empty url reports null at once without
     * starting Glide. width and height size the target the bitmap is decoded for.
     */
    @Override
    public void loadBitmap(String url, int width, int height, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onLoaded(null);
            }
            return;
        }
        
        com.bumptech.glide.Glide.with(getContext())
        .asBitmap()
                .load(url)
                .onlyRetrieveFromCache(true)
        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (callback != null) {
                        callback.onLoaded(resource);
                    }
                }

                // The callback gets no notice when the load is cleared.
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onLoaded(null);
                    }
                }
            });
    }

    /**
     * Downloads the source data of request.url into a file managed by Glide and logs its path. Of
     * the request, only url, width and height are read.
     */
    @Override
    public void downloadFile(final ImageRequest request, final FileCallback callback) {
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so unless both requested sizes are
        // positive the original size is used.
        int width = Integer.MIN_VALUE;
        int height = Integer.MIN_VALUE;
        if (request.width > 0 && request.height > 0) {
            width = request.width;
            height = request.height;
        }

        com.bumptech.glide.Glide.with(getContext())
                .downloadOnly()
                .load(request.url)
                .override(width, height)
                .into(new com.bumptech.glide.request.target.CustomTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        LogUtil.logWarn(TAG,"download -> " + request.url + "\n" + resource.getAbsolutePath());
                        if (callback != null) {
                            callback.onDownloaded(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        LogUtil.logWarn(TAG,"download -> failed : " + request.url);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
    }

    /**
     * Starts an asynchronous load of the built request. Every callback gets request.url, even when
     * another source, such as a resource or uri, was the one loaded.
     */
    @Override
    public com.bumptech.glide.request.target.CustomTarget loadInto(final ImageRequest request, final UrlCallback callback) {
        RequestBuilder<Bitmap> glideRequest = buildRequest(request);
        if (glideRequest == null) {
            if (callback != null) {
                callback.onLoadError(request.url);
            }
            return null;
        }

        // The target is returned so that the caller can pass it to cancel. onLoadStarted forwards to onStart,
        // onResourceReady to onSuccess and onLoadFailed to onLoadError.
        com.bumptech.glide.request.target.CustomTarget<Bitmap> target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onSuccess(resource, request.url);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadError(request.url);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (callback != null) {
                    callback.onStart(request.url);
                }
            }
        };

        glideRequest.into(target);
        return target;
     }

    /**
     * Blocks the calling thread until Glide delivers the decoded bitmap; Glide's future get is
     * meant for a background thread. A failed load or an interrupt prints the stack trace and
     * returns null.
     */
    @Override
    public Bitmap loadBitmapSync(ImageRequest request) {
        RequestBuilder<Bitmap> glideRequest = buildRequest(request);
        if (glideRequest == null) {
            return null;
        }
        
        try {
            return glideRequest.submit().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Glide's clear stops the target's load if it is still running and releases what the target
     * holds.
     */
    @Override
    public void cancel(com.bumptech.glide.request.target.CustomTarget target) {
        com.bumptech.glide.Glide.with(getContext()).clear(target);
    }

    /**
     * Loads through Glide's ImageView path, which also replaces any earlier Glide request on the
     * same view.
     */
    @Override
    public void display(final ImageView view, final ImageRequest request) {
        RequestBuilder<Bitmap> glideRequest = buildRequest(request);
        if (glideRequest == null) {
            view.setImageDrawable(null);
            return;
        }

        glideRequest.into(view);
    }
}
