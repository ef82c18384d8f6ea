/*
 * Builds the song-station home screen: a row of entry cards, a horizontal entry-config list, an
 * auto-scrolling banner pager and an embedded SongbookFragment. Data arrives asynchronously
 * through the app EventBus. onResume requests the entry config and the banner data, and onEvent
 * fills the banners, the config entries and the song that the single-sing card launches.
 * onCreateView must bind the views before setupSongbook touches them. It also requests that song
 * early, so singSong is usually set before the card is tapped. A FragmentHandler re-enables clicks
 * one second after a launch, so repeated taps on the sing card cannot start two activities.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.activity.UploadCustomMVActivity;
import com.quavovo.hsing.adapter.BannerPagerAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.BasicUmengReportFragment;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.GetMusicEntryConfBean;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.DownloadedActivity;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.AdsUtils;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.MusicRequestManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.BannerCirclePageIndicator;
import com.quavovo.hsing.views.HSingTextXView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each listed view registers this fragment as its click listener, but onClick handles only three
 * card ids; taps on the other views reach only the analytics call.
 */
public class SongLibraryHomeFragment extends BasicUmengReportFragment implements EventBus.EventListener, View.OnClickListener {
    LinearLayout linearLayout;
    CardView publicVideoCard;
    HSingTextXView publicVideoText;
    RecyclerView configList;
    CardView singleSingCard;
    CardView selectedSingCard;
    CardView localSingCard;
    ImageView singleSingIcon;
    TextView singleSingText;
    TextView selectedSingText;
    TextView localSingText;
    ImageView selectedSingIcon;
    ImageView localSingIcon;
    AutoScrollViewPager songLibraryPager;
    FrameLayout bannerContainer;
    BannerCirclePageIndicator bannerIndicator;
    SongbookFragment songbookFragment;
    private View rootView;
    private ArrayList<Banner> banners;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Holds the song with id 52794 once a successful 3002 event delivers it. It stays null until
     * then, and the sing card ignores taps while it is null.
     */
    private Song singSong;
    /**
     * Debounce flag for the sing card. onClick clears it on launch, and FragmentHandler sets it
     * back after the delayed message.
     */
    private boolean clickEnabled = true;
    private FragmentHandler handler;
    /**
     * Songbook section to open automatically, read from the host activity's intent extra
     * key_posn_0; -1 when the extra is absent.
     */
    private int position = -1;
    private Gson gson;
    /**
     * Filled from a successful 9008 event. When parsing throws it keeps its earlier value, which
     * starts as null.
     */
    private GetMusicEntryConfBean musicEntryConf;

    /**
     * Holds the fragment only through a weak reference, so a pending delayed message does not keep
     * a destroyed fragment reachable. Any message, whatever its what value, re-enables clicks.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<SongLibraryHomeFragment> fragmentRef;
        public FragmentHandler(SongLibraryHomeFragment fragement) {
            fragmentRef = new WeakReference<>(fragement);
        }

        @Override
        public void handleMessage(Message msg) {
            SongLibraryHomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.clickEnabled = true;
            }
        }
    }

    /**
     * Called on every resume. The result arrives later as event 9008 and is handled in onEvent.
     */
    private void refreshState() {
        MusicRequestManager.getInstance().requestMusicEntryConf();
    }

    /**
     * Expects musicEntryConf and its list to be non-null. A non-empty list switches the cards to
     * four-column widths. Each call creates a new adapter, so every 9008 event replaces the list
     * contents.
     */
    private void setupConfigList() {
        if(musicEntryConf.getList().size() > 0){
            layoutCards(4);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        configList.setLayoutManager(manager);
        MusicEntryAdapter adapter = new MusicEntryAdapter(getActivity(), musicEntryConf.getList());
        configList.setAdapter(adapter);
    }

    /**
     * Starts with three-column card widths, which setupEntries may later widen to four columns.
     * Requires bindViews to have run, and expects the child SongbookFragment to be declared in the
     * inflated layout under mSongbookFragment.
     */
    private void setupSongbook() {
        layoutCards(3);
        singleSingText.setText(HSingApplication.getResString(R.string.sing_no_accompany));
        selectedSingText.setText(HSingApplication.getResString(R.string.downloaded));
        localSingText.setText(HSingApplication.getResString(R.string.local_record));
        publicVideoText.setText(HSingApplication.getResString(R.string.publish_video));
        songbookFragment = (SongbookFragment) getChildFragmentManager().findFragmentById(R.id.mSongbookFragment);
        // Passes the intent position on, so the songbook can open the matching section as it
        // builds its paging views.
        songbookFragment.setSelectedType(position);
        int padding = ScreenUtil.dpToPx(14.0F);
        int padding2 = ScreenUtil.dpToPx(0.0F);
        // 14dp of start padding and none at the end, because each card supplies its own end
        // margin.
        linearLayout.setPaddingRelative(padding, 0, padding2, 0);
    }

    private void bindViews() {
        linearLayout = rootView.findViewById(R.id.mLinearLayout);
        publicVideoText = rootView.findViewById(R.id.tv_public_video);
        configList = rootView.findViewById(R.id.rv_config);
        publicVideoCard = rootView.findViewById(R.id.rl_public_video);
        songLibraryPager = rootView.findViewById(R.id.vp_song_library);
        singleSingCard = rootView.findViewById(R.id.rl_sing_single);
        selectedSingIcon = rootView.findViewById(R.id.iv_sing_selected);
        selectedSingCard = rootView.findViewById(R.id.rl_sing_selected);
        localSingIcon = rootView.findViewById(R.id.iv_sing_local);
        localSingCard = rootView.findViewById(R.id.rl_sing_local);
        singleSingIcon = rootView.findViewById(R.id.iv_sing_single);
        singleSingText = rootView.findViewById(R.id.tv_sing_single);
        selectedSingText = rootView.findViewById(R.id.tv_sing_selected);
        localSingText = rootView.findViewById(R.id.tv_sing_local);
        bannerContainer = rootView.findViewById(R.id.banner_song_library);
        bannerIndicator = rootView.findViewById(R.id.indicator_song_library);
        ViewGroup.LayoutParams params = songLibraryPager.getLayoutParams();
        // Banner height is one third of the usable width: screen width minus 28dp (14dp on each
        // side), divided by 3. For example, if 28dp is 84px on a 1080px screen, the height is
        // (1080-84)/3 = 332px.
        params.height = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(28.0F)) / 3f);
        songLibraryPager.setLayoutParams(params);
        linearLayout.setOnClickListener(this);
        configList.setOnClickListener(this);
        publicVideoCard.setOnClickListener(this);
        singleSingCard.setOnClickListener(this);
        selectedSingCard.setOnClickListener(this);
        localSingCard.setOnClickListener(this);
        bannerContainer.setOnClickListener(this);
    }

    /**
     * Runs on each successful 9008 event. An uploadVideo value of 1 reveals the publish-video card
     * and switches to four columns; any other value leaves the card's visibility unchanged.
     */
    private void setupEntries() {
        if(musicEntryConf == null) {
            return;
        }
        if(musicEntryConf.getUploadVideo() == 1){
            layoutCards(4);
            publicVideoCard.setVisibility(View.VISIBLE);
        }
        setupConfigList();
    }

    /**
     * Sends the SingClick analytics event with fixed properties. The musicid is the same song id
     * that onCreateView loads and onEvent matches.
     */
    private void trackSingClick() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("click_from", "清唱");
        props.put("gosing_type", "演唱");
        props.put("musicid", 52794);
        props.put("song_type", "独唱作品-普通歌曲");
        ReportUtil.trackSensors("SingClick", props);
    }

    /**
     * The publish-video card is always sized for four columns, whatever column value the other
     * three cards get.
     */
    private void layoutCards(int column) {
        layoutCard(singleSingCard, column);
        layoutCard(selectedSingCard, column);
        layoutCard(localSingCard, column);
        layoutCard(publicVideoCard, 4);
    }

    /**
     * Splits the screen width, minus 14dp of padding on each side, between the cards and the gaps
     * between them. The gap is 10dp for three columns and 8dp otherwise. For example, with a
     * 1080px screen where 14dp is 42px and 10dp is 30px, three columns give (1080-84-60)/3 = 312px
     * per card.
     */
    private void layoutCard(CardView card, int column) {
        int margin = 0;
        if(column == 3){
            margin = ScreenUtil.dpToPx(10.0F);
        }else {
            margin = ScreenUtil.dpToPx(8.0F);
        }
        int padding = ScreenUtil.dpToPx(14.0F);
        // Integer division drops any leftover pixels.
        int width = (ScreenUtil.getScreenWidth() - padding * 2 - (column - 1) * margin) / column;
        int height = ScreenUtil.dpToPx(72.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Every card, the last one included, gets the gap as its end margin.
        params.setMarginEnd(margin);
        card.setLayoutParams(params);
    }

    /**
     * Rebuilds the adapter and the click listener from the current banners on each successful 6305
     * event. The listener reads the banners field at click time, so the clicked position indexes
     * the newest list.
     */
    public void setupBanners() {
        bannerAdapter = new BannerPagerAdapter(banners, false, true);
        songLibraryPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(songLibraryPager);
        songLibraryPager.setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
        bannerIndicator.setIndicatorSize(ScreenUtil.dpToPx(2.5f), ScreenUtil.dpToPx(15.0F));
        songLibraryPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager pager, int position) {
                Banner b = banners.get(position);

                // When goToAppUrl returns false, the banner opens in the in-app web activity,
                // using its name as the title and its link as the URL.
                if(!b.goToAppUrl()) {
                    Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
                    intent.putExtra("extra_object", b);
                    intent.putExtra("actionbar_title", b.mName);
                    intent.putExtra("base_webview_url", b.mLink);
                    intent.putExtra("isNoShowBottomTool", true);
                    ActivityUtil.launch(getActivity(),intent);
                }

                // Analytics are reported for every banner click, whichever of the two paths was
                // taken.
                ReportUtil.reportType("singsong_banner", "");
                ReportUtil.reportEvent(100049);

                HashMap<String, String> props = new HashMap<>();
                props.put("homepage_banner_id", "" + b.mId);
                props.put("homepage_banner_name", b.mName);
                props.put("click_content", "点歌台-点击banner");
                ReportUtil.trackAppClick(props);
            }
        });

        // With more than one page, jumps to the first page without animation before auto-scroll
        // starts.
        if(bannerAdapter.getCount() > 1) {
            songLibraryPager.setCurrentItem(0, false);
        }

        songLibraryPager.startAutoScroll(5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_home_song_library, null);
        bindViews();
        setHasOptionsMenu(true);
        // Reads from the host activity's intent, so getActivity must be non-null here.
        position = getActivity().getIntent().getIntExtra("key_posn_0", -1);
        gson = new Gson();
        setupSongbook();
        // Registers for the three result codes handled in onEvent; onDestroy unregisters.
        EventBus.getInstance().register(this, 6305, 3002, 9008);
        // Requests the song that a later 3002 event stores in singSong.
        SongActivity.MusicInfoLoader.loadMusicInfo(52794);
        // Created here because the sing-card click sends its delayed message to this handler.
        handler = new FragmentHandler(this);
        ReportUtil.trackPendingEvents(R.string.se_see_sing, R.string.sec_see_sing, R.string.fir_see_sing);
        FirebaseEvents.Companion.logEvent("Enter_the_song_station");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.what) {
            // banner list result
            case 6305:
                // An empty result hides the banner before success is checked.
                if(event.empty) {
                    bannerContainer.setVisibility(View.GONE);
                    return;
                }
                if(event.success) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    // The banners are reused by the page click listener, so they stay in a field.
                    banners = (ArrayList<Banner>) event.banners;
                    setupBanners();
                } else {
                    bannerContainer.setVisibility(View.GONE);
                }
                break;
            // music entry config result
            case 9008:
                if(event.success){
                    // A parse exception is swallowed and musicEntryConf stays unchanged.
                    // setupEntries still runs, and it returns early only while no config has ever
                    // been parsed.
                    String json = (String) event.data;
                    Type type = new TypeToken<BaseResponse<GetMusicEntryConfBean>>() {
                    }.getType();
                    try {
                        musicEntryConf = ((BaseResponse<GetMusicEntryConfBean>) gson.fromJson(json, type)).getResponse_data();
                    } catch (Exception e) {
                    }
                    setupEntries();
                }
                break;
            // song info result
            case 3002:
                if(event.success) {
                    Song song = (Song) event.payload;
                    // Only the 52794 song is kept; song results for other ids are ignored.
                    if (song.getSongId() == 52794) {
                        singSong = song;
                    }
                }
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View  view) {
        // Views with other ids reach the default branch and are only auto-tracked.
        switch (view.getId()){
            case R.id.rl_public_video:
                startActivity(new Intent(getActivity(), UploadCustomMVActivity.class));
                break;
            case R.id.rl_sing_single: {
                // Ignores the tap until the 3002 event has supplied singSong, and during the
                // one-second window after a launch.
                if (singSong != null && clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), KMusicActivity.class);
                    intent.putExtra("extra_from", ApiConfig.SongListType.JSUT_SING.ordinal());
                    intent.putExtra("song", singSong);
                    ActivityUtil.launch(intent);
                    // FragmentHandler sets clickEnabled back to true after 1000 ms.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    ReportUtil.reportType("singsong_fivemin_click", "");
                    ReportUtil.reportEvent(100050);
                    ReportUtil.setViewClickContent(view, "点歌台-点击清唱");
                    trackSingClick();
                }
                break;
            }
            case R.id.rl_sing_selected: {
                Intent intent = new Intent(getActivity(), DownloadedActivity.class);
                ActivityUtil.launch(getActivity(),intent);
                ReportUtil.reportType("singsong_chosen_click", "");
                ReportUtil.reportEvent(100051);
                ReportUtil.setViewClickContent(view, "点歌台-点击已点歌曲");
                break;
            }
            case R.id.rl_sing_local: {
                Intent intent = new Intent(getActivity(), LocalRecordActivity.class);
                ActivityUtil.launch(getActivity(), intent);
                ReportUtil.reportType("singsong_local_click", "");
                ReportUtil.reportEvent(100052);
                ReportUtil.setViewClickContent(view, "点歌台-点击本地录音");
                break;
            }
            default:
                break;
        }
        // Runs for every click, including taps that were ignored above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("singsong_access", "");
        ReportUtil.reportEvent(100046);
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportType("singsong_out", "");
        ReportUtil.reportEvent(100047);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search menu item is shown only when the base fragment finds a custom view for it.
        View v = getCustomMenuItem(R.id.menu_main_search_song_library);
        if(v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
        // Both requests repeat on every resume, so the entries and banners refresh each time the
        // screen returns. The results arrive through onEvent, and 6305 is the banner result code.
        AdsUtils.loadAdsAsync(5, 1, 6305);
    }
}
