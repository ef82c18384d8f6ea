/*
 * Bottom-sheet dialog for adjusting face effects in a live room: two pages, beauty and filter,
 * share one slider whose value goes to fuRender and is saved in SettingsStore. Picking an item in
 * a page's LiveBeautyListView reaches selectBeauty or selectFilter, which record effectType or
 * filterName, load the stored level into the slider and show the strength panel. Moving the slider
 * passes progress divided by 100 to a fuRender method chosen by the page and effectType, and
 * releasing it saves that fraction under a key built from the same state. The selection is
 * therefore recorded before the slider is set, and switching pages hides the panel until a new
 * item is picked.
 */
package com.quavovo.hsing.room.live.views

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.AbstractViewPagerBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.model.BeautyEffectItem
import com.quavovo.hsing.model.BeautyEffectItem.EFFECT_TYPE
import com.quavovo.hsing.base.ext.getAccentColor
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.invisible
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SettingsStore
import com.quavovo.hsing.views.BaseDialog
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * fuRender receives the slider changes; the dialog does not create it.
 */
class LiveFaceEffectDialog(context: Context, val fuRender: com.faceunity.a) : BaseDialog(context, R.style.KRoomModeDialog), View.OnClickListener {
    /**
     * Inflated when the dialog is constructed, so its views exist before onCreate makes the root
     * the window content.
     */
    private var binding: AbstractViewPagerBinding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_live_face_effect, null, false)
    /**
     * Ordinal of the beauty effect the slider drives on page 0, and the suffix of its saved key;
     * starts at TYPE_WHITE until selectBeauty changes it.
     */
    private var effectType: Int = EFFECT_TYPE.TYPE_WHITE.ordinal
    /**
     * Suffix of the saved filter-level key; "origin" is the one filter that shows no slider.
     */
    private var filterName = "origin"
    /**
     * Builds the two-tab strip over the ViewPager2, with tab 0 titled beauty and tab 1 filter,
     * matching the adapter's page order.
     */
    private fun initNavigator() {
        val commonNavigator = CommonNavigator(getContext())
        commonNavigator.setAdjustMode(false)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            // Must agree with FaceEffectAdapter.getItemCount, because each tab index is used
            // directly as a page index.
            override fun getCount(): Int {
                return 2
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(2)
                indicator.setLineHeight(ScreenUtil.dpToPxFloat(3f))
                indicator.setLineWidth(ScreenUtil.dpToPxFloat(15f))
                indicator.setRoundRadius(ScreenUtil.dpToPxFloat(1f))
                indicator.setColors(getAccentColor())
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val thicknessTransitionPagerTitleView = ThicknessTransitionPagerTitleView(context)
                thicknessTransitionPagerTitleView.setText(getStringRes(if (index == 0) R.string.effect_beauty else R.string.effect_filter))
                thicknessTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                thicknessTransitionPagerTitleView.setPaddingRelative(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.0), 0, net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.0), 0)
                thicknessTransitionPagerTitleView.setSelectedColor(-1)
                thicknessTransitionPagerTitleView.setNormalColor(Color.parseColor("#FF939393"))
                // Tapping a title is the only way to change pages, because swiping is turned off
                // below.
                thicknessTransitionPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(view: View?) {
                        binding.viewpager.setCurrentItem(index)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                })
                return thicknessTransitionPagerTitleView
            }
        })
        binding.indicator.setNavigator(commonNavigator)
        binding.viewpager.setAdapter(FaceEffectAdapter())
        binding.indicator.bindViewPager(binding.viewpager)
        binding.viewpager.setUserInputEnabled(false)
        // Any page switch hides the strength panel, so the slider never shows a beauty level while
        // the filter page is active, or the reverse.
        binding.viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateSmoothLayout(false, 0f)
            }
        })
    }

    /**
     * Called once from onCreate; styles and hides the panel, then wires the tabs and the slider
     * listener.
     */
    private fun initControls() {
        var dimension: BackgroundBuilder = BackgroundBuilder.create(binding.lySmooth)
        dimension.setSolidColor(Color.parseColor("#f219161f"), 0f)
        dimension.setCornerRadii2(ScreenUtil.dpToPxFloat(15f), ScreenUtil.dpToPxFloat(15f), 0f, 0f)
        updateSmoothLayout(false, 0f)
        initNavigator()
        // This is the same params object that updateSmoothLayout mutates, so the listener reads
        // the current default from its horizontalBias.
        val layoutParams = binding.defaultPoint.getLayoutParams() as ConstraintLayout.LayoutParams
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Example: a default of 0.5 sets the bias to 0.5, so the marker is hidden only
                // while progress is 50.
                binding.tvValue.setText(progress.toString())
                // The marker is hidden while the slider sits on the default value
                if ((layoutParams.horizontalBias * 100.0f).toInt() == progress) {
                    binding.defaultPoint.gone()
                } else {
                    binding.defaultPoint.visible()
                }
                // Page 1 sets the filter level, page 0 the selected beauty effect
                if (binding.viewpager.getCurrentItem() == 1) {
                    // Progress is divided by 100, so 40 becomes 0.4; this also runs when
                    // selectBeauty or selectFilter change the progress in code, which is how a
                    // selection reapplies its stored level.
                    fuRender.Z0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_WHITE.ordinal) {
                    fuRender.U0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_SMOOTH.ordinal) {
                    fuRender.P0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_FACE1.ordinal) {
                    fuRender.T0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_BIG_EYE.ordinal) {
                    fuRender.Y0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_FACE2.ordinal) {
                    fuRender.R0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_FACE3.ordinal) {
                    fuRender.S0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_RED.ordinal) {
                    fuRender.h1(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_TOOTH.ordinal) {
                    fuRender.k1(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_LIGHT_EYE.ordinal) {
                    fuRender.X0(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_JAW.ordinal) {
                    fuRender.c1(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_NOSE.ordinal) {
                    fuRender.e1(progress.toFloat() * 1.0f / 100.0f)
                } else if (effectType == EFFECT_TYPE.TYPE_MOUTH.ordinal) {
                    fuRender.d1(progress.toFloat() * 1.0f / 100.0f)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            @SensorsDataInstrumented
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The level is saved only when the touch ends, not on each change; for example,
                // releasing at 75 on page 0 stores 0.75 under key_beauty_new_live plus effectType.
                if (binding.viewpager.getCurrentItem() == 0) {
                    SettingsStore.getInstance().putFloat2("key_beauty_new_live" + effectType, ((seekBar.progress.toFloat() * 1.0f) / 100.0f))
                } else {
                    // The filter-level key ends with filterName, unlike the bare key under which
                    // selectFilter stores the chosen name.
                    SettingsStore.getInstance().putFloat2("key_filtre_new_live2" + filterName, ((seekBar.progress.toFloat() * 1.0f) / 100.0f))
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }
        })
    }

    // Shows the strength panel with the default value marked on the slider, or hides it
    private fun updateSmoothLayout(show: Boolean, defaultValue: Float) {
        var dimension: BackgroundBuilder
        // When shown, the tab strip gets only the solid colour without the corner radii, because
        // the panel styled with those radii in initControls is visible; when hidden, the strip
        // gets the radii back.
        if (show) {
            dimension = BackgroundBuilder.create(binding.indicator)
            dimension.setSolidColor(Color.parseColor("#f219161f"), 0f)
            binding.lySmooth.visible()
            val layoutParams = binding.defaultPoint.getLayoutParams() as ConstraintLayout.LayoutParams
            // The default fraction becomes the marker's horizontal bias, and the slider listener
            // later reads that same bias back.
            layoutParams.horizontalBias = defaultValue
            binding.defaultPoint.setLayoutParams(layoutParams)
            if ((defaultValue * 100.0f).toInt() == binding.seekBar.getProgress()) {
                binding.defaultPoint.gone()
                return
            } else {
                binding.defaultPoint.visible()
                return
            }
        }
        dimension = BackgroundBuilder.create(binding.indicator)
        dimension.setSolidColor(Color.parseColor("#f219161f"), 0f)
        dimension.setCornerRadii2(ScreenUtil.dpToPxFloat(15f), ScreenUtil.dpToPxFloat(15f), 0f, 0f)
        // Invisible rather than gone keeps the panel's space, so the sheet's height does not
        // change when the panel hides.
        binding.lySmooth.invisible()
    }

    @SensorsDataInstrumented
    override fun onClick(view: View) {
        // Only the divider closes the dialog; other bound clicks are just tracked.
        if (view == binding.divider) {
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    protected override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // FEATURE_NO_TITLE has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow()!!.setContentView(binding.getRoot())
        val window = getWindow()!!
        val attributes = getWindow()!!.attributes
        // MATCH_PARENT by WRAP_CONTENT at the bottom gives a full-width bottom sheet with no dim.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.BOTTOM
        attributes.dimAmount = 0.0f
        window.attributes = attributes
        getWindow()!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Controls are initialised once the window content is in place; binding.setClickListener
        // then routes the layout's clicks to onClick.
        initControls()
        binding.setClickListener(this)
    }

    /**
     * Serves two pages, each a LiveBeautyListView whose selections arrive through the callback set
     * below.
     */
    inner class FaceEffectAdapter : RecyclerView.Adapter<EffectViewHolder>() {
        /**
         * Returning the position gives each page its own view type, so onCreateViewHolder knows
         * which list to build and binding has nothing left to do.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return 2
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EffectViewHolder {
            val view = LiveBeautyListView(if (viewType == 0) 0 else 1, viewGroup.getContext())
            view.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // The callback's type is text: for the beauty list it is parsed into an effect
            // ordinal, and for the filter list it is the filter name.
            view.setCallback({ listType, type ->
                if (listType == 0) {
                    selectBeauty(type.toInt())
                } else {
                    selectFilter(type)
                }
            })
            return EffectViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: EffectViewHolder, position: Int) {}

        /**
         * Loads the stored level of the chosen effect into the slider; TYPE_RESET instead asks for
         * confirmation before restoring defaults.
         */
        private fun selectBeauty(type: Int) {
            val beautyDefaultValue: Float
            val progress: Int
            if (type == EFFECT_TYPE.TYPE_RESET.ordinal) {
                val confirmDialog = ConfirmDialog(getContext())
                confirmDialog.setTitleText(getStringRes(R.string.reset_beauty))
                confirmDialog.setPositiveButton(getStringRes(R.string.reset), object : OnItemSelectListener {
                    override fun onItemSelect(handle: DialogHandle?, position: Int) {
                        // Writes the default level for ordinals 1 up to the last; the slider then
                        // shows the stored level of the unchanged effectType, falling back to 0.5,
                        // which is progress 50.
                        var i = 1
                        val size = EFFECT_TYPE.values().size
                        while (i < size) {
                            SettingsStore.getInstance().putFloat2("key_beauty_new_live" + i, BeautyEffectItem.getBeautyDefaultValue(i))
                            i++
                        }
                        FaceUnityManager.getInstance().setBeautyDialogTab(type)
                        val beautyDefaultValue = SettingsStore.getInstance().getFloat2("key_beauty_new_live" + effectType, 0.5f)
                        val progress = (beautyDefaultValue * 100).toInt()
                        binding.tvValue.setText(progress.toString())
                        // When the value differs from the current one, this fires
                        // onProgressChanged, which pushes the restored level for effectType to
                        // fuRender.
                        binding.seekBar.setProgress(progress)
                    }
                })
                // Cancel only closes the confirm dialog and writes nothing.
                confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), DismissDialogListener(confirmDialog))
                confirmDialog.show()
                return
            }
            FaceUnityManager.getInstance().setBeautyDialogTab(type)
            // Set before the slider moves so that onProgressChanged routes the new progress to
            // this effect's fuRender method.
            effectType = type
            beautyDefaultValue = BeautyEffectItem.getBeautyDefaultValue(type)
            // A saved fraction takes precedence over the default; with nothing saved and a default
            // of 0.5, progress is 50 and the marker is hidden.
            progress = (SettingsStore.getInstance().getFloat2("key_beauty_new_live" + effectType, beautyDefaultValue) * 100.0f).toInt()
            binding.tvValue.setText(progress.toString())
            binding.seekBar.setProgress(progress)
            updateSmoothLayout(true, beautyDefaultValue)
        }

        /**
         * Records and applies the chosen filter, then loads its level into the slider.
         */
        private fun selectFilter(str: String) {
            // Set first so that a later onStopTrackingTouch saves under this filter's key.
            filterName = str
            SettingsStore.getInstance().putString2("key_filtre_new_live2", str)
            FaceUnityManager.getInstance().setBeautyDialogTitle(str)
            FaceUnityManager.getInstance().applyFilter(str)
            // The "origin" filter has no level, so the panel is hidden and the slider is left as
            // it is.
            if (str == "origin") {
                updateSmoothLayout(false, 0.0f)
                return
            }
            // The result is both the fallback when no level is saved and the position of the
            // default marker.
            val defaultValue = com.faceunity.c.c.a(str)
            val progress = (SettingsStore.getInstance().getFloat2("key_filtre_new_live2$str", defaultValue) * 100.0f).toInt()
            binding.tvValue.setText(progress.toString())
            binding.seekBar.setProgress(progress)
            updateSmoothLayout(true, defaultValue)
        }
    }

    /**
     * Plain holder; the page view it wraps is fully set up in onCreateViewHolder.
     */
    class EffectViewHolder : RecyclerView.ViewHolder {
        constructor(view: View) : super(view) {}
    }

    /**
     * Negative-button listener that only closes the confirm dialog it was given.
     */
    class DismissDialogListener : OnItemSelectListener {
        private val dialog: ConfirmDialog

        constructor(confirmDialog: ConfirmDialog) {
            dialog = confirmDialog
        }

        override fun onItemSelect(handle: DialogHandle?, position: Int) {
            dialog.dismiss()
        }
    }

}
