/*
 * Abstract contract that ChorousRecorder fulfils, covering a recording session's setup, running
 * control, ending and state queries; RecorderCallback carries start, finish, speed and time events
 * back to the owner.
 */
package video.recorder;

import com.seu.magicfilter.widget.base.MagicBaseView;

import app.audio.decode.AudioSource;

public abstract class Recorder {
	public abstract void setAudioEnabled(boolean restartFlag);

	public abstract long getCurrentPosition();

	public abstract long getDuration();

	public abstract boolean isActive();

	public abstract boolean isEncoding();

	public abstract void pause();

	public abstract void prepare(AudioSource src) ;

	public abstract void initialize(boolean cameraId) ;

	public abstract void resume();

	public abstract void setView(MagicBaseView view);

	public abstract void setSpeed(float speed);

	public abstract void startRecord(long startTime, boolean sync);

	public abstract void cancel(boolean sync);

	public abstract void stopAndRelease(boolean cancel, boolean sync);

	public interface RecorderCallback {
		public void onStarted();

		public void onFinished(boolean shared);

		public void onSpeedChanged(float speed);

		/**
		 * ChorousRecorder passes msec from its audio encoder and the duration in whole seconds.
		 */
		public void onTimeChanged( long msec, long duration);
	}
}
