/*
 * Displays a topic as "#topic", with the leading '#' drawn as a tag icon. Tapping it opens
 * TopicActivity for that topic and records a click label chosen by the source code given at
 * construction.
 */
package com.quavovo.hsing.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.TopicActivity
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.CenteredImageSpan2
import com.quavovo.hsing.utils.ReportUtil

@SuppressLint("ViewConstructor")
class TopicTextView(
    context: Context,
    private val source: Int
) : AppCompatTextView(context), View.OnClickListener {

    /**
     * Its bounds are set in init, giving it a 20x18dp size for the span.
     */
    private val tagIcon: Drawable = resources.getDrawable(R.drawable.topic_tag)
    init {
        setOnClickListener(this)
        tagIcon.setBounds(0, 0, dpToPx(20), dpToPx(18))
        gravity = Gravity.START
        setTextColor(HSingApplication.getColorById(R.color.topic_blue))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    }

    fun setTopic(topic: String) {
        visibility = View.VISIBLE
        // The '#' at index 0 gives the icon span a character to cover, so setSpan over [0,1) swaps
        // it for the icon while the text itself keeps the '#'.
        val span = SpannableString("#$topic")
        span.setSpan(
            CenteredImageSpan2(tagIcon, ImageSpan.ALIGN_BASELINE),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text = span

    }

    fun hide() {
        visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // Removes the '#' that setTopic puts in front, giving back the bare topic name.
        val topic = text.toString().substring(1)
        val intent = Intent(context, TopicActivity::class.java)
        intent.putExtra("topic", topic)
        ActivityUtil.startActivity(context, intent)

        // source identifies the screen hosting this view, for click reporting
        when (source) {
            8 -> ReportUtil.setViewClickContent(v, "首页发现-发现-作品点击话题")
            1 -> ReportUtil.setViewClickContent(v, "个人主页-点击话题")
            7 -> ReportUtil.setViewClickContent(v, "家族主页-点击话题")
        }
    }
}
