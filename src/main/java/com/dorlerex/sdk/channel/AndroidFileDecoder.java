/*
 * Decodes the audio track of a media file into PCM, one buffer per call, with MediaExtractor
 * reading compressed samples and MediaCodec decoding them. The caller sets a path with setFile and
 * then calls start, which picks the audio track, reads its sample rate, channel count and
 * duration, and starts the codec. Each doFileDecode call feeds at most one input sample and drains
 * at most one output buffer, copying it into a reusable direct buffer that getDecodeBuffer
 * exposes. seekTo and reset flush the codec, move the extractor and clear the input end-of-stream
 * flag so feeding resumes.
 */
package com.dorlerex.sdk.channel;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AndroidFileDecoder {

    /**
     * Wait for each dequeue call in microseconds, so one call blocks for at most 100 ms per
     * dequeue.
     */
    private final int TIMEOUTUS = 100000;

    private String mFile = null;
    private int mSamplerate = -1;
    private int mChannels = -1;
    private int mDuration = 0;
    /**
     * Last position doFileDecode reported, in milliseconds; it goes into the high half of every
     * result except after an exception.
     */
    private int mCurPos = 0;

    private MediaExtractor mExtractor = null;
    private MediaCodec mCodec = null;
    private MediaFormat mFormat = null;

    /**
     * Holds one decoded output buffer at a time, so its 100 KiB capacity caps the size of a single
     * copied buffer.
     */
    private ByteBuffer mDecodeBuffer = null;
    /**
     * Set once the extractor runs dry and the end-of-stream buffer is queued; later calls then
     * only drain output.
     */
    private boolean mInputEof = false;

    public AndroidFileDecoder() {
        mDecodeBuffer = ByteBuffer.allocateDirect(100 * 1024);
    }

    /**
     * Copies src from its start up to its limit into the decode buffer at offset 0, leaving the
     * decode buffer's position just past the copied bytes. A source larger than the decode buffer
     * makes put throw BufferOverflowException, which doFileDecode catches as a failure.
     */
    public void deepCopy(ByteBuffer src) {
        src.rewind();
        mDecodeBuffer.clear();
        mDecodeBuffer.position(0);
        mDecodeBuffer.put(src);
    }

    // return value: low 32 bits hold the size, high 32 bits hold the position in ms
    public long doFileDecode() {
        try {
            ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // After end of stream has been queued, input is skipped and the call only tries to
            // drain output.
            if (!mInputEof) {
                int inputIndex = mCodec.dequeueInputBuffer(TIMEOUTUS);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuf = inputBuffers[inputIndex];
                    inputBuf.clear();
                    // readSampleData returns a negative size when the selected track has no more
                    // samples.
                    int sampleSize = mExtractor.readSampleData(inputBuf, 0);
                    if (sampleSize < 0) {
                        // reach the end of input stream
                        mInputEof = true;
                        Log.i("qtt_mixer", "android decoder read input eof");
                        // An empty buffer flagged END_OF_STREAM makes the codec emit its remaining
                        // output and then flag its last output buffer the same way.
                        mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mCodec.queueInputBuffer(inputIndex, 0, sampleSize, 0, 0);
                        // Advancing only after queueing means the next call reads the following
                        // sample.
                        mExtractor.advance();
                    }
                } else {
                    Log.e("qtt_mixer", "inputIndex < 0");
                    // No free input buffer within the wait ends the call with size -1, without
                    // trying to drain output.
                    return combineInt2Long(-1, mCurPos);
                }
            }
            int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, TIMEOUTUS);
            if (outputIndex >= 0) {
                ByteBuffer outBuffer = outputBuffers[outputIndex];
                int outputSize = bufferInfo.size;
                if (outputSize >= 0) {
                    // The codec's end-of-stream buffer ends decoding with size -1, which the
                    // caller can tell apart from 0 meaning no output yet.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // reach the end of output stream
                        return combineInt2Long(-1, mCurPos);
                    } else {
                        // The bytes are copied out before releaseOutputBuffer returns the codec
                        // buffer, since the codec may reuse it after that.
                        deepCopy(outBuffer);
                        mCodec.releaseOutputBuffer(outputIndex, false);
                        // Position is the extractor's next sample time, so it can run ahead of the
                        // audio just decoded; 2,345,678 µs becomes 2345 ms.
                        mCurPos = (int) (mExtractor.getSampleTime() / 1000);
                        return combineInt2Long(outputSize, mCurPos);
                    }
                } else {
                    Log.e("qtt_mixer", "outputIndex < 0");
                    return combineInt2Long(0, mCurPos);
                }
            } else {
                Log.e("qtt_mixer", "outputIndex < 0");
                // A negative index, such as a timeout or a format or buffer change notice, yields
                // size 0 so the caller can simply call again.
                return combineInt2Long(0, mCurPos);
            }
        } catch (Exception e) {
            Log.e("qtt_mixer", "do file decode exception: " + e.getMessage());
            // Any exception reports size -1 with position 0.
            return combineInt2Long(-1, 0);
        }
    }

    public int getCurPosition() {
        // Reads the extractor directly instead of mCurPos, so a seek shows at once.
        long curUs = mExtractor.getSampleTime();
        return (int)(curUs / 1000);
    }

    public ByteBuffer getDecodeBuffer() {
        return this.mDecodeBuffer;
    }

    public int getDuration() {
        return this.mDuration;
    }

    public int getFileChannelNum() {
        return this.mChannels;
    }

    public int getFileSampleRate() {
        return this.mSamplerate;
    }

    public void reset() {
        this.mInputEof = false;
        // Flush drops queued input and pending output before the extractor returns to the first
        // sync sample; mCurPos keeps its value until the next decoded buffer.
        mCodec.flush();
        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    /**
     * The extractor lands on a sync sample near the target and the codec drops what it holds;
     * the result is always 0.
     */
    public int seekTo(int msec) {
        // Widening to long before multiplying keeps large targets exact: 3,000,000 ms is 3e9 µs,
        // past the int range.
        long targetUs = (long) msec * 1000;
        mExtractor.seekTo(targetUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        this.mInputEof = false;
        mCodec.flush();
        return 0;
    }

    public int setFile(String file) {
        Log.e("qtt_mixer", "android decoder set file: " + file);
        // Only stores the path; start opens it.
        this.mFile = file;
        return 0;
    }

    /**
     * Picks the first track whose MIME type starts with "audio"; returns -1 on any setup failure,
     * with the extractor released. The codec and extractor of an earlier start are released first,
     * and input is fed from the new file's start.
     */
    public int start(int samplerate, boolean usefile) {
        Log.i("qtt_mixer", "android decoder starting: " + this.mFile);

        // Releasing the earlier codec and extractor lets start be called again on the same object
        // to open a file anew.
        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
        }
        this.mInputEof = false;
        mExtractor = new MediaExtractor();

        if (mExtractor == null) {
            Log.e("qtt_mixer", "android decoder create extractor error");
            return -1;
        }

        try {
            mExtractor.setDataSource(this.mFile);

            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                mFormat = mExtractor.getTrackFormat(i);
                String mime = mFormat.getString(MediaFormat.KEY_MIME);

                // Only the first track whose MIME type starts with "audio" is selected, so
                // readSampleData returns samples of that track alone.
                if (mime.startsWith("audio")) {
                    mExtractor.selectTrack(i);
                    mCodec = MediaCodec.createDecoderByType(mime);
                    mCodec.configure(mFormat, null, null, 0);

                    this.mSamplerate = mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    Log.i("qtt_mixer", "android decoder file: " + this.mFile + " samplerate: " + this.mSamplerate);
                    this.mChannels = mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    Log.i("qtt_mixer", "android decoder file: " + this.mFile + " channels: " + this.mChannels);
                    // The format gives duration in microseconds; 180,000,000 µs is kept as 180000
                    // ms.
                    this.mDuration = (int)(mFormat.getLong(MediaFormat.KEY_DURATION) / 1000);
                    Log.i("qtt_mixer", "android decoder file: " + this.mFile + " duration: " + this.mDuration);

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("qtt_mixer", "android decoder extractor error: " + e.getMessage());
            mExtractor.release();
            return -1;
        }

        // A file with no audio track leaves mCodec null here.
        if (mCodec == null) {
            mExtractor.release();
            Log.e("qtt_mixer", "android decoder no codec got");
            return -1;
        }

        if (this.mSamplerate == -1 || this.mChannels == -1) {
            mCodec.flush();
            mCodec.release();
            mExtractor.release();
            Log.e("qtt_mixer", "android decoder extract samplerate and channel error");
            return  -1;
        }

        // The codec must be started before doFileDecode can dequeue buffers.
        mCodec.start();
        return 0;
    }

    /**
     * Packs num2 into the high 32 bits and num1 into the low 32; size 4096 at 1500 ms gives (1500
     * << 32) | 4096. A size of -1 fills the low half with ones, so casting the low half to int
     * gives -1 back.
     */
    private static long combineInt2Long(int num1, int num2) {
        return (long)num2 << 32 & 0xFFFFFFFF00000000L | (long)num1 & 0xFFFFFFFFL;
    }
}
