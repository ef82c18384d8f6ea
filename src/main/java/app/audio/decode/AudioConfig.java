package app.audio.decode;

import com.quavovo.hsing.score.ScoreDrawView;

import app.audio.duet.AccompanyPlayer;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

import java.util.HashMap;

/**
 * The sound effects of a recording and the recording session of the MV recorders.
 * <p>
 * Effects: the UI lists them by index (0 studio, 1 KTV room, 2 concert, 3 music hall, 4 none,
 * 5 under water, 6 hangar, 7 stone corridor, 8 cave, 9 forest); the native reverb knows them by
 * id (0 to 8 in the same order without "none", and 100 for no reverb).
 * <p>
 * Session: the microphone (AudioRecorder) fills a ring buffer, the accompaniment player plays the
 * decoded song and hands each recorded frame with its accompaniment to AudioSaveThread, which
 * writes the vocal and accompaniment files and feeds the score view. Playback and capture begin
 * once the song (setAudioReady) or the video capture (setSourceReady) is ready; once the whole song
 * is decoded (setAudioReady) the player ends the take where the decoded song ends.
 */
public class AudioConfig implements AudioRecorder.SettingsStore {

    public enum AudioEffectType {
        kRecordingStudio, kKTVRoom, kConcert, kMusicHall, kNoReverb, kUnderWater, kHanger,
        kStoneCorridor, kCave, kForest
    }

    /**
     * Native reverb id meaning no reverb.
     */
    private static final int NO_REVERB = 100;

    /**
     * The effect at a UI index; any index outside 0 to 9 gives the studio.
     */
    public static AudioEffectType getEffectType(int index) {
        AudioEffectType[] types = AudioEffectType.values();
        return index >= 0 && index < types.length ? types[index] : AudioEffectType.kRecordingStudio;
    }

    public static AudioEffectType effectOf(int index) {
        return getEffectType(index);
    }

    public static AudioEffectType toEffectMode(int index) {
        return getEffectType(index);
    }

    /**
     * The native reverb id of an effect; null gives the studio.
     */
    public static int getEffectValue(AudioEffectType type) {
        if (type == null) {
            return 0;
        }
        if (type == AudioEffectType.kNoReverb) {
            return NO_REVERB;
        }
        int ordinal = type.ordinal();
        return ordinal < AudioEffectType.kNoReverb.ordinal() ? ordinal : ordinal - 1;
    }

    public static int effectId(AudioEffectType type) {
        return getEffectValue(type);
    }

    public static int getEffectId(AudioEffectType type) {
        return getEffectValue(type);
    }

    public static int getNativeEffectType(AudioEffectType type) {
        return getEffectValue(type);
    }

    public static int toEffectId(AudioEffectType type) {
        return getEffectValue(type);
    }

    /**
     * 44.1 kHz, 16-bit, stereo: 176.4 bytes a millisecond.
     */
    private static final double BYTES_PER_MS = 176.4;

    private final ScoreDrawView scoreView;
    private final HashMap<String, Object> settings = new HashMap<>();
    private AudioRecorder recorder;
    private AccompanyPlayer player;
    private AudioSaveThread saver;
    private boolean audioReady;
    private boolean inputFinished;
    private boolean playing;
    private boolean stopped;

    public AudioConfig() {
        this(null);
    }

    public AudioConfig(ScoreDrawView scoreView) {
        this.scoreView = scoreView;
    }

    @Override
    public Object getSetting(String key) {
        return settings.get(key);
    }

    @Override
    public void putSetting(String key, Object val) {
        settings.put(key, val);
    }

    /**
     * Prepares the microphone, the file writer and the player, starting at startMs of the song.
     * swapChannels keeps only the left channel of the accompaniment. When the microphone can't be
     * opened the end listener hears the end at once.
     */
    public void start(PlaybackCallback callback, int chunkSize, AudioRecorder.RecordEndListener endListener,
                      boolean swapChannels, long startMs, RecordProgressListener progressListener) {
        stopped = false;
        RingBuffer recordBuffer = new RingBuffer(44100 * 2 * 4);
        recorder = new AudioRecorder(this, false);
        if (recorder.prepare(recordBuffer, endListener) <= 0) {
            recorder = null;
            if (endListener != null) {
                endListener.onEndOfStream();
            }
            return;
        }
        saver = new AudioSaveThread();
        saver.prepare(progressListener, 44100, swapChannels);
        saver.setScoreView(scoreView);
        saver.start();
        player = new AccompanyPlayer(this);
        if (player.startPlayback(recordBuffer, saver, callback, chunkSize, swapChannels, startMs) < 0) {
            player = null;
            stopAndRelease(false);
            if (endListener != null) {
                endListener.onEndOfStream();
            }
            return;
        }
        player.setInputFinished(inputFinished);
        if (audioReady) {
            begin();
        }
    }

    private synchronized void begin() {
        if (!playing && !stopped && player != null && recorder != null) {
            playing = true;
            recorder.start();
            player.start();
        }
    }

    /**
     * The song is decoded: playback and capture begin (once start has run), and end with the song.
     */
    public void setAudioReady(boolean ready) {
        inputFinished = ready;
        AccompanyPlayer current = player;
        if (current != null) {
            current.setInputFinished(ready);
        }
        setSourceReady(ready);
    }

    /**
     * The video capture is running: playback and capture begin (once start has run).
     */
    public void setSourceReady(boolean ready) {
        audioReady = ready;
        if (ready) {
            begin();
        }
    }

    /**
     * Position of the accompaniment in ms, or -1 before start.
     */
    public long getCurrentPosition() {
        return player != null ? player.getPositionMs() : -1;
    }

    public boolean isEncoding() {
        return playing && !stopped;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        if (recorder != null) {
            recorder.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resumePlayback();
        }
        if (recorder != null) {
            recorder.resumeRecording();
        }
    }

    /**
     * Pitch shift of the accompaniment.
     */
    public void setSpeed(float value) {
        if (player != null) {
            player.setEffectGain(value);
        }
    }

    public void onSeekStart() {
        pause();
    }

    public void onSeekEnd() {
        resume();
    }

    /**
     * Moves the song to targetMs, which must already be decoded (decodedMs).
     */
    public boolean seekTo(long targetMs, long decodedMs) {
        if (player == null || targetMs < 0 || targetMs > decodedMs) {
            return false;
        }
        player.seekTo((long) (targetMs * BYTES_PER_MS) / 4 * 4);
        return true;
    }

    /**
     * Stops playback and capture; the file writer finishes and reports keep.
     */
    public synchronized void stopAndRelease(boolean keep) {
        stopped = true;
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (saver != null) {
            saver.setRecording(keep);
            saver = null;
        }
        playing = false;
    }

    public void release(boolean keep) {
        stopAndRelease(keep);
    }
}
