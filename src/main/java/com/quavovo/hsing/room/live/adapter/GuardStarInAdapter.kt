/*
 * Shows guard-star rows, each pairing an anchor (left avatar) with a knight (right avatar) and
 * showing expiry, guard value and a style chosen by guard_type. Rows come only from setGuardStars
 * and are read by position in onBindItem. Taps go through one shared onClick, which finds the
 * row's GuardStar on the root view's tag and passes it to the callback.
 */
package com.quavovo.hsing.room.live.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemGuardInBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.room.live.bean.GuardStar
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.TimeFormatUtil

class GuardStarInAdapter(private val callback: OnGuardStarClickListener<GuardStar>)
	: LoadMoreAdapter<GuardStar>(), View.OnClickListener {

	/**
	 * Holds the rows that onBindItem reads by position; only setGuardStars clears and refills it.
	 */
	private val guardStars = mutableListOf<GuardStar>()

	/**
	 * Every row uses one view type, so a single holder class serves all positions.
	 */
	override fun getItemType(position: Int): Int = 0


	override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
		val convertView = LayoutInflater.from(parent?.context)
				.inflate(R.layout.item_guard_in, parent, false)
		return GuardStarInHolder(convertView)
	}

	override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
		holder as GuardStarInHolder
		val guardStar = guardStars[position]
		// Stores the row on the root view so the shared click listener can tell which item was
		// tapped. It is rewritten on each bind because holders are recycled.
		holder.binding.root.tag = guardStar
		holder.binding.root.setOnClickListener(this)

		// expire_time is force-unwrapped, so each GuardStar must carry a non-null expiry or
		// binding throws.
		holder.binding.tvGuardStarExpireTime.text = TextUtil.format2(
				HSingApplication.getResString(R.string.guard_star_expire),
				TimeFormatUtil.formatDateOnly(guardStar?.expire_time!!))
		holder.binding.tvGuardStarValue.text = guardStar.guard.toString()
		holder.binding.tvGuardStarAuth.text = guardStar?.anchor_info?.nick
		holder.binding.leftAvatar.setSupportVip(false)
		holder.binding.leftAvatar.setUserInfo(guardStar?.anchor_info)
		holder.binding.leftAvatar.showGuardStar1()
		holder.binding.rightAvatar.setSupportVip(false)
		holder.binding.rightAvatar.setUserInfo(guardStar?.knight_info)
		holder.binding.rightAvatar.showGuardStar2()

		BackgroundBuilder.create(holder.binding.tvGuardStarGuard)
				.setBackground(intArrayOf(HSingApplication.getResColor(R.color.color_FF80EE),
						HSingApplication.getResColor(R.color.color_D815D2)),
						GradientDrawable.Orientation.LEFT_RIGHT,
						0, ScreenUtil.dpToPxFloat(17F), 0, 0)
		// 所属骑士
		holder.binding.tvGuardStarName.text = guardStar?.knight_info?.nick
		// guard_type 1 gets the first background and light text colors, and any other value,
		// including null, gets the second. Both branches set the same background, three text
		// colors and auth text, so a recycled row never keeps the other style. In both branches
		// the nick set on tvGuardStarAuth above is replaced by a string resource.
		if (guardStar?.guard_type == 1) {
			holder.binding.root.setBackgroundResource(R.drawable.ic_guard_star_in_1)
			holder.binding.tvGuardStarName.setTextColor(HSingApplication.getResColor(R.color.color_ECF5FF))
			holder.binding.tvGuardStarAuth.setTextColor(HSingApplication.getResColor(R.color.color_E5F1FF))
			holder.binding.tvGuardStarExpireTime.setTextColor(HSingApplication.getResColor(R.color.pure_white))
			holder.binding.tvGuardStarAuth.text = HSingApplication.getResString(R.string.guard_star_all_auth)
		} else {
			holder.binding.root.setBackgroundResource(R.drawable.ic_guard_star_in_2)
			holder.binding.tvGuardStarName.setTextColor(HSingApplication.getResColor(R.color.color_1166cb))
			holder.binding.tvGuardStarAuth.setTextColor(HSingApplication.getResColor(R.color.color_1166cb))
			holder.binding.tvGuardStarExpireTime.setTextColor(HSingApplication.getResColor(R.color.color_1166cb))
			holder.binding.tvGuardStarAuth.text = HSingApplication.getResString(R.string.guard_star_type_silver_desc)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			// Only a view whose id is cl_cherish_joined is handled, and its tag must hold the
			// GuardStar placed there in onBindItem.
			R.id.cl_cherish_joined -> v?.tag?.let {
				val guardStar = it as GuardStar
				callback.onGuardStarClick(guardStar)
			}
			else -> {}
		}
	}

	interface OnGuardStarClickListener<T> {
		fun onGuardStarClick(item: T)
	}

	class GuardStarInHolder(convert: View) : RecyclerView.ViewHolder(convert) {
		val binding = ItemGuardInBinding.bind(convert)
	}

	/**
	 * Copies data into the adapter's own list and hands that same list to setItems, so later
	 * changes to the caller's list do not reach the rows.
	 */
	fun setGuardStars(data: MutableList<GuardStar>) {
		guardStars.clear()
		guardStars.addAll(data)
		setItems(guardStars)
		notifyDataSetChanged()
	}


}
