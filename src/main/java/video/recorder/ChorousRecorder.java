/*
 * Drives one duet recording made of a VideoRecorder, an audio encoder and a StreamWriter. setView
 * must come before initialize, which hands that view to a new VideoRecorder and starts video
 * decoding; prepare starts writing the source's PCM, and startRecord, which needs initialize,
 * starts both encoders. StreamWriter's onCaptureReady marks the audio source ready, playback start
 * opens camera capture, and audio progress is passed on to the callback. The session ends only
 * when both the video side (onRecordEnd) and the playback side (onPlaybackEnd) have reported;
 * whichever comes second releases everything and calls onFinished.
 */
package video.recorder;

import com.seu.magicfilter.widget.ChorousCameraView;
import com.seu.magicfilter.widget.base.MagicBaseView;

import app.audio.decode.AudioConfig;
import app.audio.decode.AudioListener;
import app.audio.decode.AudioSource;

import app.audio.duet.PlaybackCallback;
import app.audio.duet.AudioRecorder.RecordEndListener;

public class ChorousRecorder extends Recorder 
	implements PlaybackCallback, VideoRecorder.RecordListener, AudioListener {

	private VideoRecorder recorder;
	private ChorousCameraView cameraView = null;
	private AudioConfig encoder;
	private RecordEndListener params = null;
	private boolean active;
	private StreamWriter writer;
	private String path;
	private boolean previewReady = false;
	private boolean recordReady = false;
	private boolean pendingFlag = true;
	private RecorderCallback callback = null;
	/**
	 * True once the PCM file has been fully written, even before an encoder exists, so startRecord
	 * can mark the source ready at once.
	 */
	private boolean restartFlag = false;
	private Object lock = new Object();
	
	public ChorousRecorder(String videoPath, RecordEndListener params,RecorderCallback callback) {
		this.path = videoPath;
		this.params = params;
		this.callback = callback;
	}
	/**
	 * Camera frames are dropped until this runs, so the video starts together with playback.
	 */
	@Override
	public void onPlaybackStart() {
		recorder.enableCapture();
	}
	/**
	 * 录制到第一帧时回调，通知观察者开始
	 */
	@Override
	public void onRecordStart() {
		if (callback != null) {
			callback.onStarted();
		}
	}
	/**
	 * 视频合成结束时回调，播放也结束后才停止录制并通知观察者
	 */ 
	@Override
	public void onRecordEnd() {
		synchronized (lock) {
			recordReady = true;
			// Both end callbacks set their flag under lock, so only the later one sees the other
			// flag set and releases once per startRecord.
			if (callback != null && previewReady) {
				active = false;
				stopAndRelease(true, false);
				callback.onFinished(pendingFlag);
			}
		}
	}
	@Override
	public long getCurrentPosition() {
		if (encoder == null) {
			return -1;
		}
		return encoder.getCurrentPosition();
	}
	@Override
	public long getDuration() {
		if (recorder == null) {
			return -1;
		}
		// Milliseconds are cut to whole seconds: 95,400 ms gives 95.
		return recorder.getDurationMs()/1000;
	}

	@Override
	public boolean onPlaybackEnd(boolean flag) {
		pendingFlag = flag;
		synchronized (lock) {
			previewReady = true;
			if (callback != null && recordReady) {
				active = false;
				stopAndRelease(true, false);	
				callback.onFinished(pendingFlag);
			}
		}
		return false;
	}

	@Override
	public boolean isEncoding() {
		if (encoder != null) {
			return encoder.isEncoding();
		} else {
			return false;
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void pause() {
		if (recorder != null) {
			recorder.pause();
		}
		if (encoder != null) {
			encoder.pause();
		}
	}

	@Override
	public void onProgress(float ratio, long msec) {
		
	}

	@Override
	public void prepare(AudioSource src) {
		src.reset();
		restartFlag = false;
		// A writer from an earlier prepare is kept, so only the first call after a stop or cancel
		// starts writing PCM.
		if (writer == null) {
			writer = new StreamWriter(path);
			writer.start(this);
		}
	}

	@Override
	public void initialize(boolean backCamera) {
		recorder = new VideoRecorder(cameraView, path, this, backCamera);
		
		recorder.startDecode();
	}

	@Override
	public void resume() {
		if (recorder != null) {
			recorder.resume();
		}
		if (encoder != null) {
			encoder.resume();
		}
	}

	@Override
	public void setView(MagicBaseView view) {
		cameraView = (ChorousCameraView)view;
	}

	@Override
	public void setAudioEnabled(boolean enabled) {
	}
	@Override
	public void setSpeed(float speed) {
		if (encoder != null) {
			encoder.setSpeed(speed);
		}
	}
	@Override
	public void startRecord(long start, boolean playRingtone) {
		previewReady = false;
		recordReady = false;
		encoder = new AudioConfig();
		recorder.startRecording();
		encoder.start(this, 0, params, playRingtone, 0, null);
		
		// If the PCM file finished before this encoder existed, onCaptureReady could not reach it,
		// so the remembered flag is applied here.
		encoder.setSourceReady(restartFlag);
		active = true;
	}
	/**
	 * 停止writer并释放录制
	 */
	@Override
	public void cancel(boolean send) {
		// The writer is stopped here because stopAndRelease with cancel true leaves it running.
		if (writer != null) {
			writer.stop();
			writer = null;
		}
		stopAndRelease(true, false);
		
	}
	/**
	 *stopRecorder
	 */
	@Override
	public void stopAndRelease(boolean cancel, boolean sync) {
		if (!cancel && writer != null) {
			writer.stop();
			writer = null;
		}
		
		if (recorder != null) {
			recorder.stopDecode();
			recorder.stopRecording(cancel);
			recorder = null;
		}
		if (encoder != null) {
			encoder.release(true);
			encoder = null;
		}
		
	}
	@Override
	public void onCaptureReady() {
		restartFlag = true;
		if (encoder != null) {
			encoder.setSourceReady(true);
		}
	}
	@Override
	public void onProgress(long msec) {
		// msec comes from the audio side; the callback also gets the duration in whole seconds.
		if (recorder != null) {
			recorder.seekTo(msec);
		}
		if (callback != null) {
			callback.onTimeChanged( msec, getDuration());
		}
	}
	
}
