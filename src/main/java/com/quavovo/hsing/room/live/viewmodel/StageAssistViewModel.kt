/*
 * Reads and updates a room's field control settings over GET requests. requestStageAssistInfo
 * posts the loaded settings to stageAssistInfo only when the response carries data.
 * changeFieldControlInfo sends the caller's parameters and returns the result without refreshing
 * stageAssistInfo, so callers must reload it to see the new state.
 */
package com.quavovo.hsing.room.live.viewmodel

import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.bean.StageAssistInfo
import com.quavovo.hsing.room.live.bean.SuccessRes
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class StageAssistViewModel : BaseViewModel() {
    val stageAssistInfo = MutableLiveData<StageAssistInfo>()
    suspend fun changeFieldControlInfo(params: HashMap<String, Any>): Resource<SuccessRes> {
        // Writes the action key into the caller's own map, replacing any action already there.
        params["action"] = "Live.changeFieldControlInfo"
        return request<SuccessRes>(
            Constants.BASE_URL,
            HttpUtils.HttpMethod.GET,
            params,
            SuccessRes::class.java
        )
    }
    fun requestStageAssistInfo() {
        viewModelScope.launch {
            val args = HashMap<String, Any>()
            args["action"] = "Live.getFieldControlInfo"
            val response = request<StageAssistInfo>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, args, StageAssistInfo::class.java)
            response?.data?.let {
                stageAssistInfo.postValue(it)
            }

        }
    }
}
