/*
 * Wraps a Bigo IAVEngine in one shared object that both receives the engine's callbacks and
 * consumes captured camera frames. joinChannel creates and configures the engine and then joins;
 * release tears it down and drops the listener. Engine events are forwarded to the VideoListener
 * given at join. Each consumed frame is pushed to the engine as a texture while joined, and
 * awaitFrame can have the next one saved as a screenshot. The joined flag is shared under this
 * object's monitor, and the frame request under frameLock; the control methods do nothing until
 * joinChannel has created the engine.
 */
package com.quavovo.hsing.agora.bigo

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.live.LiveSnapshotDir
import com.quavovo.hsing.utils.GlScreenshot
import com.quavovo.hsing.utils.UserInfoManager
import io.agora.capture.framework.modules.channels.VideoChannel
import io.agora.capture.framework.modules.consumers.IVideoConsumer
import io.agora.capture.video.camera.VideoCaptureFrame
import sg.bigo.opensdk.api.IAVEngine
import sg.bigo.opensdk.api.IAVEngineCallback
import sg.bigo.opensdk.api.callback.JoinChannelCallback
import sg.bigo.opensdk.api.impl.ChannelInfo
import sg.bigo.opensdk.api.struct.BigoRendererView
import sg.bigo.opensdk.api.struct.BigoVideoCanvas
import sg.bigo.opensdk.api.struct.ChannelMicUser

class BigoRtcEngine : IAVEngineCallback(), IVideoConsumer {

	companion object {
		/**
		 * Kotlin's default lazy is synchronized, so concurrent first reads of instance still build
		 * a single engine wrapper.
		 */
		private val lazyInstance = lazy { BigoRtcEngine() }
		val instance: BigoRtcEngine by lazyInstance
	}

	/**
	 * Null before joinChannel and after release; every wrapper uses a safe call, so calls made
	 * then are silently ignored.
	 */
	private var engine: IAVEngine? = null
	/**
	 * Kept separately from the engine, so release does not clear it and it stays set across joins.
	 */
	private var audioMixingListener: ((state: Int, errorCode: Int) -> Unit)? = null
	/**
	 * release writes this and onConsumeFrame reads it under the same monitor. After release leaves
	 * its block, no frame can still be sending to the engine it then destroys.
	 */
	@Volatile private var joined = false

	private var callbackRef: VideoImpl.VideoListener? = null
	/**
	 * The field is read on every access, so callbacks that fire after release see null and report
	 * nothing.
	 */
	private val callback: VideoImpl.VideoListener? get() = callbackRef

	/**
	 * Volatile because awaitFrame sets it on the caller's thread while onConsumeFrame reads and
	 * clears it on the frame thread.
	 */
	@Volatile private var frameRequested = false
	/**
	 * Serves only as the monitor for the wait/notify handshake between awaitFrame and
	 * onConsumeFrame.
	 */
	private val frameLock = Thread()
	/**
	 * Starts true and is sent with every frame; only setMirrorMode changes it.
	 */
	private var mirrored = true

	fun setInEarMonitoring(enabled: Boolean) {
		engine?.enableInEarMonitoring(enabled)
	}

	/**
	 * Returns 0 when no engine exists, the same as a zero-length track.
	 */
	fun getAudioMixingDuration(): Int {
		return engine?.audioMixingDuration ?: 0
	}

	fun getAudioMixingPosition(): Int {
		return engine?.audioMixingCurrentPosition ?: 0
	}

	fun joinChannel(
		role: Int,
		token: String,
		channel: String,
		callback: VideoImpl.VideoListener?,
		rendererView: BigoRendererView?,
		resolution: Int
	) {
		this.callbackRef = callback
		// Passing this registers the object as the engine callback, so the overrides below receive
		// this engine's events.
		engine = IAVEngine.create(HSingApplication.getContext(), HSingApplication.getResString(R.string.bigo_key), this)
		engine?.setClientRole(role)
		engine?.setAudioProfile(2, 0)
		rendererView?.let {
			engine?.attachRendererView(it)
		}

		engine?.enableCustomVideoCapture(true)
		// The resolution is matched against SnapshotResolution ordinals; for example, PX480's
		// ordinal selects 48, and any unmatched value falls through to 46. The second argument is
		// always 15.
		if (resolution == LiveSnapshotDir.SnapshotResolution.PX360.ordinal) {
			engine?.setAllVideoMaxEncodeParams(49, 15)
		} else if (resolution == LiveSnapshotDir.SnapshotResolution.PX480.ordinal) {
			engine?.setAllVideoMaxEncodeParams(48, 15)
		} else if (resolution == LiveSnapshotDir.SnapshotResolution.PX540.ordinal) {
			engine?.setAllVideoMaxEncodeParams(47, 15)
		} else {
			engine?.setAllVideoMaxEncodeParams(46, 15)
		}
		engine?.joinChannel(
			token,
			channel,
			HSingApplication.getContext().uid,
			UserInfoManager.getInstance().selfUserInfo.nick,
			object : JoinChannelCallback {
				// The listener is read when the result arrives, so nothing is reported after release().
				override fun onFailed(reason: Int) {
					this@BigoRtcEngine.callback?.onJoinResult(VideoImpl.JoinState.Fail, reason.toString())
				}

				override fun onSuccess(info: ChannelInfo?) {
					this@BigoRtcEngine.callback?.onJoinResult(VideoImpl.JoinState.Succ)
				}

				override fun onTokenVerifyError(account: String?) {
					this@BigoRtcEngine.callback?.onJoinResult(VideoImpl.JoinState.Fail, account)
				}
			})
		// Set once the join request is issued, not when onSuccess arrives, so frames start going
		// to the engine before the join is confirmed.
		joined = true
	}

	fun release() {
		// Cleared first, under the frame monitor, so frame sending stops before the engine is
		// destroyed below.
		synchronized(this) { joined = false }
		engine?.enableCustomVideoCapture(false)
		engine?.removeCallback(this)
		engine?.leaveChannel()
		engine?.destroy()
		// Nulling the engine turns every later wrapper call into a no-op until the next
		// joinChannel.
		engine = null
		callbackRef = null
	}

	fun muteAllRemoteAudio(enabled: Boolean) {
		engine?.muteAllRemoteAudioStreams(enabled)
	}

	fun muteAllRemoteVideo(enabled: Boolean) {
		engine?.muteAllRemoteVideoStreams(enabled)
	}

	fun pauseAudioMixing() {
		engine?.pauseAudioMixing()
	}

	fun startAudioMixing(path: String) {
		engine?.startAudioMixing(path, false, false, 1)
	}

	fun resumeAudioMixing() {
		engine?.resumeAudioMixing()
	}

	fun setAudioMixingListener(listener: ((state: Int, errorCode: Int) -> Unit)?) {
		this.audioMixingListener = listener
	}

	/**
	 * Uses the same ordinal-to-parameter mapping as joinChannel, letting the encode limits change
	 * after joining.
	 */
	fun setVideoResolution(resolution: Int) {
		if (resolution == LiveSnapshotDir.SnapshotResolution.PX360.ordinal) {
			engine?.setAllVideoMaxEncodeParams(49, 15)
		} else if (resolution == LiveSnapshotDir.SnapshotResolution.PX480.ordinal) {
			engine?.setAllVideoMaxEncodeParams(48, 15)
		} else if (resolution == LiveSnapshotDir.SnapshotResolution.PX540.ordinal) {
			engine?.setAllVideoMaxEncodeParams(47, 15)
		} else {
			engine?.setAllVideoMaxEncodeParams(46, 15)
		}
	}

	fun muteLocalAudioStream(muted: Boolean) {
		engine?.muteLocalAudioStream(muted)
	}

	fun adjustPlaybackSignalVolume(volume: Int) {
		engine?.adjustPlaybackSignalVolume(volume)
	}

	fun adjustAudioMixingVolume(volume: Int) {
		engine?.adjustAudioMixingVolume(volume)
	}

	/**
	 * These IVideoConsumer members are stubs that return null or 0.
	 */
	override fun connectChannel(channelId: Int) {
	}

	override fun disconnectChannel(channelId: Int) {
	}

	override fun getDrawingTarget(): Any? {
		return null
	}

	override fun getId(): String? {
		return null
	}

	override fun onMeasuredHeight(): Int {
		return 0
	}

	override fun onMeasuredWidth(): Int {
		return 0
	}

	override fun onAudioMixingStateChanged(state: Int, reason: Int) {
		super.onAudioMixingStateChanged(state, reason)
		// The state and reason are passed on raw, without mapping.
		this.audioMixingListener?.invoke(state, reason)
	}

	override fun onClientRoleChanged(oldRole: Int, newRole: Int, clientRoleInfo: ChannelMicUser?) {
		super.onClientRoleChanged(oldRole, newRole, clientRoleInfo)
		// Both roles are translated through mapFlag before reaching the listener.
		callback?.onVideoSize(
			VideoImpl.getInstance().mapFlag(oldRole),
			VideoImpl.getInstance().mapFlag(newRole)
		)
	}

	override fun onConnectionStateChanged(state: Int, reason: Int) {
		super.onConnectionStateChanged(state, reason)
		// Only these two states are reported; any other value is ignored.
		if (state == 2) {
			callback?.onStateChanged(VideoImpl.JoinState.Succ)
		} else if (state == 0) {
			callback?.onStateChanged(VideoImpl.JoinState.Fail)
		}
	}

	override fun onConsumeFrame(frame: VideoCaptureFrame?, channelContext: VideoChannel.ChannelContext?) {
		// A frame was requested by awaitFrame(): hand it over and wake the waiting thread.
		if (frameRequested) {
			// Cleared before saving, so each request saves exactly one frame.
			frameRequested = false
			GlScreenshot.INSTANCE.saveTexture(frame!!.format.width, frame.format.height, frame.textureId)
			synchronized(frameLock) {
				(frameLock as java.lang.Object).notify()
			}
		}

		// The send happens inside the monitor that release takes, with a fixed rotation of 180 and
		// the current mirror setting.
		synchronized(this) { if (joined) {
			// Binds the default framebuffer before the texture is handed to the engine.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
			engine?.sendCustomVideoCaptureTextureData(
				frame!!.textureId,
				frame.format.width,
				frame.format.height,
				180,
				mirrored,
				frame.timestamp
			)
		} }
	}

	override fun onFirstRemoteVideoFrame(uid: Long, width: Int, height: Int, elapsed: Int) {
		super.onFirstRemoteVideoFrame(uid, width, height, elapsed)
		callback?.onError(uid.toInt())
	}

	override fun onRequestToken() {
		super.onRequestToken()
		// Both token events raise the same onReady, so the listener cannot tell them apart.
		callback?.onReady()
	}

	override fun onTokenPrivilegeWillExpire(token: String?) {
		super.onTokenPrivilegeWillExpire(token)
		callback?.onReady()
	}

	override fun onUserJoined(user: ChannelMicUser, elapsed: Int) {
		super.onUserJoined(user, elapsed)
		callback?.onUserJoined(user.uid)
	}

	override fun onUserOffline(user: ChannelMicUser, reason: Int) {
		super.onUserOffline(user, reason)
		callback?.onUserOffline(user.uid)
	}

	override fun recycle() {
	}

	fun renewToken(token: String) {
		engine?.renewToken(token)
	}

	fun setAudioMixingPitch(pitch: Int) {
		engine?.setAudioMixingPitch(pitch)
	}

	fun adjustRecordingVolume(volume: Int) {
		engine?.adjustRecordingSignalVolume(volume)
	}

	fun setupRemoteView(textureView: GLSurfaceView?, uid: Long) {
		// Wraps the view and uid in a BigoVideoCanvas for the engine.
		engine?.setupRemoteView(BigoVideoCanvas(uid, textureView))
	}

	override fun setMirrorMode(mode: Int) {
		// Only mode 1 turns mirroring on; every other value turns it off.
		mirrored = mode == 1
	}

	fun setClientRole(role: Int) {
		engine?.setClientRole(role)
	}

	// Requests the next captured frame and waits up to one second for it.
	fun awaitFrame() {
		// The flag is raised while holding the lock. The wait ends on notify or after 1000 ms, and
		// an interrupt is swallowed, so the caller returns either way and cannot tell whether a
		// frame was saved.
		synchronized(frameLock) {
			// The frame thread needs frameLock to notify, and wait releases it only once this
			// thread is waiting, so the wake-up cannot arrive before the wait begins.
			frameRequested = true
			try {
				(frameLock as java.lang.Object).wait(1000)
			} catch (e: InterruptedException) {
				e.printStackTrace()
			}
		}
	}

	fun stopAudioMixing() {
		engine?.stopAudioMixing()
	}
}
