/*
 * Splices three kinds of recommendation rows (K-room cards, user lists and live-room cards) into
 * the works feed at fixed adapter rows. Each kind sits in a SparseArray keyed by its adapter row.
 * sectionOffsets maps every row to the number of recommendation rows up to it, so type lookup,
 * binding and change notifications turn an adapter row back into a base index by subtraction. Rows
 * added after computeOffsets last ran are not reflected in sectionOffsets until it runs again. The
 * live holder handles its own clicks and finds its entry again by adapter position.
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LiveRoomInfoBaseBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.model.RecomKTV
import com.quavovo.hsing.model.RecomUser
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.mvvm.DataBindingHolder
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo
import com.quavovo.hsing.room.live.control.LiveRoomEntry
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.ValuesUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.RecomUserLayout
import com.quavovo.hsing.views.WorksKRoomLayout
import java.util.Locale

class HomeRecomAdapter(songFriendsItems: ArrayList<SongFriendsCircleItem>, mode: Int) :
    WorksAdapter(songFriendsItems, mode) {

    /**
     * Recommended K-room per adapter row; a key here makes getItemType report 5 unless the user
     * array also holds that key.
     */
    private val mRecomKTVArray: SparseArray<RecomKTV> = SparseArray()
    /**
     * Recommended user lists per adapter row; getItemType checks this array first, so it wins over
     * the other two on a shared key.
     */
    private val mRecomUserArray: SparseArray<ArrayList<RecomUser>> = SparseArray()
    /**
     * Per adapter row, the number of recommendation rows at or before it; ordinary rows subtract
     * it to get their base index, and a missing key reads as 0.
     */
    private val sectionOffsets = SparseIntArray()
    /**
     * Recommended live room per adapter row (view type 9); onClick reads it back by
     * adapterPosition.
     */
    private val mRecomLiveArray: SparseArray<LiveRoomAnchorInfo> = SparseArray()

    override fun notifyItemChangedAt(position: Int) {
        // Live entries are keyed by adapter row and notified as is. Any other position is a base
        // index, mapped to the first adapter row whose offset leads back to it.
        if (mRecomLiveArray[position] != null) {
            notifyItemChanged(position)
        } else {
            var row = position
            // Example: one recommendation at row 2 gives offsets 0,0,1,1; base index 2 tests row 2
            // (2-1=1, too small), then row 3 (3-1=2), so row 3 is notified.
            while (row - sectionOffsets[row] < position) row++
            notifyItemChanged(row)
        }
    }

    /**
     * After this getItemType and getExtraCount see no recommendation rows, and every row reads
     * offset 0 until computeOffsets runs again.
     */
    fun clearRecomData() {
        mRecomUserArray.clear()
        mRecomKTVArray.clear()
        sectionOffsets.clear()
        mRecomLiveArray.clear()
    }

    init {
        // The init block comes after the field initializers, so the sparse arrays already exist
        // when setItems runs and reaches any overridden method.
        setItems(songFriendsItems)
    }

    // View types: 5 = recommended K-room, 6 = recommended users, 9 = recommended live room
    override fun onCreateItemViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            5 -> {
                val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.include_works_kroom, group, false)
                return RecomKRoomHolder(view)
            }
            6 -> {
                val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.include_recom_user, group, false)
                return RecomUserHolder(view)
            }
            9 -> {
                val binding: ViewDataBinding =
                    DataBindingUtil.inflate(LayoutInflater.from(HSingApplication.getContext()), R.layout.item_recommend_live, group, false)
                // The cast needs item_recommend_live to generate LiveRoomInfoBaseBinding; any
                // other binding class throws ClassCastException here.
                return RecommendLiveHolder(binding as LiveRoomInfoBaseBinding)
            }
        }
        return super.onCreateItemViewHolder(group, viewType)
    }

    /**
     * Recommendation rows bind straight from their arrays by adapter row. Every other row goes to
     * the base as the row minus its offset, e.g. row 5 with offset 2 binds base item 3.
     */
    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemType(position)
        when (viewType) {
            5 -> {
                val recomKTVHolder = holder as RecomKRoomHolder
                val recomKTV = mRecomKTVArray[position]
                recomKTVHolder.bind(recomKTV)
            }
            6 -> {
                val recomUserHolder = holder as RecomUserHolder
                val title = HSingApplication.getResString(R.string.recommend_focus)
                val recomUsers = mRecomUserArray[position]
                // The user row always binds tab 0 with the fixed follow title and icon.
                recomUserHolder.bind(0, title, R.drawable.icon_user_recom, recomUsers)
            }
            9 -> {
                val recommendLiveHolder = holder as RecommendLiveHolder
                val anchorInfo = mRecomLiveArray[position]
                recommendLiveHolder.bind(anchorInfo)
            }
            else -> super.onBindItem(holder, position - sectionOffsets[position])
        }
    }

    /**
     * A row is checked against users, then K-rooms, then live rooms, and the first match wins;
     * otherwise the base decides from the shifted index.
     */
    override fun getItemType(position: Int): Int {
        return if (mRecomUserArray[position] != null) {
            6
        } else if (mRecomKTVArray[position] != null) {
            5
        } else if (mRecomLiveArray[position] != null) {
            9
        } else super.getItemType(position - sectionOffsets[position])
    }

    override fun getExtraCount(): Int {
        // Each stored recommendation adds exactly one row to the count the base reports.
        return super.getExtraCount() + mRecomUserArray.size() + mRecomKTVArray.size() + mRecomLiveArray.size()
    }

    /**
     * Rebuilds sectionOffsets over the count from the base: zero every row, mark recommendation
     * keys, then sweep upward counting the marks. Example: recommendations at rows 1 and 3 with
     * count 5 give offsets 0,1,1,2,2, so row 4 maps to base index 2.
     */
    override fun computeOffsets(): Int {
        val count = super.computeOffsets()
        var offset = 0
        // Every row below count is overwritten first, so marks left by earlier recommendation keys
        // do not carry into the sweep.
        for (i in 0 until count) {
            sectionOffsets.put(i, offset)
        }
        // Mark the positions taken by recommendation items
        for (i in 0 until mRecomUserArray.size()) {
            sectionOffsets.put(mRecomUserArray.keyAt(i), Int.MAX_VALUE)
        }
        for (i in 0 until mRecomKTVArray.size()) {
            sectionOffsets.put(mRecomKTVArray.keyAt(i), Int.MAX_VALUE)
        }
        for (i in 0 until mRecomLiveArray.size()) {
            sectionOffsets.put(mRecomLiveArray.keyAt(i), Int.MAX_VALUE)
        }
        // Each position stores how many recommendation items precede it
        offset = 0
        for (i in 0 until count) {
            val v = sectionOffsets.get(i)
            if (v == Int.MAX_VALUE) {
                // A recommendation row counts itself, so its stored value is one more than that of
                // the ordinary row before it.
                sectionOffsets.put(i, ++offset)
            } else {
                sectionOffsets.put(i, offset)
            }
        }
        return count
    }

    fun addRecomKTV(recomKTV: RecomKTV, position: Int) {
        // The key is position plus the base's dataCount plus the number of recommendations already
        // stored, so each earlier insertion pushes later keys down one row. Example: dataCount 20,
        // one stored entry and position 4 give key 25.
        mRecomKTVArray.put(position + dataCount + mRecomUserArray.size() + mRecomKTVArray.size() + mRecomLiveArray.size(), recomKTV)
    }

    fun addRecomUsers(users: ArrayList<RecomUser>, position: Int) {
        // Same key formula as addRecomKTV; the stored total counts all three kinds, so they share
        // one row numbering.
        mRecomUserArray.put(position + dataCount + mRecomUserArray.size() + mRecomKTVArray.size() + mRecomLiveArray.size(), users)
    }

    fun addRecomLive(live: LiveRoomAnchorInfo, position: Int) {
        // Same key formula; a live row's key is also the row that notifyItemChangedAt notifies
        // directly.
        mRecomLiveArray.put(position + dataCount + mRecomUserArray.size() + mRecomKTVArray.size() + mRecomLiveArray.size(), live)
    }

    /**
     * The row's root view must itself be a RecomUserLayout, or the cast in the field initializer
     * throws.
     */
    open class RecomUserHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val recomUserLayout: RecomUserLayout = itemView as RecomUserLayout

        /**
         * Pushes tab, title, icon and users into the layout on every bind.
         */
        fun bind(tab: Int, title: String, icon: Int, users: ArrayList<RecomUser>) {
            recomUserLayout.setTab(tab)
            recomUserLayout.setTitle(title)
            recomUserLayout.setIcon(icon)
            recomUserLayout.setUsers(users)
        }

    }

    /**
     * Both views are looked up once by id; bind only swaps the K-room data, while init sets the
     * fixed title once per holder.
     */
    class RecomKRoomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val worksKRoomLayout: WorksKRoomLayout = itemView.findViewById(R.id.work_kroom_layout)
        private val titleTv = itemView.findViewById<TextView>(R.id.title_tv)

        fun bind(recomKTV: RecomKTV) {
            worksKRoomLayout.setData(recomKTV)
        }

        init {
            titleTv.text = HSingApplication.getResString(R.string.recom_kroom)
        }
    }

    /**
     * Declared inner so onClick can read the adapter's mRecomLiveArray. It listens for clicks on
     * the avatar and the focus icon, and for views wired through the binding's clickListener.
     */
    inner class RecommendLiveHolder(binding: LiveRoomInfoBaseBinding) :
        DataBindingHolder(binding), View.OnClickListener {
        /**
         * Keeps the binding typed as LiveRoomInfoBaseBinding for the view accesses below.
         */
        val binding2 = binding
        /**
         * The last bound entry. Only bind can set it, and onClick reads the array instead.
         */
        var anchorInfo: LiveRoomAnchorInfo? = null
            private set

        init {
            binding2.tvEnter.text = HSingApplication.getResString(R.string.enter_live_room)
            // Gradient width is textSize times half the character count, using integer division;
            // four characters at 30px text span 60px.
            val gradient = LinearGradient(
                0f, 0f,
                binding2.tvEnter.paint.textSize * (binding2.tvEnter.length() / 2),
                0f,
                intArrayOf(
                    HSingApplication.getAppColor(R.color.zhuti_jianbian_start),
                    HSingApplication.getAppColor(R.color.zhuti_jianbian_end)
                ),
                null,
                Shader.TileMode.CLAMP
            )
            binding2.tvEnter.paint.shader = gradient
            binding2.tvEnter.invalidate()
        }

        fun bind(item: LiveRoomAnchorInfo) {
            anchorInfo = item
            binding2.clickListener = this
            binding2.singleLayout.avatarView.setOnClickListener(this)
            BackgroundBuilder.create(binding2.tvEnter)
                .setSolidStroke(Color.WHITE, dpToPxFloat(13), dpToPx(0.5), getColorRes(R.color.color_eeeeee))
            // Each bind replaces the init shader with one spanning the view's measured width,
            // running from the end colour to the start colour.
            binding2.tvEnter.paint
                .shader = LinearGradient(
                0f, 0f,
                binding2.tvEnter.measuredWidth.toFloat(),
                0f,
                getColorRes(R.color.zhuti_jianbian_end),
                getColorRes(R.color.zhuti_jianbian_start),
                Shader.TileMode.CLAMP
            )

            BackgroundBuilder.create(binding2.lyLiveAnim)
                .setSolidColor(Color.parseColor("#FFFF3131"), dpToPxFloat(3))
            BackgroundBuilder.create(binding2.lyRecommend)
                .setBackground(
                    intArrayOf(Color.parseColor("#FFA15DFB"), Color.parseColor("#FF8747F6")),
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    0,
                    dpToPxFloat(3),
                    0, 0
                )
            // is_live 1 shows the live badge, starts the SVGA loop and shows the tag only when
            // tag_title is non-empty. Any other value hides both and stops the animation, so a
            // recycled holder drops the previous entry's state.
            if (item.anchor_info.is_live == 1) {
                binding2.lyLiveAnim.visible()
                binding2.svgaImage.loadAssetSvga("kroom_playing_loading.svga")
                if (!item.anchor_info.tag_title.isNullOrEmpty()) {
                    binding2.clTag.visible()
                    binding2.tvTag.text = item.anchor_info.tag_title
                    ImageLoader.getInstance().showUrl(binding2.ivTwo, item.anchor_info.tag_img)
                } else {
                    binding2.clTag.gone()
                }
            } else {
                binding2.lyLiveAnim.gone()
                binding2.clTag.gone()
                binding2.svgaImage.stopAnimation()
            }

            // The follow icon appears only for another user who is not yet followed. Otherwise its
            // listener is removed as well as the icon hidden, so the hidden view fires no follow.
            if (item.mUserInfo!!.uid != HSingApplication.getContext().uid &&
                !RelationManager.getInstance().isFocused(item.mUserInfo!!.uid)
            ) {
                binding2.singleLayout.focusIv.visible()
                binding2.singleLayout.focusIv.setOnClickListener(this)
                binding2.singleLayout.focusIv.setImageResource(R.drawable.song_focus)
            } else {
                binding2.singleLayout.focusIv.gone()
                binding2.singleLayout.focusIv.setOnClickListener(null)
            }

            // The cover loads as a center-cropped thumbnail, with the live-room placeholder as
            // fallback.
            ImageLoader.getInstance().showUrlWith(
                binding2.ivOne, item.anchor_info.cover,
                ImageRequest.Builder()
                    .thumbnail(true)
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .fallbackRes(R.drawable.ic_placeholder_live_room)
                    .build()
            )
            // The nick text is always the fixed wonderful_live string; the user's own name goes
            // through nickLayout below.
            binding2.singleLayout.tvNick.text = getStringRes(R.string.wonderful_live)
            binding2.tvVisitors.text = item.anchor_info.visitors.toString()
            binding2.singleLayout.avatarView.setUserInfo(item.mUserInfo)
            binding2.singleLayout.nickLayout!!.setUserInfoAndSinger(item.mUserInfo)
            binding2.singleLayout.nickLayout!!.refresh()
            binding2.singleLayout.nickLayout!!.nickTextView.typeface = Typeface.DEFAULT_BOLD
            binding2.tvTitle.text = item.anchor_info.live_title

            // An fid of 0 hides both clan views. With a clan, an empty familyAlias shows the plain
            // tag built from familyName, and otherwise the nameplate with the guard level. Each
            // branch sets both views, so a recycled row never shows both.
            if (item.mUserInfo!!.fid != 0) {
                if (item.mUserInfo!!.familyAlias.isNullOrEmpty()) {
                    binding2.singleLayout.titleBar.clanTag.visible()
                    binding2.singleLayout.titleBar.clanTag.setClanInfo(
                        String.format(
                            Locale.US, ValuesUtil.getInstance()
                                .getText(R.string.clan_tag_s), item.mUserInfo!!.familyName
                        ), Color.parseColor("#FFB307"), item.mUserInfo!!.fid, 1
                    )
                    binding2.singleLayout.titleBar.clanNameplateOut.gone()
                } else {
                    binding2.singleLayout.titleBar.clanTag.gone()
                    binding2.singleLayout.titleBar.clanNameplateOut.visible()
                    binding2.singleLayout.titleBar.clanNameplateOut.bind(
                        item.mUserInfo!!.fGuardLv,
                        item.mUserInfo!!.familyAlias,
                        item.mUserInfo!!.fid
                    )
                }
            } else {
                binding2.singleLayout.titleBar.clanTag.gone()
                binding2.singleLayout.titleBar.clanNameplateOut.gone()
            }
        }

        override fun onClick(v: View) {
            // Finds the entry again by adapterPosition instead of using anchorInfo. If that
            // position holds no live entry, including NO_POSITION (-1), the click is ignored.
            val item = mRecomLiveArray.get(adapterPosition)
            if (item != null) {
                if (v == binding2.singleLayout.avatarView) {
                    // Opens the user's space, passing the uid under the "uid" extra.
                    val intent = Intent(v.context, UserSpaceActivity::class.java)
                    intent.putExtra("uid", item.mUserInfo!!.uid)
                    ActivityLauncher.start(v.context, intent)
                } else if (v == binding2.layoutPanel) {
                    // The panel and the enter button do the same thing: both enter the room by the
                    // anchor's user info with second argument 0.
                    LiveRoomEntry.getInstance().enterRoomByAnchor(item.mUserInfo, 0)
                } else if (v == binding2.tvEnter) {
                    LiveRoomEntry.getInstance().enterRoomByAnchor(item.mUserInfo, 0)
                } else if (v == binding2.singleLayout.focusIv) {
                    // Follows the user asynchronously, passing the current adapterPosition along
                    // with the fixed arguments shown.
                    RelationManager.getInstance().focusUserAsync(
                        item.mUserInfo!!.uid,
                        3110,
                        8,
                        adapterPosition,
                        null
                    )
                }
            }
        }
    }
}
