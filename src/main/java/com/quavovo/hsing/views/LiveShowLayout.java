/*
 * Full-screen live-show panel that either shows the local camera preview and pushes it to an RTMP
 * address, or plays another performer's stream in an IjkVideoView. Public calls such as showMic,
 * startLive, finishShow and e1 only post numbered messages to the handler field, so view changes
 * happen on that handler's thread in the order they were posted. startLive shows the panel and
 * plays a Lottie countdown; the end of the countdown creates the RtmpStreamer and connects it on a
 * separate thread, and streamer errors post stopLive back to the handler. A PlaybackThread with
 * its own Looper is started in onFinishInflate and hands play and stop requests back to the
 * handler as messages 3 and 4.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.valtemex.hsing.R;
import com.seu.magicfilter.widget.MagicCameraView;
import com.seu.magicfilter.widget.a;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.ijk.IjkVideoView;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UserInfoManager;

import app.audio.duet.AudioRecorder;
import media.codec.RtmpStreamer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the listener interfaces so that the camera view, the video player, the streamer and
 * the effect panels all call back into this one object.
 */
public class LiveShowLayout extends RelativeLayout implements a,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, RtmpStreamer.RtmpErrorListener, FaceEffectView.OnFilterSelectListener, BeautyEffectLayout.EffectChangeListener {
    private MagicCameraView cameraView;
    private MagicCameraLayout cameraLayout;
    private LottieAnimationView countdownView;
    /**
     * Push address saved by startCountdown and read by the connect thread once the countdown ends.
     */
    private String rtmpUrl;
    /**
     * Bitmap behind the background drawable; it is recycled only after another drawable or null
     * has replaced it as background, so the view is not left drawing a recycled bitmap.
     */
    private Bitmap backgroundBitmap;
    private AudioRecorder.RecordEndListener rtmpCallback;
    private View topView;
    /**
     * Set when the countdown ends and cleared by disconnectRtmp; both places that touch it from
     * different threads lock this layout, so the connect thread sees either the new client or
     * null.
     */
    private RtmpStreamer rtmpClient = null;
    private KMicItem currentMic;
    /**
     * Last filter applied through onFilterSelected; a selection equal to it is ignored.
     */
    private String filterName = "origin";
    private IjkVideoView videoView;
    private ToggleCallback finishListener;
    /**
     * Carries all view changes: 123 reapplies the saved filter, 124 shows the panel, 125 hides it,
     * 3 plays the URL in msg.obj, 4 hides the video view and 2 resets the video.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 50 ms after e1; reads the saved live filter and falls back to "origin"
                // when none is stored.
                case 123:
                    cameraView.setFilter(SettingsStore.getInstance().getString2("key_filtre_live2", "origin"));
                    break;
                //显示界面
                case 124:
                    setVisibility(View.VISIBLE);
                    // The new drawable is set before the old bitmap is recycled, and the identity
                    // check keeps a bitmap from being recycled when the decoder hands back the
                    // same instance.
                    Bitmap oldBitmap = backgroundBitmap;
                    backgroundBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.bg_record, null);
                    setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
                    if (oldBitmap != null && oldBitmap != backgroundBitmap) {
                        oldBitmap.recycle();
                    }
                    // currentMic must already be set, which showMic does before posting 124; the
                    // local performer gets a fresh camera, anyone else gets the video view.
                    if (currentMic.isMyMic()) {
                        //摄像头显示
                        cameraLayout = new MagicCameraLayout(getContext());
                        cameraView = cameraLayout.mCameraView;
                        cameraView.setType(2);
                        cameraView.d();
                        cameraView.setFilterEvent(LiveShowLayout.this);
                        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // Index 0 places the camera behind the panel's inflated children, such as
                        // the top view and the countdown.
                        addView(cameraLayout, 0, layoutParams);
                        videoView.setVisibility(View.GONE);
                        //启动
                        cameraView.onResume();
                    } else {
                        // Tears down a camera left over from an earlier local show before
                        // switching to remote playback.
                        if(cameraView!=null){
                            //摄像头消失
                            cameraView.g();
                            cameraView.f();
                            removeView(cameraLayout);
                            cameraView = null;
                            cameraLayout = null;
                        }

                        videoView.setVisibility(View.VISIBLE);
                    }
                    // The top view fades in both branches; when it finishes, the listener learns
                    // whether the local camera is in use.
                    fadeOut(currentMic.isMyMic());
                    break;
                //隐藏界面
                case 125:
                    // The countdown is stopped whether or not the panel was visible.
                    countdownView.setVisibility(View.GONE);
                    countdownView.pauseAnimation();
                    // hideLiveShow runs before the visibility is set to GONE, so its isShown check
                    // still sees a visible panel and can play the fade; an already hidden panel
                    // skips both the listener and the teardown.
                    if (getVisibility() == VISIBLE) {
                        if (finishListener != null) {
                            finishListener.onStart2();
                        }
                        hideLiveShow();
                    }
                    setVisibility(GONE);
                    break;
                case 2:
                    if (videoView != null) {
                        videoView.resetVideo();
                    }
                    break;
                // Sent back by PlaybackThread after it has stopped and released the player; the
                // view is then hidden.
                case 4:
                    synchronized (videoView) {
                        if (videoView != null) {
                            videoView.setRender(0);
                            videoView.setVisibility(GONE);
                        }
                    }
                    break;
                // Sent back by PlaybackThread with the URL string in msg.obj; it is ignored while
                // the view is already playing, so repeated requests do not restart a running
                // stream.
                case 3:
                    synchronized (videoView) {
                        if (videoView != null && !videoView.isPlaying()) {
                            videoView.setRender(2);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.setVideoURI(Uri.parse((String) msg.obj));
                            videoView.setOnErrorListener(LiveShowLayout.this);
                            videoView.setOnPreparedListener(LiveShowLayout.this);
                            videoView.start();
                        }
                    }
                    break;
            }
        }
    };
    private KRoomDialogManager roomManager = KRoomDialogManager.getInstance();

    /**
     * Worker with its own Looper: other code posts to its handler, and it either forwards play
     * requests to the layout's handler or releases the player away from that thread. Its handler
     * is null until run has prepared the looper and null again after the loop quits, so anything
     * posting to it needs a null check.
     */
    public static class PlaybackThread extends Thread {
        private Handler callbackHandler;

        private IjkVideoView player;
        public Handler handler;

        /**
         * Must be called before start, because run reads both fields from the worker thread.
         */
        public void bind(Handler callbackHandler, IjkVideoView player) {
            this.callbackHandler = callbackHandler;
            this.player = player;
        }

        @Override
        public void run() {
            super.run();

            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Final release: it drops the listeners so no more callbacks reach the
                        // layout, frees the player and quits the looper, which ends run.
                        case 0:
                            LogUtil.logVerbose("=========LiveShowLayout=======", "ijkview 开始释放");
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
                            LogUtil.logVerbose("=========LiveShowLayout=======", "ijkview 释放完成");
                            break;
                        // Forwards the URL unchanged to the callback handler as message 3, which
                        // starts playback there.
                        case 3:
                            if (callbackHandler != null) {
                                Message.obtain(callbackHandler, 3, msg.obj)
                                        .sendToTarget();
                            }
                            break;
                        // Stops and frees the player here but keeps the reference, then asks the
                        // callback handler to hide the view with message 4.
                        case 4:
                            if (player != null) {
                                player.stopPlayback();
                                player.release(true);
                                player.stopBackgroundPlay();
                                if (callbackHandler != null) {
                                    callbackHandler.sendEmptyMessage(4);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            Looper.loop();
            // Reached only after the looper has quit, which happens in message 0.
            handler = null;
        }
    }

    public PlaybackThread playbackThread;

    public LiveShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades the top view from opaque to transparent over 500 ms and keeps it transparent. The
     * listener receives state when the fade ends, or right away when the panel is not on screen,
     * so it is notified even when no fade can be seen.
     */
    private void fadeOut(final boolean state) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//创建透明度动画对象
        alphaAnimation.setDuration(500);//设置动画持续时长
        alphaAnimation.setFillAfter(true);//动画状态：完成后视图保持在最后一帧
        alphaAnimation.setInterpolator(new LinearInterpolator());//设置插值器
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (finishListener != null) {
                    finishListener.onStateChanged(state);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setVisibility(View.VISIBLE);//设置该视图可见
        if (isShown()) {
            topView.startAnimation(alphaAnimation);
        } else {
            if (finishListener != null) {
                finishListener.onStateChanged(state);
            }
        }
    }

    /**
     * Only stores the push address and the callback; streaming starts from the countdown's end
     * callback set up in onFinishInflate.
     */
    private void startCountdown(String rtmpPush, AudioRecorder.RecordEndListener callback) {
        rtmpUrl = rtmpPush;
        rtmpCallback = callback;
        countdownView.setVisibility(VISIBLE);
        countdownView.playAnimation();
    }

    /**
     * Synchronized on this layout, the same lock the connect thread takes. The client is cleared
     * so that a second call does nothing, and the disconnect result is logged and reported.
     */
    private synchronized void disconnectRtmp() {
        if (rtmpClient != null) {
            String result = rtmpClient.disconnect();
            rtmpClient = null;
            LogUtil.logVerbose("LiveShowLayout", "disconnect : " + result);
            ReportUtil.sendLog("ktv_liveshow_rtmp", result);
        }
    }

    /**
     * Pauses a visible camera, then fades the whole panel out over 500 ms and tears it down when
     * the fade ends, or tears it down at once when the panel is not shown.
     */
    private void hideLiveShow() {
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            cameraView.setVisibility(View.GONE);
            cameraView.onPause();
            cameraView.g();
            cameraView.f();
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//创建透明度动画对象
        alphaAnimation.setDuration(500);//设置动画持续时长
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                if (cameraView != null) {
                    removeView(cameraLayout);
                    cameraView = null;
                    cameraLayout = null;
                }
                // For the local performer the mic item is removed through KMicJNI with argument 2;
                // if that fails, a network toast is shown, currentMic is kept and the background
                // is left in place.
                if (currentMic != null && currentMic.isMyMic()) {
                    if (KMicJNI.removeItem(currentMic.getId(), 2)) {
                        currentMic = null;
                    } else {
                        Toast.makeText(getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                setBackground(null);
                if (backgroundBitmap != null) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The immediate path repeats the teardown from the end of the animation but does not clear
        // the background bitmap.
        if(isShown()){
            startAnimation(alphaAnimation);
        }else{
            setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            if (cameraView != null) {
                removeView(cameraLayout);
                cameraView = null;
                cameraLayout = null;
            }
            if (currentMic != null && currentMic.isMyMic()) {
                if (KMicJNI.removeItem(currentMic.getId(), 2)) {
                    currentMic = null;
                } else {
                    Toast.makeText(getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Only records the mic and posts 124; the panel changes when the handler runs that message.
     */
    public void showMic(KMicItem mic) {
        currentMic = mic;
        handler.sendEmptyMessage(124);//显示界面
    }

    /**
     * Needs cameraView, which exists only after message 124 has handled a local mic; it passes the
     * saved filter and the user's VIP flag.
     */
    public void initCamera() {
        cameraView.h(SettingsStore.getInstance().getString2("key_filtre_live2", "origin"),
                this, this, UserInfoManager.getInstance().getSelfUserInfo().isVip());
    }

    //开始一个视频
    public void startLive(KMicItem myMic, AudioRecorder.RecordEndListener callback) {
        // Posting 124 before the countdown starts lets the handler build the camera first; the end
        // of the countdown reads cameraView to create the streamer.
        showMic(myMic);
        startCountdown(myMic.getPropers().getRtmpPush(), callback);
    }

    //结束一个视频
    public void stopLive() {
        // Disconnects before posting 125, so streaming stops before the panel hides.
        disconnectRtmp();
        finishShow();
    }

    public void resetFilter() {
        if (cameraView != null) {
            cameraView.p();
        }
    }

    //连接遇到错误
    @Override
    public void onErrorCode(int code, boolean showToast) {
        // stopLive is posted rather than called, so its view work runs on the handler's thread;
        // after release has cleared the handler, nothing happens.
        if (handler != null) {
            handler.post(this::stopLive);
        }
    }

    @Override
    public void e1() {
        // Defers reapplying the saved filter to message 123, 50 ms later.
        handler.sendEmptyMessageDelayed(123, 50);
    }

    @Override
    public void onAdjustmentHint(String hint) {
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // DO NOTHING
    }

    @Override
    public void t0() {
    }

    /**
     * A locked filter, where isOpen is false, only shows the VIP tip; an open one is applied once,
     * and picking the current filter again is ignored.
     */
    @Override
    public void onFilterSelected(String filter, boolean isOpen) {
        if (!isOpen) {
            if (roomManager != null) {
                roomManager.showVipFaceEffectTip();
            }
        } else if (!filterName.equals(filter)) {
            filterName = filter;
            cameraView.b(filter);
        }
    }

    public void setOnFinishShowListener(ToggleCallback listener) {
        finishListener = listener;
    }

    public void finishShow() {
        handler.sendEmptyMessage(125);//隐藏界面
    }

    public void setMuted(boolean muted) {
        if (videoView != null) {
            videoView.setMuted(muted);
        }
    }

    /**
     * Drops pending messages and clears the handler, so calls that post to it, such as showMic or
     * finishShow, must not follow release; the background bitmap is recycled after being detached.
     */
    public void release() {
        //停止发送消息
        handler.removeCallbacksAndMessages(null);
        handler = null;

        setBackground(null);
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (cameraView != null) {
            cameraView.f();
            cameraView = null;
        }
        cameraLayout = null;

        roomManager = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = findViewById(R.id.liveshow_ijkView);
        countdownView = findViewById(R.id.kroom_liveshow_countdown);
        countdownView.setRenderMode(RenderMode.HARDWARE);
        countdownView.setAnimation(R.raw.daojishi123);
        countdownView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The streamer takes the camera view created by message 124 and the callback saved
                // by startCountdown.
                rtmpClient = new RtmpStreamer(cameraView, rtmpCallback, 2);

                // Connecting runs on a thread named rtmp that reads rtmpClient under the same lock
                // as disconnectRtmp, so a stop that came first leaves it null and no connection
                // starts.
                Thread rtmpThread = new Thread("rtmp") {
                    @Override
                    public void run() {
                        RtmpStreamer client;
                        synchronized (LiveShowLayout.this) {
                            client = rtmpClient;
                        }
                        if (client != null) {
                            client.connect(rtmpUrl, LiveShowLayout.this, false, false);
                        }
                    }
                };
                rtmpThread.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        topView = findViewById(R.id.kroom_liveshow_top);

        // The worker is bound to the handler and the video view once both exist, and it is started
        // once per inflation.
        playbackThread = new PlaybackThread();
        playbackThread.bind(handler, videoView);
        playbackThread.start();
    }

    /**
     * Works like onFilterSelected: a locked effect shows the VIP tip, otherwise the value goes to
     * the camera.
     */
    @Override
    public void onEffectSelected(int red, boolean isOpen) {
        if (!isOpen) {
            KRoomDialogManager.getInstance().showVipFaceEffectTip();
        } else {
            cameraView.a(red);
        }
    }

    public void stopCamera() {
        if (cameraView != null) {
            cameraView.g();
        }
    }

    /**
     * Resume and pause act only on a camera that is present and visible; hideLiveShow hides the
     * camera first, so a closed show is not resumed.
     */
    public void resumeCamera() {
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            cameraView.onResume();
        }
    }

    public void pauseCamera() {
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            cameraView.onPause();
        }
    }
}
