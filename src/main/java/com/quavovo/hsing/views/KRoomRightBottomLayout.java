/*
 * Drives the lower-right controls of a singing room: a host-seat avatar with a speaking animation,
 * an order-mic button whose badge sums pending applications, and a banner. The owning screen feeds
 * it state through setHostIds, onHostAdded and handleHostRemovedMessage, volume messages, apply
 * counts and mode changes. hostUid and hostMid hold -1 while the seat is empty, and each host
 * change is passed on to the chat input layout and, when present, the network audio player. Badge
 * visibility is shared between the apply-count methods and updateOrderMicVisibility through
 * orderMicVisible and applyPending.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.SpeakAnimView;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import io.agora.rtc.IRtcEngineEventHandler;

import app.audio.VoicePlayer;

import java.util.HashMap;
import java.util.Iterator;

public class KRoomRightBottomLayout extends ConstraintLayout implements View.OnClickListener {

    private SpeakAnimView speakAnim;
    /**
     * Mirrors whether the order-mic icon is showing; the apply-count methods read it before
     * revealing the badge.
     */
    private boolean orderMicVisible;
    /**
     * Remembers that the badge should come back once the order-mic icon returns, because host mode
     * hides the badge together with the icon.
     */
    private boolean applyPending;
    private HSingTextXView applyCountText;
    private VoicePlayer netAudio;
    private KRoomBannerLayout bannerLayout;

    private RoundImageView1 hostIcon;
    private ImageView orderMicIcon;
    private KRoomSongListFragment songListFragment;
    /**
     * -1 means the seat is empty; compared with RoomRouter.getMyUid() throughout to tell whether
     * the local user holds the seat.
     */
    private int hostUid = -1;
    private int hostMid = -1;
    private ConstraintLayout hostIconLayout;
    private KRoomChatInputLayout chatInputLayout;
    /**
     * Debounce flag for the order-mic button, set on a tap and cleared 1000 ms later.
     */
    private boolean clickLocked = false;
    /**
     * Maps an item id to its application count; the badge shows the sum of all values.
     */
    private HashMap<Integer, Integer> applyMap = new HashMap<>();
    public KRoomRightBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so binding and click listeners are set here
        // rather than in the constructor.
        bindViews();
    }

    private void bindViews() {
        hostIconLayout = findViewById(R.id.ll_host_icon);
        hostIcon = findViewById(R.id.host_icon_iv);
        hostIcon.setOnClickListener(this);

        speakAnim = findViewById(R.id.speak_anim);

        orderMicIcon = findViewById(R.id.order_mic_iv);
        orderMicIcon.setOnClickListener(this);

        applyCountText = findViewById(R.id.order_mic_applynum);

        bannerLayout = findViewById(R.id.banner_layout);
    }

    /**
     * In host mode the badge is hidden along with the icon, and a badge that was visible sets
     * applyPending so the else branch can restore it; applyPending is not cleared here.
     */
    public void updateOrderMicVisibility() {
        if (RoomModuleHub.getGiftModule().isHostMode()) {
            orderMicVisible = false;
            orderMicIcon.setVisibility(GONE);
            if (applyCountText.getVisibility() == VISIBLE) applyPending = true;
            applyCountText.setVisibility(GONE);
        } else {
            orderMicVisible = true;
            orderMicIcon.setVisibility(VISIBLE);
            if (applyPending) applyCountText.setVisibility(VISIBLE);
        }
    }

    /**
     * Codes 49 and 50 only act while a remote user holds the seat, and 51 only while the local
     * user does; with an empty seat (-1), 49 and 50 are ignored.
     */
    public void handleVolumeMessage(Message msg) {
        switch (msg.what) {
            case 49: { // speaker volume report
                if (hostUid > -1 && hostUid != RoomRouter.getMyUid()) {
                    // The host counts as talking if its uid appears anywhere in the reported
                    // array; volume levels are not inspected. For example, with host 42 and
                    // entries for uids 7 and 42, the animation starts.
                    IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos = (IRtcEngineEventHandler.AudioVolumeInfo[]) msg.obj;
                    boolean isTalking = false;
                    for (IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo : audioVolumeInfos) {
                        if (audioVolumeInfo.uid == hostUid) {
                            isTalking = true;
                            break;
                        }
                    }
                    if (isTalking) startSpeakAnim();
                    else stopSpeakAnim();
                }
            }
            break;
            case 50: {
                if (hostUid > -1 && hostUid != RoomRouter.getMyUid()) {
                    stopSpeakAnim();
                }
            }
            break;
            case 51: {
                // msg.obj must be a Boolean for this case; a null obj would fail on unboxing.
                boolean hasIntervalsAudio = (boolean) msg.obj;
                if (hostUid == RoomRouter.getMyUid()) {
                    if (hasIntervalsAudio) startSpeakAnim();
                    else stopSpeakAnim();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only stores the ids; nothing is redrawn until refreshHostIcon or another refresh runs.
     */
    public void setHostIds(int uid, int mid) {
        hostUid = uid;
        hostMid = mid;
    }

    /**
     * bannerLayout is null when the layout has no banner_layout child, hence the check.
     */
    public void refreshBanner() {
        if (bannerLayout != null) bannerLayout.release();
    }

    /**
     * With checkIsHost true, the seat is cleared only when the local user holds it; with false, it
     * is cleared unconditionally. The ids are reset before refreshHostIcon so the placeholder is
     * drawn, and the chat input and audio player receive -1. setHostLayout must have been called,
     * since chatInputLayout is used without a null check.
     */
    public void resetHost(boolean checkIsHost) {
        if (checkIsHost && hostUid != RoomRouter.getMyUid())
            return;
        hostUid = -1;
        hostMid = -1;
        refreshHostIcon();
        chatInputLayout.setHost(hostMid);
        if (netAudio != null)
            netAudio.setHostChannel(hostMid);
        speakAnim.stopAnimation();
    }

    /**
     * The seat is hidden when the current on-mic item is a live show, when the room has no info or
     * allow_host is not 1, or when KRoomHandler reports a mic item. Otherwise it shows the host's
     * avatar or, for an empty seat, the host_seat drawable. A set host with no user info keeps
     * whatever image was already there.
     */
    public void refreshHostIcon() {
        KMicItem item = KMicJNI.getOnMicItem();
        if (item != null && item.isLiveShow()) {
            hostIconLayout.setVisibility(GONE);
            return;
        }
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        boolean isKRoomHostMode = roomInfo != null && (roomInfo.getPropers().getAllow_host() == 1);

        if (!isKRoomHostMode || KRoomHandler.getInstance().getMicItem() != null) {
            hostIconLayout.setVisibility(GONE);
        } else {
            hostIconLayout.setVisibility(VISIBLE);

            if (hostUid != -1) {
                KRoomUserInfo info = RoomRouter.getUserInfo(hostUid);
                if (info != null) {
                    hostIcon.setBorder(0.33f, Color.parseColor("#d8d8d8"));
                    ImageLoader.getInstance().showUrlWith(hostIcon,
                            info.getAvatar(), ImageDefaults.loginOptions);
                    // Sets the gender from the cached sex first; updateSpeakAnimGender overrides
                    // it only when that value is negative.
                    speakAnim.setSpeakerGender(info.getPropers().getSex() == 0);
                    updateSpeakAnimGender(info);
                }
            } else {
                hostIcon.clearBorder();
                ImageLoader.getInstance().showResource(hostIcon, R.drawable.host_seat);
            }
        }
    }

    /**
     * Acts only when the cached sex is negative. getUserInfoAsync returns whatever it has at once
     * and also calls back later. An immediate null falls back to false. The callback is dropped
     * when the session is inactive or the seat has changed hands meanwhile, so a late reply cannot
     * recolour a new host.
     */
    private void updateSpeakAnimGender(KRoomUserInfo userInfo) {
        if (userInfo.getPropers().getSex() > -1)
            return;
        UserInfo info = UserInfoManager.getInstance()
                .getUserInfoAsync(userInfo.getUid(), new UserInfoManager.UserInfoCallback2() {
                    @Override
                    public void onGetUserInfoCallback(boolean success, UserInfo userInfo, Object tag) {
                        if (!RoomModuleHub.getSessionModule().isActive())
                            return;
                        if (userInfo != null && userInfo.uid == hostUid) {
                            speakAnim.setSpeakerGender(userInfo.sex == 0);
                        }
                    }
                }, 0);
        boolean isMale = false;
        if (info != null) isMale = info.sex == 0;
        speakAnim.setSpeakerGender(isMale);
    }

    /**
     * arg2 carries the removed uid. The notice is chosen from hostUid before resetHost(false)
     * clears it, so this order must be kept: a live show tip for the local host, a removed tip
     * when someone else removed the local host, and a success toast when the local user removed
     * another host.
     */
    public void handleHostRemovedMessage(Message msg) {
        LoadingDialog2.dismiss();
        ResourceHelper resourceHelper = ResourceHelper.getInstance();
        int success = msg.arg1;
        int removeUid = msg.arg2;
        KMicItem item = KMicJNI.getOnMicItem();
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        if (hostUid == RoomRouter.getMyUid() && item != null && item.isLiveShow()) {
            KRoomDialogManager.getInstance().showTip(resourceHelper
                    .getString(R.string.remove_host_in_live_show));
        } else if (hostUid == RoomRouter.getMyUid() && removeUid != RoomRouter.getMyUid() &&
                roomInfo != null && roomInfo.getPropers().getAllow_host() == 1) {
            KRoomDialogManager.getInstance().showTip(resourceHelper
                    .getString(R.string.removed_form_host));
        } else if (hostUid != RoomRouter.getMyUid() && removeUid == RoomRouter.getMyUid() &&
                roomInfo != null && roomInfo.getPropers().getAllow_host() == 1) {
            CustomToast.showPlainText(HSingApplication.getInstance(), resourceHelper.getString(R.string.remove_host_success));
        }
        // Compares against the application uid rather than RoomRouter. It sets record state 2
        // here, where onHostAdded sets 1.
        if (hostUid == HSingApplication.getInstance().getUid()) {
            VoiceEngine.getInstance().setRecordState(2);
            VoiceEngine.getInstance().setAutoGain(true);
        }
        resetHost(false);
    }

    /**
     * The ids are stored before refreshHostIcon because that method reads hostUid. The audio
     * player is paused when the local user takes the seat and resumed for anyone else.
     */
    public void onHostAdded(int speakerMid, int speakerUid, int duration) {
        hostMid = speakerMid;
        hostUid = speakerUid;
        refreshHostIcon();
        chatInputLayout.setHostSpeakTime(duration);
        chatInputLayout.setHost(hostMid);
        if (netAudio != null) {
            netAudio.setHostChannel(hostMid);
            if (hostUid == RoomRouter.getMyUid()) netAudio.pause();
            else netAudio.resume();
        }
        if (hostUid == HSingApplication.getInstance().getUid()) {
            VoiceEngine.getInstance().setRecordState(1);
            VoiceEngine.getInstance().setAutoGain(true);
        }
    }

    public void onMicItemChanged(KMicItem item) {
        // Removing key -1 normally changes nothing, but the call recomputes the badge from the
        // remaining entries.
        removeApplyAndRefresh(-1);
        //liveshow or normal
        if (item != null && item.isLiveShow()) hostIconLayout.setVisibility(GONE);
        else refreshHostIcon();
    }

    public void startSpeakAnim() {
        speakAnim.startAnimation();
    }

    public void stopSpeakAnim() {
        speakAnim.stopAnimation();
    }

    /**
     * Sums the remaining counts: with {3=2, 7=1}, removing 7 gives 2 and the badge reads 2. An
     * absent id only triggers the recomputation. A zero total hides the badge and clears
     * applyPending.
     */
    public void removeApplyAndRefresh(int itemId) {
        applyMap.remove(itemId);
        int totalCount = 0;
        Iterator<HashMap.Entry<Integer, Integer>> it = applyMap.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, Integer> entry = it.next();
            totalCount += entry.getValue();
        }
        if (totalCount > 0) {
            if (orderMicVisible) applyCountText.setVisibility(VISIBLE);
            else applyPending = true;
            applyCountText.setText(String.valueOf(totalCount));
        } else {
            applyCountText.setVisibility(GONE);
            applyPending = false;
        }
    }

    public void refreshChatInputHost() {
        chatInputLayout.setHost(hostMid);
        if (netAudio != null)
            netAudio.setHostChannel(hostMid);
    }

    public void showKtvGuide() {
        // Proceeds only while the guide counter equals 11 and the activity is alive.
        if (GuideManager.getInstance().getGiftCounter() != 11) return;
        GuideManager.getInstance().setGiftCounter(11);
        Activity activity = KRoomDialogManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) return;
        DialogManager dialogManager = DialogManager.getInstance();
        // The x offset clears the icon plus 12 dp from the end edge. The y offset adds the
        // parent's top, this view's top and the icon's top, so 100 + 40 + 8 places the arrow at
        // 148 in the grandparent's coordinates.
        int xOffset = orderMicIcon.getWidth() + ScreenUtil.dpToPx(12);
        int yOffset = ((View) getParent()).getTop() + getTop() + orderMicIcon.getTop();
        int arrowDirection = 2;
        int resId = R.string.guide_ktv_sing;
        dialogManager.show(activity, Gravity.TOP | Gravity.END, xOffset, yOffset, arrowDirection, resId);
    }

    public void handleHostModeMessage(Message msg) {
        // arg1 == 1 counts as success; only failure produces a notice, and the icon is refreshed
        // either way.
        boolean success = msg.arg1 == 1;
        ResourceHelper resourceHelper = ResourceHelper.getInstance();
        if (!success) {
            KRoomInfo roomInfo = RoomRouter.getRoomInfo();
            // A local host who is not the room owner gets a dialog tip; everyone else, including
            // the case with no room info, gets a toast.
            if (hostUid == RoomRouter.getMyUid() && roomInfo != null &&
                    roomInfo.getOwner() != RoomRouter.getMyUid())
                KRoomDialogManager.getInstance().showTip(resourceHelper.getString(R.string.host_mode_closed));
            else
                CustomToast.showPlainText(HSingApplication.getInstance(), resourceHelper.getString(R.string.host_mode_closed));
        }
        refreshHostIcon();
    }

    /**
     * put replaces any earlier count for the same id. The current item's entry is then removed, so
     * its applications never count: addApplyCount(5, 3) while item 5 is current stores and drops
     * the entry at once.
     */
    public void addApplyCount(int itemId, int count) {
        applyMap.put(itemId, count);
        int curItemId = KMicJNI.getCurItemId();
        applyMap.remove(curItemId);

        int totalCount = 0;
        Iterator<HashMap.Entry<Integer, Integer>> it = applyMap.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, Integer> entry = it.next();
            totalCount += entry.getValue();
        }
        if (totalCount > 0) {
            if (orderMicVisible) applyCountText.setVisibility(VISIBLE);
            else applyPending = true;
            applyCountText.setText(String.valueOf(totalCount));
        } else {
            applyCountText.setVisibility(GONE);
            applyPending = false;
        }
    }

    /**
     * Returns the icon's centre in screen coordinates: an icon at (20, 600) sized 40×40 yields
     * (40, 620).
     */
    public int[] getHostLocation() {
        int[] location = new int[2];
        hostIcon.getLocationOnScreen(location);
        location[0] += hostIcon.getWidth() / 2;
        location[1] += hostIcon.getHeight() / 2;
        return location;
    }

    public int getHostMid() {
        return hostMid;
    }

    public int getHostUid() {
        return hostUid;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every path ends in trackViewOnClick below, except the debounced early return, which
        // calls it itself.
        switch (v.getId()) {
            case R.id.host_icon_iv: {
                ReportUtil.setViewClickContent(v, "K房页面-点击主持位");
                KRoomUserInfo info = RoomRouter.getUserInfo(RoomRouter.getMyUid());
                // Without the local user's room info, a tap does nothing beyond tracking.
                if (info == null)
                    break;
                // Empty seat: users with role 400 or 500, or with the host flag, may try to take
                // it; others get the no-rights dialog.
                if (hostUid == -1) {
                    if (info.getRole() == 400 || info.getRole() == 500 ||
                            info.getPropers().getHost()) {
                        KMicItem item = KMicJNI.getOnMicItem();
                        // Taking the seat is refused while the user holds its own mic item, or
                        // holds the mic in the gift module with the mic on.
                        if (item != null && item.isMyMic()) {
                            CustomToast.showPlainText(HSingApplication.getInstance(),
                                    ResourceHelper.getInstance().getString(R.string.please_drop_mic_first));
                        } else if (RoomModuleHub.getGiftModule().isMicHeld() &&
                                RoomModuleHub.getMicModule().isMicOn()) {
                            CustomToast.showPlainText(HSingApplication.getInstance(),
                                    ResourceHelper.getInstance().getString(R.string.please_drop_mic_first));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android M and later, RECORD_AUDIO is requested with request code
                            // 12 when missing, and the confirm dialog is not shown on that tap. A
                            // null activity skips the check and goes straight to the confirm
                            // dialog.
                            Activity activity = KRoomDialogManager.getInstance().getActivity();
                            if (activity != null &&
                                    ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.RECORD_AUDIO)
                                            != PackageManager.PERMISSION_GRANTED)
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        12);
                            else
                                KRoomDialogManager.getInstance().showHostConfirm();
                        } else {
                            KRoomDialogManager.getInstance().showHostConfirm();
                        }
                    } else {
                        KRoomDialogManager.getInstance().showNoHostRightDialog();
                        break;
                    }
                } else if (info.getRole() == 500) {
                    if (hostUid == RoomRouter.getMyUid())
                        KRoomDialogManager.getInstance().showSeatMenuOptions(true, hostMid, hostUid);
                    else {
                        if (RoomModuleHub.getGiftModule().isHostMode()) {
                            KRoomUserInfo userInfo = RoomRouter.getUserInfo(hostUid);
                            KRoomDialogManager.getInstance().openUserProfile(userInfo);
                        } else {
                            KRoomDialogManager.getInstance().showSeatMenuOptions(hostUid == RoomRouter.getMyUid(), hostMid, hostUid);
                        }
                    }
                } else if (info.getRole() == 400) {
                    if (hostUid == RoomRouter.getMyUid())
                        KRoomDialogManager.getInstance().showSeatMenuOptions(true, hostMid, hostUid);
                    else {
                        KRoomUserInfo userInfo = RoomRouter.getUserInfo(hostUid);
                        if (RoomModuleHub.getGiftModule().isHostMode()) {
                            KRoomDialogManager.getInstance().openUserProfile(userInfo);
                        } else {
                            KRoomDialogManager.getInstance().openUserProfile(userInfo);
                        }
                    }
                } else if (info.getPropers().getHost()) {
                    if (hostUid == RoomRouter.getMyUid())
                        KRoomDialogManager.getInstance().showSeatMenuOptions(true, hostMid, hostUid);
                    else {
                        KRoomUserInfo userInfo = RoomRouter.getUserInfo(hostUid);
                        KRoomDialogManager.getInstance().openUserProfile(userInfo);
                    }
                } else {
                    // All other users only see the host's profile.
                    KRoomUserInfo userInfo = RoomRouter.getUserInfo(hostUid);
                    KRoomDialogManager.getInstance().openUserProfile(userInfo);
                }
            }
            break;

            case R.id.order_mic_iv: {
                ReportUtil.setViewClickContent(v, "K房页面-聊天区点击排麦");
                LogUtil.logWarn("TEST", "onClick order_mic_iv");
                if (clickLocked) { //ignore repeated taps until the lock is released
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else clickLocked = true;
                // songListFragment must have been set. It is shown only when not already added,
                // and the activity must be an AppCompatActivity for the cast.
                if (!songListFragment.isAdded()) {
                    ReportUtil.reportEvent(100134);
                    songListFragment.show(((AppCompatActivity) KRoomDialogManager.getInstance()
                            .getActivity()).getSupportFragmentManager(), "KRoomSongListFragment");
                }
                // The release is posted to the main handler, so further taps within one second are
                // ignored.
                ThreadPoolManager.getInstance().getMainHandler().postDelayed(
                        () -> clickLocked = false, 1000);
            }
            break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setHostLayout(KRoomChatInputLayout inputLayout) {
        // The stored layout receives hostMid on every host change and must be set before any of
        // them.
        chatInputLayout = inputLayout;
    }

    public void setKRoomSongListFragment(KRoomSongListFragment songListFragment) {
        this.songListFragment = songListFragment;
    }

    public void setNetAudio(VoicePlayer netAudio) {
        // May stay null; every use of netAudio checks it.
        this.netAudio = netAudio;
    }

    public void onModeChanged() {
        updateOrderMicVisibility();
    }

    public void refreshViews() {
        refreshHostIcon();
    }

    public void resetViews() {
        // Clears the seat only when the local user holds it.
        resetHost(true);
    }

    public void setMicItem(KMicItem item) {
        onMicItemChanged(item);
    }
}
