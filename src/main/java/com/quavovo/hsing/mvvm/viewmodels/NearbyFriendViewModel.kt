/*
 * Loads a paged list of nearby users for a position and sex filter and publishes every outcome
 * through nearbyResult. loadNearbyFriend starts one coroutine at a time, kept in loadJob, which
 * requests page curPage + 1. On success it stores the page number the server reports, so the next
 * call continues from there. A server error, a parsed list, a malformed reply and a non-200 status
 * are each posted as a Resource to the same LiveData.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.model.FriendsNearby
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.JsonResponseUtil
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class NearbyFriendViewModel : BaseViewModel() {

    private var loadJob: Job? = null

    /**
     * Last page number the server reported; 0 means nothing is loaded yet, so the next request
     * asks for page 1.
     */
    private var curPage = 0

    val nearbyResult = MutableLiveData<Resource<List<FriendsNearby>>>()

    fun loadNearbyFriend(latitude: Double, longitude: Double, sex: Int, refresh: Boolean) {
        // A refresh restarts from the first page and cancels any load still in flight, so a late
        // result from the old list cannot overwrite the new one. Without refresh, a call made
        // while a load is still running is ignored.
        if (refresh) {
            curPage = 0
            loadJob?.cancel()
        } else if (loadJob?.isActive == true) {
            return
        }
        loadJob = viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "friend.getNearbyUserList"
            params["latitude"] = latitude
            params["longitude"] = longitude
            params["sex"] = sex
            // Example: after a reply with cur_page 2, the next call without refresh asks for page
            // 3.
            params["page"] = curPage + 1
            val response = requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params)
            if (response.resCode == 200) {
                try {
                    // A null body makes this throw, and the catch below reports it as a parse
                    // error.
                    val json = JSONObject(response.content!!)
                    val friends: MutableList<FriendsNearby> = ArrayList()
                    val errorMsg = JsonResponseUtil.getErrorMsg(json)
                    // A non-empty error message means the server rejected the request
                    if (errorMsg != null && errorMsg != "") {
                        val result = Resource<List<FriendsNearby>>()
                        result.errorInfo.message = errorMsg
                        result.errorInfo.code = JsonResponseUtil.getErrorCode(json)
                        // setValue is allowed here because viewModelScope runs its coroutines on
                        // the main dispatcher.
                        nearbyResult.setValue(result)
                    } else {
                        val responseData = json.getJSONObject("response_data")
                        // The page number comes from the reply instead of being incremented
                        // locally, so the server decides which page comes next.
                        curPage = responseData.getInt("cur_page")
                        val usersJson = responseData.getJSONArray("nearby_friends")
                        // Each entry must hold a uinfo object and an integer dis; if either is
                        // missing the whole page is reported as a parse error.
                        for (i in 0 until usersJson.length()) {
                            val friendJson = usersJson.getJSONObject(i)
                            val friendInfo = UserInfo.parseFromJson(friendJson.getJSONObject("uinfo"))
                            val dis = friendJson.getInt("dis")
                            val nearbyFriend = FriendsNearby(friendInfo, dis)
                            friends.add(nearbyFriend)
                        }
                        val result = Resource<List<FriendsNearby>>()
                        result.data = friends
                        nearbyResult.setValue(result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    nearbyResult.setValue(Resource.parseError())
                }
            } else {
                nearbyResult.setValue(Resource.networkError<List<FriendsNearby>>())
            }
        }
    }
}
