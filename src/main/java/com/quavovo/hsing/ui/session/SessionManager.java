/*
 * A single process-wide instance turns requests into numbered Message codes on a Handler bound to
 * the main looper. Its handleMessage reads or writes SessionDatabase, MessageStore or
 * ClanMsgDbHelper, then passes the result to every registered SessionListener. Page loads carry
 * the page number in arg1 and query 20 items of one fixed message type. addSession stores an
 * incoming session, queues reloads and may raise a system notification while the app is in the
 * background, subject to the MsgNotifyManager switches. fetchNotices sends a POST whose reply
 * comes back through onResult, which saves the returned time and forwards a positive unread count
 * through ProtoInterface.
 */
package com.quavovo.hsing.ui.session;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.ClanMsgDbHelper;
import com.quavovo.hsing.db.MessageStore;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.MsgNotifyManager;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own Handler callback, so every post method ends in handleMessage, and it is its
 * own HTTP callback, so the request made in fetchNotices ends in onResult.
 */
public class SessionManager implements Handler.Callback, HttpUtils.ResultCallback {

    /**
     * Only onSessionsRefreshed is abstract; every other event has an empty default, so a listener
     * overrides just the events it uses.
     */
    public interface SessionListener {
        void onSessionsRefreshed(ArrayList<SessionItem> sessions);

        default void onFansLoaded(ArrayList<MessageItem> items) {}

        default void onOneToOneLoaded(ArrayList<MessageItem> items) {}

        default void onGroupLoaded(ArrayList<MessageItem> items) {}

        default void onMessageSaved(MessageItem item) {}

        default void onMessageRemoved(MessageItem item) {}

        default void onSessionDeleted(SessionItem item) {}

        default void onSessionCleared(SessionItem item) {}

        default void onSystemLoaded(ArrayList<MessageItem> items) {}

        default void onMessageUpdated(MessageItem item) {}

        default void onChorusNoticesLoaded(ArrayList<MessageItem> items) {}

        default void onSessionListLoaded(ArrayList<SessionItem> sessions) {}

        default void onMessageChanged(MessageItem item) {}

        default void onMessageMarked(MessageItem item) {}
        default void onSessionsRemoved() {}
    }

    /**
     * Holds the Context from the first getInstance call for the life of the process.
     */
    private static SessionManager instance;
    private Handler handler;
    private Context context;
    private ArrayList<SessionListener> listeners;

    /**
     * Passing this as the callback of a main-looper Handler makes handleMessage, and so every
     * listener call, run on the main thread.
     */
    private SessionManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Double-checked locking creates the instance once; a Context passed on any later call is
     * ignored.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * True when no delayed offline notification is pending, and set to false while one is
     * scheduled.
     */
    private boolean notifyReady = true;

    /**
     * Per-type switches are checked first: types 101 and 106 use switch 2, 103 uses 1, 102 uses 4
     * and 94 uses 8, while other types skip the check. For example, type 103 with switch 1 off
     * returns at once. Nothing is shown while the app is in the foreground.
     */
    private void handleIncomingMessage(IMMessage message) {
        // each message type has its own notification switch
        switch (message.type) {
            case 101:
            case 106:
                if (!MsgNotifyManager.getInstance().isNotifyAllowed(2)) {
                    return;
                }
                break;
            case 103:
                if (!MsgNotifyManager.getInstance().isNotifyAllowed(1)) {
                    return;
                }
                break;
            case 102:
                if (!MsgNotifyManager.getInstance().isNotifyAllowed(4)) {
                    return;
                }
                break;
            case 94:
                if (!MsgNotifyManager.getInstance().isNotifyAllowed(8)) {
                    return;
                }
                break;
        }
        if (HSingApplication.getInstance().isInForeground()) {
            return;
        }
        // An online message is shown immediately, and a music-controls check follows each
        // notification.
        if (message.isOnLine) {
            NotificationHelper.showMessageNotification(message, NotificationHelper.messageNotifyId);
            NotificationHelper.checkMusicControls(false);
        } else {
            // For offline messages, only the first one in a burst schedules a notification 3000 ms
            // later; later ones return while notifyReady is false, so a burst collapses into one
            // notification.
            Handler runnerHandler=new Handler(Looper.getMainLooper());
            if (notifyReady) {
                notifyReady = false;
                runnerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is reset before the database read, so the next offline message
                        // after this run can schedule again.
                        notifyReady = true;
                        SessionDatabase db = SessionDatabase.getInstance(context);
                        // The notification is built from the latest stored session, not from the
                        // message that started the timer, so it shows whatever arrived last during
                        // the 3-second wait, with groupId 0.
                        SessionItem lastSession = db.getLatestSession(false);
                        if (lastSession != null) {
                            IMMessage message = new IMMessage();
                            message.body = lastSession.mBody;
                            message.groupId = 0;
                            message.oppositeId = lastSession.mUid;
                            message.type = lastSession.mType;
                            message.speakerName = lastSession.mName;
                            NotificationHelper.showMessageNotification(message, NotificationHelper.messageNotifyId);
                            NotificationHelper.checkMusicControls(false);
                        }
                    }
                },3000);
            }
        }
    }

    /**
     * The session is stored first; when SessionDatabase.addSession returns true, code 8 is queued,
     * and its handler calls this method again with type 99. Code 0 is then queued to reload the
     * normal sessions, and type 99 also queues code 9. Sessions spoken by the current user stop
     * here without a notification.
     */
    public void addSession(int type, String name, int uid, long time, String body, int speakUid, boolean isOnLine, int unreadCount) {
        SessionItem item = new SessionItem();
        item.mType = type;
        item.mName = name;
        item.mUid = uid;
        item.mTime = time;
        item.mBody = body;
        item.mSpeakUid = speakUid;
        item.mUnReadCount = unreadCount;
        SessionDatabase db = SessionDatabase.getInstance(context);
        // Code 8 is queued only when this call returns true.
        boolean quota=db.addSession(item);
        if (quota) {
            Message msg = Message.obtain(handler, 8, item);
            handler.sendMessage(msg);
        }
        postLoadSessions();
        if (type == 99) {
            postRefreshSessions();
        }
        // Own messages are stored and listed but never notified.
        if (speakUid == HSingApplication.getInstance().getUid()) {
            return;
        }
        // The notification message always has groupId 0 and uses the session uid as the opposite
        // party.
        IMMessage message = new IMMessage();
        message.body = body;
        message.groupId = 0;
        message.oppositeId = uid;
        message.type = type;
        message.speakerName = name;
        message.isOnLine = isOnLine;
        handleIncomingMessage(message);
    }

    /**
     * Queues code 5, which handleMessage passes to MessageStore and then to onMessageSaved on the
     * main thread.
     */
    public void postMessageSave(MessageItem item) {
        Message msg = Message.obtain(handler, 5, item);
        msg.sendToTarget();
    }

    /**
     * Queues code 6; listeners receive it through onMessageUpdated.
     */
    public void postMessageUpdate(MessageItem item) {
        Message.obtain(handler, 6, item).sendToTarget();
    }

    /**
     * Queues code 13, which also updates the session row from the item before calling
     * onMessageMarked.
     */
    public void postMessageMark(MessageItem item) {
        Message.obtain(handler, 13, item).sendToTarget();
    }

    /**
     * Queues code 7; listeners receive it through onMessageRemoved.
     */
    public void postMessageRemove(MessageItem item) {
        Message.obtain(handler, 7, item).sendToTarget();
    }

    /**
     * Each case does its storage work on the main thread and then calls the matching listener
     * method for every registered listener. Returning false lets the Handler's own handleMessage
     * run after this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            	SessionDatabase db = SessionDatabase.getInstance(context);
                ArrayList<SessionItem> sessions = db.getNormalSessions();
                // listeners is null whenever no listener is registered, so every case checks
                // before it loops.
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSessionsRefreshed(sessions);
                    }
                }
                break;
            case 1:
                // Items of type 101 for the page in msg.arg1, 20 per query, are copied into a new
                // list before the listeners receive it.
                ArrayList<MessageItem> items = new ArrayList<MessageItem>();
                items.addAll(MessageStore.getInstance(context).queryList(101,
                        msg.arg1, 20));
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onOneToOneLoaded(items);
                    }
                }
                break;
            case 3:
                ArrayList<MessageItem> groups = new ArrayList<MessageItem>();
                groups.addAll(MessageStore.getInstance(context).queryList(103,
                        msg.arg1, 20));
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onGroupLoaded(groups);
                    }
                }
                break;
            case 2:
                ArrayList<MessageItem> systems = new ArrayList<MessageItem>();
                systems.addAll(MessageStore.getInstance(context).queryList(102,
                        msg.arg1, 20));
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSystemLoaded(systems);
                    }
                }
                break;
            // Deletes the session by id. Type 99 also deletes every highlighted session, and type
            // 94 also clears the clan message table. Listeners are told after this cleanup.
            case 4:
                SessionItem item = (SessionItem) msg.obj;
                SessionDatabase sessionDatabase = SessionDatabase.getInstance(context);
                sessionDatabase.deleteSession(item.mId);
                if (item.mType == 99) {
                    ArrayList<SessionItem> tmp = sessionDatabase
                            .getHighlightedSessions();
                    for (SessionItem sessionItem : tmp) {
                        sessionDatabase.deleteSession(
                                sessionItem.mId);
                    }
                } else if (item.mType == 94) {
                    ClanMsgDbHelper.getInstance(context).deleteAll();
                }
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSessionDeleted(item);
                    }
                }
                break;
            case 7:
                MessageItem messageToRemove = (MessageItem) msg.obj;
                MessageStore.getInstance(context).delete(messageToRemove);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onMessageRemoved(messageToRemove);
                    }
                }
                break;
            case 6:
                MessageItem messageToUpdate = (MessageItem) msg.obj;
                MessageStore.getInstance(context).delete(messageToUpdate);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onMessageUpdated(messageToUpdate);
                    }
                }
                break;
            case 5:
                MessageItem messageToSave = (MessageItem) msg.obj;
                MessageStore.getInstance(context).delete(messageToSave);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onMessageSaved(messageToSave);
                    }
                }
                break;
            // Answers postRefreshSessions, and addSession for type 99, with the current
            // highlighted sessions.
            case 9:
                ArrayList<SessionItem> sessionList = new ArrayList<SessionItem>();
                sessionList.addAll(SessionDatabase.getInstance(context).getHighlightedSessions());
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSessionListLoaded(sessionList);
                    }
                }

                break;
            // Re-enters addSession as a type-99 session whose body is prefixed with the speaker's
            // name. For example, name "A" and body "hi" become "A: hi". Its speakUid is 0 and it
            // is online, so unless the current uid is 0 it also reaches handleIncomingMessage and
            // can notify at once.
            case 8:
                SessionItem hiSession = (SessionItem) msg.obj;
                String body = hiSession.mName + ": " + hiSession.mBody;
                addSession(99, hiSession.mName, hiSession.mUid,
                        hiSession.mTime, body, 0, true, 0);
                break;
            // Unlike code 4, this deletes only the one session, then calls
            // refreshMentionSession(0) before telling listeners.
            case 10:
                SessionItem sessionToClear = (SessionItem) msg.obj;
                SessionDatabase.getInstance(context).deleteSession(sessionToClear.mId);
                SessionDatabase.getInstance(context).refreshMentionSession(0);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSessionCleared(sessionToClear);
                    }
                }
                break;
            case 14:
                ArrayList<MessageItem> notices = new ArrayList<MessageItem>();
                notices.addAll(MessageStore.getInstance(context).queryList(96,
                        msg.arg1, 20));
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onChorusNoticesLoaded(notices);
                    }
                }
                break;
            // Besides the MessageStore call, this updates the session row from the changed item,
            // so the session list reflects the change.
            case 15:
                MessageItem changedMsgItem = (MessageItem) msg.obj;
                MessageStore.getInstance(context).delete(changedMsgItem);
                SessionDatabase.getInstance(context).updateFromMessageItem(changedMsgItem);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onMessageChanged(changedMsgItem);
                    }
                }
                break;
            case 13:
                MessageItem markedMsgItem = (MessageItem) msg.obj;
                MessageStore.getInstance(context).delete(markedMsgItem);
                SessionDatabase.getInstance(context).updateFromMessageItem(markedMsgItem);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onMessageMarked(markedMsgItem);
                    }
                }
                break;
            case 12:
                ArrayList<MessageItem> fans = new ArrayList<MessageItem>();
                fans.addAll(MessageStore.getInstance(context).queryList(97,
                        msg.arg1, 20));
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onFansLoaded(fans);
                    }
                }
                break;
            // Sent by removeSessions once its background work finishes; it carries no data.
            case 11:
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSessionsRemoved();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * A type of 0 queues the delete path (code 4); any other value queues the clear path (code
     * 10).
     */
    public void postSessionChange(int type, SessionItem item) {
        if (type == 0) {
            Message.obtain(handler, 4, item).sendToTarget();
        } else {
            Message.obtain(handler, 10, item).sendToTarget();
        }
    }

    /**
     * The saved notice time defaults to 0 when none is stored. Task id 1 is what onResult checks
     * to recognise this reply.
     */
    public void fetchNotices() {
        long now = AppPrefs.getInstance3().getLong2("key_notice_time", 0L);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "notice.checkNotice");
        params.put("time", now);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl,
                "notice.checkNotice", HttpUtils.HttpMethod.POST, params, this, 1, null);
    }

    /**
     * The page travels in arg1 and arg2 is always 0; code 14 loads type-96 items for
     * onChorusNoticesLoaded.
     */
    public void postLoadChorusNotices(int page) {
        Message.obtain(handler, 14, page, 0).sendToTarget();
    }

    /**
     * Code 1 loads type-101 items for onOneToOneLoaded.
     */
    public void postLoadOneToOne(int page) {
        Message.obtain(handler, 1, page, 0).sendToTarget();
    }

    /**
     * Queues code 2; handleMessage's case 2 answers it.
     */
    public void postLoadGroup(int page) {
        Message.obtain(handler, 2, page, 0).sendToTarget();
    }

    /**
     * Code 9 carries no page; it reloads all highlighted sessions.
     */
    public void postRefreshSessions() {
        handler.sendEmptyMessage(9);
    }

    /**
     * Code 12 loads type-97 items for onFansLoaded.
     */
    public void postLoadFans(int page) {
        Message.obtain(handler, 12, page, 0).sendToTarget();
    }

    /**
     * Queues code 3; handleMessage's case 3 answers it.
     */
    public void postLoadSystem(int page) {
        Message.obtain(handler, 3, page, 0).sendToTarget();
    }

    /**
     * Code 0 reloads the normal sessions for onSessionsRefreshed.
     */
    public void postLoadSessions() {
        handler.sendEmptyMessage(0);
    }

    /**
     * The user-info call runs on the long-task pool, and only after it returns does code 11 reach
     * the main thread to call onSessionsRemoved.
     */
    public void removeSessions(final ArrayList<Integer> uids) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                UserInfoManager.getInstance().getUserInfos(uids);
                handler.sendEmptyMessage(11);
            }
        });
    }

    /**
     * The list is created on first use. contains() uses equals, so adding the same listener twice
     * keeps a single entry and it is called once per event.
     */
    public void addListener(SessionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<SessionManager.SessionListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Must follow an addListener call: with no listener registered, listeners is null and the
     * remove call throws NullPointerException. When the last listener leaves, the list is set back
     * to null, which the checks in handleMessage rely on.
     */
    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
        if (listeners.size() == 0) {
            listeners.clear();
            listeners = null;
        }
    }

    @Override
    public void onResult(int code, String data, int taskId, Object tag) {
        // Only a successful HTTP reply to the fetchNotices request (task 1, code 200) is handled;
        // other replies are ignored.
        if (taskId == 1 && code == 200) {
            try {
                JSONObject root = new JSONObject(data);
                if (ResponseParser.isSuccess(root)) {
                    JSONObject json = ResponseParser.getData(root);
                    // optInt and optLong return 0 for a missing key, so a reply without a count
                    // sends nothing and a missing time stores 0.
                    int count = json.optInt("count");
                    String title = json.optString("title");
                    long time = json.optLong("time");
                    // The time is saved even when the count is 0, so the next fetchNotices asks
                    // only for notices after it.
                    AppPrefs.getInstance3().putLong2("key_notice_time", time);
                    // For a count of 3 the payload is {"unread":3}, sent as a type-95 notice to
                    // the current uid with the reply's title.
                    JSONObject rmsg = new JSONObject();
                    rmsg.put("unread", count);
                    if (count > 0) {
                        ProtoInterface.getInstance().getSender().sendNotice(
                                HSingApplication.getInstance().getUid(),
                                95, title, rmsg.toString());
                    }
                }
            } catch (JSONException e) {
                // A parse error is printed and dropped, and if it happens before the put above,
                // the stored notice time is left unchanged.
                e.printStackTrace();
            }
        }
    }
}
