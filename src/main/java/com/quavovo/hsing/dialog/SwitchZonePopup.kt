/*
 * Shows a drop-down panel of zones, each holding sub-zones, below an anchor, behind a clickable
 * mask, with slide-in and slide-out animations. The list starts with a local entry for the user's
 * own zone. It then appends whatever ZoneViewModel delivers through its zoneListResult LiveData,
 * or shows a no-data view when that result is null or empty. Picking a sub-zone through the
 * SwitchZoneAdapter callback, or tapping the title, starts the close animation and forwards the
 * choice to the ZoneSelectListener. Closing takes two steps: dismiss only starts the hide
 * animation, and onAnimationEnd performs the real dismissal.
 */
package com.quavovo.hsing.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ListLoadingBaseBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.SwitchZoneAdapter
import com.quavovo.hsing.model.SubZone
import com.quavovo.hsing.model.SwitchZone
import com.quavovo.hsing.mvvm.viewmodels.ZoneViewModel
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SpaceItemDecoration
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.views.popwindow.BasePopupWindow

/**
 * 切换专区列表
 */
class SwitchZonePopup(activity: Context, anchorBottom: Int) : BasePopupWindow(activity), View.OnClickListener, SwitchZoneAdapter.SwitchZoneCallback<SwitchZone>, Animation.AnimationListener {

    /**
     * Receives the chosen sub-zone. A title tap passes a new SubZone whose name is the all_list
     * string.
     */
    interface ZoneSelectListener {
        /**
         * 选择了subZone
         */
        fun onZoneSelected(subZone: SubZone?)
    }

    private var binding: ListLoadingBaseBinding
    private var adapter: SwitchZoneAdapter? = null
    /**
     * Backing list handed to the adapter. Index 0 is always the own-zone entry added in the
     * constructor, because later loads only append.
     */
    private var switchZones: MutableList<SwitchZone> = ArrayList()
    private var viewModel: ZoneViewModel? = null
    private var showAnimation: Animation
    private var hideAnimation: Animation
    private var selectZoneListener: ZoneSelectListener? = null
    /**
     * Name of the currently selected list. Null is treated as the all_list string, which
     * updateListName writes back.
     */
    private var listName: String? = null
    /**
     * Holds the single own-zone sub-zone built by createYourZone.
     */
    private var subZones: MutableList<SubZone> = ArrayList()


    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.pop_switch_zone, null)
        binding = DataBindingUtil.bind(contentView)!!
        setContentView(contentView)
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_open)
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_close)
        // Both animations report to this popup, and onAnimationEnd tells them apart by identity.
        showAnimation.setAnimationListener(this)
        hideAnimation.setAnimationListener(this)

        //设置圆角
        val builder = BackgroundBuilder.create(binding.scrollView)
        builder.setSolidColor(HSingApplication.getResColor(R.color.color_fafafa), ScreenUtil.dp2pxF(8f))
        builder.setCornerRadii(0f, 0f, ScreenUtil.dp2pxF(8f), ScreenUtil.dp2pxF(8f))

        // Fills the screen below the anchor minus 8dp. For example, with screen height 2000,
        // anchorBottom 300, status bar 60 and dp2px(8f) giving 24, height is 2000 - (300 - 60 +
        // 24) = 1736.
        height = ScreenUtil.getScreenHeight() - (anchorBottom - StatusBarUtils.getStatusBarHeight(context) + ScreenUtil.dp2px(8f))

        switchZones.add(createYourZone())

        adapter = SwitchZoneAdapter(this)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(ScreenUtil.dp2px(7f), ScreenUtil.dp2px(7f), ScreenUtil.dp2px(6f), ScreenUtil.dp2px(6f),
                3))
        binding.recyclerView.adapter = adapter

        // The cast throws ClassCastException unless the host is a ComponentActivity. The view
        // model and the observer below are scoped to that activity, not to this popup.
        val activity = this.activity as ComponentActivity
        viewModel = ViewModelProvider(activity).get(ZoneViewModel::class.java)

        // The loading view stays visible until the observer receives a result.
        binding.loadingView.show()
        viewModel?.requestZoneList()
        viewModel?.zoneListResult?.observe(activity, Observer<List<SwitchZone>?> { switchZonesLoadTask ->
            binding.loadingView.hide()
            // A null or empty result hides the whole list, so the own-zone entry is not shown
            // either.
            if (switchZonesLoadTask == null || switchZonesLoadTask.size == 0) {
                binding.recyclerView.visibility = View.GONE
                binding.noDataView.show()
            } else {
                // Loaded zones go after the own-zone entry, so it stays first.
                switchZones.addAll(switchZonesLoadTask)
                binding.noDataView.hide()
                binding.recyclerView.visibility = View.VISIBLE
                adapter?.setItems(switchZones)
            }
        })

        binding.titleText.text = HSingApplication.getResString(R.string.all_list)
        binding.titleText.setOnClickListener(this)
        // Runs after the adapter is set, so the initial selection reaches it.
        updateListName()

        binding.viewMaskSwitchZone.setOnClickListener(this)
    }

    private fun createYourZone(): SwitchZone {
        val yourZone = SwitchZone()
        yourZone.setName(HSingApplication.getResString(R.string.your_zone))
        val subZone = SubZone()
        // The only sub-zone of the own-zone entry is named after the zone in UserInfoManager's
        // self user info.
        subZone.setName(UserInfoManager.getInstance().getSelfUserInfo().zone)
        subZones.add(subZone)
        yourZone.setSubzone(subZones)
        return yourZone
    }


    private fun updateListName() {
        if (listName == null) {
            listName = HSingApplication.getResString(R.string.all_list)
        }

        val targetListName = HSingApplication.getResString(R.string.all_list)

        val view = binding.titleText
        // When all_list is selected, the title gets red text and a 1px red stroke. Any other name
        // gets black text and no stroke.
        if (listName.equals(targetListName)) {
            binding.titleText.setTextColor(HSingApplication.getResColor(R.color.color_fc3a3a))
            val builder = BackgroundBuilder.create(view)
            builder.setSolidStroke(
                    HSingApplication.getResColor(R.color.white), ScreenUtil.dp2pxF(22f),
                    ScreenUtil.dp2px(1f), HSingApplication.getResColor(R.color.color_fc3a3a))
        } else {
            binding.titleText.setTextColor(HSingApplication.getResColor(R.color.font_black))
            val builder = BackgroundBuilder.create(view)
            builder.setSolidStroke(
                    HSingApplication.getResColor(R.color.white), ScreenUtil.dp2pxF(22f),
                    0, 0)
        }
        // Passes the resolved name to the adapter so its selection matches the title's style.
        adapter?.setSelectedSubZone(listName!!)
    }

    override fun onZoneSelected(subZone: SubZone) {
        // The listener fires right after the close animation starts, before the window is actually
        // gone.
        dismiss()
        selectZoneListener?.onZoneSelected(subZone)
    }

    override fun dismiss() {
        // Hides the mask at once, while the panel slides out.
        binding.viewMaskSwitchZone.visibility = View.INVISIBLE
        binding.scrollView.startAnimation(hideAnimation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Only the end of a non-show animation, that is the hide animation, closes the window. The
        // end of the open animation leaves it shown.
        if (animation != showAnimation) super.dismiss()
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        val id = v?.id
        // A title tap closes the panel and reports a SubZone named all_list.
        if (id == R.id.tv_list_name) {
            dismiss()
            val subZone = SubZone()
            subZone.setName(HSingApplication.getResString(R.string.all_list))
            selectZoneListener?.onZoneSelected(subZone)
        } else if (id == R.id.view_mask_switch_zone) {
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun setSelectZoneListener(selectZoneListener: ZoneSelectListener) {
        this.selectZoneListener = selectZoneListener
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // Both showAsDropDown overloads show the mask and play the open animation after the window
        // appears.
        binding.viewMaskSwitchZone.visibility = View.VISIBLE
        binding.scrollView.startAnimation(showAnimation)
    }

    fun setListName(listName: String?) {
        this.listName = listName
        // Refreshes the title style and the adapter selection at once. Passing null resets to
        // all_list.
        updateListName()
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        binding.viewMaskSwitchZone.visibility = View.VISIBLE
        binding.scrollView.startAnimation(showAnimation)
    }

}
