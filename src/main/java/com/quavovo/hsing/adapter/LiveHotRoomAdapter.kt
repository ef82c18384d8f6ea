/*
 * Binds a list of live rooms into a RecyclerView, with a banner carousel slot fixed at position 4
 * and two kinds of room, radio and K rooms, sharing one card layout. Callers replace the data
 * through setHotRooms. It refills the same list handed to the base adapter at construction, runs
 * the subclass hook onDataChanged and then rebinds everything. getItemType picks the view type,
 * onCreateItemViewHolder builds a HotRoomHolder or BannerHolder, and onBindItem routes each
 * position to bindRoom or bindBanner. Both click handlers read the shared category field to pick
 * the analytics label sent through ReportUtil, and room taps are posted on the EventBus rather
 * than handled here.
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.ActivityWebActivity
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.BuildFlavor
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.AutoScrollViewPager
import com.quavovo.hsing.views.CirclePageIndicator
import com.quavovo.hsing.views.WrapSVGAImageView
import com.quavovo.hsing.views.marquee.MarqueeHSingTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Random

/**
 * banners is the same list object given to each BannerHolder and to bannerAdapter, so all of them
 * read one set of banners.
 */
abstract class LiveHotRoomAdapter(private val banners: ArrayList<Banner>) : LoadMoreAdapter<Any>() {
    /**
     * Eight background gradient pairs for room cards; holders pick one with random.nextInt(8), so
     * that bound must stay equal to this array's size.
     */
    private val gradientColors = arrayOf(
        intArrayOf(0xFFFFF5F6.toInt(), 0xFFF8DCDD.toInt()),
        intArrayOf(0xFFFFF5F9.toInt(), 0xFFF8DFE9.toInt()),
        intArrayOf(0xFFFFF7F2.toInt(), 0xFFF5E2D6.toInt()),
        intArrayOf(0xFFF9FFF2.toInt(), 0xFFEBF5DE.toInt()),
        intArrayOf(0xFFF8F7FF.toInt(), 0xFFE4E2F5.toInt()),
        intArrayOf(0xFFFFF5FF.toInt(), 0xFFF7E1F7.toInt()),
        intArrayOf(0xFFF5FFFD.toInt(), 0xFFE1F5F2.toInt()),
        intArrayOf(0xFFF2F9FF.toInt(), 0xFFDEECF7.toInt())
    )
    private val random = Random()
    /**
     * Assigned in the init block below with an explicit 8x10 dp bound, which
     * setCompoundDrawablesRelative needs because it draws using the drawable's own bounds.
     */
    private val popularityIcon: Drawable
    private val bannerAdapter: BannerPagerAdapter
    private val roomCoverOption: ImageRequest
    /**
     * Handed to setItems once in init; later updates change this list in place instead of passing
     * a new one.
     */
    protected val rooms = ArrayList<Any>()
    /**
     * While true, onRecycleItem leaves holders untouched, so covers are kept and banner scrolling
     * is not stopped.
     */
    var recycleSuspended = false
    /**
     * Read when a click happens, not at bind time, to choose the report label; it is compared with
     * 1, 2 and R.id.ktv_recom, and any other value falls through to the last label.
     */
    var category = 0
    /**
     * Set on each banner bind so refreshBanners can reach the live pager; it stays null until a
     * banner has been bound, which makes refreshBanners a no-op.
     */
    private var bannerHolder: BannerHolder? = null
    /**
     * Called from setHotRooms after the list is refilled and before notifyDataSetChanged.
     */
    abstract fun onDataChanged()

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemType(position)) {
            TYPE_KROOM, TYPE_RADIO_ROOM -> bindRoom(holder, position)
            TYPE_BANNER -> {
                bindBanner(holder, bannerAdapter)
                // The cast holds because TYPE_BANNER is only ever created as a BannerHolder in
                // onCreateItemViewHolder.
                bannerHolder = holder as BannerHolder
            }
        }
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // TYPE_EMPTY and the -101 code from getItemType both end in the else branch, an
        // EmptyHolder wrapping a bare View.
        return when (viewType) {
            TYPE_KROOM, TYPE_RADIO_ROOM -> HotRoomHolder(
                LayoutInflater.from(HSingApplication.getContext())
                    .inflate(R.layout.item_khot_kroom, parent, false),
            )

            TYPE_BANNER -> BannerHolder(
                LayoutInflater.from(HSingApplication.getContext())
                    .inflate(R.layout.include_home_ads, parent, false).apply {
                        setPaddingRelative(
                            0, ScreenUtil.dpToPx(6f), 0, ScreenUtil.dpToPx(6f)
                        )
                    }, banners
            )

            else -> LoadMoreAdapter.EmptyHolder(View(HSingApplication.getContext()))
        }
    }

    override fun getItemType(position: Int): Int {
        // The banner always occupies position 4.
        return if (position == 4) {
            // With no banners the slot becomes an empty holder; for example, position 4 with
            // banners.size 0 gives TYPE_EMPTY (0).
            if (banners.size > 0) TYPE_BANNER else TYPE_EMPTY
        } else {
            // runCatching turns an out-of-range index or a non-KRoom entry into null, which maps
            // to -101. A KRoom with isRadio true gives TYPE_RADIO_ROOM (2), and false gives
            // TYPE_KROOM (1).
            val type = runCatching {
                (rooms[position] as KRoom).isRadio
            }.getOrDefault(null)
            if (type != null) if (type) TYPE_RADIO_ROOM else TYPE_KROOM else -101
        }
    }

    override fun onRecycleItem(holder: RecyclerView.ViewHolder) {
        if (recycleSuspended) return
        if (holder is HotRoomHolder) {
            holder.coverImage.drawable
            // Clears the cover so the recycled card holds no image until its next bind loads one.
            holder.coverImage.setImageDrawable(null)
        } else if (holder is BannerHolder) {
            // Stops the carousel while the banner row is off screen; bindBanner starts it again on
            // the next bind.
            holder.viewPager.stopAutoScroll()
        }
    }

    open fun refreshBanners() {
        // Reached through safe calls, so nothing happens if no banner holder or pager wrapper
        // exists yet.
        bannerHolder?.viewPager?.wrapperAdapter?.notifyDataSetChanged()
    }

    fun setHotRooms(hotRooms: ArrayList<KRoom>) {
        // Clearing and refilling keeps the same list reference the base adapter was given in init.
        rooms.clear()
        rooms.addAll(hotRooms)
        onDataChanged()
        notifyDataSetChanged()
    }

    protected open fun bindBanner(holder: RecyclerView.ViewHolder, adapter: BannerPagerAdapter) {
        val adsHolder = holder as BannerHolder
        adsHolder.bannerLayout.visibility = View.VISIBLE
        // Every bind reattaches the shared bannerAdapter and rewires the indicator to the pager.
        adsHolder.viewPager.adapter = adapter
        adsHolder.indicator.setViewPager(adsHolder.viewPager)
        adsHolder.indicator.requestLayout()
        // Resets to the first page only when there is more than one page.
        if (adapter.count > 1) {
            adsHolder.viewPager.setCurrentItem(0, false)
        }
        // Uses the same auto-scroll value as the BannerHolder init, so scrolling resumes after
        // onRecycleItem stopped it.
        adsHolder.viewPager.startAutoScroll(5000)
    }

    /**
     * Card for one room; the view references are looked up once here and reused across binds.
     */
    inner class HotRoomHolder(v: View) : RecyclerView.ViewHolder(v) {
        val hotLayout: View = v.findViewById(R.id.hot_layout)
        val bgView: View = v.findViewById(R.id.bg_view)
        val maskView: View = v.findViewById(R.id.mask_view)
        val coverImage: ImageView = v.findViewById(R.id.hot_room_cover_iv)
        val nameView: TextView = v.findViewById(R.id.hot_room_name_tv)
        val rightTopIcon: ImageView = v.findViewById(R.id.hot_room_right_top_iv)
        val liveSvga: WrapSVGAImageView = v.findViewById(R.id.live_svga)
        val listenCountView: TextView = v.findViewById(R.id.hot_room_listen_count)
        val tagView: MarqueeHSingTextView = v.findViewById(R.id.tag_tv)
        val talkTagView: TextView = v.findViewById(R.id.hot_room_talk_tag)
        val modeTag: TextView = v.findViewById(R.id.hot_room_mode_tag)
        val weekStarTag: TextView = v.findViewById(R.id.week_star_kroom_tag)
        val weekStarFrame: ImageView = v.findViewById(R.id.week_star_kroom_frame)

        init {
            // The gradient is picked once per holder, so a card's color follows the holder, not
            // the room, and can change when a room is rebound into another holder.
            BackgroundBuilder.ShapeBuilder.setView(bgView).setBackground(
                gradientColors[random.nextInt(8)],
                GradientDrawable.Orientation.TOP_BOTTOM,
                0,
                ScreenUtil.dpToPxFloat(8f),
                0,
                0
            )
            // Dark-to-clear overlay running bottom to top over the cover, drawn with the same 8 dp
            // radius value as the background.
            BackgroundBuilder.ShapeBuilder.setView(maskView).setBackground(
                intArrayOf(0x990D0D0D.toInt(), 0x00111111),
                GradientDrawable.Orientation.BOTTOM_TOP,
                0,
                ScreenUtil.dpToPxFloat(8f),
                0,
                0
            )
            BackgroundBuilder.ShapeBuilder.setView(talkTagView)
                .setSolidColor(Color.parseColor("#FE41AE"), ScreenUtil.dpToPxFloat(3f))
            // Three-stop gradient whose corners are set separately through setCornerRadii, with
            // two 7 dp values and two zeros.
            val tagBackground = BackgroundBuilder.ShapeBuilder.setView(tagView)
            tagBackground.setBackground(
                intArrayOf(0xFFFF0060.toInt(), 0xFFFE19B0.toInt(), 0xFFFD32FF.toInt()),
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                0f,
                0,
                0
            )
            tagBackground.setCornerRadii(
                ScreenUtil.dpToPxFloat(7f),
                0f,
                0f,
                ScreenUtil.dpToPxFloat(7f)
            )
            // The week-star text size is set to 10 dip only when the app name is "wekara".
            if (TextUtils.equals(UrlConfig.appName, "wekara")) {
                weekStarTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            }
            // Default stroked mode-tag style; bindRoom may replace it with a solid color for
            // multi-mode radio rooms.
            BackgroundBuilder.ShapeBuilder.setView(modeTag)
                .setSolidStroke(
                    Color.parseColor("#80000000"),
                    ScreenUtil.dpToPxFloat(9f),
                    ScreenUtil.dpToPx(0.33f),
                    HSingApplication.getColorById(R.color.pure_white_40)
                )
        }

        fun startLiveAnim() {
            liveSvga.visibility = View.VISIBLE
            // The SVGA view is shown at once, but its asset loads after delay(100) in a
            // GlobalScope coroutine on the main thread; stopLiveAnim does not cancel this launch.
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                liveSvga.loadAssetSvga("playing.svga")
            }
        }

        fun stopLiveAnim() {
            liveSvga.visibility = View.GONE
            liveSvga.stopAnimation()
        }
    }

    /**
     * banners is the adapter's list, passed in explicitly; click indexes are checked against it.
     */
    inner class BannerHolder(v: View, val banners: ArrayList<Banner>) :
        RecyclerView.ViewHolder(v) {
        val bannerLayout: View = v.findViewById(R.id.new_ads_banner_layout)
        val viewPager: AutoScrollViewPager = v.findViewById(R.id.ads_viewpager)
        val indicator: CirclePageIndicator = v.findViewById(R.id.ads_viewpagerindicator)

        init {
            viewPager.setOnPageClickListener(object : AutoScrollViewPager.OnPageClickListener {
                override fun onPageClick(autoScrollViewPager: AutoScrollViewPager, index: Int) {
                    // An index beyond the banner list produces no navigation and no report.
                    if (banners.size > index) {
                        val banner = banners[index]
                        // When goToAppUrl returns false, the link opens in ActivityWebActivity
                        // with the banner, its name as title and its link as URL passed as extras.
                        if (!banner.goToAppUrl()) {
                            val intent = Intent(
                                HSingApplication.getContext(), ActivityWebActivity::class.java
                            )
                            intent.putExtra("extra_object", banner)
                            intent.putExtra("actionbar_title", banner.mName)
                            intent.putExtra(
                                "base_webview_url", banner.mLink
                            )
                            intent.putExtra(
                                "isNoShowBottomTool", true
                            )
                            ActivityLauncher.startActivity(
                                HSingApplication.getContext(), intent
                            )
                        }
                        // The report is sent whether the banner opened an in-app route or the web
                        // page.
                        val map = HashMap<String, String>()
                        map["homepage_banner_id"] = "" + banner.mId
                        val name: String = banner.mName
                        map["homepage_banner_name"] = name
                        if (category == 1) {
                            map["click_content"] = "LIVE K\u623f-\u70b9\u51fbbanner"
                        } else if (category == 2) {
                            map["click_content"] = "LIVE\u8bed\u804a-\u70b9\u51fbbanner"
                        } else if (category == R.id.ktv_recom) {
                            map["click_content"] = "LIVE\u63a8\u8350-\u70b9\u51fbbanner"
                        } else {
                            map["click_content"] = "LIVE\u5bb6\u65cf\u623f-\u70b9\u51fbbanner"
                        }
                        ReportUtil.trackAppClick(map)
                    }
                }
            })
            // Auto-scroll starts when the holder is created, before any bind.
            viewPager.startAutoScroll(5000)
        }
    }

    /**
     * Runs after the property initializers above, so rooms already exists when it is passed to
     * setItems.
     */
    init {
        popularityIcon = HSingApplication.getContext().resources.getDrawable(R.drawable.white_popularity)
        setItems(rooms)
        bannerAdapter = BannerPagerAdapter(banners, false)
        // The same default cover is used as placeholder, error and fallback, with a fixed 115 dp
        // square request size.
        val builder = ImageRequest.Builder()
        builder.fallbackRes(R.drawable.default_room_cover)
        builder.errorRes(R.drawable.default_room_cover)
        builder.placeholder(R.drawable.default_room_cover)
        builder.size(ScreenUtil.dpToPx(115f), ScreenUtil.dpToPx(115f))
        roomCoverOption = builder.build()
        popularityIcon.setBounds(
            0, 0, ScreenUtil.dpToPx(8f), ScreenUtil.dpToPx(10f)
        )
    }

    private fun bindRoom(holder: RecyclerView.ViewHolder, position: Int) {
        // Assumes getItemType routes only KRoom positions here.
        val room = getItem(position) as KRoom

        with(holder as HotRoomHolder) {
            // Reset before the branches because holders are reused: the talk tag is shown only for
            // live radio rooms, and the mode tag only when a branch turns it on.
            talkTagView.visibility = View.INVISIBLE
            modeTag.visibility = View.GONE

            // Locale.US keeps the number formatting fixed regardless of the device locale.
            listenCountView.text = String.format(
                Locale.US,
                HSingApplication.getStringById(R.string.online_num_d), room.users
            )
            // Stops any previous animation; the living branches restart it.
            stopLiveAnim()
            // A radio room takes its name from title while living and from rname otherwise, and
            // always uses pic_url as its cover.
            if (room.isRadio) {
                if (room.isLiving) {
                    startLiveAnim()
                    nameView.text = room.title
                    talkTagView.text = room.radio_tag
                    talkTagView.visibility = View.VISIBLE
                } else {
                    stopLiveAnim()
                    nameView.text = room.rname
                }
                // Mode-1 radio rooms get the multiple-mode label on a solid background, replacing
                // the stroked style set in the holder init.
                if (room.mode == 1) {
                    modeTag.visibility = View.VISIBLE
                    modeTag.text = ResourceHelper.getInstance().getString(R.string.mode_multiple)
                    BackgroundBuilder.ShapeBuilder.setView(modeTag)
                        .setSolidColor(Color.parseColor("#6062F5"), ScreenUtil.dpToPxFloat(3f))
                }
                ImageLoader.getInstance()
                    .showUrlWith(coverImage, room.pic_url, roomCoverOption)
            } else {
                // A K room shows the anchor's avatar while living and the room picture otherwise.
                nameView.text = room.rname
                if (room.isLiving) {
                    ImageLoader.getInstance()
                        .showUrlWith(coverImage, room.anchorAvatar, roomCoverOption)
                    startLiveAnim()
                } else {
                    ImageLoader.getInstance()
                        .showUrlWith(coverImage, room.pic_url, roomCoverOption)
                    stopLiveAnim()
                }


                // The hongbao icon takes priority when both gptag and raise are 1.
                if (room.gptag == 1) {
                    rightTopIcon.visibility = View.VISIBLE
                    rightTopIcon.setBackgroundResource(R.drawable.hongbao_icon)
                } else if (room.raise == 1) {
                    rightTopIcon.visibility = View.VISIBLE
                    rightTopIcon.setBackgroundResource(R.drawable.rocket_icon)
                } else {
                    rightTopIcon.visibility = View.GONE
                    rightTopIcon.background = null
                }
                if (room.playmode == 0) {
                    modeTag.visibility = View.GONE
                } else {
                    modeTag.visibility = View.VISIBLE
                    // The mode icon is resolved by name: playmode 3 looks up drawable
                    // "kroom_mode_3" and shows the arena PK string. getIdentifier returns 0 when
                    // no such drawable exists, which leaves the tag with text but no icon.
                    val modeResId = HSingApplication.getContext().resources
                        .getIdentifier("kroom_mode_" + room.playmode, "drawable", HSingApplication.getContext().packageName)
                    val drawable: Drawable? = if (modeResId != 0) {
                        HSingApplication.getContext().resources.getDrawable(modeResId)
                    } else null
                    // Bounds are set explicitly because setCompoundDrawablesRelative uses them.
                    drawable?.setBounds(
                        0,
                        0,
                        ScreenUtil.dpToPx(12f),
                        ScreenUtil.dpToPx(12f)
                    )
                    modeTag.setCompoundDrawablesRelative(drawable, null, null, null)
                    modeTag.compoundDrawablePadding = ScreenUtil.dpToPx(3f)
                    // Playmodes outside 1 to 7 hide the tag again, even though an icon may already
                    // have been set on it.
                    when (room.playmode) {
                        1 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.kroom_mode_1v1_pk)

                        2 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.kroom_mode_family_pk)

                        3 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.kroom_mode_arena_pk)

                        4 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.gift_challenge)

                        5 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.kroom_mode_talk_world)

                        6 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.kroom_mode_multi_ktv)

                        7 -> modeTag.text = ResourceHelper.getInstance()
                            .getString(R.string.kroom_mode_melee)

                        else -> modeTag.visibility = View.GONE
                    }
                }
            }

            // There are three tag cases: an empty tag hides it, types 1 to 3 show it (with the
            // popularity icon only for type 1), and other types hide it. The week-star background
            // switches to the second icon only when the tag is shown.
            if (TextUtils.isEmpty(room.tag)) {
                tagView.visibility = View.GONE
                tagView.text = ""
                weekStarTag.setBackgroundResource(R.drawable.week_star_kroom_tag_icon)
            } else if (room.tag_type == 1 || room.tag_type == 2 || room.tag_type == 3) {
                tagView.visibility = View.VISIBLE
                weekStarTag.setBackgroundResource(R.drawable.week_star_kroom_tag_icon2)
                if (room.tag_type == 1) {
                    tagView.setCompoundDrawablesRelative(popularityIcon, null, null, null)
                } else {
                    tagView.setCompoundDrawablesRelative(null, null, null, null)
                }
                tagView.text = room.tag
            } else {
                tagView.visibility = View.GONE
                tagView.text = ""
                weekStarTag.setBackgroundResource(R.drawable.week_star_kroom_tag_icon)
            }
            if (BuildFlavor.isHsing()) {
                weekStarTag.text = HSingApplication.getStringById(R.string.week_star_kroom)
            }
            // INVISIBLE rather than GONE keeps the week-star tag's space in the layout.
            weekStarTag.visibility = if (room.hasWeekStarTag()) View.VISIBLE else View.INVISIBLE
            if (TextUtils.isEmpty(room.frame_resource_url)) {
                // Cancels any pending Glide load on this reused view before the local resource is
                // set; otherwise a late remote frame could replace it.
                Glide.with(itemView.context).clear(weekStarFrame)
                weekStarFrame.setImageResource(R.drawable.week_star_kroom_frame_icon)
                weekStarFrame.visibility =
                    if (room.hasWeekStarTag()) View.VISIBLE else View.INVISIBLE
            } else {
                val url = room.frame_resource_url
                // A remote frame is shown even when the room has no week-star tag.
                weekStarFrame.visibility = View.VISIBLE
                Glide.with(itemView.context).load(url).into(weekStarFrame)
            }

            hotLayout.tag = position
            // The listener captures the room bound here. A tap posts an EventMessage with code
            // 6601 carrying the room as obj and in a bundle under "extra_kroom_info", then reports
            // the click with a label chosen from category.
            hotLayout.setOnClickListener { v: View? ->
                val bundle = Bundle()
                bundle.putSerializable("extra_kroom_info", room)
                val message = EventBus.EventMessage(6601)
                message.obj = room
                message.extra = bundle
                EventBus.getInstance().post(message)
                val map = HashMap<String, String>()
                if (category == 1) {
                    map["click_content"] = "LIVE K\u623f-\u70b9\u51fb\u8df3K\u623f"
                } else if (category == 2) {
                    map["click_content"] = "LIVE\u8bed\u804a-\u70b9\u51fb\u8df3K\u623f"
                } else if (category == R.id.ktv_recom) {
                    map["click_content"] = "LIVE\u63a8\u8350-\u70b9\u51fb\u8df3K\u623f"
                } else {
                    map["click_content"] = "LIVE\u5bb6\u65cf\u623f-\u70b9\u51fb\u8df3K\u623f"
                }
                ReportUtil.trackAppClick(map)
            }
        }
    }

    companion object {
        /**
         * View types must differ from each other and from the -101 code that getItemType returns
         * for unreadable positions.
         */
        private const val TYPE_EMPTY = 0
        private const val TYPE_RADIO_ROOM = 2
        private const val TYPE_KROOM = 1
        private const val TYPE_BANNER = 4
    }
}
