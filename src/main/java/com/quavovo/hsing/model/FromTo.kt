/*
 * Holds a from/to float pair plus nullable pivots that default to zero.
 */
package com.quavovo.hsing.model

data class FromTo(
    val from:Float,
    val to:Float,
    val pivotX:Float? = 0f,
    val pivotY:Float? = 0f,
    val pivotZ:Float? = 0f
)
