/*
 * Loads and changes live-room settings over HTTP: base info, cover info, stream resolution and the
 * cover image. Each action method launches a coroutine in viewModelScope, sends the inherited
 * request to Constants.BASE_URL with an "action" param naming the server call, and posts the
 * returned Resource into its own LiveData. Callers observe the LiveData that the matching getter
 * returns, and because LiveData keeps its last value, observing after the call still delivers the
 * result.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.bean.LiveBaseInfo
import com.quavovo.hsing.room.live.bean.LiveCoverInfo
import com.quavovo.hsing.room.live.bean.SuccessRes
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import java.io.File

class LiveSettingViewModel : BaseViewModel() {

    /**
     * In this class each LiveData is posted to by exactly one loader, and its getter hands out
     * that same mutable instance.
     */
    private var coverInfoLiveData = MutableLiveData<Resource<LiveCoverInfo>>()
    private var baseInfoLiveData = MutableLiveData<Resource<LiveBaseInfo>>()
    private var coverUpdateLiveData = MutableLiveData<Resource<Boolean>>()
    private var successLiveData = MutableLiveData<Resource<SuccessRes>>()
    private var liveResolutionLiveData = MutableLiveData<Resource<JsonObject>>()

    fun getBaseInfo(): MutableLiveData<Resource<LiveBaseInfo>> {
        return baseInfoLiveData
    }

    fun getLiveBaseInfo() {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "Live.getBaseInfo"
            val resource =
                request<LiveBaseInfo>(Constants.BASE_URL, HttpMethod.GET, params, LiveBaseInfo::class.java)
            // postValue hands the value to the main thread, so if two results arrive before it
            // runs, observers see only the later one.
            getBaseInfo().postValue(resource)
        }
    }

    fun getCoverInfo(): MutableLiveData<Resource<LiveCoverInfo>> {
        return coverInfoLiveData
    }

    fun getLiveCoverInfo() {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "Live.getCoverInfo"
            val resource =
                request<LiveCoverInfo>(Constants.BASE_URL, HttpMethod.GET, params, LiveCoverInfo::class.java)
            getCoverInfo().postValue(resource)
        }
    }

    /**
     * Reads the current resolution with a POST and passes the raw JsonObject on unparsed, so
     * observers read its fields themselves.
     */
    fun getLivePx() {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "Live.getLiveResolution"
            val resource =
                request<JsonObject>(Constants.BASE_URL, HttpMethod.POST, params, JsonObject::class.java)
            getLiveResolution().postValue(resource)
        }
    }

    fun getLiveResolution(): MutableLiveData<Resource<JsonObject>> {
        return liveResolutionLiveData
    }

    fun getSuccessResult(): MutableLiveData<Resource<SuccessRes>> {
        return successLiveData
    }

    fun getCoverUpdate(): MutableLiveData<Resource<Boolean>> {
        return coverUpdateLiveData
    }

    fun setLivePx(live: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "Live.setLiveResolution"
            // The Int is sent as is, and the outcome goes to successLiveData, which no other
            // method here writes.
            params["live_resolution"] = live
            val resource =
                request<SuccessRes>(Constants.BASE_URL, HttpMethod.POST, params, SuccessRes::class.java)
            getSuccessResult().postValue(resource)
        }
    }

    /**
     * A null file sends no request and posts nothing, so observers of getCoverUpdate keep the
     * previous result.
     */
    fun updateCover(cover: File?) {
        viewModelScope.launch {
            cover?.let {
                val params = HashMap<String, Any>()
                params["action"] = "Live.uploadCover"
                // The File object itself goes into params, and request decides how it is sent.
                params["cover"] = it
                val resource =
                    request<Boolean>(Constants.BASE_URL, HttpMethod.POST, params, Boolean::class.java)
                getCoverUpdate().postValue(resource)
            }
        }
    }
}
