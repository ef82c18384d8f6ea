/*
 * Shows a bottom-anchored dialog listing hand-tool groups vertically and hands a tapped tool to
 * LiveFUToolsViewModel. showWithDefault stores the caller's JSON, which goes unchanged to
 * HandToolAdapter, and asks the view model to load. The handToolData observer then fills mList
 * with one HandTool group per response_data key and sets a download state on each group's tools
 * from FuToolDownloader. Download results from EventBus update those nested tools in place. Unlike
 * the face list, mList holds groups rather than single tools and has no fixed leading entry.
 */
package com.quavovo.hsing.room.live.dialog

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.DialogHandToolsBinding
import com.google.gson.Gson
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.model.HandTool
import com.quavovo.hsing.room.live.adapter.HandToolAdapter
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FuToolDownloader
import com.quavovo.hsing.utils.ScreenUtil
import org.json.JSONObject

/**
 * 手势
 */
class HandToolsDialog : BasicFragment(), EventListener {
    private val viewModel by ViewModelLazy(LiveFUToolsViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private lateinit var mBinding: DialogHandToolsBinding
    private lateinit var mAdapter: HandToolAdapter
    /**
     * Holds whole groups, while the selectable tools live in each group's list.
     */
    private val mList = ArrayList<HandTool>()
    /**
     * Read once, when onActivityCreated builds the adapter, so assigning this field later does not
     * reach the adapter.
     */
    private var defaultJson: JSONObject? = null
    /**
     * show() only schedules the transaction, so defaultJson is set before onActivityCreated builds
     * the adapter with it.
     */
    fun showWithDefault(manager: FragmentManager,tag:String?,default:JSONObject){
        super.show(manager, tag)
        defaultJson = default
        viewModel.loadHandTools()
    }

    /**
     * Searches every group's list, skipping groups whose list is null, and returns after the first
     * tool matching on id, kind and type. success true sets downloadState 1, and anything else
     * sets 0.
     */
    override fun onEvent(message: EventMessage) {
        val tool = message.data as FUTool
        for (handTool in mList) {
            for (tmpTool in handTool.list ?: continue) {
                if (tool.id == tmpTool.id && tool.kind == tmpTool.kind && tool.type == tmpTool.type) {
                    tmpTool.downloadState = if (message.success == true) 1 else 0
                    mAdapter.notifyDataSetChanged()
                    return
                }
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAdapter = HandToolAdapter(context, mList, defaultJson)
        mAdapter.setNoMore(true)
        mAdapter.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses, then passes the clicked view's tag, cast to FUTool, to selectFaceTool
                // on the view model from LiveRoomService's owner.
                dismissAllowingStateLoss()
                val lvm: LiveFUToolsViewModel? = ViewModelProvider(LiveRoomService.instance.viewModelOwner)
                    .get(LiveFUToolsViewModel::class.java)
                lvm?.selectFaceTool(v!!.tag as FUTool)
            }
        })

        // One group per row.
        mBinding.faceToolsRv.layoutManager = LinearLayoutManager(context)
        mBinding.faceToolsRv.setHasFixedSize(true)
        mBinding.faceToolsRv.adapter = mAdapter
        mBinding.faceToolsRv.addItemDecoration(HandToolsItemDecoration())

        BackgroundBuilder.create(mBinding.getRoot()).apply {
            setSolidColor(Color.parseColor("#f219161F"), 0f)
            setCornerRadii(ScreenUtil.dpToPxFloat(15f), ScreenUtil.dpToPxFloat(15f), 0f, 0f)
        }

        viewModel.handToolData.observe(viewLifecycleOwner, Observer {
            val json = it as JSONObject?
            try {
                val status = json!!.getJSONObject("response_status")
                // getString throws JSONException when error is absent, so unlike the face dialog's
                // optString check, a status without error skips the rebuild through the catch.
                // Only an empty error string clears and rebuilds the list, and any other value
                // leaves it unchanged.
                if((status.getString("error") == null || status.getString("error") == "")){
                    val data = json.getJSONObject("response_data")
                    mList.clear()
                    val iter = data.keys()
                    while (iter.hasNext()) {
                        val key = iter.next()
                        val tool = Gson().fromJson(data.getString(key), HandTool::class.java)
                        // The key becomes the group's type. A non-numeric key throws after mList
                        // was cleared, and the catch then skips notifyDataSetChanged.
                        tool.type = key.toLong()
                        // The group is added before its tools are marked, which works because
                        // mList holds the same object that is marked next.
                        mList.add(tool)
                        if (tool.list != null) {
                            for (handTool in tool.list) {
                                // A local file gives 1, an active download gives 2, and otherwise
                                // the state is 0. The group itself gets no state.
                                if (FuToolDownloader.getInstance().getLocalFile(handTool) != null) {
                                    handTool.downloadState = 1
                                } else if (FuToolDownloader.getInstance().isDownloading(handTool)) {
                                    handTool.downloadState = 2
                                } else {
                                    handTool.downloadState = 0
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.KRoomModeDialog)
        // Registered under -12 and removed in onDestroy, so the registration spans the whole
        // fragment lifetime.
        EventBus.getInstance().addListener(this, -12)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_hand_tools, container, false)
        // mBinding is bound here and must exist before onActivityCreated configures faceToolsRv.
        mBinding = DialogHandToolsBinding.bind(v)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().removeListener(this)
    }

    override fun onStart() {
        super.onStart()
        var window = dialog!!.window
        if (window != null) {
            val params = window!!.attributes
            params.dimAmount = 0f
            // With dimAmount 0 nothing behind is dimmed. The window is full width, 191dp tall
            // and bottom-aligned.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            val dm = DisplayMetrics()
            val activity = activity
            if (activity != null) {
                activity!!.windowManager.defaultDisplay.getMetrics(dm)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = ScreenUtil.dpToPx(191f)
                params.gravity = Gravity.BOTTOM
                window!!.attributes = params
            }
        }
    }

    /**
     * 手势视图分割
     */
    class HandToolsItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            // format recyclerview item space
            outRect.top = if (pos == 0) ScreenUtil.dpToPx(19f) else 0
            outRect.bottom = ScreenUtil.dpToPx(7f)
        }
    }
}
