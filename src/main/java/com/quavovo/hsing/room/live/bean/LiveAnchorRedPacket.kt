/*
 * Immutable value holder pairing type and iconId with title and desc text.
 */
package com.quavovo.hsing.room.live.bean

data class LiveAnchorRedPacket(val type: Int, val iconId: Int, val title: String, val desc: String)
