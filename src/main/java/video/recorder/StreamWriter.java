/*
 * Runs a background thread that pulls PCM from an extractor until it reports no more data, with
 * each buffer written as it arrives. start opens the output and launches the thread; stop must
 * follow to end the loop, join the thread and release the extractor and stream. A failed write
 * ends the loop and suppresses the completion call, so onCaptureReady reaches the listener only
 * after a full pass without write errors.
 */
package video.recorder;

import media.codec.Mp4PcmExtractor;

import app.audio.decode.AudioListener;

import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Extracts PCM from filePath and writes it raw, in arrival order, to UrlConfig.decodedAccompanyPcmPath;
 * pts is not stored.
 */
public class StreamWriter implements Mp4PcmExtractor.PcmListener {

	private String filePath;
	private Mp4PcmExtractor frameSource;
	/**
	 * Cleared by stop or by a failed write to end the poll loop.
	 */
	private volatile boolean running;
	private boolean finished;
	private volatile boolean writeFailed;
	private Thread pollThread;
	private FileOutputStream outputStream = null;
	private AudioListener callback = null;
	public StreamWriter(String filePath) {
		this.filePath = filePath;
	}
	@Override
	public void onPcmData(byte[] buf, long pts) {
		try {
			outputStream.write(buf, 0, buf.length);
		}catch(Exception e) {
			e.printStackTrace();
			writeFailed = true;
			running = false;
		}
	}
	/**
	 * 跟解码文件，进行解码写文件
	 * 解码之后原数据会回调到onPcmData（byte[] buf, long pts）函数
	 */
	public void start(AudioListener cb) {
		try {
			outputStream = new FileOutputStream(new File(UrlConfig.decodedAccompanyPcmPath));
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			// Without an output stream no thread starts and the listener is never called.
			return;
		}
		callback = cb;
		finished = false;
		writeFailed = false;
		frameSource = new Mp4PcmExtractor(filePath, this);
		running = true;
		pollThread = new Thread(pollTask);
		pollThread.start();
	}
	public void stop() {
		running = false;
		if (pollThread != null) {
			try {
				// Joined before frameSource is released so that decodeNext is not still running on
				// it.
				pollThread.join();
			} catch(Exception e) {
				e.printStackTrace();
			}
			pollThread = null;
		}
		if (frameSource!= null) {
			frameSource.release();
			frameSource = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
				outputStream = null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	Runnable pollTask = new Runnable() {

		@Override
		public void run() {
			// When stop clears running, the loop ends without notifying the listener.
			while (running) {
				finished = !frameSource.decodeNext();
				if (finished) {
					if (callback != null && !writeFailed) {
						callback.onCaptureReady();
					}
					break;
				}
			}
			
		}
		
	};
	
}
