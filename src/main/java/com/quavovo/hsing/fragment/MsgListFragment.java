/*
 * Lists message sessions in a ListView, fed by callbacks from the shared SessionManager. This
 * fragment registers as a listener in initSession and removes itself in onDestroy. sessionType (0
 * by default, or "mSessionType" from the arguments) decides the flow: for type 0, onResume
 * requests a load plus notices and the list is filled from onSessionsRefreshed; for any other
 * type, onResume requests a refresh and the list is filled from onSessionListLoaded only when the
 * type is 1. A tap opens an activity chosen by the session's mType. A long press may confirm a
 * deletion that is posted back through SessionManager.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.SessionClanActivity;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.ui.session.SessionCommentActivity;
import com.quavovo.hsing.ui.session.SessionFansActivity;
import com.quavovo.hsing.ui.session.SessionGiftActivity;
import com.quavovo.hsing.ui.session.SessionHiActivity;
import com.quavovo.hsing.ui.session.SessionListAdapter;
import com.quavovo.hsing.ui.session.SessionManager;
import com.quavovo.hsing.ui.session.SessionNoticeActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionItemComparator;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Collections;

public class MsgListFragment extends Fragment 
	implements SessionManager.SessionListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
{
	/**
	 * 0 and 1 select the two list flows described in onResume, onSessionsRefreshed and
	 * onSessionListLoaded.
	 */
	private int sessionType = 0;

	private SessionListAdapter adapter;
	private ListView listView;
	private NoDataView2 noDataView;

	private SessionManager sessionManager;
	private ArrayList<SessionItem> sessionItems;
	private SessionItemComparator sessionComparator = new SessionItemComparator();

	private ConfirmDialog confirmDialog;

	/**
	 * Session id taken from the hosting activity's intent; onPause writes the unread total into
	 * this row when sessionType is 1.
	 */
	private int sessionId;

	public MsgListFragment() {
		sessionType = 0;
	}

	private void initViews() {
		noDataView = (NoDataView2) getView().findViewById(R.id.empty);
		noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_msg));
		noDataView.setIconVisible(true);
		listView = (ListView) getView().findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Must run after initViews, because it attaches the adapter to the listView that initViews
	 * looks up.
	 */
	private void initSession() {
		Intent intent = getActivity().getIntent();
		sessionId = intent.getIntExtra("extra_session_id", 0);

		sessionItems = new ArrayList<SessionItem>();
		adapter = new SessionListAdapter(getActivity(), sessionItems);

		listView.setAdapter(adapter);
		sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
		sessionManager.addListener(this);
	}

	/**
	 * Collects the uid of every listed session, including repeats, and passes the whole list to
	 * sessionManager.removeSessions.
	 */
	private void queryOnlineStatus() {
		ArrayList<Integer> uids = new ArrayList<Integer>();
		for (SessionItem session : sessionItems) {
			uids.add(session.mUid);
		}
		sessionManager.removeSessions(uids);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Bundle.getInt returns 0 when the key is absent, which leaves the fragment in the type 0
		// flow.
		sessionType = args.getInt("mSessionType");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initSession();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		sessionManager.postLoadSessions();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_msg_list, container, false);
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		// The listener is removed before the reference is dropped, so the singleton manager stops
		// calling back into this destroyed fragment.
		sessionManager.removeListener(this);
		sessionManager = null;
	}

	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// ListView positions count header rows, so the header count is subtracted to index
		// sessionItems; with one header, position 3 maps to index 2.
		int headerSize = ((ListView)adapterView).getHeaderViewsCount();
		final SessionItem session = sessionItems.get(position - headerSize);
		
		Intent intent;
		// mType picks the target screen: 96 and 103 both open the notice screen but pass
		// extra_activity 10 and 0, 101 and 106 share the comment screen, and any unlisted type
		// opens a private chat with the session's uid.
		switch (session.mType) {
		case 97:
			intent = new Intent(getActivity(), SessionFansActivity.class);
			break;
		case 102:
			intent = new Intent(getActivity(), SessionGiftActivity.class);
			break;
		case 96:
			intent = new Intent(getActivity(), SessionNoticeActivity.class);
			intent.putExtra("extra_activity", 10);
			break;
		case 103:
			intent = new Intent(getActivity(), SessionNoticeActivity.class);
			intent.putExtra("extra_activity", 0);
			break;
		case 101:
			intent = new Intent(getActivity(), SessionCommentActivity.class);
			break;
		case 95:
			intent = new Intent(getActivity(), BaseWebViewActivity.class);
			intent.putExtra("base_webview_url", ApiConfig.announceUrl);
			//清除公告的未读数
			SessionDatabase.getInstance(getActivity().getApplicationContext()).updateUnreadCount(session.mId, 0);
			break;
		case 94:
			intent = new Intent(getActivity(), SessionClanActivity.class);
			break;
		case 99:
			intent = new Intent(getActivity(), SessionHiActivity.class);
			break;
		case 106:
			intent = new Intent(getActivity(), SessionCommentActivity.class);
			break;
		default:
			intent = new Intent(getActivity(), PrivateChatActivity.class);
			intent.putExtra("opposite_uid", session.mUid);
			break;
		}

		// Every target screen receives the tapped session's id, whichever branch built the intent.
		intent.putExtra("extra_session_id", session.mId);
		ActivityLauncher.startActivity(getActivity(), intent);
		SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		int headerSize = ((ListView)adapterView).getHeaderViewsCount();
		final SessionItem session = sessionItems.get(position - headerSize);
		// Comment, gift and type 103 notice sessions swallow the long press, so no delete dialog
		// is shown for them.
		switch (session.mType) {
		case 101:
		case 106:
		case 102:
		case 103:
			return true;
		default:
			break;	
		}
		// The dialog is built once and reused; its title, message and negative button are set only
		// at creation.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setGravity(Gravity.CENTER);
			confirmDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
			confirmDialog.setMessage(ResourceHelper.getInstance().getString(R.string.confirm_delete_this_msg));
			confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {

				@Override
				public void onItemSelect(DialogHandle dialog, int index) {
					dialog.cancel();
				}
			});
		}
		// The positive button is replaced on every long press so that it captures the session just
		// pressed rather than the one from the first press.
		confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {

			@Override
			public void onItemSelect(DialogHandle dialog, int index) {
				dialog.cancel();
				sessionManager.postSessionChange(sessionType, session);
			}
		});
		confirmDialog.show();
		return true;
	}

	@Override
	public void onMessageSaved(MessageItem item) {
		sessionManager.postLoadSessions();
	}

	@Override
	public void onSessionListLoaded(ArrayList<SessionItem> sessions) {
		// Only type 1 takes this callback. The list is cleared and refilled rather than
		// reassigned, so the field keeps the same object that was given to the adapter.
		if (sessions != null && sessionType == 1) {
			sessionItems.clear();
			sessionItems.addAll(sessions);
			adapter.notifyDataSetChanged();

			queryOnlineStatus();
		}
	}

	@Override
	public void onOneToOneLoaded(ArrayList<MessageItem> messages) {
	}

	@Override
	public void onGroupLoaded(ArrayList<MessageItem> messages) {
	}

	@Override
	public void onFansLoaded(ArrayList<MessageItem> messages) {
	}

	@Override
	public void onSystemLoaded(ArrayList<MessageItem> messages) {
	}
	
	@Override
	public void onChorusNoticesLoaded(ArrayList<MessageItem> messages) {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sessionType == 1) {
			// On pause in type 1, the total of highlighted unread messages is stored on the
			// session named by the intent's id.
			int total = SessionDatabase.getInstance(getActivity().getApplicationContext()).getHighlightedUnreadTotal();
			SessionDatabase.getInstance(getActivity().getApplicationContext()).updateUnreadCount(sessionId, total);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Expects the menu built by the host to contain menu_friends; this fragment inflates no
		// menu of its own.
		menu.findItem(R.id.menu_friends).setVisible(true);
	}

	@Override
	@SensorsDataInstrumented
	public void onResume() {
		super.onResume();
		// Type 0 reloads sessions and fetches notices; every other type asks for a refresh
		// instead.
		if (sessionType == 0) {
			sessionManager.postLoadSessions();
			sessionManager.fetchNotices();
		}
		else {
			sessionManager.postRefreshSessions();
		}
		// Any pending message notification is cancelled whenever this list is resumed.
		NotificationHelper.cancelNotification(NotificationHelper.messageNotifyId);
		SensorsDataAutoTrackHelper.trackFragmentResume(this);
	}
	
	@Override
	public void onSessionCleared(SessionItem sessionItem) {
		sessionManager.postRefreshSessions();		
	}
	
	@Override
	public void onSessionsRefreshed(ArrayList<SessionItem> sessionItems) {
		if (sessionItems != null && sessionType == 0) {
			// The incoming list is sorted in place with SessionItemComparator before being copied
			// into the shown list.
			Collections.sort(sessionItems, sessionComparator);
			this.sessionItems.clear();
			this.sessionItems.addAll(sessionItems);
			adapter.notifyDataSetChanged();
			
			queryOnlineStatus();
		}
	}
	
	@Override
	public void onSessionsRemoved() {
		// The callback may arrive after the activity is finishing or the fragment is detached, so
		// the adapter is only touched while both are still live.
		if (getActivity() != null) {
			if (!getActivity().isFinishing()) {
				if (adapter != null && !isDetached()) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onSessionDeleted(SessionItem sessionItem) {
		// Deletion, update and removal of a message all trigger a full reload rather than editing
		// the shown list directly.
		sessionManager.postLoadSessions();
	}

	@Override
	public void onMessageUpdated(MessageItem message) {
		sessionManager.postLoadSessions();
	}

	@Override
	public void onMessageRemoved(MessageItem message) {
		sessionManager.postLoadSessions();
	}

	@Override
	public void onMessageMarked(MessageItem message) {
		
	}

	@Override
	public void onMessageChanged(MessageItem message) {
		
	}

	@Override
	@SensorsDataInstrumented
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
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
