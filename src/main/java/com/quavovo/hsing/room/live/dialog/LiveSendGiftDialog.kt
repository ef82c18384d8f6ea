package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.quavovo.hsing.model.FriendsSongMenuGiftItem
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.viewmodel.LiveSendGiftViewModel
import com.quavovo.hsing.room.live.views.LiveSelectGiftView

/**
 * The live room's gift panel: the gift pages and a send button. The gift picked goes to the user
 * set by setGiftArguments, through the live room client; its answer arrives in
 * LiveSendGiftViewModel.onLiveSendGiftResult (the send-gift result).
 */
class LiveSendGiftDialog : DialogFragment(), LiveSelectGiftView.GiftSelectCallback {

    private var receiver: LRoomUserInfo? = null
    private var fromGuard = false
    private var category = 1
    private var selectedGift: FriendsSongMenuGiftItem? = null
    private var giftView: LiveSelectGiftView? = null
    private val giftViewModel: LiveSendGiftViewModel by ViewModelLazy(LiveSendGiftViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * The receiver, whether the panel was opened from the guard entry, and the gift category
     * (page) to show first.
     */
    fun setGiftArguments(roomUser: LRoomUserInfo, fromGuard: Boolean, category: Int) {
        this.receiver = roomUser
        this.fromGuard = fromGuard
        this.category = category
        giftView?.setGiftType(category)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_live_send_gift, container, false)
        giftView = root.findViewById<LiveSelectGiftView>(R.id.live_select_gift_view).also {
            it.setCallback(this)
            it.setGiftType(category)
        }
        root.findViewById<TextView>(R.id.tv_send_gift).setOnClickListener { sendSelectedGift() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The room's loaded lists fill their pages: pay 1, noble 2, activity 5, treasure 6,
        // week star 7, and the pack (knapsack) 3
        listOf(1 to giftViewModel.menuGiftsA, 2 to giftViewModel.menuGiftsB, 5 to giftViewModel.menuGiftsC,
            6 to giftViewModel.menuGiftsD, 7 to giftViewModel.menuGiftsE, 3 to giftViewModel.roomGifts).forEach { (type, gifts) ->
            gifts.observe(viewLifecycleOwner) { giftView?.updateGiftList(type, it) }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }

    override fun onGiftChanged(gift: FriendsSongMenuGiftItem?, isSelected: Boolean) {
        selectedGift = if (isSelected) gift else null
    }

    private fun sendSelectedGift() {
        val gift = selectedGift ?: return
        val user = receiver ?: return
        val receivers = HashMap<String, String>()
        receivers[user.uid.toString()] = user.nick ?: ""
        LiveRoomJNI.sendGift(user.uid, gift.mId, gift.mLTag, gift.mName, gift.type, gift.mPrice, 1,
            "", "1", HashMap(), receivers)
    }
}
