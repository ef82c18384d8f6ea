/*
 * Lists songs with their size and singer, and marks the song that the shared LiveMusicViewModel
 * names as current with a state area, a running or stopped animation and a time read from
 * VideoImpl. Row taps go to songClickListener and taps on the binding's clickListener target go to
 * songActionListener; both find the song by the holder's position at the moment of the tap.
 * setSongs replaces the list, while notifyPlayingChanged redraws only the current song's row when
 * one exists and every row otherwise, so it is called after the current song or playing state
 * changes.
 */
package com.quavovo.hsing.room.live.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemLiveMySongBinding
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel
import com.quavovo.hsing.utils.TimeFormatUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MySongAdapter() : RecyclerView.Adapter<BindingViewHolder<ItemLiveMySongBinding>>() {

    private val songs = arrayListOf<Song>()

    /**
     * The view model comes from LiveRoomService's owner. The current song and playing state are
     * therefore shared with anything else using that owner.
     */
    private val viewModel = ViewModelProvider(LiveRoomService.instance.viewModelOwner)[LiveMusicViewModel::class.java]

    /**
     * Both listeners are optional; a tap while the matching one is null does nothing.
     */
    var songClickListener:((Song)->Unit)? = null
    var songActionListener:((View,Song)->Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: BindingViewHolder<ItemLiveMySongBinding>,
        position: Int
    ) {
        val song = songs[position]
        val binding = holder.binding

        binding.tvSongName.text = song.songName
        // The listener is created once per binding and kept when the row is recycled; because it
        // reads bindingAdapterPosition when tapped, it targets the song the row shows at that
        // moment.
        if (binding.clickListener == null) {
            binding.clickListener = View.OnClickListener {
                if (holder.bindingAdapterPosition >= 0) {
                    songActionListener?.invoke(it,songs[holder.bindingAdapterPosition])
                }
            }
        }
        // For example a songSize of 3670016 gives 3.5, shown as "3.50M" followed by a space and
        // the singer; Locale.US keeps the decimal separator a dot whatever the device language.
        val f = song.songSize / 1024f / 1024f
        binding.tvSinger.text = DecimalFormat("##0.00M",DecimalFormatSymbols(Locale.US)).format(f) + " " + song.singer
        val drawable = binding.ivAnim.background as AnimationDrawable
        val currSong = viewModel.currentSong.value
        val isPlaying = viewModel.isPlaying.value!!
        // Only the row whose songId matches the current song's shows the state area; its animation
        // runs while playing and is stopped when paused.
        if (currSong != null && currSong.songId == song.SongId) {
            binding.lyState.visibility = View.VISIBLE
            when (isPlaying) {
                true -> if (!drawable.isRunning) {
                    drawable.start()
                }

                else -> drawable.stop()
            }
            binding.tvTime.text = TimeFormatUtil.formatDuration(((VideoImpl.getInstanceLazy().status - VideoImpl.getInstanceLazy().position) / 1000).toLong())
        } else {
            drawable.stop()
            // INVISIBLE rather than GONE keeps the state area's space, so rows keep the same
            // layout whether or not they hold the current song.
            binding.lyState.visibility = View.INVISIBLE
        }
        binding.executePendingBindings()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<ItemLiveMySongBinding> {
        val binding = DataBindingUtil.inflate<ItemLiveMySongBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_live_my_song,
            parent,
            false
        )
        val holder = BindingViewHolder(binding)
        binding.root.setOnClickListener {
            // A negative position means the holder is not tied to an item, for example while it is
            // being removed, so the tap is ignored.
            if (holder.bindingAdapterPosition >= 0) {
                songClickListener?.invoke(songs[holder.bindingAdapterPosition])
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    fun setSongs(list: List<Song>) {
        songs.clear()
        songs.addAll(list)
        notifyDataSetChanged()
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    fun notifyPlayingChanged() {
        val song = viewModel.currentSong.value
        if (song != null) {
            // The row is found with indexOf, so it relies on equality between the listed Song
            // objects and the view model's current value.
            notifyItemChanged(songs.indexOf(song))
        } else {
            notifyDataSetChanged()
        }
    }
}
