package com.quavovo.hsing.utils;

import com.opensource.svgaplayer.SVGACallback;

/**
 * SVGACallback with nothing to do by default, so a caller overrides only what it needs.
 */
public abstract class SimpleSVGACallback implements SVGACallback {
    @Override
    public void onPause() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onStep(int frame, double percentage) {
    }
}
