/*
 * Immutable record of cover, cover_audit and reject_notice; both strings nullable.
 */
package com.quavovo.hsing.room.live.bean

data class LiveCoverInfo(
        val cover: String?,
        val cover_audit: String?,
        val reject_notice: Int)
