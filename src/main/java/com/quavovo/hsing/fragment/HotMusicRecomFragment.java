/*
 * Shows a paged list of songs for one source type and keeps each row's download state in step with
 * the loader's stored songs. requestSongs at offset 0 reads the cached response first, and
 * onFileLoaded parses it and then calls fetchSongs for fresh data. Later pages come from
 * fetchSongs alone when the adapter asks for more. Every JSON page goes through parseSongs to the
 * loader and back into showSongs, which parses it, merges download states and updates the shared
 * songs list, offset and lastId. Download cancellations arrive as event 10102.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.cache.hotsong.FilePresenter;
import com.quavovo.hsing.cache.hotsong.FileView;
import com.quavovo.hsing.songs.SongListPresenter;
import com.quavovo.hsing.songs.SongListView;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.ChorusMusicList;
import com.quavovo.hsing.model.SingleMusicList;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the adapter's load-more callback (onAction), the cache file callbacks and the song
 * loader callback, so all three kinds of result come back to this one instance.
 */
public class HotMusicRecomFragment extends BasicUmengReportFragment implements View.OnClickListener,
        ActionCallback, EventBus.EventListener, ScreenAutoTracker, FileView, SongListView
{
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;
    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private SongLibraryAdapter songAdapter;

    /**
     * sourceType selects the request action, cache key, JSON shape, empty text and report events;
     * adapterMode is passed to the adapter as its view type.
     */
    private int sourceType, adapterMode;
    /**
     * True when the pending responseJson came from the network and false when it came from the
     * cache. Only network pages are written back to the cache or roll offset back when parsing
     * fails.
     */
    private boolean shouldCache;
    /**
     * Start index of the next network page. fetchSongs adds 20 before its response arrives, so
     * while the first page is pending or being parsed it reads 20; showSongs and the failure
     * handler use that to recognise the first page.
     */
    private int offset = 0;
    /**
     * Set once a cached response has been parsed. A failed first network request then keeps the
     * cached rows and offers reload instead of clearing them.
     */
    private boolean usingCachedData = false;
    /**
     * Lets onActivityCreated skip the first request until the page has been shown.
     */
    private boolean visibleToUser = false;
    private String lastId = "0";    //作为请求合唱列表的index

    private FilePresenter songListPresenter;
    private SongListPresenter songLoader;
    private Gson gson;
    /**
     * Last JSON handed to parseSongs, read later by the type-2 branch of showSongs.
     */
    private String responseJson;


    @Override
    public void setArguments(Bundle args) {
        // Reads the source and adapter mode as soon as arguments are attached, so args must not be
        // null; a missing key reads as 0.
        super.setArguments(args);
        sourceType = args.getInt("extra_from_type");
        adapterMode = args.getInt("adapter_mode");
    }

    public static boolean isChorusSource(int source) {
        return source == 7 ||
                source == 8 ||
                source == 9 ||
                source == 20 ||
                source == 10 ||
                source == 11 ||
                source == 12;
    }

    public static boolean isAccompanySource(int source) {
        return source == 14 ||
                source == 21 ||
                source == 15 ||
                source == 16;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sing_stand, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment listens for event 10102, handled in onEvent, and unregisters
        // in onDestroy.
        EventBus.getInstance().register(HotMusicRecomFragment.this, 10102);

        // The presenters call back into this fragment as FileView and SongListView, so they must
        // exist before any request is made.
        gson = new Gson();
        songListPresenter = new FilePresenter(this);
        songLoader = new SongListPresenter(this);

        initViews();

        // Requests only if onVisibleChanged already marked the page visible; otherwise the first
        // request comes from onVisibleChanged.
        if (visibleToUser) {
            requestSongs();
        }
    }

    private void initViews() {
        // The adapter is built on this list, and showSongs only changes it in place and then
        // notifies the adapter.
        songs = new ArrayList<>();
        songAdapter = new SongLibraryAdapter(getContext(), songs, sourceType);
        songAdapter.setViewType(adapterMode);
        songAdapter.setLoadMoreListener(this);

        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(songAdapter);

        noDataView = getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        noDataView.showNoDataText();

        loadingView = getView().findViewById(R.id.loading_view);
    }

    private String getSongListKey() {
        // Maps the source to its cache file name. Sources without a case, for example 17, get the
        // empty key.
        String key = "";
        switch (sourceType) {
            case 1:
                key = "sing_hot_song";
                break;
            case 3:
                key = "sing_new_song";
                break;
            case 2:
            case 19:
            case 20:
            case 21:
                key = "sing_chorus_hot_song";
                break;
            case 5:
                key = "sing_buyed";
                break;
            case 13:
                key = "sing_actual";
                break;
        }

        return key;
    }

    private void requestSongs() {
        // Does nothing before initViews has run. Offset 0 means a fresh load, so the cached file
        // is read first and onFileLoaded starts the network fetch; any other offset fetches the
        // next page directly.
        if (recyclerView == null)
            return;
        if (offset == 0) {
            String songKey = getSongListKey();
            songListPresenter.loadFile(songKey);
        } else
            fetchSongs();
    }

    private void fetchSongs() {
        String url = UrlConfig.webIndexUrl;
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", offset);
        int qty = 20;
        // offset moves on before the response arrives. For example, start=0 is sent and offset
        // becomes 20; the failure paths later take 20 off again.
        offset += qty;
        String action;
        switch (sourceType) {
            case 1:
                action = "HotMusic";
                params.put("length", qty);
                break;
            case 3:
                action = "NewAccompany";
                params.put("length", qty);
                break;
            case 5:
                action = "MyMusic.getMyMusic";
                // Source 5 sends neither start nor a length.
                params.remove("start");
                break;
            case 13:
                action = "song.reqMusic";
                params.put("pageSize", qty);
                break;
            case 17:
                action = "MyMusic.getFriendChorusSong";
                params.put("qty", qty);
                // lastId is the paging cursor here. showSongs moves it on as each page is
                // parsed.
                params.put("id", lastId);
                break;
            default:
                // Every other source, the chorus ones included, uses the recommend action with qty
                // 20.
                params.put("qty", qty);
                action = "GetChorusRecommend";
                break;
        }
        params.put("action", action);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(url, action, HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int state, String msg, int ext, Object result) {
                // Drops the result once the fragment's activity is gone or finishing, since the
                // handler touches the fragment's views.
                if (getActivity() == null || getActivity().isFinishing() || isDetached())
                    return;
                if (state == 200)
                    parseSongs(msg, true);
                else {
                    loadingView.hide();
                    loadingView.setVisibility(View.GONE);
                    CustomToast.showStringById(getActivity(), R.string.net_is_invalid_tip);

                    //如果为离线数据，并且load more失败了，就允许重新加载
                    if (offset <= 20 && (!usingCachedData || songs.size() <= 0)) {

                        // Offset is 20 here only when the first page failed with no cached rows
                        // shown. It resets to 0 and the failed state is shown, so a click on it
                        // starts over from the cache.
                        if (offset == 20) {
                            offset = 0;
                            songs.clear();
                            noDataView.showLoadFailed();
                            songAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // Later pages, or a first page with cached rows shown. Offset 40 drops to
                        // 20, so the reload retries start 20; offset 20 drops to 0, so the retry
                        // goes back through the cache.
                        offset -= 20;
                        songAdapter.enableReload();
                        songAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, 0, null);
    }

    private void parseSongs(String json, boolean replace) {
        // Stores the JSON and whether it came from the network, then asks the loader for its
        // stored songs with type 2; the type-2 branch of showSongs reads both fields back.
        responseJson = json;
        shouldCache = replace;
        if (songLoader == null)
            songLoader = new SongListPresenter(this);
        songLoader.loadSongs(false, 2);
    }

    @Override
    public void showSongs(ArrayList<Song> sList, int type) {
        // Loader callback. Type 2 turns responseJson into songs and uses sList for download state;
        // type 1 refreshes the download state and progress of rows already shown.
        switch (type) {
            case 2:
                int size, len = sList.size();
                ArrayList<Song> list = null;
                try {
                    //获取到数据
                    switch (sourceType) {
                        // Chorus sources read a chorus list whose lastId becomes the next cursor.
                        // Fewer than 20 songs or isEnd equal to 1 turns load-more off.
                        case 2:
                        case 19:
                        case 20:
                        case 21:
                            Type typeToken = new TypeToken<BaseResponse<ChorusMusicList>>() {
                            }.getType();
                            BaseResponse<ChorusMusicList> chorusByCode = gson.fromJson(responseJson, typeToken);
                            if (chorusByCode != null) {
                                ChorusMusicList chorusMusicList = chorusByCode.getResponse_data();
                                lastId = chorusMusicList.getLastId();
                                list = ChorusMusicList.toSongList(chorusMusicList.getSong());
                                if (list.size() < 20 || chorusMusicList.getIsEnd() == 1)
                                    songAdapter.setLoadMoreEnabled(false);
                            }
                            break;

                        default:
                            Type typeToken1 = new TypeToken<BaseResponse<SingleMusicList>>() {
                            }.getType();
                            BaseResponse<SingleMusicList> accompanyByCode = gson.fromJson(responseJson, typeToken1);
                            if (accompanyByCode != null) {
                                SingleMusicList singleMusicList = accompanyByCode.getResponse_data();
                                list = SingleMusicList.toSongList(singleMusicList.getList());
                                // Source 17 pages on from the last song received, as the friends'
                                // chorus tab does with the same action.
                                if (sourceType == 17 && list != null && !list.isEmpty())
                                    lastId = String.valueOf(list.get(list.size() - 1).getSongId());
                            }
                            break;
                    }
                } catch (Exception e) { }

                //判断是否需要将内容写入缓存
                if (offset == 20 && !TextUtils.isEmpty(responseJson) && shouldCache) {
                    // Only a first network page (offset 20) that parsed is written, so a failed
                    // parse never replaces the cached file.
                    if (list != null) {
                        songListPresenter.replaceFile(getSongListKey(), responseJson);
                    }
                }
                // A parse failure or null response is swallowed above and leaves list null. The
                // loader is then hidden and the shown list stays as it was; a network page rolls
                // offset back and shows the failed state or offers reload.
                if (list == null) {
                    loadingView.hide();
                    loadingView.setVisibility(View.GONE);
                    if (shouldCache) {
                        offset -= 20;
                        if (offset == 0 && songs.isEmpty()) {
                            noDataView.showLoadFailed();
                        } else {
                            songAdapter.enableReload();
                        }
                        songAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                size = list.size();
                // A new song is marked downloaded when sList holds the same id with state 1; other
                // states are not copied here. The cost is size × len comparisons, for example 20 ×
                // 50 = 1000.
                for (int i = 0; i < size; i++) {
                    int songId = -1;
                    for (int j = 0; j < len; j++) {
                        songId = list.get(i).getSongId();
                        if (songId == sList.get(j).getSongId() && sList.get(j).getDownloadState() == 1) {
                            list.get(i).setDownloadState(1);
                            break;
                        }
                    }
                }
                // A short page means the end for every source, not only the chorus ones.
                if (size < 20) {
                    songAdapter.setLoadMoreEnabled(false);
                }

                // The first page replaces what is shown, including rows parsed from cache; later
                // pages append.
                if (offset == 20) {
                    songs.clear();
                }
                songs.addAll(list);
                songAdapter.notifyDataSetChanged();
                loadingView.hide();
                loadingView.setVisibility(View.GONE);
                // Sources 5, 13 and the chorus sources get their own empty text. Any other source
                // with no rows just hides the no-data view.
                if (sourceType == 5 && songAdapter.getDataCount() <= 0) {
                    noDataView.setNoDataText(R.string.nobuiedsong);
                    noDataView.showNoDataText();

                } else if ((sourceType == 2 || sourceType == 20 || sourceType == 19 || sourceType == 21)
                        && songAdapter.getDataCount() <= 0) {
                    noDataView.setNoDataText(R.string.recom_chorus_empty);
                    noDataView.showNoDataText();
                } else if (sourceType == 13 && songAdapter.getDataCount() <= 0) {
                    noDataView.setNoDataText(R.string.no_actual_song);
                    noDataView.showNoDataText();
                } else {
                    noDataView.hide();
                }
                break;

            //DB SONGS
            case 1:
                // Copies state and progress from the first sList entry with the same id; rows with
                // no match keep their values.
                size = songs.size();
                len = sList.size();
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < len; j++) {
                        if (songs.get(i).getSongId() == sList.get(j).getSongId()) {
                            songs.get(i).setDownloadState(sList.get(j).getDownloadState());
                            songs.get(i).setDownloadProgress(sList.get(j).getDownloadProgress());
                            break;
                        }
                    }
                }
                songAdapter.notifyDataSetChanged();
                break;

            //default
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery and clears the adapter; songAdapter is null afterwards.
        EventBus.getInstance().unregister(this);
        if (songAdapter != null) {
            songAdapter.clear();
            songAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (songLoader == null)
            songLoader = new SongListPresenter(this);
        // Each resume reloads the stored songs with type 1, so download progress made elsewhere
        // shows on return.
        songLoader.loadSongs(false, 1);
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached())
            return;

        switch (msg.type) {
            case 10102:
                int size = songs.size();
                Song song;
                // The payload must be an Integer song id. Only the first row with that id is
                // cancelled and reset to state 0 and progress 0.
                int songId = (Integer) msg.payload;
                for (int i = 0; i < size; i++) {
                    song = songs.get(i);
                    if (songId == song.getSongId()) {
                        SongDownloadManager.getInstance().cancelDownload(song);
                        song.setDownloadState(0);
                        song.setDownloadProgress(0);
                        songAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_data_root_layout) {
            // The retry click restarts from offset 0, so the cache is read again before the
            // network.
            this.offset = 0;
            requestSongs();
        }
    }

    @Override
    public void onAction() {
        // Load-more from the adapter. After a first fetch the offset is above 0, so this goes
        // straight to fetchSongs.
        requestSongs();
    }

    @Override
    protected void reportPageIn() {
        // Only sources 1, 2, 3, 19, 20 and 21 report page entry; other sources send nothing.
        // reportPageOut covers the same sources.
        switch (sourceType) {
            case 1:
                ReportUtil.reportType("singsong_hot_access", "");
                ReportUtil.reportEvent(100061);
                break;

            case 2:
            case 19:
            case 20:
            case 21:
                ReportUtil.reportType("singsong_chorus_access", "");
                ReportUtil.reportEvent(100065);
                break;

            case 3:
                ReportUtil.reportType("singsong_new_access", "");
                ReportUtil.reportEvent(100069);
                break;
        }
    }

    @Override
    protected void reportPageOut() {
        switch (sourceType) {
            case 1:
                ReportUtil.reportEvent(100062);
                break;

            case 2:
            case 19:
            case 20:
            case 21:
                ReportUtil.reportEvent(100066);
                break;

            case 3:
                ReportUtil.reportEvent(100070);
                break;
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Loads only when shown with no rows, so returning to a filled tab does not refetch.
        // Before onActivityCreated songs is null and requestSongs returns early because
        // recyclerView is still null.
        visibleToUser = visible;
        if (visibleToUser) {
            if (songs == null || songs.isEmpty()) {
                requestSongs();
            }
        }
    }

    @Override
    public void onFileLoaded(String filePath, String content, int result, Object ext) {
        // content must not be null. Empty content means no cache, so the loader is shown;
        // otherwise the cached JSON is parsed with shouldCache false. Either way fetchSongs
        // follows, sending start 0 and moving offset to 20.
        if (content.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        } else {
            usingCachedData = true;
            parseSongs(content, false);
        }
        // Refresh the list
        fetchSongs();
    }

    @Override
    public void onFileReplaced(String filePath) {

    }

    @Override
    public JSONObject getTrackProperties() {
        // No extra properties are given to the tracker.
        return null;
    }

    @Override
    public String getScreenUrl() {
        // Fixed screen names for sources 1 and 13; every other source returns null.
        if (sourceType == 1)
            return "\u70ed\u95e8\u6b4c\u66f2-\u9875\u9762";
        else if (sourceType == 13)
            return "\u5b9e\u65f6\u70b9\u5531-\u9875\u9762";

        return null;
    }
}
