/*
 * Shows a host's ability summary (total hosting hours, popularity and diamond income) above a
 * three-column grid of that host's rooms. onCreate reads the uid extra, builds the views and asks
 * RoomHostManager for the data. The answer arrives later as event 601 on the EventBus, and onEvent
 * unpacks it into the three text views and the shared rooms list. The grid's adapter wraps that
 * same list, so the handler refills the list in place and then calls notifyDataSetChanged.
 */
package com.quavovo.hsing.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.HostKRoomAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.utils.RoomHostManager
import com.quavovo.hsing.utils.RoomHostManager.ResultAbility
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.views.NoDataView2

class HostAbilityActivity : BasicActivity(), EventListener {

    private lateinit var totalHostValueTv: TextView
    private lateinit var totalPopularValueTv: TextView
    private lateinit var totalDiamondValueTv: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var noDataView: NoDataView2
    /**
     * Host whose data is queried; it stays 0 when the launching intent carries no "uid" extra.
     */
    private var uid = 0

    private val rooms = ArrayList<KRoom>()
    /**
     * Wraps the same list object as rooms, so after notifyDataSetChanged the grid shows whatever
     * rooms was cleared and refilled with.
     */
    private val adapter = HostKRoomAdapter(rooms)

    private fun initViews() {
        findViewById<TextView>(R.id.total_host_tv).text = HSingApplication.getResString(R.string.total_host_hour)
        totalHostValueTv = findViewById(R.id.total_host_value_tv)
        findViewById<TextView>(R.id.total_diamond_income).text = HSingApplication.getResString(R.string.toatal_diamond_income)
        totalDiamondValueTv = findViewById(R.id.total_diamond_income_value)
        findViewById<TextView>(R.id.total_popular_tv).text = HSingApplication.getResString(R.string.total_host_popular)
        totalPopularValueTv = findViewById(R.id.total_popular_value_tv)
        findViewById<TextView>(R.id.host_room_title_tv).text = HSingApplication.getResString(R.string.host_room)
        noDataView = findViewById(R.id.nodata_view)
        noDataView.setNoDataText(HSingApplication.getResString(R.string.no_host_room))
        // The full room list comes in a single reply and no page request is ever made, so
        // load-more is switched off and the adapter is told there is nothing more.
        adapter.setLoadMoreEnabled(false)
        adapter.setNoMore(true)
        recyclerView = findViewById(R.id.recycler_view)
        val manager = GridLayoutManager(HSingApplication.getAppContext(), 3)
        recyclerView.setLayoutManager(manager)
        recyclerView.adapter = (adapter)
        recyclerView.addItemDecoration(GridSpacingDecoration())
    }

    private fun requestData() {
        RoomHostManager.getInstance().queryAbility(uid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host_ability)
        ToolbarHelper.setBackTitle(toolbar, this, HSingApplication.getResString(R.string.kroom_host_ability), clickListener)
        // Registration comes before requestData so the 601 reply is not missed; 601 is the only id
        // onEvent acts on.
        EventBus.getInstance().register(this, 601)
        uid = intent.getIntExtra("uid", 0)
        // initViews must run before any event arrives, because onEvent writes into the lateinit
        // views it assigns.
        initViews()
        requestData()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    override fun onEvent(eventMessage: EventMessage) {
        if (isFinishing) {
            return
        }
        when (eventMessage.id) {
            // host ability result
            601 -> {
                eventMessage.isHandled()
                if (eventMessage.success) {
                    val result = eventMessage.data as ResultAbility
                    // Treats timelong as milliseconds and rounds up to whole hours: 5,400,000
                    // gives 1.5 and shows 2, 3,600,001 shows 2, and 0 shows 0.
                    val hour = Math.ceil(result.timelong * 1.0 / 1000 / 60 / 60).toInt()
                    totalHostValueTv.setText(hour.toString())
                    totalPopularValueTv.setText(result.ability.toString())
                    totalDiamondValueTv.setText(result.earn.toString())
                    rooms.clear()
                    rooms.addAll(result.rlist)
                    adapter.notifyDataSetChanged()
                    // An empty rlist shows the no-data text over an empty grid; a failed reply
                    // changes nothing, so earlier values stay on screen.
                    if (rooms.size == 0) {
                        noDataView.showNoDataText()
                    } else {
                        noDataView.hide()
                    }
                }
            }
        }
    }

    // spacing between the three grid columns
    private class GridSpacingDecoration() : RtlAwareItemDecoration() {

        override fun computeItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // A view with no adapter position gives -1 here, because Kotlin's % keeps the sign, so
            // no branch matches and no offsets are set.
            val itemPosition = parent.getChildAdapterPosition(view) % 3
            // The first column is flush on its outer edge, the middle column gets 4dp on both
            // sides and the last column is flush on the other edge, so each gap between columns
            // totals 8dp.
            when (itemPosition) {
                0 -> {
                    outRect.left = 0
                    outRect.right = ScreenUtil.dpToPx(4f)
                }

                1 -> {
                    outRect.left = ScreenUtil.dpToPx(4f)
                    outRect.right = ScreenUtil.dpToPx(4f)
                }

                2 -> {
                    outRect.left = ScreenUtil.dpToPx(4f)
                    outRect.right = 0
                }
            }
        }
    }
}
