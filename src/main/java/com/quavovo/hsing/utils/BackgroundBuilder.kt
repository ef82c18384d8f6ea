package com.quavovo.hsing.utils

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.GradientDrawable.Orientation.*
import android.graphics.drawable.StateListDrawable
import android.view.View

class BackgroundBuilder {
	private lateinit var mView: View
	private lateinit var backgroundDrawables: StateListDrawable

	init {
		val stateful = arrayListOf<Any>()
	}

	fun addState(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int, state: Int): BackgroundBuilder {
		backgroundDrawables.addState(intArrayOf(state), createDrawable(colors, orientation, color, radius, strokeWidth, strokeColor))
		return this
	}

	fun createDrawable(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): GradientDrawable {
		val drawable = GradientDrawable()
		var mOrientation = orientation
		if (colors == null) {
			drawable.setColor(color)
		} else {
			// Mirror the gradient direction for right-to-left layouts
			if (mOrientation != null && UrlConfig.isRtlLanguage()) {
				when (mOrientation) {
					LEFT_RIGHT -> mOrientation = RIGHT_LEFT
					RIGHT_LEFT -> mOrientation = LEFT_RIGHT
					BL_TR -> mOrientation = BR_TL
					BR_TL -> mOrientation = BL_TR
					TR_BL -> mOrientation = TL_BR
					TL_BR -> mOrientation = TR_BL
					else -> {
					}
				}
			}
			drawable.orientation = mOrientation
			drawable.colors = colors
			drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
		}
		drawable.cornerRadius = radius
		drawable.setStroke(strokeWidth, strokeColor)
		return drawable
	}

	fun newStateList(): BackgroundBuilder {
		backgroundDrawables = StateListDrawable()
		return this
	}

	fun setSolidColor(color: Int, radius: Float): BackgroundBuilder {
		setSolidStroke(color, radius, 0, 0)
		return this
	}

	fun setSolidStroke(color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder {
		setBackground(null, null, color, radius, strokeWidth, strokeColor)
		return this
	}

	fun setBackground(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder {
		val drawable = createDrawable(colors, orientation, color, radius, strokeWidth, strokeColor)
		mView.background = drawable
		return this
	}

	fun applyStates(): BackgroundBuilder {
		mView.background = backgroundDrawables
		return this
	}

	fun setCornerRadii2(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float): BackgroundBuilder {
		var topLeft = topLeft
		var topRight = topRight
		var bottomLeft = bottomLeft
		var bottomRight = bottomRight
		val isRtl = UrlConfig.isRtlLanguage()
		if (isRtl) {
			val s = topLeft
			topLeft = topRight
			topRight = s
			val u = bottomLeft
			bottomLeft = bottomRight
			bottomRight = u
		}
		val drawable = mView.background as GradientDrawable
		drawable.setCornerRadii(floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft))
		return this
	}

	companion object BuilderFactory {
		fun create(view: View): BackgroundBuilder {
			val builder = BackgroundBuilder()
			builder.mView = view
			return builder
		}
	}
}
