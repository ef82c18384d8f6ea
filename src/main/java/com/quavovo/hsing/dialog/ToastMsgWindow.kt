/*
 * Shows a pushed message as a banner in a system overlay window on top of whatever app is in
 * front. bindData fills the title, body and optional picture from a Bundle, then calls showWindow
 * if overlay drawing is allowed. showWindow adds the view to the WindowManager, starts the drop-in
 * animation and schedules an automatic close after 4000 ms. A single Handler runs both animations
 * by re-posting messages every 30 ms. Touches drag the banner sideways, and releasing it either
 * flings it off screen or counts as a tap. dismiss removes the window, stops listening for event
 * 5005 and clears every pending message.
 */
package com.quavovo.hsing.dialog

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.RoundImageView1
import java.util.HashMap
import kotlin.math.abs

/**
 * 显示推送消息的悬浮窗
 */
class ToastMsgWindow(private val activity: Activity) : FrameLayout(activity), View.OnClickListener,
        EventBus.EventListener,
        View.OnTouchListener {
    private var downX: Int = 0
    private var lastX: Int = 0
    /**
     * Top margin where the drop-in animation stops: action bar height minus status bar height plus
     * 10dp. It is computed once, when the window is constructed.
     */
    private val maxMargin: Int = (ScreenUtil.getActionBarHeight(HSingApplication.getInstance())
            - StatusBarUtils.getStatusBarHeight(HSingApplication.getInstance())
            + ScreenUtil.dpToPx(10f))

    private val contentLayout: View
    private val portraitView: RoundImageView1
    private val titleView: TextView
    private val contentView: TextView
    private val buttonView: TextView
    private var extraData: String? = null

    private var messageType: Int = 0
    private var windowParams: WindowManager.LayoutParams? = null
    private var windowManager: WindowManager? = null

    /**
     * Message 1 closes the window. Message 2 lowers the content 8.5dp per tick until it reaches
     * maxMargin, where it is clamped. Message 3 slides the content sideways until it leaves the
     * screen. Message 3 only re-posts while marginStart stays strictly between minus and plus the
     * screen width.
     */
    private val callback: Handler.Callback = Handler.Callback { message ->
        when (message.what) {
            1 -> dismiss()
            2 -> {
                val contentParams = contentLayout.layoutParams as FrameLayout.LayoutParams
                contentParams.topMargin += ScreenUtil.dpToPx(8.5f)
                if (contentParams.topMargin >= maxMargin) {
                    contentParams.topMargin = maxMargin
                } else {
                    handler.sendEmptyMessageDelayed(2, 30)
                }
                contentLayout.layoutParams = contentParams
            }
            3 -> {
                val contentParams = contentLayout.layoutParams as FrameLayout.LayoutParams
                // slideStep grows after each tick, so the slide speeds up. At 17px per 8.5dp with
                // moveDirection 1, marginStart falls by 17, then 34, then 51 px. A positive
                // direction moves the content left.
                contentParams.marginStart -= ScreenUtil.dpToPx(8.5f) * moveDirection * slideStep++
                if (contentParams.marginStart < ScreenUtil.getScreenWidth()
                        && contentParams.marginStart > -ScreenUtil.getScreenWidth()) {
                    handler.sendEmptyMessageDelayed(3, 30)
                } else {
                    dismiss()
                }
                contentLayout.layoutParams = contentParams
            }
            else -> {
            }
        }
        true
    }
    /**
     * The Handler is bound to the looper of the thread that builds the window. The callback's
     * reference to it is resolved only when a message arrives, by which time the Handler exists.
     */
    private val handler: Handler = Handler(callback)

    /***
     * 移动的方向，1为到左侧，-1为到右侧
     */
    private var moveDirection = 1
    /**
     * 移动的步数
     */
    private var slideStep = 1

    /**
     * Does nothing without a payload. Otherwise it hands the payload to ActivityLauncher and
     * closes the banner. Only type 1 messages also report a click.
     */
    private fun onActionClick() {
        if (extraData != null) {
            ActivityLauncher.handlePayload(extraData!!, "", 0)
            dismiss()
            if (messageType == 1) {
                val map = HashMap<String, String>()
                map["click_content"] = "火力全开站内推送点击"
                ReportUtil.trackAppClick(map)
            }
        }
    }

    /**
     * Inflates the layout into this FrameLayout and styles the button with a left-to-right
     * gradient. It prepares the window parameters and subscribes to event 5005, so that event
     * closes the banner.
     */
    init {

        LayoutInflater.from(activity).inflate(R.layout.pop_toast_msg, this)

        contentLayout = findViewById(R.id.content_layout)
        contentLayout.setOnTouchListener(this)

        portraitView = findViewById(R.id.portrait_iv)
        titleView = findViewById(R.id.title_tv)
        contentView = findViewById(R.id.content_tv)
        buttonView = findViewById(R.id.btn_tv)
        buttonView.text = HSingApplication.getAppString(R.string.go_now1)
        BackgroundBuilder.ShapeBuilder.with(buttonView).setBackground(
                intArrayOf(
                        0xffffa640.toInt(),
                        HSingApplication.getAppColor(R.color.color_ff6a3e)),
                GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(13f), 0, 0)
        buttonView.setOnClickListener(this)
        initWindowParams()
        EventBus.getInstance().addListener(this, 5005)
    }

    private fun initWindowParams() {
        val application = HSingApplication.getInstance()
        windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        windowParams = WindowManager.LayoutParams()
        windowParams!!.let {
            // Android O and newer require the application-overlay window type for windows drawn
            // over other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                it.type = WindowManager.LayoutParams.TYPE_PHONE
            }
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            // The window spans the full width and is 150dp tall, anchored to the top centre.
            it.height = ScreenUtil.dpToPx(150f)
            it.x = 0
            it.y = 0
            it.format = PixelFormat.TRANSLUCENT
            it.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

            // These flags keep key input and touches outside the banner going to the app
            // underneath.
            it.flags = it.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            it.flags = it.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }

    }

    private fun showWindow() {
        try {
            // If adding the view fails, for example when overlay permission is missing, the error
            // is only printed. The animation and the 4-second close still get scheduled.
            windowManager?.addView(this, windowParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        visibility = View.VISIBLE
        handler.sendEmptyMessage(2)
        handler.sendEmptyMessageDelayed(1, 4000)
    }

    override fun onEvent(eventMessage: EventBus.EventMessage) {
        if (eventMessage.eventId == 5005) {
            dismiss()
        }
    }

    /**
     * Can run more than once, from the timer, an event, a tap or the end of a slide. A second
     * removeView on a detached view throws, and the error is caught.
     */
    fun dismiss() {
        visibility = View.GONE
        try {
            windowManager?.removeView(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        unregister()
    }

    fun unregister() {
        EventBus.getInstance().removeListener(this)
        // Clearing all messages stops any running animation loop and the pending auto-close.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A missing "type" key reads as 0. An empty or missing picture URL hides the portrait. From
     * Android M on, the window appears only when Settings.canDrawOverlays is true. Otherwise the
     * views are filled but nothing is shown.
     */
    fun bindData(extras: Bundle) {
        val title = extras.getString("title")
        val body = extras.getString("body")
        val url = extras.getString("pic")
        extraData = extras.getString("data")
        messageType = extras.getInt("type")
        if (TextUtils.isEmpty(url)) {
            portraitView.visibility = View.GONE
        } else {
            val builder = ImageRequest.Builder()
            builder.fallbackRes(R.drawable.hsing_list_bg)
            builder.errorRes(R.drawable.hsing_list_bg)
            builder.placeholder(R.drawable.hsing_list_bg)
            builder.size(ScreenUtil.dpToPx(36f), ScreenUtil.dpToPx(36f))
            val request = builder.build()
            ImageLoader.getInstance().showUrlWith(portraitView, url, request)
        }
        titleView.text = title
        contentView.text = body
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否是androido6.0以后，这个权限不允许时候，不能弹出浮层了。
            if (Settings.canDrawOverlays(activity)) {
                showWindow()
            }
        } else {
            showWindow()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_tv) {
            onActionClick()
        }
    }

    /**
     * Tracks the finger by rawX so the values stay in screen coordinates while the content itself
     * moves.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v != contentLayout) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX.toInt()
                lastX = downX
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX.toInt()
                val diffX = lastX - x
                lastX = x
                // The direction comes from the total displacement since the finger went down, not
                // from the latest step. For example, down at 300 and now at 320 gives -1 (right),
                // even if the last step moved left.
                moveDirection = if (downX - x > 0) {
                    //向左侧移动
                    1
                } else {
                    //向右侧移动
                    -1
                }
                val params = contentLayout.layoutParams as FrameLayout.LayoutParams
                // Subtracting the per-step difference makes the content follow the finger. Moving
                // from 300 to 250 gives diffX 50, which shifts marginStart by -50.
                params.marginStart = params.marginStart - diffX
                contentLayout.layoutParams = params
            }
            // Total movement above 2dp starts the slide-out in the last known direction. Smaller
            // movement is treated as a tap on the banner.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (abs(lastX - downX) > ScreenUtil.dpToPx(2f)) {
                Message.obtain(handler, 3, moveDirection).sendToTarget()
            } else {
                onActionClick()
            }
            else -> {

            }
        }
        // Consuming every event keeps the whole gesture coming to this layout.
        return true
    }

}
