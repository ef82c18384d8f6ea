/*
 * A track of canvas clips, each active over a start-inclusive, end-exclusive window of the
 * timeline. prepare readies every clip's renderer and then drops BitmapEffects' shared
 * RenderScript context. update sends clip-local ticks to active clips. draw updates and draws
 * active clips onto the given canvas, releases clips whose window has passed, and pre-updates the
 * clip after the last one drawn. The order of addClip calls decides drawing order and which clip
 * counts as next.
 */
package com.quavovo.hsing.video.render.track;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.video.edit.binding.PlainRenderBinding;
import com.quavovo.hsing.clipeffect.ClipEffect;
import com.quavovo.hsing.media.frame.BitmapEffects;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class CanvasTrack extends Track2 {
    private final ArrayList<PlainRenderBinding> clips;
    private final Paint paint;
    private Rect bounds;
    private Bitmap buffer;
    /**
     * Kept across frames, so when no clip is active it still holds the index of the last clip
     * drawn.
     */
    private int lastDrawnIndex;
    /**
     * Width and height of the last canvas seen; it starts at 0,0, so the first draw on a non-empty
     * canvas allocates buffer.
     */
    private int[] lastSize;

    @Override
    public void prepare() {
        Iterator iterator = this.clips.iterator();

        while (iterator.hasNext()) {
            PlainRenderBinding clip = (PlainRenderBinding) iterator.next();
            ClipEffect renderer = clip.getRenderer();
            if (renderer != null) {
                renderer.prepare();
            }
        }

        // Drops the RenderScript context shared by BitmapEffects.blur; the next blur creates a new
        // one.
        BitmapEffects.releaseRenderScript();
    }

    @Override
    public void update(long progressUs) {
        int i = 0;

        for (int size = this.clips.size(); i < size; ++i) {
            Object item = this.clips.get(i);
            Intrinsics.checkNotNullExpressionValue(item, "clips[i]");
            PlainRenderBinding clip = (PlainRenderBinding) item;
            long start = clip.getContext().getStartTime();
            long end = clip.getContext().getEndTime();
            // The renderer gets time relative to the clip: start 2000 and progress 2500 give
            // onTick(500).
            if (start <= progressUs && end > progressUs) {
                ClipEffect renderer = clip.getRenderer();
                if (renderer != null) {
                    renderer.onTick(progressUs - clip.getContext().getStartTime());
                }
            }
        }

    }

    @Override
    public void draw(Canvas canvas, long progress) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        try {
            this.bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // A size change recycles the old buffer and allocates an ARGB_8888 one matching the
            // canvas.
            if (this.lastSize[0] != canvas.getWidth() || this.lastSize[1] != canvas.getHeight()) {
                if (this.buffer != null) {
                    Bitmap oldBuffer = this.buffer;
                    Intrinsics.checkNotNull(oldBuffer);
                    oldBuffer.recycle();
                }

                this.buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                Bitmap newBuffer = this.buffer;
                Intrinsics.checkNotNull(newBuffer);
                new Canvas(newBuffer);
                this.lastSize[0] = canvas.getWidth();
                this.lastSize[1] = canvas.getHeight();
            }

            int i = 0;

            for (int size = this.clips.size(); i < size; ++i) {
                Object item = this.clips.get(i);
                Intrinsics.checkNotNullExpressionValue(item, "clips[i]");
                PlainRenderBinding clip = (PlainRenderBinding) item;
                // Clips that have not started are skipped here; otherwise they would reach the
                // else branch and be released before they ever play.
                if (progress < clip.getContext().getStartTime()) {
                    continue;
                }

                long start = clip.getContext().getStartTime();
                long end = clip.getContext().getEndTime();
                // Active renderers get update and then draw with the absolute progress, not the
                // clip-local time used in update.
                if (start <= progress && end > progress) {
                    ClipEffect renderer = clip.getRenderer();
                    if (renderer != null) {
                        renderer.update(progress);
                    }
                    ClipEffect drawingRenderer = clip.getRenderer();
                    if (drawingRenderer != null) {
                        drawingRenderer.draw(canvas, progress);
                    }

                    this.lastDrawnIndex = i;
                } else {
                    // Reached only when progress is at or past end, so a finished clip's release
                    // runs again on every later frame.
                    ClipEffect expiredRenderer = clip.getRenderer();
                    if (expiredRenderer != null) {
                        expiredRenderer.release();
                    }
                }
            }

            // Gives the clip after the last drawn one the current progress before its window
            // opens. There is no wrap-around, so nothing happens once the final clip is the last
            // drawn. E.g. with 3 clips and lastDrawnIndex 1, clip 2 is updated.
            if (this.clips.size() > 1 && this.lastDrawnIndex + 1 < this.clips.size()) {
                ClipEffect nextRenderer = this.clips.get(this.lastDrawnIndex + 1).getRenderer();
                if (nextRenderer != null) {
                    nextRenderer.update(progress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    public final void addClip(PlainRenderBinding clip) {
        Intrinsics.checkNotNullParameter(clip, "clip");
        this.clips.add(clip);
    }

    public CanvasTrack(RenderParam param) {
        super((RenderParam) param);
        Intrinsics.checkNotNullParameter(param, "param");
        this.bounds = new Rect();
        this.clips = new ArrayList();
        this.paint = new Paint();
        this.lastSize = new int[2];
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setFilterBitmap(false);
    }
}
