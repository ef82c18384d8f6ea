/*
 * Keeps a room's chat list. addMessage strips some invisible characters, drops empty subtype 6
 * items and merges repeated gifts from one session, and refreshList then either scrolls to the
 * bottom or counts unread messages, depending on whether the user has scrolled away. refreshList
 * uses the adapter that bindViews creates, so bindViews has to run first. Outgoing text with a
 * session id is queued as well, and a timer sends it again through RoomRouter unless removeSession
 * drops it within about three seconds; release cancels that timer.
 */
package com.quavovo.hsing.utils;

import JNI.pack.RoomRouter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RoomMsgAdapter;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomSessionItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.KRoomEnterTextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 房间消息操作类
 */
public class RoomMessageHelper implements View.OnClickListener{
	
	private KRoomEnterTextView enterTextView;
	private ListView listView;
	private TextView unreadTipView;
	
	private BaseAdapter adapter;
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * Capped through setCapacity(101) in the constructor.
	 */
	private CappedList<MsgItem> messageList;
	
	/**
	 * Reset to 0 whenever the list reaches the bottom, and shown as 99+ once it passes 99.
	 */
	private int unreadCount = 0;
	/**
	 * True while the last row is out of view; refreshList then shows the unread tip instead of
	 * scrolling.
	 */
	private boolean scrolledAway = false;
	
	private KRoomDialogManager listener;
	
	/**
	 * Every access is wrapped in synchronized on this list, because the timer thread and the
	 * calling thread both change it.
	 */
	private ArrayList<KRoomSessionItem> sessionItems;
	private Timer timer;
	
	public RoomMessageHelper(KRoomDialogManager listener) {
		this.listener = listener;
		messageList = new CappedList<>();
		messageList.setCapacity(101);

		sessionItems = new ArrayList<>();
		timer = new Timer();
		// Every 3000 ms, starting at once, resends each queued item that is at least 3000 ms old
		// and removes it, so an item is sent a second time 3 to 6 seconds after sendMessage.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (sessionItems) {
				// Iterates over a clone so that removing from the real list inside the loop does
				// not disturb the iteration.
				for (KRoomSessionItem item : (ArrayList<KRoomSessionItem>)sessionItems.clone()) {
					if (System.currentTimeMillis() - item.getTime() >= 3000) {
						RoomRouter.sendText(item.getRepeatUid(), item.getContent(), item.getSessionId());
						sessionItems.remove(item);
					}
				}
				}
			}
		}, 0, 3000);
	}	

	private void setupListAdapter(){
		if (scrollListener == null) {
		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					scrolledAway = false;
					unreadCount = 0;
					unreadTipView.setVisibility(View.GONE);
				} else {
					scrolledAway = true;
				}
			}
		};
		}
		// A new adapter is built on each call over the same messageList, so binding new views
		// keeps the existing history.
		adapter = new RoomMsgAdapter(HSingApplication.getContext(), messageList);
		listView.setAdapter((RoomMsgAdapter)adapter);
		listView.setOnScrollListener(scrollListener);
	}
	
	private void showUnreadTip() {
		// The count is incremented before formatting, so the 100th unread message shows 99+.
		String unreadStr = String.valueOf(++unreadCount);
		if (unreadCount > 99) {
			unreadStr = "99+";
		}
		unreadTipView.setVisibility(View.VISIBLE);
		unreadTipView.setText(String.format(Locale.US, 
				ResourceHelper.getInstance().getString(R.string.new_message_unread), unreadStr));
	}
	
	private void scrollToBottom(){
		unreadCount = 0;
		unreadTipView.setVisibility(View.GONE);
		listView.smoothScrollToPosition(listView.getCount() - 1);
	}

    public void clear(){
		messageList.clear();
    }

	public void bindViews(ViewGroup view){
		// 初始化视图
		unreadTipView = view.findViewById(com.km.wekara.R.id.new_msg_tv);

		unreadTipView.setOnClickListener(this);
		listView = view.findViewById(R.id.listview);
		// Replaces any earlier listener; it only reacts after a touch scroll or fling state has
		// been reported and before the idle state.
		scrollListener = new AbsListView.OnScrollListener() {

			private boolean scrolling;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrolling = false;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					scrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				if (!scrolling) {
					return;
				}

				KMicItem myMic = KRoomHandler.getInstance().getCurrentMic();
				// While the current user's mic is in live show mode, scrolling the chat list
				// leaves scrolledAway and the unread count unchanged.
				if(view == listView && myMic != null && myMic.isLiveShow()){
					return;
				}
				
				// Reaching the last row counts as being back at the bottom; for example, first 40
				// plus visible 10 equal to total 50 clears the unread tip.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					scrolledAway = false;
					unreadCount = 0;
					unreadTipView.setVisibility(View.GONE);
				} else {
					scrolledAway = true;
				}
			}
		};
		enterTextView = view.findViewById(R.id.kroom_enter_tv);
		setupListAdapter();
	}

	public void hideUnreadTip(boolean scroll){
		if(scroll && unreadTipView != null) {
			unreadTipView.setVisibility(View.GONE);
		}
	}

	public void release(){
		synchronized (sessionItems) { sessionItems.clear(); }
		timer.cancel();
		timer.purge();
	}


    /**
     * 添加文字消息
     *
     * @param item 文字消息对象
     */
    public void addMessage(MsgItem item) {
	    if (item.content != null) {
		    // Removes the left-to-right mark, the right-to-left override, the ideographic space
		    // and the em space; the patterns are regex escapes, so each matches its single code
		    // point.
		    item.content = item.content.replaceAll("\\u200E", "").replaceAll("\\u202E", "");
		    item.content = item.content.replaceAll("\\u3000", "").replaceAll("\\u2003", "");
	    }

	    //类型6且内容为空时不显示
	    if (item.getSubType() == 6 &&
		    TextUtils.isEmpty(item.content)) {
		    return;
	    }

	    //将同一个session的礼物合并
		boolean isAdd = true;
	    // A giftSession of "1" or an empty one never merges. The search runs from newest to
	    // oldest, stops at the first subtype 5 item with the same session and sender, increments
	    // its count and rebuilds its text with that count.
	    if (item.getSubType() == 5 && 
	    		!TextUtils.isEmpty(item.giftSession) && 
	    		!"1".equals(item.giftSession)) {
		    for (int index = messageList.size() - 1; index >= 0; index--) {
			    MsgItem msgItem = messageList.get(index);
			    if (msgItem.subType == 5) {
			    	String giftSession = msgItem.giftSession;
			    	int uid = msgItem.fromUser.getUid();
			    	if(item.giftSession.equals(giftSession) 
			    			&& item.fromUser.getUid() == uid) {
					    isAdd = false;
			    		msgItem.giftNum++;
			    		msgItem.content = String.format(
							    Locale.US,
							    ResourceHelper.getInstance().getString(R.string.send_gift_to),
							    item.fromUser.getName(),
							    item.toUser.getName(),
							    item.giftName,
							    msgItem.giftNum);
			    		break;
			    	}
			    }
		    }
	    }
	    if(isAdd) {
	    	messageList.add(item);
	    }
	    // A merged gift still refreshes the adapter but passes false, so the list neither scrolls
	    // nor counts it as unread.
	    refreshList(isAdd);
    }

    public void onUserEnterRoom(KRoomUserInfo info, boolean vipTip){
		// Only VIP arrivals feed the enter banner, but every arrival adds a subtype 8 line to the
		// list.
		updateEnterInfo(info, vipTip);
		String enter = ResourceHelper.getInstance().getString(R.string.who_enter_room);
	    com.quavovo.hsing.model.MsgItem msgItem = new com.quavovo.hsing.model.MsgItem(
			    info, null, enter, 8);
	    messageList.add(msgItem);
	    refreshList(true);
    }

	private void updateEnterInfo(KRoomUserInfo info, boolean vipTip){
        if(!vipTip){
            return;
        }
		enterTextView.enqueue(info);
    }
	
	private void refreshList(boolean scroll){
		adapter.notifyDataSetChanged();
		if(scroll) {
			if(!scrolledAway) {
				scrollToBottom();
			} else {
				showUnreadTip();
			}
		}
	}
	
	@Override
    @SensorsDataInstrumented
	public void onClick(View v) {
		if(v.getId() == com.km.wekara.R.id.new_msg_tv){
			scrollToBottom();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public void removeSession(String sessionId) {
		synchronized (sessionItems) {
		// Stops at the first match, so the loop does not go on over a list it has just changed.
		for (KRoomSessionItem item : sessionItems) {
			if (item.getSessionId().equals(sessionId)) {
				sessionItems.remove(item);
				break;
			}
		}
		}
	}

	public void scrollToEnd(){
	    if(listView != null) {
		    listView.setSelection(messageList.size());
	    }
	}


    public void sendMessage(KRoomUserInfo seatUserInfo, String text, String sessionId) {
        KRoomUserInfo myInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
        if (myInfo == null) {
	        return;
        }

        // 被禁言的角色
        if(myInfo.getRole() == 2000) {
            CustomToast.showPlainText(
            		HSingApplication.getContext(),
            		ResourceHelper.getInstance().getString(R.string.you_ban_to_post));
            return;
        }

        if(TextUtils.isEmpty(text)) {
	        return;
        }
        if(!NetworkUtils.isNetworkConnected()) {
	        CustomToast.showPlainText(HSingApplication.getContext(),
			        ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }

        text = StringFormatter.replaceLineBreaks(text).trim();
        int uid = 0;
        if (seatUserInfo != null) {
	        uid = seatUserInfo.getUid();
        }
        // A null session id becomes an empty string for RoomRouter, and only non-empty ids are
        // queued for the timed resend.
        if (TextUtils.isEmpty(sessionId)) {
        	sessionId = "";
        } else {
	        KRoomSessionItem item = new KRoomSessionItem(sessionId, System.currentTimeMillis(), uid, text);
	        synchronized (sessionItems) { sessionItems.add(item); }
        }
        RoomRouter.sendText(uid, text, sessionId);
	    // Only messages without a session id are added to the local list here, as subtype 0 with
	    // the sender's own info.
	    if (TextUtils.isEmpty(sessionId)) {
	    	addMessage(new MsgItem(myInfo, seatUserInfo, text, 0));
	    }
        listener.refreshFloatingPanel();
    }
}
