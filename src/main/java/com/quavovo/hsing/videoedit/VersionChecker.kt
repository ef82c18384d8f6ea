package com.quavovo.hsing.videoedit

/**
 * Which MV template versions this build can render. Template lists are asked for with
 * maxVersion = [MAX_TEMPLATE_VERSION]; a work made with a newer template is shown without it.
 */
object VersionChecker {
    const val MAX_TEMPLATE_VERSION = 1

    /** True for versions up to [MAX_TEMPLATE_VERSION]; 0 (a work saved before versions) counts as 1. */
    @JvmStatic
    fun isSupported(templateVersion: Int): Boolean = templateVersion <= MAX_TEMPLATE_VERSION
}
