/*
 * Fetches the list of zones with a single GET request and posts the parsed list to zoneListResult.
 * No request parameters are sent beyond the action.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.model.SwitchZone
import com.quavovo.hsing.mvvm.SingleLiveEvent
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch

/**
 * desc   : 切换赛区请求方视图
 */
class ZoneViewModel : BaseViewModel() {

    val zoneListResult = SingleLiveEvent<List<SwitchZone>>()

    fun getZoneList() {
        viewModelScope.launch {
            val map = HashMap<String, Any>()
            map["action"] = "GetZoneList"

            val type = object : TypeToken<List<SwitchZone>>() {}.type
            val result = request<List<SwitchZone>>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, map, type)
            // A cancelled request posts nothing, so observers are not handed a stale or empty
            // result.
            if (result.isCancelled) return@launch

            // A missing list is skipped in the same way, leaving the last posted value untouched.
            result.data?.let { zoneListResult.value = it }
        }
    }

    /**
     * Alias that behaves exactly like getZoneList.
     */
    fun requestZoneList() = getZoneList()
}
