/*
 * Lists karaoke rooms as a three-column grid of square covers, each with its name and online
 * count, using LoadMoreAdapter for item storage and a single view type. A tap does not navigate by
 * itself: it posts an EventBus message 6601 carrying the room's id and name for whichever listener
 * handles it, then reports the click to the analytics SDK.
 */
package com.quavovo.hsing.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.RoundImageView1

class HostKRoomAdapter(kRoomList: ArrayList<KRoom>) : LoadMoreAdapter<KRoom>() {

    init {
        setItems(kRoomList)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val room = getItem(position)
        val kRoomHolder = holder as KRoomHolder
        ImageLoader.getInstance().showUrlWith(kRoomHolder.coverView, room.pic_url, ImageDefaults.listBgOptions)
        kRoomHolder.onlineCountView.text = room.users.toString()
        kRoomHolder.roomNameView.text = room.rname

        // A new listener on every bind captures the current room, so a recycled holder always
        // sends the room it now shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // These bundle keys are what the message's receiver reads, so renaming them breaks
                // the handoff.
                val arg = Bundle()
                arg.putInt("extra_kroom_id", room.rid)
                arg.putString("extra_kroom_name", room.rname)
                arg.putBoolean("extra_kroom_notify", true)
                EventBus.getInstance().post(EventBus.EventMessage(6601).apply { this.extra = arg })
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_host_kroom, parent, false)
        return KRoomHolder(view)
    }

    override fun getItemType(position: Int): Int {
        // Every row uses the same type, -101.
        return -101
    }

    private class KRoomHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: RoundImageView1 = view.findViewById(R.id.cover_iv)
        val onlineCountView: TextView = view.findViewById(R.id.online_count)
        val roomNameView: TextView = view.findViewById(R.id.room_name_tv)

        init {
            coverView.setType(1)
            coverView.setBorderRadius(4f)
            // three square covers per row
            val width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(14f) * 2 - ScreenUtil.dpToPx(8f) * 2) / 3
            val lp = coverView.layoutParams
            // Width and height are equal, so the cover is square.
            lp.height = width
            lp.width = width
        }
    }
}
