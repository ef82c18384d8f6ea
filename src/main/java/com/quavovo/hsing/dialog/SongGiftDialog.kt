/*
 * Offers one free gift to send to a song. show() asks GuideManager for the free gift. The reply
 * arrives over EventBus with code 10114 while the window is attached, and onEvent stores the gift
 * item and count and displays them. Tapping send passes giftId with the stored item and count to
 * GuideManager, closes the dialog and records a click; tapping the close icon only dismisses.
 */
package com.quavovo.hsing.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.PackGiftItem
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.BitmapUtil
import com.quavovo.hsing.utils.GuideManager
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CountdownDialog
import java.util.HashMap

class SongGiftDialog(
	activity: Activity,
	private val giftId: Int
) : CountdownDialog(activity, R.style.dialog), View.OnClickListener, EventBus.EventListener {
	private val contentView: View
	private val giftImage: ImageView
	private val giftCountTv: TextView
	/**
	 * Both this and giftCount are set from the latest successful reply. Until a reply arrives they
	 * stay null and 0, and sendGift passes those values unchanged.
	 */
	private var packGiftItem: PackGiftItem? = null
	private var giftCount = 0

	private fun notifyGuideShown() {
		GuideManager.getInstance().requestFreeGift()
	}

	private fun sendGift() {
		GuideManager.getInstance().sendFreeGiftToSong(giftId, packGiftItem, giftCount)
	}

	override fun onEvent(event: EventBus.EventMessage) {
		val context: Context? = context
		// Late replies, after dismissal or while the activity is finishing, are dropped before any
		// view is touched.
		if (!isShowing || null == context) {
			return
		}
		if (context is Activity) {
			if (context.isFinishing) {
				return
			}
		}
		if (event.code == 10114 && event.success) {
			// The payload is cast to PackGiftItem and the count is read from event.amount; for
			// example, an amount of 2 shows x2.
			packGiftItem = event.data as PackGiftItem
			giftCount = event.amount
			ImageLoader.getInstance().showUrl(giftImage, packGiftItem?.mImage)
			giftCountTv.text = "x$giftCount"
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		EventBus.getInstance().addListener(this, 10114)
	}

	override fun onClick(v: View) {
		val id: Int = v.id
		// Any id other than close or send falls through with no action.
		if (id != com.km.wekara.R.id.close_iv) {
			if (id == R.id.send_tv) {
				// Sends the gift before dismissing, then reports the click.
				sendGift()
				dismiss()
				val properties = HashMap<String, String>()
				properties["click_content"] = "点击免费送礼-立即赠送"
				ReportUtil.trackAppClick(properties)
			}
		} else {
			dismiss()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window?.setContentView(contentView)
		val lp: WindowManager.LayoutParams? = window?.attributes
		// Sets a fixed 235dp width, wrapped height and centered gravity; reassigning attributes
		// applies them to the window.
		lp?.width = ScreenUtil.dpToPx(235f)
		lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
		lp?.gravity = Gravity.CENTER
		window?.attributes = lp
		window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		EventBus.getInstance().removeListener(this)
	}

	override fun show() {
		super.show()
		notifyGuideShown()
	}

	init {
		contentView = layoutInflater.inflate(R.layout.dialog_guide_song_gift, null)
		val titleTv: TextView = contentView.findViewById(R.id.title_tv)
		titleTv.text = HSingApplication.getStringById(R.string.guide_gift_tip)
		giftImage = contentView.findViewById(R.id.gift_iv)
		giftCountTv = contentView.findViewById(R.id.gift_count_tv)
		val sendTv: TextView = contentView.findViewById(R.id.send_tv)
		sendTv.text = HSingApplication.getStringById(R.string.send_immediately)
		// The send button gets a 17dp-radius yellow fill with no stroke.
		BackgroundBuilder.ShapeBuilder.setView(sendTv)
			.setSolidStroke(Color.parseColor("#FFFFC446"), ScreenUtil.dpToPxFloat(17.0f), 0, 0)
		sendTv.setOnClickListener(this)
		val closeIv: ImageView = contentView.findViewById(com.km.wekara.R.id.close_iv)
		closeIv.setOnClickListener(this)
		val contentLayout: View = contentView.findViewById(R.id.content_layout)
		val bitmap: Bitmap? =
			BitmapUtil.decodeResourceWithStreams(context.resources, R.drawable.guide_gift_bg, null, null)
		// When decoding fails, content_layout keeps the background from the layout.
		if (null != bitmap) {
			contentLayout.background = BitmapDrawable(context.resources, bitmap)
		}
	}
}
