package media.codec;

import JNI.pack.LibRtmpInterface;

import com.seu.magicfilter.widget.base.MagicBaseView;

import app.audio.decode.AudioConfig;
import app.audio.duet.AudioRecorder;

/**
 * The RTMP push of a video mic (mode 1) or a live show (mode 2): it holds the push connection,
 * made through the native RTMP module, and the sound settings of the singer (pitch, accompaniment
 * and voice volume, effect). A failed connection is reported to the listener.
 */
public class RtmpStreamer {

    public interface RtmpErrorListener {
        /**
         * The push failed or broke with code; reconnect tells whether a retry makes sense.
         */
        void onErrorCode(int code, boolean reconnect);

        /**
         * Recording may go on after an interruption.
         */
        default void onRecordResume() {
        }
    }

    private final MagicBaseView cameraView;
    private final String songUrl;
    private final int width;
    private final AudioRecorder.RecordEndListener endListener;
    private final int mode;
    private volatile boolean connected;
    private long connectTime;
    private float pitch;
    private float accompanyVolume = 1f;
    private float voiceVolume = 1f;
    private AudioConfig.AudioEffectType effect = AudioConfig.AudioEffectType.kRecordingStudio;

    public RtmpStreamer(MagicBaseView cameraView, AudioRecorder.RecordEndListener endListener, int mode) {
        this(cameraView, null, 0, endListener, mode);
    }

    public RtmpStreamer(MagicBaseView cameraView, String songUrl, int width, AudioRecorder.RecordEndListener endListener, int mode) {
        this.cameraView = cameraView;
        this.songUrl = songUrl;
        this.width = width;
        this.endListener = endListener;
        this.mode = mode;
    }

    /**
     * Connects the push to url; returns 0 when connected, else the error code the listener also
     * hears.
     */
    public int connect(String url, RtmpErrorListener listener, boolean sing, boolean video) {
        int code;
        try {
            code = LibRtmpInterface.lockedConnect(url);
        } catch (Throwable e) {
            // the native RTMP module isn't there
            code = -1;
        }
        connected = code == 0;
        if (connected) {
            connectTime = System.currentTimeMillis();
        } else if (listener != null) {
            listener.onErrorCode(code, false);
        }
        return code;
    }

    /**
     * Ends the push; returns the module's report of the session.
     */
    public String disconnect() {
        boolean wasConnected = connected;
        connected = false;
        if (endListener != null) {
            endListener.onEndOfStream();
        }
        if (!wasConnected) {
            return "";
        }
        try {
            return LibRtmpInterface.lockedDisconnect();
        } catch (Throwable e) {
            return "";
        }
    }

    public boolean isStopped() {
        return !connected;
    }

    /**
     * Time pushed so far, in ms.
     */
    public long getCurrentTime() {
        return connected ? System.currentTimeMillis() - connectTime : 0;
    }

    /**
     * Length of the song in s; a push has none of its own.
     */
    public long getDuration() {
        return 0;
    }

    public void setPosition(float pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
    }

    public void setVolume(float voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public void setEffect(AudioConfig.AudioEffectType effect) {
        this.effect = effect;
    }
}
