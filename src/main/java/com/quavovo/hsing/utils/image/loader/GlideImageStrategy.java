package com.quavovo.hsing.utils.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.p.j_2;
import com.bumptech.glide.load.r.d.g_2;
import com.bumptech.glide.load.r.d.l_2;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m.f;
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
     * Only the first source present is used, in this order: uri, file, resourceId above 0,
     * non-empty url, bitmap, drawable. With none, an empty url is loaded. File, resource, bitmap
     * and drawable sources set localSource on the caller's request, and the flag stays set.
     */
    private i_2<Bitmap> buildRequest(final ImageRequest request) {
        i_2<Bitmap> glideRequest = com.bumptech.glide.c.u(getContext()).f();

        com.bumptech.glide.o.a builder;
        if (request.uri != null) {
            builder = glideRequest.L0(request.uri);
        } else if (request.file != null) {
            builder = glideRequest.M0(request.file);
            request.localSource = true;
        } else if (request.resourceId  > 0) {
            builder = glideRequest.N0(request.resourceId);
            request.localSource = true;
        } else if (!TextUtils.isEmpty(request.url)) {
            builder = glideRequest.P0(request.url);
        } else if (request.bitmap != null) {
            builder = glideRequest.J0(request.bitmap);
            request.localSource = true;
        } else if (request.drawable != null) {
            builder = glideRequest.K0(request.drawable);
            request.localSource = true;
        } else {
            builder = glideRequest.P0("");
        }

        // localSource picks between the two j_2 values, so the source branches above must run
        // first because they can set it.
        glideRequest = ((i_2<Bitmap>) builder.o0(request.skipMemoryCache))
                .j(request.localSource ? j_2.a_4 : j_2.c_4);

        // When thumbnail is on, the fallback is not applied here; it is loaded as the thumbnail
        // request further down instead.
        if (request.fallbackRes > 0 && !request.thumbnail) {
            glideRequest = glideRequest.e0(request.fallbackRes);
        }

        if (request.fallbackDrawable != null && !request.thumbnail) {
            glideRequest = glideRequest.f0(request.fallbackDrawable);
        }

        if (request.placeholderRes > 0) {
            glideRequest = glideRequest.m(request.placeholderRes);
        }

        if (request.errorRes > 0) {
            glideRequest = glideRequest.n(request.errorRes);
        }

        // Size is applied only when both sides are positive; a single zero leaves the size unset.
        if (request.width > 0 && request.height > 0) {
            glideRequest = glideRequest.d0(request.width, request.height);
        }

        if (request.timeout > 0) {
            glideRequest = glideRequest.X0(g_2.l(request.timeout));
        }

        // Only these three scale types are mapped. Any other value, or null, adds none; the
        // Builder default is FIT_CENTER.
        if (request.scaleType == ImageView.ScaleType.FIT_CENTER) {
            glideRequest = glideRequest.o();
        } else if (request.scaleType == ImageView.ScaleType.CENTER_CROP) {
            glideRequest = glideRequest.d();
        } else if (request.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            glideRequest = glideRequest.e();
        }

        if (request.listener != null) {
            glideRequest = glideRequest.g0(request.listener);
        }

        if (request.signature != null) {

            glideRequest = glideRequest.p(request.signature);
        }

        // Entries are added in this order: blur, radius corners, round corners. Moving the blocks
        // changes the order of the list handed on below.
        List transList = new ArrayList<>();

        h_2 requestOptions = new h_2();

        if (request.blur) {
            if (request.scaleType == ImageView.ScaleType.CENTER_CROP) {
                transList.add(new CenterCropBlurTransformation(getContext(), request.blurRadius, request.blurSampling));
            } else {
                transList.add(new jp.wasabeef.glide.transformations.b( request.blurRadius, request.blurSampling));
            }
        }

        // In both branches j_2 is added before CornerTransformation. Without a positive
        // cornerMargin, every corner is rounded with margin 0. cornerMargin is shared with
        // roundCorners, so radius and round corners can both be added.
        if (request.radius > 0) {
            if (request.cornerMargin > 0) {
                transList.add(new com.bumptech.glide.load.r.d.j_2());
                transList.add(new CornerTransformation(request.radius, request.cornerMargin, request.cornerType));
            } else {
                transList.add(new com.bumptech.glide.load.r.d.j_2());
                transList.add(new CornerTransformation(request.radius, 0, CornerTransformation.CornerType.ALL));
            }
        }

        // With no positive cornerMargin, l_2 is used and cornerType is ignored.
        if (request.roundCorners) {
            if (request.cornerMargin > 0) {
                transList.add(new RoundCorners(request.cornerMargin, request.cornerType));
            } else {
                transList.add(new l_2());
            }
        }

        // An empty list leaves requestOptions without a transformation.
        if (transList.size() > 0) {
            requestOptions = requestOptions.p0(new com.bumptech.glide.load.h_2<>(transList));
        }

        glideRequest = glideRequest.b(requestOptions);
        // fallbackRes is preferred over fallbackDrawable. With neither set, no thumbnail is
        // attached even though thumbnail is true.
        if (request.thumbnail) {
            i_2<Bitmap> thumbnailRequest = null;
            if (request.fallbackRes > 0) {
                thumbnailRequest = com.bumptech.glide.c.u(getContext())
                        .f()
                        .N0(request.fallbackRes)
                        .b(glideRequest);
            } else if (request.fallbackDrawable != null) {
                thumbnailRequest = com.bumptech.glide.c.u(getContext())
                        .f()
                        .K0(request.fallbackDrawable)
                        .b(glideRequest);
            }
            if (thumbnailRequest != null) {
                glideRequest = glideRequest.W0(thumbnailRequest);
            }
        }

        return glideRequest;
    }

    @Override
    public void loadBitmap(String url, int width, int height, final BitmapCallback callback) {
        // An empty or null url gives the callback null right away, without starting a request.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onLoaded(null);
            }
            return;
        }
        
        com.bumptech.glide.c.u(getContext())
        .f()
                .P0(url)
                .W(true)
        .D0(new com.bumptech.glide.o.l.c<Bitmap>(width, height) {
                @Override
                public void b(Bitmap resource, f<? super Bitmap> transition) {
                    if (callback != null) {
                        callback.onLoaded(resource);
                    }
                }

                @Override
                public void i(Drawable placeholder) {

                }

                @Override
                public void e(Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onLoaded(null);
                    }
                }
            });
    }

    @Override
    public void downloadFile(final ImageRequest request, final FileCallback callback) {
        // Integer.MIN_VALUE matches Glide's SIZE_ORIGINAL; it is kept unless both requested sides
        // are positive.
        int width = Integer.MIN_VALUE;
        int height = Integer.MIN_VALUE;
        if (request.width > 0 && request.height > 0) {
            width = request.width;
            height = request.height;
        }

        com.bumptech.glide.c.u(getContext())
                .m()
                .P0(request.url)
                .d0(width, height)
                .D0(new com.bumptech.glide.o.l.c<File>() {
                    @Override
                    public void b(File resource, f<? super File> transition) {
                        LogUtil.logWarn(TAG,"download -> " + request.url + "\n" + resource.getAbsolutePath());
                        if (callback != null) {
                            callback.onDownloaded(resource);
                        }
                    }

                    @Override
                    public void i(Drawable placeholder) {

                    }

                    @Override
                    public void e(Drawable errorDrawable) {
                        LogUtil.logWarn(TAG,"download -> failed : " + request.url);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
    }

    @Override
    public com.bumptech.glide.o.l.c loadInto(final ImageRequest request, final UrlCallback callback) {
        i_2<Bitmap> glideRequest = buildRequest(request);
        if (glideRequest == null) {
            if (callback != null) {
                callback.onError2(request.url);
            }
            return null;
        }

        // The target is returned so that the caller can pass it to cancel. g forwards to onStart,
        // b to onSuccess and e to onError2.
        com.bumptech.glide.o.l.c<Bitmap> target = new com.bumptech.glide.o.l.c<Bitmap>() {
            @Override
            public void b(Bitmap resource, f<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onSuccess(resource, request.url);
                }
            }

            @Override
            public void i(Drawable placeholder) {

            }

            @Override
            public void e(Drawable errorDrawable) {
                if (callback != null) {
                    callback.onError2(request.url);
                }
            }

            @Override
            public void g(Drawable placeholder) {
                if (callback != null) {
                    callback.onStart(request.url);
                }
            }
        };

        glideRequest.D0(target);
        return target;
     }

    @Override
    public Bitmap loadBitmapSync(ImageRequest request) {
        i_2<Bitmap> glideRequest = buildRequest(request);
        if (glideRequest == null) {
            return null;
        }
        
        try {
            // get waits for the load. On failure or interruption the stack trace is printed and
            // null is returned.
            return glideRequest.U0().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void cancel(com.bumptech.glide.o.l.c target) {
        com.bumptech.glide.c.u(getContext()).l(target);
    }

    @Override
    public void display(final ImageView view, final ImageRequest request) {
        i_2<Bitmap> glideRequest = buildRequest(request);
        if (glideRequest == null) {
            // Clears the view so that an image from an earlier request does not stay.
            view.setImageDrawable(null);
            return;
        }

        glideRequest.G0(view);
    }
}
