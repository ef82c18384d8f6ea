/*
 * Runs the app's home screen. A five-item bottom tab bar and the toolbar's segmented titles both
 * drive one ViewPager, whose pages sit in a single flat list: home segment pages first, then
 * live/K-room segment pages, then song library, messages and me. Every tab switch is therefore
 * position arithmetic over the sizes of mainTabs and ktvTabs. Page changes come back through
 * onPageSelected, which syncs the bottom tab, the toolbar title and the fragments'
 * onVisible/onInvisible calls, while onPageScrolled animates the title indicator from an index
 * saved at touch-down. Startup may redirect or show an ad first, and startMainFlow then sets
 * adFinished, which together with a selected K-room page gates a one-time room check. A handler
 * countdown started on resume leads to a rate-limited live anchor popup, and EventBus, login,
 * player and session callbacks update badges, resources and the song menu animation until
 * onDestroy unregisters them.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;
import JNI.pack.RoomRouter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.FetchAdsTask;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ObjectCallback;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.GreenhandGiftDialog;
import com.quavovo.hsing.dialog.LiveRecommendPopup;
import com.quavovo.hsing.dialog.SelectLangDialog;
import com.quavovo.hsing.dialog.ToastMsgWindow;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.LoginResultListener;
import com.quavovo.hsing.fragment.ClanFragment;
import com.quavovo.hsing.fragment.DiscoverFragment;
import com.quavovo.hsing.fragment.LiveCastFragment;
import com.quavovo.hsing.fragment.LiveFragment;
import com.quavovo.hsing.fragment.LiveKRoomFragment;
import com.quavovo.hsing.fragment.LiveRecomFragment;
import com.quavovo.hsing.fragment.MeFragment;
import com.quavovo.hsing.fragment.NewMsgListFragment;
import com.quavovo.hsing.fragment.NewRecomFragment;
import com.quavovo.hsing.fragment.RankFragment;
import com.quavovo.hsing.mvvm.viewmodels.LiveRecommendViewModel;
import com.quavovo.hsing.mvvm.viewmodels.NewUserViewModel;
import com.quavovo.hsing.model.ImToast;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.Anchor;
import com.quavovo.hsing.model.Anchors;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.MallCenterProps;
import com.quavovo.hsing.model.MallPersonalityProps;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.model.TabKtv;
import com.quavovo.hsing.model.TabMain;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.ui.LiveRoomSearchActivity;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.im.IMMediaFileUploadManager;
import com.quavovo.hsing.ui.recorded.SearchActivity;
import com.quavovo.hsing.ui.recorded.material.MaterialResManager;
import com.quavovo.hsing.ui.session.SessionManager;
import com.quavovo.hsing.ui.songbook.SongLibraryHomeFragment;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.AdsManager;
import com.quavovo.hsing.utils.ActivityListManager;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.BaseInfoManager;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.CacheCleaner;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.FailIMManager;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.GiftResManager;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.MsgNotifyManager;
import com.quavovo.hsing.utils.PendingValidator;
import com.quavovo.hsing.utils.RecommendAdManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SignInManager;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UpdateUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.WorksDiskCache;
import com.quavovo.hsing.utils.ZoneDataLoader;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.BottomTab;
import com.quavovo.hsing.views.CustomMenuView;
import com.quavovo.hsing.views.GuideKTVLayout;
import com.quavovo.hsing.views.GuideSongLayout;
import com.quavovo.hsing.views.MiniKroomView;
import com.quavovo.hsing.views.NoSmoothViewPager;
import com.quavovo.hsing.views.SegmentedTitleLayout;
import com.quavovo.hsing.views.ShadowLayout;
import com.quavovo.hsing.views.ShadowConfig;
import com.quavovo.hsing.views.ItemPopupWindow;
import com.quavovo.hsing.views.popwindow.LiveMenuPopup;
import com.quavovo.hsing.views.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each listener it adds to a shared object (login dispatcher, EventBus, song friends manager,
 * session manager, media service) is removed again in onDestroy. The remaining interfaces are
 * handed to views and popups this activity creates itself.
 */
public class MainActivity extends BasicActivity implements BottomTab.OnTabClickListener,
        EventBus.EventListener, ItemPopupWindow.OnPopupItemClickListener,
        SegmentedTitleLayout.CheckedChangedCallback, ViewPager.OnPageChangeListener, MediaService.PlayerListener,
        CustomMenuView.MenuActionListener, LoginResultListener, SongFriendsManager.SongFriendsListener,
        SessionManager.SessionListener {

    private ViewGroup rootView;
    private BottomTab bottomTab;
    /**
     * Bottom tab index 0–4 last applied by applyTabTitleBar. The MeFragment callback reads it (4)
     * to decide whether to recolor the toolbar, and event 525 reads it (0) to decide whether to
     * show the song guide.
     */
    private int currentTab = 0;
    /**
     * Holds a view id taken from TabMain.mSegGroupId, not a position; selectMainTab(0) finds the
     * pager position by searching mainTabs for this id.
     */
    private int selectedMainTabId = 0;//主页当前选中的segmentedTitle
    private int selectedKtvTabId = 0;//k歌当前选中的segmentedTitle
    /**
     * Pager position of the page that last received onVisible in onPageSelected; the next
     * selection sends onInvisible to that page before switching.
     */
    private int currentTabIndex = 0; //用于fragment滑动切换
    private SegmentedTitleLayout ktvTitleLayout;
    private HorizontalScrollView ktvScrollView;
    private SegmentedTitleLayout mainTitleLayout;
    private AnimationDrawable songIconAnimation;
    private ConfirmDialog noMusicDialog;
    private MiniKroomView miniKroomView;

    private KRoomHandler floatWindow;
    private LiveMenuPopup liveCastMenuPopup;
    private ItemPopupWindow createMenuPopup;

    private DiscoverFragment discoverFragment;
    private NewRecomFragment newRecomFragment;
    private RankFragment rankFragment;
    private LiveFragment liveFragment;
    private LiveCastFragment liveCastFragment;
    private ClanFragment clanFragment;
    private MeFragment meFragment;
    private ArrayList<Fragment> fragments;
    private ArrayList<TabMain> mainTabs;//主页tab
    private ArrayList<TitleLayoutModel> mainTitleModels;
    private ArrayList<TabKtv> ktvTabs;//K歌tab
    private ArrayList<TitleLayoutModel> ktvTitleModels;
    /**
     * Index inside the current tab's title group (not the pager position), set by
     * saveCurrentPageIndex on touch-down or drag start and used by onPageScrolled as the start of
     * the indicator animation.
     */
    private int currentTitleIndex;//用于titlelayout动画

    /**
     * Set from the Boolean carried by event 6203; updateBottomTabDot ORs it with the stored
     * preference flag.
     */
    private boolean showRedDot;//是否显示底部tab圆点

    private CustomMenuView moreMenuView;
    private NoSmoothViewPager viewPager;
    private UserInfo userInfo;
    private RecommendAdManager adManager;
    /**
     * True only while the selected pager page belongs to the K-room group; onPageSelected clears
     * it first and sets it again in that branch. It is one of the gates of checkRadioRoomUpdate.
     */
    private boolean ktvTabSelected;

    /**
     * Set when the my-rooms request goes out and cleared when event 6139 arrives, so a second
     * request cannot start while one is in flight.
     */
    private boolean radioUpdateStarted;
    /**
     * Set at the end of startMainFlow on every path. Until then checkRadioRoomUpdate does nothing
     * and refreshRecommendAd does not refresh.
     */
    private boolean adFinished;

    private NewUserViewModel mainViewModel;
    private LiveRecommendViewModel anchorViewModel = null;

    /**
     * Bound to the main looper so popupCheckTask and its view model call run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private LiveRecommendPopup recommendPopup = null;
    /**
     * Counts one-second ticks of popupCheckTask; cancelPopupCheck resets it to zero.
     */
    private int popupCountdown = 0;
    /**
     * When true, the next tick of popupCheckTask does not post another one, which ends the
     * countdown chain.
     */
    private boolean paused = false;

    /**
     * Ticks once a second until 30 ticks have passed, then decides whether to ask for a guide
     * anchor. Trace: schedulePopupCheck posts at +1 s. Runs 1–30 raise the count from 0 to 30 and
     * each reposts, so the 31st run, about 31 s after scheduling, reaches the check. When the
     * check declines, nothing is reposted and the chain waits for the next schedulePopupCheck.
     */
    private Runnable popupCheckTask = new Runnable() {
        @Override
        public void run() {
            if (popupCountdown < 30) {
                popupCountdown++;
                if (!paused) {
                    // The repost is a fresh method reference rather than popupCheckTask itself, so
                    // removeCallbacks(popupCheckTask) matches only the first post; later ticks end
                    // through the paused check.
                    uiHandler.postDelayed(this::run, 1000);
                }
                return;
            }

            // Rate limit stored in AppPrefs: at most three requests per calendar day, at least an
            // hour apart. Example: the first request of the day stores count 1 at 10:00. A check
            // at 10:40 does nothing, one at 11:05 stores count 2 and requests, and after count 3
            // nothing more is requested that day.
            long lastShowTime = AppPrefs.getInstance().getLiveGuideTime();
            if (TimeFormatUtil.isSameDay(lastShowTime)) {
                int loginCount = AppPrefs.getInstance().getLiveGuideCount();
                // Returns without reposting, so no further checks run until the next
                // schedulePopupCheck.
                if (loginCount >= 3) return;

                long now = System.currentTimeMillis();
                // 3 600 000 ms is one hour. The count is raised when the request is made, whether
                // or not the reply later holds an anchor to show.
                if (now - lastShowTime > 3600_000) { // 1 hour
                    AppPrefs.getInstance().setLiveGuideCount(loginCount + 1);
                    AppPrefs.getInstance().setLiveGuideTime(now);
                    // The reply arrives through the LiveData observed in observeAnchors, which
                    // shows the popup.
                    anchorViewModel.getGuideAnchorInfo();
                }
            } else {
                // First check on a new day: the count restarts at 1 and a request is made at once,
                // without the one-hour spacing.
                long now = System.currentTimeMillis();
                AppPrefs.getInstance().setLiveGuideCount(1);
                AppPrefs.getInstance().setLiveGuideTime(now);
                anchorViewModel.getGuideAnchorInfo();
            }
        }
    };

    /**
     * Builds a one-button confirm dialog whose button only cancels it. The result is also stored
     * in noMusicDialog.
     */
    private ConfirmDialog createNoMusicDialog(String title) {
        noMusicDialog = new ConfirmDialog(this, title);
        noMusicDialog.setTitleGravity(Gravity.CENTER);
        noMusicDialog.setContent(ResourceHelper.getInstance().getString(R.string.no_music_background_content));
        noMusicDialog.hideNegativeButton();
        noMusicDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), (dialog, which) -> dialog.cancel());
        return noMusicDialog;
    }

    /**
     * Only a DiscoverFragment at the newly selected position is told to record its start time;
     * other page types are ignored.
     */
    private void notifyDiscoverSelected(int index) {
        Fragment frag = fragments.get(index);
        if (frag instanceof DiscoverFragment) {
            DiscoverFragment discoverFrag = (DiscoverFragment) frag;
            discoverFrag.recordStartTime();
        }
    }

    /**
     * Consumes a pending launch target stored on the application object. When the stored name is
     * another activity, both stored values are cleared, that activity is launched and true is
     * returned. A null name, or one naming MainActivity, returns false and leaves the stored
     * values for the delayed launch in onCreate.
     */
    private boolean handleLaunchRedirect() {
        String activityName = HSingApplication.getInstance().getPendingActivityName();
        Intent intent = HSingApplication.getInstance().getPendingIntent();
        // A missing pending intent becomes an empty Intent, so launchByName receives a non-null
        // intent.
        if (intent == null) {
            intent = new Intent();
        }
        if (activityName != null && !activityName.equals(MainActivity.class.getName())) {
            HSingApplication.getInstance().setPendingActivityName(null);
            HSingApplication.getInstance().setPendingIntent(null);
            ActivityLauncher.launchByName(this, activityName, intent);
            return true;
        }

        return false;
    }

    /**
     * The dialog is built once, on the first call, so later calls keep the first title passed in;
     * it is shown only when not already on screen.
     */
    public void showNoMusicDialog(String songName) {
        if (noMusicDialog == null) {
            noMusicDialog = createNoMusicDialog(songName);
        }
        if (!noMusicDialog.isShowing()) {
            noMusicDialog.show();
        }
    }

    /**
     * Saves the title-group index on each touch-down so onPageScrolled has a starting index before
     * a swipe moves the pager; the event still goes through the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            saveCurrentPageIndex();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Order matters here. The view models must exist before observeAnchors and checkAdsThenStart,
     * because startMainFlow may run synchronously. setupBottomTabs must build mainTabs, ktvTabs,
     * viewPager and fragments before any later code, such as onNewIntent or onPause, indexes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginEventDispatcher.getInstance().addListener(this);
        // Inflated without a parent and kept as rootView; showAdOrStart makes it visible once
        // there is no ad to wait for or an ad has been shown.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(rootView);
        ToolbarHelper.setPlainTitle(getToolbar(), this, "");
        hideToolbarLine();
        // Both stored ad timestamps are reset to 0 on each creation of this activity.
        SettingsStore.getInstance().putLong("key_timestamp_in_radio_ads", 0);
        SettingsStore.getInstance().putLong("key_timestamp_in_kroom_ads", 0);
        FirebaseEvents.INSTANCE.fetchRemoteConfig();
        mainViewModel = new ViewModelProvider(this).get(NewUserViewModel.class);
        userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        observeAnchors();
        checkAdsThenStart();

        registerListeners();
        setupBottomTabs();

        Intent intent = getIntent();
        // Set by the launching screen when a portrait upload is wanted; it triggers a base-info
        // refresh after a network check.
        if (intent.getBooleanExtra("need_upload_portrait", false)) {
            BaseInfoManager.getInstance().checkNetworkAndRefresh();
        }

        ReportUtil.prepare();
        ActivityListManager.getInstance().requestActivityList(1, 0);
        CarResourceManager.getInstance().loadActiveCars();
        StoreApi.getInstance().getItemListByType(1);
        StoreApi.getInstance().getMyItems(1);
        ThreadPoolManager.getInstance().executeLong(new FetchAdsTask());
        WorksDiskCache.getInstance().trimCacheAsync();
        UpdateUtil.getInstance().resumeCheck(this);
        RoomManager.getInstance().setLiveEnabled(true);
        RoomManager.getInstance().setLiveEnabled(false);
        GiftManager.getInstance().requestLiveGiftList(0);
        EmojiUtil.requestEmojiBags(RoomRouter.getMode() == 1);
        MsgNotifyManager.getInstance().requestMsgButton();
        PendingValidator.Companion.getInstance().requestConfig();
        // Registers for playback callbacks only if the media service already exists; onDestroy
        // removes the listener under the same null check.
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.addPlayerListener(this);
        }

        floatWindow = KRoomHandler.getInstance();
        // extra_show_mini is put on the intent when event 3902 restarts this activity, and carries
        // whether the mini room popup was showing.
        setupMiniKroom(intent.getBooleanExtra("extra_show_mini", false));
        AvatarFrameManager.getInstance().requestUsingFrame();
        SignInManager.getInstance().getSignInTask(null);
        FamilyRequests.getInstance().getUidFamily();

        CacheCleaner cacheCleaner = new CacheCleaner();
        cacheCleaner.clean();

        ReportUtil.trackOpenApp(R.string.se_open_app, R.string.sec_open_app);

        // A pending target naming MainActivity itself with a key_posn_0 extra is not consumed by
        // handleLaunchRedirect; it is launched here after 3500 ms. onNewIntent reads
        // key_posn_0/1/2 to pick the bottom tab, segment and inner tab.
        if (HSingApplication.getInstance().getPendingActivityName() != null && HSingApplication.getInstance().getPendingIntent() != null && HSingApplication.getInstance().getPendingActivityName().equals(MainActivity.class.getName()) && HSingApplication.getInstance().getPendingIntent().getIntExtra("key_posn_0", -1) != -1) {
            // The pending values are read again when the delay ends, so the launch uses whatever
            // the application holds at that moment, and they are cleared only after launching.
            rootView.postDelayed(() -> {
                ActivityLauncher.launchByName(MainActivity.this, HSingApplication.getInstance().getPendingActivityName(), HSingApplication.getInstance().getPendingIntent());
                HSingApplication.getInstance().setPendingActivityName(null);
                HSingApplication.getInstance().setPendingIntent(null);
            }, 3500);
        }

        // Material prefetch runs here only when already logged in; later logins trigger it again
        // through handleLoginEvent.
        if (ProtoInterface.getInstance().isLogined()) {
            MaterialResManager.INSTANCE.prefetch();
        }
    }

    /**
     * Builds the pager pages in the order the index arithmetic relies on: one page per mainTabs
     * entry with mId 1, 2 or 3, one per ktvTabs entry with a known id, then song library, messages
     * and me. Example: 3 home and 2 K-room tabs give song library at 5, messages at 6 and me at 7.
     * A TabMain with any other mId adds no page and shifts every later position.
     */
    private void setupFragments() {

        boolean b = false;
        // b is passed to NewRecomFragment. It is true when the stored RefreshTime is less than a
        // day old; otherwise RefreshTime is set to now and b is false. Example: 30 h ago gives 108
        // 000 000 / 86 400 000 = 1, so b is false; 20 h ago gives 0, so b is true. A first run,
        // with 0 stored, gives false.
        long lastRefreshTime = AppPrefs.getInstance().getLong("RefreshTime", 0);
        long nowMillis = System.currentTimeMillis();
        if ((nowMillis - lastRefreshTime) / (24*60*60*1000) >= 1) {
            b = false;
            AppPrefs.getInstance().putLong("RefreshTime", System.currentTimeMillis());
        } else {
            b = true;
        }
        viewPager = findViewById(R.id.main_view_pager);
        fragments = new ArrayList<Fragment>();
        for (TabMain item : mainTabs) {
            switch (item.mId) {
                case 1:
                    // For mId 1 the segment id is forced to home_discover; other entries keep the
                    // id that came from the config.
                    item.mSegGroupId = R.id.home_discover;
                    discoverFragment = new DiscoverFragment();
                    fragments.add(discoverFragment);
                    break;
                case 2:
                    newRecomFragment = NewRecomFragment.newInstance(b);
                    fragments.add(newRecomFragment);
                    break;
                case 3:
                    rankFragment = new RankFragment();
                    fragments.add(rankFragment);
                    break;
            }
        }
        // Matches by segment view id rather than mId, so the K-room pages follow the order in
        // which setupTitleLayouts added the tabs.
        for (TabKtv item : ktvTabs) {
            switch (item.mSegGroupId) {
                case R.id.ktv_live:
                    liveFragment = new LiveFragment();
                    fragments.add(liveFragment);
                    break;
                case R.id.ktv_clan:
                    clanFragment = new ClanFragment();
                    fragments.add(clanFragment);
                    break;
                case R.id.ktv_live_cast:
                    liveCastFragment = new LiveCastFragment();
                    fragments.add(liveCastFragment);
                    break;
            }
        }

        SongLibraryHomeFragment songListFragment = new SongLibraryHomeFragment();
        fragments.add(songListFragment);
        NewMsgListFragment msgFragment = new NewMsgListFragment();
        fragments.add(msgFragment);
        meFragment = new MeFragment();
        // The profile callback replaces userInfo, and the toolbar background is redrawn only when
        // the Me tab (4) is the current tab.
        meFragment.setCallback(new ObjectCallback() {
            @Override
            public void onResult(Object object) {
                userInfo = (UserInfo) object;
                if (currentTab == 4) {
                    applyMineBackground();
                }
            }
        });
        fragments.add(meFragment);
        RtlFragmentPagerAdapter adapter = new RtlFragmentPagerAdapter(
                getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(MainActivity.this);
        // With the limit equal to the page count every fragment stays alive, so the activity
        // signals visibility itself through onVisible/onInvisible in onPageSelected, onResume and
        // onPause.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * live guide
     */
    private void observeAnchors() {
        // Observes anchors requested by popupCheckTask, bound to this activity's lifecycle.
        anchorViewModel = new ViewModelProvider(this).get(LiveRecommendViewModel.class);
        anchorViewModel.getAnchorsLiveData().observe(this, new Observer<Anchors>() {
            @Override
            public void onChanged(Anchors anchors) {
                // A null or empty reply shows nothing, and only the first anchor of a list is
                // shown.
                if (anchors == null || anchors.getAnchors() == null || anchors.getAnchors().size() <= 0)
                    return;
                Anchor anchor = anchors.getAnchors().get(0);
                showAnchorRecommendPopup(anchor);
            }
        });
    }

    /**
     * Attaches the shared mini room view to this activity. With showMini it goes to the overlay
     * permission check; otherwise it is hidden.
     */
    private void setupMiniKroom(boolean showMini) {
        miniKroomView = MiniKroomView.getInstance();
        miniKroomView.attach(MainActivity.this);
        if (showMini) {
            miniKroomView.checkOverlayPermission();
        } else {
            miniKroomView.hideView();
        }
    }

    /**
     * Builds both segmented title bars. The home titles come from the config tabs and the K-room
     * titles from build and config flags; each TitleLayoutModel carries the tab's view id, which
     * later code matches against selectedMainTabId and selectedKtvTabId.
     */
    private void setupTitleLayouts() {
        //主页title titles
        mainTabs = new ArrayList<>();
        // mainTabs must not end up empty, because get(0) below reads the first entry as the
        // default selection.
        mainTabs.addAll(ReportUtil.getConfig().tabs);
        mainTitleModels = new ArrayList<>();
        // The first tab is the default, but a home_recom tab anywhere in the list overrides it.
        selectedMainTabId = mainTabs.get(0).mSegGroupId;
        for (int i = 0, size = mainTabs.size(); i < size; i++) {
            TabMain item = mainTabs.get(i);
            if (item.mSegGroupId == R.id.home_recom) {
                selectedMainTabId = R.id.home_recom;
            }
            mainTitleModels.add(new TitleLayoutModel(item.mTitle, item.mSegGroupId));
        }
        mainTitleLayout = (SegmentedTitleLayout) LayoutInflater.from(this).inflate(R.layout.segmented_title_layout, null, false);
        mainTitleLayout.setTitles(mainTitleModels, 0, selectedMainTabId);
        mainTitleLayout.initIndicator();
        mainTitleLayout.setIsSelectedBold(false);
        mainTitleLayout.setCheckedChangedCallback(this);

        //K歌title titles
        ktvTabs = new ArrayList<>();
        // The live tab is added unconditionally, so ktvTabs holds at least one entry and get(0) is
        // valid.
        ktvTabs.add(new TabKtv(HSingApplication.getResString(R.string.live_room), R.id.ktv_live));
        selectedKtvTabId = ktvTabs.get(0).mSegGroupId;
        // Example: with the live feature on, live cast first and clan enabled, ktvTabs is [live,
        // live_cast, clan] and the default is live_cast, pager position mainTabs.size() + 1.
        if (ReportUtil.getConfig().liveFeatureOn) {
            ktvTabs.add(new TabKtv(HSingApplication.getResString(R.string.live_cast_room), R.id.ktv_live_cast));
            if (BuildFlavor.isLiveCastFirst()) {
                selectedKtvTabId = ktvTabs.get(1).mSegGroupId;
            }
        }
        if (BuildFlavor.isClanEnabled()) {
            ktvTabs.add(new TabKtv(HSingApplication.getResString(R.string.clan), R.id.ktv_clan));
        }
        ktvTitleModels = new ArrayList<>();
        for (int i = 0, size = ktvTabs.size(); i < size; i++) {
            TabKtv item = ktvTabs.get(i);
            ktvTitleModels.add(new TitleLayoutModel(item.mTitle, item.mSegGroupId));
        }
        ktvTitleLayout = (SegmentedTitleLayout) LayoutInflater.from(this).inflate(R.layout.segmented_title_layout, null, false);
        ktvTitleLayout.setTitles(ktvTitleModels, 0, selectedKtvTabId);
        ktvTitleLayout.initIndicator();
        ktvTitleLayout.setIsSelectedBold(false);
        ktvTitleLayout.setCheckedChangedCallback(this);

        // Init segmented title's scrollView
        ktvScrollView = new HorizontalScrollView(getApplicationContext());
        // The K-room titles sit inside a horizontal scroll view without a scrollbar;
        // onPageSelected scrolls it so the selected title stays in view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ktvScrollView.setLayoutParams(params);
        ktvScrollView.setHorizontalScrollBarEnabled(false);
        ktvScrollView.addView(ktvTitleLayout);
    }

    /**
     * Setup order: setupTitleLayouts fills mainTabs and ktvTabs, which setupFragments needs to
     * build the pages, and selectMainTab needs both plus the adapter.
     */
    private void setupBottomTabs() {
        setupTitleLayouts();
        bottomTab = findViewById(R.id.activity_main_bottom_tab);
        bottomTab.setMarginIndex(-1);
        bottomTab.setCenterBigIndex(2);
        bottomTab.setSVGAAnimation(true);
        ShadowLayout shadowLayout = findViewById(R.id.rl_bottom_tab);
        // Corner radius of 17 dp converted to pixels; the array uses it for the first four entries
        // and 0 for the rest.
        float radius = ScreenUtil.dpToPx(17);
        float[] cornerRadius = {radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        ShadowConfig shadowConfig = shadowLayout.getShadowConfig();
        shadowConfig.setShadowRadius(1, 27f);
        shadowConfig.setShadowColor(HSingApplication.getResColor(R.color.color_0f000000));
        shadowConfig.setShadowSpread(1, 19f);
        shadowConfig.setOffsetX(1, 0f);
        shadowConfig.setOffsetY(1, -2f);
        shadowConfig.setCornerRadii(cornerRadius);
        shadowConfig.setShowLeft(false);
        shadowConfig.setShowTop(true);
        shadowConfig.setShowRight(false);
        shadowConfig.setShowBottom(false);
        shadowConfig.commit();
        BottomTabAdapter adapter = new BottomTabAdapter();
        bottomTab.setAdapter(adapter);
        bottomTab.setOnTabClickListener(this);
        setupFragments();

        // The sing button is hidden here. Its click handler saves whether the mini room popup is
        // showing into the application's static flag before opening the song library.
        ImageView sing = findViewById(R.id.main_bottom_sing);
        sing.setVisibility(View.GONE);
        sing.setOnClickListener(v -> {
            HSingApplication.miniKroomShowing = miniKroomView.isPopupShowing();
            startActivity(new Intent(MainActivity.this, SongLibraryActivity.class));
            overridePendingTransition(R.anim.act_bottom2top_enter, R.anim.act_top_exit);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The bottom badge state is set first, then tab currentTab (0 at this point) is applied,
        // which also sets up the toolbar title.
        updateBottomTabDot();
        selectMainTab(currentTab);
    }

    /**
     * Requests the user's rooms once the result has not yet been persisted, no request is in
     * flight, a K-room page is selected and startMainFlow has finished. It is called both from
     * startMainFlow and from onPageSelected, so whichever condition comes true last triggers it.
     * The reply arrives as event 6139.
     */
    private void checkRadioRoomUpdate() {
        if (AppPrefs
                .getInstance()
                .getBoolean("key_radio_room_update", false)) {
            return;
        }

        // Each of the three conditions, when it fails, leaves the flags unchanged, so a later call
        // can still start the request.
        if (radioUpdateStarted || !ktvTabSelected || !adFinished)
            return;

        radioUpdateStarted = true;
        RoomManager.getInstance().requestMyRoomsV3();
    }

    /**
     * Stops the countdown and forgets the popup reference without dismissing it. pause decides
     * whether a tick that is already pending will post another one.
     */
    private void cancelPopupCheck(boolean pause) {
        paused = pause;
        recommendPopup = null;
        popupCountdown = 0;
        uiHandler.removeCallbacks(popupCheckTask);
    }

    @Override
    public void onTabClick(int tabIndex) {
        selectMainTab(tabIndex);
    }

    /**
     * 按下对应tab执行对应选中逻辑
     *
     * @param tabIndex
     */
    private void selectMainTab(int tabIndex) {
        // Applies the toolbar for the tab, then moves the pager. Example with 3 home and 2 K-room
        // tabs: tab 2 goes to position 5, tab 3 to 6, tab 4 to 7. Tab 1 with the second K-room id
        // selected goes to 3 + 1 = 4. A changed pager item leads to onPageSelected, which applies
        // the title bar and bottom tab again.
        applyTabTitleBar(tabIndex);
        switch (tabIndex) {
            case 0:
                // If selectedMainTabId matches no entry, the pager is not moved.
                for (int i = 0, size = mainTabs.size(); i < size; i++) {
                    TabMain item = mainTabs.get(i);
                    if (selectedMainTabId == item.mSegGroupId) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
                showSongGuide();
                break;
            case 1:
                for (int i = 0, size = ktvTabs.size(); i < size; i++) {
                    TabKtv item = ktvTabs.get(i);
                    if (selectedKtvTabId == item.mSegGroupId) {
                        viewPager.setCurrentItem(mainTabs.size() + i);
                        break;
                    }
                }
                showKtvGuide();
                break;
            case 2:
                viewPager.setCurrentItem(mainTabs.size() + ktvTabs.size());
                break;
            case 3:
                viewPager.setCurrentItem(mainTabs.size() + ktvTabs.size() + 1);
                break;
            case 4:
                viewPager.setCurrentItem(mainTabs.size() + ktvTabs.size() + 2);
                // Opening the Me tab re-evaluates its badge, which also clears the stored red-dot
                // flag when the badge is shown.
                updateBottomTabDot();
                break;
            default:
                break;
        }
    }

    /**
     * Records currentTab and swaps the toolbar's title view: the segmented layouts for tabs 0 and
     * 1, a styled text title for 2–4. Indices outside 0–4 only record currentTab and realign the
     * title.
     */
    private void applyTabTitleBar(int tabIndex) {
        currentTab = tabIndex;
        switch (tabIndex) {
            case 0:
                StatusBarUtils.setStatusBarLight(getWindow(), true);
                ToolbarHelper.setCustomTitleView(getToolbar(), this, mainTitleLayout, null, null);
                getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
                break;
            case 1:
                StatusBarUtils.setStatusBarLight(getWindow(), true);
                ToolbarHelper.setCustomTitleView(getToolbar(), this, ktvScrollView, null, null);
                getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
                break;
            case 2:
                ToolbarHelper.setStyledTitle(getToolbar(), this,
                        ResourceHelper.getInstance().getString(R.string.song_library), R.style.BlackTitleStyle5);
                StatusBarUtils.setStatusBarLight(getWindow(), true);
                getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
                break;
            case 3:
                ToolbarHelper.setStyledTitle(getToolbar(), this,
                        ResourceHelper.getInstance().getString(R.string.news), R.style.BlackTitleStyle5);
                StatusBarUtils.setStatusBarLight(getWindow(), true);
                getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
                break;
            case 4:
                ToolbarHelper.setStyledTitle(getToolbar(), this,
                        ResourceHelper.getInstance().getString(R.string.mine), R.style.BlackTitleStyle5);
                StatusBarUtils.setStatusBarLight(getWindow(), true);
                applyMineBackground();
                break;
            default:
                break;
        }
        // Runs after each case so the new title view is aligned to the start edge.
        ToolbarHelper.alignTitleStart(getToolbar());
    }

    /**
     * A VIP user (mIsVip == 1) gets a drawable background; everyone else, including a null
     * userInfo, gets the plain color.
     */
    private void applyMineBackground() {
        //vip设置专用背景
        if (userInfo != null && userInfo.mIsVip == 1) {
            getToolbar().setBackground(getResources().getDrawable(
                    R.drawable.bg_user_center_member_special_top));
        } else {
            getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
        }
    }

    /**
     * An ad is shown only when no redirect was launched, the user has not purchased, the
     * brief-info screen is not needed and the launching intent set extra_is_show_ad. Without an
     * ad, startMainFlow runs at once.
     */
    private void showAdOrStart(boolean showSplash) {
        boolean hasRedirect = handleLaunchRedirect();
        boolean shouldShowAd = !hasRedirect && !HSingApplication.getInstance().isPurchased() && !showSplash && getIntent().getBooleanExtra("extra_is_show_ad", false);

        if (shouldShowAd) {
            // In the ad path startMainFlow runs from onNoAds or onAdDismissed, and the root view
            // is made visible from onNoAds or onAdShown.
            AdsManager.getInstance().showAds(MainActivity.this, new AdsManager.AdsCallback() {
                @Override
                public void onNoAds() {
                    startMainFlow();
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdShown() {
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdDismissed() {
                    startMainFlow();
                }
            });
        } else {
            startMainFlow();
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the stored need-brief-info flag even when the flavor disables the screen, so in that
     * case no screen opens but showAdOrStart still skips the ad.
     */
    private boolean checkBriefInfo() {
        boolean showSplash = AppPrefs.getInstance().needBriefInfo();

        if (showSplash && BuildFlavor.isBriefInfoEnabled()) {
            Intent intent = new Intent(MainActivity.this,
                    SetBriefInfoActivity.class);
            startActivity(intent);
        }

        return showSplash;
    }

    /**
     * Runs on each resume. A busy guide shows the gift dialog built with 4; otherwise a gift
     * counter of exactly 14 shows the one built with 14.
     */
    private void showSystemDialogs() {
        if (GuideManager.getInstance().isGuideBusy()) {
            GreenhandGiftDialog dialog = new GreenhandGiftDialog(this, 4);
            dialog.show();
        } else if (GuideManager.getInstance().getGiftCounter() == 14) {
            GreenhandGiftDialog dialog = new GreenhandGiftDialog(this, 14);
            dialog.show();
        }
    }

    /**
     * Shows the K-room guide overlay only while the key_guide_ktv preference is true.
     */
    private void showKtvGuide() {
        boolean showGuide = AppPrefs
                .getInstance()
                .getBoolean("key_guide_ktv", false);
        if (showGuide) {
            GuideKTVLayout layout = (GuideKTVLayout) findViewById(R.id.guide_ktv_layout);
            layout.show();
        }
    }

    private void showSongGuide() {
        boolean showGuide = AppPrefs
                .getInstance()
                .getBoolean("key_guide_song", false);
        // The song guide waits while the language guide flag is set; event 525 shows the language
        // dialog in that case instead.
        showGuide = showGuide && !AppPrefs
                .getInstance()
                .getBoolean("key_guide_lang", false);
        if (showGuide) {
            GuideSongLayout layout = (GuideSongLayout) findViewById(R.id.guide_song_layout);
            layout.show();
        }
    }

    /**
     * Back sends the task to the background rather than finishing this activity.
     */
    @Override
    public void onBackPressed() {
        moveToBack();
    }

    @Override
    public void onPopupItemClick(View view, int position) {
        switch (position) {
            case 1:
                ActivityLauncher.launch(this, new Intent(this, SearchFriendActivity.class));
                break;
            case 2: {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "LIVE-点击创建K歌房");
                ReportUtil.trackAppClick(eventProperties);
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                // The payType from the config is appended directly to the end of the create-K-room
                // URL.
                intent.putExtra("base_webview_url", UrlConfig.createKtvUrl + ReportUtil.getConfig().payType);
                ActivityLauncher.launch(this, intent);
                overridePendingTransition(R.anim.act_bottom2top_enter, R.anim.push_down_out);
            }
            break;
            case 3:
                ActivityLauncher.launch(this, new Intent(this, FeedbackIdeaActivity.class));
                break;
            case 4: {
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.copyright_statement));
                intent.putExtra("base_webview_url", UrlConfig.declarationUrl);
                ActivityLauncher.launch(this, intent);
            }
            break;
            case 5: {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "点击创建语聊房");
                ReportUtil.trackAppClick(eventProperties);
                ActivityLauncher.launch(this, new Intent(this, RadioLiveCreateActivity.class));
                overridePendingTransition(R.anim.act_bottom2top_enter, R.anim.push_down_out);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles taps on the custom toolbar menu view; onPrepareOptionsMenu sets each of these views
     * to GONE.
     */
    @Override
    public void onMenuItemClick(int itemId) {
        switch (itemId) {
            case R.id.menu_add_friends: {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "讯息-点击找歌友");
                ReportUtil.trackAppClick(eventProperties);
                ActivityLauncher.launch(this,
                        new Intent(this, SearchFriendActivity.class));
            }
            break;

            case R.id.menu_friends:
                ActivityLauncher.launch(this,
                        new Intent(this, ContactsFriendsActivity.class));
                break;
            case R.id.menu_main_search:
            {
                Intent intent = new Intent(this, SearchKRoomActivity.class);
                startActivity(intent);

                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "LIVE-点击搜索按钮");
                ReportUtil.trackAppClick(eventProperties);
            }
                break;
            case R.id.menu_main_search_clan:
                startActivity(new Intent(this, SearchClanActivity.class));
                break;
            case R.id.menu_main_search_live_room: {
                Intent intent = new Intent(this, LiveRoomSearchActivity.class);
                startActivity(intent);

                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "LIVE-点击搜索按钮");
                ReportUtil.trackAppClick(eventProperties);
            }
            break;
            case R.id.menu_main_search_song_library:
                ActivityLauncher.launch(this, new Intent(this, SearchActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.menu_main_song:
            {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "首页发现-点击右上角播放中按钮");
                ReportUtil.trackAppClick(eventProperties);

                // With a song loaded, the player screen is opened through a broadcast; without
                // one, the no-music dialog is shown.
                MediaService service = HSingApplication.getInstance().getMediaService();
                if (service != null && service.hasPlayingSong()) {
                    sendBroadcast(new Intent(MediaService.MusicReceiver.actionStartActivity));
                } else {
                    showNoMusicDialog(ResourceHelper.getInstance().getString(R.string.no_music_background_title));
                }
            }
                break;
            case R.id.menu_main_live_cast:
                // The live-cast popup is created once and toggled, anchored to the create button's
                // view.
                if (liveCastMenuPopup == null) {
                    liveCastMenuPopup = new LiveMenuPopup(this);
                }
                View anchorView = findViewById(R.id.menu_main_create);
                liveCastMenuPopup.toggle(anchorView);
                break;
            case R.id.menu_main_create:
            {
                // the menu of creates and more: each row reaches onPopupItemClick by its position (2 a K-room, 5 a radio room)
                if (createMenuPopup == null) {
                    createMenuPopup = new ItemPopupWindow(this, this, ResourceHelper.getInstance().getString(R.string.find_friend),
                            ResourceHelper.getInstance().getString(R.string.create_kroom), ResourceHelper.getInstance().getString(R.string.feedback),
                            ResourceHelper.getInstance().getString(R.string.copyright_statement), ResourceHelper.getInstance().getString(R.string.create_radio_live));
                }
                createMenuPopup.showAsDropDown(findViewById(R.id.menu_main_create));
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("click_content", "LIVE-点击添加");
                ReportUtil.trackAppClick(eventProperties);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The menu and its custom view are built once. Each call then re-reads the animation from
     * menu_main_song's background, stopping the previous one first so no stale animation keeps
     * running.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (moreMenuView == null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            moreMenuView = ToolbarHelper.addMenuView(getToolbar(), menu, this);
        }
        if (songIconAnimation != null) {
            songIconAnimation.stop();
        }
        View menuSong = moreMenuView.findViewById(R.id.menu_main_song);
        songIconAnimation = (AnimationDrawable) menuSong.getBackground();
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null && service.isPlaying() && songIconAnimation != null) {
            // The animation starts only when the service exists and is playing, and it is started
            // later through bottomTab.post rather than inline.
            bottomTab.post(() -> songIconAnimation.start());
        }
        return true;
    }

    /**
     * Hides every toolbar menu view each time the menu is prepared; moreMenuView must already
     * exist, which onCreateOptionsMenu provides.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        moreMenuView.findViewById(R.id.menu_friends).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_add_friends).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_search).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_search_clan).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_search_song_library).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_search_live_room).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_create).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_song).setVisibility(View.GONE);
        moreMenuView.findViewById(R.id.menu_main_live_cast).setVisibility(View.GONE);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stops the popup countdown with pause set, so no tick reposts, and stops the song icon
     * animation. It then reports scroll depth for some page types and tells the current page it is
     * invisible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelPopupCheck(true);
        if (songIconAnimation != null) {
            songIconAnimation.stop();
        }
        // The current page is looked up by pager position in fragments, which relies on the two
        // lists having the same order.
        int current = viewPager.getCurrentItem();
        Fragment currentFragment = fragments.get(current);
        // The discovery depth report is sent only when the recommend page's current module name
        // equals the localized "discovery" string.
        if (currentFragment == newRecomFragment) {
            if (newRecomFragment.getCurrentModule() != null && newRecomFragment.getCurrentModule().getModuleName().equals(HSingApplication.getResString(R.string.discovery))) {
                int scrollPositionTotal = newRecomFragment.getCurrentItemCount();
                HashMap<String, String> params = new HashMap<>();
                params.put("scroll_num", scrollPositionTotal + "");
                params.put("$screen_name", "首页发现-发现-滑屏深度");
                ReportUtil.trackScreenView(params);
            }
        } else if (currentFragment == rankFragment) {
            rankFragment.refreshCurrentRank();
        }
        else if(currentFragment instanceof LiveKRoomFragment){
            LiveKRoomFragment liveKRoomFragment = (LiveKRoomFragment) currentFragment;
            liveKRoomFragment.reportScrollDepth();
        }else if(currentFragment instanceof LiveRecomFragment){
            LiveRecomFragment liveRecomFragment = (LiveRecomFragment) currentFragment;
            liveRecomFragment.reportScrollDepth();
        }

        // Only the five page types checked here receive onInvisible; other pages get no visibility
        // call.
        if (currentFragment instanceof NewRecomFragment) {
            NewRecomFragment newRecomFragment = (NewRecomFragment) currentFragment;
            newRecomFragment.onInvisible();
        } else if (currentFragment instanceof DiscoverFragment) {
            DiscoverFragment discoverFragment = (DiscoverFragment) currentFragment;
            discoverFragment.onInvisible();
        } else if (currentFragment instanceof RankFragment) {
            RankFragment rankFragment = (RankFragment) currentFragment;
            rankFragment.onInvisible();
        } else if (currentFragment instanceof LiveFragment) {
            LiveFragment liveFragment = (LiveFragment) currentFragment;
            liveFragment.onInvisible();
        }else if (currentFragment instanceof ClanFragment) {
            ClanFragment clanFragment = (ClanFragment) currentFragment;
            clanFragment.onInvisible();
        }
    }

    /**
     * Refreshes the cached user, restarts the popup countdown, recounts unread sessions off the
     * main thread, shows a pending IM toast, refreshes the recommend ad once startup has finished,
     * shows system dialogs and finally marks the current page visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        schedulePopupCheck();
        refreshUnreadBadge();

        ImToast lastMsg = IMEventDispatcher.getInstance().getPendingToast();
        IMEventDispatcher.getInstance().showToast(lastMsg, false);

        refreshRecommendAd();

        showSystemDialogs();

        // The visibility call is wrapped so an exception from the lookup or the fragment is only
        // printed and does not break resume.
        try {
            int current = viewPager.getCurrentItem();
            Fragment currentFragment = fragments.get(current);
            if (currentFragment instanceof NewRecomFragment) {
                NewRecomFragment newRecomFragment = (NewRecomFragment) currentFragment;
                newRecomFragment.onVisible();
            } else if (currentFragment instanceof DiscoverFragment) {
                DiscoverFragment discoverFragment = (DiscoverFragment) currentFragment;
                discoverFragment.onVisible();
            } else if (currentFragment instanceof RankFragment) {
                RankFragment rankFragment = (RankFragment) currentFragment;
                rankFragment.onVisible();
            } else if (currentFragment instanceof LiveFragment) {
                LiveFragment liveFragment = (LiveFragment) currentFragment;
                liveFragment.onVisible();
            }else if (currentFragment instanceof ClanFragment) {
                ClanFragment clanFragment = (ClanFragment) currentFragment;
                clanFragment.onVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On regaining focus the song icon animation follows the service's playing state; without a
     * service it is stopped.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            MediaService service = HSingApplication.getInstance().getMediaService();
            if (service != null && service.isPlaying()) {
                if (songIconAnimation != null) {
                    songIconAnimation.start();
                }
            } else {
                if (songIconAnimation != null) {
                    songIconAnimation.stop();
                }
            }
        }
    }

    /**
     * The ad manager is created on the first resume, but refresh waits until adFinished is set.
     */
    private void refreshRecommendAd() {
        if (adManager == null) {
            adManager = new RecommendAdManager(this);
        }
        if (adFinished) {
            adManager.refresh();
        }
    }

    private void checkAdsThenStart() {
        boolean showSplash = checkBriefInfo();
        showAdOrStart(showSplash);
    }

    /**
     * When a new-user check is due, the result decides the path: null or true finishes at once,
     * while false first shows the sign-in dialog and finishes when it closes. Finishing means
     * setting adFinished and trying the radio room check.
     */
    private void startMainFlow() {
        if (AppPrefs.getInstance().shouldCheckNewUser()) {
            mainViewModel.getNewUser(1);
            // The observer is tied to this activity's lifecycle and reacts to each value the view
            // model publishes.
            mainViewModel.getNewUserResult().observe(this, newUser -> {
                if (newUser == null || newUser) {
                    adFinished = true;
                    checkRadioRoomUpdate();
                    return;
                }

                SignInManager.getInstance().showSignInDialog(MainActivity.this,
                        new SignInManager.SignInDialogListener() {
                            @Override
                            public void onClose() {
                                adFinished = true;
                                checkRadioRoomUpdate();
                            }
                        });
            });
        } else {
            adFinished = true;
            checkRadioRoomUpdate();
        }
    }

    /**
     * Home segment ids move the pager only when the selection changes. K-room ids, and any other
     * id below 100, go through selectKtvTabById.
     */
    @Override
    public void onTabChecked(int checkedId) {
        switch (checkedId) {
            case R.id.home_discover://发现
            case R.id.home_list://排行
            case R.id.home_recom://推荐
                if (selectedMainTabId != checkedId) {
                    selectedMainTabId = checkedId;
                    for (int i = 0, size = mainTabs.size(); i < size; i++) {
                        TabMain item = mainTabs.get(i);
                        if (selectedMainTabId == item.mSegGroupId) {
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }
                break;
            case R.id.ktv_live://直播
            case R.id.ktv_live_cast://语聊
            case R.id.ktv_clan:
                selectKtvTabById(checkedId);
                break;
            default:
                if (checkedId < 100) {
                    selectKtvTabById(checkedId);
                }
                break;
        }
    }

    /**
     * Maps a K-room tab id to pager position mainTabs.size() + i. An unchanged id, or one not in
     * ktvTabs, leaves the pager alone, but an unknown id is still stored.
     */
    private void selectKtvTabById(int tabId) {
        if (selectedKtvTabId != tabId) {
            selectedKtvTabId = tabId;
            for (int i = 0, size = ktvTabs.size(); i < size; i++) {
                TabKtv item = ktvTabs.get(i);
                if (selectedKtvTabId == item.mSegGroupId) {
                    viewPager.setCurrentItem(mainTabs.size() + i);
                    break;
                }
            }
        }
    }

    /**
     * The Me badge (bottom tab 4) shows when the stored flag or showRedDot is set. Showing it
     * clears the stored flag, so later calls depend only on showRedDot. Example: stored true,
     * showRedDot false shows the badge now and hides it on the next call.
     */
    private void updateBottomTabDot() {
        boolean visible = AppPrefs.getInstance().hasMeRedDot()
                || showRedDot;
        if (visible) {
            bottomTab.setBadgeVisible(true, 4);
            AppPrefs.getInstance().setMeRedDot(false);
        } else {
            bottomTab.setBadgeVisible(false, 4);
        }
    }

    /**
     * Shows the Me badge without touching either flag, so the next updateBottomTabDot can hide it
     * again.
     */
    private void showBottomTabDot() {
        bottomTab.setBadgeVisible(true, 4);
    }

    /**
     * Subscribes to the song friends and session managers and to these EventBus types; onDestroy
     * removes all three subscriptions.
     */
    private void registerListeners() {
        SongFriendsManager.getInstance(getApplicationContext()).addListener(this);
        SessionManager.getInstance(getApplicationContext()).addListener(this);
        int[] types = new int[]{
                5002,
                10109,
                6203,
                5001,
                525,
                5004,
                8001,
                8003,
                8004,
                3902,
                6139
        };
        EventBus.getInstance().register(this, types);
    }

    /**
     * Dispatches the subscribed EventBus messages by type; messages arriving while the activity is
     * finishing are dropped.
     */
    @Override
    public void onEvent(EventMessage msg) {
        if (isFinishing()) {
            return;
        }
        switch (msg.eventType) {
            // Reloads the config, closes the mini room and replaces this activity with a new
            // instance. Because setupTitleLayouts reads ReportUtil.getConfig(), the new instance
            // rebuilds its tabs from the reloaded config.
            case 3902:
                ReportUtil.reloadConfig();
                miniKroomView.closeRoom();
                //需要mini直播间，直播界面重启
                Intent intent = new Intent(HSingApplication.getInstance(),MainActivity.class);
                // The popup state is read after closeRoom, and the new instance passes it to
                // setupMiniKroom.
                intent.putExtra("extra_show_mini", miniKroomView.isPopupShowing());
                finish();
                ActivityLauncher.launch(HSingApplication.getInstance(), intent);
                break;
            case 5001:
                handleLoginEvent(msg);
                break;
            case 6203:
                if (msg.success) {
                    // msg.value must be a Boolean here, because unboxing a null throws.
                    this.showRedDot = (Boolean) msg.value;
                    updateBottomTabDot();
                }
                break;
            case 8001:
                if (msg.success) {
                    showBottomTabDot();
                }
                break;
            case 8004:
                if (msg.success) {
                    // Downloads gift resources for every item of a non-empty mall list; a null
                    // payload or empty list does nothing.
                    MallCenterProps mallCenterProps = (MallCenterProps) msg.data;
                    if (mallCenterProps != null) {
                        List<MallProp> goodsList = mallCenterProps.getItem_list();
                        if (goodsList != null && goodsList.size() > 0) {
                            GiftResManager.getInstance().downloadGiftResources(goodsList);
                        }
                    }
                }
                break;
            case 8003:
                if (msg.success) {
                    MallPersonalityProps mallPersonalityProps = (MallPersonalityProps) msg.data;
                    if (mallPersonalityProps == null)return;
                    // Personal items are downloaded only when the selected item type is 1; other
                    // types return early.
                    int type = mallPersonalityProps.getSelected_item_type();
                    if (type != 1) return;
                    List<MallProp> playList = mallPersonalityProps.getItem_list();
                    if (playList != null && playList.size() > 0) {
                        GiftResManager.getInstance().downloadGiftResources(playList);
                    }
                }
                break;
            case 6139:
                // Only a reply to this activity's own request is handled. The flag is cleared even
                // on error, so a later page selection can request again.
                if (radioUpdateStarted) {
                    radioUpdateStarted = false;
                    if (!msg.isError() && msg.success) {
                        boolean hasRadio = false;
                        boolean hasKaroke = false;
                        ArrayList<KRoom> rooms = (ArrayList<KRoom>) msg.payload;
                        // Example: rooms [radio, karaoke] set both flags, so
                        // requestRadioShutdownNotify(true) is called; only karaoke rooms send no
                        // notify.
                        for (KRoom room : rooms) {
                            if (room.isRadio()) {
                                hasRadio = true;
                            } else {
                                hasKaroke = true;
                            }
                        }
                        if (hasRadio) {
                            RoomManager.getInstance().requestRadioShutdownNotify(hasKaroke);
                        }
                        // Persisted only on success, including when the list holds no rooms, which
                        // stops checkRadioRoomUpdate from ever requesting again.
                        AppPrefs
                                .getInstance()
                                .putBoolean("key_radio_room_update", true);
                    }
                }
                break;
            // With the language guide pending, a language dialog is shown that cannot be dismissed
            // by back or outside touch; otherwise the song guide is shown if the Home tab is
            // current.
            case 525:
                if (AppPrefs.getInstance().getBoolean("key_guide_lang", false)) {
                    SelectLangDialog dialog = SelectLangDialog.factory.create(this, null);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if (currentTab == 0) {
                    showSongGuide();
                }
                break;
            case 5004:
                // The toast window is filled from the message's extras, which must be a Bundle for
                // the cast to succeed.
                new ToastMsgWindow(this).bindData((Bundle) msg.extras);
                break;
            default:
                break;
        }
    }

    /**
     * Records the login time, then reposts the result as EventBus type 5001 with subType in data
     * and reason in extra. Handling then happens in onEvent, which skips it while finishing.
     */
    @Override
    public void onLoginResult(int subType, int reason) {
        HSingApplication.getInstance().lastLoginTime = System.currentTimeMillis();
        LogUtil.logWarn("MainActivity", "onLoginEvent:sub_type=" + subType + ",reason=" + reason);
        EventMessage msg = new EventMessage(5001);
        msg.data = subType;
        msg.extra = reason;
        EventBus.getInstance().post(msg);
    }

    /**
     * Unboxes the two Integers packed by onLoginResult, so both must be set. A subType other than
     * 1 with a reason that canLogin rejects logs the session out.
     */
    private void handleLoginEvent(EventMessage msg) {
        int subType = (Integer) msg.data;
        int reason = (Integer) msg.extra;
        if (ProtoInterface.getInstance().isLogined()) {
            MaterialResManager.INSTANCE.prefetch();
        }
        if (subType != 1 && !ProtoInterface.canLogin(reason)) {
            SessionUtils.kickOut();
        }
    }

    /**
     * Request 101 re-checks the overlay permission 2 s after returning. Granted on API 23+ clears
     * the request flag and shows the mini room; otherwise the flag stays set and the tip is shown
     * unless the user turned it off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            KRoomHandler.overlayRequested = true;
            bottomTab.postDelayed(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && Settings.canDrawOverlays(MainActivity.this)) {
                    KRoomHandler.overlayRequested = false;
                    miniKroomView.showAfterPermission();
                } else {
                    KRoomHandler.overlayRequested = true;
                    if (!AppPrefs
                            .getInstance()
                            .isOverlayTipDisabled()) {
                        miniKroomView.showPermissionTip();
                    }
                }
            }, 2000);

        } else if (requestCode == 99
                || requestCode == 98) {
            // Codes 99 and 98 are forwarded to the Me page; after super, every result also reaches
            // the discover page when it exists.
            meFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (discoverFragment != null) {
            discoverFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Deep link handling: key_posn_0 picks the bottom tab (0 home, 1 K-room), key_posn_1 the
     * segment and key_posn_2 the inner tab. Example: 1/2/3 selects live_cast, moves the pager with
     * selectMainTab(1), then calls liveCastFragment.onTabSelected(3). The id must be stored before
     * selectMainTab, because selectMainTab looks the position up by it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            if (intent.getIntExtra("key_posn_0", -1) != -1) {
                int posns0 = intent.getIntExtra("key_posn_0", -1);
                if (posns0 == 0) {
                    if (intent.getIntExtra("key_posn_1", -1) == 1) {
                        // A fragment that was never created, because its tab is not configured,
                        // leaves its field null; the call then throws inside the try and is only
                        // printed.
                        selectedMainTabId = R.id.home_recom;
                        selectMainTab(0);
                        newRecomFragment.onTabSelected(intent.getIntExtra("key_posn_2", 0));
                    } else if (intent.getIntExtra("key_posn_1", -1) == 2) {
                        selectedMainTabId = R.id.home_list;
                        selectMainTab(0);
                        rankFragment.onTabSelected(intent.getIntExtra("key_posn_2", 0));
                    }
                } else if (posns0 == 1) {
                    if (intent.getIntExtra("key_posn_1", -1) == 1) {
                        selectedKtvTabId = R.id.ktv_live;
                        selectMainTab(1);
                        liveFragment.selectTab(intent.getIntExtra("key_posn_2", -1), intent.getIntExtra("tab_id", -1));
                    } else if (intent.getIntExtra("key_posn_1", -1) == 2) {
                        selectedKtvTabId = R.id.ktv_live_cast;
                        selectMainTab(1);
                        liveCastFragment.onTabSelected(intent.getIntExtra("key_posn_2", 0));
                    } else if (intent.getIntExtra("key_posn_1", -1) == 3) {
                        selectedKtvTabId = R.id.ktv_clan;
                        selectMainTab(1);
                        clanFragment.onTabSelected(intent.getIntExtra("key_posn_2", 0));
                    }
                }

                // A key_posn_0 intent skips the tab flags and the redirect check below.
                return;
            }

            // Without position extras, tab_discover or tab_kroom picks a bottom tab, and
            // tab_discover wins when both are set.
            boolean discoverTab = intent.getBooleanExtra("tab_discover", false);
            boolean kroomTab = intent.getBooleanExtra("tab_kroom", false);

            if (discoverTab) {
                int target = -1;
                for (int i = 0, size = mainTabs.size(); i < size; i++) {
                    TabMain item = mainTabs.get(i);
                    if (item.mSegGroupId == R.id.home_discover) {
                        target = i;
                        break;
                    }
                }
                if (target != -1) {

                    // The discover page receives the intent's extras before the tab switch; the
                    // bottom tab, pager and title layout are then all set to discover.
                    discoverFragment.saveUploadState(intent.getExtras());
                    selectedMainTabId = R.id.home_discover;
                    bottomTab.setCurrentItem(0);
                    selectMainTab(0);
                    mainTitleLayout.setTab(R.id.home_discover);
                }

            } else if (kroomTab) {
                int target = -1;
                for (int i = 0, size = ktvTabs.size(); i < size; i++) {
                    TabKtv item = ktvTabs.get(i);
                    if (item.mSegGroupId == R.id.ktv_recom) {
                        target = i;
                        break;
                    }
                }
                if (target != -1) {
                    selectedKtvTabId = R.id.ktv_recom;
                    bottomTab.setCurrentItem(1);
                    selectMainTab(1);
                    if (ktvTitleLayout != null) {
                        ktvTitleLayout.onTabClick(R.id.ktv_recom);
                    }
                }
            }
            // A pending redirect for another activity is also honoured when an intent arrives at
            // the running instance.
            handleLaunchRedirect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getIntent() keeps returning the launch intent, since setIntent is not called here.
        super.onNewIntent(intent);
    }

    /**
     * Only permission request code 1 is forwarded, and only to the discover page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (discoverFragment != null) {
                discoverFragment.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
            }
        }
    }

    /**
     * Turns the pager position into an index within its title group. Example with 3 home and 2
     * K-room titles: position 1 stays 1, position 4 becomes 4 − 3 = 1, and position 6 becomes 6 −
     * 5 = 1.
     */
    private void saveCurrentPageIndex() {
        currentTitleIndex = viewPager.getCurrentItem();
        if (viewPager.getCurrentItem() >= mainTitleModels.size() + ktvTitleModels.size()) {
            currentTitleIndex = currentTitleIndex - mainTitleModels.size() - ktvTitleModels.size();
        } else if (viewPager.getCurrentItem() >= mainTitleModels.size()) {
            currentTitleIndex = currentTitleIndex - mainTitleModels.size();
        }
    }

    /**
     * Animates a title indicator only while the current page lies in the home or K-room group;
     * pages beyond them change no titles.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // In right-to-left layouts the neighbouring title is at position − 1, so val flips the
        // direction.
        int val = UrlConfig.isRtlLanguage() ? -1 : 1;
        if ((viewPager.getCurrentItem() < mainTitleModels.size()) && (position < mainTitleModels.size()) && (position >= 0)) {
            // The guard drops scrolls whose start or target index falls outside the home titles,
            // so the list reads below stay in range.
            if (currentTitleIndex < 0 || (currentTitleIndex + 1) > mainTitleModels.size() || position < 0 || (position + 1) > mainTitleModels.size()) {
                return;
            }
            // An offset of exactly 0 means the pager has settled, so the title snaps to the page's
            // tab instead of animating.
            if (positionOffset == 0.0) {
                int checkTabId = mainTitleModels.get(position).mTitleTabId;
                mainTitleLayout.setTab(checkTabId);
            } else {
                // Example (left to right, 3 titles): dragging from page 1 toward page 0 reports
                // position 0 with offset 0.7 and currentTitleIndex 1, taking this branch with (1,
                // 0, 0.7). Dragging from page 0 toward 1 reports position 0, so the else branch
                // runs with target 1 and colors weighted 0.3.
                if (currentTitleIndex != position) {
                    mainTitleLayout.moveIndicatorForward(currentTitleIndex, position, positionOffset);
                    mainTitleLayout.updateTextColors(currentTitleIndex, position, positionOffset);
                } else {
                    mainTitleLayout.updateTextColors(currentTitleIndex, (position + val), (1 - positionOffset));
                    mainTitleLayout.moveIndicatorBackward(currentTitleIndex, (position + val), positionOffset);
                }
            }
        } else if (viewPager.getCurrentItem() >= mainTitleModels.size() && viewPager.getCurrentItem() < mainTitleModels.size() + ktvTitleModels.size()) {
            // Relative position inside the K-room group; a scroll position still in the home group
            // gives a negative value, which the guard rejects.
            int tempPosition = position - mainTitleModels.size();
            if (currentTitleIndex < 0 || (currentTitleIndex + 1) > ktvTitleModels.size() || tempPosition < 0 || (tempPosition + 1) > ktvTitleModels.size()) {
                return;
            }
            if (positionOffset == 0.0) {
                int checkTabId = ktvTitleModels.get(tempPosition).mTitleTabId;
                ktvTitleLayout.setTab(checkTabId);
            } else {
                if (currentTitleIndex != tempPosition) {
                    ktvTitleLayout.updateTextColors(currentTitleIndex, tempPosition, positionOffset);
                    ktvTitleLayout.moveIndicatorForward(tempPosition + val, tempPosition, positionOffset);
                } else {
                    ktvTitleLayout.updateTextColors(currentTitleIndex, (tempPosition + val), (1 - positionOffset));
                    ktvTitleLayout.moveIndicatorBackward(tempPosition, (tempPosition + val), positionOffset);
                }
            }
        }
    }

    /**
     * Drag start saves the start index as well, for swipes that begin without a fresh touch-down.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            saveCurrentPageIndex();
        }
    }

    /**
     * Maps the pager position back to a bottom tab. Example with 3 home and 2 K-room pages: 0–2
     * give tab 0, 3–4 tab 1, 5 tab 2, 6 tab 3 and 7 or more tab 4. It then syncs the title bars,
     * marks K-room selection and moves onVisible/onInvisible from the previous page to this one.
     */
    @Override
    public void onPageSelected(int i) {
        // Cleared first so that only the K-room branch leaves it true.
        ktvTabSelected = false;
        int numMainTab = mainTabs.size();
        int numKBtn = ktvTabs.size();
        if (i < numMainTab) {
            TabMain item = mainTabs.get(i);
            // The title layout is updated only when it holds more than one title.
            if (mainTitleModels.size() > 1) {
                mainTitleLayout.onTabClick(item.mSegGroupId);
            }
            selectedMainTabId = item.mSegGroupId;
            applyTabTitleBar(0);
            bottomTab.setCurrentItem(0);
        } else if (i < numMainTab + numKBtn) {
            int index = i - numMainTab;
            TabKtv item = ktvTabs.get(index);
            if (ktvTitleModels.size() > 1) {
                // Recomputes the start index for the K-room title animation from the pager's
                // current item, relative to the K-room group.
                currentTitleIndex = viewPager.getCurrentItem();
                if (viewPager.getCurrentItem() >= mainTitleModels.size()) {
                    currentTitleIndex = currentTitleIndex - mainTitleModels.size();
                }
                ktvTitleLayout.onTabClick(item.mSegGroupId);
                View childAt = ktvTitleLayout.getChildView(index);
                if (childAt != null) {
                    // Scrolls fully left when the selected title starts in the left third of the
                    // scroll view, and fully right when it ends past two thirds; a title in the
                    // middle leaves the scroll position alone.
                    if (childAt.getLeft() < ktvScrollView.getWidth() / 3) {
                        ktvScrollView.fullScroll(View.FOCUS_LEFT);
                    } else if (childAt.getRight() > ((ktvScrollView.getWidth() / 3) * 2)) {
                        ktvScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }
            }
            // The selection is recorded before the radio room check, which requires
            // ktvTabSelected.
            selectedKtvTabId = item.mSegGroupId;
            applyTabTitleBar(1);
            bottomTab.setCurrentItem(1);
            ktvTabSelected = true;
            checkRadioRoomUpdate();
        } else if (i < numMainTab + numKBtn + 1) {
            applyTabTitleBar(2);
            bottomTab.setCurrentItem(2);
        } else if (i < numMainTab + numKBtn + 1 + 1) {
            applyTabTitleBar(3);
            bottomTab.setCurrentItem(3);
        } else {
            applyTabTitleBar(4);
            bottomTab.setCurrentItem(4);
        }

        // Gives a discover page at the new position the chance to record its start time.
        notifyDiscoverSelected(i);

        // lastFragment is the page recorded at the previous selection, or position 0 at start; the
        // first selection therefore sends onInvisible to page 0.
        Fragment lastFragment = fragments.get(this.currentTabIndex);
        for (int j = 0; j < fragments.size(); j++) {
            if (lastFragment instanceof NewRecomFragment) {
                NewRecomFragment newRecomFragment = (NewRecomFragment) lastFragment;
                newRecomFragment.onInvisible();
            } else if (lastFragment instanceof DiscoverFragment) {
                DiscoverFragment discoverFragment = (DiscoverFragment) lastFragment;
                discoverFragment.onInvisible();
            } else if (lastFragment instanceof RankFragment) {
                RankFragment rankFragment = (RankFragment) lastFragment;
                rankFragment.onInvisible();
            } else if (lastFragment instanceof LiveFragment) {
                LiveFragment liveFragment = (LiveFragment) lastFragment;
                liveFragment.onInvisible();
            } else if (lastFragment instanceof ClanFragment) {
                ClanFragment clanFragment = (ClanFragment) lastFragment;
                clanFragment.onInvisible();
            }
        }
        // Stored before the lookup so the next selection sends onInvisible to this page.
        this.currentTabIndex = i;
        Fragment currentFragment = fragments.get(currentTabIndex);
        if (currentFragment instanceof NewRecomFragment) {
            NewRecomFragment newRecomFragment = (NewRecomFragment) currentFragment;
            newRecomFragment.onVisible();
        } else if (currentFragment instanceof DiscoverFragment) {
            DiscoverFragment discoverFragment = (DiscoverFragment) currentFragment;
            discoverFragment.onVisible();
        } else if (currentFragment instanceof RankFragment) {
            RankFragment rankFragment = (RankFragment) currentFragment;
            rankFragment.onVisible();
        } else if (currentFragment instanceof LiveFragment) {
            LiveFragment liveFragment = (LiveFragment) currentFragment;
            liveFragment.onVisible();
        }else if (currentFragment instanceof ClanFragment) {
            ClanFragment clanFragment = (ClanFragment) currentFragment;
            clanFragment.onVisible();
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            if (songIconAnimation != null) {
                songIconAnimation.stop();
            }
        } else {
            if (songIconAnimation != null) {
                songIconAnimation.start();
            }
        }
    }

    /**
     * Finished playback stops the toolbar song icon animation.
     */
    @Override
    public void onPlaybackCompleted() {
        if (songIconAnimation != null) {
            songIconAnimation.stop();
        }
    }

    /**
     * A reset player also stops the song icon animation.
     */
    @Override
    public void onPlaybackReset() {
        if (songIconAnimation != null) {
            songIconAnimation.stop();
        }
    }

    @Override
    public void onVideoSizeChanged2(int width, int height, int sarNum, int sarDen) {
    }

    @Override
    public void onItemPlaying(SongFriendsCircleItem item) {
    }

    @Override
    public void onItemPreparing(SongFriendsCircleItem item) {
    }

    @Override
    public void onItemStopped(SongFriendsCircleItem item) {
    }

    @Override
    public void onPositionUpdate(int position) {
    }

    /**
     * A non-null user puts a red dot on the discover title; null removes it.
     */
    @Override
    public void onUserChanged(UserInfo newUser) {
        if (newUser != null) {
            mainTitleLayout.showRedDot(R.id.home_discover);
        } else {
            mainTitleLayout.hideRedDot(R.id.home_discover);
        }
    }

    /**
     * Removes each listener and subscription added in onCreate and registerListeners, and releases
     * the shared helpers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginEventDispatcher.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        // Both fields are assigned in onCreate, so they are set here.
        floatWindow.release();
        miniKroomView.release();

        UpdateUtil.getInstance().release();
        ZoneDataLoader.getInstance().release();
        IMMediaFileUploadManager.getInstance().destroy();
        SongFriendsManager.getInstance(getApplicationContext()).removeListener(this);
        SessionManager.getInstance(getApplicationContext()).removeListener(this);
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.removePlayerListener(this);
        }
        FailIMManager.getInstance().release();
    }

    /**
     * Counts unread sessions on a new thread each call (each resume and each session refresh) and
     * sets the messages badge (tab 3) on the UI thread.
     */
    private void refreshUnreadBadge() {
        new Thread("queryUnreadCount") {
            @Override
            public void run() {
                super.run();
                SessionDatabase database = SessionDatabase.getInstance(getApplicationContext());
                // A count above zero shows the badge; zero hides it.
                final int unreadCount = database.getUnreadSessionCount();
                MainActivity.this.runOnUiThread(() -> {
                    if (unreadCount > 0) {
                        bottomTab.setBadgeVisible(true, 3);
                    } else {
                        bottomTab.setBadgeVisible(false, 3);
                    }
                });
            }
        }.start();
    }

    /* live guide */
    private void showAnchorRecommendPopup(Anchor anchor) {
        // Logs a screen view, then shows a popup for the given anchor just above the bottom tab
        // bar.
        HashMap<String, String> params = new HashMap<>();
        params.put("$screen_name", "首页-直播推荐弹窗");
        ReportUtil.trackScreenView(params);
        recommendPopup = new LiveRecommendPopup(this, anchor);
        recommendPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        recommendPopup.setOutsideTouchable(true);
        recommendPopup.setTouchable(true);
        // Not focusable, so the popup does not take input focus from the activity.
        recommendPopup.setFocusable(false);
        // On dismiss the countdown is reset and rescheduled, so the next check runs about 31 s
        // later, still under the daily limit.
        recommendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cancelPopupCheck(false);
                schedulePopupCheck();
            }
        });
        if (!recommendPopup.isShowing()) {
            // The negative y offset, the bar's height plus 66 dp, places the popup above the bar
            // instead of below it.
            recommendPopup.showAsDropDown(bottomTab, 0, -(bottomTab.getHeight() + ScreenUtil.dpToPx(66)));
        }
    }

    /**
     * Starts the countdown only when no popup is showing; it unpauses the chain and posts the
     * first tick after 1 s.
     */
    private void schedulePopupCheck() {
        if (recommendPopup == null || !recommendPopup.isShowing()) {
            paused = false;
            uiHandler.postDelayed(popupCheckTask, 1000);
        }
    }

    /**
     * Any session list refresh recounts unread sessions from the database instead of using the
     * passed items.
     */
    @Override
    public void onSessionsRefreshed(ArrayList<SessionItem> items) {
        refreshUnreadBadge();
    }

    /**
     * 主页tab上使用svga的适配器
     */
    private static class BottomTabAdapter implements BottomTab.TabAdapter {
        /**
         * Titles and icons are indexed by bottom tab position 0–4, the same indices selectMainTab
         * and applyTabTitleBar switch on.
         */
        private String[] tabTitles;
        private int[] tabIcons;
        private static int tabCount = 4;

        /**
         * The constructor fills five titles and five icons in tab order (home, K live, song
         * library, news, mine) and sets the shared tabCount to 5 so getCount matches the arrays.
         */
        public BottomTabAdapter() {
            tabCount = 5;
            tabTitles = new String[] {
                    ResourceHelper.getInstance().getString(R.string.home),
                    ResourceHelper.getInstance().getString(R.string.k_live),
                    ResourceHelper.getInstance().getString(R.string.song_library),
                    ResourceHelper.getInstance().getString(R.string.news),
                    ResourceHelper.getInstance().getString(R.string.mine)
            };
            tabIcons = new int[]{
                    R.drawable.selector_bottom_tab_recom,
                    R.drawable.selector_bottom_tab_kroom, R.drawable.ic_sing_main,
                    R.drawable.selector_bottom_tab_news, R.drawable.selector_bottom_tab_me
            };
        }

        @Override
        public CharSequence getTitle(int position) {
            // A position outside 0–4 throws ArrayIndexOutOfBoundsException; BottomTab is expected
            // to ask only below getCount.
            return tabTitles[position];
        }

        @Override
        public int getIconRes(int position) {
            return tabIcons[position];
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Returning true tells BottomTab these tabs use SVGA icons.
         */
        @Override
        public boolean hasSvgaIcons() {
            return true;
        }
    }
}
