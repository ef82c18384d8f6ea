/*
 * Builds a side-by-side video from a decoded file and the camera with three worker threads and the
 * camera callback. decodeTask crops each decoded frame to a half-width picture and keeps at most
 * eight in decodedFrames, while onFrameAvailable flips each camera frame and queues it in
 * rawFrames with paused time removed from its timestamp. encodeTask pairs each camera frame with
 * the first decoded frame whose time has caught up, merges them into encodeBuffer and pushes the
 * result into ringBuffer, with its duration into timingQueue. muxTask feeds the ring buffer to the
 * H.264 encoder, and onFrame writes each encoded frame plus the timing and keyframe index files.
 * ChorousRecorder calls construct, startDecode, startRecording, enableCapture, then stopDecode and
 * stopRecording.
 */
package video.recorder;

import JNI.pack.yuv;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.seu.magicfilter.widget.ChorousCameraView;
import com.quavovo.hsing.utils.UrlConfig;

import app.audio.decode.RingBuffer;

import media.codec.AvcEncoder;
import media.codec.FileSink;
import media.codec.Mp4YuvExtractor;
import media.codec.MediaUtils;

import video.encoder.TextureCallback;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shows a decoded video beside the live camera. The left half of each 480x480 output frame comes
 * from the file at videoPath and the right half from the camera. The result is H.264-encoded into
 * temp files under UrlConfig.rootDir.
 */
public class VideoRecorder implements AvcEncoder.EncoderCallback, TextureCallback{

	private static final String TAG = "ChorousVideoRecorder";
	
	private RecordListener listener;
	private ChorousCameraView cameraView;
	private FileSink infoFile = null;
	private FileSink videoFile = null;
	
	//录制的时候就会append到这个文件的尾部
	private FileSink timeFile = null;
	private long frameCount = 0;
	//录制的是时候可能会暂停
	private volatile boolean paused = false;
	
	/**
	 * Wall-clock time of the first pause call; onFrameAvailable folds the gap into pausedDuration
	 * and resets it to 0.
	 */
	private long startTimeMs;
	private long durationMs = 0;
	private String videoPath;
	
	//录制线程在不在运行
	private volatile boolean running = false;
	private volatile boolean encodeDone = false;
	
	//是否正在录制
	private volatile boolean recording = false;
	private volatile boolean hasFrame = false;
	
	private volatile boolean decodeRunning = false;
	private volatile boolean decodeEnded = false;
	//在startRecording后才为true
	private volatile boolean started = false; 
	
	private int width;
	private int height;
	private int scaledWidth;
	private int scaledHeight;
	
	/**
	 * Byte offset in video.tmp of the next frame: each frame takes a 4-byte length plus its data.
	 */
	private long keyFramePos = 0;
	private FileSink keyFrameFile = null;
	/**
	 * Byte offset in timepts.tmp of the next entry: 12 bytes each, a 4-byte duration and an 8-byte
	 * running total.
	 */
	private int timeStampPos = 0;
	/**
	 * Running sum of frame durations written to timepts.tmp, also stored in each keyframe record.
	 */
	private long frameTimeStamp = 0;
	
	private byte[] longBuffer = new byte[8];
	
	private Thread decodeThread;
	private Thread encodeThread;
	private Thread muxThread;
	private long pausedDuration = 0;
	private Mp4YuvExtractor decoder;
	
	//环形缓冲区，可存放10帧yuv数据
	private RingBuffer ringBuffer;
	
	private long firstFrameTime = -1;
	private long elapsedSeconds;
	private long lastFrameTime = 0;
	private long baseTime = -1;
	private byte[] frameBuffer;
	//这几个缓冲区，都是调用的时候就分配好的，随后循环利用
	private byte[] rgbBuffer;
	private byte[] yuvBuffer;
	private byte[] encodeBuffer;
	private Object lock;
	
	/**
	 * decodedFrames holds half-width decoded pictures, rawFrames flipped camera RGBA frames, and
	 * timingQueue one duration per pushed merged frame, taken by onFrame as frames leave the
	 * encoder.
	 */
	private ConcurrentLinkedQueue<Frame> decodedFrames;
	private ConcurrentLinkedQueue<Frame> timingQueue;
	private ConcurrentLinkedQueue<Frame> rawFrames;
	//cameraFacing
	private boolean backCamera;
	//是否是录制的第一帧
	private boolean firstFrame = true;
	private boolean captureEnabled = false;
	
	
	/**
	 * @param view
	 * @param videoPath
	 * @param listener
	 * @param backCamera 当前摄像头facing
	 */
	public VideoRecorder(ChorousCameraView view, 
			String videoPath,
			RecordListener listener,
			boolean backCamera){
		this.backCamera = backCamera;
		this.cameraView = view;
		// This recorder becomes the view's texture callback; onFrameAvailable still drops frames
		// until enableCapture.
		this.cameraView.setTextureBufCB(this);
		this.videoPath = videoPath;
		this.listener =listener;
		this.width = 480;
		this.height = 480;
		this.scaledWidth = 240;
		this.scaledHeight = 480;
		// Ten merged 480x480 I420 frames of 345,600 bytes each, 3,456,000 bytes in all.
		ringBuffer = new RingBuffer(width*height*3*10/2);
		frameBuffer = new byte[width*height*3/2];
		// rgbBuffer holds one 240x480 RGBA camera frame of 460,800 bytes and yuvBuffer its
		// 172,800-byte I420 conversion.
		rgbBuffer = new byte[scaledWidth*scaledHeight*4];
		yuvBuffer = new byte[scaledWidth*scaledHeight*3/2];
		encodeBuffer = new byte[width*height*3/2];
		lock = new Object();
		decodedFrames = new ConcurrentLinkedQueue<Frame>();
		timingQueue = new ConcurrentLinkedQueue<Frame>();
		rawFrames = new ConcurrentLinkedQueue<Frame>();
	}
	
	
	/**
	 * 将两路yuv数据左右拼接到encodeBuffer中
	 * @param yuv1
	 * @param yuv2
	 */
	private void mergeYuv(byte[] yuv1, byte[] yuv2) {
		if (this.encodeBuffer == null) {
			return;
		}
		
		int widthA = this.width;
		int heightA = this.height;
		
		int aYSize = widthA*heightA;
		//yuv 4:2:0，V平面起始位置为 Y + U = 1 + 1/4 = 5/4
		int aUVSize = aYSize*5/4;
		int bYSize = this.scaledWidth*this.scaledHeight;
		int bUVSize = bYSize*5/4;
		int aftY = 0;
		int aftU = aYSize;
		int aftV = aUVSize;
		
		
		int startIndex;
		
		//copy y
		for(int i = 0; i<heightA; i++) {
			startIndex = i*widthA/2;
			System.arraycopy(yuv1, startIndex, this.encodeBuffer, aftY+i*this.width, widthA/2);
			System.arraycopy(yuv2, i*this.scaledWidth, this.encodeBuffer, aftY+i*this.width + 
					widthA/2, this.scaledWidth);
		}
		
		//copy u and v
		for(int i = 0; i<heightA/2; i++) {
			startIndex = i*widthA/4;
			System.arraycopy(yuv1, aYSize/2+startIndex, this.encodeBuffer, 
					aftU+i*widthA/2, widthA/4);
			System.arraycopy(yuv2, bYSize + startIndex, this.encodeBuffer, 
					aftU + i*widthA/2+widthA/4, widthA/4);
			System.arraycopy(yuv1, aUVSize/2+startIndex, this.encodeBuffer, 
					aftV+i*widthA/2, widthA/4);
			System.arraycopy(yuv2, bUVSize + startIndex, this.encodeBuffer, 
					aftV + i*widthA/2+widthA/4, widthA/4); 
		}
		
	}
	/**
	 * Crops a 480x480 I420 frame of 345,600 bytes to a 240x480 I420 picture of 172,800 bytes,
	 * taking columns 0 to 239 when backCamera is true and the centre columns 120 to 359 otherwise;
	 * any other input length throws.
	 */
	private byte[] extractHalfYuv(byte[] in) {
		byte[] result = new byte[this.width*this.height*3/4];
		if (in.length != this.width*this.height*3/2) {
			throw new RuntimeException("the length of the original error");
		}
		//copy y
		for(int i = 0;i<this.height;i++) {
			//result copy y to the buffer
			
			System.arraycopy(in, i*this.width + (backCamera ? 0 : this.width/4) 
					, result,  i*this.width/2 , this.width/2);
		}
		
		//copy u and v
		int beaU = this.width*this.height;
		int aftU = this.width*this.height/2;
		int beaV = this.width*this.height+this.width*this.height/4;
		int aftV = this.width*this.height/2+this.width*this.height/8;
		// Chroma is half size, so the offset becomes 60 and each row copies 120 of 240 bytes into
		// planes at 115,200 and 144,000.
		for(int i = 0;i < this.height/2;i++) {
			System.arraycopy(in, beaU + i*this.width/2 + (backCamera ? 0 : this.width/8),
					result,aftU+i*this.width/4,  this.width/4);
			System.arraycopy(in, beaV + i*this.width/2 + (backCamera ? 0 : this.width/8),
					result, aftV + i*this.width/4,  this.width/4);
		}
		return result;
	}
	/**
	 * Reads the file's duration from its metadata once and caches it; a value of 0 or less is read
	 * again on the next call.
	 */
	public long getDurationMs() {
		if (durationMs <= 0) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoPath);
				durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return durationMs;
	}
	/**
	 * Only the first pause of a run stamps startTimeMs; e.g. pausing at 20,000 ms with the next
	 * camera frame at 23,500 ms shifts that and later frames back by 3,500 ms.
	 */
	public void pause() {
		if (cameraView != null) {
			cameraView.k();
		}
		if (!this.paused) {
			this.paused = true;
			startTimeMs = System.currentTimeMillis();
		}
	}
	public void seekTo(long msec) {
		
	}
	public void resume() {
		if (cameraView != null) {
			cameraView.o();
		}
		if (this.paused) {
			this.paused = false;
		}
	}
	public void enableCapture() {
		this.captureEnabled = true;
	}
	public void startDecode(){
		decodeEnded = false;
		decodeRunning = true;
		decodeThread = new Thread(decodeTask);
		decodeThread.start();
	}
	/**
	 * 开始录制，记录数据
	 */
	public void startRecording() {
		firstFrame = true;
		File dir = new File(UrlConfig.rootDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		infoFile = new FileSink(dir, "videoinfo.tmp");
		infoFile.open();
		timeFile = new FileSink(dir, "timepts.tmp");
		timeFile.open();
		keyFrameFile = new FileSink(dir, "keyframe.tmp");
		keyFrameFile.open();
		videoFile = new FileSink(dir, "video.tmp");
		videoFile.open();
		//记录开始之前的暂时禁用
		captureEnabled = false;
		cameraView.n("RECORDING_START");
		recording = true;
		muxThread = new Thread(muxTask);
		muxThread.start();
		encodeDone = false;
		running = true;
		encodeThread = new Thread(encodeTask);
		encodeThread.start();
		started = true;	
	}
	public void stopDecode() {
		
		decodeRunning = false;
		if (decodeThread != null) {
			try {
				// Waits at most 2 s for the decode thread to leave its loop.
				decodeThread.join(2000);
			} catch(Exception e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}
	}
	public void stopRecording(boolean cancel) {
		started = false;
		recording = false;
		running = false;
		// Each worker is joined for at most 2 s before the files are closed and the queues
		// cleared.
		if (encodeThread != null) {
			try {
				encodeThread.join(2000);
				encodeThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (muxThread != null) {
			try {
				muxThread.join(2000);
				muxThread = null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	
		if (cameraView != null) {
			if (cancel) {
				cameraView.n("RECORDING_STOP_IMMEDIATE");
			} else {
				cameraView.n("RECORDING_STOP");
			}
			cameraView = null;
		}
		
		
		if (infoFile != null) {
			infoFile.close();
			infoFile = null;
		}
		if (timeFile != null) {
			timeFile.close();
			timeFile = null;
		}
		if (videoFile != null) {
			videoFile.close();
			videoFile = null;
		}
		if (keyFrameFile != null) {
			keyFrameFile.close();
			keyFrameFile = null;
		}
		if (timingQueue != null) {
			timingQueue.clear();
			timingQueue = null;
		}
		if (decodedFrames != null) {
			decodedFrames.clear();
			decodedFrames = null;
		}
	}
	Runnable encodeTask = new Runnable() {

		@Override
		public void run() {
			outer:
			while (running) {
				// Idles until onFrameAvailable has accepted at least one camera frame.
				if (!hasFrame) {
					try {
						Thread.sleep(10);
					} catch (Exception e){
						e.printStackTrace();
					}
					continue;
				}
				
				//开始录制，未暂停
				boolean mix = started && !paused;
				//开始录制，暂停
				boolean recordMode = started && paused;
				
				// Pairs frames when recording and paused, or recording with decoded frames
				// waiting; otherwise it sleeps, and exits with encodeDone set once decoding has
				// ended.
				if  (recordMode || (mix
						&&decodedFrames.size() > 0)
						) {
					
					if (rawFrames.isEmpty() || decodedFrames.isEmpty()) {
						try {
							Thread.sleep(10);
						} catch(Exception e) {
							e.printStackTrace();
						}	
						continue;
					}
					// The camera frame is consumed here, so if decoding ends during the wait below
					// it is dropped. Example: baseTime 10,000 and a camera frame at 10,200 give
					// 200; a head pts of 133,333 gives 133 and is discarded, and the next at
					// 200,000 gives 200, which is used.
					Frame ref = rawFrames.poll();
					if(baseTime == -1) {
						baseTime = ref.timestamp;
					}
					Frame dec = decodedFrames.peek();
					//原始摄像头数据时长大于编码数据时长时，poll一帧dec，进行混合
					while((ref.timestamp - baseTime) > dec.timestamp/1000) {
						decodedFrames.poll();
						while(decodedFrames.isEmpty()) {
							//解码已结束，放弃这一帧
							if (decodeEnded || !decodeRunning || !running) {
								continue outer;
							}
							try {
								Thread.sleep(10);
							}catch(InterruptedException e) {
								e.printStackTrace();
							}
						}
						dec = decodedFrames.peek();
					}
					
					synchronized (lock) {
						//转换为yuv数据
						yuv.nv21ToYuv420p(ref.data, yuvBuffer, width/2, height, true);
					}
					if (listener != null) {
						listener.onProgress(dec.timestamp/1000.0f/getDurationMs(), dec.timestamp/1000);
					}
					
					//环形缓冲区还有空间时才写入
					if (ringBuffer.getFreeSpace() > width*height*3/2) {
						Frame frame = new Frame();
						
						if (firstFrameTime == -1) {
							firstFrameTime = dec.timestamp;
						}
						
						// The first pushed frame gets 60 ms, later ones the camera gap since the
						// last pushed frame, at least 1; a frame lost to a full buffer leaves
						// lastFrameTime unchanged, so pushes at 10,200 and 10,333 with a loss at
						// 10,266 give 133.
						if (lastFrameTime == 0) {
							frame.timestamp = 60;
						} else {
							frame.timestamp = ref.timestamp-lastFrameTime;
						}
						if (frame.timestamp <= 0){
							frame.timestamp = 1;
						}
						lastFrameTime = ref.timestamp;
						// The decoded span divided by 1000: 95,400,000 pts units since the first
						// frame give 95,400.
						elapsedSeconds = (dec.timestamp-firstFrameTime)/1000;
						mergeYuv(dec.data, yuvBuffer);
						//将数据入队
						ringBuffer.pushData(encodeBuffer);
						
						timingQueue.add(frame);
					}
					else {
						Log.d(TAG, "buf is full , frame lost ..");
					}
				}
				else {
					if (decodeEnded) {
						encodeDone = true;
						break;
					}
					
					try {
						Thread.sleep(20);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	Runnable decodeTask = new Runnable() {

		@Override
		public void run() {
				long[] pts = new long[1];
				decoder = new Mp4YuvExtractor(videoPath);
				while (decodeRunning) {
					// Decoding waits while eight frames are queued, so at most eight half frames
					// are held.
					if (decodedFrames.size() >= 8) {
						try {
							Thread.sleep(20);
						}catch(Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					byte[] data =  decoder.decodeFrame(pts);
					//没有可解码的数据了
					if (data == null) {
						decodeEnded = true;
						break;
					}
					Frame frame = new Frame();
					//截取一半宽度的yuv数据
					frame.data = extractHalfYuv(data);
					frame.timestamp = pts[0];
					decodedFrames.add(frame);
			}
			if (decoder != null) {
				decoder.release();
			}
		}
		
	};
	/**
	 * Owns the encoder and feeds it one 345,600-byte merged frame at a time from ringBuffer. It
	 * ends when recording is false and fewer than one frame's bytes remain, or when encodeDone
	 * is set and no full frame is waiting.
	 */
	Runnable muxTask = new Runnable() {

		@Override
		public void run() {
			AvcEncoder.EncoderConfig config = new AvcEncoder.EncoderConfig();
			config.mimeType = "video/avc";
			config.width = 480;
			config.height = 480;
			config.frameRate = 15;
			config.bitrate = 400000;
			config.iFrameInterval = 5;
			
			AvcEncoder encoder = new AvcEncoder(VideoRecorder.this, 0);
			encoder.start(config);
			while (recording || ringBuffer.getAvailable() >= width*height*3/2) {
				if (ringBuffer.getAvailable() >= width*height*3/2) {
					ringBuffer.pull(frameBuffer);
					encoder.feedFrame(frameBuffer, 0, frameBuffer.length, false);
					frameCount++;
				} else {
					if (encodeDone) {
						break;
					}
					try {
						Thread.sleep(20);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			encoder.stop();
			FileSink info = infoFile;
			if (info != null) {
				// Writes frameCount, then elapsedSeconds cast to int and divided by 1000 (95,400
				// gives 95), as big-endian ints.
				writeIntTo((int)frameCount, info);
				writeIntTo((int)elapsedSeconds/1000, info);
			}
			// Sent after the encoder stops; it is the video half of ChorousRecorder's end
			// handshake.
			if (listener != null) {
				listener.onRecordEnd();
			}
		}
		
	};
	/*********************************************FileSink start***********************************************/
	
	/**
	 * 
	 * 1、将一个视频帧数据时长midTime写入文件timeFile
	 * 2、将所有视频帧的时长总和写入文件timefile
	 * @param midTime
	 */
	private void writeTimeStamp(long midTime){
		// Sinks are read into locals because stopRecording may set the fields to null while frames
		// still arrive.
		FileSink file = timeFile;
		if (file != null) {
			Log.d(TAG, "video frame diff time = " + (int)midTime);
			file.writeBytes(MediaUtils.intToBytesBE((int)midTime));
			frameTimeStamp += midTime;
			MediaUtils.writeLongBE(frameTimeStamp, longBuffer);
			file.writeBytes(longBuffer);
		}
	}
	
	private void writeIntTo(int newInt,FileSink file) {
		byte[] newIntArr = MediaUtils.intToBytesBE(newInt);
		file.writeBytes(newIntArr);
	}
	
	/*********************************************FileSink end***********************************************/
	
	
	
	/*********************************************Callback start***********************************************/


	
	/**
	 * 每当编码一帧h264数据，就会调用这个函数
	 */
	@Override
	public void onFrame(byte[] data, int offset, int size, int flags) {
		//NAL,最前面四位是nal头部标志位
		//NALU头部占8位，forbidden_zero_bit 占1位；
		//nal_ref_idc占2位；
		//nal_unit_type占5位。
		FileSink keyFile = keyFrameFile;
		// Index 4 is the NAL header after a 4-byte start code; type 5 marks an IDR frame, which
		// gets a 20-byte record of its offset in video.tmp, the running duration total and its
		// offset in timepts.tmp.
		if ((data[4] & 0x1F) == 0x05 && keyFile != null) {
			MediaUtils.writeLongBE(keyFramePos, longBuffer);
			keyFile.writeBytes(longBuffer);
			MediaUtils.writeLongBE(frameTimeStamp, longBuffer);
			keyFile.writeBytes(longBuffer);
			keyFile.writeBytes(MediaUtils.intToBytesBE(timeStampPos));
			Log.d(TAG,"play seek \uff0cmKeyFramePos :"
				+ keyFramePos + " \uff0cmKeyFrameStamp \uff1a " 
				+ frameTimeStamp + " \uff0cmTimeStampPos : " + timeStampPos);
		}
		//write to videofile
		FileSink vidFile = videoFile;
		if (vidFile != null) {
			writeIntTo(size, vidFile);
			vidFile.writeRange(data, offset, size);
		}
		// Matches the 4-byte length written before each frame; frames of 1,000 and 600 bytes put
		// the third at 1,608.
		keyFramePos += size+4;
		ConcurrentLinkedQueue<Frame> queue = timingQueue;
		// Each encoded frame takes at most one duration; when none is queued no timing entry is
		// written for it.
		if (queue != null && queue.size() > 0) {
			Frame midFrame = queue.poll();
			writeTimeStamp(midFrame.timestamp);
			timeStampPos+=4+8;
		}
			
	}
	
	/**
	 * 摄像头每输出一帧RGBA数据就会调用，未暂停时上下翻转后存入rawFrames
	 */
	@Override
	public void onFrameAvailable(byte[]data, int durationMs) {
		if (!captureEnabled) {
			return;
		}
		if (firstFrame) {
			firstFrame = false;
			if (listener != null) {
				listener.onRecordStart();
			}
		}
		
		//开始录制，暂停
		boolean recordMode = started && paused;

		if(!recordMode) {
			// lock also guards the conversion in encodeTask; each queued frame keeps its own copy
			// of rgbBuffer.
			synchronized (lock) {
				//存储RGB的数据
				for(int i = 0;i<scaledHeight;i++){
					// Rows are copied in reverse to flip the image: output row 0 comes from input
					// row 479, at offset 459,840.
					System.arraycopy(data, (scaledHeight-i-1)*scaledWidth*4, rgbBuffer, scaledWidth*i*4, scaledWidth*4);
				}
				
				Frame frame = new Frame(rgbBuffer.clone(), System.currentTimeMillis());
				if(startTimeMs != 0) {
					pausedDuration += (System.currentTimeMillis()-startTimeMs);
					startTimeMs = 0;
				}
				frame.timestamp -= pausedDuration;
				rawFrames.add(frame);
			}
		}
		
		if (!hasFrame) {
			hasFrame = true;
		}
	}
	
	/**
	 * Frame
	 *
	 */
	public class Frame {
		byte[] data;
		long timestamp;
		
		public Frame(byte[] data, long timestamp) {
			this.data = data;
			this.timestamp = timestamp;
		}
		public Frame() {
			
		}
	}
	/*********************************************Callback end***********************************************/


	@Override
	public void onStarted(int type) {
		
	}


	@Override
	public void onStopped(int type) {
		
	}
	/**
	 * onProgress gets pts/1000 and that value over getDurationMs as ratio; onRecordStart and
	 * onRecordEnd mark the first accepted camera frame and the end of muxTask.
	 */
	public interface RecordListener {
		public void onRecordStart();
		public void onProgress(float ratio, long msec);
		public void onRecordEnd();
	}
	
}
