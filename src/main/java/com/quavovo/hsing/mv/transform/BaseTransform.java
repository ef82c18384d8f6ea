/*
 * Base for transitions built from a render parameter: subclasses keep their source in step through
 * syncPlayback or seekToTime, draw each frame with drawFrame, and free resources in release.
 */
package com.quavovo.hsing.mv.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quavovo.hsing.videoedit.RenderParam;

public abstract class BaseTransform {

  private final RenderParam config;

  public BaseTransform(RenderParam param) {
    this.config = param;
  }

  public abstract void syncPlayback(long playbackTime);

  public abstract void seekToTime(long seekTime);

  public abstract void drawFrame(Canvas canvas, Rect surfaceRect, Paint paint, long seekTime, Bitmap maskImage);

  public abstract void release();

  public final RenderParam getConfig() {
    return this.config;
  }
}
