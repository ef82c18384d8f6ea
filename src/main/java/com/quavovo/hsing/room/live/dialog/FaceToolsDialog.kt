/*
 * Shows a bottom-anchored dialog with a four-column grid of face tools, highlights the tool the
 * caller passes in, and hands a tapped tool to LiveFUToolsViewModel. showWithTool stores the
 * current tool and asks the view model to load. Once the view exists, the faceToolData observer
 * rebuilds mList from the JSON response, sets each tool's download state from FuToolDownloader and
 * selects the matching entry. Download results from EventBus update the same mList entries in
 * place, so the listener stays registered from onCreate to onDestroy. mList is shared by reference
 * with the adapter, and each change is followed by notifyDataSetChanged.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.DialogFaceToolsBinding
import com.google.gson.Gson
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.model.HandTool
import com.quavovo.hsing.room.live.adapter.FaceToolAdapter
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FuToolDownloader
import com.quavovo.hsing.utils.ScreenUtil
import org.json.JSONObject

/**
 * 滤镜
 */
class FaceToolsDialog : BasicFragment(),EventListener {
    /**
     * Taken from ViewModelStoreProvider.instance with its factory rather than from this fragment's
     * own store, and first touched in showWithTool.
     */
    private val viewModel by ViewModelLazy(LiveFUToolsViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private lateinit var mBinding: DialogFaceToolsBinding
    private lateinit var mAdapter: FaceToolAdapter
    /**
     * Backing list handed to the adapter by reference, so the grid shows whatever this list holds
     * after the next notifyDataSetChanged.
     */
    private val mList = ArrayList<FUTool>()
    /**
     * The tool currently in use, matched against the loaded list by source_img alone.
     */
    private var selectedTool: FUTool? = null

    /**
     * show() only schedules the fragment transaction, so the tool and the load request are set
     * before onActivityCreated attaches the observer that reads them.
     */
    fun showWithTool(manager: FragmentManager,tag:String?,tool: FUTool?){
        super.show(manager, tag)
        selectedTool = tool
        viewModel.loadFaceTools()
    }

    /**
     * Matches the reported tool on id, kind and type together and updates only the first hit.
     * success true gives downloadState 1, and false or null gives 0. A tool that is not in the
     * list is ignored.
     */
    override fun onEvent(message: EventMessage) {
        val tool = message.data as FUTool
        for (tmpTool in mList) {
            if (tool.id == tmpTool.id && tool.kind == tmpTool.kind && tool.type == tmpTool.type) {
                tmpTool.downloadState = if (message.success == true) 1 else 0
                mAdapter.notifyDataSetChanged()
                break
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAdapter = FaceToolAdapter(context, mList, R.layout.item_face_tools)
        mAdapter.setNoMore(true)
        mAdapter.setup()
        mAdapter.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses first, then passes the clicked view's tag, cast to FUTool, to the view
                // model held by LiveRoomService's owner.
                dismissAllowingStateLoss()
                val lvm: LiveFUToolsViewModel? = ViewModelProvider(LiveRoomService.instance.viewModelOwner)
                    .get(LiveFUToolsViewModel::class.java)
                lvm?.selectFaceTool(v!!.tag as FUTool)
            }
        })

        // Four columns, which is why FaceToolsItemDecoration treats positions 0 to 3 as the first
        // row.
        mBinding.faceToolsRv.layoutManager = GridLayoutManager(context, 4)
        mBinding.faceToolsRv.setHasFixedSize(true)
        mBinding.faceToolsRv.adapter = mAdapter
        mBinding.faceToolsRv.addItemDecoration(FaceToolsItemDecoration())

        BackgroundBuilder.create(mBinding.getRoot()).apply {
            setSolidColor(Color.parseColor("#f219161F"), 0f)
            setCornerRadii(ScreenUtil.dpToPxFloat(15f), ScreenUtil.dpToPxFloat(15f), 0f, 0f)
        }

        viewModel.faceToolData.observe(viewLifecycleOwner, Observer {
            val json = it as JSONObject?
            try {
                // A missing status or a malformed payload throws and is caught below. A non-empty
                // error string returns early and leaves the current list as it was.
                var status = json!!.getJSONObject("response_status")
                if(status.optString("error") != null && status.optString("error") != ""){
                    return@Observer
                }
                val data = json.getJSONObject("response_data")
                mList.clear()
                // fixed "none" entry at the head of the list
                val item = FUTool()
                item.id = -1
                item.downloadState = 1
                item.preview_id = R.drawable.face_tool_none
                item.kind = 2
                item.source_img = "none"
                mList.add(item)
                // Each key of response_data is a numeric type id whose value Gson parses as a
                // HandTool group, and the group's tools are flattened into mList after the none
                // item. With one group of two tools and one of one tool, mList ends with 4
                // entries. A non-numeric key makes toLong throw, and the catch then leaves mList
                // cleared and partly refilled without notifyDataSetChanged.
                val iter = data.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val tool = Gson().fromJson(data.getString(key), HandTool::class.java)
                    tool.type = key.toLong()
                    if (tool.list != null) {
                        for (faceTool in tool.list) {
                            // A local file gives 1, an active download gives 2, and otherwise the
                            // state is 0.
                            if (FuToolDownloader.getInstance().getLocalFile(faceTool) != null) {
                                faceTool.downloadState = 1
                            } else if (FuToolDownloader.getInstance().isDownloading(faceTool)) {
                                faceTool.downloadState = 2
                            } else {
                                faceTool.downloadState = 0
                            }

                            mList.add(faceTool)
                        }
                    }
                }
                // Selects the first entry whose source_img equals the selected tool's, so a
                // selected tool with source_img "none" picks index 0. With no selectedTool or no
                // match, setSelectedPosition is not called.
                for (i in 0 until mList.size) {
                    val faceTool  = mList[i]
                    if (selectedTool != null){
                        if (faceTool.source_img.equals(selectedTool!!.source_img)){
                            mAdapter.setSelectedPosition(i)
                            break
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.KRoomModeDialog);
        // Registered under -12 and removed in onDestroy, so the registration covers the whole
        // fragment lifetime.
        EventBus.getInstance().addListener(this, -12)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mBinding is bound here and must exist before onActivityCreated configures faceToolsRv.
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_face_tools, container, false)
        mBinding = DialogFaceToolsBinding.bind(v)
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
            // With dimAmount 0 the content behind stays visible. The window is full width,
            // 191dp tall and pinned to the bottom.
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
     * 滤镜视图分割
     */
    class FaceToolsItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            //   format recyclerview item space
            outRect.top = if (pos < 4) ScreenUtil.dpToPx(19f) else 0
            outRect.bottom = ScreenUtil.dpToPx(7f)
            // Each item gets 8.5dp on both sides, so neighbouring cells are 17dp apart.
            outRect.left = ScreenUtil.dpToPx(8.5f)
            outRect.right = ScreenUtil.dpToPx(8.5f)
        }
    }
}
