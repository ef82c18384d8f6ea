/*
 * Shows a karaoke room's mic queue as a list, with a "sing" row and a "live" row above it. On
 * activity creation it registers with the mic and room event dispatchers, reads its arguments,
 * builds the views, and then either reads the PK status directly or asks for a queue sync. Event
 * callbacks do not touch the UI: they post numbered messages to a Handler, and handleMessage turns
 * each code into a list rebuild or an adapter update. refreshMicList rebuilds the shared list in
 * place from one of two sources, chosen by a module flag, and in PK mode moves the PK entries to
 * the front. onDestroy unregisters the listeners and nulls the handler, and every callback checks
 * for that null.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.OrderSongAdapter;
import com.quavovo.hsing.async.LiveRouteLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.OrderSongRank;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 已点歌曲排麦 Fragment
 */
public class OrderedSongFragment extends BasicKRoomFragment implements View.OnClickListener, RoomEventListener, Handler.Callback {

    /**
     * Set through setListener and cleared in onDetach. onClick calls it without a null check, so
     * it must be set before the sing row can be tapped.
     */
    private OrderedSongListener listener;
    private OrderSongAdapter adapter;
    /**
     * The same list object is passed to the adapter's constructor. refreshMicList clears and
     * refills it in place and then calls notifyDataSetChanged.
     */
    private List<KMicItem> micList;

    private RelativeLayout singLayout;
    private RelativeLayout liveLayout;
    private RecyclerView songRecyclerView;
    private NoDataView2 noDataView;
    private LoadingDialogView loadingView;
    /**
     * Read from the "extra_mic_control" argument, default 0, and passed to the adapter as its
     * order permission.
     */
    private int micControl;
    /**
     * Controls the live row in initViews. With 1 the room-anchor flag decides, with 2 the user's
     * own anchor flag decides, and any other value hides the row.
     */
    private int liveType;
    /**
     * A value of 1 or 2 makes onActivityCreated read the PK status instead of requesting a sync.
     * The value is also passed to updateMicCount.
     */
    private int pkMode;
    private int roomAnchor;
    /**
     * Debounce flag for the live row. It is set on a click and cleared by message 100 one second
     * later.
     */
    private boolean clickPending;
    /**
     * Created in initViews and set to null in onDestroy. Each event callback checks it for null
     * before posting.
     */
    private Handler handler;
    /**
     * Created lazily and reused by showSingerName, so only the most recent singer text is kept.
     */
    private ScrollToMicTask scrollTask;

    //内部接口，点歌排麦接口
    public interface OrderedSongListener {
        void onSingSongClicked();
    }

    /**
     * Must run after the view exists and after micControl, liveType and roomAnchor have been read,
     * because it uses all of them. onActivityCreated calls it in that order.
     */
    private void initViews() {
        TextView tvSing = getView().findViewById(R.id.tv_order_song_sing);
        tvSing.setText(ResourceHelper.getInstance().getString(R.string.order_song_sing));
        TextView tvLive = getView().findViewById(R.id.tv_order_song_live);
        tvLive.setText(ResourceHelper.getInstance().getString(R.string.order_song_live));

        // With no Looper argument, the handler binds to the looper of the thread running this
        // method, so every posted event is handled on that thread.
        handler = new Handler(this);
        micList = new ArrayList<>();
        songRecyclerView = getView().findViewById(R.id.ordered_recycler_view);
        adapter = new OrderSongAdapter(micList);
        adapter.setOrderPermission(micControl);
        adapter.setMyInfo(RoomRouter.getUserInfo(HSingApplication.getInstance().getUid()));

        songRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        songRecyclerView.setItemAnimator(null);  //关闭每个item的动画
        songRecyclerView.setHasFixedSize(true);  //优化，子布局固定值
        songRecyclerView.setAdapter(adapter);

        noDataView = getView().findViewById(R.id.noDataView);
        loadingView = getView().findViewById(R.id.loading_view);

        singLayout = getView().findViewById(R.id.order_sing_layout);
        liveLayout = getView().findViewById(R.id.order_live_layout);

        singLayout.setOnClickListener(this);   //上麦
        liveLayout.setOnClickListener(this);

        // Example: liveType 1, roomAnchor 1 and the live entry not hidden gives a visible live row
        // and divider. liveType 1 with roomAnchor 0 hides both.
        if (liveType == 1) {
            if (roomAnchor == 1) {
                if (RoomModuleHub.getGiftModule().isLiveEntryHidden()) {
                    liveLayout.setVisibility(View.GONE);
                    getView().findViewById(R.id.order_live_line).setVisibility(View.GONE);
                } else {
                    liveLayout.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.order_live_line).setVisibility(View.VISIBLE);
                }
            } else {
                liveLayout.setVisibility(View.GONE);
                getView().findViewById(R.id.order_live_line).setVisibility(View.GONE);
            }
        } else if (liveType == 2) {
            if (UserInfoManager.getInstance().getSelfUserInfo().mAnchor == 1) {
                if (RoomModuleHub.getGiftModule().isLiveEntryHidden()) {
                    liveLayout.setVisibility(View.GONE);
                    getView().findViewById(R.id.order_live_line).setVisibility(View.GONE);
                } else {
                    liveLayout.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.order_live_line).setVisibility(View.VISIBLE);
                }
            } else {
                liveLayout.setVisibility(View.GONE);
                getView().findViewById(R.id.order_live_line).setVisibility(View.GONE);
            }
        } else {
            liveLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.order_live_line).setVisibility(View.GONE);
        }

        // Runs after the liveType decision, so an "op" value of 1 in the shared bundle hides the
        // live row whatever was chosen above.
        Bundle bundle = KRoomHandler.getInstance().getBundle();

        if (bundle != null) {
            int op = bundle.getInt("op", 0);
            if (op == 1) {
                liveLayout.setVisibility(View.GONE);
                getView().findViewById(R.id.order_live_line).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the sync through the room queue when the gift module enables the mic queue, and
     * otherwise through the mic list. A false result only produces a network-failure toast.
     */
    private void requestMicSync() {
        boolean message;
        if (RoomModuleHub.getGiftModule().isMicQueueEnabled()) {
            message = KRoomJNI.syncMicQueue();
        } else {
            message = KMicJNI.syncList();
        }

        if (!message) {
            Toast.makeText(getActivity(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 挑战歌手排行前三
     */
    private void loadChallengeRank() {
        // Asks for the top three challenge singers, starting at offset 0 with a count of 3, for
        // the current room.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "RoomRank.ChallengeSinger");
        params.put("rid", RoomRouter.getRoomInfo().getRoomId());
        params.put("type", 1);
        params.put("start", 0);
        params.put("num", 3);

        HttpUtils.request(UrlConfig.webIndexUrl, "RoomRank.ChallengeSinger", HttpUtils.HttpMethod.GET,
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String resultBody, int requestId, Object tag) {
                        // Ignores non-200 replies and replies that arrive after the fragment is no
                        // longer added, so the adapter is not updated for a removed screen.
                        if (resultCode != 200 || !isAdded()) {
                            return;
                        }
                        try {
                            JSONObject root = new JSONObject(resultBody);
                            if (ResponseParser.isSuccess(root)) {
                                JSONObject data = ResponseParser.getData(root);
                                if (data != null && data.has("list")) {
                                    Gson gson = new Gson();
                                    Type typeToken = new TypeToken<List<OrderSongRank>>() {
                                    }.getType();
                                    // getString returns the "list" value as JSON text, and Gson
                                    // parses that text into rank objects.
                                    List<OrderSongRank> list = gson.fromJson(data.getString("list"), typeToken);
                                    adapter.setRankList(list);   //设置用户排名信息，更新UI
                                }
                            }
                        } catch (Exception e) {
                            // A malformed reply is only logged, and the adapter keeps its previous
                            // rank list.
                            e.printStackTrace();
                        }
                    }
                }, 0, null);
    }

    /**
     * Rebuilds the whole displayed list from the current source and then refreshes the adapter and
     * the empty-state view. It also hides the loading view.
     */
    private void refreshMicList() {
        loadingView.hide();
        micList.clear();

        List<KMicItem> items;

        if (RoomModuleHub.getGiftModule().isMicQueueEnabled()) {
            items = RoomModuleHub.getMicModule().getMicQueue();
        } else {
            items = KMicJNI.getMicItemList();
        }

        // Entries whose user is not known to RoomRouter are dropped. Kept entries get that user
        // info attached to the source item itself.
        if (items != null) {
            for (KMicItem micItem : items) {
                final KRoomUserInfo userInfo = RoomRouter.getUserInfo(micItem.getUid());
                if (userInfo != null) {
                    micItem.userInfo = userInfo;
                    micList.add(micItem);
                }
            }
        }
        // In PK mode, PK entries with known users are moved to the front. Example: queue IDs [5,
        // 7, 9] with PK entries [7] becomes [7, 5, 9].
        if (adapter.isPkMode()) {
            List<KMicItem> pkItems = KMicJNI.getPKMicItems();
            if (pkItems != null) {
                List<KMicItem> knownPkItems = new ArrayList<>();
                for (KMicItem item : pkItems) {
                    final KRoomUserInfo userInfo = RoomRouter.getUserInfo(item.getUid());
                    if (userInfo == null) {
                        continue;
                    }
                    item.userInfo = userInfo;
                    knownPkItems.add(item);
                }
                pkItems = knownPkItems;
                for (int i = 0; i < pkItems.size(); i++) {
                    for (int j = 0; j < micList.size(); j++) {
                        if (pkItems.get(i).getId() == micList.get(j).getId()) {
                            micList.remove(j);
                        }
                    }
                }
                micList.addAll(0, pkItems);
            }
        }

        // Counts the entries that are the user's own mics and passes that number as the PK status.
        // For example, two own entries give 2.
        int isPk = 0;
        for (KMicItem item : micList) {
            if (item.isMyMic()) {
                isPk++;
            }
        }
        adapter.setPkStatus(isPk);

        adapter.notifyDataSetChanged();

        // The empty branch sets and shows the no-data text. The non-empty branch only hides the
        // view, so it reappears only through showNoDataText.
        if (micList.size() == 0) {
            //麦序列表
            noDataView.setNoDataText(R.string.no_one_with_microphone);
            noDataView.showNoDataText();
        } else {
            //有人排麦时隐藏
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Always rebuilds the list first. Status 0 or 2 then calls stopPk on the adapter, status 1
     * calls startPk, and any other value changes nothing more.
     */
    private void onSyncStatus(int status) {
        refreshMicList();

        switch (status) {
            case 0: {
                notifyAdapterChanged();
                break;
            }
            case 1: {
                refreshOrderList();
                break;
            }
            case 2: {
                notifyAdapterChanged();
                break;
            }
            default:
                break;
        }
    }

    public void onRoomSynced() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        KMicEventDispatcher.getInstance().addListener(this);
        KRoomEventDispatcher.getInstance().addListener(this);

        // getArguments() must be non-null here. The user info for the current uid must also exist,
        // because its propers are read without a null check.
        micControl = getArguments().getInt("extra_mic_control", 0);
        liveType = getArguments().getInt("extra_live_type", 0);
        roomAnchor = RoomRouter.getUserInfo(HSingApplication.getInstance().getUid()).getPropers().getRoom_anchor();
        // The role value is read and then discarded.
        getArguments().getInt("extra_my_role", 10);
        pkMode = getArguments().getInt("EXTRA_PK_MODE", 0);

        initViews();

        // Shown only after initViews has found the loading view. It is hidden again by
        // refreshMicList or onDestroyView.
        loadingView.show();  //显示加载框

        updateMicCount(pkMode);

        // PK modes refresh at once from the current status. Other modes wait for the sync that
        // requestMicSync triggers.
        if (pkMode == 1 || pkMode == 2) {
            int result = KMicJNI.getPKStatus();
            onSyncStatus(result);
        } else {
            requestMicSync();
        }

        loadChallengeRank();
        showGuide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_sing_layout://上麦
                listener.onSingSongClicked();

                // The click is reported only when the guide counter is exactly 14.
                if (GuideManager.getInstance().getGiftCounter() == 14) {
                    HashMap<String, String> eventMap = new HashMap<>();   //统计-app点击事件
                    eventMap.put("click_content", "点击上麦唱歌按钮");
                    ReportUtil.trackAppClick(eventMap);
                }
                break;
            case R.id.order_live_layout://直播
                // The first click sets the flag and schedules message 100 after 1000 ms. Clicks
                // within that second are ignored, so only one event 6110 and one route fetch go
                // out.
                if (!clickPending) {
                    clickPending = true;
                    handler.sendEmptyMessageDelayed(100, 1000);
                    EventBus.EventMessage message = new EventBus.EventMessage(6110);
                    message.ack = true;
                    message.value = 2;
                    EventBus.getInstance().post(message);
                    LiveRouteLoader.fetchLiveRoute(LiveRouteLoader.liveTypeDefault);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ordered_song, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        KMicEventDispatcher.getInstance().removeListener(this);
        KRoomEventDispatcher.getInstance().removeListener(this);

        // Drops any pending messages, including the debounce reset. Nulling the handler then stops
        // later callbacks from posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        loadingView.hide();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public void onPositionChanged(int position) {

    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    @Override
    public void onMicItemChanged(KMicItem tItem, int film) {
        // Callbacks map onto handler codes: 1, 2 and 4 rebuild the list; 3 rebuilds and checks for
        // a deletion; 5 updates the user's own info; 7 updates the count; 8 applies a sync status.
        if (handler != null) {
            handler.sendEmptyMessage(1);  //更新排麦UI
        }
    }

    @Override
    public void onArenaUpdate(long arenaId, long defId, int status) {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onCommand(int arenaId, JSONObject result) {

    }

    public void onRoomNotice(JSONObject result) {

    }

    public void onSemitoneChanged(int accompanyId, int semitone) {

    }

    public void onBpmChanged(int bpm) {

    }

    public void onSeatUsersChanged(int seat, ArrayList<KRoomUserInfo> userInfos) {

    }

    @Override
    public void onUserLeftMic(int index, int userId, KRoomUserInfo userInfo) {

    }

    public void onGiftResult(int gift, String src, JSONObject result) {

    }

    @Override
    public void onMicAssigned(int index, String vid, KRoomUserInfo member, int someTime, int cutCount, KRoomUserInfo next,
                   String pcsid, long payload, int a, int b) {
        if (handler != null) {
            // The mic index travels in arg1, and case 3 of handleMessage compares it with the
            // adapter's removing mic ID.
            Message.obtain(handler, 3, index, 0).sendToTarget();
        }
    }

    public void onRoomPayload(JSONObject payload) {

    }

    public void onQueueChanged() {
        if (handler != null) {
            // This code-3 message carries arg1 0, so the deletion toast fires only if the removing
            // mic ID is 0.
            handler.sendEmptyMessage(3);
        }
    }

    public void onRoomResult(JSONObject result) {

    }

    public void onUserAction(int origin, int currentIndex, KRoomUserInfo user, JSONObject result) {

    }

    public void onUserListUpdated(List<KRoomUserInfo> users) {

    }

    public void onRoomError(int errorCode) {

    }

    @Override
    public void onNotice(int currentIndex, String action) {

    }

    @Override
    public void onUserMessage(int over, int wait, String filterIndex) {

    }

    public void onRoomInfoUpdated() {

    }

    @Override
    public void onRoomSnapshot(ArrayList<Integer> qulities, ArrayList<KRoomUserInfo> cells,
                   ArrayList<ArenaRound> params, JSONObject response) {

    }

    public void onRoomStopped(int reason) {

    }

    public void onMicCountChanged(int displayCount) {
        if (handler != null) {
            Message message = Message.obtain(handler, 7);
            // The int is boxed into an Integer here and unboxed again by the cast in case 7.
            message.obj = displayCount;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onMicsReset(int score, ArrayList<KMicItem> items, ArrayList<KRoomUserInfo> micHost,
                   ArrayList<KRoomUserInfo> guardian) {
        if (handler != null) {
            Message message = Message.obtain(handler, 8);
            // The score becomes the status for onSyncStatus: 1 starts PK in the adapter, while 0
            // or 2 stops it.
            message.arg1 = score;
            handler.sendMessage(message);
        }
    }

    public void onMicChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void onSeatHandled(int authorized, int targetSeat, int status, int handleType, List<KRoomUserInfo> users,
                   JSONObject result) {

    }

    @Override
    public void onRoomUsersUpdated(int roomSrc, int giftId, int giftCount, ArrayList<Integer> recipients,
                   ArrayList<KRoomUserInfo> userInfos, JSONObject result) {

    }

    @Override
    public void onScoreUpdated(int micId, int mode, int offset, int position, long startTime, int duration) {

    }

    public void onMicLockChanged(int micId, boolean locked) {

    }

    public void onMicIndexChanged(int micId, int micIndex) {

    }

    public void onScoreChanged(int score) {

    }

    @Override
    public void onMicListUpdated(int action, ArrayList<KMicItem> slots, ArrayList<KMicItem> pks) {
        if (handler != null) {
            Message message = Message.obtain(handler, 8);
            // Status 0 rebuilds the list and stops PK in the adapter.
            message.arg1 = 0;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onMicLocked(int index) {
        if (handler != null) {
            Message message = Message.obtain(handler, 8);
            // Status 1 rebuilds the list and starts PK in the adapter.
            message.arg1 = 1;
            handler.sendMessage(message);
        }
    }

    public void onMicListChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onUserJoinedMic(int index, int mode, int valueA, KRoomUserInfo user) {
        if (handler != null) {
            Message.obtain(handler, 4, index, 0).sendToTarget();
        }
    }

    public void onUserInfoUpdated(KRoomUserInfo userInfo, KRoomUserInfo info) {
        // 只处理自己的用户信息变化
        if (userInfo.getUid() == HSingApplication.getInstance().getUid()) {
            if (handler != null) {
                Message message = Message.obtain(handler, 5);
                message.obj = userInfo;
                handler.sendMessage(message);
            }
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.stopPk();
        }
    }

    public void setListener(OrderedSongListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the adapter immediately and also requests a fresh sync, which can show a failure
     * toast.
     */
    public void refreshAll() {
        //刷新全部UI
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestMicSync();
    }

    public void refreshOrderList() {
        if (adapter != null) {
            adapter.startPk();
        }
    }

    /**
     * Passes the value to the adapter's setPkMode. onActivityCreated calls it with the PK mode,
     * and message 7 calls it with the display count.
     */
    public void updateMicCount(int micNum) {
        if (adapter != null) {
            adapter.setPkMode(micNum);
        }
    }

    public void updateUserList(int micIndex, ArrayList<KRoomUserInfo> applications) {
        if (adapter != null) {
            adapter.setChorusApplicants(micIndex, applications);
        }
    }

    public void updateMicState(int micId, int state) {
        if (adapter != null) {
            adapter.updatePartner(micId, state);
        }
    }

    public void updateMicUser(int index, KRoomUserInfo userInfo) {
        if (adapter != null) {
            adapter.addChorusApplicant(index, userInfo);
        }
    }

    /**
     * Shows a centered tip dialog whose single button only cancels it. Message 6 calls this.
     */
    public void showTipDialog(String content) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setGravity(Gravity.CENTER);
        dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
        dialog.initViews();
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int position) {
                handle.cancel();
            }
        });

        dialog.setMessage(content);
        dialog.show();
    }

    /**
     * Because the task is reused, a second call before a posted run overwrites the text, and the
     * run shows only the latest name.
     */
    public void showSingerName(String singerName) {
        if (scrollTask == null) {
            scrollTask = new ScrollToMicTask();
        }

        scrollTask.setPendingText(singerName);

        // Runs at once when already on the main thread, and otherwise posts to the main handler so
        // the adapter is only touched there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPoolManager.getInstance().getMainHandler().post(scrollTask);
        } else {
            scrollTask.run();
        }
    }

    /**
     * The guide is shown only when the counter is exactly 12 and the dialog manager's activity is
     * still alive.
     */
    private void showGuide() {
        if (GuideManager.getInstance().getGiftCounter() != 12) {
            return;
        }

        GuideManager.getInstance().setGiftCounter(12);
        final Activity activity = KRoomDialogManager.getInstance().getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Waits for a layout pass in which the sing row has a non-zero height, because that height
        // is used as the guide's vertical offset.
        singLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (singLayout.getHeight() != 0) {
                    // Removed on first use so the guide and its report fire only once.
                    singLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // getParentFragment() must be non-null at this point, because its view anchors
                    // the guide.
                    DialogManager.getInstance().showAtLocation(activity, getParentFragment().getView(),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, singLayout.getHeight(), 3,
                            HSingApplication.getAppString(R.string.guide_ktv_order), null);  //教程dialog

                    HashMap<String, String> eventMap = new HashMap<>();   //统计-app点击事件
                    eventMap.put("click_content", "点击排麦按钮");
                    ReportUtil.trackAppClick(eventMap);
                }
            }
        });

    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning false leaves the message unhandled, so nothing touches views once the activity
        // is finishing or the fragment is detached.
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing() || isDetached()) {
            return false;
        }

        switch (message.what) {
            case 1:
            case 2:
            case 4:
                refreshMicList();
                break;
            case 5:
                adapter.setMyInfo((KRoomUserInfo) message.obj);
                break;
            case 3:  //麦列表操作刷新列表
                refreshMicList();
                // arg1 holds the mic index from onMicAssigned, or 0 from onQueueChanged. Only a
                // match with the mic being removed hides the progress dialog and shows the
                // deletion toast.
                if (adapter.getRemovingMicId() == message.arg1) {
                    LoadingDialog2.hide();  //隐藏加载进度框
                    ToastUtil.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.has_delete));
                }
                break;
            case 6:
                showTipDialog((String) message.obj);
                break;
            case 7:
                updateMicCount((Integer) message.obj);
                break;
            case 8:
                onSyncStatus(message.arg1);
                break;
            // Clears the live-row debounce one second after the click.
            case 100:  //点击防抖结束
                clickPending = false;
                break;
        }
        return true;
    }

    /**
     * Shows the current singer's label in the adapter and redraws only the row that holds it.
     */
    private class ScrollToMicTask implements Runnable {

        private String pendingText;

        public void setPendingText(String pendingText) {
            this.pendingText = pendingText;
        }

        @Override
        public void run() {
            if (adapter != null) {
                adapter.setSingingLabel(pendingText);
                if (RoomModuleHub.getGiftModule().isMicQueueEnabled()) {
                    int phoneIndex = RoomModuleHub.getMicModule().getCurrentIndex();
                    if (phoneIndex > -1) {
                        // The adapter position is the queue index plus 2, so index 3 redraws
                        // position 5. An index of -1 means no current mic, and nothing is redrawn.
                        adapter.notifyItemChanged(phoneIndex + 2);
                    }
                } else {
                    // Without the mic queue, the singer's row is always at adapter position 2.
                    adapter.notifyItemChanged(2);
                }
            }
        }
    }

    // Room events this screen has no use for.

    @Override
    public void onSeatChanged(int role) {
    }

    @Override
    public void onMicOccupied(int itemId) {
    }

    @Override
    public void onStateChanged(int newState, int newRoomId) {
    }

    @Override
    public void onKicked(int elapsedSeconds) {
    }

    @Override
    public void onRoomClosed(int reason) {
    }

    @Override
    public void onRoomInfoUpdated(JSONObject arg) {
    }

    @Override
    public void onRoomSettingsChanged(int type, int act, long tsid, int lockingState, List<KRoomUserInfo> micIds,JSONObject config) {
    }

    @Override
    public void onArenaEnd() {
    }

    @Override
    public void onRawEvent(JSONObject payload) {
    }

    @Override
    public void onUsersListed(int circuit, ArrayList<KRoomUserInfo> byId) {
    }
}
