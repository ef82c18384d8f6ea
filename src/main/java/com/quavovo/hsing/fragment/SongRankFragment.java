/*
 * Shows the list of recorded works for one song, either solo works (fromType 1) or chorus works
 * (fromType 2), with a no-data or load-failed view when nothing can be shown. setArguments must
 * supply fromType and the Song before onActivityCreated builds the views. Loading starts only once
 * the views exist and the page is visible. Solo results come from a static background task that
 * posts event 3001, which onEvent handles. Chorus results come straight to onResult as the HTTP
 * callback with request id 1. Download-finished callbacks mark chorus items whose accompaniment
 * file now exists on disk.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongRankAdapter;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventListener;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.DownloadCallbacks.DownloadListener;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod;
import com.quavovo.hsing.utils.http.HttpUtils.ResultCallback;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongRankFragment extends BasicUmengReportFragment implements
        EventListener, View.OnClickListener, DownloadListener, ResultCallback {
    private RecyclerView recyclerView;
    private SongRankAdapter adapter;
    private NoDataView2 noDataView;
    private LoadingDialogView loadingView;
    /**
     * Shared with the adapter, so it is filled in place (clear, add) and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<SongFriendsCircleItem> songItems;
    private Song song;

    /**
     * 1 selects the solo path (SongSearchTask plus EventBus), 2 the chorus path (direct HTTP to
     * onResult); reportPageIn treats any value other than 1 as chorus.
     */
    private int fromType = 0;
    /**
     * Keeps the last visibility seen, so onActivityCreated can start loading when the page was
     * already visible before its views existed.
     */
    private boolean visible = false;

    //初始化界面
    private void initViews() {
        songItems = new ArrayList<>();
        // fromType must already be set by setArguments, because the adapter receives its value
        // here.
        adapter = new SongRankAdapter(songItems, fromType, getActivity());
        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        noDataView = getView().findViewById(R.id.no_data_view);
        // onClick reloads only for a view whose id is no_data_root_layout; clicks with any other
        // id are only tracked.
        noDataView.setOnClickListener(this);
        noDataView.setLayoutMarginTop(100.0F);
        loadingView = getView().findViewById(R.id.loading_view);
    }

    //请求合唱列表
    private void requestChorusSearch() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "SearchChorus");
        params.put("musicId", song.getMusicId());
        // Uses request id 1 with this fragment as the callback; onResult parses the body only when
        // the id is 1.
        HttpUtils.request(ApiConfig.webIndexUrl, "SearchChorus", HttpMethod.GET, params, this, 1, null);
    }

    /**
     * Static, so the background request holds no reference to the fragment; its result reaches the
     * fragment only through the EventBus message of type 3001.
     */
    private static class SongSearchTask {

        static void runSearch(int songId){
            requestSongSearch(songId);
        }

        public static void searchSongAsync(final int songId) {
            // Runs on the pool's long-task executor, so the HTTP call is issued off the calling
            // thread.
            ThreadPoolManager.getInstance().executeLong(new Runnable() {
                @Override
                public void run() {
                    SongSearchTask.runSearch(songId);
                }
            });
        }

        /**
         * Posts exactly one event 3001 per response: early with errorMessage, or at the end with
         * failed, empty or success set. A reply whose "song" key is missing, or
         * whose items all lack a matching user, posts with success false and no other flag.
         */
        private static void requestSongSearch(int songId) {
            final EventMessage eventMessage = new EventMessage(3001);
            eventMessage.success = false;
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "SearchSong");
            params.put("musicId", "" + songId);
            params.put("uid", "" + HSingApplication.getInstance().getUid());
            params.put("token", HSingApplication.getInstance().getToken());
            HttpUtils.request(ApiConfig.webIndexUrl, "SearchSong", HttpMethod.POST, params, new ResultCallback() {
                @Override
                public void onResult(int code, String response, int requestId, Object tag) {
                    if (code == HttpURLConnection.HTTP_OK) {
                        String res = new String(response);
                        JSONObject response_data;
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            JSONObject status = jsonObject.getJSONObject("response_status");
                            // getJSONObject and getString throw instead of returning null, so a
                            // reply without "response_status" or "error" ends in the failed
                            // branch.
                            if (status != null) {
                                String errMsg = status.getString("error");
                                if (!TextUtils.isEmpty(errMsg)) {
                                    eventMessage.errorMessage = errMsg;
                                    EventBus.getInstance().post(eventMessage);
                                    return;
                                }
                            }
                            response_data = jsonObject.getJSONObject("response_data");
                            // Users are keyed by uid; if two entries share a uid, the later one
                            // replaces the earlier.
                            SparseArray<UserInfo> userInfos = new SparseArray<>();
                            //解析user
                            if (response_data.has("user")) {
                                JSONArray array = response_data.getJSONArray("user");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        UserInfo info = UserInfo.parseFromJson(array.getJSONObject(i));
                                        userInfos.put(info.uid, info);
                                    }
                                    // Refreshes the shared user cache only when the reply's user
                                    // array is non-empty.
                                    UserInfoManager.getInstance().refreshUserInfos(userInfos);
                                }
                            }
                            //解析song
                            if (response_data.has("song")) {
                                JSONArray array = response_data.getJSONArray("song");
                                if (array.length() > 0) {
                                    ArrayList<SongFriendsCircleItem> songs = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(array.getJSONObject(i));
                                        if (item != null) {
                                            // Only users from this same reply are matched, not the
                                            // shared cache, so an item whose author is missing
                                            // from the reply's user array is dropped.
                                            UserInfo info = userInfos.get(item.mUid);
                                            if (info != null) {
                                                item.mUserInfo = info;
                                                songs.add(item);
                                            }
                                        }
                                    }
                                    // If every item is dropped, neither success nor empty is set;
                                    // onEvent then shows load-failed. For example, three songs
                                    // with no matching users give that result.
                                    if (songs.size() > 0) {
                                        eventMessage.success = true;
                                        eventMessage.data = songs;
                                    }
                                } else {
                                    // Only an explicitly empty song array counts as empty; a
                                    // missing "song" key does not.
                                    eventMessage.empty = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            eventMessage.failed = true;
                        }
                    } else {
                        eventMessage.failed = true;
                    }
                    EventBus.getInstance().post(eventMessage);
                }
            }, 0, null);
        }
    }

    //指定的歌曲作品列表信息
    private void loadSongRank() {
        // Guards calls made before initViews has run (for example an early visibility change),
        // which would otherwise touch views that do not exist yet.
        if (recyclerView == null) {
            return;
        }
        //该歌曲不请求，直接显示空提示
        if (fromType == 1  && song.getSongId() == 52794) {
            noDataView.setNoDataText(R.string.works_rank_empty_tip);
            noDataView.showNoDataText();
            return;
        } else if (fromType == 2  && song.getSongId() == 52794) {
            noDataView.setNoDataText(R.string.item_song_chorus_rank_nodata);
            noDataView.showNoDataText();
            return;
        }
        // Only fromType 1 and 2 send a request below.
        noDataView.hide();
        loadingView.show();
        if (fromType == 1  ) {
            SongSearchTask.searchSongAsync(song.getSongId());
        } else if (fromType == 2) {
            requestChorusSearch();
        }
    }

    @Override
    public void onResult(final int code, final String response, int requestId, Object tag) {
        // The callback can arrive after the activity is gone; returning early avoids touching
        // views of a finished screen.
        if (getActivity()==null||getActivity().isFinishing()){
            return;
        }
        loadingView.hide();
        // The no-data tip is shown first and hidden only when items were added, so a non-zero
        // response code or a JSON error leaves the tip on screen.
        noDataView.setNoDataText(R.string.item_song_chorus_rank_nodata);
        noDataView.showNoDataText();
        if (HttpURLConnection.HTTP_OK == code && 1 == requestId) {
            try {
                JSONObject objJson = new JSONObject(response);
                int code1 = ResponseParser.getResponseCode(objJson);
                if (code1 == 0) {
                    JSONObject responseData = objJson.getJSONObject("response_data");
                    JSONArray music = responseData.getJSONArray("song");
                    JSONArray user = responseData.getJSONArray("user");
                    int musicLength = music.length();
                    int userLen = user.length();
                    for (int j = 0; j < userLen; ++j) {
                        JSONObject userInfo = user.getJSONObject(j);
                        UserInfo userInfo1 = UserInfo.parseFromJson(userInfo);
                        // Every user in the reply goes into the shared cache before the songs are
                        // read, because the loop below resolves authors through getCachedUserInfo.
                        UserInfoManager.getInstance().updateUserInfo(userInfo1);
                    }
                    // Local songs from queryByBgm(false), used to flag items whose song id is
                    // already present locally as downloaded.
                    ArrayList<Song> songs = SongDao.getInstance().queryByBgm(false);
                    for (int j1 = 0; j1 < musicLength; ++j1) {
                        JSONObject data = music.getJSONObject(j1);
                        SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(data);
                        if (item != null) {
                            UserInfo userInfo1 = UserInfoManager.getInstance().getCachedUserInfo(item.mUid);
                            if (userInfo1 != null) {
                                item.mUserInfo = userInfo1;
                                item.mSong.tag = song.tag;
                                item.mSong.copyright = song.copyright;
                                item.mSong.showTag = song.showTag;
                                // Appended to songItems, which is not cleared here, so items
                                // already present stay in the list.
                                songItems.add(item);
                                for (Song song1 : songs) {
                                    if (song1.getSongId() == item.mSong.getSongId()) {
                                        item.mIsDownloaded = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (songItems != null && songItems.size() > 0) {
                        noDataView.hide();
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached for a non-200 code or any request id other than 1.
            noDataView.showLoadFailed();
        }
    }

    @Override
    public void onEvent(EventMessage msg) {
        // Only the solo mode handles event 3001; in chorus mode onResult updates the list instead.
        if (fromType == 1) {
            if (getActivity()==null||getActivity().isFinishing()){
                return;
            }
            switch (msg.type) {
                case 3001:
                    loadingView.hide();
                    // Checked in this order: failed, then empty, then success; a message with none
                    // of these set is also shown as load-failed.
                    if (msg.isFailed()) {
                        noDataView.showLoadFailed();
                    } else {
                        if (msg.empty) {
                            noDataView.setNoDataText(R.string.works_rank_empty_tip);
                            noDataView.showNoDataText();
                        } else {
                            if (msg.success) {
                                noDataView.hide();
                                ArrayList<SongFriendsCircleItem> list = (ArrayList<SongFriendsCircleItem>) msg.data;
                                // Replaces the whole list with the posted one, so a reload does
                                // not duplicate items.
                                songItems.clear();
                                songItems.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                noDataView.showLoadFailed();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDownloadFinished(long kscSongId, int state, long current, String localPath) {
        // A state of 0 is the only success value; any other state leaves every item unchanged.
        boolean result = (state == 0) ? true : false;
        if (fromType == 2 && getActivity() != null && !getActivity().isFinishing()) {
            if (songItems != null && result) {
                for (SongFriendsCircleItem item : songItems) {
                    // Several items can share one song id; each match is checked, and the adapter
                    // is refreshed for each.
                    if (item.mSong.getSongId() == kscSongId) {
                        // The accompaniment is confirmed on disk as <accompanyDir>/<id>.hsing; for
                        // example, id 123 checks 123.hsing. If the file is missing, the item stays
                        // not-downloaded even when the state was 0.
                        File file = new File(ApiConfig.accompanyDir, kscSongId + ".hsing");
                        if (file.exists()) {
                            item.mIsDownloaded = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are built before registering for events and downloads, so no callback can reach a
        // null adapter or loading view.
        initViews();
        EventBus.getInstance().register(this, 3001);
        DownloadManager.getInstance().addListener(this);
        // Loads now only if onVisibleChanged has already reported the page visible; otherwise the
        // first visible change triggers the load.
        if (visible) {
            loadSongRank();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_data_root_layout:
                loadSongRank();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_rank, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the adapter stop its handler work, then detaches from both the event bus and the
        // download manager so neither calls back into a destroyed fragment.
        adapter.releaseHandler();
        EventBus.getInstance().unregister(this);
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        visible = isVisibleToUser;
        // Requests only when the views exist and the list is still empty, so returning to a page
        // that already shows items does not fetch again.
        if (visible && recyclerView != null && (songItems == null || songItems.isEmpty())) {
            loadSongRank();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null; getInt on a null Bundle throws NullPointerException.
        fromType = args.getInt("extra_from_type");
        // The Song is read as a Serializable; loadSongRank and onResult dereference it without a
        // null check.
        song = (Song) args.getSerializable("extra_music");
    }

    @Override
    public void onDownloadProgress(long id, long current, long total, String path) {

    }

    @Override
    protected void reportPageIn() {
        if (fromType == 1 ) {
            ReportUtil.reportType("singsong_acc_detail_single_access", "");
        } else {
            ReportUtil.reportType("singsong_acc_detail_chorus_access", "");
        }
    }

    @Override
    protected void reportPageOut() {
    }
}
