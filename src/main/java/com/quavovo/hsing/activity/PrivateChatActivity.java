/*
 * Runs a one-to-one chat screen with the user given by the opposite_uid extra: it loads stored
 * history into a RecyclerView, appends new and sent messages, and lets the user copy, delete,
 * resend or open shared content. Data arrives through EventBus events and data-manager callbacks.
 * The callbacks are wrapped as EventMessages and posted through uiHandler, a main-looper handler,
 * to handleMessage, which sends everything into onEvent. The messages list is shared by the
 * adapter and every handler, so each change to it is followed by an adapter notify. onCreate must
 * build the view model, views and adapter before reading the extras, because readIntentExtras
 * hands the user to the adapter and creates the handler.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PrivateChatAdapter;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.ChatStateListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.MessageListener;
import com.quavovo.hsing.model.EmojiCallback;
import com.quavovo.hsing.model.EmojiRes;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.viewmodels.EmojiViewModel;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.ui.im.IMFunsInputView;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.FailIMManager;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomExitHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.HttpUtils;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.EmojiLayout;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatActivity extends BasicActivity implements MessageListener, IMFunsInputView.MediaSelectCallback, ChatStateListener, EventBus.EventListener, ChatInputLayout.ChatCallback, PrivateChatAdapter.ChatActionListener, AdapterView.OnItemClickListener, HttpUtils.ResultCallback, OnItemSelectListener, SwipeRefreshLayout.OnRefreshListener, UserInfoManager.UserInfoCallback2, Handler.Callback {

    private HSingSwipeRefreshLayout refreshLayout;
    private RecyclerView messageList;
    private ChatInputLayout inputLayout;
    private PrivateChatAdapter messageAdapter;
    /**
     * Backing list created once in initViews and given to the adapter; it is changed in place and
     * never reassigned, and each change is followed by a notify call on the adapter.
     */
    private ArrayList<IMMessage> messages;
    private LinearLayoutManager layoutManager;

    /**
     * Paging cursor taken from the count field of each history event. -1 means no history has
     * arrived yet, which onGetUserInfoCallback checks. Any value of 0 or below makes onRefresh
     * stop without loading.
     */
    private long oldestMessageId = -1;
    private int oppositeUid;
    private UserInfo oppositeUser;
    private String oppositeNick;
    private int sessionId;

    /**
     * True while the list is dragged or settling; both automatic bottom scrolls in
     * scrollToBottomIfNeeded are skipped meanwhile.
     */
    private boolean isScrolling = false;

    private EmojiViewModel chatViewModel;

    private Handler uiHandler;

    private ScrollToBottomTask scrollToBottomTask;


    private ConfirmDialog deleteConfirmDialog;

    private CountdownDialog actionMenu;
    /**
     * Set by onItemLongClick and read by onItemClick when an action menu entry is chosen.
     */
    private int longPressPosition;

    /**
     * Set by onResendClick and read by resendOrDeleteMessage after the confirm dialog's ok button.
     */
    private int selectedPosition;
    /**
     * Scroll snapshot refreshed by MessageScrollListener and scrollToBottomIfNeeded. Going by the
     * code, firstVisibleItem holds the layout's child count and lastVisibleItem holds the first
     * visible position.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private int totalItemCount;

    /**
     * Loads only once the opposite user's UserInfo is known; otherwise onGetUserInfoCallback
     * issues the same load later. The result comes back as event 6004.
     */
    private void requestChatHistory(long msgId) {
        if (oppositeUser != null) {
            IMMessageManager.loadHistory(6004, oppositeUid, msgId, false);
        }
    }

    // 发送文本消息
    private void sendTextMessage(String text, String info, int emojiId, int subtype) {
        // Empty text sends nothing, which also covers resends of messages with an empty body.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String oppositeName = "";
        String selfName = UserInfoManager.getInstance().getSelfUserInfo().nick;
        // info_ starts empty for a null or empty info string; otherwise info is parsed, and
        // unparseable JSON falls back to an empty object so the message still goes out.
        JSONObject info_ = TextUtils.isEmpty(info) ? new JSONObject(): null;
        if (info_ == null) try {
            info_ = new JSONObject(info);
        } catch (JSONException e) {
            info_ = new JSONObject();
            e.printStackTrace();
        }
        if (oppositeUser != null) {
            oppositeName = oppositeUser.nick;
        }
        if (emojiId != 0) {
            try {
                info_.put("emoji_id", emojiId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Subtype wins over emoji: subtype 6 gives 107 and 7 gives 108 even if emojiId is set.
        // Otherwise a nonzero emojiId gives 69; for example emojiId 12 with subtype 0 sends type
        // 69 with emoji_id 12 in info. Plain text stays 35.
        int type = 35;
        if (subtype == 6) {
            type = 107;
        } else if (subtype == 7) {
            type = 108;
        } else if (emojiId != 0) {
            type = 69;
        }
        // No list entry is added here, unlike onMediaSelected, which appends its message directly.
        ProtoInterface.getInstance().getDataManager().sendMessage(0, 0, oppositeUid,
                type, text, 0, selfName, oppositeName, info_);
    }

    // 根据消息 ID，更新列表指定消息的状态，比如已读。
    private void updateMessageStatus(EventBus.EventMessage msg) {
        // Events for other conversations are dropped. target carries the uid, payload the new
        // status and longPayload the message id, as onSendResult fills them.
        if ((Integer) msg.target != oppositeUid) {
            return;
        }
        final int statusCode = (int) msg.payload;
        final long targetId = (long) msg.longPayload;

        int size = messages.size();
        // Scans for the first entry whose _id matches and rebinds only that row; an unknown id
        // changes nothing.
        for (int index = 0; index < size; index ++) {
            IMMessage message = messages.get(index);
            if (message._id != targetId) {
                continue;
            }
            message.status = statusCode;
            messageAdapter.notifyItemChanged(index);
            break;
        }
    }

    private void onHistoryLoaded(EventBus.EventMessage msg) {
        // History events carry the uid in targetId, not target, and history for any other user is
        // ignored.
        if ((Integer) msg.targetId != oppositeUid) {
            return;
        }
        // The first page replaces the whole list rather than appending to it, then forces a scroll
        // to the bottom.
        if (msg.loaded) {
            @SuppressWarnings("unchecked")
            ArrayList<IMMessage> history = (ArrayList<IMMessage>) msg.list;
            // count carries the next paging cursor, which onRefresh uses.
            oldestMessageId = msg.count;
            messages.clear();
            messages.addAll(history);
            messageAdapter.notifyDataSetChanged();
            scrollToBottomIfNeeded(true);
        }
        // The live listeners are attached only after the first history event for this user,
        // whether or not it loaded anything, so no live message is appended before the initial
        // history replaces the list.
        ProtoInterface.getInstance().getDataManager().addMessageListener(this);
        ProtoInterface.getInstance().getDataManager().addChatListener(this);
    }

    private void onMoreHistoryLoaded(EventBus.EventMessage msg) {
        // The spinner is stopped first, so it also ends for events meant for another user or with
        // nothing loaded.
        refreshLayout.setRefreshing(false);
        if ((Integer) msg.targetId != oppositeUid) {
            return;
        }
        if (msg.loaded) {
            @SuppressWarnings("unchecked")
            ArrayList<IMMessage> history = (ArrayList<IMMessage>) msg.list;
            oldestMessageId = msg.count;
            messages.addAll(0, history);
            messageAdapter.notifyDataSetChanged();
            // Keeps the view near its old place instead of jumping to the top. With
            // firstVisibleItem (a child count) of 8 and 20 messages prepended, the list scrolls to
            // 8 - 2 + 20 - 1 = 25.
            messageList.scrollToPosition(firstVisibleItem - 2 + history.size() - 1);
        }
    }

    private void onNewMessageEvent(EventBus.EventMessage event) {
        if ((Integer) event.target != oppositeUid) {
            return;
        }
        IMMessage msg = (IMMessage) event.payload;
        // A message that FailIMManager holds as failed is shown with status 7, whatever its own
        // status.
        if (FailIMManager.getInstance().containsFailedMessage(msg)) {
            msg.status = 7;
        }
        // 在消息列表刷新前，根据情况添加时间 Item
        addTimeDividerIfNeeded(msg.timestamp);
        appendMessage(msg);
    }

    /**
     * Adds at the end and notifies only that row. The user's own sent messages force a scroll;
     * received ones scroll only when the list is already near the bottom.
     */
    private void appendMessage(IMMessage msg) {
        messages.add(msg);
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottomIfNeeded(msg.isSent());
    }

    private void addTimeDividerIfNeeded(long msgTime) {
        // A divider row goes in first when the list is empty or the last entry is at least ten
        // minutes older. With the last entry at 1,000,000 ms and the new one at 1,500,000 ms, the
        // gap of 500,000 is under 600,000, so there is no divider.
        if (messages.size() > 0 && msgTime - messages.get(messages.size() - 1).timestamp < 10 * 60 * 1000) {
            return;
        }
        // The divider is an IMMessage with view type 6 whose body is the formatted date; it is
        // appended like any message.
        IMMessage timeMessage = new IMMessage();
        timeMessage.mItemViewType = 6;
        timeMessage.body = TimeFormatUtil.formatChatDate(HSingApplication.getInstance(), msgTime);
        appendMessage(timeMessage);
    }

    public void scrollToBottomIfNeeded(boolean force) {
        // Near the bottom means child count plus first visible position reaches the last index.
        // With 8 children from position 12 and 21 items, 20 >= 20, so the list jumps at once.
        firstVisibleItem = layoutManager.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // When forced but far from the bottom, the jump is put off by 300 ms through
        // scrollToBottomTask. An unforced call far from the bottom leaves the list where it is.
        if (force && firstVisibleItem + lastVisibleItem < totalItemCount - 1 && !isScrolling) {
            uiHandler.postDelayed(scrollToBottomTask, 300);
        } else if (firstVisibleItem + lastVisibleItem >= totalItemCount - 1 && !isScrolling) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Posted with a delay by scrollToBottomIfNeeded and onInputShown. It reads the list size when
     * it runs, so it lands on whatever is last by then, and does nothing on an empty list.
     */
    private class ScrollToBottomTask implements Runnable {
        @Override
        public void run() {
            if (messages.size() > 0) {
                messageList.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Keeps isScrolling and the visibility snapshot current for the bottom-scroll decision and the
     * position restore after older history loads.
     */
    private class MessageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisibleItem = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onReceiveMessage(IMMessage msg) {
        // Reached through the data-manager listener added in onHistoryLoaded. It does no list work
        // itself; it queues a 6002 event on uiHandler, so the list changes on the main looper
        // through handleMessage.
        if (this.isFinishing()) {
            return;
        }
        if (msg == null) {
            return;
        }
        // Only one-to-one messages from this partner are handled. They mark the conversation read
        // in the database and get their row view type before being queued.
        if (msg.oppositeId == oppositeUid && !msg.isGroupChat()) {
            IMMessageDbHelper.getInstance(getApplicationContext()).markAsRead(oppositeUid);
            msg.setItemViewType();
            EventBus.EventMessage eventMessage = new EventBus.EventMessage(6002);
            eventMessage.target = msg.oppositeId;
            eventMessage.payload = msg;
            Message.obtain(uiHandler, 0, eventMessage).sendToTarget();
        }

    }

    private void loadEmoticons() {
        // Observed with the activity as lifecycle owner, so updates stop with the activity.
        chatViewModel.getEmojiResultLiveData().observe(this, resource -> {
            Object o = resource.data;
            if (o != null) {
                EmojiCallback callback = (EmojiCallback) o;
                List<EmojiRes> emoticonList = callback.getEmoticonList();
                if(emoticonList != null && !emoticonList.isEmpty()) {
                    // The emoji rows read their pictures from the view model, so they are bound
                    // again now that its emoji list is there.
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPortraitClick(boolean isSelf) {
        // The portrait opens the signed-in user's own space or the partner's, depending on which
        // side was tapped.
        if (isSelf) {
            openUserSpace(HSingApplication.getInstance().getUid());
        } else {
            openUserSpace(oppositeUid);
        }
    }

    @Override
    public void onSendResult(boolean success, long clientId, int clientIdFromDB) {
        // Turns a send result into a 6003 event with status 3 on success and 6 on failure;
        // updateMessageStatus matches it to a row by clientId.
        EventBus.EventMessage update = new EventBus.EventMessage(6003);
        update.target = oppositeUid;
        update.payload = success ? 3 : 6;
        update.longPayload = clientId;

        Message.obtain(uiHandler, 0, update).sendToTarget();
    }

    private void openUserSpace(int uid) {
        Intent intent = new Intent(PrivateChatActivity.this, UserSpaceActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("finish_activity", true);
        ActivityUtil.startActivity(PrivateChatActivity.this, intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // 0 means the extra was missing; the white-list check is still sent before this test.
        oppositeUid = intent.getIntExtra("opposite_uid", 0);
        checkImWhiteUser(oppositeUid);
        oppositeNick = intent.getStringExtra("opposite_nick");
        sessionId = intent.getIntExtra("extra_session_id", 0);

        // Without a partner the screen shows an error and finishes; the return skips the rest of
        // this setup.
        if (oppositeUid == 0) {
            ToastUtil.show(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.error));
            finish();
            return;
        }

        // The nick from the intent titles the toolbar at once; cached UserInfo, if present,
        // replaces it with the stored nick.
        if (oppositeNick != null) {
            ToolbarHelper.setBackTitle(getToolbar(), PrivateChatActivity.this, oppositeNick, clickListener);
        }

        // A null result leaves oppositeUser unset, which defers history loading to
        // onGetUserInfoCallback.
        oppositeUser = UserInfoManager.getInstance().getUserInfoAsync(oppositeUid, PrivateChatActivity.this, null);
        if (oppositeUser != null) {
            ToolbarHelper.setBackTitle(getToolbar(), PrivateChatActivity.this, oppositeUser.nick, clickListener);
            messageAdapter.setCurrentUser(oppositeUser);
        }
        getToolbar().setBackgroundColor(getResources().getColor(R.color.color_fafafa));
        // The handler is bound to the main looper with this activity as its Callback, so posted
        // events end in handleMessage.
        uiHandler = new Handler(Looper.getMainLooper(), this);

        scrollToBottomTask = new ScrollToBottomTask();

        // Emoji bags are requested only when none are held yet.
        if (EmojiUtil.getBags() == null || EmojiUtil.getBags().size() == 0) {
            EmojiUtil.requestEmojiBags(false);
        }
    }

    @Override
    public void onMediaSelected(Object select, int type) {
        // select is a JSON string describing the picked file; if it can't be parsed, no message is
        // created.
        inputLayout.hideKeyboard();
        String path = (String) select;
        String body;
        int messageType;
        // Type 6 uses the photo label and message type 107; any other type uses the video label
        // and 108. resendOrDeleteMessage maps these types back to subtypes 6 and 7.
        if (type == 6) {
            body = HSingApplication.getStringById(R.string.im_photo);
            messageType = 107;
        } else {
            body = HSingApplication.getStringById(R.string.im_video);
            messageType = 108;
        }
        String oppositeName = "";
        if (oppositeUser != null) {
            oppositeName = oppositeUser.nick;
        }
        JSONObject info;
        try {
            info = new JSONObject(path);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The message is created, saved locally with its database id copied into _id, and appended
        // straight away.
        IMMessage send = ProtoInterface.getInstance().getDataManager().createIMMessage(0, 0, oppositeUid,
                messageType, body, 0, UserInfoManager.getInstance().getSelfUserInfo().nick, oppositeName, info, 4);
        send._id = new IMMessageManager(this).saveMessage(send, false, false);

        send.setItemViewType();
        appendMessage(send);
    }


    @Override
    public void onRefresh() {

        // No cursor yet (-1) or none left (0 or below) ends the pull at once. Otherwise older
        // messages are requested as event 6005, which onMoreHistoryLoaded handles.
        if (oldestMessageId <= 0) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (oppositeUser != null) {
            IMMessageManager.loadHistory(6005,
                    oppositeUid, oldestMessageId, true);
        }

    }

    private void initViews() {
        refreshLayout = (HSingSwipeRefreshLayout) findViewById(R.id.activity_private_chat_sw);
        refreshLayout.setOnRefreshListener(this);

        messageList = (RecyclerView)  findViewById(R.id.activity_private_chat_recyclerview);

        messageList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(PrivateChatActivity.this);
        messageList.setLayoutManager(layoutManager);
        messageList.addItemDecoration(new PrivateChatAdapter.SpacingDecoration());
        messageList.setOnScrollListener(new MessageScrollListener());

        inputLayout = (ChatInputLayout)  findViewById(R.id.activity_private_chat_input_layout);
        inputLayout.setEnableFunction(false);  //没有权限 不开启功能
        inputLayout.getIMFunsInputView().setCallBack(this);
        inputLayout.setChatCallback(this);
        // Input allows at most 300 characters. An emoji picked on the emoji page is sent at once
        // through sendTextMessage.
        inputLayout.setMaxWords(300);
        inputLayout.setActionType(101);
        inputLayout.emojiLayout.setEmojiSendFrequency(0);
        inputLayout.emojiLayout.initEmojiPage(4, new EmojiLayout.EmojiSelectListener() {
            @Override
            public void onEmojiSent(EmojiUtil.Emoticon emojiStruct) {
                // The text is the emoji name in brackets, for example [smile] for the name smile,
                // or a fixed string when the name is empty. Its nonzero id makes sendTextMessage
                // pick type 69.
                String text;
                if (TextUtils.isEmpty(emojiStruct.name)) {
                    text = HSingApplication.getStringById(R.string.emoji_no_name);
                } else {
                    text = "[" + emojiStruct.name + "]";
                }
                sendTextMessage(text, null, emojiStruct.id, 0);
            }
        });
        inputLayout.emojiLayout.refreshEmojis();

        // The list must exist before the adapter takes it. chatViewModel must already be set,
        // because the adapter gets it as its callback.
        messages = new ArrayList<IMMessage>();

        messageAdapter = new PrivateChatAdapter(messages, this);
        messageAdapter.setCallback(chatViewModel);
        messageAdapter.setActionListener(this);
        messageList.setAdapter(messageAdapter);
    }

    private void initDialogs() {

        // Entries are in index order copy (0), delete (1) and delete all (2), matching the
        // selectId values that onItemClick acts on.
        List<ListDialogs.ListItem> items = new ArrayList<>();
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.copy), false, 0));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.delete), false, 0));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.delete_all), false, 1));
        actionMenu = ListDialogs.showList(this, items, this);

        // This dialog reports to onItemSelect; its ok button leads to resendOrDeleteMessage for
        // the row stored by onResendClick.
        deleteConfirmDialog = new ConfirmDialog(this);
        deleteConfirmDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
        deleteConfirmDialog.setMessage(ResourceHelper.getInstance().getString(R.string.cfm_resend_msg));
        deleteConfirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), this);
        deleteConfirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Requests 6 to 8 are forwarded to the media input view only when the result is OK.
            case 6:
            case 7:
            case 8:
                if (resultCode == RESULT_OK) {
                    inputLayout.getIMFunsInputView().onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 9:
                // 更新列表中对应消息的 info
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    long messageId = data.getLongExtra("id", -1L);
                    String info = data.getStringExtra("data");
                    // The row is updated only if the item at that position still has the same id,
                    // so a list that has shifted meanwhile is left alone.
                    if (position != -1 && messageId != -1L) {
                        IMMessage message = messages.get(position);
                        if (message._id == messageId) {
                            message.info = info;
                            messageAdapter.notifyItemChanged(position);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        KeyboardResizer.enableResize(this);

        // The view model must exist before initViews, and readIntentExtras needs the adapter that
        // initViews builds. The first history request comes last.
        chatViewModel = new ViewModelProvider(this).get(EmojiViewModel.class);
        initViews();

        // Events 6002 and 6003 are not registered here; they reach onEvent only through uiHandler.
        EventBus.getInstance().register(PrivateChatActivity.this, 6004, 6005, 3103, 3203, -100, 6006, 8014);
        loadEmoticons();

        readIntentExtras();
        initDialogs();
        requestChatHistory(oldestMessageId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_group1, menu);
        // The single menu item is retitled with the space string; onOptionsItemSelected opens the
        // partner's space for it.
        menu.findItem(R.id.menu_chat_group1).setTitle(ResourceHelper.getInstance().getString(R.string.space));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each branch reports the tap to the analytics helper before returning.
        if (itemId == android.R.id.home) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        if (itemId == R.id.menu_chat_group1) {
            openUserSpace(oppositeUid);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Unregistering the bus and both data-manager listeners stops events from reaching a
        // destroyed screen; both dialogs are dismissed before the window goes.
        EventBus.getInstance().unregister(PrivateChatActivity.this);
        ProtoInterface.getInstance().getDataManager().removeMessageListener(this);
        ProtoInterface.getInstance().getDataManager().removeChatListener(this);
        this.actionMenu.dismiss();
        this.deleteConfirmDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onGetUserInfoCallback(boolean success, UserInfo userInfo, Object dataAsync) {
        if (!success) {
            return;
        }

        // Replies for other uids are ignored.
        if (userInfo == null || userInfo.uid != oppositeUid) {
            return;
        }
        oppositeUser = userInfo;

        ToolbarHelper.setBackTitle(getToolbar(), PrivateChatActivity.this, oppositeUser.nick, clickListener);
        getToolbar().setBackgroundColor(getResources().getColor(R.color.color_fafafa));
        messageAdapter.setCurrentUser(oppositeUser);
        // Loads history here only if none has arrived yet. This covers the case where the user was
        // unknown in onCreate and requestChatHistory did nothing.
        if (oldestMessageId == -1) {
            IMMessageManager.loadHistory(6004, oppositeUid, oldestMessageId, false);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int selectId, long position) {

        if (actionMenu != null) {
            actionMenu.dismiss();
        }

        Context context = HSingApplication.getInstance();
        try {
            // Acts on the long-pressed row; a position that is out of range after list changes is
            // caught below, and nothing happens.
            IMMessage message = messages.get(longPressPosition);
            if (selectId == 0) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(message.body);
                Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.copied), Toast.LENGTH_SHORT).show();
            } else if (selectId == 1) { // 单条
                // Single delete removes the database row, refreshes the session summary, then
                // removes the first list entry with the same _id.
                IMMessageDbHelper.getInstance(context).deleteById(message._id);
                SessionDatabase.getInstance(context).refreshSession(message.oppositeId);

                int size = messages.size();
                for (int index = 0; index < size; index++) {
                    IMMessage mailbox = messages.get(index);
                    if (mailbox._id == message._id) {
                        messages.remove(index);
                        messageAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (selectId == 2) {  // 全部
                // Delete all wipes every stored message with this partner and empties the list,
                // time dividers included.
                IMMessageDbHelper.getInstance(context).deleteByOppositeId(message.oppositeId);
                SessionDatabase.getInstance(context).refreshSession(message.oppositeId);
                messages.clear();
                messageAdapter.notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, selectId);
    }

    @Override
    public void onInviteClick(View view, final int position) {
    }

    @Override
    public void onAvatarClick(View view, final int position) {
    }

    @Override
    public void onResendClick(View view, final int position) {
        // The position is kept until the user confirms in deleteConfirmDialog.
        selectedPosition = position;
        deleteConfirmDialog.show();
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        longPressPosition = position;
        actionMenu.show();
    }

    @Override
    public void onShareClick(View view, final int position) {
        try {
            IMMessage message = messages.get(position);
            // info is parsed as JSON and checked for song, ktv, liveroom and game in that order;
            // only the first key found is acted on. Bad JSON or a stale position is only logged.
            JSONObject json = new JSONObject(message.info);

            if (json.has("song")) {
                JSONObject songJson = json.getJSONObject("song");
                if (songJson.has("id")) {
                    int songId = songJson.getInt("id");
                    Intent intent = new Intent(this, FriendsSongActivity.class);
                    intent.putExtra("extra_song_id", songId);
                    ActivityUtil.startActivity(this, intent);
                }
            } else if (json.has("ktv")) {
                JSONObject ktvJson = json.getJSONObject("ktv");
                int roomId = ktvJson.optInt("rid");
                String roomName = ktvJson.optString("rname");
                int isPk = ktvJson.optInt("pk");
                // A ktv rid of 0, which optInt also returns when rid is missing, is ignored.
                // Otherwise a 6601 event is posted carrying the room id, the name and a notify
                // flag, and pk 1 is also tracked.
                if (roomId != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_kroom_id", roomId);
                    bundle.putString("extra_kroom_name", roomName);
                    bundle.putBoolean("extra_kroom_notify",true);
                    EventBus.EventMessage eventMessage = new EventBus.EventMessage(6601);
                    eventMessage.extra = bundle;
                    EventBus.getInstance().post(eventMessage);
                    if(isPk == 1)
                    {
                        ReportUtil.track("pk_share_join","");
                    }
                }
            } else if (json.has("liveroom")) {
                JSONObject liveJson = json.getJSONObject("liveroom");
                int roomId = liveJson.optInt("rid");
                // Live rooms are entered directly through LiveRoomEntry with the rid.
                LiveRoomEntry.Companion.getInstance().enterRoomById(roomId, 5);
            } else if (json.has("game")) {
                JSONObject game = json.getJSONObject("game");
                int roomId = game.optInt("rid");
                if (roomId != 0) {
                    // Game shares go through RoomExitHelper with the room id instead of opening a
                    // screen here.
                    RoomExitHelper.getInstance().confirmExitRoom(1,false,roomId);
                }

            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClanClick(View view, final int position) {
        IMMessage message = messages.get(position);
        try {
            JSONObject info = new JSONObject(message.info);
            // clanId stays 0 when info lacks clan or clan_id; the clan screen still opens, with 0.
            int clanId = 0;
            if (info.has("clan")) {
                JSONObject object = info.getJSONObject("clan");
                if (object.has("clan_id")) {
                    clanId = object.getInt("clan_id");
                }
            }
            Intent clanSpaceIntent = new Intent(this, ClanSpaceActivity.class);
            clanSpaceIntent.putExtra("extra_clan_id", clanId);
            this.startActivity(clanSpaceIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int optCode, String rsp, int outRspType, Object extData) {
        // Tag 1 is the one checkImWhiteUser passes, so only the white-list reply is handled.
        // response_data defaults to false when absent, and the input's functions are switched on
        // the main handler.
        if (outRspType == 1) {
            if (optCode == 200) {
                try {
                    JSONObject json = new JSONObject(rsp);
                    boolean isWhiteUser = json.optBoolean("response_data");
                    ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setEnableFunction(isWhiteUser);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
                LogUtil.debug("onResult", rsp);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Objects that are not EventMessages are ignored. Returning false lets the Handler go on
        // to its own handleMessage.
        EventBus.EventMessage event = null;
        if (msg.obj != null && msg.obj instanceof EventBus.EventMessage) {
            event = (EventBus.EventMessage) msg.obj;
            onEvent(event);
        }
        return false;
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Events are dropped once the activity is finishing.
        if (this.isFinishing()) {
            return;
        }
        final int eventId = msg.eventId;
        // These three events only need every row rebound.
        if (eventId == 8014 || eventId == 3103 || eventId == 3203) {
            messageAdapter.notifyDataSetChanged();
            return;
        }

        switch (eventId) {
            case 6004:
                onHistoryLoaded(msg);
                break;
            case 6002:
                onNewMessageEvent(msg);
                break;
            case 6003:
                updateMessageStatus(msg);
                break;
            case 6005:
                onMoreHistoryLoaded(msg);
                break;
            // -100 is handled like a 6003 status update.
            case -100:

                updateMessageStatus(msg);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the unread count of the session from the extra_session_id
        // extra, which is 0 if the extra was absent.
        SessionDatabase.getInstance(getApplicationContext()).setUnreadCount(sessionId, 0);
    }

    /**
     * 检测一个用户是否是能登陆发图片的用户白名单
     */
    public void checkImWhiteUser(int targetUid) {
        // The reply arrives in onResult with tag 1; until then the input keeps the functions that
        // initViews switched off.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "uploadFile.checkImWhiteUser");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("targetUid", targetUid);

        HttpUtils.request(ApiConfig.webIndexUrl, "uploadFile.checkImWhiteUser", HttpUtils.HttpMethod.POST, params, this, 1, null);

    }

    public void resendOrDeleteMessage(int position) {
        HSingApplication application = HSingApplication.getInstance();
        try {
            // -1 keeps the position saved by onResendClick; any other value replaces it.
            if (position != -1) {
                selectedPosition = position;
            }
            IMMessage message = messages.get(selectedPosition);
            // Photo and video messages (107, 108) are reloaded from the database by id, so the
            // stored copy is resent rather than the list item.
            if (message.type == 107 || message.type == 108) {
                message = IMMessageDbHelper.getInstance(PrivateChatActivity.this).getMessageById(message._id);
            }
            new IMMessageManager(application).countMessages(message._id);
            // The old row is removed, and so is the item just before it if its type is 0; the
            // resend then goes through sendTextMessage as a new message.
            messages.remove(selectedPosition);
            if (messages.size() > 0 && selectedPosition > 0 && messages.get(selectedPosition - 1).type == 0) {
                messages.remove(selectedPosition - 1);
            }
            messageAdapter.notifyDataSetChanged();

            // Each type maps back to the sendTextMessage subtype that produces it: 35 with 0, 107
            // with 6, 108 with 7. Other types are removed and not resent.
            if (message.type == 35) {
                sendTextMessage(message.body, message.info, 0, 0);
            }

            if (message.type == 107) {
                sendTextMessage(message.body, message.info, 0, 6);
            }

            if (message.type == 108) {
                sendTextMessage(message.body, message.info, 0, 7);
            }
            LogUtil.debug("FileUpload", "发送文件消息:" + message.info);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void onFunctionSelected(int type) {

    }

    @Override
    public void onSend(KRoomUserInfo at, String content) {
        sendTextMessage(content, null, 0, 0);
    }

    @Override
    public void onInputShown() {
        // Delayed 300 ms, as in scrollToBottomIfNeeded, so the scroll runs after the input has
        // appeared.
        uiHandler.postDelayed(scrollToBottomTask, 300);
    }

    @Override
    public void onItemSelect(DialogHandle dialog, int which) {
        dialog.dismiss();
        // Only the ok button acts; any other choice just closes the dialog.
        if (which == R.id.rc_dialog_bottom_ok) { // ok
            resendOrDeleteMessage(-1);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press that starts inside the message area closes the keyboard and all input panels.
        // The event is still passed on, so the list gets the touch too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            if (ScreenUtil.isTouchInView(refreshLayout, x, y)) {
                inputLayout.hideKeyboard();
                inputLayout.hideEmojiPanel();
                inputLayout.hideFunctionPanel();
                inputLayout.hideVoicePanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
