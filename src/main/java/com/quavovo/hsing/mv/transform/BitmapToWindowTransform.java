/*
 * Draws a transition that blends each video frame into a window through a mask taken from a frame
 * sequence or a video. A FrameSource, chosen by the mask path's extension, is positioned by
 * syncPlayback and seekToTime in time relative to the transition start. drawFrame then pulls the
 * mask frame for the same moment, caches it, crops the video frame to the window's aspect ratio
 * and composites the two. The last mask and an offscreen bitmap persist across frames until
 * release.
 */
package com.quavovo.hsing.mv.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.videoedit.RenderParam;
import com.quavovo.hsing.media.frame.BitmapEffects;
import com.quavovo.hsing.media.frame.BitmapPool;
import com.quavovo.hsing.media.frame.FrameCacheReader;
import com.quavovo.hsing.media.frame.FrameVideoHelper;
import com.quavovo.hsing.video.render.callback.FrameSource;
import com.quavovo.hsing.utils.LogUtil;

import kotlin.text.StringsKt;

/**
 * 用遮罩帧序列与视频画面混合绘制的转场。
 */
public final class BitmapToWindowTransform extends BaseTransform {

  private final Rect surfaceRect;
  private final Clip clip;
  private final boolean preferHardware;
  private FrameSource player;
  private Paint paint = new Paint();
  private final Rect srcRect = new Rect();

  /**
   * Holds the last mask frame received; it is drawn again when the source has no new frame, and it
   * goes back to BitmapPool when replaced or released.
   */
  private Bitmap cachedBitmap;
  private Bitmap offscreenBitmap;
  /**
   * Created on the first fallback draw, sized to that call's window, and reused for later frames.
   */
  private Canvas offscreenCanvas;
  private Rect offscreenRect;

  private final PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
  private final PorterDuffXfermode addMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
  private final PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
  private final PorterDuffXfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

  public BitmapToWindowTransform(RenderParam param, String path, Rect sfRect, Clip clip, boolean preferHardware) {
    super(param);
    this.surfaceRect = sfRect;
    this.clip = clip;
    this.preferHardware = preferHardware;

    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setFilterBitmap(true);


    // Only paths ending in all-lowercase or all-uppercase mp4 are read as video; anything else,
    // including mixed case such as Mp4, is treated as a frame sequence played at the clip's mask
    // fps.
    if (StringsKt.endsWith(path, "mp4", false) || StringsKt.endsWith(path, "MP4", false)) {
      this.player = new FrameCacheReader(path, false, this.preferHardware);
    } else {
      this.player = new FrameVideoHelper(path, this.clip.getMaskFrameFps(), false, this.preferHardware);
    }
  }

  @Override
  public void release() {
    FrameSource vp = this.player;
    if (vp != null) {
      vp.prepare();
    }
    if (this.cachedBitmap != null) {
      BitmapPool.Companion.recycle(this.cachedBitmap);
      this.cachedBitmap = null;
    }
    if (this.offscreenBitmap != null) {
      this.offscreenBitmap.recycle();
      this.offscreenBitmap = null;
      this.offscreenCanvas = null;
    }
  }

  @Override
  public void syncPlayback(long seekTime) {
    long videoDuration = -1;

    FrameSource vp = this.player;
    if (vp != null) {
      videoDuration = vp.getDuration();
    }

    // 转场开始前把遮罩退回第一帧，否则推进到当前时间
    if (seekTime < getConfig().getStartTime() && videoDuration > 100L) {
      if (vp != null) {
        vp.seekTo(0);
      }
    } else {
      if (vp != null) {
        vp.advanceTo(seekTime - getConfig().getStartTime());
      }
    }
  }

  @Override
  public void seekToTime(long seekTime) {
    // seekTime is already relative to the transition start and is accepted only within [0, endTime
    // - startTime); out-of-range seeks are ignored and not logged.
    if (seekTime >= 0L && seekTime < getConfig().getEndTime() - getConfig().getStartTime()) {
      FrameSource vp = this.player;
      if (vp != null) {
        vp.seekTo(seekTime);
      }

      LogUtil.logVerbose(BitmapToWindowTransform.class.getName(), "seekTo: ".concat(String.valueOf(seekTime)));
    }
  }

  @Override
  public void drawFrame(Canvas canvas, Rect rectWindow, Paint windowPaint, long seekTime, Bitmap vBitmap) {
    long startTime = System.currentTimeMillis();
    // Mask frames are indexed by time since the transition start.
    long maskTime = seekTime - getConfig().getStartTime();

    FrameSource vp = this.player;
    Bitmap maskBitmap = vp.getFrame(maskTime);

    LogUtil.logVerbose("ddddd", "B2WTransform consumeFrame return " + maskBitmap);

    // A null frame means no new frame, so the previously cached mask is drawn again.
    if (maskBitmap != null) {
      if (this.cachedBitmap != null) {
        BitmapPool.Companion.recycle(this.cachedBitmap);
      }
      this.cachedBitmap = maskBitmap;
    }


    Bitmap fg = cachedBitmap;

    if (fg != null) {
      // Center-crops the video frame to the window's aspect ratio. For a 1080x1920 frame in a
      // 540x540 window the scale is min(2, 3.56) = 2, which gives the source rect (0, 420, 1080,
      // 1500).
      float scale = Math.min((float) vBitmap.getWidth() / rectWindow.width(), (float) vBitmap.getHeight() / rectWindow.height());
      srcRect.set(
              (int) ((vBitmap.getWidth() - rectWindow.width() * scale) / 2),
              (int) ((vBitmap.getHeight() - rectWindow.height() * scale) / 2),
              (int) ((vBitmap.getWidth() + rectWindow.width() * scale) / 2),
              (int) ((vBitmap.getHeight() + rectWindow.height() * scale) / 2)
      );

      // When applyColorMask returns a combined bitmap it is drawn directly; otherwise the blend is
      // done with Porter-Duff modes below.
      Bitmap masked = BitmapEffects.applyColorMask(vBitmap, fg);

      if (masked != null) {
        windowPaint.setXfermode(srcOverMode);
        canvas.drawBitmap(masked, srcRect, rectWindow, windowPaint);
        windowPaint.setXfermode(null);
      } else {
        Bitmap inverted = BitmapEffects.invertColors(fg);

        if (inverted != null) {
          // 创建离屏画布
          if (offscreenCanvas == null) {
            offscreenBitmap = Bitmap.createBitmap(rectWindow.width(), rectWindow.height(), Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
            offscreenRect = new Rect(0, 0, rectWindow.width(), rectWindow.height());
          }

          /**
           * 1.把反色遮罩以 "Multiply" 模式画到窗口上
           * 2.把遮罩以 "SRC" 模式画到离屏画布
           * 3.把视频帧以 "Multiply" 模式叠加到离屏画布
           * 4.把离屏结果以 "ADD" 模式叠加到窗口上
           */

          paint.setXfermode(multiplyMode);
          // For opaque pixels these steps leave window = window * inverted mask + mask * video, so
          // the mask weights the video against what is already drawn.
          canvas.drawBitmap(inverted, null, rectWindow, paint);

          paint.setXfermode(srcMode);
          offscreenCanvas.drawBitmap(fg, null, offscreenRect, paint);

          paint.setXfermode(multiplyMode);
          offscreenCanvas.drawBitmap(vBitmap, srcRect, offscreenRect, paint);

          windowPaint.setXfermode(addMode);
          canvas.drawBitmap(offscreenBitmap, null, rectWindow, windowPaint);
          // Clearing the xfermode returns the caller's paint to normal drawing; the internal paint
          // keeps its last mode, but every use sets a mode first.
          windowPaint.setXfermode(null);

          // The inverted copy is returned to the pool after each draw, while fg stays cached for
          // the next frame.
          BitmapPool.Companion.recycle(inverted);
        }
      }
    }

    Log.e("B2WTransform", "B2WTransform time si " + (System.currentTimeMillis() - startTime));
  }

}
