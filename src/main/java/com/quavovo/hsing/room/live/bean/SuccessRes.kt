/*
 * Single non-null Boolean result; equality compares only that success flag.
 */
package com.quavovo.hsing.room.live.bean

data class SuccessRes(
    val success: Boolean
)
