/*
 * Plays the live room's animation layer: gift banners and animations, entrance cars for entering
 * users, and the lucky-gift box animation. Once the layout is inflated, setupObservers subscribes
 * to LiveData in the shared view models and sends each item to one of three places: the
 * GiftAnimationPlayer, the EnterBayManager, or the enter view. For a lucky gift, the box animation
 * is played first. The callback message it carries comes back through EventBus and the Handler,
 * and reposts the same Bundle as gift data. attachFragment supplies the renderer, and detaching
 * stops playback, clears the LiveData and drops the handler and EventBus registration.
 */
package com.quavovo.hsing.room.live.views

import JNI.pack.LiveRoomJNI
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LiveEnterAnimBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.GiftResInfo
import com.quavovo.hsing.model.LGiftInfo
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.LiveRoomFragment
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.viewmodel.LiveAnimViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.EnterBayManager
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.GiftAnimationPlayer
import com.quavovo.hsing.utils.GiftManager
import com.quavovo.hsing.utils.GiftResManager
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.GiftIconCache
import com.quavovo.hsing.views.CustomToast
import gift.anim.GiftAnimationRenderer

class LiveAnimLayout : FrameLayout, EventBus.EventListener, Handler.Callback {

    companion object {
        /**
         * Message code handled in handleMessage; its obj is the lucky-gift Bundle that is replayed
         * as ordinary gift data.
         */
        private const val MSG_GIFT_ANIM = 13
        // event id carrying the callback message of a finished animation task
        private const val EVENT_ANIM_CALLBACK = -11
    }

    /**
     * Created in setupObservers and set to null on detach; onEvent uses a safe call, so callbacks
     * that arrive after detach are dropped.
     */
    var mHandler : Handler? = null
    private lateinit var binding : LiveEnterAnimBinding

    private val liveAnimViewModel by ViewModelLazy(LiveAnimViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val liveDialogViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val liveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val fuToolsViewModel by ViewModelLazy(LiveFUToolsViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * One player is shared by every observer, so each enqueue is preceded by bindView to point it
     * at the view that task should use.
     */
    private val animController = GiftAnimationPlayer()
    private val carController = EnterBayManager()

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle)

    private fun setupObservers() {
        mHandler = Handler(this)

        animController.bindView(binding.svgaView)
        animController.setFilter(object : GiftAnimationPlayer.AnimationFilter {
            // for animation filter
            override fun filterTask(aTask: GiftAnimationPlayer.AnimationTask): Boolean {
                // Returns false only when clear mode is open, the task is svga and its sequence is
                // not the own uid. Example: clear mode on, svga task with sequence 5, own uid 7,
                // gives false. Non-svga tasks always pass.
                return ("svga" != aTask.type || !liveViewModel.isClearModelOpen
                        || liveViewModel.isClearModelOpen && aTask.sequence ==
                        LiveRoomJNI.getMyUid())
            }

            // for gift filter
            override fun filterGift(giftRes: GiftResInfo): Boolean {
                // Returns false only when clear mode is open and the gift's fromUid differs from
                // the own uid.
                return !liveViewModel.isClearModelOpen || (liveViewModel.isClearModelOpen && giftRes.fromUid ==
                        LiveRoomJNI.getMyUid())
            }
        })
        // Fed by the view model and also by handleMessage once a lucky box animation has called
        // back.
        liveAnimViewModel.getGiftData().observe(getLifecycleOwner(this), {
            showGiftAnimation(it)
        })
        // Level 1 and level 2 cars go through the priority queue on different views, while level 0
        // cars are handed to the enter view directly.
        liveAnimViewModel.getCarAnimLevel1().observe(getLifecycleOwner(this), {
            animController.bindView(binding.viewModel.svgaImageView)
            animController.enqueueWithPriority(it, true)
        })
        liveAnimViewModel.getCarAnimLevel2().observe(getLifecycleOwner(this), {
            animController.bindView(binding.giftModel.svgaView)
            animController.enqueueWithPriority(it, true)
        })
        liveAnimViewModel.getCarAnimLevel0().observe(getLifecycleOwner(this), {
            binding.enterView.addGiftCar(it)
        })
        liveAnimViewModel.getEnterUser().observe(getLifecycleOwner(this), {
            // The car level chooses the route; a level matching none of NORMAL, HIGH or SUPER
            // shows nothing.
            val level: Int = it.propers.getCar_level()
            if (level == EnterBayManager.EnterBayPriority.NORMAL.value) {
                binding.enterView.bindEnterBayManager(carController, EnterBayManager.EnterBayState.L_ROOM)
                binding.enterView.showLRoomUser(it)
            } else if (level == EnterBayManager.EnterBayPriority.HIGH.value) {
                carController.setWindow(binding.viewModel.enterBayView)
                carController.enqueueLRoomUser(it)
            } else if (level == EnterBayManager.EnterBayPriority.SUPER.value) {
                carController.setWindow(binding.giftModel.enterBayWindow)
                carController.enqueueLRoomUser(it)
            }
        })
        liveAnimViewModel.getLuckyBoxResult().observe(getLifecycleOwner(this), {
            showErrorResult(it)
        })
        liveAnimViewModel.getMyLuckyGift().observe(getLifecycleOwner(this), {
            // The message keeps the original Bundle, so after the box animation the same gift goes
            // through showGiftAnimation.
            val message = Message.obtain(mHandler, MSG_GIFT_ANIM)
            message.obj = it
            val event = GiftAnimationPlayer.AnimationTask()
            event.path = "fuyunlihe.svga"
            event.type = "svga"
            val fromInfo = it.getSerializable("from") as LRoomUserInfo?
            event.sequence = fromInfo?.uid?:LiveRoomJNI.getMyUid()
            event.fromAssets = true
            // Cast without a null check, so the Bundle must contain a "gift" entry.
            val giftInfo = it.getSerializable("gift") as LGiftInfo
            event.putParam("gift", giftInfo.url)
            event.callbackMessage = message
            // Uses the same id that is registered with EventBus below, which routes this task's
            // callback to onEvent.
            event.giftId = EVENT_ANIM_CALLBACK
            animController.bindView(binding.svgaView)
            animController.enqueue(event)
        })
        fuToolsViewModel.faceTool.observe(getLifecycleOwner(this), {
            // Kind 2 is applied together with the player's current playing state, kind 3 is only
            // saved, and other kinds are ignored.
            when (it.kind.toInt()) {
                2 -> FaceUnityManager.getInstance().applyFaceTool(it, animController.isPlaying)
                3 -> FaceUnityManager.getInstance().saveHandTool(it)
            }
        })
        fuToolsViewModel.toolsEnabled.observe(getLifecycleOwner(this), ToolClearListener)
        // Registers for EVENT_ANIM_CALLBACK only.
        EventBus.getInstance().register(this, EVENT_ANIM_CALLBACK)
        carController.setState(EnterBayManager.EnterBayState.L_ROOM)
    }

    private fun showGiftAnimation(data: Bundle) {
        val fromInfo = data.getSerializable("from") as LRoomUserInfo?
        val toInfo = data.getSerializable("to") as LRoomUserInfo?
        val giftInfo = data.getSerializable("gift") as LGiftInfo?
        val num = data.getInt("num")
        val luckyAward = data.getInt("lucky_award")
        // With no gift info nothing is shown, not even the banner.
        if (giftInfo != null) {
            binding.showGift.enqueueGift(giftInfo, num, fromInfo, toInfo, luckyAward)

            // A non-empty resource_url takes the spine path even when resource_new is also set.
            // When both are empty, the gift only gets its resource filled in and nothing plays
            // now.
            if (TextUtils.isEmpty(giftInfo.resource_url)) {
                if (TextUtils.isEmpty(giftInfo.resource_new)) {
                    LogUtil.logVerbose("LiveAnimLayout", "no anim")
                    GiftManager.getInstance().fillLiveGiftResource(giftInfo)
                } else {
                    LogUtil.logVerbose("LiveAnimLayout", "svga " + giftInfo.resource_new)
                    playSvgaGift(giftInfo, fromInfo, toInfo, num)
                }
            } else {
                LogUtil.logVerbose("LiveAnimLayout", "spine " + giftInfo.resource_url)
                playSpineGift(giftInfo, fromInfo, toInfo, num)
            }
        }
    }

    private fun showErrorResult(data: Bundle) {
        // Code 10022 opens a confirm dialog whose confirm button starts recharge. Any other code
        // shows the reason as a toast, or, if the reason is empty, posts the gift id to
        // getLuckyGiftId.
        when (val rescode = data.getInt("rescode")) {
            10022 ->
                liveDialogViewModel.postResult(LiveDialogHelper.typeCodes.confirmType,
                        ResourceHelper.getInstance().getString(R.string.error_10022),
                        ResourceHelper.getInstance().getString(R.string.cancel),  true,
                        ResourceHelper.getInstance().getString(R.string.go_to_pay),
                        {isClicked: Boolean ->
                            if (isClicked) {
                                ActivityLauncher.startRecharge(context, "余额不足弹窗")
                            }
                        })
            else -> {
                val reason = data.getString("reason")
                if (!TextUtils.isEmpty(reason))
                    CustomToast.showPlainText(HSingApplication.getInstance(), reason)
                else {
                    val giftId = data.getInt("id")
                    liveAnimViewModel.getLuckyGiftId().postValue(giftId)
                }
            }
        }
    }

    private fun playSpineGift(giftInfo: LGiftInfo, fromInfo: LRoomUserInfo?, toInfo: LRoomUserInfo?, num: Int) {
        val giftRes = GiftResManager.getInstance().getOrDownloadGiftRes(giftInfo.resource_idx, giftInfo.resource_url)
        // A null result, or one with an empty path or file name, ends in a failure toast and no
        // animation.
        if (giftRes == null || TextUtils.isEmpty(giftRes.path) || TextUtils.isEmpty(giftRes.fileName)) {
            CustomToast.showPlainText(context, ResourceHelper.getInstance().getString(R.string.resource_download_failed))
        } else {
            // Unknown sender or receiver is stored as uid 0.
            giftRes.fromUid = fromInfo?.uid?:0
            giftRes.toUid = toInfo?.uid?:0
            // The same GiftResInfo object is enqueued num times, so num 0 plays nothing and all
            // entries share its uid fields.
            for (i in 0 until num) {
                animController.bindView(binding.svgaView)
                animController.enqueue(giftRes)
            }
        }
    }

    private fun playSvgaGift(giftInfo: LGiftInfo, fromInfo: LRoomUserInfo?, toInfo: LRoomUserInfo?, num: Int) {
        val event: GiftAnimationPlayer.AnimationTask? = GiftIconCache.getInstance().findLocalSvga(giftInfo.id, giftInfo.resource_new)
        // Only svga and bundle tasks are played; any other result is silently skipped.
        if (event != null && ("svga" == event.type || "bundle" == event.type)) {
            event.sequence = fromInfo?.uid?:0
            // The receiver uid is stored in priority, next to the sender uid in sequence.
            event.priority = toInfo?.uid?:0
            event.putParam("user1", fromInfo!!.smallHeadImg)
            event.putParam("user2", toInfo!!.smallHeadImg)
            event.putParam("text", giftInfo.extra_text)
            // The task carries the room type in bundleVersion.
            event.bundleVersion = liveViewModel.roomType
            for (i in 0 until num) {
                animController.bindView(binding.svgaView)
                animController.enqueue(event)
            }
        }
    }

    /**
     * Any change of toolsEnabled, true or false, resumes the face effect, because the value is
     * ignored.
     */
    private object ToolClearListener: Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            FaceUnityManager.getInstance().resumeFaceEffect()
        }
    }

    override fun onEvent(message: EventBus.EventMessage) {
        // Other event ids are ignored; for this id, extra must be the Message set as
        // callbackMessage.
        if (message.what == EVENT_ANIM_CALLBACK)
            mHandler?.sendMessage(message.extra as Message)
    }

    fun attachFragment(fragment: LiveRoomFragment) {
        val renderer = GiftAnimationRenderer()
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        // The render view is added only when the device has OpenGL ES 2.0, but the renderer is
        // handed to the player either way.
        if ((context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo.reqGlEsVersion >= 0x20000) {
            // The view returned for the renderer fills this layout and is centred.
            this.addView(fragment.initializeForView(renderer), params)
        }
        // The player gets the renderer even when no render view was added.
        animController.setAnimator(renderer)
    }

    /**
     * Every message is reported as handled, including unknown codes.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_GIFT_ANIM -> {
                liveAnimViewModel.getGiftData().postValue(msg.obj as Bundle?)
            }
            else -> { }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Playback stops before the LiveData is reset and pending messages are removed, so no
        // queued callback can repost gift data once the handler is gone.
        animController.stopAll()
        liveAnimViewModel.resetLiveData()
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        EventBus.getInstance().unregister(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The binding is attached to this layout, and setupObservers depends on it, so it must be
        // inflated first.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_live_anim_layout, this, true)
        setupObservers()
    }
}
