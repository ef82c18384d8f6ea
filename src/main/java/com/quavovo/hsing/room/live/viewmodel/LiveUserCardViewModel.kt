/*
 * Loads one user's live-room profile card and publishes it as a single LiveUserInfo built from the
 * reply's "uinfo" object and its "ext" JSON string. It posts no Resource, so observers of
 * getUserInfo receive only complete results.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.bean.LiveUserInfo
import com.quavovo.hsing.room.live.bean.LiveUserInfoExt
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveUserCardViewModel : BaseViewModel() {

    private val userInfoLiveData = MutableLiveData<LiveUserInfo>()

    fun getUserInfo(): MutableLiveData<LiveUserInfo> {
        return userInfoLiveData
    }

    fun loadLiveUserInfo(zid: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "Live.getUserInfo"
            params["uid"] = zid
            val resource =
                request<JsonObject>(Constants.BASE_URL, HttpMethod.GET, params, JsonObject::class.java)
            // On failure the method returns silently and the LiveData keeps its earlier value.
            if (!resource.isSuccess) {
                return@launch
            }
            val json = resource.data
            json?.let {
                // The Gson tree is re-serialised into an org.json object so that the opt getters
                // return defaults instead of throwing on missing keys.
                val ret = JSONObject(json.toString())
                val uinfo = ret.optJSONObject("uinfo")
                val userInfo = UserInfo.parseFromJson(uinfo)
                // "ext" holds a JSON string that is parsed separately
                val ext = ret.optString("ext").toString()
                val extInfo =
                    Gson().fromJson<LiveUserInfoExt>(ext, LiveUserInfoExt::class.java)
                if (userInfo != null && extInfo != null) {
                    // Direct assignment works because viewModelScope runs on the main dispatcher,
                    // and both parts must parse or nothing is published.
                    getUserInfo().value = LiveUserInfo(userInfo, extInfo)
                }
            }
        }
    }

}
