/*
 * Feeds a RecyclerView with a grid of recommended works, with an auto-scrolling banner spliced in
 * at position 6 and an empty spacer at position 7. getItemType picks each row's kind and
 * onCreateItemViewHolder builds the matching holder. onBindItem fills work rows after shifting
 * positions past the two extra slots, so that they index the item list. The last bound banner
 * holder is kept, so the host can start, stop or refresh its pager, and the attach and detach
 * callbacks pause and resume scrolling as the row enters and leaves the window. Tapping a work
 * opens a detail screen with every item's song id and the tapped item's index.
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.ActivityWebActivity
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.RecomModule
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.AutoScrollViewPager
import com.quavovo.hsing.views.CirclePageIndicator
import com.quavovo.hsing.views.NickLayout
import com.quavovo.hsing.views.RoundImageView1
import java.util.ArrayList

class RecomDataAdapter(items: ArrayList<SongFriendsCircleItem>, mBannerList: ArrayList<Banner>): LoadMoreAdapter<SongFriendsCircleItem>(), View.OnClickListener {

    /**
     * Set only by bindBanner; it stays null until a banner row has been bound, so the scroll and
     * refresh methods do nothing before then.
     */
    private var bannerHolder: BannerHolder? = null
    /**
     * Decides whether position 6 shows the banner: a null or empty list turns that slot into an
     * empty row.
     */
    private var bannerList: ArrayList<Banner>? = null
    /**
     * One pager adapter is created in init and shared by every banner bind, so rebinding reuses
     * the same pages.
     */
    private var bannerAdapter: BannerPagerAdapter? = null
    /**
     * Only read by onClick to name the module in the report label; while unset, the label contains
     * the text "null".
     */
    private var recomModule: RecomModule? = null

    /**
     * Shared image options for the cover or portrait of every work row, built once in init.
     */
    private val imageOption: ImageRequest

    init {
        bannerList = mBannerList
        bannerAdapter = BannerPagerAdapter(mBannerList, false, false)
        setItems(items)

        val builder = ImageRequest.Builder()
        // The same list background serves as fallback, error and placeholder image, so a cell
        // shows it while loading or when its URL fails.
        builder.fallbackRes(R.drawable.hsing_list_bg)
        builder.errorRes(R.drawable.hsing_list_bg)
        builder.placeholder(R.drawable.hsing_list_bg)
        // Rounds corners by 9dp and draws a 0.33dp outline in the background color.
        builder.radius(dpToPx(9))
        builder.cornerStyle(dpToPx(0.33), getColorRes(R.color.bg_color))

        // Every work image is requested as a 163dp square.
        builder.size(ScreenUtil.dpToPx(163f), ScreenUtil.dpToPx(163f))
        imageOption = builder.build()

    }

    /**
     * Holds one work cell's views; the avatar borders and the tag background are styled once here,
     * so binds only change content.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val portraitView: ImageView = view.findViewById(R.id.item_in_module_portrait)
        val mvCoverPlay: ImageView = view.findViewById(R.id.mv_cover_play)
        val nickLayout: NickLayout = view.findViewById(R.id.nick_layout)
        val songNameView: TextView = view.findViewById(R.id.item_in_module_songname)
        val itemTagView: TextView = view.findViewById(R.id.item_tag)
        val chorusTagView: TextView = view.findViewById(R.id.chorus_tag)
        val numView: TextView = view.findViewById(R.id.item_in_module_num2)
        val icon1View: RoundImageView1 = view.findViewById(R.id.item_in_module_ic1)
        val icon2View: RoundImageView1 = view.findViewById(R.id.item_in_module_ic2)

        init {
            icon1View.setType(0)
            icon2View.setType(0)
            icon1View.setBorder(0.33f, HSingApplication.getColorById(R.color.pure_white_30))
            icon2View.setBorder(0.33f, HSingApplication.getColorById(R.color.pure_white_30))

            val shapeBuilder = BackgroundBuilder.ShapeBuilder.setView(itemTagView)
            // Paints the tag with a left-to-right two-color gradient; the radii that follow make
            // the first and last corner 9dp and leave the other two square.
            shapeBuilder.setBackground(intArrayOf(0xffc348ff.toInt(), 0xff794aff.toInt()), GradientDrawable.Orientation.LEFT_RIGHT, 0, 0f, 0, 0)
            shapeBuilder.setCornerRadii2(ScreenUtil.dpToPxFloat(9f), 0f, 0f, ScreenUtil.dpToPxFloat(9f))
        }
    }

    /**
     * The list passed in is the adapter's bannerList, the same instance given to the pager
     * adapter, so a click index refers to the page shown.
     */
    class BannerHolder(v: View, bannerList: ArrayList<Banner>): RecyclerView.ViewHolder(v) {
        val rootView: View = v.findViewById(R.id.new_ads_banner_layout)
        val viewPager: AutoScrollViewPager = v.findViewById(R.id.ads_viewpager)
        val pageIndicator: CirclePageIndicator = v.findViewById(R.id.ads_viewpagerindicator)
        val bannerList : ArrayList<Banner>
        init {
            this.bannerList = bannerList

            viewPager.setOnPageClickListener(object : AutoScrollViewPager.OnPageClickListener {
                override fun onPageClick(pager: AutoScrollViewPager, pos: Int) {
                    // The size check guards against a page index past the list, e.g. pos 3 when
                    // only banners 0 to 2 exist.
                    if (bannerList != null && bannerList.size > pos) {
                            val banner = bannerList[pos]
                            // Only when goToAppUrl returns false does the banner open in the web
                            // activity, which receives the banner itself, its name as title and
                            // its link as URL.
                            if (!banner.goToAppUrl()) {
                                val intent = Intent(HSingApplication.getInstance(), ActivityWebActivity::class.java)
                                intent.putExtra("extra_object", banner)
                                intent.putExtra("actionbar_title", banner.mName)
                                intent.putExtra("base_webview_url", banner.mLink)
                                ActivityLauncher.startActivity(HSingApplication.getInstance(), intent)
                            }
                    }
                }
            })

            // Scrolling starts at creation with a 5000 ms interval; bindBanner and the attach
            // callback start it again with the same interval.
            viewPager.startAutoScroll(5000)
        }

    }


    /**
     * banner 位置固定在第6位（无banner时为空项），第7位为空项
     */
    override fun getItemType(position: Int): Int {
        // Example: with 10 items and a non-empty bannerList, positions 0–5 are works, 6 the
        // banner, 7 an empty cell and 8 onward works again; with no banners, 6 and 7 are both
        // empty cells.
        return when (position) {
            6->{
                if(bannerList.isNullOrEmpty()){
                    -103
                }else 1
            }
            7->-103
            else ->-101
        }
    }
    /**
     * -101 inflates a work cell and 1 the banner layout with 9dp bottom padding; every other type,
     * including -103, gets a bare View as an empty holder.
     */
    override fun onCreateItemViewHolder(group: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            -101 -> {
                val view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.item_recom_data, group, false)
                ViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.include_home_ads, group, false)
                view.setPaddingRelative(0,0,0, ScreenUtil.dpToPx(9f))
                // bannerList is non-null here, since type 1 is only returned when the list is
                // non-empty.
                BannerHolder(view, bannerList!!)
            }
            else -> {
                val view = View(HSingApplication.getInstance())
                EmptyHolder(view)
            }
        }
    }

    /**
     * 作品数不少于6个时，第6、7位为额外项
     */
    override fun getExtraCount(): Int {
        // onBindItem subtracts this from positions above 7 to reach the item index; with fewer
        // than 6 items it is 0 and no shift happens.
        return if(items.size>=6) 2 else 0
    }

    /**
     * banner 滑动控制
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Resumes the 5000 ms scroll when the banner row comes back into view; this pairs with the
        // stop on detach, so the pager doesn't keep advancing off screen.
        if (holder.itemViewType == 1) {
            val holder = holder as BannerHolder
            if (holder.viewPager != null) {
                holder.viewPager.startAutoScroll(5000)
            }
        }
    }

    /**
     * Stops the banner pager when its row leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == 1) {
            val holder = holder as BannerHolder
            if (holder.viewPager != null) {
                holder.viewPager.stopAutoScroll()
            }
        }
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, index: Int) {
        var index = index
        // Only -101 and 1 are bound; empty cells (-103) carry no data.
        when(getItemType(index)){
            -101 -> {
                val holder = holder as ViewHolder
                if (index > 7) {
                    // Example: with extraCount 2, position 8 binds item 6 and position 9 binds
                    // item 7, while positions 0–5 map to items 0–5 unchanged.
                    index -= extraCount
                }
                val item = getItem(index)
                holder.nickLayout.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip)

                val nickTextView = holder.nickLayout.getNickTextView()
                // Caps the nickname at 5 ems and forces 14dp black text after the nick layout has
                // set its own text.
                nickTextView.setMaxEms(5)
                nickTextView.setTextColor(HSingApplication.getColorById(R.color.font_black))
                nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

                holder.nickLayout.setIdentity(item.mUserInfo.mTagImg)
                holder.songNameView.visibility = View.VISIBLE
                holder.songNameView.text = item.mSong.songName
                holder.numView.text = item.mListenCount.toString()
                // The chorus tag, second avatar and play icon are reset before the mode checks,
                // because a recycled holder may still show a previous item's state.
                holder.chorusTagView.visibility = View.GONE
                // Clears the old cover so a recycled cell doesn't show the previous image while
                // the new one loads.
                holder.portraitView.setImageBitmap(null)
                ImageLoader.getInstance().showUrlWith(holder!!.icon1View, item!!.mUserInfo.getSmallHeadImg(), ImageDefaults.loginOptions)
                holder!!.icon2View.visibility = View.GONE
                holder.mvCoverPlay.visibility = View.GONE
                // mMode 1 is a chorus: the partner's avatar is shown, and mPartnerUserInfo must be
                // non-null or the !! throws; mType 1 then picks the MV cover and MV-chorus tag
                // over the singer's head image.
                if (item.mMode == 1) {
                    holder.icon2View.setVisibility(View.VISIBLE)
                    ImageLoader.getInstance().showUrlWith(holder.icon2View, item.mPartnerUserInfo!!.getSmallHeadImg(), ImageDefaults.loginOptions)
                    holder.chorusTagView.setVisibility(View.VISIBLE)
                    if (item.mType == 1) {
                        holder.chorusTagView.setBackgroundResource(R.drawable.tag_chorus_mv2)
                        holder.chorusTagView.setText(R.string.mv_chorus)
                        ImageLoader.getInstance().showUrlWith(holder.portraitView, item.mMVCover, imageOption)
                    } else {
                        holder.chorusTagView.setBackgroundResource(R.drawable.tag_chorus2)
                        holder.chorusTagView.setText(R.string.chorus)
                        ImageLoader.getInstance().showUrlWith(holder.portraitView, item.mUserInfo.middleHeadImg, imageOption)
                    }
                } else if (item.mType == 1) {
                    holder.chorusTagView.visibility = View.VISIBLE
                    holder.chorusTagView.setBackgroundResource(R.drawable.shape_tag_mv)
                    holder.chorusTagView.setText(R.string.mv)
                    ImageLoader.getInstance().showUrlWith(holder.portraitView, item.mMVCover, imageOption)
                    holder.mvCoverPlay.setVisibility(View.VISIBLE)
                } else {
                    ImageLoader.getInstance().showUrlWith(holder.portraitView, item.mUserInfo.middleHeadImg, imageOption)
                    holder.mvCoverPlay.setVisibility(View.GONE)
                }

                // When present, the song tag is shown with a maximum width of 92dp; it is hidden
                // when null or empty.
                if (!TextUtils.isEmpty(item.mSongTag)) {
                    holder.itemTagView.setVisibility(View.VISIBLE)
                    holder.itemTagView.setText(item.mSongTag)
                    holder.itemTagView.setMaxWidth(ScreenUtil.dpToPx(92f))
                } else {
                    holder.itemTagView.setVisibility(View.GONE)
                }

                // The tag stores the item index after the shift, which onClick passes on as the
                // position into the id list.
                holder.itemView.setTag(index)
                holder.itemView.setOnClickListener(this)
            }
            1->{
                // bannerAdapter is assigned in init, so the !! holds here.
                bindBanner(holder,bannerAdapter!!)
            }
        }

    }

    private fun bindBanner(holder: RecyclerView.ViewHolder, adapter: BannerPagerAdapter) {
        val holder = holder as BannerHolder
        // Caching the holder lets startBannerScroll, stopBannerScroll and refreshBanner reach the
        // pager; only the most recently bound banner row is kept.
        bannerHolder = holder

        holder.rootView.setVisibility(View.VISIBLE)
        holder.viewPager.setAdapter(adapter)
        holder.pageIndicator.setViewPager(holder.viewPager)
        holder.pageIndicator.requestLayout()
        // With more than one page, each bind resets the pager to the first page without animation.
        if (adapter.count > 1) {
            holder!!.viewPager.setCurrentItem(0, false)
        }
        holder.viewPager.startAutoScroll(5000)
    }


    /**
     * Sets the module whose name goes into onClick's report label.
     */
    fun setRecomModule(recomModule: RecomModule?) {
        this.recomModule = recomModule
    }

    /**
     * 开始自动滚动
     */
    fun startBannerScroll() {
        if (bannerHolder != null && bannerHolder!!.viewPager != null) {
            // Calls startAutoScroll without an interval, unlike the 5000 ms passed elsewhere in
            // this adapter.
            bannerHolder!!.viewPager.startAutoScroll()
        }
    }

    /**
     * 停止自动滚动
     */
    fun stopBannerScroll() {
        if (bannerHolder != null && bannerHolder!!.viewPager != null) {
            bannerHolder!!.viewPager.stopAutoScroll()
        }
    }

    override fun onClick(v: View) {
        ReportUtil.setViewClickContent(v, "首页发现-" + recomModule?.getModuleName() + "-点作品跳详情")

        // ids follows the order of items, so the tapped index lines up with that work's song id in
        // the list.
        val ids = ArrayList<Int>()
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            ids.add(item.mSong.songId)
        }
        val intent = Intent(HSingApplication.getInstance(), FriendsSongActivity::class.java)
        intent.putExtra("extra_ids", ids)
        // v.tag is the Int set in onBindItem; only work cells register this listener.
        intent.putExtra("extra_position", v.tag as Int)
        ActivityLauncher.startActivity(HSingApplication.getInstance(), intent)
    }

    /**
     * 刷新banner状态
     */
    fun refreshBanner(){
        // Does nothing until a banner row has been bound, or when the pager has no wrapper
        // adapter.
        if(bannerHolder?.viewPager?.wrapperAdapter!=null){
            bannerHolder?.viewPager?.wrapperAdapter?.notifyDataSetChanged()
        }
    }


}
