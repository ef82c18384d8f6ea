/*
 * A row of indicator dots. createDots rebuilds the children as image views, and selectIndex then
 * gives one dot the selected image and the rest the normal image.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valtemex.hsing.R
import com.quavovo.hsing.utils.ScreenUtil

class PointerLayout : LinearLayout {

    private var selectedRes: Int = R.drawable.login_dot_select
    private var normalRes: Int = R.drawable.login_dot_nor
	private var dotMargin: Int = ScreenUtil.dpToPx(9.67f)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	private fun setupDots() {
	}

	/**
	 * Every child is cast to ImageView, so only dots may be added; an index outside 0 until
	 * childCount leaves all dots normal.
	 */
	fun selectIndex(index: Int) {
		for (i in 0 until childCount) {
			val dot = getChildAt(i) as ImageView
			if (i == index) {
				dot.setImageResource(selectedRes)
			} else {
				dot.setImageResource(normalRes)
			}
		}
	}

	/**
	 * Takes effect on the next selectIndex call, not on dots already shown.
	 */
	fun setDotResources(selected: Int, normal: Int) {
        selectedRes = selected
        normalRes = normal
    }

    fun createDots(size: Int, singleMin:Boolean = false) {
		removeAllViews()
		for (i in 0 until size) {
			val pointerImage = ImageView(context)
			val layoutParams = LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
			)
			layoutParams.marginStart = dotMargin
			layoutParams.marginEnd = dotMargin
			pointerImage.layoutParams = layoutParams
			pointerImage.setBackgroundColor(resources.getColor(R.color.transparent))
            addView(pointerImage)
			// A single dot is hidden: GONE with singleMin so it takes no space, otherwise
			// INVISIBLE so it keeps its space.
			if(size==1) pointerImage.visibility = if(singleMin) View.GONE else View.INVISIBLE
        }
    }

	override fun onFinishInflate() {
		super.onFinishInflate()
		setupDots()
	}

	/**
	 * Only dots made by a later createDots use the new margin.
	 */
	fun setMargin(margin: Int) {
		this.dotMargin = margin
	}
}
