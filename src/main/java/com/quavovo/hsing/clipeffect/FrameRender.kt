/*
 * Draws one video clip onto a canvas on each draw call. The decoder returns the frame for the
 * clip-relative time, and the frame is laid out and animated. A background may then be drawn as a
 * darkened or blurred copy, and an image mask may be applied. The result goes to the transform
 * effect while it is active, and otherwise is drawn centre-cropped. The blur runs in a coroutine
 * and is handed back through pendingBlur. update and onTick move the decoder, and draw only pulls
 * the frame at the requested time.
 */
package com.quavovo.hsing.clipeffect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import com.valtemex.hsing.R
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.model.Clip
import com.quavovo.hsing.videoedit.RenderParam
import com.quavovo.hsing.media.frame.BitmapEffects
import com.quavovo.hsing.media.frame.FrameVideoHelper
import com.quavovo.hsing.media.frame.ImageLoadTask
import com.quavovo.hsing.mv.transform.BaseTransform
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FrameRender(clip: Clip, renderParam: RenderParam, videoPath: String, private val rawFrame: Bitmap?,
                  private val effect: BaseTransform?, outside: Boolean, isOriginPath: Boolean) :
    ClipEffect(clip, renderParam, outside, isOriginPath) {

    /**
     * Keeps the last decoded frame, so a draw where the decoder returns nothing repeats the
     * previous frame.
     */
    private var currentFrame: Bitmap? = rawFrame
    /**
     * Starts as rawFrame and is reused unchanged when layoutBitmap reports no crop.
     */
    private var maskedFrame: Bitmap? = rawFrame

    private var maskLoadTask: ImageLoadTask? = null

    private val maskColor: Int = getColorRes(R.color.black_40)

    private val frameRect: Rect = Rect()
    private val dstRectF = RectF()
    private var decoder: FrameVideoHelper? = FrameVideoHelper(videoPath, clip.frameFps, true, isOriginPath)
    private var blurredFrame: Bitmap? = null
    private var blurSource: Bitmap? = null
    private var blurJob: Job? = null
    /**
     * Allows only one blur job at a time. It is volatile because the coroutine clears it off the
     * render thread.
     */
    @Volatile
    private var blurring = false
    @Volatile
    private var pendingBlur: Pair<Bitmap, Bitmap>? = null

    init {
        // The mask path is relative to resourceDir and is only set up when the clip names a mask.
        if (maskLoadTask == null && !clip.imageMask.isNullOrEmpty()) {
            val url = "${renderParam.resourceDir}/${clip.imageMask!!}"
            val uri = Uri.fromFile(File(url))
            maskLoadTask = ImageLoadTask(uri, null, isOriginPath)
        }
    }

    private fun blur(frame: Bitmap) {
        // Skips the request when a job is running or when this frame equals the last blurred
        // source.
        if (!blurring && frame != blurSource) {
            blurring = true
            blurJob = GlobalScope.launch {
                val blurred = withContext(Dispatchers.Default) {
                    BitmapEffects.blur(frame)
                }
                blurred?.let {
                    // The result is handed to the render thread, which swaps it in before drawing.
                    pendingBlur = it to frame
                }
                // Reset even when blur returns null, so the next draw can try again.
                blurring = false
            }
        }
    }

    private fun drawFill(canvas: Canvas, frame: Bitmap) {
        when (clip.fillType) {
            "big" -> {
                canvas.drawBitmap(frame, null, fillRect, paint)
                // Scales the mask's alpha by the paint alpha, for example 100 * 255 / 255 = 100,
                // or 100 * 128 / 255 = 50.
                val alpha = Color.alpha(maskColor) * paint.alpha / 255
                canvas.drawColor(Color.argb(alpha, 0, 0, 0))
            }

            "blur" -> {
                // The swap happens here on the draw path, and the previous blurred bitmap is
                // recycled before it is replaced.
                pendingBlur?.let { (blurred, source) ->
                    pendingBlur = null
                    blurredFrame?.recycle()
                    blurredFrame = blurred
                    blurSource = source
                }
                blurredFrame?.let {
                    canvas.drawBitmap(it, null, fillRect, paint)
                }
                // Requested after drawing, so the blur on screen lags the current frame by at
                // least one draw.
                blur(frame)
            }
        }
    }

    private fun drawFrame(canvas: Canvas, frame: Bitmap) {
        // With a positive corner radius, the base class shader paints a rounded rect. Otherwise
        // the frame is centre-cropped to rect's aspect.
        corner.takeIf { it > 0 }?.let {
            dstRectF.set(rect)
            paint.shader = shader
            canvas.drawRoundRect(dstRectF, it, it, paint)
            paint.shader = null
        } ?: run {
            // For a 1920x1080 frame and a 1080x1080 rect, ratio is min(1.78, 1) = 1 and dx is 840,
            // so frameRect is (420, 0, 1500, 1080).
            val ratio = min(frame.width.toFloat() / rect.width(), frame.height.toFloat() / rect.height())
            val dx = frame.width - rect.width() * ratio
            val dy = frame.height - rect.height() * ratio
            frameRect.set(
                (dx / 2).toInt(), (dy / 2).toInt(),
                ((frame.width + rect.width() * ratio) / 2).toInt(),
                ((frame.height + rect.height() * ratio) / 2).toInt()
            )
            canvas.drawBitmap(frame, frameRect, rect, paint)
        }
    }

    override fun prepare() {
        super.prepare()
        // Calling release after super.prepare clears frames and the blur job left from an earlier
        // run.
        release()
    }

    override fun release() {
        effect?.release()
        // Re-prepares the decoder instead of dropping it, so the clip can be drawn again after
        // release.
        decoder?.prepare()
        blurJob?.cancel()
        currentFrame = null
        blurSource = null
        blurredFrame = null
    }

    override fun update(playTime: Long) {
        effect?.syncPlayback(playTime)
        val videoDur = decoder?.getDuration() ?: -1L
        // Before the clip starts, a decoder reporting over 100 ms of video is parked at 0 so the
        // first frame is ready.
        if (playTime < renderParam.startTime && videoDur > 100) {
            decoder?.seekTo(0)
        } else {
            decoder?.advanceTo(playTime)
        }
    }

    override fun draw(canvas: Canvas, time: Long) {
        targetRect.set(0, 0, canvas.width, canvas.height)
        // 这里要用当前时间的来计算裁帧的序号
        val clipTime = time - renderParam.startTime
        // A null result keeps currentFrame as it was.
        decoder!!.getFrame(clipTime)?.let {
            currentFrame = it
        }
        currentFrame?.let { frame ->
            saveState(canvas, paint)
            // 这个地方不能用time提前计算 只能用 clipTime 计算
            val crop = layoutBitmap(targetRect, clipTime, frame)
            clip.animations?.takeIf {
                it.isNotEmpty()
            }?.let {
                it.forEach { anim ->
                    if (!isFullAlpha() && anim.isTrans) {
                        updateAnimation(anim, clipTime, frame)
                    }
                }
                applyAlpha(canvas, paint, clipTime, frame)
                // Without this flag the fill is drawn before applyTransform and stays still. With
                // it, the fill is drawn afterwards, and it is the only fill drawn when there are
                // no animations.
                if (!clip.fillAnimateEnabled) {
                    drawFill(canvas, frame)
                }
                applyTransform(canvas, paint, clipTime, frame)
            }
            if (clip.fillAnimateEnabled) {
                drawFill(canvas, frame)
            }
            // Same centre-crop as drawFrame, recomputed here because the mask cut needs frameRect.
            val ratio = min(frame.width.toFloat() / rect.width(), frame.height.toFloat() / rect.height())
            val dx = frame.width - rect.width() * ratio
            val dy = frame.height - rect.height() * ratio
            frameRect.set(
                (dx / 2).toInt(), (dy / 2).toInt(),
                ((frame.width + rect.width() * ratio) / 2).toInt(),
                ((frame.height + rect.height() * ratio) / 2).toInt()
            )
            val maskBitmap = maskLoadTask?.awaitBitmap()
            val targetBitmap = if (!clip.imageMask.isNullOrEmpty() && maskBitmap != null) {
                // With no crop, the earlier maskedFrame is reused, which is rawFrame until a crop
                // has occurred.
                if (crop) {
                    val matrix = Matrix().apply {
                        // Scales the cut region to the mask's size so that applyWhiteReserve gets
                        // matching dimensions.
                        postScale(
                            maskBitmap.width.toFloat() / frameRect.width(),
                            maskBitmap.height.toFloat() / frameRect.height()
                        )
                    }
                    maskedFrame = Bitmap.createBitmap(
                        frame,
                        frameRect.left, frameRect.top, frameRect.width(), frameRect.height(),
                        matrix, true
                    )
                    BitmapEffects.applyWhiteReserve(maskedFrame!!, maskBitmap)?.let {
                        maskedFrame = it
                    }
                }
                maskedFrame!!
            } else {
                frame
            }
            // The effect runs only inside its [startTime, endTime) window in absolute time and
            // only when isFullAlpha is false.
            if (effect != null && effect.config.startTime <= time
                && effect.config.endTime > time && !isFullAlpha()) {
                effect.drawFrame(canvas, rect, paint, time, targetBitmap)
            } else {
                drawFrame(canvas, targetBitmap)
            }
            restoreState(canvas, paint)
        }
    }

    override fun onTick(time: Long) {
        super.onTick(time)
        // time is clip-relative here, so seeks happen only within [0, endTime - startTime).
        if (time in 0..<(renderParam.endTime - renderParam.startTime)) {
            decoder!!.seekTo(time)
            effect?.seekToTime(time)
        }
    }
}
