/*
 * Builds a share popup with a four-column grid of share targets and a row of up to four friend
 * avatars, and sends every choice to ShareItem.share with the current callback before dismissing.
 * The friend row is filled in two stages: recent sessions and the friend list pick uids
 * synchronously, then a main-thread coroutine loads user info on the IO dispatcher and binds
 * avatars, names and a "more friends" entry. Tapping above the title, pressing cancel or picking
 * any target closes the window, and onDismiss then runs the optional refresh action.
 */
package com.quavovo.hsing.ui.songfriends

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.ShareAdapter
import com.quavovo.hsing.db.SessionDatabase
import com.quavovo.hsing.model.ShareItem
import com.quavovo.hsing.utils.CommandCodes
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ShareItemProvider
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.views.GiftSenderView
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.popwindow.BasePopupWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * 分享窗口对象，实现了常用操作菜单
 */
open class SharePopupWindow(
    activity: Activity,
    callback: ShareItem.IShareCallback?,
    title: String?,
    hideFriendsLayout: Boolean,
    position: Int = 0
) : BasePopupWindow(activity), View.OnTouchListener, View.OnClickListener,
    ShareAdapter.OnShareItemClickListener {

    /**
     * Set once in init from the position argument, which defaults to 0, and exposed read-only.
     */
    val sharePosition: Int
    /**
     * Mutable so setShareCallback can replace it after construction. The grid, avatar and "more"
     * click handlers read the property when clicked, so they use the latest callback.
     */
    private var shareCallback: ShareItem.IShareCallback?
    private val shareItems = ArrayList<ShareItem>()
    protected val menuView: View
    private val titleView: TextView
    private val recyclerView: RecyclerView
    private val shareAdapter: ShareAdapter
    private var refreshAction: Runnable? = null

    init {
        shareCallback = callback
        sharePosition = position

        Handler()
        val inflater = activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated without a parent because the view becomes the popup's content view directly.
        menuView = inflater.inflate(R.layout.friends_song_share_pop, null)
        contentView = menuView

        // Every touch on the root goes to onTouch, which closes the popup on a release above the
        // title.
        menuView.setOnTouchListener(this)

        val cannel = menuView.findViewById<View>(R.id.pop_layout_cancel) as TextView
        cannel.text = ResourceHelper.getInstance().getString(R.string.cancel)
        cannel.setOnClickListener(this)

        val shareItemProvider: ShareItemProvider = ShareItemProvider.create()
        val list = shareItemProvider.getShareItems(0)
        // Fills shareItems before the adapter is built around that same list, so the grid shows
        // these items on first layout without a notify call.
        setShareItems(list)

        shareAdapter = ShareAdapter(
            activity.applicationContext,
            shareItems
        )
        shareAdapter.setListener(this)

        recyclerView = menuView.findViewById<View>(R.id.friend_song_share_pop_gridview) as RecyclerView
        recyclerView.adapter = shareAdapter

        // The spacing decoration's position > 3 test assumes this column count of 4.
        val layoutManager = GridLayoutManager(HSingApplication.getContext(), 4)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(ShareItemSpacingDecoration())
        titleView = menuView.findViewById<View>(R.id.window_title) as TextView
        // isEmpty treats both null and "" as empty, so either one hides the title.
        if (!TextUtils.isEmpty(title)) {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
        }

        val friendsMainLayout = menuView.findViewById<View>(R.id.friends_main_layout)
        friendsMainLayout.visibility = if (hideFriendsLayout) View.GONE else View.VISIBLE
        // Runs even when the friend row is hidden, so the session query and user-info loading
        // still happen.
        initFriendsLayout()
    }

    /**
     * Picks up to four uids and binds them to the four avatar slots. For example, if qualifying
     * sessions give [7] and the friend list is [3, 7, 9, 12, 15], the result is [7, 3, 9, 12],
     * because 7 is skipped as already present.
     */
    private fun initFriendsLayout() {
        val friendsMain = menuView.findViewById<View>(R.id.friends_main_layout)
        val friendsIvList = ArrayList<View>()
        friendsIvList.add(friendsMain.findViewById(R.id.friends_layout_0))
        friendsIvList.add(friendsMain.findViewById(R.id.friends_layout_1))
        friendsIvList.add(friendsMain.findViewById(R.id.friends_layout_2))
        friendsIvList.add(friendsMain.findViewById(R.id.friends_layout_3))
        val moreLayout = friendsMain.findViewById<View>(R.id.friends_layout_more)

        // 查询最近聊天
        val uids = ArrayList<Int>()
        val sessions = SessionDatabase.getInstance(HSingApplication.getContext())
            .normalSessions
        // With no session list, no slot is bound and the "more" entry is never set up.
        if (sessions != null) {
            // 先放入最近会话中的好友，最多4个
            for (session in sessions) {
                // A session counts only if its type passes isGroupCommand and its uid is in the
                // friend list. The size check after the add stops the loop at four.
                if (CommandCodes.isGroupCommand(session.mType)
                    && RelationManager.getInstance().friendUidList.contains(session.mUid)
                ) {
                    uids.add(session.mUid)
                }
                if (uids.size == 4) {
                    break
                }
            }

            // 不足4个时用其他好友补齐
            val friendIds = RelationManager.getInstance().friendUidList
            for (uid in friendIds) {
                if (uids.size == 4) {
                    break
                }
                if (uids.contains(uid)) {
                    continue
                }
                uids.add(uid)
            }

            // Binding happens on the main thread, while the withContext block moves only the
            // user-info fetch onto IO.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    // The return value is not used. The loop below reads each user back through
                    // getCachedUserInfo.
                    UserInfoManager.getInstance().getUserInfos(uids)
                }

                val friendIvNum = friendsIvList.size
                // min keeps the loop within both the slots and the uids. With two uids, only slots
                // 0 and 1 are bound and the others keep their layout defaults.
                for (i in 0 until min(friendIvNum, uids.size)) {
                    val userInfo = UserInfoManager.getInstance().getCachedUserInfo(uids[i])
                    // A uid with no cached info leaves its slot unbound.
                    if (userInfo != null) {
                        val frientLayout = friendsIvList[i]
                        val giftSenderView =
                            frientLayout.findViewById<GiftSenderView>(R.id.friends_iv)
                        val nameTv = frientLayout.findViewById<HSingTextXView>(R.id.friends_tv)
                        giftSenderView.setAvatarUrl(userInfo.getSmallHeadImg())
                        giftSenderView.setOnClickListener {
                            ShareItem.share(userInfo, shareCallback)
                            dismiss()
                        }

                        nameTv.text = userInfo.nick
                    }
                }

                // 更多好友
                if (RelationManager.getInstance().friendUidList.size > 4) {
                    val moreIv = moreLayout.findViewById<GiftSenderView>(R.id.friends_iv)
                    val moreTv = moreLayout.findViewById<HSingTextXView>(R.id.friends_tv)
                    moreIv.setAvatar(android.graphics.BitmapFactory.decodeResource(moreIv.resources, R.drawable.more_friends))
                    moreIv.setOnClickListener {
                        ShareItem.share(0, shareCallback)
                        dismiss()
                    }
                    moreTv.text = HSingApplication.getResString(R.string.more_friends)
                }
            }
        }
    }

    /**
     * A grid tap passes the item's mType as the share type, then closes the popup.
     */
    override fun onItemClick(shareItem: ShareItem) {
        ShareItem.share(shareItem.mType, shareCallback)
        dismiss()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.pop_layout_cancel) {
            dismiss()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // This is the title's top edge in menuView coordinates, which is the same space as event.y
        // on this root.
        val height = menuView.findViewById<View>(R.id.window_title).top
        val y = event.y.toInt()
        if (event.action == MotionEvent.ACTION_UP) {
            // For example, with the title top at 120px, a release at y = 80 dismisses and a
            // release at y = 150 does not.
            if (y < height) {
                dismiss()
            }
        }
        // Returning true consumes every touch that reaches the root, whatever its position.
        return true
    }

    fun setShareCallback(callback: ShareItem.IShareCallback) {
        shareCallback = callback
    }

    /**
     * Whether showing the popup dims the activity behind it. LiveShareWrapDialog turns it off: it
     * hosts the popup in its own window and replaces the dismiss listener that would undo the dim.
     */
    fun setOptionEnabled(enabled: Boolean) {
        setDimBackground(enabled)
    }

    /** Runs each time the popup closes (ActivityWebFragment restores its own share data with it). */
    fun setRefreshAction(action: Runnable) {
        refreshAction = action
    }

    override fun onDismiss() {
        // The base dismissal runs first, then the refresh action, and this happens on every close
        // path.
        super.onDismiss()
        refreshAction?.run()
    }

    /**
     * Replaces the contents in place so the list object the adapter holds stays the same. This
     * method is also called from init before the adapter exists.
     */
    protected open fun setShareItems(items: ArrayList<ShareItem>) {
        shareItems.clear()
        shareItems.addAll(items)
    }

    class ShareItemSpacingDecoration : RtlAwareItemDecoration() {
        override fun computeItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // With four columns, positions 0 to 3 form the first row. Position 4 and above get a
            // 19.33dp top margin, and NO_POSITION (-1) gets none.
            val position = parent.getChildAdapterPosition(view)
            // 第一行之后的条目增加上边距
            if (position > 3) outRect.top = ScreenUtil.dpToPx(19.33f)
        }
    }
}
