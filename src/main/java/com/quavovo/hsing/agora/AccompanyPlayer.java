/*
 * Plays song accompaniment and a warm-up clip into VoiceEngine. A song is decoded on its own
 * thread to 16-bit stereo PCM at 44100 Hz, either through native beat decoding or by reading the
 * MP3 file in 104-byte blocks, and appended to a scratch file. The warm-up clip is decoded with
 * MediaCodec into an in-memory ring buffer. One long-lived "SoundDecoder" thread runs run(), which
 * every 10 ms pulls 2048 bytes from each source and pushes both blocks, or whichever one is
 * complete, to VoiceEngine.pushData. The volatile flags released, stopped and paused, and the
 * identity of decodeThread, tell threads to quit or to hand over to a newer song.
 */
package com.quavovo.hsing.agora;

import JNI.pack.AudioJNI;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.audio.decode.RingBuffer;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventCallback;
import com.quavovo.hsing.model.BeatCallback;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AccompanyPlayer implements Runnable, EventCallback, BeatCallback {

	/**
	 * Holds decoded warm-up PCM, with a capacity of 200 * 2048 = 409600 bytes; the warm-up thread
	 * fills it and run() drains it 2048 bytes at a time.
	 */
	private RingBuffer ringBuffer;
	/**
	 * Starts true and becomes false in the constructor; once release sets it true again, every
	 * loop in this class exits at its next check.
	 */
	private volatile boolean released = true;

	private byte[] readBuffer = new byte[2048];
	private byte[] fileBuffer = new byte[2048];

	private static AccompanyPlayer instance;
	/**
	 * Set through setEnded; the warm-up thread sets it true when it finishes or fails.
	 */
	private boolean ready = true;
	/**
	 * Read end of the scratch PCM file: the decode thread appends through pcmStream while run()
	 * reads behind it through this handle.
	 */
	private RandomAccessFile pcmFile;
	private FileOutputStream pcmStream;
	private volatile boolean stopped = true, paused = false;
	private boolean finished = false;
	/**
	 * Bytes appended to the scratch file for the current song; it gates the first file read in
	 * run() and is compared with bytesPlayed in getPlayPosition.
	 */
	private long bytesWritten = 0;
	private long bytesPlayed;
	private boolean started = false;

	/**
	 * Native decoder handle, created per song on that song's decode thread and freed when that
	 * thread ends.
	 */
	private long decoderHandle;
	private Thread thread = null;
	/**
	 * The current song's decode thread; older decode threads and onDataCallback compare against it
	 * to notice they have been replaced.
	 */
	private volatile Thread decodeThread = null;

	private byte[] decodeInput;
	private RingBuffer decodedRing;
	private byte[] pcmOutBuffer;
	private boolean mirrorStereo;
	/**
	 * Stays true until the native decoder reports a positive sample rate; decoded bytes are
	 * dropped until then.
	 */
	private boolean firstFrame = true;
	private byte[] resampleBuffer = null;
	private int chunkSize = 0;
	/**
	 * Sample rate of the current song; any rate other than 44100 routes output through the
	 * resampler.
	 */
	private int sampleRate = 44100;

	/**
	 * Registers for headset events and clears released, so playAccompany and playWarmUp may start
	 * the output thread.
	 */
	private AccompanyPlayer() {

		HSingService service = HSingApplication.getInstance().getService();
		if (service != null) {
			service.addEventCallback(this);
		}

		ringBuffer = new RingBuffer(200 * 2048);

		released = false;

	}

	/**
	 * With no stream open the data is dropped; a write failure is printed and its bytes are not
	 * counted.
	 */
	private void writeOutput(byte[] aBytes, int aLen) {
		if (pcmStream != null) {
			try {
				pcmStream.write(aBytes, 0, aLen);
				bytesWritten += aLen;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the single instance on first use; release() clears it, so the next call after a
	 * release builds a fresh player with a new ring buffer.
	 */
	public static AccompanyPlayer getInstance() {
		if (instance == null) {
			synchronized (AccompanyPlayer.class) {
				if (instance == null) {
					instance = new AccompanyPlayer();
				}
			}
		}

		return instance;
	}

	/**
	 * Copies the asset in 4096-byte pieces to the fixed warm-up file path, replacing any earlier
	 * copy; failures are only printed.
	 */
	private void copyAsset(String path) {
		try (InputStream open = HSingApplication.getInstance().getAssets().open(path);
				FileOutputStream fos = new FileOutputStream(new File(ApiConfig.warmMp3Path))) {
			int bytesRead;
			byte[] szContent = new byte[4096];
			while ((bytesRead = open.read(szContent)) != -1) {
				fos.write(szContent, 0, bytesRead);
			}

			fos.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the per-song counters and flags before starting a new decode thread, so
	 * getPlayPosition returns -1 until the new song finishes decoding. The output thread is
	 * started once and then reused, and it is not restarted after release because released stays
	 * true. performance selects native beat decoding when the build supports it.
	 */
	public void playAccompany(final String path, boolean mirror, final boolean performance) {
		synchronized (AccompanyPlayer.class) {
			if (thread == null) {
				if (!released) {
					thread = new Thread(this, "SoundDecoder");
					thread.start();
				}
			}
		}
		stopped = false;
		finished = false;
		bytesPlayed = 0;
		paused = false;
		bytesWritten = 0;
		started = true;
		mirrorStereo = mirror;

		VoiceEngine.getInstance().setHeadsetState(1);

		// Captured so the new thread can wait for the previous song's decode thread to leave
		// before it reuses the shared decoder fields and the scratch file.
		final Thread previous = decodeThread;
		decodeThread = new Thread("playAccompanyThraed") {
			@Override
			public void run() {
				super.run();

				// The last song's decoder leaves at its next block: its decoder and stream are freed
				// before this song's are made.
				try {
					if (previous != null) {
						previous.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					if (pcmFile != null) {
						pcmFile.close();
						pcmFile = null;
					}

					// Opening the output stream truncates the scratch file, and the reader is
					// reopened at offset 0, so run() starts at the new song's first byte.
					pcmStream = new FileOutputStream(FileUtil.parentPath() + "/sdec.pcm");
					pcmFile = new RandomAccessFile(FileUtil.parentPath() + "/sdec.pcm", "r");

				} catch (Exception e) {
					e.printStackTrace();
				}

				decoderHandle = AudioJNI.createLameDecoder();
				firstFrame = true;
				// decodeInput receives each decode call's PCM, decodedRing gathers PCM waiting for
				// the resampler, and pcmOutBuffer receives resampled output.
				decodeInput = new byte[10240 * 2];
				decodedRing = new RingBuffer(48000 * 2);
				pcmOutBuffer = new byte[48000];

				// onDataCallback only processes data when it runs on this thread.
				if (BuildFlavor.supportsNativeBeat() && performance) {
					AudioJNI.decodeBeatFile(HSingApplication.getInstance(), path, AccompanyPlayer.this);
				} else {
					RandomAccessFile raf = null;
					try {
						raf = new RandomAccessFile(path, "r");

						int id3len = 0;

						byte[] buffer = new byte[104];

						// skip id3 tag
						// ID3v2/file identifier "ID3"
						// ID3v2 version $04 00
						// ID3v2 flags %abcd0000
						// ID3v2 size 4 * %0xxxxxxx
						raf.read(buffer, 0, 4);
						raf.seek(0);

						// The ID3v2 size is four 7-bit bytes at offsets 6 to 9. With size bytes 0,
						// 0, 2, 1 the loop gives 2 * 128 = 256, byte 9 makes 257, and the 10-byte
						// header makes 267, so reading resumes at offset 267.
						if (buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
							raf.read(buffer, 0, 10);
							for (int i = 6; i < 9; i++) {
								id3len += buffer[i];
								id3len *= 128;
							}

							id3len += buffer[9];
							id3len += 10;

							raf.seek(id3len);
						}

						// Stops on release, on stop, or when a newer song has replaced this
						// thread; a short last read is trimmed so only bytes actually read reach
						// the decoder.
						while (!released && !stopped && decodeThread == this) {
							int readLen = raf.read(buffer);
							if (readLen == -1) {
								break;
							}

							processChunk(readLen == buffer.length ? buffer : Arrays.copyOf(buffer, readLen));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// processChunk creates the resampler only for rates other than 44100.
				if (sampleRate != 44100) {
					AudioJNI.freeResampler();
				}

				AudioJNI.freeLameDecoder(decoderHandle);

				// getPlayPosition reports -1 until this is set, by the song still playing.
				if (decodeThread == this) {
					finished = true;
				}

				try {
					pcmStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		decodeThread.start();
	}

	/**
	 * Decodes one compressed block. The first call that yields a sample rate fixes the rate and
	 * sets up resampling to 44100 for any other rate. At 44100 Hz the output goes straight to the
	 * scratch file; at other rates it is gathered in decodedRing and resampled in 4096-byte
	 * chunks, and any remainder waits for the next call.
	 */
	private void processChunk(byte[] aBuff) {
		int decodeReadBytes = AudioJNI.decodeLame(decoderHandle, aBuff, decodeInput);
		if (firstFrame) {
			int rate = AudioJNI.querySampleRate(decoderHandle);
			if (rate > 0) {
				sampleRate = rate;
				chunkSize = 4096;

				if (sampleRate != 44100) {
					AudioJNI.initResampler(2, sampleRate, 44100);
				}

				firstFrame = false;
			}
		}
		if (!firstFrame && decodeReadBytes > 0) {
			if (mirrorStereo) {
				// input is always 16bit stereo
				for (int i = 0; i < decodeReadBytes; i += 4) {
					decodeInput[i + 2] = decodeInput[i];
					decodeInput[i + 3] = decodeInput[i + 1];
				}
			}
			// write pcm remainder
			if (44100 == sampleRate) {
				writeOutput(decodeInput, decodeReadBytes);
			} else {
				decodedRing.pushRange(decodeInput, 0, decodeReadBytes);
				if (resampleBuffer == null) {
					resampleBuffer = new byte[chunkSize];
				}
				// For example, 10000 pending bytes give two 4096-byte chunks and leave 1808 bytes
				// in decodedRing for the next call.
				while (decodedRing.getAvailable() >= chunkSize) {
					decodedRing.pull(resampleBuffer);

					int writeBytes = AudioJNI.resampleAudio(resampleBuffer, resampleBuffer.length, pcmOutBuffer);

					if (writeBytes > 0) {
						writeOutput(pcmOutBuffer, writeBytes);
					}
				}
			}
		}
	}

	/**
	 * Discards any queued warm-up audio, then on a new thread copies the asset and decodes its
	 * first audio track with MediaCodec into ringBuffer. The loop ends on release or when no input
	 * buffer frees up within 10 ms. ready is set true on the way out, including on failure.
	 */
	public void playWarmUp(final String path) {
		synchronized (AccompanyPlayer.class) {
			if (thread == null) {
				if (!released) {
					thread = new Thread(this, "SoundDecoder");
					thread.start();
				}
			}
		}

		ringBuffer.skip(ringBuffer.getAvailable());
		VoiceEngine.getInstance().setHeadsetState(1);

		new Thread("PlayWarmThread") {
			@Override
			public void run() {
				super.run();

				copyAsset(path);

				MediaExtractor mediaExtractor = new MediaExtractor(); // 提取器
				MediaFormat mediaFormat = null;
				String mime = null;
				MediaCodec decoder = null;

				try {
					mediaExtractor.setDataSource(ApiConfig.warmMp3Path);

					for (int i = 0; i < mediaExtractor.getTrackCount(); i++) { // 遍历每一条通道
						MediaFormat format = mediaExtractor.getTrackFormat(i); // 得到某一条通道的格式
						mime = format.getString(MediaFormat.KEY_MIME);

						// 找到音频通道
						if (mime.startsWith("audio")) {
							mediaExtractor.selectTrack(i); // 切换到这条音频通道
							mediaFormat = format;
							decoder = MediaCodec.createDecoderByType(mime); // 创建解码器
							decoder.configure(mediaFormat, null, null, 0);
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					mediaExtractor.release();
					setEnded(true);
					return;
				}

				if (decoder == null) {
					ToastUtil.showPlainText(HSingApplication.getInstance(), "decode error");
					mediaExtractor.release();
					setEnded(true);
					return;
				}

				decoder.start(); // 启动解码器

				while (!released) {

					ByteBuffer[] inputBuffers = decoder.getInputBuffers(); // 输入缓冲区
					ByteBuffer[] outputBuffers = decoder.getOutputBuffers(); // 输出缓冲区
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo(); // 获取数据，缓冲区数据信息类

					int inIndex = decoder.dequeueInputBuffer(10000);
					if (inIndex < 0) {
						break;
					}

					ByteBuffer buffer = inputBuffers[inIndex]; // 拿到一个可用的空闲输入缓冲区
					buffer.clear();
					int sampleSize = mediaExtractor.readSampleData(buffer, 0); // 把数据读到缓冲区

					// 把数据传给解码器
					if (sampleSize < 0) {
						decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM); // 如果没有可解码数据，则标记解码结束
						mediaExtractor.advance(); // 继续解码下一段数据
					} else {
						decoder.queueInputBuffer(inIndex, 0, sampleSize, 0, 0); // 把解析好的数据传给解码器
						mediaExtractor.advance(); // 继续解码下一段数据
					}

					// 获取解码得到的byte[]数据
					int outIndex = decoder.dequeueOutputBuffer(info, 10000);
					ByteBuffer outBuffer;

					while (outIndex >= 0) {
						// 输出缓冲区
						outBuffer = outputBuffers[outIndex];

						if (info.size > 0) {
							byte[] outData = new byte[info.size];
							outBuffer.get(outData);
							outBuffer.clear();

							// Waits in 10 ms steps until more than info.size bytes are free, so
							// each decoded block is pushed whole.
							while (ringBuffer.getFreeSpace() <= info.size) {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							ringBuffer.pushData(outData);
						}

						decoder.releaseOutputBuffer(outIndex, false);
						outIndex = decoder.dequeueOutputBuffer(info, 10000); // 开启下一个循环查询
					}
				}

				setEnded(true);

				decoder.flush();
				decoder.release();
				mediaExtractor.release();

			}

		}.start();

	}

	/**
	 * Clears paused at once but sets started only after 500 ms, so getPlayPosition keeps returning
	 * -1 for that half second; stopPlayback also goes through here.
	 */
	public void resumePlayback() {
		paused = false;

		new Thread() {
			@Override
			public void run() {
				super.run();

				// 延时500ms后标记为已开始
				try {
					Thread.sleep(500);
					started = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void setEnded(boolean isOn) {
		ready = isOn;
	}

	/**
	 * The decode loops exit at their next block; run() keeps draining ringBuffer but stops reading
	 * the scratch file.
	 */
	public void stopPlayback() {
		stopped = true;
		resumePlayback();
	}

	/**
	 * Receives data from native beat decoding and passes it through processChunk; only the current
	 * decode thread processes it, so callbacks that arrive after a newer song has started are
	 * dropped.
	 */
	@Override
	public void onDataCallback(final byte[] buffer) {
		byte[] temp = new byte[128];
		int offset = 0;
		while (!released && !stopped && Thread.currentThread() == decodeThread) {
			// Feeds the processing step in pieces of at most 128 bytes and stops early on stop,
			// release or a newer song.
			int toProcess = Math.min(temp.length, buffer.length - offset);
			if (toProcess <= 0) {
				break;
			}
			System.arraycopy(buffer, offset, temp, 0, toProcess);
			offset += toProcess;

			processChunk(toProcess == temp.length ? temp : Arrays.copyOf(temp, toProcess));
		}

	}

	/**
	 * Output loop of the SoundDecoder thread, which runs every 10 ms until released. It pulls 2048
	 * warm-up bytes and, once at least 6144 song bytes are written and playback is active, reads
	 * 2048 bytes of song PCM. A short file read is rewound, so those bytes are read again whole
	 * once more has been written; a 1500-byte read, for example, seeks back 1500.
	 */
	@Override
	public void run() {

		while (!released) {
			// Runs when warm-up data is waiting or the song is active, so warm-up audio still
			// drains while the song is paused or stopped.
			if (ringBuffer.getAvailable() > 0 || (!stopped && !paused)) {
				boolean enough = ringBuffer.pull(readBuffer);

				int bytesRead = 0;
				try {
					// 已写入足够的pcm数据且处于播放中时才读取
					if (pcmFile != null && bytesWritten >= 6144 && !stopped && !paused) {
						bytesRead = pcmFile.read(fileBuffer);
						if (bytesRead > 0 && bytesRead != fileBuffer.length) {
							pcmFile.seek(pcmFile.getFilePointer() - bytesRead);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// 歌曲数据
				if (enough && bytesRead == fileBuffer.length) {
					bytesPlayed += fileBuffer.length;

					VoiceEngine.getInstance().pushData(fileBuffer, fileBuffer.length, readBuffer, readBuffer.length);

				} else
					// 暖场数据
					if (enough) {
						VoiceEngine.getInstance().pushData(null, 0, readBuffer, readBuffer.length);
					} else
						// 歌曲收尾
						if (bytesRead == fileBuffer.length) {
							bytesPlayed += fileBuffer.length;

							VoiceEngine.getInstance().pushData(fileBuffer, fileBuffer.length, null, 0);
						}
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public boolean isReady() {
		return ready;
	}

	@Override
	public void onHeadsetChanged(boolean isOn, boolean isReCall) {
		// Forced headset mode from the room's mic user info overrides the reported state.
		isOn = KRoomHandler.micUserInfo().isHeadsetModeForced() || isOn;
		VoiceEngine.getInstance().setHeadsetState(isOn ? 1 : 0);
	}

	/**
	 * Stops all loops, empties the warm-up buffer, closes the reader and drops the instance, so
	 * getInstance creates a fresh player.
	 */
	public void release() {
		released = true;

		thread = null;
		ringBuffer.skip(ringBuffer.getAvailable());

		if (pcmFile != null) {
			try {
				pcmFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			pcmFile = null;
		}

		instance = null;

		HSingService service = HSingApplication.getInstance().getService();
		if (service != null) {
			service.removeEventCallback(this);
		}
	}

	/**
	 * Returns the bytes of song PCM pushed so far, or -1 before decoding finishes, while paused or
	 * not yet started, or during playback while more than 2048 written bytes are still unplayed.
	 * With 1000000 written, 998400 played gives 998400 and 990000 played gives -1.
	 */
	public long getPlayPosition() {

		long position = -1;

		if (finished && !paused && started) {
			if (stopped) {
				position = bytesPlayed;
			} else if (bytesWritten - bytesPlayed > 2048) {
				position = -1;
			} else {
				position = bytesPlayed;
			}
		}

		return position;
	}

	public boolean isPlaying() {
		return !stopped && !paused;
	}

	/**
	 * Clearing started means resumePlayback's 500 ms delay applies before positions are reported
	 * again.
	 */
	public void pause() {
		paused = true;
		started = false;
	}

}
