/*
 * Produces an MP4 by muxing an audio track with video drawn frame by frame from a set of tracks.
 * Each export entry point first writes all audio through Mp4Muxer, either by copying the source's
 * compressed samples or by decoding to PCM and re-encoding to AAC, then starts the drawing and
 * encoding coroutines. startDraw fills frameQueue with pixel arrays from intArrayPool, and
 * startEncodeVideo drains it into an H.264 encoder feeding the muxer and returns the arrays to the
 * pool. The volatile isRunning flag is read by the export loops, so stopExport or a drawing error
 * ends them, and the file is closed from the encoder's stop callback.
 */
package com.quavovo.hsing.videoexport

import JNI.pack.Mp4Muxer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import android.util.SparseArray
import androidx.core.util.Pools
import app.audio.decode.AudioListener
import app.audio.decode.AudioSource
import media.codec.AvcEncoder2
import media.codec.FileStreamReader
import media.codec.MediaUtils
import media.codec.Mp4AacEncoder
import media.codec.StreamCodec
import com.quavovo.hsing.videoedit.ExportConfig
import com.quavovo.hsing.video.render.callback.TextOverlay
import com.quavovo.hsing.video.render.track.Track2
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.UrlConfig
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.resume
import kotlin.experimental.inv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ExportEngine {
    /**
     * Must be assigned before startDraw runs; it is read for every frame, and startDraw calls
     * prepare on each entry after the last frame.
     */
    lateinit var tracks: SparseArray<Track2>
    /**
     * Upper bound on frames waiting in frameQueue; startDraw pauses 5 ms at a time while the queue
     * holds this many, which caps queued pixel memory at about 30 × width × height ints.
     */
    val maxQueueSize = 30

    /**
     * Hand-off between the drawing coroutine (producer) and the encoding loop (consumer), which
     * run at the same time; a non-blocking concurrent queue lets both sides poll it without
     * locking each other out.
     */
    private val frameQueue: Queue<FrameData> = ConcurrentLinkedQueue()
    /**
     * Recycles frame pixel arrays: the encoder releases each array after encoding it, and
     * startDraw acquires it for a later frame; the pool keeps at most 15 idle arrays, and an
     * acquired array of the wrong size is dropped.
     */
    private val intArrayPool: Pools.Pool<IntArray> = Pools.SynchronizedPool(15)

    /** One drawn frame: its time on the timeline (ms) and its ARGB pixels. */
    class FrameData(val timestamp: Long, val pixels: IntArray)

    // Packs profile (5 bits), sampling-frequency index (4 bits) and channel config (4 bits)
    // into the two header bytes passed when adding the AAC track.
    private fun buildAdtsHeader(profile: Int, sampleRate: Int, channelConfig: Int): ByteArray {
        val adtsLength = 7
        // Two bytes: the 5 + 4 + 4 field bits plus 3 zero bits fill exactly 16.
        val data = ByteArray(adtsLength - 5)
        val header = StringBuffer("00000")
        val bitrate = StringBuffer("0000")
        val channel = StringBuffer("0000")
        val buffer = StringBuffer("000")
        // Each field is written in binary and right-aligned into its zero-padded buffer, so
        // profile 2 becomes "00010".
        val profileS = Integer.toBinaryString(profile)
        header.replace(
            header.length - profileS.length,
            header.length - profileS.length + profileS.length, profileS
        )
        val sampleRateTemp = Integer.toBinaryString(getSamplingFrequencyIndex(sampleRate))
        bitrate.replace(
            bitrate.length - sampleRateTemp.length,
            bitrate.length - sampleRateTemp.length + sampleRateTemp.length, sampleRateTemp
        )
        val channelTemp = Integer.toBinaryString(channelConfig)
        channel.replace(
            channel.length - channelTemp.length,
            channel.length - channelTemp.length + channelTemp.length, channelTemp
        )

        // For profile 2, 44100 Hz (index 4) and 2 channels, this is "00010" + "0100" + "0010" +
        // "000" = "0001001000010000", which gives the bytes 0x12 and 0x10.
        val adtsHeaderStr = header.toString() + bitrate + channel + buffer

        // Steps j = 0 and 8, turning each 8-character run into one signed byte: the first
        // character is the sign bit and the other seven are the value bits.
        for (j in 0..adtsHeaderStr.length - 8 step 8) {
            val first: Char = adtsHeaderStr[j]
            // With the top bit clear, the seven low bits are the byte value itself; for example,
            // "00010010" gives 18.
            if (first == '0') {
                val string = adtsHeaderStr.substring(j + 1, j + 8)
                data[j / 8] = Integer.valueOf(string, 2).toByte()
            } else {
                // With the top bit set, the byte must be v − 128, where v is the seven low bits.
                // Inverting and adding one negates v, the last seven bits of the 32-bit binary
                // form of −v equal 128 − v, and multiplying by −1 gives v − 128. For 48000 Hz
                // (index 3) stereo, the second run is "10010000": v = 16, −16 reads back as 112,
                // and the byte is −112 (0x90).
                var string = adtsHeaderStr.substring(j + 1, j + 8)
                var b = Integer.valueOf(string, 2).toByte()
                b = b.inv()
                b = (b + 1).toByte()
                var string1 = Integer.toBinaryString(b.toInt())
                val pos = string1.length - 7
                string1 = string1.substring(pos, string1.length)
                val result = Integer.valueOf(string1, 2)
                data[j / 8] = (result * -1).toByte()
            }
        }
        return data
    }

    /**
     * Volatile because the drawing, encoding and audio loops read it on IO threads while
     * stopExport may set it from any thread; each export sets it back to true on entry.
     */
    @Volatile
    var isRunning = true
        private set

    /**
     * Keeps the source's compressed audio samples as they are and redraws the whole video from
     * tracks; the source's video stream is never read.
     */
    suspend fun addWaterMarkAndTailForMp4(
        sourcePath: String, outFilePath: String,
        setting: ExportConfig, textOverlay: TextOverlay?
    ) {
        isRunning = true
        withContext(Dispatchers.IO) {
            frameQueue.clear()
            val startTime = System.currentTimeMillis()

            // The output file is opened before any track is added; it is closed only by the video
            // encoder's onStop callback.
            Mp4Muxer.createMp4File(outFilePath)
            val task1 = async {
                // Without keepAudio the source's sound is left out and the video is silent.
                if (!setting.isKeepAudio) return@async
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(sourcePath)
                    var trackFormat: MediaFormat? = null
                    // Selects the first track whose MIME type contains "audio", and trackFormat
                    // keeps its format for the sample rate and channel count below. Any exception
                    // in this block is printed, and the export goes on to the video step.
                    for (i in 0 until extractor.trackCount) {
                        trackFormat = extractor.getTrackFormat(i)
                        val mime = trackFormat!!.getString(MediaFormat.KEY_MIME)!!
                        if (mime.contains("audio")) {
                            extractor.selectTrack(i)
                            break
                        }
                    }

                    val sampleRate = trackFormat!!.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    val channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    // Reused for every sample read below and cleared after each copy.
                    val buf = ByteBuffer.allocate(1024 * 10)

                    // Profile 2 with the source's rate and channel count; for 44100 Hz stereo this
                    // yields the bytes 0x12 0x10.
                    val adtsHeader = buildAdtsHeader(2, sampleRate, channelCount)
                    // 44100 Hz gives 1024, 48000 Hz gives 940 and 22050 Hz gives 2048.
                    val frameTime = 1024 * 44100 / sampleRate
                    Mp4Muxer.mp4AddAACTrack(frameTime.toInt(), adtsHeader, adtsHeader.size)
                    while (isRunning) {
                        // readSampleData returns the sample's size in bytes, or a negative value
                        // once no samples remain, which ends the copy; each sample is copied into
                        // its own array before the buffer is cleared and the extractor advances.
                        val data = extractor.readSampleData(buf, 0)
                        if (data < 0) break
                        val b = ByteArray(data)
                        buf.get(b, 0, data)
                        buf.clear()
                        extractor.advance()
                        Mp4Muxer.mp4WriteAACData(b, data, 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    extractor.release()
                }
            }
            // Awaited at once, so all audio is in the muxer before the video track is added or any
            // video data is written, and the muxer never receives audio and video calls at the
            // same time.
            task1.await()

            // Drawing and encoding start together and run concurrently on the IO dispatcher,
            // connected only through frameQueue and the pool.
            val task2 = startDraw(this, setting, textOverlay)

            val task3 = startEncodeVideo(this, setting, textOverlay, outFilePath)
            awaitAll(task2, task3)

            val stopTime = System.currentTimeMillis()
            val encodeTime = (stopTime - startTime)
            LogUtil.logVerbose("export--", "encode finish time = $encodeTime ms")
        }
    }

    /**
     * Producer side: renders maxTimestamp frames in order and queues their pixels. The returned
     * Deferred always completes with true; a failure is logged and sets isRunning to false, which
     * also stops the encoder loop.
     */
    fun startDraw(
        coroutineScope: CoroutineScope, setting: ExportConfig,
        textOverlay: TextOverlay?,
    ): Deferred<Boolean> {


        // Number of frames to draw: duration in ms times frames per second over 1000; for example,
        // 10000 ms at 30 fps gives 300 frames.
        val maxTimestamp = (setting.duration * setting.frameRate / 1000).toInt()
        val width = setting.width
        val height = setting.height

        return coroutineScope.async {
            try {
                // One bitmap and canvas serve every frame; getPixels copies the pixels out, so a
                // queued array does not change when the next frame is drawn.
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(bitmap)

                var frameCount = 0
                while (frameCount < maxTimestamp && isRunning) {
                    // Backpressure: drawing proceeds only while fewer than maxQueueSize frames are
                    // waiting; otherwise it suspends for 5 ms and checks again.
                    if (frameQueue.size < maxQueueSize) {
                        // Frame n is drawn at n/maxTimestamp of the duration; for example, frame
                        // 150 of 300 over 10000 ms is at 5000 ms. The last frame is at
                        // (maxTimestamp − 1)/maxTimestamp, so the end time itself is never drawn.
                        val timestamp = (setting.duration * (frameCount / maxTimestamp.toFloat())).toLong()
                        frameCount++
                        for (i in 0 until tracks.size()) {
                            val track = tracks.get(tracks.keyAt(i))
                            val sp = track.param.startTime
                            val ep = track.param.endTime
                            if (sp <= timestamp && ep > timestamp) {
                                track.draw(canvas, timestamp)
                            }
                        }
                        // Reuses an array released by the encoder when one of the right size is
                        // available; otherwise it allocates width × height ints.
                        var pixels = intArrayPool.acquire()
                        if (pixels == null || pixels.size != width * height) {
                            pixels = IntArray(width * height)
                        }
                        bitmap.getPixels(
                            pixels,
                            0,
                            bitmap.width,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height
                        )
                        frameQueue.offer(FrameData(timestamp, pixels))
                        // Opacity follows progress: frameCount has already been incremented, so it
                        // runs from 1/maxTimestamp up to 1.0 on the last frame.
                        textOverlay?.setOpacity(frameCount / maxTimestamp.toFloat())
                    } else {
                        delay(5)
                    }
                }

                // Runs after every frame has been queued or after a stop, but not after an
                // exception.
                for (i in 0 until tracks.size()) {
                    val track = tracks.valueAt(i)
                    track.prepare()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.logVerbose("export--", "error---$e")
                isRunning = false
            }
            true
        }
    }

    /**
     * Consumer side: feeds queued frames to AvcEncoder2 and writes its output to the muxer,
     * finishing after maxTimestamp frames or when isRunning becomes false. The Deferred completes
     * with true once onStop has resumed the inner block, or after an error is logged; on success
     * the output path is passed to textOverlay.
     */
    fun startEncodeVideo(
        coroutineScope: CoroutineScope, setting: ExportConfig,
        textOverlay: TextOverlay?, outFilePath: String
    ): Deferred<Boolean> {

        // maxFrameCount counts encoded chunks after the first and sets each chunk's timestamp,
        // while i counts frames handed to the encoder.
        var maxFrameCount = 0
        var i = 0

        val maxTimestamp = (setting.duration * setting.frameRate / 1000).toInt()
        val width = setting.width
        val height = setting.height

        // Timestamp of the previously written chunk; the muxer receives the difference, not the
        // absolute time.
        var videoTimestamp :Long = 0
        return coroutineScope.async {
            try {
                suspendCancellableCoroutine<Unit> { continuation ->
                    var needAddH264Track = true
                    val encoderLis = object : AvcEncoder2.EncoderListener {
                        override fun onStart(code: Int) {

                        }

                        override fun onData(buf: ByteArray, pos: Int, len: Int, type: Int) {
                            // The first chunk the encoder emits is passed to mp4AddH264Track as
                            // the track's setup data, together with the size and frame rate; every
                            // later chunk is written as frame data.
                            if (needAddH264Track) {
                                Mp4Muxer.mp4AddH264Track(buf, len, width, height, setting.frameRate)
                                needAddH264Track = false
                                Log.d(javaClass.name, " write h264 track, len = $len")
                            } else {
                                // Chunk k is timed at duration × k / maxTimestamp, and time is the
                                // gap since the previous chunk: 0 for the first, then about 33 ms
                                // each for 10000 ms over 300 frames.
                                val timestamp = (setting.duration * maxFrameCount++ / maxTimestamp).toLong()
                                val time = timestamp - videoTimestamp
                                videoTimestamp = timestamp
                                Mp4Muxer.mp4WriteH264Data(buf, len, time)
                            }
                        }

                        // Closing the MP4 here ties the file's completion to the encoder's stop;
                        // resuming the continuation then lets the suspendCancellableCoroutine
                        // block return.
                        override fun onStop(code: Int) {
                            Mp4Muxer.closeMp4File()
                            continuation.resume(Unit)
                        }
                    }

                    val encoder = AvcEncoder2(encoderLis, 0)
                    val config = AvcEncoder2.EncoderConfig()
                    config.apply {
                        mimeType = "video/avc"
                        this.width = width
                        this.height = height
                        frameRate = setting.frameRate
                        bitrate = setting.bitrate
                        iFrameInterval = 5
                    }
                    encoder.start(config)

                    // This loop runs inside the suspendCancellableCoroutine block and blocks its
                    // IO thread with 5 ms sleeps while the queue is empty, rather than suspending.
                    while (isRunning) {
                        if (frameQueue.size <= 0) {
                            try {
                                Thread.sleep(5)
                            } catch (e: Exception) {
                            }
                            continue
                        }
                        val item = frameQueue.poll()
                        i++
                        encoder.encodeFrame(item.pixels, 0, item.pixels.size)
                        // The array returns to the pool right after encodeFrame, so startDraw may
                        // overwrite it with a later frame.
                        intArrayPool.release(item.pixels)
                        // Stops once every drawn frame has been handed to the encoder; a stop
                        // request ends the loop earlier, and in both cases encoder.stop runs next.
                        if (i >= maxTimestamp) {
                            break
                        }
                    }
                    encoder.stop()
                }
                textOverlay?.setText(outFilePath)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.logDebug("export--", "encoderError --" + e.message)
            }
            true
        }
    }

    /**
     * Only clears the flag; each loop notices it at its next check, and the video loop still
     * reaches encoder.stop, whose onStop closes the file.
     */
    fun stopExport() {
        isRunning = false
    }

    /** Stops a running export and drops the frames still queued for the encoder. */
    fun release() {
        stopExport()
        // Dropped arrays are not returned to intArrayPool; they are left for garbage collection.
        frameQueue.clear()
    }

    /**
     * Maps a sample rate to a 4-bit index by descending thresholds: 44100 gives 4, 48000 gives 3,
     * 22050 gives 7, and anything below 9391 gives 11.
     */
    private fun getSamplingFrequencyIndex(rate: Int): Int {
        return when {
            92017 <= rate -> 0
            75132 <= rate -> 1
            55426 <= rate -> 2
            46009 <= rate -> 3
            37566 <= rate -> 4
            27713 <= rate -> 5
            23004 <= rate -> 6
            18783 <= rate -> 7
            13856 <= rate -> 8
            11502 <= rate -> 9
            9391 <= rate -> 10
            else -> 11
        }
    }

    /**
     * Decodes the source audio to PCM and re-encodes it as 44.1 kHz stereo AAC, then draws and
     * encodes the video the same way as addWaterMarkAndTailForMp4.
     */
    suspend fun startExportMusic(sourcePath: String, outFilePath: String,
                                 setting: ExportConfig, textOverlay: TextOverlay?
    ) {
        isRunning = true

        withContext(Dispatchers.IO) {
            frameQueue.clear()
            val startTime = System.currentTimeMillis()
            val file = File(outFilePath)
            // Creates any missing parent directories before createMp4File opens the output path.
            file.parentFile?.mkdirs()
            Mp4Muxer.createMp4File(outFilePath)


            val task1 = async {
                try {

                    withContext(Dispatchers.IO) {
                        // Suspends until the decoder's onComplete; cancelling the coroutine stops
                        // the decoder.
                        suspendCancellableCoroutine<Unit> { continuation ->
                            val audioPlayer = AudioSource()
                            //decode pcm audio
                            audioPlayer.decode(
                                sourcePath, null, true,
                                object : AudioListener {
                                    override fun onComplete() {
                                        continuation.resume(Unit)
                                    }
                                }, false
                            )
                            continuation.invokeOnCancellation {
                                audioPlayer.stop()
                            }
                        }
                    }
                    // Reads the PCM at UrlConfig.decodedAccompanyPcmPath in 2048-byte blocks,
                    // matching maxInputSize below.
                    val audioAccPcm = File(UrlConfig.decodedAccompanyPcmPath)

                    //encode to aac
                    val reader = FileStreamReader(audioAccPcm)
                    reader.open()
                    val block = ByteArray(2048)
                    var count = 0

                    // Temp file of encoded chunks, each stored as a 4-byte big-endian length
                    // followed by the bytes; setLength(0) drops data left by an earlier export,
                    // and use closes the file when encoding ends.
                    val aacTmp = RandomAccessFile(UrlConfig.rootDir + "aac.tmp", "rw")
                    aacTmp.setLength(0)
                    aacTmp.use { _ ->
                    withContext(Dispatchers.IO) {
                        suspendCancellableCoroutine<Unit> {
                            val l = object : StreamCodec.Listener {
                                override fun onStart() {
                                }

                                // Empty chunks are skipped; count includes the first stored chunk,
                                // which onEnd2 later treats as track setup data.
                                override fun onData2(buf: ByteArray?, pos: Int, len: Int) {
                                    if (len <= 0) return
                                    try {
                                        count++
                                        aacTmp.write(MediaUtils.intToBytesBE(len))
                                        aacTmp.write(buf, 0, len)
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onEnd2() {
                                    // PCM size: 44.1 samples per ms, 2 channels, 2 bytes per sample
                                    val duration =
                                        (setting.duration * 44.1 * 2 * 2).toLong()
                                    try {
                                        aacTmp.seek(0)
                                        var isFirst = true
                                        while (isRunning) {
                                            val data = ByteArray(4)
                                            if (aacTmp.read(data) != 4) {
                                                break
                                            }
                                            val len = MediaUtils.readIntBE(data)
                                            val buf = ByteArray(len)
                                            aacTmp.read(buf)
                                            // The first stored chunk becomes the AAC track's setup
                                            // data, and every later chunk is written as an AAC
                                            // frame.
                                            if (isFirst) {
                                                isFirst = false
                                                // PCM bytes per encoded frame (over count − 1
                                                // frames), divided by 4 bytes per stereo 16-bit
                                                // sample, gives samples per frame: 1,764,000 bytes
                                                // over 431 frames is 4092 bytes, so 1023.
                                                val frameTime = (duration / (count - 1)) / 4
                                                Mp4Muxer.mp4AddAACTrack(
                                                    frameTime.toInt(),
                                                    buf,
                                                    buf.size
                                                )
                                            } else {
                                                Mp4Muxer.mp4WriteAACData(buf, buf.size, 0)
                                            }
                                        }
                                        // The coroutine resumes only from onEnd2, after the temp
                                        // file has been read back, whether or not reading hit an
                                        // IOException.
                                        it.resume(Unit)
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        it.resume(Unit)
                                    }
                                }
                            }

                            // Matches the PCM assumed in onEnd2: 2 channels at 44100 Hz, AAC-LC at
                            // 96000 bps, with input blocks of up to 2048 bytes.
                            val aacEncoder = Mp4AacEncoder(l)
                            val aacConfig = StreamCodec.Header2()
                            aacConfig.channelCount = 2
                            aacConfig.sampleRate = 44100
                            aacConfig.bitRate = 96000
                            aacConfig.maxInputSize = block.size
                            aacConfig.useAacLc = true
                            aacEncoder.setHeader(aacConfig)
                            it.invokeOnCancellation {
                                aacEncoder.reset()
                            }
                            while (isRunning) {
                                val n = reader.read(block)
                                if (n > 0) {
                                    // A short final block is trimmed to its n bytes, so bytes left
                                    // over from the previous read are not encoded.
                                    aacEncoder.pushBytes(if (n < block.size) block.copyOf(n.toInt()) else block)
                                } else {
                                    break
                                }
                            }
                            // Called after the whole PCM file has been pushed or the export was
                            // stopped.
                            aacEncoder.reset()
                        }
                    }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.logVerbose("export--", "error---$e")
                }
            }

            // Audio finishes before the video coroutines start; an audio failure is logged, and
            // the video is still produced.
            task1.await()

            val task2 = startDraw(this, setting, textOverlay)
            val task3 = startEncodeVideo(this, setting, textOverlay, outFilePath)
            awaitAll(task2, task3)
            val stopTime = System.currentTimeMillis()
            val encodeTime = (stopTime - startTime)
            LogUtil.logVerbose("export--", "encode finish time = $encodeTime ms")
        }
    }
}
