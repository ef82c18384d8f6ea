/*
 * Mixes the recorded vocal PCM with the accompaniment PCM and encodes the mix to MP3 on three
 * threads joined by two ring buffers. The reader task reads the vocal file, capped to the length
 * stored in the info file, applies reverb and queues 20 ms frames. The writer task reads the
 * accompaniment, pitch-shifts it if asked and queues it. run pulls accompaniment frames, mixes in
 * vocal frames once the delay has passed, encodes and reports percent progress. startEncoding
 * opens the outputs and starts all three threads; release clears running, waits for the threads
 * and closes the outputs.
 */
package app.audio.decode;

import JNI.pack.AudioJNI;

import android.util.Log;

import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class Mp3Encoder extends Thread {
    private FileOutputStream mp3Stream = null;
    /**
     * Mix scale passed to the native mixer; set from max in startEncoding.
     */
    private float scale = 0f;
    private float volumeA = 1.0f;
    private float volumeB = 1.0f;
    private ProgressListener progressListener;

    /**
     * Bytes in 20 ms of 16-bit stereo; every read, queued item and encode call uses this size.
     */
    private int frameBytesPerRead;
    private AudioConfig.AudioEffectType mode = AudioConfig.AudioEffectType.kRecordingStudio;
    /**
     * Vocal offset in ms: a positive value holds the vocal back, a negative value drops the start
     * of the vocal file.
     */
    private int delayMs;
    private RingBuffer inputBuffer;
    private RingBuffer outputBuffer;
    private Thread readerThread;
    private Thread writerThread;
    private int sampleRate;
    /**
     * Cleared by release; all three loops exit at their next check.
     */
    private boolean running;
    private float pitch = 0.0f;
    /**
     * Set when the vocal file ends or reaches its capped length; run then stops waiting for vocal
     * frames and ends.
     */
    private boolean readerDone = false;
    /**
     * Set at the end of the accompaniment file; run ends once this is set and no full frame is
     * queued.
     */
    private boolean writerDone = false;
    private boolean keepWav = false;
    private FileOutputStream wavStream = null;

    /**
     * Capped vocal length in bytes, set by the reader and used as 100 percent.
     */
    private long totalBytes;
    private long keyChangeId = 0;


    /**
     * Joins each thread for up to 2 s before closing the streams, so the encoder normally finishes
     * writing first; a thread still alive after that is only interrupted.
     */
    public void release()
    {
        running = false;
        try
        {
            readerThread.join(2000);
            writerThread.join(2000);
            this.join(2000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (isAlive())
        {
            // 只能抛送中断标记
            this.interrupt();
            LogUtil.logDebug("Mp3CompressionForCorrect", "call free, but thread is alive ");
        }
        try
        {
            if (mp3Stream != null)
            {
                mp3Stream.close();
                mp3Stream = null;
            }
            if (wavStream != null)
            {
                wavStream.close();
                wavStream = null;
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Call once, since it starts this thread. Volumes outside 0..2 throw before any field is set.
     */
    public void startEncoding(int max, int sampleRate, int delayMs, AudioConfig.AudioEffectType mode, float volumeA, float volumeB, ProgressListener listener, float pitch,boolean keepWav)
    {
        if (volumeA > 2.0 || volumeA < 0.0 || volumeB > 2.0 || volumeB < 0.0)
        {
            throw new RuntimeException();
        }
        this.volumeA = volumeA;
        this.volumeB = volumeB;
        this.keepWav = keepWav;
        progressListener = listener;
        this.delayMs = delayMs;
        try {
            // A FileNotFoundException is only printed, leaving that stream null.
            mp3Stream = new FileOutputStream(new File(UrlConfig.rootDir+"/music.hsing"));
            if (this.keepWav)
            {
                wavStream = new FileOutputStream(UrlConfig.composePcmPath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        this.sampleRate = sampleRate;
        final int bytesPerSample = 2;
        final int channel = 2;
        final int ms = 20;
        // e.g. 44100 Hz gives 44100 * 20 * 2 * 2 / 1000 = 3528 bytes; 48000 Hz gives 3840.
        frameBytesPerRead = sampleRate * ms * bytesPerSample * channel / 1000; // 每20毫秒的帧大小
        // Each queue has room for 30 frames, but a push needs free space greater than its size, so
        // at most 29 full frames fit.
        inputBuffer = new RingBuffer(frameBytesPerRead * 30);
        outputBuffer = new RingBuffer(frameBytesPerRead * 30);
        this.pitch = pitch;
        this.mode = mode;
        // For max in 1..32767 the scale is 13000 / max, e.g. 26000 gives 0.5; any other value
        // falls back to 0.45.
        if (max > 0 && max <= 32767)
        {
            scale = 13000.0f / max;
        }
        else
        {
            scale = 0.45f;
        }
        running = true;
        readerThread = new Thread(readerTask, "Mp3CompressionForCorrectThread");
        writerThread = new Thread(writerTask);
        readerThread.start();
        writerThread.start();
        this.start();
    }

    private Runnable readerTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Delay in bytes at 4 bytes per stereo frame, e.g. -100 ms at 44100 Hz gives -17640,
            // and that many bytes are dropped from the start of the vocal file.
            long skipDataLen = delayMs * sampleRate * 2 * 2 / 1000;
            // 读输入
            byte[] inputBytes = new byte[frameBytesPerRead];
            //混响
            if (AudioConfig.effectId(mode) != 100)
            {
                // An effect id of 100 skips every reverb call: the init here, the per-frame apply
                // and the final free.
                AudioJNI.initReverbEffect(AudioConfig.effectId(mode),0.7f,frameBytesPerRead / 2,sampleRate);
            }

            FileInputStream sourceStream = null;
            RandomAccessFile reorderInfo = null;
            try
            {
                File realSourceFile = new File(UrlConfig.recorderPcmPath);
                long realSourceFileLen = realSourceFile.length();
                long totalWrittenBytes = 0L;
                sourceStream = new FileInputStream(realSourceFile);
                reorderInfo = new RandomAccessFile(UrlConfig.recorderInfoPath, "r");
                long bytesWritten = reorderInfo.readLong();
                reorderInfo.close();
                // The stored count caps the length only when it is positive and within the file,
                // e.g. a 900,000-byte file with 880,000 stored reads 880,000 bytes.
                if (bytesWritten > 0 && realSourceFileLen >= bytesWritten)
                {
                    realSourceFileLen = bytesWritten;
                }
                totalBytes = realSourceFileLen;
                if (skipDataLen < 0L)
                {
                    sourceStream.read(new byte[(int)(0 - skipDataLen)]);
                }

                while (running)
                {
                    // Waits while free space is at most one frame, because pushData throws unless
                    // free space exceeds the data length.
                    if (inputBuffer.getFreeSpace() <= frameBytesPerRead)
                    {
                        Thread.sleep(10);
                        continue;
                    }

                    int len = sourceStream.read(inputBytes);
                    totalWrittenBytes += len;
                    // The running total includes this read, so the frame that crosses the cap is
                    // dropped: with a cap of 10,000 and 3528-byte frames, two frames are queued
                    // and the third (total 10,584) stops the task.
                    if (len == -1 || totalWrittenBytes > realSourceFileLen)
                    {
                        readerDone = true;
                        break;
                    }
                    if (AudioConfig.effectId(mode) != 100)
                    {
                        AudioJNI.applyReverb(inputBytes);
                    }
                    inputBuffer.pushData(inputBytes);
                }

                sourceStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (sourceStream != null)
                    {
                        sourceStream.close();
                    }
                    if (reorderInfo != null)
                    {
                        reorderInfo.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (AudioConfig.effectId(mode) != 100)
            {
                AudioJNI.freeReverb();
            }
        }
    };

    private Runnable writerTask = new Runnable()
    {
        @Override
        public void run()
        {
            //读伴奏
            byte[] accompaniment = new byte[frameBytesPerRead];
            byte[] keyAccomp = null;
            // keyAccomp holds the shifted frame only when pitch is non-zero; with pitch 0 the raw
            // frame is queued.
            if (pitch != 0.0f)
            {
                keyAccomp = new byte[frameBytesPerRead];
            }
            if (pitch != 0.0f)
            {
                // Native shifter for this rate and 2 channels, released when the task ends.
                keyChangeId = AudioJNI.newSoundChanger(sampleRate,2);
                AudioJNI.applyPitch(pitch,keyChangeId);
            }
            try
            {
                FileInputStream accompanyStream = new FileInputStream(new File(UrlConfig.accompanyPcmPath));

                while (running) {
                    if (outputBuffer.getFreeSpace() <= frameBytesPerRead)
                    {
                        Thread.sleep(10);
                        continue;
                    }
                    int len = accompanyStream.read(accompaniment);
                    if (len == -1)
                    {
                        writerDone = true;
                        break;
                    }
                    // A short last read is zero-padded, so every queued item is a full frame,
                    // which pull on the consumer side needs.
                    if (len < frameBytesPerRead)
                    {
                        Arrays.fill(accompaniment, len, frameBytesPerRead, (byte) 0);
                    }
                    if (pitch != 0.0f)
                    {
                        //获取变音后的音频数据
                        AudioJNI.processSoundChange(accompaniment,frameBytesPerRead,keyAccomp,keyChangeId);
                    }

                    if (pitch == 0.0f)
                    {
                        outputBuffer.pushData(accompaniment);
                    }
                    else
                    {
                        outputBuffer.pushData(keyAccomp);
                    }
                }

                accompanyStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (pitch != 0.0f)
            {
                AudioJNI.releaseSoundChanger(keyChangeId);
            }

        }
    };

    @Override
    public void run()
    {
        // e.g. 100 ms at 44100 Hz gives 17,640 bytes, so the first five 3528-byte accompaniment
        // frames are encoded without vocals; a negative delay mixes from the first frame.
        long inputBytesPerDelay = delayMs * sampleRate * 2 * 2 / 1000;
        // 读输入
        byte[] inputBytes = new byte[frameBytesPerRead];
        // 读伴奏, 混音结果也写回这里
        byte[] accompaniment = new byte[frameBytesPerRead];
        // 编码输出
        byte[] outChars = new byte[frameBytesPerRead];
        long startTime = System.currentTimeMillis();
        // Native LAME encoder for this rate and 2 channels; freed after the loop however the loop
        // ended.
        long longMp3Handle = AudioJNI.createLameEncoder(sampleRate, 2);
        boolean readerFinished = false;
        long process = 0L;
        int lastPercent = 0;
        try
        {
            while (running) {
                boolean processAccompanyAny = outputBuffer.pull(accompaniment);
                if (processAccompanyAny)
                {
                    // until the delay has passed only the accompaniment is encoded
                    if (process - inputBytesPerDelay >= 0L)
                    {
                        // wait for the recorded input, the encoding ends once the input is used up
                        while (!inputBuffer.pull(inputBytes))
                        {
                            // When no full vocal frame remains and the reader is done, the whole
                            // encode ends and the accompaniment frame just pulled is not encoded.
                            if (readerDone)
                            {
                                readerFinished = true;
                                break;
                            }
                            Thread.sleep(5);
                        }
                        if (readerFinished)
                        {
                            break;
                        }

                        // Mixes vocal at volumeA and accompaniment at volumeB, with scale, into
                        // the accompaniment array over frameBytesPerRead / 2 16-bit values.
                        AudioJNI.mixAudioTracks(inputBytes, volumeA, accompaniment, volumeB, accompaniment, scale, frameBytesPerRead / 2);
                    }

                    // The PCM copy receives the same mixed frames that go to the encoder.
                    if (keepWav && wavStream != null)
                    {
                        wavStream.write(accompaniment);
                    }
                    process += frameBytesPerRead;
                    // Only positive lengths are written; a frame can produce no output yet.
                    int encodedLen = AudioJNI.encodeLame(longMp3Handle, accompaniment, outChars);
                    if (encodedLen > 0) {
                        mp3Stream.write(outChars, 0, encodedLen);
                    }

                    if (progressListener != null && totalBytes != 0)
                    {
                        // process counts every encoded frame, including pre-delay frames, e.g.
                        // 1,764,000 of 3,528,000 bytes reports 50; a report is sent only when the
                        // percent rises.
                        int per = (int)(100L * process / totalBytes);
                        if (per > lastPercent)
                        {
                            progressListener.onProgress3(per);
                            lastPercent = per;
                        }
                    }

                } else {
                    // With no full accompaniment frame queued, the encode ends if the writer has
                    // finished; otherwise it polls every 10 ms.
                    if (writerDone) {
                        break;
                    } else {
                        Thread.sleep(10);
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        Log.e("Mp3Compression"," comp use time : " + (endTime - startTime) + " ,pitch : " + pitch + " , keychangeID : " + keyChangeId);
        AudioJNI.freeLameEncoder(longMp3Handle);
        // onComplete follows the loop however it ended, including after an exception or release.
        if (progressListener != null) {
            progressListener.onComplete();
        }
    }
}
