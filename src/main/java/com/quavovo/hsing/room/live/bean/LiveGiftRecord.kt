/*
 * Immutable gift entry: user fields, gift image, count and Long time value.
 */
package com.quavovo.hsing.room.live.bean

data class LiveGiftRecord(
    val uid: Int,
    val headImg: String,
    val nick: String,
    val gift_img: String,
    val gift_nums: Int,
    val gift_stime: Long
)
