/*
 * Immutable record linking a sessionId with a Long time, repeatUid and content.
 */
package com.quavovo.hsing.model

data class KRoomSessionItem(
    val sessionId: String,
    val time: Long,
    val repeatUid: Int,
    val content: String
)
