// The review player of a recording (audio.engine.core.AudioPlayer, which has no source in the first commit).
// It hands the work on to the app's own app.mv.player.AudioPlayerThread, which mixes the recorded vocal
// (UrlConfig.recorderPcmPath) with the accompaniment (UrlConfig.accompanyPcmPath) through an AudioTrack.
// The key change (pitch) is not applied: AudioPlayerThread has none.
package audio.engine.core;

import android.content.Context;

import app.audio.decode.AudioConfig;
import app.mv.player.AudioPlayerThread;

import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.video.edit.clock.PlaybackSource;

public class AudioPlayer implements PlaybackSource {
    private final AudioPlayerThread thread = new AudioPlayerThread();
    private boolean started;
    private boolean paused;

    public void init(Context context, int sampleRate, int peak, float pitch) {
        thread.sampleRate = sampleRate;
        thread.prepare(UrlConfig.recorderPcmPath, UrlConfig.accompanyPcmPath, null, 0f);
    }

    /** The caller's RecordingState.musicGain is the vocal ("human volume") slider, micGain the accompaniment's. */
    public void setVolumes(float vocalGain, float accompanimentGain) {
        thread.setVocalGain(vocalGain);
        thread.setAccompanimentGain(accompanimentGain);
    }

    public void setVoiceOffset(int offsetMs) {
        thread.setSyncOffset(offsetMs);
    }

    public void setEffect(AudioConfig.AudioEffectType effect) {
        thread.setAudioMode(effect);
    }

    public void start() {
        started = true;
        thread.startPlayback();
    }

    public void setPaused(boolean pause) {
        paused = pause;
        if (pause) {
            thread.pausePlayback();
        } else {
            thread.resumePlayback();
        }
    }

    public boolean isPlaying() {
        return started && !paused && thread.isAlive();
    }

    /** Seeks to a point given as a ratio of the whole, 0..10000. */
    public void seekTo(int ratio) {
        thread.seekTo(getDuration() * ratio / 10000);
    }

    public void stop() {
        started = false;
        thread.releasePlayer();
    }

    @Override
    public long getDuration() {
        return thread.getDuration();
    }

    @Override
    public long getMillisecond() {
        return thread.getMillisecond();
    }
}
