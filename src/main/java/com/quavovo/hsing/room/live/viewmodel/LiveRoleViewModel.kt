/*
 * Loads a live room's role list and changes a user's role over HTTP, publishing results to
 * observers through two LiveData fields. getRoleList parses a 200 response into rolesData and
 * posts null for any other code or for a parse error, so observers must handle null. setRole and
 * onLiveRoleChanged both post SetRoleInfo to setRoleResult, so one observer sees roles set here
 * and roles reported through the room listener. Each request runs in viewModelScope, which ties it
 * to the ViewModel's lifetime, and results are delivered with postValue from the coroutine.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.SingleLiveEvent
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.bean.LiveRolesInfo
import com.quavovo.hsing.room.live.bean.SetRoleInfo
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import kotlinx.coroutines.launch

/**
 * 直播间身份
 */
class LiveRoleViewModel : ViewModel(), LiveRoomListener {
    val rolesData = SingleLiveEvent<LiveRolesInfo>()
    /**
     * Fed both by setRole responses and by role changes arriving through onLiveRoleChanged.
     */
    val setRoleResult = MutableLiveData<SetRoleInfo>()

    /**
     * Passes its arguments straight to getRoleList, so both names start the same request.
     */
    fun loadRoleList(rid: Int, role: Int) = getRoleList(rid, role)

    fun getRoleList(rid: Int, role: Int) {
        viewModelScope.launch {
            var params = HashMap<String, Any>()
            params["action"] = "Live.getRoleList"
            params["rid"] = rid
            params["role"] = role

            // The action name, rid and role go out as GET parameters, and the false flag is passed
            // to requestResult unchanged.
            var resource = BaseViewModel.requestResult(Constants.BASE_URL, HttpMethod.GET, params, false)
            if (resource.resCode == 200) {
                try {
                    var roles = LiveRolesInfo.Companion.parseContent(resource.content)
                    rolesData.postValue(roles)
                } catch (ex: Exception) {
                    LogUtil.logDebug("getRoleList", "出错：${ex.message}")
                    // A parse error reaches observers as null, exactly like a non-200 response.
                    rolesData.postValue(null)
                }
            } else {
                LogUtil.logDebug("getRoleList", "出错：${resource.resCode} - ${resource.content}")
                rolesData.postValue(null)
            }
        }
    }

    fun setRole(toUid: Int, toRole: Int) {
        viewModelScope.launch {
            var params = HashMap<String, Any>().apply {
                put("action", "Live.setRole")
                put("to_uid", toUid)
                put("to_role", toRole)
            }
            var resource = BaseViewModel.request<SetRoleInfo>(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                SetRoleInfo::class.java
            )
            // A failed request, or a successful one without data, posts nothing, so setRoleResult
            // observers get no failure signal.
            if (!resource.isSuccess) return@launch

            var roleInfo = resource.data as SetRoleInfo?
            if (roleInfo == null) return@launch
            setRoleResult.postValue(roleInfo)
        }
    }

    // 将事件转成 SetRoleInfo 通知观察者
    override fun onLiveRoleChanged(operator: LRoomUserInfo?, role: Int, target: LRoomUserInfo?) {
        super.onLiveRoleChanged(operator, role, target)
        // SetRoleInfo is built from the target's uid, then the operator's uid, then the new role,
        // and both users must be non-null here.
        var setRoleInfo = SetRoleInfo(target!!.uid, operator!!.uid, role)
        setRoleResult.postValue(setRoleInfo)
    }
}
