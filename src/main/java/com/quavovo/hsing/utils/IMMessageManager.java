/*
 * Moves chat messages between JSON payloads, the IMMessageDbHelper store, the session list and the
 * event bus. parseMessage and createMessage build IMMessage objects. saveMessage inserts one and,
 * on success, refreshes the matching session through notifySession. loadHistory reads a page from
 * the store on a pool thread, interleaves date divider rows and posts the result as an EventBus
 * message. Instance methods use the context given to the constructor, while the static loadHistory
 * uses the application context.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.ImToast;
import com.quavovo.hsing.ui.session.SessionManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageManager {
    private Context context;

    /**
     * Filled lazily by getMessageStore. Only getUnreadCount goes through this cache; the other
     * methods call IMMessageDbHelper.getInstance each time.
     */
    private IMMessageDbHelper messageStore;

    public IMMessageManager(Context context) {
        this.context = context;
    }

    private IMMessageDbHelper getMessageStore() {
        if (messageStore == null) messageStore = IMMessageDbHelper.getInstance(context);
        return messageStore;
    }

    /**
     * Maps one message onto SessionManager.addSession. The session type comes from message.type,
     * and the name comes from oppositeName for outgoing messages and speakerName for incoming
     * ones. relation is always passed as 0.
     */
    private void notifySession(IMMessage message, boolean outgoing) {
        int sessionType = message.type;
        String sessionName = "";
        if (outgoing)
            sessionName = message.oppositeName;
        else
            sessionName = message.speakerName;
        int sessionId = message.oppositeId;
        String lastMsg;
        long lastMsg_time = message.timestamp;
        // 107: photo message, 108: video message
        if (sessionType == 107)
            lastMsg = HSingApplication.getResString(R.string.im_photo);
        else if (sessionType == 108)
            lastMsg = HSingApplication.getResString(R.string.im_video);
        else lastMsg = message.displayBody();

        int userId = message.speakerId;
        boolean isOnline = message.isOnLine;
        int relation = 0;

        SessionManager.getInstance(context).addSession(
                sessionType, sessionName, sessionId, lastMsg_time, lastMsg,
                userId, isOnline, relation
        );
    }

    public static void loadHistory(int sessionType, int oppositeType, long beforeTime, boolean isFirstLoad) {
        // Runs on ThreadPoolManager's short executor and posts an EventMessage that is either
        // loaded with a list when the store returns rows, or marked empty otherwise. sessionType
        // becomes the constructor argument and oppositeType the targetId.
        ThreadPoolManager.getInstance().executeShort(new Runnable() {

            @Override
            public void run() {
                EventBus.EventMessage eventBusMessage = new EventBus.EventMessage(sessionType);
                eventBusMessage.targetId = oppositeType;

                ArrayList<IMMessage> payload = new ArrayList<>();
                // Asks the store for up to 20 messages before beforeTime, filled into payload, and
                // keeps the returned long as the event's count.
                long unreadCount = IMMessageDbHelper.getInstance(HSingApplication.getContext()).queryMessages(0, oppositeType,
                        20, beforeTime, payload);

                ArrayList<IMMessage> history = new ArrayList<IMMessage>();
                if (payload.size() > 0) {
                    // Walking payload backwards and prepending each item keeps history in
                    // payload's order. Example: payload timestamps 0 and 600000 ms. Index 1 goes
                    // in first. At index 0 the gap 600000 - 0 reaches the threshold, so a divider
                    // dated 600000 is placed between the two messages.
                    for (int i = payload.size() - 1; i >= 0; i--) {
                        IMMessage item = payload.get(i);

                        // Set item view type.
                        item.setItemViewType();
                        // insert a time divider when two messages are at least ten minutes apart
                        if (history.size() > 0) {
                            // history.get(0) is always the last real message added, because any
                            // divider is inserted before that item is prepended. A negative gap
                            // never adds a divider.
                            IMMessage previousItem = history.get(0);
                            if ((previousItem.timestamp - item.timestamp) >= (10 * 60 * 1000)) {
                                IMMessage dateItem = new IMMessage();
                                // View type 6 marks a divider row whose body holds the formatted
                                // date.
                                dateItem.mItemViewType = 6;
                                dateItem.body = TimeFormatUtil.formatSmartDate(HSingApplication.getContext(), previousItem.timestamp);

                                history.add(0, dateItem);
                            }
                        }

                        history.add(0, item);
                    }

                    // A divider for the first message heads every non-empty page, so the example
                    // ends as [divider, 0, divider, 600000].
                    IMMessage dateItem = new IMMessage();
                    dateItem.mItemViewType = 6;
                    dateItem.body = TimeFormatUtil.formatSmartDate(HSingApplication.getContext(), history.get(0).timestamp);

                    history.add(0, dateItem);

                    eventBusMessage.loaded = true;
                    eventBusMessage.list = history;
                    eventBusMessage.count = (int) unreadCount;
                } else {
                    eventBusMessage.empty = true;
                }

                // On the first load the post is delayed by 500 ms on the worker thread. An
                // interrupt is only printed, and the post then goes out at once.
                if (isFirstLoad) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                EventBus.getInstance().post(eventBusMessage);
            }
        });
    }

    /**
     * Passes dialogId to IMMessageDbHelper.deleteById and returns its int result, or returns 0
     * when getInstance gives null.
     */
    public int countMessages(long dialogId) {
        IMMessageDbHelper mMessageManager = IMMessageDbHelper.getInstance(context);
        if (null != mMessageManager) {
            return mMessageManager.deleteById(dialogId);
        }
        return 0;
    }

    /**
     * Returns 0 without touching the session list for a null message or when insert returns 0.
     * Otherwise it writes the new row id into message._id before notifySession and returns that
     * id. incrIndex is handed to insert unchanged.
     */
    public long saveMessage(IMMessage message, boolean outgoing, boolean incrIndex) {
        if (message == null)
            return 0;

        long _id = IMMessageDbHelper.getInstance(context).insert(message, incrIndex);
        if (_id == 0)
            return 0;

        message._id = _id;

        notifySession(message, outgoing);

        return _id;
    }

    /** Sets the stored message's status (e.g. 6 when sending failed); returns the rows changed. */
    public int updateMessageStatus(long id, int status) {
        return IMMessageDbHelper.getInstance(context).updateStatus(id, status);
    }

    public IMMessage createMessage(int sessionType, int oppositeId, int speakerId, int read,
                                   int type, String text, long mid, long timestamp, String name) {
        // The read argument is stored as status, and a read of 2 also sets the read field to 2.
        // sessionType goes into groupId and mid into fileTag, and a timestamp of 0 is replaced by
        // the current time.
        IMMessage msg = new IMMessage();
        msg.groupId = sessionType;
        msg.oppositeId = oppositeId;
        msg.speakerId = speakerId;
        msg.type = type;
        msg.status = read;
        msg.body = text;
        msg.fileTag = mid;
        msg.speakerName = name;
        msg.timestamp = (timestamp == 0) ? System.currentTimeMillis() : timestamp;
        if (read == 2)
            msg.read = 2;

        return msg;
    }

    public IMMessage parseMessage(JSONObject json) {
        if (json == null)
            return null;

        // Every top-level key is optional and defaults to 0 or an empty string. Any of the
        // following throws JSONException, which is logged and turns the result into null: a uid,
        // type or timestamp that cannot be read as a number, an info string that is not a JSON
        // object, or a toast that is not an object.
        try {
            int uid = 0;
            if (json.has("uid"))
                uid = json.getInt("uid");
            // The top-level name ends up in the number field, not in the speaker name.
            String number = "";
            if (json.has("name"))
                number = json.getString("name");
            int type = 0;
            if (json.has("type"))
                type = json.getInt("type");
            long timestamp = 0;
            if (json.has("timestamp"))
                timestamp = json.getLong("timestamp");
            String body = "";
            if (json.has("body"))
                body = json.getString("body");
            String info = "";
            String name = "";
            int vipSubType = 0;
            int emojiId = 0;
            int trueLoveSubType = 0;
            ImToast toast = null;
            JSONObject jsonInfo = null;

            if (json.has("info")) {
                info = json.getString("info");
                jsonInfo = new JSONObject(info);

                // The speaker name falls back in order: info.name, then info.user.nick, then
                // info.clan.name. optString gives an empty string for a missing key, so the name
                // can still end up empty.
                if (jsonInfo.has("name")) {
                    name = jsonInfo.getString("name");
                } else {
                    name = "";
                }
                if (name.isEmpty()) {
                    JSONObject userObj = jsonInfo.optJSONObject("user");
                    if (userObj != null) {
                        name = userObj.optString("nick");
                    }
                }
                if (name.isEmpty()) {
                    JSONObject clanObj = jsonInfo.optJSONObject("clan");
                    if (clanObj != null) {
                        name = clanObj.optString("name");
                    }
                }
                // optInt leaves subType and emoji_id at 0 when they are absent.
                vipSubType = jsonInfo.optInt("subType");
                emojiId = jsonInfo.optInt("emoji_id");
                if (jsonInfo.has("trueLoveSubType")) {
                    trueLoveSubType = jsonInfo.optInt("trueLoveSubType");
                }
            }

            if (null != jsonInfo) {
                if (jsonInfo.has("toast")) {
                    // The toast object is serialized back to a string and mapped onto ImToast by
                    // Gson. Without a toast key, toast stays null.
                    Gson converter = new Gson();
                    String toastStr = jsonInfo.getJSONObject("toast").toString();
                    toast = converter.fromJson(toastStr, ImToast.class);
                }
            }

            IMMessage f_msg = null;
            f_msg = new IMMessage();
            // uid fills both the opposite and the speaker id.
            f_msg.oppositeId = uid;
            f_msg.speakerId = uid;
            f_msg.number = number;
            f_msg.info = info;
            f_msg.speakerName = name;
            f_msg.vipSubType = vipSubType;
            f_msg.mTrueLoveSubType = trueLoveSubType;
            f_msg.type = type;
            f_msg.timestamp = (timestamp == 0) ? System.currentTimeMillis() : timestamp;
            f_msg.emojiId = emojiId;
            f_msg.toast = toast;

            // For types that isGroupCommand (the chat types this version shows) rejects, the received body is replaced by a localized
            // notice.
            if (CommandCodes.isGroupCommand(f_msg.type)) {
                f_msg.body = body;
            } else {
                f_msg.body = ResourceHelper.getInstance().getString(R.string.version_too_low_to_immessage);
            }

            return f_msg;
        } catch (JSONException e) {
            LogUtil.logWarn("IMMessageManager", "Error in parser json to immessage.");
            e.printStackTrace();

            return null;
        }
    }

    public int getUnreadCount(long uid, int type) {
        // Forwards uid and type to the cached store's updateStatus and returns its int result.
        return getMessageStore().updateStatus(uid, type);
    }

}
