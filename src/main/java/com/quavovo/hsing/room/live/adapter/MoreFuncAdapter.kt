/*
 * Shows a list of feature entries in a RecyclerView and reports a tapped entry through the
 * ResultCallback. setItems replaces the whole list and redraws every row, each bound row carries
 * its bean as its view tag, and the adapter is the one click listener shared by all rows.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutItemLiveMoreFuncBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.bean.LiveMoreFuncBean

class MoreFuncAdapter(private val clickListener: ResultCallback<LiveMoreFuncBean>) :
    RecyclerView.Adapter<BindingViewHolder<LayoutItemLiveMoreFuncBinding>>(), View.OnClickListener {

    /**
     * Holds its own list of the entries, so later changes to the list passed to setItems do not
     * reach the adapter.
     */
    private val items: MutableList<LiveMoreFuncBean> = ArrayList()

    override fun onBindViewHolder(holder: BindingViewHolder<LayoutItemLiveMoreFuncBinding>, position: Int) {
        holder.binding.setFuncBean(items[position])
        holder.binding.root.tag = items[position]
        holder.binding.root.setOnClickListener(this)
        // Applies the new bean at once instead of on the next frame, so a recycled row does not
        // briefly show the previous entry.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<LayoutItemLiveMoreFuncBinding> {
        val binding = DataBindingUtil.inflate<LayoutItemLiveMoreFuncBinding>(
            LayoutInflater.from(parent.context),
            R.layout.layout_item_live_more_func,
            parent,
            false
        )
        return BindingViewHolder(binding)
    }

    fun setItems(items: List<LiveMoreFuncBean>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onClick(view: View?) {
        view ?: return
        val tag = view.tag
        if (tag == null)
            return
        // The tag is the bean from the row's last bind, so no position lookup is needed.
        clickListener.onResult(tag as LiveMoreFuncBean)
    }

}
