/*
 * Singleton that runs a voice room on QttRtcEngine and mixes locally supplied accompaniment into
 * both what the user hears and what the user sends. Callers push music and voice through
 * mixAccompaniment into accompanimentBuffer. The playback observer pulls those bytes into each
 * playback frame, reports play time, and copies the same bytes into voiceBuffer. The record
 * observer then adds voiceBuffer to each captured frame after gain and reverb. Engine callbacks
 * drive reconnection through mainHandler, which retries a join every 10 seconds up to three times
 * before reporting failure; joinChannel only configures and joins once initEngine has created the
 * engine, and leave sets the released flag that stops the observers and the blocking buffer waits.
 */
package com.quavovo.hsing.agora;

import JNI.pack.AudioJNI;
import JNI.pack.RoomRouter;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtemex.hsing.R;
import com.dorlerex.sdk.channel.ChannelFactory;
import com.dorlerex.sdk.channel.DataObserver;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.score.PcmConverter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.decode.RingBuffer;
import app.rtc.qtt.QttRtcEngine;

/**
 * 语音房间音频引擎封装
 */
public class AgoraAudioEngine {

    /**
     * Null until initEngine succeeds and again after release; most engine calls below are skipped
     * while it is null.
     */
    private QttRtcEngine engine;
    private String channelName;
    private String token;
    /**
     * Passed to onChannelJoined on the first successful join, then cleared; leave sets it back so
     * the next session reports a first join again.
     */
    private boolean firstJoin = true;
    private File logFile;
    /**
     * Number of delayed rejoins already attempted; scheduleRetry stops retrying at 3, and any join
     * or rejoin success resets it.
     */
    private int retryCount = 0;
    /**
     * Makes onReconnectStateChanged(false) fire once per outage; cleared on join, rejoin and
     * leave.
     */
    private boolean reconnecting = false;
    private boolean audioOnly = false;
    /**
     * Kept so joinChannel reapplies the last role on every join, including retries.
     */
    private int clientRole = 2;
    private Object errorLock = new Object();
    private AgoraImpl.AgoraCallback callback;
    /**
     * Handle from AudioJNI.newSoundChanger, used by the pitch calls and freed by releaseNative.
     */
    private long nativeHandle;
    /**
     * Set by leave and cleared by joinChannel; when true, both observers return false and the
     * buffer waits give up.
     */
    private boolean released;
    /**
     * Set on the first frame that finds accompaniment, so the lead-in silence is pushed into
     * voiceBuffer only once until resetBuffers.
     */
    private boolean bufferPrimed = false;
    /**
     * Filled by mixAccompaniment and drained by the playback observer.
     */
    private RingBuffer accompanimentBuffer = new RingBuffer(36000);
    /**
     * Receives a copy of each accompaniment chunk played locally and is drained by the record
     * observer into the outgoing frame.
     */
    private RingBuffer voiceBuffer = new RingBuffer(100000);
    private float recordGain = 1.0f;    //人声增益
    /**
     * When set, accompaniment is left out of the local playback frame but is still queued for the
     * outgoing stream.
     */
    private boolean allRemoteMuted;
    private boolean localMuted;
    /**
     * When set, captured audio is replaced by zeros before reverb and accompaniment are added.
     */
    private boolean silenced;
    /**
     * Gain applied to music in mixAccompaniment; voice always stays at 1.0 there.
     */
    private float mixRatio = 0.3f;
    private boolean deferMute;  //是否要拦截静音
    private boolean mutedBeforeDefer;   //真实的静音状态

    /**
     * Both count bytes: writtenFrames sums musicLen from mixAccompaniment, and playedFrames sums
     * the bytes pulled by the playback observer, capped at writtenFrames.
     */
    private long writtenFrames;
    private long playedFrames;

    /**
     * Guards playTimeListener between the playback observer thread and resetMixState.
     */
    private Object playLock = new Object();
    /**
     * Guards voiceEffect and the native reverb state, so the record observer never applies reverb
     * while it is being changed or freed.
     */
    private Object effectLock = new Object();
    private PlaybackEventListener playTimeListener;
    private float effectLevel;  //变调等级
    private static AgoraAudioEngine instance = null;
    private boolean mixingReady = false;    //onJoinChannelSuccess 回调以后，才能调用AudioMixing
    private int voiceEffect = 100;    //人声效果类型，100为无效果


    private AgoraAudioEngine() {
    }

    /**
     * Creates the single instance lazily, rechecking under the class lock so concurrent first
     * calls build only one.
     */
    public static AgoraAudioEngine getInstance() {
        if (instance == null) {
            synchronized (AgoraAudioEngine.class) {
                if (instance == null) {
                    instance = new AgoraAudioEngine();
                }
            }
        }

        return instance;
    }
    
    /**
     * Rewrites each captured frame of i bytes in place in three stages: gain or silence, optional
     * reverb, then addition of queued accompaniment from voiceBuffer. Once released, it returns
     * false without touching the frame.
     */
    class VoiceRecordObserver implements DataObserver {

        @Override
        public boolean onData(ByteBuffer byteBuffer, int i) {
            if (released) {
                return false;
            }
            // Silence overwrites the whole frame with i zero bytes instead of scaling.
            if (silenced) {
                byteBuffer.clear();
                byteBuffer.put(new byte[i]);
            } else {
                byte[] temp = new byte[i];
                byteBuffer.rewind();
                byteBuffer.get(temp);
                byteBuffer.clear();
                //调节采集音量
                short[] pcmData = PcmConverter.bytesToShorts(temp);
                // Gain is applied in int, so products beyond the short range are kept until the
                // peak is known.
                int[] adjustData = new int[pcmData.length];
                float max = 0f;
                for (int j = 0; j < pcmData.length; j++) {
                    adjustData[j] = pcmData[j];
                    adjustData[j] = (int) (adjustData[j] * recordGain);
                    if (Math.abs(adjustData[j]) > max) {
                        max = Math.abs(adjustData[j]);
                    }
                }

                // If the amplified peak exceeds 32767, the whole frame is scaled down uniformly
                // instead of clipping; for example, gain 2.0 on a peak of 20000 gives 40000, the
                // factor is 32767/40000 ≈ 0.82, and the peak lands at 32767.
                float factor = max > Short.MAX_VALUE ? (Short.MAX_VALUE / max) : 1.0f;
                for(int k = 0; k < adjustData.length; k++) {
                    // Writes back little-endian 16-bit samples, assuming i is even so pcmData has
                    // i/2 entries.
                    temp[k*2] = (byte) ((short) (adjustData[k]*factor) & 0xff);
                    temp[k*2 + 1] = (byte) ((short) (adjustData[k]*factor) >> 8 & 0xff);
                }

                byteBuffer.clear();
                byteBuffer.put(temp);
            }

            // Held while reading voiceEffect and calling applyReverb, so the effect setters and
            // resetVoiceEffect cannot change the native reverb mid-frame.
            synchronized (effectLock) {
                //处理音乐混响
                if (voiceEffect != 100) {
                    byte[] temp = new byte[i];
                    byteBuffer.rewind();
                    byteBuffer.get(temp);
                    byteBuffer.clear();

                    AudioJNI.applyReverb(temp);
                    byteBuffer.put(temp);
                }
            }

            // With no queued accompaniment, the frame is returned as it stands after gain and
            // reverb.
            int voiceLength = voiceBuffer.getAvailable();
            if (voiceLength <= 0) {
                return true;
            }
            byte[] temp = new byte[i];
            byteBuffer.rewind();
            byteBuffer.get(temp);
            byteBuffer.clear();

            int size = i;
            // Pulls at most one frame's worth; a shorter remainder is combined only over its own
            // length, and the rest of the frame stays as captured. The last argument is a sample
            // count, bytes divided by 2.
            if (voiceLength >= size) {
                byte[] accompani = new byte[size];
                if (voiceBuffer.pull(accompani)) {
                    AudioJNI.mixAudioTracks(temp, 1.0f, accompani, 1.0f, temp, 1.0f, size / 2);
                }
            } else {
                byte[] accompani = new byte[voiceLength];
                if (voiceBuffer.pull(accompani)) {
                    AudioJNI.mixAudioTracks(temp, 1.0f, accompani, 1.0f, temp, 1.0f, voiceLength / 2);
                }
            }
            byteBuffer.put(temp);

            return true;
        }
    }

    /**
     * Runs on each playback frame: takes up to i bytes of accompaniment, adds them to what the
     * user hears unless all remote audio is muted, forwards the same bytes to voiceBuffer for the
     * record observer, and reports the play position.
     */
    class AccompanimentObserver implements DataObserver {

        @Override
        public boolean onData(ByteBuffer byteBuffer, int i) {
            if (released) {
                return false;
            }

            byte[] temp = new byte[i];
            byteBuffer.rewind();
            byteBuffer.get(temp);
            byteBuffer.clear();

            int accompLen = accompanimentBuffer.getAvailable();
            if (accompLen > 0) {
                // Before the first accompaniment chunk, 56448 zero bytes are queued in
                // voiceBuffer, so the accompaniment added to captured audio starts that many bytes
                // later than local playback.
                if (!bufferPrimed) {
                    bufferPrimed = true;
                    //处理人声延迟问题
                    if (waitVoiceFrames(56448)) {
                        voiceBuffer.pushData(new byte[56448]);
                    }
                }

                int size = i;
                if (accompLen >= size) {
                    playedFrames += size;
                    byte[] accompani = new byte[size];
                    if (accompanimentBuffer.pull(accompani)) {
                        if (!allRemoteMuted) {
                            AudioJNI.mixAudioTracks(temp, 1.0f, accompani, 1.0f, temp, 1.0f, size / 2);
                        }
                    }
                    // The chunk is queued for the record side after playback use, blocking this
                    // audio thread in 10 ms steps while voiceBuffer is full.
                    if (waitVoiceFrames(size)) {
                        voiceBuffer.pushData(accompani);
                    }
                } else {
                    playedFrames += accompLen;
                    byte[] accompani = new byte[accompLen];
                    if (accompanimentBuffer.pull(accompani)) {
                        if (!allRemoteMuted) {
                            AudioJNI.mixAudioTracks(temp, 1.0f, accompani, 1.0f, temp, 1.0f, accompLen / 2);
                        }
                    }
                    if (waitVoiceFrames(accompLen)) {
                        voiceBuffer.pushData(accompani);
                    }
                }
            }



            // Checked once without the lock and again under playLock, since resetMixState can
            // clear the listener between the two checks.
            if (playTimeListener != null) {
                synchronized (playLock) {
                    if (playTimeListener != null) {
                        if (accompanimentBuffer.getAvailable() > 0) {
                            // Capped so the reported position never passes what has been written.
                            if (playedFrames > writtenFrames) {
                                playedFrames = writtenFrames;
                            }

                            // Converts bytes to milliseconds at 44100 Hz, 2 channels and 2 bytes
                            // per sample, which is 176.4 bytes per ms, so 441000 bytes reports
                            // 2500.
                            playTimeListener.onPlayTimeCallBack((int) (playedFrames / (44100 * 2 * 2 * 0.001)));
                        } else {
                            // Once the buffer is empty, the position snaps to writtenFrames, and
                            // onNoAccomData receives that byte count rather than milliseconds.
                            playedFrames = writtenFrames;
                            playTimeListener.onNoAccomData((int) playedFrames);
                        }
                    }

                }
            }
            byteBuffer.put(temp);

            return true;
        }
    }

    /**
     * Creates the native pitch changer whose handle setEffectLevel and mixAccompaniment use; call
     * it before those, and pair it with releaseNative.
     */
    public void initNative(int channels, int bitRate) {
        nativeHandle = AudioJNI.newSoundChanger(channels, bitRate);
    }

    /**
     * Drops the callback and pending reconnect messages before releasing the engine, then uploads
     * the current session log on a new thread; it does not set released, which leave does.
     */
    public void release() {
        callback = null;
        mainHandler.removeCallbacksAndMessages(null);
        allRemoteMuted = false;
        if (null != engine) {
            engine.release();
            engine = null;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (logFile != null && logFile.exists()) {
                        ReportUtil.reportFileUpload("qttsdk", logFile);
                    }
                }
            }.start();
        }
    }

    public void releaseNative() {
        AudioJNI.releaseSoundChanger(nativeHandle);
    }

    /**
     * Both return 0 while there is no engine.
     */
    public int getMixingPosition() {
        if (engine != null) {
            return engine.getAudioMixingCurrentPosition();
        }

        return 0;
    }

    public int getMixingDuration() {
        if (engine != null) {
            return engine.getAudioMixingDuration();
        }

        return 0;
    }

    /**
     * Creates the per-user log directory and a timestamped qtt log file, points both the channel
     * SDK and the engine at it, then builds the engine with engineHandler. In the background,
     * every other file in that directory whose name contains qtt is uploaded, skipping the file
     * just opened.
     */
    public void initEngine(final AgoraImpl.AgoraCallback callback) {
        this.callback = callback;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/agora/"
                    + HSingApplication.getInstance().getUid());
            if (!file.exists()) {
                file.mkdirs();
            }

            logFile = new File(Environment.getExternalStorageDirectory() + "/agora/"
                    + HSingApplication.getInstance().getUid() + "/" + "qtt" +
                    TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis()) + ".log");
            ChannelFactory.SetLogFile(logFile.getPath());
            engine = new QttRtcEngine(HSingApplication.getInstance(),
                    HSingApplication.getResString(R.string.qtt_appkey), engineHandler);
            engine.setLogFile(logFile.getPath());


            //上传以前的Log
            ThreadPoolManager.getInstance().executeLong(new Runnable() {
                @Override
                public void run() {
                    try {
                        File[] files = new File(Environment.getExternalStorageDirectory() + "/agora/"
                                + HSingApplication.getInstance().getUid()).listFiles();
                        for (File f : files) {
                            if (f.getName().contains("qtt") && !f.getName().equals(logFile.getName())) {
                                ReportUtil.reportFileUpload("qttsdk", f);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any id other than 100 enables reverb in the record observer; the id and native setup change
     * together under effectLock.
     */
    public void setVoiceEffect(int id, float mix, int width, int roomSize) {
        synchronized (effectLock) {
            voiceEffect = id;
            AudioJNI.initReverbEffect(id, mix, width, roomSize);
        }
    }


    public boolean isAllRemoteMuted() {
        return allRemoteMuted;
    }

    public boolean isLocalMuted() {
        return localMuted;
    }

    /**
     * Receives engine callbacks; every handler except the two stats ones returns early after
     * leave.
     */
    private IRtcEngineEventHandler engineHandler = new IRtcEngineEventHandler() {
        // Created lazily with uid and SDK version. logMap holds the current window's stats: key -1
        // is a JSONObject for the local side, and each remote uid maps to a JSONArray, which the
        // casts below depend on.
        private JSONObject logJson;
        private long logTime = System.currentTimeMillis();
        private HashMap<Integer , Object> logMap = new HashMap<>();

        // Leaves a pending rejoin alone. Otherwise, while retryCount is below 3, it replaces any
        // queued message with a rejoin in 10 s; at 3 it sends an immediate failure message. Trace:
        // errors at counts 0, 1 and 2 each schedule a rejoin that bumps the count, and the next
        // error at 3 reports failure.
        private void scheduleRetry() {
            if (mainHandler.hasMessages(1)) {
                return;
            }
            if (retryCount < 3) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.sendEmptyMessageDelayed(1, 10*1000);
            } else {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.sendEmptyMessage(0);
            }

        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            if (released) {
                return;     //已经离开频道
            }

            // These warning codes start the reconnect cycle; only the first one in an outage
            // notifies the callback.
            if (warn == 103 ||
                    warn == 104 ||
                    warn == 105 ||
                    warn == 106 ||
                    warn == 107) {
                // Serializes the warning and error paths, which both read and set reconnecting.
                synchronized (errorLock) {
                    if (callback != null && retryCount == 0 && !reconnecting) {
                        reconnecting = true;
                        callback.onReconnectStateChanged(false);
                    }
                    scheduleRetry();
                }
            }
        }

        @Override
        public void onError(int error) {
            super.onError(error);
            if (released) {
                return;     //已经离开频道
            }
            if (error == 4 ||
                    error == 17 ||
                    error == 102 ||
                    error == 110 ||
                    error == 1018) {
                synchronized (errorLock) {
                    if (callback != null && retryCount == 0 && !reconnecting) {
                        reconnecting = true;
                        callback.onReconnectStateChanged(false);
                    }
                    scheduleRetry();
                }
            } else if (error == 109) {
                // Code 109 only triggers RoomRouter.getDynamicKey, with no retry.
                RoomRouter.getDynamicKey();
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (released) {
                return;     //已经离开频道
            }
            if (callback != null) {
                callback.onChannelJoined(false, firstJoin);
                firstJoin = false;
            }
            // Cancels a pending retry or failure report, including the 30 s timer from
            // onConnectionInterrupted, and enables startMixing.
            mainHandler.removeCallbacksAndMessages(null);
            retryCount = 0;
            reconnecting = false;
            mixingReady = true;
        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            if (released) {
                return;     //已经离开频道
            }
            if (callback != null && !reconnecting) {
                reconnecting = true;
                callback.onReconnectStateChanged(false);
            }
            // Any scheduled retry is dropped; failure is reported after 30 s unless a join or
            // rejoin success cancels it first.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.sendEmptyMessageDelayed(0, 30*1000);
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers,
                                            int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            if (released) {
                return;     //已经离开频道
            }
            // Only a lone entry with uid 0 is adjusted; its volume is forced to 0 when silenced
            // without accompaniment playing, or when locally muted.
            if (speakers.length == 1  && speakers[0].uid == 0) {

                if ((silenced && !AccompanyPlayer.getInstance().isPlaying()) || isLocalMuted()) {
                    speakers[0].volume = 0;
                }
            }

            if (callback != null) {
                callback.onVolumeIndication(speakers);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            if (released) {
                return;     //已经离开频道
            }
            if (callback != null) {
                // Rejoins report true and never count as a first join.
                callback.onChannelJoined(true, false);
            }
            mainHandler.removeCallbacksAndMessages(null);
            retryCount = 0;
            reconnecting = false;
            mixingReady = true;
        }

        // Synchronized on the handler so both stats callbacks cannot flush together. After 60 s,
        // the local entry goes under self and remote entries under receive, keyed uid<id>; then
        // the map and timer reset and both keys are removed, leaving logJson with only uid and
        // version.
        private synchronized void flushStats() {
            JSONObject jsonObject;
            if (System.currentTimeMillis() - logTime >= 60*1000) {
                jsonObject = new JSONObject();
                for (Map.Entry<Integer, Object> entry : logMap.entrySet()) {
                    try {
                        if (entry.getKey() == -1) {
                            logJson.put("self", entry.getValue());
                        } else {
                            jsonObject.put("uid" + entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    logJson.put("receive", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                logMap.clear();
                logTime = System.currentTimeMillis();
                logJson.remove("receive");
                logJson.remove("self");
            }
        }

        // Appends sentBitrate and sentSampleRate to the local entry's rtt and lossrate arrays,
        // creating them on first use.
        @Override
        public void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats) {
            super.onLocalAudioStats(stats);

            if (logJson == null) {
                logJson = new JSONObject();
                try {
                    logJson.put("uid", HSingApplication.getInstance().getUid());
                    logJson.put("version", RtcEngine.getSdkVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            JSONArray rttAry = new JSONArray();
            JSONArray lrAry = new JSONArray();
            JSONObject jsonObject;
            if (!logMap.containsKey(-1)) {
                jsonObject = new JSONObject();
                logMap.put(-1, jsonObject);
            } else {
                jsonObject = (JSONObject) logMap.get(-1);
            }

            try {
                if (jsonObject.has("rtt"))
                    rttAry = jsonObject.getJSONArray("rtt");
                if (jsonObject.has("lossrate"))
                    lrAry = jsonObject.getJSONArray("lossrate");
                rttAry.put(stats.sentBitrate);
                lrAry.put(stats.sentSampleRate);
                jsonObject.put("rtt", rttAry);
                jsonObject.put("lossrate", lrAry);
            } catch (JSONException e) {
                e.printStackTrace();
            }



            if (System.currentTimeMillis() - logTime < 60*1000)
                return;

            flushStats();

        }

        @Override
        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
            super.onRemoteAudioStats(stats);

            if (logJson == null) {
                logJson = new JSONObject();
                try {
                    logJson.put("uid", HSingApplication.getInstance().getUid());
                    logJson.put("version", RtcEngine.getSdkVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            JSONArray remoteAry;
            if (!logMap.containsKey(stats.uid)) {
                remoteAry = new JSONArray();
                logMap.put(stats.uid, remoteAry);
            } else {
                remoteAry = (JSONArray) logMap.get(stats.uid);
            }


            // Each report appends one sample object to that uid's array for the current window.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("jitter", stats.jitterBufferDelay);
                jsonObject.put("curbps", stats.receivedBitrate);
                jsonObject.put("distance", stats.networkTransportDelay);
                jsonObject.put("lossRate", stats.audioLossRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            remoteAry.put(jsonObject);

            if (System.currentTimeMillis() - logTime < 60*1000)
                return;

            flushStats();


        }
    };

    /**
     * Also used by the rejoin message, so it resets mixingReady and released and stores token,
     * channel and mode for later retries. Frames are 1024 samples × 2 channels × 2 bytes = 4096
     * bytes, matching the size given to both observers, and new observer instances are registered
     * on every call.
     */
    public void joinChannel(final String token, final String channelName, boolean audioOnly) {
        AccompanyPlayer.getInstance();
        mixingReady = false;
        released = false;
        this.audioOnly = audioOnly;
        this.channelName = channelName;
        this.token = token;

        if (null != engine) {

            engine.setChannelProfile(1);

            final int SAMPLE_RATE = 44100;
            final int SAMPLE_CHANNEL_CONFIG = 2;
            final int BYTES_PER_SAMPLE = 2;
            final int SAMPLES_PER_CALL = 1024;

            engine.setRecordingAudioFrameParameters(SAMPLE_RATE, SAMPLE_CHANNEL_CONFIG,
                    BYTES_PER_SAMPLE, SAMPLES_PER_CALL);
            engine.setPlaybackAudioFrameParameters(SAMPLE_RATE, SAMPLE_CHANNEL_CONFIG,
                    BYTES_PER_SAMPLE, SAMPLES_PER_CALL);
            // Reapplies the stored role and mute state, so a retry keeps the user's settings.
            engine.setClientRole(clientRole);
            engine.muteLocalAudioStream(localMuted);
            engine.getChannelEngine().setRecordDataObserver(new VoiceRecordObserver(), 44100, 2, 4096);
            engine.getChannelEngine().setPlaybackDataObserver(new AccompanimentObserver(), 44100, 2, 4096);
            engine.setAudioProfile(3, 4);
            engine.joinChannel(token, channelName, null, HSingApplication.getInstance().getUid());
            // Volume reports every 200 ms feed onAudioVolumeIndication.
            engine.enableAudioVolumeIndication(200, 3, false);

        }
    }

    /**
     * Sets released first, so the observers stop and any mixAccompaniment wait returns false, then
     * clears reconnect state and leaves.
     */
    public void leave() {
        mixingReady = false;
        released = true;
        firstJoin = true;
        reconnecting = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (null != engine) {
            engine.leaveChannel();
        }
        AccompanyPlayer.getInstance().release();
    }

    public boolean muteAllRemoteAudio(boolean mute) {
        // Stores the flag even when the engine call fails or there is no engine; the method
        // returns true only when the engine returns 0.
        allRemoteMuted = mute;
        return engine != null && engine.muteAllRemoteAudioStreams(mute)
                == 0;
    }

    public void setLocalMute(boolean mute) {
        // While deferred, only the remembered state changes, and the stream stays muted.
        if (deferMute) {
            mutedBeforeDefer = mute;
        } else {
            applyLocalMute(mute);
        }
    }

    private void applyLocalMute(boolean mute) {
        localMuted = mute;
        if (null != engine) {
            engine.muteLocalAudioStream(mute);
        }
    }

    /**
     * Drains both buffers and zeros the counters; clearing bufferPrimed makes the next
     * accompaniment queue the lead-in silence again.
     */
    public void resetBuffers() {
        playedFrames = 0;
        writtenFrames = 0;
        accompanimentBuffer.skip(accompanimentBuffer.getAvailable());
        voiceBuffer.skip(voiceBuffer.getAvailable());
        bufferPrimed = false;
    }

    /**
     * Example: while unmuted, turning defer on mutes and remembers false; a setLocalMute(true)
     * meanwhile only records true; turning defer off then applies true. Repeated calls with the
     * same value do nothing.
     */
    public void setDeferMute(boolean deferred) {
        if (deferMute == deferred) {
            return;
        }
        deferMute = deferred;
        if (deferMute) {
            mutedBeforeDefer = localMuted;
            applyLocalMute(true);
        } else {
            setLocalMute(mutedBeforeDefer);
        }
    }

    /**
     * Blocks the caller until accompanimentBuffer has room, returning false if leave happens
     * meanwhile. writtenFrames grows by musicLen in every branch. With no music, voice bytes are
     * queued as they are; with no voice, music is optionally pitch-shifted, then scaled by
     * mixRatio.
     */
    public boolean mixAccompaniment(byte[] musicData, int musicLen, byte[] voiceData, int voiceLen) {
        writtenFrames += musicLen;
        if (musicData == null) {
            if (!waitAccompanimentFrames(voiceLen)) {
                return false;
            }
            return accompanimentBuffer.pushRange(voiceData, 0, voiceLen);
        } else if (voiceData == null) {
            byte[] out = new byte[musicData.length];
            // The pitch changer writes into out, and its result becomes musicLen, so the queued
            // length can differ from the input.
            if (effectLevel != 0) {
                musicLen = AudioJNI.processSoundChange(musicData,
                        musicLen, out, nativeHandle);
                musicData = out;
            }
            normalizeAndScale(musicData, mixRatio);
            if (!waitAccompanimentFrames(musicLen)) {
                return false;
            }
            return accompanimentBuffer.pushRange(musicData, 0, musicLen);
        } else {
            byte[] temp = new byte[musicData.length];
            if (effectLevel != 0) {
                musicLen = AudioJNI.processSoundChange(musicData,
                        musicLen, temp, nativeHandle);
                musicData = temp;
            }
            int length;
            // The shorter input is zero-padded to the longer length; for example, musicLen 4096
            // and voiceLen 3000 pad voice to 4096 and mix 2048 samples.
            if (musicLen > voiceLen) {
                byte[] adjustedVoice = new byte[musicLen];
                System.arraycopy(voiceData, 0, adjustedVoice, 0, voiceLen);
                voiceData = adjustedVoice;
                length = musicLen;
            } else if (musicLen < voiceLen){
                byte[] adjustedMusic = new byte[voiceLen];
                System.arraycopy(musicData, 0, adjustedMusic, 0, musicLen);
                musicData = adjustedMusic;
                length = voiceLen;
            } else {
                length = musicLen;
            }
            byte[] out = new byte[length];

            // Music at mixRatio and voice at 1.0 are combined into a fresh out array.
            AudioJNI.mixAudioTracks(musicData, mixRatio, voiceData,
                    1.0f, out, 1.0f, length / 2);
            if (!waitAccompanimentFrames(length)) {
                return false;
            }
            return accompanimentBuffer.pushRange(out, 0, length);
        }
    }

    /**
     * Polls every 10 ms until free space is strictly greater than required, so a chunk that
     * exactly fills the free space still waits; it returns false as soon as released is set.
     */
    private boolean waitAccompanimentFrames(int required) {
        while (accompanimentBuffer.getFreeSpace() <= required) {
            if (released) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return !released;
    }

    /**
     * Same wait on voiceBuffer, run on the playback observer's thread.
     */
    private boolean waitVoiceFrames(int required) {
        while (voiceBuffer.getFreeSpace() <= required) {
            if (released) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return !released;
    }

    /**
     * Unlike resetBuffers, it keeps the counters and bufferPrimed, but it detaches the play-time
     * listener under playLock.
     */
    public void resetMixState() {
        accompanimentBuffer.skip(accompanimentBuffer.getAvailable());
        voiceBuffer.skip(voiceBuffer.getAvailable());
        synchronized (playLock){
            playTimeListener = null;
        }
    }

    /**
     * Setting 100 turns reverb off in the record observer before the native state is freed, both
     * under effectLock.
     */
    public void resetVoiceEffect() {
        synchronized (effectLock) {
            voiceEffect = 100;
            AudioJNI.freeReverb();
        }
    }

    public void notifyMute(boolean mute) {
        if (callback != null) {
            callback.onRemoteMuteChanged(mute);
        }
    }

    /**
     * Not locked; the playback observer rechecks the field under playLock.
     */
    public void setPlayTimeListener(PlaybackEventListener playTimeListener) {
        this.playTimeListener = playTimeListener;
    }

    public void setRecordingVolume(int volume) {
        if (null != engine) {
            engine.adjustRecordingSignalVolume(volume);
        }
    }

    public void setMixingVolume(int volume) {
        if (null != engine) {
            engine.adjustAudioMixingVolume(volume);
        }
    }

    public void setMixingPitch(int level) {
        // Clamps to -10..10, so 15 becomes 10.
        if (level > 10) {
            level = 10;
        } else if (level < -10) {
            level = -10;
        }
        if (null != engine) {
            engine.setAudioMixingPitch(level);
        }
    }

    public void setEffectLevel(float effectLevel) {
        // Any non-zero level makes mixAccompaniment route music through processSoundChange.
        this.effectLevel = effectLevel;
        AudioJNI.applyPitch(effectLevel, nativeHandle);
    }

    public void setVoiceEffectType(int id) {
        synchronized (effectLock) {
            voiceEffect = id;
            AudioJNI.applyReverbType(id);
        }
    }

    /**
     * Returns true only when the role changes; the value is stored even without an engine and
     * applied on the next join.
     */
    public boolean setClientRole(int role) {
        if (role != clientRole) {
            clientRole = role;
            if (null != engine) {
                engine.setClientRole(role);
            }
            return true;
        }
        return false;
    }

    public void setMixRatio(float ratio, float gain) {
        // ratio scales music in mixAccompaniment; gain scales captured voice in the record
        // observer.
        mixRatio = ratio;
        recordGain = gain;
    }

    public boolean startMixing(String url) {
        // Refused until a join or rejoin callback sets mixingReady; after starting, mixing volume
        // is set to 45 and recording volume to 200.
        if (null != engine && mixingReady) {
            engine.startAudioMixing(url, false, false, 1);

            engine.adjustAudioMixingVolume(45);
            engine.adjustRecordingSignalVolume(200);
            return true;

        }

        return false;
    }

    public void stopMixing() {
        if (null != engine) {
            engine.stopAudioMixing();
        }
    }

    /**
     * Reads little-endian 16-bit samples; the unsigned value 0..65535 is cast back to short,
     * recovering the signed sample. For example, bytes 0x30, 0xB1 give -20176, and ratio 0.3 gives
     * -6052.
     */
    private void normalizeAndScale(byte[] data, float ratio) {
        int[] newData = new int[data.length / 2];
        for (int i = 0 ; i < newData.length; i++) {
            short sample = (short) Math.abs((data[i*2 + 1] & 0xff) << 8 |  data[i*2] & 0xff);
            newData[i] = (int) (sample * ratio);
        }

        float max = 0f;
        for (int j = 0; j < newData.length; j++) {
            if (Math.abs(newData[j]) > max) {
                max = Math.abs(newData[j]);
            }
        }
        // Scales down only when some scaled sample exceeds 32767 in magnitude.
        float factor = max > Short.MAX_VALUE ? (Short.MAX_VALUE + 0.5f) / max : 1.0f;
        for (int k = 0; k < newData.length; k++) {
            short sample = (short) (newData[k] * factor);
            data[k*2] = (byte) (sample & 0xff);
            data[k*2 + 1] = (byte) (sample >> 8 & 0xff);
        }
    }

    //0: 重连失败通知, 1: 重新加入频道
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper; message 1 counts a retry and rejoins with the stored token
            // and channel, and a failed rejoin can lead back into scheduleRetry.
            switch (msg.what) {
                case 0:
                    if (null != callback) {
                        callback.onReconnectStateChanged(true);
                    }
                    break;
                case 1:
                    retryCount++;
                    joinChannel(token, channelName, audioOnly);
                    break;
            }
        }
    };
}
