/*
 * Wraps a native audio channel, held as a long pointer, and exposes its controls as Java methods
 * that each forward that pointer to a native call returning an int. Audio frames and volume events
 * pass through direct ByteBuffers shared with native code, and private callback methods hand them
 * to the registered DataObserver or ChannelObserver. Wired and Bluetooth headset events from
 * broadcast receivers, HeadsetPlugManager and a Bluetooth profile proxy update two flags, and a
 * single-thread executor later routes audio from those flags. delete() must be the last call: it
 * stops the headset monitor first, then clears the context and the pointer so queued routing tasks
 * do nothing.
 */
package com.dorlerex.sdk.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.dorlerex.sdk.headset.BluetoothHeadsetBroadcastReceiver;
import com.dorlerex.sdk.headset.HeadsetBroadcastReceiver;
import com.dorlerex.sdk.headset.HeadsetPlugManager;
import com.dorlerex.sdk.headset.IHeadsetPlugListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Registers itself as an IHeadsetPlugListener so that plug changes reach the notify methods below,
 * which feed the shared routing path in headsetPlugged.
 */
public class ChannelEngine implements IHeadsetPlugListener {

	private static final Object mutex = new Object();
	/**
	 * Passed as the first argument to every native method. It is volatile so the headset worker
	 * thread sees it drop to 0 after delete() and skips routing.
	 */
	protected volatile long mChannelPtr = 0;
	
	/**
	 * Every direct buffer here is 10240 bytes, so frames and volume events larger than that cannot
	 * fit in them.
	 */
	private final static int BUFSIZE = 1024*10;
	/**
	 * Number of VolumeInfo slots created once in the constructor and reused by every onTalking
	 * call.
	 */
	private final static int VOLUMEUSERSIZE = 20;
	
	/**
	 * The executor is created and headsetPluggedRunning is set before any listener is registered,
	 * because headsetPlugged returns early while the executor is null and an early notification
	 * would otherwise be dropped.
	 */
	protected ChannelEngine(Context context, long ptr) {
		mContext = context;
		mChannelPtr = ptr;
		
		// init volume info array
		for (int i=0; i<VOLUMEUSERSIZE; i++) {
			VolumeInfo volumeInfo = new VolumeInfo();
			mVolumeInfos[i] = volumeInfo;
		}
		
		//初始化音频对象
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		//启动后才做耳机的监听
		headsetPluggedExecutor = Executors.newSingleThreadExecutor();
		headsetPluggedRunning = true;

		// 开始监听
		HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);

		// Receives wired headset plug and unplug broadcasts. Both receivers stay registered on
		// mContext until shutDownHeadsetMonitor unregisters them.
		mHeadsetListener = new HeadsetBroadcastReceiver();
		mContext.registerReceiver(mHeadsetListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// A profile proxy is requested only if a Bluetooth headset is already connected at
		// construction. Later connects and disconnects arrive through the broadcast receiver and
		// notifyBluetoothHeadsetPlugged instead.
		if (null != mBtAdapter && BluetoothProfile.STATE_CONNECTED == mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
			mBtAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					// Sets the Bluetooth flag to true only when the proxy reports at least one
					// connected device. A null or empty list counts as no headset, and routing is
					// then re-evaluated.
					if(profile == BluetoothProfile.HEADSET){
						mBluetoothProfile = proxy;
						List<BluetoothDevice> devices = mBluetoothProfile.getConnectedDevices();
						hasBluetoothHeadset = devices != null && devices.size() > 0;
						Log.d("qtt_rtc", "onServiceConnected " + profile + " " + mBluetoothProfile + ", hasBluetoothHeadset="+hasBluetoothHeadset);
						headsetPlugged(hasBluetoothHeadset);
					}
				}

				// Dropping the proxy clears the Bluetooth flag and triggers a re-route, so audio
				// falls back to the wired or default route.
				@Override
				public void onServiceDisconnected(int profile) {
					Log.d("qtt_rtc", "onServiceDisconnected "+profile);
					mBluetoothProfile = null;
					hasBluetoothHeadset = false;
					headsetPlugged(hasBluetoothHeadset);
				}

			}, BluetoothProfile.HEADSET);

			int isConnected = mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		}

		// One receiver handles headset connection changes, headset audio state changes and SCO
		// audio state updates.
		IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		mContext.registerReceiver(mBluetoothHeadsetBroadcastListener, filter );

	}

	/**
	 * Receives every channel event forwarded by the private on* methods. While it is null, those
	 * events are silently discarded.
	 */
	private ChannelObserver mChannelObserver = null;
	/**
	 * The native side is told only the channel pointer, and Java events are delivered through this
	 * object's private callback methods.
	 */
	public int setObserver(ChannelObserver observer) {
		mChannelObserver = observer;
		return nativeSetObserver(mChannelPtr);
	}

	private DataObserver mRecordDataObserver = null;
	private ByteBuffer mRecordByteBuf 	= null;
	/**
	 * The direct buffer is allocated on the first call and reused on later calls, so native code
	 * keeps writing into the same memory. The observer is replaced on each call, and a null
	 * observer makes recordOnData return false.
	 */
	public synchronized int setRecordDataObserver(DataObserver dataObserver, int sampleRate, int channels, int bytesPerSample) {
			if (mRecordByteBuf == null) {
				mRecordByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
			}
			mRecordDataObserver = dataObserver;
			return nativeSetRecordDataObserver(mChannelPtr, mRecordByteBuf, 111, sampleRate, channels, bytesPerSample);
	}
	private DataObserver mPlaybackDataObserver = null;
	private ByteBuffer mPlaybackByteBuf 	= null;
	/**
	 * Same pattern as the record observer, with its own 10240-byte buffer and observer. The two
	 * streams never share a buffer.
	 */
	public synchronized int setPlaybackDataObserver(DataObserver dataObserver, int sampleRate, int channels, int bytesPerSample) {
			if (mPlaybackByteBuf == null) {
				mPlaybackByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
			}
			mPlaybackDataObserver = dataObserver;
			return nativeSetPlaybackDataObserver(mChannelPtr, mPlaybackByteBuf, 222, sampleRate, channels, bytesPerSample);
	}

	/**
	 * Written by broadcast and proxy callbacks and read by the executor thread. volatile makes
	 * each write visible to the routing task when it runs.
	 */
	private volatile boolean hasWiredHeadset = false;
	private volatile boolean hasBluetoothHeadset = false;
	private HeadsetBroadcastReceiver mHeadsetListener = null;
	private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener = null;

	private volatile Context mContext 	= null;
	private ExecutorService headsetPluggedExecutor = null;
	private volatile boolean headsetPluggedRunning = false;

	private AudioManager mAudioManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothProfile mBluetoothProfile = null;
	
	/**
	 * No method in this class calls it. It hands the observer the registered playback buffer
	 * together with the byte count size, and returns the observer's answer, or false when no
	 * observer is set.
	 */
	private boolean playbackOnData(int size, long pts) {
		if (mPlaybackDataObserver != null) {
			return mPlaybackDataObserver.onData(mPlaybackByteBuf, size);
		}
		return false;
	}
	
	/**
	 * Mirrors playbackOnData for the record buffer. The pts argument is not passed to the
	 * observer.
	 */
	private boolean recordOnData(int size, long pts) {
		if (mRecordDataObserver != null) {
			return mRecordDataObserver.onData(mRecordByteBuf, size);
		}
		return false;
	}
	/**
	 * Calls the observer with the external playback buffer when one is set, and returns false in
	 * every case, whatever the observer answers.
	 */
	private boolean externalPlaybackOnData(int size, long pts) {
		if (mExternalPlaybackDataObserver != null) {
			mExternalPlaybackDataObserver.onData(mExternalPlaybackByteBuf, size);
		}
		return false;
	}

	// Waits briefly on the monitor thread, then routes audio according to the current headset state.
	private void headsetPlugged(final boolean isPlugged) {

		// The field is null before construction finishes and again after shutDownHeadsetMonitor,
		// so notifications at those times change no route.
		if (headsetPluggedExecutor == null) {
			return;
		}
		try{
			headsetPluggedExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Polls every 1 ms for up to 999 iterations, about one second, because ++i
					// reaches 1000 on the last test. The wait ends early if delete() zeroes the
					// pointer, clears the context or stops the monitor.
					int i = 0;
					while (mChannelPtr != 0 && mContext != null && headsetPluggedRunning && ++i < 1000) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Re-checks the same three conditions after the wait, so a channel deleted
					// during the delay is never routed.
					if (mChannelPtr != 0 && mContext != null && headsetPluggedRunning) {
						// The route is chosen from the flags as they are when the task runs, not
						// when it was queued. Bluetooth takes precedence and gives 3, a wired
						// headset gives 2, and neither gives 0.
						if (hasBluetoothHeadset) {
							Log.d("qtt_rtc", "headsetPlugged 蓝牙");
							routeAudioTo(3);
						} else if (hasWiredHeadset) {
							Log.d("qtt_rtc", "headsetPlugged 听筒");
							routeAudioTo(2);
						} else {
							Log.d("qtt_rtc", "headsetPlugged 扬声器");
							routeAudioTo(0);
						}
					}
					Log.d("qtt_debug", "headsetPlugged finish running " + Thread.currentThread().getId());
				}
			});
		} catch (RejectedExecutionException e){
			// execute throws this once the executor has been shut down. Such a notification is
			// logged and dropped rather than propagated to the broadcast or listener caller.
			Log.d("qtt_error", "headsetPluggedExecutor execute failed: " + e.getMessage());

		}
	}

	/**
	 * This and the following private forwarders are not called by any method of this class. Each
	 * passes its event to mChannelObserver and does nothing when no observer is set.
	 */
	private void onAudioRouteChanged(int routing) {
		if (mChannelObserver != null) {
			mChannelObserver.onAudioRouteChanged(routing);
		}
	}
	private void onConnectionBreak() {
		if (mChannelObserver != null) {
			mChannelObserver.onConnectionBreak();
		}
	}
	private void onConnectionLost() {
		if (mChannelObserver != null) {
			mChannelObserver.onConnectionLost();
		}
	}
	private void onEffectFinished(int soundId) {
		if (mChannelObserver != null) {
			mChannelObserver.onEffectFinished(soundId);
		}
	}
	private void onError(int errCode, String errInfo) {
		if (mChannelObserver != null) {
			mChannelObserver.onError(errCode, errInfo);
		}
	}
	private void onJoinFail(int errCode, String errInfo) {
		if (mChannelObserver != null) {
			mChannelObserver.onJoinFail(errCode, errInfo);
		}
	}
	private void onJoinSuccess(String channelId, long uid, int role, boolean elapsed, boolean audioMuted) {
		if (mChannelObserver != null) {
			// A native role of 0 maps to TALKER, and every other value maps to AUDIENCE. The same
			// mapping is repeated in onOtherJoin, onOtherLeave and onRoleStatusChanged.
			ChannelRole channelRole = (role == 0 ? ChannelRole.TALKER : ChannelRole.AUDIENCE);
			mChannelObserver.onJoinSuccess(channelId, uid, channelRole, elapsed, audioMuted);
		}
	}
	private void onLeave() {
		if (mChannelObserver != null) {
			mChannelObserver.onLeave();
		}
	}
	private void onMuteStatusChanged(long uid, boolean mute) {
		if (mChannelObserver != null) {
			mChannelObserver.onMuteStatusChanged(uid, mute);
		}
	}
	private void onNetworkStats(long uid, int rx, int rxq, int rttMs, int lostRate, int rxKbps, int txKbps) {
		if (mChannelObserver != null) {
			// Four of the native statistics are packed into one RtcStat, while rx and rxq are
			// passed on separately.
			RtcStat stat = new RtcStat(rttMs, lostRate, rxKbps, txKbps);
			mChannelObserver.onNetworkStats(uid, rx, rxq, stat);
		}
	}
	private void onOtherJoin(long uid, int role, boolean elapsed) {
		if (mChannelObserver != null) {
			ChannelRole channelRole = (role == 0 ? ChannelRole.TALKER : ChannelRole.AUDIENCE);
			mChannelObserver.onOtherJoin(uid, channelRole, elapsed);
		}
	}
	private void onOtherLeave(long uid, int role) {
		if (mChannelObserver != null) {
			ChannelRole channelRole = (role == 0 ? ChannelRole.TALKER : ChannelRole.AUDIENCE);
			mChannelObserver.onOtherLeave(uid, channelRole);
		}
	}
	private void onRoleStatusChanged(long uid, int role) {
		if (mChannelObserver != null) {
			ChannelRole channelRole = (role == 0 ? ChannelRole.TALKER : ChannelRole.AUDIENCE);
			mChannelObserver.onRoleStatusChanged(uid, channelRole);
		}
	}
	private void onSoundStateChanged(int status) {
		if (mChannelObserver != null) {
			mChannelObserver.onSoundStateChanged(status);
		}
	}
	/**
	 * Needs setVolumeDectection to have been called first, since that is where the buffer is
	 * created. Each user occupies three little-endian ints, uid then vad then volume, so users=3
	 * reads 36 bytes. The same VolumeInfo objects are overwritten on every event.
	 */
	private void onTalking(int users) {
		if (mChannelObserver != null) {
			// Moves the position back to 0, because the previous decode left it at the end of the
			// last record read.
			mVolumeEventByteBuf.rewind();
			for (int i=0; i<users; i++) {
				mVolumeInfos[i].uid 	= mVolumeEventByteBuf.getInt();
				mVolumeInfos[i].vad		= mVolumeEventByteBuf.getInt();
				mVolumeInfos[i].volume	= mVolumeEventByteBuf.getInt();
			}
			// Resets the position and limit so the next event is decoded from the start of a full
			// buffer.
			mVolumeEventByteBuf.clear();
			mChannelObserver.onTalking(mVolumeInfos, users);
		}
	}
	
	private void onWarning(int warn, String message) {
		if (mChannelObserver != null) {
			mChannelObserver.onWarning(warn, message);
		}
	}

	/**
	 * Created once on the first call and kept. Later calls only pass a new interval to native
	 * code, together with the same buffer.
	 */
	private ByteBuffer mVolumeEventByteBuf = null;
	public int setVolumeDectection(int interval) {
		if (mVolumeEventByteBuf == null) {
			mVolumeEventByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
			// Set to little-endian so that getInt in onTalking reads the ints in the byte order
			// the buffer is decoded with.
			mVolumeEventByteBuf.order(ByteOrder.LITTLE_ENDIAN);
		}
		return nativeSetVolumeDectection(mChannelPtr, mVolumeEventByteBuf, interval);
	}
	
	private VolumeInfo[] mVolumeInfos = new VolumeInfo[VOLUMEUSERSIZE];

	private DataObserver mExternalPlaybackDataObserver = null;
	private ByteBuffer mExternalPlaybackByteBuf = null;
	/**
	 * Allocates its buffer once and swaps the observer on each call. enabled goes straight to
	 * native code, and the buffer and observer are kept even when external playback is disabled.
	 */
	public synchronized int setExternalPlayer(boolean enabled, DataObserver dataObserver, int sampleRate, int channels, int bytesPerSample) {
			if (mExternalPlaybackByteBuf == null) {
				mExternalPlaybackByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
			}
			mExternalPlaybackDataObserver = dataObserver;
			return nativeSetExternalPlayer(mChannelPtr, enabled, mExternalPlaybackByteBuf, 333, sampleRate, channels, bytesPerSample);
	}
	private ByteBuffer mExternalRecordByteBuf = null;
	/**
	 * The buffer created here is what makes pushExternalRecordFrame(byte[],...) stop returning -1.
	 * It is kept after a call with enabled false.
	 */
	public synchronized int setExternalRecorder(boolean enabled, int sampleRate, int channels) {
			if (mExternalRecordByteBuf == null) {
				mExternalRecordByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
			}
			return nativeSetExternalRecorder(mChannelPtr, enabled, sampleRate, channels);
	}

	/**
	 * Returns -1 until setExternalRecorder has run once. len must fit in 10240 bytes, since put
	 * throws BufferOverflowException otherwise. Only len is passed to native code, starting from
	 * the beginning of the buffer.
	 */
	public synchronized int pushExternalRecordFrame(byte[] buffer, int offset, int len) {
		if (mExternalRecordByteBuf == null) {
			return -1;
		} else {
			// Rewinds the shared buffer so each frame overwrites the previous one from index 0.
			// synchronized keeps two pushes from interleaving their copies.
			mExternalRecordByteBuf.clear();
			mExternalRecordByteBuf.position(0);
			mExternalRecordByteBuf.put(buffer, offset, len);
			return nativePushExternalRecordFrame(mChannelPtr, mExternalRecordByteBuf, len);
		}
	}
	/**
	 * Passes the caller's buffer and length directly to native code, without copying them into the
	 * internal buffer and without checking that setExternalRecorder was called.
	 */
	public synchronized int pushExternalRecordFrame(ByteBuffer data, int len) {
			return nativePushExternalRecordFrame(mChannelPtr, data, len);
	}



	public int adjustMicVolume(int volume) {
		return nativeAdjustMicVolume(mChannelPtr, volume);
	}
	public int adjustPlayVolume(int volume) {
		return nativeAdjustPlayVolume(mChannelPtr, volume);
	}
	public int adjustUserVolume(long uid, int volume) {
		return nativeAdjustUserVolume(mChannelPtr, uid, volume);
	}
	public int changeRole(ChannelRole role) {
		return nativeChangeRole(mChannelPtr, role.value());
	}
	/**
	 * The order matters: shutDownHeadsetMonitor still needs mContext to unregister its receivers.
	 * Zeroing the pointer afterwards makes pending routing tasks exit their wait and skip routing.
	 */
	public void delete() {
		this.shutDownHeadsetMonitor();
		this.mContext = null;
		this.mChannelPtr = 0;
	}
	public int disableAudio() {
		return nativeDisableAudio(mChannelPtr);
	}
	public int enableAudio() {
		return nativeEnableAudio(mChannelPtr);
	}
	public int enableInEarMonitoring(boolean enabled) {
		return nativeEnableInEarMonitoring(mChannelPtr, enabled);
	}
	public int getEffectsVolume() {
		return nativeGetEffectsVolume(mChannelPtr);
	}
	public int getSoundDuration() {
		return nativeGetSoundDuration(mChannelPtr);
	}
	public int getSoundPlayoutVolume() {
		return nativeGetSoundPlayoutVolume(mChannelPtr);
	}
	public int getSoundPosition() {
		return nativeGetSoundPosition(mChannelPtr);
	}
	public int getSoundPublishVolume() {
		return nativeGetSoundPublishVolume(mChannelPtr);
	}
	/**
	 * Reads the system AudioManager state rather than native state, so it reflects whatever
	 * setSpeakerOn or routeAudioTo did to the platform.
	 */
	public boolean isSpeakerOn() {
		return mAudioManager != null && mAudioManager.isSpeakerphoneOn();
	}
	public int join(String channelId, String token) {
		return nativeJoin(mChannelPtr, channelId, token);
	}
	public int leave() {
		return nativeLeave(mChannelPtr);
	}
	public int mute(long uid, boolean muted) {
		return nativeMute(mChannelPtr, uid, muted);
	}
	public int muteAllRemote(boolean mute) {
		return nativeMuteAllRemote(mChannelPtr, mute);
	}

	/**
	 * Records the new Bluetooth state and schedules a re-route, which happens after the one-second
	 * delay in headsetPlugged.
	 */
	@Override
	public void notifyBluetoothHeadsetPlugged(boolean bluetoothHeadsetPlugged) {
		Log.d("qtt_rtc", "蓝牙耳机连接： "+bluetoothHeadsetPlugged);
		hasBluetoothHeadset = bluetoothHeadsetPlugged;
		headsetPlugged(this.hasBluetoothHeadset);
	}

	/**
	 * Records the wired state and schedules a re-route. If a Bluetooth headset is present, the
	 * routing task still picks the Bluetooth route.
	 */
	@Override
	public void notifyWiredHeadsetPlugged(boolean headsetPlugged) {
		this.hasWiredHeadset = headsetPlugged;
		Log.d("qtt_rtc", "有线耳机连接： "+hasWiredHeadset);
		headsetPlugged(this.hasWiredHeadset);
	}

	public int pauseAllEffects() {
		return nativePauseAllEffects(mChannelPtr);
	}
	public int pauseEffect(int effectId) {
		return nativePauseEffect(mChannelPtr, effectId);
	}
	public int pauseSound() {
		return nativePauseSound(mChannelPtr);
	}
	public int playEffect(int effectId, String filePath, int loopback, boolean publish) {
		return nativePlayEffect(mChannelPtr, effectId, filePath, loopback, publish);
	}
	public int playSound(String filePath, int loopback, boolean publish) {
		return nativePlaySound(mChannelPtr, filePath, loopback, publish);
	}
	public int resumeAllEffects() {
		return nativeResumeAllEffects(mChannelPtr);
	}
	public int resumeEffect(int effectId) {
		return nativeResumeEffect(mChannelPtr, effectId);
	}
	public int resumeSound() {
		return nativeResumeSound(mChannelPtr);
	}
	public int setAudioConfig(AudioQuality prf, AudioMode mode) {
		return nativeSetAudioConfig(mChannelPtr, prf.value(), mode.value());
	}
	public int setDefaultMuteAllRemote(boolean mute) {
		return nativeSetDefaultMuteAllRemote(mChannelPtr, mute);
	}
	public int setEffectsVolume(int volume) {
		return nativeSetEffectsVolume(mChannelPtr, volume);
	}

	public int setInEarMonitoringVolume(int volume) {
		return nativeSetInEarMonitoringVolume(mChannelPtr, volume);
	}
	
	public int setSoundPitch(int pitch) {
		return nativeSetSoundPitch(mChannelPtr, pitch);
	}
	public int setSoundPlayoutVolume(int volume) {
		return nativeSetSoundPlayoutVolume(mChannelPtr, volume);
	}
	public int setSoundPosition(int position) {
		return nativeSetSoundPosition(mChannelPtr, position);
	}
	public int setSoundPublishVolume(int volume) {
		return nativeSetSoundPublishVolume(mChannelPtr, volume);
	}
	public int setSoundVolume(int volume) {
		return nativeSetSoundVolume(mChannelPtr, volume);
	}
	public int setSpeakerOn(boolean enabled){
		return nativeSetSpeakerOn(mChannelPtr, enabled);
	}
	public int setUid(long uid) {
		return nativeSetUid(mChannelPtr, uid);
	}
	public int setVolumeOfEffect(int effectId, int volume) {
		return nativeSetVolumeOfEffect(mChannelPtr, effectId, volume);
	}

	/**
	 * Safe to call twice, because each resource is nulled after it is released and later calls
	 * skip it.
	 */
	public void shutDownHeadsetMonitor() {

		// Cleared first so that a task already waiting in headsetPlugged stops polling and skips
		// routing.
		headsetPluggedRunning = false;
		// shutdown lets already-queued tasks run but rejects new ones. Nulling the field makes
		// headsetPlugged return before it even tries to submit.
		if (headsetPluggedExecutor != null && !headsetPluggedExecutor.isShutdown()) {
			headsetPluggedExecutor.shutdown();
			headsetPluggedExecutor = null;
		}

		// Each release sits in its own try so that a failure, such as a receiver that was never
		// registered, does not stop the remaining steps.
		try {
			if (mBtAdapter != null) {
				mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothProfile);
				mBluetoothProfile = null;
				mBtAdapter = null;
			}
		} catch (Exception ignore) {

		}

		try {
			if (mBluetoothHeadsetBroadcastListener != null) {
				mContext.unregisterReceiver(mBluetoothHeadsetBroadcastListener);
				mBluetoothHeadsetBroadcastListener = null;
			}
		} catch (Exception ignore){

		}
		try {
			if (mHeadsetListener != null) {
				mContext.unregisterReceiver(mHeadsetListener);
				mHeadsetListener = null;
			}
		} catch (Exception ignore){

		}
		// Unregisters last, so a notification arriving during teardown finds the executor already
		// gone and is dropped.
		HeadsetPlugManager.getInstance().unregisterHeadsetPlugListener(this);
	}

	public int startRecord(String filePath) {
		return nativeStartRecord(mChannelPtr, filePath);
	}
	public int stopAllEffects() {
		return nativeStopAllEffects(mChannelPtr);
	}
	public int stopEffect(int effectId) {
		return nativeStopEffect(mChannelPtr, effectId);
	}
	public int stopRecord() {
		return nativeStopRecord(mChannelPtr);
	}
	public int stopSound() {
		return nativeStopSound(mChannelPtr);
	}

	/**
	 * The observer is told the requested route before the native call and regardless of the native
	 * result. The native status code is returned to the caller.
	 */
	private int routeAudioTo(int routing) {
		if (mChannelObserver != null) {
			mChannelObserver.onAudioRouteChanged(routing);
		}
		return nativeRouteAudioTo(mChannelPtr, routing);
	}
	/////////////////////////////////////////////////////////
	//////////Methods implemented with native code///////////
	/////////////////////////////////////////////////////////
	private native int nativeAdjustMicVolume(long ptr, int volume);
	/**
	 * All natives take the channel pointer first. After delete() that pointer is 0, and it is
	 * still passed to any call made later.
	 */
	private native int nativeAdjustPlayVolume(long ptr, int volume);
	private native int nativeAdjustUserVolume(long ptr, long uid, int volume);
	private native int nativeChangeRole(long ptr, int role);
	private native int nativeDisableAudio(long ptr);
	private native int nativeEnableAudio(long ptr);
	private native int nativeEnableInEarMonitoring(long ptr, boolean enabled);
	private native int nativeGetEffectsVolume(long ptr);
	private native int nativeGetSoundDuration(long ptr);
	private native int nativeGetSoundPlayoutVolume(long ptr);
	private native int nativeGetSoundPosition(long ptr);
	private native int nativeGetSoundPublishVolume(long ptr);
	private native int nativeJoin(long ptr, String channelId, String token);
	private native int nativeLeave(long ptr);
	private native int nativeMute(long ptr, long uid, boolean muted);
	private native int nativeMuteAllRemote(long ptr, boolean mute);
	private native int nativePauseAllEffects(long ptr);
	private native int nativePauseEffect(long ptr, int effectId);
	private native int nativePauseSound(long ptr);
	private native int nativePlayEffect(long ptr, int effectId, String file, int loopback, boolean publish);
	private native int nativePlaySound(long ptr, String file, int loopback, boolean publish);
	private native int nativeResumeAllEffects(long ptr);
	private native int nativeResumeEffect(long ptr, int effectId);
	private native int nativeResumeSound(long ptr);
	private native int nativeSetAudioConfig(long ptr, int quality, int mode);
	private native int nativeSetDefaultMuteAllRemote(long ptr, boolean mute);
	private native int nativeSetEffectsVolume(long ptr, int volume);
	private native int nativeSetInEarMonitoringVolume(long ptr, int volume);
	private native int nativeSetObserver(long ptr);
	private native int nativeSetRecordDataObserver(long ptr, ByteBuffer buf, long pts, int rate, int channels, int bytes);
	private native int nativeSetPlaybackDataObserver(long ptr, ByteBuffer buf, long pts, int rate, int channels, int bytes);
	private native int nativeSetSoundPitch(long ptr, int pitch);
	private native int nativeSetSoundPlayoutVolume(long ptr, int volume);
	private native int nativeSetSoundPosition(long ptr, int position);
	private native int nativeSetSoundPublishVolume(long ptr, int volume);
	private native int nativeSetSoundVolume(long ptr, int volume);
	private native int nativeSetSpeakerOn(long ptr, boolean on);
	private native int nativeSetUid(long ptr, long uid);
	private native int nativeSetVolumeDectection(long ptr, ByteBuffer buf, int interval);
	private native int nativeSetVolumeOfEffect(long ptr, int effectId, int volume);
	private native int nativeStartRecord(long ptr, String file);
	private native int nativeStopAllEffects(long ptr);
	private native int nativeStopEffect(long ptr, int effectId);
	private native int nativeStopRecord(long ptr);
	private native int nativeStopSound(long ptr);
	private native int nativeSetExternalPlayer(long ptr, boolean enabled, ByteBuffer buf, long pts, int rate, int channels,
										int bytes);
	private native int nativeSetExternalRecorder(long ptr, boolean enabled, int rate, int channels);
	private native int nativePushExternalRecordFrame(long ptr, ByteBuffer buf, int len);
	private native int nativeRouteAudioTo(long ptr, int routing);

}
