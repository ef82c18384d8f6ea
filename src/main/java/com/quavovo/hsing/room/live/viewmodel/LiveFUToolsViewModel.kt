/*
 * Loads the sticker, face and hand prop lists for a live room and exposes them as LiveData, along
 * with panel visibility and the selected face tool. Each loader runs in viewModelScope and builds
 * a Props.getProps request from a kind value and the app's uid and token. It may first publish a
 * cached response, then publishes the network response when the request succeeds. When the shared
 * session is the host, the sticker held in sticker is re-sent to each joining user through
 * onLiveUserAdd.
 */
package com.quavovo.hsing.room.live.viewmodel

import JNI.pack.LiveRoomJNI
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.model.LRoomSticker
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveFUToolsViewModel : BaseViewModel(), LiveRoomListener {

    /**
     * Resolved from the shared store and factory providers, so isHost reads the same LiveViewModel
     * state that other live-room view models use.
     */
    private val session by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * 展示/隐藏
     */
    val toolsEnabled = MutableLiveData<Boolean>()

    val faceTool = MutableLiveData<FUTool>()

    val stickerData = MutableLiveData<JSONObject>()

    val faceToolData = MutableLiveData<JSONObject>()

    val handToolData = MutableLiveData<JSONObject>()

    /**
     * With isRefresh true, the cached response reaches faceToolData first so observers can render
     * at once. The network request always follows and overwrites that value only on success, so a
     * failed request leaves the cached data in place.
     */
    fun loadFaceTools(isRefresh: Boolean = true) {
        viewModelScope.launch {
            val params: HashMap<String, Any> = HashMap()
            params["action"] = "Props.getProps"
            params["kind"] = 2
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            if (isRefresh) {
                val jsonStr = requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params)
                faceToolData.value = jsonStr
            }
            val httpResult =
                    requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params, true, 2592000)
            if (httpResult.isSuccess) {
                faceToolData.value = JSONObject(httpResult.getContent())
            }
        }
    }

    /**
     * Same cached-then-network flow as loadFaceTools, differing only in kind 3 and the LiveData it
     * writes.
     */
    fun loadHandTools(isRefresh: Boolean = true) {
        viewModelScope.launch {
            val params: HashMap<String, Any> = HashMap()
            params["action"] = "Props.getProps"
            params["kind"] = 3
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            if (isRefresh) {
                val jsonStr = requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params)
                handToolData.value = jsonStr
            }
            val httpResult =
                    requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params, true, 2592000)
            if (httpResult.isSuccess) {
                handToolData.value = JSONObject(httpResult.getContent())
            }
        }
    }

    override fun onLiveUserAdd(info: LRoomUserInfo?, json: JSONObject?) {
        super.onLiveUserAdd(info, json)
        // Only the host sends, and it targets the joining user's uid, so that user receives the
        // sticker already on screen.
        if (session.isHost){
            sendStickerNotify(info!!.uid)
        }
    }

    fun loadStickers() {
        viewModelScope.launch {
            val params: HashMap<String, Any> = HashMap()
            params["action"] = "Props.getProps"
            params["kind"] = 1
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            // Unlike the face and hand loaders, the cached response is published on every call,
            // with no isRefresh switch.
            val jsonStr = requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params)
            stickerData.value = jsonStr
            val httpResult =
                    requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params, true, 2592000)
            if (httpResult.isSuccess) {
                stickerData.value = JSONObject(httpResult.getContent())
            }
        }
    }

    fun selectFaceTool(tool: FUTool) {
        faceTool.value = tool
    }

    fun setToolsEnabled(enabled: Boolean) {
        toolsEnabled.value = enabled
    }

    /**
     * Holds the last sticker placed; while it is null, sendStickerNotify returns without sending
     * anything.
     */
    var sticker: LRoomSticker? = null

    /**
     * The default uid of 0 is passed straight to sendNotify, while per-user calls come from
     * onLiveUserAdd with the new user's uid.
     */
    fun sendStickerNotify(uid: Int = 0) {
        val s = sticker ?: return
        val params = HashMap<String, String>()
        params["stickerX"] = s.stickerX.toString()
        params["stickerY"] = s.stickerY.toString()
        // The url and text keys are left out when null, while position and type are always sent as
        // strings.
        s.stickerUrl?.toString()?.let { params.put("stickerUrl",it) }
        s.stickerText?.toString()?.let { params.put("stickerText",it) }
        params["stickerType"] = s.stickerType.toString()
        // notify type 5 carries the current sticker state
        LiveRoomJNI.sendNotify(uid, 5, params)
    }
}
