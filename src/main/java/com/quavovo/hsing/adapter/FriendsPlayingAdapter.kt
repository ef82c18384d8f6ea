/*
 * Shows one RecyclerView list that mixes friends' playing cards with recommended live-room cards,
 * with a divider row between the two groups when both are non-empty. setData flattens the two
 * lists into the base adapter's single item list, with a placeholder at the divider, and turns
 * load-more off. getItemType derives each row's type only from its position against
 * friendsPlayingItems.size, so that list and the flat list must stay in step. Playing cards post a
 * bus event with their room id when clicked, and live-room cards enter their room directly while
 * their avatar loops a pulse animation.
 */
package com.quavovo.hsing.adapter

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.FriendsPlayingItem
import com.quavovo.hsing.model.LiveRoomRecommendItem
import com.quavovo.hsing.room.live.control.LiveRoomEntry
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.RoundImageView1

/**
 * The constructor sends its lists through setData, so the initial contents follow the same layout
 * path as later refreshes.
 */
class FriendsPlayingAdapter(playingItems: ArrayList<FriendsPlayingItem>,
                            liveRoomItems: ArrayList<LiveRoomRecommendItem>)
    : LoadMoreAdapter<Any>() {

    /**
     * Kept apart from the base list because getItemType needs this size to find where the divider
     * and live-room rows begin.
     */
    private var friendsPlayingItems: List<FriendsPlayingItem> = ArrayList()
    private var liveRoomItems: List<LiveRoomRecommendItem> = ArrayList()

    init {
        setData(playingItems, liveRoomItems)
    }

    /**
     * Dispatches on the runtime class of the item. The divider placeholder is a bare Any and
     * matches neither branch, so the divider row is never bound. If a holder cast fails, the
     * exception is printed and that row is left unbound.
     */
    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        try {
            val item = getItem(position)
            if (item is FriendsPlayingItem) {
                val playingHolder = holder as FriendsPlayingViewHolder
                playingHolder.bind(getItem(position) as FriendsPlayingItem)
            } else if (item is LiveRoomRecommendItem) {
                // 推荐直播间主播
                val liveRoomHolder = holder as ExcellentRecommendHolder
                // View transient state is a counter, so the check keeps it at one and the single
                // false call in onFailedToRecycleView clears it. While it is set, the item view
                // counts as transient and RecyclerView will not recycle it normally.
                if (!liveRoomHolder.coverView.hasTransientState()) {
                    liveRoomHolder.coverView.setHasTransientState(true)
                }
                liveRoomHolder.bind(getItem(position) as LiveRoomRecommendItem)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Type 1 is the divider and type 2 a playing card. Any other type, in practice 3, gets a
     * live-room card.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                // 好友和直播间推荐分界栏
                val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_friends_play_and_live_recommend, parent, false)
                holder = PlayAndLiveHolder(view)
            }
            2 -> {
                // 好友玩的歌item
                val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_friends_playing, parent, false)
                holder = FriendsPlayingViewHolder(view)
            }
            else -> {
                // 直播间推荐item
                val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_excellent_recommendation, parent, false)
                holder = ExcellentRecommendHolder(view)
            }
        }

        return holder
    }

    /**
     * For example, with 3 playing items and 2 live rooms, positions 0 to 2 give 2, position 3
     * gives 1 and positions 4 to 5 give 3. If either list is empty there is no divider, so with no
     * playing items every position gives 3.
     */
    override fun getItemType(position: Int): Int {

        return if (friendsPlayingItems.isNotEmpty() && liveRoomItems.isNotEmpty()) {
            if (position >= friendsPlayingItems.size) {
                if (position == friendsPlayingItems.size) {
                    1
                } else {
                    3
                }
            } else {
                2
            }
        } else {
            if (position >= friendsPlayingItems.size) {
                3
            } else {
                2
            }
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    /**
     * Clears the transient flag set during binding and returns true so RecyclerView recycles the
     * live-room holder anyway. Other holders keep the base behaviour.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        if (holder is ExcellentRecommendHolder && holder.coverView.hasTransientState()) {
            holder.coverView.setHasTransientState(false)
            return true
        }
        return super.onFailedToRecycleView(holder)
    }

    /**
     * Stores the caller's lists themselves, not copies. Changing them later shifts getItemType's
     * boundaries without rebuilding the flat list until setData is called again.
     */
    fun setData(playingItems: ArrayList<FriendsPlayingItem>, liveRoomItems: ArrayList<LiveRoomRecommendItem>) {
        friendsPlayingItems = playingItems
        this.liveRoomItems = liveRoomItems
        val list = ArrayList<Any>()
        if (friendsPlayingItems.isNotEmpty() && this.liveRoomItems.isNotEmpty()) {
            list.addAll(friendsPlayingItems)
            // 分界栏占位
            list.add(Any())
            list.addAll(this.liveRoomItems)
        } else {
            list.addAll(friendsPlayingItems)
            list.addAll(this.liveRoomItems)
        }
        setItems(list)
        // Paging is turned off on every call, so the list shows only what is passed here.
        setLoadMoreEnabled(false)
        setNoMore(true)
    }

    class FriendsPlayingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A 77dp square request shared by all five portrait images.
         */
        private val imageOptions : ImageRequest
        private val coverImageView: RoundImageView1 = itemView.findViewById(R.id.cover_iv)
        private val titleView: TextView = itemView.findViewById(R.id.title_tv)
        private val portraitViews: MutableList<RoundImageView1> = ArrayList()
        private val infoLayout: ConstraintLayout = itemView.findViewById(R.id.cl_item_info)

        init {
            // 小头像
            imageOptions = ImageRequest.Builder().let {
                it.size(
                    ScreenUtil.dpToPx(77f),
                    ScreenUtil.dpToPx(77f)
                )
                it.build()
            }

            ImageRequest.Builder().let {
                it.build()
            }

            // One shared listener serves every card. It reads the room id from the view tag that
            // bind sets.
            itemView.setOnClickListener(KroomClickListener)
            // portrait_iv1..portrait_iv5 are looked up by resource name
            for (i in 1..5) {
                portraitViews.add(
                    itemView.findViewById(
                        HSingApplication.getContext().resources.getIdentifier("portrait_iv$i",
                            "id", HSingApplication.getContext().packageName
                        )
                    )
                )
            }
        }

        fun bind(item: FriendsPlayingItem) {
            coverImageView.setImageDrawable(null)
            titleView.text = item.desc
            // Every portrait is cleared first so a recycled holder shows no stale avatar. Only the
            // first min(5, users.size) portraits get a border and an image; with 3 users,
            // portraits 4 and 5 stay empty.
            for (i in portraitViews.indices) {
                portraitViews[i].setImageDrawable(null)
                if (i < item.users.size) {
                    portraitViews[i].setBorder(1f, HSingApplication.getResColor(R.color.pure_white));
                    ImageLoader.getInstance().showUrlWith(
                        portraitViews[i],
                        item.users[i].avatar,
                        imageOptions
                    )
                }
            }
            // The click listener casts this tag to Int, so rid must be an Int here.
            itemView.tag = item.kroom.rid
            Glide
                .with(coverImageView)
                .asBitmap()
                .load(item.kroom.pic_url)
                .error(R.drawable.default_room_cover_playing)
                .into(coverImageView)

            val lp = infoLayout.layoutParams as ConstraintLayout.LayoutParams
            // Four cards fit across the screen after 52dp of spacing. If the screen is 1080px and
            // dpToPx(52f) gives 156, the width is (1080 - 156) / 4 = 231 and the height is (231 *
            // 1.275).toInt() = 294.
            lp.width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(52f)) / 4
            lp.height = (lp.width * 1.275).toInt()
            infoLayout.layoutParams = lp
        }

        /**
         * Throws if the view is null or its tag was never set to an Int. The room id travels in a
         * Bundle under "extra_kroom_id" on the posted message.
         */
        object KroomClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                val kroomId = view!!.tag as Int
                val bundle = Bundle()
                bundle.putInt("extra_kroom_id", kroomId)
                val eventMessage = EventBus.EventMessage(6601)
                eventMessage.extra = bundle
                EventBus.getInstance().post(eventMessage)
            }
        }
    }

    /**
     * The divider row, whose layout is shown as inflated; onBindItem never casts to it.
     */
    class PlayAndLiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    class ExcellentRecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 主播头像
        val coverView: RoundImageView1 = itemView.findViewById(R.id.riv_live_host)
        private val nickView: HSingTextXView = itemView.findViewById(R.id.tv_live_host)
        private val itemFrameLayout: ConstraintLayout = itemView.findViewById(R.id.cl_live_host_frame)
        private val livingTagView: HSingTextXView = itemView.findViewById(R.id.tv_living)
        private val itemInfoLayout: ConstraintLayout = itemView.findViewById(R.id.cl_item_info)

        init {
            // The living tag gets a solid color_FC4665 fill with 3dp corners.
            livingTagView.let { BackgroundBuilder.ShapeBuilder.setView(it).setSolidColor(
                HSingApplication.getResColor(R.color.color_FC4665), ScreenUtil.dpToPxFloat(3f)) }
            itemFrameLayout.let {
                // A 360dp corner radius rounds the frame, with a 1.5dp color_FF4665 stroke around
                // a transparent fill.
                BackgroundBuilder.ShapeBuilder.setView(it).setSolidStroke(
                    HSingApplication.getResColor(R.color.transparent), ScreenUtil.dpToPxFloat(360f),
                    ScreenUtil.dpToPx(1.5f), HSingApplication.getResColor(R.color.color_FF4665)
                )
            }
        }

        /**
         * 循环播放缩放动画
         */
        private fun playScaleAnimation(viewAnimator: ViewPropertyAnimator, delay: Long) {
            // Starts the first step, shrinking to 0.93 over 400ms after the given delay. The
            // listener set next chains every later step.
            viewAnimator
                .scaleX(0.93f)
                .scaleY(0.93f)
                .setInterpolator(LinearInterpolator())
                .setDuration(400)
                .startDelay = delay
            viewAnimator.setListener(ScaleAnimatorListener(viewAnimator))
        }

        /**
         * A state machine that keeps the pulse going: each finished step queues the next. The
         * cycle is 0.93 (400ms linear), then 0.97 (200ms), then 1.0 (200ms decelerate), then back
         * to 0.93, so one beat lasts 800ms and repeats for as long as each step ends.
         */
        private class ScaleAnimatorListener(viewAnimator: ViewPropertyAnimator) : Animator.AnimatorListener {

            private val viewAnimator: ViewPropertyAnimator = viewAnimator
            /**
             * Holds the step to launch at the next end: state 0 goes to 0.97, state 1 to 1.0 and
             * state 2 back to 0.93.
             */
            private var animationState = 0 // 0:正常放大缩小,1:需要放大,2:需要缩小

            override fun onAnimationEnd(animation: Animator?) {
                when (animationState) {
                    0 -> {
                        viewAnimator
                            .scaleX(0.97f)
                            .scaleY(0.97f)
                            .setInterpolator(LinearInterpolator())
                            .setDuration(200)
                            .startDelay = 0
                        animationState = 1
                    }
                    1 -> {
                        viewAnimator
                            .scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(DecelerateInterpolator())
                            .setDuration(200)
                            .startDelay = 0
                        animationState = 2
                    }
                    2 -> {
                        viewAnimator
                            .scaleX(0.93f)
                            .scaleY(0.93f)
                            .setInterpolator(LinearInterpolator())
                            .setDuration(400)
                            .startDelay = 0
                        animationState = 0
                    }
                }
            }

            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        }

        /**
         * 心跳效果
         */
        private fun playPulseAnimation(view: ImageView) {
            // This runs on every bind with the same view's animator, so a fresh listener starting
            // at state 0 replaces the previous one.
            playScaleAnimation(view.animate(), 0)
        }

        /**
         * Unlike the playing card, the cover load has no error drawable, so a failed load leaves
         * the view as Glide leaves it.
         */
        fun bind(item: LiveRoomRecommendItem) {
            Glide
                .with(itemView.context)
                .asBitmap()
                .load(item.cover)
                .into(coverView)
            nickView.text = item.nick
            // A new listener is made per bind so that it captures the current item.
            itemView.setOnClickListener(LiveRoomClickListener(item))

            // Uses the same sizing formula as the playing card, so both card types get the same
            // width and height.
            val lp = itemInfoLayout.layoutParams as ConstraintLayout.LayoutParams
            lp.width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(52f)) / 4
            lp.height = (lp.width * 1.275).toInt()
            itemInfoLayout.layoutParams = lp

            playPulseAnimation(coverView)
        }

        private class LiveRoomClickListener(private val item: LiveRoomRecommendItem) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Throws if the item has no rid. Otherwise it enters that room through
                // LiveRoomEntry.
                LiveRoomEntry.getInstance().enterRoomById(item.rid!!, 0)
            }
        }
    }

}
