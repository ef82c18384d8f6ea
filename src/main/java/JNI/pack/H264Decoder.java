package JNI.pack;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * H.264 decoder on Android's MediaCodec. Annex B data goes in through feedH264Data; a decoded frame
 * comes out as packed I420 (Y, then U, then V) through decodeFrameToDirectBuffer.
 */
public class H264Decoder {

    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int readyIndex = -1;

    /**
     * @param flags kept for the callers; 0 is the only value used.
     */
    public H264Decoder(int flags) {
    }

    private void ensureCodec() throws Exception {
        if (codec == null) {
            // the stream's own SPS gives the real size
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, 0);
            codec.start();
        }
    }

    /**
     * Stops and frees the codec; a later feedH264Data starts a new one.
     */
    public synchronized void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        readyIndex = -1;
    }

    /**
     * Queues size bytes from the start of data (a direct buffer) with the given time in us.
     */
    public synchronized void feedH264Data(ByteBuffer data, int size, long timeUs) {
        if (size <= 0) {
            return;
        }
        try {
            ensureCodec();
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            ByteBuffer source = data.duplicate();
            source.position(0);
            source.limit(Math.min(size, source.capacity()));
            input.put(source);
            codec.queueInputBuffer(index, 0, source.limit(), timeUs, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isFrameReady() {
        if (readyIndex >= 0) {
            return true;
        }
        if (codec == null) {
            return false;
        }
        try {
            int index;
            do {
                index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            } while (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
            readyIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
            readyIndex = -1;
        }
        return readyIndex >= 0;
    }

    /**
     * Writes the next decoded frame into out as I420 and flips it, so it reads from 0 to the frame
     * size. Returns the frame time in ms, or -1 when no frame is ready.
     */
    public synchronized long decodeFrameToDirectBuffer(ByteBuffer out) {
        if (!isFrameReady()) {
            return -1;
        }
        int index = readyIndex;
        readyIndex = -1;
        try {
            Image image = codec.getOutputImage(index);
            if (image == null) {
                return -1;
            }
            Rect crop = image.getCropRect();
            Image.Plane[] planes = image.getPlanes();
            for (int p = 0; p < 3; p++) {
                int shift = p == 0 ? 0 : 1;
                int w = crop.width() >> shift;
                int h = crop.height() >> shift;
                ByteBuffer plane = planes[p].getBuffer();
                int rowStride = planes[p].getRowStride();
                int pixelStride = planes[p].getPixelStride();
                int left = crop.left >> shift;
                int top = crop.top >> shift;
                for (int y = 0; y < h; y++) {
                    int row = (top + y) * rowStride + left * pixelStride;
                    for (int x = 0; x < w && out.hasRemaining(); x++) {
                        out.put(plane.get(row + x * pixelStride));
                    }
                }
            }
            image.close();
            out.flip();
            return info.presentationTimeUs / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            codec.releaseOutputBuffer(index, false);
        }
    }
}
