/*
 * Shows a centered dialog offering a rocket red packet from another user. bindData fills in the
 * sender's avatar and name from JSON and keeps the rocket type and id. The open button sends an
 * open request through RocketManager for the current room while a loading dialog is up. The result
 * comes back later through EventBus code 6307, which the dialog listens for only while attached to
 * a window. On a matching success, the result goes to RocketManager for display and this dialog
 * closes. bindData must run before the open button is tapped, because the click reads the lateinit
 * fields that bindData sets.
 */
package com.quavovo.hsing.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.utils.RocketManager
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.LoadingDialog2
import com.quavovo.hsing.views.RoundImageView1
import JNI.pack.RoomRouter
import java.util.Locale
import org.json.JSONObject

class RocketHongbaoDialog(private val activity: Activity) : CountdownDialog(activity, R.style.dialog),
        View.OnClickListener, EventBus.EventListener {
    /**
     * Inflated with a null parent in the field initializer, so the child views exist before
     * onCreate, which later installs this view as the window content.
     */
    private var rootView: View = layoutInflater.inflate(R.layout.dialog_rocket_hongbao, null)
    private var portraitView: RoundImageView1 = rootView.findViewById(R.id.portrait_iv)
    private var nickView: TextView = rootView.findViewById(R.id.nick_tv)

    private lateinit var nickname: String
    private lateinit var avatarUrl: String
    private var rocketType = 0
    private var rocketId = "0"

    init {
        rootView.findViewById<ImageView>(com.km.wekara.R.id.close_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.chou_iv).setOnClickListener(this)
    }

    /**
     * Returns this for chaining, or null when json is null so the caller can skip showing. Missing
     * keys fall back to the org.json defaults of empty strings and 0.
     */
    fun bindData(json: JSONObject?): RocketHongbaoDialog? {
        json ?: return null
        nickname = json.optString("nick") ?: return null
        avatarUrl = json.optString("avatar")
        rocketType = json.optInt("type")
        rocketId = json.optString("id")

        ImageLoader.getInstance().showUrlWith(portraitView, avatarUrl, ImageDefaults.loginOptions)
        // rocket_from is a format string whose one argument is the nickname. Locale.US keeps the
        // formatting independent of the device locale.
        nickView.text = String.format(Locale.US, HSingApplication.getResString(R.string.rocket_from), nickname)
        return this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listens for the same code that onEvent handles. Unregistering on detach means a
        // dismissed dialog gets no more results.
        EventBus.getInstance().register(this, 6307)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window?.setContentView(rootView)

        val lp = window?.attributes
        // The window is 332dp wide, as tall as its content, centered and dimmed behind. The
        // attributes are assigned back so the window applies the changes.
        lp?.width = ScreenUtil.dpToPx(332f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        lp?.dimAmount = 0.6f
        lp?.windowAnimations = R.style.popWindow_animation
        window?.attributes = lp

        // Clearing FLAG_ALT_FOCUSABLE_IM lets this focusable window interact with the input
        // method.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    override fun onEvent(event: EventBus.EventMessage) {
        when (event.what) {
            6307 -> {
                // The event's extra is the rocket id. Results for other rockets are ignored and
                // leave the loading dialog showing.
                if (rocketId != event.extra as String)
                    return
                LoadingDialog2.hide()
                // A cancelled request still hides the loading dialog above, but it neither shows a
                // result nor closes this dialog.
                if (event.isCancelled) {
                    return
                }
                // On failure the dialog stays open, so the user can tap open again.
                if (event.success) {
                    // When success is set, event.data must be a RocketResult, or the cast throws.
                    RocketManager.getInstance().showRocketResult(activity, event.data as RocketManager.RocketResult)
                    dismiss()
                }
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            com.km.wekara.R.id.close_iv -> dismiss()

            R.id.chou_iv -> {
                // With no current room info, the click only records the analytics event and
                // returns before the loading dialog appears, so no request is sent.
                val roominfo = RoomRouter.getRoomInfo()
                if (roominfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                LoadingDialog2.show(activity)
                RocketManager.getInstance().openRedPackage(
                        roominfo.roomId, nickname, avatarUrl, rocketType, rocketId)
                ReportUtil.trackPendingEvents(R.string.se_rocket, R.string.sec_rocket, R.string.fir_rocket)
            }
        }
        // Each click path ends with this analytics call. The no-room branch makes the call itself
        // because it returns early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
