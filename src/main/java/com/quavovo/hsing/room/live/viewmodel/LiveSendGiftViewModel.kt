/*
 * Holds the gift lists and wallet balance for a live room's send-gift panel as LiveData that the
 * UI observes. Gift lists come in through GiftManager listener callbacks and through EventBus
 * event 6202, and each one is posted only when it differs from the current value. Balance is
 * seeded from the cached self user info, then refreshed by fetchMyselfInfo and by each successful
 * send result. Registrations made in init are undone in onCleared; joining the room triggers the
 * gift requests, and send failures become dialogs through the shared LiveRoomResultViewModel.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.FriendsSongMenuGiftItem
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.utils.GiftManager
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceProvider
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.firebase.FirebaseEvents
import JNI.pack.LiveRoomJNI
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveSendGiftViewModel : ViewModel(), GiftManager.GiftListListener, LiveRoomListener, EventBus.EventListener {
    /**
     * The first value of the pair is the wallet balance and the second is the coin count; only
     * setBalanceLive writes it.
     */
    private val balance = MutableLiveData<Pair<Int, Int>>()
    /**
     * Obtained from LiveRoomService's viewModelOwner rather than this ViewModel's own owner, so
     * dialog results go to the instance that owner keeps, not to a private copy.
     */
    private val viewModel: LiveRoomResultViewModel = run {
        val viewModelProvider = ViewModelProvider(LiveRoomService.instance.viewModelOwner)
        viewModelProvider.get(
            LiveRoomResultViewModel::class.java
        )
    }

    val menuGiftsA = MutableLiveData<List<FriendsSongMenuGiftItem?>?>()
    val menuGiftsC = MutableLiveData<List<FriendsSongMenuGiftItem?>?>()
    val menuGiftsB = MutableLiveData<List<FriendsSongMenuGiftItem?>?>()
    val menuGiftsE = MutableLiveData<List<FriendsSongMenuGiftItem?>?>()
    val roomGifts: MutableLiveData<List<FriendsSongMenuGiftItem?>?> =
        MutableLiveData<List<FriendsSongMenuGiftItem?>?>()
    val menuGiftsD: MutableLiveData<List<FriendsSongMenuGiftItem?>?> =
        MutableLiveData<List<FriendsSongMenuGiftItem?>?>()

    init {
        // Only event id 6202 is subscribed; onEvent checks the id again before acting.
        EventBus.getInstance().register(this, 6202)
        val instance = GiftManager.getInstance()
        instance.addListener(this)

        val pair = UserInfoManager.getInstance().getSelfUserInfo()
        // Seeds the balance from the cached self info, so observers get a value before any fetch
        // completes.
        setBalanceLive(pair.balance, pair.coin)
    }

    override fun onTypedGiftListLoaded(
        menuGiftsA1: ArrayList<FriendsSongMenuGiftItem?>?,
        menuGiftsB1: ArrayList<FriendsSongMenuGiftItem?>?,
        menuGiftsC1: ArrayList<FriendsSongMenuGiftItem?>?,
        giftList: ArrayList<FriendsSongMenuGiftItem?>?,
        menuGiftsD1: ArrayList<FriendsSongMenuGiftItem?>?,
        menuGiftsE1: ArrayList<FriendsSongMenuGiftItem?>?,
        t: Int,
        fromCache: Boolean
    ) {
        // only the live-room gift type (4) is handled here
        when (t) {
            // Other t values fall through and are ignored, and the giftList and fromCache
            // arguments are not read at all.
            4 -> {
                if (!isSameGiftList(menuGiftsA.value, menuGiftsA1)) {
                    // postValue can be called from any thread and the value reaches observers on
                    // the main thread.
                    menuGiftsA.postValue(menuGiftsA1)
                }
                if (!isSameGiftList(menuGiftsC.value, menuGiftsC1)) {
                    menuGiftsC.postValue(menuGiftsC1)
                }
                if (!isSameGiftList(menuGiftsB.value, menuGiftsB1)) {
                    menuGiftsB.postValue(menuGiftsB1)
                }
                if (!isSameGiftList(menuGiftsD.value, menuGiftsD1)) {
                    menuGiftsD.postValue(menuGiftsD1)
                }
                if (!isSameGiftList(menuGiftsE.value, menuGiftsE1)) {
                    menuGiftsE.postValue(menuGiftsE1)
                }
            }
        }
    }

    private fun isSameGiftList(
        list1: List<FriendsSongMenuGiftItem?>?,
        list2: List<FriendsSongMenuGiftItem?>?
    ): Boolean {
        // A null on either side counts as different, so the new list (even null) is posted. Order
        // is ignored: [a, b] and [b, a] have size 2 and contain each other, so they count as the
        // same and nothing is posted.
        return list1 != null && list2 != null && list1.size == list2.size && list1.containsAll(
            list2
        )
    }

    private fun setBalanceLive(walletBalances: Int, coins: Int) {
        balance.postValue(Pair(walletBalances, coins))
    }

    /**
     * Without these removals, EventBus and GiftManager would keep calling into a cleared
     * ViewModel.
     */
    override fun onCleared() {
        EventBus.getInstance().unregister(this)

        val instance = GiftManager.getInstance()
        instance.removeListener(this)
    }

    fun getBalance(): MutableLiveData<Pair<Int, Int>> {
        return balance
    }

    /**
     * The coroutine is bound to viewModelScope, and the room id is read from LiveRoomJNI each time
     * this runs.
     */
    fun requestLiveRoomGift() {
        viewModelScope.launch {
            GiftManager.getInstance().requestLiveGiftList(LiveRoomJNI.getLRoomInfo().roomId)
            GiftManager.getInstance().requestKnapsackGifts(4)
            // The anchor's red packet kinds: the anchor picks from them, and everyone's chat
            // shows anchor packets by them.
            GiftManager.getInstance().requestAnchorGiftPacket(LiveRoomJNI.getLRoomInfo().roomId)
        }
    }

    fun registerBalanceListener() {
        // A null result leaves the current balance unchanged.
        UserInfoManager.getInstance().fetchMyselfInfo(object : UserInfoManager.MyselfInfoCallback {
            override fun onResult(userInfo: UserInfo?) {
                if (userInfo == null) return
                setBalanceLive(userInfo.balance, userInfo.coin)
            }
        })
    }

    /**
     * Left empty on purpose: this panel takes its lists from the typed callback instead.
     */
    override fun onGiftListLoaded(
        giftList: ArrayList<FriendsSongMenuGiftItem?>?,
        freeList: ArrayList<FriendsSongMenuGiftItem?>?,
        luckyList: ArrayList<FriendsSongMenuGiftItem?>?,
        heiListenList: ArrayList<FriendsSongMenuGiftItem?>?,
        type: Int
    ) {
    }

    override fun onGiftSent(
        code: Int,
        coupleBean: JSONObject?,
        walletBalance: Int,
        coin: Int,
        freeCount: Int,
        totalCount: Int
    ) {
    }

    // The room client's send-gift result (rescode, errmsg, propers).
    override fun onLiveSendGiftResult(code: Int, msg: String?, data: JSONObject?) {
        LogUtil.logVerbose(TAG, "onSendGiftResult: $code $msg $data")
        when (code) {
            // A 200 with null data changes nothing and logs no event.
            200 -> if (data != null) {
                // getInt throws JSONException if either key is missing or not numeric.
                val walletBalance = data.getInt("walletBalance")
                val coin = data.getInt("coin")
                setBalanceLive(walletBalance, coin)
                // Writing into the cached self info means a later instance's init seeds the
                // updated balance.
                val pair = UserInfoManager.getInstance().getSelfUserInfo()
                pair.balance = walletBalance
                pair.coin = coin

                FirebaseEvents.logEvent("Gave_gifts_in_Live_room")
            }

            // insufficient balance: offer to recharge
            10022 -> {
                // The lambda gets the user's choice; only ok = true opens the recharge dialog and
                // tracks the click.
                viewModel.postResult(
                    LiveDialogHelper.typeConfirm,
                    ResourceProvider.getInstance().getString(R.string.error_10022),
                    ResourceProvider.getInstance().getString(R.string.go_to_pay),
                    true,
                    ResourceProvider.getInstance().getString(R.string.cancel),
                    { ok: Boolean ->
                        if (ok) {
                            viewModel.postResult(LiveDialogHelper.typeRecharge)
                            ReportUtil.trackRechargeClick("余额不足弹窗")
                        }
                    })
            }

            else -> if (msg.isNullOrEmpty()) {
                // When the server gives no message, a generic send-failure string is shown
                // instead.
                viewModel.postResult(
                    LiveDialogHelper.typeMessage,
                    HSingApplication.getResString(R.string.send_gift_fail)
                )
            } else {
                viewModel.postResult(LiveDialogHelper.typeMessage, msg)
            }
        }
    }

    override fun onLiveRoomJoined(eventName: Int, message: JSONObject?, list: List<LRoomUserInfo?>?) {
        // The super call keeps any default join handling before the gift requests start.
        super.onLiveRoomJoined(eventName, message, list)

        // On entering the room: the room gift list, the type-4 knapsack gifts and the anchor red
        // packet kinds are fetched.
        requestLiveRoomGift()
    }


    override fun onEvent(payload: EventBus.EventMessage?) {
        if (payload == null) {
            return
        }
        if (payload.eventId == 6202) {
            if (payload.success) {
                // The tag is cast to Int, so a non-Int tag throws; only tag 4 updates roomGifts.
                when (payload.tag as Int) {
                    4 -> {
                        // The cast is unchecked, so the element types are not verified here.
                        val chooseItems = payload.value as List<FriendsSongMenuGiftItem?>?
                        if (!isSameGiftList(roomGifts.value, chooseItems)) {
                            roomGifts.postValue(chooseItems)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Log tag for the verbose send-result log.
         */
        private const val TAG = "LiveSendGiftViewModel"
    }
}
