/*
 * Encodes raw audio to AAC with an Android MediaCodec encoder, split between a feeding caller and
 * a drain thread. setHeader configures and starts the codec and launches run, which polls output
 * and hands a fresh copy of each encoded buffer to the listener, while pushBytes only queues
 * input. reset queues end of stream and waits for run to see it and set finished before stopping
 * and releasing the codec. codec, running and finished are shared between the two threads.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4AacEncoder extends StreamCodec implements Runnable {
    public static String logTag = "KHardwareAacEncoder";

    private MediaCodec codec;

    /**
     * Set by run on exit and polled by reset.
     */
    private volatile boolean finished;

    /**
     * Loop guard for run. setHeader sets it true, and reset sets it false after the codec is
     * released.
     */
    boolean running = true;

    public Mp4AacEncoder(Listener listener) {
        this.listener = listener;

    }

    @Override
    public boolean pushBytes(byte[] data) {
        try {
            ByteBuffer[] intputBuffers = codec.getInputBuffers();
            if (data == null) {
                return true;
            }
            int index = -1;
            while (index < 0) {
                index = codec.dequeueInputBuffer(10000);
            }

            if (index >= 0) {
                ByteBuffer buffer = intputBuffers[index];
                buffer.clear();
                buffer.put(data, 0, data.length);
                codec.queueInputBuffer(index, 0, data.length, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean setHeader(Header2 header) {
        running = true;
        finished = false;
        boolean ret = false;
        long threadId = Thread.currentThread().getId();
        try {
            try {
                codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, header.channelCount);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, header.sampleRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, header.bitRate);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    header.useAacLc ? MediaCodecInfo.CodecProfileLevel.AACObjectLC
                            : MediaCodecInfo.CodecProfileLevel.AACObjectHE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, header.maxInputSize);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The drain thread starts before onStart, so output can reach the listener from the
            // new thread before setHeader returns.
            new Thread(this, "MP4AacEncoder").start();
            if (listener != null) {
                listener.onStart();
            }
            ret = true;
        } catch (Exception x) {
            Log.e(logTag, "setHeader failed", x);
        }
        return ret;
    }

    // 清理资源
    @Override
    public void reset() {
        try {
            if (codec != null) {
                int inputBufferId = -1;

                // Waits for an input buffer to carry the empty end-of-stream buffer. run stops
                // only after the codec echoes that flag.
                while (inputBufferId < 0) {
                    inputBufferId = codec.dequeueInputBuffer(10000);
                }

                if (inputBufferId >= 0) {
                    codec.queueInputBuffer(inputBufferId, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                // Sleeping until finished keeps the stop and release below from running while the
                // drain thread still uses the codec.
                while (!finished) {
                    Thread.sleep(20);
                }
            }
        } catch (Exception e) {
            Log.d(logTag, "finish audio ecn exceotion ");
            e.printStackTrace();
        }
        Log.d(logTag, "finish audio before end ");
        // Runs even when the wait above threw. Failures of stop or release are printed, and onEnd2
        // still fires.
        try {
            codec.stop();
            codec.release();
            codec = null;
            running = false;
        } catch (Exception x) {
            x.printStackTrace();
        }
        if (listener != null) {
            Log.d(logTag, "audio enc finish");
            listener.onEnd2();
        }
        listener = null;
    }

    @Override
    public void run() {
        finished = false;
        while (running) {
            try {
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int frameStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
                while (running) {
                    if (frameStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        Log.w(logTag, "编码当前帧超时");
                        break;
                    } else if (frameStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec.getOutputBuffers();
                        break;
                    } else if (frameStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.w(logTag, "format changed");
                        break;
                    } else if (frameStatus >= 0) {
                        ByteBuffer outputBuf = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuf = codec.getOutputBuffer(frameStatus);
                        } else {
                            outputBuffers = codec.getOutputBuffers();
                            outputBuf = outputBuffers[frameStatus];
                        }
                        // Each buffer is copied into a new array, so the listener may keep it.
                        byte[] outData = new byte[bufferInfo.size];
                        outputBuf.position(bufferInfo.offset);
                        outputBuf.limit(bufferInfo.offset + bufferInfo.size);
                        outputBuf.get(outData);
                        codec.releaseOutputBuffer(frameStatus, false);

                        if (listener != null) {
                            listener.onData2(outData, 0, bufferInfo.size);
                        }
                        frameStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    }
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.w(logTag, "buffer stream end");
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set on every exit path, which lets reset go on.
        finished = true;
    }
}
