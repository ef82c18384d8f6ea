/*
 * A track of clips played in sequence over start/end windows. prepare readies every renderer and
 * update ticks clips with clip-local time. draw releases finished clips, updates and draws the
 * active ones, then pre-updates the clip after the last one drawn, wrapping to the first. Clip
 * order is the order of addClip calls.
 */
package com.quavovo.hsing.video.render.track;

import android.graphics.Canvas;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.video.edit.binding.ClipRenderBinding;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class SequenceTrack extends Track2 {
    private final ArrayList<ClipRenderBinding> clips;

    @Override
    public void prepare() {
        Iterator iterator = this.clips.iterator();

        while (iterator.hasNext()) {
            ClipRenderBinding clip = (ClipRenderBinding) iterator.next();
            clip.getRenderer().prepare();
        }

    }

    @Override
    public void update(long progressUs) {
        int i = 0;

        for (int size = this.clips.size(); i < size; ++i) {
            Object item = this.clips.get(i);
            Intrinsics.checkNotNullExpressionValue(item, "clips[i]");
            ClipRenderBinding clip = (ClipRenderBinding) item;
            long start = clip.getContext().getStartTime();
            // The tick window runs 1000 past the clip's end: a clip with start 2000 and end 5000
            // still gets onTick(3500) at progress 5500, though draw stops drawing it at 5000.
            long end = clip.getContext().getEndTime() + 1000;
            if (start <= progressUs && end > progressUs) {
                clip.getRenderer().onTick(progressUs - clip.getContext().getStartTime());
            }
        }
    }

    @Override
    public void draw(Canvas canvas, long progress) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int i = 0;
        int size = this.clips.size();
        // 当前应该被画上的图片的索引
        int drawnIndex = 0;

        while (i < size) {
            Object item = this.clips.get(i);
            Intrinsics.checkNotNullExpressionValue(item, "clips[i]");
            ClipRenderBinding clip = (ClipRenderBinding) item;
            // Release happens only when progress is strictly past end; at exactly end a clip is
            // neither released nor drawn.
            if (progress > clip.getContext().getEndTime()) {
                clip.getRenderer().release();
            } else {
                long start = clip.getContext().getStartTime();
                long end = clip.getContext().getEndTime();
                if (start <= progress && end > progress) {
                    clip.getRenderer().update(progress);
                    clip.getRenderer().draw(canvas, progress);
                    drawnIndex = i;
                }
            }

            ++i;
        }

        if (this.clips.size() > 1) {
            ArrayList<ClipRenderBinding> allClips = this.clips;
            // Wraps around: with 3 clips and drawnIndex 2, clip 0 is updated. If no clip was
            // active, drawnIndex stays 0 and clip 1 is updated.
            allClips.get((drawnIndex + 1) % allClips.size()).getRenderer().update(progress);
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    public final void addClip(ClipRenderBinding clip) {
        Intrinsics.checkNotNullParameter(clip, "clip");
        this.clips.add(clip);
    }

    public SequenceTrack(RenderParam param) {
        super((RenderParam) param);
        Intrinsics.checkNotNullParameter(param, "param");
        this.clips = new ArrayList();
    }
}
