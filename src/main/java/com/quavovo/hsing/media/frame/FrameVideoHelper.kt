/*
 * Plays a folder of image files as a timed frame sequence. The constructor collects the image
 * files, sorts them by name and derives one frame's duration from fps. A background thread decodes
 * the files ahead through Glide into a small queue of timestamped frames, and getFrame drains that
 * queue up to the requested playback time. release() starts that thread and prepare() stops it;
 * advanceTo and seekTo move decodeIndex before calling release(). With caching off, getFrame
 * decodes the file for the requested time on the calling thread instead.
 */
package com.quavovo.hsing.media.frame

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.video.render.callback.FrameSource
import java.io.File
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * When looping is false, the decode thread stops after handling the last file.
 */
class FrameVideoHelper(private val frameResPath: String,
                       fps: Int, private val looping: Boolean,
                       private val frameCacheEnabled: Boolean = true) : FrameSource {
    /**
     * The decode thread only decodes while the queue holds fewer than this, so at most four
     * decoded frames wait at once.
     */
    private val maxBufferedFrames = 4
    /**
     * Replaced in init by 1000 / fps, e.g. 40 ms at 25 fps.
     */
    private var mFrameDurationMs: Long = 40
    /**
     * Stays 0 when the folder holds no image files, which turns off the wrapping of times in
     * getFrame and seekTo.
     */
    private var totalDurationMs: Long = 0
    @Volatile
    private var decodeThread: Thread? = null
    /**
     * Concurrent queue because the decode thread offers while callers poll and clear.
     */
    private val frameQueue: Queue<Frame> = ConcurrentLinkedQueue()
    @Volatile
    private var decodeIndex = 0
    private val frameFiles = ArrayList<File>()
    @Volatile
    private var isStopped = false
    /**
     * Lets advanceTo set the start index only on its first call.
     */
    private var initialized = false
    /**
     * -1 when no seek is pending, otherwise the wrapped target time in ms the decode thread must
     * reach before queueing again.
     */
    @Volatile
    private var seekTimeMs = -1L

    /**
     * Example: fps 25 and 10 image files give 40 ms frames and a 400 ms total; a null listing
     * counts as empty.
     */
    init {
        mFrameDurationMs = (1000 / fps).toLong()

        val folder = File(frameResPath)
        if (folder.exists() && folder.isDirectory) {
            val files = (folder.listFiles() ?: emptyArray()).filter { it.isFile && FrameFileUtils.isImageFile(it.absolutePath) }.toTypedArray()
            if (files.isNotEmpty()) {
                if (files.size > 1) {
                    files.sortWith(FrameNameComparator())
                }
                frameFiles.clear()
                frameFiles.addAll(files)
                totalDurationMs = mFrameDurationMs * frameFiles.size
            }
        }
    }

    /**
     * The 200 ms join can time out while a Glide load blocks; dropping the reference then makes
     * that thread discard its bitmap at its identity check.
     */
    override fun prepare() {
        frameQueue.clear()
        isStopped = true
        try {
            decodeThread?.join(200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        decodeThread = null
        seekTimeMs = -1L
    }

    /**
     * Starts the decode thread. It does nothing if a live decode thread exists, caching is off, or
     * there are no files.
     */
    override fun release() {
        isStopped = false
        if (frameCacheEnabled && decodeThread?.isAlive != true && frameFiles.isNotEmpty()) {
            decodeThread = Thread(Runnable {
                // Clears frames queued by an earlier thread before this one starts filling.
                frameQueue.clear()
                while (!isStopped && decodeThread === Thread.currentThread()) {
                    if (frameQueue.size < maxBufferedFrames) {
                        LogUtil.logVerbose(javaClass.name, "frame video helper: decoding curDecodeIndex=$decodeIndex, seekTime=$seekTimeMs")
                        // Taken before the load, since seekTo may change decodeIndex meanwhile;
                        // index 5 at 40 ms gives 200 ms.
                        val timestampMs = decodeIndex * mFrameDurationMs
                        val bitmap = try {
                            // Blocking load with the disk cache off; a failure yields null and
                            // that index is skipped without queueing.
                            Glide.with(HSingApplication.getInstance())
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .load(frameFiles[decodeIndex]).submit().get()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.logDebug("FrameVideoHelper", "error $e curDecodeIndex=$decodeIndex")
                            null
                        }
                        // A thread retired during the load drops its result here.
                        if (decodeThread !== Thread.currentThread()) {
                            break
                        }
                        if (bitmap != null) {
                            if (seekTimeMs >= 0) {
                                // After a seek to 1000 ms, only frames stamped 900 to 1100 ms are
                                // accepted, or within one frame duration when that is longer.
                                val tolerance = maxOf(100L, mFrameDurationMs)
                                if (timestampMs < (seekTimeMs - tolerance) || timestampMs > seekTimeMs + tolerance) {
                                    // frame is not near the seek time: decode the seek time's frame next
                                    if (mFrameDurationMs != 0L) {
                                        // Example: 40 ms frames, 30 files, seek 1000 ms gives
                                        // index 25 % 30 = 25.
                                        decodeIndex = (seekTimeMs / mFrameDurationMs).toInt() % frameFiles.size
                                    }
                                    // Skips the stop check and the increment, so the next pass
                                    // decodes the index just set.
                                    continue
                                }
                                // The first frame near the target ends the seek, dropping anything
                                // queued during it.
                                frameQueue.clear()
                                seekTimeMs = -1
                            }
                            val frame = Frame().apply {
                                this.bitmap = bitmap
                                this.timestampUs = timestampMs * 1000
                            }
                            frameQueue.offer(frame)
                        }
                        // The index still wraps to 0 below, so a later release() resumes from the
                        // first file.
                        if (!looping && decodeIndex == frameFiles.size - 1) {
                            isStopped = true
                        }
                        if (frameFiles.size != 0) {
                            decodeIndex = (decodeIndex + 1) % frameFiles.size
                        }
                    } else {
                        // Queue full: check again every 10 ms until the consumer takes frames.
                        Thread.sleep(10)
                    }
                }
            }, "decodeFrameRes")
            decodeThread!!.start()
        }
    }

    /**
     * Returns the head frame's time in ms, converted from microseconds, or -1 when the queue is
     * empty.
     */
    override fun getDuration(): Long {
        val head = frameQueue.peek()
        return if (head != null) head.timestampUs / 1000 else -1
    }

    override fun advanceTo(time: Long) {
        if (!initialized) {
            if (mFrameDurationMs != 0L && frameFiles.size != 0) {
                // Example: 130 ms at 40 ms frames starts decoding at index 3.
                decodeIndex = (time / mFrameDurationMs).toInt() % frameFiles.size
            }
            initialized = true
        }
        release()
    }

    /**
     * Returns null when no queued frame is due yet; a time of 450 ms on a 400 ms sequence is
     * treated as 50 ms.
     */
    override fun getFrame(time: Long): Bitmap? {
        var timestamp = time
        var bitmap: Bitmap? = null
        var headTime = getDuration()

        if (totalDurationMs != 0L) {
            timestamp %= totalDurationMs
        }
        if (frameCacheEnabled) {
            if (headTime != -1L) {
                if (headTime <= timestamp) { // 正常或者是seek跳跳或者超出
                    // Head near the start while the request is within 100 ms of the end, with no
                    // seek pending: the queue has already wrapped into the next loop, so nothing
                    // is taken.
                    if ((headTime < 100 && totalDurationMs - timestamp < 100 && totalDurationMs > 900)
                        && seekTimeMs == -1L) {
                        // just seek pass do nothing
                    } else {
                        // interval check, get last frame's bitmap
                        bitmap = pollFrameBitmap()
                        headTime = getDuration()
                        // Drops frames more than 20 ms behind the request, keeping the latest;
                        // with head 80 and request 200 at 40 ms frames it polls 80, 120 and 160,
                        // then stops at 200.
                        while (headTime != -1L && headTime < timestamp - 20) {
                            if (headTime < 100 && totalDurationMs - timestamp < 100 && totalDurationMs > 900 && seekTimeMs == -1L) {
                                break
                            } else {
                                bitmap = pollFrameBitmap()
                                headTime = getDuration()
                            }
                        }
                    }
                } else {
                    // Head ahead of the request is taken only when the request has wrapped past
                    // the end while the queue still holds end frames.
                    if ((totalDurationMs - headTime < 100) && timestamp < 100) {
                        // loop check
                        bitmap = pollFrameBitmap()
                        headTime = getDuration()
                    }
                }
            }
        } else {
            // Uncached path: decodes directly on the caller's thread; load errors are printed and
            // null returned.
            decodeIndex = (timestamp / mFrameDurationMs).toInt()
            try {
                bitmap = Glide.with(HSingApplication.getInstance()).asBitmap()
                .load(frameFiles[decodeIndex]).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    /**
     * Removes the head frame and hands its bitmap to the caller; null on an empty queue.
     */
    fun pollFrameBitmap(): Bitmap? {
        val oldFrame = frameQueue.poll()
        return oldFrame?.bitmap
    }

    override fun seekTo(time: Long) {
        LogUtil.logVerbose(FrameVideoHelper::class.java.name, "seekTo: time=$time");
        var timestamp = time
        // do seek
        if (totalDurationMs != 0L) {
            timestamp %= totalDurationMs
        }
        seekTimeMs = timestamp
        if (mFrameDurationMs != 0L && frameFiles.size != 0) {
            // Example: 400 ms total and 40 ms frames; seeking 1050 ms wraps to 250 and gives index
            // 6.
            decodeIndex = (timestamp / mFrameDurationMs).toInt() % frameFiles.size
        }
        // Buffered frames predate the seek. release() only restarts decoding when no decode
        // thread is alive.
        frameQueue.clear()
        release()
    }

    private class FrameNameComparator : Comparator<File> {
        override fun compare(filePath1: File, filePath2: File): Int {
            // Plain string order, so "f10" sorts before "f2"; only zero-padded names keep numeric
            // order.
            return compareValues(filePath1.name, filePath2.name)
        }
    }

    /**
     * One decoded bitmap with its time in microseconds.
     */
    class Frame {
        var bitmap: Bitmap? = null
        var timestampUs = 0L
    }
}
