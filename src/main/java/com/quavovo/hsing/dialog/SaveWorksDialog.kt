/*
 * Runs a progress dialog that saves a sung work to the download folder in one of three forms: an
 * .mp3 copy, an .m4a made by copying an existing AAC track into a new MP4 container, or an .mp4
 * built from a rendered 1080 x 1080 cover card plus freshly encoded AAC audio. Each show method
 * resets the shared fields and the view, names the output file, and then either starts a
 * DownloadManager download, whose callbacks continue the job, or starts a worker thread on a local
 * file. The .mp4 job runs in run(), which draws the card, encodes the video frames and then starts
 * the decoder and encodeRunnable. Workers finish by posting message 3 (success) or 0 (failure) to
 * handler while the dialog is showing. onDismiss, reached by cancel, by the end of the countdown
 * or by failure, stops the audio loop through dismissed, cancels any download and deletes
 * outFilePath.
 */
package com.quavovo.hsing.dialog

import JNI.pack.Mp4Muxer
import JNI.pack.yuv
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.MySong
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.ShapeBuilder
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.HSingFileProvider
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.http.DownloadCallbacks
import com.quavovo.hsing.utils.http.DownloadManager
import com.quavovo.hsing.views.BaseDialog
import com.quavovo.hsing.views.ProgressView
import com.syderia.H264Encoder
import app.audio.decode.AudioListener
import app.audio.decode.SoftMp3Decoder
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.Locale

class SaveWorksDialog(context: Context) : BaseDialog(context, R.style.dialog), DialogInterface.OnDismissListener, AudioListener, Runnable, View.OnClickListener, DownloadCallbacks.DownloadListener {
	private val rootView: View
	private val cancelText: TextView
	private val hintText: TextView
	private val costTimeText: TextView
	private val pathText: TextView
	private val progressView: ProgressView
	private val countdownText: TextView
	private val finishIcon: ImageView
	/**
	 * msg.what is the number of seconds left. Handler() binds to the looper of the thread that
	 * builds the dialog, so worker threads reach the views by sending it messages.
	 */
	private lateinit var handler: Handler
	private lateinit var path: String
	private var player: SoftMp3Decoder? = null
	/**
	 * Set by onDismiss and at the end of encodeRunnable. The audio loop stops as soon as it is
	 * true, and onClick ignores any further cancel click once it is set.
	 */
	private var dismissed = false
	/**
	 * Starts true, is cleared by startEncoding and is set again by onDecodeFinished.
	 * encodeRunnable queues end of stream only while it is true.
	 */
	private var playbackEnded = true
	private lateinit var songName: String
	/**
	 * Guards the show methods against starting a second job while one is running; only onDismiss
	 * clears it.
	 */
	private var downloading = false
	/**
	 * Set only by the cancel click. Workers still run to the end but skip the save into the
	 * download folder.
	 */
	private var cancelRequested = false
	private lateinit var outFilePath: String
	/**
	 * Holds either a MySong or a SongFriendsCircleItem; any value that is not a MySong is cast to
	 * SongFriendsCircleItem, so any other type throws ClassCastException.
	 */
	private lateinit var song: Any
	private lateinit var userInfo: UserInfo
	/**
	 * -1 means no download is in flight; otherwise it holds the millisecond timestamp given to
	 * DownloadManager, which onDismiss cancels.
	 */
	private var downloadId: Long = -1

	init {
		// Neither the back key nor an outside touch closes the dialog, so within this class it
		// closes only through onClick, the countdown or a failure message.
		setCanceledOnTouchOutside(false)
		setCancelable(false)
		setOnDismissListener(this)
		rootView = View.inflate(context, R.layout.dialog_save_works, null)
		ShapeBuilder.setView(rootView).setSolidColor(HSingApplication.getColorById(R.color.pure_white), ScreenUtil.dpToPx(14f).toFloat())

		cancelText = rootView.findViewById(R.id.save_works_cancel)
		cancelText.text = HSingApplication.getStringById(R.string.cancel_download_works)
		cancelText.setOnClickListener(this)
		ShapeBuilder.setView(cancelText).setSolidColor(HSingApplication.getColorById(R.color.color_f0f0f0), ScreenUtil.dpToPx(19f).toFloat())

		hintText = rootView.findViewById(R.id.save_works_hint)
		hintText.text = HSingApplication.getStringById(R.string.download_works)

		costTimeText = rootView.findViewById(R.id.save_works_hint1)
		costTimeText.text = HSingApplication.getStringById(R.string.cost_time)

		pathText = rootView.findViewById(R.id.save_works_hint2)
		pathText.text = HSingApplication.getStringById(R.string.download_path)

		progressView = rootView.findViewById(R.id.save_works_progress)
		progressView.applyStyle(ScreenUtil.dpToPx(4f), Color.parseColor("#F1F1F1"), HSingApplication.getColorById(R.color.color_fc3a3a), ScreenUtil.dpToPx(14f))

		countdownText = rootView.findViewById(R.id.save_works_countdown)
		val countdownBackground = ShapeBuilder.setView(countdownText)
		countdownBackground.setSolidColor(HSingApplication.getColorById(R.color.color_f0f0f0), 0f)
		countdownBackground.setCornerRadii2(0f, ScreenUtil.dpToPxFloat(14f), ScreenUtil.dpToPxFloat(14f), 0f)

		finishIcon = rootView.findViewById(R.id.save_works_finicon)

		handler = object : Handler() {
			override fun handleMessage(msg: Message) {
				super.handleMessage(msg)
				// Message 3 first switches the view to the finished state. Every message then
				// shows the count and reposts itself with one less after a second, so 3 shows 3s,
				// 2s and 1s and dismisses at 0 about three seconds later; a failure posts 0
				// directly and dismisses at once.
				val secondsLeft = msg.what
				if (secondsLeft == 3) {
					progressView.visibility = View.INVISIBLE
					countdownText.visibility = View.VISIBLE
					finishIcon.visibility = View.VISIBLE
					hintText.text = HSingApplication.getStringById(R.string.download_succ_hint)
					costTimeText.visibility = View.GONE
					(pathText.layoutParams as LinearLayout.LayoutParams).weight = 1.0f
					// Weight 1 lets the success text take the rest of the row; the show methods
					// set it back to 0.
					pathText.text = HSingApplication.getStringById(R.string.save_succ_hint)
					// Changing this text also changes what onClick does, because onClick branches
					// on the button text.
					cancelText.text = HSingApplication.getStringById(R.string.open_save_file)
					cancelText.setTextColor(HSingApplication.getColorById(R.color.pure_white))
					ShapeBuilder.setView(cancelText)
						.setBackground(intArrayOf(HSingApplication.getColorById(R.color.zhuti_jianbian_start), HSingApplication.getColorById(R.color.zhuti_jianbian_end)), GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(19f), 0, 0)
					ReportUtil.reportEvent(100242)
				}
				countdownText.text = "${secondsLeft}s"
				if (secondsLeft == 0) {
					dismiss()
				} else if (isShowing) {
					handler.sendEmptyMessageDelayed(secondsLeft - 1, 1000)
				}
			}
		}
	}

	/**
	 * w is twice the card's centre x: the text is centred with (w - textWidth) / 2 and the circles
	 * sit at w / 2. Passing 1080 centres one card at 540, while passing 540 and 1620 puts two
	 * cards at 270 and 810.
	 */
	private fun drawUserCard(canvas: Canvas, paint: Paint, userInfo: UserInfo, w: Int) {
		val bounds = Rect()
		// A translucent 41 dp circle under the 39 dp avatar leaves a 2 dp translucent rim around
		// it.
		paint.alpha = 91
		canvas.drawCircle(w / 2f, ScreenUtil.dpToPxFloat(150f), ScreenUtil.dpToPxFloat(41f), paint)

		paint.alpha = 255
		paint.textSize = ScreenUtil.dpToPx(17f).toFloat()
		val nickFontMetrics = paint.fontMetricsInt
		val nick = userInfo.nick
		paint.getTextBounds(nick, 0, nick.length, bounds)
		val nickx = (w - bounds.width()) / 2
		// ascent is negative, so bottom - ascent is the full text height, and the baseline lands
		// that far below the 200 dp mark.
		val nicky = nickFontMetrics.bottom - nickFontMetrics.ascent + ScreenUtil.dpToPx(200f)
		canvas.drawText(userInfo.nick, nickx.toFloat(), nicky.toFloat(), paint)

		paint.alpha = 153
		paint.textSize = ScreenUtil.dpToPx(15f).toFloat()
		val uidFontMetrics = paint.fontMetricsInt
		val uidText = String.format(Locale.US, HSingApplication.getStringById(R.string.hsing_uid_d), userInfo.uid)
		paint.getTextBounds(uidText, 0, uidText.length, bounds)
		val uidx = (w - bounds.width()) / 2
		val uidy = uidFontMetrics.bottom - uidFontMetrics.ascent + ScreenUtil.dpToPx(228f)
		canvas.drawText(uidText, uidx.toFloat(), uidy.toFloat(), paint)

		paint.alpha = 255
		// The offscreen layer lets SRC_IN keep avatar pixels only where the opaque 39 dp circle
		// was drawn, cropping the avatar to a circle before restore composites the layer back.
		canvas.saveLayer(0f, 0f, 1080f, 1080f, paint, Canvas.ALL_SAVE_FLAG)
		canvas.drawCircle(w / 2f, ScreenUtil.dpToPxFloat(150f), ScreenUtil.dpToPxFloat(39f), paint)
		paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
		// loadImageSync blocks until the image loads or fails. On null, only the opaque circle in
		// the paint colour stays.
		val headBitmap = ImageLoader.getInstance().loadImageSync(userInfo.getMiddleHeadImg(), ImageSize(ScreenUtil.dpToPx(78f), ScreenUtil.dpToPx(78f)))
		// The 78 dp square spans y 112 to 190 dp, so it is centred on the circle at 150 dp.
		if (headBitmap != null) canvas.drawBitmap(headBitmap, null, RectF((w - ScreenUtil.dpToPxFloat(78f)) / 2f, ScreenUtil.dpToPxFloat(112f),
			(w - ScreenUtil.dpToPxFloat(78f)) / 2f + ScreenUtil.dpToPxFloat(78f), ScreenUtil.dpToPxFloat(190f)), paint)
		// Clearing the xfermode before restore stops later draws with this shared paint from using
		// SRC_IN.
		paint.xfermode = null
		canvas.restore()
	}

	private fun startEncoding() {
		// Cleared before decoding begins, so empty PCM reads in encodeRunnable are retried instead
		// of ending the stream.
		playbackEnded = false
		player = SoftMp3Decoder()
		// path must already be set by the local-file branch of a show method.
		player!!.prepare(path, true, this, false)
		player!!.startBlocking()
		// The AAC encoder runs on its own thread, reading UrlConfig.decodedAccompanyPcmPath while
		// the decoder runs.
		val thread = Thread(encodeRunnable, "SaveWorksDialogThread2")
		thread.start()
	}

	/**
	 * Encodes the single card image as 20 identical H.264 frames at 15 fps, then sets progress to
	 * 50, where the audio stage's 50 to 99 range begins.
	 */
	private fun encodeFrames(argb: IntArray) {
		val encoder = H264Encoder(1080, 1080, 15f)
		val colorFmt = encoder.getColorFormat()
		// YUV 4:2:0 needs 1.5 bytes per pixel: 1080 * 1080 * 1.5 = 1,749,600 bytes.
		val yuvData = ByteArray((argb.size * 1.5f).toInt())
		// The conversion must match the layout the encoder reports; each branch fills the same
		// buffer in a different plane order (I420, NV12, YV12, NV21).
		if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFmt) {
			yuv.intargbtoi420(argb, yuvData, 1080, 1080)
		} else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFmt) {
			yuv.intargbtonv12(argb, yuvData, 1080, 1080)
		} else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == colorFmt) {
			yuv.intargbtoyv12(argb, yuvData, 1080, 1080)
		} else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == colorFmt) {
			yuv.intargbtonv21(argb, yuvData, 1080, 1080)
		}
		var pts = 0L
		for (i in 1..20) {
			encoder.addTimestamp(pts)
			encoder.encodeFrame(yuvData)
			// 1000 / 15 is 66.67 ms, and times 1000 it truncates to 66666 microseconds, so the 20
			// frames cover about 1.33 s.
			pts += (1000 / 15f * 1000).toLong()
		}
		encoder.stopEncoding()
		progressView.setDownloadProgress(50)
	}

	/**
	 * Builds the two-byte AAC AudioSpecificConfig:
	 * 5 bits object type, 4 bits sample rate index, 4 bits channel configuration, 3 bits padding.
	 */
	private fun encodeAacConfig(audioObjectType: Int, samplerate: Int, channel: Int): ByteArray {
		// With type 2, 44100 Hz and 2 channels, the bit string is 00010 0100 0010 000, which gives
		// the bytes 0x12 and 0x10.
		val array = ByteArray(2)
		var audioIndex = StringBuffer("00000")
		var sampleIndex = StringBuffer("0000")
		var channelIndex = StringBuffer("0000")
		val padding = StringBuffer("000")
		// Each field is written right-aligned into its zero-filled template, so a value may use at
		// most as many bits as its template holds.
		var audioTypeBinary = Integer.toBinaryString(audioObjectType)
		audioIndex.replace(audioIndex.length - audioTypeBinary.length, audioIndex.length, audioTypeBinary)
		audioTypeBinary = Integer.toBinaryString(getSampleRateIndex(samplerate))
		sampleIndex.replace(sampleIndex.length - audioTypeBinary.length, sampleIndex.length, audioTypeBinary)
		audioTypeBinary = Integer.toBinaryString(channel)
		channelIndex.replace(channelIndex.length - audioTypeBinary.length, channelIndex.length, audioTypeBinary)
		audioTypeBinary = "$audioIndex$sampleIndex$channelIndex$padding"
		var count = 0
		while (count < 2) {
			// Kotlin bytes are signed. A byte whose top bit is 0 is parsed directly; otherwise its
			// low seven bits are turned into the matching negative value.
			if (audioTypeBinary[count * 8] == '0') {
				val number = audioTypeBinary.substring(count * 8 + 1, (count + 1) * 8)
				array[count] = number.toInt(2).toByte()
			} else {
				val number = audioTypeBinary.substring(count * 8 + 1, (count + 1) * 8)
				// For the bits 10010000 the low seven bits give 16. The last seven bits of -16 are
				// 1110000, or 112, and -112 is the signed byte 0x90.
				var string = Integer.toBinaryString(number.toInt(2).toByte().toInt().inv() + 1)
				string = string.substring(string.length - 7, string.length)
				array[count] = (string.toInt(2) * (-1)).toByte()
			}
			count++
		}
		return array
	}

	/**
	 * Returns the index of the first threshold the rate reaches. 44100 lies between 37566 and
	 * 46009 and gives 4, 48000 gives 3, and anything below 9391 gives 11.
	 */
	private fun getSampleRateIndex(sampleRate: Int): Int {
		if (92017 <= sampleRate) {
			return 0
		}
		if (75132 <= sampleRate) {
			return 1
		}
		if (55426 <= sampleRate) {
			return 2
		}
		if (46009 <= sampleRate) {
			return 3
		}
		if (37566 <= sampleRate) {
			return 4
		}
		if (27713 <= sampleRate) {
			return 5
		}
		if (23004 <= sampleRate) {
			return 6
		}
		if (18783 <= sampleRate) {
			return 7
		}
		if (13856 <= sampleRate) {
			return 8
		}
		if (11502 <= sampleRate) {
			return 9
		}
		return if (9391 <= sampleRate) {
			10
		} else 11
	}

	/**
	 * Replaces slash, backslash and NUL with underscores so a song name or nick stays a single
	 * file-name segment. Kotlin's toString turns null into the text null.
	 */
	private fun fileNamePart(value: String?): String {
		return value.toString().replace('/', '_').replace('\\', '_').replace('\u0000', '_')
	}

	/**
	 * Does nothing while a job runs. Otherwise it saves an .mp3 either from a download of
	 * directUrl, used when no local file exists at path, or from the local file on a worker
	 * thread.
	 */
	fun showForMusic(directUrl: String?, path: String?, userInfo: UserInfo, song: Any) {
		if (downloading) {
			return
		}
		downloadId = -1
		cancelRequested = false
		downloading = true
		dismissed = false

		if (song is MySong) {
			songName = song.SongName
		} else {
			songName = (song as SongFriendsCircleItem).mSong.songName
		}
		this.song = song
		this.userInfo = userInfo
		countdownText.visibility = View.INVISIBLE
		finishIcon.visibility = View.GONE
		progressView.visibility = View.VISIBLE
		hintText.text = HSingApplication.getStringById(R.string.download_works)
		costTimeText.visibility = View.VISIBLE
		(pathText.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
		pathText.text = HSingApplication.getStringById(R.string.download_path)
		cancelText.text = HSingApplication.getStringById(R.string.cancel_download_works)
		cancelText.setTextColor(HSingApplication.getColorById(R.color.gray))
		cancelText.setBackgroundResource(R.drawable.shape_save_word_cancel)

		// The name is song-nick-timestamp.mp3 under FileUtil.downloadPath(). The music job writes
		// nothing at this path; only its name is passed to saveWorksToDownload.
		outFilePath = "${FileUtil.downloadPath()}/"
		outFilePath += "${fileNamePart(songName)}-"
		outFilePath += "${fileNamePart(this.userInfo.nick)}-"
		outFilePath += "${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.mp3"
		val file = File(outFilePath)
		file.parentFile.mkdirs()
		if (directUrl != null && (path == null || !File(path).exists())) {
			// A value other than -1 tells onDismiss to cancel this download.
			downloadId = System.currentTimeMillis()
			// onDownloadFinished and onDownloadProgress pick their branch by this temp file name, so
			// the names must stay in step.
			DownloadManager.getInstance().download(directUrl, downloadId, "w_music.temp", UrlConfig.songFriendsDir, this, true, false, null, false)
		} else if (path != null) {
			this.path = path
			// Runs off the UI thread. The copy finishes before message 3 is sent, so the countdown
			// starts only after the save.
			val r = Runnable {
				if (!cancelRequested) {
					FileUtil.saveWorksToDownload(path, File(outFilePath).name, 1)
				}
				if (isShowing) {
					progressView.setDownloadProgress(100)
					handler.sendEmptyMessage(3)
				}
			}
			Thread(r, "SaveMusicWorks").start()
		}
		ReportUtil.reportEvent(100240)
		// Called last, after all state is set. On the first display, show() runs onCreate, which
		// attaches rootView.
		super.show()
	}

	/**
	 * Same flow as showForMusic, but writes an .m4a: the AAC samples of the local or downloaded
	 * file are copied into a new MP4 container without re-encoding.
	 */
	fun showForVideo(directUrl: String?, path: String?, userInfo: UserInfo, song: Any) {
		if (downloading) {
			return
		}
		downloadId = -1
		cancelRequested = false
		downloading = true
		dismissed = false
		if (song is MySong) {
			songName = song.SongName
		} else {
			songName = (song as SongFriendsCircleItem).mSong.songName
		}
		this.song = song
		this.userInfo = userInfo
		countdownText.visibility = View.INVISIBLE
		finishIcon.visibility = View.GONE
		progressView.visibility = View.VISIBLE
		hintText.text = HSingApplication.getStringById(R.string.download_works)
		costTimeText.visibility = View.VISIBLE
		(pathText.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
		pathText.text = HSingApplication.getStringById(R.string.download_path)
		cancelText.text = HSingApplication.getStringById(R.string.cancel_download_works)
		cancelText.setTextColor(HSingApplication.getColorById(R.color.gray))
		cancelText.setBackgroundResource(R.drawable.shape_save_word_cancel)

		outFilePath = "${FileUtil.downloadPath()}/"
		outFilePath += "${fileNamePart(songName)}-"
		outFilePath += "${fileNamePart(this.userInfo.nick)}-"
		outFilePath += "${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.m4a"
		val file = File(outFilePath)
		file.parentFile.mkdirs()

		if (directUrl != null && (path == null || !File(path).exists())) {
			downloadId = System.currentTimeMillis()
			DownloadManager.getInstance().download(directUrl, downloadId, "w_mv.temp", UrlConfig.songFriendsDir, this, true, false, null, false)
		} else if (path != null) {
			this.path = path
			val r = Runnable {
				// Mp4Muxer takes no handle, so the file opened here stays the target of the later
				// add and write calls until closeMp4File.
				Mp4Muxer.createMp4File(outFilePath)
				var failed = false
				var aacExtractor: MediaExtractor? = null
				try {
					aacExtractor = MediaExtractor()
					aacExtractor.setDataSource(path)
					// Only the first track whose MIME type contains audio is used; the break after
					// it skips the rest.
					for (i in 0..aacExtractor.trackCount - 1) {
						val format = aacExtractor.getTrackFormat(i)
						val mime = format.getString(MediaFormat.KEY_MIME)!!
						if (mime.contains("audio")) {
							val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
							val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
							val aacConfig = encodeAacConfig(2, sampleRate, channels)
							// The first argument uses integer division: 1024 at 44100 Hz and 940
							// at 48000 Hz.
							Mp4Muxer.mp4AddAACTrack(44100 * 1024 / sampleRate, aacConfig, aacConfig.size)
							aacExtractor.selectTrack(i)
							val buffer = ByteBuffer.allocate(1024 * 100)
							while (true) {
								// readSampleData returns a negative size at the end of the track,
								// which closes the MP4.
								val size = aacExtractor.readSampleData(buffer, 0)
								if (size < 0) {
									Mp4Muxer.closeMp4File()
									break
								}
								val array = ByteArray(size)
								// readSampleData leaves the position at 0 and the limit at the
								// sample size, so get copies exactly one sample; clear readies the
								// buffer for the next one.
								buffer.get(array)
								buffer.clear()

								Mp4Muxer.mp4WriteAACData(array, array.size, 0)
								aacExtractor.advance()
							}
							break
						}
					}
				} catch (e: Exception) {
					e.printStackTrace()
					failed = true
				} finally {
					aacExtractor!!.release()
				}
				// A failed copy is not saved, and message 0 dismisses at once; onDismiss then
				// deletes outFilePath.
				if (!cancelRequested && !failed) {
					FileUtil.saveWorksToDownload(outFilePath, File(outFilePath).name, 2)
				}
				if (isShowing && !failed) {
					progressView.setDownloadProgress(100)
					handler.sendEmptyMessage(3)
				} else if (isShowing) {
					handler.sendEmptyMessage(0)
				}
			}
			Thread(r, "SaveMvWorks").start()
		}
		ReportUtil.reportEvent(100240)
		super.show()
	}

	/**
	 * Continues a job once its temp file is downloaded. The music temp is copied out as the .mp3,
	 * and any other file is remuxed into outFilePath as in showForVideo.
	 */
	override fun onDownloadFinished(downId: Long, downloadStatus: Int, totalBytesWritten: Long, absoluteFilePath: String?) {
		val path = absoluteFilePath
		if (path!!.endsWith("w_music.temp")) {
			val r = Runnable {
				if (!cancelRequested) {
					FileUtil.saveWorksToDownload(absoluteFilePath, File(outFilePath).name, 1)
				}
				if (isShowing) {
					progressView.setDownloadProgress(100)
					handler.sendEmptyMessage(3)
				}
			}
			Thread(r, "SaveMusicWorks").start()
		} else {
			val r = Runnable {
				Mp4Muxer.createMp4File(outFilePath)
				var failed = false
				var aacExtractor: MediaExtractor? = null
				try {
					aacExtractor = MediaExtractor()
					aacExtractor.setDataSource(path)
					for (i in 0..aacExtractor.trackCount - 1) {
						val format = aacExtractor.getTrackFormat(i)
						val mime = format.getString(MediaFormat.KEY_MIME)!!
						if (mime.contains("audio")) {
							val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
							val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
							val aacConfig = encodeAacConfig(2, sampleRate, channels)
							Mp4Muxer.mp4AddAACTrack(44100 * 1024 / sampleRate, aacConfig, aacConfig.size)
							aacExtractor.selectTrack(i)
							val buffer = ByteBuffer.allocate(1024 * 100)
							while (true) {
								val size = aacExtractor.readSampleData(buffer, 0)
								if (size < 0) {
									Mp4Muxer.closeMp4File()
									break
								}
								val array = ByteArray(size)
								buffer.get(array)
								buffer.clear()

								Mp4Muxer.mp4WriteAACData(array, array.size, 0)
								aacExtractor.advance()
							}
							break
						}
					}
				} catch (e: Exception) {
					e.printStackTrace()
					failed = true
				} finally {
					aacExtractor!!.release()
				}
				if (!cancelRequested && !failed) {
					FileUtil.saveWorksToDownload(outFilePath, File(outFilePath).name, 2)
				}
				if (isShowing && !failed) {
					progressView.setDownloadProgress(100)
					handler.sendEmptyMessage(3)
				} else if (isShowing) {
					handler.sendEmptyMessage(0)
				}
			}
			Thread(r, "SaveMvWorks2").start()
		}
	}

	/**
	 * Music downloads fill the bar up to 49 and other downloads up to 99, leaving the last step to
	 * the finishing worker. At 500 of 1000 bytes the bar shows 24 for music and 49 otherwise.
	 */
	override fun onDownloadProgress(downId: Long, totalBytesWritten: Long, totalBytesExpectedToWrite: Long, absoluteFilePath: String?) {
		val path = absoluteFilePath
		if (path!!.endsWith("w_music.temp")) {
			progressView.setDownloadProgress((totalBytesWritten * 49 / totalBytesExpectedToWrite).toInt())
		} else {
			progressView.setDownloadProgress((totalBytesWritten * 99 / totalBytesExpectedToWrite).toInt())
		}
	}

	@SensorsDataInstrumented
	override fun onClick(v: View) {
		// While the button shows the cancel text, a click requests cancellation and dismisses
		// once. After the handler switches the text, a click opens a GET_CONTENT chooser on the
		// app's Download folder.
		if (cancelText.text.toString() == HSingApplication.getStringById(R.string.cancel_download_works)) {
			if (!dismissed) {
				ReportUtil.reportEvent(100241)
				// Set before dismiss so that workers still running skip the save.
				cancelRequested = true
				dismiss()
			}
		} else {
			val intent = Intent("android.intent.action.GET_CONTENT")
			val uri = File(FileUtil.getAppFilePath() + "/Download")
			intent.setDataAndType(HSingFileProvider.toShareableUri(uri), "*/*")
			intent.addCategory(Intent.CATEGORY_OPENABLE)
			context.startActivity(intent)
		}
		// Reports the click to the Sensors Data analytics helper.
		SensorsDataAutoTrackHelper.trackViewOnClick(v)
	}

	/**
	 * Shows rootView in a fixed 211 x 246 dp window, centred and without dimming behind it.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val window = window!!
		window.setContentView(rootView)
		val layoutParams = window.attributes
		layoutParams.width = ScreenUtil.dpToPx(211f)
		layoutParams.height = ScreenUtil.dpToPx(246f)
		layoutParams.gravity = Gravity.CENTER
		layoutParams.dimAmount = 0.0f
		window.attributes = layoutParams
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
	}

	/**
	 * Runs for every dismissal. It stops encodeRunnable through dismissed, frees the decoder,
	 * allows the next show, drops pending countdown messages, cancels an active download and
	 * deletes the file at outFilePath.
	 */
	override fun onDismiss(dialog: DialogInterface?) {
		dismissed = true
		player?.free()
		downloading = false
		handler.removeCallbacksAndMessages(null)
		if (downloadId != -1L) {
			DownloadManager.getInstance().cancel(downloadId)
		}
		File(outFilePath).delete()
	}

	/**
	 * Runs the .mp4 job: it renders the cover card, copies its pixels, names and opens the MP4
	 * file, encodes the video frames and then starts the audio stage. songName, song, userInfo and
	 * path must be set by a show method first.
	 */
	override fun run() {
		val paint = Paint(Paint.ANTI_ALIAS_FLAG)
		paint.isAntiAlias = true
		paint.textSize = ScreenUtil.dpToPx(23f).toFloat()
		paint.color = HSingApplication.getColorById(R.color.pure_white)

		// The background is drawn at its decoded size from the top-left corner, without scaling.
		val originBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.works_bg)
		// ARGB_4444 stores each pixel in 16 bits; getPixels later expands the pixels to 32-bit
		// ARGB ints.
		val bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_4444)
		val canvas = Canvas(bitmap)
		canvas.drawBitmap(originBitmap, 0f, 0f, paint)

		val songNameFontMetrics = paint.fontMetricsInt
		val bounds = Rect()
		paint.getTextBounds(songName, 0, songName.length, bounds)
		// Centres the title: for a 400 px wide title, x is (1080 - 400) / 2 = 340.
		val songNamex = (bitmap.width - bounds.width()) / 2
		val songNamey = songNameFontMetrics.bottom - songNameFontMetrics.ascent + ScreenUtil.dpToPx(34f)
		canvas.drawText(songName, songNamex.toFloat(), songNamey.toFloat(), paint)

		// Mode 1 draws two cards side by side. A MySong looks up the partner by mChorusUid and
		// falls back to one centred card when the lookup returns null, while a
		// SongFriendsCircleItem always uses its stored partner.
		if (song is MySong) {
			if ((song as MySong).mode == 1) {
				val partverUserInfo = UserInfoManager.getInstance().getUserInfoAsync((song as MySong).mChorusUid, null, 0)
				if (partverUserInfo != null) {
					drawUserCard(canvas, paint, userInfo, bitmap.width / 2)
					drawUserCard(canvas, paint, partverUserInfo, (bitmap.width * 1.5).toInt())
				} else {
					drawUserCard(canvas, paint, userInfo, bitmap.width)
				}
			} else {
				drawUserCard(canvas, paint, userInfo, bitmap.width)
			}
		} else {
			if ((song as SongFriendsCircleItem).mMode == 1) {
				drawUserCard(canvas, paint, userInfo, bitmap.width / 2)
				val mPartnerUserInfo = (song as SongFriendsCircleItem).mPartnerUserInfo
				drawUserCard(canvas, paint, mPartnerUserInfo, (bitmap.width * 1.5).toInt())
			} else {
				drawUserCard(canvas, paint, userInfo, bitmap.width)
			}
		}

		// Holds 1080 * 1080 = 1,166,400 ints; the bitmap is recycled once they are copied.
		val argb = IntArray(bitmap.width * bitmap.height)
		bitmap.getPixels(argb, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
		bitmap.recycle()

		outFilePath = "${FileUtil.downloadPath()}/"
		outFilePath += "${fileNamePart(songName)}-"
		outFilePath += "${fileNamePart(userInfo.nick)}-"
		outFilePath += "${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.mp4"
		val file = File(outFilePath)
		file.parentFile.mkdirs()

		// The MP4 must be open before encodeRunnable adds its audio track and writes to it.
		Mp4Muxer.createMp4File(outFilePath)
		encodeFrames(argb)
		startEncoding()
	}

	/**
	 * Encodes the PCM file to AAC with MediaCodec and appends it to the open MP4, moving the bar
	 * from 50 toward 99. It loops until end of stream comes out of the encoder or dismissed is
	 * set, then closes everything and either saves the file or reports failure.
	 */
	private val encodeRunnable = Runnable {
		var encoder: MediaCodec? = null
		var failed = false
		try {
			encoder = MediaCodec.createEncoderByType(
				MediaFormat.MIMETYPE_AUDIO_AAC)// "audio/mp4a-latm"
			val mediaFormat = MediaFormat()
			mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
			// 16-bit stereo at 44100 Hz, the same layout that totalBytes counts.
			mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
			mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100)
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000)
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectHE)
			// Each read is 2048 bytes, matching this input size limit.
			mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 2)

			encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
			encoder.start()
		} catch (e: Exception) {
			e.printStackTrace()
			encoder?.release()
			encoder = null
			failed = true
		}
		val `is` = RandomAccessFile(UrlConfig.decodedAccompanyPcmPath, "r")
		try {
			val readLength = 1024 * 2
			val readBuffer = ByteArray(readLength)
			val info = MediaCodec.BufferInfo()
			// PCM bytes for the whole duration: 44100 Hz, 2 channels, 16 bit
			val totalBytes = player!!.getDuration() * 44100 * 2 * 16L / 8L
			// As an example, if player!!.getDuration() returns 10, totalBytes is 10 * 44100 * 2 * 2 =
			// 1,764,000.
			var readTotal = 0L
			var firstGet = true
			var emptyCount = 0
			var eosQueued = false
			var outputDone = false
			while (!dismissed && !outputDone) {
				// RandomAccessFile reads continue from the last position, so if the file grows
				// after an empty read, a later pass picks up the new bytes.
				val len = `is`.read(readBuffer)
				if (len <= 0) {
					// An empty read before playbackEnded is set does not stop the loop; it retries
					// after the 10 ms sleep. emptyCount is never reset, so once playback has
					// ended, end of stream is queued from the second empty read counted in total.
					if (playbackEnded && ++emptyCount >= 2 && !eosQueued) {
						val eosIndex = encoder!!.dequeueInputBuffer(10000)
						if (eosIndex >= 0) {
							encoder.queueInputBuffer(eosIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
							eosQueued = true
						}
					}
				} else {
					readTotal += len
					// Clamping keeps the bar at 99 or below: with totalBytes 1,764,000 and 882,000
					// bytes read, progress is 882,000 * 49 / 1,764,000 + 50 = 74.
					if (readTotal > totalBytes) {
						readTotal = totalBytes
					}
					progressView.setDownloadProgress((readTotal * 49 / totalBytes + 50).toInt())
				}
				if (len > 0) {
					val maxBytesPerFrame = len
					val index = encoder!!.dequeueInputBuffer(10000)
					if (index >= 0) {
						val buffer = encoder.inputBuffers[index]
						buffer.clear()
						buffer.put(readBuffer, 0, maxBytesPerFrame)
						encoder.queueInputBuffer(index, 0, maxBytesPerFrame, 0, 0)
					}
				}
				var outputBuffers = encoder!!.outputBuffers
				// Drains all ready output before the next read. Buffer-change and format-change
				// results break out, so the outer loop dequeues again.
				var index = encoder.dequeueOutputBuffer(info, 10000)
				while (!dismissed && index != MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = encoder.outputBuffers
						break
					} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						break
					} else if (index >= 0) {
						val data = outputBuffers[index]
						var temp: ByteArray
						if (info.size > 0) {
							temp = ByteArray(info.size)
							data.position(info.offset)
							data.limit(info.offset + info.size)
							data.get(temp)
							// The first non-empty output is passed to mp4AddAACTrack as the track
							// config, together with 2048; later outputs are written as samples.
							if (firstGet) {
								firstGet = false
								Mp4Muxer.mp4AddAACTrack(2048, temp, temp.size)
							} else {
								Mp4Muxer.mp4WriteAACData(temp, temp.size, 0)
							}
						}
						encoder.releaseOutputBuffer(index, false)
						// The end-of-stream output ends both loops.
						if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							outputDone = true
							break
						}
						index = encoder.dequeueOutputBuffer(info, 10000)
					}
				}
				Thread.sleep(10)
			}
		} catch (e: Exception) {
			e.printStackTrace()
			failed = true
		}
		// Setting dismissed here also turns any later cancel click into a no-op, since onClick
		// checks it.
		dismissed = true
		if (null != encoder) {
			encoder.stop()
			encoder.release()
		}
		`is`.close()
		// The MP4 is closed even on failure, and before the save, so a saved file is complete.
		Mp4Muxer.closeMp4File()
		if (!failed && !cancelRequested) {
			FileUtil.saveWorksToDownload(outFilePath, File(outFilePath).name, 0)
		}
		if (isShowing && !failed) {
			progressView.setDownloadProgress(100)
			handler.sendEmptyMessage(3)
		} else if (isShowing) {
			handler.sendEmptyMessage(0)
		}
	}

	/**
	 * Decoder callback. It marks playback as ended, so encodeRunnable can queue end of stream
	 * after empty reads, and frees the decoder.
	 */
	override fun onDecodeFinished() {
		playbackEnded = true
		player!!.free()
	}
}
