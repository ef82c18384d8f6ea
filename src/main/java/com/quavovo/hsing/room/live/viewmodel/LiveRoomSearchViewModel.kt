/*
 * Searches live-room anchors by keyword and publishes the matches through searchResult.
 * searchAnchor launches a coroutine in viewModelScope that sends a GET request with action, uid,
 * token and keyword. A 200 response is parsed into the list. A null result or any other status
 * parses the cached response for the same parameters instead.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveRoomSearchViewModel : ViewModel() {

    /**
     * Holds the latest search's anchor list, or null when a 200 body fails to parse.
     */
    val searchResult = MutableLiveData<Resource<List<LiveRoomAnchorInfo>>>()

    fun searchAnchor(keyword: String) {
        viewModelScope.launch {
            val params = java.util.HashMap<String, Any>()
            params["action"] = "Live.searchAnchor"
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            // Because the keyword is in params, the cache lookup below receives it too.
            params["keyword"] = keyword
            val result = BaseViewModel.requestResult(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                true
            )
            // A null result takes the cache path, just as a non-200 status does.
            if (result != null && result.resCode == 200) {
                try {
                    val jsonObject = JSONObject(result.content)
                    searchResult.value = LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorInfoList(jsonObject)
                } catch (e: Exception) {
                    searchResult.value = null
                }
            } else {
                // request failed: fall back to the cached response
                val jsonObject = BaseViewModel.requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params)
                searchResult.value = LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorInfoList(jsonObject)
            }
        }
    }
}
