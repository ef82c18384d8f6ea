package com.quavovo.hsing.media.frame

import java.util.Locale

/**
 * File checks for frame folders: a frame folder holds one picture per frame, and anything else in
 * it (a thumbs file, a hidden config) is skipped.
 */
object FrameFileUtils {
    private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "bmp")

    /** True when the path ends in a picture extension (case ignored), e.g. "0001.PNG". */
    @JvmStatic
    fun isImageFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val name = path.substringAfterLast('/')
        if (name.startsWith(".")) return false
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) return false
        return name.substring(dot + 1).lowercase(Locale.ROOT) in IMAGE_EXTENSIONS
    }
}
