package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutItemLiveBottomViewBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.bean.LiveBottomBtnBean
import com.quavovo.hsing.utils.ScreenUtil

class BottomButtonAdapter(private val callback: ResultCallback<LiveBottomBtnBean>) : RecyclerView.Adapter<BindingViewHolder<LayoutItemLiveBottomViewBinding>>(), View.OnClickListener {
    private val items: MutableList<LiveBottomBtnBean>

    override fun onBindViewHolder(holder: BindingViewHolder<LayoutItemLiveBottomViewBinding>, position: Int) {
        val viewModel = items[position]
        // The tag sits on img, not on the root, so onClick relies on the clicked view being img.
        holder.binding.img.tag = items[position]
        holder.binding.clickListener = this
        holder.binding.btnBean = items[position]
        // Holds a spacing in pixels: 0 for the first button and 11.52dp for every later one.
        holder.binding.position = if (position > 0) ScreenUtil.dpToPx(11.52f) else 0
        // A count of 0 or below hides the badge. Above 99 it reads "99+", e.g. 150 shows "99+".
        holder.binding.tvUnreadCount.visibility = if (items[position].unreadCount > 0) View.VISIBLE else View.GONE
        holder.binding.tvUnreadCount.text = if (viewModel.unreadCount > 99) "99+" else viewModel.unreadCount.toString()
        // Flushes the binding now so the badge changes below come after the bound values.
        holder.binding.executePendingBindings()
        // -1 marks a bare dot: a visible, empty 8dp badge with no offset, overriding the hidden
        // state set above.
        if (viewModel.unreadCount == -1) {
            holder.binding.tvUnreadCount.visibility = View.VISIBLE
            holder.binding.tvUnreadCount.text = ""
            holder.binding.tvUnreadCount.width = ScreenUtil.dpToPx(8f)
            holder.binding.tvUnreadCount.height = ScreenUtil.dpToPx(8f)
            holder.binding.tvUnreadCount.translationX = ScreenUtil.dpToPxFloat(0f)
            holder.binding.tvUnreadCount.translationY = ScreenUtil.dpToPxFloat(0f)
        } else {
            // Otherwise the badge wraps its text and is shifted 4dp right and 4dp up.
            val layoutParams = holder.binding.tvUnreadCount.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.binding.tvUnreadCount.layoutParams = layoutParams
            holder.binding.tvUnreadCount.translationX = ScreenUtil.dpToPxFloat(4f)
            holder.binding.tvUnreadCount.translationY = ScreenUtil.dpToPxFloat(-4f)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<LayoutItemLiveBottomViewBinding> {
        val binding = DataBindingUtil.inflate<LayoutItemLiveBottomViewBinding>(LayoutInflater.from(parent.context), R.layout.layout_item_live_bottom_view, parent, false)
        return BindingViewHolder(binding)
    }

    fun setData(data: List<LiveBottomBtnBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The tag read here is the LiveBottomBtnBean set on img in onBindViewHolder.
     */
    override fun onClick(view: View?) {
        callback.onResult(view?.tag as LiveBottomBtnBean)
    }

    init {
        items = ArrayList()
    }
}
