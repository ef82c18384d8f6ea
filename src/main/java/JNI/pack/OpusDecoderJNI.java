package JNI.pack;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Opus packet decoder on Android's MediaCodec. create gives a handle for one stream; decode turns
 * one packet into 16-bit interleaved PCM and returns the bytes written (0 for an empty packet or
 * when no PCM is ready yet); destroy frees the handle.
 */
public class OpusDecoderJNI {

    private static final long TIMEOUT_US = 5000;
    private static final Map<Long, MediaCodec> decoders = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long create(int sampleRate, int channels) {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, channels);
            // OpusHead, then pre-skip and seek pre-roll in ns
            ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
            head.put("OpusHead".getBytes()).put((byte) 1).put((byte) channels).putShort((short) 312)
                    .putInt(sampleRate).putShort((short) 0).put((byte) 0);
            head.flip();
            format.setByteBuffer("csd-0", head);
            format.setByteBuffer("csd-1", ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(0, 6500000L));
            format.setByteBuffer("csd-2", ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(0, 80000000L));
            MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
            try {
                codec.configure(format, null, null, 0);
                codec.start();
            } catch (RuntimeException e) {
                codec.release();
                throw e;
            }
            long handle = nextHandle++;
            decoders.put(handle, codec);
            return handle;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int decode(long handle, byte[] packet, int length, byte[] pcm) {
        MediaCodec codec;
        synchronized (OpusDecoderJNI.class) {
            codec = decoders.get(handle);
        }
        if (codec == null || length <= 0) {
            return 0;
        }
        try {
            int in = codec.dequeueInputBuffer(TIMEOUT_US);
            if (in >= 0) {
                ByteBuffer input = codec.getInputBuffer(in);
                input.clear();
                input.put(packet, 0, length);
                codec.queueInputBuffer(in, 0, length, 0, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int written = 0;
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            while (out != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (out >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(out);
                    int size = Math.min(info.size, pcm.length - written);
                    output.position(info.offset);
                    output.get(pcm, written, size);
                    written += size;
                    codec.releaseOutputBuffer(out, false);
                }
                out = codec.dequeueOutputBuffer(info, 0);
            }
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static synchronized void destroy(long handle) {
        MediaCodec codec = decoders.remove(handle);
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec.release();
        }
    }
}
