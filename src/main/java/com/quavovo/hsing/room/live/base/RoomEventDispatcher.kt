/*
 * Fans room events from the LiveRoomCallbacks singleton out to a list of registered
 * LiveRoomEventListener objects, always delivering on the main thread. Construction subscribes the
 * dispatcher to LiveRoomCallbacks. Each incoming callback is posted to a main-looper Handler, and
 * the posted runnable calls the matching method on every listener in list order; most callbacks
 * first let updatePriorities re-sort that list. The order is by listener class: classes passed to
 * updatePriorities come first, then the rest in the order their class was first registered.
 * register and unregister only mark the order dirty, and the sort happens lazily on the next
 * dispatch; after release every dispatch method does nothing.
 */
package com.quavovo.hsing.room.live.base

import android.os.Handler
import android.os.Looper
import com.quavovo.hsing.event.LiveRoomCallbacks
import com.quavovo.hsing.event.LiveRoomEventListener
import com.quavovo.hsing.model.LGiftInfo
import com.quavovo.hsing.model.LMicItem
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import org.json.JSONObject

/**
 * Acts as a listener on LiveRoomCallbacks and as the source for its own listeners, but register
 * refuses to put a dispatcher into its own list.
 */
class RoomEventDispatcher : LiveRoomEventListener {

    /**
     * Delivery order. Each instance appears at most once because register removes it before adding
     * it. The list is re-sorted by priorityComparator whenever updatePriorities runs with the
     * dirty flag set.
     */
    private val listeners = ArrayList<LiveRoomEventListener>() //监听集合

    /**
     * updatePriorities reads these keys in insertion order. LinkedHashMap keeps a key's first
     * insertion slot when it is put again, so a class registered again later keeps its original
     * rank until it is unregistered.
     */
    private val registeredOrder = LinkedHashMap<Class<out LiveRoomEventListener>, Int>() //注册进去的顺序，key是class，value是注册进去的位置
    /**
     * A lower value sorts earlier. With n named classes, those classes take 0 to n-1 and the
     * remaining registered classes take n onward. The map is rebuilt on every dirty
     * updatePriorities.
     */
    private val mRealPriority = LinkedHashMap<Class<out LiveRoomEventListener>, Int>() //真正的排序后的顺序，key是class，value是优先级，越前越高
    /**
     * Scratch set, refilled on each rebuild from the registered classes minus the explicitly named
     * ones.
     */
    private val unprioritized = LinkedHashSet<Class<out LiveRoomEventListener>>() //没有优先级的class集合
    /**
     * Set by register, unregister and by explicit priorities, and cleared only after a completed
     * sort.
     */
    private var priorityDirty = false //是否需要按优先级重新排序
    /**
     * Assigned in init; it looks ranks up in mRealPriority at compare time, so it always sees the
     * latest rebuild.
     */
    private val priorityComparator: Comparator<LiveRoomEventListener> //比较器

    /**
     * Nullable so that release can switch dispatch off. Every dispatch goes through ?.post, so
     * after release, events are dropped instead of being delivered.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper()) //主线程Handler

    /**
     * 更新优先级数据
     * @param priorities 调用者指定的优先级
     */
    private fun updatePriorities(vararg priorities: Class<out LiveRoomEventListener>) {
        // Explicit priorities force a rebuild even if nothing was registered since the last sort.
        // Every call in this class passes none, so here only the dirty flag decides.
        if (priorities.size != 0) {
            this.priorityDirty = true
        }
        // Keeps the common case cheap: with no registration change since the last sort, dispatch
        // does no sorting.
        if (!priorityDirty) {
            return
        }
        // Rebuilt from scratch so that a class removed by unregister loses its rank instead of
        // keeping a stale one.
        mRealPriority.clear()
        unprioritized.clear()
        unprioritized.addAll(registeredOrder.keys)

        // 调用者指定的优先级数量
        val priorityOffset = priorities.size

        //遍历用户指定的优先级
        for (i in priorities.indices) {
            // The vararg index is the rank. A class listed twice ends up with its later index.
            mRealPriority[priorities[i]] = i
        }

        // What remains are the registered classes without an explicit rank, still in
        // first-registration order.
        unprioritized.removeAll(mRealPriority.keys)

        // 没有指定优先级的class按注册顺序排在指定的之后
        for (i in 0 until unprioritized.size) {
            // Example with no explicit priorities: classes registered C, then A, then D give C=0,
            // A=1, D=2. With priorities (A, B), A=0 and B=1, and C and D, which are left over, get
            // 2 and 3.
            mRealPriority[unprioritized.elementAt(i)] = i + priorityOffset
        }

        // sortWith is stable, so instances of the same class, which share one rank, keep their
        // relative order in the list.
        listeners.sortWith(priorityComparator)
        priorityDirty = false
    }

    /**
     * 注册监听
     * @param event 监听对象
     */
    fun register(event: LiveRoomEventListener) {
        // Passing a dispatcher, including this one, is a no-op, so a dispatcher never receives its
        // own fan-out.
        if (event.javaClass == RoomEventDispatcher::class.java) {
            return
        }
        // Removing first means that registering the same object again moves it to the end instead
        // of adding a duplicate. The next sort then returns it to its class's rank.
        listeners.remove(event)
        // The value is the index the listener is about to take. For a class that is already
        // present, this overwrites the value but not the key's position.
        registeredOrder[event.javaClass] = listeners.size
        listeners.add(event)
        // The new listener already receives the next event, because it is in the list; only its
        // place waits for the next sort.
        priorityDirty = true
    }

    /**
     * 取消监听
     * @param listener 监听对象
     */
    fun unregister(listener: LiveRoomEventListener?) {
        // Null is accepted. Removing null finds nothing, and the class bookkeeping below is
        // skipped.
        listeners.remove(listener)
        listener?.let {
            // This drops the rank of the whole class. Any other instance of that class still in
            // the list then counts as -1 in the comparator and sorts ahead of the ranked listeners
            // on the next dispatch.
            registeredOrder.remove(it.javaClass)
            priorityDirty = true
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // Stops new events from arriving from the singleton.
        LiveRoomCallbacks.getInstance().removeListener(this)
        // Discards runnables that were posted but not yet run, so nothing queued before release
        // reaches listeners.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    override fun onLiveOpenBoxResult(
        serviceId: Int,
        serviceType: Int,
        waitTime: Int,
        answerTime: Int,
        roundTimeLimit: Int,
        data: JSONObject?
    ) {
        // Arguments are captured now and delivered later on the main looper. Listeners therefore
        // get the caller's object references, such as data, after this method has already
        // returned.
        mainHandler?.post(object : Runnable {
            override fun run() {
                // Sorting runs on the main thread right before delivery, so each event sees the
                // registrations made up to that moment.
                updatePriorities()
                listeners.forEach {
                    // Listeners are called one after another in priority order; an earlier
                    // listener runs before a later one sees the same event.
                    it.onLiveOpenBoxResult(serviceId, serviceType, waitTime, answerTime, roundTimeLimit, data)
                }
            }
        })
    }

    override fun onLiveSendGiftResult(flags: Int, message: String?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveSendGiftResult(flags, message, data)
                }
            }
        })
    }

    override fun onLiveContribTop(users: MutableList<LRoomUserInfo>?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveContribTop(users, data)
                }
            }
        })
    }

    override fun onLiveCurrentCallInfo(user1: LRoomUserInfo?, user2: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveCurrentCallInfo(user1, user2, data)
                }
            }
        })
    }

    override fun onLiveCloseCall(user1: LRoomUserInfo?, user2: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveCloseCall(user1, user2, data)
                }
            }
        })
    }

    override fun onLiveClearCallList(user: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveClearCallList(user, data)
                }
            }
        })
    }

    override fun onLiveContribUsers(i: Int, j: Int, users: MutableList<LRoomUserInfo>?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveContribUsers(i, j, users)
                }
            }
        })
    }

    override fun onLiveFinishNotify(u: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveFinishNotify(u, data)
                }
            }
        })
    }

    override fun onLiveRedPacket(rp: LiveRoomRedPacket?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRedPacket(rp, data)
                }
            }
        })
    }

    /**
     * Also reached through onLiveJoinSuccess, so a successful join reaches listeners only under
     * this name.
     */
    override fun onLiveRoomJoined(i: Int, data: JSONObject?, users: MutableList<LRoomUserInfo>?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRoomJoined(i, data, users)
                }
            }
        })
    }

    // The room client reports the join as onLiveJoinSuccess/onLiveJoinFailed; the live listeners
    // take them as onLiveRoomJoined/onLiveRoomJoinFailed.
    override fun onLiveJoinSuccess(code: Int, propers: JSONObject?, users: MutableList<LRoomUserInfo>?) = onLiveRoomJoined(code, propers, users)

    /**
     * A plain delegation, like onLiveJoinSuccess: the post and the priority re-sort happen inside
     * onLiveRoomJoinFailed.
     */
    override fun onLiveJoinFailed(code: Int, reason: Int, message: String?) = onLiveRoomJoinFailed(code, reason, message)

    override fun onLiveUserChanged(user: LRoomUserInfo?, extra: JSONObject?) {
        // Unlike most callbacks, this one skips updatePriorities and iterates the list as it
        // currently stands, so listeners registered since the last sort are still at the end.
        mainHandler?.post { listeners.forEach { it.onLiveUserChanged(user, extra) } }
    }

    // The anchor opened link-mic applications (OnOpenCallListNotify)
    override fun onLiveOpenCallList(operator: LRoomUserInfo, propers: JSONObject?) {
        // Also skips the re-sort. operator is non-null here, unlike the user arguments of the
        // other callbacks.
        mainHandler?.post { listeners.forEach { it.onLiveOpenCallList(operator, propers) } }
    }

    override fun onLiveSendAnchorGiftPacketResult(
        result: Int,
        msg: String?,
        rp: LiveRoomRedPacket?,
        data: JSONObject?
    ) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveSendAnchorGiftPacketResult(result, msg, rp, data)
                }
            }
        })
    }

    override fun onLiveUserAdd(user: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveUserAdd(user, data)
                }
            }
        })
    }

    override fun onLiveAddMicQueueItem(user: LRoomUserInfo?, mic: LMicItem?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveAddMicQueueItem(user, mic)
                }
            }
        })
    }

    override fun onLiveUserLeft(user: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveUserLeft(user, data)
                }
            }
        })
    }

    /**
     * All six arguments are forwarded unchanged and in the same order; count is passed as
     * received.
     */
    override fun onLiveGiftSent(gift: LGiftInfo?, user1: LRoomUserInfo?, user2: LRoomUserInfo?, count: Int, users: MutableList<LRoomUserInfo>?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveGiftSent(gift, user1, user2, count, users, data)
                }
            }
        })
    }

    override fun onLiveUserLeave(user: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveUserLeave(user, data)
                }
            }
        })
    }

    override fun onLiveCloseCallList(user: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveCloseCallList(user, data)
                }
            }
        })
    }

    override fun onLiveDynamicKey(flags: Int, subject: String?, message: String?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveDynamicKey(flags, subject, message)
                }
            }
        })
    }

    override fun onLiveCancelApplyCall(user1: LRoomUserInfo?, user2: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveCancelApplyCall(user1, user2, data)
                }
            }
        })
    }

    override fun onLiveInviteJoin(data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveInviteJoin(data)
                }
            }
        })
    }

    override fun onLiveConfirmApplyCall(user1: LRoomUserInfo?, user2: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveConfirmApplyCall(user1, user2, data)
                }
            }
        })
    }

    override fun onLiveSystemMsg(result: Int, message: String?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveSystemMsg(result, message)
                }
            }
        })
    }

    /**
     * The same two user objects and data reach every listener, so a listener that mutates data
     * affects the listeners after it.
     */
    override fun onLiveRoomNotify(i: Int, u1: LRoomUserInfo?, u2: LRoomUserInfo?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRoomNotify(i, u1, u2, data)
                }
            }
        })
    }

    override fun onLiveUserKick(user1: LRoomUserInfo?, user2: LRoomUserInfo?, time: Int, subject: String?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveUserKick(user1, user2, time, subject, data)
                }
            }
        })
    }

    override fun onLiveGiftList(i: Int, j: Int, gifts: MutableList<LGiftInfo>?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveGiftList(i, j, gifts)
                }
            }
        })
    }

    override fun onLiveSendRedPacketResult(result: Int, msg: String?, rp: LiveRoomRedPacket?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveSendRedPacketResult(result, msg, rp, data)
                }
            }
        })
    }

    override fun onLiveRedPacketFinish(rp: LiveRoomRedPacket?, i: Int, j: Int) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRedPacketFinish(rp, i, j)
                }
            }
        })
    }

    override fun onLiveAnchorGiftPacketList(rps: ArrayList<LiveRoomRedPacket>?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveAnchorGiftPacketList(rps, data)
                }
            }
        })
    }

    /**
     * Carries no payload, so the runnable only re-sorts and notifies.
     */
    override fun onLiveRoomError() {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRoomError()
                }
            }
        })
    }

    override fun onLiveOpFailed(event: Int, data: String?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveOpFailed(event, data)
                }
            }
        })
    }

    /**
     * Only the event code is forwarded; listeners get no failure detail here, unlike
     * onLiveOpFailed.
     */
    override fun onLiveOpTimeout(event: Int) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveOpTimeout(event)
                }
            }
        })
    }

    override fun onLiveApplyCall(user: LRoomUserInfo?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveApplyCall(user)
                }
            }
        })
    }

    override fun onLiveAnchorGiftPacketFinish(rp: LiveRoomRedPacket?, total: Int, openCount: Int) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveAnchorGiftPacketFinish(rp, total, openCount)
                }
            }
        })
    }

    override fun onLiveTurnMicQueueItem(user: LRoomUserInfo?, micSeq: Int, mic: LMicItem?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveTurnMicQueueItem(user, micSeq, mic)
                }
            }
        })
    }

    override fun onLivePlayMicQueueItem(user: LRoomUserInfo?, mic1: LMicItem?, mic2: LMicItem?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLivePlayMicQueueItem(user, mic1, mic2)
                }
            }
        })
    }

    override fun onLiveCallList(users: MutableList<LRoomUserInfo>?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveCallList(users, data)
                }
            }
        })
    }

    /**
     * reason is declared non-null, so a null reason fails at this boundary before anything is
     * posted.
     */
    override fun onLiveLuckyBoxResult(result: Int, reason: String, data: JSONObject?, json: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveLuckyBoxResult(result, reason, data, json)
                }
            }
        })
    }

    override fun onLiveRemoveMicQueueItem(i: Int, u: LRoomUserInfo?, score: Int, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRemoveMicQueueItem(i, u, score, data)
                }
            }
        })
    }

    /**
     * Target of onLiveJoinFailed as well as direct calls, so both paths deliver here.
     */
    override fun onLiveRoomJoinFailed(i: Int, j: Int, text: String?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRoomJoinFailed(i, j, text)
                }
            }
        })
    }

    override fun onLiveRedPacketsUpdate(rps: ArrayList<LiveRoomRedPacket>?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRedPacketsUpdate(rps, data)
                }
            }
        })
    }

    override fun onLiveMicListUpdate(reason: MutableList<LMicItem>?, i: Int, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveMicListUpdate(reason, i, data)
                }
            }
        })
    }

    override fun onLiveEmojiResult(i: Int, message: String?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveEmojiResult(i, message, data)
                }
            }
        })
    }

    override fun onLiveUserText(
        name: String?,
        user1: LRoomUserInfo?,
        user2: LRoomUserInfo?,
        data: JSONObject?
    ) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveUserText(name, user1, user2, data)
                }
            }
        })
    }

    override fun onLiveEmojiNotify(
        i: Int,
        j: Int,
        u1: LRoomUserInfo?,
        u2: LRoomUserInfo?,
        data: JSONObject?
    ) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveEmojiNotify(i, j, u1, u2, data)
                }
            }
        })
    }

    override fun onLiveAnchorGiftPacketNotify(rp: LiveRoomRedPacket?, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveAnchorGiftPacketNotify(rp, data)
                }
            }
        })
    }

    /**
     * A bare signal: listeners must read room state themselves when it arrives.
     */
    override fun onLiveRoomInfoChanged() {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRoomInfoChanged()
                }
            }
        })
    }

    override fun onLiveRoleChanged(user1: LRoomUserInfo?, i: Int, user2: LRoomUserInfo?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveRoleChanged(user1, i, user2)
                }
            }
        })
    }

    /**
     * i and data are forwarded untouched; the dispatcher does not interpret the message code.
     */
    override fun onLiveCommMsg(i: Int, data: JSONObject?) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                listeners.forEach {
                    it.onLiveCommMsg(i, data)
                }
            }
        })
    }

    /**
     * The room has been entered: each live room listener hears it with the current room's id.
     */
    fun onEnterRoom(roomType: Int) {
        mainHandler?.post(object : Runnable {
            override fun run() {
                updatePriorities()
                // The room id is read on the main thread at delivery time, not at the call. If the
                // lookup returns null, listeners get 0.
                val roomId = JNI.pack.LiveRoomJNI.getLRoomInfo()?.roomId ?: 0
                // Only listeners that are also LiveRoomListener are notified, and each of them
                // gets null for both remaining arguments. Other listeners are skipped silently by
                // the safe cast.
                listeners.forEach {
                    (it as? LiveRoomListener)?.onEnterRoom(roomId, null, null)
                }
            }
        })
    }

    init {
        // init comes after every property initializer, so the collections and mainHandler already
        // exist when the dispatcher becomes reachable from LiveRoomCallbacks.
        LiveRoomCallbacks.getInstance().addListener(this)
        priorityComparator = object : Comparator<LiveRoomEventListener> {
            override fun compare(event1: LiveRoomEventListener, event2: LiveRoomEventListener): Int {
                // Ranks are small list indices or -1, so the subtraction cannot overflow. A class
                // without a rank counts as -1 and sorts before all ranked ones; for example, ranks
                // 2 and 0 give 2, which puts the first listener after the second.
                return (mRealPriority[event1.javaClass] ?: -1) - (mRealPriority[event2.javaClass] ?: -1)
            }
        }
    }
}
