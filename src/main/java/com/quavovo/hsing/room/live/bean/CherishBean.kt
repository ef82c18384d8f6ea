/*
 * Reads JSON objects into CherishBean instances and collects them into a list from a whole
 * response string. parseContent sets each field whose key is present and keeps the default
 * otherwise. parseInGroup first checks the response for an error message, then parses every
 * element of response_data.
 */
package com.quavovo.hsing.room.live.bean

import android.text.TextUtils
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.ResponseParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CherishBean {
    var gid = 0
    var name = ""
    var anchor_info = UserInfo()
    var accompany = 0
    var expire_time = 0L//到期时间
    var is_auto = 0//是否自动续费
    var next_threshold = 0//下阶段阈值
    var level = 0//等级
    var winner_rank = 0
    var guard_type = 0
    companion object {
        /**
         * Throws JSONException when a key is present but its value cannot convert, for example
         * "gid":"abc".
         */
        @Throws(JSONException::class)
        fun parseContent(data: JSONObject): CherishBean {
            val ret = CherishBean()

            if (data.has("gid"))
                ret.gid = data.getInt("gid")
            if (data.has("name"))
                ret.name = data.getString("name")
            if (data.has("anchor_info"))
                ret.anchor_info = UserInfo.parseFromJson(data.getJSONObject("anchor_info"))
            if (data.has("accompany"))
                ret.accompany = data.getInt("accompany")
            if (data.has("expire_time"))
                ret.expire_time = data.getLong("expire_time")
            if (data.has("is_auto"))
                ret.is_auto = data.getInt("is_auto")
            if (data.has("next_threshold"))
                ret.next_threshold = data.getInt("next_threshold")
            if (data.has("level"))
                ret.level = data.getInt("level")
            if (data.has("winner_rank"))
                ret.winner_rank = data.getInt("winner_rank")
            if (data.has("guard_type"))
                ret.guard_type = data.getInt("guard_type")

            return ret
        }

        fun parseInGroup(responseString: String?): ArrayList<CherishBean> {
            val ret: ArrayList<CherishBean> = arrayListOf()
            try {
                val res = JSONObject(responseString)
                // A non-empty error message gives an empty list, and response_data is not read.
                if (TextUtils.isEmpty(ResponseParser.getErrorMessage(res))) {
                    // A missing response_data gives null here, which fails the non-null type and
                    // goes to the catch, so the result is empty.
                    val resPonseJsonArray: JSONArray = res.optJSONArray("response_data")
                    for (index in 0 until resPonseJsonArray.length()) {
                        val item = resPonseJsonArray.get(index)
                        ret.add(parseContent(item as JSONObject))
                    }
                }
            } catch (e: Exception) {
                // The catch is outside the loop, so rows parsed before a failure stay in the list:
                // with [{"gid":3},{"gid":"x"}] the list holds one bean with gid 3.
                e.printStackTrace()
            }
            return ret
        }
    }
}
