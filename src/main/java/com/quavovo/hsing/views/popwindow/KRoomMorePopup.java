/*
 * Runs the bottom "more" menu of a room: a five-column grid of action buttons, a row of turntable,
 * online-treasure and lottery entries, and a horizontal strip of dynamic activity entries.
 * allItems holds every button that may apply. refreshItems copies it into visibleItems, the list
 * given to PopMenuAdapter, and then drops the buttons that do not fit the current mic, owner,
 * arena and family state. While the popup exists, EventBus events and PlayStateHolder callbacks
 * update the collect state, the family key-call button, the red dots and the activity list. The
 * constructor registers both listeners, so the owner must call unregisterEvents when it is
 * finished with the popup.
 */
package com.quavovo.hsing.views.popwindow;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.KRoomInfoActivityNew;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.GridSpacingDecoration;
import com.quavovo.hsing.room.kroom.KRoomMoreItem;
import com.quavovo.hsing.room.kroom.adapter.DynamicActivityAdapter;
import com.quavovo.hsing.room.kroom.adapter.PopMenuAdapter;
import com.quavovo.hsing.room.kroom.bean.KRoomDynamicConfig;
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;
import com.quavovo.hsing.room.kroom.helper.PlayStateHolder;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.KroomTreasureLayout;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class KRoomMorePopup extends BasePopupWindow implements PopMenuAdapter.PopMenuItemClickListener, View.OnClickListener, EventBus.EventListener, DynamicActivityAdapter.ItemClickListener, PlayStateHolder.PlayListener {
    private DynamicActivityAdapter activityAdapter;
    private PopMenuAdapter buttonAdapter;
    /**
     * Direct references let setMuteState and the collect events change title and icon in place
     * without searching the lists.
     */
    private KRoomMoreItem muteItem;
    private KRoomMoreItem collectItem;
    /**
     * Starts false and changes only through events 6134, 6135 and 6136; the 206 click reads it to
     * choose between focusRoom and unfocusRoom.
     */
    private boolean isCollected;
    private View contentView;
    private ConstraintLayout turntableLayout;
    private ImageView turntableRedDot;
    private ImageView lotteryRedDot;
    private KroomTreasureLayout treasureLayout;
    private UserInfoCallback moreListener;
    /**
     * allItems is the full candidate set; visibleItems is rebuilt from it in refreshItems, so
     * filtering never loses a button for good.
     */
    private ArrayList<KRoomMoreItem> allItems = new ArrayList<>();
    private ArrayList<KRoomMoreItem> visibleItems = new ArrayList<>();

    /**
     * Order matters: initItems fills visibleItems before initViews hands that list to the adapter,
     * and initViews creates buttonAdapter, which onEvent and setMuteState use.
     */
    public KRoomMorePopup(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.kroom_info_popup, null);
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.showFromBottom);
        setDimBackground(false);
        registerEvents(); // 注册事件
        initItems();  // 初始化
        initViews(); // 初始化控件
    }


    // 从可见列表里移除一个item
    private void removeItemById(int id) {
        // Only the first match is removed, and the loop breaks at once, so removing through the
        // list rather than the iterator never reaches another iter.next(); ids are unique in
        // allItems, so one match is all there is.
        Iterator<KRoomMoreItem> iter = visibleItems.iterator();
        while (iter.hasNext()) {
            KRoomMoreItem item = iter.next();
            if (item.id == id) {
                visibleItems.remove(item);
                break;
            }
        }
    }

    // 初始化item
    private void initItems() {
        // Ids 201 to 206 are always added, and visibleItems keeps this insertion order when
        // refreshItems filters it.
        allItems.add(new KRoomMoreItem(201, ResourceProvider.getInstance().getString(R.string.reset_seat), R.drawable.kroom_reset_seat));
        allItems.add(new KRoomMoreItem(202, ResourceProvider.getInstance().getString(R.string.kroom_info1), R.drawable.kroom_more_info));
        allItems.add(new KRoomMoreItem(203, ResourceProvider.getInstance().getString(R.string.clan), R.drawable.kroom_more_family_icon));
        muteItem = new KRoomMoreItem(204, ResourceProvider.getInstance().getString(R.string.mute), R.drawable.kroom_more_silence_icon);
        allItems.add(muteItem);
        allItems.add(new KRoomMoreItem(205, ResourceProvider.getInstance().getString(R.string.share), R.drawable.kroom_more_share_icon));
        collectItem = new KRoomMoreItem(206, ResourceProvider.getInstance().getString(R.string.collects), R.drawable.kroom_more_uncollect_icon);
        allItems.add(collectItem);
        Clan clan = FamilyRequests.getInstance().getCurrentFamily();
        UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
        // Key-call button 207 is offered only when the current family's level is at least 10 and
        // the user's familyRole is 2; event 6801 repeats the same test when family data arrives
        // later.
        if (clan != null && clan.levelInfo.level >= 10 && null != userInfo && userInfo.familyRole == 2) {
            allItems.add(new KRoomMoreItem(207, ResourceProvider.getInstance().getString(R.string.clan_key_call), R.drawable.kroom_more_key_call_icon));
        }
        // Starts as a full copy; nothing is filtered until refreshItems runs.
        visibleItems.addAll(allItems);
    }

    private void registerEvents() {
        // Subscribes to exactly the event types that onEvent switches on.
        EventBus.getInstance().register(this, 6801, 6146, 6134, 6135, 6136, 609);
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        // Owners skip the collect query, which matches refreshItems removing the collect button in
        // the user's own room.
        if (roomInfo != null && RoomRouter.getMyUid() != roomInfo.getOwner()) {  // 不是自己的房间才检查
            RoomManager.getInstance().checkRoomFocus(roomInfo.getRoomId());
        }
        // The listener added here is removed in unregisterEvents.
        RoomModuleHub.getPlayStateHolder().addListener(this);
    }

    private void syncMuteState() {
        // The mute flag comes from VoiceEngine in voice-chat mode and from KRoomHandler's mic
        // flag otherwise, matching where the 204 click applies it.
        setMuteState(RoomModuleHub.getRoomState().isVoiceChatMode() ? VoiceEngine.getInstance().isMuted() : KRoomHandler.getInstance().isMicMuted());
    }

    // 事件响应
    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Read once per event; the collect cases use it to ignore results when no room is active.
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        switch (event.type) {
            case 6134: { // 房间收藏状态
                // requestData carries the room id the result belongs to; for example, a result for
                // room 1002 while in room 1001 returns without touching the button.
                int id = (Integer) event.requestData;
                if (roomInfo == null || id != roomInfo.getRoomId()) return;
                if (event.success) {
                    // boolExtra is the collected flag; title, icon and isCollected all follow it,
                    // so the next 206 click sends the opposite request.
                    boolean collect = (boolean) event.boolExtra;
                    collectItem.title = ResourceProvider.getInstance().getString(collect ? R.string.collected : R.string.collects);
                    collectItem.iconRes = collect ? R.drawable.kroom_more_collect_icon : R.drawable.kroom_more_uncollect_icon;
                    buttonAdapter.notifyDataSetChanged();
                    isCollected = collect;
                }
                break;
            }
            case 6135: { // 加入房间收藏 成功
                int id = (Integer) event.requestData;
                if (roomInfo == null || id != roomInfo.getRoomId()) return;
                if (event.success) {
                    // The toast appears only while the popup is visible, but the button state is
                    // updated either way.
                    if (isShowing()) {
                        ToastUtil.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.collect_success));
                    }
                    collectItem.title = ResourceProvider.getInstance().getString(R.string.collected);
                    collectItem.iconRes = R.drawable.kroom_more_collect_icon;
                    buttonAdapter.notifyDataSetChanged();
                    isCollected = true;
                }
                break;
            }
            case 6136: { // 取消房间收藏
                int id = (Integer) event.requestData;
                if (roomInfo == null || id != roomInfo.getRoomId()) return;
                if (event.success) {
                    collectItem.title = ResourceProvider.getInstance().getString(R.string.collects);
                    collectItem.iconRes = R.drawable.kroom_more_uncollect_icon;
                    buttonAdapter.notifyDataSetChanged();
                    isCollected = false;
                }
                break;
            }
            case 6801: { // 家族信息
                if (event.success) {
                    Clan clan = (Clan) event.param;
                    UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
                    if (clan != null && clan.levelInfo.level >= 10 && null != userInfo && userInfo.familyRole == 2) {
                        boolean hasKeyCall = false;
                        // Scans allItems so 207 is never added twice, whether initItems or an
                        // earlier 6801 event already added it.
                        for (KRoomMoreItem moreItem : allItems) {
                            if (moreItem.id == 207) {
                                hasKeyCall = true;
                                break;
                            }
                        }
                        if (!hasKeyCall) {
                            // Added to allItems only, so the button reaches visibleItems on the
                            // next refreshItems call.
                            allItems.add(new KRoomMoreItem(207, ResourceProvider.getInstance().getString(R.string.clan_key_call), R.drawable.kroom_more_key_call_icon));
                            buttonAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 609: {
                // Status 2 hides the turntable entry, 1 shows it with a red dot, and any other
                // value shows it without a dot; initViews uses the same mapping for the starting
                // state.
                int status = (int) event.arg;
                turntableLayout.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
                turntableRedDot.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                break;
            }
            case 6146: {
                // 更新活动标签
                KRoomDynamicConfig dynamicConfig = RoomModuleHub.getDynamicConfigHelper().getConfig();
                if (activityAdapter != null && dynamicConfig != null) {
                    activityAdapter.updateItems(dynamicConfig.list);
                }
                break;
            }
        }
    }

    public void onStart(KRoomPlayInfo info) {
        // The dot shows only for non-null play info that reports running; onStop hides it again.
        lotteryRedDot.setVisibility(info != null && info.isRunning() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(KRoomMoreItem item, int position) {
        // Cases are keyed by KRoomMoreItem.id from initItems, not by grid position, so filtering
        // in refreshItems does not shift them.
        switch (item.id) {
            case 201: {
                KMicJNI.cleanArena();
                dismiss();
                break;
            }
            case 202: {
                // Posts 607 and clears the adapter red-dot flag keyed 202 before opening room info
                // and closing.
                EventBus.getInstance().post(new EventBus.EventMessage(607));
                updateItemSelection(202, false);
                Intent intent1 = new Intent(HSingApplication.getInstance(), KRoomInfoActivityNew.class);
                ActivityUtil.startActivity(HSingApplication.getInstance(), intent1);
                dismiss();
                HashMap<String, String> attMap = new HashMap<>();
                attMap.put("click_content", "K房页面-更多-点击房间资料");
                ReportUtil.trackAppClick(attMap);
                break;
            }
            case 203: {
                Intent intent2 = new Intent(HSingApplication.getInstance(), ClanSpaceActivity.class);
                // Passes the current room's family id; refreshItems removes this button when that
                // id is 0.
                intent2.putExtra("extra_clan_id", KRoomHandler.getInstance().getCurrentRoom().getFid());
                ActivityUtil.startActivity(HSingApplication.getInstance(), intent2);
                break;
            }
            case 204: {
                // In voice-chat mode the popup toggles VoiceEngine itself and updates the label
                // only if setMuted returns true; in other modes the toggle goes to moreListener
                // with code 204, and this branch leaves the label unchanged.
                if (RoomModuleHub.getRoomState().isVoiceChatMode()) {
                    boolean mute = VoiceEngine.getInstance().isMuted();
                    boolean result = VoiceEngine.getInstance().setMuted(!mute);
                    if (result) {
                        setMuteState(!mute);
                    }
                } else {
                    if (moreListener != null) {
                        moreListener.onUserSelected(204, null);
                    }
                }
                HashMap<String, String> attMap = new HashMap<>();
                attMap.put("click_content", "K房页面-更多-点击静音");
                ReportUtil.trackAppClick(attMap);
                break;
            }
            case 205: {
                // Sharing goes to moreListener with code 205; with no listener set, the click only
                // closes and tracks.
                if (moreListener != null) {
                    moreListener.onUserSelected(205, null);
                }
                dismiss();
                HashMap<String, String> attMap = new HashMap<>();
                attMap.put("click_content", "K房页面-更多-点击分享");
                ReportUtil.trackAppClick(attMap);
                break;
            }
            case 206: {
                KRoomInfo info = RoomRouter.getRoomInfo();
                // With no active room, this returns before any request or tracking.
                if (info == null) return;
                // The button is not updated here; the label flips only when event 6135 or 6136
                // reports success for this room.
                if (isCollected) { // 取消收藏
                    RoomManager.getInstance().unfocusRoom(info.getRoomId());
                } else {
                    RoomManager.getInstance().focusRoom(info.getRoomId());
                }
                HashMap<String, String> attMap = new HashMap<>();
                attMap.put("click_content", "K房页面-更多-点击收藏");
                ReportUtil.trackAppClick(attMap);
                break;
            }
            case 207: {
                // The key call goes to moreListener with code 207, and the popup closes even if no
                // listener is set.
                if (moreListener != null) {
                    moreListener.onUserSelected(207, null);
                }
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onStop() {
        // Hides the lottery dot when the play stops.
        lotteryRedDot.setVisibility(View.GONE);
    }

    public void onActivityItemClick(KRoomDynamicConfig.ListBean item, int position) {
        dismiss();
        // The popup is dismissed first. A ratio of 0 opens the URL in a full ActivityWebActivity;
        // any other ratio opens a WebDialog with that ratio.
        if (item.getRatio() == 0) {
            Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
            intent.putExtra("base_webview_url", item.target_url);
            ActivityUtil.startActivity(HSingApplication.getInstance(), intent);
        } else {
            WebDialog.Factory.create(item.target_url, item.getRatio())
                    .show(KRoomDialogManager.getInstance().getFragmentManager(), "WebDialog");
        }
    }

    public void initViews() {
        RecyclerView rv_btn_container = (RecyclerView) contentView.findViewById(R.id.rv_btn_container);
        // A span count of 5 matches the column count passed to GridSpacingDecoration below.
        rv_btn_container.setLayoutManager(new GridLayoutManager(context, 5));
        buttonAdapter = new PopMenuAdapter(context, visibleItems);
        buttonAdapter.setItemClickListener(this);
        rv_btn_container.setAdapter(buttonAdapter);
        rv_btn_container.addItemDecoration(new GridSpacingDecoration(0, 0, ScreenUtil.dpToPx(10f), 0, 5));

        // setMuteState calls buttonAdapter.notifyDataSetChanged, so this must run after the
        // adapter is assigned above, or it would throw a NullPointerException.
        syncMuteState(); // 改变关闭静音图标状态, 放在adapter之后

        // The same 2-hide and 1-dot mapping as event 609 gives the entry its starting state; later
        // 609 events update it.
        int lotteryStatus = KRoomHandler.getInstance().getTurntableState();

        turntableLayout = (ConstraintLayout) contentView.findViewById(R.id.cl_turntable);
        turntableLayout.setVisibility(lotteryStatus == 2 ? View.GONE : View.VISIBLE);
        turntableRedDot = (ImageView) contentView.findViewById(R.id.turntable_red);
        turntableRedDot.setVisibility(lotteryStatus == 1 ? View.VISIBLE : View.GONE);
        ImageView turntableIcon = (ImageView) contentView.findViewById(R.id.iv_turntable);
        turntableIcon.setOnClickListener(this);
        treasureLayout = (KroomTreasureLayout) contentView.findViewById(R.id.iv_treasure);
        treasureLayout.setOnClickListener(this);
        ImageView lotteryIcon = (ImageView) contentView.findViewById(R.id.iv_lottery);
        lotteryIcon.setOnClickListener(this);
        lotteryRedDot = (ImageView) contentView.findViewById(R.id.lottery_red);
        // The starting dot comes from PlayStateHolder; onStart and onStop update it afterwards.
        lotteryRedDot.setVisibility(RoomModuleHub.getPlayStateHolder().hasRedDot() ? View.VISIBLE : View.GONE);

        TextView turntableText = (TextView) contentView.findViewById(R.id.turntable);
        TextView onlineAwardText = (TextView) contentView.findViewById(R.id.online_award);
        TextView lotteryText = (TextView) contentView.findViewById(R.id.lottery);
        turntableText.setText(HSingApplication.getResString(R.string.luck_turntable));
        onlineAwardText.setText(HSingApplication.getResString(R.string.online_treasure));
        lotteryText.setText(HSingApplication.getResString(R.string.lottery));

        KRoomDynamicConfig listConfig = RoomModuleHub.getDynamicConfigHelper().getConfig();
        // With no config the adapter gets a null list, and event 6146 supplies the items later.
        List<KRoomDynamicConfig.ListBean> items = listConfig != null ? listConfig.list : null;
        RecyclerView rv_activity_setting = (RecyclerView) contentView.findViewById(R.id.rv_activity_setting);
        rv_activity_setting.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_activity_setting.setNestedScrollingEnabled(false);
        activityAdapter = new DynamicActivityAdapter(context, items);
        activityAdapter.setListener(this);
        rv_activity_setting.setAdapter(activityAdapter);
        rv_activity_setting.setHasFixedSize(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_treasure: {
                // If the array exists, index 0 above 0 with index 1 at or below 0 posts 608 and
                // requests the treasure on a pool thread, index 1 above 0 shows a wait toast, and
                // index 0 at or below 0 shows the finished toast. For example, {1, 0} requests,
                // {1, 90000} toasts the wait, and {0, 0} toasts finished; a null array requests
                // directly on this thread.
                int[] info = RoomModuleHub.getTreasureHelper().getTreasureState();
                if (info != null) {
                    if (info[0] > 0) {
                        if (info[1] <= 0) {
                            EventBus.getInstance().post(new EventBus.EventMessage(608));
                            ThreadPoolManager.getInstance().executeShort(() -> {
                                RoomRouter.requestTreasure();
                            });
                        } else {
                            String[] time = TimeFormatUtil.splitDurationMs(info[1]);
                            // Joins the first two parts from splitDurationMs with a colon and
                            // inserts them into the localized wait message.
                            ToastUtil.showPlainText(context, String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.get_treasure_after_time), time[0] + ":" + time[1]));
                        }
                    } else {
                        ToastUtil.showPlainText(context, ResourceProvider.getInstance().getString(R.string.get_treasure_over));
                    }
                } else {
                    RoomRouter.requestTreasure();
                }
                ReportUtil.setViewClickContent(view, "K房页面-更多-点击在线奖励");
                break;
            }
            case R.id.iv_turntable: {
                // The dialog ratio is 1.29 for flavors other than Hsing and 1.19 for Hsing.
                WebDialog.Factory.create(ApiConfig.turntableUrl, !BuildFlavor.isHsing() ? 1.29f : 1.19f)
                        .show(KRoomDialogManager.getInstance().getFragmentManager(), "WebDialog");
                dismiss();
                ReportUtil.setViewClickContent(view, "K房页面-更多-点击幸运转盘");
                break;
            }
            case R.id.iv_lottery: {
                // The holder's red dot is cleared before the dialog opens. For example, play id 42
                // gives luckDrawUrl + "&draw_id=42", and no play info gives the bare URL.
                RoomModuleHub.getPlayStateHolder().clearRedDot();
                KRoomPlayInfo playInfo = RoomModuleHub.getPlayStateHolder().getPlayInfo();
                String param = playInfo != null ? "&draw_id=" + playInfo.id : "";
                WebDialog.Factory.create(ApiConfig.luckDrawUrl + param, 1.32f)
                        .show(KRoomDialogManager.getInstance().getFragmentManager(), "WebDialog");
                dismiss();
                break;
            }
        }
        // Click tracking runs for every view id, including ids no case matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDismiss() {
        // super runs first; the alpha reset then undoes the 0.8 dim applied in showAtLocation.
        super.onDismiss();
        // 恢复窗口背景亮度
        this.setWindowAlpha(1f);
    }

    // 注销事件
    public void unregisterEvents() {
        // Undoes registerEvents: the EventBus subscription and the play listener, plus
        // treasureLayout's own registration; after this the popup gets no more updates.
        EventBus.getInstance().unregister(this);
        RoomModuleHub.getPlayStateHolder().removeListener(this);
        treasureLayout.unregister();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // 调暗窗口背景
        this.setWindowAlpha(0.8f);
    }

    public void refreshItems(boolean refresh) {
        // Starts from the full set each time, so a button removed in one call comes back when its
        // condition no longer holds.
        visibleItems.clear();
        visibleItems.addAll(allItems);
        KMicItem item = KMicJNI.getOnMicItem();
        // 204 is dropped when the current on-mic item belongs to the user.
        if (item != null && item.isMyMic()) {
            removeItemById(204);  // 移除闭麦
        }
        KRoomInfo ri = RoomRouter.getRoomInfo();
        if (ri != null && RoomRouter.getMyUid() == ri.getOwner()) {
            removeItemById(206);  // 自己的房间移除收藏
        }
        // 201 stays only when refresh is true, the room is in arena mode and PK status is not 1;
        // for example, refresh true, arena mode and PK 0 keeps it, while PK 1 removes it.
        if (!refresh || !RoomModuleHub.getRoomState().isArenaMode() || KMicJNI.getPKStatus() == 1) {
            removeItemById(201);  // 移除重置麦序
        }
        KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        // A room whose family id is 0 loses the family button; a null room keeps it.
        if (room != null && room.getFid() == 0) {  // 没有家族，移除家族
            removeItemById(203);
        }
        buttonAdapter.notifyDataSetChanged();
        // Resyncs the mute label after every rebuild, because the mute state may have changed
        // through moreListener.
        syncMuteState();
    }

    public void setMoreListener(UserInfoCallback listener) {
        // The listener receives codes 204, 205 and 207, always with null as the second argument.
        this.moreListener = listener;
    }

    public void updateItemSelection(int position, boolean selected) {
        // Does nothing before initViews creates the adapter; otherwise it sets the flag and
        // redraws the grid.
        if (buttonAdapter != null) {
            buttonAdapter.setRedDot(position, selected);
            buttonAdapter.notifyDataSetChanged();
        }
    }

    public void setMuteState(boolean isMute) {
        // true shows the cancel-mute title and alternate icon, and false restores the defaults.
        // Unlike updateItemSelection, this needs buttonAdapter to be non-null.
        if (isMute) {
            muteItem.title = ResourceProvider.getInstance().getString(R.string.mute_cancel);
            muteItem.iconRes = R.drawable.kroom_more_silence_icon2;
        } else {
            muteItem.title = ResourceProvider.getInstance().getString(R.string.mute);
            muteItem.iconRes = R.drawable.kroom_more_silence_icon;
        }
        buttonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(KRoomDynamicConfig.ListBean item, int position) {
        // The DynamicActivityAdapter callback is routed to onActivityItemClick.
        onActivityItemClick(item, position);
    }

    @Override
    public void onStart3(KRoomPlayInfo info) {
        // onStart3 behaves exactly like onStart.
        onStart(info);
    }
}
