/*
 * Runs one solo recording session: it owns a VideoRecorder2 tied to the camera view and an
 * AudioConfig decoder, and passes their events on to RecorderCallback. setView and prepare must
 * come before startRecord, which builds both parts, opens the output files and starts the decoder
 * at a clamped start time. The decoder's onPlaybackStart starts video recording, onPlaybackEnd
 * stops it and stores shouldRecord, and onStopped then reports that flag through onFinished.
 * audioReady is kept so readiness seen before the decoder exists still reaches it.
 */
package video.recorder;

import com.seu.magicfilter.widget.MagicCameraView;
import com.seu.magicfilter.widget.base.MagicBaseView;
import com.quavovo.hsing.score.ScoreDrawView;
import com.quavovo.hsing.utils.LogUtil;

import app.audio.decode.AudioConfig;
import app.audio.decode.AudioListener;
import app.audio.decode.AudioSource;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

public class SoloRecorder extends Recorder implements PlaybackCallback,
        VideoRecorder2.RecorderListener, AudioListener {
    private MagicCameraView cameraView = null;
    private VideoRecorder2 recorder = null;
    private AudioConfig decoder = null;
    private AudioSource audioSource = null;
    private AudioRecorder.RecordEndListener recordConfig = null;
    private boolean recording = false;
    private boolean finishing = false;
    private boolean shouldRecord = true;
    private RecorderCallback callback = null;
    private boolean audioReady = false;
    private ScoreDrawView scoreView;

    /**
     * The listener is handed to the decoder in startRecord and dropped by cancel.
     */
    public SoloRecorder(AudioRecorder.RecordEndListener listener,
            RecorderCallback callback , ScoreDrawView view){
        this.recordConfig = listener;
        this.callback = callback;
        this.scoreView = view;
    }

    @Override
    public void onFirstFrame() {
        if(callback!=null){
            callback.onStarted();
        }
    }
    @Override
    public void onProgress(float progress){
        if(callback!=null){
            callback.onSpeedChanged(progress);
        }
    }
    @Override
    public void onStopped() {
        finishing=true;
        if(callback!=null && finishing){

            recording = false;
            callback.onFinished(shouldRecord);
        }
    }
    @Override
    public void initialize(boolean shouldRecord) {
    }
    @Override
    public void setAudioEnabled(boolean needAudio){
        if(recorder!=null){
            recorder.finishRecording(needAudio);
        }
    }
    @Override
    public long getCurrentPosition() {
        // -1 before startRecord and after stopAndRelease has dropped the decoder.
        return decoder == null ? -1 : decoder.getCurrentPosition();
    }
    @Override
    public long getDuration() {
        return audioSource == null ? -1 : audioSource.getDuration();
    }

    @Override
    public boolean onPlaybackEnd(boolean shouldRecord) {
        if(recorder!=null){
            recorder.stopRecording(false);
        }
        this.shouldRecord =shouldRecord;
        return true;
    }

    @Override
    public boolean isEncoding() {
        return decoder == null ? false : decoder.isEncoding();
    }

    @Override
    public boolean isActive() {
        return recording;
    }
    @Override
    public void onPlaybackStart() {

        recorder.startRecording();
    }


    @Override
    public void pause() {
        if(recorder!=null)
            recorder.pauseRecording();
        if(decoder!=null)
            decoder.pause();
    }
    @Override
    public void prepare(AudioSource audio) {
        if (audioSource != null || audio == null) {
            return;
        }
        audioSource = audio;
        audioSource.setListener(this);
        if (audioSource.isReady()) {
            markAudioReady();
        }
    }
    @Override
    public void resume() {
        if(recorder!=null)
            recorder.resumeRecording();
        if(decoder!=null)
            decoder.resume();
    }
    @Override
    public void setView(MagicBaseView view) {
        cameraView=(MagicCameraView)view;
    }

    @Override
    public void setSpeed(float speed) {
        if(decoder!=null)
            decoder.setSpeed(speed);

    }

    @Override
    public void startRecord(long startTime, boolean useVideoSound) {
        finishing=false;
        recorder = new VideoRecorder2(cameraView,this);
        decoder=new AudioConfig(scoreView);
        recorder.openFiles();

        // Derived from the audio size, then used to clamp the start time: a size of 352800 gives
        // 2000, so a startTime of 5000 becomes 2000.
        long totalStamp =(long)( audioSource.getSize()/176400.0f*1000);

        LogUtil.logVerbose("SoloRecorder", " startTime : "+ startTime+" ,dectime : "+totalStamp);
        decoder.start(this, 0, recordConfig, useVideoSound, ((startTime > totalStamp) ? totalStamp: startTime), null);
        // Carries over readiness that markAudioReady may have recorded before this decoder
        // existed.
        decoder.setAudioReady(audioReady);
        recording=true;

    }

    @Override
    public void  cancel(boolean cleanup){
        if (recorder != null){
            recorder.releaseResources();
        }
        if (audioSource != null) {
            if (cleanup) {
                audioSource.release();
            }
            audioSource = null;
        }
        stopAndRelease(true, cleanup);
        recordConfig = null;
    }

    @Override
    public void stopAndRelease(boolean release, boolean clean) {

        if (!release && (audioSource != null)) {
            if (clean) {
                audioSource.release();
            }
            audioSource = null;
        }

        if (recorder != null) {
            recorder.stopRecording(release);
            if (release) {
                recorder = null;
            }
        }

        if (decoder != null) {
            decoder.stopAndRelease(true);
            decoder = null;
        }
    }

    @Override
    public void markAudioReady() {
        audioReady = true;
        if (decoder != null) {
            decoder.setAudioReady(true);
        }
    }

    @Override
    public void onProgress(long timestamp) {
        if(callback!=null)
            callback.onTimeChanged(timestamp, getDuration());
    }
}
