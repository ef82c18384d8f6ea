/*
 * Saves a user's song work as an MP4 in the download folder while showing a small progress dialog.
 * The MV path adds a watermark and tail to a video, and the music path renders audio onto a music
 * template. A show method resets the view, picks an output path, and then either starts a download
 * or copies an existing local file on a worker thread. Download progress fills the bar to 30 and
 * export progress fills it from 30 to 100. When the export callback reports completion, the
 * handler switches the view to a success state and counts down to dismissal. The flags busy,
 * dismissed and cancelled are shared with worker threads and callbacks, and onDismiss tears
 * everything down.
 */
package com.quavovo.hsing.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.videoedit.ExportConfig
import com.quavovo.hsing.videoedit.VEEditor
import com.quavovo.hsing.video.render.callback.TextOverlay
import com.quavovo.hsing.model.MySong
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.ui.songfriends.FriendSongMusicViewModel
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.HSingFileProvider
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.utils.http.DownloadCallbacks
import com.quavovo.hsing.utils.http.DownloadManager
import com.quavovo.hsing.views.BaseDialog
import com.quavovo.hsing.views.ProgressView
import app.audio.decode.SoftMp3Decoder
import kotlinx.coroutines.launch
import java.io.File

/**
 * The instance registers itself as the click, dismiss and download listener, so every download it
 * starts reports back to this same object.
 */
class SaveWorksDialog2(private val context: Context) : BaseDialog(context, R.style.dialog), View.OnClickListener, DialogInterface.OnDismissListener, DownloadCallbacks.DownloadListener {

    /**
     * Inflated once at construction and reused by every show; onCreate sets it as the window
     * content.
     */
    private val rootView: View = View.inflate(getContext(), R.layout.dialog_save_works, null)

    private val cancelButton: TextView
    private val hintView: TextView
    private val costTimeView: TextView
    private val pathView: TextView
    private val progressView: ProgressView
    private val countdownView: TextView
    private val finishIcon: ImageView

    private var disposable: SoftMp3Decoder? = null

    /**
     * Set by onDismiss and reset by each show call; copy threads read it after copying, and
     * onClick reads it to ignore a second cancel.
     */
    private var dismissed = false
    /**
     * Either a MySong or a SongFriendsCircleItem; the music path hands it to the view model, cast
     * with as?.
     */
    private lateinit var song: Any
    private var songId: Int = 0
    private lateinit var songName: String
    /**
     * Filled only by showMvSave and passed to the MV exporter.
     */
    private var mode: Int = 0
    private lateinit var userInfo: UserInfo
    private lateinit var path: String

    /**
     * -1 means no download is running; otherwise it is the millisecond time the download started,
     * used as its id so onDismiss can cancel it.
     */
    private var downloadTaskId = -1L

    /**
     * A show call sets this to the copy destination, and the export methods then replace it with
     * the final MP4 path; onDismiss deletes whatever it holds at that moment.
     */
    private lateinit var outFilePath: String

    /**
     * Width-x-height text from the MV song, such as 720x1280, split by exportVideo.
     */
    private var sizeType: String? = null

    /**
     * Replaced for each export, and the old instance is released first; onDismiss releases the
     * current one.
     */
    var exporter: VEEditor = VEEditor()
        private set

    /**
     * True from a show call until onDismiss, so a second show during a running save returns at
     * once.
     */
    private var busy: Boolean = false

    /**
     * Set only by the cancel button; export callbacks then skip saving to Downloads and delete the
     * input copy.
     */
    private var cancelled = false

    // Message 3 marks a finished export; lower values count down until the dialog closes.
    private val handler: Handler = object : Handler() {
        // The no-argument Handler uses the looper of the thread that built the dialog, so this
        // runs there even when export callbacks post from worker threads. Trace: message 3 builds
        // the success view, shows "3s" and posts 2 one second later. Messages 2 and 1 do the same
        // with their own values, and 0 shows "0s" and dismisses about three seconds after
        // completion.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 3) {
                progressView.setDownloadProgress(100)
                progressView.visibility = View.INVISIBLE
                countdownView.visibility = View.VISIBLE
                finishIcon.visibility = View.VISIBLE
                hintView.text = HSingApplication.getResString(R.string.download_succ_hint)
                costTimeView.visibility = View.GONE
                (pathView.layoutParams as LinearLayout.LayoutParams).weight = 1f
                pathView.text = HSingApplication.getResString(R.string.save_succ_hint)
                // Changing this text also switches onClick from cancelling to opening the Download
                // folder, because onClick branches on the button text.
                cancelButton.text = HSingApplication.getResString(R.string.open_save_file)
                cancelButton.setTextColor(HSingApplication.getResColor(R.color.pure_white))
                BackgroundBuilder.ShapeBuilder.from(cancelButton).setBackground(
                        intArrayOf(HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)),
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        0,
                        ScreenUtil.dpToPxFloat(19f),
                        0,
                        0
                )

                ReportUtil.reportEvent(100242)
            }

            // Also runs for message 3, so the countdown starts at "3s".
            countdownView.text = "${msg.what}s"
            when (msg.what) {
                0 -> {
                    this@SaveWorksDialog2.dismiss()
                }
                else -> {
                    // Stops the countdown once the dialog is closed; onDismiss also clears queued
                    // messages.
                    if (this@SaveWorksDialog2.isShowing) {
                        handler.sendEmptyMessageDelayed(msg.what - 1, 1000)
                    }
                }
            }
        }
    }

    init {

        // Back presses and outside touches cannot close the dialog, so in this class only the
        // cancel button and the countdown end it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Registering itself makes onDismiss run cleanup for every way the dialog closes.
        setOnDismissListener(this)

        BackgroundBuilder.ShapeBuilder.from(rootView).setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPxFloat(14f))

        cancelButton = rootView.findViewById(R.id.save_works_cancel)
        cancelButton.text = HSingApplication.getResString(R.string.cancel_download_works)
        cancelButton.setOnClickListener(this)
        BackgroundBuilder.ShapeBuilder.from(cancelButton).setSolidColor(HSingApplication.getResColor(R.color.color_f0f0f0), ScreenUtil.dpToPxFloat(19f))
        hintView = rootView.findViewById(R.id.save_works_hint)
        hintView.text = HSingApplication.getResString(R.string.download_works)
        costTimeView = rootView.findViewById(R.id.save_works_hint1)
        costTimeView.text = HSingApplication.getResString(R.string.cost_time)
        pathView = rootView.findViewById(R.id.save_works_hint2)
        pathView.text = HSingApplication.getResString(R.string.download_path)
        progressView = rootView.findViewById(R.id.save_works_progress)
        progressView.applyStyle(ScreenUtil.dpToPx(4f), Color.parseColor("#F1F1F1"), HSingApplication.getResColor(R.color.color_fc3a3a), ScreenUtil.dpToPx(14f))
        countdownView = rootView.findViewById(R.id.save_works_countdown)
        BackgroundBuilder.ShapeBuilder.from(countdownView).apply {
            setSolidColor(HSingApplication.getResColor(R.color.color_f0f0f0), 0f)
            setCornerRadii2(0f, ScreenUtil.dpToPxFloat(14f), ScreenUtil.dpToPxFloat(14f), 0f)
        }
        finishIcon = rootView.findViewById(R.id.save_works_finicon)
    }

    /**
     * Null becomes empty and both slash kinds become underscores, so a nick "a/b" yields "a_b" and
     * the name stays one path segment.
     */
    private fun fileNamePart(name: String?): String = (name ?: "").replace('/', '_').replace('\\', '_')

    /**
     * Runs on a copy thread. It swaps in a fresh exporter, builds a config around the copied video
     * and starts addWaterMarkAndTailForMp4.
     */
    private fun exportVideo(songId: Int, songName: String, filePath: String) {
        exporter.release()
        exporter = VEEditor()

        // The new timestamped MP4 replaces outFilePath, so a later onDismiss deletes the export
        // output rather than the copy.
        outFilePath = "${FileUtil.downloadPath()}/${fileNamePart(this.songName)}-${fileNamePart(userInfo.nick)}-${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.mp4"
        val config = ExportConfig()
        config.frameRate = 20
        config.songId = songId
        config.songName = songName
        config.videoPath = filePath
        config.tailDuration = 3000L
        config.isKeepAudio = true
        // Flags non-square sizes: "720x1280" gives true, "720x720" gives false, and a null
        // sizeType gives false.
        val need = sizeType?.split("x")?.let {
            it[0] != it[1]
        } ?: false
        exporter.addWaterMarkAndTailForMp4(config, outFilePath, mode, need, object : TextOverlay {
            // Completion callback. Unless cancelled, it passes the output to
            // FileUtil.saveWorksToDownload, starts the countdown only while the dialog is showing,
            // and removes the input copy after a cancel.
            override fun setText(outputFile: String) {

                if (!cancelled) {
                    FileUtil.saveWorksToDownload(outFilePath, File(outFilePath).name, 0)
                }

                if (isShowing) {
                    handler.sendEmptyMessage(3)
                }

                if (cancelled) {
                    File(filePath).delete()
                }
            }

            // Maps export progress p from 0 to 1 onto 30 to 100; p = 0.5 gives 30 + 35 = 65.
            override fun setOpacity(p: Float) {
                progressView.setDownloadProgress((30 + 70 * p).toInt())
            }
        })
    }

    /**
     * Follows the same lifecycle as exportVideo, but the template and pictures come from an
     * activity-scoped FriendSongMusicViewModel, so context must be an AppCompatActivity.
     */
    private fun exportMp3ToVideo(songId: Int, songName: String, filePath: String) {
        exporter.release()
        exporter = VEEditor()

        outFilePath = "${FileUtil.downloadPath()}/${fileNamePart(this.songName)}-${fileNamePart(userInfo.nick)}-${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.mp4"

        val vm = ViewModelProvider(context as AppCompatActivity).get(FriendSongMusicViewModel::class.java)

        // The work runs in viewModelScope, so it follows the view model's lifetime, not the
        // dialog's. The config is built only after getTemplateAndPictures returns.
        vm.viewModelScope.launch {
            // A MySong turns into null here through as?.
            vm.getTemplateAndPictures(song as? SongFriendsCircleItem)
            val config = ExportConfig()
            config.frameRate = 20
            config.songId = songId
            config.songName = songName
            config.audioPath = filePath
            // The template must be loaded by now, or !! throws.
            config.template = vm.mvTemplate!!
            config.imageList = vm.picturesWithDuration
            config.isKeepAudio = true
            config.tailDuration = 3000L
            config.templateId = vm.song?.tid ?: 0
            exporter.exportMusicTemplate(config, outFilePath, object : TextOverlay {
                override fun setText(outputFile: String) {

                    if (!cancelled) {
                        FileUtil.saveWorksToDownload(outFilePath, File(outFilePath).name, 0)
                    }

                    if (isShowing) {
                        handler.sendEmptyMessage(3)
                    }

                    if (cancelled) {
                        File(filePath).delete()
                    }
                }

                override fun setOpacity(p: Float) {
                    progressView.setDownloadProgress((30 + 70 * p).toInt())

                }
            })
        }
    }

    /**
     * Entry for the audio path. It does nothing while busy; otherwise it resets the per-save state
     * and the view, downloads or copies the audio, and shows the dialog, with the export following
     * on a worker thread.
     */
    fun showMusicSave(encryptUrl: String?, filePath: String?, userInfo: UserInfo, song: Any) {

        if (busy) {
            return
        }

        this.downloadTaskId = -1L
        this.cancelled = false
        busy = true
        dismissed = false

        if (song is MySong) {
            songName = song.SongName
            songId = song.songID
        } else {
            // Anything that is not a MySong must be a SongFriendsCircleItem, or this cast throws.
            songName = (song as SongFriendsCircleItem).mSong.songName
            songId = song.mSong.songId
            val mp3Url = song.template_url
            val encryptUrl = song.resource_url
            val otherHost = song.resource_host
        }

        this.song = song
        this.userInfo = userInfo

        // Restores the in-progress layout, because the same dialog may have shown the success
        // state during an earlier save.
        countdownView.visibility = View.INVISIBLE
        finishIcon.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        hintView.text = HSingApplication.getResString(R.string.download_works)
        costTimeView.visibility = View.VISIBLE
        (pathView.layoutParams as LinearLayout.LayoutParams).weight = 0f
        pathView.text = HSingApplication.getResString(R.string.download_path)
        cancelButton.text = HSingApplication.getResString(R.string.cancel_download_works)

        // This .mp3 path is the copy destination that exportMp3ToVideo reads as its audio before
        // it moves outFilePath to an MP4.
        outFilePath = "${FileUtil.downloadPath()}/${fileNamePart(songName)}-${fileNamePart(userInfo.nick)}-${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.mp3"

        // Creates the download folder if needed, so the copy and the export can write into it.
        File(outFilePath).parentFile.mkdirs()

        // Downloads only when a URL is given and the local file is null or missing; otherwise it
        // copies the local file. If both are null, no work starts and the dialog waits for cancel.
        if (encryptUrl != null && (filePath == null || !File(filePath).exists())) {
            downloadTaskId = System.currentTimeMillis()
            // The temp name "w_music.temp" is how onDownloadFinished recognises the music path.
            DownloadManager.getInstance().startDownload(encryptUrl, downloadTaskId, "w_music.temp", ApiConfig.songFriendsDir, this, true, false, null, false)
        } else if (filePath != null) {
            path = filePath
            // Skipping the download credits its 30 percent share of the bar at once.
            progressView.setDownloadProgress(30)
            // Captured now, so the thread uses this path even after the export reassigns
            // outFilePath.
            val copyPath = outFilePath
            Thread(Runnable {
                FileUtil.copyFile(path, copyPath)
                // Checked after the copy, so a dismissal during copying deletes the copy instead
                // of exporting it.
                if (dismissed) File(copyPath).delete() else exportMp3ToVideo(songId, songName, copyPath)
            }, "SaveMusicWorks").start()
        }
        ReportUtil.reportEvent(100240)
        super.show()
    }

    /**
     * Same flow as showMusicSave for video. It also reads mode and sizeType for exportVideo and
     * downloads under the temp name "w_mv.temp".
     */
    fun showMvSave(encryptUrl: String?, filePath: String?, userInfo: UserInfo, song: Any) {

        if (busy) {
            return
        }

        this.downloadTaskId = -1L
        this.cancelled = false
        busy = true
        dismissed = false

        if (song is MySong) {
            songName = song.SongName
            songId = song.songID
            mode = song.mode
            sizeType = song.mSizeType
        } else {
            songName = (song as SongFriendsCircleItem).mSong.songName
            songId = song.mSong.songId
            mode = song.mMode
            sizeType = song.wh
        }

        this.song = song
        this.userInfo = userInfo

        countdownView.visibility = View.INVISIBLE
        finishIcon.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        hintView.text = HSingApplication.getResString(R.string.download_works)
        costTimeView.visibility = View.VISIBLE
        (pathView.layoutParams as LinearLayout.LayoutParams).weight = 0f
        pathView.text = HSingApplication.getResString(R.string.download_path)
        cancelButton.text = HSingApplication.getResString(R.string.cancel_download_works)

        outFilePath = "${FileUtil.downloadPath()}/${fileNamePart(songName)}-${fileNamePart(userInfo.nick)}-${TimeFormatUtil.formatFileTimestamp(System.currentTimeMillis())}.mp4"

        File(outFilePath).parentFile.mkdirs()

        if (encryptUrl != null && (filePath == null || !File(filePath).exists())) {
            downloadTaskId = System.currentTimeMillis()
            DownloadManager.getInstance().startDownload(encryptUrl, downloadTaskId, "w_mv.temp", ApiConfig.songFriendsDir, this, true, false, null, false)
        } else if (filePath != null) {
            path = filePath
            progressView.setDownloadProgress(30)
            val copyPath = outFilePath
            Thread(Runnable {
                FileUtil.copyFile(path, copyPath)
                if (dismissed) File(copyPath).delete() else exportVideo(songId, songName, copyPath)
            }, "SaveMvWorks").start()
        }
        ReportUtil.reportEvent(100240)
        super.show()
    }

    /**
     * While the button shows the cancel text, a click marks the save cancelled and dismisses.
     * After the success view renames the button, a click opens a content picker at the app's
     * Download folder through HSingFileProvider.
     */
    override fun onClick(v: View?) {
        if (cancelButton.text.toString() == HSingApplication.getResString(R.string.cancel_download_works)) {
            // Skips the report and the dismiss when teardown has already run.
            if (!dismissed) {
                ReportUtil.reportEvent(100241)
                cancelled = true
                dismiss()
            }
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setDataAndType(HSingFileProvider.toShareableUri(File(FileUtil.getAppFilePath() + "/Download")), "*/*")
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            getContext().startActivity(intent)
        }
    }

    /**
     * Fixes the window at 211 by 246 dp, centred, with no dimming behind it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        window!!.setContentView(rootView)

        val params = window.attributes
        params.width = ScreenUtil.dpToPx(211f)
        params.height = ScreenUtil.dpToPx(246f)
        params.gravity = Gravity.CENTER
        params.dimAmount = 0.0f
        window.attributes = params
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * Teardown for every dismissal. It flags running threads, frees busy for the next show, drops
     * pending countdown messages, cancels an active download, releases the exporter and deletes
     * the current outFilePath.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        dismissed = true
        disposable?.stop()
        busy = false
        // Clearing every message keeps a leftover countdown from dismissing the dialog during a
        // later show.
        handler.removeCallbacksAndMessages(null)
        if (downloadTaskId != -1L) {
            DownloadManager.getInstance().cancelDownload(downloadTaskId)
        }
        exporter.release()
        // Depending on how far the save got, this is the copied input or the MP4 export output.
        File(outFilePath).delete()
    }

    /**
     * Picks the branch by the temp file name given to startDownload. It then copies the download
     * to outFilePath on a worker thread and exports it, unless the dialog was dismissed meanwhile.
     */
    override fun onDownloadFinished(id: Long, code: Int, total: Long, path: String?) {
        val copyPath = outFilePath
        if (path!!.contains("w_music.temp")) {
            Thread(Runnable {
                FileUtil.copyFile(path, copyPath)
                if (dismissed) File(copyPath).delete() else exportMp3ToVideo(songId, songName, copyPath)
            }, "SaveMusicWorks").start()
        } else {
            Thread(Runnable {
                FileUtil.copyFile(path, copyPath)
                if (dismissed) File(copyPath).delete() else exportVideo(songId, songName, copyPath)
            }, "SaveMvWorks").start()
        }
    }

    override fun onDownloadProgress(id: Long, received: Long, total: Long, path: String) {
        // The download fills 0 to 30. Multiplying before dividing keeps Long precision: 512 of
        // 1024 bytes gives 30*512/1024 = 15.
        progressView.setDownloadProgress((30 * received / total).toInt())
    }
}
