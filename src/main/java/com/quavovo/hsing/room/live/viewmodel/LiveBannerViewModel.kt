/*
 * Fetches the room's banner list from the server and publishes it as parsed Banner objects through
 * bannerList. loadBanner sends a GET request and receives the payload as a list of Gson
 * JsonObjects. It converts each one to an org.json JSONObject so Banner.parseBannerItem can read
 * it. Joining a live room calls loadBanner through the LiveRoomListener callback, so every join
 * refreshes the banners.
 */
package com.quavovo.hsing.room.live.viewmodel

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveBannerViewModel : BaseViewModel(), LiveRoomListener {
    val bannerList = MutableLiveData<List<Banner>>()

    fun loadBanner() {
        viewModelScope.launch {
            val args = HashMap<String, Any>()
            args["action"] = "activity.GetRoomActivityList"
            args["pos"] = 2
            args["type"] = 8192
            // The anonymous TypeToken subclass keeps the generic List<JsonObject> type at runtime,
            // so the response is read as a list.
            val tokenType: TypeToken<List<JsonObject>> =
                object : TypeToken<List<JsonObject>>() {}
            val response =
                request<List<JsonObject>>(
                    Constants.BASE_URL,
                    HttpUtils.HttpMethod.GET,
                    args,
                    tokenType.type
                )
            // A failed response leaves bannerList unchanged, so observers keep the banners they
            // already have.
            if (!response.isSuccess) {
                return@launch
            }

            // 正常处理数据
            response.data?.let { jsonObjectList ->
                val list1: MutableList<Banner> = ArrayList()
                for (obj in jsonObjectList) {
                    val item: Banner = Banner.parseBannerItem(JSONObject(obj.toString()))
                    list1.add(item)
                }
                // Setting value directly requires the main thread, which viewModelScope uses by
                // default.
                bannerList.value = list1
            }
        }
    }

    override fun onLiveRoomJoined(
        type: Int,
        obj: JSONObject?,
        userList: List<LRoomUserInfo>?
    ) {
        // The join type, payload and user list are ignored.
        loadBanner()
    }
}
