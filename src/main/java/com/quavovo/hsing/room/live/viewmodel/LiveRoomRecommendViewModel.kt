/*
 * Fetches the live-room recommended anchor list and publishes it through anchorList. Each call
 * launches a coroutine in viewModelScope that sends a GET request with action, uid and token. A
 * 200 response is parsed into the list; any other status parses the cached response for the same
 * parameters instead.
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

class LiveRoomRecommendViewModel:ViewModel() {

    val anchorList = MutableLiveData<Resource<List<LiveRoomAnchorInfo>>>()

    /**
     * An alias of getRecommendList. Every call starts a new request, so overlapping calls race and
     * whichever finishes last sets anchorList.
     */
    fun loadRecommendList() = getRecommendList()

    fun getRecommendList(){
        viewModelScope.launch {
            val params = java.util.HashMap<String, Any>()
            params["action"] = "Live.getRecommendList"
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            var result = BaseViewModel.requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params, true)
            // Only status 200 uses the live body; any other code, such as 401 or 500, falls
            // through to the cache branch.
            if (result.resCode == 200){
                try {
                    val jsonObject = JSONObject(result.content)
                    anchorList.value = LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorInfoList(jsonObject)
                } catch (e: Exception) {
                    // A null value tells observers the 200 body could not be parsed as JSON.
                    anchorList.value = null
                }
            }else{
                // request failed: fall back to the cached response
                val jsonObject = BaseViewModel.requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params)
                anchorList.value = LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorInfoList(jsonObject)
            }
        }
    }
}
