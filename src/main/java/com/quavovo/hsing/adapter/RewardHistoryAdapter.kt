/*
 * Shows reward history groups, one row per RewardHistoryItem, and each row holds a nested list run
 * by a RewardHistorySubAdapter. setItems replaces the group list and redraws it. onBindViewHolder
 * fills the title and date and picks a background for the first three rows. It then builds a fresh
 * sub adapter whose taps go on to the HistoryCallback given to the constructor. The row position
 * is handed to the sub adapter, which uses it to choose how ranks are drawn.
 */
package com.quavovo.hsing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemHistoryRankBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.model.RewardHistory
import com.quavovo.hsing.model.RewardHistoryUserItem

class RewardHistoryAdapter(val callback: HistoryCallback<RewardHistory.RewardHistoryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private val items = ArrayList<RewardHistory.RewardHistoryItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_rank, parent, false)
        return HistoryHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding = (holder as HistoryHolder).binding
        val data: RewardHistory.RewardHistoryItem? = items[position]
        // the item is kept in the tag, and the row click goes to this adapter's onClick, which
        // only reports it to analytics.
        binding.root.tag = data
        binding.root.setOnClickListener(this)
        binding.tvHistoryRankTitle.text = data?.mTitle
        binding.tvHistoryRankTime.text = data?.mDate

        // a new sub adapter is built on every bind, so the nested list always shows the users of
        // the item being bound; a user tap reaches callback.onItemClick unchanged.
        val adapter = RewardHistorySubAdapter(object : RewardHistorySubAdapter.SubCallback<RewardHistoryUserItem?> {
            override fun onItemClick(item: RewardHistoryUserItem?) {
                callback.onItemClick(item)
            }
        })
        // rows 0, 1 and 2 get the month, weekly and daily backgrounds in that order; other
        // positions get no background call here.
        when (position) {
            0 -> binding.backgroundView.setBackgroundResource(R.drawable.ic_history_rank_month)
            1 -> binding.backgroundView.setBackgroundResource(R.drawable.ic_history_rank_weekly)
            2 -> binding.backgroundView.setBackgroundResource(R.drawable.ic_history_rank_daily)
        }

        binding.recyclerView.setHasFixedSize(true)
        // a new layout manager goes with the new adapter, because the nested RecyclerView is reset
        // on each bind.
        binding.recyclerView.layoutManager = LinearLayoutManager(holder.binding.root.context)
        binding.recyclerView.adapter = adapter

        // precondition: mItems must be non-null, or the !! throws NullPointerException; the row
        // position goes along so the sub adapter can pick its style.
        adapter.setItems(data?.mItems!!, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun setItems(data: List<RewardHistory.RewardHistoryItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    class HistoryHolder constructor(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding = ItemHistoryRankBinding.bind(convertView)
    }

    /**
     * receives the user tapped in any nested list; the type parameter is not used by its method.
     */
    interface HistoryCallback<T> {
        fun onItemClick(item: RewardHistoryUserItem?)
    }
}
