/*
 * Shows one category of live rooms as a grid, where the type passed to createFragment serves as
 * both the adapter category and the request id. The class overrides hooks of LiveDataFragment to
 * supply a BannerListAdapter and a span lookup that widens two positions. When scrolling settles,
 * it reports how many positions beyond the highest one already reported have come into view, and
 * lastShowCount keeps that maximum between scrolls. reportScrollDepth sends the current last
 * visible position as a separate event, and getScreenUrl gives ScreenAutoTracker a screen name
 * chosen by roomType.
 */
package com.quavovo.hsing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import com.quavovo.hsing.adapter.BannerListAdapter
import com.quavovo.hsing.adapter.LiveHotRoomAdapter
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.utils.ReportUtil
import org.json.JSONObject

class LiveKRoomFragment : LiveDataFragment(), ScreenAutoTracker {

    /**
     * Assigned only in createFragment. Values 1 and 2 pick named variants in every branch below,
     * and any other value takes the final else branch.
     */
    private var roomType: Int = 0

    /**
     * Assigned in createAdapter. Reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var liveKRoomAdapter: BannerListAdapter
    /**
     * Highest last-visible position already reported. It starts at 0, so the first report counts
     * from the top of the list.
     */
    private var lastShowCount:Int = 0

    private var viewCache: HashMap<Any, Any>? = null

    private val banners = ArrayList<Banner>()

    override val eventType: Int
        get() = 0

    override val cacheKey: String
        get() = "key_timestamp_kroom_page"

    override fun setTopHolderPlaying(playing: Boolean) {
        setHolderPlaying(playing, 4)
    }

    override fun createAdapter(): LiveHotRoomAdapter {
        // getBanners() comes from the base class. The adapter is kept in the field and also
        // returned to the caller.
        liveKRoomAdapter = BannerListAdapter(getBanners())
        liveKRoomAdapter.category = roomType
        return liveKRoomAdapter
    }

    override fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return LiveKRoomSpanSizeLookup()
    }

    /**
     * Reuses roomType, so each category fragment requests its own data set.
     */
    override val requestId: Int
        get() = roomType

    override fun initViews() {
        super.initViews()
        // setOnScrollListener holds a single listener, so calling it again replaces this one.
        mRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {


            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Reporting happens only when scrolling has stopped, so one fling produces at
                    // most one event instead of one per frame.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val lastVisiblePosition = lastVisiblePosition
                        // Example: lastShowCount is 0 and scrolling stops at position 11, so
                        // new_show is "11" and lastShowCount becomes 11. Scrolling back to 5 sends
                        // nothing. NO_POSITION (-1) is never greater, so an empty list is never
                        // reported.
                        if (lastVisiblePosition > lastShowCount) {
                            val map = HashMap<String, String>()
                            if (roomType == 1) {
                                map["\$screen_name"] = "LIVE K房-K房曝光数"
                            } else if (roomType == 2) {
                                map["\$screen_name"] = "LIVE语聊-K房曝光数"
                            } else {
                                map["\$screen_name"] = "LIVE家族房-K房曝光数"
                            }
                            map["new_show"] = (lastVisiblePosition - lastShowCount).toString()
                            ReportUtil.trackScreenView(map)
                            lastShowCount = lastVisiblePosition
                        }
                    }
                }
            }
        })

    }

    override fun onEvent(message: EventMessage) {
        // No code gets its own handling here, so every message goes on to the base class.
        when (message.code) {
            else -> {
            }
        }
        super.onEvent(message)
    }

    override fun requestData() {
        loadData()
    }

    /**
     * Returning null adds no extra properties to the auto-tracked screen view.
     */
    override fun getTrackProperties(): JSONObject? {
        return null
    }

    override fun getScreenUrl(): String? {
        return when (roomType) {
            1 -> "K房-页面"
            2 -> "语聊-页面"
            else -> "家族房-页面"
        }
    }

    /**
     * 获取最后一个可见item的位置
     */
    val lastVisiblePosition: Int
        get() {
            // Picks the layout manager's own findLastVisibleItemPosition. Any manager other than a
            // Grid or Linear one fails the cast with ClassCastException.
            if (mRecyclerView.layoutManager is GridLayoutManager) {
                return (mRecyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            } else {
                return (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        }

    /**
     * 上报房间列表屏幕的最大深度
     */
    fun reportScrollDepth() {
        val map = HashMap<String, String>()
        // Casts to GridLayoutManager without checking, so this needs the grid layout. The value
        // sent is the position itself, not a row count.
        map["scroll_num"] =  (mRecyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition().toString() + ""
        if (roomType == 1) {
            map["\$screen_name"] = "LIVE K房-滑屏深度"
        } else if (roomType == 2) {
            map["\$screen_name"] = "LIVE语聊-滑屏深度"
        } else {
            map["\$screen_name"] = "LIVE家族房-滑屏深度"
        }
        ReportUtil.trackScreenView(map)
    }


    internal inner class LiveKRoomSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            when (position) {
                // The position equal to mBaseAdapter.totalCount and position 4 take 2 spans, and
                // all other positions take 1. For example, with totalCount 10, positions 4 and 10
                // are wide.
                mBaseAdapter.totalCount, 4 -> {
                    return 2
                }
                else -> {
                    return 1
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment's container attaches the returned view. This
        // layout is shared with LiveRecomFragment.
        return LayoutInflater.from(context).inflate(R.layout.fragment_live_recom, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        super.onVisibleChanged(isVisible)
    }

    private fun clearViewCache() {
        viewCache?.clear()
    }

    companion object {
        /**
         * Sets roomType on the new instance inside apply, before it is returned to the caller.
         */
        fun createFragment(type: Int): LiveKRoomFragment {
            return LiveKRoomFragment().apply {
                roomType = type
            }
        }
    }
}
