/*
 * Relays media-engine callbacks, which may arrive on any thread, to the listeners registered with
 * this wrapper. Most callbacks log the event and move listener dispatch onto the application
 * looper through runOnApplicationThread, where a notify method walks mCallbacks. Many callbacks
 * also build an SdkEvent with a numeric type and named values and pass it to the statistics
 * manager taken from mAVContext. That statistics call usually happens on the engine's calling
 * thread right after posting, so it can run before listeners see the event. The role-change,
 * kicked and RTMP paths record their event inside the notify method instead, on the application
 * thread after the listeners. Registration changes go through the same looper, so they are ordered
 * with the dispatches posted around them.
 */
package sg.bigo.opensdk.api.impl;

import android.os.Handler;
import android.os.Looper;

import com.polly.mobile.mediasdk.AudioStats;
import com.polly.mobile.mediasdk.KMediaRtmpStreamErrCode;
import com.polly.mobile.mediasdk.KMediaRtmpStreamState;
import com.polly.mobile.mediasdk.LocalAudioStats;
import com.polly.mobile.videosdk.LocalVideoStats;
import com.polly.mobile.videosdk.VideoStats;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.rtc.event.Event;
import sdk.rtc.event.SdkEvent;
import sdk.rtc.log.Logger;

import sg.bigo.opensdk.api.IAVEngineCallback;
import sg.bigo.opensdk.api.IAVEngineCallbackEx;
import sg.bigo.opensdk.api.IStatisticsManager;
import sg.bigo.opensdk.api.struct.ChannelMicUser;
import sg.bigo.opensdk.utils.Log;

public class AVEngineCallbackWrapper extends IAVEngineCallbackEx {
    public static final String TAG = Constants.getLogTag(AVEngineCallbackWrapper.class);

    /**
     * Supplies the statistics manager and the media SDK state whose uid is attached to the
     * first-local-packet events; it is read anew on each callback rather than cached.
     */
    public final AVContext mAVContext;
    /**
     * Bound to the looper given to the constructor; every posted dispatch and every registration
     * change runs on that looper's thread.
     */
    public final Handler mApplicationHandler;
    /**
     * Copy-on-write, so the loops here iterate a snapshot. This lets onCaptureVideoFrame read the
     * list on the engine thread while add and remove run on the application thread.
     */
    public List<IAVEngineCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public AVEngineCallbackWrapper(AVContext avContext, Looper mainLooper) {
        mAVContext = avContext;
        mApplicationHandler = new Handler(mainLooper);
    }

    /**
     * Runs inline when already on the handler's looper thread, which keeps nested dispatch
     * synchronous and in order. Otherwise it queues the runnable behind earlier posts, so events
     * from one thread reach listeners in arrival order. A thread with no looper gets null from
     * myLooper, which never matches, so it always posts. If the looper has quit, post returns
     * false and the runnable never runs.
     */
    private void runOnApplicationThread(Runnable runnable) {
        if (Looper.myLooper() == mApplicationHandler.getLooper()) {
            runnable.run();
        } else {
            mApplicationHandler.post(runnable);
        }
    }

    /**
     * From a background thread the handler is only registered when the posted task runs. Events
     * posted before that call are dispatched without it, but onCaptureVideoFrame may see it sooner
     * or later depending on timing.
     */
    public void addHandler(IAVEngineCallback handler) {
        runOnApplicationThread(() -> addCallback(handler));
    }

    public void removeHandler(IAVEngineCallback handler) {
        runOnApplicationThread(() -> removeCallback(handler));
    }

    /**
     * Equality is tested with equals, so registering the same handler twice keeps one entry. The
     * contains-then-add pair is not atomic, but addHandler runs it only on the application thread,
     * so two registrations cannot interleave. A null handler is not rejected; only the notify
     * loops that test for null skip such an entry.
     */
    private void addCallback(IAVEngineCallback handler) {
        if (mCallbacks.contains(handler)) {
            return;
        }

        mCallbacks.add(handler);
    }

    /**
     * Removes the first equal entry, and because addCallback prevents duplicates that is the only
     * one. Removing a handler that was never added does nothing.
     */
    private void removeCallback(IAVEngineCallback handler) {
        mCallbacks.remove(handler);
    }

    @Override
    public void onProtoReq(final int type, final int size) {
        runOnApplicationThread(() -> notifyProtoReq(type, size));
    }

    @Override
    public void onProtoRes(final int status, final boolean isCache) {
        runOnApplicationThread(() -> notifyProtoRes(status, isCache));
    }

    @Override
    public void onReport(int event, Map<String, String> map) {
        // map.toString() runs on the engine thread before anything is posted, so a null map throws
        // here and the report reaches no listener. The same map object, not a copy, is handed to
        // listeners later.
        Logger.log(TAG, "onReport: type " + map.toString());
        runOnApplicationThread(() -> notifyReport(event, map));
    }

    @Override
    public void onRequestToken() {
        Logger.log(TAG, "onRequestToken: ");
        // Listener dispatch is queued, while the statistics event on the next line is recorded at
        // once on the calling thread. Off the application thread, the statistics manager therefore
        // sees the request first.
        runOnApplicationThread(this::notifyRequestToken);
        mAVContext.getStatisticsManager().notifyEvent(new SdkEvent(5));
    }

    @Override
    public void onFirstLocalVideoPkgSend(int elapsed) {
        Logger.log(TAG, "onFirstLocalVideoPkgSend: elapsed " + elapsed);
        runOnApplicationThread(() -> notifyFirstLocalVideoPkgSend(elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        // Reads the uid from the current media SDK state at callback time, so the event carries
        // whatever uid that state holds at that moment.
        long anchorId = mAVContext.getMediaSdkState().uid;
        Event type = new SdkEvent(7);
        type.putValue("uid", anchorId);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onFirstLocalAudioPkgSend(int elapsed) {
        Logger.log(TAG, "onFirstLocalAudioPkgSend: elapsed " + elapsed);
        runOnApplicationThread(() -> notifyFirstLocalAudioPkgSend(elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        long anchorId = mAVContext.getMediaSdkState().uid;
        Event type = new SdkEvent(6);
        type.putValue("uid", anchorId);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onAudioMixingStateChanged(final int state, final int errorCode) {
        // State 715 skips only the log line; it is still dispatched to listeners like any other
        // state.
        if (715 != state) {
            Logger.log(TAG, "onAudioMixingStateChanged state: " + state + " errorCode :" + errorCode);
        }

        runOnApplicationThread(() -> notifyAudioMixingStateChanged(state, errorCode));
    }

    @Override
    public void onAudioEffectStateChange(final int state, final int soundID, final int value) {
        // Same rule as the audio-mixing callback: state 715 is not logged but is still dispatched.
        if (715 != state) {
            Log.d(TAG, "onAudioEffectStateChange() called with: state = [" + state + "], soundID = [" + soundID + "], value = [" + value + "]");
        }

        runOnApplicationThread(() -> notifyAudioEffectStateChange(state, soundID, value));
    }

    @Override
    public void onVideoSizeChanged(long userId, int width, int height, int rotate) {
        // Only logged; listeners of this wrapper never receive video size changes, and no
        // statistics event is made.
        Log.d(TAG, "onVideoSizeChanged: uid " + userId + " width " + width + " height " + height + " rotation " + rotate);
    }

    @Override
    public void onFaceNumGot(final int faceNum) {
        runOnApplicationThread(() -> notifyFaceNumGot(faceNum));
    }

    @Override
    public void onMicrophoneEnabled(final boolean enabled) {
        // No statistics event is recorded for microphone changes, only the log and the dispatch.
        Logger.log(TAG, "onMicrophoneEnabled: enabled " + enabled);
        runOnApplicationThread(() -> notifyMicrophoneEnabled(enabled));
    }

    @Override
    public void onUserMuteAudio(final long uid, final boolean mute) {
        Logger.log(TAG, "markOnUserMuteAudio: uid " + uid + " muted " + mute);
        runOnApplicationThread(() -> notifyUserMuteAudio(uid, mute));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        // Mute state is reported per remote uid, with the boolean stored as the "muted" value.
        Event type = new SdkEvent(14);
        type.putValue("uid", uid);
        type.putValue("muted", mute);
        statistics.notifyEvent(type);
    }

    @Override
    public void onUserMuteVideo(final long uid, final boolean mute) {
        Logger.log(TAG, "markOnUserMuteVideo: uid " + uid + " muted " + mute);
        runOnApplicationThread(() -> notifyUserMuteVideo(uid, mute));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(15);
        type.putValue("uid", uid);
        type.putValue("muted", mute);
        statistics.notifyEvent(type);
    }

    @Override
    public void onTranscodingUpdated() {
        // No log here; the log line is written by notifyTranscodingUpdated when the posted
        // dispatch runs.
        runOnApplicationThread(this::notifyTranscodingUpdated);
        mAVContext.getStatisticsManager().notifyEvent(new SdkEvent(25));
    }

    @Override
    public void onFirstRemoteAudioFrame(final long uid, final int elapsed) {
        Logger.log(TAG, "onFirstRemoteAudioFrame: uid " + uid + " elapsed " + elapsed);
        runOnApplicationThread(() -> notifyFirstRemoteAudioFrame(uid, elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(11);
        type.putValue("uid", uid);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onFirstRemoteAudioDecoded(final long uid, final int elapsed) {
        Logger.log(TAG, "onFirstRemoteAudioDecoded: uid " + uid + " elapsed " + elapsed);
        runOnApplicationThread(() -> notifyFirstRemoteAudioDecoded(uid, elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(16);
        type.putValue("uid", uid);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onClientRoleChanged(final int oldRole, final int newRole, final ChannelMicUser user) {
        Logger.log(TAG, "onClientRoleChanged: oldRole " + oldRole + " newRole " + newRole);
        // The statistics event for this callback is built in notifyClientRoleChanged, so it is
        // recorded on the application thread and only after every listener returns.
        runOnApplicationThread(() -> notifyClientRoleChanged(oldRole, newRole, user));
    }

    @Override
    public void onConnectionStateChanged(final int state, final int reason) {
        Logger.log(TAG, "onConnectionStateChanged: state " + state + " reason " + reason);
        runOnApplicationThread(() -> notifyConnectionStateChanged(state, reason));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        // Built on the calling thread right after posting, so the connection-state statistic is
        // recorded even if a listener later throws.
        Event type = new SdkEvent(3);
        type.putValue("state", state);
        type.putValue("reason", reason);
        statistics.notifyEvent(type);
    }

    @Override
    public void onKicked() {
        Logger.log(TAG, "onKicked ");
        // The kicked statistic is recorded inside notifyKicked after the listeners run, not here.
        runOnApplicationThread(this::notifyKicked);
    }

    @Override
    public void onNetworkTypeChanged(final int networkType) {
        Logger.log(TAG, "onNetworkTypeChanged: type " + networkType);
        runOnApplicationThread(() -> notifyNetworkTypeChanged(networkType));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(17);
        type.putValue("type", networkType);
        statistics.notifyEvent(type);
    }

    @Override
    public void onUserJoined(final ChannelMicUser user, final int elapsed) {
        // user.uid is read on the calling thread, so a null user throws here before any listener
        // or statistic sees the event.
        Logger.log(TAG, "markOnUserJoined: uid " + user.uid + " elapsed " + elapsed);
        runOnApplicationThread(() -> notifyUserJoined(user, elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(1);
        // sid, uid and timestamp are copied from the user into the event now. The listeners
        // receive the user object itself when the posted task runs.
        type.putValue("sid", user.sid);
        type.putValue("uid", user.uid);
        type.putValue("timestamp", user.timestamp);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onUserOffline(final ChannelMicUser user, final int offlineType) {
        // As with onUserJoined, a null user throws here before dispatch.
        Logger.log(TAG, "markOnUserOffline: uid " + user.uid + " reason " + offlineType);
        runOnApplicationThread(() -> notifyUserOffline(user, offlineType));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(2);
        type.putValue("sid", user.sid);
        type.putValue("uid", user.uid);
        type.putValue("timestamp", user.timestamp);
        type.putValue("reason", offlineType);
        statistics.notifyEvent(type);
    }

    @Override
    public void onCaptureVideoFrame(final byte[] data, final int length, final int width, final int height, final int pixelFormat, final int rotation, final long ts) {
        for (IAVEngineCallback handler : mCallbacks) {
            handler.onCaptureVideoFrame(data, length, width, height, pixelFormat, rotation, ts);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        // Only logged; there is no listener dispatch and no statistics event for the first local
        // video frame.
        Log.d(TAG, "onFirstLocalVideoFrame: width " + width + " height " + height + " elapsed " + elapsed);
    }

    @Override
    public void onFirstRemoteVideoDecoded(final long uid, final int elapsed) {
        Logger.log(TAG, "onFirstRemoteVideoDecoded: uid " + uid + " elapsed " + elapsed);
        runOnApplicationThread(() -> notifyFirstRemoteVideoDecoded(uid, elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(12);
        type.putValue("uid", uid);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onFirstRemoteVideoFrame(final long uid, final int width, final int height, final int elapsed) {
        Logger.log(TAG, "onFirstRemoteVideoFrame: uid " + uid + " width " + width + " height " + height + " elapsed " + elapsed);
        runOnApplicationThread(() -> notifyFirstRemoteVideoFrame(uid, width, height, elapsed));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        // Width and height are stored with the uid, so this event carries the frame size in
        // addition to the timing.
        Event type = new SdkEvent(13);
        type.putValue("uid", uid);
        type.putValue("width", width);
        type.putValue("height", height);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onFirstRemoteVideoPkgReceived(final long uid) {
        Logger.log(TAG, "onFirstRemoteVideoPkgReceived: uid " + uid);
        runOnApplicationThread(() -> notifyFirstRemoteVideoPkgReceived(uid));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(9);
        type.putValue("uid", uid);
        statistics.notifyEvent(type);
    }

    @Override
    public void onFirstRemoteAudioPkgReceived(final long uid) {
        Logger.log(TAG, "onFirstRemoteAudioPkgReceived: uid " + uid);
        runOnApplicationThread(() -> notifyFirstRemoteAudioPkgReceived(uid));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(8);
        type.putValue("uid", uid);
        statistics.notifyEvent(type);
    }

    @Override
    public void onNetworkQuality(final long uid, final int txQuality, final int rxQuality) {
        // Only logged at debug level; network quality is neither passed to listeners nor recorded
        // as a statistic.
        Log.d(TAG, "onNetworkQuality: uid " + uid + " txQuality " + txQuality + " rxQuality " + rxQuality);
    }

    @Override
    public void onFirstLocalAudioFrame(final int elapsed) {
        Logger.log(TAG, "onFirstLocalAudioFrame: elapsed " + elapsed);
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(10);
        type.putValue("elapsed", elapsed);
        statistics.notifyEvent(type);
    }

    @Override
    public void onError(final int err) {
        Logger.log(TAG, "onError: " + err);
        // Queued for listeners, while the statistics event with the error code is recorded at once
        // on the calling thread.
        runOnApplicationThread(() -> notifyError(err));
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(0);
        type.putValue("errCode", err);
        statistics.notifyEvent(type);
    }

    @Override
    public void onTokenPrivilegeWillExpire(String oldToken) {
        Log.w(TAG, "onTokenPrivilegeWillExpire");
        // The token is captured by the posted task, so listeners receive the same string the
        // engine passed in.
        runOnApplicationThread(() -> notifyTokenPrivilegeWillExpire(oldToken));
        mAVContext.getStatisticsManager().notifyEvent(new SdkEvent(4));
    }

    @Override
    public void onAudioRecordStart() {
        runOnApplicationThread(this::notifyAudioRecordStart);
    }

    @Override
    public void onAudioVolumeIndication(final long[] speakers, final int[] speakersVolume, final int[] micStatus, final String[] ids, final int size) {
        // The arrays are captured by reference, not copied, so listeners read their contents
        // whenever the posted task runs. size is passed through unchanged and is not checked
        // against the array lengths.
        runOnApplicationThread(() -> notifyAudioVolumeIndication(speakers, speakersVolume, micStatus, ids, size));
    }

    @Override
    public void onActiveSpeaker(final long activeSpeaker) {
        runOnApplicationThread(() -> notifyActiveSpeaker(activeSpeaker));
    }

    @Override
    public void onSpeakerChange(final long[] speakers) {
        runOnApplicationThread(() -> notifySpeakerChange(speakers));
    }

    @Override
    public void onLocalAudioStats(LocalAudioStats stats) {
        // Stats objects are passed through by reference without logging here. The room-stats
        // variants log inside their notify methods instead.
        runOnApplicationThread(() -> notifyLocalAudioStats(stats));
    }

    @Override
    public void onRtmpStreamingStateChanged(String url, KMediaRtmpStreamState state, KMediaRtmpStreamErrCode errCode) {
        // Logging and the statistics event for RTMP changes both happen in
        // notifyRtmpStreamingStateChanged on the application thread.
        runOnApplicationThread(() -> notifyRtmpStreamingStateChanged(url, state, errCode));
    }

    @Override
    public void onAudioRoomStats(final AudioStats stats) {
        runOnApplicationThread(() -> notifyAudioRoomStats(stats));
    }

    @Override
    public void onVideoRoomStats(final VideoStats stats) {
        runOnApplicationThread(() -> notifyVideoRoomStats(stats));
    }

    @Override
    public void onLocalVideoStats(final LocalVideoStats stats) {
        runOnApplicationThread(() -> notifyLocalVideoStats(stats));
    }

    @Override
    public void onLocalVideoStateChanged(final int localVideoState) {
        Logger.log(TAG, "onLocalVideoStateChanged: localVideoState " + localVideoState);
        runOnApplicationThread(() -> notifyLocalVideoStateChanged(localVideoState));
    }

    private void notifyProtoReq(int type, int size) {
        // Iterates a snapshot of the list, so a handler added or removed from inside a callback
        // takes effect from the next event. An exception from any listener ends the loop, so the
        // listeners after it miss the event.
        for (IAVEngineCallback callback : mCallbacks) {
            // Null entries are skipped here. Registration through addCallback does not reject
            // null, so this test is what keeps such an entry from throwing.
            if (null != callback) {
                callback.onProtoReq(type, size);
            }
        }
    }

    private void notifyProtoRes(int status, boolean isCache) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onProtoRes(status, isCache);
            }
        }
    }

    private void notifyReport(int event, Map map) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onReport(event, map);
            }
        }
    }

    private void notifyRequestToken() {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onRequestToken();
            }
        }
    }

    /**
     * This loop has no null test, unlike most of the notify methods.
     */
    private void notifyFirstLocalVideoPkgSend(int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onFirstLocalVideoPkgSend(elapsed);
        }
    }

    private void notifyFirstLocalAudioPkgSend(int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onFirstLocalAudioPkgSend(elapsed);
        }
    }

    private void notifyAudioMixingStateChanged(int state, int errorCode) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onAudioMixingStateChanged(state, errorCode);
            }
        }
    }

    private void notifyAudioEffectStateChange(int state, int soundID, int value) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onAudioEffectStateChange(state, soundID, value);
            }
        }
    }

    private void notifyFaceNumGot(int faceNum) {
        // Logged when the posted dispatch runs on the application thread, not when the engine
        // reported the face count.
        Logger.log(TAG, "onFaceNumGot " + faceNum);
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onFaceNumGot(faceNum);
        }
    }

    private void notifyMicrophoneEnabled(boolean enabled) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onMicrophoneEnabled(enabled);
            }
        }
    }

    private void notifyUserMuteAudio(long uid, boolean mute) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onUserMuteAudio(uid, mute);
            }
        }
    }

    private void notifyUserMuteVideo(long uid, boolean mute) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onUserMuteVideo(uid, mute);
            }
        }
    }

    private void notifyTranscodingUpdated() {
        // Logged at dispatch time on the application thread. The statistics event for this
        // callback was already recorded by onTranscodingUpdated on the calling thread.
        Logger.log(TAG, "onLiveTranscodingInfoUpdated");
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onTranscodingUpdated();
        }
    }

    private void notifyFirstRemoteAudioFrame(long uid, int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onFirstRemoteAudioFrame(uid, elapsed);
            }
        }
    }

    private void notifyFirstRemoteAudioDecoded(long uid, int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onFirstRemoteAudioDecoded(uid, elapsed);
            }
        }
    }

    private void notifyClientRoleChanged(int oldRole, int newRole, ChannelMicUser user) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onClientRoleChanged(oldRole, newRole, user);
            }
        }
        // Runs only after the loop completes, so an exception from any listener skips this
        // role-change statistic. Only the two roles are recorded; the user is not part of the
        // event.
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        Event type = new SdkEvent(22);
        type.putValue("oldRole", oldRole);
        type.putValue("newRole", newRole);
        statistics.notifyEvent(type);

    }

    private void notifyConnectionStateChanged(int state, int reason) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onConnectionStateChanged(state, reason);
            }
        }
    }

    private void notifyKicked() {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onKicked();
            }
        }
        // Recorded after the listeners, so a listener that throws prevents the kicked statistic
        // from being recorded.
        mAVContext.getStatisticsManager().notifyEvent(new SdkEvent(23));
    }

    private void notifyNetworkTypeChanged(int networkType) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onNetworkTypeChanged(networkType);
            }
        }
    }

    private void notifyUserJoined(ChannelMicUser user, int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onUserJoined(user, elapsed);
            }
        }
    }

    private void notifyTokenPrivilegeWillExpire(String oldToken) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onTokenPrivilegeWillExpire(oldToken);
            }
        }
    }

    private void notifyUserOffline(ChannelMicUser user, int offlineType) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onUserOffline(user, offlineType);
            }
        }
    }

    private void notifyFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }
    }

    private void notifyFirstRemoteVideoDecoded(long uid, int elapsed) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onFirstRemoteVideoDecoded(uid, elapsed);
            }
        }
    }

    private void notifyFirstRemoteVideoPkgReceived(long uid) {
        for (IAVEngineCallback callback : mCallbacks) {
            // No null test in this loop, or in the audio packet loop below.
            callback.onFirstRemoteVideoPkgReceived(uid);
        }
    }

    private void notifyFirstRemoteAudioPkgReceived(long uid) {
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onFirstRemoteAudioPkgReceived(uid);
        }
    }

    private void notifyError(int err) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onError(err);
            }
        }
    }

    private void notifyAudioRecordStart() {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onAudioRecordStart();
            }
        }
    }

    private void notifyAudioVolumeIndication(final long[] speakers, final int[] speakersVolume, final int[] micStatus, final String[] ids, final int size) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onAudioVolumeIndication(speakers, speakersVolume, micStatus, ids, size);
            }
        }
    }

    private void notifyActiveSpeaker(long activeSpeaker) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onActiveSpeaker(activeSpeaker);
            }
        }
    }

    private void notifySpeakerChange(long[] speakers) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onSpeakerChange(speakers);
            }
        }
    }

    private void notifyAudioRoomStats(AudioStats stats) {
        // Logs on every room-stats dispatch, using the stats object's string form, before any
        // listener runs.
        Log.i(TAG, "onAudioRoomStats  stats = [" + stats + "] ");
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onAudioRoomStats(stats);
        }
    }

    private void notifyLocalAudioStats(LocalAudioStats stats) {
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onLocalAudioStats(stats);
        }
    }

    private void notifyVideoRoomStats(VideoStats stats) {
        // Like the audio room stats, every delivery is logged before the listeners run.
        Log.i(TAG, "onVideoRoomStats " + stats);
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onVideoRoomStats(stats);
        }
    }

    private void notifyLocalVideoStats(LocalVideoStats stats) {
        for (IAVEngineCallback callback : mCallbacks) {
            callback.onLocalVideoStats(stats);
        }
    }

    private void notifyLocalVideoStateChanged(int localVideoState) {
        for (IAVEngineCallback callback : mCallbacks) {
            if (null != callback) {
                callback.onLocalVideoStateChanged(localVideoState);
            }
        }
    }

    private void notifyRtmpStreamingStateChanged(String url, KMediaRtmpStreamState state, KMediaRtmpStreamErrCode errCode) {
        // The log line and the dispatch run on the application thread, after the engine callback
        // has already returned.
        Logger.log(TAG, "onRtmpStreamingStateChanged  url = [" + url + "] state = [" + state + "] errCode = [" + errCode + "] ");

        for (IAVEngineCallback callback : mCallbacks) {
            callback.onRtmpStreamingStateChanged(url, state, errCode);
        }
        IStatisticsManager statistics = mAVContext.getStatisticsManager();
        // ordinal() is called after the listeners have run, so a null state or errCode still
        // reaches listeners but then throws here and no statistic is recorded. The event stores
        // enum positions, so reordering the constants of either enum changes the numbers reported.
        // For example, the third declared state is reported as 2.
        int stateOrdinal = state.ordinal();
        int errCodeOrdinal = errCode.ordinal();
        Event type = new SdkEvent(24);
        // The url is put straight into the event's data map, while the two ordinals go through
        // putValue.
        type.data.put("url", url);
        type.putValue("state", stateOrdinal);
        type.putValue("errCode", errCodeOrdinal);
        statistics.notifyEvent(type);
    }
}
