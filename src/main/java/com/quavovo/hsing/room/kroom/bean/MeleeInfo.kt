/*
 * Holds one melee game configuration built from server JSON; parseFromJson returns null for a null
 * object, reads payCoin into cost and sumCoins into totalCoins, and gives 0 for any missing field.
 */
package com.quavovo.hsing.room.kroom.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * 比赛玩法
 * 实体类
 */
data class MeleeInfo(val mode: Int, val cost: Int, val poolCoins: Int, val totalCoins: Int, val rounds: Int, val readyCountdown: Int):
    Serializable {

    companion object {

        @JvmStatic
        fun parseFromJson(json: JSONObject?): MeleeInfo? {
            return if (json == null) {
                null
            } else MeleeInfo(
                json.optInt("mode"), json.optInt("payCoin"),
                json.optInt("poolCoins"), json.optInt("sumCoins"),
                json.optInt("rounds"), json.optInt("readyCountdown")
            )
        }
    }
}
