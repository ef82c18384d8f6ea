/*
 * Draws one video clip onto a Canvas at a given timeline time. Frames come from a FrameSource, or
 * from a supplied bitmap while no source exists. The source is a FrameCacheReader over a local
 * path, a reader created once a remote video has downloaded, or the H264 helper from
 * MvH264FilesInfo. Each draw picks a frame and recycles the previous one into BitmapPool. It
 * paints an optional "big" or "blur" background fill, then draws the frame center-cropped into
 * rect, through an image mask and the active transform when present. update and onTick keep the
 * source and transform in step with playback.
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
import com.quavovo.hsing.model.MvH264FilesInfo
import com.quavovo.hsing.ui.recorded.material.MaterialResManager
import com.quavovo.hsing.videoedit.RenderParam
import com.quavovo.hsing.media.frame.BitmapEffects
import com.quavovo.hsing.media.frame.BitmapPool
import com.quavovo.hsing.media.frame.FrameCacheReader
import com.quavovo.hsing.media.frame.H264FrameReader
import com.quavovo.hsing.media.frame.ImageLoadTask
import com.quavovo.hsing.mv.transform.BaseTransform
import com.quavovo.hsing.video.render.callback.FrameSource
import com.quavovo.hsing.utils.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoClipRender : ClipEffect {
    private var currentFrame: Bitmap? = null
    private var maskFrame: Bitmap? = null
    /**
     * Last blurred background; drawFill reuses it for looping clips while a newer blur is
     * computed.
     */
    private var blurFrame: Bitmap? = null
    /**
     * Bitmap being blurred in the background; draw checks it so that frame is not recycled into
     * BitmapPool while the job still reads it.
     */
    private var blurSource: Bitmap? = null
    /**
     * True while a background blur runs; startBlur returns early on it, so at most one blur job is
     * in flight.
     */
    private var blurring = false
    private var blurJob: Job? = null
    /**
     * Despite its name, holds a source sub-rectangle of the frame: the centered crop whose aspect
     * matches rect.
     */
    private val destRect = Rect()
    private val roundRect = RectF()

    private var shadeColor = getColorRes(R.color.black_40)
    private var maskRender: ImageLoadTask? = null

    /**
     * Blurs off the caller's thread on Dispatchers.Default; a null result keeps the previous
     * blurFrame, and a source equal to the one already pending is skipped.
     */
    private fun startBlur(source: Bitmap) {
        if (blurring) return
        if (source == blurSource) return
        blurring = true
        blurSource = source
        blurJob = GlobalScope.launch {
            val result = withContext(Dispatchers.Default) {
                BitmapEffects.blur(source)
            }
            if (result != null) blurFrame = result
            blurSource = null
            blurring = false
        }
    }

    /**
     * Volatile so the reader assigned inside the download coroutine is seen by threads that later
     * read it.
     */
    @Volatile
    private var player: FrameSource? = null
    private var effect: BaseTransform? = null
    /**
     * Drawn whenever player is null, for example until a remote video finishes downloading.
     */
    private var fallbackFrame: Bitmap? = null
    constructor(clip: Clip,param: RenderParam,path:String,transform:BaseTransform?,flip:Boolean,bitmap: Bitmap? = null,reset: Boolean=true,shouldPlay:Boolean=false):super(clip,param,flip,reset,shouldPlay) {
        if (isFullAlpha) {
            update(0)
            LogUtil.logVerbose("normal render ","prepare")
        }
        // A null or empty imageMask leaves maskRender null, and draw then skips masking; otherwise
        // the mask file is resolved under renderParam.resourceDir.
        if (maskRender == null) {
            val mask = clip.imageMask
            if (mask != null && mask.isNotEmpty()) {
                val root = renderParam.resourceDir
                val file = Uri.fromFile(File("${root}/$mask"))
                maskRender = ImageLoadTask(file, null,isLoop)
            }
        }
        // For paths starting with "http", player stays null, and fallbackFrame is shown until the
        // download completes.
        if (path.startsWith("http")) {
            downloadVideo(path)
        } else {
            player = FrameCacheReader(path,true, reset)
        }
        fallbackFrame = bitmap
        effect = transform
    }

    private fun downloadVideo(url: String) {
        // If the download yields no existing file, player is never set and only the fallback is
        // drawn. This reader gets isLoop as its third argument, while the local-path reader gets
        // reset.
        GlobalScope.launch(Dispatchers.Main) {
            val f = MaterialResManager.downloadOfficialTemplate(url)
            if (f != null && f.exists()) {
                player = FrameCacheReader(f.path,true, isLoop)
                player?.prepare()
            }
        }
    }

    /**
     * The shared H264 helper is the frame source here, and no fallback bitmap is given.
     */
    constructor(clip: Clip,param: RenderParam,info: MvH264FilesInfo,transform:BaseTransform?,flip:Boolean,reset: Boolean,shouldPlay:Boolean):super(clip,param,flip,reset,shouldPlay){
        if (isFullAlpha) {
            update(0)
            LogUtil.logVerbose("normal render ","prepare")
        }
        if (maskRender == null) {
            val mask = clip.imageMask
            if (mask != null && mask.isNotEmpty()) {
                val root = renderParam.resourceDir
                val file = Uri.fromFile(File("${root}/$mask"))
                maskRender = ImageLoadTask(file, null,isLoop)
            }
        }
        player = info.mHelper
        effect = transform
    }

    override fun prepare() {
        super.prepare()
        // Cached frames are dropped on prepare. An H264FrameReader comes from MvH264FilesInfo and
        // is never prepared or released by this class.
        dropFrames()
        if(player !is H264FrameReader){
            player?.prepare()
        }
    }

    override fun release() {
        dropFrames()
        if(player !is H264FrameReader){
            player?.release()
        }
    }

    /**
     * Cancelling the job and clearing blurring lets a fresh blur start after prepare.
     */
    private fun dropFrames() {
        effect?.release()
        blurJob?.cancel()
        blurring = false
        currentFrame = null
        blurSource = null
        blurFrame = null
    }

    /**
     * Before the clip's startTime the source is held at its start: startTime 2000 and progress 500
     * with duration 5000 give seekTo(0). A null player yields duration -1, which takes the
     * advanceTo branch as a no-op.
     */
    override fun update(progress:Long) {
        effect?.syncPlayback(progress)
        val duration = player?.getDuration()?:-1L
        if(progress<renderParam.startTime&&duration>100){
            player?.seekTo(0)
        }else{
            player?.advanceTo(progress)
        }
    }

    override fun draw(canvas: Canvas, time: Long) {
        targetRect.set(0,0,canvas.width,canvas.height)
        // clipTime is relative to the clip start, and past the clip's length nothing is drawn:
        // start 1000, end 4000 and time 5200 give 4200 > 3000.
        val clipTime = (time - renderParam.startTime)
        if(clipTime>(renderParam.endTime-renderParam.startTime)){
            return
        }
        val p = player
        val temp = when {
            p == null -> fallbackFrame
            else -> p.getFrame(clipTime)
        }
        val usedFallback = temp == fallbackFrame
        // A null frame keeps the previous currentFrame, so the last picture is redrawn.
        if (temp != null) {
            val previous = currentFrame
            // The old frame goes back to BitmapPool unless it is the fallback bitmap or the source
            // of a running blur.
            if (previous != null && previous != fallbackFrame && previous != blurSource) {
                LogUtil.logVerbose("blur2", "release $previous")
                BitmapPool.recycle(previous)
            }
            currentFrame = temp
        }
        val cur = currentFrame
        if(cur != null){

            saveState(canvas,paint)
            val fill = layoutBitmap(targetRect,clipTime,cur)
            // The 16:9 setting wins when isUse169 is on and rect169 exists; otherwise the clip's
            // own setting applies.
            val fillAnimateEnabled = clip.rect169?.let { if(isUse169)it.fillAnimateEnabled else clip.fillAnimateEnabled }?:clip.fillAnimateEnabled
            val animations = clip.animations
            // A non-animated fill is drawn before applyTransform so the background stays still. An
            // animated fill, or any fill without animations, is drawn by the check below.
            if(animations!=null&&animations.isNotEmpty()){
                for (i in 0 until animations.size){
                    if(!isFullAlpha&&animations[i].isTrans){
                        updateAnimation(animations[i], clipTime,cur)
                    }
                }
                applyAlpha(canvas,paint,clipTime,cur)
                if(!fillAnimateEnabled)drawFill(canvas, cur)
                applyTransform(canvas,paint,clipTime,cur)
            }
            if(animations==null||animations.isEmpty()||fillAnimateEnabled)drawFill(canvas, cur)

            // Centered crop matching rect's aspect: a 1920x1080 frame and a 1000x1000 rect give
            // scale min(1.92, 1.08) = 1.08 and source (420, 0, 1500, 1080).
            val temp3 = kotlin.math.min(cur.width.toFloat()/rect.width(),cur.height.toFloat()/rect.height())
            val x3 = (cur.width-rect.width()*temp3)/2
            val y3 = (cur.height-rect.height()*temp3)/2
            val x4 = (cur.width+rect.width()*temp3)/2
            val y4 = (cur.height+rect.height()*temp3)/2
            destRect.set(x3.toInt(), y3.toInt(), x4.toInt(), y4.toInt())

            val mask = maskRender?.awaitBitmap()
            // Masking happens only when imageMask is non-empty and the mask bitmap is available;
            // otherwise the plain frame is drawn.
            if (clip.imageMask != null
                && clip.imageMask?.isNotEmpty() == true
                && mask != null) {
                // When layoutBitmap reports fill, maskFrame is rebuilt from this frame; otherwise
                // the maskFrame from an earlier draw is reused.
                if(fill){
                    // Crop the visible part of the frame, scaled to the mask size
                    val x = destRect.left
                    val y = destRect.top
                    val w = destRect.width()
                    val h = destRect.height()
                    val matrix = Matrix()
                    matrix.postScale(
                        mask.width.toFloat() / destRect.width(),
                        mask.height.toFloat() / destRect.height()
                    )
                    maskFrame = Bitmap.createBitmap(cur, x, y, w, h, matrix, true)
                    // A null result from applyWhiteReserve keeps the scaled crop as maskFrame.
                    BitmapEffects.applyWhiteReserve(maskFrame!!,mask)?.let { maskFrame = it }
                }
                val effect = effect
                // The transform draws only inside its config window, which is compared against
                // absolute time rather than clipTime, and never when isFullAlpha.
                if(effect!=null&&effect.config.startTime<=time&&effect.config.endTime>time&&!isFullAlpha){
                    effect.drawFrame(canvas, rect, paint, time, maskFrame!!)
                }else{
                    drawFitted(canvas,maskFrame!!)
                }
            }else{
                val effect = effect
                if(effect!=null&&effect.config.startTime<=time&&effect.config.endTime>time&&!isFullAlpha){
                    effect.drawFrame(canvas, rect, paint, time, cur)
                }else{
                    drawFitted(canvas,cur)
                }
            }

            restoreState(canvas,paint)
        }
    }
    /**
     * With corner > 0 the round rect is painted through the inherited shader, which is cleared
     * afterwards so later uses of paint are plain. Otherwise the same centered crop as in draw is
     * mapped onto rect.
     */
    private fun drawFitted(canvas: Canvas,bitmap: Bitmap){
        if(corner>0){
            roundRect.set(rect)
            paint.shader = shader
            canvas.drawRoundRect(roundRect,corner.toFloat(),corner.toFloat(),paint)
            paint.shader = null
        }else{
            val temp = kotlin.math.min(bitmap.width.toFloat()/rect.width(),bitmap.height.toFloat()/rect.height())
            val x = (bitmap.width-rect.width()*temp)/2
            val y = (bitmap.height-rect.height()*temp)/2
            val x2 = (bitmap.width+rect.width()*temp)/2
            val y2 = (bitmap.height+rect.height()*temp)/2
            destRect.set(x.toInt(), y.toInt(), x2.toInt(), y2.toInt())
            canvas.drawBitmap(bitmap, destRect, rect, paint)
        }
    }
    /**
     * Only "big" and "blur" paint anything. Both end with a black overlay whose alpha is
     * shadeColor's alpha scaled by paint.alpha: 102 and 128 give 102*128/255 = 51 in integer math.
     */
    private fun drawFill(canvas: Canvas,bitmap: Bitmap){
        val rect169 = clip.rect169
        val fillType = if (isUse169 && rect169 != null) rect169.fillType else clip.fillType
        if(fillType == "big"){
            canvas.drawBitmap(bitmap, null, fillRect, paint)
            canvas.drawColor(Color.argb((Color.alpha(shadeColor) * paint.alpha / 255), 0, 0, 0))
        }else if(fillType == "blur"){
            val blur = blurFrame
            // Looping clips draw the cached blur and refresh it asynchronously from the current
            // frame. Otherwise each frame is blurred synchronously, and a null result draws no
            // background.
            if (blur != null && isLoop) {
                canvas.drawBitmap(blur, null, fillRect, paint)
                startBlur(bitmap)
            } else {
                val result = BitmapEffects.blur(bitmap)
                blurFrame = result
                if (result != null) {
                    canvas.drawBitmap(result, null, fillRect, paint)
                }
            }
            canvas.drawColor(Color.argb((Color.alpha(shadeColor) * paint.alpha / 255), 0, 0, 0))
        }
    }
    /**
     * Seeks only for progress in [0, end - start): with start 1000 and end 4000, progress 3000 is
     * ignored.
     */
    override fun onTick(progress: Long) {
        super.onTick(progress)
        if(progress>=0&&progress<(renderParam.endTime-renderParam.startTime)){
            player?.seekTo(progress)
            effect?.seekToTime(progress)
        }
    }
}
