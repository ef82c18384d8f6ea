/*
 * Mutable rectangle values that stay null until assigned, except fillAnimateEnabled, which
 * defaults to false; nothing here computes hwRate.
 */
package com.quavovo.hsing.model

data class ImageRect(
    var left: Float? = null,
    var right: Float? = null,
    var top: Float? = null,
    var bottom: Float? = null,
    var width: Float? = null,
    var height: Float? = null,
    var hwRate: Float? = null,
    var fillType: String? = null,
    var fillAnimateEnabled: Boolean = false
)
