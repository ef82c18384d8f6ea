/*
 * Shows a newcomer reward popup with two gift images, their amounts and a combined summary line.
 * Calling show() sends a guide request chosen by giftType and records analytics. The reply arrives
 * later over EventBus with code 10116, and the dialog only listens for it between window attach
 * and detach. onEvent turns the first two JSON entries of that reply into Gift values, and
 * showGiftViews writes them into the layout. The layout is inflated once in init and installed as
 * the window content in onCreate.
 */
package com.quavovo.hsing.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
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
import com.quavovo.hsing.utils.BitmapUtil
import com.quavovo.hsing.utils.GuideManager
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CountdownDialog
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * giftType selects the branch in show(): values below 10 take the song-package path, and all other
 * values take the room-package path.
 */
class GreenhandGiftDialog(
	activity: Activity,
	private val giftType: Int
) : CountdownDialog(activity, R.style.dialog), View.OnClickListener, EventBus.EventListener {
	private val contentView: View

	/**
	 * Holds display values for one reward entry; mAmount already carries the leading x, so an
	 * item_amount of 3 becomes x3.
	 */
	data class Gift(
		val mName: String,
		val mImage: String,
		val mAmount: String
	) {
		override fun toString(): String {
			return "Gift(mName=" + mName + ", mImage=" + mImage + ", mAmount=" + mAmount + ")"
		}
	}

	/**
	 * Needs both gifts. The summary uses fixed Locale.US formatting and fills the total_award
	 * template with gift1's name and amount, then gift2's name and amount, in that order.
	 */
	private fun showGiftViews(
		gift1: Gift,
		gift2: Gift
	) {
		val giftIv1: ImageView = contentView.findViewById(R.id.gift_iv1)
		val giftCountTv1: TextView = contentView.findViewById(R.id.gift_count_tv1)
		val giftIv2: ImageView = contentView.findViewById(R.id.gift_iv2)
		val giftCountTv2: TextView = contentView.findViewById(R.id.gift_count_tv2)
		val totalTv: TextView = contentView.findViewById(R.id.total_tv)

		ImageLoader.getInstance().showUrl(giftIv1, gift1.mImage)
		ImageLoader.getInstance().showUrl(giftIv2, gift2.mImage)

		giftCountTv1.text = gift1.mAmount
		giftCountTv2.text = gift2.mAmount

		totalTv.text = String.format(
			Locale.US,
			HSingApplication.getStringById(R.string.total_award), gift1.mName, gift1.mAmount, gift2.mName, gift2.mAmount
		)
	}

	/**
	 * Runs on the EventBus callback and acts only on a successful 10116 reply.
	 */
	override fun onEvent(event: EventBus.EventMessage) {
		val context: Context? = context
		// Replies that arrive after the dialog has closed, or while the activity is finishing, are
		// dropped so the views of a dead window are never touched.
		if (!isShowing || null == context) {
			return
		}
		if (context is Activity) {
			if (context.isFinishing) {
				return
			}
		}
		if (event.code == 10116 && event.success) {
			try {
				// The payload must be a JSONArray with at least two objects. A different type or a
				// missing entry throws inside this try, is only printed, and leaves the views as
				// inflated.
				val result: JSONArray = event.data as JSONArray
				val item1: JSONObject = result.optJSONObject(0)
				val gift1 = Gift(
					item1.optString("item_name"),
					item1.optString("item_url"),
					"x" + item1.optString("item_amount")
				)

				val item2: JSONObject = result.optJSONObject(1)
				val gift2 = Gift(
					item2.optString("item_name"),
					item2.optString("item_url"),
					"x" + item2.optString("item_amount")
				)
				showGiftViews(gift1, gift2)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Registering here and unregistering in onDetachedFromWindow ties the subscription to the
		// window's lifetime.
		EventBus.getInstance().addListener(this, 10116)
	}

	override fun onClick(v: View) {
		when (v.id) {
			com.km.wekara.R.id.close_iv -> dismiss()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Installs the inflated layout and sizes the window to a fixed 235dp width, wrapped
		// height, centered. Reassigning attributes afterwards is what applies the edited values to
		// the window.
		window?.setContentView(contentView)
		val lp: WindowManager.LayoutParams? = window?.attributes
		lp?.width = ScreenUtil.dpToPx(235f)
		lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
		lp?.gravity = Gravity.CENTER
		window?.attributes = lp
		// Clearing FLAG_ALT_FOCUSABLE_IM makes the window's input-method behaviour follow its
		// normal focusability.
		window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		EventBus.getInstance().removeListener(this)
	}

	override fun show() {
		super.show()
		// For example, giftType 3 takes this branch and reports the song screen name, while
		// giftType 12 goes to the else branch.
		if (giftType < 10) {
			GuideManager.getInstance().setGuideBusy(false)
			GuideManager.getInstance().requestSongRedPackage()
			val properties = HashMap<String, String>()
			properties["\$screen_name"] = "弹出新手作品礼包"
			ReportUtil.trackScreenView(properties)
		} else {
			GuideManager.getInstance().setGiftCounter(14)
			GuideManager.getInstance().requestRoomRedPackage()
			val properties = HashMap<String, String>()
			properties["\$screen_name"] = "弹出新手K房礼包"
			ReportUtil.trackScreenView(properties)
		}
		// A second analytics event repeats the same giftType split for both its screen name and
		// its package type.
		ReportUtil.trackSensors(
			"GreenhandGift",
			hashMapOf<String, Any>(
				"\$screen_name" to if (giftType < 10) "弹出新手作品礼包" else "弹出新手K房礼包",
				"Packages_type" to if (giftType < 10) "作品新手礼包" else "K房新手礼包"
			)
		)
	}

	init {
		contentView = layoutInflater.inflate(R.layout.dialog_guide_award, null)
		val tipTv: TextView = contentView.findViewById(R.id.tip_tv)
		tipTv.text = HSingApplication.getStringById(R.string.award_tip)
		val closeIv: ImageView = contentView.findViewById(com.km.wekara.R.id.close_iv)
		closeIv.setOnClickListener(this)
		val contentLayout: View = contentView.findViewById(R.id.content_layout)
		val bitmap: Bitmap? =
			BitmapUtil.decodeResourceWithStreams(context.resources, R.drawable.guide_award_bg, null, null)
		// If decoding fails, content_layout keeps whatever background the layout gives it.
		if (null != bitmap) {
			contentLayout.background = BitmapDrawable(context.resources, bitmap)
		}
	}
}
