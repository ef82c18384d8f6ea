/*
 * A bottom-anchored dialog that shows stickers in two horizontal lists, text stickers in one and
 * picture stickers in the other. show() asks the shared LiveFUToolsViewModel to load stickers, and
 * an observer parses the JSON into the two lists, giving each item a download state. Download
 * results arrive through EventBus and update the matching item's state. Tapping an item dismisses
 * the dialog and passes that FUTool to the view model. The bus registration made in onCreate is
 * removed in onDestroy.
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
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.DialogStickerBinding
import com.google.gson.Gson
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.model.HandTool
import com.quavovo.hsing.room.live.adapter.FaceToolAdapter
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FuToolDownloader
import com.quavovo.hsing.utils.ScreenUtil
import org.json.JSONObject

class StickerDialog : BasicFragment(), EventBus.EventListener, View.OnClickListener {
    private lateinit var mBinding: DialogStickerBinding
    private lateinit var mAdapter1: FaceToolAdapter
    private lateinit var mAdapter2: FaceToolAdapter
    /**
     * These values are the keys read from response_data ("1" and "2"). Each one is also written
     * into the parsed HandTool's type.
     */
    private val firstType = 1
    private val secondType = 2
    /**
     * The adapters are built on these same list instances, so the observer clears and refills them
     * in place rather than replacing them.
     */
    private var tools1 = ArrayList<FUTool>()
    private var tools2 = ArrayList<FUTool>()
    /**
     * The view model comes from the LiveRoomService owner's store, not from this fragment. That
     * lets the loaded data outlive the dialog, and onClick resolves the same class from the same
     * owner.
     */
    private val viewModel: LiveFUToolsViewModel by ViewModelLazy(
        LiveFUToolsViewModel::class,
        { LiveRoomService.instance.getViewModelOwner().viewModelStore },
        { ViewModelProvider.NewInstanceFactory() })

    /**
     * Looks for an item with the same id, kind and type, first in tools1 and then in tools2. A
     * non-success or null result resets that item to 0, meaning not downloaded.
     */
    override fun onEvent(event: EventBus.EventMessage) {
        val item = event.data as FUTool

        for(i in tools1){
            if(item.id == i.id && item.kind == i.kind && item.type == i.type){
                i.downloadState = if(event.success == true) {
                    1
                }else {
                    0
                }
                mAdapter1.notifyDataSetChanged()
                // Returning here stops at the first match, so tools2 is never searched once a
                // tools1 item matches.
                return
            }
        }

        for(i in tools2){
            if(item.id == i.id && item.kind == i.kind && item.type == i.type){
                i.downloadState = if(event.success == true) {
                    1
                }else {
                    0
                }
                mAdapter2.notifyDataSetChanged()
                return
            }
        }
    }
    /**
     * Sets up both lists, the dialog background and the sticker observer. The observer is bound to
     * viewLifecycleOwner, so updates stop when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mAdapter1 = FaceToolAdapter(context, tools1, R.layout.item_sticker_txt)
        // Stable ids let RecyclerView keep item views matched across the full notifyDataSetChanged
        // refreshes done here and in onEvent.
        mAdapter1.setHasStableIds(true)
        mAdapter1.setOnItemClickListener(this)
        mBinding.faceToolsRv1.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mBinding.faceToolsRv1.setHasFixedSize(true)
        mBinding.faceToolsRv1.adapter = mAdapter1
        mBinding.faceToolsRv1.addItemDecoration(SmallSpacingDecoration())


        mAdapter2 = FaceToolAdapter(context, tools2, R.layout.item_sticker_pic)
        mAdapter2.setHasStableIds(true)
        mAdapter2.setOnItemClickListener(this)
        mBinding.faceToolsRv2.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mBinding.faceToolsRv2.setHasFixedSize(true)
        mBinding.faceToolsRv2.adapter = mAdapter2
        mBinding.faceToolsRv2.addItemDecoration(LargeSpacingDecoration())


        // The top-left and top-right corners get a 15dp radius and the bottom corners stay square,
        // which suits a sheet that sits on the bottom edge.
        val back = BackgroundBuilder.factory.create(mBinding.root)
        back.setSolidColor(Color.parseColor("#f219161F"), 0f)
        back.setCornerRadii2( ScreenUtil.dpToPxFloat(15f), ScreenUtil.dpToPxFloat(15f), 0f, 0f)


        mBinding.firstTextView.text = HSingApplication.getResString(R.string.sticker_text)
        mBinding.secondTextView.text = HSingApplication.getResString(R.string.sticker_pic)
        // Each new emission rebuilds both lists from scratch, so stale items never mix with fresh
        // ones.
        viewModel.stickerData.observe(viewLifecycleOwner, Observer<JSONObject?> { json ->
            try {
                val response_status = json!!.getJSONObject("response_status")
                val code = response_status.optString("error")
                // If the response carries a non-empty error string, the update is skipped and the
                // lists shown before stay as they are.
                if (code != null && code != "") return@Observer
                val data = json.getJSONObject("response_data")
                tools1.clear()
                tools2.clear()
                // For example, if response_data has only key "1", tools1 is filled and tools2
                // stays empty because it was cleared above.
                if (data.has("$firstType")) {
                    val tool1 = Gson().fromJson(data.getString("$firstType"), HandTool::class.java)
                    tool1.type = firstType.toLong()
                    tool1.list?.forEach {
                        // A local file takes precedence: it gives state 1 even if a download is
                        // also in progress. Otherwise an active download gives 2, and anything
                        // else gives 0.
                        if (FuToolDownloader.getInstance().getLocalFile(it) != null) {
                            it.downloadState = 1
                        }else if (FuToolDownloader.getInstance().isDownloading(it)) {
                            it.downloadState = 2
                        }else {
                            it.downloadState = 0
                        }
                        tools1.add(it)
                    }
                }
                if (data.has("$secondType")) {
                    val tool2 = Gson().fromJson(data.getString("$secondType"), HandTool::class.java)
                    tool2.type = secondType.toLong()
                    tool2.list?.forEach {
                        if (FuToolDownloader.getInstance().getLocalFile(it) != null) {
                            it.downloadState = 1
                        }else if (FuToolDownloader.getInstance().isDownloading(it)) {
                            it.downloadState = 2
                        }else {
                            it.downloadState = 0
                        }
                        tools2.add(it)
                    }
                }
                mAdapter1.notifyDataSetChanged()
                mAdapter2.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * The tapped view's tag must be a FUTool and v must be non-null, or this throws. The dialog is
     * dismissed first, then the tool is handed to the view model.
     */
    override fun onClick(v: View?) {
        dismissAllowingStateLoss()

        val owner = LiveRoomService.instance.getViewModelOwner()
        val viewModel: LiveFUToolsViewModel = ViewModelProvider(owner).get(LiveFUToolsViewModel::class.java)
        viewModel.selectFaceTool(v!!.tag as FUTool)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
        // Registration happens in onCreate, before the adapters exist in onActivityCreated.
        // onDestroy removes this registration.
        EventBus.getInstance().register(this, -12)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_sticker, container, false)

        mBinding = DialogStickerBinding.bind(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    /**
     * Sizes the window each time the dialog starts: full width, 191dp tall and anchored to the
     * bottom.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window ?: return
        val params = window.attributes
        // FLAG_DIM_BEHIND is set, but with dimAmount 0 the content behind the dialog is not
        // visibly darkened.
        params.dimAmount = 0f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        val dm = DisplayMetrics()
        val activity = activity ?: return
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(dm)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = ScreenUtil.dpToPx(191f)
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    /**
     * Loading starts once the dialog is shown. The lists fill when stickerData emits and the
     * observer runs.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        viewModel.loadStickers()
    }

    /**
     * Adds 8dp of space to the right of every item, including the last. LargeSpacingDecoration
     * does the same with 12dp for the picture list.
     */
    class SmallSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right =  ScreenUtil.dpToPx(8f)

        }
    }

    class LargeSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right =  ScreenUtil.dpToPx(12f)

        }
    }
}
