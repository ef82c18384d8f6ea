/*
 * Plays network voice audio: a loop thread pulls encoded packets for the main voice and, when a
 * host channel is set, for the host too, decodes each with its own Opus decoder and writes 44100
 * Hz stereo 16-bit PCM to an AudioTrack. It fills gaps with silent chunks, paces itself by the
 * decoded frame length and reports packet timestamps and host-voice activity through Callback.
 * start() creates the thread and stop() clears running and waits up to 2 s, after which the thread
 * releases the track and both decoders. The other setters only change flags the loop reads each
 * pass.
 */
package app.audio;

import JNI.pack.KMicJNI;
import JNI.pack.OpusDecoderJNI;
import JNI.pack.RoomRouter;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * KNet引擎音频播放类
 *
 */

public class VoicePlayer {

    public interface Callback {

        public void onPlayPosition(int ms);

        public void onHostVoiceActive(boolean active);
    }

    private volatile boolean running;
    private AudioTrack track;
    private Callback callback;
    /**
     * On each pass with data, one silent chunk is written in place of the voice; on empty passes
     * the idle sleep is skipped.
     */
    private boolean silent;

    /**
     * Only a channel above 0 is fetched, so the default -1 and 0 both mean no host voice.
     */
    private int hostChannel = -1;
    /**
     * Set when the host channel changes; cleared when the next host packet sets that channel's
     * jitter gap.
     */
    private boolean needsSync = true;
    /**
     * paused drops host voice and stalled drops main voice; with both set the loop only sleeps 50
     * ms per pass.
     */
    private boolean paused = false;
    private boolean stalled = false;
    /**
     * Per-pass pacing interval, updated from decoded frame lengths.
     */
    private long frameDurationMs = 21;

    private void updateJitterGap(int pcmLen, int channel) {
        // PCM 字节数换算成毫秒：44100Hz，双声道 16 位
        float durationMs = pcmLen / 44100.0f / 4.0f * 1000.0f;
        frameDurationMs = (long) durationMs;
        KMicJNI.setJitterGap(durationMs, channel);
    }

    private void prefillTrack(AudioTrack track, byte[] data, int bufferSize, int chunkSize) {
        // Writes silent chunks until at least bufferSize - 2 * chunkSize bytes are queued: a
        // 15360-byte buffer takes two 3840-byte writes.
        if (bufferSize <= chunkSize * 2) return;

        int len = 0;
        int total = bufferSize - chunkSize * 2;
        while (len < total) {
            int ret = track.write(data, 0, chunkSize);
            len += ret;
        }
    }

    public void pause() {
        paused = true;
    }

    public void stall() {
        stalled = true;
    }

    public void resume() {
        paused = false;
    }

    public void unstall() {
        // Restores channel 0's jitter gap to the last frame duration before main voice plays
        // again.
        KMicJNI.setJitterGap(frameDurationMs, 0);
        stalled = false;
    }

    public void setHostChannel(int ch) {
        if (hostChannel != ch) {
            needsSync = true;
        }

        hostChannel = ch;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    Runnable playLoop = new Runnable() {

        public void run() {
            // Used as the count of silent 3840-byte chunks written on each pass with no data.
            int offset = RoomRouter.getTimeGap();
            byte[] pcmData = new byte[3840];// 静音数据

            byte[] encodedData = new byte[4096];
            int[] proto = new int[3];

            byte[] encodedHostVoiceData = new byte[4096];
            int[] hostVoiceProto = new int[3];

            // Decode targets for the main and host voice.
            byte[] hv = new byte[48000];
            byte[] ahv = new byte[48000];
            long dHandle = OpusDecoderJNI.create(48000, 2);
            long dHandleHostVoice = OpusDecoderJNI.create(48000, 2);
            int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.setStereoVolume(1, 1);
            track.play();

            prefillTrack(track, pcmData, bufferSize, 3840);

            long beginTime = System.currentTimeMillis();
            long lastPerDecTime = 0;

            long beginStallDetectingTime = 0;
            int lastAudioTimeStamp = 0;
            boolean hostVoiceActive = false;

            int silentLoopCount = 0;
            // prefilled drives a refill after an idle spell, first marks the next main packet as
            // only setting the jitter gap, and frameIndex counts passes since beginTime for
            // pacing.
            boolean prefilled = true;
            boolean first = true;
            int frameIndex = 0;

            while (running) {

                if (paused && stalled) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                int currentHostChannel = hostChannel;

                // proto[1] is the packet timestamp; on an empty read the previous one is reported
                // again.
                int len = KMicJNI.getVoiceData(encodedData, proto);
                int currentAudioTimeStamp = 0;
                if (len == 0) {
                    currentAudioTimeStamp = lastAudioTimeStamp;
                } else {
                    currentAudioTimeStamp = proto[1];
                    lastAudioTimeStamp = currentAudioTimeStamp;
                }
                int hostLen = currentHostChannel > 0 ? KMicJNI.getHostVoiceData(encodedHostVoiceData, hostVoiceProto, currentHostChannel) : 0;
                // 主持人声音中断超过 1.5 秒视为不活跃
                if (hostVoiceActive && hostLen == 0) {
                    if (beginStallDetectingTime == 0) {
                        beginStallDetectingTime = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - beginStallDetectingTime > 1500) {
                        Callback cb = callback;
                        if (cb != null) {
                            cb.onHostVoiceActive(false);
                        }

                        hostVoiceActive = false;
                        beginStallDetectingTime = 0;
                    }
                }

                if (hostLen > 0) {
                    if (!hostVoiceActive) {
                        Callback cb = callback;
                        if (cb != null) {
                            cb.onHostVoiceActive(true);
                        }
                        hostVoiceActive = true;
                    }
                }

                if (len == 0 && hostLen == 0) {
                    if (!silent) {
                        silentLoopCount++;
                        // 长时间没有数据就暂停一会，节省CPU
                        if (silentLoopCount > 100) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            prefilled = false;
                            continue;
                        }
                    }

                    for (int i = 0; i < offset; i++) {// 写入静音数据

                        track.write(pcmData, 0, 3840);
                    }
                } else {

                    if (!prefilled) {
                        prefillTrack(track, pcmData, bufferSize, 3840);
                        beginTime = System.currentTimeMillis();
                        prefilled = true;
                        frameIndex = 0;
                    }

                    int vlen = OpusDecoderJNI.decode(dHandle, encodedData, len, hv);
                    int ahvLen = OpusDecoderJNI.decode(dHandleHostVoice, encodedHostVoiceData, hostLen, ahv);
                    Log.d("KNetAudioPlayer", " decode voice dada len : " + vlen + " ,time stamp : " + proto[1]);
                    // The first packets after start while a host sync is pending only set jitter
                    // gaps and are not played.
                    if (first && needsSync) {
                        silentLoopCount = 0;
                        if (len > 0) {
                            updateJitterGap(vlen, 0);
                            first = false;
                        }

                        if (hostLen > 0) {
                            needsSync = false;
                            updateJitterGap(ahvLen, currentHostChannel);
                        }
                    } else {
                        // Outside that case the first main packet and the first host packet after
                        // a channel change are likewise dropped after setting the gap.
                        if (first && len > 0) {
                            updateJitterGap(vlen, 0);

                            len = 0;
                            first = false;
                        }

                        if (needsSync && hostLen > 0) {
                            needsSync = false;
                            updateJitterGap(ahvLen, currentHostChannel);

                            ahvLen = 0;
                        }

                        if (stalled) {
                            len = 0;
                        }

                        if (paused) {
                            ahvLen = 0;
                        }

                        if (silent) {
                            track.write(pcmData, 0, 3840);
                        } else {
                            if (len > 0 && hostVoiceActive) {
                                // 两路声音混音，超出 16 位范围时按峰值缩放
                                int curLen = vlen > ahvLen ? vlen : ahvLen;
                                int[] audioBfr = new int[curLen / 2];
                                short[] finalData = new short[curLen / 2];
                                float scale = 1.0f;

                                int maxAudioValue = 0;
                                for (int i = 0; i < curLen / 2; ++i) {
                                    short reading = i * 2 + 1 < vlen ? (short) ((hv[i * 2] & 255) | (hv[i * 2 + 1] & 255) << 8) : 0;
                                    short hg = i * 2 + 1 < ahvLen ? (short) ((ahv[i * 2] & 255) | (ahv[i * 2 + 1] & 255) << 8) : 0;
                                    if (ahvLen > 0) {
                                        audioBfr[i] = (int) (reading * 0.3 + hg);
                                    } else {
                                        audioBfr[i] = (int) (reading);
                                    }

                                    if (maxAudioValue <= Math.abs(audioBfr[i])) {
                                        maxAudioValue = Math.abs(audioBfr[i]);
                                    }
                                }

                                if (maxAudioValue > 32767) {
                                    scale = 32767.5f / maxAudioValue;
                                }

                                for (int idx = 0; idx < curLen / 2; ++idx) {
                                    finalData[idx] = (short) (audioBfr[idx] * scale);
                                }

                                track.write(finalData, 0, finalData.length);


                            } else if (len > 0) {
                                track.write(hv, 0, vlen);

                            } else if (hostVoiceActive) {
                                track.write(ahv, 0, ahvLen);
                            }
                        }
                        silentLoopCount = 0;
                    }
                }

                if (lastPerDecTime > 0) {
                    Log.d("KNetAudioPlayer", "play per frame use time : " + (System.currentTimeMillis() - lastPerDecTime));
                }

                lastPerDecTime = System.currentTimeMillis();

                // 按帧时长控制播放节奏
                frameIndex++;

                // Example: 21 ms frames at frameIndex 10 with 200 ms elapsed sleep 10 ms; waits of
                // 5 ms or less are skipped.
                if (frameDurationMs * frameIndex > System.currentTimeMillis() - beginTime) {
                    long timetosleep = frameDurationMs * frameIndex - (System.currentTimeMillis() - beginTime);
                    if (timetosleep > 5) {
                        Log.d("KNetAudioPlayer", "audio play should wait time : " + timetosleep);
                        try {
                            Thread.sleep(timetosleep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // update play time stamp
                Callback cb = callback;
                if (cb != null) {
                    cb.onPlayPosition(currentAudioTimeStamp);
                }

            }

            // Track and decoders are freed here on the loop thread once running is false.
            if (track != null) {
                track.stop();
                track.release();
                track = null;
            }

            OpusDecoderJNI.destroy(dHandle);
            OpusDecoderJNI.destroy(dHandleHostVoice);
        }
    };
    private Thread playThread;

    public void start(Callback callback) {

        // running is set before the thread starts so its loop runs.
        paused = false;
        stalled = false;
        this.callback = callback;
        this.playThread = new Thread(playLoop);
        this.running = true;
        this.playThread.start();
    }

    public void stop() {
        running = false;
        // Each pass copies callback to a local first, so a report already under way may still
        // complete.
        this.callback = null;
        try {
            playThread.join(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
