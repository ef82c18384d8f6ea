/*
 * Feeds a RecyclerView from a list of LiveActivityBean rows and reports taps to the callback given
 * to the constructor. getItemViewType turns each row into a view type, and onCreateViewHolder
 * inflates a data-binding layout from that type. onBindViewHolder then checks the binding's class
 * to decide how to fill the row. Each row's bean is stored as its root view's tag, and the one
 * shared onClick reads it back from there. setData replaces the whole list and redraws every row.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutItemLiveActivityBinding
import com.valtemex.hsing.databinding.LayoutItemLiveActivityOnlineAwardBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.LiveActivityBean
import com.quavovo.hsing.room.live.dialog.LiveMoreFuncDialog
import com.quavovo.hsing.utils.image.loader.ImageLoader

/**
 * Rows whose id equals LiveMoreFuncDialog.treasureId() get the online-award layout. Every other
 * row gets the standard activity layout.
 */
class LiveActivityAdapter(private val callback: OnItemClickListener<LiveActivityBean>) : RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>(), View.OnClickListener {
    /**
     * Starts empty in init and changes only through setData.
     */
    private val items: MutableList<LiveActivityBean>

    interface OnItemClickListener<T> {
        fun onItemClick(item: T)
    }

    override fun onBindViewHolder(holder: BindingViewHolder<ViewDataBinding>, position: Int) {
        val bean = items[position]
        val view = holder.binding.root
        // The tag carries the bean to onClick, so the adapter itself can be the click listener for
        // every row.
        view.tag = bean
        holder.binding.root.setOnClickListener(this)
        if (holder.binding is LayoutItemLiveActivityBinding) {
            (holder.binding as LayoutItemLiveActivityBinding).setActivity(bean)
            // Local beans show a drawable by localIconId, and all others load icon as a URL into
            // the same banner view.
            if (bean.isLocal()) {
                ImageLoader.getInstance().showResource((holder.binding as LayoutItemLiveActivityBinding).ivBanner, bean.localIconId)
            } else {
                ImageLoader.getInstance().showUrl((holder.binding as LayoutItemLiveActivityBinding).ivBanner, bean.icon)
            }
        } else if (holder.binding is LayoutItemLiveActivityOnlineAwardBinding) {
            (holder.binding as LayoutItemLiveActivityOnlineAwardBinding).setActivityBean(bean)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ViewDataBinding> {
        // viewType is the value returned by getItemViewType, so the treasure type inflates the
        // award layout and any other type, including 0, inflates the standard layout.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), if (viewType == LiveMoreFuncDialog.treasureId()) R.layout.layout_item_live_activity_online_award else R.layout.layout_item_live_activity, parent, false)
        return BindingViewHolder(binding)
    }

    fun setData(data: List<LiveActivityBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The matching row uses treasureId() itself as its type, and every other row uses 0.
        return if (item.id == LiveMoreFuncDialog.treasureId()) LiveMoreFuncDialog.treasureId() else 0
    }

    override fun onClick(view: View?) {
        // A view with no tag is ignored, and the cast relies on onBindViewHolder having stored a
        // LiveActivityBean.
        view?.tag?.let { callback.onItemClick(it as LiveActivityBean) }
    }

    init {
        items = ArrayList()
    }
}
