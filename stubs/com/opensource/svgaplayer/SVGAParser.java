// Replacement for SVGAPlayer's (com.opensource.svgaplayer) parser. It reads the data in the background and
// answers on the main thread. It decodes what Android's own decoders can read: a file holding one image
// (PNG, JPEG, WebP, GIF first frame) becomes a one-frame animation of that image. Animation data in the
// SVGA format itself is not decoded, and is reported through ParseCompletion.onError().
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static class Companion {
        public SVGAParser shareParser() {
            return SHARED;
        }
    }

    public static final Companion Companion = new Companion();
    private static final SVGAParser SHARED = new SVGAParser(null);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int FPS = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public SVGAParser(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        if (context == null) {
            answer(null, callback);
            return;
        }
        EXECUTOR.execute(() -> {
            try (InputStream in = context.getAssets().open(name)) {
                answer(decode(in), callback);
            } catch (IOException e) {
                answer(null, callback);
            }
        });
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            try (InputStream in = url.openStream()) {
                answer(decode(in), callback);
            } catch (IOException e) {
                answer(null, callback);
            }
        });
    }

    /**
     * cacheKey is never read here, so nothing is cached and each call decodes the stream again;
     * SVGAPlayer uses this key to cache decoded animation files.
     */
    public void decodeFromInputStream(final InputStream in, final String cacheKey, final ParseCompletion callback,
            final boolean closeInputStream) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity = null;
            try {
                entity = decode(in);
            } catch (IOException ignored) {
                // reported below as an error
            } finally {
                if (closeInputStream) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // already read
                    }
                }
            }
            answer(entity, callback);
        });
    }

    private static SVGAVideoEntity decode(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        SVGAVideoEntity entity = new SVGAVideoEntity(bitmap.getWidth(), bitmap.getHeight(), FPS);
        entity.imageMap.put("image", bitmap);
        entity.frames.add(Collections.singletonList(
                new SVGAVideoEntity.Sprite("image", new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()))));
        return entity;
    }

    private void answer(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (entity != null) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }
}
