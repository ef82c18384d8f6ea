/*
 * Encodes raw video frames with the platform MediaCodec encoder for the configured MIME type and
 * hands each encoded output to an EncoderCallback. start asks the encoder list which candidate YUV
 * layouts the "video/avc" encoders accept, then tries them in turn until a codec configures and
 * starts. feedFrame converts each ARGB or YUV frame into the chosen layout in a reused buffer, and
 * encodeFrame queues it and drains at most one output. stop queues end of stream, drains a few
 * more outputs and releases the codec. start must run first, because it sets config and
 * colorFormat, which feedFrame and encodeFrame read.
 */
package media.codec;

import JNI.pack.yuv;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AvcEncoder
{
	public static String TAG = "KAvcEncoder";

	/**
	 * Every event carries the trackIndex given to the constructor; onStopped fires at the end of
	 * stop even when stopping threw.
	 */
	public interface EncoderCallback
	{
		void onStarted(int trackIndex);

		void onFrame(byte[] buf, int offset, int length, int trackIndex);

		void onStopped(int trackIndex);
	}


	/**
	 * start and feedFrame read these fields directly; frameRate divides every timestamp, so it
	 * must be nonzero.
	 */
	public static class EncoderConfig
	{

		public int width;
		public int height;
		public int iFrameInterval;
		public int frameRate;
		public int bitrate;
		public String mimeType;
	}

	private MediaCodec codec;
	private EncoderCallback listener;


	private EncoderConfig config;
	/**
	 * Allocated on the first feedFrame from config and never resized afterwards.
	 */
	private byte[] yuvBuffer = null;

	/**
	 * Filled in candidate order for each avc encoder in list order, so one format can appear more
	 * than once; start indexes into it.
	 */
	private List<Integer> supportedColorFormats = null;
	private int trackIndex;
	private int frameCount;

	/**
	 * Holds the latest drained output and is passed to onFrame as is, so the next drain overwrites
	 * what a callback receives; it grows to bufferInfo.size when an output is larger.
	 */
	private byte[] outBuffer = new byte[100 * 1024];
	private byte[] spsPpsBuffer = new byte[100 * 1024];
	/**
	 * Stays true until an output whose NAL type (low five bits of byte 4) is neither 5 nor 7 has
	 * been trimmed, so outputs of type 5 or 7 leave it set.
	 */
	private boolean needSpsPps = true;
	private int colorFormat;

	/**
	 * The order here sets the order of supportedColorFormats and so the order in which start tries
	 * formats.
	 */
	private final int[] colorFormatCandidates = new int[]{
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
	};


	/**
	 * No codec exists yet; start must succeed before feedFrame or stop do any encoding.
	 */
	public AvcEncoder(EncoderCallback listener, int trackIndex)
	{
		this.trackIndex = trackIndex;
		this.listener = listener;
		frameCount = 0;
	}


	/**
	 * Queues one input when buffer is non-null, then drains at most one output without waiting;
	 * returns false on an end-of-stream output or any exception, true otherwise, and a null buffer
	 * means drain only, as stop uses it.
	 */
	private boolean encodeFrame(byte[] buffer, int offset, int length)
	{
		try
		{
			if (null != buffer)
			{
				ByteBuffer[] inputBuffers = null;
				ByteBuffer inputBuffer = null;
				// A timeout of -1 blocks until the codec frees an input buffer.
				int inputBufferIndex = codec.dequeueInputBuffer(-1);
				if (inputBufferIndex >= 0)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						inputBuffer = codec.getInputBuffer(inputBufferIndex);
					else
					{
						inputBuffers = codec.getInputBuffers();
						inputBuffer = inputBuffers[inputBufferIndex];
					}
					((Buffer) inputBuffer).clear();
					inputBuffer.put(buffer, offset, length);
					// Presentation time in microseconds from the frame count, multiplied in long
					// before dividing: at 25 fps frame 3 gives 3 * 1000000 / 25 = 120000.
					long timestamp = frameCount++ * 1000000L / config.frameRate;
					codec.queueInputBuffer(inputBufferIndex, 0, buffer.length, timestamp, 0);
				}
				else
				{
					Log.d(TAG, "input buffer status less than 0, status:" + inputBufferIndex);
					return true;
				}
			}
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Zero timeout, so a call may drain nothing and outputs can trail inputs by several
			// frames.
			int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			if (outputBufferIndex >= 0)
			{
				int outBufferLen = 0;
				ByteBuffer outputBuffer = null;
				int len;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					outputBuffer = codec.getOutputBuffer(outputBufferIndex);
				else
					outputBuffer = codec.getOutputBuffers()[outputBufferIndex];
				// Grows to exactly the output size; smaller outputs reuse the larger array.
				if (bufferInfo.size > outBuffer.length)
				{
					outBuffer = null;
					outBuffer = new byte[bufferInfo.size];
				}
				((Buffer) outputBuffer).position(bufferInfo.offset);
				((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
				outputBuffer.get(outBuffer, outBufferLen, bufferInfo.size);
				// The codec buffer goes back only after its bytes are copied into outBuffer.
				codec.releaseOutputBuffer(outputBufferIndex, false);
				len = bufferInfo.size;
				if (listener != null)
				{
					// first output that is neither IDR nor SPS: drop everything before the first IDR NAL unit
					if (needSpsPps && ((outBuffer[4] & 0x1f) != 5) && ((outBuffer[4] & 0x1f) != 7))
					{
						if (len > spsPpsBuffer.length)
						{
							spsPpsBuffer = null;
							spsPpsBuffer = new byte[len];
						}
						System.arraycopy(outBuffer, 0, spsPpsBuffer, 0, len);
						// Scanning starts at 4 to pass the start code at the front, then checks
						// the byte after each 4-byte start code for NAL type 5.
						int si = findStartCode(spsPpsBuffer, 4);
						int keyIndex = -1;
						while (si != -1)
						{
							if ((spsPpsBuffer[si + 4] & 0x1F) == 5)
							{
								keyIndex = si;
								break;
							}
							si = findStartCode(spsPpsBuffer, si + 4);
						}
						// With no IDR found the output goes out unchanged; otherwise, e.g. len
						// 1000 and an IDR at 300, bytes 300 to 999 move to the front and len
						// becomes 700.
						if (keyIndex != -1)
						{
							len = len - keyIndex;
							System.arraycopy(spsPpsBuffer, keyIndex, outBuffer, 0, len);
						}
						needSpsPps = false;
					}
					listener.onFrame(outBuffer, 0, len, trackIndex);
				}
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the first index at or after offset holding 00 00 00 01, or -1; it stops at length -
	 * 3 so index + 3 stays in bounds, and three-byte start codes are not matched.
	 */
	private int findStartCode(byte[] input, final int offset)
	{
		int result = -1;
		int len = input.length - 3;
		for (int counter = offset; counter < len; counter++)
		{
			if (input[counter] == 0 && input[counter + 1] == 0 && input[counter + 2] == 0 && input[counter + 3] == 1)
			{
				result = counter;
				break;
			}
		}
		return result;
	}

	/**
	 * Walks every codec, keeps only encoders that list "video/avc", and records each candidate
	 * format their capabilities contain.
	 */
	private void queryColorFormats()
	{

		if (supportedColorFormats == null)
			supportedColorFormats = new ArrayList<Integer>();

		for (int i = 0; i < MediaCodecList.getCodecCount(); i++)
		{
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder())
				continue;

			for (String type : codecInfo.getSupportedTypes())
			{
				if (type.equals("video/avc"))
				{
					MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
					for (int j = 0; j < colorFormatCandidates.length; j++)
					{
						for (int k = 0; k < capabilities.colorFormats.length; k++)
						{
							Log.d(TAG, "suportColorFormat = " + colorFormatCandidates[j] + " capabilities " + capabilities.colorFormats[k]);
							if (colorFormatCandidates[j] == capabilities.colorFormats[k])
							{
								supportedColorFormats.add(colorFormatCandidates[j]);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Copies the luma plane, then swaps the two quarter-size chroma planes: for 4x4, frameSize 16,
	 * bytes 16..19 go to 20..23 and bytes 20..23 go to 16..19.
	 */
	private void convertNv12(byte[] nv21, byte[] nv12, int width, int height)
	{
		int frameSize = width * height;
		System.arraycopy(nv21, 0, nv12, 0, frameSize);
		int u = frameSize * 5 / 4;
		System.arraycopy(nv21, frameSize, nv12, u, frameSize / 4);
		System.arraycopy(nv21, u, nv12, frameSize, frameSize / 4);
	}

	/**
	 * The conversion is chosen by colorFormat and isArgb; an unmatched format returns without
	 * encoding, and encodeFrame's result is dropped.
	 */
	public void feedFrame(byte[] yuvFile, int offset, int length, boolean isArgb)
	{
		if (yuvFile == null)
			return;

		if (yuvBuffer == null)
		{
			// Sized for a 4:2:0 frame: 640x480 gives 640 * 480 * 3 / 2 = 460800 bytes.
			yuvBuffer = new byte[config.width * config.height * 3 / 2];
		}

		if (isArgb)
		{
			if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat)
			{
				yuv.argbToI420(yuvFile, yuvBuffer, config.width, config.height, false);
			}
			else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat)
			{
				yuv.argbToNv12(yuvFile, yuvBuffer, config.width, config.height);
			}
			else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat)
			{
				yuv.argbToI420(yuvFile, yuvBuffer, config.width, config.height, true);
			}
			else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat)
				System.arraycopy(yuvFile, 0, yuvBuffer, 0, length);
			else
				return;
		}
		else
		{
			if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat)
				System.arraycopy(yuvFile, 0, yuvBuffer, 0, length);
			else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat)
				yuv.i420ToNv12(yuvFile, yuvBuffer, config.width, config.height);
			else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat)
				convertNv12(yuvFile, yuvBuffer, config.width, config.height);
			else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat)
				yuv.i420ToNv21(yuvFile, yuvBuffer, config.width, config.height);
			else
				return;
		}

		encodeFrame(yuvBuffer, 0, yuvBuffer.length);

	}

	/**
	 * Returns true once a format configures and starts, false when every attempt threw.
	 */
	public boolean start(EncoderConfig config)
	{
		long codecThreadId = Thread.currentThread().getId();

		// find out which color formats are supported by the encoder
		queryColorFormats();
		int codecNum = 0;
		boolean startSuc = false;
		// At most four attempts; an index past the end of supportedColorFormats throws inside the
		// try and counts as a failed attempt.
		while (codecNum != 4)				// try the supported color formats one by one
		{
			try
			{
				this.config = config;
				colorFormat = supportedColorFormats.get(codecNum);

				codec = MediaCodec.createEncoderByType(config.mimeType);
				MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
				format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
				format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();

				if (listener != null)
					listener.onStarted(trackIndex);
				startSuc = true;
				break;
			}
			catch (Exception e)
			{
				// The half-built codec is released so the next attempt creates a fresh one.
				if (codec != null)
				{
					codec.release();
					codec = null;
				}
				codecNum += 1;
			}
		}
		return startSuc;
	}


	public void stop( )
	{
		Log.d(TAG, "stop encode avc");

		try
		{
			if (null != codec)
			{
				// With a zero timeout, end of stream is queued only if an input buffer is free;
				// the drain below runs either way.
				int inputBufferIndex = codec.dequeueInputBuffer(0);
				if (inputBufferIndex >= 0)
				{
					long timestamp = frameCount * 1000000L / config.frameRate;
					codec.queueInputBuffer(inputBufferIndex, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				}
				// Up to eight zero-wait drains, ending early when encodeFrame sees end of stream
				// or an error.
				int count = 8;
				do
				{
					boolean ok = encodeFrame(null, 0, 0);
					if (!ok)
						break;
					count--;
				} while (count > 0);

				codec.stop(); // 将编码线程停掉，不输出编码数据
				codec.release();
				codec = null;

				Log.d(TAG, "release codec ========");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Cleared and reported even after an exception, so the callback always gets onStopped.
		codec = null;
		if (listener != null)
			listener.onStopped(trackIndex);
	}
}
