/*
 * Shows a clan's work list with three leading slots reserved for best songs, placed ahead of the
 * rows that WorksAdapter renders. getItemType decides for each position whether a slot gets a
 * best-song card (type 1), an empty placeholder (-103) or the parent's type, and
 * onCreateItemViewHolder and onBindItem branch on the same codes. The best songs live in
 * headerItems, which updateItems fills and then redraws only the reserved slots. The reserved
 * count comes from getFooterCount, so refreshPosition and updateItems both offset or bound
 * positions by it.
 */
package com.quavovo.hsing.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.NickLayout
import com.quavovo.hsing.views.RoundImageView1

class ClanNewsAdapter(songFriendsItems: ArrayList<SongFriendsCircleItem>, mode: Int) : WorksAdapter(songFriendsItems, mode) {

    /**
     * Best-song entries for the reserved slots, where index i feeds adapter position i; it may
     * hold fewer than three, and the missing slots show as empty.
     */
    private var headerItems: ArrayList<SongFriendsCircleItem> = ArrayList()

    fun refreshPosition(position: Int) {
        // Skips the three reserved slots, so position 0 becomes adapter position 3.
        notifyItemChanged(position + footerCount)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemType(position)) {
            // empty header slot, nothing to bind
            -103 -> {}
            // header slot showing a best song
            1 -> {
                bindBestItem(holder as ClanBestViewHolder, position)
            }
            else -> {
                super.onBindItem(holder, position)
            }
        }
        // Work rows are made transparent, so they show the container's background instead
        // of their own.
        if (holder is WorksAdapter.WorkHolder) {
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT)
            holder.divider.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun bindBestItem(holder: ClanBestViewHolder, position: Int) {
        if (headerItems == null) {
            return
        }
        // Indexing by the raw position stays in range because getItemType yields type 1 only when
        // headerItems.size > position.
        val item = headerItems!![position]
        holder.itemView.setOnClickListener(this)
        holder.itemView.setOnLongClickListener(this)
        // The tag lets this adapter's shared click and long-click handlers tell which slot was
        // touched.
        holder.itemView.tag = position
        val builder = ImageRequest.Builder()
        // One drawable serves as fallback, error and placeholder, so a portrait area is never
        // blank.
        builder.fallbackRes(R.drawable.login_ic_hp_nor)
        builder.errorRes(R.drawable.login_ic_hp_nor)
        builder.placeholder(R.drawable.login_ic_hp_nor)
        builder.roundCornersWith(
            1,
            HSingApplication.getAppColor(R.color.bg_color)
        )
        val request = builder.build()
        ImageLoader.getInstance().showUrlWith(holder.portraitView, item.mUserInfo.smallHeadImg, request)
        holder.songNameView.text = item.mSong.songName
        holder.nickLayout.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip)
        if (!item.mUserInfo.isVip) {
            holder.nickLayout.getNickTextView()
                .setTextColor(
                    HSingApplication.getContext().resources.getColor(
                        R.color.font_gray
                    )
                )
        }
        // The size is applied on every bind, after setNickText.
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.67f)
    }

    fun updateItems(songFriendsItems: ArrayList<SongFriendsCircleItem>) {
        headerItems.clear()
        headerItems.addAll(songFriendsItems)
        // Only positions 0 to 2 are redrawn, and the parent's rows are left as they are.
        notifyItemRangeChanged(0, footerCount)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            1 -> {
                val view = LayoutInflater.from(HSingApplication.getContext())
                    .inflate(R.layout.song_friends_item_clan_best, parent, false)
                return ClanBestViewHolder(view)
            }
            -103 -> {
                // A bare View gives an unfilled slot no visible content.
                return LoadMoreAdapter.EmptyHolder(View(HSingApplication.getContext()))
            }
        }
        return super.onCreateItemViewHolder(parent, viewType)
    }

    override fun getItemType(position: Int): Int {
        // the first header slots show a best song when one exists, otherwise an empty view
        if (position < footerCount) {
            // With two best songs, positions 0 and 1 return 1 and position 2 returns -103.
            if (headerItems.size > position) {
                return 1
            } else {
                return -103
            }
        }
        return super.getItemType(position)
    }

    override fun getFooterCount(): Int {
        // Number of reserved leading slots that getItemType, refreshPosition and updateItems rely
        // on.
        return 3
    }

    class ClanBestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val portraitView: RoundImageView1 = view.findViewById(R.id.portrait_iv)
        val songNameView: TextView = view.findViewById(R.id.song_name_tv)
        val nickLayout: NickLayout = view.findViewById(R.id.nick_layout)
    }
}
