/*
 * Builds an MP4 on a background thread by feeding length-prefixed H.264 packets from one file and
 * 2048-byte PCM chunks to an Mp4Recorder. Audio is paced by video: after each packet, audio chunks
 * are written until the count of chunks covers the packets written so far times a per-slice byte
 * share, plus a 50-chunk lead. With accompaniment, vocal PCM gets optional reverb and is mixed
 * through AudioJNI with the accompaniment, which may first be pitch-shifted; without it, one
 * pre-composed PCM file is copied through. startRecording reads the slice count and a duration
 * from the meta file before starting the thread, and stopRecording clears the run flag and waits
 * briefly for it.
 */
package app.mv.compose;

import JNI.pack.AudioJNI;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import app.audio.decode.AudioConfig;

import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UrlConfig;

import media.codec.FileStreamReader;
import media.codec.Mp4Recorder;
import media.codec.MediaUtils;

import java.io.File;

/**
 * 把h264视频和pcm音频合成MP4
 * <br>
 * 音频的写入进度跟随已写入的视频帧数
 */

public class MvComposer implements Mp4Recorder.Mp4RecorderListener {

    public interface ProgressListener {

        public void onProgress(float percent, int progressTag);

        public void onCompleted(int progressTag);

    }

    /**
     * May be null; mixAudioChunk then skips progress reports, but onFinish calls it without a
     * check.
     */
    ProgressListener listener;

    private FileStreamReader vocalReader;// 人声(演唱或录音)


    private FileStreamReader accompReader;// 伴奏

    /**
     * Set in openAudioSources from the reader's available bytes; in solo mode it holds the solo
     * PCM length instead, and run divides it by sliceCount.
     */
    private long accompLength;// 伴奏数据长度
    private long mixedPosition;// 已读取的伴奏数据长度


    private FileStreamReader packetReader;// h264文件读取
    private int progressTag;// 用于区分进度回调是哪个任务触发的
    private int decodedFrames = 0; // 视频入队的帧数
    /**
     * Divisor for the per-slice byte share in run, so a zero count read from the meta file makes
     * that long division throw ArithmeticException.
     */
    private int sliceCount;  // 元数据文件中读取的分片数量

    private Thread composeThread;    // 混合线程 处理视频pcm合并

    /**
     * Shared by both audio modes and decremented before the test, so at most 7 silent chunks are
     * written and the 8th empty read ends the audio.
     */
    private int silentRetries = 8;// 音频读完后还可写入静音数据的次数

    /**
     * Volatile so the false written by stopRecording on the caller's thread is seen by the compose
     * loop.
     */
    private volatile boolean running = true;// 混合线程是否在运行中

    private String musicPath;
    private long framesDone = 0;
    private long totalFrames = 0;
    private File videoFile;
    private File vocalFile;
    private File accompFile;
    private File metaFile;
    private File tempFile;

    private int clipLengthMs;// 片段长度

    private Mp4Recorder encoder;

    /**
     * Replaced by a larger array when a packet's length prefix exceeds it; it never shrinks.
     */
    private byte[] packetBuffer = new byte[100 * 1024];// 视频编码包缓冲区
    private byte[] vocalBuffer = null;// 持有人声的buffer
    private byte[] accompBuffer = null;// 伴奏buffer
    private byte[] effectBuffer = null;// 本次循环使用的效果伴奏buffer
    private byte[] mixBuffer = null;// 混音的数据存在该buffer上
    private byte[] silenceBuffer = null; // 静音buffer


    private float vocalVolume = 1.0f;// 人声音量
    private float accompVolume = 1.0f;// 伴奏音量
    private int frameWidth;
    private int frameHeight;

    /**
     * When true, the vocal chunk goes to the encoder as is, with no accompaniment mixed in.
     */
    private boolean rawVocal = false;

    private AudioConfig.AudioEffectType recordMode = AudioConfig.AudioEffectType.kRecordingStudio;

    private float effectStrength = 0; // 伴奏效果的强度, 为0时不处理

    private boolean useAccompaniment = true;

    private FileStreamReader soloReader = null;// 不使用伴奏时读取合成的pcm


    /**
     * Created by newSoundChanger in openAudioSources only when effectStrength is not 0, and used
     * only under that same condition.
     */
    private long effectHandle; // 伴奏效果处理的handle

    public MvComposer(Context context, int clipLengthMs, ProgressListener listener, int progressTag, boolean useAccompaniment, int frameWidth, int frameHeight) {
        super();
        appContext = context;
        this.listener = listener;
        this.clipLengthMs = clipLengthMs;
        this.progressTag = progressTag;
        this.useAccompaniment = useAccompaniment;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * 把一个视频编码包写入编码器, 返回true即代表视频结束
     */
    private boolean writeVideoPacket(byte[] headBuffer) {
        // Each packet is a 4-byte big-endian length followed by that many bytes; for example, a
        // header of 00 00 10 00 gives a 4096-byte read. A short header read counts as end of
        // stream and sends null to the encoder.
        boolean readState = false;
        int packetSize = packetReader.read(headBuffer);
        if (packetSize == 4) {
            int size = MediaUtils.readIntBE(headBuffer);

            if (size > packetBuffer.length) {
                packetBuffer = new byte[size];
            }

            // readRange may return fewer than size bytes, and that count is what the encoder
            // receives.
            packetSize = packetReader.readRange(packetBuffer, 0, size);
            encoder.onH264Data(packetBuffer, packetSize);
            decodedFrames++;
        } else {
            encoder.onH264Data(null, 0);
            readState = true;
        }
        return readState;
    }

    /**
     * 混合一个分片的音频到音频缓冲区, 返回true代表音频结束
     */
    private boolean mixAudioChunk(int dataLength, long sliceTime) {
        // Each call advances progress by one chunk, so with totalFrames 513 the 100th call reports
        // about 0.195; the 0.99 cap leaves 1.0 to onFinish.
        boolean readState = false;// 是否已读完音频

        if (listener != null) {
            LogUtil.logVerbose("MVComposer", " audio index : " + framesDone + " total frame : " + totalFrames);
            listener.onProgress(Math.min((++framesDone) / (float) totalFrames, 0.99f), progressTag);
        }

        //读取pcm
        if (useAccompaniment) {
            int dataRead = accompReader.read(accompBuffer);

            if (dataRead <= 0) {// 伴奏已读完
                if (--silentRetries > 0) {
                    encoder.onPcmData(silenceBuffer, dataLength);// 写入静音数据
                } else {
                    readState = true;
                }
            } else {// 本分片伴奏数据正常
                // Vocal is read only once the accompaniment bytes already consumed reach
                // sliceTime; before that, accompaniment is read and counted but nothing reaches
                // the encoder. With clipLengthMs 3000, sliceTime is 529200, so the first 259
                // chunks (530432 bytes) are consumed before the first vocal read.
                if (mixedPosition - sliceTime >= 0) {
                    int vocalRead = vocalReader.read(vocalBuffer);

                    if (vocalRead > 0) {// 已持有当次的pcm人声数据,并写入编码器
                        // Any native effect type other than 100 gets reverb, matching the
                        // initReverbEffect condition in openAudioSources.
                        if (AudioConfig.getNativeEffectType(recordMode) != 100) {
                            AudioJNI.applyReverb(vocalBuffer);
                        }

                        if (rawVocal) {
                            encoder.onPcmData(vocalBuffer, vocalRead);
                        } else {
                            if (effectStrength != 0) {
                                AudioJNI.processSoundChange(accompBuffer, dataLength, effectBuffer, effectHandle);
                                // The last argument is a sample count: 16-bit samples, so 2048
                                // bytes gives 1024.
                                AudioJNI.mixAudioTracks(vocalBuffer, vocalVolume, effectBuffer, accompVolume, mixBuffer, 1.0f, dataRead / 2);
                            } else {
                                AudioJNI.mixAudioTracks(vocalBuffer, vocalVolume, accompBuffer, accompVolume, mixBuffer, 1.0f, dataRead / 2);
                            }
                            encoder.onPcmData(mixBuffer, dataLength);
                        }
                    }
                }
                // Advanced whether or not a vocal chunk was written, so the sliceTime gate above
                // keeps moving.
                mixedPosition += dataRead;
            }
        } else {
            // Solo mode reuses vocalBuffer for the pre-composed PCM, so no mixing or effects are
            // applied.
            if (soloReader.read(vocalBuffer) <= 0) {
                if (--silentRetries > 0) {
                    encoder.onPcmData(silenceBuffer, dataLength);// 写入静音数据
                } else {
                    readState = true;
                }
            } else {
                encoder.onPcmData(vocalBuffer, dataLength);
            }
        }

        return readState;
    }

    /* 释放音频资源 */
    private void releaseAudioResources() {

        if (encoder != null) {
            // A null PCM chunk marks end of audio to the recorder, as the null H.264 packet does
            // for video.
            encoder.onPcmData(null, 0);
        }

        if (vocalReader != null) {
            vocalReader.close();
            vocalReader = null;
        }


        if (accompReader != null) {
            accompReader.close();
            accompReader = null;
        }

        if (soloReader != null) {
            soloReader.close();
            soloReader = null;
        }

        // This pairs with the AudioJNI.initReverbEffect setup in openAudioSources and must use the same
        // condition.
        if (useAccompaniment && AudioConfig.getNativeEffectType(recordMode) != 100) {
            AudioJNI.freeReverb();
        }

    }

    // 关闭视频文件读取
    private void closeVideoReader() {
        if (packetReader != null) {
            packetReader.close();
            packetReader = null;
        }

    }


    private Context appContext;

    // 打开音频文件
    private void openAudioSources(long startWriteDataLen) {
        // Both modes size chunks at 2048 bytes and set totalFrames to length / 2048 + 1, so a
        // 1,048,576-byte source gives 513 progress steps.
        long frameBytes;
        if (useAccompaniment) {
            vocalReader = new FileStreamReader(vocalFile);
            vocalReader.open();

            accompReader = new FileStreamReader(accompFile);
            accompReader.open();

            mixedPosition = 0;
            accompLength = accompReader.available();
            framesDone = 0;
            frameBytes = 2048;
            totalFrames = accompLength / frameBytes + 1;

            if (AudioConfig.getNativeEffectType(recordMode) != 100) { // 需要加效果
                // Reverb parameters here are effect type, 0.7 strength, 1024 block size and 44100
                // Hz; releaseAudioResources frees it under the same condition.
                AudioJNI.initReverbEffect(AudioConfig.getNativeEffectType(recordMode), 0.7f, 1024, 44100);
            }

            if (effectStrength != 0) { // 需要处理伴奏效果
                // The sound changer is set up for 44100 Hz stereo and then given effectStrength as
                // its pitch.
                effectHandle = AudioJNI.newSoundChanger(44100, 2);
                AudioJNI.applyPitch(effectStrength, effectHandle);
            }

            // 跳过人声开头的数据
            if (startWriteDataLen < 0) {
                byte[] temp = new byte[(int) -startWriteDataLen];
                vocalReader.read(temp);
                temp = null;
            }


            // Every buffer holds exactly one chunk, matching the dataLength of 2048 used by the
            // run loop.
            vocalBuffer = new byte[(int) frameBytes];
            silenceBuffer = new byte[(int) frameBytes];
            accompBuffer = new byte[(int) frameBytes];
            mixBuffer = new byte[(int) frameBytes];
            if (effectStrength != 0) {
                effectBuffer = new byte[(int) frameBytes];
            }

        } else {
            // The solo source path comes from UrlConfig.composePcmPath, not from any
            // startRecording argument.
            soloReader = new FileStreamReader(new File(UrlConfig.composePcmPath));
            soloReader.open();

            framesDone = 0;
            frameBytes = 2048;
            accompLength = soloReader.available();

            totalFrames = soloReader.available() / frameBytes + 1;

            vocalBuffer = new byte[(int) frameBytes];
            silenceBuffer = new byte[(int) frameBytes];
        }

    }

    private void openVideoSource() {
        packetReader = new FileStreamReader(videoFile);
        packetReader.open();
    }

    public void setAccompVolume(float accompVolume) {
        this.accompVolume = accompVolume;
    }

    public void setVocalVolume(float vocalVolume) {
        this.vocalVolume = vocalVolume;
    }


    public void setEffectStrength(float effectStrength) {
        this.effectStrength = effectStrength;
    }

    public void setRecordMode(AudioConfig.AudioEffectType recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * If any argument is null it returns without reading the meta file or starting a thread. The
     * meta file holds a big-endian slice count followed by a duration value.
     */
    public void startRecording(String path, File metaFile, File tempFile, File videoFile, File vocalFile, File accompFile) {
        if (path == null || metaFile == null || tempFile == null || videoFile == null || vocalFile == null || accompFile == null) {
            return;
        }

        this.musicPath = path;
        this.decodedFrames = 0;
        this.videoFile = videoFile;
        this.vocalFile = vocalFile;
        this.accompFile = accompFile;
        this.metaFile = metaFile;
        this.tempFile = tempFile;
        byte[] buffer = new byte[4];
        FileStreamReader reader = new FileStreamReader(metaFile);
        reader.open();
        // 读取分片信息
        reader.read(buffer);
        this.sliceCount = MediaUtils.readIntBE(buffer);

        // 读取原始视频时长，单位毫秒
        reader.read(buffer);
        // The stored value is the one read from the file multiplied by 1000.
        this.durationMs = MediaUtils.readIntBE(buffer) * 1000;
        reader.close();

        composeThread = new Thread(this.recordTask);
        composeThread.start();

    }

    // Names the edit screen uses for the setters, start and stop above.
    public void setMusicVolume(float volume) { setAccompVolume(volume); }
    public void setHumanVolume(float volume) { setVocalVolume(volume); }
    public void setUpDownKey(float pitch) { setEffectStrength(pitch); }
    public void setSoundType(AudioConfig.AudioEffectType type) { setRecordMode(type); }
    public Bitmap getCoverBitmap() { return getFrameBitmap(); }
    /**
     * Returns 0 until startRecording has read the meta file.
     */
    public long getRecordDuration() { return getDurationMs(); }
    public void release() { stopRecording(); }

    /**
     * Composes the MV at path from the recorded H.264 (video), vocal PCM, info file, timestamp file
     * and accompaniment PCM.
     */
    public void startCompose(String path, File video, File vocal, File info, File timestamps, File accompaniment) {
        // The arguments are reordered: info becomes the meta file and timestamps becomes the temp
        // file passed to the recorder.
        startRecording(path, info, timestamps, video, vocal, accompaniment);
    }

    //中断合成
    public void stopRecording() {
        // The flag is checked once per pass of the outer loop. The join waits at most 2 seconds,
        // after which the reference is dropped even if the thread has not ended.
        running = false;
        try {
            if (composeThread != null) {
                composeThread.join(2000);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        composeThread = null;
        Log.e("MVComposer", "record finish ....");
    }

    long durationMs = 0;

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onFinish() {
        // Called by the recorder; progress is forced to 1 before completion is reported, since
        // mixAudioChunk stops at 0.99.
        listener.onProgress(1f, progressTag);
        listener.onCompleted(progressTag);

    }

    public long getDurationMs() {
        return durationMs;
    }

    public Bitmap getFrameBitmap() {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();

            // 截取录制视频0时刻的帧
            media.setDataSource(musicPath);
            // Reads the frame at time 0 of the output file; any exception leaves the result null,
            // and the retriever is released in every case.
            bitmap = media.getFrameAtTime(0);
        } catch (Exception e) {
            // 取帧失败时返回null
        } finally {
            if (media != null) {
                try {
                    media.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return bitmap;
    }

    // 混合线程runnable
    Runnable recordTask = new Runnable() {

        @Override
        public void run() {
            // The recorder is created on the compose thread with this composer as its listener, so
            // onFinish arrives through it.
            encoder = new Mp4Recorder(MvComposer.this, clipLengthMs, frameWidth, frameHeight);
            encoder.start(musicPath, metaFile, tempFile);

            byte[] headBuffer = new byte[4];
            boolean isReadVideoFinished = false;
            boolean isReadAudioFinished = false;
            long startWriteDataLen = 0;// 片段长度对应的pcm字节数(44100Hz, 双声道, 16位)
            // Bytes for clipLengthMs of 44100 Hz stereo 16-bit audio, for example 3000 ms gives
            // 3000 * 44100 * 4 / 1000 = 529200.
            startWriteDataLen = (long) clipLengthMs * 44100 * 2 * 2 / 1000;
            openVideoSource();
            openAudioSources(startWriteDataLen);

            // Accompaniment bytes per video packet, for example 10,584,000 bytes over 1500 slices
            // gives 7056.
            long perSongDuration = accompLength / sliceCount;

            int dataLength = 2048;
            while (running) {// 持续合成

                if (!isReadVideoFinished) {// 未读完h264
                    isReadVideoFinished = writeVideoPacket(headBuffer);
                }

                // Keeps audio up to 50 chunks ahead of the video. With 10 packets and 7056 bytes
                // per slice the target is 70560, so chunks are written until framesDone reaches
                // 85, because (85 - 50) * 2048 = 71680 and 84 gives only 69632.
                while (!isReadAudioFinished && (framesDone - 50) * dataLength < decodedFrames * perSongDuration) {
                    isReadAudioFinished = mixAudioChunk(dataLength, startWriteDataLen);
                }

                // After the last packet the pacing no longer applies, so all remaining audio,
                // including the silent tail, is written at once.
                if (!isReadAudioFinished && isReadVideoFinished) {// 视频已读完, 把剩余的音频全部写入编码器

                    while (!isReadAudioFinished) {// 完成剩余合成
                        isReadAudioFinished = mixAudioChunk(dataLength, startWriteDataLen);
                    }
                }

                if (isReadAudioFinished && isReadVideoFinished) {
                    break;
                }

            }

            // Cleanup runs whether the loop broke or running was cleared. The null PCM sent by
            // releaseAudioResources reaches the recorder before stop is called.
            closeVideoReader();
            releaseAudioResources();

            if (encoder != null) {
                encoder.stop();
                encoder = null;
            }
            System.currentTimeMillis();

        }
    };

}
