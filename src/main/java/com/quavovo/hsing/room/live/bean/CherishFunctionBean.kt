package com.quavovo.hsing.room.live.bean

/**
 * Plain value pair. Equality, hashCode and copy come from the data class.
 */
data class CherishFunctionBean(val icon: Int, val name: String)
