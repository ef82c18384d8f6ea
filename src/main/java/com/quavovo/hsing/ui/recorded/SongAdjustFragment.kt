/*
 * Shows the adjustment panels for a recording: a volume panel with music and mic gain sliders and
 * voice offset buttons, and a sound-effect panel, picked by the "type" argument. Every change is
 * written into the activity-scoped RecordingState, and then indexLiveData is set to a code naming
 * what changed: 1 earlier, 2 later, 3 music gain, 4 mic gain, 5 effect. The call order is fixed:
 * newInstance stores the arguments, onCreateView inflates the binding, and onActivityCreated
 * fetches the ViewModel, registers for event 10104 and inflates the panel stubs. onDestroyView
 * hides the VIP dialog and unregisters from the event bus.
 */
package com.quavovo.hsing.ui.recorded

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.AppBarTabsBinding
import com.valtemex.hsing.databinding.SoundEffectBinding
import com.valtemex.hsing.databinding.VoiceEffectBinding
import com.google.android.material.appbar.AppBarLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.getValueOrDefault
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.SettingsStore
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.MVEditSoundEffectView
import kotlin.math.min

class SongAdjustFragment :
    BasicFragment(),
    View.OnClickListener,
    SeekBar.OnSeekBarChangeListener,
    EventBus.EventListener,
    MVEditSoundEffectView.OnEffectSelectedListener {
    private lateinit var mViewModel: RecordingState

    private lateinit var mBinding: AppBarTabsBinding

    /**
     * Stays null until the volume stub is inflated, so code that may run without that panel uses
     * safe calls.
     */
    private var mVolumeBinding: VoiceEffectBinding? = null
    private var soundBinding: SoundEffectBinding? = null

    private var soundEffectDialog: ConfirmDialog? = null
    /**
     * Holds 0 for both panels, 1 for volume only or 2 for effects only; any other value builds no
     * panel.
     */
    private var type: Int = 0
    /**
     * Set to 1 when opened from the audio edit page, and used only to choose the analytics label.
     */
    private var from: Int = 0

    /**
     * Offset progress runs from 0 to 2000, with 1000 meaning no shift, so templateIndex spans
     * -1000 to 1000. For example, progress 5 minus 10 is clamped to 0, which gives an offset of
     * -1000.
     */
    private fun moveVoiceEarlier() {
        var progress = mViewModel.progressLiveData.getValueOrDefault(0)
        progress -= 10
        if (progress < 0) {
            progress = 0
        }
        // The offset is stored and persisted before indexLiveData fires, so an observer reacting
        // to code 1 reads the new value.
        mViewModel.templateIndex = progress - 1000

        val prefs = SettingsStore.getInstance()
        prefs.putInt2("record_audio_offset", mViewModel.templateIndex)
        mViewModel.progressLiveData.setValue(progress)
        updateOffsetLabel()
        mViewModel.indexLiveData.setValue(1)
    }

    private fun moveVoiceLater() {
        var progress = mViewModel.progressLiveData.getValueOrDefault(0)
        progress += 10
        val maxProgress = 2000
        // Clamps at the top end: for example, 1995 plus 10 becomes 2000, an offset of 1000.
        progress =  min( progress, maxProgress )
        mViewModel.templateIndex = progress - 1000
        val prefs = SettingsStore.getInstance()
        prefs.putInt2("record_audio_offset", mViewModel.templateIndex)
        mViewModel.progressLiveData.setValue(progress)
        updateOffsetLabel()
        mViewModel.indexLiveData.setValue(2)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Does nothing for the buttons until the volume panel exists, but the click is still
        // tracked below.
        mVolumeBinding?.let { vb ->
            when (v) {
                vb.firstButton -> {
                    if (from == 1) {
                        ReportUtil.setViewClickContent(v, "音频编辑页面-人声加快")
                    } else {
                        ReportUtil.setViewClickContent(v, "MV编辑-人声加快")
                    }
                    moveVoiceEarlier()
                }
                vb.secondButton -> {
                    if (from == 1) {
                        ReportUtil.setViewClickContent(v, "音频编辑页面-人声减慢")
                    } else {
                        ReportUtil.setViewClickContent(v, "MV编辑-人声减慢")
                    }
                    moveVoiceLater()
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun initSoundEffectPanel() {
        val soundStub = mBinding.sound
        // A ViewStub can be inflated only once, so this guard lets the panel setup run repeatedly
        // without failing.
        if (!soundStub.isInflated) {
            soundBinding = DataBindingUtil.bind<SoundEffectBinding>(soundStub.viewStub!!.inflate())!!
            soundBinding!!.soundEffectView.let { sev ->
                sev.setSelection(mViewModel.isVip, mViewModel.lyricIndex, this)
                sev.setBackgroundDrawable(null)
            }
        }
    }

    private fun initVolumePanel() {
        val volumeStub = mBinding.volume
        if (!volumeStub.isInflated) {
            mVolumeBinding = DataBindingUtil.bind<VoiceEffectBinding>(volumeStub.viewStub!!.inflate())!!
            mVolumeBinding!!.let { vb ->
                vb.setClickListener(this)
                // Seeds the progress from the persisted offset: a stored value of -30 gives
                // progress 970.
                mViewModel.templateIndex = SettingsStore.getInstance().getInt("record_audio_offset", 0)
                mViewModel.progressLiveData.setValue(mViewModel.templateIndex + 1000)
                // Gains are shown at 1000 steps per unit, so a gain of 0.75 sets progress 750;
                // onStopTrackingTouch divides by 1000 to reverse this.
                vb.seekBarFirst.progress = (mViewModel.musicGain * 1000).toInt()
                vb.seekBarSecond.progress = (mViewModel.micGain * 1000).toInt()
                vb.seekBarFirst.setOnSeekBarChangeListener(this)
                vb.seekBarSecond.setOnSeekBarChangeListener(this)
                updateOffsetLabel()
            }
        }
    }

    private fun initPlaceholder() {
    }

    private fun setupPanelByType() {
        when (type) {
            0 -> {
                initVolumePanel()
                initSoundEffectPanel()
            }
            1 -> {
                // Type 1 shows the volume panel alone, so the app bar is centred and the stub's
                // scroll flags are cleared to keep it from scrolling away.
                val lp = mBinding.appbar.layoutParams as CoordinatorLayout.LayoutParams
                lp.gravity = Gravity.CENTER
                (mBinding.volume.viewStub?.layoutParams as AppBarLayout.LayoutParams).setScrollFlags(0)
                initVolumePanel()
            }
            2 -> {
                initSoundEffectPanel()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this fragment shares state with anything else that reads
        // RecordingState from the same activity.
        mViewModel = ViewModelProvider(requireActivity()).get(RecordingState::class.java)
        EventBus.getInstance().register(this, 10104)
        type = requireArguments().getInt("type")
        from = requireArguments().getInt("from")
        // Runs after mViewModel is assigned, because the panel setup reads it and writes to it.
        setupPanelByType()
        initPlaceholder()
    }

    /**
     * Turns progress into a label. For example, 970 shows the forward text plus "30" plus the ms
     * unit, 1030 shows the backward text plus "30", and 1000 shows the neutral text. The safe
     * calls skip all of this when there is no volume panel.
     */
    private fun updateOffsetLabel() {
        val curIndex = mViewModel.progressLiveData.getValueOrDefault(0)
        val spanStr = SpannableStringBuilder()
        if (curIndex < 1000) {
            spanStr.append(ResourceHelper.getInstance().getString(R.string.voice_forward))
            spanStr.append((1000 - curIndex).toString())
            spanStr.append(ResourceHelper.getInstance().getString(R.string.ms))
            mVolumeBinding?.secondLabel?.text = spanStr
        } else if (curIndex > 1000) {
            spanStr.append(ResourceHelper.getInstance().getString(R.string.voice_backward))
            spanStr.append((curIndex - 1000).toString())
            spanStr.append(ResourceHelper.getInstance().getString(R.string.ms))
            mVolumeBinding?.secondLabel?.text = spanStr
        } else {
            mVolumeBinding?.secondLabel?.text = getStringRes(R.string.move_voice)
        }
        mVolumeBinding?.voiceProgress?.setProgress(curIndex)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the cached dialog and drops the reference, so a later showVipEffectDialog builds a
        // new one for the current activity.
        soundEffectDialog?.hide()
        soundEffectDialog = null
        EventBus.getInstance().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off dialog display, so the fragment's view is placed in its container.
        showsDialog = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mBinding must exist before onActivityCreated, because the panel setup reads its stubs.
        mBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fr_song_adjust, container, false)
        return mBinding.root
    }

    /**
     * This callback comes from the effect view, which exists only once the sound panel is
     * inflated. That is what the non-null assertion relies on.
     */
    override fun onEffectSelected2(position: Int, vipAllowed: Boolean) {
        if (!vipAllowed) {
            showVipEffectDialog()
        } else {
            mViewModel.lyricIndex = position
            soundBinding!!.soundEffectView.setSelectedIndex(position)
            mViewModel.indexLiveData.setValue(5)
        }
    }

    override fun onEvent(message: EventBus.EventMessage) {
        if (message.type == 10104) {
            // Only refreshes an inflated panel. A panel built later reads mViewModel.isVip during
            // initSoundEffectPanel.
            soundBinding?.let {
                mViewModel.isVip = UserInfoManager.getInstance().myUserInfo.isVip()
                it.soundEffectView.setVipAllowed(mViewModel.isVip)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

    /**
     * Gains are written only when a drag ends, since onProgressChanged ignores intermediate
     * positions. The tracker is called even for an unknown seek bar.
     */
    @SensorsDataInstrumented
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mVolumeBinding!!.let {
            if (seekBar == it.seekBarFirst) {
                mViewModel.musicGain = seekBar.progress / 1000.0f
                mViewModel.indexLiveData.setValue(3)
            } else if (seekBar == it.seekBarSecond) {
                mViewModel.micGain = seekBar.progress / 1000.0f
                mViewModel.indexLiveData.setValue(4)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }

    private fun showVipEffectDialog() {
        ReportUtil.report(100104)
        ReportUtil.reportType("audio_play_effect_needvip", "")
        // The dialog is built once and reused, but the report calls above run every time a locked
        // effect is picked.
        if (soundEffectDialog == null) {
            soundEffectDialog = ConfirmDialog(requireActivity())
            soundEffectDialog!!.let {
                // It cannot be cancelled, so the user must choose one of the two buttons to close
                // it.
                it.setCancelable(false)
                it.setMessage(ResourceHelper.getInstance().getString(R.string.vip_effect_tip))
                it.setPositiveButton(ResourceHelper.getInstance().getString(R.string.open_vip), object : OnItemSelectListener {
                    override fun onItemSelected(dialog: DialogHandle, index: Int) {
                        val intent = Intent(requireActivity(), BaseWebViewActivity::class.java)
                        intent.putExtra("base_webview_url", UrlConfig.joinVipUrl)
                        startActivity(intent)
                        soundEffectDialog!!.dismiss()
                        ReportUtil.report(100105)
                        ReportUtil.reportType("audio_play_effect_openvip", "")
                    }
                })
                it.setNegativeButton(ResourceHelper.getInstance().getString(R.string.open_vip_lastly), object : OnItemSelectListener {
                    override fun onItemSelected(dialog: DialogHandle, index: Int) {
                        soundEffectDialog!!.dismiss()
                    }
                })
            }
        }
        soundEffectDialog?.show()
    }

    companion object {
        /**
         * Arguments that are left out are read back by getInt as 0, which means both panels and
         * the MV edit labels.
         */
        fun newInstance(type: Int, from: Int): SongAdjustFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("from", from)
            val fragment = SongAdjustFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
