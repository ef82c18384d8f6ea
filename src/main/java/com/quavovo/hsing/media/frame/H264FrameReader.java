/*
 * Plays back a pre-split H.264 stream by feeding length-prefixed units from a frame file to a
 * native H264Decoder on a background thread. Each decoded I420 frame is converted to a pooled ARGB
 * Bitmap and queued with its timestamp. A time file supplies per-unit delays that advance
 * currentTimeMs, and an index file of 20-byte records lets seekTo() move the frame and time files
 * to a nearby position. release() starts the thread, getFrame() drains the queue up to a requested
 * time with wrapping at durationMs, and prepare() stops the thread and closes the files; the
 * seeking and decoding flags let seekTo() move the files only while the loop is idle.
 */
package com.quavovo.hsing.media.frame;

import JNI.pack.H264Decoder;
import JNI.pack.yuv;

import android.graphics.Bitmap;

import com.quavovo.hsing.video.render.callback.FrameSource;
import com.quavovo.hsing.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import media.codec.FileStreamReader;
import media.codec.MediaUtils;

public class H264FrameReader implements FrameSource {

    private int width;
    private int height;

    H264Decoder decoder;
    /**
     * Direct buffer handed to the decoder, sized width*height*4 like inputBytes; each pass refills
     * it from the whole of inputBytes, and the valid length is passed separately.
     */
    private ByteBuffer inputBuffer;
    private byte[] inputBytes;
    /**
     * Receives one decoded I420 frame (width*height*3/2 bytes), which is copied into yuvBytes for
     * conversion.
     */
    private ByteBuffer frameBuffer;
    private byte[] yuvBytes;
    /**
     * Each decode pass reads one 12-byte record from the time file; the int that
     * MediaUtils.readIntBE reads from it is the delay added to currentTimeMs.
     */
    private byte[] timestampBytes = new byte[12];
    /**
     * Holds one 8-byte big-endian long while an index record is read.
     */
    private byte[] seekBytes = new byte[8];
    /**
     * Total length in ms, from the video info file scaled by 1000; it is also the wrap period in
     * getFrame().
     */
    private int durationMs;

    /**
     * Stream position in ms of the unit about to be fed; its µs value stamps the queued frame, and
     * seekTo() resets it from the index.
     */
    private long currentTimeMs;

    int[] argbPixels;
    private Thread decodeThread;

    ConcurrentLinkedQueue<DecodedFrame> frameQueue = new ConcurrentLinkedQueue<>();

    static class DecodedFrame{
        Bitmap bitmap;
        Long timestamp;
    }

    /**
     * Opened in rw mode, which creates missing files; prepare() closes and nulls all three.
     */
    private RandomAccessFile frameStream;
    private RandomAccessFile timeStream;
    private RandomAccessFile indexStream;

    /**
     * seeking makes the decode loop idle. decoding is true while a pass is feeding or decoding, so
     * seekTo() can wait for that pass to end before moving the file pointers.
     */
    private volatile boolean seeking = false;
    private volatile boolean decoding = false;
    /**
     * Set by prepare() or by any exception in the decode loop, and ends the loop.
     */
    volatile boolean stopped = false;

    /**
     * Target from the last seekTo(); frames are decoded but not queued until currentTimeMs reaches
     * it, and the first queued frame resets it to -1.
     */
    private volatile long seekTargetMs = -1;

    /**
     * Set when a unit length read returns -1; from then on getFrame() does not wait for frames.
     */
    private boolean endOfStream;

    /**
     * When true, getFrame() never waits for the first frame.
     */
    private boolean keepCache;

    Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.logVerbose("VEVideoH264Helper", "start decode");
            byte[] indexBytes = new byte[4];

            while (!stopped) {
                try {
                    decoding = true;
                    // Throttle: with 8 queued frames or during a seek the pass does nothing and
                    // sleeps 5 ms, clearing decoding first so seekTo() is not held up.
                    if (seeking || frameQueue.size() >= 8) {
                        decoding = false;
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    int size;

                    // Each unit in the frame file is a 4-byte big-endian length followed by its
                    // bytes; if fewer than 4 bytes come back, inputSize stays 0 and an empty unit
                    // is fed.
                    size = frameStream.read(indexBytes);

                    //read data
                    int inputSize = 0;
                    if(size == indexBytes.length) {
                        inputSize = MediaUtils.readIntBE(indexBytes);
                        inputSize = frameStream.read(inputBytes, 0, inputSize);
                    }

                    //time stream
                    timeStream.read(timestampBytes);
                    long delayTS = MediaUtils.readIntBE(timestampBytes);

                    // The frame is stamped with the position before this unit's delay is added;
                    // currentTimeMs=40 gives 40000 µs.
                    long ts = currentTimeMs * 1000;
                    inputBuffer.clear();
                    inputBuffer.put(inputBytes);

                    // At position 0, two units are fed in one pass and both are stamped 0, while
                    // only one time record has been read.
                    if (currentTimeMs == 0) {
                        decoder.feedH264Data(inputBuffer, inputSize, 0);

                        size = frameStream.read(indexBytes);
                        if(size == indexBytes.length) {
                            int indexSize = MediaUtils.readIntBE(indexBytes);
                            int sr = frameStream.read(inputBytes, 0, indexSize);
                            inputBuffer.clear();
                            inputBuffer.put(inputBytes);
                            decoder.feedH264Data(inputBuffer, sr, ts);
                        }
                    } else {
                        decoder.feedH264Data(inputBuffer, inputSize, ts);
                    }

                    // size holds the last length read in this pass, so -1 here marks the end of
                    // the frame file.
                    if (size == -1) {
                        endOfStream = true;
                    }


                    //decode
                    frameBuffer.clear();
                    boolean isReady = decoder.isFrameReady();
                    long res2 = decoder.decodeFrameToDirectBuffer(frameBuffer);

                    LogUtil.logVerbose("VEVideoH264Helper", "res = " + res2 + " isReady=" + isReady);

                    // A frame is queued only when the decoder produced one and any seek target has
                    // been reached; frames decoded after a seek but before the target are
                    // discarded.
                    if (res2 != -1 && (seekTargetMs == -1 || currentTimeMs >= seekTargetMs)) {
                        //add to queue
                        frameBuffer.rewind();
                        frameBuffer.get(yuvBytes);
                        yuv.i420toargbint(yuvBytes, argbPixels, width, height);

                        // With no bitmap from the pool the frame is dropped, and the seek target
                        // stays pending.
                        Bitmap bitmap = BitmapPool.Companion.obtain(width, height);
                        if(bitmap != null){
                            bitmap.setPixels(argbPixels,0, bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());
                            DecodedFrame frame = new DecodedFrame();
                            frame.bitmap = bitmap;
                            frame.timestamp = ts;
                            frameQueue.offer(frame);
                            seekTargetMs = -1;
                            LogUtil.logVerbose("VEVideoH264Helper", "offer");

                        }
                    }

                    // Advances the stream clock by this unit's delay from the time file.
                    currentTimeMs += delayTS;
                    decoding = false;
                } catch (Exception e) {
                    // Setting stopped ends the loop after any exception.
                    e.printStackTrace();
                    stopped = true;
                    decoding = false;
                }
            }
        }
    };

    /**
     * The file fields must be assigned before initDecoder(), which opens three of them and reads
     * the duration from the video file.
     */
    public H264FrameReader(int w, int h, File videoFile, File timeFile, File frameFile, File indexFile, boolean keepCache) {
        width = w;
        height = h;
        this.keepCache = keepCache;
        this.videoFile = videoFile;
        this.timeFile = timeFile;
        this.frameFile = frameFile;
        this.indexFile = indexFile;

        initDecoder();
    }

    private void initDecoder() {
        // Allocates buffers sized from width and height; any failure is only printed, which leaves
        // the later fields unset.
        try {
            decoder = new H264Decoder(0);

            inputBuffer = ByteBuffer.allocateDirect(width * height * 4);
            inputBytes = new byte[width * height * 4];

            frameBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);

            yuvBytes = new byte[width * height * 3 / 2];
            argbPixels = new int[width * height];


            try {
                indexStream = new RandomAccessFile(indexFile, "rw");
                timeStream = new RandomAccessFile(timeFile, "rw");
                frameStream = new RandomAccessFile(frameFile, "rw");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //init duration
            byte[] timeBytes = new byte[4];
            // The video info file starts with two big-endian ints; the first is read and ignored,
            // and the second becomes durationMs after scaling, so 12 gives 12000.
            // VideoMetadata.readInfoDuration reads the same int without scaling.
            FileStreamReader videoStream = new FileStreamReader(videoFile);
            videoStream.open();
            videoStream.read(timeBytes);
            MediaUtils.readIntBE(timeBytes);
            videoStream.read(timeBytes);

            durationMs = MediaUtils.readIntBE(timeBytes) * 1000;//duration,单位秒
            videoStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void prepare() {
        // Empties the queue, stops the loop, waits at most 200 ms, then closes the three files;
        // afterwards seekTo() returns early because indexStream is null.
        frameQueue.clear();
        stopped = true;
        try {
            if(decodeThread!=null)decodeThread.join(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        decodeThread = null;
        try {
            if (indexStream != null) {
                indexStream.close();
                indexStream = null;
            }
            if (frameStream != null) {
                frameStream.close();
                frameStream = null;
            }
            if (timeStream != null) {
                timeStream.close();
                timeStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Starts the decode thread only once; only prepare() nulls decodeThread.
        if (decodeThread == null) {
            decodeThread = new Thread(decodeRunnable);
            decodeThread.start();
        }
    }

    @Override
    public long getDuration() {
        // Timestamp in ms of the oldest queued frame, or -1 when the queue is empty.
        if (!frameQueue.isEmpty()) {
            DecodedFrame lastFrame = frameQueue.peek();
            return lastFrame.timestamp / 1000;
        }
        return -1;
    }

    @Override
    public void advanceTo(long time) {
        // Only makes sure the decode thread is running; the time argument is not used.
        release();
    }

    @Override
    public Bitmap getFrame(long ms) {

        long t = getDuration();
        // Waits in 10 ms steps for a first frame, unless keepCache is set, the loop has stopped or
        // the frame file has ended.
        while (!keepCache && !stopped && t == -1 && !endOfStream) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            t = getDuration();
        }
        if(durationMs != 0)ms = ms % durationMs;

        if (t != -1 && t <= ms) {
            Bitmap f = null;

            // Wrap guard with a 200 ms margin: a head near the start while the caller is near the
            // end is kept for the next loop. With durationMs=10000, ms=9900 and a head at 50
            // return null.
            if(t<200 && durationMs - ms<200){
                return f;
            }

            // Drains frames up to 20 ms before the target and returns the last one taken; each
            // skipped bitmap is replaced by the next.
            f = pollFrame();
            t = getDuration();

            while (t != -1 && t < ms - 20) {
                if(t<200 && durationMs - ms<200){
                    break;
                }
                f = pollFrame();
                t = getDuration();
            }

            return f;
        }else if(t != -1 && durationMs - t<200 && ms<200){

            // The head is ahead of the target; it is consumed only when it lies within 200 ms of
            // the end and the caller has wrapped to under 200 ms.
            Bitmap f = null;
            f = pollFrame();
            t = getDuration();
            return f;
        }
        return null;
    }

    @Override
    public void seekTo(long time) {
        LogUtil.logVerbose("VEVideoH264Helper", "seekTo " + time + ", frameTime: " + getDuration());
        //时间大于总时间
        if(time>durationMs) return;

        // Seeks are skipped when no index is open or when the queued head is already within 200 ms
        // of the target.
        if (indexStream == null) {
            return;
        }
        if (getDuration() != -1 && Math.abs(time - getDuration()) < 200) {
            return;
        }
        // The decode loop finishes any pass in progress, then idles at its next check until
        // seeking is cleared below.
        seeking = true;
        while (decoding) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Set before repositioning, so frames decoded from the index entry onward are held back
        // until currentTimeMs reaches time.
        seekTargetMs = time;

        try {
            long streamLen = 0;
            try {
                streamLen = indexStream.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Index records are 20 bytes, and the record is chosen in linear proportion of time to
            // durationMs. A 300-byte index has 15 records, so time=30000 of durationMs=60000 picks
            // record 7 at byte 140; with an empty index the count falls back to durationMs/1000/4.
            int indexCount = streamLen != 0 ? (int) (streamLen / 20) : durationMs / 1000 / 4;
            int seekIndex = (int) (time * indexCount / durationMs);
            // time equal to durationMs would give indexCount, so it is clamped to the last record.
            if (seekIndex >= indexCount && indexCount > 0) seekIndex = indexCount - 1;
            indexStream.seek(seekIndex * 20);
            indexStream.read(seekBytes);
            // Record layout: a long offset into the frame file, a long position in ms, and an int
            // offset into the time file; a negative offset leaves that file where it is.
            long p1 = MediaUtils.readLongBE(seekBytes);
            indexStream.read(seekBytes);
            long p2 = MediaUtils.readLongBE(seekBytes);
            byte[] intBytes = new byte[4];
            indexStream.read(intBytes);
            int p3 = MediaUtils.readIntBE(intBytes);

            currentTimeMs = p2;

            if (p1 >= 0) {
                frameStream.seek(p1);
            }

            if (p3 >= 0) {
                timeStream.seek(p3);
            }

            LogUtil.logVerbose("VEVideoH264Helper", "play seek  timeStamp :" + p2 + " ,input time : " + time + " ,video pos: " + p1 + " ,time pos : " + p3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Frames decoded before the seek are discarded, then the loop resumes from the new
        // positions.
        frameQueue.clear();
        seeking = false;
    }

    /**
     * Removes the head frame and returns its bitmap, or null when the queue is empty.
     */
    public Bitmap pollFrame() {
        if(!frameQueue.isEmpty()){
            DecodedFrame frame = frameQueue.poll();
            if(frame!=null)return frame.bitmap;
        }
        return null;
    }

    /**
     * Set in the constructor before initDecoder(); frameFile, timeFile and indexFile are opened
     * there, and videoFile is read only for the duration.
     */
    File videoFile;
    File timeFile;
    File frameFile;
    File indexFile;
}
