/*
 * Looks up emoji resources by id in a cache that every instance shares, and fetches from the
 * server in the background when the id is missing. getEmojiRes returns null at once on a miss.
 * Observers of emojiResultLiveData hear when the fetch ends, after the cache has been filled, and
 * can then ask again.
 */
package com.quavovo.hsing.mvvm.viewmodels

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.model.EmojiCallback
import com.quavovo.hsing.model.EmojiRes
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch

class EmojiViewModel: BaseViewModel() {

    companion object{
        private val emojiCache = SparseArray<EmojiRes>()

        fun cacheEmojiRes(res: EmojiRes) {
            emojiCache.put(res.id, res)
        }
    }

    val emojiResultLiveData = MutableLiveData<Resource<EmojiCallback>>()
    fun getEmojiRes(id: Int) : EmojiRes? {
        val res = emojiCache[id]
        if (res == null) {
            viewModelScope.launch {
                val param = HashMap<String, Any>()
                param["action"] = "emoticon.getEmoticonList"
                // The id is sent as a one-element array, so id 7 becomes "[7]".
                param["id_array"] = "[$id]"
                val resource = request<EmojiCallback>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, param, EmojiCallback::class.java)
                resource.data?.emoticonList?.forEach {
                    emojiCache.put(it.id, it)
                }
                emojiResultLiveData.value = resource
            }
        }
        return res
    }
}
