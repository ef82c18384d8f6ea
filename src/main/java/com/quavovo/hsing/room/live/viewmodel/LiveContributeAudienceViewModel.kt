/*
 * Fetches two audience lists for a live room, the audience list and the contribution rank, and
 * publishes each to its own LiveData. Both methods follow the same path inside viewModelScope.
 * They build a GET parameter map around an action name, call requestResult, and parse the body
 * into LiveRoomContributesAudiences when the status is 200. If there is no response or the status
 * differs, they read requestResultCache with the same parameters instead. Parse failures on a live
 * response publish null.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.bean.LiveRoomContributesAudiences
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Observers read results only through the two getters. The fetch methods return nothing.
 */
class LiveContributeAudienceViewModel : BaseViewModel() {

    /**
     * Written only by getAudienceList.
     */
    private val audienceLiveData = MutableLiveData<Resource<LiveRoomContributesAudiences>>()
    /**
     * Written only by getContributeRank, even though it holds the same type as audienceLiveData.
     */
    private val rankLiveData = MutableLiveData<Resource<LiveRoomContributesAudiences>>()

    fun getAudienceLiveData(): MutableLiveData<Resource<LiveRoomContributesAudiences>> = audienceLiveData


    fun getRankListLiveData(): MutableLiveData<Resource<LiveRoomContributesAudiences>> = rankLiveData


    /**
     * The arguments are sent unchanged as request parameters, so nothing here checks their ranges.
     */
    fun getAudienceList(start: Int, num: Int, uid: Int, token: String, rid: Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>()
            params["action"] = "Live.getUserList"
            params["start"] = start
            params["num"] = num
            params["uid"] = uid
            params["token"] = token
            params["rid"] = rid

            // The trailing true is passed through to BaseViewModel's requestResult.
            val request = requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params, true)
            // A null result and any non-200 status both take the cache branch below.
            if (request != null && request.resCode == HttpURLConnection.HTTP_OK) {
                try {
                    val jsonObject = JSONObject(request.content)
                    getAudienceLiveData().value = LiveRoomContributesAudiences.Companion.parseLiveRoomContributesAudiences(jsonObject)
                } catch (e: Exception) {
                    // Malformed JSON or a parser exception reaches observers as a null value, not
                    // as an error Resource.
                    getAudienceLiveData().value = null
                }
            } else {
                // Fall back to the cached response
                val cacheInfo = requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params) as JSONObject?
                getAudienceLiveData().value = LiveRoomContributesAudiences.Companion.parseLiveRoomContributesAudiences(cacheInfo)
            }
        }
    }


    /**
     * Same flow as getAudienceList, but with action Live.getContributeRank and results sent to
     * rankLiveData.
     */
    fun getContributeRank(start: Int, num: Int, uid: Int, token: String, rid: Int) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>()
            params["action"] = "Live.getContributeRank"
            params["start"] = start
            params["num"] = num
            params["uid"] = uid
            params["token"] = token
            params["rid"] = rid

            val request = requestResult(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params, true)
            if (request != null && request.resCode == HttpURLConnection.HTTP_OK) {
                try {
                    val jsonObject = JSONObject(request.content)
                    getRankListLiveData().value = LiveRoomContributesAudiences.Companion.parseLiveRoomContributesAudiences(jsonObject)
                } catch (e: Exception) {
                    getRankListLiveData().value = null
                }
            } else {
                // Fall back to the cached response
                val cacheInfo = requestResultCache(Constants.BASE_URL, HttpUtils.HttpMethod.GET, params) as JSONObject?
                getRankListLiveData().value = LiveRoomContributesAudiences.Companion.parseLiveRoomContributesAudiences(cacheInfo)
            }
        }
    }
}
