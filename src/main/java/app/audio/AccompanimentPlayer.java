/*
 * Plays a decoded PCM accompaniment file through an AudioTrack or the native SLES player, and
 * pairs each played chunk with recorded microphone data for an encoder thread. prepare() opens the
 * file, creates the output and starts a reader thread that fills the decoded ring buffer. run() on
 * this thread pulls 3840-byte chunks, applies gain, the native sound changer and an optional
 * remote host voice, and writes them out. With an earphone it then aligns them with the record
 * buffer and posts pairs to the encoder's handler; without one it forwards record data alone.
 * release() stops both loops by clearing playing, then frees the file, the encoder link and the
 * native resources.
 */
package app.audio;

import JNI.pack.AudioJNI;
import JNI.pack.KMicJNI;
import JNI.pack.OpusDecoderJNI;
import JNI.pack.SLESPlayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventCallback;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.BluetoothUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;

import app.audio.decode.DeviceGainTable;
import app.audio.decode.RingBuffer;

import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;

import java.io.RandomAccessFile;

/**
 * MP3 伴奏播放
 */

public class AccompanimentPlayer extends Thread implements EventCallback {

    private static final String TAG = "KMP3Player";
    /**
     * Supplies kRecordBufSize, the recorder buffer length used in the one-time alignment estimate
     * in run().
     */
    private AudioRecorder.SettingsStore paramStore;

    private AudioTrack track = null;

    // 声卡播放缓冲长度
    protected int bufferSize = 0;

    /**
     * Shared run flag: prepare() sets it and release() clears it, and both the reader loop and
     * run() exit once it is false.
     */
    protected volatile boolean playing = false;

    /**
     * Encoder thread whose handler receives data chunks (what 0) and the end signal (what 1).
     */
    private EncoderThread callback = null;

    /**
     * Fixed at construction; selects SLESPlayer instead of an AudioTrack in prepare(), run() and
     * release().
     */
    private boolean useSles;
    /**
     * Set by the reader on a short read when stopWhenDone is on, or by prepare() when the file
     * cannot be opened; run() then ends once the decoded buffer cannot supply a full chunk.
     */
    private boolean dataEnded;
    /**
     * Bytes of stereo 16-bit accompaniment per mixing step, set to 3840 by prepare(): 960 frames,
     * about 21.8 ms at 44100 Hz. Each record chunk is half this, 1920 bytes.
     */
    private int chunkSize = 0;
    PlaybackCallback listener = null;

    // 是否连接耳机
    private volatile boolean earphoneOn = false;
    private float volume = 1.0f;//音量
    private boolean mirrorChannels;//是否把左声道复制到右声道

    // 暂停时不写入伴奏
    private volatile boolean paused = false;

    /**
     * 解码后的伴奏数据缓冲，从其中读取伴奏数据用来播放
     */
    private RingBuffer decodedBuffer = null;
    /**
     * 录音数据缓冲，从其中读取录音数据用来混音
     */
    private RingBuffer recordBuffer = null;

    /**
     * 伴奏缓冲，保存等待在回调函数中取得对应录音数据的部分伴奏数据
     */
    private RingBuffer accompanyBuffer = new RingBuffer(819200);// 伴奏buffer

    // 已播放数据长度
    private int playedBytes = 0;

    // 采样率
    private int sampleRate = 0;

    // 伴奏读取线程
    private Thread playThread;
    private RandomAccessFile pcmFile;

    // 等待直到录音和伴奏能实际对齐后再开始混音
    volatile boolean needResync = true;

    /**
     * Extra accompaniment scale used only when no earphone is connected, derived from the device
     * gain in prepare().
     */
    private float gainFactor = 0.0f;

    /**
     * Nonzero routes each chunk through the native sound changer in run(); zero bypasses it.
     */
    private float accompanyVolume = 0.0f;

    /**
     * Sound changer created in prepare() for 44100 Hz stereo and released in release().
     */
    private long nativeHandle = 0;

    /**
     * Lets a short read end the data; without it the reader keeps polling the file and run() keeps
     * waiting for more.
     */
    private boolean stopWhenDone = false;

    // 远端主持歌手的频道
    private int hostVoiceSource = -1;

    /**
     * 伴奏数据读取线程：从 PCM 文件读取伴奏填入缓冲
     */

    public Runnable readerTask = new Runnable() {

        @Override
        public void run() {
            try {

                // Five chunks are 19200 bytes; a read happens only when the decoded buffer has
                // strictly more free space than that, otherwise the reader sleeps 20 ms.
                int rendLen = chunkSize * 5;// 每次读取 5 帧
                byte[] renderBuffer = new byte[rendLen];
                while (playing) {
                    // 获取可写空间
                    int free = decodedBuffer.getFreeSpace();
                    if (free > rendLen) {
                        // 读取伴奏
                        int len = pcmFile.read(renderBuffer);

                        if (len > 0) {
                            // Each 4-byte stereo frame holds the left sample in bytes 0-1 and the
                            // right in bytes 2-3; copying left over right plays the left channel
                            // on both sides.
                            if (mirrorChannels) {
                                for (int i = 0; i < len; i += 4) {
                                    renderBuffer[i + 2] = renderBuffer[i];
                                    renderBuffer[i + 3] = renderBuffer[i + 1];
                                }
                            }
                            // 写入伴奏数据
                            decodedBuffer.pushRange(renderBuffer, 0, len);
                        }

                        // A read of -1 at end of file also counts as short; data from a partial
                        // read has already been pushed above.
                        if (len < rendLen && stopWhenDone) {
                            dataEnded = true;
                            return;
                        }
                    } else {
                        Thread.sleep(20);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a read from a closed file, ends the reader
                // here without setting dataEnded.
                e.printStackTrace();
            }
        }
    };

    /**
     * 构造函数
     *
     * @param store
     */
    public AccompanimentPlayer(AudioRecorder.SettingsStore store, boolean useSles) {
        DeviceGainTable.initGainTable();
        this.paramStore = store;
        this.useSles = useSles;
    }

    private void stopTrack() {
        // Stops only an initialized track, and logs an IllegalStateException so release() can
        // still go on to release the track.
        if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                LogUtil.logWarn(TAG, e.getMessage());
            }
        }
    }

    /**
     * 音量处理函数
     *
     * @param data       音频数据
     * @param volume     音量值
     * @param doubleVoll 超出 16 位范围时是否按峰值缩放
     */
    void applyVolume(byte[] data, float volume, boolean doubleVoll) {
        // Scales 16-bit little-endian samples in place. With doubleVoll, a first pass finds the
        // scaled peak. If that peak passes 32767, every sample is multiplied by 32767.5 / peak:
        // volume 2.0 on a 20000 peak gives 40000 and a factor of about 0.819. Without doubleVoll,
        // each result is clipped to the 16-bit range.
        float emp = 1.0f;
        int maxAudioValue = 0;

        if (doubleVoll) {
            for (int i = 0; i < data.length / 2; i++) {
                // Joins a little-endian byte pair; the short cast restores the sign, so bytes 0x00
                // 0x80 give -32768.
                int g = (data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8;
                int audioout = (int) ((short) g * volume);

                if (maxAudioValue <= Math.abs(audioout)) {
                    maxAudioValue = Math.abs(audioout);
                }
            }
            emp = 32767.5f / maxAudioValue;
        }

        for (int i = 0; i < data.length / 2; i++) {
            int g = (data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8;
            int audioout = (int) ((short) g * volume);

            if (doubleVoll && maxAudioValue > 32767) {
                audioout = (int) (audioout * (emp));
            }
            // The clamp catches rounding after peak scaling; without doubleVoll it is what limits
            // loud samples.
            audioout = Math.max(-32768, Math.min(32767, audioout));

            data[i * 2] = (byte) (audioout & 0x00ff);
            data[1 + i * 2] = (byte) (((audioout & 0xff00) >> 8));
        }
    }

    // 释放播放器资源
    public void release() {

        // 解除和系统的事件关联
        HSingService srv = HSingApplication.getInstance().getService();
        if (srv != null) {
            srv.unregisterEventCallback(this);
        }

        // 停止线程
        this.playing = false;
        this.paused = false;
        long startTime = System.currentTimeMillis();
        try {
            this.join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.i("XPlayer", "XPlayer free  " + (System.currentTimeMillis() - startTime));

        // 如果超时，直接发中断
        if (this.isAlive()) {
            // An interrupt breaks a sleep in run(); its catch block lets it still destroy the
            // decoder and notify the listener.
            this.interrupt();
            LogUtil.logDebug("XPlayer", "call free, but thread is alive ");
        }
        try {
            if (pcmFile != null) pcmFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //  通知编码线程结束
        callback.getHandler().sendEmptyMessage(1);
        // With callback null, a later sendChunk sends nothing.
        callback = null;
        AudioJNI.releaseSoundChanger(nativeHandle);
        if (useSles) {
            SLESPlayer.destroy();
        } else {
            if (track != null) {
                stopTrack();
                track.release();
                track = null;
            }

        }
    }

    /**
     * 获取当前进度
     *
     * @return 当前进度多少毫秒
     */
    public long getPositionMs() {
        // 以Byte为单位:                        1000ms * 16bit * 2channel / 8bit(byte)
        return (long) (playedBytes * 1.0 / (sampleRate * 4 / 1000.0));
    }

    /**
     * 准备播放，初始化相关参数
     *
     * @param dBuffer
     * @param rBuffer
     * @param eCallback
     * @param pllistener
     * @return 声卡播放缓冲长度，失败返回 -1
     */
    public int prepare(RingBuffer dBuffer, RingBuffer rBuffer,
                       EncoderThread eCallback, PlaybackCallback pllistener, int deviceGain, boolean mirrorChannels) {

        // prepare() must complete before this thread is started, because run() uses the output,
        // chunkSize and buffers set here.
        this.mirrorChannels = mirrorChannels;

        AudioManager am = (AudioManager) HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // A wired headset counts first, then a Bluetooth headset; this flag switches run() between
        // aligned pairing and plain forwarding of record data.
        boolean wiredHeadsetOn = am.isWiredHeadsetOn();
        if (wiredHeadsetOn) {
            earphoneOn = true;
        } else {
            earphoneOn = BluetoothUtil.isBluetoothHeadsetConnected();
        }

        // 设置事件回调
        HSingService srv = HSingApplication.getInstance().getService();
        if (srv != null) {
            srv.registerEventCallback(this);
        }
        this.callback = eCallback;

        int ms = 0;
        int alen = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize = alen;
        this.listener = pllistener;
        this.decodedBuffer = dBuffer;
        this.recordBuffer = rBuffer;

        this.sampleRate = 44100;
        this.chunkSize = 3840;
        // At least four chunks: a platform minimum of 15360 bytes or less is raised to 15360.
        // bufferSize also feeds the alignment estimate in run().
        if (alen <= this.chunkSize * 4) {
            alen = this.chunkSize * 4;
            bufferSize = alen;
        }

        nativeHandle = AudioJNI.newSoundChanger(this.sampleRate, 2);
        // Frees any track and SLES player left by an earlier prepare() before creating the new
        // output.
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }

        SLESPlayer.destroy();

        // 创建AudioTrack

        if (useSles) {
            SLESPlayer.create();
        } else {
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, alen, AudioTrack.MODE_STREAM);

                if (track.getState() != AudioTrack.STATE_INITIALIZED) return -1;
            } catch (Exception e) {
                return -1;
            }
        }

        float deviceMicGain;
        // deviceGain 18000 gives 9000 / 18000 = 0.5; zero, negative or values above 32767 fall
        // back to 0.26.
        if (deviceGain > 0 && deviceGain <= 32767) {
            deviceMicGain = (float) (9000 / (double) deviceGain);
        } else {
            deviceMicGain = 0.26f;
        }

        this.gainFactor = deviceMicGain;

        // 数据长度除以 (16位/8 * 44100)
        ms = alen * 1000 / (2) / (44100);
        // playing must be true before the reader starts, or its loop would end at once.
        this.playing = true;
        dataEnded = false;

        try {
            // A failed open is logged, prepare() returns -1 and run() ends with no data.
            if (pcmFile != null) pcmFile.close();
            pcmFile = new RandomAccessFile(UrlConfig.decodedAccompanyPcmPath, "r");
        } catch (Exception e) {
            e.printStackTrace();
            dataEnded = true;
            return -1;
        }

        // The reader runs beside run(), which the caller starts on this Thread.
        playThread = new Thread(readerTask);
        playThread.start();

        // Output buffer length in bytes. The -1 returns come from AudioTrack creation or a failed file open.
        return alen;
    }

    void sendChunk(byte[] micData, byte[] accmData) {

        // Message what 0 marks a data chunk, and release() sends 1.
        Message msg = new Message();
        // The bundle carries record data, accompaniment (null on the speaker path) and the
        // position in ms.
        Bundle data = msg.getData();
        data.putByteArray("RecordData", micData);
        data.putByteArray("AccompanyData", accmData);
        data.putInt("PlayTimeStamp", (int) getPositionMs());
        msg.what = 0;
        // Sent once: sendMessage fails only when the host looper has quit, and the pair is dropped.
        if (callback != null && callback.getHandler() != null) {
            callback.getHandler().sendMessage(msg);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
    public void setStopWhenDone(boolean stop) {
        stopWhenDone = stop;
    }
    /**
     * 设置远端主持歌手的频道
     *
     * @param source
     */
    public void setHostVoiceSource(int source) {
        hostVoiceSource = source;
    }

    /**
     * Sets the accompani volume.
     *
     * @param volume the new accompani volume
     */
    public void setAccompanyVolume(float volume) {
        accompanyVolume = volume;

        // The same value is handed to the native sound changer through applyPitch.
        AudioJNI.applyPitch(volume, nativeHandle);
    }

    @Override
    public void run() {
        // Requests the highest scheduling priority value, -20, for the mixing loop.
        android.os.Process.setThreadPriority(-20);

        // 一开始需进行数据对齐
        needResync = true;

        playedBytes = 0;

        // 通过设置的偏移调整录音和伴奏的对齐情况
        int offset = SettingsStore.getInstance().getInt("record_audio_offset", 0);

        // 偏移换算成字节数
        int len = sampleRate * 2/* int -> byte */ * 2/* 双声道 */ * offset / 1000;

        long dHandle = -1;
        try {
            // 启动播放器
            if (useSles) {
                SLESPlayer.play();
            } else {
                track.play();
            }
            // 混音处理时每次处理录音和伴奏数据块长度,以Byte为单位
            int dataLength = chunkSize;
            // 混音处理循环，每次处理一帧数据
            byte[] accmData = new byte[dataLength];// 从decodedBuffer中拿到的部分伴奏的数据

            byte[] micData = new byte[dataLength / 2];// 静音录音数据，用于补齐

            byte[] changedData = new byte[dataLength];// 变调处理后的伴奏数据

            // kmic src elements (e.g host singer)
            int[] proto = new int[3];
            byte[] hostSingerData = new byte[dataLength];
            byte[] hostSingerPcmData = new byte[3840];

            while (playing) {

                int hostPcmLen = 0;
                // Any source other than -1 enables the host voice: a 48000 Hz stereo decoder is
                // created once and destroyed after the loop, and each pass decodes, with length 0
                // when no packet arrived, even while paused.
                if (hostVoiceSource != -1) {//主唱歌手声音

                    if (dHandle == -1) {
                        dHandle = OpusDecoderJNI.create(48000, 2);
                    }

                    int hostSingerLen = KMicJNI.getHostVoiceData(hostSingerData, proto, hostVoiceSource);

                    if (hostSingerLen > 0) {
                        hostPcmLen = OpusDecoderJNI.decode(dHandle,
                                hostSingerData,
                                hostSingerLen,
                                hostSingerPcmData);
                    }else
                    {
                        hostPcmLen = OpusDecoderJNI.decode(dHandle,
                                hostSingerData,
                                0,
                                hostSingerPcmData);
                    }

                }

                // 暂停时只延迟
                if (paused) {

                    // While paused, no accompaniment is consumed and nothing is written or paired.
                    Thread.sleep(20);

                    continue;
                }

                // 取下一帧伴奏数据,如果发现伴奏数据读取到文件末尾则结束播放
                if (!decodedBuffer.pull(accmData)) {
                    // An empty decoded buffer ends playback only after dataEnded; otherwise the
                    // loop waits 40 ms for the reader.
                    if (dataEnded) {
                        LogUtil.logVerbose(TAG, "dec buf read finish,but get buf failed");
                        break;
                    }
                    LogUtil.logVerbose(TAG, " dec data buf has not enough data .....");

                    Thread.sleep(40);

                    continue;
                }

                // player gain and volume
                float vol;
                // The earphone flag also picks applyVolume's mode: peak scaling with an earphone,
                // clipping on the speaker.
                if (this.earphoneOn) {
                    vol = this.volume;
                } else {
                    vol = this.volume * this.gainFactor;
                }
                if (vol != 1.0f) {
                    applyVolume(accmData, vol, this.earphoneOn);
                }

                byte[] renderData;
                if (accompanyVolume != 0) {
                    AudioJNI.processSoundChange(accmData, chunkSize, changedData, nativeHandle);
                    // Cloned because accmData and changedData are reused every pass, while
                    // renderData is also kept in accompanyBuffer.
                    renderData = (byte[]) changedData.clone();
                } else {
                    renderData = (byte[]) accmData.clone();
                }

                // 混入主唱歌手声音
                if (hostPcmLen>0)
                {
                    byte[] outputData = new byte[renderData.length];
                    // Accompaniment at 0.5 and host voice at 1.2, over renderData.length / 2 =
                    // 1920 samples.
                    AudioJNI.mixAudioTracks(renderData, 0.5f, hostSingerPcmData, 1.2f, outputData, 1.0f, (renderData.length/2));
                    System.arraycopy(outputData, 0, renderData, 0, renderData.length);
                }

                // 写入声卡buffer，这里伴奏是处理过的（增益，音量）
                if (useSles) {
                    SLESPlayer.write(renderData, chunkSize);
                    playedBytes += chunkSize;
                } else {
                    // playedBytes counts bytes accepted by the output and drives getPositionMs(),
                    // so each sent chunk carries the time reached after its write.
                    playedBytes += track.write(renderData, 0, chunkSize);
                }

                if (!earphoneOn) {
                    // 未插耳机时不做对齐，录音数据直接发给编码线程
                    while (true) {
                        // Speaker path: every full 1920-byte record chunk is sent with null
                        // accompaniment, and anything shorter waits for the next pass.
                        byte[] syncMicData = new byte[chunkSize / 2];

                        if (!recordBuffer.pull(syncMicData)) {
                            break;
                        }
                        sendChunk(syncMicData, null);

                    }

                    continue;
                }

                // 再写入伴奏到缓冲伴奏中
                accompanyBuffer.pushData(renderData);

                // 等待对齐，初始需积累足够的伴奏数据
                if (!needResync || accompanyBuffer.getAvailable() > 44100) {
                    // Pairing starts once alignment is done, or once more than 44100 bytes (0.25
                    // s) of accompaniment are queued; each pass pairs 1920 record bytes with 3840
                    // accompaniment bytes.
                    while (recordBuffer.getAvailable() >= chunkSize / 2) {
                        if (needResync) {
                            // 计算伴奏相对录音的超前量
                            int diff = bufferSize
                                    + (Integer) paramStore.getSetting(
                                    "kRecordBufSize") * 2
                                    + recordBuffer.getAvailable() * 2;

                            // Record counts are doubled onto the accompaniment byte scale.
                            // Example: bufferSize 15360, kRecordBufSize 4096 and 1920 record bytes
                            // give 15360 + 8192 + 3840 = 27392; with 46080 accompaniment bytes and
                            // offset 0, diff is 18688, so four chunks are dropped below.
                            diff = accompanyBuffer.getAvailable() - diff + len;

                            needResync = false;

                            if (diff > 0) {
                                // 伴奏领先，按帧丢出多余伴奏并配静音录音
                                int count = diff / chunkSize;

                                for (int i = 0; i < count; i++) {
                                    // 读取对应的伴奏数据
                                    byte[] skipAccmData = new byte[chunkSize];
                                    // 没有足够的伴奏数据在本次混音中就忽略
                                    if (accompanyBuffer.pull(skipAccmData)) {
                                        // Each dropped accompaniment chunk is still sent, paired
                                        // with micData, an all-zero record chunk.
                                        sendChunk(micData, skipAccmData);
                                    }
                                }
                            } else if (diff < 0) {
                                // 如果录音领先，给录音配上静音伴奏
                                diff = -diff;

                                // 计算需要补齐的数据块数目
                                int count = diff / chunkSize;

                                LogUtil.logError(TAG, "dif=" + diff + " count=" + count + " recLen=" + recordBuffer.getAvailable());

                                int i = 0;
                                // Record is ahead: whole record chunks are sent with zero
                                // accompaniment, one per 3840 bytes of shortfall.
                                for (i = 0; i < count; i++) {
                                    // 读取对应的录音数据

                                    byte[] syncMicData = new byte[chunkSize / 2];
                                    if (recordBuffer.pull(syncMicData)) {
                                        sendChunk(syncMicData, new byte[chunkSize]);
                                    } else {
                                        // Record ran out: what is left of it is skipped, and the
                                        // remaining chunks become silence queued ahead of the
                                        // buffered accompaniment.
                                        recordBuffer.skip(recordBuffer.getAvailable());

                                        // 录音不足，剩余的块改为在伴奏缓冲前补静音
                                        int lastSize = count - i;

                                        LogUtil.logError(TAG, "lastSize=" + lastSize + " accmDataLen=" + lastSize * chunkSize + " mAccompanyBufLen=" + accompanyBuffer.getAvailable());

                                        byte[] tmpAccmData = new byte[lastSize * chunkSize];

                                        // 取出伴奏缓冲中剩余的数据，拷贝到临时数组中
                                        int leftAccompanyDatalen = accompanyBuffer.getAvailable();
                                        byte[] tmpLeftAccompanyData = new byte[leftAccompanyDatalen];
                                        accompanyBuffer.pull(tmpLeftAccompanyData);

                                        int totalDataLen = tmpAccmData.length + tmpLeftAccompanyData.length;
                                        // 容量不够时扩容到总长度的两倍
                                        if (totalDataLen > (2 * accompanyBuffer.getCapacity() / 3)) {
                                            accompanyBuffer = new RingBuffer(2 * totalDataLen);
                                        }

                                        // 写入数据
                                        accompanyBuffer.pushData(tmpAccmData);
                                        accompanyBuffer.pushData(tmpLeftAccompanyData);
                                        break;
                                    }
                                }
                            }
                        }

                        // Either side short of a full chunk ends this round; the leftover stays
                        // buffered for the next pass.
                        if (recordBuffer.getAvailable() < chunkSize / 2 ||
                                accompanyBuffer.getAvailable() < chunkSize) {
                            break;
                        }

                        // 读取用来处理的录音数据，读取对应的伴奏数据
                        byte[] syncMicData = new byte[chunkSize / 2];
                        byte[] syncAccmData = new byte[chunkSize];

                        // 读取对应的录音数据
                        recordBuffer.pull(syncMicData);

                        // 读取对应的伴奏数据
                        accompanyBuffer.pull(syncAccmData);

                        sendChunk(syncMicData, syncAccmData);
                    }
                } else {
                    // 对齐前丢弃录音数据
                    int availableData = recordBuffer.getAvailable();
                    if (availableData > 0) {
                        // Before alignment, record data is discarded so the estimate sees only the
                        // newest record backlog.
                        recordBuffer.skip(availableData);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dHandle != -1) {
            OpusDecoderJNI.destroy(dHandle);
        }

        // The flag is still true when the loop ended on exhausted data or an exception, and false
        // after release().
        if (listener != null) {
            listener.onPlaybackEnd(playing);
        }
    }

    /**
     * 耳机插拔事件
     */
    @Override
    public void onHeadsetChanged(boolean plugged, boolean hasMic) {
        Log.d("onHeadset", "onHeadsetAndMicChangeEvent : " + plugged);

        // Any change re-arms alignment; accompanyBuffer keeps its contents, so the next estimate
        // counts them.
        if (this.earphoneOn != plugged) {
            // 重新同步伴奏和录音
            this.needResync = true;
            this.earphoneOn = plugged;
        }


    }
}
