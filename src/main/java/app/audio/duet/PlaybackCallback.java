/*
 * Receives playback start, per-chunk position in ms and end from AccompanyPlayer.
 */
package app.audio.duet;

public interface PlaybackCallback {

    public void onPlaybackStart();

    public boolean onPlaybackEnd(boolean isJudgeSucess);

    public void onProgress(long current);
}
