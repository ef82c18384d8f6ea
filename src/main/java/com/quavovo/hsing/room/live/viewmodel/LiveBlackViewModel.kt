/*
 * Pages through a room's list of users of a given type and exposes the accumulated list as
 * LiveData, along with empty and no-more flags. requestBlackBlockUserList resets the offset on
 * refresh and requests BLACK_PAGE_SIZE entries starting at pageStart. It appends them to the
 * current list and advances pageStart by the number received. deleteBanLock removes one user and
 * returns the raw result for the caller to handle; it does not change blackUserList.
 */
package com.quavovo.hsing.room.live.viewmodel

import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.bean.BlackedBlockedInfo
import com.quavovo.hsing.room.live.bean.SuccessRes
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class LiveBlackViewModel : BaseViewModel() {
    val blackUserList = MutableLiveData<List<UserInfo>>()
    val emptyState = MutableLiveData<Boolean>(false)
    val noMoreState = MutableLiveData<Boolean>(false)
    /**
     * Offset of the next page; it grows by the count actually returned, not by the page size.
     */
    var pageStart: Int = 0

    fun requestBlackBlockUserList(rid: Int, type: Int, isRefresh: Boolean) {
        viewModelScope.launch {
            if (isRefresh) {
                pageStart = 0
            }
            val args = HashMap<String, Any>()
            args["action"] = "Live.getBanLockList"
            args["type"] = type
            args["rid"] = rid
            args["start"] = pageStart
            args["num"] = BLACK_PAGE_SIZE
            val response = request<BlackedBlockedInfo>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, args, BlackedBlockedInfo::class.java)
            // A refresh starts from an empty list so the old pages are dropped; otherwise new
            // entries are appended to what is already shown.
            var tempList: List<UserInfo>? = if (isRefresh) emptyList() else blackUserList.value
            response?.data?.let {
                if (it.ulist.isNullOrEmpty()) {
                    noMoreState.postValue(true)
                } else {
                    noMoreState.postValue(false)
                    if (tempList == null) {
                        tempList = it.ulist!!
                    } else {
                        tempList = tempList!! + it.ulist!!
                    }
                    // Example: after a first page of 10, pageStart is 10; a following page of 4
                    // makes it 14.
                    pageStart += it.ulist!!.size
                }
                emptyState.postValue(tempList.isNullOrEmpty())
                blackUserList.postValue(tempList)

            } ?: apply {
                noMoreState.postValue(true)
                emptyState.postValue(tempList.isNullOrEmpty())
            }
        }
    }

    suspend fun deleteBanLock(rid: Int, uid: Int) : Resource<SuccessRes> {
        val args = HashMap<String, Any>()
        args["action"] = "Live.deleteBanLockList"
        args["rid"] = rid
        args["toUid"] = uid
        return request<SuccessRes>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, args, SuccessRes::class.java)
    }

    companion object {
        private const val BLACK_PAGE_SIZE = 10
    }

}
