/*
 * Captures 44.1 kHz mono 16-bit microphone audio into a shared RingBuffer, either from the native
 * SLESRecorder, which delivers data to recordCallback, or from an AudioRecord read loop in run().
 * prepare must come first: it stores the buffer and listener, sizes and creates the AudioRecord,
 * sets running and stores the record buffer size under kRecordBufSize for the player's delay
 * count. When the buffer lacks room, skip is called on it before each push.
 */
package app.audio.duet;

import JNI.pack.SLESRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.quavovo.hsing.model.SLESRecorderCallback;
import com.quavovo.hsing.utils.LogUtil;

import app.audio.decode.RingBuffer;

public class AudioRecorder extends Thread implements SLESRecorderCallback {
    private AudioRecord audioRecord = null;
    private int bufferSize = 0;
    protected volatile boolean running = false;
    protected int chunkSize = 0;

    /**
     * Bytes read from the AudioRecord, paused or not; reset by prepare and by run().
     */
    public static long recordedBytes;

    private boolean recording = false;
    /**
     * Samples per millisecond pushed by the AudioRecord loop, read by the player's error report.
     */
    public static int recordRate;

    private RingBuffer buffer = null;

    public interface RecordEndListener {
        void onEndOfStream();
    }

    public interface SettingsStore {
        Object getSetting(String key);

        void putSetting(String key, Object val);
    }

    private SettingsStore settings;
    private boolean useSlesRecorder;

    private RecordEndListener listener;

    public AudioRecorder(SettingsStore settings, boolean useSlesRec) {
        this.settings = settings;
        this.useSlesRecorder = useSlesRec;
    }

    private void startRecording() {
        if (!recording && audioRecord != null) {
            recording = true;

            audioRecord.startRecording();
        }
    }

    private void stopRecording() {
        if (recording && audioRecord != null) {
            recording = false;


            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                audioRecord.stop();

        }
    }

    /**
     * Stops the native recorder, then waits up to 2 s for run() to leave its loop; a thread still
     * alive is interrupted.
     */
    public void release() {
        running = false;
        paused = false;
        if (useSlesRecorder) {
            SLESRecorder.stop();
            SLESRecorder.shutdown();
        }
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isAlive()) {
            interrupt();
            LogUtil.logDebug("XRecoder", "call free, but thread is alive");
        }
    }

    public int prepare(RingBuffer buffer, RecordEndListener listener) {
        recordedBytes = 0;

        this.listener = listener;
        if ((bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)) < 0) {
            bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        }


        this.buffer = buffer;

        chunkSize = 1920;
        // An error from getMinBufferSize is negative, so it too is raised to 5 chunks, 9600 bytes.
        if (bufferSize <= chunkSize * 5)
            bufferSize = chunkSize * 5;

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        if (!useSlesRecorder) {
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Exception e) {
                return -1;
            }
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return -1;
            }
        }
        running = true;
        paused = false;
        // Read by AccompanyPlayer when it computes the recording delay.
        settings.putSetting("kRecordBufSize", bufferSize);
        return bufferSize;
    }

    private volatile boolean paused = false;

    public void pause() {
        paused = true;
    }

    public void resumeRecording() {
        paused = false;
    }

    @Override
    public void recordCallback(byte[] data) {
        // Data is dropped while paused or when empty.
        if (paused || data == null || data.length <= 0)
            return;
        if (buffer.getFreeSpace() <= data.length) {
            buffer.skip(data.length);
        }
        buffer.pushRange(data, 0, data.length);
    }

    @Override
    public void run() {

        // Without a successful prepare, the thread ends at once.
        if (!running) return;
        if (useSlesRecorder) {
            // On this path run() only starts the native recorder and returns; data arrives through
            // recordCallback.
            SLESRecorder.create(chunkSize, this);

            SLESRecorder.startRecord();
        } else {
            byte[] buffer = new byte[chunkSize];

            startRecording();
            long startTime = 0, t = 0;
            recordRate = 0;
            recordedBytes = 0;
            while (running) {

                int nSize = audioRecord.read(buffer, 0, chunkSize);
                if (nSize > 0) {
                    recordedBytes += nSize;
                    if (!paused) {
                        // t holds the time of the first unpaused read and startTime the bytes
                        // pushed after it, so recordRate is samples per ms.
                        if (t == 0) {
                            t = System.currentTimeMillis();
                        } else {
                            startTime += nSize;
                        }
                        if (this.buffer.getFreeSpace() <= chunkSize) {
                            this.buffer.skip(chunkSize);
                        }
                        this.buffer.pushRange(buffer, 0, nSize);
                    }
                    long re = System.currentTimeMillis() - t;
                    if (re == 0) recordRate = 0;
                    else recordRate = (int) (startTime / 2 / re);

                } else {

                    // A read of zero or an error code ends recording and tells the listener.
                    if (listener != null) {
                        listener.onEndOfStream();
                    }
                    break;
                }
            }

            // The AudioRecord is freed here, on the recording thread, not by release.
            stopRecording();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }

    }

}
