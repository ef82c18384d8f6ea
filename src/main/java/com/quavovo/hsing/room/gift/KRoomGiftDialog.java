/*
 * Runs the gift panel of a singing or chat room: it picks who receives a gift, checks that the
 * pick is allowed, sends the gift through RoomRouter and then updates the panel from the result. A
 * send mode (0 to 5) decides which target view is shown and which checks canSendGift applies.
 * targetUid, pendingTargetUid and userInfo are shared by selectTarget, canSendGift, sendGift and
 * resetAfterDismiss. Each single-target send is stored in pendingGifts under its millisecond
 * timestamp until onSendGiftResult gets the result for that timestamp. Choosing a gift whose flag
 * is 128 starts an HTTP lookup, and the reply comes back through EventBus event 10008 to show the
 * award-pool strip.
 */
package com.quavovo.hsing.room.gift;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.ActivityGiftItem;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.ClanGiftItem;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.KTVGiftInfo;
import com.quavovo.hsing.model.LuckyBoxGiftItem;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.model.TreasureInfo;
import com.quavovo.hsing.room.kroom.GiftPollView;
import com.quavovo.hsing.room.kroom.KMultiRadioSeatGiftView;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.ui.gift.GiftInputWindow;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.GiftUserLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RepeatSend;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.popwindow.WebDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel acts as its own click listener, event listener, poll callback and HTTP callback. The
 * views set in bindViews must exist before the seat, target or mode setters below run, because
 * those setters use the views without null checks.
 */
public class KRoomGiftDialog extends GiftInputWindow implements View.OnClickListener, EventBus.EventListener, GiftPollView.PollCallback, HttpUtils.ResultCallback {
    private GiftUserLayout userLayout;
    /**
     * 0 hides both target views. 1 and 2 show the single-user layout. 3, 4 and 5 show the seat
     * picker. 4 and 5 send to the uids chosen in the seat picker, and 4 also sets the PK tag.
     */
    private int sendMode = 0;
    /**
     * -1 means no receiver is chosen. 0 is set in modes 4 and 5, where the receivers come from the
     * seat picker instead.
     */
    private int targetUid = -1;
    private int sendIndex;
    private String sendExtra = "";
    private String sendFrom = "";
    private KRoomUserInfo userInfo;
    private RepeatSend repeatSend;
    private boolean singing;
    private KMultiRadioSeatGiftView multiRadioSeatView;
    private View bottomCountView;//赠送数量布局
    private int pkMode;
    private int pendingTargetUid = -1;//临时保存用户选中的麦位id
    private boolean autoSelectSelf;
    /**
     * Keyed by System.currentTimeMillis() at send time. An entry is removed when its result
     * arrives, or earlier when no singing mic is found.
     */
    private HashMap<Long, KTVGiftInfo> pendingGifts = new HashMap<>();
    /**
     * 1 marks that no combo batch has started. refreshRepeatTimestamp moves it to three seconds in
     * the past, and sendGift compares against it.
     */
    private long lastSendTime = 1;
    /**
     * The batch token sent with each gift: "1" for type-1 gifts, or a Unix time in seconds that
     * repeated type-2 sends share.
     */
    private String sendTime;
    private int lastGiftId;
    /**
     * Set before any click is handled, so sendGift can tell whether the bottom send button started
     * it.
     */
    private int clickedViewId;
    private boolean isChatRoom;//是否为语聊房
    private GiftPollView pollView;
    private TreasureInfo treasureInfo;
    private int webGiftId;
    private HSingTextXView treasureTipView;
    private HSingTextXView treasureTitleView;
    private HSingTextXView awardNumberView;
    private String treasureTitle;
    private ConstraintLayout treasureLayout;
    private int roomType;

    public KRoomGiftDialog(Activity activity, int type, boolean chat) {
        // Chat rooms pass 2 to the base panel and all other rooms pass 1. initAutoSelectSelf runs
        // while pkMode is still 0, so every room starts with auto-select on.
        super(activity, chat ? 2 : 1);
        this.roomType = type;
        this.isChatRoom = chat;
        initAutoSelectSelf();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onPanelShown();
        // Resets the combo marker, so a new opening does not continue the batch of an earlier one
        // until refreshRepeatTimestamp is called.
        lastSendTime = 1;
        pollView.setPayPanelShown(KRoomHandler.getInstance().getPollInfo());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        clickedViewId = v.getId();
        switch (v.getId()) {
            // Falls through to the seat-picker case, so clicks on either view are only tracked
            // here.
            case R.id.gift_user_layout:
            //用户名点击 不做处理
            case R.id.multi_radio_select_view:
                //麦位赠送点击方式 不做处理
                break;
            case R.id.gift_input_repeat_send:
                checkAndSendGift();
                break;
            case R.id.cl_taking_treasure:
                openTreasureWeb();
                break;
            default:
                super.onClick(v);
                break;
        }
        // Runs for every click, including those passed on to the base class.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A mode outside 0 to 5 is still stored in sendMode, but it leaves both views as they were.
     */
    private void applySendMode(int mode) {
        sendMode = mode;
        switch (sendMode) {
            case 0:
                userLayout.setVisibility(View.GONE);
                multiRadioSeatView.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                userLayout.setVisibility(View.VISIBLE);
                multiRadioSeatView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
                userLayout.setVisibility(View.GONE);
                // Even in a seat mode, an empty seat list keeps the picker hidden.
                if (multiRadioSeatView.isSeatListEmpty()) {
                    multiRadioSeatView.setVisibility(View.GONE);
                } else {
                    multiRadioSeatView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 设置麦位相关
     */
    public void setRadioSeats(int mode, ArrayList<KRoomRadioSeatInfo> users) {
        // A null info makes the target come from pendingTargetUid, or become -1 or 0, before the
        // seat list is applied.
        selectTarget(mode, null);
        // True for every mode except 0, 1 and 2, including values above 5.
        if (sendMode != 0 && sendMode != 1 && sendMode != 2) {
            multiRadioSeatView.setDatas(users);
        }
    }

    public void updateRadioSeats(ArrayList<KRoomRadioSeatInfo> users) {
        if (sendMode != 0 && sendMode != 1 && sendMode != 2) {
            multiRadioSeatView.showSeats(users);
        }
    }

    public int getAutoSelectGift() {
        return giftInputLayout.getAutoSelectGift();
    }

    public void setAutoSelectGift2(int id) {
        giftInputLayout.setAutoSelectGift(id);
    }

    public void setPendingExtra(String from, int index, String extra) {
        this.sendFrom = from;
        this.sendIndex = index;
        this.sendExtra = extra;
    }

    /**
     * While the panel is showing, only the pending uid changes, so the current receiver is not
     * swapped under the user. The new uid takes effect at the next dismiss, or at the next
     * selectTarget with null info, if autoSelectSelf is on.
     */
    public void setPendingTargetUid(int uid) {
        if (isShowing()) {
            pendingTargetUid = uid;
        } else {
            pendingTargetUid = uid;
            targetUid = uid;
        }
    }

    /**
     * 存取上一次用户选中的麦位id
     */
    public void selectTarget(int mode, KRoomUserInfo info) {
        // Runs first so the views match the mode even when info is null and the method returns
        // early.
        applySendMode(mode);
        if (info == null) {
            if (autoSelectSelf) {
                targetUid = pendingTargetUid;//记录选中礼物的uid
            } else {
                targetUid = -1;
            }
            // Modes 4 and 5 override the auto-selected uid. For example, a pending uid of 1234 in
            // mode 5 still gives targetUid 0.
            if (sendMode == 4 || sendMode == 5) {
                targetUid = 0;
            }
            return;
        }
        // Kept so that sendGift can reuse this object instead of looking the uid up through
        // RoomRouter.
        userInfo = info;
        targetUid = userInfo.getUid();//记录选中礼物的uid

        switch (mode) {
            case 2:
                userLayout.setUserInfo(userInfo);
                // Marks the pick as the singer only when it matches the first PK mic item. With a
                // null or empty list, singing keeps its old value.
                List<KMicItem> micItems = KMicJNI.getPKMicItems();
                if (micItems != null && !micItems.isEmpty()) {
                    KMicItem item = micItems.get(0);
                    singing = item.getUid() == targetUid;
                }
                break;
            case 1:
                userLayout.setUserInfo(userInfo);
                break;
            case 4:
            case 5:
                // The user info is still stored, but the multi-seat modes send to the seat list,
                // so the single target is cleared to 0.
                targetUid = 0;
                break;
        }
    }

    // ---- The names the room screens use for the setters and readers of this panel.
    /**
     * A gift picked elsewhere (a screen control, a web page) and where it came from; applyGiftItem
     * selects it in the panel.
     */
    public FriendsSongMenuGiftItem giftItem;
    public int giftSource;

    /**
     * Does nothing when no gift was handed in. Otherwise it sets the auto-select id first, then
     * treats the gift as freshly selected so the poll and award-pool views react to it.
     */
    public void applyGiftItem() {
        if (giftItem != null) {
            setAutoSelectGift2(giftItem.mId);
            onGiftSelected(giftItem, true);
        }
    }

    /**
     * Thin aliases that pass straight to the methods above, so room screens can use their own
     * setter names.
     */
    public void setSeatUsers(int mode, ArrayList<KRoomRadioSeatInfo> users) { setRadioSeats(mode, users); }
    public void updateSeats(ArrayList<KRoomRadioSeatInfo> users) { updateRadioSeats(users); }
    public void setSelectedUid(int uid) { setPendingTargetUid(uid); }
    public void setSeatUserId(int uid) { setPendingTargetUid(uid); }
    public void setCurrentUid(int uid) { setPendingTargetUid(uid); }
    public void setMode(int mode) { setPkMode(mode); }
    public void setRoomMode(int type) { roomType = type; }
    /**
     * A null index becomes 0.
     */
    public void setSupportInfo(String from, Integer index, String extra) { setPendingExtra(from, index != null ? index : 0, extra); }
    public void refresh() { refreshGiftList(); }
    /**
     * coin and walletBalance arrive as the two values that onSendGiftResult gives to
     * updateBalances.
     */
    public void onBuyResult(int result, String msg, long time, int coin, int walletBalance) { onSendGiftResult(result, msg, time, coin, walletBalance); }

    /**
     * The singer on the mic changed: gifts to the selected user now count as to the singer or not.
     */
    public void updateSingingUid(int uid) {
        // A plain comparison. For example, targetUid 0 in a multi-seat mode makes singing true
        // only if uid is also 0.
        singing = targetUid == uid;
    }

    /**
     * Shows the coins just reported with the wallet balance known.
     */
    public void updateCoin(int coin) {
        // Only the coin count is fresh. The balance comes from the cached self info, and is 0 when
        // there is none.
        UserInfo self = UserInfoManager.getInstance().getSelfUserInfo();
        if (giftInputLayout != null) {
            giftInputLayout.updateBalances(coin, self != null ? self.balance : 0);
        }
    }

    public void refreshBalance() {
        // The callback can arrive after the panel has changed, so both the fetched info and the
        // layout are checked first.
        UserInfoManager.getInstance().fetchMyselfInfo(info -> {
            if (info != null && giftInputLayout != null) {
                giftInputLayout.updateBalances(info.coin, info.balance);
            }
        });
    }

    public void setPkMode(int pkMode) {
        this.pkMode = pkMode;
        // Only mode 1 puts the gift list into PK mode. initAutoSelectSelf then turns auto-select
        // off for every pkMode except 0, outside chat rooms.
        giftInputLayout.setPKMode(pkMode == 1);
        initAutoSelectSelf();
    }

    /**
     * Applies the checks for the current sendMode and shows a toast for the first one that fails.
     * It can also change targetUid: in mode 0, outside radio mode, the receiver becomes the
     * singer. Modes outside 0 to 5 always pass.
     */
    private boolean canSendGift() {
        switch (sendMode) {
            case 0:
                if (isChatRoom) {
                    if (targetUid == -1) {
                        CustomToast.makeText(activity, R.string.send_gift_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    // Outside radio mode, the user's pick is replaced by the uid of the current
                    // singing mic.
                    if (!RoomModuleHub.getGiftModule().isRadioMode()) {
                        if (!RoomModuleHub.getGiftModule().hasSinger()) {
                            CustomToast.makeText(activity, R.string.no_insing, Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            KMicItem item = RoomModuleHub.getGiftModule().getSingingMic();
                            if (item == null) {
                                CustomToast.makeText(activity, R.string.no_insing, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            targetUid = item.getUid();
                        }
                    }
                    // In radio mode, the uid picked earlier is used as it stands.
                    if (targetUid == -1) {
                        CustomToast.makeText(activity, R.string.send_gift_to_user, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (HSingApplication.getInstance().getUid() == targetUid) {
                        CustomToast.makeText(activity, R.string.cannot_post_gift_to_self, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                break;
            case 1:
                if (isChatRoom) {
                    //语聊房 只能给麦上用户
                    KRoomUserInfo info = KRoomHandler.getInstance().getOwnerInfo();
                    // In a chat room, only the room owner or a user in the online-mic map can
                    // receive.
                    boolean isSelf = info != null && info.getUid() == targetUid;
                    boolean isOnLine = KRoomHandler.getInstance().getOnlineMicUsers().containsKey(targetUid);

                    if (!(isSelf || isOnLine)) {
                        CustomToast.makeText(activity, R.string.send_gift_error2, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                } else {
                    // In radio mode the receiver must be on a seat, on stage or on the mic.
                    // Outside radio mode nothing is checked here.
                    if (RoomModuleHub.getGiftModule().isRadioMode() && !RoomModuleHub.getSeatModule().isOnSeat(targetUid)
                            && !RoomModuleHub.getGiftModule().isOnStage(targetUid) && !RoomModuleHub.getMicModule().isOnMic(targetUid)) {
                        CustomToast.makeText(activity, R.string.send_gift_error3, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                break;
            case 2:
                if (!RoomModuleHub.getGiftModule().hasSinger()) {
                    CustomToast.makeText(activity, R.string.no_insing_ticket, Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (HSingApplication.getInstance().getUid() == targetUid) {
                    CustomToast.makeText(activity, R.string.cannot_post_gift_to_self, Toast.LENGTH_SHORT).show();
                    return false;
                }
                KMicItem item = KMicJNI.getOnMicItem();
                if (item == null) {
                    CustomToast.makeText(activity, R.string.ticket_failed, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // In a solo PK, the ticket must go to one of the PK mic users. A null PK list
                // leaves noPk true, so the send is rejected.
                if (item.getPropers().getChorus() != 1) {//如果不是合唱,判断选中发票对象是否是在麦位上
                    boolean noPk = true;
                    List<KMicItem> pks = KMicJNI.getPKMicItems();
                    if (pks != null) {
                        for (KMicItem pk : pks) {
                            if (pk.getUid() == targetUid) {
                                noPk = false;
                                break;
                            }
                        }
                    }
                    if (noPk) {
                        CustomToast.makeText(activity, R.string.ticket_failed, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // Reported once validation has passed for paid tickets, before the gift is
                // actually sent.
                if (selectedGift != null && !selectedGift.isFreeTicket()) {
                    //pk模式下飞机票就不算到这里
                    ReportUtil.reportKeyValue("pk_gift_send", "gid", String.valueOf(selectedGift.mId));
                }
                break;
            case 3:
                if (targetUid == -1) {
                    CustomToast.makeText(activity, R.string.send_gift_to_user, Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (RoomModuleHub.getGiftModule().isRadioMode() && !RoomModuleHub.getSeatModule().isOnSeat(targetUid)
                        && !RoomModuleHub.getGiftModule().isOnStage(targetUid) && !RoomModuleHub.getMicModule().isOnMic(targetUid)) {
                    CustomToast.makeText(activity, R.string.send_gift_error3, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case 4:
            case 5:
                // Lucky boxes cannot go to all seats, so they are rejected before the seat uids
                // are checked.
                if (selectedGift instanceof LuckyBoxGiftItem) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.lucky_box_all_mic_send_tip));
                    return false;
                }
                // An empty uid string from the seat picker means no seat is ticked.
                if (TextUtils.isEmpty(multiRadioSeatView.getSendUids())) {
                    CustomToast.makeText(HSingApplication.getInstance(), R.string.send_gift_to_user, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Brings back the send button, the send container and the count selector that the repeat-send
     * view hides.
     */
    private void resetInputState() {
        repeatSend.reset();
        sendContainer.setVisibility(View.VISIBLE);
        sendGiftTv.setVisibility(View.VISIBLE);
        bottomCountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showBalanceInsufficient() {
        super.showBalanceInsufficient();
        // Reported only in a known room that is not radio. With no current room, nothing is
        // reported.
        if (KRoomHandler.getInstance().getCurrentRoomOrNull() != null && !KRoomHandler.getInstance().getCurrentRoomOrNull().isRadio()) {
            ReportUtil.reportEvent(100149);
        }
    }

    @Override
    public void sendGift() {
        // Must come first: besides checking, it can rewrite targetUid, which everything below
        // uses.
        if (!canSendGift()) {
            return;
        }
        // Lucky boxes take their own JNI call. They get no loading dialog and no pendingGifts
        // entry, and the panel closes straight away.
        if (selectedGift instanceof LuckyBoxGiftItem) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "福运礼盒赠送");
            map.put("boxType", String.valueOf(((LuckyBoxGiftItem) selectedGift).mLuckyBoxType));
            map.put("sex", String.valueOf(UserInfoManager.getInstance().getSelfUserInfo().sex));
            map.put("familyRole", String.valueOf(UserInfoManager.getInstance().getSelfUserInfo().familyRole));
            ReportUtil.trackAppClick(map);
            KRoomJNI.sendLuckyBox(targetUid, ((LuckyBoxGiftItem) selectedGift).mLuckyBoxType, String.valueOf(HSingApplication.getInstance().getUid()),
                    HSingApplication.getInstance().getToken());
            dismiss();
            return;
        }
        loadingDialog.show();
        // The key for pendingGifts. It also goes to the router as a string, and onSendGiftResult
        // looks the gift up by the time it receives.
        long time = System.currentTimeMillis();
        int pkGiftTag = 0;
        String to_name = "";
        String to_nick = "";
        int to_user_role = 0;
        String anchor_uids = "";
        if (sendMode == 4) {
            pkGiftTag = 1;
        }
        // Multi-seat sends store no KTVGiftInfo. Their result therefore skips the success event
        // and the reports, but still updates the balances.
        if (sendMode == 4 || sendMode == 5) {
            anchor_uids = multiRadioSeatView.getSendUids();
        } else {
            // Uses the stored userInfo when it belongs to the target; otherwise it asks
            // RoomRouter.
            KRoomUserInfo info = userInfo != null && userInfo.getUid() == targetUid ? userInfo
                    : RoomRouter.getUserInfo(targetUid);
            if (info != null) {
                to_name = info.getName();
                to_nick = info.getNick();
                to_user_role = info.getRole();
            } else {
                // With no receiver info the send is dropped, and the panel is cleared and closed.
                clearSelection();
                dismiss();
                return;
            }
            KTVGiftInfo kGift = new KTVGiftInfo();
            kGift.to = info;
            kGift.id = selectedGift.mId;
            kGift.price = selectedGift.mPrice;
            kGift.name = selectedGift.mName;
            kGift.url = selectedGift.mImage;
            kGift.num = giftCount;
            kGift.resource_idx = selectedGift.resource_idx;
            kGift.resource_url = selectedGift.resource_url;
            kGift.isFreeTicket = selectedGift.isFreeTicket();
            kGift.ticket = selectedGift.mTicket;
            pendingGifts.put(time, kGift);
        }
        int ticketId = 0;
        // Pack gifts send their mBid as the ticket id; all other gifts send 0.
        if (selectedGift instanceof PackGiftItem) {
            ticketId = ((PackGiftItem) selectedGift).mBid;
        }
        // Type-2 gifts sent from the bottom send button always open a new batch stamped with the
        // current second.
        if ((selectedGift.type == 2) && clickedViewId == R.id.bottom_layout_send_gift_tv) {
            //重复送礼物的快捷送方式
            sendTime = (System.currentTimeMillis() / 1000) + "";
        } else if (selectedGift.type == 2 && lastSendTime > 1) {
            if (System.currentTimeMillis() - lastSendTime > 2000) {
                sendTime = (System.currentTimeMillis() / 1000) + "";
            }
            lastSendTime = System.currentTimeMillis();
        } else if (selectedGift.type == 1) {
            sendTime = "1";
        }
        // Chat rooms, radio mode and on-stage receivers send with null song and video fields. In
        // the slot that the other call fills with sendFrom, this call passes null in chat rooms
        // and "radio" otherwise.
        if (isChatRoom || RoomModuleHub.getGiftModule().isRadioMode() || RoomModuleHub.getGiftModule().isOnStage(targetUid)) {
            RoomRouter.sendGift(selectedGift.mId, selectedGift.resource_idx + "", selectedGift.resource_url, selectedGift.mPrice, selectedGift.mImage, selectedGift.mName, giftCount,
                    targetUid, to_user_role, to_nick, to_name, selectedGift.mTicket + "", sendTime,
                    HSingApplication.getInstance().getUid() + "", HSingApplication.getInstance().getToken(), roomType + "", giftCount + "", null, selectedGift.mId + "", targetUid + "", null, ticketId + "",
                    sendExtra, sendIndex + "", isChatRoom ? null : "radio", time + "", selectedGift.resource_new, anchor_uids, pkGiftTag + "");
        } else {
            // A singing send needs the current mic for its song and video fields. Without one, the
            // loading dialog and the pending entry are undone.
            KMicItem item = RoomModuleHub.getGiftModule().getSingingMic();
            if (item == null) {
                loadingDialog.dismiss();
                pendingGifts.remove(time);
                return;
            }
            RoomRouter.sendGift(selectedGift.mId, selectedGift.resource_idx + "", selectedGift.resource_url, selectedGift.mPrice, selectedGift.mImage, selectedGift.mName, giftCount,
                    targetUid, to_user_role, to_nick, to_name, selectedGift.mTicket + "", sendTime,
                    HSingApplication.getInstance().getUid() + "", HSingApplication.getInstance().getToken(), roomType + "", giftCount + "", item.getSong() + "", selectedGift.mId + "", targetUid + "", item.getPropers().getVideo() + "",
                    ticketId + "", sendExtra, sendIndex + "", sendFrom, time + "", selectedGift.resource_new, anchor_uids, pkGiftTag + "");
        }
        // The support extra applies to a single send only.
        clearPendingSend();
        if (sendMode == 4 || sendMode == 5) {
            dismiss();
        } else {
            if (selectedGift.type == 2) {
                // A single type-2 gift keeps the panel open and counts up the repeat-send view. A
                // pack gift also loses one unit: going from 1 to 0 closes the panel, otherwise the
                // gift list is tidied with clearNoPackGifts.
                if (giftCount == 1) {
                    updateRepeatSend(true);
                    if (selectedGift instanceof PackGiftItem) {
                        if (--((PackGiftItem) selectedGift).mNum <= 0) {
                            updateRepeatSend(false);
                            dismiss();
                        } else {
                            giftInputLayout.clearNoPackGifts();
                        }
                    }
                } else {
                    // Sending more than one at a time ends the combo and closes the panel.
                    updateRepeatSend(false);
                    dismiss();
                }
            } else {
                dismiss();
            }
        }

        // Reported once the send is dispatched, not when the result comes back.
        if (selectedGift instanceof ClanGiftItem) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "点击选中K房家族礼物并赠送");
            map.put("send_gift_id", String.valueOf(selectedGift.mId));
            map.put("send_gift_count", String.valueOf(giftCount));
            ReportUtil.trackAppClick(map);
        }

        if (selectedGift instanceof ActivityGiftItem) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "点击选中K房活动礼物并赠送");
            map.put("send_gift_id", String.valueOf(selectedGift.mId));
            map.put("send_gift_count", String.valueOf(giftCount));
            ReportUtil.trackAppClick(map);
        }
    }

    /**
     * Clears only when an extra is set. For example, setPendingExtra("x", 3, "") leaves sendFrom
     * "x" and sendIndex 3 for later sends.
     */
    private void clearPendingSend() {
        if (!TextUtils.isEmpty(sendExtra)) {
            sendExtra = "";
            sendIndex = 0;
            sendFrom = "";
        }
    }

    /**
     * 首次或切换礼物时回拨时间戳，使下一次连送开启新的批次
     */
    public void refreshRepeatTimestamp() {
        // selectedGift must not be null. Opens a fresh batch when none has started or the gift has
        // changed. For example, switching from gift 7 to gift 9 sets lastSendTime to now minus
        // 3000.
        if (lastSendTime == 1 || lastGiftId != selectedGift.mId) {
            lastGiftId = selectedGift.mId;
            lastSendTime = System.currentTimeMillis() - 3000;
        }
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // A cleared selection also drops any pending support extra.
        clearPendingSend();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        resetAfterDismiss();
        pollView.hideAll();
        treasureLayout.setVisibility(View.GONE);
        // -1 clears the auto-selected gift, so the next opening does not preselect one.
        setAutoSelectGift2(-1);
    }

    /**
     * Chat rooms always select the pending uid. Other rooms do so only when pkMode is 0.
     */
    private void initAutoSelectSelf() {
        if (isChatRoom) {
            autoSelectSelf = true;
            return;
        }
        switch (pkMode) {
            case 0:
                autoSelectSelf = true;
                break;
            default:
                autoSelectSelf = false;
                break;
        }
    }

    /**
     * dialog消失后的一些操作
     */
    private void resetAfterDismiss() {
        if (!isChatRoom) {
            ReportUtil.reportEvent(100148);
        }

        resetInputState();
        // Restores the remembered receiver, including a uid that setPendingTargetUid delayed while
        // the panel was open.
        if (autoSelectSelf) {
            targetUid = pendingTargetUid;
        } else {
            targetUid = -1;
        }
        // The seat list is dropped on every dismiss, so setRadioSeats must run again before the
        // picker shows seats.
        multiRadioSeatView.setDatas(null);
        userLayout.setVisibility(View.GONE);
        giftInputLayout.resetPageSelections();
        if (sendMode == 2) {
            userLayout.bindTicketGift(null, singing);
        }
    }

    /**
     * In mode 2, binds the ticket gift to the user layout unless the current mic is a chorus. It
     * also binds when there is no mic item.
     */
    private void refreshChorusUser() {
        if (sendMode == 2) {
            if (KMicJNI.getOnMicItem() == null || KMicJNI.getOnMicItem().getPropers().getChorus() != 1) {
                userLayout.bindTicketGift(selectedGift, singing);
            }
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.what) {
            case 6501:
                if (msg.value != null && msg.extra != null) {
                    // value must be an Integer and extra a FriendsSongMenuGiftItem, or these casts
                    // throw. If either is missing, the selection is cleared instead.
                    giftCount = (int) msg.value;
                    selectedGift = (FriendsSongMenuGiftItem) msg.extra;
                    resetInputState();
                } else {
                    clearSelection();
                }
                refreshChorusUser();
                break;
            case 10008:
                treasureLayout.setVisibility(View.VISIBLE);
                // treasureInfo was filled in onResult just before this event was posted.
                awardNumberView.setText(treasureInfo.getCurrent_prize() + "");
                pollView.hideAll();
                break;
            case 10112:
                if (msg.success) {
                    pollView.setPayPanelShown(KRoomHandler.getInstance().getPollInfo());
                }
                break;
            default:
                // Any other event goes to the base panel.
                super.onEvent(msg);
        }
    }

    @Override
    public void onGiftSelected(FriendsSongMenuGiftItem item, boolean selected) {
        treasureLayout.setVisibility(View.GONE);
        if (selected) {
            pollView.requestGiftTitle(item);
            if (item.flag == 128) {
                webGiftId = item.mId;
                treasureTitle = item.mName;
                pollView.hideAll();
                requestTreasureStage(webGiftId);
            }
        } else {
            pollView.hideAll();
            pollView.setPayPanelShown(KRoomHandler.getInstance().getPollInfo());
        }
    }

    private void requestTreasureStage(int giftId) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("action", "NationalTreasure.get_stage_info");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("gift_id", giftId);
        // Request code 8 is the one onResult accepts.
        HttpUtils.request(UrlConfig.webIndexUrl, "NationalTreasure.get_stage_info",
                HttpUtils.HttpMethod.POST, params, this, 8, null);
    }

    private void openTreasureWeb() {
        // The gift id is appended directly to nationalTreasureUrl, followed by uid and token
        // parameters.
        String url = UrlConfig.nationalTreasureUrl + webGiftId + "&uid=" + HSingApplication.getInstance().getUid()
                + "&token=" + HSingApplication.getInstance().getToken();
        Intent intent = new Intent(context, ActivityWebActivity.class);
        intent.putExtra("actionbar_title", treasureTitle);
        intent.putExtra("base_webview_url", url);
        intent.putExtra("isNoShowBottomTool", true);
        ActivityLauncher.start(context, intent);
    }

    @Override
    public void onResult(int result, String response, int requestCode, Object extra) {
        // Only request code 8 with HTTP 200 is handled. The response_data string is parsed with
        // Gson, and the view update is left to onEvent through event 10008.
        if (requestCode == 8 && result == 200){
            try {
                JSONObject jsonObjectAll = new JSONObject(response);
                String  response_data = jsonObjectAll.optString("response_data");
                Gson gson = new Gson();
                treasureInfo = gson.fromJson(response_data, TreasureInfo.class);
                EventBus.EventMessage message = new EventBus.EventMessage(10008);
                EventBus.getInstance().post(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        TextView tv =  (TextView) rootLayout.findViewById(R.id.gift_user_layout_send_tv);
        tv.setText(ResourceHelper.getInstance().getString(R.string.send_to2));

        userLayout = rootLayout.findViewById(R.id.gift_user_layout);
        userLayout.setOnClickListener(this);
        // Opening a user's profile closes the panel.
        userLayout.setCallback(info -> {
            KRoomDialogManager.getInstance().openUserProfile(info);
            dismiss();
        });
        repeatSend = rootLayout.findViewById(R.id.gift_input_repeat_send);
        repeatSend.setOnClickListener(this);
        // Cancelling the repeat-send view brings back the send container it hid.
        repeatSend.setOnCancelListener(() -> {
            sendContainer.setVisibility(View.VISIBLE);
        });
        bottomCountView = rootLayout.findViewById(R.id.bottom_layout_gift_count_dct);
        multiRadioSeatView = rootLayout.findViewById(R.id.multi_radio_select_view);
        multiRadioSeatView.setOnClickListener(this);
        // A seat pick goes through selectTarget. The gift list is told it is sending to several
        // users only in modes 4 and 5.
        multiRadioSeatView.setCallback((mode, info) -> {
            selectTarget(mode, info);
            giftInputLayout.setSendMultiUser(mode == 4 || mode == 5);
        });
        pollView = rootLayout.findViewById(R.id.gift_named_view);
        pollView.setFrom(1);
        pollView.setCallback(this);
        treasureTipView = rootLayout.findViewById(R.id.tv_treasure_tip);
        treasureTitleView = rootLayout.findViewById(R.id.tv_treasure_title);
        awardNumberView = rootLayout.findViewById(R.id.htv_award_number);
        treasureLayout = rootLayout.findViewById(R.id.cl_taking_treasure);
        treasureLayout.setOnClickListener(this);
        showAwardPool();
    }

    private void showAwardPool(){
        treasureTitleView.setText(HSingApplication.getResString(R.string.award_pool));
        BackgroundBuilder factory = BackgroundBuilder.factory.setView(awardNumberView);
        factory.setSolidStroke(Color.parseColor("#E6FF9000"), ScreenUtil.dpToPxFloat(8.0F), ScreenUtil.dpToPx(1.0F), Color.WHITE);
    }

    /**
     * Only true has an effect: it counts up the combo and hides the normal send container.
     */
    private void updateRepeatSend(boolean b) {
        if (b) {
            repeatSend.incrementCount();
            sendContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新礼物列表
     */
    public void refreshGiftList() {
        giftInputLayout.refreshAllPages();
    }

    /**
     * 弹窗出现时回调
     */
    private void onPanelShown() {
        // Setting the balance uses the cached self info without a null check. Lists are refreshed
        // only for pkMode 1, 2 or 3.
        if (!isChatRoom) {
            ReportUtil.reportEvent(100147);
        }
        giftInputLayout.setBalance(UserInfoManager.getInstance().getSelfUserInfo().balance);
        if (pkMode == 1
                || pkMode == 3
                || pkMode == 2) {
            refreshGiftList();
        }
    }

    /**
     * insing and sinsing go to updateBalances on success. 10022 shows the balance prompt, and any
     * other code shows msg or a generic failure text. The pending entry for time is removed in
     * every case.
     */
    public void onSendGiftResult(int result, String msg, long time, int insing, int sinsing) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (result == 200) {
            KTVGiftInfo info = pendingGifts.get(time);
            if (info != null) {
                // Redeeming a free ticket restarts the ticket countdown from the user's
                // pk_ticket_countdown.
                if (info.isFreeTicket) {
                    KRoomUserInfo userInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
                    if (userInfo != null) {
                        RoomManager.getInstance().setStartTime(userInfo.getPropers().getPk_ticket_countdown());
                    }
                }
                // Event 140 carries the receiver of the gift that was sent, and is posted only
                // when a pending entry matches.
                EventBus.EventMessage message = new EventBus.EventMessage(140);
                message.flag = true;
                message.target = info.to;
                EventBus.getInstance().post(message);
                ReportUtil.reportEvents(R.string.se_send_gift_room, R.string.sec_send_gift_room, R.string.fir_send_gift_room);
                FirebaseEvents.companion.logEvent("Gave_gifts_in_Karaoke_room");
                if (isChatRoom) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("click_content", "在语聊房内送礼成功");
                    ReportUtil.trackAppClick(map);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    KMicItem item = KMicJNI.getOnMicItem();
                    if (item != null && item.isLiveShow()) {
                        map.put("click_content", "在直播间送礼成功");
                    } else {
                        map.put("click_content", "在唱歌房内送礼成功");
                    }
                    ReportUtil.trackAppClick(map);
                }
            }
            if (null != giftInputLayout) {
                giftInputLayout.updateBalances(insing, sinsing);
            }
        } else if (result == 10022) {
            showBalanceInsufficient();
        } else {
            if (!TextUtils.isEmpty(msg)) {
                CustomToast.showPlainText(HSingApplication.getInstance(), msg);
            } else {
                CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.faile));
            }
        }
        pendingGifts.remove(time);
    }

    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void openTargetUrl(String url, boolean inActivity, float ration) {
        if (!Banner.goToAppUrl(url, true)) {
            if(inActivity){
                Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
                intent.putExtra("base_webview_url", url);
                ActivityLauncher.start(HSingApplication.getInstance(), intent);
            }else{
                WebDialog.Factory.create(url, ration)
                        .show(KRoomDialogManager.getInstance().getDialogFragmentManager(), "WebDialog");
            }

        }
    }

}
