// Replacement for SVGAPlayer's (com.opensource.svgaplayer) decoded animation: a view box, a frame rate and,
// for each frame, the images to draw (by key) and where. SVGAParser fills it.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SVGAVideoEntity {
    /** One image of a frame, drawn into rect (view box units). */
    public static class Sprite {
        public final String imageKey;
        public final RectF rect;

        public Sprite(String imageKey, RectF rect) {
            this.imageKey = imageKey;
            this.rect = rect;
        }
    }

    public final int width;
    public final int height;
    public final int fps;
    public final HashMap<String, Bitmap> imageMap = new HashMap<>();
    public final List<List<Sprite>> frames = new ArrayList<>();

    public SVGAVideoEntity(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public int getFrames() {
        return frames.size();
    }
}
