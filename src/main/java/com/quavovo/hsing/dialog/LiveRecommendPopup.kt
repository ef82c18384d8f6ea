/*
 * Shows a popup card recommending one anchor's live room, with the cover, the title, a badge, a
 * description and a gradient chosen by type, and a button label that counts down from 5. The
 * constructor builds the view and schedules CountdownRunnable on a main-looper Handler. Each tick
 * rewrites the label and schedules itself again until the count reaches zero, when it dismisses
 * the popup. Clicking the tv_go_to_live view closes the popup and enters the anchor's room by its
 * rid. dismiss removes any pending tick, so none runs after the popup closes by either path.
 */
package com.quavovo.hsing.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.AvatarCardBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.Anchor
import com.quavovo.hsing.room.live.control.LiveRoomEntry
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.popwindow.BasePopupWindow

/**
 * 主播推荐弹窗
 */
class LiveRecommendPopup(activity: Context, private val anchor: Anchor) : BasePopupWindow(activity), View.OnClickListener {

    /**
     * Uses the main looper, so each tick runs on the UI thread and may update views directly.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Seconds shown on the label. Starts at 5, is decreased only by CountdownRunnable and never
     * goes below 0.
     */
    private var countdown = 5
    private val countdownRunnable: CountdownRunnable = CountdownRunnable()
    private var binding: AvatarCardBinding? = null

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.pop_live_recommend, null)
        binding = DataBindingUtil.bind(contentView)
        setContentView(contentView)

        val builder = BackgroundBuilder.create(binding!!.nameText)
        builder.setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dp2pxF(21f))
        // Shows the starting value 5 before the first tick; the string is formatted with the count
        // as its argument.
        binding!!.nameText.text = StringFormatter.format(HSingApplication.getResString(R.string.live_recommend_go_to_live), countdown)
        binding!!.nameText.setOnClickListener(this)

        binding!!.infoText.text = anchor.getTitle()
        val glide = Glide.with(context)
        val request = glide.asBitmap().load(anchor.getCover())
        request.into(binding!!.avatarImage)

        // Type 0 and type 1 each get their own arrow icon, description and three-colour gradient
        // with stops at 0, 0.28 and 1. Any other type keeps whatever the layout defines.
        when (anchor.getType()) {
            0 -> {
                binding!!.badgeIcon.setImageResource(R.drawable.ic_arrow_live_recommend_1)
                binding!!.levelText.text = HSingApplication.getResString(R.string.live_recommend_desc_1)
                binding!!.gradientImage.setGradient(
                        intArrayOf(HSingApplication.getResColor(R.color.color_FF718E),
                                HSingApplication.getResColor(R.color.color_FC9270),
                                HSingApplication.getResColor(R.color.color_F9DD93)),
                        floatArrayOf(0f, 0.28f, 1f)
                )
            }
            1 -> {
                binding!!.badgeIcon.setImageResource(R.drawable.ic_arrow_live_recommend_2)
                binding!!.levelText.text = HSingApplication.getResString(R.string.live_recommend_desc_2)
                binding!!.gradientImage.setGradient(
                        intArrayOf(HSingApplication.getResColor(R.color.color_FF71D4),
                                HSingApplication.getResColor(R.color.color_FE6E95),
                                HSingApplication.getResColor(R.color.color_FBC094)),
                        floatArrayOf(0f, 0.28f, 1f)
                )
            }
        }

        // The first tick comes one second after construction. Starting from 5, the label shows 4
        // at 1s and 0 at 5s, and the popup closes at 6s.
        handler.postDelayed(countdownRunnable, 1000)

        // The interceptor consumes every touch except ACTION_DOWN and ACTION_UP, so only those two
        // reach the popup's views.
        setTouchInterceptor(LiveRecommendTouchListener)

    }


    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        val id = v?.id
        // Only a view with this id opens the room. Dismissing first also cancels the countdown
        // before entering.
        if (id == R.id.tv_go_to_live) {
            dismiss()
            LiveRoomEntry.getInstance().enterRoomById(anchor.getRid(), 0)
        }
        // Reports every click to analytics, whatever the id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun dismiss() {
        super.dismiss()
        // Cancels a pending tick, so a closed popup is not updated or dismissed again.
        handler.removeCallbacks(countdownRunnable)
    }

    inner class CountdownRunnable : Runnable {
        /**
         * Decrements the count, shows the new value and posts itself again. At zero it dismisses
         * instead of posting.
         */
        override fun run() {
            if (countdown > 0) {
                countdown--
                binding?.nameText?.text = StringFormatter.format(HSingApplication.getResString(R.string.live_recommend_go_to_live), countdown)
                handler.postDelayed(this, 1000)
            } else {
                dismiss()
            }
        }
    }

    companion object {

        object LiveRecommendTouchListener : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val action = event.action
                // Returning true marks the event as handled by the interceptor.
                return action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP
            }
        }

    }

}
