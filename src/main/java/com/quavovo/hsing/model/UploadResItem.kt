/*
 * Describes one uploaded resource: its URL, type code, duration and zip membership.
 */
package com.quavovo.hsing.model

data class UploadResItem(
        val isInZip: Boolean,
        val resDuration: Long,
        val resType: Int,
        val resUrl: String
)
