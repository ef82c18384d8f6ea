/*
 * Shows a horizontal strip of recommended rooms, each drawn as a LIVE or KTV card, with a "more"
 * link that opens a web page. The host calls setData, which copies the rooms into mKRoomList.
 * KRoomAdapter was given that same list when it was built, so clearing and refilling the list and
 * then notifying the adapter is how new data reaches the RecyclerView. KRoomHolder binds one room
 * per card and starts an async cover load, and PortraitLoadListener checks the view tag before it
 * draws the result. Tapping a card either enters a live room by anchor or posts an event carrying
 * the KTV room, and the first KTV tap can be sent to a guide room instead.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.control.LiveRoomEntry
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.AppPrefs
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.BuildFlavor
import com.quavovo.hsing.utils.GuideManager
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback
import com.quavovo.hsing.views.marquee.MarqueeHSingTextView

class RecomKRommLayout(context: Context, attr: AttributeSet?) : ConstraintLayout(context, attr), View.OnClickListener {
    /**
     * Handed to mAdapter when the adapter is built; setData changes this list in place and then
     * notifies the adapter.
     */
    private val mKRoomList = ArrayList<KRoom>()
    private val mAdapter = KRoomAdapter(mKRoomList)
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Kept as a field so setData can scroll it back to the first item.
     */
    private val mLayoutManager = LinearLayoutManager(HSingApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false)
    /**
     * Stays empty until setData receives a non-empty link, and a later empty link keeps the
     * previous value; onClick opens whatever it holds.
     */
    private var mMoreUrl: String = ""
    /**
     * Only the "more" label is wired to this listener; it opens BaseWebViewActivity with mMoreUrl
     * under the "base_webview_url" extra.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.live_recom_more_tv) {
            val intent = Intent(HSingApplication.getAppContext(), BaseWebViewActivity::class.java)
            intent.putExtra("base_webview_url", mMoreUrl)
            ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
        }
    }

    /**
     * All child lookups happen here because they need the inflated XML, so this must run before
     * setData touches the lateinit mRecyclerView. The strip starts hidden until setData supplies
     * rooms.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val titleTv = findViewById<TextView>(R.id.live_recom_tv)
        titleTv.text = HSingApplication.getResString(R.string.recomkroom)
        val moreTv = findViewById<TextView>(R.id.live_recom_more_tv)
        moreTv.text = HSingApplication.getResString(R.string.more_recom)
        moreTv.setOnClickListener(this)
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.visibility = View.GONE
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = mAdapter
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addItemDecoration(KRoomItemDecoration())
    }

    /**
     * A null room list leaves everything as it is, and a null moreData also leaves the list
     * untouched. Otherwise the rooms replace the current ones, and a non-empty moreData also
     * becomes the target of the "more" link.
     */
    fun setData(kroom: ArrayList<KRoom>?, moreData: String?) {
        if (kroom == null) {
            return
        }
        moreData?.let {
            if (moreData.isNotEmpty()) {
                mMoreUrl = moreData
            }
            mKRoomList.clear()
            mKRoomList.addAll(kroom)
            mAdapter.notifyDataSetChanged()
            // For right-to-left languages the strip is moved back to its first item 300 ms after
            // the refresh.
            if (UrlConfig.isRtlLanguage()) {
                postDelayed( {
                    mLayoutManager.scrollToPosition(0)
                },300)
            }
            // An empty list hides the strip, so no blank row is shown.
            if (!mKRoomList.isNullOrEmpty()) {
                mRecyclerView.visibility = View.VISIBLE
            } else {
                mRecyclerView.visibility = View.GONE
            }

        }
    }

    /**
     * Puts an 8 dp gap after every card, the last one included.
     */
    class KRoomItemDecoration: RtlAwareItemDecoration() {
        override fun computeItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.right = ScreenUtil.dpToPx(8f)
        }

    }

    /**
     * Wraps the same list the layout fills, with paging turned off and marked finished, so the
     * adapter only shows the rooms it is given.
     */
    class KRoomAdapter(list: ArrayList<KRoom>) : LoadMoreAdapter<KRoom>() {
        init {
            setItems(list)
            setLoadMoreEnabled(false)
            setNoMore(true)
        }

        /**
         * Every row reports the same type, so onCreateItemViewHolder always builds a KRoomHolder.
         */
        override fun getItemType(position: Int): Int {
            return -101
        }

        override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
            val kroom = getItem(position)
            (holder as KRoomHolder).bind(kroom)
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.item_recom_kroom, null)
            return KRoomHolder(itemView)
        }
    }

    /**
     * Looks up one card's views once. bind fills them for whichever room the recycled holder now
     * shows and stores that room in the root view's tag for onClick.
     */
    class KRoomHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private val rootView = v
        private val portraitIv = v.findViewById<RoundImageView1>(R.id.item_in_module_portrait)
        private val numTv = v.findViewById<TextView>(R.id.item_in_module_num)
        private val tvRoomType = v.findViewById<HSingTextXView>(R.id.tv_room_type)
        private val llRoomType = v.findViewById<LinearLayout>(R.id.ll_room_type)
        private val mWeekStarIv = v.findViewById<TextView>(R.id.week_star_iv)
        private val nickTv = v.findViewById<TextView>(R.id.nick_layout)
        private val tagTv = v.findViewById<MarqueeHSingTextView>(R.id.tag_tv)

        /**
         * Fixed 104 by 81 dp request size, used for every cover and avatar load in this holder.
         */
        private val imageOption = ImageRequest.Builder().size(ScreenUtil.dpToPx(104f), ScreenUtil.dpToPx(81f)).build()

        /**
         * Setup that does not depend on the room: the mask gets a top-to-bottom gradient with two
         * corners rounded 8 dp, and flavour and app-name checks set the week-star label's text and
         * size once.
         */
        init {
            val view = v.findViewById<View>(R.id.mask_view)
            BackgroundBuilder.create(view).apply {
                setBackground(intArrayOf(0x111111, 0xFF0D0D0D.toInt()), GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0)
                setCornerRadii2(0f, 0f, ScreenUtil.dpToPxFloat(8f), ScreenUtil.dpToPxFloat(8f))
            }
            if (BuildFlavor.isHsing()) {
                mWeekStarIv.text = HSingApplication.getResString(R.string.week_star_kroom)
            }

            if(TextUtils.equals(UrlConfig.appName, "wekara")) {
                mWeekStarIv.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f
                )
            }
        }

        /**
         * Because holders are recycled, each branch resets the views it touches: the image is
         * cleared before a new load starts, and the tag strip and week-star label are shown or
         * hidden every time.
         */
        fun bind(kRoom: KRoom) {
            rootView.tag = kRoom
            rootView.setOnClickListener(this)
            // Rooms flagged as new live show a LIVE badge, the title and the cover; all others
            // show a KTV badge, the room name and an optional activity tag.
            if(kRoom.getNew_live_flag()){
                BackgroundBuilder.create(llRoomType)
                    .setSolidColor(HSingApplication.getResColor(R.color.recommed_live), ScreenUtil.dpToPxFloat(1f))
                tvRoomType.text = "LIVE"
                tagTv.visibility = View.GONE
                nickTv.text = kRoom.title
                numTv.text = kRoom.users.toString()
                // The tag records which URL this holder expects, so PortraitLoadListener can drop
                // a late result for a room the holder no longer shows.
                portraitIv.tag = kRoom.cover
                portraitIv.setImageBitmap(null)
                ImageLoader.getInstance().loadUrlWith(kRoom.cover, imageOption, PortraitLoadListener(portraitIv))
            } else {
                BackgroundBuilder.create(llRoomType)
                    .setSolidColor(HSingApplication.getResColor(R.color.recommed_ktv), ScreenUtil.dpToPxFloat(1f))
                tvRoomType.text = "KTV"
                nickTv.text = kRoom.rname
                // The tag strip appears only when activityInfo exists and has mHasTag. Status 0
                // shows the formatted start time on a two-colour gradient, and any other status
                // shows the room's tag text on a three-colour gradient; both have two corners
                // rounded 8 dp.
                if ((kRoom.activityInfo != null) && kRoom.activityInfo.mHasTag) {
                    tagTv.visibility = View.VISIBLE
                    if (kRoom.activityInfo.mStatus == 0) {
                        tagTv.text = TimeFormatUtil.formatDateWithTomorrow(kRoom.activityInfo.mStartTime)
                        BackgroundBuilder.create(tagTv).apply {
                            setBackground(
                                intArrayOf(
                                    0xFF7250FF.toInt(),
                                    0xFF2DB7FF.toInt()
                                ), GradientDrawable.Orientation.LEFT_RIGHT, 0, 0f, 0, 0
                            )
                            setCornerRadii2(
                                ScreenUtil.dpToPxFloat(8f),
                                0f,
                                0f,
                                ScreenUtil.dpToPxFloat(8f)
                            )
                        }
                    } else {
                        tagTv.text = kRoom.getTag()
                        BackgroundBuilder.create(tagTv).apply {
                            setBackground(
                                intArrayOf(
                                    0xFFFF0060.toInt(),
                                    0xFFFE19B0.toInt(),
                                    0xFFFD32FF.toInt()
                                ), GradientDrawable.Orientation.LEFT_RIGHT, 0, 0f, 0, 0
                            )
                            setCornerRadii2(
                                ScreenUtil.dpToPxFloat(8f),
                                0f,
                                0f,
                                ScreenUtil.dpToPxFloat(8f)
                            )
                        }
                    }
                } else {
                    tagTv.visibility = View.GONE
                }

                numTv.text = kRoom.users.toString()
                portraitIv.setImageBitmap(null)
                // A KTV room flagged as living shows the anchor's avatar instead of the room
                // picture.
                if(kRoom.isLiving){
                    portraitIv.tag = kRoom.anchorAvatar
                    ImageLoader.getInstance().loadUrlWith(kRoom.anchorAvatar, imageOption, PortraitLoadListener(portraitIv))
                }else{
                    portraitIv.tag = kRoom.getPic_url()
                    ImageLoader.getInstance().loadUrlWith(kRoom.pic_url, imageOption, PortraitLoadListener(portraitIv))
                }
            }

            // Four covers fit across the screen: on a 1080 px wide screen where 52 dp is 156 px,
            // each cover is (1080 - 156) / 4 = 231 px wide.
            val params = portraitIv.layoutParams as ConstraintLayout.LayoutParams
            params.width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(52f)) / 4
            portraitIv.layoutParams = params

            if(kRoom.hasWeekStarTag()){
                mWeekStarIv.visibility = View.VISIBLE
            }else{
                mWeekStarIv.visibility = View.GONE
            }
        }

        /**
         * Reads the room back from the root tag set in bind. A new live room is entered through
         * LiveRoomEntry, with the room id used as the anchor uid. A KTV room is posted as event
         * 6601, carrying the room and a Bundle that holds it as extra_kroom_info.
         */
        override fun onClick(v: View?) {
            ReportUtil.setViewClickContent(v, "首页发现-点击live进入房间")
            var kroom = rootView.tag as KRoom
            if(kroom.getNew_live_flag()){
                val userInfo = UserInfo()
                userInfo.uid = kroom.rid
                LiveRoomEntry.getInstance().enterRoomByAnchor(userInfo, 7)
            }else{
                val extras = Bundle()
                // First KTV entry opens the guide room instead of the clicked one
                if(AppPrefs.getInstance().getBoolean("key_guide_ktv", false)) {
                    // The flag is cleared first, so only one tap is redirected. That tap also sets
                    // the guide gift counter to 10 and marks the bundle with extra_kroom_guide.
                    AppPrefs.getInstance().putBoolean("key_guide_ktv", false)
                    kroom = GuideManager.getInstance().createGuideRoom()
                    extras.putBoolean("extra_kroom_guide", true)
                    GuideManager.getInstance().setGiftCounter(10)
                    ReportUtil.setViewClickContent(v, "首次点击live推荐-进入虚拟K房")
                }
                extras.putSerializable("extra_kroom_info", kroom)
                val eventMsg = EventBus.EventMessage(6601)
                eventMsg.room = kroom
                eventMsg.extra = extras
                EventBus.getInstance().post(eventMsg)
            }

        }

        /**
         * Shows the default cover while loading, and draws the bitmap only if the view's tag still
         * equals the loaded URL, so a recycled card does not show another room's image.
         */
        class PortraitLoadListener(private val portraitIv: RoundImageView1) : SimpleUrlCallback() {
            override fun onStart(url: String?) {
                super.onStart(url)
                portraitIv.setImageResource(R.drawable.default_room_cover_playing)
            }

            override fun onSuccess(bitmap: Bitmap, url: String?) {
                if (portraitIv.tag == url) {
                    super.onSuccess(bitmap, url)
                    portraitIv.setImageBitmap(bitmap)
                }
            }
        }
    }
}
