/*
 * Draws each clip that is active at the current progress, passing its renderer a time shifted by a
 * fixed offset; prepare, update, reset and release do nothing.
 */
package com.quavovo.hsing.video.render.track;

import android.graphics.Canvas;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.video.edit.binding.CanvasRenderBinding;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class OffsetTrack extends Track2 {
    private final ArrayList<CanvasRenderBinding> clips;
    private final long offset;

    public void prepare() {
    }

    public void update(long progressUs) {
    }

    public void draw(Canvas canvas, long progress) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Iterator iterator = this.clips.iterator();

        while (iterator.hasNext()) {
            CanvasRenderBinding clip = (CanvasRenderBinding) iterator.next();
            long start = clip.getContext().getStartTime();
            long end = clip.getContext().getEndTime();
            // The window test uses the unshifted progress, and only the draw time is shifted: with
            // offset 500 and progress 1000, a clip active at 1000 is drawn as if at 1500.
            if (start <= progress && end > progress) {
                clip.getRenderer().draw(canvas, this.offset + progress);
            }
        }

    }

    public void reset() {
    }

    public void release() {
    }

    public final void addClip(CanvasRenderBinding clip) {
        Intrinsics.checkNotNullParameter(clip, "clip");
        this.clips.add(clip);
    }

    public OffsetTrack(RenderParam param, long offset) {
        super(param);
        Intrinsics.checkNotNullParameter(param, "param");
        this.offset = offset;
        this.clips = new ArrayList();
    }
}
