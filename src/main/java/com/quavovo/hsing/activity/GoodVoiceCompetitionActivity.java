/*
 * Shows the user's current singing competition: a header with title, topic, places left, rank and
 * score, a countdown for the join window, and two tabbed song lists, one for songs not yet entered
 * and one for entered songs. onCreate registers this activity with the GoodVoiceApi singleton and
 * the MediaService, builds the views and sends the first requests. Results are handled in listener
 * callbacks such as onPastRank, onSongList, onGameRankResult and onSongCheck, which fill the
 * shared lists and views. Once onPastRank stores the game item, a background thread posts a
 * message each second, and handleMessage redraws the countdown on the main thread. A row in the
 * top list can open an inline player driven by the MediaService.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GoodVoiceApplyAdapter;
import com.quavovo.hsing.adapter.GoodVoiceSongAdapter;
import com.quavovo.hsing.callback.IndexChangeCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.service.MediaServiceCallbacks;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.GoodVoiceApi;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ScrollRecyclerView;
import com.quavovo.hsing.views.SegmentedGroup;
import com.quavovo.hsing.views.ToastUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 刷新游戏开始时间和报名时间，根据时间自动刷新adapter中报名状态
 */
public class GoodVoiceCompetitionActivity extends BasicActivity implements RadioGroup.OnCheckedChangeListener,
        GoodVoiceApi.GoodVoiceListener, Handler.Callback, IntPairCallback, MediaService.PlayerListener,
        MediaService.ProgressListener, SeekBar.OnSeekBarChangeListener, IndexChangeCallback, View.OnClickListener {
    private SegmentedGroup segmentedGroup;
    private ScrollRecyclerView topRecyclerView;
    private ScrollRecyclerView appliedRecyclerView;
    private NoDataView2 noDataView;
    private ScrollView scrollView;
    private TextView titleText;
    private TextView detailText;
    private TextView topicText;
    private TextView applyDateText;
    private TextView countDownHourText;
    private TextView countDownMinuteText;
    private TextView countDownSecondText;
    private TextView leftPlacesText;
    private TextView rankValueText;
    private TextView rateValueText;
    private Button judgeButton;

    private GoodVoiceSongAdapter topAdapter;
    private GoodVoiceApplyAdapter appliedAdapter;

    /**
     * Backing list of topAdapter, shared by reference, so it must be changed in place and then
     * followed by a notify call. It is set to null in onDestroy.
     */
    private ArrayList<GoodVoiceSongItem> topSongs;
    private ArrayList<GoodVoiceSongItem> appliedSongs;

    /**
     * Current game returned by onPastRank. Until it arrives, the countdown, the join request and
     * the detail link have nothing to work with.
     */
    private GoodVoicePastRankItem pastRankItem;
    /**
     * Song whose join request is in flight. It is set in onValuesChanged and read back in
     * onSongCheck, so it must be assigned before joinCompetition is called.
     */
    private GoodVoiceSongItem joiningSong;
    private LoadingDialog loadingDialog7;
    /**
     * Main-thread handler with this activity as its callback. The countdown thread posts what == 1
     * to it, and onDestroy nulls it so late ticks stop updating views.
     */
    private Handler handler3;

    private Thread countDownThread;
    /**
     * Loop flag for the countdown thread. It is cleared by stopCountDown and checked by onPastRank
     * so that a second thread is not started.
     */
    private boolean countDownRunning;
    private MediaService mediaService;
    /**
     * Top-list item whose inline player is open or was last toggled. The media callbacks update
     * only this item and refresh only the row at playingPosition.
     */
    private GoodVoiceSongItem playingSong;
    private int playingPosition;

    // Server time minus local time
    private long timeOffset = 0;
    /**
     * Offset of the next top-list page to request. It starts at 0 and grows by 20 after each
     * successful page. Because it is 0 only on the first page, onSongList clears the list only
     * then.
     */
    private int topPageOffset = 0;
    /**
     * Same paging offset for the applied list, handled identically in onSongList.
     */
    private int appliedPageOffset = 0;

    /**
     * Builds the two tabs in code rather than in the layout. radio_btn_1 selects the top list and
     * radio_btn_2 selects the applied list.
     */
    private void initTabs() {
        segmentedGroup = (SegmentedGroup) findViewById(R.id.activity_good_voice_competition_seg);
        segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);

        RadioButton btnTop = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item_medal,
                segmentedGroup, false);
        ViewGroup.LayoutParams params = btnTop.getLayoutParams();
        ((RadioGroup.LayoutParams) params).width = ScreenUtil.dpToPxWithContext(getApplicationContext(), 120f);
        btnTop.setId(R.id.radio_btn_1);
        btnTop.setText(ResourceProvider.getInstance().getString(R.string.songs_not_in_competition));
        segmentedGroup.addView(btnTop);

        RadioButton btnApplied = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item_medal,
                segmentedGroup, false);
        ViewGroup.LayoutParams paramsApplied = btnApplied.getLayoutParams();
        ((RadioGroup.LayoutParams) paramsApplied).width = ScreenUtil.dpToPxWithContext(getApplicationContext(), 120f);
        btnApplied.setId(R.id.radio_btn_2);
        btnApplied.setText(ResourceProvider.getInstance().getString(R.string.songs_in_competition));
        segmentedGroup.addView(btnApplied);

        // The first tab is checked before the listener is attached, so this initial selection does
        // not run onCheckedChanged.
        segmentedGroup.check(R.id.radio_btn_1);
        segmentedGroup.updateBackground();
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Finds and fills the header views, builds the tabs and sets up both RecyclerViews with their
     * adapters. It also creates the loading dialog and handler, which loadData and the countdown
     * need, so it must run before loadData.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.activity_good_voice_competition_scrollview);
        titleText = (TextView) findViewById(R.id.include_title_tv);
        titleText.setText(ResourceProvider.getInstance().getString(R.string.all_area));
        detailText = (TextView) findViewById(R.id.color_tv);
        detailText.setText(ResourceProvider.getInstance().getString(R.string.change_zone));
        topicText = (TextView) findViewById(R.id.activity_good_voice_competition_title_layout_topic);
        applyDateText = (TextView) findViewById(R.id.activity_good_voice_competition_apply_date);
        countDownHourText = (TextView) findViewById(R.id.activity_good_voice_competition_count_down_hour);
        countDownMinuteText = (TextView) findViewById(R.id.activity_good_voice_competition_count_down_minute);
        countDownSecondText = (TextView) findViewById(R.id.activity_good_voice_competition_count_down_second);
        leftPlacesText = (TextView) findViewById(R.id.activity_good_voice_competition_left_places);
        leftPlacesText.setText(ResourceProvider.getInstance().getString(R.string.left_places));
        // The detail text opens the game detail page through onClick. Until onPastRank arrives it
        // shows the change_zone string instead.
        detailText.setOnClickListener(this);

        initTabs();

        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.publish_song_to_PK));

        // Space above the lists is the status bar plus 48dp and 52dp. For example, with a 72px
        // status bar at density 3, this is 72 + 144 + 156 = 372px, and on a 2340px screen each
        // list gets 2340 − 372 = 1968px.
        int offsetTop = StatusBarUtils.getStatusBarHeight(this) +
                ScreenUtil.dpToPxWithContext(this, 48) + ScreenUtil.dpToPxWithContext(this, 52);
        final int topMax = offsetTop;
        int listViewHeight = ScreenUtil.getScreenHeight() - offsetTop;

        topRecyclerView = (ScrollRecyclerView) findViewById(R.id.recycler_view1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topRecyclerView.getLayoutParams();
        params.height = listViewHeight;
        topRecyclerView.setScrollView(scrollView);
        topRecyclerView.setListViewMaxTop(topMax);
        topRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        topRecyclerView.setLayoutManager(layoutManager);
        topSongs = new ArrayList<>();
        // The activity is passed three times, presumably as the adapter's different callback
        // interfaces. Row clicks come back through onValuesChanged and page requests through
        // onIndexChanged.
        topAdapter = new GoodVoiceSongAdapter(topSongs, this, this, this);
        topRecyclerView.setAdapter(topAdapter);

        appliedRecyclerView = (ScrollRecyclerView) findViewById(R.id.recycler_view2);
        params = (RelativeLayout.LayoutParams) appliedRecyclerView.getLayoutParams();
        params.height = listViewHeight;
        appliedRecyclerView.setScrollView(scrollView);
        appliedRecyclerView.setListViewMaxTop(topMax);
        appliedRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        appliedRecyclerView.setLayoutManager(layoutManager1);
        appliedSongs = new ArrayList<>();
        appliedAdapter = new GoodVoiceApplyAdapter(appliedSongs, this, this);
        appliedRecyclerView.setAdapter(appliedAdapter);

        rankValueText = (TextView) findViewById(R.id.activity_good_voice_competition_rank_value);
        rateValueText = (TextView) findViewById(R.id.activity_good_voice_competition_rate_value);

        judgeButton = (Button) findViewById(R.id.activity_good_voice_competition_judge);
        judgeButton.setText(ResourceProvider.getInstance().getString(R.string.be_a_judge));
        judgeButton.setOnClickListener(this);
        loadingDialog7 = new LoadingDialog(this);
        handler3 = new Handler(this);

        TextView rankText = (TextView)findViewById(R.id.activity_good_voice_competition_rank);
        rankText.setText(ResourceProvider.getInstance().getString(R.string.curr_rank));

        TextView rateText = (TextView)findViewById(R.id.activity_good_voice_competition_rate);
        rateText.setText(ResourceProvider.getInstance().getString(R.string.curr_score));

    }

    /**
     * The loading dialog stays up until onPastRank dismisses it. Both lists start from their
     * current page offsets, which are 0 on first entry.
     */
    private void loadData() {
        loadingDialog7.show();
        cancelRequests();
        loadRankInfo();
        loadSongs(0);
        loadSongs(1);
    }

    /**
     * Only asks the API for the current game info. The game item it leads to is handled in
     * onPastRank.
     */
    private void cancelRequests() {
        GoodVoiceApi.getInstance().getCurrentGameInfo();
    }

    /**
     * Type 0 pages the top list and any other value pages the applied list. Both request 20 items
     * from the matching offset.
     */
    private void loadSongs(int type) {
        if (type == 0) {
            GoodVoiceApi.getInstance().getMySongList(type, topPageOffset, 20);
        } else {
            GoodVoiceApi.getInstance().getMySongList(type, appliedPageOffset, 20);
        }
    }

    private void loadRankInfo() {
        GoodVoiceApi.getInstance().getMyGameRank();
    }

    /**
     * Needs pastRankItem to be set, because it reads the game id from it.
     */
    private void joinCompetition(int songId) {
        GoodVoiceApi.getInstance().joinGame(pastRankItem.mGameId, songId);
    }
    /**
     * Sets the date line, the hour/minute/second fields and the top adapter's mode from the
     * current server-corrected time. It picks between three cases: before the join window (mode
     * 1), after it (mode 3), or inside it (mode 2). It returns early when there is no game yet or
     * after onDestroy has nulled the handler.
     */
    private void updateCountDown(){
        if(pastRankItem == null || handler3 == null){
            return;
        }
        // Local time is shifted by timeOffset so the comparison uses the server clock set in
        // onPastRank.
        long now = System.currentTimeMillis() + timeOffset;
        String dateStr;
        String hour;
        String minute;
        String second;
        Calendar calendar = Calendar.getInstance();
        if(now <=  pastRankItem.mJoinStart){
            calendar.setTime(new Date(pastRankItem.mJoinStart));
            dateStr = (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH)
                    + "  " + calendar.get(Calendar.HOUR_OF_DAY) +
                    ResourceProvider.getInstance().getString(R.string.begin_apply);
            // The remaining time is split with integer math. For example, 3,725,000 ms is 3725 s,
            // which is 62 min, giving hour 1 and minute 2; the seconds are 3725 % 60 = 5. Values
            // are not zero-padded, so this shows "1", "2", "5".
            int tmp = (int) ((pastRankItem.mJoinStart - now) / 1000);
            tmp = tmp / 60;
            hour = String.valueOf(tmp / 60);
            minute = String.valueOf(tmp % 60);
            second = String.valueOf((int) ((pastRankItem.mJoinStart - now) / 1000) % 60);

            topAdapter.setMode(1);
        }else if(now >= pastRankItem.mJoinEnd){
            dateStr = ResourceProvider.getInstance().getString(R.string.apply_dead_line) + "，"+ResourceProvider.getInstance().getString(R.string.come_next_time);
            hour = "00";
            minute = "00";
            second = "00";
            topAdapter.setMode(3);
        }else {
            // Inside the window the countdown runs to mJoinEnd. The date line shows the hour of
            // day at which joining closes.
            calendar.setTime(new Date(pastRankItem.mJoinEnd));
            dateStr = ResourceProvider.getInstance().getString(R.string.applying) + "，"+calendar.get(Calendar.HOUR_OF_DAY)
                    + ResourceProvider.getInstance().getString(R.string.hour_dead_line);
            int tmp = (int) ((pastRankItem.mJoinEnd - now) / 1000);
            tmp = tmp / 60;
            hour = String.valueOf(tmp / 60);
            minute = String.valueOf(tmp % 60);
            second = String.valueOf((int) ((pastRankItem.mJoinEnd - now) / 1000) % 60);
            topAdapter.setMode(2);
        }
        applyDateText.setText(dateStr);
        countDownHourText.setText(hour);
        countDownMinuteText.setText(minute);
        countDownSecondText.setText(second);
    }
    /**
     * Starts a thread that posts message 1 to the handler and then sleeps 1 s, in a loop. The UI
     * work happens in handleMessage on the main thread, not on this thread.
     */
    private void startCountDown() {
        countDownRunning = true;
        countDownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (countDownRunning && !Thread.currentThread().isInterrupted()) {
                    try {
                        // Message.obtain with handler3 targets whatever handler the field holds
                        // when the loop reaches this line.
                        Message.obtain(handler3, 1).sendToTarget();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Interrupting the thread during its sleep ends the loop here through the
                        // flag.
                        countDownRunning = false;
                        e.printStackTrace();
                    }
                }
            }
        });
        countDownThread.start();
    }

    /**
     * Clears the flag and interrupts the thread so a sleeping thread wakes and exits. It does
     * nothing more when no thread was ever started.
     */
    private void stopCountDown() {
        countDownRunning = false;
        if (countDownThread == null) {
            return;
        }
        if (countDownThread.isAlive()) {
            countDownThread.interrupt();
        }
    }

    @Override
    public void onPlaybackReset() {

    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Media callbacks are ignored until a top-list row has been selected.
        if(playingSong == null){
            return;
        }
        // Stores the negation of the reported flag on the item, then redraws only that row.
        playingSong.mIsPlaying = !playing;
        topAdapter.notifyItemChanged(playingPosition);
    }

    @Override
    public void onPlaybackCompleted() {
        if(playingSong == null){
            return;
        }
        playingSong.mIsPlaying = false;
        topAdapter.notifyItemChanged(playingPosition);
    }

    @Override
    public void onPositionUpdate(int currTime) {
        if(playingSong == null){
            return;
        }
        playingSong.mCurrTime = currTime;
        topAdapter.notifyItemChanged(playingPosition);
    }

    @Override
    public void onItemPreparing(SongFriendsCircleItem songItem) {

    }

    @Override
    public void onItemPlaying(SongFriendsCircleItem songItem) {

    }

    @Override
    public void onItemStopped(SongFriendsCircleItem songItem) {

    }

    @Override
    public void onDownloadStateChanged(long songId, boolean visible) {

    }

    /**
     * Applies only when the first argument equals the playing song's id. The second and third
     * arguments are scaled by 8/112 with integer math, so for example 1400 becomes 100, and are
     * stored as progress and total time.
     */
    @Override
    public void onProgress(long pos, long duration, long quality, String playHQStatus) {
        if (playingSong != null && playingSong.mSongItem.mSong.getSongId() == pos) {
            playingSong.mProgress = (int) (duration * 8 / 112);
            playingSong.mTotalTime = (int) (quality * 8 / 112);
            topAdapter.notifyItemChanged(playingPosition);
        }
    }

    @Override
    public void onVideoSizeChanged2(int sarNum, int sarDen, int width, int height) {
        MediaServiceCallbacks.handleVideoSizeChanged(this, sarNum, sarDen, width, height);
    }

    /**
     * Handles one page of a list. Nothing is done if the activity is finishing, and a failed
     * result changes nothing. Visibility of the list versus the empty view is switched only when
     * that list's tab is selected.
     */
    @Override
    public void onSongList(boolean success, int errorCode, String errorMsg, ArrayList<GoodVoiceSongItem> songs,
                           int type) {
        if (isFinishing()) {
            return;
        }
        if (success) {
            if (type == 0) {
                if (topPageOffset == 0) {
                    topSongs.clear();
                }
                topSongs.addAll(songs);
                topAdapter.notifyDataSetChanged();
                // The offset advances by 20 even when the page is short or empty.
                topPageOffset += 20;
                // An empty page marks the top list as having no more data. The applied list gets
                // no such flag.
                if(songs.size() == 0){
                    topAdapter.setNoMore(true);
                }
                if(segmentedGroup.getCheckedRadioButtonId() == R.id.radio_btn_1) {
                    if (topSongs.size() != 0) {
                        noDataView.setVisibility(View.GONE);
                        topRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        topRecyclerView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (appliedPageOffset == 0) {
                    appliedSongs.clear();
                }
                appliedSongs.addAll(songs);
                appliedAdapter.notifyDataSetChanged();
                appliedPageOffset += 20;
                if(segmentedGroup.getCheckedRadioButtonId() == R.id.radio_btn_2) {
                    if (appliedSongs.size() != 0) {
                        noDataView.setVisibility(View.GONE);
                        appliedRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        appliedRecyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * On success it shows rank and score, with a 12dp star drawn at the start of the score text.
     * On failure it removes the star and centres the text. Only codes 10206 and 10210 replace the
     * text; for any other code the previous values stay.
     */
    @Override
    public void onGameRankResult(boolean success, int errorCode, String errorMsg, int score, int rank) {
        if (success) {
            rankValueText.setText(String.valueOf(rank));
            rateValueText.setText(String.valueOf(score));
            Drawable drawable= getResources().getDrawable(R.drawable.star_yellow_small);
            drawable.setBounds(0, 0, ScreenUtil.dpToPxWithContext(getApplicationContext(), 12f), ScreenUtil.dpToPxWithContext(getApplicationContext(), 12f));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rateValueText.setCompoundDrawablesRelative(drawable, null, null, null);
            }else{
                rateValueText.setCompoundDrawablesRelative(drawable,null,null,null);
            }
            rateValueText.setGravity(Gravity.NO_GRAVITY);
        } else {
            rateValueText.setCompoundDrawablesRelative(null,null,null,null);
            rateValueText.setGravity(Gravity.CENTER);
            if (errorCode == 10206) {
                rankValueText.setText(ResourceProvider.getInstance().getString(R.string.wait_to_rate));
                rateValueText.setText(ResourceProvider.getInstance().getString(R.string.wait_to_rate));
            } else if (errorCode == 10210) {
                rankValueText.setText(ResourceProvider.getInstance().getString(R.string.player_not_exists));
                rateValueText.setText(ResourceProvider.getInstance().getString(R.string.player_not_exists));
            }
        }
    }

    @Override
    public void onRecomModules(boolean success, int errorCode, String errorMsg, ArrayList<RecomModule> modules, GoodVoicePastRankItem item) {

    }

    @Override
    public void onRankList(boolean success, int errorCode, String errorMsg, GoodVoicePastRankItem rankItem,
                           ArrayList<GoodVoiceRankItem> rankItems, int position) {

    }

    /**
     * The value the adapter passes in is used as the list type for loadSongs: 0 loads the next
     * top-list page, and anything else loads the next applied-list page.
     */
    @Override
    public void onIndexChanged(int position) {
        loadSongs(position);
    }

    /**
     * Handles the game item. It always dismisses the loading dialog. On success it stores the
     * item, computes timeOffset from the server's mNow, rebuilds the toolbar subtitle from type
     * and subtype, and fills the header. For example, if mNow is 1,000 ms ahead of the local
     * clock, timeOffset is 1000.
     */
    @Override
    public void onPastRank(boolean success, int errorCode, String errorMsg, GoodVoicePastRankItem rankItem) {
        if (loadingDialog7 != null) {
            loadingDialog7.dismiss();
        }
        if (success) {
            pastRankItem = rankItem;
            timeOffset = pastRankItem.mNow - System.currentTimeMillis();
            ToolbarHelper.setCustomTitleView(getToolbar(), this,
                    ToolbarHelper.createSubtitleLayout(getToolbar(), pastRankItem.mType, pastRankItem.mSubType),
                    getResources().getDrawable(R.drawable.selector_ab_back_btn), clickListener);
            detailText.setText(ResourceProvider.getInstance().getString(R.string.check_detail));
            titleText.setTextColor(getResources().getColor(R.color.font_black));
            titleText.setText(String.valueOf(pastRankItem.mTitle));
            topicText.setText(String.valueOf(pastRankItem.mDetail));
            // Places left are mMaxPlayers − mNumPlayers. For example, 50 − 38 shows 12.
            // onIntResult later recomputes this from a fresh player count.
            leftPlacesText.setText(String.valueOf(pastRankItem.mMaxPlayers - pastRankItem.mNumPlayers));
            // Without a detail URL the link is hidden. onClick also checks the URL, so a visible
            // link with an empty URL does nothing.
            if(TextUtils.isEmpty(pastRankItem.mDetailUrl)){
                detailText.setVisibility(View.GONE);
            }
            // A repeated result must not start a second ticking thread while one is already
            // running.
            if(!countDownRunning) {
                startCountDown();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks the message as handled without touching views while the activity is
        // finishing.
        if (isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case 1:
                updateCountDown();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRateSong(boolean success, int errorCode, String errorMsg, int score, int rank) {

    }

    @Override
    public void onSongFriendsCircle(boolean success, int errorCode, String errorMsg, SongFriendsCircleItem songFriendsCircleItem) {

    }

    /**
     * Handles the join result. On success it refreshes the rank, then moves joiningSong with
     * status 2 and the game's subtype to the head of the applied list. The song is removed from
     * the top list, and checking radio_btn_2 triggers onCheckedChanged to show the applied tab. On
     * failure it shows a toast chosen by error code: 10201 and 10208 share one message, 10203 and
     * 10204 have their own, and any other code shows the network message.
     */
    @Override
    public void onSongCheck(boolean success, int errorCode, String errorMsg) {
        if (success) {
            loadRankInfo();
            joiningSong.mStatus = 2;
            joiningSong.mSubType = pastRankItem.mSubType;
            appliedSongs.add(0, joiningSong);
            appliedAdapter.notifyDataSetChanged();
            // remove(Object) drops the same item instance that was taken from topSongs in
            // onValuesChanged.
            topSongs.remove(joiningSong);
            topAdapter.notifyDataSetChanged();
            segmentedGroup.check(R.id.radio_btn_2);
        } else {
            if (errorCode == 10201 || errorCode == 10208) {
                ToastUtil.showPlainText(getApplicationContext(), ResourceProvider.getInstance().getString(R.string.no_join));
            } else if (errorCode == 10203) {
                ToastUtil.showPlainText(getApplicationContext(), ResourceProvider.getInstance().getString(R.string.player_exceed));
            } else if (errorCode == 10204) {
                ToastUtil.showPlainText(getApplicationContext(), ResourceProvider.getInstance().getString(R.string.duplicate_song));
            } else {
                ToastUtil.showPlainText(getApplicationContext(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
            }
        }
    }

    /**
     * Recomputes places left from the returned player count. It only does so once the game item is
     * known, because it needs mMaxPlayers.
     */
    @Override
    public void onIntResult(boolean success, int errorCode, String errorMsg, int playerCount) {
        if (success) {
            if (pastRankItem != null) {
                leftPlacesText.setText(String.valueOf(pastRankItem.mMaxPlayers - playerCount));
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Shows the chosen tab's list or, when that list is empty, the no-data view with a
        // tab-specific message. The other tab's list is always hidden.
        if (i == R.id.radio_btn_1) {
            if (topSongs != null && topSongs.size() != 0) {
                topRecyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                topRecyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.publish_song_to_PK));
            }
            appliedRecyclerView.setVisibility(View.GONE);
        } else {
            if (appliedSongs != null && appliedSongs.size() != 0) {
                appliedRecyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                appliedRecyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.no_works_in_competition));
            }
            topRecyclerView.setVisibility(View.GONE);

            // The flag is set to true and onValuesChanged then flips it for the row, so this
            // closes the inline player and stops playback when leaving the top tab.
            if(playingSong != null){
                playingSong.mShowingPlayer = true;
                onValuesChanged(R.id.list_item_good_voice_competition_top_layout, playingPosition);
            }
        }
        SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The judge button first closes any open inline player, using the same true-then-toggle
        // trick as onCheckedChanged, and then opens the rating screen.
        switch (v.getId()) {
            case R.id.activity_good_voice_competition_judge:
                if(playingSong != null){
                    playingSong.mShowingPlayer = true;
                    onValuesChanged(R.id.list_item_good_voice_competition_top_layout, playingPosition);
                }
                Intent intent = new Intent(this, GoodVoiceRateActivity.class);
                startActivity(intent);
                break;
            case R.id.color_tv:
                // The detail link only opens once a game with a non-empty detail URL is known. The
                // URL and a title string are passed as extras to the web view activity.
                if(pastRankItem == null){
                    break;
                }
                if(TextUtils.isEmpty(pastRankItem.mDetailUrl)){
                    break;
                }
                Intent viewIntent = new Intent(this, BaseWebViewActivity.class);
                viewIntent.putExtra("actionbar_title", ResourceProvider.getInstance().getString(R.string.game_detail));
                viewIntent.putExtra("base_webview_url", pastRankItem.mDetailUrl);
                startActivity(viewIntent);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @SensorsDataInstrumented
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the bar's position only when the drag ends, not on each change.
        mediaService.seekTo(seekBar.getProgress());
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only changes made by the user are written back to the bar. Changes made by code are left
        // alone.
        if (b) {
            seekBar.setProgress(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The API listener is registered before the media service check, and onDestroy removes it.
        // If there is no media service the activity finishes before any views or requests are set
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_competition);
        // The toolbar starts with empty subtitle texts. onPastRank replaces it once the game's
        // type and subtype are known.
        ToolbarHelper.setCustomTitleView(getToolbar(), this,
                ToolbarHelper.createSubtitleLayout(getToolbar(), "", ""),
                getResources().getDrawable(R.drawable.selector_ab_back_btn), clickListener);

        GoodVoiceApi.getInstance().addListener(this);

        mediaService = HSingApplication.getInstance().getMediaService();

        if(mediaService == null){
            finish();
            return;
        }else{
            mediaService.addPlayerListener(this);
            mediaService.addProgressListener(this);
        }

        initViews();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a blank, disabled item that is always shown, so it takes space in the toolbar but
        // cannot be clicked.
        MenuItem item = menu.add(Menu.NONE, R.id.filter_id, Menu.NONE, "    ");
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setEnabled(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: API listener, countdown thread, handler, then playback, then
        // media listeners. The handler is nulled so any tick already queued or posted later finds
        // no target view update.
        super.onDestroy();
        GoodVoiceApi.getInstance().removeListener(this);
        stopCountDown();
        if (handler3 != null) {
            handler3.removeCallbacksAndMessages(null);
            handler3 = null;
        }

        if(mediaService != null){
            // Playback is stopped only if this screen's inline player is open.
            if(playingSong != null && playingSong.mShowingPlayer){
                mediaService.stopPlayback();
            }
            mediaService.removePlayerListener(this);
            mediaService.removeProgressListener(this);
        }

        if (loadingDialog7 != null) {
            loadingDialog7.dismiss();
            loadingDialog7 = null;
        }
        // The lists are cleared and nulled while the adapters still hold the same list objects.
        if (topSongs != null) {
            topSongs.clear();
            topSongs = null;
        }
        if (appliedSongs != null) {
            appliedSongs.clear();
            appliedSongs = null;
        }
    }

    @Override
    protected void onRestart() {
        // Adds back the listeners that onStop removed. The countdown restarts only if a game was
        // loaded, because onStop stopped the thread.
        super.onRestart();
        mediaService.addPlayerListener(this);
        mediaService.addProgressListener(this);
        if(pastRankItem != null){
            startCountDown();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the player listener is removed here. If the inline player is open, the
        // true-to-false toggle in onValuesChanged closes it and stops playback before pausing.
        mediaService.removePlayerListener(this);
        if(playingSong != null && playingSong.mShowingPlayer){
            onValuesChanged(R.id.list_item_good_voice_competition_top_layout, playingPosition);
            mediaService.setPaused(true);
        }
        stopCountDown();
    }

    /**
     * Dispatches row actions from both adapters by view id. The join button uses the top row's
     * song, the control button toggles play/pause, a top-row tap opens or closes that row's
     * player, and an applied-row tap opens the friends-song screen.
     */
    @Override
    public void onValuesChanged(int id, int position) {
        int i;
        ArrayList<SongFriendsCircleItem> tmp;
        Intent intent;
        switch (id) {
            case R.id.list_item_good_voice_competition_btn:
                // get(position) needs a valid index in the top list.
                joiningSong = topSongs.get(position);
                if (joiningSong != null && joiningSong.mSongItem != null) {
                    joinCompetition(joiningSong.mSongItem.mSong.getSongId());
                }
                break;
            case R.id.list_item_good_voice_competition_music_layout_control_btn:
                mediaService.togglePlayPause();
                break;
            case R.id.list_item_good_voice_competition_top_layout:
                // Opens or closes the tapped row's player and closes every other row's player, so
                // at most one row shows a player. Playback always stops first, and a row that was
                // just opened becomes the media service's only current item, with no playlist and
                // no notification.
                playingPosition = position;
                GoodVoiceSongItem item;
                for(i = 0; i< topSongs.size(); ++i){
                    item = topSongs.get(i);
                    if(i == position){
                        playingSong = item;
                        item.mShowingPlayer = playingSong.mShowingPlayer = !playingSong.mShowingPlayer;
                    }else{
                        item.mShowingPlayer = false;
                    }
                }
                topAdapter.notifyDataSetChanged();
                mediaService.stopPlayback();
                if(playingSong.mShowingPlayer){
                    NotificationHelper.cancelNotification(NotificationHelper.musicNotifyId);
                    mediaService.setPlaylist(null);
                    mediaService.setCurrentItem(playingSong.mSongItem);
                    mediaService.setShowNotification(false);
                }
                break;
            case R.id.list_item_good_voice_competition_applyed_top_layout:
                tmp = new ArrayList<>();
                for (GoodVoiceSongItem t : appliedSongs) {
                    tmp.add(t.mSongItem);
                }
                ArrayList<Integer> songIds = new ArrayList<>();
                for (i = 0; i < tmp.size(); ++i) {
                    // Collects the song ids of all applied songs in list order. Together with the
                    // tapped position, this lets FriendsSongActivity open at the same song.
                    songIds.add(tmp.get(i).mSong.SongId);
                }
                intent = new Intent(this, FriendsSongActivity.class);
                intent.putExtra("extra_ids", songIds);
                intent.putExtra("extra_position", position);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
