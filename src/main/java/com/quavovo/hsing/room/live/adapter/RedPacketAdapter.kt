/*
 * Shows the anchor's red-packet choices and highlights those whose type equals selectedType. A tap
 * reads the packet from the row's tag, makes its type the selection, redraws all rows and then
 * passes the packet to the callback. Selection is kept by type, not by position, so it can carry
 * over a setPackets call when the new list contains that type.
 */
package com.quavovo.hsing.room.live.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutItemLiveAnchorRedPacketBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.bean.LiveAnchorRedPacket
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil

class RedPacketAdapter(private val callback: ResultCallback<LiveAnchorRedPacket>) : RecyclerView.Adapter<BindingViewHolder<LayoutItemLiveAnchorRedPacketBinding>>(), View.OnClickListener {
    /**
     * -1 marks no selection, as long as no packet has type -1.
     */
    private var selectedType = -1
    private val packets: MutableList<LiveAnchorRedPacket>

    override fun onBindViewHolder(holder: BindingViewHolder<LayoutItemLiveAnchorRedPacketBinding>, position: Int) {
        holder.binding.setBean(packets[position])
        val view = holder.binding.root
        view.tag = packets[position]
        holder.binding.root.setOnClickListener(this)
        // Both branches set the background, text colour and icon alpha, so a recycled view never
        // keeps the previous row's look. Both backgrounds use a 6dp corner radius.
        if (selectedType == packets[position].type) {
            BackgroundBuilder.create(view).setSolidColor(Color.parseColor("#FFF3DC"), ScreenUtil.dpToPxFloat(6f))
            holder.binding.tvValue.setTextColor(Color.parseColor("#F84A32"))
            holder.binding.icon.alpha = 1f
        } else {
            BackgroundBuilder.create(view).setSolidColor(Color.parseColor("#FAFAFA"), ScreenUtil.dpToPxFloat(6f))
            holder.binding.tvValue.setTextColor(Color.parseColor("#373737"))
            holder.binding.icon.alpha = 0.4f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<LayoutItemLiveAnchorRedPacketBinding> {
        val binding = DataBindingUtil.inflate<LayoutItemLiveAnchorRedPacketBinding>(LayoutInflater.from(parent.context), R.layout.layout_item_live_anchor_red_packet, parent, false)
        return BindingViewHolder(binding)
    }

    fun setSelectedType(type: Int) {
        selectedType = type
        // A full refresh is needed because both the old and the new highlighted rows must be
        // rebound.
        notifyDataSetChanged()
    }

    fun setPackets(data: List<LiveAnchorRedPacket>) {
        packets.clear()
        packets.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return packets.size
    }

    override fun onClick(view: View?) {
        view?.tag?.let {
            val packet = it as LiveAnchorRedPacket
            // The highlight changes before the callback runs, so the callback already sees the new
            // selection.
            setSelectedType(packet.type)
            callback.onResult(packet)
        }
    }

    init {
        packets = ArrayList()
    }
}
