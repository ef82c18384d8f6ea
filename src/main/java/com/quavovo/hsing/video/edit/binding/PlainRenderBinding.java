/*
 * Pairs a render parameter with a clip effect, like the clip binding but with no null check on the
 * effect, so getRenderer can return null.
 */
package com.quavovo.hsing.video.edit.binding;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.clipeffect.ClipEffect;

public final class PlainRenderBinding extends RenderBinding {
    private final ClipEffect renderer;

    public PlainRenderBinding(RenderParam renderParam, ClipEffect clipEffect) {
        super(renderParam);
        this.renderer = clipEffect;
    }

    public final ClipEffect getRenderer() {
        return this.renderer;
    }
}
