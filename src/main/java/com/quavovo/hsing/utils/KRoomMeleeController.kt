/*
 * Routes melee-mode room events into the melee module and seat list held by KRoomService, and then
 * into the bound KRoomMeleeView. The events arrive as Android Messages carrying a Bundle. bindView
 * must run before any event can reach the screen. Until then, every view call is skipped through
 * the nullable reference, but service state is still updated. Codes 138 and 139 schedule
 * main-thread coroutines on GlobalScope with fixed delays. release() sets a flag that those
 * coroutines check, since nothing here cancels them.
 */
package com.quavovo.hsing.utils

import android.os.Bundle
import android.os.Message
import android.view.View
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.kroomui.KRoomDialogManager
import com.quavovo.hsing.model.KRoomUserInfo
import com.quavovo.hsing.model.SeatInfo
import com.quavovo.hsing.room.kroom.KRoomMeleeView
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo
import com.quavovo.hsing.room.kroom.bean.MeleeInfo
import com.quavovo.hsing.room.kroom.helper.KRoomService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KRoomMeleeController {
    private var meleeView: KRoomMeleeView? = null

    // Set by release(); the delayed coroutines check it before touching state.
    private var detached: Boolean = false

    /**
     * Shows or hides the view, then resumes the melee round while the room status reports mode 7
     * and pauses it otherwise; refresh() only forwards here.
     */
    fun refreshMeleeState() {
        meleeView?.updateVisibility()
        if (KRoomService.status().isMode7()) {
            KRoomService.getMeleeModule().resumeRound()
        } else {
            KRoomService.getMeleeModule().pauseRound()
        }
    }

    fun handleMessage(msg: Message) {
        // Every message is dropped outside mode 7, so events that arrive before the switch into
        // that mode are lost rather than queued.
        if (!KRoomService.status().isMode7()) return

        // A null obj gives a null bundle, which each branch checks; an obj that is not a Bundle
        // makes this cast throw a ClassCastException.
        val bundle: Bundle? = msg.obj as Bundle?
        when (msg.what) {
            93 -> {
                if (bundle != null) {
                    val infos: ArrayList<SeatInfo>? = bundle.getSerializable("infos") as ArrayList<SeatInfo>?
                    meleeView?.updateSeats(infos)
                    meleeView?.updateButtons()
                }
            }
            121 -> {
                if (bundle == null) return
                // These casts are non-null, so a missing emoji or from entry throws.
                val emoji = bundle.getSerializable("emoji") as EmojiUtil.Emoticon
                val from = bundle.getSerializable("from") as KRoomUserInfo
                meleeView?.showEmoji(from, emoji)
            }
            133 -> {
                if (bundle == null) return
                val uid = bundle.getInt("uid")
                // An event for a uid that has no seat is ignored.
                val info = KRoomService.multiRadio().getSeatByUid(uid) ?: return
                info.meleeUState = 3
                meleeView?.updateSeat(info)
            }
            134 -> {
                if (bundle == null) return
                val uid = bundle.getInt("uid")
                val info = KRoomService.multiRadio().getSeatByUid(uid) ?: return
                info.meleeUState = 4
                meleeView?.onSeatLeave(info)
            }
            135 -> {
                if (bundle == null) return
                val uid = bundle.getInt("uid")
                val ready = bundle.getBoolean("ready")
                val info = KRoomService.multiRadio().getSeatByUid(uid) ?: return
                if (ready) {
                    info.meleeUState = 1
                } else {
                    info.meleeUState = 0
                    val meleeInfo = KRoomService.getMeleeModule().getInfo()
                    // On an unready event, the seat's countdown restarts from the module's
                    // readyCountdown, or from 10 when no melee info has been set yet.
                    info.meleeCountdown = meleeInfo?.readyCountdown ?: 10
                }
                meleeView?.updateSeat(info)
            }
            136 -> {
                if (bundle == null) return
                val info = bundle.getSerializable("info") as MeleeInfo
                // Code 136 replaces the module's info through setInfo, while 137 passes the new
                // info to updateInfo.
                KRoomService.getMeleeModule().setInfo(info)
                meleeView?.updateInfoText()
            }
            137 -> {
                if (bundle == null) return
                val info = bundle.getSerializable("info") as MeleeInfo
                KRoomService.getMeleeModule().updateInfo(info)
                meleeView?.updateInfoText()
            }
            138 -> {
                if (bundle == null) return
                val nextRounds = ArrayList<KRoomRadioSeatInfo>()
                val info = bundle.getSerializable("info") as MeleeInfo?
                KRoomService.getMeleeModule().updateInfo(info)
                meleeView?.updateInfoText()
                val seats: ArrayList<SeatInfo>? = bundle.getSerializable("seats") as ArrayList<SeatInfo>?
                KRoomService.multiRadio().updateSeats(seats)
                // Seats are looked up after updateSeats has applied the new list. Only those whose
                // propers report lwm_user_state 6 are copied into the next-round list.
                seats?.forEach {
                    val seatInfo = KRoomService.multiRadio().getSeatByUid(it.uid)
                    if (seatInfo != null) {
                        val proper = it.getPropers()
                        if (proper.lwm_user_state == 6) {
                            nextRounds.add(seatInfo.copy())
                        }
                    }
                }

                // Three outcomes are checked in order. Too few players clears the next round and
                // restarts at once. A delayed next round stores the list and restarts at once.
                // Otherwise the round is reset and replayed on a timer.
                if (bundle.getBoolean("not_enough_people")) {
                    // The tip is shown only to a user who is on a seat.
                    if (KRoomService.multiRadio().isSelfOnSeat()) {
                        KRoomDialogManager.getInstance().showTip(HSingApplication.getResString(R.string.melee_player_not_enough))
                    }
                    KRoomService.getMeleeModule().setNextRound(null)
                    meleeView?.startRound(true)
                    meleeView?.updateSeats(seats)
                    return
                }

                if (bundle.getBoolean("has_delay_next")) {
                    KRoomService.getMeleeModule().setNextRound(nextRounds)
                    meleeView?.startRound(true)
                    return
                }

                KRoomService.getMeleeModule().resetRound()
                meleeView?.reset()
                meleeView?.updateSeats(seats)
                // The default path runs on a timer. At 2 s the round is marked active and
                // stopRound runs; at 7 s the next-round list is stored and startRound(false) runs.
                // Both steps run on the main thread and check detached first.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    if (detached) return@launch
                    KRoomService.getMeleeModule().setRoundActive(true)
                    meleeView?.stopRound()
                }
                GlobalScope.launch(Dispatchers.Main) {
                    delay(7000)
                    if (detached) return@launch
                    KRoomService.getMeleeModule().setNextRound(nextRounds)
                    meleeView?.startRound(false)
                }
            }
            139 -> {
                if (bundle == null) return
                val info = bundle.getSerializable("info") as MeleeInfo?
                KRoomService.getMeleeModule().updateInfo(info)
                meleeView?.updateInfoText()
                val seats: ArrayList<SeatInfo>? = bundle.getSerializable("seats") as ArrayList<SeatInfo>?
                KRoomService.multiRadio().updateSeats(seats)
                // This is the same reset as the default path of 138, but after 2 s it marks the
                // round inactive and schedules no next round.
                KRoomService.getMeleeModule().resetRound()
                meleeView?.reset()
                meleeView?.updateSeats(seats)
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    if (detached) return@launch
                    KRoomService.getMeleeModule().setRoundActive(false)
                    meleeView?.stopRound()
                }
            }
            140 -> {
                if (bundle == null) return
                val info = bundle.getSerializable("info") as MeleeInfo?
                KRoomService.getMeleeModule().updateInfo(info)
                meleeView?.updateInfoText()
                val seats: ArrayList<SeatInfo>? = bundle.getSerializable("seats") as ArrayList<SeatInfo>?
                seats?.forEach {
                    val seatInfo = KRoomService.multiRadio().getSeatByUid(it.uid)
                    // Seats at meleeUState 5 are set to -2 before updateSeats applies the new
                    // list. The lookup uses the seats already held, so a uid that is not yet
                    // seated is skipped.
                    if (seatInfo != null && seatInfo.meleeUState == 5) {
                        seatInfo.meleeUState = -2
                    }
                }
                KRoomService.multiRadio().updateSeats(seats)
                // Bundle.getInt returns 0 when roundCountdown is absent.
                val countdown = bundle.getInt("roundCountdown")
                KRoomService.getMeleeModule().setRoundCountdown(countdown)
                meleeView?.showRoundStart()
                meleeView?.updateSeats(seats)
            }
            141 -> {
                if (bundle == null) return
                val info = bundle.getSerializable("info") as MeleeInfo?
                KRoomService.getMeleeModule().updateInfo(info)
                meleeView?.updateInfoText()
                val seats: ArrayList<SeatInfo>? = bundle.getSerializable("seats") as ArrayList<SeatInfo>?
                KRoomService.multiRadio().updateSeats(seats)
                KRoomService.getMeleeModule().finishRound()
                meleeView?.endRound()
                meleeView?.updateSeats(seats)
            }
        }
    }

    fun bindView(parent: View) {
        // findViewById returns null if the parent has no melee layout, and every later view call
        // then does nothing.
        meleeView = parent.findViewById(R.id.kroom_melee_layout)
    }

    fun release() {
        // The flag is set before the view is released and is never cleared, even by bindView, so
        // pending coroutines stay inert from then on.
        detached = true
        meleeView?.release()
    }

    fun refresh() {
        refreshMeleeState()
    }
}
