/*
 * Drawer that shows the room's audience list with paged loading. allUsers holds the collected
 * users and onlineUsers is the adapter's copy, rebuilt from allUsers on each refresh. When the
 * adapter asks for more, onAction requests the next page of 20 from RoomRouter. mergeUsers appends
 * new users by uid, and replaceUsers swaps the whole list only while the drawer is not being used.
 * Clicks on an item open a manage or info dialog through the presenter, which must be set first.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.KRoomUserAdapter2;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;

import JNI.pack.RoomRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class KRoomDrawerLayout extends DrawerLayout implements AdapterView.OnItemClickListener, ActionCallback, DrawerLayout.DrawerListener {

	private KRoomUserAdapter2 adapter;
    /**
     * Collected users; this is the list that merging and replacing write to.
     */
    private ArrayList<KRoomUserInfo> allUsers;
    /**
     * List the adapter reads; it changes only in refreshList, so it can lag behind allUsers.
     */
    private ArrayList<KRoomUserInfo> onlineUsers;
    private TextView onlineCountView;
	private KRoomDialogManager presenter;
	/**
	 * True at start and after closing; false once the drawer slides or opens.
	 */
	private boolean drawerOpen = true;
	private Context context;

	public KRoomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setupViews() {
		addDrawerListener(this);
		allUsers = new ArrayList<>();
		onlineUsers = new ArrayList<>();
		adapter = new KRoomUserAdapter2(onlineUsers);
		// Enabled at first; refreshList and mergeUsers switch it on or off afterwards.
		adapter.setLoadMoreEnabled(true);
		adapter.setLoadMoreListener(this);
		adapter.setOnItemClickListener(this);

		onlineCountView = (TextView) findViewById(R.id.right_menu_online_tv);
		onlineCountView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.online_num_d), 0));
        RecyclerView listView = (RecyclerView) findViewById(R.id.right_menu_listview);
		listView.setLayoutManager(new LinearLayoutManager(this.context));
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
	}

	/**
	 * Copies allUsers into the adapter's list and turns paging on while fewer users are shown than
	 * the room count: with 30 shown and a count of 45, more can load.
	 */
	private void refreshList() {
		onlineUsers.clear();
        onlineUsers.addAll(allUsers);
		adapter.notifyDataSetChanged();

		if (onlineUsers.size() < RoomRouter.getUserNum()) {
			adapter.setLoadMoreEnabled(true);
		} else {
			adapter.setLoadMoreEnabled(false);
		}
	}

    @Override
	@SensorsDataInstrumented
	public void onDrawerOpened(View drawerView) {
		drawerOpen = false;
		onlineCountView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.online_num_d), RoomRouter.getUserNum()));
		refreshList();
		HashMap<String, String> params = new HashMap<>();
		params.put("click_content", "K房页面-点击查看观众列表");
		ReportUtil.trackAppClick(params);
		SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView);
	}

	@Override
	@SensorsDataInstrumented
	public void onDrawerClosed(View drawerView) {
		drawerOpen = true;
		SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView);
	}

	public void closeDrawerMenu() {
		// Only detaches the listener, so drawerOpen and the list refresh on open stop updating
		// after this.
		removeDrawerListener(this);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Any slide counts as in use, which makes replaceUsers ignore updates until
		// onDrawerClosed.
		drawerOpen = false;
	}

    @Override
    public void onDrawerStateChanged(int newState) {
        // no op
    }

	/**
	 * Adds only users whose uid is absent from allUsers. Duplicates within the incoming batch
	 * itself are not removed, and an empty result disables paging.
	 */
	public void mergeUsers(List<KRoomUserInfo> users) {
		onlineCountView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.online_num_d), RoomRouter.getUserNum()));
		// Merge, filter by uid, remove duplicates
		List<KRoomUserInfo> merged = new ArrayList<>();
		for (KRoomUserInfo posib : users) {
			boolean dup = false;
			for (int i = 0; i < allUsers.size(); i++) {
				if (allUsers.get(i).getUid() == posib.getUid()) {
					dup = true;
					break;
				}
			}

			if (dup == false) {
				merged.add(posib);
			}
		}

		if (merged.size() == 0) {
			adapter.setLoadMoreEnabled(false);
			return;
		}

        allUsers.addAll(merged);
		refreshList();
	}

	public void replaceUsers(List<KRoomUserInfo> users) {
		// Skipped while the drawer is open or sliding, so the visible list is not swapped out
		// under the user.
		if (drawerOpen) {
            allUsers.clear();
            allUsers.addAll(users);
		}
	}

    @Override
	public void onAction() {
		// The next page starts after the rows already shown; with 40 rows, 20 users are requested
		// from offset 40.
		int offset = onlineUsers.size();
		RoomRouter.getUserListMore(offset, 20);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setupViews();
	}

	/**
	 * 观众列表条目点击事件
	 */
	@Override
	@SensorsDataInstrumented
	@SuppressWarnings("all")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ReportUtil.setViewClickContent(view, "K房页面-观众列表点击头像");
		// Indexes onlineUsers, the adapter's list, so the position matches what is on screen.
		KRoomUserInfo user = onlineUsers.get(position);
		if (user == null) {
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			return;
		}

		presenter.onAudienceItemClick();

		// The row's data is looked up again by uid, and the click ends if the room no longer knows
		// that user.
		user = RoomRouter.getUserInfo(user.getUid());
		if (user == null) {
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			return;
		}
		// The manage dialog opens only when the gift module is enabled and ready and the row is
		// not the current user; every other case opens the info dialog.
		if (RoomModuleHub.getGiftModule().isEnabled() && RoomModuleHub.getGiftModule().isReady() && user.getUid() != RoomRouter.getMyUid()) {
			presenter.showManageUserDialog(user);
		} else {
			presenter.showUserInfoDialog(user);
		}
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes are forced to EXACTLY, so the drawer fills the space its parent offers even
		// under wrap_content.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// 强制重写宽度为全屏
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setPresenter(KRoomDialogManager presenter) {
		this.presenter = presenter;
	}

	/**
	 * Same as mergeUsers.
	 */
	public void updateTopUsers(List<KRoomUserInfo> users) {
		mergeUsers(users);
	}

	/**
	 * Same as replaceUsers, so it has no effect while the drawer is in use.
	 */
	public void updateMicUsers(List<KRoomUserInfo> users) {
		replaceUsers(users);
	}
}
