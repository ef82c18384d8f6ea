package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.adapter.KRoomChatMsgAdapter;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.room.kroom.helper.KRoomMessageDispatcher;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.CappedList;

import java.util.List;

/**
 * The K-room chat list: it listens to the room's message module while attached and shows its
 * messages, newest at the bottom. The main screen's list follows new messages to the bottom.
 * Tapping a red envelope opens it.
 */
public class KRoomMsgView extends RecyclerView implements KRoomMessageDispatcher.MessageListener {

    private final CappedList<MsgItem> messages = new CappedList<>(200);
    private final KRoomChatMsgAdapter adapter;
    private boolean mainScreen;
    private Handler handler;

    public KRoomMsgView(Context context) {
        this(context, null);
    }

    public KRoomMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new KRoomChatMsgAdapter(context, messages);
        adapter.setItemClickListener(item -> {
            if (item instanceof RoomRedEnvelope) {
                KRoomDialogManager.getInstance().showOpenRedEnvelope((RoomRedEnvelope) item);
            }
        });
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setMainScreen(boolean mainScreen) {
        this.mainScreen = mainScreen;
    }

    /**
     * The room's handler; the list posts nothing of its own to it.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A room message that carries a chat item adds it.
     */
    public void handleRoomMessage(Message msg) {
        if (msg != null && msg.obj instanceof MsgItem) {
            onMessageAdded((MsgItem) msg.obj);
        }
    }

    public void clearMessages() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes a screen text (shown as a system message) or a red envelope message (removed once
     * opened).
     */
    public void removeRedEnvelope(Object data) {
        if (data instanceof String) {
            onMessageAdded(new MsgItem(null, null, (String) data, 6));
        } else if (data != null && messages.remove(data)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list shows with the keyboard down and up alike; when the keyboard comes up, the newest
     * messages are brought into view above it.
     */
    public void setMessagesVisible(boolean visible) {
        if (visible) {
            scrollToBottom();
        }
    }

    public void scrollToBottom() {
        if (!messages.isEmpty()) {
            scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KRoomMessageDispatcher dispatcher = RoomModuleHub.getMessageModule();
        if (dispatcher != null) {
            dispatcher.addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KRoomMessageDispatcher dispatcher = RoomModuleHub.getMessageModule();
        if (dispatcher != null) {
            dispatcher.removeListener(this);
        }
    }

    @Override
    public void onHistoryLoaded(List<MsgItem> history) {
        messages.clear();
        messages.addAll(history);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void onMessageAdded(MsgItem message) {
        if (!messages.contains(message)) {
            messages.add(message);
        }
        adapter.notifyDataSetChanged();
        if (mainScreen) {
            scrollToBottom();
        }
    }

    @Override
    public void onMessagesFlushed(List<MsgItem> batch) {
        messages.addAll(batch);
        adapter.notifyDataSetChanged();
        if (mainScreen) {
            scrollToBottom();
        }
    }
}
