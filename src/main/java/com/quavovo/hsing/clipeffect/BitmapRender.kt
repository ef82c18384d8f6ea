/*
 * Draws one still image clip onto a canvas, frame by frame. Init creates ImageLoadTask loaders for
 * the image and for an optional mask. Each draw lays the image out, runs the clip animations,
 * paints a "big" or "blur" background fill, and then draws the image centre-cropped or masked.
 * When a transition is active, the transform draws it instead. prepare and release drop the
 * loaders and update rebuilds them, so update must run before draw, which dereferences
 * bitmapHolder with !!. The blur fill is shared between the drawing thread and one coroutine: the
 * coroutine publishes a result in pendingBlur, and drawFill swaps it in.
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
import com.quavovo.hsing.model.Clip
import com.quavovo.hsing.media.frame.BitmapEffects
import com.quavovo.hsing.media.frame.ImageLoadTask
import com.quavovo.hsing.mv.transform.BaseTransform
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.videoedit.RenderParam
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 静态图像渲染器：图片位图加载、动画、蒙版裁剪、背景填充
 */
class BitmapRender(
    clip: Clip,
    param: RenderParam,
    private val imageUri: Uri,
    private val source: Bitmap?,
    private val transform: BaseTransform?,
    use169: Boolean,
    loop: Boolean,
) : ClipEffect(clip, param, use169, loop) {
    /**
     * Must be non-null whenever draw runs, because draw and drawFill use it with !!.
     */
    private var bitmapHolder: ImageLoadTask? = null
    private var maskHolder: ImageLoadTask? = null

    // 模糊背景缓存
    private var blurredBitmap: Bitmap? = null
    /**
     * Kept so that release can cancel a blur that is still running.
     */
    private var blurJob: Job? = null
    /**
     * Set while a background blur runs, so that at most one blur job is started at a time.
     */
    @Volatile
    private var blurring = false
    /**
     * The bitmap the current blur was made from, used to skip blurring the same bitmap again.
     */
    @Volatile
    private var lastSource: Bitmap? = null
    /**
     * A finished blur waiting to be taken over by drawFill on the drawing thread.
     */
    @Volatile
    private var pendingBlur: Bitmap? = null

    /**
     * Starts as the source bitmap; with a mask it becomes the cropped, masked bitmap of the last
     * frame.
     */
    private var current: Bitmap? = null
    private val srcRect = Rect()
    private val dstRect = RectF()
    /**
     * Its alpha is scaled by the paint alpha to darken the fill background.
     */
    private val maskColor = getColorRes(R.color.black_40)

    init {
        current = source
        if (bitmapHolder == null) {
            bitmapHolder = ImageLoadTask(imageUri, source, loop)
        }
        // The mask file is looked up as resourceDir + "/" + imageMask.
        if (maskHolder == null && clip.imageMask.isNullOrEmpty().not()) {
            val maskPath = param.resourceDir + "/" + clip.imageMask!!
            val maskUri = Uri.fromFile(File(maskPath))
            maskHolder = ImageLoadTask(maskUri, null, loop)
        }
    }

    /**
     * Releases everything, including the transform and the mask loader, so update must recreate
     * the loaders before the next draw.
     */
    override fun prepare() {
        super.prepare()
        release()
        bitmapHolder?.cancel()
        bitmapHolder = null
    }

    /**
     * Rebuilds any loader that prepare or release dropped, using the same URIs as init.
     */
    override fun update(time: Long) {
        transform?.syncPlayback(time)
        if (bitmapHolder == null) {
            bitmapHolder = ImageLoadTask(imageUri, source, isLoop)
        }
        if (maskHolder == null && clip.imageMask.isNullOrEmpty().not()) {
            val maskUri = Uri.fromFile(File(renderParam.resourceDir + "/" + clip.imageMask!!))
            maskHolder = ImageLoadTask(maskUri, null, isLoop)
        }
    }

    override fun onTick(time: Long) {
        super.onTick(time)
        // The transform is seeked only for times in [0, endTime - startTime).
        if (time < 0L || time >= renderParam.endTime - renderParam.startTime) {
            return
        }
        transform?.seekToTime(time)
    }

    override fun draw(canvas: Canvas, time: Long) {
        targetRect.set(0, 0, canvas.width, canvas.height)
        val localTime = time - renderParam.startTime
        // Only a local time strictly past the duration is skipped, so the frame at exactly endTime
        // - startTime is still drawn.
        if (localTime > renderParam.endTime - renderParam.startTime) {
            return
        }
        // This returns before saveState, so the save and restore calls stay paired.
        val bitmap = bitmapHolder!!.awaitBitmap() ?: return

        saveState(canvas, paint)
        val isFitCrop = layoutBitmap(targetRect, localTime, bitmap)

        // 应用动画和效果
        if (clip.animations.isNullOrEmpty().not()) {
            for (i in clip.animations.indices) {
                // While isFullAlpha holds, transition animations (isTrans) are skipped and the
                // others still run.
                if (!isFullAlpha || clip.animations[i].isTrans.not()) {
                    updateAnimation(clip.animations[i], localTime, bitmap)
                }
            }
            applyAlpha(canvas, paint, localTime, bitmap)
            // Without fill animation, the fill is drawn after applyAlpha but before
            // applyTransform.
            if (clip.fillAnimateEnabled.not()) {
                drawFill(canvas, bitmap)
            }
            applyTransform(canvas, paint, localTime, bitmap)
        }

        // 绘制填充背景
        if (clip.animations.isNullOrEmpty() || clip.fillAnimateEnabled) {
            drawFill(canvas, bitmap)
        }
        // 居中裁剪的源矩形
        val scale = minOf(
            bitmap.width.toFloat() / rect.width(),
                bitmap.height.toFloat() / rect.height()
        )
        srcRect.set(
            ((bitmap.width - rect.width() * scale) / 2).toInt(),
            ((bitmap.height - rect.height() * scale) / 2).toInt(),
            ((bitmap.width + rect.width() * scale) / 2).toInt(),
            ((bitmap.height + rect.height() * scale) / 2).toInt()
        )

        // 处理蒙版
        val mask = maskHolder?.awaitBitmap()
        if (clip.imageMask.isNullOrEmpty().not() && mask != null) {
            // current is rebuilt when fit-crop. Otherwise it is the loaded bitmap.
            if (isFitCrop) { // 按 srcRect 裁剪图片并缩放到蒙版尺寸
                val scaleMat =
                    Matrix().apply {
                        postScale(mask.width.toFloat() / srcRect.width(), mask.height.toFloat() / srcRect.height())
                    }
                current = Bitmap.createBitmap(
                    bitmap,
                    srcRect.left,
                    srcRect.top,
                    srcRect.width(),
                    srcRect.height(),
                    scaleMat,
                    true
                )
                // If masking returns null, the unmasked crop is drawn.
                val maskedBitmap = BitmapEffects.applyWhiteReserve(current!!, mask)
                if (maskedBitmap != null) {
                    current = maskedBitmap
                }
            } else {
                current = bitmap
            }
            // 转场生效时交由 transform 绘制蒙版处理后的位图
            if (transform != null && transform.config.startTime <= time && transform.config.endTime > time && !isFullAlpha) {
                transform.drawFrame(canvas, rect, paint, time, current!!)
            } else {
                drawInRect(canvas, current!!)
            }
        } else {
            if (transform != null && transform.config.startTime <= time && transform.config.endTime > time && !isFullAlpha) {
                transform.drawFrame(canvas, rect, paint, time, bitmap)
            } else {
                drawInRect(canvas, bitmap)
            }
        }
        restoreState(canvas, paint)
    }

    private fun blurAsync(src: Bitmap) {
        // No new job starts while one runs or when this bitmap was already blurred.
        if (blurring || src == lastSource) return

        blurring = true
        blurJob = GlobalScope.launch {
            val result = withContext(Dispatchers.Default) {
                BitmapEffects.blur(src)
            }
            // A null result leaves lastSource unchanged, so the same bitmap is tried again on the
            // next call.
            result?.let {
                // The old blur is recycled on the drawing thread once its replacement is ready.
                lastSource = src
                pendingBlur = it
            }
            blurring = false
        }
    }

    /**
     * 绘制填充背景：模糊或大图模式
     */
    private fun drawFill(canvas: Canvas, bitmap: Bitmap) {
        // Stretches the image itself over fillRect as the background.
        if (clip.fillType == "big") {
            canvas.drawBitmap(bitmap, null, fillRect, paint)
            if (bitmap != bitmapHolder!!.placeholder) {
                // The alpha is scaled by the paint alpha. For example, a mask alpha of 102 and a
                // paint alpha of 128 give 102*128/255 = 51.
                canvas.drawColor(Color.argb(Color.alpha(maskColor) * paint.alpha / 255, 0, 0, 0))
            }
        } else if (clip.fillType == "blur") {
            // The new blur is taken over here, on the drawing thread, and the old one is recycled.
            pendingBlur?.let {
                blurredBitmap?.recycle()
                blurredBitmap = it
                pendingBlur = null
            }
            if (blurredBitmap != null) {
                canvas.drawBitmap(blurredBitmap!!, null, fillRect, paint)
                blurAsync(bitmap) // 异步更新模糊
            } else {
                // 首次模糊（同步，略耗时但确保有内容）
                blurredBitmap = BitmapEffects.blur(bitmap)
                if (blurredBitmap != null) {
                    lastSource = bitmap
                    canvas.drawBitmap(blurredBitmap!!, null, fillRect, paint)
                }
            }
            if (bitmap != bitmapHolder!!.placeholder) {
                canvas.drawColor(Color.argb(Color.alpha(maskColor) * paint.alpha / 255, 0, 0, 0))
            }
        }
    }

    /**
     * 在 rect 区域绘制图片：有圆角时用 shader 绘制圆角矩形，否则居中裁剪后绘制
     */
    private fun drawInRect(canvas: Canvas, bitmap: Bitmap) {
        // With rounded corners the paint's shader fills the rounded rect. The shader is cleared
        // afterwards so later paint uses are not textured.
        if (corner > 0) {
            dstRect.set(rect)
            paint.shader = shader
            canvas.drawRoundRect(dstRect, corner, corner, paint)
            paint.shader = null
        } else {
            // The same centre-crop as in draw, computed again for the bitmap passed in.
            val scale = minOf(
                bitmap.width.toFloat() / rect.width(),
                bitmap.height.toFloat() / rect.height()
            )
            srcRect.set(
                ((bitmap.width - rect.width() * scale) / 2).toInt(),
                ((bitmap.height - rect.height() * scale) / 2).toInt(),
                ((bitmap.width + rect.width() * scale) / 2).toInt(),
                ((bitmap.height + rect.height() * scale) / 2).toInt()
            )
            canvas.drawBitmap(bitmap, srcRect, rect, paint)
        }
    }
    /**
     * Cancels all loaders and blur work and drops their references; update recreates the loaders.
     */
    override fun release() {
        transform?.release()
        blurJob?.cancel()
        bitmapHolder?.cancel()
        bitmapHolder = null
        maskHolder?.cancel()
        maskHolder = null
        blurring = false
        lastSource = null
        pendingBlur = null
        blurredBitmap = null
    }
}
