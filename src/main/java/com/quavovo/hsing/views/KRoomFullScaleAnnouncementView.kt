/*
 * Shows server-wide announcements in a banner that slides in from the right, scrolls highlighted
 * text across itself and slides out, one message at a time. Bus events of types 6159, 6160 and
 * 6163 queue a MsgItem directly, while type 6166 queues one subType 28 item per treasure result
 * after a 4000 ms delay. A background worker takes one queued item when the previous banner has
 * finished and hands it to the main thread through handleMessage. handleMessage builds the styled
 * text and background, sizes the text views and starts the animations. The volatile ready flag
 * paces the worker: the worker clears it on taking an item, and the slide-out animation's end sets
 * it again.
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
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutLiveFullScaleAnnouncementBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.MsgItem
import com.quavovo.hsing.model.TreasureResult
import com.quavovo.hsing.model.TreasureResultBean
import com.quavovo.hsing.utils.BitmapComposer
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.UrlConfig
import java.math.BigDecimal
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Meant to be inflated from a layout, because binding and handler are created only in
 * onFinishInflate and both constructors take attributes. Runnable is the worker loop,
 * Handler.Callback receives items on the main thread, and EventListener receives bus events.
 */
class KRoomFullScaleAnnouncementView : ConstraintLayout,Runnable,Handler.Callback,EventListener{
    private lateinit var binding: LayoutLiveFullScaleAnnouncementBinding
    private lateinit var translateAnimationText: TranslateAnimation
    private lateinit var translateAnimationTextAgain: TranslateAnimation
    private lateinit var translateAnimationEndToMiddle: TranslateAnimation
    private lateinit var translateAnimationMiddleToStart: TranslateAnimation
    /**
     * Plain text of the current announcement. setContent writes it and measureTextRatio reads it,
     * so setContent has to run before the scrolling animations are built.
     */
    private lateinit var content: String
    /**
     * Set on detach and read by the worker loop and the delayed treasure task, which run off the
     * code that sets it; volatile so the change is seen.
     */
    @Volatile
    private var isDetached: Boolean = false
    private lateinit var handler: Handler
    /**
     * Base highlight color. Each range gets its own CharacterStyle.wrap copy, because setting the
     * same span object again on a Spannable moves it instead of adding a second range.
     */
    private lateinit var highlightSpan:ForegroundColorSpan
    /**
     * Filled by onEvent and the delayed treasure task, taken from only by the worker; cleared on
     * detach so queued items are dropped.
     */
    private val messageQueue = LinkedBlockingQueue<MsgItem>()
    /**
     * True while no announcement is showing. Written by the worker thread and by the slide-out
     * listener on the main thread, hence volatile.
     */
    @Volatile
    private var ready = true
    /**
     * Runs the delayed second text pass and the delayed slide-out; kept apart from handler, whose
     * messages go to handleMessage.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so a re-attach can check whether the previous loop is still alive before starting
     * another.
     */
    private var worker: Thread? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Appends the text for the item's subType to spb, highlights its variable parts, and sets the
     * icon margin, icon visibility and banner background to match. The nick falls back from
     * fromUser to item.nick to an empty string; names longer than six characters are cut, so
     * "Alexandra" becomes "Alexan…". Highlight ranges come from indexOf on the formatted string,
     * so each value is matched at its first occurrence. A subType other than 26, 22, 18 or 28
     * leaves spb empty and keeps the previous background.
     */
    private fun buildAnnouncementText(item: MsgItem?,spb: SpannableStringBuilder): SpannableStringBuilder {
        var nick = item?.fromUser?.nick ?: item?.nick ?: ""
        if (nick.length > 6) {
            nick = nick.substring(0, 6) + "…"
        }

        // The margin set in each branch takes effect only when these params are assigned back
        // after the when.
        val params = binding.clIconAndContent.layoutParams as ConstraintLayout.LayoutParams
        when (item?.subType) {
            //砸蛋
            26 ->{
                params.marginStart = ScreenUtil.dpToPx(92F)
                binding.ivFullAnnounce.visibility = View.VISIBLE
                val s = TextUtil.format2(HSingApplication.getResString(R.string.egg_break_full_announce),
                    nick, item.coinNum,item.giftName,item.giftNum)
                spb.append(s)
                // With an empty nick, indexOf returns 0 and the range is empty; the check below
                // skips that span.
                val nameStart = s.indexOf(nick)
                val nameEnd = nick.length + nameStart
                val coinStart = s.indexOf(item.coinNum.toString())
                val coinEnd = coinStart + item.coinNum.toString().length
                val nameStart2 = s.indexOf(item.giftName)
                val nameEnd2 = nameStart2 + item.giftName.length
                // lastIndexOf, so when the gift count's digits also occur earlier, for example
                // inside the coin amount, the later occurrence is highlighted.
                val coinStart2 = s.lastIndexOf(item.giftNum.toString())
                val coinEnd2 = coinStart2 + item.giftNum.toString().length

                if(nameEnd > nameStart) {
                    spb.setSpan(
                        CharacterStyle.wrap(highlightSpan),
                        nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                spb.setSpan(
                    CharacterStyle.wrap(highlightSpan),
                    coinStart, coinEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spb.setSpan(
                    CharacterStyle.wrap(highlightSpan),
                    nameStart2, nameEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spb.setSpan(
                    CharacterStyle.wrap(highlightSpan),
                    coinStart2, coinEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                binding.clLiveFullAnnouncement.setBackgroundResource(R.drawable.ic_egg_break_full_announce_bg)
                // Glide loads the icon asynchronously; the text and animations start without
                // waiting for it.
                Glide.with(context).asBitmap().load(item.giftUrl).into(binding.ivFullAnnounce)
            }
            //塔罗
            22 -> {
                params.marginStart = ScreenUtil.dpToPx(92F)
                binding.ivFullAnnounce.visibility = View.VISIBLE
                val s = TextUtil.format2(HSingApplication.getResString(R.string.tarot_full_announce),
                    nick, item!!.coinNum)
                spb.append(s)
                val nameStart = s.indexOf(nick)
                val nameEnd = nick.length + nameStart
                val coinStart = s.indexOf(item.coinNum.toString())
                val coinEnd = coinStart + item.coinNum.toString().length
                spb.setSpan(CharacterStyle.wrap(highlightSpan), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spb.setSpan(CharacterStyle.wrap(highlightSpan), coinStart, coinEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The tarot background is composed on the main thread from the background drawable
                // and an icon whose drawable resource id is carried in giftId.
                val bg = BitmapFactory.decodeResource(resources, R.drawable.ic_tarot_full_announce_bg)
                val icon = BitmapFactory.decodeResource(resources, item.giftId)
                val bitmap:Bitmap
                // Placement arguments depend on UrlConfig.isIndia, isGosing and right-to-left
                // layout. In the right-to-left branches the horizontal values are fractions
                // multiplied by the background width and truncated by toInt; the other branches
                // use fixed dp values.
                if(UrlConfig.isIndia()){
                    if(UrlConfig.isRtlLanguage()) {
                        bitmap = BitmapComposer.composeBitmap(
                            context, bg, icon,
                            R.drawable.ic_tarot_full_announce_bg,
                            bg.width,
                            bg.height,
                            (BigDecimal(0.8).multiply(BigDecimal(bg.width))).toInt(),
                            ScreenUtil.dpToPx(30F),
                            (BigDecimal(0.85).multiply(BigDecimal(bg.width))).toInt(),
                            ScreenUtil.dpToPx(67F),
                            icon.width,
                            icon.height
                        )
                    }else{
                        bitmap = BitmapComposer.composeBitmap(
                            context, bg, icon, R.drawable.ic_tarot_full_announce_bg,
                            bg.width, bg.height,
                            ScreenUtil.dpToPx(47F), ScreenUtil.dpToPx(28F),
                            ScreenUtil.dpToPx(78F), ScreenUtil.dpToPx(68F),
                            icon.width, icon.height
                        )
                    }
                }else if(UrlConfig.isGosing()){
                    if(UrlConfig.isRtlLanguage()) {
                        bitmap = BitmapComposer.composeBitmap(
                            context, bg, icon,
                            R.drawable.ic_tarot_full_announce_bg,
                            bg.width,
                            bg.height,
                            (BigDecimal(0.8).multiply(BigDecimal(bg.width))).toInt(),
                            ScreenUtil.dpToPx(30F),
                            (BigDecimal(0.84).multiply(BigDecimal(bg.width))).toInt(),
                            ScreenUtil.dpToPx(67F),
                            icon.width,
                            icon.height
                        )
                    }else{
                        bitmap = BitmapComposer.composeBitmap(
                            context, bg, icon, R.drawable.ic_tarot_full_announce_bg,
                            bg.width, bg.height,
                            ScreenUtil.dpToPx(50F), ScreenUtil.dpToPx(30F),
                            ScreenUtil.dpToPx(76F), ScreenUtil.dpToPx(67F),
                            icon.width, icon.height
                        )
                    }
                }else{
                    bitmap = BitmapComposer.composeBitmap(
                        context, bg, icon, R.drawable.ic_tarot_full_announce_bg,
                        bg.width, bg.height,
                        ScreenUtil.dpToPx(46F), ScreenUtil.dpToPx(28F),
                        ScreenUtil.dpToPx(80F), ScreenUtil.dpToPx(72F),
                        icon.width, icon.height
                    )
                }
                // The composed bitmap becomes the background; a later item of another subType
                // replaces it with a plain resource.
                val drawable = BitmapDrawable(resources, bitmap)
                binding.clLiveFullAnnouncement.background = drawable
            }
            //幸运礼物
            18 -> {
                // No icon is shown for this type, so the content starts at 38 dp instead of 92 dp
                // and the icon is GONE.
                params.marginStart = ScreenUtil.dpToPx(38F)
                binding.ivFullAnnounce.visibility = View.GONE

                val s = TextUtil.format2(HSingApplication.getResString(R.string.lucky_gift_all_room_tips),
                    nick, item?.giftName,item?.coinNum)

                spb.append(s)
                val nameStart = s.indexOf(nick)
                val nameEnd = nick.length + nameStart
                val giftNameStart = s.indexOf(item?.giftName!!)
                val giftNameEnd = item?.giftName!!.length + giftNameStart
                val coinStart = s.indexOf(item.coinNum.toString())
                val coinEnd = coinStart + item.coinNum.toString().length
                spb.setSpan(CharacterStyle.wrap(highlightSpan), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spb.setSpan(CharacterStyle.wrap(highlightSpan), giftNameStart, giftNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spb.setSpan(CharacterStyle.wrap(highlightSpan), coinStart, coinEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.clLiveFullAnnouncement.setBackgroundResource(R.drawable.ic_live_full_announcement_bg)
            }
            //宝箱
            28 -> {
                // This branch sets marginStart like the others.
                params.marginStart = ScreenUtil.dpToPx(105F)
                // INVISIBLE keeps the icon's space in the layout, unlike GONE in the lucky-gift
                // branch.
                binding.ivFullAnnounce.visibility = View.INVISIBLE
                val data = item.obj as TreasureResult
                // A lucky_uid of 0 is handled as no winner: only the prize is formatted in, with
                // no highlight.
                if (data.lucky_uid == 0) {
                    spb.append(TextUtil.format2(ResourceHelper.getInstance().getString(R.string.treasure_none_winner_notice), data.prize.toString()))
                } else {
                    //通知内容
                    val luckyName = data.lucky_name
                    val content = TextUtil.format2(ResourceHelper.getInstance().getString(R.string.treasure_winner_notice), luckyName, data.prize.toString())
                    // This branch uses its own fixed color instead of highlightSpan.
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#F8C36A"))
                    spb.append(content)
                    // The name is searched with a space on each side and the span covers those
                    // spaces too, so for the name "Bo" the range spans four characters.
                    val nickIndex = content.indexOf(" $luckyName ")
                    spb.setSpan(colorSpan, nickIndex, nickIndex + luckyName.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                //跑马灯背景
                binding.clLiveFullAnnouncement.setBackgroundResource(R.drawable.ic_treasure_notice)
            }
        }
        // Assigning the params back applies the new margin, since setLayoutParams requests a new
        // layout.
        binding.clIconAndContent.layoutParams = params
        return spb
    }

    /**
     * Returns the text width as a fraction of the screen width minus the dp offsets chosen by
     * subType, rounded half-up to two places. For example, 600 px of text over 800 px of room
     * gives 0.75. SubType 28 and unknown types subtract nothing and use the full screen width.
     * Reads the content field, so setContent must have run first.
     */
    private fun measureTextRatio(item: MsgItem?): Float {
        var width = 0
        when (item?.subType) {
            26, 22 ->width = ScreenUtil.dpToPx(92F) + ScreenUtil.dpToPx(38F)
            18->width = ScreenUtil.dpToPx(38F) + ScreenUtil.dpToPx(38F)
        }
        val paint = binding.tvLiveFullAnnounce.paint
        val textW = paint.measureText(content).toInt()
        val textBd = BigDecimal(textW)
        val screenW = ScreenUtil.getScreenWidth() - width
        val screenBd = BigDecimal(screenW)
        // divide throws ArithmeticException if the remaining width is zero.
        val ratioBd = textBd.divide(screenBd,2,BigDecimal.ROUND_HALF_UP)
        return ratioBd.toFloat()
    }

    //内容动画
    private fun startTextAnimation(item: MsgItem?) {
        // Builds but does not start the first scrolling pass: the text moves from ratio to -ratio
        // of the parent's width over displayDuration, mirrored for right-to-left languages. With
        // ratio 0.75 it travels from 0.75 to -0.75 parent widths. When it ends, the text view is
        // hidden.
        val animation: TranslateAnimation
        val ratio = measureTextRatio(item)
        if(UrlConfig.isRtlLanguage()){
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -ratio, Animation.RELATIVE_TO_PARENT, ratio,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f)
        }else{
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, ratio, Animation.RELATIVE_TO_PARENT, -ratio,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f)
        }

        translateAnimationText = animation
        translateAnimationText.duration = displayDuration
        translateAnimationText.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.tvLiveFullAnnounce.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    //内容再次滚动动画
    private fun startTextAgainAnimation(item: MsgItem?) {
        // Same path and duration as the first pass, but for the second text view; showAnnouncement
        // starts it 5000 ms after the first, so the two passes overlap.
        val animation: TranslateAnimation
        val ratio = measureTextRatio(item)
        if(UrlConfig.isRtlLanguage()){
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -ratio, Animation.RELATIVE_TO_PARENT, ratio,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f)
        }else{
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, ratio, Animation.RELATIVE_TO_PARENT, -ratio,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f)
        }
        translateAnimationTextAgain = animation
        translateAnimationTextAgain.duration = displayDuration
        translateAnimationTextAgain.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.tvLiveFullAnnounceAgain.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    //动画终点至中点
    private fun startEndToMiddleAnimation(item: MsgItem?) {
        // Slides the whole banner from one of its own widths to the right to its laid-out position
        // in 500 ms.
        translateAnimationEndToMiddle = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f)
        translateAnimationEndToMiddle.duration = 500L
        translateAnimationEndToMiddle.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // After the slide-in, the banner holds for displayDuration (7000 ms) for a
                // treasure item, otherwise 12000 ms, then slides out. For other types this gives:
                // slide-in ends at 500 ms, the second text pass runs from 5000 to 12000 ms, and
                // the slide-out starts at 12500 ms.
                val now = SystemClock.uptimeMillis()
                val token = now + if (item?.subType == 28) displayDuration else 12000L
                mainHandler.postAtTime({ startAnimation(translateAnimationMiddleToStart)}, token)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    //动画中点至起点
    private fun startMiddleToStartAnimation() {
        // Slides the banner from its position to one of its own widths to the left in 500 ms.
        translateAnimationMiddleToStart = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f)
        translateAnimationMiddleToStart.duration = 500L
        translateAnimationMiddleToStart.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // ready is false here while the worker waits for this item to finish. The text
                // passes are cancelled and the view hidden before ready is set, so nothing shows
                // between items; setting ready lets the worker take the next queued item.
                if(!ready) {
                    translateAnimationText.cancel()
                    translateAnimationTextAgain.cancel()
                    visibility = View.INVISIBLE
                    ready = true
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * Inflates the layout and attaches it into this view, and prepares the highlight color; called
     * once from onFinishInflate.
     */
    private fun initViews() {
        val spanWhite = ForegroundColorSpan(HSingApplication.getResColor(R.color.pure_white))
        highlightSpan = ForegroundColorSpan(HSingApplication.getResColor(R.color.color_feda97))

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_live_full_scale_announcement, this, true)
    }

    /**
     * Waits 4000 ms on the main thread, then queues one subType 28 item per entry of gift_ids, in
     * list order. Nothing is queued if the view has been detached by then.
     */
    private fun scheduleTreasureResults(bean: TreasureResultBean) {
        handler.postDelayed({
            if (isDetached) {
                return@postDelayed
            }
            for (result in bean.gift_ids as List<TreasureResult>) {
                val msgItem = MsgItem(null, 28, result)
                messageQueue.put(msgItem)
            }
        }, 4000L)
    }

    /**
     * Must run after setContent, because measureTextRatio reads content. Builds all four
     * animations, slides the banner in and starts the first text pass at once. The second pass
     * starts 5000 ms later, except for treasure items (subType 28), which scroll once.
     */
    private fun showAnnouncement(item: MsgItem?) {
        startEndToMiddleAnimation(item)
        startMiddleToStartAnimation()
        startTextAnimation(item)
        startTextAgainAnimation(item)
        // startAnimation on the view itself moves the whole banner, and the text views inside it
        // run their own animations on top.
        startAnimation(translateAnimationEndToMiddle)
        binding.tvLiveFullAnnounce.visibility = View.VISIBLE
        binding.tvLiveFullAnnounce.startAnimation(translateAnimationText)
        val now = SystemClock.uptimeMillis()
        val token = now + 5000L
        mainHandler.postAtTime({
            if (item == null || item.subType != 28) {
                binding.tvLiveFullAnnounceAgain.visibility = View.VISIBLE
                binding.tvLiveFullAnnounceAgain.startAnimation(translateAnimationTextAgain)
            }
        }, token)
    }

    /**
     * Types 6159, 6160 and 6163 carry a MsgItem and 6166 carries a TreasureResultBean; a null
     * event or any other type is ignored.
     */
    override fun onEvent(event: EventMessage?) {
        when (event?.type) {
            //全服公告消息
            6159, 6160, 6163 -> {
                val msgItem = event.data as MsgItem
                messageQueue.put(msgItem)
            }
            //宝箱开奖结果
            6166 -> {
                val bean = event.data as TreasureResultBean
                scheduleTreasureResults(bean)
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Runs on the main thread for each item the worker takes. Order matters: text and
        // background first, then setContent to size the views and store content, then the
        // animations that measure it.
        val item = msg.obj as MsgItem?
        val spb = SpannableStringBuilder()
        buildAnnouncementText(item,spb)
        setContent(spb)
        showAnnouncement(item)
        return true
    }

    /**
     * 注册
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cleared so the worker started below keeps looping.
        isDetached = false
        // The worker ends after a detach, so a new attach starts it again.
        if (worker?.isAlive != true) {
            worker = Thread(this).apply { start() }
        }
        // Registers for the three announcement types and the treasure result type that onEvent
        // handles.
        EventBus.getInstance().register(this,
                6159,
                6163,
                6160,
            6166)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The worker sees this within about one loop cycle and exits; the delayed treasure task
        // also checks it.
        isDetached = true
        // Only queued items are dropped; an announcement already on screen keeps its posted
        // callbacks.
        messageQueue.clear()
        EventBus.getInstance().unregister(this)
    }

    override fun onFinishInflate() {
        // binding and handler are created here, so nothing that uses them may run before inflation
        // finishes. The view stays INVISIBLE until setContent shows it.
        super.onFinishInflate()
        initViews()
        visibility = View.INVISIBLE
        handler = Handler(Looper.getMainLooper(), this)
    }

    /**消息执行线程*/
    override fun run() {
        // An interrupt during poll or sleep lands in the catch and ends the worker. The next
        // attach then finds isAlive false and starts a new one.
        try {
            // Worker loop: `ready` lets only one announcement run at a time. It is cleared before
            // poll(), which waits up to 500 ms for an item to be queued. If none arrives it is set
            // back at once; otherwise only the slide-out animation's end sets it back to true, so
            // the 500 ms sleep is just a poll until then.
            while (!isDetached) {
                if (ready) {
                    ready = false
                    // poll() returns null when nothing is queued in time, so the loop can see isDetached.
                    val msgItem = messageQueue.poll(500, TimeUnit.MILLISECONDS)
                    if(msgItem!=null) {
                        // The item travels in msg.obj to handleMessage on the main thread.
                        val msg = Message.obtain()
                        msg.obj = msgItem
                        handler.sendMessage(msg)
                    } else {
                        ready = true
                    }
                }
                Thread.sleep(500)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the view and gives both text views the same spanned text. Each width is set to the
     * text's measured width, using the first view's paint for both. Also stores the plain text for
     * measureTextRatio.
     */
    fun setContent(content: SpannableStringBuilder) {
        visibility = View.VISIBLE
        binding.tvLiveFullAnnounce.layoutParams.width = binding.tvLiveFullAnnounce.paint.measureText(content.toString()).toInt()
        binding.tvLiveFullAnnounce.text = content

        binding.tvLiveFullAnnounceAgain.layoutParams.width = binding.tvLiveFullAnnounce.paint.measureText(content.toString()).toInt()
        binding.tvLiveFullAnnounceAgain.text = content

        this.content = content.toString()
    }

    /**
     * Only lasts until the next announcement of a handled subType, because buildAnnouncementText
     * sets the background for each one.
     */
    fun setFullAnnounceBg(res: Int) {
        binding.clLiveFullAnnouncement.setBackgroundResource(res)
    }

    companion object {
        /**
         * Shared by all instances: the duration of each text pass and the hold time for treasure
         * items.
         */
        private var displayDuration = 7000L
    }
}
