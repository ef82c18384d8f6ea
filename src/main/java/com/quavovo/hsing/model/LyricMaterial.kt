/*
 * Pairs a code string with a path string; both are required and non-null.
 */
package com.quavovo.hsing.model

data class LyricMaterial(
    val code: String, //素材
    val path: String
)
