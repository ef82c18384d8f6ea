/*
 * Pairs a render parameter with a lyric template renderer, with the base class holding the
 * parameter and this subclass holding the drawing object.
 */
package com.quavovo.hsing.video.edit.binding;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.lyric.animation.BaseLyricTemplate;

import kotlin.jvm.internal.Intrinsics;

public final class CanvasRenderBinding extends RenderBinding {
    private final BaseLyricTemplate renderer;

    public CanvasRenderBinding(RenderParam renderParam, BaseLyricTemplate baseLyricTemplate) {
        super(renderParam);
        Intrinsics.checkNotNullParameter(renderParam, "param");
        // The parameter is checked and stored by the superclass first, so a null template fails
        // here only after that.
        Intrinsics.checkNotNullParameter(baseLyricTemplate, "render");
        this.renderer = baseLyricTemplate;
    }

    public final BaseLyricTemplate getRenderer() {
        return this.renderer;
    }
}
