/*
 * Shows the gift notice list for one session, with paging, opening a user's profile and deleting
 * notices. onCreate resets the session's unread count and builds the RecyclerView, then initList
 * registers with SessionManager and requests the first page through postLoadGroup(0). Incoming
 * pages are appended in onSystemLoaded, and the adapter asks for more through onAction. A
 * confirmed long-press delete is sent with postMessageUpdate and applied when onMessageUpdated
 * arrives.
 */
package com.quavovo.hsing.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionGiftActivity extends BasicActivity
        implements SessionManager.SessionListener, ActionCallback, SessionNoticeAdapter.OnItemLongClickListener, IntPairCallback {

    private RecyclerView recyclerView;
    private NoDataView2 emptyView;

    /**
     * List handed to the adapter; changes here are followed by notifyDataSetChanged, and onDestroy
     * clears and nulls it.
     */
    private ArrayList<MessageItem> messages;

    private SessionNoticeAdapter adapter;

    private int sessionId;

    private SessionManager sessionManager;

    /**
     * Built on the first long press and reused; dismissed in onDestroy.
     */
    private ConfirmDialog deleteDialog;

    /**
     * Must run before initList, which attaches the adapter to the recyclerView found here.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.notice_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it
        // skips relaying out itself on updates.
        recyclerView.setHasFixedSize(true);

        emptyView = findViewById(R.id.empty);
        emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_gift));
    }

    private void initList() {
        messages = new ArrayList<>();
        adapter = new SessionNoticeAdapter(this, messages, this, this);
        adapter.setClickContent("礼物-点击作品名");
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        sessionManager = SessionManager.getInstance(getApplicationContext());
        sessionManager.addListener(this);
        // A cursor of 0 asks for the first page; onAction supplies later cursors.
        sessionManager.postLoadGroup(0);
    }

    @Override
    public void onSystemLoaded(ArrayList<MessageItem> result) {
        // Non-empty pages hide the empty view and are appended; the empty view shows again
        // whenever the whole list is empty.
        if (!result.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(result);
            adapter.notifyDataSetChanged();
        }
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // A page of 20 or more keeps paging on, and anything shorter turns it off: 20 items enable
        // it, while 7 or 0 disable it.
        if (result.size() >= 20) {
            adapter.setLoadMoreEnabled(true);
        } else {
            adapter.setLoadMoreEnabled(false);
        }
    }

    /**
     * The last loaded item's mId is the cursor for the next page, or 0 when nothing is loaded; a
     * null sessionManager after onDestroy skips the request.
     */
    @Override
    public void onAction() {
        int lastId = 0;
        if (null != messages && messages.size() != 0) {
            MessageItem item = messages.get(messages.size() - 1);
            lastId = item.mId;
        }
        if (null != sessionManager) {
            sessionManager.postLoadGroup(lastId);
        }
    }

    @Override
    public void onMessageUpdated(MessageItem messageItem) {
        // Removes the item the user confirmed in onItemLongClick.
        messages.remove(messageItem);
        adapter.notifyDataSetChanged();
        // ArrayList.remove matches by equals; the empty view is shown once the last item has been
        // removed.
        if (messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_notice);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.gift, clickListener);

        // An absent extra gives 0; that session's unread count is reset as soon as the screen
        // opens.
        sessionId = getIntent().getIntExtra("extra_session_id", 0);
        SessionDatabase.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);

        // The order matters: initList sets the adapter on the recyclerView that initRecyclerView
        // looked up.
        initRecyclerView();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, a late onAction computes cursor 0 and posts nothing.
        if (sessionManager != null) {
            sessionManager.removeListener(this);
            sessionManager = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onItemLongClick(int position, final int position2) {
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
        // The positive handler is replaced on every press because it captures position2, so the
        // confirmed row is the one pressed last.
        deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int selectedIndex) {
                // Removing the row waits for onMessageUpdated.
                sessionManager.postMessageUpdate(messages.get(position2));
                dialog.cancel();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onValuesChanged(int value, int value2) {
        // Only row taps are handled; value is the tapped view id and value2 the row index.
        if (value == R.id.notice_rlayout) {
            Intent intent = new Intent(this, UserSpaceActivity.class);
            intent.putExtra("uid", messages.get(value2).mUid);
            ActivityLauncher.start(this, intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("click_content", "礼物-点击头像跳个人页");
            ReportUtil.trackAppClick(params);
        }
    }

    /**
     * This and the remaining listener callbacks are unused here.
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
    public void onFansLoaded(ArrayList<MessageItem> result) {

    }

    @Override
    public void onMessageRemoved(MessageItem messageItem) {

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
    public void onMessageMarked(MessageItem messageItem) {

    }

    @Override
    public void onSessionsRemoved() {

    }

    @Override
    public void onSessionCleared(SessionItem sessionItem) {

    }
}
