/*
 * Shows the recommended live-room grid using a fixed category, R.id.ktv_recom, which serves as
 * both the adapter category and the request id. The class overrides LiveDataFragment hooks to
 * supply a BannerListAdapter2 and a span lookup. When scrolling settles, it reports how many
 * positions beyond the highest one already reported have come into view, with lastShowCount
 * keeping that maximum. requestData loads and then calls postLoadRequest, and reportScrollDepth
 * sends the current last visible position.
 */
package com.quavovo.hsing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.adapter.BannerListAdapter2
import com.quavovo.hsing.adapter.LiveHotRoomAdapter
import com.quavovo.hsing.utils.ReportUtil

class LiveRecomFragment : LiveDataFragment() {

    /**
     * Highest last-visible position already reported. It starts at 0 and only increases.
     */
    private var lastShowCount:Int = 0

    private var viewCache: HashMap<Any, Any>? = null

    override val eventType: Int
        get() = 4096

    override val cacheKey: String
        get() = "key_timestamp_recom_page"

    override val requestId: Int
        get() = R.id.ktv_recom

    override fun setTopHolderPlaying(playing: Boolean) {
        setHolderPlaying(playing, 4)
    }

    override fun createAdapter(): LiveHotRoomAdapter {
        // The adapter is typed as LiveHotRoomAdapter, so category is set through that type before
        // the adapter is returned.
        val bannerListAdapter: LiveHotRoomAdapter = BannerListAdapter2(getBanners())
        bannerListAdapter.category = R.id.ktv_recom
        return bannerListAdapter
    }

    override fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return LiveRecomSpanSizeLookup()
    }

    override fun initViews() {
        super.initViews()
        // setOnScrollListener keeps a single listener, so any listener installed earlier the same
        // way is replaced here.
        mRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {


            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Only the idle state reports, so one scroll gesture produces at most one
                    // event.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val lastVisiblePosition = lastVisiblePosition
                        // Example: lastShowCount is 6 and scrolling stops at 15, so new_show is
                        // "9" and lastShowCount becomes 15. Stopping at 15 again sends nothing.
                        if (lastVisiblePosition > lastShowCount) {
                            val map = HashMap<String, String>()
                            map["\$screen_name"] = "LIVE推荐-K房曝光数"
                            map["new_show"] = (lastVisiblePosition - lastShowCount).toString()
                            ReportUtil.trackScreenView(map)
                            lastShowCount = lastVisiblePosition
                        }
                    }
                }
            }
        })

    }

    override fun requestData() {
        // loadData runs first, and postLoadRequest follows in the same call.
        loadData()
        postLoadRequest()
    }

    /**
     * 获取最后一个可见item的位置
     */
    val lastVisiblePosition: Int
        get() = (mRecyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()

    /**
     * 上报房间列表屏幕的最大深度
     */
    fun reportScrollDepth() {
        val map = HashMap<String, String>()
        // Uses lastVisiblePosition, so it shares that getter's unchecked cast to
        // GridLayoutManager.
        map["scroll_num"] = lastVisiblePosition.toString()
        map["\$screen_name"] = "LIVE推荐-滑屏深度"
        ReportUtil.trackScreenView(map)
    }



    internal inner class LiveRecomSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            when (position) {
                // The position equal to mBaseAdapter.totalCount and position 4 take 2 spans, and
                // every other position takes 1. For example, with totalCount 8, positions 4 and 8
                // are wide.
                mBaseAdapter.totalCount,
                4 -> {
                    return 2
                }
                else -> {
                    return 1
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is not attached here, because the fragment's container adds the returned view.
        return LayoutInflater.from(context).inflate(R.layout.fragment_live_recom, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown.
        clearViewCache()
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        super.onVisibleChanged(isVisible)
    }

    private fun clearViewCache() {
        viewCache?.clear()
    }

}
