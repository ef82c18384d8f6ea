/*
 * Wraps an SVGA player view so that a single url decides what it shows. Urls ending in .svga are
 * decoded by the shared SVGAParser, from a cached local file when one exists and otherwise from
 * the network. Urls ending in .gif go through Glide, and any other url goes to the app ImageLoader
 * with this view as its UrlCallback. Each load records loadUrl first, and most asynchronous
 * callbacks compare their own url with loadUrl, so results of superseded requests are dropped. The
 * loaded, loading and needResumeAnim flags tie loads to window attachment, and generalLoad chooses
 * whether a reattach reruns loadSvga or loadAssetSvga.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAParser.ParseCompletion
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.utils.AvatarFrameManager
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.StoppableTask
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.utils.image.loader.ImageStrategy
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.net.URL

/**
 * 管理SVGAImageView图片加载的封装类
 */
class WrapSVGAImageView : SVGAImageView, ImageStrategy.UrlCallback {
    /**
     * 加载资源的url
     */
    var loadUrl: String? = null
        private set
    /**
     * Placeholder drawable resource, where 0 means none. Only loadSvga assigns it, so asset loads
     * reuse whatever value the last loadSvga call left.
     */
    private var placeholderRes = 0
    private var loadCallback: LoadCallback? = null
    /**
     * 重新attach时是否需要恢复加载动画
     */
    private var needResumeAnim = false
    /**
     * True once content for loadUrl is on screen. It is cleared on failure, on reset and on every
     * detach, so the "already playing" shortcut in the load methods does not skip a reload after
     * reattach.
     */
    private var loaded = false
    /**
     * True while loadSvgaFromSource waits on the parser. loadSvga uses it together with loadUrl to
     * ignore repeated requests for the url being decoded.
     */
    private var loading = false
    /**
     * Glide target of the latest gif load. It is cancelled at the start of the next loadSvga so
     * that a late gif result cannot overwrite a newer one.
     */
    private var glideTarget: CustomTarget<Drawable>? = null
    /**
     * 是否是通用场景，即理论上是远程资源url; 否则，asset资源
     */
    private var generalLoad = true

    /**
     * 为true时，detach后重新attach总会恢复加载
     */
    private var stepToFirst: Boolean = false

    /**
     * 是否响应 attach/detach 状态改变
     */
    private var attachDetachEnabled: Boolean = true

    /**
     * Delayed task that starts a source decode; pendingAvatarLoad holds the longer memory-pressure
     * delay for avatar frames. Both are stopped at the start of every loadSvga call.
     */
    private var pendingLoad: StoppableTask? = null
    private var pendingAvatarLoad: StoppableTask? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }

    /**
     * Only the gif and ImageLoader paths raise onLoadStart; SVGA loads report only success or
     * failure.
     */
    interface LoadCallback {
        fun onLoadSuccess(drawable: Drawable)

        fun onLoadFailed()

        fun onLoadStart()
    }

    fun setLoadCallback(callback: LoadCallback?) {
        loadCallback = callback
    }

    /**
     * When false, onAttachedToWindow and onDetachedFromWindow skip both their superclass handling
     * and the resume bookkeeping, but loaded is still cleared on detach.
     */
    fun setNeedAttachAndDetached(needAttachAndDetached: Boolean) {
        attachDetachEnabled = needAttachAndDetached
    }

    /**
     * Forces needResumeAnim to true on every detach, so reattaching always reruns the last load
     * even if the animation was not playing.
     */
    fun setStepToFirst(stepToFirst: Boolean) {
        this.stepToFirst = stepToFirst
    }

    /**
     * 记录重新attach时是否需要恢复动画
     */
    private fun refreshNeedResumeAnim() {
        // Called on detach. Playback resumes if the view was animating, if the url is not .svga
        // (gif and bitmap loads are always redone, and a null url counts too), or if stepToFirst
        // is set; a stopped SVGA stays stopped.
        needResumeAnim = isAnimating || !isSvgaUrl(loadUrl) || stepToFirst
        LogUtil.logDebug("HsingSvga onDetachedFromWindow", "mNeedResumeAnim5:$needResumeAnim")
    }

    private fun isSvgaUrl(url: String?): Boolean {
        // Case-sensitive suffix match: "a/b.svga" is true, while "a/b.SVGA" and "a/b.svga?x=1" are
        // false.
        return !(url == null || url.isEmpty()) && url.endsWith(".svga")
    }

    /**
     * 通过全局的SVGAParser对象，从svga地址加载图像
     * @param url svga地址
     */
    private fun loadSvgaFromSource(url: String) {
        // Cached path for this url if a local copy exists; an empty value means the file is
        // fetched from the network.
        val localPath = AvatarFrameManager.getInstance().getSvgaPath(url)
        val completion: ParseCompletion = object : ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                loading = false
                // loading is cleared before the check, and the result is dropped if another load
                // has replaced loadUrl in the meantime.
                if (url == loadUrl) {
                    // While detached, the decoded entity is discarded and needResumeAnim makes
                    // onAttachedToWindow rerun loadSvga, which decodes again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow) {
                        needResumeAnim = true
                        LogUtil.logDebug("HsingSvga onDetachedFromWindow", "mNeedResumeAnim3:$needResumeAnim")
                        return
                    }
                    val drawable = SVGADrawable(videoItem)
                    setImageDrawable(drawable)
                    startAnimation()
                    loadCallback?.onLoadSuccess(drawable)
                    loaded = true

                    LogUtil.logWarn("WrapSVGAImageView", "loadSvgaAnim -> onComplete $url")

                    // Runs after the drawable is set, because measureImageMemory reads it back
                    // from the view.
                    measureImageMemory()
                }
            }

            override fun onError() {
                loading = false
                if (url == loadUrl) {
                    // resetAnimation clears loadUrl, so any later callback for this url is ignored
                    // as well.
                    resetAnimation()
                    loadCallback?.onLoadFailed()
                    if (placeholderRes != 0) {
                        setImageResource(placeholderRes)
                    }
                }
            }
        }

        // An empty url fails at once without touching the parser.
        if (TextUtils.isEmpty(url)) {
            resetAnimation()
            loadCallback?.onLoadFailed()
            LogUtil.logWarn("WrapSVGAImageView", "loadSvgaAnim -> no file")
        } else if (TextUtils.isEmpty(localPath)) {
            try {
                loading = true
                // URL() throws MalformedURLException for a string with no known protocol, such as
                // a bare file name, and that case is reported as a load failure.
                SVGAParser.shareParser().decodeFromURL(URL(url), completion)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                loading = false
                resetAnimation()
                loadCallback?.onLoadFailed()
            }
            LogUtil.logWarn("WrapSVGAImageView", "loadSvgaAnim -> net file $url")
        } else {
            // 加载本地的svga文件
            try {
                loading = true
                // FileInputStream throws FileNotFoundException if the cached file is gone, and
                // that case is reported as a load failure.
                SVGAParser.shareParser().decodeFromInputStream(FileInputStream(localPath), url, completion, true)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                loading = false
                resetAnimation()
                loadCallback?.onLoadFailed()
            }
            LogUtil.logWarn("WrapSVGAImageView", "loadSvgaAnim -> local file $url")
        }
    }

    /**
     * Estimates the bitmap memory of the current SVGA by reading the parser entity's private
     * imageMap field through reflection, at 4 bytes per pixel. For example, one 500x500 image
     * gives 1,000,000 bytes, about 0.95 MB. The whole body is inside a try, so a non-SVGA drawable
     * or a missing field ends the run with no effect.
     */
    private fun measureImageMemory() {
        // 在子线程中统计当前svga图片占用的内存（MB）
        ThreadPoolManager.getInstance().executeShort(object : Runnable {
            override fun run() {
                try {
                    val drawable = drawable as SVGADrawable
                    val videoItem = drawable.videoItem
                    val imageField = videoItem.javaClass.getDeclaredField("imageMap")
                    imageField.isAccessible = true
                    val imageMap: HashMap<String, Bitmap> = imageField.get(videoItem) as HashMap<String, Bitmap>
                    var memory = 0f
                    for ((_, value) in imageMap) {
                        memory += ((value.height * value.width * 4).toFloat())
                    }
                    memory = memory / 1024f / 1024f
                    if (memory > 20) {
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * ImageStrategy.UrlCallback for the bitmap loads started in loadSvga. A failure for the
     * current url clears loadUrl, so later callbacks for it are ignored.
     */
    override fun onLoadError(url: String?) {
        if (url == loadUrl) {
            loadCallback?.onLoadFailed()
            loaded = false
            loadUrl = null
        }
    }

    override fun onStart(url: String?) {
        if (url == loadUrl) {
            loadCallback?.onLoadStart()
        }

    }

    /**
     * The view shows the bitmap directly, while the callback receives a new BitmapDrawable that
     * wraps the same bitmap.
     */
    override fun onSuccess(bitmap: Bitmap, url: String?) {
        if (url == loadUrl) {
            setImageBitmap(bitmap)
            loadCallback?.onLoadSuccess(BitmapDrawable(resources, bitmap))
            loaded = true
        }
    }

    /**
     * Used by the SVGA failure paths as well as callers. Clearing loadUrl turns pending parser and
     * image callbacks for the old url into no-ops.
     */
    fun resetAnimation() {
        loadUrl = null
        stopAnimation()
        clear()
        loaded = false
    }

    protected override fun onAttachedToWindow() {
        LogUtil.logDebug("HsingSvga onAttachedToWindow", "onAttachedToWindow")
        if (attachDetachEnabled) {
            super.onAttachedToWindow()
            LogUtil.logDebug("HsingSvga onAttachedToWindow", "mNeedResumeAnim:$needResumeAnim")
            // needResumeAnim is set on detach or by a load that finished while detached. The rerun
            // passes the same early-return checks, and because loaded was cleared on detach it is
            // not skipped as already playing.
            if (needResumeAnim) {
                if (generalLoad) {
                    loadSvga(loadUrl, placeholderRes)
                } else {
                    loadAssetSvga(loadUrl)
                }
            }
        }
    }

    protected override fun onDetachedFromWindow() {
        LogUtil.logDebug("HsingSvga onDetachedFromWindow", "onDetachedFromWindow")
        if (attachDetachEnabled) {
            refreshNeedResumeAnim()
            super.onDetachedFromWindow()
        }
        // Cleared even when attach handling is disabled, so a later load of the same url runs
        // again.
        loaded = false
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

    }

    /**
     * Decodes an SVGA file by path without updating loadUrl, loading or generalLoad. Its results
     * are therefore never checked for staleness, reattach does not replay this load, and parser
     * errors only show the placeholder.
     */
    fun loadLocalSvga(filePath: String) {
        val completion: ParseCompletion = object : ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                setImageDrawable(drawable)
                startAnimation()
                loadCallback?.onLoadSuccess(drawable)
                loaded = true

                LogUtil.logWarn("WrapSVGAImageView", "loadLocalSvga -> onComplete $filePath")

                measureImageMemory()
            }

            override fun onError() {
                if (placeholderRes != 0) {
                    setImageResource(placeholderRes)
                }
            }
        }

        try {
            SVGAParser.shareParser().decodeFromInputStream(FileInputStream(filePath), filePath, completion, true)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            resetAnimation()
            loadCallback?.onLoadFailed()
        }

    }

    /**
     * 从assets加载svga
     * @param url assets中的文件名
     */
    fun loadAssetSvga(url: String?) {
        // Makes onAttachedToWindow resume through this method instead of through loadSvga.
        generalLoad = false
        if (loadUrl == url && loaded && isAnimating) {
            return
        }
        loadUrl = url
        // For an empty name, resetAnimation sets loadUrl back to null right after it was assigned.
        if (url == null || url.isEmpty()) {
            resetAnimation()
            loadCallback?.onLoadFailed()
            return
        }
        if (placeholderRes != 0) {
            setImageResource(placeholderRes)
        }
        val completion: ParseCompletion = object : ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (url == loadUrl) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow) {
                        needResumeAnim = true
                        LogUtil.logDebug("HsingSvga onDetachedFromWindow", "mNeedResumeAnim4:$needResumeAnim")
                        return
                    }
                    val drawable = SVGADrawable(videoItem)
                    setImageDrawable(drawable)
                    startAnimation()
                    loadCallback?.onLoadSuccess(drawable)
                    loaded = true
                    measureImageMemory()
                }
            }

            override fun onError() {
                if (url == loadUrl) {
                    resetAnimation()
                    loadCallback?.onLoadFailed()
                    if (placeholderRes != 0) {
                        setImageResource(placeholderRes)
                    }
                }
            }
        }

        // Starts the asset decode at once; attachment is checked only later, in onComplete.
        SVGAParser.shareParser().decodeFromAssets(url, completion)
    }

    /**
     * 从assets播放svga，同loadAssetSvga
     */
    fun playAsset(name: String?) = loadAssetSvga(name)

    fun loadSvgaWithRtl(url: String?) {
        // In RTL locales, loads the mirrored asset named from the text before the first dot:
        // "gift.svga" becomes "gift_rtl.svga", and "a.b.svga" becomes "a_rtl.svga". A null url
        // loads nothing in this branch.
        if (UrlConfig.isRtlLanguage()) {
            if (url != null) {
                val s = url.split(".")
                loadAssetSvga(s[0] + "_rtl.svga")
            }
        } else {
            loadAssetSvga(url)
        }

    }

    fun loadSvgaWithDynamicEntities(url: String?, dynamicEntities: HashMap<String, String>?) {
        // Shares the asset path, so a reattach resumes through loadAssetSvga, which replays the
        // animation without the dynamic entities.
        generalLoad = false
        if (loadUrl == url && loaded && isAnimating) {
            return
        }
        loadUrl = url
        if (url == null || url.isEmpty()) {
            resetAnimation()
            loadCallback?.onLoadFailed()
            return
        }
        if (placeholderRes != 0) {
            setImageResource(placeholderRes)
        }
        val completion: ParseCompletion = object : ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (url == loadUrl) {
                    // Dynamic entities are built after decode, and only for the url that is still
                    // current. The keys "text" and "username" become white, centred text layouts
                    // 550 px wide at sizes 26 and 34; any other key is treated as an image url.
                    val drawable: SVGADrawable =
                        if (dynamicEntities != null) {
                            val dynamicEntity = SVGADynamicEntity()
                            for (s in dynamicEntities.keys) {
                                val value = dynamicEntities[s]
                                LogUtil.logDebug("GuardStar", "$s:$value")
                                // Text keys with null values are skipped.
                                if (s == "text" || s == "username") {
                                    if (value != null) {
                                        val textPaint = TextPaint()
                                        textPaint.color = Color.WHITE
                                        if (s == "text") {
                                            textPaint.textSize = 26f
                                        } else if (s == "username") {
                                            textPaint.textSize = 34f
                                        }
                                        val layout = StaticLayout(
                                            value,
                                            textPaint,
                                            550,
                                            Layout.Alignment.ALIGN_CENTER,
                                            1f,
                                            0f,
                                            true
                                        )
                                        dynamicEntity.setDynamicText(layout, s)
                                    }
                                } else {
                                    var bitmap: Bitmap? = null
                                    try {
                                        // Synchronous fetch through Universal Image Loader; any
                                        // exception leaves bitmap null.
                                        bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(value, HSingApplication.defaultDisplayOptions)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    if (bitmap != null) {
                                        dynamicEntity.setDynamicImage(bitmap, s)
                                    } else if (!TextUtils.isEmpty(value)) {
                                        dynamicEntity.setDynamicImage(value!!, s)
                                    }
                                }
                            }
                            SVGADrawable(videoItem, dynamicEntity)
                        } else {
                            SVGADrawable(videoItem)
                        }
                    setImageDrawable(drawable)
                    startAnimation()
                    loadCallback?.onLoadSuccess(drawable)
                    loaded = true
                    measureImageMemory()
                }
            }

            override fun onError() {
                if (url == loadUrl) {
                    resetAnimation()
                    loadCallback?.onLoadFailed()
                    if (placeholderRes != 0) {
                        setImageResource(placeholderRes)
                    }
                }
            }
        }

        SVGAParser.shareParser().decodeFromAssets(url, completion)
    }

    fun loadSvgaDefault(url: String?) {
        loadSvga(url)
    }

    fun loadSvgaWithPlaceholder(url: String?, placeholderRes: Int) {
        loadSvga(url, placeholderRes)
    }

    /**
     * Entry point for remote urls. Unless an early return applies, each call replaces loadUrl and
     * placeholderRes and cancels the last gif target; pending SVGA tasks are stopped on every
     * call.
     */
    fun loadSvga(url: String?, placeholderRes: Int = 0, preventAvatarDelay: Boolean = false) {
        pendingAvatarLoad?.stop()
        pendingLoad?.stop()

        generalLoad = true
        // While a source decode for this same url is running, later calls for it return here,
        // after the pending tasks above have already been stopped.
        if (loading && loadUrl == url) {
            return
        }
        if (loadUrl == url && loaded && isAnimating) {
            return
        }
        loadUrl = url
        this.placeholderRes = placeholderRes
        if (placeholderRes != 0) {
            setImageResource(placeholderRes)
        }
        if (glideTarget != null) {
            ImageLoader.getInstance().cancel(glideTarget!!)
        }
        if (url == null || url.isEmpty()) {
            resetAnimation()
            loadCallback?.onLoadFailed()
            return
        }

        if (isSvgaUrl(url)) {
            val isAvatar = url.contains("avatar_frame")
            // 内存占用较高时延迟加载头像框
            if (isAvatar && !preventAvatarDelay && Runtime.getRuntime().totalMemory() * 1.0f / Runtime.getRuntime().maxMemory().toFloat() > 0.4f) {
                pendingAvatarLoad = object : StoppableTask() {
                    override fun run() {
                        if (isStopped()) {
                            return
                        }
                        // If the view is detached when the delay ends, nothing loads now, and
                        // onAttachedToWindow reruns loadSvga later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow) {
                            needResumeAnim = true
                            LogUtil.logDebug("HsingSvga onDetachedFromWindow", "mNeedResumeAnim1:$needResumeAnim")
                            return
                        }
                        // Re-enters loadSvga with the memory delay bypassed; the stop calls at its
                        // top hit this task's own handle, which has already run.
                        loadSvga(url, placeholderRes, true)
                        System.gc()
                    }
                }
                postDelayed(pendingAvatarLoad, 5000)
            } else {
                // Avatar frames still wait 1000 ms, and other SVGA urls are posted with no delay,
                // so the decode begins from the message queue after this call returns.
                val delay: Long = if (isAvatar) 1000 else 0
                pendingLoad = object : StoppableTask() {

                    override fun run() {
                        if (isStopped()) {
                            return
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow) {
                            needResumeAnim = true
                            LogUtil.logDebug("HsingSvga onDetachedFromWindow", "mNeedResumeAnim2:$needResumeAnim")
                            return
                        }
                        loadSvgaFromSource(url)
                    }
                }
                postDelayed(pendingLoad, delay)
            }
        } else {
            // Stops any SVGA playback before a gif or bitmap replaces it.
            stopAnimation()
            if (url.endsWith(".gif")) {
                val target: CustomTarget<Drawable> = object : CustomTarget<Drawable>() {
                    override fun onLoadStarted(placeholderDrawable: Drawable?) {
                        if (url == loadUrl) {
                            loadCallback?.onLoadStart()
                            placeholderDrawable?.let { setImageDrawable(it) }
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (url == loadUrl) {
                            loadCallback?.onLoadFailed()
                            loaded = false
                            loadUrl = null
                            errorDrawable?.let { setImageDrawable(it) }
                        }
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        if (url == loadUrl) {
                            setImageDrawable(resource)
                            loadCallback?.onLoadSuccess(resource)
                            loaded = true

                            if (resource is GifDrawable) {
                                resource.start()
                            }
                        }
                    }

                    // Called when Glide releases the target, with no url check. It shows the given
                    // placeholder, or else removes a GifDrawable that is still displayed.
                    override fun onLoadCleared(placeholderDrawable: Drawable?) {
                        if (placeholderDrawable != null) {
                            setImageDrawable(placeholderDrawable)
                        } else if (drawable is GifDrawable) {
                            setImageDrawable(null)
                        }
                    }
                }
                glideTarget = target

                // Glide.with(view) binds the request to the view. glideTarget is kept so that the
                // next loadSvga can cancel it through ImageLoader.
                Glide.with(this)
                        .load(url)
                        .placeholder(placeholderRes)
                        .into(target)
            } else {
                // All other urls use the one placeholder resource for placeholder, fallback and
                // error, and their results arrive through this view's UrlCallback methods.
                val builder = ImageRequest.Builder()
                builder.fallbackRes(placeholderRes)
                builder.placeholder(placeholderRes)
                builder.errorRes(placeholderRes)
                val req = builder.build()
                ImageLoader.getInstance().loadUrlWith(url, req, this)
            }

        }
    }
}
