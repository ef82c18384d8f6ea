package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Plays an entering user's car: the SVGA file of a GiftAnimationPlayer.AnimationTask (as
 * CarResourceManager.getCarResource gives it) on the target view, once or in a loop until the next
 * car. The task's params are the images put in by key (e.g. "user1", the user's head image).
 */
public class SvgaPlayer {

    private SVGAImageView target;

    public void setTarget(SVGAImageView view) {
        target = view;
    }

    /** Plays the resource if it is an SVGA AnimationTask with a path; loop plays it until stopped. */
    public void play(Object resource, boolean loop) {
        final SVGAImageView view = target;
        if (view == null || !(resource instanceof GiftAnimationPlayer.AnimationTask)) {
            return;
        }
        final GiftAnimationPlayer.AnimationTask car = (GiftAnimationPlayer.AnimationTask) resource;
        if (TextUtils.isEmpty(car.path)) {
            return;
        }
        try {
            SVGAParser.shareParser().decodeFromInputStream(new FileInputStream(car.path), car.path,
                    new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            SVGADynamicEntity dynamic = new SVGADynamicEntity();
                            if (car.dynamicParams != null) {
                                for (Map.Entry<String, String> param : car.dynamicParams.entrySet()) {
                                    if (!TextUtils.isEmpty(param.getValue())) {
                                        dynamic.setDynamicImage(param.getValue(), param.getKey());
                                    }
                                }
                            }
                            view.post(() -> {
                                view.setLoops(loop ? 0 : 1);
                                view.setImageDrawable(new SVGADrawable(videoItem, dynamic));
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
