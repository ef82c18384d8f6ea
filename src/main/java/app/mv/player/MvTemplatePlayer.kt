/*
 * Plays a recorded song as an MV preview. An audio thread plays the vocal and accompaniment files,
 * and a VEEditor video engine draws video, effect and lyric tracks on a SurfaceView. The engine is
 * timed by a clock built from the audio player. The tracks come from the template currently held
 * in MaterialViewModel. Call prepare() first: it sets up audio, creates the engine and then
 * rebuilds the tracks asynchronously on the activity's lifecycle scope. Completion is reported
 * only after both the audio and video sides signal that they have finished.
 */
package app.mv.player

import android.util.Log
import android.view.SurfaceView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.audio.decode.AudioConfig.AudioEffectType
import app.mv.player.AudioPlayerThread.PlaybackListener
import app.mv.player.MvPlayer.MvPlayerListener
import app.mv.player.VideoDecoder.DecodeFinishListener
import com.quavovo.hsing.model.LyricObject
import com.quavovo.hsing.model.MvH264FilesInfo
import com.quavovo.hsing.ui.recorded.MvEditActivity
import com.quavovo.hsing.ui.recorded.RecordingState
import com.quavovo.hsing.ui.recorded.material.MaterialViewModel
import com.quavovo.hsing.ui.recorded.material.ViewModelFactorySupplier
import com.quavovo.hsing.ui.recorded.material.ViewModelStoreSupplier
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.LyricUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.videoedit.VEEditor
import com.quavovo.hsing.video.render.callback.Playable
import com.quavovo.hsing.video.edit.clock.PlayerClock
import com.quavovo.hsing.lyric.animation.LyricPaintUtilsKt
import com.quavovo.hsing.media.frame.TimelineBuilder
import com.quavovo.hsing.media.frame.VideoMetadata
import com.quavovo.hsing.video.render.track.CanvasTrack
import com.quavovo.hsing.video.render.track.OffsetTrack
import com.quavovo.hsing.video.render.track.SequenceTrack
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MvTemplatePlayer(
    sv: SurfaceView,
    private val width: Int,
    private val height: Int,
    lyricList: List<LyricObject>,
    private val songName: String,
    private val songDuration: Long,
    mvEditActivity: MvEditActivity
) : PlaybackListener, DecodeFinishListener {
    private val surface: SurfaceView
    private var mediaFiles: MvH264FilesInfo? = null
    private var audioThread: AudioPlayerThread?
    private var videoEngine: VEEditor? = null
    private val surfaceView: SurfaceView
    private var mvFile: File? = null
    /**
     * Timeline length passed to every track builder; it is copied from the audio player during
     * prepare().
     */
    private var duration: Long = 0

    private var paused: Boolean = false

    /**
     * Resolved lazily on first access, using the view model store and factory from the two
     * suppliers rather than from the activity.
     */
    private val materialViewModelLazy = ViewModelLazy<MaterialViewModel>(
        MaterialViewModel::class,
        ViewModelStoreSupplier.viewModelStoreSupplier,
        ViewModelFactorySupplier.viewModelFactorySupplier
    )

    private fun getMaterialViewModel(): MaterialViewModel {
        return materialViewModelLazy.value
    }

    private val recordedViewModel: RecordingState
    private val lifecycleScope: LifecycleCoroutineScope
    private var callback: MvPlayerListener? = null
    private var videoReady: Boolean = false
    /**
     * The two completion flags for the finish handshake; they are read and written under the
     * instance lock and reset by prepare() and stop().
     */
    private var audioFinished: Boolean = false

    init {
        LogUtil.logWarn("TEST2", "MVPlayer Create:" + this)

        // Makes sure the root media directory exists before any playback work starts.
        val mediaDir : File = File(UrlConfig.rootDir)
        if (!mediaDir.exists()) {
            mediaDir.mkdirs()
        }

        this.surfaceView = sv
        this.surface = sv

        audioThread = AudioPlayerThread()
        audioThread?.setName("MVAudioPlayerThread")

        // The activity-scoped RecordingState holds the lyric cache, its template-id key
        // (bufferSize) and durationMs.
        recordedViewModel = ViewModelProvider(mvEditActivity).get(RecordingState::class.java)
        // Asks the view model to select template 1 when none is current, so that initVEEditor
        // normally has a template to read.
        if (getMaterialViewModel().currentTemplate.value == null) {
            getMaterialViewModel().selectTemplate(1)
        }
        lifecycleScope = mvEditActivity.lifecycleScope
    }

    fun setVolume(gain : Float) {
        audioThread?.setVocalGain(gain)
    }

    fun setAudioOffset(offset : Int) {
        audioThread?.setSyncOffset(offset)
    }

    fun setCallback(callback: MvPlayerListener?) {
        this.callback = callback
    }

    fun setAudioEffect(mode: AudioEffectType?) {
        audioThread?.setAudioMode(mode)
    }

    // Names the edit screen uses for the setters above and for stop().
    fun setHumanVolume(gain: Float) = setVolume(gain)
    fun setVoiceOffset(offset: Int) = setAudioOffset(offset)
    fun setListener(listener: MvPlayerListener?) = setCallback(listener)
    fun setSoundEffect(mode: AudioEffectType?) = setAudioEffect(mode)
    fun getCurrentPosition(): Long = position
    /**
     * Same as stop(): the audio thread is dropped, so this instance cannot prepare again
     * afterwards.
     */
    fun release() = stop()

    fun prepare(
        mv: File?,
        h2: File?,
        mapFile: File?,
        audio: File?,
        accom: File,
        keyFrameFile: File,
        speakEnabled: Float
    ) {
        // Returns silently if any of the four nullable files is missing; nothing is reset in that
        // case.
        if (mv == null || h2 == null || mapFile == null || audio == null) return

        // After stop() audioThread is null, so prepare() does nothing.
        val player = audioThread ?: return

        // 初始化状态
        audioFinished = false
        videoReady = false
        mvFile = mv

        mediaFiles = MvH264FilesInfo(
            width,
            height,
            mv,
            h2,
            mapFile,
            keyFrameFile,
            true
        )

        // 配置音频线程
        player.prepare(accom.getPath(), audio.getPath(), this, speakEnabled)
        // VE 播放引擎实例化
        videoEngine = VEEditor(surface)
        // The engine calls start() to begin audio playback and stop() when the video side ends.
        // The video-side flag is set here.
        videoEngine?.setRenderConfig(object : Playable {
            override fun start() {
                audioThread?.startPlayback()
            }

            override fun stop() {
                // The lock is the outer player, the same monitor onPlaybackFinished uses; a plain
                // this would refer to the anonymous Playable.
                val bothFinished = synchronized(this@MvTemplatePlayer) {
                    videoReady = true
                    audioFinished
                }
                if (bothFinished) {
                    if (callback != null) {
                        callback?.onFinished()
                    }
                }
            }
        })
        // The video engine takes its time from the audio player, so frames follow audio progress.
        videoEngine?.setClock(PlayerClock(player))
        // The engine's own audio is turned off; all sound comes from the audio thread.
        videoEngine?.setAudioEnabled(false)
        videoEngine?.seek(0)

        // 初始化配置
        duration = player.duration
        // The duration stored for the edit screen comes from the mv file's metadata, not from the
        // audio.
        recordedViewModel.durationMs = VideoMetadata.readInfoDuration(mv)

        // 应用模板(自动 start)
        inflateTemplate()
    }

    fun stop() {
        val currentThread = Thread.currentThread()
        LogUtil.logWarn("TEST2", "MVPlayer Stop:" + currentThread.getId())
        audioThread?.releasePlayer()

        // From here on, setters become no-ops and position reports 0.
        audioThread = null
        videoEngine?.pause()
        videoEngine?.release()

        mediaFiles?.mHelper?.prepare()

        audioFinished = false
        videoReady = false
        paused = true
    }

    override fun onDecodeFinished() {}
    /**
     * This is the audio half of the handshake. For example, if audio ends first, audioFinished
     * becomes true, but videoReady is still false, so nothing fires. The later Playable.stop()
     * then sees audioFinished true and calls onFinished once. The callback runs outside the lock.
     */
    override fun onPlaybackFinished() {
        val currentThread = Thread.currentThread()
        LogUtil.logWarn("TEST2", "MVPlayer onMVAudioPlayFinish:" + currentThread.getId())
        val bothFinished = synchronized(this) {
            audioFinished = true
            videoReady
        }
        if (bothFinished) {
            callback?.onFinished()
        }
    }

    /**
     * Only the fraction is forwarded; the millisecond value is dropped.
     */
    override fun onPlaybackProgress(per: Float, millisecond: Int) {
        callback?.onProgress(per)
    }

    /**
     * Audio thread's millisecond counter; this value also drives the video seek in initVEEditor.
     */
    val position: Long
        get() = audioThread?.millisecond ?: 0L

    /**
     * A null mvFile means prepare() has not completed.
     */
    fun inflateTemplate() {
        mvFile ?: return

        // SurfaceView 尚未完成布局
        if (surface.getWidth() == 0) {
            // 延迟初始化
            surface.post { lifecycleScope.launch { initVEEditor() } }
        } else {
            lifecycleScope.launch { initVEEditor() }
        }
    }

    /**
     * Pauses the engine, replaces all tracks to match the current template, resumes, and then
     * seeks the video to the audio position.
     */
    private suspend fun initVEEditor() {
        val veEditor = videoEngine ?: return
        val template = getMaterialViewModel().currentTemplate.value
        val userInfo = UserInfoManager.getInstance().selfUserInfo
        // 暂停引擎渲染
        veEditor.pause()

        var canvasTrack: CanvasTrack? = null
        var effectTrack: SequenceTrack? = null
        var lyricsTrack: OffsetTrack? = null
        // Without an MV template, only a plain H264 video track is added; no effect or lyric track
        // is added.
        if (template?.mvTemplate == null) {
            // 删除老轨道
            val array = veEditor.getTracks()
            // Tracks are walked by index through keyAt, and each gets prepare() before the whole
            // collection is cleared.
            for (i in 0..<array.size()) {
                val track = array[array.keyAt(i)]
                track.prepare()
            }
            array.clear()

            val h264Track = TimelineBuilder.buildH264Track(null, mediaFiles!!, duration)
            veEditor.addVideoTrack(h264Track)
            Log.e("mv play", "1111")
        } else {
            // MV 模板 渲染配置
            withContext(Dispatchers.IO){
                // Elvis binds tighter than >, so the cache is reused only when lyrics exist and
                // bufferSize equals the current template id. For example, with 20 cached lines and
                // bufferSize 3 while template 3 is current, no reload happens. Switching to
                // template 4 reloads the lyrics.
                val reLoad = recordedViewModel.lyrics?.size ?: 0 > 0 && recordedViewModel.bufferSize == getMaterialViewModel().currentTemplate.value!!.id

                if (!reLoad) {
                    val width = surface.getWidth()
                    // The lyric area is the surface width times the template's maxWidth,
                    // defaulting to 0.75; for example, 1080 × 0.75 = 810 px.
                    val lyricAreaWidth = (width * (template.mvTemplate!!.lyric!!.maxWidth ?: 0.75f)).toInt()
                    val lyricScale = LyricPaintUtilsKt.scaleLyricTextSize(
                        template.mvTemplate!!,
                        width
                    )
                    recordedViewModel.lyrics =
                        LyricUtil.loadLyricsByIndex(
                            lyricScale,
                            recordedViewModel.song!!.SongId,
                            false,
                            false,
                            LyricPaintUtilsKt.getLyricTypeface(
                                template.mvTemplate!!
                            ),
                            lyricAreaWidth
                        )

                    // Stores the template id as the cache key checked by reLoad above.
                    recordedViewModel.bufferSize = getMaterialViewModel().currentTemplate.value!!.id
                }

                // 加载 MV 视频帧轨道
                canvasTrack = TimelineBuilder.buildH264Track(
                    template.mvTemplate,
                    mediaFiles!!,
                    duration
                )

                // 加载 MV 特效轨道
                effectTrack = TimelineBuilder.buildEffectTrack(
                    template.mvTemplate!!,
                    duration
                )

                // 加载 MV 歌词轨道
                lyricsTrack = TimelineBuilder.buildLyricTrack(
                    template.mvTemplate!!,
                    duration,
                    recordedViewModel.lyrics!!,
                    songName,  userInfo!!.nick,
                    songDuration
                )
            }
            // 删除老轨道
            val array = veEditor.getTracks()
            for (i in 0..<array.size()) {
                val track = array[array.keyAt(i)]
                track.prepare()
            }
            array.clear()

            // These three were assigned inside the IO block, which has finished by this point.
            veEditor.addVideoTrack(canvasTrack!!)
            veEditor.addEffectTrack(effectTrack!!)
            veEditor.addTextTrack(lyricsTrack!!)
        }

        veEditor.resume()

        // 延迟 30ms 后将画面同步到音频进度
        withContext(Dispatchers.Main) {
            // After the 30 ms wait, the video is seeked straight to the audio's millisecond value.
            delay(30)
            if (audioThread != null) {
                videoEngine!!.seek(audioThread!!.millisecond)
            }
        }
        // resume() also resumes audio and clears paused.
        resume()
        paused = false
    }

    val isPaused: Boolean
        get() = paused

    fun pause()
    {
        videoEngine?.pause()
        audioThread?.pausePlayback()
        paused = true
    }

    fun resume() {
        videoEngine?.resume()
        audioThread?.resumePlayback()
        paused = false
    }


    /**
     * Runs under the instance lock. Both engines are paused, the argument multiplied by 1000 is
     * passed to both seeks, and then both resume even if playback was paused before. The method
     * always returns -1.
     */
    fun seekTo(postion: Int): Long {
        synchronized(this) {
            pause()
            videoEngine?.seek((postion * 1000).toLong())
            audioThread?.seekTo((postion * 1000).toLong())
            resume()
            return -1
        }
    }

    fun setMusicVolume(volume: Float)
    {
        // This gain applies to the accompaniment; setVolume sets the vocal gain.
        audioThread?.setAccompanimentGain(volume)
    }


}
