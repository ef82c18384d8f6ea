/*
 * Plays a decoded stereo 16-bit 44.1 kHz accompaniment PCM file through an AudioTrack and pairs
 * each played 20 ms chunk with 20 ms of mono recording, sending the pairs to the host's handler.
 * startPlayback opens the file, seeks, and starts readerTask, which fills decodeBuffer. run(), on
 * this thread, pulls from decodeBuffer, writes to the track, keeps a copy in accompanyBuffer and
 * drains recordBuffer against it. seekTo only flags a jump; run() then hands the file and
 * accompanyBuffer to the host, waits for onSeekDone and reseeks, while bufferLock keeps the reader
 * out. release ends both loops.
 */
package app.audio.duet;

import JNI.pack.AudioJNI;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.BluetoothUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;

import app.audio.decode.AudioSaveThread;
import app.audio.decode.DeviceGainTable;
import app.audio.decode.RingBuffer;

import java.io.RandomAccessFile;

public class AccompanyPlayer extends Thread implements AudioSaveThread.SeekCallback {

    /**
     * 伴奏播放速率
     */
    public static int playbackRate = 0;

    /**
     * 伴奏
     */
    private AudioTrack audioTrack = null;
    /**
     * AudioTrack buffer size in bytes, at least four chunks (14112); returned by startPlayback and
     * counted as delay when aligning recording with accompaniment.
     */
    protected int trackBufferSize = 0;
    /**
     * Cleared by release to end both the playback loop and the reader loop.
     */
    protected volatile boolean running = false;
    /**
     * Bytes in one 20 ms stereo 16-bit chunk: 44100 * 2 * 2 * 20 / 1000 = 3528; every track write
     * and every forwarded accompaniment piece has this size.
     */
    private int chunkSize = 0;
    PlaybackCallback playbackCallback = null;
    private boolean headsetMode = false;

    private RandomAccessFile accompanyFile;
    /**
     * Filled by readerTask from the file and drained by run(); holds 200 chunks, about 4 s.
     */
    private RingBuffer decodeBuffer = null;
    /**
     * Mono recording filled by another thread; run() takes half a chunk from it for each
     * accompaniment chunk.
     */
    private RingBuffer recordBuffer = null;
    /**
     * Copies of played chunks waiting to be paired with recording; during a jump it is handed to
     * the host along with the file.
     */
    private RingBuffer accompanyBuffer = new RingBuffer(819200);
    /**
     * Set by setInputFinished; only then does a short read in readerTask count as the end of the
     * file.
     */
    private volatile boolean inputFinished;
    /**
     * Set by readerTask at end of input or on a read error; run() stops once decodeBuffer can no
     * longer supply a chunk.
     */
    private volatile boolean readFinished;
    /**
     * Byte offset of the accompaniment sent to the track, including replayed prefill bytes; drives
     * getPositionMs and the latency channel choice.
     */
    private long playbackPosition = 0;
    /**
     * Byte offset of counted accompaniment, advanced only once pending prefill has played;
     * compared with skipTarget to choose the jump direction.
     */
    private long writtenBytes = 0;
    private int sampleRate = 0;
    private AudioSaveThread host = null;

    private volatile boolean paused = false;

    private AudioRecorder.SettingsStore settings;

    private boolean useLeftChannel;

    private long prefillBytes;
    /**
     * Count of record/accompaniment pairs the host handler accepted, passed to
     * host.setStartOffset.
     */
    private long messageSeq = 0;

    private long pendingSkipBytes;//预加载部分,在seekTo之后这部分不回调给record也不写伴奏文件
    public AccompanyPlayer(AudioRecorder.SettingsStore settings) {

        DeviceGainTable.initGainTable();

        this.settings = settings;
    }

    private void reset() {
    }

    private void stopTrack() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
        }
    }

    /**
     * When set, run() makes the played chunk and the forwarded copy carry one channel on both
     * sides.
     */
    private boolean swapChannels;
    /**
     * Byte count from setLatency; while playbackPosition is at or below it, the played chunk uses
     * the second sample of each frame.
     */
    private long latencyBytes;

    /**
     * Set by seekTo and used by run() as a byte offset into the file and against writtenBytes.
     */
    private long skipTarget;
    /**
     * skipPending asks run() to jump; skipFinished is cleared by seekTo and set by onSeekDone when
     * the host has done its part.
     */
    private volatile boolean skipPending;
    private volatile boolean skipFinished;

    /**
     * Called by the host through the seek callback registered in startPlayback; ends the wait loop
     * in run().
     */
    @Override
    public void onSeekDone() {
        skipFinished = true;
    }

    /**
     * The file is closed first, so any later read in readerTask throws and ends it with
     * readFinished set. Each join waits at most 2 s, and a thread still alive is interrupted.
     */
    public void release() {
        running = false;
        paused = false;

        try {
            if (accompanyFile != null) {
                accompanyFile.close();
                accompanyFile = null;
            }
            if (readerThread != null) {
                readerThread.join(2000);
                readerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        final long joinStart = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.logWarn("XPlayer", "XPlayer free  " + (System.currentTimeMillis() - joinStart));
        if (isAlive()) {
            interrupt();
            LogUtil.logDebug("XPlayer", "call free, but thread is alive ");
        }


        // The native handle and the track are freed after the joins, and only once the player
        // thread has ended, so it no longer writes to them.
        if (nativeHandle != 0 && !isAlive()) {
            AudioJNI.releaseSoundChanger(nativeHandle);
            nativeHandle = 0;
        }
        if (audioTrack != null && !isAlive()) {
            stopTrack();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * 获取当前播放的位置
     *
     */
    public long getPositionMs() {
        // 44100 frames * 4 bytes = 176.4 bytes per ms, so 1764000 bytes gives 10000 ms. A negative
        // position during prefill gives a negative result.
        return (long) (playbackPosition / 176.4);
    }

    /**
     * 开始播放，设置伴奏，唱歌线程等信息
     *
     */
    public int startPlayback(RingBuffer recordBuf, AudioSaveThread host,
                             PlaybackCallback callback, int chunkSize, boolean swapChannels, long pos) {

        // headsetMode records whether a wired or Bluetooth headset is connected; only
        // isHeadsetMode reads it.
        AudioManager audioMgr = ((AudioManager) (HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)));
        if (audioMgr.isWiredHeadsetOn()) {
            this.headsetMode = true;
        } else
            headsetMode = BluetoothUtil.isBluetoothHeadsetConnected();

        // bufferLock is created here, so seekTo and the reader thread require startPlayback to
        // have run first.
        bufferLock = new Object();
        this.swapChannels = swapChannels;
        skipTarget = 0;
        this.host = host;
        // Registers this player so the host's onSeekDone ends a pending jump.
        this.host.setSeekCallback(this);
        trackBufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        this.playbackCallback = callback;
        recordBuffer = recordBuf;

        sampleRate = 44100;
        this.chunkSize = sampleRate * 2 * 2 * 20 / 1000;//20ms的立体声16位数据
        //预缓冲:3s
        prefillBytes = (long) ((sampleRate * 4 * 3) / this.chunkSize + 1) * this.chunkSize;
        int frameBytes = sampleRate * 20 * 2 * 2 / 1000;
        // Same formula with a 20 ms frame, so skipWriteBytes equals prefillBytes (532728).
        long skipWriteBytes = (long) ((sampleRate * 4 * 3) / frameBytes + 1) * frameBytes;


        // 200 chunks = 705600 bytes of decoded data, about 4 s.
        decodeBuffer = new RingBuffer(this.chunkSize * 200);
        if (trackBufferSize <= this.chunkSize * 4)
            trackBufferSize = this.chunkSize * 4;


        reset();

        // A track left from an earlier start is stopped and freed before the new one is created.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    trackBufferSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            // Returns -1 before the native handle or the reader thread exist.
            return -1;
        }
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            return -1;
        }

        // Native processor for 2 channels at 44100 Hz, used in run() when effectGain is non-zero
        // and by setEffectGain.
        nativeHandle = AudioJNI.newSoundChanger(sampleRate, 2);

        running = true;
        readFinished = false;

        // Milliseconds to bytes, rounded down to a whole 4-byte frame: pos 10000 gives 1764000.
        long seekPos = (long) (sampleRate * 2 * 2 / 1000.0 * pos) / 4 * 4;
        playbackPosition = writtenBytes = seekPos;

        try {
            accompanyFile = new RandomAccessFile(UrlConfig.decodedAccompanyPcmPath, "r");
            // Beyond 3 s, reading starts 532728 bytes earlier: for pos 10000 the file is read from
            // 1231272, playbackPosition starts there, writtenBytes stays at 1764000, and the first
            // 151 chunks are only played.
            if (pos > 3000 && seekPos > skipWriteBytes) {
                seekPos -= skipWriteBytes;
                playbackPosition -= prefillBytes;
                pendingSkipBytes = prefillBytes;

            }
            accompanyFile.seek(seekPos);
        } catch (Exception e) {
            // If the file can't be opened, the reader's first read throws and sets readFinished,
            // so run() ends once decodeBuffer is empty.
            e.printStackTrace();
        }
        // The reader starts filling decodeBuffer now; playback itself begins only when the caller
        // starts this thread.
        readerThread = new Thread(readerTask);
        readerThread.start();

        return trackBufferSize;
    }

    private long nativeHandle;

    public boolean isHeadsetMode() {
        return headsetMode;
    }

    public void pause() {
        paused = true;
    }

    public void resumePlayback() {
        paused = false;
    }

    /**
     * @param recordData 最后给asp发送的录音数据
     * @param accomData  最后给asp发送的伴奏数据
     */
    void sendRecordData(byte[] recordData, byte[] accomData) {
        // what = 0 carries one pair: chunkSize / 2 bytes of mono recording (or silence) and
        // chunkSize bytes of accompaniment.
        Message msg = new Message();
        Bundle data = msg.getData();
        data.putByteArray("RecordData", recordData);
        data.putByteArray("AccompanyData", accomData);   //伴奏数据data
        msg.what = 0;
        // Sent once; sendMessage returns false only when the host looper has quit, and then the
        // pair is dropped.
        if (host != null && host.getHandler() != null && !host.getHandler().sendMessage(msg)) {
            return;
        }

        // Counts only accepted pairs and reports the new count to the host after each one.
        messageSeq++;

        host.setStartOffset(messageSeq);

    }

    /**
     * 跳转时把当前位置和需要跳过的长度发送给ASP
     *
     * @param skipPos 当前位置
     * @param skipLen 需要跳过的数据长度
     * @param accomLen buf内数据长度
     */
    void sendSkipInfo(long skipPos, long skipLen,int accomLen) {
        Message msg = new Message();
        Bundle data = msg.getData();
        data.putLong("CurPos", skipPos);
        data.putLong("SkipLen", skipLen);
        data.putInt("AccomLen",accomLen);
        // what = 3 reports a jump ahead of the counted position: current writtenBytes, bytes to
        // skip, and bytes still in accompanyBuffer, which is not cleared in this case.
        msg.what = 3;
        if (host != null && host.getHandler() != null){
            //协助AS拿BUF和文件句柄
            host.setSource(accompanyFile, accompanyBuffer);
            host.getHandler().sendMessage(msg);

        }
    }

    /**
     * 跳转时把BUF里的伴奏数据发送给ASP
     */
    void sendAccompanyData(byte[] accomData) {
        Message msg = new Message();
        Bundle data = msg.getData();
        data.putByteArray("AccompanyData", accomData);
        // what = 4: one pulled accompaniment chunk after a jump to a later position.
        msg.what = 4;
        if (host != null && host.getHandler() != null){
            host.getHandler().sendMessage(msg);
        }
    }

    /**
     * 播放器发送跳转位置给ASP
     */
    void sendSkipPos(long pos) {
        Message msg = new Message();
        Bundle data = msg.getData();
        data.putLong("SkipPos", pos);
        // what = 2: jump to an earlier or equal position; run() has already emptied
        // accompanyBuffer before this.
        msg.what = 2;
        if (host != null && host.getHandler() != null){
            //协助AS拿BUF和文件句柄
            host.setSource(accompanyFile, accompanyBuffer);
            host.getHandler().sendMessage(msg);

        }
    }

    @Override
    public void run() {

        long accTime = 0, accBytes = 0;

        // -20 is the most urgent priority value a thread can be given, so track writes keep up.
        android.os.Process.setThreadPriority(-20);
        playbackRate = 0;
        try {
            accTime = 0;
            accBytes = 0;

            audioTrack.play();

            // gain receives processed output, accBufferTarget is what plays, and accBuffer is the
            // copy forwarded to the host.
            byte[] gain = new byte[chunkSize];
            byte[] accBuffer = new byte[chunkSize];
            byte[] accBufferTarget = new byte[chunkSize];
            // Half a chunk of zeros: written to the track while paused and sent as the recording
            // half of start-up pairs.
            byte[] emptyByte = new byte[chunkSize / 2];
            // Ensures onPlaybackStart fires once, on the first counted chunk.
            boolean isStartMaxAlg = true;
            // 0:正常 1:起播 2:向后跳转 3:向前跳转
            int state = 1;
            while (running) {
                // While paused, half a chunk of silence is written per pass so the track keeps
                // running; the blocking stream write paces the loop.
                if (paused)
                    audioTrack.write(emptyByte, 0, chunkSize / 2);
                else {

                    // A jump is handled inside bufferLock, so the reader can't push old file data
                    // while the host works with the file and the buffers are cleared.
                    if (skipPending) {
                        synchronized (bufferLock) {
                            // Target at or behind the counted position: queued accompaniment is
                            // dropped and the host gets the target. Otherwise the host gets the
                            // gap to skip and keeps what is queued.
                            if (writtenBytes >= skipTarget) {
                                state = 3;
                                int canSkipBytes = (int) accompanyBuffer.getAvailable();
                                if (canSkipBytes > 0) {
                                    accompanyBuffer.skip(canSkipBytes);
                                }
                                sendSkipPos(skipTarget);
                            } else {
                                state = 2;
                                long skipLen = skipTarget - writtenBytes;
                                int canSkipBytes = (int) accompanyBuffer.getAvailable();
                                sendSkipInfo(writtenBytes, skipLen, canSkipBytes);
                            }


                            // Waits in 10 ms steps with the lock held, so seekTo and readerTask
                            // block until onSeekDone arrives.
                            while (!skipFinished) {

                                Log.d("XPlayer", "mIsSkipFinish: " + skipFinished);
                                Thread.sleep(10);
                            }
                            // Reading restarts prefillBytes before the target. Those bytes replay
                            // uncounted, and playbackPosition reaches skipTarget once they have
                            // played. A target within prefillBytes of the start is read without
                            // prefill.
                            long prefill = skipTarget > prefillBytes ? prefillBytes : 0;
                            pendingSkipBytes = prefill;
                            playbackPosition = writtenBytes = skipTarget;
                            LogUtil.logVerbose("XPlayer", "..........skip use time : " + (System.currentTimeMillis() - skipStartTime));

                            // Decoded data from before the jump is discarded before the file is
                            // repositioned.
                            long canSkipBytes = decodeBuffer.getAvailable();
                            if (canSkipBytes > 0)
                                decodeBuffer.skip((int) canSkipBytes);
                            playbackPosition = playbackPosition - prefill;

                            accompanyFile.seek((skipTarget - prefill));
                            skipPending = false;
                            continue;
                        }
                    }
                    // A failed pull after readFinished ends the loop with running still true,
                    // which onPlaybackEnd then receives.
                    if (!decodeBuffer.pull(accBufferTarget)) {
                        if (readFinished) {
                            LogUtil.logVerbose("XPlayer", "dec buf read finish,but get buf failed");
                            break;
                        } else {
                            LogUtil.logVerbose("XPlayer", " dec data buf has not enough data .....");
                            Thread.sleep(40);
                            continue;
                        }
                    }

                    System.arraycopy(accBufferTarget, 0, accBuffer, 0, chunkSize);
                    if (swapChannels) {
                        // Each frame is 4 bytes, left sample then right. The played data gets one
                        // side copied into the other; the forwarded copy always duplicates the
                        // first sample.
                        for (int i = 0; i < chunkSize; i += 4) {
                            if (useLeftChannel || playbackPosition <= latencyBytes) {
                                accBufferTarget[i] = accBufferTarget[i + 2];
                                accBufferTarget[i + 1] = accBufferTarget[i + 3];
                            } else {
                                accBufferTarget[i + 2] = accBufferTarget[i];
                                accBufferTarget[i + 3] = accBufferTarget[i + 1];
                            }
                            accBuffer[i + 2] = accBuffer[i];
                            accBuffer[i + 3] = accBuffer[i + 1];
                        }
                    }
                    int writeRet = 0;
                    // Any non-zero effectGain sends the chunk through the native processor into
                    // gain, which is played instead.
                    if (effectGain != 0) {
                        AudioJNI.processSoundChange(accBufferTarget, chunkSize, gain, nativeHandle);
                    }
                    if (effectGain == 0) {
                        writeRet = audioTrack.write(accBufferTarget, 0, chunkSize);
                    } else {
                        writeRet = audioTrack.write(gain, 0, chunkSize);
                    }
                    // The first chunk only starts the clock, so accBytes counts bytes written
                    // after it.
                    if (accTime == 0) {
                        accTime = System.currentTimeMillis();
                    } else {
                        accBytes += chunkSize;
                    }
                    playbackPosition += writeRet;
                    // Prefill chunks are played but not counted, forwarded or reported; e.g. 151
                    // chunks after a start at 10 s.
                    if (pendingSkipBytes > 0) {
                        pendingSkipBytes -= chunkSize;
                        continue;
                    }
                    writtenBytes += writeRet;


                    if (isStartMaxAlg) {
                        isStartMaxAlg = false;
                        playbackCallback.onPlaybackStart();
                    }
                    playbackCallback.onProgress(getPositionMs());
                    accompanyBuffer.pushData(accBuffer);
                    // After start or a jump, pairing waits until more than 44100 bytes (0.25 s) of
                    // accompaniment are queued; recording captured until then is thrown away.
                    if (state > 0 && accompanyBuffer.getAvailable() <= sampleRate) {
                        int skipLen = (int) recordBuffer.getAvailable();
                        if (skipLen > 0)
                            recordBuffer.skip(skipLen);//跳转后伴奏缓存不足时丢掉录音缓存
                        continue;
                    }


                    //录音为单声道,所以取chunkSize/2
                    while (recordBuffer.getAvailable() >= (int) (chunkSize / 2)) {

                        if (state > 0) {
                            // Delay in stereo bytes between a played chunk and its recording: the
                            // recorder buffer and queued recording are mono, so both are doubled,
                            // plus the track buffer. E.g. 9600 * 2 + 14112 + 1764 * 2 = 36840.
                            int delayLen = ((Integer) settings.getSetting("kRecordBufSize")).intValue() * 2
                                    + trackBufferSize + (int) (recordBuffer.getAvailable()) * 2;   //delayLen 延迟的字节数

                            // Accompaniment queued beyond that delay has no recording to match;
                            // whole chunks of it are pulled and sent unpaired, one fewer after a
                            // jump. E.g. 88200 queued gives dif 51360 and 14 chunks.
                            int dif = (int) accompanyBuffer.getAvailable() - delayLen;
                            if (dif > 0) {
                                int skip = dif / chunkSize;
                                if (state == 2 || state == 3)
                                    skip -= 1;
                                LogUtil.logDebug("XPlayer", "dif=" + dif + ", mAccompanyBuf.getLen() = " + accompanyBuffer.getAvailable() + " ,count = " + skip);
                                for (int i = 0; i < skip; i++) {
                                    byte[] acc = new byte[chunkSize];
                                    if (accompanyBuffer.pull(acc)) {
                                        // At start-up each chunk is paired with silence; after a
                                        // jump it goes out as what 4 or what 5.
                                        if (state == 1) {
                                            sendRecordData(emptyByte, acc);
                                        } else if (state == 2) {
                                            sendAccompanyData(acc);
                                        } else if (state == 3) {
                                            sendAccompanyChunk(acc);
                                        }
                                    }
                                }

                            }
                            // Alignment happens once; later pairs are taken one to one.
                            state = 0;
                        }
                        // Each half chunk of recording needs a whole accompaniment chunk; leftover
                        // recording waits for the next pass.
                        if (accompanyBuffer.getAvailable() < chunkSize) {
                            LogUtil.logVerbose("XPlayer", "mAccompanyBuf.getLen() < mCallbackLen");
                            break;
                        }
                        byte[] rec = new byte[chunkSize / 2];
                        byte[] acc2 = new byte[chunkSize];
                        recordBuffer.pull(rec);
                        accompanyBuffer.pull(acc2);

                        sendRecordData(rec, acc2);
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Only a failure whose message is exactly that text is reported, with the position in
            // seconds and both rates.
            if (e.getMessage() != null && e.getMessage().equals("pushData failt")) {
                ReportUtil.reportType("player_push_data", getPositionMs() / 1000 + "");

                if (System.currentTimeMillis() - accTime != 0)
                    ReportUtil.sendLog("player_push_data", "RecordSize=" + AudioRecorder.recordedBytes + " Record:"
                            + AudioRecorder.recordRate + " Player="
                            + accBytes / 4f / (System.currentTimeMillis() - accTime)
                            + " PlayTime=" + getPositionMs() + "ms");
            }
        }
        // Frames per millisecond, at 4 bytes per stereo frame.
        if (System.currentTimeMillis() - accTime != 0)
            playbackRate = (int) (accBytes / 4 / (System.currentTimeMillis() - accTime));


        // Passes running: true when the loop ended on its own, false after release.
        playbackCallback.onPlaybackEnd(running);


    }

    void sendAccompanyChunk(byte[] accomData) {
        Message msg = new Message();
        Bundle data = msg.getData();
        data.putByteArray("AccompanyData", accomData);
        // what = 5: accompaniment pulled after a jump to an earlier or equal position.
        msg.what = 5;
        if (host != null && host.getHandler() != null) {
            host.getHandler().sendMessage(msg);

        }
    }


    public void setInputFinished(boolean finished) {
        inputFinished = finished;

    }


    public void setUseLeftChannel(boolean useLeftChannel) {
        this.useLeftChannel = useLeftChannel;
    }

    private float effectGain;

    /**
     * Sets the native processor; any non-zero value also switches run() to play processed audio. A
     * repeated value is ignored.
     */
    public void setEffectGain(float effectGain) {
        if (this.effectGain == effectGain)
            return;
        this.effectGain = effectGain;
        AudioJNI.applyPitch(effectGain, nativeHandle);
    }

    public void setLatency(long sec) {
        // Converts sec, taken as milliseconds, to stereo bytes: 200 gives 200 * 44100 * 4 / 1000 =
        // 35280.
        latencyBytes = sec * 44100 * 4 / 1000;
    }

    private Object bufferLock;
    private long skipStartTime;

    /**
     * Only flags the jump; run() performs it on its next pass. The value is stored as is and used
     * as a byte offset, and a call made while a jump is under way blocks on bufferLock.
     */
    public void seekTo(long ms) {
        synchronized (bufferLock) {
            Log.d("XPlayer", " skip pos , accom len : " +  playbackPosition);
            skipTarget = ms;
            skipFinished = false;
            skipPending = true;
            skipStartTime = System.currentTimeMillis();
        }
    }

    private Thread readerThread;

    public Runnable readerTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads 5 chunks (17640 bytes) at a time, and only when more than that is free in
                // decodeBuffer.
                int len1 = chunkSize * 5;
                int len2 = chunkSize * 5;
                byte[] dst = new byte[len1];
                while (running) {

                    if (decodeBuffer.getFreeSpace() > len2) {
                        int n = 0;
                        // Holding bufferLock keeps a read and its push together, so a jump in
                        // run() can't fall between them.
                        synchronized (bufferLock) {
                            n = accompanyFile.read(dst);
                            if (n > 0) {
                                decodeBuffer.pushRange(dst, 0, n);
                            }
                        }

                        // A short read counts as the end only after setInputFinished(true); before
                        // that the loop sleeps and reads again from where it stopped.
                        if (n < len1 && inputFinished) {
                            readFinished = true;
                            break;
                        }
                    }

                    Thread.sleep(10);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A read error, including one after release closes the file, also ends playback
                // once decoded data runs out.
                readFinished = true;
            }
        }
    };


}
