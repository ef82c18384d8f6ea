package com.quavovo.hsing.kroomui;

import JNI.pack.KMicJNI;
import JNI.pack.KRadioJNI;
import JNI.pack.KRoomData;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.KRoomHostActivity;
import com.quavovo.hsing.activity.KingOfSingDialog;
import com.quavovo.hsing.agora.PlayerCallback;
import com.quavovo.hsing.agora.AgoraManager;
import com.quavovo.hsing.callback.OnViewClickListener;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.callback.StringCallback;
import com.quavovo.hsing.dialog.ActionPopup;
import com.quavovo.hsing.dialog.AudioSettingDialog;
import com.quavovo.hsing.dialog.CallListDialog;
import com.quavovo.hsing.dialog.ChorusApplyDialog;
import com.quavovo.hsing.dialog.ClanKeyCallDialog;
import com.quavovo.hsing.dialog.ConfirmOrderDialog;
import com.quavovo.hsing.dialog.DialogFactory;
import com.quavovo.hsing.dialog.GiftChallengeDialog;
import com.quavovo.hsing.dialog.GiftTipDialog;
import com.quavovo.hsing.dialog.JoinRingListDialog;
import com.quavovo.hsing.dialog.LinkMicDialog;
import com.quavovo.hsing.dialog.MicItemPopup;
import com.quavovo.hsing.dialog.MicQueueDialog;
import com.quavovo.hsing.dialog.ModeSwitchPopup;
import com.quavovo.hsing.dialog.NoticePopWindow;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.dialog.OrderSongListDialog;
import com.quavovo.hsing.dialog.PkGiftPopup;
import com.quavovo.hsing.dialog.RadioRoomMorePopup;
import com.quavovo.hsing.dialog.RoomBottomPopup;
import com.quavovo.hsing.dialog.RoomEventDialog;
import com.quavovo.hsing.dialog.RadioExitPopWindow;
import com.quavovo.hsing.dialog.RoomInfoDialog;
import com.quavovo.hsing.dialog.RoomIntroPopup;
import com.quavovo.hsing.dialog.RoomLevelDialog;
import com.quavovo.hsing.dialog.RoomLockDialog;
import com.quavovo.hsing.dialog.RoomNamePopWindow;
import com.quavovo.hsing.dialog.RoomNoticeDialog;
import com.quavovo.hsing.dialog.RoomTipPopup;
import com.quavovo.hsing.dialog.SeatManageDialog;
import com.quavovo.hsing.dialog.SeatApplyDialog;
import com.quavovo.hsing.dialog.SendHongbaoDialog;
import com.quavovo.hsing.dialog.SingScoreDialog;
import com.quavovo.hsing.dialog.SongChooseDialog;
import com.quavovo.hsing.dialog.SongDetailDialog;
import com.quavovo.hsing.dialog.SoundEffectDialog;
import com.quavovo.hsing.dialog.SupportSingerDialog;
import com.quavovo.hsing.dialog.TipPopup;
import com.quavovo.hsing.dialog.UserListDialog;
import com.quavovo.hsing.dialog.UserRankDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.ArenaPKDialog;
import com.quavovo.hsing.fragment.ArenaResultDialog;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.fragment.OpenRoomRedEnvelopeFragment;
import com.quavovo.hsing.fragment.RecordRoomRedEnvelopeFragment;
import com.quavovo.hsing.history.SongHistoryManager;
import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.KRoomRadioUpSeatDialog;
import com.quavovo.hsing.room.kroom.KRoomMultiKtvView;
import com.quavovo.hsing.room.kroom.KRoomRadioUserInfoDialog;
import com.quavovo.hsing.room.kroom.KRoomSelectSeatDialog;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.stat.EventTracker;
import com.quavovo.hsing.room.gift.KRoomGiftDialog;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomShareHandler;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.StorageUtils;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.BlockListDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ControlScreenView;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.GuestCardDialog;
import com.quavovo.hsing.views.InputDialog;
import com.quavovo.hsing.views.KRoomViewHelper;
import com.quavovo.hsing.views.KroomRadioBtLayout;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LiveEndDialog;
import com.quavovo.hsing.views.MVEditSoundEffectView;
import com.quavovo.hsing.views.RadioEndAnchorDialog;
import com.quavovo.hsing.views.RadioEndAudienceDialog;
import com.quavovo.hsing.views.RadioUserCardDialog;
import com.quavovo.hsing.views.RoomHelpDialog;
import com.quavovo.hsing.views.SeatUserListDialog;
import com.quavovo.hsing.views.UserCardDialog;
import com.quavovo.hsing.views.popwindow.AudiencePopup;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;
import com.quavovo.hsing.views.popwindow.KRoomMorePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 直播间弹窗管理器（单例）
 * 统一管理直播间内的所有弹窗行为，懒加载 Dialog/Popup。
 * 用户角色码：500 房主，400 房管，300 VIP，2000 禁言，3000 锁定，设为 10 即取消身份。
 */
public class KRoomDialogManager implements StringCallback, KRoomPresenter {
    /**
     * The one shared instance. It is volatile so the double-checked lock in getInstance publishes
     * a fully constructed object to other threads, and release sets it back to null so the next
     * getInstance starts with no cached dialogs, no room callback and no fragment manager.
     */
    private static volatile KRoomDialogManager instance;
    private RoomHelpDialog roomHelpDialog;
    /**
     * True when the menu's target has role 400. buildUserMenuItems writes it only when the
     * operator has role 500 in a non-radio room; onLockUserClick, onMuteUserClick,
     * onSetManagerClick and onSetVipClick read it to refuse or allow a role change.
     */
    private boolean targetIsManager;
    private SeatUserListDialog seatUserListDialog;
    /**
     * True when the menu's target has role 300; written by buildUserMenuItems under the same owner
     * and non-radio condition as targetIsManager, and read by the same click handlers.
     */
    private boolean targetIsVip;
    private ConfirmDialog removeAnchorDialog;
    /**
     * True when the target has role 2000. buildUserMenuItems writes it for every operator, so the
     * mute row always shows the label that matches it.
     */
    private boolean targetIsMuted;
    private SongChooseDialog songChooseDialog;
    /**
     * True when the target has role 3000; decides whether the lock row opens the unlock
     * confirmation or the lock checks in onLockUserClick.
     */
    private boolean targetIsLocked;
    private UserCardDialog userCardDialog;
    /**
     * True when the target's room_anchor property is 1. Written only when the anchor row is added
     * (operator 500 and live_type 5), and read by toggleAnchor to choose between removing and
     * granting the anchor.
     */
    private boolean targetIsAnchor;
    private RadioUserCardDialog radioUserCardDialog;
    /** 当前操作者的角色 */
    private int operatorRole;
    private GuestCardDialog guestCardDialog;
    /**
     * Rebuilt on every showRadioSeatMenu call; its dismiss listener sets this field back to null,
     * so a closed menu does not linger here.
     */
    private BaseDialog radioSeatMenuDialog;
    private RoomLockDialog roomLockDialog;
    private GiftChallengeDialog giftChallengeDialog;
    private UserRankDialog userRankDialog;
    private UserListDialog userListDialog;
    private ConfirmDialog vipFaceEffectDialog;
    private OrderSongListDialog orderSongListDialog;
    private SendHongbaoDialog sendHongbaoDialog;
    private ConfirmDialog extraConfirmDialog;
    private OpenRoomRedEnvelopeFragment openRedEnvelopeFragment;
    /**
     * Built together with shareHandler in initSharePopup and released with it in
     * dismissSharePopup.
     */
    private SharePopupWindow sharePopup;
    private RecordRoomRedEnvelopeFragment recordRedEnvelopeFragment;
    /**
     * Share handler tied to sharePopup. getShareCallback hands it to user cards and the radio end
     * dialog, and onActivityResult forwards results to it so share flows that return through an
     * activity result can finish.
     */
    private RoomShareHandler shareHandler;
    /**
     * Set by setFragmentManager. The fragment dialogs (red envelopes, king of sing, clan call,
     * radio user info) show through it, so it must be set before those are opened;
     * showClanKeyCallDialog and showRadioUserInfoDialog return early when it is null.
     */
    private FragmentManager fragmentManager;
    private ConfirmDialog startRadioLiveDialog;
    private ConfirmDialog switchModeDialog;
    private BaseDialog hostMenuDialog;
    private SeatManageDialog seatManageDialog;
    private ConfirmDialog confirmHostDialog;
    private KRoomRadioUpSeatDialog radioUpSeatDialog;
    private SongDetailDialog songDetailDialog;
    private KRoomRadioUserInfoDialog radioUserInfoDialog;
    private ConfirmDialog liveModeDialog;
    private ConfirmOrderDialog confirmOrderDialog;
    private ConfirmDialog removeSeatDialog;
    private KingOfSingDialog kingOfSingDialog;
    private RoomTipPopup roomTipPopup;
    /**
     * Last listener given to initRoomMorePopup or initRadioMorePopup. showRadioMorePopup,
     * showRoomMorePopup and showRadioControls reuse it when they rebuild a popup that was
     * dismissed.
     */
    private UserInfoCallback viewClickListener;
    private ModeSwitchPopup modeSwitchPopup;
    private ActionPopup actionPopup;
    private MicItemPopup micItemPopup;
    private ConfirmDialog nobleDanmuDialog;
    private ConfirmDialog danmuMoneyDialog;
    private MicQueueDialog micQueueDialog;
    private GiftTipDialog giftTipDialog;
    /**
     * Rows of the moderation menu. showUserMenu clears and refills this same list, and the
     * dialog's click handler looks rows up here by position, so the list order must stay the order
     * shown.
     */
    private ArrayList<ListDialogs.ListItem> userMenuItems;
    private RoomInfoDialog roomInfoDialog;
    /**
     * Rows of the host seat menu; rebuilt in place by showHostMenu and read by position in that
     * menu's click handler.
     */
    private ArrayList<ListDialogs.ListItem> hostMenuItems;
    private RoomLevelDialog roomLevelDialog;
    /** 直播间页面回调 */
    private KRoomActionListener roomCallback;
    private TipPopup tipPopup;
    private BaseDialog userMenuDialog;
    private RoomBottomPopup roomBottomPopup;
    private BaseDialog orderTypeDialog;
    private ConfirmDialog joinFamilyPkDialog;
    private ConfirmDialog exitRoomDialog;
    private RoomEventDialog roomEventDialog;
    private ConfirmDialog messageDialog;
    private ConfirmDialog familyPkMatchDialog;
    private InputDialog inputDialog;
    private ChorusApplyDialog chorusApplyDialog;
    private ConfirmDialog actionConfirmDialog;
    private ArenaResultDialog arenaResultDialog;
    private ConfirmDialog enterRoomDialog;
    private ArenaPKDialog arenaPkDialog;
    private ConfirmDialog reconnectDialog;
    private ConfirmDialog chooseSongDialog;
    private ConfirmDialog mustConfirmDialog;
    private BaseDialog arenaSeatMenuDialog;
    private KRoomMorePopup roomMorePopup;
    private ConfirmDialog finishSingDialog;
    private SoundEffectDialog soundEffectDialog;
    private RoomNoticeDialog roomNoticeDialog;
    private SoundEffectDialog mvSoundEffectDialog;
    private ConfirmDialog stopShowDialog;
    private ConfirmDialog lockUserDialog;
    private SingScoreDialog singScoreDialog;
    private ConfirmDialog exitTipDialog;
    private ConfirmDialog noHostRightDialog;
    private ConfirmDialog unlockUserDialog;
    private SupportSingerDialog supportSingerDialog;
    private ConfirmDialog tipDialog;
    /**
     * Gift panel built by initGiftPopup. sendFriendsSongMenuGift, sendControlScreenGift and
     * sendSupportGift use it without a null check, so one of the init paths must have run first.
     */
    private KRoomGiftDialog giftPopup;
    private ConfirmDialog reconnectTipDialog;
    private AudiencePopup audiencePopup;
    private LiveEndDialog liveEndDialog;
    private AudioSettingDialog audioSettingDialog;
    /**
     * Second end-of-live dialog, built with type 1 when showLiveEndDialog gets false;
     * liveEndDialog holds the type 0 one built for true.
     */
    private LiveEndDialog audienceEndDialog;
    private ConfirmDialog showMicSongDialog;
    private RadioRoomMorePopup radioMorePopup;
    private ConfirmDialog balanceNotEnoughDialog;
    private RoomIntroPopup roomIntroPopup;
    /** 当前菜单目标用户的 id */
    private int targetUserId;
    private ConfirmDialog finishLiveDialog;
    private boolean targetIsOwner;
    /**
     * List given last to setAudienceList or updateTopUsers; showAudiencePopup pushes it into the
     * popup each time the popup is shown.
     */
    private List<KRoomUserInfo> audienceList = new ArrayList<>();
    /**
     * Application context read once at construction, used for toasts that should not depend on an
     * activity being in front.
     */
    private Context appContext = HSingApplication.getAppContext();

    /**
     * Private so that getInstance is the only way to get a manager.
     */
    private KRoomDialogManager() {}

    /**
     * Asks the operator to end the current singer's turn. The dialog and its cancel button are
     * built once; the message and the positive button are rebound on each call so they name and
     * act on the mic item current at that moment.
     */
    private void showFinishUserSingConfirm() {
        if (finishSingDialog == null) {
            (finishSingDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            finishSingDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), (dialog, which) -> dialog.cancel());
        }
        // With no current mic item nothing is shown, although a first call has already built the
        // dialog.
        KMicItem item = KMicJNI.getCurrentItem();
        if (item == null) {
            return;
        }
        String uidText = String.valueOf(item.getUid());
        KRoomUserInfo info = KRoomData.getUserInfo(item.getUid());
        // Without user info the uid itself is shown, e.g. uid 1234 with no cached info puts "1234"
        // into the message.
        String name = info != null ? info.getNick() : uidText;
        // Locale.US keeps the formatting of the message independent of the device locale.
        finishSingDialog.setMessage(String.format(Locale.US, HSingApplication.getResString(com.valtemex.hsing.R.string.finish_user_sing_confirm), name));
        // Rebinding the listener here makes the lambda capture this call's item; a listener bound
        // once would keep removing the item from the first call.
        finishSingDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), (dialog, which) -> {
            dialog.dismiss();
            if (item != null) {
                // Removes by the mic item's id, not by the user's uid.
                KMicJNI.removeItem(item.getId(), 2);
            }
        });
        finishSingDialog.show();
    }

    /**
     * Assigns a new dialog to lockUserDialog on each call, so message, buttons and the captured
     * confirmable flag always match this call. With confirmable false it is a one-button notice;
     * with true it asks and, on confirm, locks targetUserId.
     */
    private ConfirmDialog createLockUserDialog(Activity activity, String message, boolean confirmable) {
        (lockUserDialog = new ConfirmDialog(activity)).setContentGravity(Gravity.CENTER);
        if (confirmable) {
            lockUserDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            // Notice variant: only the single "i know" button is left.
            lockUserDialog.hideNegativeButton();
        }
        // Back and outside taps cannot close it, so the user has to press a button.
        lockUserDialog.setCancelable(false);
        lockUserDialog.setCanceledOnTouchOutside(false);
        lockUserDialog.setPositiveButton(ResourceHelper.getInstance().getString(confirmable ? com.valtemex.hsing.R.string.confirm : com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                if (confirmable) {
                    // Without a network connection no role change is sent; a toast explains it and
                    // the dialog still closes.
                    if (NetworkUtils.isConnected()) {
                        // Role 3000 locks the user. targetUserId is read when the button is
                        // pressed, i.e. the uid set by the latest showUserMenu.
                        KRoomData.setUserRole(KRoomDialogManager.this.targetUserId, 3000);
                    } else {
                        CustomToast.showResToast(HSingApplication.getAppContext(), com.valtemex.hsing.R.string.net_is_invalid_tip);
                    }
                }
                dialog.cancel();
            }
        });
        lockUserDialog.setMessage(message);
        return lockUserDialog;
    }

    /**
     * Clearing the field after dismiss makes the next showHostMenu build a new dialog; most
     * dismiss helpers below follow this same pattern.
     */
    private void dismissHostMenuDialog() {
        BaseDialog dialog = hostMenuDialog;
        if (dialog != null) {
            dialog.dismiss();
            hostMenuDialog = null;
        }
    }

    private void dismissVipFaceEffectDialog() {
        BaseDialog dialog = vipFaceEffectDialog;
        if (dialog != null) {
            dialog.dismiss();
            vipFaceEffectDialog = null;
        }
    }

    /**
     * Builds the moderation menu on first use with a click handler that maps row ids to actions;
     * on later calls it pushes the current userMenuItems into the existing dialog instead. Returns
     * the dialog in both cases.
     */
    private BaseDialog createUserMenuDialog(Activity activity) {
        BaseDialog dialog = userMenuDialog;
        if (dialog == null) {
            return userMenuDialog = ListDialogs.create(activity, userMenuItems, new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The handler is created once but reads userMenuItems at click time, and that
                    // list is refilled in place, so the row matches what the latest showUserMenu
                    // built.
                    ListDialogs.ListItem item = KRoomDialogManager.this.userMenuItems.get(position);
                    int itemId = item.getId();
                    // Row ids set by buildUserMenuItems: 1 manager, 2 VIP, 3 mute, 4 lock, 5
                    // anchor. Any other id, such as the cancel row, falls through to closing the
                    // menu.
                    if (itemId != 1) {
                        if (itemId != 2) {
                            if (itemId != 3) {
                                if (itemId != 4) {
                                    if (itemId == 5) {
                                        // The anchor row carries the target's user info as its
                                        // data.
                                        KRoomDialogManager.this.toggleAnchor((KRoomUserInfo) item.getData());
                                    }
                                } else {
                                    // Uses the activity captured when this dialog was first
                                    // created.
                                    KRoomDialogManager.this.onLockUserClick(activity);
                                }
                            } else {
                                KRoomDialogManager.this.onMuteUserClick();
                            }
                        } else {
                            KRoomDialogManager.this.onSetVipClick();
                        }
                    } else {
                        KRoomDialogManager.this.onSetManagerClick();
                    }
                    // The menu closes after any row, including ones that only end in a refusal
                    // toast.
                    KRoomDialogManager.this.userMenuDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }
        // Reuse path: the dialog's rows are replaced by the rebuilt list.
        ListDialogs.update(userMenuItems, dialog);
        return userMenuDialog;
    }

    /**
     * Builds the live sound-effect dialog only when an activity is available; otherwise the field
     * stays null and showSoundEffectDialog shows nothing.
     */
    private void createSoundEffectDialog(PlayerValueListener listener, MVEditSoundEffectView.OnEffectSelectedListener effectListener) {
        if (getActivity() != null) {
            (soundEffectDialog = new SoundEffectDialog(getActivity(), effectListener)).setCallback(listener);
        }
    }

    private void dismissRoomBottomPopup() {
        BasePopupWindow popup = roomBottomPopup;
        if (popup != null) {
            popup.dismiss();
            roomBottomPopup = null;
        }
    }

    /**
     * Appends the moderation rows for the target to userMenuItems, which the caller has emptied,
     * and sets the target flags. Example: an owner (500) opening a VIP (300) in a non-radio room
     * whose live_type is not 5 gets set_to_manager (1), cancel_vip (2), ban_to_post (3), lock (4)
     * and cancel; a manager (400) gets only the mute, lock and cancel rows.
     */
    private void buildUserMenuItems(KRoomUserInfo info) {
        if (info.getRole() == 500) {
            // Owner status is recorded for every operator; onLockUserClick uses it to stop
            // managers from locking the owner.
            targetIsOwner = true;
        } else {
            targetIsOwner = false;
        }
        KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        // The room is dereferenced only for an owner operator, because && stops at the role check;
        // radio rooms get no manager or VIP rows.
        if (operatorRole == 500 && !room.isRadio()) {
            if (info.getRole() == 400) {
                targetIsManager = true;
                userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel_manager), false, 0, 1));
            } else {
                targetIsManager = false;
                userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.set_to_manager), false, 0, 1));
            }
            if (info.getRole() == 300) {
                targetIsVip = true;
                userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel_vip), false, 0, 2));
            } else {
                targetIsVip = false;
                userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.set_to_vip), false, 0, 2));
            }
        }
        // Mute and lock rows are offered to any operator; whether the action is allowed is decided
        // later by the click handlers.
        if (info.getRole() == 2000) {
            targetIsMuted = true;
            userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel_ban_to_post), false, 0, 3));
        } else {
            targetIsMuted = false;
            userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ban_to_post), false, 0, 3));
        }
        if (info.getRole() == 3000) {
            userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel_lock), false, 0, 4));
            targetIsLocked = true;
        } else {
            userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.lock), false, 0, 4));
            targetIsLocked = false;
        }
        // Anchor row only for an owner when the room's live_type is 5. The row carries the user
        // info so toggleAnchor can pass it on.
        if (operatorRole == 500 && KRoomData.getRoomInfo().getPropers().getLive_type() == 5) {
            if (info.getPropers().getRoom_anchor() == 1) {
                userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel_anchor), false, 0, 5, info));
                targetIsAnchor = true;
            } else {
                userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.set_to_anchor), false, 0, 5, info));
                targetIsAnchor = false;
            }
        }
        // The cancel row goes last.
        userMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), false, -1));
    }

    /**
     * The message is formatted on each call, so the dialog names the room passed last.
     */
    private ConfirmDialog createEnterRoomDialog(String roomName) {
        // Buttons are bound once: OK closes and asks the room page to move to the new room through
        // enterNewRoom; cancel only closes. Back and outside taps cannot close it.
        if (enterRoomDialog == null && getActivity() != null) {
            (enterRoomDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            enterRoomDialog.setCancelable(false);
            enterRoomDialog.setCanceledOnTouchOutside(false);
            enterRoomDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    KRoomDialogManager.this.roomCallback.enterNewRoom();
                }
            });
            enterRoomDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        // The room name fills the format placeholder on every call.
        enterRoomDialog.setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm_enter_new_room), roomName));
        return enterRoomDialog;
    }

    /**
     * Built once with a fixed message. OK closes and calls roomCallback.exitRoom; the other button
     * only closes.
     */
    private ConfirmDialog createExitRoomDialog() {
        if (exitRoomDialog == null && getActivity() != null) {
            (exitRoomDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            exitRoomDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.exit_mymic_kroom_tip));
            exitRoomDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    KRoomDialogManager.this.roomCallback.exitRoom();
                }
            });
            exitRoomDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.think), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        return exitRoomDialog;
    }

    private void dismissAudioSettingDialog() {
        BaseDialog dialog = audioSettingDialog;
        if (dialog != null) {
            dialog.dismiss();
            audioSettingDialog = null;
        }
    }

    private void dismissKingOfSingDialog() {
        DialogFragment fragment = kingOfSingDialog;
        if (fragment != null) {
            fragment.dismiss();
            kingOfSingDialog = null;
        }
    }

    /**
     * Chooses the share title, then builds the share popup and its handler. Example: a radio room
     * gets invite_friends_play_radio, a non-radio room with pk 1 gets invite_friends_play_pk, and
     * a null room or pk other than 1 gets invite_friends_play.
     */
    private void initSharePopup() {
        KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        String title = room != null && room.getPk() == 1 ? ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.invite_friends_play_pk)
                : ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.invite_friends_play);
        String shareTitle = room != null && room.isRadio() ? ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.invite_friends_play_radio) : title;
        // The title is worked out first, but without an activity nothing is built and both share
        // fields stay as they were.
        if (getActivity() == null) {
            return;
        }
        sharePopup = new SharePopupWindow(getActivity(), null, shareTitle, false, 0);
        // The handler is bound to this popup; dismissSharePopup releases both together.
        shareHandler = RoomShareHandler.create(getActivity(), sharePopup);
    }

    /**
     * Built once as a one-button notice that back and outside taps cannot close; pressing it
     * closes and exits the room. The message is replaced on each call.
     */
    private ConfirmDialog createExitTipDialog(String message) {
        if (exitTipDialog == null && getActivity() != null) {
            (exitTipDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            exitTipDialog.hideNegativeButton();
            exitTipDialog.setCancelable(false);
            exitTipDialog.setCanceledOnTouchOutside(false);
            exitTipDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    KRoomDialogManager.this.roomCallback.exitRoom();
                }
            });
        }
        exitTipDialog.setMessage(message);
        return exitTipDialog;
    }

    /**
     * Built once as a one-button prompt that cannot be cancelled; confirming calls
     * roomCallback.onMustConfirm. The message is replaced on each call.
     */
    private ConfirmDialog createMustConfirmDialog(String message) {
        if (mustConfirmDialog == null && getActivity() != null) {
            (mustConfirmDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            mustConfirmDialog.setCancelable(false);
            mustConfirmDialog.setCanceledOnTouchOutside(false);
            mustConfirmDialog.hideNegativeButton();
            mustConfirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    KRoomDialogManager.this.roomCallback.onMustConfirm();
                }
            });
        }
        mustConfirmDialog.setMessage(message);
        return mustConfirmDialog;
    }

    /**
     * Builds the separate sound-effect dialog kept in mvSoundEffectDialog, so it holds its own
     * values apart from the live one in soundEffectDialog.
     */
    private void createMvSoundEffectDialog(PlayerValueListener listener, MVEditSoundEffectView.OnEffectSelectedListener effectListener) {
        if (getActivity() != null) {
            (mvSoundEffectDialog = new SoundEffectDialog(getActivity(), effectListener)).setCallback(listener);
        }
    }

    /**
     * dismissAllowingStateLoss lets the fragment close even after the activity has saved its
     * state, where a plain dismiss would throw.
     */
    private void dismissRadioUpSeatDialog() {
        DialogFragment fragment = radioUpSeatDialog;
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            radioUpSeatDialog = null;
        }
    }

    /**
     * Built once. Cancel only closes; the pay button closes and opens the recharge page with a
     * fixed label string.
     */
    private ConfirmDialog createBalanceNotEnoughDialog() {
        if (balanceNotEnoughDialog == null) {
            (balanceNotEnoughDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            balanceNotEnoughDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.error_10022));
            balanceNotEnoughDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            balanceNotEnoughDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.go_to_pay), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    // getActivity is read at click time, so the recharge page opens from whatever
                    // activity is in front then.
                    ActivityLauncher.startRecharge(KRoomDialogManager.this.getActivity(), "\u4f59\u989d\u4e0d\u8db3\u5f39\u7a97");
                }
            });
        }
        return balanceNotEnoughDialog;
    }

    private void dismissRadioUserInfoDialog() {
        BasicFragment fragment = radioUserInfoDialog;
        if (fragment != null) {
            fragment.dismiss();
            radioUserInfoDialog = null;
        }
    }

    /**
     * The reconnect button is bound once and calls roomCallback.reconnect; back and outside taps
     * cannot close the dialog.
     */
    private ConfirmDialog createReconnectDialog(String message, String negativeText) {
        if (reconnectDialog == null && getActivity() != null) {
            (reconnectDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            reconnectDialog.getWindow().setType(99);
            reconnectDialog.setCancelable(false);
            reconnectDialog.setCanceledOnTouchOutside(false);
            reconnectDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.kroom_reconnect), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    KRoomDialogManager.this.roomCallback.reconnect();
                }
            });
        }
        reconnectDialog.setMessage(message);
        // The negative button is rebound on each call because its text comes from the caller; in
        // every variant it closes and exits the room.
        reconnectDialog.setNegativeButton(negativeText, new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                KRoomDialogManager.this.roomCallback.exitRoom();
            }
        });
        return reconnectDialog;
    }

    private void dismissSeatManageDialog() {
        BaseDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.dismiss();
            seatManageDialog = null;
        }
    }

    /**
     * Built once with cancel and confirm. The message is set by showActionConfirmDialog, and
     * confirm calls onConfirmAction only when a room callback is present.
     */
    private ConfirmDialog createActionConfirmDialog() {
        if (actionConfirmDialog == null && getActivity() != null) {
            (actionConfirmDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            actionConfirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            actionConfirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    if (KRoomDialogManager.this.roomCallback != null) {
                        KRoomDialogManager.this.roomCallback.onConfirmAction();
                    }
                }
            });
        }
        return actionConfirmDialog;
    }

    /**
     * One-button message that cannot be cancelled. The button is rebound on each call:
     * exitOnConfirm true gives "confirm" and exits the room, false gives "i know" and only closes.
     */
    private ConfirmDialog createMessageDialog(String message, boolean exitOnConfirm) {
        if (messageDialog == null && getActivity() != null) {
            (messageDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            messageDialog.hideNegativeButton();
            messageDialog.setCancelable(false);
            messageDialog.setCanceledOnTouchOutside(false);
        }
        if (exitOnConfirm) {
            messageDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                    KRoomDialogManager.this.roomCallback.exitRoom();
                }
            });
        } else {
            messageDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        messageDialog.setMessage(message);
        return messageDialog;
    }

    /**
     * Built once with its cancel button and fixed message; the positive button is rebound on each
     * call so it clears the role of this call's uid.
     */
    private ConfirmDialog createUnlockUserDialog(Activity activity, int uid) {
        if (unlockUserDialog == null) {
            (unlockUserDialog = new ConfirmDialog(activity)).setContentGravity(Gravity.CENTER);
            unlockUserDialog.setCancelable(false);
            unlockUserDialog.setCanceledOnTouchOutside(false);
            unlockUserDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            unlockUserDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.kroom_set_who_to_unlock_tip));
        }
        unlockUserDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                // Role 10 removes the user's special identity, here the lock.
                KRoomData.setUserRole(uid, 10);
            }
        });
        return unlockUserDialog;
    }

    private void dismissUserMenuDialog() {
        BaseDialog dialog = userMenuDialog;
        if (dialog != null) {
            dialog.dismiss();
            userMenuDialog = null;
        }
    }

    private void dismissSharePopup() {
        BasePopupWindow popup = sharePopup;
        if (popup != null) {
            popup.dismiss();
            sharePopup = null;
        }
        RoomShareHandler handler = shareHandler;
        if (handler != null) {
            handler.release();
            shareHandler = null;
        }
    }

    /**
     * Removes the anchor role (0) when the target has it and grants it (1) otherwise, for the room
     * current at click time.
     */
    private void toggleAnchor(KRoomUserInfo info) {
        if (targetIsAnchor) {
            KRadioJNI.setAnchor(0, info, KRoomHandler.getInstance().getCurrentRoom());
        } else {
            KRadioJNI.setAnchor(1, info, KRoomHandler.getInstance().getCurrentRoom());
        }
    }

    /**
     * Locked targets go to the unlock confirmation. Otherwise an owner is refused for managers,
     * VIPs and muted users, and a manager is also refused for the owner and other managers;
     * refusals show a one-button notice, and only a plain target gets the confirmable lock.
     * Example: a manager (400) pressing lock on the owner gets manager_cant_lock_owner. Operators
     * with any other role get no dialog.
     */
    private void onLockUserClick(Activity activity) {
        if (targetIsLocked) {
            showUnlockUserDialog(activity, targetUserId);
        } else {
            int role = operatorRole;
            if (role == 500) {
                if (targetIsManager) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cant_lock_manager), false);
                } else if (targetIsVip) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cant_lock_vip), false);
                } else if (targetIsMuted) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_muted_cant_to_locked), false);
                } else {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.lock_guest_sure), true);
                }
            } else if (role == 400) {
                if (targetIsOwner) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.manager_cant_lock_owner), false);
                } else if (targetIsManager) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.manager_cant_lock_manager), false);
                } else if (targetIsVip) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.manager_cant_lock_vip), false);
                } else if (targetIsMuted) {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_muted_cant_to_locked), false);
                } else {
                    showLockUserDialog(activity, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.lock_guest_sure), true);
                }
            }
        }
    }

    /**
     * Unmuting is checked first, so a muted target is always returned to role 10. Otherwise
     * managers, VIPs and locked users are refused with a toast, and anyone else is set to role
     * 2000.
     */
    private void onMuteUserClick() {
        if (targetIsMuted) {
            KRoomData.setUserRole(targetUserId, 10);
        } else if (targetIsManager) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cant_mute_manager));
        } else if (targetIsVip) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cant_mute_vip));
        } else if (targetIsLocked) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_locked_cant_to_muted));
        } else {
            KRoomData.setUserRole(targetUserId, 2000);
        }
    }

    private void dismissTipPopup() {
        BasePopupWindow popup = tipPopup;
        if (popup != null) {
            popup.dismiss();
            tipPopup = null;
        }
    }

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second, inside the lock, stops two racing threads from each creating one.
     */
    public static KRoomDialogManager getInstance() {
        if (instance == null) {
            synchronized (KRoomDialogManager.class) {
                if (instance == null) {
                    instance = new KRoomDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the manager role (10) when the target has it; otherwise refuses VIPs, muted and
     * locked users with a toast, and sets role 400 for anyone else.
     */
    private void onSetManagerClick() {
        if (targetIsManager) {
            KRoomData.setUserRole(targetUserId, 10);
        } else if (targetIsVip) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_is_vip_dont_set_to_admin));
        } else if (targetIsMuted) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_muted_dont_set_to_admin));
        } else if (targetIsLocked) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_locked_dont_set_to_admin));
        } else {
            KRoomData.setUserRole(targetUserId, 400);
        }
    }

    /**
     * Removes VIP (10) when the target has it; otherwise refuses managers, muted and locked users
     * with a toast, and sets role 300 for anyone else.
     */
    private void onSetVipClick() {
        if (targetIsVip) {
            KRoomData.setUserRole(targetUserId, 10);
        } else if (targetIsManager) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_is_admin_dont_set_to_vip));
        } else if (targetIsMuted) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_muted_dont_set_to_vip));
        } else if (targetIsLocked) {
            CustomToast.showToast(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.user_has_locked_dont_set_to_vip));
        } else {
            KRoomData.setUserRole(targetUserId, 300);
        }
    }

    private void dismissOpenRedEnvelope() {
        DialogFragment fragment = openRedEnvelopeFragment;
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            openRedEnvelopeFragment = null;
        }
    }

    private void dismissArenaPkDialog() {
        ArenaPKDialog dialog = arenaPkDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            arenaPkDialog = null;
        }
    }

    private void dismissOrderTypeDialog() {
        BaseDialog dialog = this.orderTypeDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.orderTypeDialog = null;
        }
    }

    private void dismissArenaResultDialog() {
        ArenaResultDialog dialog = arenaResultDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            arenaResultDialog = null;
        }
    }

    private void dismissAudiencePopup() {
        AudiencePopup popup = audiencePopup;
        if (popup != null) {
            popup.dismiss();
            audiencePopup = null;
        }
    }

    /**
     * The dialog is dismissed only if it is showing, but the field is cleared either way, so the
     * next showInputDialog builds a new one.
     */
    private void dismissInputDialog() {
        Dialog dialog = inputDialog;
        if (dialog != null && dialog.isShowing()) {
            inputDialog.dismiss();
        }
        inputDialog = null;
    }

    private void dismissLiveModeDialog() {
        BaseDialog dialog = liveModeDialog;
        if (dialog != null) {
            dialog.dismiss();
            liveModeDialog = null;
        }
    }

    private void dismissBalanceNotEnoughDialog() {
        BaseDialog dialog = this.balanceNotEnoughDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.balanceNotEnoughDialog = null;
        }
    }

    private void dismissFinishSingDialog() {
        BaseDialog dialog = finishSingDialog;
        if (dialog != null) {
            dialog.dismiss();
            finishSingDialog = null;
        }
    }

    private void dismissConfirmHostDialog() {
        BaseDialog dialog = confirmHostDialog;
        if (dialog != null) {
            dialog.dismiss();
            confirmHostDialog = null;
        }
    }

    private void dismissRecordRedEnvelope() {
        DialogFragment fragment = recordRedEnvelopeFragment;
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            recordRedEnvelopeFragment = null;
        }
    }

    private void dismissRemoveSeatDialog() {
        BaseDialog dialog = removeSeatDialog;
        if (dialog != null) {
            dialog.dismiss();
            removeSeatDialog = null;
        }
    }

    private void dismissArenaSeatMenuDialog() {
        BaseDialog dialog = arenaSeatMenuDialog;
        if (dialog != null) {
            dialog.dismiss();
            arenaSeatMenuDialog = null;
        }
    }

    private void dismissChorusApplyDialog() {
        BaseDialog dialog = chorusApplyDialog;
        if (dialog != null) {
            dialog.dismiss();
            chorusApplyDialog = null;
        }
    }

    private void dismissRoomInfoDialog() {
        Dialog dialog = roomInfoDialog;
        if (dialog != null) {
            dialog.dismiss();
            roomInfoDialog = null;
        }
    }

    private void dismissRoomLevelDialog() {
        Dialog dialog = roomLevelDialog;
        if (dialog != null) {
            dialog.dismiss();
            roomLevelDialog = null;
        }
    }

    /** 当前 Activity 不可用或正在关闭 */
    private boolean isActivityInvalid() {
        // Many show methods start with this check, so they do nothing while no activity can be
        // found or the one found is finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    private void dismissFamilyPkMatchDialog() {
        BaseDialog dialog = familyPkMatchDialog;
        if (dialog != null) {
            dialog.dismiss();
            familyPkMatchDialog = null;
        }
    }

    private void dismissUserRankDialog() {
        BaseDialog dialog = userRankDialog;
        if (dialog != null) {
            dialog.dismiss();
            userRankDialog = null;
        }
    }

    private void dismissJoinFamilyPkDialog() {
        BaseDialog dialog = joinFamilyPkDialog;
        if (dialog != null) {
            dialog.dismiss();
            joinFamilyPkDialog = null;
        }
    }

    private void dismissSendHongbaoDialog() {
        DialogFragment fragment = sendHongbaoDialog;
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            sendHongbaoDialog = null;
        }
    }

    private void dismissRoomEventDialog() {
        BaseDialog dialog = roomEventDialog;
        if (dialog != null) {
            dialog.dismiss();
            roomEventDialog = null;
        }
    }

    private void dismissStartRadioLiveDialog() {
        BaseDialog dialog = startRadioLiveDialog;
        if (dialog != null) {
            dialog.dismiss();
            startRadioLiveDialog = null;
        }
    }

    /**
     * Prepares the gift panel for a song-menu gift: sets the item and source 1, applies it,
     * selects target 0 with no user and refreshes list and balance. It neither shows the panel nor
     * sends.
     */
    public void sendFriendsSongMenuGift(FriendsSongMenuGiftItem item) {
        KRoomGiftDialog popup = giftPopup;
        popup.giftItem = item;
        popup.giftSource = 1;
        popup.applyGiftItem();
        giftPopup.selectTarget(0, null);
        giftPopup.refreshGiftList();
        giftPopup.refreshBalance();
    }

    public void dismissFinishLiveDialog() {
        BaseDialog dialog = finishLiveDialog;
        if (dialog != null) {
            dialog.dismiss();
            finishLiveDialog = null;
        }
    }

    /**
     * Dismisses only while showing but always clears the field, so the next show rebuilds the
     * dialog with fresh buttons.
     */
    public void dismissActionConfirmDialog() {
        Dialog dialog = actionConfirmDialog;
        if (dialog != null && dialog.isShowing()) {
            actionConfirmDialog.dismiss();
        }
        actionConfirmDialog = null;
    }

    /**
     * Shows the clan call fragment for the current family and room, then reports the click. Any
     * missing piece (activity, fragment manager, family, room) stops it before anything is shown
     * or reported.
     */
    public void showClanKeyCallDialog() {
        if (isActivityInvalid()) {
            return;
        }
        if (fragmentManager == null) {
            return;
        }
        Clan clan = FamilyRequests.getInstance().getCurrentFamily();
        if (clan == null) {
            return;
        }
        KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        if (room == null) {
            return;
        }
        ClanKeyCallDialog.Companion.newInstance(clan, room.getRid(), false, 1).show(fragmentManager, "ClanKeyCallDialog");
        HashMap<String, String> map = new HashMap<>();
        // The click is reported with a fixed label string under the click_content key.
        map.put("click_content", "\u70b9\u51fbK\u623f\u66f4\u591a\u83dc\u5355-\u4e00\u952e\u53ec\u5524");
        ReportUtil.reportClick(map);
    }

    /**
     * The card is built once; data is set after show on each call, so reopening it shows the
     * newest user info and type.
     */
    public void showGuestCardDialog(KRoomUserInfo info, int type) {
        if (isActivityInvalid()) {
            return;
        }
        if (info == null) {
            return;
        }
        if (guestCardDialog == null && getActivity() != null) {
            guestCardDialog = new GuestCardDialog(getActivity());
        }
        guestCardDialog.show();
        guestCardDialog.setData(info, type);
    }

    /** 切换房间模式，4/6/7 对应房间模式 1/2/3，其余为 PK 切换 */
    public boolean switchRoomMode(int mode) {
        // A game or PK in progress skips all checks and ends in the switch_pk_tips toast with
        // false.
        if (!KRoomHandler.getInstance().getRoomView().isInGame() && !KRoomHandler.getInstance().isInPk()) {
            // In multi-KTV mode a current mic blocks the switch.
            if (RoomModuleHub.getModeState().isMultiKtv() && RoomModuleHub.getMultiKtv().hasCurrentMic()) {
                CustomToast.showToast(getActivity(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.kroom_multi_radio_ktv_change_mode_tip));
                return false;
            }
            if (RoomModuleHub.getModeState().isPlayMode() && RoomModuleHub.getPlayer().isPlaying()) {
                CustomToast.showToast(getActivity(), HSingApplication.getResString(com.valtemex.hsing.R.string.playing_not_allow_change_mode));
                return false;
            }
            // Example: mode 6 asks for room mode 2; mode 5 falls to the last branch and becomes
            // switchPK(5). True only means the request was sent.
            if (mode == 4) {
                KRoomJNI.changeRoomMode(1);
            } else if (mode == 6) {
                KRoomJNI.changeRoomMode(2);
            } else if (mode == 7) {
                KRoomJNI.changeRoomMode(3);
            } else {
                KRoomJNI.switchPK(mode);
            }
            return true;
        }
        CustomToast.showToast(getActivity(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.switch_pk_tips));
        return false;
    }

    public void dismissConfirmOrderDialog() {
        BaseDialog dialog = confirmOrderDialog;
        if (dialog != null) {
            dialog.dismiss();
            confirmOrderDialog = null;
        }
    }

    public void dismissSupportSingerDialog() {
        BaseDialog dialog = supportSingerDialog;
        if (dialog != null) {
            dialog.dismiss();
            supportSingerDialog = null;
        }
    }

    /**
     * No activity check. The message and cancel button are set once; the confirm button takes the
     * caller's listener on each call, so it runs the latest caller's action.
     */
    public void showStopShowDialog(OnItemSelectListener listener) {
        if (stopShowDialog == null) {
            (stopShowDialog = new ConfirmDialog(getActivity())).setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.sure_stop_show));
            stopShowDialog.setContentGravity(Gravity.CENTER);
            stopShowDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        stopShowDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), listener);
        stopShowDialog.show();
    }

    /**
     * true shows the type 0 end dialog in liveEndDialog, false the type 1 one in
     * audienceEndDialog; each is built on first need with this manager as its callback.
     */
    public void showLiveEndDialog(boolean first) {
        if (isActivityInvalid()) {
            return;
        }
        if (first) {
            if (liveEndDialog == null) {
                initLiveEndDialog(first);
            }
            liveEndDialog.show();
        } else {
            if (audienceEndDialog == null) {
                initLiveEndDialog(first);
            }
            audienceEndDialog.show();
        }
    }

    public void updateSoundEffect(int effect) {
        SoundEffectDialog dialog = soundEffectDialog;
        if (dialog != null) {
            dialog.updateEffect(effect);
        }
    }

    public void dismissMicItemPopup() {
        BasePopupWindow popup = micItemPopup;
        if (popup != null) {
            popup.dismiss();
            micItemPopup = null;
        }
    }

    public void dismissMessageDialog() {
        BaseDialog dialog = messageDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        messageDialog = null;
    }

    /**
     * Rebuilds the radio popup with the stored listener if it was dismissed, refreshes its menu
     * and shows it at the bottom (gravity 80) with the given offsets.
     */
    public void showRadioMorePopup(View view, int x, int y) {
        if (isActivityInvalid()) {
            return;
        }
        initRadioMorePopup(viewClickListener);
        RadioRoomMorePopup popup = radioMorePopup;
        if (popup != null) {
            popup.refreshMenu();
            radioMorePopup.showAtLocation(view, 80, x, y);
        }
    }

    /**
     * Requires the popup built by initGiftPopup; the screen gift goes, count times, to the
     * receiver fixed by uid, through the panel's checks and send.
     */
    public void sendControlScreenGift(KRoomUserInfo info, int source) {
        KRoomGiftDialog popup = giftPopup;
        popup.selectedGift = ControlScreenView.giftItem;
        // The caller's second argument is used as the gift count.
        popup.giftCount = source;
        popup.setPendingTargetUid(info.getUid());
        giftPopup.refreshGiftList();
        giftPopup.refreshBalance();
        // The target is set as a pending uid and list and balance are refreshed before
        // checkAndSendGift validates and sends.
        giftPopup.checkAndSendGift();
    }

    /**
     * release follows dismiss, and the field is cleared last; the dismiss listener installed by
     * initGiftPopup reads this field, so it must still be set while dismiss runs.
     */
    public void dismissGiftPopup() {
        BasePopupWindow popup = giftPopup;
        if (popup != null) {
            popup.dismiss();
            giftPopup.release();
            giftPopup = null;
        }
    }

    public void dismissUnlockUserDialog() {
        BaseDialog dialog = unlockUserDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        unlockUserDialog = null;
    }

    /**
     * Built once. OK closes and asks for a host mic with createMic(1, "", ""); cancel only closes.
     */
    public void showConfirmHostDialog() {
        if (isActivityInvalid()) {
            return;
        }
        if (confirmHostDialog == null && getActivity() != null) {
            (confirmHostDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            confirmHostDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm_host));
            confirmHostDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmHostDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                    KRoomJNI.createMic(1, "", "");
                }
            });
        }
        confirmHostDialog.show();
    }

    /**
     * A new dialog on each call, not cached, so dismissAllDialogs does not reach it. Both buttons
     * leave the room; confirm then posts event 6601 carrying the room id under extra_kroom_id.
     */
    public void showRadioRoomUpdateDialog(int roomId) {
        if (isActivityInvalid()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.radio_room_update_tip));
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle handle, int which) {
                handle.cancel();
                KRoomDialogManager.this.roomCallback.exitRoom();
                EventBus.Event event = new EventBus.Event(6601);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_kroom_id", roomId);
                event.extra = bundle;
                EventBus.getInstance().post(event);
            }
        });
        dialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle handle, int which) {
                handle.cancel();
                KRoomDialogManager.this.roomCallback.exitRoom();
            }
        });
        dialog.show();
    }

    /**
     * The cached lock dialog is reused; locked is passed to showDialog on each call.
     */
    public void showRoomLockDialog(boolean locked) {
        if (isActivityInvalid()) {
            return;
        }
        if (roomLockDialog == null && getActivity() != null) {
            roomLockDialog = new RoomLockDialog(getActivity());
        }
        roomLockDialog.showDialog(locked);
    }

    /**
     * When the gift panel exists it shows its own balance prompt; otherwise the manager's balance
     * dialog is used.
     */
    public void showGiftBalanceNotEnough() {
        KRoomGiftDialog popup = giftPopup;
        if (popup != null) {
            popup.showBalanceDialog();
        } else {
            showBalanceNotEnoughDialog();
        }
    }

    public void dismissModeSwitchPopup() {
        BasePopupWindow popup = modeSwitchPopup;
        if (popup != null) {
            popup.dismiss();
            modeSwitchPopup = null;
        }
    }

    /**
     * Any existing audience popup is dismissed first, so each call ends with a new one.
     */
    public void initAudiencePopup() {
        if (isActivityInvalid()) {
            return;
        }
        dismissAudiencePopup();
        audiencePopup = new AudiencePopup(getActivity());
    }

    /**
     * The listeners are applied only when the dialog is built; a later call shows the existing
     * dialog with its first listeners. Nothing happens while it is already showing.
     */
    public void showSoundEffectDialog(PlayerValueListener listener, MVEditSoundEffectView.OnEffectSelectedListener effectListener) {
        if (isActivityInvalid()) {
            return;
        }
        if (soundEffectDialog == null) {
            createSoundEffectDialog(listener, effectListener);
        }
        Dialog dialog = soundEffectDialog;
        if (dialog != null && !dialog.isShowing()) {
            soundEffectDialog.show();
        }
    }

    public void showReconnectDialog(String message, String negativeText) {
        if (isActivityInvalid()) {
            return;
        }
        // The room page can veto the prompt; false from canShowDialog(1) leaves it unshown.
        if (!roomCallback.canShowDialog(1)) {
            return;
        }
        // The dialog is updated with this call's message and exit text even when it is already
        // showing; show runs only if it is not.
        if (!(reconnectDialog = createReconnectDialog(message, negativeText)).isShowing()) {
            reconnectDialog.show();
        }
    }

    public void showEnterRoomDialog(String roomName) {
        if (isActivityInvalid()) {
            return;
        }
        // The room name is updated on the showing dialog too, but show is only called when it is
        // hidden.
        if (!(enterRoomDialog = createEnterRoomDialog(roomName)).isShowing()) {
            enterRoomDialog.show();
        }
    }

    /**
     * No activity check; the dialog is built on first use.
     */
    public void showBalanceNotEnoughDialog() {
        if (balanceNotEnoughDialog == null) {
            balanceNotEnoughDialog = createBalanceNotEnoughDialog();
        }
        balanceNotEnoughDialog.show();
    }

    public void dismissSwitchModeDialog() {
        Dialog dialog = switchModeDialog;
        if (dialog != null && dialog.isShowing()) {
            switchModeDialog.dismiss();
        }
        switchModeDialog = null;
    }

    /**
     * Builds the gift panel once for the room id, radio flag and room mode; its dismiss listener
     * lets the panel clean up and shows the floating view again. Each call then picks the pending
     * receiver.
     */
    public void initGiftPopup(KRoomInfo info, KRoom room, KMicItem item) {
        if (isActivityInvalid()) {
            return;
        }
        if (giftPopup == null) {
            (giftPopup = new KRoomGiftDialog(getActivity(), info.getRoomId(), room.isRadio())).setRoomMode(info.getMode());
            giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    KRoomDialogManager.this.giftPopup.onDismiss();
                    KRoomHandler.getInstance().setFloatViewVisible(true);
                }
            });
        }
        // Radio rooms send to the current anchor, or to -1 when there is none; other rooms send to
        // the given mic item's user, and with no item the previous receiver stays.
        if (room != null && room.isRadio()) {
            KRoomUserInfo anchor = KRoomHandler.getInstance().getCurrentAnchor();
            if (anchor != null) {
                giftPopup.setPendingTargetUid(anchor.getUid());
            } else {
                giftPopup.setPendingTargetUid(-1);
            }
        } else if (item != null) {
            giftPopup.setPendingTargetUid(item.getUid());
        }
    }

    public void showMustConfirmDialog(String message) {
        if (isActivityInvalid()) {
            return;
        }
        if (!(mustConfirmDialog = createMustConfirmDialog(message)).isShowing()) {
            mustConfirmDialog.show();
        }
    }

    /**
     * A new fragment on each call, shown through fragmentManager with a fixed tag.
     */
    public void showRecordRedEnvelope(Map<String, String> params) {
        (recordRedEnvelopeFragment = RecordRoomRedEnvelopeFragment.newInstance(params)).show(fragmentManager, "RecordRoomRedEnvelopeFragment");
    }

    public void initMorePopup(boolean radio, UserInfoCallback listener) {
        if (radio) {
            initRadioMorePopup(listener);
        } else {
            initRoomMorePopup(listener);
        }
    }

    /**
     * true asks first through the exit dialog; false leaves at once when a room callback is set.
     */
    public void showExitRoomDialog(boolean confirm) {
        if (isActivityInvalid()) {
            return;
        }
        if (confirm) {
            (exitRoomDialog = createExitRoomDialog()).show();
        } else {
            KRoomActionListener callback = this.roomCallback;
            if (callback != null) {
                callback.exitRoom();
            }
        }
    }

    /**
     * The cancel button is bound once; message and OK are rebound on each call so they name and
     * act on this user. OK asks confirmMultiLive(0, uid) to take the user off the seat.
     */
    public void showRemoveSeatDialog(KRoomUserInfo user) {
        if (isActivityInvalid()) {
            return;
        }
        if (removeSeatDialog == null && getActivity() != null) {
            (removeSeatDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            removeSeatDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        removeSeatDialog.setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.sure_remove_seat_s), user.getName()));
        removeSeatDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.dismiss();
                KRadioJNI.confirmMultiLive(0, user.getUid());
            }
        });
        removeSeatDialog.show();
    }

    /**
     * The listener is stored even without an activity, so a later show can rebuild the popup with
     * it.
     */
    public void initRoomMorePopup(UserInfoCallback listener) {
        viewClickListener = listener;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (roomMorePopup == null) {
            roomMorePopup = new KRoomMorePopup(activity);
        }
        roomMorePopup.setMoreListener(listener);
    }

    /**
     * Dismissing first clears the field, so every call builds a new level dialog before setting
     * the level.
     */
    public void showRoomLevelDialog(int level) {
        if (isActivityInvalid()) {
            return;
        }
        dismissRoomLevelDialog();
        if (roomLevelDialog == null) {
            roomLevelDialog = new RoomLevelDialog(getActivity());
        }
        roomLevelDialog.show();
        roomLevelDialog.setLevel(level);
    }

    /**
     * Needs a room callback; notifyUpdate is the null-safe variant.
     */
    public void notifyShowPanel() {
        roomCallback.onShowPanel();
    }

    public void dismissActionPopup() {
        BasePopupWindow popup = actionPopup;
        if (popup != null) {
            popup.dismiss();
            actionPopup = null;
        }
    }

    public boolean isSupportSingerDialogShowing() {
        Dialog dialog = supportSingerDialog;
        return dialog != null && dialog.isShowing();
    }

    /** 家族 PK 匹配成功弹窗，10 秒倒计时结束自动拒绝 */
    public void showFamilyPkMatchDialog(int micId) {
        // Title, message, 10-second countdown and confirm button are set once. Confirm accepts the
        // PK. Decline by button or by timeout rejects it and removes mic item micId with code 1.
        if (isActivityInvalid()) {
            return;
        }
        if (familyPkMatchDialog == null) {
            (familyPkMatchDialog = new ConfirmDialog(getActivity())).setCancelable(false);
            familyPkMatchDialog.setCanceledOnTouchOutside(false);
            familyPkMatchDialog.setTitle(HSingApplication.getResString(com.valtemex.hsing.R.string.family_pk));
            familyPkMatchDialog.setMessage(HSingApplication.getResString(com.valtemex.hsing.R.string.family_pk_matched));
            familyPkMatchDialog.setContentGravity(Gravity.CENTER);
            familyPkMatchDialog.setCountDown(10);
            familyPkMatchDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    KRoomJNI.confirmRoomPK(true);
                    dialog.dismiss();
                }
            });
        }
        // Rebound on each call so the timeout acts on this call's micId. Example: at 7 seconds the
        // negative button reads the cancel_d text with 7; at 0 the PK is rejected.
        familyPkMatchDialog.setCountDownListener(new DialogHandle.OnCountDownListener() {
            @Override
            public void onCountDown(int seconds) {
                KRoomDialogManager.this.familyPkMatchDialog.setNegativeText(String.format(Locale.US, HSingApplication.getResString(com.valtemex.hsing.R.string.cancel_d),
                        Integer.valueOf(seconds)));
                if (seconds <= 0) {
                    KRoomJNI.confirmRoomPK(false);
                    KMicJNI.removeItem(micId, 1);
                }
            }
        });
        // The label starts at 10 to match the countdown configured when the dialog was built.
        familyPkMatchDialog.setNegativeButton(String.format(Locale.US, HSingApplication.getResString(com.valtemex.hsing.R.string.cancel_d), Integer.valueOf(10)),
                new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.dismiss();
                KRoomJNI.confirmRoomPK(false);
                KMicJNI.removeItem(micId, 1);
            }
        });
        familyPkMatchDialog.show();
    }

    /**
     * Builds one action row: self gives leave (id 3), another singer gives finish (id 1, enabled
     * flag as data, color 0 when allowed and -1 otherwise), and anyone else gives remove (id 2). A
     * cancel row follows. The dialog is built once and updated with the new rows on later calls.
     */
    public void showArenaSeatMenu(boolean singing, boolean canFinish, boolean self, int micId) {
        List<ListDialogs.ListItem> list = new ArrayList<>();
        if (self) {
            list.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.leave_from_seat), false, 0, 3, Integer.valueOf(micId)));
        } else if (singing) {
            int color = canFinish ? 0 : -1;
            list.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.finish_user_sing), false, color, 1, Boolean.valueOf(canFinish)));
        } else {
            list.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.remove_from_seat), false, 0, 2, Integer.valueOf(micId)));
        }
        list.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), false, 0));
        if (arenaSeatMenuDialog == null) {
            arenaSeatMenuDialog = ListDialogs.create(getActivity(), list, (parent, view, position, id) -> {
                // Rows are read from the dialog rather than from the captured list, because this
                // listener is created once and later calls replace the rows through
                // ListDialogs.update.
                ListDialogs.ListItem item = (ListDialogs.ListItem) ListDialogs.getItems(arenaSeatMenuDialog).get(position);
                int itemId = item.getId();
                if (itemId != 1) {
                    // Leave and remove both call removeArena with the mic id stored in the row.
                    if (itemId == 2 || itemId == 3) {
                        KMicJNI.removeArena((Integer) item.getData());
                    }
                } else {
                    // A disabled finish row leaves the menu open; only the click is tracked.
                    if (!(Boolean) item.getData()) {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    showFinishUserSingConfirm();
                }
                arenaSeatMenuDialog.dismiss();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            });
        }
        ListDialogs.update(list, arenaSeatMenuDialog);
        arenaSeatMenuDialog.show();
    }

    /**
     * The room popup also unregisters its events before its field is cleared; the radio popup is
     * only dismissed.
     */
    public void dismissMorePopup(boolean radio) {
        if (radio) {
            BasePopupWindow popup = radioMorePopup;
            if (popup != null) {
                popup.dismiss();
                radioMorePopup = null;
            }
        } else {
            BasePopupWindow popup = roomMorePopup;
            if (popup != null) {
                popup.dismiss();
                roomMorePopup.unregisterEvents();
                roomMorePopup = null;
            }
        }
    }

    /**
     * Title, message and exit button are set once. Confirm is rebound per call and posts event
     * 6133 with the song in arg1 and TRUE in arg2.
     */
    public void showJoinFamilyPkDialog(Song song) {
        if (isActivityInvalid()) {
            return;
        }
        if (joinFamilyPkDialog == null) {
            (joinFamilyPkDialog = new ConfirmDialog(getActivity())).setTitle(HSingApplication.getResString(com.valtemex.hsing.R.string.join_in_family_pk));
            joinFamilyPkDialog.setMessage(HSingApplication.getResString(com.valtemex.hsing.R.string.confirm_join_in_family_pk));
            joinFamilyPkDialog.setContentGravity(Gravity.CENTER);
            joinFamilyPkDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.do_exit), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        joinFamilyPkDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.dismiss();
                EventBus.Event event = new EventBus.Event(6133);
                event.arg1 = song;
                event.arg2 = Boolean.TRUE;
                EventBus.getInstance().post(event);
            }
        });
        joinFamilyPkDialog.show();
    }

    public void showChorusApplyDialog(boolean show) {
        if (chorusApplyDialog == null) {
            chorusApplyDialog = new ChorusApplyDialog(getActivity());
        }
        chorusApplyDialog.showDialog(show);
    }

    public void dismissRoomTipPopup() {
        BasePopupWindow popup = roomTipPopup;
        if (popup != null) {
            popup.dismiss();
            roomTipPopup = null;
        }
    }

    /**
     * The data is bound before show on each call to the cached dialog.
     */
    public void showRoomEventDialog(Bundle bundle) {
        if (isActivityInvalid()) {
            return;
        }
        if (roomEventDialog == null) {
            roomEventDialog = new RoomEventDialog(getActivity());
        }
        roomEventDialog.bindData(bundle);
        roomEventDialog.show();
    }

    /**
     * Returns null without an activity and does not show the dialog. The dismiss listener is used
     * only when the dialog is first built; later calls only change song and time.
     */
    public SongDetailDialog getSongDetailDialog(DialogInterface.OnDismissListener listener, Song song, long time) {
        if (isActivityInvalid()) {
            return null;
        }
        if (songDetailDialog == null) {
            songDetailDialog = new SongDetailDialog(getActivity(), listener);
        }
        songDetailDialog.setSong(song, time);
        return songDetailDialog;
    }

    public void initLiveEndDialog(boolean first) {
        if (first) {
            if (liveEndDialog == null) {
                liveEndDialog = new LiveEndDialog(getActivity(), 0, this);
            }
        } else if (audienceEndDialog == null) {
            audienceEndDialog = new LiveEndDialog(getActivity(), 1, this);
        }
    }

    /**
     * Unlike dismissMicQueueDialog, this also releases the dialog. Android delivers a dismiss
     * listener through a posted message, so by the time the listener from showMicQueueDialog runs
     * the field is already null and it does nothing.
     */
    public void releaseMicQueueDialog() {
        BaseDialog dialog = micQueueDialog;
        if (dialog != null) {
            dialog.dismiss();
            micQueueDialog.release();
            micQueueDialog = null;
        }
    }

    public void showRemoveAnchorDialog() {
        if (isActivityInvalid()) {
            return;
        }
        // Built once. OK resets the room views and ends the live show; cancel only closes.
        if (removeAnchorDialog == null && getActivity() != null) {
            (removeAnchorDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            removeAnchorDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm_remove_anchor));
            removeAnchorDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            removeAnchorDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    KRoomViewHelper.reset(KRoomDialogManager.this.getActivity());
                    KRadioJNI.finishLive();
                    dialog.cancel();
                }
            });
        }
        removeAnchorDialog.show();
    }

    public void showSeatUserListDialog(ArrayList<KRoomUserInfo> list) {
        if (isActivityInvalid()) {
            return;
        }
        if (seatUserListDialog == null && getActivity() != null) {
            seatUserListDialog = new SeatUserListDialog(getActivity());
        }
        // show runs before the list is set, so reopening shows the newest users.
        seatUserListDialog.show();
        seatUserListDialog.setUsers(list);
    }

    /**
     * The callback is applied only when the popup is created; a popup that already exists keeps
     * its earlier callback.
     */
    public void initRadioMorePopup(UserInfoCallback listener) {
        viewClickListener = listener;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (radioMorePopup == null) {
            (radioMorePopup = new RadioRoomMorePopup(activity)).setCallback(listener);
        }
    }

    public void showFinishLiveDialog() {
        if (isActivityInvalid()) {
            return;
        }
        // Built once. Confirm leaves the audio channel through AgoraManager before
        // KRadioJNI.finishLive ends the live show.
        if (finishLiveDialog == null && getActivity() != null) {
            (finishLiveDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            finishLiveDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm_finish_live));
            finishLiveDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            finishLiveDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    AgoraManager.getInstance().leaveChannel();
                    KRadioJNI.finishLive();
                    dialog.cancel();
                }
            });
        }
        finishLiveDialog.show();
    }

    /**
     * The list and listener are used only when the dialog is first built; each call then shows it
     * for the given type.
     */
    public UserRankDialog getUserRankDialog(int type, ArrayList<KRoomUserInfo> list, DialogInterface.OnDismissListener listener) {
        if (userRankDialog == null && getActivity() != null) {
            (userRankDialog = new UserRankDialog(getActivity(), list)).setOnDismissListener(listener);
        }
        userRankDialog.showWithType(type);
        return userRankDialog;
    }

    /**
     * Balance and receiver are refreshed even when the panel is already open, in which case the
     * call stops there. Opening it hides the floating view, which the dismiss listener from
     * initGiftPopup restores. Gravity 81 places it at the bottom, centered horizontally.
     */
    public void showGiftPopup(KRoom room, View view, int receiverType, KRoomUserInfo info) {
        KRoomGiftDialog popup = giftPopup;
        if (popup == null) {
            return;
        }
        popup.refreshBalance();
        giftPopup.selectTarget(receiverType, info);
        if (giftPopup.isShowing()) {
            return;
        }
        // The open event is reported only for non-radio rooms.
        if (room != null && !room.isRadio()) {
            ReportUtil.reportEvent(100135);
        }
        KRoomHandler.getInstance().setFloatViewVisible(false);
        giftPopup.showAtLocation(view, 81, 0, 0);
    }

    /**
     * A new fragment with type 0 on each call, shown through fragmentManager and reported.
     */
    public void showSendHongbaoDialog() {
        (sendHongbaoDialog = new SendHongbaoDialog()).setType(0);
        sendHongbaoDialog.show(fragmentManager, "SendRoomRedEnvelopeFragment");
        ReportUtil.reportEvent(100220);
    }

    public void showConfirmOrderDialog(OnItemSelectListener listener) {
        if (isActivityInvalid()) {
            return;
        }
        if (confirmOrderDialog == null) {
            confirmOrderDialog = new ConfirmOrderDialog(getActivity());
        }
        confirmOrderDialog.showWithListener(listener);
    }

    public void showRoomHelpDialog() {
        if (isActivityInvalid()) {
            return;
        }
        if (roomHelpDialog == null && getActivity() != null) {
            roomHelpDialog = new RoomHelpDialog(getActivity());
        }
        roomHelpDialog.show();
    }

    public void dismissSongChooseDialog() {
        BaseDialog dialog = songChooseDialog;
        if (dialog != null) {
            dialog.dismiss();
            songChooseDialog = null;
        }
    }

    public void showMicItemPopup(KMicItem item, View view, OnViewClickListener listener) {
        if (micItemPopup == null && getActivity() != null) {
            micItemPopup = new MicItemPopup(getActivity());
        }
        micItemPopup.setListener(listener);
        micItemPopup.showWithItem(view, 80, 0, 0, item);
    }

    public void showSharePopup(View view, boolean fromPk) {
        if (isActivityInvalid()) {
            return;
        }
        // The share popup and handler are built lazily on first use.
        if (sharePopup == null) {
            initSharePopup();
        }
        sharePopup.showAtLocation(view, 81, 0, 0);
        KRoomData.getRoomInfo();
        // pk_share_click is tracked whenever the room is not in radio mode; event 100136 is added
        // unless the share came from the PK flow.
        if (!RoomModuleHub.getModeState().isRadioMode()) {
            ReportUtil.track("pk_share_click", "");
        }
        if (!fromPk) {
            ReportUtil.reportEvent(100136);
        }
    }

    /**
     * The card is released after being closed and dropped, so the next showUserCardDialog builds a
     * new one.
     */
    public void dismissUserCardDialog() {
        UserCardDialog dialog = userCardDialog;
        if (dialog != null) {
            dialog.dismiss();
            userCardDialog.release();
            userCardDialog = null;
        }
    }

    /**
     * Needs a room callback; showExitRoomDialog(false) is the null-safe path.
     */
    public void exitRoom() {
        roomCallback.exitRoom();
    }

    /**
     * Shows the mic popup at the bottom (gravity 80) without binding a mic item, unlike
     * showMicItemPopup.
     */
    public void showMicPopup(View view, OnViewClickListener listener) {
        if (micItemPopup == null && getActivity() != null) {
            micItemPopup = new MicItemPopup(getActivity());
        }
        micItemPopup.setListener(listener);
        micItemPopup.showAtLocation(view, 80, 0, 0);
    }

    public void showStartRadioLiveDialog() {
        if (isActivityInvalid()) {
            return;
        }
        if (startRadioLiveDialog == null && getActivity() != null) {
            (startRadioLiveDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            startRadioLiveDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm_start_radio_live));
            startRadioLiveDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
            startRadioLiveDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    // 沿用上一次的标签和标题开播
                    KRoomInfo info = KRoomData.getRoomInfo();
                    String last_tagId = info.getPropers().getLast_tagId();
                    String last_tagName = info.getPropers().getLast_tagName();
                    String last_title = info.getPropers().getLast_title();
                    // The last tag id is parsed with Integer.valueOf, so it has to be a decimal
                    // integer string or a NumberFormatException is thrown.
                    KRadioJNI.createLive(Integer.valueOf(last_tagId), last_tagName, last_title);
                    dialog.dismiss();
                }
            });
        }
        startRadioLiveDialog.show();
    }

    /**
     * Routes results from share activities to the share handler; without a handler they are
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        RoomShareHandler handler = shareHandler;
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Self gets finish_host (id 1, host uid); others get remove_host (id 2, host uid) and
     * check_card (id 3, card uid). The dialog is built once and later updated with the rebuilt
     * rows.
     */
    public void showHostMenu(boolean isSelf, int hostUid, int cardUid) {
        if (isActivityInvalid()) {
            return;
        }
        if (hostMenuItems == null) {
            hostMenuItems = new ArrayList<>();
        }
        hostMenuItems.clear();
        if (isSelf) {
            hostMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.finish_host), false, 0, 1, Integer.valueOf(hostUid)));
        } else {
            hostMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.remove_host), false, 0, 2, Integer.valueOf(hostUid)));
            hostMenuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.check_card), false, 0, 3, Integer.valueOf(cardUid)));
        }
        if (hostMenuDialog == null && getActivity() != null) {
            hostMenuDialog = ListDialogs.create(getActivity(), hostMenuItems, new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListDialogs.ListItem item = KRoomDialogManager.this.hostMenuItems.get(position);
                    int itemId = item.getId();
                    // Ids 1 and 2 act alike: in multi-KTV with the user's own mic active a toast
                    // refuses; otherwise the host at the stored uid is dropped and the room views
                    // are reset.
                    if (itemId != 1) {
                        if (itemId != 2) {
                            // Id 3 opens the user info for the card uid through the room page.
                            if (itemId == 3) {
                                int uid = (Integer) item.getData();
                                KRoomDialogManager.this.showUserInfo(KRoomData.getUserInfo(uid));
                            }
                        } else {
                            int uid = (Integer) item.getData();
                            if (RoomModuleHub.getMultiKtv().isOwnMicActive()) {
                                CustomToast.showToast(HSingApplication.getAppContext(),
                                        HSingApplication.getResString(com.valtemex.hsing.R.string.kroom_multi_ktv_cannot_drop_host_seat));
                            } else {
                                KRoomJNI.dropMic(uid);
                                KRoomViewHelper.reset(KRoomDialogManager.this.getActivity());
                            }
                        }
                    } else {
                        int uid = (Integer) item.getData();
                        if (RoomModuleHub.getMultiKtv().isOwnMicActive()) {
                            CustomToast.showToast(HSingApplication.getAppContext(),
                                    HSingApplication.getResString(com.valtemex.hsing.R.string.kroom_multi_ktv_cannot_drop_host_seat));
                        } else {
                            KRoomJNI.dropMic(uid);
                            KRoomViewHelper.reset(KRoomDialogManager.this.getActivity());
                        }
                    }
                    // The menu closes after any row, refused ones included.
                    KRoomDialogManager.this.hostMenuDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        } else {
            ListDialogs.update(hostMenuItems, hostMenuDialog);
        }
        hostMenuDialog.show();
    }

    public void showActionConfirmDialog(int messageRes) {
        if (isActivityInvalid()) {
            return;
        }
        // The message is set only while the dialog is hidden, so a second call while it is open
        // keeps the first message.
        if (!(actionConfirmDialog = createActionConfirmDialog()).isShowing()) {
            actionConfirmDialog.setMessage(ResourceHelper.getInstance().getString(messageRes));
            actionConfirmDialog.show();
        }
    }

    public void dismissExitTipDialog() {
        BaseDialog dialog = exitTipDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even if the dialog was not built, so the next show rebuilds it with a fresh
        // message.
        exitTipDialog = null;
    }

    /**
     * The popup is built once; the mode is set on each call and it is centered (gravity 17).
     */
    public void showModeSwitchPopup(View view, boolean mode) {
        if (isActivityInvalid()) {
            return;
        }
        if (modeSwitchPopup == null) {
            modeSwitchPopup = new ModeSwitchPopup(getActivity());
        }
        modeSwitchPopup.setMode(mode);
        modeSwitchPopup.showAtLocation(view, 17, 0, 0);
    }

    /**
     * Needs only a non-null activity. After showing, the current time is stored under
     * key_kroom_support_date.
     */
    public void showSupportSingerDialog(int first, int second, int third, String text, KRoomUserInfo info) {
        if (getActivity() == null) {
            return;
        }
        if (supportSingerDialog == null) {
            supportSingerDialog = new SupportSingerDialog(getActivity());
        }
        supportSingerDialog.bindData(first, second, third, text, info);
        supportSingerDialog.show();
        SettingsStore.getInstance().putLong("key_kroom_support_date", System.currentTimeMillis());
    }

    /**
     * Closes the gift panel but keeps it, unlike dismissGiftPopup, so the send methods still find
     * it.
     */
    public void hideGiftPopup() {
        BasePopupWindow popup = giftPopup;
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void dismissMustConfirmDialog() {
        BaseDialog dialog = mustConfirmDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        mustConfirmDialog = null;
    }

    /**
     * Anchored to the activity's content view at the bottom (gravity 80).
     */
    public void showRoomBottomPopup() {
        if (isActivityInvalid()) {
            return;
        }
        if (roomBottomPopup == null) {
            roomBottomPopup = new RoomBottomPopup(getActivity());
        }
        roomBottomPopup.showAtLocation((View) getActivity().findViewById(android.R.id.content), 80, 0, 0);
    }

    public void showMessageDialog(String message, boolean exitOnConfirm) {
        if (isActivityInvalid()) {
            return;
        }
        // Buttons and message are reset each time through createMessageDialog; show runs only if
        // it is hidden.
        if (!(messageDialog = createMessageDialog(message, exitOnConfirm)).isShowing()) {
            messageDialog.show();
        }
    }

    public void notifyRoomRefresh() {
        roomCallback.onRoomRefresh();
    }

    public void dismissDanmuMoneyDialog() {
        BaseDialog dialog = danmuMoneyDialog;
        if (dialog != null) {
            dialog.dismiss();
            danmuMoneyDialog = null;
        }
    }

    /** 关闭所有弹窗并销毁实例 */
    public void release() {
        // After this, getInstance builds a new manager, so the room callback and fragment manager
        // have to be set again.
        dismissAllDialogs();
        instance = null;
    }

    /**
     * The title and cancel button are set once. Confirm is rebound per call: it closes, tries
     * switchRoomMode(mode), and calls the caller's listener only when that returned true.
     */
    public void showSwitchModeDialog(int mode, String message, DialogHandle.OnDialogClickListener listener) {
        if (isActivityInvalid()) {
            return;
        }
        if (switchModeDialog == null) {
            (switchModeDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            switchModeDialog.setTitle(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.tip));
            switchModeDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), (dialog, which) -> dialog.cancel());
        }
        switchModeDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), (dialog, which) -> {
            dialog.cancel();
            if (!switchRoomMode(mode)) {
                return;
            }
            if (listener != null) {
                listener.onDialogClick(dialog, which);
            }
        });
        switchModeDialog.setMessage(message);
        switchModeDialog.show();
    }

    public void showUnlockUserDialog(Activity activity, int uid) {
        if (isActivityInvalid()) {
            return;
        }
        // A new uid rebinds the confirm button even while the dialog is open; show runs only if it
        // is hidden.
        if (!(unlockUserDialog = createUnlockUserDialog(activity, uid)).isShowing()) {
            unlockUserDialog.show();
        }
    }

    /** 返回当前活动 Activity，取不到时使用直播间页面 */
    public Activity getActivity() {
        // The top activity is used even when it is not the room page, so dialogs open over
        // whatever screen is in front.
        Activity activity = ActivityLauncher.getTopActivity();
        if (activity == null) {
            KRoomActionListener callback = this.roomCallback;
            if (callback != null) {
                activity = callback.getActivity();
            }
        }
        return activity;
    }

    public void dismissTipDialog() {
        BaseDialog dialog = tipDialog;
        if (dialog != null) {
            dialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * No activity check. The dialog is built once; each call rebinds the callback before showing.
     */
    public void showAudioSettingDialog(PlayerValueListener listener) {
        if (audioSettingDialog == null) {
            audioSettingDialog = new AudioSettingDialog(getActivity());
        }
        audioSettingDialog.setCallback(listener);
        audioSettingDialog.show();
    }

    /**
     * Message and both buttons are reset on every call, and back cannot close the dialog. Opening
     * VIP starts the web page at UrlConfig.memberUrl.
     */
    public void showVipFaceEffectDialog() {
        if (vipFaceEffectDialog == null) {
            vipFaceEffectDialog = new ConfirmDialog(getActivity());
        }
        // Message and both buttons are set on every call, so they are present even after the
        // dialog was rebuilt.
        vipFaceEffectDialog.setCancelable(false);
        vipFaceEffectDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.vip_face_effect_tip));
        vipFaceEffectDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.open_vip), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                // The activity is looked up at click time.
                Intent intent = new Intent(KRoomDialogManager.this.getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.memberUrl);
                KRoomDialogManager.this.getActivity().startActivity(intent);
                KRoomDialogManager.this.vipFaceEffectDialog.dismiss();
            }
        });
        vipFaceEffectDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.open_vip_lastly), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                KRoomDialogManager.this.vipFaceEffectDialog.dismiss();
            }
        });
        vipFaceEffectDialog.show();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void dismissRadioSeatMenuDialog() {
        BaseDialog dialog = radioSeatMenuDialog;
        if (dialog != null) {
            dialog.dismiss();
            radioSeatMenuDialog = null;
        }
    }

    /**
     * Updates the popup only when it exists; setAudienceList keeps the list for later shows.
     */
    public void updateAudienceList(List<KRoomUserInfo> list) {
        AudiencePopup popup = audiencePopup;
        if (popup != null) {
            popup.updateUsers(list);
        }
    }

    /**
     * The same fragment instance is shown again through fragmentManager until
     * dismissKingOfSingDialog drops it.
     */
    public void showKingOfSingDialog() {
        if (isActivityInvalid()) {
            return;
        }
        if (kingOfSingDialog == null) {
            kingOfSingDialog = new KingOfSingDialog();
        }
        kingOfSingDialog.show(fragmentManager, "KingOfSingDialog");
    }

    public void notifyShowMore() {
        roomCallback.onShowMore();
    }

    public KRoomGiftDialog getGiftPopup() {
        return giftPopup;
    }

    /**
     * Keeps the given list itself; showAudiencePopup reads it later.
     */
    public void setAudienceList(List<KRoomUserInfo> list) {
        audienceList = list;
    }

    /**
     * The popup is built once; the action listener is replaced per call and it is centered
     * (gravity 17).
     */
    public void showActionPopup(View view, View.OnClickListener listener) {
        if (actionPopup == null && getActivity() != null) {
            actionPopup = new ActionPopup(getActivity());
        }
        actionPopup.setOnActionClickListener(listener);
        actionPopup.showAtLocation(view, 17, 0, 0);
    }

    public void setSeatManageOperable(boolean operable) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.setOperable(operable);
        }
    }

    /**
     * Called by the input dialog with the entered text: it goes to the room page, then the dialog
     * is closed and dropped so the next input starts fresh.
     */
    public void onCallback(String text) {
        roomCallback.onInputResult(text);
        dismissInputDialog();
    }

    public void dismissNoHostRightDialog() {
        BaseDialog dialog = noHostRightDialog;
        if (dialog != null) {
            dialog.dismiss();
            noHostRightDialog = null;
        }
    }

    /**
     * Rebuilds the popup with the stored listener if needed, then refreshes and shows it; a popup
     * already showing is left as it is. Item 202 gets the caller's selection state.
     */
    public void showRoomMorePopup(View view, int x, int y, boolean hostMode, boolean itemState) {
        if (isActivityInvalid()) {
            return;
        }
        initRoomMorePopup(viewClickListener);
        PopupWindow popup = roomMorePopup;
        if (popup != null && !popup.isShowing()) {
            roomMorePopup.refreshItems(hostMode);
            roomMorePopup.updateItemSelection(202, itemState);
            roomMorePopup.showAtLocation(view, 80, x, y);
        }
    }

    public void setSoundEffectSwitch(boolean checked) {
        SoundEffectDialog dialog = soundEffectDialog;
        if (dialog != null) {
            dialog.setSwitchChecked(checked);
        }
    }

    /**
     * Unlike getActivity this returns only the room page's activity, or null without a callback.
     */
    public Activity getRoomActivity() {
        KRoomActionListener callback = this.roomCallback;
        if (callback != null) {
            return callback.getActivity();
        }
        return null;
    }

    public void dismissRoomIntroPopup() {
        BasePopupWindow popup = roomIntroPopup;
        if (popup != null) {
            popup.dismiss();
            roomIntroPopup = null;
        }
    }

    public void showRoomTipPopup(View view) {
        if (roomTipPopup == null && getActivity() != null) {
            roomTipPopup = new RoomTipPopup(getActivity());
        }
        roomTipPopup.showAtLocation(view, 17, 0, 0);
    }

    public void setMvSoundEffectValue(int value) {
        SoundEffectDialog dialog = mvSoundEffectDialog;
        if (dialog != null) {
            dialog.setValue(value);
        }
    }

    /**
     * Builds the share popup and handler on first need. Without an activity none is built and null
     * is returned, so card dialogs then get no share callback.
     */
    public ShareItem.IShareCallback getShareCallback() {
        if (shareHandler == null) {
            initSharePopup();
        }
        return shareHandler;
    }

    public void dismissGiftTipDialog() {
        GiftTipDialog dialog = giftTipDialog;
        if (dialog != null) {
            dialog.dismiss();
            giftTipDialog = null;
        }
    }

    /**
     * Null-safe: without a room callback nothing happens.
     */
    public void notifyUpdate() {
        KRoomActionListener callback = this.roomCallback;
        if (callback != null) {
            callback.onUpdate();
        }
    }

    /**
     * Built once with a dismiss listener that releases the dialog and clears the field, so after a
     * close the next call builds a new one. Each call shows the given type and list.
     */
    public void showMicQueueDialog(int type, ArrayList<KMicItem> list) {
        if (micQueueDialog == null && getActivity() != null) {
            (micQueueDialog = new MicQueueDialog(getActivity())).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (KRoomDialogManager.this.micQueueDialog != null) {
                        KRoomDialogManager.this.micQueueDialog.release();
                        KRoomDialogManager.this.micQueueDialog = null;
                    }
                }
            });
        }
        micQueueDialog.showList(type, list);
    }

    public void setMvSoundEffectSwitch(boolean checked) {
        SoundEffectDialog dialog = mvSoundEffectDialog;
        if (dialog != null) {
            dialog.setSwitchChecked(checked);
        }
    }

    public Dialog getUserCardDialog() {
        return userCardDialog;
    }

    public void dismissNobleDanmuDialog() {
        BaseDialog dialog = nobleDanmuDialog;
        if (dialog != null) {
            dialog.dismiss();
            nobleDanmuDialog = null;
        }
    }

    public void refreshConfirmOrderDialog() {
        ConfirmOrderDialog dialog = confirmOrderDialog;
        if (dialog != null) {
            dialog.refresh();
        }
    }

    /**
     * The fragment is built once with listeners for user info and going up a seat; later calls
     * just pass the new user. A fragment whose dialog is showing is not shown again.
     */
    public void showRadioUserInfoDialog(KRoomUserInfo info) {
        if (isActivityInvalid()) {
            return;
        }
        if (fragmentManager == null) {
            return;
        }
        KRoomRadioUserInfoDialog dialog = radioUserInfoDialog;
        if (dialog == null) {
            (radioUserInfoDialog = KRoomRadioUserInfoDialog.newInstance(info)).setListener(new KRoomRadioUserInfoDialog.UserInfoActionListener() {
                @Override
                public void onUserInfo(KRoomUserInfo user) {
                    KRoomDialogManager.this.showUserInfo(user);
                }

                @Override
                public void onUpSeat(KRoomUserInfo user) {
                    // Opens the seat picker for that user with mode 2.
                    KRoomSelectSeatDialog.newInstance(user, 2).show(KRoomDialogManager.this.getFragmentManager(), null);
                }
            });
        } else {
            dialog.setUserInfo(info);
        }
        if (radioUserInfoDialog.getDialog() != null && radioUserInfoDialog.getDialog().isShowing()) {
            return;
        }
        radioUserInfoDialog.show(fragmentManager, null);
    }

    /**
     * Acts only on a popup that is showing: the radio popup refreshes its whole menu and ignores
     * visible, the room popup sets item 202 to visible.
     */
    public void setMorePopupNewTip(boolean visible, boolean radio) {
        if (radio) {
            PopupWindow popup = radioMorePopup;
            if (popup != null && popup.isShowing()) {
                radioMorePopup.refreshMenu();
            }
        } else {
            PopupWindow popup = roomMorePopup;
            if (popup != null && popup.isShowing()) {
                roomMorePopup.updateItemSelection(202, visible);
            }
        }
    }

    public void dismissReconnectTipDialog() {
        BaseDialog dialog = reconnectTipDialog;
        if (dialog != null) {
            dialog.dismiss();
            reconnectTipDialog = null;
        }
    }

    /**
     * Closes each cached dialog and popup, most by helpers that also clear the field.
     * releaseMicQueueDialog runs before dismissMicQueueDialog, which then finds the field empty;
     * dismissMvSoundEffectDialog(true) drops the MV dialog too.
     */
    public void dismissAllDialogs() {
        dismissAudiencePopup();
        dismissGiftPopup();
        dismissSupportSingerDialog();
        dismissFamilyPkMatchDialog();
        dismissOrderTypeDialog();
        dismissMessageDialog();
        dismissInputDialog();
        dismissActionConfirmDialog();
        dismissEnterRoomDialog();
        dismissReconnectDialog();
        dismissMustConfirmDialog();
        dismissLockUserDialog();
        dismissExitTipDialog();
        dismissUnlockUserDialog();
        dismissUserMenuDialog();
        dismissSoundEffectDialog();
        dismissReconnectTipDialog();
        dismissLiveEndDialogs();
        dismissTipDialog();
        dismissRoomIntroPopup();
        dismissRoomHelpDialog();
        dismissFinishLiveDialog();
        dismissRemoveAnchorDialog();
        dismissSeatUserListDialog();
        dismissUserCardDialog();
        dismissRadioUserCardDialog();
        dismissGuestCardDialog();
        dismissRoomLockDialog();
        dismissUserListDialog();
        dismissSongChooseDialog();
        dismissOrderSongListDialog();
        dismissMvSoundEffectDialog(true);
        dismissExtraConfirmDialog();
        dismissSharePopup();
        dismissStartRadioLiveDialog();
        dismissHostMenuDialog();
        dismissConfirmHostDialog();
        dismissUserRankDialog();
        dismissRadioSeatMenuDialog();
        dismissSongDetailDialog();
        dismissLiveModeDialog();
        dismissRemoveSeatDialog();
        dismissRoomTipPopup();
        dismissModeSwitchPopup();
        dismissActionPopup();
        dismissMorePopup(true);
        dismissMorePopup(false);
        releaseMicQueueDialog();
        dismissMicItemPopup();
        dismissVipFaceEffectDialog();
        dismissNobleDanmuDialog();
        dismissDanmuMoneyDialog();
        dismissGiftTipDialog();
        dismissRoomInfoDialog();
        dismissRoomLevelDialog();
        dismissTipPopup();
        dismissRoomBottomPopup();
        dismissJoinFamilyPkDialog();
        dismissRoomEventDialog();
        dismissSendHongbaoDialog();
        dismissOpenRedEnvelope();
        dismissRecordRedEnvelope();
        dismissChorusApplyDialog();
        dismissArenaResultDialog();
        dismissArenaPkDialog();
        dismissMicQueueDialog();
        dismissArenaSeatMenuDialog();
        dismissFinishSingDialog();
        dismissRoomNoticeDialog();
        dismissStopShowDialog();
        dismissSingScoreDialog();
        dismissSwitchModeDialog();
        dismissSeatManageDialog();
        dismissRadioUpSeatDialog();
        dismissRadioUserInfoDialog();
        dismissConfirmOrderDialog();
        dismissNoHostRightDialog();
        dismissKingOfSingDialog();
        dismissAudioSettingDialog();
        dismissBalanceNotEnoughDialog();
        // dismissPkPanel keeps the instance, so the field is cleared here.
        dismissPkPanel();
        pkGiftPopup = null;
        if (joinRingListDialog != null) {
            joinRingListDialog.dismiss();
            joinRingListDialog = null;
        }
        if (giftChallengeDialog != null) {
            giftChallengeDialog.dismiss();
            giftChallengeDialog = null;
        }
        if (chooseSongDialog != null) {
            chooseSongDialog.dismiss();
            chooseSongDialog = null;
        }
    }

    /**
     * Built once; type and listener are replaced per call before showing in the given mode.
     */
    public void showSeatManageDialog(int mode, int type, SeatManageDialog.Listener listener) {
        if (seatManageDialog == null && getActivity() != null) {
            seatManageDialog = new SeatManageDialog(getActivity());
        }
        seatManageDialog.setType(type);
        seatManageDialog.setListener(listener);
        seatManageDialog.showWithMode(mode);
    }

    public void setSeatManageApplyList(List<KRoomUserInfo> list) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.setApplyList(list);
        }
    }

    public void removeSeatManageItem(int uid) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.removeItem(uid);
        }
    }

    /**
     * The dismiss listener is applied only when the dialog is first built.
     */
    public SongChooseDialog showSongChooseDialog(DialogInterface.OnDismissListener listener) {
        if (songChooseDialog == null && getActivity() != null) {
            (songChooseDialog = new SongChooseDialog(getActivity())).setOnDismissListener(listener);
        }
        songChooseDialog.show();
        return songChooseDialog;
    }

    public void setSeatManageSeatList(List<KRoomUserInfo> list) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.setSeatList(list);
        }
    }

    public void dismissOrderSongListDialog() {
        BaseDialog dialog = orderSongListDialog;
        if (dialog != null) {
            dialog.dismiss();
            orderSongListDialog = null;
        }
    }

    public void addChorusApplyUser(KRoomUserInfo info) {
        ChorusApplyDialog dialog = chorusApplyDialog;
        if (dialog != null) {
            dialog.addUser(info);
        }
    }

    /**
     * The share callback is taken only when the card is built. show runs before setData, so the
     * cached card always displays this call's values.
     */
    public void showUserCardDialog(KRoomUserInfo info, long value, int first, int second) {
        if (isActivityInvalid()) {
            return;
        }
        if (userCardDialog == null && getActivity() != null) {
            userCardDialog = new UserCardDialog(getActivity(), getShareCallback());
        }
        userCardDialog.show();
        userCardDialog.setData(info, value, first, second);
    }

    /**
     * The host's end dialog wins; the audience one is refreshed only if the host's is not showing.
     */
    public void refreshLiveEndDialog() {
        Dialog dialog = liveEndDialog;
        if (dialog != null && dialog.isShowing()) {
            liveEndDialog.refresh();
        } else {
            Dialog endDialog = audienceEndDialog;
            if (endDialog != null && endDialog.isShowing()) {
                audienceEndDialog.refresh();
            }
        }
    }

    public void dismissRoomNoticeDialog() {
        BaseDialog dialog = roomNoticeDialog;
        if (dialog != null) {
            dialog.dismiss();
            roomNoticeDialog = null;
        }
    }

    public void refreshSoundEffectDialog() {
        SoundEffectDialog dialog = soundEffectDialog;
        if (dialog != null) {
            dialog.refresh();
        }
    }

    /**
     * Records target and operator, rebuilds the rows in place, builds or updates the menu, and
     * shows it. The flags set by buildUserMenuItems must be in place before any row is pressed.
     */
    public void showUserMenu(Activity activity, KRoomUserInfo info, int role) {
        if (isActivityInvalid()) {
            return;
        }
        targetUserId = info.getUid();
        operatorRole = role;
        // The list is reused rather than replaced because the menu's click handler reads
        // userMenuItems by position.
        ArrayList<ListDialogs.ListItem> items = userMenuItems;
        if (items == null) {
            userMenuItems = new ArrayList<>();
        } else {
            items.clear();
        }
        buildUserMenuItems(info);
        createUserMenuDialog(activity);
        userMenuDialog.show();
    }

    public void removeChorusApplyUser(KRoomUserInfo info) {
        ChorusApplyDialog dialog = chorusApplyDialog;
        if (dialog != null) {
            dialog.removeUser(info);
        }
    }

    public void dismissLockUserDialog() {
        BaseDialog dialog = lockUserDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        lockUserDialog = null;
    }

    public void refreshOrderSongListDialog() {
        OrderSongListDialog dialog = orderSongListDialog;
        if (dialog != null) {
            dialog.refresh();
        }
    }

    public void showExitTipDialog(String message) {
        if (isActivityInvalid()) {
            return;
        }
        if (!(exitTipDialog = createExitTipDialog(message)).isShowing()) {
            exitTipDialog.show();
        }
    }

    public void setChorusApplyUsers(ArrayList<KRoomUserInfo> list) {
        ChorusApplyDialog dialog = chorusApplyDialog;
        if (dialog != null) {
            dialog.setUsers(list);
        }
    }

    public void dismissUserListDialog() {
        BaseDialog dialog = userListDialog;
        if (dialog != null) {
            dialog.dismiss();
            userListDialog = null;
        }
    }

    /**
     * false closes the dialog but keeps it for reuse with its values; true also drops it.
     */
    public void dismissMvSoundEffectDialog(boolean release) {
        Dialog dialog = mvSoundEffectDialog;
        if (dialog != null && dialog.isShowing()) {
            mvSoundEffectDialog.dismiss();
        }
        if (release) {
            mvSoundEffectDialog = null;
        }
    }

    /**
     * Requires the popup built by initGiftPopup. The event carries the receiver in data and the
     * support details in extra (String), arg (Integer) and text (String). Other types throw
     * ClassCastException. The receiver type is 1 in radio mode and 2 otherwise. The support gift
     * goes once, with its details, through the panel's checks and send.
     */
    public void sendSupportGift(EventBus.EventMessage event, KRoomInfo info) {
        // The user comes from data; in radio mode it becomes receiver type 1 and otherwise type 2.
        KRoomUserInfo user = (KRoomUserInfo) event.data;
        KRoomGiftDialog popup = giftPopup;
        popup.selectedGift = SupportSingerDialog.selectedGift;
        popup.giftCount = 1;
        if (RoomModuleHub.getModeState().isRadioMode()) {
            giftPopup.selectTarget(1, user);
        } else {
            giftPopup.selectTarget(2, user);
        }
        giftPopup.setSupportInfo((String) event.extra, (Integer) event.arg, (String) event.text);
        giftPopup.refreshGiftList();
        giftPopup.refreshBalance();
        giftPopup.checkAndSendGift();
    }

    /**
     * A new dialog on each call, not cached. "Look first" only closes; the mic button checks queue
     * size and free storage, then sends the song on and records it in the song history.
     */
    public void showMicSongDialog(Song song) {
        (showMicSongDialog = new ConfirmDialog(getActivity())).setTitle(HSingApplication.getResString(com.valtemex.hsing.R.string.tips));
        showMicSongDialog.setMessage(String.format(Locale.US, HSingApplication.getResString(com.valtemex.hsing.R.string.show_mic_song), song.songName,
                song.getSinger()));
        showMicSongDialog.setContentGravity(Gravity.CENTER);
        showMicSongDialog.setCanceledOnTouchOutside(false);
        showMicSongDialog.setCancelable(false);
        showMicSongDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.look_first), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.dismiss();
            }
        });
        showMicSongDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.to_mic), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                // The mic list is copied so the size check works on a snapshot; a null list counts
                // as empty.
                List list = new ArrayList<>();
                if (KMicJNI.getMicList() != null) {
                    list.addAll(KMicJNI.getMicList());
                }
                // More than 10000 queued items stops the request with a toast; 10000 passes.
                if (list.size() > 10000) {
                    CustomToast.showResToast(KRoomDialogManager.this.appContext, com.valtemex.hsing.R.string.mic_order_full);
                    return;
                }
                // When the storage check fails, any message dialog is closed and replaced by a tip
                // dialog about memory, and nothing is sent.
                if (!StorageUtils.hasEnoughSpace(317520000L)) {
                    if (KRoomDialogManager.this.messageDialog != null) {
                        KRoomDialogManager.this.messageDialog.dismiss();
                        KRoomDialogManager.this.messageDialog = null;
                    }
                    KRoomDialogManager manager = KRoomDialogManager.this;
                    manager.messageDialog = DialogFactory.createTipDialog(manager.getActivity(), ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.no_memory_5));
                    if (KRoomDialogManager.this.messageDialog != null) {
                        KRoomDialogManager.this.messageDialog.show();
                    }
                    return;
                }
                // In multi-KTV the song rides on event 6149 only when the user has joined the
                // chorus or the room is in chorus mode. Otherwise success is false and no song is
                // attached. Outside multi-KTV, event 6133 carries the song.
                if (RoomModuleHub.getModeState().isMultiKtv()) {
                    EventBus.Event event = new EventBus.Event(6149);
                    if (!RoomModuleHub.getChorus().isJoined() && !RoomModuleHub.getModeState().isChorusMode()) {
                        event.success = false;
                    } else {
                        event.success = true;
                        event.data = song;
                    }
                    EventBus.getInstance().post(event);
                } else {
                    ReportUtil.reportEvent(100146);
                    EventBus.Event event = new EventBus.Event(6133);
                    event.arg1 = song;
                    EventBus.getInstance().post(event);
                }
                // The access time is stamped just before the song goes into the history.
                song.access = System.currentTimeMillis();
                SongHistoryManager.getInstance().addSong(song);
            }
        });
        showMicSongDialog.show();
    }

    /**
     * Only a showing dialog receives the score.
     */
    public void updateSingScore(int score) {
        Dialog dialog = singScoreDialog;
        if (dialog != null && dialog.isShowing()) {
            singScoreDialog.updateScore(score);
        }
    }

    public void dismissRadioUserCardDialog() {
        RadioUserCardDialog dialog = radioUserCardDialog;
        if (dialog != null) {
            dialog.dismiss();
            radioUserCardDialog = null;
        }
    }

    public void updateGiftCoin(int coin) {
        KRoomGiftDialog popup = giftPopup;
        if (popup != null) {
            popup.updateCoin(coin);
        }
    }

    /**
     * Built once. The charge button opens recharge from the application context with a fixed label
     * string, then closes.
     */
    public void showDanmuMoneyDialog() {
        if (danmuMoneyDialog == null) {
            (danmuMoneyDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            danmuMoneyDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.danmu_money_tip));
            danmuMoneyDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
            danmuMoneyDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.go_to_charge), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    ActivityLauncher.startRecharge(HSingApplication.getAppContext(), "\u4f59\u989d\u4e0d\u8db3\u5f39\u7a97");
                    dialog.dismiss();
                }
            });
        }
        danmuMoneyDialog.show();
    }

    public void dismissMicQueueDialog() {
        BaseDialog dialog = micQueueDialog;
        if (dialog != null) {
            dialog.dismiss();
            micQueueDialog = null;
        }
    }

    public void dismissGuestCardDialog() {
        Dialog dialog = guestCardDialog;
        if (dialog != null) {
            dialog.dismiss();
            guestCardDialog = null;
        }
    }

    public void setRoomCallback(KRoomActionListener callback) {
        this.roomCallback = callback;
    }

    /**
     * Uses the generic tip title.
     */
    public void showTip(String message) {
        showTipDialog(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.tip), message);
    }

    public void dismissSingScoreDialog() {
        BaseDialog dialog = singScoreDialog;
        if (dialog != null) {
            dialog.dismiss();
            singScoreDialog = null;
        }
    }

    public void dismissLiveEndDialogs() {
        LiveEndDialog dialog = liveEndDialog;
        if (dialog != null) {
            dialog.dismiss();
            liveEndDialog = null;
        }
        LiveEndDialog endDialog = audienceEndDialog;
        if (endDialog != null) {
            endDialog.dismiss();
            audienceEndDialog = null;
        }
    }

    public void setSeatManageCount(int count) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.setCount(count);
        }
    }

    /**
     * The button is bound once; title and message are replaced on each call before showing.
     */
    public void showTipDialog(String title, String message) {
        if (isActivityInvalid()) {
            return;
        }
        if (tipDialog == null && getActivity() != null) {
            (tipDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            tipDialog.hideNegativeButton();
            tipDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        tipDialog.setTitle(title);
        tipDialog.setMessage(message);
        tipDialog.show();
    }

    public void dismissStopShowDialog() {
        BaseDialog dialog = stopShowDialog;
        if (dialog != null) {
            dialog.dismiss();
            stopShowDialog = null;
        }
    }

    public void setSingScoreUsers(ArrayList<KRoomUserInfo> list) {
        Dialog dialog = singScoreDialog;
        if (dialog != null && dialog.isShowing()) {
            singScoreDialog.setUsers(list);
        }
    }

    /** 电台麦位菜单，type 为 1 时是对他人的操作 */
    public void showRadioSeatMenu(int type, KRoomUserInfo user, UserInfoCallback listener) {
        if (isActivityInvalid()) {
            return;
        }
        List<ListDialogs.ListItem> list = new ArrayList<>();
        if (type == 1) {
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.look_info), false, 0, 15.33F, null));
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.friends_song_menu_gift), false, 0, 15.33F, null));
            // mic_switch 1 offers close_mic, any other value open_mic.
            if (user.getPropers().getMic_switch() == 1) {
                list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.close_mic), false, 0, 15.33F, null));
            } else {
                list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.open_mic), false, 0, 15.33F, null));
            }
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.leave_seat), false, 0, 15.33F, null));
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.cancel), false, 0, 15.33F, null));
            radioSeatMenuDialog = ListDialogs.create(getActivity(), list, new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        if (position != 1) {
                            if (position != 2) {
                                if (position == 3) {
                                    KRoomDialogManager.this.showRemoveSeatDialog(user);
                                }
                            } else if (user.getPropers().getMic_switch() == 1 ? !KRadioJNI.switchMultiMic(user.getUid(), 0)
                                    : !KRadioJNI.switchMultiMic(user.getUid(), 1)) {
                                // The mic switch sets 0 when mic_switch is 1 and 1 otherwise; when
                                // switchMultiMic returns false the menu stays open and only the
                                // click is tracked.
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            }
                        } else {
                            listener.onUserSelected(com.valtemex.hsing.R.id.item_radio_seat_portrait, user);
                        }
                    } else {
                        KRoomDialogManager.this.showUserInfo(user);
                    }
                    // The list's tag holds the dialog to close; without a tag the menu stays open.
                    if (parent.getTag() != null) {
                        ((Dialog) parent.getTag()).dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        } else {
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.friends_song_menu_gift), false, 0, 15.33F, null));
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.down_seat), false, 0, 15.33F, null));
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.cancel), false, 0, 15.33F, null));
            radioSeatMenuDialog = ListDialogs.create(getActivity(), list, new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        if (position == 1) {
                            // Down seat ends the user's own seat through closeMultiLive.
                            KRadioJNI.closeMultiLive();
                        }
                    } else {
                        listener.onUserSelected(com.valtemex.hsing.R.id.item_radio_seat_portrait, user);
                    }
                    if (parent.getTag() != null) {
                        ((Dialog) parent.getTag()).dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }
        radioSeatMenuDialog.show();
        // Set after show; clearing the field on dismiss keeps a closed menu out of
        // radioSeatMenuDialog.
        radioSeatMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KRoomDialogManager.this.radioSeatMenuDialog = null;
            }
        });
    }

    public void dismissReconnectDialog() {
        BaseDialog dialog = reconnectDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        reconnectDialog = null;
    }

    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * The title is set only when the popup is first built; content is replaced each call and the
     * popup drops below the view with the given offsets.
     */
    public void showTipPopup(View view, int x, int y, String title, String content) {
        if (isActivityInvalid()) {
            return;
        }
        if (tipPopup == null) {
            (tipPopup = new TipPopup(getActivity())).setTitle(title);
        }
        tipPopup.setContent(content);
        tipPopup.showAsDropDown(view, x, y);
    }

    /**
     * The message is set once; the button is rebound each call so it leaves the audio channel and
     * ends the live show only when finishLive is true.
     */
    public void showReconnectTipDialog(boolean finishLive) {
        if (isActivityInvalid()) {
            return;
        }
        if (reconnectTipDialog == null && getActivity() != null) {
            (reconnectTipDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            reconnectTipDialog.hideNegativeButton();
            reconnectTipDialog.setCancelable(false);
            reconnectTipDialog.setCanceledOnTouchOutside(false);
            reconnectTipDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.please_reconnect));
        }
        reconnectTipDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                AgoraManager.getInstance().leaveChannel();
                if (finishLive) {
                    KRadioJNI.finishLive();
                }
            }
        });
        reconnectTipDialog.show();
    }

    /**
     * Built once. Go-to-apply opens the host application screen from the application context and
     * reports the click with a fixed label string.
     */
    public void showNoHostRightDialog() {
        if (noHostRightDialog == null) {
            (noHostRightDialog = new ConfirmDialog(getActivity())).setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.no_host_right));
            noHostRightDialog.setContentGravity(Gravity.CENTER);
            noHostRightDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), (dialog, which) -> dialog.cancel());
            noHostRightDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.go_to_apply), (dialog, which) -> {
                Intent intent = new Intent(HSingApplication.getAppContext(), KRoomHostActivity.class);
                ActivityLauncher.startActivity(HSingApplication.getAppContext(), intent);
                HashMap<String, String> map = new HashMap<>();
                map.put("click_content", "K\u623f\u9875\u9762-\u4e3b\u6301\u4f4d\u5f39\u7a97\u70b9\u53bb\u7533\u8bf7");
                ReportUtil.reportClick(map);
            });
        }
        noHostRightDialog.show();
    }

    public void dismissRoomLockDialog() {
        BaseDialog dialog = roomLockDialog;
        if (dialog != null) {
            dialog.dismiss();
            roomLockDialog = null;
        }
    }

    /**
     * The fragment instance is reused; each call passes the full PK data to its show.
     */
    public void showArenaPkDialog(FragmentManager manager, List<Integer> ids, List<KRoomUserInfo> users, List<ArenaRound> rounds, int first, int second,
            boolean flag, String firstText, String secondText) {
        if (arenaPkDialog == null) {
            arenaPkDialog = new ArenaPKDialog();
        }
        arenaPkDialog.show(manager, "ArenaResultDialog", ids, users, rounds, first, second, flag, firstText, secondText);
    }

    public void showRoomIntroPopup(View view) {
        if (isActivityInvalid()) {
            return;
        }
        if (roomIntroPopup == null && getActivity() != null) {
            roomIntroPopup = new RoomIntroPopup(getActivity());
        }
        roomIntroPopup.showAtLocation(view, 17, 0, 0);
    }

    public void dismissSoundEffectDialog() {
        Dialog dialog = soundEffectDialog;
        if (dialog != null && dialog.isShowing()) {
            soundEffectDialog.dismiss();
        }
        soundEffectDialog = null;
    }

    public void notifyRoomAction() {
        roomCallback.onRoomAction();
    }

    public void showArenaResultDialog(FragmentManager manager, ArrayList<KMicItem> list) {
        if (arenaResultDialog == null) {
            arenaResultDialog = new ArenaResultDialog();
        }
        arenaResultDialog.showResult(manager, "ArenaResultDialog", list);
    }

    public void showGiftTipDialog(int tipId) {
        if (giftTipDialog == null && getActivity() != null) {
            giftTipDialog = new GiftTipDialog(getActivity());
        }
        giftTipDialog.showTip(tipId);
    }

    public void dismissExtraConfirmDialog() {
        Dialog dialog = extraConfirmDialog;
        if (dialog != null && dialog.isShowing()) {
            extraConfirmDialog.dismiss();
        }
        extraConfirmDialog = null;
    }

    /**
     * Builds the popup when needed, fills it with the stored audienceList and anchors it
     * bottom-centered (gravity 81) on the content view.
     */
    public void showAudiencePopup() {
        if (audiencePopup == null) {
            initAudiencePopup();
        }
        AudiencePopup popup = audiencePopup;
        if (popup != null) {
            popup.updateUsers(audienceList);
            audiencePopup.showAtLocation((View) getActivity().findViewById(android.R.id.content), 81, 0, 0);
        }
    }

    /**
     * Built once. Open-noble closes and opens the nobility page in the web screen with
     * extra_menu_type 1.
     */
    public void showNobleDanmuDialog() {
        if (nobleDanmuDialog == null) {
            (nobleDanmuDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            nobleDanmuDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.danmu_noble_tip));
            nobleDanmuDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.i_know), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
            nobleDanmuDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.open_noble), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(KRoomDialogManager.this.getActivity(), BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url", UrlConfig.nobilityUrl);
                    intent.putExtra("extra_menu_type", 1);
                    KRoomDialogManager.this.getActivity().startActivity(intent);
                }
            });
        }
        nobleDanmuDialog.show();
    }

    public void dismissEnterRoomDialog() {
        Dialog dialog = enterRoomDialog;
        if (dialog != null && dialog.isShowing()) {
            enterRoomDialog.dismiss();
        }
        enterRoomDialog = null;
    }

    /**
     * The message and buttons come from a new dialog each time; show runs only if it is hidden.
     */
    public void showLockUserDialog(Activity activity, String message, boolean confirmable) {
        if (isActivityInvalid()) {
            return;
        }
        if (!(lockUserDialog = createLockUserDialog(activity, message, confirmable)).isShowing()) {
            lockUserDialog.show();
        }
    }

    /**
     * A new fragment for the envelope on each call, shown through fragmentManager.
     */
    public void showOpenRedEnvelope(RoomRedEnvelope envelope) {
        (openRedEnvelopeFragment = OpenRoomRedEnvelopeFragment.newInstance(envelope)).show(fragmentManager, "OpenRoomRedEnvelopeFragment");
    }

    public void dismissSongDetailDialog() {
        BaseDialog dialog = songDetailDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        songDetailDialog = null;
    }

    public UserListDialog showUserListDialog(ArrayList<KRoomUserInfo> list, DialogInterface.OnDismissListener listener) {
        if (userListDialog == null && getActivity() != null) {
            (userListDialog = new UserListDialog(getActivity(), list)).setOnDismissListener(listener);
        }
        userListDialog.show();
        return userListDialog;
    }

    /** 点歌方式选择：视频（房间支持时）或音频 */
    public void showOrderTypeDialog(Song song) {
        // Any previous dialog is dismissed and dropped, so the rows are rebuilt each call from the
        // current room's video support.
        BaseDialog dialog = this.orderTypeDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.orderTypeDialog = null;
        }
        if (this.orderTypeDialog == null) {
            List<ListDialogs.ListItem> list = new ArrayList<>();
            ArrayList idList = new ArrayList<>();
            // Video row first when supported, audio row after it; without video the audio row is
            // at position 0.
            if (KRoomHandler.getInstance().getCurrentRoom().isVideoSupport()) {
                list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.order_by_video), true,
                        com.valtemex.hsing.R.drawable.order_video, 15.33F, null));
            }
            list.add(new ListDialogs.ListItem(HSingApplication.getResString(com.valtemex.hsing.R.string.order_by_audio), true,
                    com.valtemex.hsing.R.drawable.order_audio, 15.33F, null));
            idList.toArray(new Integer[idList.size()]);
            this.orderTypeDialog = ListDialogs.create(getActivity(), list, null);
        }
        // Bound on each call so the posted event 6110 carries this call's song.
        ListDialogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.Event event = new EventBus.Event(6110);
                event.flag = true;
                event.song = song;
                // Position mapping with video support: 0 gives value 1 (video) and 1 gives value 0
                // (audio). Without video support, 0 gives value 0. Position 1 without video, and
                // position 2, also set extra TRUE. value 1 additionally records
                // EventTracker.VIDEO_ORDER.
                if (position != 0) {
                    if (position != 1) {
                        if (position == 2) {
                            event.value = 0;
                            event.extra = Boolean.TRUE;
                        }
                    } else if (KRoomHandler.getInstance().getCurrentRoom().isVideoSupport()) {
                        event.value = 0;
                    } else {
                        event.value = 0;
                        event.extra = Boolean.TRUE;
                    }
                } else if (KRoomHandler.getInstance().getCurrentRoom().isVideoSupport()) {
                    event.value = 1;
                } else {
                    event.value = 0;
                }
                EventBus.getInstance().post(event);
                // value is an Integer; a video order (1) is also tracked as VIDEO_ORDER.
                if (((Integer) event.value).intValue() == 1) {
                    EventTracker.track(EventTracker.VIDEO_ORDER);
                }
                if (KRoomDialogManager.this.orderTypeDialog != null) {
                    KRoomDialogManager.this.orderTypeDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        }, this.orderTypeDialog);
        // Unlike most lists here, back and outside taps close it.
        this.orderTypeDialog.setCanceledOnTouchOutside(true);
        this.orderTypeDialog.setCancelable(true);
        this.orderTypeDialog.show();
    }

    public void dismissSeatUserListDialog() {
        Dialog dialog = seatUserListDialog;
        if (dialog != null) {
            dialog.dismiss();
            seatUserListDialog = null;
        }
    }

    /**
     * The room page shows the info; without a callback nothing happens.
     */
    public void showUserInfo(KRoomUserInfo info) {
        if (isActivityInvalid()) {
            return;
        }
        KRoomActionListener callback = this.roomCallback;
        if (callback != null) {
            callback.showUserInfo(info);
        }
    }

    /**
     * Fragment and listener are used only when the dialog is first built.
     */
    public void showOrderSongListDialog(KRoomSongListFragment fragment, PlayerCallback listener) {
        if (isActivityInvalid()) {
            return;
        }
        if (orderSongListDialog == null && getActivity() != null) {
            orderSongListDialog = new OrderSongListDialog(getActivity(), fragment, listener);
        }
        orderSongListDialog.show();
    }

    /**
     * Cancel is bound once. The message and OK are rebound per call: multi true asks
     * changeLiveMode(1), false asks changeLiveMode(0).
     */
    public void showLiveModeDialog(boolean multi) {
        if (isActivityInvalid()) {
            return;
        }
        if (liveModeDialog == null && getActivity() != null) {
            (liveModeDialog = new ConfirmDialog(getActivity())).setContentGravity(Gravity.CENTER);
            liveModeDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        if (multi) {
            liveModeDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.sure_change_multi));
        } else {
            liveModeDialog.setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.sure_change_single));
        }
        liveModeDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.ok), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.dismiss();
                if (multi) {
                    KRadioJNI.changeLiveMode(1);
                } else {
                    KRadioJNI.changeLiveMode(0);
                }
            }
        });
        liveModeDialog.show();
    }

    public void showRoomNoticeDialog(String notice, boolean flag) {
        if (roomNoticeDialog == null) {
            roomNoticeDialog = new RoomNoticeDialog(getActivity());
        }
        roomNoticeDialog.showNotice(notice, flag);
    }

    public void updateSeatManageUser(KRoomUserInfo info) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.updateUser(info);
        }
    }

    /**
     * No cancel button. The confirm button takes the caller's listener on each call.
     */
    public void showChooseSongDialog(OnItemSelectListener listener) {
        if (chooseSongDialog == null && getActivity() != null) {
            (chooseSongDialog = new ConfirmDialog(getActivity())).setMessage(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.choose_song_hint));
            chooseSongDialog.setContentGravity(Gravity.CENTER);
            chooseSongDialog.hideNegativeButton();
        }
        chooseSongDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.confirm), listener);
        chooseSongDialog.show();
    }

    /**
     * The manager itself is the input callback, so entered text reaches onCallback.
     */
    public void showInputDialog() {
        if (isActivityInvalid()) {
            return;
        }
        if (inputDialog == null && getActivity() != null) {
            (inputDialog = new InputDialog(getActivity())).setCallback(this);
        }
        Dialog dialog = inputDialog;
        if (dialog != null && !dialog.isShowing()) {
            inputDialog.show();
        }
    }

    public void updateChorusApplyUser(KRoomUserInfo info) {
        ChorusApplyDialog dialog = chorusApplyDialog;
        if (dialog != null) {
            dialog.updateUser(info);
        }
    }

    public void dismissRoomHelpDialog() {
        Dialog dialog = roomHelpDialog;
        if (dialog != null) {
            dialog.dismiss();
            roomHelpDialog = null;
        }
    }

    /**
     * Built on first use; each call sets mic item and score without showing.
     */
    public void initSingScoreDialog(KMicItem item, int score) {
        if (singScoreDialog == null) {
            singScoreDialog = new SingScoreDialog(getInstance().getActivity());
        }
        singScoreDialog.setMicItem(item);
        singScoreDialog.updateScore(score);
    }

    /**
     * The values are applied only when the dialog is built; later calls show it with the state it
     * already holds. Nothing happens while it is showing.
     */
    public void showMvSoundEffectDialog(PlayerValueListener listener, MVEditSoundEffectView.OnEffectSelectedListener effectListener, float first, float second, int value) {
        if (isActivityInvalid()) {
            return;
        }
        if (mvSoundEffectDialog == null) {
            createMvSoundEffectDialog(listener, effectListener);
            mvSoundEffectDialog.setValues(first, second, value);
        }
        Dialog dialog = mvSoundEffectDialog;
        if (dialog != null && !dialog.isShowing()) {
            mvSoundEffectDialog.show();
        }
    }

    public void clearSeatManageDialog() {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.clear();
        }
    }

    public void dismissRemoveAnchorDialog() {
        BaseDialog dialog = removeAnchorDialog;
        if (dialog != null) {
            dialog.dismiss();
            removeAnchorDialog = null;
        }
    }

    /**
     * Builds the dialog if needed, then acts only when the item's id equals micId, e.g. item 12
     * with micId 12 updates and micId 13 changes nothing. A showing dialog keeps its item while
     * score and user change.
     */
    public void updateSingScoreDialog(KMicItem item, int micId, KRoomUserInfo info, int score) {
        if (singScoreDialog == null) {
            singScoreDialog = new SingScoreDialog(getActivity());
        }
        if (item != null && item.getId() == micId) {
            if (!singScoreDialog.isShowing()) {
                singScoreDialog.setMicItem(item);
            }
            singScoreDialog.updateScore(score);
            singScoreDialog.setUserInfo(info);
        }
    }

    /**
     * show runs before setData, so the cached card displays this call's values.
     */
    public void showRadioUserCardDialog(KRoomUserInfo info, int first, int second, int third) {
        if (isActivityInvalid()) {
            return;
        }
        if (info == null) {
            return;
        }
        if (radioUserCardDialog == null && getActivity() != null) {
            radioUserCardDialog = new RadioUserCardDialog(getActivity(), getShareCallback());
        }
        radioUserCardDialog.show();
        radioUserCardDialog.setData(info, first, second, third);
    }

    // ---- Names the room's pages call: each opens, updates or closes the dialog it names. ----

    private PkGiftPopup pkGiftPopup;
    /**
     * Sign-up list built by setSeatMode; the update methods below do nothing until it exists.
     */
    private JoinRingListDialog joinRingListDialog;
    /**
     * Host's end screen, built on first use by showGiftDialog.
     */
    private RadioEndAnchorDialog radioEndAnchorDialog;
    /**
     * Audience's end screen, built on first use by showCardDialog.
     */
    private RadioEndAudienceDialog radioEndAudienceDialog;

    public Activity getActivityOrNull() {
        return getActivity();
    }

    public FragmentManager getDialogFragmentManager() {
        return getFragmentManager();
    }

    public void setActivityHolder(FragmentManager manager) {
        setFragmentManager(manager);
    }

    /**
     * Stores the fragment as the room callback.
     */
    public void setDialogManager(KRoomFragment fragment) {
        setRoomCallback(fragment);
    }

    public void initWithRadio(boolean radio, KRoomFragment fragment) {
        setRoomCallback(fragment);
    }

    /**
     * The fragment serves as the room callback and as the more-popup listener.
     */
    public void bindRoom(boolean radio, KRoomFragment fragment) {
        setRoomCallback(fragment);
        initMorePopup(radio, fragment);
    }

    public void initPopup() {
        initAudiencePopup();
    }

    public void initRoomUser(KRoomInfo info, KRoom room, KMicItem item) {
        initGiftPopup(info, room, item);
    }

    /**
     * Same as release: the next getInstance returns a new manager.
     */
    public void resetInstance() {
        release();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        onActivityResult(requestCode, resultCode, intent);
    }

    /** Leaving for another room closes this room's dialogs. */
    public void switchRoom(String sessionTag) {
        dismissAllDialogs();
    }

    public void clearDialogs() {
        dismissAllDialogs();
    }

    public void hideDialogs() {
        dismissAllDialogs();
    }

    public void dismissDialogs() {
        dismissAllDialogs();
    }

    /** 0 closes every dialog; another type closes only the menus. */
    public void dismissDialog(int type) {
        if (type == 0) {
            dismissAllDialogs();
        } else {
            dismissMenuDialog();
        }
    }

    /**
     * Closes the user menu, host menu and chorus apply dialog, leaving the others open.
     */
    public void dismissMenuDialog() {
        dismissUserMenuDialog();
        dismissHostMenuDialog();
        dismissChorusApplyDialog();
    }

    /**
     * Closes the mic item popup and the action popup.
     */
    public void dismissOptionPanel() {
        dismissMicItemPopup();
        dismissActionPopup();
    }

    /**
     * Closes the tip, room tip and room intro popups.
     */
    public void dismissSmallPanel() {
        dismissTipPopup();
        dismissRoomTipPopup();
        dismissRoomIntroPopup();
    }

    /**
     * The reconnect dialog is closed in both cases; the reconnect tip only with withTip.
     */
    public void dismissReconnect(boolean withTip) {
        dismissReconnectDialog();
        if (withTip) {
            dismissReconnectTipDialog();
        }
    }

    public void dismissUserCard() {
        dismissUserCardDialog();
    }

    // User cards and menus

    public void openUserProfile(KRoomUserInfo info) {
        // Null-safe: without user info or a room callback nothing happens.
        if (info != null && roomCallback != null) {
            roomCallback.showUserCard(info);
        }
    }

    public void showUserInfoDialog(KRoomUserInfo info) {
        openUserProfile(info);
    }

    public void showUserCard(KRoomUserInfo info) {
        openUserProfile(info);
    }

    /**
     * Looks the user up by uid; an unknown uid gives null, which openUserProfile ignores.
     */
    public void showUserDialog(int uid) {
        openUserProfile(RoomRouter.getUserInfo(uid));
    }

    public void showMicUserInfo(KRoomUserInfo info, long time, int watching, int coins) {
        showUserCardDialog(info, time, watching, coins);
    }

    public void showManagerDialog(FragmentActivity activity, KRoomUserInfo info, int role) {
        showUserMenu(activity, info, role);
    }

    public void showMicUserMenu(FragmentActivity activity, KRoomUserInfo info, int role) {
        showUserMenu(activity, info, role);
    }

    /**
     * The operator role comes from the user's own info, or 0 when it is unknown. With 0 the menu
     * offers mute, lock and cancel, and the lock row then opens nothing because onLockUserClick
     * only acts for roles 500 and 400.
     */
    public void showManageUserDialog(KRoomUserInfo info) {
        KRoomUserInfo self = RoomRouter.getUserInfo(RoomRouter.getMyUid());
        showUserMenu(getActivity(), info, self == null ? 0 : self.getRole());
    }

    public void showSeatUserDialog(int type, KRoomUserInfo user, UserInfoCallback listener) {
        showRadioSeatMenu(type, user, listener);
    }

    public void showSeatMenuOptions(boolean isSelf, int hostUid, int cardUid) {
        showHostMenu(isSelf, hostUid, cardUid);
    }

    public void showSeatActionMenu(boolean singing, boolean canFinish, boolean self, int micId) {
        showArenaSeatMenu(singing, canFinish, self, micId);
    }

    public void showUnlockConfirm(Activity activity, int uid) {
        showUnlockUserDialog(activity, uid);
    }

    /** lock true lists the locked users, false the blocked ones. */
    public void showMicDialog(boolean lock) {
        if (isActivityInvalid()) {
            return;
        }
        // A new list dialog each call, not cached; lock true passes 0 and false passes 1, with
        // this manager as the third argument.
        new BlockListDialog(getActivity(), lock ? 0 : 1, this).show();
    }

    // Messages

    public void showSingleMessage(int messageRes) {
        // Reuses the confirm dialog, whose confirm calls onConfirmAction.
        showActionConfirmDialog(messageRes);
    }

    public void showAlertDialog(String message) {
        // Tip dialog with the generic title.
        showTip(message);
    }

    public void showDialogWithMessage(String message) {
        // Message dialog whose button only closes.
        showMessageDialog(message, false);
    }

    public void showErrorTip(String message, boolean exitOnConfirm) {
        // exitOnConfirm true leaves the room once the message is confirmed.
        showMessageDialog(message, exitOnConfirm);
    }

    public void showErrorTip(int code) {
        // TextUtil turns the error code into the message text.
        showTip(TextUtil.getErrorMessage(code));
    }

    public void showErrorToast(String message) {
        // A plain toast from the application context, so it needs no activity.
        CustomToast.showPlainText(appContext, message);
    }

    public void showWarnDialog(String message, boolean exitOnConfirm) {
        showMessageDialog(message, exitOnConfirm);
    }

    public void showKickedDialog(String message) {
        // Kick notices leave the room on confirm.
        showMessageDialog(message, true);
    }

    public void showRenameDialog(String message) {
        // This message also leaves the room on confirm.
        showMessageDialog(message, true);
    }

    public void showExitDialog(String message, String negativeText) {
        // Same reconnect prompt as showReconnectPrompt, with the caller's text on the exit button.
        showReconnectDialog(message, negativeText);
    }

    public void showReconnectPrompt(String message, String negativeText) {
        showReconnectDialog(message, negativeText);
    }

    /** The room is joined: any reconnect prompt goes away. */
    public void showSettingDialog() {
        dismissReconnect(true);
    }

    public void showHostConfirm() {
        showConfirmHostDialog();
    }

    public void showStartRadioConfirm() {
        showStartRadioLiveDialog();
    }

    public void showFinishLiveConfirm() {
        showFinishLiveDialog();
    }

    public void showVipFaceEffectTip() {
        showVipFaceEffectDialog();
    }

    public void showVipTip() {
        showVipFaceEffectDialog();
    }

    public void showDanmuNobleTip() {
        showNobleDanmuDialog();
    }

    public void onSendBarrageFailed() {
        // A failed barrage send shows the charge prompt.
        showDanmuMoneyDialog();
    }

    public void showRoomUpdateTip(int roomId) {
        // Confirm or cancel both leave the room; see showRadioRoomUpdateDialog.
        showRadioRoomUpdateDialog(roomId);
    }

    public void showCountryChangeResult(View view, boolean success) {
        // The result is a toast only.
        CustomToast.showStringById(appContext, success ? com.valtemex.hsing.R.string.setting_success : com.valtemex.hsing.R.string.hsing_net_fail);
    }

    public void showTreasureReward(int value) {
        // Locale.US keeps the number formatting independent of the device locale.
        CustomToast.showPlainText(appContext, String.format(Locale.US,
                ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.get_tickets_d), value));
    }

    /** The song the user sang (name) was saved; tip true also shows it as a tip. */
    public void showSuccessDialog(String songName, boolean tip) {
        String text = ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.save_song_success);
        if (tip) {
            // Example: name "Song A" shows "Song A", a line break, then the saved text.
            showTip(songName + "\n" + text);
        } else {
            CustomToast.showPlainText(appContext, text);
        }
    }

    /** A PK event for this room; the bundle's "msg", when present, is shown as a tip. */
    public void showPopupWindow(Bundle data) {
        String message = data == null ? null : data.getString("msg");
        // A missing or empty msg shows nothing.
        if (message != null && !message.isEmpty()) {
            showTip(message);
        }
    }

    // Gifts

    public KRoomGiftDialog getMicPanel() {
        // Same gift panel as getGiftPopup, possibly null before initGiftPopup.
        return getGiftPopup();
    }

    public void showGiftPanel(KRoom room, View view, int receiverType, KRoomUserInfo info) {
        showGiftPopup(room, view, receiverType, info);
    }

    public void showGiftOrWarn() {
        showGiftBalanceNotEnough();
    }

    public void showSongMenuGift(FriendsSongMenuGiftItem item) {
        sendFriendsSongMenuGift(item);
    }

    public void showSupportDialog(int first, int second, int third, String text, KRoomUserInfo info) {
        showSupportSingerDialog(first, second, third, text, info);
    }

    /** The gift target during a PK; null until the PK picker was opened. */
    public PkGiftPopup getPkPanel() {
        return pkGiftPopup;
    }

    /**
     * Built once; the gift callback is replaced on each call.
     */
    private PkGiftPopup createPkGiftPopup(UserInfoCallback callback) {
        if (pkGiftPopup == null) {
            pkGiftPopup = new PkGiftPopup(getActivity());
        }
        pkGiftPopup.setGiftCallback(callback);
        return pkGiftPopup;
    }

    public void showPkGiftPicker(View view, KRoomFragment fragment) {
        if (isActivityInvalid()) {
            return;
        }
        // Bottom of the screen (gravity 80), no offset.
        createPkGiftPopup(fragment).showAtLocation(view, 80, 0, 0);
    }

    public void showChorusGiftPicker(KMicItem item, View view, KRoomFragment fragment) {
        if (isActivityInvalid()) {
            return;
        }
        // Shown at the view with the chorus mic item bound.
        createPkGiftPopup(fragment).showAtPosition(view, 80, 0, 0, item);
    }

    /**
     * Closes the picker but keeps the instance; dismissAllDialogs drops it afterwards.
     */
    public void dismissPkPanel() {
        PkGiftPopup popup = pkGiftPopup;
        if (popup != null) {
            popup.dismiss();
        }
    }

    /** A PK event other than 0 ends the gift target picking. */
    public void onPkEvent(int event) {
        if (event != 0) {
            dismissPkPanel();
        }
    }

    public void showRedEnvelopeDialog(KRoomMultiKtvView view) {
        // Opens the send-red-envelope fragment; the view is not used.
        showSendHongbaoDialog();
    }

    // Sound and effects

    public void setSoundEffect(int effect) {
        updateSoundEffect(effect);
    }

    public void setRedEnvelopeStatus(int effect) {
        // Forwards the value to the live sound-effect dialog as an effect.
        updateSoundEffect(effect);
    }

    public void onSwitchChanged(boolean on, boolean radio) {
        // Sets the switch of the live sound-effect dialog.
        setSoundEffectSwitch(on);
    }

    public void showBeautyPanel(PlayerValueListener listener, MVEditSoundEffectView.OnEffectSelectedListener effectListener) {
        showSoundEffectDialog(listener, effectListener);
    }

    public void showEffectPanel(PlayerValueListener listener, MVEditSoundEffectView.OnEffectSelectedListener effectListener,
                                float humanVolume, float musicVolume, int effect) {
        // The volumes and effect are used only when the MV dialog is first built.
        showMvSoundEffectDialog(listener, effectListener, humanVolume, musicVolume, effect);
    }

    /** Car and enter animations are skipped when the device has animations turned off. */
    public boolean isAnimationDisabled() {
        // areAnimatorsEnabled is false when the system animator duration scale is zero, so this
        // returns true then.
        return !ValueAnimator.areAnimatorsEnabled();
    }

    // State of the room that closes or refreshes dialogs

    public void onSelfOnMic() {
        // Going on mic closes the song picker and the mic item popup.
        dismissSongChooseDialog();
        dismissMicItemPopup();
    }

    public void onMicStopped() {
        // The live dialog is dropped, the MV dialog is closed but kept for reuse.
        dismissSoundEffectDialog();
        dismissMvSoundEffectDialog(false);
    }

    public void onRtmpDisconnected() {
        dismissVipFaceEffectDialog();
    }

    public void onModeSwitched() {
        dismissModeSwitchPopup();
        dismissSwitchModeDialog();
    }

    public void onVipChanged(boolean vip) {
        // Becoming VIP closes the VIP prompt; false leaves everything as it is.
        if (vip) {
            dismissVipFaceEffectDialog();
        }
    }

    public void setPopupVisible(boolean vip) {
        onVipChanged(vip);
    }

    public void onAudienceItemClick() {
        dismissAudiencePopup();
    }

    public void onOrderDialogShown() {
        notifyShowPanel();
    }

    public void refreshFloatingPanel() {
        notifyUpdate();
    }

    public void refreshOrderPanel() {
        refreshOrderSongListDialog();
    }

    public void refreshOrderSongData() {
        refreshOrderSongListDialog();
        refreshConfirmOrderDialog();
    }

    public void resetPwdInput() {
        dismissRoomLockDialog();
    }

    public void updateMessage(int giftMode) {
        notifyRoomAction();
    }

    public void updateTopUsers(List<KRoomUserInfo> users) {
        // Stores the list for later shows and updates an open popup now.
        setAudienceList(users);
        updateAudienceList(users);
    }

    public void updateMicUsers(List<KRoomUserInfo> users) {
        // Copied into a new ArrayList because the chorus dialog takes one.
        setChorusApplyUsers(new ArrayList<>(users));
    }

    public void updateOrderList(List<KMicItem> items) {
        MicQueueDialog dialog = micQueueDialog;
        if (dialog != null && dialog.isShowing()) {
            // Only a showing queue dialog is refreshed, with type 0.
            dialog.showList(0, items);
        }
    }

    // Seats and the mic queue

    public void showOrderDialog(int mode, int seat, SeatManageDialog.Listener listener) {
        showSeatManageDialog(mode, seat, listener);
    }

    public void showMicDialogForSeat(int seat, ArrayList<KMicItem> items) {
        showMicQueueDialog(seat, items);
    }

    public void showRoomSetting() {
        // Opens the seat manager in mode 2 with type -1 and no listener.
        showSeatManageDialog(2, -1, null);
    }

    public void seatPopup(KRoomUserInfo user) {
        updateSeatManageUser(user);
    }

    public void updateSeatIndex(int uid) {
        removeSeatManageItem(uid);
    }

    public void updateSeatList(ArrayList<KRoomUserInfo> users) {
        setSeatManageApplyList(users);
    }

    /** type 0 is not applying; any other type has applied or is on a seat. */
    public void updateOrderPositions(int type) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            // Example: type 0 sets state 0, type 5 sets state 1.
            dialog.setApplyState(type == 0 ? 0 : 1);
        }
    }

    public void setSeatOptionEnabled(boolean autoSeat) {
        SeatManageDialog dialog = seatManageDialog;
        if (dialog != null) {
            dialog.setAutoSeat(autoSeat);
        }
    }

    public void showMicInfoDialog(boolean micControl) {
        // micControl true opens mode 1, false mode 0, starting with an empty list.
        showUserRankDialog(micControl ? 1 : 0, new ArrayList<>(), null);
    }

    public SeatApplyDialog showUserRankDialog(int mode, ArrayList<KRoomUserInfo> users, DialogInterface.OnDismissListener listener) {
        if (isActivityInvalid()) {
            return null;
        }
        // A new seat apply dialog each call, not cached, so dismissAllDialogs does not reach it;
        // returns null without an activity.
        SeatApplyDialog dialog = new SeatApplyDialog(getActivity(), users);
        dialog.setOnDismissListener(listener);
        dialog.showForMode(mode);
        return dialog;
    }

    public CallListDialog showSongMenu(ArrayList<KRoomUserInfo> users, DialogInterface.OnDismissListener listener) {
        if (isActivityInvalid()) {
            return null;
        }
        // A new call list dialog each call, not cached; returns null without an activity.
        CallListDialog dialog = new CallListDialog(getActivity(), users);
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    public LinkMicDialog showMoreDialog(DialogInterface.OnDismissListener listener) {
        if (isActivityInvalid()) {
            return null;
        }
        // A new link-mic dialog each call, not cached; returns null without an activity.
        LinkMicDialog dialog = new LinkMicDialog(getActivity());
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    // Chorus seat

    public void showSeatPopup(KMicItem item, int countdown) {
        // The chorus dialog is built on demand, bound to the mic item and given the countdown.
        if (isActivityInvalid()) {
            return;
        }
        if (chorusApplyDialog == null) {
            chorusApplyDialog = new ChorusApplyDialog(getActivity());
        }
        chorusApplyDialog.showForMic(item);
        chorusApplyDialog.updateCountdown(countdown);
    }

    public void showSeatPopupWithInfo(KMicItem item, int micId, KRoomUserInfo user, int countdown) {
        showSeatPopup(item, countdown);
        // The applicant is added only when a user is given and the dialog exists.
        if (chorusApplyDialog != null && user != null) {
            chorusApplyDialog.addApplicant(user);
        }
    }

    public void updateQueue(ArrayList<KRoomUserInfo> users) {
        setChorusApplyUsers(users);
    }

    public void updateVolume(int countdown) {
        // Forwards the countdown to the chorus dialog when it exists.
        ChorusApplyDialog dialog = chorusApplyDialog;
        if (dialog != null) {
            dialog.updateCountdown(countdown);
        }
    }

    // Arena sign-up list

    public void refreshSeatUser(KRoomUserInfo user) {
        // Adds the user to an open sign-up list.
        JoinRingListDialog dialog = joinRingListDialog;
        if (dialog != null) {
            dialog.addUser(user);
        }
    }

    public void showApplyUser(KRoomUserInfo user) {
        // Updates the user in an open sign-up list.
        JoinRingListDialog dialog = joinRingListDialog;
        if (dialog != null) {
            dialog.updateUser(user);
        }
    }

    public void updateMicUser(KRoomUserInfo user) {
        // Removes the user from an open sign-up list.
        JoinRingListDialog dialog = joinRingListDialog;
        if (dialog != null) {
            dialog.removeUser(user);
        }
    }

    public void updateFloatingList(ArrayList<KRoomUserInfo> users) {
        // Replaces the users of an open sign-up list.
        JoinRingListDialog dialog = joinRingListDialog;
        if (dialog != null) {
            dialog.setUsers(users);
        }
    }

    /** The arena sign-up list; the host cannot close it. */
    public void setSeatMode(boolean host) {
        if (isActivityInvalid()) {
            return;
        }
        if (joinRingListDialog == null) {
            joinRingListDialog = new JoinRingListDialog(getActivity());
        }
        joinRingListDialog.showList(host);
    }

    /** The gift challenge settings (mode 5); a confirmed switch from a running mode calls the listener. */
    public void showArenaDialog(DialogHandle.OnDialogClickListener listener) {
        if (isActivityInvalid()) {
            return;
        }
        if (giftChallengeDialog == null) {
            giftChallengeDialog = new GiftChallengeDialog(getActivity());
        }
        // The listener is called without a null check, so callers must pass one.
        giftChallengeDialog.showWithListener(new OnItemSelectListener() {
            @Override
            public void onDialogClick(DialogHandle dialog, int which) {
                listener.onDialogClick(dialog, which);
            }
        });
    }

    public void showAnchorPopup(View view, int x, int y, String title, String content) {
        // Same as showTipPopup.
        showTipPopup(view, x, y, title, content);
    }

    public void showPopupAtLocation(View view, int x, int y) {
        // Same as showRadioMorePopup.
        showRadioMorePopup(view, x, y);
    }

    // Songs

    public void showMicSong(Song song) {
        // Opens a new go-on-mic dialog for the song.
        showMicSongDialog(song);
    }

    public void showShowMicSongDialog(Song song) {
        showMicSongDialog(song);
    }

    public void showVideoOrder(Song song) {
        // Asks video or audio for the song.
        showOrderTypeDialog(song);
    }

    public void showFamilyPkSong(Song song) {
        showJoinFamilyPkDialog(song);
    }

    public void showSongListHint(OnItemSelectListener listener) {
        showChooseSongDialog(listener);
    }

    public void showOrderSongList(KRoomSongListFragment fragment, PlayerCallback callback) {
        showOrderSongListDialog(fragment, callback);
    }

    public SongDetailDialog showOrderAudio(DialogInterface.OnDismissListener listener, Song song, long time) {
        return getSongDetailDialog(listener, song, time);
    }

    // Room panels

    public void showSharePanel(View view, boolean radio) {
        // The radio flag is not used; the share always counts as not coming from PK.
        showSharePopup(view, false);
    }

    public void showUserListPopup() {
        showAudiencePopup();
    }

    public void showPopupMenuAt(View view, int x, int y, boolean hostMode, boolean itemState) {
        showRoomMorePopup(view, x, y, hostMode, itemState);
    }

    public void showRadioModeDialog(boolean multi) {
        showLiveModeDialog(multi);
    }

    public void showSongVideoMenu(View view, boolean opened) {
        showModeSwitchPopup(view, opened);
    }

    /** The user's role changed: the radio room's menu is rebuilt for it. */
    public void showRadioControls() {
        initRadioMorePopup(viewClickListener);
    }

    public void showMicPanel(View view) {
        if (isActivityInvalid()) {
            return;
        }
        // A new notice popup each call at the bottom, not cached.
        new NoticePopWindow(getActivity()).showAtLocation(view, 80, 0, 0);
    }

    public void showMicPanelAt(View view) {
        if (isActivityInvalid()) {
            return;
        }
        // A new room name popup each call at the bottom, not cached.
        new RoomNamePopWindow(getActivity()).showAtLocation(view, 80, 0, 0);
    }

    /** The close button of the radio room: leave, or keep the room running in its small window. */
    public void showPurchaseDialog(View view, KroomRadioBtLayout layout) {
        if (isActivityInvalid()) {
            return;
        }
        // A new exit popup each call; the layout receives the exit choice.
        RadioExitPopWindow exitPopup = new RadioExitPopWindow(getActivity());
        exitPopup.setOnExitClickListener(layout);
        exitPopup.showAtLocation(view, 17, 0, 0);
    }

    /** The room keeps running while its screen closes; its bubble shows over the app (KRoomWrapperActivity.finish). */
    public void minimizeRoom() {
        // The floating view is turned on before the room page finishes, so the bubble stands in
        // for it.
        KRoomHandler.getInstance().setFloatViewVisible(true);
        Activity activity = getRoomActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void notifyRoomClose() {
        // Needs a room callback.
        exitRoom();
    }

    // End of a radio live show

    /** The host's end screen: the live time, charm and listeners. */
    public void showGiftDialog(KRoomUserInfo user, int time, int charm, int listeners) {
        if (isActivityInvalid()) {
            return;
        }
        if (radioEndAnchorDialog == null) {
            // The share callback is taken only when the dialog is first built.
            radioEndAnchorDialog = new RadioEndAnchorDialog(getActivity(), getShareCallback());
        }
        // create() builds the views that bindData fills.
        radioEndAnchorDialog.create();
        // Rebinding the cached dialog on each call shows this show's numbers.
        radioEndAnchorDialog.bindData(user, time, charm, listeners);
        radioEndAnchorDialog.show();
    }

    /** The audience's end screen for the host who ended the show. */
    public void showCardDialog(KRoomUserInfo user, int roomId) {
        if (isActivityInvalid()) {
            return;
        }
        if (radioEndAudienceDialog == null) {
            radioEndAudienceDialog = new RadioEndAudienceDialog(getActivity());
        }
        // Same build step as for the host's end screen, then this call's user and room id are
        // bound.
        radioEndAudienceDialog.create();
        radioEndAudienceDialog.bindUser(user, roomId);
        radioEndAudienceDialog.show();
    }

    @Override
    public void onStringResult(String value) {
        // The StringCallback entry point forwards to onCallback, so text is handled the same way.
        onCallback(value);
    }

    /** 直播间页面回调 */
    public interface KRoomActionListener {
        void onMustConfirm();

        void reconnect();

        void onRoomRefresh();

        /**
         * Lets the room page veto a prompt; showReconnectDialog asks with type 1 and shows nothing
         * on false.
         */
        boolean canShowDialog(int type);

        void onShowMore();

        void onRoomAction();

        void enterNewRoom();

        void onUpdate();

        void onInputResult(String text);

        /**
         * Fallback activity for getActivity when ActivityLauncher has none, and the activity
         * returned by getRoomActivity.
         */
        Activity getActivity();

        void onConfirmAction();

        void showUserInfo(KRoomUserInfo info);

        void showUserCard(KRoomUserInfo info);

        void onShowPanel();

        /**
         * Called by many confirm buttons here, including the exit, message, reconnect and room
         * update dialogs.
         */
        void exitRoom();
    }
}
