/*
 * Reads the H.264 video track of an MP4 file sample by sample and decodes it to YUV frames with a
 * native H264Decoder. On construction it reads SPS and PPS from the file, selects the video track
 * and sizes the YUV and sample buffers. decodeFrame feeds SPS/PPS once before the first sample,
 * then feeds samples until the decoder yields a picture. rewind and seekTo move the extractor, and
 * release frees the decoder and the extractor; decodeFrame, rewind and release share one lock.
 */
package media.codec;

import JNI.pack.H264Decoder;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4YuvExtractor {

    MediaExtractor extractor;

    ByteBuffer spsPpsBuffer;

    boolean firstFrame = true;

    long firstSampleTime;

    /**
     * Track duration in milliseconds, from KEY_DURATION in microseconds, e.g. 5000000 gives 5000.
     */
    public long durationMs;

    H264Decoder decoder;

    public int width;

    public int height;

    /**
     * Direct buffer of width*height*3/2 bytes that the decoder writes into, e.g. 1280x720 gives
     * 1382400.
     */
    ByteBuffer yuvBuffer;

    /**
     * Reused output array, reallocated only when the decoded frame size changes.
     */
    byte[] yuvData;

    ByteBuffer sampleBuffer;

    public Mp4YuvExtractor(String path) {
        open(path);
    }

    private void open(String path) {
        loadCodecConfig(path);
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int trackCount = extractor.getTrackCount();
        Log.d("MP4ExtractYUV", "Extractor TrackCount " + trackCount);
        int maxInputSize = 640 * 480;

        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                width = format.getInteger(MediaFormat.KEY_WIDTH);
                height = format.getInteger(MediaFormat.KEY_HEIGHT);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInputSize = Math.max(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                decoder = new H264Decoder(0);
            }
        }

        firstSampleTime = 0;
        firstFrame = true;
        // If no video track exists, width and height stay 0 and this buffer is empty.
        yuvBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
        // A single compressed sample has at least 640 * 480 = 307200 bytes of room, more when the
        // track declares a larger maximum input size.
        sampleBuffer = ByteBuffer.allocateDirect(maxInputSize);
    }

    /**
     * Builds an Annex-B header of 00 00 00 01 SPS 00 00 00 01 PPS. The 8 extra bytes are the two
     * start codes, e.g. a 20-byte SPS and a 4-byte PPS give 32.
     */
    private void loadCodecConfig(String file) {
        Mp4AvcReader mp4AvcReader = null;
        try {
            mp4AvcReader = new Mp4AvcReader(file);
            mp4AvcReader.parse();
            AvcConfigReader codecConfig = mp4AvcReader.getAvcConfig();
            byte[] pps = codecConfig.getPps();
            byte[] sps = codecConfig.getSps();
            spsPpsBuffer = ByteBuffer.allocateDirect(pps.length + sps.length + 8);
            byte[] dh = {0, 0, 0, 0x1};
            spsPpsBuffer.put(dh);
            spsPpsBuffer.put(sps);
            spsPpsBuffer.put(dh);
            spsPpsBuffer.put(pps);
        } catch (Exception e) {
            // the SPS/PPS header stays unset when the file can't be read
            Log.e("MP4ExtractYUV", "read SPS/PPS failed", e);
        } finally {
            if (mp4AvcReader != null) {
                try {
                    mp4AvcReader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public synchronized void release() {
        if (decoder != null) {
            decoder.release();
        }
        decoder = null;

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Returns null when there is no decoder or the samples run out. Otherwise it returns a frame
     * and writes the decoder's returned value to timeMs[0].
     */
    public synchronized byte[] decodeFrame(long[] timeMs) {
        if (decoder == null) {
            Log.e("MP4ExtractYUV", "mCodec is null,decode failed.");
            return null;
        }
        long startTime = System.currentTimeMillis();
        while (true) {
            int readSize = extractor.readSampleData(sampleBuffer, 0);
            if (readSize <= 0) {
                Log.e("MP4ExtractYUV", "mv effect read finish..");
                return null;
            } else {
                long sampleTime = extractor.getSampleTime();
                if (firstSampleTime == 0) {
                    firstSampleTime = sampleTime;
                }

                // The header is fed only once, with its capacity as the length, since it is filled
                // exactly.
                if (firstFrame && spsPpsBuffer != null) {
                    firstFrame = false;
                    int limit = spsPpsBuffer.capacity();
                    decoder.feedH264Data(spsPpsBuffer, limit, sampleTime);
                }

                decoder.feedH264Data(sampleBuffer, readSize, sampleTime);
                yuvBuffer.clear();
                // A return of -1 means no picture yet, so the loop feeds the next sample.
                long duration = decoder.decodeFrameToDirectBuffer(yuvBuffer);
                // advance runs after feeding, so the next call starts at the following sample.
                extractor.advance();
                if (duration == -1) {
                    continue;
                } else {
                    timeMs[0] = duration;
                    int limit = yuvBuffer.limit();
                    // The returned array is shared across calls, so a caller that keeps a frame
                    // must copy it.
                    if (yuvData == null || yuvData.length != limit) {
                        yuvData = new byte[limit];
                    }
                    yuvBuffer.get(yuvData);
                    return yuvData;
                }
            }
        }
    }

    /**
     * Seeks to the sync sample closest to the start. firstFrame stays false, so SPS/PPS is not fed
     * again.
     */
    public synchronized void rewind() {
        try {
            if (extractor != null) {
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void seekTo(long timeMs) {
        try {
            if (extractor != null) {
                // Milliseconds become microseconds, e.g. 2500 gives 2500000, and the extractor
                // lands on the sync sample at or before that time.
                extractor.seekTo(timeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
