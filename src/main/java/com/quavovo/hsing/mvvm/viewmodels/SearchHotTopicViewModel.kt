/*
 * Requests the hot topic page with the stored uid and token and posts the parsed HotTopicPage to
 * hotTopicResult.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.HotTopicPage
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch

/**
 * desc   : 热门话题Page页
 */
class SearchHotTopicViewModel : BaseViewModel() {

    val hotTopicResult = MutableLiveData<HotTopicPage>()

    fun requestHotTopicList() {
        viewModelScope.launch {
            val map = HashMap<String, Any>()
            map["action"] = "songTopic.getHotTopicList"
            map["uid"] = HSingApplication.getContext().uid
            map["token"] = HSingApplication.getContext().token
            // The anonymous TypeToken subclass keeps the generic target type at runtime so the
            // response can be mapped onto HotTopicPage.
            val type = object : TypeToken<HotTopicPage>(){}.type
            val result = request<HotTopicPage>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, map, type)
            // When no data comes back nothing is posted, so observers get no signal on failure.
            result.data?.let {
                hotTopicResult.value = it
            }
        }
    }
}
