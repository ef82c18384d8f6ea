/*
 * Drives the top area of a karaoke room screen. It shows the current singer or an empty-mic
 * prompt, switches between a stack of cover thumbnails and an animated image panel, hosts a live
 * camera preview while the local user sings on video, and plays a remote video stream.
 * onFinishInflate calls initViews, which binds every view field and creates both handlers, so it
 * must run before any other method. onMicChanged is the main entry when the mic holder changes: it
 * closes any camera, resets the panel and rebuilds the singer info. Event-bus messages, clicks and
 * panel callbacks then adjust visibility, and they push volume, speed, position and effect values
 * to the RTMP streamer when the mic is a video mic, or to the audio recorder otherwise.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.seu.magicfilter.widget.MagicCameraView;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.async.PhotoSampler;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.PlayerControl;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.CharmDialogFragment;
import com.quavovo.hsing.ijk.IjkVideoView;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.ShapeBuilder;

import app.audio.decode.AudioConfig;
import app.audio.duet.AudioRecorder.RecordEndListener;
import app.audio.RecordEngine;
import media.codec.RtmpStreamer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The class implements many listener interfaces so that one instance can be handed to the event
 * bus, the video player, the RTMP streamer, the camera view and the effect panels. Each callback
 * therefore works on the shared fields below, chiefly currentMic, rtmpClient and audioRecorder.
 */
public class KRoomTopLayout extends RelativeLayout implements EventBus.EventListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, RtmpStreamer.RtmpErrorListener, PlayerValueListener, com.seu.magicfilter.widget.a, View.OnClickListener, FaceEffectView.OnFilterSelectListener, BeautyEffectLayout.EffectChangeListener, PlayerControl, Animation.AnimationListener, MVEditSoundEffectView.OnEffectSelectedListener {
    private HeadPortraitView infoPortrait;
    private UserNickTextView infoNick;
    private TextView infoAdmireTv;
    private ImageView infoFocusIv;
    private Context context;
    private WrapSVGAImageView singerAnim;
    private ImageView singerAnimStatic;
    private HeadPortraitView singerPortrait;
    private UserNickTextView singerNick;
    private TextView admireTv;
    private ImageView focusIv;
    private ImageView singerBottomIcon;
    private TextView noSingTv;
    private ImageView noSingerIv;
    private View singerInfoLayout;
    private RoundImageView1 picTop;
    private View picBottom;
    private View picMiddle;
    private ImageView photoSwitchIv;
    private ScaleAnimation enterAnimation;
    private ScaleAnimation exitAnimation;
    private PanelSurfaceView panelView;
    private View panelMaskBg;
    private View shadowBottom;
    private ImageView defaultBg;
    /**
     * Started at the end of initViews. Other code can post player work to its messageHandler,
     * which is null until the thread has prepared its Looper.
     */
    public ReleaseThread renderThread;
    private IjkVideoView ijkView;
    private Handler handler;
    private KRoomUserInfo singerInfo;
    private UserInfoCallback subViewClickListener;
    /**
     * Holds the last filter name sent to the camera. onFilterSelected compares against it, so
     * picking the filter that is already active does not call the camera again.
     */
    private String filterName = "origin";
    /**
     * Index of the chosen sound effect. It is loaded from key_kroom_effect in initViews, saved
     * again on every successful selection, and converted with AudioConfig.toEffectMode before it
     * reaches an engine.
     */
    private int effectType = 0;
    public MagicCameraView magicCameraView;
    private MagicCameraLayout cameraContainer;
    private FrameLayout cameraLayout;
    private CharmDialogFragment charmDialog;
    /**
     * Set by setMode. Mode 3 hides all singer UI and makes showCoverImage return early; modes 0, 1
     * and 2 set different thumbnail margins in setSingerInfo.
     */
    private int mode;
    private ConfirmDialog vipDialog;
    /**
     * Null when nobody holds the mic. Its isVideo result decides whether rtmpClient or
     * audioRecorder receives position, volume, speed and effect changes.
     */
    private KMicItem currentMic;
    /**
     * Created in connectRtmp and set to null in disconnectRtmp. The connect thread reads it into a
     * local first, so a disconnect that runs during connect cannot cause a null dereference there.
     */
    private RtmpStreamer rtmpClient;
    private RecordEngine audioRecorder;
    /**
     * Written on the "rtmp" thread: true when connect returns 0.
     */
    private boolean rtmpConnected;
    /**
     * Holds the wall-clock start of the local user's current mic session, or -1 when no session is
     * being timed. onMicChanged reads it and clears it.
     */
    private long micStartTime = -1;

    /**
     * Keeps the context for the Toast in stopMic. No views are bound here; that waits until
     * onFinishInflate.
     */
    public KRoomTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 初始化
     */
    private void initViews() {
        // The saved effect is read first, so that any later call to applyVolumeAndEffect uses it.
        effectType = SettingsStore.getInstance().getInt2("key_kroom_effect", 0);
        // Subscribes to exactly the five event ids that onEvent handles. release unregisters this
        // listener.
        EventBus.getInstance().register(this, 6103, 6104, 102, 6152, 10104);
        charmDialog = new CharmDialogFragment();
        // Scales from 0 to 1 around the view's own bottom-right corner (pivot 1,1 relative to
        // self). Setting this class as the listener lets onAnimationEnd start panel playback once
        // the growth finishes.
        enterAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
        //动画时间
        enterAnimation.setDuration(100);
        // 动画开始，动画结束，动画重复监听
        enterAnimation.setAnimationListener(this);
        // The mirror of the enter animation, shrinking into the same corner. Its end callback
        // stops panel playback.
        exitAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
        exitAnimation.setDuration(100);
        exitAnimation.setAnimationListener(this);

        // The layout is as wide as the screen minus 10dp on each side, and its height is 0.788 of
        // that width. Example: a 1080 px screen at 3x density gives 1080 - 60 = 1020, and 1020 *
        // 0.788 = 803.76 truncates to 803 px.
        int width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2;
        int height = (int) (width * 0.788f);
        getLayoutParams().height = height;
        cameraLayout = findViewById(R.id.camera_layout);
        defaultBg = findViewById(R.id.default_bg);
        applyDefaultBgStyle();

        panelView = findViewById(R.id.surface_view);

        panelMaskBg = findViewById(R.id.panel_mask_bg);
        ijkView = findViewById(R.id.kroom_ijkView);
        singerInfoLayout = findViewById(R.id.singer_info_layout);

        infoPortrait = singerInfoLayout.findViewById(R.id.portrait_iv);
        infoPortrait.setOnClickListener(this);
        infoNick = singerInfoLayout.findViewById(R.id.nick_tv);
        infoAdmireTv = singerInfoLayout.findViewById(R.id.singer_info_admire_tv);
        infoAdmireTv.setOnClickListener(this);
        infoFocusIv = singerInfoLayout.findViewById(R.id.focus_iv);
        infoFocusIv.setOnClickListener(this);

        singerPortrait = (HeadPortraitView) findViewById(R.id.singer_iv);
        singerPortrait.setOnClickListener(this);
        // The portrait shows this drawable while no user is set on it, which is the empty-mic
        // state that setSingerInfo(null) produces.
        singerPortrait.setDefaultHeadResource(R.drawable.empty_singer);

        singerNick = (UserNickTextView) findViewById(R.id.singer_tv);
        admireTv = (TextView) findViewById(R.id.admire_tv);
        admireTv.setOnClickListener(this);
        // A translucent white rounded background, 8dp radius, for the charm counter.
        ShapeBuilder.with(admireTv).setRoundColor(HSingApplication.getAppColor(R.color.pure_white_10), ScreenUtil.dpToPx(8));

        focusIv = (ImageView) findViewById(R.id.focus_iv);
        focusIv.setOnClickListener(this);

        noSingerIv = (ImageView) findViewById(R.id.no_singer_iv);
        noSingTv = (TextView) findViewById(R.id.no_sing_tv);
        noSingTv.setOnClickListener(this);
        // The gradient has only the top-right corner rounded (16.5dp); the other three radii are
        // 0.
        ShapeBuilder.with(noSingTv)
                .setGradient(new int[]{HSingApplication.getAppColor(R.color.zhuti_jianbian_start), HSingApplication.getAppColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT,
                        0, ScreenUtil.dpToPxFloat(16.5f), 0, 0);

        picBottom = findViewById(R.id.pic_bottom);
        ShapeBuilder.with(picBottom)
                .setRoundColor(HSingApplication.getAppColor(R.color.pure_white_20), ScreenUtil.dpToPx(3));
        picMiddle = findViewById(R.id.pic_middle);
        ShapeBuilder.with(picMiddle)
                .setRoundColor(HSingApplication.getAppColor(R.color.pure_white_20), ScreenUtil.dpToPx(3));
        picTop = findViewById(R.id.pic_top);
        // The top thumbnail uses rounded corners of radius 3, which matches the 3dp rounded
        // backgrounds of the two views stacked behind it.
        picTop.setType(1);
        picTop.setBorderRadius(3);
        picTop.setOnClickListener(this);


        singerAnim = (WrapSVGAImageView) findViewById(R.id.singer_anim);
        singerAnimStatic = (ImageView) findViewById(R.id.singer_anim_static);

        photoSwitchIv = (ImageView) findViewById(R.id.photo_switch_iv);
        photoSwitchIv.setOnClickListener(this);

        singerBottomIcon = (ImageView) findViewById(R.id.singer_bottom_icon);

        // Puts the layout into the empty-mic state. mode is still 0 here, so the mode-0 margin
        // rules apply.
        setSingerInfo(null);

        // Hides the thumbnail stack until a cover bitmap arrives through showCoverImage.
        setImages(null);

        shadowBottom = findViewById(R.id.shadow_bottom);


        // This Handler has no explicit Looper, so it binds to the thread that runs initViews (the
        // UI thread during inflation). All view changes posted by other threads land here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 2 resumes the remote video player.
                    case 2:
                        if (ijkView != null) {
                            ijkView.resumePlayback();
                        }
                        break;
                    // Message 3 carries the stream URL as a String in msg.obj. ReleaseThread
                    // forwards it here, so the player is always started on this handler's thread.
                    case 3:
                        if (ijkView != null) {
                            synchronized (ijkView) {
                                // The player is only configured and started when it is not already
                                // playing, so a repeated message does not restart the stream; the
                                // overlays below are shown either way.
                                if (ijkView != null && !ijkView.isPlaying()) {
                                    ijkView.setRender(2);
                                    ijkView.setVisibility(View.VISIBLE);
                                    ijkView.setVideoURI(Uri.parse((String) msg.obj));
                                    ijkView.setOnErrorListener(KRoomTopLayout.this);
                                    ijkView.setOnPreparedListener(KRoomTopLayout.this);
                                    ijkView.start();

                                }

                                if (panelMaskBg != null) {
                                    panelMaskBg.setVisibility(VISIBLE);
                                }
                                if (shadowBottom != null) {
                                    shadowBottom.setVisibility(VISIBLE);
                                }


                            }
                        }
                        break;
                    // Message 4 arrives from ReleaseThread after it has stopped and released the
                    // player, and only hides the player and overlays here.
                    case 4:
                        if (ijkView != null) {
                            synchronized (ijkView) {
                                if (ijkView != null) {
                                    ijkView.setRender(0);
                                    ijkView.setVisibility(View.GONE);
                                }
                                if (panelMaskBg != null) {
                                    panelMaskBg.setVisibility(GONE);
                                }
                                if (shadowBottom != null) {
                                    shadowBottom.setVisibility(GONE);
                                }
                            }
                        }
                        break;
                    // Message 123 reapplies the stored video filter. e1 posts it 50 ms after being
                    // called.
                    case 123:
                        if (magicCameraView != null) {
                            magicCameraView.setFilter(SettingsStore.getInstance().getString2("key_filtre_video2", "origin"));
                        }
                        break;
                    // Message 124 tears down the camera in the same order as onMicChanged: pause,
                    // the two camera calls, then detach the container from cameraLayout so no
                    // stale preview view stays attached.
                    case 124:
                        if (magicCameraView != null) {
                            magicCameraView.onPause();
                            magicCameraView.g();
                            magicCameraView.f();
                            magicCameraView = null;
                            cameraLayout.removeView(cameraContainer);
                            cameraContainer = null;
                        }

                        if (panelMaskBg != null) {
                            panelMaskBg.setVisibility(GONE);
                        }
                        if (shadowBottom != null) {
                            shadowBottom.setVisibility(GONE);
                        }

                        break;
                    // Message 125 is posted by onErrorCode, so the network-error toast is shown on
                    // the handler's thread and not on the streamer's callback thread.
                    case 125:
                        CustomToast.showPlainText(getContext(), HSingApplication.getAppString(R.string.net_error));
                        break;
                }
            }
        };
        // The handler and player are bound before start, so run() already sees them when its loop
        // begins.
        renderThread = new ReleaseThread();
        renderThread.bind(handler, ijkView);
        renderThread.start();
    }

    /**
     * Loads the wave animation asset again on every setSingerInfo call; setSingerInfo then decides
     * whether it is visible and running.
     */
    private void startWaveAnim() {
        String json = "speak_wave_anim_man.svga";
        singerAnim.loadAssetSvga(json);
    }

    /**
     * Resets playback to position 0, speed 1 and volume 1, then reapplies the saved effect. Only
     * the engine that matches the current mic type is touched, and an engine that is null or
     * stopped is skipped. With a video mic the audio recorder is left alone even if one is set.
     */
    private void applyVolumeAndEffect(boolean forceUpdate) {
        if (currentMic != null && currentMic.isVideo()) {
            if (rtmpClient != null && !rtmpClient.isStopped()) {
                rtmpClient.setPosition(0.0f);
                rtmpClient.setSpeed(1.0f);
                rtmpClient.setVolume(1.0f);

                rtmpClient.setEffect(AudioConfig.toEffectMode(effectType));
            }
        } else if (audioRecorder != null && !audioRecorder.isStopped()) {
            audioRecorder.setPosition(0.0f);
            audioRecorder.setSpeed(1.0f);
            audioRecorder.setVolume(1.0f);
            audioRecorder.setEffect(AudioConfig.toEffectMode(effectType));
        }
    }

    public void openEffectPanel() {
        // This instance is passed for both panel arguments, so it handles both callback sets the
        // panel uses.
        KRoomDialogManager.getInstance().showBeautyPanel(this, this);
    }

    /** PlayerControl: the presenter's effect button (change_key) opens the effect panel. */
    @Override
    public void play() {
        openEffectPanel();
    }

    /** PlayerControl: the presenter's stop-show choice takes this singer off the mic. */
    @Override
    public void pause() {
        stopMic();
    }

    /**
     * The dialog is reused only while its host activity is still the dialog manager's current
     * activity; otherwise a new one is built for the new activity. Both buttons send the unchanged
     * effectType back to the manager, because a failed selection never changed it.
     */
    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(KRoomDialogManager.getInstance().getActivity());
        } else if (vipDialog.getHostActivity() != KRoomDialogManager.getInstance().getActivity()) {
            vipDialog = new ConfirmDialog(KRoomDialogManager.getInstance().getActivity());
        }
        vipDialog.setCancelable(false);
        vipDialog.setContent(ResourceHelper.getInstance().getString(R.string.vip_effect_tip));
        vipDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.open_vip), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialogHandle, int id) {
                // The positive button opens the VIP page in the web view activity, then dismisses
                // the dialog and reports the event and the count.
                Intent openVip = new Intent(KRoomDialogManager.getInstance().getActivity(), BaseWebViewActivity.class);
                openVip.putExtra("base_webview_url", UrlConfig.joinVipUrl);
                KRoomDialogManager.getInstance().getActivity().startActivity(openVip);
                KRoomDialogManager.getInstance().setSoundEffect(effectType);
                vipDialog.dismiss();
                ReportUtil.reportEvent("record_audio_effect_openvip", "");
                ReportUtil.reportCount(100088);
            }
        });
        vipDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.open_vip_lastly), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialogHandle, int id) {
                KRoomDialogManager.getInstance().setSoundEffect(effectType);
                vipDialog.dismiss();
            }
        });
        vipDialog.show();
    }

    /**
     * shown=true switches to panel mode: singer info, switch icon and overlays become visible, the
     * thumbnail stack is hidden, and the enter animation runs; panel playback begins only in
     * onAnimationEnd. shown=false reverses this. hide=true skips the exit animation, so nothing
     * stops playback through onAnimationEnd and the caller must stop it, as resetPanel does.
     */
    private void setPanelShown(boolean shown, boolean hide) {
        if (shown) {
            singerInfoLayout.setVisibility(View.VISIBLE);
            picBottom.setVisibility(GONE);
            picMiddle.setVisibility(GONE);
            picTop.setVisibility(GONE);
            photoSwitchIv.setVisibility(VISIBLE);
            shadowBottom.setVisibility(VISIBLE);
            panelMaskBg.setVisibility(VISIBLE);
            panelView.setVisibility(View.VISIBLE);
            panelView.startAnimation(enterAnimation);
        } else {
            singerInfoLayout.setVisibility(GONE);
            picBottom.setVisibility(VISIBLE);
            picMiddle.setVisibility(VISIBLE);
            picTop.setVisibility(VISIBLE);
            photoSwitchIv.setVisibility(GONE);
            shadowBottom.setVisibility(GONE);
            panelMaskBg.setVisibility(GONE);
            panelView.setVisibility(GONE);
            if (!hide) {
                panelView.startAnimation(exitAnimation);
            }
        }
    }

    /**
     * A null bitmap hides all three stacked views. Any other bitmap shows them and puts the image
     * on the top one.
     */
    private void setImages(Bitmap bitmap) {
        if (bitmap == null) {
            picBottom.setVisibility(GONE);
            picMiddle.setVisibility(GONE);
            picTop.setVisibility(GONE);
        } else {
            picBottom.setVisibility(VISIBLE);
            picMiddle.setVisibility(VISIBLE);
            picTop.setVisibility(VISIBLE);
            picTop.setImageBitmap(bitmap);
        }
    }

    /**
     * Stores info for getSingerLocation and the follow click, sets the thumbnail margins for the
     * mode, then sets visibility for one of three states: mode 3, empty mic, or an occupied mic.
     */
    private void setSingerInfo(final KRoomUserInfo info) {
        singerInfo = info;
        startWaveAnim();

        RelativeLayout.LayoutParams params = (LayoutParams) picBottom.getLayoutParams();
        LayoutParams switchParams = (LayoutParams) photoSwitchIv.getLayoutParams();
        if (mode == 0) {
            // In mode 0 the margins depend on the room handler's arguments: op == 1 gives 35dp for
            // the stack and 37dp for the switch icon, anything else gives 9dp and 11dp. The switch
            // icon always sits 2dp above the stack.
            Bundle bundle = KRoomHandler.getInstance().getArguments();
            if (bundle != null && bundle.getInt("op", 0) == 1) {
                params.bottomMargin = ScreenUtil.dpToPx(35);
                switchParams.bottomMargin = ScreenUtil.dpToPx(37);
            } else {
                params.bottomMargin = ScreenUtil.dpToPx(9);
                switchParams.bottomMargin = ScreenUtil.dpToPx(11);
            }
        } else if (mode == 1 || mode == 2) {
            params.bottomMargin = ScreenUtil.dpToPx(27);
            switchParams.bottomMargin = ScreenUtil.dpToPx(29);
        }
        picBottom.requestLayout();
        photoSwitchIv.requestLayout();

        // Mode 3 hides every singer element and stops both the wave animation and the portrait's
        // speaking animation, whatever info holds.
        if (mode == 3) {
            singerAnim.setVisibility(View.GONE);
            singerAnim.stopAnimation();
            singerAnimStatic.setVisibility(View.GONE);
            singerPortrait.stopSpeakAnim();
            singerInfoLayout.setVisibility(GONE);
            noSingerIv.setVisibility(View.GONE);
            singerPortrait.setVisibility(GONE);
            singerNick.setVisibility(GONE);
            admireTv.setVisibility(GONE);
            focusIv.setVisibility(GONE);
            noSingTv.setVisibility(GONE);
            singerBottomIcon.setVisibility(GONE);
        } else {
            // Empty mic: shows the no-singer image, the static placeholder, the "no singer" nick
            // text and the click-to-sing prompt, and resets the counter to 0 while hiding it.
            if (info == null) {
                noSingerIv.setVisibility(View.VISIBLE);
                singerAnim.setVisibility(View.GONE);
                singerAnim.stopAnimation();
                singerAnimStatic.setVisibility(View.VISIBLE);
                singerPortrait.stopSpeakAnim();

                singerPortrait.setUserInfoFromKRoom(null);
                infoPortrait.setUserInfoFromKRoom(null);
                singerNick.setText(HSingApplication.getAppString(R.string.no_sing_tip));
                singerNick.setNobleLevel(false, 0);
                singerNick.setTextColor(HSingApplication.getAppColor(R.color.pure_white));
                noSingTv.setText(HSingApplication.getAppString(R.string.click_to_sing));
                admireTv.setText(String.valueOf(0));
                admireTv.setVisibility(GONE);
                focusIv.setVisibility(GONE);

                singerPortrait.setVisibility(VISIBLE);
                noSingTv.setVisibility(VISIBLE);
                singerNick.setVisibility(VISIBLE);
                singerBottomIcon.setVisibility(VISIBLE);
                singerInfoLayout.setVisibility(GONE);
            } else {
                // Occupied mic: the nick is drawn red for VIP users and white otherwise, on both
                // the large nick and the compact info nick.
                noSingerIv.setVisibility(GONE);
                singerPortrait.setUserInfoFromKRoomWithType(info, 1);
                infoPortrait.setUserInfoFromKRoom(info);
                singerNick.setText(info.getNick());
                infoNick.setText(info.getNick());
                if (info.isVip()) {
                    singerNick.setTextColor(HSingApplication.getAppColor(R.color.red));
                    infoNick.setTextColor(HSingApplication.getAppColor(R.color.red));
                } else {
                    singerNick.setTextColor(HSingApplication.getAppColor(R.color.pure_white));
                    infoNick.setTextColor(HSingApplication.getAppColor(R.color.pure_white));
                }
                // getPropers() is dereferenced without a check, so every user info passed in must
                // carry it.
                singerNick.setNobleLevel(info.getPropers().getIs_noble(), info.getPropers().getNbType());
                infoNick.setNobleLevel(info.getPropers().getIs_noble(), info.getPropers().getNbType());


                noSingTv.setVisibility(GONE);
                // A video mic hides the large portrait, nick, counter and bottom icon, because the
                // compact info layout over the camera takes their place.
                singerPortrait.setVisibility(currentMic != null && currentMic.isVideo() ? GONE : VISIBLE);
                singerNick.setVisibility(currentMic != null && currentMic.isVideo() ? GONE : VISIBLE);
                admireTv.setVisibility(currentMic != null && currentMic.isVideo() ? GONE : VISIBLE);
                singerBottomIcon.setVisibility(currentMic != null && currentMic.isVideo() ? GONE : VISIBLE);

                if (RelationManager.getInstance().isFocused(info.getUid()) || info.getUid() == HSingApplication.getInstance().getUid()) {
                    focusIv.setVisibility(GONE);
                    infoFocusIv.setVisibility(GONE);
                } else {
                    focusIv.setVisibility(GONE);
                    infoFocusIv.setVisibility(GONE);
                }
                singerInfoLayout.setVisibility(currentMic != null && currentMic.isVideo() ? VISIBLE : GONE);
                // Only an audio mic shows the running wave animation and the portrait's speaking
                // animation; a video mic stops both.
                if (currentMic != null && currentMic.isVideo()) {
                    singerAnim.setVisibility(View.GONE);
                    singerAnim.stopAnimation();
                    singerAnimStatic.setVisibility(View.GONE);
                    singerPortrait.stopSpeakAnim();
                } else {
                    singerAnim.setVisibility(View.VISIBLE);
                    singerAnim.startAnimation();
                    singerAnimStatic.setVisibility(View.GONE);
                    singerPortrait.startSpeakAnim();
                }
            }
        }

    }

    public void setVideoMute(boolean mute) {
        // Mutes only the remote video player; the streamer and recorder volumes are not affected.
        if (ijkView != null) {
            ijkView.setMute(mute);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Unregisters from events, stops and frees the image panel, and drops the camera, recorder
        // and click callback. handler is set to null, so closeCamera, e1 and onErrorCode must not
        // be called after this.
        EventBus.getInstance().unregister(this);
        if (panelView != null) {
            panelView.stopPlayback();
            panelView.release();
            panelView = null;
        }
        if (magicCameraView != null) {
            magicCameraView.f();
            magicCameraView = null;
        }
        cameraContainer = null;
        if (singerAnim != null) {
            singerAnim.stopAnimation();
        }
        if (singerPortrait != null) {
            singerPortrait.stopSpeakAnim();
        }
        audioRecorder = null;
        handler = null;
        subViewClickListener = null;
    }

    public void releaseCameraView() {
        if (magicCameraView != null) {
            // Calls only the camera's g() and keeps the reference, unlike the full teardown in
            // message 124.
            magicCameraView.g();
        }
    }

    public void onMicChanged(KMicItem micItem, Song song) {
        // 累计上麦时长，满5分钟上报一次
        if (micStartTime != -1) {
            long useTime = System.currentTimeMillis() - micStartTime;
            micStartTime = -1;
            long sumTime = SettingsStore.getInstance().getLong2("key_in_mic5min", -1);
            if (sumTime != -1) {
                sumTime += useTime;
                if (sumTime >= 5 * 60 * 1000) {
                    ReportUtil.reportFunnel(R.string.se_mci5, R.string.sec_mci5, R.string.fir_mci5);
                    SettingsStore.getInstance().removeKey("key_in_mic5min");
                } else {
                    SettingsStore.getInstance().putLong2("key_in_mic5min", sumTime);
                }
            }
        }
        // currentMic must be set before setSingerInfo runs, because that method reads isVideo from
        // it to choose the layout.
        currentMic = micItem;
        panelMaskBg.setVisibility(GONE);
        shadowBottom.setVisibility(GONE);

        // Any camera from the previous mic holder is torn down before the new state is built.
        if (magicCameraView != null) {
            magicCameraView.onPause();
            magicCameraView.g();
            magicCameraView.f();
            magicCameraView = null;
            cameraLayout.removeView(cameraContainer);
            cameraContainer = null;
        }
        resetPanel();
        if (micItem == null) {
            setSingerInfo(null);
        } else {
            // If no user info is found for the uid, setSingerInfo gets null and shows the
            // empty-mic layout.
            setSingerInfo(RoomRouter.getUserInfo(micItem.getUid()));
            if (micItem.isMyMic()) {
                micStartTime = System.currentTimeMillis();
                if (micItem.isVideo()) {
                    panelMaskBg.setVisibility(VISIBLE);
                    shadowBottom.setVisibility(VISIBLE);
                    // Only the local user's own video mic gets a camera preview. It is inserted at
                    // index 0, so it sits beneath the other children of cameraLayout.
                    cameraContainer = new MagicCameraLayout(getContext());
                    magicCameraView = cameraContainer.mCameraView;
                    magicCameraView.setType(1);
                    magicCameraView.d();
                    magicCameraView.setFilterEvent(this);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    cameraLayout.addView(cameraContainer, 0, lp);

                    magicCameraView.onResume();
                }
                KRoomDialogManager.getInstance().onSelfOnMic();
                if (micItem.isVideo()) {
                    // Resets the streamer to default values and the saved effect; if connectRtmp
                    // has not created the streamer yet, this does nothing.
                    applyVolumeAndEffect(false);
                }
            } else if (!micItem.isVideo() && mode != 3 && micItem.getPropers().getChorus() != 1) {
                // For another user's solo audio mic outside mode 3, starts a PhotoSampler for the
                // singer's uid on the long-task pool. Chorus mics (chorus == 1) and video mics
                // skip it.
                ThreadPoolManager.getInstance().executeLong(new PhotoSampler(micItem.getUid()));
            }
        }
    }

    /**
     * 重启摄像头
     */
    public void resumeCameraView() {
        // The camera resumes only while the preview is visible.
        if (magicCameraView != null && magicCameraView.getVisibility() == VISIBLE)
            magicCameraView.onResume();
    }

    /**
     * 停止摄像头
     */
    public void pauseCameraView() {
        if (magicCameraView != null && magicCameraView.getVisibility() == VISIBLE) {
            magicCameraView.onPause();
        }
    }

    public void closeCamera() {
        // The teardown is posted as message 124, so it runs on the handler's thread even when this
        // is called from another thread.
        handler.sendEmptyMessage(124);
    }

    public void setAdmireCount(String count) {
        // Sets the same text on both the large counter and the compact info counter.
        admireTv.setText(String.valueOf(count));
        infoAdmireTv.setText(String.valueOf(count));
    }

    @Override
    public void switchCamera() {
        if (magicCameraView != null) {
            magicCameraView.p();
        }
    }

    public void applyFilter() {
        // magicCameraView is used without a null check, so this is valid only while a local video
        // mic has a camera preview.
        magicCameraView.h(SettingsStore.getInstance().getString2("key_filtre_video2", "origin"), this, this, UserInfoManager.getInstance().getSelfUserInfo().isVip());
    }

    public void requestSinger() {
        // currentMic must be non-null; it requests the current singer's photos on the long-task
        // pool.
        ThreadPoolManager.getInstance().executeLong(new PhotoSampler(currentMic.getUid()));
    }

    public void connectRtmp(final String url, String url2, int w, RecordEndListener rel, final boolean sing, final boolean video) {
        // The streamer is built on the calling thread, bound to the current camera view and url2.
        // Only the connect call to url runs on the new "rtmp" thread, and rtmpConnected is true
        // when it returns 0.
        rtmpClient = new RtmpStreamer(magicCameraView, url2, w, rel, 1);
        new Thread("rtmp") {
            @Override
            public void run() {
                RtmpStreamer client = rtmpClient;
                if (client != null) {
                    rtmpConnected = client.connect(url, KRoomTopLayout.this, sing, video) == 0;
                }
                LogUtil.logVerbose("KRoomTopLayout", url + " connect : " + rtmpConnected);
            }
        }.start();
    }

    public void stopMic() {
        // Stops the stream when there is no mic item, or when removing the item through KMicJNI
        // succeeds. If the removal fails, a network-failure toast is shown and the stream keeps
        // running.
        if (currentMic == null || KMicJNI.removeItem(currentMic.getId(), 2)) {
            KRoomDialogManager.getInstance().onMicStopped();
            disconnectRtmp();
        } else {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Synchronized so that the disconnect and the clearing of the field happen as one step. The
     * manager is notified even when no streamer existed.
     */
    public synchronized void disconnectRtmp() {
        if (rtmpClient != null) {
            String url = rtmpClient.disconnect();
            rtmpClient = null;
            LogUtil.logVerbose("KRoomTopLayout", "disconnect : " + url);
            ReportUtil.reportLog("ktv_rtmp", url);
        }
        KRoomDialogManager.getInstance().onRtmpDisconnected();
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        ArrayList<String> urls;
        int uid;
        KMicItem onMic;
        final boolean success;
        switch (msg.what) {
            case 6152:
                // A true payload makes the layout INVISIBLE, which keeps its space in the parent;
                // false shows it again.
                setVisibility((boolean) msg.payload ? INVISIBLE : VISIBLE);
                break;
            case 102:
                // Event 102 carries image URLs in data and the uid in extra. It is ignored unless
                // that uid is the user KMicJNI reports on the mic, or in mode 3 while there is no
                // current mic.
                urls = (ArrayList<String>) msg.data;
                uid = (int) msg.extra;
                onMic = KMicJNI.getOnMicItem();
                if (onMic == null || onMic.getUid() != uid) {
                    return;
                }
                if (mode == 3 && currentMic == null)
                    return;
                showCoverImage(urls);
                break;
            case 6103:
                // Event 6103 is the id that the follow click passes to focusUser. It is handled
                // only for the current singer's uid.
                if (!isCurrentMic((int) msg.arg2)) {
                    return;
                }
                success = msg.success;
                // Only a positive result hides the follow icons. The event must carry the uid in
                // arg2.
                if (!success) {
                    break;
                }
                focusIv.setVisibility(GONE);
                infoFocusIv.setVisibility(GONE);
                break;
            case 6104:
                // Event 6104 hides the follow icons for the current singer without checking a
                // result.
                if (!isCurrentMic((int) msg.arg2)) {
                    return;
                }
                focusIv.setVisibility(GONE);
                infoFocusIv.setVisibility(GONE);
                break;
            case 10104:
                // Forwards the local user's current VIP status to the dialog manager.
                KRoomDialogManager.getInstance().onVipChanged(UserInfoManager.getInstance().getSelfUserInfo().isVip());
                break;
        }
    }

    protected boolean isCurrentMic(int uid) {
        // Returns false whenever the mic is empty, so uid events are dropped while nobody sings.
        return currentMic != null && uid == currentMic.getUid();
    }

    public void showCoverImage(ArrayList<String> filePaths) {
        // Mode 3 never shows cover images.
        if (mode == 3) {
            return;
        }

        // On a chorus mic, the covers are skipped when the item reported on the mic has a partner
        // > 0 or a start value of 0. That item is assumed to be non-null here.
        if (currentMic != null && currentMic.getPropers().getChorus() == 1) {
            KMicItem selfItem = KMicJNI.getOnMicItem();
            if (selfItem.getPropers().getPartner() > 0 || selfItem.getPropers().getStart() == 0) {
                return;
            }
        }


        // A null or empty list hides the panel and its mask and stops playback.
        if (filePaths == null || filePaths.size() <= 0) {
            if (panelView != null) {
                panelView.setVisibility(GONE);
                panelView.stopPlayback();
            }
            if (panelMaskBg != null) {
                panelMaskBg.setVisibility(GONE);
            }
        } else {
            // New images go to the panel only while it is not running, so an ongoing playback is
            // not replaced.
            if (panelView != null && !panelView.isRunning()) {
                panelView.setImages(filePaths, false);
            }
            // Only the first URL is looked up in the image loader's disk cache. If no cached file
            // exists, no thumbnail is built.
            File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(filePaths.get(0));
            if (file == null) {
                return;
            }

            try {
                // At 3x density cwidth is 66 px and cheight is 108 px, so ratio is about 1.636.
                int cwidth = ScreenUtil.dpToPx(22), cheight = ScreenUtil.dpToPx(36);
                float ratio = cheight * 1.0f / cwidth;
                Bitmap bitmap = BitmapUtil.decodeResourceWithStreams(null, 0, new FileInputStream(file), new FileInputStream(file));
                if (bitmap != null) {
                    // 按缩略图宽高比截取中间部分
                    try {
                        // Center-crop to the thumbnail aspect before scaling. Example: ratio =
                        // 36dp/22dp ≈ 1.636, so a 440 x 600 px bitmap gives a crop height of
                        // (int)(440 / 1.636) = 268 and a y offset of (600 - 268) / 2 = 166. If the
                        // requested rectangle falls outside the bitmap, createBitmap throws, the
                        // exception is swallowed, and the uncropped bitmap goes on to scaling.
                        bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - (int) (bitmap.getWidth() / ratio)) / 2, bitmap.getWidth(), (int) (bitmap.getWidth() / ratio));
                    } catch (Exception e) {
                    }
                    // The target is cheight wide and cwidth high, that is 36dp by 22dp, which is
                    // the same aspect as the crop. For example, at 3x density this is 108 x 66 px.
                    bitmap = Bitmap.createScaledBitmap(bitmap, cheight, cwidth, true);
                }
                // If decoding returned null, this hides the stack.
                setImages(bitmap);
            } catch (FileNotFoundException e) {
                // A missing file is only logged, and the thumbnail stack keeps its current state.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the screen position of the centre of the large portrait, but only for the stored
     * singer's uid; any other uid gets null. Example: a portrait at (100, 400) that is 120 x 120
     * px returns (160, 460).
     */
    public int[] getSingerLocation(int uId) {
        if (singerInfo != null && singerInfo.getUid() == uId) {
            int[] position = new int[2];
            singerPortrait.getLocationOnScreen(position);
            position[0] += singerPortrait.getWidth() / 2;
            position[1] += singerPortrait.getHeight() / 2;
            return position;
        }
        return null;
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        // Takes no action on player errors and returns false.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
    }

    /**
     * Called by the streamer. It posts message 125 so the toast appears on the handler's thread,
     * then disconnects at once on the calling thread.
     */
    @Override
    public void onErrorCode(int code, boolean reconnect) {
        handler.sendEmptyMessage(125);
        disconnectRtmp();
    }

    @Override
    public void onRecordResume() {
        // Resumes only a recorder that exists and has not stopped.
        if (audioRecorder != null && !audioRecorder.isStopped()) {
            audioRecorder.resume(true);
        }
    }

    public void onPanelClosed() {

    }

    @Override
    public void e1() {
        // The stored filter is applied 50 ms later through message 123, on the handler's thread.
        handler.sendEmptyMessageDelayed(123, 50);
    }

    public void onDownloadEvent(String contant) {

    }

    @Override
    public void onPosition(int value) {
        if (currentMic != null && currentMic.isVideo()) {
            if (rtmpClient != null && !rtmpClient.isStopped()) {
                rtmpClient.setPosition(value);
            }
        } else {
            if (audioRecorder != null && !audioRecorder.isStopped()) {
                audioRecorder.setPosition(value);
            }
        }
    }

    @Override
    public void onVolume(float value) {
        if (currentMic != null && currentMic.isVideo()) {
            if (rtmpClient != null && !rtmpClient.isStopped()) {
                rtmpClient.setVolume(value);
            }
        } else {
            if (audioRecorder != null && !audioRecorder.isStopped()) {
                audioRecorder.setVolume(value);
            }
        }
    }

    @Override
    public long getCurPlayTime() {
        if (currentMic == null) {
            return 0;
        }
        if (currentMic.isVideo()) {
            if (rtmpClient != null) {
                return rtmpClient.getCurrentTime();
            }
        } else {
            if (audioRecorder != null) {
                return audioRecorder.getCurrentTime();
            }
        }
        return 0;
    }

    @Override
    public long getDuration() {
        // currentMic is read without a null check, so this needs an occupied mic. The engine value
        // is multiplied by 1000L as a long; for example, 215 becomes 215000.
        if (currentMic.isVideo()) {
            if (rtmpClient == null) {
                return 0;
            }
            return rtmpClient.getDuration() * 1000L;
        } else {
            if (audioRecorder == null) {
                return 0;
            }
            return audioRecorder.getDuration() * 1000L;
        }
    }

    @Override
    public void onSpeed(float value) {
        if (currentMic != null && currentMic.isVideo()) {
            if (rtmpClient != null && !rtmpClient.isStopped()) {
                rtmpClient.setSpeed(value);
            }
        } else {
            if (audioRecorder != null && !audioRecorder.isStopped()) {
                audioRecorder.setSpeed(value);
            }
        }
    }

    @Override
    public void onReset() {
        // Restores position, speed and volume to their defaults and keeps the saved effect.
        applyVolumeAndEffect(true);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the enter animation finishes, panel playback starts unless it is already running;
        // after the exit animation, playback stops. Both clear the animation so it is not kept on
        // the panel.
        if (animation == enterAnimation) {
            if (panelView != null && !panelView.isRunning()) {
                panelView.startPlayback();
                panelView.clearAnimation();
            }
        } else if (animation == exitAnimation) {
            if (panelView != null) {
                panelView.stopPlayback();
                panelView.clearAnimation();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * A worker thread with its own Looper that performs or forwards player work away from the UI
     * handler. It reaches the player through the same object lock as the UI handler and
     * setIJKVolume.
     */
    public static class ReleaseThread extends Thread {
        private Handler targetHandler;

        public Handler messageHandler;

        private IjkVideoView player;

        public void bind(Handler targetHandler, IjkVideoView player) {
            this.targetHandler = targetHandler;
            this.player = player;
        }

        @Override
        public void run() {
            super.run();
            // The Looper must be prepared before the Handler below is built, because that Handler
            // binds to this thread's Looper.
            Looper.prepare();
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Message 0 detaches the listeners, stops, releases and stops background
                        // play, then quits this Looper, which ends the thread.
                        case 0:
                            LogUtil.logVerbose("=========KroomTopLayout=======", "ijkview 开始释放");
                            if (player != null) {
                                synchronized (player) {
                                    if (player != null) {
                                        player.setOnPreparedListener(null);
                                        player.setOnErrorListener(null);
                                        player.stopPlayback();
                                        player.release(true);
                                        player.stopBackgroundPlay();
                                        player = null;
                                    }
                                    Looper.myLooper().quit();
                                }
                            }
                            LogUtil.logVerbose("=========KroomTopLayout=======", "ijkview 释放完成");
                            break;
                        case 3:
                            // Message 3 forwards msg.obj unchanged to the UI handler, so the
                            // stream actually starts on the UI handler's thread.
                            if (targetHandler != null) {
                                Message.obtain(targetHandler, 3, msg.obj).sendToTarget();
                            }
                            break;
                        case 4:
                            // Message 4 stops and releases the player on this thread, then asks
                            // the UI handler to hide the player views.
                            if (player != null) {
                                player.stopPlayback();
                                player.release(true);
                                player.stopBackgroundPlay();
                                if (targetHandler != null) {
                                    targetHandler.sendEmptyMessage(4);
                                }
                            }
                            break;
                    }
                }
            };
            Looper.loop();
            // Runs once the loop has quit, so callers see null instead of a handler whose Looper
            // is dead.
            messageHandler = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation finishes, so all view binding happens from here.
        super.onFinishInflate();
        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Each click is dispatched by view id. Every case ends with break, so the auto-track call
        // at the bottom runs for each click, including ids not listed here.
        KMicItem onMic;
        switch (view.getId()) {
            case R.id.no_sing_tv:
                ReportUtil.trackClick(view, "K\u623f\u9875\u9762-\u6f14\u5531\u533a\u70b9\u51fb\u53bb\u70b9\u6b4c");
                // subViewClickListener must be set through setSubViewOnClickListener before this
                // prompt can be clicked.
                subViewClickListener.onUserSelected(view.getId(), null);
                break;
            case R.id.portrait_iv:
            case R.id.singer_iv:
                ReportUtil.trackClick(view, "K\u623f\u9875\u9762-\u70b9\u51fb\u6f14\u5531\u4eba\u5934\u50cf");
                // Both portraits open the profile of whoever KMicJNI reports on the mic right now,
                // not of the stored singerInfo.
                onMic = KMicJNI.getOnMicItem();
                if (onMic == null) {
                    break;
                }

                KRoomUserInfo info = RoomRouter.getUserInfo(onMic.getUid());
                if (info == null) {
                    break;
                }

                KRoomDialogManager.getInstance().openUserProfile(info);
                break;
            case R.id.focus_iv:
                if (singerInfo != null) {
                    // Passes 6103 as the result event id; onEvent case 6103 then hides the follow
                    // icons on success.
                    RelationManager.getInstance().focusUser(singerInfo.getUid(), 6103);
                }
                break;
            case R.id.admire_tv:
            case R.id.singer_info_admire_tv:
                ReportUtil.trackClick(view, "K\u623f\u9875\u9762-\u70b9\u51fb\u9b45\u529b\u699c");
                // Returns early while the charm dialog is already added, so a second tap does not
                // show it twice.
                if (charmDialog.isAdded()) {
                    break;
                }
                Bundle bundle = new Bundle();
                List<KMicItem> micItems = KMicJNI.getMicItemList();
                // extra_singer is the current singer's uid only when the mic list is non-empty and
                // currentMic is set; otherwise it is -1. charm_from is 3 in every branch.
                if (micItems == null || micItems.size() == 0) {
                    bundle.putInt("extra_singer", -1);
                    bundle.putInt("charm_from", 3);
                } else {
                    if (currentMic != null) {
                        bundle.putInt("extra_singer", currentMic.getUid());
                        bundle.putInt("charm_from", 3);
                    } else {
                        bundle.putInt("extra_singer", -1);
                        bundle.putInt("charm_from", 3);
                    }
                }
                bundle.putInt("select_tab", 0);
                bundle.putInt("extra_rid", RoomRouter.getRoomInfo().getRoomId());
                AppCompatActivity appCompatActivity = (AppCompatActivity) KRoomDialogManager.getInstance().getActivity();
                if (appCompatActivity != null) {
                    charmDialog.showWithArgs(appCompatActivity.getSupportFragmentManager(), "CharmDialogFragment", bundle);
                }
                break;
            case R.id.photo_switch_iv:
                // The switch icon closes the panel with its exit animation, and tapping the top
                // thumbnail opens the panel again.
                setPanelShown(false, false);
                break;
            case R.id.pic_top:
                setPanelShown(true, false);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onEffectSelected2(int index, boolean success) {
        // A failed selection shows the VIP dialog and leaves effectType as it was. A successful
        // one saves the new index and applies it to the engine for the current mic type.
        if (!success) {
            showVipDialog();
        } else {
            effectType = index;
            SettingsStore.getInstance().putInt2("key_kroom_effect", effectType);
            if (currentMic != null && currentMic.isVideo()) {
                if (rtmpClient != null && !rtmpClient.isStopped()) {
                    rtmpClient.setEffect(AudioConfig.toEffectMode(effectType));
                }
            } else {
                if (audioRecorder != null && !audioRecorder.isStopped()) {
                    audioRecorder.setEffect(AudioConfig.toEffectMode(effectType));
                }
            }
        }
        // Runs in both cases, so after a failure the manager is told the effect that is still
        // active.
        KRoomDialogManager.getInstance().setSoundEffect(effectType);
    }

    @Override
    public void onFilterSelected(String name, boolean success) {
        // A failure only shows the VIP tip. A success calls the camera only for a new name, and
        // needs a camera preview to exist.
        if (!success) {
            KRoomDialogManager.getInstance().showVipTip();
        } else {
            if (!filterName.equals(name)) {
                filterName = name;
                magicCameraView.b(name);
            }
        }
    }

    /**
     * 设置混音
     *
     * @param recorder RecordEngine
     */
    public void setAudioRecoder(RecordEngine recorder) {
        // After the recorder is stored, applyVolumeAndEffect resets its position, speed and volume
        // and applies the saved effect, but only when the current mic is not a video mic.
        audioRecorder = recorder;
        applyVolumeAndEffect(false);
    }

    /**
     * 设置IJK视频音量
     */
    public void setIJKVolume(float volume) {
        if (ijkView != null) {
            // Uses the same lock on the player as message 3 and ReleaseThread, so the volume
            // change does not interleave with a start or a release.
            synchronized (ijkView) {
                if (ijkView != null) {
                    ijkView.setVolume(volume);
                }
            }
        }
    }

    public void setSubViewOnClickListener(UserInfoCallback callback) {
        // Receives the click-to-sing tap through onUserSelected with a null user.
        subViewClickListener = callback;
    }

    @Override
    public void onEffectSelected(int index, boolean success) {
        if (!success) {
            KRoomDialogManager.getInstance().showVipTip();
        } else {
            // The beauty index goes straight to the camera, so this needs an active camera
            // preview.
            magicCameraView.a(index);
        }
    }

    public void resetPanel() {
        // Closes the panel without the exit animation, so playback is stopped here directly.
        // setImages(null) then hides the thumbnail stack that setPanelShown(false, ...) had made
        // visible.
        setPanelShown(false, true);
        setImages(null);
        if (panelView != null) {
            panelView.setVisibility(GONE);
            panelView.stopPlayback();
        }
        if (panelMaskBg != null) {
            panelMaskBg.setVisibility(GONE);
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
        // Modes 0 and 3 show the layout, and modes 1 and 2 make it INVISIBLE while keeping its
        // space; all four reset the singer info for the new mode. Any other value hides the layout
        // with GONE and keeps the current singer info.
        switch (mode) {
            case 0:
            case 3:
                setVisibility(View.VISIBLE);
                setSingerInfo(null);
                break;
            case 1:
            case 2:
                setVisibility(View.INVISIBLE);
                setSingerInfo(null);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    public void applyDefaultBgStyle() {
        // Gives the default background a 30% black fill with 8dp rounded corners.
        int cornerRadius = ScreenUtil.dpToPx(8);
        ShapeBuilder.with(defaultBg)
                .setRoundColor(HSingApplication.getAppColor(R.color.black_30), cornerRadius);
    }
}
