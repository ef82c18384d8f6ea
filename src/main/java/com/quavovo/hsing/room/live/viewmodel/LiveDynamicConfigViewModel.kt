package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.bean.LiveActivityBean
import com.quavovo.hsing.room.live.bean.LiveRoomDynamicConfig
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The live room's activity entries ("guide.getEntryList" for the room, as the K-room loads them):
 * entry2 carries the one entry shown on the bottom bar, getList2() the list for the more panel.
 * They load when the room is entered.
 */
class LiveDynamicConfigViewModel : ViewModel(), LiveRoomListener {

    val entry2 = MutableLiveData<LiveActivityBean>()

    private val list2 = MutableLiveData<List<LiveActivityBean>>()

    fun getList2(): MutableLiveData<List<LiveActivityBean>> = list2

    override fun onEnterRoom(roomId: Int, enterRes: JSONObject?, users: List<LRoomUserInfo>?) {
        loadConfig(roomId)
    }

    private fun loadConfig(roomId: Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>("action" to "guide.getEntryList", "rid" to roomId)
            val result = BaseViewModel.request<LiveRoomDynamicConfig>(
                Constants.BASE_URL, HttpUtils.HttpMethod.GET, params, LiveRoomDynamicConfig::class.java
            )
            val config = result.data ?: return@launch
            config.entry?.let { entry2.value = it }
            list2.value = config.list ?: emptyList()
        }
    }
}
