/*
 * Builds a FriendsPlayingItem from one JSON object: kroom comes from KRoom.parseToKRoom on that
 * same object, desc from its desc field, and users from friend_list.
 */
package com.quavovo.hsing.model

import org.json.JSONObject

data class FriendsPlayingItem(val kroom: KRoom, val desc: String, val users: ArrayList<FriendsPlayingUserItem>) {
    companion object {
        fun parseFromJSON(json: JSONObject): FriendsPlayingItem {
            val users = ArrayList<FriendsPlayingUserItem>()
            // A missing friend_list leaves users empty; each entry gives an avatar and a host flag
            // set only when is_host equals 1.
            val friendList = json.optJSONArray("friend_list")
            friendList?.also {
                var length = it.length()
                for (i in 0 until length) {
                    val userJSON = it.optJSONObject(i)
                    val avatar = userJSON.optString("avatar")
                    val isManager = userJSON.optInt("is_host") == 1
                    users.add(FriendsPlayingUserItem(avatar, isManager))
                }
            }
            val kroom = KRoom.parseToKRoom(json)
            val desc = json.optString("desc")
            return FriendsPlayingItem(kroom, desc, users)
        }
    }
}
