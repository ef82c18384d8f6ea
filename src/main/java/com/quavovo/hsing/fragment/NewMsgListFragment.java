/*
 * Shows the user's message sessions in a ListView, with a header of four counter tiles above the
 * list unless sessionType is 1. SessionManager drives the data: after a load, onSessionsRefreshed
 * (type 0) or onSessionListLoaded (type 1) refills the shared sessions list and passes its uids to
 * removeSessions, and onSessionsRemoved switches the empty view. Other manager events mostly just
 * post a reload. Tapping a row opens a screen chosen by the session's mType, and a long press
 * offers deletion through a reused ConfirmDialog. initViews must run before initData because
 * initData attaches the header and adapter to listView.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.ListenersActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.SearchFriendActivity;
import com.quavovo.hsing.activity.SessionClanActivity;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.ui.session.SessionCommentActivity;
import com.quavovo.hsing.ui.session.SessionFansActivity;
import com.quavovo.hsing.ui.session.SessionGiftActivity;
import com.quavovo.hsing.ui.session.SessionHiActivity;
import com.quavovo.hsing.ui.session.SessionListAdapter;
import com.quavovo.hsing.ui.session.SessionManager;
import com.quavovo.hsing.ui.session.SessionNoticeActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.ListenHisManager;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.NotificationPermissionHelper;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionItemComparator;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.FrameLayoutMsgView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 新的消息列表
 */
public class NewMsgListFragment extends BasicLazyLoadFragment
        implements SessionManager.SessionListener, 
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener, ListenHisManager.ListenHisListener {

    private SessionListAdapter sessionAdapter;
    /**
     * This list object is passed to SessionListAdapter in initData and is refilled in place
     * afterwards, never reassigned.
     */
    private ArrayList<SessionItem> sessions;
    private NoDataView2 emptyView;
    private SessionManager sessionLoader;
    /** delete message confirm dialog **/
    private ConfirmDialog menuDialog;
    /**
     * Read from the host activity's "extra_session_id" extra, defaulting to 0. It is used only in
     * onPause for type 1, as the row that receives the unread total.
     */
    private int sessionId;
    /**
     * Used only by onSessionsRefreshed. onSessionListLoaded keeps the order it receives.
     */
    private SessionItemComparator sessionComparator = new SessionItemComparator();
    
    /**
     * 0 shows the header and accepts onSessionsRefreshed, and 1 hides it and accepts
     * onSessionListLoaded. Any other value fills neither. It is overridden by setArguments from
     * the "mSessionType" key.
     */
    private int sessionType = 0;
    private ListView listView;

    /**
     * These four tiles stay null when sessionType is 1, because initData inflates the header only
     * for other types.
     */
    private FrameLayoutMsgView talkView;
    private FrameLayoutMsgView goodView;
    private FrameLayoutMsgView giftView;
    private FrameLayoutMsgView listenView;
    private View headerView;

    public NewMsgListFragment() {
        sessionType = 0;
    }

    /**
     * Uses getView(), so it can only run after onCreateView has returned the layout. That is why
     * it is called from onActivityCreated.
     */
    private void initViews() {
        emptyView = (NoDataView2) getView().findViewById(R.id.empty);
        emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_msg2));
        emptyView.setIconVisible(true);
        listView = (ListView) getView().findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }
    
    /**
     * Must run after initViews, because the header, adapter and item listeners all hang off
     * listView.
     */
    private void initData() {
        Intent i = getActivity().getIntent();
        sessionId = i.getIntExtra("extra_session_id", 0);
        sessions = new ArrayList<SessionItem>();
        if (sessionType != 1) {
            // Passing listView as parent with attachToRoot false gives the header ListView layout
            // params. The header is attached later by addHeaderView.
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.head_message_item, listView, false);
            talkView = headerView.findViewById(R.id.msg_talk);
            goodView = headerView.findViewById(R.id.msg_good);
            giftView = headerView.findViewById(R.id.msg_gift);
            listenView = headerView.findViewById(R.id.msg_listen);
            talkView.setPicId(R.drawable.news_talk);
            goodView.setPicId(R.drawable.news_good);
            giftView.setPicId(R.drawable.icn_my_gift);
            listenView.setPicId(R.drawable.news_listeners);
            talkView.setTitle(HSingApplication.getResString(R.string.comment));
            goodView.setTitle(HSingApplication.getResString(R.string.praise));
            giftView.setTitle(HSingApplication.getResString(R.string.gift));
            listenView.setTitle(HSingApplication.getResString(R.string.recent_audience));
            talkView.setOnClickListener(this);
            goodView.setOnClickListener(this);
            listenView.setOnClickListener(this);
            giftView.setOnClickListener(this);
            // The header is added before setAdapter on the next lines, which older ListView
            // versions require for headers to show.
            listView.addHeaderView(headerView);
        }

        sessionAdapter = new SessionListAdapter(getActivity(), sessions);
        listView.setAdapter(sessionAdapter);

        // A process-wide instance built from the application context. The listener added here is
        // removed in onDestroy.
        sessionLoader = SessionManager.getInstance(getActivity().getApplicationContext());
        sessionLoader.addListener(this);

        // Registers for onNewListenNum and the other listen-history callbacks. It is unregistered
        // in onDestroy.
        ListenHisManager.getInstance().addListener(this);
    }
    
    /**
     * Collects the mUid of every displayed session, duplicates included, and hands the list to
     * removeSessions. Both list handlers call this right after refilling sessions.
     */
    private void submitSessionIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (SessionItem item : sessions) {
            ids.add(item.mUid);
        }
        sessionLoader.removeSessions(ids);
    }

    /**
     * Returns early when there is no header (type 1), or when listenView's top edge is at y ≤ 0 on
     * screen, for example before layout.
     */
    private void showAudienceGuide() {
        if (null == listenView) {
            return;
        }
        final int[] location = new int[2];
        listenView.getLocationOnScreen(location);
        if (location[1] <= 0) {
            return;
        }
        // The flag defaults to true and is set false once the tip is shown, so the guide appears
        // at most once per stored preference.
        boolean isShow = PreferenceStore.getInstance().getBoolean2("is_show_guide_audience_move", true);
        if (isShow) {
            listenView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Places the tip a third of listenView's width from the end edge and just
                    // below its bottom. For width 300, height 120 and y 400, the offsets are 100
                    // and 520. The listener removes itself after one layout pass.
                    DialogManager.getInstance().show(getActivity(), Gravity.TOP | Gravity.END, listenView.getMeasuredWidth() / 3
                            , listenView.getMeasuredHeight() + location[1], 5,
                            ResourceHelper.getInstance().getString(R.string.audience_move_tips));
                    PreferenceStore.getInstance().putBoolean2("is_show_guide_audience_move", false);
                    listenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private NotificationPermissionHelper loadingHelper;
    /**
     * Creates the NotificationPermissionHelper lazily on first use, then calls promptPeriodically
     * each time the fragment becomes visible.
     */
    private void showLoading() {
        if (loadingHelper == null) {
            loadingHelper = new NotificationPermissionHelper(getActivity());
        }
        loadingHelper.promptPeriodically();
    }
    
    @Override
    public void onSessionsRefreshed(ArrayList<SessionItem> result) {
        // Only the type-0 list handles this callback; type 1 relies on onSessionListLoaded.
        if (result == null || sessionType != 0) {
            return;
        }
        ArrayList<SessionItem> tempsessions = new ArrayList<SessionItem>();
        for (SessionItem item : result) {
            // These four types never become rows. Their unread counts and ids go to the header
            // tiles instead.
            if (item.mType == 101 ||
                    item.mType == 106 ||
                    item.mType == 102 ||
                    item.mType == 103) {
                switch (item.mType) {
                    case 101:
                    case 106:
                        // 101 and 106 share talkView, so when both appear, the item later in
                        // result wins the count and tag. The tag holds the session id that onClick
                        // reads.
                        talkView.setTips(item.mUnReadCount);
                        talkView.setTag(item.mId);
                        break;
                    case 103:
                        goodView.setTips(item.mUnReadCount);
                        goodView.setTag(item.mId);
                        break;
                    case 102:
                        giftView.setTips(item.mUnReadCount);
                        giftView.setTag(item.mId);
                        break;
                    default:
                        break;
                }
            } else {
                tempsessions.add(item);
            }
        }

        // The list is sorted first, then swapped in with clear/addAll, so the adapter only sees
        // the finished list when notifyDataSetChanged runs.
        Collections.sort(tempsessions, sessionComparator);
        sessions.clear();
        sessions.addAll(tempsessions);
        sessionAdapter.notifyDataSetChanged();
        submitSessionIds();
    }

    /**
     * Removal, deletion, save and update events all reload through postLoadSessions instead of
     * editing the list directly.
     */
    @Override
    public void onMessageRemoved(MessageItem result) {
        sessionLoader.postLoadSessions();
    }

    @Override
    public void onSessionDeleted(SessionItem result) {
        sessionLoader.postLoadSessions();
    }

    @Override
    public void onMessageSaved(MessageItem result) {
        sessionLoader.postLoadSessions();
    }

    /**
     * The empty overrides below exist only to satisfy the two listener interfaces. This fragment
     * ignores those events.
     */
    @Override
    public void onBuyResult(boolean success, boolean isVerify, int status, int nCount) {
    }

    @Override
    public void onOneToOneLoaded(ArrayList<MessageItem> result) {
    }

    @Override
    public void onGroupLoaded(ArrayList<MessageItem> result) {
    }

    @Override
    public void onFansLoaded(ArrayList<MessageItem> result) {
    }

    @Override
    public void onSessionListLoaded(ArrayList<SessionItem> result) {
        // For type 1 the same four types are dropped, but there are no header tiles to update, and
        // the list is not sorted.
        if (result == null || sessionType != 1) {
            return;
        }
        ArrayList<SessionItem> tempSession = new ArrayList<SessionItem>();
        for (SessionItem item : result) {
            if (item.mType == 101 ||
                    item.mType == 106 ||
                    item.mType == 102 ||
                    item.mType == 103) {
            } else {
                tempSession.add(item);
            }
        }
        sessions.clear();
        sessions.addAll(tempSession);
        sessionAdapter.notifyDataSetChanged();
        submitSessionIds();
    }

    @Override
    public void onSystemLoaded(ArrayList<MessageItem> result) {
    }

    @Override
    public void onChorusNoticesLoaded(ArrayList<MessageItem> result) {
    }

    @Override
    public void onMessageChanged(MessageItem result) {
    }

    @Override
    public void onMessageUpdated(MessageItem result) {
        sessionLoader.postLoadSessions();
    }

    @Override
    public void onMessageMarked(MessageItem result) {
    }

    @Override
    public void onPermissionChecked(boolean success, boolean isVerify, int status, int nCount) {
    }

    @Override
    public void onMyListenHis(int n, int s, boolean e, long t, ArrayList<ListenerItem> result) {
    }

    @Override
    public void onLocalListenHis(boolean isForead, int n, int s, ArrayList<ListenerItem> result) {
    }

    @Override
    public void onSongListenHis(int n, int s, int c, boolean b, long t, ArrayList<ListenerItem> result) {
    }

    /**
     * Ignores the callback when the activity is gone or finishing, when isOpen is false, or when
     * status is not 1. A count ≤ 0 is shown as 0, so -3 clears the badge.
     */
    @Override
    public void onNewListenNum(boolean isOpen, int count, int status) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!isOpen) {
            return;
        }
        if (1 == status && listenView != null) {
            if (count <= 0) {
                listenView.setTips(0);
            } else {
                listenView.setTips(count);
            }
        }
    }

    /**
     * The views and data are built here, once the activity exists and getView() is non-null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Intent i = null;
        switch(v.getId()) {
            case R.id.msg_talk:
                if (talkView.getTag() == null) {
                    break;
                }
                i = new Intent(getActivity(), SessionCommentActivity.class);
                // Unboxes the Integer tag stored from item.mId in onSessionsRefreshed.
                i.putExtra("extra_session_id", (int) talkView.getTag());
                ActivityLauncher.startActivity(getActivity(), i);

                ReportUtil.setViewClickContent(v, "讯息-点击评论");
                break;
            case R.id.msg_good:
                if (goodView.getTag() == null) {
                    break;
                }
                i = new Intent(getActivity(), SessionNoticeActivity.class);
                i.putExtra("extra_session_id", (int) goodView.getTag());
                i.putExtra("extra_activity", 0);
                ActivityLauncher.startActivity(getActivity(), i);

                ReportUtil.setViewClickContent(v, "讯息-点击赞");
                break;
            case R.id.msg_gift:
                if (giftView.getTag() == null) {
                    break;
                }
                i = new Intent(getActivity(), SessionGiftActivity.class);
                i.putExtra("extra_session_id", (int) giftView.getTag());
                ActivityLauncher.startActivity(getActivity(), i);

                ReportUtil.setViewClickContent(v, "讯息-点击礼物");
                break;
            case R.id.msg_listen:
                // Unlike the other tiles, this one needs no session id, so it opens without a tag
                // check.
                i = new Intent(getActivity(), ListenersActivity.class);
                i.putExtra("from_activity", 1);
                ActivityLauncher.startActivity(getActivity(), i);

                ReportUtil.setViewClickContent(v, "讯息-点最近听众");
                break;
            default:
                sessionLoader.postLoadSessions();
                break;
        }
        // Runs for every branch, including the early breaks, so each click is tracked once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    /**
     * Dismisses the reused dialog and unregisters from both managers registered in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }

        ListenHisManager.getInstance().removeListener(this);

        sessionLoader.removeListener(this);
        sessionLoader = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position 0 is the header view
        if (sessionType != 1 && position == 0) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }

        // Header rows are subtracted from the position. With one header, position 3 maps to
        // sessions index 2.
        SessionItem session = sessions.get(position - listView.getHeaderViewsCount());
        Intent i = null;

        switch (session.mType) {
            case 94:
                i = new Intent(getActivity(), SessionClanActivity.class);
                break;
            case 97:
                ReportUtil.setViewClickContent(view, "讯息-点击新的粉丝");

                i = new Intent(getActivity(), SessionFansActivity.class);
                break;
            case 99:
                i = new Intent(getActivity(), SessionHiActivity.class);
                break;
            case 105:
                ReportUtil.setViewClickContent(view, "讯息-点击附近的人");

                i = new Intent(getActivity(), SearchFriendActivity.class);
                i.putExtra("extra_pos", 1);
                break;
            case 96:
                i = new Intent(getActivity(), SessionNoticeActivity.class);
                i.putExtra("extra_activity", 10);
                break;
            case 104:
                ReportUtil.setViewClickContent(view, "讯息-点击热门活动");

                i = new Intent(getActivity(), ActivityActivity.class);
                break;
            case 95:
                ReportUtil.setViewClickContent(view, "讯息-点击官方公告");

                // Opening the announcement page also sets this session's unread count to 0 in the
                // database first.
                i = new Intent(getActivity(), BaseWebViewActivity.class);
                i.putExtra("base_webview_url", ApiConfig.announceUrl);
                // 设置公告全部已读
                SessionDatabase.getInstance(getActivity().getApplicationContext()).updateUnreadCount(session.mId, 0);
                break;
            default:
                ReportUtil.setViewClickContent(view, "讯息-点击私信");

                // Any unlisted type is treated as a private chat with the session's uid.
                i = new Intent(getActivity(), PrivateChatActivity.class);
                i.putExtra("opposite_uid", session.mUid);
                break;
        }
        i.putExtra("extra_session_id", session.mId);
        ActivityLauncher.startActivity(getActivity(), i);
        SensorsDataAutoTrackHelper.trackListView(parent,view,position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        final int lvPosition = position - ((ListView)parent).getHeaderViewsCount();
        // Header and out-of-range positions produce a negative or too-large index and are ignored.
        if (lvPosition < 0 || sessions.size() <= lvPosition) {
            return true;
        }

        final SessionItem session = sessions.get(lvPosition);
        // The four header-tile types are not deletable from here.
        if (session.mType == 101 ||
                session.mType == 106 ||
                session.mType == 102 ||
                session.mType == 103) {
            return true;
        }

        // The dialog and its negative button are built once and then reused.
        if (menuDialog == null) {
            menuDialog = new ConfirmDialog(getActivity());
            menuDialog.setGravity(Gravity.CENTER);
            menuDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
            menuDialog.setMessage(ResourceHelper.getInstance().getString(R.string.confirm_delete_this_msg));
            menuDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            
        }
        // The positive button is set again on every press because its listener captures the
        // session that was just pressed.
        menuDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {

            @Override
            public void onItemSelect(DialogHandle dialog, int which) {
                dialog.cancel();
                // The deletion is delegated with this list's sessionType. The list is not edited
                // here.
                sessionLoader.postSessionChange(sessionType, session);
            }
        });
        menuDialog.show();
        return true;
    }

    @Override
    public void onPause() {
        // For type 1, copies the database's highlighted unread total into the row with sessionId,
        // so that row reflects what is left unread.
        super.onPause();
        if (sessionType == 1) {
            int unreadTotal = SessionDatabase.getInstance(getActivity().getApplicationContext()).getHighlightedUnreadTotal();
            SessionDatabase.getInstance(getActivity().getApplicationContext()).updateUnreadCount(sessionId, unreadTotal);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        View friends = getCustomMenuItem(R.id.menu_friends);
        if (friends != null) {
            friends.setVisibility(View.VISIBLE);
        }

        View add_friends = getCustomMenuItem(R.id.menu_add_friends);
        if (add_friends != null) {
            add_friends.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sessionType == 0) {
            sessionLoader.postLoadSessions();
            sessionLoader.fetchNotices();
        } else {
            sessionLoader.postRefreshSessions();
        }
        ListenHisManager.getInstance().requestNewListenNum(1);
        NotificationHelper.cancelNotification(NotificationHelper.messageNotifyId);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            showAudienceGuide();
            showLoading();
        }
    }

    @Override
    public void onSessionsRemoved() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }

        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        }
        if (sessions.isEmpty()) {
            emptyView.showNoDataText();
        } else {
            emptyView.hide();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            sessionType = args.getInt("mSessionType");
        }
    }

    @Override
    public void onSessionCleared(SessionItem session) {
        sessionLoader.postRefreshSessions();
    }
}
