/*
 * A frame layout that shows two horizontally scrolling rows of preset comment chips; tapping a
 * chip reports its text, tapping the outer layout reports null, and either one hides the layout.
 * After inflation, initViews builds both rows and a Handler on the inflating thread. showWithDelay
 * shows the layout a second later and starts a RefreshRunnable on a pool thread, which sends a
 * message about every 30 ms while running is true; each message shifts every chip in both rows 1dp
 * toward the start. hide and onDetachedFromWindow clear running, which ends that loop, and
 * detaching also drops pending handler work.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.EmojiUtil
import com.quavovo.hsing.utils.ScreenUtil

class GuideCommentLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {
    interface CommentCallback {
        fun onCommentSelected(text: CharSequence?)
    }

    private lateinit var mHandler: Handler
    private lateinit var mTopLayout: ViewGroup
    private lateinit var mBottomLayout: ViewGroup
    /**
     * Written on the handler's thread and read by RefreshRunnable's loop on a pool thread; the
     * loop ends once it is false.
     */
    private var running = false
    private var commentCallback: CommentCallback? = null

    // Moves every comment one step to the start; a comment that has scrolled out is placed after the one it follows
    private fun arrangeComments(parent: ViewGroup) {
        val count = parent.childCount
        for (i in 0 until count) {
            val view = parent.getChildAt(i) as CommentTextView
            val params = view.layoutParams as LayoutParams
            // A chip has scrolled out once its end edge, marginStart plus width, is left of 0.
            // With a 9dp gap worth 27 px, a predecessor at 300 px that is 80 px wide puts the chip
            // at 300 + 80 + 27 = 407. Chip 0 is placed after the last chip's position from before
            // this tick's shift, while the others follow predecessors that were already shifted.
            if (0 > params.marginStart + view.measuredWidth) {
                val lp = view.mFollowView.layoutParams as LayoutParams
                params.marginStart = (lp.marginStart + view.mFollowView.measuredWidth + ScreenUtil.dpToPxFloat(9f)).toInt()
            } else {
                params.marginStart = params.marginStart - ScreenUtil.dpToPx(1f)
            }
            view.layoutParams = params
        }
    }

    /**
     * Lays out chips from start to end with 9dp gaps, estimating each chip's width from the
     * measured text plus padding. If 9dp is 27 px, the first chip starts at 27 and a chip with 100
     * px of text moves the next start to 27 + 100 + 27 + 54 = 208.
     */
    private fun addCommentViews(parent: ViewGroup, ids: Array<Int>) {
        val textPaint = Paint()
        textPaint.textSize = ScreenUtil.dpToPxFloat(13f)
        val gap = ScreenUtil.dpToPxFloat(9f)
        var distance = gap
        // Matches the 9dp start and end padding that each CommentTextView sets on itself.
        val padding = 2 * ScreenUtil.dpToPxFloat(9f)
        for (id in ids) {
            val view = CommentTextView(context)
            val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START)
            params.marginStart = distance.toInt()
            parent.addView(view, params)
            val measure = EmojiUtil.SmileMeasure()
            val text = EmojiUtil.parseSmilesWithMeasure(context,
                    HSingApplication.getStringById(id),
                    18,
                    false,
                    textPaint,
                    measure)
            view.text = text
            distance += measure.textWidth + gap + padding
        }
        // The row is widened to hold every chip, so chips placed past the screen edge still get
        // laid out.
        parent.layoutParams.width = distance.toInt()
        // Each comment follows the one before it; the first follows the last
        val count = parent.childCount
        for (i in 0 until count) {
            val view = parent.getChildAt(i) as CommentTextView
            var predecessor = i - 1
            if (0 > predecessor) {
                predecessor = parent.childCount - 1
            }
            view.mFollowView = parent.getChildAt(predecessor) as CommentTextView
        }
    }

    /**
     * Inner, so it can reach commentCallback and hide on the outer layout.
     */
    private inner class CommentTextView(context: Context) : HSingTextXView(context), View.OnClickListener {
        /**
         * Set by addCommentViews before any scrolling starts; arrangeComments uses it to place
         * this chip once it has scrolled out.
         */
        lateinit var mFollowView: CommentTextView
        override fun onClick(v: View) {
            if (null != commentCallback) {
                commentCallback!!.onCommentSelected(text)
            }
            hide()
        }

        init {
            BackgroundBuilder.create(this).setSolidStroke(HSingApplication.getColorById(R.color.orange_10), ScreenUtil.dpToPxFloat(14f), 0, 0)
            setTextColor(HSingApplication.getColorById(R.color.orange))
            setTextSize(13f)
            gravity = Gravity.CENTER
            setPaddingRelative(ScreenUtil.dpToPx(9f), 0, ScreenUtil.dpToPx(9f), 0)
            maxLines = 1
            setOnClickListener(this)
        }
    }

    /**
     * Waits one second, then loops until running is false; an interruption is only printed, so
     * clearing running is what ends the loop. The view changes happen in the handler callback, not
     * on this thread.
     */
    private inner class RefreshRunnable : Runnable {
        override fun run() {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            while (running) {
                try {
                    mHandler.sendEmptyMessage(0)
                    Thread.sleep(30)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun initLayouts() {
        mTopLayout = findViewById(R.id.top_layout)
        val topLayoutCommentIds = arrayOf(
            R.string.guide_comment_0, R.string.guide_comment_1, R.string.guide_comment_2,
            R.string.guide_comment_3, R.string.guide_comment_4, R.string.guide_comment_5
        )
        addCommentViews(mTopLayout, topLayoutCommentIds)
        mBottomLayout = findViewById(R.id.bottom_layout)
        val bottomLayoutCommentIds = arrayOf(
            R.string.guide_comment_6, R.string.guide_comment_7, R.string.guide_comment_8,
            R.string.guide_comment_9, R.string.guide_comment_10
        )
        addCommentViews(mBottomLayout, bottomLayoutCommentIds)
    }

    private fun initViews() {
        setOnClickListener(this)
        val contentLayout = findViewById<View>(R.id.content_layout)
        contentLayout.setOnClickListener(this)
        val background = BackgroundBuilder.create(contentLayout)
        background.setSolidStroke(HSingApplication.getColorById(R.color.pure_white),
                0f,
                0,
                0)
        background.setCornerRadii2(ScreenUtil.dpToPxFloat(11f),
                ScreenUtil.dpToPxFloat(11f),
                0f,
                0f)
        val titleTextView = findViewById<TextView>(R.id.title_tv)
        titleTextView.text = HSingApplication.getStringById(R.string.guide_comment)
        val tipTextView = findViewById<TextView>(R.id.tip_tv)
        tipTextView.text = HSingApplication.getStringById(R.string.guide_comment_tip)
        initLayouts()
        // Every message is handled the same way, whatever its content: both rows shift one step.
        mHandler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                arrangeComments(mTopLayout)
                arrangeComments(mBottomLayout)
                return true
            }
        })
    }

    fun hide() {
        visibility = View.GONE
        running = false
    }

    /**
     * Showing and setting running go through mHandler, so they happen on the handler's thread;
     * each time this fires it submits a new RefreshRunnable.
     */
    fun showWithDelay() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                visibility = View.VISIBLE
                running = true
                ThreadPoolManager.getInstance().executeShort(RefreshRunnable())
            }
        }, 1000)
    }

    override fun onClick(v: View) {
        // The content panel also sends its clicks here, and the id check means only taps on this
        // outer layout report null and hide it.
        if (v.id == id) {
            if (null != commentCallback) {
                commentCallback!!.onCommentSelected(null)
            }
            hide()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
        // A null token removes every pending message and callback, including a show still waiting
        // from showWithDelay.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // initViews looks up child views, so it has to wait until inflation has finished.
        initViews()
    }

    fun setCallback(commentCallback: CommentCallback) {
        this.commentCallback = commentCallback
    }

}
