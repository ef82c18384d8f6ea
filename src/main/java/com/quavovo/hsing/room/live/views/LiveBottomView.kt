/*
 * Runs the bottom bar of a live room: a horizontal list of icon buttons plus fixed gift-record,
 * send-gift and dynamic-config views. After inflation, setupViews attaches observers to shared
 * ViewModels. Each observer either calls applyState with a state id and an optional payload, or
 * edits the button beans in buttonMap directly, and then submitVisibleButtons pushes the beans
 * whose isShow is true to the adapter. binding.showEmpty starts from liveViewModel.isHost and
 * chooses between the two button sets and the mic behaviour. Taps come back through onResult for
 * list buttons and onClick for the fixed views, and both post requests to other ViewModels.
 */
package com.quavovo.hsing.room.live.views

import JNI.pack.LiveRoomJNI
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.RecyclerBarrierBinding
import com.quavovo.hsing.room.live.adapter.BottomButtonAdapter
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.bean.LiveActivityBean
import com.quavovo.hsing.room.live.bean.LiveBottomBtnBean
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveDynamicConfigViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomBottomViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.room.live.viewmodel.OnlineAwardViewModel
import com.quavovo.hsing.base.ext.getValueNotNull
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.image.loader.ImageLoader

/**
 * Implements ResultCallback so BottomButtonAdapter can report list taps back through onResult, and
 * OnClickListener for the three views outside the list.
 */
class LiveBottomView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle), ResultCallback<LiveBottomBtnBean>, View.OnClickListener {

    /**
     * Assigned only in onFinishInflate. Any applyState, onClick or onResult call before that
     * throws an uninitialized-property error.
     */
    private lateinit var binding: RecyclerBarrierBinding

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object {
        // The counters live in the companion, so the ids are assigned once for all instances:
        // buttons get 0 to 5 and states get 0 to 4. The two ranges overlap but are never compared
        // with each other. Each counter must stay declared above the ids that read it.
        private var buttonIdCounter = 0
        private var stateIdCounter = 0

        // Button ids and state ids are handed out in declaration order
        private val moreButtonId = nextButtonId()
        private val beautyButtonId = nextButtonId()
        private val chatButtonId = nextButtonId()
        private val micButtonId = nextButtonId()
        private val songButtonId = nextButtonId()
        private val exitClearButtonId = nextButtonId()

        val showState = nextStateId()
        val hideState = nextStateId()
        private val singleButtonState = nextStateId()
        val giftState = nextStateId()
        val refreshState = nextStateId()

        private fun nextStateId(): Int {
            return stateIdCounter++
        }

        private fun nextButtonId(): Int {
            return buttonIdCounter++
        }
    }

    /**
     * Each ViewModel is resolved lazily from ViewModelStoreProvider.instance on first access,
     * which happens in setupViews or a click handler.
     */
    private val liveBottomViewModel: LiveRoomBottomViewModel by ViewModelLazy(LiveRoomBottomViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val liveDialogViewModel: LiveRoomResultViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val liveChatInputViewModel: LiveRoomStateViewModel by ViewModelLazy(LiveRoomStateViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val liveDynamicConfigViewModel: LiveDynamicConfigViewModel by ViewModelLazy(LiveDynamicConfigViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val liveViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val linkViewModel: LiveRoomViewModel by ViewModelLazy(LiveRoomViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * mutableMapOf keeps insertion order, so the order of the init block is the left-to-right
     * order of the visible buttons.
     */
    private val buttonMap = mutableMapOf<Int, LiveBottomBtnBean>()

    init {
        // All six beans are created here and are never added or removed later. Only isShow and
        // unreadCount change.
        buttonMap[moreButtonId] = LiveBottomBtnBean(moreButtonId,R.drawable.live_bottom_more, true)
        buttonMap[beautyButtonId] = LiveBottomBtnBean(beautyButtonId,R.drawable.live_bottom_beauty, false)
        buttonMap[chatButtonId] = LiveBottomBtnBean(chatButtonId,R.drawable.live_bottom_chat, true)
        buttonMap[micButtonId] = LiveBottomBtnBean(micButtonId, R.drawable.live_bottom_mic, false)
        buttonMap[songButtonId] = LiveBottomBtnBean(songButtonId, R.drawable.live_bottom_chose_song, false)
        //直接开播的清灭模式退出清灭模式的icon
        buttonMap[exitClearButtonId] = LiveBottomBtnBean(exitClearButtonId, R.drawable.live_bottom_exit_clear_mode, false)
    }

    private lateinit var adapter: BottomButtonAdapter

    /**
     * o.first is one of the state ids. o.second is read only by singleButtonState; the other
     * states ignore it.
     */
    private fun applyState(o: Pair<Int, List<Any>>) {
        // The show set makes every button except exit-clear visible. It sets showEmpty to true so
        // that later observers and onResult take the host branches.
        if (o.first == showState) {
            binding.root.visibility = VISIBLE
            binding.showEmpty = true

            buttonMap.forEach { (key, value) ->
                when (key) {
                    moreButtonId -> value.isShow = true
                    beautyButtonId -> value.isShow = true
                    chatButtonId -> value.isShow = true
                    songButtonId -> value.isShow = true
                    micButtonId -> value.isShow = true
                    else -> value.isShow = false
                }
            }
            submitVisibleButtons()
        } else if (o.first == hideState) {
            binding.root.visibility = VISIBLE
            binding.showEmpty = false
            buttonMap.forEach { (key, value) ->
                when (key) {
                    moreButtonId -> value.isShow = true
                    chatButtonId -> value.isShow = true
                    beautyButtonId -> value.isShow = linkViewModel.getSpeakerUid().value == LiveRoomJNI.getMyUid()
                    micButtonId -> value.isShow = linkViewModel.getTurnCallList().getValueNotNull(true)
                    else -> value.isShow = false
                }
            }
            submitVisibleButtons()
        } else if (o.first == singleButtonState) {
            // The payload is [buttonId, isShow]. For example, listOf(0, false) hides the more
            // button. An unknown id changes nothing but still resubmits the list. A shorter
            // payload or wrong types throws.
            buttonMap[o.second[0] as Int]?.apply {
                this.isShow = (o.second[1] as Boolean)
            }
            submitVisibleButtons()
        } else if (o.first == giftState) {
            buttonMap.forEach { (key, value) ->
                when (key) {
                    exitClearButtonId -> value.isShow = true
                    else -> value.isShow = false
                }
            }
            binding.giftRecord.gone()
            binding.dynamicConfigIcon.gone()
            submitVisibleButtons()
        }else if (o.first == refreshState) {
            // Re-applies whichever set showEmpty currently selects. The config icon returns only
            // if an image was already loaded into it.
            if (binding.showEmpty!!) {
                applyState(showState to emptyList())
            }else{
                applyState(hideState to emptyList())
            }
            if (binding.dynamicConfigIcon.drawable != null) {
                binding.dynamicConfigIcon.visible()
            }
        }
    }

    private fun setupViews() {
        // Every observer below and onResult read showEmpty with !!, so it must be set before any
        // of them can fire.
        binding.showEmpty = liveViewModel.isHost
        adapter = BottomButtonAdapter(this)
        binding.recyclerview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerview.adapter = adapter
        binding.recyclerview.setHasFixedSize(true)
        binding.giftRecord.setOnClickListener(this)
        binding.sendGift.setOnClickListener(this)
        binding.dynamicConfigIcon.setOnClickListener(this)

        // The root stays GONE until a show or hide state arrives, either directly or through
        // refreshState. giftState alone never makes it visible.
        binding.root.visibility = GONE

        liveBottomViewModel.resultLiveData.observe(getLifecycleOwner(this), Observer {
            applyState(it)
        })
        // Each emission shows the icon, loads its image URL and keeps the bean, which onClick
        // later uses to build the web request.
        liveDynamicConfigViewModel.entry2.observe(getLifecycleOwner(this), Observer {
            binding.dynamicConfigIcon.visibility = VISIBLE
            ImageLoader.getInstance().showUrl(binding.dynamicConfigIcon, it.icon)
            dynamicConfig = it
        })

        // True switches to clear mode. False re-applies the previous set through refreshState.
        liveViewModel.clearModelOpenLive.observe(getLifecycleOwner(this), Observer {
            if (it) {
               applyState(giftState to emptyList())
            } else {
                applyState(refreshState to emptyList())
            }
        })
        // Any turn-call change rebuilds the whole button set. Clear mode takes priority over both
        // show and hide.
        linkViewModel.getTurnCallList().observe(getLifecycleOwner(this), Observer {
            val showEmpty = binding.showEmpty!!
            if (liveViewModel.clearModelOpenLive.value == true) {
                applyState(giftState to emptyList())
            } else if (showEmpty) {
                applyState(showState to emptyList())
            }else{
                applyState(hideState to emptyList())
            }
        })

        // In the host path only, the mic badge shows the user count. It is 0 when a speaker
        // exists, the list is null, or a call is in progress. For example, three users with no
        // speaker and no call gives a badge of 3.
        linkViewModel.getUserList().observe(getLifecycleOwner(this), Observer {
            val showEmpty = binding.showEmpty!!
            if (showEmpty) {
                buttonMap.forEach { (key, value) ->
                    when (key) {
                        micButtonId  -> {
                            value.unreadCount = if (linkViewModel.hasSpeaker() || it == null || linkViewModel.getCallingState().getValueNotNull(false)) {
                                0
                            } else {
                                it.size
                            }
                        }
                    }
                }
                submitVisibleButtons()
            }
        })
        // A true value clears the mic badge. A false value leaves it unchanged until the next
        // user-list emission.
        linkViewModel.getCallingState().observe(getLifecycleOwner(this), Observer {
            val showEmpty = binding.showEmpty!!
            if (showEmpty) {
                buttonMap.forEach { (key, value) ->
                    when (key) {
                        micButtonId  -> {
                            if (it) {
                                value.unreadCount = 0
                            }
                        }
                    }
                }
                submitVisibleButtons()
            }
        })
        // In the non-host path only, the beauty button is visible just while this user is the
        // speaker.
        linkViewModel.getSpeakerUid().observe(getLifecycleOwner(this), Observer {
            val showEmpty = binding.showEmpty!!
            if (!showEmpty) {
                buttonMap.forEach { (key, value) ->
                    when (key) {
                        beautyButtonId  -> {
                            value.isShow = it == LiveRoomJNI.getMyUid()
                        }
                    }
                }
                submitVisibleButtons()
            }
        })

        // This ViewModel comes from LiveRoomService's owner, not the shared store. When first > 0
        // and second <= 0, the more badge becomes -1. notifyItemChanged treats moreButtonId, which
        // is 0, as the adapter position. That works because the more button is first in buttonMap
        // and so at position 0 whenever it is visible.
        ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(OnlineAwardViewModel::class.java).countdownLiveData.observe(getLifecycleOwner(this), Observer {
            val first = it.first
            val second = it.second
            if (first > 0 && second <= 0) {
                buttonMap[moreButtonId]?.apply {
                    unreadCount = -1
                }
                adapter.notifyItemChanged(moreButtonId)
            }
        })
    }

    /**
     * Null until entry2 first emits. Until then, a tap on the config icon does nothing.
     */
    private var dynamicConfig: LiveActivityBean? = null

    /**
     * Rebuilds the list from scratch in buttonMap order on every call, so all isShow edits must be
     * done before calling this.
     */
    private fun submitVisibleButtons() {
        val visibleButtons = mutableListOf<LiveBottomBtnBean>()
        buttonMap.values.forEach {
            if (it.isShow) {
                visibleButtons.add(it)
            }
        }
        adapter.setData(visibleButtons)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gift_record -> liveDialogViewModel.postResult(LiveDialogHelper.giftRecordType)
            // Send-gift also passes the current room user info with the request.
            R.id.send_gift -> liveDialogViewModel.postResult(LiveDialogHelper.sendGiftType, LiveRoomJNI.getCurrentRoomUserInfo())
            R.id.dynamic_config_icon -> {
                dynamicConfig?.let {
                    liveDialogViewModel.postResult(LiveDialogHelper.webUrlType, it.target_url, it.hw_ratio)
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // attachToRoot is true, so the layout becomes a child of this FrameLayout. setupViews must
        // run after this line because it reads binding.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_live_bottom_view, this, true)
        setupViews()
    }

    override fun onResult(bean: LiveBottomBtnBean) {
        // In the host path, the mic button opens the link-mic dialog when a speaker exists and the
        // applicant dialog otherwise. In the non-host path, it always opens the link-mic dialog.
        if (bean.id == micButtonId) {
            if (binding.showEmpty!!) {
                if (linkViewModel.hasSpeaker()) {
                    liveDialogViewModel.postResult(LiveDialogHelper.linkMicType)
                } else {
                    liveDialogViewModel.postResult(LiveDialogHelper.linkApplicantType)
                }
            }else {
                liveDialogViewModel.postResult(LiveDialogHelper.linkMicType)
            }
        } else if (bean.id == moreButtonId) {
            // Resets the badge, including the -1 mark set by the award countdown, before the more
            // dialog opens.
            buttonMap[moreButtonId]?.apply {
                unreadCount = 0
            }
            adapter.notifyItemChanged(moreButtonId)
            liveDialogViewModel.postResult(LiveDialogHelper.moreType)
        } else if (bean.id == beautyButtonId) {
            liveDialogViewModel.postResult(LiveDialogHelper.beautyType)
        } else if (bean.id == chatButtonId) {
            liveChatInputViewModel.confirm()
        } else if (bean.id == songButtonId) {
            liveDialogViewModel.postResult(LiveDialogHelper.choseSongType)
        } else if (bean.id == exitClearButtonId) {
            // Setting false makes the clearModelOpenLive observer apply refreshState, which leaves
            // clear mode.
            liveViewModel.clearModelOpenLive.setValue(false)
        }
    }

}
