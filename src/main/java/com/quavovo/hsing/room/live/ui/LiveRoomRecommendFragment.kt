/*
 * Shows recommended live-room anchors in a two-column grid, with an optional full-width banner,
 * and feeds it from a ViewModel's LiveData and from an event bus. onCreateView binds the layout
 * first. onActivityCreated then builds the adapter over this fragment's own anchor and banner
 * lists, sets the span and spacing rules, starts the first load, and subscribes both to results
 * and to event code 526. Initial load, pull-to-refresh and load-more all call loadRecommendList,
 * and the offset field decides whether the observer replaces or appends the returned anchors.
 * Becoming visible starts the banner carousel and requests ads; their reply comes back through
 * onEvent, which refills the shared banner list in place.
 */
package com.quavovo.hsing.room.live.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LiveRoomRecommendBinding
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.fragment.BasicLazyLoadFragment
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.room.live.adapter.LiveRoomRecommendAdapter
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo
import com.quavovo.hsing.room.live.control.LiveRoomEntry
import com.quavovo.hsing.room.live.viewmodel.LiveRoomRecommendViewModel
import com.quavovo.hsing.utils.AdsUtils
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ScreenUtil

/**
 * 直播间推荐列表页面
 */
class LiveRoomRecommendFragment : BasicLazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener,
    LiveRoomRecommendAdapter.OnAnchorClickListener, ActionCallback, EventBus.EventListener {
    /**
     * Created in onActivityCreated and null before that, so every use goes through a safe call.
     */
    private var viewModel: LiveRoomRecommendViewModel? = null
    private var binding: LiveRoomRecommendBinding? = null
    private var adapter: LiveRoomRecommendAdapter? = null
    /**
     * This same list instance is handed to the adapter, so clearing or adding here changes what
     * the adapter shows.
     */
    private var anchorList: MutableList<LiveRoomAnchorInfo>? = null
    /**
     * Decides how the observer treats the next result: 0 replaces the list and any other value
     * appends to it. The value itself is never passed to loadRecommendList here.
     */
    private var offset = 0
    /**
     * Shared with the adapter by reference, so onEvent clears and refills it instead of assigning
     * a new list.
     */
    private val bannerList = ArrayList<Banner>()

    /**
     * Resets offset so the next result clears old anchors, and shows the loading view that the
     * observer later hides.
     */
    private fun refreshData() {
        offset = 0
        binding?.loadingView?.show()
        viewModel?.loadRecommendList()
    }

    /**
     * A null anchor passes a null user on to enterRoomByAnchor.
     */
    override fun onAnchorClick(userInfo: LiveRoomAnchorInfo?) {
        LiveRoomEntry.getInstance().enterRoomByAnchor(userInfo?.mUserInfo, 1)
    }


    /**
     * Unlike refreshData this shows no loading view, because the swipe spinner is already visible;
     * the observer clears isRefreshing.
     */
    override fun onRefresh() {
        offset = 0
        viewModel?.loadRecommendList()
    }

    override fun onEvent(event: EventBus.EventMessage) {
        // Drops events once the host activity is gone or finishing, so no views are touched after
        // teardown.
        if (activity == null || activity!!.isFinishing || isDetached) {
            return
        }
        // Only the codes passed to AdsUtils.loadAdsAsync in onVisibleChanged (526, 5, 32768) are
        // handled and consumed; any other event is left untouched.
        if (event.what == 526) {
            if (event.kind == 5) {
                if (event.type == 32768) {
                    event.consume()
                    if (event.success) {
                        bannerList.clear()
                        // Assumes event banners is an ArrayList of Banner. The old banners are
                        // replaced, not merged.
                        bannerList.addAll(event.banners as ArrayList<Banner>)
                        // Banner presence shifts item positions, so the adapter rebuilds its items
                        // before it redraws.
                        adapter?.rebuildItems()
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onAction() {
        // Each load-more step advances by 10 (0, then 10, then 20), which makes the next result
        // append.
        offset += 10
        viewModel?.loadRecommendList()
        binding?.loadingView?.show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(
            LiveRoomRecommendViewModel::class.java
        )
        anchorList = ArrayList<LiveRoomAnchorInfo>()
        adapter = LiveRoomRecommendAdapter(context, anchorList!!, bannerList)
        adapter?.setListener(this)
        binding?.listRecommend?.setHasFixedSize(true)
        binding?.emptyView?.setNoDataText(R.string.no_data_live_list)
       val layoutManager =
            GridLayoutManager(context, 2)
        // Banner rows, and the item at position totalCount after the anchors, take both columns;
        // each anchor takes one.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter!!.getItemViewType(position) == LiveRoomRecommendAdapter.getBannerViewType() ||
                    (adapter != null && position == adapter!!.totalCount)) {
                    // 横幅或末尾项，单独占满行
                    2
                } else {
                    // 其余项，占一半
                    1
                }
            }
        }
        binding?.listRecommend?.layoutManager = layoutManager
        binding?.listRecommend?.addItemDecoration(object : RtlAwareItemDecoration() {
            override fun computeItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)
                val spanSize = layoutManager.spanSizeLookup.getSpanSize(itemPosition)
                val haveTopBanner = bannerList.isNotEmpty()
                // Every item gets 5dp above and below, except positions 0 and 1 (the first row),
                // which get no top gap.
                outRect.top = ScreenUtil.dpToPx(5f)
                outRect.bottom = ScreenUtil.dpToPx(5f)
                // 第一行的Top一起是没有间隔的
                if (itemPosition < 2) {
                    outRect.top = 0
                }
                // Full-width items get no side insets, and the banner at its insert position also
                // loses its vertical gaps.
                when (spanSize) {
                    2 -> {
                        outRect.left = 0
                        outRect.right = 0
                        if (haveTopBanner && itemPosition == LiveRoomRecommendAdapter.getBannerInsertPosition()) {
                            outRect.top = 0
                            outRect.bottom = 0
                        }
                    }
                    else -> {
                        // The column comes from position parity, and items after the banner shift
                        // down one so the banner doesn't swap columns. Example: with the banner at
                        // position 2, item 3 becomes index 2, which is even, so it gets 14dp on
                        // the left and 5dp on the right.
                        var spanRecIndex = itemPosition
                        if (haveTopBanner && itemPosition > LiveRoomRecommendAdapter.getBannerInsertPosition()) {
                            spanRecIndex--
                        }
                        when (spanRecIndex % 2) {
                            0 -> {
                                outRect.left = ScreenUtil.dpToPx(14f)
                                outRect.right = ScreenUtil.dpToPx(5f)
                            }
                            1 -> {
                                outRect.left = ScreenUtil.dpToPx(5f)
                                outRect.right = ScreenUtil.dpToPx(14f)
                            }
                        }
                    }
                }
            }
        })
        // Load-more requests from the adapter reach onAction through this ActionCallback.
        adapter?.setLoadMoreListener(this)
        binding?.listRecommend?.adapter = adapter
        binding?.refreshLayout?.setOnRefreshListener(this)
        // LiveData hands its latest value to an observer when it becomes active, so a result that
        // finishes before observe is called is still delivered.
        refreshData()
        // 监听直播间推荐列表
        viewModel?.anchorList?.observe(viewLifecycleOwner, Observer {
            binding?.loadingView?.hide()
            binding?.refreshLayout?.isRefreshing = false
            // A null result keeps what is already listed and offers reload in the adapter; if
            // nothing is listed, the no-data text is shown instead.
            if (it == null) {
                if (anchorList!!.size > 0) {
                    binding?.emptyView?.hide()
                    adapter?.enableReload()
                } else {
                    binding?.emptyView?.showNoDataText()
                }
                return@Observer
            }
            // A missing or empty error message counts as success.
            if (it.errorInfo?.message.isNullOrEmpty()) {
                if (offset == 0) {
                    anchorList?.clear()
                }
                anchorList?.addAll(it.data)
                if (anchorList!!.size > 0) {
                    binding?.emptyView?.hide()
                    adapter?.setRooms(anchorList)
                    // 本次请求有数据时刷新列表
                    if (it.data.size > 0) {
                        adapter?.notifyDataSetChanged()
                        adapter?.isLoadMoreEnabled = false
                    } else {
                        adapter?.isLoadMoreEnabled = false
                    }
                } else {
                    // The empty list is still passed to the adapter so that old rows disappear.
                    binding?.emptyView?.showNoDataText()
                    adapter?.setRooms(anchorList)
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // An error message is handled the same way as a null result.
                if (anchorList!!.size > 0) {
                    binding?.emptyView?.hide()
                    adapter?.enableReload()
                } else {
                    binding?.emptyView?.showNoDataText()
                }
            }
        })
        // Registers only after the adapter and views exist; onDestroy unregisters.
        EventBus.getInstance()
            .register(this, 526)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_live_room_recommend, container, false)
        binding = LiveRoomRecommendBinding.bind(v)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        if (isVisible) {
            // 启动topBanner的轮播
            val topBannerHolder = adapter?.getTopBannerHolder()
            // If no top banner holder is bound, this does nothing.
            topBannerHolder?.viewPager?.startAutoScroll(5000)
            // The reply arrives later as an event that onEvent matches on these same codes.
            AdsUtils.loadAdsAsync(
                5,
                32768,
                526
            )
        } else {
            // 停止topBanner的轮播
            val topBannerHolder = adapter?.getTopBannerHolder()
            topBannerHolder?.viewPager?.stopAutoScroll()
        }
    }

}
