/*
 * Immutable record of anchor_cover, live_title, status and uid; both strings nullable.
 */
package com.quavovo.hsing.room.live.bean

data class LiveBaseInfo(
        val anchor_cover: String?,
        val live_title: String?,
        val status: Int,
        val uid: Int)
