/*
 * Shows a bottom popup listing the room's audience, backed by a cached user list that is copied
 * into the adapter's list each time it is shown. While the popup is hidden, updateUsers replaces
 * the cache. Once shown, autoRefresh is cleared so those pushes are ignored, and only addUsers,
 * fed by the load-more pages requested in onAction, can grow the list. Every refresh keeps
 * load-more enabled while fewer users are listed than RoomRouter reports in total. Tapping a user
 * dismisses the popup and opens either a user info dialog or a profile, depending on seat status
 * and room mode.
 */
package com.quavovo.hsing.views.popwindow

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.KRoomUserAdapter2
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.kroomui.KRoomDialogManager
import com.quavovo.hsing.model.KRoomUserInfo
import com.quavovo.hsing.room.kroom.helper.KRoomService
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ValuesUtil
import java.util.Locale

class AudiencePopup(activity: Activity): BasePopupWindow(activity),
    ActionCallback , AdapterView.OnItemClickListener {

    /**
     * Cache of users gathered by updateUsers and addUsers, and the source that refreshList copies
     * into userInfos.
     */
    private val currentUsers = ArrayList<KRoomUserInfo>()
    /**
     * The adapter was built with this list, so it is cleared and refilled in place and the adapter
     * keeps seeing the same instance.
     */
    private val userInfos = ArrayList<KRoomUserInfo>()
    private val adapter = KRoomUserAdapter2(userInfos)
    private lateinit var numTv: TextView
    /**
     * True while the popup is hidden; it gates updateUsers so a list being viewed is not replaced
     * underneath the user.
     */
    private var autoRefresh = true

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        autoRefresh = false
        // The count comes from RoomRouter rather than from the list size, so it can exceed the
        // number of rows loaded so far.
        numTv.text = String.format(Locale.US, ValuesUtil.getInstance().getString(R.string.online_audience_d), JNI.pack.RoomRouter.getUserNum())
        refreshList()
    }

    private fun refreshList() {
        userInfos.clear()
        userInfos.addAll(currentUsers)
        adapter.notifyDataSetChanged()
        // For example, 40 rows listed with 55 online keeps load-more on, while 55 of 55 turns it
        // off.
        adapter.setLoadMoreEnabled(userInfos.size < JNI.pack.RoomRouter.getUserNum())
    }

    override fun dismiss() {
        super.dismiss()
        // Re-enables cache replacement so the next show starts from the latest pushed list.
        autoRefresh = true
    }

    init {
        height = ScreenUtil.dpToPx(462f)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.kroom_audience_pop, null)
        val background = BackgroundBuilder.create(contentView)
        background.setSolidColor(HSingApplication.getAppColor(R.color.pure_white), 0f)
        background.setCornerRadii2(ScreenUtil.dpToPxFloat(14f),
            ScreenUtil.dpToPxFloat(14f), 0f, 0f)
        setContentView(contentView)

        numTv = contentView.findViewById(R.id.num_tv)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        adapter.setLoadMoreEnabled(true)
        adapter.setLoadMoreListener(this)
        adapter.setOnItemClickListener(this)
    }

    override fun onAction() {
        // Asks for up to 20 more users, using the number of rows already listed as the offset.
        JNI.pack.RoomRouter.getUserListMore(userInfos.size, 20)
    }

    fun addUsers(users: List<KRoomUserInfo>) {
        numTv.text = String.format(Locale.US, ValuesUtil.getInstance().getString(R.string.online_audience_d), JNI.pack.RoomRouter.getUserNum())
        val newUsers = ArrayList<KRoomUserInfo>()
        users.forEach {
            // Skips users whose uid is already cached, so a repeated page adds nothing; this is a
            // linear scan for each incoming user.
            if (!currentUsers.any { u -> u.uid == it.uid }) {
                newUsers.add(it)
            }
        }
        // A page with no new uids is treated as the end of the list and stops further load-more
        // requests.
        if (newUsers.isEmpty()) {
            adapter.setLoadMoreEnabled(false)
            return
        }
        currentUsers.addAll(newUsers)
        refreshList()
    }

    // Replaces the cached users only while the popup is not shown
    fun updateUsers(users: List<KRoomUserInfo>) {
        if (autoRefresh) {
            currentUsers.clear()
            currentUsers.addAll(users)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ReportUtil.setViewClickContent(view, "K房页面-观众列表点击头像")
        val model = userInfos[position]
        if (model != null) {
            val userInfo = JNI.pack.RoomRouter.getUserInfo(model.uid)
            JNI.pack.RoomRouter.getRoomInfo()
            // With no info for this uid, nothing opens and the popup stays visible.
            if (userInfo == null) {
                return
            }
            dismiss()

            // Tapping another user shows the in-room info dialog only when the local user is
            // seated in one of the checked modes; otherwise, including a tap on oneself, the
            // profile opens.
            if (KRoomService.status().isSelfSeated
                && KRoomService.status().isMode4Or6Or7
                && userInfo.uid != JNI.pack.RoomRouter.getMyUid()
            ) {
                KRoomDialogManager.getInstance().showUserInfoDialog(userInfo)
                return
            }
            KRoomDialogManager.getInstance().openUserProfile(userInfo)
        }
    }
}
