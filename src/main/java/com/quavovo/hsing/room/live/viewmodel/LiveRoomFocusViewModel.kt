/*
 * Loads the focus-anchor list for the current app user and sets per-anchor tip status, posting
 * results to LiveData observers. loadFocusAnchors sends the app context's uid and token, and if
 * the request fails it falls back to a cached response for the same parameters. setTipsConf wraps
 * its Resource in a one-entry map keyed by the caller's key, so an observer can tell which call a
 * result answers. Both methods run in viewModelScope and post from the coroutine.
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
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 直播间关注的主播
 */
class LiveRoomFocusViewModel:ViewModel() {
    val focusAnchors = MutableLiveData<Resource<List<LiveRoomAnchorInfo>>>()
    val tipsConfResult = MutableLiveData<HashMap<Int, Resource<Boolean>>>()

    fun loadFocusAnchors() {
        viewModelScope.launch {
            var params = HashMap<String, Any>()
            params["action"] = "Live.getFocusAnchors"
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            // 发起请求协程，获取结果
            var resource = BaseViewModel.requestResult(Constants.BASE_URL, HttpMethod.GET, params, true)
            // A null resource or any code other than 200 switches to requestResultCache with the
            // same params, and its result, possibly null, goes straight to the parser.
            if(resource==null || resource.resCode!=200) {
                var json = BaseViewModel.requestResultCache(Constants.BASE_URL, HttpMethod.GET, params) as JSONObject?
                focusAnchors.postValue(LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorInfoList(json))
            } else {
                try {
                    // Malformed content makes the JSONObject constructor throw, and the catch
                    // turns that into a posted null.
                    var json = JSONObject(resource.content)
                    focusAnchors.postValue(LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorInfoList(json))
                } catch (ex:Exception) {
                    // 进行错误处理
                    focusAnchors.postValue(null)
                }
            }
        }
    }

    fun setTipsConf(key:Int, anchor:Int, status:Int) {
        viewModelScope.launch {
            var params = HashMap<String, Any>()
            params["action"] = "Live.setTipsConf"
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            params["anchor"] = anchor
            params["status"] = status
            // The Resource is posted whether it succeeded or not, so observers must check it
            // themselves.
            var resource = BaseViewModel.request<Boolean>(Constants.BASE_URL, HttpMethod.GET, params, Boolean::class.java)
            // A new map is built for each call, so every posted value holds exactly one entry;
            // calling with key 3 posts a map whose only key is 3.
            var resultMap = HashMap<Int, Resource<Boolean>>()
            resultMap[key] = resource
            tipsConfResult.postValue(resultMap)
        }
    }
}
