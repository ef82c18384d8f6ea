/*
 * Builds the live-room screen. It has a banner carousel, three shortcuts that open other
 * activities, and a tab strip kept in step with a ViewPager of child fragments. The tabs come from
 * a default list or from ReportUtil's config. buildFragments then makes one fragment per tab in
 * the same order, and initViewPager binds them, so the three must run in that order. If tags are
 * still loading when the views are set up, the tabs are built later on EventBus code 5003. Banner
 * data arrives on code 518, and time spent on each of the first three tabs goes to
 * ReportUtil.trackSensors.
 */
package com.quavovo.hsing.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.ActivityWebActivity
import com.quavovo.hsing.activity.KRoomVisitActivity
import com.quavovo.hsing.activity.LiveCharmActivity
import com.quavovo.hsing.activity.MyRoomActivity
import com.quavovo.hsing.adapter.BannerPagerAdapter
import com.quavovo.hsing.adapter.TabTitleAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.TabKtv
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.AdsUtils
import com.quavovo.hsing.utils.BuildFlavor
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.views.AutoScrollViewPager
import com.quavovo.hsing.views.CirclePageIndicator
import com.quavovo.hsing.views.SpaceTabLayout2

/**
 * Registers for EventBus codes 518 and 5003 in onActivityCreated and unregisters in onDestroy. It
 * also receives tab clicks from tabLayout and clicks from the shortcut views.
 */
class LiveFragment : BasicLazyLoadFragment(), View.OnClickListener, EventBus.EventListener,
    SpaceTabLayout2.OnTabSelectedListener {
    private lateinit var tabLayout: SpaceTabLayout2
    private lateinit var tabAdapter: TabTitleAdapter

    /**
     * Pager position used to pick the report label. It is updated when a page is selected and when
     * a drag starts, so at drag start it still holds the page being left.
     */
    private var tabIndex = 0
    private lateinit var bannerLayout: View
    private lateinit var bannerViewPager: AutoScrollViewPager
    private lateinit var bannerIndicator: CirclePageIndicator
    /**
     * Epoch millis when the current tab began showing. A value of 0 means no timing is running,
     * and reportDisplayDuration then sends nothing.
     */
    private var startTime: Long = 0
    private var pagerAdapter: RtlFragmentPagerAdapter? = null

    /**
     * Tab asked for before the pager exists. -1 asks for the first tab, any other value is matched
     * against TabKtv.mId, and -999 means nothing is pending. initViewPager reads it and then
     * resets it.
     */
    private var pendingTabId = -999

    /**
     * tabKtvs and fragments are parallel lists: entry i of each describes the same tab, and the
     * strip titles follow the same order.
     */
    private val tabKtvs: ArrayList<TabKtv> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Refilled in place in onEvent. onPageClick indexes into it by page position.
     */
    private val bannerList: ArrayList<Banner> = ArrayList()

    /**
     * Rebuilds fragments from tabKtvs in order. The K-room and talk tabs use fixed arguments 1 and
     * 2, and any config tab passes its own mId. For example, a config tab with mId 7 gets
     * createFragment(7).
     */
    private fun buildFragments() {
        fragments.clear()
        for (ktv in tabKtvs) {
            when (ktv.mSegGroupId) {
                R.id.ktv_recom -> fragments.add(LiveRecomFragment())
                R.id.ktv_kroom -> fragments.add(LiveKRoomFragment.createFragment(1))
                R.id.ktv_radio -> fragments.add(LiveKRoomFragment.createFragment(2))
                else -> fragments.add(LiveKRoomFragment.createFragment(ktv.mId))
            }
        }
    }

    /**
     * Recommend is always first. The remaining tabs come from the ReportUtil config, or from the
     * two built-in tabs when that list is empty. It uses view!!, so it must run after the layout
     * exists.
     */
    private fun initTabs() {
        tabKtvs.clear()
        tabKtvs.add(
            TabKtv(
                HSingApplication.getResString(R.string.recommend),
                R.id.ktv_recom
            )
        )

        if (ReportUtil.getConfig().ktvTabs.isEmpty()) {
            tabKtvs.add(
                TabKtv(
                    HSingApplication.getResString(R.string.tag_kroom),
                    R.id.ktv_kroom
                )
            )
            tabKtvs.add(
                TabKtv(
                    HSingApplication.getResString(R.string.talk),
                    R.id.ktv_radio
                )
            )
        } else {
            tabKtvs.addAll(ReportUtil.getConfig().ktvTabs)
        }

        // Drop the K-room and talk tabs when this build does not offer them
        if (!BuildFlavor.hasKRoomTabs()) {
            // Matches are collected first and removed after the loop, because removing from
            // tabKtvs while iterating it would throw ConcurrentModificationException.
            val removeTab: MutableList<TabKtv> = ArrayList()
            for (ktv in tabKtvs) {
                if (ktv.isTab(R.id.ktv_radio) || ktv.isTab(R.id.ktv_kroom)) removeTab.add(ktv)
            }
            tabKtvs.removeAll(removeTab)
        }

        // Titles are copied in tab order, so each strip position lines up with the same pager
        // position.
        val items: Array<String?> = arrayOfNulls(tabKtvs.size)
        for (i in items.indices) {
            items[i] = tabKtvs[i].mTitle
        }
        tabAdapter = TabTitleAdapter(items, R.dimen.line_172px)

        tabLayout = view!!.findViewById(R.id.tab_layout)
        tabLayout.setStyle(3)
        tabLayout.setAdapter(tabAdapter)
        tabLayout.setOnTabClickListener(this)
    }

    /**
     * Banner and shortcut setup always happens here. The tabs and pager are built only when
     * ReportUtil is not still loading tags; otherwise the 5003 event builds them.
     */
    private fun initViews() {
        initBanner()

        val rankIv = view!!.findViewById<View>(R.id.live_rank_iv)
        rankIv.setOnClickListener(this)
        val visitIv = view!!.findViewById<View>(R.id.live_visit_iv)
        visitIv.setOnClickListener(this)
        val mineIv = view!!.findViewById<View>(R.id.live_mine_iv)
        mineIv.setOnClickListener(this)

        val rankTv = view!!.findViewById<TextView>(R.id.live_rank_tv)
        rankTv.text = HSingApplication.getResString(R.string.live_rank)
        rankTv.setOnClickListener(this)
        val visitTv = view!!.findViewById<TextView>(R.id.live_visit_tv)
        visitTv.text = HSingApplication.getResString(R.string.recent_visit)
        visitTv.setOnClickListener(this)
        val mineTv = view!!.findViewById<TextView>(R.id.live_mine_tv)
        mineTv.text = HSingApplication.getResString(R.string.live_mine)
        mineTv.setOnClickListener(this)

        if (!ReportUtil.ktvTagsLoading) {
            initTabs()
            buildFragments()
            initViewPager()
        }
    }

    /**
     * Creates the adapter over fragments and keeps the strip and pager in step. Setting
     * offscreenPageLimit to the fragment count keeps every tab page alive instead of tearing pages
     * down while moving between tabs.
     */
    private fun initViewPager() {
        pagerAdapter = RtlFragmentPagerAdapter(childFragmentManager, fragments)
        mViewPager = view!!.findViewById(R.id.view_pager)
        mViewPager.setAdapter(pagerAdapter)
        mViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i2: Int) {
            }

            // The old tab's duration is reported before tabIndex changes, and timing restarts
            // after it. In the reverse order the span would be labelled with the new tab.
            override fun onPageSelected(i: Int) {
                reportDisplayDuration()
                tabIndex = mViewPager.currentItem
                tabLayout.setCurrentItem(i)
                markStartTime()
            }

            override fun onPageScrollStateChanged(i: Int) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so tabIndex is refreshed from the
                // page the drag starts on.
                if (i == 1) {
                    tabIndex = mViewPager.currentItem
                }
            }
        })
        mViewPager.offscreenPageLimit = fragments.size
        // A pending -1 selects the first page. Otherwise the tab whose mId equals pendingTabId is
        // selected, but only if the adapter has that many pages.
        if (pendingTabId == -1) {
            mViewPager.setCurrentItem(0)
        } else if (!tabKtvs.isEmpty()) {
            for (i in tabKtvs.indices) {
                if (tabKtvs[i].mId == pendingTabId) {
                    if (mViewPager.adapter!!.count > i) {
                        mViewPager.setCurrentItem(i)
                    }
                    break
                }
            }
        }
        // Cleared so that a later rebuild does not re-apply an old request.
        pendingTabId = -999
    }

    /**
     * Called on a strip click. The bound check ignores positions beyond the pager's page count.
     * Selecting a page fires onPageSelected, which sets the strip to that same position.
     */
    override fun onTabSelected(i: Int) {
        if (mViewPager != null && i < mViewPager.adapter!!.count) {
            mViewPager.setCurrentItem(i)
        }
    }

    /**
     * targetId -1 means the first tab; otherwise tabId is looked up by mId. Before the tabs exist,
     * the request is stored in pendingTabId for initViewPager. For example, if tabKtvs[2].mId is
     * 12, selectTab(0, 12) moves to page 2.
     */
    fun selectTab(targetId: Int, tabId: Int) {
        if (targetId == -1) {
            if (mViewPager != null && mViewPager.adapter!!.count > 0) {
                mViewPager.setCurrentItem(0)
            } else {
                pendingTabId = targetId
            }
        } else if (!tabKtvs.isEmpty()) {
            for (i in tabKtvs.indices) {
                if (tabKtvs[i].mId == tabId) {
                    if (mViewPager.adapter!!.count > i) {
                        mViewPager.setCurrentItem(i)
                    }
                    break
                }
            }
        } else {
            pendingTabId = tabId
        }
    }

    /**
     * Sends the millis elapsed since markStartTime as a string under $event_duration, with a type
     * label for tabIndex 0, 1 or 2; other indices send no type. For example, startTime 10000 and
     * now 13500 sends "3500". Resetting startTime to 0 keeps the same span from being reported
     * twice.
     */
    fun reportDisplayDuration() {
        if (startTime != 0L) {
            val eventMap = HashMap<String, Any>()
            eventMap["\$event_duration"] = "" + (System.currentTimeMillis() - startTime)
            if (tabIndex == 0) {
                eventMap["type"] = "歌房-推荐展示"
            } else if (tabIndex == 1) {
                eventMap["type"] = "歌房-K房展示"
            } else if (tabIndex == 2) {
                eventMap["type"] = "歌房-魅力房展示"
            }
            ReportUtil.trackSensors("LiveDisplay", eventMap)
            startTime = 0
        }
    }

    /**
     * The banner starts hidden until data arrives. A page click first tries banner.goToAppUrl();
     * when that returns false, the banner opens in ActivityWebActivity with mName as the title and
     * mLink as the URL.
     */
    fun initBanner() {
        bannerLayout = view!!.findViewById(R.id.banner_layout)

        bannerLayout.visibility = View.GONE
        bannerIndicator = bannerLayout.findViewById(R.id.ads_viewpagerindicator)
        bannerViewPager = bannerLayout.findViewById(R.id.ads_viewpager)
        bannerViewPager.setOnPageClickListener(object : AutoScrollViewPager.OnPageClickListener {
            override fun onPageClick(viewPager: AutoScrollViewPager, i: Int) {
                val banner = bannerList[i]
                if (!banner.goToAppUrl()) {
                    val intent = Intent(
                        HSingApplication.getAppContext(),
                        ActivityWebActivity::class.java
                    )
                    intent.putExtra("extra_object", banner)
                    intent.putExtra("actionbar_title", banner.mName)
                    intent.putExtra(
                        "base_webview_url",
                        banner.mLink
                    )
                    ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
                }
            }
        })
        bannerViewPager.setAdapter(BannerPagerAdapter(bannerList, true))
        bannerIndicator.setViewPager(bannerViewPager)
        bannerIndicator.requestLayout()
    }

    /**
     * Only the first three positions have report labels, so only they are timed. On higher
     * positions startTime stays as reportDisplayDuration left it, so nothing is sent.
     */
    fun markStartTime() {
        if (tabIndex < 3) {
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Returns early once the activity is null or finishing, or the fragment is detached, because
     * the handlers below touch views.
     */
    override fun onEvent(eventMessage: EventBus.EventMessage) {
        val activity = activity
        if (null == activity || activity.isFinishing || isDetached) {
            return
        }
        when (eventMessage.code) {
            // Banner results, matched by the same kind 5, type 2048 and code 518 that
            // onVisibleChanged passes to AdsUtils.loadAdsAsync. The message is consumed before
            // success is checked, so a failed result leaves the current banners in place.
            518 -> {
                if (eventMessage.kind == 5) {
                    if (eventMessage.type == 2048) {
                        eventMessage.consume()
                        if (eventMessage.success) {
                            bannerList.clear()
                            val data = eventMessage.banners as ArrayList<Banner>
                            bannerList.addAll(data)
                            val adapter = bannerViewPager.wrapperAdapter
                            adapter.notifyDataSetChanged()
                            // With at least one page, the banner auto-scrolls every 5000 ms and is
                            // shown; an empty list stops scrolling and hides it.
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
            5003 -> {
                // Tabs already built by initViews or an earlier 5003 are kept, so the pager is set
                // up only once.
                if (!tabKtvs.isEmpty()) return
                initTabs()
                buildFragments()
                initViewPager()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All view lookups use view!!, so setup happens here, after onCreateView has returned the
        // layout.
        EventBus.getInstance().register(this, 518, 5003)
        initViews()
    }

    /**
     * The icon and the label of each shortcut open the same activity.
     */
    override fun onClick(view: View) {
        var intent: Intent?
        when (view.id) {
            R.id.live_rank_iv, R.id.live_rank_tv -> {
                intent = Intent(HSingApplication.getAppContext(), LiveCharmActivity::class.java)
                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
            }
            R.id.live_visit_iv, R.id.live_visit_tv -> {
                intent = Intent(HSingApplication.getAppContext(), KRoomVisitActivity::class.java)
                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
            }
            R.id.live_mine_iv, R.id.live_mine_tv -> {
                intent = Intent(HSingApplication.getAppContext(), MyRoomActivity::class.java)
                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live, viewGroup, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    /**
     * Shows the search and create items; if getCustomMenuItem returns null for one, that item is
     * skipped.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuSearch = getCustomMenuItem(R.id.menu_main_search)
        if (null != menuSearch) {
            menuSearch.visibility = View.VISIBLE
        }
        val menuCreate = getCustomMenuItem(R.id.menu_main_create)
        if (null != menuCreate) {
            menuCreate.visibility = View.VISIBLE
        }
    }

    /**
     * Each time the fragment becomes visible, banner scrolling resumes and banners are requested
     * again with the values onEvent checks for. When it is hidden, scrolling stops.
     */
    override fun onVisibleChanged(visible: Boolean) {
        if (visible) {
            bannerViewPager.startAutoScroll(5000)
            AdsUtils.loadAdsAsync(
                5,
                2048,
                518
            )
        } else {
            bannerViewPager.stopAutoScroll()
        }
    }
}
