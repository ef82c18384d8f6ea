/*
 * Builds a tabbed gift panel: a ViewPager of GiftViewPage grids bound to a MagicIndicator tab
 * strip, plus a count picker popup, balance and coin labels and a send area. After inflation the
 * view builds three pages. setType then adds or removes activity, clan and week-star pages and
 * picks which count tiers apply. initGiftSession registers with EventBus and GiftManager, and
 * onDestroy undoes that. Gift lists arriving through GiftManager callbacks and event 6202 are
 * dropped unless their type equals the field type. A grid tap flows through onGiftSelected into
 * selectedGift and the count text, and each change of gift or count is posted as event 6501.
 */
package com.quavovo.hsing.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PagerViewAdapter;
import com.quavovo.hsing.adapter.PreviewResManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.LuckyBoxGiftItem;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.Destroyable;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.json.JSONObject;

/**
 * One instance acts as the count popup's click and dismiss listener, the GiftManager listener, the
 * pager's page listener, the EventBus listener and each page's callback, so it is registered in
 * each of those places.
 */
public class GiftInputLayout extends RelativeLayout implements Destroyable, View.OnClickListener,
        PopupWindow.OnDismissListener, GiftManager.GiftListListener, ViewPager.OnPageChangeListener,
        EventBus.EventListener, GiftViewPage.GiftViewPageCallback {

    /**
     * Wraps the pages list itself, so setType calls notifyDataSetChanged after changing that list
     * to let the pager see the new order.
     */
    private PagerViewAdapter<GiftViewPage> pagerAdapter;
    protected ViewPager viewPager;
    protected GiftViewPage normalGiftPage;
    protected GiftViewPage activityGiftPage;
    protected GiftViewPage weekStarGiftPage;
    protected GiftViewPage clanGiftPage;
    protected GiftViewPage packGiftPage;
    protected GiftViewPage noPackGiftPage;
    protected GiftInputCallback callback;
    protected GiftCountPopup giftCountPopup;
    protected Activity activity;
    protected ConstraintLayout sendContainer;
    protected TextView coinText;
    protected TextView balanceText;
    protected TextView sendGiftText;
    protected TextView giftCountText;
    protected Drawable upDrawable;
    protected Drawable downDrawable;
    protected ImageView countArrow;
    /**
     * Index into whichever tier array fits the selected gift. The popup's count options use the
     * same index as their view id, and resetSelection and resetState put it back to 0.
     */
    protected int selectedCountIndex;

    /**
     * Gift id to open on when lists arrive. selectPageForGift ignores -1 and any value at or below
     * zero, and onDestroy restores -1.
     */
    private int autoSelectGift = -1;

    private MagicIndicator magicIndicator;

    private ImageView newSongBadge;
    private ImageView nobleBadge;
    /**
     * Set by setPKMode. In PK mode a selected free-ticket gift skips the count popup.
     */
    private boolean pkMode;
    /**
     * tabTitles and pages are parallel lists: entry i of tabTitles is the tab text for
     * pages.get(i), so every insert or removal touches both at the same position.
     */
    private List<String> tabTitles;
    private List<GiftViewPage> pages;
    /**
     * Page that last received a selection through selectGiftInPage. onPageSelected leaves only
     * this page unclipped, and only while it is the selected tab.
     */
    private GiftViewPage currentPage;
    private CommonNavigator navigator;
    /**
     * Set by setType. It filters gift-list callbacks, picks count tiers, forms the per-type
     * settings keys and chooses report labels.
     */
    private int type;
    /**
     * The gift the user has picked, or null. Only toggleGiftSelection and resetState change it,
     * and it is read to choose count tiers and to decide whether the count popup opens.
     */
    private FriendsSongMenuGiftItem selectedGift;
    /**
     * While true, tapping the send area never opens the count popup.
     */
    private boolean sendMultiUser;

    protected Context context;
    /**
     * The context is kept for the navigator, toasts and dp conversion. Views are bound later in
     * onFinishInflate, not here.
     */
    public GiftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The null check makes repeated setType calls add this page once. Example: inserting at 2 into
     * [gift, activity, noble, clan, pack] gives [gift, activity, week star, noble, clan, pack],
     * and clan moves from 3 to 4.
     */
    private void addWeekStarPage() {
        if (weekStarGiftPage != null) {
            return;
        }
        weekStarGiftPage = createGiftPage(7);
        pages.add(2, weekStarGiftPage);
        tabTitles.add(2, HSingApplication.getResString(R.string.week_star));
    }

    /**
     * Positions assume the starting layout [gift, noble, pack]. Activity goes to 1, giving [gift,
     * activity, noble, pack], and clan then goes to 3, just before pack. Clan is added only when
     * the build flavor enables it, and both null checks make repeat calls harmless.
     */
    private void addActivityAndClanPages() {
        if (activityGiftPage == null) {
            activityGiftPage = createGiftPage(5);
            pages.add(1, activityGiftPage);
            tabTitles.add(1, HSingApplication.getResString(R.string.activity));
        }
        if (BuildFlavor.isClanEnabled() && clanGiftPage == null) {
            clanGiftPage = createGiftPage(4);
            pages.add(3, clanGiftPage);
            tabTitles.add(3, HSingApplication.getResString(R.string.clan));
        }
    }

    /**
     * Reads the per-type flags that onPageSelected and resetState clear. Each key ends with the
     * type, so type 1 reads "common_gift_new_song1". Both badge views must already have been
     * created by the navigator.
     */
    private void updateNewBadges() {
        boolean hasNewSong = SettingsStore.getInstance().getBoolean2("common_gift_new_song" + type, false);
        boolean hasNobleUpdate = SettingsStore.getInstance().getBoolean2("noble_gift_new_song" + type, false);
        newSongBadge.setVisibility(hasNewSong ? VISIBLE : GONE);
        nobleBadge.setVisibility(hasNobleUpdate ? VISIBLE : GONE);
    }

    /**
     * Returns the GiftManager array itself, not a copy. Types 1 and 2 use tierPrices; every other
     * type, including 0, uses tierCounts.
     */
    private int [] getAmounts() {
        int [] multipliers;
        if (type == 2 || type == 1) {
            multipliers = GiftManager.tierPrices;
        } else {
            multipliers = GiftManager.tierCounts;
        }
        return multipliers;
    }

    /**
     * Picks the tier array by gift. An mId of 0 uses tierIndexes. A global gift uses tierLevels
     * and also reloads the popup through setCountsWithCustom. Any other gift uses getAmounts.
     * Example: type 1, an ordinary gift and option 2 give tierPrices[2]. selectedGift must be
     * non-null, and selectedCountIndex must be in range for the chosen array.
     */
    private int getGiftCount(){
        int  amount;
        if (selectedGift.mId == 0) {
            amount = GiftManager.tierIndexes[selectedCountIndex];
        } else if (selectedGift.isGlobalGift()) {
            giftCountPopup.setCountsWithCustom(GiftManager.tierLevels);
            amount = GiftManager.tierLevels[selectedCountIndex];
        } else {
            amount = getAmounts()[selectedCountIndex];
        }
        return  amount;
    }

    /**
     * viewPager is passed as parent with attach set to false, so it only supplies layout
     * parameters; viewPager must be bound before this runs. The page reports taps back here and
     * receives both the layout type and its own page type.
     */
    private GiftViewPage createGiftPage(int vpType) {
        GiftViewPage page = (GiftViewPage) LayoutInflater.from(getContext())
                .inflate(R.layout.gift_grid_layout, viewPager, false);
        page.setCallback(this);
        page.setPageInfo(type, vpType);
        return page;
    }

    /**
     * Must run after pages is filled, since getTitleView looks pages up by index. The three
     * starting titles line up with the three pages made in initViews.
     */
    private void initTabs() {
        tabTitles = new ArrayList<>();
        tabTitles.add(HSingApplication.getResString(R.string.gift));
        tabTitles.add(HSingApplication.getResString(R.string.noble));
        tabTitles.add(HSingApplication.getResString(R.string.pack));

        magicIndicator = (MagicIndicator) findViewById(R.id.tab_layout);

        navigator = new CommonNavigator(context);
        // The adapter reads tabTitles live, so navigator.notifyDataSetChanged in setType is enough
        // to rebuild the tabs after the lists change.
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Indicator sizes are given in dp and converted to pixels. The line uses the same
                // white as the selected title.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineHeight(ScreenUtil.dpToPx(2.88f));
                linePagerIndicator.setLineWidth(ScreenUtil.dpToPx(11.52f));
                linePagerIndicator.setRoundRadius(ScreenUtil.dpToPx(3f));
                linePagerIndicator.setYOffset(ScreenUtil.dpToPx(12));
                linePagerIndicator.setColors(HSingApplication.getResColor(R.color.pure_white));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ThicknessTransitionPagerTitleView titleView = new ThicknessTransitionPagerTitleView(context);
                titleView.setText(tabTitles.get(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                titleView.setPaddingRelative(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(GiftInputLayout.this.context, 14.4f), 0,
                        net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(GiftInputLayout.this.context, 14.4f), 0);
                titleView.setSelectedColor(HSingApplication.getResColor(R.color.pure_white));
                titleView.setNormalColor(HSingApplication.getResColor(R.color.pure_white_40));
                // A tab tap only moves the pager; the selection side effects then run in
                // onPageSelected.
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Starts hidden. updateNewBadges and onPageSelected show or hide it through
                // newSongBadge or nobleBadge.
                ImageView newLayout = new ImageView(context);
                newLayout.setVisibility(GONE);
                newLayout.setBackgroundResource(R.drawable.gift_new2);
                // Badge views are captured by tab position: position 0 feeds newSongBadge and
                // the noble page's position feeds nobleBadge. They are reassigned whenever the navigator rebuilds
                // its titles.
                if (index == 0) {
                    newSongBadge = newLayout;
                } else if (pages.get(index) == packGiftPage) {
                    nobleBadge = newLayout;
                }

                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                badgePagerTitleView.setInnerPagerTitleView(titleView);
                badgePagerTitleView.setBadgeView(newLayout);
                badgePagerTitleView.setAutoCancelBadge(false);
                // Right-to-left layouts anchor the badge to the left edge of the title content,
                // otherwise to the right edge, each with a small negative offset. The vertical
                // rule always anchors it near the content top.
                if (UrlConfig.isRtlLanguage()) {
                    badgePagerTitleView.setXBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor.CONTENT_LEFT, ScreenUtil.dpToPx(-10)));
                } else {
                    badgePagerTitleView.setXBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor.CONTENT_RIGHT, ScreenUtil.dpToPx(-8)));
                }
                badgePagerTitleView.setYBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor.CONTENT_TOP, ScreenUtil.dpToPx(-10)));
                return badgePagerTitleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Order matters here. The popup is created before the count text calls getAmounts, and
     * viewPager is bound before createGiftPage uses it as parent. initTabs runs only once pages is
     * filled. type is still its default 0 at this point, so the count text starts at
     * tierCounts[0].
     */
    private void initViews() {

        sendContainer = (ConstraintLayout) findViewById(R.id.send_container);
        giftCountText = (TextView) findViewById(R.id.bottom_layout_gift_count_dct);
        sendGiftText = (TextView) findViewById(R.id.bottom_layout_send_gift_tv);
        countArrow = (ImageView) findViewById(R.id.count_arrow);
        sendContainer.setOnClickListener(this);
        sendGiftText.setOnClickListener(this);


        giftCountPopup = new GiftCountPopup(getContext(), this);
        giftCountPopup.setOnDismissListener(this);
        giftCountPopup.setCounts(getAmounts());
         giftCountText.setText(String.valueOf(getAmounts()[selectedCountIndex]));

        balanceText = (TextView) findViewById(R.id.gift_input_head_balance_tv);
        balanceText.setOnClickListener(this);
        coinText = (TextView) findViewById(R.id.gift_input_head_coin_tv);
        coinText.setOnClickListener(this);
        // Starting values come from the cached self user info; updateBalances refreshes them
        // later.
        setBalance(UserInfoManager.getInstance().getSelfUserInfo().balance);
        setCoin(UserInfoManager.getInstance().getSelfUserInfo().coin);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pages = new ArrayList<>();
        normalGiftPage = createGiftPage(1);
        pages.add(normalGiftPage);
        packGiftPage = createGiftPage(2);
        pages.add(packGiftPage);
        noPackGiftPage = createGiftPage(3);
        noPackGiftPage.setNoDataText(HSingApplication.getResString(R.string.no_pack_gift));
        pages.add(noPackGiftPage);
        initTabs();
        pagerAdapter = new PagerViewAdapter<GiftViewPage>(pages);
        viewPager.setAdapter(pagerAdapter);
        // Uses the current page count, three at this point, as the offscreen limit, so those pages
        // stay attached when switching tabs.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    /**
     * Turning clipping off lets a selected grid item draw beyond its page's bounds; passing true
     * restores normal clipping.
     */
    private void setClipping(ViewGroup layout, boolean clipping) {
        layout.setClipChildren(clipping);
        layout.setClipToPadding(clipping);
    }

    /**
     * Each page resets its own grid state. selectedGift and the count kept here are left as they
     * are.
     */
    public void refreshAllPages() {
        for (View pageView : pages) {
            GiftViewPage gridPage = (GiftViewPage) pageView;
            gridPage.resetGridState();
        }
    }

    @Override
    public void onGiftListLoaded(
            ArrayList<FriendsSongMenuGiftItem> gifts,
            ArrayList<FriendsSongMenuGiftItem> packGifts,
            ArrayList<FriendsSongMenuGiftItem> activityGifts,
            ArrayList<FriendsSongMenuGiftItem> clanGifts,
            int type) {
        // Callbacks for other layout types are ignored. This callback leaves the week-star page
        // untouched, and missing optional pages are skipped.
        if (this.type != type) return;
        normalGiftPage.updateGifts(gifts, type);
        packGiftPage.updateGifts(packGifts, type);
        if (activityGiftPage != null) {
            activityGiftPage.updateGifts(activityGifts, type);
        }
        if (clanGiftPage != null) {
            clanGiftPage.updateGifts(clanGifts, type);
        }
        updateNewBadges();
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Only event 6202 is handled; it is the one registered in initGiftSession.
        switch (message.what) {
            case 6202:
                // message.tag must hold an Integer for this type. Failed loads leave the pack
                // page as it was.
                int type = (int)message.tag;
                if(this.type != type) return;
                if (message.success) {
                    @SuppressWarnings("unchecked")
                    ArrayList<FriendsSongMenuGiftItem> packGifts = (ArrayList<FriendsSongMenuGiftItem>)message.value;
                    noPackGiftPage.updateGifts(packGifts, type);
                }
                break;
        }
    }

    /**
     * Tries the pages in a fixed order and stops at the first whose selectGiftById returns true. A
     * gift found on several pages therefore opens noPackGiftPage first, then normal, activity,
     * week-star, clan and finally packGiftPage. The jump is not animated, and with no match the
     * pager stays where it is.
     */
    public void selectPageForGift(int giftId) {

        if (giftId <= 0) {
           return;
        }
        int selectedPageIndex = -1;
        if (noPackGiftPage != null && noPackGiftPage.selectGiftById(giftId)) {
            selectedPageIndex = pages.indexOf(noPackGiftPage);
        } else if (normalGiftPage != null && normalGiftPage.selectGiftById(giftId)) {
            selectedPageIndex = pages.indexOf(normalGiftPage);
        } else if (activityGiftPage != null && activityGiftPage.selectGiftById(giftId)) {
            selectedPageIndex = pages.indexOf(activityGiftPage);
        } else if (weekStarGiftPage != null && weekStarGiftPage.selectGiftById(giftId)) {
            selectedPageIndex = pages.indexOf(weekStarGiftPage);
        } else if (clanGiftPage != null && clanGiftPage.selectGiftById(giftId)) {
            selectedPageIndex = pages.indexOf(clanGiftPage);
        } else if (packGiftPage != null && packGiftPage.selectGiftById(giftId)) {
            selectedPageIndex = pages.indexOf(packGiftPage);
        }
        if (selectedPageIndex > -1) {
            viewPager.setCurrentItem(selectedPageIndex, false);
        }
    }

    public int getAutoSelectGift() {
        return autoSelectGift;
    }

    @Override
    public void onPageSelected(int i) {
        // Any tab other than 0 clears the tab-0 new-gift flag for this type, so its badge stays
        // hidden the next time badges are read.
        if (i != 0) {
            SettingsStore.getInstance().putBoolean2("common_gift_new_song"+type, false);
            newSongBadge.setVisibility(GONE);
        }
        // Only the page at i that is also currentPage stays unclipped. Every other page clips its
        // children, and so does page i when the selection lives elsewhere.
        for (int j = 0; j < pages.size(); j++) {
            GiftViewPage view = pages.get(j);
            setClipping(view, (j != i) || (view != currentPage));
        }
        HashMap<String, String> params = new HashMap<>();
        // Picks a report by the page's own type. Types 3 and 2 send a screen view, and 5 and 4
        // send a click. Type 2 also clears this layout type's noble flag and badge. Page type 1
        // and any other value report nothing.
        switch(pages.get(i).getPageType()){
            case 3:
                params.put("tabName", "背包");
                params.put("pageNo", "0");

                if(type == 0) {
                    params.put("$screen_name", "作品页-送礼浮层-面板曝光量");
                }else if(type == 1){
                    params.put("$screen_name", "K房页面-送礼浮层-面板曝光量");
                }
                ReportUtil.trackScreenView(params);
                break;
            case 5:
                params.put("click_content", "点击K房礼物栏-活动tab");
                ReportUtil.trackAppClick(params);
                break;
            case 4:
                if(type == 0) {
                    params.put("click_content", "点击作品礼物栏-家族tab");
                }else if(type == 1){
                    params.put("click_content", "点击K房礼物栏-家族tab");
                }
                ReportUtil.trackAppClick(params);
                break;
            case 2:
                SettingsStore.getInstance().putBoolean2("noble_gift_new_song"+type, false);
                nobleBadge.setVisibility(GONE);
                params.put("tabName", "贵族礼物");
                params.put("pageNo", "0");

                if(type == 0) {
                    params.put("$screen_name", "作品页-送礼浮层-面板曝光量");
                }else if(type == 1){
                    params.put("$screen_name", "K房页面-送礼浮层-面板曝光量");
                }
                ReportUtil.trackScreenView(params);
                break;
            default:
                break;
        }
    }

    /**
     * Must run after inflation and before the count popup is shown or dismissed, because it loads
     * the arrow drawables that setCountDrawable sizes. onDestroy reverses both registrations. When
     * the device is offline it only shows a toast, and registration still goes ahead.
     */
    public void initGiftSession() {
        EventBus.getInstance().register(this, 6202);
        GiftManager.getInstance().addListener(this);

        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(context, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }

        downDrawable = getResources().getDrawable(R.drawable.down_more);
        upDrawable = getResources().getDrawable(R.drawable.up_more);
        setCountDrawable(upDrawable);
    }

    @Override
    public void onGiftSelected(GiftViewPage page, GiftInputGridView gridView, int index,FriendsSongMenuGiftItem item, boolean selected) {
        // Order matters: toggleGiftSelection must update selectedGift before resetSelection reads
        // it to choose the count tiers and post the gift and count.
        selectGiftInPage(page, gridView, index, selected);
        toggleGiftSelection(item, selected);
        resetSelection();

    }

    @Override
    public void onTypedGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> normalList,
               ArrayList<FriendsSongMenuGiftItem> packList,
               ArrayList<FriendsSongMenuGiftItem> activityList,
               ArrayList<FriendsSongMenuGiftItem> clanGiftList,
               ArrayList<FriendsSongMenuGiftItem> nobleList,
               ArrayList<FriendsSongMenuGiftItem> weekStarList,
               final int type,
               boolean init) {
        if (this.type != type) return;
        // The non-short-circuit & calls updateGifts on every present page, and hasUpdate stays
        // true only if every page returns true. Example: if the pack page returns false, the
        // others still refresh but the auto-select below is skipped unless init is true.
        boolean hasUpdate = normalGiftPage.updateGifts(normalList, type) & packGiftPage.updateGifts(packList, type);
        if (activityGiftPage != null) {
            hasUpdate = hasUpdate & activityGiftPage.updateGifts(activityList, type);
        }
        if (weekStarGiftPage != null) {
            hasUpdate &= weekStarGiftPage.updateGifts(weekStarList, type);
        }
        if (clanGiftPage != null) {
            hasUpdate &= clanGiftPage.updateGifts(clanGiftList, type);
        }

        // On the first load, or when every page reports an update, the pager jumps to the page
        // holding autoSelectGift. With the default -1 nothing moves.
        if (init || hasUpdate) {
            selectPageForGift(autoSelectGift);
        }

        updateNewBadges();
    }

    @Override
    public void onGiftUnavailable() {

        // resetState clears selectedGift, so the post below carries a null gift and a null count,
        // not 0.
        resetState();
        postGiftSelected(0);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // One handler serves the balance and coin labels, the popup's count options and the send
        // area.
        int id = v.getId();
        switch (id) {
            case R.id.gift_input_head_balance_tv:
            case R.id.gift_input_head_coin_tv:
                // Both labels open the same page through the activity from setActivity. The lines
                // after it only set report data, for types 0 and 1.
                ActivityLauncher.openPage(activity, "礼物面板");

                if (type == 0){
                    ReportUtil.reportType("work_beancout_topay", "");
                    ReportUtil.setViewClickContent(v, "作品页-送礼浮层-点进钱包");
                }else if(type == 1){
                    ReportUtil.setViewClickContent(v, "K房页面-送礼浮层-点进钱包");
                }
                break;
            // Count options in the popup use their index as view id.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:

                if (giftCountPopup != null) {
                    giftCountPopup.dismiss();
                }
                // With no gift selected, only a toast appears. Otherwise the tag must hold an
                // Integer, or the cast throws. A tag of 1 hands the tap to the callback's
                // lucky-box handler and leaves the count alone.
                if (selectedGift == null) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.please_select_gift));
                } else if ((int)v.getTag() == 1) {
                    callback.onLuckyBoxClicked();
                } else {
                    int giftCount = 1;
                    if (giftCountText != null) {
                        // The option's view id, 0 to 4, becomes the tier index; option 3 reads
                        // index 3 of whichever array getGiftCount chooses.
                        selectedCountIndex = v.getId();
                        giftCount = getGiftCount();
                        giftCountText.setText(String.valueOf(giftCount));
                    }
                    postGiftSelected(giftCount);
                }
                break;
            case R.id.send_container:
                // The popup opens unless one of these holds: a selected non-global gift with a
                // non-zero resource_idx or a non-empty resource_new; a selected free ticket in PK
                // mode; a lucky box; or multi-user sending. A null selection matches none of them,
                // so the popup still opens with no gift chosen.
                if (!(selectedGift != null && ((selectedGift.resource_idx != 0 || !TextUtils.isEmpty(selectedGift.resource_new))
                        && !selectedGift.isGlobalGift() || (pkMode && selectedGift.isFreeTicket()))
                        || selectedGift instanceof LuckyBoxGiftItem || sendMultiUser)) {
                    // Anchored at the bottom, toward START in right-to-left languages and END
                    // otherwise, and lifted above the navigation bar. The arrow switches to the
                    // down icon until onDismiss restores it.
                    int gravity = Gravity.BOTTOM | (UrlConfig.isRtlLanguage() ? Gravity.START : Gravity.END);
                    giftCountPopup.showAtLocation(activity.getWindow().getDecorView(),
                            gravity,ScreenUtil.dpToPx(84.48f),
                            ScreenUtil.dpToPx(43.68f) + ScreenUtil.getNavigationBarHeight(context));
                    setCountDrawable(downDrawable);
                }
                break;
        }
        // Click tracking runs for every id, including ones no case handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        // Undoes initGiftSession's registrations and drops the activity reference. Resetting
        // autoSelectGift to -1 means later list loads no longer jump to an old gift.
        EventBus.getInstance().unregister(this);
        GiftManager.getInstance().removeListener(this);

        activity = null;
        autoSelectGift = -1;
    }

    @Override
    public void onDismiss() {
        // Runs when the count popup closes and puts back the arrow that was set when it opened.
        setCountDrawable(upDrawable);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so all binding and page creation happen here.
        super.onFinishInflate();
        initViews();
    }

    public void clearNoPackGifts(){
        // Refreshes only the no-pack page's adapter; the other pages and the selection are
        // untouched.
        noPackGiftPage.refreshAdapter();
    }

    /**
     * The target page selects the item at index in its grid. Every other page gets a null grid so its own
     * selection clears, and only the target is left unclipped.
     */
    public void selectGiftInPage(GiftViewPage page, GiftInputGridView gridView, int index, boolean selected) {
        for (View pageView : pages) {
            GiftViewPage gridPage = (GiftViewPage) pageView;
            if (gridPage == page) {
                currentPage = page;
                setClipping(gridPage, false);
                gridPage.selectGrid(gridView, index, selected);
            } else {
                setClipping(gridPage, true);
                gridPage.selectGrid(null, 0, selected);
            }
        }
    }

    /**
     * Goes back to option 0 of the tier set that fits selectedGift and reloads the popup with that
     * set. Example: a global gift gets tierLevels and count tierLevels[0]. The count is posted
     * even when the text view is missing.
     */
    public void resetSelection() {
        selectedCountIndex = 0;
        int count;
        if (selectedGift != null && selectedGift.mId == 0) {
            giftCountPopup.setCounts(GiftManager.tierIndexes);
            count = GiftManager.tierIndexes[selectedCountIndex];

        } else if (selectedGift != null && selectedGift.isGlobalGift()) {
            giftCountPopup.setCountsWithCustom(GiftManager.tierLevels);
            count = GiftManager.tierLevels[selectedCountIndex];

        } else {
            giftCountPopup.setCounts(getAmounts());
            count = getAmounts()[selectedCountIndex];
        }
        if (giftCountText != null) {
            giftCountText.setText(String.valueOf(count));
        }
        postGiftSelected(count);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAutoSelectGift(int autoSelectGift) {
        this.autoSelectGift = autoSelectGift;
    }

    public void setBalance(int balance) {
        balanceText.setText(String.valueOf(balance));
    }

    public void setCallback(GiftInputCallback callback) {
        this.callback = callback;
    }

    public void setCoin(int coin) {
        coinText.setText(String.valueOf(coin));
    }

    /**
     * Bounds come from the drawable's minimum size. With no arrow view nothing happens; otherwise
     * the drawable must be non-null.
     */
    protected void setCountDrawable(Drawable drawable) {
        if (countArrow != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            countArrow.setImageDrawable(drawable);
        }
    }

    /**
     * Only the send label changes here; the send-area check reads pkMode on the next tap.
     */
    public void setPKMode(boolean pk) {
        pkMode = pk;
        if (pkMode) {
            sendGiftText.setText(ResourceHelper.getInstance().getString(R.string.vote));
        } else {
            sendGiftText.setText(ResourceHelper.getInstance().getString(R.string.give));
        }
    }

    /**
     * resetSelection posts the current gift and count again at once.
     */
    public void setSendMultiUser(boolean sendMultiUser) {
        this.sendMultiUser = sendMultiUser;
        resetSelection();
    }

    /**
     * Must run after inflation, since it uses giftCountPopup, tabTitles and pagerAdapter. Type 2
     * drops the clan page, type 1 adds activity, clan and week star, and type 0 adds activity and
     * clan. Other values leave the tabs as they are. Both adapters are then notified because each
     * reads the lists live.
     */
    public void setType(int type) {
        this.type = type;
        giftCountPopup.setCounts(getAmounts());
        switch (type) {
            case 2:
                if (clanGiftPage != null) {
                    // The title is removed by index before the page leaves pages, since indexOf
                    // would return -1 afterwards.
                    tabTitles.remove(pages.indexOf(clanGiftPage));
                    pages.remove(clanGiftPage);
                    clanGiftPage = null;
                }
                break;

            case 1:
                addActivityAndClanPages();
                addWeekStarPage();
                break;

            case 0:
                addActivityAndClanPages();
                break;
        }
        pagerAdapter.notifyDataSetChanged();
        navigator.notifyDataSetChanged();
    }

    public void postGiftSelected(int count) {
        // Event 6501 carries the gift in extra and the count in value. With no gift selected, both
        // are null whatever count is passed.
        EventBus.EventMessage message = new EventBus.EventMessage(6501);
        if (selectedGift != null) {
            message.extra = selectedGift;
            message.value = count;
        } else {
            message.extra = null;
            message.value = null;
        }
        EventBus.getInstance().post(message);
    }

    /**
     * Tapping the gift already held deselects it, except a lucky box with the same mId that is not
     * equal, which replaces it. Any other gift is selected. A true selected flag overrides all of
     * this and always selects gift. Example: holding gift 7 and tapping gift 7 with selected false
     * clears the selection, and the callback gets false. gift must be non-null.
     */
    public void toggleGiftSelection(FriendsSongMenuGiftItem gift, boolean selected) {

        boolean reselect = false;
        if (selectedGift != null && selectedGift.mId == gift.mId) {
            if (gift instanceof LuckyBoxGiftItem) {
                if (((LuckyBoxGiftItem) selectedGift).equals((LuckyBoxGiftItem) gift)) {
                    selectedGift = null;
                } else {
                    reselect = true;
                    selectedGift = gift;
                }
            } else {
                selectedGift = null;
            }
        } else {
            reselect = true;
            selectedGift = gift;
        }
        if (selected) {
            selectedGift = gift;
            reselect = true;
        }
        if (callback != null) {
            callback.onGiftSelected(gift, reselect);
        }
    }

    public void updateBalances(int coin, int balance) {
        // Skips both updates until both labels are bound, which happens in onFinishInflate.
        if (coinText != null && balanceText != null) {
            setCoin(coin);
            setBalance(balance);
        }
    }

    /**
     * Requests gift lists only for types 0, 1 and 2, each followed by a knapsack request for the
     * same type; other types request nothing.
     */
    public void trackTabClick() {
        switch (type) {
            case 0:
                GiftManager.getInstance().requestCommonGiftList();
                GiftManager.getInstance().requestKnapsackGifts(type);
                break;

            case 1:
                GiftManager.getInstance().requestKtvGiftList(true);
                GiftManager.getInstance().requestKnapsackGifts(type);
                break;

            case 2:
                GiftManager.getInstance().requestRadioGiftList(true);
                GiftManager.getInstance().requestKnapsackGifts(type);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the selection, the count, every grid and its clipping, and the preview slideshow. The
     * new-song flag is cleared before event 6506 is built, so its value comes down to the noble
     * flag for this type. Its tag carries the type.
     */
    public void resetState() {
        selectedGift = null;
        selectedCountIndex = 0;
        giftCountText.setText(String.valueOf(getAmounts()[selectedCountIndex]));
        for (View pageView : pages) {
            GiftViewPage gridPage = (GiftViewPage) pageView;
            setClipping(gridPage, true);
            gridPage.selectGrid(null, 0, false);
        }
        PreviewResManager.getInstance().stopSlideshow();
        SettingsStore.getInstance().putBoolean2("common_gift_new_song"+type, false);
        newSongBadge.setVisibility(GONE);
        EventBus.EventMessage message = new EventBus.EventMessage(6506);
        message.tag = type;
        message.value = SettingsStore.getInstance().getBoolean2("common_gift_new_song"+type, false) ||
                SettingsStore.getInstance().getBoolean2("noble_gift_new_song"+type, false);
        EventBus.getInstance().post(message);
    }

    /**
     * Only clears grid selection in each page. Unlike resetState, it keeps selectedGift and the
     * count.
     */
    public void resetPageSelections() {
        for (View pageView : pages) {
            GiftViewPage gridPage = (GiftViewPage) pageView;
            gridPage.clearGridSelection();
        }
    }

    /**
     * onGiftSent and the two scroll callbacks exist for the interfaces and do nothing here.
     */
    @Override
    public void onGiftSent(int result, JSONObject data, int giftId, int pageType, int giftCount,
                           int cost) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Implemented by the host. It receives lucky-box taps from the count popup and every selection
     * change, with the boolean true only when a gift is now held.
     */
    public interface GiftInputCallback {
        void onLuckyBoxClicked();
        void onGiftSelected(FriendsSongMenuGiftItem gift, boolean selected);
    }
}
