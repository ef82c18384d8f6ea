/*
 * Describes an MV template read from JSON by Gson, where SerializedName maps snake_case keys onto
 * camelCase properties. Every field is nullable, and localPath is the only mutable one, so it can
 * be set after parsing.
 */
package com.quavovo.hsing.model

import com.google.gson.annotations.SerializedName

data class MvTemplate(
    val id: Int? = 0,
    val name: String? = "",
    @SerializedName("main_tracks") val mainTracks: List<Track>? = null,
    val main: List<Clip>? = null, //List<clip>
    @SerializedName("effects_back") val effectsBack: List<Clip>? = null,
    val effects: List<Clip>? = null,
    val effect: Clip? = null,
    val lyric: Text? = null,
    @SerializedName("song_name") val songName: Text? = null,
    @SerializedName("singer_name") val singerName: Text? = null,
    @SerializedName("singer_with_song_name") val singerWithSongName: Text? = null,
    val ttf: String? = null,
    @SerializedName("resident_text") val residentText: List<Text>? = null,
    @SerializedName("support_media_type") val supportMediaType: String? = null,
    val version: Int? = 1,
    var localPath: String? = null
)
