/*
 * Decodes an MP4 on a background thread into a small queue of ARGB bitmaps and hands them out by
 * playback time, with optional looping and time-based seeking. release() starts the decode thread,
 * which opens an Mp4YuvExtractor, converts each I420 frame with yuv.i420toargbint into a pooled
 * Bitmap and queues it with its timestamp until prepare() sets stopped. getFrame() drains the
 * queue up to a requested time and recycles the frames it skips. seekTo() records a target in
 * seekTimeMs, and the decode loop uses it to drop, thin out or accept frames. The thread and its
 * callers share frameQueue, seekTimeMs, stopped, finished and the decoder, and seekTimeMs is
 * written and cleared under seekLock.
 */
package com.quavovo.hsing.media.frame;

import JNI.pack.yuv;

import android.graphics.Bitmap;

import com.quavovo.hsing.video.render.callback.FrameSource;
import com.quavovo.hsing.utils.LogUtil;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import media.codec.Mp4YuvExtractor;

public final class FrameCacheReader implements FrameSource {

    // configs
    private final String videoPath;
    /**
     * When false, reaching end of stream with no pending seek rewinds the decoder and ends the
     * decode thread; when true the thread rewinds and keeps decoding.
     */
    private final boolean repeat;
    /**
     * Queue cap, fixed to 8 by the constructor; while frameQueue holds this many frames the decode
     * thread sleeps 5 ms at a time.
     */
    private final int maxQueueSize;
    /**
     * When true, getFrame() does not wait for the first decoded frame and may return null at once.
     */
    private final boolean fastSeek;

    // decoder instance
    private Mp4YuvExtractor decoder;
    /**
     * Frames in decode order, filled by the decode thread and drained by getFrame(), pollFrame()
     * and clearQueue(); the head's timestamp is what getDuration() reports.
     */
    private final Queue<Frame> frameQueue;
    private Thread thread;
    /**
     * Set by prepare() to end the decode loop, and cleared by release() before a thread is
     * started.
     */
    private volatile boolean stopped;
    /**
     * Guards the write in seekTo() and the compare-and-clear in the decode loop, so a target set
     * between that check and the reset is not lost.
     */
    private final Object seekLock = new Object();
    /**
     * Pending seek target in ms, already wrapped by durationMs; -1 means none. While it is 0 or
     * more, the decode loop filters frames against it, and end of stream rewinds instead of
     * stopping.
     */
    private volatile long seekTimeMs;
    /**
     * Stream length, taken from the decoder when a thread creates one; it is 0 until then, which
     * turns off the modulo wrapping in getFrame() and seekTo().
     */
    private long durationMs;
    /**
     * Set when the decode loop exits; while it is true and a thread object exists, release()
     * starts no new thread until seekTo() clears it.
     */
    private boolean finished;

    public FrameCacheReader(String videoPath, boolean repeat, boolean fastSeek) {
        super();

        this.videoPath = videoPath;
        this.repeat = repeat;
        this.maxQueueSize = 8;
        this.fastSeek = fastSeek;
        this.frameQueue = new ConcurrentLinkedQueue<>();
        this.seekTimeMs = -1;
    }

    /**
     * Drains the queue and returns each bitmap to BitmapPool; used on stop, on seek, and when a
     * newly created decoder is seeked.
     */
    private void clearQueue() {
        Frame frame;
        while ((frame = frameQueue.poll()) != null) {
            BitmapPool.Companion.recycle(frame.getBitmap());
        }
    }

    @Override
    public void prepare() {
        // The flag ends the decode loop, then the join waits at most 200 ms, so a slow thread may
        // still be finishing a frame and releasing its decoder after this returns.
        stopped = true;
        try {
            if (thread != null) {
                thread.join(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropping the reference lets the next release() start a fresh thread whatever finished
        // says.
        thread = null;
        clearQueue();
        if (seekTimeMs >= 0) {
            LogUtil.logVerbose(FrameCacheReader.class.getName(), "free " + videoPath + ", seekTime: " + seekTimeMs);
        }
        // Forgets any pending seek, so the next thread neither seeks its new decoder nor filters
        // frames.
        seekTimeMs = -1;
    }

    @Override
    public void release() {
        stopped = false;
            // A thread is started when none exists, or when the last one is no longer alive and
            // never reached the end of its loop (finished still false); a thread that ended at end
            // of stream is replaced only after seekTo() clears finished or prepare() drops the
            // reference.
            if (thread == null || (!finished && !thread.isAlive())) {
                thread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // Locking the reader makes a new thread wait until an older one, which may
                        // outlive prepare()'s 200 ms join, has left this block and released its
                        // decoder.
                        synchronized (FrameCacheReader.this) {
                            // A decoder is created only when none is held, that is on first run or
                            // after a previous thread released it; only then is a pending seek
                            // applied to the decoder itself, with queued frames discarded.
                            if (getDecoder() == null) {
                                setDecoder(new Mp4YuvExtractor(getVideoPath(FrameCacheReader.this)));
                                FrameCacheReader.this.setDurationMs(getDecoder().durationMs);
                                if (getSeekTimeMs() >= 0) {
                                    Mp4YuvExtractor seekDecoder = getDecoder();
                                    if (seekDecoder != null) {
                                        seekDecoder.seekTo(getSeekTimeMs());
                                    }
                                    clearFrames(FrameCacheReader.this);
                                }
                            }
                            // The int buffer holds one ARGB frame and is reused for every
                            // conversion; the one-element array receives each frame's timestamp in
                            // µs.
                            int decodeWidth = getDecoder().width;
                            int decodeHeight = getDecoder().height;
                            int[] cache = new int[decodeWidth * decodeHeight];
                            long[] outTimeUs = new long[1];
                            // adaptive skipping while seeking: frames before the target are shown one per step,
                            // with the step shrinking down to 1
                            List steps = CollectionsKt.listOf(new Integer[]{64, 32, 16, 8, 4, 2, 1});
                            // First step as an example: the first early frame is queued and
                            // skipCount drops to 63. The next 62 frames are dropped while it
                            // counts down to 1, and the one after that is also dropped and moves
                            // to step 32, so 63 frames pass between shown frames before the gap
                            // halves.
                            int skipCount = ((Number) steps.get(0)).intValue();

                            LogUtil.logVerbose(FrameCacheReader.class.getName(), "starting thread for " + FrameCacheReader.getVideoPath(FrameCacheReader.this) + ", seekTime: " + FrameCacheReader.this.getSeekTimeMs());
                            int stepIndex = 0;
                            // Each pass decodes at most one frame, and only while the queue is
                            // below maxQueueSize; any exception is printed and the loop goes on.
                            while (!stopped) {
                                try {
                                    if (getFrameQueue().size() < FrameCacheReader.this.getMaxQueueSize()) {
                                        Mp4YuvExtractor decoder = FrameCacheReader.this.getDecoder();
                                        byte[] result = decoder != null ? decoder.decodeFrame(outTimeUs) : null;
                                        // A null result means end of stream. Without repeat and
                                        // with no pending seek, the decoder rewinds and the thread
                                        // ends. Otherwise it rewinds and keeps decoding.
                                        if (result == null) {
                                            if (!FrameCacheReader.isRepeat(FrameCacheReader.this) && FrameCacheReader.this.getSeekTimeMs() < 0) {
                                                Mp4YuvExtractor current = FrameCacheReader.this.getDecoder();
                                                if (current != null) {
                                                    current.rewind();
                                                }
                                                // Breaking out sets finished and releases the
                                                // decoder below.
                                                break;
                                            }
                                            // A running thread's decoder is never seeked, so a
                                            // backward seek works through this branch: frames past
                                            // the target are dropped until the stream wraps, and
                                            // decoding then reaches the target from the start.
                                            Mp4YuvExtractor current = FrameCacheReader.this.getDecoder();
                                            if (current != null) {
                                                current.rewind();
                                            }
                                            continue;
                                        }
                                        // Seek filtering in ms with a ±100 ms window. Example with
                                        // seekTimeMs=5000: a frame at 5150 is dropped, one at 4950
                                        // is accepted and clears the seek, and one at 3000 goes
                                        // through the step thinning below.
                                        if (seekTimeMs >= 0) {
                                            if (outTimeUs[0] / 1000 >= FrameCacheReader.this.getSeekTimeMs() - 100) {
                                                if (outTimeUs[0] / 1000 > FrameCacheReader.this.getSeekTimeMs() + 100) {
                                                    LogUtil.logVerbose(FrameCacheReader.class.getName(), "decoded frame after seek 1, frameTime=" + outTimeUs[0] / 1000 + ", seekTime=" + FrameCacheReader.this.getSeekTimeMs());
                                                    continue;
                                                }
                                                // The target is rechecked under the lock against the
                                                // current seekTimeMs; if seekTo() moved it in the
                                                // meantime, the new target stays pending while this
                                                // frame is still queued.
                                                synchronized (seekLock) {
                                                    if (Math.abs(outTimeUs[0] / 1000 - seekTimeMs) <= 100) {
                                                        seekTimeMs = -1;
                                                    }
                                                }
                                                // Reaching the window restarts the thinning at step
                                                // 64 for the next seek.
                                                skipCount = ((Number) steps.get(0)).intValue();
                                                stepIndex = 0;
                                                LogUtil.logVerbose(FrameCacheReader.class.getName(), "decoded frame after seek 2, frameTime=" + outTimeUs[0] / 1000 + ", seekTime=" + FrameCacheReader.this.getSeekTimeMs());
                                            } else {
                                                if (stepIndex < steps.size()) {
                                                    int remaining = skipCount - 1;
                                                    if (skipCount != ((Number) steps.get(stepIndex)).intValue()) {
                                                        if (remaining == 0) {
                                                            stepIndex++;
                                                            if (stepIndex < steps.size()) {
                                                                skipCount = ((Number) steps.get(stepIndex)).intValue();
                                                                continue;
                                                            }
                                                        }
                                                        skipCount = remaining;
                                                        continue;
                                                    }
                                                    // The first frame at each step size falls through
                                                    // here and is queued.
                                                    skipCount = remaining;
                                                }
                                                LogUtil.logVerbose(FrameCacheReader.class.getName(), "decoded frame after seek 0, frameTime=" + outTimeUs[0] / 1000 + ", seekTime=" + FrameCacheReader.this.getSeekTimeMs());
                                            }
                                        }
                                        // Converts into the shared int buffer; the bitmap is then
                                        // written with its own width and height, so this relies on
                                        // the pool returning a bitmap of the decoded size.
                                        yuv.i420toargbint(result, cache, decodeWidth, decodeHeight);
                                        Bitmap frame = BitmapPool.Companion.obtain(decodeWidth, decodeHeight);
                                        // With no bitmap from the pool the frame is dropped,
                                        // though the decoder has already moved past it.
                                        if(frame!=null) {
                                            int width = frame.getWidth();
                                            int height = frame.getHeight();
                                            frame.setPixels(cache, 0, width, 0, 0, frame.getWidth(), height);
                                            Queue<Frame> frameQueue = FrameCacheReader.this.getFrameQueue();
                                            Frame f = new Frame();
                                            f.setBitmap(frame);
                                            f.setTimeUs(outTimeUs[0]);
                                            Unit unit = Unit.INSTANCE;
                                            frameQueue.offer(f);
                                        }
                                    } else {
                                        // sleep
                                        try {
                                            // Backs off while the consumer has not drained the
                                            // queue.
                                            Thread.sleep(5);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached on stop or at end of stream; the decoder is released and
                            // nulled, so a later thread opens a new one and applies any pending
                            // seek to it.
                            FrameCacheReader.this.setFinished(true);
                            Mp4YuvExtractor decoder = FrameCacheReader.this.getDecoder();
                            if (decoder != null) {
                                decoder.release();
                            }
                            FrameCacheReader.this.setDecoder(null);
                            Unit done = Unit.INSTANCE;
                        }
                    }
                });
                thread.start();
            }
    }

    /**
     * Static accessors that let the decode Runnable reach private state; they add no logic.
     */
    public static final void clearFrames(FrameCacheReader reader) {
        reader.clearQueue();
    }

    public static final boolean isRepeat(FrameCacheReader reader) {
        return reader.repeat;
    }

    public static final String getVideoPath(FrameCacheReader reader) {
        return reader.videoPath;
    }

    @Override
    public long getDuration() {
        // Reports the timestamp in ms of the oldest queued frame, which is the next frame
        // getFrame() would hand out, or -1 when the queue is empty.
        Frame lastFrame = frameQueue.peek();
        if (lastFrame != null) {
            return lastFrame.getTimeUs() / 1000;
        }
        return -1;
    }

    @Override
    public void advanceTo(long time) {
        // After FrameSource's default seekFrames, release() makes sure a decode thread runs; after
        // end of stream with no seek, finished keeps a new one from starting.
        FrameSource.FrameSourceDefaults.seekFrames(this, time);
        release();
    }

    @Override
    public Bitmap getFrame(long timeMs) {
        long t = getDuration();

        // Unless fastSeek is set, blocks in 10 ms steps until a frame is queued or the decode
        // thread has finished; an interrupt is rethrown unchecked.
        while (!fastSeek) {
            if (!(!finished && t == -1)) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
            t = getDuration();
        }
        // Requested times wrap into one loop of the video; with durationMs=3000, a request for
        // 3050 becomes 50.
        if (durationMs != 0) {
            timeMs = timeMs % durationMs;
        }

        if (t != -1) {
            if (t <= timeMs) {
                // Wrap guard: the head is near the start (under 100 ms) while the caller is within
                // 100 ms of the end of a clip longer than 900 ms, and no seek is pending. The head
                // then belongs to the next loop, so it is kept and null is returned.
                if (t < 100 && durationMs - timeMs < 100 && durationMs > 900 && seekTimeMs == -1) {
                    return null;
                } else {
                    // Takes the head, then keeps replacing it while the next head is more than 20
                    // ms before the target, recycling each skipped bitmap. Example for target 500
                    // with heads 400, 440, 480: 400 is taken, 440 replaces it and 400 is recycled,
                    // and 480 ends the loop because it is not below 480, so 440 is returned.
                    Bitmap f = pollFrame();
                    t = getDuration();
                    while (t != -1 && t < timeMs - 20) {
                        // The same wrap guard mid-drain: the frame taken so far is returned, and
                        // the next-loop frames stay queued.
                        if (t < 100 && durationMs - timeMs < 100 && durationMs > 900 && seekTimeMs == -1) {
                            return f;
                        }
                        if (f != null) {
                            BitmapPool.Companion.recycle(f);
                        }
                        f = pollFrame();
                        t = getDuration();
                    }
                    // The returned bitmap has left the queue, so clearQueue() will not recycle it.
                    return f;
                }

            } else if (durationMs - t < 100 && timeMs < 100) {
                // The head is later than the target. It is consumed only when it lies within 100
                // ms of the end while the caller has wrapped to under 100 ms, which lets the queue
                // catch up to the loop point; otherwise null means wait.
                Bitmap f = pollFrame();
                t = getDuration();
                return f;
            }
        }
        return null;
    }

    @Override
    public void seekTo(long timeMs) {
        // After FrameSource's default skipFrames, the target is wrapped as in getFrame(), and a
        // target within 100 ms of the queued head is ignored.
        FrameSource.FrameSourceDefaults.skipFrames(this, timeMs);
        if (durationMs != 0) {
            timeMs = timeMs % durationMs;
        }
        if (getDuration() != -1 && Math.abs(timeMs - getDuration()) < 100) {
            return;
        }
        LogUtil.logVerbose(FrameCacheReader.class.getName(), "seekTo for " + videoPath + ", time: " + timeMs);
        // A running thread is not re-seeked; it filters frames against the new target. Clearing
        // finished lets release() replace a thread that ended at end of stream, and emptying the
        // queue removes frames from before the seek.
        synchronized (seekLock) {
            seekTimeMs = timeMs;
        }
        finished = false;
        release();
        clearQueue();
    }

    /**
     * Removes the head frame and returns its bitmap, or null when the queue is empty; the bitmap
     * is not recycled here.
     */
    public Bitmap pollFrame() {
        Frame frame = frameQueue.poll();
        return frame != null ? frame.getBitmap() : null;
    }

    public final int getMaxQueueSize() {
        return maxQueueSize;
    }

    public final Mp4YuvExtractor getDecoder() {
        return decoder;
    }

    public final Queue<Frame> getFrameQueue() {
        return frameQueue;
    }

    public final long getSeekTimeMs() {
        return seekTimeMs;
    }

    public final long getDurationMs() {
        return durationMs;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setDecoder(Mp4YuvExtractor mp4YuvExtractor) {
        decoder = mp4YuvExtractor;
    }

    public final void setSeekTimeMs(long seekTimeMs) {
        this.seekTimeMs = seekTimeMs;
    }

    public final void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Queue entry pairing a pooled bitmap with its decode timestamp in µs; getDuration() divides
     * that timestamp by 1000.
     */
    public static final class Frame {
        private Bitmap bitmap;
        private long timeUs;

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public final long getTimeUs() {
            return timeUs;
        }

        public final void setTimeUs(long timeUs) {
            this.timeUs = timeUs;
        }
    }
}
