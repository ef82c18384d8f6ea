package com.quavovo.hsing.videoedit

import com.quavovo.hsing.model.MvTemplate

/**
 * Settings of one video export (VEEditor / ExportEngine / MvComposer2).
 *
 * Times are in milliseconds. [duration] is the length of the exported video: VEEditor sets it to
 * the source length plus the tail card ([tailDuration]) minus one second of overlap. The frame
 * count is duration * frameRate / 1000, e.g. 10000 ms at 20 fps gives 200 frames.
 */
class ExportConfig {
    var songId: Int = 0
    var songName: String = ""

    /** Source video of an MP4 export (the work whose frames get the watermark and tail). */
    var videoPath: String = ""

    /** Source audio of a music-template export (decoded to PCM, then AAC). */
    var audioPath: String = ""

    /** Lyric file laid out on the template's lyric track. */
    var lyricPath: String = ""

    /** The MV template the tracks are built from; set by the caller or by VEEditor. */
    var template: MvTemplate? = null
    var templateId: Int = 0

    /** Photos of a music-template export with their display time in ms (0 = spread evenly). */
    var imageList: ArrayList<Pair<String, Long>>? = null

    var showShareCard: Boolean = false

    /** Whether an MP4 export copies the source video's audio track. */
    var isKeepAudio: Boolean = true

    /** Length of the closing card, 3 s unless set. */
    var tailDuration: Long = 3000L
    var duration: Long = 0L

    /** How long the user recorded, for the export report only. */
    var recordDuration: Long = 0L

    var width: Int = 720
    var height: Int = 1280
    var frameRate: Int = 20
    var bitrate: Int = 2_000_000

    // The names WaterMarkDialog2 sets the same fields by (its `type` is the 20 that SaveWorksDialog2
    // gives as the frame rate).
    var type: Int by this::frameRate
    var sourcePath: String by this::audioPath
    var picturesWithDuration: ArrayList<Pair<String, Long>>? by this::imageList
    var audioEnabled: Boolean by this::isKeepAudio
}
