/*
 * Shows a paged, pull-to-refresh list of CherishBean entries and lets the user toggle each entry's
 * auto-renew flag. Page requests go from onRefresh, onAction and onActivityCreated to
 * LiveCherishViewModel.inGroupList, and results come back through the getInGroupList observer,
 * which merges them into cherishList and hands that list to the adapter. A toggle goes from the
 * adapter to onAutoPayChanged and then to modifyRenewStatus, and the getRenewStatusMap observer
 * then updates the same row in cherishList. onActivityCreated must run before any callback,
 * because it creates the view model and adapter that those callbacks use.
 */
package com.quavovo.hsing.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FragmentCherishJoinedBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.room.live.adapter.CherishJoinedAdapter
import com.quavovo.hsing.room.live.bean.CherishBean
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SpaceItemDecoration
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.ValuesUtil
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.ToastUtil

/**
 * Acts as its own adapter callback, refresh listener and load-more listener, so every user action
 * on the list is routed back into this fragment.
 */
class CherishJoinedFragment : BasicFragment(), CherishJoinedAdapter.Callback<CherishBean>,
    SwipeRefreshLayout.OnRefreshListener, ActionCallback {

    private lateinit var liveCherishViewModel: LiveCherishViewModel

    /**
     * Next page to request, where 1 means the next response replaces cherishList instead of
     * extending it. The observer reads the value current when a response arrives, not the page
     * that response was requested for.
     */
    private var page = 1
    /**
     * Also the threshold for load-more: a response with at least this many items is taken to mean
     * that more pages may exist.
     */
    private var pageSize = 10

    /**
     * All rows loaded so far across pages; positions from the adapter and from the renew-status
     * map index into this list.
     */
    private val cherishList: MutableList<CherishBean> = mutableListOf()

    private lateinit var mCherishAdapter: CherishJoinedAdapter

    private lateinit var mBinding: FragmentCherishJoinedBinding

    /**
     * Requests the opposite of the current flag: is_auto 0 sends 1, and any other value, null
     * included, sends 0, so is_auto 1 sends 0. The row is changed not here but in the
     * getRenewStatusMap observer once the view model reports back. bean.gid must be non-null or
     * the !! throws.
     */
    override fun onAutoPayChanged(position: Int, bean: CherishBean) {
        val isAuto = if (bean?.is_auto == 0) {
            1
        } else {
            0
        }
        liveCherishViewModel.modifyRenewStatus(position,bean?.gid!!, isAuto)
    }

    override fun onCherishClick(bean: CherishBean) {
    }


    /**
     * Pull-to-refresh resets page so the observer clears the list and stops the refresh spinner
     * when the first page arrives.
     */
    override fun onRefresh() {
        page = 1
        liveCherishViewModel.inGroupList(1, pageSize)
    }

    /**
     * Called by the adapter's load-more trigger; page is advanced before the request so the
     * observer appends rather than replaces.
     */
    override fun onAction() {
        page++
        liveCherishViewModel.inGroupList(page, pageSize)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_cherish_joined, container, false)
        // The binding is kept for onActivityCreated, which configures the views it holds.
        mBinding = FragmentCherishJoinedBinding.bind(view)
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the fragment itself rather than the activity, so this instance's list data is
        // not shared with other fragments.
        liveCherishViewModel = ViewModelProvider(this).get(LiveCherishViewModel::class.java)

        mBinding.rvCherishJoined.setHasFixedSize(true)
        mBinding.rvCherishJoined.layoutManager = LinearLayoutManager(context)
        mCherishAdapter = CherishJoinedAdapter(this)
        (mBinding.rvCherishJoined.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mBinding.rvCherishJoined.adapter = mCherishAdapter
        mBinding.rvCherishJoined.addItemDecoration(
            SpaceItemDecoration(
                ScreenUtil.dpToPx(0f),
                ScreenUtil.dpToPx(0f), ScreenUtil.dpToPx(10f),
                ScreenUtil.dpToPx(15f), 1
            )
        )
        // The first page is requested before its observer is attached; LiveData still delivers the
        // latest value once the observer becomes active.
        mBinding.loadingView.show()
        page = 1
        liveCherishViewModel.inGroupList(page, pageSize)
        liveCherishViewModel.getInGroupList().observe(viewLifecycleOwner, Observer { list ->

            mBinding.loadingView.hide()
            // Only a first-page response clears the old rows and ends the pull-to-refresh spinner.
            if (page == 1) {
                cherishList.clear()
                mBinding.refreshLayout.isRefreshing = false
            }
            if (list == null || list.isEmpty()) {
                mCherishAdapter.setLoadMoreEnabled(false)
            } else {
                // A full page turns load-more on: with pageSize 10, a response of 10 items enables
                // it and a response of 7 disables it. A null or empty response disables it and
                // adds nothing.
                if (list.size >= pageSize) {
                    mCherishAdapter.setLoadMoreEnabled(true)
                } else {
                    mCherishAdapter.setLoadMoreEnabled(false)
                }
                cherishList.addAll(list)
            }
            // The empty view appears only when no rows remain after merging, so an empty later
            // page keeps the earlier rows on screen.
            if (cherishList.size > 0) {
                mBinding.emptyView.hide()
                mBinding.rvCherishJoined.visibility = View.VISIBLE
                mCherishAdapter.setCherishes(cherishList)
            } else {
                mBinding.emptyView.show()
                mBinding.emptyView.showEmpty()
                mBinding.rvCherishJoined.visibility = View.GONE
            }
        })

        // The map's first key is the row position passed to modifyRenewStatus, and its value
        // carries either an error or a Boolean result.
        liveCherishViewModel.getRenewStatusMap().observe(viewLifecycleOwner, Observer { map ->
            val position = map.keys.toIntArray()[0]
            val value = map[position]
            val error = value?.errorInfo?.message
            // A non-empty error message is shown as a toast and the row is left as it was.
            if (error?.isNotEmpty() == true){
                ToastUtil.showPlainText(context, error)
            }else{
                // the request succeeded: flip the auto-renew flag locally
                if (value?.data!!){
                    // Turning the flag on also opens a confirm-only tip that names the anchor;
                    // turning it off shows nothing.
                    if (cherishList[position].is_auto != 0){
                        cherishList[position].is_auto = 0
                    }else{
                        cherishList[position].is_auto = 1
                        val content = TextUtil.format(
                            HSingApplication.getResString(R.string.cherish_auto_pay_success),cherishList[position].anchor_info?.nick
                        )
                        val positive = ValuesUtil.getInstance().getText(R.string.confirm)
                        buildTipDialog(content,positive,false,null,null)
                    }
                    mCherishAdapter.notifyItemChanged(position)
                }else{
                    // A false result shows the network tip and redraws the row while leaving
                    // is_auto unchanged.
                    ToastUtil.showPlainText(context, HSingApplication.getResString(R.string.net_is_invalid_tip))
                    cherishList[position].is_auto!!
                    mCherishAdapter.notifyItemChanged(position)
                }
            }
        })

        mBinding.refreshLayout.setOnRefreshListener(this)
        mCherishAdapter.setLoadMoreListener(this)
    }

    /**
     * Confirm handler: closes the dialog, then reports true to the optional callback; a null
     * dialog makes the !! throw.
     */
    private class PositiveListener(
        private val callback: ((Boolean) -> Unit)?
    ) : OnItemSelectListener {
        override fun onItemSelect(dialog: DialogHandle?, itemIndex: Int) {
            dialog!!.cancel()
            if (callback != null) callback.invoke(true)
        }
    }

    /**
     * Cancel handler: closes the dialog, then reports false to the optional callback.
     */
    private class NegativeListener(
        private val callback: ((Boolean) -> Unit)?
    ) : OnItemSelectListener {
        override fun onItemSelect(dialog: DialogHandle?, itemIndex: Int) {
            dialog!!.cancel()
            callback?.invoke(false)
        }
    }


    /**
     * Builds and shows a titled dialog that only its buttons can close, since both back and
     * outside touches are disabled. The cancel button appears when alwaysCanCanel is set or
     * negative is non-empty, and its label falls back to the cancel string only when negative is
     * null. The one call here passes no negative text and no callback, so only the confirm button
     * shows.
     */
    private fun buildTipDialog(
        content: String?,
        positive: String?,
        alwaysCanCanel: Boolean,
        negative: String?,
        callback: ((Boolean) -> Unit)?
    ) {
        val confirm = ConfirmDialog(context).apply {
            setContentGravity(Gravity.CENTER)
            setTitle(HSingApplication.getResString(R.string.tip))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentText(content)
            setConfirmButton(positive, PositiveListener(callback))
            if (alwaysCanCanel || (negative != null && negative.isNotEmpty())) {
                showCancelButton()
                val negText = negative ?: HSingApplication.getResString(R.string.cancel)
                setCancelButton(negText, NegativeListener(callback))
            } else {
                hideCancelButton()
            }
        }
        confirm.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
