/*
 * Shows the new-followers notice list for one session and lets the user follow back, unfollow,
 * open a profile or delete a notice. onCreate resets the session's unread count and registers for
 * event bus ids. initList then asks the shared SessionManager for the first page, which comes back
 * through onFansLoaded and is appended to messages, the same list handed to the adapter. The
 * adapter calls back into onAction for the next page, onValuesChanged for taps and onItemLongClick
 * for deletes; a delete goes out through postMessageMark, and the row is removed only when
 * onMessageMarked arrives. onDestroy detaches from both the bus and SessionManager and nulls the
 * shared state.
 */
package com.quavovo.hsing.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionFansActivity extends BasicActivity
        implements SessionManager.SessionListener, ActionCallback, IntPairCallback, EventBus.EventListener, SessionNoticeAdapter.OnItemLongClickListener {

    private RecyclerView recyclerView;
    private NoDataView2 emptyView;

    /**
     * Read from the "extra_session_id" extra, 0 when absent, and used only to reset the unread
     * count.
     */
    private int sessionId;

    private SessionNoticeAdapter adapter;

    /**
     * Backing list handed to the adapter; every change here is followed by notifyDataSetChanged so
     * the rows match, and onDestroy clears and nulls it.
     */
    private ArrayList<MessageItem> messages;

    private SessionManager sessionManager;

    /**
     * Both dialogs are built lazily on first use and then reused; onDestroy dismisses them.
     */
    private ConfirmDialog deleteDialog;
    private ConfirmDialog focusDialog;

    /**
     * Must run before initList starts loading, since the load and removal callbacks toggle
     * emptyView's visibility.
     */
    private void initEmptyView() {
        emptyView = findViewById(R.id.empty);
        emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_msg));
    }

    private void initList() {
        messages = new ArrayList<>();
        // The adapter is given this activity for its callbacks, and setLoadMoreListener routes its
        // paging requests to onAction.
        adapter = new SessionNoticeAdapter(this, messages, this, this);
        adapter.setLoadMoreListener(this);
        recyclerView = findViewById(R.id.notice_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        sessionManager = SessionManager.getInstance(getApplicationContext());
        // Added before the first request is posted; removed again in onDestroy.
        sessionManager.addListener(this);
        // A cursor of 0 requests the first page; later pages pass the last item's mId from
        // onAction.
        sessionManager.postLoadFans(0);
    }

    @Override
    public void onFansLoaded(ArrayList<MessageItem> result) {
        // Only a non-empty page hides the empty view and is appended; an empty page leaves the
        // list untouched, and the view is shown again whenever the whole list is still empty.
        if (!result.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(result);
            adapter.notifyDataSetChanged();
        }
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Load-more is switched on by a full page of exactly 20 items and switched off by an empty
        // page; for example, a first page of 20 enables paging and a following page of 0 disables
        // it.
        int size = result.size();
        if (size <= 0 && size < 20) {
            adapter.setLoadMoreEnabled(false);
        } else if (size == 20) {
            adapter.setLoadMoreEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // 3303 and 3304 are the ids this activity hands to focusUser and unfocusUser below; for
        // these and the other ids registered in onCreate, all rows are redrawn.
        switch (event.eventId) {
            case 3103:
            case 3203:
            case 3303:
            case 3304:
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Paging callback from the adapter: the mId of the last loaded item is the cursor, so if the
     * last mId is 512 the next call is postLoadFans(512), or 0 when nothing is loaded. The null
     * checks cover calls that arrive after onDestroy has cleared the fields.
     */
    @Override
    public void onAction() {
        int lastId = 0;
        if (null != messages && messages.size() != 0) {
            MessageItem item = messages.get(messages.size() - 1);
            lastId = item.mId;
        }
        if (null != sessionManager) {
            sessionManager.postLoadFans(lastId);
        }
    }

    @Override
    public void onMessageMarked(MessageItem messageItem) {
        // Drops the notice once it comes back marked, after the user confirmed in
        // onItemLongClick.
        messages.remove(messageItem);
        // ArrayList.remove matches by equals, so the row disappears only if the returned item
        // equals an entry held here.
        adapter.notifyDataSetChanged();
        // The empty view comes back once the last notice is gone.
        if (messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_notice);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.new_fans, clickListener);
        // The four ids handled in onEvent; the registration is undone in onDestroy.
        EventBus.getInstance().register(this, 3303, 3304, 3103, 3203);

        sessionId = getIntent().getIntExtra("extra_session_id", 0);
        // Opening the screen counts the session as seen by setting its unread count to 0.
        SessionDatabase.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);

        initEmptyView();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);

        if (sessionManager != null) {
            sessionManager.removeListener(this);
            sessionManager = null;
        }
        // With messages nulled a late onAction falls back to cursor 0, and with sessionManager
        // nulled it skips the request.
        if (messages != null) {
            messages.clear();
            messages = null;
        }

        // Dismissing here means no dialog stays attached after the activity is gone.
        if (null != focusDialog) {
            focusDialog.dismiss();
            focusDialog = null;
        }
        if (null != deleteDialog) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onItemLongClick(int position, final int position2) {
        // The title, text and "no" button never change, so they are set only when the dialog is
        // first built.
        if (null == deleteDialog) {
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.setContentGravity(Gravity.CENTER);
            deleteDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
            deleteDialog.setContentText(ResourceHelper.getInstance().getString(R.string.delete_sure));
            deleteDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle dialog, int selectedIndex) {
                    dialog.cancel();
                }
            });
        }
        // The "yes" handler is replaced on every press because it captures position2; reusing the
        // first handler would delete the row that was pressed first.
        deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int selectedIndex) {
                // This only asks SessionManager to mark the item; the row leaves the list in
                // onMessageMarked.
                sessionManager.postMessageMark(messages.get(position2));
                dialog.cancel();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onValuesChanged(int value, int value2) {
        switch (value) {
            case R.id.msg_list_item_action: {
                // Following and unfollowing need the network, so with no connection only a toast
                // is shown and nothing changes.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    return;
                }
                final MessageItem item = messages.get(value2);

                // Users already followed get a confirmation before unfollowing; others are
                // followed at once and the click is reported for tracking.
                if (RelationManager.getInstance().isFocused(item.mUid)) {
                    if (null == focusDialog) {
                        focusDialog = new ConfirmDialog(this);
                        focusDialog.setContentGravity(Gravity.CENTER);
                        focusDialog.setTitle(ResourceHelper.getInstance().getString(R.string.cancel_focus));
                        focusDialog.setContentText(ResourceHelper.getInstance().getString(R.string.is_cancel_focus));
                        focusDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
                            @Override
                            public void onItemSelected(DialogHandle dialog, int selectedIndex) {
                                dialog.cancel();
                            }
                        });
                    }
                    // As with the delete dialog, the "yes" handler is rebuilt each time so it acts
                    // on the current item.
                    focusDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
                        @Override
                        public void onItemSelected(DialogHandle dialog, int selectedIndex) {
                            dialog.cancel();
                            // 3304 is one of the ids this activity listens for in onEvent.
                            RelationManager.getInstance().unfocusUser(item.mUid, 3304);
                        }
                    });
                    focusDialog.show();
                } else {
                    // 3303 is also one of the ids registered for onEvent.
                    RelationManager.getInstance().focusUser(item.mUid, 3303);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("click_content", "新的粉丝-点击关注");
                    ReportUtil.trackAppClick(params);
                }
                break;
            }

            case R.id.notice_rlayout: {
                // Opens the row user's profile, passing mUid as the "uid" extra, and then reports
                // the click.
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", messages.get(value2).mUid);
                ActivityLauncher.start(this, intent);

                HashMap<String, String> params = new HashMap<>();
                params.put("click_content", "新的粉丝-点击进入个人资料");
                ReportUtil.trackAppClick(params);
                break;
            }

            default:
                break;
        }
    }

    /**
     * This and the remaining SessionListener callbacks are not used by this screen and do nothing.
     */
    @Override
    public void onOneToOneLoaded(ArrayList<MessageItem> result) {

    }

    @Override
    public void onSessionsRefreshed(ArrayList<SessionItem> result) {

    }

    @Override
    public void onGroupLoaded(ArrayList<MessageItem> result) {

    }

    @Override
    public void onMessageRemoved(MessageItem messageItem) {

    }

    @Override
    public void onSystemLoaded(ArrayList<MessageItem> result) {

    }

    @Override
    public void onSessionDeleted(SessionItem sessionItem) {

    }

    @Override
    public void onMessageSaved(MessageItem messageItem) {

    }

    @Override
    public void onChorusNoticesLoaded(ArrayList<MessageItem> result) {

    }

    @Override
    public void onSessionListLoaded(ArrayList<SessionItem> result) {

    }

    @Override
    public void onMessageChanged(MessageItem messageItem) {

    }

    @Override
    public void onMessageUpdated(MessageItem messageItem) {

    }

    @Override
    public void onSessionsRemoved() {

    }

    @Override
    public void onSessionCleared(SessionItem sessionItem) {

    }
}
