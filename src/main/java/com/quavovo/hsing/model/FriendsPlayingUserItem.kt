/*
 * Immutable avatar/host pair; its toString matches the generated data-class format.
 */
package com.quavovo.hsing.model

data class FriendsPlayingUserItem(
    val avatar: String,
    val host: Boolean
){
    override fun toString(): String {
        return "FriendsPlayingUserItem(avatar=$avatar, host=$host)"
    }
}
