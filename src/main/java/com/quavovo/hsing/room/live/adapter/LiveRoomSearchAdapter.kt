/*
 * Shows live-room search results as RecyclerView rows on top of LoadMoreAdapter. The rooms list is
 * kept here as well as passed to setItems, and onBindItem reads rows from this copy by position,
 * so setRooms must replace both together. Each bind fills the name and title, shows the live badge
 * only for rooms that are live, and sends taps on the row and on the badge to the listener.
 */
package com.quavovo.hsing.room.live.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.HeadPortraitView

class LiveRoomSearchAdapter(
    private val context: Context?,
    rooms: List<LiveRoomAnchorInfo>
) : LoadMoreAdapter<LiveRoomAnchorInfo>() {

    /**
     * Nullable so setRooms can clear it; with a null list every bind runs with a null item,
     * binding null values and hiding the badge.
     */
    private var rooms: List<LiveRoomAnchorInfo>? = rooms

    /**
     * Read when a tap happens, so it may be set after rows are bound; while it is null, taps do
     * nothing.
     */
    var listener: LiveRoomItemListener? = null


    init {
        setItems(rooms)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(this.context).inflate(R.layout.item_live_room_search, parent, false)
        return LiveRoomSearchHolder(view)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val item = rooms?.get(position)
        val poolHolder = holder as LiveRoomSearchHolder
        // The badge background is rebuilt on every bind: white fill, sizes of 21dp and 0.5dp
        // converted to pixels, and color_fc3a3a as the stroke color.
        val background = BackgroundBuilder.create(poolHolder.statusLayout!!)
        background.setSolidStroke(
            HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPxFloat(21f), ScreenUtil.dpToPx(0.5f),
            HSingApplication.getResColor(R.color.color_fc3a3a)
        )
        poolHolder.nameView?.text = item?.mUserInfo?.nick
        poolHolder.descView?.text = item?.anchor_info?.live_title
        poolHolder.livingText?.text = HSingApplication.getResString(R.string.live)
        val livingDrawable: AnimationDrawable? =
            poolHolder.livingIcon?.drawable as AnimationDrawable?
        if (livingDrawable != null) {
            livingDrawable.start()
        }
        poolHolder.headPortrait?.setStepToFirst(true)
        poolHolder.headPortrait?.setUserInfo(item?.mUserInfo)
        // Listeners are set again on each bind so that a recycled holder reports the item it now
        // shows, not the one it showed before.
        poolHolder.itemView.setOnClickListener { listener?.onItemClick(item) }
        poolHolder.statusLayout?.setOnClickListener { listener?.onLiveStatusClick(item) }
        // Shown only when is_live equals 1; any other value, or a missing anchor_info, gives GONE,
        // so the badge takes no space.
        poolHolder.statusLayout?.visibility = if (item?.anchor_info?.is_live == 1) View.VISIBLE else View.GONE
    }

    fun setRooms(rooms: List<LiveRoomAnchorInfo>?) {
        this.rooms = rooms
        setItems(rooms)
    }

    /**
     * Every row has the same view type, so each holder passed to onBindItem is a
     * LiveRoomSearchHolder.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    interface LiveRoomItemListener {
        fun onItemClick(info: LiveRoomAnchorInfo?)
        fun onLiveStatusClick(info: LiveRoomAnchorInfo?)
    }

    class LiveRoomSearchHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val headPortrait: HeadPortraitView? = convertView.findViewById(R.id.hpv_live_room)
        val nameView: HSingTextXView? = convertView.findViewById(R.id.tv_live_room_name)
        val descView: HSingTextXView? = convertView.findViewById(R.id.tv_live_room_desc)
        val statusLayout: ConstraintLayout? = convertView.findViewById(R.id.cl_live_room_status)
        val livingIcon: ImageView? = convertView.findViewById(R.id.iv_live_room_living)
        val livingText: HSingTextXView? = convertView.findViewById(R.id.tv_live_room_living)
    }

}
