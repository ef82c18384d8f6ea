/*
 * Shows a family task list that reloads each time the page becomes visible. refreshData shows a
 * loading dialog and sends the request. The reply comes back through the event bus as event 6826,
 * and onEvent copies its data into mTasks, which the adapter also reads. onCreateView must run
 * first because it inflates mView, which initViews needs.
 */
package com.quavovo.hsing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.ShouhuTaskAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Clan
import com.quavovo.hsing.utils.FamilyRequests
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.views.LoadingDialogView

class ShouhuTaskFragment : BasicLazyLoadFragment(), EventBus.EventListener {
    private lateinit var mView: ViewGroup
    private lateinit var mLoading: LoadingDialogView
    private lateinit var mRecyclerView: RecyclerView
    private var mCache: HashMap<String, String>? = null
    /**
     * The adapter keeps this same list instance, so the list is changed in place and never
     * reassigned.
     */
    private val mTasks = ArrayList<Clan.FamilyTask>()
    private val mAdapter = ShouhuTaskAdapter(mTasks)
    private fun initViews() {
        mLoading = mView.findViewById(R.id.loading)
        mRecyclerView = mView.findViewById(R.id.recycler_view)
        mRecyclerView.adapter = mAdapter

        mRecyclerView.layoutManager = LinearLayoutManager(HSingApplication.getContext())
    }

    private fun refreshData() {
        // The dialog stays up until the 6826 reply arrives, so this check stops a second request
        // while one is pending.
        if (mLoading.isShowing) {
            return
        }

        mLoading.show()
        FamilyRequests.getInstance().getFamilyTask()
    }

    override fun onEvent(event: EventBus.EventMessage) {
        when (event.what) {
            // family task list response
            6826 -> {
                // The dialog is hidden before the success check, so a failed reply also dismisses
                // it and refreshData can run again.
                mLoading.hide()

                if (!event.success) {
                    event.showError()
                    return
                }

                val list: ArrayList<Clan.FamilyTask> = event.data as ArrayList<Clan.FamilyTask>
                // Clearing and refilling keeps the list that the adapter holds; a new list object
                // would leave the adapter showing the old items.
                mTasks.clear()
                mTasks.addAll(list)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // This registration comes after initViews, so mLoading is set before any reply is handled.
        EventBus.getInstance().register(this, 6826)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_shouhu_task, container, false) as ViewGroup
        return mView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        mAdapter.clear()
    }

    override fun onVisibleChanged(visible: Boolean) {
        if (visible) {
            refreshData()
            val map = HashMap<String, String>()
            // The backslash keeps the dollar sign as part of the key instead of starting a string
            // template.
            map["\$screen_name"] = "家族主页-家族守护子页面访问"
            ReportUtil.trackScreenView(map)
        }
    }

    fun clearCache() {
        mCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
