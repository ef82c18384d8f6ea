/*
 * Wraps two real-time engines behind one shared object: each call checks type and forwards to
 * BigoRtcEngine when it is 1, otherwise to AgoraEngine. Joining in video mode 1 creates an
 * AudioFileDecoder. Its callback starts audio mixing with the decoded path, or holds the path in
 * pendingPath while playback is paused so resumePlaying can start it later. Camera capture runs
 * through a lazily built CameraVideoManager with a face preprocessor. Role and video mode values
 * pass through mapVideoMode before they reach either engine.
 */
package com.quavovo.hsing.agora.bigo

import android.opengl.GLSurfaceView
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.agora.AudioFileDecoder
import io.agora.capture.video.camera.CameraVideoManager
import io.agora.capture.video.camera.VideoCapture
import io.agora.capture.video.camera.VideoModule
import sg.bigo.opensdk.api.struct.BigoRendererView

/**
 * The constructor is private, so callers reach this class through the companion's lazy instance or
 * newInstance.
 */
class VideoImpl private constructor() {

    /**
     * True after startPlaying or resumePlaying and false after pausePlaying or stopPlaying. The
     * decoder callback reads it to decide whether a decoded path is mixed at once or held.
     */
    private var playing: Boolean = false
    private var decoder: AudioFileDecoder? = null
    /**
     * A decoded path that arrived while not playing. resumePlaying mixes it and clears it instead
     * of resuming the engine's own mixing.
     */
    private var pendingPath: String? = null

    /**
     * Built on the first setupLocalPreview call and reused afterwards. leaveChannel checks it for
     * non-null before disconnecting the capture consumer.
     */
    private var cameraVideoManager: CameraVideoManager? = null

    /**
     * Creates the decoder only when none exists, so it survives until leaveChannel cancels and
     * clears it. The callback reads playing when decoding finishes, not when it was requested.
     * Example: startPlaying then pausePlaying before decoding ends leaves playing false, so the
     * path lands in pendingPath and resumePlaying starts mixing it.
     */
    private fun decodeCallback() {
        if (decoder == null) {
            decoder = AudioFileDecoder { path ->
                var pending: String? = path
                if (playing) {
                    if (type == 1) {
                        BigoRtcEngine.instance.startAudioMixing(path)
                    } else {
                        AgoraEngine.instance.startAudioMixing(path)
                    }
                    pending = null
                }
                // Becomes null once mixing has started, so a later resumePlaying falls back to
                // resumeAudioMixing.
                pendingPath = pending

            }
        }
    }

    // 1 selects the Bigo engine, any other value the Agora engine
    var type = 1
        get() = field
        private set(value) {
            field = value
        }

    /**
     * Returns the active engine's audio mixing duration.
     */
    val status
        get() = if (type == 1) {
            BigoRtcEngine.instance.getAudioMixingDuration()
        } else {
            AgoraEngine.instance.getAudioMixingDuration()
        }
    /**
     * Returns the active engine's current audio mixing position.
     */
    val position
        get() = if (type == 1) {
            BigoRtcEngine.instance.getAudioMixingPosition()
        } else {
            AgoraEngine.instance.getAudioMixingPosition()
        }

    var mirror: Boolean = true
        private set

    var front = true
        private set


    /**
     * Set to true by joinChannel and leaveChannel and to the opposite of mute by setVideoMuted.
     * videoJoined and isVideoEnabled read it.
     */
    private var _videoJoined = true
    val videoJoined get() = _videoJoined

    fun setClientRole(role: Int) {
        if (type == 1) {
            BigoRtcEngine.instance.setClientRole(mapVideoMode(role))
        } else {
            AgoraEngine.instance.setClientRole(mapVideoMode(role))
        }
    }

    fun awaitFrame() {
        if (type == 1) {
            BigoRtcEngine.instance.awaitFrame()
        } else {
            AgoraEngine.instance.awaitFrame()
        }
    }

    /**
     * Bigo receives the mapped mode, token, channel, listener, renderer view and uid. Agora
     * receives only the token, mapped mode, channel and listener. The decoder is prepared only for
     * raw videoMode 1, so startPlaying has no effect after joins in other modes.
     */
    fun joinChannel(
        videoMode: Int,
        token: String,
        channelId: String,
        listener: VideoListener?,
        bigoRendererView: BigoRendererView?,
        uid: Int
    ) {

        _videoJoined = true

        if (type == 1) {
            BigoRtcEngine.instance.joinChannel(
                mapVideoMode(videoMode),
                token,
                channelId,
                listener,
                bigoRendererView,
                uid
            )
        } else {
            AgoraEngine.instance.joinChannel(token, mapVideoMode(videoMode), channelId, listener)
        }

        // Compares the raw videoMode, not the mapped value.
        if (videoMode == 1) {
            decodeCallback()
        }
    }

    /**
     * Unhooks the capture consumer from the Bigo engine if a camera manager exists, then releases
     * Bigo or leaves the Agora channel. Last, it cancels and drops the decoder, so the next mode-1
     * join builds a fresh one.
     */
    fun leaveChannel() {

        _videoJoined = true

        if (cameraVideoManager != null) {
            VideoModule.instance()
                .disconnectConsumer(BigoRtcEngine.instance, 0)
        }

        if (type == 1) {
            BigoRtcEngine.instance.release()
        } else {
            AgoraEngine.instance.leaveChannel()
        }


        decoder?.cancel()
        decoder = null
    }


    /**
     * Clears any held path so an older file is not mixed on resume. Mixing itself starts later,
     * from the decoder callback, not here.
     */
    fun startPlaying(path: String, loop: Boolean) {
        playing = true
        pendingPath = null
        decoder?.requestDecode(path, loop)
    }

    fun stopPlaying() {
        playing = false
        if (type == 1) {
            BigoRtcEngine.instance.stopAudioMixing()
        } else {
            AgoraEngine.instance.stopAudioMixing()
        }
    }

    fun pausePlaying() {
        playing = false
        if (type == 1) {
            BigoRtcEngine.instance.pauseAudioMixing()
        } else {
            AgoraEngine.instance.pauseAudioMixing()
        }
    }

    /**
     * If a path was held while paused, mixing starts fresh from it and the hold is cleared.
     * Otherwise the engine resumes its paused mixing. An empty path counts as none.
     */
    fun resumePlaying() {
        playing = true
        val path = pendingPath
        if (!path.isNullOrEmpty()) {
            if (type == 1) {
                BigoRtcEngine.instance.startAudioMixing(path)
            } else {
                AgoraEngine.instance.startAudioMixing(path)
            }
            pendingPath = null
        } else {
            if (type == 1) {
                BigoRtcEngine.instance.resumeAudioMixing()
            } else {
                AgoraEngine.instance.resumeAudioMixing()
            }
        }
    }

    fun setMuted(mute: Boolean) {
        if (type == 1) {
            BigoRtcEngine.instance.muteLocalAudioStream(mute)
        } else {
            AgoraEngine.instance.muteLocalAudioStream(mute)
        }
    }

    fun setRemoteAudioVolume(volume: Int) {
        if (type == 1) {
            BigoRtcEngine.instance.adjustPlaybackSignalVolume(volume)
        } else {
            AgoraEngine.instance.adjustPlaybackSignalVolume(volume)
        }
    }

    /**
     * Adjusts the volume of the mixed file; setRecordingVolume handles the recording level.
     */
    fun setLocalVolume(volume: Int) {
        if (type == 1) {
            BigoRtcEngine.instance.adjustAudioMixingVolume(volume)
        } else {
            AgoraEngine.instance.setAudioMixingVolume(volume)
        }
    }

    fun setRecordingVolume(volume: Int) {
        if (type == 1) {
            BigoRtcEngine.instance.adjustRecordingVolume(volume)
        } else {
            AgoraEngine.instance.setRecordingVolume(volume)
        }
    }

    /**
     * Stores the inverse of mute as videoJoined, then mutes or unmutes all remote video on the
     * active engine.
     */
    fun setVideoMuted(mute: Boolean) {

        _videoJoined = !mute

        if (type == 1) {
            BigoRtcEngine.instance.muteAllRemoteVideo(mute)
        } else {
            AgoraEngine.instance.muteRemoteVideo(mute)
        }
    }

    fun setEarMonitoring(enabled: Boolean) {
        if (type == 1) {
            BigoRtcEngine.instance.setInEarMonitoring(enabled)
        } else {
            AgoraEngine.instance.setInEarMonitoring(enabled)
        }
    }

    fun setStatsListener(listener: ((Int, Int) -> Unit)?) {
        if (type == 1) {
            BigoRtcEngine.instance.setAudioMixingListener(listener)
        } else {
            AgoraEngine.instance.setMixingStateListener(listener)
        }
    }

    /**
     * The Bigo branch casts to a nullable GLSurfaceView, the Agora branch to a non-null ViewGroup.
     * A view of another type, or null for Agora, throws a ClassCastException or
     * NullPointerException at the cast.
     */
    fun setupRemoteView(container: View?, uid: Long) {
        if (type == 1) {
            BigoRtcEngine.instance.setupRemoteView(container as GLSurfaceView?, uid)
        } else {
            AgoraEngine.instance.setupRemoteView(container as ViewGroup, uid)
        }
    }

    /**
     * Public entry to the same per-engine mode translation.
     */
    fun mapFlag(videoMode: Int): Int = mapVideoMode(videoMode)

    /**
     * Bigo maps 1 to 1 and anything else to 0. Agora maps 1 to 1 and anything else to 2. For
     * example, videoMode 3 gives 0 under type 1 and 2 otherwise.
     */
    private fun mapVideoMode(videoMode: Int): Int {
        return if (type == 1) {
            if (videoMode == 1) {
                1
            } else {
                0
            }
        } else {
            if (videoMode == 1) {
                1
            } else {
                2
            }
        }
    }

    fun setVideoProfile(status: Int) {
        if (type == 1) {
            BigoRtcEngine.instance.setVideoResolution(status)
        } else {
            AgoraEngine.instance.setVideoResolution(status)
        }
    }

    fun renewToken(token: String) {
        if (type == 1) {
            BigoRtcEngine.instance.renewToken(token)
        } else {
            AgoraEngine.instance.renewToken(token)
        }
    }

    /**
     * The manager is created once, with 15 fps and preview mirror 0. Every call then sets the
     * preprocessor's high-resolution flag and the picture size: 1280x720 when enableGZip is true,
     * 480x270 otherwise. Only when front is true does it set facing 0, apply mirroring and connect
     * the Bigo engine as a frame consumer. Capture starts in both cases.
     */
    fun setupLocalPreview(textureView: TextureView?, front: Boolean, enableGZip: Boolean) {
        if (cameraVideoManager == null) {
            val preprocessor = PreprocessorFaceUnity()
            cameraVideoManager =
                CameraVideoManager(HSingApplication.getInstance(), preprocessor)
            cameraVideoManager!!.setCameraStateListener(object :

                VideoCapture.VideoCaptureStateListener {
                override fun onFirstCapturedFrame(width: Int, height: Int) {
                    Log.i("VideoImpl", "onFirstCapturedFrame: ${width}x${height}")
                }

                // Logs the error code and message, then stops capture.
                override fun onCameraCaptureError(error: Int, message: String) {
                    Log.i("VideoImpl", "onCameraCaptureError: error:$error ${message}")
                    cameraVideoManager?.stopCapture()
                }
            })

            cameraVideoManager!!.setFrameRate(15)
            cameraVideoManager!!.setLocalPreviewMirror(0)
        }

        // The cast holds because the manager is only ever constructed with a
        // PreprocessorFaceUnity.
        val preprocessorFaceUnity = cameraVideoManager!!.preprocessor as PreprocessorFaceUnity

        preprocessorFaceUnity.setHighResolution(enableGZip)
        if (enableGZip) {
            cameraVideoManager!!.setPictureSize(1280, 720)
        } else {
            cameraVideoManager!!.setPictureSize(480, 270)
        }
        cameraVideoManager?.enablePreprocessor(true)
        cameraVideoManager?.setLocalPreview(textureView)

        if (front) {
            this.front = true
            cameraVideoManager?.setFacing(0)
            setMirror()
            VideoModule.instance()
                .connectConsumer(BigoRtcEngine.instance, 0, 1)
        }

        cameraVideoManager?.startCapture()
    }

    /**
     * Stops capture and disables the preprocessor but keeps the manager, so the next
     * setupLocalPreview reuses it.
     */
    fun stopPreview() {
        cameraVideoManager?.stopCapture()
        cameraVideoManager?.enablePreprocessor(false)
    }

    /**
     * Flips front before switching cameras. Mirror mode is reapplied, with its default of
     * mirrored, only when the new camera is the back one.
     */
    fun switchCamera() {
        front = !front
        cameraVideoManager?.switchCamera()
        if (!front) {
            setMirror()
        }
    }

    /**
     * Mirrored maps to engine mode 1 and not mirrored to 2. The flag is also stored for isMirror.
     */
    fun setMirror(mirror: Boolean = true) {
        this.mirror = mirror
        if (type == 1) {
            BigoRtcEngine.instance.setMirrorMode(if (mirror) 1 else 2)
        } else {
            AgoraEngine.instance.setMirrorMode(if (mirror) 1 else 2)
        }
    }

    /**
     * Returns 1 for issue 1 and 0 for any other value, under either engine.
     */
    fun applyAudioIssue(issue: Int): Int {
        val bigo = type == 1
        if (bigo) {
            return if (issue == 1) {
                1
            } else {
                0
            }
        } else {
            return if (issue == 1) {
                1
            } else {
                0
            }
        }
    }

    // The names the live room and the list previews use for the members above.
    fun join(videoMode: Int, token: String, channelId: String, listener: VideoListener?, view: BigoRendererView?, uid: Int) =
        joinChannel(videoMode, token, channelId, listener, view, uid)
    fun leave() = leaveChannel()
    fun setMode(role: Int) = setClientRole(role)
    fun setToken(token: String) = renewToken(token)
    fun play(path: String, loop: Boolean) = startPlaying(path, loop)
    fun pausePlayback() = pausePlaying()
    fun stopPlayback() = stopPlaying()
    fun resume() = resumePlaying()
    fun start() = awaitFrame()
    fun setRemoteVolume(volume: Int) = setRemoteAudioVolume(volume)
    /**
     * Forwards to the recording volume, not to a video setting.
     */
    fun setQuality(volume: Int) = setRecordingVolume(volume)
    fun setProfile(status: Int) = setVideoProfile(status)
    fun setRenderView(container: View?, uid: Long) = setupRemoteView(container, uid)
    fun isVideoEnabled(): Boolean = videoJoined

    /**
     * Whether the local camera picture is sent.
     */
    var localVideo: Boolean = true
        set(value) {
            field = value
            // Sending local video means not muted, so the inverse goes to setVideoMuted, which
            // also updates videoJoined.
            setVideoMuted(!value)
        }
    fun isMirror(): Boolean = mirror
    fun isFrontCamera(): Boolean = front

    /**
     * The video resolution (a LiveSnapshotDir.SnapshotResolution ordinal) last set.
     */
    var volume: Int = 0
        set(value) {
            // Stores the value, then passes it to setVideoProfile on the active engine.
            field = value
            setVideoProfile(value)
        }

    /**
     * Callbacks handed to joinChannel. onVideoSize and onStateChanged have empty default bodies,
     * so implementers may skip them.
     */
    interface VideoListener {
        fun onVideoSize(width: Int, height: Int) {}

        fun onJoinResult(state: JoinState, errorMsg: String? = null)

        fun onUserJoined(uid: Long)
        fun onReady()
        fun onUserOffline(uid: Long)

        fun onStateChanged(status: JoinState) {}

        fun onError(error: Int)
    }

    enum class JoinState {
        Succ,
        Fail,
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build a single
         * instance.
         */
        private val lazyInstance: Lazy<VideoImpl> = lazy { VideoImpl() }

        /** The shared instance, for Kotlin callers (Java uses getInstance()). */
        val instance: VideoImpl
            /**
             * The JVM name is renamed because this getter would otherwise compile to getInstance()
             * and clash with the function below.
             */
            @JvmName("instanceValue") get() = lazyInstance.value

        @JvmStatic
        fun getInstance(): VideoImpl {
            return lazyInstance.value
        }

        @JvmStatic
        fun getInstanceLazy(): VideoImpl = getInstance()

        /**
         * Returns a separate VideoImpl whose decoder, flags and camera manager are independent of
         * the shared instance.
         */
        fun newInstance(): VideoImpl {
            return VideoImpl()
        }

    }

}
