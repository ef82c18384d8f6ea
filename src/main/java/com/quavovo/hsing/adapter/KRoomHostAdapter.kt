/*
 * Lists room hosts in a RecyclerView from an item list given at construction, with load-more
 * turned off. Each row shows the host's portrait, nick and title and level icons, and the portrait
 * opens that user's space. When showActions is set, mode 2 rows show an agree text that calls
 * KRoomJNI.changeHost(uid, 1) at once. Rows in other modes show a delete icon instead. That icon
 * opens a shared confirm dialog, which calls changeHost(uid, 0) when confirmed. The dialog is
 * created lazily, reused across rows, and dismissed and dropped in clear().
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import JNI.pack.KRoomJNI
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.PageCountUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.HeadPortraitView
import com.quavovo.hsing.views.NickLayout

/**
 * @description: 主持人列表
 */
class KRoomHostAdapter(items: ArrayList<UserInfo>, private val showActions: Boolean, private val mode: Int) : LoadMoreAdapter<UserInfo>() {

    /**
     * Created on the first delete tap and reused afterwards. Only its positive button is replaced
     * per call. clear() dismisses it and sets it to null.
     */
    private var confirmDialog: ConfirmDialog? = null

    init {
        setItems(items)
        // The whole list is supplied at construction, so load-more is disabled and marked as
        // having nothing more.
        setLoadMoreEnabled(false)
        setNoMore(true)
    }


    private fun showDeleteDialog(uid: Int) {
        // Message, gravity and cancel button do not depend on the row, so they are set only when
        // the dialog is first created.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog(ActivityLauncher.getTopActivity())
            confirmDialog!!.setContentGravity(Gravity.CENTER)
            confirmDialog!!.setMessage(ResourceHelper.getInstance().getString(R.string.confirm_delete_host))
            confirmDialog!!.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), CancelDialogListener)
        }

        // Replaced on every call, so confirming acts on the uid of the row tapped most recently.
        confirmDialog!!.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), ConfirmDialogListener(uid))
        confirmDialog!!.show()
    }

    override fun clear() {
        super.clear()
        if (confirmDialog != null) {
            confirmDialog!!.dismiss()
            confirmDialog = null
        }
    }

    override fun getItemType(position: Int): Int {
        // Every row shares this one view type, so onCreateItemViewHolder ignores viewType.
        return -101
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        val user = getItem(position)
        val hostHolder = holder as HostHolder
        hostHolder.portrait.setStepToFirst(true)
        hostHolder.portrait.setUserInfo(user)
        hostHolder.portrait.setOnClickListener(OpenSpaceClickListener(user))
        hostHolder.nickLayout.nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        hostHolder.nickLayout.setTvColor(user)
        // The drawable is found by a name built from singerTitleLv; for example, 3 gives
        // "song_friends_3". getIdentifier returns 0 when no drawable has that name.
        hostHolder.titleIcon.setImageResource(HSingApplication.getContext().resources.getIdentifier("song_friends_" + user.singerTitleLv, "drawable", HSingApplication.getContext().packageName))
        // The level drawable name is built from PageCountUtil.getPageCount(singerLv), not from
        // singerLv directly.
        hostHolder.levelIcon.setImageResource(HSingApplication.getContext().resources.getIdentifier("level_" + PageCountUtil.getPageCount(user.singerLv), "drawable", HSingApplication.getContext().packageName))

        if (showActions) {
            // Mode 2 shows the agree text. Any other mode shows the delete icon, which asks for
            // confirmation first.
            if (mode == 2) {
                hostHolder.agreeText.text = HSingApplication.getResString(R.string.agree)
                hostHolder.agreeText.visibility = View.VISIBLE
                hostHolder.agreeText.setOnClickListener(ChangeHostClickListener(user))
            } else {
                hostHolder.deleteIcon.visibility = View.VISIBLE
                hostHolder.deleteIcon.setOnClickListener({
                    showDeleteDialog(user.uid)
                })
            }
        }

        // The last row hides its divider. INVISIBLE keeps the divider's space, so row heights stay
        // equal.
        if (position == dataCount - 1) {
            hostHolder.divider.visibility = View.INVISIBLE
        } else {
            hostHolder.divider.visibility = View.VISIBLE
        }

    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_kroom_host, parent, false)
        return KRoomHostAdapter.HostHolder(view)
    }

    private class HostHolder(view: View) : RecyclerView.ViewHolder(view) {
        val portrait = itemView.findViewById(R.id.host_portrait) as HeadPortraitView
        val nickLayout = itemView.findViewById(R.id.host_nick) as NickLayout
        val titleIcon = itemView.findViewById(R.id.host_singer_title) as ImageView
        val levelIcon = itemView.findViewById(R.id.host_singer_level) as ImageView
        val deleteIcon = itemView.findViewById(R.id.delete_iv) as ImageView
        val agreeText = itemView.findViewById(R.id.agree_tv) as TextView
        val divider = itemView.findViewById(R.id.line) as View
    }


    /**
     * Captures the row's user and opens UserSpaceActivity with that uid and a tab extra of 1.
     */
    class OpenSpaceClickListener(private val user: UserInfo) : View.OnClickListener {

        override fun onClick(view: View) {
            val intent = Intent(HSingApplication.getContext(), UserSpaceActivity::class.java)
            intent.putExtra("uid", user.uid)
            intent.putExtra("tab", 1)
            ActivityLauncher.launch(HSingApplication.getContext(), intent)

        }
    }

    /**
     * Holds no state, so a single instance serves as the cancel button for the shared dialog.
     */
    object CancelDialogListener : OnItemSelectListener {

        override fun onItemSelect(dialog: DialogHandle, index: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Holds the uid chosen when the dialog was shown. It dismisses the dialog before calling
     * changeHost with 0.
     */
    class ConfirmDialogListener(private val uid: Int) : OnItemSelectListener {

        override fun onItemSelect(dialog: DialogHandle, index: Int) {
            dialog.dismiss()
            KRoomJNI.changeHost(uid, 0)
        }
    }

    /**
     * Calls changeHost with 1 straight from the row tap, with no confirmation dialog.
     */
    class ChangeHostClickListener(private val user: UserInfo) : View.OnClickListener {

        override fun onClick(view: View) {
            KRoomJNI.changeHost(user.uid, 1)

        }
    }
}
