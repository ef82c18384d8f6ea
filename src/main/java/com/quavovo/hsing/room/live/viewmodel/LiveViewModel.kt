/*
 * Drives a live room screen: it receives room callbacks as a LiveRoomListener, copies room state
 * from LiveRoomJNI into fields and LiveData for the UI, and tears the session down on leave. When
 * the room is joined it records the room type, the current user and the uid, and may schedule a
 * special offer once per UTC day. Notify callbacks refresh user info (throttled to one call per
 * second), post sticker changes or add chat items. leaveRoom stops video, the JNI room and the
 * service in a fixed order, then posts 3 to dismissSignal.
 */
package com.quavovo.hsing.room.live.viewmodel

import JNI.pack.LiveRoomJNI
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.base.ext.getValueNotNull
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.SingleLiveEvent
import com.quavovo.hsing.model.LRoomSticker
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.SpecialOffer
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.LiveSnapshotDir
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.base.viewModels
import com.quavovo.hsing.room.live.bean.LiveMsgItem
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.utils.AppPrefs
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.firebase.FirebaseEvents
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LiveViewModel : ViewModel(), LiveRoomListener {

    /**
     * Re-read from LiveRoomService.instance on every access, so after release() it reflects
     * whatever the service then holds.
     */
    private val roomManager get() = LiveRoomService.instance.eventBus
    private val chatViewModel by viewModels<LiveMsgViewModel>()

    /**
     * Fixed when the ViewModel is built; the daily check compares this time, not the current time.
     */
    private val enterTime = System.currentTimeMillis()
    private val oneDayMillis = 24L * 60 * 60 * 1000

    // 当天有过跳转则不用再跳转
    private val shouldShowSpecialGift: Boolean
        get() {
            if (isHost) return false
            val lastTime = AppPrefs.getInstance()
                .getLong("key_last_pop_special_gift_mil", 0L)
            // Compares whole days since the epoch, which split at UTC midnight. For example, an
            // entry at 1.5 days against a last pop at 0.9 days gives 1 > 0, so the offer shows.
            return enterTime / oneDayMillis > lastTime / oneDayMillis
        }

    private val giftViewModel by viewModels<LiveRoomResultViewModel>()

    val roomUserInfoLive = MutableLiveData<LRoomUserInfo>()

    var myUid = 0
    var micEnabled = false
    var roomType = 0
    var isHost = false
    var hostInfo: UserInfo? = null
    var scaleX = 0F
    var scaleY = 0F

    val timelongLive = MutableLiveData<Long>()

    var videoResolution =
        LiveSnapshotDir.SnapshotResolution.PX720.ordinal
    var inRoom = false
        private set
    var selectedTab = 0

    val micStatusLive = MutableLiveData<Int>()
    var roomTitle = ""
    var roomCover = ""
    var audioEnabled = true

    val dismissSignal = SingleLiveEvent<Int>()
    val clearModelOpenLive = MutableLiveData<Boolean>()

    val toastLive = MutableLiveData<Boolean>()
    val stickerLive = MutableLiveData<LRoomSticker>()

    /**
     * Starts at 0, so the first user info request always passes the throttle.
     */
    private var lastRequestTime = 0L
    private val requestIntervalMs = 1000

    val isClearModelOpen: Boolean
        get() = clearModelOpenLive.getValueNotNull(false)

    @SensorsDataInstrumented
    fun onLoadingCancelClick(view: View) {
        // Only the loading-cancel view leaves the room; the click is tracked for any view.
        when (view.id) {
            R.id.ivLoadingCancel -> {
                leaveRoom()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onLiveRoomJoined(eventRoomType: Int, data: JSONObject?, userList: List<LRoomUserInfo>?) {
        inRoom = true
        roomType = eventRoomType
        roomUserInfoLive.value = LiveRoomJNI.getCurrentRoomUserInfo()
        // myUid must be set before the next line, which looks up this user's own room info by uid.
        myUid = LiveRoomJNI.getMyUid()
        if (isHost.not()) {
            LiveRoomService.instance.eventBus?.onLiveUserAdd(LiveRoomJNI.getRoomUserInfo(myUid), null)
        }
        if (data?.has("timelong")!!) {
            timelongLive.value = data.getLong("timelong")
        }
        // Forwarded only after the LiveData and fields above hold the new room state.
        roomManager?.onEnterRoom(eventRoomType)
        if (shouldShowSpecialGift) {
            requestSpecialOffer()
        }
    }

    private fun requestUserInfo() {
        if (shouldRequestUserInfo()) {
            // The room id is the lookup key. On failure or a null result an empty LRoomUserInfo is
            // still posted, so observers always receive a value.
            UserInfoManager.getInstance().getUserInfo(LiveRoomJNI.getLRoomInfo().roomId, { success, userInfo, _ ->
                val roomUserInfo = LRoomUserInfo()
                if (success && userInfo != null) {
                    roomUserInfoLive.value = (LRoomUserInfo.convertUserInfo(roomUserInfo, userInfo))
                } else {
                    roomUserInfoLive.value = roomUserInfo
                }
            }, null, true, true)
        }
    }

    // 1s内不重复请求
    private fun shouldRequestUserInfo(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Strictly greater: with the last request at 10000 a call at 11000 is rejected and one at
        // 11001 passes. A rejected call leaves the timestamp unchanged.
        if (currentTime - lastRequestTime > requestIntervalMs) {
            lastRequestTime = currentTime
            return true
        }
        return false
    }

    fun leaveRoom() {
        FirebaseEvents.logEvent("Stay_in_a_live_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days")
        // Video leaves first; a host also ends the broadcast and releases face effects before the
        // room is left.
        VideoImpl.getInstanceLazy().leave()
        // 主播关闭直播

        if (isHost) {
            LiveRoomJNI.finishLive()
            FaceUnityManager.getInstance().release()
        }
        LiveRoomJNI.LeaveRoom()
        LiveRoomService.instance.release()
        // The report content is read from LiveRoomJNI after the room is left and the service
        // released.
        ReportUtil.sendReport("anchor_room", LiveRoomJNI.getReportContent())
        micEnabled = false
        inRoom = false
        // postValue lets this run from any thread.
        dismissSignal.postValue(3)
    }

    override fun onLiveRoomNotify(type: Int, self: LRoomUserInfo?, another: LRoomUserInfo?, data: JSONObject?) {
        super.onLiveRoomNotify(type, self, another, data)
        when (type) {
            0 -> {
                requestUserInfo()
            }
            5 -> {
                // Stickers sent by the current user are ignored. Type 5 requires a non-null self.
                if (self!!.uid != HSingApplication.getContext().uid && data != null) {
                    // A full sticker needs all four keys. The text is optional, and backslashes
                    // are stripped from the URL.
                    if (data.has("stickerX") && data.has("stickerY") && data.has("stickerUrl") && data.has("stickerType")) {
                        stickerLive.postValue(LRoomSticker(
                            data.optDouble("stickerX"),
                            data.optDouble("stickerY"),
                            data.optString("stickerUrl").replace("\\", ""),
                            data.optString("stickerText"),
                            data.optInt("stickerType")
                        ))
                    } else if ((data.optDouble("stickerX") - 0.5).toInt() == -1 || (data.optDouble("stickerY") - 0.5).toInt() == -1) {
                        stickerLive.postValue(LRoomSticker(
                            -1.0,
                            -1.0,
                            null,
                            null,
                            0
                        ))
                    }
                }
            }

            6 -> {
                // Type 6 appends a "receive" chat item of kind 12 for the notifying user.
                val message = LiveMsgItem(self, null, "receive", 12)
                chatViewModel.addMsgItem(message)
            }
            4 -> {
                requestUserInfo()
            }
        }
    }

    override fun onLiveRoleChanged(user: LRoomUserInfo?, type: Int, otherUser: LRoomUserInfo?) {
        super.onLiveRoleChanged(user, type, otherUser)
        // Only role changes of the current user reach micStatusLive.
        if (user != null && user.uid == LiveRoomJNI.getMyUid()) {
            micStatusLive.postValue(type)
        }
    }

    override fun onLiveRoomJoinFailed(ms: Int, extra: Int, data: String) {
        inRoom = false
    }

    override fun onLiveRoomError() {
        inRoom = false
    }

    /**
     * 延迟跳转礼物
     */
    private fun requestSpecialOffer() {
        // If the ViewModel is cleared during the 30 s delay, the coroutine is cancelled and
        // neither the post nor the timestamp happens, so the offer may show on the next entry.
        viewModelScope.launch {
            val result = fetchSpecialOffer()
            if (result != null && !TextUtils.isEmpty(result.special_id)) {
                delay(30 * 1000L)
                giftViewModel.postResult(LiveDialogHelper.TYPE_SPECIAL_OFFER, result)
                // The timestamp is saved only after the offer is posted, which is what makes the
                // daily check skip later entries that day.
                AppPrefs.getInstance().putLong("key_last_pop_special_gift_mil", System.currentTimeMillis())
            }
        }
    }

    /**
     * The request runs on the IO dispatcher. result.data may be null, and the caller then skips
     * the offer.
     */
    private suspend fun fetchSpecialOffer() = withContext(Dispatchers.IO) {
        val parames = HashMap<String, Any>()
        parames["uid"] = HSingApplication.getContext().uid
        parames["token"] = HSingApplication.getContext().token
        parames["action"] = "Gift.specialOffer"
        val result =
            BaseViewModel.request<SpecialOffer>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, parames, SpecialOffer::class.java)
        result.data
    }
}
