/*
 * Pairs a render parameter with a clip effect renderer and rejects a null effect at construction.
 */
package com.quavovo.hsing.video.edit.binding;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.clipeffect.ClipEffect;

import kotlin.jvm.internal.Intrinsics;

public final class ClipRenderBinding extends RenderBinding {
    private final ClipEffect renderer;

    public ClipRenderBinding(RenderParam renderParam, ClipEffect clipEffect) {
        super(renderParam);
        Intrinsics.checkNotNullParameter(renderParam, "param");
        // A null effect throws here, after the superclass has already checked and stored the
        // parameter.
        Intrinsics.checkNotNullParameter(clipEffect, "render");
        this.renderer = clipEffect;
    }

    public final ClipEffect getRenderer() {
        return this.renderer;
    }
}
