/*
 * Shows one of two notice lists for a session, chosen by the "extra_activity" intent extra: type
 * 10 lists chorus notices, and any other value lists likes. onCreate reads the extras, sets the
 * toolbar title, resets the unread count and builds the list. loadNotices then sends the matching
 * request to SessionManager with a paging cursor. Pages arriving through onGroupLoaded or
 * onChorusNoticesLoaded are handled by onNoticesLoaded, and both removal callbacks go through
 * onNoticeRemoved. Taps open either the song or the user's profile, and a confirmed long press is
 * sent through postMessageRemove.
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
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionNoticeActivity extends BasicActivity
        implements SessionManager.SessionListener, ActionCallback, IntPairCallback, SessionNoticeAdapter.OnItemLongClickListener {

    private RecyclerView recyclerView;
    private NoDataView2 emptyView;

    private int sessionId;

    private SessionNoticeAdapter adapter;

    private ArrayList<MessageItem> messages;

    private SessionManager sessionManager;

    private ConfirmDialog deleteDialog;

    /**
     * 0 unless the intent carries "extra_activity"; 10 selects the chorus title and request and
     * skips the likes-only empty text and tracking.
     */
    private int activityType;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.notice_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        emptyView = findViewById(R.id.empty);
        // For type 10, the empty view keeps its default text.
        if (activityType != 10) {
            emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_good));
        }
    }

    private void initList() {
        messages = new ArrayList<>();
        adapter = new SessionNoticeAdapter(this, messages, this, this);
        // Likes only; for type 10, no click label is set on the adapter.
        if (activityType != 10) {
            adapter.setClickContent("点赞-点击作品名");
        }
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        sessionManager = SessionManager.getInstance(getApplicationContext());
        sessionManager.addListener(this);
        loadNotices(0);
    }

    /**
     * The single place that picks the request by activityType, so the first load and paging always
     * ask for the same kind of notice; the early return covers paging after onDestroy.
     */
    private void loadNotices(int lastId) {
        if (null == sessionManager) {
            return;
        }

        // activity type 10 shows chorus notices, anything else shows likes
        if (activityType == 10) {
            sessionManager.postLoadChorusNotices(lastId);
        } else {
            sessionManager.postLoadSystem(lastId);
        }
    }

    /**
     * Shared by onGroupLoaded and onChorusNoticesLoaded, so both notice kinds get the same
     * handling.
     */
    private void onNoticesLoaded(ArrayList<MessageItem> result) {
        if (!result.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(result);
            adapter.notifyDataSetChanged();
        }
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Full pages of exactly 20 enable load-more and an empty page disables it; a first page of
        // 20 followed by an empty page ends paging.
        int size = result.size();
        if (size <= 0 && size < 20) {
            adapter.setLoadMoreEnabled(false);
        } else if (size == 20) {
            adapter.setLoadMoreEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by onMessageRemoved and onMessageChanged; remove matches by equals, and the empty
     * view returns once the list is empty.
     */
    private void onNoticeRemoved(MessageItem message) {
        messages.remove(message);
        adapter.notifyDataSetChanged();
        if (messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGroupLoaded(ArrayList<MessageItem> result) {
        onNoticesLoaded(result);
    }

    @Override
    public void onMessageRemoved(MessageItem messageItem) {
        onNoticeRemoved(messageItem);
    }

    @Override
    public void onChorusNoticesLoaded(ArrayList<MessageItem> result) {
        onNoticesLoaded(result);
    }

    @Override
    public void onMessageChanged(MessageItem messageItem) {
        onNoticeRemoved(messageItem);
    }

    /**
     * The cursor is the last loaded item's mId, or 0 when nothing is loaded; a last mId of 90
     * leads to loadNotices(90).
     */
    @Override
    public void onAction() {
        int lastId = 0;
        if (null != messages && messages.size() != 0) {
            MessageItem item = messages.get(messages.size() - 1);
            lastId = item.mId;
        }
        loadNotices(lastId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_notice);

        // Without an intent both values stay 0, so the screen shows likes.
        if (getIntent() != null) {
            activityType = getIntent().getIntExtra("extra_activity", 0);
            sessionId = getIntent().getIntExtra("extra_session_id", 0);
        }
        if (activityType == 10) {
            ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.chorus_notice), clickListener);
        } else {
            ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.good), clickListener);
        }

        // Resetting the unread count to 0 marks the session as seen on open.
        SessionDatabase.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);

        // initRecyclerView needs activityType already set, and it must come before initList, which
        // attaches the adapter.
        initRecyclerView();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With both fields nulled, a late onAction still computes cursor 0 and loadNotices returns
        // without a request.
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

    /**
     * position2 is the pressed row's index in messages; position is unused.
     */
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
        // Rebuilt on every press so the handler deletes the row pressed last rather than the first
        // one.
        deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int selectedIndex) {
                // This only sends the request; the list itself changes only in onNoticeRemoved.
                sessionManager.postMessageRemove(messages.get(position2));
                dialog.cancel();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onValuesChanged(int value, int value2) {
        switch (value) {
            case R.id.msg_list_item_work: {
                Intent intent = new Intent(this, FriendsSongActivity.class);
                intent.putExtra("extra_song_id", messages.get(value2).mSongId);
                ActivityLauncher.start(this, intent);
                break;
            }

            case R.id.notice_rlayout: {
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", messages.get(value2).mUid);
                ActivityLauncher.start(this, intent);

                // Tracking is reported only for the likes variant.
                if (activityType != 10) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("click_content", "点赞-点击头像跳个人页");
                    ReportUtil.trackAppClick(params);
                }
                break;
            }

            default:
                break;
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
    public void onFansLoaded(ArrayList<MessageItem> result) {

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
    public void onSessionListLoaded(ArrayList<SessionItem> result) {

    }

    @Override
    public void onMessageUpdated(MessageItem messageItem) {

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
