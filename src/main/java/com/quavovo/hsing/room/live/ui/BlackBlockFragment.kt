/*
 * Shows a paged list of restricted users, either for a room or, when no room id is passed, for the
 * current user's uid, and lets each row be lifted. The view model loads pages into LiveData, and
 * the observers refill the shared users list; the adapter calls onAction when it needs more. In a
 * room, a delete tap stores the row in selectedPosition, registers listener on the room event bus
 * and opens a menu; a later role change then removes that row. Without a room, the row is removed
 * once deleteBanLock reports success.
 */
package com.quavovo.hsing.room.live.ui

import JNI.pack.LiveRoomJNI
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FragmentLiveBlackBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.fragment.BasicLazyLoadFragment
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.adapter.BlockUserAdapter
import com.quavovo.hsing.room.live.base.EmptyRoomListener
import com.quavovo.hsing.room.live.bean.SuccessRes
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveBlackViewModel
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.ListDialogs
import kotlinx.coroutines.launch

class BlackBlockFragment : BasicLazyLoadFragment(), ActionCallback {
    lateinit var binding: FragmentLiveBlackBinding
    lateinit var viewModel: LiveBlackViewModel
    lateinit var adapter: BlockUserAdapter
    var roomId = 0
        private set
    var type = 0
        private set
    /**
     * The one menu dialog that is currently open, shared by showMenu, buildMenu and its click
     * handler; it is null when no menu is shown.
     */
    private var dialog: CountdownDialog? = null
    /**
     * Backing list handed to the adapter; the observers and both delete paths change it in place
     * and then call notifyDataSetChanged.
     */
    val users: ArrayList<UserInfo> = ArrayList()

    /**
     * Builds a tip dialog whose positive button sends true to onConfirm and whose negative button
     * sends false, each after cancelling the dialog. The negative button appears when isCancel is
     * true or a non-empty cancel label is given, and its label falls back to the shared cancel
     * string.
     */
    fun showConfirmDialog(content: String, positiveText: String, isCancel: Boolean, cancel: String?, onConfirm: ((Boolean) -> Unit)?) {
        ConfirmDialog(activity).apply {
            setContentGravity(Gravity.CENTER)
            setTitle(HSingApplication.getStringById(R.string.tip))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContent(content)
            setPositiveButton(positiveText, ConfirmClickListener(onConfirm))
            if (isCancel || !cancel.isNullOrEmpty()) {
                showNegativeButton()
                setNegativeButton(cancel
                        ?: HSingApplication.getStringById(R.string.cancel), CancelClickListener(onConfirm))
            } else {
                hideNegativeButton()
            }
        }.show()
    }

    /**
     * 弹出用户信息菜单
     */
    fun showMenu(context: Context, uid: Int, opType: Int) {
        // Any menu still open is dismissed first, so only one is on screen.
        dialog?.also {
            it.dismiss()
            dialog = null
        }
        dialog = buildMenu(context, uid, opType)
        dialog?.show()
    }

    /**
     * 构建用户信息菜单列表
     */
    private fun buildMenu(context: Context, uid: Int, opType: Int): CountdownDialog {
        LiveRoomJNI.getRoomUserInfo(uid)
        val items: ArrayList<ListDialogs.ListItem> = ArrayList()
        // opType is a bit set: the value 2 adds the unban item and 1 adds the unlock item. For
        // example, the delete tap passes 2 when type is 1, giving unban plus cancel, and passes 1
        // otherwise, giving unlock plus cancel.
        if (opType.and(2) == 2) { // 解禁
            items.add(ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel_ban_to_post), false, 0, 0))
        }
        if (opType.and(1) == 1) { // 解锁
            items.add(ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel_lock), false, 0, 1))
        }
        // The cancel item is always added. The click handler below switches on item ids 0, 1 and
        // 2, which match the last argument given to each item here.
        items.add(ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false, -1, 2))

        dialog = ListDialogs.showList(context, items, AdapterView.OnItemClickListener { parent, view, position, id ->
            when (id.toInt()) {
                0 -> {
                    // Sets the role to 10 at once; listener removes the row later, when the role
                    // change arrives.
                    LiveRoomJNI.setRole(uid, 10)
                    dialog?.dismiss()
                    dialog = null
                }
                1 -> {
                    // Unlock asks for confirmation first. The menu is dismissed right away, and
                    // the answer arrives later through the callback.
                    showConfirmDialog(HSingApplication.getStringById(R.string.kroom_set_who_to_unlock_tip), HSingApplication.getStringById(R.string.confirm), true, null) { confirm ->
                        if (confirm) {
                            LiveRoomJNI.setRole(uid, 10)
                        } else {
                            // Declining drops the pending listener and clears the row, so a later
                            // role event cannot remove it.
                            LiveRoomService.getInstance().eventBus?.unregister(listener)
                            selectedPosition = -1
                        }
                    }
                    dialog?.dismiss()
                    dialog = null
                }
                2 -> {
                    // A plain cancel undoes the listener registration and row selection set up by
                    // the delete tap.
                    LiveRoomService.getInstance().eventBus?.unregister(listener)
                    selectedPosition = -1
                    dialog?.dismiss()
                    dialog = null
                }
            }
        }
        )
        return dialog!!
    }

    /**
     * One-shot handler: on the first role change it removes the row at selectedPosition, if one is
     * set, and then unregisters itself, so each delete tap handles a single event.
     */
    val listener = object : EmptyRoomListener() {
        override fun onLiveRoleChanged(target: LRoomUserInfo?, roomId: Int, self: LRoomUserInfo?) {
            super.onLiveRoleChanged(target, roomId, self)
            // A selectedPosition of -1 means no row is pending, so the event only unregisters the
            // listener.
            if (selectedPosition != -1) {
                users.remove(users[selectedPosition])
                adapter.notifyDataSetChanged()
                selectedPosition = -1
            }
            val eventBus = LiveRoomService.getInstance().eventBus
            eventBus?.unregister(this)
        }
    }
    var selectedPosition: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_live_black, container, false)
        binding = FragmentLiveBlackBinding.bind(root)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(LiveBlackViewModel::class.java)
        val bundle = arguments
        // Missing arguments leave roomId at 0, which makes every request use the current user's
        // uid instead of a room id.
        roomId = bundle?.getInt(BlackBlockActivity.getRid()) ?: 0
        type = bundle?.getInt("type") ?: 0

        adapter = BlockUserAdapter(users, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v?.id == R.id.ivDel) {
                    // The row position is read from the clicked view's tag.
                    val pos = v.tag as Int
                    if (roomId != 0) {
                        val eventBus = LiveRoomService.getInstance().eventBus
                        // The listener is registered again on every delete tap and removed after
                        // one event, on cancel, or in onDestroy.
                        eventBus?.register(listener)
                        selectedPosition = pos
                        showMenu(requireContext(), users[pos].uid, if (type == 1) 2 else 1)
                    } else {
                        viewModel.viewModelScope.launch {
                            // This branch runs only when roomId is 0, so the current user's uid is
                            // always the id passed here.
                            val res = viewModel.deleteBanLock(if (roomId != 0) roomId else HSingApplication.getContext().getUid(), users[pos].uid)
                            if (res != null) {
                                // The row is removed only when the response data is a SuccessRes
                                // with success set to true; otherwise the list stays as it is.
                                if ((res.data as SuccessRes?)?.success == true) {
                                    users.remove(users[pos])
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        })

        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        adapter.setLoadMoreEnabled(true)
        adapter.setLoadMoreListener(this)

        // The first page is requested with true, while onAction asks for later pages with false.
        viewModel.requestBlackBlockUserList(if (roomId != 0) roomId else HSingApplication.getContext().getUid(), type, true)
        viewModel.blackUserList.observe(this, object : Observer<List<UserInfo>?> {
            override fun onChanged(res: List<UserInfo>?) {
                // A null or empty result leaves the current rows in place; the emptyState observer
                // drives the no-data view instead.
                if (res.isNullOrEmpty()) {
                    return
                } else {
                    users.clear()
                    users.addAll(res)
                    adapter.notifyDataSetChanged()
                }
            }
        })

        viewModel.noMoreState.observe(this, object : Observer<Boolean> {
            override fun onChanged(noMore: Boolean) {
                // Load-more stays on until the view model reports that there is nothing more to
                // load.
                adapter.setLoadMoreEnabled(!noMore)
            }
        })

        viewModel.emptyState.observe(this, object : Observer<Boolean> {
            override fun onChanged(empty: Boolean) {
                binding.nodata.visibility = (if (empty) View.VISIBLE else View.GONE)
                // An empty list also turns off load-more, so the adapter stops asking for pages.
                if (empty) {
                    binding.nodata.showNoData()
                    adapter.setLoadMoreEnabled(false)
                }
            }
        })
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
    }

    /**
     * Called by the adapter as its load-more listener to fetch the next page for the same id and
     * type.
     */
    override fun onAction() {
        viewModel.requestBlackBlockUserList(if (roomId != 0) roomId else HSingApplication.getContext().getUid(), type, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters listener in case a menu was left open while it was still on the bus.
        LiveRoomService.getInstance().eventBus?.unregister(listener)
    }
}
