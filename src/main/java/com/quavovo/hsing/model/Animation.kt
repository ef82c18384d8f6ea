/*
 * Holds one animation's start, duration, interpolator name, optional from-to ranges for
 * translation, scale, rotation and alpha, and an isTrans flag.
 */
package com.quavovo.hsing.model

data class Animation(var start: Int = 0, var duration: Long = 0, val interpolator: String? = "", val translateX: FromTo? = null,
                val translateY: FromTo? = null, val scaleX: FromTo? = null, val scaleY: FromTo? = null,
                val rotationZ: FromTo? = null, val rotationX: FromTo? = null, val rotationY: FromTo? = null,
                val alpha: FromTo? = null, val isTrans : Boolean = false)
