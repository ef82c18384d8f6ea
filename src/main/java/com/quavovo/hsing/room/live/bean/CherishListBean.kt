/*
 * Reads JSON objects into CherishListBean instances and collects them from a response string.
 * Unlike CherishBean, expire_time and acc_accompany are kept as text. parseWindCloud uses the same
 * error check and the same walk over response_data as CherishBean.parseInGroup.
 */
package com.quavovo.hsing.room.live.bean

import android.text.TextUtils
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.ResponseParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CherishListBean{
    var id = 0
    var gid = 0
    var acc_accompany = ""//累计守护
    var expire_time = ""//到期时间
    var is_auto = 0//是否自动续费
    var accompany_date = 0//已经守护天数
    var user_info = UserInfo()
    var month_cont = 0//本月贡献
    var total_cont = 0//总共贡献
    var group_name = ""
    var level = 0
    var winner_rank = 0
    var guard_type = 0
    companion object {
        /**
         * Missing keys keep their defaults of 0, empty text or a new UserInfo; a key that is
         * present with a value of the wrong kind throws JSONException.
         */
        @Throws(JSONException::class)
        fun parseContent(data: JSONObject): CherishListBean{
            val ret = CherishListBean()

            if(data.has("id"))
                ret.id = data.getInt("id")
            if(data.has("gid"))
                ret.gid = data.getInt("gid")
            if(data.has("acc_accompany"))
                // org.json's getString also accepts a number and returns its text, so a numeric
                // acc_accompany still parses.
                ret.acc_accompany = data.getString("acc_accompany")
            if(data.has("expire_time"))
                ret.expire_time = data.getString("expire_time")
            if(data.has("is_auto"))
                ret.is_auto = data.getInt("is_auto")
            if(data.has("accompany_date"))
                ret.accompany_date = data.getInt("accompany_date")
            if(data.has("user_info"))
                ret.user_info = UserInfo.parseFromJson(data.getJSONObject("user_info"))
            if(data.has("month_cont"))
                ret.month_cont = data.getInt("month_cont")
            if(data.has("total_cont"))
                ret.total_cont = data.getInt("total_cont")
            if(data.has("group_name"))
                ret.group_name = data.getString("group_name")
            if(data.has("level"))
                ret.level = data.getInt("level")
            if(data.has("winner_rank"))
                ret.winner_rank = data.getInt("winner_rank")
            if(data.has("guard_type"))
                ret.guard_type = data.getInt("guard_type")
            return ret
        }

        fun parseWindCloud(responseString: String?): ArrayList<CherishListBean> {
            val ret:ArrayList<CherishListBean> = arrayListOf()
            try {
                // A null or malformed responseString throws here and is caught below, which
                // returns an empty list.
                val res = JSONObject(responseString)
                // If the parsed object carries an error message, the list comes back empty.
                if (TextUtils.isEmpty(ResponseParser.getErrorMessage(res))) {
                    val resPonseJsonArray: JSONArray = res.optJSONArray("response_data")
                    for (index in 0 until resPonseJsonArray.length()) {
                        val item = resPonseJsonArray.get(index)
                        ret.add(parseContent(item as JSONObject))
                    }
                }
            } catch (e: Exception) {
                // Exceptions are only printed; items added before the failing element stay in the
                // returned list.
                e.printStackTrace()
            }
            return ret
        }
    }
}
