/*
 * Bottom-button state: id fixed; drawable, visibility and unread count mutable.
 */
package com.quavovo.hsing.room.live.bean

data class LiveBottomBtnBean(val id: Int, var drawableResId: Int, var isShow: Boolean,var unreadCount:Int=0)
