/*
 * Shows the rooms where the user's friends are currently playing, as a vertical list. onCreate
 * sets up the RecyclerView and a no-data view that starts out visible, then requests the room list
 * once. The response callback parses each entry into a FriendsPlayingItem, appends it to the list
 * the adapter was given, and refreshes the adapter. Each row's ViewHolder fills in the cover, user
 * count, name, id, room mode and up to three friend avatars. A tap on a row posts an EventBus
 * message carrying the room id rather than opening anything directly.
 */
package com.quavovo.hsing.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.FriendsPlayingItem
import com.quavovo.hsing.model.FriendsPlayingUserItem
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.JsonResponseUtil
import com.quavovo.hsing.utils.ResourceProvider
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.NoDataView2
import org.json.JSONObject
import java.util.Locale

class FriendsPlayingDetailActivity : BasicActivity() {

    /**
     * The adapter is handed this same list, so adding to it and then calling notifyDataSetChanged
     * is how new rows appear.
     */
    private val items = ArrayList<FriendsPlayingItem>()
    private val adapter = FriendsPlayingDetailAdapter(items)
    private lateinit var noDataView: NoDataView2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_pl_detail)
        ToolbarHelper.setBackTitle(getToolbar(), this, HSingApplication.getStringById(R.string.live_recommend_home), clickListener)

        initRecyclerView()
        loadFriendRooms()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = this@FriendsPlayingDetailActivity.adapter
        }
        noDataView = findViewById(R.id.nodata)
        noDataView.setNoDataText(HSingApplication.getStringById(R.string.live_recommend_home_no_data))
        // The empty state stays on screen until a successful response yields at least one room.
        noDataView.showNoUser()
    }

    private fun loadFriendRooms() {
        requestFriendRoomList()
    }

    private fun requestFriendRoomList() {
        // The uid and token come from the application context and are sent as query parameters
        // with the action name; the response arrives in the callback below.
        val httpParams = HashMap<String, Any>()
        httpParams["action"] = "friend.getFriendRoomList"
        httpParams["uid"] = HSingApplication.getContext().uid
        httpParams["token"] = HSingApplication.getContext().token
        HttpUtils.request(
            ApiConfig.webIndexUrl,
            "friend.getFriendRoomList",
            HttpUtils.HttpMethod.GET,
            httpParams,
            object : HttpUtils.ResultCallback {
                override fun onResult(
                    statusCode: Int,
                    content: String?,
                    tag: Int,
                    extra: Any?
                ) {
                    // A non-200 status or an unsuccessful JSON response is dropped without any
                    // feedback, which leaves the no-data view showing.
                    if (statusCode != 200) return
                    val json = JSONObject(content)
                    if (!JsonResponseUtil.isSuccess(json)) return

                    val data = JsonResponseUtil.getData(json)
                    val friendRoomList = data.optJSONArray("friend_room_list")
                    // A missing array leaves the list unchanged. Otherwise every entry is parsed
                    // and appended, and the list is redrawn once after the loop.
                    if (friendRoomList != null) {
                        for (i in 0 until friendRoomList.length()) {
                            val item = friendRoomList.optJSONObject(i)
                            val fries = FriendsPlayingItem.parseFromJSON(item)
                            items.add(fries)
                        }
                        adapter.notifyDataSetChanged()
                    }
                    if (items.isNotEmpty()) {
                        noDataView.hide()
                    }
                }
            },
            0,
            null
        )
    }

    /**
     * Adapter with load-more turned off and a single row type, built around the activity's list
     * through setItems.
     */
    class FriendsPlayingDetailAdapter(
        items: ArrayList<FriendsPlayingItem>
    ) : LoadMoreAdapter<FriendsPlayingItem>() {
        init {
            setItems(items)
            setLoadMoreEnabled(false)
        }

        /**
         * Every row reports the same type, so onCreateItemViewHolder always builds the same
         * ViewHolder.
         */
        override fun getItemType(position: Int): Int {
            return -101
        }

        override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
            // Both casts rely on every row being created by onCreateItemViewHolder and every item
            // being a FriendsPlayingItem.
            val viewHolder = holder as ViewHolder
            val item = getItem(position) as FriendsPlayingItem
            viewHolder.bind(item)
        }

        override fun onCreateItemViewHolder(
            group: ViewGroup?,
            itemType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_fr_pl_detail, group, false)
            return ViewHolder(inflater)
        }

        /**
         * Looks up the row's views once. bind runs again each time the row is recycled, so it
         * resets every view it touches.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val ivCover = itemView.findViewById<ImageView>(R.id.cover_iv)
            private val tvNum = itemView.findViewById<TextView>(R.id.num_tv)
            private val tvRoomName = itemView.findViewById<TextView>(R.id.room_name_tv)
            private val tvRoomId = itemView.findViewById<TextView>(R.id.room_id_tv)
            private val tvRoomMode = itemView.findViewById<TextView>(R.id.room_mode_tv)
            private val ivUserMore = itemView.findViewById<ImageView>(R.id.user_more)
            private val userHolders = ArrayList<UserHolder>()

            init {
                // The listener needs the room id, which it reads from itemView.tag as set by bind.
                itemView.setOnClickListener(RoomClickListener())
                // Gives the more-users indicator and the mode label rounded, thinly outlined
                // backgrounds.
                BackgroundBuilder.setView(ivUserMore).setSolidStroke(Color.parseColor("#00000000"), ScreenUtil.dpToPxFloat(9f), ScreenUtil.dpToPx(0.33f), Color.parseColor("#FFD8D8D8"))

                BackgroundBuilder.setView(tvRoomMode).setSolidStroke(0, ScreenUtil.dpToPxFloat(8.67f), ScreenUtil.dpToPx(0.33F), Color.parseColor("#ffD8D8D8"))
                // Only three avatar slots exist, which is why bind shows at most three users.
                userHolders.add(UserHolder(itemView.findViewById(R.id.user_0)))
                userHolders.add(UserHolder(itemView.findViewById(R.id.user_1)))
                userHolders.add(UserHolder(itemView.findViewById(R.id.user_2)))
            }

            private class RoomClickListener : View.OnClickListener {

                override fun onClick(v: View) {
                    // Reads the id that bind stored in the tag; the cast requires kroom.rid to be
                    // an Int.
                    val roomId = v.tag as Int
                    val data = Bundle()
                    data.putInt("extra_kroom_id", roomId)
                    val message = EventBus.EventMessage(6601)
                    message.extra = data
                    EventBus.getInstance().post(message)
                }
            }

            fun bind(item: FriendsPlayingItem) {
                itemView.tag = item.kroom.rid
                // The placeholder is set first so a recycled row does not keep the previous room's
                // cover while the new one loads.
                ivCover.setImageResource(R.drawable.default_room_cover)

                ImageLoader.getInstance().showUrl(ivCover, item.kroom.pic_url)
                tvNum.text = item.kroom.users.toString()
                tvRoomName.text = item.kroom.rname
                val idFormat = HSingApplication.getStringById(R.string.id)
                tvRoomId.text = String.format(Locale.US, idFormat, item.kroom.rid)
                // Finds a drawable by name, e.g. playmode 3 looks up "kroom_mode_3". getIdentifier
                // returns 0 when no such drawable exists, and the label is then shown without an
                // icon.
                val modeResId = HSingApplication.getContext().resources.getIdentifier(
                    "kroom_mode_" + item.kroom.playmode,
                    "drawable", HSingApplication.getContext().packageName
                )
                val modeDrawable = if (modeResId != 0) HSingApplication.getContext().resources.getDrawable(modeResId) else null
                if (modeDrawable != null) {
                    // Bounds are needed because setCompoundDrawablesRelative draws with the
                    // drawable's own bounds; here they make a 12dp square.
                    modeDrawable.setBounds(0, 0, ScreenUtil.dpToPx(12F), ScreenUtil.dpToPx(12F))
                }
                tvRoomMode.setCompoundDrawablesRelative(modeDrawable, null, null, null)
                tvRoomMode.compoundDrawablePadding = ScreenUtil.dpToPx(3F)
                // Modes 1 to 6 each get their own label; any other value falls back to the free
                // mic label.
                when (item.kroom.playmode) {
                    1 -> {
                        tvRoomMode.text = ResourceProvider.getInstance().getString(R.string.kroom_mode_1v1_pk)
                    }
                    2 -> {
                        tvRoomMode.text = ResourceProvider.getInstance().getString(R.string.kroom_mode_family_pk)
                    }
                    3 -> {
                        tvRoomMode.text = ResourceProvider.getInstance().getString(R.string.kroom_mode_arena_pk)
                    }
                    4 -> {
                        tvRoomMode.text = ResourceProvider.getInstance().getString(R.string.gift_challenge)
                    }
                    5 -> {
                        tvRoomMode.text =  ResourceProvider.getInstance().getString(R.string.kroom_mode_talk_world)
                    }
                    6 -> {
                        tvRoomMode.text = ResourceProvider.getInstance().getString(R.string.kroom_mode_multi_ktv)
                    }
                    else -> {
                        tvRoomMode.text = ResourceProvider.getInstance().getString(R.string.kroom_mode_freedom_mic)
                    }
                }
                // The indicator shows only when there are more friends than slots, e.g. 4 users
                // show three avatars plus the indicator.
                if (item.users.size > 3) {
                    ivUserMore.visibility = View.VISIBLE
                } else {
                    ivUserMore.visibility = View.GONE
                }
                // Each slot is shown only if a user exists at its index, e.g. with 2 users slots 0
                // and 1 are shown and slot 2 is hidden.
                for (i in userHolders.indices) {
                    if (item.users.size > i) {
                        userHolders[i].userView.visibility = View.VISIBLE
                        // Clearing first keeps a recycled slot from showing the previous user's
                        // avatar while the new one loads.
                        userHolders[i].portraitIv.setImageDrawable(null)
                        ImageLoader.getInstance().showUrl(userHolders[i].portraitIv, (item.users[i] as FriendsPlayingUserItem).avatar)
                        // Each entry is cast to FriendsPlayingUserItem, and its host flag decides
                        // whether the host badge is shown.
                        if ((item.users[i] as FriendsPlayingUserItem).host) {
                            userHolders[i].hostIv.visibility = View.VISIBLE
                        } else {
                            userHolders[i].hostIv.visibility = View.GONE
                        }
                    } else {
                        userHolders[i].userView.visibility = View.GONE
                    }
                }

            }

            /**
             * Holds the views of one avatar slot: the slot container, the portrait and the host
             * badge.
             */
            class UserHolder {
                val userView: View
                val portraitIv: ImageView
                val hostIv: ImageView

                constructor(view: View) {
                    userView = view
                    portraitIv = view.findViewById(R.id.portrait_iv)
                    hostIv = view.findViewById(R.id.host_iv)
                }
            }
        }
    }
}
