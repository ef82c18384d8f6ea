/*
 * Topic entry with a fixed id, text and hotNum; only rank is mutable.
 */
package com.quavovo.hsing.model

data class HotTopic(
    val id: Int,
    val topic: String,
    val hotNum: Int,
    var rank: Int
)
