/*
 * Runs the main live-room screen. It binds the shared live layout, switches the audio-mode cover
 * on and off, and answers room callbacks from BaseController by joining the video channel, opening
 * end screens or showing confirm dialogs. The video listener and the callbacks onLiveRoomJoined
 * and onLiveDynamicKey share roomViewModel.micEnabled. Join results and state changes write this
 * flag, and the two callbacks join only while it is false. Otherwise onLiveDynamicKey only renews
 * the token. When no stored token and channel exist, LiveRoomJNI.getDynamicKey() is requested, and
 * the answer returns through onLiveDynamicKey. Most error paths end in roomViewModel.leaveRoom().
 */
package com.quavovo.hsing.room.live.controller

import JNI.pack.LiveRoomJNI
import android.content.Intent
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutLiveBinding
import com.valtemex.hsing.databinding.RendererBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.LiveRoomFragment
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveEndInfo
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel2
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.room.live.ui.AnchorLiveEndActivity
import com.quavovo.hsing.room.live.ui.AudienceLiveEndActivity
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.SettingsStore
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.AnimatedDialog
import com.quavovo.hsing.views.ToastUtil
import org.json.JSONObject

class LiveRoomMainController(
    private val liveFragment: LiveRoomFragment,
    private val mDialogHelper: LiveDialogHelper,
    private val mRootBinding: RendererBinding,
) : BaseController(liveFragment.lifecycle) {

    /**
     * Engine callbacks, passed as the listener in both join calls in this class.
     */
    val listener = object : VideoImpl.VideoListener {
        override fun onJoinResult(status: VideoImpl.JoinState, s1: String?) {
            if (status == VideoImpl.JoinState.Fail) {
                if (s1 == "-10") {
                    // error -10 is treated as joined
                    roomViewModel.micEnabled = true
                    return
                }
                // Any other failure shows the error text after the message, and confirming leaves
                // the room.
                mDialogHelper.showConfirm(
                        getStringRes(R.string.join_channel_fail) + "\nerror:" + s1,
                        getStringRes(R.string.ok)) { roomViewModel.leaveRoom() }

            } else {
                // Only Succ sets the mic flag. Any other state clears it, so a later
                // onLiveRoomJoined or onLiveDynamicKey joins again.
                roomViewModel.micEnabled = status == VideoImpl.JoinState.Succ
                if (status == VideoImpl.JoinState.Succ) {
                    // Reapplies the stored "key_ear_monitoring" setting (default false) to in-ear
                    // monitoring on every successful join.
                    VideoImpl.getInstanceLazy()
                            .setEarMonitoring(SettingsStore.getInstance().getBoolean2("key_ear_monitoring", false))
                }
            }
        }

        override fun onVideoSize(width: Int, height: Int) {
            // For role changes the engine reports the old and new link state in these two values.
            binding.liveLinkView.onLinkStateChanged(width, height)
        }

        override fun onUserJoined(uid: Long) {
            binding.liveLinkView.onLinkConnected(uid)
        }

        // The key comes back through onLiveDynamicKey, which then joins.
        override fun onReady() {
            LiveRoomJNI.getDynamicKey()
        }

        override fun onUserOffline(uid: Long) {
            // A uid equal to roomViewModel.roomType goes to the main renderer; any other uid is
            // handled as a link participant.
            if (uid == roomViewModel.roomType.toLong()) {
                mRootBinding.renderer.onUserOffline(uid)
            } else {
                binding.liveLinkView.onLinkDisconnected(uid)
            }
        }

        override fun onError(err: Int) {
            // The first frame of user err arrived: the anchor's placeholder goes.
            mRootBinding.renderer.removeBackground(err)
            if (err == roomViewModel.roomType) {
                val stub = mRootBinding.loadingView
                // The same guard as in onLiveRoomJoined: the view is removed only if it was
                // inflated and is still attached to the renderer, so whichever path runs second
                // does nothing.
                if (stub.isInflated && stub.root.parent == mRootBinding.renderer) {
                    mRootBinding.renderer.removeView(stub.root)
                }
            }
        }

        override fun onStateChanged(status: VideoImpl.JoinState) {
                // Same rule as onJoinResult: only Succ sets the flag, and any other state clears
                // it.
                roomViewModel.micEnabled = status == VideoImpl.JoinState.Succ
        }
    }

    /**
     * All three come from ViewModelStoreProvider.instance and ViewModelFactoryProvider.instance,
     * the same providers LiveTopController uses.
     */
    private val roomViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val userListViewModel: LiveRoomStateViewModel2 by ViewModelLazy(LiveRoomStateViewModel2::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val micViewModel: LiveRoomResultViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val binding: LayoutLiveBinding

    init {
        val stub = mRootBinding.liveView
        // The first controller built inflates the stub; a later one reuses its binding. Either
        // controller can therefore be created first.
        binding = if (!stub.isInflated) {
            DataBindingUtil.bind<LayoutLiveBinding>(stub.viewStub?.inflate()!!)!!
        } else {
            stub.binding as LayoutLiveBinding
        }
        binding.liveContentView.attachFragment(liveFragment)
        // Uses viewLifecycleOwner, so the fragment's view must already exist when this controller
        // is built.
        observeAudioMode()
    }

    private fun observeAudioMode () {
        // true shows the audio-mode background and room cover and anchors the message list below
        // the cover; false hides both and gives the list a fixed 240dp height.
        roomViewModel.toastLive.observe(liveFragment.viewLifecycleOwner, Observer { isOpened ->
            val container = binding.liveMsgView
            val cp = container.layoutParams as ConstraintLayout.LayoutParams
            if (isOpened) {
                val roomInfo = LiveRoomJNI.getCurrentRoomInfo()
                // With no room info the cover view is still shown but gets no new image.
                roomInfo?.let {
                    ImageLoader.getInstance().display(
                        binding.ivAudioModeCover,
                        ImageRequest.Builder()
                            .enableRoundCorners()
                            .url(it.roomCover)
                            .build()
                    )
                }
                binding.ivAudioModeBg.setImageResource(R.drawable.bg_live_audio_mode)
                binding.ivAudioModeBg.visible()
                binding.ivAudioModeCover.visible()
                cp.topToBottom = binding.ivAudioModeCover.id
                val height = 0
                // In ConstraintLayout a height of 0 means match-constraint, so the list is sized
                // by its constraints.
                cp.height = height
            } else {
                // Clearing the drawable drops the background image while the view is gone.
                binding.ivAudioModeBg.setImageDrawable(null)
                binding.ivAudioModeBg.gone()
                binding.ivAudioModeCover.gone()
                cp.topToBottom = ConstraintLayout.LayoutParams.UNSET
                cp.height = dpToPx(240)
            }
            // Assigning the params back is what applies the changed constraint and height.
            container.layoutParams = cp
        })
    }



    override fun onLiveFinishNotify(npErr: LRoomUserInfo?, npInfo: JSONObject?) {
        liveFragment.activity?.let { fa ->
            val intent = Intent()

            // Picks the end screen from isHost: anchors get AnchorLiveEndActivity, and everyone
            // else gets AudienceLiveEndActivity.
            val endInfo = LiveEndInfo.newInstance(npErr, npInfo, roomViewModel.isHost, roomViewModel.roomTitle)

            intent.putExtra("liveInfo", endInfo)
            if (roomViewModel.isHost) {
                intent.setClass(fa, AnchorLiveEndActivity::class.java)
            } else {
                intent.setClass(fa, AudienceLiveEndActivity::class.java)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (roomViewModel.isHost) {
                // Only the host calls start() on the engine before the end screen opens.
                VideoImpl.getInstanceLazy().start()
            }
            fa.startActivity(intent)
            // Zero resources turn off the transition animation.
            fa.overridePendingTransition(0, 0)
        }
        // Runs even when the fragment has no activity and no end screen was opened.
        roomViewModel.leaveRoom()

    }

    /**
     *  登录后的用户列表返回
     */
    override fun onLiveRoomJoined(code: Int, npInfo: JSONObject?, npErr: List<LRoomUserInfo>?) {
        binding.liveBottomView.visible()

        // 1 for the host, 0 otherwise; onLiveDynamicKey uses the same mapping.
        val role = if (roomViewModel.isHost) 1 else 0
        VideoImpl.getInstanceLazy().setClientRole(role)

        val stub = mRootBinding.loadingView
        if (stub.isInflated && stub.root.parent == mRootBinding.renderer) {
            mRootBinding.renderer.postDelayed({
                // The removal runs 1000 ms later. By then the controller may be destroyed, or
                // onError may have removed the view already, so both are checked again.
                if (this.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    if (stub.isInflated && stub.root.parent == mRootBinding.renderer) {
                        mRootBinding.renderer.removeView(stub.root)
                    }
                }
            }, 1000)
        }

        // Joins only if not already joined. It uses the token and channel stored on the user's own
        // room info, and if either is missing it asks for a new key.
        if (!roomViewModel.micEnabled) {
            val userInfo = LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid())
            if (userInfo != null) {
                val dynamicToken = userInfo.propers.dynamic_token
                val dynamicChannelName = userInfo.propers.dynamic_channel_name
                if (!dynamicToken.isNullOrEmpty() && !dynamicChannelName.isNullOrEmpty()) {
                    VideoImpl.getInstanceLazy()
                        .join(role, dynamicToken, dynamicChannelName, listener,
                            null, roomViewModel.videoResolution )
                } else {
                    LiveRoomJNI.getDynamicKey()
                }
            } else {
                LiveRoomJNI.getDynamicKey()
            }

        }
    }

    /**
     *  获取直播间KEY返回事件
     *  .0 token返回获取，开始发起视频请求
     */
    override fun onLiveDynamicKey(code: Int, channel: String?, token: String?) {
        val isHost = roomViewModel.isHost
        // A nonzero code is ignored. Code 0 joins when not yet joined, or only renews the token
        // when already joined. A null token or channel becomes an empty string.
        if (code == 0 && !roomViewModel.micEnabled) {
            VideoImpl.getInstanceLazy()
                .join(if (isHost) 1 else 0, token ?: "", channel ?: "", listener, null, roomViewModel.videoResolution )
        } else if (code == 0 && roomViewModel.micEnabled) {
            VideoImpl.getInstanceLazy().setToken(token ?: "")
        }
    }

    override fun onLiveUserKick(
        user: LRoomUserInfo?,
        target: LRoomUserInfo?,
        cc: Int,
        err: String?,
        npErr: JSONObject?
    ) {
        // Only a kick aimed at this user shows a dialog; the server text is used if present.
        if (target != null && target.uid == LiveRoomJNI.getMyUid()) {
            mDialogHelper.showConfirm(err ?: getStringRes(R.string.error), getStringRes(R.string.ok))
                     { roomViewModel.leaveRoom() }
        }
    }


    override fun onLiveRoomError() {
        // A user whose room role is 3000 gets no dialog, and the timer is not stopped.
        if (LiveRoomJNI.getRoomUserInfo(HSingApplication.getContext().uid)?.role == 3000) {
            return
        }
        mDialogHelper.showConfirm(getStringRes(R.string.connect_failed), getStringRes(R.string.kroom_reconnect), true, getStringRes(R.string.kroom_exit)
            ) { confirm ->
                if (confirm) {
                    // Reconnect posts 1 to dismissSignal; exit leaves the room.
                    roomViewModel.dismissSignal.value = 1
                } else {
                    roomViewModel.leaveRoom()
                }
            }

        // Runs right after the dialog is shown, before the user chooses.
        userListViewModel.setTimeStopped()
    }

    override fun onLiveOpFailed(npErr: Int, err: String?) {
        // The result is posted before the error dialog opens; this dialog has no callback.
        micViewModel.postResult(LiveDialogHelper.resultType)
        mDialogHelper.showConfirm(
            err ?: getStringRes(R.string.error),
            getStringRes(R.string.ok), false, null, null
        )

    }

    override fun onLiveOpTimeout(err: Int) {
        // Only a toast; the room stays open.
        ToastUtil.showPlainText(liveFragment.activity, getStringRes(R.string.op_out_time))
    }

    /**
     * Shows a non-cancelable, centered animated dialog and calls finished once its animation ends,
     * unless the fragment was destroyed first.
     */
    fun showFinishDialog(finished: () -> Unit) {
        val dialog = AnimatedDialog(liveFragment.activity, R.style.myDialog)
        val destroyObserver = LifecycleEventObserver { _, event ->
            // Marked destroyed first: the dismiss cancels the animation, whose end must not start
            // the live.
            if (event == Lifecycle.Event.ON_DESTROY) {
                setDestroyed(true)
                dialog.dismiss()
            }
        }
        // Removed again in onAnimationEnd, so it can't fire after the dialog is done.
        liveFragment.lifecycle.addObserver(destroyObserver)
        dialog.addAnimatorListener(object: android.animation.Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                liveFragment.lifecycle.removeObserver(destroyObserver)
                // After destruction the end handler neither dismisses nor calls finished.
                if (!isDestroyed()) {
                    dialog.dismiss()
                    finished()
                }
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {

            }

            override fun onAnimationStart(animation: android.animation.Animator) {

            }

        })
        dialog.setTitle(null)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val win = dialog.window
        // The window is asserted non-null; its gravity is set to center.
        val lp = win!!.attributes
        lp.gravity = Gravity.CENTER
        win.attributes = lp
        dialog.show()
    }

    override fun onLiveRoomJoinFailed(code: Int, cc: Int, err: String?) {
        // 400 opens the audience end screen built from hostInfo. 408 shows a timeout dialog, and
        // any other code shows the server text. Every case leaves the room.
        when (cc) {
            400 -> {
                val intent = Intent()
                intent.putExtra("liveInfo", LiveEndInfo.newInstance(roomViewModel.hostInfo))
                intent.setClass(liveFragment.requireContext(), AudienceLiveEndActivity::class.java)
                // requireActivity throws if the fragment is detached.
                liveFragment.requireActivity().startActivity(intent)
                liveFragment.requireActivity().overridePendingTransition(0, 0)
                roomViewModel.leaveRoom()
            }
            408 -> {
                mDialogHelper.showConfirm(getStringRes(R.string.join_game_room_time_out), getStringRes(R.string.i_know))
                        { roomViewModel.leaveRoom() }
            }
            else -> {
                mDialogHelper.showConfirm(
                    err ?: getStringRes(R.string.error), getStringRes(R.string.i_know))
                    { roomViewModel.leaveRoom() }

            }
        }

    }

    override fun onLiveRoleChanged(user: LRoomUserInfo?, cc: Int, target: LRoomUserInfo?) {
        super.onLiveRoleChanged(user, cc, target)
        // A role change of this user with cc 3000 is shown as a kick; confirming leaves the room.
        if (user?.uid == LiveRoomJNI.getMyUid() && cc == 3000) {
            mDialogHelper.showConfirm(getStringRes(R.string.live_you_are_kicked), getStringRes(R.string.ok)) {
                roomViewModel.leaveRoom()
            }

        }
    }
}
