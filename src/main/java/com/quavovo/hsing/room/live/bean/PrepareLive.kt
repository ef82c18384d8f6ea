/*
 * Immutable set of four non-null Int codes, including status and live_resolution.
 */
package com.quavovo.hsing.room.live.bean

data class PrepareLive(
    val idcard_verified: Int,
    val reject_reason: Int,
    val status: Int,
    val live_resolution: Int
)
