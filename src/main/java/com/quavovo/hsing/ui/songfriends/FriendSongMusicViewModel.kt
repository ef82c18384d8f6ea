/*
 * Builds and starts a music-video preview for a song-friends item on a `VEEditor` drawn into a
 * `SurfaceView`. `initVE` creates the player and launches a coroutine that loads a fallback album
 * bitmap, resolves the template and the pictures with their durations, waits for `setCurrentSong`,
 * loads lyrics and then tries to start. Outside callers supply pieces through `setPicturePaths`,
 * `setCurrentSong` and `updateDurationFlag`, which flip readiness flags that the coroutine polls
 * every 10 ms. `tryStartPlay` adds tracks only once every piece is present, and `release` clears
 * the player and most state so a later `initVE` starts over.
 */
package com.quavovo.hsing.ui.songfriends

import android.graphics.Bitmap
import android.util.Log
import android.view.SurfaceView
import androidx.lifecycle.viewModelScope
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.videoedit.VEEditor
import com.quavovo.hsing.videoedit.VersionChecker
import com.quavovo.hsing.video.render.callback.Playable
import com.quavovo.hsing.video.edit.clock.ServiceClock
import com.quavovo.hsing.media.frame.AssetUtils
import com.quavovo.hsing.media.frame.BitmapLoader
import com.quavovo.hsing.media.frame.TimelineBuilder
import com.quavovo.hsing.lyric.animation.LyricPaintUtilsKt
import com.quavovo.hsing.model.LyricObject
import com.quavovo.hsing.model.MvTemplate
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.ui.recorded.material.MaterialResManager
import com.quavovo.hsing.ui.recorded.material.urlToFile
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.LyricUtil
import com.quavovo.hsing.utils.ScreenUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendSongMusicViewModel : BaseViewModel() {
    private var player: VEEditor? = null
    var song: SongFriendsCircleItem? = null
        private set
    var currentSong: com.quavovo.hsing.model.Song? = null
        private set
    /**
     * Set only by `updateDurationFlag`; playback cannot start while this is false.
     */
    private var hasDuration = false
    private var picturePaths: List<String>? = null
    /**
     * Each pair is a local path or a host-prefixed URL plus a duration; user-supplied and default
     * album pictures carry 0L, while data.json entries carry their own duration.
     */
    var picturesWithDuration = ArrayList<Pair<String, Long>>()
        private set
    /**
     * Gate polled by `getTemplateAndPictures`; only `setPicturePaths` sets it, and only `release`
     * clears it.
     */
    private var picturesSet = false
    private var albumBitmap: Bitmap? = null
    /**
     * Gate polled in the `initVE` coroutine before lyrics are loaded; set by `setCurrentSong`.
     */
    private var songSet = false
    private var lyrics: List<LyricObject>? = null
    var mvTemplate: MvTemplate? = null
        private set
    /**
     * Asset folder under template/ used whenever no remote template was obtained.
     */
    private var templateName = "template_album_default"

    /**
     * Any missing piece makes this return silently, so it is called again from each place a piece
     * arrives: the end of the `initVE` coroutine and `updateDurationFlag`.
     */
    private fun tryStartPlay(force: Boolean) {
        // playerReady passes only when a player exists and has no clock yet, or when the caller
        // forces it.
        val playerReady = (player != null && !player!!.hasClock()) || force
        val songReady = song != null && picturesWithDuration.size != 0 && albumBitmap != null
        val templateReady = mvTemplate != null
        val lyricsReady = lyrics != null
        // Items whose `mType` is not 0 never pass this check, so playback is not started for them
        // here.
        val durationReady = hasDuration && song != null && song!!.mType == 0

        Log.d("musicViewModel", "b1=$playerReady b2=$songReady b3=$templateReady b4=$lyricsReady b5=$durationReady}")

        if (!playerReady || !songReady || !templateReady || !lyricsReady || !durationReady) {
            return
        }

        val application = HSingApplication.getContext()
        val mediaService = application.mediaService
        // A zero duration means the media service does not know the length yet; a later call
        // retries.
        if (mediaService == null || mediaService.getDuration(false, false).toLong() == 0L) {
            return
        }

        // The image, lyric and effect tracks are all built against this one duration so they span
        // the same timeline.
        val duration = mediaService.getDuration(false, false).toLong()

        val videoTracks = TimelineBuilder.buildImageTracks(
            mvTemplate!!, picturesWithDuration, albumBitmap!!,
            duration
        )
        player!!.addVideoTracks(videoTracks)

        val lyricTrack = TimelineBuilder.buildLyricTrack(
            mvTemplate!!, duration, lyrics!!,
            song!!.mSong.songName, song!!.mUserInfo!!.nick
        )
        //添加背景框
        player!!.addEffectTrack(TimelineBuilder.buildBackEffectTrack(mvTemplate!!, duration))
        player!!.addEffectTrack(TimelineBuilder.buildEffectTrack(mvTemplate!!, duration))
        player!!.addTextTrack(lyricTrack)
        // Setting the clock makes `hasClock()` true, so later calls with force=false stop at
        // `playerReady` and tracks are not added twice.
        player!!.setClock(ServiceClock())
        player!!.resume()
        Log.e("musicViewModel", "startPlay")
    }

    /**
     * 使用传入的图片，没有图片时使用默认专辑图片（最多4张）
     */
    private suspend fun updatePicturesWithAlbum() {
        // Explicit paths replace the current list with zero durations; an empty list leaves it
        // empty and falls through to the default album.
        if (picturePaths != null) {
            picturesWithDuration.clear()
            for (path in picturePaths!!) {
                picturesWithDuration.add(path to 0L)
            }
        }
        // A non-empty list, from paths or from an earlier fill, is kept as is.
        if (picturesWithDuration.size != 0) {
            return
        }

        // 复制图片资源到目标目录
        var coverFolder = File(FileUtil.templatePath() + "default_album")
        // The bundled default pictures are copied out of assets only the first time the folder is
        // missing.
        if (!coverFolder.exists()) {
            withContext(Dispatchers.IO) {
                AssetUtils.copyAssets(
                    HSingApplication.getContext(),
                    "template/default_album",
                    coverFolder.absolutePath
                )
            }
        }
        if (coverFolder.exists()) {
            var files = coverFolder.listFiles()
            if (files != null && files.size > 0) {
                // Sorting by path makes the choice stable; with six files, only the first four in
                // sorted order are used.
                files.sort()
                files = files.slice(0 until minOf(4, files.size)).toTypedArray()
                val list = ArrayList<Pair<String, Long>>()
                for (imgFile in files) {
                    list.add(imgFile.absolutePath to 0L)
                }
                picturesWithDuration = list
            }
        }
    }

    suspend fun getTemplateAndPictures(mItem: SongFriendsCircleItem?) {
        val tver = mItem?.tver ?: 0
        // A null `template_url` counts as empty, so the local default template is used.
        if (VersionChecker.isSupported(tver) && mItem != null && !(mItem.template_url?.isEmpty()?:true)) {
            // If this lookup yields null, the default-template branch below still runs after the
            // remote pictures are handled.
            mvTemplate = MaterialResManager.getMvTemplateByUrl(mItem.template_url)

            // 从下载的资源中加载图片和时长
            var loaded = false
            val folder = MaterialResManager.getSongMaterialByUrl(mItem.resource_url)
            if (folder != null && folder.exists()) {
                val data = File(folder, "data.json")
                if (data.exists()) {
                    val resItems = TimelineBuilder.parseUploadResItems(
                        data.absolutePath
                    )
                    if (resItems != null && resItems.size != 0) {
                        picturesWithDuration.clear()
                        for (resItem in resItems) {
                            // Zip entries use the file in the downloaded folder with the duration
                            // from data.json; entries whose file is missing are dropped.
                            if (resItem.isInZip) {
                                //资源在压缩包里，使用data.json定义的时间
                                val pngFile = File(folder, resItem.resUrl)
                                if (pngFile.exists()) {
                                    picturesWithDuration.add(pngFile.absolutePath to resItem.resDuration)
                                }
                            } else {
                                //可能是官方资源（放在官方模板目录），否则使用网络地址
                                val rel = resItem.resUrl.urlToFile()
                                if (rel != null) {
                                    val pngFile = File(FileUtil.templateOfficialPath(), rel.path)
                                    if (pngFile.exists()) {
                                        picturesWithDuration.add(pngFile.absolutePath to resItem.resDuration)
                                    } else {
                                        //以防官方资源没有放在官方模板目录下面
                                        picturesWithDuration.add((mItem.resource_host + resItem.resUrl) to resItem.resDuration)
                                    }
                                } else {
                                    //以防官方资源没有放在官方模板目录下面
                                    picturesWithDuration.add((mItem.resource_host + resItem.resUrl) to resItem.resDuration)
                                }
                            }
                        }
                        loaded = true
                    }
                }
            }

            if (!loaded) {
                // With no usable data.json, this waits, with no timeout, until `setPicturePaths`
                // has been called, then uses those paths or the default album.
                while (!picturesSet) {
                    delay(10)
                }
                updatePicturesWithAlbum()
            }
        }

        if (mvTemplate != null)
            return

        var templateDir = File(FileUtil.templatePath() + templateName)
        if (!templateDir.exists()) {
            // Copying into a .temp folder and renaming afterwards keeps an interrupted copy from
            // being taken as a complete template on the next run.
            var tempPath = templateDir.absolutePath + ".temp"
            withContext(Dispatchers.IO) {
                AssetUtils.copyAssets(
                    HSingApplication.getContext(),
                    "template/" + templateName,
                    tempPath
                )
            }
            FileUtil.renameFile(tempPath, templateDir.absolutePath)
        }
        mvTemplate = TimelineBuilder.loadTemplate(templateDir.absolutePath)

        // Same wait as the remote branch: pictures are resolved only after `setPicturePaths` has
        // been called.
        while (!picturesSet) {
            delay(10)
        }
        updatePicturesWithAlbum()
    }

    fun initVE(
        song: SongFriendsCircleItem,
        textureView: SurfaceView,
        renderConfig: Playable?
    ) {
        // The player and its render config are created once and reused across calls until
        // `release`.
        if (player == null) {
            player = VEEditor(textureView)
            player!!.setRenderConfig(renderConfig)
        }
        this.song = song
        viewModelScope.launch {
            // The fallback bitmap is loaded once and survives `release`.
            if (albumBitmap == null) {
                albumBitmap = withContext(Dispatchers.IO) {
                    BitmapLoader.loadBitmap(R.drawable.default_template_red)
                }
            }
            getTemplateAndPictures(this@FriendSongMusicViewModel.song)

            // Lyrics depend on `currentSong`, so this waits for `setCurrentSong`; `updateLyric`
            // also needs `mvTemplate`, which is resolved above.
            while (!songSet) {
                delay(10)
            }
            updateLyric()
            tryStartPlay(false)
        }
    }

    fun updateDurationFlag(duration: Long) {
        // A zero duration clears the flag, which blocks playback until a non-zero value arrives.
        hasDuration = duration != 0L
        tryStartPlay(false)
    }

    fun pause() {
        if (player != null)
            player!!.pause()
    }

    fun play() {
        if (player != null)
            player!!.resume()
    }

    /**
     * `albumBitmap` and `templateName` are kept; everything that gates playback is reset, so every
     * setter must be called again.
     */
    fun release() {
        if (player != null)
            player!!.release()
        song = null
        currentSong = null
        songSet = false
        hasDuration = false
        picturePaths = null
        picturesSet = false
        picturesWithDuration.clear()
        lyrics = null
        mvTemplate = null
        player = null
    }

    fun seekTo(pos: Long) {
        if (player != null) {
            player!!.seek(pos)
        }
    }

    fun setPicturePaths(paths: List<String>?) {
        // Null paths still mark the pictures as set and make `updatePicturesWithAlbum` use the
        // default album.
        picturePaths = paths
        picturesSet = true
    }

    fun setCurrentSong(song: Song?) {
        currentSong = song
        songSet = true
    }

    private suspend fun updateLyric() {
        try {
            // Lyrics load at most once per session and need a template for their font and width.
            if (lyrics == null && mvTemplate != null) {
                if (currentSong == null || currentSong!!.lyricUrl.isNullOrEmpty()) {
                    // An empty list still counts as ready, so playback can start without lyrics.
                    lyrics = ArrayList<LyricObject>()
                    return
                }
                withContext(Dispatchers.IO) {
                    val lyricTypeface = LyricPaintUtilsKt.getLyricTypeface(mvTemplate!!)
                    // `maxWidth` is a fraction of the screen width: 0.75 × 1080 gives 810 px; if
                    // the product truncates to 0, the width falls back to 75% of the screen.
                    var max = mvTemplate!!.lyric?.maxWidth?:0.75f
                    max *= ScreenUtil.getScreenWidth()
                    val lyricWidth = if (max.toInt() == 0) (ScreenUtil.getScreenWidth() * 0.75f)
                        .toInt() else max.toInt()
                    val textSize = LyricPaintUtilsKt.scaleLyricTextSize(
                        mvTemplate!!,
                        ScreenUtil.getScreenWidth()
                    )
                    lyrics = LyricUtil.loadLyricsByIndex(
                        textSize,
                        currentSong!!.songId,
                        true,
                        false,
                        lyricTypeface,
                        lyricWidth
                    )
                    LyricUtil.setAllLineFlags(lyrics, currentSong!!.area)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
