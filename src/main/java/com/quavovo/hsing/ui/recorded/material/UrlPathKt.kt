/*
 * Turns a URL's path into flat names by replacing slashes with underscores; parse failures are
 * printed and return the input or null.
 */
package com.quavovo.hsing.ui.recorded.material

import java.io.File
import java.net.URI

fun String.uriPath(): String {
    return try {
        URI(this).path ?: this
    }catch (e: Exception){
        e.printStackTrace()
        this
    }
}

fun String.urlToFile(): File? {
    return try {
        URI(this).path?.replace("/", "_")?.let {
            File(it)
        }
    }catch (e: Exception){
        e.printStackTrace()
        null
    }
}

fun String.urlToFileName(): String? {
    return try {
        val path = URI(this).path
        // "/a/b.png" gives "_a_b"; a path without a dot throws and yields null.
        path?.substring(0, path.indexOf("."))?.replace("/", "_")
    }catch (e: Exception){
        e.printStackTrace()
        null
    }
}
