package com.quavovo.hsing.utils;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays an entering user's car: an SVGA file on the target view, once or in a loop until the
 * next car.
 */
public class SvgaPlayer {

    /** A car whose animation is a single SVGA file; the user's head image goes with it. */
    public static class CarResource {
        public final String filePath;
        public final String headImg;

        public CarResource(String filePath, String headImg) {
            this.filePath = filePath;
            this.headImg = headImg;
        }
    }

    private SVGAImageView target;

    public void setTarget(SVGAImageView view) {
        target = view;
    }

    /** Plays the resource if it is a CarResource; loop plays it until stopped. */
    public void play(Object resource, boolean loop) {
        final SVGAImageView view = target;
        if (view == null || !(resource instanceof CarResource)) {
            return;
        }
        CarResource car = (CarResource) resource;
        try {
            SVGAParser.shareParser().decodeFromInputStream(new FileInputStream(car.filePath), car.filePath,
                    new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            view.post(() -> {
                                view.setLoops(loop ? 0 : 1);
                                view.setVideoItem(videoItem);
                                view.startAnimation();
                            });
                        }

                        @Override
                        public void onError() {
                        }
                    }, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
