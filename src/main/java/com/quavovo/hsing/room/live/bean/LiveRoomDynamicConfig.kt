/*
 * Pairs one nullable entry bean with a reassignable, nullable list of LiveActivityBean.
 */
package com.quavovo.hsing.room.live.bean

data class LiveRoomDynamicConfig(
    val entry: LiveActivityBean?,
    var list: List<LiveActivityBean>?,
)
