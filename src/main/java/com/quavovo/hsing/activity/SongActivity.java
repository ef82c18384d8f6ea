/*
 * Shows one song's detail screen: a header with the song's name, cover, size, singer, tags, heat
 * rating and a download/sing button, above a pager of two ranking lists. The song comes either
 * from the launching intent or, when only an id is given, from a background GetMusicInfo request
 * whose result comes back as EventBus event 3002 to onEvent, which then fills the views.
 * SongDownloadManager callbacks copy download state into the song, and refreshDownloadState turns
 * that state into the button text and the readyToSing flag. Tapping the button either starts
 * singing, or for VIP songs first asks ListenHisManager for permission under the tag 5, which
 * onPermissionChecked and onBuyResult match before they act.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.SongUpdateListener;
import com.quavovo.hsing.fragment.SongRankFragment;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ListenHisManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.HSingRatingsBar;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.PayDialogs;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView;
import com.quavovo.hsing.views.ToastUtil;
import com.quavovo.hsing.views.VipDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲详情界面
 */
public class SongActivity extends BasicUmengReportActivity implements SongUpdateListener, ListenHisManager.ListenHisListener, View.OnClickListener, EventBus.EventListener, SpaceTabLayout2.OnTabSelectedListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Null until it is read from the intent or delivered by onEvent; onClick, onSongChanged and
     * onMicStateChanged check for null, but fillSongInfo and refreshDownloadState assume it is
     * set.
     */
    private Song song;
    private RoundImageView1 portraitIv;
    private TextView songNameTv, vipTv, versionTv;
    private TextView originMusicTv, sizeTv, singerTv;
    private TextView stateTv;
    private ProgressBar progressBar;
    private HSingRatingsBar hotBar;
    /**
     * Tap guard for startSing: cleared on launch and set again by handler10 1000 ms later, so
     * quick repeated taps open only one singing screen.
     */
    private boolean clickEnabled = true;
    /**
     * True only when the song is downloaded; set by refreshDownloadState and by onEvent when the
     * local file already exists.
     */
    private boolean readyToSing = false;
    /**
     * Posts the delayed re-enable of clickEnabled; its pending callbacks are cleared in onDestroy.
     */
    private Handler handler10 = new Handler();
    private VipDialog buyDialog;
    /**
     * Built lazily on first use and then reused; each one is dismissed and set to null in
     * onDestroy.
     */
    private ConfirmDialog coinDialog, noCoinDialog, ticketDialog, noTicketDialog;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    /**
     * Last collapsed state applied to the header, so onOffsetChanged restyles only when the state
     * flips.
     */
    private boolean collapsed;
    private ConstraintLayout headContainer;
    /**
     * Picked once per screen in initViews and applied again each time the header expands.
     */
    private String headerColor;
    private Random random = new Random();
    private String[] headerColors = new String[] {
            "#583565",
            "#354965",
            "#3E6535",
            "#655435",
            "#653544",
            "#653558",
            "#353565"
    };
    /**
     * Page the pager opens on, taken from the intent key "key_posn_0" (default 0); page 0 holds
     * the works ranking and page 1 the chorus ranking.
     */
    private int startPosition = 0;

    /**
     * Must run before fillSongInfo, which writes into these views. The header colour index comes
     * from nextInt(7), so it is in 0 to 6.
     */
    private void initViews() {
        headerColor = headerColors[random.nextInt(headerColors.length)];
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        appBarLayout.setBackgroundColor(Color.parseColor(headerColor));
        headContainer = findViewById(R.id.head_container);
        songNameTv = findViewById(R.id.activity_song_name_tv);
        vipTv = findViewById(R.id.activity_song_vip_tv);
        vipTv.setText(ResourceProvider.getInstance().getString(R.string.vip_tag));
        originMusicTv = findViewById(R.id.origin_music_tv);
        portraitIv = findViewById(R.id.activity_song_portrait_iv);
        originMusicTv.setText(ResourceProvider.getInstance().getString(R.string.original_music));
        sizeTv = findViewById(R.id.activity_song_size_tv);
        singerTv = findViewById(R.id.activity_song_singer_tv);
        progressBar = findViewById(R.id.activity_song_progressbar);
        stateTv = findViewById(R.id.activity_song_state_tv);
        versionTv = findViewById(R.id.version_tv);
        hotBar = findViewById(R.id.tv_sing_hot);
        stateTv.setOnClickListener(this);
    }

    /**
     * Sends the SingClick event. gosing_type is "演唱" when the download state is 1 and "点唱"
     * otherwise. song_type is split on songType == 1 (MV) and on whether mChorusId is non-zero;
     * for example, songType 1 with mChorusId 0 gives "独唱MV".
     */
    private void reportSingClick(Song s) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("click_from", "歌曲详情页");
        if (s.getDownloadState() == 1) {
            properties.put("gosing_type", "演唱");
        } else {
            properties.put("gosing_type", "点唱");
        }
        properties.put("musicid", s.getMusicId());
        if (s.getSongType() != 1) {
            //普通歌曲
            if (s.mChorusId != 0) { //有底版
                properties.put("song_type", "底版作品-普通歌曲");
            } else {
                properties.put("song_type", "独唱作品-普通歌曲");
            }

        } else {
            //MV
            if (s.mChorusId != 0) { //有底版
                properties.put("song_type", "底版MV");
            } else {
                properties.put("song_type", "独唱MV");
            }
        }
        ReportUtil.trackSensors("SingClick", properties);
    }

    /**
     * Registered only on stateTv. While the song is still loading it only tracks the click. A VIP
     * song shows a loading dialog and asks for permission with tag 5, and the result arrives in
     * onPermissionChecked. The report calls at the end run on both branches.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (song == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        ArrayList<Song> readySongs = SongDownloadManager.getInstance().getReadySongs();
        //非VIP用户播放VIP歌曲时提示购买
        if (song.isVipSong()) {
            LoadingDialog2.showLoading(this, R.string.loading);
            ListenHisManager.getInstance().checkPermission(song.getMusicId(), 0, 5);
        } else { //普通歌曲
            // A normal song starts at once if it is downloaded, or if the ready list is null or
            // holds at most 4 songs; for example, with 5 ready songs and this one not downloaded,
            // only the toast shows.
            if (readyToSing || readySongs == null || readySongs.size() <= 4) {
                startSing();
            } else {
                ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.load_more_tip));
            }
        }
        ReportUtil.reportType("singsong_acc_detail_singclick", "");
        ReportUtil.setViewClickContent(view, "伴奏详情-点击点唱");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are registered before the song is read, so the 3002 event posted by the
        // background request cannot arrive before this screen is listening.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.left_arrow_white), clickListener);
        ToolbarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        StatusBarUtils.setLightStatusBar(this, false);
        initViews();
        EventBus.getInstance().register(this, 3002);
        ListenHisManager.getInstance().addListener(this);

        Intent intent = getIntent();
        song = (Song) intent.getSerializableExtra("song");
        startPosition = intent.getIntExtra("key_posn_0", 0);
        // Without a song, accompany_id is required; 0 means it is missing, so the screen finishes.
        // Otherwise the song is fetched, and the download listener is added later in onEvent.
        if (song == null) {
            //歌曲id，没有song的时候生效
            int accompanyId = intent.getIntExtra("accompany_id", 0);
            if (accompanyId == 0) {
                ToastUtil.showPlainText(getApplicationContext(), ResourceProvider.getInstance().getString(R.string.error));
                finish();
                return;
            }
            MusicInfoLoader.loadMusicInfo(accompanyId);
        } else {
            fillSongInfo();
            SongDownloadManager.getInstance().addListener(this);
        }
    }

    /**
     * Needs a non-null song and views already set up by initViews. It ends by refreshing the
     * download state and building the pager and indicator.
     */
    private void fillSongInfo() {
        songNameTv.setText("" + song.songName);
        ImageLoader.getInstance().showUrlWith(portraitIv, song.getMusic_cover(), ImageDefaults.songDisksOptions);
        // Bytes to megabytes; for example, 3,145,728 bytes gives 3.0 and shows as "3.00M".
        float sizeM = song.getSongSize() / 1024f / 1024f;
        String sizeStr = new DecimalFormat("##0.00M").format(sizeM);
        sizeTv.setText(sizeStr);
        singerTv.setText("" + song.getSinger());
        if (song.isVipSong()) {
            vipTv.setVisibility(View.VISIBLE);
        } else {
            vipTv.setVisibility(View.GONE);
        }
        // The original-music tag needs both the song's original track and a build flavour that
        // supports originals.
        if (song.hasOrig() && BuildFlavor.supportsOriginal()) {
            originMusicTv.setVisibility(View.VISIBLE);
        } else {
            originMusicTv.setVisibility(View.GONE);
        }

        if (song.showTag == 1) {
            versionTv.setVisibility(View.VISIBLE);
            int iconId = song.copyright != 0 ? R.drawable.w_copyright : R.drawable.w_internet;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(getResources().getColor(R.color.pure_white_10));
            bg.setCornerRadius(ScreenUtil.dpToPx(2));
            Drawable drawable = getResources().getDrawable(iconId);
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10));
            versionTv.setCompoundDrawablesRelative(drawable, null, null, null);
            versionTv.setCompoundDrawablePadding(ScreenUtil.dpToPx(4));
            versionTv.setBackground(bg);
            versionTv.setText(song.tag);
        } else {
            versionTv.setVisibility(View.GONE);
        }

        // Maps the count to a 1–5 heat level by thresholds; for example, a count of 30000 fails
        // the first two tests and is below 50000, so the level is 3.
        if (song.getCount() < 12500) {
            hotBar.setHot(1);
        } else if (song.getCount() < 25000) {
            hotBar.setHot(2);
        } else if (song.getCount() < 50000) {
            hotBar.setHot(3);
        } else if (song.getCount() < 100000) {
            hotBar.setHot(4);
        } else {
            hotBar.setHot(5);
        }
        refreshDownloadState();
        setupViewPager();
    }

    /**
     * Passes the song and the SONG_INFO source ordinal to KMusicActivity, then sends the SingClick
     * report.
     */
    private void startSing() {
        if (clickEnabled) {
            clickEnabled = false;
            Intent intent = new Intent(this, KMusicActivity.class);
            intent.putExtra("extra_from", ApiConfig.SongListType.SONG_INFO.ordinal());
            intent.putExtra("song", song);
            ActivityUtil.startActivity(intent);
            handler10.postDelayed(() -> clickEnabled = true, 1000);

            //上报点唱点击事件
            reportSingClick(song);
        }
    }

    /**
     * Builds the two ranking fragments, type 1 for works and type 2 for chorus, in the same order
     * as the titles in setupIndicator. The offscreen limit equals the page count, so both pages
     * stay alive.
     */
    private void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        //作品排行榜
        SongRankFragment worksFragment = new SongRankFragment();
        Bundle bundleWork = new Bundle();
        bundleWork.putInt("extra_from_type", 1);
        if (song != null) {
            bundleWork.putSerializable("extra_music", song);
        }
        worksFragment.setArguments(bundleWork);
        fragments.add(worksFragment);
        //合唱排行榜
        SongRankFragment chorusFragment = new SongRankFragment();
        Bundle bundleChorus = new Bundle();
        bundleChorus.putInt("extra_from_type", 2);
        if (song != null) {
            bundleChorus.putSerializable("extra_music", song);
        }
        chorusFragment.setArguments(bundleChorus);
        fragments.add(chorusFragment);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(startPosition);
        setupIndicator();
    }

    /**
     * Titles are listed in the same order as the fragments. ViewPagerHelper.bind keeps the
     * indicator in step with pager scrolling, and tapping a title moves the pager to that index.
     */
    private void setupIndicator() {
        MagicIndicator indicator = findViewById(R.id.indicator);
        final ArrayList<String> titles = new ArrayList<>();
        titles.add(ResourceProvider.getInstance().getString(R.string.item_song_works_rank_tab));
        titles.add(ResourceProvider.getInstance().getString(R.string.item_song_chorus_rank_tab));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below instead of matching the
                // title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dpToPx(2.88f));
                indicator.setLineWidth(ScreenUtil.dpToPx(15.36f));
                indicator.setRoundRadius(ScreenUtil.dpToPx(1.44f));
                indicator.setYOffset(ScreenUtil.dpToPx(4.8f));
                indicator.setColors(HSingApplication.getResColor(R.color.orange));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ThicknessTransitionPagerTitleView pagerTitleView = new ThicknessTransitionPagerTitleView(context);
                pagerTitleView.setText(titles.get(index));
                pagerTitleView.setNormalColor(HSingApplication.getResColor(R.color.font_gray));
                pagerTitleView.setSelectedColor(HSingApplication.getResColor(R.color.font_black));
                pagerTitleView.setTextSize(15);
                pagerTitleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                return pagerTitleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Updates only when the song id matches. It copies the progress and the state into this
     * screen's own song object instead of keeping s, and then redraws the button.
     */
    @Override
    public void onSongChanged(Song s, boolean add) {
        if (song != null) {
            if (song.getSongId() == s.getSongId()) {
                song.setDownloadProgress(s.getDownloadProgress());
                song.setDownloadState(s.getDownloadState());
                refreshDownloadState();
            }
        }
    }

    /**
     * State 0 (not downloaded) shows a full bar and the choose-song label. State 2 (downloading)
     * shows the progress in both the bar and the label, formatted with Locale.US. Any other state,
     * such as 1, counts as ready to sing.
     */
    private void refreshDownloadState() {
        if (song.getDownloadState() == 0) {
            progressBar.setProgress(100);
            stateTv.setText(ResourceProvider.getInstance().getString(R.string.choose_song));
            stateTv.setTextColor(getResources().getColor(R.color.pure_white));
            readyToSing = false;
        } else if (song.getDownloadState() == 2) {
            progressBar.setProgress(song.getDownloadProgress());
            stateTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.song_downloading_progress), song.getDownloadProgress()));
            stateTv.setTextColor(getResources().getColor(R.color.color_f7bbbb));
            readyToSing = false;
        } else {
            progressBar.setProgress(100);
            stateTv.setTextColor(getResources().getColor(R.color.pure_white));
            stateTv.setText(ResourceProvider.getInstance().getString(R.string.k_song_right_now));
            readyToSing = true;
        }
    }

    /**
     * Updates progress only and leaves the download state unchanged, so the label changes only if
     * the song is already in state 2.
     */
    @Override
    public void onMicStateChanged(int songId, int progress) {
        if (song != null) {
            if (song.getSongId() == songId) {
                song.setDownloadProgress(progress);
                refreshDownloadState();
            }
        }
    }

    /**
     * For example, songId 42 with an original track maps to accompanyDir + "orig_42.hsing", and
     * without one to accompanyDir + "42.hsing".
     */
    public String getSongFilePath(Song s) {
        if (s.hasOrig()) {
            return ApiConfig.accompanyDir + "orig_" + s.getSongId() + ".hsing";
        } else {
            return ApiConfig.accompanyDir + s.getSongId() + ".hsing";
        }
    }

    /**
     * Handles the MusicInfoLoader result. Events are dropped once the screen is finishing, and
     * also when the message is ignored. On failure nothing changes and the screen stays empty.
     */
    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (isFinishing()) {
            return;
        }
        if (msg.eventType == 3002) {
            if (msg.isIgnored()) {
                return;
            }
            if (msg.success) {
                this.song = (Song) msg.payload;
                //检测歌曲是否已经下载
                String fullPath = getSongFilePath(song);
                if (new File(fullPath).exists()) {
                    song.setDownloadState(1);
                    readyToSing = true;
                } else {
                    song.setDownloadState(0);
                }
                fillSongInfo();
                SongDownloadManager.getInstance().addListener(this);
            }
        }
    }

    @Override
    public void onLocalListenHis(boolean isVip, int recOk, int curPage, ArrayList<ListenerItem> data) {

    }

    @Override
    public void onNewListenNum(boolean isVip, int musicId, int newNum) {

    }

    /**
     * Hides the loading dialog for any caller, then acts only on results tagged 5 from this
     * screen. A failed check does nothing more; a missing permission shows the buy dialog.
     */
    @Override
    public void onPermissionChecked(boolean isSuccess, boolean hasPermission, int musicId, int frontFrom) {
        LoadingDialog2.hideLoading();
        if (frontFrom != 5) {
            return;
        }
        if (isSuccess) {
            if (hasPermission) {
                startSing();
            } else {
                UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
                // Built once with the VIP and original flags. Its listener keeps the UserInfo read
                // when the dialog was first built.
                if (buyDialog == null) {
                    buyDialog = new VipDialog(this, song.isVipSong(), song.hasOrig());
                    buyDialog.setListener((dlg, which) -> {
                        switch (which) {
                            case R.id.open_vip_tv:
                                Intent intent = new Intent(SongActivity.this, BaseWebViewActivity.class);
                                intent.putExtra("base_webview_url", ApiConfig.memberUrl);
                                startActivity(intent);
                                dlg.dismiss();
                                break;
                            case R.id.buy_with_ticket_tv:
                                // Ticket purchase needs at least one ticket. The confirm dialog
                                // carries 2, the music id and tag 5, so its result returns to
                                // onBuyResult.
                                if (userInfo.mMusicTicketNum >= 1) {
                                    if (ticketDialog == null) {
                                        ticketDialog = PayDialogs.createConfirmDialog(SongActivity.this,
                                                R.string.buy_ticket_sure, 2, song.getMusicId(), 0, 5);
                                    }
                                    ticketDialog.show();
                                } else {
                                    if (noTicketDialog == null) {
                                        noTicketDialog = PayDialogs.createNoTicketDialog(this);
                                    }
                                    noTicketDialog.show();
                                }
                                dlg.dismiss();
                                break;
                            case R.id.buy_accompany_tv:
                                // Coin purchase needs a balance above 10; for example, a balance
                                // of exactly 10 shows the no-coin dialog. The confirm dialog
                                // carries 1 and tag 5.
                                if (userInfo.balance > 10) {
                                    if (coinDialog == null) {
                                        coinDialog = PayDialogs.createConfirmDialog(this, R.string.buy_accompany_coin_sure, 1, song.getMusicId(), 0, 5);
                                    }
                                    coinDialog.show();
                                } else {
                                    if (noCoinDialog == null) {
                                        noCoinDialog = PayDialogs.createNoCoinDialog(this);
                                    }
                                    noCoinDialog.show();
                                }
                                dlg.dismiss();
                                break;
                        }

                    });
                }
                buyDialog.showWithAnimation();
            }
        }
    }

    /**
     * Unlike onPermissionChecked, this checks the tag before hiding the loading dialog. A
     * successful purchase with permission goes straight on to startSing.
     */
    @Override
    public void onBuyResult(boolean isSuccess, boolean hasPermission, int musicId, int frontFrom) {
        if (frontFrom != 5) {
            return;
        }
        LoadingDialog2.hideLoading();
        if (isSuccess && hasPermission) {
            ToastUtil.showPlainText(this, ResourceProvider.getInstance().getString(R.string.buy_in_success));
            startSing();
        }
    }

    @Override
    public void onMyListenHis(int recOk, int curPage, boolean isSuccess, long pageNum, ArrayList<ListenerItem> data) {

    }

    @Override
    public void onSongListenHis(int songId, int recOk, int curPage, boolean containSelf, long pageNum, ArrayList<ListenerItem> data) {

    }

    /**
     * Removes every listener registration so no callback reaches a destroyed screen. It dismisses
     * any dialogs still held and drops the pending click re-enable.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        SongDownloadManager.getInstance().removeListener(this);
        ListenHisManager.getInstance().removeListener(this);
        LoadingDialog2.hideLoading();
        if (buyDialog != null) {
            buyDialog.dismiss();
            buyDialog = null;
        }
        if (ticketDialog != null) {
            ticketDialog.dismiss();
            ticketDialog = null;
        }
        if (noTicketDialog != null) {
            noTicketDialog.dismiss();
            noTicketDialog = null;
        }
        if (coinDialog != null) {
            coinDialog.dismiss();
            coinDialog = null;
        }
        if (noCoinDialog != null) {
            noCoinDialog.dismiss();
            noCoinDialog = null;
        }
        if (handler10 != null) {
            handler10.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Moves the pager to the selected tab's position.
     */
    @Override
    public void onTabSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Collapsed means the offset has reached three quarters of the scroll range, using integer
        // maths; for example, a range of 400 gives a threshold of 300, so an offset of -300
        // collapses the header.
        boolean newCollapsed = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 3 / 4 ? true : false;
        if (collapsed == newCollapsed) {
            return;
        }
        collapsed = newCollapsed;
        // When collapsed, the screen uses a light bar with dark icons, the song name as title, a
        // black back icon and a light background, and hides the header. When expanded, it restores
        // the empty title, the white arrow and the random header colour.
        if (newCollapsed) {
            //折叠
            StatusBarUtils.setLightStatusBar(this, true);
            ToolbarHelper.updateTitle(getToolbar(), song != null ? song.getSongName() : "");
            ToolbarHelper.setBackIconRes(getToolbar(), R.drawable.btn_back_black_normal);
            this.appBarLayout.setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
            headContainer.setVisibility(View.INVISIBLE);
        } else {
            StatusBarUtils.setLightStatusBar(this, false);
            ToolbarHelper.updateTitle(getToolbar(), "");
            ToolbarHelper.setBackIconRes(getToolbar(), R.drawable.left_arrow_white);
            this.appBarLayout.setBackgroundColor(Color.parseColor(headerColor));
            headContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports that the detail page was shown; onPagePaused reports leaving it.
     */
    @Override
    protected void onPageResumed() {
        ReportUtil.reportType("singsong_acc_detail_access", "");
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.reportType("singsong_acc_detail_out", "");
    }

    /**
     * Fetches a song by id with no reference to any activity; the result reaches listeners only as
     * EventBus event 3002.
     */
    public static class MusicInfoLoader {

        static void fetchInBackground(int musicId) {
            requestMusicInfo(musicId);
        }

        /**
         * Runs the request on the thread pool's long-task executor, so onCreate does not block.
         */
        public static void loadMusicInfo(int musicId) {
            ThreadPoolManager.getInstance().executeLong(() -> fetchInBackground(musicId));
        }

        /**
         * The message starts with success false and is posted in every outcome. A 200 response
         * with response_data becomes a Song payload. A 200 response without response_data leaves
         * success false and sets no failure flag. A JSON error sets parseFailed, and any other
         * status sets requestFailed.
         */
        private static void requestMusicInfo(int musicId) {
            EventBus.EventMessage msg = new EventBus.EventMessage(3002);
            msg.success = false;
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "GetMusicInfo");
            params.put("musicId", musicId);
            params.put("uid", HSingApplication.getInstance().getUid() + "");
            params.put("token", HSingApplication.getInstance().getToken());
            HttpUtils.request(ApiConfig.webIndexUrl, "GetMusicInfo", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
                @Override
                public void onResult(int statusCode, String resultStr, int requestId, Object context) {
                    if (statusCode == 200) {
                        try {
                            JSONObject response = new JSONObject(resultStr);
                            JSONObject responseData = response.optJSONObject("response_data");
                            if (responseData != null) {
                                Song song = Song.parseToSong(responseData);
                                msg.success = true;
                                msg.payload = song;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.parseFailed = true;
                        }
                    } else {
                        msg.requestFailed = true;
                    }
                    EventBus.getInstance().post(msg);
                }

            }, 0, null);
        }

    }
}
