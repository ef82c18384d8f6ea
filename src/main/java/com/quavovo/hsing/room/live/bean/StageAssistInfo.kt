/*
 * Three nullable strings, each paired with its own nullable Int on_ field.
 */
package com.quavovo.hsing.room.live.bean

data class StageAssistInfo(
    val welcome_join: String?,
    val on_welcome_join: Int?,
    val follow_thanks: String?,
    val on_follow_thanks: Int?,
    val gift_thanks: String?,
    val on_gift_thanks: Int?
)
