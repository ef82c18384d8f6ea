/*
 * Shows a full-height popup over a tinted backdrop offering two ways to leave a room: minimize or
 * exit. Each time it is shown through showAtLocation, the central content scales up from its
 * center with an overshoot, and the animation object is built once and reused. One handler routes
 * all clicks. Close and main_layout dismiss the popup. Minimize dismisses, asks KRoomDialogManager
 * to minimize the room and reports the click. Exit asks KRoomDialogManager to show its exit
 * dialog.
 */
package com.quavovo.hsing.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.kroomui.KRoomDialogManager
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.views.popwindow.BasePopupWindow
import java.util.HashMap

class RoomExitPopup(activity: Context) : BasePopupWindow(activity), View.OnClickListener {

    private var scaleAnimation: ScaleAnimation? = null
    private var contentLayout: View? = null

    init {

        // Full height, so the tinted backdrop covers the area below and around the content.
        height = WindowManager.LayoutParams.MATCH_PARENT
        animationStyle = -1

        val popupView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.kroom_exit_pop, null)
        BackgroundBuilder.factory.create(popupView).setSolidColor(
                HSingApplication.getResColor(R.color.black_70), 0f)
        contentView = popupView
        // The root view gets the same listener as the buttons, so taps outside them also reach
        // onClick.
        contentView.setOnClickListener(this)

        contentLayout = contentView.findViewById<View>(R.id.content_layout)

        contentView.findViewById<ImageView>(com.km.wekara.R.id.close_iv).setOnClickListener(this)

        contentView.findViewById<ImageView>(R.id.kroom_out_iv).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.kroom_out_tv).text = HSingApplication.getResString(R.string.link_mic_mini)

        contentView.findViewById<ImageView>(R.id.kroom_exit_iv).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.kroom_exit_tv).text = HSingApplication.getResString(R.string.close)
    }

    /**
     * Scales from 0 to 1 on both axes around the content's center over 200ms, and fillAfter keeps
     * the final full size. The animation is built on the first show and reused afterwards.
     */
    private fun playShowAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation?.setDuration(200)
            scaleAnimation?.fillAfter = true
            scaleAnimation?.interpolator = OvershootInterpolator()
        }
        contentLayout?.startAnimation(scaleAnimation)
    }

    /**
     * Only this show method plays the animation. Showing the popup another way skips it.
     */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        playShowAnimation()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {

        when (v.id) {
            R.id.main_layout, com.km.wekara.R.id.close_iv -> {
                dismiss()
            }

            R.id.kroom_out_iv -> {
                dismiss()
                // Unlike the exit branch, this branch dismisses the popup itself before acting on
                // the room.
                KRoomDialogManager.getInstance().minimizeRoom()

                // report
                val map = HashMap<String, String>()
                map["click_content"] = "K房页面-关闭房间点最小化"
                // click_content carries a fixed label that is sent with the click report.
                ReportUtil.trackAppClick(map)
            }

            R.id.kroom_exit_iv -> {
                // Leaves the room at once; this branch leaves the popup open.
                KRoomDialogManager.getInstance().showExitRoomDialog(false)
            }

            else -> {
            }
        }
        // Runs after every branch, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
