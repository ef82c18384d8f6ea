/*
 * Shows a user's song works in a paged list inside the user-space screen and keeps its count
 * badges current. Each time the fragment becomes visible, it asks the server for two song counts
 * over HTTP and starts a song loader. Further results arrive as EventBus messages keyed by numeric
 * ids, and these replace, extend or trim songItems, the list the adapter draws from. Adapter
 * clicks come back through onValuesChanged and onAction, which open song pages, the delete dialog
 * or the next page. Broadcasts from elsewhere in the app can push a new chorus count or force a
 * reload of the first page.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.UserWorksAdapter;
import com.quavovo.hsing.async.DeleteSongTask;
import com.quavovo.hsing.async.FriendsCircleSongLoader;
import com.quavovo.hsing.async.MySongLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.JsonResponseUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports row clicks through IntPairCallback and requests for more rows through
 * ActionCallback; both are wired up in initViews.
 */
public class UserWorksFragment extends BasicLazyLoadFragment implements
		EventBus.EventListener,
		HttpUtils.ResultCallback,
		IntPairCallback, ActionCallback {

	private UserWorksAdapter adapter;
	private RecyclerView recyclerView;
	private ArrayList<SongFriendsCircleItem> songItems;
	private NoDataView2 noDataView;
	private LoadingDialogView loadingView;
	private boolean myself = false;

	/**
	 * Count from the type-3 count request (requestId 2); it is also lowered by one when a mode-0
	 * row is deleted.
	 */
	private int workCount;
	private boolean hasMore = false; // 是否还继续加载
	private boolean loadingMore = false; // 是否正在加载更多

	private LinearLayoutManager layoutManager;
	private UserInfo userInfo;

	/**
	 * Counts how many of the three sources (both count requests and the first page) have come back
	 * empty; it is reset to zero each time the fragment becomes visible.
	 */
	private int loadCompleteCount; // 加载完成数量
	/**
	 * Count from the type-2 count request (requestId 1); it is always passed as the first value to
	 * adapter.setCounts.
	 */
	private int songCount;

	// 删除对话框
	private ConfirmDialog confirmDialog;
	/**
	 * Row index from the latest adapter click; the delete dialog's Yes button reads it later, so
	 * the list may have changed by then.
	 */
	private int selectedPosition;

	public static final String UPDATE_DATA_ACTION = ApiConfig.appName + "_updata_data_list";
	public static final String ACCOMPANY_COUNT_ACTION = ApiConfig.appName + "_get_accompany_count";
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The chorusCount extra is parsed with Integer.valueOf and replaces the first adapter
			// count; workCount is passed through unchanged.
			if (ACCOMPANY_COUNT_ACTION.equals(intent.getAction())) {
				String chorusCount = intent.getStringExtra("chorusCount");
				adapter.setCounts(Integer.valueOf(chorusCount), workCount);
			}
			if (UPDATE_DATA_ACTION.equals(intent.getAction())) {
				// The receiver is registered before initViews builds the adapter, so this check
				// skips a reload that arrives too early; 203 is the id onEvent handles as a full
				// replace of the list.
				if (adapter != null) {
					//刷新我的作品
					MySongLoader singleton = new MySongLoader(userInfo.uid, 0, 203, 0);
					singleton.loadMySongs();
				}
			}
		}
	};

	/**
	 * Each call marks one source as empty, and only the third call shows the no-works text. For
	 * example, a created count of 0, a joined count of 0 and an empty first page raise the count
	 * to 1, 2 and 3, and only then is the text shown. Removing the click listener stops the empty
	 * text from acting as a retry button. Calls after the third do nothing.
	 */
	private void checkEmptyState() {
		loadCompleteCount += 1;
		if (loadCompleteCount == 3) {
			noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.no_works));
			noDataView.showNoDataText();
			noDataView.setOnClickListener(null);
		}
	}

	/**
	 * Built once and cached by showDeleteDialog; both buttons close the dialog first. onEvent case
	 * 201 dismisses the loading dialog shown here and removes the row.
	 */
	private ConfirmDialog createDeleteDialog(Activity activity) {
		confirmDialog = new ConfirmDialog(activity);
		confirmDialog.setContentGravity(Gravity.CENTER);
		confirmDialog.setTitle(ResourceProvider.getInstance().getString(R.string.confirm_delete));
		confirmDialog.setMessage(ResourceProvider.getInstance().getString(R.string.you_will_lost_praise_and_comment));
		confirmDialog.setNegativeButton(
			ResourceProvider.getInstance().getString(R.string.no),
			new OnItemSelectListener() {
				@Override
				public void onItemSelect(
						DialogHandle handle,
						int position) {
					handle.cancel();
				}
			}
		);
		confirmDialog.setPositiveButton(
			ResourceProvider.getInstance().getString(R.string.yes),
			new OnItemSelectListener() {
				@Override
				public void onItemSelect(
						DialogHandle handle,
						int position) {
					handle.cancel();
					SongFriendsCircleItem song;
					// The list may have changed since the row was chosen, so an out-of-range
					// position deletes nothing and shows no loading dialog.
					if (songItems.size() > selectedPosition && selectedPosition >= 0) {
						song = songItems.get(selectedPosition);
					} else {
						return;
					}
					LoadingDialog2.show(getActivity(), ResourceProvider.getInstance().getString(R.string.deleting), false);
					DeleteSongTask task = new DeleteSongTask(song.mSong.SongId, song.mMode);
					task.deleteSong();
				}
			}
		);
		return confirmDialog;
	}

	/**
	 * Asks for the type-2 count; onResult handles the answer as requestId 1 and stores it in
	 * songCount.
	 */
	private void requestCreatedCount() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userInfo.uid);
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GetSongCount");
		params.put("type", 2);
		HttpUtils.request(
			ApiConfig.webIndexUrl,
			"GetSongCount",
			HttpUtils.HttpMethod.GET,
			params,
			this,
			1,
			null
		);
	}

	/**
	 * Same request with type 3; onResult handles it as requestId 2 and stores it in workCount.
	 */
	private void requestJoinedCount() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userInfo.uid);
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GetSongCount");
		params.put("type", 3);
		HttpUtils.request(ApiConfig.webIndexUrl, "GetSongCount", HttpUtils.HttpMethod.GET, params, this, 2, null);
	}

	/**
	 * Must run after onActivityCreated has read myself and userInfo. Both branches build the same
	 * adapter and differ only in whether rows are selectable, which is turned on for the viewer's
	 * own space. The no-data view starts as a retry button that reloads the first page.
	 */
	private void initViews() {
		recyclerView = (RecyclerView) (getView().findViewById(R.id.fragment_user_works_lv));
		songItems = new ArrayList<SongFriendsCircleItem>();
		if (myself) {
			adapter = new UserWorksAdapter(songItems, 1);
			adapter.setSelectable(true);
		} else {
			adapter = new UserWorksAdapter(songItems, 1);
			adapter.setSelectable(false);
		}
		setVisibleCallback(adapter);
		adapter.setLoadMoreListener(this);
		adapter.setClickListener(this);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		adapter.updateWorksAmount(workCount);

		loadingView = (LoadingDialogView) (getView().findViewById(R.id.work_loading_view));
		noDataView = (NoDataView2) (getView().findViewById(R.id.work_no_data));
		noDataView.setOnClickListener(
			new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					noDataView.hide();
					loadingView.setVisibility(View.VISIBLE);
					loadingView.show();
					MySongLoader singleton = new MySongLoader(userInfo.uid, 0, 203, 0);
					singleton.loadMySongs();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			}
		);
	}

	/**
	 * Results are dropped once the activity is gone or finishing, so no views are touched after
	 * that. A non-200 code or a nonzero result code leaves the counts as they were, and a JSON
	 * error is only printed.
	 */
	@Override
	public void onResult(
			int code,
			String response,
			int requestId,
			Object object) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		switch (requestId) {
			case 1:
				if (code != HttpURLConnection.HTTP_OK) {
					break;
				}
				try {
					JSONObject obj = new JSONObject(response);
					int result = JsonResponseUtil.getResultCode(obj);
					if (result == 0) {
						songCount = obj.getInt("response_data");
						adapter.setCounts(songCount, workCount);
						if (songCount == 0) {
							// 没有合唱
							checkEmptyState();
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				break;
			case 2:
				if (code != HttpURLConnection.HTTP_OK) {
					break;
				}
				try {
					JSONObject obj = new JSONObject(response);
					int result = JsonResponseUtil.getResultCode(obj);
					if (result == 0) {
						// A zero here counts toward the empty state, as a zero songCount does;
						// workCount also goes to updateWorksAmount.
						workCount = obj.getInt("response_data");
						adapter.setCounts(songCount, workCount);
						if (workCount == 0) {
							// 没有合唱
							checkEmptyState();
						}
						adapter.updateWorksAmount(workCount);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				break;
		}
	}

	/**
	 * action is 0, 1 or 2 for a row, gift or comment tap, as passed in by onValuesChanged; taps
	 * are refused with a toast while the user is in their own live room.
	 */
	public void openSongList(
			int position,
			int action) {
		if (LiveRoomEntry.Companion.getInstance().isInOwnRoom()) {
			ToastUtil.showStringById(HSingApplication.getInstance(), R.string.anchor_illegal_operate);
			return;
		}

		if (position < 0) {
			return;
		}
		// All loaded song ids are sent in list order, along with the tapped index; for example, a
		// tap on row 3 of 25 sends 25 ids and position 3.
		ArrayList<Integer> songIds = new ArrayList<Integer>();
		if (songItems != null) {
			for (int i = 0; i < songItems.size(); i++) {
				songIds.add(songItems.get(i).mSong.SongId);
			}
		}
		Intent intent = new Intent(getActivity(), FriendsSongActivity.class);
		intent.putExtra("extra_ids", songIds);
		intent.putExtra("extra_position", position);
		intent.putExtra("extra_myself", myself);
		intent.putExtra("extra_type", action);
		ActivityUtil.startActivity(getActivity(), intent);
	}

	/**
	 * Reuses the cached dialog and never shows it twice at once; the row to delete is read from
	 * selectedPosition only when Yes is pressed.
	 */
	public void showDeleteDialog() {
		if (confirmDialog == null) {
			confirmDialog = createDeleteDialog(getActivity());
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	@Override
	public void onEvent(EventBus.EventMessage msg) {
		// Messages can arrive after the fragment has left its activity, and they are dropped then.
		if (getActivity() == null) {
			return;
		}
		switch (msg.eventId) {
			case 203:
				// Both views are hidden before the uid check, so a message for another user still
				// clears the spinner.
				noDataView.hide();
				loadingView.hide();
				int uid = (Integer)msg.extra;
				if (uid != userInfo.uid) {
					return;
				}
				// The failed flag shows a toast, and shows the failure view only when nothing is
				// loaded yet. When isFailed() reports a failure on an empty list, only paging is
				// turned off.
				if (msg.failed) {
					ToastUtil.showPlainText(getActivity(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
					// 网络不可用
					if (songItems.size() == 0) {
						noDataView.showLoadFailed();
					}
				} else if (songItems.size() == 0 && msg.isFailed()) {
					// 网络加载失败
					adapter.setLoadMoreEnabled(false);
				} else if (msg.success) {
					ArrayList<SongFriendsCircleItem> songs = (ArrayList<SongFriendsCircleItem>)msg.data;
					for (SongFriendsCircleItem song : songs) {
						song.mUserInfo = userInfo;
					}
					songItems.clear();
					songItems.addAll(songs);
					// A page of fewer than 20 songs is the last one: a count of 19 sets hasMore to
					// false, while 20 keeps paging on.
					if ((Integer)msg.count < 20) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					adapter.setNoMore(false);
					adapter.setLoadMoreEnabled(hasMore);
					adapter.notifyDataSetChanged();
				} else if (msg.empty) {
					hasMore = false;
					songItems.clear();
					adapter.setLoadMoreEnabled(hasMore);
					adapter.setNoMore(true);
					adapter.notifyDataSetChanged();
					checkEmptyState();
				}
				break;
			case 205:
				// Case 205 appends a further page instead of replacing the list.
				uid = (Integer)msg.extra;
				if (uid != userInfo.uid) {
					return;
				} else if (msg.isFailed()) {
					// A failed page clears loadingMore so that onAction can ask again, and it
					// returns before setLoadMoreEnabled, which leaves paging as it was.
					loadingMore = false;
					return;
				} else if (msg.success) {
					ArrayList<SongFriendsCircleItem> songs = (ArrayList<SongFriendsCircleItem>)msg.data;
					for (SongFriendsCircleItem song : songs) {
						song.mUserInfo = userInfo;
					}
					songItems.addAll(songs);
					adapter.notifyDataSetChanged();
					if ((Integer)msg.count < 20) {
						// 新加载的数据没有20个了，说明是最后一页
						hasMore = false;
					} else {
						hasMore = true;
					}
				} else {
					// A true extraData means there are no more pages.
					Object flag = msg.extraData;
					if (flag != null && (Boolean)flag == true) {
						hasMore = false;
					}
				}
				// Reached on success and on the no-data branch; loadingMore is cleared last so
				// that onAction may request the next page.
				adapter.setLoadMoreEnabled(hasMore);
				loadingMore = false;
				break;
			case 201:
				LoadingDialog2.dismiss();
				if (msg.success) {
					try {
						// The deleted row is found by the song id the message carries: a delete from
						// the work's page (opened by the adapter itself) leaves selectedPosition as it
						// was. The mode is read before the row is removed, and only mode 0 rows count
						// toward workCount. The catch covers a work that no row has.
						int position = -1;
						for (int i = 0; i < songItems.size(); i++) {
							if (songItems.get(i).mSong.SongId == msg.id) {
								position = i;
							}
						}
						if (songItems.get(position).mMode == 0) {
							adapter.setCounts(songCount, --workCount);
						}
						songItems.remove(position);
						adapter.notifyDataSetChanged();
						// A list emptied by a delete shows the no-works text at once, without
						// waiting for checkEmptyState.
						if (songItems.size() == 0) {
							noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.no_works));
							noDataView.showNoDataText();
						}
					} catch (IndexOutOfBoundsException ex) {
						ex.printStackTrace();
					}
				} else {
					// 删除失败
					ToastUtil.showPlainText(
						getActivity(),
						ResourceProvider.getInstance().getString(R.string.delete_fail)
					);
				}
				break;
			// Every loaded row holds this same userInfo object as mUserInfo, so changing its alias
			// and redrawing updates all rows.
			case 6828:
				String alias = (String) msg.payload;
				int fid = (Integer) msg.fid;
				if ( fid == userInfo.fid ){
					userInfo.setFamilyAlias(alias);
					adapter.notifyDataSetChanged();
				}
				break;
			// A list carried by 202 fills the view at once, with paging off and workCount set to
			// its size. Either way the first page is then loaded under id 203, whose success
			// replaces this list.
			case 202:
				if ((Integer)msg.arg != userInfo.uid) {
					return;
				}
				if (msg.success) {
					ArrayList<SongFriendsCircleItem> songs = (ArrayList<SongFriendsCircleItem>)msg.data;
					for (SongFriendsCircleItem song : songs) {
						song.mUserInfo = userInfo;
					}
					hasMore = false;
					adapter.setLoadMoreEnabled(false);
					songItems.clear();
					songItems.addAll(songs);
					workCount = songs.size();
					adapter.notifyDataSetChanged();
				} else {
					loadingView.show();
				}
				MySongLoader singleton = new MySongLoader(userInfo.uid, 0, 203, 0);
				singleton.loadMySongs();
				break;
			// Cases 220 and 222 only redraw, on success for ids 1 and 2; only 220 also dismisses
			// the loading dialog.
			case 220:
				LoadingDialog2.dismiss();
				if (msg.isFailed()) {
					return;
				}
				if (msg.id == 1) {
					if (msg.success) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 222:
				if (msg.isFailed()) {
					return;
				}
				if (msg.id == 2) {
					if (msg.success) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	/**
	 * Called by the adapter when more rows are wanted. Together, hasMore and loadingMore allow
	 * only one page request at a time. The last row's SongId goes to the loader with id 205, and
	 * that handler clears loadingMore. An empty list requests nothing.
	 */
	@Override
	public void onAction() {
		if (hasMore && !loadingMore) {
			if (songItems.size() > 0) {
				SongFriendsCircleItem lastItem = songItems.get(songItems.size() - 1);
				MySongLoader singleton = new MySongLoader(userInfo.uid, lastItem.mSong.SongId, 205, 0);
				singleton.loadMySongs();
				loadingMore = true;
			}
		}
	}

	/**
	 * The host must be UserSpaceActivity, because its fields are read through a cast. userInfo and
	 * myself are set before initViews, which needs myself.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userInfo = ((UserSpaceActivity)getActivity()).userInfo;
		myself = ((UserSpaceActivity)getActivity()).isSelf;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACCOMPANY_COUNT_ACTION);
		filter.addAction(UPDATE_DATA_ACTION);
		getActivity().registerReceiver(updateReceiver, filter);
		initViews();
		EventBus.getInstance().register(
			this,
			6828,
			203,
			201,
			202,
			205,
			220,
			221,
			222,
			223
		);
	}

	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adapter.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_works, container, false);
		return view;
	}

	/**
	 * Undoes the registrations made in onActivityCreated and closes any delete dialog left open.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(updateReceiver);
		EventBus.getInstance().unregister(this);
		if (confirmDialog != null){
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		adapter.clear();
	}

	@Override
	protected void onVisibleChanged(boolean isVisibleToUser) {
		// loadCompleteCount restarts at zero before both count requests and the song load begin;
		// while userInfo is still null, nothing is requested.
		if (isVisibleToUser) {
			if (userInfo == null) {
				return;
			}
			loadCompleteCount = 0;

			requestJoinedCount();
			requestCreatedCount();
			// 从服务器加载数据
			ThreadPoolManager.getInstance().executeNormal(new FriendsCircleSongLoader(userInfo.uid, 0));
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		args.getInt("current_index", 0);
	}

	@Override
	public void onValuesChanged(
			int viewId,
			int position) {
		// selectedPosition is stored before dispatch so that the delete dialog can read it later.
		// A launch-chorus tap reports a click event and opens the chorus screen with this user's
		// info.
		selectedPosition = position;
		switch (viewId) {
			case R.id.song_friends_delete:
				showDeleteDialog();
				break;
			case R.id.song_friends_item_gift:
				openSongList(position, 1);
				break;
			case R.id.song_friends_item_comment:
				openSongList(position, 2);
				break;
			case R.id.song_friends_layout:
				openSongList(position, 0);
				break;
			case R.id.launch_chorus_layout:
				HashMap<String, String> properties = new HashMap<>();
				properties.put("click_content", "个人主页-点击发起的合唱");
				ReportUtil.trackAppClick(properties);
				Intent intent = new Intent(getActivity(), LaunchChorusActivity.class);
				intent.putExtra("launch_chorus_userinfo", userInfo);
				startActivity(intent);
				break;
		}
	}

}
