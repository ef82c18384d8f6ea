/*
 * Turns JSON events from the native chat layer into stored records and listener callbacks, and
 * sends outgoing chat messages. handleServerEvent switches on "method": connection-state events
 * update the app's online flag and notify connection callbacks and message listeners, while
 * incoming messages are routed by "type" to clan, announcement, notice or general storage and then
 * to dispatchMessage. On the outgoing path, createIMMessage builds a message and deliverMessage
 * saves it, sends it to a group or friend, and records failures. Shared state is the listener
 * queues, the sent-id maps and a single pending toast kept until it can be shown.
 */
package com.quavovo.hsing.event;

import JNI.pack.ChatGroupInterface;
import JNI.pack.IMInterface;
import JNI.pack.KMicJNI;
import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.ClanMsgDbHelper;
import com.quavovo.hsing.db.MessageStore;
import com.quavovo.hsing.dialog.CheckinSuccessDialog;
import com.quavovo.hsing.model.Announcement;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.ImToast;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.MediaMessageBody;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.ValidateData;
import com.quavovo.hsing.ui.session.SessionManager;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FailIMManager;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.PendingValidator;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.popwindow.SingerLevelUpgradePopup;
import com.quavovo.hsing.views.popwindow.SingerTitleUpgradePopup;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEventDispatcher {

	/**
	 * Volatile lets the double-checked locking in getInstance publish a fully constructed
	 * dispatcher to other threads.
	 */
	private static volatile IMEventDispatcher instance;

	/**
	 * Creates the shared dispatcher lazily; the second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static IMEventDispatcher getInstance()
	{
		if(instance == null)
		{
			synchronized(IMEventDispatcher.class)
			{
				if(instance == null)
				{
					instance = new IMEventDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Concurrent queues let listeners be added or removed while another thread is iterating them
	 * in a dispatch loop, without ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<MessageListener> messageListeners = new ConcurrentLinkedQueue<>();
	private ConcurrentLinkedQueue<ChatStateListener> chatListeners = new ConcurrentLinkedQueue<>();
	private ConcurrentLinkedQueue<CommandListener> commandListeners = new ConcurrentLinkedQueue<>();
	/**
	 * Connection callbacks get a non-null PkSlotKey when chat connects and null when it closes, so
	 * a null argument means disconnected.
	 */
	private ConcurrentLinkedQueue<ResponseCallback> connectionListeners = new ConcurrentLinkedQueue<>();
	/**
	 * Created on first use in dispatchMessage and bound to the main looper.
	 */
	private Handler handler;
	/**
	 * Maps the id returned by the native sender to the local database row id of the message;
	 * created lazily and unsynchronized.
	 */
	private HashMap<Integer, Long> friendSentIds;
	private HashMap<Integer, Long> groupSentIds;
	/**
	 * Holds only the latest toast that showToast could not display; a newer one replaces it.
	 */
	private ImToast pendingToast = null;
	
	/**
	 * Removing before adding keeps each listener in the queue at most once and moves a re-added
	 * one to the tail, so it is notified last; null is ignored.
	 */
	public void addMessageListener(MessageListener listener)
	{
		if(listener == null)
		{
			return;
		}
		messageListeners.remove(listener);
		messageListeners.add(listener);
	}
	
	public void removeMessageListener(MessageListener listener)
	{
		messageListeners.remove(listener);
	}
	
	public void addChatListener(ChatStateListener listener)
	{
		if(listener == null)
		{
			return;
		}
		chatListeners.remove(listener);
		chatListeners.add(listener);
	}
	
	public void removeChatListener(ChatStateListener listener)
	{
		chatListeners.remove(listener);
	}
	
	/**
	 * Listeners run synchronously on the calling thread.
	 */
	public void notifyGroupChanged(boolean join, long msgId, int newRoomId)
	{
		if (chatListeners != null)
		{
			for(ChatStateListener listener : chatListeners)
			{
				listener.onGroupChanged(join, msgId, newRoomId);
			}
		}
	}
	
	public ImToast getPendingToast() {
		return pendingToast;
	}
	
	/**
	 * Marks chat offline before deciding on relogin, and notifies every connection callback with
	 * null whether or not a relogin was started.
	 */
	public void onChatClosed() {
		HSingApplication.getInstance().setChatOnline(false);
		// 连接断开了.只有一种情况需要重连(状态为链接上了)
		if(HSingApplication.getInstance().loginState == 1) {
			LogUtil.info("IMEventDispatcher", "chat close, link broken.");
			// 重连
			ProtoInterface pi = ProtoInterface.getInstance();
			if (pi != null)
			{
				LogUtil.info("IMEventDispatcher", "ready to relogin.");
				pi.relogin();
			}
		} else {
			LogUtil.info("IMEventDispatcher", "chat close, logout.");
		}
		for(ResponseCallback connection :connectionListeners)
		{
			connection.onResponse(null);
		}
	}

	/**
	 * The "method" field selects the event: 1 connection state, 2 incoming message, 3 ignored, 4
	 * content command. A missing key or malformed JSON raises JSONException, which is only logged,
	 * so the event is dropped; an unknown method or sub_type throws RuntimeException, which is not
	 * caught here and reaches the caller.
	 */
	public void handleServerEvent(JSONObject arg) {
		LogUtil.info("IMEventDispatcher", "===============" + arg);
		try {
			int method = arg.getInt("method");
			switch (method) {
			// chat 状态
				case 1: {
					int status = arg.getInt("sub_type");
					// On connect, the own nick is sent to the native layer as {"name": nick},
					// callbacks are told about the connection, and then queued failed messages are
					// resent.
					if (status == 1) {
						HSingApplication.getInstance().setChatOnline(true);
						JSONObject jo = new JSONObject();
						jo.put("name", UserInfoManager.getInstance().getUserInfo().nick);
						IMInterface.setMyName(jo.toString());
						for(ResponseCallback connection :connectionListeners)
						{
							connection.onResponse(new PkSlotKey());
						}
						FailIMManager.getInstance().resendFailedMessages();
					} else if (status == 0) {
						onChatClosed();
					} else {
						throw new RuntimeException("subtype is not defined");
					}
					// Runs for sub_type 1 and 0 alike, after their own handling; it is skipped
					// when an unknown sub_type throws.
					notifyMessageListeners(status);
					break;
				}
				// im消息类型
				case 2:
					if (arg == null || !arg.has("type")) {
						break;
					}
					// A missing sub_type defaults to 0 and so counts as online; e.g. sub_type 2
					// gives true, sub_type 1 gives false.
					int msgType = 0;
					if (arg.has("sub_type")) {
						msgType = arg.getInt("sub_type");
					}
					boolean isOnLine = msgType == 0 || msgType == 2;
					int type = arg.getInt("type");
					IMMessageManager imMessageManager = new IMMessageManager(HSingApplication.getInstance());
					switch (type) {
						case 94: {
							dispatchClanMessage(arg, isOnLine);
							break;
						}
						case 95: {
							dispatchAnnouncement(arg, isOnLine);
							break;
						}
						// These six types share the notice path, which stores a MessageItem
						// instead of an IMMessage.
						case 96:
						case 97:
						case 101:
						case 102:
						case 103:
						case 106:
							dispatchNoticeMessage(arg, isOnLine);
							break;
						default: {
							if (arg != null){
								LogUtil.info("IMEventDispatcher", "chat immessage " + arg.toString());
							}
							// A null parse result is replaced by an empty IMMessage, so the event
							// is still stored and dispatched; fixed read and status values are set
							// before storage.
							IMMessage msg = imMessageManager.parseMessage(arg);
							if (msg == null) {
								msg = new IMMessage();
							}
							msg.read = 2;
							msg.status = 2;
							msg.isOnLine = isOnLine;
							handleIncomingMessage(msg);
						}
					}

					break;
				// chat command
				case 3:
					break;
				// Forwards only payloads whose "conntent" string parses as JSON with type 202, and
				// passes the raw string on; a "conntent" that is not valid JSON raises
				// JSONException and the event is dropped.
				case 4:
					if(arg.has("conntent")){
						String conntent = arg.getString("conntent");
						JSONObject conntentMsg = new JSONObject(conntent);
						if(conntentMsg.has("type") && conntentMsg.getInt("type") == 202){
							dispatchConntentCommand(arg);
						}
					}
					break;
				default:
					throw new RuntimeException("xx");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Messages from blocked senders are dropped before storage. Saving happens before dispatch, so
	 * the message is already in the database when listeners are called.
	 */
	private void handleIncomingMessage(IMMessage msg) {
		if(RelationManager.getInstance().isBlack(msg.oppositeId)) {
			return;
		}
		if(msg.type == 63) {
			AppPrefs.getInstance().putBoolean("key_avatar_my_closet_new_first", false);// 收到新的，设置标志
		}

		// Re-serializes the media body with a null path, so the stored info for types 107 and 108
		// carries no path value.
		if (msg.type == 108 || msg.type == 107)
		{
			MediaMessageBody body = new MediaMessageBody();
			body.parse(msg.info);
			body.setPath(null);
			msg.info = body.toJson(false);
		}
		// 存入数据库
		IMMessageManager imMessageManager = new IMMessageManager(HSingApplication.getInstance());
		imMessageManager.saveMessage(msg, false, false);
		// 分发出去
		dispatchMessage(msg);
	}
	
	/**
	 * A msg_status of -1 picks a default of 6 when type is non-zero and 7 when it is zero; any
	 * other value is passed through (type 5 with -1 gives 6). The timestamp is the current time,
	 * the sender id is the own uid, and info is replaced by temp, which must not be null.
	 */
	public IMMessage createIMMessage(int oppositeId, int type, int info_type, int sub_type,
									 String msg, long dur, String speakerName, String oppositeName,
									 JSONObject temp, int msg_status) {
		long startTime = System.currentTimeMillis();
		IMMessageManager imMessageManager = new IMMessageManager(HSingApplication.getInstance());
		IMMessage imMessage;
		if(type != 0) {
			imMessage = imMessageManager.createMessage(type, info_type,
					HSingApplication.getInstance().getUid(),
					msg_status == -1 ? 6 : msg_status, sub_type, msg, dur, startTime, speakerName);
		}
		else {
			imMessage = imMessageManager.createMessage(type, info_type,
					HSingApplication.getInstance().getUid(),
					msg_status == -1 ? 7 : msg_status, sub_type, msg, dur, startTime, speakerName);
		}

		imMessage.SentMsgId = HSingApplication.getInstance().getUid();
		imMessage.read = 1;
		imMessage.info = temp.toString();
		imMessage.oppositeName = oppositeName;

		return imMessage;
	}
	
	/**
	 * Listeners run synchronously on the caller's thread; the toast is posted to the main looper
	 * because showToast creates views.
	 */
	public void dispatchMessage(IMMessage msg) {
		for(MessageListener listener : messageListeners)
		{
			if(listener != null)
			{
				listener.onReceiveMessage(msg);
			}
		}
		if(handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(msg.toast != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					showToast(msg.toast, false);
				}
			});
		}
	}
	
	/**
	 * Unless forced, a toast is held as pending while the current mic item is the user's own, or
	 * while there is no live top activity or the app is in the background; a BadTokenException
	 * also leaves it pending. Type 0 shows a check-in dialog with "+num"; otherwise lv_type 0
	 * picks the title popup and anything else the level popup.
	 */
	public void showToast(final ImToast toast, boolean forceDisplay) {
		if (toast == null) {
			return ;
		}
		KMicItem myItem = KMicJNI.getCurrentMicItem();
		if(!forceDisplay && myItem != null && myItem.isMyMic())
		{
			pendingToast = toast;
			return ;
		}
		final Activity act = ActivityLauncher.getTopActivity();
		if (act == null || act.isFinishing() || !HSingApplication.getInstance().isAppForeground()){
			pendingToast = toast;
			return ;
		}
		pendingToast = null;
		try {
			if(toast.getType() == 0) {
				CheckinSuccessDialog dlg = new CheckinSuccessDialog(act);
				dlg.showMessage("+" + toast.getNum(), toast.getTitle());
			} else {
				if(toast.getLv_type() == 0) {
					SingerTitleUpgradePopup menu1 = new SingerTitleUpgradePopup(act);
					menu1.setUpgradeData(toast.getNum(), toast.getFrom(), toast.getTo());
					menu1.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				} else {
					SingerLevelUpgradePopup menu = new SingerLevelUpgradePopup(act);
					menu.setUpgradeData(toast.getNum(), toast.getFrom(), toast.getTo());
					menu.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
			pendingToast = toast;
		}
	}
	
	/**
	 * Shows a "send" toast, builds the message with the default status and delivers it with
	 * validation on and moveLast off.
	 */
	public void sendMessage(int oppositeId, int type, int info_type, int sub_type,
							String msg, long dur, String speakerName, String oppositeName, JSONObject temp) {
		ReportUtil.showToast(ResourceHelper.getInstance().getString(R.string.send));

		IMMessage imMessage = createIMMessage(oppositeId, type, info_type, sub_type, msg, dur, speakerName, oppositeName, temp, -1);
		deliverMessage(imMessage, temp, true, false);
	}
	
	/**
	 * Sends a message of the given type straight to a user (a notice such as "X follows you"),
	 * without storing a local copy; returns the sent id, or 0 while offline.
	 */
	public int sendMessage(int toUid, int type, String body, String extra) {
		return ProtoInterface.getInstance().getMessageSender().send(toUid, type, body, extra);
	}

	/**
	 * When validate is true and the pending validator matches "chat", the message goes to the
	 * validator and nothing is saved, sent or dispatched now. Otherwise the speaker name is
	 * written into temp as "name", the message is saved and sent if chat is online, or marked
	 * failed and queued if offline; either way it is dispatched at the end.
	 */
	public void deliverMessage(final IMMessage imMessage, JSONObject temp, boolean validate, boolean moveLast) {
		if(validate && PendingValidator.Companion.getInstance().matchesAction("chat")) {
			PendingValidator.Companion.getInstance().queryValidate("chat", new ValidateData.ValidateChat(imMessage, temp));
			return ;
		}
		try {
			temp.put("name", imMessage.speakerName);
		}
		catch (JSONException e) {
			LogUtil.debug("IMEventDispatcher", "send im message , body jon package error" + imMessage.toString());
			e.printStackTrace();
		}
		if (HSingApplication.getInstance().isChatOnline()) {
			IMMessageManager imMessageManager = new IMMessageManager(HSingApplication.getInstance());
			long msgId = imMessageManager.saveMessage(imMessage, true, moveLast);
			imMessage._id = msgId;
			if(imMessage.isGroupChat()) {
				LogUtil.info("IMEventDispatcher", "send group text");
				LogUtil.debug("IMEventDispatcher", "---------jdoe----------" + imMessage.toString());
				// Group sends use the fixed type 35 whatever imMessage.type is; the id is recorded
				// before the check, and only -1 counts as failure.
				int sentId = ChatGroupInterface.speekInGroup(imMessage.groupId,
						35,
						imMessage.body,
						temp.toString());
				LogUtil.debug("IMEventDispatcher", "group send " + imMessage.toString() + ", sentid=" + sentId);
				recordGroupSentId(sentId, msgId);
				if(sentId == -1) {
					markMessageFailed(imMessage, false);
				}
			}
			else {
				LogUtil.info("IMEventDispatcher", "send friend text");
				// 发送出去
				int sendId = ProtoInterface.getInstance().getMessageSender().send(
						imMessage.oppositeId,
						imMessage.type,
						imMessage.body,
						temp.toString());
				LogUtil.debug("IMEventDispatcher", "send " + imMessage.toString() + ", sentid=" + sendId);
				recordFriendSentId(sendId, imMessage._id);
				if(sendId <= 0) {
					markMessageFailed(imMessage, false);
					ReportUtil.showToast(ResourceHelper.getInstance().getString(R.string.send_fail) + "-101");
					FailIMManager.getInstance().addFailedMessage(imMessage, temp.toString());// 添加到失败列表中
				}
			}
		} else {
			LogUtil.debug("IMEventDispatcher", "link broken, no send.");
			ProtoInterface.getInstance().reconnect();
			// Passes true because the message was not saved in this branch, so markMessageFailed
			// saves it in full instead of only updating its status.
			markMessageFailed(imMessage, true);
			ReportUtil.showToast(ResourceHelper.getInstance().getString(R.string.send_fail) + "-101");
			FailIMManager.getInstance().addFailedMessage(imMessage, temp.toString());// 添加到失败列表中
		}
		dispatchMessage(imMessage);
	}
	
	/**
	 * A non-positive result starts a reconnect; the result is returned unchanged.
	 */
	public int sendIMCommand(int session, int command, String data, String option) {
		int sent = IMInterface.sendCommand(session, command, data, option);
		if(sent <= 0) {
			ProtoInterface.getInstance().reconnect();
		}
		return sent;
	}
	
	/**
	 * Returns 0 when no mapping was recorded or the map was never created.
	 */
	public long getLocalMessageId(int friendId) {
		if(friendSentIds != null) {
			Long msgId = friendSentIds.get(friendId);
			if(msgId != null) {
				return msgId.longValue();
			}
		}
		return 0;
	}
	
	public void recordFriendSentId(int sentId, long localId) {
		if(friendSentIds == null) {
			friendSentIds = new HashMap<>();
		}
		friendSentIds.put(sentId, localId);
	}
	
	public void removeFriendSentId(int sentId) {
		if(friendSentIds != null) {
			friendSentIds.remove(sentId);
		}
	}
	
	private void recordGroupSentId(int sentId, long localId) {
		if(groupSentIds == null) {
			groupSentIds = new HashMap<>();
		}
		groupSentIds.put(sentId, localId);
	}
	
	/**
	 * With setStatus the whole message is saved with status 6; without it only the status of the
	 * existing row _id is updated, so that row must already exist.
	 */
	private void markMessageFailed(IMMessage imMessage, boolean setStatus)
	{
		IMMessageManager imMessageManager = new IMMessageManager(HSingApplication.getInstance());
		imMessage.status = 6;
		if(setStatus)
		{
			imMessageManager.saveMessage(imMessage, true, false);
		}
		else
		{
			imMessageManager.updateMessageStatus(imMessage._id, 6);
		}
	}
	
	/**
	 * 通知所有的消息监听器聊天状态的变化
	 */
	private void notifyMessageListeners(int status)
	{
		for(MessageListener listener : messageListeners)
		{
			if(listener != null)
			{
				listener.onChatStateChanged(status);
			}
		}
	}
	
	/**
	 * Stores the clan item in its own table, then adds a session entry built from it, passing
	 * isOnLine through.
	 */
	private void dispatchClanMessage(JSONObject arg, boolean isOnLine)
	{
		ClanMsgItem clanMsg = ClanMsgItem.parseFromJson(arg);
		ClanMsgDbHelper clanDbHelper = ClanMsgDbHelper.getInstance(HSingApplication.getInstance());
		clanDbHelper.saveItem(clanMsg);
		SessionManager.getInstance(HSingApplication.getInstance()).addSession(clanMsg.mType, clanMsg.mName, clanMsg.mUid, clanMsg.mTime, clanMsg.mBody, 0, isOnLine, 0);
	}

	/**
	 * Announcements are not stored separately; only a session entry is added, with uid 0 and the
	 * announcement's unread count.
	 */
	private void dispatchAnnouncement(JSONObject arg, boolean isOnLine) {
		Announcement announcement = Announcement.parseFromJson(arg);
		SessionManager.getInstance(HSingApplication.getInstance())
				.addSession(announcement.mType,
						announcement.mName,
						0,
						announcement.mTime,
						announcement.mBody,
						0,
						isOnLine, announcement.mUnread);
	}
	
	private void dispatchCommand(String message) {
		for(CommandListener listener : commandListeners)
		{
			if(listener != null)
			{
				listener.onCommand(message);
			}
		}
	}
	
	/**
	 * Every notice is inserted into the message store and gets a session entry. For sub-type 1033
	 * the song name is appended to the body through the quotes_s string, using Locale.US. Sub-type
	 * 1032 also requests relation list type 3.
	 */
	private void dispatchNoticeMessage(JSONObject arg, boolean isOnLine)
	{
		MessageItem messageItem = MessageItem.parseNoticeItemFromJson(arg);
		MessageStore msgHandler = MessageStore.getInstance(HSingApplication.getInstance());
		msgHandler.insert(messageItem);
		if(messageItem.mSubType == 1033) {
			SessionManager.getInstance(HSingApplication.getInstance()).addSession(messageItem.mType, messageItem.mName,
							messageItem.mUid, messageItem.mTime, messageItem.mBody + String.format(Locale.US, HSingApplication.getResString(R.string.quotes_s), messageItem.mSong), 0, isOnLine, 0);
		}
		else {
			SessionManager.getInstance(HSingApplication.getInstance()).addSession(messageItem.mType, messageItem.mName,
							messageItem.mUid, messageItem.mTime, messageItem.mBody, 0, isOnLine, 0);
		}
		if(messageItem.mSubType == 1032)
		{
			RelationManager.getInstance().requestListByType(3);
		}
	}
	
	/**
	 * Reads the "conntent" string again and hands it to every command listener on the calling
	 * thread.
	 */
	private void dispatchConntentCommand(JSONObject arg) {
		String command;
		try {
			command = arg.getString("conntent");
			dispatchCommand(command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
