/*
 * Shows a titled horizontal row of recommended users, with a "view all" link to the friend search
 * screen. setUsers refills the list that RecomUserAdapter was built on and notifies the adapter.
 * Each RecomUserHolder shows the avatar, nick and description, plus a follow button chosen from
 * RelationManager's current state. A tap on follow starts an async follow tagged with event 3110;
 * while the layout is attached it listens for that event and rebinds every row, so the button can
 * switch to the followed image. setTab only stores the index that the view-all link passes on.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.SearchFriendActivity
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.RecomUser
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.marquee.MarqueeHSingTextView

class RecomUserLayout(context: Context, attr: AttributeSet?) : ConstraintLayout(context, attr), EventBus.EventListener, View.OnClickListener {
    private val userList = ArrayList<RecomUser>()
    private val mAdapter = RecomUserAdapter(userList)
    private lateinit var mTitleTv: TextView
    /**
     * Passed as extra_pos when "view all" is tapped; it is 0 until setTab is called.
     */
    private var tabIndex = 0
    /**
     * A full notify is enough here because bind re-reads the follow state for every visible row.
     */
    override fun onEvent(event: EventBus.EventMessage) {
        // 3110 is the event id the follow request below reports back with
        when (event.eventId) {
            3110 -> {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Listens for 3110 only while attached, and detach drops the registration, so a removed layout
     * gets no refreshes.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getInstance().register(this, 3110)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unregister(this)
    }

    /**
     * mTitleTv is lateinit, so setIcon and setTitle work only after inflation has finished.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mTitleTv = findViewById(R.id.recom_tv)
        val allTv = findViewById<TextView>(R.id.view_all_tv)
        allTv.text = HSingApplication.getResString(R.string.search_all)
        allTv.setOnClickListener(this)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(RecomUserItemDecoration())
    }

    /**
     * The icon is sized to 40 by 40 dp and placed on the start side of the title, which is the
     * right side in RTL layouts.
     */
    fun setIcon(iconId: Int) {
        val drawable = resources.getDrawable(iconId)
        drawable.setBounds(0, 0, ScreenUtil.dpToPx(40f), ScreenUtil.dpToPx(40f))
        mTitleTv.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    fun setTitle(title: String) {
        mTitleTv.text = title
    }

    /**
     * Null is ignored and keeps the current users; any other list, even an empty one, replaces
     * them.
     */
    fun setUsers(users: ArrayList<RecomUser>?) {
        if (users == null) return
        userList.clear()
        userList.addAll(users)
        mAdapter.notifyDataSetChanged()
    }

    fun setTab(pos: Int) {
        tabIndex = pos
    }

    override fun onClick(v: View) {
        if (v.id == R.id.view_all_tv) {
            val intent = Intent(HSingApplication.getAppContext(), SearchFriendActivity::class.java)
            intent.putExtra("extra_pos", tabIndex)
            ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
        }
    }

    /**
     * Puts a 10 dp gap after every card.
     */
    class RecomUserItemDecoration : RtlAwareItemDecoration() {
        override fun computeItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.right = ScreenUtil.dpToPx(10f)
        }
    }

    /**
     * Wraps the layout's own list, with paging turned off and marked finished.
     */
    class RecomUserAdapter(userList: ArrayList<RecomUser>) : LoadMoreAdapter<RecomUser>() {
        init {
            setItems(userList)
            setLoadMoreEnabled(false)
            setNoMore(true)
        }

        /**
         * Every row has the same type, so only RecomUserHolder is ever created.
         */
        override fun getItemType(position: Int): Int {
            return  -101
        }

        override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
            val userInfo = getItem(position)
            (holder as RecomUserHolder).bind(userInfo,position)
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            var itemView = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.item_recom_user, parent, false)
            return RecomUserHolder(itemView)
        }

        class RecomUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            private val portraitIv: HeadPortraitView = itemView.findViewById(R.id.portrait_iv)
            private val nickTv: UserNickTextView = itemView.findViewById(R.id.nick_tv)
            private val descTv: MarqueeHSingTextView = itemView.findViewById(R.id.desc_tv)
            private val focusIv: ImageView = itemView.findViewById(R.id.focus_iv)

            /**
             * Gives the item a white background with 5 dp rounded corners, set once per holder.
             */
            init {
                val bgFactory = BackgroundBuilder.create(itemView)
                bgFactory.setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPxFloat(5f))
            }

            fun bind(recomUser: RecomUser,position:Int) {
                recomUser.apply {
                    val userInfo = getUserInfo()
                    if (userInfo != null) {
                        this@RecomUserHolder.itemView.visibility = View.VISIBLE
                        portraitIv.bindUser(userInfo, 0, getAvatar())
                        portraitIv.setOnClickListener(this@RecomUserHolder)
                        // onClick casts this tag to Int to open the user's space.
                        portraitIv.setTag(userInfo.uid)
                        nickTv.setNickText(getNick(), userInfo.isVip())
                        nickTv.setNobleLevel(userInfo.isNoble(), userInfo.nb_type)
                        descTv.setText(getDesc())
                        focusIv.setOnClickListener(this@RecomUserHolder)
                        // A followed user gets the followed image and no listener, so the button
                        // cannot start another follow. Otherwise the button stays clickable, and
                        // its tag holds the uid that onClick reads.
                        if (RelationManager.getInstance().isFocused(userInfo.uid)) {
                            focusIv.setImageResource(R.drawable.recom_focused)
                            focusIv.setOnClickListener(null)
                        } else {
                            focusIv.setImageResource(R.drawable.recom_focus)
                            focusIv.setOnClickListener(this@RecomUserHolder)
                            focusIv.tag = userInfo.uid
                        }
                    } else {
                        // Without user info there is nothing to show, so the row is hidden and
                        // takes no taps.
                        this@RecomUserHolder.itemView.visibility = View.INVISIBLE
                    }
                }

            }

            /**
             * Both branches read the uid from the tapped view's tag, which bind sets. The follow
             * request reports back with id 3110, and the layout handles that by refreshing all
             * rows.
             */
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.portrait_iv -> {
                        val intent = Intent(HSingApplication.getAppContext(), UserSpaceActivity::class.java)
                        intent.putExtra("uid", v.tag as Int)
                        ActivityUtil.startActivity(HSingApplication.getAppContext(), intent)
                    }
                    R.id.focus_iv -> {
                        val uid = v.tag as Int
                        RelationManager.getInstance().focusUserAsync(uid, 3110, 0, null, null)
                    }
                }
            }
        }
    }
}
