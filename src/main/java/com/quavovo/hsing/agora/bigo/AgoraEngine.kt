/*
 * Wraps one shared RtcEngine in a lazily created singleton, passing audio mixing, volume, mute and
 * role calls to it and turning its events into calls on a VideoImpl.VideoListener. It is also the
 * engine's custom video source and a consumer of capture-framework frames: onInitialize stores the
 * frame consumer, onStart turns on forwarding, and onConsumeFrame passes each frame on as a
 * texture. joinChannel must run first because it creates the engine; before that and after
 * leaveChannel, engine calls do nothing and the getters return 0. awaitFrame and onConsumeFrame
 * work together across threads to save one frame through GlScreenshot.
 */
package com.quavovo.hsing.agora.bigo

import com.quavovo.hsing.room.live.LiveSnapshotDir
import android.opengl.GLES20
import android.view.ViewGroup

import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.utils.GlScreenshot

import io.agora.capture.framework.modules.channels.VideoChannel
import io.agora.capture.framework.modules.consumers.IVideoConsumer
import io.agora.capture.video.camera.VideoCaptureFrame
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.mediaio.IVideoFrameConsumer
import io.agora.rtc.mediaio.IVideoSource
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration

class AgoraEngine : IRtcEngineEventHandler(), IVideoConsumer, IVideoSource {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller gets the same instance.
         */
        val instance: AgoraEngine by lazy { AgoraEngine() }
    }

    /**
     * Set only by joinChannel and cleared by leaveChannel; while null, every safe call on it is
     * skipped.
     */
    private var engine: RtcEngine? = null
    /**
     * Turned on by onStart and off by onStop or onDispose; it gates forwarding in onConsumeFrame.
     */
    private var capturing = false
    private var frameConsumer: IVideoFrameConsumer? = null
    /**
     * leaveChannel does not clear this, so a rejoin keeps the resolution and mirror mode set
     * earlier.
     */
    private var encoderConfig: VideoEncoderConfiguration? = null
    private var callback: VideoImpl.VideoListener? = null
    private var mixingStateListener: ((Int, Int) -> Unit)? = null
    /**
     * Written by the thread in awaitFrame and read without the lock on the frame thread, so it
     * must be volatile.
     */
    @Volatile private var awaitingFrame = false

    /**
     * The Thread is never started; it serves only as the monitor for wait and notify.
     */
    private var frameLock = Thread()

    override fun setMirrorMode(mirrorMode: Int) {
        // Does nothing until setVideoResolution or joinChannel has created a config.
        encoderConfig?.mirrorMode = mirrorMode
        encoderConfig?.let { engine?.setVideoEncoderConfiguration(it) }
    }

    override fun getContentHint() = MediaIO.ContentHint.NONE.intValue()
    /**
     * Texture buffers match the consumeTextureFrame call in onConsumeFrame.
     */
    override fun getBufferType() = MediaIO.BufferType.TEXTURE.intValue()

    fun stopAudioMixing() {
        engine?.stopAudioMixing()
    }

    fun pauseAudioMixing() {
        engine?.pauseAudioMixing()
    }

    // Blocks until the next consumed frame has been handed to GlScreenshot
    fun awaitFrame() {
        // The flag is set while holding the lock, so the notify in onConsumeFrame, which needs the
        // same lock, cannot run before wait releases it. onConsumeFrame checks the flag without the
        // lock, on another thread.
        synchronized(frameLock) {
            // Only one frame is served per call, because onConsumeFrame clears this flag before it
            // saves.
            awaitingFrame = true
            try {
                (frameLock as java.lang.Object).wait()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun resumeAudioMixing() {
        engine?.resumeAudioMixing()
    }

    fun startAudioMixing(path: String) {
        // Plays the file once, keeps the microphone, and lets remote users hear the mix.
        engine?.startAudioMixing(path, false, false, 1)
    }

    fun setInEarMonitoring(enabled: Boolean) {
        engine?.enableInEarMonitoring(enabled)
    }

    fun setAudioMixingPitch(pitch: Int) {
        engine?.setAudioMixingPitch(pitch)
    }

    fun muteRemoteAudio(muted: Boolean) {
        engine?.muteAllRemoteAudioStreams(muted)
    }

    fun muteRemoteVideo(muted: Boolean) {
        engine?.muteAllRemoteVideoStreams(muted)
    }

    /**
     * Returns 0 when no engine exists, the same as a track at its start.
     */
    fun getAudioMixingPosition(): Int = engine?.audioMixingCurrentPosition ?: 0

    fun getAudioMixingDuration(): Int = engine?.audioMixingDuration ?: 0

    fun setAudioMixingVolume(volume: Int) {
        engine?.adjustAudioMixingVolume(volume)
    }

    fun setRecordingVolume(volume: Int) {
        engine?.adjustRecordingSignalVolume(volume)
    }

    fun muteLocalAudioStream(muted: Boolean) {
        engine?.muteLocalAudioStream(muted)
    }

    fun adjustPlaybackSignalVolume(volume: Int) {
        engine?.adjustPlaybackSignalVolume(volume)
    }

    /**
     * Encoder size for a LiveSnapshotDir.SnapshotResolution ordinal: 360p, 480p, 540p, else 720p
     * (portrait, as set on join).
     */
    fun setVideoResolution(resolution: Int) {
        // For example, PX480's ordinal gives 840x480, and an ordinal not listed falls through to
        // 1280x720.
        val dimensions = when (resolution) {
            LiveSnapshotDir.SnapshotResolution.PX360.ordinal -> VideoEncoderConfiguration.VD_640x360
            LiveSnapshotDir.SnapshotResolution.PX480.ordinal -> VideoEncoderConfiguration.VD_840x480
            LiveSnapshotDir.SnapshotResolution.PX540.ordinal -> VideoEncoderConfiguration.VideoDimensions(960, 540)
            else -> VideoEncoderConfiguration.VD_1280x720
        }
        // Called before joining, this only stores the config; joinChannel then reuses it instead
        // of its 720p default.
        val config = encoderConfig ?: VideoEncoderConfiguration(
            dimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
        config.dimensions = dimensions
        encoderConfig = config
        engine?.setVideoEncoderConfiguration(config)
    }

    fun setMixingStateListener(l: ((Int, Int) -> Unit)?) {
        mixingStateListener = l
    }

    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        super.onAudioMixingStateChanged(state, errorCode)
        mixingStateListener?.invoke(state, errorCode)
    }

    fun joinChannel(token: String, role: Int, channel: String, listener: VideoImpl.VideoListener?) {
        callback = listener
        // This object is the event handler, so every override below receives the engine's
        // callbacks.
        engine = RtcEngine.create(HSingApplication.getContext(), HSingApplication.getResString(R.string.bigo_key), this)
        // live broadcasting profile
        engine?.setChannelProfile(1)
        engine?.setClientRole(role)
        engine?.enableVideo()
        // Frames sent through onConsumeFrame become the local video stream.
        engine?.setVideoSource(this)
        val config = encoderConfig ?: VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_1280x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
        encoderConfig = config
        engine?.setVideoEncoderConfiguration(config)
        // audience role, unless joining as broadcaster
        if (role != 1) {
            engine?.setClientRole(2)
            engine?.enableLocalAudio(false)
        }
        // The uid comes from the application context; the optional info argument is null.
        engine?.joinChannel(token, channel, null, HSingApplication.getContext().uid)
    }

    fun renewToken(token:String){
        engine?.renewToken(token)
    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        super.onClientRoleChanged(oldRole, newRole)
        // Both roles go through VideoImpl.mapFlag before reaching the listener.
        callback?.onVideoSize(VideoImpl.getInstance().mapFlag(oldRole), VideoImpl.getInstance().mapFlag(newRole))
    }

    override fun onWarning(warn: Int) {
        super.onWarning(warn)
        when (warn) {
            in 103..107 -> callback?.onStateChanged(VideoImpl.JoinState.Fail)
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        super.onUserJoined(uid, elapsed)
        callback?.onUserJoined(uid.toLong())
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        callback?.onUserOffline(uid.toLong())
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)
        callback?.onJoinResult(VideoImpl.JoinState.Succ)
    }

    override fun onTokenPrivilegeWillExpire(token: String?) {
        super.onTokenPrivilegeWillExpire(token)
        // Sends the same onReady signal as an expired or invalid token in
        // onConnectionStateChanged, so one listener path handles both.
        callback?.onReady()
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        super.onConnectionStateChanged(state, reason)
        // token expired or invalid
        when (reason) {
            // The reason is checked before the state, and one event can trigger both callbacks.
            9, 8 -> {
                callback?.onReady()
            }
        }
        // connected / disconnected
        when (state) {
            3 -> callback?.onStateChanged(VideoImpl.JoinState.Succ)
            1 -> callback?.onStateChanged(VideoImpl.JoinState.Fail)
        }
    }

    override fun onError(error: Int) {
        super.onError(error)
        when (error) {
            // Only these two codes reach the listener, passed as a string; other errors go no
            // further than the base handler.
            17,
            102 -> callback?.onJoinResult(VideoImpl.JoinState.Fail, "$error")
        }
    }

    override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed)
        callback?.onError(uid)
    }

    fun leaveChannel() {
        // The handler is removed before leaving, so callbacks caused by the leave no longer reach
        // this object.
        engine?.removeHandler(this)
        engine?.leaveChannel()
        engine = null
        callback = null
    }

    fun setupRemoteView(view: ViewGroup, uid: Long) {
        // Each call adds a new renderer view to the given group, and the uid is narrowed to Int
        // for the canvas.
        val surfaceView = RtcEngine.CreateRendererView(view.context)
        view.addView(surfaceView)
        engine?.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid.toInt()))
    }

    fun setClientRole(role: Int) {
        engine?.setClientRole(role)
    }

    /**
     * These fixed values describe a consumer that has no id, no drawing target and no measured
     * size.
     */
    override fun getCaptureType() = 0
    override fun getId(): String? {
        return null
    }

    override fun getDrawingTarget(): Any? {
        return null
    }

    override fun onMeasuredHeight() = 0
    override fun onMeasuredWidth() = 0

    /**
     * Dropping the consumer means frames are not forwarded again until onInitialize supplies a new
     * one.
     */
    override fun onDispose() {
        capturing = false
        frameConsumer = null
    }

    override fun onStop() {
        capturing = false
        frameConsumer = null
    }

    override fun onStart(): Boolean {
        capturing = true
        return true
    }

    override fun connectChannel(channel: Int) {}
    override fun disconnectChannel(channel: Int) {
    }

    /**
     * The engine gives its consumer here; it is kept until onStop or onDispose.
     */
    override fun onInitialize(consumer: IVideoFrameConsumer?): Boolean {
        frameConsumer = consumer
        return true
    }

    override fun recycle() {
    }

    override fun onConsumeFrame(frame: VideoCaptureFrame?, context: VideoChannel.ChannelContext?) {
        // The screenshot happens before forwarding, whether or not capturing is on.
        if (awaitingFrame) {
            awaitingFrame = false
            frame!!.format.apply {
                GlScreenshot.INSTANCE.saveTexture(width, height, frame.textureId)
            }
            // Notifying after saveTexture returns means the waiting thread wakes only once the
            // save call has finished.
            synchronized(frameLock) {
                (frameLock as java.lang.Object).notify()
            }
        }
        if (capturing) {
            // 10: 2D texture pixel format, 11: OES texture pixel format
            val texFormat = frame!!.format.run {
                if (texFormat == GLES20.GL_TEXTURE_2D) 10
                else 11
            }
            // Before onInitialize or after a stop, the consumer is null and the frame is dropped.
            frameConsumer?.apply {
                consumeTextureFrame(
                    frame.textureId, texFormat, frame.format.width,
                    frame.format.height, frame.rotation, frame.timestamp, frame.textureTransform
                )
            }
        }
    }

    fun setSubscriptionMode(mode: Int) {

    }


}
