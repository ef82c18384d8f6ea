/*
 * Shows the clan notices of one session and lets the user act on them. On start it sets the
 * session's unread count to zero, registers for clan messages and for event 6822, and asks
 * ClanMessageHandler to load the messages. These arrive in onClanMessagesLoaded and are appended
 * to the list shared with the adapter. The adapter reports taps through onValuesChanged with a
 * view id and a row position, which opens a user or clan page or sends an accept or reject for a
 * join request. A successful event 6822 fills in the answer for the matching message, refreshes
 * the list and writes the change to the database.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.db.ClanMsgDbHelper;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.ui.session.ClanMsgAdapter;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ClanMessageHandler;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.callback.IntPairCallback;

import java.util.ArrayList;

/**
 *
 * 族群小喇叭
 *
 */
public class SessionClanActivity extends BasicActivity implements
	AdapterView.OnItemLongClickListener, IntPairCallback,
		ClanMessageHandler.ClanMessageListener, EventBus.EventListener{
	private ListView mListView;
	/**
	 * Shared with the adapter, so every change needs notifyDataSetChanged to show on screen.
	 */
	private ArrayList<ClanMsgItem> mClanMessages;
	private ClanMsgAdapter mAdapter;
	private NoDataView2 mNoDataView;
	/**
	 * Read from extra_session_id, and 0 when the extra is absent.
	 */
	private int mSessionId;
	/**
	 * Delete confirmation, built on the first long press, reused afterwards and dismissed in
	 * onDestroy.
	 */
	private ConfirmDialog mDialog;

	@Override
	public void onEvent(EventBus.EventMessage event) {
		// Events delivered while the screen is closing are ignored.
		if (isFinishing()) {
			return;
		}

		// Called before any of the event's fields are read below.
		event.parse();

		if (event.cmd == 6822) {
			if (event.success) {
				for (ClanMsgItem item : mClanMessages) {
					// event.param is the message id. Only the first matching item is updated, and
					// the change is also written to the database.
					if (item.mId == (int) event.param) {
						// extraData holds the answer text, and extraParam holds an optional
						// message shown as a toast.
						item.mAnswer = (String) event.extraData;
						if (!TextUtils.isEmpty((String) event.extraParam)) {
							CustomToast.showPlainText(getApplicationContext(), (String) event.extraParam);
						}

						mAdapter.notifyDataSetChanged();
						ClanMsgDbHelper.getInstance(getApplicationContext()).updateItem(item);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_clan);
		ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.clan_notice,clickListener);

		// Only event 6822 is requested; onDestroy undoes this registration and the listener
		// registration.
		EventBus.getInstance().register(this, 6822);
		ClanMessageHandler.getInstance().addListener(this);

		mSessionId = getIntent().getIntExtra("extra_session_id", 0);
		// Opening the screen marks the session's notices as read by setting its unread count to 0.
		SessionDatabase.getInstance(getApplicationContext()).updateUnreadCount(mSessionId, 0);

		initViews();
		clearUnreadNotices();
	}



	private void initViews() {
		mClanMessages = new ArrayList<ClanMsgItem>();

		mListView = findViewById(R.id.ptr_recyclerview);
		// The activity is passed in as the adapter's callback, so taps inside rows arrive in
		// onValuesChanged.
		mAdapter = new ClanMsgAdapter(this, mClanMessages, this);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);

		mNoDataView = findViewById(R.id.empty);
		mNoDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_notice));
	}

	private void clearUnreadNotices(){
		// Requests the stored messages; the result arrives in onClanMessagesLoaded.
		ClanMessageHandler.getInstance().loadClanMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
		ClanMessageHandler.getInstance().removeListener(this);
		if (null != mClanMessages) {
			mClanMessages.clear();
			mClanMessages = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,final int position, long id) {
		// Title, message and cancel button are set once, and later long presses reuse the dialog.
		if(mDialog ==null){
			mDialog = new ConfirmDialog(SessionClanActivity.this);
			mDialog.setContentGravity(Gravity.CENTER);
			mDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
			mDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_sure));
			mDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
				@Override
				public void onClick(DialogHandle dialog, int which) {
					dialog.cancel();

				}
			});
		}
		// The confirm button is set again on every long press because its listener captures this
		// press's position.
		mDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
			@Override
			public void onClick(DialogHandle dialog, int which) {
				// Removes the row by position, so the index must still match the list. The removed
				// item is passed to saveClanMessage, and the empty view appears once nothing
				// remains.
				ClanMsgItem item = mClanMessages.remove(position);
				if (null != item) {
					ClanMessageHandler.getInstance().saveClanMessage(item);

					mAdapter.notifyDataSetChanged();
					if (mClanMessages.isEmpty()) {
						mNoDataView.setVisibility(View.VISIBLE);
					}
				}
				dialog.cancel();
			}
		});
		mDialog.show();
		// Returning true consumes the long press, so no normal item click follows.
		return true;
	}

	@Override
	public void onClanMessagesLoaded(ArrayList<ClanMsgItem> items) {
		// New items are appended to whatever the list already holds.
		if (null != items && !items.isEmpty()) {
			mNoDataView.setVisibility(View.INVISIBLE);
			mClanMessages.addAll(items);
			mAdapter.notifyDataSetChanged();
		}
		// If the list is still empty after this call, the no-notices view is shown.
		if (mClanMessages.isEmpty()) {
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onValuesChanged(int id, int value) {
		// id names the tapped view, and value is the row position in mClanMessages.
		switch (id) {
			case R.id.session_clan_item:
				ClanMsgItem item = mClanMessages.get(value);
				int subType = item.mSubType;
				if (subType == 1 || subType == 2) { //跳转到个人空间
					Intent nIntent = new Intent(this, UserSpaceActivity.class);
					nIntent.putExtra("uid", item.mUid);
					startActivity(nIntent);
				}else { //跳转到族群
					Intent intent = new Intent(this, ClanSpaceActivity.class);
					intent.putExtra("extra_clan_id", item.mClanId);
					// Subtype 11 also asks the clan page to open on tab 0.
					if(item.mSubType == 11){
						intent.putExtra("extra_default_tab_index", 0);
					}
					startActivity(intent);
				}
				break;
			case R.id.msg_list_item_answer_agree_btn:
				item = mClanMessages.get(value);
				// Agree and reject send the same request with true or false; the list itself is
				// not changed here.
				FamilyRequests.getInstance().acceptInFamily(item.mId, item.mClanId, item.mUid, true);
				break;
			case R.id.msg_list_item_answer_reject_btn:
				item = mClanMessages.get(value);
				FamilyRequests.getInstance().acceptInFamily(item.mId, item.mClanId, item.mUid, false);
				break;
			default:
				break;
		}
	}
}
