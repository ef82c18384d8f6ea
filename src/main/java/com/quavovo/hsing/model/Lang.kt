/*
 * Immutable triple of lang, langEn and code strings, all required.
 */
package com.quavovo.hsing.model

data class Lang(
    val lang: String,
    val langEn: String,
    val code: String
)
