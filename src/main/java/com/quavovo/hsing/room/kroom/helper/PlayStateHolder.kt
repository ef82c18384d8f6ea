/*
 * Tracks whether a room play is running and tells registered listeners when it starts or stops.
 * start stores the play info, clears the red-dot flag, calls the listeners and then posts a chat
 * notice about the play's creator. isRunning needs the local flag and the play info's own running
 * flag to both be true, and hasRedDot adds the flag that clearRedDot sets.
 */
package com.quavovo.hsing.room.kroom.helper

import JNI.pack.RoomRouter
import com.quavovo.hsing.model.MsgItem
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo

/**
 * 管理整个游戏过程的状态回调
 */
class PlayStateHolder {
    /**
     * A set, so adding the same listener twice has no effect and the order of calls is not fixed.
     */
    private val listeners = HashSet<PlayListener>()
    private var playInfo: KRoomPlayInfo? = null
    /**
     * 游玩是否开始
     */
    private var running: Boolean = false


    /**
     * The lottery entry shows a red dot while a play runs, until the user opens it.
     */
    private var redDotCleared: Boolean = false

    fun hasRedDot(): Boolean = isRunning() && !redDotCleared

    fun clearRedDot() {
        redDotCleared = true
    }

    fun isPlaying(): Boolean = isRunning()

    fun getPlayInfo(): KRoomPlayInfo? {
        return playInfo
    }

    interface PlayListener {

        fun onStart3(info: KRoomPlayInfo?)

        fun onStop()
    }

    fun isRunning(): Boolean {
        // Both the flag set by start and the play info's own isRunning must be true; stop alone
        // makes this false.
        return running && playInfo != null && playInfo!!.isRunning
    }

    fun stop() {
        // The play info is kept and no chat notice is posted; clearPlayInfo drops the info
        // separately.
        running = false
        for (listener in listeners) {
            listener.onStop()
        }
    }


    fun start(info: KRoomPlayInfo?) {
        running = true
        playInfo = info
        redDotCleared = false
        for (listener in listeners) {
            listener.onStart3(playInfo)
        }
        notifyPlayState()
    }

    fun clearPlayInfo() {
        playInfo = null
    }

    /**
     * 游戏开始或者结束时通知聊天区域有人玩游戏
     */
    private fun notifyPlayState() {
        // Nothing is posted when there is no play info or when RoomRouter has no user for its
        // creator_id; the play info's running flag chooses between message types 14 and 15.
        val playInfo = this.playInfo ?: return

        //显示游戏发起者信息
        val creator = RoomRouter.getUserInfo(playInfo.creator_id)
        if (creator != null) {
            val item: MsgItem

            if (playInfo.isRunning) {
                //某个麦位上的人开始玩了
                item = MsgItem(creator, null, playInfo, 14)
                KRoomService.messageModule().addMessage(item)
            } else {
                //游戏结束
                item = MsgItem(creator, null, playInfo, 15)
                KRoomService.messageModule().addMessage(item)
            }
        }
    }

    fun addListener(callback: PlayListener) {
        listeners.add(callback)
    }

    fun removeListener(listener: PlayListener?) {
        listeners.remove(listener)
    }
}
