package com.quavovo.hsing.media.frame

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import com.google.gson.Gson
import com.quavovo.hsing.clipeffect.ClipEffect
import com.quavovo.hsing.clipeffect.BitmapRender
import com.quavovo.hsing.clipeffect.FrameRender
import com.quavovo.hsing.clipeffect.TailRenderer
import com.quavovo.hsing.clipeffect.VideoClipRender
import com.quavovo.hsing.clipeffect.WatermarkEffect
import com.quavovo.hsing.effect.render.FrameVideoEffect
import com.quavovo.hsing.effect.render.ImageEffect
import com.quavovo.hsing.effect.render.MaskedVideoEffect
import com.quavovo.hsing.effect.render.VideoEffect
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.lyric.animation.LyricRendererFactory
import com.quavovo.hsing.lyric.animation.TextRender
import com.quavovo.hsing.model.Clip
import com.quavovo.hsing.model.LyricObject
import com.quavovo.hsing.model.MvH264FilesInfo
import com.quavovo.hsing.model.MvTemplate
import com.quavovo.hsing.model.Text
import com.quavovo.hsing.model.UploadRes
import com.quavovo.hsing.model.UploadResItem
import com.quavovo.hsing.mv.transform.BaseTransform
import com.quavovo.hsing.mv.transform.BitmapToWindowTransform
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.video.edit.binding.CanvasRenderBinding
import com.quavovo.hsing.video.edit.binding.ClipRenderBinding
import com.quavovo.hsing.video.edit.binding.PlainRenderBinding
import com.quavovo.hsing.video.render.track.CanvasTrack
import com.quavovo.hsing.video.render.track.OffsetTrack
import com.quavovo.hsing.video.render.track.SequenceTrack
import com.quavovo.hsing.videoedit.RenderParam
import com.valtemex.hsing.R
import org.json.JSONObject
import java.io.File
import java.io.FileReader

/**
 * Turns an MV template (data.json of a template folder) into the tracks of the edit timeline.
 *
 * All times are milliseconds on the timeline. A track covers [0, duration); its clips get their
 * own windows. Clips of one list follow each other, each starting clipOverlapTime before the
 * previous one ends (the overlap is where transitions run), and the list repeats until the whole
 * duration is covered.
 *
 * The `loop` flag of the builders is handed to the clip renderers: false makes image loads block
 * until the picture is there (export), true lets a frame be drawn without it (preview).
 */
object TimelineBuilder {
    private const val TAG = "TimelineBuilder"
    private const val DATA_FILE = "data.json"

    /** Shortest window a clip gets, so a template with zero-length clips cannot loop forever. */
    private const val MIN_CLIP_MS = 100L

    // ---------------------------------------------------------------------------------------
    // Template files
    // ---------------------------------------------------------------------------------------

    /**
     * Reads `<dir>/data.json`. The returned template has localPath = dir; a folder without a
     * readable data.json gives an empty template (tracks then use the plain default layout). A
     * font named by `ttf` that sits in the folder is set on every text of the template.
     */
    @JvmStatic
    fun loadTemplate(dir: String): MvTemplate {
        val data = File(dir, DATA_FILE)
        val template = try {
            if (data.isFile) FileReader(data).use { Gson().fromJson(it, MvTemplate::class.java) } else null
        } catch (e: Exception) {
            LogUtil.logDebug(TAG, "bad template $dir: $e")
            null
        } ?: MvTemplate()
        template.localPath = dir
        val ttf = template.ttf
        if (!ttf.isNullOrEmpty()) {
            val font = File(dir, ttf)
            if (font.isFile) {
                val path = font.absolutePath
                template.lyric?.ttfLocal = path
                template.songName?.ttfLocal = path
                template.singerName?.ttfLocal = path
                template.singerWithSongName?.ttfLocal = path
                template.residentText?.forEach { it.ttfLocal = path }
            }
        }
        return template
    }

    /** The `res` list of an uploaded material's data.json, or null when it cannot be read. */
    @JvmStatic
    fun parseUploadResItems(dataJsonPath: String): List<UploadResItem>? {
        return try {
            FileReader(dataJsonPath).use { Gson().fromJson(it, UploadRes::class.java) }?.res
        } catch (e: Exception) {
            LogUtil.logDebug(TAG, "bad material $dataJsonPath: $e")
            null
        }
    }

    // ---------------------------------------------------------------------------------------
    // Main (video / photo) tracks
    // ---------------------------------------------------------------------------------------

    /**
     * The recorded MV video (decoded from its H.264 files) over the whole duration, laid out like
     * the template's first user clip, or full frame without a template.
     */
    @JvmStatic
    @JvmOverloads
    fun buildH264Track(
        template: MvTemplate?, info: MvH264FilesInfo, duration: Long,
        loop: Boolean = true, use169: Boolean = false,
    ): CanvasTrack {
        val dir = template?.localPath
        val track = CanvasTrack(RenderParam(0L, duration, dir))
        val param = RenderParam(0L, duration, dir)
        val clip = userClipOf(template)
        val render = VideoClipRender(clip, param, info, transformOf(clip, param), false, loop, use169)
        track.addClip(PlainRenderBinding(param, render))
        return track
    }

    /** An MP4 file (a finished work) over the whole duration, laid out like [buildH264Track]. */
    @JvmStatic
    fun buildMp4Track(template: MvTemplate?, videoPath: String, duration: Long, loop: Boolean): CanvasTrack {
        val dir = template?.localPath
        val track = CanvasTrack(RenderParam(0L, duration, dir))
        val param = RenderParam(0L, duration, dir)
        val clip = userClipOf(template)
        val render = VideoClipRender(clip, param, videoPath, transformOf(clip, param), false, null, loop, false)
        track.addClip(PlainRenderBinding(param, render))
        return track
    }

    /**
     * Photo slideshow: one track per main track of the template (mainTracks, else main). User
     * clips take the pictures in order (wrapping round); a picture with a duration above 0 keeps
     * its clip that long. Template clips show their own image, video or frame folder. Without
     * template clips each picture gets an equal share of the duration, full frame. [cover] is
     * shown while a picture loads.
     */
    @JvmStatic
    @JvmOverloads
    fun buildImageTracks(
        template: MvTemplate, pictures: List<Pair<String, Long>>, cover: Bitmap, duration: Long,
        loop: Boolean = true,
    ): List<CanvasTrack> {
        val dir = template.localPath
        val clipLists = mainClipLists(template)
        val tracks = ArrayList<CanvasTrack>()
        if (clipLists.isEmpty()) {
            val track = CanvasTrack(RenderParam(0L, duration, dir))
            if (pictures.isNotEmpty()) {
                val share = Math.max(MIN_CLIP_MS, duration / pictures.size)
                var start = 0L
                for ((path, own) in pictures) {
                    if (start >= duration) break
                    val length = if (own > 0) own else share
                    val param = RenderParam(start, Math.min(duration, start + length), dir)
                    val clip = Clip()
                    track.addClip(PlainRenderBinding(param, BitmapRender(clip, param, uriOf(path), cover, null, false, loop)))
                    start += length
                }
            }
            tracks.add(track)
            return tracks
        }
        for (clips in clipLists) {
            val track = CanvasTrack(RenderParam(0L, duration, dir))
            var pictureIndex = 0
            layOut(clips, duration, { clip ->
                if (isUserClip(clip) && pictures.isNotEmpty()) pictures[pictureIndex % pictures.size].second else 0L
            }) { clip, param ->
                val transform = transformOf(clip, onClipParam(param, dir))
                val render: ClipEffect? = if (isUserClip(clip)) {
                    if (pictures.isEmpty()) {
                        null
                    } else {
                        val path = pictures[pictureIndex % pictures.size].first
                        pictureIndex++
                        BitmapRender(clip, param, uriOf(path), cover, transform, false, loop)
                    }
                } else {
                    templateClipRender(clip, param, dir, transform, loop)
                }
                if (render != null) track.addClip(PlainRenderBinding(param, render))
            }
            tracks.add(track)
        }
        return tracks
    }

    // ---------------------------------------------------------------------------------------
    // Effect tracks
    // ---------------------------------------------------------------------------------------

    /**
     * The overlay effects of the template (`effects`, then `effect` over the whole duration),
     * drawn above the pictures.
     */
    @JvmStatic
    @JvmOverloads
    fun buildEffectTrack(template: MvTemplate, duration: Long, loop: Boolean = true): SequenceTrack {
        val dir = template.localPath
        val track = SequenceTrack(RenderParam(0L, duration, dir))
        template.effects?.takeIf { it.isNotEmpty() }?.let { clips ->
            layOut(clips, duration, { 0L }) { clip, param ->
                effectRender(clip, param, dir, loop)?.let { track.addClip(ClipRenderBinding(param, it)) }
            }
        }
        template.effect?.let { clip ->
            val param = RenderParam(0L, duration, dir)
            effectRender(clip, param, dir, loop)?.let { track.addClip(ClipRenderBinding(param, it)) }
        }
        return track
    }

    /** The background effects of the template (`effects_back`), drawn under the overlays. */
    @JvmStatic
    @JvmOverloads
    fun buildBackEffectTrack(template: MvTemplate, duration: Long, loop: Boolean = true): SequenceTrack {
        val dir = template.localPath
        val track = SequenceTrack(RenderParam(0L, duration, dir))
        template.effectsBack?.takeIf { it.isNotEmpty() }?.let { clips ->
            layOut(clips, duration, { 0L }) { clip, param ->
                effectRender(clip, param, dir, loop)?.let { track.addClip(ClipRenderBinding(param, it)) }
            }
        }
        return track
    }

    // ---------------------------------------------------------------------------------------
    // Text tracks
    // ---------------------------------------------------------------------------------------

    /**
     * Lyrics in the template's lyric style over the whole duration, plus the template's song
     * name, singer name, "song - singer" and resident texts. [offset] (ms) is added to the time
     * the lyrics are drawn for, so lyrics of a recording that starts inside the song line up.
     */
    @JvmStatic
    @JvmOverloads
    fun buildLyricTrack(
        template: MvTemplate, duration: Long, lyrics: List<LyricObject>,
        songName: String?, singerName: String?, offset: Long = 0L,
    ): OffsetTrack {
        val dir = template.localPath
        val track = OffsetTrack(RenderParam(0L, duration, dir), offset)
        if (template.lyric != null) {
            try {
                val renderer = LyricRendererFactory.instance.create(template, lyrics)
                track.addClip(CanvasRenderBinding(RenderParam(0L, duration, dir), renderer))
            } catch (e: Exception) {
                LogUtil.logDebug(TAG, "lyric style: $e")
            }
        }
        val song = songName ?: ""
        val singer = singerName ?: ""
        addText(track, template, template.songName, song, duration)
        addText(track, template, template.singerName, singer, duration)
        addText(track, template, template.singerWithSongName,
            if (song.isNotEmpty() && singer.isNotEmpty()) "$song - $singer" else song + singer, duration)
        template.residentText?.forEach { addText(track, template, it, null, duration) }
        return track
    }

    // ---------------------------------------------------------------------------------------
    // Watermark and closing card
    // ---------------------------------------------------------------------------------------

    /** The app watermark with the user's UID near the bottom, over the whole duration. */
    @JvmStatic
    fun buildWatermarkTrack(duration: Long, loop: Boolean): CanvasTrack {
        val track = CanvasTrack(RenderParam(0L, duration))
        val param = RenderParam(0L, duration)
        track.addClip(PlainRenderBinding(param, WatermarkEffect(Clip(), param, loop)))
        return track
    }

    /**
     * The closing card (avatar, UID, "search UID" line): it starts one second before the end of
     * the content ([duration]) and lasts [tailDuration], so the exported video is
     * duration + tailDuration - 1000 long.
     */
    @JvmStatic
    fun buildTailTrack(duration: Long, tailDuration: Long, loop: Boolean): CanvasTrack {
        val start = Math.max(0L, duration - 1000L)
        val end = start + Math.max(0L, tailDuration)
        val track = CanvasTrack(RenderParam(start, end))
        val param = RenderParam(start, end)
        val app = HSingApplication.getInstance()
        val user = UserInfoManager.getInstance().selfUserInfo
        val avatar = user?.middleHeadImg ?: ""
        val uid = user?.uid ?: 0
        val render = TailRenderer(
            Clip(), param, avatar, app.getString(R.string.search_uid),
            if (uid > 0) "UID:$uid" else "", app.getString(R.string.app_name), loop,
        )
        track.addClip(PlainRenderBinding(param, render))
        return track
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Walks [clips] in order, repeating the list, and hands each clip its window until
     * [duration] is covered. A clip's length is [ownLength] when above 0, else its template
     * duration, else the rest of the timeline; the next clip starts clipOverlapTime before the
     * end (never at or before the start of the current one). The last window is cut at duration.
     */
    internal fun layOut(
        clips: List<Clip>, duration: Long, ownLength: (Clip) -> Long,
        onClip: (Clip, RenderParam) -> Unit,
    ) {
        if (clips.isEmpty() || duration <= 0) return
        var start = 0L
        var index = 0
        while (start < duration) {
            val clip = clips[index % clips.size]
            index++
            val own = ownLength(clip)
            val length = when {
                own > 0 -> own
                clip.duration > 0 -> clip.duration
                else -> duration - start
            }.coerceAtLeast(MIN_CLIP_MS)
            val end = Math.min(duration, start + length)
            onClip(clip, RenderParam(start, end, null))
            val overlap = clip.clipOverlapTime.coerceIn(0L, length - MIN_CLIP_MS / 2)
            start = start + length - overlap
        }
    }

    private fun onClipParam(param: RenderParam, dir: String?): RenderParam {
        param.resourceDir = dir
        return param
    }

    private fun mainClipLists(template: MvTemplate): List<List<Clip>> {
        val tracks = template.mainTracks?.map { it.clips }?.filter { it.isNotEmpty() }
        if (!tracks.isNullOrEmpty()) return tracks
        val main = template.main
        return if (main.isNullOrEmpty()) emptyList() else listOf(main)
    }

    /** Clips that take the user's own picture or video (the template marks them, default yes). */
    private fun isUserClip(clip: Clip): Boolean =
        clip.isUserPic != false && clip.imageRes.isNullOrEmpty() && clip.videoRes.isNullOrEmpty() && clip.frameRes.isNullOrEmpty()

    private fun userClipOf(template: MvTemplate?): Clip {
        val lists = template?.let { mainClipLists(it) } ?: emptyList()
        for (clips in lists) {
            clips.firstOrNull { isUserClip(it) }?.let { return it }
        }
        return Clip()
    }

    private fun resPath(dir: String?, name: String): String =
        if (name.startsWith("/") || name.startsWith("http") || dir.isNullOrEmpty()) name else "$dir/$name"

    private fun uriOf(path: String): Uri =
        if (path.startsWith("http") || path.startsWith("content:") || path.startsWith("file:")) Uri.parse(path)
        else Uri.fromFile(File(path))

    /** The mask transition of a clip (mask video or mask frame folder), if it has one. */
    private fun transformOf(clip: Clip, param: RenderParam): BaseTransform? {
        val mask = clip.maskVideo?.takeIf { it.isNotEmpty() } ?: clip.maskFrame?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            val window = RenderParam(param.startTime, param.endTime, param.resourceDir)
            BitmapToWindowTransform(window, resPath(param.resourceDir, mask), Rect(), clip, false)
        } catch (e: Exception) {
            LogUtil.logDebug(TAG, "mask $mask: $e")
            null
        }
    }

    /** Renderer of a template-owned main clip: its image, video or frame folder. */
    private fun templateClipRender(clip: Clip, param: RenderParam, dir: String?, transform: BaseTransform?, loop: Boolean): ClipEffect? {
        onClipParam(param, dir)
        clip.videoRes?.takeIf { it.isNotEmpty() }?.let {
            return VideoClipRender(clip, param, resPath(dir, it), transform, false, null, loop, false)
        }
        clip.frameRes?.takeIf { it.isNotEmpty() }?.let {
            return FrameRender(clip, param, resPath(dir, it), null, transform, false, loop)
        }
        clip.imageRes?.takeIf { it.isNotEmpty() }?.let {
            return BitmapRender(clip, param, uriOf(resPath(dir, it)), null, transform, false, loop)
        }
        return null
    }

    /** Renderer of an effect clip: masked video, video, frame folder or still image. */
    private fun effectRender(clip: Clip, param: RenderParam, dir: String?, loop: Boolean): ClipEffect? {
        onClipParam(param, dir)
        val video = clip.videoRes?.takeIf { it.isNotEmpty() }
        val maskVideo = clip.maskVideo?.takeIf { it.isNotEmpty() }
        return try {
            when {
                video != null && maskVideo != null ->
                    MaskedVideoEffect(clip, param, resPath(dir, video), resPath(dir, maskVideo), loop)
                video != null -> VideoEffect(clip, param, resPath(dir, video), loop)
                !clip.frameRes.isNullOrEmpty() -> FrameVideoEffect(clip, param, resPath(dir, clip.frameRes!!), loop)
                !clip.imageRes.isNullOrEmpty() -> ImageEffect(clip, param, uriOf(resPath(dir, clip.imageRes!!)), loop)
                else -> null
            }
        } catch (e: Exception) {
            LogUtil.logDebug(TAG, "effect ${clip.name}: $e")
            null
        }
    }

    /**
     * A template text over the whole duration; [content] replaces the template's own text when
     * given, and a text left without content is not added.
     */
    private fun addText(track: OffsetTrack, template: MvTemplate, text: Text?, content: String?, duration: Long) {
        if (text == null) return
        try {
            val json = JSONObject(Gson().toJson(text))
            if (content != null) json.put("content", content)
            if (json.optString("content").isNullOrEmpty()) return
            json.put("templateName", template.name)
            val render = TextRender(json.toString())
            track.addClip(CanvasRenderBinding(RenderParam(0L, duration, template.localPath), render))
        } catch (e: Exception) {
            LogUtil.logDebug(TAG, "text: $e")
        }
    }
}
