package media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes an audio track of a media file into PCM, feeding one compressed sample per decodeNext
 * call.
 */
public class Mp4PcmExtractor {

    MediaExtractor extractor;

    private PcmListener listener;

    MediaCodec codec;

    MediaFormat format;

    public static interface PcmListener {
        public void onPcmData(byte[] data, long pts);
    }

    /**
     * The first audio track found is selected, and codec and format are set for it. A failed
     * setDataSource is only printed.
     */
    public Mp4PcmExtractor(String path, PcmListener listener) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.listener = listener;

        int trackCount = extractor.getTrackCount();
        Log.d("MP4ExtractPCM", "Extractor TrackCount " + trackCount);

        for (int i = 0; i < trackCount; i++) {
            format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                try {
                    codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                codec.configure(format, null, null, 0);
                break;
            }
        }

        if (codec != null) {
            codec.start();
        } else {
            Log.e("MP4ExtractPCM", "mCodec is null ...");
        }

    }

    public synchronized void release() {
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Returns false only when the extractor has no more samples; that call queues the end of
     * stream and hands out the PCM the codec still holds. It returns true otherwise, including
     * when no codec exists. Waits without limit for an input buffer.
     */
    public synchronized boolean decodeNext() {
        if (codec == null) {
            Log.e("MP4ExtractPCM", "mCodec is null,decode failed.");
            return true;
        }
        long startTime = System.currentTimeMillis();

        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long presentationTimeUs = 0;
        boolean inputEnded = false;
        int index = codec.dequeueInputBuffer(-1);
        ByteBuffer inputBuf;
        if (index >= 0) {
            inputBuf = inputBuffers[index];

            inputBuf.clear();
            int readSize = extractor.readSampleData(inputBuf, 0);
            if (readSize <= 0) {
                Log.e("MP4ExtractPCM", "mv effect read finish..");
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
            } else {
                presentationTimeUs = extractor.getSampleTime();

                // Queued with timestamp 0. The extractor's sample time is passed to the listener
                // instead.
                codec.queueInputBuffer(index, 0, readSize, 0, 0 /* flags */);
                extractor.advance();
            }
        }

        int outIndex = 0;
        while (true) {
            // A zero timeout takes only the output that is ready now. Output that arrives later is
            // reported with the sample time of the call in which it arrives. After the end of
            // stream, output is waited for until the codec marks its last buffer.
            outIndex = codec.dequeueOutputBuffer(bufferInfo, inputEnded ? 10000 : 0);
            if (outIndex >= 0) {
                ByteBuffer outputBuf = outputBuffers[outIndex];
                byte[] data = new byte[bufferInfo.size];
                outputBuf.clear();
                outputBuf.get(data, 0, data.length);
                codec.releaseOutputBuffer(outIndex, false);

                if (listener != null) {
                    listener.onPcmData(data, presentationTimeUs);
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            } else if (!inputEnded || outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
        }
        return !inputEnded;
    }
}
