/*
 * Shows a pull-to-refresh feed of friends' song posts, mixed with banners, live rooms,
 * friends-playing entries and recommended users. Loads go through the shared SongFriendsManager:
 * loadData and onAction call requestFeed, and results come back through onCachedSongsLoaded and
 * onSongFriendsLoaded. Those callbacks fill circleItems and banners, the same list objects the
 * adapter was built with, so both are only cleared and refilled, never reassigned. EventBus
 * messages registered in onActivityCreated replace banners, remove deleted songs, start sharing an
 * uploaded work, or schedule a delayed refresh. A guide popup is shown only while the tab is
 * visible; otherwise guidePending defers it to the next onVisibleChanged.
 */
package com.quavovo.hsing.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.FriendsCircleAdapter;
import com.quavovo.hsing.async.DeleteSongTask;
import com.quavovo.hsing.async.PhotoSampler;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.dialog.GuidePopupWindow;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.FriendsPlayingItem;
import com.quavovo.hsing.model.LiveRoomRecommendItem;
import com.quavovo.hsing.model.RecomUser;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.SongKRoom;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendSongMusicViewModel;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.AdsUtils;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.LocationHelper;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.EntryLayout;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LinearLayoutManagerWrapper;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.UploadLayout;
import com.syderia.WaterMarkDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DiscoverFragment extends BasicUmengReportFragment implements SwipeRefreshLayout.OnRefreshListener,
        ActionCallback, SongFriendsManager.SongFriendsListener, EventBus.EventListener {
    /**
     * Last value passed to onVisibleChanged; decides whether guide text is shown at once or
     * deferred through guidePending.
     */
    private boolean isVisibleToUser;
    /**
     * Set when guide text should appear but the tab is hidden; onVisibleChanged shows it on the
     * next visible pass, and showGuideText or a logout (onUserChanged with null) clears it.
     */
    private boolean guidePending;
    private GuidePopupWindow guideDialog;
    private LoadingDialogView loadingView;
    private HSingSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UploadLayout uploadLayout;
    private FriendsCircleAdapter adapter;
    /**
     * Keeps at most one load-more request in flight; onAction sets it and onSongFriendsLoaded
     * resets it, except for responses with offset 1.
     */
    private boolean loadingMore = false;
    private WaterMarkDialog2 progressDialog;
    private ShareManager shareUtil;
    private EntryLayout entryLayout;
    private NoDataView2 noDataView;
    /**
     * Backing list handed to the adapter in initViews; created once in onActivityCreated and
     * afterwards only cleared, appended to or trimmed.
     */
    private ArrayList<SongFriendsCircleItem> circleItems;
    private ArrayList<Banner> banners;
    /**
     * Paging cursor copied from the last successful non-cached response and sent back by onAction
     * for the next page.
     */
    private int nextPage = 0;
    /**
     * Offset for the next load-more request: the server's offset plus the number of K rooms merged
     * into that page, e.g. 20 + 2 = 22.
     */
    private int pageOffset = 0;
    /**
     * Last visible position (minus one) recorded at the previous scroll-idle moment, so that only
     * newly exposed posts are reported.
     */
    private int lastShownCount = 0;
    /**
     * Adapter position of the last clicked post; the delete dialog reads it when Yes is pressed.
     */
    private int selectedPosition;
    private ConfirmDialog deleteDialog;
    /**
     * Zero means no display period is being timed; recordStartTime sets it and reportShowDuration
     * resets it.
     */
    private long pageStartTime = 0;
    private SongFriendsManager presenter;

    /**
     * Builds the confirmation dialog that showDeleteDialog caches. Yes shows a non-cancelable
     * loading indicator and starts deleting the song of the post at selectedPosition, using its id
     * and mode. circleItems is not changed here; the post leaves the list only in onEvent, when a
     * success event with code 201 or 211 carries its song id.
     */
    private ConfirmDialog createDeleteDialog(Activity activity) {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setTitle(ResourceHelper.getInstance().getString(R.string.confirm_delete));
        deleteDialog.setMessage(ResourceHelper.getInstance().getString(R.string.you_will_lost_praise_and_comment));
        deleteDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int position) {
                handle.cancel();
            }
        });
        deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int position) {
                deleteDialog.cancel();
                LoadingDialog2.showLoading(getContext(), ResourceHelper.getInstance().getString(R.string.deleting), false);
                // selectedPosition is read at click time, so a dialog built for an earlier post
                // still deletes the post most recently clicked.
                SongFriendsCircleItem item = circleItems.get(selectedPosition);
                new DeleteSongTask(item.mSong.SongId, item.mMode).deleteSong();
            }
        });
        return deleteDialog;
    }

    /**
     * Dialog that onEvent uses to share an uploaded work; back can cancel it, taps outside cannot.
     */
    private void initProgressDialog() {
        progressDialog = new WaterMarkDialog2((AppCompatActivity) getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

    }

    private void dismissGuide() {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }

    /**
     * Builds the guide popup without showing it; showGuideText sets its text and displays it. It
     * is not focusable, so it does not take focus from the screen beneath. Tapping the text
     * dismisses it and starts a refresh with the spinner visible. The text is styled as a 26.67dp
     * tall pill with a 10dp arrow at its end.
     */
    private void showGuideTip() {
        guideDialog = DialogManager.getInstance().createDialog(getActivity(),
                4, ResourceHelper.getInstance().getString(R.string.guide_circle_new), true);
        guideDialog.setFocusable(false);
        guideDialog.setOnContentClickListener(null);
        guideDialog.setOnTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGuide();
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_upper);
        // setCompoundDrawablesRelative draws with the drawable's existing bounds, so the bounds
        // must be set first or the arrow would not be sized.
        drawable.setBounds(0, 0, ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            guideDialog.getTextView().setCompoundDrawablesRelative(null, null, drawable, null);
        } else {
            guideDialog.getTextView().setCompoundDrawablesRelative(null, null, drawable, null);
        }
        guideDialog.getTextView().setCompoundDrawablePadding(ScreenUtil.dpToPx(4));
        guideDialog.getTextView().setBackgroundResource(R.drawable.bg_round_blue);
        guideDialog.getTextView().setPaddingRelative(ScreenUtil.dpToPx(13.33f), 0, ScreenUtil.dpToPx(13.33f), 0);
        guideDialog.getTextView().getLayoutParams().height = ScreenUtil.dpToPx(26.67f);
        guideDialog.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        guideDialog.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        guideDialog.setAnimationStyle(R.style.AnimationCharts);
    }

    /**
     * Runs showGuideTip first, so guideDialog exists before any user or visibility callback tries
     * to show it. The adapter wraps circleItems and banners directly. It sends load-more requests
     * to onAction, and each click stores the position before the action id is checked, so only the
     * delete action opens the dialog.
     */
    private void initViews() {
        showGuideTip();
        entryLayout = (EntryLayout) getView().findViewById(R.id.entry_layout);
        entryLayout.setType(5);
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading);
        noDataView = (NoDataView2) getView().findViewById(R.id.nodata_view);
        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_friends));
        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.fragment_discover2_refresh);
        refreshLayout.setOnRefreshListener(this);
        adapter = new FriendsCircleAdapter(circleItems, 3, false);
        adapter.setBanners(banners);
        setVisibleCallback(adapter);
        adapter.setLoadMoreListener(this);
        adapter.setClickListener(new IntPairCallback() {
            @Override
            public void onValuesChanged(int actionId, int position) {
                selectedPosition = position;
                if (actionId == R.id.song_friends_delete) {
                    showDeleteDialog();
                }
            }
        });
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_discover2_rv);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Counts exposures only when scrolling stops. Growth past the previous idle
                    // position is reported, e.g. from 5 to 12 reports 7 new. Scrolling back up
                    // lowers lastShownCount, so revisited posts are counted again on the way down.
                    int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() - 1;
                    if (last > lastShownCount) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("$screen_name", "首页发现-歌友圈-作品曝光数");
                        map.put("new_show", "" + (last - lastShownCount));
                        ReportUtil.trackScreenView(map);
                    }
                    lastShownCount = last;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        uploadLayout = (UploadLayout) getView().findViewById(R.id.chorus_upload_rl);
        uploadLayout.setShareUtil(shareUtil);
    }

    private void reportEntry() {
        AdsUtils.loadAdsAsync(5, 2, 516);
    }

    private void refreshData() {
        loadData(false);
    }

    /**
     * Starts locating when either coordinate is still 0.0, so later requests can carry a position.
     * The full loading view appears only when the list is empty; a refresh keeps existing posts
     * visible. It always asks for the first page (start 0, 10 items, offset 0) and loads banners
     * asynchronously. The page-entry data is fetched at most once per day, based on the stored
     * timestamp.
     */
    private void loadData(boolean needSnack) {
        if (HSingApplication.getInstance().latitude == 0.0 || HSingApplication.getInstance().longitude == 0.0) {
            LocationHelper.getInstance(getActivity()).startLocating();
        }
        if (circleItems == null || circleItems.size() == 0) {
            loadingView.show();
        }
        requestFeed(0, 10, 0, needSnack);
        reportEntry();
        if (!TimeFormatUtil.isSameDay(AppPrefs.getInstance3().getLong("DATE_GET_PAGE_ENTRY_5", 0L))) {
            GuidePageHandler.Companion.getInstance().loadPageEntry(5);
        }
    }

    /**
     * Sends the current coordinates with the request; results arrive asynchronously through the
     * SongFriendsListener callbacks.
     */
    private void requestFeed(int start, int count, int type, boolean needSnack) {
        presenter.loadSongList(start, count, type,
                HSingApplication.getInstance().latitude, HSingApplication.getInstance().longitude, needSnack);
    }

    /**
     * Creates the dialog on first use and never shows it twice.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = createDeleteDialog(getActivity());
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Clears guidePending because the text is now on screen; anchors the popup at the top centre
     * of the activity content, 80dp down.
     */
    private void showGuideText(String text) {
        if (guideDialog != null) {
            guidePending = false;
            guideDialog.setText(text);
            guideDialog.showAtLocationDirect(getActivity().findViewById(android.R.id.content),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ScreenUtil.dpToPx(80));
        }
    }

    /**
     * A non-null user shows the guide now or defers it; null hides the guide and drops any
     * deferred showing.
     */
    @Override
    public void onUserChanged(UserInfo info) {
        if (info != null) {
            if (isVisibleToUser) {
                showGuideText(ResourceHelper.getInstance().getString(R.string.guide_circle_new));
            } else {
                guidePending = true;
            }
        } else {
            dismissGuide();
            guidePending = false;
        }
    }

    @Override
    public void onCachedSongsLoaded(ArrayList<SongFriendsCircleItem> items) {
        loadingView.hide();
        if (items != null && items.isEmpty()) {
            noDataView.showNoDataText();
        } else {
            noDataView.hide();
        }
        if (circleItems != null && circleItems.size() != 0) {
            return;
        }
        if (adapter != null && items != null) {
            circleItems.clear();
            circleItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Ignores events once the activity is gone, finishing or detached, because every branch uses
     * the activity or views.
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        switch (event.code) {
            case 516:
                if (event.success) {
                    // Replaced in place because the adapter holds the same list.
                    banners.clear();
                    banners.addAll((ArrayList<Banner>) event.banners);
                    adapter.updateBanners(banners);
                } else if (event.requestFailed) {
                    CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;
            case 201:
            case 211:
                if (event.success) {
                    int songId = event.id;
                    int pos = -1;
                    // Linear search for the first post whose song id matches; entries with a null
                    // mSong are skipped, and at most one post is removed.
                    for (int i = 0; i < circleItems.size(); i++) {
                        if (circleItems.get(i).mSong != null) {
                            if (circleItems.get(i).mSong.getSongId() == songId) {
                                pos = i;
                                break;
                            }
                        }
                    }
                    if (pos != -1) {
                        circleItems.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Acts only when the event's song is the work the upload helper just uploaded: it
            // releases the shared view model, samples photos for the uploader on a long-running
            // pool thread, and opens the share dialog with the event's callback. Code -113 follows
            // the same steps without a callback and with the last flag true.
            case -114: {
                final Runnable callback = (Runnable) event.callback;
                final Song song = (Song) event.data;
                SongFriendsCircleItem item = HSingApplication.getInstance().getUploadHelper().getUploadedItem();
                if (item != null && song.getSongId() == item.mSong.getSongId()) {
                    new ViewModelProvider(getActivity()).get(FriendSongMusicViewModel.class).release();
                    ThreadPoolManager.getInstance().executeLong(new PhotoSampler(item.mUid, true));
                    progressDialog.shareWorks(item, callback, false);
                }
                break;
            } case -113: {
                final Song song = (Song) event.data;
                SongFriendsCircleItem item = HSingApplication.getInstance().getUploadHelper().getUploadedItem();
                if (item != null && song.getSongId() == item.mSong.getSongId()) {
                    new ViewModelProvider(getActivity()).get(FriendSongMusicViewModel.class).release();
                    ThreadPoolManager.getInstance().executeLong(new PhotoSampler(item.mUid, true));
                    progressDialog.shareWorks(item, null, true);
                }
                break;
            } case 102: {
                // the shared work's pictures for its composition: its singer's album photos, or the default album
                SongFriendsCircleItem item = HSingApplication.getInstance().getUploadHelper().getUploadedItem();
                // Applies the picture list only when the event's uid matches the uploaded work's
                // owner.
                if (item != null && item.mUid == (int) event.extra) {
                    new ViewModelProvider(getActivity()).get(FriendSongMusicViewModel.class).setPicturePaths((List<String>) event.data);
                }
                break;
            }
            case 10101:
                // Refreshes after a 2-second delay on the main thread.
                ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 2000L);
                break;
            default:
                break;
		}
    }

    public void reloadData() {
        loadData(true);
    }

    /**
     * implement by ActionCallback, to load more data
     */
    @Override
    public void onAction() {
        // If the list is empty no request is sent, and loadingMore stays set until the next
        // onSongFriendsLoaded.
        if (!loadingMore) {
            loadingMore = true;
            if (circleItems.size() != 0) {
                requestFeed(nextPage, 10, pageOffset, false);
            }
        }
    }

    @Override
    public void onSongFriendsLoaded(boolean success, ArrayList<SongFriendsCircleItem> items, int start,
                                    int offset, int nextPage, ArrayList<SongKRoom> kRooms, int pageOffset,
                                    ArrayList<FriendsPlayingItem> friendsPlayingList,
                                    ArrayList<RecomUser> recomUsers, ArrayList<RecomUser> recomLiveUsers,
                                    ArrayList<LiveRoomRecommendItem> liveRooms, boolean hasMore,
                                    boolean isCached) {
        // Spinners stop for every response, but an offset-1 response is otherwise ignored and does
        // not reset loadingMore. On failure of the first page the error guide is shown or
        // deferred, and the adapter offers reload. Cached responses refresh only the first-page
        // side data and leave the posts untouched. An empty first page (no posts and no K rooms)
        // resets the offset, shows the no-data view and clears the manager's cache.
        loadingView.hide();
        refreshLayout.setRefreshing(false);
        if (offset == 1) {
            return;
        }
        loadingMore = false;
        if (!success) {
            if (start == 0) {
                if (isVisibleToUser) {
                    showGuideText(ResourceHelper.getInstance().getString(R.string.guide_circle_load_failed));
                } else {
                    guidePending = true;
                }
            }
            adapter.enableReload();
            adapter.notifyDataSetChanged();
            return;
        }
        if (isCached) {
            if (start == 0) {
                adapter.setLiveRooms(liveRooms);
                adapter.setFriendsPlaying(friendsPlayingList);
                presenter.notifyUserCleared();
                recyclerView.smoothScrollToPosition(0);
            }
            return;
        }
        if (start == 0 && items.size() == 0 && kRooms.size() == 0) {
            this.pageOffset = 0;
            circleItems.clear();
            adapter.setNoMore(true);
            adapter.notifyDataSetChanged();
            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_friends));
            noDataView.showNoDataText();
            presenter.clearCache();
        } else {
            noDataView.hide();
            adapter.setNoMore(false);
            // Uses the post count before K rooms are merged: load more stays on only with a full
            // page of 10 posts or at least one room, and only if the server reports more.
            adapter.setLoadMoreEnabled((items.size() >= 10 || kRooms.size() > 0) && hasMore);
            this.pageOffset = pageOffset + kRooms.size();
            this.nextPage = nextPage;
            // With 0 or 1 post, rooms are appended; otherwise each room is inserted at a random
            // index in [0, size), so none lands after the last post. With 4 posts and 2 rooms, the
            // second room goes into one of indices 0 to 3, then the first into 0 to 4.
            if (items.size() <= 1) {
                items.addAll(kRooms);
            } else {
                Random random = new Random();
                for (int i = kRooms.size() - 1; i >= 0; --i) {
                    items.add(random.nextInt(items.size()), kRooms.get(i));
                }
            }
            // The first page replaces the list; later pages append to it.
            if (start == 0) {
                circleItems.clear();
            }
            circleItems.addAll(items);
            adapter.setTopSectionVisible(hasMore);
            adapter.setUserLists(recomUsers, recomLiveUsers);
            adapter.notifyDataSetChanged();
        }
        // Only a first-page response updates live rooms and friends playing, then scrolls back to
        // the top.
        if (start == 0) {
            adapter.setLiveRooms(liveRooms);
            adapter.setFriendsPlaying(friendsPlayingList);
            presenter.notifyUserCleared();
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void reportShowDuration() {
        // Reports milliseconds since recordStartTime, then zeroes the start time so a second call
        // reports nothing.
        if (pageStartTime != 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("$event_duration", "" + (System.currentTimeMillis() - pageStartTime));
            map.put("type", "歌友圈展示");
            ReportUtil.trackSensors("HomeDisplay", map);
            pageStartTime = 0;
        }
    }

    public void saveUploadState(Bundle state) {
        // Skipped when the views have not been built yet.
        if (uploadLayout != null) {
            uploadLayout.applyArguments(state);
        }
    }

    public void recordStartTime() {
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before the lists and views exist; the lists are created before initViews
        // because the adapter is built on them, and the presenter must be set before any load.
        EventBus.getInstance().register(this, 516, 10101, 201, 211, -133, -114, -113, 102);
        banners = new ArrayList<>();
        circleItems = new ArrayList<>();
        presenter = SongFriendsManager.getInstance(getContext());
        presenter.addListener(this);
        shareUtil = new ShareManager(getActivity(), null);
        initViews();
        initProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            adapter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_discover2, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from both singletons so they stop calling into this destroyed fragment;
        // adapter.clear relies on initViews having run.
        presenter.removeListener(this);
        EventBus.getInstance().unregister(this);
        if (shareUtil != null) {
            shareUtil.release();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        adapter.clear();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        View view = getCustomMenuItem(R.id.menu_main_song);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request in onVisibleChanged; the refresh runs whether or not
        // permission was granted.
        if (requestCode == 1) {
            refreshData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopBannerScroll();
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        isVisibleToUser = isVisible;
        if (isVisible) {
            if (HSingApplication.getInstance().pendingFirstRefresh) {
                HSingApplication.getInstance().pendingFirstRefresh = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                            .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                                .ACCESS_FINE_LOCATION}, 1);
                        return;
                    }
                }
                refreshData();
            } else if (guidePending) {
                showGuideText(ResourceHelper.getInstance().getString(R.string.guide_circle_new));
            }
            if (adapter != null) {
                adapter.resumeBannerScroll();
            }
        } else {
            if (guideDialog != null && guideDialog.isShowing()) {
                dismissGuide();
                guidePending = true;
            }
            if (adapter != null) {
                adapter.stopBannerScroll();
            }
            LocationHelper.getInstance(getActivity()).stopLocating();
        }
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("home_circle_access", "");
        if (uploadLayout != null && uploadLayout.getVisibility() == View.VISIBLE) {
            ReportUtil.reportEvent(100117);
        } else {
            ReportUtil.reportEvent(100033);
        }
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportType("home_circle_out", "");
        if (uploadLayout != null && uploadLayout.getVisibility() == View.VISIBLE) {
            ReportUtil.reportEvent(100118);
        } else {
            ReportUtil.reportEvent(100034);
        }
    }

}
