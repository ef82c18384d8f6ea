/*
 * Builds a live-room list screen with two tabs that drive a pager of child fragments, plus an ad
 * banner carousel. onActivityCreated runs initViews, which sets up the tabs, fragments, pager and
 * banner in that order, and then registers this fragment on EventBus for message 526. Each time
 * the screen becomes visible, onVisibleChanged requests ads asynchronously; onEvent then refills
 * the shared banners list and shows or hides the banner layout. Tab taps and page swipes keep each
 * other in sync, and the started-remind view is shown only on page index 1.
 */
package com.quavovo.hsing.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.ActivityWebActivity
import com.quavovo.hsing.adapter.BannerPagerAdapter
import com.quavovo.hsing.adapter.TabTitleAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.TabKtv
import com.quavovo.hsing.room.live.ui.LiveRoomFocusFragment
import com.quavovo.hsing.room.live.ui.LiveRoomRecommendFragment
import com.quavovo.hsing.room.live.ui.StartedRemindActivity
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.AdsUtils
import com.quavovo.hsing.utils.RTLSupportViewPager
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.AutoScrollViewPager
import com.quavovo.hsing.views.CirclePageIndicator
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.SpaceTabLayout2

/**
 * 直播间列表
 */
class LiveCastFragment: BasicLazyLoadFragment(), SpaceTabLayout2.OnTabSelectedListener, View.OnClickListener,
        EventBus.EventListener {
    private lateinit var tabLayout:SpaceTabLayout2
    private lateinit var tabAdapter:TabTitleAdapter
    /**
     * Updated when a page is selected and when a drag starts.
     */
    private var selectedPageIndex = 0

    private var startedRemindView: HSingTextXView? = null
    /**广告相关 */
    private lateinit var bannerLayout:View
    private lateinit var bannerViewPager:AutoScrollViewPager
    private lateinit var bannerIndicator:CirclePageIndicator

    //root view
    private var rootView: View? = null

    /**
     * Page i matches tab i only while every tab's group id is one of the two that createFragments
     * handles.
     */
    private val tabs = ArrayList<TabKtv>()

    private val fragments = ArrayList<Fragment>()

    /**
     * BannerPagerAdapter is built over this same list, and onEvent refills it in place and then
     * notifies, so the list instance must never be replaced.
     */
    private val banners = ArrayList<Banner>()

    /**
     * Must run after initTabs because it iterates tabs. A tab whose group id matches neither
     * branch adds no fragment, which would shift the pages out of line with the tabs.
     */
    private fun createFragments() {
        for (ktv in tabs) {
            when(ktv.mSegGroupId){
                R.id.ktv_recom -> {
                    val fragment = LiveRoomRecommendFragment()
                    fragments.add(fragment)
                }
                R.id.ktv_kroom -> {
                    val fragment = LiveRoomFocusFragment()
                    fragments.add(fragment)
                }
            }

        }
    }

    private fun initTabs() {
        tabs.add(TabKtv(HSingApplication.getResString(R.string.live_list_recommend), R.id.ktv_recom))
        tabs.add(TabKtv(HSingApplication.getResString(R.string.live_list_focus), R.id.ktv_kroom))

        // With the two tabs added above, titles becomes [recommend title, focus title].
        val titles = Array(tabs.size) { "" }
        var i = 0
        val size = titles.size
        while (i < size) {
            titles[i] = tabs[i].mTitle
            i++
        }
        tabAdapter = TabTitleAdapter(titles, R.dimen.line_172px)
        // view!! holds because this runs from onActivityCreated, after onCreateView has returned
        // rootView.
        tabLayout = view!!.findViewById<View>(R.id.tab_layout) as SpaceTabLayout2
        tabLayout.setStyle(3)
        tabLayout.setAdapter(tabAdapter)
        tabLayout.setOnTabClickListener(this)
    }

    private fun initViews() {
        // The nullable cast leaves startedRemindView null if the layout lacks this view, and the
        // ?. calls below then do nothing.
        startedRemindView = rootView?.findViewById<View>(R.id.tv_started_remind) as HSingTextXView?
        startedRemindView?.text = HSingApplication.getResString(R.string.started_remind)
        startedRemindView?.setOnClickListener(this)

        // Order matters: fragments needs tabs, the pager adapter needs fragments, and onEvent
        // needs the banner views.
        initTabs()
        createFragments()
        initViewPager()
        initBanner()
    }

    private fun initViewPager() {
        // The adapter is given the fragments list filled by createFragments.
        val adapter = RtlFragmentPagerAdapter(this.childFragmentManager, fragments)
        mViewPager = view!!.findViewById<View>(R.id.view_pager) as RTLSupportViewPager
        mViewPager.adapter = adapter
        if(startedRemindView != null) {
            // The view starts hidden because page 0 is selected first, and it is shown only on
            // page 1.
            startedRemindView?.visibility = View.GONE
        }
        mViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectedPageIndex = mViewPager.currentItem
                // Keeps the tab highlight in step with swipes. Position 1 is the focus tab, given
                // the order used in initTabs.
                tabLayout.setCurrentItem(position)
                if(position == 1) {
                    startedRemindView?.visibility = View.VISIBLE
                }else{
                    startedRemindView?.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    selectedPageIndex = mViewPager.currentItem
                }
            }
        })

        // Equals the page count (two here), so every page stays attached while the user switches
        // between them.
        mViewPager.offscreenPageLimit = fragments.size
        mViewPager.currentItem = 0
    }

    override fun onTabSelected(position: Int) {
        // Ignores taps on tab positions that have no page, for example when a tab produced no
        // fragment.
        if (position < mViewPager.adapter!!.count) {
            mViewPager.currentItem = position
        }
    }

    /**ads相关 */
    fun initBanner(){
        bannerLayout = view!!.findViewById(R.id.banner_layout)
        bannerLayout.setPaddingRelative(0, 0, 0, ScreenUtil.dpToPx(10f))
        // Stays hidden until onEvent receives a non-empty banner list.
        bannerLayout.visibility = View.GONE
        bannerIndicator = bannerLayout.findViewById<View>(R.id.ads_viewpagerindicator) as CirclePageIndicator
        bannerViewPager = bannerLayout.findViewById<View>(R.id.ads_viewpager) as AutoScrollViewPager
        bannerViewPager.setOnPageClickListener(object : AutoScrollViewPager.OnPageClickListener {
            override fun onPageClick(pager: AutoScrollViewPager, position: Int) {
                // position indexes banners directly, since the adapter is built over the same
                // list.
                val banner = banners[position]
                // If goToAppUrl returns true, the click ends here. Otherwise the banner opens in
                // ActivityWebActivity with its name as the title and its link as the URL.
                if (banner.goToAppUrl()) return
                val intent = Intent(HSingApplication.getAppContext(), ActivityWebActivity::class.java)
                intent.putExtra("extra_object", banner)
                intent.putExtra("actionbar_title", banner.mName)
                intent.putExtra("base_webview_url", banner.mLink)
                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
            }
        })
        bannerViewPager.adapter = BannerPagerAdapter(banners, true)
        bannerIndicator.setViewPager(bannerViewPager)
        bannerIndicator.requestLayout()
    }

    override fun onEvent(event: EventBus.EventMessage) {
        // Drops events once the host activity is finishing or gone, or this fragment is detached.
        if (activity == null || activity!!.isFinishing || isDetached) return
        // result of the banner request made in onVisibleChanged
        if (event.what == 526) {
            // Handles only the response matching the arguments 5 and 16384 that onVisibleChanged
            // passes to loadAdsAsync.
            if (event.kind == 5 && event.type == 16384) {
                event.consume()
                // A failed response leaves the current banners and their visibility unchanged.
                if (event.success) {
                    banners.clear()
                    banners.addAll(event.banners as ArrayList<Banner>)
                    bannerViewPager.wrapperAdapter.notifyDataSetChanged()
                    // The count is read after the notify call, so an empty result stops
                    // auto-scroll and hides the layout.
                    if (bannerViewPager.wrapperAdapter.count > 0) {
                        bannerViewPager.startAutoScroll(5000)
                        bannerLayout.visibility = View.VISIBLE
                    } else {
                        bannerViewPager.stopAutoScroll()
                        bannerLayout.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // Registration comes after initViews, so onEvent never touches the lateinit banner views
        // before they are set.
        EventBus.getInstance().register(this, 526)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_started_remind -> {
                val mainIntent = Intent(context, StartedRemindActivity::class.java)
                startActivity(mainIntent)
            }
            else -> {}
        }
        // Tracking runs on every click, including ids the when block does not match.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_live_cast, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onActivityCreated.
        EventBus.getInstance().unregister(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // getCustomMenuItem may return null; both the search and live-cast items are made visible
        // when they are present.
        var item = getCustomMenuItem(R.id.menu_main_search_live_room)
        if (item != null) item.visibility = View.VISIBLE
        item = getCustomMenuItem(R.id.menu_main_live_cast)
        item?.visibility = View.VISIBLE
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        // Requires that initBanner has already run, because bannerViewPager is lateinit. Every
        // time the screen becomes visible a fresh ad request goes out, and its result comes back
        // through onEvent as message 526.
        if (isVisibleToUser) {
            bannerViewPager.startAutoScroll(5000)
            AdsUtils.loadAdsAsync(5, 16384, 526)
        } else {
            bannerViewPager.stopAutoScroll()
        }
    }
}
