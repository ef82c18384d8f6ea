/*
 * Shows a pageable song list in a RecyclerView, fed asynchronously by RoomManager. The fromType
 * argument picks the adapter mode and the request: background music for 3, hot music otherwise.
 * Replies arrive in onBgMusicLoaded and are matched by that same fromType. Each page either
 * replaces or extends the list, and songs found in SongDownloadManager's ready list are marked
 * downloaded. EventBus type-6102 events reset one song's download state, and the adapter's
 * load-more callback fetches the next page. Listeners are registered in onActivityCreated and
 * removed in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccompanyFragment extends BasicKRoomFragment implements
        View.OnClickListener, EventBus.EventListener, RoomManager.RoomListener,ActionCallback {

    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    /**
     * Stays true until a page shorter than 20 songs arrives, and is pushed into the adapter's
     * load-more switch.
     */
    private Boolean hasMore = true;
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;
    private ArrayList<Song> songs;

    /**
     * Read from the "extra_from_type" argument and defaults to 0 when there are no arguments.
     */
    private int fromType;



    private void initViews() {
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading2);
        songs = new ArrayList<>();
        recyclerView = (RecyclerView) getView().findViewById(R.id.accompany_rv);

        // fromType 0 uses adapter mode 7, and 6 uses mode 14 with a light background. Every other
        // value uses mode 10.
        if (fromType == 0) {
            adapter = new SongLibraryAdapter(getActivity(), songs, 7);
        }else if (fromType == 6){
            adapter = new SongLibraryAdapter(getActivity(), songs, 14);
            View view = getView().findViewById(R.id.ly_root);
            view.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }else {
            adapter = new SongLibraryAdapter(getActivity(), songs, 10);
        }
        // The adapter calls onAction on this fragment when more rows are wanted.
        adapter.setLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        loadSongs(0);
    }

    private void initData() {
    }

    /**
     * Shows the loading view, then either shows the offline failure state and returns, or fires a
     * request. Results come back later through onBgMusicLoaded, not from this call.
     */
    private void loadSongs(int offset){
        if(loadingView!=null){
            loadingView.show();
        }
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            if (loadingView!=null) {
                loadingView.hide();
            }
            if (noDataView!=null) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.load_fail);
                noDataView.showLoadFailed();
            }
            return;
        }
        // fromType is sent with the request so the reply can be matched back to this fragment.
        if (fromType == 3) {
            RoomManager.getInstance().requestBgMusic(offset,fromType);
        }else {
            RoomManager.getInstance().requestHotMusic(offset,fromType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.fragment_accompany, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RoomManager.getInstance().addListener(this);
        // Subscribes only to event type 6102, which onEvent handles.
        EventBus.getInstance().register(this, 6102);
        Bundle bundle = getArguments();
        if (bundle!=null) {
            // fromType must be set before initViews runs, because it chooses the adapter mode and
            // the request type.
            fromType = bundle.getInt("extra_from_type", 0);
        }

        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.clear();
        RoomManager.getInstance().removeListener(this);
        // Unregistering stops RoomManager and EventBus callbacks into a destroyed fragment.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onBgMusicLoaded(boolean success, ArrayList<Song> newSongs,int offset,int from) {
        // RoomManager replies reach every listener, so replies meant for another fromType are
        // dropped here.
        if (from!=fromType) {
              return;
        }

        if (loadingView!=null) {
            loadingView.hide();
        }
        if (success) {
            // Offset 0 replaces the list, and any other offset appends. For example, the reply for
            // offset 20 adds the second page after the first 20 songs.
            if(offset == 0) {
                songs.clear();
            }
            songs.addAll(newSongs);
            if (noDataView!=null) {
                noDataView.setVisibility(View.GONE);
            }
            // Pages hold 20 songs, so a reply of 20 keeps load-more on, while 13 or 0 turns it
            // off.
            if (newSongs.size()==0 || newSongs.size()<20) {
                hasMore = false;
            }else {
                hasMore = true;
            }
            adapter.setLoadMoreEnabled(hasMore);
            // Each ready download marks its first matching song as state 2 with that download's
            // progress. The cost is songs times ready downloads.
            ArrayList<Song> readySongs = SongDownloadManager.getInstance().getReadySongs();
            int songsSize = songs.size();
            int readySongSize = readySongs.size();
            for (int j=0;j<readySongSize;j++) {
                Song readySong = readySongs.get(j);
                for (int i=0;i<songsSize;i++) {
                    Song song = songs.get(i);
                    if (song.getSongId()==readySong.getSongId()) {
                        song.setDownloadState(2);
                        song.setDownloadProgress(readySong.getDownloadProgress());
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // A failed later page keeps the songs already shown and shows no failure view.
            if(offset == 0) {
                if (noDataView!=null) {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setNoDataText(R.string.load_fail);
                    noDataView.showLoadFailed();
                }
            }
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Events that arrive after the fragment has left its activity are ignored.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (message.type == 6102) {
            int size = songs.size();
            for (int i=0;i<size;i++) {
                Song song = songs.get(i);
                // The event data is expected to be an Integer song id, which is unboxed for the
                // comparison.
                if (song.getSongId()==(Integer) message.data) {
                    song.setDownloadState(0);
                    song.setDownloadProgress(0);
                    // list positions are shifted by one
                    adapter.notifyItemChanged(i+1);
                    break;
                }
            }
        }
    }

    @Override
    public void onAction() {
        // The next offset is the current count, so with 40 songs loaded the request asks for
        // offset 40.
        loadSongs(songs.size());
    }

    @Override
    public void onUserAccept(int userID, boolean open) {

    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {

    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> users) {

    }

    @Override
    public void onItemUserEvent(int eventType, int userID, KRoomUserInfo user, JSONObject json) {

    }

    @Override
    public void onChatMessage(int fromID, String message, JSONObject json) {

    }

    @Override
    public void onJsonEvent(JSONObject json) {

    }

    @Override
    public void onSingInvite(int op) {

    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the failure view hides it and reloads from the first page.
        if (id == R.id.no_data_root_layout) {
            noDataView.setVisibility(View.GONE);
            loadSongs(0);
        }
        // The click is reported to the Sensors analytics helper after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
