/*
 * Shows the songs that SongDao.queryByBgm(false) returns in a RecyclerView and switches to a
 * no-data view when that list is empty. The songs list is created once in onActivityCreated and
 * handed to the adapter. Later refreshes clear and refill that same list, so the adapter keeps
 * reading it. A long press opens a confirm dialog. Its yes button removes the song's database rows
 * and files, posts an event and reloads the list. onStart reloads on every start, and
 * getTrackProperties reports the list size to the analytics SDK.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.db.LiveSongDbHelper;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadedFragment extends Fragment implements AdapterView.OnItemLongClickListener, ScreenAutoTracker {

	/**
	 * The adapter holds this same instance from onActivityCreated, so it is updated in place
	 * through setSongs rather than reassigned.
	 */
	private ArrayList<Song> songs;
	private RecyclerView listView;
	private NoDataView2 noDataView;
	private SongLibraryAdapter adapter;
	/**
	 * Built on the first long press and reused after that; onDestroy dismisses it and clears the
	 * reference.
	 */
	private ConfirmDialog deleteDialog;

	/**
	 * Needs getView(), so it runs from onActivityCreated after onCreateView has inflated the
	 * layout. It starts with the list visible and the no-data view hidden, and updateEmptyState
	 * corrects that afterwards if the list is empty.
	 */
	private void initListView() {
		listView = getView().findViewById(R.id.fragment_group_list_listview);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		listView.setAdapter(adapter);
		noDataView = (NoDataView2)getView().findViewById(R.id.fragment_nodata);
		noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.nodata_downloaded));
		noDataView.hide();
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only switches to the empty state and never shows the list again; onStart restores the list
	 * when songs exist.
	 */
	private void updateEmptyState() {
		if((songs == null || songs.size() == 0)) {
			noDataView.showNoDataText();
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Title, message and the no button are set only when the dialog is first built. The yes button
	 * is reset on every call because its listener captures this call's song. Long-pressing song A
	 * and then song B must make yes delete B, not A.
	 */
	private void showDeleteDialog(final Song song) {
		if(deleteDialog == null) {
			deleteDialog = new ConfirmDialog(getContext());
			deleteDialog.setContentGravity(Gravity.CENTER);
			deleteDialog.setTitle(ResourceProvider.getInstance().getString(R.string.tip));
			deleteDialog.setMessage(ResourceProvider.getInstance().getString(R.string.delete_song_tip));
			deleteDialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.no), new OnItemSelectListener() {
				@Override
				public void onItemSelect(DialogHandle handle, int position) {
					handle.cancel();
				}
			});
		}
		deleteDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.yes), new OnItemSelectListener() {
			@Override
			public void onItemSelect(DialogHandle handle, int position) {
				// Removes the song's records from both stores, keyed by song id and the
				// application's current user id, before any files are deleted.
				SongDao.getInstance().deleteBySongIdAndUid(song.getSongId(), HSingApplication.getInstance().getUserId());
				LiveSongDbHelper.getInstance().deleteSong(song.getSongId(), HSingApplication.getInstance().getUserId());
				// Deletes three files: the path under accompanyDir named by the song id, the
				// .hsing path from getSongFilePath, and the lyric mark file for the song id.
				FileUtil.deleteFile(ApiConfig.accompanyDir + song.getSongId());
				FileUtil.deleteFile(getSongFilePath(song));
				FileUtil.deleteFile(FileUtil.lyricMarkPath() + "/lyric_mark_"+song.getSongId());
				// Removes only the first entry whose id matches and posts event 10102 with the
				// song id as payload. If no entry matches, nothing is removed and no event is
				// posted.
				for(int i = 0, len = songs.size(); i < len; ++i){
					if(songs.get(i).getSongId() == song.getSongId()){
						songs.remove(i);
						EventBus.EventMessage event = new EventBus.EventMessage(10102);
						event.payload = song.getSongId();
						EventBus.getInstance().post(event);
						break;
					}
				}
				// If the local removal emptied the list, the no-data view is shown now. The reload
				// below refills the list but does not make it visible again.
				if(songs.size() == 0) {
					noDataView.showNoDataText();
					listView.setVisibility(View.GONE);
				}
				// The reload replaces the list contents with what the DAO now returns; a null
				// result leaves the locally trimmed list as it is.
				ArrayList<Song> newList = SongDao.getInstance().queryByBgm(false);
				setSongs(newList);
				handle.cancel();
			}
		});
		deleteDialog.show();
	}

	/**
	 * Copies into the existing list because the adapter holds that reference. A null list is
	 * ignored, which keeps the current contents and skips the notify.
	 */
	private void setSongs(ArrayList<Song> list) {
		if(list != null) {
			songs.clear();
			songs.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * For song id 42 this gives accompanyDir + "orig_42.hsing" when the song has an original, and
	 * accompanyDir + "42.hsing" otherwise.
	 */
	public String getSongFilePath(Song song){
		StringBuilder path = new StringBuilder(ApiConfig.accompanyDir);
		if(song.hasOrig()){
			path.append("orig_").append(song.getSongId()).append(".hsing");
		}else{
			path.append(song.getSongId()).append(".hsing");
		}
		return path.toString();
	}

	@Override
	public String getScreenUrl() {
		return null;
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		JSONObject properties = new JSONObject();
		// Relies on songs having been loaded in onActivityCreated.
		properties.put("accompany_num",songs.size());
		return properties;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loaded before the adapter is built, because the adapter is constructed around this list
		// instance.
		songs = SongDao.getInstance().queryByBgm(false);
		adapter = new SongLibraryAdapter(getActivity(), songs, 4);
		adapter.setViewType(3);
		adapter.setOnItemLongClickListener(this);
		adapter.setLoadMoreEnabled(false);
		// Must follow the adapter's creation, since initListView attaches the adapter to the
		// RecyclerView.
		initListView();
		updateEmptyState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_downloaded, container, false);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes songs directly, so this relies on the adapter showing songs in list
		// order.
		showDeleteDialog(songs.get(position));
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start. Unlike updateEmptyState, this branch also restores the list and
		// hides the no-data view when songs exist.
		ArrayList<Song> newList = SongDao.getInstance().queryByBgm(false);
		setSongs(newList);
		if (songs == null || songs.size() == 0) {
            // noDataView is only assigned in initListView, hence the null guard.
            if (noDataView != null) {
                noDataView.showNoDataText();
                listView.setVisibility(View.GONE);
            }
        } else {
            if (noDataView != null) {
                noDataView.hide();
                listView.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	@SensorsDataInstrumented
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Forwards the hidden-state change to the analytics helper.
		SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
	}

	@Override
	@SensorsDataInstrumented
	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics helper after the framework call.
		SensorsDataAutoTrackHelper.trackFragmentResume(this);
	}

	@Override
	@SensorsDataInstrumented
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
	}

	@Override
	@SensorsDataInstrumented
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
	}
}
