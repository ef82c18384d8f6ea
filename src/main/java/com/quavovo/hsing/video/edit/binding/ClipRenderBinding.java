package com.quavovo.hsing.video.edit.binding;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.clipeffect.ClipEffect;

import n.h0.d.Intrinsics;

/**
 * Pairs a RenderParam with the ClipEffect that renders it. Both are set once in the constructor
 * and never replaced.
 */
public final class ClipRenderBinding extends RenderBinding {
    private final ClipEffect renderer;

    public ClipRenderBinding(RenderParam renderParam, ClipEffect clipEffect) {
        super(renderParam);
        Intrinsics.e(renderParam, "param");
        Intrinsics.e(clipEffect, "render");
        this.renderer = clipEffect;
    }

    public final ClipEffect getRenderer() {
        return this.renderer;
    }
}
