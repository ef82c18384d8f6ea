/*
 * Shows the recordings stored through MySongDao as a list and keeps their upload state current.
 * onResume reloads the songs into displayedSongs, which backs the list adapter, and shows an
 * empty-state view when nothing is left to show. Upload events from the event bus then update or
 * remove rows, matched by timeSpan. The adapter is created in onCreate and released and nulled in
 * onDestroy, and onEvent does nothing while it is null.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LocalRecordAdapter;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventListener;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalRecordActivity extends BasicActivity implements EventListener, ScreenAutoTracker {

    private RecyclerView recyclerView;

    private NoDataView2 noDataView;

    private LocalRecordAdapter songAdapter;

    /**
     * Rows the adapter draws. This list is changed only in place with clear, addAll and remove and
     * is never reassigned, so it stays the object passed to the adapter in initViews.
     */
    private ArrayList<MySong> displayedSongs = new ArrayList<>();
    /**
     * Last result of MySongDao.queryAll, including songs that are filtered out of displayedSongs.
     */
    private ArrayList<MySong> localSongs = new ArrayList<>();

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_local_record_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        noDataView = (NoDataView2) findViewById(R.id.activity_local_no_record);

        songAdapter = new LocalRecordAdapter(LocalRecordActivity.this, displayedSongs);
        recyclerView.setAdapter(songAdapter);
    }

    @Override
    public void onEvent(EventMessage event) {
        // songAdapter is also null again after onDestroy, so late events are dropped here as well.
        if (songAdapter == null) return;

        // Rows are found by equal timeSpan, not by reference, so the event's MySong need not be
        // the object held in the list.
        switch (event.type) {
            case 204:
                MySong mySong = (MySong) event.extra;
                // On success the matching row is removed. Otherwise its isUpLoad goes back to 0,
                // the same value loadLocalSongs gives an in-progress song that is not the current
                // upload.
                if (event.success) {
                    //如果删除
                    MySong removed = null;
                    for (MySong localSong : this.displayedSongs) {
                        if (localSong.timeSpan == mySong.timeSpan) {
                            removed = localSong;
                            break;
                        }
                    }
                    // If nothing matched, removed is still null, and removing null from a list
                    // with no null entries changes nothing.
                    this.displayedSongs.remove(removed);
                    this.songAdapter.notifyDataSetChanged();
                } else {
                    for (MySong localSong : this.displayedSongs) {
                        //找到数据，重置上传状态
                        if (localSong.timeSpan == mySong.timeSpan) {
                            localSong.isUpLoad = 0;
                            songAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                break;
            case 207:
                // event.data is a Float fraction turned into a truncated percentage. For example,
                // 0.456 gives 45, and 1.2 gives 120, which is clamped to 100.
                int progress = (int) ((Float) event.data * 100.0f);
                if (progress > 100) {
                    progress = 100;
                }

                mySong = (MySong) event.extra;
                // Only the first row with the same timeSpan is updated, then the method returns.
                for (MySong localSong : this.displayedSongs) {
                    if (localSong.timeSpan == mySong.timeSpan) {
                        localSong.uploadProgress = progress;
                        songAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject object = new JSONObject();

        // Counts rows as shown, after loadLocalSongs has filtered them.
        object.put("record_num", displayedSongs.size());

        return object;
    }

    public void loadLocalSongs() {
        ArrayList<MySong> titleInfoList = new ArrayList<>();
        // queryAll may give null or an empty list. Either way, displayedSongs is cleared and the
        // empty view is shown.
        localSongs = MySongDao.getInstance(this).queryAll();
        if (localSongs == null || localSongs.size() == 0) {
            displayedSongs.clear();
            // titleInfoList is still empty here, so displayedSongs ends up empty.
            displayedSongs.addAll(titleInfoList);
            songAdapter.notifyDataSetChanged();
            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.record_no_data));
            noDataView.showNoDataText();
            return;
        }
        noDataView.hide();
        ArrayList<MySong> upLoadSong = new ArrayList<>();
        ArrayList<MySong> localSong = new ArrayList<>();
        for (int i = 0; i < localSongs.size(); i++) {
            MySong song = localSongs.get(i);
            // Every loaded song gets view type 102 before filtering.
            song.viewType = 102;
            // Songs with isUpLoad 1 are collected in upLoadSong and are not listed. Songs in any
            // other state are shown.
            if (song.isUpLoad == 1) {
                upLoadSong.add(song);
            } else {
                if (song.isUpLoad == 2) {
                    //上传状态是正在上传
                    if (HSingApplication.uploadingTimeSpan != song.timeSpan) {
                        //不是正在上传的数据，需要改成上传失败
                        song.isUpLoad = 0;
                        // The reset is written back so the stored state matches the row.
                        MySongDao.getInstance(HSingApplication.getInstance()).update(song);
                    } else {
                        //是正在上传的数据
                        song.uploadProgress = HSingApplication.uploadProgress;
                    }
                }
                localSong.add(song);
            }
        }

        titleInfoList.addAll(localSong);

        displayedSongs.clear();
        displayedSongs.addAll(titleInfoList);
        // This can be empty even when queryAll was not, if every song has isUpLoad 1.
        if (displayedSongs.isEmpty()) {
            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.record_no_data));
            noDataView.showNoDataText();
        } else {
            noDataView.hide();
        }
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_record);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.local_record, clickListener);

        ArrayList<EventMessage> events = new ArrayList<>();
        events.add(WorkUploader.getCompleteEvent());
        events.add(WorkUploader.getProgressEvent());

        // onEvent handles only event types 204 and 207.
        EventBus.getInstance().register(this,
                events,
                204,
                207);

        // Posts event 6605 when miniKroomShowing is set. onEvent here handles only 204 and 207.
        if (HSingApplication.miniKroomShowing) {
            EventBus.getInstance().post(new EventMessage(6605));
        }
        // onEvent ignores events until the adapter exists, which happens only here.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes before the adapter is released. onEvent's null check covers any path
        // where songAdapter is already gone.
        EventBus.getInstance().unregister(this);
        if (songAdapter != null) {
            songAdapter.release();
            songAdapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so in-progress states left behind while the screen was hidden
        // are corrected and shown.
        loadLocalSongs();
    }

    @Override
    protected void onStop() {
        if (songAdapter != null) {
            // Playback is stopped whenever the screen stops, not only on destroy.
            songAdapter.stopPlayback(false);
        }
        super.onStop();
    }

    @Override
    public String getScreenUrl() {
        // Returns null, so the tracker gets no screen URL from this activity.
        return null;
    }
}
