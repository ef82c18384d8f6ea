/*
 * Lists the user's own rooms, with paging and an edit toggle for delete mode. onCreate registers
 * on the EventBus and sends two requests, and the replies come back as events. Event 6139 replaces
 * the whole list, 6140 appends a page, and 6157 triggers a fresh full request. The adapter wraps
 * the rooms list, so each handler edits that list and then calls notifyDataSetChanged, and the
 * Boolean arg of each reply turns load-more on or off. When the adapter asks for more, onAction
 * requests further rooms, passing the current count.
 */
package com.quavovo.hsing.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.RecentVisitAdapter
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.utils.RoomManager
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.utils.ZoneDataLoader

class MyRoomActivity : BasicActivity(), View.OnClickListener, EventListener, ActionCallback {

    private lateinit var editTv: TextView
    /**
     * Starts false, matching the "edit" label that initViews sets.
     */
    private var editMode = false
    private val rooms = ArrayList<KRoom>()
    /**
     * Built over rooms itself, so the handlers change rooms and then notify, instead of handing
     * the adapter a new list.
     */
    private val adapter = RecentVisitAdapter(rooms, null, 3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_room)
        ToolbarHelper.setBackTitle(toolbar, this, HSingApplication.getResString(R.string.live_mine), clickListener)
        hideToolbarLine()
        EventBus.getInstance().register(this, -10, 6139, 6140, 6157)
        initViews()
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        // The adapter is cleared after unregistering, so no later reply can refill it.
        adapter.clear()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.my_room_tv).setText(HSingApplication.getResString(R.string.my_rooms))
        editTv = findViewById(R.id.edit_tv)
        editTv.setText(HSingApplication.getResString(R.string.edit))
        editTv.setOnClickListener(this)
        val recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(HSingApplication.getAppContext(), LinearLayoutManager.VERTICAL, false)
        // This activity's onAction is the callback for load-more.
        adapter.setLoadMoreListener(this)
        recyclerView.adapter = (adapter)
    }

    private fun requestData() {
        ZoneDataLoader.getInstance().focusAnchor()
        RoomManager.getInstance().requestMyRoomsV3()
    }

    override fun onEvent(eventMessage: EventMessage) {
        if (isFinishing) {
            return
        }
        when (eventMessage.id) {
            // full room list
            6139 -> {
                val result = eventMessage.isHandled()
                if (result) return
                if (eventMessage.success) {
                    // Order is payload, then extraPayload, added as-is, then morePayload entries not already
                    // present by equals; morePayload may be null.
                    rooms.clear()
                    rooms.addAll(eventMessage.payload as ArrayList<KRoom>)
                    rooms.addAll(eventMessage.extraPayload as ArrayList<KRoom>)

                    if (eventMessage.morePayload != null) {
                        val manageRs = eventMessage.morePayload as ArrayList<KRoom>
                        for (room in manageRs) {
                            if (!rooms.contains(room)) {
                                rooms.add(room)
                            }
                        }
                    }
                    // arg must be a Boolean, or the cast throws; it decides whether load-more
                    // stays enabled.
                    val hasMore = eventMessage.arg as Boolean
                    adapter.setLoadMoreEnabled(hasMore)
                    adapter.notifyDataSetChanged()
                }
            }
            // next page of rooms
            6140 -> {
                val result = eventMessage.isHandled()
                if (result) return
                if (eventMessage.success) {
                    // Pages are merged by equals, so a room already present from the full load or
                    // an earlier page is not added twice; each contains check scans the whole
                    // list.
                    val rs = eventMessage.morePayload as ArrayList<KRoom>
                    for (room in rs) {
                        if (!rooms.contains(room)) {
                            rooms.add(room)
                        }
                    }
                    val hasMore = eventMessage.arg as Boolean
                    adapter.setLoadMoreEnabled(hasMore)
                    adapter.notifyDataSetChanged()
                }
            }
            6157 -> {
                // Refetches the full list with the same call requestData uses, rather than
                // patching rooms locally.
                RoomManager.getInstance().requestMyRoomsV3()
            }
        }
    }

    override fun onAction() {
        // The count passed includes every room already held, including those merged in from
        // morePayload.
        RoomManager.getInstance().requestFocusRooms(rooms.size)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.edit_tv) {
            // The label names what the next tap does: "done" while editing and "edit" otherwise,
            // and the adapter's delete mode is set to the new editMode on each tap.
            editMode = !editMode
            if (!editMode) {
                editTv.setText(HSingApplication.getResString(R.string.edit))
            } else {
                editTv.setText(HSingApplication.getResString(R.string.done))
            }
            adapter.setDeleteMode(editMode)
        }
    }
}
