/*
 * Feeds paged gift records into a RecyclerView, one data-bound row per record, and reports a
 * tapped record through the ResultCallback given to the constructor. Paging supplies the items and
 * uses diffCallback to work out which rows moved or changed. Each bound row stores its own view
 * holder as its tag, and the adapter is the one click listener shared by all rows, so onClick
 * turns that tag back into a current position and then into a record.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutItemLiveGiftRecordBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.bean.LiveGiftRecord

class GiftRecordAdapter(private val clickListener: ResultCallback<LiveGiftRecord>) :
    PagingDataAdapter<LiveGiftRecord, BindingViewHolder<LayoutItemLiveGiftRecordBinding>>(diffCallback),
    View.OnClickListener {

    companion object {
        /**
         * Lives in the companion so it already exists when the superclass constructor receives it.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<LiveGiftRecord>() {
            override fun areContentsTheSame(
                oldItem: LiveGiftRecord,
                newItem: LiveGiftRecord
            ): Boolean {
                // Contents count as unchanged only when equals holds; otherwise the row is bound
                // again with the new record.
                if (oldItem == newItem) {
                    return true
                }
                return false
            }

            // Identity needs uid, gift_img and gift_stime to match together, so two gifts from the
            // same user stay separate rows when their image or time differs.
            override fun areItemsTheSame(
                oldItem: LiveGiftRecord,
                newItem: LiveGiftRecord
            ): Boolean =
                oldItem.uid == newItem.uid &&
                    oldItem.gift_img == newItem.gift_img &&
                    oldItem.gift_stime == newItem.gift_stime
        }
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<LayoutItemLiveGiftRecordBinding>,
        position: Int
    ) {
        // getItem can return null for a placeholder, and that null record is still handed to the
        // binding.
        val item = getItem(position)
        holder.binding.root.tag = holder
        holder.binding.root.setOnClickListener(this)
        holder.binding.setRecord(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<LayoutItemLiveGiftRecordBinding> {
        val binding = DataBindingUtil.inflate<LayoutItemLiveGiftRecordBinding>(
            LayoutInflater.from(parent.context),
            R.layout.layout_item_live_gift_record,
            parent,
            false
        )
        return BindingViewHolder(binding)
    }

    override fun onClick(view: View?) {
        view?.run {
            if (tag == null)
                return
            val holder = tag as BindingViewHolder<*>
            // The position is read when the tap happens, not captured at bind, so a row that moved
            // after binding still reports the record it now shows; NO_POSITION means the holder is
            // no longer tied to an item.
            val position = holder.getAdapterPosition()
            if (position == RecyclerView.NO_POSITION)
                return
            val item = getItem(position)
            // A placeholder that has not been loaded yet has no record, so the tap is not
            // reported.
            item ?: return
            clickListener.onResult(item)
        }
    }
}
