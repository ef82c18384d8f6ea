/*
 * Hosts a live room inside a libGDX fragment and drives it from room arguments, a view-model
 * signal and the native LiveRoomJNI layer. The room service is initialised in onCreate, the
 * renderer layout is inflated in onCreateView, and onActivityCreated copies the arguments into
 * anchorViewModel before observing its dismissSignal. A host first sees the start controller,
 * while a viewer inflates the gift effect and joins at once. joinRoom inflates the live view once,
 * registers controllers on the service event bus, fetches a video token for viewers, resolves the
 * host address, then creates or joins the room natively. Both view models come from the shared
 * ViewModelStoreProvider store, not from the fragment.
 */
package com.quavovo.hsing.room.live

import JNI.pack.LiveRoomJNI
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LiveGiftEffectBinding
import com.valtemex.hsing.databinding.LiveRoomBinding
import com.valtemex.hsing.databinding.RendererBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.model.LiveToken
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.controller.LiveRoomMainController
import com.quavovo.hsing.room.live.controller.LiveStartController
import com.quavovo.hsing.room.live.controller.LiveTopController
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel2
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.SessionUtils
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.views.InterceptFrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveRoomFragment : AndroidFragmentApplication(), InterceptFrameLayout.InterceptWatcher {
    /**
     * Null until joinRoom inflates the live view stub, so every use goes through safe calls.
     */
    private var liveBinding: LiveRoomBinding? = null
    /**
     * Set in onCreateView; initRoomViews and joinRoom read it, so they must run after the view
     * exists.
     */
    private lateinit var rootBinding: RendererBinding
    private val anchorViewModel: LiveViewModel by ViewModelLazy(
        LiveViewModel::class,
        ViewModelStoreProvider.instance,
        ViewModelFactoryProvider.instance
    )
    private val liveViewModel: LiveRoomStateViewModel2 by ViewModelLazy(
        LiveRoomStateViewModel2::class,
        ViewModelStoreProvider.instance,
        ViewModelFactoryProvider.instance
    )
    /**
     * Set in initRoomViews; closeRoom and onActivityResult throw if reached before that.
     */
    private lateinit var dialogHelper: LiveDialogHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view is built, so the event bus that joinRoom registers controllers on
        // is prepared first.
        LiveRoomService.instance.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_live_room,
            container, false
        )
        return rootBinding.root
    }

    /**
     * Runs the GET request on the IO dispatcher and returns its data, or null, in which case
     * joinRoom skips the video join.
     */
    private suspend fun getToken(): LiveToken? {
        return withContext(Dispatchers.IO) {
            var params = HashMap<String, Any>()
            // The anchor parameter carries roomType, which initRoomViews reads from the
            // extra_anchor_uid argument.
            params["anchor"] = anchorViewModel.roomType
            params["action"] = "Live.getLiveToken"
            val result = BaseViewModel.request<LiveToken>(
                Constants.BASE_URL, HttpUtils.HttpMethod.GET, params,
                LiveToken::class.java
            )
            result.data
        }
    }

    private fun observeLiveState() {
        // State codes: 1 joins the room, 6 asks to close it, 3 finishes the activity
        anchorViewModel.dismissSignal.observe(viewLifecycleOwner, Observer<Int> {
            if (it == 1) {
                joinRoom()
            } else if (it == 6) {
                closeRoom()
            } else if (it == 3) {
                activity?.finish()
            }
        })
    }

    private fun initRoomViews() {
        dialogHelper = LiveDialogHelper(requireActivity())
        anchorViewModel.myUid = HSingApplication.getContext().uid
        // The fallback to true applies only when arguments is null, because Bundle.getBoolean
        // returns false for a missing key.
        anchorViewModel.isHost = arguments?.getBoolean("extra_start_live") ?: true
        anchorViewModel.hostInfo =
            arguments?.getSerializable("extra_anchor_info") as UserInfo?
        anchorViewModel.roomType = arguments?.getInt("extra_anchor_uid") ?: 0
        anchorViewModel.selectedTab = arguments?.getInt("extra_from") ?: 0
        rootBinding.renderer.bindLifecycle()
        if (anchorViewModel.isHost) {
            // A host does not join here, and joinRoom runs for the host only when dismissSignal
            // later emits 1.
            LiveStartController(
                this,
                dialogHelper,
                rootBinding
            )
        } else {
            // viewStub is null once inflated, so the gift effect is inflated only on the first
            // call.
            rootBinding.loadingView.viewStub?.inflate()?.apply {
                val giftEffectBinding = DataBindingUtil.getBinding<LiveGiftEffectBinding>(this)!!
                giftEffectBinding.run {
                    lifecycleOwner = viewLifecycleOwner
                    effectBean = anchorViewModel
                }
            }
            joinRoom()
        }
    }

    private fun joinRoom() {
        lifecycleScope.launch {
            // Captured once: false on the first call, so setup happens once and later calls reuse
            // the existing controllers.
            val inflated = rootBinding.liveView.isInflated
            var mainController: LiveRoomMainController? = null
            if (!inflated) {
                // The prepare view is removed before the live layout takes its place in the
                // renderer.
                if (rootBinding.prepareView.isInflated) {
                    rootBinding.renderer.removeView(rootBinding.prepareView.root)
                }
                liveBinding = DataBindingUtil.getBinding<LiveRoomBinding>(rootBinding.liveView.viewStub!!.inflate())!!
                rootBinding.renderer.setWatcher(this@LiveRoomFragment)
                // Lets outside touches reach onOutsideTouch so the chat input can be hidden.
                rootBinding.renderer.addWatchView(liveBinding!!.chatInputView)
                mainController = LiveRoomMainController(
                    this@LiveRoomFragment,
                    dialogHelper, rootBinding
                )
                LiveRoomService.instance.eventBus?.register(mainController)
                LiveRoomService.instance.eventBus
                    ?.register(
                        LiveTopController(
                            this@LiveRoomFragment,
                            rootBinding
                        )
                    )
            }
            // Only a viewer's first join fetches a token, in a child coroutine that runs alongside
            // the address lookup below.
            if (!inflated && !anchorViewModel.isHost && mainController != null) {
                launch {
                    val liveToken = getToken()
                    liveToken?.let {
                        VideoImpl.getInstanceLazy().join(
                            0,
                            it.token, it.channelName, mainController!!.listener, null, anchorViewModel.videoResolution
                        )
                    }
                }
            }
            val hSingApplication = HSingApplication.getContext()
            val userInfo = UserInfoManager.getInstance().selfUserInfo
            // The lookup runs off the main thread because name resolution blocks.
            val ipAddr = withContext(Dispatchers.IO) {
                SessionUtils.resolveIpv4(
                    Constants.ANCHOR_HOST,
                    -3
                )
            }
            // A null or empty address reports a join failure with code 409 and stops, so the
            // native layer is never initialised.
            if (ipAddr.isNullOrEmpty()) {
                LiveRoomService.instance.eventBus?.onLiveRoomJoinFailed(
                    anchorViewModel.roomType,
                    409,
                    HSingApplication.getResString(R.string.time_out_dns)
                )
                return@launch
            }
            LiveRoomJNI.init(
                hSingApplication.appId.toString(),
                userInfo.headImg,
                userInfo.uid,
                userInfo.nick,
                ipAddr,
                899
            )
            // inflated tells the native layer whether this is a repeat join.
            LiveRoomJNI.setUserProperties(userInfo, inflated)
            // On a repeat host call the live room is created at once, while on the first call
            // creation waits for the callback passed to showFinishDialog.
            if (anchorViewModel.isHost) {
                if (inflated) {
                    LiveRoomJNI.createLive(
                        userInfo.uid, anchorViewModel.roomCover, anchorViewModel.scaleX,
                        anchorViewModel.scaleY, anchorViewModel.selectedTab
                    )
                } else {
                    mainController?.showFinishDialog {
                        LiveRoomJNI.createLive(
                            userInfo.uid, anchorViewModel.roomCover, anchorViewModel.scaleX,
                            anchorViewModel.scaleY, anchorViewModel.selectedTab
                        )
                    }
                }
            } else {
                LiveRoomJNI.JoinRoom(anchorViewModel.roomType, anchorViewModel.selectedTab)
            }
        }
    }

    /**
     * A host with the live view shown must confirm; when the dialog passes false the room is
     * finished if already entered, otherwise simply left.
     */
    private fun closeRoom() {
        if (anchorViewModel.isHost && rootBinding.liveView.isInflated) {
            dialogHelper.setConfirm(
                getStringRes(R.string.close_live_room_or_not),
                getStringRes(R.string.continue_live_room),
                true, getStringRes(R.string.close_live_room)
            ) { keepLive: Boolean ->
                if (!keepLive) {
                    if (anchorViewModel.inRoom) {
                        LiveRoomJNI.finishLive()
                    } else {
                        anchorViewModel.leaveRoom()
                    }
                }
            }
        } else {
            anchorViewModel.leaveRoom()
        }
    }

    /**
     * Returns true only when the chat input exists and hideInput reports that it did something.
     */
    override fun onOutsideTouch(): Boolean {
        return liveBinding?.chatInputView?.hideInput() == true
    }

    /**
     * The chat input consumes back first; a host is then kept on screen behind the close dialog,
     * while a viewer leaves and returns false so the caller can continue its default back
     * handling.
     */
    fun handleBackPressed(): Boolean {
        if (liveBinding?.chatInputView?.handleBackPress() == true) {
            return true
        }
        return if (anchorViewModel.isHost) {
            closeRoom()
            true
        } else {
            anchorViewModel.leaveRoom()
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initRoomViews runs before observing, so a viewer's first joinRoom is already launched
        // when signals start arriving.
        initRoomViews()
        observeLiveState()
    }

    override fun onResume() {
        super.onResume()
        // Called on each resume.
        liveViewModel.checkFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to dialogHelper, which must already be created by initRoomViews.
        dialogHelper.handleActivityResult(requestCode, resultCode, data)
    }

}
