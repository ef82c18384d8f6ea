/*
 * Shows a paged list of songs. The intent's "type" picks one of three MusicRequestManager queries,
 * and "songType" 15 ties the screen to the live room's song queue. Each request asks for 20 songs
 * at the current offset, and the answer comes back as EventBus event 9003, 9005 or 9007. The JSON
 * is parsed with Gson, songs stored locally as downloaded are marked, and the result is appended
 * to the shared songs list before the adapter is refreshed. The adapter's load-more callback,
 * onAction, requests the next page until a response marks the end. Events 6153 and 6154 add a
 * chosen song to LiveMusicViewModel when one was obtained.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.ChorusMusicList;
import com.quavovo.hsing.model.SingleMusicList;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel;
import com.quavovo.hsing.utils.MusicRequestManager;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

/**
 * More Accompaniment List
 *
 */
public class AccompaniesActivity extends BasicActivity implements EventBus.EventListener, ActionCallback {

    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private Gson gson;
    private SongLibraryAdapter songAdapter;
    private HSingSwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialogView loadingView;
    private List<Song> songs;
    /**
     * Start index of the next page; it grows by 20 on each successful response, and 0 means the
     * first page.
     */
    private int offset;
    private String title;
    private int sourceType;   // 0: by tag, 3: chorus recommendation, others: more music
    private int songType;    // 15: live room
    private String kind;
    private int tagId;

    /**
     * Set true once a response marks the last page; onAction then stops requesting.
     */
    private boolean isLoading;

    /**
     * Only obtained when songType is 15; otherwise song-add events only show the toast.
     */
    private LiveMusicViewModel musicViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        StatusBarUtils.setStatusBar(this.getWindow(), true, this.getResources().getColor(R.color.color_fafafa));
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        noDataView = (NoDataView2) findViewById(R.id.mNoDataView2);
        loadingView = (LoadingDialogView) findViewById(R.id.mLoadingDialogView);
        swipeRefreshLayout = (HSingSwipeRefreshLayout) findViewById(R.id.mHSingSwipeRefreshLayout);
        // Pull-to-refresh is turned off; new pages come only through load-more.
        swipeRefreshLayout.setEnabled(false);
        loadingView.setVisibility(View.GONE);
        // Must run before initAdapter, which passes songType to the adapter.
        initIntent();

        initAdapter();
        gson = new Gson();
        // The codes cover request results, song adds and closing; they are unregistered in
        // onDestroy.
        EventBus.getInstance().register(this, 9005, 9007, 6110, 6153, 6154, 9003, 9008);
        loadSongs();
    }

    /**
     * Requests the next page for the current source type.
     */
    private void loadSongs() {
        // The blocking dialog appears only for the first page and is hidden in onEvent on any
        // registered event.
        if (offset == 0) {
            LoadingDialog2.show(this);
        }
        switch (sourceType) {
            case 0:
                loadByTag();
                break;
            case 3:
                requestChorusList();
                break;
            default:
                loadMoreMusic();
                break;
        }
    }

    private void requestChorusList() {
        // Page size 20 must stay in step with the offset step in onEvent and the end check in
        // parseSongs.
        MusicRequestManager.getInstance().requestChorusRecommend(offset, 20);
    }


    private void loadMoreMusic() {
        MusicRequestManager.getInstance().requestMoreMusic(offset, 20, sourceType);
    }

    private void loadByTag() {
        MusicRequestManager.getInstance().requestMusicByTag(offset, 20, kind, tagId);
    }


    /**
     * Returns a new list of parsed songs, or null when parsing throws, for example on a null
     * response body. Type 3 reads the chorus format and treats fewer than 20 songs as the end;
     * other types trust the server's isEnd flag.
     */
    private List<Song> parseSongs(String json, final int type) {
        List<Song> result = null;
        // Locally stored songs, read before parsing, so each parsed song can be marked as
        // downloaded.
        List<Song> downloadList = SongDao.getInstance().queryByBgm(false);
        try {
            if (type != 3) {
                BaseResponse<SingleMusicList> response = gson.fromJson(json,
                        new TypeToken<BaseResponse<SingleMusicList>>() {
                        }.getType());
                SingleMusicList list = response.getResponse_data();
                isLoading = (list.getIsEnd() == 1);
                if (isLoading) songAdapter.setLoadMoreEnabled(false);
                result = SingleMusicList.toSongList(list.getList());
            } else {
                BaseResponse<ChorusMusicList> response = gson.fromJson(json, new TypeToken<BaseResponse<ChorusMusicList>>() {
                }.getType());
                if (response != null) {
                    result = ChorusMusicList.toSongList(response.getResponse_data().getSong());

                    isLoading = (result.size() < 20);
                    if (isLoading) songAdapter.setLoadMoreEnabled(false);
                }
            }

        } catch (Exception e) {
            result = null;
        }

        // Nested scan: a parsed song becomes state 1 if any local record with the same id has
        // state 1. With 20 songs and 50 records that is at most 1000 checks.
        if (result != null) {
            int length = result.size();
            int downLoadLength = downloadList.size();
            for (int i = 0; i < length; i++) {
                for (int s = 0; s < downLoadLength; s++) {
                    if (result.get(i).getSongId() == downloadList.get(s).getSongId() && downloadList.get(s).getDownloadState() == 1) {
                        result.get(i).setDownloadState(1);
                        break;
                    }
                }
            }
            List<Song> list = new ArrayList<Song>();
            list.addAll(result);
            return list;
        } else {
            return null;
        }
    }

    private void initAdapter() {
        songs = new ArrayList<>();
        songAdapter = new SongLibraryAdapter(this, songs, songType);
        songAdapter.setLayoutType(0);
        // Load-more requests from the adapter come back to onAction.
        songAdapter.setLoadMoreListener(this);
        songAdapter.setViewType(2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(songAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing "type" extra defaults to 0, which loads by tag.
        sourceType = intent.getIntExtra("type", 0);
        songType = intent.getIntExtra("songType", 0);
        if (songType == 15) {
            // The view model comes from the live room service's owner, so songs added here reach
            // the same instance the live room uses.
            musicViewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner())
                    .get(LiveMusicViewModel.class);
        }
        kind = intent.getStringExtra("kind");
        tagId = intent.getIntExtra("tagId", -1);
        ToolbarHelper.setBackTitle(getToolbar(), AccompaniesActivity.this, title, clickListener);
    }

    /**
     * Handles the events registered in onCreate.
     *
     * @param event
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Runs for every registered event, including song adds and close.
        LoadingDialog2.hide();
        switch (event.code) {
            case 6110:
                AccompaniesActivity.this.finish();
                break;
            case 6153:
            case 6154:
                Song song = (Song) event.data;
                if (musicViewModel != null) {
                    // Both codes add the song; the boolean passed is true only for 6153, which is
                    // also the only one that shows a toast.
                    musicViewModel.addSong(song, event.code == 6153);
                }
                if (event.code == 6153) {
                    CustomToast.showStringById(this, R.string.already_add);
                }
                break;
            case 9003:
            case 9005:
            case 9007:
                if (event.success) { // Request succeeded
                    String responString = (String) event.data;
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    // Advances before parsing, so a reply that fails to parse still moves on: the
                    // first reply takes offset from 0 to 20.
                    offset += 20;
                    List<Song> list = parseSongs(responString, sourceType);
                    // Appends the page; if songs is null the parsed list takes its place, and a
                    // null page leaves songs unchanged.
                    if (songs != null && list != null)
                        songs.addAll(list);
                    else
                        songs = (list == null) ? songs : list;
                    // Only a list that is still empty after this reply shows the no-data view and
                    // stops load-more.
                    if (songs == null || songs.size() == 0) {
                        // Empty data
                        recyclerView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.showNoDataFallback();
                        songAdapter.setNoMore(true);
                    } else {
                        songAdapter.updateSongs(songs);
                        songAdapter.notifyDataSetChanged();
                    }
                } else { // Loading error
                    // Any failed request, even on a later page, hides the whole list and stops
                    // load-more.
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.showConnectFailed();
                    songAdapter.setNoMore(true);
                }
                break;
        }
    }

    @Override
    public void onAction() {
        // Skipped once the last page has arrived.
        if (!isLoading) loadSongs();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops late responses from reaching a destroyed activity.
        EventBus.getInstance().unregister(this);
        if (songAdapter != null) {
            songAdapter.clear();
        }
    }
}
