/*
 * Decodes an audio file through native decoder calls into a 16-bit stereo WAV at 44100 Hz with a
 * 44-byte header, all on one looper thread that the constructor starts. requestDecode posts a
 * what=1 message, which is held in pendingMessage until run has built the handler. The handler
 * calls decodeFile, which feeds encoded bytes to processChunk, either by reading the file itself
 * or through native decodeBeatFile calling back onDataCallback. processChunk decodes, learns the
 * source rate once, copies the left sample into the right, then writes directly or through the
 * ring buffer and resampler. decodeFile then writes the header and passes the file path to the
 * callback; cancel quits the looper.
 */
package com.quavovo.hsing.agora;

import JNI.pack.AudioJNI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.BeatCallback;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import app.audio.decode.RingBuffer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AudioFileDecoder implements Runnable, BeatCallback {
    /**
     * Invoked on the decode thread with the WAV path, and only after a decode that was not
     * cancelled, superseded or failed.
     */
    private final Function1<String, Unit> callback;
    private Handler handler;
    private byte[] readBuffer;
    /**
     * True until the native decoder reports a positive sample rate; decoded output is discarded
     * while it holds.
     */
    private boolean probing = true;
    private long nativeHandle;
    /**
     * Source rate found by probing; compared with targetSampleRate to choose direct writes or
     * resampling, and to decide whether freeResampler is needed.
     */
    private int sampleRate = 44100;
    private final int targetSampleRate = 44100;
    private int chunkSize;
    private byte[] chunkBuffer;
    private byte[] outBuffer;
    private RandomAccessFile outputFile;
    private Message pendingMessage;
    private RingBuffer ringBuffer;
    private boolean cancelled = false;
    /**
     * Set by requestDecode from the caller's thread and polled by the decode loops, hence
     * volatile; decodeFile clears it when it starts.
     */
    private volatile boolean interrupted = false;

    public AudioFileDecoder(Function1<? super String, Unit> callback) {
        // The thread started here runs run(), which builds the handler; until then requestDecode
        // parks its message in pendingMessage.
        this.callback = (Function1<String, Unit>) callback;
        new Thread(this).start();
    }
    private final void decodeFile(String filePath, boolean isEdit) {

        interrupted = false;
        nativeHandle = AudioJNI.createLameDecoder();
        RandomAccessFile raf = null;
        boolean failed = false;
        try {
            outputFile = new RandomAccessFile( UrlConfig.accompanyDir + "tempx.wav", "rw");
            // Reserve 44 bytes for the WAV header, whose sizes are only known after decoding, and
            // write audio after them.
            outputFile.setLength(44);
            outputFile.seek(44);
            int size  = 20 * 1024;
            readBuffer = new byte[size];
            int capacity = 96000;
            // A fresh ring buffer per decode, so bytes left over from an earlier file never reach
            // this one.
            ringBuffer = new RingBuffer(capacity);
            outBuffer = new byte[48000];
            probing = true;
            // The file is read here unless the flavor supports native beat decoding and this is an
            // edit, in which case the native side reads it and calls onDataCallback.
            if (!BuildFlavor.supportsNativeBeat() || !isEdit) {
                raf = new RandomAccessFile(filePath, "r");
                byte[] header = new byte[4];
                raf.read(header);
                raf.seek(0);
                // skip a leading ID3v2 tag (syncsafe size in bytes 6..9)
                if ((char) header[0] == 'I' && ((char) header[1]) == 'D' &&
                        ((char) header[2]) == '3') {
                    header = new byte[10];
                    raf.read(header, 0, header.length);

                    int skipLength = 0;
                    for (int index = 6; index <= 8; index++) {
                        // Each size byte carries 7 bits: for bytes 6..9 of 0,0,2,1 this gives
                        // ((0·128+0)·128+2)·128+1 = 257, plus the 10-byte header, so reading
                        // resumes at offset 267.
                        skipLength += header[index];
                        skipLength *= 128;
                    }
                    skipLength += header[9];
                    skipLength += 10;
                    raf.seek(skipLength);
                }
                byte[] buffer = new byte[104];
                int readCount;
                while (!cancelled && !interrupted && (readCount = raf.read(buffer)) != -1) {
                    // A short final read is passed as a trimmed copy so the decoder sees only the
                    // bytes actually read.
                    processChunk(readCount == buffer.length ? buffer : Arrays.copyOf(buffer, readCount));
                }
            } else {
                AudioJNI.decodeBeatFile(HSingApplication.getInstance(), filePath,this);
            }
            // The data length is everything written past the reserved header, whether written
            // directly or through the resampler.
            long totalSize = outputFile.getFilePointer() - 44;
            outputFile.seek(0);
            outputFile.write(buildWavHeader(totalSize, targetSampleRate, 2));
            outputFile.close();
        } catch(Exception e) {
            e.printStackTrace();
            failed = true;
        }
        if(raf != null) {
            try { raf.close(); } catch(IOException e) { e.printStackTrace(); }
        }
        if(outputFile != null) {
            try { outputFile.close(); } catch(IOException e) { e.printStackTrace(); }
        }
        // freeResampler() is paired with the initResampler() call that processChunk makes only when the rates differ.
        if(sampleRate != targetSampleRate) {
            AudioJNI.freeResampler();
        }
        AudioJNI.freeLameDecoder(nativeHandle);
        // A decode stopped by cancel or superseded by a newer request still leaves a WAV file but
        // does not report it.
        if(!cancelled && !interrupted && !failed) {
            callback.invoke(UrlConfig.accompanyDir + "tempx.wav");
        }
    }
    /**
     * Called by the native beat decoder with encoded bytes; slices them into 128-byte pieces for
     * processChunk, so 300 bytes become 128, 128 and a 44-byte copy, and stops early on cancel or
     * a new request.
     */
    @Override
    public void onDataCallback(byte[] playBuf) throws IOException {

        int offset = 0;
        byte[] buf = new byte[128];
                while (!cancelled && !interrupted) {
                    int length = Math.min(128, playBuf.length - offset);
                    if (length <= 0) break;
                    System.arraycopy(playBuf, offset, buf, 0, length);
                    offset += length;
                    processChunk(length == buf.length ? buf : Arrays.copyOf(buf, length));
                }
    }
    /**
     * Decodes one encoded piece into readBuffer and appends the resulting PCM to the output file;
     * it relies on decodeFile having created the decoder, the buffers and the file.
     */
    private void processChunk(byte[] inputChunk) throws IOException {
        int decodedSize = AudioJNI.decodeLame(nativeHandle,inputChunk, readBuffer);
        // The rate is probed after each decode until the decoder reports it; the resampler is set
        // up once, and only when that rate differs from 44100.
        if(probing) {
            int sampleRate = AudioJNI.querySampleRate(nativeHandle);
            if(sampleRate > 0) {
                this.sampleRate = sampleRate;
                this.chunkSize = 4096;
                if(this.targetSampleRate != this.sampleRate) {
                    AudioJNI.initResampler(this.sampleRate, this.targetSampleRate, 2);
                }
                probing = false;
            }
        }
        if (!probing && decodedSize > 0) {
            // Each 4-byte frame holds two 16-bit samples; copying bytes 0-1 over bytes 2-3 makes
            // the right channel equal the left.
            for (int index = 0; index < decodedSize; index += 4) {
                readBuffer[index + 2] = readBuffer[index];
                readBuffer[index + 3] = readBuffer[index + 1];
            }
            if (targetSampleRate == sampleRate) {
                if (outputFile != null) {
                    outputFile.write(readBuffer, 0, decodedSize);
                }
            } else {
                ringBuffer.pushRange(readBuffer, 0, decodedSize);
                if (chunkBuffer == null) chunkBuffer = new byte[chunkSize];
                // Only whole 4096-byte blocks are resampled: with 2304-byte pushes, the second
                // push reaches 4608, one block is pulled, and 512 bytes wait for the next push.
                while (ringBuffer.getAvailable() >= chunkSize) {
                    ringBuffer.pull(chunkBuffer);
                    int resampledCount = AudioJNI.resampleAudio(chunkBuffer, chunkBuffer.length, outBuffer);
                    if (resampledCount > 0 && outputFile != null) {
                        outputFile.write(outBuffer, 0, resampledCount);
                    }
                }
            }
        }
    }

    public final void requestDecode(String filePath, boolean isEdit) {
        // Raising interrupted makes a decode already running on the handler thread stop at its
        // next piece and skip its callback; the queued message then starts the new decode, which
        // clears the flag.
        interrupted = true;
        if(handler == null) {
            // The shared lock orders this against run(): if the handler appeared meanwhile, the
            // message is sent here, otherwise run() sends it. Only the latest request made before
            // the handler exists is kept.
            synchronized (JavaClassProperty2.instance) {
                pendingMessage = Message.obtain();
                if(pendingMessage != null) pendingMessage.what = 1;
                if(pendingMessage != null) pendingMessage.arg1 = isEdit ? 1 : 0;
                if(pendingMessage != null) pendingMessage.arg2 = 0;
                if(pendingMessage != null) pendingMessage.obj = filePath;
                if(handler != null && pendingMessage != null) {
                    handler.sendMessage(pendingMessage);
                    pendingMessage = null;
                }
            }
        } else {
            Message message = handler != null ? handler.obtainMessage(1,isEdit ? 1 : 0,0, filePath):null;
            if(message != null) message.sendToTarget();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                // A what of 1 starts a decode; any other message, such as the 0 sent by cancel,
                // quits the looper and ends the thread.
                if(msg.what == 1) {
                    if (!AudioFileDecoder.this.cancelled) {
                        AudioFileDecoder.this.decodeFile(msg.obj.toString(), msg.arg1 == 1);
                    }
                    return true;

                }
                Looper loop = Looper.myLooper();
                if(loop != null) loop.quit();
                return true;
            }
        });
        // Deliver a request or a cancel that arrived before the handler existed.
        synchronized (JavaClassProperty2.instance) {
            if (pendingMessage != null && handler != null) handler.sendMessage(pendingMessage);
            if (cancelled && handler != null) handler.sendEmptyMessage(0);
        }
        Looper.loop();
    }
    /**
     * Stops the decode loops through cancelled and quits the looper; once cancelled, later decode
     * messages are ignored.
     */
    public final void cancel() {
        cancelled = true;
        synchronized (JavaClassProperty2.instance) {
            if(handler != null) handler.sendEmptyMessage(0);
        }
    }
    /**
     * Builds a little-endian 44-byte PCM WAV header: the RIFF size is data+36, the byte rate is
     * rate·channels·2 (44100·2·2 = 176400), the block align is 4 and there are 16 bits per sample.
     */
    private byte[] buildWavHeader(long totalAudioLen, long longSampleRate, int channels) {
        long totalDataLen = totalAudioLen + 36;
        long byteRate = (longSampleRate * channels * 16) / 8;
        byte[] header = new byte[44];
        header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F';
        header[4] = (byte)(totalDataLen & 0xff);
        header[5] = (byte)((totalDataLen >> 8) & 0xff);
        header[6] = (byte)((totalDataLen >> 16) & 0xff);
        header[7] = (byte)((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E';
        header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' ';
        // The fmt chunk size is 16, followed by format 1 for integer PCM.
        header[16] = 16; header[17] = 0; header[18] = 0; header[19] = 0;
        header[20] = 1; header[21] = 0;
        header[22] = (byte)channels; header[23] = 0;
        header[24] = (byte)(longSampleRate & 0xff);
        header[25] = (byte)((longSampleRate >> 8) & 0xff);
        header[26] = (byte)((longSampleRate >> 16) & 0xff);
        header[27] = (byte)((longSampleRate >> 24) & 0xff);
        header[28] = (byte)(byteRate & 0xff);
        header[29] = (byte)((byteRate >> 8) & 0xff);
        header[30] = (byte)((byteRate >> 16) & 0xff);
        header[31] = (byte)((byteRate >> 24) & 0xff);
        header[32] = 4; header[33] = 0;
        header[34] = 16; header[35] = 0;
        header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a';
        header[40] = (byte)(totalAudioLen & 0xff);
        header[41] = (byte)((totalAudioLen >> 8) & 0xff);
        header[42] = (byte)((totalAudioLen >> 16) & 0xff);
        header[43] = (byte)((totalAudioLen >> 24) & 0xff);
        return header;
    }
}
