/*
 * Runs the in-room radio live screen: a four-column seat grid, a lyric or background-music area
 * with a countdown, and controls for sound effects, treasure boxes and starting a live show.
 * initViews must run once after inflation and before setKRoom, and setPresenter, setBtLayout and
 * setChatInputLayout must be called before clicks or live-end handling, which use those
 * collaborators without null checks. A selected song reaches playSong on the main thread, which
 * loads lyrics and starts a worker thread that posts a tick every 50 ms. Each tick reads playTime,
 * which the player callback updates, and redraws the countdown and lyrics. Room state lives in the
 * shared KRoomHandler singleton, which setKRoom and handleLiveEnd reset, and release stops the
 * worker and leaves the event bus.
 */
package com.quavovo.hsing.views;

import JNI.pack.KRadioJNI;
import JNI.pack.RoomRouter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.RadioLiveCreateActivity;
import com.quavovo.hsing.adapter.RadioSeatAdapter;
import com.quavovo.hsing.adapter.UserLinkAdapter;
import com.quavovo.hsing.agora.AccompanyPlayer;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.PlayerCallback;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.RadioLiveTag;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UserInfoManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One object serves as click listener, event-bus subscriber, player callback, lyric time source
 * and sound-panel listener, so the lyric drawer, the chat input layout and the effect panel are
 * all handed this same instance.
 */
public class KRoomRadioLiveLayout extends FrameLayout implements View.OnClickListener,
                                                                  EventBus.EventListener,
                                                                  PlayerCallback,
                                                                  LyricView2.TimeSource,
                                                                 PlayerValueListener,
                                                                  MVEditSoundEffectView.OnEffectSelectedListener{
    /**
     * Shown for sung songs and hidden for background music, and it owns the lyricDrawer used
     * below.
     */
    private LyricViewLive lyricView;

    private ImageView changeKeyButton;
    private ImageView closeButton;
    private ImageView startLiveButton;
    private StrokeTextView timeText;
    private RecyclerView seatRecycler;
    private TextView errorToast;
    private TextView bgmText;
    private KroomRadioBtLayout btLayout;
    private RadioCallingView callingView;
    private KRoomDialogManager presenter;
    private View lyricLayout;
    private KRoomRadioChatInputLayout chatInputLayout;
    private RadioSeatAdapter seatAdapter;

    private LyricView2 lyricDrawer;
    /**
     * The worker checks lyricRunning and its own interrupt flag on each loop; stopLyricThread
     * clears the first and sets the second.
     */
    private Thread lyricThread;
    private boolean lyricRunning;
    /**
     * Guards initViews so the bus subscription and listener setup happen only once.
     */
    private boolean initialized;

    /**
     * The countdown treats songTime as the song length and playTime as the last position from
     * onPlayTimeCallBack, both in milliseconds.
     */
    private int songTime;
    private int playTime;

    private UserInfoCallback subViewListener;
    private KRoom kroom;
    private KRoomBannerLayout bannerLayout;
    private TreasureLayout treasureLayout;
    private int treasureType;
    public KRoomRadioLiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout when the user's
     * room_anchor property is not 1.
     */
    private void updateStartButton(){
        KRoomUserInfo userInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
        if(userInfo.getPropers().getRoom_anchor() == 1){
            startLiveButton.setVisibility(View.VISIBLE);
        }else{
            startLiveButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads kroom, so setKRoom must have run before this.
     */
    private void openCreateLive(){
        Intent intent = new Intent(getContext(), RadioLiveCreateActivity.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_rid", kroom.getRid());
        ActivityLauncher.start(getContext(), intent);
    }

    /**
     * These defaults are restored by onReset and overwritten in initViews from saved settings;
     * VoiceEngine.setVolume always takes music first, then voice.
     */
    private float humanVolume = 1.0f;
    private float musicVolume = 1.0f;
    private int effectType = 0;
    private float earVolume = 0f;

    /**
     * playTime is reset first, and updateCountdown ignores 0, so the time text stays as it was
     * until the player reports a position. A null song clears the lyric area and stops the worker;
     * a background-music song shows only its name; any other song loads lyrics, and a non-zero
     * mChorusId also saves the lyric file.
     */
    private void playSong(Song song){
        playTime = 0;
        if(song == null){
            lyricLayout.setVisibility(GONE);
            presenter.dismissReconnect(false);
            stopLyricThread();
        }else{
            if(song.isBgm){
                bgmText.setText(song.songName);
                bgmText.setVisibility(VISIBLE);
                lyricView.setVisibility(GONE);
            }else{
                boolean hasRecord = song.mChorusId != 0;
                lyricDrawer.loadLyricsFromServer(song.getSongId(),
                        hasRecord,
                        LyricView2.DEFAULT_CURRENT_TEXT_SIZE,
                        song.area);
                lyricDrawer.findLineIndex(0L);
                lyricDrawer.setScrollOffset(ScreenUtil.dpToPxWithContext(getContext(), 20));
                lyricDrawer.setDefaultTextSizes();
                if(hasRecord)
                    lyricDrawer.saveLyricFile();
                bgmText.setVisibility(GONE);
                lyricView.setVisibility(VISIBLE);
            }

            // When the handler reports hidden, INVISIBLE keeps the area's space so it can later be
            // shown without a relayout.
            if(KRoomHandler.getInstance().isHidden()){
                lyricLayout.setVisibility(INVISIBLE);
            }else{
                lyricLayout.setVisibility(VISIBLE);
            }
            KRoomHandler.getInstance().setCurrentSong(song);
            this.songTime = (int)song.SongTime;
            // startLyricThread stops any earlier worker first, so changing songs leaves a single
            // thread posting ticks.
            startLyricThread();

        }


    }

    /**
     * The positive button only dismisses the dialog. The dialog is returned so the caller can
     * attach a dismiss listener.
     */
    public ConfirmDialog showTipDialog(int msgResId) {
        ConfirmDialog confirmDialog = new ConfirmDialog(presenter.getActivity());
        String msg = ResourceHelper.getInstance().getString(msgResId);
        confirmDialog.setMessage(msg);
        confirmDialog.setGravity(Gravity.CENTER);
        confirmDialog.init();
        confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int item) {
                handle.dismiss();
            }
        });
        confirmDialog.show();

        return confirmDialog;
    }

    public void showGift(GiftBean giftBean, int giftId, KRoomUserInfo senderInfo, KRoomUserInfo receiverInfo, int giftCount) {
        seatAdapter.showGift(giftBean, giftId, senderInfo, receiverInfo, giftCount);
    }

    /**
     * The guide is shown only to the room owner, and only while the stored flag is still true,
     * which is set to false right after. Its offset adds startLiveButton's height, so the button
     * must already be measured.
     */
    public void showGuideIfNeeded(){
        if(btLayout != null){
            btLayout.refresh();
        }
        if (RoomRouter.getOwnerInfo().getUid() == RoomRouter.getMyUid() && SettingsStore.getInstance().getBoolean2("is_show_guide_radio_live", true)
                && presenter.getActivity() != null) {
            DialogManager.getInstance().show(presenter.getActivity(), Gravity.END | Gravity.BOTTOM, ScreenUtil.dpToPx(36.3f), ScreenUtil.dpToPx(128) + startLiveButton.getHeight(),
                    7, R.string.guide_radio_live);
            SettingsStore.getInstance().putBoolean2("is_show_guide_radio_live", false);
        }
    }

    /**
     * Moves the chat list below the seat grid. A visible lyric area becomes INVISIBLE rather than
     * GONE, so switchToLyricMode can show it again; an area that was not visible becomes GONE and
     * stays hidden.
     */
    public void switchToRadioMode(){
        seatRecycler.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)findViewById(R.id.listview).getLayoutParams();
        // addRule replaces the earlier BELOW anchor, and because the params are changed in place,
        // requestLayout is needed for the move to take effect.
        lp.addRule(RelativeLayout.BELOW, R.id.radio_seat);
        findViewById(R.id.listview).requestLayout();
        chatInputLayout.setRadioMode(true);
        btLayout.setShowGiftMargin(270);

        if(lyricLayout.getVisibility() == VISIBLE){
            lyricLayout.setVisibility(INVISIBLE);
        }else{
            lyricLayout.setVisibility(GONE);
        }
    }
    public void refreshSeat(KRoomUserInfo userInfo, int seatIndex){
        callingView.show(userInfo, seatIndex);
    }


    /**
     * The new worker sets lyricRunning to true itself, after stopLyricThread has cleared it for
     * the old one.
     */
    public void startLyricThread() {
        stopLyricThread();
        lyricThread = new Thread(new Runnable() {
            @Override
            public void run() {
                lyricRunning = true;
                while (lyricRunning && !Thread.currentThread().isInterrupted()) {
                    try {
                        // Ticks go to the main handler because updateCountdown changes views. With
                        // the 50 ms sleep, that is about 20 updates a second.
                        ThreadPoolManager.getInstance().getMainHandler().post(lyricTickTask);
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // After a song change lyricThread already points to the new worker, so an
                        // interrupted old worker must not clear the flag the new one relies on. It
                        // leaves through its restored interrupt flag.
                        if (lyricThread == Thread.currentThread()) {
                            lyricRunning = false;
                        }
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        lyricThread.setName("liveLyricThread");
        lyricThread.start();
    }

    /**
     * One Runnable is reused for every post, so each tick needs no new allocation.
     */
    private Runnable lyricTickTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown((int) getMillisecond());
        }
    };

    /**
     * Does not wait for the worker to end, so a tick already posted to the main thread may still
     * run once.
     */
    public void stopLyricThread() {
        lyricRunning = false;
        if (lyricThread != null) {
            lyricThread.interrupt();
        }
    }

    /**
     * Passing no message runs all the live-end cleanup but shows no dialog.
     */
    public void resetRoom(){
        handleLiveEnd(null);
    }

    @Override
    public void onPlayStarted() {
        presenter.showEffectPanel(this, this, humanVolume, musicVolume, effectType);
    }


    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.eventId){
            case 6902:
                RadioLiveTag tag = (RadioLiveTag) msg.data;
                String title = msg.text;
                KRoomHandler.getInstance().setTopic(title);
                KRadioJNI.createLive(tag.mId, tag.mName, title);
                break;
            case 10104:
                boolean isVip = UserInfoManager.getInstance().getSelfUserInfo().isVip();
                presenter.setPopupVisible(isVip);
                break;

        }
    }

    @Override
    public void onSongSelected(final Song song) {
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                playSong(song);
            }
        });
    }

    @Override
    public void onPosition(int value) {
        earVolume = value;
        VoiceEngine.getInstance().setPitch(earVolume);
    }

    @Override
    public void onVolume(float value) {
        humanVolume = value;
        VoiceEngine.getInstance().setVolume(musicVolume, humanVolume);
        SettingsStore.getInstance().putFloat2("key_radio_humen_vol", humanVolume);
    }

    @Override
    public long getMillisecond() {
        return playTime;
    }

    @Override
    public void onSpeed(float value) {
        musicVolume = value;

        VoiceEngine.getInstance().setVolume(musicVolume, humanVolume);
        SettingsStore.getInstance().putFloat2("key_radio_music_vol", musicVolume);
    }

    @Override
    public void onReset() {
        humanVolume = 1.0f;
        musicVolume = 1.0f;
        effectType = 0;
        earVolume = 0f;
        VoiceEngine.getInstance().setPitch(earVolume);
        VoiceEngine.getInstance().setVolume(musicVolume, humanVolume);
        VoiceEngine.getInstance().setReverbType(AgoraImpl.mapEffectIndex(effectType));
        SettingsStore.getInstance().putFloat2("key_radio_humen_vol", humanVolume);
        SettingsStore.getInstance().putFloat2("key_radio_music_vol", musicVolume);
        SettingsStore.getInstance().putInt2("key_radio_effect", effectType);
    }

    public void addUserToSeat(KRoomUserInfo userInfo){
        seatAdapter.putSeatUser(userInfo);
    }
    /**
     * Only an INVISIBLE lyric area is shown again, so one set to GONE because no song was playing
     * stays hidden.
     */
    public void switchToLyricMode(){
        seatRecycler.setVisibility(GONE);
        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)findViewById(R.id.listview).getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.lyric_layout);
        findViewById(R.id.listview).requestLayout();
        chatInputLayout.setRadioMode(false);
        btLayout.setShowGiftMargin(208.67f);
        if(lyricLayout.getVisibility() == INVISIBLE){
            lyricLayout.setVisibility(VISIBLE);
        }
    }
    public void hideCallingView(){
        callingView.hide();
    }

    /**
     * Empty seats carry uid 0. When the current user holds the mic, tapping any occupied seat
     * opens dialog mode 1, including their own seat, because that check comes first. Otherwise the
     * user's own seat opens mode 2, and other seats go to subViewListener.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_key:
                presenter.showEffectPanel(this, this, humanVolume, musicVolume, effectType);
                break;
            case R.id.item_radio_seat_portrait:
                // the seat tag holds the seated user's uid, 0 for an empty seat
                int seatUid = (Integer) v.getTag();
                if(seatUid == 0){
                    // When the seat map is null, or the user already has a seat, tapping an empty
                    // seat does nothing.
                    if(KRoomHandler.getInstance().getSeatMap() != null && !KRoomHandler.getInstance().getSeatMap().containsKey(RoomRouter.getMyUid())){
                        chatInputLayout.requestSeat();
                    }
                    break;
                }
                KRoomUserInfo seatUser = RoomRouter.getUserInfo(seatUid);
                if(KRoomHandler.getInstance().getMicUser() != null && KRoomHandler.getInstance().getMicUser().getUid() == RoomRouter.getMyUid()){
                    presenter.showSeatUserDialog(1, seatUser, subViewListener);
                    break;
                }
                if(seatUid == RoomRouter.getMyUid()){
                    presenter.showSeatUserDialog(2, seatUser, subViewListener);
                    break;
                }
                subViewListener.onUserSelected(R.id.item_radio_seat_portrait, seatUser);
                break;
            case R.id.kroom_close:
                // Clears the lyric area, stops the accompaniment and refreshes the order panel.
                playSong(null);
                AccompanyPlayer.getInstance().stopPlayback();
                presenter.refreshOrderPanel();
                break;
            case R.id.radio_treasure:
                // The box opens when there is no info, or when index 0 is positive and index 1 is
                // at most 0. If index 1 is positive, it is shown as a wait time; if index 0 is at
                // most 0, the "over" message is shown.
                int []treasureInfo = treasureLayout.getTreasureInfo();
                if(treasureInfo != null){
                    if(treasureInfo[0] > 0){
                        if(treasureInfo[1] <= 0){
                            RoomRouter.openBox();
                        }else{
                            String []strings = TimeFormatUtil.splitDurationMs(treasureInfo[1]);
                            String msg = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.get_treasure_after_time), strings[0] + ":" + strings[1]);
                            CustomToast.showPlainText(getContext(), msg);
                        }
                    }else{
                        CustomToast.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.get_treasure_over));
                    }
                }else{
                    RoomRouter.openBox();
                }

                break;
            case R.id.start_radio_live:
                // Someone else holds the mic, so the tap ends here. The click is tracked here
                // because the return skips the tracking call at the end.
                if(KRoomHandler.getInstance().getMicUser() != null && KRoomHandler.getInstance().getMicUser().getUid() != RoomRouter.getMyUid()){
                    CustomToast.showPlainText(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(R.string.anchor_is_living));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // When the permission is missing, the request (code 10) is all this tap does, and
                // the live is not started.
                int permissionRet = ContextCompat.checkSelfPermission(presenter.getActivity(), Manifest.permission.RECORD_AUDIO);
                if(permissionRet != PackageManager.PERMISSION_GRANTED){
                    String[] permissions = new String[1];
                    permissions[0] = Manifest.permission.RECORD_AUDIO;
                    ActivityCompat.requestPermissions(presenter.getActivity(), permissions, 10);
                }else{
                    KRoomInfo kRoomInfo = RoomRouter.getRoomInfo();
                    // For live type 5, only the room owner goes straight to creation and others
                    // get a confirm dialog; every other type goes straight to creation.
                    if(kRoomInfo.getPropers().getLive_type() == 5){
                        if(kRoomInfo.getOwner() == RoomRouter.getMyUid()){
                            openCreateLive();
                        }else{
                            presenter.showStartRadioConfirm();
                        }
                    }else
                        openCreateLive();
                }

                break;
        }
        // Every other path reaches this call, so each handled click is tracked once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onPlayTimeCallBack(int time) {
        playTime = time;
    }

    @Override
    public void onEffectSelected2(int effectType, boolean isChanged) {
        this.effectType = effectType;
        VoiceEngine.getInstance().setReverbType(AgoraImpl.mapEffectIndex(this.effectType));
        presenter.setRedEnvelopeStatus(effectType);
        SettingsStore.getInstance().putInt2("key_radio_effect", this.effectType);
    }

    public void initViews(){
        if (initialized) {
            return;
        }
        initialized = true;
        // Subscribes to the two event ids handled in onEvent; release unsubscribes.
        EventBus.getInstance().subscribe(this, 6902, 10104);
        callingView = findViewById(R.id.radio_calling_view);

        startLiveButton = findViewById(R.id.start_radio_live);
        startLiveButton.setOnClickListener(this);
        lyricLayout = findViewById(R.id.lyric_layout);
        // Stays hidden until playSong receives a song.
        lyricLayout.setVisibility(View.GONE);

        lyricView = findViewById(R.id.radio_live_lrc);
        lyricDrawer = lyricView.getDrawer();
        lyricDrawer.setTimeSource(this);
        lyricDrawer.setAltLayout(true);
        lyricDrawer.setWordMode(true);
        lyricDrawer.setHighlightColor(-590001);
        bgmText = findViewById(R.id.radio_live_lrc_bgm);

        timeText = findViewById(R.id.kroom_time);
        timeText.setStrokeColor(getResources().getColor(R.color.black_20));
        timeText.setStrokeWidth(ScreenUtil.dpToPx(1.8f));
        closeButton = findViewById(R.id.kroom_close);
        closeButton.setOnClickListener(this);

        changeKeyButton = (ImageView) findViewById(R.id.change_key);
        changeKeyButton.setOnClickListener(this);
        errorToast = (TextView)findViewById(R.id.radio_error_toast);

        seatAdapter = new RadioSeatAdapter(getContext());
        seatAdapter.setClickListener(this);
        seatRecycler = findViewById(R.id.radio_seat);
        // Four columns, so the decoration adds an 11.3 dp top offset from the second row on:
        // position 4, the first of row two, gets the offset, and position 3 does not.
        seatRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        seatRecycler.setAdapter(seatAdapter);
        seatRecycler.setItemAnimator(null);
        seatRecycler.addItemDecoration(new RtlAwareItemDecoration() {
                @Override
                public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if(parent.getChildAdapterPosition(view) > 3){
                        outRect.top = ScreenUtil.dpToPx(11.3f);
                    }
                }
            });

        Bitmap bitmap = BitmapUtil.decodeResource(getResources(), R.drawable.voice_background_kroom, null);
        final View content = findViewById(R.id.kroom_radio_live_content_layout);
        content.setBackground(new BitmapDrawable(getResources(), bitmap));
        // Waits for a pass where this layout has a non-zero height, pins the content view to that
        // height and removes the listener, so the pinning happens once.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getHeight();
                if(height != 0){
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = content.getLayoutParams();
                    params.height = height;
                    content.setLayoutParams(params);
                }

            }
        });
        bannerLayout = findViewById(R.id.banner_layout);
        treasureLayout = findViewById(R.id.radio_treasure);
        treasureLayout.setOnClickListener(this);

        // Only the volumes are pushed to the engine here; the restored effect type is applied to
        // the engine only by onEffectSelected2 or onReset.
        humanVolume = SettingsStore.getInstance().getFloat2("key_radio_humen_vol", 1.0f);
        musicVolume = SettingsStore.getInstance().getFloat2("key_radio_music_vol", 1.0f);
        effectType = SettingsStore.getInstance().getInt2("key_radio_effect", 0);
        VoiceEngine.getInstance().setVolume(musicVolume, humanVolume);
    }

    /**
     * Each view is null-checked, so this can run even when initViews never ran.
     */
    public void release(){
        if(seatAdapter != null){
            seatAdapter.stopAllSpeaking();
        }
        EventBus.getInstance().unsubscribe(this);
        stopLyricThread();
        if(callingView != null){
            hideCallingView();
        }
        if(bannerLayout != null){
            bannerLayout.release();
        }
        if(treasureLayout != null){
            treasureLayout.stop();
        }
    }

    public void setBtLayout(KroomRadioBtLayout btLayout) {
        this.btLayout = btLayout;
    }

    public void setChatInputLayout(KRoomRadioChatInputLayout chatInputLayout) {
        this.chatInputLayout = chatInputLayout;
        // Registers this view as the input layout's player callback.
        chatInputLayout.setAgoraCallback(this);
    }

    public void setErrorToastText(String text){
        errorToast.setText(text);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setErrorToastVisiable(int visiable){
        errorToast.setVisibility(visiable);
    }
    public void setIKRoomSubViewOnClickListener(final UserInfoCallback onIKRoomSubViewOnClickListener) {
        this.subViewListener = onIKRoomSubViewOnClickListener;
    }

    /**
     * Uses errorToast and startLiveButton, so initViews must have run. Resets the shared handler's
     * user, topic and live flag for the new room.
     */
    public void setKRoom(KRoom kRoom){
        kroom = kRoom;
        updateStartButton();
        errorToast.setVisibility(GONE);
        KRoomHandler.getInstance().setCurrentUser(null);
        KRoomHandler.getInstance().setTopic(null);
        KRoomHandler.getInstance().setLiveFlag(true);
    }

    public void setOtherSpeak(IRtcEngineEventHandler.AudioVolumeInfo[] infos){
        seatAdapter.updateVolumes(infos);
    }

    public void setPresenter(KRoomDialogManager presenter) {
        this.presenter = presenter;
    }

    public void setSelfSpeak(boolean speaking){
        seatAdapter.setSpeaking(speaking);
    }

    public void setStartRadioLiveVisiable(int visiable){
        startLiveButton.setVisibility(visiable);
    }

    /**
     * Whether the user is on the mic and who holds it are read at the start, so the dialogs at the
     * end use the state at the moment the live ended. The cleanup then resets shared state, seats
     * and chat input, returns to lyric mode and stops any song.
     */
    public void handleLiveEnd(final Message msg){
        boolean amIMicUser = KRoomHandler.getInstance().getMicUser() != null && KRoomHandler.getInstance().getMicUser().getUid() == RoomRouter.getMyUid();
        final KRoomUserInfo micUser = KRoomHandler.getInstance().getMicUser();
        if(KRoomHandler.getInstance().getSeatMap() != null)
            KRoomHandler.getInstance().getSeatMap().clear();

        KRoomHandler.getInstance().setCurrentUser(null);
        KRoomHandler.getInstance().setTopic(null);
        KRoomHandler.getInstance().setLiveFlag(true);
        KRoomHandler.getInstance().setPendingUser(null);
        btLayout.setTopicText("");
        btLayout.updateSingerInfo(false, 0);
        updateStartButton();

        chatInputLayout.reset();
        // Tells other bus subscribers, with event 6905, that the live was reset.
        EventBus.EventMessage message = new EventBus.EventMessage(6905);
        EventBus.getInstance().post(message);
        // Clears the static linked uid, which all UserLinkAdapter users share.
        UserLinkAdapter.linkedUid = 0;
        chatInputLayout.dismissCallDialogs();
        chatInputLayout.resetMicIcon();
        switchToLyricMode();
        hideCallingView();
        seatAdapter.notifyDataSetChanged();
        chatInputLayout.replaceUsers(new ArrayList<KRoomUserInfo>());
        errorToast.setVisibility(GONE);
        playSong(null);
        // The message's Bundle carries opinfo, time and roomId, and arg1 and arg2 are passed
        // through to the gift dialog.
        if(msg != null){

            final Bundle bundle = (Bundle) msg.obj;
            final KRoomUserInfo opInfo = (KRoomUserInfo)bundle.getSerializable("opinfo");
            final int time = bundle.getInt("time");
            final int roomId = bundle.getInt("roomId");
            //主播下播
          if(amIMicUser){
              // If the mic user ended the live themselves, the gift dialog opens at once.
              // Otherwise a tip dialog comes first, worded by the user's room_anchor property, and
              // the gift dialog opens when it is dismissed.
              if(opInfo.getUid() == RoomRouter.getMyUid()){
                  presenter.showGiftDialog(micUser, time, msg.arg1, msg.arg2);
              }else{
                  ConfirmDialog dialog;
                  KRoomUserInfo info = RoomRouter.getUserInfo(RoomRouter.getMyUid());
                  if(info.getPropers().getRoom_anchor() == 1){//是主播，只是下麦了
                      dialog = showTipDialog(R.string.live_finished_by_owner);
                  }else{
                      dialog = showTipDialog(R.string.live_finished_and_delete_anchor);
                  }
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(DialogInterface dialog) {
                          dialog.dismiss();
                          presenter.showGiftDialog(micUser, time, msg.arg1, msg.arg2);
                      }
                  });
                  dialog.show();
              }
          }//别人下播
          else{
             presenter.showCardDialog(micUser, roomId);
          }
        }

    }
    public void onCreateLiveClick(){
        openCreateLive();
    }

    /**
     * For example, with songTime 200000 and time 50000, 150000 ms remain. That is below 3600000,
     * so splitDurationMs(150) gives the two parts joined as minutes and seconds. At or past the
     * end, "00:00" is shown. A time of 0 leaves the text unchanged.
     */
    public void updateCountdown(int time){
        if(time == 0){
            return;
        }
        int maxTime = songTime;
        if((maxTime - time) > (60 * 60 * 1000)){
            String []info = TimeFormatUtil.splitDurationHms((maxTime - time) / 1000);
            timeText.setText( info[0] + ":" + info[1] + ":" + info[2]);
        }else if((maxTime - time) > 0){
            String []info = TimeFormatUtil.splitDurationMs((maxTime - time) / 1000);
            timeText.setText( info[0] + ":" + info[1] );
        }else{
            timeText.setText("00:00");
        }

        // Redraws the lyrics on each tick so the highlight follows getMillisecond.
        lyricView.invalidate();
    }

    public void onSeatUserChanged(KRoomUserInfo userInfo) {
        seatAdapter.removeSeatUser(userInfo);
    }

    public void refreshSeats() {
        seatAdapter.notifyDataSetChanged();
    }

    public void updateSeatState(int seat, int micropOpen) {
        seatAdapter.updateMicSwitch(seat, micropOpen);
    }
    /**
     * A type of -1 hides the box, keeping its space. Any other type shows it, if needed, and
     * updates it with the type and config id.
     */
    public void setTreasure(int type, int configId){
        treasureType = type;
        if(type == -1){
            treasureLayout.setVisibility(INVISIBLE);
        }else {
            if(treasureLayout.getVisibility() != VISIBLE){
                treasureLayout.setVisibility(VISIBLE);
            }
            treasureLayout.update(type, configId);
        }
    }

    /** The room client's message 44: whether the user uid may speak (1) or not (0), shown on that user's seat. */
    public void updateLevelCounts(int uid, int speakFlag) {
        updateSeatState(uid, speakFlag);
    }
}
