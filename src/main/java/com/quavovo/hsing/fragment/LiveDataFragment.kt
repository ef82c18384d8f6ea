/*
 * Shows live rooms in a two-column grid with a banner row. Subclasses supply the adapter, span
 * lookup, ids, cache key and requestData. Data comes back only through EventBus messages: the 6141
 * handler fills an empty list from its payload and then asks RoomManager for the first page, the
 * 6142 handler replaces or extends the list page by page, and the 518 handler replaces the
 * banners. The rooms, banners and offset fields are shared between these handlers,
 * pull-to-refresh, load-more and the visibility checks that decide when to fetch again.
 */
package com.quavovo.hsing.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LiveHotRoomAdapter
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.utils.AdsUtils
import com.quavovo.hsing.utils.RefreshOnScrollListener
import com.quavovo.hsing.utils.RoomManager
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SettingsStore
import com.quavovo.hsing.utils.http.NetworkUtils
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.HSingSwipeRefreshLayout
import com.quavovo.hsing.views.LoadingDialogView
import com.quavovo.hsing.views.NoDataView2

abstract class LiveDataFragment : BasicLazyLoadFragment(), EventListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreAdapter.OnItemClickListener, ActionCallback {

    private lateinit var mSwipeRefreshLayout: HSingSwipeRefreshLayout
    protected lateinit var mLoadingView: LoadingDialogView
    protected lateinit var mNoDataView: NoDataView2
    protected lateinit var mRecyclerView: RecyclerView

    protected lateinit var mBaseAdapter: LiveHotRoomAdapter
    /**
     * Rooms held in memory; the list is emptied only when a non-empty page arrives while offset is
     * 0.
     */
    private val rooms = ArrayList<KRoom>()
    private val banners = ArrayList<Banner>()
    /**
     * Offset of the next page to request; it is 0 until a page reports more rooms, and onAction
     * does nothing while it is 0.
     */
    private var offset = 0

    abstract val eventType: Int
    abstract val cacheKey: String
    abstract val requestId: Int
    abstract fun createAdapter(): LiveHotRoomAdapter
    abstract fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup
    abstract fun requestData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registration covers the three ids that onEvent handles; each handler then filters by
        // requestId or eventType so sibling subclasses ignore each other's results.
        EventBus.getInstance().register(
            this,
            6141,
            6142,
            518
        )
        // Runs after the fragment's view exists, because initViews looks views up through view!!.
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here keeps further results from reaching views that belong to a destroyed
        // fragment.
        EventBus.getInstance().unregister(this)
        if (mRecyclerView != null) {
            mRecyclerView.clearOnScrollListeners()
        }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // A stored time of 0 makes now - 0 at least 300000 on the next check, so the first refresh
        // always requests data.
        SettingsStore.getInstance().putLong2(cacheKey, 0) // 强制设置为过期，确保第一次访问不使用缓存
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs for fragments that are not the visible page; only the visible one
        // checks whether it is stale.
        if (userVisibleHint) {
            refreshIfExpired()
        }
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        if (isVisible) {
            refreshIfExpired()
        }
        // Banner auto-play follows visibility so the pager does not keep cycling while the page is
        // hidden.
        setTopHolderPlaying(isVisible)
    }

    private fun refreshIfExpired() {
        val lastRefreshTime = SettingsStore
            .getInstance().getLong2(cacheKey, 0L)
        val now = System.currentTimeMillis()
        // Fetches when the last stored refresh is at least 300000 ms (five minutes) old, or when
        // nothing is held. For example, a refresh stored at 10:00:00 is repeated at 10:05:00 or
        // later.
        if (now - lastRefreshTime >= 5 * 60 * 1000 || rooms.isEmpty()) {
            requestData()
            // The time is stored when the request starts, not when it succeeds, so a failed
            // request still delays the next automatic attempt by five minutes.
            SettingsStore.getInstance().putLong2(cacheKey, now)
        }
    }

    inner class SpaceItemDecoration : RtlAwareItemDecoration() {
        private val gap = ScreenUtil.dpToPx(7f)
        private val sideMargin = ScreenUtil.dpToPx(14f)
        private val topMargin = ScreenUtil.dpToPx(0f)
        private val bottomMargin = ScreenUtil.dpToPx(10f)
        /**
         * This is the width each of the two columns gets after the outer margins and the middle
         * gap. For example, with a 1080 px screen, sideMargin 42 and gap 21, (1080 - 84 - 21) / 2
         * gives 487.
         */
        private val itemWidth = (ScreenUtil.getScreenWidth() - sideMargin * 2 - gap) / 2

        override fun computeItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val args = view.layoutParams as RecyclerView.LayoutParams
            // Layout position 4 gets no spacing; it is the same position setTopHolderPlaying
            // searches for the banner holder.
            if (args.viewLayoutPosition != 4) {
                var spancountindex: Int
                val param = view.layoutParams as GridLayoutManager.LayoutParams
                spancountindex = param.spanIndex
                val left: Int
                val right: Int
                val top: Int = topMargin
                val bottom: Int = bottomMargin
                // Each half of the screen is split between an outer margin and an inner one. In
                // the example above, even spans get left 42 and right 540 - 487 - 42 = 11, and odd
                // spans are mirrored, so the two inner offsets add up to about gap.
                if (spancountindex % 2 != 0) {
                    left = ScreenUtil.getScreenWidth() / 2 - itemWidth - sideMargin
                    right = sideMargin
                } else {
                    left = sideMargin
                    right = ScreenUtil.getScreenWidth() / 2 - itemWidth - sideMargin
                }
                outRect.set(left, top, right, bottom)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    protected open fun initViews() {
        mSwipeRefreshLayout = view!!.findViewById(R.id.swipe_layout)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mLoadingView = view!!.findViewById(R.id.loading_view)
        mNoDataView = view!!.findViewById(R.id.no_data_view)
        mNoDataView.setNoDataText(HSingApplication.getResString(R.string.no_data))
        mNoDataView.setOnClickListener {
            mNoDataView.hide()
            requestData()
        }
        val layoutManager = GridLayoutManager(context, 2)
        val spanSizeLookup = this.createSpanSizeLookup()
        // Caching span indexes spares GridLayoutManager from recomputing them on every layout
        // pass.
        spanSizeLookup.setSpanIndexCacheEnabled(true)
        layoutManager.spanSizeLookup = spanSizeLookup
        mBaseAdapter = createAdapter()
        mBaseAdapter.setItemListeners(this, null)
        // Load-more requests come back through onAction, which asks for the page at offset.
        mBaseAdapter.setLoadMoreListener(this)
        mRecyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            //添加分割线
            addItemDecoration(createItemDecoration())
            //固定size，就不必每次刷新都重新计算
            setHasFixedSize(true)
            adapter = mBaseAdapter
            setLayoutManager(layoutManager)
        }
        // RefreshOnScrollListener is given the swipe layout so that scrolling can affect
        // pull-to-refresh.
        mRecyclerView.addOnScrollListener(RefreshOnScrollListener(mSwipeRefreshLayout))
    }

    fun createItemDecoration(): RtlAwareItemDecoration {
        return SpaceItemDecoration()
    }

    override fun onRefresh() {
        mBaseAdapter.recycleSuspended = false
        // Setting offset to 0 makes the next non-empty 6142 result replace the rooms instead of
        // appending to them.
        offset = 0
        requestData()
    }

    override fun onEvent(event: EventMessage) {
        if(activity == null
            || activity!!.isFinishing
            || isDetached) return
        when (event.id) {
            518 -> {
                // Matches the arguments postLoadRequest passes to AdsUtils.loadAdsAsync (5,
                // eventType, 518), so each subclass only takes its own banners.
                // AdsUtils puts the ad type in kind and the requester's type in type.
                if (event.kind == 5 && event.type == eventType) {
                    event.consume()
                    if (event.success) {
                        banners.clear()
                        banners.addAll(event.banners as ArrayList<Banner>)
                        mBaseAdapter.refreshBanners()
                    }
                }
            }
            6142 -> {
                // RoomManager puts the request's tag in arg and the rooms in payload.
                if (event.arg as Int != requestId) return
                mLoadingView.hide()
                mSwipeRefreshLayout.isRefreshing = false
                mBaseAdapter.recycleSuspended = true
                if (event.success) {
                    val list = event.payload as ArrayList<KRoom>?
                    if (list != null) {
                        // An empty page leaves the current rooms untouched, even during a refresh.
                        if (list.size > 0) {
                            if (offset == 0) {
                                // 置空数据
                                rooms.clear()
                            }
                            rooms.addAll(list)
                        }
                    }
                    // extraPayload tells whether the server offers more rooms.
                    val noMore = !(event.extraPayload as Boolean)
                    mBaseAdapter.setLoadMoreEnabled(!noMore)
                    // For example, the first page with more available moves offset from 0 to 20,
                    // and the next onAction requests offset 20. When no more are available, offset
                    // stays where it is.
                    if (mBaseAdapter.isLoadMoreEnabled) {
                        offset += 20
                    }
                    mBaseAdapter.setHotRooms(rooms)
                    // The empty view is shown only if no rooms are held after merging, so an
                    // earlier list stays visible when a later page is empty.
                    if (rooms.isEmpty()) {
                        mNoDataView.showNoDataText()
                    } else {
                        mNoDataView.hide()
                    }
                } else {
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip)
                    // After a failure, the failed-load view appears only if nothing is shown;
                    // otherwise the toast alone reports it.
                    if (rooms.isEmpty()) {
                        mNoDataView.showLoadFailed()
                    }
                }
            }
            6141 -> {
                if (event.arg as Int != requestId) return
                // Once any rooms are shown, this payload would only overwrite them, so it is
                // skipped.
                if (rooms.size > 0) {
                    return
                }
                val list = event.payload as ArrayList<KRoom>?
                if (list != null && list.size > 0) {
                    mLoadingView.hide()
                    rooms.clear()
                    rooms.addAll(list)
                    // Load-more stays off while this first list is shown, until the network page
                    // that follows sets it again.
                    mBaseAdapter.setLoadMoreEnabled(false)
                    mBaseAdapter.setHotRooms(rooms)
                }
                if (NetworkUtils.isNetworkConnected()) {
                    // Resetting offset makes the 6142 result replace this list with the fresh
                    // first page.
                    offset = 0
                    RoomManager.getInstance()
                        .requestLiveRooms(requestId, offset)
                } else {
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip)
                    if (rooms.isEmpty()) {
                        mNoDataView.showLoadFailed()
                    }
                }
            }
        }
    }

    protected open fun postLoadRequest() {
        AdsUtils.loadAdsAsync(5, eventType, 518)
    }

    protected fun loadData() {
        if (mLoadingView != null) {
            mLoadingView.show()
        }
        // An empty list first goes through the 6141 path, which also starts the network request; a
        // non-empty list goes straight to a first-page request.
        if (rooms.isEmpty()) { //内存里没有数据的话，就先读缓存
            RoomManager.getInstance().loadCachedRooms(requestId)
        } else { //内存里有数据，那么久刷新下
            offset = 0
            RoomManager.getInstance().requestLiveRooms(requestId, offset)
        }
    }

    protected open fun setTopHolderPlaying(isPlaying: Boolean) {
        // Position 4 is where the banner holder is expected; the holder is found only if that row
        // is currently laid out.
        setHolderPlaying(isPlaying, 4)
    }

    protected fun setHolderPlaying(isPlaying: Boolean, position: Int) {
        if (mRecyclerView == null) return
        val viewHolder = mRecyclerView
            .findViewHolderForAdapterPosition(position)
        if (viewHolder != null) {
            if (viewHolder is LiveHotRoomAdapter.BannerHolder) {
                if (isPlaying) {
                    viewHolder.viewPager.startAutoPlay()
                } else {
                    viewHolder.viewPager.stopAutoPlay()
                }
            }
        }
    }

    protected fun getBanners(): ArrayList<Banner> {
        // Returns the live list rather than a copy, so callers see the replacement made by each
        // matching 518 event.
        return banners
    }

    override fun onItemClick4(adapter: LoadMoreAdapter<*>, position: Int) {

    }

    override fun onAction() {
        // Offset 0 means no further page is known yet, for example before the first network page
        // or after a refresh has started.
        if (offset == 0) return
        RoomManager.getInstance().requestLiveRooms(requestId, offset)
    }
}
