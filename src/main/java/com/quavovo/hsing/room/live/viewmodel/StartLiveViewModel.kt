/*
 * Drives the start-live flow by sending requests through BaseViewModel.request, which already
 * returns a Resource, and posting each result unchanged to its own LiveData. getLiveBaseInfo loads
 * base info. prepareStartLive sends the title in a prepare request and, only when a cover file is
 * given, launches a child coroutine that uploads it. The upload outcome lands in
 * startResultLiveData and the prepare outcome in prepareLiveData, and this code does not order the
 * two.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.bean.LiveBaseInfo
import com.quavovo.hsing.room.live.bean.PrepareLive
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import java.io.File

class StartLiveViewModel : BaseViewModel() {

    /**
     * Each field is written only by the method named after it.
     */
    private var baseInfoLiveData = MutableLiveData<Resource<LiveBaseInfo>>()
    private var prepareLiveData = MutableLiveData<Resource<PrepareLive>>()
    /**
     * Despite its name, this holds the cover upload result, not the prepare result.
     */
    private var startResultLiveData = MutableLiveData<Resource<Boolean>>()

    fun getBaseInfoLiveData(): MutableLiveData<Resource<LiveBaseInfo>> {
        return baseInfoLiveData
    }

    fun getPrepareLiveData(): MutableLiveData<Resource<PrepareLive>> {
        return prepareLiveData
    }

    fun getStartLiveLiveData(): MutableLiveData<Resource<Boolean>> = startResultLiveData

    fun getLiveBaseInfo() {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>()
            params["action"] = "Live.getBaseInfo"
            // Unlike the audience view model, no manual JSON parsing happens here, because request
            // maps the body to LiveBaseInfo.
            val request = request<LiveBaseInfo>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params, LiveBaseInfo::class.java)
            getBaseInfoLiveData().value = request
        }
    }

    fun prepareStartLive(title: String, coverFile: File?) {
        viewModelScope.launch {
            // The cover upload runs in parallel with the prepare request
            coverFile?.run {
                // A child of the outer coroutine, so cancelling viewModelScope cancels the upload
                // as well.
                launch {
                    val params = hashMapOf<String, Any>()
                    params["action"] = "Live.uploadCover"
                    // The File object goes into the map as is, and request is left to encode it
                    // for the POST.
                    params["cover"] = coverFile
                    val startResultRequest = request<Boolean>(Constants.BASE_URL, HttpUtils.HttpMethod.POST, params, Boolean::class.java)
                    getStartLiveLiveData().value = startResultRequest
                }
            }

            val params = hashMapOf<String, Any>()
            params["action"] = "Live.prepare2start"
            params["title"] = title
            // The prepare request does not wait for the upload, and it runs even when coverFile is
            // null.
            val prepareLiveRequest = request<PrepareLive>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params, PrepareLive::class.java)
            getPrepareLiveData().value = prepareLiveRequest
        }
    }
}
