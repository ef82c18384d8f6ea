/*
 * Shows a paged, pull-to-refresh list of GuardStar entries loaded through
 * LiveGuardViewModel.loadInGuard. onRefresh, onAction and onActivityCreated issue the page
 * requests. The inGuardList observer merges each response into guardStarList, switches load-more
 * on or off, and swaps between the list and the no-data view. The page field is shared by the
 * requests and the observer, which uses it to decide whether a response replaces or extends the
 * list.
 */
package com.quavovo.hsing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FragmentGuardStarInBinding
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.room.live.adapter.GuardStarInAdapter
import com.quavovo.hsing.room.live.bean.GuardStar
import com.quavovo.hsing.room.live.viewmodel.LiveGuardViewModel
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SpaceItemDecoration

/**
 * Routes refresh, load-more and item clicks back into the fragment; star clicks are accepted but
 * do nothing.
 */
class GuardStarInFragment : BasicFragment(), SwipeRefreshLayout.OnRefreshListener, ActionCallback,
    GuardStarInAdapter.OnGuardStarClickListener<GuardStar> {

    private lateinit var liveGuardViewModel: LiveGuardViewModel

    /**
     * Next page to request; the observer reads it when a response is delivered and treats 1 as a
     * response that replaces the list.
     */
    private var page = 1
    /**
     * Page size sent to loadInGuard, and also the size of a full page that keeps load-more
     * enabled.
     */
    private var pageSize = 10

    /**
     * Rows merged across all pages received, passed whole to the adapter after each response.
     */
    private val guardStarList: MutableList<GuardStar> = mutableListOf()

    private lateinit var mGuardStarHostAdapter: GuardStarInAdapter

    private lateinit var mBinding: FragmentGuardStarInBinding

    override fun onGuardStarClick(star: GuardStar) {
    }



    /**
     * Pull-to-refresh resets page so the next response replaces the list and stops the spinner.
     */
    override fun onRefresh() {
        page = 1
        liveGuardViewModel.loadInGuard(1, pageSize)
    }

    /**
     * Load-more trigger from the adapter; page is incremented first so the response is appended.
     */
    override fun onAction() {
        page++
        liveGuardViewModel.loadInGuard(page, pageSize)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_guard_star_in, container, false)
        mBinding = FragmentGuardStarInBinding.bind(view)
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        liveGuardViewModel = ViewModelProvider(this).get(LiveGuardViewModel::class.java)

        mBinding.rvGuardStar.setHasFixedSize(true)
        mBinding.rvGuardStar.layoutManager = LinearLayoutManager(context)
        mGuardStarHostAdapter = GuardStarInAdapter(this)
        (mBinding.rvGuardStar.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mBinding.rvGuardStar.adapter = mGuardStarHostAdapter
        mBinding.rvGuardStar.addItemDecoration(
            SpaceItemDecoration(
                ScreenUtil.dpToPx(0f),
                ScreenUtil.dpToPx(0f), ScreenUtil.dpToPx(15f),
                ScreenUtil.dpToPx(15f), 1
            )
        )
        // The loading view covers the first request, and the observer hides it on every response.
        mBinding.loadingView.show()
        page = 1
        liveGuardViewModel.loadInGuard(page, pageSize)
        liveGuardViewModel.inGuardList.observe(viewLifecycleOwner, Observer { list ->
            mBinding.loadingView.hide()
            // Only a first-page response clears guardStarList and ends refreshing.
            if (page == 1) {
                guardStarList.clear()
                mBinding.refreshLayout.isRefreshing = false
            }
            if (list == null || list.isEmpty()) {
                mGuardStarHostAdapter.setLoadMoreEnabled(false)
            } else {
                // With pageSize 10, a response of 10 or more items keeps load-more on, while 4
                // items or an empty response turns it off; only non-empty responses add rows.
                if (list.size >= pageSize) {
                    mGuardStarHostAdapter.setLoadMoreEnabled(true)
                } else {
                    mGuardStarHostAdapter.setLoadMoreEnabled(false)
                }
                guardStarList.addAll(list)
            }
            // The no-data view shows only when nothing has been loaded at all, not when a later
            // page comes back empty.
            if (guardStarList.size > 0) {
                mBinding.noDataView.hide()
                mBinding.rvGuardStar.visibility = View.VISIBLE
                mGuardStarHostAdapter.setGuardStars(guardStarList)
            } else {
                mBinding.noDataView.show()
                mBinding.noDataView.showEmpty()
                mBinding.rvGuardStar.visibility = View.GONE
            }
        })
        // Listeners are attached last, after the adapter and view model exist, since both
        // callbacks use them.
        mBinding.refreshLayout.setOnRefreshListener(this)
        mGuardStarHostAdapter.setLoadMoreListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
