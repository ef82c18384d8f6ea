/*
 * Streams a recorded vocal PCM file and an accompaniment PCM file to an AudioTrack from its own
 * thread, 20 ms at a time. prepare() must run first: it stores the paths, takes the vocal file
 * length and starts the track. startPlayback() then fixes the chunk size and starts run(). The
 * loop reads one chunk from each file, hands them to AudioJNI for pitch change, reverb and mixing,
 * writes vocalBytes to the track and reports progress. Other threads steer it through volatile
 * flags and fields (paused, the seek target, the sync offset), which the loop checks between
 * chunks, and releasePlayer() stops it.
 */
package app.mv.player;

import JNI.pack.AudioJNI;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import app.audio.decode.AudioConfig;

import com.quavovo.hsing.video.edit.clock.PlaybackSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AudioPlayerThread extends Thread implements PlaybackSource {

	private String vocalPath;
	private String accompanimentPath;
	private PlaybackListener callback;
	private AudioTrack audioTrack = null;
	/**
	 * Smallest AudioTrack buffer for sampleRate, 16-bit stereo, as reported by getMinBufferSize;
	 * the track is created with exactly this size.
	 */
	int minBufferSize = 0;
	/**
	 * Byte position in the vocal file just past the last chunk written. It grows by one chunk per
	 * write, is reset to seekPosition on a seek, and is read from other threads by
	 * getMillisecond() without a lock.
	 */
	public long playedBytes = 0;
	public int sampleRate = 44100;
	/**
	 * Pending seek target in bytes, a whole number of chunks; run() applies it only when vsync is
	 * set.
	 */
	private long seekPosition = 0;
	/**
	 * Set by seekTo() and cleared by run() once both files have been moved to seekPosition.
	 */
	private volatile boolean vsync = false;
	private volatile boolean paused = false;
	/**
	 * Vocal file length in bytes. It is the denominator for progress and duration and the limit on
	 * how far the accompaniment is read.
	 */
	private long totalBytes = 0;
	private volatile boolean playing = false;
	/**
	 * Bytes per 20 ms chunk, 3528 at 44100 Hz. It stays zero until startPlayback(), which is why
	 * seekTo() returns early before playing is set.
	 */
	private int chunkSize = 0;
	private float mixGain = 1f;
	private float accompanimentGain = 1f;
	private float vocalGain = 1f;
	/**
	 * Accompaniment offset in bytes, a multiple of 16. A positive value holds the accompaniment
	 * back until that many vocal bytes have played; a negative value skips that many accompaniment
	 * bytes at the start.
	 */
	private volatile int syncOffset = 0;
	/**
	 * Pitch amount from prepare(). Zero skips the sound changer and its extra buffer entirely.
	 */
	private float effectLevel = 0;
	private long effectHandle;
	private int audioMode = 0;
	/**
	 * Keeps applyReverb() from overlapping freeReverb(), and guards the release of the AudioTrack.
	 */
	private Object lock = new Object();
	
	protected static final String LOG_TAG = "MVAudioPlayer";

	// effect id for which no reverb is applied
	private static final int EffectNone = 100;

	/**
	 * Both callbacks run on the playback thread. Progress fires after each written chunk, with
	 * position in ms, so the first chunk reports 3528 / 176.4 = 20. Finish fires when the loop
	 * ends while playing is still true.
	 */
	public interface PlaybackListener {

		void onPlaybackFinished();

		void onPlaybackProgress(float progress, int position);

	}

	/**
	 * Must precede startPlayback(), because run() needs the paths and the AudioTrack. The track is
	 * created in stream mode with the minimum buffer and put into play state at once, so it waits
	 * for the loop to write data.
	 */
	public void prepare(String vocalPath, String accompanimentPath, PlaybackListener callback, float effect) {

		this.vocalPath = vocalPath;
		this.accompanimentPath = accompanimentPath;
		this.callback = callback;
		effectLevel = effect;

		File f = new File(vocalPath);
		// Duration, progress and the accompaniment read limit all come from the vocal file alone.
		totalBytes = f.length();
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);
		audioTrack.play();

	}

	public void pausePlayback() {
		paused = true;

	}

	public void resumePlayback() {
		paused = false;
	}

	/**
	 * Takes milliseconds and rounds down to a whole chunk. For example, 1010 ms gives 178164
	 * bytes; 178164 / 3528 = 50 chunks, so the target becomes 176400. run() applies it after the
	 * chunk in progress has been written.
	 */
	public void seekTo(long postion) {

		if (!playing)
			return;
		
		// 176.4 bytes of 44.1 kHz 16-bit stereo PCM per millisecond
		double sampleNum = postion * 176.4;

		seekPosition = ((long) (sampleNum) / chunkSize) * chunkSize;
		vsync = true;
	}

	public void setAccompanimentGain(float gain) {
		accompanimentGain = gain;
	}

	public void setVocalGain(float gain) {
		vocalGain = gain;
	}

	/**
	 * Takes milliseconds, truncates them to a 20 ms step, converts them to bytes at 4 bytes per
	 * frame, then clears the low four bits. For example, 30 ms becomes 20 ms, which is 3528 bytes,
	 * which becomes 3520. For -30 ms the arithmetic shift rounds down, so -3528 becomes -3536.
	 * run() picks the change up after its next chunk.
	 */
	public void setSyncOffset(int offset) {

		int newOff = offset / 20 * 20;
		// offset in bytes, aligned to 16
		int off = sampleRate * 4 * newOff / 1000;
		syncOffset = off >> 4 << 4;

	}

	@Override
	public long getDuration() {
		// Uses the exact byte rate, so 176400 bytes reports 1000 ms here.
		return totalBytes * 1000 / (sampleRate * 4);
	}

	/**
	 * Position in ms of the end of the last written chunk; right after a seek is applied, it is
	 * the seek target.
	 */
	@Override
	public long getMillisecond() {
		
		long p = playedBytes * 1000;
		return p / (sampleRate * 4);
	}

	/**
	 * audioMode is also checked for every chunk in run(), so setting the no-effect id stops reverb
	 * from the next chunk on. The reverb type is only switched for a real effect.
	 */
	public void setAudioMode(AudioConfig.AudioEffectType et) {

		audioMode = AudioConfig.toEffectId(et);

		if (audioMode != EffectNone) {
			AudioJNI.applyReverbType(audioMode);
		}

	}

	/**
	 * A repeat call while playing does nothing. chunkSize is set before playing so that seekTo()
	 * never divides by zero. A Thread can only be started once, so after releasePlayer() a second
	 * start() would throw.
	 */
	public void startPlayback() {
		if (playing)
			return;
		chunkSize = sampleRate * 2 * 2 * 20 / 1000;
		playing = true;
		start();
	}

	/**
	 * Clearing playing under the lock means no applyReverb() call can start after freeReverb(). Waits up to 2 s for
	 * run() to end, then frees the AudioTrack under the same lock.
	 */
	public void releasePlayer() {

		synchronized (lock) {

			playing = false;

			AudioJNI.freeReverb();
		}

		long s = System.currentTimeMillis();
		try {
			join(2000);
		} catch (InterruptedException ignore) {
			ignore.printStackTrace();
		}

		// The loop also leaves at its next check of playing, which was cleared above.
		if (this.isAlive())
			interrupt();

		Log.i(LOG_TAG,"ChorusAudioPlayer free  "+(System.currentTimeMillis()-s));

		synchronized (lock) {

			// The null check and the nulling let a later call skip the track.
			if (audioTrack != null) {
				if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
					audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}

	}

	@Override
	public void run() {

		Log.i(LOG_TAG,"----Start run----");

		// Drops any seek that was requested before the loop started.
		vsync = false;

		// Local copy of the offset; after each chunk it is compared with syncOffset to detect a
		// change.
		int cvsync = syncOffset;

		RandomAccessFile vocalfile = null;
		RandomAccessFile accompanimentfile = null;

		try {

			// one chunk holds 20 ms of 16-bit stereo PCM
			chunkSize = sampleRate * 2 * 2 * 20 / 1000;

			// Even without an effect, reverb is initialised with the recording-studio id. The
			// third argument is the chunk length in 16-bit samples, 1764.
			if (audioMode != EffectNone) {
				AudioJNI.initReverbEffect(audioMode, 0.7f, chunkSize / 2, sampleRate);
			} else {
				AudioJNI.initReverbEffect(AudioConfig.toEffectId(AudioConfig.AudioEffectType.kRecordingStudio), 0.7f, chunkSize / 2, sampleRate);
			}

			if (effectLevel != 0) {
				effectHandle = AudioJNI.newSoundChanger(sampleRate, 2);
				AudioJNI.applyPitch(effectLevel, effectHandle);
			}

			FileChannel vocalChannel = null;
			FileChannel accompanimentChannel = null;
			ByteBuffer accompanimentBuffer = null;
			ByteBuffer vocalBuffer = null;
			byte[] vocalBytes = null;
			byte[] accompanimentBytes = null;
			byte[] silentBytes = null;
			byte[] soundChangeBytes = null;

			// If either file fails to open, control jumps to the catch block, which closes what
			// was opened; the finish callback below still fires if playing is set.
			vocalfile = new RandomAccessFile(vocalPath, "r");
			vocalChannel = vocalfile.getChannel();

			accompanimentfile = new RandomAccessFile(accompanimentPath, "r");
			accompanimentChannel = accompanimentfile.getChannel();
			accompanimentBuffer = ByteBuffer.allocate(chunkSize);

			vocalBuffer = ByteBuffer.allocate(chunkSize);

			accompanimentBytes = new byte[chunkSize];
			vocalBytes = new byte[chunkSize];
			silentBytes = new byte[chunkSize];

			if (effectLevel != 0) {
				soundChangeBytes = new byte[chunkSize];
			}

			long readlen = 0;

			// read position in the accompaniment file
			long accompanimentTimeBytes = 0;

			// A negative offset starts the accompaniment that many bytes into its file.
			if (cvsync < 0) {
				accompanimentTimeBytes = -cvsync;
				accompanimentChannel.position(accompanimentTimeBytes);
			}

			while (playing) {

				// While paused the loop keeps writing silence, which paces the loop on the track
				// while neither file position moves.
				if (paused) {
					audioTrack.write(silentBytes, 0, chunkSize);
				} else {

					// Reaching the end of the vocal file ends playback.
					if (vocalChannel.read(vocalBuffer) != -1) {

						vocalBuffer.rewind();
						vocalBuffer.get(vocalBytes);
						vocalBuffer.clear();

						byte[] vocalData = vocalBytes;

						if (effectLevel != 0) {
							AudioJNI.processSoundChange(vocalBytes, chunkSize, soundChangeBytes, effectHandle);
							vocalData = soundChangeBytes;
						}

						if (accompanimentChannel != null) {

							// With a positive offset, no accompaniment is read or mixed until
							// playedBytes reaches the offset; until then the vocal chunk is
							// written alone.
							if (playedBytes - cvsync >= 0) {

								readlen = accompanimentChannel.read(accompanimentBuffer);
								accompanimentTimeBytes += readlen;

								// Playback stops when the accompaniment runs out or its read
								// position passes the vocal file length.
								if (readlen != -1 && accompanimentTimeBytes <= totalBytes) {

									accompanimentBuffer.rewind();
									accompanimentBuffer.get(accompanimentBytes);
									accompanimentBuffer.clear();

									if (audioMode != EffectNone) {

										synchronized (lock) {
											if (playing)
												AudioJNI.applyReverb(accompanimentBytes);
										}

									}

									// In both branches the fifth argument is vocalBytes, the array
									// written to the track below. The branches differ only when
									// pitch change has put the shifted vocal into
									// soundChangeBytes.
									if (effectLevel == 0) {
										AudioJNI.mixAudioTracks(accompanimentBytes, vocalGain, vocalData, accompanimentGain, vocalData, mixGain,
												chunkSize / 2);
									} else {
										AudioJNI.mixAudioTracks(accompanimentBytes, vocalGain, vocalData, accompanimentGain, vocalBytes, mixGain,
												chunkSize / 2);
									}

								} else {
									break;
								}

							}

						} else {

							// no acc
							if (audioMode != EffectNone) {

								synchronized (lock) {
									if (playing)
										AudioJNI.applyReverb(vocalBytes);
								}

							}

						}

						// The chunk is counted before progress is reported, so the reported
						// position is the end of this chunk.
						playedBytes += chunkSize;
						audioTrack.write(vocalBytes, 0, chunkSize);

						if (callback != null)
							callback.onPlaybackProgress((float) playedBytes / (float) totalBytes, (int) (playedBytes / 176.4));

						// Up to one more chunk from the old position has already played. The
						// accompaniment is placed the offset's worth of bytes behind the vocal,
						// clamped at 0.
						if (vsync) {

							vsync = false;
							playedBytes = seekPosition;
							vocalChannel.position(playedBytes);

							if (accompanimentChannel != null) {
								accompanimentTimeBytes = playedBytes - cvsync;
								if (accompanimentTimeBytes < 0)
									accompanimentTimeBytes = 0;
								accompanimentChannel.position(accompanimentTimeBytes);
							}

						}

						// A changed offset realigns the accompaniment against the current vocal
						// position, using the same calculation as a seek.
						if (syncOffset != cvsync) {

							cvsync = syncOffset;
							accompanimentTimeBytes = playedBytes - cvsync;
							if (accompanimentTimeBytes < 0)
								accompanimentTimeBytes = 0;
							accompanimentChannel.position(accompanimentTimeBytes);

						}

					} else {
						break;
					}

				}

			}

			vocalChannel.close();
			vocalfile.close();
			if (accompanimentChannel != null)
				accompanimentChannel.close();
			accompanimentfile.close();

			if (effectLevel != 0) {
				AudioJNI.releaseSoundChanger(effectHandle);
			}

			Log.i(LOG_TAG,"recodeData player finished");

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (vocalfile != null)
					vocalfile.close();
				if (accompanimentfile != null)
					accompanimentfile.close();
			} catch (Exception ignore) {
			}
			if (effectLevel != 0 && effectHandle != 0) {
				AudioJNI.releaseSoundChanger(effectHandle);
				effectHandle = 0;
			}
		}

		// releasePlayer() clears playing, so a release reports no finish; an end of file or a
		// failure does.
		if (playing && callback != null)
			callback.onPlaybackFinished();

	}

}
