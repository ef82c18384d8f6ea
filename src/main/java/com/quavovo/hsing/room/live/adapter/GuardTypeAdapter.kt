/*
 * Drives a pair of guard-type cards whose size and opacity follow a scroll offset supplied from
 * outside. setScrollOffset stores the offset and rebinds every item. Each bind does the full card
 * setup (content, widths and constraints) only while the offset is 0, then calls handleCardScroll,
 * which picks the selected position from the offset and scales and fades the card. The click
 * listener and the scroll logic share selectedPosition and clickPending. A click selects a card
 * directly and blocks scroll-based selection until the offset changes. The selection logic only
 * tells position 0 apart from every other position.
 */
package com.quavovo.hsing.room.live.adapter

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemGuardTypeBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.GuardStarType
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.UrlConfig
import java.math.BigDecimal

class GuardTypeAdapter(val callback: OnGuardTypeListener<GuardStarType>)
	: RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>() {

	/**
	 * Last offset passed to setScrollOffset. A value of 0 means the list rests at its start, and
	 * the per-item layout setup in onBindViewHolder runs only at that value.
	 */
	private var scrollOffset: Int = 0
	private var selectedPosition = 0
	/**
	 * True from a click until the next change in offset, so the rebinds that a click triggers do
	 * not override its choice through scroll-based selection.
	 */
	private var clickPending = false
	private val guardTypes = mutableListOf<GuardStarType>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ViewDataBinding> {
		val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
				R.layout.item_guard_type, parent, false)
		val mainHandler = Handler(Looper.getMainLooper())

		return BindingViewHolder(binding)
	}

	override fun getItemCount(): Int = guardTypes.size

	override fun onBindViewHolder(holder: BindingViewHolder<ViewDataBinding>, position: Int) {
		val guardType = guardTypes[position]
		LogUtil.logDebug("守护类型", "$position --------- ${guardType?.price}")
		holder.binding.root.tag = guardType
		// The listener captures position at bind time, and tapping the card that is already
		// selected does nothing.
		holder.binding.root.setOnClickListener {
			if (selectedPosition != position) {
				selectedPosition = position
				clickPending = true
				callback.onGuardTypeClick(guardType, position)
				notifyDataSetChanged()
			}
		}
		val binding = holder.binding as ItemGuardTypeBinding
		if (scrollOffset == 0) {
			val backgroundBuilder = BackgroundBuilder.create(binding.tvGuardStarValue)
			backgroundBuilder.setBackground(intArrayOf(HSingApplication.getResColor(R.color.color_FFE3A2), HSingApplication.getResColor(R.color.color_E19A31)),
					GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(0F), 0, 0)
			backgroundBuilder.setCornerRadii2(ScreenUtil.dpToPxFloat(4f), 0f, 0f, ScreenUtil.dpToPxFloat(6f))
			// Only guard_type 1 and 2 are styled. Any other value leaves the name, description,
			// colors and animation as the last bind set them.
			when (guardType?.guard_type) {
				1 -> {
					binding.clGuardTypeCard.setBackgroundResource(R.drawable.ic_guard_star_type_1)
					binding.tvGuardTypeName.text = HSingApplication.getResString(R.string.guard_star_type_platinum)
					binding.tvGuardTypeName.setTextColor(HSingApplication.getResColor(R.color.color_E2EFFF))
					binding.tvGuardTypeDesc.text = HSingApplication.getResString(R.string.guard_star_type_platinum_desc)
					binding.tvGuardTypeDesc.setTextColor(HSingApplication.getResColor(R.color.color_E5F1FF))
					binding.svgaImage.setNeedAttachAndDetached(false)
					binding.svgaImage.loadAssetSvga("svga_guard_star_medal_platinum.svga")
				}

				2 -> {
					binding.clGuardTypeCard.setBackgroundResource(R.drawable.ic_guard_star_type_2)
					binding.tvGuardTypeName.text = HSingApplication.getResString(R.string.guard_star_type_silver)
					binding.tvGuardTypeName.setTextColor(HSingApplication.getResColor(R.color.color_1C416D))
					binding.tvGuardTypeDesc.text = HSingApplication.getResString(R.string.guard_star_type_silver_desc)
					binding.tvGuardTypeDesc.setTextColor(HSingApplication.getResColor(R.color.color_215694))
					binding.svgaImage.setNeedAttachAndDetached(false)
					binding.svgaImage.loadAssetSvga("svga_guard_star_medal_silver.svga")
				}
			}
			binding.tvGuardStarValue.text = guardType?.price.toString()

			// Each card is 75% of the screen width. Its cell is widened below so that two cells
			// overflow the list and it can scroll.
			val itemParams = (binding.clGuardType.layoutParams as ConstraintLayout.LayoutParams).apply {
				width = (ScreenUtil.getScreenWidth() * 0.75).toInt()
			}

			val footerParams = binding.clItem.layoutParams as RecyclerView.LayoutParams
			// Example on a 1080px screen at 3px per dp: card 810, (1080 - 60 - 810 + 30) / 2 =
			// 120, cell width 930.
			footerParams.width = ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20F) - itemParams.width + ScreenUtil.dpToPx(10F))) / 2 + itemParams.width


			// Position 0 pins its card to the cell's end and every other position pins it to the
			// cell's start, so both cards sit toward the seam between the cells.
			when (position) {
				0 -> {
					itemParams.startToStart = -1
					itemParams.endToEnd = R.id.cl_item
				}

				else -> {
					itemParams.startToStart = R.id.cl_item
					itemParams.endToEnd = -1
				}
			}
		}

		handleCardScroll(binding, position, guardType)
	}

	/**
	 * 处理卡片滑动的动画效果
	 *
	 */
	private fun handleCardScroll(binding: ItemGuardTypeBinding, position: Int, guardType: GuardStarType) {
		val params = binding.clItem.layoutParams as RecyclerView.LayoutParams
		val width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20F))
		// Uses the cell width set during an offset-0 bind. With the numbers above, list width 1080
		// - 60 = 1020, so slideDistance = 930 * 2 - 1020 = 840.
		val slideDistance = params.width * 2 - width // 可滑动的最大距离

		LogUtil.logDebug("滑动距离", "滑动距离：$scrollOffset，可移动距离：$slideDistance，位置：$position")
		// 根据滑动距离更新当前选中的位置
		if (position == 0) {
			// Position 0 is selected once the offset falls below half of slideDistance (420 in the
			// example), and any other position once the offset rises above it. The callback fires
			// from inside binding, but not while a click is pending or if the position is already
			// selected.
			if (!clickPending && scrollOffset < slideDistance / 2 && selectedPosition != position) {
				selectedPosition = position
				callback.onGuardTypeScrolled(guardType, position)
			}
		} else {
			if (!clickPending && scrollOffset > slideDistance / 2 && selectedPosition != position) {
				selectedPosition = position
				callback.onGuardTypeScrolled(guardType, position)
			}
		}

		// A ratio of 1 means fully shown. Position 0 shrinks as the offset grows while the others
		// grow: at offset 210 of 840, position 0 gets 0.75 and position 1 gets 0.25, rounded
		// half-up to five decimals.
		val scaleRatio = if (position == 0) {
			BigDecimal(slideDistance - scrollOffset).divide(BigDecimal(slideDistance), 5, BigDecimal.ROUND_HALF_UP)
		} else {
			BigDecimal(scrollOffset).divide(BigDecimal(slideDistance), 5, BigDecimal.ROUND_HALF_UP)
		}

		// At either end, the card fully in view is reset to its natural size, but only for
		// left-to-right languages. In right-to-left languages that card is left untouched, and the
		// other card is still transformed.
		when (scrollOffset) {
			0 -> {
				if (position == if (UrlConfig.isRtlLanguage()) 1 else 0) {
					if (!UrlConfig.isRtlLanguage()) {
						resetCardTransform(binding, position)
					}
				} else {
					applyCardTransform(binding, scaleRatio, position)
				}
			}

			slideDistance -> {
				if (position == if (UrlConfig.isRtlLanguage()) 0 else 1) {
					if (!UrlConfig.isRtlLanguage()) {
						resetCardTransform(binding, position)
					}
				} else {
					applyCardTransform(binding, scaleRatio, position)
				}
			}

			else -> {
				applyCardTransform(binding, scaleRatio, position)
			}
		}
	}

	/**
	 * 重置卡片变换
	 * 恢复卡片到未滑动时的初始状态
	 *
	 * @param binding ViewBinding
	 * @param position 位置
	 */
	private fun resetCardTransform(binding: ItemGuardTypeBinding, position: Int) {
		binding.clGuardTypeCard.scaleX = 1F
		binding.clGuardTypeCard.scaleY = 1F
		binding.clGuardTypeCard.alpha = 1F
		// The card at position 0 (position 1 in right-to-left) scales about its right edge and the
		// other card about its left edge. Both are centred vertically on a 130dp height.
		if (position == if (UrlConfig.isRtlLanguage()) 1 else 0) {
			binding.clGuardTypeCard.pivotX = binding.clGuardTypeCard.width.toFloat()
			binding.clGuardTypeCard.pivotY = ScreenUtil.dpToPxFloat(130F) / 2
		} else {
			binding.clGuardTypeCard.pivotX = 0F
			binding.clGuardTypeCard.pivotY = ScreenUtil.dpToPxFloat(130F) / 2
		}
		// Copies the container's measured size onto the card only after layout has given the
		// container a size.
		if (binding.clGuardType.width > 0 && binding.clGuardType.height > 0) {
			val params = binding.clGuardTypeCard.layoutParams as ConstraintLayout.LayoutParams
			params.width = binding.clGuardType.width
			params.height = binding.clGuardType.height
			binding.clGuardTypeCard.layoutParams = params
		}
	}

	/**
	 * 应用卡片变换
	 * 在滑动过程中缩放和改变透明度
	 *
	 * @param binding ViewBinding
	 * @param scaleRatio 缩放比例 (0.0-1.0)
	 * @param position 位置
	 */
	private fun applyCardTransform(binding: ItemGuardTypeBinding, scaleRatio: BigDecimal, position: Int) {
		// Maps a ratio of 0..1 to scale 0.7..1 and alpha 0.5..1, so a ratio of 0.25 gives scale
		// 0.775 and alpha 0.625.
		binding.clGuardTypeCard.scaleX = scaleRatio.multiply(BigDecimal(0.3)).add(BigDecimal(0.7)).toFloat()    // 30% 缩放范围
		binding.clGuardTypeCard.scaleY = scaleRatio.multiply(BigDecimal(0.3)).add(BigDecimal(0.7)).toFloat()
		binding.clGuardTypeCard.alpha = scaleRatio.multiply(BigDecimal(0.5)).add(BigDecimal(0.5)).toFloat()   // 50% 透明度范围
		if (position == if (UrlConfig.isRtlLanguage()) 1 else 0) {
			binding.clGuardTypeCard.pivotX = binding.clGuardTypeCard.width.toFloat()
			binding.clGuardTypeCard.pivotY = ScreenUtil.dpToPxFloat(130F) / 2
		} else {
			binding.clGuardTypeCard.pivotX = 0F
			binding.clGuardTypeCard.pivotY = ScreenUtil.dpToPxFloat(130F) / 2
		}
	}

	fun setScrollOffset(offset: Int) {
		// Only a real change in offset ends the click-pending state. Passing the same offset again
		// keeps it.
		if (offset != this.scrollOffset) clickPending = false
		this.scrollOffset = offset
		notifyDataSetChanged()
	}

	/**
	 * Replaces the items but leaves selectedPosition and scrollOffset as they were.
	 */
	fun setGuardTypes(data: MutableList<GuardStarType>) {
		this.guardTypes.clear()
		this.guardTypes.addAll(data)
		notifyDataSetChanged()
	}

	interface OnGuardTypeListener<T> {
		fun onGuardTypeClick(item: T, position: Int)

		fun onGuardTypeScrolled(item: T, position: Int)
	}
}
