/*
 * Holds a room id, a type number and an optional list of users, all read-only.
 */
package com.quavovo.hsing.room.live.bean

import com.quavovo.hsing.model.UserInfo

data class BlackedBlockedInfo(
    val rid: Int,
    val type: Int,
    val ulist: List<UserInfo>?
)
