/*
 * Fills a ranking list of GuardStar entries and lets the user open a ranked user's profile.
 * setData copies the given entries into guardStars, passes that same list to the LoadMoreAdapter
 * base through setItems, and redraws every row. onBindItem then reads each row from guardStars by
 * position. It gives the top three rows an image badge and a framed avatar, and later rows a plain
 * number. Tapping an avatar opens UserSpaceActivity for that row's knight uid.
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemGuardStarKnightBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.ResourceLookup
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.room.live.bean.GuardStar
import com.quavovo.hsing.utils.ActivityLauncher

class GuardStarKnightAdapter(callback: KnightCallback<GuardStar>) : LoadMoreAdapter<GuardStar>(), View.OnClickListener {

    /**
     * backing list that onBindItem indexes into; setData refills it and passes this same instance
     * to setItems, so both stay in step.
     */
    private val guardStars = ArrayList<GuardStar>()

    /**
     * every row shares view type 0, so onCreateItemViewHolder ignores viewType.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        val view = LayoutInflater.from(group?.context).inflate(R.layout.item_guard_star_knight, group, false)
        return KnightHolder(view)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val binding = (holder as KnightHolder).binding
        // position must be below guardStars.size, which holds as long as rows are only bound after
        // setData.
        val data: GuardStar? = guardStars[position]
        binding.headPortrait.setStepToFirst(true)
        // a new listener is set on each bind, so a recycled view always opens the entry it
        // currently shows.
        binding.headPortrait.setOnClickListener(KnightClickListener(binding, data))

        binding.nickLayout.nickTextView.setDefaultColor(HSingApplication.getResColor(R.color.pure_white))
        binding.nickLayout.nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        binding.nickLayout.setGuardStarInfo(data)
        binding.tvKnightRankValue.text = data?.guard.toString()

        // the first three places show a rank icon and a rank frame instead of the number
        if (position == 0 || position == 1 || position == 2) {
            binding.ivKnightRank.visibility = View.VISIBLE
            binding.tvKnightRank.visibility = View.GONE

            // both branches set VIP support, the rank frame and the user info, so a recycled
            // holder carries nothing over from its previous row.
            binding.headPortrait.setSupportVip(false)
            // the drawable name comes from the 1-based rank, e.g. position 0 looks up "rank_1" and
            // position 2 looks up "rank_3".
            binding.ivKnightRank.setImageResource(ResourceLookup.getResourceId("rank_${position + 1}"))
            binding.headPortrait.setHasRankFrame(true)
            binding.headPortrait.setUserInfo(data?.knight_info)
            binding.headPortrait.showGuardStarByLevel(position + 1)
        } else {
            binding.ivKnightRank.visibility = View.GONE
            binding.tvKnightRank.visibility = View.VISIBLE

            binding.headPortrait.setSupportVip(true)
            // the rank shown is 1-based, e.g. position 3 shows "4".
            binding.tvKnightRank.text = (position + 1).toString()
            binding.headPortrait.setHasRankFrame(false)
            binding.headPortrait.setUserInfo(data?.knight_info)
        }
    }

    fun setData(data: List<GuardStar>) {
        guardStars.clear()
        guardStars.addAll(data)
        setItems(guardStars)

        // the whole list is redrawn because no per-item change is computed.
        notifyDataSetChanged()
    }

    class KnightHolder constructor(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding = ItemGuardStarKnightBinding.bind(convertView)
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // only reports the click to the analytics helper; it does no navigation of its own.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * keeps the row binding for its context and the entry for its uid; the uid extra is null when
     * the entry or its knight_info is null.
     */
    class KnightClickListener(private val binding: ItemGuardStarKnightBinding, private val star: GuardStar?) : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(view: View?) {
            val context = binding.root.context
            val intent = Intent(context, UserSpaceActivity::class.java)
            intent.putExtra("uid", star?.knight_info?.uid)
            // the activity starts before the click is reported, so the report happens after
            // navigation is requested.
            ActivityLauncher.start(binding.root.context, intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    interface KnightCallback<T>
}
