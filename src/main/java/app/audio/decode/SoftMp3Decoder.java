/*
 * Decodes an MP3 with a native LAME decoder on its own thread and writes 16-bit PCM to the file at
 * UrlConfig.decodedAccompanyPcmPath, resampling to 44100 Hz when that is enabled. prepare claims
 * the static inUse slot and opens the output stream. run then either reads the file itself in
 * 64-byte packets after skipping any ID3 tag, or hands the path to the native beat decoder, whose
 * onDataCallback data is split into 128-byte packets. Both paths end in decodeChunk, which learns
 * the sample rate from the first decoded frame. When decoding ends or throws, run frees the native
 * state, notifies the listener, posts event 6116 once and clears inUse so another decoder can be
 * prepared.
 */
package app.audio.decode;

import JNI.pack.AudioJNI;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.BeatCallback;
import com.quavovo.hsing.event.EventManager;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SoftMp3Decoder extends Thread implements BeatCallback {
    /**
     * Static, so it allows one prepared instance at a time: prepare throws while it is true, and
     * run and free clear it.
     */
    public static volatile boolean inUse = false;
    private AudioListener listener;
    private RandomAccessFile file;
    private RingBuffer pcmBuffer;
    private int sampleRate = 0;
    private boolean firstFrame = true;
    /**
     * run sets it once its buffers are allocated; startBlocking waits for it, both read loops stop
     * when it goes false, and free clears it.
     */
    private volatile boolean running = false;
    private String path = null;
    private boolean paused = false;
    private FileOutputStream outputStream = null;
    /**
     * Counts only the bytes that the output stream accepted without throwing.
     */
    private long bytesWritten = 0;
    private long nativeHandle;
    private boolean resampleEnabled = true;
    private byte[] resampleChunk = null;
    private byte[] resampleOut;
    private byte[] rawBuffer;
    private boolean useNative;

    public SoftMp3Decoder() {

    }

    /**
     * Write failures are logged and skipped, including writes to a stream that free has closed or
     * that prepare failed to open.
     */
    void writeOutput(byte[] data, int offset, int length) {
        try {
            outputStream.write(data, offset, length);
            bytesWritten += length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one compressed packet into rawBuffer. Output is dropped until the decoder reports a
     * positive sample rate, and that first report also sets up the resampler when the rate is not
     * 44100 and resampling is on. With resampling, PCM passes through pcmBuffer in 4096-byte
     * chunks, and fewer bytes than one chunk wait for more data.
     */
    private void decodeChunk(byte[] dataChunk) {
        int count = 0;
        count = AudioJNI.decodeLame(nativeHandle, dataChunk, rawBuffer);
        if (firstFrame) {
            int sampleRate = AudioJNI.querySampleRate(nativeHandle);
            if (sampleRate > 0) {
                this.sampleRate = sampleRate;
                if (this.sampleRate != 44100 && resampleEnabled) {
                    AudioJNI.initResampler(2, this.sampleRate, 44100);
                }
                firstFrame = false;
            }
        }
        if (!firstFrame && count > 0) {
            if (!resampleEnabled || 44100 == this.sampleRate) {
                writeOutput(rawBuffer, 0, count);
            } else {
                pcmBuffer.pushRange(rawBuffer, 0, count);
                if (resampleChunk == null) {
                    resampleChunk = new byte[4096];
                }
                while (pcmBuffer.getAvailable() >= resampleChunk.length) {
                    pcmBuffer.pull(resampleChunk);
                    int result = AudioJNI.resampleAudio(resampleChunk, resampleChunk.length, resampleOut);
                    if (result > 0) {
                        writeOutput(resampleOut, 0, result);
                    }
                }
            }
        }
    }

    /**
     * The stream is closed first, so writes from the thread fail inside writeOutput, which logs
     * them, until the loop sees running as false.
     */
    public void free() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        running = false;
        long time = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isAlive()) {
            interrupt();
            LogUtil.logDebug("Mp3SoftDecoding", "call free, but thread is alive");
        }
        // Cleared even when the thread is still alive after the join.
        inUse = false;
        Log.i("TEST", "Mp3SoftDecoding free  " + (System.currentTimeMillis() - time));
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    /**
     * The result is cached in durationMs after the first computation, and a missing file yields
     * 10000, which is cached too. The native value and the retriever's millisecond value are both
     * divided by 1000. Size fallback example: a 1433600-byte file gives 1433600*8/112/1024 = 100.
     */
    public long getDuration() {
        if (path == null) return 0;
        if (durationMs > 0) return durationMs;
        File src = new File(path);
        if (!src.exists()) {
            return durationMs = 10000;
        }
        if (BuildFlavor.supportsNativeBeat() && useNative) {
            durationMs = AudioJNI.getBeatDuration(HSingApplication.getInstance(), path) / 1000;
            if (durationMs <= 0) {
                durationMs = src.length() * 8 / 112 / 1024;
            }
            return durationMs;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                durationMs = Long.parseLong(durationString) / 1000;
            } catch (NumberFormatException e) {
                durationMs = src.length() * 8 / 112 / 1024;
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtil.logWarn("Mp3SoftDecoding", e.getMessage());
            durationMs = src.length() * 8 / 112 / 1024;
        }
        try {
            retriever.release();
        } catch (IOException e) {
            // rethrowUnchecked lets the checked exception from release propagate without a throws
            // clause.
            throw rethrowUnchecked(e);
        }
        return durationMs;
    }

    private long durationMs = 0;

    /**
     * A failure to open the output file is only logged and leaves outputStream null; prepare still
     * marks the decoder in use.
     */
    public void prepare(String path, boolean resample, AudioListener listener, boolean useNative) {
        if (inUse) {
            throw new RuntimeException("soft mp3 decoder have no free");
        }
        try {
            outputStream = new FileOutputStream(new File(UrlConfig.decodedAccompanyPcmPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        this.useNative = useNative;
        this.listener = listener;
        this.path = path;
        this.resampleEnabled = resample;
        inUse = true;
    }

    /**
     * True after run completes, because running stays true there while inUse has been cleared; it
     * is false before start and after free.
     */
    public boolean isFinished() {
        return running && !inUse;
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    /**
     * Returns only after run has allocated its buffers and set running.
     */
    public void startBlocking() {
        start();
        while (!running) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataCallback(byte[] audioData) {
        // The native beat decoder calls this from within run. The data is split into 128-byte
        // packets, and a shorter last packet is passed as an exact-length copy: 300 bytes become
        // 128, 128 and 44. The loop stops early if running goes false.
        byte[] packet = new byte[128];
        int offset = 0;
        while (running) {
            int blockLength = Math.min(128, audioData.length - offset);
            if (blockLength <= 0) {
                break;
            }
            System.arraycopy(audioData, offset, packet, 0, blockLength);
            offset += blockLength;
            decodeChunk(blockLength == packet.length ? packet : Arrays.copyOf(packet, blockLength));
        }
    }

    @Override
    public void run() {
        // decoderOpen marks that the catch must free the LAME handle; finishReported keeps the
        // listener call and the event from firing twice if code after the first notice throws.
        boolean decoderOpen = false;
        boolean finishReported = false;
        try {
            nativeHandle = AudioJNI.createLameDecoder();
            decoderOpen = true;
            firstFrame = true;
            rawBuffer = new byte[81920];
            pcmBuffer = new RingBuffer(96000);
            resampleOut = new byte[48000];
            running = true;
            // The file is read here unless the build supports the native beat decoder and
            // useNative was requested.
            if (!BuildFlavor.supportsNativeBeat() || !useNative) {
                file = new RandomAccessFile(path, "r");
                FileChannel channel = file.getChannel();
                ByteBuffer twoBytes = ByteBuffer.allocate(4);
                byte[] buffer = new byte[4];
                channel.read(twoBytes);
                twoBytes.rewind();
                twoBytes.get(buffer);
                twoBytes.clear();
                // Rewinding to 0 lets the 10-byte header read include the tag marker again.
                channel.position(0);
                // An ID3v2 tag starts with I, D, 3, and its 10-byte header ends in a 4-byte size
                // of 7-bit digits, combined as b6*128^3 + b7*128^2 + b8*128 + b9. Example: size
                // bytes 0, 0, 2, 1 give 257, plus the 10-byte header, so decoding starts at offset
                // 267.
                if (buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
                    int tmp;
                    ByteBuffer twentyBytes = ByteBuffer.allocate(10);
                    byte[] buffer2 = new byte[10];
                    channel.read(twentyBytes);
                    twentyBytes.rewind();
                    twentyBytes.get(buffer2);
                    twentyBytes.clear();
                    int sum = 0;
                    for (int i = 6; i < 9; i++) {
                        tmp = buffer2[i];
                        sum += tmp;
                        sum *= 128;
                    }
                    tmp = buffer2[9];
                    int len = sum + tmp + 10;
                    Log.e("Mp3SoftDecoding", "Include ID3 Header, headLen = " + len);
                    channel.position(len);
                } else {
                    Log.e("Mp3SoftDecoding", "Have no id3 header");
                }
                ByteBuffer packet = ByteBuffer.allocate(64);
                byte[] dataChunk = new byte[64];
                int count = 0;
                while (running) {
                    if (paused) {
                        Thread.sleep(20);
                        continue;
                    }
                    // read returns -1 only at end of file; a short final read is passed on as an
                    // exact-length copy.
                    count = channel.read(packet);
                    if (count == -1) {
                        LogUtil.logDebug("Mp3SoftDecoding", " decoder, read buf fail");
                        break;
                    }
                    packet.rewind();
                    packet.get(dataChunk);
                    packet.clear();
                    decodeChunk(count == dataChunk.length ? dataChunk : Arrays.copyOf(dataChunk, count));
                }
                channel.close();
                file.close();
            } else {
                AudioJNI.decodeBeatFile(HSingApplication.getInstance(), path, this);
            }
            // Frees the resampler under the same condition that decodeChunk used to create it.
            if (sampleRate != 44100 && resampleEnabled) {
                AudioJNI.freeResampler();
            }
            AudioJNI.freeLameDecoder(nativeHandle);
            decoderOpen = false;
            finishReported = true;
            if (listener != null) {
                listener.onDecodeFinished();
            }
            inUse = false;
            EventManager.getInstance().post(new EventManager.EventMessage(6116));
            LogUtil.logVerbose("Mp3SoftDecoding", " --- deode use time : " + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            if (decoderOpen) {
                if (sampleRate != 44100 && resampleEnabled) {
                    AudioJNI.freeResampler();
                }
                AudioJNI.freeLameDecoder(nativeHandle);
            }
            inUse = false;
            if (!finishReported) {
                if (listener != null) {
                    listener.onDecodeFinished();
                }
                EventManager.getInstance().post(new EventManager.EventMessage(6116));
            }
        }
    }

    // passes a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts the cast
        // without a throws clause; the RuntimeException return type is never produced.
        throw (T) thrown;
    }
}
