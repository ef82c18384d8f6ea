/*
 * Couples the audio thread and the video decoder into one player. prepare() opens both; the
 * decoder's first progress callback starts audio, and after that each audio chunk pushes its ms
 * position into the decoder so that video waits for it. Seek, pause, volume and sync offset are
 * forwarded to one or both sides. onFinished fires from whichever end callback comes second,
 * decided under finishLock. release() stops both and drops the references.
 */
package app.mv.player;

import android.view.SurfaceView;

import app.audio.decode.AudioConfig;

import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;

public class MvPlayer implements VideoPlayListener, AudioPlayerThread.PlaybackListener, VideoDecoder.DecodeFinishListener {

	private MvPlayerListener listener;
	private AudioPlayerThread audioThread;
	private VideoDecoder videoDecoder;
	private boolean audioFinished;
	private boolean videoFinished;
	/**
	 * True from construction or prepare() until the first video progress callback. While it is
	 * set, seekTo() refuses, and the next video progress starts audio.
	 */
	private boolean ready = true;
	/**
	 * Set by seekTo() and cleared when the decoder calls onDecodeFinished; overlapping seeks
	 * return -1.
	 */
	private boolean seeking = false;
	private boolean paused;
	private final Object finishLock = new Object();

	/**
	 * Creates the root directory if it is missing. Nothing plays until prepare().
	 */
	public MvPlayer(SurfaceView video, int videoWidth, int videoHeight) {
		
		LogUtil.logWarn("TEST2", "MVPlayer Create:"+this);
		
		File destDir = new File(UrlConfig.rootDir);
		if (!destDir.exists())
			destDir.mkdirs();

		videoDecoder = new VideoDecoder(video, this, this, videoWidth, videoHeight);
		audioThread = new AudioPlayerThread();
		audioThread.setName("MVAudioPlayerThread");
	}

	@Override
	public void onVideoFinished() {
		
		LogUtil.logWarn("TEST2", "MVPlayer onMVVideoPlayFinish:"+Thread.currentThread().getId());
		
		boolean bothFinished;
		synchronized (finishLock) {
			videoFinished = true;
			bothFinished = audioFinished;
		}

		if (true && bothFinished) {
			if (listener != null) {
				listener.onFinished();
			}
		}

	}

	@Override
	public void onVideoProgress(float progress) {

		// Audio starts at the first video progress callback rather than in prepare().
		if (ready) {
			LogUtil.logWarn("TEST2", "MVPlayer onMVVideoPlayProgress:  "+Thread.currentThread().getId());
			audioThread.startPlayback();
			ready = false;
		}

	}

	@Override
	public void onDecodeFinished() {
		seeking = false;
	}

	@Override
	public void onPlaybackFinished() {
		
		LogUtil.logWarn("TEST2", "MVPlayer onMVAudioPlayFinish:"+Thread.currentThread().getId());
		
		boolean bothFinished;
		synchronized (finishLock) {
			audioFinished = true;
			bothFinished = videoFinished;
		}

		// Once set, the decoder stops waiting on the audio clock and paces frames by their own
		// deltas.
		if (videoDecoder != null)
			videoDecoder.setAudioFinished(true);

		if (bothFinished) {
			if (listener != null) {
				listener.onFinished();
			}
		}

	}

	@Override
	public void onPlaybackProgress(float progress, int position) {

		// position is in ms and becomes the clock the decoder compares frame times against.
		if (videoDecoder != null) {
			videoDecoder.setAudioTime(position);
		}
		
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	public long getAudioPosition() {

		if (audioThread != null)
			return audioThread.getMillisecond();

		return 0;
	}

	public long getVideoPosition() {

		if (videoDecoder != null)
			return videoDecoder.getDuration();
		return 0;

	}

	public boolean isPaused() {
		return paused;
	}
	
	public void pause() {

		if (videoDecoder != null)
			videoDecoder.pause();

		if (audioThread != null)
			audioThread.pausePlayback();

		paused = true;
	}

	public void resume() {

		if (videoDecoder != null)
			videoDecoder.resume();

		if (audioThread != null)
			audioThread.resumePlayback();

		paused = false;

	}

	/**
	 * Takes seconds, the unit of the decoder's duration. It returns the landed timestamp in ms, or
	 * -1 when refused or past the end.
	 */
	public long seekTo(int postion) {

		if (seeking || ready)
			return -1;
		
		long ret = -1;
		seeking = true;
		
		synchronized (this) {
			
			// Both sides are paused while the file positions move; the resume() afterwards also
			// resumes a player the caller had paused.
			pause();

			if (videoDecoder != null) {
				ret = videoDecoder.seekTo(postion);
			}
			
			// Audio moves to the timestamp of the index entry the video actually landed on. A
			// result of -1 leaves audio where it was.
			if (ret >= 0 && audioThread != null) {
				audioThread.seekTo(ret);
			}

			resume();
		}

		return ret;

	}

	public void setAccompanimentVolume(float volume) {
		if (audioThread != null) {
			audioThread.setAccompanimentGain(volume);
		}
	}

	public void setVocalVolume(float volume) {
		if (audioThread != null) {
			audioThread.setVocalGain(volume);
		}
	}

	/**
	 * The same ms value goes to both sides. Audio shifts where the accompaniment is read from;
	 * video adds it to its frame clock.
	 */
	public void setSyncOffset(int offset) {

		if (audioThread != null) {
			audioThread.setSyncOffset(offset);
		}

		if (videoDecoder != null) {
			videoDecoder.setSyncOffset(offset);
		}

	}

	// Names the edit screen uses for the readers and setters above.
	public long getCurrentPosition() { return getAudioPosition(); }
	public long getDuration() { return getVideoPosition(); }
	public void setHumanVolume(float volume) { setVocalVolume(volume); }
	public void setMusicVolume(float volume) { setAccompanimentVolume(volume); }
	public void setVoiceOffset(int offset) { setSyncOffset(offset); }
	public void setSoundEffect(AudioConfig.AudioEffectType mode) { setAudioMode(mode); }

	public void setListener(MvPlayerListener listener) {
		this.listener = listener;
	}

	public interface MvPlayerListener {

		public void onFinished();

		public void onProgress(float progress);

	}

	public void setAudioMode(AudioConfig.AudioEffectType mode) {
		if (audioThread != null) {
			audioThread.setAudioMode(mode);
		}
	}

	/**
	 * Returns early if any of the first four files is null. The flags are reset before the
	 * decoder's prepare(), which starts its thread at once. effect is the pitch amount.
	 */
	public void prepare(File videoStream, File timeStamp, File decodeVideo, File accompanimentPlayFile, File recordPlayFile, File indexFile,
			float effect) {

		if (videoStream == null || timeStamp == null || decodeVideo == null || accompanimentPlayFile == null)
			return;

		audioFinished = false;
		videoFinished = false;
		videoDecoder.prepare(videoStream, timeStamp, decodeVideo, indexFile);
		audioThread.prepare(recordPlayFile.getPath(), accompanimentPlayFile.getPath(), this, effect);
		ready = true;
	}

	/**
	 * Audio is released first; each side waits up to 2 s for its thread.
	 */
	public void release() {

		LogUtil.logWarn("TEST2", "MVPlayer Stop:"+Thread.currentThread().getId());
		
		if (audioThread != null) {
			audioThread.releasePlayer();
			audioThread = null;
		}

		if (videoDecoder != null) {
			videoDecoder.release();
			videoDecoder = null;
		}

		ready = false;
		audioFinished = false;
		videoFinished = false;

	}
}
