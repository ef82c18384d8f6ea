// Stand-in for the video SDK's (com.polly.mobile) GPU effect renderer (stickers, LUT filters, face count).
// The renderer is a device here: it never starts working, so the callers take their CPU path, and it
// detects no faces.
package com.polly.mobile.videosdk.render;

import android.content.Context;

public class EffectRender {
    public enum lutProcessType {
        FACE_BEAUTIFY,
        FILTER
    }

    public void enableVenusEngine(Context context, String license, String assetPath) { }

    public void loadStickerMaterial(String materialDir) { }

    public void unloadMaterial() { }

    public void enableLutBeautify(boolean enable) { }

    public void updateLutParam(lutProcessType type, String lutPath, int progress) { }

    public boolean isEffectRenderWorking() {
        return false;
    }

    public int getFaceNumRender() {
        return 0;
    }

    public int getFaceNumNone(int width, int height, int format, byte[] data) {
        return 0;
    }

    public void setImageMirrored(boolean mirrored) { }

    public void requestRender() { }

    public void release(int renderHandle) { }
}
