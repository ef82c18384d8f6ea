/*
 * Shows the user's collected songs in a paged list and lets them open a song's detail screen or
 * remove it from the collection. Loading and deleting go through the CollectSongManager singleton.
 * This activity registers as its listener in onCreate, asks for pages with fetchCollectList, and
 * receives replies in onCollectListLoaded and onDeleteResult until onDestroy unregisters it.
 * mSelectedPos is set on every item click and is read later by the delete confirmation and by
 * onDeleteResult, so it must still point at the clicked row when those run.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.WorksAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class OnlineRecordActivity extends BasicActivity implements
		CollectSongManager.CollectSongListener, IntPairCallback,
		ActionCallback {

	/**
	 * Adapter in mode 2 over mSongs; it reports row clicks through onValuesChanged and reaching
	 * the end of the list through onAction.
	 */
	private WorksAdapter mSongAdapter;
	private ArrayList<SongFriendsCircleItem> mSongs;
	/**
	 * Row of the last clicked item; the delete dialog takes its song id from this row, and
	 * onDeleteResult removes this row.
	 */
	private int mSelectedPos;
	private NoDataView2 mNoDataView;
	private ConfirmDialog deleteDialog;
	private Handler mDelayHandlerForOpen;
	private boolean mDelayElapsed;
	private RecyclerView recyclerView;
	/**
	 * Index of the next page to request; starts at 0 and is advanced by requestNextPage.
	 */
	private int page;
	private boolean hasMore = true;
	/**
	 * True while a page request issued by onAction is pending, so repeated end-of-list events do
	 * not send duplicate requests.
	 */
	private boolean loading = false;

	/**
	 * Builds the confirmation dialog and also stores it in deleteDialog, because the positive
	 * button's listener reads that field to cancel it.
	 */
	private ConfirmDialog createDeleteDialog(Context context) {
		deleteDialog = new ConfirmDialog(this);
		deleteDialog.setGravity(Gravity.CENTER);
		deleteDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
		deleteDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_collected_song_tip));
		deleteDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no),
				new OnItemSelectListener() {

					@Override
					public void onItemSelected(DialogHandle dialog, int which) {
						dialog.cancel();
					}
				});
		deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes),
				new OnItemSelectListener() {

					@Override
					public void onItemSelected(DialogHandle dialog, int which) {
						deleteDialog.cancel();
						LoadingDialog2.show(OnlineRecordActivity.this,ResourceHelper.getInstance().getString(R.string.deleting),false);
						// The row is removed only when onDeleteResult reports success, not here.
						int kind = mSongs.get(mSelectedPos).mSong.getSongId();
						CollectSongManager.getInstance().deleteCollect(kind);
					}
				});

		return deleteDialog;
	}

	private void initViews() {
		mNoDataView = (NoDataView2) findViewById(R.id.no_data_view);
		recyclerView = (RecyclerView) findViewById(R.id.activity_online_record_lv);
		mSongs = CollectSongManager.getInstance().getCollectSongs();
		// The first page is requested before the adapter is assigned, which is why
		// onCollectListLoaded checks mSongAdapter for null.
		requestNextPage();
		mSongAdapter = new WorksAdapter(mSongs, 2);
		setLifecycleListener(mSongAdapter);
		mSongAdapter.setClickListener(this);
		mSongAdapter.setLoadMoreListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(mSongAdapter);
	}

	private void requestNextPage() {
		// Post-increment: the first call fetches page 0 and leaves page at 1.
		CollectSongManager.getInstance().fetchCollectList(page ++);
	}

	@Override
	public void onAddResult(boolean succ) {
	}

	@Override
	public void onCollectListLoaded(ArrayList<SongFriendsCircleItem> list, int total) {
		if (this.isFinishing()) {
			return;
		}
		mNoDataView.setVisibility(View.GONE);
		// The empty view is hidden first and shown again only for a null or empty list.
		if (null == list || list.size() <= 0) {
			mNoDataView
					.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_collected_song_tip));
			mNoDataView.setVisibility(View.VISIBLE);
		}
		// The received list replaces the current contents rather than being appended to them.
		mSongs.clear();
		if (null != list) {
			mSongs.addAll(list);
		}
		loading = false;
		hasMore = true;
		// A total below 20 marks the last page; for example, total 15 turns load-more off, while
		// total 20 keeps it on.
		if (total < 20) {
			hasMore = false;
		}
		if (mSongAdapter != null) {
			mSongAdapter.setLoadMoreEnabled(hasMore);
			mSongAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDeleteResult(boolean succ) {
		if (this.isFinishing()) {
			return;
		}
		LoadingDialog2.dismiss();
		// 移除Adapter中的数据
		if (succ) {
			// The size check keeps remove from throwing if the list has shrunk since the click.
			if (null != mSongs && mSongs.size() > mSelectedPos)
				mSongs.remove(mSelectedPos);
			if (mSongs.isEmpty()) {
				mNoDataView.setNoDataText(ResourceHelper.getInstance().getString(
						R.string.no_collected_song_tip));
				mNoDataView.setVisibility(View.VISIBLE);
			}
			if (mSongAdapter != null)
				mSongAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAction() {
		// Nothing is requested after the last page or while a request is still in flight.
		if(hasMore && !loading) {
			loading = true;
			requestNextPage();
		}
	}

	/**
	 * Passes the ids of all listed songs plus the clicked position, so the detail screen can move
	 * across the whole list; type picks the starting view (0 item, 1 gift, 2 comment).
	 */
	public void openSongDetail(int pos, int type) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if(mSongs != null) {
			for(int i = 0; i < mSongs.size(); i++) {
				ids.add(mSongs.get(i).mSong.SongId);
			}
		}
		Intent intent = new Intent(this, FriendsSongActivity.class);
		intent.putExtra("extra_ids", ids);
		intent.putExtra("extra_position" ,pos);
		intent.putExtra("extra_myself", true);
		intent.putExtra("extra_type", type);
		ActivityLauncher.start(this, intent);
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mSongAdapter.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_record);
		ToolbarHelper.setBackTitleRes(getToolbar(), this,
				R.string.my_collected_songs, clickListener);
		// Registered before initViews sends the first fetch, so the listener is already in place
		// for its reply.
		CollectSongManager.getInstance().addListener(this);
		initViews();
		mDelayHandlerForOpen = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mDelayElapsed = true;
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the manager stops calling back into this destroyed activity.
		CollectSongManager.getInstance().removeListener(this);
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if (null != mSongs) {
			mSongs.clear();
			mSongs = null;
		}
		if (null != mDelayHandlerForOpen) {
			mDelayHandlerForOpen.removeCallbacksAndMessages(null);
			mDelayHandlerForOpen = null;
		}
		mSongAdapter.clear();
	}

	/**
	 * Creates the dialog on first use and reuses it afterward; show is skipped while the dialog is
	 * already visible.
	 */
	public void showDeleteDialog() {
		if (deleteDialog == null)
			deleteDialog = createDeleteDialog(this);
		if (!deleteDialog.isShowing()) {
			deleteDialog.show();
		}
	}

	@Override
	public void onValuesChanged(int v, int p) {
		SongFriendsCircleItem song = mSongs.get(p);
		mSelectedPos = p;
		switch (v) {
			case R.id.song_friends_item_gift:
				openSongDetail(p, 1);
				break;
			case R.id.song_friends_item_comment:
				openSongDetail(p, 2);
				break;
			case R.id.song_friends_other:
				showDeleteDialog();
				break;
			case R.id.song_friends_layout:
				openSongDetail(p, 0);
				break;
		}
	}

}
