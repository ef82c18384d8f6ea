/*
 * Requests guide-anchor info using the signed-in user's uid and token, and posts the parsed
 * Anchors to anchorsLiveData. Nothing is posted while the resource is still loading or when it
 * carries no data, so observers see no change on failure.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.Anchors
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch

class LiveRecommendViewModel : BaseViewModel() {

    val anchorsLiveData = MutableLiveData<Anchors>()

    fun getGuideAnchorInfo() {
        viewModelScope.launch {
            val param = HashMap<String, Any>()
            param["action"] = "Live.getGuideAnchorInfo"
            param["uid"] = HSingApplication.getContext().uid
            param["token"] = HSingApplication.getContext().token

            val resource = request<Anchors>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, param, Anchors::class.java)
            if (resource.loading)
                return@launch
            resource.data?.let {
                anchorsLiveData.value = it
            }
        }
    }

}
