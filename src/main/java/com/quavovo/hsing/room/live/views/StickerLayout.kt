/*
 * Shows one draggable sticker, either an image or a text bubble with an image background, placed
 * over a parent view at positions stored as fractions of the parent's width and height. Sticker
 * data comes in from shared view models; showSticker places and fills the view. It uses a locally
 * stored file when one exists, and otherwise loads from the url through the callback methods.
 * Touch handling lets the user long-press and drag the sticker only while the close button is
 * shown, then writes the new fractions back and notifies listeners. The current sticker lives in
 * the tools view model, so every method reads and writes that one shared object.
 */
package com.quavovo.hsing.room.live.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.target.CustomTarget
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.model.LRoomSticker
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.utils.BitmapUtil
import com.quavovo.hsing.utils.EmojiUtil
import com.quavovo.hsing.utils.FuToolDownloader
import com.quavovo.hsing.utils.NotifySoundHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageStrategy
import com.quavovo.hsing.views.HSingTextXView
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Registers itself as a lifecycle observer so a pending image load is cancelled on destroy; it is
 * also the url callback passed to every load.
 */
class StickerLayout(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr), ImageStrategy.UrlCallback,
    LifecycleEventObserver {
    // sticker type that shows editable text
    private val textStickerType: Int = 1
    private val mConfiguration: ViewConfiguration = ViewConfiguration.get(context)
    /**
     * Distance in pixels a finger may move during a press before the press stops counting as a
     * possible long press.
     */
    private var touchSlop: Int = mConfiguration.scaledTouchSlop
    /**
     * Cleared for good by releaseLoadCallback; once false, load results and retries no longer
     * change the view.
     */
    private var isLoadEnabled = true
    private val mFUToolsViewModel: LiveFUToolsViewModel by ViewModelLazy(LiveFUToolsViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val mInputViewModel: LiveRoomStateViewModel by ViewModelLazy(LiveRoomStateViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val mLiveViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Handle of the one image load in flight; it is replaced, and the old one cancelled, before
     * each new load.
     */
    private var loadTarget: CustomTarget<Any>? = null
    // 1: pressed, waiting for long press; 2: dragging; -1: idle
    private var touchState: Int = 0
    /**
     * Raw screen coordinates of the last handled touch; dragging moves the view by the change from
     * these.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var ivStickerBg: ImageView? = null
    private var tvStickerText: HSingTextXView? = null
    private var closeView: RelativeLayout? = null
    /**
     * Runs 500 ms after a press, unless the press is cancelled first, and switches the touch state
     * into dragging.
     */
    private val longPressRunnable = Runnable {
        NotifySoundHelper.vibrateShort()
        this.touchState = 2
    }

    init {
        // The observers below are tied to the same owner, so they stop delivering updates when it
        // is destroyed.
        getLifecycleOwner().lifecycle.addObserver(this)
        // Stickers from this source are shown without a close button, so they cannot be dragged or
        // closed here.
        mLiveViewModel.stickerLive.observe(getLifecycleOwner(), Observer { this.showSticker(it, false) })
        // Only tools of kind 1 are treated as stickers; they are shown centred and editable, with
        // the close button.
        mFUToolsViewModel.faceTool.observe(getLifecycleOwner(), Observer<FUTool> { tool ->
            if (tool.kind.toInt() == 1) {
                val stickerX: Double
                val stickerY: Double
                if (tool.type.toInt() == textStickerType) {
                    // Centres the sticker as a fraction of the parent size: if w is 1080 and 163
                    // dp is 489 px, x is (1080 - 489) / 2 / 1080, about 0.274.
                    stickerX = (w - ScreenUtil.dpToPx(163.0F)).toDouble() / 2.0 / w.toDouble()
                    stickerY = (h - ScreenUtil.dpToPx(62f)).toDouble() / 2.0 / h.toDouble()
                } else {
                    stickerX = (w - ScreenUtil.dpToPx(144f)).toDouble() / 2.0 / w.toDouble()
                    stickerY = (h - ScreenUtil.dpToPx(144f)).toDouble() / 2.0 / h.toDouble()
                }
                this.showSticker(LRoomSticker(stickerX, stickerY, tool.source_img, tool.text, tool.type.toInt()), true)
            }
        })
        // Each new message becomes the current sticker's text, is sent to listeners and is shown
        // in the text bubble.
        mInputViewModel.toastMessage.observe(getLifecycleOwner(), Observer { s ->
            mFUToolsViewModel.sticker?.stickerText = s
            mFUToolsViewModel.sendStickerNotify()
            tvStickerText?.visibility = View.VISIBLE
            tvStickerText?.text = EmojiUtil.parseSmiles(HSingApplication.getInstance(), mFUToolsViewModel.sticker?.stickerText, 15)
            val paint = Paint()
            paint.textSize = ScreenUtil.dpToPxFloat(13f)
            // Text wider than 110 dp when measured at 13 dp is drawn at 11 dp and centred only
            // vertically, so long text fits the fixed-size bubble.
            if (paint.measureText(mFUToolsViewModel.sticker?.stickerText) > ScreenUtil.dpToPx(110f)) {
                tvStickerText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                tvStickerText?.gravity = Gravity.CENTER_VERTICAL
            } else {
                tvStickerText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                tvStickerText?.gravity = Gravity.CENTER
            }
        })
    }

    /**
     * Stores a sticker at (-1, -1) with no image or text; showSticker treats these coordinates as
     * hidden.
     */
    fun resetSticker() {
        mFUToolsViewModel.sticker = LRoomSticker(-1.0, -1.0, null, null, textStickerType)
        mFUToolsViewModel.sendStickerNotify()
    }

    /**
     * Also cancels the pending load, so no later success or error changes the view.
     */
    fun releaseLoadCallback() {
        this.isLoadEnabled = false
        if (this.loadTarget != null) {
            ImageLoader.getInstance().cancel(this.loadTarget!!)
        }
    }

    /**
     * Stores the sticker as current before anything else, so load callbacks can check that their
     * url still matches.
     */
    fun showSticker(sticker: LRoomSticker, showCloseBtn: Boolean) {
        synchronized(this) {
            mFUToolsViewModel.sticker = sticker
            // Conversion truncates toward zero, so a coordinate from -1.5 up to -0.5 hides the
            // sticker: -1.0 gives -1.5, then -1, which hides it, while 0.0 gives -0.5, then 0,
            // which shows it.
            if ((sticker.stickerX - 0.5).toInt() == -1 || (sticker.stickerY - 0.5).toInt() == -1) {
                visibility = View.INVISIBLE
                return
            }
            // Converts the fractions to pixels, then clamps them so the whole sticker stays inside
            // the parent: with w 1080 and width 489 px, x 700 becomes 591.
            this.x = (w.toDouble() * sticker.stickerX).toFloat()
            this.y = (h.toDouble() * sticker.stickerY).toFloat()
            // Text stickers are 163 by 62 dp and image stickers 144 by 144 dp; the same sizes are
            // used for centring and dragging.
            val stickerWidth = if (mFUToolsViewModel.sticker!!.stickerType == textStickerType)
                ScreenUtil.dpToPxFloat(163.0f)
            else
                ScreenUtil.dpToPxFloat(144.0f)
            val stickerHeight = if (mFUToolsViewModel.sticker!!.stickerType == textStickerType)
                ScreenUtil.dpToPxFloat(62.0f)
            else
                ScreenUtil.dpToPxFloat(144.0f)
            if (this.x < 0.0f) {
                this.x = 0.0f
            } else if (this.x + stickerWidth > w) {
                this.x = w - stickerWidth
            }
            if (this.y < 0.0f) {
                this.y = 0.0f
            } else if (this.y + stickerHeight > h) {
                this.y = h - stickerHeight
            }
            if (sticker.stickerType == textStickerType) {
                ivStickerBg?.visibility = View.GONE
                tvStickerText?.visibility = View.VISIBLE
                tvStickerText?.text = EmojiUtil.parseSmiles(HSingApplication.getInstance(), sticker.stickerText, 15)
                val paint = Paint()
                paint.textSize = ScreenUtil.dpToPxFloat(13f)
                if (paint.measureText(sticker.stickerText) > ScreenUtil.dpToPx(110f)) {
                    tvStickerText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                    tvStickerText?.gravity = Gravity.CENTER_VERTICAL
                } else {
                    tvStickerText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                    tvStickerText?.gravity = Gravity.CENTER
                }
            } else {
                ivStickerBg?.visibility = View.VISIBLE
                tvStickerText?.visibility = View.GONE
            }
            // With the close button shown the sticker is in edit mode. Listeners are notified of
            // the new sticker, and for a text sticker the input is closed.
            if (showCloseBtn) {
                closeView?.visibility = View.VISIBLE
                mFUToolsViewModel.sendStickerNotify()
                if (sticker.stickerType == textStickerType) {
                    mInputViewModel.close()
                }
            } else {
                closeView?.visibility = View.GONE
            }
            // A local file found for the url is decoded and shown at once; otherwise the view
            // stays invisible until onSuccess shows the loaded image.
            if (FuToolDownloader.getInstance().getLocalFileByUrl(sticker.stickerUrl) != null) {
                val file: File = FuToolDownloader.getInstance().getLocalFileByUrl(sticker.stickerUrl)
                val bitmap = BitmapUtil.decodePathWithOptions(file.path, null)
                val current = mFUToolsViewModel.sticker
                if (current != null && current.stickerType == textStickerType) {
                    tvStickerText?.background = BitmapDrawable(resources, bitmap)
                } else {
                    ivStickerBg?.background = BitmapDrawable(resources, bitmap)
                }
                visibility = View.VISIBLE
            } else {
                // Locks on the class object, the same lock the retry uses, so replacing loadTarget
                // cannot overlap with a retry.
                synchronized(StickerLayout::class) {
                    if (this.loadTarget != null) {
                        ImageLoader.getInstance().cancel(this.loadTarget!!)
                        this.loadTarget = null
                    }
                    this.loadTarget = ImageLoader.getInstance().loadUrl(sticker.stickerUrl, this)
                }
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only ON_DESTROY matters here; after it no load result is applied.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            releaseLoadCallback()
        }
    }

    /**
     * If the retry load also fails and onLoadError is called again, another retry is scheduled;
     * retries stop once the sticker changes or loading is disabled.
     */
    override fun onLoadError(url: String?) {
        if (this.isLoadEnabled) {
            // retry the load of the current sticker after a delay
            getLifecycleOwner().lifecycleScope.launch {
                delay(3000L)
                synchronized(StickerLayout::class) {
                    // Skips the retry if a different sticker was shown during the 3 s wait.
                    if (mFUToolsViewModel.sticker != null && mFUToolsViewModel.sticker!!.stickerUrl == url && isLoadEnabled) {
                        if (loadTarget != null) {
                            ImageLoader.getInstance().cancel(loadTarget!!)
                            loadTarget = null
                        }
                        loadTarget = ImageLoader.getInstance().loadUrl(url, this@StickerLayout)
                    }
                }
            }
        }
    }

    /**
     * Falls back to the screen height while the parent has not been laid out and reports 0; the
     * parent must be a ViewGroup or the cast throws.
     */
    val h: Int
        get() {
            var height = (getParent() as ViewGroup).height
            if (height <= 0) {
                height = ScreenUtil.getScreenHeight()
            }
            return height
        }

    val w: Int
        get() {
            var width = (getParent() as ViewGroup).width
            if (width <= 0) {
                width = ScreenUtil.getScreenWidth()
            }
            return width
        }

    /**
     * A result for a url that is no longer current is not shown, so a slow old load cannot
     * overwrite a newer sticker.
     */
    override fun onSuccess(bitmap: Bitmap, s: String?) {
        if (mFUToolsViewModel.sticker != null && mFUToolsViewModel.sticker!!.stickerUrl == s && this.isLoadEnabled) {
            val current = mFUToolsViewModel.sticker
            if (current != null && current.stickerType == textStickerType) {
                tvStickerText?.background = BitmapDrawable(resources, bitmap)
            } else {
                ivStickerBg?.background = BitmapDrawable(resources, bitmap)
            }
            visibility = View.VISIBLE
        }
        // Writes the bitmap to the downloader's local path for this url even when the result is
        // not shown.
        BitmapUtil.saveBitmapAsPng(FuToolDownloader.getInstance().getLocalPath(s), bitmap)
    }

    /**
     * Looks up the child views; if an id is missing, calls on that view are skipped by the
     * null-safe calls.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        ivStickerBg = findViewById<ImageView>(R.id.iv_sticker_bg)
        tvStickerText = findViewById<HSingTextXView>(R.id.tv_sticker_text)
        closeView = findViewById<RelativeLayout>(R.id.sticker_close)
        if (closeView != null) {
            closeView!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(view: View) {
                    // Closing hides the view and resets the shared sticker to the hidden (-1, -1)
                    // state, which listeners are told about.
                    visibility = View.INVISIBLE
                    resetSticker()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }
    }

    override fun onStart(s: String?) {}

    /**
     * Touch state goes from pressed (1) to dragging (2) after the long press, or to idle (-1) when
     * the finger moves too far first. Returning true consumes every event, so this view receives
     * the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.lastRawX = event.rawX
                this.lastRawY = event.rawY
                // A press only arms the long press in edit mode, when the close button is visible.
                if (this.closeView!!.visibility == View.VISIBLE) {
                    this.touchState = 1
                    handler.postDelayed(longPressRunnable, 500L)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(longPressRunnable)
                // On release after a drag, the position is stored as fractions of the parent size,
                // floored at 0: x 270 in width 1080 gives 0.25.
                if (mFUToolsViewModel.sticker != null && closeView!!.visibility == View.VISIBLE) {
                    if (this.touchState == 2) {
                        if (mFUToolsViewModel.sticker != null) {
                            mFUToolsViewModel.sticker!!.stickerX = Math.max(this.x.toDouble() / w.toDouble(), 0.0)
                        }
                        if (mFUToolsViewModel.sticker != null) {
                            mFUToolsViewModel.sticker!!.stickerY = Math.max(this.y.toDouble() / h.toDouble(), 0.0)
                        }
                        mFUToolsViewModel.sendStickerNotify()
                    } else if (this.touchState == 1 && mFUToolsViewModel.sticker!!.stickerType == textStickerType) {
                        mInputViewModel.close()
                    }
                }
                this.touchState = -1
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - this.lastRawX
                val dy = event.rawY - this.lastRawY
                if (this.touchState == 1) {
                    // Small movement within the touch slop keeps the long press pending.
                    if (Math.abs(dx) <= this.touchSlop && Math.abs(dy) <= this.touchSlop) {
                        return true
                    }
                    handler.removeCallbacks(longPressRunnable)
                    this.touchState = -1
                    return true
                } else if (this.touchState == 2) {
                    val stickerWidth = if (mFUToolsViewModel.sticker!!.stickerType == textStickerType)
                        ScreenUtil.dpToPxFloat(163.0f)
                    else
                        ScreenUtil.dpToPxFloat(144.0f)
                    val stickerHeight = if (mFUToolsViewModel.sticker!!.stickerType == textStickerType)
                        ScreenUtil.dpToPxFloat(62.0f)
                    else
                        ScreenUtil.dpToPxFloat(144.0f)
                    // Each move shifts the view by the finger's change, clamped so the sticker
                    // stays inside the parent, like the clamping in showSticker.
                    if (this.x + dx < 0.0f) {
                        this.x = 0.0f
                    } else if (this.x + dx + stickerWidth > w) {
                        this.x = w - stickerWidth
                    } else {
                        this.x += dx
                    }
                    if (this.y + dy < 0.0f) {
                        this.y = 0.0f
                    } else if (this.y + dy + stickerHeight > h) {
                        this.y = h - stickerHeight
                    } else {
                        this.y += dy
                    }
                    // The reference point is updated only while dragging, so the next move is
                    // measured from this event.
                    this.lastRawX = event.rawX
                    this.lastRawY = event.rawY
                    return true
                }
            }
        }
        return true
    }
}
