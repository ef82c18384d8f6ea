/*
 * Hosts a tabbed, swipeable gift picker with six gift pages in a ViewPager and a matching tab
 * strip on top. The pages are built in the init block, but the bound layout, pager and tabs are
 * only wired up in onFinishInflate, so pager-related calls must wait until after inflation. Each
 * page reports a tapped cell back through onGiftSelected. That method clears the highlight on
 * every other page and toggles the current gift selection. It then forwards the gift and whether
 * it ended up selected to the registered GiftSelectCallback.
 */
package com.quavovo.hsing.room.live.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.BannerPagerBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.MyPackActivity
import com.quavovo.hsing.adapter.PagerViewAdapter
import com.quavovo.hsing.model.FriendsSongMenuGiftItem
import com.quavovo.hsing.model.LuckyBoxGiftItem
import com.quavovo.hsing.ui.gift.GiftInputGridView
import com.quavovo.hsing.ui.gift.GiftViewPage
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class LiveSelectGiftView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr),
    ViewPager.OnPageChangeListener,
    GiftViewPage.GiftViewPageCallback, View.OnClickListener {
    /**
     * Assigned only in onFinishInflate; setGiftType, refresh and the page-change overrides read
     * it, so calling them earlier throws Kotlin's uninitialized lateinit error.
     */
    private lateinit var binding: BannerPagerBinding
    /**
     * Kept in the same order as tabTitles, so a pager index, a tab index and a list index all name
     * the same page.
     */
    private val pages: MutableList<GiftViewPage> = ArrayList()
    /**
     * Page that held the most recent tapped cell; onPageSelected uses it to decide which page
     * keeps clipping turned off.
     */
    private var selectedPage: GiftViewPage? = null
    private var callback: GiftSelectCallback? = null
    /**
     * Last gift reported as selected, or null; onGiftSelected compares against it to decide
     * whether a tap selects or deselects.
     */
    private var selectedGift: FriendsSongMenuGiftItem? = null

    private val tabTitles: MutableList<String> = ArrayList()
    private lateinit var pagerAdapter: PagerViewAdapter<GiftViewPage>
    private lateinit var commonNavigator: CommonNavigator
    private lateinit var giftPage: GiftViewPage
    private lateinit var activityPage: GiftViewPage
    private lateinit var weekStarPage: GiftViewPage
    private lateinit var loveBlessingPage: GiftViewPage
    private lateinit var noblePage: GiftViewPage
    private lateinit var packPage: GiftViewPage

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    /**
     * Titles and pages are appended in matching order, so tab i shows page i. Each page gets its
     * type code here, and the same code is mapped back to an index in setGiftType and
     * updateGiftList.
     */
    init {
        tabTitles.add(HSingApplication.getStringById(R.string.gift))
        tabTitles.add(HSingApplication.getStringById(R.string.activity))
        tabTitles.add(HSingApplication.getStringById(R.string.week_star))
        tabTitles.add(HSingApplication.getStringById(R.string.cherish_true_love))
        tabTitles.add(HSingApplication.getStringById(R.string.noble))
        tabTitles.add(HSingApplication.getStringById(R.string.pack))

        giftPage = createGiftPage(1)
        pages.add(giftPage)

        activityPage = createGiftPage(5)
        pages.add(activityPage)

        weekStarPage = createGiftPage(7)
        pages.add(weekStarPage)

        loveBlessingPage = createGiftPage(6)
        pages.add(loveBlessingPage)

        noblePage = createGiftPage(2)
        pages.add(noblePage)

        packPage = createGiftPage(3)
        packPage.setNoDataText(HSingApplication.getStringById(R.string.no_pack_gift))
        pages.add(packPage)
    }

    /**
     * Inflated with this as parent but not attached, so the layout params come from this view
     * while the pager adapter adds the page later. Every page reports its taps back to this view.
     */
    private fun createGiftPage(giftType: Int): GiftViewPage {
        return (LayoutInflater.from(context).inflate(
            R.layout.gift_grid_layout,
            this,
            false
        ) as GiftViewPage)
            .apply {
                setCallback(this@LiveSelectGiftView)
                setPageInfo(4, giftType)
            }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is attached to this view here, after XML inflation, so binding and its
        // children exist only from this point on.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context)
            , R.layout.layout_live_select_gift_view, this, true
        )
        initViews()
    }

    private fun initViews() {
        binding.backgroundImage.setOnClickListener(this)
        initNavigator()
        initPager()
    }

    private fun initNavigator() {
        commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Tab count follows tabTitles, which has six entries in step with pages.
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = ScreenUtil.dpToPxFloat(2.88f)
                    lineWidth = ScreenUtil.dpToPxFloat(11.52f)
                    roundRadius = ScreenUtil.dpToPxFloat(3f)
                    yOffset = ScreenUtil.dpToPxFloat(12.0f)
                    setColors(HSingApplication.getColorById(R.color.pure_white))
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ThicknessTransitionPagerTitleView(context).apply {
                    text = tabTitles[index]
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    setPaddingRelative(
                        net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.4), 0,
                        net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.4), 0
                    )
                    selectedColor = HSingApplication.getColorById(R.color.pure_white)
                    normalColor = HSingApplication.getColorById(R.color.pure_white_40)
                    // Tapping a tab moves the pager directly; the tab strip then updates through
                    // the page-change listener bound below.
                    setOnClickListener { view ->
                        binding.viewPager.currentItem = index
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
            }

        }
        binding.tabLayout.navigator = commonNavigator
        // Lets the tab indicator follow the pager's scroll and selection.
        ViewPagerHelper.bind(binding.tabLayout, binding.viewPager)
    }

    private fun initPager() {
        pagerAdapter = PagerViewAdapter(pages)
        binding.viewPager.adapter = pagerAdapter
        // A limit equal to the page count keeps all six pages attached, so a highlighted cell on
        // one page survives swiping to the others.
        binding.viewPager.offscreenPageLimit = pages.size
        binding.viewPager.addOnPageChangeListener(this)
        binding.viewPager.currentItem = 0
    }

    /**
     * Turning clipping off lets a selected cell draw outside its page bounds; turning it on
     * restores normal clipping.
     */
    private fun setClipEnabled(vp: ViewGroup, enable: Boolean) {
        vp.clipChildren = enable
        vp.clipToPadding = enable
    }

    fun clearPackPage() {
        packPage.refreshAdapter()
    }

    /**
     * Routes data by the same type codes given to createGiftPage; a type with no matching branch
     * is ignored.
     */
    fun updateGiftList(type: Int, data: List<FriendsSongMenuGiftItem?>?) {
        when (type) {
            1 -> giftPage.updateGifts(data, 4)
            2 -> noblePage.updateGifts(data, 4)
            3 -> packPage.updateGifts(data, 4)
            5 -> activityPage.updateGifts(data, 4)
            6 -> loveBlessingPage.updateGifts(data, 4)
            7 -> weekStarPage.updateGifts(data, 4)
        }
    }

    /**
     * Clears every selection and page's data first, so the pager redraws from an empty state.
     */
    fun refresh() {
        onGiftUnavailable()
        pagerAdapter.notifyDataSetChanged()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        binding.tabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageScrollStateChanged(state: Int) {
        binding.tabLayout.onPageScrollStateChanged(state)
    }

    /**
     * Clipping stays off only when the newly shown page is also the page holding the selection;
     * every other page gets clipping back on.
     */
    override fun onPageSelected(position: Int) {
        pages.forEachIndexed { index, page ->
            if (index == position && page === selectedPage) {
                // 禁用掉clip
                setClipEnabled(page, false)
            } else {
                setClipEnabled(page, true)
            }
        }
        binding.tabLayout.onPageSelected(position)
    }

    override fun onGiftSelected(
        viewPage: GiftViewPage,
        adapter: GiftInputGridView,
        position: Int,
        gift: FriendsSongMenuGiftItem,
        isChristmas: Boolean
    ) {
        // Only one page keeps a highlighted cell: the reporting page selects the tapped grid
        // position, and the rest are reset to no grid.
        pages.forEach { page ->
            if (page === viewPage) {
                selectedPage = viewPage
                setClipEnabled(page, false)
                viewPage.selectGrid(adapter, position, isChristmas)
            } else {
                setClipEnabled(page, true)
                page.selectGrid(null, 0, isChristmas)
            }
        }

        // Tapping the selected gift again deselects it. Example: select a gift with mId 10 and
        // selectedGift becomes that gift with isSelected true; tap mId 10 again and selectedGift
        // becomes null with isSelected false.
        var isSelected = true
        if (selectedGift != null) {
            if (selectedGift!!.mId == gift.mId) {
                // For lucky boxes, a matching mId alone is not enough: an unequal item with the
                // same mId replaces the selection, and only an equal item deselects.
                if (gift is LuckyBoxGiftItem) {
                    if (selectedGift as LuckyBoxGiftItem? != gift) {
                        selectedGift = gift

                    } else {
                        selectedGift = null
                        isSelected = false
                    }
                } else {
                    selectedGift = null
                    isSelected = false
                }
            } else {
                selectedGift = gift
            }
        } else {
            selectedGift = gift
        }
        // The callback receives the tapped gift even when it was just deselected, so listeners
        // must read isSelected.
        callback?.onGiftChanged(gift, isSelected)
    }

    /**
     * Resets all pages together by restoring clipping, removing highlights and clearing adapter
     * data. The listener is then told nothing is selected, and the stored selection is dropped.
     */
    override fun onGiftUnavailable() {
        pages.forEach { page ->
            setClipEnabled(page, true)
            page.selectGrid(null, 0, false)
            page.clearAdapterData()
        }
        callback?.onGiftChanged(null, false)
        selectedGift = null
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.gift_input_pack_iv -> {
                ActivityLauncher.startActivity(
                    context,
                    Intent(context, MyPackActivity::class.java)
                )
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun setCallback(callback: GiftSelectCallback) {
        this.callback = callback
    }

    /**
     * Unknown type codes fall back to the current item, so the pager stays where it is.
     */
    fun setGiftType(giftType: Int) {
        val index: Int
        when (giftType) {
            1 -> {
                index = 0
            }
            5 -> {
                index = 1
            }
            7 -> {
                index = 2
            }
            6 -> {
                index = 3
            }
            2 -> {
                index = 4
            }
            3 -> {
                index = 5
            }
            else -> {
                index = binding.viewPager.currentItem
            }
        }
        binding.viewPager.currentItem  = index
        // The tab strip is notified directly as well as through the pager listener.
        binding.tabLayout.onPageSelected(index)
    }

    interface GiftSelectCallback {
        fun onGiftChanged(gift: FriendsSongMenuGiftItem?, isSelected: Boolean)
    }
}
