/*
 * Tracks which live room was entered and when, then pages through that room's gift records.
 * onEnterRoom stores the room id and entry time in shared fields, which every page request reads,
 * so it should run before pages load; until then both are 0. Each load asks the server for records
 * from an offset onward and parses the "records" array with Gson. Any failure becomes a paging
 * error.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.bean.LiveGiftRecord
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

// 直播间事件监听，获取房间送礼记录
class LiveRoomEventHandler : BaseViewModel(), LiveRoomListener {

    private var roomId: Int = 0
    private var startTime: Long = 0

    override fun onEnterRoom(roomId: Int, enterRes: JSONObject?, users: List<LRoomUserInfo>?) {
        this.roomId = roomId
        // Stored in whole seconds and sent as begintime.
        this.startTime = System.currentTimeMillis() / 1000
    }

    fun createRecordPager(): Flow<PagingData<LiveGiftRecord>> {
        // The page size of 30 matches the num sent on each request, and the next page is fetched
        // once 5 items remain unseen.
        return Pager(
            config = PagingConfig(pageSize = 30, prefetchDistance = 5),
            initialKey = 0
        ) {
            object : PagingSource<Int, LiveGiftRecord>() {
                // A refresh starts again from the first record.
                override fun getRefreshKey(state: PagingState<Int, LiveGiftRecord>): Int? = null

                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LiveGiftRecord> {
                    return try {
                        // The key is a record offset; the first load has no key and starts at 0.
                        val current = params.key ?: 0
                        val params = HashMap<String, Any>()
                        params["action"] = "Live.getAnchorGiftRecords"
                        params["start"] = current
                        params["num"] = 30
                        params["rid"] = roomId
                        params["begintime"] = startTime
                        val result =
                            request<JsonObject>(Constants.BASE_URL, HttpMethod.GET, params, JsonObject::class.java)
                        // An unsuccessful result is thrown so that the catch below turns it into
                        // LoadResult.Error.
                        val records = if (!result.isSuccess) {
                            throw IllegalStateException()
                        } else {
                            result.data?.get("records")
                        }
                        val data: List<LiveGiftRecord> =
                            Gson().fromJson(
                                records?.toString(),
                                object :
                                    TypeToken<List<LiveGiftRecord>>() {}.type
                            )
                        // For example, offset 30 with 30 records returned gives 60. A short page
                        // still yields a key, so paging stops only on an empty page.
                        val next = if (data.isEmpty()) null else current + data.size
                        // Paging only moves forward, so there is never a previous key.
                        LoadResult.Page(prevKey = null, nextKey = next, data = data)
                    } catch (e: Exception) {
                        LoadResult.Error(e)
                    }
                }
            }
        }.flow
    }

}
