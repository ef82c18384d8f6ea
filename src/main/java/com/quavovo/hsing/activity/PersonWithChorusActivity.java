/*
 * Shows one chorus song with its starter, lists the works sung with it, and lets the user join the
 * chorus. The song comes from the "chorus_list_sign" extra or, failing that, from SongInfoManager
 * by "extra_song_id", in which case setup continues in onSongInfo. Once the song is known,
 * requestChorusPartners sends a request tagged with mark 1. onResult parses the reply into songs
 * and refreshes the adapter, and a broadcast with ACTION_UPDATE_DATA_LIST repeats the request. The
 * join button opens the recording screen and is then locked for one second through handler8.
 */
package com.quavovo.hsing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.WorksAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonWithChorusActivity extends BasicActivity implements
		HttpUtils.ResultCallback, View.OnClickListener,
		SongInfoManager.SongInfoCallback, IntPairCallback {
	/**
	 * Broadcast action that makes this screen reload its partner list while it is alive.
	 */
	public static final String ACTION_UPDATE_DATA_LIST = ApiConfig.appName + "_updata_data_list";
	private RecyclerView recyclerView;
	private WorksAdapter adapter;
	private SongFriendsCircleItem chorusItem;
	private RoundImageView1 avatarView;
	private TextView songNameView;
	private TextView nickView;
	private TextView countView;
	private TextView joinButton;
	private ArrayList<SongFriendsCircleItem> songs;
	private NoDataView2 noDataView;
	private LinearLayout emptyContainer;
	/**
	 * songId is filled only when no chorus item came with the intent and is matched against
	 * replies in onSongInfo; a fromType of 1 makes private songs refuse the chorus.
	 */
	private int songId, fromType;
	/**
	 * Cleared when the join button fires and set back by handler8 one second later.
	 */
	private boolean joinEnabled = true;
	private Handler handler8;

	/**
	 * Runs from onCreate and again from the retry view's click. Without a network it shows the
	 * toast and the load error, then carries on with the steps below.
	 */
	private void loadInitialData() {
		showWaitingDialog(true);
		if (!NetworkUtils.isNetworkConnected()) {
			CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
			showLoadError();
			dismissLoadingDialog();
		}
		registerUpdateReceiver();
		// A passed-in item takes precedence; the song-id lookup is used only when this extra is
		// missing.
		chorusItem = (SongFriendsCircleItem) getIntent().getSerializableExtra("chorus_list_sign");
		fromType = getIntent().getIntExtra("extra_from_type", 0);
		if(chorusItem == null) {
			songId = getIntent().getIntExtra("extra_song_id", 0);
			// If the lookup returns null, nothing more runs here; onSongInfo repeats the privacy
			// check, request, binding and tracking once the info arrives.
			chorusItem = SongInfoManager.getInstance()
					.getSongInfo(songId, this, null);
		}
		if (null != chorusItem) {
			// When the screen is opened with from-type 1, a private song cannot be chorused, so
			// the screen closes before any request is sent.
			if (fromType == 1 && chorusItem.isPrivacy()) {
				CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.privacy_not_allow_chorus));
				finish();
				return;
			}
			requestChorusPartners();
			bindChorusInfo();
			trackSingClick(chorusItem);
		}
	}

	private void bindChorusInfo() {
		if(chorusItem != null) {
			songNameView.setText(chorusItem.mSong.songName);
			nickView.setText(chorusItem.mUserInfo.nick);
			countView.setText(String.valueOf(chorusItem.mChorusCount)
					+ ResourceHelper.getInstance().getString(R.string.person_with_chorus_count));
			String headUrl = chorusItem.mUserInfo.headImg;
			// Without an avatar URL, a default drawable is shown instead of loading an image.
			if(TextUtils.isEmpty(headUrl)) {
				avatarView.setBackgroundResource(R.drawable.login_ic_hp_nor);
			} else {
				ImageLoader.getInstance().showUrl(avatarView, headUrl);
			}
			joinButton.setText(ResourceHelper.getInstance().getString(R.string.chorus));
		}
	}

	private void initViews() {
		avatarView = (RoundImageView1) findViewById(R.id.person_with_chorus_roundimage);
		avatarView.setOnClickListener(this);
		songNameView = (TextView) findViewById(R.id.person_with_chorus_songname);
		nickView = (TextView) findViewById(R.id.person_with_chorus_nick);
		countView = (TextView) findViewById(R.id.person_with_chorus_count);
		joinButton = (TextView) findViewById(R.id.person_with_chorus_join_btn);
		joinButton.setOnClickListener(this);
		songs = new ArrayList<SongFriendsCircleItem>();
		recyclerView = (RecyclerView) findViewById(R.id.person_with_chorus_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		emptyContainer = (LinearLayout) findViewById(R.id.person_with_chorus_nodata);
		noDataView = new NoDataView2(this);
		// The empty-state view is created in code and placed inside emptyContainer, which is
		// switched on and off opposite the list.
		emptyContainer.addView(noDataView);
		// Mode 6 of the shared works adapter, backed by songs, which onResult refills.
		adapter = new WorksAdapter(songs, 6);
		setLifecycleListener(adapter);
		adapter.setClickListener(this);
		recyclerView.setAdapter(adapter);
	}

	private void requestChorusPartners() {
		HashMap<String, Object> bodyPair = new HashMap<String, Object>();
		bodyPair.put("token", HSingApplication.getInstance()
				.getToken());
		bodyPair.put("uid", HSingApplication
				.getInstance().getUid());
		bodyPair.put("action", "GetChorusPartnerList");
		// chorus_id is the song id of the chorus being shown, so chorusItem must be set before
		// this is called.
		bodyPair.put("chorus_id", chorusItem.mSong.getSongId());
		HttpUtils.request(ApiConfig.webIndexUrl, "GetChorusPartnerList",
				HttpUtils.HttpMethod.GET, bodyPair, this, 1, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_with_chorus);
		ToolbarHelper.setBackTitle(getToolbar(), this,
				ResourceHelper.getInstance().getString(R.string.person_with_chorus_title), clickListener);
		initViews();
		loadInitialData();
		handler8 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				joinEnabled = true;
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in loadInitialData.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
		if (null != handler8) {
			// Drops any pending re-enable message so it cannot run after destruction.
			handler8.removeCallbacksAndMessages(null);
			handler8 = null;
		}
		adapter.clear();
	}

	@Override
	public void onResult(int statusCode, String body, int mark, Object tag) {
		if(this.isFinishing()) {
			return;
		}
		// Only replies tagged 1 are handled; all others are ignored.
		if (1 == mark) {
			dismissLoadingDialog();
			// A non-200 status shows the failure view and leaves the old list in place.
			if (statusCode != 200) {
				showLoadError();
				return;
			}
			JSONObject rsp = null;
			JSONObject root = null;
			JSONObject data = null;
			try {
				root = new JSONObject(body);
				// A nonzero code from the parser leaves the list and views as they were.
				if (ResponseParser.checkCode(root) != 0)
					return;
				songs.clear();
				data = root.getJSONObject("response_data");
				JSONArray userJsonArray = data.getJSONArray("user");
				JSONArray songJsonArray = data.getJSONArray("song");
				int userCount = userJsonArray.length();
				int songCount = songJsonArray.length();
				// User records are pushed into UserInfoManager before the song records are parsed.
				for (int i = 0; i < userCount; ++i) {
					rsp = userJsonArray.getJSONObject(i);
					UserInfo user = UserInfo.parseFromJson(rsp);
					UserInfoManager.getInstance().updateUserInfo(user);
				}

				for (int i = 0; i < songCount; ++i) {
					rsp = songJsonArray.getJSONObject(i);
					SongFriendsCircleItem s = SongFriendsCircleItem
							.parseSongFriendsItemFromJson(rsp);
					// An entry is kept only when it parses and carries user info; for example, 5
					// song records, one of which lacks user info, give 4 rows.
					if (null != s && null != s.mUserInfo) {
						songs.add(s);
					}
				}
				// An empty result shows the no-data state; otherwise the list is shown and the
				// empty container is hidden.
				if(songs.size() <= 0) {
					showNoChorusData();
				} else {
					recyclerView.setVisibility(View.VISIBLE);
					emptyContainer.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				// The whole list arrives in one reply, so paging is turned off.
				adapter.setLoadMoreEnabled(false);
			} catch (JSONException e) {
				// A malformed reply is only logged.
				e.printStackTrace();
				return;
			}
		}
	}

	private void registerUpdateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_DATA_LIST);
		registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	public void onSongInfo(boolean succ, int err, int songId,
			SongFriendsCircleItem info, Object tag) {
		if(!isFinishing()) {
			// Replies for other song ids are ignored.
			if (songId == this.songId) {
				// Error 10010 counts as a failure even when succ is true, and every failure shows
				// the text for 10010 and closes the screen.
				if (succ && err != 10010) {
					chorusItem = info;
					if (fromType == 1 && info.isPrivacy()) {
						CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.privacy_not_allow_chorus));
						finish();
						return;
					}
					requestChorusPartners();
					bindChorusInfo();
					trackSingClick(info);
				} else {
					CustomToast.showPlainText(this, HttpUtils.getErrorText(10010));
					finish();
				}
			}
		}
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_UPDATE_DATA_LIST.equals(intent.getAction())) {
				// The reload needs a known chorus item, because the request reads its song id.
				if (adapter != null && chorusItem != null) {
					requestChorusPartners();
				}
			}
		}

	};

	/**
	 * Reports a SingClick event: gosing_type depends on whether the accompaniment is downloaded,
	 * and song_type on whether mType is 1.
	 */
	private void trackSingClick(SongFriendsCircleItem song) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("click_from", "合唱过的人");
		if (song.mIsDownloaded) {
			map.put("gosing_type", "演唱");
		} else{
			map.put("gosing_type", "点唱");
		}
		map.put("musicid", song.mAccompanyId);
		if (song.mType != 1) {
			map.put("song_type", "底版作品-普通歌曲");
		} else {
			map.put("song_type", "底版MV");
		}
		ReportUtil.trackSensors("SingClick", map);
	}

	private void showNoChorusData() {
		// A positive chorus count with no rows returned means the works existed but were removed;
		// for example, a count of 3 with an empty list picks the deleted text.
		if(chorusItem.mChorusCount > 0) {
			noDataView.setNoDataText(R.string.person_with_chorus_works_deleted);
		} else {
			noDataView.setNoDataText(R.string.person_with_chorus_no_data);
		}
		noDataView.showNoDataText();
		recyclerView.setVisibility(View.GONE);
		emptyContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shared failure view for both a missing network and non-200 replies.
	 */
	private void showLoadError() {
		recyclerView.setVisibility(View.GONE);
		noDataView.showLoadFailed();
		emptyContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onValuesChanged(int v, int p) {
		// Same mapping as the collected-songs screen but without delete: the layout opens at type
		// 0, gift at 1 and comment at 2.
		switch (v) {
			case R.id.song_friends_item_gift:
				openSongDetail(p, 1);
				break;
			case R.id.song_friends_item_comment:
				openSongDetail(p, 2);
				break;
			case R.id.song_friends_layout:
				openSongDetail(p, 0);
				break;
		}
	}

	public void openSongDetail(int pos, int type) {
		// A negative position, such as RecyclerView.NO_POSITION, is ignored.
		if(pos < 0) {
			return;
		}
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if(songs != null) {
			for(int i = 0; i < songs.size(); i++) {
				// Passes every listed id with the clicked position, so the detail screen can move
				// between them.
				ids.add(songs.get(i).mSong.SongId);
			}
		}
		Intent intent = new Intent(this, FriendsSongActivity.class);
		intent.putExtra("extra_ids", ids);
		intent.putExtra("extra_position" ,pos);
		intent.putExtra("extra_type", type);
		ActivityLauncher.start(this, intent);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("click_content", "合唱过的人-点进作品页");
		ReportUtil.trackAppClick(param);
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adapter.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch(v.getId()) {
			// A retry from the empty-state view reruns the whole initial load.
			case R.id.launch_no_data_view:
				loadInitialData();
				break;
			case R.id.person_with_chorus_roundimage:
				if (null != chorusItem) {
					Intent userIntent = new Intent(this, UserSpaceActivity.class);
					userIntent.putExtra("uid", chorusItem.mUid);
					startActivity(userIntent);
				}
				ReportUtil.setViewClickContent(v, "合唱过的人-点头像跳个人页");
				break;
			case R.id.person_with_chorus_join_btn:
				if(null != chorusItem && joinEnabled) {
					joinEnabled = false;
					// The clone receives the chorus lyric URL and the starter's nick as singer,
					// leaving chorusItem.mSong unchanged.
					Song cloneSong = (Song) chorusItem.mSong.clone();
					cloneSong.lyricUrl = chorusItem.mChorusLyric;
					UserInfo user = chorusItem.mUserInfo;
					if (null != user) {
						cloneSong.setSinger(user.nick);
					}
					Intent intent = new Intent(PersonWithChorusActivity.this, KMusicActivity.class);
					intent.putExtra("song", cloneSong);
					intent.putExtra("extra_mode", 1);
					intent.putExtra("extra_type", chorusItem.mType);
					intent.putExtra("extra_from",
							ApiConfig.SongListType.PERSON_WITH_CHORUS.ordinal());
					// Started under the starter's uid, in mode 1, with the person-with-chorus
					// source ordinal.
					ActivityLauncher.startWithUid(intent, chorusItem.mUid);
					// Re-enables joining after 1000 ms, so a second tap within that second does
					// nothing.
					handler8.sendEmptyMessageDelayed(0, 1000);
				}
				ReportUtil.setViewClickContent(v, "合唱过的人-点击合唱");
				break;
		}
		// The analytics hook runs for every click, including ones that changed nothing.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
