/*
 * Binds a feed of sung works (audio, square MV and long MV) into RecyclerView rows, and keeps each
 * row's player view in step with the shared media service. The constructor sets per-mode display
 * flags and registers listeners with the EventBus and the media service; clear() removes them
 * again. bindItem fills a recycled WorkHolder and tags its child views with the item or its data
 * position, and onClick reads those tags back to route taps into screen launches, dialogs, focus
 * requests and analytics. Player callbacks and onToggle rescan the visible holders so that the one
 * showing the current song becomes playingHolder, which receives later progress and state updates.
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.activity.ClanSpaceActivity
import com.quavovo.hsing.activity.PersonWithChorusActivity
import com.quavovo.hsing.callback.BooleanCallback
import com.quavovo.hsing.callback.IntPairCallback
import com.quavovo.hsing.callback.SizeCallback
import com.quavovo.hsing.callback.WeakScrollListener
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.model.SongKRoom
import com.quavovo.hsing.service.MediaService
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.ui.recorded.KMusicActivity
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity
import com.quavovo.hsing.ui.songfriends.SongFriendsShareDialog
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.ReportManager
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SongInfoManager
import com.quavovo.hsing.utils.StickSongManager
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.views.AutoLayoutView
import com.quavovo.hsing.views.ClanNameplateView
import com.quavovo.hsing.views.ClanTagView
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.HeadPortraitView
import com.quavovo.hsing.views.LoadingDialog2
import com.quavovo.hsing.views.NickLayout
import com.quavovo.hsing.views.TopicTextView
import com.quavovo.hsing.views.WorkPlayerLayout
import com.quavovo.hsing.utils.RelationManager
import java.util.Locale

/**
 * Adapter positions include the rows counted by extraCount/footerCount/headerCount from
 * LoadMoreAdapter, while items, expandedPositions and every view tag use the data index. The mode
 * given at construction is fixed for the adapter's lifetime and decides which row parts are shown
 * and which analytics labels are sent.
 */
open class WorksAdapter(songFriendsItems: ArrayList<SongFriendsCircleItem>, private var mode: Int) : LoadMoreAdapter<SongFriendsCircleItem>(), View.OnClickListener, View.OnLongClickListener, WeakScrollListener.ScrollCallback, BooleanCallback {
    /**
     * Data positions whose description the user has toggled away from the descExpanded default.
     * toggleDesc flips membership, and bindDesc reads it when a row is rebound.
     */
    private val expandedPositions = ArrayList<Int>()
    private val likedIcon: Drawable
    private val likeIcon: Drawable
    /**
     * The holder whose playerLayout receives position, completion and play-state callbacks. It is
     * replaced on event 2042 or by syncPlayback, and cleared when that holder is found showing a
     * different song.
     */
    private var playingHolder: WorkHolder? = null
    /**
     * Registered with the media service in init and removed in clear.
     */
    private val mediaStateListener: MediaService.ProgressListener
    /**
     * The three confirm dialogs are built lazily on first use, reused afterwards, and dismissed in
     * clear.
     */
    private var beTopDialog: ConfirmDialog? = null
    private var deleteTopDialog: ConfirmDialog? = null
    private var vipTopDialog: ConfirmDialog? = null
    private var descExpanded: Boolean = false
    /**
     * Assigned in onAttachedToRecyclerView. updateVisibleStickState reads it once isVisible is
     * true, so the adapter must be attached before onToggle(true) or before player callbacks
     * arrive while visible.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Receives (view id, Int tag) for clicks onClick does not handle itself, and (song_top id,
     * data position) in mode 7.
     */
    private var clickListener: IntPairCallback? = null
    /**
     * onLongClick forwards (view id, Int tag) here.
     */
    private var longClickListener: SizeCallback? = null
    /**
     * At most one share dialog is held. showShareDialog dismisses the old one before creating the
     * next, and handleActivityResult forwards results to whichever is current.
     */
    private var sharePopup: SongFriendsShareDialog? = null
    private val eventListener: EventBus.EventListener
    private val playerListener: MediaService.PlayerListener
    var isShowClanTag = true
        /**
         * Only bindSingleView reads this. It is false only for mode 7.
         */
        private set//当前页面是否展示家族
    /**
     * Set by onToggle. While false, updateVisibleStickState returns at once.
     */
    private var isVisible = false
    /**
     * Read only during binding, so a change shows only on rows bound afterwards.
     */
    private var selectable = false
    /**
     * True for modes 1 and 9. It enables the stick label and icons in bindItem and the handling of
     * events 10105/10106.
     */
    private var stickable: Boolean = false
    private var showFocusButton: Boolean = false
    /**
     * Mode 6 sets this, so chorus works show only the main singer row.
     */
    private var hideChorus: Boolean = false
    private var showTypeIcon: Boolean = false
    /**
     * Applied only to the user-written description part in bindDesc, so the grey prefix keeps its
     * own colour.
     */
    private val blackSpan = ForegroundColorSpan(HSingApplication.getColorById(R.color.black))

    /**
     * The steps run in order: load icons, build listeners, register them, store the items, then
     * derive flags from mode. The flags are read only at bind time, so setting them after setItems
     * still affects the first bind.
     */
    init {
        likeIcon = HSingApplication.getContext().resources.getDrawable(R.drawable.song_like)
        likedIcon = HSingApplication.getContext().resources.getDrawable(R.drawable.song_liked)
        isShowClanTag = true
        eventListener = object : EventBus.EventListener {
            override fun onEvent(event: EventBus.EventMessage) {
                when (event.type) {
                    // The EventBus is shared by all adapters, so the holder is accepted only if it
                    // belongs to this adapter instance. The previous playing holder is set to
                    // state 2 before it is replaced.
                    2042 -> {
                        val holder = event.data as WorkHolder?
                        if (holder?.adapter === this@WorksAdapter) {
                            playingHolder?.playerLayout?.setState(2)
                            playingHolder = holder
                        }
                    }
                    3110 -> if (event.success) {
                        // RelationManager.requestFocus carries the arg in arg1 and the extra in extra.
                        val key = event.arg1 as Int
                        // The focus_iv click passes this adapter's mode and the row's data
                        // position to focusUserAsync. The mode check ignores results meant for
                        // adapters with another mode. The position is used to rebind that row, so
                        // the focus icon is checked again against RelationManager.
                        if (key == mode) {
                            CustomToast.showPlainText(HSingApplication.getContext(), HSingApplication.getStringById(R.string.has_focused))
                            notifyItemChangedAt(event.extra as Int)
                        }
                    }
                    10105, 10106 -> {
                        // Adapters that never show stick state ignore stick changes.
                        if (!stickable) {
                            return
                        }
                        val stickItem = event.data as SongFriendsCircleItem
                        if (mode == 1) {
                            // In mode 1 the manager places the stuck item inside the adapter's own
                            // list, so the cast list is changed in place.
                            StickSongManager.getInstance().placeStickedItem(stickItem, items as ArrayList<SongFriendsCircleItem>, isLoadMoreEnabled)
                        } else {
                            val newStickIds = StickSongManager.getInstance().getStickedSongIds()
                            // In other modes only the flags change: with stuck ids {5, 9}, an item
                            // whose song id is 9 gets mStick 1 and every other item gets 0.
                            for (i in 0 until items.size) {
                                val item = items[i]
                                if (newStickIds.contains(item.mSong.getSongId())) {
                                    item.mStick = 1
                                } else {
                                    item.mStick = 0
                                }
                            }
                        }
                        // Order or flags may have changed anywhere in the list, so every row is
                        // rebound.
                        notifyDataSetChanged()
                    }
                }
            }
        }
        playerListener = object : MediaService.PlayerListener {
            // Preparing, playing and stopping all lead to the same rescan, which matches visible
            // rows against the given item.
            override fun onItemPlaying(item: SongFriendsCircleItem) {
                updateVisibleStickState(item)
            }

            override fun onItemPreparing(item: SongFriendsCircleItem) {
                updateVisibleStickState(item)
            }

            override fun onItemStopped(item: SongFriendsCircleItem) {
                updateVisibleStickState(item)
            }

            override fun onPositionUpdate(pos: Int) {
                // Only the tracked holder gets progress, so rows scrolled away keep their last
                // state.
                playingHolder?.playerLayout?.updateProgress(pos)
            }

            override fun onPlaybackReset() {
            }

            override fun onPlaybackCompleted() {
                playingHolder?.playerLayout?.setState(2)
            }

            override fun onPlayStateChanged(playing: Boolean) {
                // Playing maps to state 3 and paused to state 1 on the tracked holder only.
                if (playing) {
                    playingHolder?.playerLayout?.setState(3)
                } else {
                    playingHolder?.playerLayout?.setState(1)
                }
            }

            override fun onVideoSizeChanged2(width: Int, height: Int, sarNum: Int, sarDen: Int) {
            }
        }
        mediaStateListener = object : MediaService.ProgressListener {
            override fun onProgress(total: Long, current: Long, kSongPos: Long, kSongLoad: String?) {
            }

            override fun onDownloadStateChanged(tag: Long, success: Boolean) {
            }

            fun onSeek(position: Long, isLyric: Boolean) {
                if (isLyric) {
                    playingHolder?.playerLayout?.updateLyric()
                }
            }
        }

        // Both icons get the same 17.33dp square bounds, so swapping one for the other keeps the
        // size unchanged.
        likeIcon.setBounds(0, 0, ScreenUtil.dpToPx(17.33f), ScreenUtil.dpToPx(17.33f))
        likedIcon.setBounds(0, 0, ScreenUtil.dpToPx(17.33f), ScreenUtil.dpToPx(17.33f))
        val eventBus = EventBus.getInstance()
        // clear() is the only place this listener is unregistered. An adapter dropped without
        // calling clear stays registered on the bus.
        eventBus.register(eventListener, 3110, 2042, 6207, 6206, 6205, 10105, 10106)
        // If the context or its media service is null here, neither listener is added and player
        // callbacks never reach this adapter.
        HSingApplication.getContext()?.getMediaService()?.addPlayerListener(playerListener)
        HSingApplication.getContext()?.getMediaService()?.addProgressListener(mediaStateListener)
        setItems(songFriendsItems)
        // Modes 1 and 9 stick and show the type icon. Modes 2, 3 and 5 show the type icon. Mode 6
        // hides chorus partners. Mode 7 hides the clan tag and shows the type icon. Mode 8 shows
        // the focus button. Mode 10 shows both. Any other mode keeps the defaults.
        when (mode) {
            1, 9 -> {
                stickable = true
                showTypeIcon = true
            }
            2 -> {
                showTypeIcon = true
            }
            3 -> {
                showTypeIcon = true
            }
            5 -> {
                showTypeIcon = true
            }
            6 -> {
                hideChorus = true
            }
            7 -> {
                isShowClanTag = false
                showTypeIcon = true
            }
            8 -> {
                showFocusButton = true
            }
            10 -> {
                showFocusButton = true
                showTypeIcon = true
            }
        }
    }

    /**
     * Converts a data index to an adapter position: with extraCount 1, data index 3 refreshes
     * adapter row 4.
     */
    open fun notifyItemChangedAt(position: Int) {
        notifyItemChanged(position + extraCount)
    }

    /**
     * Lets the current share dialog receive results of activities it started. Without a dialog
     * this does nothing.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        sharePopup?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the id list from every item except SongKRoom entries, so focusPosition indexes the
     * filtered list. With items [A, KRoom, B] and B clicked, the ids are [A, B] and focus is 1. If
     * no id matches, focus stays 0; if an id repeats, the last match wins.
     */
    open fun openSongList(item: SongFriendsCircleItem, type: Int) {
        var focusPosition = 0
        val idList = ArrayList<Int>()
        for (l in items.indices) {
            val song = items[l]
            if (song is SongKRoom) {
                continue
            }
            idList.add(items[l].mSong.SongId)
            if (items[l].mSong.SongId == item.mSong.SongId) {
                focusPosition = idList.size - 1
            }
        }
        val intent = Intent(HSingApplication.getContext(), FriendsSongActivity::class.java)
        intent.putExtra("extra_ids", idList)
        intent.putExtra("extra_position", focusPosition)
        intent.putExtra("extra_myself", true)
        intent.putExtra("extra_type", type)
        ActivityLauncher.startActivityWithContext(HSingApplication.getContext(), intent)
    }

    /**
     * Only modes 3, 1 and 2 produce a click_from value, and without it nothing is reported.
     * song_type comes from mType (1 gives the MV labels) and mMode (2 and 1 give distinct labels,
     * any other value the solo label).
     */
    fun trackSingEvent(singMode: String, song: SongFriendsCircleItem) {
        val param = HashMap<String, Any>()
        if (mode == 3) {
            param.put("click_from", "动态-歌友圈")
        } else if (mode == 1) {
            param.put("click_from", "动态-个人主页")
        } else if (mode == 2) {
            param.put("click_from", "收藏")
        }
        if (param.containsKey("click_from")) {
            param.put("gosing_type", singMode)
            param.put("musicid", song.mAccompanyId)
            if (song.mType != 1) {
                if (song.mMode == 2) {
                    param.put("song_type", "底版作品-普通歌曲")
                } else if (song.mMode == 1) {
                    param.put("song_type", "合唱作品-普通歌曲")
                } else {
                    param.put("song_type", "独唱作品-普通歌曲")
                }
            } else {
                if (song.mMode == 2) {
                    param.put("song_type", "底版MV")
                } else if (song.mMode == 1) {
                    param.put("song_type", "合唱MV")
                } else {
                    param.put("song_type", "独唱MV")
                }
            }

            ReportUtil.trackSensors("SingClick", param)
        }
    }

    fun setClickListener(clickListener: IntPairCallback) {
        this.clickListener = clickListener
    }

    fun setLongClickListener(clickListener: SizeCallback) {
        this.longClickListener = clickListener
    }

    /**
     * Shows or hides the management icons (top, delete, best) of each item.
     */
    fun setSelectable(onFocused: Boolean) {
        // The flag is read only in bindItem, so rows already on screen change only once they are
        // rebound.
        selectable = onFocused
    }

    /**
     * The position is shifted by the leading rows (footerCount, or headerCount in the song-circle
     * feed) to reach the data index. 3 is an MV with a ratio of exactly 1f, 4 is any other MV, and
     * 2 is audio; onCreateItemViewHolder picks the layout from these values.
     */
    override fun getItemType(position: Int): Int {
        val item = getItem(position - footerCount - headerCount)
        if (item.mType == 1) {
            return if (item.getMvRatio() == 1f) {
                // square video
                3
            } else {
                4
            }
        }
        return 2
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the same offset as getItemType, so both resolve an adapter position to the same
        // data item.
        bindItem(holder as WorkHolder, position - footerCount - headerCount)
    }

    /**
     * View types 3 and 4 from getItemType choose the two MV layouts; every other type uses the
     * song layout. WorkHolder assigns most ids to non-null properties, so each layout must contain
     * them or holder creation fails. Only bottom_layout and space may be absent.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        view = when (viewType) {
            3 -> {
                LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_works_mv, parent, false)
            }
            4 -> {
                LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_works_mv_long, parent, false)
            }
            else -> {
                LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_works_song, parent, false)
            }
        }
        return WorkHolder(view)
    }

    private fun bindPlayer(position: Int, holder: WorkHolder, item: SongFriendsCircleItem, clanBest: Boolean) {
        // The player layout gets its holder reference before setItem, then the whole items list
        // and the clan-best flag, and finally redraws through updateView.
        holder.playerLayout.mHolder = holder
        holder.playerLayout.setItem(position, item, items, clanBest)
        holder.playerLayout.updateView()
    }

    private fun bindByMode(position: Int, holder: WorkHolder, item: SongFriendsCircleItem) {
        // mMode 0 and 2 bind only the main row. mMode 1 adds the partner row when chorus is not
        // hidden and partner info exists. Any other mMode leaves both rows as the recycled holder
        // had them.
        when (item.mMode) {
            0,
            2 -> {
                bindSingleView(position, holder, item)
            }
            1 -> {
                bindSingleView(position, holder, item)
                if (!hideChorus && item.mPartnerUserInfo != null) {
                    bindChorusView(position, holder, item)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs after bindSingleView, which hid the partner line and row; here they are shown again.
     * The main row's time is rewritten and the partner row shows a fixed chorus label instead of a
     * time.
     */
    private fun bindChorusView(position: Int, holder: WorkHolder, item: SongFriendsCircleItem) {
        holder.partnerLine.visibility = View.VISIBLE
        holder.singleView.timeText.text = TimeFormatUtil.formatRecentDate(HSingApplication.getContext(), item.mCreateAt)
        holder.chorusView.timeText.text = HSingApplication.getStringById(R.string.chorus_user)
        holder.chorusView.root.visibility = View.VISIBLE
        holder.chorusView.portraitView.setStepToFirst(true)
        holder.chorusView.portraitView.setUserInfo(item.mPartnerUserInfo)
        holder.chorusView.nickLayout.setTvColor(item.mPartnerUserInfo)
        val textView = holder.chorusView.nickLayout.nickTextView
        textView.typeface = Typeface.DEFAULT_BOLD
        // The partner's focus icon depends only on whether the partner is someone else not yet
        // focused; showFocusButton plays no part here. Its uid and data position tags are read by
        // the focus_iv branch of onClick.
        if (item.mPartnerUserInfo.uid != HSingApplication.getContext().getUid() && !RelationManager.getInstance().isFocused(item.mPartnerUserInfo.uid)) {
            holder.chorusView.focusIcon.visibility = View.VISIBLE
            holder.chorusView.focusIcon.setImageResource(R.drawable.song_focus)
            holder.chorusView.focusIcon.setOnClickListener(this)
            holder.chorusView.focusIcon.setTag(item.mPartnerUid)
            holder.chorusView.focusIcon.setTag(R.id.tag_id_position, position)
        } else {
            holder.chorusView.focusIcon.visibility = View.GONE
            holder.chorusView.focusIcon.setOnClickListener(null)
        }
    }

    /**
     * Hides the partner line and row first, because a recycled holder may have last shown a chorus
     * item.
     */
    private fun bindSingleView(position: Int, holder: WorkHolder, item: SongFriendsCircleItem) {
        holder.partnerLine.visibility = View.GONE
        holder.chorusView.root.visibility = View.GONE
        holder.singleView.portraitView.setStepToFirst(true)
        holder.singleView.portraitView.setUserInfo(item.mUserInfo)
        holder.singleView.nickLayout.setUserInfoAndSinger(item.mUserInfo)
        holder.singleView.nickLayout.hideIdentityIcon()
        val textView = holder.singleView.nickLayout.nickTextView
        textView.typeface = Typeface.DEFAULT_BOLD
        holder.singleView.timeText.text = TimeFormatUtil.formatRecentDate(HSingApplication.getContext(), item.mCreateAt)
        // These views are updated only when clan tags are on; in mode 7 they keep whatever state
        // the layout or an earlier bind left. fid 0 hides both. An empty alias shows the tag built
        // from the family name on a fixed colour. Otherwise the nameplate shows the guard level
        // and alias.
        if (isShowClanTag) {
            if (item.mUserInfo.fid != 0) {
                val clanAlias = item.mUserInfo.getFamilyAlias()
                if (clanAlias.isNullOrEmpty()) {
                    holder.singleView.clanTag.visibility = View.VISIBLE
                    val bgColor = Color.parseColor("#FFB307")

                    holder.singleView.clanTag.setClanInfo(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_tag_s), item.mUserInfo.familyName), bgColor, item.mUserInfo.fid, 1)
                    holder.singleView.clanNameplate.visibility = View.GONE
                } else {
                    holder.singleView.clanTag.visibility = View.GONE
                    holder.singleView.clanNameplate.visibility = View.VISIBLE
                    holder.singleView.clanNameplate.tag = position
                    holder.singleView.clanNameplate.bind(item.mUserInfo.fGuardLv, item.mUserInfo.getFamilyAlias(), item.mUserInfo.fid)
                }
            } else {
                holder.singleView.clanTag.visibility = View.GONE
                holder.singleView.clanNameplate.visibility = View.GONE
            }
        }
        // When showFocusButton is false the icon is left untouched. Otherwise it appears only for
        // another user not yet focused, with the clicked user's uid and data position stored for
        // onClick.
        if (showFocusButton) {
            if (item.mUserInfo.uid != HSingApplication.getContext().getUid() && !RelationManager.getInstance().isFocused(item.mUserInfo.uid)) {
                holder.singleView.focusIcon.visibility = View.VISIBLE
                holder.singleView.focusIcon.setImageResource(R.drawable.song_focus)
                holder.singleView.focusIcon.setOnClickListener(this)
                holder.singleView.focusIcon.tag = item.mUid
                holder.singleView.focusIcon.setTag(R.id.tag_id_position, position)
            } else {
                holder.singleView.focusIcon.visibility = View.GONE
                holder.singleView.focusIcon.setOnClickListener(null)
            }
        }
    }

    /**
     * Resets the optional parts of a recycled row and then fills it. The order is: stick label and
     * divider, management icons, click tags, web tag, topics, type icon and bottom-bar anchor,
     * counts, description, user rows, player. boundItem is stored first so updateVisibleStickState
     * can match this holder to a song.
     */
    private fun bindItem(holder: WorkHolder, position: Int) {
        val item = getItem(position)
        holder.boundItem = item
        holder.iconLayout.visibility = View.GONE
        // When stick state does not apply (the adapter is not stickable, or mMode is 2), only the
        // first data row hides its divider and the stick label is always hidden.
        if (!stickable || item.mMode == 2) {
            if (position == 0) {
                holder.divider.visibility = View.GONE
            } else {
                holder.divider.visibility = View.VISIBLE
            }
            holder.propSongText.visibility = View.GONE
        } else {
            // A stuck item shows the label instead of a divider. In mode 1 the label carries the
            // 1-based data position, so data index 0 shows 1.
            if (item.isStick()) {
                holder.divider.visibility = View.GONE
                holder.propSongText.visibility = View.VISIBLE
                if (mode == 1) {
                    holder.propSongText.text = String.format(Locale.US, HSingApplication.getStringById(R.string.prop_song_d), position + 1)
                } else {
                    holder.propSongText.text = HSingApplication.getStringById(R.string.prop_song)
                }
            } else {
                if (position == 0) {
                    holder.divider.visibility = View.GONE
                } else {
                    holder.divider.visibility = View.VISIBLE
                }
                holder.propSongText.visibility = View.GONE
            }
            // In select mode with stick state, the top icon offers unstick for stuck items and
            // stick for others.
            if (selectable) {
                holder.iconLayout.visibility = View.VISIBLE
                holder.topIcon.visibility = View.VISIBLE
                if (item.isStick()) {
                    holder.topIcon.setImageResource(R.drawable.song_unstick)
                } else {
                    holder.topIcon.setImageResource(R.drawable.song_stick)
                }
            }
        }

        val clanBest = item.isClanBest()
        // Select mode shows the delete icon. Mode 7 swaps it for the clan stick icon and a
        // best/cancel-best text, both chosen from the item's clan flags.
        if (selectable) {
            holder.iconLayout.visibility = View.VISIBLE
            holder.deleteIcon.visibility = View.VISIBLE
            if (mode == 7) {
                holder.deleteIcon.visibility = View.GONE
                holder.topIcon.visibility = View.VISIBLE
                holder.otherText.visibility = View.VISIBLE

                if (item.isClanStick()) {
                    holder.topIcon.setImageResource(R.drawable.song_unstick)
                } else {
                    holder.topIcon.setImageResource(R.drawable.song_stick)
                }

                if (item.isClanBest()) {
                    //已设为精选
                    holder.otherText.text = ResourceHelper.getInstance().getString(R.string.cancel_best)
                    holder.otherText.setTextColor(HSingApplication.getColorById(R.color.color_fc3a3a))
                } else {
                    holder.otherText.text = ResourceHelper.getInstance().getString(R.string.set_best)
                    holder.otherText.setTextColor(HSingApplication.getColorById(R.color.color_fc3a3a))
                }
            }
        }
        // Mode 2 always shows the cancel-collect text, whether or not select mode is on.
        if (mode == 2) {
            holder.iconLayout.visibility = View.VISIBLE
            holder.otherText.visibility = View.VISIBLE
            holder.otherText.text = ResourceHelper.getInstance().getString(R.string.cancel_collect)
            holder.otherText.setTextColor(HSingApplication.getColorById(R.color.color_fc3a3a))
        }
        // otherText and deleteIcon carry the Int data position, which reaches clickListener
        // through onClick's fallback branch. topIcon carries the item and also its position under
        // tag_id_position, because the song_top branch needs the item in most modes and the
        // position in mode 7.
        holder.otherText.setOnClickListener(this)
        holder.otherText.tag = position
        holder.deleteIcon.setOnClickListener(this)
        holder.deleteIcon.tag = position
        holder.topIcon.setOnClickListener(this)
        holder.topIcon.tag = item
        holder.topIcon.setTag(R.id.tag_id_position, position)
        // The web tag is shown only for a non-empty name on an item whose isShowTag is true; its
        // tag item is used by openTagUrl.
        if (!TextUtils.isEmpty(item.mTagName) && item.isShowTag()) {
            holder.webTagText.visibility = View.VISIBLE
            holder.webTagText.text = item.mTagName
            holder.webTagText.setOnClickListener(this)
            holder.webTagText.tag = item
        } else {
            holder.webTagText.visibility = View.GONE
        }
        // Topic views are reused and never removed. With 3 children and 1 topic, child 0 is
        // refilled and children 1–2 are hidden. A later row with 4 topics reuses all 3 children
        // and adds a fourth.
        if (item.mSongTopics == null || item.mSongTopics.isEmpty()) {
            holder.topicLayout.visibility = View.GONE
        } else {
            val itemNum = holder.topicLayout.childCount
            for (i in item.mSongTopics.indices) {
                if (itemNum > i) {
                    val child = holder.topicLayout.getChildAt(i)
                    val textView = child as TopicTextView
                    val topic = item.mSongTopics[i]
                    textView.setTopic(topic)
                } else {
                    val textView = TopicTextView(HSingApplication.getContext(), mode)
                    holder.topicLayout.addView(textView)
                    val topic = item.mSongTopics[i]
                    textView.setTopic(topic)
                }
            }
            for (i in item.mSongTopics.size until holder.topicLayout.childCount) {
                val child = holder.topicLayout.getChildAt(i)
                val textView = child as TopicTextView
                textView.hide()
            }
            holder.topicLayout.visibility = View.VISIBLE
        }

        // With the type icon shown, the bottom bar's end is constrained to spaceView; otherwise it
        // is constrained to the type icon's start. Layout params are written only when the anchor
        // actually changes, so rebinding a row in the same state requests no new layout.
        if (showTypeIcon) {
            holder.bottomSpace.visibility = View.GONE
            holder.typeIcon.visibility = View.VISIBLE
            holder.typeIcon.tag = item
            holder.typeIcon.setOnClickListener(this)
            if (holder.spaceView != null && holder.bottomLayout != null) {

                val params = holder.bottomLayout.layoutParams as ConstraintLayout.LayoutParams

                if (params.endToEnd != holder.spaceView.id) {
                    params.endToStart = ConstraintLayout.LayoutParams.UNSET
                    params.endToEnd = holder.spaceView.id
                    holder.bottomLayout.layoutParams = params
                }
            }
        } else {
            // anchor the bottom bar to the type icon again
            if (holder.spaceView != null && holder.bottomLayout != null) {
                val params = holder.bottomLayout.layoutParams as ConstraintLayout.LayoutParams
                if (params.endToStart != holder.typeIcon.id) {
                    params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    params.endToStart = holder.typeIcon.id
                    holder.bottomLayout.layoutParams = params
                }
            }
        }
        // The image is set even when the icon is hidden. mMode 1 and 2 share the chorus images,
        // and any other mMode keeps the previous image.
        when (item.mMode) {
            0 -> if (item.mType == 1) {
                holder.typeIcon.setImageResource(R.drawable.type_mv)
            } else {
                holder.typeIcon.setImageResource(R.drawable.type_normal)
            }
            1, 2 -> if (item.mType == 1) {
                holder.typeIcon.setImageResource(R.drawable.type_mv_chorus)
            } else {
                holder.typeIcon.setImageResource(R.drawable.type_chorus)
            }
        }
        //评论-分享-礼物
        holder.shareText.text = item.mShareCount.toString()
        // Counts are shown as raw numbers with no abbreviation.
        holder.commentText.text = item.mCommentCount.toString()
        holder.giftText.text = item.mCoinsCount.toString()
        holder.shareText.setOnClickListener(this)
        holder.shareText.tag = item
        // The row, comment and gift views carry the data position. Their onClick branches index
        // items with it directly.
        holder.itemLayout.setOnClickListener(this)
        holder.itemLayout.tag = position
        holder.commentText.setOnClickListener(this)
        holder.commentText.tag = position
        holder.giftText.setOnClickListener(this)
        holder.giftText.tag = position
        bindDesc(position, holder, item)
        bindByMode(position, holder, item)
        bindPlayer(position, holder, item, clanBest)
    }

    /**
     * Unsticking needs no VIP check. Sticking needs a VIP user and a non-private item: non-VIP
     * users get the VIP dialog and private items only a toast.
     */
    private fun onStickToggle(item: SongFriendsCircleItem) {
        if (item.isStick()) {
            //取消置顶，不需要VIP
            showUnstickDialog(item)
        } else {
            //需要VIP
            val selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo()
            if (selfUserInfo.isVip()) {
                if (item.isPrivacy()) {
                    CustomToast.showPlainText(HSingApplication.getContext(), HSingApplication.getStringById(R.string.privacy_top_tip))
                } else {
                    showBeTopDialog(item)
                }
            } else {
                showVipTopDialog(item)
            }

        }
    }

    /**
     * mMode 2 starts the text with a grey chorus label. A non-empty description is then appended
     * in black. An empty description replaces the whole text with a hint chosen by mMode (the
     * partner's nick for mMode 1 with partner info), so the grey label is dropped in that case.
     */
    private fun bindDesc(position: Int, holder: WorkHolder, item: SongFriendsCircleItem) {
        val spannableStringBuilder = SpannableStringBuilder()
        if (item.mMode == 2) {
            spannableStringBuilder.append(HSingApplication.getStringById(R.string.sing_mode_chorus))
            val greySpan = ForegroundColorSpan(HSingApplication.getColorById(R.color.gray))
            spannableStringBuilder.setSpan(greySpan, 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (!TextUtils.isEmpty(item.mDesc)) {
            holder.descText.visibility = View.VISIBLE
            // Runs of three or more CRLF pairs or bare newlines shrink to one blank line before
            // trimming. For example, "a\n\n\n\nb" becomes "a\n\nb".
            val cleanDesc = item.mDesc.replace("(\r\n){3,}".toRegex(), "\r\n\r\n")
                .replace("\n{3,}".toRegex(), "\n\n").trim()
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(cleanDesc)
            // The span starts after the prefix, so only the user's text turns black.
            spannableStringBuilder.setSpan(blackSpan, start, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.descText.text = spannableStringBuilder
        } else {
            when (item.mMode) {
                0 ->
                    holder.descText.text = TextUtil.formatText(HSingApplication.getStringById(R.string.public_solo_hint), item.mSong.getSongName())
                1 ->
                    if (item.mPartnerUserInfo != null) {
                        holder.descText.text = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_chorus_hint_start), item.mPartnerUserInfo.nick, item.mSong.songName)
                    } else {
                        holder.descText.text = TextUtil.formatText(HSingApplication.getStringById(R.string.public_solo_hint), item.mSong.getSongName())
                    }
                2 ->
                    holder.descText.text = ResourceHelper.getInstance().getString(R.string.public_chorus_accompany_hint)
                else -> holder.descText.text = TextUtil.formatText(HSingApplication.getStringById(R.string.public_solo_hint), item.mSong.getSongName())
            }
        }

        //绑定查看全部文字
        ThreadPoolManager.getInstance().getMainHandler().post {
            // The check runs in a posted task so the TextView can lay out the new text first;
            // before it has a layout, lineCount reports 0. The captured position is the one this
            // bind used. Rows of 4 lines or fewer hide the toggle text.
            if (holder.descText.lineCount > 4) {
                holder.showAllText.visibility = View.VISIBLE
                //判断是否被点过
                if (expandedPositions.contains(position)) {
                    // A row is expanded when exactly one of two things holds: its position is in
                    // expandedPositions, or descExpanded is set. With descExpanded false, a tapped
                    // position is expanded and shows the hide text.
                    if (descExpanded) {
                        holder.descText.maxLines = 4
                        holder.showAllText.text = HSingApplication.getStringById(R.string.show_all_desc)
                    } else {
                        holder.descText.isSingleLine = false
                        holder.showAllText.text = HSingApplication.getStringById(R.string.hide_desc)
                    }
                } else {
                    if (descExpanded) {
                        holder.descText.isSingleLine = false
                        holder.showAllText.text = HSingApplication.getStringById(R.string.hide_desc)
                    } else {
                        holder.descText.maxLines = 4
                        holder.showAllText.text = HSingApplication.getStringById(R.string.show_all_desc)
                    }
                }
            } else {
                holder.showAllText.visibility = View.GONE
            }
        }

        holder.showAllText.setOnClickListener(this)
        holder.showAllText.tag = holder
        holder.showAllText.setTag(R.id.tag_id_position, position)
    }

    /**
     * Flips the position's membership and redraws to match the rule bindDesc uses. Setting
     * isSingleLine to false lifts the 4-line limit, and maxLines 4 puts it back.
     */
    private fun toggleDesc(position: Int, holder: WorkHolder) {
        if (!expandedPositions.contains(position)) {
            //当前位置没有被点过
            if (descExpanded) {
                holder.descText.maxLines = 4
                holder.showAllText.text = ResourceHelper.getInstance().getString(R.string.show_all_desc)
            } else {
                holder.descText.isSingleLine = false
                holder.showAllText.text = ResourceHelper.getInstance().getString(R.string.hide_desc)
            }
            expandedPositions.add(position)
        } else {
            //已经被点过
            if (descExpanded) {
                holder.descText.isSingleLine = false
                holder.showAllText.text = ResourceHelper.getInstance().getString(R.string.hide_desc)
            } else {
                holder.descText.maxLines = 4
                holder.showAllText.text = ResourceHelper.getInstance().getString(R.string.show_all_desc)
            }
            expandedPositions.remove(position)
        }
    }

    /**
     * Message and cancel button are set once when the dialog is created. The confirm listener is
     * replaced on every show, so it always acts on the item just tapped.
     */
    private fun showUnstickDialog(item: SongFriendsCircleItem) {
        val activity = ActivityLauncher.getTopActivity()
        if (activity != null) {
            var dialog = deleteTopDialog
            if (dialog == null) {
                dialog = ConfirmDialog(activity)
                deleteTopDialog = dialog
                dialog.apply {
                    setGravity(Gravity.CENTER)
                    setMessage(ResourceHelper.getInstance().getString(R.string.delete_top_tip))
                    setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), DeleteTopCancelListener())
                }
            }
            dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), DeleteTopConfirmListener(activity, item))
            dialog.show()
        }
    }

    /**
     * Only the owner may share a private item; everyone else gets a toast. Any open share dialog
     * is dismissed before a new one is created for the top activity.
     */
    private fun showShareDialog(view: View, item: SongFriendsCircleItem) {
        if (item.isPrivacy() && item.mUid != UserInfoManager.getInstance().selfUserInfo.uid) {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.privacy_not_allow_share))

            return
        }

        sharePopup?.dismiss()
        sharePopup = null
        val activity = ActivityLauncher.getTopActivity()
        if (activity != null) {
            sharePopup = SongFriendsShareDialog(activity, item, mode)
            sharePopup?.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            sharePopup?.setShareToVisible(false)
        }
    }

    private fun showBeTopDialog(item: SongFriendsCircleItem) {
        val activity = ActivityLauncher.getTopActivity()
        if (activity != null) {
            var tile = ResourceHelper.getInstance().getString(R.string.be_top_tip)
            val manager = StickSongManager.getInstance()
            // The message is reset on each show because it depends on the current count. With
            // stuck ids {4, 7} the full-slots tip appears.
            if (manager.getStickedSongIds().size >= 2) {
                tile = ResourceHelper.getInstance().getString(R.string.be_top_full_tip)
            }
            var dialog = beTopDialog
            if (dialog == null) {
                dialog = ConfirmDialog(activity)
                beTopDialog = dialog
                dialog.apply {
                    setGravity(Gravity.CENTER)
                    setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), BeTopCancelListener())
                }
            }
            dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm_be_top), BeTopConfirmListener(activity, item))
            dialog.setMessage(tile)
            dialog.show()
        }
    }

    /**
     * Message and both buttons, including the join listener's activity, are set once on first
     * creation and reused by later shows.
     */
    private fun showVipTopDialog(item: SongFriendsCircleItem) {
        val activity = ActivityLauncher.getTopActivity()
        if (activity != null) {
            var dialog = vipTopDialog
            if (dialog == null) {
                dialog = ConfirmDialog(activity)
                vipTopDialog = dialog
                dialog.apply {
                    setGravity(Gravity.CENTER)
                    setMessage(ResourceHelper.getInstance().getString(R.string.vip_top_tip))
                    setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), VipTopCancelListener())
                    setPositiveButton(ResourceHelper.getInstance().getString(R.string.join_vip), VipTopJoinListener(activity))
                }
            }
            dialog.show()
        }
    }

    /**
     * Besides clearing the list, this is the only place the bus and media listeners are released
     * and the confirm dialogs dismissed.
     */
    override fun clear() {
        super.clear()
        EventBus.getInstance().unregister(eventListener)
        HSingApplication.getContext()?.getMediaService()?.removePlayerListener(playerListener)
        HSingApplication.getContext()?.getMediaService()?.removeProgressListener(mediaStateListener)
        beTopDialog?.dismiss()
        deleteTopDialog?.dismiss()
        vipTopDialog?.dismiss()
    }

    /**
     * When the page becomes visible, rows are resynced with the service's current item. A null
     * service or item leaves the rows unchanged.
     */
    override fun onToggle(visible: Boolean) {
        isVisible = visible
        if (visible) {
            val service = HSingApplication.getContext().getMediaService()
            updateVisibleStickState(service?.getCurrentItem())
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.click_type_iv -> {
                val homeItem = v.tag as SongFriendsCircleItem
                // Only the owner's own mMode 2 work opens the list of people who sang with it.
                // Every other tap opens KMusicActivity, reporting "演唱" when already downloaded and
                // "点唱" otherwise.
                if (homeItem.mUid == HSingApplication.getContext().uid && homeItem.mMode == 2) {
                    val intent = Intent(HSingApplication.getContext(), PersonWithChorusActivity::class.java)
                    intent.putExtra("chorus_list_sign", homeItem)
                    ActivityLauncher.startActivityWithContext(HSingApplication.getContext(), intent)
                    trackSingEvent("歌曲本身", homeItem)
                } else {
                    trackSingEvent(if (homeItem.mIsDownloaded) "演唱" else "点唱", homeItem)

                    val intent1 = Intent(HSingApplication.getContext(), KMusicActivity::class.java)
                    // extra_from is added only for modes 3, 1 and 2.
                    if (mode == 3) {
                        intent1.putExtra("extra_from", UrlConfig.SongListType.DISCOVER.ordinal)
                    } else if (mode == 1) {
                        intent1.putExtra("extra_from", UrlConfig.SongListType.PERSON_WORK.ordinal)
                    } else if (mode == 2) {
                        intent1.putExtra("extra_from", UrlConfig.SongListType.COLLECT.ordinal)
                    }
                    if (homeItem.mMode == 2) {
                        // The song is cloned so that setting the chorus lyric and singer does not
                        // change the item's own song.
                        val song = homeItem.mSong.clone() as Song
                        song.lyricUrl = homeItem.mChorusLyric
                        val userInfo = UserInfoManager.getInstance().getUserInfoAsync(homeItem.mUid, null, null)
                        if (userInfo != null) {
                            song.setSinger(userInfo.nick)
                        }
                        intent1.putExtra("song", song)
                        intent1.putExtra("extra_mode", 1)
                        intent1.putExtra("extra_type", homeItem.mType)
                        ActivityLauncher.startActivityForUid(intent1, homeItem.mUid)
                    } else if (homeItem.mMode == 1) {
                        val activity = ActivityLauncher.getTopActivity()
                        if (activity != null) {
                            LoadingDialog2.show(activity)
                        }
                        SongInfoManager.getInstance().getSongInfo(homeItem.mChoursId, ChorusSongCallback(intent1, homeItem), null)
                    } else {
                        intent1.putExtra("key_accompany_id", homeItem.mAccompanyId)
                        intent1.putExtra("extra_mode", 0)
                        intent1.putExtra("extra_type", homeItem.mType)
                        ActivityLauncher.startActivityInApp(intent1)
                    }
                }
            }

            R.id.focus_iv -> {
                if (mode == 8) {
                    ReportUtil.setViewClickContent(v, "首页发现-发现-作品点击关注")
                }
                // The uid and data position come from the focus icon's tags. The result returns as
                // event 3110 and is handled in init.
                val uid = v.tag as Int
                val position = v.getTag(R.id.tag_id_position) as Int
                RelationManager.getInstance().focusUserAsync(uid, 3110, mode, position, null)
            }
            R.id.song_friends_layout -> {
                val item = items[v.tag as Int]
                // Analytics are sent only for modes 8, 3, 1, 7, 2 and 6. song_type is "3"/"4" for
                // MV and "0"/"1" for audio, the higher code for any mMode other than 0; an audio
                // work with mMode 2 reports "1".
                if (mode == 8 || mode == 3 || mode == 1 || mode == 7 || mode == 2 || mode == 6) {

                    val param1 = HashMap<String, String>()
                    param1.put("sid", item.mSong.getSongId().toString())
                    if (item.mType == 1) {
                        param1.put("song_type", if (item.mMode != 0) "4" else "3")
                    } else {
                        param1.put("song_type", if (item.mMode != 0) "1" else "0")
                    }
                    if (mode == 8) {
                        param1.put("click_content", "首页发现-发现-点作品跳详情页")
                    } else if (mode == 3) {
                        param1.put("click_content", "首页发现-歌友圈-点作品跳详情页")
                    } else if (mode == 1) {
                        param1.put("click_content", "个人主页-点作品跳详情页")
                    } else if (mode == 7) {
                        param1.put("click_content", "家族主页-点作品跳详情页")
                    } else if (mode == 2) {
                        param1.put("click_content", "收藏-点作品跳详情页")
                    } else if (mode == 6) {
                        param1.put("click_content", "合唱过的人-点作品跳详情页")
                    }
                    ReportUtil.trackAppClick(param1)
                }
                // The second argument becomes extra_type: 0 for the row itself, 2 for comment, 1
                // for gift.
                openSongList(item, 0)
                trackSingEvent("歌曲本身", items[v.tag as Int])
            }
            R.id.song_friends_item_comment -> {
                val item = items[v.tag as Int]
                if (mode == 8 || mode == 3 || mode == 1 || mode == 7 || mode == 2 || mode == 6) {

                    val param1 = HashMap<String, String>()
                    param1.put("sid", item.mSong.getSongId().toString())
                    if (item.mType == 1) {
                        param1.put("song_type", if (item.mMode != 0) "4" else "3")
                    } else {
                        param1.put("song_type", if (item.mMode != 0) "1" else "0")
                    }
                    if (mode == 8) {
                        param1.put("click_content", "首页发现-发现-点评论")
                    } else if (mode == 3) {
                        param1.put("click_content", "首页发现-歌友圈-点评论")
                    } else if (mode == 6) {
                        param1.put("click_content", "合唱过的人-点评论")
                    } else if (mode == 1) {
                        param1.put("click_content", "个人主页-点评论")
                    } else if (mode == 7) {
                        param1.put("click_content", "家族主页-点评论")
                    } else if (mode == 2) {
                        param1.put("click_content", "收藏-点评论")
                    }
                    ReportUtil.trackAppClick(param1)
                }
                openSongList(items[v.tag as Int], 2)
            }
            R.id.song_friends_item_gift -> {
                val item = items[v.tag as Int]
                if (mode == 8 || mode == 3 || mode == 1 || mode == 7 || mode == 2 || mode == 6) {

                    val param1 = HashMap<String, String>()
                    param1.put("sid", item.mSong.getSongId().toString())
                    if (item.mType == 1) {
                        param1.put("song_type", if (item.mMode != 0) "4" else "3")
                    } else {
                        param1.put("song_type", if (item.mMode != 0) "1" else "0")
                    }
                    if (mode == 8) {
                        param1.put("click_content", "首页发现-发现-点送礼")
                    } else if (mode == 3) {
                        param1.put("click_content", "首页发现-歌友圈-点送礼")
                    } else if (mode == 6) {
                        param1.put("click_content", "合唱过的人-点送礼")
                    } else if (mode == 1) {
                        param1.put("click_content", "个人主页-点送礼")
                    } else if (mode == 7) {
                        param1.put("click_content", "家族主页-点送礼")
                    } else if (mode == 2) {
                        param1.put("click_content", "收藏-点送礼")
                    }
                    ReportUtil.trackAppClick(param1)
                }
                openSongList(items[v.tag as Int], 1)
            }
            R.id.song_show_all_desc -> {
                // The holder and data position both come from tags set in bindDesc.
                val position = v.getTag(R.id.tag_id_position) as Int
                val holder = v.tag as WorkHolder
                toggleDesc(position, holder)
            }
            R.id.song_share_tv -> {
                val item = v.tag as SongFriendsCircleItem
                if (mode == 8 || mode == 3 || mode == 1 || mode == 7 || mode == 2 || mode == 6) {

                    val param1 = HashMap<String, String>()
                    param1.put("sid", item.mSong.getSongId().toString())
                    if (item.mType == 1) {
                        param1.put("song_type", if (item.mMode != 0) "4" else "3")
                    } else {
                        param1.put("song_type", if (item.mMode != 0) "1" else "0")
                    }
                    if (mode == 8) {
                        param1.put("click_content", "首页发现-发现-点分享")
                    } else if (mode == 3) {
                        param1.put("click_content", "首页发现-歌友圈-点分享")
                    } else if (mode == 2) {
                        param1.put("click_content", "收藏-点分享")
                    } else if (mode == 6) {
                        param1.put("click_content", "合唱过的人-点分享")
                    } else if (mode == 1) {
                        param1.put("click_content", "个人主页-点分享")
                    } else if (mode == 7) {
                        param1.put("click_content", "家族主页-点分享")
                    }
                    ReportUtil.trackAppClick(param1)
                }
                showShareDialog(v, item)
            }
            R.id.web_tag -> {
                openTagUrl(v.tag as SongFriendsCircleItem)
            }

            R.id.clan_tag -> {
                if (mode == 8) {
                    ReportUtil.setViewClickContent(v, "首页发现-发现-作品点击家族")
                } else if (mode == 1) {
                    ReportUtil.setViewClickContent(v, "个人主页-作品点击家族")
                } else if (mode == 7) {
                    ReportUtil.setViewClickContent(v, "家族主页-作品点击家族")
                }
                // Opens the clan space of the item's user, looked up by the Int tag.
                val item = getItem(v.tag as Int)
                val intent = Intent(HSingApplication.getContext(), ClanSpaceActivity::class.java)
                intent.putExtra("extra_clan_id", item.mUserInfo.fid)
                ActivityLauncher.startActivityWithContext(HSingApplication.getContext(), intent)
                ReportUtil.reportType("home_circle_family", "")
            }
            R.id.song_top -> {
                // Mode 7 leaves clan sticking to the screen's clickListener with the data
                // position. Other modes handle stick and unstick here.
                if (mode == 7) {
                    clickListener?.onValuesChanged(v.id, v.getTag(R.id.tag_id_position) as Int)
                } else {
                    onStickToggle(v.tag as SongFriendsCircleItem)
                }
            }
            else -> clickListener?.onValuesChanged(v.id, v.tag as Int)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Does nothing without a URL. Otherwise it opens the tag page in a web view, with an extra
     * activity-tag report in mode 1.
     */
    private fun openTagUrl(item: SongFriendsCircleItem) {
        if (TextUtils.isEmpty(item.mTagUrl)) {
            return
        }
        val intent = Intent(HSingApplication.getContext(), BaseWebViewActivity::class.java)
        intent.putExtra("base_webview_url", item.mTagUrl)
        ActivityLauncher.startActivityWithContext(HSingApplication.getContext(), intent)
        if (mode == 1) {
            ReportManager.getInstance().reportActivityTagClick(item.mAid, 2)
        }
        ReportUtil.reportType("home_circle_activity", "")
    }

    override fun onLongClick(v: View): Boolean {
        // The view's tag must be an Int. Returning true consumes the long press.
        longClickListener?.onSizeChanged(v.id, v.tag as Int)
        return true
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // WeakScrollListener wraps this adapter as its callback; both scroll callbacks below do
        // nothing.
        recyclerView.addOnScrollListener(WeakScrollListener(this))
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }


    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }

    /**
     * Matches only holders currently on screen; off-screen rows catch up when they are next bound.
     * The layout manager must be a LinearLayoutManager for the cast. With no visible rows both
     * positions are -1, and the lookup for -1 finds no holder.
     */
    private fun updateVisibleStickState(stickItem: SongFriendsCircleItem?) {
        if (stickItem == null || !isVisible) {
            return
        }
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val start = manager.findFirstVisibleItemPosition()
        val end = manager.findLastVisibleItemPosition()
        for (i in start..end) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder is WorkHolder && viewHolder.boundItem != null) {
                syncPlayback(stickItem, viewHolder, viewHolder.boundItem!!)
            }
        }
    }

    /**
     * A row showing the active song becomes playingHolder. It gets state 3 if the service is
     * paused; otherwise the progress thread is started, the video view detached and state 1 set.
     * Any other row gets state 2, and if it was playingHolder that reference is cleared.
     */
    private fun syncPlayback(activeItem: SongFriendsCircleItem, currentHolder: WorkHolder, renderItem: SongFriendsCircleItem) {
        if (renderItem.mSong.getSongId() == activeItem.mSong.getSongId()) {
            playingHolder = currentHolder
            if (HSingApplication.getContext().getMediaService()?.isPaused() == true) {
                playingHolder?.playerLayout?.setState(3)
            } else {
                HSingApplication.getContext().getMediaService()?.startProgressThread()
                playingHolder?.playerLayout?.detachVideoView()
                playingHolder?.playerLayout?.setState(1)
            }
        } else {
            if (currentHolder == playingHolder) {
                playingHolder = null
            }
            currentHolder.playerLayout.setState(2)
        }
    }

    /**
     * Looks up the user-row views by id under one root, so the main row and the partner row can
     * share the same fields.
     */
    open class SingleView(view: View) {
        val root: View = view
        val portraitView: HeadPortraitView = view.findViewById<HeadPortraitView>(R.id.portrait_iv)
        val nickLayout: NickLayout = view.findViewById(R.id.nick_layout)
        val timeText: TextView = view.findViewById(R.id.song_time)
        val focusIcon: ImageView = view.findViewById(R.id.focus_iv)
        val clanTag: ClanTagView = view.findViewById(R.id.clan_tag)
        val clanNameplate: ClanNameplateView = view.findViewById(R.id.clan_nameplate_out)
    }

    class ChorusView(view: View) : SingleView(view)

    /**
     * An inner class, so it can read mode and point back to its adapter. Event 2042 compares
     * adapter against the receiving adapter to accept only its own holders.
     */
    inner class WorkHolder(view: View) : RecyclerView.ViewHolder(view) {
        var boundItem: SongFriendsCircleItem? = null
        val adapter: WorksAdapter = this@WorksAdapter
        val divider: View = view.findViewById(R.id.line_jiange)
        val propSongText: TextView = view.findViewById(R.id.prop_song)
        val itemLayout: View
        val iconLayout: View
        val deleteIcon: ImageView
        val otherText: TextView
        val topIcon: ImageView
        val singleView: SingleView
        val chorusView: ChorusView
        val partnerLine: View
        val webTagText: TextView
        val topicLayout: AutoLayoutView
        val descText: TextView
        val showAllText: TextView
        val shareText: TextView
        val commentText: TextView
        val giftText: TextView
        val playerLayout: WorkPlayerLayout
        val typeIcon: ImageView
        val bottomSpace: Space
        /**
         * Nullable because these two ids may be missing from a layout. bindItem skips the anchor
         * change when either is null.
         */
        val bottomLayout: View?
        val spaceView: View?

        init {
            itemLayout = view.findViewById(R.id.song_friends_layout)
            iconLayout = view.findViewById(R.id.icon_layout)
            deleteIcon = view.findViewById(R.id.song_friends_delete)
            otherText = view.findViewById(R.id.song_friends_other)
            topIcon = view.findViewById(R.id.song_top)
            singleView = SingleView(view.findViewById(R.id.single_layout))
            chorusView = ChorusView(view.findViewById(R.id.partner_layout))
            partnerLine = view.findViewById(R.id.partner_line)
            webTagText = view.findViewById(R.id.web_tag)
            topicLayout = view.findViewById(R.id.topic_layout)

            descText = view.findViewById(R.id.song_desc)
            showAllText = view.findViewById(R.id.song_show_all_desc)
            shareText = view.findViewById(R.id.song_share_tv)
            commentText = view.findViewById(R.id.song_friends_item_comment)
            giftText = view.findViewById(R.id.song_friends_item_gift)
            playerLayout = view.findViewById(R.id.player_layout)
            typeIcon = view.findViewById(R.id.click_type_iv)
            bottomSpace = view.findViewById(R.id.bottom_layout_space)
            bottomLayout = view.findViewById(R.id.bottom_layout)
            spaceView = view.findViewById(R.id.space)
            // New holders start collapsed to 4 lines with the show-all label; bindDesc adjusts
            // from there.
            showAllText.text = HSingApplication.getStringById(R.string.show_all_desc)
            descText.maxLines = 4
            topicLayout.setSpacing(ScreenUtil.dpToPx(10f), ScreenUtil.dpToPx(3f))
            playerLayout.setFromType(mode)
            // Outline clipping requires API 21 or later; older devices draw the player unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playerLayout.outlineProvider = WorkHolderOutlineProvider()
                playerLayout.clipToOutline = true
            }
        }
    }

    companion object {
        /**
         * Screen width minus 13.33dp on each side. On a 1080px screen at density 3 this gives 1080
         * − 79.98, truncated to 1000.
         */
        private val itemWidth: Int = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPxFloat(13.33f) * 2).toInt()
    }
}
