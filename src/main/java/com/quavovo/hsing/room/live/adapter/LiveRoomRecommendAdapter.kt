/*
 * Shows recommended live rooms in a load-more list, with one optional banner row placed among the
 * rooms. rebuildItems builds a mixed item list of LiveRoomAnchorInfo entries plus the whole banner
 * list as a single entry. getItemType and onBindItem then map each adapter position back to a room
 * index. The banner pager adapter is created on the first banner bind and reused after that, and
 * the most recently bound banner holder is exposed through getTopBannerHolder. Clicks on a room go
 * to the registered OnAnchorClickListener, and clicks on a banner page open the banner target.
 */
package com.quavovo.hsing.room.live.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.ActivityWebActivity
import com.quavovo.hsing.adapter.BannerPagerAdapter
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.AutoScrollViewPager
import com.quavovo.hsing.views.CirclePageIndicator
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.RoundImageView1

class LiveRoomRecommendAdapter(
    private val context: Context?,
    rooms: List<LiveRoomAnchorInfo>,
    private val banners: ArrayList<Banner>?
) : LoadMoreAdapter<Any>() {
    /**
     * Kept separately from items so that room rows can be read by index without the banner entry,
     * and replaced through setRooms.
     */
    private var rooms: List<LiveRoomAnchorInfo>? = rooms
    private var listener: OnAnchorClickListener? = null
    /**
     * Stays null until the first banner bind, then is reused for every later banner bind.
     */
    private var bannerAdapter: BannerPagerAdapter? = null

    /**
     * Holds the holder that most recently bound the banner row, so callers can reach its pager.
     */
    private var topBannerHolder: TopBannerHolder? = null

    interface OnAnchorClickListener {
        fun onAnchorClick(anchorInfo: LiveRoomAnchorInfo?)
    }

    companion object {
        private const val TYPE_BANNER = 0
        private const val TYPE_ITEM = 1

        /**
         * Index in items where the banner list is inserted, counted after the room entries before
         * it.
         */
        private const val BANNER_INSERT_POSITION = 4

        /**
         * Lets callers outside the adapter find the banner row without reading the private
         * constant.
         */
        fun getBannerInsertPosition() = BANNER_INSERT_POSITION

        fun getBannerViewType() = TYPE_BANNER
    }

    init {
        rebuildItems()
    }

    fun getListener(): OnAnchorClickListener? {
        return this.listener
    }

    fun getTopBannerHolder(): TopBannerHolder? {
        return this.topBannerHolder
    }

    fun setListener(listener: OnAnchorClickListener?) {
        this.listener = listener
    }

    fun setRooms(rooms: List<LiveRoomAnchorInfo>?) {
        this.rooms = rooms
        rebuildItems()
    }

    /**
     * Rebuilds items from the current rooms, so setRooms and the constructor both go through here.
     * The banner goes in only if banners is non-empty and there are at least four rooms. With 6
     * rooms, items has 7 entries: rooms 0 to 3, then the banner, then rooms 4 and 5. With exactly
     * 4 rooms, the banner lands at the end. With 3 rooms, no banner is added.
     */
    fun rebuildItems() {
        items = ArrayList<Any>()
        if (!rooms.isNullOrEmpty()) {
            for (index in rooms!!.indices) {
                items.add(rooms!![index])
            }
        }
        banners?.let {
            if (it.isNotEmpty() && (rooms?.size ?: 0) >= BANNER_INSERT_POSITION) {
                items.add(BANNER_INSERT_POSITION, it)
            }
        }
    }

    /**
     * Checks only the position and whether banners is non-empty. It depends on rebuildItems having
     * added the banner at that same index, so position 4 exists only when there are at least four
     * rooms.
     */
    override fun getItemType(position: Int): Int {
        if (position == BANNER_INSERT_POSITION && (banners?.size ?: 0) > 0) {
            return TYPE_BANNER
        }
        return TYPE_ITEM
    }

    override fun onCreateItemViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_BANNER) {
            // Both the padding and the required non-null banners apply only to the banner view
            // type, which getItemType returns only when banners is non-empty.
            return TopBannerHolder(LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.include_home_ads, group, false).apply {
                setPaddingRelative(0, ScreenUtil.dpToPx(6f), 0, ScreenUtil.dpToPx(6f))
            }, banners!!)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_live_room_recommend, group, false)
            return LiveRoomSearchHolder(view)
        }
    }

    private fun bindTopBanner(holder: RecyclerView.ViewHolder, bannerAdapter: BannerPagerAdapter) {
        val bannerHolder = holder as TopBannerHolder
        bannerHolder.bannerLayout.visibility = View.VISIBLE
        bannerHolder.viewPager.adapter = bannerAdapter
        bannerHolder.pageIndicator.setViewPager(bannerHolder.viewPager)
        bannerHolder.pageIndicator.requestLayout()
        // Returns to the first page only when there is more than one page, so a pager that is
        // rebound does not stay on a stale page.
        if (bannerAdapter.count > 1) {
            bannerHolder.viewPager.setCurrentItem(0, false)
        }
        // Auto scrolling starts on each bind, as it also does in the holder's init.
        bannerHolder.viewPager.startAutoScroll(5000)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemType(position) == TYPE_BANNER) {
            // Reuses the existing banner adapter if there is one. Otherwise it creates the adapter
            // once from banners, so repeated binds share the same page data.
            bannerAdapter?.let {
                bindTopBanner(holder, it)
                topBannerHolder = holder as TopBannerHolder
            } ?: let {
                this.bannerAdapter = BannerPagerAdapter(banners, false)
                this.bannerAdapter?.also {
                    bindTopBanner(holder, it)
                    topBannerHolder = holder as TopBannerHolder
                }
            }
            return
        }

        // rows after the banner are shifted by one
        val finalPosition = if (!banners.isNullOrEmpty() && position > BANNER_INSERT_POSITION) {
            position - 1
        } else {
            position
        }
        val data = rooms?.get(finalPosition)
        val holderImpl = holder as LiveRoomSearchHolder
        val info = data?.anchor_info
        Glide.with(context!!).asBitmap().load(info?.cover).placeholder(R.drawable.ic_placeholder_live_room).error(R.drawable.ic_placeholder_live_room).into(holderImpl.coverImage!!)
        // Draws a bottom-to-top gradient from translucent black to transparent over the cover, and
        // rounds two corners by 9dp.
        BackgroundBuilder.factory.create(holderImpl.maskView!!).apply {
            setBackground(intArrayOf(Color.parseColor("#59000000"), Color.parseColor("#00000000")), GradientDrawable.Orientation.BOTTOM_TOP, 0, 0f, 0, 0)
            setCornerRadii2(0f, 0f, ScreenUtil.dpToPx(9f).toFloat(), ScreenUtil.dpToPx(9f).toFloat())
        }
        holderImpl.numText?.text = info?.live_onlines.toString()
        holderImpl.descText?.text = info?.live_title
        // The click handler captures the room that was bound at this moment and passes it to the
        // listener before the click is tracked.
        holderImpl.itemView.setOnClickListener {
            listener?.onAnchorClick(data)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The tag row appears only while the room's is_live value is 1. Otherwise it is hidden, so
        // a recycled row does not keep a previous room's tag.
        if (info?.is_live == 1) {
            holderImpl.tagLayout?.visibility = View.VISIBLE
            holderImpl.tagText?.text = info.tag_title
            Glide.with(context!!).load(info.tag_img).into(holderImpl.tagImage!!)
        } else {
            holderImpl.tagLayout?.visibility = View.GONE
        }

        //标签逻辑 优先级 gptag_anchor > gptag > show_bean_tag
        if (info?.gptag_anchor == 1) {
            holderImpl.redPacketTagView?.visibility = View.VISIBLE
            holderImpl.redPacketTagView?.setImageResource(R.drawable.anchor_hongbao_icon)
        } else if (info?.gptag == 1) {
            holderImpl.redPacketTagView?.visibility = View.VISIBLE
            holderImpl.redPacketTagView?.setImageResource(R.drawable.live_hongbao_icon)
        } else if (info?.show_bean_tag == 1) {
            holderImpl.redPacketTagView?.visibility = View.VISIBLE
            holderImpl.redPacketTagView?.setImageResource(R.drawable.ic_bean_live_room)
        } else {
            // Clears the drawable as well as hiding the view, so a recycled row keeps no earlier
            // icon.
            holderImpl.redPacketTagView?.visibility = View.GONE
            holderImpl.redPacketTagView?.setImageDrawable(null)
        }
        holderImpl.uprankTagView?.visibility = if (info?.raise == 1) View.VISIBLE else View.GONE
    }

    /**
     * Every view lookup is nullable, and onBindItem uses safe calls on each one except coverImage
     * and maskView.
     */
    class LiveRoomSearchHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val coverImage: RoundImageView1? = convertView.findViewById(R.id.iv_live_room_cover)
        val descText: HSingTextXView? = convertView.findViewById(R.id.tv_live_room_desc)
        val numText: HSingTextXView? = convertView.findViewById(R.id.tv_live_room_num)
        val maskView: View? = convertView.findViewById(R.id.mask_live_room)
        val tagLayout: View? = convertView.findViewById(R.id.clTag)
        val tagImage: ImageView? = convertView.findViewById(R.id.ivTag)
        val tagText: HSingTextXView? = convertView.findViewById(R.id.tvTag)
        val redPacketTagView: ImageView? = convertView.findViewById(R.id.room_red_packet_tag_iv)
        val uprankTagView: ImageView? = convertView.findViewById(R.id.room_uprank_tag_iv)
    }

    /**
     * Inner class so that it can be created and stored by the adapter. Its click handling relies
     * only on the bannerList passed in.
     */
    inner class TopBannerHolder(v: View, val bannerList: ArrayList<Banner>) : RecyclerView.ViewHolder(v) {
        val bannerLayout: View = v.findViewById(R.id.new_ads_banner_layout)
        val viewPager: AutoScrollViewPager = v.findViewById(R.id.ads_viewpager)
        val pageIndicator: CirclePageIndicator = v.findViewById(R.id.ads_viewpagerindicator)

        init {
            viewPager.setOnPageClickListener { _, position ->
                if (bannerList.size > position) {
                    bannerList[position].also { banner ->
                        if (!banner.goToAppUrl()) {
                            val intent = Intent(HSingApplication.getInstance(), ActivityWebActivity::class.java)
                            intent.putExtra("extra_object", banner)
                            intent.putExtra("actionbar_title", banner.mName)
                            intent.putExtra("base_webview_url", banner.mLink)
                            intent.putExtra("isNoShowBottomTool", true)
                            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent)
                        }
                    }
                }
            }
            viewPager.startAutoScroll(5000)
        }
    }
}
