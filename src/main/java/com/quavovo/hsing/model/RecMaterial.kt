/*
 * Holds a material's path, preview path and type, with a settable duration that starts at 0.
 */
package com.quavovo.hsing.model

data class RecMaterial (
    var duration: Long = 0,
    val path: String,
    val preview_path: String,
    val type: Int
)
