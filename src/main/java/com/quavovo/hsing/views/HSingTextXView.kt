/*
 * A text view that sets itself up once at construction: an optional asset font, no font padding, a
 * weight chosen in XML and a text size kept in SP units. Every SP or DIP size request goes through
 * the one-argument setTextSize. After a text appearance is applied, its pixel size is converted
 * back to SP. Weights combine the paint's fake-bold flag with a default typeface, and touches
 * defer to a ClickableSpanMovementMethod when one is set.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.valtemex.hsing.R
import com.quavovo.hsing.utils.BuildFlavor
import com.quavovo.hsing.utils.ClickableSpanMovementMethod
import java.util.Locale

open class HSingTextXView : androidx.appcompat.widget.AppCompatTextView {

	enum class TextWeight(val value: Int) {
		REGULAR(1),
		MEDIUM(2),
		SEMIBOLD(3);
	}

	companion object {
		const val DEFAULT_SCALE = 3.0f
		private val sCustomSpecialPhoneArray = arrayOf<String>(
			"SM-G9550"
		)
	}

	private var mUseSp = true
	private var mScale = DEFAULT_SCALE

	constructor(context: Context) :
		this(context, null)

	constructor(context: Context, attrs: AttributeSet?) :
		this(context, attrs, R.style.RTLTextViewStyle)

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
		super(context, attrs, defStyle) {
		init(context, attrs)
	}

	/**
	 * Skipped in the layout editor preview. mScale must be set before the size is re-applied
	 * below, since the setTextSize override multiplies and divides by it.
	 */
	private fun init(context: Context, attrs: AttributeSet?) {
		if (isInEditMode)
			return
		if (BuildFlavor.isGosingFlavor()) {
			// 设置字体
			try {
				var typeFace = Typeface.createFromAsset(context.getAssets(), "gosing.ttf")
				setTypeface(typeFace)
			} catch (e: Exception) {
			}

		}
		setIncludeFontPadding(false)

		var res = getResources()
		mScale = res.getDisplayMetrics().density

		// getTextSize() is in pixels and already includes the font scale. Dividing by scaledDensity
		// gives the SP value, so setting it as SP keeps the XML size.
		setTextSize(getTextSize() / res.getDisplayMetrics().scaledDensity)

		var mStyledAttributes = context.obtainStyledAttributes(
			attrs, R.styleable.HSingTextXView
		)
		// Reads index 0 of the styleable with -1 as the fallback; -1 matches no TextWeight, so an
		// unset attribute leaves the typeface alone.
		setTextWight(mStyledAttributes.getInt(0, -1))
		mStyledAttributes.recycle()
		setTextDirection(View.TEXT_DIRECTION_LOCALE);
	}

	/**
	 * Case-insensitive substring test of Build.MODEL against each listed model.
	 */
	private fun isSpecialPhoneBrandForMediumFont(): Boolean {
		var isCustomSpecialPhone = false
		for (phone in  sCustomSpecialPhoneArray) {
			if (Build.MODEL.lowercase(Locale.getDefault()).contains(phone.lowercase(Locale.getDefault()))) {
				isCustomSpecialPhone = true
				break
			}
		}
		return isCustomSpecialPhone
	}

	/**
	 * Any recognized weight replaces the typeface, including the asset font loaded in init. Medium
	 * is fake bold over the normal face, while semibold uses the real bold style.
	 */
	private fun setMedium() {
		    setFakeBold(true);
		    setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	private fun setRegular() {
	    setFakeBold(false);
		setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	private fun setSemibold() {
	    setFakeBold(false);
		setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	private fun setTextWight(weight:Int) {
		if (weight == TextWeight.REGULAR.value) {
			setRegular();
		} else if (weight == TextWeight.SEMIBOLD.value) {
			setSemibold();
		} else if (weight == TextWeight.MEDIUM.value) {
			setMedium();
		}
	}

	protected override fun onFinishInflate() {
		super.onFinishInflate()
	}

	/**
	 * super always handles the event first, so the movement method sees it; with a
	 * ClickableSpanMovementMethod the return value comes from its isLinkClicked() instead.
	 */
	override fun onTouchEvent(event: MotionEvent): Boolean {
		val result = super.onTouchEvent(event)
		return if (getMovementMethod() is ClickableSpanMovementMethod) {
			(getMovementMethod() as ClickableSpanMovementMethod).isLinkClicked()
		} else result
	}

	fun setFakeBold(fakeBold: Boolean) {
		val paint = getPaint()
		paint.setFakeBoldText(fakeBold)
	}

	override fun setTextAppearance(resId: Int) {
		setTextAppearance(getContext(), resId)
	}

	/**
	 * With mUseSp the result equals size in SP: for size 14 and mScale 3, newSize is 42 and 42 / 3
	 * sets 14 sp. Otherwise it sets size times density in pixels.
	 */
	override fun setTextSize(size: Float) {
		val newSize = mScale * size
		if (mUseSp)
			super.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize / mScale)
		else
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
	}

	override fun setTextAppearance(context: Context?, resId: Int) {
		super.setTextAppearance(context, resId)
		// The appearance leaves a pixel size that includes the font scale. Dividing by
		// scaledDensity gives the SP value to set again as SP.
		setTextSize(getTextSize() / getResources().getDisplayMetrics().scaledDensity)
	}

	/**
	 * DIP and SP both end up as SP, so 13 dip becomes 13 sp; other units pass straight to the
	 * superclass.
	 */
	override fun setTextSize(unit: Int, size: Float) {
		when (unit) {
			TypedValue.COMPLEX_UNIT_DIP,
			TypedValue.COMPLEX_UNIT_SP -> setTextSize(size)
			else -> super.setTextSize(unit, size)
		}
	}

	fun setTextWight(textWeight: TextWeight) {
			setTextWight(textWeight.value)
	}
}
