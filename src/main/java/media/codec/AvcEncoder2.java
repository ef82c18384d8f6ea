/*
 * Encodes ARGB frames to H.264 with an Android MediaCodec encoder and hands the encoded buffers to
 * a listener from a separate drain thread. start picks a YUV 420 color format that some AVC
 * encoder on the device reports, configures and starts the codec, then launches run on a new
 * thread. encodeFrame converts pixels with the native yuv helpers and queues them on the caller's
 * thread. stop queues an end-of-stream buffer and waits for run to see that flag and set finished
 * before it releases the codec. The codec, config, colorFormat and frameCount are shared by the
 * caller thread and the drain thread.
 */
package media.codec;

import JNI.pack.yuv;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AvcEncoder2 implements Runnable{
    public static String logTag = "KAvcEncoder";

    private MediaCodec codec;

    /**
     * Every callback carries the index given to the constructor as its id.
     */
    public static interface EncoderListener {
        public void onStart(int id);

        public void onData(byte[] data, int offset, int length, int renderId);

        public void onStop(int id);
    }

    /**
     * Settings read by start. frameRate is also the divisor for presentation times, so it must be
     * non-zero, and width and height size the YUV buffer.
     */
    public static class EncoderConfig {
        public int width;

        public int height;

        public int bitrate;

        public int frameRate;

        public String mimeType;

        public int iFrameInterval;
    }

    /**
     * Allocated on the first encodeFrame as width*height*3/2 bytes, e.g. 640x480 gives 460800, and
     * reused for every later frame.
     */
    private byte[] yuvBuffer = null;

    /**
     * Filled by collectColorFormats in preferredColorFormats order for each AVC encoder, so a
     * format that several encoders support appears more than once.
     */
    private List<Integer> supportedColorFormats = null;

    private EncoderListener listener;

    private EncoderConfig config;

    private int index;

    /**
     * Holds one encoded buffer. It starts at 102400 bytes and is replaced by a larger array
     * whenever an output buffer exceeds it.
     */
    private byte[] outputData = new byte[1024 * 100];

    /**
     * Stays true until the drain thread meets a buffer whose first unit is neither an IDR slice
     * nor an SPS. That buffer is trimmed to start at an IDR slice if it contains one.
     */
    private boolean awaitingKeyFrame = true;

    /**
     * Copy of the buffer being trimmed, so the IDR search can read from it while outputData is
     * overwritten. It grows the same way outputData does.
     */
    private byte[] scratchData = new byte[1024 * 100];

    // write frame count
    private int frameCount;

    private int colorFormat;

    /**
     * Written by the drain thread when run ends and polled by stop, hence volatile.
     */
    private volatile boolean finished;

    /**
     * The order in which start tries formats. Each entry maps to one conversion branch in
     * encodeFrame.
     */
    private final int[] preferredColorFormats = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
    };

    /**
     * Blocks until an input buffer is free, copies the frame in and queues it with a timestamp in
     * microseconds taken from frameCount. For example, the fourth frame (count 3) at 30 fps gets
     * 3*1000000/30 = 100000. Null data or a negative index returns true without queuing; only a
     * caught exception returns false.
     */
    private boolean queueInput(byte[] data, int offset, int size) {
        try {
            if (data == null) {
                return true;
            }
            int index = codec.dequeueInputBuffer(-1);
            if (index < 0) {
                Log.d(logTag, "input buffer status less than 0, status:" + index);
                return true;
            }

            ByteBuffer[] inputBuffers = null;
            ByteBuffer inputBuf = null;
            // API 21 and above fetch the single buffer by index; older levels index into the
            // buffer array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputBuf = codec.getInputBuffer(index);
            } else {
                inputBuffers = codec.getInputBuffers();
                inputBuf = inputBuffers[index];
            }

            inputBuf.clear();
            inputBuf.put(data, offset, size);
            long presentationTimeMs = frameCount++ * 1000000L / config.frameRate;
            codec.queueInputBuffer(index, 0, data.length, presentationTimeMs, 0);
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Finds the first 00 00 00 01 start code at or after begin and returns the index of its first
     * zero, or -1 if there is none. The bound length-3 keeps i+3 inside the array. For example,
     * bytes 00 00 00 01 65 at offset 10 return 10, and the unit type sits at 14.
     */
    private int findStartCode(byte[] besrc, int begin) {
        int end = besrc.length - 3;
        int i = begin;
        while (i < end) {
            if (besrc[i] == 0 && besrc[i + 1] == 0 && besrc[i + 2] == 0 && besrc[i + 3] == 1) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Scans every codec on the device and, for each AVC encoder, records each preferred format its
     * capabilities list. The list is never cleared, so entries add up over repeated calls.
     */
    private void collectColorFormats() {
        if (supportedColorFormats == null) {
            supportedColorFormats = new ArrayList<Integer>();
        }
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities =
                            codecInfo.getCapabilitiesForType(type);
                    for (int suportColorFormat : preferredColorFormats) {
                        for (int j = 0; j < codecCapabilities.colorFormats.length; j++) {
                            Log.d(logTag, "suportColorFormat = " + suportColorFormat + " capabilities " + codecCapabilities.colorFormats[j]);
                            if (suportColorFormat == codecCapabilities.colorFormats[j]) {
                                supportedColorFormats.add(suportColorFormat);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Converts one width*height ARGB frame to the YUV layout that matches colorFormat and queues
     * it, blocking until the codec has a free input buffer. Null pixels or an unmatched format
     * queue nothing.
     */
    public void encodeFrame(int[] bitmapData, int renderId, int frameTime) {
        if (bitmapData != null) {
            if (yuvBuffer == null) {
                yuvBuffer = new byte[config.width * config.height * 3 / 2];
            }

            // Planar maps to I420, semi-planar to NV12, packed planar to YV12 and packed
            // semi-planar to NV21.
            if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) {
                yuv.intArgbToI420(bitmapData, yuvBuffer,
                        config.width, config.height);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat) {
                yuv.intArgbToNv12(bitmapData, yuvBuffer,
                        config.width, config.height);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFormat) {
                yuv.intArgbToYv12(bitmapData, yuvBuffer,
                        config.width, config.height);
            } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFormat) {
                yuv.intArgbToNv21(bitmapData, yuvBuffer,
                        config.width, config.height);
            } else {
                return;
            }
            queueInput(yuvBuffer, 0, yuvBuffer.length);
        }
    }

    /**
     * frameCount starts at zero, so the first queued frame gets timestamp 0.
     */
    public AvcEncoder2(EncoderListener encoderListener, int index) {
        this.index = index;
        this.listener = encoderListener;
        frameCount = 0;
    }

    /**
     * Tries the collected formats one at a time until configure and start both succeed, and
     * returns false if none does. The drain thread is started after the loop only on success.
     */
    public boolean start(AvcEncoder2.EncoderConfig header) {
        long threadId = Thread.currentThread().getId();
        boolean result = false;
        collectColorFormats();

        // try the supported color formats one after another until the encoder starts
        int colorIndex = 0;
        // At most four attempts are made, one per preferredColorFormats entry. When fewer formats
        // were collected, get throws inside the try and that attempt counts as a failure, like a
        // failed configure.
        while (colorIndex != preferredColorFormats.length) {
            try {
                this.config = header;
                colorFormat = supportedColorFormats.get(colorIndex++);
                codec = MediaCodec.createEncoderByType(header.mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(header.mimeType,
                        header.width, header.height);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, header.bitrate);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, header.frameRate);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, header.iFrameInterval);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                // onStart fires on the calling thread before the drain thread exists.
                if (listener != null) {
                    listener.onStart(index);
                }
                result = true;
                break;
            } catch (Exception e) {
                // A failed attempt releases the partly set-up codec, so the next attempt creates a
                // fresh one.
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                continue;
            }
        }
        if (result) {
            new Thread(this, "KAvcEncoder2").start();
        }
        return result;
    }

    /**
     * Expects a successful start and runs on a thread other than run's. It waits for an input
     * buffer in 10 ms steps, queues an empty end-of-stream buffer, then sleeps in 20 ms steps
     * until run sets finished. This ordering means the drain thread no longer touches the codec
     * when it is stopped and released.
     */
    public void stop() {
        Log.d(logTag, "stop encode avc");
        try {
            if (codec != null) {
                int index = -1;
                while (index < 0) {
                    index = codec.dequeueInputBuffer(10000);
                }
                if (index >= 0) {// 当前获取到的索引有效
                    long presentationTimeMs = frameCount * 1000000L / config.frameRate;
                    codec.queueInputBuffer(index, 0, 0, presentationTimeMs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                while (!finished) {
                    Thread.sleep(20);
                }
                codec.stop();
                codec.release();
                codec = null;

                Log.d(logTag, "release codec ========");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        codec = null;
        if (listener != null) {
            // This passes the instance id field, because the local index above is scoped to the if
            // block. onStop fires even when there was no codec or stopping threw.
            listener.onStop(index);
        }
    }

    @Override
    public void run() {
        // Drains output with a 10 ms timeout per poll until a buffer carries the end-of-stream
        // flag. A dequeue exception ends the loop at once, and finished is set on both exits.
        finished = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean outputDone = false;
        while (!outputDone) {
            int status;
            try {
                status = codec.dequeueOutputBuffer(bufferInfo, 10000);
            } catch (Exception x) {
                x.printStackTrace();
                break;
            }
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                Log.w(logTag, "编码当前帧超时");
            } else if (status != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Format changes are only logged. Output-buffers-changed needs no handling because
                // every data buffer is looked up by index when it arrives.
                if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.w(logTag, "format changed");
                } else if (status >= 0) {
                    ByteBuffer[] outputBuffers = null;
                    ByteBuffer outputBuf = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuf = codec.getOutputBuffer(status);
                        } else {
                            outputBuffers = codec.getOutputBuffers();
                            outputBuf = outputBuffers[status];
                        }

                        // Grows outputData to fit, e.g. a 150000-byte buffer replaces the
                        // 102400-byte array. It never shrinks.
                        if (bufferInfo.size > outputData.length) {
                            outputData = null;
                            outputData = new byte[bufferInfo.size];
                        }
                        outputBuf.position(bufferInfo.offset);
                        outputBuf.limit(bufferInfo.offset + bufferInfo.size);
                        outputBuf.get(outputData, 0, bufferInfo.size);
                        // The codec buffer is released as soon as its bytes are copied out, before
                        // the listener runs.
                        codec.releaseOutputBuffer(status, false);

                        int dataLen = bufferInfo.size;

                        if (listener != null) {
                            // the first frame handed out starts at an IDR slice
                            if (awaitingKeyFrame && (outputData[4] & 0x1f) != 0x5
                                    && (outputData[4] & 0x1f) != 0x7) {
                                if (dataLen > scratchData.length) {
                                    scratchData = null;
                                    scratchData = new byte[dataLen];
                                }
                                System.arraycopy(outputData, 0, scratchData, 0, dataLen);

                                // outputData[4] is the unit header after a 4-byte start code, and
                                // &0x1f gives its type: 5 is an IDR slice, 7 an SPS. The search
                                // starts at 4 and checks the header four bytes past each start
                                // code. For 00 00 00 01 41 ... 00 00 00 01 65 with the second code
                                // at 20, dataLen becomes size-20 and the bytes from 20 are moved
                                // to the front.
                                int position = findStartCode(scratchData, 4);
                                while (position != -1) {
                                    if ((scratchData[position + 4] & 0x1f) == 0x5) {
                                        break;
                                    } else {
                                        position = findStartCode(scratchData,
                                                position + 4);
                                    }
                                }

                                // If no IDR slice is found, the buffer goes out whole. In either
                                // case the flag is cleared, so later buffers are not checked.
                                if (position != -1) {
                                    dataLen = bufferInfo.size - position;
                                    System.arraycopy(scratchData,
                                            position,
                                            outputData, 0, dataLen);
                                }
                                awaitingKeyFrame = false;
                            }
                            // The same array is handed out every time, and the next output buffer
                            // overwrites it, so a listener must copy what it keeps before
                            // returning.
                            listener.onData(outputData, 0, dataLen,
                                    index);
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
            // Besides a codec error above, the loop exits only on the end-of-stream flag, which is
            // triggered by the empty buffer that stop() queues.
            outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        Log.w(logTag, "buffer stream end");
        finished = true;
    }

}
