/*
 * Fetches the signed-in user's music tags from the server and publishes them through the musicTags
 * LiveData. loadMusicTags sends a GET on the view model's coroutine scope with the user's uid,
 * token and an action name. The private TypeToken subclass supplies the generic list type so the
 * response can be deserialized into SongTagsBean items.
 */
package com.quavovo.hsing.ui.songbook

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.SongTagsBean
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch

class SongTagsViewModel : BaseViewModel() {
    val musicTags = MutableLiveData<List<SongTagsBean?>?>()

    /**
     * 获取音乐标签
     * 无需缓存，无需分页
     */
    fun loadMusicTags() {
        viewModelScope.launch {
            val map = hashMapOf<String, Any>()
            map["uid"] = HSingApplication.getContext().uid
            map["token"] = HSingApplication.getContext().token
            map["action"] = "MyMusic.getMusicTags"

            val result = request<List<SongTagsBean>>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                map,
                SongTagsTypeToken().type
            )
            // A null payload posts nothing, so observers keep whatever list they last received.
            if (result.data != null) {
                musicTags.postValue(result.data)
            }
        }
    }


    private class SongTagsTypeToken : TypeToken<List<SongTagsBean>>()
}
