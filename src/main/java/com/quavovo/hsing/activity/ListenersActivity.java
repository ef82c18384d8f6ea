/*
 * Shows recent listeners either across all of the user's songs (from_activity 1) or for one song
 * (from_activity 2, with song_id), in one RecyclerView fed by results that ListenHisManager
 * delivers through listener callbacks. onCreate registers with the manager, reads the intent, then
 * initUserState picks the adapter and layout for the mode and issues the first request with cursor
 * 0. In mode 1 that first request reads local data (onLocalListenHis), which then asks the server
 * for page one (onMyListenHis); later pages and every mode 2 page come from the server. Non-VIP
 * users see at most three listeners under a mask with a VIP prompt, while VIP users page in steps
 * of 20, each successful callback storing the cursor that the next request resumes from.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ListenerAdapter;
import com.quavovo.hsing.adapter.SimpleListenerAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ListenHisManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ListenersActivity extends BasicActivity implements View.OnClickListener, IntPairCallback, ListenHisManager.ListenHisListener, ActionCallback {

    /**
     * Mode 1 adapter, built over myListeners; the callbacks change that list in place and then
     * notify this adapter.
     */
    private ListenerAdapter myListenersAdapter;
    private SimpleListenerAdapter songListenersAdapter;
    private ArrayList<ListenerItem> myListeners;
    private ArrayList<ListenerItem> songListeners;
    /**
     * Cursor from the last successful mode 1 server callback; 0 requests the first page, and both
     * retry and load-more pass the stored value.
     */
    private long myCursor = 0;
    private long songCursor = 0;

    /**
     * Read only in mode 2; onSongListenHis drops replies whose song id differs from this one.
     */
    private int songId;
    /**
     * 1 selects the user's own songs and 2 a single song, defaulting to 1 when the extra is
     * absent; any other value sets up no list and sends no request.
     */
    private int fromActivity;

    private NoDataView2 noDataView;
    private LoadingDialog loadingDialog9;
    /**
     * Shared by both modes and set on every request: true when the cursor is not 0, telling the
     * callbacks to append a page instead of replacing the list.
     */
    private boolean isLoadingMore;
    private Button openVipBtn;
    private TextView todayListenersTv;
    private TextView totalListenersTv;
    private RecyclerView listenerListRv;

    /**
     * Read once in initUserState; it controls the mask and prompt and whether lists are cut to
     * three rows.
     */
    private boolean isVip;

    private LinearLayout openVipTipLayout;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listeners);
        // Registered before loadData sends the first request, so the reply reaches this activity;
        // it is removed again in onDestroy.
        ListenHisManager.getInstance().addListener(this);
        // Views must exist before initUserState, which sets up the list and shows loading or
        // failure states on them.
        initViews();
        // Must precede loadData, because initUserState switches on fromActivity and mode 2
        // requests need songId.
        initFromIntent();
        loadData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager from calling back into the destroyed activity.
        ListenHisManager.getInstance().removeListener(this);
        if (loadingDialog9 != null) {
            loadingDialog9.dismiss();
            // Nulling the dialog turns any later showLoading or hideLoading into a no-op.
            loadingDialog9 = null;
        }
    }

    private void showLoading() {
        if (loadingDialog9 != null) {
            loadingDialog9.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog9 != null) {
            loadingDialog9.dismiss();
        }
    }

    /**
     * Wires the shared RecyclerView as a single column for mode 1; item taps come back through
     * onValuesChanged and load-more through onAction on this activity.
     */
    private void setupMyListeners() {
        myListeners = new ArrayList<>();
        myListenersAdapter = new ListenerAdapter(this, myListeners);
        myListenersAdapter.setClickListener(this);
        myListenersAdapter.setLoadMoreListener(this);

        // Non-VIP users get the mask and the VIP prompt laid over the list.
        if (isVip) {
            openVipTipLayout.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        } else {
            openVipTipLayout.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
        }

        listenerListRv.setLayoutManager(new LinearLayoutManager(this));
        listenerListRv.setItemAnimator(null);
        listenerListRv.setHasFixedSize(true);
        listenerListRv.setAdapter(myListenersAdapter);
    }

    /**
     * Mode 2 counterpart: a three-column grid with SimpleListenerAdapter over songListeners and
     * the same VIP mask rule.
     */
    private void setupSongListeners() {
        songListeners = new ArrayList<>();
        songListenersAdapter = new SimpleListenerAdapter(this, songListeners);
        songListenersAdapter.setClickListener(this);
        songListenersAdapter.setLoadMoreListener(this);

        if (isVip) {
            openVipTipLayout.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        } else {
            openVipTipLayout.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
        }
        listenerListRv.setScrollbarFadingEnabled(false);
        listenerListRv.setLayoutManager(new GridLayoutManager(this, 3));
        listenerListRv.setItemAnimator(null);
        listenerListRv.setHasFixedSize(true);
        listenerListRv.setAdapter(songListenersAdapter);

        listenerListRv.addItemDecoration(new RtlAwareItemDecoration() {
            @Override
            public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // three items per row, spread the remaining width evenly around them
                int itemSpace = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(104.67F) * 3) / 6;
                // Example: if dpToPx(104.67F) gives 314 on a 1080 px wide screen, (1080 - 942) / 6
                // = 23, so each cell gets 23 px on both sides and neighbours sit 46 px apart.
                outRect.set(itemSpace, 0, itemSpace, 0);
            }
        });

    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_become_vip_tip)).setText(ResourceHelper.getInstance().getString(R.string.become_vip_tip));

        loadingDialog9 = new LoadingDialog(this);
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        todayListenersTv = (TextView) findViewById(R.id.today_listeners_tv);
        totalListenersTv = (TextView) findViewById(R.id.total_listeners_tv);
        listenerListRv = (RecyclerView) findViewById(R.id.listener_list_rv);

        openVipBtn = (Button) findViewById(R.id.open_vip_btn);
        openVipBtn.setText(ResourceHelper.getInstance().getString(R.string.open_vip));
        openVipTipLayout = (LinearLayout) findViewById(R.id.open_vip_tip_llayout);
        maskView = findViewById(R.id.mask);
    }

    /**
     * Loading is entirely the mode dispatch in initUserState.
     */
    private void loadData() {
        initUserState();
    }

    /**
     * Cursor 0 starts with the local copy (answered in onLocalListenHis); any other cursor asks
     * the server for that page (answered in onMyListenHis). Offline, nothing is requested and the
     * failed state appears, whose tap retries with myCursor.
     */
    private void requestMyListeners(long cursor) {
        isLoadingMore = cursor == 0 ? false : true;
        if (NetworkUtils.isNetworkConnected()) {
            noDataView.hide();
            showLoading();
            if (isLoadingMore) {
                ListenHisManager.getInstance().requestMyListenHis(cursor);
            } else {
                ListenHisManager.getInstance().loadLocalListeners();
            }
        } else {
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            noDataView.showLoadFailed();
        }
    }

    /**
     * Mode 2 always asks the server for songId's page; the reply comes to onSongListenHis.
     */
    private void requestSongListeners(long cursor) {
        isLoadingMore = cursor == 0 ? false : true;
        if (NetworkUtils.isNetworkConnected()) {
            showLoading();
            ListenHisManager.getInstance().requestSongListenHis(songId, cursor);
        } else {
            noDataView.showLoadFailed();
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    private void initFromIntent() {
        fromActivity = getIntent().getIntExtra("from_activity", 1);
        if (fromActivity == 1) {
            ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.listener_of_my_song, clickListener);
        } else if (fromActivity == 2) {
            songId = getIntent().getIntExtra("song_id", 0);
            ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.listener_of_this_song, clickListener);
        }
        ToolbarHelper.setStatusBarColor(this, HSingApplication.getResColor(R.color.transparent));
    }

    private void bindListeners() {
        openVipBtn.setOnClickListener(this);
    }

    /**
     * Reads VIP state before setup, because the setup methods and every later callback depend on
     * it.
     */
    private void initUserState() {
        isVip = UserInfoManager.getInstance().getSelfUserInfo().isVip();

        switch (fromActivity) {
            case 1:
                setupMyListeners();
                requestMyListeners(0);
                break;
            case 2:
                setupSongListeners();
                requestSongListeners(0);
                break;

            default:
                break;
        }
        return;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries from the cursor of the last success, so a failed load-more repeats that page
            // and a failed first load restarts at 0.
            case R.id.no_data_root_layout:
                noDataView.hide();
                if (fromActivity == 1) {
                    requestMyListeners(myCursor);
                } else if (fromActivity == 2) {
                    requestSongListeners(songCursor);
                }
                break;

            case R.id.open_vip_btn:
                // Opens the VIP purchase page in BaseWebViewActivity, then reports the click with
                // a fixed click_content label.
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.joinVipUrl);
                startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("click_content", "最近听众-点击开通会员");
                ReportUtil.trackAppClick(map);
                break;
            default:
                break;
        }
        // Every click is passed to the Sensors analytics tracker, including ids that match no
        // case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Item taps from the adapters: type is the tapped view id and value the row position, read
     * from myListeners for total_rlayout and from songListeners for total_llayout.
     */
    @Override
    public void onValuesChanged(int type, int value) {
        switch (type) {
            case R.id.total_rlayout: {
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", Integer.valueOf(myListeners.get(value).getUid()));
                ActivityLauncher.startActivity(this, intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("click_content", "最近听众-点击头像跳个人页");
                ReportUtil.trackAppClick(map);
            }
            break;

            case R.id.total_llayout: {
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", Integer.valueOf(songListeners.get(value).getUid()));
                ActivityLauncher.startActivity(this, intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("click_content", "最近听众-点击头像跳个人页");
                ReportUtil.trackAppClick(map);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Server results for mode 1, covering both the first page requested after the local load and
     * later pages.
     */
    @Override
    public void onMyListenHis(int today,
                              int total,
                              boolean isSucc,
                              long cursor,
                              ArrayList<ListenerItem> listeners) {
        // A reply arriving while the activity finishes does no UI work.
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (!isSucc || fromActivity != 1) {
            // The failed state appears only when a first page fails with nothing shown, so rows
            // loaded from the local copy stay visible after a server failure.
            if (!isSucc && fromActivity == 1 && !isLoadingMore && myListeners.isEmpty()) {
                noDataView.showLoadFailed();
            }
            return;
        }
        showListenCounts(today, total);

        int size = listeners.size();

        // The first page marks "no more data" only when it holds fewer than 20 items. A
        // load-more result sets the mark when it holds fewer than 20 items and clears it otherwise.
        if (!isLoadingMore) {
            if (size < 20) {
                myListenersAdapter.setNoMore(true);
            }
        } else {
            myListenersAdapter.setNoMore(size < 20);
        }
        // An empty first page shows the empty text, stops paging and drops any local rows; an
        // empty later page leaves the shown rows alone.
        if (size == 0) {
            if (!isLoadingMore) {
                noDataView.setNoDataText(R.string.listen_song_empty);
                noDataView.showNoDataText();
                myListenersAdapter.setLoadMoreEnabled(false);
                myListeners.clear();
            }
        } else {
            noDataView.hide();
            // VIP users get the first page replacing the list and later pages appended, with
            // load-more kept on only after a full page of 20.
            if (isVip) {
                if (!isLoadingMore) {
                    myListeners.clear();
                }
                myListeners.addAll(listeners);

                if (size < 20) {
                    myListenersAdapter.setLoadMoreEnabled(false);
                } else {
                    myListenersAdapter.setLoadMoreEnabled(true);
                }

            } else {
                // Non-VIP users always get the list replaced by at most the first three rows, with
                // paging off: 20 returned shows 3, 2 returned shows 2.
                myListenersAdapter.setLoadMoreEnabled(false);
                myListeners.clear();
                if (size >= 3) {
                    for (int k = 0; k < 3; k++) {
                        myListeners.add(listeners.get(k));
                    }
                } else {
                    for (int k = 0; k < size; k++) {
                        myListeners.add(listeners.get(k));
                    }
                }

            }
        }
        myListenersAdapter.notifyDataSetChanged();
        // Stored even for an empty page, so the next load-more or retry resumes from here.
        myCursor = cursor;

    }

    /**
     * Server results for mode 2; unlike mode 1, a failure never shows the failed state, and the
     * no-more flag always follows the page size.
     */
    @Override
    public void onSongListenHis(int songId,
                                int today,
                                int total,
                                boolean isSucc,
                                long cursor,
                                ArrayList<ListenerItem> listeners) {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        // Replies for another song or another mode are dropped, though loading has already been
        // hidden.
        if (!isSucc || fromActivity != 2 || this.songId != songId) {
            return;
        }
        showListenCounts(today, total);

        int size = listeners.size();
        //不足20条就没有更多了
        if (size < 20) {
            songListenersAdapter.setNoMore(true);
        } else {
            songListenersAdapter.setNoMore(false);
        }
        if (size == 0) {
            // An empty later page keeps the rows already shown; only an empty first page shows the
            // empty text.
            if (!isLoadingMore) {
                noDataView.setNoDataText(R.string.listen_song_empty);
                noDataView.showNoDataText();
                songListenersAdapter.setLoadMoreEnabled(false);
            }
        } else {
            noDataView.hide();

            // Same VIP rule as mode 1: replace on the first page, append after, and keep load-more
            // only after 20 rows.
            if (isVip) {
                if (!isLoadingMore) {
                    songListeners.clear();
                }
                songListeners.addAll(listeners);

                if (size < 20) {
                    songListenersAdapter.setLoadMoreEnabled(false);
                } else {
                    songListenersAdapter.setLoadMoreEnabled(true);
                }
            } else {
                // Non-VIP users see at most the first three listeners, with paging off.
                songListenersAdapter.setLoadMoreEnabled(false);
                songListeners.clear();
                if (size >= 3) {
                    for (int k = 0; k < 3; k++) {
                        songListeners.add(listeners.get(k));
                    }
                } else {
                    for (int k = 0; k < size; k++) {
                        songListeners.add(listeners.get(k));
                    }
                }
                listenerListRv.setScrollbarFadingEnabled(false);
            }
        }
        songListenersAdapter.notifyDataSetChanged();
        // Kept for the next load-more or retry in mode 2.
        songCursor = cursor;
    }

    private void showListenCounts(int today, int total) {
        // Locale.US fixes the format's own rendering, while the numbers themselves come from
        // TextUtil.formatNumber.
        todayListenersTv.setText(String.format(Locale.US,
                ResourceHelper.getInstance().getString(R.string.today_listen_num_s), TextUtil.formatNumber(today)));
        totalListenersTv.setText(String.format(Locale.US,
                ResourceHelper.getInstance().getString(R.string.total_listen_num_s), TextUtil.formatNumber(total)));
    }

    /**
     * Local step of the mode 1 first load: shows cached counts and rows when they load, then asks
     * the server for page one whatever the local outcome.
     */
    @Override
    public void onLocalListenHis(boolean isLocalSucc,
                                 int today,
                                 int total,
                                 ArrayList<ListenerItem> listeners) {
        if (isFinishing()) {
            return;
        }
        if (isLocalSucc && fromActivity == 1) {
            hideLoading();
            showListenCounts(today, total);
            // An empty local list leaves the view untouched, waiting for the server reply.
            if (!listeners.isEmpty()) {
                myListeners.clear();
                // Example: 7 cached listeners give 7 rows for VIP and 3 otherwise; 2 cached give 2
                // rows either way.
                int count = isVip ? listeners.size() : Math.min(3, listeners.size());
                myListeners.addAll(listeners.subList(0, count));
                myListenersAdapter.notifyDataSetChanged();
            }
        }
        if (NetworkUtils.isNetworkConnected()) {
            // Cursor 0 with isLoadingMore still false, so onMyListenHis treats the reply as the
            // first page and replaces the local rows.
            ListenHisManager.getInstance().requestMyListenHis(0);
        } else {
            if (!isLocalSucc) {
                // Offline, the failed state appears only if the local load also failed; cached
                // rows otherwise stay on screen.
                noDataView.showLoadFailed();
            }
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onNewListenNum(boolean isLocalSucc, int today, int total) {
        //empty function
    }

    @Override
    public void onBuyResult(boolean success, boolean isAutoPay, int flag1, int flag2) {
        //empty function

    }

    /**
     * Load-more or action from either adapter: requests the page after the stored cursor for the
     * current mode.
     */
    @Override
    public void onAction() {
        if (fromActivity == 1) {
            requestMyListeners(myCursor);
        } else if (fromActivity == 2) {
            requestSongListeners(songCursor);
        }
    }

    @Override
    public void onPermissionChecked(boolean success, boolean isUser, int flag1, int flag2) {
        //empty function
    }
}
