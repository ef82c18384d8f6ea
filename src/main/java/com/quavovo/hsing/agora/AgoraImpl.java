/*
 * Wraps one shared Agora RtcEngine for a voice room: joining and leaving a channel, mic and remote
 * muting, hold, audio mixing, and rejoining after failures. Engine callbacks in engineEventHandler
 * report to the AgoraCallback given to start2. For listed error and warning codes they schedule
 * rejoins on mainHandler, which runs on the main looper and gives up after three attempts. start2
 * also starts a thread that polls the native playback byte count every 15 ms and forwards progress
 * to the PlaybackEventListener. That thread shares the class lock with setAccompanimentListener
 * and release.
 */
package com.quavovo.hsing.agora;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.NetworkQaReporter;
import com.quavovo.hsing.utils.ReportUtil;

import JNI.pack.RoomRouter;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;

public class AgoraImpl implements Runnable{
    private static AgoraImpl instance = null;

    private final String appId = HSingApplication.getResString(R.string.AGORA_APP_ID);

    private RtcEngine rtcEngine;
    private boolean micMuted;
    /**
     * Both are volatile because the poll thread reads them on every loop to decide whether to keep
     * running.
     */
    private volatile AgoraCallback listener;
    private volatile Thread pollThread;
    private PlaybackEventListener accompanimentListener;

    private String token;
    private String channelName;

    /**
     * Counts rejoin attempts since the last successful join or rejoin. scheduleRejoin gives up
     * once this reaches 3.
     */
    private int joinRetries = 0;
    private Object retryLock = new Object();
    /**
     * Stays true until a join success is reported to a listener, and is passed along as
     * isFirstJoin. leaveChannel sets it back to true.
     */
    private boolean firstJoin = true;
    /**
     * Set when the start of a reconnect is reported, so the listener hears
     * onReconnectStateChanged(false) once per outage. Cleared on join or rejoin success and by
     * leaveChannel.
     */
    private boolean reconnecting = false;

    private boolean remoteMuted;
    private boolean highQuality = false;

    /**
     * Cached role. setClientRole skips the engine when the role is unchanged, and joinChannel
     * reapplies it on every join.
     */
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    /**
     * Set by leaveChannel and cleared by joinChannel. While it is set, every engine callback
     * except onAudioMixingStateChanged returns early.
     */
    private boolean stopped;
    /**
     * While held, the mic is forced muted and mutedBeforeHold holds the state to restore when the
     * hold ends.
     */
    private boolean held;
    private boolean mutedBeforeHold;
    /**
     * Codes already reported since the last joinChannel, so each error or warning code is reported
     * once per join.
     */
    private SparseArray<Boolean> audioErrorFlags;
    private SparseArray<Boolean> warningFlags;
    private NetworkQaReporter statsCollector;

    //告诉手机加载哪些本地库 不然会发生 java.lang.UnsatisfiedLinkError
    //所以再调用我们自己库里的方法的时候需要调用这个
    static {
        System.loadLibrary("apm-encryption");
    }

    public static native void createSoundChanger(int paramInt1, int paramInt2);
    public static native void setPitch(float paramFloat);
    public static native void setReverbType(int paramInt);
    public static native void destroySoundChanger();

    public static native void setVolume(float accompanyVolume, float voiceFrames);

    public static native boolean pushData(byte[] totalFrameBytes, int i1, byte[] play2bytes, int playSize);

    public static native void setHeadsetState(boolean isHeadsetPlugged);
    public static native void releaseBuffer();
    public static native void muteRemote(boolean mute);
    public static native void muteVoice(boolean accompanyOnly);
    public static native void newSongPrepare();
    public static native boolean isNoAccomData();
    public static native void enableListener(boolean enable);
    public static native int getPlayBytesCount();
    public static native void releaseReverb();
    public static native void initReverb(int wetGain, float dryGain, int damping, int roomSize);


    /**
     * Any exception during engine creation or log setup is only printed. If creation itself
     * failed, rtcEngine stays null and the null-checked setters do nothing. The engine log goes to
     * an agora folder on external storage, which is created if absent.
     */
    private AgoraImpl() {
        try {
            rtcEngine = RtcEngine.create(HSingApplication.getInstance(), appId, engineEventHandler);
            File fileDir = new File(Environment.getExternalStorageDirectory() + "/agora");
            if (!fileDir.exists()){
                fileDir.mkdirs();
            }
            rtcEngine.setLogFile(Environment.getExternalStorageDirectory() + "/agora/agora.log");
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioErrorFlags = new SparseArray<>();
        warningFlags = new SparseArray<>();
        statsCollector = new NetworkQaReporter();
    }

    /**
     * Creates the instance lazily and checks again inside the class lock before constructing it.
     */
    public static AgoraImpl getInstance() {
        if (instance == null) {
            synchronized (AgoraImpl.class) {
                if (instance == null) {
                    instance = new AgoraImpl();
                }
            }
        }
        return instance;
    }

    public void setMicMuted(boolean muted) {
        if (held) {
            this.mutedBeforeHold = muted;
            return;
        }
        applyMicMute(muted);
    }

    /**
     * Records the state even without an engine, so joinChannel can apply micMuted later.
     */
    private void applyMicMute(boolean muted) {
        micMuted = muted;
        RtcEngine engine = rtcEngine;
        if (engine != null) {
            engine.muteLocalAudioStream(muted);
        }
    }

    /**
     * Repeated calls with the same value do nothing. Entering a hold saves the current mute state
     * and forces mute. Leaving it passes the saved state to setMicMuted, which applies it now that
     * held is false.
     */
    public void setHeld(boolean held) {
        if (this.held == held) {
            return;
        }
        this.held = held;
        if (held) {
            this.mutedBeforeHold = micMuted;
            applyMicMute(true);
        } else {
            setMicMuted(this.mutedBeforeHold);
        }
    }

    /**
     * Clears the listener under the class lock. The poll loop holds the same lock, so it stops
     * calling the listener once this returns.
     */
    public void release() {
        releaseBuffer();
        synchronized (AgoraImpl.class) {
            accompanimentListener = null;
        }
    }

    /**
     * Stores the token so a later rejoin from mainHandler uses the new one.
     */
    public void renewToken(String token) {
        this.token = token;
        rtcEngine.renewToken(token);
    }

    public void notifyRemoteMute(boolean muted) {
        if (listener != null) {
            listener.onRemoteMuteChanged(muted);
        }
    }

    public void setAccompanimentListener(PlaybackEventListener accompanimentListener) {
        synchronized (AgoraImpl.class) {
            this.accompanimentListener = accompanimentListener;
        }
    }

    public void setRecordingVolume(int originVolume) {
        if (rtcEngine != null) {
            rtcEngine.adjustRecordingSignalVolume(originVolume);

        }
    }

    public void setMixingVolume(int volume) {
        if (rtcEngine != null) {
            rtcEngine.adjustAudioMixingVolume(volume);
        }
    }

    /**
     * Clamps the pitch to -10..10 before passing it on. For example, 14 becomes 10 and -12 becomes
     * -10.
     */
    public void setMixingPitch(int pitch) {
        if (pitch > 10) pitch = 10;
        else if (pitch < -10) pitch = -10;
        if (rtcEngine != null) rtcEngine.setAudioMixingPitch(pitch);
    }

    /**
     * Returns false without touching the engine when the role is unchanged. Otherwise it caches
     * the role, so the next joinChannel applies it even if there was no engine now.
     */
    public boolean setClientRole(int role){
        if (role == clientRole) return false;
        clientRole = role;
        if (rtcEngine != null) rtcEngine.setClientRole(role);
        return true;
    }

    /**
     * Each call starts a new poll thread and makes it the current one. An older thread sees that
     * pollThread has changed and leaves its loop after its next check.
     */
    public void start2(AgoraCallback listener) {
        this.listener = listener;
        Thread thread = new Thread(this, "AgoraImpleThread");
        pollThread = thread;
        thread.start();

    }

    @Override
    public void run() {
        // The loop runs while a listener is set and this thread is the current poll thread, so
        // reset or a newer start2 ends it.
        while (listener!=null && pollThread == Thread.currentThread()){
            synchronized (AgoraImpl.class){
                if(accompanimentListener != null){
                    int totalPlayBytesCount = getPlayBytesCount();
                    // The byte count is divided by 176.4 and truncated. For example, 352800 gives
                    // 2000 and 100 gives 0.
                    final int currentSecond = (int) (totalPlayBytesCount / 176.400);
                    // When the native side reports no accompaniment data, the raw byte count goes
                    // to onNoAccomData instead of the time.
                    if (!isNoAccomData()){
                        accompanimentListener.onPlayTimeCallBack(currentSecond);
                    }else {
                        accompanimentListener.onNoAccomData(totalPlayBytesCount);
                    }
                }
            }
            try {
                // The 15 ms sleep sets the polling rate. An interrupt is only printed and the loop
                // goes on.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public interface AgoraCallback {
        void onChannelJoined(boolean isReconnect, boolean isFirstJoin);

        void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers);

        void onReconnectStateChanged(boolean reconnect);

        void onRemoteMuteChanged(boolean muted);

        void onMixingStarted();

        void onMixingStopped();
    }

    /**
     * Mixes the file once, with loopback and replace both off. It then fixes the mixing volume at
     * 45 and the recording volume at 200, overriding values set earlier through setMixingVolume
     * and setRecordingVolume.
     */
    public void startMixing(String file) {
        if (rtcEngine != null) {
            rtcEngine.startAudioMixing(file, false, false, 1);
            rtcEngine.adjustAudioMixingVolume(45);
            rtcEngine.adjustRecordingSignalVolume(200);
        }
    }

    public void stopMixing() {
        if (rtcEngine != null) {
            rtcEngine.stopAudioMixing();
        }
    }

    /**
     * Dropping the listener also ends the poll loop, and clearing mainHandler cancels any pending
     * rejoin or give-up. The engine stays in the channel.
     */
    public void reset() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        remoteMuted = false;
        micMuted = false;
    }

    /**
     * This getter and getMixingDuration return 0 when there is no engine.
     */
    public int getMixingPosition() {
        if (rtcEngine != null) {
            return rtcEngine.getAudioMixingCurrentPosition();
        }
        return 0;
    }

    public int getMixingDuration() {
        if (rtcEngine != null) {
            return rtcEngine.getAudioMixingDuration();
        }
        return 0;
    }

    public boolean isRemoteMuted() {
        return remoteMuted;
    }

    private final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
            if (stopped) return;
            // Quality samples are recorded only when the matching ReportUtil config flag is
            // non-zero.
            if (ReportUtil.getConfig().radioQa != 0) {
                statsCollector.recordQaSample(uid, quality, delay, lost);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (stopped) return;
            if (listener != null) {
                listener.onChannelJoined(false, firstJoin);
                firstJoin = false;
            }
            // A successful join cancels any pending rejoin or give-up and clears the retry state,
            // so the next failure starts counting from zero.
            mainHandler.removeCallbacksAndMessages(null);
            joinRetries = 0;
            reconnecting = false;
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            // A rejoin is reported with isReconnect true and isFirstJoin false, then clears retry
            // state just like a first join.
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            if (stopped) return;
            if (listener != null) {
                listener.onChannelJoined(true, false);
            }
            mainHandler.removeCallbacksAndMessages(null);
            joinRetries = 0;
            reconnecting = false;
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (stopped) return;
            if (ReportUtil.getConfig().radioVideoQa != 0) {
                statsCollector.recordTxRx(txQuality, rxQuality);
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            if (stopped) return;
            // The SparseArray defaults to false, so the first occurrence of a code since
            // joinChannel is reported and later ones are skipped.
            if (!audioErrorFlags.get(err, false)) {
                audioErrorFlags.put(err, true);
                ReportUtil.reportKeyValue("agora_error_warn", "error", "" + err);
            }
            // Code 109 only calls RoomRouter.getDynamicKey and does not schedule a rejoin.
            if (err ==109){
                RoomRouter.getDynamicKey();
            }
            if (err == 17
                    || err == 102
                    || err == 110) {

                // Under retryLock, the start of a reconnect is reported only on the first failure
                // of an outage, when there are no retries yet and no reconnect is in progress. A
                // rejoin is scheduled either way.
                synchronized (retryLock) {
                    if (listener != null && joinRetries == 0 && !reconnecting) {
                        reconnecting = true;
                        listener.onReconnectStateChanged(false);
                    }
                    scheduleRejoin();
                }
            }

        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            if (stopped) return;
            if (!warningFlags.get(warn, false)) {
                warningFlags.put(warn, true);
                ReportUtil.reportKeyValue("agora_error_warn", "warn", "" + warn);
            }
            // These warning codes take the same reconnect path as the error codes in onError.
            if (warn == 103
                    || warn == 104
                    || warn == 105
                    || warn == 106
                    || warn == 107) {
                synchronized (retryLock) {
                    if (listener != null && joinRetries == 0 && !reconnecting) {
                        reconnecting = true;
                        listener.onReconnectStateChanged(false);
                    }
                    scheduleRejoin();
                }
            }
        }


        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            if (stopped) return;
            // Reports reconnecting once, then replaces any pending rejoin with a 30 s give-up
            // timer. A join or rejoin success cancels that timer.
            if (listener != null && !reconnecting) {
                reconnecting = true;
                listener.onReconnectStateChanged(false);
            }
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.sendEmptyMessageDelayed(0, 30000);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            if (stopped) return;
            if (listener != null) {
                listener.onVolumeIndication(speakers);
            }
        }

        @Override
        public void onAudioMixingStateChanged(int state, int errCode) {
            super.onAudioMixingStateChanged(state, errCode);
            // Only states 710 and 713 are forwarded. This callback does not check stopped.
            switch (state) {
                case 710:
                    if (listener != null) {
                        listener.onMixingStarted();
                    }
                    break;
                case 713:
                    if (listener != null) {
                        listener.onMixingStopped();
                    }
                    break;
            }

        }
    };

    // what 0: reconnecting gave up, what 1: try joining the channel again
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (listener != null) listener.onReconnectStateChanged(true);
            } else if (msg.what == 1) {
                // Each rejoin attempt counts toward the limit of 3 in scheduleRejoin. It reuses
                // the last token, channel and quality stored by joinChannel or renewToken.
                joinRetries++;
                joinChannel(token, channelName, highQuality);
            }
        }
    };

    /**
     * Clears the stop flag, QA stats and reported-code sets, and stores the arguments for rejoins.
     * It then reapplies the profile, the 44100 Hz two-channel frame parameters, the cached role
     * and the mute state before joining as the application uid.
     */
    public void joinChannel(String token, String channelName, boolean highQuality) {
        stopped = false;
        statsCollector.reset();
        this.highQuality = highQuality;
        this.channelName = channelName;
        this.token = token;
        audioErrorFlags.clear();
        warningFlags.clear();
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setRecordingAudioFrameParameters(44100, 2, 2, 1024);
        rtcEngine.setPlaybackAudioFrameParameters(44100, 2, 2, 1024);
        rtcEngine.setClientRole(clientRole);
        rtcEngine.muteLocalAudioStream(micMuted);
        // KRoomHandler's gaming-audio setting takes precedence and picks scenario 5; otherwise
        // scenario 4 is used.
        if (KRoomHandler.getInstance().useChatroomGamingAudio()) {
            rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD_STEREO, 5);
        } else if (this.highQuality) {
            rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD_STEREO, 4);
        } else {
            rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD_STEREO, 4);
        }
        rtcEngine.joinChannel(token, channelName, null, HSingApplication.getInstance().getUid());
        // Volume reports every 200 ms reach the listener through onAudioVolumeIndication.
        rtcEngine.enableAudioVolumeIndication(200, 3, false);
        enableListener(true);
    }

    /**
     * Sets stopped first so late engine callbacks are ignored, and resets firstJoin so the next
     * join reports isFirstJoin true. It cancels pending rejoins before leaving, then releases the
     * AccompanyPlayer instance.
     */
    public void leaveChannel() {
        stopped = true;
        firstJoin = true;
        reconnecting = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        enableListener(false);
        AccompanyPlayer.getInstance().release();
    }

    /**
     * Returns true only when the engine call returns 0. remoteMuted is updated even when the call
     * fails.
     */
    public boolean muteAllRemote(boolean muted) {
        remoteMuted = muted;
        return rtcEngine.muteAllRemoteAudioStreams(muted) == 0;
    }

    /**
     * A rejoin already pending is left alone, so a burst of errors does not push it back. Below 3
     * retries, it clears the handler, which also drops a 30 s give-up timer, and posts a rejoin 10
     * s later. At 3 retries it posts the give-up at once. For example, after three failed rejoins
     * the next error reports onReconnectStateChanged(true).
     */
    private void scheduleRejoin() {
        if (mainHandler.hasMessages(1)) {
            return;
        }
        if (joinRetries < 3) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.sendEmptyMessageDelayed(1, 10000);
        } else {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Maps 0-3 to themselves and 5-9 to 4-8. Index 4 and anything outside 0-9 return 100.
     */
    public static int mapEffectIndex(int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return 8;
        }
        return 100;
    }
}
