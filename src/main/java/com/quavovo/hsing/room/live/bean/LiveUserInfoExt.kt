/*
 * Two non-null Int gift counters, live_send_gift and live_recv_gift, both immutable.
 */
package com.quavovo.hsing.room.live.bean

data class LiveUserInfoExt(
    val live_send_gift: Int,
    val live_recv_gift: Int,
)
