/*
 * Shows a list of cherish tasks in a RecyclerView, loaded from one of two sources depending on
 * whether the current live room is the user's own. The owner path requests finish details and
 * observes the finish list. Any other viewer requests the fans' task status for the room and
 * observes the task list. Both observers hide the loading view, show either the list or the empty
 * view, and copy the data into `tasks` for the adapter. Item clicks come back through
 * `onTaskClick`, which closes the parent dialog and, for some task ids, posts a result to a shared
 * view model.
 */
package com.quavovo.hsing.room.live.ui

import JNI.pack.LiveRoomJNI
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FragmentLiveCherishTaskBinding
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.LRoomInfo
import com.quavovo.hsing.room.live.adapter.CherishTaskAdapter
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.CherishTaskBean
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder

class LiveCherishTaskFragment : BasicFragment(), CherishTaskAdapter.TaskClickCallback<CherishTaskBean> {

    private lateinit var mBinding: FragmentLiveCherishTaskBinding
    private lateinit var mAdapter: CherishTaskAdapter
    /**
     * Built from the store held by `SharedViewModelHolder` rather than this fragment's own store,
     * and fetched at construction time. The instance is therefore shared with any other code using
     * that store.
     */
    private val cherishViewModel: LiveCherishViewModel = ViewModelProvider(SharedViewModelHolder.getInstance().storeHolder).get(LiveCherishViewModel::class.java)
    /**
     * Resolved lazily from the shared store and factory providers, so it is first created on the
     * first click that posts a result.
     */
    private val taskViewModel: LiveRoomResultViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance,
        ViewModelFactoryProvider.instance)
    /**
     * The adapter always receives this same list instance; each emission clears and refills it.
     */
    private var tasks: MutableList<CherishTaskBean> = mutableListOf()

    /**
     * Every handled branch casts `parentFragment` to `DialogFragment`, so this fragment must be
     * hosted inside one or the cast throws. Ids other than 1, 2 and 3 do nothing.
     */
    override fun onTaskClick(bean: CherishTaskBean) {
        when (bean.getTask_id()) {
            1 -> {
                (parentFragment as DialogFragment).dialog?.dismiss()
                // The dialog is dismissed before the result is posted with the current room user
                // info; task 3 posts the same call with 6 instead of 3.
                taskViewModel.postResult(LiveDialogHelper.sendGiftType, LiveRoomJNI.getCurrentRoomUserInfo(), false, 3)
            }
            2 -> {
                (parentFragment as DialogFragment).dialog?.dismiss()
            }
            3 -> {
                (parentFragment as DialogFragment).dialog?.dismiss()
                taskViewModel.postResult(LiveDialogHelper.sendGiftType, LiveRoomJNI.getCurrentRoomUserInfo(), false, 6)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_cherish_task, container, false)
        // `onViewCreated` reads `mBinding`, so it must be assigned here first.
        mBinding = FragmentLiveCherishTaskBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing `this` as the callback routes item clicks to `onTaskClick`.
        mAdapter = CherishTaskAdapter(this)
        mBinding.rvCherishTask.setHasFixedSize(true)
        mBinding.rvCherishTask.layoutManager = LinearLayoutManager(context)
        mBinding.rvCherishTask.adapter = mAdapter
        if (LiveRoomJNI.isMyRoom()) {
            mBinding.tvCherishTaskDesc.visibility = View.GONE
            mBinding.loadingView.showLoading()
            cherishViewModel?.getTaskFinishDetail()
            // The observer runs on each emission while this fragment's lifecycle is active. A null
            // or empty list hides the RecyclerView and shows the empty view instead.
            cherishViewModel?.getTaskFinishList()?.observe(this, Observer<List<CherishTaskBean>> {
                mBinding.loadingView.hide()
                if (it == null || it.size == 0) {
                    mBinding.rvCherishTask.visibility = View.GONE
                    mBinding.noDataView.showEmpty()
                    return@Observer
                }
                mBinding.rvCherishTask.visibility = View.VISIBLE
                mBinding.noDataView.hide()
                tasks.clear()
                tasks.addAll(it)
                mAdapter.setItems(tasks)
            })
        } else {
            mBinding.tvCherishTaskDesc.visibility = View.VISIBLE
            if (cherishViewModel != null) {
                val info: LRoomInfo = LiveRoomJNI.getLRoomInfo()
                // Non-owners request task completion data keyed by the current room's id.
                cherishViewModel.getFansTaskFinish(info.getRoomId())
            }
            // Handles its data the same way as the owner branch, but observes the task list
            // instead of the finish list.
            cherishViewModel?.getTaskList()?.observe(this, Observer<List<CherishTaskBean>> {
                mBinding.loadingView.hide()
                if (it == null || it.size == 0) {
                    mBinding.rvCherishTask.visibility = View.GONE
                    mBinding.noDataView.showEmpty()
                    return@Observer
                }
                mBinding.rvCherishTask.visibility = View.VISIBLE
                mBinding.noDataView.hide()
                tasks.clear()
                tasks.addAll(it)
                mAdapter.setItems(tasks)
            })
        }
    }
}
