/*
 * Fetches the guard data for a live room from the server and hands each result to the UI through
 * its own event field. Each public load or action method builds a parameter map keyed by an
 * "action" name and starts a coroutine on viewModelScope. The helpers on BaseViewModel.Companion
 * then send the request as a GET to Constants.BASE_URL. Two styles are used: request returns a
 * ready Resource that is posted as is, while requestResult returns a raw code and content that
 * this class parses itself, falling back to null or an empty object. Calls do not depend on each
 * other, and overlapping calls post in whatever order they finish.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.SingleLiveEvent
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.bean.GuardPrice
import com.quavovo.hsing.room.live.bean.GuardRank
import com.quavovo.hsing.room.live.bean.GuardStar
import com.quavovo.hsing.room.live.bean.GuardStarType
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import kotlinx.coroutines.launch

class LiveGuardViewModel : ViewModel(), LiveRoomListener {

    //获取主播的守护信息
    val guardStar = SingleLiveEvent<GuardStar?>()

    //获取主播的守护信息
    val guardRelStar = SingleLiveEvent<GuardStar?>()

    //当其他主播排名相关信息的时候存放
    val otherGuardRelStar = SingleLiveEvent<GuardStar?>()

    // 查询主播的守护榜
    val guardRank = SingleLiveEvent<GuardRank>()

    // 开守护
    val openGuardResult = SingleLiveEvent<Resource<Boolean>>()

    // 续守护
    val renewalGuardResult = SingleLiveEvent<Resource<Boolean>>()

    /**
     * Any failure reaches observers inside the Resource, because the result of request is posted
     * unchanged.
     */
    val guardTypes = SingleLiveEvent<Resource<List<GuardStarType>>>()

    /**
     * Null means either a non-200 code or content that parseList could not read; these two cases
     * cannot be told apart here.
     */
    val inGuardList = SingleLiveEvent<List<GuardStar>?>()
    val guardPrice = SingleLiveEvent<Resource<GuardPrice>>()

    //获取守护的价格信息
    fun loadGuardPrice(rid:Int,guardType: Int, monthNum: Int) {
        // The coroutine belongs to viewModelScope, so it is cancelled when the ViewModel is
        // cleared, and a cancelled load posts nothing.
        viewModelScope.launch {
            // For example, rid=1001, guardType=2 and monthNum=3 give the map
            // action=Guard.getGuardPrice, rid=1001, month_num=3, guard_type=2.
            val params = hashMapOf<String, Any>(
                "action" to "Guard.getGuardPrice",
                "rid" to rid,
                "month_num" to monthNum,
                "guard_type" to guardType,
            )
            // Passing the class literal lets the helper both deserialize and wrap the response, so
            // this method needs no code or parse handling of its own.
            val result = BaseViewModel.Companion.request<GuardPrice>(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                GuardPrice::class.java
            )
            guardPrice.value = result
        }
    }



    // 获取主播相关的守护信息
    fun loadGuardRelInfo(rid: Int,isRelStar: Boolean) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>(
                "action" to "Guard.getGuardRelInfo",
                "rid" to rid,
            )
            // This returns the raw code and content, which is parsed by hand below.
            val result = BaseViewModel.Companion.requestResult(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                false
            )

            // Only code 200 is treated as success; every other code posts null to the event that
            // isRelStar selects.
            if (result.resCode == 200) {
                try {
                    val data: GuardStar = GuardStar.Companion.parseContent(result.content)
                    // The flag chooses which of the two events gets the result, so the current
                    // room's info and another anchor's rank info never overwrite each other.
                    if(isRelStar){
                        //主播相关
                        guardRelStar.value = data
                    }else{
                        //其他主播的排名相关
                        otherGuardRelStar.value = data
                    }

                } catch (e: Exception) {
                    // A parse failure is logged and then reported the same way as a failed
                    // request, as null.
                    LogUtil.logDebug("getGuardRelInfo Exception", e.toString())
                    if(isRelStar)
                       guardRelStar.value = null
                    else
                       otherGuardRelStar.value = null
                }
            } else {
                // 这里是失败的
                if(isRelStar)
                    guardRelStar.value = null
                else
                    otherGuardRelStar.value = null
            }
        }
    }


    //获取主播的守护信息
    fun loadGuardStar(rid: Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>(
                "action" to "Guard.getGuardStar",
                "rid" to rid
            )
            val result = BaseViewModel.Companion.requestResult(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                false
            )

            // As in loadGuardRelInfo, a non-200 code and a parse error both end as null, but here
            // the exception is not logged.
            if (result.resCode == 200) {
                try {
                    val data: GuardStar = GuardStar.Companion.parseContent(result.content)
                    guardStar.value = data
                } catch (e: Exception) {
                    guardStar.value = null
                }
            } else {
                // 这里是失败的
                guardStar.value = null
            }
        }
    }

    //获取守护类型列表
    fun loadGuardTypeInfo() {
        viewModelScope.launch {

            // The element type of a generic List is erased at runtime, so a Gson TypeToken
            // subclass is needed to keep GuardStarType for deserialization; a plain class literal
            // could not carry it.
            val type = object : com.google.gson.reflect.TypeToken<List<GuardStarType>>() {}.type
            val params = hashMapOf<String, Any>(
                "action" to "Guard.getGuardTypeInfo",
            )

            val result = BaseViewModel.Companion.request<List<GuardStarType>>(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                type
            )
            guardTypes.value = result
        }
    }

    // 获取守护中的列表(分页)
    fun loadInGuard(page: Int, pageSize: Int) {
        viewModelScope.launch {
            // The page and pageSize values are sent exactly as given, with no range check, so the
            // server decides what zero or negative values mean.
            val params = hashMapOf<String, Any>(
                "action" to "Guard.getInGuard",
                "page" to page,
                "pageSize" to pageSize
            )
            val result = BaseViewModel.Companion.requestResult(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                false
            )
            if (result.resCode == 200) {
                try {
                    val data: List<GuardStar> = GuardStar.Companion.parseList(result.content)
                    inGuardList.value = data
                } catch (e: Exception) {
                    inGuardList.value = null
                }
            } else {
                inGuardList.value = null
            }
        }
    }

    // 主播的守护记录列表
    fun loadRankList(rid: Int, page: Int, pageSize: Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>(
                "action" to "Guard.getRankList",
                "rid" to rid,
                "page" to page,
                "pageSize" to pageSize
            )
            val result = BaseViewModel.Companion.requestResult(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                false
            )
            // On this path a non-200 code is handled differently from the other loaders.
            if (result.resCode == 200) {
                try {
                    val data: GuardRank = GuardRank.Companion.parseContent(result.content)
                    guardRank.value = data
                } catch (e: Exception) {
                    //返回数据格式异常
                    LogUtil.logDebug("getRankList Exception", e.toString())
                    // Failures post an empty GuardRank instead of null, so guardRank observers
                    // always get a non-null value.
                    guardRank.value = GuardRank()
                }
            } else {
                // 这里是失败的
                guardRank.value = GuardRank()
            }
        }
    }

    // 开守护 guard_type 守护等级
    fun openGuard(rid: Int, monthNum: Int,guard_type:Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>(
                "action" to "Guard.openGuard",
                "rid" to rid,
                "month_num" to monthNum,
                "guard_type" to guard_type
            )
            // The server's answer is read as a Boolean and wrapped by the helper; the
            // opened-or-not outcome sits inside that Resource.
            val result = BaseViewModel.Companion.request<Boolean>(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                Boolean::class.java
            )
            openGuardResult.value = result
        }
    }

    // 续守护
    fun renewalGuard(rid: Int, monthNum: Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>(
                "action" to "Guard.renewalGuard",
                "rid" to rid,
                "month_num" to monthNum
            )
            // Unlike openGuard, no guard_type is sent, so the renewal is identified by rid and
            // month_num only.
            val result = BaseViewModel.Companion.request<Boolean>(
                Constants.BASE_URL,
                HttpMethod.GET,
                params,
                Boolean::class.java
            )
            renewalGuardResult.value = result
        }
    }
}
