/*
 * Handles the reply to a barrage request. On status 200 with a success flag, each entry of the
 * data's list becomes a Barrage stored in the holder, and no retry follows. Any other outcome, a
 * JSON error included, posts a retry 10 seconds later on the main handler. After three retries,
 * the request's userData value is taken out of the holder's shown offsets, so a later progress
 * tick can request that chunk again.
 */
package com.quavovo.hsing.utils

import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.utils.http.HttpUtils
import org.json.JSONException
import org.json.JSONObject

internal class BarrageFetchCallback(internal val holder: EffectPlayerHolder, internal val retryCount: Int, internal val startSecond: Int) : HttpUtils.ResultCallback {
    override fun onResult(statusCode: Int, responseBody: String?, requestId: Int, userData: Any?) {
        if (statusCode == 200) {
            try {
                val json = JSONObject(responseBody)
                if (ResponseParser.isSuccess(json)) {
                    val data = ResponseParser.getData(json)
                    val arr = data.optJSONArray("list")
                    // A success reply without a list also returns here, with nothing stored and no
                    // retry.
                    if (arr != null) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            val obj = arr.optJSONObject(i)
                            val barrage = EffectPlayerHolder.Barrage.fromJson(obj)
                            holder.insertBarrage(barrage)
                            i++
                        }
                    }
                    return
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        }
        if (retryCount < 3) {
            val executor = ThreadPoolManager.getInstance()
            executor.mainHandler.postDelayed(BarrageRetryTask(this), 10000)
        } else {
            holder.getShownOffsets().remove(userData as Int)
        }
    }
}
