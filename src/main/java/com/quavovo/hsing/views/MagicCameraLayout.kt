/*
 * A relative layout that holds a camera view and, after setChorus, a looping chorus image and hint
 * text. In chorus mode onLayout splits the area: it shifts the camera left by a quarter and puts
 * the chorus views on the right half. Otherwise it enlarges the camera past the layout's edges so
 * a fixed video size keeps its aspect ratio.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.valtemex.hsing.R
import com.seu.magicfilter.widget.MagicCameraView
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.utils.ScreenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MagicCameraLayout : RelativeLayout {

	private var chorusEnabled = false
	private lateinit var chorusImage: ImageView
	lateinit var mCameraView: MagicCameraView
	private lateinit var chorusText: HSingTextXView
	private var frameIndex: Long = 0;

	constructor(context: Context?) : super(context) {
		mCameraView = MagicCameraView(context)
		addView(mCameraView)
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		if (chorusEnabled) {
			// With l at 0 and r at 1080, the camera spans -270 to 810 and the chorus views span
			// 540 to 1080.
			mCameraView.layout(l - r / 4, t, r - r / 4, b)
			chorusImage.layout(r / 2, t, r, b)
			chorusText.layout(r / 2, t, r, b)
		} else {
			var videoWidth = 368
			var videoHeight = 640
			// The video size is picked by the value of mCameraView.h; any value not listed keeps
			// 368 by 640.
			when (mCameraView.h) {
				0 -> {
					videoWidth = 480
					videoHeight = 480
				}
				3 -> {
					videoWidth = 540
					videoHeight = 960
				}
				1 -> {
					videoWidth = 480
					videoHeight = 378
				}
			}
			val viewRatio = r * 1.0f / b
			val videoRatio = videoWidth * 1.0f / videoHeight
			// Let the camera view overflow the layout so the video keeps its aspect ratio
			if (viewRatio > videoRatio) {
				val scale = ((videoHeight * r / videoWidth - b) / 2 + 0.5).toInt()
				mCameraView.layout(l, t - scale, r, b + scale)
			} else {
				// Example for a 1080 by 1920 layout and a 368 by 640 video: the view ratio 0.5625
				// is below 0.575, so scale is (1104 - 1080) / 2 = 12 and the camera extends 12 px
				// past each side.
				val scale = ((videoWidth * b / videoHeight - r) / 2 + 0.5).toInt()
				mCameraView.layout(l - scale, t, r + scale, b)
			}
		}
	}

	/**
	 * Must run before any layout in chorus mode, since chorusImage and chorusText are created only
	 * here. The activity must be non-null because its lifecycleScope is dereferenced with !!.
	 */
	fun setChorus(m : AppCompatActivity?) {
		chorusEnabled = true
		val ctx: Context = getContext()
		chorusImage = ImageView(ctx)
		chorusImage.setBackgroundResource(R.drawable.mv_chorus_0)
		addView(chorusImage)
		chorusText = HSingTextXView(ctx)
		chorusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
		chorusText.setTextColor(HSingApplication.getColorById(R.color.pure_white))
		chorusText.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
		chorusText.setText(HSingApplication.getStringById(R.string.mv_chorus_hint))
		var w = ScreenUtil.getScreenWidth()/2
		chorusText.setLayoutParams(RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT))
		(chorusText.getLayoutParams() as LayoutParams).bottomMargin = ScreenUtil.dpToPx(12f)
		addView(chorusText)
		// Every 66 ms the background steps through mv_chorus_0 to mv_chorus_14 using frameIndex %
		// 15. This runs on the main thread until the activity's lifecycle scope is cancelled.
		m?.lifecycleScope!!.launch {
			while (isActive) {
				delay(66)
				withContext(Dispatchers.Main) {
					frameIndex++
					chorusImage.setBackgroundResource(
						getResources().getIdentifier(
							"mv_chorus_" + frameIndex % 15,
							"drawable",
							m!!.getPackageName()
						)
					)
				}
			}
		}
	}
}
