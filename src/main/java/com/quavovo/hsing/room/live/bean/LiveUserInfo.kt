/*
 * Wraps a nullable UserInfo with nullable LiveUserInfoExt gift counters.
 */
package com.quavovo.hsing.room.live.bean

import com.quavovo.hsing.model.UserInfo

data class LiveUserInfo(
    val uinfo: UserInfo?,
    val ext: LiveUserInfoExt?,
)
