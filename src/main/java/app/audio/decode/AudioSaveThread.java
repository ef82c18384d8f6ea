/*
 * Runs a looper thread that writes two PCM files in step, a vocal file and an accompaniment file,
 * from messages posted to its handler. Callers run prepare and the setters, start the thread, then
 * send messages through getHandler: 0 carries a recorded buffer (converted to stereo) plus
 * accompaniment, 4 and 5 carry accompaniment only, 2 seeks both files and 3 copies a skipped span
 * from the source file. A static byte count follows the write position. When the loop ends, that
 * count is stored in the info file, which the MP3 encoder reads to cap the vocal length.
 */
package app.audio.decode;

import JNI.pack.AudioJNI;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.score.ScoreDrawView;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * All file writes happen on this thread, inside handleMessage or after the loop ends; other
 * threads set fields and post messages.
 */
public class AudioSaveThread extends Thread
{
    //sing file to store current singing to disk
    private RandomAccessFile recordFile = null;
    //the accompaniment file in synchronize with the recording
    private RandomAccessFile accompanyFile = null;

    //file to store song
    private RandomAccessFile sourceFile = null;
    /**
     * Holds accompaniment bytes not yet written; message 3 flushes a given count of them into both
     * files before the skipped span.
     */
    private RingBuffer sourceBuffer = null;

    // the length of bytes written to disk
    public static long bytesWritten = 0L;
    // message handler to audio recorder
    private Handler handler = null;

    /**
     * Last value given to setRecording; passed to onRecordFinished when the loop ends.
     */
    private boolean recording;
    /**
     * Once true, the next message of any kind quits the loop, so data still queued is dropped. run
     * clears it on entry, so a stop set before the thread starts has no effect.
     */
    private boolean stopRequested = false;

    //显示曲面
    private ScoreDrawView scoreView;

    /**
     * Notified after every message 2 or 3, also when the seek or copy threw.
     */
    private SeekCallback seekCallback = null;

    /**
     * Used only to derive totalFrames when recording starts.
     */
    private long startOffset = 0L;
    /**
     * Counts every message 0 handled, before and after progress is enabled.
     */
    private long messageCount = 0L;
    /**
     * Expected number of message-0 frames after recording starts: startOffset minus the frames
     * already handled, e.g. 500 - 20 = 480.
     */
    private long totalFrames = 0;
    /**
     * Message-0 frames handled since progress was enabled.
     */
    private long processedFrames = 0L;
    /**
     * Byte size of the stereo output frame; set by prepare and read once when the handler
     * allocates its output buffer.
     */
    private int frameBytes;
    private boolean progressEnabled = false;
    /**
     * When true, the first 16-bit sample of each 4-byte frame is copied over the second before
     * writing, in message 3 and in the ring buffer flush.
     */
    private boolean leftToRight;

    /**
     * Receives progress fractions from message 0 and onRecordFinished after the loop; set by
     * prepare.
     */
    private RecordProgressListener progressListener = null;

    /**
     * Blocks in Looper.loop until a stop; everything after the loop is the shutdown path.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void run()
    {
        //初始化
        stopRequested = false;

        //为这个线程创建消息循环机制
        Looper.prepare();
        // 1 MiB: the chunk size for copying a skipped span and the size of the zero buffer written
        // as silence.
        final int cache = 1024 * 1024;
        //音频数据处理
        //handler是与调用线程交互的，handler的创建必须在loop前面
        handler = new Handler()
        {
            // Allocated once, with frameBytes as it stands when run reaches this point, so prepare
            // must run before start or the buffer has zero length.
            byte outBuf[] = new byte[frameBytes];
            // Created by the first message 3 and reused afterwards.
            byte skipBuf[] = null;
            int chunkBytes = cache;

            @Override
            public void handleMessage(Message msg)
            {
                // if message is to stop then do it
                if (msg.what == 1 || stopRequested)
                {
                    // Quitting lets Looper.loop return so run can save the byte count and close
                    // the files.
                    getLooper().quit();
                    return;
                }
                // seek both files
                if (msg.what == 2)
                {
                    // A missing key reads as 0, which rewinds both files to their start.
                    long pos = msg.getData().getLong("SkipPos");
                    try
                    {
                        // 主要操作文件播放的进度
                        recordFile.seek(pos);
                        accompanyFile.seek(pos);
                        // The counter is a file position, so after a seek it equals the new
                        // position and later writes add to it from there.
                        bytesWritten = pos;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (seekCallback != null)
                    {
                        seekCallback.onSeekDone();
                    }
                    return;
                }
                if (msg.what == 3)
                {
                    try
                    {
                        // current file pos
                        long curPos = msg.getData().getLong("CurPos");
                        long skipLen = msg.getData().getLong("SkipLen");
                        // Rounded down to whole 4-byte frames (16-bit stereo), e.g. 1030 becomes
                        // 1028.
                        skipLen = skipLen / 4 * 4;
                        int accomRemainLen = msg.getData().getInt("AccomLen");
                        // e.g. AccomLen 4099 gives 4096 bytes to flush and a remainder of 3, which
                        // is only logged.
                        int accomLen = accomRemainLen / 4 * 4;
                        accomRemainLen = accomRemainLen % 4;
                        LogUtil.logVerbose("AudioSaveFileManage", " accomLen = " + accomLen + " ,accomRemainLen = " + accomRemainLen);
                        // Without a source file, message 3 writes nothing, leaves the counter
                        // unchanged and only reports completion.
                        if (sourceFile != null)
                        {
                            int repeat;
                            if (skipBuf == null)
                            {
                                skipBuf = new byte[cache];
                            }

                            // flush temp data
                            sourceBuffer.flushToFiles(accomLen, recordFile, accompanyFile, 0.2f, leftToRight);

                            bytesWritten += accomLen;
                            // left skip data
                            repeat = (int) (skipLen / chunkBytes);
                            int remaining = (int) (skipLen % chunkBytes);

                            // The whole span is counted up front; the loop takes back any part the
                            // source could not supply.
                            bytesWritten += skipLen;
                            // seek to data portion
                            sourceFile.seek(curPos);
                            for (int i = 0; i < repeat + 1; i++)
                            {
                                int len = chunkBytes;
                                // The last pass copies the remainder, which is 0 when skipLen is
                                // an exact multiple of the chunk size.
                                if (i == repeat)
                                {
                                    len = remaining;
                                }
                                // read returns -1 at end of file, so the result is clamped to 0
                                // and then cut to whole frames.
                                int got = Math.max(sourceFile.read(skipBuf, 0, len), 0) / 4 * 4;
                                if (got < len)
                                {
                                    // source ended early: count and write only what was read
                                    bytesWritten -= skipLen - (long) i * chunkBytes - got;
                                    len = got;
                                    i = repeat;
                                }

                                if (leftToRight)
                                {
                                    // Copies the first 16-bit sample of each 4-byte frame over the
                                    // second, so both channels carry it.
                                    for (int j = 0; j < len; j += 4)
                                    {
                                        skipBuf[j + 2] = skipBuf[j];
                                        skipBuf[j + 3] = skipBuf[j + 1];
                                    }
                                }

                                // the skipped part is written to the accompaniment file, the vocal file gets silence
                                accompanyFile.write(skipBuf, 0, len);
                                applyGain(skipBuf,len,0.2f);
                                // A new zero-filled array on each pass; len never exceeds cache
                                // because chunkBytes equals cache.
                                recordFile.write(new byte[cache], 0, len);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (seekCallback != null)
                    {
                        seekCallback.onSeekDone();
                    }
                    return;
                }

                if (msg.what == 4)
                {
                    try
                    {
                        byte[] buf = msg.getData().getByteArray("AccompanyData");
                        // If prepare did not open both files, the buffer is dropped and the
                        // counter is not advanced.
                        if (accompanyFile == null || recordFile == null)
                        {
                            return;
                        }
                        // The accompaniment file gets the bytes first because applyGain then
                        // scales the same array in place; the vocal file receives that 0.2-gain
                        // copy.
                        accompanyFile.write(buf);
                        applyGain(buf,buf.length,0.2f);
                        recordFile.write(buf);
                        bytesWritten += buf.length;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    return;
                }

                if (msg.what == 5)
                {
                    try
                    {
                        byte[] buf = msg.getData().getByteArray("AccompanyData");
                        if (accompanyFile == null || recordFile == null)
                        {
                            return;
                        }
                        accompanyFile.write(buf);
                        // Only the accompaniment is written here; the vocal file is only
                        // repositioned below.
                        bytesWritten += buf.length;
                        long len = recordFile.length();
                        // The vocal file pointer follows the counter but never passes the file's
                        // end: a counter of 10,000 with an 8,000-byte vocal file seeks to 8,000
                        // and resets the counter to 8,000.
                        if (bytesWritten > len)
                        {
                            recordFile.seek(len);
                            bytesWritten = len;
                        }
                        else
                        {
                            recordFile.seek(bytesWritten);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }

                if (msg.what == 0)
                {
                    try
                    {
                        byte[] recBuffer = msg.getData().getByteArray("RecordData");
                        byte[] accompanyBuffer = msg.getData().getByteArray("AccompanyData");
                        // Converts the recorded buffer into outBuf, whose size frameBytes sets
                        // both the counter step and the time.
                        AudioJNI.convertToStereo(recBuffer,outBuf);
                        if (recordFile != null)
                        {
                            recordFile.write(outBuf);
                        }

                        if (accompanyFile != null)
                        {
                            accompanyFile.write(accompanyBuffer);
                        }

                        // Advances by the stereo frame size even when the vocal file is absent.
                        bytesWritten += outBuf.length;
                        if (scoreView != null)
                        {
                            scoreView.processAudio(recBuffer);
                            // 176,400 bytes per second of 44.1 kHz 16-bit stereo gives 1764 bytes
                            // per 10 ms, so this is the frame's start in ms: with 3528 bytes
                            // written before it, 10 * 3528 / 1764 = 20.
                            scoreView.setCurrentTime(10 * (bytesWritten - outBuf.length) / 1764L);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    messageCount++;
                    if (progressEnabled)
                    {
                        processedFrames++;

                        // A totalFrames of 0 or less suppresses reports and avoids dividing by
                        // zero.
                        if (progressListener != null && totalFrames > 0)
                        {
                            // e.g. 120 of 480 frames gives 0.25; it exceeds 1 if more frames
                            // arrive than expected.
                            float progress = processedFrames / (float) totalFrames;
                            progressListener.onRecordProgress(progress);
                        }
                    }
                    return;
                }
            }
        };

        //开始循环，等待handler发来消息
        Looper.loop();
        try
        {
            //write the recorded length to the info file
            RandomAccessFile infoFile = new RandomAccessFile(UrlConfig.recorderInfoPath, "rw");
            infoFile.writeLong(bytesWritten);
            LogUtil.logVerbose("AudioSaveFileManage", "write rec audio len : " + bytesWritten);
            infoFile.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //最后一步，所有事件处理完毕，handler也会被销毁
        closeFiles();
        // From here getHandler returns null, as it did before run created the handler.
        handler = null;
        if (progressListener != null)
        {
            progressListener.onRecordFinished(recording);
        }
    }

    private void closeFiles()
    {
        try
        {
            if (recordFile != null)
            {
                recordFile.close();
                recordFile = null;
            }

            if (accompanyFile != null)
            {
                accompanyFile.close();
                accompanyFile = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * false sets stopRequested and posts message 1, ending the loop; true fixes the expected frame
     * count from startOffset and the frames seen so far, and turns on progress counting.
     */
    public void setRecording(boolean recording)
    {
        this.recording = recording;
        //停止播放
        if (!recording)
        {
            stopRequested = true;
            if (handler != null)
            {
                handler.sendEmptyMessage(1);
            }
        }
        else //开始播放
        {
            totalFrames = (startOffset - messageCount);
            progressEnabled = true;
            if (handler != null)
            {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Null until run creates the handler on this thread, and again after the loop ends.
     */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     * Must run before start: it opens both files and sets frameBytes, which the handler reads when
     * it is created. Resets the shared count to 0; a FileNotFoundException is only printed,
     * leaving that file null.
     */
    public void prepare(RecordProgressListener listener, int sampleRate, boolean swapLR)
    {
        try
        {
            File recorderFile = new File(UrlConfig.recorderPcmPath);
            // Deleting first makes the file start empty, since opening a RandomAccessFile in rw
            // mode keeps existing content.
            if (recorderFile.exists())
            {
                recorderFile.delete();
            }
            recordFile = new RandomAccessFile(UrlConfig.recorderPcmPath, "rw");

            File accompanyFile = new File(UrlConfig.accompanyPcmPath);
            if (accompanyFile.exists())
            {
                accompanyFile.delete();
            }
            this.accompanyFile = new RandomAccessFile(UrlConfig.accompanyPcmPath, "rw");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        leftToRight = swapLR;
        this.progressListener = listener;
        bytesWritten = 0L;
        // 20ms of 44.1kHz 16-bit stereo
        frameBytes = 3528;
    }

    //设置播放源文件
    public void setSource(RandomAccessFile source,RingBuffer dataBuffer)
    {
        // Message 3 reads skipped audio from this file and flushes pending bytes from this buffer.
        sourceFile = source;
        sourceBuffer = dataBuffer;
    }

    public void setStartOffset(long offset)
    {
        startOffset = offset;
    }

    public void setScoreView(ScoreDrawView view)
    {
        // The view gets each raw recorded buffer and the frame start time in ms from message 0.
        scoreView = view;
    }


    /**
     * Scales len bytes in place as little-endian 16-bit samples, casting to short without
     * clamping, e.g. 1000 * 0.2 gives 200. Leaves the array unchanged if len exceeds it; an odd
     * last byte is left as is.
     */
    private void applyGain(byte[] buffer,int len,float gain)
    {
        if (len > buffer.length)
        {
            return;
        }
        for (int i = 0; i < len/2; i++)
        {
            short value = (short)((buffer[2 * i + 1] << 8 | buffer[2 * i] & 0x00ff) & 0xffff);
            short newVal = (short)(value * gain);
            buffer[2 * i] = (byte)(newVal & 0x00ff);
            buffer[2 * i + 1] = (byte)((newVal >> 8) & 0x00ff);
        }
    }

    /**
     * Lets a caller wait until message 2 or 3 has been handled on this thread.
     */
    public interface SeekCallback
    {
        void onSeekDone();
    }

    //设置moveTo事件回调,当moveTo完成的时候通过这个回调告诉调用者
    public void setSeekCallback(SeekCallback callback)
    {
        seekCallback = callback;
    }
}
