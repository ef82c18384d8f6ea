/*
 * Prepares a song work's video for sharing while a progress dialog tracks the work, then passes
 * the resulting file path to ShareManager.shareToInstagram or runs a runnable supplied by the
 * caller. shareWorks starts one GlobalScope coroutine that picks a path from the item's mType and
 * the watermark flag. That path either reuses a local file, downloads the source through the proxy
 * cache, downloads a share video made by the server, or renders one locally with VEEditor and
 * uploads it. UI work moves to the main thread through withContext(Dispatchers.Main) or the
 * main-looper handler. Progress is kept in a field, so a hidden dialog picks it up when shown, and
 * cancelling the dialog cancels the coroutine and releases the editor.
 */
package com.syderia

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.download.DownloadCallback
import com.quavovo.hsing.download.DownloadCallbackUtil
import com.quavovo.hsing.download.DownloadProgress
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.ui.recorded.material.MaterialResManager
import com.quavovo.hsing.ui.recorded.material.urlToFile
import com.quavovo.hsing.ui.recorded.material.urlToFileName
import com.quavovo.hsing.ui.songfriends.FriendSongMusicViewModel
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ShareManager
import com.quavovo.hsing.utils.ShareReporter
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.ucloud.errors.UploadSongTemplateWorksHelper
import com.quavovo.hsing.videoedit.ExportConfig
import com.quavovo.hsing.videoedit.VEEditor
import com.quavovo.hsing.video.render.callback.TextOverlay
import com.quavovo.hsing.views.BaseDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.ProgressView
import media.cache.proxy.CacheProgressListener
import media.cache.proxy.ProxyCacheManager
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The dialog registers itself as its own cancel listener, so every cancel() goes through onCancel.
 * That covers the button, the back key and the end of each share path, and each one stops the job
 * and frees the exporter.
 */
class WaterMarkDialog2(private val mContext: AppCompatActivity) : BaseDialog(mContext, R.style.dialog),
    DialogInterface.OnCancelListener {
    val logTag = "WaterMarkDialog2"
    /**
     * Last requested percentage, kept even while the dialog is hidden so show() can reapply it.
     */
    private var progress: Int = 0
    /**
     * Download, export and upload callbacks post their progress updates through this main-looper
     * handler, because the coroutine itself runs on Dispatchers.Default.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val contentView: View = View.inflate(mContext, R.layout.dialog_water_mark, null)
    private val cancelView: TextView
    private val progressView: ProgressView
    var songId: Int = 0
        private set
    private val hintView: TextView
    private val hintView1: TextView
    /**
     * Only one share coroutine is tracked; starting a new share or cancelling the dialog cancels
     * it.
     */
    private var job: Job? = null
    /**
     * Created on first local render and released and nulled in onCancel, so the next render builds
     * a fresh editor.
     */
    var exporter: VEEditor? = null

    /**
     * The content view is inflated in a field initializer, so the lookups below can run in the
     * constructor, before onCreate attaches the view to the window.
     */
    init {
        setOnCancelListener(this)
        BackgroundBuilder.factory.setView(contentView)
            .setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPx(14f).toFloat())
        cancelView = contentView.findViewById(R.id.water_mark_cancel)
        progressView = contentView.findViewById(R.id.water_mark_progress)
        hintView = contentView.findViewById(R.id.water_mark_hint)
        hintView1 = contentView.findViewById(R.id.water_mark_hint1)
        cancelView.setOnClickListener { cancel() }
        // The cancel label depends on the configured app name: "wekara" gets the cancel-share
        // string, and every other name gets the plain cancel string.
        cancelView.setText(HSingApplication.getResString(if (UrlConfig.appName == "wekara") R.string.cancel_share else R.string.cancel))
        BackgroundBuilder.factory.setView(cancelView)
            .setSolidColor(HSingApplication.getResColor(R.color.color_f0f0f0), ScreenUtil.dpToPx(19f).toFloat())
        progressView.applyStyle(
            ScreenUtil.dpToPx(4f), Color.parseColor("#F1F1F1"), HSingApplication.getResColor(R.color.color_fc3a3a), ScreenUtil.dpToPx(14f)
        )
        hintView.setText(HSingApplication.getResString(R.string.composing))
        hintView1.setText(HSingApplication.getResString(R.string.composing2))
    }

    /**
     * 下载或者获取本地原始template视频文件
     */
    private suspend fun downloadSourceFile(item: SongFriendsCircleItem, progressCallback: (Float) -> Unit): File {
        // This path is both the cache check and the return value; the proxy download is expected
        // to leave the file here.
        val playFile = File(item.mSong.playPath)
        if (playFile.exists()) {
            return playFile
        }
        // mType 0 gets the ".hsing" suffix and any other type gets ".mv"; the suffix only goes
        // into the query string.
        val sType = if (item.mType == 0) {
            ".hsing"
        } else {
            ".mv"
        }
        // In backup mode pathBackup is tried first, and songUrl is used whenever that is null or
        // backup mode is off.
        var url = if (ReportUtil.isBackup()) item.mSong.pathBackup else null
        if (url == null) {
            url = item.mSong.songUrl
        }

        // The query string also makes the listener key unique per song, e.g. songId 42 with mType
        // 0 gives url + "?sid=42&suffix=.hsing".
        url = url + "?sid=" + item.mSong.songId + "&suffix=" + sType

        // 下载完成后文件保存在 playPath
        suspendCancellableCoroutine<File?> { cont ->
            val listener = DownloadProgressListener(cont, this@WaterMarkDialog2, progressCallback)
            // The coroutine stays suspended until the listener sees 100 percent or the job is
            // cancelled; the value it resumes with is ignored and playFile is returned.
            ProxyCacheManager.getInstance().registerListener(listener, url)
            // On cancellation the handler unregisters the listener, so a late progress callback
            // cannot resume a cancelled continuation.
            cont.invokeOnCancellation(DownloadCancelHandler(listener))
        }
        return playFile
    }

    /**
     * Bridges proxy cache progress callbacks into the suspended downloadSourceFile call.
     */
    private class DownloadProgressListener(
        val cont: CancellableContinuation<File?>,
        val owner: WaterMarkDialog2,
        val progressCallback: (Float) -> Unit
    ) : CacheProgressListener {
        override fun onCacheAvailable(
            file: File?,
            url: String?,
            percentsAvailable: Int,
            downloaded: Long,
            total: Long
        ) {
            LogUtil.logVerbose(owner.logTag, "downloading $url percentsAvailable=$percentsAvailable")
            // Reports a fraction from 0 to 1, e.g. 3 of 12 MB gives 0.25. If total is 0, the float
            // division yields infinity or NaN instead of throwing.
            progressCallback(downloaded / total.toFloat())
            // Only an exact 100 finishes the wait; the listener is removed first so it cannot
            // resume the continuation a second time.
            if (percentsAvailable == 100) {
                ProxyCacheManager.getInstance().unregisterListener(this)
                cont.resume(null) { }
            }
        }

    }

    /**
     * Used as the continuation's cancellation callback; the Throwable cause is not used.
     */
    private class DownloadCancelHandler(val listener: DownloadProgressListener) : ((Throwable?) -> Unit) {
        override fun invoke(p1: Throwable?) {
            removeListener(p1)
        }

        fun removeListener(it: Throwable?) {
            ProxyCacheManager.getInstance().unregisterListener(listener)
        }

    }

    /**
     * Makes an .mp4 copy of the file in the same directory, for callers that need that extension.
     */
    private class Mp4CopyTask(val file: File) {
        fun copyToMp4(): File {
            val name = file.name
            // The name is cut at its first dot, so "a.b.mv" becomes "a.mp4", and a name with no
            // dot keeps its whole name plus ".mp4".
            var index = name.indexOf(".")
            if (index == -1) {
                index = name.length
            }
            val prefix = name.substring(0, index)
            val dstTempFile = File(file.parent, "$prefix.mp4")
            // If the copy reports failure, the original file is returned unchanged instead of a
            // partial copy.
            return if (FileUtil.copyFile(file.absolutePath, dstTempFile.absolutePath)) {
                dstTempFile
            } else {
                file
            }
        }

    }

    private suspend fun getMp4File(file: File): File {
        val path = file.absolutePath
        // The check ignores case, so "clip.MP4" is shared as it is without a copy.
        if (path.lowercase(Locale.US).endsWith(".mp4")) {
            return file
        }
        return try {
            // The copy runs on the IO dispatcher because it may move a whole video file.
            withContext(Dispatchers.IO) {
                Mp4CopyTask(file).copyToMp4()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any copy exception falls back to the original file, so sharing still goes ahead with
            // the non-mp4 path.
            file
        }
    }

    /**
     * The value is stored always but drawn only while showing; show() replays it later.
     */
    fun setProgress(value: Int) {
        progress = value
        if (isShowing) {
            progressView.setDownloadProgress(value)
        }
    }

    fun shareWorks(curItem: SongFriendsCircleItem, runnable: Runnable?, withWatermark: Boolean) {
        // A new share replaces any share still running.
        job?.cancel()
        val application = HSingApplication.getContext()
        application.getAppState().setSharing(true)

        // No dispatcher is given, so the body runs on Dispatchers.Default, and every UI call below
        // is wrapped in withContext(Main) or posted to handler.
        job = GlobalScope.launch {
            songId = curItem.mSong.songId

            val shareManager = ShareManager(
                mContext,
                ShareReporter(-1, curItem)
            )

            val playFile = File(curItem.mSong.playPath)
            val mType = curItem.mType
            // Type 1 never renders. With a watermark it shares the source file, downloaded if
            // needed; without one it only runs the runnable.
            if (mType == 1) {
                if (withWatermark) {
                    // 检查本地是否有原始文件，如果有直接分享
                    if (playFile.exists()) {
                        // When the file is already local, sharing starts without the dialog being
                        // shown.
                        shareManager.shareToInstagram(getMp4File(playFile).absolutePath)
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        show()
                        setProgress(0)
                    }
                    val source: File = downloadSourceFile(curItem) { percent ->
                        handler.post {
                            // The download fills the whole bar here, e.g. 0.4 becomes 40.
                            setProgress((percent * 100).toInt())
                        }
                    }
                    // The file is missing if the proxy reported completion without writing to
                    // playPath.
                    if (!source.exists()) {
                        withContext(Dispatchers.Main) {
                            CustomToast.showPlainText(mContext, ResourceHelper.getInstance().getString(R.string.download_failed))
                            cancel()
                        }
                        return@launch
                    }
                    shareManager.shareToInstagram(getMp4File(source).absolutePath)
                    withContext(Dispatchers.Main) {
                        cancel()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        runnable?.run()
                    }
                }
                return@launch
            }

            // Types other than 0 and 1 end here without showing the dialog or running the
            // runnable.
            if (mType != 0) {
                return@launch
            }

            // 两种情况：1更新的template，服务器上有分享视频，2老的template，没有生成分享视频，需要client生成分享视频
            val completeUrl = curItem.complete_url
            if (completeUrl == null || completeUrl.isEmpty()) {
                withContext(Dispatchers.Main) {
                    show()
                    setProgress(0)
                }
                val file = downloadSourceFile(curItem) { percent ->
                    handler.post {
                        // In the local-render path the download takes the first quarter of the
                        // bar, e.g. 0.4 becomes 10; export and upload fill the rest.
                        setProgress((percent * 25).toInt())
                    }
                }
                if (!file.exists()) {
                    withContext(Dispatchers.Main) {
                        CustomToast.showPlainText(mContext, ResourceHelper.getInstance().getString(R.string.download_failed))
                        cancel()
                    }
                    return@launch
                }
                handler.post {
                    setProgress(25)
                }
                // The editor is reused across shares until onCancel releases it.
                if (exporter == null) {
                    exporter = VEEditor()
                }
                // Output and temp files share a base name derived from songUrl. The export writes
                // to .temp, so a partial render never sits at the .mp4 path checked below.
                val outputFile = File(FileUtil.templateSharePath(), curItem.mSong.songUrl.urlToFileName() + ".mp4")
                val outputTempFile = File(FileUtil.templateSharePath(), curItem.mSong.songUrl.urlToFileName() + ".temp")
                val viewModel = ViewModelProvider(mContext).get(FriendSongMusicViewModel::class.java)
                // This call must leave mvTemplate set, because the !! below throws if it is null.
                viewModel.getTemplateAndPictures(curItem)
                val config = ExportConfig()
                config.frameRate = 20
                config.songId = curItem.mSong.songId
                config.songName = curItem.mSong.songName
                config.template = viewModel.mvTemplate!!
                config.imageList = viewModel.picturesWithDuration
                config.audioPath = file.absolutePath
                config.isKeepAudio = false
                // The local copy keeps a non-null reference for this export even if onCancel nulls
                // the field meanwhile.
                val exporter = exporter!!
                exporter.exportMusicTemplateSync(config, outputTempFile.absolutePath, object : TextOverlay {
                    override fun setText(text: String) {
                        // 合成完成后把临时文件改为正式文件
                        if (outputTempFile.exists()) {
                            // This rename is the only step that creates outputFile; if the
                            // callback never comes, the existence check below fails the share.
                            outputTempFile.renameTo(outputFile)
                        }
                    }

                    override fun setOpacity(progress: Float) {
                        handler.post {
                            // Export maps onto 25 to 75 percent, e.g. 0.5 becomes 50.
                            setProgress((25 + 50 * progress).toInt())
                        }
                    }
                })
                if (!outputFile.exists()) {
                    withContext(Dispatchers.Main) {
                        CustomToast.showPlainText(mContext, ResourceHelper.getInstance().getString(R.string.download_failed))
                        cancel()
                    }
                    return@launch
                }

                LogUtil.logVerbose(logTag, "is export music template complete?")
                val uploadHelper = UploadSongTemplateWorksHelper()
                val result = uploadHelper.upload(curItem.mSong.songId, outputFile) { percent ->
                    handler.post {
                        // Upload maps onto 75 to 100 percent, e.g. 0.4 becomes 85.
                        setProgress((75 + 25 * percent).toInt())
                    }
                }
                // The bar is set to 100 whether or not the upload returned a URL.
                handler.post { setProgress(100) }
                if (result != null && result.isNotEmpty()) {
                    LogUtil.logVerbose(logTag, "upload complete!!")
                    // Storing the URL makes the next share of this item take the completeUrl
                    // branch instead of rendering again.
                    curItem.complete_url = result
                } else {
                    withContext(Dispatchers.Main) {
                        CustomToast.showPlainText(mContext, ResourceHelper.getInstance().getString(R.string.download_failed))
                        cancel()
                    }
                    LogUtil.logVerbose(logTag, "upload failed!!")
                    return@launch
                }

                if (!withWatermark) {
                    withContext(Dispatchers.Main) {
                        runnable?.run()
                    }
                } else {
                    // The locally rendered file is shared directly, not the uploaded copy.
                    shareManager.shareToInstagram(getMp4File(outputFile).absolutePath)
                }
                withContext(Dispatchers.Main) {
                    cancel()
                }
                return@launch
            }

            if (withWatermark) {
                // 本地有缓存则直接分享，否则先下载分享视频
                var file = completeUrl.urlToFile()
                // The cache location is the path derived from completeUrl, placed under the
                // template share directory.
                file = File(FileUtil.templateSharePath(), file?.path)
                if (file.exists()) {
                    shareManager.shareToInstagram(getMp4File(file).absolutePath)
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    show()
                    setProgress(0)
                }

                val downloadedFile = MaterialResManager.downloadShareTemplate(completeUrl, object : DownloadCallback(completeUrl) {
                    override fun onProgress(progress: DownloadProgress?) {
                        // Progress is forwarded through DownloadCallbackUtil before the bar is
                        // updated.
                        DownloadCallbackUtil.dispatch(this, progress)

                        if (progress != null) {
                            handler.post {
                                // Double division gives the percentage, e.g. 5 of 20 gives 25.
                                setProgress((progress.downloaded.toDouble() / progress.total.toDouble() * 100).toInt())
                            }
                        }
                    }

                })
                if (downloadedFile == null || !downloadedFile.exists()) {
                    withContext(Dispatchers.Main) {
                        CustomToast.showPlainText(mContext, ResourceHelper.getInstance().getString(R.string.download_failed))
                        cancel()
                    }
                    return@launch
                }

                shareManager.shareToInstagram(getMp4File(downloadedFile).absolutePath)
                withContext(Dispatchers.Main) {
                    cancel()
                }
                return@launch
            }

            // With a server URL and no watermark, nothing is downloaded; only the runnable runs.
            withContext(Dispatchers.Main) {
                runnable?.run()
            }
        }
    }

    /**
     * Cancelling the job also runs DownloadCancelHandler if a proxy download is pending.
     */
    override fun onCancel(dialog: DialogInterface) {
        job?.cancel()
        exporter?.release()
        exporter = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // The content view is attached here, after the constructor has already styled it and
        // looked up its children.
        window!!.setContentView(contentView)
        val layoutParams = window.attributes
        // The window is given a fixed size of 211 by 246 dp, whatever size the layout itself would
        // take.
        layoutParams.width = ScreenUtil.dpToPx(211f)
        layoutParams.height = ScreenUtil.dpToPx(246f)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    override fun show() {
        super.show()
        // Reapplies progress stored while hidden, because setProgress skips the view when the
        // dialog is not showing.
        setProgress(progress)
    }
}
