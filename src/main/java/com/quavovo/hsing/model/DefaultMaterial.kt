/*
 * Pairs a duration with a path as a value-compared data class.
 */
package com.quavovo.hsing.model

data class DefaultMaterial(val duration: Long, val path: String)
