/*
 * Keeps a live room's song playlist and playback state as LiveData and drives the shared VideoImpl
 * player. On creation the playlist is loaded from LiveSongDbHelper on the IO dispatcher. Each
 * later add or remove is written back there, while list edits and LiveData updates stay on the
 * main thread. Player events arrive through the stats listener set in init and cleared in
 * onCleared: each event is republished as playState, and some also advance to the next song or
 * reset the current one. currentSong and isPlaying together decide whether togglePlay pauses,
 * resumes or starts a track.
 */
package com.quavovo.hsing.room.live.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.db.LiveSongDbHelper
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.utils.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveMusicViewModel : ViewModel() {
    private val mutablePlaylist: MutableLiveData<MutableList<Song>> = MutableLiveData(mutableListOf())
    val playlist: LiveData<MutableList<Song>> = mutablePlaylist
    val isPlaying: MutableLiveData<Boolean> = MutableLiveData(false)
    val currentSong: MutableLiveData<Song?> = MutableLiveData()
    val playState: MutableLiveData<Pair<Int, Int>> = MutableLiveData()

    init {
        viewModelScope.launch {
            val songs = withContext(Dispatchers.IO) {
                LiveSongDbHelper.getInstance().getSongs(false)
            }
            // Songs added before loading finished are removed and re-added, so they are not
            // duplicated. The reassignment below notifies observers, because the list was changed
            // in place.
            mutablePlaylist.value!!.removeAll(songs)
            mutablePlaylist.value!!.addAll(songs)
            mutablePlaylist.value = mutablePlaylist.value
        }
        VideoImpl.getInstanceLazy().setStatsListener { state, code ->
            if (state == 715 && VideoImpl.getInstanceLazy()
                    .status == 0
            ) {
                return@setStatsListener
            }
            Log.e(
                "LiveMusicViewModel",
                "state = $state code= $code  ${VideoImpl.getInstanceLazy().status} ${
                    VideoImpl.getInstanceLazy().position
                }"
            )
            playState.value = state to code
            if (state == 713 && code == 704) {
                playNext()
            } else if (state == 714) {
                currentSong.value = null
                isPlaying.value = false
            }
        }
    }

    private fun getSongPath(song: Song): String {
        // For example, songId 42 whose song has an original gives accompanyDir + "orig_42.hsing".
        return if (song.hasOrig()) ApiConfig.accompanyDir + "orig_" + song.songId + ".hsing" else ApiConfig.accompanyDir + song.songId + ".hsing"
    }

    private fun playSong(song: Song) {
        VideoImpl.getInstanceLazy().pausePlayback()
        // The second argument is true only when mChorusUid is 0.
        VideoImpl.getInstanceLazy().play(getSongPath(song), song.mChorusUid == 0)
        isPlaying.value = true
        currentSong.value = song
        playState.value =  713 to 705
        playState.value =  710 to 0
    }

    override fun onCleared() {
        super.onCleared()
        // Detaching the listener stops player callbacks from reaching this cleared ViewModel.
        VideoImpl.getInstanceLazy().setStatsListener(null)
    }

    fun addSong( song: Song, play: Boolean) {
        val playlist = mutablePlaylist.value!!
        val isPlaying = isPlaying.value!!
        // Duplicates are found by Song equality and skipped, but the song is still saved below.
        if (!playlist.contains(song)) {
            mutablePlaylist.value!!.add(song)
            mutablePlaylist.value = playlist
        }
        // isPlaying was read before the list changed. If the song is the current paused one,
        // togglePlay resumes it instead of restarting it.
        if (play && !isPlaying) {
            togglePlay(song, true)
        }
        viewModelScope.launch(Dispatchers.IO) {
            LiveSongDbHelper.getInstance().saveSong(song)
        }
    }

    fun playNext() {
        val currentSong = currentSong.value
        val playlist = mutablePlaylist.value!!
        var next: Song? = null
        if (currentSong == null) {
            if (playlist.isNotEmpty()) {
                next = playlist[0]
            }
        } else {
            var index = playlist.indexOf(currentSong)
            if (index >= 0) {
                // The index wraps to the start, for example index 2 in a list of 3 gives 3 % 3 =
                // 0. A current song no longer in the list plays nothing.
                next = playlist[++index % playlist.size]
            }
        }

        if (next != null) {
            playSong(next)
        }
    }

    fun removeSong(song: Song) {
        val currentSong = currentSong.value
        val playlist = mutablePlaylist.value!!
        playlist.remove(song)
        // Removal uses Song equality, but the current song is matched by songId. Clearing it also
        // pauses the player.
        if (currentSong != null && currentSong.songId == song.songId) {
            clearCurrentSong()
        }
        mutablePlaylist.value = playlist
        viewModelScope.launch(Dispatchers.IO) {
            // The row is deleted by songId together with the app context's uid.
            LiveSongDbHelper.getInstance().deleteSong(song.songId, HSingApplication.getContext().uid)
        }
    }

    fun togglePlay(song: Song, play: Boolean) {
        val playingSong = currentSong.value
        val isPlaying = isPlaying.value!!
        if (playingSong != null) {
            // The same song toggles between pause and resume whatever play is; another song starts
            // only when play is true.
            if (playingSong.songId == song.songId) {
                if (isPlaying) {
                    VideoImpl.getInstanceLazy().pausePlayback()
                    this.isPlaying.value = false
                } else {
                    VideoImpl.getInstanceLazy().resume()
                    this.isPlaying.value = true
                }
            } else {
                if (play) {
                    playSong(song)
                }
            }
        } else {
            // With no current song, the given song starts whatever play is.
            playSong(song)
        }
    }

    fun clearCurrentSong() {
        currentSong.value = null
        VideoImpl.getInstanceLazy().pausePlayback()
        isPlaying.value = false
    }
}
