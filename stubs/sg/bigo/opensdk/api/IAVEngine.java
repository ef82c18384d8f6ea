// Stand-in for the RTC open SDK's (sg.bigo.opensdk) engine IAVEngine. The voice/video servers are a
// device here: a join succeeds and reports so (JoinChannelCallback.onSuccess and connection state 2,
// connected), video and voice settings are accepted and nothing is sent. The accompaniment ("audio
// mixing") is played locally with android.media.MediaPlayer, and its state is reported with the codes
// 710 playing, 711 paused, 713 stopped and 714 failed.
package sg.bigo.opensdk.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.opensdk.api.callback.JoinChannelCallback;
import sg.bigo.opensdk.api.impl.ChannelInfo;
import sg.bigo.opensdk.api.struct.BigoRendererView;
import sg.bigo.opensdk.api.struct.BigoVideoCanvas;

public class IAVEngine {
    public static final int AUDIO_MIXING_PLAYING = 710;
    public static final int AUDIO_MIXING_PAUSED = 711;
    public static final int AUDIO_MIXING_STOPPED = 713;
    public static final int AUDIO_MIXING_FAILED = 714;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IAVEngineCallback> callbacks = new CopyOnWriteArrayList<>();
    private MediaPlayer mixer;
    private boolean mixerPrepared;
    private int mixingCyclesLeft;
    private float mixingVolume = 1f;

    private IAVEngine(IAVEngineCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * The context and appId are ignored in this stub, so a wrong app id goes unnoticed here,
     * unlike the SDK's engine, which is created for that app.
     */
    public static IAVEngine create(Context context, String appId, IAVEngineCallback callback) {
        return new IAVEngine(callback);
    }

    public void removeCallback(IAVEngineCallback callback) {
        callbacks.remove(callback);
    }

    public void destroy() {
        stopAudioMixing();
        callbacks.clear();
    }

    /**
     * The token and account are ignored, and onFailed and onTokenVerifyError are never called, so
     * an invalid token still joins in this stub, unlike the SDK, which verifies it.
     */
    public void joinChannel(String token, String channelName, int uid, String account, JoinChannelCallback callback) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onSuccess(new ChannelInfo(channelName, uid));
            }
            for (IAVEngineCallback handler : callbacks) {
                handler.onConnectionStateChanged(2, 0);
            }
        });
    }

    public void leaveChannel() {
        stopAudioMixing();
    }

    public void renewToken(String token) { }

    public void setClientRole(int role) { }

    public void setAudioProfile(int profile, int scenario) { }

    public void attachRendererView(BigoRendererView view) { }

    public void setupRemoteView(BigoVideoCanvas canvas) { }

    public void enableCustomVideoCapture(boolean enable) { }

    public void sendCustomVideoCaptureTextureData(int textureId, int width, int height, int rotation, boolean mirror, long timestamp) { }

    public void setAllVideoMaxEncodeParams(int resolutionType, int fps) { }

    public void enableInEarMonitoring(boolean enable) { }

    public void adjustRecordingSignalVolume(int volume) { }

    public void muteAllRemoteAudioStreams(boolean mute) { }

    public void muteLocalAudioStream(boolean mute) { }

    public void adjustPlaybackSignalVolume(int volume) { }

    public void muteAllRemoteVideoStreams(boolean mute) { }

    /** cycle is the number of plays, -1 plays until stopped. */
    public void startAudioMixing(String path, boolean loopback, boolean replace, int cycle) {
        // The loopback and replace flags are ignored, so the file is never sent to the channel and
        // the microphone is never replaced, unlike the SDK, which sends the mix to others unless
        // loopback is set.
        stopAudioMixing();
        mixingCyclesLeft = cycle;
        MediaPlayer player = new MediaPlayer();
        mixer = player;
        player.setOnPreparedListener(mp -> {
            mixerPrepared = true;
            mp.setVolume(mixingVolume, mixingVolume);
            mp.start();
            notifyMixing(AUDIO_MIXING_PLAYING, 0);
        });
        player.setOnCompletionListener(mp -> {
            if (mixingCyclesLeft < 0 || --mixingCyclesLeft > 0) {
                mp.seekTo(0);
                mp.start();
            } else {
                notifyMixing(AUDIO_MIXING_STOPPED, 0);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            releaseMixer();
            notifyMixing(AUDIO_MIXING_FAILED, what);
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            releaseMixer();
            notifyMixing(AUDIO_MIXING_FAILED, -1);
        }
    }

    public void pauseAudioMixing() {
        if (mixer != null && mixerPrepared && mixer.isPlaying()) {
            mixer.pause();
            notifyMixing(AUDIO_MIXING_PAUSED, 0);
        }
    }

    public void resumeAudioMixing() {
        if (mixer != null && mixerPrepared && !mixer.isPlaying()) {
            mixer.start();
            notifyMixing(AUDIO_MIXING_PLAYING, 0);
        }
    }

    public void stopAudioMixing() {
        if (mixer != null) {
            releaseMixer();
            notifyMixing(AUDIO_MIXING_STOPPED, 0);
        }
    }

    /** volume 0..100 */
    public void adjustAudioMixingVolume(int volume) {
        mixingVolume = Math.max(0, Math.min(100, volume)) / 100f;
        if (mixer != null && mixerPrepared) {
            mixer.setVolume(mixingVolume, mixingVolume);
        }
    }

    /** pitch in semitones, -12..12 */
    public void setAudioMixingPitch(int pitch) {
        if (mixer != null && mixerPrepared) {
            try {
                mixer.setPlaybackParams(mixer.getPlaybackParams().setPitch((float) Math.pow(2, pitch / 12.0)));
            } catch (Exception ignored) {
                // the player cannot change its pitch in this state
            }
        }
    }

    public int getAudioMixingDuration() {
        return mixer != null && mixerPrepared ? mixer.getDuration() : 0;
    }

    public int getAudioMixingCurrentPosition() {
        return mixer != null && mixerPrepared ? mixer.getCurrentPosition() : 0;
    }

    private void releaseMixer() {
        MediaPlayer player = mixer;
        mixer = null;
        mixerPrepared = false;
        if (player != null) {
            player.release();
        }
    }

    private void notifyMixing(int state, int errorCode) {
        for (IAVEngineCallback handler : callbacks) {
            handler.onAudioMixingStateChanged(state, errorCode);
        }
    }
}
