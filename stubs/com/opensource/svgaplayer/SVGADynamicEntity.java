// Replacement for SVGAPlayer's (com.opensource.svgaplayer) per-play replacements: an image or a text laid
// out over the image of a key. An image given by URL is downloaded in the background.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.StaticLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SVGADynamicEntity {
    public final Map<String, Bitmap> dynamicImages = new ConcurrentHashMap<>();
    public final Map<String, StaticLayout> dynamicTexts = new ConcurrentHashMap<>();

    public void setDynamicImage(Bitmap bitmap, String key) {
        dynamicImages.put(key, bitmap);
    }

    public void setDynamicImage(final String url, final String key) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    dynamicImages.put(key, bitmap);
                }
            } catch (Exception e) {
                android.util.Log.w("SVGADynamicEntity", "image " + url + " not loaded", e);
            }
        }, "svga-dynamic-image").start();
    }

    public void setDynamicText(StaticLayout layout, String key) {
        dynamicTexts.put(key, layout);
    }
}
