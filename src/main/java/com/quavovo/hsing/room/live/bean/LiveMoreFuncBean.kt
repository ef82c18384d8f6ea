/*
 * Only id is fixed; redId, title and showRedDot stay mutable, showRedDot defaulting false.
 */
package com.quavovo.hsing.room.live.bean

data class LiveMoreFuncBean(
    val id: Int,
    var redId: Int,
    var title: String,
    var showRedDot: Boolean=false
)
