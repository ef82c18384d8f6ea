/*
 * Builds GradientDrawable backgrounds and installs them on a view. A builder comes from the
 * companion's create, or one of its aliases, which stores the target view. Each setter then makes
 * a new drawable through createDrawable and replaces the view's background. For state-dependent
 * looks, newStateList must run before any addState, and applyStates puts the collected list on the
 * view. When UrlConfig.isRtlLanguage() returns true, gradient directions and left/right corner
 * radii are mirrored.
 */
package com.quavovo.hsing.utils

import android.graphics.Color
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

	/**
	 * Adds one entry keyed by a single state attribute, so newStateList must have run first.
	 * StateListDrawable shows the first entry whose spec matches the view's state, so add the more
	 * specific states before the general ones.
	 */
	fun addState(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int, state: Int): BackgroundBuilder {
		backgroundDrawables.addState(intArrayOf(state), createDrawable(colors, orientation, color, radius, strokeWidth, strokeColor))
		return this
	}

	/**
	 * With non-null colors the result is a linear gradient and color is ignored. With null colors
	 * it is a solid fill in color. Radius and stroke are applied in both cases.
	 */
	fun createDrawable(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): GradientDrawable {
		val drawable = GradientDrawable()
		var mOrientation = orientation
		if (colors == null) {
			drawable.setColor(color)
		} else {
			// Mirror the gradient direction for right-to-left layouts
			if (mOrientation != null && UrlConfig.isRtlLanguage()) {
				// Only horizontal and diagonal directions flip. For example, LEFT_RIGHT becomes
				// RIGHT_LEFT and TL_BR becomes TR_BL, while TOP_BOTTOM and BOTTOM_TOP reach the
				// empty else and stay as they are.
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

	/**
	 * Replaces any earlier list, so entries added before this call are dropped.
	 */
	fun newStateList(): BackgroundBuilder {
		backgroundDrawables = StateListDrawable()
		return this
	}

	/**
	 * Passes stroke width 0 and stroke colour 0 along, so the only variation is fill and radius.
	 */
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

	/**
	 * This method and the one-line methods after it are plain aliases: each forwards its arguments
	 * unchanged to setSolidColor, setSolidStroke or setBackground.
	 */
	fun setSolidBackground(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun setRoundColor(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun setColorAndRadius(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun setSolidColorRadius(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun setSolid(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun setRoundBackground(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun fillRounded(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun solidRound(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun solid(color: Int, radius: Float): BackgroundBuilder = setSolidColor(color, radius)

	fun setStroke(color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder =
		setSolidStroke(color, radius, strokeWidth, strokeColor)

	/** An outline only: no fill, the stroke in the given colour and width. */
	fun setStroke(strokeColor: Int, strokeWidth: Int): BackgroundBuilder =
		setSolidStroke(Color.TRANSPARENT, 0f, strokeWidth, strokeColor)

	fun setRoundedBackground(color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder =
		setSolidStroke(color, radius, strokeWidth, strokeColor)

	fun roundRect(color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder =
		setSolidStroke(color, radius, strokeWidth, strokeColor)

	fun setGradient(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder =
		setBackground(colors, orientation, color, radius, strokeWidth, strokeColor)

	fun setGradientBackground(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder =
		setBackground(colors, orientation, color, radius, strokeWidth, strokeColor)

	fun applyShape(colors: IntArray?, orientation: GradientDrawable.Orientation?, color: Int, radius: Float, strokeWidth: Int, strokeColor: Int): BackgroundBuilder =
		setBackground(colors, orientation, color, radius, strokeWidth, strokeColor)

	/**
	 * Installs the list object itself, so addState calls made after this still change what the
	 * view shows.
	 */
	fun applyStates(): BackgroundBuilder {
		mView.background = backgroundDrawables
		return this
	}

	fun setCornerRadii(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float): BackgroundBuilder =
		setCornerRadii2(topLeft, topRight, bottomLeft, bottomRight)

	/**
	 * GradientDrawable takes eight values as x/y pairs in the order top-left, top-right,
	 * bottom-right, bottom-left, and each corner here gets equal x and y. Under RTL, (8, 0, 0, 0)
	 * turns into (0, 8, 0, 0), so the top-right corner is the rounded one.
	 */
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
		// The view's current background must be a GradientDrawable, set by one of the setters.
		// After applyStates it is a StateListDrawable and this cast throws.
		val drawable = mView.background as GradientDrawable
		drawable.setCornerRadii(floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft))
		return this
	}

	/**
	 * Builds a builder for a view. The callers reach it under several names: create, with, of,
	 * from, forView, ofView, setView, getInstance.
	 */
	open class Factory {
		/**
		 * This is the only place mView gets set, and every setter and applyStates reads it.
		 */
		fun create(view: View): BackgroundBuilder {
			val builder = BackgroundBuilder()
			builder.mView = view
			return builder
		}

		fun with(view: View): BackgroundBuilder = create(view)

		fun of(view: View): BackgroundBuilder = create(view)

		fun from(view: View): BackgroundBuilder = create(view)

		fun forView(view: View): BackgroundBuilder = create(view)

		fun ofView(view: View): BackgroundBuilder = create(view)

		fun setView(view: View): BackgroundBuilder = create(view)

		fun getInstance(view: View): BackgroundBuilder = create(view)
	}

	/** The factory's type under the name that some Java callers declare it with. */
	open class Companion : Factory()

	/**
	 * BuilderFactory inherits from Companion, which inherits from Factory, so
	 * BackgroundBuilder.create(view) resolves here. Each of the three fields refers to this same
	 * object.
	 */
	companion object BuilderFactory : Companion() {
		/** The factory under the field names that the Java callers read. */
		@JvmField
		val factory: BuilderFactory = this

		@JvmField
		val Companion: BuilderFactory = this

		@JvmField
		val ShapeBuilder: BuilderFactory = this
	}
}
