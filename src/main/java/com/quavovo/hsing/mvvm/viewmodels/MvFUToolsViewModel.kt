/*
 * Loads the list of MV face tools as raw JSON and publishes it to faceToolsLiveData, first from
 * the cache when asked and then from the network.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.CallResult
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

class MvFUToolsViewModel : BaseViewModel(), LiveRoomListener {

    val faceToolsLiveData = MutableLiveData<JSONObject>()

    /**
     * With publishCached true, the cached response is published first and then replaced by the network result.
     */
    fun loadFaceTools(publishCached: Boolean = true) {
        viewModelScope.launch {
            val param = HashMap<String, Any>()
            param["action"] = "SongTemplate.getMVFaceToolList"
            param["start"] = 0
            // Start 0 and length 999 ask for the list in a single request.
            param["length"] = 999
            param["uid"] = HSingApplication.getContext().uid
            param["token"] = HSingApplication.getContext().token
            if (publishCached) {
                val cached: JSONObject? = requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.POST, param)
                // The cached value may be null, and observers then receive null before the network
                // result.
                faceToolsLiveData.value = cached
            }
            // The last argument is 2,592,000, which is thirty days when counted in seconds.
            val result: CallResult = requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.POST, param, true, 86400 * 30)
            // On failure nothing more is posted, so the cached value, if any, remains the last one
            // observers saw.
            if (result.isSuccess()) {
                val jsonObject = JSONObject(result.content)
                faceToolsLiveData.value = jsonObject
            }
        }
    }

}
