/*
 * Encodes raw audio to AAC with an Android MediaCodec encoder, synchronously on the caller's
 * thread. setHeader creates, configures and starts the codec. Each pushBytes queues one input
 * buffer and then drains every output buffer that is ready, passing a fresh copy of each to the
 * listener. reset queues end of stream, drains a few more times, then stops and releases the codec
 * and detaches the listener.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HardwareAacEncoder extends StreamCodec {
    public static String logTag = "KHardwareAacEncoder";

    private MediaCodec codec;

    public HardwareAacEncoder(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean pushBytes(byte[] data) {
        try {
            ByteBuffer[] intputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            int index = -1;
            if (data != null) {
                index = codec.dequeueInputBuffer(-1);
            }
            if (index >= 0) {
                ByteBuffer buffer = intputBuffers[index];
                buffer.clear();
                // A chunk that doesn't fit in the input buffer makes put throw, so pushBytes
                // returns false.
                buffer.put(data, 0, data.length);
                codec.queueInputBuffer(index, 0, data.length, 0, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            byte[] outData = null;
            ByteBuffer outputBuf = null;
            int status = codec.dequeueOutputBuffer(bufferInfo, 10000);
            // Each poll waits up to 10 ms. Any status other than a data buffer ends this call, and
            // the remaining output is left to the next call.
            while (true) {
                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.w(logTag, "编码当前帧超时");
                    break;
                } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                    break;
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.w(logTag, "format changed");
                    break;
                } else if (status >= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outputBuf = codec.getOutputBuffer(status);
                    } else {
                        outputBuffers = codec.getOutputBuffers();
                        outputBuf = outputBuffers[status];
                    }
                    // A new array is made for each buffer, so the listener may keep it.
                    outData = new byte[bufferInfo.size];
                    outputBuf.position(bufferInfo.offset);
                    outputBuf.limit(bufferInfo.offset + bufferInfo.size);
                    outputBuf.get(outData);
                    codec.releaseOutputBuffer(status, false);
                    if (listener != null) {
                        listener.onData2(outData, 0, bufferInfo.size);
                    }
                    status = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean setHeader(Header2 header) {
        boolean ret = false;
        long threadId = Thread.currentThread().getId();
        try {
            try {
                // A creation failure is only printed, and execution goes on to build the format.
                codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, header.channelCount);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, header.sampleRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, header.bitRate);
            // useAacLc picks the AAC LC profile; otherwise HE is used.
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    header.useAacLc ? MediaCodecInfo.CodecProfileLevel.AACObjectLC
                            : MediaCodecInfo.CodecProfileLevel.AACObjectHE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, header.maxInputSize);

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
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
                // Uses a zero timeout: when no input buffer is free at once, no end of stream is
                // queued, but the drains below still run.
                int inputBufferId = codec.dequeueInputBuffer(0);
                if (inputBufferId >= 0) {
                    codec.queueInputBuffer(inputBufferId, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                // pushBytes(null) runs at most eight times as count goes 7, 6 ... 0, and stops
                // early if a drain fails. Each drain poll waits up to 10 ms.
                int count = 8;
                while (pushBytes(null) && (--count) > 0) {
                    Log.d(logTag, "after finish feed data: " + count);
                }
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            Log.d(logTag, "finish audio ecn exceotion ");
            e.printStackTrace();
            // After a failure, the codec is still released.
            if (codec != null) {
                codec.release();
            }
        }
        Log.d(logTag, "finish audio before end ");
        codec = null;
        if (listener != null) {
            Log.d(logTag, "audio enc finish");
            listener.onEnd2();
        }
        // With the listener cleared, no further callbacks reach it.
        listener = null;
    }

}
