/*
 * Collects room chat messages and delivers them to registered listeners. Most messages are cached
 * and buffered, then flushed as a batch on the main thread every 500 ms. subType 5 and 9 messages
 * reach listeners at once, and subType 5 repeats from the same sender and gift session update one
 * earlier message. Outgoing text goes through RoomRouter, and messages with a session id are also
 * queued so a second timer sends them once more. The timers and tasks exist only between start and
 * stop.
 */
package com.quavovo.hsing.room.kroom.helper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomSessionItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.utils.CappedList;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class KRoomMessageDispatcher {
    private final Set<MessageListener> listeners = new HashSet<>();

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied and cleared before listeners run, so a message added during a callback waits
            // for the next flush and is not wiped by the clear.
            List<MsgItem> messages = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            notifyMessagesFlushed(messages);
        }
    };

    /**
     * Holds only messages that reached mergeGift without being merged, and is searched newest
     * first.
     */
    private final ArrayList<MsgItem> messageHistory = new ArrayList<>();
    private final ArrayList<MsgItem> pendingMessages = new ArrayList<>();
    /**
     * The recent messages that new listeners and removeUserMessages replay through
     * onHistoryLoaded; start sets its capacity to 101.
     */
    private final CappedList<MsgItem> messageCache = new CappedList<>();
    /**
     * Shared with SessionSendTask on the timer thread and always locked on itself.
     */
    private final ArrayList<KRoomSessionItem> sessionItems = new ArrayList<>();
    private Timer sessionTimer;
    private SessionSendTask sessionTask;
    private Timer flushTimer;
    private FlushTask flushTask;

    // merges a repeated gift of the same session and sender into the earlier gift message
    private MsgItem mergeGift(MsgItem item) {
        // A gift session that is empty or equal to "1" never merges and is appended as a new
        // history entry.
        if (!TextUtils.isEmpty(item.giftSession)
                && !"1".equals(item.giftSession)) {
            for (int i = messageHistory.size() - 1; i >= 0; i--) {
                MsgItem msg = messageHistory.get(i);
                if (msg.subType != 5) {
                    continue;
                }

                String giftSession = msg.giftSession;
                int fromUid = msg.fromUser.getUid();
                // Example: an earlier subType 5 message in session "a7" from uid 42 has giftNum 2.
                // A new one with the same session and sender raises it to 3 and rewrites its text
                // with the new count. The earlier object is returned, and the new item is neither
                // stored nor delivered.
                if (item.giftSession.equals(giftSession) && item.fromUser.getUid() == fromUid) {
                    msg.giftNum++;
                    msg.content = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_gift_to),
                            item.fromUser.getName(),
                            item.toUser.getName(),
                            item.giftName,
                            msg.giftNum);
                    return msg;
                }
            }
        }

        messageHistory.add(item);
        return item;
    }

    private void notifyHistoryLoaded(List<MsgItem> messages) {
        for (MessageListener listener : listeners) {
            listener.onHistoryLoaded(messages);
        }
    }

    private void notifyMessageAdded(MsgItem message) {
        for (MessageListener listener : listeners) {
            listener.onMessageAdded(message);
        }
    }

    private void notifyMessagesFlushed(List<MsgItem> messages) {
        if (messages.size() == 0) {
            return;
        }

        for (MessageListener listener : listeners) {
            listener.onMessagesFlushed(messages);
        }
    }

    public void addMessage(MsgItem item) {
        if (item.content != null) {
            // Strips the code points U+200E, U+202E, U+3000 and U+2003 before any other check.
            item.content = item.content.replaceAll("\\u200E", "").replaceAll("\\u202E", "")
                    .replaceAll("\\u3000", "").replaceAll("\\u2003", "");
        }
        int subType = item.getSubType();
        // Checked after stripping, so a subType 6 notice made only of those characters is dropped.
        if (subType == 6 && TextUtils.isEmpty(item.content)) {
            return;
        }

        boolean add = true;
        // subType 5 and 9 skip the cache and the batch and reach listeners through onMessageAdded
        // at once; after a merge, listeners get the updated earlier message.
        switch (subType) {
            case 5:
                item = mergeGift(item);
                add = false;
                break;
            case 9:
                add = false;
                break;
        }

        if (add) {
            messageCache.add(item);
            pendingMessages.add(item);
        } else {
            notifyMessageAdded(item);
        }
    }

    public void addEnterRoomMessage(KRoomUserInfo user) {
        String content = ResourceHelper.getInstance().getString(R.string.who_enter_room);
        addMessage(new MsgItem(user, null, content, 9));
    }

    public void clearMessages() {
        pendingMessages.clear();
        messageCache.clear();
        messageHistory.clear();
    }

    public void start() {
        // Drops any flush message still queued, then empties all buffers so each room session
        // starts empty.
        handler.removeCallbacksAndMessages(null);

        synchronized (sessionItems) { sessionItems.clear(); }
        messageHistory.clear();
        pendingMessages.clear();
        messageCache.clear();
        messageCache.setCapacity(101);

        // Tasks and timers are created only when null, so a repeated start does not schedule them
        // twice. The session task runs at once and then every 3000 ms, and the flush task runs
        // after 500 ms and then every 500 ms.
        if (sessionTask == null) {
            sessionTask = new SessionSendTask(sessionItems);
        }

        if (sessionTimer == null) {
            sessionTimer = new Timer();
            sessionTimer.schedule(sessionTask, 0, 3000);
        }

        if (flushTask == null) {
            flushTask = new FlushTask(handler);
        }

        if (flushTimer == null) {
            flushTimer = new Timer();
            flushTimer.schedule(flushTask, 500, 500);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);

        synchronized (sessionItems) { sessionItems.clear(); }
        messageCache.clear();
        messageHistory.clear();
        pendingMessages.clear();

        // Timers and tasks are cancelled and nulled because a cancelled java.util.Timer or
        // TimerTask cannot be scheduled again; the next start builds new ones.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }

        if (sessionTask != null) {
            sessionTask.cancel();
            sessionTask = null;
        }

        if (flushTimer != null) {
            flushTimer.cancel();
            flushTimer = null;
        }

        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    public void addListener(MessageListener listener) {
        // Pending messages are already in messageCache, so clearing them before the cache is
        // replayed keeps the new listener from getting them twice.
        pendingMessages.clear();
        listeners.add(listener);
        notifyHistoryLoaded(messageCache);
    }

    public void removeSession(String sessionId) {
        if (sessionTask != null) {
            sessionTask.removeSessionById(sessionId);
        }
    }

    public void sendMessage(KRoomUserInfo toUser, String content, String sessionId) {
        final KRoomUserInfo fromUser = JNI.pack.RoomRouter.getUserInfo(JNI.pack.RoomRouter.getMyUid());
        if (fromUser == null) {
            return;
        }

        // A sender with role 2000 gets a toast and nothing is sent.
        if (fromUser.getRole() == 2000) {
            ToastUtil.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.you_ban_to_post));
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }

        // clean input
        content = content.replaceAll("\r\n+", " ").replaceAll("\r+", " ").replaceAll("\n+", " ").trim();

        int toUid = toUser != null ? toUser.getUid() : 0;
        JNI.pack.RoomRouter.sendText(toUid, content, sessionId);

        // Without a session id, the message is echoed locally at once as subType 0. With one, it
        // is queued so SessionSendTask sends it once more after about 3 seconds, unless
        // removeSession drops it first. Before start, no queue exists and it is sent only once.
        if (TextUtils.isEmpty(sessionId)) {
            MsgItem msg = new MsgItem(fromUser, toUser, content, 0);
            addMessage(msg);
        } else {
            KRoomSessionItem sessionItem = new KRoomSessionItem(sessionId, System.currentTimeMillis(), toUid, content);
            if (sessionTask != null) {
                sessionTask.addSession(sessionItem);
            }
        }
        KRoomDialogManager.getInstance().refreshFloatingPanel();
    }

    public void sendText(String content) {
        sendMessage(null, content, null);
    }

    public void sendPrivate(KRoomUserInfo toUser, String content, String sessionId) {
        sendMessage(toUser, content, sessionId);
    }

    /**
     * Shows a system notice in the chat.
     */
    public void showNotice(String content) {
        addMessage(new MsgItem(null, null, content, 6));
    }

    /**
     * Drops the messages sent by user (e.g. once blocked) and hands the listeners the rest.
     */
    public void removeUserMessages(KRoomUserInfo user) {
        if (user == null) {
            return;
        }
        int uid = user.getUid();
        // Only messages with a sender can match, so notices from showNotice stay; listeners then
        // get the trimmed cache as fresh history.
        messageCache.removeIf(item -> item.fromUser != null && item.fromUser.getUid() == uid);
        pendingMessages.removeIf(item -> item.fromUser != null && item.fromUser.getUid() == uid);
        messageHistory.removeIf(item -> item.fromUser != null && item.fromUser.getUid() == uid);
        notifyHistoryLoaded(messageCache);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public interface MessageListener {
        void onHistoryLoaded(List<MsgItem> messages);

        void onMessageAdded(MsgItem message);

        void onMessagesFlushed(List<MsgItem> messages);
    }

    private static class SessionSendTask extends TimerTask {
        private final ArrayList<KRoomSessionItem> sessions;

        public SessionSendTask(ArrayList<KRoomSessionItem> sessions) {
            this.sessions = sessions;
        }

        public void addSession(KRoomSessionItem session) {
            synchronized (sessions) {
                sessions.add(session);
            }
        }

        public void removeSessionById(String sessionId) {
            synchronized (sessions) {
                for (KRoomSessionItem session : sessions) {
                    // Only the first matching item is removed, and the break leaves the loop
                    // before the iterator meets the changed list.
                    if (session.getSessionId().equals(sessionId)) {
                        sessions.remove(session);
                        break;
                    }
                }
            }
        }

        // resends session messages still pending after 3 seconds, then drops them
        @Override
        public void run() {
            ArrayList<KRoomSessionItem> clone;
            synchronized (sessions) {
                // A copy is iterated so the sends run without holding the lock; each removal takes
                // the lock again.
                clone = (ArrayList<KRoomSessionItem>)sessions.clone();
            }
            for (KRoomSessionItem session : clone) {
                // Age is checked only at each 3000 ms tick, so an item is resent 3 to 6 seconds
                // after creation. Example: queued 1000 ms after a tick, it is 2000 ms old at the
                // next tick and skipped, then 5000 ms old at the one after and resent.
                if (System.currentTimeMillis() - session.getTime() >= 3000) {
                    JNI.pack.RoomRouter.sendText(session.getRepeatUid(), session.getContent(), session.getSessionId());
                    synchronized (sessions) {
                        sessions.remove(session);
                    }
                }
            }
        }
    }

    private static class FlushTask extends TimerTask {
        private final Handler handler;

        public FlushTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }
}
