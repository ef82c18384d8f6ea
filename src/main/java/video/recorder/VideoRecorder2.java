/*
 * Writes the encoded video of a recording into temporary files under UrlConfig.rootDir. video.tmp
 * gets each encoded frame behind a 4-byte big-endian length, and the timestamp file gets a 12-byte
 * record per onTimestamp: a 4-byte frame interval then an 8-byte running time. keyframe.tmp gets
 * an entry per IDR frame linking its video offset to a timestamp read back from that file, and
 * videoinfo.tmp gets the frame count and duration when finishRecording runs. The constructor
 * registers the instance as the camera view's encode callback, and openFiles must run before
 * frames arrive. Pause and resume track the paused wall time, which is subtracted from the
 * duration.
 */
package video.recorder;

import android.util.Log;

import com.seu.magicfilter.widget.MagicCameraView;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;

import app.audio.decode.AudioSaveThread;
import media.codec.FileSink;
import media.codec.MediaUtils;
import video.encoder.EncodeBufCallback;

import java.io.File;
import java.io.RandomAccessFile;

public class VideoRecorder2 implements EncodeBufCallback {
    private MagicCameraView cameraView = null;

    private FileSink infoWriter = null;
    private FileSink videoWriter = null;
    private FileSink keyFrameWriter;

    /**
     * Set when a pause begins; isPausing is true while that pause is still open.
     */
    private long pauseStartTime;
    private boolean isPausing;
    private long recordStartTime;

    /**
     * 已写入的帧数
     */
    private long recordedFrames = 0;

    /**
     * Set by finishRecording as wall time since startRecording minus paused time.
     */
    private long durationMs = 0;

    private boolean shouldRecord = false;
    private boolean paused = false;

    /**
     * Sum of pauses already closed by resumeRecording.
     */
    private long totalPausedTime = 0;

    private RecorderListener listener = null;
    private boolean firstFrame = true;

    /**
     * Two handles on the same timestamp file: this one appends records, and videoFileReader reads
     * earlier ones back for key frames.
     */
    private RandomAccessFile videoFile = null;
    private RandomAccessFile videoFileReader = null;
    /**
     * Offset in video.tmp where the next frame's length prefix will start.
     */
    private long keyFramePosition = 0;
    private long timestampMs = 0;
    private byte[] timeBuf = new byte[8];
    /**
     * Zero means no timestamp has arrived yet.
     */
    private long lastTimestamp = 0;
    private byte[] frameHeaderBuf=new byte[4];
    private byte[] frameSizeBuf=new byte[4];
    private int encodedFrames=0;//编码帧数

    /**
     * camera must be non-null, because it is used at once to register this callback.
     */
    public VideoRecorder2(MagicCameraView camera,RecorderListener listener)
    {
        this.listener = listener;
        cameraView=camera;
        cameraView.setEncodeBufCB(this);
    }

    @Override
    public void onProgress(float progress) {
        if (listener != null)
            listener.onProgress(progress);
    }

    @Override
    public void onTimestamp(long timestamp) {
        timestamp=timestamp/1000;
        int frameInterval=0;
        if(lastTimestamp==0) {
            frameInterval = 60;
            lastTimestamp = timestamp;
        }else {
            frameInterval = (int) (timestamp-lastTimestamp);
            lastTimestamp=timestamp;
        }

        timestampMs += frameInterval;
        // The running time grows even when no file is open; write errors are printed and ignored.
        if (null != videoFile) {
            try {
                MediaUtils.writeIntBE(frameInterval, frameHeaderBuf);
                videoFile.write(frameHeaderBuf);
                MediaUtils.writeLongBE(timestampMs, timeBuf);
                videoFile.write(timeBuf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes both timestamp handles and the video and key-frame sinks; repeated calls find nulls
     * and do nothing, and the info sink is left to finishRecording.
     */
    public void releaseResources() {

        if (null != videoFile) {
            try {
                videoFile.close();
                videoFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != videoFileReader) {
            try {
                videoFileReader.close();
                videoFileReader = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (videoWriter != null) {
            // Closing under the writer's lock lets a frame already being written in onEncodedFrame
            // finish, and later frames see null and skip.
            synchronized (videoWriter) {
                if (videoWriter != null) {
                    videoWriter.close();
                    videoWriter = null;
                }
            }
        }
        // The same lock as the key-frame block in onEncodedFrame, so an entry is never half
        // written when the sink closes.
        synchronized (this) {
            if (keyFrameWriter != null) {
                keyFrameWriter.close();
                keyFrameWriter = null;
            }
        }
    }

    /**
     * Writes the frame count and whole seconds of duration, then closes the sink, so later calls
     * do nothing; e.g. 65000 ms since start with 5000 ms paused gives 60000 ms and 60 s.
     */
    public void finishRecording(boolean record) {
        if (infoWriter != null) {
            infoWriter.writeBytes(MediaUtils.intToBytesBE((int) recordedFrames));
            // Wall time since startRecording minus every pause, including one still open.
            long now = System.currentTimeMillis();
            durationMs = now - recordStartTime - totalPausedTime - (isPausing ? now - pauseStartTime : 0);
            infoWriter.writeBytes(MediaUtils.intToBytesBE((int) (durationMs / 1000d)));
            LogUtil.logVerbose("SoloFilterVideoRecorder",
                    "duration : " + durationMs + " , total frame : " + recordedFrames);
            infoWriter.close();
            infoWriter = null;
            if (record && (durationMs * 1.0f / encodedFrames) > 76) {
                ReportUtil.sendLog("player_push_data", "MV：录制时长：" + durationMs + " 录制帧数：" + encodedFrames+" 暂停时间："+totalPausedTime);
            }
        }
    }

    /**
     * Repeated pauses keep the first pause start, so one open pause is counted once.
     */
    public void pauseRecording(){
        if(null!=cameraView){
            cameraView.k();
        }

        if (!paused)
        {
            paused =true;
            pauseStartTime = System.currentTimeMillis();
            isPausing = true;
        }
    }
    /**
     * Adds the open pause: paused at 10000 and resumed at 12500 adds 2500 ms.
     */
    public void resumeRecording(){
        if (isPausing)
        {
            totalPausedTime += System.currentTimeMillis() - pauseStartTime;
            isPausing = false;
        }

        if(cameraView!=null)
            cameraView.o();

        if (paused)
        {
            paused = false;
        }
    }

    @Override
    public void onFrame() {
        encodedFrames++;
    }
    /**
     * Fails once stopRecording has cleared cameraView.
     */
    public void startRecording(){
        recordStartTime = System.currentTimeMillis();
        shouldRecord=true;
        cameraView.n("RECORDING_START");
        LogUtil.logVerbose("SoloFilterVideoRecorder","setAudioReady , mShouldRecord = "+shouldRecord +" , has record audio len : "+ AudioSaveThread.bytesWritten);
    }

    /**
     * Counters reset here, and the old timestamp file is deleted so records start at offset 0,
     * which the key-frame lookup relies on; if opening fails the handles stay null and no records
     * are written.
     */
    public void openFiles() {
        // 时长和有效帧数统计
        encodedFrames=0;
        recordedFrames = 0;
        firstFrame=true;

        File infoFile = new File(UrlConfig.rootDir);
        if(!infoFile.exists()){
            infoFile.mkdirs();
        }

        infoWriter = new FileSink(infoFile, "videoinfo.tmp");
        infoWriter.open();

        //写时间戳文件
        try {
            File timePtsTmpFile = new File(UrlConfig.timePtsTmpPath);
            if(timePtsTmpFile.exists()){
                timePtsTmpFile.delete();
            }
            videoFile = new RandomAccessFile(UrlConfig.timePtsTmpPath, "rw");
            videoFileReader = new RandomAccessFile(UrlConfig.timePtsTmpPath, "r");
        } catch (Exception e) {
            e.printStackTrace();
        }

        keyFrameWriter = new FileSink(infoFile, "keyframe.tmp");
        keyFrameWriter.open();

        videoWriter = new FileSink(infoFile, "video.tmp");
        videoWriter.open();

        LogUtil.logVerbose("SoloFilterVideoRecorder","start , mShouldRecord = "+shouldRecord);

    }



    @Override
    public void onEncodedFrame(byte[] frame, int len, boolean keyFrame) {
        // begin to write encoded frame
        if (len <= 0) {
            return;
        }

        if (firstFrame) {
            firstFrame = false;
            if(listener!=null)
                listener.onFirstFrame();
        }

        // IDR帧：记录其在视频文件中的偏移、时间戳及在时间戳文件中的偏移（每条记录12字节）
        synchronized (this) {
            // For an IDR frame the entry is the 8-byte video offset, the 8-byte time of record
            // recordedFrames and the 4-byte record offset: with recordedFrames 10, pos is 120 and
            // bytes 124 to 131 are read.
            if (keyFrameWriter != null && (frame[4] & 0x1f) == 0x05) {
                long pos = 12L * recordedFrames;
                MediaUtils.writeLongBE(keyFramePosition, timeBuf);
                keyFrameWriter.writeBytes(timeBuf);
                try {
                    videoFileReader.seek(4 + pos);
                    videoFileReader.read(timeBuf);
                    videoFileReader.seek(videoFile.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                keyFrameWriter.writeBytes(timeBuf);
                keyFrameWriter.writeBytes(MediaUtils.intToBytesBE((int) pos));
                Log.d("SoloFilterVideoRecorder", "play seek ，mKeyFramePos :"+keyFramePosition+" ，mKeyFrameStamp ： "+timestampMs);
            }
        }

        // A local copy gives a non-null lock even if releaseResources clears the field meanwhile;
        // the field is checked again under the lock.
        FileSink writer = videoWriter;
        if (writer != null) {
            synchronized (writer) {
                if (videoWriter != null) {
                    MediaUtils.writeIntBE(len, frameSizeBuf);
                    videoWriter.writeBytes(frameSizeBuf);
                    videoWriter.writeRange(frame, 0, len);
                }
            }
        }

        // Counts the 4-byte length prefix: frames of 100 and 50 bytes put the next offset at 104,
        // then 158.
        keyFramePosition += len + 4;

        // Frames whose header byte is 0x67 or 0x27 are written and move the offset, but are left
        // out of the frame count and of the record index.
        if (frame[4] != 0x67 && frame[4] != 0x27) {
            recordedFrames++;
        }
    }

    /**
     * Sends the stop event to the camera view, then drops the reference so later pause and resume
     * skip camera calls; only an immediate stop closes the files.
     */
    public void stopRecording(boolean immediate) {
        shouldRecord=false;
        LogUtil.logVerbose("SoloFilterVideoRecorder","stop , mShouldRecord = "+shouldRecord);
        if(null!=cameraView)
        {
            if(immediate)
                cameraView.n("RECORDING_STOP_IMMEDIATE");
            else
                cameraView.n("RECORDING_STOP");

            cameraView=null;
        }

        if(immediate) {
            releaseResources();
        }
    }

    @Override
    public void onStop() {

        if (listener != null) {
            listener.onStopped();
        }
    }

    /**
     * SoloRecorder implements these to pass the events on to its own callback.
     */
    public interface RecorderListener {
        public void onFirstFrame();
        public void onProgress(float progress);
        public void onStopped();
    }
}
