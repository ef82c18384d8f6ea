/*
 * Drives the multi-singer KTV panel of a room as a FrameLayout that switches between an idle
 * prompt, a live-singing layout and a waiting layout, calling updateStateView from mic-module
 * callbacks and refreshView. bindMic loads the current mic item's singer, lyrics and song label,
 * and onProgress then feeds playback time into the lyric view, the remaining-time text and the
 * song list countdown. Clicks open the song list (after a record-permission check), an apply-seat
 * prompt, a stop-singing confirmation or a follow request, whose result returns through the
 * EventBus. setCallback and setKRoomSongListFragment must be called before head clicks or
 * song-list opens can act, and release undoes the listener registrations made at construction.
 */
package com.quavovo.hsing.room.kroom;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.MicManager;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LyricView2;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.Locale;

/**
 * Acts as its own click handler, mic-state listener, lyric time source, player-adjustment listener
 * and event receiver, so every registration points back at this instance.
 */
public class KRoomMultiKtvView extends FrameLayout implements View.OnClickListener, MicManager.Listener, LyricView2.TimeSource, PlayerValueListener, EventBus.EventListener {
    /**
     * Receives head-portrait clicks for the current singer; assigned only through setCallback.
     */
    private SingerCallback callback;

    private TextView contentText, chooseSongText, seatInfoText, songInfoText, songTimeText, singerNameText, giftNumText,
            focusText;
    private HeadPortraitView singerHeadView, singingHeadView;
    private ImageView closeImage, settingImage;
    private HSingTextXView chooseSongView;//排麦歌曲按钮
    private WrapSVGAImageView singingAnimView;
    private KtvLyricView lyricView;
    private KRoomSongListFragment songListFragment;
    private ConfirmDialog stopSingDialog;//停止演唱对话框
    /**
     * Last user passed to showSinger; null until a mic item with known user info is bound, and
     * read by head clicks, the follow button and follow-result events.
     */
    private KRoomUserInfo currentSinger;
    /**
     * Built lazily on first use, then reused; set back to null on detach or release so the next
     * show builds a new dialog for the current activity.
     */
    private ConfirmDialog applySeatDialog;

    /**
     * Last clamped playback position; returned by getMillisecond for the lyric view and, together
     * with durationMillis, lets onProgress skip repeated identical updates.
     */
    private long positionMillis = 0;
    private long durationMillis = 0;

    public KRoomMultiKtvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KRoomMultiKtvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as the attached root, so every findViewById below searches the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_kroom_multi_ktv_view, this, true);
        ConstraintLayout containerLayout = findViewById(R.id.kroom_multi_ktv_content_container);
        containerLayout.setBackgroundResource(R.drawable.shape_20_000000_round_10_all);
        contentText = findViewById(R.id.kroom_multi_ktv_content);
        contentText.setText(HSingApplication.getResString(R.string.kroom_multi_ktv_tip));
        chooseSongText = findViewById(R.id.kroom_multi_ktv_chose_song);
        chooseSongText.setText(HSingApplication.getResString(R.string.order_song));
        chooseSongText.setOnClickListener(this);
        seatInfoText = findViewById(R.id.kroom_multi_ktv_seat_info);
        // The seat label is capped at 80dp only when UrlConfig.isNotHsing() is true; otherwise the
        // layout's own width applies.
        if (UrlConfig.isNotHsing()) {
            seatInfoText.setMaxWidth(ScreenUtil.dpToPx(80.0F));
        }
        songInfoText = findViewById(R.id.kroom_multi_ktv_song_info);
        songTimeText = findViewById(R.id.kroom_multi_ktv_song_time);
        closeImage = findViewById(R.id.kroom_multi_ktv_close);
        closeImage.setOnClickListener(this);
        settingImage = findViewById(R.id.kroom_multi_ktv_setting);
        settingImage.setOnClickListener(this);
        chooseSongView = findViewById(R.id.kroom_multi_ktv_setting_chose_song);
        chooseSongView.setOnClickListener(this);
        chooseSongView.setText(HSingApplication.getResString(R.string.order_song));
        BackgroundBuilder.Companion.with(chooseSongView).solidRound(HSingApplication.getResColor(R.color.pure_white_20), ScreenUtil.dpToPx(14.0F));
        singerHeadView = findViewById(R.id.kroom_multi_ktv_singer_head_img);
        singerHeadView.setOnClickListener(this);
        singerNameText = findViewById(R.id.kroom_multi_ktv_singer_name);
        giftNumText = findViewById(R.id.kroom_multi_ktv_gift_num);
        focusText = findViewById(R.id.kroom_multi_ktv_focus);
        focusText.setText(HSingApplication.getResString(R.string.focus));
        focusText.setOnClickListener(this);
        singingAnimView = findViewById(R.id.kroom_multi_ktv_singing_svga_anim);
        singingHeadView = findViewById(R.id.kroom_multi_ktv_singer_head_img_singing);
        singingHeadView.setOnClickListener(this);
        lyricView = findViewById(R.id.lyric_layout);
        // The lyric view reports the singer's adjustments back through onPosition, onVolume,
        // onSpeed and onReset below.
        lyricView.setPlayerCallback(this);
        // These two registrations last until release is called; detaching from the window does not
        // remove them.
        RoomModuleHub.getMicModule().addListener(this);
        EventBus.getInstance().register(this, 6103);
    }

    /**
     * A null user returns early and leaves the previous singer, head images and labels in place.
     */
    private void showSinger(KRoomUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        currentSinger = userInfo;
        singerHeadView.setUserInfoFromKRoom(userInfo);
        singingHeadView.setUserInfoFromKRoom(userInfo);
        // The seat index is zero-based, so the label adds one: a singer at index 2 is shown as
        // seat 3; -1 means not seated, which falls through to the host check and then to the bare
        // name.
        int seatNo = RoomModuleHub.getRadioSeatModule().getSeatIndex(userInfo.getUid());
        if (seatNo > -1) {
            seatInfoText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.kroom_multi_ktv_singer_info_s), seatNo + 1, userInfo.getName()));
        } else if (RoomModuleHub.getGiftModule().isHost(userInfo.getUid())) {
            seatInfoText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.kroom_multi_ktv_singer_info_s2), HSingApplication.getResString(R.string.kroom_host), userInfo.getName()));
        } else {
            seatInfoText.setText(userInfo.getName());
        }
        singerNameText.setText(userInfo.getName());
        // Resets the gift count for each newly shown singer until setGiftNum supplies a value.
        giftNumText.setText("0");
    }

    /**
     * Opens the song list for a user with role 500 or 400, a user allowed by canOrderSong, or one
     * already on a seat; anyone else is prompted to apply for a seat. When the own user info is
     * missing, only the role test is skipped.
     */
    private void handleChooseSong() {
        boolean isHostOrWerewolf = false;
        KRoomUserInfo me = RoomRouter.getUserInfo(RoomRouter.getMyUid());
        if (me != null) {
            isHostOrWerewolf = me.getRole() == 500 || me.getRole() == 400;
        }
        if (isHostOrWerewolf || RoomModuleHub.getGiftModule().canOrderSong() || RoomModuleHub.getRadioSeatModule().isSelfOnSeat()) {
            // 直接弹出歌曲列表
            showSongListDialog();
        } else {
            // 弹出申请排麦提示框
            showApplySeatDialog();
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it starts the system
     * request with request code 14 and returns false, so the caller does nothing on this tap and
     * the user must tap again after granting.
     */
    private boolean requestRecordPermission() {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 14);
            return false;
        }
    }

    /**
     * The confirmation is built once and reused; confirming removes the current mic queue item and
     * shows a network-failure toast when the call returns false.
     */
    private void showCloseSingDialog() {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null) {
            return;
        }
        if (stopSingDialog == null) {
            stopSingDialog = new ConfirmDialog(activity);
            stopSingDialog.setContentText(HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_close_sing_tip));
            stopSingDialog.setContentGravity(Gravity.CENTER);
            stopSingDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            stopSingDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), (dialog, which) -> {
                dialog.cancel();
                // 通知MIC下麦
                if (!KRoomJNI.removeMicQueueItem(RoomModuleHub.getMicModule().getCurrentMicId(), 1)) {
                    Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
        stopSingDialog.show();
    }

    private void showSongListDialog() {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null) {
            return;
        }
        // The song list opens only when an activity exists, the microphone is granted and a
        // fragment was supplied through setKRoomSongListFragment.
        if (requestRecordPermission()) {
            if (songListFragment != null) {
                songListFragment.show(activity.getSupportFragmentManager(), "KRoomSongListFragment");
            }
        }
    }

    private void playWaveAnim() {
        // Keeps the wave animation from restarting when the singing state is applied again while
        // it is already running.
        if (singingAnimView.isAnimating()) {
            return;
        }
        singingAnimView.loadAssetSvga("speak_wave_anim_man.svga");
    }

    /**
     * 更新状态视图
     * 0: 默认，显示排麦状态
     * 1: 演唱状态
     * 2: 等待状态
     */
    private void updateStateView(int state) {
        // Each case sets the visibility of all fifteen child views, so the result never depends on
        // the previous state; any other value leaves the views untouched.
        switch (state) {
            case 0:
                contentText.setVisibility(View.VISIBLE);
                chooseSongText.setVisibility(View.VISIBLE);
                seatInfoText.setVisibility(View.GONE);
                songInfoText.setVisibility(View.GONE);
                songTimeText.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                settingImage.setVisibility(View.GONE);
                chooseSongView.setVisibility(View.GONE);
                singerHeadView.setVisibility(View.GONE);
                singerNameText.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                focusText.setVisibility(View.GONE);
                singingHeadView.setVisibility(View.GONE);
                lyricView.setVisibility(View.GONE);
                singingAnimView.setVisibility(View.GONE);
                singingAnimView.stopAnimation();
                break;
            case 1:
                contentText.setVisibility(View.GONE);
                chooseSongText.setVisibility(View.GONE);
                seatInfoText.setVisibility(View.VISIBLE);
                songInfoText.setVisibility(View.VISIBLE);
                songTimeText.setVisibility(View.VISIBLE);
                // Close and settings controls appear only while the local user holds the mic.
                closeImage.setVisibility(RoomModuleHub.getMicModule().isMyMic() ? View.VISIBLE : View.GONE);
                settingImage.setVisibility(RoomModuleHub.getMicModule().isMyMic() ? View.VISIBLE : View.GONE);
                chooseSongView.setVisibility(View.VISIBLE);
                singerHeadView.setVisibility(View.GONE);
                singerNameText.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                focusText.setVisibility(View.GONE);
                singingHeadView.setVisibility(View.VISIBLE);
                lyricView.setVisibility(View.VISIBLE);
                singingAnimView.setVisibility(View.VISIBLE);
                playWaveAnim();
                break;
            case 2:
                contentText.setVisibility(View.GONE);
                chooseSongText.setVisibility(View.GONE);
                seatInfoText.setVisibility(View.VISIBLE);
                songInfoText.setVisibility(View.GONE);
                songTimeText.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                settingImage.setVisibility(View.GONE);
                chooseSongView.setVisibility(View.VISIBLE);
                singerHeadView.setVisibility(View.VISIBLE);
                singerNameText.setVisibility(View.VISIBLE);
                giftNumText.setVisibility(View.VISIBLE);
                // The follow button is hidden when the singer is already followed or is the local
                // user.
                boolean isFollow = RelationManager.getInstance().isFocused(RoomModuleHub.getMicModule().getSingerUid());
                boolean isMe = HSingApplication.getInstance().getUid() == RoomModuleHub.getMicModule().getSingerUid();
                focusText.setVisibility((isFollow || isMe) ? View.GONE : View.VISIBLE);
                singingHeadView.setVisibility(View.GONE);
                lyricView.setVisibility(View.GONE);
                singingAnimView.setVisibility(View.GONE);
                singingAnimView.stopAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Only the dialogs are dropped here; the mic and EventBus listeners stay registered until
     * release.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (applySeatDialog != null) {
            applySeatDialog.dismiss();
            applySeatDialog = null;
        }
        if (stopSingDialog != null) {
            stopSingDialog.dismiss();
            stopSingDialog = null;
        }
    }

    /**
     * The count is shown through TextUtil.formatCount rather than as a raw integer.
     */
    public void setGiftNum(int giftNum) {
        giftNumText.setText(TextUtil.formatCount(giftNum));
    }

    /**
     * A null item is ignored; when the user info lookup returns null, showSinger keeps the
     * previous singer although the lyrics and song label still update.
     */
    public void bindMic(KMicItem micItem) {
        if (micItem == null) {
            return;
        }
        showSinger(RoomRouter.getUserInfo(micItem.getUid()));
        // Show type 1 is used for the local user's own mic and 0 for anyone else's.
        lyricView.setShowType(micItem.isMyMic() ? 1 : 0);
        lyricView.setFrom(1);
        lyricView.loadLyric(micItem);
        String songName = micItem.getSongName();
        String orderedUserName = RoomModuleHub.getMicModule().getOrderUserName();
        // Without an orderer name the label is only the song name; otherwise both fill the
        // formatted string.
        if (TextUtils.isEmpty(orderedUserName)) {
            songInfoText.setText(songName);
        } else {
            songInfoText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.kroom_multi_ktv_song_info_s), songName, orderedUserName));
        }
    }

    public void setCallback(SingerCallback callback) {
        this.callback = callback;
    }

    public void setKRoomSongListFragment(KRoomSongListFragment songListFragment) {
        this.songListFragment = songListFragment;
    }

    /**
     * Call when the panel is discarded: it removes both listener registrations and closes any open
     * dialogs.
     */
    public void release() {
        RoomModuleHub.getMicModule().removeListener(this);
        EventBus.getInstance().unregister(this);
        if (applySeatDialog != null) {
            applySeatDialog.dismiss();
            applySeatDialog = null;
        }
        if (stopSingDialog != null) {
            stopSingDialog.dismiss();
            stopSingDialog = null;
        }
    }

    public void showApplySeatDialog() {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getActivity();
        if (activity == null) {
            return;
        }
        if (applySeatDialog == null) {
            applySeatDialog = new ConfirmDialog(activity);
            applySeatDialog.setContentGravity(Gravity.CENTER);
            applySeatDialog.setTitle(HSingApplication.getResString(R.string.tip));
            applySeatDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.kroom_multi_ktv_apply_seat), (dialog, which) -> {
                dialog.cancel();
                // Applies for a seat directly only when seats are open and one is empty; otherwise
                // it opens the order dialog with arguments 0, -1 and null and then reports that
                // dialog as shown.
                if (RoomModuleHub.getRadioSeatModule().isSeatOpen() && RoomModuleHub.getRadioSeatModule().hasEmptySeat()) {
                    KRoomJNI.applySeat();
                } else {
                    KRoomDialogManager.getInstance().showOrderDialog(0, -1, null);
                    KRoomDialogManager.getInstance().onOrderDialogShown();
                }
            });
            applySeatDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            applySeatDialog.setContentText(HSingApplication.getResString(R.string.kroom_multi_ktv_order_song_tip));
        }
        applySeatDialog.show();
    }

    /**
     * The uid is not checked; any mic start switches the panel to the singing layout.
     */
    @Override
    public void onMicStarted(int uid) {
        updateStateView(1);
    }

    @Override
    public void onMicStopped(int uid) {
        updateStateView(2);
    }

    /**
     * Visibility follows isMultiKtvEnabled, and the content always resets to the idle state
     * whichever branch runs.
     */
    public void refreshView() {
        if (RoomModuleHub.getGiftModule().isMultiKtvEnabled()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        updateStateView(0);
    }

    /**
     * The value the lyric view reports here is forwarded unchanged as the microphone gain.
     */
    @Override
    public void onPosition(int ghost) {
        VoiceEngine.getInstance().setMicGain(ghost);
    }

    @Override
    public void onVolume(float percent) {
        // A fraction is scaled and truncated to an integer: 0.456 becomes 45.
        VoiceEngine.getInstance().setEffectMode((int) (percent * 100));
    }

    @Override
    public long getMillisecond() {
        return positionMillis;
    }

    /**
     * Negative values are ignored, and a position past the total is clamped to it. Identical
     * position and total pairs return early, so the lyric, countdown and fragment update only on
     * change.
     */
    @Override
    public void onProgress(long currentMillis, long totalMillis) {
        if (currentMillis < 0 || totalMillis < 0) {
            return;
        }
        long progress = currentMillis > totalMillis ? totalMillis : currentMillis;
        if (positionMillis == progress && durationMillis == totalMillis) {
            return;
        }
        this.positionMillis = progress;
        this.durationMillis = totalMillis;
        lyricView.updateProgress(progress);
        // Integer division gives whole seconds: a 215000 ms track at 60500 ms leaves 154500 ms,
        // which becomes 154 before being split into two parts joined with a colon.
        long leftDurationS = (totalMillis - progress) / 1000;
        String[] timeSplit = TimeFormatUtil.splitDurationMs(leftDurationS);
        String leftTimeStr = timeSplit[0] + ":" + timeSplit[1];
        songTimeText.setText(leftTimeStr);
        if (songListFragment != null) {
            songListFragment.updateCountdown(progress, totalMillis);
        }
    }

    @Override
    public void onSpeed(float percent) {
        // Uses the same truncating scale as onVolume: 0.5 becomes 50 for the voice effect.
        VoiceEngine.getInstance().setVoiceEffect((int) (percent * 100));
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Only type 6103 is handled, the same type this view passes to focusUser, and arg2 must
        // hold an Integer user id or the cast fails.
        if (msg.type == 6103) {
            int followedUserId = (Integer) msg.arg2;
            // Results for users other than the current singer are ignored; a successful follow
            // keeps the button hidden and a failed one shows it again.
            if (currentSinger != null && currentSinger.getUid() == followedUserId) {
                if (msg.success) {
                    focusText.setVisibility(GONE);
                } else {
                    focusText.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both song buttons, the idle one and the one shown while singing or waiting, share
            // the same permission and role checks.
            case R.id.kroom_multi_ktv_chose_song:
            case R.id.kroom_multi_ktv_setting_chose_song:
                handleChooseSong();
                break;
            // Both head images, waiting and singing, report the same current singer.
            case R.id.kroom_multi_ktv_singer_head_img:
            case R.id.kroom_multi_ktv_singer_head_img_singing:
                if (currentSinger != null) {
                    callback.onSingerClicked(currentSinger);
                }
                break;
            case R.id.kroom_multi_ktv_setting:
                KRoomDialogManager.getInstance().showRedEnvelopeDialog(this);
                break;
            case R.id.kroom_multi_ktv_close:
                // 关闭演唱，下麦
                showCloseSingDialog();
                break;
            case R.id.kroom_multi_ktv_focus: {
                // 关注演唱者
                if (currentSinger != null) {
                    RelationManager.getInstance().focusUser(currentSinger.getUid(), 6103);
                    // The button is hidden before the result arrives; the 6103 event shows it
                    // again if the follow fails.
                    focusText.setVisibility(GONE);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onReset() {
        // Restores the three engine values to 0 gain, effect mode 100 and voice effect 50, the
        // same scales the adjustment callbacks above produce.
        VoiceEngine.getInstance().setMicGain(0);
        VoiceEngine.getInstance().setEffectMode(100);
        VoiceEngine.getInstance().setVoiceEffect(50);
    }

    /**
     * Implemented by the host to react when a singer's head portrait is tapped.
     */
    public interface SingerCallback {
        void onSingerClicked(KRoomUserInfo userInfo);
    }
}
