/*
 * Lists live rooms with a reminder switch for each anchor, showing avatar, nickname and live
 * title. The adapter's items and its own rooms field always point to the same list, so row
 * positions index rooms directly. Only switch changes made by the user are reported to
 * OnRemindToggleListener, together with the row position and room.
 */
package com.quavovo.hsing.room.live.adapter

import JNI.pack.LiveRoomJNI
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.StartedRemindItemBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo

class StartedRemindAdapter(
    private val context: Context?,
    rooms: List<LiveRoomAnchorInfo>
) :
    LoadMoreAdapter<LiveRoomAnchorInfo>() {
    private var rooms: List<LiveRoomAnchorInfo>? = rooms
    private var listener: OnRemindToggleListener? = null

    init {
        items = rooms
    }

    override fun getItemType(position: Int): Int {
        // Every row uses the same single view type.
        return 0
    }

    override fun onCreateItemViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_started_remind, group, false)
        return LiveRoomSearchHolder(view)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        val data = rooms?.get(position)
        val holderImpl = holder as LiveRoomSearchHolder
        if (data != null) {
            // Requires the room to have user info with a uid, which is then used to fetch room
            // user data from LiveRoomJNI for the avatar.
            val mUid = data.mUserInfo?.uid!!
            val roomUserInfo = LiveRoomJNI.getRoomUserInfo(mUid)
            holderImpl.binding?.run {
                avatar?.setStepToFirst(true)
                avatar?.setUserInfoFromLRoom(roomUserInfo)
                subtitleText?.text = data.mUserInfo?.nick
                titleText?.text = data.anchor_info?.live_title
                avatar?.setUserInfo(data.mUserInfo)
                // The listener is set before isChecked is assigned, so the assignment can fire it.
                // The isPressed check keeps programmatic changes from reaching the listener, but
                // the click is still tracked either way.
                switchButton?.setOnCheckedChangeListener { buttonView, _ ->
                    if (buttonView.isPressed) {
                        listener?.onRemindSwitchChanged(position, data)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
                }
                // The switch shows on when tips_status is 1, and anchor_info must not be null
                // here.
                switchButton?.isChecked = (data.anchor_info!!.tips_status == 1)
            }
        }
    }

    fun getListener(): OnRemindToggleListener? {
        return listener
    }

    fun setListener(listener: OnRemindToggleListener?) {
        this.listener = listener
    }

    /**
     * Updates rooms and items together so that binding by position stays aligned with the list.
     */
    fun setRooms(rooms: List<LiveRoomAnchorInfo>?) {
        this.rooms = rooms
        items = rooms
    }

    class LiveRoomSearchHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding: StartedRemindItemBinding? = StartedRemindItemBinding.bind(convertView)
    }

    interface OnRemindToggleListener {
        fun onRemindSwitchChanged(position: Int, info: LiveRoomAnchorInfo?)
    }
}
