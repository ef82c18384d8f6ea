/*
 * Shows a bottom sheet of face effects in a four-column grid and applies the tapped effect through
 * FaceUnityManager. The view model's JSON result rebuilds the shared tools list, with a fixed
 * "none" entry in front. Each entry is marked as already on disk, still downloading or missing.
 * Download results arriving as EventBus events update the matching entry's state in the same list.
 * The tapped tool is kept in selectedTool, and each rebuild highlights the entry whose source_img
 * matches it.
 */
package com.quavovo.hsing.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.DialogFaceToolsBinding
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.mvvm.viewmodels.MvFUToolsViewModel
import com.quavovo.hsing.room.live.adapter.FaceToolAdapter
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.FuToolDownloader
import com.quavovo.hsing.utils.ScreenUtil
import org.json.JSONObject

class MvFaceToolsDialog : BasicFragment(), EventBus.EventListener {

    private lateinit var binding: DialogFaceToolsBinding
    private lateinit var viewModel: MvFUToolsViewModel
    private lateinit var adapter: FaceToolAdapter
    /**
     * Readable from outside but set only by a grid tap, so a caller can read the chosen tool after
     * the dialog closes.
     */
    var selectedTool: FUTool? = null
        private set

    /**
     * Must be set before the fragment is destroyed, because onDestroy calls it without a check.
     */
    private lateinit var dismissListener: DialogInterface.OnDismissListener

    /**
     * Backs the adapter directly; the observer and onEvent change it in place and then notify the
     * adapter.
     */
    private val tools: ArrayList<FUTool> = ArrayList()

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With four columns, adapter positions 0 to 3 form the first row, so only that row
            // gets the 19dp top gap.
            outRect.top = if (parent.getChildAdapterPosition(view) < 4) ScreenUtil.dpToPx(19f) else 0
            outRect.bottom = ScreenUtil.dpToPx(7f)
            outRect.left = ScreenUtil.dpToPx(8.5f)
            outRect.right = ScreenUtil.dpToPx(8.5f)
        }
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    /**
     * Finds the tool by id, kind and type together and stops at the first match. A success value
     * of null or false counts as not downloaded (0).
     */
    override fun onEvent(event: EventBus.EventMessage) {
        val tool = event.data as FUTool
        for (tool_ in tools) {
            if (tool.id == tool_.id && tool.kind == tool_.kind && tool.type == tool_.type) {
                tool_.downloadState = if (event.success == true) 1 else 0
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * The adapter must exist before the observer is registered, because the observer calls
     * setSelectedPosition and notifyDataSetChanged on it; binding was set in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = FaceToolAdapter(context, tools, R.layout.item_face_tools)
        adapter.setSingleChoice(true)
        adapter.clearSelection()
        adapter.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog closes before the effect is applied; the tapped tool comes from the
                // item view's tag.
                dismissAllowingStateLoss()

                selectedTool = view!!.tag as FUTool
                FaceUnityManager.getInstance().applyToolEffect(selectedTool)
            }
        })
        binding.faceToolsRv.layoutManager = GridLayoutManager(context, 4)
        binding.faceToolsRv.setHasFixedSize(true)
        binding.faceToolsRv.adapter = adapter
        binding.faceToolsRv.addItemDecoration(ItemSpacingDecoration())
        BackgroundBuilder.create(binding.root).apply {
            setSolidColor(Color.parseColor("#f219161F"), 0f)
            setCornerRadii2(ScreenUtil.dpToPxFloat(15f), ScreenUtil.dpToPxFloat(15f), 0f, 0f)
        }

        viewModel = ViewModelProvider(this).get(MvFUToolsViewModel::class.java)
        viewModel.faceToolsLiveData.observe(this.viewLifecycleOwner) { json: JSONObject? ->
            try {
                val result = json as (JSONObject)
                val status = result.getJSONObject("response_status")
                val error = status.optString("error", "")
                // Only an empty error string counts as success; otherwise the current list stays
                // as it is.
                if (error == null || error == "") {
                    tools.clear()

                    // first entry stands for "no effect"
                    val none = FUTool()
                    none.id = -1
                    none.downloadState = 1
                    none.preview_id = R.drawable.face_tool_none
                    none.kind = 2
                    // Every fetched tool copies this kind, so all entries share kind 2.
                    val kind = none.kind
                    none.source_img = "none"
                    tools.add(none)

                    val data = result.getJSONArray("response_data")
                    val size = data.length()
                    var i = 0
                    while (i < size) {
                        val item = data.getJSONObject(i)
                        val tool = FUTool()
                        tool.id = item.getLong("id")
                        tool.kind = kind
                        tool.source_img = item.getString("path")
                        tool.preview_img = item.getString("preview_path")
                        // Checked in order: a local file gives 1, an active download gives 2,
                        // anything else gives 0.
                        tool.downloadState = if (FuToolDownloader.getInstance().getLocalFile(tool) != null) {
                            1
                        } else if (FuToolDownloader.getInstance().isDownloading(tool)) {
                            2
                        } else {
                            0
                        }
                        tools.add(tool)
                        i++
                    }

                    // If the previous pick was the "none" entry, its source_img "none" matches
                    // index 0; if nothing matches, no position is set.
                    i = 0
                    val sz = tools.size
                    while (i < sz) {
                        val item = tools[i]
                        if (selectedTool != null && item.source_img == selectedTool!!.source_img) {
                            adapter.setSelectedPosition(i)
                            break
                        }
                        i++
                    }
                    adapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Called after observe so that the observer receives the result.
        viewModel.loadFaceTools()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
        // The listener stays registered until onDestroy unregisters it.
        EventBus.getInstance().register(this, -12)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_face_tools, container, false)
        binding = DialogFaceToolsBinding.bind(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        dismissListener.onDismiss(null)
    }

    override fun onStart() {
        super.onStart()

        // The dim flag is set but the dim amount is 0, and the window becomes a full-width strip
        // 191dp tall at the bottom, applied only while the fragment has an activity.
        val window = dialog!!.window
        if (window != null) {
            val lp = window.attributes
            lp.dimAmount = 0f
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            val metric = DisplayMetrics()
            val activity = activity
            if (activity != null) {
                activity.windowManager.defaultDisplay.getMetrics(metric)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = ScreenUtil.dpToPx(191f)
                lp.gravity = Gravity.BOTTOM
                window.attributes = lp
            }
        }
    }
}
