package com.quavovo.hsing.agora.bigo

import io.agora.capture.video.camera.VideoCaptureFrame

/**
 * The camera preprocessor of live rooms: frames from CameraVideoManager pass through here on their
 * way to the channel, where FaceUnity would apply beauty and stickers. FaceUnity's native engine is
 * a device in this build, so a frame leaves as it came; the resolution setting is kept for when
 * the engine is there.
 */
class PreprocessorFaceUnity {
    /** 1280x720 capture when true, 480x270 otherwise (set together with the picture size). */
    private var highResolution = false

    fun setHighResolution(high: Boolean) {
        highResolution = high
    }

    fun isHighResolution(): Boolean = highResolution

    /** Returns the frame to send on; no effect engine, so it is the frame given. */
    fun onPreProcessFrame(frame: VideoCaptureFrame?): VideoCaptureFrame? = frame
}
