/*
 * Shows a reward popup: a frame-animated gold image plays first, then a red-stroked "+amount"
 * label replaces it, briefly grows and shrinks, and the whole view hides itself. showReward starts
 * the chain by posting a callback timed to the end of the frame animation. That callback calls
 * popAmount, whose end listener calls fadeOutAmount, whose end listener hides the label and the
 * view. Both children sit at the bottom centre of this layout, and showReward shifts the whole
 * view horizontally through its start margin.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valtemex.hsing.R
import com.quavovo.hsing.utils.ScreenUtil

class ReturnMoneyView(
    context: Context,
    attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {
    /**
     * Plays the frames through its background, which showReward reads back as an
     * AnimationDrawable.
     */
    private val goldImage: ImageView
    private val amountView: StrokeTextView

    init {
        // Fixed size in dp, sitting 18.5dp above the bottom edge, under the label, which sits at
        // 46dp.
        var layoutParams = LayoutParams(
            ScreenUtil.dpToPx(31f),
            ScreenUtil.dpToPx(281.34f)
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(CENTER_HORIZONTAL)
            bottomMargin = ScreenUtil.dpToPx(18.5f)
        }
        goldImage = ImageView(context)
        goldImage.setBackgroundResource(R.drawable.anim_gold)
        addView(goldImage, layoutParams)

        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(CENTER_HORIZONTAL)
            bottomMargin = ScreenUtil.dpToPx(46f)
        }
        // Inflated with no parent, so the params passed to addView are the ones it gets.
        amountView = View.inflate(context, R.layout.textview_stroke, null) as StrokeTextView
        amountView.setStrokeTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.67f)
        amountView.setStrokeColor(Color.parseColor("#ff5858"))
        amountView.setStrokeWidth(ScreenUtil.dpToPx(0.67f))
        addView(amountView, layoutParams)

    }

    private fun fadeOutAmount() {
        // Scales from 1.2 back to 1.0 around its own centre. fillAfter on the pop step keeps it at
        // 1.2 until this starts.
        val scaleAnimation = ScaleAnimation(
            1.2f,
            1.0f,
            1.2f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.duration = 200
        scaleAnimation.interpolator = LinearInterpolator()
        scaleAnimation.fillAfter = true
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                amountView.clearAnimation()
                animation.cancel()
                amountView.visibility = View.GONE
                // Hides the whole view, which ends one reward cycle; the next showReward makes it
                // visible again.
                visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {

            }

        })
        amountView.startAnimation(scaleAnimation)
    }

    private fun popAmount() {
        val scaleAnimation = ScaleAnimation(
            1.0f,
            1.2f,
            1.0f,
            1.2f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.duration = 200
        scaleAnimation.interpolator = LinearInterpolator()
        scaleAnimation.fillAfter = true
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                amountView.clearAnimation()
                animation.cancel()
                // Scaling out to 1.2 leads straight into scaling back to 1.0, so the label stays
                // on screen for about 400ms.
                fadeOutAmount() //淡出
            }

            override fun onAnimationStart(animation: Animation) {

            }

        })
        amountView.startAnimation(scaleAnimation)
    }

    fun showReward(reward: Int, marginStart: Int) {
        // The cast needs this view's parent to give it RelativeLayout params.
        val lp = layoutParams as LayoutParams
        lp.marginStart = marginStart
        visibility = View.VISIBLE
        goldImage.visibility = View.VISIBLE
        amountView.visibility = View.GONE
        amountView.text = "+$reward"
        // The cast needs R.drawable.anim_gold to be an animation-list.
        val animationDrawable: AnimationDrawable = goldImage.background as AnimationDrawable
        animationDrawable.start()
        var duration: Long = 0
        // The delay is the sum of all frame durations. For example, 10 frames of 50ms give 500ms.
        // With no frames it is 0 and the label shows at once.
        for (i: Int in 0 until animationDrawable.numberOfFrames) {
            duration += animationDrawable.getDuration(i).toLong()
        }
        postDelayed(object : Runnable {
            override fun run() {
                goldImage.visibility = View.GONE
                amountView.visibility = View.VISIBLE
                popAmount()
            }
        }, duration)
    }
}
