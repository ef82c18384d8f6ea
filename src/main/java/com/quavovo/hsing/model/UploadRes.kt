/*
 * Groups the uploaded resource items with one MD5 string for the whole set.
 */
package com.quavovo.hsing.model

data class UploadRes(
        val res: List<UploadResItem>,
        val resMd5: String
)
