/*
 * Shows a first-recharge prompt whose description and up to five reward icons are filled from a
 * server reply. show() opens a loading indicator and asks GuidePageHandler for the panel that
 * matches sourcePage. The reply arrives over EventBus with code 10111 while the dialog is
 * attached; it hides the loading indicator and, on success, fills descTv and the item slots. The
 * pay button reports a click, opens one of two recharge screens depending on the configured
 * payType, and closes the dialog.
 */
package com.quavovo.hsing.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.GuidePageHandler
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.LoadingDialog2
import java.util.ArrayList
import java.util.HashMap

class PayGuideDialog(private val mActivity: Activity, private val sourcePage: Int) : CountdownDialog(mActivity, R.style.dialog),
	EventBus.EventListener, View.OnClickListener {
	/**
	 * Inflated at construction, before init runs, because init styles it and looks up its
	 * children.
	 */
	private val contentView: View = layoutInflater.inflate(R.layout.dialog_pay_pannel, null)
	/**
	 * Receives the panel description on each successful reply.
	 */
	private var descTv: TextView
	/**
	 * Holds five fixed slots, item_0 to item_4, added in init in index order so that items[i] is
	 * drawn into slot i.
	 */
	private val itemViews: ArrayList<View> = ArrayList<View>()
	override fun onEvent(
		event: EventBus.EventMessage
	) {
		// Replies after dismissal are ignored here; onDetachedFromWindow still hides the loading
		// indicator in that case.
		if (!isShowing) return
		when (event.code) {
			10111 -> {
				// Hidden before the success check so that a failed request also clears the
				// indicator.
				LoadingDialog2.hideLoading()
				if (event.success) {
					val getPayPannelResult: GuidePageHandler.GetPayPannelResult =
						event.payload as GuidePageHandler.GetPayPannelResult
					descTv.text = getPayPannelResult.desc
					val items: List<GuidePageHandler.PannelItem> = getPayPannelResult.items
					val nItems: Int = items.size
					// Only the first items.size slots are updated. With three items, slots 0 to 2
					// change and slots 3 and 4 keep their layout content.
					for (i in 0 until nItems) {
						val iconIv: ImageView =
							itemViews[i].findViewById(R.id.icon_iv)
						val nameTv: TextView =
							itemViews[i].findViewById(R.id.name_tv)
						// Each filled icon gets a rounded, translucent orange background with a
						// thin orange stroke before its image loads.
						BackgroundBuilder.ShapeBuilder.setView(iconIv)
							.setSolidStroke(
								Color.parseColor("#1AFFAD38"),
								ScreenUtil.dpToPxFloat(5.33f),
								ScreenUtil.dpToPx(0.33f),
								Color.parseColor("#66FFAD38")
							)
						nameTv.text = items[i].name
						ImageLoader.getInstance().showUrl(iconIv, items[i].url)
					}
				}
			}
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		EventBus.getInstance().addListener(this, 10111)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			com.km.wekara.R.id.close_iv -> dismiss()
			R.id.pay_tv -> {
				val properties = HashMap<String, String>()
				properties["click_content"] = "首页发现-首储弹窗点击去储值"
				ReportUtil.trackAppClick(properties)
				// payType is read from ReportUtil's config. A value of 1 opens startRecharge; any
				// other value opens the recharge center.
				if (ReportUtil.getConfig().payType == 1) {
					ActivityLauncher.startRecharge(
						mActivity,
						0,
						"其他",
						null
					)
				} else {
					ActivityLauncher.startRechargeCenter(
						mActivity, 0,
						true, "其他", null
					)
				}
				// The prompt closes only after the recharge screen has been launched.
				dismiss()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window?.setContentView(contentView)
		val lp: WindowManager.LayoutParams? = window?.attributes
		lp?.width = ScreenUtil.dpToPx(268.67f)
		lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
		lp?.gravity = Gravity.CENTER
		window?.attributes = lp
		window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		EventBus.getInstance().removeListener(this)
		// Hiding the indicator here keeps it from outliving a dialog that closes before the reply
		// arrives.
		LoadingDialog2.hideLoading()
	}

	override fun show() {
		super.show()
		// The loading indicator stays up until a 10111 reply or detach hides it.
		LoadingDialog2.showLoading(context)
		GuidePageHandler.companion.getInstance().requestPayPannel(sourcePage)
	}

	init {
		// Rounds the whole panel with an 8dp white fill and no stroke.
		BackgroundBuilder.ShapeBuilder.setView(contentView)
			.setSolidStroke(
				HSingApplication.getColorById(R.color.pure_white),
				ScreenUtil.dpToPxFloat(8.0f),
				0,
				0
			)
		contentView.findViewById<View>(com.km.wekara.R.id.close_iv).setOnClickListener(this)
		val payTv: TextView = contentView.findViewById(R.id.pay_tv)
		payTv.setText(HSingApplication.getStringById(R.string.go_first_pay))
		payTv.setOnClickListener(this)
		BackgroundBuilder.ShapeBuilder.setView(payTv)
			.setSolidStroke(
				HSingApplication.getColorById(R.color.orange),
				ScreenUtil.dpToPxFloat(19.0f),
				0,
				0
			)
		val tipTv: TextView = contentView.findViewById(R.id.tip_tv)
		tipTv.setText(HSingApplication.getStringById(R.string.first_pay_tip))
		descTv = contentView.findViewById(R.id.desc_tv)
		itemViews.add(contentView.findViewById(R.id.item_0))
		itemViews.add(contentView.findViewById(R.id.item_1))
		itemViews.add(contentView.findViewById(R.id.item_2))
		itemViews.add(contentView.findViewById(R.id.item_3))
		itemViews.add(contentView.findViewById(R.id.item_4))
	}
}
