/*
 * Decodes the first audio track of a file with the platform MediaCodec on its own thread and
 * pushes 16-bit PCM into a caller-supplied ring buffer at 44100 Hz. prepare must run first: it
 * opens the extractor, picks the track, starts the codec and reads the channel count and sample
 * rate. run then repeats one decode step at a time, taking the buffer-array path on API 20 and
 * below and the per-index path above it, and pauses while the sink is full enough. Each decoded
 * block goes through processPcm, which resamples through a native resampler when the rate is not
 * 44100. It then goes through writePcm, which widens mono to stereo before the sink. free stops
 * the loop and releases the codec and extractor, or leaves that to run if the thread outlives the
 * join.
 */
package app.audio.decode;

import JNI.pack.AudioJNI;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.quavovo.hsing.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint({"NewApi", "InlinedApi"})
public class MediaCodecMp3Decoder extends Thread {
    // Static and shared by every instance: run clears it on entry and sets it after releasing its
    // codec and extractor, just before the native resampler and sound changer are freed.
    public static boolean finished =  false;

    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    MediaCodec codec;
    MediaExtractor extractor;
    MediaFormat format = null;
    private boolean stopped = false;
    private boolean inputDone = false;
    private int sampleRate = 0;
    private RingBuffer pcmSink = null;
    private String path = null;
    // Holds PCM at the source rate until a whole resampleChunk is available; fewer bytes than one
    // chunk wait here for the next decoded block.
    private RingBuffer inputBuffer = new RingBuffer(96000);
    private long nativeHandle;
    private byte[] resampleChunk = null;
    // Receives each resampler result; processPcm forwards only the byte count that the native call
    // returns.
    private byte[] resampleOut = new byte[48000];
    // Starts at 2 and is replaced in prepare from the track format; writePcm duplicates samples
    // only when it is 1.
    private int channelCount = 2;

    public MediaCodecMp3Decoder() {

    }

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int inputIndex = 0;
    private int outputIndex = 0;
    private byte[] outputData = null;

    // API<21
    private boolean decodeStepLegacy() {
        // Feeds at most one compressed sample, waiting up to 10 ms for an input slot, then polls
        // output once without waiting. Returns false when the codec or the arrays are gone (free
        // nulls the arrays) or when the end-of-stream block has been consumed, and either one ends
        // run's loop.
        if (codec == null) {
            return false;
        }
        // Once end of input has been queued, no more input slots are requested, so later calls
        // only drain output.
        inputIndex = inputDone ? -1 : codec.dequeueInputBuffer(1000 * 10);
        if (inputIndex >= 0) {
            if (inputBuffers == null) {
                return false;
            }
            ByteBuffer buffer = inputBuffers[inputIndex];
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size > 0) {
                if (codec == null) {
                    return false;
                }
                // If free has set stopped in the meantime, this sample is marked end-of-stream and
                // the extractor is not advanced.
                codec.queueInputBuffer(inputIndex, 0, size, 0, stopped ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                if (!stopped) {
                    extractor.advance();
                }
            } else {
                // No more samples means end of input. The end-of-stream flag is queued so the
                // remaining output is drained.
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
            }
        }

        if (codec == null) {
            return false;
        }
        outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex >= 0) {
            if (outputBuffers == null) {
                return false;
            }
            ByteBuffer outBuffer = outputBuffers[outputIndex];
            outBuffer.clear();
            // The copy buffer grows only when a block is larger than any seen so far; otherwise it
            // is reused.
            if (outputData == null || outputData.length < bufferInfo.size) {
                outputData = new byte[bufferInfo.size];
            }
            outBuffer.get(outputData, 0, bufferInfo.size);
            processPcm(outputData, 0, bufferInfo.size);
            codec.releaseOutputBuffer(outputIndex, false);
            // The flags are compared for equality, so the step reports the end only when the block
            // carries end-of-stream and no other flag.
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                stopped = true;
                return false;
            }
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // After the swap, indices from later dequeues refer to the new array.
            outputBuffers = codec.getOutputBuffers();
        }
        return true;
    }

    // API>=21
    private boolean decodeStep() {
        // Same flow as decodeStepLegacy, but it fetches buffers by index and blocks without a
        // timeout for an input slot until input is done; output is still polled without waiting.
        if (codec == null) {
            return false;
        }
        inputIndex = inputDone ? -1 : codec.dequeueInputBuffer(-1);
        if (inputIndex >= 0) {
            ByteBuffer byteBuffer = codec.getInputBuffer(inputIndex);
            byteBuffer.clear();
            int size = extractor.readSampleData(byteBuffer, 0);
            if (size > 0) {
                if (codec == null) {
                    return false;
                }
                codec.queueInputBuffer(inputIndex, 0, size, 0, stopped ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                if (!stopped) {
                    extractor.advance();
                }
            } else {
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
            }
        }

        if (codec == null) {
            return false;
        }
        outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex >= 0) {
            ByteBuffer outBuffer = codec.getOutputBuffer(outputIndex);
            outBuffer.clear();
            // A fresh array per block, sized exactly to bufferInfo.size, so the get call fills it
            // completely.
            outputData = new byte[bufferInfo.size];
            outBuffer.get(outputData);
            processPcm(outputData, 0, bufferInfo.size);
            codec.releaseOutputBuffer(outputIndex, false);
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                stopped = true;
                return false;
            }
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // A format change is only logged; channelCount and sampleRate keep the values read in
            // prepare.
            LogUtil.logError("MediaCodec", "decode format changed");
        }
        return true;
    }

    // Waits up to 2000 ms for run to exit and interrupts it if it is still alive. If it is still
    // alive, run releases the codec and extractor when it exits.
    public void free() {
        // Setting stopped makes run's loop exit at its next check, and nulling the arrays makes a
        // legacy step in progress return false.
        stopped = true;
        inputBuffers = null;
        outputBuffers = null;
        long time = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isAlive()) {
            interrupt();
            LogUtil.logDebug("Mp3Decoding", "call free, but thread is alive ");
            return;
        }
        Log.i("TEST", "Mp3Decoding free  " + (System.currentTimeMillis() - time));
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public long getDuration() {
        // The track format stores the duration in microseconds, so a value of 215500000 becomes
        // 215 seconds. This needs prepare to have set format.
        long duration = format.getLong(MediaFormat.KEY_DURATION) / 1000000;  //in seconds
        return duration;
    }

    public void prepare(String path, RingBuffer pcmBuffer) {
        this.path = path;
        this.pcmSink = pcmBuffer;
        // A codec from an earlier prepare is stopped and released before a new one is created, so
        // prepare can be repeated on the same object before the thread starts.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
        }
        extractor = new MediaExtractor();
        File file = null;
        try {
            file = new File(this.path);
            extractor.setDataSource(this.path);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.logVerbose("Mp3Decoding", "" + file.exists() + " : " + file.length());
            LogUtil.logVerbose("Mp3Decoding", "mExtractor setdatasource error " + e.toString() + " , path " + this.path);
            return;
        }
        LogUtil.logVerbose("Mp3Decoding", "trackcount: " + extractor.getTrackCount());
        // format takes each track format as it is examined; after the break it holds the first
        // audio track's format, which getDuration and the reads below rely on. At least one track
        // with an audio MIME type is required.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                LogUtil.logVerbose("Mp3Decoding", "mime " + mime);
                extractor.selectTrack(i);
                try {
                   codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.logVerbose("Mp3Decoding", "mCodec createDecoderByType error " + e.toString());
                    return;
                }
                codec.configure(format, null, null, 0);
                break;
            }
        }
        codec.start();
        // The buffer arrays are fetched only on the API levels for which run calls
        // decodeStepLegacy; newer levels get buffers by index.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        }
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    void processPcm(byte[] rawData, int offset, int length) {
        // This needs resampleChunk, which run allocates before its loop. Example: a 4608-byte
        // block at 48000 Hz resamples one 4096-byte chunk and leaves 512 bytes queued.
        if (sampleRate != 44100) {
            inputBuffer.pushRange(rawData, offset, length);
            while (inputBuffer.getAvailable() >= resampleChunk.length) {
                inputBuffer.pull(resampleChunk);
                int result = AudioJNI.resampleAudio(resampleChunk, resampleChunk.length, resampleOut);
                if (result > 0) {
                    writePcm(resampleOut, 0, result);
                }
            }
        } else {
            writePcm(rawData, offset, length);
        }
    }

    private float gain = 0;
    byte[] gainBuffer = null;
    // Takes 16-bit samples. With gain 0 they go straight to the sink; otherwise they go through
    // the native sound changer, whose output length may differ from its input length.
    void writePcm(byte[] rawData, int offset, int length) {
        byte[] data = rawData;
        if (channelCount == 1) { //mon to stereo
            int newlength = length * 2;
            stereoBuffer = new byte[newlength];
            int index = 0;
            // Each 2-byte sample at index i is written twice, at 2i and 2i+2, so the mono bytes
            // a,b become a,b,a,b; the loop steps by 2, so it assumes an even length.
            for (index = 0; index < length; index+=2) {
                stereoBuffer[2 * index] = rawData[index];
                stereoBuffer[2 * index + 2] = rawData[index];
                stereoBuffer[2 * index + 1] = rawData[index + 1];
                stereoBuffer[2 * index + 3] = rawData[index + 1];
            }
            // Every caller here passes offset 0, so it stays 0 and lines up with stereoBuffer,
            // which is filled from index 0.
            offset *= 2;
            length = newlength;
            data = stereoBuffer;
        }
        if (gain == 0) {
            pcmSink.pushRange(data, offset, length);
        } else {
            AudioJNI.applyPitch(gain, nativeHandle);
            // The output buffer keeps 2000 bytes of room above the input length and is reallocated
            // only when it is too small.
            if (gainBuffer == null || gainBuffer.length < length + 2000) {
                gainBuffer = new byte[length + 2000];
            }
            int readCount = AudioJNI.processSoundChange(data, length, gainBuffer, nativeHandle);
            if (readCount > 0) {
                pcmSink.pushRange(gainBuffer, 0, readCount);
            }
        }
    }

    byte[] stereoBuffer = null;

    public void startDecoding() {
        start();
    }

    @Override
    public void run() {
        finished = false;
        int apiVersion = Build.VERSION.SDK_INT;
        // The resampler, converting sampleRate to 44100 with 2 channels, is set up only when a
        // conversion is needed; the sound changer is always created.
        if (sampleRate != 44100) {
            AudioJNI.initResampler(2, sampleRate, 44100);
        }
        nativeHandle = AudioJNI.newSoundChanger(sampleRate, 2);
        // Allocated here, on the decoding thread, because processPcm reads its length before any
        // block is resampled.
        resampleChunk = new byte[4096];
        boolean success = true;
        while (!stopped) {
            try {
                // throttle while the sink already holds enough data
                if (pcmSink.getAvailable() > 120000) {
                    // Above 140000 buffered bytes the thread sleeps 100 ms, and from 120001 to
                    // 140000 it sleeps 20 ms. An interrupt during the sleep, such as the one free
                    // sends, leaves the loop.
                    if (pcmSink.getAvailable() > 140000) {
                        Thread.sleep(100);
                    } else {
                        Thread.sleep(20);
                    }
                    continue;
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
            try {
                // The same test as in prepare, so the legacy step always runs with the arrays
                // fetched there.
                if (apiVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
                    success = decodeStepLegacy();
                } else {
                    success = decodeStep();
                }
                // A false step ends decoding; an IllegalStateException from the codec is logged
                // and the loop tries again.
                if (success == false) {
                    break;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil.logVerbose("Mp3Decoding", "decoder  error  " + e.toString());
            }
        }
        try {
            // Reached on every loop exit: a false step, stopped being set, or an interrupt while
            // throttling.
            if (codec != null) {
                codec.flush();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        finished = true;
        AudioJNI.freeResampler();
        AudioJNI.releaseSoundChanger(nativeHandle);
    }
}
