/*
 * Renders the users of one reward history group. setItems stores the users together with the
 * parent row index, and onBindViewHolder styles every row by that index. Index 0 draws ranks as an
 * avatar frame with a wider nickname margin. Every other index hides the frame and shows a rank
 * image. Each row reports its user to SubCallback on tap, shows charm and the formatted reward,
 * and hides the divider under the last row when there is more than one.
 */
package com.quavovo.hsing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemHistoryRankSubBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.ResourceLookup
import com.quavovo.hsing.model.RewardHistoryUserItem
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter

class RewardHistorySubAdapter(val callback: SubCallback<RewardHistoryUserItem?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<RewardHistoryUserItem>()
    /**
     * parent group index, not an item position; set only by setItems and 0 until then.
     */
    private var position = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_rank_sub, parent, false)
        return SubHolder(view)
    }

    /**
     * currentPosition is this row's index within the group, separate from the group index held in
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, currentPosition: Int) {
        val binding = (holder as SubHolder).binding
        val data: RewardHistoryUserItem? = items[currentPosition]
        binding.root.tag = data
        // the listener captures this row's user, so a recycled view reports the user it now shows.
        binding.root.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                callback.onItemClick(data)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        binding.avatarView.setUserInfo(data?.mUserInfo)

        // the nickname layout's parent must be a ConstraintLayout, or this cast throws
        // ClassCastException.
        val layoutParams = binding.nickLayout.layoutParams as ConstraintLayout.LayoutParams
        // the first history list marks ranks with an avatar frame, the others with a badge
        if (position == 0) {
            binding.avatarView.setHasRankFrame(true)
            // the frame level is 1-based, e.g. the first user gets frame 1.
            binding.avatarView.showPastFrame(currentPosition + 1)

            // the nickname moves 18dp from its anchor here and 8dp in the badge branch, and the
            // rank image is hidden.
            layoutParams.marginStart = ScreenUtil.dpToPx(18f)
            binding.ivHistoryRank.visibility = View.GONE
        } else {
            binding.avatarView.setHasRankFrame(false)

            binding.ivHistoryRank.visibility = View.VISIBLE
            layoutParams.marginStart = ScreenUtil.dpToPx(8f)
            // e.g. currentPosition 1 looks up the drawable named "rank_2".
            binding.ivHistoryRank.setImageResource(ResourceLookup.getResourceId("rank_${currentPosition + 1}"))
        }
        // the params are set back on the view so the changed margin is applied.
        binding.nickLayout.layoutParams = layoutParams
        binding.nickLayout.setUserInfo(data?.mUserInfo)

        binding.tvHistoryRankCharm.text = data?.mCharm.toString()
        // the reward_num string is used as the template for format2, with mAward as its argument.
        binding.tvHistoryRankReward.text = StringFormatter.format2(HSingApplication.getResString(R.string.reward_num), data?.mAward)
        // e.g. with 3 users only row 2 hides its divider; with a single user the divider stays
        // visible.
        if (items.size > 1 && currentPosition == items.size - 1) {
            binding.viewLineHistoryRank.visibility = View.GONE
        } else {
            binding.viewLineHistoryRank.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * replaces the users and the group index together, then redraws, so every row is restyled for
     * the new index.
     */
    fun setItems(data:List<RewardHistoryUserItem>,position:Int) {
        items.clear()
        items.addAll(data)
        this.position = position
        notifyDataSetChanged()
    }

    class SubHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding = ItemHistoryRankSubBinding.bind(convertView)
    }

    /**
     * called with the tapped row's user, which is null when the row has no item data.
     */
    interface SubCallback<T> {
        fun onItemClick(item: T)
    }
}
