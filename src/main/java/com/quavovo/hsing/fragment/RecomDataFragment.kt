/*
 * Shows one recommendation module's songs as a two-column grid with a banner, and pages in more
 * songs through EventBus messages. bindModule replaces the song list and resets paging and
 * exposure state. The adapter's load-more callback starts a RecommendLoader for the bound module.
 * Its result arrives as event 514, is matched by module id, and is appended to songList. Banner
 * data arrives as event 511 with type 512 and refreshes the adapter's banner. onCreateView must
 * supply mRecyclerView before onActivityCreated wires the adapter, layout, decoration and scroll
 * reporting, and onDestroy undoes the registration made in onCreate.
 */
package com.quavovo.hsing.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.adapter.RecomDataAdapter
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.async.RecommendLoader
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.RecomModule
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import org.json.JSONObject

open class RecomDataFragment : BasicLazyLoadFragment(), EventListener, ScreenAutoTracker {

    /**
     * Assigned in onCreateView. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mRecyclerView: RecyclerView

    /**
     * Stays null until bindModule. While it is null, load-more sends no request and event 514 is
     * ignored.
     */
    protected var recomModule: RecomModule? = null

    /**
     * bindModule resets this to 0, so exposure counting starts again for each module.
     */
    private var lastShowCount:Int = 0

    private var viewCache: HashMap<Any, Any>? = null

    private val banners = ArrayList<Banner>()
    /**
     * Passed to the adapter. bindModule and event 514 change it and then call
     * notifyDataSetChanged.
     */
    protected val songList = ArrayList<SongFriendsCircleItem>()

    protected open fun createAdapter(): LoadMoreAdapter<SongFriendsCircleItem> {
        return RecomDataAdapter(songList, banners)
    }
    /**
     * Built during construction by calling the open createAdapter. songList and banners are
     * declared above, so they already exist here, but a subclass override runs before the
     * subclass's own properties are initialized.
     */
    protected val adapter: LoadMoreAdapter<SongFriendsCircleItem> = createAdapter()

    protected open fun createItemDecoration(): RtlAwareItemDecoration {
        return RecomDataItemDecoration()
    }

    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        // Two spans per row, so a span size of 2 fills a whole row.
        val layoutManager = GridLayoutManager(HSingApplication.getInstance(), 2)
        layoutManager.spanSizeLookup = object :GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when(position){
                    // Positions equal to adapter.totalCount, plus 6 and 7, fill a row, and all
                    // others take half. For example, with totalCount 20, positions 6, 7 and 20 are
                    // full width. RecomDataItemDecoration also gives positions 6 and 7 no bottom
                    // gap.
                    adapter.totalCount,
                    6,
                    7 -> {
                        return 2
                    }
                    else -> {
                        return 1
                    }
                }

            }

        }

        return layoutManager
    }

    /**
     * 获取最后一个可见item的位置
     */
    val lastVisiblePosition: Int
        get() {
            // Picks the layout manager's own findLastVisibleItemPosition. Any other manager type
            // fails the cast.
            if (mRecyclerView?.layoutManager is GridLayoutManager) {
                return (mRecyclerView?.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            } else {
                return (mRecyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        }



    protected fun setCategoryId(categoryId: Int) {
    }

    open fun bindModule(module: RecomModule) {
        recomModule = module
        // Clear-then-add replaces any earlier module's songs instead of appending to them.
        songList.clear()
        songList.addAll(module.songList)
        // A new module starts with paging on. Event 514 turns it off once the last page arrives.
        adapter.isLoadMoreEnabled = true
        (adapter as RecomDataAdapter).setRecomModule(module)
        adapter.notifyDataSetChanged()
        // Reset after the refresh, so the next idle scroll counts from position 0 for the new
        // module.
        lastShowCount = 0
    }

    override fun getScreenUrl(): String? {
        // Reports the module name as the screen, or null before any module is bound.
        recomModule?.also {
            return it.moduleName
        }
        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Relative padding of 14dp on the start and end, which swaps sides under right-to-left
        // layout.
        mRecyclerView.setPaddingRelative(ScreenUtil.dpToPx(14f), 0, ScreenUtil.dpToPx(14f), 0)
        mRecyclerView.itemAnimator = null
        adapter.setLoadMoreListener(object : ActionCallback {
            override fun onAction() {
                // No request is made while no module is bound.
                recomModule?.also {
                    val moduleId = it.moduleId
                    // Loads with code 514, the same code that onEvent's next-page branch handles,
                    // for the bound module's id.
                    RecommendLoader(514, moduleId).loadByType()
                }
            }
        })
        mRecyclerView.setAdapter(adapter)
        mRecyclerView.setLayoutManager(createLayoutManager())
        // The decoration returned by createItemDecoration sets the per-item gaps described in
        // RecomDataItemDecoration.
        mRecyclerView.addItemDecoration(createItemDecoration())

        mRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val lastVisiblePosition = lastVisiblePosition
                        if (lastVisiblePosition > lastShowCount) {
                            val map = HashMap<String, String>()
                            // recomModule!! throws NullPointerException if scrolling stops before
                            // bindModule has run.
                            map["\$screen_name"] = "首页发现-" + recomModule!!.moduleName + "-作品曝光"
                            map["new_show"] = (lastVisiblePosition - lastShowCount).toString()
                            ReportUtil.trackScreenView(map)
                            lastShowCount = lastVisiblePosition
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for four codes, although onEvent acts only on 511 and 514.
        EventBus.getDefault().register(this, 512, 513, 514, 511)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a RecyclerView, otherwise the cast throws ClassCastException.
        mRecyclerView = layoutInflater.inflate(R.layout.item_recyclerview, container, false) as RecyclerView
        return mRecyclerView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in onCreate, so events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
        adapter.clear()
        banners.clear()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        // Banner auto-scroll follows visibility, and only when the adapter is a RecomDataAdapter.
        if (adapter is RecomDataAdapter) {
            if (isVisible) {
                (adapter as RecomDataAdapter?)!!.startBannerScroll()
            } else {
                (adapter as RecomDataAdapter?)!!.stopBannerScroll()
            }
        }
    }
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onEvent(message: EventMessage) {
        when (message.code) {
            // Banner list, delivered with type 512
            511 -> {
                if (message.success) {
                    // Only banner messages of type 512 are accepted, and a type that is not an Int
                    // fails the cast.
                    if (message.type as Int == 512) {
                        val list = message.banners as ArrayList<Banner>?
                        banners.clear()
                        // A null or empty list leaves banners empty, but the banner is still
                        // refreshed.
                        if (list != null && list.isNotEmpty()) {
                            banners.addAll(list)
                        }
                        if (adapter is RecomDataAdapter) {
                            (adapter as RecomDataAdapter).refreshBanner()
                        }
                    }
                }
            }
            // Next page of the bound module
            514 -> {
                if (recomModule == null) {
                    return
                }
                // Failed loads change nothing, so paging stays as it was.
                if (message.hasError()) {
                    return
                }
                if (message.success) {
                    val moduleId = message.extra as Int
                    // Drops results that belong to a module other than the one currently bound.
                    if (moduleId != recomModule!!.moduleId) {
                        return
                    }
                    val moreData = message.extraData as RecommendLoader.RecommendBundle
                    // onMoreData runs before the new songs are appended.
                    onMoreData(moreData)
                    val newModule = message.data as RecomModule
                    // The id comes from message.extra and is written onto the received module.
                    newModule.moduleId = moduleId
                    songList.addAll(newModule.songList)
                    recomModule!!.pageIndex++
                    adapter.isLoadMoreEnabled = recomModule!!.pageIndex != newModule.pagenum
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Subclass hook that receives each accepted page's RecommendBundle. The base version does
     * nothing.
     */
    protected open fun onMoreData(moreData: RecommendLoader.RecommendBundle){
    }

    override fun getTrackProperties(): JSONObject? {
        return null
    }


    /**
     * Gives a 10dp gutter between columns by putting 5dp on the inner side of each cell. The first
     * two positions get a 5dp top gap, and every position except 6 and 7 gets a 9dp bottom gap.
     */
    class RecomDataItemDecoration : RtlAwareItemDecoration() {
        override fun computeItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // getChildAdapterPosition can return -1 for a view being removed. In Kotlin, -1 % 2 is
            // -1, so that view takes the odd-column branch.
            val position = parent.getChildAdapterPosition(view)
            when (position) {
                0, 1 -> {
                    outRect.top = ScreenUtil.dpToPx(5f)
                }
            }
            // Example: position 4 is even, so it gets a 5dp right gap, while position 5 gets a 5dp
            // left gap. Both also get a 9dp bottom gap.
            if (position %2 ==0) {
                outRect.left = 0
                outRect.right = ScreenUtil.dpToPx(5f)
            } else {
                outRect.left = ScreenUtil.dpToPx(5f)
                outRect.right = 0
            }
            when(position){
                6, 7 -> {

                }
                else->{
                    outRect.bottom = ScreenUtil.dpToPx(9f)
                }
            }
        }
    }

    companion object {
        fun createFragment(categoryId : Int): RecomDataFragment {
            // The id is handed to setCategoryId on the new instance inside apply.
            return RecomDataFragment().apply { setCategoryId(categoryId) }
        }
    }
}
