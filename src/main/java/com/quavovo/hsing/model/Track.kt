/*
 * Models a track as nothing more than its list of clips.
 */
package com.quavovo.hsing.model

data class Track (
        val clips:List<Clip>
)
