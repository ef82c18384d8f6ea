/*
 * Fetches pages of recommended users from the server and publishes each page, or an error, to
 * friendsRecLiveData. Each loadUser call asks for the page after the last one the server reported.
 * It parses the JSON by hand into FriendsRec items and posts a Resource holding either the list or
 * the error details. A new call cancels any fetch still running, so only the latest request
 * publishes.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.model.FriendsRec
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.JsonResponseUtil
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection

class FriendsRecViewModel : BaseViewModel() {

    val friendsRecLiveData = MutableLiveData<Resource<List<FriendsRec>>>()

    /**
     * Holds the last page number the server returned in cur_page. It stays 0 until a page is
     * parsed, so the first request asks for page 1.
     */
    private var page = 0


    private var loadJob: Job? = null
    fun loadUser() {

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val param = HashMap<String, Any>()
            param["action"] = "friend.getRecommendUserList"
            param["page"] = page + 1
            val resultBean = requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.GET, param)
            if (resultBean.resCode == HttpURLConnection.HTTP_OK) {
                try {
                    val content = resultBean.content
                    val json = JSONObject(content!!)


                    // A non-empty error message in the body counts as a failure even though the
                    // HTTP status was 200. Its message and code go into the posted Resource.
                    if (JsonResponseUtil.getErrorMessage(json) != null && JsonResponseUtil.getErrorMessage(json) != "") {
                        val resource = Resource<List<FriendsRec>>()
                        resource.errorInfo.message = JsonResponseUtil.getErrorMessage(json)
                        resource.errorInfo.code = JsonResponseUtil.getErrorCode(json)
                        friendsRecLiveData.value = resource
                    } else {
                        val data = ArrayList<FriendsRec>()
                        val jsonObject = json.getJSONObject("response_data")
                        // For example, cur_page 3 makes the next call send page 4.
                        page = jsonObject.getInt("cur_page")
                        val recommArray = jsonObject.getJSONArray("recomm_users")
                        for (i in 0 until recommArray.length()) {
                            val recItem = recommArray.getJSONObject(i)
                            val userItem = UserInfo.parseFromJson(recItem.getJSONObject("uinfo"))
                            // A missing recomm_tag gives an empty string, while a missing
                            // recomm_type or uinfo throws and posts Resource.error().
                            val tag = recItem.optString("recomm_tag")
                            val type = recItem.getInt("recomm_type")
                            data.add(FriendsRec(userItem, tag, type))
                        }

                        val resource = Resource<List<FriendsRec>>()
                        resource.data = data
                        friendsRecLiveData.value = resource
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    friendsRecLiveData.value = Resource.error()
                }

            } else {
                // Any status other than 200 publishes a server error and leaves page unchanged.
                val errorInfo = Resource.serverError<List<FriendsRec>>()
                friendsRecLiveData.value = errorInfo
            }
        }
    }
}
