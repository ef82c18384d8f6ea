/*
 * Builds and runs the bottom "more functions" sheet of a live room. It shows a six-column grid of
 * function buttons and a horizontal strip of activity entries. The constructor picks the button
 * set once: the full host set, or a short viewer set that adds a settings button only for role
 * 400. onActivityCreated adds or drops the ear-monitor button depending on whether a headset is
 * connected, then binds both adapters. Taps reach onResult or onItemClick, which either act on
 * VideoImpl or post a request through the result view model, then update the tapped bean in place
 * and refresh the grid or dismiss.
 */
package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ScrollLayoutBase
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.room.live.adapter.LiveActivityAdapter
import com.quavovo.hsing.room.live.adapter.MoreFuncAdapter
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveActivityBean
import com.quavovo.hsing.room.live.bean.LiveMoreFuncBean
import com.quavovo.hsing.room.live.viewmodel.InviteViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveDynamicConfigViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.room.live.viewmodel.OnlineAwardViewModel
import com.quavovo.hsing.room.live.ui.LiveManagerActivity
import com.quavovo.hsing.room.live.ui.LiveSettingActivity
import com.quavovo.hsing.utils.BluetoothUtil
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.SettingsStore
import com.quavovo.hsing.views.CustomToast

class LiveMoreFuncDialog : DialogFragment(), ResultCallback<LiveMoreFuncBean>,
    LiveActivityAdapter.OnItemClickListener<LiveActivityBean> {
    /**
     * Each view model is resolved from the store given by ViewModelStoreProvider rather than this
     * fragment's own store, so its state is shared with other users of that store and outlives
     * this dialog.
     */
    private val liveSessionViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val liveMsgViewModel: LiveMsgViewModel by ViewModelLazy(LiveMsgViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val dialogHelper: LiveRoomResultViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val liveRoomViewModel: InviteViewModel by ViewModelLazy(InviteViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val treasureViewModel: OnlineAwardViewModel by ViewModelLazy(OnlineAwardViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val activityViewModel: LiveDynamicConfigViewModel by ViewModelLazy(LiveDynamicConfigViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * Backing list for the grid; beans are edited in place by the tap handlers, and the whole list
     * is pushed to moreFuncAdapter again afterwards.
     */
    private val moreFuncBeans: MutableList<LiveMoreFuncBean> = mutableListOf()
    /**
     * Fixed entries shown before the activities delivered by activityViewModel; only viewers get
     * one, the treasure entry.
     */
    private val activityBeans: MutableList<LiveActivityBean> = mutableListOf()
    /**
     * Read once at construction, so the button set never switches between host and viewer while
     * this instance lives.
     */
    private val isFullMode = liveSessionViewModel.isHost
    /**
     * Kept as a single instance so that the micStatusLive observer can check it with contains and
     * remove it again.
     */
    private var settingsBean: LiveMoreFuncBean? = null

    init {
        // Host set, in grid order: sticker, face, hand, clean screen, camera switch, mirror, ear
        // monitor, red envelope, screen scale, live start, settings, share. That is 12 items, two
        // full rows of the six-column grid; onActivityCreated relies on ear monitor being at index
        // 6.
        if (isFullMode) {
            moreFuncBeans += LiveMoreFuncBean(stickerId, R.drawable.live_func_switch_sticker, getStringRes(
                R.string.fu_sticker))

            moreFuncBeans += LiveMoreFuncBean(faceToolsId, R.drawable.live_func_switch_face, getStringRes(
                R.string.fu_face_tools))

            moreFuncBeans += LiveMoreFuncBean(handToolsId, R.drawable.live_func_switch_hand, getStringRes(
                R.string.fu_hand_tools))

            moreFuncBeans += LiveMoreFuncBean(cleanScreenId, R.drawable.live_func_clean_screen, getStringRes(
                R.string.live_clean_screen))

            moreFuncBeans += LiveMoreFuncBean(
                switchCameraId,
                R.drawable.live_func_switch_camera,
                getStringRes(R.string.live_switch_camera)
            )

            // Mirror shows as open only when the front camera is in use and mirroring is on; on
            // the rear camera it starts in the closed look.
            val mirrorOpen = isMirrorEnabled() && isMirrorActive()
            moreFuncBeans += LiveMoreFuncBean(mirrorId,
                if (mirrorOpen) R.drawable.live_func_mirror else R.drawable.live_func_mirror_disable,
                getStringRes(if (mirrorOpen) R.string.live_open else R.string.live_close))

            moreFuncBeans += LiveMoreFuncBean(earMonitorId,
                if (isEarMonitorOn()) R.drawable.ear_mon_close else R.drawable.ear_mon_open,
                getStringRes(if (isEarMonitorOn()) R.string.ear_mon_close else R.string.ear_mon_open))

            moreFuncBeans += LiveMoreFuncBean(
                redEnvelopeId,
                R.drawable.live_func_send_red_packed,
                getStringRes(R.string.red_envelope)
            )

            val scaleScreen = isScreenScaled()
            moreFuncBeans += LiveMoreFuncBean(screenScaleId,
                if (scaleScreen) R.drawable.live_func_screen_unscale else R.drawable.live_func_screen_scale,
                getStringRes(if (scaleScreen) R.string.live_screen_unscale else R.string.live_screen_scale))

            moreFuncBeans += LiveMoreFuncBean(liveStartId, R.drawable.live_func_live_invite, getStringRes(
                R.string.live_live_start))

            moreFuncBeans += LiveMoreFuncBean(settingsId, R.drawable.live_func_live_settings, getStringRes(
                R.string.live_manager_settings))

            moreFuncBeans += LiveMoreFuncBean(shareId, R.drawable.live_func_share, getStringRes(R.string.share))
        } else {
            // Viewer set: a video/audio toggle first, then clean screen and share, and settings
            // for role 400, giving 3 or 4 buttons in one row. The toggle shows the mode a tap
            // switches to, so audio_mode means video is currently on.
            val isVideo = VideoImpl.getInstanceLazy().isVideoEnabled()
            moreFuncBeans += LiveMoreFuncBean(videoModeId,
                if (isVideo) R.drawable.live_func_audio_mode else R.drawable.live_func_video_mode,
                getStringRes(if (isVideo) R.string.live_audio_mode else R.string.live_video_mode))

            moreFuncBeans += LiveMoreFuncBean(cleanScreenId, R.drawable.live_func_clean_screen, getStringRes(
                R.string.live_clean_screen))

            moreFuncBeans += LiveMoreFuncBean(shareId, R.drawable.live_func_share, getStringRes(R.string.share))

            if (LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid()).role == 400) {
                settingsBean = LiveMoreFuncBean(settingsId, R.drawable.live_func_live_settings,
                    getStringRes(R.string.live_manager_settings))
                moreFuncBeans += settingsBean!!
            }
            //入口

            activityBeans += LiveActivityBean(treasureId, getStringRes(R.string.online_treasure),
                R.drawable.kroom_treasure2)
        }
    }

    /**
     * True while the front camera is in use; the mirror button only reacts in that case.
     */
    private fun isMirrorEnabled() = VideoImpl.getInstanceLazy().isFrontCamera()

    /**
     * Ear monitoring state is persisted in SettingsStore under key_ear_monitoring, defaulting to
     * off, and is not read from the engine.
     */
    private fun isEarMonitorOn() = SettingsStore.getInstance()
        .getBoolean2("key_ear_monitoring", false)

    private fun isMirrorActive() = isMirrorEnabled() && VideoImpl.getInstanceLazy().isMirror()

    private fun isScreenScaled() : Boolean {
        // A missing LiveData value counts as not scaled.
        return liveMsgViewModel.enabledData.value ?: false
    }

    override fun onResult(
        bean: LiveMoreFuncBean
    ) {
        // Ids come from the companion counter, so each branch matches exactly one button. Branches
        // that open another screen or post a request dismiss the sheet; toggles stay open and
        // refresh the grid.
        when (bean.id) {
            stickerId -> {
                FaceUnityManager.getInstance().showStickerDialog(parentFragmentManager)
                dismiss()
            }
            faceToolsId -> {
                FaceUnityManager.getInstance().showFaceToolsDialog(parentFragmentManager)
                dismiss()
            }
            handToolsId -> {
                FaceUnityManager.getInstance().showHandToolsDialog(parentFragmentManager)
                dismiss()
            }
            videoModeId -> {
                // only the first item is checked; the video mode item is always first here
                val funcBean = moreFuncBeans.firstOrNull()
                if (funcBean != null && funcBean.id == videoModeId) {
                    // The video_mode icon means video is currently off. In that case the tap
                    // unmutes video, posts false to toastLive and flips the bean to the audio_mode
                    // look; the else branch does the reverse.
                    if (funcBean.redId == R.drawable.live_func_video_mode) {
                        VideoImpl.getInstanceLazy().setVideoMuted(false)
                        liveSessionViewModel.toastLive.setValue(false)
                        funcBean.redId = R.drawable.live_func_audio_mode
                        funcBean.title = getStringRes(R.string.live_audio_mode)
                    } else {
                        VideoImpl.getInstanceLazy().setVideoMuted(true)
                        liveSessionViewModel.toastLive.setValue(true)
                        funcBean.redId = R.drawable.live_func_video_mode
                        funcBean.title = getStringRes(R.string.live_video_mode)
                    }
                }
                moreFuncAdapter.setItems(moreFuncBeans)
            }
            cleanScreenId -> {
                liveSessionViewModel.clearModelOpenLive.setValue(true)
                dismiss()
            }
            switchCameraId -> {
                VideoImpl.getInstanceLazy().switchCamera()
                // After switching, the mirror bean is refreshed. On the rear camera only its icon
                // is greyed and its label is kept. Back on the front camera, open here reduces to
                // mirroring being off, which selects the close label and the disabled icon.
                for (funcBean in moreFuncBeans) {
                    if (funcBean.id == mirrorId) {
                        if (!isMirrorEnabled()) {
                            funcBean.redId = R.drawable.live_func_mirror_gray
                        } else {
                            val open = !isMirrorEnabled() || !isMirrorActive()
                            funcBean.title = getStringRes(if (open) R.string.live_close else R.string.live_open)
                            funcBean.redId =
                                if (open) R.drawable.live_func_mirror_disable else R.drawable.live_func_mirror
                        }
                        break
                    }
                }
                moreFuncAdapter.setItems(moreFuncBeans)
            }
            mirrorId -> {
                // Taps are ignored on the rear camera. On the front camera, mirroring is flipped
                // on VideoImpl, a toast is posted through dialogHelper, and the bean is rebuilt
                // from the new state.
                if (isMirrorEnabled()) {
                    if (isMirrorActive()) {
                        VideoImpl.getInstanceLazy().setMirror(false)
                        dialogHelper.postResult(LiveDialogHelper.toastType, getStringRes(R.string.live_mirror_close))
                    } else {
                        VideoImpl.getInstanceLazy().setMirror(true)
                        dialogHelper.postResult(LiveDialogHelper.toastType, getStringRes(R.string.live_mirror_open))
                    }
                    for (funcBean in moreFuncBeans) {
                        if (funcBean.id == mirrorId) {
                            val open = isMirrorEnabled() && isMirrorActive()
                            funcBean.title = getStringRes(if (open) R.string.live_open else R.string.live_close)
                            funcBean.redId =
                                if (open) R.drawable.live_func_mirror else R.drawable.live_func_mirror_disable
                        }
                    }
                    moreFuncAdapter.setItems(moreFuncBeans)
                }
            }
            earMonitorId -> {
                // The stored flag and the engine are switched together, so the stored value stays
                // the source of truth for the next isEarMonitorOn read.
                if (isEarMonitorOn()) {
                    SettingsStore.getInstance().putBoolean2("key_ear_monitoring", false)
                    VideoImpl.getInstanceLazy().setEarMonitoring(false)
                } else {
                    SettingsStore.getInstance().putBoolean2("key_ear_monitoring", true)
                    VideoImpl.getInstanceLazy().setEarMonitoring(true)
                }
                for (funcBean in moreFuncBeans) {
                    if (funcBean.id == earMonitorId) {
                        // Reads the flag just written. For example, turning monitoring on makes
                        // isEarMonitorOn true, which gives the ear_mon_close label and icon.
                        funcBean.title = getStringRes(if (isEarMonitorOn()) R.string.ear_mon_close else R.string.ear_mon_open)
                        funcBean.redId = if (isEarMonitorOn()) R.drawable.ear_mon_close else R.drawable.ear_mon_open
                        moreFuncAdapter.notifyDataSetChanged()
                        break
                    }
                }
            }
            screenScaleId -> {
                // The bean is relabelled from the state before the toggle. For example, if it is
                // not scaled, the label becomes live_screen_unscale, and then setEnabled(true)
                // applies the scaling.
                for (funcBean in moreFuncBeans) {
                    if (funcBean.id == screenScaleId) {
                        funcBean.title = getStringRes(if (isScreenScaled())
                            R.string.live_screen_scale else R.string.live_screen_unscale)
                        funcBean.redId =
                            if (isScreenScaled()) R.drawable.live_func_screen_scale else R.drawable.live_func_screen_unscale
                        break
                    }
                }
                moreFuncAdapter.setItems(moreFuncBeans)
                liveMsgViewModel.setEnabled(!isScreenScaled())
                dismiss()
            }
            liveStartId -> {
                // The sheet closes only when showInviteDialog reports that it opened something;
                // otherwise it stays up.
                if (liveRoomViewModel.showInviteDialog()) {
                    dismiss()
                }
            }
            settingsId -> {
                // Role and room id are read fresh from LiveRoomJNI at tap time and passed to
                // LiveSettingActivity as extras, along with the in-room entry mode.
                val roomUserInfo = LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid())
                startActivity(Intent(context, LiveSettingActivity::class.java)
                    .putExtra("role", roomUserInfo.role)
                    .putExtra("rid", LiveRoomJNI.getLRoomInfo().roomId)
                    .putExtra("from", LiveManagerActivity.EntryMode.ROOM_IN.value))
                dismiss()
            }
            shareId -> {
                // The share sheet and the red envelope are not opened here; the request type is
                // posted through dialogHelper for another observer to handle.
                dialogHelper.postResult(LiveDialogHelper.shareType)
                dismiss()
            }
            redEnvelopeId -> {
                dialogHelper.postResult(LiveDialogHelper.redEnvelopeType)
                dismiss()
            }
        }
    }

    override fun onItemClick(bean: LiveActivityBean) {
        if (bean.id == treasureId) {
            // The box opens only when the first value is positive and the second is zero or below.
            // If the second is still positive, a left-aligned confirm dialog is posted with the
            // award text. If the first is zero or below, an over toast is shown and nothing is
            // posted.
            val pair = treasureViewModel.getCountdownState()
            if (pair.first > 0) {
                if (pair.second <= 0) {
                    LiveRoomJNI.openBox()
                } else {
                    dialogHelper.postResult(LiveDialogHelper.confirmType,
                        ResourceHelper.getInstance().getString(R.string.live_award_content),
                        ResourceHelper.getInstance().getString(R.string.confirm), false, null, null, Gravity.START,
                        HSingApplication.getResString(R.string.live_award_title))
                }
            } else {
                CustomToast.showPlainText(activity, ResourceHelper.getInstance().getString(R.string.get_treasure_over))
            }
        } else {
            // Entries with a target_url are handed on as a web request together with their
            // hw_ratio. Non-treasure entries without a URL do nothing and leave the sheet open.
            val targetUrl = bean.target_url
            if (targetUrl != null) {
                dialogHelper.postResult(LiveDialogHelper.webUrlType, targetUrl, bean.hw_ratio)
                dismiss()
            }
        }

    }

    /**
     * Assigned in onCreateView, which runs before onActivityCreated; the adapters are created in
     * onActivityCreated, and every handler that refreshes them relies on that order.
     */
    private lateinit var binding: ScrollLayoutBase
    private lateinit var moreFuncAdapter: MoreFuncAdapter
    private lateinit var activityAdapter: LiveActivityAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        moreFuncAdapter = MoreFuncAdapter(this)
        // Six columns, so the 12 host buttons fill two rows and the viewer buttons fill one.
        binding.rvFunc.layoutManager = GridLayoutManager(context, 6)
        binding.rvFunc.adapter = moreFuncAdapter
        binding.rvFunc.setHasFixedSize(true)
        binding.rvFunc.isNestedScrollingEnabled = false

        activityAdapter = LiveActivityAdapter(this)
        binding.rvActivity.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvActivity.adapter = activityAdapter
        binding.rvActivity.setHasFixedSize(true)

        if (isFullMode) {
            val audioManager = HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // With no wired or Bluetooth headset, the ear monitor button is removed from the list.
            // With a headset, it is put back at index 6, its host position, if it is absent; the
            // presence check keeps a repeated pass from adding a second copy.
            if (!audioManager.isWiredHeadsetOn && !BluetoothUtil.isBluetoothHeadsetConnected()) {
                for (i in 0 until moreFuncBeans.size) {
                    val bean = moreFuncBeans[i]
                    if (bean.id == earMonitorId) {
                        moreFuncBeans.removeAt(i)
                        break
                    }
                }
            } else {
                var find = false
                for (i in 0 until moreFuncBeans.size) {
                    val bean = moreFuncBeans[i]
                    if (bean.id == earMonitorId) {
                        find = true
                        break
                    }
                }
                if (!find) {
                    moreFuncBeans.add(6, LiveMoreFuncBean(earMonitorId,
                        if (isEarMonitorOn()) R.drawable.ear_mon_close else R.drawable.ear_mon_open,
                        getStringRes(if (isEarMonitorOn()) R.string.ear_mon_close else R.string.ear_mon_open)))
                }
            }
        }

        // An empty grid is hidden rather than shown as blank space.
        if (moreFuncBeans.isEmpty()) {
            binding.rvFunc.visibility = View.GONE
        } else {
            binding.rvFunc.visibility = View.VISIBLE
            moreFuncAdapter.setItems(moreFuncBeans)
        }

        binding.rvActivity.visibility = if (activityBeans.isEmpty()) View.GONE else View.VISIBLE
        activityAdapter.setData(activityBeans)
        // Each new list from activityViewModel is appended after the fixed entries in a fresh
        // list, so activityBeans itself never grows. For example, one treasure entry plus two
        // dynamic entries shows three items, and the strip hides only when both lists are empty.
        activityViewModel.getList2().observe(viewLifecycleOwner, object : Observer<List<LiveActivityBean>> {
            override fun onChanged(value: List<LiveActivityBean>) {
                val beans = mutableListOf<LiveActivityBean>()
                beans.addAll(activityBeans)
                beans.addAll(value)
                binding.rvActivity.visibility = if (beans.isEmpty()) View.GONE else View.VISIBLE
                activityAdapter.setData(beans)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mic status observer is bound to this fragment's lifecycle, so it only fires once the
        // fragment is started, after onActivityCreated has created moreFuncAdapter.
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
        liveSessionViewModel.micStatusLive.observe(this, object : Observer<Int> {
            override fun onChanged(value: Int) {
                // Status 400 is the same value the constructor checks on the room role. The
                // settings button is appended once, whether its bean came from the constructor or
                // was created here, and is removed again when the status changes.
                if (value != null && value == 400) {
                    if (settingsBean == null) {
                        settingsBean = LiveMoreFuncBean(settingsId, R.drawable.live_func_live_settings,
                            getStringRes(R.string.live_manager_settings))
                    }
                    if (!moreFuncBeans.contains(settingsBean!!)) {
                        moreFuncBeans.add(settingsBean!!)
                    }
                } else {
                    if (settingsBean != null) {
                        moreFuncBeans.remove(settingsBean!!)
                    }
                }
                moreFuncAdapter.setItems(moreFuncBeans)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the dialog attaches the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_dialog_live_more_func, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // The window is set up on every start as a full-width, content-high sheet pinned
                // to the bottom, with the screen behind dimmed to 0.2.
                val params = window.attributes
                params.dimAmount = 0.2f
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.BOTTOM
                window.attributes = params
            }
        }
    }

    /**
     * Ids come from a counter starting at 0 and follow declaration order. That gives sticker 0
     * through earMonitor 11, skips 12 in the init block, then treasure 13 and settings 14. Moving
     * a declaration renumbers every id after it.
     */
    companion object IdGenerator {
        private var idCounter = 0

        private fun allocateId(): Int {
            return idCounter++
        }

        /**
         * Public accessor for the treasure entry id, so code outside this class can build a
         * LiveActivityBean that onItemClick treats as the treasure box.
         */
        fun treasureId(): Int = treasureId

        private val stickerId = allocateId()
        private val faceToolsId = allocateId()
        private val handToolsId = allocateId()
        private val switchCameraId = allocateId()
        private val mirrorId = allocateId()
        private val screenScaleId = allocateId()
        private val liveStartId = allocateId()
        private val shareId = allocateId()
        private val redEnvelopeId = allocateId()
        private val videoModeId = allocateId()
        private val cleanScreenId = allocateId()
        private val earMonitorId = allocateId()

        init {
            // this id is allocated but not used by any item
            allocateId()
        }

        private val treasureId = allocateId()
        private val settingsId = allocateId()
    }
}
