/*
 * Shows live-room announcements (lucky gift, treasure result, tarot and egg break) one at a time
 * in a full-width banner. In onFinishInflate the view inflates its binding, observes two view
 * models and starts a worker thread. specialLive items go into itemQueue; treasure beans are
 * delayed 4 s and split into one item per result. The worker takes an item only while ready is
 * true and posts it to the main-thread handler. handleMessage then builds the styled text,
 * setContent applies it and visibility, and showAnnouncement runs the slide-in, text-scroll and
 * slide-out animations. The slide-out's end resets ready so the worker can take the next item, and
 * onDetachedFromWindow stops the loop through detached and an interrupt.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutLiveFullScaleAnnouncementBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.base.ext.getValueNotNull
import com.quavovo.hsing.model.TreasureResult
import com.quavovo.hsing.model.TreasureResultBean
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.bean.LiveMsgItem
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.utils.BitmapComposer
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.UrlConfig
import java.math.BigDecimal
import java.util.concurrent.LinkedBlockingQueue

/**
 * Only the XML constructors exist and all setup runs in onFinishInflate, which the framework calls
 * after inflating this view from a layout.
 */
class LiveFullScaleAnnouncementView : ConstraintLayout, Runnable, Handler.Callback {
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i)

    /**
     * Template highlight colour. Every use is wrapped in CharacterStyle.wrap, because setting one
     * span object twice on a Spannable moves it instead of adding a second range.
     */
    private lateinit var highlightSpan: ForegroundColorSpan
    private lateinit var binding: LayoutLiveFullScaleAnnouncementBinding

    /**
     * All four animations are rebuilt for each item in showAnnouncement, so the listeners always
     * act on the animations of the current announcement.
     */
    private lateinit var endToMiddleAnimation: TranslateAnimation
    private lateinit var middleToStartAnimation: TranslateAnimation
    private lateinit var textAnimation: TranslateAnimation
    private lateinit var textAgainAnimation: TranslateAnimation

    /**
     * Plain text of the current announcement, stored by setContent. computeScrollRatio measures
     * it, so setContent must run before the text animations are created.
     */
    private lateinit var content: String
    /**
     * Written on the main thread by onDetachedFromWindow and read by the worker loop and the
     * delayed treasure runnable, hence volatile.
     */
    @Volatile
    private var detached: Boolean = false

    private lateinit var thread: Thread
    /**
     * Set by the worker thread when it takes an item, and cleared on the main thread when the
     * banner slides out or the view detaches. It is read to detect the user's own gifts.
     */
    private var currentItem: LiveMsgItem? = null

    /**
     * Main-looper handler with this view as callback. It is created before the thread starts,
     * because run sends every item through it.
     */
    private lateinit var handler: Handler

    private val liveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Unbounded queue: put never waits, and take blocks the worker until an item arrives.
     */
    private val itemQueue = LinkedBlockingQueue<LiveMsgItem>()
    /**
     * True while no announcement is running. The worker sets it false before take, and only
     * middleToStartAnimation's end sets it true again.
     */
    @Volatile
    private var ready = true

    private val liveMsgViewModel by ViewModelLazy(LiveMsgViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * Runs the delayed steps of an announcement (second text pass, slide-out) on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Appends the formatted, highlighted text for the item's subType to builder and returns that
     * same builder. It also sets the start margin, icon visibility and background. A null item or
     * an unknown subType leaves builder empty and only reapplies the unchanged params.
     */
    private fun buildContent(item: LiveMsgItem?, builder: SpannableStringBuilder): SpannableStringBuilder {
        // Uses the sender's nick, then userName, then an empty string. Names over 6 characters are
        // cut, e.g. "Alexander" becomes "Alexan…".
        var main = item?.fromUser?.nick ?: item?.userName ?: ""
        if (main.length > 6) {
            main = main.substring(0, 6) + "…"
        }

        val params = binding.clIconAndContent.layoutParams as ConstraintLayout.LayoutParams
        when (item?.subType) {
//          Lucky
            18 -> {
                params.marginStart = ScreenUtil.dpToPx(38F)
                binding.ivFullAnnounce.visibility = View.GONE

                val tips = HSingApplication.getResString(R.string.lucky_gift_all_room_tips)
                val text = TextUtil.format2(tips, main, item.giftName, item.coinNum)
                builder.append(text)

                // Each highlight range is found by searching the formatted text for the value, and
                // the first match is used.
                val userNameStart = text.indexOf(main)
                val userNameEnd = userNameStart + main.length

                val giftNameStart = text.indexOf(item.giftName)
                val giftNameEnd = giftNameStart + item.giftName.length

                // The count is searched as its decimal string, e.g. coinNum 500 gives "500" and a
                // range three characters long.
                val coinNumStart = text.indexOf(item.coinNum.toString())
                val coinNumEnd = coinNumStart + item.coinNum.toString().length

                // With an empty name, indexOf returns 0 and end equals start, so this check skips
                // the zero-length span.
                if (userNameEnd > userNameStart) {
                    builder.setSpan(CharacterStyle.wrap(highlightSpan), userNameStart, userNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                builder.setSpan(CharacterStyle.wrap(highlightSpan), giftNameStart, giftNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(CharacterStyle.wrap(highlightSpan), coinNumStart, coinNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                binding.clLiveFullAnnouncement.setBackgroundResource(R.drawable.ic_live_full_announcement_bg)
            }
//          Treasure
            28 -> {
                params.leftMargin = ScreenUtil.dpToPx(105F)
                // Clears a start margin left by an earlier notice, so the left margin takes effect.
                params.marginStart = Int.MIN_VALUE
                // INVISIBLE keeps the icon's space in the layout, whereas the other notices use
                // GONE.
                binding.ivFullAnnounce.visibility = View.INVISIBLE
                // Treasure items come from scheduleTreasureResults, which wraps each
                // TreasureResult as obj.
                val treasureResult = item.obj as TreasureResult
                // A lucky_uid of 0 selects the notice that shows only the prize.
                if (treasureResult.lucky_uid == 0) {
                    builder.append(TextUtil.format2(ResourceHelper.getInstance().getString(R.string.treasure_none_winner_notice), treasureResult.prize.toString()))
                } else {
                    val luckyName = treasureResult.lucky_name
                    val text = TextUtil.format2(ResourceHelper.getInstance().getString(R.string.treasure_winner_notice), luckyName, treasureResult.prize.toString())

                    val blueSpan = ForegroundColorSpan(Color.parseColor("#F8C36A"))
                    builder.append(text)
                    // The name is searched with a space on each side, and the end adds 2, so the
                    // span covers both spaces, e.g. "Ann" gives a 5-character range.
                    val userNameStart = text.indexOf(" $luckyName ")
                    val userNameEnd = userNameStart + luckyName.length + 2
                    builder.setSpan(blueSpan, userNameStart, userNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                binding.clLiveFullAnnouncement.setBackgroundResource(R.drawable.ic_treasure_notice)
            }
//          Tarot
            22 -> {
                params.marginStart = ScreenUtil.dpToPx(92F)
                binding.ivFullAnnounce.visibility = View.GONE

                val tips = HSingApplication.getResString(R.string.tarot_full_announce)
                val text = TextUtil.format2(tips, main, item.coinNum)
                builder.append(text)

                val userNameStart = text.indexOf(main)
                val userNameEnd = userNameStart + main.length

                val coinNumStart = text.indexOf(item.coinNum.toString())
                val coinNumEnd = coinNumStart + item.coinNum.toString().length

                if (userNameEnd > userNameStart) {
                    builder.setSpan(CharacterStyle.wrap(highlightSpan), userNameStart, userNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                builder.setSpan(CharacterStyle.wrap(highlightSpan), coinNumStart, coinNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Decodes the banner background and the card image; item.giftId is used directly
                // as a drawable resource id.
                val origin = BitmapFactory.decodeResource(resources, R.drawable.ic_tarot_full_announce_bg)
                // 获取塔罗牌的图片
                val tarotBitmap = BitmapFactory.decodeResource(resources, item.giftId)

                // The region and RTL flags choose the four placement values passed between the
                // background size and the insert size. RTL branches scale them from the background
                // width. For a 500 px width, BigDecimal(0.80) × 500 is just above 400, and toInt
                // truncates that to 400.
                val result: Bitmap = if (UrlConfig.isIndia()) {
                    if (UrlConfig.isRtlLanguage()) {
                        BitmapComposer.composeBitmap(
                            context,                                                //上下文
                            origin,                                                 //被插入背景的图片
                            tarotBitmap,                                            //图片
                            R.drawable.ic_tarot_full_announce_bg,                   //背景
                            origin.width, origin.height,                            //原背景图的宽度和高度
                            (BigDecimal(0.80).multiply(BigDecimal(origin.width))).toInt(),
                            ScreenUtil.dpToPx(30F),
                            (BigDecimal(0.84).multiply(BigDecimal(origin.width))).toInt(),
                            ScreenUtil.dpToPx(67F),
                            tarotBitmap.width, tarotBitmap.height                   //插入图片的宽度和高度
                        )
                    } else {
                        BitmapComposer.composeBitmap(
                            context,                                                //上下文
                            origin,                                                 //被插入背景的图片
                            tarotBitmap,                                            //图片
                            R.drawable.ic_tarot_full_announce_bg,                   //背景
                            origin.width, origin.height,                            //原背景图的宽度和高度
                            ScreenUtil.dpToPx(47F),
                            ScreenUtil.dpToPx(28F),
                            ScreenUtil.dpToPx(78F),
                            ScreenUtil.dpToPx(68F),
                            tarotBitmap.width, tarotBitmap.height                   //插入图片的宽度和高度
                        )
                    }
                } else {
                    if (UrlConfig.isGosing()){
                        if (UrlConfig.isRtlLanguage()) {
                            BitmapComposer.composeBitmap(
                                context,                                                //上下文
                                origin,                                                 //被插入背景的图片
                                tarotBitmap,                                            //图片
                                R.drawable.ic_tarot_full_announce_bg,                   //背景
                                origin.width, origin.height,                            //原背景图的宽度和高度
                                (BigDecimal(0.80).multiply(BigDecimal(origin.width))).toInt(),
                                ScreenUtil.dpToPx(30F),
                                (BigDecimal(0.85).multiply(BigDecimal(origin.width))).toInt(),
                                ScreenUtil.dpToPx(67F),
                                tarotBitmap.width, tarotBitmap.height                   //插入图片的宽度和高度
                            )
                        } else {
                            BitmapComposer.composeBitmap(
                                context,                                                //上下文
                                origin,                                                 //被插入背景的图片
                                tarotBitmap,                                            //图片
                                R.drawable.ic_tarot_full_announce_bg,                   //背景
                                origin.width, origin.height,                            //原背景图的宽度和高度
                                ScreenUtil.dpToPx(50F),
                                ScreenUtil.dpToPx(30F),
                                ScreenUtil.dpToPx(76F),
                                ScreenUtil.dpToPx(67F),
                                tarotBitmap.width, tarotBitmap.height                   //插入图片的宽度和高度
                            )
                        }
                    } else {
                        BitmapComposer.composeBitmap(
                            context,                                                //上下文
                            origin,                                                 //被插入背景的图片
                            tarotBitmap,                                            //图片
                            R.drawable.ic_tarot_full_announce_bg,                   //背景
                            origin.width, origin.height,                            //原背景图的宽度和高度
                            ScreenUtil.dpToPx(46F),
                            ScreenUtil.dpToPx(28F),
                            ScreenUtil.dpToPx(80F),
                            ScreenUtil.dpToPx(72F),
                            tarotBitmap.width, tarotBitmap.height                   //插入图片的宽度和高度
                        )
                    }
                }

                // The composed bitmap replaces any resource background left by an earlier notice.
                val bitmapDrawable = BitmapDrawable(resources, result)

                binding.clLiveFullAnnouncement.background = bitmapDrawable
            }
//          Egg Break
            26 -> {
                params.marginStart = ScreenUtil.dpToPx(92F)
                // This is the only subType that shows the icon, which Glide then loads from
                // giftUrl.
                binding.ivFullAnnounce.visibility = View.VISIBLE

                val tips = HSingApplication.getResString(R.string.egg_break_full_announce)
                val text = TextUtil.format2(tips, main, item.coinNum, item.giftName, item.giftNum)
                builder.append(text)

                val userNameStart = text.indexOf(main)
                val userNameEnd = userNameStart + main.length

                val coinNumStart = text.indexOf(item.coinNum.toString())
                val coinNumEnd = coinNumStart + item.coinNum.toString().length

                val giftNameStart = text.indexOf(item.giftName)
                val giftNameEnd = giftNameStart + item.giftName.length

                // The gift count takes its last occurrence, whereas the other values take their
                // first.
                val giftNumStart = text.lastIndexOf(item.giftNum.toString())
                val giftNumEnd = giftNumStart + item.giftNum.toString().length

                // 可能为空的显示，少一条了
                if(userNameEnd>userNameStart){
                    builder.setSpan(CharacterStyle.wrap(highlightSpan), userNameStart, userNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                builder.setSpan(CharacterStyle.wrap(highlightSpan), coinNumStart, coinNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(CharacterStyle.wrap(highlightSpan), giftNameStart, giftNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(CharacterStyle.wrap(highlightSpan), giftNumStart, giftNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                binding.clLiveFullAnnouncement.setBackgroundResource(R.drawable.ic_egg_break_full_announce_bg)
                Glide.with(context)
                        .asBitmap()
                        .load(item.giftUrl)
                        .into(binding.ivFullAnnounce)
            }
        }

        // params were changed in place. Assigning them back through setLayoutParams makes the view
        // request a new layout.
        binding.clIconAndContent.layoutParams = params

        return builder
    }

    /**
     * Returns content width ÷ (screen width − the non-text width for the subType), rounded half-up
     * to 2 decimals. For example, if dpToPx(38F) gives 114, a Lucky notice on a 1080 px screen has
     * maxWidth 852, and 1200 px of text gives 1.41. Empty content gives 0.00.
     */
    private fun computeScrollRatio(item: LiveMsgItem?): Float {
        val noneTextWidth = when (item?.subType) {
//          Lucky
            18 -> ScreenUtil.dpToPx(38F) + ScreenUtil.dpToPx(38F)
//          Treasure
            28 -> 0
//          Egg break
            26 -> ScreenUtil.dpToPx(92F) + ScreenUtil.dpToPx(38F)
            // Tarot
            22 -> ScreenUtil.dpToPx(92F) + ScreenUtil.dpToPx(38F)
            else -> {
                0
            }
        }
        val contentWidth = binding.tvLiveFullAnnounce.paint.measureText(content).toInt()
        val maxWidth = ScreenUtil.getScreenWidth() - noneTextWidth

        return BigDecimal(contentWidth).divide(BigDecimal(maxWidth), 2, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    private fun createTextAnimation(item: LiveMsgItem?) {
        // This ratio is used as a fraction of the parent's width: the text starts that far to one
        // side and ends that far to the other.
        val relativeOffset = computeScrollRatio(item)   //(xRel)*(100%)
        // In RTL the start and end are swapped, so the text moves left to right. Otherwise a ratio
        // of 1.41 moves it from +1.41 to −1.41 parent widths.
        textAnimation = if (UrlConfig.isRtlLanguage())
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, -relativeOffset, Animation.RELATIVE_TO_PARENT, relativeOffset,
                    Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F)
        else
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, relativeOffset, Animation.RELATIVE_TO_PARENT, -relativeOffset,
                    Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F)

        // Each pass of the text takes sDisplayDuration (7000 ms).
        textAnimation.duration = sDisplayDuration

        textAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Hides the text once its pass ends, so it does not stay at its reset position.
                binding.tvLiveFullAnnounce.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    /**
     * Same movement as textAnimation but for the second text view, which showAnnouncement starts 5
     * s after the first.
     */
    private fun createTextAgainAnimation(item: LiveMsgItem?) {
        val relativeOffset = computeScrollRatio(item)   //(xRel)*(100%)

        textAgainAnimation = if (UrlConfig.isRtlLanguage())
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, -relativeOffset, Animation.RELATIVE_TO_PARENT, relativeOffset,
                    Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F)
        else
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, relativeOffset, Animation.RELATIVE_TO_PARENT, -relativeOffset,
                    Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F)

        textAgainAnimation.duration = sDisplayDuration

        textAgainAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                binding.tvLiveFullAnnounceAgain.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

    }

    /**
     * Slides the banner in from one own-width off-screen to its place in 500 ms. Its end schedules
     * the slide-out after a hold.
     */
    private fun createEndToMiddleAnimation(item: LiveMsgItem?) {
        endToMiddleAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, 0F)
        endToMiddleAnimation.duration = 500L

        endToMiddleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // Treasure notices stay for the display duration, others for 12 seconds
                val startTime =
                        SystemClock.uptimeMillis() + (item?.let { if (it.subType == 28) sDisplayDuration else 12000L }
                                ?: 12000L)
                // postAtTime uses the uptimeMillis clock, which is the same base used to compute
                // startTime.
                mainHandler.postAtTime(
                        {
                            startAnimation(middleToStartAnimation)
                        },
                        startTime
                )
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }

    /**
     * Slides the banner one own-width to the other side. Its end listener is the only place that
     * frees the queue for the next item.
     */
    private fun createMiddleToStartAnimation() {
        middleToStartAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F,
                Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, 0F)
        middleToStartAnimation.duration = 500L

        middleToStartAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The guard means that only an announcement still marked in progress is torn down.
                if (!ready) {
                    // Stops any text pass still running, so it cannot carry over into the next
                    // item.
                    textAnimation.cancel()
                    textAgainAnimation.cancel()

                    visibility = View.INVISIBLE
                    currentItem = null
                    // The worker notices this on its next 500 ms wake-up and takes the next item.
                    ready = true
                }
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    private fun initBinding() {
        val highlight = ForegroundColorSpan(HSingApplication.getResColor(R.color.pure_white))
        highlightSpan = ForegroundColorSpan(HSingApplication.getResColor(R.color.color_f9f817))

        // The layout is attached to this view as root, so its views become this ConstraintLayout's
        // children.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_live_full_scale_announcement, this, true)
    }

    /**
     * After 4000 ms on the main handler, turns each TreasureResult in gift_ids into a subType-28
     * item and queues it in list order. It does nothing if the view has detached in the meantime.
     */
    private fun scheduleTreasureResults(bean: TreasureResultBean) {
        handler.postDelayed({
            if (detached) return@postDelayed
            (bean.gift_ids as List<TreasureResult>).forEach { v ->
                LiveMsgItem(
                        null, null, null,
                        28,
                        v, null
                )
                        .let {
                            itemQueue.put(it)
                        }
            }
        }, 4000L)
    }

    /**
     * All four animations are created before any starts, because the listeners reference each
     * other (the slide-out's end cancels both text animations).
     */
    private fun showAnnouncement(item: LiveMsgItem?) {
        createEndToMiddleAnimation(item)
        createMiddleToStartAnimation()
        createTextAnimation(item)
        createTextAgainAnimation(item)

        startAnimation(endToMiddleAnimation)
        binding.tvLiveFullAnnounce.visibility = View.VISIBLE
        binding.tvLiveFullAnnounce.startAnimation(textAnimation)

        // The second text pass is scheduled 5 s after the first starts, overlapping it by 2 s of
        // its 7 s run. Treasure notices skip this pass.
        val startTime = SystemClock.uptimeMillis() + 5000L

        if (item?.subType != 28) {
            mainHandler.postAtTime({
                binding.tvLiveFullAnnounceAgain.visibility = View.VISIBLE
                binding.tvLiveFullAnnounceAgain.startAnimation(textAgainAnimation)
            }, startTime)
        }
    }

    /**
     * Runs on the main thread for each item the worker sends. It returns true to mark the message
     * handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        val item = msg.obj as LiveMsgItem?

        val builder = SpannableStringBuilder()

        buildContent(item, builder)

        setContent(builder)
        showAnnouncement(item)
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        print("Live Full onDetachedFromWindow")
        // Drops pending items so none are shown after detaching.
        itemQueue.clear()

        currentItem = null
        detached = true
        // Interrupting wakes a worker blocked in take or sleep. The resulting InterruptedException
        // ends the loop through the catch in run.
        if (::thread.isInitialized) thread.interrupt()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The binding must exist before the observers and the worker can use it.
        initBinding()

        // Stays hidden until the first announcement calls setContent.
        visibility = View.INVISIBLE     // 初始状态

        // Clear-screen toggle: it is ignored while idle or with no item. The user's own gift is
        // never hidden by it, and any other notice becomes GONE when cleared or VISIBLE when
        // restored.
        liveViewModel.clearModelOpenLive.observe(getLifecycleOwner(this), Observer { cleared ->
            if (ready || currentItem == null) return@Observer
            if (currentItem?.fromUser?.uid == HSingApplication.getContext().uid) return@Observer
            visibility = if (!cleared) View.VISIBLE else View.GONE
        })

        handler = Handler(Looper.getMainLooper(), this)

        // Treasure beans take the delayed, per-result path, and every other item is queued as it
        // arrives.
        liveMsgViewModel.specialLive.observe(getLifecycleOwner(this), Observer { item ->
            if (item != null && item.subType == 28) {
                scheduleTreasureResults(item.obj as TreasureResultBean)
            } else {
                itemQueue.put(item)
            }
        })

        // The worker starts last, after handler exists, since it sends every item through it.
        thread = Thread(this, "Live-Full-Announce")
        thread.start()
    }

    override fun run() {
        // Takes one queued item at a time and hands it to the main thread once the previous one has finished
        try {
            while (!detached) {
                // The worker takes a new item only when no announcement is running, and it claims
                // the slot by clearing ready before it blocks.
                if (ready) {
                    ready = false
                    currentItem = itemQueue.take()
                    currentItem?.also {
                        Message.obtain().apply {
                            obj = it
                            handler.sendMessage(this)
                        }
                    }
                }
                // Polling every 500 ms means the next item can start up to 500 ms after the
                // previous banner leaves.
                Thread.sleep(500)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Visibility rule: a gift whose sender uid matches the app user's uid is always shown. Any
     * other notice is hidden while clear-screen mode is on, with false as the default when that
     * value is unset.
     */
    fun setContent(content: SpannableStringBuilder) {
        visibility = View.VISIBLE
        if (currentItem != null && currentItem?.fromUser != null && (currentItem?.fromUser?.uid == HSingApplication.getContext().uid)) {
            print("是自己发送的礼物2")
        } else {
            print("不是自己发送的礼物2")
            if (liveViewModel.clearModelOpenLive.getValueNotNull(false)) {
                visibility = View.INVISIBLE
                print("清屏2")
            } else {
                visibility = View.VISIBLE
                print("非清屏2")
            }

        }

        // Both text views are sized to the measured single-line width, so the whole text scrolls
        // as one line. Both widths are measured with the first view's paint.
        binding.tvLiveFullAnnounce.layoutParams.width = binding.tvLiveFullAnnounce.paint.measureText(content.toString()).toInt()
        binding.tvLiveFullAnnounce.text = content

        binding.tvLiveFullAnnounceAgain.layoutParams.width = binding.tvLiveFullAnnounce.paint.measureText(content.toString()).toInt()
        binding.tvLiveFullAnnounceAgain.text = content

        // Stores the plain string that computeScrollRatio measures.
        this.content = content.toString()
    }

    companion object {
        /**
         * Shared by all instances. It sets the length of each text pass and the hold time for
         * treasure notices.
         */
        private var sDisplayDuration = 7000L
    }
}
