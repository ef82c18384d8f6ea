/*
 * Decodes a length-prefixed H.264 file with MediaCodec onto a SurfaceView on its own thread,
 * holding each frame until the audio clock catches up. prepare() reads the duration from a header
 * file, opens the timestamp and index files, configures the codec and starts decodeRunnable. For
 * each output frame, the loop reads a delta from the timestamp file, adds it to currentTime and
 * sleeps while currentTime is more than 100 ms ahead of audioTime. seekTo() walks the index file
 * to reposition both files, and the seeking flag makes the loop drop frames until the codec has no
 * more output.
 */
package app.mv.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.quavovo.hsing.utils.ReportUtil;

import media.codec.FileStreamReader;
import media.codec.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class VideoDecoder {

	/**
	 * Frame clock in ms of the last shown frame, including the sync offset. seekTo() sets it, and
	 * each output frame's delta advances it.
	 */
	private long currentTime;
	private SurfaceView surface;
	private int width;
	private int height;
	/**
	 * Counts queued inputs to produce presentation times at a fixed 15 frames per second; pacing
	 * does not use these times.
	 */
	private int frameCount;
	private volatile boolean running = true;
	private volatile boolean paused = false;
	private volatile boolean seeking;
	/**
	 * Holds one frame, width*height bytes; each length-prefixed frame must fit in it.
	 */
	private byte[] frameBuffer;
	private byte[] indexBuffer = new byte[8];
	/**
	 * Each timestamp entry is 12 bytes, and only its first 4, a big-endian int, are used as the
	 * frame delta.
	 */
	private byte[] timestampBuffer;
	private RandomAccessFile timestampFile;
	private RandomAccessFile indexFile;
	private RandomAccessFile h264File;
	private MediaCodec codec;
	private volatile long audioTime = 0;
	private volatile int syncOffset = 0;
	private DecodeFinishListener finishListener = null;
	private volatile boolean audioFinished;
	/**
	 * In seconds; it is the second int of the stream header file.
	 */
	private int duration;

	private File h264Path;
	private Thread decodeThread;
	VideoPlayListener listener;

	public interface DecodeFinishListener {

		public void onDecodeFinished();
	}

	public VideoDecoder(SurfaceView surface, VideoPlayListener listener, DecodeFinishListener finishListener, int videoWidth, int videoHeight) {
		this.surface = surface;
		this.listener = listener;
		this.finishListener = finishListener;
		this.width = videoWidth;
		this.height = videoHeight;
	}

	/**
	 * Returns the index of the first 00 00 00 01 starting at index 4 or later, which skips a start
	 * code at the head, or -1. It searches the whole array, not only the filled part.
	 */
	private int findStartCode(byte[] in) {
		for (int i = 4; i < in.length - 4; i++) {
			if (in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 0 && in[i + 3] == 1) {
				return i;
			}
		}

		return -1;
	}

	public void resume() {
		paused = false;
	}

	private void logSyncState(long delta, long waitTime) {

		long timestampLen = 0;
		long h264FileLen = 0;
		try {
			timestampLen = timestampFile.length();
			h264FileLen = h264File.length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReportUtil.sendReport("mvplay", "" + " timestamp : " + delta + " ,wait time : " + waitTime + " ,time stamp file len : " + timestampLen
				+ " , h264 file len : " + h264FileLen);

	}

	/**
	 * Picks a starting index entry in proportion to time, then reads 20-byte entries forward until
	 * a timestamp reaches time*1000. For example, time 30, duration 120 and 600 entries give 300 /
	 * 120 = 2, then 600 * 2 / 10 = 120, so reading starts at byte 2400. Because the ratio is an
	 * integer, the estimate lands on tenths of the file.
	 */
	public long seekTo(int time) {

		if (time > duration)
			return -1;

		long fileSize = 0;

		try {
			fileSize = indexFile.length();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// If the index length is unknown, the entry count is estimated from the duration.
		int fileentryCount = duration / 4;

		if (fileSize != 0)
			fileentryCount = (int) (fileSize / 20);

		int seekMagicInt = time * 10;
		seekMagicInt = seekMagicInt / duration;
		seekMagicInt = (fileentryCount * seekMagicInt) / 10;

		int seekMagic = seekMagicInt * 20;
		long seekTime = 0;

		try {

			indexFile.seek(seekMagic);

			long v, t;
			long timeFileEntryOffset = 0;
			long videoFileEntryOffset = 0;
			byte[] buf = new byte[4];

			// each index entry: video file offset (8), timestamp (8), timestamp file offset (4)
			while (time * 1000 > seekTime) {

				if (indexFile.read(indexBuffer) < 0) {
					break;
				}

				v = MediaUtils.readLongBE(indexBuffer);

				indexFile.read(indexBuffer);
				t = MediaUtils.readLongBE(indexBuffer);
				indexFile.read(buf);
				int timetimeFileEntryOffsetInt = MediaUtils.readIntBE(buf);

				videoFileEntryOffset = v;
				timeFileEntryOffset = timetimeFileEntryOffsetInt;
				seekTime = t;

				currentTime = seekTime;
				currentTime += syncOffset;
			}

			synchronized (this) {
				// Seeking to zero reads no entry, so both files go back to their start.
				if (time == 0) {
					h264File.seek(0);
					timestampFile.seek(0);
					currentTime = syncOffset;
				}

				// An entry offset of 0, or no entry read at all, leaves that file where it is.
				if (videoFileEntryOffset > 0)
					h264File.seek(videoFileEntryOffset);

				if (timeFileEntryOffset > 0)
					timestampFile.seek(timeFileEntryOffset);
			}

			Log.d("MVVideoCodecPlayer", "play seek " + " timeStamp :" + seekTime + " ,input time : " + time + " ,video pos: " + videoFileEntryOffset
					+ " ,time pos : " + timeFileEntryOffset);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when no entry was found; the decode loop clears it at its next
		// INFO_TRY_AGAIN_LATER.
		seeking = true;

		return seekTime;
	}

	public void setAudioFinished(boolean audioFinished) {
		this.audioFinished = audioFinished;
	}

	public void setAudioTime(int time) {
		this.audioTime = time;
	}

	/**
	 * The same 20 ms truncation as on the audio side, kept in ms.
	 */
	public void setSyncOffset(int offset) {
		syncOffset = offset / 20 * 20;
	}

	/**
	 * Open failures are only logged, and the files stay null. The first header int is read and
	 * discarded. If codec setup fails, no decode thread starts.
	 */
	public void prepare(File videoStream, File timeStamp, File decodeVideo, File indexFile) {

		running = true;
		paused = false;
		audioFinished = false;

		h264Path = decodeVideo;

		timestampBuffer = new byte[12];

		try {
			this.indexFile = new RandomAccessFile(indexFile, "rw");
			this.timestampFile = new RandomAccessFile(timeStamp, "rw");
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] headerInt = new byte[4];

		FileStreamReader reader = new FileStreamReader(videoStream);

		reader.open();

		reader.read(headerInt);
		MediaUtils.readIntBE(headerInt);

		reader.read(headerInt);
		duration = MediaUtils.readIntBE(headerInt);

		reader.close();

		frameBuffer = new byte[width * height];

		if (!initCodec(surface))
			return;

		decodeThread = new Thread(decodeRunnable);
		decodeThread.start();

	}

	/**
	 * The listener is cleared first so the loop cannot report finish, then the method waits up to
	 * 2 s before closing the files.
	 */
	public void release() {

		listener = null;
		running = false;
		paused = false;

		try {
			if (decodeThread != null)
				decodeThread.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (indexFile != null) {
			try {
				indexFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			indexFile = null;
		}

		if (h264File != null) {
			try {
				h264File.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			h264File = null;
		}

		if (timestampFile != null) {
			try {
				timestampFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			timestampFile = null;
		}

	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Given two start-code-prefixed units, [1] receives the bytes between the leading start code
	 * and the second one, and [0] the bytes after the second start code, up to len. With no second
	 * start code, idx is -1 and the array size is negative, so it throws.
	 */
	public byte[][] splitFrame(byte[] in, int len) {
		byte[][] buffers = new byte[2][];

		int idx = findStartCode(in);

		buffers[1] = new byte[idx - 4];
		System.arraycopy(in, (0 + 4), buffers[1], 0, buffers[1].length);
		buffers[0] = new byte[len - idx - 4];
		System.arraycopy(in, (idx + 4), buffers[0], 0, buffers[0].length);
		return buffers;
	}

	Runnable decodeRunnable = new Runnable() {

		@Override
		public void run() {
			byte[] l = new byte[4];

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

			try {

				boolean firstFrame = false;
				int dt = 0;
				// True while the file still has frames to queue. Once end of stream is queued it
				// is false, and the loop only drains output.
				boolean allInputExhausted = true;
				// 10000 means the offset has not yet been applied. From the second output frame
				// on, the first pass adds syncOffset, and later changes swap the old offset for
				// the new one.
				int lastSyncOffset = 10000;
				
				while (running) {

					if (paused) {
						Thread.sleep(10);
						continue;
					}

					// Get data from stream
					if (allInputExhausted && !seeking) {
						int inputBufIndex = codec.dequeueInputBuffer(10000);
						if (inputBufIndex >= 0) {
							ByteBuffer buf;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								buf = codec.getInputBuffer(inputBufIndex);
							} else {
								buf = codec.getInputBuffers()[inputBufIndex];
							}

							int chunkSize = 0;
							// Uses the same monitor as seekTo(), so a frame read never interleaves
							// with a reposition of h264File.
							synchronized (VideoDecoder.this) {
								if (h264File.read(l) == l.length) {

									// Each frame is a 4-byte big-endian length followed by that
									// many bytes.
									int dataLength = MediaUtils.readIntBE(l);

									chunkSize = h264File.read(frameBuffer, 0, dataLength);

								}
							}

							// Frame 3, for example, gets 3 * 1000000 / 15 = 200000 us.
							long presentationTimeUs = (frameCount++ * 1000000L) / 15;
							if (chunkSize > 0) {

								buf.clear();
								buf.put(frameBuffer, 0, chunkSize);

								// Byte 4 follows the 4-byte start code, and its low four bits
								// choose the flag: 7 or 8 is queued as codec config, 5 as a sync
								// frame.
								int type = (int) (frameBuffer[4] & 0x0F);

								if (type == 7 || type == 8) {
									codec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
								} else if (type == 5) {

									codec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, MediaCodec.BUFFER_FLAG_SYNC_FRAME);

								} else {
									codec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0);
								}

							} else {
								Log.d("MVVideoCodecPlayer", "InputBuffer " + "BUFFER_FLAG_END_OF_STREAM");
								codec.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								allInputExhausted = false;
							}
						} else {
							Thread.sleep(5);
						}
					}
					// Get data from codec
					int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
					switch (outputBufIndex) {
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
						MediaFormat format = codec.getOutputFormat();
						Log.d("MVVideoCodecPlayer", "INFO_OUTPUT_FORMAT_CHANGED " + "format : " + format);
						break;
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						// no output pending, a running seek is done
						seeking = false;
						if (finishListener != null)
							finishListener.onDecodeFinished();
						break;
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						Log.d("MVVideoCodecPlayer", "INFO_OUTPUT_BUFFERS_CHANGED");
						codec.getOutputBuffers();
						break;
					default:
						// While seeking, output is released unrendered and no timestamp is read,
						// so the timestamp file stays where seekTo() put it.
						if (!seeking) {

							timestampFile.read(timestampBuffer);

							dt = MediaUtils.readIntBE(timestampBuffer);

							currentTime += dt;

							if (firstFrame) {

								if (lastSyncOffset == 10000) {
									lastSyncOffset = syncOffset;
									currentTime += syncOffset;
								} else if (syncOffset != lastSyncOffset) {
									currentTime -= lastSyncOffset;
									currentTime += syncOffset;
									lastSyncOffset = syncOffset;
								}

							}

							long calcTime = 0;
							// How far video is ahead of audio; never negative, so a frame that is
							// behind is shown at once.
							if (currentTime >= audioTime)
								calcTime = currentTime - audioTime;

							int sleepCount = 0;
							// Polls every 20 ms while more than 100 ms ahead, and reports via
							// logSyncState when more than 1 s ahead. For example, frame 1250
							// against audio 1000 waits until audio reaches at least 1150.
							while (calcTime > 100 && !audioFinished && running) {

								if (calcTime > 1000)
									logSyncState(dt, calcTime);

								try {
									Thread.sleep(20);
								} catch (Exception e) {
									e.printStackTrace();
								}

								calcTime = 0;
								if (currentTime >= audioTime)
									calcTime = currentTime - audioTime;

								sleepCount++;

							}

							// once the audio has finished, frames are paced by their own time delta
							long sleepTime = calcTime;
							// Otherwise the remaining gap is slept, so 80 ms ahead sleeps 80 ms;
							// if running was cleared mid-wait, the full gap is slept.
							if (calcTime > 100 && audioFinished)
								sleepTime = dt;

							if (sleepTime > 0) {
								try {
									Thread.sleep(sleepTime);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (listener != null) {
								// Progress is currentTime in ms over the duration in ms.
								listener.onVideoProgress((float) currentTime / (duration * 1000));
								if (sleepCount > 10)
									Log.d("MVVideoCodecPlayer", "real calc play time: " + currentTime + " ,audio play time : " + audioTime
											+ " ,diff : " + sleepTime + " ,index: " + sleepCount);

							}

							firstFrame = true;

						}

						// Frames decoded during a seek are released without being drawn.
						codec.releaseOutputBuffer(outputBufIndex, !seeking);
						break;
					}

					// All decoded frames have been rendered, we can stop playing
					// now
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}

				}
				codec.stop();
				codec.release();
				codec = null;

				// Finish is reported only when the loop ended on its own, not after release().
				if (running && listener != null) {
					listener.onVideoFinished();
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (codec != null) {
					try {
						codec.stop();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					codec.release();
					codec = null;
				}
			}

		}

	};

	/**
	 * Reads and splits the first frame, then rewinds so decoding starts at byte 0. The format is
	 * fixed at 480x480 whatever width and height are. An IOException returns false, and prepare()
	 * then starts no thread.
	 */
	public boolean initCodec(SurfaceView vid) {

		try {
			h264File = new RandomAccessFile(h264Path, "rw");
			int dataLength;

			byte l[] = new byte[4];

			if (h264File.read(l) == l.length) {
				dataLength = MediaUtils.readIntBE(l);
				Log.d("h264 len"," h264 len : "+dataLength);
				int chunkSize = h264File.read(frameBuffer, 0, dataLength);
				splitFrame(frameBuffer, chunkSize);
			}

			h264File.seek(0);

			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 480);
			try {
				codec = MediaCodec.createDecoderByType("video/avc");
			} catch (IOException e) {
				e.printStackTrace();
			}

			codec.configure(format, vid.getHolder().getSurface(), null, 0);
			
			codec.start();

			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void pause() {
		paused = true;
	}
}
