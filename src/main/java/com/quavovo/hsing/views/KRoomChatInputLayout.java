/*
 * Runs the bottom button bar of a karaoke room chat screen. It builds the buttons once inflation
 * finishes, then registers with the event bus and the room-info, lottery and mic modules. Clicks
 * go to dialogs, to the two mic toggles or to an external proxy. The toggles keep speakMicOn and
 * seatMicOn, switch the voice engine's auto gain and show wave animations. When not in seat mode,
 * host speaking also starts a one-second tick on countdownHandler that turns the mic off once the
 * countdown passes zero. Which buttons show depends on the seat-mode and host-mode flags read from
 * RoomModuleHub, and release() undoes the registrations made during inflation.
 */
package com.quavovo.hsing.views;

import JNI.pack.RoomRouter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.dialog.GuidePopupWindow;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.BottomButton;
import com.quavovo.hsing.room.kroom.KRoomChatBottomView;
import com.quavovo.hsing.room.kroom.KRoomEmojiDialog;
import com.quavovo.hsing.room.kroom.KRoomModeDialog;
import com.quavovo.hsing.room.kroom.bean.KRoomDynamicConfig;
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;
import com.quavovo.hsing.room.kroom.helper.MicManager;
import com.quavovo.hsing.room.kroom.helper.PlayStateHolder;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.room.kroom.helper.TreasureBoxCountdown;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the listener for chat input, danmu, mode selection, bus events, the treasure box
 * countdown, playback state and mic changes, so the room wires all of these through this one view.
 */
public class KRoomChatInputLayout extends RelativeLayout implements ChatInputLayout.ChatCallback, View.OnClickListener,
        ChatInputLayout.DanmuCallback, KRoomModeDialog.ModeSelectedListener, EventBus.EventListener,
        TreasureBoxCountdown.TreasureBoxListener, PlayStateHolder.PlayListener, MicManager.Listener {

    /**
     * Ids of the bottom bar buttons
     */
    private static final int BUTTON_GIFT = 1;
    /**
     * onClick matches v.getId() against these values, so the bar's button views are looked up and
     * dispatched by these numbers.
     */
    private static final int BUTTON_MORE = 2;
    private static final int BUTTON_HOST_SPEAKING = 3;
    private static final int BUTTON_SWITCH_CAMERA = 7;
    private static final int BUTTON_BEAUTY = 11;
    private static final int BUTTON_MODE = 14;
    private static final int BUTTON_MSG = 15;
    private static final int BUTTON_SEAT_MIC = 16;
    private static final int BUTTON_SEAT_SPEAKING = 17;
    private static final int BUTTON_EMOJI = 18;

    /**
     * Set through setInputCallbacks and cleared in release; onSendDanmu checks it for null before
     * forwarding.
     */
    private ChatInputLayout.DanmuCallback inputListener;

    /**
     * Receives the forwarded onSend and onInputShown calls; null until setInputCallbacks runs and
     * again after release.
     */
    private ChatInputLayout.ChatCallback inputCallback;
    /**
     * Passed to hostTalkView.showAndStart each time host speaking begins, so setHost must run
     * first for the right id to be used.
     */
    private int hostId;
    /**
     * 标示 是否在麦上
     */
    private boolean speakMicOn = false, seatMicOn = false;
    /**
     * Must be set through setChatInput before the message button is clicked, because onClick calls
     * showInput on it without a null check.
     */
    private ChatInputLayout chatInput;

    /**
     * Taken from the dialog manager singleton in initListeners, which runs before any click or
     * room message can reach this view.
     */
    private KRoomDialogManager roomController;

    private View hostAnimLayout;
    private WrapSVGAImageView hostAnimView;
    private View speakAnimLayout;
    private WrapSVGAImageView speakAnimView;
    private KRoomChatBottomView bottomView;
    /**
     * Created on first use and reused afterwards; onDetachedFromWindow dismisses it and drops the
     * reference so the next show builds a fresh one.
     */
    private KRoomModeDialog modeDialog;
    private KRoomEmojiDialog emojiDialog;
    /**
     * Built once with its fixed title, message and cancel button; showOpenMicTip replaces the
     * positive button on every call so it toggles the mic of the button that was tapped last.
     */
    private ConfirmDialog tipDialog;
    /**
     * The outside listener that onModeSelected forwards the chosen room type to; may stay null, in
     * which case a selection is ignored.
     */
    private KRoomModeDialog.ModeSelectedListener modeCallback;
    /**
     * "更多"标题栏状态
     */
    private boolean videoEnabled = false;
    /**
     * True when the latest seat message carried mode 0; onSeatUpdate forces it back to false, and
     * onSpeakClick re-applies it to the seat options after opening the host order dialog.
     */
    private boolean seatModeFree;
    private boolean songEnabled = false;
    private boolean playingEnabled = false;
    /**
     * One of the four flags whose OR drives the red point on the More button; it is also passed to
     * the popup menu opened from More.
     */
    private boolean audioEnabled;
    /**
     * Receives every click that matches no case in onClick.
     */
    private View.OnClickListener clickProxy;
    /**
     * Lets showHostModeTip show its tip once; it goes back to true when no activity is available
     * at post time and again in release.
     */
    private boolean firstShow = true;
    /**
     * Shares countdownHandler through initHostTalk, so ticks and host-talk UI are driven by the
     * same message queue.
     */
    private HostTalkView hostTalkView;
    /**
     * 倒计时弹框
     */
    private GuidePopupWindow countdownTip;
    /**
     * The value countdown returns to whenever host talk stops, so each new talk starts from the
     * full time.
     */
    private int initialSpeakTime;
    /**
     * Holds the latest seat type from onSeatUpdate; the mode button switches it between 0 and 5
     * before opening the mode dialog.
     */
    private int modeType;
    /**
     * Seconds left for host speaking; each what==0 tick decrements it by one.
     */
    private int countdown;
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    countdown--;
                    // Going below zero turns the host mic off; in non-seat mode that path runs
                    // stopHostTalk, which also restores countdown to initialSpeakTime.
                    if (countdown < 0) {
                        resetSpeakMic();
                    } else {
                        // The next tick is queued only while the bar is visible, so hiding the bar
                        // stops the chain until startHostTalk queues a tick again.
                        if (getVisibility() == VISIBLE) {
                            if (countdown <= 60) {
                                // The dialog is created with the current value, and the setText
                                // below refreshes it on every later tick.
                                if (countdownTip == null) {
                                    countdownTip = DialogManager.getInstance()
                                            .createDialog(roomController.getActivity(), 3,
                                                    String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.left_time), countdown),
                                                    false);
                                    countdownTip.setTouchable(false);
                                    countdownTip.setOnContentClickListener(null);
                                }
                                // The tip is placed 40dp to the start of the host speaking
                                // button's centre and 50dp above the bottom of the content view.
                                if (!countdownTip.isShowing())
                                    countdownTip.showAtLocation((View) roomController.getActivity().findViewById(android.R.id.content),
                                            Gravity.START | Gravity.BOTTOM, bottomView.getButtonCenterX(BUTTON_HOST_SPEAKING) - ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(50));
                                countdownTip.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.left_time), countdown));
                            }
                            // Queuing the next tick from inside the handler is what keeps the
                            // countdown running; without it the count would stop after one second.
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
            }
        }
    };
    private GiftCallback giftCallback;

    /**
     * Child views do not exist yet here, so all setup waits for onFinishInflate.
     */
    public KRoomChatInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only on API 23 and above is the top activity asked; if the permission is missing it starts a
     * request with code 10 and returns false at once without waiting for the answer. It returns
     * true below API 23 or when there is no top activity.
     */
    private boolean hasRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = ActivityLauncher.getTopActivity();
            if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                return false;
            }
        }
        return true;
    }

    /**
     * The "new" mark on the gift button shows when the caller asks for it or when either stored
     * flag is true; with show false and both flags false it is hidden.
     */
    private void updateGiftSongState(boolean show) {
        boolean commonFlag = SettingsStore.getInstance().getBoolean("common_gift_new_song1", false);
        boolean nobleFlag = SettingsStore.getInstance().getBoolean("noble_gift_new_song1", false);
        if (show || commonFlag || nobleFlag) {
            bottomView.setGiftNewVisible(true);
        } else {
            bottomView.setGiftNewVisible(false);
        }
    }

    /**
     * 切换主播上麦状态
     */
    private void toggleSpeakMic(boolean on) {
        // Repeated calls with the same value do nothing, so a stop request while already off does
        // not stop audio or animations again.
        if (speakMicOn == on) {
            return;
        }
        speakMicOn = on;
        // In seat mode only the audio gain and wave animation change; host-talk recording and the
        // countdown are used only outside seat mode.
        if (RoomModuleHub.getGiftModule().isSeatMode()) {
            // If permission is missing, the else branch clears speakMicOn even though on was true.
            // Example: on=true with permission denied leaves speakMicOn false and audio stopped.
            if (on && hasRecordPermission()) {
                disableAudioCapture();
                showSpeakAnim();
            } else {
                speakMicOn = false;
                stopSpeakAudio();
                stopSpeakAnim();
            }

        } else {
            // The countdown starts here through startHostTalk, and the wave is shown above the
            // host speaking button.
            if (on) {
                startHostTalk();
                showSpeakAnim();
                // A recorder that fails to prepare hides hostTalkView again; the mic is then off.
                if (hostTalkView.getVisibility() != VISIBLE) {
                    resetSpeakMic();
                }
            } else {
                stopHostTalk();
                stopSpeakAnim();
            }
        }
    }

    /**
     * 切换麦位上麦状态
     */
    private void toggleSeatMic(boolean on) {
        //防止重复调用
        if (seatMicOn == on) {
            return;
        }
        seatMicOn = on;
        // Same pattern as the host mic: a denied permission drops into the else branch and rolls
        // seatMicOn back to false.
        if (on && hasRecordPermission()) {
            disableAudioCapture();
            showSeatAnim();
        } else {
            seatMicOn = false;
            stopSpeakAudio();
            stopSeatAnim();
        }
    }

    /**
     * Feeds the red point on the More button; any one of the four flags being true is enough to
     * show it.
     */
    private boolean isAnyFlagSet() {
        return audioEnabled || videoEnabled || songEnabled || playingEnabled;
    }

    /**
     * 停止录音
     */
    private void stopSpeakAudio() {
        VoiceEngine.getInstance().setAutoGain(true);
        VoiceEngine.getInstance().setSpeakerOn(false);
    }

    /**
     * Pauses rather than stops the host wave; release is where stopAnimation is called on it.
     */
    private void stopSpeakAnim() {
        hostAnimView.pauseAnimation();
        hostAnimLayout.setVisibility(GONE);
    }

    /**
     * Restores the seat speaking icon that showSeatAnim removed by clearing the button background.
     */
    private void stopSeatAnim() {
        speakAnimLayout.setVisibility(GONE);
        speakAnimView.stopAnimation();
        bottomView.findButtonView(BUTTON_SEAT_SPEAKING).setBackgroundResource(R.drawable.kroom_multi_radio_seat_speak_iv);
    }

    /**
     * roomController is assigned first so that everything initialised afterwards can use it. The
     * bus ids registered here are the ones onEvent switches on, and the three module listeners
     * added here are removed again in release.
     */
    private void initListeners() {
        roomController = KRoomDialogManager.getInstance();
        EventBus.getInstance().register(this, 6146, 6506, 10110, 10112);
        initBottomView();
        RoomModuleHub.getRoomInfoModule().addListener(this);
        RoomModuleHub.getLotteryModule().addListener(this);
        RoomModuleHub.getMicModule().addListener(this);
    }private void initBottomView() {
		// The order of this list is the order the buttons are passed to the bar; the gift button
		// id is not among them.
		bottomView = (KRoomChatBottomView) findViewById(R.id.bottom_rl);
		bottomView.setListener(this);
		bottomView.setButtons(new BottomButton(BUTTON_MORE,
				R.drawable.kroom_chat_bottom_btn_more), new BottomButton(
				BUTTON_BEAUTY, R.drawable.live_beauty, true), new BottomButton(
				BUTTON_SWITCH_CAMERA, R.drawable.kroom_change_cam, true),
				new BottomButton(BUTTON_MODE,
						R.drawable.kroom_chat_bottom_btn_mode),
				new BottomButton(BUTTON_MSG,
						R.drawable.kroom_chat_bottom_btn_msg),
				new BottomButton(BUTTON_HOST_SPEAKING,
						R.drawable.kroom_chat_bottom_btn_host, true, false),
				new BottomButton(BUTTON_SEAT_MIC,
						R.drawable.kroom_chat_bottom_btn_seat_mic, true, false),
				new BottomButton(BUTTON_SEAT_SPEAKING,
						R.drawable.kroom_multi_radio_seat_speak_iv, true,
						false),
				new BottomButton(BUTTON_EMOJI,
						R.drawable.kroom_chat_bottom_btn_emoji, true, false));

		// These run after the bar is set up, because the host talk dismiss listener and the
		// animation placement both use bottomView.
		initHostTalk();
		initHostAnim();
		initSpeakAnim();
	}

    /**
     * Turns off automatic gain while a mic is live; stopSpeakAudio turns it back on.
     */
    private void disableAudioCapture() {
        VoiceEngine.getInstance().setAutoGain(false);
    }

    /**
     * The badge count is shown only to the host in seat mode; in every other case it is set to 0.
     */
    private void setLinkMicCount(int count) {
        if (RoomModuleHub.getGiftModule().isHostMode() && RoomModuleHub.getGiftModule().isSeatMode())
            bottomView.setLinkMicNum(count);
        else
            bottomView.setLinkMicNum(0);
    }

    /**
     * 刷新麦位按钮
     */
    private void refreshBottomButtons() {
        // Four visibility sets are possible. Example: in seat mode, a user who is neither host nor
        // seat holder sees More, Msg and SeatMic, and any seat mic they had is turned off.
        if (RoomModuleHub.getGiftModule().isSeatMode()) {//麦位模式
            if (RoomModuleHub.getGiftModule().isHostMode()) {//房主
                this.bottomView.updateButtonVisibility(new Integer[]{BUTTON_MORE, BUTTON_MODE, BUTTON_MSG, BUTTON_HOST_SPEAKING, BUTTON_SEAT_MIC});
            } else if (RoomModuleHub.getRadioSeatModule().isSeatHolder(RoomRouter.getMyUid())) {//有麦位，麦权
                this.bottomView.updateButtonVisibility(new Integer[]{BUTTON_MORE, BUTTON_MSG, BUTTON_SEAT_SPEAKING, BUTTON_EMOJI});
            } else {//没  有麦位，没有麦权
                this.bottomView.updateButtonVisibility(new Integer[]{BUTTON_MORE, BUTTON_MSG, BUTTON_SEAT_MIC});
                // A user without a seat cannot keep the seat mic open, so it is reset together
                // with the button change.
                resetSeatMic();
            }
        } else {//主播模式
            if (RoomModuleHub.getGiftModule().isHostMode()) {//有麦权
                this.bottomView.updateButtonVisibility(new Integer[]{BUTTON_MORE, BUTTON_MODE, BUTTON_MSG, BUTTON_HOST_SPEAKING});
            } else {//没有麦权
                this.bottomView.updateButtonVisibility(new Integer[]{BUTTON_MORE, BUTTON_MSG});
            }
        }
    }

    /**
     * Uses the room activity and request code 14. It returns false while the request is pending,
     * so the order dialog opens only on a later call, once the permission is granted.
     */
    private boolean requestRecordPermission() {
        if (ContextCompat.checkSelfPermission(roomController.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(roomController.getActivity(), permissions, 14);
            return false;
        }
    }

    /**
     * Outside seat mode all three seat buttons are hidden, the badge is cleared and the seat mic
     * is closed.
     */
    private void updateLinkMicButtons() {
        if (RoomModuleHub.getGiftModule().isSeatMode()) {
            bottomView.setButtonVisible(BUTTON_SEAT_MIC, true);
            bottomView.setButtonVisible(BUTTON_SEAT_SPEAKING, true);
        } else {
            bottomView.setButtonVisible(BUTTON_SEAT_MIC, false);
            bottomView.setButtonVisible(BUTTON_SEAT_SPEAKING, false);
            bottomView.setButtonVisible(BUTTON_EMOJI, false);
            bottomView.setLinkMicNum(0);
            resetSeatMic();
        }
    }

    /**
     * The talk, audio and animation are stopped directly before the toggle. If speakMicOn is
     * already false, toggleSpeakMic returns early, so only these direct calls stop them in that
     * case.
     */
    private void resetState() {
        stopHostTalk();
        stopSpeakAudio();
        stopSpeakAnim();
        toggleSpeakMic(false);
    }

    /**
     * Nothing happens without a session activity. The dialog confirms opening the mic while
     * someone else holds it, and then flips the mic of the given button.
     */
    private void showOpenMicTip(final int id) {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null)
            return;
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(activity);
            tipDialog.setTitle(HSingApplication.getResString(R.string.tip));
            tipDialog.setGravity(Gravity.CENTER);
            tipDialog.setCancelable(true);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.setMessage(HSingApplication.getResString(R.string.kroom_multi_radio_ktv_open_mic_tip));
            tipDialog.setNegativeButton(HSingApplication.getResString(R.string.cancel), (dialog, which) -> dialog.cancel());
        }
        // The positive action closes the dialog first and then toggles the mic that matches the
        // captured id.
        tipDialog.setPositiveButton(HSingApplication.getResString(R.string.confirm), (dialog, which) -> {
            dialog.cancel();
            switch (id) {
                case BUTTON_SEAT_SPEAKING:
                    toggleSeatMic(!seatMicOn);
                    break;
                case BUTTON_HOST_SPEAKING:
                    toggleSpeakMic(!speakMicOn);
                    break;
            }
        });
        tipDialog.show();
    }

    /**
     * Forwards the text only when a danmu listener is set; otherwise it is dropped.
     */
    public void onSendDanmu(String name) {
        if (inputListener != null) {
            this.inputListener.onDanmuSend(name);
        }
    }

    /**
     * Puts the wave 22dp to the start of the host button's centre. Example: a centre at 300px with
     * a density of 2 gives a start margin of 256px.
     */
    private void showSpeakAnim() {
        RelativeLayout.LayoutParams params = (LayoutParams) hostAnimLayout.getLayoutParams();
        params.setMarginStart(bottomView.getButtonCenterX(BUTTON_HOST_SPEAKING) - ScreenUtil.dpToPx(22));
        hostAnimLayout.setLayoutParams(params);
        hostAnimLayout.setVisibility(VISIBLE);
        hostAnimView.loadAssetSvga("speak_wave.svga");
    }

    /**
     * An existing dialog gets the new mode through saveMode instead of being rebuilt; if it is
     * already showing, show is skipped so it is not added twice.
     */
    private void showModeDialog(int mode) {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null) {
            return;
        }
        if (modeDialog == null) {
            modeDialog = KRoomModeDialog.newInstance(mode);
            modeDialog.setListener(this);
        } else {
            modeDialog.saveMode(mode);
        }
        if (modeDialog.getDialog() != null && modeDialog.getDialog().isShowing()) {
            return;
        }
        modeDialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Built once and shown again on later calls, with no check for whether it is already showing.
     */
    private void showEmojiDialog() {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null) {
            return;
        }
        if (emojiDialog == null) {
            emojiDialog = KRoomEmojiDialog.newInstance();
        }
        emojiDialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * 显示麦位说话动画
     */
    private void showSeatAnim() {
        RelativeLayout.LayoutParams params = (LayoutParams) speakAnimLayout.getLayoutParams();
        params.setMarginStart(bottomView.getButtonCenterX(BUTTON_SEAT_SPEAKING) - ScreenUtil.dpToPx(22));
        speakAnimLayout.setLayoutParams(params);
        speakAnimLayout.setVisibility(VISIBLE);
        speakAnimView.loadAssetSvga("speak_wave.svga");
        // Removing the background lets the wave take the place of the static icon; stopSeatAnim
        // puts the icon back.
        bottomView.findButtonView(BUTTON_SEAT_SPEAKING).setBackground(null);
    }

    /**
     * The tip is posted so that the bar's button positions are available. Example for an RTL
     * layout: a screen 1080 wide, a start x of 200 and 3dp=9px give x=191 and then 1080-191+9=898.
     */
    public void showHostModeTip() {
        if (firstShow) {
            firstShow = false;
            ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
                if (activity == null) {
                    firstShow = true;
                    return;
                }
                int x = bottomView.getButtonStartX(BUTTON_MODE) - ScreenUtil.dpToPx(3);
                if (UrlConfig.isRtlLanguage())
                    x = ScreenUtil.getScreenWidth() - x + ScreenUtil.dpToPx(3);
                DialogManager.getInstance().show(activity, Gravity.START | Gravity.BOTTOM,
                        x, ScreenUtil.dpToPx(48), 6, R.string.host_mode_tips);
            });
        }
    }

    /**
     * Pending ticks are cleared before one new tick is queued, so only one countdown chain runs at
     * a time.
     */
    private void startHostTalk() {
        hostTalkView.showAndStart(hostId);
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Resets countdown to the full speak time and closes the remaining-time tip, so the next talk
     * starts afresh.
     */
    private void stopHostTalk() {
        hostTalkView.hideView();
        countdownHandler.removeCallbacksAndMessages(null);
        countdown = initialSpeakTime;
        if (countdownTip != null) {
            countdownTip.dismiss();
        }
    }

    private void resetSpeakMic() {
        toggleSpeakMic(false);
    }

    private void resetSeatMic() {
        toggleSeatMic(false);
    }

    public void onBottomRefresh() {
        refreshBottomButtons();
    }

    /**
     * Each case reads its values from a Bundle in msg.obj. Cases 89 and 93 update the free-seat
     * mode, 93 also works out the user's own seat state, and 90, 91, 92 and 97 forward mic
     * requests, link updates, order changes and user lists.
     */
    public void handleRoomMessage(Message msg) {
        switch (msg.what) {
            case 89:
                Bundle data = (Bundle) msg.obj;
                int uid = data.getInt("uid");
                int mode = data.getInt("mode");
                seatModeFree = mode == 0;
                RoomModuleHub.getRadioSeatModule().setSeatFree(seatModeFree);
                roomController.setSeatOptionEnabled(seatModeFree);
                break;
            case 93:
                data = (Bundle) msg.obj;
                ArrayList<SeatInfo> infos = (ArrayList<SeatInfo>) data.getSerializable("infos");
                seatModeFree = data.getInt("seatMode") == 0;
                RoomModuleHub.getRadioSeatModule().setSeatFree(seatModeFree);
                roomController.setSeatOptionEnabled(seatModeFree);
                // In free-seat mode the order positions are reset to state 0 before the seat list
                // is checked.
                if (seatModeFree) {
                    roomController.updateOrderPositions(0);
                }
                // Without a seat list the user's own mic state is left as it was.
                if (infos == null) {
                    return;
                }
                boolean alreadyListed = false;
                // Finding the user's own uid enables the seat mic according to the mute flag and
                // switches to state 2; not finding it switches to state 0 and closes the seat mic.
                for (SeatInfo seat : infos) {
                    if (seat.getUid() == RoomRouter.getMyUid()) {
                        alreadyListed = true;
                        setSpeakMicEnable(!seat.isMute());
                        break;
                    }
                }
                if (alreadyListed) {
                    setSpeakMicState(2);
                } else {
                    setSpeakMicState(0);
                    resetSeatMic();
                }
                break;
            case 97:
                data = (Bundle) msg.obj;
                ArrayList<KRoomUserInfo> users = (ArrayList<KRoomUserInfo>) data.getSerializable("users");
                updateUserList(users);
                break;
            case 90:
                data = (Bundle) msg.obj;
                onMicRequest(data.getInt("uid"), data.getInt("total_req"));
                break;
            case 91:
                data = (Bundle) msg.obj;
                onLinkMicUpdate(data.getInt("uid"), data.getInt("total_req"));
                break;
            case 92:
                data = (Bundle) msg.obj;
                int posUserId = data.getInt("uid");
                int op = data.getInt("op");
                // An op of 1 sets the order positions to state 2, and any other op sets them to
                // state 0.
                if (op == 1) {
                    roomController.updateOrderPositions(2);
                } else {
                    roomController.updateOrderPositions(0);
                }
                break;
        }
    }

    /**
     * The host wave layout starts hidden until showSpeakAnim positions it.
     */
    public void initHostAnim() {
        hostAnimLayout = findViewById(R.id.host_anim_layout);
        hostAnimLayout.setVisibility(GONE);
        hostAnimView = hostAnimLayout.findViewById(R.id.host_anim);
    }

    /**
     * The talk view gets the same handler used for the countdown, and when it is dismissed the
     * host speaking button is unchecked.
     */
    public void initHostTalk() {
        hostTalkView = findViewById(R.id.kroom_host_talk);
        hostTalkView.setHandler(countdownHandler);
        hostTalkView.setOnDismissListener(() -> bottomView.setButtonChecked(BUTTON_HOST_SPEAKING, false));
    }

    public void initSpeakAnim() {
        speakAnimLayout = findViewById(R.id.rl_speak_anim);
        speakAnimView = speakAnimLayout.findViewById(R.id.speak_anim);
    }

    /**
     * 设置自己K歌状态
     */
    public void setPlayingState(boolean playing) {
        this.playingEnabled = playing;
        bottomView.setMoreRedPoint(isAnyFlagSet());
    }

    /**
     * 用户说话状态的监听
     */
    public void updateSpeakStateForUser(boolean speaking) {
        if (speaking) {
            if (RoomModuleHub.getGiftModule().isHostMode()) {
                toggleSpeakMic(true);
            } else if (RoomModuleHub.getRadioSeatModule().isSeatMicAllowed()) {
                toggleSeatMic(true);
            }
        } else {
            toggleSpeakMic(false);
            toggleSeatMic(false);
        }
    }

    /**
     * Listeners are removed before the mics are reset so no callback arrives during teardown. The
     * handler's messages are cleared before the reference is dropped, and firstShow is re-armed
     * for the next room.
     */
    public void release() {
        RoomModuleHub.getMicModule().removeListener(this);
        RoomModuleHub.getRoomInfoModule().removeListener(this);
        RoomModuleHub.getLotteryModule().removeListener(this);
        EventBus.getInstance().unregister(this);
        resetSpeakMic();
        resetSeatMic();
        if (hostAnimView != null)
            hostAnimView.stopAnimation();
        bottomView.resetButtons();
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
        clickProxy = null;
        inputListener = null;
        inputCallback = null;
        firstShow = true;
    }

    public void onButtonsChanged() {
        refreshBottomButtons();
    }

    /**
     * Goes the same way as the seat mic button.
     */
    public void onRequestSpeak() {
        onSpeakClick();
    }

    /**
     * Speaking starts for this device only when the id matches the app's own uid; any other
     * speaker turns both local mics off.
     */
    public void onSpeakerChanged(int speakingId) {
        if (speakingId == HSingApplication.getInstance().getUid()) {
            updateSpeakStateForUser(true);
        } else {
            updateSpeakStateForUser(false);
        }
    }

    public void updateBottomVisibility(boolean bottomRefresh) {
        if (bottomRefresh) {
            bottomView.updateButtonVisibility(new Integer[]{BUTTON_MORE, BUTTON_MSG, BUTTON_BEAUTY, BUTTON_SWITCH_CAMERA});
            boolean isShowClear = SettingsStore.getInstance().getBoolean("is_first_show_filter_point", true);
            if (isShowClear) {
                bottomView.setBeautyRedPoint(true);
            } else {
                bottomView.setBeautyRedPoint(false);
            }
            resetSpeakMic();
            resetSeatMic();
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.what) {
            case 6146:
                if (bottomView != null) {
                    bottomView.refreshDynamicConfig();
                    showSmashEggsTip();
                }
                break;
            case 6506:
                // Only tag 1 is handled, and a missing value counts as false.
                if ((int) msg.tag != 1) {
                    return;
                }
                updateGiftSongState((msg.value != null) && (boolean) msg.value);
                break;
            case 10110:
                if ((int) msg.extra != 2) {
                    return;
                }
                if (!msg.success) {
                    return;
                }
                // Only the first entry whose URL contains payPannel matters; the loop stops once
                // the entry is shown.
                ArrayList<GuidePageHandler.GetPageEntryResult> list = (ArrayList<GuidePageHandler.GetPageEntryResult>) msg.payload;
                for (GuidePageHandler.GetPageEntryResult result : list) {
                    if (!result.getUrl().contains("payPannel"))
                        continue;
                    bottomView.setFirstPayVisible(true);
                    break;
                }
                break;
            case 10112:
                if (msg.success) {
                    bottomView.setFirstPayVisible(false);
                }
                break;
        }
    }

    /**
     * 状态和设置回调监听
     */
    public void onStart(KRoomPlayInfo info) {
        setPlayingState(info != null);
    }

    /**
     * A host's mics are both reset before the buttons are rebuilt for the updated room.
     */
    public void onRoomUpdated() {
        if (RoomModuleHub.getGiftModule().isHostMode()) {
            resetSpeakMic();
            resetSeatMic();
        }
        refreshBottomButtons();
    }

    @Override
    public void onCountdownEnd() {
        setVideoEnabled(true);
    }

    /**
     * Only the user's own stop turns the local mics off; other users stopping are ignored.
     */
    public void onSpeakerStopped(int speakingId) {
        if (speakingId == HSingApplication.getInstance().getUid()) {
            updateSpeakStateForUser(false);
        }
    }

    /**
     * The seat index is updated first, and then the badge is shown according to the
     * host-and-seat-mode rule.
     */
    public void onLinkMicUpdate(int uid, int count) {
        roomController.updateSeatIndex(uid);
        setLinkMicCount(count);
    }

    @Override
    public void onStop() {
        setPlayingState(false);
    }

    @Override
    public void onModeSelected(int roomType) {
        if (modeCallback != null) {
            modeCallback.onModeSelected(roomType);
        }
    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onActiveChanged(boolean enabled) {

    }

    @Override
    public void onTick(String time) {

    }

    /**
     * Nothing is prepared when the countdown starts.
     */
    public void onCountdownStart() {

    }

    /**
     * Returns the bar's start x for the gift id.
     */
    public int getGiftTabLeft() {
        return bottomView.getButtonStartX(BUTTON_GIFT);
    }

    /**
     * Either argument may be null; the forwarding methods check each one before use.
     */
    public void setInputCallbacks(ChatInputLayout.ChatCallback chatCallback, ChatInputLayout.DanmuCallback danmuCallback) {
        this.inputCallback = chatCallback;
        this.inputListener = danmuCallback;
    }

    @Override
    public void onSend(KRoomUserInfo userInfo, String s) {
        if (inputCallback != null)
            inputCallback.onSend(userInfo, s);
    }

    @Override
    public void onInputShown() {
        if (inputCallback != null) {
            inputCallback.onInputShown();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case BUTTON_MORE:
                ReportUtil.setViewClickContent(v, "K房页面-点击更多");
                roomController.showPopupMenuAt(v, 0, 0, RoomModuleHub.getGiftModule().isHostMode(), audioEnabled);
                break;
            case BUTTON_MODE:
                Bundle bundle = KRoomHandler.getInstance().getBundle();
                // The mode passed to the dialog switches between 0 and 5 depending on the handler
                // bundle. Example: with modeType 0 and op 1 it becomes 5; with modeType 5 and a
                // null bundle or op 0 it goes back to 0.
                if (modeType == 0 &&
                        bundle != null && bundle.getInt("op", 0) == 1) {
                    modeType = 5;
                } else if (modeType == 5 &&
                        (bundle == null || bundle.getInt("op", 0) == 0)) {
                    modeType = 0;
                }
                showModeDialog(modeType);
                break;
            case BUTTON_MSG:
                chatInput.showInput();
                break;
            case R.id.gift_box:
            case R.id.gift_first_pay:
                ReportUtil.setViewClickContent(v, "K房页面-点击送礼");
                if (giftCallback != null) {
                    giftCallback.onGiftBoxClick(0);
                }
                break;
            case BUTTON_HOST_SPEAKING:
                // If the user already holds the mic, only a toast is shown. If another user holds
                // it and the mic is off, a confirmation is asked first. Otherwise the host mic
                // flips directly.
                if (RoomModuleHub.getGiftModule().isMicAllowed() && RoomModuleHub.getMicModule().isCurrentSelf()) {//自己已上麦权
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.kroom_multi_radio_ktv_close_mic_tip));
                } else if (!speakMicOn && RoomModuleHub.getGiftModule().isMicAllowed() && RoomModuleHub.getMicModule().hasCurrentMic() && !RoomModuleHub.getMicModule().isCurrentSelf()) {//有麦权上麦，其他人在麦上
                    showOpenMicTip(BUTTON_HOST_SPEAKING);
                } else {
                    toggleSpeakMic(!speakMicOn);
                }
                break;
            case BUTTON_EMOJI:
                showEmojiDialog();
                break;
            case BUTTON_SEAT_MIC:
                onSpeakClick();
                break;
            case BUTTON_SEAT_SPEAKING:
                // Same three-way choice as the host button, but for the seat mic flag.
                if (RoomModuleHub.getGiftModule().isMicAllowed() && RoomModuleHub.getMicModule().isCurrentSelf()) {//自己已上麦权
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.kroom_multi_radio_ktv_close_mic_tip));
                } else if (!seatMicOn && RoomModuleHub.getGiftModule().isMicAllowed() && RoomModuleHub.getMicModule().hasCurrentMic() && !RoomModuleHub.getMicModule().isCurrentSelf()) {//有麦权上麦，其他人在麦上
                    showOpenMicTip(BUTTON_SEAT_SPEAKING);
                } else {
                    toggleSeatMic(!seatMicOn);
                }
                break;
            default:
                if (clickProxy != null) {
                    clickProxy.onClick(v);
                }
                break;
        }
        // Runs after the switch, so every click is tracked whichever branch handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (modeDialog != null) {
            modeDialog.dismiss();
            modeDialog = null;
        }
        if (emojiDialog != null) {
            emojiDialog.dismiss();
            emojiDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initListeners();
    }

    /**
     * Works only in seat mode. The host opens the order dialog with a callback that updates the
     * badge; other users must have the record permission before their order dialog opens.
     */
    public void onSpeakClick() {
        if (RoomModuleHub.getGiftModule().isSeatMode()) {
            if (RoomModuleHub.getGiftModule().isHostMode()) {
                roomController.showOrderDialog(1, -1, count -> setLinkMicCount(count));
                roomController.setSeatOptionEnabled(seatModeFree);
            } else if (requestRecordPermission()) {
                roomController.showOrderDialog(0, -1, null);
            }
        }
    }

    /**
     * Shown at most once per install because the stored key is checked first. It appears only if
     * some dynamic config entry is marked as smash eggs and the More button exists.
     */
    public void showSmashEggsTip() {
        if (SettingsStore.getInstance().getBoolean("key_smash_eggs", false))
            return;
        KRoomDynamicConfig config = RoomModuleHub.getAgoraModule().getDynamicConfig();
        boolean flag = false;
        if (config != null) {
            for (KRoomDynamicConfig.ListBean bean : config.list) {
                if (bean.isSmashEggs()) {
                    flag = true;
                    break;
                }
            }
        }
        if (!flag)
            return;
        if (bottomView.findButtonView(BUTTON_MORE) != null) {
            // The key is stored before posting, so if no activity is present when the post runs,
            // the tip is not tried again.
            SettingsStore.getInstance().putBoolean("key_smash_eggs", true);
            bottomView.post(() -> {
                FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
                if (activity == null)
                    return;
                DialogManager.getInstance().show(activity, Gravity.START | Gravity.BOTTOM,
                        bottomView.getButtonStartX(BUTTON_MORE) - ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(48), 6, R.string.smash_eggs_tips);
            });
        }
    }

    public void setCallback(GiftCallback giftCallback) {
        this.giftCallback = giftCallback;
    }

    /**
     * When the host seat flag is false, host speaking is reset, then the buttons are rebuilt, and
     * hosts get the one-time mode tip.
     */
    public void setHost(int id) {
        hostId = id;
        if (!RoomModuleHub.getGiftModule().isHostSeat()) {
            resetSpeakMic();
        }
        refreshBottomButtons();
        if (RoomModuleHub.getGiftModule().isHostMode()) {
            showHostModeTip();
        }
    }

    /**
     * The value is in seconds, since the handler ticks every 1000 ms. Example: 120 gives two
     * minutes of host speaking.
     */
    public void setHostSpeakTime(int speakTime) {
        initialSpeakTime = speakTime;
        countdown = speakTime;
    }

    public void setKRoomModeCallback(KRoomModeDialog.ModeSelectedListener callback) {
        modeCallback = callback;
    }

    public void setOnClickProxy(View.OnClickListener proxy) {
        clickProxy = proxy;
    }

    /**
     * Disabling the button also closes the seat mic, so a muted seat cannot keep transmitting.
     */
    public void setSpeakMicEnable(boolean micEnabled) {
        ImageView speaker = (ImageView) bottomView.findButtonView(BUTTON_SEAT_SPEAKING);
        speaker.setEnabled(micEnabled);
        if (!micEnabled)
            toggleSeatMic(false);
    }

    /**
     * 设置麦位状态
     */
    public void setSpeakMicState(int type) {
        if (RoomModuleHub.getGiftModule().isSeatMode()) {
            roomController.updateOrderPositions(type);
            if (type == 2) {
                bottomView.setButtonVisible(BUTTON_SEAT_MIC, false);
                bottomView.setButtonVisible(BUTTON_SEAT_SPEAKING, true);
                bottomView.setButtonVisible(BUTTON_EMOJI, true);
            } else {
                bottomView.setButtonVisible(BUTTON_SEAT_MIC, true);
                bottomView.setButtonVisible(BUTTON_SEAT_SPEAKING, false);
                bottomView.setButtonVisible(BUTTON_EMOJI, false);
            }
        }
    }

    /**
     * Releases the recorder of the host talk view without changing the mic flags.
     */
    public void stopHostTalkView() {
        hostTalkView.releaseRecorder();
    }

    /**
     * Requests from uids with no user info are ignored; otherwise the badge count is updated and
     * the seat popup opens for that user.
     */
    public void onMicRequest(int uid, int totalRequest) {
        KRoomUserInfo client = RoomRouter.getUserInfo(uid);
        if (client == null)
            return;
        setLinkMicCount(totalRequest);
        roomController.seatPopup(client);
    }

    /**
     * 对麦位上的用户进行对应的数据刷新
     */
    public void updateUserList(ArrayList<KRoomUserInfo> infos) {
        roomController.updateSeatList(infos);
    }

    /**
     * A seat change forces paid or ordered seating, stops all talk and mics, resets the buttons to
     * state 0, and updates the mode dialog if it is attached.
     */
    public void onSeatUpdate(int type) {
        modeType = type;
        seatModeFree = false;
        RoomModuleHub.getRadioSeatModule().setSeatFree(false);
        updateLinkMicButtons();
        resetState();
        setSpeakMicState(0);
        updateSpeakStateForUser(false);
        if (modeDialog != null && modeDialog.isAdded())
            this.modeDialog.selectMode(type);
    }

    /**
     * Recomputes the More red point from all four flags.
     */
    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        bottomView.setMoreRedPoint(isAnyFlagSet());
    }

    /**
     * Recomputes the More red point from all four flags.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        bottomView.setMoreRedPoint(isAnyFlagSet());
    }

    /**
     * Required before the message button can open the input.
     */
    public void setChatInput(ChatInputLayout chatInput) {
        this.chatInput = chatInput;
    }

    /**
     * Recomputes the More red point from all four flags.
     */
    public void setSongEnabled(boolean songEnabled) {
        this.songEnabled = songEnabled;
        bottomView.setMoreRedPoint(isAnyFlagSet());
    }

    /**
     * Both gift buttons call it with index 0.
     */
    public interface GiftCallback {
        void onGiftBoxClick(int index);
    }

    /** Closes the chat input's emoji and function panels. */
    public void hidePanels() {
        if (chatInput != null) {
            chatInput.dismissPanels();
        }
    }

    /**
     * Goes the same way as updateBottomVisibility(true), which shows the video button set and
     * closes both mics.
     */
    public void resetBar() {
        updateBottomVisibility(true);
    }

    @Override
    public void onDanmuSend(String danmuStr) {
        onSendDanmu(danmuStr);
    }

    @Override
    public void onMicStarted(int uid) {
        onSpeakerChanged(uid);
    }

    @Override
    public void onMicStopped(int uid) {
        onSpeakerStopped(uid);
    }

    @Override
    public void onStart3(KRoomPlayInfo info) {
        onStart(info);
    }

    /** The treasure box countdown stopped; the bar keeps its state. */
    @Override
    public void onStopped() {
    }
}
