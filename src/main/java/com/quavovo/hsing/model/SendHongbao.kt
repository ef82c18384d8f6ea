/*
 * Builds SendHongbao objects from JSON through parseFromJson, which reads id, name, cost and
 * currency, turns "text" strings into effects, and resolves "glist" entries to gift items through
 * GiftManager. The init block then pads giftItems with nulls up to BASE_COUNT slots.
 */
package com.quavovo.hsing.model

import com.quavovo.hsing.utils.GiftManager
import org.json.JSONObject

data class SendHongbao(
    val gpType: Int,
    val name: String,
    val cost: Int,
    val currency: Int,
    val effects: ArrayList<String>,
    val giftItems: ArrayList<SendHongbaoGift?>,
    val sendStyle: String,
    val recvStyle : String
) {
    companion object {
        private const val BASE_COUNT = 4
        /**
         * isRich is passed to findGiftItem for every gift id.
         */
        fun parseFromJson(json: JSONObject, isRich: Boolean = false): SendHongbao {
            val zone = json.optInt("id")
            val name = json.optString("name")
            val cost = json.optInt("cost")
            val currency = json.optInt("currency")
            val effects = json.optJSONArray("text").let { array ->
                ArrayList<String>().also { list ->
                    for (i in 0 until (array?.length() ?: 0)) {
                        // Each "text" element must be a String, or the cast throws
                        // ClassCastException.
                        list.add(array?.get(i) as String)
                    }
                }
            }
            val giftItems = json.optJSONArray("glist").let { array ->
                ArrayList<SendHongbaoGift?>().also { list ->
                    for (i in 0 until (array?.length() ?: 0)) {
                        val jsonObject = array?.get(i) as JSONObject
                        val giftId = jsonObject.optInt("giftid")
                        val item = GiftManager.getInstance()
                            .findGiftItem(giftId, isRich) ?: continue
                        val giftNum = jsonObject.optInt("num")
                        list.add(SendHongbaoGift(item, giftNum))
                    }
                }
            }
            val sendStyle = json.optString("send_style", "") as String
            val recvStyle = json.optString("recv_style", "") as String
            return SendHongbao(zone, name, cost, currency, effects, giftItems,sendStyle, recvStyle)
        }
    }

    /**
     * For example, two found gifts give a delta of 2, which adds two nulls to make four slots.
     * With four or more gifts the delta is zero or negative, so downTo adds nothing.
     */
    init {
        // pad the gift slots with nulls up to BASE_COUNT
        (BASE_COUNT - giftItems.size).let { delta ->
            for (i in delta downTo 1) {
                giftItems.add(null)
            }
        }
    }

    data class SendHongbaoGift(val giftItem: FriendsSongMenuGiftItem, val num: Int)
}
