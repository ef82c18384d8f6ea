/*
 * Draws a closing tail frame onto a canvas: a full-canvas background, a centred watermark near the
 * bottom, a faint rounded bubble at mid-height with a search icon and the uid text, share text
 * stacked above the bubble, and a circular avatar above that. update starts asynchronous Glide
 * loads that fill the four bitmap fields. draw uses whichever bitmaps are set and, when not
 * looping, first loads any missing one synchronously. All sizes are fractions of canvas width over
 * 360, and everything fades in over the first 1000 ms after renderParam.startTime.
 */
package com.quavovo.hsing.clipeffect

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.Clip
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.videoedit.RenderParam

/**
 * avatar is handed to Glide as a load source; shareInfo and uidStr are drawn as text, and an empty
 * one skips its part of the layout.
 */
class TailRenderer(clip: Clip, param: RenderParam, private val avatar: String, private val shareInfo: String,
                   private val uidStr: String, appName: String, isLoop: Boolean): ClipEffect(clip, param, false, isLoop) {

    /**
     * Each bitmap is set by update's callbacks or by draw's synchronous fallback; while it is
     * null, draw skips that element.
     */
    private var tailBitmap: Bitmap? = null
    private var avatarBitmap: Bitmap? = null
    private var watermarkBitmap: Bitmap? = null
    private var searchIconBitmap: Bitmap? = null
    /**
     * These rects are reused on every frame and are fully overwritten before each use.
     */
    private val bgRect: Rect = Rect()
    private val avatarRectF: RectF = RectF()
    private val watermarkRect: Rect = Rect()
    private val bubbleRectF: RectF = RectF()
    private val searchIconRect: Rect = Rect()
    private val uidTextBounds: Rect = Rect()
    private val shareInfoBounds: Rect = Rect()
    /**
     * Cached from the canvas of the latest draw call and used by the layout arithmetic below.
     */
    private var canvasWidth: Int=0
    private var canvasHeight: Int=0

    /**
     * Every call queues all four loads again, and results arrive later through onResourceReady;
     * exceptions thrown while queuing are only printed.
     */
    override fun update(time: Long) {
        try {
            Glide.with(HSingApplication.getInstance()).asBitmap().load(R.drawable.bg_template_video_tail)
                    .into(object : CustomTarget<Bitmap>() {
                        // An empty onLoadCleared means the field keeps its last bitmap even after
                        // Glide clears the target.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            tailBitmap = resource
                        }
                    })
            Glide.with(HSingApplication.getInstance()).asBitmap().load(R.drawable.watermark)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            watermarkBitmap = resource

                        }
                    })
            Glide.with(HSingApplication.getInstance()).asBitmap().load(R.drawable.ic_search4)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            searchIconBitmap = resource
                        }
                    })
            Glide.with(HSingApplication.getInstance()).asBitmap().load(avatar).placeholder(R.drawable.login_ic_hp_nor)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            avatarBitmap = resource
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun draw(canvas: Canvas, time: Long) {
        // Milliseconds since this effect's start; it drives the fade.
        var localTime = time - renderParam.startTime

        canvasWidth = canvas.width
        canvasHeight = canvas.height

        // Saved so the end of draw can restore the paint after the colour, size, alpha and shader
        // changes made below.
        val color = paint.color
        val textSize = paint.textSize
        val savedAlpha = paint.alpha

        paint.isAntiAlias = true
        paint.isDither = true

        var p = 1.0f

        // fade in over the first second
        if (localTime > 1000) {
            p = 1f
        } else {
            // The fade ramps linearly: at localTime 250, p is 0.25 and alpha is 63.
            p = (localTime).toFloat() / 1000f
        }
        var alpha = (255 * p).toInt()
        paint.alpha =  alpha

        LogUtil.logVerbose(TailRenderer::class.java.name,"alpha: $alpha, time: $localTime")



        // This is the fallback when the async load has not delivered; submit().get() blocks the
        // calling thread until the bitmap arrives, and a failure just leaves the element out for
        // this frame.
        if (tailBitmap == null && !isLoop) {
            try {
                Log.e("TailRender","thread = ${Thread.currentThread()}")
                tailBitmap = Glide.with(HSingApplication.getInstance()).asBitmap().load(R.drawable.bg_template_video_tail)
                        .submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (tailBitmap != null) {
            // The background is stretched to the whole canvas, ignoring its aspect ratio.
            bgRect.set(0, 0, canvas.width, canvas.height)
            paint.color = Color.WHITE
            paint.alpha = alpha
            canvas.drawBitmap(tailBitmap!!, null, bgRect, paint)
        }

        if (watermarkBitmap == null && !isLoop) {
            try {
                Log.e("TailRender","thread = ${Thread.currentThread()}")
                watermarkBitmap = Glide.with(HSingApplication.getInstance()).asBitmap().load(R.drawable.watermark)
                        .submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (watermarkBitmap != null) {
            // Height is 31/360 of canvas width, and width follows the bitmap's aspect ratio. For a
            // 720x1280 canvas and a 200x50 bitmap, that gives height 62, width 248, left 236 and
            // top 1280-96-62 = 1122.
            val watermarkHeight = canvas.width * 31 / 360
            val watermarkWidth = (watermarkBitmap!!.width * watermarkHeight).toFloat() / watermarkBitmap!!.height
            val watermarkLeft = (canvasWidth - watermarkWidth) / 2
            val watermarkTop = canvasHeight - canvasWidth * 48 / 360 - watermarkHeight

            watermarkRect.set(watermarkLeft.toInt(), watermarkTop, (watermarkLeft + watermarkWidth.toInt()).toInt(), watermarkTop + watermarkHeight)

            paint.color = Color.WHITE
            paint.alpha = alpha

            canvas.drawBitmap(watermarkBitmap!!, null, watermarkRect, paint)
        }

        // The bubble is 302/360 of width wide and 40/360 tall, centred on the canvas; for 720x1280
        // that is 58,600 to 662,680.
        bubbleRectF.set((canvasWidth - canvasWidth * 302 / 360.0f) / 2.0f,
                (canvasHeight - canvasWidth * 40 / 360.0f) / 2.0f,
                (canvasWidth + canvasWidth * 302 / 360.0f) / 2.0f,
                (canvasHeight + canvasWidth * 40 / 360.0f) / 2.0f)
        // The bubble's own alpha peaks at 30 and scales with p, apart from the alpha used for the
        // other elements.
        paint.color = Color.argb((30 * p).toInt(), 209, 208, 228)
        canvas.drawRoundRect(bubbleRectF, ScreenUtil.dpToPxFloat(4f), ScreenUtil.dpToPxFloat(4f), paint)

        if (searchIconBitmap == null && !isLoop) {
            try {
                searchIconBitmap = Glide.with(HSingApplication.getInstance()).asBitmap().load(R.drawable.ic_search4)
                        .submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (searchIconBitmap != null) {
            // The icon is a square 27/360 of width, inset 12/360 from the left edge, or from the
            // right edge for RTL languages, and 7/360 below the bubble top; at width 720, LTR
            // gives left 82, top 614 and size 54.
            val left = if (!UrlConfig.isRtlLanguage()) {
                bubbleRectF.left + canvasWidth * 12 / 360
            } else {
                bubbleRectF.right - canvasWidth * 12 / 360 - canvasWidth * 27 / 360
            }
            val iconLeft = left.toInt()
            val iconTop = (bubbleRectF.top + canvasWidth * 7 / 360).toInt()
            searchIconRect.set(iconLeft, iconTop,
                    canvasWidth * 27 / 360 + iconLeft, canvasWidth * 27 / 360 + iconTop)
            paint.color = Color.WHITE
            paint.alpha = alpha
            canvas.drawBitmap(searchIconBitmap!!, null, searchIconRect, paint)
        }

        if (uidStr.length != 0) {
            paint.color = Color.WHITE
            paint.alpha = alpha
            paint.textSize = (canvas.width * 14 / 360.0f)
            paint.getTextBounds(uidStr, 0, uidStr.length, uidTextBounds)
            paint.textAlign = Paint.Align.CENTER
            // The baseline sits half the spare bubble height above the bubble bottom. With an
            // 80-tall bubble and 20-tall text bounds, it lands 30 px above the bottom.
            canvas.drawText(uidStr, canvasWidth.toFloat() / 2.0f, bubbleRectF.bottom - (bubbleRectF.height() - uidTextBounds.height()) / 2.0f, paint)
        }

        // This is the y the avatar is stacked upward from; it stays 0 when shareInfo is empty.
        var backgroundTop = 0

        if (shareInfo.length != 0) {
            paint.color = Color.WHITE
            paint.alpha = alpha
            paint.textSize = (canvas.width * 17 / 360.0f)
            paint.getTextBounds(shareInfo, 0, shareInfo.length, shareInfoBounds)
            paint.textAlign = Paint.Align.CENTER
            // The text wraps past 260/360 of width; the first baseline is 34/360 above the bubble
            // and lines are spaced 8/360 apart.
            val maxWidth = 260 * canvasWidth / 360
            val space = 8 * canvasWidth / 360
            var shareInfoTop = bubbleRectF.top - 34 * canvasWidth / 360
            if (shareInfoBounds.width() > maxWidth) {
                // The split point is proportional to the overflow: 20 chars measuring 800 px
                // against a 520 px limit give index 13. The first 13 chars go on the upper
                // baseline and the rest on the lower one.
                val index = shareInfo.length * maxWidth / shareInfoBounds.width()
                val line2 = shareInfo.substring(0, index)
                val line1 = shareInfo.substring(index)
                canvas.drawText(line1, canvasWidth.toFloat() / 2.0f, shareInfoTop, paint)
                canvas.drawText(line2, canvasWidth.toFloat() / 2.0f, shareInfoTop - shareInfoBounds.height() - space, paint)
                // Moving up two line heights plus two spaces leaves room above both lines; a
                // single line moves up by one height and one space.
                shareInfoTop -= (shareInfoBounds.height() * 2)
                backgroundTop = (shareInfoTop - space * 2).toInt()
            } else {
                canvas.drawText(shareInfo, canvasWidth.toFloat() / 2.0f, shareInfoTop, paint)
                shareInfoTop -= shareInfoBounds.height()
                backgroundTop = (shareInfoTop - space).toInt()
            }
        }

        if (avatarBitmap == null && !isLoop) {
            try {
                avatarBitmap = Glide.with(HSingApplication.getInstance()).asBitmap().load(avatar)
                        .submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (avatarBitmap != null) {
            // The avatar is a square 86/360 of width, centred horizontally, whose bottom is 19/360
            // above backgroundTop.
            val width = canvasWidth * 86 / 360.0f
            val bitmap = avatarBitmap!!
            val bottom = backgroundTop - canvasWidth * 19 / 360.0f
            avatarRectF.set((canvasWidth.toFloat() - width) / 2.0f, bottom - width, (canvasWidth.toFloat() + width) / 2.0f, bottom)

            paint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).also {
                val matrix = Matrix()
                // The shader matrix scales the bitmap so its shorter side equals the avatar width,
                // then shifts it so the centred square crop lands on the rect. For a 300x200
                // bitmap and width 172, the scale is 0.86 and x shifts by left-43.
                val cropLen = bitmap.width.coerceAtMost(bitmap.height)
                matrix.postScale(avatarRectF.width() / cropLen, avatarRectF.width() / cropLen)
                matrix.postTranslate(avatarRectF.left - (bitmap.width - cropLen) * avatarRectF.width() / cropLen / 2f, avatarRectF.top - (bitmap.height - cropLen) * avatarRectF.width() / cropLen / 2f)
                it.setLocalMatrix(matrix)
            }

            // A corner radius equal to the full width clamps to a circle.
            canvas.drawRoundRect(avatarRectF, width, width, paint)
        }

        // The paint goes back to its saved colour, size and alpha, and the shader is cleared; the
        // anti-alias, dither and text-align changes stay.
        paint.textSize = textSize
        paint.color = color
        paint.shader = null
        paint.alpha = savedAlpha


    }

    /**
     * Nothing is freed here; the bitmap fields keep their references.
     */
    override fun release() {

    }
}
