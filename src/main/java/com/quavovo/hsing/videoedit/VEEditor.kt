/*
 * Builds a single list of render tracks, previews it through a render engine and hands it to an
 * export engine that writes an MP4. The tracks live in one SparseArray that is passed by reference
 * to both the preview engine and the exporter. Each track's key is the array size at the moment it
 * is added, so keys follow the order of the add calls. Preview works only after setClock, which
 * builds the engine from the stored view, listener, clock and tracks. The two export paths run in
 * coroutines: each derives a length from the media, builds tracks from a template, releases the
 * preview engine, gives the tracks to the exporter and reports the elapsed time.
 */
package com.quavovo.hsing.videoedit

import android.graphics.Bitmap
import android.util.Log
import android.util.SparseArray
import android.view.SurfaceView
import android.view.TextureView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.video.render.callback.Playable
import com.quavovo.hsing.video.render.callback.TextOverlay
import com.quavovo.hsing.video.edit.clock.Clock
import com.quavovo.hsing.videoexport.ExportEngine
import com.quavovo.hsing.videoexport.RenderEngine
import com.quavovo.hsing.media.frame.AssetUtils
import com.quavovo.hsing.media.frame.BitmapLoader
import com.quavovo.hsing.media.frame.TimelineBuilder
import com.quavovo.hsing.media.frame.VideoMetadata
import com.quavovo.hsing.lyric.animation.LyricPaintUtilsKt
import com.quavovo.hsing.video.render.track.CanvasTrack
import com.quavovo.hsing.video.render.track.OffsetTrack
import com.quavovo.hsing.video.render.track.SequenceTrack
import com.quavovo.hsing.video.render.track.Track2
import com.quavovo.hsing.model.MvTemplate
import com.quavovo.hsing.ui.recorded.material.MaterialResManager
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.LyricUtil
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.UserInfoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * @Class: VEEditor
 * @Description: 视频编辑：管理轨道、预览播放与导出
 */
class VEEditor {

    /**
     * Created once for each editor; getExporter returns this same instance, and release releases
     * it.
     */
    private val exporter = ExportEngine()


    private var surfaceView: SurfaceView? = null

    private var textureView: TextureView? = null


    /**
     * Null until setClock runs, so until then pause, resume, seek and setRenderConfig do nothing
     * to the engine.
     */
    private var player: RenderEngine? = null

    /**
     * Keys run 0..n-1 in the order tracks were added, because every add method uses size() as the
     * key.
     */
    private var tracks = SparseArray<Track2>()

    /**
     * Holds only the most recently launched export, so release cancels that one alone.
     */
    private var job: Job? = null

    private var clock: Clock? = null

    /**
     * Stored so that an engine built later in setClock still receives a listener that was set
     * before it.
     */
    private var renderConfig: Playable? = null

    constructor()

    constructor(surfaceView: SurfaceView) : this() {
        this.surfaceView = surfaceView
    }


    /**
     * 设置视频播放时长指针
     * @param clock Clock
     */
    fun setClock(clock: Clock) {
        this.clock = clock
        // Each call builds a new engine and replaces the player reference. The new engine gets the
        // texture view if one is set, otherwise the surface view, and no view if both are null.
        player = RenderEngine().apply {
            textureView?.let {
                setTextureView(it)
            } ?: surfaceView?.let {
                setSurfaceView(it)
            }
            setListener(renderConfig)
            setClock(this@VEEditor.clock!!)
            setTracks(this@VEEditor.tracks)
        }
    }

    /**
     *  是否已设置视频播放时长指针
     */
    fun hasClock():Boolean{
        return clock!=null
    }

    /**
     * 获取视频播放时长指针
     */
    fun getClockTime(): Long {
        // Gives 0 when no clock has been set.
        return clock?.position ?: 0
    }

    /**
     * The render engine only draws pictures; the sound of a preview comes from the player behind
     * the clock. The flag is kept for callers that ask, and tells nothing to the engine.
     */
    var isAudioEnabled: Boolean = true
        private set

    fun setAudioEnabled(isEnabled : Boolean){
        isAudioEnabled = isEnabled
    }

    /**
     * 设置渲染配置
     */
    fun setRenderConfig(renderConfig: Playable?) {
        this.renderConfig = renderConfig
        // Also passes the listener to an engine that already exists; if none exists yet, setClock
        // passes it later.
        player?.setListener(renderConfig)
    }

    /**
     * 添加特效轨道
     */
    fun addEffectTrack(effectTrack: SequenceTrack) {
        // With three tracks already stored (keys 0, 1 and 2), this track gets key 3.
        tracks.put(tracks.size(),effectTrack)
    }

    /**
     * 添加文字轨道
     */
    fun addTextTrack(textTrack: OffsetTrack) {
        tracks.put(tracks.size(),textTrack)
    }

    /**
     * 添加视频轨道
     */
    fun addVideoTrack(videoTrack: CanvasTrack) {
        tracks.put(tracks.size(),videoTrack)
    }

    fun addVideoTracks(videoTracks: List<CanvasTrack>) {
        videoTracks.forEach {
            tracks.put(tracks.size(),it)
        }
    }


    /**
     * Returns the live array rather than a copy, so changes made by the caller affect preview and
     * export.
     */
    fun getTracks(): SparseArray<Track2> {
        return tracks
    }

    /**
     * 暂停播放
     */
    fun pause() {
        player?.pause()
    }

    /**
     * 恢复播放
     */
    fun resume() {
        player?.start()
    }

    fun release() {
        player?.release()
        job?.cancel()
        exporter.release()
        job = null
        player = null
        surfaceView = null
        textureView = null
        // Walks the entries by position with keyAt, so every stored track is released even if the
        // keys have gaps. The released tracks stay in the array.
        for (i in 0 until tracks.size()) {
            tracks.get(tracks.keyAt(i)).release()
        }
    }

    fun getExporter(): ExportEngine {
        return exporter
    }


    fun seek(newPosition: Long) {
        player?.seek(newPosition)
    }


    fun addWaterMarkAndTailForMp4(
        setting: ExportConfig,
        outputPath: String?,
        exitType: Int,
        fromVideo: Boolean,
        callback: TextOverlay?
    ) {
        job = GlobalScope.launch {
            try {
                val startTime = System.currentTimeMillis()
            // A null or empty path falls back to the download folder plus "<songName>.mp4".
            val finalOutputPath =
                if(outputPath == null || outputPath.isEmpty()) FileUtil.downloadPath() + "/" + setting.songName + ".mp4"
                else outputPath
            var duration = VideoMetadata.getVideoDurationMs(setting.videoPath)

            // For example, a 60000 ms video with a 3000 ms tail gives 3000 + 60000 - 1000 = 62000
            // ms.
            setting.duration = setting.tailDuration + duration - 1000

            // A non-zero exitType uses the bundled default template. Otherwise fromVideo uses an
            // empty template. In every other case the first default template is loaded from
            // MaterialResManager on the IO dispatcher.
            val template: MvTemplate? = if(exitType != 0) {
                loadDefaultTemplate()
            } else if (fromVideo) {
                // A template with no clips: the video fills the frame.
                MvTemplate()
            } else {
                withContext(Dispatchers.IO) {
                    MaterialResManager.getDefaultTemplate(1)
                }?.mvTemplate
            }

            // If the template is null, the coroutine ends here, before any track is added.
            template?.run {
                setting.template = this
            } ?: return@launch


            // These tracks are added in this order: video, effect, lyric (only when not
            // fromVideo), share card (optional), tail. Their keys follow the same order.
            val videoTrack = TimelineBuilder.buildMp4Track(template,setting.videoPath,duration,false)

            addVideoTrack(videoTrack)


            val effectTrack = TimelineBuilder.buildEffectTrack(template, duration, false)

            addEffectTrack(effectTrack)


            if (!fromVideo) {
                val typeface = LyricPaintUtilsKt.getLyricTypeface(setting.template!!)
                // The lyric width is the template's maxWidth fraction of the frame width, or 0.75
                // when there is none. For a 720-wide frame with no maxWidth, that gives 540. A
                // result of 0 also falls back to 540.
                val width = (setting.width * (setting.template!!.lyric?.maxWidth
                    ?: 0.75f)).toInt()

                val lyricsObject = LyricUtil.parseLyricFile(LyricPaintUtilsKt.scaleLyricTextSize(setting.template!!, setting.width), setting.lyricPath, false, typeface, if (width == 0) (setting.width * 0.75f).toInt() else width )
                val nickName = UserInfoManager.getInstance().selfUserInfo.nick
                val config =
                    TimelineBuilder.buildLyricTrack(setting.template!!, duration, lyricsObject, setting.songName, nickName, 0L)
                config.setStartTime(0L)
                addTextTrack(config)
            }

            if (setting.showShareCard) {
                val shareTrack = TimelineBuilder.buildWatermarkTrack(duration, false)
                addVideoTrack(shareTrack)
            }

            val blankTrack = TimelineBuilder.buildTailTrack(duration,   setting.tailDuration,false)

            addVideoTrack(blankTrack)


            // Releases the preview engine before the exporter takes the same tracks.
            player?.release()

            exporter.tracks = tracks

                exporter.addWaterMarkAndTailForMp4(setting.videoPath, finalOutputPath, setting, callback)

            // 记录耗时
            val seconds = System.currentTimeMillis() - startTime
            ReportUtil.sendReport("template_composite_info", JSONObject().apply {
                put("tid", setting.templateId)
                put("isMv", true)
                put("recordDuration", setting.recordDuration)
                put("compositeDuration", seconds)
            }.toString())

            }catch (ex: Exception){
                // Any failure, including one while loading the template or exporting, is only
                // printed and logged. The report is not sent in that case.
                ex.printStackTrace()
                Log.e("export--", "error ${ex.message}")
            }



        }

    }

    /**
     * Copies the bundled asset to a ".temp" file and renames it only when the copy is done, so the
     * final path only ever holds a finished copy. Once the file exists, later calls skip the copy
     * and load it directly.
     */
    private suspend fun loadDefaultTemplate() = withContext(Dispatchers.IO) {
        val templateName = "template_accompay_default"
        var file = File(FileUtil.templatePath() + templateName)

        if(!file.exists()){
            val tempFilePath = file.absolutePath + ".temp"

            withContext(Dispatchers.IO) {
                AssetUtils.copyAssets(
                    HSingApplication.getInstance(),
                    "template/$templateName",
                    tempFilePath
                )
            }
            FileUtil.renameFile(tempFilePath, file.absolutePath)
        }

        val template = TimelineBuilder.loadTemplate(file.absolutePath)
        // Records where the template came from on disk.
        template.localPath = file.absolutePath

        template
    }

    /**
     * Runs the export in the background and keeps the job so that release can cancel it.
     */
    fun exportMusicTemplate(setting: ExportConfig, outputPath: String?, callback: TextOverlay?) {

        job = GlobalScope.launch {

            exportMusicTemplateSync(setting, outputPath, callback)

        }


    }

    /**
     * Expects setting.template to be non-null, because it is dereferenced with !!. The length
     * comes from the audio file, and the same tail arithmetic as the MP4 path applies. If the
     * default bitmap fails to load, avatar stays null and avatar!! at buildImageTracks throws;
     * nothing in this method catches that.
     */
    suspend fun exportMusicTemplateSync(setting: ExportConfig, outputPath: String?, callback: TextOverlay?) {
        val startTime = System.currentTimeMillis()
        var avatar: Bitmap? = null
        // Holds pairs of an image path and a Long. It stays empty when setting.imageList is null.
        var imagePathList = ArrayList<Pair<String, Long>>()

        val finalOutputPath =
            if(outputPath == null || outputPath.isEmpty()) FileUtil.downloadPath() + "/" + setting.songName + ".mp4"
            else outputPath

        val userInfo = UserInfoManager.getInstance().selfUserInfo

        var duration = VideoMetadata.getVideoDurationMs(setting.audioPath)

        setting.duration = setting.tailDuration + duration - 1000


            // The bitmap load and the list copy run on the Default dispatcher. An exception there
            // is printed, and the method continues.
            withContext(Dispatchers.Default) {
                try {
                    avatar = BitmapLoader.loadBitmap(R.drawable.default_template_red)
                    setting.imageList?.let {
                        imagePathList.clear()
                        imagePathList.addAll(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val typeface = LyricPaintUtilsKt.getLyricTypeface(setting.template!!)
            val width = (setting.width * (setting.template!!.lyric?.maxWidth
                ?: 0.75f)).toInt()

            val lyricsObject = LyricUtil.parseLyricFile(LyricPaintUtilsKt.scaleLyricTextSize(setting.template!!, setting.width), setting.lyricPath, false, typeface, if (width == 0) (setting.width * 0.75f).toInt() else width)

            val imageTracks = TimelineBuilder.buildImageTracks(setting.template!!, imagePathList, avatar!!, duration,false)

            // Every image track starts at time 0, like the filter, effect and lyric tracks below.
            imageTracks.forEach {
                it.setStartTime(0L)
            }
            addVideoTracks(imageTracks)

            // The tracks are added in this order: images, back effect, effect, lyric, share card
            // (optional), tail.
            val filter =
                TimelineBuilder.buildBackEffectTrack(setting.template!!, duration, false)
            filter.setStartTime(0L)
            addEffectTrack(filter)

            val circleOfLifeTrack = TimelineBuilder.buildEffectTrack(setting.template!!, duration, false)
            circleOfLifeTrack.setStartTime(0L)
            addEffectTrack(circleOfLifeTrack)

            val config =
                TimelineBuilder.buildLyricTrack(setting.template!!, duration, lyricsObject, setting.songName, userInfo.nick, 0)
            config.setStartTime(0L)
            addTextTrack(config)

            if (setting.showShareCard) {
                val shareTrack = TimelineBuilder.buildWatermarkTrack(duration, true)
                addVideoTrack(shareTrack)
            }

            val blankTrack = TimelineBuilder.buildTailTrack(duration,   setting.tailDuration,true)

            addVideoTrack(blankTrack)

            player?.release()

            exporter.tracks = tracks

            withContext(Dispatchers.IO) {
                delay(100)
            }

            // Only the export call is guarded here. A failure is logged, and the timing report
            // below is still sent.
            try {

                exporter.startExportMusic(setting.audioPath, finalOutputPath, setting, callback)

            }catch (ex: Exception){
                ex.printStackTrace()
                Log.e("export--", "error ${ex.message}")
            }

            // 记录耗时
            val seconds = System.currentTimeMillis() - startTime
            ReportUtil.sendReport("template_composite_info", JSONObject().apply {
                put("tid", setting.templateId)
                // False here and true in the MP4 path, which tells the two kinds of composite
                // apart in the report.
                put("isMv", false)
                put("recordDuration", setting.recordDuration)
                put("compositeDuration", seconds)
            }.toString())


    }
}
